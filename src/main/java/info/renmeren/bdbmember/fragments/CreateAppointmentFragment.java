/*
 * Lets a member create an appointment: pick a host from a server-loaded employee list, set start
 * and end date and time, optionally ask for parking, and add visitors through a full-screen dialog
 * before submitting. Adding a visitor runs a chain of lookups. Proof types load first, then
 * countries, each from the cache or the server, and only then does the dialog open. Leaving the
 * mobile field, confirming an imported contact or picking a favourite asks the server whether the
 * number belongs to an authenticated visitor, and if so fills and locks the fields. Submitting
 * validates the form and posts the appointment. It then uploads each chosen photo against the
 * returned visitor ids and sends the confirmation mail once. State such as mLstVisitors, the host
 * maps and the authenticated-visitor flags lives in fields shared by network callbacks and dialog
 * listeners, which reset that state after each add, close or reset.
 */
package info.renmeren.bdbmember.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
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
import android.view.ViewGroup;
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
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.adapter.ParkingRatesListAdapter;
import info.renmeren.bdbmember.adapter.VisitorsListAdapter;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.AppointmentDetails;
import info.renmeren.bdbmember.model.AuthVisitorDetails;
import info.renmeren.bdbmember.model.ContactDetails;
import info.renmeren.bdbmember.model.CountryList;
import info.renmeren.bdbmember.model.FavVisitorDetails;
import info.renmeren.bdbmember.model.ParkingDetails;
import info.renmeren.bdbmember.model.Settings;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.UserDisplayDetails;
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
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.ValidateEditText;
import info.renmeren.bdbmember.util.dialog.DatePickerFragment;
import info.renmeren.bdbmember.util.imagepicker.ImageChooser;
import info.renmeren.bdbmember.viratallottee.FavoritesActivity;
import info.renmeren.bdbmember.viratallottee.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Almost all state sits in fields shared by asynchronous network callbacks and dialog listeners,
 * so the order in which callbacks arrive decides what a later step sees. For example, the
 * authenticated-visitor fields set by a lookup are read again when the dialog's Submit builds the
 * visitor entry.
 */
public class CreateAppointmentFragment extends BaseFragment {
    /**
     * Static flag that onResume reads to restore the pincode keyboard. The country watcher sets
     * it. onDetach, the close button, Reset and Submit all put it back to true, so a new visitor
     * dialog starts out treating the country as India.
     */
    public static boolean isCountryIndia = true;
    /**
     * These fields are static, so they hold the views of the most recently created instance.
     * etPincode stays null until the visitor dialog has been opened once, which is why onResume
     * checks it before use.
     */
    public static EditText etStartDate, etEndDate, etPincode, etRemarks, etVehicleNo;
    public static EditText etStartTime, etEndTime;
    /**
     * Parsed server settings shared by all instances. It is null until getSettings succeeds, so
     * the add-visitor, parking and end-date handlers each test for null and fall back to the saved
     * copy or a new fetch.
     */
    public static Settings settings = null;
    /**
     * Set in onAttach and cast to HomeActivity throughout the class. The hosting activity must
     * therefore be a HomeActivity as well as implement OnFragmentInteractionListener, or the casts
     * fail at run time.
     */
    private static Context mContext;
    public TextView tvPincode, tvState, tvcity;
    String url;
    private FrameLayout btnAddVisitor, flImportContact, flAddFavorite;
    private AutoCompleteTextView etHostName;
    private EditText etCountryCode, etMobile, etFirstName, etLastName, etEmail,
            etCompanyName, etAddress1, etAddress2, etAddress3,
            etCountry, etState, etCity;
    private LinearLayout llProofs;
    private OnFragmentInteractionListener mListener;
    private TextView tvAppFor, tvShowRates;
    private TextView tvAppStartTime, tvAppEndTime, tvVehicleNo;
    private Button btnSubmit, btnReset;
    private UserDetails mUserDetails;
    /**
     * arrHosts holds the autocomplete strings for the host field. arrIdProofs holds the proof type
     * names every proof row is built from, and arrCountries the names offered by the country
     * popup. The last two must be filled before showAddVisitorDialog runs, which the
     * getSetIdProofList then getSetCountryList chain ensures.
     */
    private String[] arrHosts, arrIdProofs, arrCountries;
    /**
     * Both are set together by a successful authenticated-visitor lookup. Submit uses
     * authenticatedVisitorId as the new entry's visitor id and attaches no photo when it is
     * non-zero, then clears both.
     */
    private boolean isAuthenticatedVisitor = false;
    private int authenticatedVisitorId = 0;
    private RecyclerView rvVisitors;
    /**
     * Paging values sent with the employee request. Nothing in this class changes them, so every
     * request asks for the list from its start.
     */
    private int LAST_ID = 0;
    private int TOTAL_COUNT = 0;
    private ImageChooser mImageChooser = null;
    private ChosenImage mChosenImage = null;
    /**
     * Thumbnail path of the photo picked in the visitor dialog. It is emptied each time the dialog
     * opens so one visitor's photo is not carried into the next entry.
     */
    private String imagePath = "";
    private Dialog mDialog;
    private ArrayList<VisitorDetails> mLstVisitors = new ArrayList<>();
    private VisitorsListAdapter mListAdapter = null;
    private HashMap<Integer, UserDetails> hmHosts = new HashMap<>();
    /**
     * hmHostsByUserId maps a user id to its employee record, and hmDummyHosts maps each display
     * string to that id. A host is valid only if the field text is exactly a key of hmDummyHosts.
     * createAppointment follows text to id to record to fill the host fields of the request.
     */
    private HashMap<Integer, UserDisplayDetails> hmHostsByUserId = new HashMap<>();
    private HashMap<String, Integer> hmDummyHosts = new HashMap<>();
    /**
     * Maps a proof type name to its proof record. Submit uses it to turn each row's label back
     * into its proof id.
     */
    private HashMap<String, VisitorProof> hmIdProofs = new HashMap<>();
    private boolean isFromFavorite=false;
    private CheckBox cbParking;
    ImageView ivUserPic;
    private boolean isFavouriteVisitor = false,isImportContact = false;
    /**
     * Local photo path per visitor, keyed by first name, last name, first address line and country
     * joined together. createAppointment fills it, and checkUploadImage rebuilds the same key from
     * the server's returned visitors to find which photos to upload.
     */
    private HashMap<String, String> hmImages = new HashMap<>();
    /**
     * Favourite visitor id keyed by first name, last name, mobile and first address line. It is
     * filled when a favourite is picked or added, read when the star is tapped again to remove it,
     * emptied of the id once removed, and handed to the visitor list adapter.
     */
    private HashMap<String, Integer> hmFavoriteIds = new HashMap<>();
    /**
     * Becomes true as soon as SendMail runs, so photo uploads that finish later do not send the
     * confirmation mail a second time.
     */
    boolean sentMailOnce = false;
    private int favouriteVisitorId = 0;
    /**
     * Ids returned by the create call. SendMail sends the group id when it is positive and the
     * appointment id otherwise.
     */
    private int appointmentId = 0, apptGroupId = 0;
    /**
     * ISD code plus mobile of the last authenticated visitor found. While it is non-empty,
     * isValidForm rejects a number that differs from it. setVisitorListAdapter,
     * checkSetForVisitorDetails, the favourite button and onDetach empty it.
     */
    private String AuthenticatedMobileNo = "";
    public static AlertDialog.Builder builder;
    public static AlertDialog dialog;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are wired first. The user details are loaded next because getMembersList reads the
        // BDB id and company id from mUserDetails. Settings arrive asynchronously, so handlers
        // that need them may run before they are set.
        View view = inflater.inflate(R.layout.fragment_create_appointment, container, false);
        intViews(view);
        mUserDetails = Dependices.getUserDetails(mContext);
        getMembersList(null, "");
        getSettings();
        Util.clearNotifications(mContext);
        return view;
    }

    /**
     * Fetches settings with the device id and tokens, saves them as JSON and reads them back
     * through Dependices, so settings holds the parsed saved copy rather than the raw response. It
     * is static so callers without an instance can refresh it using the stored context.
     */
    public static void getSettings() {
        Dependices.getUserDetails(mContext);
        Call<CommonResponse> call = RestClient.getApiInterface().callSettings(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android");
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The login token is saved before success is checked, so even a rejected response
                // refreshes the token used by the next call.
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    // settings starts as an empty object. If reading back the saved JSON gives
                    // null, that empty object stays in place instead of null, so later null checks
                    // treat settings as loaded.
                    settings = new Settings();
                    String sSettings = gson.toJson(commonResponse.getData());
                    Dependices.saveSettings(mContext, sSettings);
                    if (Dependices.getSettings(mContext) != null) {
                        settings = Dependices.getSettings(mContext);
                    }
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(mContext, null, error.getMessage());
            }
        });
    }

    /**
     * Binds the appointment views, registers this fragment as their click listener, prepares the
     * visitor list and fills in default dates and times.
     */
    private void intViews(View parentView) {
        etHostName = parentView.findViewById(R.id.create_appointment_atv_employee);
        etStartDate = parentView.findViewById(R.id.create_appointment_et_start_date);
        etEndDate = parentView.findViewById(R.id.create_appointment_et_end_date);
        etStartTime = parentView.findViewById(R.id.create_appointment_et_start_time);
        etEndTime = parentView.findViewById(R.id.create_appointment_et_end_time);
        etRemarks = parentView.findViewById(R.id.create_appointment_et_remarks);
        tvAppFor = parentView.findViewById(R.id.create_appointment_tv_appointment_for);
        tvAppStartTime = parentView.findViewById(R.id.create_appointment_tv_start_time);
        tvAppEndTime = parentView.findViewById(R.id.create_appointment_tv_end_time);
        tvVehicleNo = parentView.findViewById(R.id.create_appointment_tv_vehicle_no);
        etVehicleNo = parentView.findViewById(R.id.create_appointment_et_vehicle_no);
        cbParking = parentView.findViewById(R.id.create_appointment_cb_parking);
        tvShowRates= parentView.findViewById(R.id.create_appointment_tv_show_parking_dtls);
        btnAddVisitor = parentView.findViewById(R.id.create_appointment_btn_add);
        rvVisitors = parentView.findViewById(R.id.create_appointment_rv_visitors);
        ((HomeActivity) mContext).sIvDone.setOnClickListener(this);

        tvAppFor.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_appointment_for)));
        tvAppStartTime.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_start_time)));
        tvAppEndTime.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_end_time)));
        tvVehicleNo.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_vehicle_no)));
        etStartDate.setOnClickListener(this);
        etEndDate.setOnClickListener(this);
        etStartTime.setOnClickListener(this);
        etEndTime.setOnClickListener(this);
        btnAddVisitor.setOnClickListener(this);
        tvShowRates.setOnClickListener(this);

        // The visitors list uses a vertical linear layout. Nested scrolling is off so the list
        // moves with its scrolling parent instead of scrolling on its own.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rvVisitors.setLayoutManager(mLayoutManager);
        rvVisitors.setItemAnimator(new DefaultItemAnimator());
        rvVisitors.setHasFixedSize(true);
        rvVisitors.setNestedScrollingEnabled(false);

        cbParking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Parking may only be ticked when settings say it is available. Otherwise the box
                // is unticked again and, if settings are loaded, their parking remarks are shown
                // as the reason.
                if(settings!=null&&settings.isParkingAvailable()) {
                    if (isChecked) {
                        etVehicleNo.setVisibility(View.VISIBLE);
                        tvVehicleNo.setVisibility(View.VISIBLE);
                    } else {
                        // Unticking clears the vehicle number because createAppointment always
                        // sends the field's text, even while the field is hidden.
                        etVehicleNo.setText("");
                        etVehicleNo.setVisibility(View.GONE);
                        tvVehicleNo.setVisibility(View.GONE);
                    }
                }else{
                    cbParking.setChecked(false);
                    if (settings != null) {
                        Helper.showErrorPopup(mContext,settings.getParkingAvailableRemarks(),false,null);
                    }
                }
            }
        });

        // Defaults come from DateTimeUtil in the UI format, with offset 10 for the start fields
        // and 25 for the end fields. isValidAppointmentForm and createAppointment later join date and time
        // with a space and parse them with "dd MMM yyyy hh:mm a".
        etStartDate.setText(DateTimeUtil.getIncrementedDateInUIFormat(AppConstant.START_TIME_MINIMUM_GAP_IN_MINS));
        etEndDate.setText(DateTimeUtil.getIncrementedDateInUIFormat(AppConstant.END_TIME_MINIMUM_GAP_IN_MINS));
        etStartTime.setText(DateTimeUtil.getIncrementedTimeInUIFormat(AppConstant.START_TIME_MINIMUM_GAP_IN_MINS));
        etEndTime.setText(DateTimeUtil.getIncrementedTimeInUIFormat(AppConstant.END_TIME_MINIMUM_GAP_IN_MINS));

    }

    /**
     * One handler serves every registered view. toolbar_iv_done is HomeActivity's toolbar icon,
     * which intViews points at this fragment, and it submits only after isValidAppointmentForm passes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_iv_done:
                if(isValidAppointmentForm()){
                    createAppointment(v);
                }
                break;
            // Time pickers are shown by HomeActivity, which receives the field to fill and a tag
            // naming which one it is.
            case R.id.create_appointment_et_start_time:
                ((HomeActivity) mContext).showTimePicker(etStartTime, "startTime");
                break;
            case R.id.create_appointment_et_end_time:
                ((HomeActivity) mContext).showTimePicker(etEndTime, "endTime");
                break;
            case R.id.create_appointment_et_start_date:
                showDatePicker(etStartDate, "startDate");
                break;
            case R.id.create_appointment_et_end_date:
                showDatePicker(etEndDate, "endDate");
                break;
            // A visitor may be added only while the list is shorter than the settings limit; with
            // a limit of 3 and 3 visitors, the error popup names 3. When settings are missing, the
            // tap only loads the saved copy or starts a fetch, so the user has to tap again.
            case R.id.create_appointment_btn_add:
                if (settings != null && settings.getNoOfVstrInSingleAppt() > mLstVisitors.size()) {
                    // Loads proof types, then countries, then opens the dialog, fetching either
                    // list from the server when it is not cached.
                    getSetIdProofList();
                } else {
                    if (settings == null) {
                        if (Dependices.getSettings(mContext) != null) {
                            settings = Dependices.getSettings(mContext);
                        } else {
                            getSettings();
                        }
                    } else {
                        Helper.showErrorPopup(mContext, getString(R.string.error_settings1) + " " + settings.getNoOfVstrInSingleAppt() + " " + getString(R.string.error_settings2), true, null);
                    }
                }
                break;
            // Parking rates are shown only when settings allow parking. Otherwise the tap either
            // fetches settings or shows the parking remarks.
            case R.id.create_appointment_tv_show_parking_dtls:
                if(settings!=null&&settings.isParkingAvailable()){
                    getSetParkingDetailsList();
                }else{
                    if(settings==null){
                        getSettings();
                    }else{
                        Helper.showErrorPopup(mContext,settings.getParkingAvailableRemarks(),false,null);
                    }
                }
                break;
        }
    }

    /**
     * Shows the date picker for one field, and the date tag decides what follows. A new start date
     * is also copied into the end date. A new end date is checked against the maximum span in
     * settings.
     */
    private void showDatePicker(final EditText etDate, final String dateTag) {
        DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so 1 is added before formatting. Day 5 with
                // monthOfYear 2 becomes "5/3/<year>", which convertDate turns into "05 Mar
                // <year>".
                String formattedDate = DateTimeUtil.convertDate(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year, "dd/MM/yyyy", "dd MMM yyyy");
                if(formattedDate!=null&&!"".equals(formattedDate)) {
                    etDate.setText(formattedDate);
                }
                // Picking a start date resets the end date to the same day, so the pair begins
                // consistent.
                if (dateTag.equals("startDate")) {
                    etEndDate.setText(formattedDate);
                }
                if(dateTag.equals("endDate")){
                    // A span of 0 days in settings means no limit is checked. Otherwise, when the
                    // span from start date and time to end date and time is not valid for that
                    // many days, the end date is put back to the start date and the limit is
                    // shown.
                    if(settings!=null && settings.getSingleApptScheduleDays() !=0){
                        Boolean isSpanValid = DateTimeUtil.isDateDifferenceValid(Util.getText(etStartDate) + " " + Util.getText(etStartTime), Util.getText(etEndDate) + " " + Util.getText(etEndTime), settings.getSingleApptScheduleDays(), "dd MMM yyyy hh:mm a");
                        if(isSpanValid==false){
                            etEndDate.setText(etStartDate.getText());
                            Helper.showErrorPopup(mContext,getString(R.string.enddatecannotmorethan)+settings.getSingleApptScheduleDays()+" days ",false,null);
                        }

                    }
                }
            }
        }, true, 0).show(((HomeActivity) mContext).getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener. Any other context fails at attach
        // time with a RuntimeException, before mContext is set.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        mContext = context;
    }

    @Override
    public void onDetach() {
        // Clears the authenticated-visitor state and restores the India default. isCountryIndia is
        // static and would otherwise carry over into the next instance.
        super.onDetach();
        mListener = null;
        isCountryIndia = true;
        AuthenticatedMobileNo = "";
        isAuthenticatedVisitor=false;
        authenticatedVisitorId=0;
        isCountryIndia=true;
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResume() {
        super.onResume();
        // etPincode is static and null until the visitor dialog has opened. When it exists, its
        // keyboard is reset from isCountryIndia, numbers for India and text otherwise, when the
        // user returns from another screen.
        if(etPincode!=null) {
            if (isCountryIndia) {
                etPincode.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                etPincode.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }

    /**
     * Requests the employee list for the user's company with the given filter text. On success the
     * data passes through a JSON round trip into UserDisplayDetails objects and is handed to
     * setHostList.
     */
    private void getMembersList(final View btnView, String filterText) {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("UserId", mUserDetails.getBDBId());
        requestParams.put("UserId", "");
        requestParams.put("CompanyId", mUserDetails.getCompanyId());
        requestParams.put("LastFetchedId", LAST_ID);
        requestParams.put("TotalRecords", TOTAL_COUNT);
        requestParams.put("FilterStr", filterText);
        Call<CommonResponse> call = RestClient.getApiInterface().getEmployeesList(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), requestParams);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    // The response data is serialised back to JSON and parsed with a TypeToken, so
                    // Gson builds a typed list of UserDisplayDetails instead of generic maps.
                    String jsonString = gson.toJson(commonResponse.getData());
                    ArrayList<UserDisplayDetails> lstUsers = gson.fromJson(jsonString, new TypeToken<ArrayList<UserDisplayDetails>>() {
                    }.getType());
                    setHostList(lstUsers);
                } else {
                    // No appointment can be created without hosts, so after the server message is
                    // dismissed the runnable replaces this screen with HomeFragment.
                    Runnable goHome = new Runnable() {
                        @Override
                        public void run() {
                            ((HomeActivity) mContext).setFragment(new HomeFragment(), HomeFragment.class.getName(), 0);
                        }
                    };
                    Helper.showErrorPopup(mContext, commonResponse.getMessage(), false, goHome);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }

    /**
     * Builds the full-screen visitor dialog and wires all its listeners. It reads settings,
     * arrIdProofs and arrCountries, so it must only be reached through getSetCountryList after
     * both lists are loaded and while settings is non-null, as onClick ensures.
     */
    private void showAddVisitorDialog() {
        try {
            // Per-dialog state is reset here so a previous entry's favourite flag and photo do not
            // leak into the new visitor.
            isFromFavorite=false;
            imagePath = "";
            View view = ((HomeActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_add_visitor, null);
            mDialog = new Dialog(mContext, R.style.DialogThemeFullScreen);
            mDialog.setContentView(view);
            mDialog.setCancelable(true);
            // The window is stretched to the full screen after the content is set. The dialog is
            // shown before its views are looked up, which works because findViewById only needs
            // the content view.
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }

            etCountryCode = mDialog.findViewById(R.id.add_visitor_et_country_code);
            // The ISD code starts from the settings default. The loop below derives the country
            // name from it.
            etCountryCode.setText("" + settings.getDefaultCountryCode());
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

            // Every country whose dialing code equals the ISD field sets the country name, so when
            // several countries share a code the last one in the list wins.
            ArrayList<CountryList> mLstCountries = Dependices.getCountryList(mContext);
            for (CountryList countryList : mLstCountries) {
                if (countryList.getCountryDailingCode().toString().equalsIgnoreCase(etCountryCode.getText().toString().trim())) {
                    etCountry.setText(countryList.getCountryName());
                }
            }

            // For the default country the pincode is numeric and at most 6 characters. For any
            // other country it is text and at most 10.
            if (etCountry.getText().toString().equals(getString(R.string.default_country))) {
                etPincode.setInputType(InputType.TYPE_CLASS_NUMBER);
                InputFilter array[] = {new InputFilter.LengthFilter(6)};
                etPincode.setFilters(array);
            } else {
                etPincode.setInputType(InputType.TYPE_CLASS_TEXT);
                InputFilter array[] = {new InputFilter.LengthFilter(10)};
                etPincode.setFilters(array);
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
            tvPincode = mDialog.findViewById(R.id.dialogue_add_visitor_tv_pincode);
            tvState = mDialog.findViewById(R.id.dialogue_add_visitor_tv_state);
            tvcity = mDialog.findViewById(R.id.dialogue_add_visitor_tv_city);

            tvISDCode.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_country_code)));
            tvMobile.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_mobile_no)));
            tvFirstName.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_first_name)));
            tvLastName.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_last_name)));
            tvCountry.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_country)));
            tvProofLabel.setVisibility(View.GONE);
            tvState.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_state)));
            tvcity.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_city)));
            tvPincode.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_pincode)));

            // One row is added per proof type, and each row's label decides its input filters
            // through applyValidationForidProof. Focus moves to Submit after the last row is
            // built.
            for (int i = 0; i < arrIdProofs.length; i++) {
                View child = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_list_proof, null);
                TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                tvProofType.setText(arrIdProofs[i]);

                applyValidationForidProof(tvProofType, etProofNoNew);

                if (arrIdProofs.length - 1 == i) {
                    Log.d("TAG", "This is the last one");
                    btnSubmit.requestFocus();
                }
                llProofs.addView(child);
            }

            ivUserPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImage(ivUserPic);
                }
            });

            // The country field opens a selectable popup of arrCountries. The chosen name is
            // written into etCountry, which triggers the watcher below.
            etCountry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.showSelectablePopup(mContext, getString(R.string.dialog_countries_tv_header), arrCountries, etCountry, true, true);
                }
            });

            etCountry.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Every change to the country text updates isCountryIndia and the pincode rules.
                // While no mobile number has been typed, it also sets the ISD code to match the
                // country.
                @Override
                public void afterTextChanged(Editable s) {
                    Log.d("TAG", "Country data = " + s.toString());
                    if (s.toString().equals(getString(R.string.default_country))) {
                        isCountryIndia = true;
                        etPincode.setInputType(InputType.TYPE_CLASS_NUMBER);
                        InputFilter array[] = {new InputFilter.LengthFilter(6)};
                        etPincode.setFilters(array);
                    } else {
                        isCountryIndia = false;
                        etPincode.setInputType(InputType.TYPE_CLASS_TEXT);

                        // Foreign pincodes: up to 10 letters or digits
                        InputFilter array[] = {new InputFilter.LengthFilter(10), new InputFilter() {
                            // The alphanumeric filter checks the whole inserted chunk. If any
                            // character is not a letter or digit, the chunk is replaced by
                            // nothing, so pasting "AB-12" inserts nothing; returning null keeps
                            // the input unchanged.
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                for (int i = start; i < end; i++) {
                                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                                        return "";
                                    }
                                }
                                return null;
                            }
                        }};
                        etPincode.setFilters(array);
                    }
                    // The ISD code is replaced only while the mobile field is empty, so choosing a
                    // country does not change the code of a number already entered.
                    if (etMobile.getText().toString().trim().isEmpty()) {
                        etCountryCode.setText(Util.getIsdCodeForCountry(mContext, s.toString()));
                    }
                }
            });

            etCountryCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // ISD code "91" limits the mobile number to 10 characters and any other code
                    // to 12. LengthFilter only limits new edits, so text already longer than the
                    // new limit stays as it is.
                    if (s.toString().equalsIgnoreCase("91")) {
                        etMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    } else {
                        etMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    }
                }
            });

            // Leaving the mobile field starts the authenticated-visitor lookup once at least
            // mobile_no_min characters are typed. The number sent is the ISD code and mobile
            // joined without a separator, so "91" and a 10-digit number give 12 digits.
            etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Log.d("TAg", "Has focus");
                    } else {
                        Log.d("TAg", "lost focus");
                        if (etMobile.getText().toString().trim().length() >= getResources().getInteger(R.integer.mobile_no_min)) {
                            getVisitorDetails(null, etCountryCode.getText().toString() + etMobile.getText().toString(), ivUserPic);
                        } else {
                            if(isFromFavorite){
                                isFromFavorite=false;
                            }
                        }
                    }
                }
            });

            // Closing discards the entry and clears the authenticated-visitor flags and the
            // country default, so the next dialog starts unlocked.
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAuthenticatedVisitor=false;
                    authenticatedVisitorId=0;
                    isCountryIndia=true;
                    mDialog.dismiss();
                }
            });

            // The contact picker opens only when read-contacts permission is already granted. Its
            // result comes back as request 8666 in onActivityResult.
            flImportContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Helper.isReadContactsPermissionGranted(mContext)) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 8666);
                    }
                }
            });

            // The favourites screen returns its choice as request 10103. The authenticated number
            // is cleared first so an earlier lookup does not block the favourite's number in
            // isValidForm.
            flAddFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthenticatedMobileNo = "";
                    Intent intent = new Intent(mContext, FavoritesActivity.class);
                    startActivityForResult(intent, AppConstant.REQ_CODE_FAV_VISITOR);
                }
            });

            // Reset restores the default ISD code, clears and re-enables every field locked by an
            // authenticated lookup, and rebuilds the proof rows so they can be edited again. The
            // mobile field is re-enabled but keeps its text.
            btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAuthenticatedVisitor = false;
                    authenticatedVisitorId = 0;
                    if (settings != null) {
                        etCountryCode.setText("" + settings.getDefaultCountryCode());
                    } else {
                        etCountryCode.setText(getString(R.string.default_isd_code));
                    }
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
                    flImportContact.setClickable(true);
                    flAddFavorite.setClickable(true);
                    isCountryIndia = true;

                    // Proof rows are recreated rather than only cleared because the authenticated
                    // flow disables their inputs. New rows start enabled with fresh filters.
                    llProofs.removeAllViews();
                    ArrayList<CountryList> mLstCountries = Dependices.getCountryList(mContext);
                    for (CountryList countryList : mLstCountries) {
                        if (countryList.getCountryDailingCode().toString().equalsIgnoreCase(etCountryCode.getText().toString().trim())) {
                            etCountry.setText(countryList.getCountryName());
                        }
                    }

                    for (int i = 0; i < arrIdProofs.length; i++) {
                        View child = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_list_proof, null);
                        TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                        EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                        tvProofType.setText(arrIdProofs[i]);
                        applyValidationForidProof(tvProofType, etProofNoNew);
                        llProofs.addView(child);
                    }
                    // Resource id 0 clears the picture shown in the dialog.
                    ivUserPic.setImageResource(0);
                }
            });

            // Once isValidForm passes, Submit builds a VisitorDetails from the dialog. It has
            // status Approved, a proof for every row including empty ones, and dummy text made
            // from the names. It then clears the authenticated flags, closes the dialog and
            // redraws the list.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isValidForm(view, etCountryCode, etMobile, etFirstName, etLastName, etEmail, llProofs, etCity, etPincode, etState, etCountry, etAddress1)) {
                        String STDCode = null, phone = null, reqStatus = AppConstant.VISITOR_STATUS.Approved.toString(), QRCode = null, gender = null, age = null, OTP = null, reqRemarks = null;
                        String verifiedBy = null, verifiedDate = null, modifiedBy = null, appointment = null, modifiedDate = null, idProofDoc = null, idProofExt = null;

                        ArrayList<VisitorProof> listProofs = new ArrayList<VisitorProof>();
                        for (int i = 0; i < llProofs.getChildCount(); i++) {
                            View childView = llProofs.getChildAt(i);
                            TextView tvProofType = childView.findViewById(R.id.tv_proof_type);
                            EditText etProofNo = childView.findViewById(R.id.et_proof_no);
                            // The row label is the key into hmIdProofs. Labels and keys both come
                            // from the same proof list in getSetIdProofList, so every row finds
                            // its proof id.
                            int proofId = hmIdProofs.get(tvProofType.getText().toString()).getIdProofId();
                            VisitorProof proofDetails = new VisitorProof(0, 0, proofId, tvProofType.getText().toString(), Util.getText(etProofNo), idProofDoc, idProofExt, modifiedBy, modifiedDate);
                            listProofs.add(proofDetails);
                        }
                        // Authenticated visitors keep their server photo, so no new photo is attached
                        VisitorPhoto photoToAdd = null;
                        // A visitor found by lookup keeps its server id as the visitor id. Any
                        // other visitor gets id 0 and a photo holding the picked path, which may
                        // be empty.
                        int visitorId = 0;
                        if (authenticatedVisitorId == 0) {
                            photoToAdd = new VisitorPhoto(0, 0, imagePath, modifiedDate);
                        } else {
                            visitorId = authenticatedVisitorId;
                        }
                        VisitorDetails visitorToAdd = new VisitorDetails(visitorId, 0, Util.getText(etFirstName), Util.getText(etLastName), Util.getText(etEmail), Util.getText(etCountryCode), Util.getText(etMobile), Util.getText(etCompanyName), STDCode, phone, reqStatus,
                                Util.getText(etAddress1), Util.getText(etAddress2), Util.getText(etAddress3), Util.getText(etCity), Util.getText(etState), Util.getText(etCountry), Util.getText(etPincode),
                                QRCode, gender, age, OTP, reqRemarks, verifiedBy, verifiedDate, modifiedBy, appointment, false, false, isAuthenticatedVisitor, false, false, false, photoToAdd, listProofs, Util.getDummyText(Util.getText(etFirstName), Util.getText(etLastName)));

                        mLstVisitors.add(visitorToAdd);
                        // The flags are cleared only after the entry is built, because the lines
                        // above read them into it.
                        isAuthenticatedVisitor=false;
                        authenticatedVisitorId=0;
                        isCountryIndia=true;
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
     * Empties the number field of every proof row without removing the rows.
     */
    private void resetProofData(LinearLayout llProofs) {
        for(int i=0;i<llProofs.getChildCount();i++) {
            EditText etProof = llProofs.getChildAt(i).findViewById(R.id.et_proof_no);
            etProof.setText("");
        }
    }

    /**
     * Checks the appointment form in a fixed order and stops at the first failure, showing that
     * check's message. The host text must exactly equal one of the strings in hmDummyHosts, so
     * typed text that was not picked from the suggestions is rejected.
     */
    private boolean isValidAppointmentForm() {
        boolean isValidForm = true;
        if (etHostName.getText().toString().trim().isEmpty()) {
            isValidForm = false;
            Helper.showErrorSnackbar(mContext, null, getString(R.string.error_no_host_name));
        } else if (hmDummyHosts.get(etHostName.getText().toString().trim()) == null) {
            isValidForm = false;
            Helper.showErrorSnackbar(mContext, null, getString(R.string.error_invalid_host_name));
        } else if (!ValidateEditText.genericEmpty(null, etStartDate, getString(R.string.error_no_start_date))) {
            isValidForm = false;
        } else if (!ValidateEditText.genericEmpty(null, etStartTime, getString(R.string.error_no_start_time))) {
            isValidForm = false;
        } else if (!DateTimeUtil.isFutureDateTime((Util.getText(etStartDate) + " " + Util.getText(etStartTime)), "dd MMM yyyy hh:mm a")) {
            isValidForm = false;
            Helper.showErrorSnackbar(mContext, null, getString(R.string.error_invalid_start_date));
        } else if (!ValidateEditText.genericEmpty(null, etEndDate, getString(R.string.error_no_end_date))) {
            isValidForm = false;
        } else if (!ValidateEditText.genericEmpty(null, etEndTime, getString(R.string.error_no_end_time))) {
            isValidForm = false;
        } else if (!DateTimeUtil.endDateTimeIsAfterStartTime(Util.getText(etStartDate) + " " + Util.getText(etStartTime), Util.getText(etEndDate) + " " + Util.getText(etEndTime), "dd MMM yyyy hh:mm a")) {
            isValidForm = false;
            Helper.showErrorSnackbar(mContext, null, getString(R.string.error_invalid_date));
        } else if(cbParking.isChecked()&&Util.getText(etVehicleNo).trim().isEmpty()){
            isValidForm = false;
            Helper.showErrorSnackbar(mContext,null,getString(R.string.error_vehicle_no_field_empty));
        }else if (mLstVisitors == null || mLstVisitors.size() == 0) {
            isValidForm = false;
            Helper.showErrorSnackbar(mContext, null, getString(R.string.error_no_visitor));
        } else if (Helper.isAnySameMobileNoAdded(mLstVisitors)) {
            isValidForm = false;
            Helper.showErrorSnackbar(mContext, null, getString(R.string.error_duplicate_mobile_no));
        }

        return isValidForm;
    }

    /**
     * Validates the visitor dialog as a chain and stops at the first failing check. Most
     * ValidateEditText checks show their own message; the remaining checks show a snackbar here.
     */
    private boolean isValidForm(View dialogView, EditText etCountryCode, EditText etMobile, EditText etFirstName, EditText etLastName,
                                EditText etEmail, LinearLayout llProofs, EditText etCity, EditText etPincode,
                                EditText etState, EditText etCountry, EditText etAddress) {
        boolean isValidForm = true;

        Log.d("TAG","isCountryIndia = "+isCountryIndia);
        if (!ValidateEditText.checkCountryCode(dialogView, etCountryCode)) {
            isValidForm = false;
        } else if (!ValidateEditText.checkPhoneNumber(dialogView, etMobile)) {
            isValidForm = false;
        } else if (!ValidateEditText.checkIndiaNumber(dialogView, etCountryCode, etMobile)) {
            isValidForm = false;
        } else if (!ValidateEditText.checkName(dialogView, etFirstName, true)) {
            isValidForm = false;
        } else if (!ValidateEditText.checkName(dialogView, etLastName, false)) {
            isValidForm = false;
        } else if (!ValidateEditText.checkEmail(dialogView, etEmail, true)) {
            isValidForm = false;
        } else if (Helper.validateProofNumberLengths(llProofs, dialogView, mContext)!=0) {
            switch (Helper.validateProofNumberLengths(llProofs, dialogView, mContext)){
                case 1:Helper.showErrorSnackbar(mContext, dialogView,"Minimum 10 digit required for Pancard ");break;
                case 2:Helper.showErrorSnackbar(mContext, dialogView,"Minimum 12 digit required for Aadhar card "); break;
                case 3: Helper.showErrorSnackbar(mContext, dialogView,"Minimum 6 digit required for passport");break;
                case 4:Helper.showErrorSnackbar(mContext, dialogView,"Minimum 2 digit required for Driving License ");break;
                case 5: Helper.showErrorSnackbar(mContext, dialogView,"Minimum 2 digit required for Other Id");break;
            }
            isValidForm=false;
        } else if (!etCountry.getText().toString().equalsIgnoreCase("India") && !Helper.isPassportValid(llProofs)) {
                isValidForm = false;
                Helper.showErrorSnackbar(mContext, dialogView, getString(R.string.error_passport_field_empty));
        } else if (!etPincode.getText().toString().isEmpty() && isCountryIndia && !ValidateEditText.checkPincode(dialogView, etPincode,true)) {
                isValidForm = false;
        } else if (!ValidateEditText.genericEmpty(dialogView, etCountry, getString(R.string.error_country_field_empty))) {
            isValidForm = false;
        } else if (Helper.isAlreadySameMobileNoAdded(etMobile.getText().toString(), mLstVisitors)) {
            isValidForm = false;
            Helper.showErrorSnackbar(mContext, dialogView, getString(R.string.error_duplicate_mobile_no));
        } else if(AuthenticatedMobileNo!=null&&!AuthenticatedMobileNo.equals("")){
            String number =  etCountryCode.getText().toString().trim()+etMobile.getText().toString().trim();
            Log.d("TAG","AuthNumber ="+AuthenticatedMobileNo+"Number ="+number);
            if(!AuthenticatedMobileNo.equals(number)){
                isValidForm = false;
                Helper.showErrorSnackbar(mContext, dialogView, getString(R.string.error_unauthenticated_mobile_number));
            }
        } else if(!Helper.isValidIdProofUnique(mContext,llProofs)){
                Log.d("TAG","into validation");
                isValidForm = false;
                Helper.showErrorSnackbar(mContext, dialogView, getString(R.string.error_duplicate_proofs));
        }
        else if (Dependices.getCountryList(mContext) != null) {
            boolean isValid = false;
            ArrayList<CountryList> countryLists = Dependices.getCountryList(mContext);
            for (CountryList countryList : countryLists) {
                if (countryList.getCountryDailingCode().equalsIgnoreCase(etCountryCode.getText().toString().trim())) {
                    isValid = true;
                }
            }
            if (!isValid) {
                isValidForm = false;
                Helper.showErrorSnackbar(mContext, dialogView, getString(R.string.error_countryCode));
            }
        }

        return isValidForm;
    }

    /**
     * Opens the image chooser with this fragment as its host. Its activity results come back as
     * requests 3111 or 4222 and are forwarded in onActivityResult. The first chosen image's
     * thumbnail then becomes imagePath and is shown.
     */
    private void pickImage(final ImageView ivUserPic) {
        mImageChooser = new ImageChooser(new ImageChooser.Builder(this));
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

            @Override
            public void croppedImage(File mCroppedImage) {

            }
        });
    }

    /**
     * BitmapFactory.decodeFile returns null for an unreadable path, which leaves the view empty.
     */
    private void setImageToImageView(String thumbnailPath, ImageView ivUserPic) {
        ivUserPic.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
    }

    /**
     * A new adapter is created on every change, with this fragment and hmFavoriteIds passed in.
     * Clearing AuthenticatedMobileNo here ends the previous entry's number restriction.
     */
    private void setVisitorListAdapter(ArrayList<VisitorDetails> lstVisitors) {
        if (lstVisitors != null) {
            AuthenticatedMobileNo="";
            mListAdapter = new VisitorsListAdapter(mContext, lstVisitors, this, null, null, null, mUserDetails,hmFavoriteIds);
            rvVisitors.setAdapter(mListAdapter);
        }
    }

    /**
     * Converts every visitor into a request map, adds the appointment fields and posts the
     * request. Photos are not sent inline, since the Photo key is always null; they are uploaded
     * afterwards against the ids the server returns.
     */
    private void createAppointment(View btnView) {

        ArrayList<HashMap<String, Object>> listVisitors = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < mLstVisitors.size(); i++) {

            HashMap<String, Object> visitor = new HashMap<String, Object>();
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
            visitor.put("ModifiedBy", mLstVisitors.get(i).getModifiedBy());
            visitor.put("Appointment", mLstVisitors.get(i).getAppointment());

            HashMap<String, Object> visitorPhoto = new HashMap<String, Object>();
            // Visitors without a photo object still send a photo entry with zero ids and null
            // values, so every visitor entry has the same shape.
            VisitorPhoto objPhoto = mLstVisitors.get(i).getAppointmentVstrPhoto();
            if (objPhoto != null) {
                visitorPhoto.put("AppointmentRequestPhotoId", objPhoto.getAppointmentRequestPhotoId());
                visitorPhoto.put("AppointmentVisitorId", objPhoto.getAppointmentVisitorId());
                visitorPhoto.put("Photo", null);
                visitorPhoto.put("ModifiedDate", objPhoto.getModifiedDate());
            } else {
                visitorPhoto.put("AppointmentRequestPhotoId", 0);
                visitorPhoto.put("AppointmentVisitorId", 0);
                visitorPhoto.put("Photo", null);
                visitorPhoto.put("ModifiedDate", null);
            }
            visitor.put("AppointmentVstrPhoto", visitorPhoto);
            // Photos are uploaded separately once the appointment is created
            if (objPhoto != null && objPhoto.getPhoto() != null && !objPhoto.getPhoto().isEmpty()) {
                // This key must match the one checkUploadImage builds from the server's returned
                // visitor: first name, last name, first address line and country. Otherwise the
                // photo is never found.
                String photoKey = mLstVisitors.get(i).getFirstName() + mLstVisitors.get(i).getLastName() + mLstVisitors.get(i).getAddress1() + mLstVisitors.get(i).getCountry();
                hmImages.put(photoKey, objPhoto.getPhoto());
            }
            ArrayList<HashMap<String, Object>> visitorProofs = new ArrayList<HashMap<String, Object>>();
            for (int j = 0; j < mLstVisitors.get(i).getApptVstrIdProofs().size(); j++) {
                HashMap<String, Object> visitorProof = new HashMap<String, Object>();
                VisitorProof objProof = mLstVisitors.get(i).getApptVstrIdProofs().get(j);
                visitorProof.put("AppointmentVisitorProofId", objProof.getAppointmentVisitorProofId());
                visitorProof.put("AppointmentVisitorId", objProof.getAppointmentVisitorId());
                visitorProof.put("IdProofId", objProof.getIdProofId());
                visitorProof.put("IdProofName", objProof.getIdProofName());
                visitorProof.put("IdProofNo", objProof.getIdProofNo());
                visitorProof.put("IdProofDoc", objProof.getIdProofDoc());
                visitorProof.put("IdProofExt", objProof.getIdProofExt());
                visitorProof.put("ModifiedBy", objProof.getModifiedBy());
                visitorProof.put("ModifiedDate", objProof.getModifiedDate());

                visitorProofs.add(visitorProof);
            }
            visitor.put("ApptVstrIdProofs", visitorProofs);
            listVisitors.add(visitor);
        }

        // Both UI date-time strings are converted to UTC before sending.
        String startDateTimeInUTC = DateTimeUtil.getUTCDateFromDate(Util.getText(etStartDate) + " " + Util.getText(etStartTime), "dd MMM yyyy hh:mm a");
        String endDateTimeInUTC = DateTimeUtil.getUTCDateFromDate(Util.getText(etEndDate) + " " + Util.getText(etEndTime), "dd MMM yyyy hh:mm a");

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("AppointmentId", 0);
        map.put("ApptStartDateTime", startDateTimeInUTC);
        map.put("ApptEndDateTime", endDateTimeInUTC);
        map.put("ApptNote", "");
        map.put("ApptSubject", "");
        map.put("ApptRemarks", etRemarks.getText().toString().trim());
        map.put("ModifiedDate", "");
        map.put("AllotteeOfficeNo", "");
        map.put("AllotteeQBCNo", "");

        // isValidAppointmentForm has already required this text to be a key, so the lookup yields an id.
        // That id selects the host whose names and BDB id go into the request.
        int selectedHostId = hmDummyHosts.get(etHostName.getText().toString().trim());
        UserDisplayDetails selectedHostDetails = hmHostsByUserId.get(selectedHostId);
        map.put("HostFirstName", selectedHostDetails.getFirstName());
        map.put("HostLastName", selectedHostDetails.getLastName());
        map.put("OnBehalfBDBId", selectedHostDetails.getBDBId());

        map.put("ISDCode", "");
        map.put("ApptRequestedOn", DateTimeUtil.getCurrentDateTimeInUTC());
        map.put("ApptRequestedFrom", "Mobile");
        map.put("ClientIp", "");
        map.put("HostReqStatus", AppConstant.APPOINTMENT_STATUS.Approved.toString());
        map.put("HostReqStatusRemarks", "");
        map.put("HostReqStatusModifiedDateTime", "");
        // The parking flag and vehicle number are sent as they stand. The number is empty when
        // parking was unticked, because the checkbox listener clears it.
        map.put("VisitorParkingRequired", cbParking.isChecked());
        map.put("AllotteeName", mUserDetails.getCompanyName());
        map.put("VehicleRegistrationNo",etVehicleNo.getText().toString());
        map.put("ApptRequestedBy", "Member");
        map.put("NoOfVisitors", mLstVisitors.size());
        map.put("IsGroupAppointment", false);
        map.put("BdbId", mUserDetails.getBDBId());
        map.put("CompanyId", mUserDetails.getCompanyId());
        map.put("CompanyName", "");

        map.put("AppointmentVstr", listVisitors);

        Call<CommonResponse> call = RestClient.getApiInterface().createAppointment(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), map);
        // On success, the confirmation popup returns to HomeFragment when dismissed and the new
        // ids are stored for SendMail. The mail is sent right away only when no photo uploads were
        // started; otherwise the first successful upload sends it.
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if (commonResponse.isSuccess() && !commonResponse.hasError()) {

                    Runnable goHome = new Runnable() {
                        @Override
                        public void run() {
                            ((HomeActivity) mContext).setFragment(new HomeFragment(), HomeFragment.class.getName(), 0);
                        }
                    };
                    Helper.showErrorPopup(mContext, getString(R.string.appt_created_success), false, goHome);
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    AppointmentDetails mResponse = gson.fromJson(jsonString, AppointmentDetails.class);
                    appointmentId = mResponse.getAppointmentId();
                    apptGroupId = mResponse.getApptGroupId();
                    // Without photos to upload, the mail is sent right away
                    if (checkUploadImage(mResponse.getAppointmentVstr())) {
                        SendMail();
                    }
                } else {
                    Helper.showErrorPopup(mContext, commonResponse.getMessage(), true, null);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }

    /**
     * Starts one UploadImage for each returned visitor whose key matches a saved photo, passing
     * the appointment visitor id and the local path. Returns true only when no upload started;
     * with two visitors of which one has a photo, one upload starts and false is returned.
     */
    private boolean checkUploadImage(ArrayList<VisitorDetails> listVisitors) {
        boolean mailTobeSent = true;
        for (int i = 0; i < listVisitors.size(); i++) {
            VisitorDetails returnedVisitor = listVisitors.get(i);
            String photoKey = returnedVisitor.getFirstName() + returnedVisitor.getLastName() + returnedVisitor.getAddress1() + returnedVisitor.getCountry();
            if (hmImages.get(photoKey) != null) {
                // The server's appointment visitor id becomes the first task parameter and the
                // saved local path the second.
                new UploadImage().execute(String.valueOf(returnedVisitor.getAppointmentVisitorId()), hmImages.get(photoKey));
                mailTobeSent = false;
            }
        }
        return mailTobeSent;
    }

    /**
     * Rebuilds the host maps and suggestion list from the server list; a null or empty list leaves
     * the previous data untouched. Each display string is "First Last - BDBId" with every part
     * trimmed.
     */
    private void setHostList(ArrayList<UserDisplayDetails> lstEmployees) {
        if (lstEmployees != null && lstEmployees.size() > 0) {
            hmHostsByUserId = new HashMap<Integer, UserDisplayDetails>();
            hmDummyHosts = new HashMap<String, Integer>();
            arrHosts = new String[lstEmployees.size()];
            for (int i = 0; i < lstEmployees.size(); i++) {
                hmHostsByUserId.put(lstEmployees.get(i).getUserId(), lstEmployees.get(i));
                hmDummyHosts.put(lstEmployees.get(i).getFirstName().trim() + " " + lstEmployees.get(i).getLastName().trim() + " - " + lstEmployees.get(i).getBDBId().trim(), lstEmployees.get(i).getUserId());
                arrHosts[i] = lstEmployees.get(i).getFirstName().trim() + " " + lstEmployees.get(i).getLastName().trim() + " - " + lstEmployees.get(i).getBDBId().trim();
                // The entry whose BDB id matches the logged-in user is pre-selected as host. The
                // dropdown is dismissed because setText can open the suggestion list.
                if (lstEmployees.get(i).getBDBId().equals(mUserDetails.getBDBId())) {
                    etHostName.setText(lstEmployees.get(i).getFirstName().trim() + " " + lstEmployees.get(i).getLastName().trim() + " - " + lstEmployees.get(i).getBDBId().trim());
                    etHostName.dismissDropDown();
                }
                // The adapter is rebuilt on each pass of the loop, so the one set on the last pass
                // holds every name.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.select_dialog_item, arrHosts);
                etHostName.setThreshold(1);//will start working from first character
                etHostName.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
            }
        }
    }

    /**
     * Fills arrIdProofs and hmIdProofs from the cache and moves on to countries. With no cached
     * list it fetches proofs instead, and that call's success handler saves them and calls this
     * method again.
     */
    private void getSetIdProofList() {
        ArrayList<VisitorProof> mLstProofs = Dependices.getIdProofList(mContext);
        if (mLstProofs != null && mLstProofs.size() > 0) {
            arrIdProofs = new String[mLstProofs.size()];
            hmIdProofs = new HashMap<String, VisitorProof>();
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
     * Follows the same pattern for countries. Cached names fill arrCountries and open the visitor
     * dialog; otherwise the list is fetched, saved, and this method runs again.
     */
    private void getSetCountryList() {
        ArrayList<CountryList> mLstCountries = Dependices.getCountryList(mContext);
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
     * Server fetch of the ID proof types. Only a successful response is saved and continues the
     * chain, so a failure shows a snackbar and leaves the dialog unopened.
     */
    private void getIdProofDetails(final View btnView) {
        Call<CommonResponse> call = RestClient.getApiInterface().getProofDetails(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId());
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    Dependices.saveIdProofDetails(mContext, jsonString);
                    getSetIdProofList();
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }

    /**
     * Server fetch of the country list, which continues the same chain on success.
     */
    private void getCountryDetails(final View btnView) {
        Call<CommonResponse> call = RestClient.getApiInterface().getCountryList(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId());
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    Dependices.saveCountryList(mContext, jsonString);
                    getSetCountryList();
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8666: contact picker, 3111/4222: image chooser, 50505: edited visitor, 10103: favourite visitor
        if (requestCode == 8666) {
            // A picked contact fills the names, mobile and ISD code, then a confirmation dialog
            // lets the user edit them before the authenticated lookup runs. isImportContact tells
            // the lookup to reset the authenticated state when the number is not authenticated.
            if (resultCode == Activity.RESULT_OK) {
                ContactDetails contactDetails = Helper.getContactsDetails(mContext, data);
                if (contactDetails != null) {
                    etFirstName.setText(contactDetails.getFirstName());
                    etLastName.setText(contactDetails.getLastName());
                    etMobile.setText(contactDetails.getMobile());
                    etCountryCode.setText(contactDetails.getISDCode());
                    confirmContact(etCountryCode.getText().toString(), etMobile.getText().toString(), etFirstName.getText().toString(), etLastName.getText().toString());
                    isImportContact = true;
                }
            }
        } else if (requestCode == 3111 || requestCode == 4222) {
            // Image chooser results are handed back to the chooser, which then calls loadImage in
            // pickImage.
            mImageChooser.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == AppConstant.REQ_CODE_EDIT_VISITOR) {
            // An edited visitor replaces the entry with the same appointment visitor id. Entries
            // with id 0 are new, so they are matched by their dummy text instead. The edited copy
            // gets fresh dummy text from its names and is appended.
            if (data != null) {
                VisitorDetails editedVisitor = (VisitorDetails) data.getSerializableExtra("VISITOR_DETAILS");
                data.getIntExtra("POSITION", 0);
                if (editedVisitor != null) {
                    for (int i = 0; i < mLstVisitors.size(); i++) {
                        if (mLstVisitors.get(i).getAppointmentVisitorId() == editedVisitor.getAppointmentVisitorId()) {
                            if (mLstVisitors.get(i).getAppointmentVisitorId() != 0) {
                                mLstVisitors.remove(i);
                            } else {
                                if (mLstVisitors.get(i).getDummyText() != null && mLstVisitors.get(i).getDummyText().equals(editedVisitor.getDummyText())) {
                                    mLstVisitors.remove(i);
                                }
                            }
                        }
                    }
                    editedVisitor.setDummyText(Util.getDummyText(editedVisitor.getFirstName(), editedVisitor.getLastName()));
                    mLstVisitors.add(editedVisitor);
                    setVisitorListAdapter(mLstVisitors);
                }
            }
        }
        else if (requestCode == AppConstant.REQ_CODE_FAV_VISITOR) {
            if (data != null) {
                // A picked favourite fills the dialog. Its favourite id is stored under the name,
                // mobile and address key, and all fields are unlocked. Non-null values are copied,
                // a missing country becomes the default country, and the proof rows are rebuilt
                // with the saved numbers.
                isFromFavorite = true;
                FavVisitorDetails favVisitorDetails = (FavVisitorDetails) data.getSerializableExtra(AppConstant.INTENTS.CLICKED_FAV_VISITOR.toString());
                if (hmFavoriteIds.get(favVisitorDetails.getFirstName() + favVisitorDetails.getLastName() + favVisitorDetails.getMobile() + favVisitorDetails.getAddress1()) == null) {
                    hmFavoriteIds.put(favVisitorDetails.getFirstName() + favVisitorDetails.getLastName() + favVisitorDetails.getMobile() + favVisitorDetails.getAddress1(), favVisitorDetails.getFavoriteVisitorId());
                }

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

                if (favVisitorDetails.getISDCode()!= null) {
                    etCountryCode.setText(favVisitorDetails.getISDCode());
                }
                if (favVisitorDetails.getMobile() != null) {
                    etMobile.setText(favVisitorDetails.getMobile());
                }
                if (favVisitorDetails.getFirstName()!= null) {
                    etFirstName.setText(favVisitorDetails.getFirstName());
                }
                if (favVisitorDetails.getLastName()!= null) {
                    etLastName.setText(favVisitorDetails.getLastName());
                }
                if (favVisitorDetails.getEmail()!= null) {
                    etEmail.setText(favVisitorDetails.getEmail());
                }
                if (favVisitorDetails.getCompany()!= null) {
                    etCompanyName.setText(favVisitorDetails.getCompany());
                }
                if (favVisitorDetails.getAddress1()!= null) {
                    etAddress1.setText(favVisitorDetails.getAddress1());
                }
                if (favVisitorDetails.getAddress2()!= null) {
                    etAddress2.setText(favVisitorDetails.getAddress2());
                }
                if (favVisitorDetails.getAddress3()!= null) {
                    etAddress3.setText(favVisitorDetails.getAddress3());
                }
                if (favVisitorDetails.getCountry()!= null) {
                    etCountry.setText(favVisitorDetails.getCountry());
                } else {
                    etCountry.setText(getString(R.string.default_country));
                }
                if (favVisitorDetails.getPinCode()!= null) {
                    etPincode.setText(favVisitorDetails.getPinCode());
                }
                if (favVisitorDetails.getState()!= null) {
                    etState.setText(favVisitorDetails.getState());
                }
                if (favVisitorDetails.getCity()!= null) {
                    etCity.setText(favVisitorDetails.getCity());
                }

                // The photo request carries the device id, tokens and favourite visitor id as
                // query parameters. Picasso shows a loading placeholder and falls back to the
                // dummy image on error.
                String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(mContext) + "&FcmId=" + Dependices.getDeviceToken(mContext) + "&LoginToken=" + Dependices.getApiToken(mContext) + "&ApiKey=1234567890&FavoriteVisitorId=" + favVisitorDetails.getFavoriteVisitorId() + "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();
                favouriteVisitorId = favVisitorDetails.getFavoriteVisitorId();
                Picasso.with(mContext).load(url).error(R.drawable.ph_dummy_image).fit().placeholder(R.drawable.ph_loading).into(ivUserPic);
                llProofs.removeAllViews();
                for (int i = 0; i < arrIdProofs.length; i++) {
                    View child = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_list_proof, null);
                    TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                    EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                    tvProofType.setText(arrIdProofs[i]);
                    etProofNoNew.setEnabled(true);
                    // A proof number is copied only when the favourite's proof name equals the row
                    // label exactly.
                    for (int j = 0; j < favVisitorDetails.getFavoriteVisitorIdProofs().size(); j++) {
                        if (arrIdProofs[i].equals(favVisitorDetails.getFavoriteVisitorIdProofs().get(j).getIdProofName())) {
                            etProofNoNew.setText(favVisitorDetails.getFavoriteVisitorIdProofs().get(j).getIdProofNo());
                        }
                    }
                    applyValidationForidProof(tvProofType, etProofNoNew);
                    llProofs.addView(child);
                }
                Log.d("TAg","Fav is called");
                // The same number is then checked against authenticated visitors. If it belongs to
                // one, the handler locks the fields and replaces the favourite's data with the
                // server record.
                getVisitorDetailsForFav(null, etCountryCode.getText().toString()+etMobile.getText().toString());

            }
        }
    }
    /**
     * Confirmation popup for removing a listed visitor. It reuses the logout dialog layout with
     * the remark field hidden, and Yes removes the visitor at the given position.
     */
    public void showPopupToRejectVisitor(final int clickedPosition) {
        final Dialog dialog = new Dialog(mContext, R.style.dialogTheme);
        View dialogView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_logout, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView tvHeader = dialog.findViewById(R.id.dialog_logout_tv_header);
        TextView tvMessage = dialog.findViewById(R.id.dialog_logout_tv_message);
        TextView tvRejectRemark = dialog.findViewById(R.id.dialog_delete_tv_remark);
        final EditText etReason = dialog.findViewById(R.id.dialog_delete_et_remark);
        Button btnYes = dialog.findViewById(R.id.dialog_logout_btn_yes);
        Button btnNo = dialog.findViewById(R.id.dialog_logout_btn_no);
        tvHeader.setText(getString(R.string.dialog_delete_visitor_tv_header));
        tvMessage.setText(getString(R.string.dialog_delete_visitor_tv_message));
        tvRejectRemark.setText(Helper.fromHtml(getString(R.string.dialog_reject_visitor_tv_remark_header)));
        etReason.setVisibility(View.GONE);
        tvRejectRemark.setVisibility(View.GONE);
        btnYes.setText(getString(R.string.dialog_delete_appointment_btn_done));
        btnNo.setText(getString(R.string.dialog_delete_appointment_btn_cancel));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLstVisitors.get(clickedPosition).getAppointmentVisitorId() == 0) {
                    dialog.dismiss();
                    modifyVisitorsList(clickedPosition, Util.getText(etReason));
                } else {
                    dialog.dismiss();
                    modifyVisitorsList(clickedPosition, Util.getText(etReason));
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
     * Removes the visitor and rebuilds the adapter so the remaining positions are renumbered.
     */
    private void modifyVisitorsList(int clickedPos, String reasonForReject) {
        mLstVisitors.remove(clickedPos);
        setVisitorListAdapter(mLstVisitors);
    }

    /**
     * With a network connection the rates are always fetched again. Offline, the cached list is
     * shown if it has entries; with no cache nothing happens.
     */
    private void getSetParkingDetailsList() {
        ArrayList<ParkingDetails> mLstParkingDetails = Dependices.getParkingDetailsList(mContext);
        if (Util.isNetworkAvailable(mContext)) {
            getParkingRateDetails(null);
        } else if (mLstParkingDetails != null && mLstParkingDetails.size() != 0) {
            showParkingDetailsPopup(mLstParkingDetails);
        }
    }

    /**
     * Fetches the parking rates, saves them and shows the popup from the saved copy, so the popup
     * and the offline path read the same data.
     */
    private void getParkingRateDetails(final View btnView) {
     Call<CommonResponse> call = RestClient.getApiInterface().getParkingRateDetails(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), 20);
     call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
         @Override
         public void success(CommonResponse commonResponse) {
             Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
             if (commonResponse.isSuccess()) {
                 Gson gson = new Gson();
                 String jsonString = gson.toJson(commonResponse.getData());
                 Dependices.saveParkingDetails(mContext, jsonString);
                 showParkingDetailsPopup(Dependices.getParkingDetailsList(mContext));
             }
         }

         @Override
         public void failure(APIError error) {
             Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
         }
     });
    }

    /**
     * Shows the rates in a list inside a dialog with a close button.
     */
    private void showParkingDetailsPopup(ArrayList<ParkingDetails> lstParkingDetails) {
        final Dialog dialog = new Dialog(mContext, R.style.dialogTheme);
        View dialogView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_parking_details, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        RecyclerView rvParkingList = dialog.findViewById(R.id.parking_details_rv_list);
        Button btnClose = dialog.findViewById(R.id.parking_details_btn_close);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rvParkingList.setLayoutManager(mLayoutManager);
        rvParkingList.setItemAnimator(new DefaultItemAnimator());
        setParkingDetailsListAdapter(lstParkingDetails,rvParkingList);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * A null or empty list sets no adapter, so the dialog opens with an empty list.
     */
    private void setParkingDetailsListAdapter(ArrayList<ParkingDetails> lstParkingDetails, RecyclerView rvParkingList) {
        if (lstParkingDetails!= null&& lstParkingDetails.size() > 0) {
            rvParkingList.setAdapter(new ParkingRatesListAdapter(mContext,lstParkingDetails));
        }
    }

    /**
     * Looks up the full number among authenticated visitors and hands the parsed result to
     * checkSetForVisitorDetails. A failure only shows a snackbar and leaves the form editable.
     */
    private void getVisitorDetails(final View btnView, String mobileNumber, final ImageView ivUserPic) {
     Call<CommonResponse> call = RestClient.getApiInterface().getVisitorDetails(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), mobileNumber);
     call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
         @Override
         public void success(CommonResponse commonResponse) {
             Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
             if (commonResponse.isSuccess()) {
                 Gson gson = new Gson();
                 String jsonString = gson.toJson(commonResponse.getData());
                 AuthVisitorDetails mResponse = gson.fromJson(jsonString, AuthVisitorDetails.class);
                 checkSetForVisitorDetails(mResponse,ivUserPic);
             }
         }

         @Override
         public void failure(APIError error) {
             Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
         }
     });
    }

    /**
     * Clears the stored authenticated number first. When the server marks the visitor
     * authenticated with a non-zero id, it fills every field from the server record, locks them
     * and blocks import and favourites. It also shows the server photo and stops the user picking
     * a new one. Reset stays enabled as the way back.
     */
    private void checkSetForVisitorDetails(AuthVisitorDetails visitorDetails, ImageView ivUserPic) {
        AuthenticatedMobileNo="";
        if (visitorDetails != null && visitorDetails.isAuthenticatedVisitor() && visitorDetails.getAuthenticatedVisitorId() != 0) {
            isAuthenticatedVisitor = true;
            authenticatedVisitorId = visitorDetails.getAuthenticatedVisitorId();
            flImportContact.setClickable(false);
            flAddFavorite.setClickable(false);
            AuthenticatedMobileNo = visitorDetails.getISDCode()+visitorDetails.getMobile();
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
            // Proof rows are rebuilt disabled, and each takes the document number whose type
            // equals the row label. A row labelled "Passport No." shows the passport document's
            // number.
            for (int i = 0; i < arrIdProofs.length; i++) {
                View child = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_list_proof, null);
                TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                tvProofType.setText(arrIdProofs[i]);
                etProofNoNew.setEnabled(false);
                for (int j = 0; j < visitorDetails.getAuthVstrDoc().size(); j++) {
                    if (arrIdProofs[i].equals(visitorDetails.getAuthVstrDoc().get(j).getType())) {
                        etProofNoNew.setText(visitorDetails.getAuthVstrDoc().get(j).getDocumentNo());
                    }
                }
                applyValidationForidProof(tvProofType, etProofNoNew);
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
            btnReset.setEnabled(true);

            String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(mContext) + "&FcmId=" + Dependices.getDeviceToken(mContext) + "&LoginToken=" + Dependices.getApiToken(mContext) + "&ApiKey=1234567890&AuthenticatedVisitorId=" + visitorDetails.getAuthenticatedVisitorId() + "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();
            Picasso.with(mContext).load(url).error(R.drawable.ph_dummy_image).fit().placeholder(R.drawable.ph_loading).into(ivUserPic);
            ivUserPic.setEnabled(false);
        } else {
            // A non-authenticated result clears the flags, as the stored number was cleared
            // above, so a number edited after an authenticated favourite is sent as typed.
            isAuthenticatedVisitor = false;
            authenticatedVisitorId = 0;
            if(isImportContact){
                isImportContact=false;
                isAuthenticatedVisitor = false;
                authenticatedVisitorId = 0;
                AuthenticatedMobileNo="";
            }
        }
    }

    /**
     * Chooses input limits from the exact trimmed label of a proof row; a label that matches none
     * of the five keeps the field's default filters. PAN and passport allow 10 letters or digits,
     * Aadhar allows 12 digits, and driving licence and other ids allow 20 characters.
     */
    private void applyValidationForidProof(TextView tvProofType, EditText etProofNoNew) {
        if (tvProofType.getText().toString().trim().equals("PAN Card No.")) {
            Log.d("TAG", "Pan card 10");
            final int maxLength = 10;
            InputFilter array[] = {new InputFilter.LengthFilter(maxLength), new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    for (int i = start; i < end; i++) {
                        if (!Character.isLetterOrDigit(source.charAt(i))) {
                            return "";
                        }
                    }
                    return null;
                }
            }};
            etProofNoNew.setFilters(array);
            Log.d("TAG", "Pan card Applied");
        }
        // Aadhar input uses the number keyboard and the 12-character limit above.
        if (tvProofType.getText().toString().trim().equals("Aadhar Card No.")) {
            Log.d("TAG", "Aadharcard 12");
            final int maxLength = 12;
            InputFilter array[] = {new InputFilter.LengthFilter(maxLength)};
            etProofNoNew.setFilters(array);
            etProofNoNew.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (tvProofType.getText().toString().trim().equals("Passport No.")) {
            Log.d("TAG", "Passport ");
            final int maxLength = 10;
            InputFilter array[] = {new InputFilter.LengthFilter(maxLength), new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    for (int i = start; i < end; i++) {
                        if (!Character.isLetterOrDigit(source.charAt(i))) {
                            return "";
                        }
                    }
                    return null;
                }
            }};
            etProofNoNew.setFilters(array);
        }
        // Multi-character input, such as a paste, has "@", "$" and "#" removed, so "AB@12#"
        // becomes "AB12". A single typed character must match the pattern or it is dropped.
        if (tvProofType.getText().toString().trim().equals("Driving License No.")) {
            Log.d("TAG", "Driving Licence");
            final int maxLength = 20;
            InputFilter array[] = {new InputFilter.LengthFilter(maxLength), new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (source.toString().length() > 1) {
                        source = source.toString().replace("@", "");
                        source = source.toString().replace("$", "");
                        source = source.toString().replace("#", "");
                    } else if (!source.equals("") && !source.toString().matches("[a-zA-Z0-9.,()\\-\\_ ]+$"))
                        return "";
                    return source;
                }
            }};
            etProofNoNew.setFilters(array);
        }
        // Works like the driving licence filter, with a pattern that also allows slash and
        // backslash.
        if (tvProofType.getText().toString().trim().equals("Other Id's No.")) {
            Log.d("TAG", "Other no");
            final int maxLength = 20;
            InputFilter array[] = {new InputFilter.LengthFilter(maxLength), new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (source.toString().length() > 1) {
                        source = source.toString().replace("@", "");
                        source = source.toString().replace("$", "");
                        source = source.toString().replace("#", "");
                    } else if (!source.equals("") && !source.toString().matches("[a-zA-Z0-9\\.\\,\\(\\)\\ \\/\\\\\\-\\_ ]+$"))
                        return "";
                    return source;
                }
            }};
            etProofNoNew.setFilters(array);
        }
    }

    /**
     * Uploads one photo off the main thread. params[0] is the appointment or favourite visitor id
     * and params[1] the local file path. isFavouriteVisitor, as it stands when the task is made,
     * decides which kind of upload FileTransferHelper performs and whether a success sends the
     * appointment mail.
     */
    private class UploadImage extends AsyncTask<String, Void, Void> {
        boolean isUploaded = false;
        boolean isFavourite = isFavouriteVisitor;

        @Override
        protected Void doInBackground(String... params) {
            File requestFile = new File(params[1]);
            // FileTransferHelper receives the id, the user's BDB id, the file and the favourite
            // flag. Its boolean result is kept for onPostExecute, which runs on the main thread.
            isUploaded = FileTransferHelper.uploadFile(mContext, params[0], mUserDetails.getBDBId(), requestFile, isFavourite, false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only a successful appointment photo upload may send the mail, and only once. The
            // favourite flag is cleared afterwards in either case.
            if (isUploaded && !isFavourite) {
                Log.e("FileTransferHelper", "Success");
                if (!sentMailOnce) {
                    SendMail();
                }
            } else {
                Log.e("FileTransferHelper", "Error");
            }
            isFavouriteVisitor = false;
        }
    }

    /**
     * Sends the confirmation mail for the group when a group id exists, otherwise for the single
     * appointment. sentMailOnce is set before the call so uploads that finish later do not send it
     * again. The outcome is only logged.
     */
    private void SendMail() {
        int appointmentOrGroupId = 0;
        if (apptGroupId > 0) {
            appointmentOrGroupId = apptGroupId;
        } else {
            appointmentOrGroupId = appointmentId;
        }
        sentMailOnce = true;
        Log.d("TAG", "\n Appointment id =" + appointmentId + "\n Appointment Group ID = " + apptGroupId);
        Call<CommonResponse> call = RestClient.getApiInterface().sendMail(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", appointmentOrGroupId, "C", mUserDetails.getBDBId());
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, false, false) {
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
     * Toggles a listed visitor's favourite state. For an existing favourite, its id is looked up
     * by first name, last name, mobile and first address line, so that key must already be in
     * hmFavoriteIds. Otherwise a favourite request is built from the visitor, with proof ids
     * copied from the appointment proof fields.
     */
    public void toggleFavourite(final VisitorDetails visitorDetails, final ImageView ivFavorite, final boolean isFavoriteAlreadyAdded) {
        if (isFavoriteAlreadyAdded) {
            int visitorId = hmFavoriteIds.get(visitorDetails.getFirstName() + visitorDetails.getLastName() + visitorDetails.getMobile() + visitorDetails.getAddress1());
            removeVisitorFromFavourite(null, visitorId, ivFavorite);
        } else {
            HashMap<String, Object> visitor = new HashMap<String, Object>();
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
            HashMap<String, Object> visitorPhoto = new HashMap<String, Object>();
            visitorPhoto.put("FavoriteVisitorId", 0);
            visitorPhoto.put("Photo", null);
            visitor.put("FavoriteVisitorPhoto", visitorPhoto);
            ArrayList<HashMap<String, Object>> visitorProofs = new ArrayList<HashMap<String, Object>>();
            for (int j = 0; j < visitorDetails.getApptVstrIdProofs().size(); j++) {
                HashMap<String, Object> visitorProof = new HashMap<String, Object>();
                VisitorProof objProof = visitorDetails.getApptVstrIdProofs().get(j);
                visitorProof.put("FavoriteVisitorProofId", objProof.getAppointmentVisitorProofId());
                visitorProof.put("FavoriteVisitorId", objProof.getAppointmentVisitorId());
                visitorProof.put("IdProofId", objProof.getIdProofId());
                visitorProof.put("IdProofName", objProof.getIdProofName());
                visitorProof.put("IdProofNo", objProof.getIdProofNo());
                visitorProof.put("IdProofDoc", objProof.getIdProofDoc());
                visitorProof.put("IdProofExt", objProof.getIdProofExt());
                visitorProof.put("ModifiedBy", objProof.getModifiedBy());
                visitorProof.put("ModifiedDate", objProof.getModifiedDate());

                visitorProofs.add(visitorProof);
            }
            visitor.put("FavoriteVisitorIdProofs", visitorProofs);
            // The local photo path, if there is one, is passed along so it can be uploaded once
            // the favourite exists.
            String imageSelected = "";
            if (visitorDetails.getAppointmentVstrPhoto() != null && visitorDetails.getAppointmentVstrPhoto().getPhoto() != null && !visitorDetails.getAppointmentVstrPhoto().getPhoto().isEmpty()) {
                imageSelected = visitorDetails.getAppointmentVstrPhoto().getPhoto();
            }
            addVisitorToFavourite(null, visitor, imageSelected, ivFavorite);
        }
    }

    /**
     * Adds the favourite. On success the returned id is stored and the star becomes filled. The
     * photo is uploaded with isFavouriteVisitor set, so the upload targets the favourite and sends
     * no mail.
     */
    private void addVisitorToFavourite(View btnView, HashMap<String, Object> hmVisitorDtls, final String imageString, final ImageView ivFavorite) {
        Call<CommonResponse> call = RestClient.getApiInterface().addToFavourite(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), hmVisitorDtls);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()&& !commonResponse.hasError()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    FavVisitorDetails mResponse = gson.fromJson(jsonString, FavVisitorDetails.class);
                    if (!imageString.isEmpty()) {
                        isFavouriteVisitor = true;
                        new UploadImage().execute(String.valueOf(mResponse.getFavoriteVisitorId()), imageString);
                        isFavouriteVisitor = false;
                    }
                    if (hmFavoriteIds.get(mResponse.getFirstName()+mResponse.getLastName()+mResponse.getMobile()+mResponse.getAddress1()) == null) {
                        hmFavoriteIds.put(mResponse.getFirstName()+mResponse.getLastName()+mResponse.getMobile()+mResponse.getAddress1(), mResponse.getFavoriteVisitorId());
                    }
                    ivFavorite.setImageResource(R.drawable.ic_star_black_24dp);
                    Helper.showErrorPopup(mContext, getString(R.string.visitor_add_favorite_success), false, null);
                } else {
                    Helper.showErrorPopup(mContext, commonResponse.getMessage(), true, null);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });

    }

    /**
     * Removes the favourite by id, drops its id from hmFavoriteIds and shows the empty star once
     * the server confirms.
     */
    private void removeVisitorFromFavourite(View btnView, int visitorId, final ImageView ivFavorite) {
        Call<CommonResponse> call = RestClient.getApiInterface().removeFromFavorite(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), visitorId);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if (commonResponse.isSuccess() &&! commonResponse.hasError()) {
                    hmFavoriteIds.values().remove(visitorId);
                    ivFavorite.setImageResource(R.drawable.ic_star_border_black_24dp);
                    Helper.showErrorPopup(mContext, getString(R.string.visitor_remove_favorite_success), false, null);
                } else {
                    Helper.showErrorPopup(mContext, commonResponse.getMessage(),true,null);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });

    }

    /**
     * The created dialog is kept in the static field so the confirm button built in
     * getContactConfirmationView can dismiss it. The builder here is a local variable, separate
     * from the static one.
     */
    private void confirmContact(String isd,String mobileNo,String firstName,String lastName){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(getContactConfirmationView(isd,mobileNo,firstName,lastName));
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Lets the user correct an imported contact. Confirm writes the trimmed values back into the
     * visitor dialog, runs the authenticated lookup on the new number and closes.
     */
    private View getContactConfirmationView(String isd, String mobileNo, String firstName, String lastName) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.confirm_contactdetails_dialogue, null, false);
        final LinearLayout layout = view.findViewById(R.id.ll_Cnfirm_Body);

        TextView tvISDCode = view.findViewById(R.id.confirmDialogue_tv_country_code);
        TextView tvMobile = view.findViewById(R.id.confirmDialogue_tv_mobile_no);
        TextView tvFirstName = view.findViewById(R.id.confirmDialogue_tv_first_name);
        TextView tvLastName = view.findViewById(R.id.confirmDialogue_tv_last_name);

        tvISDCode.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_country_code)));
        tvMobile.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_mobile_no)));
        tvFirstName.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_first_name)));
        tvLastName.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_last_name)));

        final EditText etConfirmIsd = view.findViewById(R.id.confirmDialogue_et_country_code);
        etConfirmIsd.setText(isd);
        final EditText etConfirmMobileNo = view.findViewById(R.id.confirmDialogue_et_mobile);
        etConfirmMobileNo.setText(mobileNo);
        final EditText etConfirmFirstName = view.findViewById(R.id.confirmDialogue_et_first_name);
        etConfirmFirstName.setText(firstName);
        final EditText etConfirmLastName = view.findViewById(R.id.confirmDialogue_et_last_name);
        etConfirmLastName.setText(lastName);

        Button btnConfirm = view.findViewById(R.id.confirmDialoguebtnCnfirmSubmit);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etCountryCode.setText(etConfirmIsd.getText().toString().trim());
                etMobile.setText(etConfirmMobileNo.getText().toString().trim());
                etFirstName.setText(etConfirmFirstName.getText().toString().trim());
                etLastName.setText(etConfirmLastName.getText().toString().trim());
                getVisitorDetails(null, etCountryCode.getText().toString() + etMobile.getText().toString(), ivUserPic);
                dialog.dismiss();
            }
        });
        return view;
    }

    /**
     * Static so callers without an instance can show a larger photo in a dialog. It uses the
     * context of the last attached fragment.
     */
    public static void displayOriginalImage(int appointment, String visitorName, String url, String file) {
        builder = new AlertDialog.Builder(mContext);
        builder.setView(getOriginalImageView(appointment,visitorName,url,file));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A URL is preferred over a local file. Picasso's memory cache is neither read nor written, so
     * the image loads fresh each time. Any exception is printed and the view is returned anyway.
     */
    private static View getOriginalImageView(int appointment, String visitorName, String url, String file) {
        final View refrenceView = LayoutInflater.from(mContext).inflate(R.layout.display_original_image_dialogue, null, false);
        ImageView ivOriginal = refrenceView.findViewById(R.id.ivDisplayOriginal);
        TextView tvOgImageVisitorName = refrenceView.findViewById(R.id.tvOgImageVisitorName);
        try{
            tvOgImageVisitorName.setText(visitorName);
            if(url!=null && !url.equals("")){
                Log.d("TAG","URL ="+url);
                Picasso.with(mContext).load(url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.drawable.ph_loading).error(R.drawable.ph_dummy_image).into(ivOriginal);
            }else if(file!=null){
                Picasso.with(mContext).load(new File(file)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.drawable.ph_loading).error(R.drawable.ph_dummy_image).into(ivOriginal);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return refrenceView;
    }

    /**
     * Performs the same lookup as getVisitorDetails, but passes the result to
     * checkSetForVisitorDetailsForFav, which keeps the favourite's ISD code and number.
     */
    private void getVisitorDetailsForFav(final View btnView, String mobileNumber) {

        Call<CommonResponse> call = RestClient.getApiInterface().getVisitorDetails(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), mobileNumber);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    AuthVisitorDetails mResponse = gson.fromJson(jsonString, AuthVisitorDetails.class);
                    checkSetForVisitorDetailsForFav(mResponse);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }

    /**
     * Works like checkSetForVisitorDetails but after a favourite is picked. It neither clears the
     * stored number first nor overwrites the ISD code, and it leaves the ISD and mobile fields
     * enabled. It stores the photo request in the url field before loading it.
     */
    private void checkSetForVisitorDetailsForFav(AuthVisitorDetails visitorDetails) {
        if (visitorDetails != null && visitorDetails.isAuthenticatedVisitor() && visitorDetails.getAuthenticatedVisitorId() != 0) {
            isAuthenticatedVisitor = true;
            authenticatedVisitorId = visitorDetails.getAuthenticatedVisitorId();
            flImportContact.setClickable(false);
            flAddFavorite.setClickable(false);
            AuthenticatedMobileNo = visitorDetails.getISDCode()+visitorDetails.getMobile();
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
                View child = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_list_proof, null);
                TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                tvProofType.setText(arrIdProofs[i]);
                etProofNoNew.setEnabled(false);
                for (int j = 0; j < visitorDetails.getAuthVstrDoc().size(); j++) {
                    if (arrIdProofs[i].equals(visitorDetails.getAuthVstrDoc().get(j).getType())) {
                        etProofNoNew.setText(visitorDetails.getAuthVstrDoc().get(j).getDocumentNo());
                    }
                }
                applyValidationForidProof(tvProofType, etProofNoNew);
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

            url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(mContext) + "&FcmId=" + Dependices.getDeviceToken(mContext) + "&LoginToken=" + Dependices.getApiToken(mContext) + "&ApiKey=1234567890&AuthenticatedVisitorId=" + visitorDetails.getAuthenticatedVisitorId() + "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();
            Picasso.with(mContext).load(url).error(R.drawable.ph_dummy_image).fit().placeholder(R.drawable.ph_loading).into(ivUserPic);
            ivUserPic.setEnabled(false);
        } else {
            if(isImportContact) {
                isImportContact = false;
                isAuthenticatedVisitor = false;
                authenticatedVisitorId = 0;
            }
        }
    }
}
