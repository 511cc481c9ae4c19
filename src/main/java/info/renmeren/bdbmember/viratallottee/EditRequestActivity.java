/*
 * Lets a member edit an existing appointment that arrives in the intent under "DETAILS": host,
 * dates and times, remarks, parking and the visitor list, then sends the whole appointment to the
 * editAppointment API. Startup checks the network, binds views, fills the form from the intent and
 * loads the host list. Adding a visitor first makes sure cached ID-proof and country lists exist,
 * fetching each from the server when missing, and then shows a full-screen entry dialog. The
 * public methods showPopupToApproveVisitor and showPopupToRejectVisitor take a list position and
 * send that single visitor with a new status through the same API. After either kind of update
 * succeeds, photos kept as local paths in hmImages are uploaded in background tasks, keyed to the
 * visitor ids in the response. The static isCountryIndia flag and static dialog are shared state,
 * and onTimeSet relies on showTimePicker having stored its target field first.
 */
package info.renmeren.bdbmember.viratallottee;

import android.app.ActionBar;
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
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.adapter.EditRequestVisitorsListAdapter;
import info.renmeren.bdbmember.adapter.ParkingRatesListAdapter;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.fragments.CreateAppointmentFragment;
import info.renmeren.bdbmember.model.AppointmentDetails;
import info.renmeren.bdbmember.model.AuthVisitorDetails;
import info.renmeren.bdbmember.model.ContactDetails;
import info.renmeren.bdbmember.model.CountryList;
import info.renmeren.bdbmember.model.ParkingDetails;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Implements the time picker listener itself, so onTimeSet receives every picked time. Clicks on
 * the toolbar, date and time fields, add button and rates link reach onClick because intViews
 * registers the activity as their listener.
 */
public class EditRequestActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener {

    private ImageView ivDone;
    private ImageView ivMenu;
    private ImageView ivBack;
    private TextView tvHeader;
    private EditText etStartDate;
    private EditText etEndDate;
    private EditText etStartTime;
    private EditText etEndTime;
    private Button btnSubmit;
    private Button btnReset;
    private FrameLayout btnAddVisitor;
    private RecyclerView rvVisitors;
    private AutoCompleteTextView etHostName;
    private EditText etRemarks;
    private TextView tvAppFor;
    private TextView tvAppStartTime;
    private TextView tvAppEndTime;
    private TextView tvVehicleNo;
    private EditText etVehicleNo;
    private CheckBox cbParking;
    private TextView tvShowRates;
    private TextView tvErrorParking;

    /**
     * Paging values sent as LastFetchedId and TotalRecords in the host list request; nothing in
     * this class changes them, so that request goes out with both at 0.
     */
    private int LAST_ID = 0;
    private int TOTAL_COUNT = 0;
    /**
     * Read only by UploadImage and SendMail: the mail request follows an upload only when one of
     * these is above 0, and a positive apptGroupId takes priority over appointmentId.
     */
    private int appointmentId= 0;
    private int apptGroupId= 0;

    /**
     * Created anew in pickImage and kept here because onActivityResult must hand device and camera
     * picker results back to the same chooser instance.
     */
    private ImageChooser mImageChooser = null;
    private ChosenImage mChosenImage = null;
    /**
     * Local path of the photo picked in the current add-visitor dialog. It is cleared each time
     * the dialog opens, so a visitor added without picking a photo gets an empty path.
     */
    private String imagePath = "";

    /**
     * Fields of the add-visitor dialog, kept as activity fields so that onActivityResult, the
     * contact confirmation and checkSetForVisitorDetails can write into the dialog that was opened
     * last.
     */
    private EditText etMobile;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmail;
    private EditText etCompanyName;
    private EditText etCity;
    private EditText etState;
    private EditText etCountry;
    private EditText etPincode;
    private EditText etAddress1;
    private EditText etAddress2;
    private EditText etAddress3;
    private EditText etCountryCode;

    private FrameLayout flImportContact;
    private FrameLayout flAddFavorite;
    private LinearLayout llProofs;

    /**
     * Working list of visitors shown in rvVisitors and sent by updateRequest. Visitors added here
     * carry AppointmentVisitorId 0, which other methods use to tell them apart from visitors
     * already saved on the server.
     */
    private ArrayList<VisitorDetails> mLstVisitors = new ArrayList<>();
    private EditRequestVisitorsListAdapter mListAdapter = null;
    private UserDetails mUserDetails;
    /**
     * Host lookup in two steps: hmDummyHosts maps the "First Last - BDBId" text shown in
     * etHostName to a user id, and hmHosts maps that id to the full UserDetails.
     */
    private HashMap<Integer, UserDetails> hmHosts = new HashMap<>();
    private HashMap<String, Integer> hmDummyHosts = new HashMap<>();
    /**
     * Maps each ID proof name, as shown on a proof row label, to its VisitorProof, so the submit
     * handler can find the IdProofId from the label text.
     */
    private HashMap<String, VisitorProof> hmIdProofs = new HashMap<>();
    private String[] arrHosts;
    private String[] arrIdProofs;
    private String[] arrCountries;
    private boolean isFavoriteAdded = false;
    /**
     * Static, so it outlives this instance. The country watcher sets it, isValidForm reads it to
     * decide whether the India pincode check runs, and closing the dialog, submitting a visitor
     * and onDestroy set it back to true.
     */
    public static boolean isCountryIndia = true;

    private Dialog mDialog;
    /**
     * Decides HostReqStatus in updateRequest. Because it is a field and not a local, once one
     * visitor sets it to true it stays true for the rest of that call and for later calls.
     */
    private boolean isAnyApprovedVisitor = false;

    private AppointmentDetails appointmentDetails = null;
    /**
     * Id of the last visitor sent by updateVisitorStatus; its success handler uses it to find
     * which visitor inside appointmentDetails receives the new status.
     */
    private int apptVisitorId = 0;

    private HashMap<String, String> hmImages = new HashMap<>();

    /**
     * Set after a contact is imported so that the next checkSetForVisitorDetails call for an
     * unknown visitor keeps the imported values instead of clearing the form; that call then
     * resets it to false.
     */
    private boolean isImportContact = false;
    /**
     * Static contact confirmation dialog; confirmContact assigns it and the confirm button built
     * in getContactConfirmationView dismisses it.
     */
    public static AlertDialog dialog;
    /**
     * Target field and tag of the time picker that is open, written by showTimePicker and read by
     * onTimeSet when a time is picked.
     */
    private EditText mEtTime;
    String timeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_request);

        // init needs the inflated layout, since intViews looks up every view by id.
        init();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper.onAttach before the activity starts using
        // it, so resources are resolved from the context that helper returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Without a network only the retry dialog appears: Retry calls init again and Exit finishes
     * the activity. With a network the order matters, since views must exist before getIntentData
     * writes into them and mUserDetails must be loaded before getMembersList reads its company and
     * BDB ids.
     */
    private void init() {
        if (!Util.isNetworkAvailable(EditRequestActivity.this)) {

            // The retry path re-enters init, so an earlier dialog is closed before a new one
            // replaces it in mDialog.
            if(mDialog != null && mDialog.isShowing())
                mDialog.dismiss();

            mDialog = new CustomAlertDialog.Builder(EditRequestActivity.this)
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
            intViews();

            mUserDetails = Dependices.getUserDetails(EditRequestActivity.this);

            getIntentData();

            getMembersList(null);
        }
    }

    /**
     * Binds the screen's views, sets the label texts, registers the activity as click listener for
     * the tappable views and sets up the visitor list and the parking checkbox.
     */
    private void intViews() {
        tvHeader = findViewById(R.id.toolbar_tv_header);
        ivMenu = findViewById(R.id.toolbar_iv_menu);
        ivBack = findViewById(R.id.toolbar_iv_back);
        ivDone = findViewById(R.id.toolbar_iv_done);

        etHostName = findViewById(R.id.edit_request_atv_employee);
        etStartDate = findViewById(R.id.create_appointment_et_start_date);
        etEndDate = findViewById(R.id.create_appointment_et_end_date);
        etStartTime = findViewById(R.id.create_appointment_et_start_time);
        etEndTime = findViewById(R.id.create_appointment_et_end_time);
        etRemarks = findViewById(R.id.create_appointment_et_remarks);
        tvAppFor = findViewById(R.id.edit_request_tv_appointment_for);
        tvAppStartTime = findViewById(R.id.edit_request_tv_start_time);
        tvAppEndTime = findViewById(R.id.edit_request_tv_end_time);
        tvVehicleNo = findViewById(R.id.edit_request_tv_vehicle_no);
        tvErrorParking = findViewById(R.id.tvErrorParking);
        etVehicleNo = findViewById(R.id.create_appointment_et_vehicle_no);
        cbParking = findViewById(R.id.create_appointment_cb_parking);
        tvShowRates = findViewById(R.id.edit_request_tv_show_parking_dtls);

        btnAddVisitor = findViewById(R.id.edit_request_btn_add);
        rvVisitors = findViewById(R.id.create_appointment_rv_visitors);

        tvHeader.setText(getString(R.string.edit_requests_tv_header));

        // Labels go through Helper.fromHtml, so markup inside these strings is rendered rather
        // than shown as plain text.
        tvAppFor.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_appointment_for)));
        tvAppStartTime.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_start_time)));
        tvAppEndTime.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_end_time)));
        tvVehicleNo.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_vehicle_no)));

        ivDone.setVisibility(View.VISIBLE);
        ivMenu.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);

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
        // Nested scrolling is turned off for this list; its content is changed by giving it a
        // whole new adapter in setVisitorListAdapter rather than by notifying single items.
        rvVisitors.setNestedScrollingEnabled(false);

        // Parking can only be ticked when CreateAppointmentFragment.settings has been loaded and
        // reports parking as available; while settings are null the box stays disabled.
        if (CreateAppointmentFragment.settings != null) {
            if (CreateAppointmentFragment.settings.isParkingAvailable())
                cbParking.setEnabled(true);
            else
                cbParking.setEnabled(false);
        } else
            cbParking.setEnabled(false);

        // Unticking clears the vehicle number as well as hiding it, so updateRequest then sends an
        // empty VehicleRegistrationNo together with VisitorParkingRequired false.
        cbParking.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etVehicleNo.setVisibility(View.VISIBLE);
                    tvVehicleNo.setVisibility(View.VISIBLE);
                } else {
                    etVehicleNo.setText("");
                    etVehicleNo.setVisibility(View.GONE);
                    tvVehicleNo.setVisibility(View.GONE);

                }
            }
        });

    }

    /**
     * Fills the form from the AppointmentDetails in the "DETAILS" extra; with no extra the form
     * stays empty and mLstVisitors stays the empty list created with the field.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            appointmentDetails = (AppointmentDetails) intent.getSerializableExtra("DETAILS");

            if (appointmentDetails != null) {

                // The text is built in exactly the same "First Last - Id" form as the keys of
                // hmDummyHosts in setHostList. isValidAppointmentForm rejects any host text that is not
                // such a key. The calls to trim() throw if any of these values is null.
                etHostName.setText(appointmentDetails.getHostFirstName().trim() + " " + appointmentDetails.getHostLastName().trim() +
                        " - " + appointmentDetails.getBDBId().trim());
                etRemarks.setText(appointmentDetails.getApptRemarks());

                // A saved appointment that asks for parking while settings now report none is
                // switched to not needing parking, and tvErrorParking is shown. When settings are
                // null the stored flag is kept as it is.
                if (CreateAppointmentFragment.settings != null) {
                    if (!CreateAppointmentFragment.settings.isParkingAvailable() && appointmentDetails.getVisitorParkingRequired()) {
                        appointmentDetails.setVisitorParkingRequired(false);

                        tvErrorParking.setVisibility(View.VISIBLE);
                    }
                }

                if (appointmentDetails.getVisitorParkingRequired()) {
                    cbParking.setChecked(true);
                    tvVehicleNo.setVisibility(View.VISIBLE);
                    etVehicleNo.setVisibility(View.VISIBLE);
                    etVehicleNo.setText(appointmentDetails.getVehicleRegistrationNo());
                } else {
                    // When parking is not required, the checkbox and the rates link are hidden
                    // too, so parking cannot be switched on from this screen for such an
                    // appointment.
                    cbParking.setVisibility(View.GONE);
                    tvShowRates.setVisibility(View.GONE);
                    cbParking.setChecked(false);
                    tvVehicleNo.setVisibility(View.GONE);
                    etVehicleNo.setVisibility(View.GONE);
                    etVehicleNo.setText("");
                }


                // Server times in yyyy-MM-dd'T'HH:mm:ss are split into dd MMM yyyy and hh:mm a
                // display forms; these are exactly the forms that validation and both update
                // requests later join with a space and parse as "dd MMM yyyy hh:mm a".
                etStartTime.setText(DateTimeUtil.convertDate(appointmentDetails.getApptStartDateTime(),
                        "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a"));
                etStartDate.setText(DateTimeUtil.convertDate(appointmentDetails.getApptStartDateTime(),
                        "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy"));
                etEndTime.setText(DateTimeUtil.convertDate(appointmentDetails.getApptEndDateTime(),
                        "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a"));
                etEndDate.setText(DateTimeUtil.convertDate(appointmentDetails.getApptEndDateTime(),
                        "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy"));

                // The appointment's visitors become the working list, and later adds, removals and
                // edits act on mLstVisitors before it is drawn.
                mLstVisitors = appointmentDetails.getAppointmentVstr();
                setVisitorListAdapter(mLstVisitors);

            }
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click; the view id then picks the action, and ids not
        // listed do nothing here.
        super.onClick(v);

        switch (v.getId()) {
            // Back Button
            case R.id.toolbar_iv_back:
                finish();
                break;

            case R.id.toolbar_iv_done:
                // The update is sent only after every check in isValidAppointmentForm passes, and
                // updateRequest relies on that for its host lookup.
                if (isValidAppointmentForm())
                    updateRequest(v);
                break;

            case R.id.edit_request_tv_show_parking_dtls:
                getSetParkingDetailsList();
                break;

            case R.id.edit_request_btn_add:
                if (CreateAppointmentFragment.settings != null) {
                    // A new visitor is allowed while the list is below the configured limit: with
                    // a limit of 5, four visitors let the dialog open, and at five the error popup
                    // shows the limit instead.
                    if (CreateAppointmentFragment.settings.getNoOfVstrInSingleAppt() > mLstVisitors.size()) {
                        getSetIdProofList();
                    } else {
                        Helper.showErrorPopup(this, getString(R.string.error_settings1) +
                                        CreateAppointmentFragment.settings.getNoOfVstrInSingleAppt() +
                                        getString(R.string.error_settings2),
                                true, null);
                    }
                } else {

                    // With no settings in memory, this click only loads them, from storage or
                    // through CreateAppointmentFragment.getSettings; the dialog opens only on a
                    // later tap once settings exist.
                    if (Dependices.getSettings(this) != null) {
                        CreateAppointmentFragment.settings = Dependices.getSettings(this);
                    } else {
                        CreateAppointmentFragment.getSettings();
                    }

                }
                break;

            // Show Date Picker
            case R.id.create_appointment_et_start_date:
                showDatePicker(etStartDate,"startDate");
                break;

            // Show End Date Picker
            case R.id.create_appointment_et_end_date:
                showDatePicker(etEndDate,"endDate");
                break;

            // Show Time Picker
            case R.id.create_appointment_et_start_time:
                showTimePicker(etStartTime, "startTime");
                break;

            // Show End Time Picker
            case R.id.create_appointment_et_end_time:
                showTimePicker(etEndTime, "endTime");
                break;

            default:
                break;
        }

    }

    /**
     * Turns the picked date into dd MMM yyyy text. monthOfYear from the picker is zero-based, so
     * it is raised by one before the dd/MM/yyyy string is built and parsed; a month value of 2
     * therefore goes in as 3.
     */
    private void showDatePicker(final EditText etDate, final String dateField) {
        DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                String formattedDate = DateTimeUtil.convertDate(dayOfMonth + "/" +
                                (monthOfYear + 1) + "/" + year,
                        "dd/MM/yyyy", "dd MMM yyyy");

                if (formattedDate != null && !"".equals(formattedDate))
                    etDate.setText(formattedDate);

                // Picking a start date also writes the same text into the end date, so a
                // single-day appointment needs only one pick and a later end date must be picked
                // afterwards.
                if(dateField.equals("startDate"))
                       etEndDate.setText(formattedDate);
            }
        }, true, 0).show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Fetches the company's employees as host candidates and passes them to setHostList. UserId
     * and FilterStr are sent empty, and the paging values come from LAST_ID and TOTAL_COUNT.
     */
    private void getMembersList(final View btnView) {

        // Creating Request Body
        HashMap<String, Object> query = new HashMap<>();
        query.put("UserId", "");
        query.put("CompanyId", mUserDetails.getCompanyId());
        query.put("LastFetchedId", LAST_ID);
        query.put("TotalRecords", TOTAL_COUNT);
        query.put("FilterStr", "");

        Call<CommonResponse> call = RestClient.getApiInterface().getEmployeesList(Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this), Dependices.getApiToken(this), "Mobile", "1234567890",
                "Android", mUserDetails.getBDBId(), query);

        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                // The returned login token is stored before success is checked, so the next
                // request carries it whether or not this one succeeded.
                Dependices.saveApiToken(EditRequestActivity.this, commonResponse.getLoginToken());

                if (commonResponse.isSuccess()) {

                    // getData returns an untyped object; it is written back to JSON and read again
                    // with a TypeToken to obtain a typed list of UserDetails.
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());

                    ArrayList<UserDetails> lstUsers = gson.fromJson(jsonString,
                            new TypeToken<ArrayList<UserDetails>>() {
                            }.getType());

                    setHostList(lstUsers);

                } else {

                    // Without a host list the host check in isValidAppointmentForm can never pass,
                    // so the error popup is given closeScreen, which finishes the activity when it
                    // runs.
                    Runnable closeScreen = new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    };

                    // Show Error Popup to the User.
                    Helper.showErrorPopup(EditRequestActivity.this, commonResponse.getMessage(), false, closeScreen);

                }
            }

            @Override
            public void failure(APIError error) {
                // The only call, from init, passes a null btnView, so this snackbar gets no anchor
                // view from here.
                Helper.showErrorSnackbar(EditRequestActivity.this, btnView, error.getMessage());
            }
        });

    }

    /**
     * Builds and shows the full-screen add-visitor dialog. It needs arrIdProofs and arrCountries
     * already filled, which getSetIdProofList and getSetCountryList ensure before calling it, and
     * it reads CreateAppointmentFragment.settings for the default country code. A
     * Resources.NotFoundException is caught and only printed, leaving the dialog in whatever state
     * it had reached.
     */
    private void showAddVisitorDialog() {

        try {

            // Each dialog starts with favorite off and no photo, so these values do not carry over
            // from the previous visitor.
            isFavoriteAdded = false;
            imagePath = "";

            final ImageView ivClose;
            final ImageView ivUserPic;
            final ImageView ivAddFavorite;
            TextView tvISDCode;
            TextView tvMobile;
            TextView tvFirstName;
            TextView tvLastName;
            TextView tvAddressOne;
            TextView tvAddressTwo;
            TextView tvAddressThree;
            TextView tvCity;
            TextView tvState;
            TextView tvCountry;
            TextView tvPincode;
            TextView tvProofLabel;

            View view = getLayoutInflater().inflate(R.layout.dialog_add_visitor, null);
            // The dialog goes into mDialog, the same field used by the no-network dialog, so the
            // close and submit handlers dismiss whichever dialog was assigned there last.
            mDialog = new Dialog(EditRequestActivity.this, R.style.DialogThemeFullScreen);
            mDialog.setContentView(view);
            mDialog.setCancelable(true);
            mDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

            if (mDialog != null && !mDialog.isShowing())
                mDialog.show();

            etCountryCode = mDialog.findViewById(R.id.add_visitor_et_country_code);

            etCountryCode.setText("" + CreateAppointmentFragment.settings.getDefaultCountryCode());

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

            btnReset = mDialog.findViewById(R.id.add_visitor_btn_reset);
            btnSubmit = mDialog.findViewById(R.id.add_visitor_btn_submit);

            ivClose = mDialog.findViewById(R.id.add_visitor_iv_close);
            ivUserPic = mDialog.findViewById(R.id.add_visitor_iv_pic);

            flImportContact = mDialog.findViewById(R.id.add_visitor_fl_add_contact);
            flAddFavorite = mDialog.findViewById(R.id.add_visitor_fl_add_favorite);
            ivAddFavorite = mDialog.findViewById(R.id.add_visitor_iv_add_favorite);

            // Text View Mappings
            tvISDCode = mDialog.findViewById(R.id.dialog_add_visitor_tv_country_code);
            tvMobile = mDialog.findViewById(R.id.dialog_add_visitor_tv_mobile_no);
            tvFirstName = mDialog.findViewById(R.id.dialog_add_visitor_tv_first_name);
            tvLastName = mDialog.findViewById(R.id.dialog_add_visitor_tv_last_name);
            tvAddressOne = mDialog.findViewById(R.id.dialog_add_visitor_tv_address_one);
            tvAddressTwo = mDialog.findViewById(R.id.dialog_add_visitor_tv_address_two);
            tvAddressThree = mDialog.findViewById(R.id.dialog_add_visitor_tv_address_three);
            tvCountry = mDialog.findViewById(R.id.dialog_add_visitor_tv_country);
            tvProofLabel = mDialog.findViewById(R.id.add_visitor_tv_proof_label);

            tvState = mDialog.findViewById(R.id.dialogue_add_visitor_tv_state);
            tvCity = mDialog.findViewById(R.id.dialogue_add_visitor_tv_city);
            tvPincode = mDialog.findViewById(R.id.dialogue_add_visitor_tv_pincode);

            tvISDCode.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_country_code)));
            tvMobile.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_mobile_no)));
            tvFirstName.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_first_name)));
            tvLastName.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_last_name)));
            tvCountry.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_country)));
            tvProofLabel.setText(Helper.fromHtml(getString(R.string.dialog_tv_proof_lable)));
            tvState.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_state)));
            tvCity.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_city)));
            tvPincode.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_pincode)));

            // The country code is set again here; when settings are not in memory but stored, they
            // are first loaded into CreateAppointmentFragment.settings.
            if (CreateAppointmentFragment.settings != null)
                etCountryCode.setText("" + CreateAppointmentFragment.settings.getDefaultCountryCode());
            else {
                if (Dependices.getSettings(this) != null) {
                    CreateAppointmentFragment.settings = Dependices.getSettings(this);
                    etCountryCode.setText("" + CreateAppointmentFragment.settings.getDefaultCountryCode());
                } else {
                    CreateAppointmentFragment.getSettings();
                }
            }

            // initing proof layout
            for (int i = 0; i < arrIdProofs.length; i++) {
                View child = getLayoutInflater().inflate(R.layout.item_list_proof, null);
                TextView tvProofTypeNew = child.findViewById(R.id.tv_proof_type);
                EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                tvProofTypeNew.setText(arrIdProofs[i]);
                llProofs.addView(child);
            }


            ivUserPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImage(ivUserPic);
                }
            });

            etCountry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // etCountry is passed to Helper.showSelectablePopup together with the
                    // arrCountries names; any text that lands in etCountry fires the watcher
                    // registered below.
                    Helper.showSelectablePopup(EditRequestActivity.this, getString(R.string.dialog_countries_tv_header), arrCountries, etCountry, true, true);
                }
            });

            etCountry.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Log.d("TAG", "Country data = " + editable.toString());

                    // Text equal to the default_country string switches the pincode to India
                    // rules: numeric input, at most 6 characters. Any other text, including the
                    // empty text set by Reset, switches to foreign rules.
                    if (editable.toString().equals(getString(R.string.default_country))) {

                        isCountryIndia = true;
                        etPincode.setInputType(InputType.TYPE_CLASS_NUMBER);
                        InputFilter[] inputFilter = {new InputFilter.LengthFilter(6)};
                        etPincode.setFilters(inputFilter);

                    } else {

                        isCountryIndia = false;
                        etPincode.setInputType(InputType.TYPE_CLASS_TEXT);

                        // Foreign pincodes: up to 10 letters or digits
                        InputFilter[] inputFilter = {new InputFilter.LengthFilter(10), new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                // Returning an empty string drops the whole inserted chunk and
                                // returning null keeps it, so pasting "AB-12" inserts nothing
                                // while "AB12" is kept; the length filter still cuts input beyond
                                // 10 characters.
                                for (int i = start; i < end; i++) {
                                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                                        return "";
                                    }
                                }
                                return null;
                            }
                        }};
                        etPincode.setFilters(inputFilter);
                    }
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing restores India rules for the next dialog, because isCountryIndia is
                    // static and would otherwise keep the last country's setting.
                    isCountryIndia = true;

                    mDialog.dismiss();
                }
            });

            flImportContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Contact picking starts only when Helper reports the read-contacts permission
                    // as granted; the chosen contact comes back to onActivityResult under request
                    // code 8666.
                    if (Helper.isReadContactsPermissionGranted(EditRequestActivity.this)) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 8666);
                    }
                }
            });

            flAddFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping toggles the flag and swaps the icon between the on and off
                    // drawables; the flag is reset each time the dialog opens.
                    if (isFavoriteAdded) {
                        isFavoriteAdded = false;
                        ivAddFavorite.setImageResource(R.drawable.ic_add_fav_off);
                    } else {
                        isFavoriteAdded = true;
                        ivAddFavorite.setImageResource(R.drawable.ic_add_fav_on);
                    }

                }
            });

            btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reset also empties the country, which fires the country watcher and puts the
                    // pincode under foreign rules until a country is chosen again. Import and
                    // favorite become clickable again after an authenticated visitor had locked
                    // them.
                    etCountryCode.setText("");
                    etMobile.setText("");
                    etFirstName.setText("");
                    etLastName.setText("");
                    etEmail.setText("");
                    etCompanyName.setText("");
                    resetProofData(llProofs);
                    etCity.setText("");
                    etState.setText("");
                    etCountry.setText("");
                    etPincode.setText("");
                    etAddress1.setText("");
                    etAddress2.setText("");
                    etAddress3.setText("");
                    flImportContact.setClickable(true);
                    flAddFavorite.setClickable(true);

                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A visitor is built only when every check in isValidForm passes; the nulls
                    // below are fields this dialog does not collect.
                    if (isValidForm(view, etCountryCode, etMobile, etFirstName, etLastName, etEmail,
                            llProofs, etCity, etPincode, etState,
                            etCountry, etAddress1)) {

                        String STDCode = null;
                        String phone = null;
                        String qrCode = null;
                        String gender = null;
                        String age = null;
                        String OTP = null;
                        String reqRemarks = null;
                        String verifiedBy = null;
                        String verifiedDate = null;
                        String modifiedBy = null;
                        String appointment = null;
                        String modifiedDate = null;

                        String idProofDoc = null;
                        String idProofExt = null;

                        ArrayList<VisitorProof> listProofs = new ArrayList<VisitorProof>();

                        // Every proof row becomes a VisitorProof, including rows left empty. A
                        // label missing from hmIdProofs would make the get return null and this
                        // line throw.
                        for (int i = 0; i < llProofs.getChildCount(); i++) {
                            View childView = llProofs.getChildAt(i);
                            EditText etProofNo = childView.findViewById(R.id.et_proof_no);
                            TextView tvProofType = childView.findViewById(R.id.tv_proof_type);
                            int proofId = hmIdProofs.get(tvProofType.getText().toString()).getIdProofId();
                            VisitorProof proofDetails = new VisitorProof(0, 0, proofId, tvProofType.getText().toString(),
                                    Util.getText(etProofNo), idProofDoc, idProofExt,
                                    modifiedBy, modifiedDate);
                            listProofs.add(proofDetails);
                        }

                        // The photo keeps only the local path; updateRequest later queues that
                        // path in hmImages so it is uploaded once the server has assigned a
                        // visitor id.
                        VisitorPhoto photoToAdd = new VisitorPhoto(0, 0, imagePath, modifiedDate);

                        // New visitors get AppointmentVisitorId 0 and the Approved status, and
                        // their dummy text comes from Util.getDummyText of first and last name,
                        // which onActivityResult uses to match an edited unsaved visitor.
                        VisitorDetails visitorToAdd = new VisitorDetails(0, 0, Util.getText(etFirstName),
                                Util.getText(etLastName), Util.getText(etEmail), Util.getText(etCountryCode),
                                Util.getText(etMobile), Util.getText(etCompanyName), STDCode, phone, AppConstant.VISITOR_STATUS.Approved.toString(),
                                Util.getText(etAddress1), Util.getText(etAddress2), Util.getText(etAddress3), Util.getText(etCity), Util.getText(etState),
                                Util.getText(etCountry), Util.getText(etPincode), qrCode, gender, age, OTP, reqRemarks, verifiedBy,
                                verifiedDate, modifiedBy, appointment, false, false, false, false, false, false,
                                photoToAdd, listProofs, Util.getDummyText(Util.getText(etFirstName), Util.getText(etLastName)));

                        // The visitor is appended, the country flag restored for the next dialog,
                        // and the list adapter rebuilt so the new row shows.
                        mLstVisitors.add(visitorToAdd);
                        isCountryIndia = true;
                        mDialog.dismiss();

                        setVisitorListAdapter(mLstVisitors);
                    }
                }
            });

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the number in every proof row but keeps the rows and their labels, so the proof
     * names still match hmIdProofs.
     */
    private void resetProofData(LinearLayout llProofs) {

        for (int i = 0; i < llProofs.getChildCount(); i++) {
            View childView = llProofs.getChildAt(i);
            EditText etProofNo = childView.findViewById(R.id.et_proof_no);
            etProofNo.setText("");

        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows at a
     * time. The host text must be a key of hmDummyHosts, which updateRequest depends on. The
     * genericEmpty branches pass their message to ValidateEditText and add no snackbar here.
     */
    private boolean isValidAppointmentForm() {

        boolean isValidForm = true;

        if (etHostName.getText().toString().trim().isEmpty()) {
            isValidForm = false;

            Helper.showErrorSnackbar(this, null, getString(R.string.error_no_host_name));
        } else if (hmDummyHosts.get(etHostName.getText().toString().trim()) == null) {
            isValidForm = false;

            Helper.showErrorSnackbar(this, null, getString(R.string.error_invalid_host_name));
        } else if (!ValidateEditText.genericEmpty(null, etStartDate, getString(R.string.error_no_start_date))) {
            isValidForm = false;
        } else if (!ValidateEditText.genericEmpty(null, etStartTime, getString(R.string.error_no_start_time))) {
            isValidForm = false;
        } else if (!ValidateEditText.genericEmpty(null, etEndDate, getString(R.string.error_no_end_date))) {
            isValidForm = false;
        } else if (!ValidateEditText.genericEmpty(null, etEndTime, getString(R.string.error_no_end_time))) {
            isValidForm = false;
        } else if (!DateTimeUtil.endDateTimeIsAfterStartTime((Util.getText(etStartDate) + " " + Util.getText(etStartTime)),
                (Util.getText(etEndDate) + " " + Util.getText(etEndTime)), "dd MMM yyyy hh:mm a")) {

            isValidForm = false;

            Helper.showErrorSnackbar(this, null, getString(R.string.error_invalid_date));

        } else if (cbParking.isChecked() && Util.getText(etVehicleNo).trim().isEmpty()) {
            isValidForm = false;

            Helper.showErrorSnackbar(this, null, getString(R.string.error_vehicle_no_field_empty));

        } else if (mLstVisitors == null || mLstVisitors.size() == 0) {
            isValidForm = false;

            Helper.showErrorSnackbar(this, null, getString(R.string.error_no_visitor));

        } else if (Helper.isAnySameMobileNoAdded(mLstVisitors)) {
            isValidForm = false;

            Helper.showErrorSnackbar(this, null, getString(R.string.error_duplicate_mobile_no));

        } else if (Helper.isSameProofDataForAllVisitors(mLstVisitors)) {
            isValidForm = false;

            Helper.showErrorSnackbar(this, null, getString(R.string.error_duplicate_proofs));
        }

        return isValidForm;
    }



    /**
     * Validates the add-visitor dialog in a fixed order, stopping at the first failing check. Most
     * checks report through ValidateEditText with dialogView; the proof length, duplicate mobile,
     * missing proof and duplicate proof checks show their own snackbar here.
     */
    private boolean isValidForm(View dialogView, EditText etCountryCode, EditText etMobile, EditText etFirstName,
                                EditText etLastName, EditText etEmail, LinearLayout llProofs, EditText etCity,
                                EditText etPincode, EditText etState, EditText etCountry, EditText etAddress) {
        boolean isValidForm = true;

        if (!ValidateEditText.checkCountryCode(dialogView, etCountryCode)) {
            isValidForm = false;
        } else if (!ValidateEditText.checkPhoneNumber(dialogView, etMobile)) {
            isValidForm = false;
        } else if (!ValidateEditText.checkIndiaNumber(dialogView, etCountryCode, etMobile)) {
            isValidForm = false;
        }else if (!ValidateEditText.checkName(dialogView, etFirstName, true)) {
            isValidForm = false;
        } else if (!ValidateEditText.checkName(dialogView, etLastName, false)) {
            isValidForm = false;
        } else if (!ValidateEditText.checkEmail(dialogView, etEmail, true)) {
            isValidForm = false;
        }
        else if (Helper.validateProofNumberLengths(llProofs, dialogView, this) != 0) {
            switch (Helper.validateProofNumberLengths(llProofs, dialogView, this)) {
                case 1:
                    Helper.showErrorSnackbar(this, dialogView, getResources().getString(R.string.tendigitrequiredforpancard));
                    break;
                case 2:
                    Helper.showErrorSnackbar(this, dialogView, getResources().getString(R.string.twelevedigitrequiredforaadhar));
                    break;
                case 3:
                    Helper.showErrorSnackbar(this, dialogView, getResources().getString(R.string.sixdigitrequiredforpassport));
                    break;
                case 4:
                    Helper.showErrorSnackbar(this, dialogView, getResources().getString(R.string.twodigitrequiredfordrivingliecense));
                    break;
                case 5:
                    Helper.showErrorSnackbar(this, dialogView, getResources().getString(R.string.twodigitrequiredforotherid));
                    break;
            }
           isValidForm=false;
        }
        else if (!etPincode.getText().toString().isEmpty() && isCountryIndia && !ValidateEditText.checkPincode(dialogView, etPincode, true)) {
                isValidForm = false;
        }
        else if (!ValidateEditText.genericEmpty(dialogView, etCountry, getString(R.string.error_country_field_empty))) {
            isValidForm = false;
        } else if (Helper.isAlreadySameMobileNoAdded(etMobile.getText().toString(), mLstVisitors)) {
            isValidForm = false;

            Helper.showErrorSnackbar(this, dialogView, getString(R.string.error_duplicate_mobile_no));
        }  else if (!Helper.isValidProofAdded(EditRequestActivity.this, llProofs, etCountry)) {
            isValidForm = false;
            Helper.showErrorSnackbar(EditRequestActivity.this, dialogView, getString(R.string.error_passport_field_empty));
        }

      else if (Helper.isSameProofDataAdded(llProofs)) {
          isValidForm = false;
          Helper.showErrorSnackbar(EditRequestActivity.this, dialogView, getString(R.string.error_duplicate_proofs));
      }
        return isValidForm;
    }

    /**
     * Opens the chooser for one image. The first chosen image's original path becomes imagePath,
     * which is what gets uploaded, while its thumbnail is what the dialog shows; a null or empty
     * list leaves both unchanged.
     */
    private void pickImage(final ImageView ivUserPic) {

        mImageChooser = new ImageChooser( new ImageChooser.Builder(EditRequestActivity.this));
        mImageChooser.allowMultipleImages(false);
        mImageChooser.selectImage(new ImageChooser.OnImageSelectListener() {
            @Override
            public void loadImage(List<ChosenImage> list) {
                if (list != null && list.size() > 0) {
                    mChosenImage = list.get(0);

                    imagePath=  mChosenImage.getOriginalPath();
                    setImageToImageView(mChosenImage.getThumbnailPath(), ivUserPic);
                }
            }

            @Override
            public void croppedImage(File mCroppedImage) {

            }
        });

    }

    private void setImageToImageView(String thumbnailPath, ImageView ivUserPic) {

        // BitmapFactory.decodeFile loads the thumbnail file as a bitmap on the calling thread.
        ivUserPic.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
    }

    /**
     * Handles three kinds of result: image picker codes go back to mImageChooser,
     * REQ_CODE_EDIT_VISITOR replaces an edited visitor, and code 8666 with RESULT_OK fills the
     * dialog from a picked contact.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Image picker results (device / camera)
        if (requestCode == Picker.PICK_IMAGE_DEVICE || requestCode == Picker.PICK_IMAGE_CAMERA) {
            // mImageChooser is set by pickImage, which must have run before a picker result
            // arrives here.
            mImageChooser.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == AppConstant.REQ_CODE_EDIT_VISITOR) {
            // An edited visitor with a server id replaces the entry with that id; one with id 0
            // replaces only the entry whose dummy text matches, since every new visitor shares id
            // 0. The edited visitor is appended, so it moves to the end of the list.
            if (data != null) {
                VisitorDetails editedVisitor = (VisitorDetails) data.getSerializableExtra("VISITOR_DETAILS");
                int pos = data.getIntExtra("POSITION", 0);

                if (editedVisitor != null) {

                    for(int i=0;i<mLstVisitors.size();i++){
                        if(mLstVisitors.get(i).getAppointmentVisitorId()==editedVisitor.getAppointmentVisitorId()){

                            if(mLstVisitors.get(i).getAppointmentVisitorId() != 0){
                                mLstVisitors.remove(i);
                            }else{

                                if(mLstVisitors.get(i).getDummyText() != null && mLstVisitors.get(i).getDummyText().equals(editedVisitor.getDummyText())){
                                    mLstVisitors.remove(i);
                                }
                            }

                        }
                    }

                    // The dummy text is rebuilt from the possibly edited names, so a later edit of
                    // this unsaved visitor matches on the new names.
                    editedVisitor.setDummyText(Util.getDummyText(editedVisitor.getFirstName(), editedVisitor.getLastName()));
                    mLstVisitors.add(editedVisitor);
                    setVisitorListAdapter(mLstVisitors);
                }
            }
        } else if (requestCode == 8666 && resultCode == RESULT_OK) {

            // The contact's values go straight into the dialog fields, then a confirmation dialog
            // lets the user correct them; isImportContact tells checkSetForVisitorDetails to keep
            // these values.
            ContactDetails contactDetails = Helper.getContactsDetails(this, data);

            if (contactDetails != null) {

                etFirstName.setText(contactDetails.getFirstName());
                etLastName.setText(contactDetails.getLastName());
                etMobile.setText(contactDetails.getMobile());
                etCountryCode.setText(contactDetails.getISDCode());

                confirmContact(etCountryCode.getText().toString(), etMobile.getText().toString(),
                        etFirstName.getText().toString(), etLastName.getText().toString());
                isImportContact = true;
            }


        }

    }



    /**
     * Creates a new adapter for the given list on every call instead of notifying the old one; a
     * null list leaves the current adapter in place.
     */
    private void setVisitorListAdapter(ArrayList<VisitorDetails> lstVisitors) {
        if (lstVisitors != null) {
            mListAdapter = new EditRequestVisitorsListAdapter(this, lstVisitors, null, null, this, null, mUserDetails,null);
            rvVisitors.setAdapter(mListAdapter);
        }
    }

    /**
     * Sends the whole edited appointment: each visitor in mLstVisitors is flattened into a map,
     * the form's dates are converted to UTC, and the host comes from the hmDummyHosts and hmHosts
     * lookup. Photos are not in this body; their paths are queued in hmImages and uploaded by
     * checkUploadImage after the response supplies visitor ids.
     */
    private void updateRequest(final View btnView) {
        // Creating Request Body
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

            // While no approved visitor has been seen, each visitor's status, compared without
            // case, sets the flag; once true, later visitors are not examined. With statuses
            // Pending, Approved, Pending the flag ends true and HostReqStatus becomes Approved.
            if (!isAnyApprovedVisitor) {
                if (mLstVisitors.get(i).getReqStatus().toLowerCase().equals(AppConstant.VISITOR_STATUS.Approved.toString().toLowerCase())) {
                    isAnyApprovedVisitor = true;
                } else
                    isAnyApprovedVisitor = false;

            }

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
            visitorPhoto.put("AppointmentRequestPhotoId", 0);
            visitorPhoto.put("AppointmentVisitorId", mLstVisitors.get(i).getAppointmentVisitorId());
            // Photo is always sent as null in this body; the picture travels by the separate
            // upload.
            visitorPhoto.put("Photo", null);
            visitorPhoto.put("ModifiedDate", null);

            visitor.put("AppointmentVstrPhoto", visitorPhoto);

            if (mLstVisitors.get(i).getAppointmentVstrPhoto() != null && mLstVisitors.get(i).getAppointmentVstrPhoto().getPhoto() != null &&
                    !mLstVisitors.get(i).getAppointmentVstrPhoto().getPhoto().isEmpty()) {
                // This key must be built exactly like the one in checkUploadImage, or the queued
                // photo is never matched and never uploaded.
                hmImages.put(mLstVisitors.get(i).getFirstName() + mLstVisitors.get(i).getLastName() + mLstVisitors.get(i).getAddress1() +
                        mLstVisitors.get(i).getCountry(), mLstVisitors.get(i).getAppointmentVstrPhoto().getPhoto());
            }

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

        // Both values are parsed from the display forms set by getIntentData and the pickers, so
        // the date and time fields must keep the dd MMM yyyy and hh:mm a forms.
        String startDateTimeInUTC = DateTimeUtil.getUTCDateFromDate((Util.getText(etStartDate) + " " +
                Util.getText(etStartTime)), "dd MMM yyyy hh:mm a");
        String endDateTimeInUTC = DateTimeUtil.getUTCDateFromDate((Util.getText(etEndDate) + " " +
                Util.getText(etEndTime)), "dd MMM yyyy hh:mm a");

        HashMap<String, Object> map = new HashMap<>();
        map.put("AppointmentId", appointmentDetails.getAppointmentId());
        map.put("ApptStartDateTime", startDateTimeInUTC);
        map.put("ApptEndDateTime", endDateTimeInUTC);
        // Note, subject, office numbers, ISD code and company name go out empty here, while
        // updateVisitorStatus copies them from appointmentDetails.
        map.put("ApptNote", "");
        map.put("ApptSubject", "");
        map.put("ApptRemarks", etRemarks.getText().toString().trim());
        map.put("ModifiedDate", DateTimeUtil.getCurrentDateTimeInUTC());
        map.put("AllotteeOfficeNo", "");
        map.put("AllotteeQBCNo", "");
        // The lookup relies on isValidAppointmentForm having confirmed that the host text is a key
        // of hmDummyHosts; a user id missing from hmHosts would leave selectedHostDetails null.
        UserDetails selectedHostDetails = hmHosts.get(hmDummyHosts.get(etHostName.getText().toString().trim()));
        map.put("HostFirstName", selectedHostDetails.getFirstName());
        map.put("HostLastName", selectedHostDetails.getLastName());
        map.put("HostEmail", selectedHostDetails.getEmail());
        map.put("OnBehalfBDBId", selectedHostDetails.getBDBId());
        map.put("HostMobile", selectedHostDetails.getMobile());
        map.put("ISDCode", "");
        map.put("ApptRequestedOn", appointmentDetails.getApptRequestedOn());
        map.put("ApptRequestedFrom", "Mobile");
        map.put("ClientIp", "");

        if (isAnyApprovedVisitor)
            map.put("HostReqStatus", AppConstant.APPOINTMENT_STATUS.Approved);
        else
            map.put("HostReqStatus", AppConstant.APPOINTMENT_STATUS.Pending);

        map.put("HostReqStatusRemarks", etRemarks.getText().toString().trim());
        map.put("HostReqStatusModifiedDateTime", "");
        // Parking and vehicle number come from the current form, so an unticked box sends false
        // with an empty number.
        map.put("VisitorParkingRequired", cbParking.isChecked());
        map.put("AllotteeName", mUserDetails.getCompanyName());
        map.put("VehicleRegistrationNo", etVehicleNo.getText().toString());
        map.put("ApptRequestedBy", "Member");
        map.put("NoOfVisitors", mLstVisitors.size());
        map.put("IsGroupAppointment", false);
        map.put("BdbId", mUserDetails.getBDBId());
        map.put("CompanyId", mUserDetails.getCompanyId());
        map.put("CompanyName", "");
        map.put("AppointmentVstr", listVisitors);

        Log.e("BODY","" + appointmentDetails.getAppointmentId() + ", visitors: " + listVisitors.size());
        Log.e("BDBID","" + mUserDetails.getBDBId());
        Call<CommonResponse> call = RestClient.getApiInterface().editAppointment(Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this), Dependices.getApiToken(this), "Mobile", "1234567890",
                "Android", mUserDetails.getBDBId(), map);

        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                Dependices.saveApiToken(EditRequestActivity.this, commonResponse.getLoginToken());

                // Success needs both isSuccess and no error flag; otherwise the server message is
                // shown and the screen stays open for another try.
                if (commonResponse.isSuccess() && !commonResponse.hasError()) {

                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    // Queued photos start uploading before the popup, matched against the visitors
                    // in the returned appointment so each upload uses a server-assigned id.
                    checkUploadImage(gson.fromJson(jsonString, AppointmentDetails.class).getAppointmentVstr());

                    Runnable closeScreen = new Runnable() {
                        @Override
                        public void run() {
                            // REQ_CODE_VISITOR_UPDATED is passed as the result code before the
                            // activity finishes.
                            setResult(AppConstant.REQ_CODE_VISITOR_UPDATED);
                            finish();
                        }
                    };

                    // Show Error Popup to the User.
                    Helper.showErrorPopup(EditRequestActivity.this,
                            getString(R.string.appt_approved_success), false, closeScreen);

                } else {
                    Helper.showErrorPopup(EditRequestActivity.this, commonResponse.getMessage(), true, null);
                }

            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditRequestActivity.this, btnView, error.getMessage());
            }
        });

    }

    /**
     * Rebuilds both host maps and the suggestion array from the employee list; a null or empty
     * list leaves the previous maps in place. Each part is trimmed, so first name " A ", last name
     * "B" and id "7" give "A B - 7". Employees with the same text collide, and the later one wins
     * in hmDummyHosts.
     */
    private void setHostList(ArrayList<UserDetails> lstEmployees) {

        if (lstEmployees != null && lstEmployees.size() > 0) {
            hmHosts = new HashMap<>();
            hmDummyHosts = new HashMap<>();

            arrHosts = new String[lstEmployees.size()];

            for (int i = 0; i < lstEmployees.size(); i++) {

                hmHosts.put(lstEmployees.get(i).getUserId(), lstEmployees.get(i));
                hmDummyHosts.put(lstEmployees.get(i).getFirstName().trim() + " " + lstEmployees.get(i).getLastName().trim() +
                        " - " + lstEmployees.get(i).getBDBId().trim(), lstEmployees.get(i).getUserId());

                arrHosts[i] = lstEmployees.get(i).getFirstName().trim() + " " + lstEmployees.get(i).getLastName().trim() +
                        " - " + lstEmployees.get(i).getBDBId().trim();

            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (this, android.R.layout.select_dialog_item, arrHosts);
            // Suggestions appear after the first typed character.
            etHostName.setThreshold(1);
            etHostName.setAdapter(adapter);

        }
    }

    /**
     * First step of opening the add-visitor dialog: with a cached proof list it fills arrIdProofs
     * and hmIdProofs and moves on to the country list; otherwise it fetches the list, and the
     * fetch's success handler saves it and calls this method again.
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
     * Second step: with cached countries it fills arrCountries and opens the dialog; otherwise it
     * fetches them and re-enters here after saving.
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
     * On success the proof data is saved as JSON and getSetIdProofList runs again to read it back;
     * an unsuccessful response shows nothing and the dialog does not open.
     */
    private void getIdProofDetails(final View btnView) {

        Call<CommonResponse> call = RestClient.getApiInterface().getProofDetails(Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this), Dependices.getApiToken(this), "Mobile", "1234567890",
                "Android", mUserDetails.getBDBId());

        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                Dependices.saveApiToken(EditRequestActivity.this, commonResponse.getLoginToken());

                if (commonResponse.isSuccess()) {

                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());

                    Dependices.saveIdProofDetails(EditRequestActivity.this, jsonString);

                    getSetIdProofList();

                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditRequestActivity.this, btnView, error.getMessage());
            }
        });


    }

    /**
     * Same pattern for countries: the saved JSON is read back by getSetCountryList, which then
     * opens the dialog.
     */
    private void getCountryDetails(final View btnView) {

        Call<CommonResponse> call = RestClient.getApiInterface().getCountryList(Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this), Dependices.getApiToken(this), "Mobile", "1234567890",
                "Android", mUserDetails.getBDBId());

        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                Dependices.saveApiToken(EditRequestActivity.this, commonResponse.getLoginToken());

                if (commonResponse.isSuccess()) {

                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());

                    Dependices.saveCountryList(EditRequestActivity.this, jsonString);

                    getSetCountryList();
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditRequestActivity.this, btnView, error.getMessage());
            }
        });


    }

    /**
     * Approves one visitor by sending only that visitor with the Approved visitor status, the
     * Approved appointment status and an empty reason; isApproveVisitor true selects the approval
     * message after success.
     */
    public void approveVisitor(int clickedPosition) {

        String visitorStatus = AppConstant.VISITOR_STATUS.Approved.toString();
        String apptStatus = AppConstant.APPOINTMENT_STATUS.Approved.toString();

        ArrayList<VisitorDetails> tempList = new ArrayList<>();
        tempList.add(mLstVisitors.get(clickedPosition));

        if (hmDummyHosts != null)
            updateVisitorStatus(null, tempList, visitorStatus, apptStatus, "", true);

    }

    /**
     * Reuses the logout dialog layout with its remark fields hidden; Yes approves the visitor at
     * clickedPosition in mLstVisitors and then closes the dialog.
     */
    public void showPopupToApproveVisitor(final int clickedPosition) {
        // creating view for custom dialog
        TextView tvHeader;
        TextView tvMessage;
        TextView tvRemark;
        EditText etReason;
        Button btnYes;
        Button btnNo;

        final Dialog dialog = new Dialog(EditRequestActivity.this, R.style.dialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.show();

        tvHeader = dialog.findViewById(R.id.dialog_logout_tv_header);
        tvMessage = dialog.findViewById(R.id.dialog_logout_tv_message);
        tvRemark = dialog.findViewById(R.id.dialog_delete_tv_remark);
        etReason = dialog.findViewById(R.id.dialog_delete_et_remark);
        btnYes = dialog.findViewById(R.id.dialog_logout_btn_yes);
        btnNo = dialog.findViewById(R.id.dialog_logout_btn_no);


        tvHeader.setText(getString(R.string.dialog_approve_visitor_tv_header));
        tvMessage.setText(getString(R.string.dialog_approve_visitor_tv_message));

        etReason.setVisibility(View.GONE);
        tvRemark.setVisibility(View.GONE);

        btnYes.setText(getString(R.string.dialog_delete_appointment_btn_done));
        btnNo.setText(getString(R.string.dialog_delete_appointment_btn_cancel));

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                approveVisitor(clickedPosition);
                dialog.dismiss();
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
     * A visitor with id 0 has never been saved, so the popup offers deletion and Yes only removes
     * it locally. A saved visitor needs a non-empty reason, and Yes sends a Rejected status for
     * that visitor with an appointment status worked out from the others.
     */
    public void showPopupToRejectVisitor(final int clickedPosition) {
        // creating view for custom dialog
        TextView tvHeader;
        TextView tvMessage;
        TextView tvRemark;
        EditText etReason;
        Button btnYes;
        Button btnNo;

        final Dialog dialog = new Dialog(EditRequestActivity.this, R.style.dialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.show();

        tvHeader = dialog.findViewById(R.id.dialog_logout_tv_header);
        tvMessage = dialog.findViewById(R.id.dialog_logout_tv_message);
        tvRemark = dialog.findViewById(R.id.dialog_delete_tv_remark);
        etReason = dialog.findViewById(R.id.dialog_delete_et_remark);
        btnYes = dialog.findViewById(R.id.dialog_logout_btn_yes);
        btnNo = dialog.findViewById(R.id.dialog_logout_btn_no);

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

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mLstVisitors.get(clickedPosition).getAppointmentVisitorId() == 0) {
                    dialog.dismiss();
                    modifyVisitorsList(clickedPosition, Util.getText(etReason));
                } else {

                    if (etReason.getText().toString().trim().isEmpty()) {
                        Helper.showErrorSnackbar(EditRequestActivity.this, btnYes, getString(R.string.error_no_delete_remarks));
                    } else {

                        dialog.dismiss();

                        String apptStatus = "";
                        String visitorStatus = AppConstant.VISITOR_STATUS.Rejected.toString();

                        // With one visitor the appointment becomes Rejected; otherwise Approved if
                        // any visitor is Approved; otherwise Pending when more than one visitor is
                        // Pending, else Rejected. The count includes the visitor being rejected,
                        // whose status has not changed yet: two Pending and one Rejected,
                        // rejecting a Pending one, counts 2 and sends Pending.
                        if (mLstVisitors.size() == 1)
                            apptStatus = AppConstant.APPOINTMENT_STATUS.Rejected.toString();
                        else {

                            boolean nextConditionRequired = true;

                            for (int i = 0; i < mLstVisitors.size(); i++) {
                                if (mLstVisitors.get(i).getReqStatus().equals(AppConstant.VISITOR_STATUS.Approved.toString())) {
                                    apptStatus = AppConstant.APPOINTMENT_STATUS.Approved.toString();
                                    nextConditionRequired = false;
                                }
                            }

                            if (nextConditionRequired) {

                                int pendingVisitors = 0;

                                for (int i = 0; i < mLstVisitors.size(); i++) {
                                    if (mLstVisitors.get(i).getReqStatus().equals(AppConstant.VISITOR_STATUS.Pending.toString())) {
                                        pendingVisitors = pendingVisitors + 1;
                                    }
                                }
                                if (pendingVisitors > 1)
                                    apptStatus = AppConstant.APPOINTMENT_STATUS.Pending.toString();
                                else
                                    apptStatus = AppConstant.APPOINTMENT_STATUS.Rejected.toString();

                            }

                        }

                        ArrayList<VisitorDetails> tempList = new ArrayList<>();
                        tempList.add(mLstVisitors.get(clickedPosition));

                        updateVisitorStatus(null, tempList, visitorStatus, apptStatus, Util.getText(etReason), false);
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
     * Removes an unsaved visitor with id 0 from the list, or marks a saved one Rejected with the
     * given reason, and then rebuilds the adapter. The reject popup calls it only for id 0.
     */
    private void modifyVisitorsList(int clickedPos, String reasonForReject) {

        if (mLstVisitors.get(clickedPos).getAppointmentVisitorId() == 0) {
            mLstVisitors.remove(clickedPos);
        } else {
            mLstVisitors.get(clickedPos).setReqStatus(AppConstant.VISITOR_STATUS.Rejected.toString());
            mLstVisitors.get(clickedPos).setReqRemarks(reasonForReject);
        }

        setVisitorListAdapter(mLstVisitors);
    }

    /**
     * Shows cached parking rates, or fetches them; the fetch's success handler saves the list and
     * calls this method again to show it.
     */
    private void getSetParkingDetailsList() {

        ArrayList<ParkingDetails> mLstParkingDetails = Dependices.getParkingDetailsList(this);

        if (mLstParkingDetails == null || mLstParkingDetails.size() == 0) {

            getParkingRateDetails(null);

        } else {

            showParkingDetailsPopup(mLstParkingDetails);
        }

    }

    /**
     * Opens a popup listing parking rates with a close button; the list receives an adapter only
     * when it has entries.
     */
    private void showParkingDetailsPopup(ArrayList<ParkingDetails> lstParkingDetails) {
        RecyclerView rvParkingList;
        Button btnClose;

        final Dialog dialog = new Dialog(EditRequestActivity.this, R.style.dialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_parking_details, null);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.show();

        rvParkingList = dialog.findViewById(R.id.parking_details_rv_list);
        btnClose = dialog.findViewById(R.id.parking_details_btn_close);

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
     * Looks up a visitor by mobile number and hands the parsed AuthVisitorDetails to
     * checkSetForVisitorDetails; an unsuccessful response changes nothing in the dialog.
     */
    private void getVisitorDetails(final View btnView, String visitorMobile) {

        Call<CommonResponse> call = RestClient.getApiInterface()
                .getVisitorDetails(Dependices.getDeviceImei(this), Dependices.getDeviceToken(this),
                        Dependices.getApiToken(this), "Mobile", "1234567890", "Android",
                        mUserDetails.getBDBId(), visitorMobile);

        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                Dependices.saveApiToken(EditRequestActivity.this, commonResponse.getLoginToken());

                if (commonResponse.isSuccess()) {

                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());

                    AuthVisitorDetails mResponse = gson.fromJson(jsonString, AuthVisitorDetails.class);

                    checkSetForVisitorDetails(mResponse);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditRequestActivity.this, btnView, error.getMessage());
            }
        });
    }

    /**
     * Fills or clears the add-visitor dialog from a lookup result. An authenticated visitor with a
     * nonzero id fills every field and locks the fields, reset, import and favorite. Otherwise the
     * form is cleared, the country set to the default, fields enabled and proof rows rebuilt,
     * unless a contact was just imported, in which case those values stay and isImportContact is
     * reset.
     */
    private void checkSetForVisitorDetails(AuthVisitorDetails visitorDetails) {

        if (visitorDetails == null || !visitorDetails.isAuthenticatedVisitor() || visitorDetails.getAuthenticatedVisitorId() == 0) {

            if (!isImportContact) {

                flImportContact.setClickable(true);
                flAddFavorite.setClickable(true);

                etFirstName.setText("");
                etLastName.setText("");
                etEmail.setText("");
                etCompanyName.setText("");
                resetProofData(llProofs);
                etCity.setText("");
                etState.setText("");
                etPincode.setText("");
                etAddress1.setText("");
                etAddress2.setText("");
                etAddress3.setText("");

                // Setting the default country fires the country watcher, which switches the
                // pincode to India rules.
                etCountry.setText(getString(R.string.default_country));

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

                // Proof rows are removed and inflated again so that rows disabled by an earlier
                // authenticated lookup become editable.
                llProofs.removeAllViews();

                // initing proof layout
                for (int i = 0; i < arrIdProofs.length; i++) {
                    View child = getLayoutInflater().inflate(R.layout.item_list_proof, null);
                    TextView tvProofTypeNew = child.findViewById(R.id.tv_proof_type);
                    EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                    tvProofTypeNew.setText(arrIdProofs[i]);
                    llProofs.addView(child);
                }

            } else {
                isImportContact = false;
            }
        } else {

            flImportContact.setClickable(false);
            flAddFavorite.setClickable(false);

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
                View child = getLayoutInflater().inflate(R.layout.item_list_proof, null);
                TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                EditText etProofNoNew = child.findViewById(R.id.et_proof_no);

                tvProofType.setText(arrIdProofs[i]);

                // Proof numbers from the lookup cannot be edited; rows without a matching document
                // stay empty and disabled.
                etProofNoNew.setEnabled(false);

                // A row gets a number only when a document's type equals the row's proof name
                // exactly; if several documents match, the last one wins.
                for (int j = 0; j < visitorDetails.getAuthVstrDoc().size(); j++) {

                    if (arrIdProofs[i].equals(visitorDetails.getAuthVstrDoc().get(j).getType())) {
                        etProofNoNew.setText(visitorDetails.getAuthVstrDoc().get(j).getDocumentNo());
                    }
                }

                llProofs.addView(child);
            }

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
        }

    }

    private void setParkingDetailsListAdapter(ArrayList<ParkingDetails> lstParkingDetails, RecyclerView rvParkingList) {

        if (lstParkingDetails != null && lstParkingDetails.size() > 0) {

            ParkingRatesListAdapter mListAdapter = new ParkingRatesListAdapter(EditRequestActivity.this, lstParkingDetails);
            rvParkingList.setAdapter(mListAdapter);
        }
    }

    /**
     * Fetches parking rates with a fixed argument of 20, saves them, and re-enters
     * getSetParkingDetailsList to show the popup.
     */
    private void getParkingRateDetails(final View btnView) {

        Call<CommonResponse> call = RestClient.getApiInterface()
                .getParkingRateDetails(Dependices.getDeviceImei(this), Dependices.getDeviceToken(this),
                        Dependices.getApiToken(this), "Mobile", "1234567890", "Android",
                        mUserDetails.getBDBId(), 20);

        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                Dependices.saveApiToken(EditRequestActivity.this, commonResponse.getLoginToken());

                if (commonResponse.isSuccess()) {

                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());

                    Dependices.saveParkingDetails(EditRequestActivity.this, jsonString);

                    getSetParkingDetailsList();

                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditRequestActivity.this, btnView, error.getMessage());
            }
        });
    }


    /**
     * Sends the appointment with only the visitors in lstVisitor, each carrying the given
     * visitorStatus and reason in place of its own. Appointment fields come from
     * appointmentDetails, but dates, remarks and parking come from the current form, and
     * NoOfVisitors counts all of mLstVisitors. Callers pass one visitor, whose id is kept in
     * apptVisitorId for the success handler.
     */
    private void updateVisitorStatus(final View btnView, ArrayList<VisitorDetails> lstVisitor, String visitorStatus, String apptStatus, String reason, boolean isApproveVisitor) {
        // Creating Request Body
        ArrayList<HashMap<String, Object>> listVisitors = new ArrayList<>();
        for (int i = 0; i < lstVisitor.size(); i++) {
            HashMap<String, Object> visitor = new HashMap<>();
            visitor.put("AppointmentVisitorId", lstVisitor.get(i).getAppointmentVisitorId());
            // Overwritten for each visitor, so after the loop it holds the id of the last one.
            apptVisitorId = lstVisitor.get(i).getAppointmentVisitorId();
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

            HashMap<String, Object> visitorPhoto = new HashMap<>();
            visitorPhoto.put("AppointmentRequestPhotoId", 0);
            visitorPhoto.put("AppointmentVisitorId", lstVisitor.get(i).getAppointmentVisitorId());
            visitorPhoto.put("Photo", null);
            visitorPhoto.put("ModifiedDate", null);

            visitor.put("AppointmentVstrPhoto", visitorPhoto);

            if (lstVisitor.get(i).getAppointmentVstrPhoto() != null && lstVisitor.get(i).getAppointmentVstrPhoto().getPhoto() != null &&
                    !lstVisitor.get(i).getAppointmentVstrPhoto().getPhoto().isEmpty()) {
                // Same key format as in updateRequest and checkUploadImage; all three must match
                // for the photo to be uploaded.
                String dummyText = lstVisitor.get(i).getFirstName() + lstVisitor.get(i).getLastName() + lstVisitor.get(i).getAddress1() +
                        lstVisitor.get(i).getCountry();
                hmImages.put(dummyText, lstVisitor.get(i).getAppointmentVstrPhoto().getPhoto());
            }

            ArrayList<HashMap<String, Object>> visitorProofs = new ArrayList<>();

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

        String startDateTimeInUTC = DateTimeUtil.getUTCDateFromDate((Util.getText(etStartDate) + " " +
                Util.getText(etStartTime)), "dd MMM yyyy hh:mm a");
        String endDateTimeInUTC = DateTimeUtil.getUTCDateFromDate((Util.getText(etEndDate) + " " +
                Util.getText(etEndTime)), "dd MMM yyyy hh:mm a");

        HashMap<String, Object> map = new HashMap<>();
        map.put("AppointmentId", appointmentDetails.getAppointmentId());
        map.put("ApptStartDateTime", startDateTimeInUTC);
        map.put("ApptEndDateTime", endDateTimeInUTC);
        map.put("ApptNote", appointmentDetails.getApptNote());
        map.put("ApptSubject", appointmentDetails.getApptSubject());
        map.put("ApptRemarks", etRemarks.getText().toString().trim());
        map.put("ModifiedDate", DateTimeUtil.getCurrentDateTimeInUTC());
        map.put("AllotteeOfficeNo", appointmentDetails.getAllotteeOfficeNo());
        map.put("AllotteeQBCNo", appointmentDetails.getAllotteeQBCNo());
        map.put("HostFirstName", appointmentDetails.getHostFirstName());
        map.put("HostLastName", appointmentDetails.getHostLastName());
        map.put("HostEmail", appointmentDetails.getHostEmail());
        map.put("OnBehalfBDBId", appointmentDetails.getOnBehalfBDBId());
        map.put("HostMobile", appointmentDetails.getHostMobile());
        map.put("ISDCode", "");
        map.put("ApptRequestedOn", appointmentDetails.getApptRequestedOn());
        map.put("ApptRequestedFrom", appointmentDetails.getApptRequestedFrom());
        map.put("ClientIp", "");
        map.put("HostReqStatus", apptStatus);
        map.put("HostReqStatusRemarks", etRemarks.getText().toString().trim());
        map.put("HostReqStatusModifiedDateTime", "");
        map.put("VisitorParkingRequired", cbParking.isChecked());
        map.put("AllotteeName", mUserDetails.getCompanyName());
        map.put("VehicleRegistrationNo", etVehicleNo.getText().toString());
        map.put("ApptRequestedBy", appointmentDetails.getApptRequestedBy());
        map.put("NoOfVisitors", mLstVisitors.size());
        map.put("IsGroupAppointment", appointmentDetails.isGroupAppointment());
        map.put("BdbId", mUserDetails.getBDBId());
        map.put("CompanyId", mUserDetails.getCompanyId());
        map.put("CompanyName", appointmentDetails.getCompanyName());
        map.put("AppointmentVstr", listVisitors);

        Call<CommonResponse> call = RestClient.getApiInterface().editAppointment(Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this), Dependices.getApiToken(this), "Mobile", "1234567890",
                "Android", mUserDetails.getBDBId(), map);

        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                Dependices.saveApiToken(EditRequestActivity.this, commonResponse.getLoginToken());

                if (commonResponse.isSuccess() && !commonResponse.hasError()) {

                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());

                    AppointmentDetails mResponse = gson.fromJson(jsonString, AppointmentDetails.class);

                    // Any queued photo for the returned visitors starts uploading before the popup
                    // appears.
                    checkUploadImage(mResponse.getAppointmentVstr());

                    // After the popup the result code is set, and the screen then stays and shows
                    // appointmentDetails' visitors when any of them is still Pending, compared
                    // without case; otherwise it finishes.
                    Runnable afterPopup = new Runnable() {
                        @Override
                        public void run() {
                            setResult(AppConstant.REQ_CODE_VISITOR_UPDATED);

                            boolean displayList = false;

                            if (appointmentDetails.getAppointmentVstr() != null) {

                                for (VisitorDetails visitorDetails : appointmentDetails.getAppointmentVstr()) {
                                    if (visitorDetails.getReqStatus().toString().equalsIgnoreCase(AppConstant.VISITOR_STATUS.Pending.toString())) {
                                        displayList = true;
                                    }
                                }
                            }

                            if (displayList) {
                                setVisitorListAdapter(appointmentDetails.getAppointmentVstr());
                            } else {
                                finish();
                            }

                        }
                    };

                    // Both branches give the visitor whose id equals apptVisitorId the new status
                    // inside appointmentDetails before the popup, so the Pending check in
                    // afterPopup sees it; they differ only in the message.
                    if (isApproveVisitor) {

                        for (int j = 0; j < appointmentDetails.getAppointmentVstr().size(); j++) {
                            VisitorDetails visitorDetails = appointmentDetails.getAppointmentVstr().get(j);
                            int id = visitorDetails.getAppointmentVisitorId();

                            if (id == apptVisitorId)
                                visitorDetails.setReqStatus(visitorStatus);
                        }

                        // Show Error Popup to the User.
                        Helper.showErrorPopup(EditRequestActivity.this,
                                getString(R.string.visitor_approved_success), false, afterPopup);


                    } else {
                        for (int j = 0; j < appointmentDetails.getAppointmentVstr().size(); j++) {
                            VisitorDetails visitorDetails = appointmentDetails.getAppointmentVstr().get(j);
                            int id = visitorDetails.getAppointmentVisitorId();

                            if (id == apptVisitorId)
                                visitorDetails.setReqStatus(visitorStatus);
                        }
                        // Show Error Popup to the User.
                        Helper.showErrorPopup(EditRequestActivity.this,
                                getString(R.string.visitor_rejected_success), false, afterPopup);
                    }

                } else {
                    Helper.showErrorPopup(EditRequestActivity.this, commonResponse.getMessage(), true, null);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditRequestActivity.this, btnView, error.getMessage());
            }
        });

    }

    /**
     * Opens the picker at the current time in 12-hour mode with steps from the AppConstant
     * intervals. The field and tag are stored first because onTimeSet has no other way to know
     * which field to fill.
     */
    public void showTimePicker(EditText etTime,String timeField) {
        mEtTime=etTime;
        this.timeField=timeField;
        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );
        tpd.setTimeInterval(AppConstant.HOURS_INTERVAL, AppConstant.MINUTES_INTERVAL, AppConstant.SECONDS_INTERVAL);

        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Builds hour and minute joined by a colon, so 14 and 5 give "14:5", parses it as HH:mm and
     * writes the hh:mm a result into the stored field. For the start time, the end time field also
     * receives what DateTimeUtil.convertIncrementerDate returns for the same input.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        String formattedTime = DateTimeUtil.convertDate(hourOfDay + ":" +
                minute, "HH:mm", "hh:mm a");

        if (formattedTime != null && !"".equals(formattedTime))
            mEtTime.setText(formattedTime);

        if(timeField.equals("startTime")) {
            String formattedIncresedTime = DateTimeUtil.convertIncrementerDate(hourOfDay + ":" +
                    minute, "HH:mm", "hh:mm a");
            if (formattedIncresedTime != null && !"".equals(formattedIncresedTime))
                etEndTime.setText(formattedIncresedTime);
        }
    }
    /**
     * Matches the visitors returned by the server to photos queued in hmImages. The key is first
     * name + last name + address line 1 + country, joined with no separator, and it must be built
     * exactly as in updateRequest and updateVisitorStatus. For example, "Ana" + "Roy" + "12 Main St" + "India" gives
     * "AnaRoy12 Main StIndia". Two visitors with identical values for these four fields share one
     * key, so the later photo overwrites the earlier one. Changing any field after queuing means
     * no upload is started for that visitor.
     */
    private void checkUploadImage(ArrayList<VisitorDetails> listVisitors) {

        for (int i = 0; i < listVisitors.size(); i++) {
            VisitorDetails visitor = listVisitors.get(i);
            String dummyText = visitor.getFirstName() + visitor.getLastName() + visitor.getAddress1()+
                    visitor.getCountry();
            // The server's visitor id goes first and the local path second, the order in which
            // UploadImage reads its arguments.
            if (hmImages.get(dummyText) != null)
                new UploadImage().execute(String.valueOf(visitor.getAppointmentVisitorId()), hmImages.get(dummyText));
        }
    }



    /**
     * Uploads one photo off the main thread: strings[0] is the visitor id and strings[1] the local
     * path, passed with the user's BDB id to FileTransferHelper.uploadFile. The outcome is kept in
     * isUploaded so onPostExecute, on the main thread, can log it and request the mail.
     */
    private  class UploadImage extends AsyncTask<String, Void, Void> {

        boolean isUploaded = false;

        @Override
        protected Void doInBackground(String... strings) {

            File requestFile = new File(strings[1]);

            isUploaded = FileTransferHelper.uploadFile(EditRequestActivity.this, strings[0],
                    mUserDetails.getBDBId(), requestFile, false, false);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isUploaded) {
                Log.e("Test", "Done");
                // The mail request is made only after a successful upload and only when
                // appointmentId or apptGroupId is above 0.
                if (appointmentId > 0 || apptGroupId > 0) {
                    SendMail();
                }
            }
            else
                Log.e("Test", "Error");

        }
    }

    /**
     * Asks the server to send mail for the group id when it is positive, else for the appointment
     * id; the outcome is only logged.
     */
    private void SendMail() {
        int dataToPass;

        if (apptGroupId > 0)
            dataToPass = apptGroupId;
        else
            dataToPass = appointmentId;

        Log.d("TAG", "\n Appointment id =" + appointmentId + "\n Appointment Group ID = " + apptGroupId);
        Call<CommonResponse> call = RestClient.getApiInterface().sendMail(Dependices.getDeviceImei(this),
                Dependices.getDeviceToken(this), Dependices.getApiToken(this), "Mobile", "1234567890",
                "Android",dataToPass, "C",mUserDetails.getBDBId());

        call.enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {

                if (commonResponse.isSuccess()) {
                    Log.d("TAG", "Mail sent successfully");
                } else
                    Log.d("TAG", "Mail sending failed");
            }

            @Override
            public void failure(APIError error) {

                Log.d("TAG", "Mail sending failed");

            }
        });
    }

    /**
     * The view is built before the dialog exists, so its confirm button reads the static dialog
     * field at click time, after it has been assigned here.
     */
    private void confirmContact(String isd, String mobileNo, String firstName, String lastName) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(getContactConfirmationView(isd, mobileNo, firstName, lastName));
        dialog = builder.create();
        dialog.show();

    }

    /**
     * Shows the imported values in editable fields; confirm copies the trimmed values back into
     * the add-visitor fields and closes the dialog. Closing without confirming keeps the untrimmed
     * values already written by onActivityResult.
     */
    private View getContactConfirmationView(String isd, String mobileNo, String firstName, String lastName) {

        View confView = LayoutInflater.from(this).inflate(R.layout.confirm_contactdetails_dialogue, null, false);

        LinearLayout layout= confView.findViewById(R.id.ll_Cnfirm_Body);

        TextView tvISDCode;
        TextView tvMobile;
        TextView tvFirstName;
        TextView tvLastName;

        tvISDCode = confView.findViewById(R.id.confirmDialogue_tv_country_code);
        tvMobile = confView.findViewById(R.id.confirmDialogue_tv_mobile_no);
        tvFirstName = confView.findViewById(R.id.confirmDialogue_tv_first_name);
        tvLastName = confView.findViewById(R.id.confirmDialogue_tv_last_name);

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static country flag so the next instance starts with India pincode rules.
        isCountryIndia = true;
    }
}
