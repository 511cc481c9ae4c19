/*
 * Shows pending VIP visit requests in a RecyclerView and asks for the next page as the user nears
 * the end. The list passed in is held by reference and shared with the caller; a null entry
 * renders as a progress row, and any other entry renders as a request row. The scroll listener set
 * up in the constructor calls the registered OnLoadMoreListener and then sets the loading flag.
 * That flag blocks further requests until the caller invokes setLoaded. Row taps start the details
 * or edit screen through the HomeActivity context, and the cancel icon goes to the fragment's
 * dialog.
 */
package info.renmeren.bdbmember.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.constant.OnLoadMoreListener;
import info.renmeren.bdbmember.fragments.VipPendingStatusFragment;
import info.renmeren.bdbmember.model.VipCreateDetails;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.viratallottee.EditVipAppointmentActivity;
import info.renmeren.bdbmember.viratallottee.HomeActivity;
import info.renmeren.bdbmember.viratallottee.VipDetailsActivity;

import java.util.ArrayList;

public class VipPendingAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * The same list object the caller passed in, so entries the caller adds or removes change what
     * getItemCount and binding see.
     */
    ArrayList<VipCreateDetails> vipCreateDetails;
    VipPendingStatusFragment vipPendingStatusFragment;

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * View types returned by getItemViewType: 1 for a request row, 0 for the loading row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * The next page is requested once the item count is no more than the last visible position
     * plus this value. With 20 items, position 15 visible gives 20 <= 20, so a load starts; at
     * position 14, 20 > 19, so nothing happens.
     */
    private int visibleThreshold = 5;
    /**
     * True from a load request until setLoaded is called; while it is true, scrolling requests
     * nothing.
     */
    private boolean loading;

    /**
     * Installs the load-more listener only if the RecyclerView already has a LinearLayoutManager,
     * so the layout manager must be set before this adapter is built. Otherwise no further pages
     * are ever requested.
     */
    public VipPendingAdapter(Context context, ArrayList<VipCreateDetails> lstVipRequests,
                             VipPendingStatusFragment vipPendingStatusFragment, RecyclerView rvVipPendingVisitors) {
        this.context = context;
        vipCreateDetails = lstVipRequests;
        this.vipPendingStatusFragment = vipPendingStatusFragment;

        if (rvVipPendingVisitors.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvVipPendingVisitors.getLayoutManager();

            // Request the next page once the user scrolls close to the end of the list
            rvVipPendingVisitors.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Both values are read afresh on every scroll event, so they follow items
                    // added or removed in the meantime.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so scrolling stays inert until
                        // setLoaded clears it.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_pending_requests, parent, false);
            viewHolder = new MyViewHolder(view);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderMain, final int position) {
        if (holderMain instanceof MyViewHolder) {

            final MyViewHolder holder = (MyViewHolder) holderMain;

            final VipCreateDetails objDetails = vipCreateDetails.get(position);
            String BDBIdOrOnBhfOf = "";
            // The on-behalf ID, when non-empty, replaces the requester's own ID after the host
            // name. It is expected to be non-null, since isEmpty is called on it directly.
            if (objDetails.getOnBehalfBDBId().isEmpty())
                BDBIdOrOnBhfOf = objDetails.getBDBId();
            else
                BDBIdOrOnBhfOf = objDetails.getOnBehalfBDBId();

            holder.tvHostName.setText(objDetails.getHostFirstName().trim() + " " + objDetails.getHostLastName().trim() + " - " + BDBIdOrOnBhfOf);
            holder.tvVisitorName.setText(objDetails.getVstrFirstName() + " " + objDetails.getVstrLastName());
            // Visibility is set in both branches because holders are recycled, and a hidden line
            // from an earlier row must not stay hidden.
            if (objDetails.getVstrCompany() == null || objDetails.getVstrCompany().isEmpty())
                holder.tvVisitorCompanyName.setVisibility(View.GONE);
            else {
                holder.tvVisitorCompanyName.setVisibility(View.VISIBLE);
                holder.tvVisitorCompanyName.setText(objDetails.getVstrCompany());
            }

            if (objDetails.getVstrMobileNo() == null || objDetails.getVstrMobileNo().isEmpty())
                holder.tvVisitorMobile.setVisibility(View.GONE);
            else {
                holder.tvVisitorMobile.setVisibility(View.VISIBLE);
                holder.tvVisitorMobile.setText(objDetails.getVstrMobileNo());
            }

            if (objDetails.getVstrMobileNo() == null || objDetails.getVstrMobileNo().isEmpty())
                holder.tvVisitorMobile.setVisibility(View.GONE);
            else {
                holder.tvVisitorMobile.setVisibility(View.VISIBLE);
                // Shown as the ISD code, a space, then the number.
                holder.tvVisitorMobile.setText(objDetails.getVstrISDCode() + " " + objDetails.getVstrMobileNo());
            }

            // Blank or whitespace-only times hide the line. Other times are trimmed, converted by
            // DateTimeUtil.getLocalDateFromUTC, and appended to the label string.
            if (objDetails.getApptStartDateTime() == null || objDetails.getApptStartDateTime().trim().isEmpty())
                holder.tvStartTime.setVisibility(View.GONE);
            else {
                holder.tvStartTime.setVisibility(View.VISIBLE);
                holder.tvStartTime.setText(context.getString(R.string.start_time) +
                        DateTimeUtil.getLocalDateFromUTC(objDetails.getApptStartDateTime().trim()));
            }

            if (objDetails.getApptEndDateTime() == null || objDetails.getApptEndDateTime().trim().isEmpty())
                holder.tvEndTime.setVisibility(View.GONE);
            else {
                holder.tvEndTime.setVisibility(View.VISIBLE);
                holder.tvEndTime.setText(context.getString(R.string.end_time) +
                        DateTimeUtil.getLocalDateFromUTC(objDetails.getApptEndDateTime().trim()));
            }

            // The block holding the cancel and edit icons appears only for requests marked
            // editable.
            if (objDetails.isVIPVisitorReqEditable())
                holder.llEditableViews.setVisibility(View.VISIBLE);
            else
                holder.llEditableViews.setVisibility(View.GONE);

            // The listeners capture the position given at bind time and look the item up again
            // when tapped.
            holder.llShowDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VipDetailsActivity.class);
                    // The chosen request travels as an extra under the CLICKED_MEETING_DETAILS
                    // key. The result comes back to HomeActivity with REQ_CODE_VISITOR_UPDATED, so
                    // the adapter's context must be a HomeActivity.
                    intent.putExtra(AppConstant.INTENTS.CLICKED_MEETING_DETAILS.toString(), vipCreateDetails.get(position));
                    ((HomeActivity) context).startActivityForResult(intent, AppConstant.REQ_CODE_VISITOR_UPDATED);
                }
            });

            holder.ivCancelRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes the row position, false, and the name of the Cancelled status to the
                    // fragment, which shows the dialog and acts on the choice.
                    vipPendingStatusFragment.showUpdateRequestDialog(position, false,
                            AppConstant.APPOINTMENT_STATUS.Cancelled.toString());
                }
            });

            holder.ivEditRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EditVipAppointmentActivity.class);
                    // The edit screen reads the request under the "DETAILS" key, and its own
                    // request code tells HomeActivity which screen returned.
                    intent.putExtra("DETAILS", vipCreateDetails.get(position));
                    ((HomeActivity) context).startActivityForResult(intent, AppConstant.REQ_CODE_VIP_VISITOR_UPDATED);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Includes a null progress entry when one is in the list, so the loading row is counted as
        // a position.
        return vipCreateDetails.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading indicator row
        return vipCreateDetails.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * May be set after construction, because the scroll listener reads this field on every scroll
     * event.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Re-enables load requests; until this is called after a page arrives, no further page is
     * requested.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Looks up the row's views once per inflated layout. The cancel and edit icons are made
     * visible here, and it is llEditableViews that shows or hides them per row.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvHostName, tvVisitorName, tvVisitorMobile, tvVisitorCompanyName, tvStartTime,
                tvEndTime, tvVisitorCount;
        private LinearLayout llShowDetails, llEditableViews;
        private ImageView ivCancelRequest, ivApproveRequest, ivEditRequest;

        public MyViewHolder(View view) {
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
            ivCancelRequest.setVisibility(View.VISIBLE);
            ivApproveRequest = view.findViewById(R.id.pending_requests_iv_approve);
            ivEditRequest = view.findViewById(R.id.pending_requests_iv_edit);
            ivEditRequest.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holder for the loading row; its progress bar is looked up but not changed by the adapter.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }
}
