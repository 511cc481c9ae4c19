/*
 * Fills a RecyclerView with visitor rows showing name, email, phone and photo, plus approve,
 * delete, edit and favourite icons. The adapter serves four hosts handed to the constructor: a
 * create-appointment fragment, a VIP create-appointment fragment, an edit-appointment activity and
 * an edit-request activity. Which of them are non-null decides which icons show and where each
 * click is sent. Photos come from a local file path when the visitor carries one, and otherwise
 * from a server URL built from BuildConfig.GET_IMAGE and Dependices values, loaded with Picasso.
 * In the two edit hosts getItemCount swaps the displayed list for the non-rejected visitors, so
 * row positions index that filtered list while callbacks report the index in the full list.
 */
package info.renmeren.bdbmember.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.fragments.CreateAppointmentFragment;
import info.renmeren.bdbmember.fragments.CreateVipAppointmentFragment;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.util.customview.CircleImageView;
import info.renmeren.bdbmember.viratallottee.EditAppointmentActivity;
import info.renmeren.bdbmember.viratallottee.EditRequestActivity;
import info.renmeren.bdbmember.viratallottee.EditVisitorActivity;
import info.renmeren.bdbmember.viratallottee.VisitorDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter used to show list of visitors
 */

public class VisitorsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to start activities, to read the Dependices values, as the Picasso context, and in the
     * edit-activity branches it is cast to the host activity.
     */
    private Context mContext;
    /**
     * Rows are bound from this list. It starts as the same object as mLstAllVisitors, and
     * getItemCount replaces it with a filtered copy for the edit hosts.
     */
    private ArrayList<VisitorDetails> mLstVisitors;
    /**
     * The list exactly as given. Indexes into it, not row positions, are what the approve, delete
     * and edit callbacks receive.
     */
    private ArrayList<VisitorDetails> mLstAllVisitors;
    /**
     * Keys are firstName + lastName + mobile + address1 joined with no separator, e.g. "X", "Y",
     * "123", "Z St" gives "XY123Z St". A present key marks a favourite, and its value becomes the
     * FavoriteVisitorId image parameter.
     */
    private HashMap<String, Integer> mHmFavoriteIds;
    /**
     * Host references. The code treats null as "not this host" and tests them in a fixed order, so
     * when several are set the first match in each chain wins.
     */
    private CreateAppointmentFragment mCreateAppointmentFragment;
    private CreateVipAppointmentFragment mCreateVipAppointmentFragment;
    private EditAppointmentActivity mEditAppointmentActivity;
    private EditRequestActivity mEditRequestActivity;
    /**
     * Supplies getBDBId for the BdbId parameter that all three image URLs in this class carry.
     */
    private UserDetails mUserDetails;
    private ImageView ivTest;

    /**
     * Both list fields receive the same object, so until getItemCount filters, position and
     * listPosition agree.
     */
    public VisitorsListAdapter(Context context,
                               ArrayList<VisitorDetails> lstVisitors,
                               CreateAppointmentFragment createAppointmentFragment,
                               CreateVipAppointmentFragment createVipAppointmentFragment,
                               EditAppointmentActivity editAppointmentActivity,
                               EditRequestActivity editRequestActivity,
                               UserDetails userDetails,
                               HashMap<String, Integer> hmFavoriteIds) {
        mContext = context;
        mLstVisitors = lstVisitors;
        mLstAllVisitors = lstVisitors;
        mCreateAppointmentFragment = createAppointmentFragment;
        mCreateVipAppointmentFragment = createVipAppointmentFragment;
        mEditAppointmentActivity = editAppointmentActivity;
        mEditRequestActivity = editRequestActivity;
        mUserDetails = userDetails;
        mHmFavoriteIds = hmFavoriteIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_visitors, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderMain, final int position) {
        final ViewHolder holder = (ViewHolder) holderMain;
        // position indexes the possibly filtered mLstVisitors, while listPosition looks up the
        // same object in the full list. For example, with the full list [A rejected, B] the
        // filtered list is [B], and B binds at position 0 with listPosition 1.
        final VisitorDetails objDetails = mLstVisitors.get(position);
        final int listPosition = mLstAllVisitors.indexOf(objDetails);

        // First and last names are trimmed separately and joined by a single space.
        holder.tvName.setText(objDetails.getFirstName().trim() + " " + objDetails.getLastName().trim());

        if (objDetails.getEmail() != null && !objDetails.getEmail().isEmpty()) {
            holder.tvEmail.setVisibility(View.VISIBLE);
            holder.tvEmail.setText(objDetails.getEmail().trim());
        } else {
            holder.tvEmail.setVisibility(View.GONE);
        }

        // A mobile number made only of spaces counts as missing. With ISD code "91" and mobile
        // "98765" the text becomes "91-98765", and without a code only the mobile shows.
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

        // Holders are recycled, so the placeholder is set first to keep a previous visitor's photo
        // from showing. The real image is chosen further down.
        holder.ivImage.setImageResource(R.drawable.ph_dummy_image);

        // Tapping the thumbnail calls the host's static displayOriginalImage with 0, the full
        // name, a URL or empty string, and a local path.
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visitor id of 0 only ever uses a local photo path; no server URL is built in
                // this branch.
                if (objDetails.getAppointmentVisitorId() == 0) {
                    if (objDetails.getAppointmentVstrPhoto() != null &&
                            objDetails.getAppointmentVstrPhoto().getPhoto() != null
                            && !objDetails.getAppointmentVstrPhoto().getPhoto().trim().isEmpty()) {
                        // The thumbnail is redrawn from the local file before the host shows the
                        // full image.
                        holder.ivImage.setImageBitmap(BitmapFactory.decodeFile(objDetails.getAppointmentVstrPhoto().getPhoto()));

                        // The else branch assumes the VIP fragment, unlike the id-not-zero branch
                        // below, which tests it explicitly.
                        if (mCreateAppointmentFragment != null) {
                            CreateAppointmentFragment.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), "", objDetails.getAppointmentVstrPhoto().getPhoto());
                        } else if (mEditAppointmentActivity != null) {
                            EditAppointmentActivity.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), "", objDetails.getAppointmentVstrPhoto().getPhoto());
                        } else {
                            CreateVipAppointmentFragment.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), "", objDetails.getAppointmentVstrPhoto().getPhoto());
                        }
                    } else {
                        // With no local photo the placeholder is set, and the host receives empty
                        // strings for both URL and path.
                        if (mCreateAppointmentFragment != null) {
                            holder.ivImage.setImageResource(R.drawable.ph_dummy_image);
                            CreateAppointmentFragment.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), "", "");
                        } else if (mEditAppointmentActivity != null) {
                            holder.ivImage.setImageResource(R.drawable.ph_dummy_image);
                            EditAppointmentActivity.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), "", "");
                        } else {
                            holder.ivImage.setImageResource(R.drawable.ph_dummy_image);
                            CreateVipAppointmentFragment.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), "", "");
                        }
                    }
                } else {
                    // A non-zero id with a photo object that has a path prefers that local path.
                    // Only a missing photo object or a null path falls through to the server URL.
                    if (objDetails.getAppointmentVstrPhoto() != null &&
                            objDetails.getAppointmentVstrPhoto().getPhoto() != null) {
                        if (!objDetails.getAppointmentVstrPhoto().getPhoto().trim().isEmpty()) {
                            if (mCreateAppointmentFragment != null) {
                                CreateAppointmentFragment.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), "", objDetails.getAppointmentVstrPhoto().getPhoto());
                            } else if (mEditAppointmentActivity != null) {
                                EditAppointmentActivity.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), "", objDetails.getAppointmentVstrPhoto().getPhoto());
                            } else {
                                CreateVipAppointmentFragment.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), "", objDetails.getAppointmentVstrPhoto().getPhoto());
                            }
                        } else {
                            // A blank path here passes null as the path, whereas the id-0 branch
                            // passes an empty string.
                            if (mCreateAppointmentFragment != null) {
                                holder.ivImage.setImageResource(R.drawable.ph_dummy_image);
                                CreateAppointmentFragment.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), "", null);
                            } else if (mEditAppointmentActivity != null) {
                                holder.ivImage.setImageResource(R.drawable.ph_dummy_image);
                                EditAppointmentActivity.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), "", null);
                            } else {
                                holder.ivImage.setImageResource(R.drawable.ph_dummy_image);
                                CreateVipAppointmentFragment.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), "", null);
                            }
                        }
                    } else {
                        // The id parameter name depends on the authenticated flag, e.g. id 42
                        // authenticated gives "&AuthenticatedVisitorId=42".
                        String visitorIdString = "AppointmentVisitorId";
                        if (objDetails.isAuthenticatedVisitor()) {
                            visitorIdString = "AuthenticatedVisitorId";
                        }
                        // Query values are concatenated as they are, after the GET_IMAGE base,
                        // with RequestType fixed to Mobile.
                        String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(mContext) + "&FcmId=" + Dependices.getDeviceToken(mContext) + "&LoginToken=" + Dependices.getApiToken(mContext) + "&ApiKey=YOUR_API_KEY"
                                + "&" + visitorIdString + "=" + objDetails.getAppointmentVisitorId() + "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();
                        if (mCreateAppointmentFragment != null) {
                            CreateAppointmentFragment.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), url, "");
                        } else if (mEditAppointmentActivity != null) {
                            EditAppointmentActivity.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), url, "");
                        } else if (mCreateVipAppointmentFragment != null) {
                            CreateVipAppointmentFragment.displayOriginalImage(0, objDetails.getFirstName() + " " + objDetails.getLastName(), url, "");
                        }
                    }
                }
            }
        });
        // These are the default visibilities, and the host-specific blocks below override them, so
        // their order matters.
        if (objDetails.isAuthenticatedVisitor()) {
            holder.llEditableView.setVisibility(View.GONE);
        } else {
            holder.llEditableView.setVisibility(View.VISIBLE);
        }
        holder.ivEdit.setVisibility(View.VISIBLE);

        // The approve icon starts visible only in the edit-request host.
        if (mEditRequestActivity != null) {
            holder.ivApprove.setVisibility(View.VISIBLE);
        } else {
            holder.ivApprove.setVisibility(View.GONE);
        }

        // In the edit-appointment host an authenticated visitor keeps the row actions but can only
        // be deleted; edit and approve are hidden.
        if (mEditAppointmentActivity != null && objDetails.isAuthenticatedVisitor()) {
            holder.llEditableView.setVisibility(View.VISIBLE);
            holder.ivEdit.setVisibility(View.GONE);
            holder.ivFavourite.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivApprove.setVisibility(View.GONE);
        }

        // In the create-appointment host an authenticated visitor gets favourite and delete but
        // not edit.
        if (mCreateAppointmentFragment != null && objDetails.isAuthenticatedVisitor()) {
            holder.llEditableView.setVisibility(View.VISIBLE);
            holder.ivEdit.setVisibility(View.GONE);
            holder.ivFavourite.setVisibility(View.VISIBLE);
            holder.ivDelete.setVisibility(View.VISIBLE);
        }

        // Acts only when neither create-appointment nor edit-appointment host is set, and the icon
        // is visible only with the edit-request host.
        holder.ivApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCreateAppointmentFragment == null && mEditAppointmentActivity == null) {
                    mEditRequestActivity.showPopupToApproveVisitor(listPosition);
                }
            }
        });

        // Host order here is create, VIP, edit-appointment, then edit-request as the final
        // fallback, which is reached with no null check.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCreateAppointmentFragment != null) {
                    mCreateAppointmentFragment.showPopupToRejectVisitor(listPosition);
                } else if (mCreateVipAppointmentFragment != null) {
                    mCreateVipAppointmentFragment.showPopupToRejectVisitor(listPosition);
                } else if (mEditAppointmentActivity != null) {
                    mEditAppointmentActivity.showPopupToRejectVisitor(listPosition);
                } else {
                    mEditRequestActivity.showPopupToRejectVisitor(listPosition);
                }
            }
        });

        // The edit screen returns to the host through REQ_CODE_EDIT_VISITOR. For the two activity
        // hosts, mContext itself must be that activity, or the cast throws.
        holder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditVisitorActivity.class);
                // DETAILS is read from the displayed list at the bound position, while POSITION
                // carries the full-list index.
                intent.putExtra("DETAILS", mLstVisitors.get(position));
                intent.putExtra("POSITION", listPosition);
                if (mCreateAppointmentFragment != null) {
                    mCreateAppointmentFragment.startActivityForResult(intent, AppConstant.REQ_CODE_EDIT_VISITOR);
                } else if (mCreateVipAppointmentFragment != null) {
                    mCreateVipAppointmentFragment.startActivityForResult(intent, AppConstant.REQ_CODE_EDIT_VISITOR);
                } else if (mEditAppointmentActivity != null) {
                    ((EditAppointmentActivity) mContext).startActivityForResult(intent, AppConstant.REQ_CODE_EDIT_VISITOR);
                } else {
                    ((EditRequestActivity) mContext).startActivityForResult(intent, AppConstant.REQ_CODE_EDIT_VISITOR);
                }
            }
        });

        // Opens the details screen with the visitor under the CLICKED_VISITOR_DETAILS key,
        // whatever the host.
        holder.llShowDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VisitorDetailsActivity.class);
                intent.putExtra(AppConstant.INTENTS.CLICKED_VISITOR_DETAILS.toString(), mLstVisitors.get(position));
                mContext.startActivity(intent);
            }
        });

        // This mirrors the tap logic to choose the thumbnail: a local file first, then a favourite
        // or visitor-id server image, then the placeholder.
        if (objDetails.getAppointmentVisitorId() == 0) {
            if (objDetails.getAppointmentVstrPhoto() != null &&
                    objDetails.getAppointmentVstrPhoto().getPhoto() != null
                    && !objDetails.getAppointmentVstrPhoto().getPhoto().trim().isEmpty()) {
                holder.ivImage.setImageBitmap(BitmapFactory.decodeFile(objDetails.getAppointmentVstrPhoto().getPhoto()));
            } else if (mHmFavoriteIds.get(objDetails.getFirstName() + objDetails.getLastName() + objDetails.getMobile() + objDetails.getAddress1()) != null) {
                // A visitor with id 0 but a favourite entry is fetched by its FavoriteVisitorId
                // value from mHmFavoriteIds.
                String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(mContext) + "&FcmId=" + Dependices.getDeviceToken(mContext) + "&LoginToken=" + Dependices.getApiToken(mContext) + "&ApiKey=YOUR_API_KEY"
                        + "&FavoriteVisitorId=" + String.valueOf(mHmFavoriteIds.get(objDetails.getFirstName() + objDetails.getLastName() + objDetails.getMobile() + objDetails.getAddress1())) + "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();

                // fit() scales the image to the view bounds. The NO_CACHE and NO_STORE policies
                // skip reading and writing Picasso's memory cache, so each bind fetches again,
                // with a loading placeholder and the dummy image on error.
                Picasso.with(mContext).load(url).error(R.drawable.ph_dummy_image).fit()
                        .placeholder(R.drawable.ph_loading).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(holder.ivImage);
            } else {
                holder.ivImage.setImageResource(R.drawable.ph_dummy_image);
            }
        } else {
            // A present but blank path shows the placeholder and fetches nothing from the server.
            if (objDetails.getAppointmentVstrPhoto() != null &&
                    objDetails.getAppointmentVstrPhoto().getPhoto() != null) {
                if (!objDetails.getAppointmentVstrPhoto().getPhoto().trim().isEmpty()) {
                    holder.ivImage.setImageBitmap(BitmapFactory.decodeFile(objDetails.getAppointmentVstrPhoto().getPhoto()));
                } else {
                    holder.ivImage.setImageResource(R.drawable.ph_dummy_image);
                }
            } else {
                // The same id parameter choice as the tap handler applies, so the thumbnail and
                // the full image request the same server image.
                String visitorIdString = "AppointmentVisitorId";
                if (objDetails.isAuthenticatedVisitor()) {
                    visitorIdString = "AuthenticatedVisitorId";
                }
                String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(mContext) + "&FcmId=" + Dependices.getDeviceToken(mContext) + "&LoginToken=" + Dependices.getApiToken(mContext) + "&ApiKey=YOUR_API_KEY"
                        + "&" + visitorIdString + "=" + objDetails.getAppointmentVisitorId() + "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();

                Picasso.with(mContext).load(url).error(R.drawable.ph_dummy_image).fit()
                        .placeholder(R.drawable.ph_loading).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(holder.ivImage);
            }
        }

        // This runs after the per-host overrides above and so settles the favourite icon. It is
        // visible only in the create-appointment and edit-appointment hosts, shown as a filled
        // star when the visitor's key is in mHmFavoriteIds.
        if (mCreateAppointmentFragment == null && mEditAppointmentActivity == null) {
            holder.ivFavourite.setVisibility(View.GONE);
        } else {
            holder.ivFavourite.setVisibility(View.VISIBLE);

            if (mHmFavoriteIds.get(objDetails.getFirstName() + objDetails.getLastName() + objDetails.getMobile() + objDetails.getAddress1()) != null) {
                holder.ivFavourite.setImageResource(R.drawable.ic_star_black_24dp);
            } else {
                holder.ivFavourite.setImageResource(R.drawable.ic_star_border_black_24dp);
            }
        }

        // The host's toggleFavourite gets the visitor, the icon view and its current state, so the
        // host can update the icon itself.
        holder.ivFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCreateAppointmentFragment != null) {
                    boolean isAlreadyFavorite = false;
                    // The current state is read back from the icon by comparing its drawable's
                    // constant state with the filled star's, which works because that star was set
                    // with setImageResource above.
                    if (holder.ivFavourite.getDrawable().getConstantState() == Helper.getDrawableWrapper(mContext, R.drawable.ic_star_black_24dp).getConstantState()) {
                        isAlreadyFavorite = true;
                    }
                    mCreateAppointmentFragment.toggleFavourite(mLstVisitors.get(position), holder.ivFavourite, isAlreadyFavorite);
                } else if (mEditAppointmentActivity != null) {
                    boolean isAlreadyFavorite = false;
                    if (holder.ivFavourite.getDrawable().getConstantState() == Helper.getDrawableWrapper(mContext, R.drawable.ic_star_black_24dp).getConstantState()) {
                        isAlreadyFavorite = true;
                    }
                    mEditAppointmentActivity.toggleFavourite(mLstVisitors.get(position), holder.ivFavourite, isAlreadyFavorite);
                } else if (mCreateVipAppointmentFragment != null) {
                    boolean isAlreadyFavorite = false;
                    if (holder.ivFavourite.getDrawable().getConstantState() == Helper.getDrawableWrapper(mContext, R.drawable.ic_star_black_24dp).getConstantState()) {
                        isAlreadyFavorite = true;
                    }
                    mCreateVipAppointmentFragment.toggleFavourite(mLstVisitors.get(position), holder.ivFavourite, isAlreadyFavorite);
                }
            }
        });
    }

    /**
     * RecyclerView calls this before binding. For the edit hosts it therefore also rebuilds
     * mLstVisitors on each call, so positions passed to onBindViewHolder index the filtered list.
     */
    @Override
    public int getItemCount() {
        // When editing, rejected visitors are dropped from the list
        if (mEditRequestActivity != null || mEditAppointmentActivity != null) {
            ArrayList<VisitorDetails> tempList = new ArrayList<>();
            int count = 0;

            for (int i = 0; i < mLstAllVisitors.size(); i++) {
                // The comparison is case-insensitive, so "REJECTED" and "rejected" both drop the
                // visitor. Every visitor must have a non-null request status here, or toLowerCase
                // throws.
                if (!mLstAllVisitors.get(i).getReqStatus().toLowerCase().equals(AppConstant.VISITOR_STATUS.Rejected.toString().toLowerCase())) {
                    count++;
                    tempList.add(mLstAllVisitors.get(i));
                }
            }
            // count always equals tempList.size(), so the returned count matches the list the rows
            // are bound from.
            mLstVisitors = tempList;
            return count;
        } else {
            return mLstVisitors.size();
        }
    }

    /**
     * Looks up each row view once by id from item_list_visitors, so binding only sets content and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvMobile, tvEmail;
        CircleImageView ivImage;
        ImageView ivApprove, ivDelete, ivEdit, ivFavourite;
        LinearLayout llEditableView, llShowDetails;

        public ViewHolder(View view) {
            super(view);

            tvName = view.findViewById(R.id.list_visitors_tv_name);
            tvMobile = view.findViewById(R.id.list_visitors_tv_mobile);
            tvEmail = view.findViewById(R.id.list_visitors_tv_email);
            ivImage = view.findViewById(R.id.list_visitors_iv_pic);
            ivApprove = view.findViewById(R.id.list_visitors_iv_approve);
            ivDelete = view.findViewById(R.id.list_visitors_iv_delete);
            ivEdit = view.findViewById(R.id.list_visitors_iv_edit);
            ivFavourite = view.findViewById(R.id.list_visitors_iv_fav);
            llEditableView = view.findViewById(R.id.list_visitors_ll_editable);
            llShowDetails = view.findViewById(R.id.list_visitors_ll_show_details);
        }
    }
}
