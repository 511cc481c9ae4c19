/*
 * Fills a RecyclerView with appointment cards, one for each entry of a list it shares with the
 * owning fragment. Each bind turns an AppointmentDetails into a host line, the first visitor's
 * name, company and phone, local start and end times, a visitor count, and edit, delete and VIP
 * indicators. A tap on a card opens the details screen, and a tap on edit opens the edit screen
 * for a result through HomeActivity. A tap on delete passes the row position back to the fragment,
 * which shows the delete dialog.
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
import info.renmeren.bdbmember.fragments.AllAppointmentsFragment;
import info.renmeren.bdbmember.model.AppointmentDetails;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.viratallottee.AppointmentDetailsActivity;
import info.renmeren.bdbmember.viratallottee.EditAppointmentActivity;
import info.renmeren.bdbmember.viratallottee.HomeActivity;

import java.util.ArrayList;

public class AllAppointmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Receives delete taps, so the fragment handles confirming and removing the row.
     */
    private AllAppointmentsFragment mAllAppointmentsFragment;
    /**
     * Held by reference, not copied: the size sets the item count, and click handlers read from it
     * by position at tap time.
     */
    private ArrayList<AppointmentDetails> mLstAppointments;

    public AllAppointmentListAdapter(Context context, ArrayList<AppointmentDetails> lstAppointments, AllAppointmentsFragment allAppointmentsFragment) {
        this.mContext = context;
        this.mLstAppointments = lstAppointments;
        mAllAppointmentsFragment = allAppointmentsFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_appointment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderMain, int position) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        ViewHolder holder = (ViewHolder) holderMain;
        holder.bindDataWithViewHolder(mLstAppointments.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mLstAppointments.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvHostName, tvVisitorName, tvStartTime, tvEndTime, tvVisitorCompanyName, tvVisitorMobile, tvVisitorCount, tvVipTag;
        private LinearLayout llEditable, llShowDetails, llAppointmentBackground;
        private ImageView ivDelete, ivEdit;

        public ViewHolder(View view) {
            super(view);
            tvHostName = view.findViewById(R.id.appointment_tv_host_name);
            tvVisitorName = view.findViewById(R.id.appointment_tv_visitor_name);
            tvVisitorMobile = view.findViewById(R.id.appointment_tv_visitor_mobile);
            tvVisitorCompanyName = view.findViewById(R.id.appointment_tv_visitor_company);
            tvStartTime = view.findViewById(R.id.appointment_tv_start_date);
            tvEndTime = view.findViewById(R.id.appointment_tv_end_date);
            tvVisitorCount = view.findViewById(R.id.appointment_tv_visitor_count);
            tvVipTag = view.findViewById(R.id.tvVipTag);
            ivDelete = view.findViewById(R.id.appointment_iv_delete);
            ivEdit = view.findViewById(R.id.appointment_iv_edit);
            llEditable = view.findViewById(R.id.appointment_ll_editable);
            llShowDetails = view.findViewById(R.id.appointment_ll_show_details);
            llAppointmentBackground = view.findViewById(R.id.llAppointmentBackground);
        }

        /**
         * This method is used to bind the appointment data with the viewholder.
         *
         * @param objDetails the appointment to show
         * @param position   its position in the list
         */
        public void bindDataWithViewHolder(final AppointmentDetails objDetails, final int position) {

            // Shows the on-behalf id when there is one, else the host's own id, e.g. an empty
            // on-behalf id gives "First Last - " followed by getBDBId(). The on-behalf id must be
            // non-null, since isEmpty is called on it directly.
            if (objDetails.getOnBehalfBDBId().isEmpty())
                tvHostName.setText(objDetails.getHostFirstName() + " " + objDetails.getHostLastName() + " - " + objDetails.getBDBId());
            else
                tvHostName.setText(objDetails.getHostFirstName() + " " + objDetails.getHostLastName() + " - " + objDetails.getOnBehalfBDBId());

            // Only the first visitor is shown. The three views are made visible again first
            // because a recycled row may still have them hidden from an earlier binding.
            if (objDetails.getAppointmentVstr() != null && objDetails.getAppointmentVstr().size() != 0) {
                tvVisitorName.setVisibility(View.VISIBLE);
                tvVisitorCompanyName.setVisibility(View.VISIBLE);
                tvVisitorMobile.setVisibility(View.VISIBLE);

                VisitorDetails firstVisitor = objDetails.getAppointmentVstr().get(0);
                if (firstVisitor != null) {
                    tvVisitorName.setText(firstVisitor.getFirstName() + " " + firstVisitor.getLastName());
                    // Company is hidden when it is null or only whitespace, so no blank line is
                    // left in the card.
                    if (firstVisitor.getCompany() == null || firstVisitor.getCompany().trim().isEmpty()) {
                        tvVisitorCompanyName.setVisibility(View.GONE);
                    } else {
                        tvVisitorCompanyName.setVisibility(View.VISIBLE);
                        tvVisitorCompanyName.setText(firstVisitor.getCompany());
                    }

                    if (firstVisitor.getMobile() == null || firstVisitor.getMobile().trim().isEmpty()) {
                        tvVisitorMobile.setVisibility(View.GONE);
                    } else {
                        tvVisitorMobile.setVisibility(View.VISIBLE);
                        // When an ISD code is present it is prefixed with a space, e.g. ISD "+91"
                        // and mobile "9876543210" show as "+91 9876543210"; without one, only the
                        // mobile is shown.
                        if (firstVisitor.getISDCode() == null || firstVisitor.getISDCode().trim().isEmpty()) {
                            tvVisitorMobile.setText(firstVisitor.getMobile());
                        } else {
                            tvVisitorMobile.setText(firstVisitor.getISDCode() + " " + firstVisitor.getMobile());
                        }
                    }
                }
            } else {
                tvVisitorName.setVisibility(View.GONE);
                tvVisitorCompanyName.setVisibility(View.GONE);
                tvVisitorMobile.setVisibility(View.GONE);
            }


            // Each time line is shown only when it has a value. The trimmed UTC string is
            // converted by DateTimeUtil and appended directly after the label string.
            if (objDetails.getApptStartDateTime() == null || objDetails.getApptStartDateTime().trim().isEmpty()) {
                tvStartTime.setVisibility(View.GONE);
            } else {
                tvStartTime.setVisibility(View.VISIBLE);
                tvStartTime.setText(mContext.getString(R.string.start_time) + DateTimeUtil.getLocalDateFromUTC(objDetails.getApptStartDateTime().trim()));
            }


            if (objDetails.getApptEndDateTime() == null || objDetails.getApptEndDateTime().trim().isEmpty()) {
                tvEndTime.setVisibility(View.GONE);
            } else {
                tvEndTime.setVisibility(View.VISIBLE);
                tvEndTime.setText(mContext.getString(R.string.end_time) + DateTimeUtil.getLocalDateFromUTC(objDetails.getApptEndDateTime().trim()));
            }

            // The count shows whenever the visitor list is non-null, so an empty list still shows
            // the label followed by 0, while the visitor lines above are hidden.
            if (objDetails == null || objDetails.getAppointmentVstr() == null) {
                tvVisitorCount.setVisibility(View.GONE);
            } else if (objDetails.getAppointmentVstr() != null) {
                tvVisitorCount.setVisibility(View.VISIBLE);
                tvVisitorCount.setText(mContext.getString(R.string.no_of_visitors) + objDetails.getAppointmentVstr().size());
            }

            // Non-VIP and editable: edit is shown, delete follows the cancelable flag, and there
            // is no VIP tag. In every other case, edit follows the editable flag and delete
            // follows the cancelable flag.
            if (objDetails.isUpcomingApptEditable() && !objDetails.isVIPAppointment()) {
                llEditable.setVisibility(View.VISIBLE);
                tvVipTag.setVisibility(View.GONE);
                if (objDetails.isUpcomingApptCancelable()) {
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.GONE);
                }
                ivEdit.setVisibility(View.VISIBLE);
            } else {
                llEditable.setVisibility(View.VISIBLE);
                if (objDetails.isUpcomingApptEditable()) {
                    ivEdit.setVisibility(View.VISIBLE);
                } else {
                    ivEdit.setVisibility(View.GONE);
                }

                if (objDetails.isUpcomingApptCancelable()) {
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.GONE);
                }

                // A VIP appointment never shows edit, even when it is editable. For example, VIP,
                // editable and cancelable gives edit hidden, delete shown and the VIP tag shown.
                if (objDetails.isVIPAppointment()) {
                    llEditable.setVisibility(View.VISIBLE);
                    ivEdit.setVisibility(View.GONE);
                }

                if (objDetails.isVIPAppointment()) {
                    tvVipTag.setVisibility(View.VISIBLE);
                } else {
                    tvVipTag.setVisibility(View.GONE);
                }
            }

            // Both branches set the background, so a recycled row does not keep the VIP colour
            // from an earlier item.
            if (objDetails.isVIPAppointment()) {
                llAppointmentBackground.setBackgroundColor(mContext.getResources().getColor(R.color.vip_color));
            } else {
                llAppointmentBackground.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }

            // The listeners capture the bind-time position, then look up the list when tapped.
            // After the list changes, the adapter must be notified so that rows rebind with
            // current positions.
            llShowDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent objIntent = new Intent(mContext, AppointmentDetailsActivity.class);
                    // The appointment goes as an extra, so AppointmentDetails must be Parcelable
                    // or Serializable for this putExtra overload to accept it.
                    objIntent.putExtra(AppConstant.INTENTS.CLICKED_MEETING_DETAILS.toString(), mLstAppointments.get(position));
                    mContext.startActivity(objIntent);
                }
            });

            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the position is passed; the fragment resolves it against its own copy
                    // of the list reference.
                    mAllAppointmentsFragment.showDeleteAppointmentDialog(position);
                }
            });

            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent objEditAppointmentIntent =
                            new Intent(mContext, EditAppointmentActivity.class);
                    objEditAppointmentIntent.putExtra(
                            "DETAILS", mLstAppointments.get(position)
                    );
                    // False tells the edit screen that it was opened from this list and not from
                    // pending requests.
                    objEditAppointmentIntent.putExtra(
                            "IS_FROM_PENDING_REQUESTS", false
                    );
                    ((HomeActivity) mContext).startActivityForResult(objEditAppointmentIntent, AppConstant.REQ_CODE_SCHEDULE_VISITOR_UPDATED);
                }
            });
        }
    }
}
