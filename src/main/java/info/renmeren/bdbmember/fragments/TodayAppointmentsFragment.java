package info.renmeren.bdbmember.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.renmeren.bdbmember.R;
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
 * Shows today's appointments for the signed-in user in a RecyclerView. An error message replaces
 * the list when the server returns nothing or fails.
 */
public class TodayAppointmentsFragment extends Fragment implements AppConstant {

    private Context mContext;
    private UserDetails mUserDetails;
    private RecyclerView rvAppointments;
    private TextView tvErrorMsg;

    private OnFragmentInteractionListener mListener;
    private ArrayList<AppointmentDetails> mLstAppointments = new ArrayList<>();

    /*Pagination*/
    private int LAST_ID = 0;
    private int TOTAL_COUNT = 10;


    public TodayAppointmentsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_appointments, container, false);

        intViews(view);
        return view;
    }

    private void intViews(View parentView) {

        rvAppointments = (RecyclerView) parentView.findViewById(R.id.fragment_today_appointments_rv);
        tvErrorMsg = (TextView) parentView.findViewById(R.id.fragment_today_appointments_tv_msg);
        // mContext must already be set by onAttach. intViews runs from onCreateView, which comes
        // after attach.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rvAppointments.setLayoutManager(mLayoutManager);
        rvAppointments.setItemAnimator(new DefaultItemAnimator());

        mUserDetails = Dependices.getUserDetails(mContext);
        DateTimeUtil.convertMillisecondsToDateString(System.currentTimeMillis(), "dd-MMM-yyyy");
        // A null view is passed because this call is not started by a button. The failure snackbar
        // then gets a null anchor. Empty dates are sent as the date range.
        getTodayScheduledAppointments(null,"","");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void getTodayScheduledAppointments(View btnView, String fromDate, String toDate){
        HashMap<String, Object> objDtls = new HashMap<>();
        objDtls.put("CompanyId", mUserDetails.getCompanyId());
        objDtls.put("BdbId", mUserDetails.getBDBId());
        objDtls.put("LastFetchedId", LAST_ID);
        objDtls.put("TotalRecords", TOTAL_COUNT);
        objDtls.put("FromDate", fromDate);
        objDtls.put("ToDate", toDate);
        objDtls.put("FilterStr", "");
        objDtls.put("Status", "");
        // Casts the host to HomeActivity to read its VIP switch, so this fragment only works
        // inside HomeActivity.
        objDtls.put("isVIPAppt", ((HomeActivity) mContext).swt_vip.isChecked());


        Call<CommonResponse> call = RestClient.getApiInterface().getAllUpcomingAppointments(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext),
                Dependices.getApiToken(mContext), "Mobile", "YOUR_API_KEY", "Android", mUserDetails.getBDBId(), objDtls);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Every response carries a new login token. It is saved before the success flag is
                // checked, so later calls use the latest token even after a failed request.
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    // getData() is an untyped object. It is written back to JSON and parsed with a
                    // TypeToken to get a typed list of AppointmentDetails.
                    String jsonString = gson.toJson(commonResponse.getData());
                    ArrayList<AppointmentDetails> lstAppointments = gson.fromJson(jsonString, new TypeToken<ArrayList<AppointmentDetails>>() {
                    }.getType());

                    mLstAppointments = lstAppointments;
                    // A null or empty list is handled like a server failure: the list is hidden
                    // and the server message is shown.
                    if(mLstAppointments != null && mLstAppointments.size() >0) {
                        setAppointmentListAdapter(mLstAppointments);
                    } else {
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
                // btnView may be null when called from intViews.
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }

    private void setAppointmentListAdapter(ArrayList<AppointmentDetails> lstAppointments) {

    }
}
