/*
 * Lists visitors currently on the premises, one row per VisitorOnPremiseData entry in the list
 * passed in, which is held by reference. Each bind fills the name, phone and host lines, then a
 * set of optional lines. Each optional line is hidden when its value is missing and otherwise
 * shown as a label string plus the trimmed value. Only login times appear here, and the row
 * background marks VIP visitors.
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
import info.renmeren.bdbmember.fragments.VisitorOnPremiseFragment;
import info.renmeren.bdbmember.model.VisitorOnPremiseData;

import java.util.ArrayList;

public class VisitorOnPremiseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<VisitorOnPremiseData> mLstAppointments;
    private VisitorOnPremiseFragment visitorOnPremiseFragment;


    public VisitorOnPremiseAdapter(Context context, ArrayList<VisitorOnPremiseData> lstAppointments,
                                   VisitorOnPremiseFragment visitorOnPremiseFragment) {
        mContext = context;
        mLstAppointments = lstAppointments;
        this.visitorOnPremiseFragment = visitorOnPremiseFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share this layout, so viewType is ignored.
        int layoutId = R.layout.item_list_on_premises;


        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderMain, final int position) {

        final ViewHolder holder = (ViewHolder) holderMain;

        final VisitorOnPremiseData objDetails = mLstAppointments.get(position);

        // Names are trimmed and must be non-null, as trim is called on them directly.
        holder.tvVisitorName.setText(objDetails.getFirstName().trim() + " " + objDetails.getLastName().trim());
        // The ISD code and a space come first only when the code is non-null and non-empty;
        // otherwise the number stands alone.
        holder.tvVisitorMobile.setText((objDetails.getiSDCode() == null || objDetails.getiSDCode().isEmpty() ? "" : objDetails.getiSDCode() + " ") + objDetails.getMobile());
        holder.tvPersonToMeet.setText(objDetails.getHostFirstName().trim() + " " + objDetails.getHostLastName().trim() + " - " + objDetails.getHostBDBId());


        // Both null and empty company values hide the line here.
        if (objDetails.getCompany() == null || objDetails.getCompany().isEmpty()) {
            holder.tvVisitorCompanyName.setVisibility(View.GONE);
        } else {
            holder.tvVisitorCompanyName.setVisibility(View.VISIBLE);
            holder.tvVisitorCompanyName.setText(mContext.getString(R.string.company_name) +
                    objDetails.getCompany().trim());
        }


        // Start and end times are shown as received, trimmed, with no time-zone conversion.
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


        // The BDB login line uses getLoginTime, and the office line uses getAllotteeLoginTime;
        // either is hidden when null.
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

        // VIP rows get the VIP colour, the others the layout's row colour, so a recycled holder
        // does not carry it onto a non-VIP visitor.
        if (objDetails.getIsVipVisitor()) {
            holder.llVisitorOnPremisesBackground.setBackgroundColor(mContext.getResources().getColor(R.color.vip_color));
        } else {
            holder.llVisitorOnPremisesBackground.setBackgroundColor(mContext.getResources().getColor(R.color.layout_el_row_bg));
        }
    }

    @Override
    public int getItemCount() {
        // One row per list entry, with no extra loading row.
        return mLstAppointments.size();
    }

    /**
     * Looks up, once per inflated row, the text views and background layout that onBindViewHolder
     * fills.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvPersonToMeet, tvVisitorName, tvVisitorMobile, tvVisitorCompanyName, tvStartTime,
                tvEndTime, tvBdbLoginTime, tvOfficeLoginTime;
        private ImageView ivEdit, ivDelete;
        private LinearLayout llEditable, llShowDetails, llVisitorOnPremisesBackground;

        public ViewHolder(View view) {
            super(view);

            tvPersonToMeet = view.findViewById(R.id.onPremise_tv_person_to_meet);
            tvVisitorName = view.findViewById(R.id.onPremise_tv_visitor_name);
            tvVisitorMobile = view.findViewById(R.id.onPremise_tv_visitor_mobile);
            tvVisitorCompanyName = view.findViewById(R.id.onPremise_tv_visitor_company);
            tvStartTime = view.findViewById(R.id.onPremise_tv_start_date);
            tvEndTime = view.findViewById(R.id.onPremise_tv_end_date);
            tvBdbLoginTime = view.findViewById(R.id.onPremise_tv_bdb_logintime);
            tvOfficeLoginTime = view.findViewById(R.id.onPremise_tv_office_login_time);
            llVisitorOnPremisesBackground = view.findViewById(R.id.llVisitorOnPremisesBackground);

        }
    }
}
