/*
 * Lists visitors who have logged out, one row per VisitorOnPremiseData entry in the list passed
 * in, which is held by reference. Every row uses one layout and is filled in onBindViewHolder.
 * Each optional field has its own line, hidden when the value is null and otherwise shown as a
 * label string followed by the trimmed value. The row background marks VIP visitors.
 */
package info.renmeren.bdbmember.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.fragments.VisitorLoggedOutFragment;
import info.renmeren.bdbmember.model.VisitorOnPremiseData;

import java.util.ArrayList;

/**
 * Single-type adapter with no click handling; the fragment is only stored.
 */
public class VisitorLoggedOutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<VisitorOnPremiseData> mLstAppointments;
    private VisitorLoggedOutFragment loggedOutFragment;


    public VisitorLoggedOutAdapter(Context context, ArrayList<VisitorOnPremiseData> lstAppointments,
                                   VisitorLoggedOutFragment loggedOutFragment) {
        mContext = context;
        mLstAppointments = lstAppointments;
        this.loggedOutFragment = loggedOutFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one row type, so viewType is not consulted.
        int layoutId = R.layout.item_list_logged_out_visitor;


        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderMain, final int position) {

        final ViewHolder holder = (ViewHolder) holderMain;

        final VisitorOnPremiseData objDetails = mLstAppointments.get(position);

        // First and last names are trimmed and must be non-null, as trim is called on them
        // directly.
        holder.tvVisitorName.setText(objDetails.getFirstName().trim() + " " + objDetails.getLastName().trim());
        // A null or empty ISD code drops the prefix; otherwise the code and a space come first, so
        // "+44" with "7000" reads "+44 7000".
        holder.tvVisitorMobile.setText((objDetails.getiSDCode() == null || objDetails.getiSDCode().isEmpty() ? "" : objDetails.getiSDCode() + " ") + objDetails.getMobile());
        holder.tvPersonToMeet.setText(objDetails.getHostFirstName().trim() + " " + objDetails.getHostLastName().trim() + " - " + objDetails.getHostBDBId());


        // Only null hides the company; an empty string still shows the label with nothing after
        // it.
        if (objDetails.getCompany() == null) {
            holder.tvVisitorCompanyName.setVisibility(View.GONE);
        } else {
            holder.tvVisitorCompanyName.setVisibility(View.VISIBLE);
            holder.tvVisitorCompanyName.setText(mContext.getString(R.string.company_name) +
                    objDetails.getCompany().trim());
        }


        // Appointment times are shown as received, trimmed, with no time-zone conversion.
        if (objDetails.getApptStartDateTime() == null) {
            holder.tvStartTime.setVisibility(View.GONE);
        } else {
            holder.tvStartTime.setVisibility(View.VISIBLE);
            holder.tvStartTime.setText(mContext.getString(R.string.start_time) +
                    objDetails.getApptStartDateTime().trim());
        }

        if (objDetails.getApptEndDateTime() == null) {
            holder.tvEndTime.setVisibility(View.GONE);
        } else {
            holder.tvEndTime.setVisibility(View.VISIBLE);
            holder.tvEndTime.setText(mContext.getString(R.string.end_time) +
                    objDetails.getApptEndDateTime().trim());
        }


        // The four timestamps follow the same null check: getLoginTime and getLogOutTime fill the
        // BDB lines, and the allottee values fill the office lines.
        if (objDetails.getLoginTime() == null) {
            holder.tvBdbLoginTime.setVisibility(View.GONE);
        } else {
            holder.tvBdbLoginTime.setVisibility(View.VISIBLE);
            holder.tvBdbLoginTime.setText(mContext.getString(R.string.bdb_start_time) +
                    objDetails.getLoginTime().trim());
        }


        if (objDetails.getAllotteeLoginTime() == null) {
            holder.tvOfficeLoginTime.setVisibility(View.GONE);
        } else {
            holder.tvOfficeLoginTime.setVisibility(View.VISIBLE);
            holder.tvOfficeLoginTime.setText(mContext.getString(R.string.office_start_time) +
                    objDetails.getAllotteeLoginTime().trim());
        }


        if (objDetails.getLogOutTime() == null) {
            holder.tvBdbLoggoutTime.setVisibility(View.GONE);
        } else {
            holder.tvBdbLoggoutTime.setVisibility(View.VISIBLE);
            holder.tvBdbLoggoutTime.setText(mContext.getString(R.string.bdb_loggout_time) +
                    objDetails.getLogOutTime().trim());
        }


        if (objDetails.getAllotteeLogoutTime() == null) {
            holder.tvOfficeLoggoutTime.setVisibility(View.GONE);
        } else {
            holder.tvOfficeLoggoutTime.setVisibility(View.VISIBLE);
            holder.tvOfficeLoggoutTime.setText(mContext.getString(R.string.office_loggout_time) +
                    objDetails.getAllotteeLogoutTime().trim());
        }

        // VIP rows get the VIP colour, the others the layout's row colour, so a recycled holder
        // that once showed a VIP does not keep it on a non-VIP row.
        if (objDetails.getIsVipVisitor()) {
            holder.llLogoutBackground.setBackgroundColor(mContext.getResources().getColor(R.color.vip_color));


        } else {
            holder.llLogoutBackground.setBackgroundColor(mContext.getResources().getColor(R.color.layout_el_row_bg));
        }
    }

    @Override
    public int getItemCount() {
        // One row per list entry; no loading row is used here.
        return mLstAppointments.size();
    }

    /**
     * Looks up, once per inflated row, the text views and the background layout that
     * onBindViewHolder fills.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvPersonToMeet, tvVisitorName, tvVisitorMobile, tvVisitorCompanyName, tvStartTime,
                tvEndTime, tvBdbLoginTime, tvOfficeLoginTime, tvBdbLoggoutTime, tvOfficeLoggoutTime;
        private ImageView ivEdit, ivDelete;
        private LinearLayout llEditable, llShowDetails, llLogoutBackground;

        public ViewHolder(View view) {
            super(view);

            tvPersonToMeet = view.findViewById(R.id.loggedOut_tv_person_to_meet);
            tvVisitorName = view.findViewById(R.id.loggedOut_tv_visitor_name);
            tvVisitorMobile = view.findViewById(R.id.loggedOut_tv_visitor_mobile);
            tvVisitorCompanyName = view.findViewById(R.id.loggedOut_tv_visitor_company);
            tvStartTime = view.findViewById(R.id.loggedOut_tv_start_date);
            tvEndTime = view.findViewById(R.id.loggedOut_tv_end_date);
            tvBdbLoginTime = view.findViewById(R.id.loggedOut_tv_bdb_logintime);
            tvOfficeLoginTime = view.findViewById(R.id.loggedOut_tv_office_login_time);
            tvBdbLoggoutTime = view.findViewById(R.id.loggedOut_tv_bdb_loggout_time);
            tvOfficeLoggoutTime = view.findViewById(R.id.loggedOut_tv_office_loggout_time);
            llLogoutBackground = view.findViewById(R.id.llLogoutBackground);

        }
    }
}
