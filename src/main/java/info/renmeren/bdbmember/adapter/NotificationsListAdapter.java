/*
 * Shows one row per notification in the list given to the constructor, with its text, received
 * date and a side marker for unread items. The list is stored by reference and read at bind and
 * count time, so its owner must notify the adapter after changing it.
 */
package info.renmeren.bdbmember.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.fragments.NotificationsFragment;
import info.renmeren.bdbmember.model.NotificationResponse;

import java.util.ArrayList;

public class NotificationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<NotificationResponse> mLstNotifications;
    private NotificationsFragment mNotificationsFragment;

    /**
     * Constructor initializing the context and notification details
     * 
     * @param context
     * @param lstNotifications
     */
    public NotificationsListAdapter(Context context, ArrayList<NotificationResponse> lstNotifications) {
        mContext = context;
        // Kept as the caller's list, not a copy; getItemCount and binding both read it live.
        mLstNotifications = lstNotifications;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_notifications, parent, false);
        return new ViewHolder(view);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderMain, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        ViewHolder holder = (ViewHolder) holderMain;
        NotificationResponse objDetails = mLstNotifications.get(position);
        holder.tvNotificationText.setText(objDetails.getText());
        holder.tvNotificationDate.setText(objDetails.getReceivedDate());
        // The marker is set in both branches so a recycled row does not keep the unread state of
        // an earlier item; GONE also removes its space for read items.
        if (objDetails.isRead()) {
            holder.vSideView.setVisibility(View.GONE);
        } else {
            holder.vSideView.setVisibility(View.VISIBLE);
        }

    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
     */
    @Override
    public int getItemCount() {
        // Matches the list's current size, so an empty list shows no rows.
        return mLstNotifications.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNotificationText;
        TextView tvNotificationDate;
        View vSideView;

        /**
         * @param view
         */
        public ViewHolder(View view) {
            super(view);
            tvNotificationText = view.findViewById(R.id.notification_tv_text);
            tvNotificationDate = view.findViewById(R.id.notification_tv_date);
            vSideView = view.findViewById(R.id.notification_v_sideview);
        }
    }
}
