/*
 * Edits an appointment received as a serialized AppointmentDetails extra: the form is filled from
 * it, employees are fetched to check the host, and visitors are added in a full-screen dialog,
 * edited, rejected or made favourites. Adding a visitor chains getSetIdProofList,
 * getSetCountryList and showAddVisitorDialog, each using a stored list or fetching, saving and
 * retrying. The done icon validates, builds a JSON request that Gson reads into AppointmentDetails
 * and sends it; afterwards device photos are uploaded and the update mail requested. Static
 * context, dialog, builder and isCountryIndia are shared with static helpers and reset in
 * onDestroy.
 */
package info.renmeren.bdbmember.viratallottee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.adapter.ParkingRatesListAdapter;
import info.renmeren.bdbmember.adapter.VisitorsListAdapter;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.fragments.CreateAppointmentFragment;
import info.renmeren.bdbmember.model.AppointmentDetails;
import info.renmeren.bdbmember.model.AuthVisitorDetails;
import info.renmeren.bdbmember.model.ContactDetails;
import info.renmeren.bdbmember.model.CountryList;
import info.renmeren.bdbmember.model.FavVisitorDetails;
import info.renmeren.bdbmember.model.ParkingDetails;
import info.renmeren.bdbmember.model.Settings;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.model.VisitorPhoto;
import info.renmeren.bdbmember.model.VisitorProof;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.retrofit.RestClient;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.FileTransferHelper;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.util.LocaleHelper;
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.ValidateEditText;
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;
import info.renmeren.bdbmember.util.dialog.DatePickerFragment;
import info.renmeren.bdbmember.util.imagepicker.ImageChooser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements the time picker's listener so that both time fields share one onTimeSet; mEtTime and
 * mTimeField record which field a result belongs to.
 */
public class EditAppointmentActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener {
    private TextView tvHeader;
    private ImageView ivMenu, ivBack, ivDone;
    private CheckBox cbParking;
    private LinearLayout llProofs;
    private TextView tvAppFor, tvAppStartTime, tvAppEndTime, tvVehicleNo, tvErrorParking,tvShowRates;
    private EditText etStartDate, etEndDate, etStartTime, etEndTime,etVehicleNo;
    private EditText etFirstName, etLastName, etEmail,  etAddress1, etAddress2, etAddress3, etRemarks,etCompanyName,etMobile,etCountryCode,etCountry,etState,etCity,etPincode;
    private AutoCompleteTextView etHostName;

    private Button btnReset, btnSubmit;
    private Dialog mDialog;
    private RecyclerView rvVisitors;
    private FrameLayout btnAddVisitor;
    private FrameLayout flImportContact;
    private FrameLayout flAddFavorite;


    /**
     * Logged-in user read from Dependices in init; it supplies the BDBId sent with every call and
     * the company id used by the employee query.
     */
    private UserDetails mUserDetails;
    /**
     * Paging values sent with the employee-list query; nothing in this class changes them, so
     * every request sends 0 for both.
     */
    private int LAST_ID = 0;
    private int TOTAL_COUNT = 0;
    /**
     * Employees keyed by user id, filled by setHostList; updateAppointment reads the chosen host's
     * name, email, mobile and BDBId from here.
     */
    private HashMap<Integer, UserDetails> hmHosts;
    /**
     * Maps the autocomplete label "First Last - BDBId" to the user id. The host text must be an
     * exact key here to pass isValidAppointmentForm, which is why getIntentData writes the host in
     * the same format.
     */
    private HashMap<String, Integer> hmDummyHosts;
    /**
     * Set from the server's reply to the update; SendMail sends apptGroupId when it is above zero
     * and appointmentId otherwise, and UploadImage only mails once one of them is above zero.
     */
    private int appointmentId = 0,apptGroupId = 0;

    /**
     * Created on each photo tap in the dialog; onActivityResult forwards image results to it.
     */
    private ImageChooser mImageChooser = null;
    private ChosenImage mChosenImage = null;
    /**
     * Thumbnail path of the last picked photo; a new visitor without an authenticated id gets it
     * as its photo, and updateAppointment later hands it to the upload through hmImages.
     */
    private String imagePath = "";
    /**
     * ID proof name to its VisitorProof, built together with arrIdProofs; the submit handler looks
     * up each proof row's label here to find its IdProofId, so row labels and keys must come from
     * the same list.
     */
    private HashMap<String, VisitorProof> hmIdProofs;
    /**
     * Visitors as shown in the list and sent in the update; getIntentData replaces it with the
     * appointment's own list, and saved visitors that get rejected stay in it, flagged rather than
     * removed.
     */
    private ArrayList<VisitorDetails> mLstVisitors = new ArrayList<>();
    private VisitorsListAdapter mListAdapter = null;
    /**
     * Set when a favourite fills the dialog so that the next focus loss on the mobile field skips
     * its own lookup once; onActivityResult starts a lookup for the favourite itself.
     */
    private boolean isFromFavorite = false;
    private boolean isParkingDetailsShown = false;
    /**
     * Marks that the dialog was filled from a phone contact, so that a lookup which finds no
     * authenticated visitor clears it again.
     */
    private boolean isImportContact = false;
    /**
     * Tells the next UploadImage whether the id it uploads for is a favourite id; set just before
     * a favourite photo upload and cleared in onPostExecute.
     */
    private boolean isFavouriteVisitor = false;
    /**
     * arrHosts feeds the host autocomplete; arrIdProofs and arrCountries are filled by the
     * add-visitor chain before the dialog reads them.
     */
    private String[] arrHosts, arrIdProofs, arrCountries;
    private AppointmentDetails appointmentDetails = null;
    private HashMap<String, String> hmImages = new HashMap<>();
    /**
     * Set by SendMail so that uploads finishing later do not request the mail again.
     */
    private boolean sentMailOnce = false;

    private HashMap<String, Integer> hmFavoriteIds = new HashMap<>();
    /**
     * ISD code and mobile joined, of the visitor last found as authenticated; while it is not
     * empty, isValidForm accepts only that exact number. setVisitorListAdapter empties it after
     * each list change.
     */
    private String AuthenticatedMobileNo = "";
    /**
     * Stays null until getIntentData runs; until then, unchecking parking also clears the vehicle
     * number.
     */
    Intent intent = null;
    /**
     * Set by a lookup that finds an authenticated visitor; a submitted visitor then reuses
     * authenticatedVisitorId instead of 0 and carries no new photo. Closing, submitting and
     * onDestroy reset both.
     */
    private boolean isAuthenticatedVisitor = false;
    private int authenticatedVisitorId = 0;
    /**
     * Static so that the static getSettings and displayOriginalImage can reach a context; onCreate
     * sets it to this activity and onDestroy swaps it for the application context.
     */
    public static Context context;
    /**
     * Photo view of the current add-visitor dialog, rebound each time the dialog is built.
     */
    ImageView ivUserPic;
    String url =null;
    /**
     * Static flag driven by the country field: true for the default country string. isValidForm
     * checks the pincode only when true and requires a passport when false; closing, submitting,
     * resetting and onDestroy set it back to true.
     */
    public static boolean isCountryIndia =true;

    /**
     * Target field and its name for the open time picker, needed because onTimeSet only receives
     * the picked time; the name "startTime" also makes it fill the end time.
     */
    private EditText mEtTime;
    private String mTimeField;
    /**
     * Static holders: dialog is the contact confirmation shown by confirmContact, builder the last
     * one used by displayOriginalImage; onDestroy clears both only when this instance still owns
     * context.
     */
    public static AlertDialog dialog;
    public static AlertDialog.Builder builder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_appointment);
        // Set before init so that static helpers called during setup already use this activity as
        // their context.
        context =EditAppointmentActivity.this;
        init();
    }

    /**
     * Wraps the base context through LocaleHelper so that resources resolve in the locale it
     * selects.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Without a network, shows a dialog whose retry calls init again, so setup only runs once a
     * connection is found; exit closes the screen.
     */
    private void init() {
        if (!Util.isNetworkAvailable(this)) {
            // Drops the dialog of an earlier failed attempt so that retries do not stack dialogs.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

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
                            finish();
                        }
                    })
                    .show();
        } else {
            // Views are bound first because getIntentData writes into them, and user details are
            // read before getMembersList because its query uses the company id and BDBId.
            intViews();
            mUserDetails = Dependices.getUserDetails(this);
            getIntentData();
            getMembersList(null);
        }
    }

    /**
     * Binds the toolbar and form views, sets the labels, registers click targets and prepares the
     * visitor list; parking is enabled only when the shared settings allow it.
     */
    private void intViews() {
        tvHeader = findViewById(R.id.toolbar_tv_header);
        ivMenu = findViewById(R.id.toolbar_iv_menu);
        ivBack = findViewById(R.id.toolbar_iv_back);
        ivDone = findViewById(R.id.toolbar_iv_done);

        etHostName = findViewById(R.id.edit_appointment_atv_employee);
        etStartDate = findViewById(R.id.create_appointment_et_start_date);
        etEndDate = findViewById(R.id.create_appointment_et_end_date);
        etStartTime = findViewById(R.id.create_appointment_et_start_time);
        etEndTime = findViewById(R.id.create_appointment_et_end_time);
        etRemarks = findViewById(R.id.create_appointment_et_remarks);
        tvAppFor = findViewById(R.id.edit_appointment_tv_appointment_for);
        tvAppStartTime = findViewById(R.id.edit_appointment_tv_start_time);
        tvAppEndTime = findViewById(R.id.edit_appointment_tv_end_time);
        tvVehicleNo = findViewById(R.id.edit_appointment_tv_vehicle_no);
        tvErrorParking = findViewById(R.id.tvErrorParking);
        etVehicleNo = findViewById(R.id.create_appointment_et_vehicle_no);
        cbParking = findViewById(R.id.create_appointment_cb_parking);
        tvShowRates = findViewById(R.id.edit_appointment_tv_show_parking_dtls);

        btnAddVisitor = findViewById(R.id.edit_appointment_btn_add);
        rvVisitors = findViewById(R.id.create_appointment_rv_visitors);

        // Labels pass through Helper.fromHtml so that markup in the string resources is rendered.
        tvAppFor.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_appointment_for)));
        tvAppStartTime.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_start_time)));
        tvAppEndTime.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_end_time)));
        tvVehicleNo.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_vehicle_no)));
        tvHeader.setText(getString(R.string.edit_appointment_tv_header));

        ivDone.setVisibility(View.VISIBLE);
        ivMenu.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);

        // The activity itself is the click listener; onClick dispatches these views by id.
        ivBack.setOnClickListener(this);
        ivDone.setOnClickListener(this);
        etStartDate.setOnClickListener(this);
        etEndDate.setOnClickListener(this);
        etStartTime.setOnClickListener(this);
        etEndTime.setOnClickListener(this);
        btnAddVisitor.setOnClickListener(this);
        tvShowRates.setOnClickListener(this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvVisitors.setLayoutManager(mLayoutManager);
		rvVisitors.setItemAnimator(new DefaultItemAnimator());
        rvVisitors.setHasFixedSize(true);
        // The visitor list does not scroll on its own and leaves scrolling to the enclosing
        // layout.
        rvVisitors.setNestedScrollingEnabled(false);

        // With null settings parking stays disabled; getIntentData may disable it again from the
        // same settings.
        if (CreateAppointmentFragment.settings != null && CreateAppointmentFragment.settings.isParkingAvailable()) {
            cbParking.setEnabled(true);
        } else {
            cbParking.setEnabled(false);
        }

        // Shows the vehicle number and its label only while parking is checked.
        cbParking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etVehicleNo.setVisibility(View.VISIBLE);
                    tvVehicleNo.setVisibility(View.VISIBLE);
                } else {
                    etVehicleNo.setVisibility(View.GONE);
                    tvVehicleNo.setVisibility(View.GONE);
                    // Before getIntentData has run, unchecking clears the number; afterwards the
                    // text is only hidden, and updateAppointment still sends whatever the field
                    // holds.
                    if(intent ==null){
                       etVehicleNo.setText("");
                    }

                }
            }
        });
    }

    /**
     * Fills the form from the "DETAILS" extra; without that extra nothing is filled and the
     * visitor list stays the empty list created with the field.
     */
    private void getIntentData() {
        intent = getIntent();
        if (intent != null) {
            appointmentDetails = (AppointmentDetails) intent.getSerializableExtra("DETAILS");
            if (appointmentDetails != null) {

                // The host is shown in the same "First Last - id" format as the hmDummyHosts keys,
                // preferring OnBehalfBDBId, then BDBId, and otherwise an empty id; first name A,
                // last name B and OnBehalfBDBId X7 give "A B - X7".
                if (appointmentDetails.getOnBehalfBDBId() != null && !appointmentDetails.getOnBehalfBDBId().trim().isEmpty()) {
                    etHostName.setText(appointmentDetails.getHostFirstName().trim() + " " +
                            appointmentDetails.getHostLastName().trim() + " - " + appointmentDetails.getOnBehalfBDBId().trim());
                } else if(appointmentDetails.getBDBId() != null && !appointmentDetails.getBDBId().trim().isEmpty()) {
                    etHostName.setText(appointmentDetails.getHostFirstName().trim() + " " +
                            appointmentDetails.getHostLastName().trim() + " - " + appointmentDetails.getBDBId().trim());
                }else{
                    etHostName.setText(appointmentDetails.getHostFirstName().trim() + " " +
                            appointmentDetails.getHostLastName().trim() + " - " + (appointmentDetails.getOnBehalfBDBId() == null ? "" : appointmentDetails.getOnBehalfBDBId().trim()));
                }

                etRemarks.setText(appointmentDetails.getApptRemarks());

                // When settings say parking is off, a stored parking request is dropped on the
                // object and an error line shown, so the block below unchecks the box.
                if (CreateAppointmentFragment.settings != null && !CreateAppointmentFragment.settings.isParkingAvailable()) {
                    cbParking.setEnabled(false);
                    if (appointmentDetails.isVisitorParkingRequired()) {
                        appointmentDetails.setVisitorParkingRequired(false);
                        tvErrorParking.setVisibility(View.VISIBLE);
                    }
                }


                // Restores parking from the object: checked shows and fills the vehicle number,
                // unchecked hides and clears it.
                if (appointmentDetails.getVisitorParkingRequired()) {
                    isParkingDetailsShown = true;
                    cbParking.setChecked(true);
                    tvVehicleNo.setVisibility(View.VISIBLE);
                    etVehicleNo.setVisibility(View.VISIBLE);
                    etVehicleNo.setText(appointmentDetails.getVehicleRegistrationNo());
                } else {
                    isParkingDetailsShown = false;
                    cbParking.setChecked(false);
                    tvVehicleNo.setVisibility(View.GONE);
                    etVehicleNo.setVisibility(View.GONE);
                    etVehicleNo.setText("");

                }

                // Server times come as "yyyy-MM-dd'T'HH:mm:ss" and are split into a 12-hour time
                // and a "dd MMM yyyy" date; a time part of 14:30:00 shows as "02:30 PM".
                // Validation and updateAppointment parse these texts back with "dd MMM yyyy hh:mm
                // a".
                etStartTime.setText(DateTimeUtil.convertDate(appointmentDetails.getApptStartDateTime(),
                        "yyyy-MM-dd'T'HH:mm:ss",
                        "hh:mm a"));
                etStartDate.setText(DateTimeUtil.convertDate(appointmentDetails.getApptStartDateTime(),
                        "yyyy-MM-dd'T'HH:mm:ss",
                        "dd MMM yyyy"));

                etEndTime.setText(DateTimeUtil.convertDate(appointmentDetails.getApptEndDateTime(),
                        "yyyy-MM-dd'T'HH:mm:ss",
                        "hh:mm a"));
                etEndDate.setText(DateTimeUtil.convertDate(appointmentDetails.getApptEndDateTime(),
                        "yyyy-MM-dd'T'HH:mm:ss",
                        "dd MMM yyyy"));

                // The appointment's visitors become the working list that dialogs add to and
                // updateAppointment sends.
                mLstVisitors = appointmentDetails.getAppointmentVstr();
                setVisitorListAdapter(mLstVisitors);
            }
        }
    }

    /**
     * Runs the base handler first, then dispatches by view id to the date and time pickers, the
     * add-visitor chain, the parking rates, back, or the update.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.create_appointment_et_end_date:
                showDatePicker(etEndDate, "endDate");
                break;

            case R.id.create_appointment_et_end_time:

                showTimePicker(etEndTime, "endTime");

                break;

            case R.id.create_appointment_et_start_date:
                showDatePicker(etStartDate, "startDate");
                break;

            case R.id.create_appointment_et_start_time:
                showTimePicker(etStartTime, "startTime");
                break;

            // Counts visitors not marked Rejected against the settings limit; with a limit of 5
            // and six visitors of which one is rejected, five are active and 5 > 5 fails, so the
            // limit popup shows instead of the dialog.
            case R.id.edit_appointment_btn_add:
                ArrayList<VisitorDetails> activeVisitors = new ArrayList<>();
                if (mLstVisitors != null) {
                    for (int i = 0; i < mLstVisitors.size(); i++) {
                        if (!mLstVisitors.get(i).getReqStatus().equalsIgnoreCase(AppConstant.VISITOR_STATUS.Rejected.toString())) {
                            activeVisitors.add(mLstVisitors.get(i));
                        }
                    }
                }

                // The dialog opens through getSetIdProofList, which loads ID proofs and countries
                // first.
                if (CreateAppointmentFragment.settings != null && CreateAppointmentFragment.settings.getNoOfVstrInSingleAppt() > activeVisitors.size()) {
                    getSetIdProofList();
                } else {
                    // Missing settings are taken from storage or fetched, but the dialog does not
                    // open on this tap; the next tap uses the loaded limit.
                    if(CreateAppointmentFragment.settings == null){
                        if(Dependices.getSettings(context) != null){
                            CreateAppointmentFragment.settings = Dependices.getSettings(context);
                        }else {
                            getSettings();
                        }
                    }else{
                        Helper.showErrorPopup(context, getString(R.string.error_settings1) + " " + CreateAppointmentFragment.settings.getNoOfVstrInSingleAppt() + " " + getString(R.string.error_settings2), true, null);
                    }
                }
                break;

            // Shows parking rates only when parking is available; otherwise fetches settings when
            // none are loaded, or shows the settings' own parking remark.
            case R.id.edit_appointment_tv_show_parking_dtls: {
                if (CreateAppointmentFragment.settings != null && CreateAppointmentFragment.settings.isParkingAvailable()) {
                    getSetParkingDetailsList();
                }else{
                    if(CreateAppointmentFragment.settings == null){
                        getSettings();
                    }else{
                        Helper.showErrorPopup(context, CreateAppointmentFragment.settings.getParkingAvailableRemarks(), false, null);
                    }
                }
                break;
            }
            case R.id.toolbar_iv_back:
                finish();
                break;

            // The update is sent only after every check in isValidAppointmentForm passes.
            case R.id.toolbar_iv_done:
                if (isValidAppointmentForm()) {
                    updateAppointment(v);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows a date picker and writes the picked date into etDate as "dd MMM yyyy".
     */
    private void showDatePicker(final EditText etDate, final String dateField) {
        DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month starts at 0, hence the +1: day 5 and month 0 are built as
                // "5/1/<year>" and parsed as dd/MM/yyyy into the fifth day of the first month. A
                // null or empty conversion leaves the field unchanged.
                String formattedDate = DateTimeUtil.convertDate(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year, "dd/MM/yyyy", "dd MMM yyyy");
                if(formattedDate != null && ! "".equals(formattedDate)) {
                    etDate.setText(formattedDate);
                }
            }
        }, true, 0).show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Fetches the company's employees for the host field; a reply marked unsuccessful shows its
     * message with a runnable that finishes the activity, and a failure shows a snackbar.
     */
    private void getMembersList(final View btnView) {
        HashMap<String, Object> query = new HashMap<>();
        // UserId and FilterStr are sent empty, with both paging values at 0.
        query.put("UserId", "");
        query.put("CompanyId", mUserDetails.getCompanyId());
        query.put("LastFetchedId", LAST_ID);
        query.put("TotalRecords", TOTAL_COUNT);
        query.put("FilterStr", "");

        Call<CommonResponse> call = RestClient.getApiInterface().getEmployeesList(Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this),
                Dependices.getApiToken(this),
                "Mobile",
                "1234567890",
                "Android",
                mUserDetails.getBDBId(),
                query);
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Every reply carries a login token, saved before success is checked so that later
                // calls send the new one.
                Dependices.saveApiToken(EditAppointmentActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    // Data arrives as a generic object, so it is written back to JSON and read
                    // again with a TypeToken to get typed UserDetails.
                    String jsonString = gson.toJson(commonResponse.getData());
                    ArrayList<UserDetails> lstUsers = gson.fromJson(jsonString, new TypeToken<ArrayList<UserDetails>>() {
                    }.getType());
                    setHostList(lstUsers);
                } else {
                    Runnable closeScreen = new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    };
                    Helper.showErrorPopup(EditAppointmentActivity.this, commonResponse.getMessage(), false, closeScreen);
                }

            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditAppointmentActivity.this, btnView, error.getMessage());
            }
        });
    }

    /**
     * Builds the full-screen add-visitor dialog anew on every call and rebinds the visitor fields
     * to its views, so later callbacks such as onActivityResult write into the latest dialog.
     */
    private void showAddVisitorDialog() {
        try {
            // A fresh dialog starts without a favourite fill, so the mobile field's focus lookup
            // is armed.
            isFromFavorite = false;
            View view = getLayoutInflater().inflate(R.layout.dialog_add_visitor, null);
            mDialog = new Dialog(this,R.style.DialogThemeFullScreen);
            mDialog.setContentView(view);
            mDialog.setCancelable(true);

            // Stretches the dialog window to the full screen in both directions.
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

            if(mDialog != null && !mDialog.isShowing()){
                mDialog.show();
            }

            etCountryCode = mDialog.findViewById(R.id.add_visitor_et_country_code);
            etCountryCode.setText(""+CreateAppointmentFragment.settings.getDefaultCountryCode());
            etMobile = mDialog.findViewById(R.id.add_visitor_et_mobile);
            etFirstName = mDialog.findViewById(R.id.add_visitor_et_first_name);
            etLastName = mDialog.findViewById(R.id.add_visitor_et_last_name);
            etEmail = mDialog.findViewById(R.id.add_visitor_et_email);
            etCompanyName = mDialog.findViewById(R.id.add_visitor_et_company_name);
            etAddress1 = mDialog.findViewById(R.id.add_visitor_et_address_one);
            etAddress2 = mDialog.findViewById(R.id.add_visitor_et_address_two);
            etAddress3 = mDialog.findViewById(R.id.add_visitor_et_address_three);
            llProofs = mDialog.findViewById(R.id.add_visitor_ll_proofs);
            etCity = mDialog.findViewById(R.id.add_visitor_et_city);
            etCountry = mDialog.findViewById(R.id.add_visitor_et_country);
            etState = mDialog.findViewById(R.id.add_visitor_et_state);
            etPincode = mDialog.findViewById(R.id.add_visitor_et_pincode);

            // The pincode keyboard follows the country text already in the layout: numeric for the
            // default country, text otherwise.
            if(etCountry.getText().toString().equals(getString(R.string.default_country))){
                etPincode.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else {
                etPincode.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            btnReset = mDialog.findViewById(R.id.add_visitor_btn_reset);
            btnSubmit = mDialog.findViewById(R.id.add_visitor_btn_submit);
            ImageView ivClose = mDialog.findViewById(R.id.add_visitor_iv_close);
            ivUserPic = mDialog.findViewById(R.id.add_visitor_iv_pic);
            flImportContact = mDialog.findViewById(R.id.add_visitor_fl_add_contact);
            flAddFavorite = mDialog.findViewById(R.id.add_visitor_fl_add_favorite);
            ImageView ivAddFavorite = mDialog.findViewById(R.id.add_visitor_iv_add_favorite);

            TextView tvISDCode = mDialog.findViewById(R.id.dialog_add_visitor_tv_country_code);
            TextView tvMobile = mDialog.findViewById(R.id.dialog_add_visitor_tv_mobile_no);
            TextView tvFirstName = mDialog.findViewById(R.id.dialog_add_visitor_tv_first_name);
            TextView tvLastName = mDialog.findViewById(R.id.dialog_add_visitor_tv_last_name);
            TextView tvAddressOne = mDialog.findViewById(R.id.dialog_add_visitor_tv_address_one);
            TextView tvAddressTwo = mDialog.findViewById(R.id.dialog_add_visitor_tv_address_two);
            TextView tvAddressThree = mDialog.findViewById(R.id.dialog_add_visitor_tv_address_three);
            TextView tvCountry = mDialog.findViewById(R.id.dialog_add_visitor_tv_country);

            TextView tvProofLabel = mDialog.findViewById(R.id.add_visitor_tv_proof_label);
            tvProofLabel.setVisibility(View.GONE);

            TextView tvState = mDialog.findViewById(R.id.dialogue_add_visitor_tv_state);
            TextView tvcity  = mDialog.findViewById(R.id.dialogue_add_visitor_tv_city);
            TextView tvPincode = mDialog.findViewById(R.id.dialogue_add_visitor_tv_pincode);

            tvISDCode.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_country_code)));
            tvMobile.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_mobile_no)));
            tvFirstName.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_first_name)));
            tvLastName.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_last_name)));
            tvCountry.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_country)));
            tvProofLabel.setVisibility(View.GONE);
            tvState.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_state)));
            tvcity.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_city)));
            tvPincode.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_pincode)));


            // Writes the default ISD code again; without settings in memory they are read from
            // storage, and when none are stored a fetch starts and the code field keeps its value.
            if (CreateAppointmentFragment.settings != null) {
                etCountryCode.setText(""+CreateAppointmentFragment.settings.getDefaultCountryCode());
            }else{
                if(Dependices.getSettings(this) != null){
                    CreateAppointmentFragment.settings = Dependices.getSettings(this);
                    etCountryCode.setText(""+CreateAppointmentFragment.settings.getDefaultCountryCode());
                }else{
                    CreateAppointmentFragment.getSettings();
                }

            }

            // One proof row per name in arrIdProofs, which getSetIdProofList fills before this
            // dialog opens; each row gets the input rules for its label.
            for (int i = 0; i < arrIdProofs.length; i++) {
                View child = getLayoutInflater().inflate(R.layout.item_list_proof, null);
                TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                final EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                tvProofType.setText(arrIdProofs[i]);
                applyValidationForidProof(tvProofType,etProofNoNew);
                llProofs.addView(child);
            }

            // Tapping the photo opens the image chooser; the picked thumbnail's path goes to
            // imagePath.
            ivUserPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImage(ivUserPic);
                }
            });

            etCountry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes etCountry as the field for the country chosen from arrCountries.
                    Helper.showSelectablePopup(EditAppointmentActivity.this, getString(R.string.dialog_countries_tv_header), arrCountries, etCountry, true, true);
                }
            });

            // Each change of country resets the pincode rules and the static isCountryIndia flag.
            etCountry.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    Log.d("TAG", "Country data = " + s.toString());

                    if(s.toString().equals(getString(R.string.default_country))){
                        isCountryIndia = true;
                        etPincode.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // Default country: digits only, at most 6. setFilters replaces earlier
                        // filters, so the rules of another country chosen before do not stay.
                        InputFilter[] inputFilter = new InputFilter[]{
                                new InputFilter.LengthFilter(6)
                        };
                        etPincode.setFilters(inputFilter);

                    }else{
                        isCountryIndia = false;
                        etPincode.setInputType(InputType.TYPE_CLASS_TEXT);
                        // Other countries: at most 10 characters, and an insertion holding any
                        // character that is not a letter or digit is dropped whole, so pasting
                        // "AB-12" adds nothing while "AB12" goes in; returning null keeps the
                        // input as typed.
                        InputFilter[] inputFilter = new InputFilter[]{
                                new InputFilter.LengthFilter(10),
                                new InputFilter() {
                                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                                            {
                                        for (int i = start; i < end; i++) { if (!Character.isLetterOrDigit(source.charAt(i))) { return ""; } } return null; }
                                }
                        };
                        etPincode.setFilters(inputFilter);

                    }

                    // The ISD code follows the country only while no mobile is entered, so an
                    // already typed number keeps its code.
                    if (etMobile.getText().toString().trim().isEmpty()) {
                        etCountryCode.setText(Util.getIsdCodeForCountry(context, s.toString()));
                    }

                }
            });

            // Code "91" allows 10 mobile characters; any other code allows 12.
            etCountryCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().equalsIgnoreCase("91")) {
                        etMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    } else {
                        etMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    }
                }
            });

            // Closing without submitting forgets the authenticated lookup and resets the country
            // flag so the next dialog starts from the defaults.
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAuthenticatedVisitor = false;
                    authenticatedVisitorId = 0;
                    isCountryIndia =true;
                    mDialog.dismiss();
                }
            });

            // When the mobile field loses focus with at least mobile_no_min characters, the
            // visitor is looked up by code and mobile joined with no separator; after a favourite
            // fill, one focus loss only clears isFromFavorite.
            etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Log.d("TAg","Has focus");
                    } else {
                        Log.d("TAg","lost focus");
                        if (etMobile.getText().toString().trim().length() >= getResources().getInteger(R.integer.mobile_no_min) && !isFromFavorite) {
                            getVisitorDetails(null, etCountryCode.getText().toString() + etMobile.getText().toString(), ivUserPic);
                        } else if (isFromFavorite) {
                            isFromFavorite = false;
                        }
                    }
                }
            });

            // Opens the phone contact picker only when the read-contacts permission is granted;
            // the result returns under request code 8666 in onActivityResult.
            flImportContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Helper.isReadContactsPermissionGranted(EditAppointmentActivity.this)) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

                        startActivityForResult(intent, 8666);
                    }
                }
            });

            // Opens the favourites screen; its result is handled under REQ_CODE_FAV_VISITOR.
            flAddFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditAppointmentActivity.this, FavoritesActivity.class);
                    startActivityForResult(intent, AppConstant.REQ_CODE_FAV_VISITOR);
                }
            });

            // Empties every field and rebuilds the proof rows. Setting the country to the default
            // runs its watcher, which sets isCountryIndia, the numeric pincode rules and, since
            // the mobile is already empty, the default country's ISD code in place of the empty
            // code set first.
            btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etCountryCode.setText("");
                    etMobile.setText("");
                    etFirstName.setText("");
                    etLastName.setText("");
                    etEmail.setText("");
                    etCompanyName.setText("");
                    resetProofData(llProofs);
                    etCity.setText("");
                    etState.setText("");
                    etCountry.setText(getString(R.string.default_country));
                    etPincode.setText("");
                    etAddress1.setText("");
                    etAddress2.setText("");
                    etAddress3.setText("");
                    // Reenables contact import and favourite picking, which an authenticated
                    // lookup turns off.
                    flImportContact.setClickable(true);
                    flAddFavorite.setClickable(true);
                    isCountryIndia = true;


                    // Proof rows are recreated rather than only emptied so that their filters and
                    // enabled state start over.
                    llProofs.removeAllViews();
                    for (int i = 0; i < arrIdProofs.length; i++) {
                        View child =((Activity) context).getLayoutInflater().inflate(R.layout.item_list_proof, null);
                        TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                        final EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                        tvProofType.setText(arrIdProofs[i]);
                        applyValidationForidProof(tvProofType,etProofNoNew);
                        llProofs.addView(child);
                    }
                    // Resource id 0 clears the shown photo.
                    ivUserPic.setImageResource(0);
                }
            });

            // Submits the visitor once isValidForm passes: builds one proof per row and a new
            // VisitorDetails, adds it to mLstVisitors, closes the dialog and redraws the list.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isValidForm(view, etCountryCode, etMobile, etFirstName, etLastName, etEmail, llProofs, etCity, etPincode, etState, etCountry, etAddress1)) {
                        // Values the dialog does not collect are sent as null, and a visitor added
                        // here starts as Approved.
                        String STDCode =null,Phone = null,reqStatus = "Approved",QRCode = null,Gender=null,Age = null,OTP= null,
                                reqRemarks = null,verifiedBy =null,verifiedDate =null,modifiedBy =null,appointment =null, modifiedDate = null;
                        String  idProofDoc= null, idProofExt = null;
                        ArrayList<VisitorProof> listProofs = new ArrayList<>();
                        for (int i = 0; i < llProofs.getChildCount(); i++) {
                            View childView = llProofs.getChildAt(i);
                            EditText etProofNo = childView.findViewById(R.id.et_proof_no);
                            TextView tvProofType = childView.findViewById(R.id.tv_proof_type);
                            // The proof id comes from hmIdProofs by the row label; a label missing
                            // from that map would throw here, so rows must be built from
                            // arrIdProofs.
                            int proofId = hmIdProofs.get(tvProofType.getText().toString()).getIdProofId();

                            // Ids 0 mark a proof not yet stored; every row is kept, even one with
                            // an empty number.
                            VisitorProof proofDetails = new VisitorProof(0,0,proofId,
                                    tvProofType.getText().toString(),
                                    Util.getText(etProofNo),
                                    idProofDoc,
                                    idProofExt,
                                    modifiedBy,
                                    modifiedDate);
                            listProofs.add(proofDetails);
                        }
                        int visitorId = 0;
                        VisitorPhoto photoToAdd = null;

                        // A visitor found as authenticated keeps that id and gets no photo object;
                        // a new visitor gets id 0 and a photo holding imagePath, which may be
                        // empty.
                        if(authenticatedVisitorId == 0){
                            visitorId = 0;
                            photoToAdd = new VisitorPhoto(0,0,imagePath,modifiedDate);
                        }else {
                            visitorId = authenticatedVisitorId;
                        }

                        // The last argument, built from the first and last names, is the dummy
                        // text that onActivityResult uses to match unsaved visitors after an edit.
                        VisitorDetails visitorToAdd = new VisitorDetails(visitorId, 0,
                                Util.getText(etFirstName),
                                Util.getText(etLastName),
                                Util.getText(etEmail),
                                Util.getText(etCountryCode),
                                Util.getText(etMobile),
                                Util.getText(etCompanyName),
                                STDCode,
                                Phone, reqStatus,
                                Util.getText(etAddress1),
                                Util.getText(etAddress2),
                                Util.getText(etAddress3),
                                Util.getText(etCity),
                                Util.getText(etState),
                                Util.getText(etCountry),
                                Util.getText(etPincode),
                                QRCode, Gender, Age, OTP,
                                reqRemarks, verifiedBy, verifiedDate, modifiedBy, appointment,
                                false, false, false, false, false, false,
                                photoToAdd,
                                listProofs,
                                Util.getDummyText(Util.getText(etFirstName), Util.getText(etLastName)));

                        mLstVisitors.add(visitorToAdd);
                        // Authentication state ends with this visitor, so the next dialog starts
                        // unauthenticated.
                        isAuthenticatedVisitor = false;
                        authenticatedVisitorId = 0;
                        isCountryIndia =true;
                        mDialog.dismiss();
                        setVisitorListAdapter(mLstVisitors);
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught here, and the dialog then stays partly set up.
            e.printStackTrace();
        }
    }
    /**
     * Empties the number field of each proof row, leaving the rows and their rules in place.
     */
    private void resetProofData(LinearLayout llProofs) {
        for (int i = 0; i < llProofs.getChildCount(); i++) {
            View childView = llProofs.getChildAt(i);

            EditText etProofNo = childView.findViewById(R.id.et_proof_no);
            etProofNo.setText("");
        }
    }

    /**
     * Checks the appointment in a fixed order and stops at the first failure, mostly with a
     * snackbar: host, the four date and time fields, end after start, vehicle number when parking
     * is checked, at least one visitor, and no two visitors with the same mobile.
     */
    private boolean isValidAppointmentForm() {
        boolean isValidForm;

        if (etHostName.getText().toString().trim().isEmpty()) {
            Helper.showErrorSnackbar(this, null, getString(R.string.error_no_host_name));
            isValidForm = false;
        } else if (hmDummyHosts != null && hmDummyHosts.get(etHostName.getText().toString().trim()) == null) {
            // The host must match a label from the employee list exactly; when that list has not
            // loaded, this check is skipped and the last branch fails instead.
            Helper.showErrorSnackbar(this, null, getString(R.string.error_invalid_host_name));
            isValidForm = false;
        }else if (!ValidateEditText.genericEmpty(null, etStartDate, getString(R.string.error_no_start_date))){
            isValidForm = false;
        }else if (!ValidateEditText.genericEmpty(null, etStartTime, getString(R.string.error_no_start_time))){
            isValidForm = false;
        }else if (!ValidateEditText.genericEmpty(null, etEndDate, getString(R.string.error_no_end_date))){
            isValidForm = false;
        }else if (!ValidateEditText.genericEmpty(null, etEndTime, getString(R.string.error_no_end_time))){
            isValidForm = false;
        }else if (!DateTimeUtil.endDateTimeIsAfterStartTime(Util.getText(etStartDate) + " " + Util.getText(etStartTime), Util.getText(etEndDate) + " " + Util.getText(etEndTime), "dd MMM yyyy hh:mm a")){
            // Date and time texts are joined and compared in the format the fields display, "dd
            // MMM yyyy hh:mm a".
            Helper.showErrorSnackbar(this, null, getString(R.string.error_invalid_date));
            isValidForm = false;
        }else if (cbParking.isChecked() && Util.getText(etVehicleNo).trim().isEmpty()){
            isValidForm = false;
            Helper.showErrorSnackbar(this, null, getString(R.string.error_vehicle_no_field_empty));

        }else if (mLstVisitors == null || mLstVisitors.size() == 0) {
            isValidForm = false;
            Helper.showErrorSnackbar(this, null, getString(R.string.error_no_visitor));
        } else if (Helper.isAnySameMobileNoAdded(mLstVisitors)) {
            isValidForm = false;
            Helper.showErrorSnackbar(this, null, getString(R.string.error_duplicate_mobile_no));
        } else if (hmHosts == null || hmDummyHosts == null) {
            // Without the employee maps updateAppointment could not resolve the host, so the form
            // fails here without a message.
            isValidForm = false;
        } else {
            isValidForm = true;
        }

        return isValidForm;
    }

    /**
     * Validates the add-visitor dialog as a chain where the first failing check sets false, mostly
     * with a snackbar, followed by one more duplicate-number pass over mLstVisitors that can turn
     * a passing form into a failing one.
     */
    private boolean isValidForm(View dialogView,EditText etCountryCode,EditText etMobile,EditText etFirstName,
                                EditText etLastName,EditText etEmail, LinearLayout llProofs,
                                EditText etCity,EditText etPincode,EditText etState,EditText etCountry,EditText etAddress) {
        boolean isValidForm = true;
        if (!ValidateEditText.checkCountryCode(dialogView,etCountryCode)){
            isValidForm = false;
        }else if (!ValidateEditText.checkPhoneNumber(dialogView,etMobile)){
            isValidForm = false;
        }else if (!ValidateEditText.checkIndiaNumber(dialogView,etCountryCode,etMobile)){
            isValidForm = false;
        }else if (!ValidateEditText.checkName(dialogView,etFirstName,true)){
            isValidForm = false;
        }else if (!ValidateEditText.checkName(dialogView,etLastName,false)){
            isValidForm = false;
        }else if (!ValidateEditText.checkEmail(dialogView,etEmail,true)){
            isValidForm = false;
        }else if(Helper.validateProofNumberLengths(llProofs,dialogView,context) != 0) {
            switch (Helper.validateProofNumberLengths(llProofs,dialogView,context)){
                case 1 : Helper.showErrorSnackbar(context,dialogView,getString(R.string.tendigitrequiredforpancard));
                    break;
                case 2 : Helper.showErrorSnackbar(context,dialogView,getString(R.string.twelevedigitrequiredforaadhar));
                    break;
                case 3 : Helper.showErrorSnackbar(context,dialogView,getString(R.string.sixdigitrequiredforpassport));
                    break;
                case 4 : Helper.showErrorSnackbar(context,dialogView,getString(R.string.twodigitrequiredfordrivingliecense));
                    break;
                case 5 : Helper.showErrorSnackbar(context,dialogView,getString(R.string.twodigitrequiredforotherid));
                    break;
                default: break;
            }
            isValidForm = false;
        }else if(!etPincode.getText().toString().isEmpty() && isCountryIndia && !ValidateEditText.checkPincode(dialogView,etPincode,true)){
            // The pincode format check runs only for the default country and only when a pincode
            // was typed.
            isValidForm = false;
        }else if(!isCountryIndia && !Helper.isPassportValid(llProofs)) {
            // Outside the default country a passport number is required.
            isValidForm = false;
            Helper.showErrorSnackbar(this, dialogView, getString(R.string.error_passport_field_empty));
        }else if (!ValidateEditText.genericEmpty(dialogView,etCountry, getString(R.string.error_country_field_empty))) {
            isValidForm = false;
        }else if (Helper.isAlreadySameMobileNoAdded(etMobile.getText().toString(), mLstVisitors)) {
            isValidForm = false;
            Helper.showErrorSnackbar(this, dialogView, getString(R.string.error_duplicate_mobile_no));
        }else if (!Helper.isValidProofAdded(this,llProofs,etCountry)) {
            isValidForm = false;
            Helper.showErrorSnackbar(this, dialogView, getString(R.string.error_passport_field_empty));

        }else if (Helper.isSameProofDataAdded(llProofs)){
            isValidForm = false;
            Helper.showErrorSnackbar(this, dialogView, getString(R.string.error_duplicate_proofs));
        }
        else if(AuthenticatedMobileNo != null & !AuthenticatedMobileNo.equals("")){
            // Both operands of & are evaluated; the field starts as "" and is only assigned joined
            // strings, so it is never null. After an authenticated lookup only that exact code
            // plus mobile passes, and a match skips the uniqueness check below.
            String number =etCountryCode.getText().toString().trim()+etMobile.getText().toString().trim();
            Log.d("TAG", "AuthNumber =" + AuthenticatedMobileNo + "Number =" + number);

            if(AuthenticatedMobileNo.equals(number)){
                  isValidForm = true;
            }else{
                isValidForm = false;
                Helper.showErrorSnackbar(context, dialogView, getString(R.string.error_unauthenticated_mobile_number));

            }
        }else if(!Helper.isValidIdProofUnique(context,llProofs)){
            Log.d("TAG", "into validation");
            isValidForm = false;
            Helper.showErrorSnackbar(context, dialogView, getString(R.string.error_duplicate_proofs));


        }else{
            isValidForm =true;
        }

        // Compares the code plus mobile of each listed visitor with the entered one, ignoring
        // case; a match shows the duplicate message, focuses the mobile field and fails the form
        // whatever the chain decided.
        if(mLstVisitors != null && mLstVisitors.size()>0) {
            boolean isAvailable = false;
            for (VisitorDetails visitorDetails : mLstVisitors) {
                String visitorExistingNumber = visitorDetails.getISDCode() + visitorDetails.getMobile();
                String enteredNumber = etCountryCode.getText().toString().trim() + etMobile.getText().toString().trim();
                if (visitorExistingNumber.equalsIgnoreCase(enteredNumber)) {
                    isAvailable = true;
                }
            }
            if (isAvailable) {
                Helper.showErrorSnackbar(context, dialogView, getString(R.string.error_duplicate_number));
                etMobile.requestFocus();
                isValidForm = false;
            }
        }
        return isValidForm;
    }

    /**
     * Starts the image chooser for a single image; the first chosen image's thumbnail becomes
     * imagePath and is shown in the dialog.
     */
    private void pickImage(final ImageView ivUserPic) {
        mImageChooser  = new ImageChooser(new ImageChooser.Builder(EditAppointmentActivity.this));
        mImageChooser.allowMultipleImages(false);
        mImageChooser.selectImage(new ImageChooser.OnImageSelectListener() {
            @Override
            public void loadImage(List<ChosenImage> list) {
                if (list != null && list.size() > 0) {
                    mChosenImage = list.get(0);
                    imagePath = mChosenImage.getThumbnailPath();
                    setImageToImageView(mChosenImage.getThumbnailPath(), ivUserPic);
                }
            }

            // Cropped results are not handled; only loadImage results are used.
            @Override
            public void croppedImage(File file) {

            }
        });
    }

    /**
     * Decodes the whole file into a bitmap for the view.
     */
    private void setImageToImageView(String thumbnailPath, ImageView ivUserPic) {
        ivUserPic.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
    }

    /**
     * Routes results: edited visitors, a picked contact and a picked favourite are handled here,
     * and image results go to mImageChooser, which pickImage creates before any image request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3111 and 4222 are the image chooser's camera and album requests
        if (requestCode != Picker.PICK_IMAGE_DEVICE && requestCode != Picker.PICK_IMAGE_CAMERA) {
            if(requestCode == AppConstant.REQ_CODE_EDIT_VISITOR){
                if(data != null){
                    // Replaces the edited visitor: saved visitors match by appointment visitor id,
                    // unsaved ones (id 0) by dummy text, and the edited copy is then appended with
                    // a fresh dummy text, so it moves to the end of the list.
                    VisitorDetails editedVisitor = (VisitorDetails)data.getSerializableExtra("VISITOR_DETAILS");
                    data.getIntExtra("POSITION", 0);
                    if(editedVisitor != null) {
                        for (int i = 0; i < mLstVisitors.size(); i++) {
                            if(mLstVisitors.get(i).getAppointmentVisitorId() == editedVisitor.getAppointmentVisitorId()){
                                if(mLstVisitors.get(i).getAppointmentVisitorId() != 0){
                                    mLstVisitors.remove(i);
                                }else if(mLstVisitors.get(i).getDummyText() != null &&
                                        mLstVisitors.get(i).getDummyText().equals(editedVisitor.getDummyText())){
                                    mLstVisitors.remove(i);
                                }
                            }
                        }
                        editedVisitor.setDummyText(Util.getDummyText(editedVisitor.getFirstName(), editedVisitor.getLastName()));
                        mLstVisitors.add(editedVisitor);
                        setVisitorListAdapter(mLstVisitors);
                    }
                }
            } else if (requestCode == 8666) {
                // A picked contact fills the dialog and opens a confirmation dialog where the
                // values can be corrected before use.
                if (resultCode == RESULT_OK) {
                    ContactDetails contactDetails = Helper.getContactsDetails(this, data);
                    if (contactDetails != null) {
                        etFirstName.setText(contactDetails.getFirstName());
                        etLastName.setText(contactDetails.getLastName());
                        etMobile.setText(contactDetails.getMobile());
                        etCountryCode.setText(contactDetails.getISDCode());
                        confirmContact(etCountryCode.getText().toString(),etMobile.getText().toString(),etFirstName.getText().toString(),etLastName.getText().toString());
                        isImportContact = true;
                    }
                }
            } else if (requestCode == AppConstant.REQ_CODE_FAV_VISITOR) {
                if (data != null) {
                    isFromFavorite = true;

                    FavVisitorDetails favVisitorDetails = (FavVisitorDetails) data.getSerializableExtra(AppConstant.INTENTS.CLICKED_FAV_VISITOR.toString());

                    // Remembers the favourite id under first + last + mobile + address 1, keeping
                    // the first id seen for a key.
                    if (hmFavoriteIds.get(favVisitorDetails.getFirstName()+
                            favVisitorDetails.getLastName()+
                            favVisitorDetails.getMobile()+
                            favVisitorDetails.getAddress1()) == null) {
                        hmFavoriteIds.put(favVisitorDetails.getFirstName()+
                                favVisitorDetails.getLastName()+
                                favVisitorDetails.getMobile()+
                                favVisitorDetails.getAddress1(), favVisitorDetails.getFavoriteVisitorId());
                    }

                    // Reenables every field, since an authenticated lookup in the same dialog may
                    // have locked them.
                    etCountryCode.setEnabled(true);
                    etMobile.setEnabled(true);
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
                    btnReset.setEnabled(true);

                    // Only non-null values are copied, so missing parts of the favourite leave
                    // whatever the fields held; a missing country falls back to the default, which
                    // runs the country watcher.
                    if (favVisitorDetails.getISDCode() != null) {
                        etCountryCode.setText(favVisitorDetails.getISDCode());
                    }

                    if (favVisitorDetails.getMobile() != null) {
                        etMobile.setText(favVisitorDetails.getMobile());
                    }

                    if (favVisitorDetails.getFirstName() != null) {
                        etFirstName.setText(favVisitorDetails.getFirstName());
                    }

                    if (favVisitorDetails.getLastName() != null) {
                        etLastName.setText(favVisitorDetails.getLastName());
                    }

                    if (favVisitorDetails.getEmail() != null) {
                        etEmail.setText(favVisitorDetails.getEmail());
                    }

                    if (favVisitorDetails.getCompany() != null) {
                        etCompanyName.setText(favVisitorDetails.getCompany());
                    }

                    if (favVisitorDetails.getAddress1() != null) {
                        etAddress1.setText(favVisitorDetails.getAddress1());
                    }

                    if (favVisitorDetails.getAddress2() != null) {
                        etAddress2.setText(favVisitorDetails.getAddress2());
                    }

                    if (favVisitorDetails.getAddress3() != null) {
                        etAddress3.setText(favVisitorDetails.getAddress3());
                    }
                    if (favVisitorDetails.getCountry() != null) {
                        etCountry.setText(favVisitorDetails.getCountry());
                    } else {
                        etCountry.setText(getString(R.string.default_country));
                    }
                    if(favVisitorDetails.getPinCode()!=null){
                        etPincode.setText(favVisitorDetails.getPinCode());
                    }

                    if(favVisitorDetails.getState()!=null){
                        etState.setText(favVisitorDetails.getState());
                    }

                    if(favVisitorDetails.getCity()!=null){
                        etCity.setText(favVisitorDetails.getCity());
                    }


                    // The favourite's photo is requested by FavoriteVisitorId with the device,
                    // token and user values as query parameters; Picasso shows a loading image
                    // meanwhile and the dummy image on error.
                    String url = BuildConfig.GET_IMAGE +
                            "UuId=" + Dependices.getDeviceImei(context) +
                            "&FcmId=" + Dependices.getDeviceToken(context) +
                            "&LoginToken=" + Dependices.getApiToken(context) +
                            "&ApiKey=1234567890" +
                            "&FavoriteVisitorId=" + favVisitorDetails.getFavoriteVisitorId() +
                            "&RequestType=Mobile" +
                            "&BdbId=" + mUserDetails.getBDBId();
                    Picasso.with(context).load(url)
                            .error(R.drawable.ph_dummy_image)
                            .fit()
                            .placeholder(R.drawable.ph_loading)
                            .into(ivUserPic);

                    // Proof rows are rebuilt enabled and filled with the favourite's number for
                    // each matching proof name; names without a match stay empty.
                    llProofs.removeAllViews();
                    for (int i = 0; i < arrIdProofs.length; i++) {
                        View child = getLayoutInflater().inflate(R.layout.item_list_proof, null);
                        TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                        final EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                        tvProofType.setText(arrIdProofs[i]);

                        etProofNoNew.setEnabled(true);

                        for (int j = 0; j < favVisitorDetails.getFavoriteVisitorIdProofs().size(); j++){
                            if(arrIdProofs[i].equals(favVisitorDetails.getFavoriteVisitorIdProofs().get(j).getIdProofName())){
                                etProofNoNew.setText(favVisitorDetails.getFavoriteVisitorIdProofs().get(j).getIdProofNo());
                            }
                        }
                        applyValidationForidProof(tvProofType,etProofNoNew);
                        llProofs.addView(child);
                    }
                    // Looks the number up again, so an authenticated visitor's stored data
                    // replaces the favourite's data and locks the detail fields.
                    getVisitorDetailsForFav(null, etCountryCode.getText().toString() + etMobile.getText().toString());
                }
            }
        } else {
            mImageChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same lookup as getVisitorDetails but without a photo view; a reply marked unsuccessful is
     * ignored and a failure shows a snackbar.
     */
    private void getVisitorDetailsForFav(final View btnView, String mobileNumber) {
        Call<CommonResponse> call = RestClient.getApiInterface().getVisitorDetails(
                Dependices.getDeviceImei(context),
                Dependices.getDeviceToken(context),
                Dependices.getApiToken(context),
                "Mobile",
                "1234567890",
                "Android",
                mUserDetails.getBDBId(),
                mobileNumber);
        call.enqueue(new ResponseResolver<CommonResponse>(context, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(context, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    AuthVisitorDetails mResponse = gson.fromJson(jsonString, AuthVisitorDetails.class);
                    checkSetForVisitorDetailsForFav(mResponse);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(context, null, error.getMessage());
            }
        });
    }

    /**
     * On an authenticated result, records the id and number, turns off contact and favourite
     * picking, fills and locks the detail fields and proof rows and shows the stored photo. Unlike
     * checkSetForVisitorDetails, code and mobile stay editable, reset stays enabled and the photo
     * can no longer be tapped.
     */
    private void checkSetForVisitorDetailsForFav(AuthVisitorDetails visitorDetails) {
        if (visitorDetails != null && visitorDetails.isAuthenticatedVisitor() && visitorDetails.getAuthenticatedVisitorId() != 0) {
            isAuthenticatedVisitor = true;
            authenticatedVisitorId = visitorDetails.getAuthenticatedVisitorId();
            flImportContact.setClickable(false);
            flAddFavorite.setClickable(false);
            AuthenticatedMobileNo = visitorDetails.getISDCode() + visitorDetails.getMobile();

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

            llProofs.removeAllViews();
            for (int i = 0; i < arrIdProofs.length; i++) {
                View child =((Activity) context).getLayoutInflater().inflate(R.layout.item_list_proof, null);
                TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                final EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                tvProofType.setText(arrIdProofs[i]);
                // Proof rows of an authenticated visitor are read-only and take the stored
                // document number for each matching type.
                etProofNoNew.setEnabled(false);
                for (int j = 0; j < visitorDetails.getAuthVstrDoc().size(); j++){
                    if(arrIdProofs[i].equals(visitorDetails.getAuthVstrDoc().get(j).getType())){
                        etProofNoNew.setText(visitorDetails.getAuthVstrDoc().get(j).getDocumentNo());
                    }
                }
                applyValidationForidProof(tvProofType,etProofNoNew);
                llProofs.addView(child);
            }

            etFirstName.setEnabled(false);
            etLastName.setEnabled(false);
            etEmail.setEnabled(false);
            etCompanyName.setEnabled(false);
            etAddress1.setEnabled(false);
            etAddress2.setEnabled(false);
            etAddress3.setEnabled(false);
            etCountry.setEnabled(false);
            etPincode.setEnabled(false);
            etState.setEnabled(false);
            etCity.setEnabled(false);
            btnReset.setEnabled(true);

            // Kept in the url field; the photo is requested by AuthenticatedVisitorId.
            url = BuildConfig.GET_IMAGE +
                    "UuId=" + Dependices.getDeviceImei(context) +
                    "&FcmId=" + Dependices.getDeviceToken(context) +
                    "&LoginToken=" + Dependices.getApiToken(context) +
                    "&ApiKey=1234567890" +
                    "&AuthenticatedVisitorId=" + visitorDetails.getAuthenticatedVisitorId() +
                    "&RequestType=Mobile" +
                    "&BdbId=" + mUserDetails.getBDBId();
            Picasso.with(context).load(url)
                    .error(R.drawable.ph_dummy_image)
                    .fit()
                    .placeholder(R.drawable.ph_loading)
                    .into(ivUserPic);
            ivUserPic.setEnabled(false);

        } else if (isImportContact) {
            // No authenticated visitor for an imported contact: the import mark and authentication
            // state are cleared.
            isImportContact = false;
            isAuthenticatedVisitor = false;
            authenticatedVisitorId = 0;
        }
    }

    /**
     * A new adapter over the same list is set on every change; clearing AuthenticatedMobileNo here
     * means the number lock from a lookup lasts only until the list changes. A null list leaves
     * the old adapter in place.
     */
    private void setVisitorListAdapter(ArrayList<VisitorDetails> lstVisitors) {
        if (lstVisitors != null) {
            AuthenticatedMobileNo = "";
            mListAdapter = new VisitorsListAdapter(this, lstVisitors, null, null, this, null, mUserDetails, hmFavoriteIds);
            rvVisitors.setAdapter(mListAdapter);
        }
    }

    /**
     * Builds the update from the form and mLstVisitors, sends it, and on success stores the
     * returned ids, starts photo uploads and shows a popup that finishes the screen with
     * REQ_CODE_SCHEDULE_VISITOR_UPDATED as result.
     */
    private void updateAppointment(View btnView) {
        ArrayList<HashMap<String, Object>> listVisitors = new ArrayList<>();
        for (int i = 0; i < mLstVisitors.size(); i++) {
            HashMap<String, Object> visitor = new HashMap<>();
            visitor.put("AppointmentVisitorId", mLstVisitors.get(i).getAppointmentVisitorId());
            visitor.put("FirstName", mLstVisitors.get(i).getFirstName());
            visitor.put("LastName", mLstVisitors.get(i).getLastName());
            visitor.put("Email", mLstVisitors.get(i).getEmail());
            visitor.put("ISDCode", mLstVisitors.get(i).getISDCode());
            visitor.put("Mobile", mLstVisitors.get(i).getMobile());
            visitor.put("Company", mLstVisitors.get(i).getCompany());
            visitor.put("STDCode", mLstVisitors.get(i).getSTDCode());
            visitor.put("Phone", mLstVisitors.get(i).getPhone());
            visitor.put("Address1", mLstVisitors.get(i).getAddress1());
            visitor.put("Address2", mLstVisitors.get(i).getAddress2());
            visitor.put("Address3", mLstVisitors.get(i).getAddress3());
            visitor.put("City", mLstVisitors.get(i).getCity());
            visitor.put("State", mLstVisitors.get(i).getState());
            visitor.put("Country", mLstVisitors.get(i).getCountry());
            visitor.put("PinCode", mLstVisitors.get(i).getPinCode());
            visitor.put("PrimaryVisitor", mLstVisitors.get(i).isPrimaryVisitor());
            visitor.put("AppointmentId", mLstVisitors.get(i).getAppointmentId());
            visitor.put("QRCode", mLstVisitors.get(i).getQRCode());
            visitor.put("Gender", mLstVisitors.get(i).getGender());
            visitor.put("Age", mLstVisitors.get(i).getAge());
            visitor.put("OTP", mLstVisitors.get(i).getOTP());
            visitor.put("ReqStatus", mLstVisitors.get(i).getReqStatus());
            visitor.put("ReqRemarks", mLstVisitors.get(i).getReqRemarks());
            visitor.put("VerifiedBy", mLstVisitors.get(i).getVerifiedBy());
            visitor.put("VerifiedDate", mLstVisitors.get(i).getVerifiedDate());
            visitor.put("IsDeleted", mLstVisitors.get(i).isDeleted());
            visitor.put("IsAuthenticatedVisitor", mLstVisitors.get(i).isAuthenticatedVisitor());
            visitor.put("IsBlackListedVisitor", mLstVisitors.get(i).isBlackListedVisitor());
            visitor.put("IsVIPVisitor", mLstVisitors.get(i).isVIPVisitor());
            visitor.put("ModifiedBy", mLstVisitors.get(i).getModifiedBy());
            visitor.put("Appointment", mLstVisitors.get(i).getAppointment());

            HashMap<String, Object> visitorPhoto = new HashMap<>();

            // A photo with a path is remembered in hmImages under first + last + address 1 +
            // country, since new visitors have no id yet; the request sends Photo as null and the
            // file is uploaded after the reply.
            VisitorPhoto photo = mLstVisitors.get(i).getAppointmentVstrPhoto();
            if (photo != null && photo.getPhoto() != null && !photo.getPhoto().isEmpty()) {
                String dummyText = mLstVisitors.get(i).getFirstName() + mLstVisitors.get(i).getLastName() + mLstVisitors.get(i).getAddress1() + mLstVisitors.get(i).getCountry();
                hmImages.put(dummyText, photo.getPhoto());
            }

            visitorPhoto.put("AppointmentRequestPhotoId", 0);
            visitorPhoto.put("AppointmentVisitorId", mLstVisitors.get(i).getAppointmentVisitorId());
            visitorPhoto.put("Photo", null);
            visitorPhoto.put("ModifiedDate", null);

            visitor.put("AppointmentVstrPhoto", visitorPhoto);
            ArrayList<HashMap<String, Object>> visitorProofs = new ArrayList<>();
            for (int j = 0; j < mLstVisitors.get(i).getApptVstrIdProofs().size(); j++) {
                HashMap<String, Object> visitorProof = new HashMap<>();

                VisitorProof proof = mLstVisitors.get(i).getApptVstrIdProofs().get(j);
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

        // The displayed local date and time are parsed with "dd MMM yyyy hh:mm a" and converted to
        // UTC strings for the server.
        String startDateTimeInUTC = DateTimeUtil.getUTCDateFromDate(Util.getText(etStartDate) + " " + Util.getText(etStartTime), "dd MMM yyyy hh:mm a");
        String endDateTimeInUTC = DateTimeUtil.getUTCDateFromDate(Util.getText(etEndDate) + " " + Util.getText(etEndTime), "dd MMM yyyy hh:mm a");

        HashMap<String, Object> map = new HashMap<>();
        map.put("AppointmentId", appointmentDetails.getAppointmentId());
        map.put("ApptStartDateTime", startDateTimeInUTC);
        map.put("ApptEndDateTime", endDateTimeInUTC);
        map.put("ApptNote","");
        map.put("ApptSubject", "");
        map.put("ApptRemarks", etRemarks.getText().toString().trim());
        map.put("ModifiedDate", DateTimeUtil.getCurrentDateTimeInUTC());
        map.put("AllotteeOfficeNo", "");
        map.put("AllotteeQBCNo", "");

        // Label to user id to UserDetails; the label is known to be a key because
        // isValidAppointmentForm checked it, otherwise unboxing the null id would throw.
        int selectedHostId = hmDummyHosts.get(etHostName.getText().toString().trim());
        UserDetails selectedHostDetails = hmHosts.get(selectedHostId);
        map.put("HostFirstName", selectedHostDetails.getFirstName());
        map.put("HostLastName", selectedHostDetails.getLastName());
        map.put("HostEmail", selectedHostDetails.getEmail());
        map.put("OnBehalfBDBId", selectedHostDetails.getBDBId());
        map.put("ISDCode", "");
        map.put("HostMobile", selectedHostDetails.getMobile());
        map.put("ApptRequestedOn",appointmentDetails.getApptRequestedOn());
        map.put("ApptRequestedFrom","Mobile");
        map.put("ClientIp", "");
        // The edit goes out as already approved by the host, with the remarks repeated as the
        // status remark.
        map.put("HostReqStatus",AppConstant.APPOINTMENT_STATUS.Approved);
        map.put("HostReqStatusRemarks",etRemarks.getText().toString().trim());
        map.put("HostReqStatusModifiedDateTime", "");
        map.put("VisitorParkingRequired", cbParking.isChecked());
        map.put("AllotteeName", mUserDetails.getCompanyName());
        map.put("VehicleRegistrationNo", etVehicleNo.getText().toString());
        map.put("ApptRequestedBy", appointmentDetails.getApptRequestedBy());
        // NoOfVisitors counts every listed visitor, rejected ones included.
        map.put("NoOfVisitors", mLstVisitors.size());
        map.put("IsGroupAppointment", false);
        map.put("BdbId", mUserDetails.getBDBId());
        map.put("CompanyId", mUserDetails.getCompanyId());
        map.put("CompanyName", "");
        map.put("AppointmentVstr", listVisitors);

            //////CODE TO CREATE REQUEST
            try {
                // The same fields go into a JSONObject that Gson then reads into an
                // AppointmentDetails, so the key names must match what Gson maps onto that model;
                // keys it does not map are dropped.
                JSONObject request = new JSONObject();
                request.put("AppointmentId", appointmentDetails.getAppointmentId());
                request.put("ApptStartDateTime", startDateTimeInUTC);
                request.put("ApptEndDateTime", endDateTimeInUTC);
                request.put("ApptNote","");
                request.put("ApptSubject", "");
                request.put("ApptRemarks", etRemarks.getText().toString().trim());
                request.put("ModifiedDate", DateTimeUtil.getCurrentDateTimeInUTC());
                request.put("AllotteeOfficeNo", "");
                request.put("AllotteeQBCNo", "");

                    request.put("HostFirstName", selectedHostDetails.getFirstName());
                    request.put("HostLastName", selectedHostDetails.getLastName());
                    request.put("HostEmail", selectedHostDetails.getEmail());
                    request.put("OnBehalfBDBId", selectedHostDetails.getBDBId());
                    request.put("ISDCode", "");
                    request.put("HostMobile", selectedHostDetails.getMobile());

                request.put("ApptRequestedOn",appointmentDetails.getApptRequestedOn());
                request.put("ApptRequestedFrom","Mobile");

                    request.put("ClientIp", "");
                    request.put("HostReqStatus",AppConstant.APPOINTMENT_STATUS.Approved);
                    request.put("HostReqStatusRemarks",etRemarks.getText().toString().trim());
                    request.put("HostReqStatusModifiedDateTime", "");

                request.put("VisitorParkingRequired", cbParking.isChecked());
                request.put("VehicleRegistrationNo", etVehicleNo.getText().toString());
                request.put("ApptRequestedBy", appointmentDetails.getApptRequestedBy());
                request.put("NoOfVisitors", mLstVisitors.size());
                request.put("IsGroupAppointment", false);

                request.put("BDBId",mUserDetails.getBDBId());
                request.put("CompanyId",mUserDetails.getCompanyId());
                request.put("CompanyName","");

                JSONArray visitors = new JSONArray();
                for (int i = 0; i < mLstVisitors.size(); i++) {
                    JSONObject visitor = new JSONObject();
                       visitor.put("AppointmentVisitorId", mLstVisitors.get(i).getAppointmentVisitorId());
                       visitor.put("FirstName", mLstVisitors.get(i).getFirstName());
                       visitor.put("LastName", mLstVisitors.get(i).getLastName());
                       visitor.put("Email", mLstVisitors.get(i).getEmail());
                       visitor.put("ISDCode", mLstVisitors.get(i).getISDCode());
                      visitor.put("Mobile", mLstVisitors.get(i).getMobile());
                      visitor.put("Company", mLstVisitors.get(i).getCompany());
                      visitor.put("STDCode", mLstVisitors.get(i).getSTDCode());
                      visitor.put("Phone", mLstVisitors.get(i).getPhone());
                      visitor.put("Address1", mLstVisitors.get(i).getAddress1());
                      visitor.put("Address2", mLstVisitors.get(i).getAddress2());
                      visitor.put("Address3", mLstVisitors.get(i).getAddress3());
                      visitor.put("City", mLstVisitors.get(i).getCity());
                      visitor.put("State", mLstVisitors.get(i).getState());
                      visitor.put("Country", mLstVisitors.get(i).getCountry());
                      visitor.put("PinCode", mLstVisitors.get(i).getPinCode());
                      visitor.put("PrimaryVisitor", mLstVisitors.get(i).isPrimaryVisitor());
                      visitor.put("AppointmentId", mLstVisitors.get(i).getAppointmentId());
                      visitor.put("QRCode", mLstVisitors.get(i).getQRCode());
                      visitor.put("Gender", mLstVisitors.get(i).getGender());
                      visitor.put("Age", mLstVisitors.get(i).getAge());
                      visitor.put("OTP", mLstVisitors.get(i).getOTP());
                      visitor.put("ReqStatus", mLstVisitors.get(i).getReqStatus());
                      visitor.put("ReqRemarks", mLstVisitors.get(i).getReqRemarks());
                      visitor.put("VerifiedBy", mLstVisitors.get(i).getVerifiedBy());
                      visitor.put("VerifiedDate", mLstVisitors.get(i).getVerifiedDate());
                      visitor.put("IsDeleted", mLstVisitors.get(i).isDeleted());
                      visitor.put("IsAuthenticatedVisitor", mLstVisitors.get(i).isAuthenticatedVisitor());
                      visitor.put("IsBlackListedVisitor", mLstVisitors.get(i).isBlackListedVisitor());
                      visitor.put("IsVIPVisitor", mLstVisitors.get(i).isVIPVisitor());
                      visitor.put("ModifiedBy", mLstVisitors.get(i).getModifiedBy());
                      visitor.put("Appointment", mLstVisitors.get(i).getAppointment());

                       JSONObject visitorPhoto = new JSONObject();
                       // Same photo bookkeeping as in the map above, so hmImages ends with one
                       // entry per visitor photo.
                       VisitorPhoto photo = mLstVisitors.get(i).getAppointmentVstrPhoto();
                       if (photo != null && photo.getPhoto() != null && !photo.getPhoto().isEmpty()) {
                           String dummyText = mLstVisitors.get(i).getFirstName() + mLstVisitors.get(i).getLastName() + mLstVisitors.get(i).getAddress1() + mLstVisitors.get(i).getCountry();
                           hmImages.put(dummyText, photo.getPhoto());
                       }
                       visitorPhoto.put("AppointmentRequestPhotoId", 0);
                       visitorPhoto.put("AppointmentVisitorId", mLstVisitors.get(i).getAppointmentVisitorId());
                       visitorPhoto.put("Photo", null);
                       visitorPhoto.put("ModifiedDate", null);
                       visitor.put("AppointmentVstrPhoto", visitorPhoto);
                       JSONArray visitorProofs = new JSONArray();
                       for (int j = 0; j < mLstVisitors.get(i).getApptVstrIdProofs().size(); j++) {
                           JSONObject visitorProof = new JSONObject();
                           VisitorProof proof = mLstVisitors.get(i).getApptVstrIdProofs().get(j);
                           visitorProof.put("AppointmentVisitorProofId", proof.getAppointmentVisitorProofId());
                           visitorProof.put("AppointmentVisitorId", proof.getAppointmentVisitorId());
                           visitorProof.put("IdProofId", proof.getIdProofId());
                           visitorProof.put("IdProofName", proof.getIdProofName());
                           visitorProof.put("IdProofNo", proof.getIdProofNo());
                           visitorProof.put("IdProofDoc", proof.getIdProofDoc());
                           visitorProof.put("IdProofExt", proof.getIdProofExt());
                           visitorProof.put("ModifiedBy", proof.getModifiedBy());
                           visitorProof.put("ModifiedDate", proof.getModifiedDate());
                           visitorProofs.put(visitorProof);
                       }
                       visitor.put("ApptVstrIdProofs", visitorProofs);
                       visitors.put(visitor);
                   }
                       request.put("AppointmentVstr", visitors);
                       // Reading the built JSON back through Gson gives the typed body that the
                       // edit call takes.
                       AppointmentDetails appointmentDetails = new Gson().fromJson(request.toString(), AppointmentDetails.class);
                       Log.d("TAg","REQUEST ="+new Gson().toJson(appointmentDetails));
                       Log.e("BODY", "" + map.toString());
                       Call<CommonResponse> call = RestClient.getApiInterface().editAppointmentDetails(
                               Dependices.getDeviceImei(this),
                               Dependices.getDeviceToken(this),
                               Dependices.getApiToken(this),
                               "Mobile",
                               "1234567890",
                               "Android",
                               mUserDetails.getBDBId(),
                               appointmentDetails);


                       call.enqueue(new ResponseResolver<CommonResponse>(context, true, true) {
                           @Override
                           public void success(CommonResponse commonResponse) {

                               Dependices.saveApiToken(context, commonResponse.getLoginToken());
                               // Success needs both isSuccess and no error flag.
                               if (commonResponse.isSuccess() && !commonResponse.hasError()) {
                                   Gson gson = new Gson();
                                   String jsonString = gson.toJson(commonResponse.getData());
                                   AppointmentDetails mResponse = gson.fromJson(jsonString, AppointmentDetails.class);

                                   // Ids are stored before uploads start, since UploadImage's mail
                                   // step needs one of them above zero.
                                   appointmentId = mResponse.getAppointmentId();
                                   apptGroupId = mResponse.getApptGroupId();
                                   // Uploads run in the background while the success popup is
                                   // shown; its runnable sets the result code and finishes the
                                   // screen.
                                   checkUploadImage(mResponse.getAppointmentVstr());

                                   Runnable closeScreen = new Runnable() {
                                       @Override
                                       public void run() {
                                           setResult(AppConstant.REQ_CODE_SCHEDULE_VISITOR_UPDATED);
                                           finish();
                                       }
                                   };
                                   Helper.showErrorPopup(context, getString(R.string.appt_updated_success), false, closeScreen);
                               } else {
                                   Helper.showErrorPopup(context, commonResponse.getMessage(), true, null);
                               }
                           }

                           @Override
                           public void failure(APIError error) {
                               Helper.showErrorSnackbar(context, btnView, error.getMessage());
                           }
                       });
           } catch(JSONException e){
                   // A JSON error aborts the update without sending anything.
                   e.printStackTrace();
               }
    }

    /**
     * Builds the host lookups: user id to details, label "First Last - BDBId" to user id, and the
     * label array for suggestions, which appear after one typed character. Equal labels keep the
     * later user id; an empty or null list leaves the maps null, so the appointment cannot be
     * saved.
     */
    private void setHostList(ArrayList<UserDetails> lstEmployees) {
        if (lstEmployees != null && lstEmployees.size() > 0) {
            hmHosts = new HashMap<>();
            hmDummyHosts = new HashMap<>();
            arrHosts =  new String[lstEmployees.size()];

            for (int i = 0; i < lstEmployees.size(); i++) {
                hmHosts.put(lstEmployees.get(i).getUserId(), lstEmployees.get(i));
                hmDummyHosts.put(lstEmployees.get(i).getFirstName().trim()+" "+
                                lstEmployees.get(i).getLastName().trim()+" - "+
                                lstEmployees.get(i).getBDBId().trim(),
                        lstEmployees.get(i).getUserId());
                arrHosts[i] = lstEmployees.get(i).getFirstName().trim()+" "+
                        lstEmployees.get(i).getLastName().trim()+" - "+
                        lstEmployees.get(i).getBDBId().trim();
            }
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(this,android.R.layout.select_dialog_item, arrHosts);
            etHostName.setThreshold(1);
            etHostName.setAdapter(adapter);
        }
    }

    /**
     * First link of the add-visitor chain: stored proofs fill arrIdProofs and hmIdProofs and
     * countries load next; with none stored, getIdProofDetails fetches, saves and calls this
     * again.
     */
    private void getSetIdProofList() {
        ArrayList<VisitorProof> mLstProofs = Dependices.getIdProofList(this);
        if (mLstProofs != null && mLstProofs.size() > 0) {
            arrIdProofs = new String[mLstProofs.size()];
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
     * Second link: stored countries fill arrCountries and the dialog opens; with none stored,
     * getCountryDetails fetches, saves and calls this again.
     */
    private void getSetCountryList() {
        ArrayList<CountryList> mLstCountries = Dependices.getCountryList(this);
        if (mLstCountries != null && mLstCountries.size() > 0) {
            arrCountries = new String[mLstCountries.size()];
            for (int i = 0; i < mLstCountries.size(); i++) {
                arrCountries[i] = mLstCountries.get(i).getCountryName();
            }
            showAddVisitorDialog();
        } else {
            getCountryDetails(null);
        }
    }

    /**
     * Fetches ID proof types, stores the returned data as JSON through Dependices and resumes the
     * chain; a reply marked unsuccessful stops it without a message.
     */
    private void getIdProofDetails(final View btnView) {
        Call<CommonResponse> call = RestClient.getApiInterface().getProofDetails(
                Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this),
                Dependices.getApiToken(this),
                "Mobile",
                "1234567890",
                "Android",
                mUserDetails.getBDBId());
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(EditAppointmentActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    Dependices.saveIdProofDetails(EditAppointmentActivity.this, jsonString);

                    getSetIdProofList();
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditAppointmentActivity.this, btnView, error.getMessage());
            }
        });
    }

    /**
     * Fetches countries, stores them and resumes the chain in the same way as getIdProofDetails.
     */
    private void getCountryDetails(final View btnView) {
        Call<CommonResponse> call = RestClient.getApiInterface().getCountryList(
                Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this),
                Dependices.getApiToken(this),
                "Mobile",
                "1234567890",
                "Android",
                mUserDetails.getBDBId());
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(EditAppointmentActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    Dependices.saveCountryList(EditAppointmentActivity.this, jsonString);

                    getSetCountryList();
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditAppointmentActivity.this, btnView, error.getMessage());
            }
        });
    }

    /**
     * Confirms removing the visitor at clickedPosition: an unsaved visitor (id 0) goes on yes,
     * while a saved one needs a non-empty reason entered in an extra field, with done and cancel
     * buttons.
     */
    public void showPopupToRejectVisitor(final int clickedPosition) {
        final Dialog dialog = new Dialog(this,R.style.dialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView tvHeader = dialog.findViewById(R.id.dialog_logout_tv_header);
        TextView tvMessage = dialog.findViewById(R.id.dialog_logout_tv_message);
        TextView tvRemark = dialog.findViewById(R.id.dialog_delete_tv_remark);
        final EditText etReason = dialog.findViewById(R.id.dialog_delete_et_remark);
        final Button btnYes = dialog.findViewById(R.id.dialog_logout_btn_yes);
        Button btnNo = dialog.findViewById(R.id.dialog_logout_btn_no);

        if(mLstVisitors.get(clickedPosition).getAppointmentVisitorId() == 0){
            tvHeader.setText(getString(R.string.dialog_delete_visitor_tv_header));
            tvMessage.setText(getString(R.string.dialog_delete_visitor_tv_message));
        }else {
            tvHeader.setText(getString(R.string.dialog_delete_visitor_tv_header));
            tvMessage.setText(getString(R.string.dialog_delete_visitor_tv_message));
            tvRemark.setText(Helper.fromHtml(getString(R.string.dialog_reject_visitor_tv_remark_header)));
            etReason.setVisibility(View.VISIBLE);
            tvRemark.setVisibility(View.VISIBLE);
            btnYes.setText(getString(R.string.dialog_delete_appointment_btn_done));
            btnNo.setText(getString(R.string.dialog_delete_appointment_btn_cancel));
        }
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mLstVisitors.get(clickedPosition).getAppointmentVisitorId() == 0){
                    dialog.dismiss();
                    modifyVisitorsList(clickedPosition, Util.getText(etReason));
                }else{
                    // An empty reason keeps the dialog open and shows a snackbar.
                    if(etReason.getText().toString().trim().isEmpty()){
                       Helper.showErrorSnackbar(EditAppointmentActivity.this, btnYes, getString(R.string.error_no_delete_remarks));
                    }else {
                        dialog.dismiss();
                        modifyVisitorsList(clickedPosition, Util.getText(etReason));
                    }
                }
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Unsaved visitors leave the list; saved ones stay, marked Rejected and deleted with the
     * reason, so the update still sends them and the add-visitor limit no longer counts them.
     */
    private void modifyVisitorsList(int clickedPos, String reasonForReject) {
        if(mLstVisitors.get(clickedPos).getAppointmentVisitorId() == 0){
            mLstVisitors.remove(clickedPos);
        }else {
            mLstVisitors.get(clickedPos).setReqStatus(AppConstant.VISITOR_STATUS.Rejected.toString());
            mLstVisitors.get(clickedPos).setReqRemarks(reasonForReject);
            mLstVisitors.get(clickedPos).setDeleted(true);
        }
        setVisitorListAdapter(mLstVisitors);
    }

    /**
     * Shows stored parking rates, or fetches them when none are stored; the fetch saves them and
     * calls this again.
     */
    private void getSetParkingDetailsList() {
        ArrayList<ParkingDetails> mLstParkingDetails = Dependices.getParkingDetailsList(this);
        if(mLstParkingDetails != null && mLstParkingDetails.size() != 0){
            showParkingDetailsPopup(mLstParkingDetails);
        }else{
            getParkingRateDetails(null);
        }
    }

    /**
     * Shows the rates in a list dialog closed by its button, and marks the parking details as
     * shown.
     */
    private void showParkingDetailsPopup(ArrayList<ParkingDetails> lstParkingDetails) {
        final Dialog dialog = new Dialog(this,R.style.dialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_parking_details, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        isParkingDetailsShown = true;

        RecyclerView rvParkingList = dialog.findViewById(R.id.parking_details_rv_list);
        Button btnClose = dialog.findViewById(R.id.parking_details_btn_close);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvParkingList.setLayoutManager(mLayoutManager);
        rvParkingList.setItemAnimator(new DefaultItemAnimator());
        setParkingDetailsListAdapter(lstParkingDetails, rvParkingList);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * An empty or null list leaves the popup's list without an adapter.
     */
    private void setParkingDetailsListAdapter(ArrayList<ParkingDetails> lstParkingDetails, RecyclerView rvParkingList) {
        if (lstParkingDetails != null && lstParkingDetails.size() > 0) {
            ParkingRatesListAdapter mListAdapter = new ParkingRatesListAdapter(this, lstParkingDetails);
            rvParkingList.setAdapter(mListAdapter);
        }
    }

    /**
     * Fetches parking rates with 20 as the call's last argument, stores them and shows them
     * through getSetParkingDetailsList.
     */
    private void getParkingRateDetails(final View btnView) {
        Call<CommonResponse> call = RestClient.getApiInterface().getParkingRateDetails(
                Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this),
                Dependices.getApiToken(this),
                "Mobile",
                "1234567890",
                "Android",
                mUserDetails.getBDBId(),
                20);
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(EditAppointmentActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    Dependices.saveParkingDetails(EditAppointmentActivity.this, jsonString);
                    getSetParkingDetailsList();
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditAppointmentActivity.this, btnView, error.getMessage());
            }
        });
    }

    /**
     * Looks up a visitor by code plus mobile and fills the dialog when the server knows an
     * authenticated visitor with that number; a reply marked unsuccessful is ignored.
     */
    private void getVisitorDetails(final View btnView, String mobileNumber, final ImageView ivUserPic) {
        Call<CommonResponse> call = RestClient.getApiInterface().getVisitorDetails(
                Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this),
                Dependices.getApiToken(this),
                "Mobile",
                "1234567890",
                "Android",
                mUserDetails.getBDBId(),
                mobileNumber);
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(EditAppointmentActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    AuthVisitorDetails mResponse = gson.fromJson(jsonString, AuthVisitorDetails.class);
                    checkSetForVisitorDetails(mResponse, ivUserPic);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditAppointmentActivity.this, btnView, error.getMessage());
            }
        });
    }

    /**
     * On an authenticated result, records the id and number, turns off contact and favourite
     * picking, fills every field including the ISD code, locks all of them and the reset button,
     * builds read-only proof rows and loads the stored photo into ivUserPic.
     */
    private void checkSetForVisitorDetails(AuthVisitorDetails visitorDetails, ImageView ivUserPic) {
        if (visitorDetails != null && visitorDetails.isAuthenticatedVisitor() && visitorDetails.getAuthenticatedVisitorId() != 0) {
            isAuthenticatedVisitor = true;
            authenticatedVisitorId = visitorDetails.getAuthenticatedVisitorId();
            flImportContact.setClickable(false);
            flAddFavorite.setClickable(false);
            AuthenticatedMobileNo = visitorDetails.getISDCode() + visitorDetails.getMobile();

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
            etCountryCode.setText(visitorDetails.getISDCode());


            llProofs.removeAllViews();
            for (int i = 0; i < arrIdProofs.length; i++) {
                View child = getLayoutInflater().inflate(R.layout.item_list_proof, null);
                TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                final EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                tvProofType.setText(arrIdProofs[i]);
                etProofNoNew.setEnabled(false);
                for (int j = 0; j < visitorDetails.getAuthVstrDoc().size(); j++) {
                    if (arrIdProofs[i].equals(visitorDetails.getAuthVstrDoc().get(j).getType())) {
                        etProofNoNew.setText(visitorDetails.getAuthVstrDoc().get(j).getDocumentNo());
                    }
                }
                applyValidationForidProof(tvProofType,etProofNoNew);
            llProofs.addView(child);
            }

            // Locking code and mobile keeps the form on the number that was authenticated, which
            // isValidForm also compares with AuthenticatedMobileNo.
            etCountryCode.setEnabled(false);
            etMobile.setEnabled(false);
            etFirstName.setEnabled(false);
            etLastName.setEnabled(false);
            etEmail.setEnabled(false);
            etCompanyName.setEnabled(false);
            etAddress1.setEnabled(false);
            etAddress2.setEnabled(false);
            etAddress3.setEnabled(false);
            etCountry.setEnabled(false);
            etPincode.setEnabled(false);
            etState.setEnabled(false);
            etCity.setEnabled(false);
            btnReset.setEnabled(false);


            String url = BuildConfig.GET_IMAGE +
                    "UuId=" + Dependices.getDeviceImei(context) +
                    "&FcmId=" + Dependices.getDeviceToken(context) +
                    "&LoginToken=" + Dependices.getApiToken(context) +
                    "&ApiKey=1234567890" +
                    "&AuthenticatedVisitorId=" + visitorDetails.getAuthenticatedVisitorId() +
                    "&RequestType=Mobile" +
                    "&BdbId=" + mUserDetails.getBDBId();
            Picasso.with(context).load(url)
                    .error(R.drawable.ph_dummy_image)
                    .fit()
                    .placeholder(R.drawable.ph_loading)
                    .into(ivUserPic);

        } else if (isImportContact) {
            // A contact without an authenticated match only clears the import mark here; the id
            // and flags stay as they were.
            isImportContact = false;
        }
    }

    /**
     * Starts one UploadImage per returned visitor whose first + last + address 1 + country key has
     * a stored photo path, passing the server's visitor id; with no such visitor the mail is
     * requested now, otherwise the first successful upload requests it. Two visitors with photos
     * start two uploads; the first success mails and sentMailOnce stops the second.
     */
    private void checkUploadImage(ArrayList<VisitorDetails> listVisitors) {
        boolean mailTobeSent = true;
        for (int i = 0; i < listVisitors.size(); i++) {
            VisitorDetails visitor = listVisitors.get(i);
            String dummyText = visitor.getFirstName() + visitor.getLastName() + visitor.getAddress1() + visitor.getCountry();
            if (hmImages.get(dummyText) != null) {
                new UploadImage().execute(String.valueOf(visitor.getAppointmentVisitorId()), hmImages.get(dummyText));
                mailTobeSent = false;
            }
        }
        if (mailTobeSent) {
            SendMail();
        }
    }

    /**
     * Asks the server to send the mail for this update, passing the group id when above zero and
     * the appointment id otherwise; the reply is only logged.
     */
    private void SendMail() {
        sentMailOnce = true;
        int dataToPass;
        if (apptGroupId > 0){
            dataToPass = apptGroupId;
        }
        else {
            dataToPass = appointmentId;
        }

        Log.d("TAG", "\n Appointment id =" + appointmentId + "\n Appointment Group ID = " + apptGroupId);

        Call<CommonResponse> call = RestClient.getApiInterface().sendMail(Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this),
                Dependices.getApiToken(this),
                "Mobile",
                "1234567890",
                "Android",
                dataToPass,
                "U",
                mUserDetails.getBDBId());
        call.enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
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

    /**
     * Stores the target field, then opens the time picker at the current time in 12-hour mode,
     * stepping by the AppConstant intervals.
     */
    public void showTimePicker(final EditText etTime, String timeField) {
        mEtTime = etTime;
        mTimeField = timeField;
        final Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );
        tpd.setTimeInterval(AppConstant.HOURS_INTERVAL, AppConstant.MINUTES_INTERVAL, AppConstant.SECONDS_INTERVAL);
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Builds "H:m" from the picked values and reformats it; hour 14 and minute 30 give "14:30"
        // in pattern HH:mm, shown as "02:30 PM". A null or empty result leaves the field
        // unchanged.
        String formattedTime = DateTimeUtil.convertDate(hourOfDay + ":" + minute, "HH:mm", "hh:mm a");
        if(formattedTime != null && ! "".equals(formattedTime)) {
            mEtTime.setText(formattedTime);
        }

        // Choosing a start time also overwrites the end time with the value convertIncrementerDate
        // derives from the same time.
        if (mTimeField.equals("startTime")) {

            String formattedIncresedTime = DateTimeUtil.convertIncrementerDate(hourOfDay + ":" + minute, "HH:mm", "hh:mm a");
            if (formattedIncresedTime != null && !"".equals(formattedIncresedTime)) {
                etEndTime.setText(formattedIncresedTime);
            }
        }
    }

    /**
     * Removes a favourite by the id stored under first + last + mobile + address 1, or builds a
     * favourite payload from the visitor and adds it; when isFavoriteAlreadyAdded is true the key
     * must be in hmFavoriteIds.
     */
    public void toggleFavourite(final VisitorDetails visitorDetails, final ImageView ivFavorite, boolean isFavoriteAlreadyAdded) {
        if (isFavoriteAlreadyAdded) {
            int visitorId = hmFavoriteIds.get(visitorDetails.getFirstName()+
                    visitorDetails.getLastName()+
                    visitorDetails.getMobile()+
                    visitorDetails.getAddress1());

            removeVisitorFromFavourite(null, visitorId, ivFavorite);

        } else {
            //----Prepaire visitor details parameter
            HashMap<String, Object> visitor = new HashMap<>();

            visitor.put("FavoriteVisitorId", 0);
            visitor.put("FirstName", visitorDetails.getFirstName());
            visitor.put("LastName", visitorDetails.getLastName());
            visitor.put("Email", visitorDetails.getEmail());
            visitor.put("ISDCode", visitorDetails.getISDCode());
            visitor.put("Mobile", visitorDetails.getMobile());
            visitor.put("Company", visitorDetails.getCompany());
            visitor.put("STDCode", visitorDetails.getSTDCode());
            visitor.put("Phone", visitorDetails.getPhone());
            visitor.put("Address1", visitorDetails.getAddress1());
            visitor.put("Address2", visitorDetails.getAddress2());
            visitor.put("Address3", visitorDetails.getAddress3());
            visitor.put("City", visitorDetails.getCity());
            visitor.put("State", visitorDetails.getState());
            visitor.put("Country", visitorDetails.getCountry());
            visitor.put("PinCode", visitorDetails.getPinCode());
            visitor.put("BdbId", mUserDetails.getBDBId());

            // The photo goes as null in the payload; a local path is uploaded once the favourite
            // is created.
            HashMap<String, Object> visitorPhoto = new HashMap<>();
            visitorPhoto.put("FavoriteVisitorId", 0);
            visitorPhoto.put("Photo", null);

            visitor.put("FavoriteVisitorPhoto", visitorPhoto);
            ArrayList<HashMap<String, Object>> visitorProofs = new ArrayList<>();
            // Proof entries copy the appointment proof ids into the favourite proof id fields.
            for (int j = 0; j < visitorDetails.getApptVstrIdProofs().size(); j++) {
                HashMap<String, Object> visitorProof = new HashMap<>();

                VisitorProof proof = visitorDetails.getApptVstrIdProofs().get(j);
                visitorProof.put("FavoriteVisitorProofId", proof.getAppointmentVisitorProofId());
                visitorProof.put("FavoriteVisitorId", proof.getAppointmentVisitorId());
                visitorProof.put("IdProofId", proof.getIdProofId());
                visitorProof.put("IdProofName", proof.getIdProofName());
                visitorProof.put("IdProofNo", proof.getIdProofNo());
                visitorProof.put("IdProofDoc", proof.getIdProofDoc());
                visitorProof.put("IdProofExt", proof.getIdProofExt());
                visitorProof.put("ModifiedBy", proof.getModifiedBy());
                visitorProof.put("ModifiedDate", proof.getModifiedDate());

                visitorProofs.add(visitorProof);
            }
            visitor.put("FavoriteVisitorIdProofs", visitorProofs);

            // An empty string means there is no photo to upload.
            String imageSelected = "";
            if (visitorDetails.getAppointmentVstrPhoto() != null && visitorDetails.getAppointmentVstrPhoto().getPhoto() != null && !visitorDetails.getAppointmentVstrPhoto().getPhoto().isEmpty()) {
                imageSelected = visitorDetails.getAppointmentVstrPhoto().getPhoto();
            }

            addVisitorToFavourite(null, visitor, imageSelected, ivFavorite);
        }
    }

    /**
     * Creates the favourite; on success uploads the photo when one was given, remembers the new id
     * under first + last + mobile + address 1, fills the star and confirms with a popup.
     */
    private void addVisitorToFavourite(final View btnView, HashMap<String, Object> hmVisitorDtls, final String imageString, final ImageView ivFavorite) {
        Call<CommonResponse> call = RestClient.getApiInterface().addToFavourite(
                Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this),
                Dependices.getApiToken(this),
                "Mobile",
                "1234567890",
                "Android",
                mUserDetails.getBDBId(),
                hmVisitorDtls);
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(EditAppointmentActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess() && !commonResponse.hasError()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    FavVisitorDetails mResponse = gson.fromJson(jsonString, FavVisitorDetails.class);

                    if (!imageString.isEmpty()) {
                        // Set before execute so that the upload is sent as a favourite photo.
                        isFavouriteVisitor = true;
                        new UploadImage().execute(String.valueOf(mResponse.getFavoriteVisitorId()), imageString);
                    }

                    if (hmFavoriteIds.get(mResponse.getFirstName()+mResponse.getLastName()+mResponse.getMobile()+mResponse.getAddress1()) == null) {
                        hmFavoriteIds.put(mResponse.getFirstName()+mResponse.getLastName()+mResponse.getMobile()+mResponse.getAddress1(), mResponse.getFavoriteVisitorId());
                    }

                    ivFavorite.setImageResource(R.drawable.ic_star_black_24dp);
                    Helper.showErrorPopup(EditAppointmentActivity.this, getString(R.string.visitor_add_favorite_success), false, null);
                } else {
                    Helper.showErrorPopup(EditAppointmentActivity.this, commonResponse.getMessage(), true, null);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditAppointmentActivity.this, btnView, error.getMessage());
            }
        });
    }

    /**
     * Removes the favourite by id and shows an empty star on success.
     */
    private void removeVisitorFromFavourite(final View btnView, int visitorId, final ImageView ivFavorite) {
        Call<CommonResponse> call = RestClient.getApiInterface().removeFromFavorite(
                Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this),
                Dependices.getApiToken(this),
                "Mobile",
                "1234567890",
                "Android",
                mUserDetails.getBDBId(),
                visitorId);
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(EditAppointmentActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess() && !commonResponse.hasError()) {
                    ivFavorite.setImageResource(R.drawable.ic_star_border_black_24dp);
                    Helper.showErrorPopup(EditAppointmentActivity.this, getString(R.string.visitor_remove_favorite_success), false, null);
                } else {
                    Helper.showErrorPopup(EditAppointmentActivity.this, commonResponse.getMessage(), true, null);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditAppointmentActivity.this, btnView, error.getMessage());
            }
        });
    }

    /**
     * Joins the entries as URL-encoded key=value pairs separated by &, in the map's iteration
     * order; {"a b": "x&y"} gives "a+b=x%26y".
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Posts data[1] as the body to the URL in data[0] with device and token headers, and returns
     * the response text, or an empty string for a non-200 status.
     */
    private class PostTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... data) {
            String response = "";

            try {
                URL url = new URL(data[0]);
                Log.d("TAg","Edit url ="+url);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 15 seconds.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setRequestProperty("UuId", Dependices.getDeviceImei(EditAppointmentActivity.this));
                conn.setRequestProperty("FcmId", Dependices.getDeviceToken(EditAppointmentActivity.this));
                conn.setRequestProperty("LoginToken", Dependices.getApiToken(EditAppointmentActivity.this));
                conn.setRequestProperty("RequestType", "Mobile");
                conn.setRequestProperty("ApiKey", "1234567890");

                DataOutputStream os = new DataOutputStream(conn.getOutputStream());

                Log.e("RES", data[1]);
                // writeBytes writes only the low byte of each char, so the body must already be
                // single-byte text.
                os.writeBytes(data[1]);
                os.flush();
                os.close();

                int responseCode = conn.getResponseCode();
                Log.e("RES code", "Code " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
                    // Lines are joined without their line breaks.
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                } else {
                    response = "";
                }
            } catch (Exception e) {
                // Any exception is printed and whatever was read so far is returned.
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.e("Response", s);

        }
    }

    /**
     * Uploads one photo: params[0] is the visitor or favourite id and params[1] the local file
     * path; isFavouriteVisitor decides which kind of id is sent.
     */
    private class UploadImage extends AsyncTask<String, Void, Void> {

        boolean isUploaded = false;

        @Override
        protected Void doInBackground(String... params) {
            File requestFile = new File(params[1]);

            isUploaded = FileTransferHelper.uploadFile(EditAppointmentActivity.this, params[0], mUserDetails.getBDBId(), requestFile, isFavouriteVisitor, false);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Cleared after each upload so that a later appointment upload is not sent as a
            // favourite.
            isFavouriteVisitor = false;

            if (isUploaded) {
                Log.e("FileTransferHelper", "Success");

                // After a successful upload, requests the update mail once, and only when the
                // update has returned an id.
                if ((appointmentId > 0 ||apptGroupId >0) && !sentMailOnce) {
                    SendMail();
                }
            } else {
                Log.e("FileTransferHelper", "Error");
            }
        }
    }

    /**
     * Sets input rules on a proof number field by its exact label; labels not listed keep the
     * field's defaults. Each setFilters call replaces earlier filters.
     */
    private void applyValidationForidProof(TextView tvProofType, EditText etProofNoNew) {

        if (tvProofType.getText().toString().trim().equals("PAN Card No.")){
            Log.d("TAG", "Pan card 10");
            int maxLength = 10;
            // PAN: at most 10 characters, and an insertion with any character that is not a letter
            // or digit is dropped whole.
            InputFilter[] filters = new InputFilter[] {
                    new InputFilter.LengthFilter(maxLength),
                    new InputFilter() {
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                        {
                            for (int i = start; i < end; i++) { if (!Character.isLetterOrDigit(source.charAt(i))) { return ""; } } return null; }
                    }
            };
            etProofNoNew.setFilters(filters);
            Log.d("TAG", "Pan card Applied");
        }

        // Aadhar: at most 12 characters with a numeric keyboard.
        if (tvProofType.getText().toString().trim().equals("Aadhar Card No.")){
            Log.d("TAG", "Aadharcard 12");
            int maxLength = 12;
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxLength);
            etProofNoNew.setFilters(filters);
            etProofNoNew.setInputType(InputType.TYPE_CLASS_NUMBER);

        }

        // Passport: at most 10 letters or digits, under the same rule as PAN.
        if (tvProofType.getText().toString().trim().equals("Passport No.")){
            Log.d("TAG", "Passport ");
            int maxLength = 10;
            InputFilter[] filters = new InputFilter[] {
                    new InputFilter.LengthFilter(maxLength),
                    new InputFilter() {
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                        {
                            for (int i = start; i < end; i++) { if (!Character.isLetterOrDigit(source.charAt(i))) { return ""; } } return null; }
                    }
            };
            etProofNoNew.setFilters(filters);
        }

        if (tvProofType.getText().toString().trim().equals("Driving License No.")) {
            Log.d("TAG", "Driving Licence");
            int maxLength = 20;
            // Driving license: at most 20 characters. A multi-character insertion such as a paste
            // has @, $ and # removed, so "AB#12" becomes "AB12"; a single character must be a
            // letter, digit, space or one of . , ( ) / \ - _ or it is dropped.
            InputFilter[] filters = new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength),
                    new InputFilter() {
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                            if (source.toString().length() > 1) {
                                source = source.toString().replace("@", "").replace("$", "").replace("#", "");
                            } else if (!source.equals("") && !source.toString().matches("[a-zA-Z0-9\\.\\,\\(\\)\\ \\/\\\\\\-\\_ ]+$")) {
                                source = "";
                            }
                            return source;
                        }
                    }
            };
            etProofNoNew.setFilters(filters);
        }

        if (tvProofType.getText().toString().trim().equals("Other Id's No.")) {
            Log.d("TAG", "Other no");
            int maxLength = 20;
            // Other IDs follow the driving license rules.
            InputFilter[] filters = new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength),
                    new InputFilter() {
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                            if (source.toString().length() > 1) {
                                source = source.toString().replace("@", "").replace("$", "").replace("#", "");
                            } else if (!source.equals("") && !source.toString().matches("[a-zA-Z0-9\\.\\,\\(\\)\\ \\/\\\\\\-\\_ ]+$")) {
                                source = "";
                            }
                            return source;
                        }
                    }
            };
            etProofNoNew.setFilters(filters);
        }
    }

    /**
     * Shows the contact confirmation and keeps it in the static dialog so that the confirm button
     * can dismiss it.
     */
    private void confirmContact(final String isd,final String mobileNo,final String firstName,final String lastName){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(getContactConfirmationView(isd,mobileNo,firstName,lastName));
        dialog =builder.create();
        dialog.show();
    }

    /**
     * Builds the confirmation view with the contact's code, mobile and names prefilled; confirming
     * copies the trimmed, possibly corrected values into the add-visitor fields.
     */
    private View getContactConfirmationView(String isd,String mobileNo,String firstName,String lastName){
        View confView = LayoutInflater.from(this).inflate(R.layout.confirm_contactdetails_dialogue,null,false);
        LinearLayout layout = confView.findViewById(R.id.ll_Cnfirm_Body);

        TextView tvISDCode = confView.findViewById(R.id.confirmDialogue_tv_country_code);
        TextView tvMobile = confView.findViewById(R.id.confirmDialogue_tv_mobile_no);
        TextView tvFirstName = confView.findViewById(R.id.confirmDialogue_tv_first_name);
        TextView tvLastName = confView.findViewById(R.id.confirmDialogue_tv_last_name);

        tvISDCode.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_country_code)));
        tvMobile.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_mobile_no)));
        tvFirstName.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_first_name)));
        tvLastName.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_last_name)));

        final EditText etConfirmIsd = confView.findViewById(R.id.confirmDialogue_et_country_code);
        etConfirmIsd.setText(isd);

        final EditText etConfirmMobileNo = confView.findViewById(R.id.confirmDialogue_et_mobile);
        etConfirmMobileNo.setText(mobileNo);

        final EditText etConfirmFirstName = confView.findViewById(R.id.confirmDialogue_et_first_name);
        etConfirmFirstName.setText(firstName);

        final EditText etConfirmLastName = confView.findViewById(R.id.confirmDialogue_et_last_name);
        etConfirmLastName.setText(lastName);

        Button btnConfirm = confView.findViewById(R.id.confirmDialoguebtnCnfirmSubmit);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etCountryCode.setText(etConfirmIsd.getText().toString().trim());
                etMobile.setText(etConfirmMobileNo.getText().toString().trim());
                etFirstName.setText(etConfirmFirstName.getText().toString().trim());
                etLastName.setText(etConfirmLastName.getText().toString().trim());
                dialog.dismiss();
            }
        });
        return confView;
    }

    /**
     * Resets the shared flags; context, builder and dialog are replaced only if context still
     * points to this instance, so a newer instance that has set its own context keeps it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCountryIndia = true;
        isAuthenticatedVisitor = false;
        authenticatedVisitorId = 0;
        if (context == this) {
            context = getApplicationContext();
            builder = null;
            dialog = null;
        }
    }

    /**
     * Static entry that shows a visitor's photo large with the name, built on the static context
     * that onCreate set.
     */
    public static void displayOriginalImage(int appointment, String visitorName, String url,String file){
        builder = new AlertDialog.Builder(context);
        builder.setView(getOriginalImageView(appointment,visitorName,url,file));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Loads from url when it is not empty, otherwise from the local file; the memory policies
     * neither read nor store Picasso's memory cache, so a changed photo is not served from it.
     * Exceptions during setup are printed and the view is still returned.
     */
    private static View getOriginalImageView(int appointment, String visitorName, String url,String file){
        View refrenceView = LayoutInflater.from(context).inflate(R.layout.display_original_image_dialogue,null,false);
        ImageView ivOriginal = refrenceView.findViewById(R.id.ivDisplayOriginal);
        TextView tvOgImageVisitorName = refrenceView.findViewById(R.id.tvOgImageVisitorName);
        try {
            tvOgImageVisitorName.setText(visitorName);
            if(url != null && !url.equals("")) {
                Log.d("TAG", "URL =" + url);
                Picasso.with(context)
                        .load(url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .placeholder(R.drawable.ph_loading)
                        .error(R.drawable.ph_dummy_image)
                        .into(ivOriginal);
            }else if(file!= null){
                Picasso.with(context)
                        .load(new File(file)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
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
     * Static settings fetch: on success the data is saved through Dependices and read back into
     * CreateAppointmentFragment.settings; if reading back gives null, the empty Settings object
     * created first stays. Failures show a snackbar.
     */
    public static void getSettings(){
        Dependices.getUserDetails(context);
        Call<CommonResponse> call = RestClient.getApiInterface().callSettings(
                Dependices.getDeviceImei(context),
                Dependices.getDeviceToken(context),
                Dependices.getApiToken(context),
                "Mobile",
                "1234567890",
                "Android"
        );

        call.enqueue(new ResponseResolver<CommonResponse>(context, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(context, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    CreateAppointmentFragment.settings = new Settings();
                    String sSettings = gson.toJson(commonResponse.getData());
                    Dependices.saveSettings(context,sSettings);
                    if(Dependices.getSettings(context) != null) {
                        CreateAppointmentFragment.settings = Dependices.getSettings(context);
                    }
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(context, null, error.getMessage());
            }
        });
    }
}
