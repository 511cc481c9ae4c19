/*
 * Shows a dashboard of visitor and appointment counts fetched from a REST endpoint, and lets taps
 * on each tile switch the host activity to a detail fragment. onAttach stores the context, which
 * must be the HomeActivity, before onCreateView runs; onCreateView then wires the views and starts
 * a Timer, loads the saved user details, and makes the first request. Both getDashboardCount
 * overloads send the same device, token and user fields and hand a successful response to
 * setDataToLayout and the activity's menu counter. The Timer polls every ten minutes through a
 * main-thread Handler until onDestroyView cancels it.
 */
package info.renmeren.bdbmember.fragments;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.DashboardCount;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.retrofit.RestClient;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.customview.ProgressDialog;
import info.renmeren.bdbmember.viratallottee.HomeActivity;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

public class HomeFragment extends BaseFragment {
    private TextView tvPendingVisitors, tvScheduledApts, tvVisitorsOnPremises, tvBalanceVisitors, tvNotifications, tvVisitorsLoggedOut;
    private RelativeLayout rlPendingVisitors, rlScheduledAppointments, rlVisitorOnPremise, rlVisitorLoggedOut, rlNotifications;
    private OnFragmentInteractionListener mListener;
    private Dialog mDialog;
    private Context mContext;
    /**
     * Static, so every instance shares it; each onCreateView overwrites it before any request
     * reads its BDB and company ids.
     */
    private static UserDetails mUserDetails;
    /**
     * Created anew in intViews for each view and cancelled in onDestroyView.
     */
    private Timer timer;

    public HomeFragment() {
        // Required empty public constructor
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        intViews(view);

        // Must be loaded before getDashboardCount runs, since the request reads its ids.
        mUserDetails = Dependices.getUserDetails(mContext);

        // A null argument cannot convert to the primitive boolean, so this picks the View
        // overload.
        getDashboardCount(null);

        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the listener fail fast here.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Set after the listener check; intViews and every request later cast or pass this
        // context, so it must be in place before onCreateView.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The poll belongs to this view; a new view starts its own.
        timer.cancel();
    }

    private void intViews(View parentView) {
        rlPendingVisitors = parentView.findViewById(R.id.dashboard_rl_pending_visitors);
        rlScheduledAppointments = parentView.findViewById(R.id.dashboard_rl_scheduled_appointment);
        rlNotifications = parentView.findViewById(R.id.dashboard_rl_notifications);
        rlVisitorOnPremise = parentView.findViewById(R.id.dashboard_rl_visitors_premises);
        rlVisitorLoggedOut = parentView.findViewById(R.id.dashboard_rl_visitors_logged_out);

        ((HomeActivity) mContext).sIvRefresh.setOnClickListener(this);

        // The text views hold the counts written by setDataToLayout.
        tvPendingVisitors = parentView.findViewById(R.id.dashboard_tv_pending_visitors);
        tvScheduledApts = parentView.findViewById(R.id.dashboard_tv_scheduled_appointment);
        tvVisitorsOnPremises = parentView.findViewById(R.id.dashboard_tv_visitors_premises);
        tvVisitorsLoggedOut = parentView.findViewById(R.id.dashboard_tv_visitors_logged_out);
        tvBalanceVisitors = parentView.findViewById(R.id.dashboard_tv_balance_visitors);
        tvNotifications = parentView.findViewById(R.id.dashboard_tv_notifications);


        // Touch listeners see each MotionEvent of a gesture, not just a completed tap.
        rlPendingVisitors.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((HomeActivity) mContext).setFragment(new PendingVisitorFragment(), PendingVisitorFragment.class.getName(), AppConstant.POS_PENDING_VISITOR);
                // Returning false leaves the event unconsumed, so later handlers for the view
                // still receive it.
                return false;
            }
        });


        rlScheduledAppointments.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                                Fragment mFragment = new AllAppointmentsFragment();
                Bundle mBundle = new Bundle();
                // The target fragment receives this flag in its arguments; the pending-visitor and
                // notification tiles pass no arguments.
                mBundle.putBoolean("IS_FROM_DASHBOARD", true);
                mFragment.setArguments(mBundle);
                ((HomeActivity) mContext).setFragment(mFragment, AllAppointmentsFragment.class.getName(), AppConstant.POS_SCHEDULED_APPOINTMENTS);
                return false;
            }
        });

        rlNotifications.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((HomeActivity) mContext).setFragment(new NotificationsFragment(), NotificationsFragment.class.getName(), AppConstant.POS_NOTIFICATIONS);

                return false;
            }
        });

        rlVisitorOnPremise.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Fragment mFragment = new VisitorOnPremiseFragment();
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("IS_FROM_DASHBOARD", true);
                mFragment.setArguments(mBundle);

                ((HomeActivity) mContext).setFragment(mFragment, VisitorOnPremiseFragment.class.getName(), AppConstant.POS_VISITOR_ON_PREMISES);

                return false;
            }
        });

        rlVisitorLoggedOut.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Fragment mFragment = new VisitorLoggedOutFragment();
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("IS_FROM_DASHBOARD", true);
                mFragment.setArguments(mBundle);
                ((HomeActivity) mContext).setFragment(mFragment, VisitorLoggedOutFragment.class.getName(), AppConstant.POS_VISITOR_LOGGED_OUT);

                return false;
            }
        });

        // The no-argument Handler binds to the looper of the calling thread, the main thread here,
        // so the posted work can touch the views even though the TimerTask runs on the Timer's own
        // background thread.
        final Handler handler = new Handler();

        timer = new Timer();

        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // The guard skips a poll while there is no network or while
                            // ProgressDialog reports one showing. The first run comes at delay
                            // zero, right after the request from onCreateView.
                            if (Util.isNetworkAvailable(getContext()) && !ProgressDialog.isShowing()) {
                                // call webservices
                                getDashboardCount(false);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // schedule is fixed-delay, so each run is timed from the previous one's actual start and
        // late runs do not bunch up; 600000 ms is 10 × 60 × 1000.
        timer.schedule(doAsynchronousTask, 0, 600000L); //execute in every 10 min
    }


    @Override
    public void onClick(View v) {
        // In the code shown, only the toolbar refresh icon registers this fragment as its click
        // listener.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dashboard_rl_notifications:
                ((HomeActivity) mContext).setFragment(new VisitorOnPremiseFragment(), VisitorOnPremiseFragment.class.getName(), AppConstant.POS_VISITOR_ON_PREMISES);
                break;

            case R.id.dashboard_rl_pending_visitors:
                ((HomeActivity) mContext).setFragment(new PendingVisitorFragment(), PendingVisitorFragment.class.getName(), AppConstant.POS_PENDING_VISITOR);
                break;

            case R.id.dashboard_rl_scheduled_appointment:
                ((HomeActivity) mContext).setFragment(new AllAppointmentsFragment(), AllAppointmentsFragment.class.getName(), AppConstant.POS_SCHEDULED_APPOINTMENTS);
                break;

            case R.id.dashboard_rl_visitors_premises:
                ((HomeActivity) mContext).setFragment(new VisitorOnPremiseFragment(), VisitorOnPremiseFragment.class.getName(), AppConstant.POS_VISITOR_ON_PREMISES);
                break;

            case R.id.toolbar_iv_refresh:
                // Refresh uses the View overload, the same path as the first load.
                getDashboardCount(null);
                break;
        }
    }

    /**
     * btnView is not read. Here ResponseResolver gets true for both flags, where the polling
     * overload passes its argument and false.
     */
    private void getDashboardCount(final View btnView) {
        Call<CommonResponse> call = RestClient.getApiInterface().getDashboardCount(
                Dependices.getDeviceImei(mContext),
                Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext),
                "Mobile", "1234567890",
                "Android", mUserDetails.getBDBId(), mUserDetails.getCompanyId());
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The returned login token is saved before isSuccess is checked, so it is stored
                // even when the response reports failure, and the next request sends it.
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());//saving token for future use
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    // The data field is written back to JSON and read again as DashboardCount,
                    // turning whatever Gson built for the generic field into the typed model.
                    String jsonString = gson.toJson(commonResponse.getData());

                    DashboardCount dashboardCount = gson.fromJson(jsonString, DashboardCount.class);

                    setDataToLayout(dashboardCount);

                    // update menu counter.
                    ((HomeActivity) mContext).setMenuCounter(dashboardCount);
                }
            }

            // Failures are dropped, so the tiles keep their last values until a later request
            // succeeds.
            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Used by the Timer; its argument goes to ResponseResolver as the first flag, with false as
     * the second.
     */
    private void getDashboardCount(final boolean isProgressDialogueShow) {
        Call<CommonResponse> call = RestClient.getApiInterface().getDashboardCount(
                Dependices.getDeviceImei(mContext),
                Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext),
                "Mobile", "1234567890",
                "Android", mUserDetails.getBDBId(), mUserDetails.getCompanyId());
        // The body is the same as the View overload; only the two ResponseResolver flags differ.
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, isProgressDialogueShow, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());//saving token for future use
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());

                    DashboardCount dashboardCount = gson.fromJson(jsonString, DashboardCount.class);

                    setDataToLayout(dashboardCount);

                    // update menu counter.
                    ((HomeActivity) mContext).setMenuCounter(dashboardCount);
                }
            }

            // As in the other overload, a failed poll changes nothing and the next timer run tries
            // again.
            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * A null model, for example when the data field was empty, shows zero on every tile.
     */
    private void setDataToLayout(DashboardCount dashboardCount) {
        if (dashboardCount != null) {
            // Appending "" turns the count into text, so a getRequestPending() of 5 shows "5".
            tvPendingVisitors.setText(dashboardCount.getRequestPending() + "");
            tvScheduledApts.setText(dashboardCount.getTodaysAppointment() + "");
            tvVisitorsOnPremises.setText(dashboardCount.getTotalVisitorInPremises() + "");
            tvVisitorsLoggedOut.setText(dashboardCount.getTotalVisitorLeftPremises() + "");
            // The balance tile shows the on-premises count, so these two tiles always match.
            tvBalanceVisitors.setText(dashboardCount.getTotalVisitorInPremises() + "");
            // Notifications show "0" whatever the response holds.
            tvNotifications.setText("0");
        } else {
            tvPendingVisitors.setText("0");
            tvScheduledApts.setText("0");
            tvVisitorsOnPremises.setText("0");
            tvVisitorsLoggedOut.setText("0");
            tvBalanceVisitors.setText("0");
            tvNotifications.setText("0");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
