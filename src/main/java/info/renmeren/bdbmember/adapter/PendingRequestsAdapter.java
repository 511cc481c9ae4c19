/*
 * Renders pending appointment requests: a host line, the first visitor's name, company and phone,
 * start and end times converted from UTC, the visitor count, and action controls. Tapping the
 * details area or the edit icon starts an activity for a result through the hosting HomeActivity,
 * using REQ_CODE_VISITOR_UPDATED. Approve and cancel pass the row position, a flag and a status
 * name to the fragment's showUpdateRequestDialog. Click handlers fetch the appointment from the
 * list by the position captured at bind time.
 */
package info.renmeren.bdbmember.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.fragments.PendingVisitorFragment;
import info.renmeren.bdbmember.model.AppointmentDetails;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.viratallottee.EditRequestActivity;
import info.renmeren.bdbmember.viratallottee.HomeActivity;
import info.renmeren.bdbmember.viratallottee.RequestDetailsActivity;

import java.util.ArrayList;

public class PendingRequestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private PendingVisitorFragment mPendingVisitorFragment;
    private ArrayList<AppointmentDetails> mLstPendingRequests;

    /**
     * Constructor initializing the context and pending request details
     * 
     * @param context
     * @param lstPendingRequests
     * @param pendingVisitorFragment
     */
    public PendingRequestsAdapter(Context context, ArrayList<AppointmentDetails> lstPendingRequests, PendingVisitorFragment pendingVisitorFragment) {
        // The click handlers cast this context to HomeActivity, so it must be that activity or a
        // tap throws ClassCastException.
        mContext = context;
        mLstPendingRequests = lstPendingRequests;
        mPendingVisitorFragment = pendingVisitorFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_pending_requests, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderMain, final int position) {
        ViewHolder holder = (ViewHolder) holderMain;
        AppointmentDetails objDetails = mLstPendingRequests.get(position);
        // Builds "first last - id" from the trimmed host names; the names must be non-null because
        // trim is called on them.
        holder.tvHostName.setText(objDetails.getHostFirstName().trim() + " " + objDetails.getHostLastName().trim() + " - " + objDetails.getBDBId());

        // The visitor block appears only when the appointment has at least one visitor; all three
        // views are shown first, then company and mobile are hidden one by one if blank.
        if (objDetails.getAppointmentVstr() != null && objDetails.getAppointmentVstr().size() != 0) {
            holder.tvVisitorName.setVisibility(View.VISIBLE);
            holder.tvVisitorCompanyName.setVisibility(View.VISIBLE);
            holder.tvVisitorMobile.setVisibility(View.VISIBLE);
            // Only the first visitor is displayed, whatever the list's size.
            VisitorDetails firstVisitor = objDetails.getAppointmentVstr().get(0);
            if (firstVisitor != null) {
                holder.tvVisitorName.setText(firstVisitor.getFirstName() + " " + firstVisitor.getLastName());

                // A company that is null, empty or whitespace-only hides the company line.
                if (firstVisitor.getCompany() != null && !firstVisitor.getCompany().trim().isEmpty()) {
                    holder.tvVisitorCompanyName.setVisibility(View.VISIBLE);
                    holder.tvVisitorCompanyName.setText(firstVisitor.getCompany());
                } else {
                    holder.tvVisitorCompanyName.setVisibility(View.GONE);
                }

                if (firstVisitor.getMobile() != null && !firstVisitor.getMobile().trim().isEmpty()) {
                    holder.tvVisitorMobile.setVisibility(View.VISIBLE);
                    // A non-blank ISD code is prefixed with a space, e.g. "+1" and "5550100" give
                    // "+1 5550100"; otherwise the number is shown alone.
                    if (firstVisitor.getISDCode() != null && !firstVisitor.getISDCode().trim().isEmpty()) {
                        holder.tvVisitorMobile.setText(firstVisitor.getISDCode() + " " + firstVisitor.getMobile());
                    } else {
                        holder.tvVisitorMobile.setText(firstVisitor.getMobile());
                    }
                } else {
                    holder.tvVisitorMobile.setVisibility(View.GONE);
                } // end of check for contact number
            } // end of check for null first visitor
        } else {
            holder.tvVisitorName.setVisibility(View.GONE);
            holder.tvVisitorCompanyName.setVisibility(View.GONE);
            holder.tvVisitorMobile.setVisibility(View.GONE);
        }

        // The label resource text is prepended directly, with no separator added here, to the
        // trimmed UTC value converted by DateTimeUtil.getLocalDateFromUTC.
        if (objDetails.getApptStartDateTime() != null && !objDetails.getApptStartDateTime().trim().isEmpty()) {
            holder.tvStartTime.setVisibility(View.VISIBLE);
            holder.tvStartTime.setText(mContext.getString(R.string.start_time) + DateTimeUtil.getLocalDateFromUTC(objDetails.getApptStartDateTime().trim()));
        } else {
            holder.tvStartTime.setVisibility(View.GONE);
        } // end of check for empty appointment start time

        // Same conversion and hiding rule as the start time, applied to the end time.
        if (objDetails.getApptEndDateTime() != null && !objDetails.getApptEndDateTime().trim().isEmpty()) {
            holder.tvEndTime.setVisibility(View.VISIBLE);
            holder.tvEndTime.setText(mContext.getString(R.string.end_time) + DateTimeUtil.getLocalDateFromUTC(objDetails.getApptEndDateTime().trim()));
        } else {
            holder.tvEndTime.setVisibility(View.GONE);
        } // end of check for empty appointment end time

        // The approve/cancel container is shown only for appointments flagged as editable.
        if (objDetails.isRequestApptEditable()) {
            holder.llEditableViews.setVisibility(View.VISIBLE);
        } else {
            holder.llEditableViews.setVisibility(View.GONE);
        }

        if (objDetails == null) {
            holder.tvVisitorCount.setVisibility(View.GONE);
        } else {
            holder.tvVisitorCount.setVisibility(View.VISIBLE);
            // The count label is joined to getNoOfVisitors as it is, with no formatting.
            holder.tvVisitorCount.setText(mContext.getString(R.string.no_of_visitors) + objDetails.getNoOfVisitors());
        }

        // Opens the details screen with the appointment stored under the CLICKED_MEETING_DETAILS
        // key; the result returns to HomeActivity's onActivityResult.
        holder.llShowDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RequestDetailsActivity.class);
                // The appointment is passed as a Serializable extra, so AppointmentDetails must
                // stay Serializable.
                intent.putExtra(AppConstant.INTENTS.CLICKED_MEETING_DETAILS.toString(), mLstPendingRequests.get(position));
                ((HomeActivity) mContext).startActivityForResult(intent, AppConstant.REQ_CODE_VISITOR_UPDATED);
            }
        });

        // Approve passes true with the Approved status name; the fragment's dialog decides what
        // follows.
        holder.ivApproveRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPendingVisitorFragment.showUpdateRequestDialog(position, true, AppConstant.APPOINTMENT_STATUS.Approved.toString());
            }
        });

        // Cancel mirrors approve, passing false with the Cancelled status name.
        holder.ivCancelRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPendingVisitorFragment.showUpdateRequestDialog(position, false, AppConstant.APPOINTMENT_STATUS.Cancelled.toString());
            }
        });

        // Hidden on every bind, so its listener below only runs if other code makes the icon
        // visible again.
        holder.ivEditRequest.setVisibility(View.GONE);
        holder.ivEditRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditRequestActivity.class);
                // Uses the literal key "DETAILS" rather than the constants enum, so
                // EditRequestActivity must read the extra under that exact key.
                intent.putExtra("DETAILS", mLstPendingRequests.get(position));
                ((HomeActivity) mContext).startActivityForResult(intent, AppConstant.REQ_CODE_VISITOR_UPDATED);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The position captured by the listeners indexes this list, so the list must be rebound
        // after items are removed for clicks to resolve to the right appointment.
        return mLstPendingRequests.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvHostName;
        private TextView tvVisitorName;
        private TextView tvVisitorMobile;
        private TextView tvVisitorCompanyName;
        private TextView tvStartTime;
        private TextView tvEndTime;
        private TextView tvVisitorCount;
        private LinearLayout llShowDetails;
        private LinearLayout llEditableViews;
        private ImageView ivCancelRequest;
        private ImageView ivApproveRequest;
        private ImageView ivEditRequest;

        /**
         * @param view
         */
        public ViewHolder(View view) {
            super(view);
            tvHostName = view.findViewById(R.id.pending_requests_tv_host_name);
            tvVisitorName = view.findViewById(R.id.pending_requests_tv_visitor_name);
            tvVisitorMobile = view.findViewById(R.id.pending_requests_tv_visitor_mobile);
            tvVisitorCompanyName = view.findViewById(R.id.pending_requests_tv_visitor_company);
            tvStartTime = view.findViewById(R.id.pending_requests_tv_start_time);
            tvEndTime = view.findViewById(R.id.pending_requests_tv_end_time);
            tvVisitorCount = view.findViewById(R.id.pending_requests_tv_visitor_count);
            llShowDetails = view.findViewById(R.id.pending_requests_ll_show_details);
            llEditableViews = view.findViewById(R.id.pending_requests_ll_editable);
            ivCancelRequest = view.findViewById(R.id.pending_requests_iv_cancel);
            ivApproveRequest = view.findViewById(R.id.pending_requests_iv_approve);
            ivEditRequest = view.findViewById(R.id.pending_requests_iv_edit);
        }
    }
}
