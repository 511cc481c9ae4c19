/*
 * Shows one appointment request with its host, times, parking and visitor rows, and lets the user
 * approve or reject each visitor. The appointment arrives as a serialized intent extra, and
 * setDataToLayout draws it into the views. An approve or reject click opens a confirmation dialog.
 * Confirming sends the whole appointment, with the chosen visitor and a new appointment status,
 * through editAppointment, then fires a mail request. On success the local visitor status is
 * updated, and the screen either redraws or finishes, depending on whether any visitor is still
 * pending.
 */
package info.renmeren.bdbmember.viratallottee;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.fragments.CreateAppointmentFragment;
import info.renmeren.bdbmember.model.AppointmentDetails;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.model.VisitorProof;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.retrofit.RestClient;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.util.LocaleHelper;
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Handles its own clicks: onClick is registered on the back icon, each visitor row, each visitor
 * photo and the approve and reject icons, and dispatches on the view id.
 */
public class RequestDetailsActivity extends BaseActivity implements AppConstant {
    private TextView tvStatus, tvHostName, tvHostEmail, tvHostMobile, tvVisitorsCount, tvHeader, tvStartTime, tvEndTime, tvParkingOpted, tvVehicleNo, tvVehicleNoLabel,tvParkingOptedLabel,tvParkingError;
    private ImageView ivMenu, ivBack;
    private LinearLayout llVisitors;
    /**
     * Holds the no-network dialog so a retry can dismiss the old one before showing a new one.
     */
    private Dialog mDialog;
    private UserDetails mUserDetails;
    /**
     * Visitor list taken from the appointment when the intent is read; approve and reject look up
     * the clicked row index in this list.
     */
    private ArrayList<VisitorDetails> mLstVisitors = new ArrayList<>();
    private AppointmentDetails mMeetingDetails = null;
    /**
     * Starts true and is only ever set to false, once any visitor reports being logged in; it
     * stays false for later redraws of this activity.
     */
    private boolean isEditableNeedToShow = true;
    /**
     * Id of the visitor most recently put into an update request; the success callback uses it to
     * find which local visitor gets the new status.
     */
    private int apptVisitorId = 0;
    /**
     * Reused for every full-size photo dialog; a new builder is assigned on each call.
     */
    AlertDialog.Builder builder;
    /**
     * Set to this activity in init and used as the context for the photo dialog and its layout
     * inflation.
     */
    public Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init runs, because init looks up its views.
        setContentView(R.layout.activity_request_details);
        init();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context handed up is the one LocaleHelper.onAttach returns, so string and resource
        // lookups in this activity go through it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * This method initializes all the required things for this class
     * NOTE:: Please write all the initialisation stuff here
     */
    private void init() {
        // Assigned first, so the photo dialog can use context whichever branch runs.
        context = this;
        // Without a connection, nothing is bound and only the retry or exit dialog is shown; the
        // screen stays empty until a retry finds a network.
        if (!Util.isNetworkAvailable(RequestDetailsActivity.this)) {
            // Dismisses any earlier dialog so repeated retries don't stack dialogs.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            mDialog = new CustomAlertDialog.Builder(RequestDetailsActivity.this)
                    .setMessage(R.string.error_internet_not_connected)
                    .setPositiveButton(R.string.text_retry, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            // Retry re-runs the whole of init, including the network check, so it
                            // can loop until a connection is found or the user exits.
                            init();
                        }
                    })
                    .setNegativeButton(getString(R.string.text_exit), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            finish();
                        }
                    }).show();
        } else {
            // Order matters: views must exist and mUserDetails must be loaded before
            // getIntentData, because setDataToLayout writes into the views and uses the user's BDB
            // id in each photo URL.
            intViews();
            mUserDetails = Dependices.getUserDetails(RequestDetailsActivity.this);
            getIntentData();
        }
    }

    /**
     * This method find all the VIEWs, INITIALIZE them if any required
     */
    private void intViews() {
        tvHeader = findViewById(R.id.toolbar_tv_header);
        ivMenu = findViewById(R.id.toolbar_iv_menu);
        ivBack = findViewById(R.id.toolbar_iv_back);
        tvStatus = findViewById(R.id.request_details_tv_status);
        tvHostName = findViewById(R.id.meeting_details_tv_host_name);
        tvHostEmail = findViewById(R.id.meeting_details_tv_host_email);
        tvHostMobile = findViewById(R.id.meeting_details_tv_host_mobile);
        tvStartTime = findViewById(R.id.meeting_details_tv_start_time);
        tvEndTime = findViewById(R.id.meeting_details_tv_end_time);
        tvParkingOptedLabel = findViewById(R.id.request_details_tv_parking_opted_label);
        tvParkingOpted = findViewById(R.id.meeting_details_tv_parking_opted);
        tvVehicleNoLabel = findViewById(R.id.request_details_tv_vehicle_no_label);
        tvVehicleNo = findViewById(R.id.meeting_details_tv_vehicle_no);
        tvParkingError=findViewById(R.id.tv_requestDetails_parking_error);
        tvVisitorsCount = findViewById(R.id.meeting_details_tv_visitor_count);
        llVisitors = findViewById(R.id.meeting_details_ll_visitors);
        tvHeader.setText(getResources().getString(R.string.pending_request_tv_header));
        ivMenu.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        // The back icon is handled by the toolbar_iv_back case of onClick, which finishes the
        // activity.
        ivBack.setOnClickListener(this);

    }

    private void getIntentData() {
        if (getIntent() != null) {
            // The extra is read under the CLICKED_MEETING_DETAILS key; if it is absent, nothing is
            // bound and the fields keep their defaults.
            mMeetingDetails = (AppointmentDetails) getIntent().getSerializableExtra(INTENTS.CLICKED_MEETING_DETAILS.toString());
            if (mMeetingDetails != null) {
                // Kept here so the approve and reject handlers can index visitors by the position
                // tagged on each row.
                mLstVisitors = mMeetingDetails.getAppointmentVstr();
                setDataToLayout(mMeetingDetails);
            }
        }
    }

    /**
     * Fills every section from the appointment and rebuilds the visitor rows from scratch, so it
     * is also called again after a status update. An optional text field is shown only when it is
     * non-null and non-blank after trimming, and hidden otherwise. This method can change the
     * appointment itself: when parking is turned off, it clears the parking flag, and that cleared
     * value is later sent in updateVisitorStatus.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void setDataToLayout(AppointmentDetails objMeetingDetails) {
        /*
         *  Meeting Status
         * */
        if (objMeetingDetails.getHostReqStatus() != null && !objMeetingDetails.getHostReqStatus().trim().isEmpty()) {
            tvStatus.setVisibility(View.VISIBLE);
            // The status background is cast to GradientDrawable and recoloured from the status
            // text, so the view's background in the layout must be a shape drawable or this cast
            // fails.
            GradientDrawable bgShape = (GradientDrawable) tvStatus.getBackground();
            bgShape.setColor(Helper.getStatusColor(RequestDetailsActivity.this, objMeetingDetails.getHostReqStatus()));
            tvStatus.setText(objMeetingDetails.getHostReqStatus());
        } else {
            tvStatus.setVisibility(View.GONE);
        }
        /*
         *  Host Name
         * */
        tvHostName.setText(objMeetingDetails.getHostFirstName() + " " + objMeetingDetails.getHostLastName() + " - " + objMeetingDetails.getBDBId());

        /*
         *  Host Email
         * */
        if (objMeetingDetails.getHostEmail() != null && !objMeetingDetails.getHostEmail().trim().isEmpty()) {
            tvHostEmail.setVisibility(View.VISIBLE);
            tvHostEmail.setText(objMeetingDetails.getHostEmail());
        } else {
            tvHostEmail.setVisibility(View.GONE);
        }

        /*
         *  Host Mobile
         * */
        if (objMeetingDetails.getHostMobile() != null && !objMeetingDetails.getHostMobile().trim().isEmpty()) {
            if (objMeetingDetails.getISDCode() != null && !objMeetingDetails.getISDCode().trim().isEmpty()) {
                // The ISD code is joined to the number with a dash only when both are present; for
                // example ISD 971 and mobile 501234 show as 971-501234, and a blank ISD shows just
                // 501234.
                tvHostMobile.setText(objMeetingDetails.getISDCode().trim() + "-" + objMeetingDetails.getHostMobile().trim());
            } else {
                tvHostMobile.setText(objMeetingDetails.getHostMobile().trim());
            }
            tvHostMobile.setVisibility(View.VISIBLE);
        } else {
            tvHostMobile.setVisibility(View.GONE);
        }

        /*
         *  Host Meeting Start Time
         * */
        if (objMeetingDetails.getApptStartDateTime() != null && !objMeetingDetails.getApptStartDateTime().trim().isEmpty()) {
            tvStartTime.setVisibility(View.VISIBLE);
            // The stored value is treated as UTC and turned into local display text; the end time
            // below is handled the same way.
            tvStartTime.setText(DateTimeUtil.getLocalDateFromUTC(objMeetingDetails.getApptStartDateTime().trim()));
        } else {
            tvStartTime.setVisibility(View.GONE);
        }

        /*
         *  Host Meeting End Time
         * */
        if (objMeetingDetails.getApptEndDateTime() != null && !objMeetingDetails.getApptEndDateTime().trim().isEmpty()) {
            tvEndTime.setVisibility(View.VISIBLE);
            tvEndTime.setText(DateTimeUtil.getLocalDateFromUTC(objMeetingDetails.getApptEndDateTime().trim()));
        } else {
            tvEndTime.setVisibility(View.GONE);
        }
        // Parking requested but not available: show the error and drop the parking request
        if (CreateAppointmentFragment.settings != null) {
            if (!CreateAppointmentFragment.settings.isParkingAvailable()) {
                if(objMeetingDetails.getVisitorParkingRequired()){
                    tvParkingError.setVisibility(View.VISIBLE);
                    // Clearing the flag on the shared appointment object hides the parking rows
                    // below and makes any later update request send VisitorParkingRequired as
                    // false.
                    objMeetingDetails.setVisitorParkingRequired(false);
                }
            }
        }

        /*
         *  Parking Opted
         * */
        if (objMeetingDetails.getVisitorParkingRequired()) {
            // The parking label, value and vehicle number rows are shown or hidden together; the
            // value text is the fixed word Yes.
            tvParkingOpted.setVisibility(View.VISIBLE);
            tvParkingOptedLabel.setVisibility(View.VISIBLE);
            tvVehicleNo.setVisibility(View.VISIBLE);
            tvVehicleNoLabel.setVisibility(View.VISIBLE);
            tvParkingOpted.setText("Yes");
            tvVehicleNo.setText(objMeetingDetails.getVehicleRegistrationNo());
        } else {
            tvParkingOpted.setVisibility(View.GONE);
            tvParkingOptedLabel.setVisibility(View.GONE);
            tvVehicleNo.setVisibility(View.GONE);
            tvVehicleNoLabel.setVisibility(View.GONE);
        }

        // To check whether visitor is already logged in or not.
        for (int j = 0; objMeetingDetails.getAppointmentVstr() != null && j < objMeetingDetails.getAppointmentVstr().size(); j++) {
            VisitorDetails visitorDetails = objMeetingDetails.getAppointmentVstr().get(j);
            if (visitorDetails.isAlreadyLoggedIn()) {
                isEditableNeedToShow = false;
                break;
            }
        }

        /*
         *  Meeting Visitors
         * */
        if (objMeetingDetails.getAppointmentVstr() != null && objMeetingDetails.getAppointmentVstr().size() > 0) {
            // The visitor count is the label string followed directly by the list size, for
            // example the label then 3.
            tvVisitorsCount.setText(getString(R.string.no_of_visitors) + objMeetingDetails.getAppointmentVstr().size());
            // Old rows are removed first, so a redraw after an approval does not append duplicate
            // rows.
            llVisitors.removeAllViews();
            for (int i = 0; i < objMeetingDetails.getAppointmentVstr().size(); i++) {
                VisitorDetails visitorDetails = objMeetingDetails.getAppointmentVstr().get(i);

                ImageView ivVisitorPic, ivApprove, ivReject, ivEdit;
                TextView tvVisitorName, tvVisitorEmail, tvVisitorMobile;
                LinearLayout llEditable;

                // Each row is inflated with no parent and added to llVisitors at the end of the
                // loop.
                View child = getLayoutInflater().inflate(R.layout.item_list_visitors, null);
                ivVisitorPic = child.findViewById(R.id.list_visitors_iv_pic);
                tvVisitorName = child.findViewById(R.id.list_visitors_tv_name);
                tvVisitorEmail = child.findViewById(R.id.list_visitors_tv_email);
                tvVisitorMobile = child.findViewById(R.id.list_visitors_tv_mobile);
                llEditable = child.findViewById(R.id.list_visitors_ll_editable);
                ivApprove = child.findViewById(R.id.list_visitors_iv_approve);
                ivReject = child.findViewById(R.id.list_visitors_iv_delete);
                ivEdit = child.findViewById(R.id.list_visitors_iv_edit);

                // The tag is the row's index in the visitor list; onClick reads it back to find
                // the visitor for the row, approve, reject and photo handlers.
                child.setTag(i);
                ivApprove.setTag(i);
                ivReject.setTag(i);
                ivVisitorPic.setTag(i);
                // The photo and the whole row always get a click listener; the approve and reject
                // icons get one only in the editable branch below.
                ivVisitorPic.setOnClickListener(this);
                child.setOnClickListener(this);

                tvVisitorName.setText(visitorDetails.getFirstName() + " " + visitorDetails.getLastName());
                tvVisitorEmail.setVisibility(View.GONE);

                if (visitorDetails.getReqStatus() != null && !visitorDetails.getReqStatus().trim().isEmpty()
                        && !visitorDetails.getReqStatus().trim().toLowerCase()
                        .equals(VISITOR_STATUS.Pending.toString().toLowerCase())) {
                    // A status that is set and is not Pending (compared case-insensitively) is
                    // shown as plain text, with no action icons.
                    tvVisitorMobile.setVisibility(View.VISIBLE);
                    tvVisitorMobile.setText(visitorDetails.getReqStatus());
                } else if (visitorDetails.getReqStatus() != null && visitorDetails.getReqStatus().trim().toLowerCase()
                        .equals(VISITOR_STATUS.Pending.toString().toLowerCase()) && !isEditableNeedToShow) {
                    // A Pending visitor is shown as plain text when some visitor in the
                    // appointment is already logged in.
                    tvVisitorMobile.setVisibility(View.VISIBLE);
                    tvVisitorMobile.setText(visitorDetails.getReqStatus());
                } else {
                    // Reached by a Pending visitor while editing is allowed, and also by a null or
                    // blank status; both get the approve and reject icons, and the edit icon is
                    // always hidden.
                    tvVisitorMobile.setVisibility(View.VISIBLE);
                    tvVisitorMobile.setText(visitorDetails.getReqStatus());
                    llEditable.setVisibility(View.VISIBLE);
                    ivApprove.setVisibility(View.VISIBLE);
                    ivReject.setVisibility(View.VISIBLE);
                    ivEdit.setVisibility(View.GONE);

                    ivApprove.setOnClickListener(this);
                    ivReject.setOnClickListener(this);

                }
                // The photo URL carries this device's id, device token and login token, plus the
                // visitor's AppointmentVisitorId and the signed-in user's BDB id, as query
                // parameters.
                String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(RequestDetailsActivity.this)
                        + "&FcmId=" + Dependices.getDeviceToken(RequestDetailsActivity.this)
                        + "&LoginToken=" + Dependices.getApiToken(RequestDetailsActivity.this)
                        + "&ApiKey=YOUR_API_KEY&AppointmentVisitorId=" + visitorDetails.getAppointmentVisitorId() + "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();
                // fit() scales the image to the ImageView's bounds; the loading drawable shows
                // meanwhile and the dummy image replaces it if the load fails.
                Picasso.with(RequestDetailsActivity.this).load(url)
                        .error(R.drawable.ph_dummy_image).fit()
                        .placeholder(R.drawable.ph_loading)
                        .into(ivVisitorPic);

                llVisitors.addView(child);
            }
        }
    }

    /**
     * The base class handles the click first, and then this switch handles the ids this screen
     * registered. Any id not listed falls through with no action.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The back icon closes this screen without setting a result.
            case R.id.toolbar_iv_back:
                finish();
                break;

            // A row click opens the visitor's details screen, always with isVip set to false.
            case R.id.list_visitors_ll_main:
                if (v.getTag() != null && mMeetingDetails != null) {
                    VisitorDetails clickedVisitor = null;
                    try {
                        // The tag is cast back to the row index. A bad index or tag type is
                        // caught, so clickedVisitor stays null and nothing opens.
                        clickedVisitor = mMeetingDetails.getAppointmentVstr().get((int) v.getTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (clickedVisitor != null) {
                        Intent intent = new Intent(RequestDetailsActivity.this, VisitorDetailsActivity.class);
                        intent.putExtra(INTENTS.CLICKED_VISITOR_DETAILS.toString(), clickedVisitor);
                        intent.putExtra("isVip", false);
                        startActivity(intent);
                    }
                }
                break;
            // The approve icon only opens the confirmation dialog; the request is sent only after
            // Done is pressed.
            case R.id.list_visitors_iv_approve:
                if (v.getTag() != null && mMeetingDetails != null) {
                    try {
                        int clickedVisitorPosition = (int) v.getTag();
                        showPopupToApproveVisitor(clickedVisitorPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // The reject icon likewise opens a dialog, and that dialog asks for a reason before
            // anything is sent.
            case R.id.list_visitors_iv_delete:
                if (v.getTag() != null && mMeetingDetails != null) {
                    try {
                        int clickedVisitorPosition = (int) v.getTag();
                        showPopupToRejectVisitor(clickedVisitorPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // A photo click rebuilds the same URL used for the thumbnail and shows the image in a
            // larger dialog.
            case R.id.list_visitors_iv_pic:
                if (v.getTag() != null && mMeetingDetails != null) {
                    VisitorDetails imageClicked = null;
                    try {
                        imageClicked = mMeetingDetails.getAppointmentVstr().get((int) v.getTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (imageClicked != null) {
                        String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(RequestDetailsActivity.this)
                                + "&FcmId=" + Dependices.getDeviceToken(RequestDetailsActivity.this)
                                + "&LoginToken=" + Dependices.getApiToken(RequestDetailsActivity.this)
                                + "&ApiKey=YOUR_API_KEY&AppointmentVisitorId=" + imageClicked.getAppointmentVisitorId() + "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();
                        // The URL is built by string concatenation, so it is never null or empty
                        // at this point; the guard only repeats the null check on the visitor.
                        if (imageClicked != null && url != null && !url.equals("")) {
                            displayOriginalImage(imageClicked.getAppointmentId(), imageClicked.getFirstName() + " " + imageClicked.getLastName(), url);
                        }
                    }
                }
                break;

        }
    }

    /**
     * Reuses the logout dialog layout, retitled for approval, with the remark label and input
     * hidden, so approving needs no reason. Done sends the approval, and both buttons dismiss the
     * dialog.
     */
    public void showPopupToApproveVisitor(int clickedPosition) {
        final Dialog dialog = new Dialog(RequestDetailsActivity.this, R.style.dialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);
        dialog.setContentView(dialogView);
        // The width is set to match the parent after setContentView, so the dialog spans the
        // screen width and fits its height to its content.
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView tvHeader = dialog.findViewById(R.id.dialog_logout_tv_header);
        TextView tvMessage = dialog.findViewById(R.id.dialog_logout_tv_message);
        TextView tvRemark = dialog.findViewById(R.id.dialog_delete_tv_remark);
        final EditText etReason = dialog.findViewById(R.id.dialog_delete_et_remark);
        Button btnYes = dialog.findViewById(R.id.dialog_logout_btn_yes);
        Button btnNo = dialog.findViewById(R.id.dialog_logout_btn_no);

        tvHeader.setText(getString(R.string.dialog_approve_visitor_tv_header));
        tvMessage.setText(getString(R.string.dialog_approve_visitor_tv_message));
        etReason.setVisibility(View.GONE);
        tvRemark.setVisibility(View.GONE);

        btnYes.setText(getString(R.string.dialog_delete_appointment_btn_done));
        btnNo.setText(getString(R.string.dialog_delete_appointment_btn_cancel));

         /*
          * Done Button Click Event
         * */
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started before the dialog closes; its result arrives later in the
                // ResponseResolver callbacks.
                approveVisitor(clickedPosition);
                dialog.dismiss();
            }
        });

        /*
          * Cancel button click event
         * */
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Approving one visitor always marks the whole appointment Approved and sends an empty reason.
     * Only the clicked visitor goes in the request's visitor list.
     */
    public void approveVisitor(int clickedPosition) {
        String visitorStatus = VISITOR_STATUS.Approved.toString();
        String apptStatus = APPOINTMENT_STATUS.Approved.toString();
        ArrayList<VisitorDetails> tempList = new ArrayList<>();
        // clickedPosition is the row index from the view tag, used against mLstVisitors; an index
        // outside that list throws here, and the approve click handler catches it.
        tempList.add(mLstVisitors.get(clickedPosition));
        updateVisitorStatus(null, tempList, visitorStatus, apptStatus, "", true);
    }

    /**
     * Builds the reject or delete confirmation and works out the appointment status that rejecting
     * this visitor leads to. A visitor whose AppointmentVisitorId is 0 gets the delete title and
     * message, and the reason input keeps its layout visibility. Any other visitor gets the reject
     * texts, a visible reason field and Done and Cancel labels.
     */
    public void showPopupToRejectVisitor(final int clickedPosition) {
        final Dialog dialog = new Dialog(RequestDetailsActivity.this, R.style.dialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView tvHeader = dialog.findViewById(R.id.dialog_logout_tv_header);
        TextView tvMessage = dialog.findViewById(R.id.dialog_logout_tv_message);
        TextView tvRemark = dialog.findViewById(R.id.dialog_delete_tv_remark);
        final EditText etReason = dialog.findViewById(R.id.dialog_delete_et_remark);
        final Button btnYes = dialog.findViewById(R.id.dialog_logout_btn_yes);
        Button btnNo = dialog.findViewById(R.id.dialog_logout_btn_no);

        if (mLstVisitors.get(clickedPosition).getAppointmentVisitorId() == 0) {
            tvHeader.setText(getString(R.string.dialog_delete_visitor_tv_header));
            tvMessage.setText(getString(R.string.dialog_delete_visitor_tv_message));
        } else {
            tvHeader.setText(getString(R.string.dialog_reject_visitor_tv_header));
            tvMessage.setText(getString(R.string.dialog_reject_visitor_tv_message));
            tvRemark.setText(Helper.fromHtml(getString(R.string.dialog_reject_visitor_tv_remark_header)));
            etReason.setVisibility(View.VISIBLE);
            tvRemark.setVisibility(View.VISIBLE);

            btnYes.setText(getString(R.string.dialog_delete_appointment_btn_done));
            btnNo.setText(getString(R.string.dialog_delete_appointment_btn_cancel));
        }

        // Done is checked on each press: a blank reason shows a snackbar and leaves the dialog
        // open, so the user can type one and press again.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etReason.getText().toString().trim().isEmpty()) {
                    Helper.showErrorSnackbar(RequestDetailsActivity.this, btnYes, getString(R.string.error_no_delete_remarks));
                } else {
                    // The appointment status is worked out from the status strings held locally
                    // before the request, and the rejected visitor is still counted as it was.
                    dialog.dismiss();
                    String apptStatus = "";
                    String visitorStatus = VISITOR_STATUS.Rejected.toString();
                    int pendingVisitors = 0;
                    boolean nextConditionRequired = true;
                    // A single-visitor appointment becomes Rejected outright.
                    if (mLstVisitors.size() == 1) {
                        apptStatus = APPOINTMENT_STATUS.Rejected.toString();
                    } else {
                        // If any visitor is already Approved (exact, case-sensitive match), the
                        // appointment stays Approved and the pending count is skipped.
                        for (int i = 0; i < mLstVisitors.size(); i++) {
                            if (mLstVisitors.get(i).getReqStatus().equals(VISITOR_STATUS.
                                    Approved.toString())) {
                                apptStatus = APPOINTMENT_STATUS.Approved.toString();
                                nextConditionRequired = false;
                            }
                        }

                        // With no approved visitor, the Pending visitors are counted. With 3
                        // visitors and 2 of them Pending, the count is 2, which is over 1, so the
                        // appointment stays Pending. With 1 Pending visitor, the count is 1, so
                        // the appointment becomes Rejected.
                        if (nextConditionRequired) {
                            for (int i = 0; i < mLstVisitors.size(); i++) {
                                if (mLstVisitors.get(i).getReqStatus().equals(VISITOR_STATUS.
                                        Pending.toString())) {
                                    pendingVisitors += 1;
                                }
                            }
                            if (pendingVisitors > 1) {
                                apptStatus = APPOINTMENT_STATUS.Pending.toString();
                            } else {
                                apptStatus = APPOINTMENT_STATUS.Rejected.toString();
                            }

                        }
                    }
                    // As with approval, only the clicked visitor is sent, together with the
                    // trimmed or raw reason text returned by Util.getText.
                    ArrayList<VisitorDetails> tempList = new ArrayList<>();
                    tempList.add(mLstVisitors.get(clickedPosition));
                    updateVisitorStatus(null, tempList, visitorStatus, apptStatus, Util.getText(etReason), false);
                }
            }
        });

        // Cancel only closes the dialog; no request is sent and no status changes.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Call Event Edit Appointment
     */
    private void updateVisitorStatus(final View btnView, ArrayList<VisitorDetails> lstVisitor, final String visitorStatus, final String apptStatus, String reason, final boolean isApproveVisitor) {
        // Copies each visitor's stored fields into a map keyed by the API's field names, replacing
        // ReqStatus and ReqRemarks with the new values. The appointment fields are then wrapped
        // around these visitors. btnView is used only as the snackbar anchor on failure, and both
        // current callers pass null.
        ArrayList<HashMap<String, Object>> listVisitors = new ArrayList<>();
        for (int i = 0; i < lstVisitor.size(); i++) {
            HashMap<String, Object> visitor = new HashMap<>();
            visitor.put("AppointmentVisitorId", lstVisitor.get(i).getAppointmentVisitorId());
            // Overwritten on each pass, so after the loop it holds the last visitor's id; with the
            // one-visitor lists both callers pass, that is the visitor being changed.
            apptVisitorId = lstVisitor.get(i).getAppointmentVisitorId();
            Log.d("TAG","appointment visitor id "+apptVisitorId);
            visitor.put("FirstName", lstVisitor.get(i).getFirstName());
            visitor.put("LastName", lstVisitor.get(i).getLastName());
            visitor.put("Email", lstVisitor.get(i).getEmail());
            visitor.put("ISDCode", lstVisitor.get(i).getISDCode());
            visitor.put("Mobile", lstVisitor.get(i).getMobile());
            visitor.put("Company", lstVisitor.get(i).getCompany());
            visitor.put("STDCode", lstVisitor.get(i).getSTDCode());
            visitor.put("Phone", lstVisitor.get(i).getPhone());
            visitor.put("Address1", lstVisitor.get(i).getAddress1());
            visitor.put("Address2", lstVisitor.get(i).getAddress2());
            visitor.put("Address3", lstVisitor.get(i).getAddress3());
            visitor.put("City", lstVisitor.get(i).getCity());
            visitor.put("State", lstVisitor.get(i).getState());
            visitor.put("Country", lstVisitor.get(i).getCountry());
            visitor.put("PinCode", lstVisitor.get(i).getPinCode());
            visitor.put("PrimaryVisitor", lstVisitor.get(i).isPrimaryVisitor());
            visitor.put("AppointmentId", lstVisitor.get(i).getAppointmentId());
            visitor.put("QRCode", lstVisitor.get(i).getQRCode());
            visitor.put("Gender", lstVisitor.get(i).getGender());
            visitor.put("Age", lstVisitor.get(i).getAge());
            visitor.put("OTP", lstVisitor.get(i).getOTP());
            // Every visitor in the list gets the same new status and reason.
            visitor.put("ReqStatus", visitorStatus);
            visitor.put("ReqRemarks", reason);
            visitor.put("VerifiedBy", lstVisitor.get(i).getVerifiedBy());
            visitor.put("VerifiedDate", lstVisitor.get(i).getVerifiedDate());
            visitor.put("IsDeleted", lstVisitor.get(i).isDeleted());
            visitor.put("IsAuthenticatedVisitor", lstVisitor.get(i).isAuthenticatedVisitor());
            visitor.put("IsBlackListedVisitor", lstVisitor.get(i).isBlackListedVisitor());
            visitor.put("IsVIPVisitor", lstVisitor.get(i).isVIPVisitor());
            visitor.put("ModifiedBy", lstVisitor.get(i).getModifiedBy());
            visitor.put("Appointment", lstVisitor.get(i).getAppointment());
            // No photo data is sent: the photo entry has id 0 and null Photo and ModifiedDate, and
            // is linked only to the visitor's id.
            HashMap<String, Object> visitorPhoto = new HashMap<>();
            visitorPhoto.put("AppointmentRequestPhotoId", 0);
            visitorPhoto.put("AppointmentVisitorId", lstVisitor.get(i).getAppointmentVisitorId());
            visitorPhoto.put("Photo", null);
            visitorPhoto.put("ModifiedDate", null);
            visitor.put("AppointmentVstrPhoto", visitorPhoto);
            ArrayList<HashMap<String, Object>> visitorProofs = new ArrayList<>();
            // Each existing id proof is copied field by field into its own map, so the request
            // keeps the visitor's proofs unchanged.
            for (int j = 0; j < lstVisitor.get(i).getApptVstrIdProofs().size(); j++) {
                HashMap<String, Object> visitorProof = new HashMap<>();
                VisitorProof proof = lstVisitor.get(i).getApptVstrIdProofs().get(j);
                visitorProof.put("AppointmentVisitorProofId", proof.getAppointmentVisitorProofId());
                visitorProof.put("AppointmentVisitorId", proof.getAppointmentVisitorId());
                visitorProof.put("IdProofId", proof.getIdProofId());
                visitorProof.put("IdProofName", proof.getIdProofName());
                visitorProof.put("IdProofNo", proof.getIdProofNo());
                visitorProof.put("IdProofDoc", proof.getIdProofDoc());
                visitorProof.put("IdProofExt", proof.getIdProofExt());
                visitorProof.put("ModifiedBy", proof.getModifiedBy());
                visitorProof.put("ModifiedDate", proof.getModifiedDate());
                visitorProofs.add(visitorProof);
            }
            visitor.put("ApptVstrIdProofs", visitorProofs);
            listVisitors.add(visitor);
        }
        // Most appointment fields are copied back from mMeetingDetails as they stand, so the
        // update resends the appointment and changes only the status fields, the modified time and
        // the listed visitors.
        HashMap<String, Object> map = new HashMap<>();
        map.put("AppointmentId", mMeetingDetails.getAppointmentId());
        map.put("ApptStartDateTime", mMeetingDetails.getApptStartDateTime());
        map.put("ApptEndDateTime", mMeetingDetails.getApptEndDateTime());
        map.put("ApptNote", mMeetingDetails.getApptNote());
        map.put("ApptSubject", mMeetingDetails.getApptSubject());
        map.put("ApptRemarks", mMeetingDetails.getApptRemarks());
        // The modification time is the device's current time, converted to UTC when the request is
        // built.
        map.put("ModifiedDate", DateTimeUtil.getCurrentDateTimeInUTC());
        map.put("AllotteeOfficeNo", mMeetingDetails.getAllotteeOfficeNo());
        map.put("AllotteeQBCNo", mMeetingDetails.getAllotteeQBCNo());
        map.put("HostFirstName", mMeetingDetails.getHostFirstName());
        map.put("HostLastName", mMeetingDetails.getHostLastName());
        map.put("HostEmail", mMeetingDetails.getHostEmail());
        map.put("OnBehalfBDBId", mMeetingDetails.getBDBId());
        map.put("ISDCode", mMeetingDetails.getISDCode());
        map.put("HostMobile", mMeetingDetails.getHostMobile());
        map.put("ApptRequestedOn", mMeetingDetails.getApptRequestedOn());
        map.put("ApptRequestedFrom", mMeetingDetails.getApptRequestedFrom());
        map.put("ClientIp", "");
        // HostReqStatus is the status chosen by the caller: always Approved for an approval, or
        // the result worked out in the reject dialog.
        map.put("HostReqStatus", apptStatus);
        map.put("HostReqStatusRemarks", mMeetingDetails.getApptRemarks());
        map.put("HostReqStatusModifiedDateTime", "");
        // This flag may already have been cleared by setDataToLayout when parking is unavailable,
        // and then false is sent.
        map.put("VisitorParkingRequired", mMeetingDetails.getVisitorParkingRequired());
        map.put("AllotteeName", mUserDetails.getCompanyName());
        map.put("VehicleRegistrationNo", mMeetingDetails.getVehicleRegistrationNo());
        map.put("ApptRequestedBy", mMeetingDetails.getApptRequestedBy());
        // NoOfVisitors counts every visitor on the appointment, even though AppointmentVstr below
        // holds only the visitors being changed.
        map.put("NoOfVisitors", mMeetingDetails.getAppointmentVstr().size());
        map.put("IsGroupAppointment", mMeetingDetails.isGroupAppointment());
        map.put("BdbId", mUserDetails.getBDBId());
        map.put("CompanyId", mUserDetails.getCompanyId());
        map.put("CompanyName", mMeetingDetails.getCompanyName());
        map.put("AppointmentVstr", listVisitors);
        // Device id, device token and the current login token are read again for each call, so the
        // request uses whatever token the last response saved.
        Call<CommonResponse> call = RestClient.getApiInterface().editAppointment(Dependices.getDeviceImei
                (RequestDetailsActivity.this), Dependices.getDeviceToken(RequestDetailsActivity.this), Dependices.
                getApiToken(RequestDetailsActivity.this), "Mobile", "YOUR_API_KEY", "Android", mUserDetails.getBDBId(), map);
        // The resolver runs the success or failure callback once the call completes; the two true
        // flags are ResponseResolver constructor options.
        call.enqueue(new ResponseResolver<CommonResponse>(RequestDetailsActivity.this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The returned login token is saved before the success flag is checked, so even a
                // rejected update refreshes the stored token.
                Dependices.saveApiToken(RequestDetailsActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess() && !commonResponse.hasError()) {
                    Gson gson = new Gson();
                    // The response data is turned into JSON and back into an AppointmentDetails,
                    // so the mail request can use the server's group and appointment ids.
                    String jsonString = gson.toJson(commonResponse.getData());
                    AppointmentDetails updatedAppointment = gson.fromJson(jsonString, AppointmentDetails.class);
                    Log.d("TAG","response for pending = "+ updatedAppointment.getAppointmentId());
                    // The mail request runs on its own, and its outcome is only logged; the
                    // success popup below does not wait for it.
                    SendMail(updatedAppointment.getApptGroupId(),updatedAppointment.getAppointmentId());
                    // Runs when the popup closes. It marks the result as REQ_CODE_VISITOR_UPDATED
                    // for the calling screen, then redraws if any visitor is still Pending
                    // (case-insensitive) or closes the screen otherwise.
                    final Runnable afterPopup = new Runnable() {
                        @Override
                        public void run() {
                            // The result code is set even when the screen stays open, so the
                            // caller sees the change after a later back press.
                            setResult(REQ_CODE_VISITOR_UPDATED);
                            boolean bindList = false;
                            if (mMeetingDetails.getAppointmentVstr() != null){
                                for (VisitorDetails visitorDetails:mMeetingDetails.getAppointmentVstr()){
                                    if (visitorDetails.getReqStatus().equalsIgnoreCase(VISITOR_STATUS.Pending.toString())){
                                        bindList = true;
                                    }
                                }
                            }
                            if (bindList){
                                setDataToLayout(mMeetingDetails);
                            }else {
                                finish();
                            }

                        }
                    };
                    // Both branches update the local copy in the same way: the visitor whose id
                    // matches apptVisitorId gets the new status, so the redraw in afterPopup shows
                    // it without a reload. They differ only in the message shown.
                    if (isApproveVisitor) {

                        for (int j = 0; j < mMeetingDetails.getAppointmentVstr().size(); j++) {

                            VisitorDetails visitorDetails = mMeetingDetails.getAppointmentVstr().get(j);
                            int id = visitorDetails.getAppointmentVisitorId();
                            // The match is by AppointmentVisitorId, not by row position, so every
                            // local visitor carrying that id is updated.
                            if(id == apptVisitorId){
                                visitorDetails.setReqStatus(visitorStatus);
                            }

                        }
                        Helper.showErrorPopup(RequestDetailsActivity.this, getString(R.string.visitor_approved_success), false, afterPopup);
                    } else {
                        for (int j = 0; j < mMeetingDetails.getAppointmentVstr().size(); j++) {
                            VisitorDetails visitorDetails = mMeetingDetails.getAppointmentVstr().get(j);
                            int id = visitorDetails.getAppointmentVisitorId();
                            if (id == apptVisitorId) {
                                visitorDetails.setReqStatus(visitorStatus);
                            }

                        }
                        Helper.showErrorPopup(RequestDetailsActivity.this, getString(R.string.visitor_rejected_success), false, afterPopup);
                    }
                } else {
                    // A failed update leaves the local statuses untouched, and afterPopup is not
                    // run.
                    Helper.showErrorPopup(RequestDetailsActivity.this, commonResponse.getMessage(), true, null);
                }
            }

            @Override
            public void failure(APIError error) {
                // Failures only show a snackbar, anchored on btnView, and leave the screen and
                // local data unchanged.
                Helper.showErrorSnackbar(RequestDetailsActivity.this, btnView, error.getMessage());
            }
        });
    }

    /**
     * Shows the visitor's name and photo in a plain AlertDialog whose whole content comes from
     * getOriginalImageView; the appointment argument is passed through to that method.
     */
    public void displayOriginalImage(int appointment, String visitorName, String url) {
        builder = new AlertDialog.Builder(context);
        builder.setView(getOriginalImageView(appointment, visitorName, url));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * to get the image view for original image view
     */
    private View getOriginalImageView(int appointment, String visitorName, String url) {
        // Inflated with no parent, since the AlertDialog builder takes the view and lays it out.
        View refrenceView = LayoutInflater.from(context).inflate(R.layout.display_original_image_dialogue,
                null, false);
        ImageView ivOriginal = refrenceView.findViewById(R.id.ivDisplayOriginal);
        TextView tvOgImageVisitorName = refrenceView.findViewById(R.id.tvOgImageVisitorName);

        try {
            tvOgImageVisitorName.setText(visitorName);
            if (url != null) {
                // NO_CACHE and NO_STORE make Picasso skip its memory cache on read and write, so
                // the enlarged photo is fetched again on each open and is not kept in memory.
                Picasso.with(context).load(url)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .placeholder(R.drawable.ph_loading)
                        .error(R.drawable.ph_dummy_image)
                        .into(ivOriginal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return refrenceView;
    }

    /**
     * Asks the server to send the appointment mail, keyed on the group id when there is one and on
     * the appointment id otherwise. Its result is only logged.
     */
    private void SendMail(int apptGroupId,int appointmentId) {
        int mailId = 0;
      // The group id wins only when it is positive: group 0 with appointment 57 gives mailId 57,
      // and group 12 gives 12.
      if(apptGroupId>0){
          mailId = apptGroupId;
      }else {
          mailId = appointmentId;
      }
        Log.d("TAG","\n Appointment id ="+appointmentId+"\n Appointment Group ID = "+apptGroupId);
        // The sendMail call takes the same device id, tokens and client fields as the edit call,
        // plus the chosen id, the fixed type C and the user's BDB id.
        Call<CommonResponse> call = RestClient.getApiInterface().sendMail(Dependices.
                        getDeviceImei(RequestDetailsActivity.this), Dependices.getDeviceToken
                        (RequestDetailsActivity.this), Dependices.getApiToken
                        (RequestDetailsActivity.this), "Mobile", "YOUR_API_KEY",
                "Android", mailId, "C", mUserDetails.getBDBId());

        // The resolver is built with both flags false, unlike the edit call. Success and failure
        // both end in a log line only.
        call.enqueue(new ResponseResolver<CommonResponse>(RequestDetailsActivity.this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                if (commonResponse.isSuccess()) {
                    Log.d("TAG", "Mail sent successfully");

                } else {
                    Log.d("TAG", "Mail sending failed");
                }

            }

            @Override
            public void failure(APIError error) {
                Log.d("TAG", "Mail sending failed");
            }
        });
    }

}
