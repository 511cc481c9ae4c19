/*
 * Shows one appointment passed in through the launching Intent. init checks connectivity, binds
 * the views, loads the signed-in user and then fills the screen from the serialized
 * AppointmentDetails. setDataToLayout hides each field whose value is null or blank, and inflates
 * one row per visitor, tagging each row and photo with its list index. onClick reads that index
 * back from the tag and either opens VisitorDetailsActivity or shows the visitor's image full size
 * in a dialog built by displayOriginalImage. Image URLs are built from device, token and user
 * values, so mUserDetails must be loaded before any row is built or any photo is tapped.
 */
package info.renmeren.bdbmember.viratallottee;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.AppointmentDetails;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.util.LocaleHelper;
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;

public class AppointmentDetailsActivity extends BaseActivity implements AppConstant {

    /**
     * Connectivity error dialog, kept in a field so that a retry can dismiss the previous one
     * before showing another.
     */
    private Dialog mDialog;
    private ImageView ivBack, ivMenu;
    private TextView tvHeader, tvStatus, tvHostName, tvHostEmail, tvHostMobile, tvStartTime, tvEndTime, tvParkingOpted, tvVehicleNo;
    private TextView tvParkingOptedLabel, tvVehicleNoLabel;
    private LinearLayout llVisitors;
    private TextView tvVisitorsCount;
    private UserDetails mUserDetails;
    /**
     * Stays null when the Intent has no appointment extra; the click handlers check it before
     * indexing visitors.
     */
    private AppointmentDetails mAppointmentDetails = null;
    private ImageView ivTest;

    /**
     * Set to this activity in init; displayOriginalImage and getOriginalImageView use it for the
     * dialog builder and the inflater.
     */
    public Context context;
    public AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_details);
        init();
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // The locale-adjusted context is handed to BaseActivity, which wraps it again for
        // Calligraphy, so both the locale wrapping and the font wrapping apply.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    private void init() {
        context = this;
        /** Check network connectivity */
        if (!Util.isNetworkAvailable(this)) {
            // A retry calls init again, so an earlier dialog still on screen is dismissed first
            // rather than stacked under the new one.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            mDialog = new CustomAlertDialog.Builder(this)
                    .setMessage(R.string.error_internet_not_connected)
                    .setPositiveButton(R.string.text_retry, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            // Retry re-runs the whole check; if the network is up by then, the
                            // views are bound and the data is loaded.
                            init();
                        }
                    })
                    .setNegativeButton(getString(R.string.text_exit), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            finish();
                        }
                    })
                    .show();

        } else {

            // Views are bound before getIntentData because setDataToLayout writes straight into
            // these fields.
            intViews();

            // Needed later for the BdbId parameter in each image URL.
            mUserDetails = Dependices.getUserDetails(this);

            /** get data from intent */
            getIntentData();

        }
    }

    private void intViews() {
        tvHeader = findViewById(R.id.toolbar_tv_header);
        ivMenu = findViewById(R.id.toolbar_iv_menu);
        ivBack = findViewById(R.id.toolbar_iv_back);
        tvStatus = findViewById(R.id.appointment_details_tv_status);
        tvHostName = findViewById(R.id.appointment_details_tv_host_name);
        tvHostEmail = findViewById(R.id.appointment_details_tv_host_email);
        tvHostMobile = findViewById(R.id.appointment_details_tv_host_mobile);
        tvStartTime = findViewById(R.id.appointment_details_tv_start_time);
        tvEndTime = findViewById(R.id.appointment_details_tv_end_time);
        tvParkingOptedLabel = findViewById(R.id.appointment_details_tv_parking_opted_label);
        tvParkingOpted = findViewById(R.id.appointment_details_tv_parking_opted);
        tvVehicleNoLabel= findViewById(R.id.appointment_details_tv_vehicle_no_lable);
        tvVehicleNo = findViewById(R.id.appointment_details_tv_vehicle_no);
        tvVisitorsCount = findViewById(R.id.appointment_details_tv_visitor_count);
        llVisitors = findViewById(R.id.appointment_details_ll_visitors);


        tvHeader.setText(getResources().getString(R.string.appointment_details_tv_header));
        ivMenu.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        // BaseActivity implements View.OnClickListener, so the back arrow is routed to this
        // activity's onClick.
        ivBack.setOnClickListener(this);
    }

    private void getIntentData() {
        if (getIntent() != null) {
            // The extra is keyed by the enum constant's string form; the sender must use the same
            // key and put in a Serializable AppointmentDetails.
            mAppointmentDetails = (AppointmentDetails) getIntent().getSerializableExtra(INTENTS.CLICKED_MEETING_DETAILS.toString());
            if (mAppointmentDetails != null) {
                setDataToLayout(mAppointmentDetails);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void setDataToLayout(AppointmentDetails objMeetingDetails) {

        if (objMeetingDetails.getHostReqStatus() != null && !objMeetingDetails.getHostReqStatus().trim().isEmpty()) {
            tvStatus.setVisibility(View.VISIBLE);
            // The cast expects the status view's background to be a GradientDrawable; its fill is
            // recoloured per status through Helper.getStatusColor.
            GradientDrawable bgShape = (GradientDrawable) tvStatus.getBackground();
            bgShape.setColor(Helper.getStatusColor(this, objMeetingDetails.getHostReqStatus()));
            tvStatus.setText(objMeetingDetails.getHostReqStatus());
        } else {
            tvStatus.setVisibility(View.GONE);
        }

        // Shows the on-behalf id when one is set, otherwise the appointment's own BDB id; for
        // example first name A, last name B, an empty OnBehalfBDBId and BDBId 42 give "A B - 42".
        if (objMeetingDetails.getOnBehalfBDBId() == null || objMeetingDetails.getOnBehalfBDBId().isEmpty()) {
            tvHostName.setText(objMeetingDetails.getHostFirstName() + " " + objMeetingDetails.getHostLastName() + " - " + objMeetingDetails.getBDBId());
        } else {
            tvHostName.setText(objMeetingDetails.getHostFirstName() + " " + objMeetingDetails.getHostLastName() + " - " + objMeetingDetails.getOnBehalfBDBId());
        }

        if (objMeetingDetails.getHostEmail() != null && !objMeetingDetails.getHostEmail().trim().isEmpty()) {
            tvHostEmail.setVisibility(View.VISIBLE);
            tvHostEmail.setText(objMeetingDetails.getHostEmail());
        } else {
            tvHostEmail.setVisibility(View.GONE);
        }

        // Mobile is shown as the ISD code, a dash and the number, both trimmed, so " 91 " and
        // "98765" give "91-98765"; without an ISD code only the number is shown.
        if (objMeetingDetails.getHostMobile() != null && !objMeetingDetails.getHostMobile().trim().isEmpty()) {
            if (objMeetingDetails.getISDCode() != null && !objMeetingDetails.getISDCode().trim().isEmpty()) {
                tvHostMobile.setText(objMeetingDetails.getISDCode().trim() + "-" + objMeetingDetails.getHostMobile().trim());
            } else {
                tvHostMobile.setText(objMeetingDetails.getHostMobile().trim());
            }
            tvHostMobile.setVisibility(View.VISIBLE);
        } else {
            tvHostMobile.setVisibility(View.GONE);
        }

        // Start and end times arrive as UTC strings and are converted to local time for display; a
        // blank value hides the view.
        if (objMeetingDetails.getApptStartDateTime() != null && !objMeetingDetails.getApptStartDateTime().trim().isEmpty()) {
            tvStartTime.setVisibility(View.VISIBLE);
            tvStartTime.setText(DateTimeUtil.getLocalDateFromUTC(objMeetingDetails.getApptStartDateTime().trim()));
        } else {
            tvStartTime.setVisibility(View.GONE);
        }

        if (objMeetingDetails.getApptEndDateTime() != null && !objMeetingDetails.getApptEndDateTime().trim().isEmpty()) {
            tvEndTime.setVisibility(View.VISIBLE);
            tvEndTime.setText(DateTimeUtil.getLocalDateFromUTC(objMeetingDetails.getApptEndDateTime().trim()));
        } else {
            tvEndTime.setVisibility(View.GONE);
        }

        // The parking answer and the vehicle number, with their labels, appear only when parking
        // was requested; otherwise all four views are hidden.
        if(objMeetingDetails.getVisitorParkingRequired()){
            tvParkingOpted.setVisibility(View.VISIBLE);
            tvParkingOptedLabel.setVisibility(View.VISIBLE);
            tvVehicleNo.setVisibility(View.VISIBLE);
            tvVehicleNoLabel.setVisibility(View.VISIBLE);
            tvParkingOpted.setText(R.string.yes);
            tvVehicleNo.setText(objMeetingDetails.getVehicleRegistrationNo());
        }else {
            tvParkingOpted.setVisibility(View.GONE);
            tvParkingOptedLabel.setVisibility(View.GONE);
            tvVehicleNo.setVisibility(View.GONE);
            tvVehicleNoLabel.setVisibility(View.GONE);
        }

        // When the visitor list is null or empty, no rows are inflated and the count text is left
        // as the layout set it.
        if (objMeetingDetails.getAppointmentVstr() != null && objMeetingDetails.getAppointmentVstr().size() > 0) {
            // The count is appended directly after the no_of_visitors string, and no separator is
            // added here.
            tvVisitorsCount.setText(getString(R.string.no_of_visitors) + objMeetingDetails.getAppointmentVstr().size());

            for (int i = 0; i < objMeetingDetails.getAppointmentVstr().size(); i++) {

                // Each row is inflated without a parent and is added to llVisitors at the end of
                // the loop body.
                View child = getLayoutInflater().inflate(R.layout.item_list_visitors, null);
                ImageView ivVisitorPic = child.findViewById(R.id.list_visitors_iv_pic);
                TextView tvVisitorName = child.findViewById(R.id.list_visitors_tv_name);
                TextView tvVisitorEmail = child.findViewById(R.id.list_visitors_tv_email);
                TextView tvVisitorMobile = child.findViewById(R.id.list_visitors_tv_mobile);
                // The row and its photo both carry index i as their tag; onClick casts the tag
                // back to Integer to pick the same visitor from mAppointmentDetails.
                child.setTag(i);
                child.setOnClickListener(this);
                ivVisitorPic.setOnClickListener(this);
                ivVisitorPic.setTag(i);

                // When the visitor has a photo object, its URL is requested first; the later
                // request below targets the same ImageView, so Picasso drops this one in favour of
                // it.
                if (objMeetingDetails.getAppointmentVstr().get(i).getAppointmentVstrPhoto() != null) {
                    Picasso.with(this).load(objMeetingDetails.getAppointmentVstr().get(i).getAppointmentVstrPhoto().getPhoto())
                            .fit()
                            .placeholder(R.drawable.ph_loading)
                            .error(R.drawable.ph_dummy_image)
                            .into(ivVisitorPic);
                }

                tvVisitorName.setText(objMeetingDetails.getAppointmentVstr().get(i).getFirstName() + " " + objMeetingDetails.getAppointmentVstr().get(i).getLastName());

                if (objMeetingDetails.getAppointmentVstr().get(i).getEmail() != null && !objMeetingDetails.getAppointmentVstr().get(i).getEmail().trim().isEmpty()) {
                    tvVisitorEmail.setVisibility(View.VISIBLE);
                    tvVisitorEmail.setText(objMeetingDetails.getAppointmentVstr().get(i).getEmail());
                } else {
                    tvVisitorEmail.setVisibility(View.GONE);
                }

                if (objMeetingDetails.getAppointmentVstr().get(i).getMobile() != null && !objMeetingDetails.getAppointmentVstr().get(i).getMobile().trim().isEmpty()) {
                    if (objMeetingDetails.getAppointmentVstr().get(i).getISDCode() != null && !objMeetingDetails.getAppointmentVstr().get(i).getISDCode().trim().isEmpty()) {
                        tvVisitorMobile.setText(objMeetingDetails.getAppointmentVstr().get(i).getISDCode().trim() + "-" + objMeetingDetails.getAppointmentVstr().get(i).getMobile().trim());
                    } else {
                        tvVisitorMobile.setText(objMeetingDetails.getAppointmentVstr().get(i).getMobile().trim());
                    }
                    tvVisitorMobile.setVisibility(View.VISIBLE);
                } else {
                    tvVisitorMobile.setVisibility(View.GONE);
                }

                // Builds the image endpoint query from the device id, device token, login token,
                // visitor id and the signed-in user's BDB id; mUserDetails must be non-null here.
                String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(this) + "&FcmId=" + Dependices.getDeviceToken(this)
                        + "&LoginToken=" + Dependices.getApiToken(this) + "&ApiKey=YOUR_API_KEY&AppointmentVisitorId=" +
                        objMeetingDetails.getAppointmentVstr().get(i).getAppointmentVisitorId() + "&RequestType=Mobile" +
                        "&BdbId=" + mUserDetails.getBDBId();

                /** Using Simple Picasso Library*/

                Picasso.with(this).load(url)
                        .placeholder(R.drawable.ph_loading)
                        .fit()
                        .error(R.drawable.ph_dummy_image)
                        .into(ivVisitorPic);
                llVisitors.addView(child);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Lets BaseActivity see the click first; its handler is empty.
        super.onClick(v);
        switch (v.getId()) {
            // Photo tapped: opens the full-size image dialog for that visitor.
            case R.id.list_visitors_iv_pic:

                if (v.getTag() != null && mAppointmentDetails != null) {
                    VisitorDetails imageClicked = null;
                    // An out-of-range or non-Integer tag is caught and leaves imageClicked null,
                    // so no dialog is shown.
                    try {
                        imageClicked = mAppointmentDetails.getAppointmentVstr().get((Integer) v.getTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (imageClicked != null) {

                        // Same query as the thumbnail URL in setDataToLayout; the two must change
                        // together.
                        String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(this) + "&FcmId=" + Dependices.getDeviceToken(this)
                                + "&LoginToken=" + Dependices.getApiToken(this) + "&ApiKey=YOUR_API_KEY&AppointmentVisitorId=" +
                                imageClicked.getAppointmentVisitorId() + "&RequestType=Mobile" +
                                "&BdbId=" + mUserDetails.getBDBId();

                        if (imageClicked != null && url != null && !url.equals("")) {
                            displayOriginalImage(imageClicked.getAppointmentId(), imageClicked.getFirstName() + " " + imageClicked.getLastName(), url);
                        }
                    }
                }
                break;

            // Row tapped: the visitor object is passed to VisitorDetailsActivity as an extra under
            // CLICKED_VISITOR_DETAILS.
            case R.id.list_visitors_ll_main:
                if (v.getTag() != null && mAppointmentDetails != null) {
                    VisitorDetails clickedVisitor = null;
                    try {
                        clickedVisitor = mAppointmentDetails.getAppointmentVstr().get((Integer) v.getTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (clickedVisitor != null) {
                        Intent intent = new Intent(this, VisitorDetailsActivity.class);
                        intent.putExtra(INTENTS.CLICKED_VISITOR_DETAILS.toString(), clickedVisitor);
                        startActivity(intent);
                    }
                }
                break;

            case R.id.toolbar_iv_back:
                finish();
                break;
        }
    }

    /**
     * A new builder is created on each call, so every tap opens a fresh dialog; the appointment
     * argument is only passed on to getOriginalImageView.
     */
    public void displayOriginalImage(int appointment, String visitorName, String url) {
        builder = new AlertDialog.Builder(context);
        builder.setView(getOriginalImageView(appointment, visitorName, url));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Inflates the dialog content, sets the visitor name in it and loads the image into it.
     */
    private View getOriginalImageView(int appointment, String visitorName, String url) {
        View refrenceView = LayoutInflater.from(context).inflate(R.layout.display_original_image_dialogue, null, false);
        ImageView ivOriginal = refrenceView.findViewById(R.id.ivDisplayOriginal);
        TextView tvOgImageVisitorName = refrenceView.findViewById(R.id.tvOgImageVisitorName);

        try {
            tvOgImageVisitorName.setText(visitorName);
            // NO_CACHE and NO_STORE make Picasso skip its memory cache for both reading and
            // writing, so the full image is fetched each time and is not kept in memory.
            if (url != null) {

                /** Using Simple Picasso Library*/
                Picasso.with(context).load(url)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .placeholder(R.drawable.ph_loading)
                        .error(R.drawable.ph_dummy_image)
                        .into(ivOriginal);

            }

        } catch (Exception e) {
            // Any failure while filling the view is only logged; the view is still returned,
            // possibly without a name or an image.
            e.printStackTrace();
        }
        return refrenceView;
    }
}
