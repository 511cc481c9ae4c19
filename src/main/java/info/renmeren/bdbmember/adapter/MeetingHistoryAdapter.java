/*
 * Shows a paged list of past meetings in a RecyclerView and asks for the next page as the user
 * scrolls near the end. The list may hold null entries: getItemViewType maps each null to a
 * progress-bar row and each record to a meeting row. A scroll listener added in the constructor
 * calls the OnLoadMoreListener and sets a loading flag. That flag blocks further requests until
 * setLoaded is called, so the owner must call it after each load finishes. Tapping a meeting row
 * opens MeetingDetailsActivity with that record.
 */
package info.renmeren.bdbmember.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.constant.OnLoadMoreListener;
import info.renmeren.bdbmember.fragments.MeetingHistoryFragment;
import info.renmeren.bdbmember.model.MeetingHistoryDetails;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.viratallottee.MeetingDetailsActivity;

import java.util.ArrayList;

public class MeetingHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * True from the moment a load-more request fires until setLoaded clears it; it stops repeated
     * requests while the user keeps scrolling.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int visibleThreshold = 5;
    /**
     * Snapshots taken on each scroll event and read only inside the scroll listener.
     */
    private int lastVisibleItem, totalItemCount;
    private Context mContext;
    private ArrayList<MeetingHistoryDetails> mLstMeetings;
    private MeetingHistoryFragment mMeetingHistoryFragment;

    public MeetingHistoryAdapter(Context context, ArrayList<MeetingHistoryDetails> lstMeetings,
                                 MeetingHistoryFragment meetingHistoryFragment, RecyclerView rvMeetings) {
        this.mContext = context;
        this.mLstMeetings = lstMeetings;
        this.mMeetingHistoryFragment = meetingHistoryFragment;

        // Paging works only with a LinearLayoutManager or a subclass. With any other manager, or
        // none set yet, no listener is added and onLoadMore never fires, so the manager must be
        // set before this adapter is built.
        if (rvMeetings.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvMeetings.getLayoutManager();

            rvMeetings.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Example: with 20 items and the last visible position at 15, 20 <= 15 + 5
                    // holds and a request fires; at position 14 the sum is 19 and it does not.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // Close to the end of the list: ask for more items
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, so later scrolls
                        // trigger nothing until setLoaded is called.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * VIEW_ITEM gets the meeting row layout; any other type gets the progress footer.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_meeting_history, parent, false);
            vh = new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    /**
     * Re-enables the scroll trigger; the owner calls it once the requested page has been handled.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderMain, final int position) {
        // Branches on the holder's class, which matches getItemViewType because null entries were
        // given a ProgressViewHolder.
        if (holderMain instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) holderMain;
            final MeetingHistoryDetails objDetails = mLstMeetings.get(position);

            // The host label ends with the on-behalf BdbId when one is set, otherwise with the
            // meeting's own BdbId; getOnBehalfBDBId must be non-null.
            if (objDetails.getOnBehalfBDBId().isEmpty()) {
                holder.tvHostName.setText(objDetails.getMemberFirstName() + " " + objDetails.getMemberLastName() + " - " + objDetails.getBdbId());
            } else {
                holder.tvHostName.setText(objDetails.getMemberFirstName() + " " + objDetails.getMemberLastName() + " - " + objDetails.getOnBehalfBDBId());
            }

            if (objDetails.getCompanyName() != null && !objDetails.getCompanyName().trim().isEmpty()) {
                holder.tvHostCompanyName.setVisibility(View.VISIBLE);
                holder.tvHostCompanyName.setText(objDetails.getCompanyName().trim());
            } else {
                holder.tvHostCompanyName.setVisibility(View.GONE);
            }

            // Start and end times are reformatted by DateTimeUtil from the pattern "dd MMM yyyy
            // hh:mm a" to the same pattern with " - " before the time, and the result is prefixed
            // with a label.
            if (objDetails.getApptStartDateTime() != null && !objDetails.getApptStartDateTime().trim().isEmpty()) {
                holder.tvStartTime.setVisibility(View.VISIBLE);
                holder.tvStartTime.setText(mContext.getString(R.string.start_time) +
                        DateTimeUtil.convertDate(objDetails.getApptStartDateTime().trim(),
                                "dd MMM yyyy hh:mm a", "dd MMM yyyy - hh:mm a"));
            } else {
                holder.tvStartTime.setVisibility(View.GONE);
            }

            if (objDetails.getApptEndDateTime() != null && !objDetails.getApptEndDateTime().trim().isEmpty()) {
                holder.tvEndTime.setVisibility(View.VISIBLE);
                holder.tvEndTime.setText(mContext.getString(R.string.end_time) +
                        DateTimeUtil.convertDate(objDetails.getApptEndDateTime().trim(),
                                "dd MMM yyyy hh:mm a", "dd MMM yyyy - hh:mm a"));
            } else {
                holder.tvEndTime.setVisibility(View.GONE);
            }

            // Mobile is ISD code and number joined by a dash, the bare number when the ISD code is
            // blank, or hidden when the number is blank.
            if (objDetails.getMemberMobileNo() != null && !objDetails.getMemberMobileNo().trim().isEmpty()) {
                if (objDetails.getMemberISDCode() != null && !objDetails.getMemberISDCode().trim().isEmpty()) {
                    holder.tvHostMobile.setText(objDetails.getMemberISDCode().trim() + "-" + objDetails.getMemberMobileNo().trim());
                } else {
                    holder.tvHostMobile.setText(objDetails.getMemberMobileNo().trim());
                }
                holder.tvHostMobile.setVisibility(View.VISIBLE);
            } else {
                holder.tvHostMobile.setVisibility(View.GONE);
            }

            // The status text is always hidden. When a host request status is present, the row is
            // tinted by Helper.getStatusColor from the appointment status; otherwise it is white.
            // Both branches set the colour because holders are recycled.
            holder.tvStatus.setVisibility(View.GONE);
            if (objDetails.getHostReqStatus() != null && !objDetails.getHostReqStatus().trim().isEmpty()) {
                holder.itemView.setBackgroundColor(Helper.getStatusColor(mContext, objDetails.getAppointmentStatus()));
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }

            int visitorHistoryCount = 0;
            if (objDetails.getApptLoginVstrHistoryReport() != null) {
                visitorHistoryCount = objDetails.getApptLoginVstrHistoryReport().size();
            }
            if (objDetails.getApptVstrHistoryReport() != null) {
                visitorHistoryCount += objDetails.getApptVstrHistoryReport().size();
            }

            if (objDetails == null) {
                holder.tvVisitorCount.setVisibility(View.GONE);
            } else {
                // Shows the label string followed by the record's NoOfVisitors value.
                holder.tvVisitorCount.setVisibility(View.VISIBLE);
                holder.tvVisitorCount.setText(mContext.getString(R.string.no_of_visitors) + objDetails.getNoOfVisitors());
            }

            // Tapping a row opens MeetingDetailsActivity, keyed by the string form of the
            // CLICKED_MEETING_DETAILS constant.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MeetingDetailsActivity.class);
                    // The entry is passed as a Serializable extra, so MeetingHistoryDetails must
                    // stay Serializable.
                    intent.putExtra(AppConstant.INTENTS.CLICKED_MEETING_DETAILS.toString(), mLstMeetings.get(position));
                    mContext.startActivity(intent);
                }
            });

        } else {
            ((ProgressViewHolder) holderMain).progressBar.setIndeterminate(true);
        }
    }

    /**
     * The count includes null placeholder entries, so a progress footer counts as one row.
     */
    @Override
    public int getItemCount() {
        return mLstMeetings.size();
    }

    /**
     * For example, 10 meetings followed by one null give 11 rows, and the last row is VIEW_PROG.
     */
    @Override
    public int getItemViewType(int position) {
        return mLstMeetings.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Set this before the user can reach the end. A trigger that fires with no listener still sets
     * loading, so no request reaches a listener registered later until setLoaded is called.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Static because it needs nothing from the adapter; its bar is set indeterminate on each bind.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvHostName, tvHostMobile, tvHostCompanyName, tvStartTime, tvEndTime;
        TextView tvStatus, tvVisitorCount;

        public ViewHolder(View view) {
            super(view);

            tvHostName = view.findViewById(R.id.meeting_history_tv_host_name);
            tvStatus = view.findViewById(R.id.meeting_history_tv_status);
            tvHostMobile = view.findViewById(R.id.meeting_history_tv_host_mobile);
            tvHostCompanyName = view.findViewById(R.id.meeting_history_tv_host_company);
            tvStartTime = view.findViewById(R.id.meeting_history_tv_start_time);
            tvEndTime = view.findViewById(R.id.meeting_history_tv_end_time);
            tvVisitorCount = view.findViewById(R.id.meeting_history_tv_visitor_count);
        }
    }
}
