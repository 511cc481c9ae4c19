/*
 * Shows the signed-in member's favorite visitors and hands a chosen one back to the calling
 * screen. init gates everything on network access. Offline, it shows a retry/exit dialog whose
 * retry runs init again. Online, it binds the toolbar and list, loads the stored user details and
 * sends one favorites request. The response data is converted to FavVisitorDetails and shown in
 * the RecyclerView, or the error text takes the list's place; getVisitorDetailsFromFavorite ends
 * the screen with the picked visitor as the result.
 */
package info.renmeren.bdbmember.viratallottee;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.adapter.FavVisitorsListAdapter;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.FavVisitorDetails;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.retrofit.RestClient;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.LocaleHelper;
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class FavoritesActivity extends BaseActivity {

    private TextView tvHeader, tvErrorMsg;
    private ImageView ivMenu, ivBack;
    private RecyclerView rvFavourites;
    private Dialog mDialog;

    private int LAST_ID = 0;
    private int TOTAL_COUNT = 10;

    private UserDetails mUserDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        init();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    private void init() {

        if (!Util.isNetworkAvailable(this)) {
            // Any earlier offline dialog is dismissed before a new one is built, so repeated
            // retries while still offline leave only one dialog on screen.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = new CustomAlertDialog.Builder(this)
                    .setMessage(R.string.error_internet_not_connected)
                    .setPositiveButton(R.string.text_retry, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            init();
                        }
                    })
                    .setNegativeButton(getString(R.string.text_exit), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            finish();
                        }
                    }).show();

        } else {
            intViews();

            // Must be loaded before getFavouritesList, which reads the company and BDB ids from it
            // to build the request.
            mUserDetails = Dependices.getUserDetails(this);
            getFavouritesList(null);
        }
    }

    private void intViews() {
        tvHeader = findViewById(R.id.toolbar_tv_header);
        ivMenu = findViewById(R.id.toolbar_iv_menu);
        ivBack = findViewById(R.id.toolbar_iv_back);

        rvFavourites = findViewById(R.id.activity_favorites_rv_list);
        tvErrorMsg = findViewById(R.id.activity_favorites_tv_msg);

        rvFavourites.setLayoutManager(new LinearLayoutManager(this));
        rvFavourites.setItemAnimator(new DefaultItemAnimator());

        // The title is taken from the navigation drawer labels at POS_FAVORITES, so it follows
        // that array's order and language.
        tvHeader.setText(getResources().getStringArray(R.array.list_nav_dawer)[POS_FAVORITES]);
        ivMenu.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        // The back arrow is routed to this activity's onClick, which lets the superclass handle
        // the click first and then finishes.
        ivBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    private void getFavouritesList(final View btnView) {


        // The request always starts at LastFetchedId 0 with TotalRecords 200; the date, filter and
        // status fields are sent as empty strings.
        HashMap<String, Object> requestBody = new HashMap<>();
        requestBody.put("CompanyId", mUserDetails.getCompanyId());
        requestBody.put("BDBId", mUserDetails.getBDBId());
        requestBody.put("LastFetchedId", 0);
        requestBody.put("TotalRecords", 200);
        requestBody.put("FromDate", "");
        requestBody.put("ToDate", "");
        requestBody.put("FilterStr", "");
        requestBody.put("Status", "");

        final Call<CommonResponse> call = RestClient.getApiInterface()
                .getFavouritesList(
                        Dependices.getDeviceImei(this),
                        Dependices.getDeviceToken(this),
                        Dependices.getApiToken(this),
                        "Mobile",
                        "1234567890",
                        "Android",
                        mUserDetails.getBDBId(),
                        requestBody);

        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The token from the response is stored before isSuccess is checked, so even an
                // unsuccessful reply replaces the saved API token.
                Dependices.saveApiToken(FavoritesActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    // getData is serialized back to JSON and parsed again so Gson can build a
                    // typed list; the anonymous TypeToken subclass keeps the
                    // ArrayList<FavVisitorDetails> type that erasure would otherwise drop.
                    String jsonString = gson.toJson(commonResponse.getData());

                    Type listType = new TypeToken<ArrayList<FavVisitorDetails>>() {
                    }.getType();
                    ArrayList<FavVisitorDetails> lstVisitorDetails = gson.fromJson(jsonString, listType);

                    setFavouritesListAdapter(lstVisitorDetails);

                } else {

                    // On an unsuccessful reply the server's own message is shown in place of the
                    // list.
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    rvFavourites.setVisibility(View.GONE);
                    tvErrorMsg.setText(commonResponse.getMessage());

                }
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    private void setFavouritesListAdapter(ArrayList<FavVisitorDetails> lstFavourites) {

        // A null or empty list shows tvErrorMsg with whatever text it already holds; for example,
        // zero favorites on the first load hides the list and shows the layout's message.
        if (lstFavourites != null && lstFavourites.size() > 0) {
            tvErrorMsg.setVisibility(View.GONE);
            rvFavourites.setVisibility(View.VISIBLE);

            // A new adapter is built on every load rather than updating an existing one; it
            // receives this activity and the user details.
            rvFavourites.setAdapter(new FavVisitorsListAdapter(this, lstFavourites, null, this, mUserDetails));

        } else {
            tvErrorMsg.setVisibility(View.VISIBLE);
            rvFavourites.setVisibility(View.GONE);

        }

    }

    /**
     * Public so it can be reached from outside this class; the adapter is handed this activity.
     */
    public void getVisitorDetailsFromFavorite(FavVisitorDetails favVisitorDetails) {
        Intent data = new Intent();
        data.putExtra(AppConstant.INTENTS.CLICKED_FAV_VISITOR.toString(), favVisitorDetails);
        // The result code is REQ_CODE_FAV_VISITOR rather than RESULT_OK, so the caller must
        // compare resultCode against that constant before reading the CLICKED_FAV_VISITOR extra.
        setResult(REQ_CODE_FAV_VISITOR, data);
        finish();
    }

}
