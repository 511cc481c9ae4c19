/*
 * Lets the user edit one visitor passed in through the launching Intent, then returns the edited
 * copy to the caller as the activity result. Startup runs init, then intViews to bind views and
 * listeners, then getIntentData to fill the form. getIntentData then loads the ID proof and
 * country lists from the Dependices cache, or fetches them from the server and loads them again
 * once saved. Leaving the mobile field can trigger a server lookup whose authenticated details
 * overwrite and lock the filled fields. Submit runs isValidForm and, if it passes,
 * updateDataObject builds a new VisitorDetails and finishes.
 */
package info.renmeren.bdbmember.viratallottee;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.fragments.CreateAppointmentFragment;
import info.renmeren.bdbmember.model.AuthVisitorDetails;
import info.renmeren.bdbmember.model.AuthVisitorProof;
import info.renmeren.bdbmember.model.ContactDetails;
import info.renmeren.bdbmember.model.CountryList;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.model.VisitorPhoto;
import info.renmeren.bdbmember.model.VisitorProof;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.retrofit.RestClient;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.util.LocaleHelper;
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.ValidateEditText;
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;
import info.renmeren.bdbmember.util.imagepicker.ImageChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Screen state is shared between the Intent loader, the server callbacks and the click handlers;
 * most views are bound once in intViews and must exist before any other method touches them.
 */
public class EditVisitorActivity extends BaseActivity {
    /**
     * List index of the visitor in the caller, read from the "POSITION" extra and sent back
     * unchanged so the caller knows which entry to replace.
     */
    private int clickedPosition = 0;
    private Dialog mDialog;
    private UserDetails mUserDetails;
    /**
     * The visitor being edited, taken from the "DETAILS" extra; updateDataObject copies its ids
     * and untouched fields into the result.
     */
    private VisitorDetails visitorDetails = null;
    private EditText etCountryCode, etMobile, etFirstName, etLastName, etEmail, etCompanyName, etAddress1, etCity,
            etState, etCountry, etPincode, etAddress2, etAddress3;
    private FrameLayout flAddFromContact, flAddFavorite;
    private ImageView ivUserPic, ivAddFavorite, ivMenu, ivBack;
    private Button btnReset, btnSubmit;
    /**
     * Filled by getSetCountryList and getSetIdProofList from cached lists; both stay null until
     * that data has loaded, so the country popup and proof rebuilds depend on it.
     */
    private String[] arrCountries, arrIdProofs;
    private LinearLayout llProofs;
    private VisitorProof addedProofDetails;
    /**
     * Maps each proof name to its master VisitorProof so updateDataObject can find ids for proof
     * rows the visitor had not filled before.
     */
    private HashMap<String, VisitorProof> hmIdProofs = new HashMap<>();
    private boolean isFavoriteAdded = false;
    private ImageChooser mImageChooser = null;
    private ChosenImage mChosenImage = null;
    private TextView tvHeader, tvISDCode, tvMobile, tvFirstName, tvLastName, tvAddress1, tvCountry, tvProofLabel;
    /**
     * Path of the photo picked in this session; it stays empty unless pickImage delivers an image,
     * and that value goes into the result photo either way.
     */
    private String imagePath = "";
    /**
     * Static, so it outlives this activity; the country watcher and getIntentData write it,
     * isValidForm reads it, and onDestroy sets it back to true so the next instance starts from
     * the same value.
     */
    public static boolean isCountryIndia=true;

    /**
     * Set from the "isVip" extra; it skips the ISD and mobile checks, keeps those fields editable
     * and picks the VIP photo URL.
     */
    boolean isVip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before init, because intViews looks up every view by id in this
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_visitor);
        init();

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity uses it, so strings and
        // resources in this screen come from the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Without a network the form is not built at all; the dialog's retry calls init again, and the
     * form is only set up once a check passes.
     */
    private void init() {
        if (!Util.isNetworkAvailable(this)) {
            // Dismisses any dialog from an earlier failed attempt so repeated retries do not stack
            // dialogs.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = new CustomAlertDialog.Builder(this).setMessage(R.string.error_internet_not_connected)
                    .setPositiveButton(R.string.text_retry, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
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
            // Order matters here: views must be bound before getIntentData writes to them, and
            // mUserDetails must be set before any request reads its BDB id.
            intViews();
            mUserDetails = Dependices.getUserDetails(this);
            getIntentData();
        }
    }

    /**
     * Asks the server for a stored visitor matching the full number (ISD code followed by mobile)
     * and, on success, hands the parsed data to checkSetForVisitorDetails; btnView is only used to
     * anchor the error snackbar.
     */
    private void getVisitorDetails(View btnView, String mobileNumber, final ImageView ivUserPic) {
        Call<CommonResponse> call = RestClient.getApiInterface().getVisitorDetails(Dependices.getDeviceImei(this), Dependices.getDeviceToken(this), Dependices.getApiToken(this), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), mobileNumber);
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The login token is saved before checking isSuccess, so the next request uses the
                // token from this response even when the call reports failure.
                Dependices.saveApiToken(EditVisitorActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    // The response data comes back as a generic object, so it is turned back into
                    // JSON and parsed again to get a typed AuthVisitorDetails.
                    String jsonString = gson.toJson(commonResponse.getData());
                    AuthVisitorDetails mResponse = gson.fromJson(jsonString, AuthVisitorDetails.class);
                    checkSetForVisitorDetails(mResponse, ivUserPic);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditVisitorActivity.this, btnView, error.getMessage());
            }
        });
    }

    /**
     * Only acts when the server marks the visitor as authenticated and gives a non-zero id;
     * anything else leaves the form untouched. It overwrites the text fields, rebuilds one proof
     * row per known proof type, then locks every field that ended up non-empty.
     */
    private void checkSetForVisitorDetails(AuthVisitorDetails visitorDetails, ImageView ivUserPic) {
        if (visitorDetails != null && visitorDetails.isAuthenticatedVisitor() && visitorDetails.getAuthenticatedVisitorId() != 0) {
            etFirstName.setText(visitorDetails.getFirstName());
            etLastName.setText(visitorDetails.getLastName());
            etEmail.setText(visitorDetails.getEmail());
            etCompanyName.setText(visitorDetails.getCompany());
            etAddress1.setText(visitorDetails.getAddress1());
            etAddress2.setText(visitorDetails.getAddress2());
            etAddress3.setText(visitorDetails.getAddress3());
            etCountry.setText(visitorDetails.getCountry());
            etPincode.setText(visitorDetails.getPinCode());
            etState.setText(visitorDetails.getState());
            etCity.setText(visitorDetails.getCity());

            // Rows already on screen are dropped first, so the rebuilt list holds exactly one row
            // per entry in arrIdProofs.
            llProofs.removeAllViews();
            for (int i = 0; i < arrIdProofs.length; i++) {
                View child = getLayoutInflater().inflate(R.layout.item_list_proof, null);
                TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                tvProofType.setText(arrIdProofs[i]);
                // Matches a stored document to the row by exact type name; a matching number is
                // filled in and locked, while rows with no match stay empty and editable.
                for (int j = 0; j < visitorDetails.getAuthVstrDoc().size(); j++) {
                    if (arrIdProofs[i].equals(visitorDetails.getAuthVstrDoc().get(j).getType())) {
                        etProofNoNew.setText(visitorDetails.getAuthVstrDoc().get(j).getDocumentNo());
                        etProofNoNew.setEnabled(false);
                    }
                }
                applyValidationForidProof(tvProofType, etProofNoNew);
                llProofs.addView(child);
            }

            // A field is locked only when it has content, so the user can still fill any blank
            // field the server did not supply.
            if (!etCountryCode.getText().toString().isEmpty()){
                etCountryCode.setEnabled(false);
            }
            if (!etFirstName.getText().toString().isEmpty()){
                etFirstName.setEnabled(false);
            }
            if (!etLastName.getText().toString().isEmpty()){
                etLastName.setEnabled(false);
            }
            if (!etEmail.getText().toString().isEmpty()){
                etEmail.setEnabled(false);
            }
            if (!etCompanyName.getText().toString().isEmpty()){
                etCompanyName.setEnabled(false);
            }
            if (!etAddress1.getText().toString().isEmpty()){
                etAddress1.setEnabled(false);
            }
            if (!etAddress2.getText().toString().isEmpty()){
                etAddress2.setEnabled(false);
            }
            if (!etAddress3.getText().toString().isEmpty()){
                etAddress3.setEnabled(false);
            }
            if (!etCountry.getText().toString().isEmpty()){
                etCountry.setEnabled(false);
            }
            if (!etPincode.getText().toString().isEmpty()){
                etPincode.setEnabled(false);
            }
            if (!etState.getText().toString().isEmpty()){
                etState.setEnabled(false);
            }
            if (!etCity.getText().toString().isEmpty()){
                etCity.setEnabled(false);
            }

            // Reset stays usable so the user can clear the server data and unlock the fields
            // again.
            btnReset.setEnabled(true);

            // The photo is fetched by the authenticated visitor id, passing the device, token and
            // user details as query parameters.
            String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(this)
                    + "&FcmId=" + Dependices.getDeviceToken(this) +
                    "&LoginToken=" + Dependices.getApiToken(this) +
                    "&ApiKey=1234567890&AuthenticatedVisitorId=" + visitorDetails.getAuthenticatedVisitorId() +
                    "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();

            Picasso.with(this).load(url).error(R.drawable.ph_dummy_image).fit().placeholder(R.drawable.ph_loading).into(ivUserPic);
            // Disabling the image blocks the click that opens the picker, so the server photo
            // cannot be replaced until Reset enables it again.
            ivUserPic.setEnabled(false);
        }


    }


    /**
     * Binds every view, sets the labels, and attaches the country watcher, the mobile focus
     * listener and the click listeners; any exception is only printed, leaving later fields null.
     */
    private void intViews() {

        try {
            tvHeader = findViewById(R.id.toolbar_tv_header);
            ivMenu = findViewById(R.id.toolbar_iv_menu);
            ivBack = findViewById(R.id.toolbar_iv_back);

            tvISDCode = findViewById(R.id.edit_visitor_tv_country_code);
            tvMobile = findViewById(R.id.edit_visitor_tv_mobile_no);
            tvFirstName = findViewById(R.id.edit_visitor_tv_first_name);
            tvLastName = findViewById(R.id.edit_visitor_tv_last_name);
            tvAddress1 = findViewById(R.id.edit_visitor_tv_address_one);
            tvCountry = findViewById(R.id.edit_visitor_tv_country);
            tvProofLabel = findViewById(R.id.add_visitor_tv_proof_label);

            etCountryCode = findViewById(R.id.edit_visitor_et_country_code);
            etMobile = findViewById(R.id.edit_visitor_et_mobile);
            etFirstName = findViewById(R.id.edit_visitor_et_first_name);
            etLastName = findViewById(R.id.edit_visitor_et_last_name);
            etEmail = findViewById(R.id.edit_visitor_et_email);
            etCompanyName = findViewById(R.id.edit_visitor_et_company_name);
            etAddress1 = findViewById(R.id.edit_visitor_et_address_one);
            etAddress2 = findViewById(R.id.edit_visitor_et_address_second);
            etAddress3 = findViewById(R.id.edit_visitor_et_address_three);
            etCity = findViewById(R.id.edit_visitor_et_city);
            etCountry = findViewById(R.id.edit_visitor_et_country);
            etState = findViewById(R.id.edit_visitor_et_state);
            etPincode = findViewById(R.id.edit_visitor_et_pincode);

            btnReset = findViewById(R.id.edit_visitor_btn_reset);
            btnSubmit = findViewById(R.id.edit_visitor_btn_submit);

            ivUserPic = findViewById(R.id.edit_visitor_iv_pic);

            flAddFromContact = findViewById(R.id.edit_visitor_fl_add_contact);
            flAddFavorite = findViewById(R.id.edit_visitor_fl_add_favorite);
            ivAddFavorite = findViewById(R.id.edit_visitor_iv_add_favorite);
            llProofs = findViewById(R.id.edit_visitor_ll_proofs);

            tvHeader.setText(getString(R.string.edit_visitor_tv_header));
            // Labels go through Helper.fromHtml so markup in these string resources is shown as
            // formatting, not as raw tags.
            tvISDCode.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_country_code)));
            tvMobile.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_mobile_no)));
            tvFirstName.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_first_name)));
            tvLastName.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_last_name)));
            tvAddress1.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_address_one)));
            tvCountry.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_country)));
            // The proof heading is hidden on this screen; proof rows are added to llProofs without
            // it.
            tvProofLabel.setVisibility(View.GONE);

            ivMenu.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);
            // The activity itself is the click listener; onClick dispatches on the view id.
            ivBack.setOnClickListener(this);

            etCountry.setOnClickListener(this);

            // Each change to the country text updates isCountryIndia, swaps the pincode rules and
            // may fill in the ISD code; setText on etCountry from other methods fires it too.
            etCountry.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    Log.d("TAG", "Country data = " + s.toString());
                    // Compared against the default_country string resource; for that country the
                    // pincode becomes numeric with at most 6 characters.
                    if (s.toString().equals(getString(R.string.default_country))){
                        isCountryIndia = true;
                        etPincode.setInputType(InputType.TYPE_CLASS_NUMBER);
                        InputFilter[] inputFilter = new InputFilter[]{
                                new InputFilter.LengthFilter(6)
                        };
                        etPincode.setFilters(inputFilter);

                    }else {
                        isCountryIndia = false;
                        etPincode.setInputType(InputType.TYPE_CLASS_TEXT);
                        // For other countries the pincode becomes text of at most 10 characters,
                        // and the second filter accepts only letters and digits.
                        InputFilter[] inputFilter = new InputFilter[]{
                                new InputFilter.LengthFilter(10),

                                new InputFilter() {
                                    // Returning null keeps the inserted text; returning an empty
                                    // string drops the whole insertion, so pasting "AB-12" inserts
                                    // nothing because '-' fails the check.
                                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                        for (int i = start; i < end; i++) {
                                            if (!Character.isLetterOrDigit(source.charAt(i))) {
                                                return "";
                                            }
                                        }
                                        return null;
                                    }
                                }
                        };
                        etPincode.setFilters(inputFilter);
                    }

                    // The ISD code follows the country only for non-VIP visitors with no mobile
                    // yet, so a number already entered keeps its code. In getIntentData the mobile
                    // is set before the country, which keeps the code loaded from the Intent.
                    if (!isVip && etMobile.getText().toString().isEmpty()){
                        etCountryCode.setText(Util.getIsdCodeForCountry(EditVisitorActivity.this, s.toString()));
                    }
                }
            });


            etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Log.d("TAg", "Has focus");
                    } else {
                        // Look up the visitor once a complete mobile number has been entered
                        Log.d("TAg", "lost focus");
                        // The lookup only runs once the trimmed number reaches the mobile_no_min
                        // resource length. For example, code "44" with mobile "7700900123" is sent
                        // as "447700900123".
                        if (etMobile.getText().toString().trim().length() >= (getResources().getInteger(R.integer.mobile_no_min))) {
                            getVisitorDetails(null, etCountryCode.getText().toString() + etMobile.getText().toString(), ivUserPic);
                        }
                    }
                }
            });

            flAddFavorite.setOnClickListener(this);
            flAddFromContact.setOnClickListener(this);
            ivUserPic.setOnClickListener(this);
            btnReset.setOnClickListener(this);
            btnSubmit.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the Intent extras into the form. Everything below depends on a non-null "DETAILS"
     * extra, including loading the proof and country lists at the end.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            clickedPosition = intent.getIntExtra("POSITION", 0);
            visitorDetails = (VisitorDetails) intent.getSerializableExtra("DETAILS");
            isVip = intent.getBooleanExtra("isVip", false);
            if (visitorDetails != null) {
                etCountryCode.setText(visitorDetails.getISDCode());
                etMobile.setText(visitorDetails.getMobile());
                etFirstName.setText(visitorDetails.getFirstName());
                etLastName.setText(visitorDetails.getLastName());
                etEmail.setText(visitorDetails.getEmail());
                etCity.setText(visitorDetails.getCity());
                etState.setText(visitorDetails.getState());
                etPincode.setText(visitorDetails.getPinCode());
                // Setting the country fires the watcher from intViews, so isCountryIndia and the
                // pincode filters are set here as a side effect.
                etCountry.setText(visitorDetails.getCountry());

                Log.d("TAG", "Country name = "+visitorDetails.getCountry());

                // This only clears the flag; it is never set to true here, so a matching country
                // keeps whatever the watcher stored.
                if (!"India".equals(visitorDetails.getCountry())){
                    isCountryIndia=false;
                }

                if (etCountry.getText().toString().equals(getString(R.string.default_country))){
                    etPincode.setInputType(InputType.TYPE_CLASS_NUMBER);
                }else {
                    etPincode.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                // A second watcher on the same field; both run on each change, and this one only
                // switches the pincode input type.
                etCountry.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        Log.d("TAG", "Country data = " + s.toString());
                        if (s.toString().equals(getString(R.string.default_country))){
                            etPincode.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }else {
                            etPincode.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                    }
                });

                etCompanyName.setText(visitorDetails.getCompany());
                if (visitorDetails.getAddress1()!=null){
                    etAddress1.setText(visitorDetails.getAddress1());
                }
                if (visitorDetails.getAddress2()!=null){
                    etAddress2.setText(visitorDetails.getAddress2());
                }

                if (visitorDetails.getAddress3()!=null){
                    etAddress3.setText(visitorDetails.getAddress3());
                }

                    // Adds one editable row per proof the visitor already has, with validation for
                    // each row's type.
                    if (visitorDetails.getApptVstrIdProofs() != null) {
                        for (int i = 0; i < visitorDetails.getApptVstrIdProofs().size(); i++) {
                            View child = getLayoutInflater().inflate(R.layout.item_list_proof, null);
                            TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                            EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                            tvProofType.setText(visitorDetails.getApptVstrIdProofs().get(i).getIdProofName());
                            etProofNoNew.setText(visitorDetails.getApptVstrIdProofs().get(i).getIdProofNo());
                            applyValidationForidProof(tvProofType, etProofNoNew);
                            llProofs.addView(child);
                        }
                    }


                // A regular visitor is known by number, so the ISD code and mobile are locked; a
                // VIP keeps them editable and gets plain labels.
                if (!isVip) {
                    etMobile.setEnabled(false);
                    etCountryCode.setEnabled(false);
                } else {
                    tvISDCode.setText("ISD Code");
                    tvMobile.setText("Mobile No");
                }

                // With an appointment visitor id of 0 no server URL is built: a non-blank photo
                // path is decoded as a local file, otherwise the placeholder is shown.
                if (visitorDetails.getAppointmentVisitorId() == 0) {

                    if (visitorDetails.getAppointmentVstrPhoto() != null && visitorDetails.getAppointmentVstrPhoto().getPhoto() != null && !visitorDetails.getAppointmentVstrPhoto().getPhoto().trim().isEmpty()) {
                        ivUserPic.setImageBitmap(BitmapFactory.decodeFile(visitorDetails.getAppointmentVstrPhoto().getPhoto()));
                    } else {
                        ivUserPic.setImageResource(R.drawable.ph_dummy_image);
                    }
                } else {
                    // With a non-zero id, a photo path that is present wins over the server copy;
                    // a blank path shows the placeholder, and only a missing photo makes the
                    // server fetch run.
                    if (visitorDetails.getAppointmentVstrPhoto() != null && visitorDetails.getAppointmentVstrPhoto().getPhoto() != null) {
                        if (!visitorDetails.getAppointmentVstrPhoto().getPhoto().trim().isEmpty()) {
                            ivUserPic.setImageBitmap(BitmapFactory.decodeFile(visitorDetails.getAppointmentVstrPhoto().getPhoto()));
                        } else {
                            ivUserPic.setImageResource(R.drawable.ph_dummy_image);
                        }
                    } else {
                        String url = "";

                        // VIP visitors are fetched with the VIPAppointmentVisitorId parameter and
                        // others with AppointmentVisitorId, using the same id value.
                        if (isVip) {
                            url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(this)
                                    + "&FcmId=" + Dependices.getDeviceToken(this) +
                                    "&LoginToken=" + Dependices.getApiToken(this) +
                                    "&ApiKey=1234567890&VIPAppointmentVisitorId=" +
                                    visitorDetails.getAppointmentVisitorId() + "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();
                        } else {

                            url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(this)
                                    + "&FcmId=" + Dependices.getDeviceToken(this) +
                                    "&LoginToken=" + Dependices.getApiToken(this) +
                                    "&ApiKey=1234567890&AppointmentVisitorId=" + visitorDetails.getAppointmentVisitorId() +
                                    "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();
                        }
                        // NO_CACHE and NO_STORE make Picasso skip its memory cache when reading
                        // and writing, so each load requests the current server image.
                        Picasso.with(this).load(url).error(R.drawable.ph_dummy_image).fit().placeholder(R.drawable.ph_loading)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .into(ivUserPic);
                    }
                }

                // For authenticated visitors, every non-empty field is locked, the same way
                // checkSetForVisitorDetails does it after a lookup.
                if (visitorDetails.isAuthenticatedVisitor()){
                    if (!etCountryCode.getText().toString().isEmpty()){
                        etCountryCode.setEnabled(false);
                    }
                    if (!etFirstName.getText().toString().isEmpty()){
                        etFirstName.setEnabled(false);
                    }
                    if (!etLastName.getText().toString().isEmpty()){
                        etLastName.setEnabled(false);
                    }
                    if (!etEmail.getText().toString().isEmpty()){
                        etEmail.setEnabled(false);
                    }
                    if (!etCompanyName.getText().toString().isEmpty()){
                        etCompanyName.setEnabled(false);
                    }
                    if (!etAddress1.getText().toString().isEmpty()){
                        etAddress1.setEnabled(false);
                    }
                    if (!etAddress2.getText().toString().isEmpty()){
                        etAddress2.setEnabled(false);
                    }
                    if (!etAddress3.getText().toString().isEmpty()){
                        etAddress3.setEnabled(false);
                    }
                    if (!etCountry.getText().toString().isEmpty()){
                        etCountry.setEnabled(false);
                    }
                    if (!etPincode.getText().toString().isEmpty()){
                        etPincode.setEnabled(false);
                    }
                    if (!etState.getText().toString().isEmpty()){
                        etState.setEnabled(false);
                    }
                    if (!etCity.getText().toString().isEmpty()){
                        etCity.setEnabled(false);
                    }
                    // Rows are rebuilt so that proofs with a number are shown locked, while proofs
                    // with a null or empty number stay editable.
                    if (visitorDetails.getApptVstrIdProofs() != null) {
                        llProofs.removeAllViews();
                        for (int i = 0; i < visitorDetails.getApptVstrIdProofs().size(); i++) {
                            View child = getLayoutInflater().inflate(R.layout.item_list_proof, null);
                            TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                            EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                            tvProofType.setText(visitorDetails.getApptVstrIdProofs().get(i).getIdProofName());
                            if (visitorDetails.getApptVstrIdProofs().get(i).getIdProofNo()!=null && !visitorDetails.getApptVstrIdProofs().get(i).getIdProofNo().isEmpty()){
                                etProofNoNew.setText(visitorDetails.getApptVstrIdProofs().get(i).getIdProofNo());
                                etProofNoNew.setEnabled(false);
                            }
                            applyValidationForidProof(tvProofType, etProofNoNew);
                            llProofs.addView(child);
                        }
                    }
                }

                // Runs last, so the proof list and country list load after the form has been
                // filled.
                getSetIdProofList();
            }
        }
    }

    /**
     * Takes the proof types from the cache and rebuilds arrIdProofs and hmIdProofs, then moves on
     * to the countries. With an empty or missing cache it fetches from the server instead, and
     * that callback calls this method again.
     */
    private void getSetIdProofList() {
        ArrayList<VisitorProof> mLstProofs = Dependices.getIdProofList(this);
        if (mLstProofs != null && mLstProofs.size() > 0) {
            arrIdProofs = new String[mLstProofs.size()];
            // The map is replaced, not added to, so names from an earlier load do not stay in it.
            hmIdProofs = new HashMap<>();
            for (int i = 0; i < mLstProofs.size(); i++) {
                arrIdProofs[i] = mLstProofs.get(i).getIdProofName();
                hmIdProofs.put(mLstProofs.get(i).getIdProofName(), mLstProofs.get(i));
            }
            getSetCountryList();
        } else {
            getIdProofDetails(null);
        }
    }

    /**
     * Picks input limits for a proof row by the trimmed label text; a label not in these exact
     * strings keeps the EditText's default filters. setFilters replaces any filters set earlier.
     */
    private void applyValidationForidProof(TextView tvProofType, EditText etProofNoNew) {
        if (tvProofType.getText().toString().trim().equals("PAN Card No.")) {
            Log.d("TAG", "Pan card 10");
            // PAN rows allow at most 10 characters, letters and digits only.
            InputFilter[] filters = new InputFilter[]{
                    new InputFilter.LengthFilter(10),

                    new InputFilter() {
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            for (int i = start; i < end; i++) {
                                if (!Character.isLetterOrDigit(source.charAt(i))) {
                                    return "";
                                }
                            }
                            return null;
                        }
                    }
            };

            etProofNoNew.setFilters(filters);
            Log.d("TAG", "Pan card Applied");
        }

        if (tvProofType.getText().toString().trim().equals("Aadhar Card No.")) {
            Log.d("TAG", "Aadharcard 12");
            // Aadhaar rows allow at most 12 characters and bring up the numeric keyboard.
            InputFilter[] filters = new InputFilter[]{
                    new InputFilter.LengthFilter(12)
            };
            etProofNoNew.setFilters(filters);
            etProofNoNew.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        if (tvProofType.getText().toString().trim().equals("Passport No.")) {
            Log.d("TAG", "Passport ");
            // Passport rows use the same rule as PAN: at most 10 characters, letters and digits
            // only.
            InputFilter[] filters = new InputFilter[]{
                    new InputFilter.LengthFilter(10),

                    new InputFilter() {
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            for (int i = start; i < end; i++) {
                                if (!Character.isLetterOrDigit(source.charAt(i))) {
                                    return "";
                                }
                            }
                            return null;
                        }
                    }
            };

            etProofNoNew.setFilters(filters);
        }

        if (tvProofType.getText().toString().trim().equals("Driving License No.")) {

            Log.d("TAG", "Driving Licence");
            // Driving licence rows allow up to 20 characters. A single typed character must be a
            // letter, digit, space or one of . , ( ) / \ - _ so typing '@' is dropped. Longer
            // inserts only lose @, $ and #, so pasting "AB@12" becomes "AB12".
            InputFilter[] filters = new InputFilter[]{
                    new InputFilter.LengthFilter(20),
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.toString().length() > 1) {
                                // Returning the altered text makes the EditText insert it in place
                                // of what was pasted.
                                source = source.toString().replace("@", "").replace("$", "").replace("#", "");
                            } else if (source.equals("")) { // for backspace
                                return source;
                            } else {
                                if (source.toString().matches("[a-zA-Z0-9\\.\\,\\(\\)\\ \\/\\\\\\-\\_ ]+$")) {
                                    return source;
                                } else {
                                    return "";
                                }
                            }
                            return source;
                        }
                    }
            };
            etProofNoNew.setFilters(filters);
        }


        if (tvProofType.getText().toString().trim().equals("Other Id's No.")) {
            Log.d("TAG", "Other no");
            // Other ID rows use the same 20 character limit and character rules as driving licence
            // rows.
            InputFilter[] filters = new InputFilter[]{
                    new InputFilter.LengthFilter(20),
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            if (source.toString().length() > 1) {
                                source = source.toString().replace("@", "").replace("$", "").replace("#", "");
                            } else if (source.equals("")) { // for backspace
                                return source;
                            } else {
                                if (source.toString().matches("[a-zA-Z0-9\\.\\,\\(\\)\\ \\/\\\\\\-\\_ ]+$")) {
                                    return source;
                                } else {
                                    return "";
                                }
                            }
                            return source;
                        }
                    }
            };
            etProofNoNew.setFilters(filters);
        }
    }

    /**
     * Fills arrCountries with country names from the cache, or fetches the list when the cache is
     * empty; the fetch callback saves it and calls this method again.
     */
    private void getSetCountryList() {
        ArrayList<CountryList> mLstCountries = Dependices.getCountryList(this);
        if (mLstCountries != null && mLstCountries.size() > 0) {
            arrCountries = new String[mLstCountries.size()];
            for (int i = 0; i < mLstCountries.size(); i++) {
                arrCountries[i] = mLstCountries.get(i).getCountryName();
            }
        } else {
            getCountryDetails(null);
        }
    }

    /**
     * Fetches the proof types, saves the JSON through Dependices and reloads them with
     * getSetIdProofList; a failure only shows a snackbar.
     */
    private void getIdProofDetails(View btnView) {
        Call<CommonResponse> call = RestClient.getApiInterface().getProofDetails(Dependices.getDeviceImei(this), Dependices.getDeviceToken(this), Dependices.getApiToken(this), "Mobile", "1234567890", "Android", mUserDetails.getBDBId());
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(EditVisitorActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    Dependices.saveIdProofDetails(EditVisitorActivity.this, jsonString);
                    getSetIdProofList();
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditVisitorActivity.this, btnView, error.getMessage());
            }
        });

    }

    /**
     * Same pattern for countries: fetch, save to the cache, then reload with getSetCountryList.
     */
    private void getCountryDetails(View btnView) {
        Call<CommonResponse> call = RestClient.getApiInterface().getCountryList(Dependices.getDeviceImei(this), Dependices.getDeviceToken(this), Dependices.getApiToken(this), "Mobile", "1234567890", "Android", mUserDetails.getBDBId());
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(EditVisitorActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    Dependices.saveCountryList(EditVisitorActivity.this, jsonString);
                    getSetCountryList();
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditVisitorActivity.this, btnView, error.getMessage());
            }
        });

    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles its own clicks first; the switch below then handles this screen's
        // views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.edit_visitor_btn_reset:
                clearAddData();
                break;

            case R.id.edit_visitor_btn_submit:
                // Nothing is returned unless every check passes; isValidForm shows its own error
                // messages.
                if (isValidForm(v)) {
                    updateDataObject();
                }
                break;

            case R.id.edit_visitor_et_country:
                // Opens a picker over arrCountries that writes the chosen name into etCountry,
                // which fires the country watchers.
                Helper.showSelectablePopup(EditVisitorActivity.this, getString(R.string.dialog_countries_tv_header), arrCountries, etCountry, true, true);
                break;

            case R.id.edit_visitor_fl_add_contact:
                // The contact picker only opens when Helper reports the read-contacts permission
                // as granted; its result comes back in onActivityResult under 8666.
                if (Helper.isReadContactsPermissionGranted(this)) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 8666);
                }
                break;

            case R.id.edit_visitor_fl_add_favorite:
                // Only flips the flag and swaps the icon here.
                if (isFavoriteAdded) {
                    isFavoriteAdded = false;
                    ivAddFavorite.setImageResource(R.drawable.ic_add_fav_off);
                } else {
                    isFavoriteAdded = true;
                    ivAddFavorite.setImageResource(R.drawable.ic_add_fav_on);
                }
                break;

            case R.id.edit_visitor_iv_pic:
                pickImage(ivUserPic);
                break;
            case R.id.toolbar_iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Unlocks every field and clears it, returning the form to the default country and a blank
     * proof list.
     */
    private void clearAddData() {
        // Country code comes from the shared settings on CreateAppointmentFragment, so those
        // settings must already be loaded when Reset is pressed.
        etCountryCode.setText("" + CreateAppointmentFragment.settings.getDefaultCountryCode());
        etMobile.setEnabled(true);
        etCountryCode.setEnabled(true);
        etFirstName.setEnabled(true);
        etLastName.setEnabled(true);
        etEmail.setEnabled(true);
        etCompanyName.setEnabled(true);
        etAddress1.setEnabled(true);
        etAddress2.setEnabled(true);
        etAddress3.setEnabled(true);
        etCountry.setEnabled(true);
        etPincode.setEnabled(true);
        etState.setEnabled(true);
        etCity.setEnabled(true);
        ivUserPic.setEnabled(true);
        etFirstName.setText("");
        etLastName.setText("");
        etEmail.setText("");
        etCompanyName.setText("");
        resetProofData(llProofs);
        etCity.setText("");
        etState.setText("");
        // Setting the default country fires the watchers, which switch the pincode to numeric
        // rules.
        etCountry.setText(getString(R.string.default_country));
        etPincode.setText("");
        etAddress1.setText("");
        etAddress2.setText("");
        etAddress3.setText("");
        // Rows are only rebuilt when the master proof list has loaded; otherwise the rows just
        // cleared by resetProofData stay on screen.
        if (arrIdProofs != null) {
            llProofs.removeAllViews();
        }
        for (int i = 0; arrIdProofs != null && i < arrIdProofs.length; i++) {
            View child = getLayoutInflater().inflate(R.layout.item_list_proof, null);
            TextView tvProofType = child.findViewById(R.id.tv_proof_type);
            EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
            tvProofType.setText(arrIdProofs[i]);
            applyValidationForidProof(tvProofType, etProofNoNew);
            llProofs.addView(child);
        }

        ArrayList<CountryList> mLstCountries = Dependices.getCountryList(this);
        // Chooses the country whose dialing code equals the default code, ignoring case; if
        // several match, the last one in the list wins.
        for (CountryList countryList : mLstCountries != null ? mLstCountries : new ArrayList<CountryList>()) {
            if (countryList.getCountryDailingCode().toString().equalsIgnoreCase(etCountryCode.getText().toString().trim())) {
                etCountry.setText(countryList.getCountryName());
            }
        }

        ivUserPic.setImageResource(R.drawable.ph_dummy_image);
    }

    /**
     * Empties the number in each proof row; it expects every child of llProofs to contain an
     * et_proof_no view.
     */
    private void resetProofData(LinearLayout llProofs) {
        for (int i = 0; i < llProofs.getChildCount(); i++) {
            EditText etProofNo = llProofs.getChildAt(i).findViewById(R.id.et_proof_no);
            etProofNo.setText("");
        }
    }

    /**
     * Builds the edited visitor from the form and the original record, then returns it to the
     * caller with the list position.
     */
    private void updateDataObject() {
         ArrayList<VisitorProof> listProofs;
          VisitorPhoto photoToAdd;
        // The existing photo keeps its ids and modified date while the path is replaced with
        // imagePath; without one, a new photo with id 0 is linked to this visitor.
        if (visitorDetails.getAppointmentVstrPhoto() != null) {
            photoToAdd = new VisitorPhoto(visitorDetails.getAppointmentVstrPhoto().getAppointmentRequestPhotoId(), visitorDetails.getAppointmentVstrPhoto().getAppointmentVisitorId(), imagePath, visitorDetails.getAppointmentVstrPhoto().getModifiedDate());
        } else {
            photoToAdd = new VisitorPhoto(0, visitorDetails.getAppointmentVisitorId(), imagePath, null);
        }
         listProofs = new ArrayList<>();
        for (int i = 0; i < llProofs.getChildCount(); i++) {
            View childView = llProofs.getChildAt(i);
            EditText etProofNo = childView.findViewById(R.id.et_proof_no);
            TextView tvProofType = childView.findViewById(R.id.tv_proof_type);

            // Starts from the master entry with this name, then swaps in the visitor's own proof
            // of the same name if there is one, so its ids are kept.
            VisitorProof addedProofDetails = hmIdProofs.get(tvProofType.getText().toString());
            for (VisitorProof proof : visitorDetails.getApptVstrIdProofs()) {
                if (tvProofType.getText().toString().equals(proof.getIdProofName())) {
                    addedProofDetails = proof;
                }
            }
            // Only the label and the typed number come from the screen; ids, document, extension
            // and modifier are copied from the matched proof.
            VisitorProof proofDetails = new VisitorProof(addedProofDetails.getAppointmentVisitorProofId(), addedProofDetails.getAppointmentVisitorId(),
                    addedProofDetails.getIdProofId(), tvProofType.getText().toString(), Util.getText(etProofNo), addedProofDetails.getIdProofDoc(), addedProofDetails.getIdProofExt(),
                    addedProofDetails.getModifiedBy(), addedProofDetails.getModifiedDate());
            listProofs.add(proofDetails);
        }

        // Editable values are read from the fields and everything else is copied from the original
        // visitorDetails.
        VisitorDetails visitorToAdd = new VisitorDetails(visitorDetails.getAppointmentVisitorId(), visitorDetails.getAppointmentId(), Util.getText(etFirstName),
                Util.getText(etLastName), Util.getText(etEmail), Util.getText(etCountryCode),
                Util.getText(etMobile), Util.getText(etCompanyName), visitorDetails.getSTDCode(), visitorDetails.getPhone(), visitorDetails.getReqStatus(),
                Util.getText(etAddress1), Util.getText(etAddress2), Util.getText(etAddress3), Util.getText(etCity), Util.getText(etState),
                Util.getText(etCountry), Util.getText(etPincode), visitorDetails.getQRCode(), visitorDetails.getGender(),
                visitorDetails.getAge(), visitorDetails.getOTP(), visitorDetails.getReqRemarks(), visitorDetails.getVerifiedBy(), visitorDetails.getVerifiedDate(), visitorDetails.getModifiedBy(),
                visitorDetails.getAppointment(), false, false, false, false, false,
                false, photoToAdd, listProofs, visitorDetails.getDummyText());

        Intent data = new Intent();
        data.putExtra("VISITOR_DETAILS", visitorToAdd);
        data.putExtra("POSITION", clickedPosition);
        // The result code is AppConstant.REQ_CODE_EDIT_VISITOR, not RESULT_OK, so the caller must
        // check for that value.
        setResult(AppConstant.REQ_CODE_EDIT_VISITOR, data);
        finish();

    }

    /**
     * Opens the image chooser for a single image; the result arrives through onActivityResult,
     * which hands it to mImageChooser, which then calls loadImage.
     */
    private void pickImage(final ImageView ivUserPic) {
        mImageChooser = new ImageChooser(new ImageChooser.
                Builder(EditVisitorActivity.this));
        mImageChooser.allowMultipleImages(false);

        mImageChooser.selectImage(new ImageChooser.OnImageSelectListener() {
            @Override
            public void loadImage(List<ChosenImage> list) {
                if (list != null && list.size() > 0) {
                    // show selected images to user
                    mChosenImage = list.get(0);
                    // The thumbnail path is both stored for updateDataObject and decoded into the
                    // ImageView.
                    imagePath = mChosenImage.getThumbnailPath();
                    setImageToImageView(mChosenImage.getThumbnailPath(), ivUserPic);
                }
            }

            @Override
            public void croppedImage(File file) {

            }
        });

    }

    private void setImageToImageView(String thumbnailPath, ImageView ivUserPic) {
        ivUserPic.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the contact pick request started in onClick; a cancelled pick or a null
        // ContactDetails leaves the form unchanged.
        if (requestCode == 8666) {
            if (resultCode == RESULT_OK) {
                ContactDetails contactDetails = Helper.getContactsDetails(EditVisitorActivity.this, data);
                if (contactDetails != null) {
                    etFirstName.setText(contactDetails.getFirstName());
                    etLastName.setText(contactDetails.getLastName());
                    // The mobile is set before the ISD code, so a country watcher triggered later
                    // will not overwrite the code taken from the contact.
                    etMobile.setText(contactDetails.getMobile());
                    etCountryCode.setText(contactDetails.getISDCode());
                }
            }
        } else if (requestCode == Picker.PICK_IMAGE_DEVICE || requestCode == Picker.PICK_IMAGE_CAMERA) {
            // Camera and gallery results go to the chooser created in pickImage, which then calls
            // the listener set there.
            mImageChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The ISD and mobile checks run on their own, but the remaining checks form one else-if chain:
     * only the first one that fails reports an error, so the user fixes issues one at a time.
     */
    private boolean isValidForm(View view) {
        Log.d("TAG", "is country india = "+isCountryIndia);
        boolean isValidForm = true;
        // A failed ISD or mobile check still lets the chain below run, so two errors can show at
        // once.
        if (!isVip) { //If Normal mobile no. The ISD code and mobile number should be validated.
            if (!ValidateEditText.checkCountryCode(null, etCountryCode)) {
                isValidForm = false;
            } else if (!ValidateEditText.checkPhoneNumber(null, etMobile)) {
                isValidForm = false;
            } else if (!ValidateEditText.checkIndiaNumber(null, etCountryCode, etMobile)) {
                isValidForm = false;
            }
        }

        if (!ValidateEditText.checkName(null, etFirstName, true)) {
            isValidForm = false;
        } else if (!ValidateEditText.checkName(null, etLastName, false)) {
            isValidForm = false;
        }
        else if (!ValidateEditText.checkEmail(null, etEmail, true)) {
            isValidForm = false;
        }
        else if (Helper.validateProofNumberLengths(llProofs,null,this)!=0){
            // Helper returns 0 when every proof length is valid and 1 to 5 for PAN, Aadhaar,
            // passport, driving licence and other ID; it is called twice, once to test and once to
            // pick the message.
            switch (Helper.validateProofNumberLengths(llProofs,null,this)){
                case 1:
                    Helper.showErrorSnackbar(this,null,getResources().getString(R.string.tendigitrequiredforpancard));
                    break;
                case 2:
                    Helper.showErrorSnackbar(this,null,getResources().getString(R.string.twelevedigitrequiredforaadhar));
                    break;
                case 3:
                    Helper.showErrorSnackbar(this,null,getResources().getString(R.string.sixdigitrequiredforpassport));
                    break;
                case 4:
                    Helper.showErrorSnackbar(this,null,getResources().getString(R.string.twodigitrequiredfordrivingliecense));
                    break;
                case 5:
                    Helper.showErrorSnackbar(this,null,getResources().getString(R.string.twodigitrequiredforotherid));
                    break;
            }
            isValidForm = false;
        }
        else  if (!etPincode.getText().toString().isEmpty() && isCountryIndia && !ValidateEditText.checkPincode(null, etPincode, true)){
                isValidForm = false;
        }
        else if (!ValidateEditText.genericEmpty(null, etCountry, getString(R.string.error_country_field_empty))) {
                isValidForm = false;

        }
        else if (!Helper.isValidProofAdded(this, llProofs,etCountry)) {
            isValidForm = false;
            Helper.showErrorSnackbar(this, view, getString(R.string.error_passport_field_empty));
        }
         else if (!Helper.isValidIdProofUnique(this, llProofs)) {
            Log.d("TAG", "into validation");
                isValidForm = false;
                Helper.showErrorSnackbar(this, null, getString(R.string.error_duplicate_proofs));
        }
        else if (Dependices.getCountryList(this)!=null) {
            boolean isValid = false;
            ArrayList<CountryList> countryLists = Dependices.getCountryList(EditVisitorActivity.this);
            for (CountryList countryList : countryLists) {
                // The trimmed code must equal some country's dialing code, ignoring case, so " 44
                // " passes if "44" is in the list; this also applies to VIP visitors.
                if (countryList.getCountryDailingCode().equalsIgnoreCase(etCountryCode.getText().toString().trim())) {
                    isValid = true;

                }
            }
            if (!isValid) {
                isValidForm = false;
                Helper.showErrorSnackbar(EditVisitorActivity.this, view, getString(R.string.error_countryCode));
            }
        }

        return isValidForm;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static flag so a later instance does not start with this screen's country
        // choice.
        isCountryIndia=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
