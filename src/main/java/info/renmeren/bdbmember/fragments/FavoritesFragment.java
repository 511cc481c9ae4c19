/*
 * Lists the user's favourite visitors, lets the user confirm removing one, and shows a visitor's
 * full-size photo in a dialog. onAttach stores the host in a static mContext, which the instance
 * methods and the static image-dialog methods all use. onCreateView fetches up to TOTAL_COUNT
 * favourites and binds them through FavVisitorsListAdapter, which is given this fragment and the
 * user details. A confirmed removal sends a remove request and, on success, refetches the whole
 * list. Every reply saves the returned login token before anything else is done with it.
 */
package info.renmeren.bdbmember.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.adapter.FavVisitorsListAdapter;
import info.renmeren.bdbmember.model.FavVisitorDetails;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.retrofit.RestClient;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class FavoritesFragment extends BaseFragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Static, so it is shared by all instances: the most recent onAttach decides which context the
     * static dialog methods inflate and show with.
     */
    private static Context mContext;
    /**
     * The instances attached now; the last one to detach lets go of the screen held in mContext
     * and builder.
     */
    private static int attachedCount;
    private UserDetails mUserDetails;
    private RecyclerView rvFavourites;
    private TextView tvErrorMsg;
    private int LAST_ID = 0;
    /**
     * Sent as TotalRecords in the list request; it is never changed.
     */
    private int TOTAL_COUNT = 200;
    /**
     * Replaced by a new builder on every displayOriginalImage call.
     */
    public static AlertDialog.Builder builder;

    public FavoritesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        // Binding must happen before the fetch, because the callback writes to rvFavourites and
        // tvErrorMsg.
        intViews(view);
        // Must be set before getFavouritesList, which reads the company id and BDB id from it.
        mUserDetails = Dependices.getUserDetails(mContext);
        getFavouritesList(null);
        return view;
    }

    private void intViews(View parentView) {
        rvFavourites = parentView.findViewById(R.id.favorites_rv_list);
        tvErrorMsg = parentView.findViewById(R.id.favorites_tv_msg);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rvFavourites.setLayoutManager(mLayoutManager);
        rvFavourites.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is assigned only when the host implements the interface; any other host throws
        // before the fragment can use it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mContext = context;
            attachedCount++;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The application context, not null: a reply that comes after the screen was left still
        // saves its token with it.
        if (--attachedCount == 0) {
            mContext = mContext.getApplicationContext();
            builder = null;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // ############################ REST API CALL ######################

    // REST API CALL to get Favourites List
    private void getFavouritesList(View btnView) {
        // The body carries the user's company id and BDB id. LastFetchedId is always 0 and
        // TotalRecords is 200, so every call asks for the same first block. The date, filter and
        // status values are sent empty.
        HashMap<String, Object> objDtls = new HashMap<>();
        objDtls.put("CompanyId", mUserDetails.getCompanyId());
        objDtls.put("BDBId", mUserDetails.getBDBId());
        objDtls.put("LastFetchedId", 0);
        objDtls.put("TotalRecords", TOTAL_COUNT);
        objDtls.put("FromDate", "");
        objDtls.put("ToDate", "");
        objDtls.put("FilterStr", "");
        objDtls.put("Status", "");
        Call<CommonResponse> call = RestClient.getApiInterface().getFavouritesList(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext),
                Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), objDtls);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The token is saved before the success check, as in every request here, so the
                // next call always uses the newest token.
                Dependices.saveApiToken(FavoritesFragment.mContext, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    // The payload is round-tripped through JSON with a TypeToken to get a typed
                    // list of FavVisitorDetails.
                    ArrayList<FavVisitorDetails> lstVisitorDetails = gson.fromJson(jsonString, new TypeToken<ArrayList<FavVisitorDetails>>() {
                    }.getType());
                    setFavouritesListAdapter(lstVisitorDetails);
                } else {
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
        // A null list and an empty list both show the message and hide the list.
        if (lstFavourites != null && lstFavourites.size() > 0) {
            tvErrorMsg.setVisibility(View.GONE);
            rvFavourites.setVisibility(View.VISIBLE);
            // This fragment is passed as the third argument, null as the fourth, and the user
            // details last.
            FavVisitorsListAdapter mListAdapter = new FavVisitorsListAdapter(mContext, lstFavourites, FavoritesFragment.this, null, mUserDetails);
            rvFavourites.setAdapter(mListAdapter);
        } else {
            tvErrorMsg.setVisibility(View.VISIBLE);
            rvFavourites.setVisibility(View.GONE);
        }
    }

    // Alert Dialog Box to confirm removing favourite
    public void showPopupForRemoveFavourite(final FavVisitorDetails visitorDetails) {
        // The logout dialog layout is reused and relabelled. Its remark label and input are hidden
        // because a removal asks for no reason.
        final Dialog dialog = new Dialog(mContext, R.style.dialogTheme);
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = mLayoutInflater.inflate(R.layout.dialog_logout, null);
        dialog.setContentView(dialogView);
        // The width and height are set after setContentView, so the dialog fills the screen width
        // and wraps its content's height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // Lookups go through the dialog, which finds views in the content set above.
        TextView tvHeader = dialog.findViewById(R.id.dialog_logout_tv_header);
        TextView tvMessage = dialog.findViewById(R.id.dialog_logout_tv_message);
        TextView tvRemark = dialog.findViewById(R.id.dialog_delete_tv_remark);
        final EditText etReason = dialog.findViewById(R.id.dialog_delete_et_remark);
        Button btnYes = dialog.findViewById(R.id.dialog_logout_btn_yes);
        Button btnNo = dialog.findViewById(R.id.dialog_logout_btn_no);
        tvHeader.setText(getString(R.string.dialog_remove_favourite_tv_header));
        tvMessage.setText(getString(R.string.dialog_remove_favourite_tv_message));
        tvRemark.setVisibility(View.GONE);
        etReason.setVisibility(View.GONE);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts, so it is already gone while
                // the ResponseResolver runs.
                dialog.dismiss();
                // The id sent is the favourite record's getFavoriteVisitorId, and the clicked Yes
                // button becomes the snackbar anchor if the call fails.
                removeVisitorFromFavourites(v, visitorDetails.getFavoriteVisitorId());
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void removeVisitorFromFavourites(final View btnView, int favoriteVisitorId) {
        Call<CommonResponse> call = RestClient.getApiInterface().removeFromFavorite(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext),
                Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), favoriteVisitorId);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(FavoritesFragment.mContext, commonResponse.getLoginToken());
                // Removal counts as done only if isSuccess is true and hasError is false, a
                // stricter check than the one the list fetch uses.
                if (commonResponse.isSuccess() && !commonResponse.hasError()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    FavVisitorDetails visitorDetails = gson.fromJson(jsonString, FavVisitorDetails.class);
                    // The confirmation toast is shown first, then the list is refetched from the
                    // server so the removed row disappears.
                    Toast.makeText(FavoritesFragment.mContext, R.string.fav_msg_deleted_successfully, Toast.LENGTH_SHORT).show();
                    getFavouritesList(null);
                } else {
                    // A server-side refusal shows the response message in a popup.
                    Helper.showErrorPopup(FavoritesFragment.mContext, commonResponse.getMessage(), true, null);
                }
            }

            @Override
            public void failure(APIError error) {
                // A transport or API error shows a snackbar anchored on the button that started
                // the removal.
                Helper.showErrorSnackbar(FavoritesFragment.mContext, btnView, error.getMessage());
            }
        });
    }// ########################## END REST API ###############################

    /**
     * Static, so it needs a fragment to have been attached first: it builds and shows the dialog
     * with the shared mContext.
     */
    public static void displayOriginalImage(final int appointment,String visitorName, String url){
        builder = new AlertDialog.Builder(mContext);
        builder.setView(getOriginalImageView(appointment,visitorName,url));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private static View getOriginalImageView(int appointment, String visitorName, String url){
        // Inflated with no parent; the dialog builder takes it as its whole view.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.display_original_image_dialogue,null,false);
        ImageView ivOriginal = dialogView.findViewById(R.id.ivDisplayOriginal);
        TextView tvOgImageVisitorName = dialogView.findViewById(R.id.tvOgImageVisitorName);
        try {
            tvOgImageVisitorName.setText(visitorName);
            // With a null URL no load is started: the visitor's name is still shown, and the image
            // keeps whatever the layout gives it.
            if(url != null) {
                // NO_CACHE and NO_STORE make Picasso skip reading from and writing to its memory
                // cache, so the full image is fetched each time. ph_loading shows while it loads,
                // and ph_dummy_image shows if it fails.
                Picasso.with(mContext)
                        .load(url)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .placeholder(R.drawable.ph_loading)
                        .error(R.drawable.ph_dummy_image)
                        .into(ivOriginal);
            }
        }catch (Exception e){
            // Any exception from setting the text or starting the load is only printed, and the
            // view is still returned and shown.
            e.printStackTrace();
        }
        return dialogView;
    }

}
