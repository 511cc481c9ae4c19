/*
 * Loads the signed-in member's appointments from the server and shows them in a RecyclerView, or
 * shows the server's message in their place. onAttach keeps the host as mContext, which the rest
 * of the class casts to HomeActivity for its toolbar search views and VIP switch. onCreateView
 * reads the dashboard flag, and intViews wires the views and makes the first request. Every load
 * goes through getScheduledAppointments, which reads searchString, mDate and the switch as they
 * stand at call time; on success it replaces mLstAppointments and builds a new adapter over it.
 * The cancel dialog indexes that same list by adapter position.
 */
package info.renmeren.bdbmember.fragments;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.adapter.AllAppointmentListAdapter;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.AppointmentDetails;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.retrofit.RestClient;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.viratallottee.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Shows the signed-in user's upcoming appointments in a RecyclerView, or only today's when opened
 * from the dashboard tile. An error message replaces the list when the server returns nothing or
 * fails.
 */
public class AllAppointmentsFragment extends BaseFragment implements AppConstant {

    /**
     * Set in onAttach, so it is ready for onCreateView and everything it calls.
     */
    private Context mContext;
    /**
     * Loaded in intViews before the first request, which reads its company and BDB ids.
     */
    private UserDetails mUserDetails;
    private RecyclerView rvAppointments;
    private TextView tvErrorMsg;

    private OnFragmentInteractionListener mListener;
    /**
     * Replaced by each successful response; both the adapter and showDeleteAppointmentDialog index
     * this list.
     */
    private ArrayList<AppointmentDetails> mLstAppointments = new ArrayList<>();

    /*Pagination*/
    private int LAST_ID = 0;
    /**
     * Sent as TotalRecords. Like LAST_ID above, this class only reads it, so every request sends
     * LastFetchedId 0 and TotalRecords 10.
     */
    private int TOTAL_COUNT = 10;

    /**
     * Sent as FilterStr. It is set from the search field only when the field's right-hand drawable
     * is tapped, and reset to empty when the search is closed.
     */
    private String searchString = "";
    private boolean isFromDashBoard = false;
    /**
     * Sent as both FromDate and ToDate: today's date when opened from the dashboard, else empty
     * (no date filter).
     */
    private String mDate = "";

    public AllAppointmentsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_appointments, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read before intViews, whose first load depends on it.
            isFromDashBoard = bundle.getBoolean("IS_FROM_DASHBOARD", false);
        }

        intViews(view);
        return view;
    }

    private void intViews(View parentView) {

        rvAppointments = parentView.findViewById(R.id.fragment_today_appointments_rv);
        tvErrorMsg = parentView.findViewById(R.id.fragment_today_appointments_tv_msg);
        // Built with mContext, so onAttach must already have run.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rvAppointments.setLayoutManager(mLayoutManager);
        rvAppointments.setItemAnimator(new DefaultItemAnimator());

        // Must come before the getScheduledAppointments call at the end of this method, which
        // dereferences mUserDetails.
        mUserDetails = Dependices.getUserDetails(mContext);
        // Computed on every start but kept only when opened from the dashboard.
        String today = DateTimeUtil.convertMillisecondsToDateString(System.currentTimeMillis(), "dd-MMM-yyyy");
        if (isFromDashBoard) {
            mDate = today;
        }

        ((HomeActivity) mContext).sIvSearch.setOnClickListener(this);
        ((HomeActivity) mContext).ivSearchBack.setOnClickListener(this);
        ((HomeActivity) mContext).etSearch.setHint(getString(R.string.all_appointments_et_search_hint));
        ((HomeActivity) mContext).etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index into getCompoundDrawables, whose array is ordered left, top, right,
                // bottom.
                final int DRAWABLE_RIGHT = 2;

                // A tap on the right-hand drawable runs the search with the typed text and the
                // VIP switch as they stand.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // True when the touch lies within the drawable's width of the field's right
                    // edge. With getRight() 1000 and a drawable 60 wide, any raw x from 940 up
                    // counts as a tap on the icon.
                    if (event.getRawX() >= (((HomeActivity) mContext).etSearch.getRight() - ((HomeActivity) mContext).etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        searchString = ((HomeActivity) mContext).etSearch.getText().toString();
                        getScheduledAppointments(null, mDate, mDate);
                        // Consuming the event keeps the field from also handling the icon tap as a
                        // normal touch.
                        return true;
                    }
                }
                // Any other touch falls through to the EditText's own handling, such as placing
                // the cursor.
                return false;
            }
        });
        // A null view is passed because this call is not started by a button. The failure snackbar
        // then gets a null anchor. Empty dates are sent as the date range unless opened from the
        // dashboard.
        getScheduledAppointments(null, mDate, mDate);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opening the search only swaps the toolbar rows and clears the old text. Nothing is
            // fetched until the icon inside the field is tapped.
            case R.id.toolbar_iv_search:
                ((HomeActivity) mContext).etSearch.setText("");
                ((HomeActivity) mContext).rlMain.setVisibility(View.GONE);
                ((HomeActivity) mContext).llSearch.setVisibility(View.VISIBLE);
                break;
            case R.id.toolbar_iv_search_back:
                // Leaving the search clears the text and the VIP switch and reloads the full list.
                Helper.hideKeyboard(mContext, ((HomeActivity) mContext).etSearch);
                ((HomeActivity) mContext).rlMain.setVisibility(View.VISIBLE);
                ((HomeActivity) mContext).llSearch.setVisibility(View.GONE);
                ((HomeActivity) mContext).swt_vip.setChecked(false);
                searchString = "";
                getScheduledAppointments(null, mDate, mDate);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener or attaching fails with an exception. mContext is
        // stored only in the accepted branch.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is cleared. mContext stays set, and the callbacks of requests still in
        // flight use it.
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * btnView only anchors the failure snackbar. Every caller passes mDate for both dates, so the
     * pair is either both empty or both today's date.
     */
    private void getScheduledAppointments(View btnView, String fromDate, String toDate){
        HashMap<String, Object> objDtls = new HashMap<>();
        objDtls.put("CompanyId", mUserDetails.getCompanyId());
        objDtls.put("BdbId", mUserDetails.getBDBId());
        objDtls.put("LastFetchedId", LAST_ID);
        objDtls.put("TotalRecords", TOTAL_COUNT);
        objDtls.put("FromDate", fromDate);
        objDtls.put("ToDate", toDate);
        objDtls.put("FilterStr", searchString);
        objDtls.put("Status", "");
        // Read from HomeActivity's switch at call time, so a search or reload carries whatever
        // state the switch is in then.
        objDtls.put("isVIPAppt", ((HomeActivity) mContext).swt_vip.isChecked());


        // The arguments after the API token are fixed strings. The BDB id goes both as its own
        // argument and inside objDtls as BdbId.
        Call<CommonResponse> call = RestClient.getApiInterface().getAllUpcomingAppointments(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext),
                Dependices.getApiToken(mContext), "Mobile", "YOUR_API_KEY", "Android", mUserDetails.getBDBId(), objDtls);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The login token is saved before isSuccess is checked, so an unsuccessful answer
                // still refreshes the stored API token used by the next request.
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    // Serialising getData and parsing it back with a TypeToken turns whatever the
                    // response holds into an ArrayList of AppointmentDetails. A null data field
                    // comes back as null here.
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    mLstAppointments = gson.fromJson(jsonString, new TypeToken<ArrayList<AppointmentDetails>>() {
                    }.getType());

                    // A null list and an empty list both show the server message instead of the
                    // list.
                    if(mLstAppointments != null && mLstAppointments.size() >0) {
                        setAppointmentListAdapter(mLstAppointments);
                    } else {
                        // Old rows stay in the hidden RecyclerView; only visibility changes here.
                        tvErrorMsg.setVisibility(View.VISIBLE);
                        rvAppointments.setVisibility(View.GONE);
                        tvErrorMsg.setText(commonResponse.getMessage());
                    }

                } else {
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    rvAppointments.setVisibility(View.GONE);
                    tvErrorMsg.setText(commonResponse.getMessage());
                }
            }

            @Override
            public void failure(APIError error) {
                // Every caller in this class passes a null view, so the snackbar has no anchor
                // view.
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }

    private void setAppointmentListAdapter(ArrayList<AppointmentDetails> lstAppointments) {
        tvErrorMsg.setVisibility(View.GONE);
        rvAppointments.setVisibility(View.VISIBLE);
        // A new adapter is built on every successful load rather than updating the old one, and
        // the fragment itself is passed in along with the list.
        AllAppointmentListAdapter mListAdapter = new AllAppointmentListAdapter(mContext, lstAppointments, this);
        rvAppointments.setAdapter(mListAdapter);
    }

    /**
     * Reloads the list with the current search, switch and date range (after an edit, result
     * 10106).
     */
    public void updateVisitorsList() {
        getScheduledAppointments(null, mDate, mDate);
    }

    /**
     * Asks for a reason and cancels the appointment at position in the list last given to the
     * adapter; the cancel itself is VisitorOnPremiseFragment.cancelAppointment.
     */
    public void showDeleteAppointmentDialog(final int position) {
        final Dialog dialog = new Dialog(mContext, R.style.dialogTheme);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The logout dialog layout is reused. Its header, message and button texts are replaced
        // below, and its remark label and field are made visible.
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView tvHeader = dialog.findViewById(R.id.dialog_logout_tv_header);
        TextView tvMessage = dialog.findViewById(R.id.dialog_logout_tv_message);
        TextView tvRemark = dialog.findViewById(R.id.dialog_delete_tv_remark);
        final EditText etReason = dialog.findViewById(R.id.dialog_delete_et_remark);
        final Button btnYes = dialog.findViewById(R.id.dialog_logout_btn_yes);
        Button btnNo = dialog.findViewById(R.id.dialog_logout_btn_no);
        tvHeader.setText(getString(R.string.dialog_cancel_appointment_tv_header));
        tvMessage.setText(getString(R.string.dialog_cancel_appointment_tv_message));
        tvRemark.setText(Helper.fromHtml(getString(R.string.dialog_cancel_tv_remark_header)));
        etReason.setVisibility(View.VISIBLE);
        tvRemark.setVisibility(View.VISIBLE);
        btnYes.setText(getString(R.string.dialog_delete_appointment_btn_done));
        btnNo.setText(getString(R.string.dialog_delete_appointment_btn_cancel));

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancellation needs a reason
                if (etReason.getText().toString().trim().isEmpty()) {
                    // Blank or whitespace-only input keeps the dialog open and shows the error
                    // next to the Yes button.
                    Helper.showErrorSnackbar(mContext, btnYes,
                            getString(R.string.error_no_delete_remarks));
                } else {
                    dialog.dismiss();
                    // The row is looked up in mLstAppointments when Yes is tapped, not when the
                    // dialog opens. The reason is sent untrimmed, surrounding spaces included, and
                    // null is passed for the view argument.
                    VisitorOnPremiseFragment.cancelAppointment(mContext, mUserDetails, null,
                            mLstAppointments.get(position), etReason.getText().toString());
                }
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
