/*
 * Shows one VIP visitor request passed in through the launching Intent: the host's name, contact
 * details and appointment times, a status badge, and a single visitor row with a photo loaded over
 * the network. onCreate inflates the layout and calls init. When there is no network, init offers
 * a retry/exit dialog; otherwise it binds the views, reads the signed-in user and then fills the
 * screen from the intent extra. setDataToLayout also builds a VisitorDetails from the request and
 * keeps it in a field, so tapping the row can hand it to VisitorDetailsActivity with an isVip
 * flag. intViews must run before setDataToLayout, which writes straight into the bound views.
 */
package info.renmeren.bdbmember.viratallottee;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.VipCreateDetails;
import info.renmeren.bdbmember.model.VipVstrReqIdProofList;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.model.VisitorProof;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;

import java.util.ArrayList;

/**
 * Acts as its own click listener, so the back icon, the visitor row and its photo all arrive at
 * one onClick switch keyed by view id.
 */
public class VipDetailsActivity extends AppCompatActivity implements View.OnClickListener{

    public Context context;
    /**
     * Holds the no-network dialog so that a retry can dismiss the previous one before a new one is
     * shown.
     */
    private Dialog mDialog;
    /**
     * Signed-in user read in init; its BDB id goes into the photo URL, so it has to be set before
     * setDataToLayout runs.
     */
    private UserDetails mUserDetails;

    /**
     * Request handed over by the launching screen; it stays null when the extra is absent, and
     * onClick then does nothing for the row.
     */
    private VipCreateDetails vipCreateDetails = null;

    private ImageView ivBack;
    private ImageView ivMenu;
    private TextView tvHeader;

    private TextView tvStatus;
    private TextView tvParkingOpted;
    private TextView tvParkingOptedLabel;

    private TextView tvVehicleNo;
    private TextView tvVehicleNoLabel;

    private TextView tvHostName;
    private TextView tvHostEmail;
    private TextView tvHostMobile;

    private TextView tvStartTime;
    private TextView tvEndTime;

    private TextView tvVisitorsCount;

    private LinearLayout llVisitors;
    /**
     * Built in setDataToLayout from the request and reused by onClick as the extra passed to the
     * visitor detail screen.
     */
    VisitorDetails visitorDetails;
    AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_details);

        init();
    }

    /**
     * Connectivity is checked before anything is bound; while offline the layout stays empty until
     * a retry finds a connection.
     */
    private void init() {
        this.context = this;
        if (!Util.isNetworkAvailable(this)) {
            // Dismissing the old dialog before creating a new one keeps repeated offline retries
            // from stacking dialogs.
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            mDialog = new CustomAlertDialog.Builder(this)
                    .setMessage(R.string.error_internet_not_connected)
                    .setPositiveButton(R.string.text_retry,
                            new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick() {
                                    // Retry re-enters init, so the connectivity check runs again;
                                    // each retry that still finds no network shows a fresh dialog.
                                    init();
                                }
                            }).setNegativeButton(getString(R.string.text_exit),
                            new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick() {
                                    finish();
                                }
                            }).show();
        } else {
            // Views must be found first, because getIntentData ends in setDataToLayout writing to
            // them, and the user must be read before the photo URL is built.
            intViews();

            mUserDetails = Dependices.getUserDetails(this);

            getIntentData();
        }
    }

    /**
     * Gets intent data.
     */
    private void getIntentData() {
        if (getIntent() != null) {
            // The extra is read as a Serializable under the CLICKED_MEETING_DETAILS key; if it is
            // missing the result is null and the views keep their layout defaults.
            vipCreateDetails = (VipCreateDetails) getIntent().getSerializableExtra(AppConstant.INTENTS.CLICKED_MEETING_DETAILS.toString());
            if (vipCreateDetails!=null) {
                setDataToLayout(vipCreateDetails);
            }
        }
    }

    /**
     * Sets data to layout.
     * Set data to the views
     */
    private void setDataToLayout(VipCreateDetails objMeetingDetails) {

        // Only the first entry of the status list is used, for both the badge colour and its text;
        // an empty or null list hides the badge.
        if (objMeetingDetails.getVIPVisitorReqStatus() != null && !objMeetingDetails.getVIPVisitorReqStatus().isEmpty()) {
            tvStatus.setVisibility(View.VISIBLE);

            // The cast expects the status view's background to be a shape drawable; recolouring it
            // changes the badge colour while keeping its shape.
            GradientDrawable bgShape = (GradientDrawable) tvStatus.getBackground();
            bgShape.setColor(Helper.getStatusColor(this, objMeetingDetails.getVIPVisitorReqStatus().get(0).getStatus()));

            tvStatus.setText(objMeetingDetails.getVIPVisitorReqStatus().get(0).getStatus());
        } else {
            tvStatus.setVisibility(View.GONE);
        }

        // Builds "first last - bdbId" by plain concatenation, e.g. first name A, last name B and
        // id 7 give "A B - 7".
        tvHostName.setText(objMeetingDetails.getHostFirstName() + " " + objMeetingDetails.getHostLastName() + " - " + objMeetingDetails.getBDBId());

        if (objMeetingDetails.getHostEmailId() != null && !objMeetingDetails.getHostEmailId().trim().isEmpty()) {
            tvHostEmail.setVisibility(View.VISIBLE);
            tvHostEmail.setText(objMeetingDetails.getHostEmailId());
        } else {
            tvHostEmail.setVisibility(View.GONE);
        }

        // A blank or null number hides the field even when an ISD code is present; with both set
        // they are trimmed and joined, e.g. " 91 " and "98765 " give "91-98765".
        if (objMeetingDetails.getHostMobileNo() != null && !objMeetingDetails.getHostMobileNo().trim().isEmpty()) {
            if (objMeetingDetails.getHostISDCode() != null && !objMeetingDetails.getHostISDCode().trim().isEmpty()) {
                tvHostMobile.setText(objMeetingDetails.getHostISDCode().trim() + "-" + objMeetingDetails.getHostMobileNo().trim());
            } else {
                tvHostMobile.setText(objMeetingDetails.getHostMobileNo().trim());
            }

            tvHostMobile.setVisibility(View.VISIBLE);
        } else {
            tvHostMobile.setVisibility(View.GONE);
        }

        // Start and end times arrive as UTC strings and are shown converted to local time; a blank
        // value hides its row.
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

        // Parking and vehicle rows are hidden together with their labels unconditionally, and
        // nothing in this method fills them.
        tvParkingOpted.setVisibility(View.GONE);
        tvParkingOptedLabel.setVisibility(View.GONE);
        tvVehicleNo.setVisibility(View.GONE);
        tvVehicleNoLabel.setVisibility(View.GONE);

        // These locals stay null and fill the VisitorDetails constructor slots that the VIP
        // request does not supply.
        String STDCode=null;
        String phone=null;

        // The built visitor's status is fixed to Pending rather than taken from the status list
        // shown in the badge.
        String reqStatus = AppConstant.VISITOR_STATUS.Pending.toString();


        String QRCode=null;
        String gender=null;
        String age=null;
        String OTP=null;
        String reqRemarks=null;
        String verifiedBy=null;
        String verifiedDate=null;

        String modifiedBy=null;

        String appointment=null;
        ArrayList<VisitorProof> visitorProofs = new ArrayList<>();
        // Each id proof of the request is copied into a VisitorProof whose last two fields are
        // empty strings; a request with no proofs yields an empty list, not null.
        for (VipVstrReqIdProofList vipVstrReqIdProofList : objMeetingDetails.getVipVstrReqIdProofList()) {
            VisitorProof visitorProof = new VisitorProof(vipVstrReqIdProofList.getVIPVisitorReqIdPrfId(),
                    vipVstrReqIdProofList.getVIPVisitorRequestId(),
                    vipVstrReqIdProofList.getIdProofId(),
                    vipVstrReqIdProofList.getIdProofName(),
                    vipVstrReqIdProofList.getIdProofNo(),
                    vipVstrReqIdProofList.getIdProofDoc(),
                    vipVstrReqIdProofList.getIdProofExt(),
                    "",
                    ""
            );
            visitorProofs.add(visitorProof);
        }

        // The request id becomes the appointmentVisitorId, and appointmentId is fixed at 0. The
        // photo request below sends the request id, the id the VIP photo is uploaded under.
        visitorDetails =new VisitorDetails(objMeetingDetails.getVIPVisitorRequestId(),//int appointmentVisitorId,
                0,//int appointmentId,
                objMeetingDetails.getVstrFirstName(),//String firstName,
                objMeetingDetails.getVstrLastName(),//String lastName,
                objMeetingDetails.getVstrEmailId(),//String emailId,
                objMeetingDetails.getVstrISDCode(),//String iSDCode,
                objMeetingDetails.getVstrMobileNo(),//String mobileNo,
                objMeetingDetails.getVstrCompany(),//String company,
                STDCode,//String stdCode,
                phone,//	String phoneNo,
                reqStatus,//String reqStatus,
                objMeetingDetails.getVstrAddress1(),//String address1,
                objMeetingDetails.getVstrAddress2(),//String address2,
                objMeetingDetails.getVstrAddress3(),//	String address3,
                objMeetingDetails.getVstrCity(),//String city,
                objMeetingDetails.getVstrState(),//String state,
                objMeetingDetails.getVstrCountry(),//String country,
                objMeetingDetails.getVstrPincode(),//String pinCode,
                QRCode,//String qrCode,
                gender,//String gender,
                age,//String age,
                OTP,//String oTP,
                reqRemarks,//String remarks,
                verifiedBy,//String verifiedBy,
                verifiedDate,//String verifiedDate,
                modifiedBy,//String modifiedBy,
                appointment,//String appointment,
                false,//boolean isNew,
                false,//boolean isSelected,
                false,//Boolean isExpectedInPast,
                false,//Boolean isUpcoming,
                false,//Boolean isComplete,
                false,//Boolean isFetchProofList
                null,//ArrayList<String> appointmentVisitorToProofList
                visitorProofs
                , "");

            if (visitorDetails != null) {
                // Inflated without a parent; the row is attached to the visitors container only by
                // addView at the end.
                View child = getLayoutInflater().inflate(R.layout.item_list_visitors, null);

                ImageView ivVisitorPic = child.findViewById(R.id.list_visitors_iv_pic);
                TextView tvVisitorName= child.findViewById(R.id.list_visitors_tv_name);
                TextView tvVisitorEmail= child.findViewById(R.id.list_visitors_tv_email);
                TextView tvVisitorMobile= child.findViewById(R.id.list_visitors_tv_mobile);
                LinearLayout llEditable= child.findViewById(R.id.list_visitors_ll_editable);
                ImageView ivApprove= child.findViewById(R.id.list_visitors_iv_approve);
                ImageView ivReject= child.findViewById(R.id.list_visitors_iv_delete);
                ImageView ivEdit= child.findViewById(R.id.list_visitors_iv_edit);

                // set tag
                child.setTag(0);

                ivApprove.setTag(0);
                ivReject.setTag(0);
                ivVisitorPic.setTag(0);

                // Both the photo and the row report to onClick, where only the
                // list_visitors_ll_main id has a case; clicks from other ids fall through to
                // default.
                ivVisitorPic.setOnClickListener(this);
                child.setOnClickListener(this);

                tvVisitorName.setText(visitorDetails.getFirstName() + " " + visitorDetails.getLastName());

                // The email line is hidden, and the view held in tvVisitorMobile shows the request
                // status text instead of a number.
                tvVisitorEmail.setVisibility(View.GONE);


                // Because reqStatus was fixed to Pending above, the first test fails and the inner
                // Pending branch runs, showing "Pending"; approve and reject listeners are wired
                // only in the innermost else.
                if (visitorDetails.getReqStatus() != null && !visitorDetails.getReqStatus().trim().isEmpty()
                        && !visitorDetails.getReqStatus().trim().toLowerCase().equals(AppConstant.VISITOR_STATUS.Pending.toString().toLowerCase())) {
                    tvVisitorMobile.setVisibility(View.VISIBLE);
                    tvVisitorMobile.setText(visitorDetails.getReqStatus());
                } else {
                    if(visitorDetails.getReqStatus().trim().toLowerCase().equals(AppConstant.VISITOR_STATUS.Pending.toString().toLowerCase())){
                        tvVisitorMobile.setVisibility(View.VISIBLE);
                        tvVisitorMobile.setText(visitorDetails.getReqStatus());
                    }
                    else {
                        tvVisitorMobile.setVisibility(View.VISIBLE);
                        tvVisitorMobile.setText(visitorDetails.getReqStatus());

                        llEditable.setVisibility(View.VISIBLE);
                        ivApprove.setVisibility(View.VISIBLE);
                        ivReject.setVisibility(View.VISIBLE);
                        ivEdit.setVisibility(View.GONE);

                        ivApprove.setOnClickListener(this);
                        ivReject.setOnClickListener(this);

                    }
                }
                // The reject icon is made visible after the branches, whichever one ran.
                ivReject.setVisibility(View.VISIBLE);



                // Visitor photo request
                String picUrl = BuildConfig.GET_IMAGE + "UuId=" +
                        Dependices.getDeviceImei(this)
                        + "&FcmId=" + Dependices.getDeviceToken(this)
                        + "&LoginToken=" + Dependices.getApiToken(this)
                        + "&ApiKey=API_KEY_PLACEHOLDER&VIPAppointmentVisitorId=" + visitorDetails.getAppointmentVisitorId()
                        + "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();

                // Picasso shows the loading drawable while fetching, scales the image to fit the
                // view, and shows the dummy image if the load fails.
                Picasso.with(this)
                        .load(picUrl)
                        .error(R.drawable.ph_dummy_image)
                        .fit()
                        .placeholder(R.drawable.ph_loading)
                        .into(ivVisitorPic);

                // Each call of setDataToLayout appends exactly one row to the container.
                llVisitors.addView(child);
            }

    }

    /**
     * Init views.
     * Init all the views
     */
    private void intViews() {

        // The shared toolbar is reused with the menu hidden and back shown, and the header takes
        // the pending-request title string.
        this.tvHeader = findViewById(R.id.toolbar_tv_header);
        this.ivMenu = findViewById(R.id.toolbar_iv_menu);
        this.ivBack = findViewById(R.id.toolbar_iv_back);


        this.tvStatus = findViewById(R.id.request_details_tv_status);

        this.tvHostName = findViewById(R.id.meeting_details_tv_host_name);
        this.tvHostEmail = findViewById(R.id.meeting_details_tv_host_email);
        this.tvHostMobile = findViewById(R.id.meeting_details_tv_host_mobile);

        this.tvStartTime= findViewById(R.id.meeting_details_tv_start_time);
        this.tvEndTime = findViewById(R.id.meeting_details_tv_end_time);

        this.tvParkingOptedLabel = findViewById(R.id.request_details_tv_parking_opted_label);
        this.tvParkingOpted = findViewById(R.id.meeting_details_tv_parking_opted);

        this.tvVehicleNoLabel = findViewById(R.id.request_details_tv_vehicle_no_label);
        this.tvVehicleNo = findViewById(R.id.meeting_details_tv_vehicle_no);

        this.tvVisitorsCount = findViewById(R.id.meeting_details_tv_visitor_count);

        this.llVisitors = findViewById(R.id.meeting_details_ll_visitors);

        tvHeader.setText(getResources().getString(R.string.pending_request_tv_header));

        ivMenu.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_visitors_ll_main:
                // Opens the visitor detail screen with the built VisitorDetails and isVip set to
                // true; both the request and the built visitor must exist.
                if (v.getTag() != null) {
                    if (vipCreateDetails!=null && visitorDetails!= null) {
                        Intent intent = new Intent(this, VisitorDetailsActivity.class);
                        intent.putExtra(AppConstant.INTENTS.CLICKED_VISITOR_DETAILS.toString(), visitorDetails);
                        intent.putExtra("isVip",true);
                        startActivity(intent);
                    }
                }
                break;


            // The back icon simply closes this activity and returns to the previous screen.
            case R.id.toolbar_iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
