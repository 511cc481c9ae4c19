/*
 * Shows the signed-in user's notifications, taken from those saved on the device, or a message
 * view when there are none. onAttach stores the context in a static field and counts the attached
 * instances. onCreateView binds the static views, clears the saved notification count and passes
 * the filtered, reversed list to the static setNotificationsListAdapter, which other code can also
 * call to refresh the latest view. onDetach releases the static context and views once the last
 * attached instance goes.
 */
package info.renmeren.bdbmember.fragments;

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
import android.widget.TextView;

import com.google.gson.Gson;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.adapter.NotificationsListAdapter;
import info.renmeren.bdbmember.model.NotificationResponse;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.retrofit.RestClient;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.util.Util;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;

public class NotificationsFragment extends BaseFragment {
    private OnFragmentInteractionListener mListener;
    /**
     * Static fields outlive the fragment instance, so they keep the last attached context and
     * views until no instance is attached.
     */
    private static Context mContext;
    /**
     * Static so that setNotificationsListAdapter can reach them; intViews overwrites them for each
     * new view.
     */
    private static RecyclerView rvNotifications;
    private static TextView tvErrorMsg;
    /**
     * The instances attached now; the last one to detach lets go of the static context and views.
     */
    private static int attachedCount;
    private Dialog mDialog;
    private UserDetails mUserDetails;
    UserDetails userDetails;
    private ArrayList<NotificationResponse> lstNotifications = new ArrayList<>();
    private int LAST_ID = 0;
    private int TOTAL_COUNT = 10;

    public NotificationsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Runs first so the static views point at this view before the adapter is set.
        intViews(view);

        // Must be set before getUserNotifications, which compares each saved item with this user's
        // BDB id.
        mUserDetails = Dependices.getUserDetails(mContext);

        //Clear the saved notification count
        Util.clearNotifications(mContext);

        // The list is read from device storage, not from the server, every time the view is
        // created.
        setNotificationsListAdapter(getUserNotifications());
        return view;
    }

    private void intViews(View parentView) {
        rvNotifications = parentView.findViewById(R.id.notifications_rv_list);
        tvErrorMsg = parentView.findViewById(R.id.notifications_tv_msg);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rvNotifications.setLayoutManager(mLayoutManager);
        rvNotifications.setItemAnimator(new DefaultItemAnimator());
        userDetails = Dependices.getUserDetails(mContext);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mContext = context;
            // Counted only for an accepted context; the throw below leaves the count unchanged.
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
        // Example: with two instances attached the count is 2; the first detach leaves 1 and keeps
        // the statics from the last attach and the last created view, and the second makes it 0
        // and clears them.
        if (--attachedCount == 0) {
            mContext = null;
            rvNotifications = null;
            tvErrorMsg = null;
        }
    }

    private void getNotificationList(final View btnView) {

        Call<CommonResponse> call = RestClient.getApiInterface().getNotificationsList(Dependices.getDeviceImei
                        (mContext), Dependices.getDeviceToken(mContext),
                Dependices.getApiToken(mContext), "Mobile",
                "1234567890", "Android", mUserDetails.getBDBId(), mUserDetails.getCompanyId(),
                LAST_ID, TOTAL_COUNT);

        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {

            @Override
            public void success(CommonResponse commonResponse) {

                //Save token for future request
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());

                if (commonResponse.isSuccess()) {

                    Gson gson = new Gson();
                    gson.toJson(commonResponse.getData());

                } else {

                    tvErrorMsg.setVisibility(View.VISIBLE);
                    rvNotifications.setVisibility(View.GONE);
                    tvErrorMsg.setText(commonResponse.getMessage());
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }

    /**
     * This is static and works on the static view fields, so it only affects the most recently
     * created view; before onCreateView has run, or once no instance is attached, it does nothing.
     */
    public static void setNotificationsListAdapter(ArrayList<NotificationResponse> lstNotifications) {
        if (rvNotifications == null) return;
        // A null or empty list hides the list and shows tvErrorMsg with the text its layout gives,
        // since no text is set here.
        if (lstNotifications != null && !lstNotifications.isEmpty()) {
            rvNotifications.setVisibility(View.VISIBLE);
            tvErrorMsg.setVisibility(View.GONE);
            // Each call builds a new adapter with the static context.
            NotificationsListAdapter mListAdapter = new NotificationsListAdapter(mContext, lstNotifications);

            rvNotifications.setAdapter(mListAdapter);

        } else {
            rvNotifications.setVisibility(View.GONE);
            tvErrorMsg.setVisibility(View.VISIBLE);
        }
    }

    private ArrayList<NotificationResponse> getUserNotifications() {
        ArrayList<NotificationResponse> userNotifications = new ArrayList<>();
        // Saved notifications of all users are stored together; only those whose BDB id matches
        // the signed-in user's, ignoring case, are kept.
        ArrayList<NotificationResponse> savedNotifications = Dependices.getNotificationDetails(mContext);
        if (savedNotifications != null) {
            for (NotificationResponse notificationResponse : savedNotifications) {
                if (notificationResponse.getBdbId().equalsIgnoreCase(mUserDetails.getBDBId()))
                    userNotifications.add(notificationResponse);
            }
            // The saved order is reversed for display; a null saved list gives an empty list, so
            // the message view shows.
            Collections.reverse(userNotifications);
        }
        return userNotifications;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
