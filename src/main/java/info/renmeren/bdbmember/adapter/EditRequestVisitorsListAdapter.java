/*
 * Shows the visitors of a request or appointment as RecyclerView rows and sends each row's actions
 * to whichever host was passed in: a create-appointment fragment, or an edit-appointment,
 * edit-request or VIP-appointment activity. The constructor gives both list fields the same list
 * object. When an edit-request or edit-appointment host is set, getItemCount replaces the
 * displayed list with a copy that drops rejected visitors, and onBindViewHolder reads from that
 * copy. Callbacks to hosts pass the visitor's index in the full list rather than the row position.
 * Photos come from a local file path or, for visitors with a server id and no local path, from a
 * server URL loaded with Picasso.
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

import com.squareup.picasso.Picasso;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.fragments.CreateAppointmentFragment;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.util.customview.CircleImageView;
import info.renmeren.bdbmember.viratallottee.EditAppointmentActivity;
import info.renmeren.bdbmember.viratallottee.EditRequestActivity;
import info.renmeren.bdbmember.viratallottee.EditVipAppointmentActivity;
import info.renmeren.bdbmember.viratallottee.EditVisitorActivity;
import info.renmeren.bdbmember.viratallottee.VisitorDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class EditRequestVisitorsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows that are bound. This starts as the same object as mLstAllVisitors, and getItemCount
     * swaps it for a filtered copy when an edit-request or edit-appointment host is set.
     */
    private ArrayList<VisitorDetails> mLstVisitors;
    /**
     * Full visitor list as supplied. It is never reassigned here, so every listPosition value
     * refers to it.
     */
    private ArrayList<VisitorDetails> mLstAllVisitors;
    private Context mContext;
    /**
     * Host references, any of which may be null. The click handlers test them in a fixed order,
     * and which ones are set decides button visibility and where actions go.
     */
    private CreateAppointmentFragment mCreateAppointmentFragment;
    private EditAppointmentActivity mEditAppointmentActivity;
    private EditRequestActivity mEditRequestActivity;
    private EditVipAppointmentActivity editVipAppointmentActivity;
    private UserDetails mUserDetails;
    /**
     * Favourite lookup keyed by first name, last name, mobile and address1 joined with no
     * separator. Only the presence of a key is checked; the Integer value is never read here.
     */
    private HashMap<String, Integer> mHmFavoriteIds;
    private ImageView ivTest;

    /**
     * Until getItemCount replaces mLstVisitors, changes the caller makes to the passed list show
     * in both list fields.
     */
    public EditRequestVisitorsListAdapter(Context context, ArrayList<VisitorDetails> lstVisitors, CreateAppointmentFragment createAppointmentFragment
            , EditAppointmentActivity editAppointmentActivity, EditRequestActivity editRequestActivity, EditVipAppointmentActivity editVipAppointmentActivity, UserDetails userDetails, HashMap<String, Integer> hmFavoriteIds) {
        this.mContext = context;
        this.mLstVisitors = lstVisitors;
        this.mLstAllVisitors = lstVisitors;
        this.mCreateAppointmentFragment = createAppointmentFragment;
        this.mEditAppointmentActivity = editAppointmentActivity;
        this.mEditRequestActivity = editRequestActivity;
        this.editVipAppointmentActivity = editVipAppointmentActivity;
        this.mUserDetails = userDetails;
        this.mHmFavoriteIds = hmFavoriteIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_visitors, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderMain, final int position) {
        final ViewHolder holder = (ViewHolder) holderMain;
        // listPosition is found with indexOf, which gives the first equal element's index or -1.
        // Example: a full list [A Pending, B Rejected, C Approved] is shown as [A, C], so row 1
        // binds C with listPosition 2.
        final VisitorDetails objDetails = mLstVisitors.get(position);
        final int listPosition = mLstAllVisitors.indexOf(objDetails);
        holder.tvName.setText(objDetails.getFirstName().trim() + " " + objDetails.getLastName().trim());
        if (objDetails.getEmail() != null && !objDetails.getEmail().isEmpty()) {
            holder.tvEmail.setVisibility(View.VISIBLE);
            holder.tvEmail.setText(objDetails.getEmail().trim());
        } else {
            holder.tvEmail.setVisibility(View.GONE);
        }
        // Mobile is shown as the trimmed ISD code, a hyphen and then the number when an ISD code
        // is present, otherwise as the number alone. The view is hidden when the mobile is null or
        // blank.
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
        holder.ivImage.setImageResource(R.drawable.ph_dummy_image);
        // Only a visitor whose trimmed status matches Pending, ignoring case, gets the
        // approve/reject block. Any other status hides it.
        if (objDetails.getReqStatus().trim().toString().toLowerCase().equals(AppConstant.VISITOR_STATUS.Pending.toString().toLowerCase())) {
            holder.llEditableView.setVisibility(View.VISIBLE);
            holder.ivApprove.setVisibility(View.VISIBLE);
            holder.ivReject.setVisibility(View.VISIBLE);
        } else {
            holder.llEditableView.setVisibility(View.GONE);
        }
        if(objDetails.isAuthenticatedVisitor()){
            holder.ivEdit.setVisibility(View.GONE);
        }else {
            holder.ivEdit.setVisibility(View.GONE);
        }
        // A VIP host overrides the status rule: the block is shown with only the edit button,
        // whatever the status.
        if (editVipAppointmentActivity != null) {
            holder.llEditableView.setVisibility(View.VISIBLE);
            holder.ivApprove.setVisibility(View.GONE);
            holder.ivReject.setVisibility(View.GONE);
            holder.ivEdit.setVisibility(View.VISIBLE);
        }

        holder.ivApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approve acts only when neither the create fragment nor the edit-appointment
                // activity is set. It then goes to the edit-request activity with the full-list
                // index.
                if (mCreateAppointmentFragment == null && mEditAppointmentActivity == null) {
                    mEditRequestActivity.showPopupToApproveVisitor(listPosition);
                }
            }
        });

        holder.ivReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject goes to the first non-null host in this order: create fragment,
                // edit-appointment activity, edit-request activity.
                if (mCreateAppointmentFragment != null) {
                    mCreateAppointmentFragment.showPopupToRejectVisitor(listPosition);
                } else if (mEditAppointmentActivity != null) {
                    mEditAppointmentActivity.showPopupToRejectVisitor(listPosition);
                } else {
                    mEditRequestActivity.showPopupToRejectVisitor(listPosition);
                }
            }
        });

        holder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor receives the visitor at this row in the current displayed list, an
                // isVip flag that is true only when the VIP host is set, and the full-list index
                // under POSITION.
                Intent intent = new Intent(mContext, EditVisitorActivity.class);
                intent.putExtra("DETAILS", mLstVisitors.get(position));
                if (editVipAppointmentActivity != null) {
                    intent.putExtra("isVip", true);
                } else {
                    intent.putExtra("isVip", false);
                }
                intent.putExtra("POSITION", listPosition);
                // When the fragment is present it starts the editor, so the result goes to that
                // fragment. Otherwise mContext is cast to the host's activity class, so it must be
                // that activity or the cast throws ClassCastException.
                if (mCreateAppointmentFragment != null) {
                    mCreateAppointmentFragment.startActivityForResult(intent, AppConstant.REQ_CODE_EDIT_VISITOR);
                } else if (mEditAppointmentActivity != null) {
                    ((EditAppointmentActivity) mContext).startActivityForResult(intent, AppConstant.REQ_CODE_EDIT_VISITOR);
                } else if (editVipAppointmentActivity != null) {
                    ((EditVipAppointmentActivity) mContext).startActivityForResult(intent, AppConstant.REQ_CODE_EDIT_VISITOR);
                } else {
                    ((EditRequestActivity) mContext).startActivityForResult(intent, AppConstant.REQ_CODE_EDIT_VISITOR);
                }
            }
        });

        holder.llShowDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the read-only detail screen with the row's visitor under the
                // CLICKED_VISITOR_DETAILS key. It uses a plain start, so no result comes back.
                Intent intent = new Intent(mContext, VisitorDetailsActivity.class);
                intent.putExtra(AppConstant.INTENTS.CLICKED_VISITOR_DETAILS.toString(), mLstVisitors.get(position));
                mContext.startActivity(intent);
            }
        });

        // For appointment visitor id 0, only a local photo is used. The stored path is decoded
        // from file, and a null or blank path gives the placeholder.
        if (objDetails.getAppointmentVisitorId() == 0) {
            if (objDetails.getAppointmentVstrPhoto() != null && objDetails.getAppointmentVstrPhoto().getPhoto() != null && !objDetails.getAppointmentVstrPhoto().getPhoto().trim().isEmpty()) {
                holder.ivImage.setImageBitmap(BitmapFactory.decodeFile(objDetails.getAppointmentVstrPhoto().getPhoto()));
            } else {
                holder.ivImage.setImageResource(R.drawable.ph_dummy_image);
            }
        } else {
            // For a non-zero id, a non-empty stored path still wins over the server. A path of
            // only spaces passes this check, but the trimmed test inside then shows the
            // placeholder rather than fetching.
            if (objDetails.getAppointmentVstrPhoto() != null && objDetails.getAppointmentVstrPhoto().getPhoto() != null
                    && !objDetails.getAppointmentVstrPhoto().getPhoto().isEmpty()) {
                if (!objDetails.getAppointmentVstrPhoto().getPhoto().trim().isEmpty()) {
                    holder.ivImage.setImageBitmap(BitmapFactory.decodeFile(objDetails.getAppointmentVstrPhoto().getPhoto()));
                } else {
                    holder.ivImage.setImageResource(R.drawable.ph_dummy_image);
                }
            } else {
                // With no local path, the image URL is built from the device id, device token and
                // login token from Dependices, plus the visitor id and the user's BdbId. A VIP
                // host sends the id as VIPAppointmentVisitorId; other hosts send it as
                // AppointmentVisitorId.
                String url="";
                if(editVipAppointmentActivity !=null) {
                     url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(this.mContext) +
                            "&FcmId=" + Dependices.getDeviceToken(this.mContext) +
                            "&LoginToken=" + Dependices.getApiToken(this.mContext) +
                            "&ApiKey=YOUR_API_KEY&VIPAppointmentVisitorId=" + objDetails.getAppointmentVisitorId() + "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();
                }else{
                    url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(this.mContext) +
                            "&FcmId=" + Dependices.getDeviceToken(this.mContext) +
                            "&LoginToken=" + Dependices.getApiToken(this.mContext) +
                            "&ApiKey=YOUR_API_KEY&AppointmentVisitorId=" + objDetails.getAppointmentVisitorId() + "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();
                }
                    // Picasso shows ph_loading while fetching and ph_dummy_image if the load
                    // fails, and fit() scales the image to the view's size.
                    Picasso.with(this.mContext)
                            .load(url)
                            .error(R.drawable.ph_dummy_image)
                            .fit()
                            .placeholder(R.drawable.ph_loading)
                            .into(holder.ivImage);
            }
        }

        // The favourite icon is shown only for the create-fragment and edit-appointment hosts.
        if (mCreateAppointmentFragment == null && mEditAppointmentActivity == null) {
            holder.ivFavourite.setVisibility(View.GONE);
        } else {
            holder.ivFavourite.setVisibility(View.VISIBLE);
            // In Java, a null name, mobile or address part becomes the text null inside the key,
            // so the caller's map keys must be built the same way to match.
            if (mHmFavoriteIds.get(objDetails.getFirstName() + objDetails.getLastName() + objDetails.getMobile() + objDetails.getAddress1()) != null) {
                holder.ivFavourite.setImageResource(R.drawable.ic_favourite_on);
            } else {
                holder.ivFavourite.setImageResource(R.drawable.ic_favourite_off);
            }
        }

        holder.ivFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is read from the icon itself: the view's drawable
                // ConstantState is compared with that of ic_favourite_on, and a match means
                // "already favourite". The matching host's toggleFavourite then gets the visitor,
                // the icon view and that flag.
                if (mCreateAppointmentFragment != null) {
                    final boolean isAlreadyFavorite;
                    if (holder.ivFavourite.getDrawable().getConstantState() == Helper.getDrawableWrapper(mContext, R.drawable.ic_favourite_on).getConstantState())
                        isAlreadyFavorite = true;
                    else
                        isAlreadyFavorite = false;

                    mCreateAppointmentFragment.toggleFavourite(mLstVisitors.get(position), holder.ivFavourite, isAlreadyFavorite);
                } else if (mEditAppointmentActivity != null) {
                    final boolean isAlreadyFavorite;
                    if (holder.ivFavourite.getDrawable().getConstantState() == Helper.getDrawableWrapper(mContext, R.drawable.ic_favourite_on).getConstantState())
                        isAlreadyFavorite = true;
                    else
                        isAlreadyFavorite = false;

                    mEditAppointmentActivity.toggleFavourite(mLstVisitors.get(position), holder.ivFavourite, isAlreadyFavorite);
                }else if (editVipAppointmentActivity != null) {
                    final boolean isAlreadyFavorite;
                    if (holder.ivFavourite.getDrawable().getConstantState() == Helper.getDrawableWrapper(mContext, R.drawable.ic_favourite_on).getConstantState())
                        isAlreadyFavorite = true;
                    else
                        isAlreadyFavorite = false;

                    editVipAppointmentActivity.toggleFavourite(mLstVisitors.get(position), holder.ivFavourite, isAlreadyFavorite);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // When editing a request or appointment, rejected visitors are dropped from the list
        if (mEditRequestActivity != null || mEditAppointmentActivity != null) {
            // The filtered list is rebuilt on every call. A visitor is kept unless its lowercased
            // status equals Rejected; unlike the Pending test in binding, the status is not
            // trimmed here. The copy becomes mLstVisitors, so the count and the bound rows stay in
            // step. Example: statuses Pending, Rejected, Approved give 2.
            int keptCount = 0;
            ArrayList<VisitorDetails> tempList = new ArrayList<>();
            for (int i = 0; i < mLstAllVisitors.size(); i++) {
                if (!mLstAllVisitors.get(i).getReqStatus().toLowerCase().equals(AppConstant.VISITOR_STATUS.Rejected.toString().toLowerCase())) {
                    tempList.add(mLstAllVisitors.get(i));
                    keptCount++;
                }
            }
            mLstVisitors = tempList;
            return keptCount;
        }
        // With no edit-request or edit-appointment host, the list is shown unfiltered.
        return mLstVisitors.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvMobile, tvEmail;
        CircleImageView ivImage;
        ImageView ivApprove, ivReject, ivEdit, ivFavourite;
        LinearLayout llEditableView, llShowDetails;

        /**
         * Each child view is looked up once per inflated row, so binding does not search the
         * layout again.
         */
        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.list_visitors_tv_name);
            tvMobile = view.findViewById(R.id.list_visitors_tv_mobile);
            tvEmail = view.findViewById(R.id.list_visitors_tv_email);
            ivImage = view.findViewById(R.id.list_visitors_iv_pic);
            ivApprove = view.findViewById(R.id.list_visitors_iv_approve);
            ivReject = view.findViewById(R.id.list_visitors_iv_delete);
            ivEdit = view.findViewById(R.id.list_visitors_iv_edit);
            ivFavourite = view.findViewById(R.id.list_visitors_iv_fav);
            llEditableView = view.findViewById(R.id.list_visitors_ll_editable);
            llShowDetails = view.findViewById(R.id.list_visitors_ll_show_details);
        }
    }
}
