/*
 * Binds a list of favourite-visitor records to RecyclerView rows, showing the name, an optional
 * email and phone, and a photo fetched from an image URL built for each row. The adapter runs in
 * one of two modes, chosen by whether a FavoritesActivity is supplied. In activity mode the
 * favourite icon is hidden and tapping a row hands the record to that activity. Otherwise tapping
 * the photo opens a larger view through FavoritesFragment, and tapping the icon asks the fragment
 * to confirm removal. The list is held by reference, so the caller owns it and must notify the
 * adapter after changing it.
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

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.fragments.FavoritesFragment;
import info.renmeren.bdbmember.model.FavVisitorDetails;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.customview.CircleImageView;
import info.renmeren.bdbmember.viratallottee.FavoritesActivity;

import java.util.ArrayList;

public class FavVisitorsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<FavVisitorDetails> mLstVisitors;
    private FavoritesFragment mFavoritesFragment;
    /**
     * A non-null value switches every bind into activity mode: the favourite icon is hidden, photo
     * taps are not wired, and row taps are forwarded here.
     */
    private FavoritesActivity mFavoritesActivity;
    /**
     * Supplies the BdbId appended to each image URL, so it must be non-null before any row is
     * bound.
     */
    private UserDetails mUserDetails;

    public FavVisitorsListAdapter(Context context, ArrayList<FavVisitorDetails> lstVisitors,
                                  FavoritesFragment favoritesFragment, FavoritesActivity favoritesActivity, UserDetails userDetails) {
        this.mContext = context;
        this.mLstVisitors = lstVisitors;
        this.mUserDetails = userDetails;
        this.mFavoritesFragment = favoritesFragment;
        this.mFavoritesActivity = favoritesActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; passing
        // the parent still lets the layout's params apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_fav_visitors, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderMain, final int position) {
        final ViewHolder holder = (ViewHolder) holderMain;
        // The first and last names are trimmed and joined with a space, so both must be non-null.
        final FavVisitorDetails objDetails = mLstVisitors.get(position);

        holder.tvName.setText(objDetails.getFirstName().trim() + " " + objDetails.getLastName().trim());

        // Both branches set visibility because holders are recycled and may still carry the state
        // of an earlier row; a missing email is hidden with GONE so it takes no space.
        if (objDetails.getEmail() != null && !objDetails.getEmail().isEmpty()) {
            holder.tvEmail.setVisibility(View.VISIBLE);
            holder.tvEmail.setText(objDetails.getEmail().trim());
        } else {
            holder.tvEmail.setVisibility(View.GONE);
        }

        // The mobile shows as ISD code and number joined by a dash; for example ISD " 91 " and
        // mobile "98765" give "91-98765". A blank ISD code leaves just the number, and a blank
        // mobile hides the field.
        if (objDetails.getMobile() != null && !objDetails.getMobile().trim().isEmpty()) {
            if (objDetails.getISDCode() != null && !objDetails.getISDCode().trim().isEmpty()) {
                holder.tvMobile.setText(objDetails.getISDCode().trim() + "-" + objDetails.getMobile().trim());
            } else {
                holder.tvMobile.setText(objDetails.getMobile().trim());
            }
            holder.tvMobile.setVisibility(View.VISIBLE);
        } else {
            holder.tvMobile.setVisibility(View.GONE);
        }

        // Resets the photo to the dummy drawable before the load, so a recycled row does not keep
        // the previous visitor's photo.
        holder.ivImage.setImageResource(R.drawable.ph_dummy_image);

        if (mFavoritesActivity != null)
            holder.ivFavourite.setVisibility(View.GONE);

        // The URL is the configured base plus query parameters for the device, push token, login
        // token, favourite visitor id and member BdbId, with the values concatenated directly.
        final String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(mContext) +
                "&FcmId=" + Dependices.getDeviceToken(mContext) +
                "&LoginToken=" + Dependices.getApiToken(mContext) +
                "&ApiKey=YOUR_API_KEY" +
                "&FavoriteVisitorId=" + objDetails.getFavoriteVisitorId() +
                "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();

        // Loads the image sized to fit the view, showing a loading drawable meanwhile and the
        // dummy image on error; NO_CACHE and NO_STORE skip reading and writing Picasso's memory
        // cache, so each bind fetches again.
        Picasso.with(mContext)
                .load(url)
                .error(R.drawable.ph_dummy_image)
                .fit()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .placeholder(R.drawable.ph_loading)
                .into(holder.ivImage);

        // Only in fragment mode does tapping the photo open the full image, through the static
        // FavoritesFragment method, with the untrimmed full name as title and the same URL.
        if (mFavoritesActivity == null) {
            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoritesFragment.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), url);
                }
            });
        }

        // Removal is delegated to the fragment, which shows a confirmation popup; with no fragment
        // the tap does nothing.
        holder.ivFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFavoritesFragment != null) {
                    mFavoritesFragment.showPopupForRemoveFavourite(mLstVisitors.get(position));
                }
            }
        });

        // Row taps act only in activity mode, where the record is passed back to
        // FavoritesActivity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFavoritesActivity != null) {
                    mFavoritesActivity.getVisitorDetailsFromFavorite(mLstVisitors.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLstVisitors.size();
    }

    /**
     * Looks up the row's subviews once per inflated layout, so binds avoid repeated findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvMobile, tvEmail;
        CircleImageView ivImage;
        ImageView ivFavourite;
        LinearLayout llShowDetails;

        public ViewHolder(View view) {
            super(view);

            tvName = view.findViewById(R.id.list_fav_visitors_tv_name);
            tvMobile = view.findViewById(R.id.list_fav_visitors_tv_mobile);
            tvEmail = view.findViewById(R.id.list_fav_visitors_tv_email);
            ivImage = view.findViewById(R.id.list_fav_visitors_iv_pic);
            ivFavourite = view.findViewById(R.id.list_fav_visitors_iv_fav);
            llShowDetails = view.findViewById(R.id.list_fav_visitors_ll_show_details);
        }
    }
}
