/*
 * Shows one visitor's details, passed in through the launching intent, on a read-only screen. init
 * first checks the network; without it, a custom dialog offers retry, which reruns init, or exit.
 * With a network it binds the views, loads the signed-in user's details, then reads the intent's
 * visitor and VIP flag and fills the layout, so view binding must come before getIntentData.
 * mVisitorDetails, isVip and mUserDetails are shared by setDataToLayout and onClick, which both
 * pick the photo source. Tapping the photo opens a dialog that loads that source at full size
 * without Picasso's memory cache.
 */
package info.renmeren.bdbmember.viratallottee;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.model.VisitorProof;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.LocaleHelper;
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.customview.CircleImageView;
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;

import java.io.File;

public class VisitorDetailsActivity extends BaseActivity implements AppConstant {


    /**
     * Holds the no-network dialog currently shown, so each retry can dismiss the old one before
     * building a new one instead of stacking them.
     */
    private Dialog mDialog;


    private TextView tvHeader;
    private ImageView ivMenu, ivBack;

    private CircleImageView ivVisitorPic;
    private TextView tvName, tvMobile, tvCountry, tvEmailLabel, tvEmail, tvAddress, tvPincode, tvCity,
            tvState, tvProofLabel, tvCompany, tvCityLabel, tvCompanyLable, tvStateLabel;
    private LinearLayout llPincode, llCityState, llProofs;

    /**
     * Stays null until getIntentData finds the extra; while null, the layout is left unfilled and
     * tapping the photo does nothing.
     */
    private VisitorDetails mVisitorDetails = null;
    private UserDetails mUserDetails;
    /**
     * Read from the "isVip" intent extra, defaulting to false; it only decides which query
     * parameter carries the visitor id in the server photo URL: VIPAppointmentVisitorId instead of
     * AppointmentVisitorId.
     */
    Boolean isVip = false;

    /**
     * Set to this activity in init and used by the image dialog, so displayOriginalImage needs
     * init to have run first.
     */
    public Context context;
    public AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_visitor_details);

        init();
    }

    /**
     * The base context is replaced by what LocaleHelper.onAttach returns, so strings and layouts
     * read through this activity come from that context's configuration.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    /**
     * Runs from onCreate and again from the retry button, so it can run several times in one
     * activity; each run rechecks the network before touching views or data.
     */
    private void init() {
        context=VisitorDetailsActivity.this;
        if (!Util.isNetworkAvailable(this)) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            // show() is called right away; the retry listener calls init again, which either shows
            // a fresh dialog or goes on to load the screen.
            mDialog = new CustomAlertDialog.Builder(this)
                    .setMessage(R.string.error_internet_not_connected)
                    .setPositiveButton(R.string.text_retry, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            init();
                        }
                    })
                    .setNegativeButton(getString(R.string.text_exit), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            VisitorDetailsActivity.this.finish();
                        }
                    })
                    .show();

        } else {

            // Must run before getIntentData, because setDataToLayout writes straight into these
            // view fields.
            intViews();

            // Supplies the BdbId parameter of the server photo URLs built in setDataToLayout and
            // onClick.
            mUserDetails = Dependices.getUserDetails(this);

            getIntentData();


        }
    }

    /**
     * Binds the views later filled by setDataToLayout and sets the toolbar to show only the back
     * arrow.
     */
    private void intViews() {

        tvHeader = findViewById(R.id.toolbar_tv_header);

        ivMenu = findViewById(R.id.toolbar_iv_menu);
        ivBack = findViewById(R.id.toolbar_iv_back);

        ivVisitorPic = findViewById(R.id.visitor_details_iv_pic);

        tvName = findViewById(R.id.visitor_details_tv_name);
        tvMobile = findViewById(R.id.visitor_details_tv_mobile);
        tvCountry = findViewById(R.id.visitor_details_tv_country);
        tvEmailLabel = findViewById(R.id.visitor_details_tv_email_label);
        tvEmail = findViewById(R.id.visitor_details_tv_email);
        tvAddress = findViewById(R.id.visitor_details_tv_address);
        llPincode = findViewById(R.id.visitor_details_ll_pincode);
        tvPincode = findViewById(R.id.visitor_details_tv_pincode);
        tvCityLabel = findViewById(R.id.visitor_details_tv_city_label);
        tvCity = findViewById(R.id.visitor_details_tv_city);
        tvStateLabel = findViewById(R.id.visitor_details_tv_state_label);
        tvState = findViewById(R.id.visitor_details_tv_state);
        llCityState = findViewById(R.id.visitor_details_ll_city_state);

        tvProofLabel = findViewById(R.id.visitor_details_tv_proof_label);
        llProofs = findViewById(R.id.visitor_details_ll_proofs);

        tvCompany = findViewById(R.id.visitor_details_tv_company);
        tvCompanyLable = findViewById(R.id.visitor_details_tv_company_label);


        tvHeader.setText(getResources().getString(R.string.visitor_details_tv_header));


        ivMenu.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);


        // Both clicks go to this activity's onClick, which tells them apart by view id.
        ivBack.setOnClickListener(this);
        ivVisitorPic.setOnClickListener(this);


    }

    private void getIntentData() {
        if (getIntent() != null) {

            // The visitor is read as a Serializable under the CLICKED_VISITOR_DETAILS key; if that
            // extra is absent it is null and nothing is filled in.
            mVisitorDetails = (VisitorDetails) getIntent().getSerializableExtra(INTENTS.CLICKED_VISITOR_DETAILS.toString());
            isVip = getIntent().getBooleanExtra("isVip", false);

            if (mVisitorDetails != null) {
                setDataToLayout(mVisitorDetails);
            }

        }
    }

    /**
     * Fills each section from the visitor and treats a value that is null or blank after trimming
     * as missing, so "   " hides its section just like null does.
     */
    private void setDataToLayout(VisitorDetails objVisitorDetails) {


        Log.d("TAG","Objech visitor details = "+objVisitorDetails.getAppointmentVisitorId());

        tvName.setText(objVisitorDetails.getFirstName() + " " + objVisitorDetails.getLastName());

        // Example: ISD code "91" and mobile "9876543210" display as "91-9876543210".
        tvMobile.setText(objVisitorDetails.getISDCode() + "-" + objVisitorDetails.getMobile());

        // Null second and third address lines become empty strings so they don't print as "null";
        // with address1 "12 Main St", address2 null and address3 "Block C" the text is "12 Main St
        // Block C", with two spaces.
        String address2 = "";
        String address3 = "";
        if (objVisitorDetails.getAddress2() == null) {
            address2 = "";
        } else {
            address2 = objVisitorDetails.getAddress2();
        }

        if (objVisitorDetails.getAddress3() == null) {
            address3 = "";
        } else {
            address3 = objVisitorDetails.getAddress3();
        }

        tvAddress.setText(objVisitorDetails.getAddress1() + " " + address2 + " " + address3);
        tvCountry.setText(objVisitorDetails.getCountry());

        // Email and its label are shown or hidden together, so a blank email leaves no empty label
        // behind.
        if (objVisitorDetails.getEmail() != null && !objVisitorDetails.getEmail().trim().isEmpty()) {
            tvEmail.setVisibility(View.VISIBLE);
            tvEmailLabel.setVisibility(View.VISIBLE);
            tvEmail.setText(objVisitorDetails.getEmail());
        } else {
            tvEmail.setVisibility(View.GONE);
            tvEmailLabel.setVisibility(View.GONE);
        }

        if (objVisitorDetails.getCompany() != null && !objVisitorDetails.getCompany().trim().isEmpty()) {
            tvCompany.setVisibility(View.VISIBLE);
            tvCompanyLable.setVisibility(View.VISIBLE);
            tvCompany.setText(objVisitorDetails.getCompany());
        } else {
            tvCompany.setVisibility(View.GONE);
            tvCompanyLable.setVisibility(View.GONE);
        }

        // The pincode row is only ever made visible here; when the pincode is blank, its
        // visibility stays whatever the layout gives it.
        if (objVisitorDetails.getPinCode() != null && !objVisitorDetails.getPinCode().trim().isEmpty()) {
            llPincode.setVisibility(View.VISIBLE);
            tvPincode.setText(objVisitorDetails.getPinCode());
        }

        // These flags record whether city or state was filled, so the shared row is hidden only
        // when both are missing; if only the city is present, the state views keep their layout
        // visibility.
        boolean isCityDetails = false;
        boolean isStateDetails = false;
        if (objVisitorDetails.getCity() != null && !objVisitorDetails.getCity().trim().isEmpty()) {
            tvCity.setVisibility(View.VISIBLE);
            tvCityLabel.setVisibility(View.VISIBLE);
            tvCity.setText(objVisitorDetails.getCity());
            isCityDetails = true;
        }

        if (objVisitorDetails.getState() != null && !objVisitorDetails.getState().trim().isEmpty()) {
            tvState.setVisibility(View.VISIBLE);
            tvStateLabel.setVisibility(View.VISIBLE);
            tvState.setText(objVisitorDetails.getState());
            isStateDetails = true;
        }

        if ((isStateDetails == false) && (isCityDetails == false)) {
            llCityState.setVisibility(View.GONE);
        } else {
            llCityState.setVisibility(View.VISIBLE);
        }

        Log.d("TAG","id proof size = "+objVisitorDetails.getApptVstrIdProofs());
        if (objVisitorDetails.getApptVstrIdProofs() != null && objVisitorDetails.getApptVstrIdProofs().size() > 0) {
            for (int i = 0; i < objVisitorDetails.getApptVstrIdProofs().size(); i++) {
                // Each proof gets its own inflated row with no parent, attached by addView. Proofs
                // with a blank number are skipped, and their row is discarded; with no row left the
                // label and list are hidden below.
                View child = getLayoutInflater().inflate(R.layout.item_list_view_proof, null);
                TextView tvProofDetails = child.findViewById(R.id.view_tv_proof_type_no);

                VisitorProof proofDtls = objVisitorDetails.getApptVstrIdProofs().get(i);

                if (proofDtls.getIdProofNo() != null && !proofDtls.getIdProofNo().trim().isEmpty()) {
                    // Example: a proof named "Passport" with number "X123" shows as "Passport:
                    // X123".
                    tvProofDetails.setText(proofDtls.getIdProofName() + ": " + proofDtls.getIdProofNo());
                    llProofs.addView(child);
                }
            }

        }
        // Counting added rows rather than the proof list covers a null list, an empty list, and a
        // list whose entries all have blank numbers.
        if (llProofs.getChildCount() == 0) {
            tvProofLabel.setVisibility(View.GONE);
            llProofs.setVisibility(View.GONE);
        }


        // A visitor id of 0 means there is no server-side record to fetch from. The photo can only
        // come from the local path, or the placeholder is shown. The photo string is read as a
        // file path and decoded off the main thread at the view's size, as a camera file can be
        // far larger than the view; if it cannot be decoded the view is left empty.
        if(objVisitorDetails.getAppointmentVisitorId() == 0){
            if (objVisitorDetails.getAppointmentVstrPhoto() != null &&
                    objVisitorDetails.getAppointmentVstrPhoto().getPhoto() != null
                    && !objVisitorDetails.getAppointmentVstrPhoto().getPhoto().trim().isEmpty()) {

                Picasso.with(this).load(new File(objVisitorDetails.getAppointmentVstrPhoto().getPhoto())).fit().centerCrop().into(ivVisitorPic);
            }else {
                ivVisitorPic.setImageResource(R.drawable.ph_dummy_image);

            }

        }else {

            if (objVisitorDetails.getAppointmentVstrPhoto() != null &&
                    objVisitorDetails.getAppointmentVstrPhoto().getPhoto() != null
                    && !objVisitorDetails.getAppointmentVstrPhoto().getPhoto().trim().isEmpty()) {

                // A local photo file is preferred even for a visitor with a server record, so no
                // network request is made for it.
                Picasso.with(this).load(new File(objVisitorDetails.getAppointmentVstrPhoto().getPhoto())).fit().centerCrop().into(ivVisitorPic);
            }else {
                // The query parameters are appended straight after BuildConfig.GET_IMAGE with no
                // separator, so that value must end where a parameter can begin. Example for a
                // non-VIP visitor with id 42:
                // "...&AppointmentVisitorId=42&RequestType=Mobile&BdbId=" followed by the user's
                // BdbId.
                String imageURL;
                if (isVip){
                    imageURL=BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(this) +
                            "&FcmId=" + Dependices.getDeviceToken(this) +
                            "&LoginToken=" + Dependices.getApiToken(this) +
                            "&ApiKey=" + "YOUR_API_KEY" + "&VIPAppointmentVisitorId=" + objVisitorDetails.getAppointmentVisitorId() + "&RequestType=Mobile"+
                            "&BdbId=" + mUserDetails.getBDBId();
                }else{
                    imageURL=BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(this) +
                            "&FcmId=" + Dependices.getDeviceToken(this) +
                            "&LoginToken=" + Dependices.getApiToken(this) +
                            "&ApiKey=" + "YOUR_API_KEY" + "&AppointmentVisitorId=" + objVisitorDetails.getAppointmentVisitorId() + "&RequestType=Mobile"+
                            "&BdbId=" + mUserDetails.getBDBId();

                }
                // The loading drawable shows while the request runs, and the dummy image replaces
                // it if the request fails; unlike the local-file case there is no fit(), so the
                // image is decoded at its full size.
                Picasso.with(this)
                        .load(imageURL)
                        .error(R.drawable.ph_dummy_image)
                        .placeholder(R.drawable.ph_loading)
                        .into(ivVisitorPic);

            }
        }


    }


    /**
     * Handles the back arrow and the photo, the two views given this listener in intViews; the
     * base class's onClick runs first for any view.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.toolbar_iv_back:
                finish();
                break;

            // Tapping the photo shows what setDataToLayout shows: the local file when there is one,
            // the placeholder for a visitor whose id is 0, else the server copy. The parameter
            // choice follows the same isVip rule as setDataToLayout.
            case R.id.visitor_details_iv_pic:
                if (mVisitorDetails != null) {
                    String url = "";
                    if (mVisitorDetails.getAppointmentVstrPhoto() != null && mVisitorDetails.getAppointmentVstrPhoto().getPhoto() != null && !mVisitorDetails.getAppointmentVstrPhoto().getPhoto().trim().isEmpty()) {
                        url = Uri.fromFile(new File(mVisitorDetails.getAppointmentVstrPhoto().getPhoto())).toString();
                    } else if (mVisitorDetails.getAppointmentVisitorId() == 0) {
                        // The android.resource URI is built from the package name and the
                        // drawable's resource id, which Picasso loads like any other URI.
                        url = "android.resource://" + getPackageName() + "/" + R.drawable.ph_dummy_image;
                    } else if (isVip){
                        url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(this) + "&FcmId=" + Dependices.getDeviceToken(this) + "&LoginToken=" + Dependices.getApiToken(this) + "&ApiKey=" + "YOUR_API_KEY" + "&VIPAppointmentVisitorId=" + mVisitorDetails.getAppointmentVisitorId() + "&RequestType=Mobile" +"&BdbId=" + mUserDetails.getBDBId();
                    }else{
                        url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(this) + "&FcmId=" + Dependices.getDeviceToken(this) + "&LoginToken=" + Dependices.getApiToken(this) + "&ApiKey=" + "YOUR_API_KEY" + "&AppointmentVisitorId=" + mVisitorDetails.getAppointmentVisitorId()  + "&RequestType=Mobile" + "&BdbId=" + mUserDetails.getBDBId();
                    }

                    String imageUrl = url;
                    String visitorName = "";

                    if(mVisitorDetails!=null && imageUrl != null &&  !imageUrl.equals("")){

                        visitorName = mVisitorDetails.getFirstName()+" "+mVisitorDetails.getLastName();

                        // The caption passed to the dialog is the first and last names joined by
                        // one space.
                        displayOriginalImage(mVisitorDetails.getAppointmentId(),visitorName,imageUrl);

                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * method to display the original image
     *
     * @param appointment it holds the appointment id
     * @param visitorName it holds the visitor name
     * @param imageUrl    it holds the image url
     */
    public void displayOriginalImage(int appointment, String visitorName, String imageUrl) {
        // A new builder replaces the field on each tap, and the dialog's content is a freshly
        // inflated view, so each tap shows an independent dialog.
        builder = new AlertDialog.Builder(context);
        builder.setView(getOriginalImageView(appointment,visitorName,imageUrl));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * method to get the original image
     *
     * @param appointment it holds the appointment id
     * @param visitorName it holds the visitor name
     * @param imageUrl    it holds the image url
     * @return returns the view
     */
    private View getOriginalImageView(int appointment, String visitorName, String imageUrl) {
        // Inflated with no parent because the AlertDialog attaches it through setView.
        View refrenceView = LayoutInflater.from(context).inflate(R.layout.display_original_image_dialogue, null, false);
        ImageView ivOriginal = refrenceView.findViewById(R.id.ivDisplayOriginal);
        TextView tvOgImageVisitorName=refrenceView.findViewById(R.id.tvOgImageVisitorName);
        // Exceptions while filling the view are printed and swallowed, so the dialog still opens
        // even if the name or image could not be set.
        try {

            tvOgImageVisitorName.setText(visitorName);

            if(imageUrl != null){
                // NO_CACHE skips reading from Picasso's memory cache and NO_STORE keeps the result
                // out of it, so each open fetches the image again and the full-size bitmap is not
                // kept in that cache.
                Picasso.with(context)
                        .load(imageUrl)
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


}
