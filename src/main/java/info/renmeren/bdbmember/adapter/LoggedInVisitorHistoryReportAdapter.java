package info.renmeren.bdbmember.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.ApptLoginVstrHistoryReport;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.util.Dependices;

import java.util.ArrayList;

/**
 * Read-only list of logged-in visitor history entries, each with its photo. Rows have no click
 * behaviour, because the holder's onClick is empty.
 */
public class LoggedInVisitorHistoryReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<ApptLoginVstrHistoryReport> apptLoginVstrHistoryReports;

    public LoggedInVisitorHistoryReportAdapter(Context context, ArrayList<ApptLoginVstrHistoryReport> apptLoginVstrHistoryReports) {
        this.mContext = context;
        this.apptLoginVstrHistoryReports = apptLoginVstrHistoryReports;
    }

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items of the given type. You can either create a new View manually or inflate it from an XML layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using onBindViewHolder(ViewHolder, int, List). Since it will be re-used to display different items in the data set, it is a good idea to cache references to sub views of the View to avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the adapter's context rather than the parent's, so the row is themed by
        // whatever context the caller passed in.
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_list_visitors, parent, false);
        return new LoggedInVisitorHistoryReportAdapter.ViewHolder(view);
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at the given position.
     * <p>
     * Note that unlike {@link ListView}, RecyclerView will not call this method again if the position of the item changes in the data set unless the item itself is invalidated or the new position cannot be determined. For this reason, you should only use the <code>position</code> parameter while acquiring the related data item inside this method and should not keep a copy of it. If you need the position of an item later on (e.g. in a click listener), use {@link RecyclerView.ViewHolder#getAdapterPosition()} which will have the updated adapter position.
     * <p>
     * Override {@link #onBindViewHolder(RecyclerView.ViewHolder, int, List)} instead if Adapter can handle efficient partial bind.
     *
     * @param holderMain The ViewHolder which should be updated to represent the contents of the item at the given position in the data set.
     * @param position   The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderMain, final int position) {
        ViewHolder holder = (ViewHolder) holderMain;

        ApptLoginVstrHistoryReport apptLoginVstrHistoryReport = apptLoginVstrHistoryReports.get(position);
        // First and last name must be non-null because they are trimmed unconditionally. Empty
        // names produce a row that shows only a space.
        holder.tvVisitorName.setText(apptLoginVstrHistoryReport.getFirstName().trim() + " " + apptLoginVstrHistoryReport.getLastName().trim());

        // Each optional field is hidden when it is null or empty. Nothing is trimmed here, so
        // whitespace-only values still show.
        if (apptLoginVstrHistoryReport.getEmail() != null && !apptLoginVstrHistoryReport.getEmail().isEmpty()) {
            holder.tvVisitorEmail.setVisibility(View.VISIBLE);
            holder.tvVisitorEmail.setText(apptLoginVstrHistoryReport.getEmail());
        } else {
            holder.tvVisitorEmail.setVisibility(View.GONE);
        }

        if (apptLoginVstrHistoryReport.getMobile() != null && !apptLoginVstrHistoryReport.getMobile().isEmpty()) {
            holder.tvVisitorMobile.setVisibility(View.VISIBLE);
            // The ISD code and mobile are joined by "-", e.g. "91-9876543210"; with no ISD code
            // the mobile shows alone.
            holder.tvVisitorMobile.setText((apptLoginVstrHistoryReport.getiSDCode() == null || apptLoginVstrHistoryReport.getiSDCode().isEmpty() ? "" : apptLoginVstrHistoryReport.getiSDCode() + "-") + apptLoginVstrHistoryReport.getMobile());
        } else {
            holder.tvVisitorMobile.setVisibility(View.GONE);
        }

        if (apptLoginVstrHistoryReport.getCompany() != null && !apptLoginVstrHistoryReport.getCompany().isEmpty()) {
            holder.tvVisitorCompany.setVisibility(View.VISIBLE);
            // The label resource is prepended directly, so any spacing or colon must come from the
            // string resource itself.
            holder.tvVisitorCompany.setText(mContext.getString(R.string.company) + apptLoginVstrHistoryReport.getCompany());
        } else {
            holder.tvVisitorCompany.setVisibility(View.GONE);
        }

        if (apptLoginVstrHistoryReport.getbDBLoginTime() != null && !apptLoginVstrHistoryReport.getbDBLoginTime().isEmpty()) {
            holder.tvVisitorBdbPremiseTime.setVisibility(View.VISIBLE);
            holder.tvVisitorBdbPremiseTime.setText(mContext.getString(R.string.premiseTime) + apptLoginVstrHistoryReport.getbDBLoginTime());
        } else {
            holder.tvVisitorBdbPremiseTime.setVisibility(View.GONE);
        }

        if (apptLoginVstrHistoryReport.getbDBLogInByName() != null && !apptLoginVstrHistoryReport.getbDBLogInByName().isEmpty()) {
            holder.tvVisitorBdbLogginBy.setVisibility(View.VISIBLE);
            holder.tvVisitorBdbLogginBy.setText(mContext.getString(R.string.loginby) + apptLoginVstrHistoryReport.getbDBLogInByName());
        } else {
            holder.tvVisitorBdbLogginBy.setVisibility(View.GONE);
        }

        // User details are read again on every bind and must be non-null, because getBDBId is
        // called on them without a check.
        final UserDetails userDetails = Dependices.getUserDetails(mContext);
        // The login token parameter name comes from AppConstant.INTENTS.API_TOKEN, so changing
        // that constant changes the query key the photo handler receives.
        String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(mContext) +
                "&FcmId=" + Dependices.getDeviceToken(mContext) +
                "&" + AppConstant.INTENTS.API_TOKEN + "=" + Dependices.getApiToken(mContext) +
                "&ApiKey=YOUR_API_KEY" +
                "&LogInOutVisitorId=" + apptLoginVstrHistoryReport.getLoginVisitorId() +
                "&RequestType=Mobile&BdbId=" + userDetails.getBDBId();
        // No memory policy is set, so Picasso's default caching applies. The same photo can be
        // reused across binds, unlike the favourites list.
        Picasso.with(mContext)
                .load(url)
                .error(R.drawable.ph_dummy_image)
                .fit()
                .placeholder(R.drawable.ph_loading)
                .into(holder.ivVisitorPic);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return apptLoginVstrHistoryReports.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivVisitorPic;
        TextView tvVisitorName, tvVisitorEmail, tvVisitorMobile, tvVisitorCompany, tvVisitorBdbPremiseTime, tvVisitorBdbLogginBy;

        public ViewHolder(View child) {
            super(child);

            ivVisitorPic = child.findViewById(R.id.list_visitors_iv_pic);
            tvVisitorName = child.findViewById(R.id.list_visitors_tv_name);
            tvVisitorEmail = child.findViewById(R.id.list_visitors_tv_email);
            tvVisitorMobile = child.findViewById(R.id.list_visitors_tv_mobile);
            tvVisitorCompany = child.findViewById(R.id.list_visitors_tv_company);
            tvVisitorBdbPremiseTime = child.findViewById(R.id.list_visitors_tv_bdb_premise_time);
            tvVisitorBdbLogginBy = child.findViewById(R.id.list_visitors_tv_logged_by_name);

            child.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
