/*
 * Builds and submits a single-visitor VIP appointment request from a member-facing form, then
 * uploads the visitor photo and an optional PDF after the request exists. The host list, ID proof
 * types, country list and settings are loaded from the server or from the Dependices cache. The
 * add-visitor dialog can be filled by hand, from a phone contact, from a favorite, or from an
 * authenticated-visitor lookup, and each source locks or unlocks different fields. Submitting
 * first validates the form, then posts the request map. The server's new request id drives the
 * follow-up uploads through UploadImage and a single notification mail in SendMail. Much state is
 * held in fields and static members shared between these callbacks, so the order in which requests
 * complete matters.
 */
package info.renmeren.bdbmember.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.support.annotation.RequiresApi;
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
import info.renmeren.bdbmember.adapter.VisitorsListAdapter;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.AuthVisitorDetails;
import info.renmeren.bdbmember.model.AuthVisitorProof;
import info.renmeren.bdbmember.model.ContactDetails;
import info.renmeren.bdbmember.model.CountryList;
import info.renmeren.bdbmember.model.FavVisitorDetails;
import info.renmeren.bdbmember.model.FavVisitorProof;
import info.renmeren.bdbmember.model.Settings;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.UserDisplayDetails;
import info.renmeren.bdbmember.model.VipCreateDetails;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * The fragment is the click listener for its own views and for the host activity's done icon, and
 * onClick dispatches on the view id. It is also handed to VisitorsListAdapter, which receives this
 * instance together with hmFavoriteIds.
 */
public class CreateVipAppointmentFragment extends BaseFragment {

    private RecyclerView rvVisitors;
    /**
     * Static, so it is shared by all instances and points at the view bound by the most recent
     * intViews call; HomeActivity.showTimePicker writes the chosen time into it.
     */
    public static EditText etEndTime;
    private EditText etLastName;
    /**
     * Static like the end-time field, so createAppointment and isValidAppointmentForm read whatever view
     * intViews last bound.
     */
    public static EditText etStartTime;
    /**
     * Static because the static displayOriginalImage uses it; it is replaced on every call, so it
     * only ever holds the latest image dialog's builder.
     */
    public static AlertDialog.Builder builder;
    private EditText etAddress3;
    private EditText etAddress2;
    private EditText etAddress1;
    private Button btnReset;
    private Button btnSubmit;
    private AutoCompleteTextView etHostName;
    /**
     * True when the dialog's country text equals R.string.default_country. The country text
     * watcher sets it, and closing, resetting or submitting the dialog puts it back to true;
     * isValidForm only logs it.
     */
    public static boolean isCountryIndia = true;
    private EditText etCountry;
    public TextView tvcity;
    /**
     * Sent as LastFetchedId in the host-list request. Nothing in this class changes it, so every
     * request asks from 0.
     */
    private int LAST_ID = 0;
    private TextView tvAppFor;
    private TextView tvVehicleNo;
    private TextView tvAppStartTime;
    private TextView tvAppEndTime;
    private FrameLayout btnAddVisitor;
    private FrameLayout flAddFavorite;
    public TextView tvPincode;
    private FrameLayout flImportContact;
    private EditText etMobile;
    private EditText etEmail;
    private EditText etFirstName;
    private EditText etCompanyName;
    /**
     * Set to the favorite id when a favorite is picked from FavoritesActivity.
     */
    private int favouriteVisitorId = 0;
    public static EditText etPincode;
    public TextView tvState;
    private EditText etCountryCode;
    /**
     * Static, so showDatePicker's listener and the start-date copy step write to the view bound by
     * the latest intViews call.
     */
    public static EditText etEndDate;
    /**
     * Filled from the create response; SendMail passes it as the request id. It stays 0 until a
     * create call succeeds.
     */
    private int appointmentId = 0;
    /**
     * Group id from the same response; only logged by SendMail.
     */
    private int apptGroupId = 0;
    public static EditText etRemarks;
    public static EditText etVehicleNo;
    public static EditText etStartDate;
    private LinearLayout llProofs;
    private EditText etState;
    private EditText etCity;
    /**
     * Photo URL last built by checkSetForVisitorDetailsForFav; other paths build a local URL
     * instead.
     */
    String url;
    /**
     * Null until a PDF is picked through performFileSearch. checkUploadDocument uploads a document
     * only when it is non-null, and it is never cleared, so a later appointment from the same
     * instance uploads the same document again.
     */
    Uri documentUri = null;
    /**
     * Request code for the document picker; onActivityResult acts on it only together with
     * RESULT_OK.
     */
    private static final int READ_REQUEST_CODE = 42;
    /**
     * Host activity reference set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private UserDetails mUserDetails;
    /**
     * Maps a host's userId to its full details. createAppointment reaches it through hmDummyHosts:
     * label, then userId, then details.
     */
    private HashMap<Integer, UserDisplayDetails> hmHostsByUserId = new HashMap<>();
    private TextView tvShowRates;
    /**
     * Maps the display label "First Last - BDBId" to a userId. isValidAppointmentForm uses it to reject host
     * text that was typed rather than chosen from the list.
     */
    private HashMap<String, Integer> hmDummyHosts = new HashMap<>();
    /**
     * Same labels as the hmDummyHosts keys, in server order, for the autocomplete adapter.
     */
    private String[] arrHosts;
    private String[] arrCountries;
    /**
     * Maps an ID proof name to its VisitorProof. Submit uses it to turn a proof row's label back
     * into an IdProofId, so every row label must be a key here.
     */
    private HashMap<String, VisitorProof> hmIdProofs = new HashMap<>();
    /**
     * Maps a visitor key (first name + last name + address1 + country) to a local photo path. It
     * is written before the create call and read after it to decide whether a photo upload is
     * needed.
     */
    private HashMap<String, String> hmImages = new HashMap<>();
    /**
     * Maps first name + last name + mobile + address1 to a favorite id. It lets the list toggle a
     * visitor's favorite state and find the id to remove.
     */
    private HashMap<String, Integer> hmFavoriteIds = new HashMap<>();
    /**
     * Visitors added through the dialog. onClick caps the list at one entry, and createAppointment
     * reads only entry 0.
     */
    private ArrayList<VisitorDetails> mLstVisitors = new ArrayList<>();
    /**
     * ID proof names in cached order; each becomes one row in llProofs whenever the rows are built
     * or rebuilt.
     */
    private String[] arrIdProofs;
    /**
     * Set when a favorite fills the dialog. It is reset when the dialog opens, or when the mobile
     * field loses focus while too short to trigger a lookup.
     */
    private boolean isFromFavorite = false;
    /**
     * Tells the UploadImage made next to upload the photo as a favorite photo rather than an
     * appointment photo; it is cleared right after that task is made and in onPostExecute.
     */
    private boolean isFavouriteVisitor = false;
    /**
     * Set by SendMail so an upload that finishes later does not send a second mail for the same
     * request.
     */
    private boolean sentMailOnce = false;
    private int TOTAL_COUNT = 0;
    private VisitorsListAdapter mListAdapter = null;
    private Dialog mDialog;
    /**
     * Thumbnail path of the photo picked in the dialog. It is cleared each time the dialog opens
     * and copied into the VisitorPhoto of a new, unauthenticated visitor on submit.
     */
    private String imagePath = "";
    /**
     * Set when a mobile-number lookup finds an authenticated visitor. It is stored on the
     * submitted VisitorDetails, and close, reset and submit all clear it.
     */
    private boolean isAuthenticatedVisitor = false;
    /**
     * Marks that the dialog was just filled from a phone contact, so a lookup that finds no
     * authenticated visitor clears the auth state.
     */
    private boolean isImportContact = false;
    /**
     * Server id of the authenticated visitor found by lookup, or 0. On submit, a non-zero value
     * becomes the visitor id and no local photo is attached.
     */
    private int authenticatedVisitorId = 0;
    /**
     * ISD code + mobile of the authenticated visitor, or empty. While it is non-empty, isValidForm
     * rejects any other number; setVisitorListAdapter and the favorites button clear it.
     */
    private String AuthenticatedMobileNo = "";
    ImageView ivUserPic;
    /**
     * Local copy of the picked PDF, written by copyDocumentToFile and read by UploadImage in document
     * mode.
     */
    File documentFile;
    /**
     * Static and null until getSettings gets a reply. The add dialog, the reset button and the
     * date limit in showDatePicker read it.
     */
    public static Settings settings = null;
    /**
     * Static context set in onAttach. The static methods getSettings, displayOriginalImage and
     * getOriginalImageView depend on onAttach having run first.
     */
    private static Context mContext;
    ImageView ivDocument;

    /**
     * Created in pickImage. onActivityResult forwards request codes 3111 and 4222 to it, so a
     * picker result arriving before pickImage has run would find it null.
     */
    private ImageChooser mImageChooser = null;
    private ChosenImage mChosenImage = null;
    private Button btnCreateVipSelectDocument;


    public CreateVipAppointmentFragment() {
        // Required empty public constructor
    }



    /**
     * Inflates the form, binds views, then starts the host-list and settings requests. Both
     * replies arrive asynchronously after this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_vip_appointment, container, false);
        // Views must be bound first, because setHostList later fills etHostName and reads
        // nothing else.
        intViews(view);
        mUserDetails=Dependices.getUserDetails(mContext);
        // getMembersList reads mUserDetails for the BDB id and company id, so it must run after
        // the user details are loaded. The empty filter asks for all hosts.
        getMembersList(null,"");
        // Settings load in the background; the add-visitor dialog reads settings, so it assumes
        // this reply has arrived before the user opens it.
        getSettings();
        return view;
    }

    /**
     * Binds the main form views, labels them, routes clicks to onClick, sets up the visitor list
     * and seeds default dates and times.
     */
    private void intViews(View parentView) {
        etHostName=parentView.findViewById(R.id.create_appointment_vip_atv_employee);
        etStartDate=parentView.findViewById(R.id.create_appointment_vip_et_start_date);
        etEndDate=parentView.findViewById(R.id.create_appointment_vip_et_end_date);
        etStartTime=parentView.findViewById(R.id.create_appointment_vip_et_start_time);
        etEndTime=parentView.findViewById(R.id.create_appointment_vip_et_end_time);
        etRemarks=parentView.findViewById(R.id.create_appointment_vip_et_remarks);
        tvAppFor=parentView.findViewById(R.id.create_appointment_vip_tv_appointment_for);
        tvAppStartTime=parentView.findViewById(R.id.create_appointment_vip_tv_start_time);
        tvAppEndTime=parentView.findViewById(R.id.create_appointment_vip_tv_end_time);
        tvVehicleNo=parentView.findViewById(R.id.create_appointment_vip_tv_vehicle_no);
        btnAddVisitor=parentView.findViewById(R.id.create_appointment_vip_btn_add);
        rvVisitors=parentView.findViewById(R.id.create_appointment_vip_rv_visitors);
        ((HomeActivity)mContext).sIvDone.setOnClickListener(this);

        // Labels go through Helper.fromHtml, so the string resources may carry HTML markup such as
        // a required-field marker.
        tvAppFor.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_appointment_for)));
        tvAppStartTime.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_start_time)));
        tvAppEndTime.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_end_time)));
        tvVehicleNo.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_vehicle_no)));

        // Date and time fields open pickers through onClick; their text is parsed later with the
        // pattern "dd MMM yyyy hh:mm a".
        etStartDate.setOnClickListener(this);
        etEndDate.setOnClickListener(this);
        etStartTime.setOnClickListener(this);
        etEndTime.setOnClickListener(this);

        btnAddVisitor.setOnClickListener(this);

        // The list scrolls inside the page, so its own nested scrolling is turned off and its size
        // is treated as fixed.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rvVisitors.setLayoutManager(mLayoutManager);
        rvVisitors.setItemAnimator(new DefaultItemAnimator());
        rvVisitors.setHasFixedSize(true);
        rvVisitors.setNestedScrollingEnabled(false);

        // Start fields get DateTimeUtil values for an increment of 10 and end fields for 25. The
        // end defaults therefore use the larger increment.
        etStartDate.setText(DateTimeUtil.getIncrementedDateInUIFormat(AppConstant.START_TIME_MINIMUM_GAP_IN_MINS));
        etEndDate.setText(DateTimeUtil.getIncrementedDateInUIFormat(AppConstant.END_TIME_MINIMUM_GAP_IN_MINS));
        etStartTime.setText(DateTimeUtil.getIncrementedTimeInUIFormat(AppConstant.START_TIME_MINIMUM_GAP_IN_MINS));
        etEndTime.setText(DateTimeUtil.getIncrementedTimeInUIFormat(AppConstant.END_TIME_MINIMUM_GAP_IN_MINS));


        // Shows a PDF icon once a document is picked; showDocument sets it.
        ivDocument=parentView.findViewById(R.id.create_appointment_vip_ivDocument);
        btnCreateVipSelectDocument=parentView.findViewById(R.id.btnCreateVipSelectDocument);


        // Opens the system document picker through performFileSearch.
        btnCreateVipSelectDocument.setOnClickListener(this);



    }

    /**
     * Central click dispatch for the date and time fields, the add-visitor button, the document
     * button and the host activity's done icon.
     */
    @Override
    public void onClick(final View v) {
        switch(v.getId()) {
            case R.id.btnCreateVipSelectDocument:
                performFileSearch();
                break;
            case R.id.create_appointment_vip_et_start_date:
                showDatePicker(etStartDate, "startDate");
                break;
            case R.id.create_appointment_vip_et_start_time:
                ((HomeActivity)mContext).showTimePicker(etStartTime,"startTime");
                break;
            case R.id.create_appointment_vip_et_end_date:
                showDatePicker(etEndDate,"endDate");
                break;
            case R.id.create_appointment_vip_et_end_time:
                ((HomeActivity)mContext).showTimePicker(etEndTime,"endTime");
                break;
            // Add visitor is allowed only while the list holds fewer than the limit.
            case R.id.create_appointment_vip_btn_add:
                // The limit is fixed at 1 here. With one visitor already added, 1 < 1 is false,
                // and the popup shows the two error strings around the number 1.
                int maxVisitors=1;
                if(mLstVisitors.size()<maxVisitors) {
                    // Starts the chain getSetIdProofList, then getSetCountryList, then
                    // showAddVisitorDialog. Each step fetches from the server first when its cache
                    // is empty.
                    getSetIdProofList();
                }else{
                    Helper.showErrorPopup(mContext, getString(R.string.error_settings1)+"  "+maxVisitors+"  "+getString(R.string.error_settings2),true, null);
                }
                break;
            // The done icon submits only after isValidAppointmentForm passes; createAppointment relies on
            // its guarantees of a known host and at least one visitor.
            case R.id.toolbar_iv_done:
                if(isValidAppointmentForm()) {
                    createAppointment(v);
                }
                break;
        }
    }


    /**
     * Builds the request map from the form and from visitor 0 only, posts it, then starts uploads
     * and the notification mail based on the server's reply.
     */
    private void createAppointment(final View btnView) {
        // Date and time text are joined with a space and converted to UTC with the same pattern
        // the pickers produce, for example a "dd MMM yyyy" date plus a "hh:mm a" time.
        String startDateTimeInUTC = DateTimeUtil.getUTCDateFromDate(Util.getText(etStartDate) + " " + Util.getText(etStartTime),
                "dd MMM yyyy hh:mm a");
        String endDateTimeInUTC = DateTimeUtil.getUTCDateFromDate(Util.getText(etEndDate) + " " + Util.getText(etEndTime),
                "dd MMM yyyy hh:mm a");

        HashMap<String, Object> map = new HashMap<>();
        // 0 marks a new request; the server's id comes back in VipCreateDetails and is kept in
        // appointmentId.
        map.put("VIPVisitorRequestId", 0);
        map.put("ApptStartDateTime", startDateTimeInUTC);
        map.put("ApptEndDateTime", endDateTimeInUTC);
        map.put("ApptRemarks", etRemarks.getText().toString().trim());
        map.put("ModifiedDate", "");

        map.put("CompanyOfficeNo", "");
        // isValidAppointmentForm has already confirmed that the host text is a key of hmDummyHosts; this
        // unboxing to int relies on that.
        int selectedHostId = hmDummyHosts.get(etHostName.getText().toString().trim());
        // Second step of the lookup, from userId to the host's full details, which supply the name
        // and BDB id sent as OnBehalfBDBId.
        UserDisplayDetails selectedHostDetails = hmHostsByUserId.get(selectedHostId);
        map.put("HostFirstName", selectedHostDetails.getFirstName() );
        map.put("HostLastName", selectedHostDetails.getLastName() );
        map.put("OnBehalfBDBId", selectedHostDetails.getBDBId() );
        map.put("ISDCode", "");
        map.put("RequestedOn", DateTimeUtil.getCurrentDateTimeInUTC());
        map.put("RequestedFrom", "Member");
        map.put("RequestedBy", mUserDetails.getUserName());
        map.put("ClientIp", "");
        // The request is created already in the Approved host status.
        map.put("HostReqStatus", AppConstant.APPOINTMENT_STATUS.Approved.toString());
        map.put("HostReqStatusRemarks", "");
        map.put("HostReqStatusModifiedDateTime", "");
        map.put("CompanyName", mUserDetails.getCompanyName());
        // Counts the whole list, which onClick keeps at a single entry.
        map.put("NoOfVisitors", mLstVisitors.size());
        map.put("IsGroupAppointment", false);
        map.put("BdbId", mUserDetails.getBDBId());
        map.put("CompanyId", mUserDetails.getCompanyId());

        // The PDF is not embedded here; it goes up afterwards through UploadImage in document
        // mode.
        map.put("VipVstrReqDocument", null);
        // Only the first visitor's details are flattened into the request; the remaining fields
        // come from the same entry.
        map.put("VstrISDCode", mLstVisitors.get(0).getISDCode() );
        map.put("VstrMobileNo", mLstVisitors.get(0).getMobile() );
        map.put("VstrFirstName", mLstVisitors.get(0).getFirstName() );
        map.put("VstrLastName", mLstVisitors.get(0).getLastName() );
        map.put("VstrEmailId", mLstVisitors.get(0).getEmail() );
        map.put("VstrCompany", mLstVisitors.get(0).getCompany() );
        map.put("VstrAddress1", mLstVisitors.get(0).getAddress1() );
        map.put("VstrAddress2", mLstVisitors.get(0).getAddress2() );
        map.put("VstrAddress3", mLstVisitors.get(0).getAddress3() );
        map.put("VstrPincode", mLstVisitors.get(0).getPinCode());
        map.put("VstrCountry", mLstVisitors.get(0).getCountry());
        map.put("VstrState", mLstVisitors.get(0).getState());
        map.put("VstrCity", mLstVisitors.get(0).getCity());

        // The photo entry carries only ids, with null photo fields. The picture itself is uploaded
        // separately once the request id is known.
        HashMap<String, Object> visitorPhoto = new HashMap<>();
        VisitorPhoto objPhoto = mLstVisitors.get(0).getAppointmentVstrPhoto();
        // A visitor filled from an authenticated lookup has no VisitorPhoto, so the else branch
        // sends zero ids.
        if(objPhoto != null) {
            visitorPhoto.put("VIPVisitorReqPhotoId", objPhoto.getAppointmentRequestPhotoId());
            visitorPhoto.put("VIPVisitorRequestId", objPhoto.getAppointmentVisitorId());
            visitorPhoto.put("Photo", null);
            visitorPhoto.put("Photo50KB", null);
        }else{
            visitorPhoto.put("VIPVisitorReqPhotoId", 0);
            visitorPhoto.put("VIPVisitorRequestId", 0);
            visitorPhoto.put("Photo",null);
            visitorPhoto.put("Photo50KB", null);
        }
        map.put("VipVstrReqPhoto",visitorPhoto);

        // Records the local photo path under a visitor key, so checkUploadImage can find it after
        // the server replies.
        if(objPhoto != null && objPhoto.getPhoto() != null && !objPhoto.getPhoto().isEmpty()) {
            // The key joins four fields with no separator. First name "A", last name "B", address1
            // "X" and country "C" give "ABXC".
            String photoKey = mLstVisitors.get(0).getFirstName() + mLstVisitors.get(0).getLastName() + mLstVisitors.get(0).getAddress1() + mLstVisitors.get(0).getCountry();
            hmImages.put(photoKey, objPhoto.getPhoto());
        }

        // Each ID proof row becomes a map. On a dialog submit, IdProofDoc and IdProofExt are null,
        // and empty proof numbers are sent as they are.
        ArrayList<HashMap<String,Object>> visitorProofs = new ArrayList<>();
        for (int j=0; j<mLstVisitors.get(0).getApptVstrIdProofs().size(); j++) {
            HashMap<String, Object> visitorProof = new HashMap<>();
            VisitorProof objProof = mLstVisitors.get(0).getApptVstrIdProofs().get(j);
            visitorProof.put("VIPVisitorReqIdPrfId", objProof.getAppointmentVisitorProofId());
            visitorProof.put("VIPVisitorRequestId", objProof.getAppointmentVisitorId());
            visitorProof.put("IdProofId", objProof.getIdProofId());
            visitorProof.put("IdProofName", objProof.getIdProofName());
            visitorProof.put("IdProofNo", objProof.getIdProofNo());
            visitorProof.put("IdProofDoc", objProof.getIdProofDoc());
            visitorProof.put("IdProofExt", objProof.getIdProofExt());

            visitorProofs.add(visitorProof);
        }
        map.put("VipVstrReqIdProofList",visitorProofs);
        map.put("VIPVisitorReqStatus", null);
        map.put("VIPVisitorsBlacklistedList", null);
        map.put("IsVIPVisitorReqEditable", true);
        map.put("IsAllowedToApproveReject", true);
        map.put("CreatedBy", mUserDetails.getUserName());
        map.put("GroupId", 0);

        // Every request carries the device id, device token and current login token from
        // Dependices plus fixed literal arguments; the reply refreshes the token.
        Call<CommonResponse> call = RestClient.getApiInterface().createVipAppointment(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), map);
        // The two true flags are passed to ResponseResolver, which also decides how success and
        // failure reach the methods below.
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Every success path in this class saves the returned login token first, so the
                // next call uses the refreshed one.
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if(commonResponse.isSuccess() && !commonResponse.hasError()) {
                    Gson gson= new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    // The untyped data is turned back into JSON and parsed as VipCreateDetails to
                    // read the new ids.
                    VipCreateDetails mResponse = gson.fromJson(jsonString, VipCreateDetails.class);
                    appointmentId=mResponse.getVIPVisitorRequestId();
                    apptGroupId=mResponse.getGroupId();
                    boolean sendMail = false;
                    // Returns true when there is no photo to upload; if it starts an upload, the
                    // mail is left to that upload's onPostExecute.
                    sendMail = checkUploadImage(mResponse);

                    // Starts a document upload when a PDF was picked. Its result does not gate the
                    // mail here.
                    checkUploadDocument(mResponse);


                    // With no photo upload, the mail goes out now and sets sentMailOnce, so a
                    // document upload that succeeds later does not send a second mail.
                    if(sendMail) {
                        SendMail();//No visitor image to upload, so the mail is sent here
                    }

                    // After the success popup, the host activity replaces this fragment with
                    // HomeFragment.
                    Runnable goHome = new Runnable() {
                        @Override
                        public void run() {
                            ( (HomeActivity) mContext).setFragment( new HomeFragment(), HomeFragment.class.getName(), 0);
                        }
                    };
                    Helper.showErrorPopup(mContext, getString(R.string.vip_appt_created_success), false, goHome);

                } else {
                    // Server-side rejection: the message is shown and the form stays as it is for
                    // another try.
                    Helper.showErrorPopup(mContext, commonResponse.getMessage(), true, null);
                }
            }

            @Override
            public void failure(APIError error) {
                // Network or parse failure goes to a snackbar anchored on the clicked view.
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }

    private boolean checkUploadImage(VipCreateDetails vipCreateDetails) {//Starts the visitor image upload if there is one and then returns false.
        boolean sendMail = true;
        // The key is rebuilt from the server's echo of the visitor fields and must equal the one
        // built in createAppointment. If the server returns any of the four fields changed, there
        // is no match, no upload starts, and the caller mails at once.
        String photoKey = vipCreateDetails.getVstrFirstName() + vipCreateDetails.getVstrLastName() + vipCreateDetails.getVstrAddress1() + vipCreateDetails.getVstrCountry();
        if(hmImages.get(photoKey) != null) {
            // Parameters are the request id, the local photo path and an empty mode, which tells
            // UploadImage to upload a photo rather than a document.
            new UploadImage().execute(String.valueOf(vipCreateDetails.getVIPVisitorRequestId()), hmImages.get(photoKey), "");
            sendMail = false;
        }
        return sendMail;
    }


    /**
     * Returns true only when no PDF was picked; when it starts an upload it returns false.
     */
    private boolean checkUploadDocument(VipCreateDetails vipCreateDetails) {
        boolean sendMail = false;
        if(documentUri!=null){
            // The empty path and the "Document" mode make UploadImage read the field documentFile instead
            // of a path parameter.
            new UploadImage().execute(String.valueOf(vipCreateDetails.getVIPVisitorRequestId()), "", "Document");
        }else {
            sendMail=true;
        }
        return sendMail;
    }


    /**
     * Sends the notification mail for appointmentId. The call passes the literal "C" and the
     * member's BDB id.
     */
    private void SendMail() {
        // The flag is set before the call, so a later upload completion skips mailing even if this
        // call fails.
        sentMailOnce = true;
        Log.d("TAG","\n Appointment id ="+appointmentId + "\n Appointment Group ID = "+apptGroupId);
        Call<CommonResponse> call = RestClient.getApiInterface().sendVipMail(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", appointmentId, "C",mUserDetails.getBDBId());
        // Both flags are false and every outcome is only logged, so a mail failure never reaches
        // the user.
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                if(commonResponse.isSuccess()) {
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
     * Checks the main form in a fixed order and stops at the first failure, so only one error
     * shows per submit. It returns true only when every check passes.
     */
    private boolean isValidAppointmentForm() {
        boolean isValidForm = true;
        if(etHostName.getText().toString().trim().isEmpty()) {
            isValidForm = false;
            Helper.showErrorSnackbar(mContext, null, getString(R.string.error_no_host_name));
        } else if(! (hmDummyHosts.get(etHostName.getText().toString().trim()) != null)) {
            isValidForm = false;
            Helper.showErrorSnackbar(mContext, null, getString(R.string.error_invalid_host_name));
        }
        else if(!ValidateEditText.genericEmpty(null,etStartDate,getString(R.string.error_no_start_date))){
            isValidForm = false;
        }
        else if(!ValidateEditText.genericEmpty(null,etStartTime,getString(R.string.error_no_start_time))){
            isValidForm = false;
        }
        else if(!DateTimeUtil.isFutureDateTime(Util.getText(etStartDate) + " " + Util.getText(etStartTime), "dd MMM yyyy hh:mm a")) {
            isValidForm = false;
            Helper.showErrorSnackbar(mContext,null,getString(R.string.error_invalid_start_date));
        }
        else if(!ValidateEditText.genericEmpty(null,etEndDate,getString(R.string.error_no_end_date))){
            isValidForm = false;
        }
        else if(!ValidateEditText.genericEmpty(null,etEndTime,getString(R.string.error_no_end_time))){
            isValidForm = false;
        }
        else if(!DateTimeUtil.endDateTimeIsAfterStartTime(Util.getText(etStartDate) + " " + Util.getText(etStartTime),
                Util.getText(etEndDate) + " " +  Util.getText(etEndTime),
                "dd MMM yyyy hh:mm a")){
            isValidForm = false;
            Helper.showErrorSnackbar(mContext,null,getString(R.string.error_invalid_date));
        }
        else if(mLstVisitors == null || mLstVisitors.size() == 0){
            isValidForm = false;
            Helper.showErrorSnackbar(mContext,null, getString(R.string.error_no_visitor));
        }
        else if(Helper.isAnySameMobileNoAdded(mLstVisitors)){
            isValidForm = false;
            Helper.showErrorSnackbar(mContext,null, getString(R.string.error_duplicate_mobile_no));
        }
        else{
            isValidForm = true;
        }

        return isValidForm;
    }


    /**
     * Fills arrIdProofs and hmIdProofs from the cached proof list, then moves on to countries.
     * With no cache it fetches, and the fetch calls this method again.
     */
    private void getSetIdProofList() {
        ArrayList<VisitorProof> mLstProofs = Dependices.getIdProofList(mContext);
        if(mLstProofs != null && mLstProofs.size()>0) {
            arrIdProofs=new String[mLstProofs.size()];
            // A fresh map each time, so names no longer in the cache do not linger.
            hmIdProofs = new HashMap<>();
            for (int i=0;i<mLstProofs.size();i++) {
                arrIdProofs[i]=mLstProofs.get(i).getIdProofName();
                hmIdProofs.put(mLstProofs.get(i).getIdProofName(),mLstProofs.get(i));

            }
            getSetCountryList();
        } else {
            // The fetch saves the list and calls back into this method, which then finds it
            // cached.
            getIdProofDetails(null);
        }
    }


    /**
     * Fetches ID proof types, caches them as JSON through Dependices and resumes the add-visitor
     * chain. On failure the chain stops and only a snackbar shows.
     */
    private void getIdProofDetails(final View btnView) {
        Call<CommonResponse> call = RestClient.getApiInterface().getProofDetails(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId());
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if(commonResponse.isSuccess()) {
                    Gson gson= new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    // Saved before the recursive call, because getSetIdProofList reads the cache
                    // rather than this reply.
                    Dependices.saveIdProofDetails(mContext,jsonString);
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
     * Fills arrCountries from the cached country list and opens the dialog, or fetches the list
     * first when the cache is empty.
     */
    private void getSetCountryList() {
        ArrayList<CountryList> mLstCountries = Dependices.getCountryList(mContext);
        if(mLstCountries != null && mLstCountries.size()>0) {
            arrCountries=new String[mLstCountries.size()];
            for (int i=0;i<mLstCountries.size();i++) {
                arrCountries[i]=mLstCountries.get(i).getCountryName();
            }
            // The dialog opens only after both proof names and country names are available,
            // because it builds rows and popups from them.
            showAddVisitorDialog ();
        } else {
            getCountryDetails(null);
        }
    }


    /**
     * Shows Add Visitor Dialog.
     */
    private void showAddVisitorDialog () {
        // Only Resources.NotFoundException is caught; any other exception thrown while building
        // the dialog propagates to the caller.
        try {
            // Per-dialog state is cleared, so an earlier favorite pick or photo does not carry
            // into a new visitor.
            isFromFavorite = false;
            imagePath = "";
            View view = ((HomeActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_add_visitor, null);
            // A new full-screen dialog each time; every dialog field is rebound to this instance's
            // views below.
            mDialog = new Dialog(mContext, R.style.DialogThemeFullScreen);
            mDialog.setContentView(view);
            mDialog.setCancelable(true);
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Shown before the views are looked up; Dialog.findViewById works as soon as
            // setContentView has run.
            if(mDialog != null && !mDialog.isShowing())
                mDialog.show();

            etCountryCode = mDialog.findViewById(R.id.add_visitor_et_country_code);
            // Seeds the ISD code from the loaded settings (the default ISD code while they are
            // not loaded); the country and mobile rules below derive from this value.
            etCountryCode.setText(settings != null ? "" + settings.getDefaultCountryCode() : getString(R.string.default_isd_code));
            etMobile = mDialog.findViewById(R.id.add_visitor_et_mobile);
            etFirstName = mDialog.findViewById(R.id.add_visitor_et_first_name);
            etLastName = mDialog.findViewById(R.id.add_visitor_et_last_name);
            etEmail = mDialog.findViewById(R.id.add_visitor_et_email);
            etCompanyName = mDialog.findViewById(R.id.add_visitor_et_company_name);
            etAddress1= mDialog.findViewById(R.id.add_visitor_et_address_one);
            etAddress2 = mDialog.findViewById(R.id.add_visitor_et_address_two);
            etAddress3 = mDialog.findViewById(R.id.add_visitor_et_address_three);
            llProofs= mDialog.findViewById(R.id.add_visitor_ll_proofs);
            etCity = mDialog.findViewById(R.id.add_visitor_et_city);
            etCountry = mDialog.findViewById(R.id.add_visitor_et_country);
            etState = mDialog.findViewById(R.id.add_visitor_et_state);
            etPincode = mDialog.findViewById(R.id.add_visitor_et_pincode);

//Checks for country and pincode type input
            ArrayList<CountryList> mLstCountries = Dependices.getCountryList(mContext);

            // Picks the country whose dialing code matches the ISD text. If several match, the
            // last one in the list wins.
            for (CountryList countryList : mLstCountries) {
                if(countryList.getCountryDailingCode().toString().equalsIgnoreCase(etCountryCode.getText().toString().trim())){
                    etCountry.setText(countryList.getCountryName());
                }
            }
            // Initial pincode rule: the default country takes digits up to 6, any other country
            // takes text up to 10. The text watcher re-applies this on every country change.
            if(etCountry.getText().toString().equals(getString(R.string.default_country))){
                etPincode.setInputType(InputType.TYPE_CLASS_NUMBER);
                InputFilter[] inputFilter = new InputFilter[1];
                inputFilter[0] = new InputFilter.LengthFilter(6);
                etPincode.setFilters(inputFilter);
            }else{
                etPincode.setInputType(InputType.TYPE_CLASS_TEXT);
                InputFilter[] inputFilter = new InputFilter[1];
                inputFilter[0] = new InputFilter.LengthFilter(10);
                etPincode.setFilters(inputFilter);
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
            TextView tvAddress1 = mDialog.findViewById(R.id.dialog_add_visitor_tv_address_one);
            TextView tvAddress2 = mDialog.findViewById(R.id.dialog_add_visitor_tv_address_two);
            TextView tvAddress3 = mDialog.findViewById(R.id.dialog_add_visitor_tv_address_three);
            TextView tvCountry = mDialog.findViewById(R.id.dialog_add_visitor_tv_country);
            TextView tvProofLabel = mDialog.findViewById(R.id.add_visitor_tv_proof_label);
            tvPincode = mDialog.findViewById(R.id.dialogue_add_visitor_tv_pincode);
            tvState = mDialog.findViewById(R.id.dialogue_add_visitor_tv_state);
            tvcity = mDialog.findViewById(R.id.dialogue_add_visitor_tv_city);




            tvISDCode.setText(Helper.fromHtml(getString(R.string.dialog_vip_add_visitor_tv_country_code)));
            tvMobile.setText(Helper.fromHtml(getString(R.string.dialog_vip_add_visitor_tv_mobile)));
            tvFirstName.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_first_name)));
            tvLastName.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_last_name)));

            tvCountry.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_country)));
            tvProofLabel.setVisibility(View.GONE);
            tvState.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_state)));
            tvcity.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_city)));
            tvPincode.setText(Helper.fromHtml(getString(R.string.dialog_add_visitor_tv_pincode)));

            // One row per proof type, each with its own input filters from
            // applyValidationForidProof.
            for (int i=0;i<arrIdProofs.length;i++) {
                View child = ((Activity)mContext).getLayoutInflater().inflate(R.layout.item_list_proof, null);
                TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                tvProofType.setText(arrIdProofs[i]);
                applyValidationForidProof(tvProofType, etProofNoNew);
                // After the last row is added, focus moves to the submit button.
                if(arrIdProofs.length-1==i){
                    Log.d("TAG","This is the last one");
                    btnSubmit.requestFocus();
                }
                llProofs.addView(child);
            }

            // Tapping the photo opens the image chooser; the result goes into ivUserPic and
            // imagePath.
            ivUserPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImage(ivUserPic);
                }
            });

            // The selectable popup writes the chosen country into etCountry, which fires the text
            // watcher below.
            etCountry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.showSelectablePopup(mContext, getString(R.string.dialog_countries_tv_header), arrCountries,etCountry,true,true);
                }
            });

            etCountry.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    Log.d("TAG","Country data = "+s.toString());
                    // Runs on every change, including setText from favorites and lookups. That
                    // keeps isCountryIndia and the pincode filters in step with the country shown.
                    if(s.toString().equals(getString(R.string.default_country))){
                        isCountryIndia = true;
                        etPincode.setInputType(InputType.TYPE_CLASS_NUMBER);
                        InputFilter[] inputFilter = new InputFilter[1];
                        inputFilter[0] = new InputFilter.LengthFilter(6);
                        etPincode.setFilters(inputFilter);
                    }else {
                        isCountryIndia = false;
                        etPincode.setInputType(InputType.TYPE_CLASS_TEXT);
                        // The other-country branch adds a letters-and-digits filter on top of the
                        // 10-character length filter.
                        InputFilter[] inputFilter = new InputFilter[2];
                        inputFilter[0] = new InputFilter.LengthFilter(10);
                        inputFilter[1] = new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                // Rejects the whole insertion if any character in it is not a
                                // letter or digit. Pasting "AB 12" inserts nothing because of the
                                // space; returning null keeps the input unchanged.
                                for (int i = start; i < end; i++) {
                                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                                        return "";
                                    }
                                }
                                return null;
                            }
                        };
                        etPincode.setFilters(inputFilter);
                    }

                    // The ISD code follows the country only while no mobile number is entered, so
                    // a typed number keeps its code.
                    if(etMobile.getText().toString().isEmpty()){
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
                    // An ISD text of exactly "91" limits the mobile field to 10 characters; any
                    // other code allows 12. LengthFilter stops further input but does not trim
                    // existing text.
                    if(s.toString().equalsIgnoreCase("91")){
                        etMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    }else {
                        etMobile.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(12)});
                    }

                }
            });

            etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        Log.d("TAg","Has focus");
                    }else {
                        Log.d("TAg","lost focus");

                        // On focus loss, a number of at least R.integer.mobile_no_min characters
                        // triggers a lookup. The ISD code and mobile are joined with no separator,
                        // so code "44" and mobile "12345678" are sent as "4412345678".
                        if(etMobile.getText().toString().trim().length()>=getResources().getInteger(R.integer.mobile_no_min)){
                            getVisitorDetails(null, etCountryCode.getText().toString() + etMobile.getText().toString(), ivUserPic);
                        }else if(isFromFavorite){
                            isFromFavorite = false;
                        }

                    }
                }
            });

            // Closing clears the authentication state and the country flag; field text does not
            // matter because the next open builds a new dialog.
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAuthenticatedVisitor = false;
                    authenticatedVisitorId = 0;
                    isCountryIndia = true;
                    mDialog.dismiss();
                }
            });

            flImportContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the phone-number picker only when the contacts permission is granted.
                    // The result comes back under 8666 in onActivityResult.
                    if(Helper.isReadContactsPermissionGranted(mContext)) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 8666);
                    }
                }
            });

            flAddFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lock is cleared before picking a favorite, so the favorite's number is
                    // not rejected against an earlier authenticated one. The result comes back
                    // under 10103.
                    AuthenticatedMobileNo = "";
                    Intent intent = new Intent(mContext, FavoritesActivity.class);
                    startActivityForResult(intent, AppConstant.REQ_CODE_FAV_VISITOR);
                }
            });

            // Reset clears the authentication lock, empties and re-enables every field, restores
            // the default ISD code and rebuilds the proof rows.
            btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAuthenticatedVisitor = false;
                    authenticatedVisitorId = 0;
                    if(settings != null){
                        // Falls back to the R.string.default_isd_code resource when settings have
                        // not loaded yet.
                        etCountryCode.setText(settings.getDefaultCountryCode() + "");
                    }else {
                        etCountryCode.setText(getString(R.string.default_isd_code));
                    }
                    etMobile.setText("");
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

                    // Re-enables the fields that a lookup locked, which is needed to edit a
                    // visitor after an authenticated match.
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
                    // Proof rows are rebuilt rather than cleared because lookups disable them; new
                    // rows come back editable with fresh filters.
                    llProofs.removeAllViews();
                    ArrayList<CountryList> mLstCountries1 = Dependices.getCountryList(mContext);

                    // Sets the country again from the restored ISD code, which also resets the
                    // pincode rules through the watcher.
                    for (CountryList countryList : mLstCountries1) {
                        if(countryList.getCountryDailingCode().toString().equalsIgnoreCase(etCountryCode.getText().toString().trim())){
                            etCountry.setText(countryList.getCountryName());
                        }
                    }

                    for (int i=0;i<arrIdProofs.length;i++) {
                        View child = ((Activity)mContext).getLayoutInflater().inflate(R.layout.item_list_proof, null);
                        TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                        EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                        tvProofType.setText(arrIdProofs[i]);
                        applyValidationForidProof(tvProofType, etProofNoNew);
                        llProofs.addView(child);
                    }
                    // Resource 0 clears the picture shown.
                    ivUserPic.setImageResource(0);
                }
            });

            // Submit validates the dialog, builds a VisitorDetails from its fields and proof rows,
            // adds it to the list and closes the dialog.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // view is the dialog's root layout; isValidForm uses it to anchor snackbars
                    // and field errors.
                    if(isValidForm(view, etCountryCode, etMobile, etFirstName, etLastName, etEmail, llProofs, etCity, etPincode, etState, etCountry, etAddress1)) {
                        VisitorPhoto photoToAdd=null;
                        // Fields the dialog does not collect go in as null; the visitor status is
                        // Approved.
                        String STDCode=null,phone=null,reqStatus=AppConstant.VISITOR_STATUS.Approved.toString(),QRCode=null,gender=null,age=null,OTP=null,reqRemarks=null
                                ,verifiedBy=null,verifiedDate=null,modifiedBy=null,appointment=null,modifiedDate=null;

                        ArrayList<VisitorProof> listProofs=new ArrayList<>();
                        VisitorDetails visitorToAdd=null;
                        int visitorId=0;
                        String idProofDoc = null,idProofExt=null;
                        // Every proof row is collected, including rows with empty numbers.
                        for (int i=0;i<llProofs.getChildCount();i++) {
                            VisitorProof proofDetails;
                            View childView = llProofs.getChildAt(i);
                            TextView tvProofType= childView.findViewById(R.id.tv_proof_type);
                            EditText etProofNo= childView.findViewById(R.id.et_proof_no);
                            // The row label is mapped back to its IdProofId through hmIdProofs,
                            // which getSetIdProofList filled from the same names.
                            int proofId=hmIdProofs.get(tvProofType.getText().toString()).getIdProofId();
                            proofDetails=new VisitorProof(0,0,
                                    proofId,tvProofType.getText().toString(),
                                    Util.getText(etProofNo),idProofDoc,
                                    idProofExt,
                                    modifiedBy,
                                    modifiedDate);
                            listProofs.add(proofDetails);
                        }


                        // A new visitor gets a VisitorPhoto carrying the local path. An
                        // authenticated visitor keeps its server id and gets no photo, so
                        // createAppointment sends zero photo ids for it.
                        if (authenticatedVisitorId == 0){
                            visitorId=0;
                            photoToAdd = new VisitorPhoto(0,0,imagePath,modifiedDate);
                        }else {
                            visitorId=authenticatedVisitorId;
                        }

                        // The last argument is a key built by Util.getDummyText from the names;
                        // onActivityResult uses it to match visitors that have no server id.
                        visitorToAdd = new VisitorDetails(visitorId, 0, Util.getText(etFirstName)
                                , Util.getText(etLastName), Util.getText(etEmail), Util.getText(etCountryCode),  Util.getText(etMobile)
                                , Util.getText(etCompanyName), STDCode, phone
                                , reqStatus, Util.getText(etAddress1), Util.getText(etAddress2)
                                , Util.getText(etAddress3), Util.getText(etCity), Util.getText(etState)
                                , Util.getText(etCountry), Util.getText(etPincode), QRCode
                                , gender, age, OTP, reqRemarks,verifiedBy,verifiedDate, modifiedBy,appointment, false, false, isAuthenticatedVisitor
                                , false, false, false,photoToAdd,listProofs
                                , Util.getDummyText(Util.getText(etFirstName), Util.getText(etLastName))
                                );


                        // The visitor is added, the authentication state is cleared for the next
                        // dialog, and the list adapter is rebuilt.
                        mLstVisitors.add(visitorToAdd);
                        isAuthenticatedVisitor = false;
                        authenticatedVisitorId = 0;
                        isCountryIndia = true;
                        mDialog.dismiss();
                        setVisitorListAdapter(mLstVisitors);

                    }
                }
            });
        }catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the add-visitor dialog. The checks form one chain that stops at its first failure,
     * and a passport rule for other countries runs after the chain regardless of its result.
     */
    private boolean isValidForm(View dialogView,EditText etCountryCode, EditText etMobile, EditText etFirstName, EditText etLastName,
                                EditText etEmail, LinearLayout llProofs, EditText etCity,
                                EditText etPincode, EditText etState, EditText etCountry, EditText etAddress) {

        boolean isValidForm= true;

        Log.d("TAG","isCountryIndia = "+isCountryIndia);

        if(!ValidateEditText.checkName(dialogView,etFirstName,true)){
            isValidForm = false;
        }else if(!ValidateEditText.checkName(dialogView,etLastName,false)){
            isValidForm = false;
        }else if(!ValidateEditText.checkEmail(dialogView,etEmail,true)){
            isValidForm = false;
        }else if(!(etMobile.getText().toString().isEmpty() ) && etMobile.getText().toString().trim().length()<8){
                isValidForm = false;
                ValidateEditText.showErrorSnackbar(etMobile,mContext,dialogView,getString(R.string.error_invalid_phone_number));
        }else if(etMobile.getText().toString().trim().length()>12){
                isValidForm = false;
                ValidateEditText.showErrorSnackbar(etMobile,mContext,dialogView,getString(R.string.error_invalid_phone_number));

        }else if(!(etMobile.getText().toString().isEmpty() ) && (etCountryCode.getText().toString().equalsIgnoreCase("91"))&&
                    etMobile.getText().toString().trim().length()!=10){
                isValidForm = false;
                ValidateEditText.showErrorSnackbar(etMobile,mContext,dialogView,getString(R.string.error_invalid_phone_number));
        }else if(!(Helper.validateProofNumberLengths(llProofs,dialogView,mContext)==0)){
            switch (Helper.validateProofNumberLengths(llProofs,dialogView,mContext)){
                case 1:
                    Helper.showErrorSnackbar(mContext, dialogView, "Minimum 10 digit required for Pancard ");
                    break;

                case 2:
                    Helper.showErrorSnackbar(mContext, dialogView, "Minimum 12 digit required for Aadhar card ");
                    break;

                case 3 :
                    Helper.showErrorSnackbar(mContext, dialogView, "Minimum 6 digit required for passport");
                    break;

                case 4 :
                    Helper.showErrorSnackbar(mContext, dialogView, "Minimum 2 digit required for Driving License ");
                    break;
                case 5 :
                    Helper.showErrorSnackbar(mContext, dialogView, "Minimum 2 digit required for Other Id");
                    break;
            }
            isValidForm = false;
        }else if(!etPincode.getText().toString().isEmpty() && etCountry.getText().toString().equalsIgnoreCase("India") && !(ValidateEditText.checkPincode(dialogView,etPincode,true))){
                isValidForm = false;
        }
        else if(!ValidateEditText.genericEmpty(dialogView, etCountry, getString(R.string.error_country_field_empty))){
            isValidForm=false;
        }
        else if(AuthenticatedMobileNo != null && !AuthenticatedMobileNo.equals("")){
            String number = etCountryCode.getText().toString().trim() + etMobile.getText().toString().trim();
            Log.d("TAG","AuthNumber ="+AuthenticatedMobileNo + "Number ="+number);
            if(!AuthenticatedMobileNo.equals(number)) {
                isValidForm = false;
                Helper.showErrorSnackbar(mContext, dialogView, getString(R.string.error_unauthenticated_mobile_number));
            }
        }
        else if(!Helper.isValidIdProofUnique(mContext,llProofs) ) { //Same Id Proof must not be entered twice
            Log.d("TAG","into validation");
            isValidForm = false;
            Helper.showErrorSnackbar(mContext, dialogView, getString(R.string.error_duplicate_proofs));
        }
        else if(Dependices.getCountryList(mContext) != null){
            boolean isValid = false;
            ArrayList<CountryList> countryLists = Dependices.getCountryList(mContext);
            for (CountryList countryList : countryLists) {
                if(countryList.getCountryDailingCode().equalsIgnoreCase(etCountryCode.getText().toString().trim())){
                    isValid = true;
                }

            }
            if(!isValid){
                isValidForm = false;
                Helper.showErrorSnackbar(mContext,dialogView,getString(R.string.error_countryCode));
            }

        }
        else{
            isValidForm = true;
        }
// If Country is not India then Passport is mandatory
        if(!(etCountry.getText().toString().equalsIgnoreCase("India"))){
            // Because this runs after the chain, it can fail a form the chain passed and can show
            // a second snackbar after the chain's own.
            if(Helper.isPassportValid(llProofs) == false){
                isValidForm = false;
                Helper.showErrorSnackbar(mContext,dialogView,getString(R.string.error_passport_field_empty));
            }
        }

        return isValidForm;
    }

    /**
     * Builds a new adapter over the list each time, passing this fragment, the user details and
     * hmFavoriteIds. It also clears the authenticated number.
     */
    private void setVisitorListAdapter(final ArrayList<VisitorDetails> lstVisitors) {
        if(lstVisitors != null) {
            AuthenticatedMobileNo = "";
            mListAdapter = new VisitorsListAdapter(mContext, lstVisitors, null,this,null,null,mUserDetails,hmFavoriteIds);
            rvVisitors.setAdapter(mListAdapter);

        }
    }


    /**
     * Clears only the proof numbers; the rows and their filters stay.
     */
    private void resetProofData(LinearLayout llProofs) {
        for (int i=0;i<llProofs.getChildCount();i++) {
            View childView = llProofs.getChildAt(i);
            EditText etProofNo= childView.findViewById(R.id.et_proof_no);
            etProofNo.setText("");
        }
    }



    /**
     * Looks up a visitor by the joined ISD code and mobile number and hands the parsed reply to
     * checkSetForVisitorDetails. A failure shows a snackbar and leaves the dialog as it is.
     */
    private void getVisitorDetails(final View btnView, String mobileNumber, final ImageView ivUserPic) {
        Call<CommonResponse> call = RestClient.getApiInterface().getVisitorDetails(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), mobileNumber);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if(commonResponse.isSuccess()) {
                    Gson gson= new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    AuthVisitorDetails mResponse = gson.fromJson(jsonString,AuthVisitorDetails.class);
                    checkSetForVisitorDetails(mResponse, ivUserPic);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }


    /**
     * When the reply is an authenticated visitor with a non-zero id, it fills and locks the dialog
     * with the server's data. Otherwise it clears the authentication state, also after an
     * authenticated favorite whose number was then edited.
     */
    private void checkSetForVisitorDetails(AuthVisitorDetails visitorDetails, ImageView ivUserPic) {
        // Cleared first, so a number that no longer matches an authenticated visitor also drops
        // the earlier lock.
        AuthenticatedMobileNo = "";
        if (visitorDetails != null && visitorDetails.isAuthenticatedVisitor() && visitorDetails.getAuthenticatedVisitorId() != 0) {
            isAuthenticatedVisitor = true;
            authenticatedVisitorId = visitorDetails.getAuthenticatedVisitorId();
            flImportContact.setClickable(false);
            flAddFavorite.setClickable(false);
            // Stored as ISD code + mobile with no separator, the same form isValidForm builds from
            // the fields.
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

            // Proof rows are rebuilt read-only, each filled from the authenticated document whose
            // type equals the row's proof name.
            llProofs.removeAllViews();
            for (int i=0;i<arrIdProofs.length;i++) {
                View child = ((Activity)mContext).getLayoutInflater().inflate(R.layout.item_list_proof, null);
                TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                tvProofType.setText(arrIdProofs[i]);
                etProofNoNew.setEnabled(false);
                for(int j=0; j<visitorDetails.getAuthVstrDoc().size(); j++) {
                    if(arrIdProofs[i].equals(visitorDetails.getAuthVstrDoc().get(j).getType())){
                        etProofNoNew.setText(visitorDetails.getAuthVstrDoc().get(j).getDocumentNo());
                    }
                }
                applyValidationForidProof(tvProofType, etProofNoNew);
                llProofs.addView(child);
            }


            // All identity fields are locked; Reset is left enabled as the way to unlock them.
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

            // The photo URL carries the device identifiers, the current login token, the
            // authenticated visitor id and the member's BDB id as query parameters.
            String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(mContext)
                    + "&FcmId=" + Dependices.getDeviceToken(mContext)
                    + "&LoginToken=" + Dependices.getApiToken(mContext) + "&ApiKey=1234567890"
                    + "&AuthenticatedVisitorId=" + visitorDetails.getAuthenticatedVisitorId() + "&RequestType=Mobile" + "&BdbId=" + mUserDetails.getBDBId();
            // Picasso fits the image to the view, shows a loading placeholder, and shows a dummy
            // image if the load fails.
            Picasso.with(mContext)
                    .load(url)
                    .error(R.drawable.ph_dummy_image)
                    .fit()
                    .placeholder(R.drawable.ph_loading)
                    .into(ivUserPic);
            ivUserPic.setEnabled(false);

        } else {
            isImportContact = false;
            isAuthenticatedVisitor = false;
            authenticatedVisitorId = 0;
            AuthenticatedMobileNo = "";
        }
    }

    /**
     * Opens the image chooser for one image. The first chosen image's thumbnail becomes imagePath
     * and is shown in the dialog.
     */
    private void pickImage(final ImageView ivUserPic){
        mImageChooser = new ImageChooser(new ImageChooser.Builder(this));
        mImageChooser.allowMultipleImages(false);
        mImageChooser.selectImage(new ImageChooser.OnImageSelectListener() {
            @Override
            public void loadImage(List<ChosenImage> list) {
                if(list != null && list.size() > 0) {
                    mChosenImage = list.get(0);
                    // The thumbnail path, not the full image, is what submit stores and what
                    // UploadImage later uploads.
                    imagePath = mChosenImage.getThumbnailPath();
                    setImageToImageView(mChosenImage.getThumbnailPath() , ivUserPic);
                }
            }

            @Override
            public void croppedImage(File mCroppedImage) {

            }
        });
    }

    /**
     * Decodes the file at full size into a bitmap on the calling thread.
     */
    private void setImageToImageView(String thumbnailPath,ImageView ivUserPic) {
        ivUserPic.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
    }


    /**
     * Picks input filters by comparing the row label with fixed proof names. A label that matches
     * none of them gets no extra filter.
     */
    private void applyValidationForidProof(TextView tvProofType, EditText etProofNoNew) {
        //PAN card: at most 10 letters or digits
        if(tvProofType.getText().toString().trim().equals("PAN Card No.")){
                // LengthFilter comes first in the array, so input is cut to 10 characters before
                // the letters-and-digits check.
                Log.d("TAG","Pan card 10");
                etProofNoNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10),
                        new InputFilter() {
                            // Pass through only letters and digits
                            public CharSequence filter (CharSequence source, int start, int end,
                                                        Spanned dest, int dstart, int dend) {
                                for (int i = start; i < end; i++) {
                                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                                        return "";
                                    }
                                }
                                return null;
                            }
                        }
                });
            Log.d("TAG","Pan card Applied");
        }
        //Aadhar card: at most 12 digits
        if(tvProofType.getText().toString().trim().equals("Aadhar Card No.")){
            // Aadhar rows take digits only, up to 12.
            Log.d("TAG","Aadharcard 12");
                etProofNoNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                etProofNoNew.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        //Passport: at most 10 letters or digits
        if(tvProofType.getText().toString().trim().equals("Passport No.")){
                // Same filters as the PAN row: 10 characters, letters and digits only.
                Log.d("TAG","Passport ");
                etProofNoNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10),
                        new InputFilter() {
                            // Pass through only letters and digits
                            public CharSequence filter (CharSequence source, int start, int end,
                                                        Spanned dest, int dstart, int dend) {
                                for (int i = start; i < end; i++) {
                                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                                        return "";
                                    }
                                }
                                return null;
                            }
                        }
                });

        }

        //Driving licence: at most 20 characters
        if(tvProofType.getText().toString().trim().equals("Driving License No."))
        {
                // Input is cut to 20 characters before the character check runs.
                Log.d("TAG","Driving Licence");
                etProofNoNew.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20),
                        new InputFilter() {
                            // Pasted text loses '@', '$' and '#'; a typed character must match the allowed set
                            public CharSequence filter (CharSequence source, int start, int
                                    end, Spanned dest, int dstart, int dend) {
                                // A multi-character insertion returns the stripped text in place
                                // of the input. A single character is kept only if it matches the
                                // pattern: "A" is kept, "@" becomes "".
                                if (source.toString().length() > 1) {
                                    source   = source.toString().replace("@", "").replace( "$" , "").replace("#", "");
                                }else if (!source.equals("") && !source.toString().matches ("[a-zA-Z0-9.,()\\-\\_ ]+$" ) ) {
                                    return "";
                                }
                                return source;
                            }
                        }
                });

        }
        //Other Id: at most 20 characters
        if (tvProofType.getText().toString().trim().equals( "Other Id's No." ))
        {
                // Same structure as the driving-licence row, with a pattern that also admits a
                // slash and a backslash.
                Log.d("TAG","Other no");
                etProofNoNew.setFilters( new InputFilter[]{new InputFilter.LengthFilter(20),
                        new InputFilter() {
                            // Pasted text loses '@', '$' and '#'; a typed character must match the allowed set
                            public CharSequence filter(CharSequence source, int start, int
                                    end, Spanned dest, int dstart, int dend) {
                                // Multi-character insertions are stripped of '@', '$' and '#';
                                // single characters must match the pattern or are dropped.
                                if(source.toString().length() > 1 ) {
                                    source = source.toString().replace("@", "").replace("$", "").replace("#", "");
                                } else if (!source.equals( "" ) && !source.toString ().matches(
                                        "[a-zA-Z0-9\\.\\,\\(\\)\\ \\/\\\\\\-\\_ ]+$" ) ) {
                                    return "";
                                }
                                return source;
                            }
                        }
                });

        }
    }

    /**
     * Fetches the country list, caches it as JSON and resumes getSetCountryList. On failure the
     * dialog never opens and only a snackbar shows.
     */
    private void getCountryDetails(final View btnView) {
        Call<CommonResponse> call = RestClient.getApiInterface().getCountryList(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId());
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if(commonResponse.isSuccess()) {
                    Gson gson= new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    Dependices.saveCountryList(mContext,jsonString);
                    getSetCountryList();
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }


    /**
     * To show Date picker dialogue
     *
     * @param etDate Edit Text to set entered Date
     * @param dateTag "startDate" or "endDate"; picking a start date also sets the end date to it*/
    private void showDatePicker(final EditText etDate, final String dateTag) {

        // Shows a DatePickerFragment and writes the chosen date into etDate. For the end date it
        // also enforces the schedule limit from settings.
        DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The month from the picker is 0-based, so 1 is added. Day 5 with monthOfYear 2
                // gives "5/3/" plus the year in dd/MM/yyyy, which is converted to "05 Mar" plus
                // the year.
                String formattedDate = DateTimeUtil.convertDate(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year,
                        "dd/MM/yyyy", "dd MMM yyyy");
                if(formattedDate != null && !"".equals(formattedDate)){
                    etDate.setText(formattedDate);
                }
                // Picking a start date also moves the end date to the same day, so the end-time
                // check compares against the new start.
                if(dateTag.equals("startDate")){
                    etEndDate.setText(formattedDate);
                }
                // Applies only when settings are loaded and SingleApptScheduleDays is non-zero. If
                // the span from start to end exceeds that many days, the end date snaps back to
                // the start date and a popup names the limit.
                if ((dateTag.equals("endDate")) && settings != null && settings.getSingleApptScheduleDays() != 0) {
                    Boolean isSpanValid = DateTimeUtil.isDateDifferenceValid(Util.getText(etStartDate) + " " + Util.getText(etStartTime),
                            Util.getText(etEndDate) + " " + Util.getText(etEndTime), settings.getSingleApptScheduleDays(), "dd MMM yyyy hh:mm a");
                    if (!isSpanValid) {
                        etEndDate.setText(etStartDate.getText());
                        Helper.showErrorPopup(mContext, getString(R.string.enddatecannotmorethan) + settings.getSingleApptScheduleDays() + " days ", false, null);
                    }
                }
            }
        }, true, 0).show(((HomeActivity)mContext).getSupportFragmentManager(), "datePicker");
    }


    /**
     * Requests the company's host list, filtered by host_name, and passes the parsed list to
     * setHostList. A server-side failure sends the user back to HomeFragment.
     */
    private void getMembersList(final View btnView,String host_name) {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("UserId", mUserDetails.getBDBId());
        requestParams.put("UserId","");
        requestParams.put("CompanyId", mUserDetails.getCompanyId());
        // LastFetchedId and TotalRecords come from fields this class never changes, so they are
        // always 0.
        requestParams.put("LastFetchedId", LAST_ID);
        requestParams.put("TotalRecords", TOTAL_COUNT);
        requestParams.put("FilterStr", host_name);
        Call<CommonResponse> call = RestClient.getApiInterface().getEmployeesList(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), requestParams);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if(commonResponse.isSuccess()) {
                    Gson gson= new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    // A TypeToken keeps the element type, so Gson builds UserDisplayDetails
                    // objects instead of plain maps.
                    ArrayList<UserDisplayDetails> lstUsers = gson.fromJson(jsonString, new TypeToken<ArrayList<UserDisplayDetails>>(){}.getType());
                    setHostList(lstUsers);
                } else {
                    // If the host list cannot be loaded, an appointment cannot be made, so after
                    // the popup the app returns home.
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
     * Rebuilds both host maps and the label array from the list. It preselects the signed-in
     * member as host and attaches the labels to the autocomplete field; an empty or null list
     * leaves everything unchanged.
     */
    private void setHostList(ArrayList<UserDisplayDetails> lstEmployees) {
        if(lstEmployees != null && lstEmployees.size() > 0) {
            hmHostsByUserId = new HashMap<>();
            hmDummyHosts= new HashMap<>();

            arrHosts = new String[lstEmployees.size()];
            for (int i=0;i<lstEmployees.size();i++) {
                hmHostsByUserId.put(lstEmployees.get(i).getUserId(), lstEmployees.get(i));
                // Labels look like "First Last - BDBId" with each part trimmed. First "A", last
                // "B" and BDB id "X1" give "A B - X1"; two hosts with the same label share one
                // key, and the later one wins.
                hmDummyHosts.put(lstEmployees.get(i).getFirstName().trim() + " " + lstEmployees.get(i).getLastName().trim() + " - " + lstEmployees.get(i).getBDBId().trim(), lstEmployees.get(i).getUserId());
                arrHosts[i] = lstEmployees.get(i).getFirstName().trim() + " " + lstEmployees.get(i).getLastName().trim() + " - " + lstEmployees.get(i).getBDBId().trim();
                // The signed-in member's own entry fills the host field, and the dropdown that
                // setText may open is closed.
                if(lstEmployees.get(i).getBDBId().equals(mUserDetails.getBDBId())){
                    etHostName.setText(lstEmployees.get(i).getFirstName().trim() + " " + lstEmployees.get(i).getLastName().trim() + " - " + lstEmployees.get(i).getBDBId().trim());
                    etHostName.dismissDropDown();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>
                        (mContext,android.R.layout.select_dialog_item,arrHosts);
                // A threshold of 1 shows suggestions after the first typed character.
                etHostName.setThreshold(1);
                etHostName.setAdapter(adapter);
            }
        }
    }


    /**
     * Static, and it depends on mContext having been set by onAttach. It fetches settings, caches
     * them through Dependices, and then reads them back from the cache into the static field.
     */
    public static void getSettings() {
        Dependices.getUserDetails(mContext);
        Call<CommonResponse> call = RestClient.getApiInterface().callSettings(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android");
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if(commonResponse.isSuccess()) {
                    Gson gson= new Gson();
                    // For a moment settings holds an empty Settings; it is replaced only if the
                    // cache read returns non-null.
                    settings = new Settings();
                    String sSettings = gson.toJson(commonResponse.getData());
                    Dependices.saveSettings(mContext,sSettings);
                    if(Dependices.getSettings(mContext)!=null){
                        settings=Dependices.getSettings(mContext);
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
     * The host must implement OnFragmentInteractionListener or attaching throws. The context is
     * also stored in the static mContext that the static methods use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mContext=context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Only the listener is cleared; the static mContext keeps the last attached context.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Dispatches on the request codes this fragment starts: contact pick, image chooser, visitor
     * edit, favorite pick and document pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A contact import fills the dialog and opens a confirmation dialog whose confirm button
        // runs the lookup. isImportContact makes a lookup with no match clear the auth state.
        if (requestCode == 8666) {
            if (resultCode == Activity.RESULT_OK) {
                ContactDetails contactDetails = Helper.getContactsDetails(mContext, data);
                if (contactDetails != null) {
                    etFirstName.setText(contactDetails.getFirstName());
                    etLastName.setText(contactDetails.getLastName());
                    etMobile.setText(contactDetails.getMobile());
                    etCountryCode.setText(contactDetails.getISDCode());
                    confirmContact(etCountryCode.getText().toString(),etMobile.getText().toString(),
                            etFirstName.getText().toString(),etLastName.getText().toString());
                    isImportContact = true;
                }
            }
        } else if (requestCode == 3111) {
            // Image chooser results are passed on to mImageChooser, which was created by
            // pickImage.
            mImageChooser.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 4222) {
            mImageChooser.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == AppConstant.REQ_CODE_EDIT_VISITOR) {
            // An edited visitor replaces its old entry: matched by server id when it is non-zero,
            // otherwise by the dummy-text key built from the names.
            if (data != null) {
                VisitorDetails editedVisitor = (VisitorDetails) data.getSerializableExtra("VISITOR_DETAILS");
                data.getIntExtra("POSITION", 0);
                if(editedVisitor != null) {
                    for (int i = 0; i < mLstVisitors.size(); i++) {
                        if (mLstVisitors.get(i).getAppointmentVisitorId() == editedVisitor.getAppointmentVisitorId()) {
                            if (mLstVisitors.get(i).getAppointmentVisitorId() != 0) {
                                mLstVisitors.remove(i);
                            } else if (mLstVisitors.get(i).getDummyText() != null
                                    && mLstVisitors.get(i).getDummyText().equals(editedVisitor.getDummyText())) {
                                mLstVisitors.remove(i);
                            }
                        }
                    }
                    // The key is rebuilt from the edited names, so later edits can match this
                    // entry again.
                    editedVisitor.setDummyText(Util.getDummyText(editedVisitor.getFirstName(), editedVisitor.getLastName()));
                    mLstVisitors.add(editedVisitor);
                    setVisitorListAdapter(mLstVisitors);
                }
            }
        } else if (requestCode == AppConstant.REQ_CODE_FAV_VISITOR) {
            // A favorite pick fills the dialog from the favorite and then checks whether the
            // number belongs to an authenticated visitor.
            if (data != null) {
                isFromFavorite = true;
                FavVisitorDetails favVisitorDetails = (FavVisitorDetails) data.getSerializableExtra(AppConstant.INTENTS.CLICKED_FAV_VISITOR.toString());

                // Registers the favorite id under first name + last name + mobile + address1 so
                // the visitor list shows it as a favorite; an existing entry is kept.
                if(hmFavoriteIds.get(favVisitorDetails.getFirstName() + favVisitorDetails.getLastName() + favVisitorDetails.getMobile() + favVisitorDetails.getAddress1()) == null) {
                    hmFavoriteIds.put(favVisitorDetails.getFirstName() + favVisitorDetails.getLastName() + favVisitorDetails.getMobile() + favVisitorDetails.getAddress1(),
                            favVisitorDetails.getFavoriteVisitorId());
                }
                // Fields are re-enabled first in case an earlier authenticated lookup locked them.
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

                if(favVisitorDetails.getISDCode() != null){
                    etCountryCode.setText(favVisitorDetails.getISDCode());
                }
                if(favVisitorDetails.getMobile() != null){
                    etMobile.setText(favVisitorDetails.getMobile());
                }
                if(favVisitorDetails.getFirstName() != null){
                    etFirstName.setText(favVisitorDetails.getFirstName());
                }
                if(favVisitorDetails.getLastName() != null){
                    etLastName.setText(favVisitorDetails.getLastName());
                }
                if(favVisitorDetails.getEmail() != null){
                    etEmail.setText(favVisitorDetails.getEmail());
                }
                if(favVisitorDetails.getCompany() != null){
                    etCompanyName.setText(favVisitorDetails.getCompany());
                }
                if(favVisitorDetails.getAddress1() != null){
                    etAddress1.setText(favVisitorDetails.getAddress1());
                }
                if(favVisitorDetails.getAddress2() != null){
                    etAddress2.setText(favVisitorDetails.getAddress2());
                }
                if(favVisitorDetails.getAddress3() != null){
                    etAddress3.setText(favVisitorDetails.getAddress3());
                }
                // A favorite without a country falls back to R.string.default_country, which also
                // resets the pincode rules through the watcher.
                if(favVisitorDetails.getCountry() != null){
                    etCountry.setText(favVisitorDetails.getCountry());
                }else {
                    etCountry.setText(getString(R.string.default_country));
                }

                if(favVisitorDetails.getPinCode() != null){
                    etPincode.setText(favVisitorDetails.getPinCode());
                }
                if(favVisitorDetails.getState() != null){
                    etState.setText(favVisitorDetails.getState());
                }
                if(favVisitorDetails.getCity() != null){
                    etCity.setText(favVisitorDetails.getCity());
                }


                // The photo URL names the favorite visitor id instead of an authenticated id, with
                // the same device and token parameters.
                String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(mContext)
                        + "&FcmId=" + Dependices.getDeviceToken(mContext)
                        + "&LoginToken=" + Dependices.getApiToken(mContext) + "&ApiKey=1234567890"
                        + "&FavoriteVisitorId=" + favVisitorDetails.getFavoriteVisitorId() + "&RequestType=Mobile" + "&BdbId=" + mUserDetails.getBDBId();
                favouriteVisitorId = favVisitorDetails.getFavoriteVisitorId();
                Picasso.with(mContext)
                        .load(url)
                        .error(R.drawable.ph_dummy_image)
                        .fit()
                        .placeholder(R.drawable.ph_loading)
                        .into(ivUserPic);




                // Proof rows are rebuilt as editable and filled from the favorite's proofs whose
                // name equals the row's proof name.
                llProofs.removeAllViews();
                for (int i=0;i<arrIdProofs.length;i++) {
                    View child = ((Activity)mContext).getLayoutInflater().inflate(R.layout.item_list_proof, null);
                    TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                    EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                    tvProofType.setText(arrIdProofs[i]);
                    etProofNoNew.setEnabled(true);
                    for(int j=0; j<favVisitorDetails.getFavoriteVisitorIdProofs().size(); j++) {
                        if(arrIdProofs[i].equals(favVisitorDetails.getFavoriteVisitorIdProofs().get(j).getIdProofName())){
                            etProofNoNew.setText(favVisitorDetails.getFavoriteVisitorIdProofs().get(j).getIdProofNo());
                        }
                    }


                    applyValidationForidProof(tvProofType, etProofNoNew);
                    llProofs.addView(child);
                }
                Log.d("TAg","Fav is called");
                // The lookup runs after the fields are filled, so an authenticated match
                // overwrites them and locks them.
                getVisitorDetailsForFav(null,etCountryCode.getText().toString() + etMobile.getText().toString());


            }
        }else if(requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            // A picked PDF is shown as an icon and then copied into a local file that UploadImage
            // reads later.
            if (data != null) {
                documentUri = data.getData();
                Log.i("TAG", "Uri: " + documentUri.toString());

                showDocument(documentUri);
                try {
                    copyDocumentToFile(documentUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }



    }


    /**
     * Queries the document's metadata, shows the PDF icon, and logs the display name and size; the
     * size is logged as "Unknown" when the column is null.
     */
    private void showDocument(Uri uri) {
        // The query, since it only applies to a single document, will only return
        // one row. There's no need to filter, sort, or select fields, since we want
        // all fields for one document.
        Cursor cursor = getActivity().getContentResolver()
                .query(uri, null, null, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {

                // Note it's called "Display Name".  This is
                // provider-specific, and might not necessarily be the file name.
                String displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Log.i("TAG", "Display Name: " + displayName);


                ivDocument.setImageDrawable(getResources().getDrawable(R.drawable.pdf));

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // If the size is unknown, the value stored is null, so check
                // for null before reading it.
                String size = null;
                if (!cursor.isNull(sizeIndex)) {
                    // Technically the column stores an int, but cursor.getString()
                    // will do the conversion automatically.
                    size = cursor.getString(sizeIndex);
                } else {
                    size = "Unknown";
                }
                Log.i("TAG", "Size: " + size);
            }
        } finally {
            cursor.close();
        }

    }

    /**
     * Same lookup as getVisitorDetails, but the reply goes to the favorite-specific handler.
     */
    private void getVisitorDetailsForFav(final View btnView, String mobileNumber) {
        Call<CommonResponse> call = RestClient.getApiInterface().getVisitorDetails(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), mobileNumber);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if(commonResponse.isSuccess()) {
                    Gson gson= new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    AuthVisitorDetails mResponse = gson.fromJson(jsonString,AuthVisitorDetails.class);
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
     * Like checkSetForVisitorDetails, except that the ISD code and mobile fields are neither
     * overwritten nor locked. With no match, AuthenticatedMobileNo is left untouched.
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
            for (int i=0;i<arrIdProofs.length;i++) {
                View child = ((Activity)mContext).getLayoutInflater().inflate(R.layout.item_list_proof, null);
                TextView tvProofType = child.findViewById(R.id.tv_proof_type);
                EditText etProofNoNew = child.findViewById(R.id.et_proof_no);
                tvProofType.setText(arrIdProofs[i]);
                etProofNoNew.setEnabled(false);

                for(int j=0; j<visitorDetails.getAuthVstrDoc().size(); j++) {
                    if(arrIdProofs[i].equals(visitorDetails.getAuthVstrDoc().get(j).getType())){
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

            // Unlike the other photo paths, this URL is stored in the url field.
            url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(mContext)
                    + "&FcmId=" + Dependices.getDeviceToken(mContext)
                    + "&LoginToken=" + Dependices.getApiToken(mContext) + "&ApiKey=1234567890"
                    + "&AuthenticatedVisitorId=" + visitorDetails.getAuthenticatedVisitorId() + "&RequestType=Mobile" + "&BdbId=" + mUserDetails.getBDBId();
            Picasso.with(mContext)
                    .load(url)
                    .error(R.drawable.ph_dummy_image)
                    .fit()
                    .placeholder(R.drawable.ph_loading)
                    .into(ivUserPic);
            ivUserPic.setEnabled(false);

        } else if (isImportContact) {
            isImportContact = false;
            isAuthenticatedVisitor = false;
            authenticatedVisitorId = 0;

        }
    }

    /**
     * Shows the imported contact's ISD code, mobile and names in editable fields for the user to
     * confirm before lookup.
     */
    private void confirmContact (String isd, String mobileNo, String firstName, String lastName){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(getContactConfirmationView(isd, mobileNo, firstName,lastName));
        dialog = builder.create();
        dialog.show();
    }
    /**
     * Static, so the confirm button can dismiss the dialog created by the latest confirmContact
     * call.
     */
    public static AlertDialog dialog;
    /**
     * Builds the confirmation view. Confirm copies the trimmed values into the add-visitor dialog,
     * runs the mobile lookup and closes.
     */
    private View getContactConfirmationView(String isd, String mobileNo,String firstName,String lastName) {
        View confView= LayoutInflater.from(mContext).inflate(R.layout.confirm_contactdetails_dialogue, null, false);
        LinearLayout layout=confView.findViewById(R.id.ll_Cnfirm_Body);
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


        Button btnConfirm=confView.findViewById(R.id.confirmDialoguebtnCnfirmSubmit);

        // Values are trimmed before they go back, so stray spaces from a contact do not reach the
        // lookup or the validation.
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
        return confView;

    }


    /**
     * Asks before removing the visitor at clickedPosition. It reuses the logout dialog layout with
     * the remark field hidden, so the reason passed on is always empty.
     */
    public void showPopupToRejectVisitor(final int clickedPosition) {
        final Dialog dialog = new Dialog(mContext, R.style.dialogTheme);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView tvHeader = dialog.findViewById(R.id.dialog_logout_tv_header);
        TextView tvMessage = dialog.findViewById(R.id.dialog_logout_tv_message);
        final TextView tvRejectRemark = dialog.findViewById(R.id.dialog_delete_tv_remark);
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
                // Both branches do the same: dismiss, then remove by position.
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
     * Removes the entry at the given position and rebuilds the adapter so positions are
     * renumbered.
     */
    private void modifyVisitorsList(int clickedPos,String reasonForReject) {
        mLstVisitors.remove(clickedPos);
        setVisitorListAdapter(mLstVisitors);
    }

    /**
     * Static, so it depends on the static mContext; it shows a dialog with the visitor name and
     * the image from a URL or a local file.
     */
    public static void displayOriginalImage(int appointment, String visitorName, String url, String file) {
        builder = new AlertDialog.Builder(mContext);
        builder.setView(getOriginalImageView(appointment, visitorName, url, file));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A non-empty URL wins over the local file. NO_CACHE and NO_STORE make every open load afresh,
     * and any exception is only printed.
     */
    private static View getOriginalImageView(int appointment, String visitorName, String url, String file) {
        View refrenceView= LayoutInflater.from(mContext).inflate(R.layout.display_original_image_dialogue, null, false);
        ImageView ivOriginal=refrenceView.findViewById(R.id.ivDisplayOriginal);
        TextView tvOgImageVisitorName=refrenceView.findViewById(R.id.tvOgImageVisitorName);
        try {
            tvOgImageVisitorName.setText(visitorName);
            if (url != null && !url.equals("")) {
                Log.d("TAG", "URL =" + url);
                Picasso.with(mContext)
                        .load(url)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .placeholder(R.drawable.ph_loading)
                        .error(R.drawable.ph_dummy_image)
                        .into(ivOriginal);
            } else if (file != null) {
                Picasso.with(mContext)
                        .load(new File(file))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .placeholder(R.drawable.ph_loading)
                        .error(R.drawable.ph_dummy_image)
                        .into(ivOriginal);
            }
        } catch (Exception e){
            e.printStackTrace();
        }


        return refrenceView;

    }


    /**
     * Toggles favorite state. An existing favorite is removed by the id stored in hmFavoriteIds;
     * otherwise the visitor is posted as a new favorite, with its local photo uploaded afterwards.
     */
    public void toggleFavourite(VisitorDetails visitorDetails, ImageView ivFavorite, boolean isFavoriteAlreadyAdded) {
        if(isFavoriteAlreadyAdded){
            // The key must already be in hmFavoriteIds when isFavoriteAlreadyAdded is true, since
            // the lookup is unboxed to int.
            int visitorId = hmFavoriteIds.get(visitorDetails.getFirstName() + visitorDetails.getLastName() + visitorDetails.getMobile() + visitorDetails.getAddress1());
            removeVisitorFromFavourite(null, visitorId, ivFavorite);
        }else {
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

            // The favorite is created without image bytes; the photo is uploaded afterwards using
            // the new favorite id.
            HashMap<String, Object> visitorPhoto = new HashMap<>();
            visitorPhoto.put("FavoriteVisitorId", 0);
            visitorPhoto.put("Photo", null);

            visitor.put("FavoriteVisitorPhoto", visitorPhoto);

            ArrayList<HashMap<String, Object>> visitorProofs = new ArrayList<>();
            for (int j = 0; j < visitorDetails.getApptVstrIdProofs().size(); j++) {
                HashMap<String, Object> visitorProof = new HashMap<>();
                VisitorProof objProof = visitorDetails.getApptVstrIdProofs().get(j);
                // Proof ids from the appointment proof are sent as the favorite proof ids.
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




            // Only a non-empty local photo path causes an upload after the favorite is created.
            String imageSelected = "";
            if (visitorDetails.getAppointmentVstrPhoto() != null && visitorDetails.getAppointmentVstrPhoto().getPhoto() != null && !visitorDetails.getAppointmentVstrPhoto().getPhoto().isEmpty()) {
                imageSelected = visitorDetails.getAppointmentVstrPhoto().getPhoto();
            }
            addVisitorToFavourite(null, visitor,imageSelected,ivFavorite);
        }


    }
    /**
     * Removes the favorite by id and, on success, drops its id from hmFavoriteIds and shows the
     * empty-star icon.
     */
    private void removeVisitorFromFavourite(final View btnView,int visitorId,final ImageView ivFavorite) {
        Call<CommonResponse> call = RestClient.getApiInterface().removeFromFavorite(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(),visitorId);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if(commonResponse.isSuccess() && !commonResponse.hasError()) {
                    hmFavoriteIds.values().remove(visitorId);
                    ivFavorite.setImageResource(R.drawable.ic_star_border_black_24dp);
                    Helper.showErrorPopup(mContext, getString(R.string.visitor_remove_favorite_success), false, null);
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
     * Posts the favorite. On success it starts the photo upload if a path was given, records the
     * new id under the visitor key and shows the filled star.
     */
    private void addVisitorToFavourite(final View btnView, HashMap<String, Object> hmVisitorDtls, final String imageString, final ImageView ivFavorite) {
        Call<CommonResponse> call = RestClient.getApiInterface().addToFavourite(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), hmVisitorDtls);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if(commonResponse.isSuccess() && !commonResponse.hasError()) {
                    Gson gson= new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    FavVisitorDetails mResponse = gson.fromJson(jsonString, FavVisitorDetails.class);
                    // The favorite flag is set before the task is made, which keeps it, so
                    // doInBackground uploads this photo as a favorite photo; it is cleared after.
                    if (!imageString.isEmpty()) {
                        isFavouriteVisitor = true;
                        new UploadImage().execute(String.valueOf(mResponse.getFavoriteVisitorId()), imageString, "");
                        isFavouriteVisitor = false;
                    }
                    if(hmFavoriteIds.get(mResponse.getFirstName() + mResponse.getLastName() + mResponse.getMobile() + mResponse.getAddress1()) == null) {
                        hmFavoriteIds.put(mResponse.getFirstName() + mResponse.getLastName() + mResponse.getMobile() + mResponse.getAddress1(),
                                mResponse.getFavoriteVisitorId());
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
     * Uploads a photo or a document off the main thread. params[0] is the target id, params[1] a
     * photo path, and params[2] the mode: empty for a photo, any other value for the document in
     * the field documentFile.
     */
    private class UploadImage extends AsyncTask<String, Void, Void> {

        boolean isUploaded = false;
        boolean isFavourite = isFavouriteVisitor;

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected Void doInBackground(String... params) {
            // In document mode params[1] is empty and this File is not used.
            File requestFile = new File(params[1]);
            String doc = params[2];
            if(doc.isEmpty()){
                isUploaded = FileTransferHelper.uploadFile(mContext, params[0], mUserDetails.getBDBId(), requestFile, isFavourite, true);
            }else {
                try {
                    // The document comes from the field documentFile written by copyDocumentToFile. Any
                    // exception is swallowed, leaving isUploaded false.
                    if(documentFile.exists()){
                        isUploaded = FileTransferHelper.uploadDocument(mContext, params[0], mUserDetails.getBDBId(), documentFile);
                    }
                }catch (Exception e){

                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared after every upload, so the next photo upload defaults to appointment mode.
            isFavouriteVisitor = false;
            if(isUploaded) {
                Log.e("FileTransferHelper", "Success");
                // Only a successful upload can trigger the mail, and only if none was sent for
                // this appointment yet.
                if(!sentMailOnce){
                    SendMail();
                }
            } else {
                Log.e("FileTransferHelper", "Error");
            }
        }
    }

    /**
     * Opens the document picker to select a local PDF.
     */
    public void performFileSearch() {


        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Filter to show only PDF documents.
        intent.setType("application/pdf");

        // The result comes back under READ_REQUEST_CODE and is handled in onActivityResult only
        // when RESULT_OK.
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    /**
     * Copies the document behind uri into a new file from Util.getOutputFile, replacing the field
     * documentFile. It returns true whenever no exception is thrown.
     */
    private boolean copyDocumentToFile(Uri uri) throws IOException {
        documentFile = Util.getOutputFile();
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(documentFile);
        byte[] buf = new byte[8192];
        int len;
        // read returns -1 at end of stream; each pass writes only the len bytes actually read into
        // the 8192-byte buffer.
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
        return true;
    }



    /**
     * The host activity must implement this; onAttach throws otherwise.
     */
    public interface
    OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
