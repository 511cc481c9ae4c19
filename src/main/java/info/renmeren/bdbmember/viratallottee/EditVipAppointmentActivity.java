/*
 * Lets a member edit an existing VIP visitor request that arrives in the launching intent. It
 * fills the form with the request's host, dates, times, remarks and single visitor, and loads the
 * company's employees for host autocomplete. On the done button it validates the form and sends an
 * edit request built from the form and the first visitor in the list. After a successful edit it
 * may start background uploads of the visitor photo and of a PDF picked through the system
 * document picker. It then asks the server for a mail notice, either at once or when an upload
 * finishes. The fields appointmentId, uri, file, hmImages and sentMailOnce link the network
 * callbacks, the activity results and the upload task, so the order in which they are set matters.
 */
package info.renmeren.bdbmember.viratallottee;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.adapter.EditRequestVisitorsListAdapter;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.ContactDetails;
import info.renmeren.bdbmember.model.FavVisitorDetails;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.VipCreateDetails;
import info.renmeren.bdbmember.model.VipVstrReqIdProofList;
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
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;
import info.renmeren.bdbmember.util.dialog.DatePickerFragment;
import info.renmeren.bdbmember.util.imagepicker.ImageChooser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Acts as the click listener for its own views and as the material time picker's listener, so a
 * single onTimeSet serves both time fields; mTimeField and mEtTime tell them apart.
 */
public class EditVipAppointmentActivity extends AppCompatActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    // UI Variables
    private TextView tvHeader, tvAppFor, tvAppStartTime, tvAppEndTime, tvShowRates, tvVehicleNo;
    private ImageView ivMenu, ivBack, ivDone;

    private AutoCompleteTextView etHostName;
    private EditText etStartDate, etEndDate, etStartTime, etEndTime, etVehicleNo, etRemarks;
    private EditText etFirstName, etLastName, etMobile, etCountryCode, etEmail, etCompanyName, etAddress1, etAddress2, etAddress3, etPincode, etCity, etState, etCountry;
    private CheckBox cbParking;
    private FrameLayout btnAddVisitor, flAddFavorite, flImportContact;
    private LinearLayout llProofs;
    private Button btnReset, btnSubmit, btnSelectDocument;
    private ImageView ivDocument;
    /**
     * Request code for the document picker; onActivityResult matches it to copy and show the
     * chosen PDF.
     */
    private static final int READ_REQUEST_CODE = 42;

    // Dialog variables
    private Dialog mDialog;
    /**
     * arrHosts holds the "First Last - BDBId" strings behind the host autocomplete adapter and is
     * filled in setHostList.
     */
    private String[] arrCountries, arrIdProofs, arrHosts;
    /**
     * Static, so one dialog reference is shared by every instance of this activity. confirmContact
     * assigns it, and the confirm button in getContactConfirmationView dismisses it.
     */
    public static AlertDialog dialog;
    public static boolean isCountryIndia = true;
    private RecyclerView rvVisitors;
    /**
     * Visitor rebuilt from the intent's request in getIntentData; it also becomes the first entry
     * of mLstVisitors.
     */
    VisitorDetails visitorDetails;
    /**
     * Paging values sent in the employee list query; neither is changed in this class, so every
     * query sends 0 for both.
     */
    private int LAST_ID = 0;
    private int TOTAL_COUNT = 0;
    /**
     * Set from the edit response. UploadImage.onPostExecute only requests a mail while it is above
     * 0, and SendMail passes it to the server.
     */
    private int appointmentId = 0;
    /**
     * Taken from the edit response and only written to the log in SendMail.
     */
    private int apptGroupId = 0;
    private ImageChooser mImageChooser = null;
    private ChosenImage mChosenImage = null;
    private String imagePath = "";
    /**
     * Visitors shown in the list. updateAppointment reads only index 0 for the visitor fields and
     * sends the list size as NoOfVisitors.
     */
    private ArrayList<VisitorDetails> mLstVisitors = new ArrayList<VisitorDetails>();
    private EditRequestVisitorsListAdapter mListAdapter = null;
    /**
     * Host user id to full user record; replaced as a whole each time setHostList receives a
     * non-empty list.
     */
    private HashMap<Integer, UserDetails> hmHosts = new HashMap<Integer, UserDetails>();
    /**
     * Host display string (same format as arrHosts) to user id, so a chosen suggestion can be
     * turned back into an id.
     */
    private HashMap<String, Integer> hmDummyHosts = new HashMap<String, Integer>();
    private HashMap<String, VisitorProof> hmIdProofs = new HashMap<String, VisitorProof>();
    private boolean isFavoriteAdded = false;
    private boolean isAnyApprovedVisitor = false;
    private boolean isImportContact = false;
    private boolean isFavouriteVisitor = false;
    /**
     * Set by SendMail before its request goes out; each UploadImage completion checks it, so later
     * uploads finishing do not ask for the mail again.
     */
    private boolean sentMailOnce = false;
    /**
     * Request being edited, read from the "DETAILS" extra; updateAppointment and the document view
     * link read its ids and host names.
     */
    private VipCreateDetails appointmentDetails = null;
    /**
     * Maps first name + last name + mobile + address1, joined with no separator, to the favourite
     * id the server returned; toggleFavourite uses the same key to remove a favourite.
     */
    private HashMap<String, Integer> hmFavoriteIds = new HashMap<String, Integer>();
    /**
     * Uri of the PDF the user picked; when it is non-null after a successful edit,
     * checkUploadDocument starts a document upload.
     */
    Uri uri = null;
    /**
     * Local copy of the picked PDF written by copyDocumentToFile and read by UploadImage on its
     * background thread.
     */
    File file;
    private int apptVisitorId = 0;
    /**
     * Asks for storage read permission before init. The request returns at once without waiting
     * for the user's answer, so init runs in any case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_vip_appointment);
        requestStoragePermission();
        init();
    }

    // OBJECTS
    private String mTimeField;
    /**
     * EditText that onTimeSet writes the picked time into; set together with mTimeField in
     * showTimePicker.
     */
    private EditText mEtTime;
    String time,path;
    /**
     * Maps a visitor key (first + last + address1 + country, with no separator) to the visitor's
     * photo string. updateAppointment fills it, and checkUploadImage rebuilds the same key from
     * the server response to find the photo to upload.
     */
    private HashMap<String,String> hmImages = new HashMap<>();
    /**
     * Without a network it shows a dialog whose retry calls init again and whose exit closes the
     * screen. Otherwise it wires the views, loads the user and fills the form before requesting
     * hosts; intViews must come first because getIntentData writes into the views.
     */
    private void init() {
        if (!Util.isNetworkAvailable(EditVipAppointmentActivity.this)) {
            // Dismisses the previous no-network dialog so repeated retries do not stack dialogs on
            // top of each other.
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
            mDialog = new CustomAlertDialog.Builder(this)
                    .setMessage(R.string.error_internet_not_connected)
                    .setPositiveButton(R.string.text_retry, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            // Retry re-enters init, so the network check repeats until a
                            // connection exists or the user picks exit.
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
            // mUserDetails must be loaded before getIntentData and getMembersList: the list
            // adapter receives it, and the employee query reads its company id and BDB id.
            mUserDetails = Dependices.getUserDetails(this);
            getIntentData();
            getMembersList(null);
        }
    }

    /**
     * Looks up all form views and registers this activity as their click listener. The label texts
     * go through Helper.fromHtml so that markup inside the string resources is rendered.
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
        etVehicleNo = findViewById(R.id.create_appointment_et_vehicle_no);
        cbParking = findViewById(R.id.create_appointment_cb_parking);
        tvShowRates = findViewById(R.id.edit_request_tv_show_parking_dtls);
        btnAddVisitor = findViewById(R.id.edit_request_btn_add);
        rvVisitors = findViewById(R.id.create_appointment_rv_visitors);
        tvHeader.setText(getString(R.string.edit_requests_tv_header));
        tvAppFor.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_appointment_for)));
        tvAppStartTime.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_start_time)));
        tvAppEndTime.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_end_time)));
        tvVehicleNo.setText(Helper.fromHtml(getString(R.string.create_appointment_tv_vehicle_no)));
        ivDocument = findViewById(R.id.edit_appointment_vip_ivDocument);
        btnSelectDocument = findViewById(R.id.btnEditVipSelectDocument);

        // The select button opens the PDF picker, and the document icon opens the stored document;
        // both are routed through onClick.
        btnSelectDocument.setOnClickListener(this);
        ivDocument.setOnClickListener(this);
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

        // Visitors are shown in a vertical list with fixed size and nested scrolling turned off,
        // so the list does not run its own nested scroll inside the screen's layout.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvVisitors.setLayoutManager(mLayoutManager);
        rvVisitors.setItemAnimator(new DefaultItemAnimator());
        rvVisitors.setHasFixedSize(true);
        rvVisitors.setNestedScrollingEnabled(false);
    }

    /**
     * Reads the request from the "DETAILS" extra. If it is missing, the form and mLstVisitors stay
     * empty, and submitting later fails with the no-visitor error.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            appointmentDetails = (VipCreateDetails) intent.getSerializableExtra("DETAILS");
            if (appointmentDetails != null) {
                // When the request has no stored document, the icon shows the plain document image
                // and is disabled, so tapping it does not build a link for a document that is not
                // there.
                if (appointmentDetails.getVipVstrReqDocument()==null){
                    ivDocument.setEnabled(false);
                    ivDocument.setImageDrawable(getResources().getDrawable(R.drawable.document));
                }
                String BDBIdOrOnBhfOf;
                // Uses the on-behalf id when one is set and the member's own BDB id otherwise;
                // updateAppointment applies the same rule when it sends OnBehalfBDBId.
                if (appointmentDetails.getOnBehalfBDBId().isEmpty()) {
                    BDBIdOrOnBhfOf = appointmentDetails.getBDBId();
                } else {
                    BDBIdOrOnBhfOf = appointmentDetails.getOnBehalfBDBId();
                }
                // Host text uses the same "First Last - id" shape as the autocomplete entries
                // built in setHostList.
                etHostName.setText(appointmentDetails.getHostFirstName().trim() + " " + appointmentDetails.getHostLastName().trim() + " - " + BDBIdOrOnBhfOf);
                etRemarks.setText(appointmentDetails.getApptRemarks());
                // Server values in "yyyy-MM-dd'T'HH:mm:ss" are split into a 12-hour time and a "dd
                // MMM yyyy" date; a time of 14:30:00 shows as 02:30 PM. updateAppointment parses
                // them back with "dd MMM yyyy hh:mm a", so these formats must stay in step.
                etStartTime.setText(DateTimeUtil.convertDate(appointmentDetails.getApptStartDateTime(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a"));
                etStartDate.setText(DateTimeUtil.convertDate(appointmentDetails.getApptStartDateTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy"));
                etEndTime.setText(DateTimeUtil.convertDate(appointmentDetails.getApptEndDateTime(), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a"));
                etEndDate.setText(DateTimeUtil.convertDate(appointmentDetails.getApptEndDateTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy"));

                // The VIP request does not carry these visitor fields, so they are passed as null,
                // and the visitor status starts at Pending.
                String STDCode = null, phone = null, reqStatus = AppConstant.VISITOR_STATUS.Pending.toString(), QRCode = null,
                        gender = null, age = null, OTP = null, reqRemarks = null, verifiedBy = null, verifiedDate = null,
                        modifiedBy = null, appointment = null;
                ArrayList<VisitorProof> visitorProofs = new ArrayList<VisitorProof>();

                // Copies each ID proof of the request into a VisitorProof, passing empty strings
                // for the last two values.
                for (VipVstrReqIdProofList vipVstrReqIdProofList : appointmentDetails.getVipVstrReqIdProofList()) {
                    VisitorProof visitorProof = new VisitorProof(vipVstrReqIdProofList.getVIPVisitorReqIdPrfId(), vipVstrReqIdProofList.getVIPVisitorRequestId(),
                            vipVstrReqIdProofList.getIdProofId(), vipVstrReqIdProofList.getIdProofName(), vipVstrReqIdProofList.getIdProofNo(), vipVstrReqIdProofList.getIdProofDoc(),
                            vipVstrReqIdProofList.getIdProofExt(), "", "");
                    visitorProofs.add(visitorProof);
                }
                // Builds the single visitor of this VIP request from the Vstr fields of the
                // request, its proofs and the null placeholders above.
                visitorDetails = new VisitorDetails(appointmentDetails.getVIPVisitorRequestId(), 0, appointmentDetails.getVstrFirstName(), appointmentDetails.getVstrLastName(),
                        appointmentDetails.getVstrEmailId(), appointmentDetails.getVstrISDCode(), appointmentDetails.getVstrMobileNo(), appointmentDetails.getVstrCompany(),
                        STDCode, phone, reqStatus, appointmentDetails.getVstrAddress1(), appointmentDetails.getVstrAddress2(), appointmentDetails.getVstrAddress3(), appointmentDetails.getVstrCity(),
                        appointmentDetails.getVstrState(), appointmentDetails.getVstrCountry(), appointmentDetails.getVstrPincode(), QRCode, gender, age, OTP, reqRemarks,
                        verifiedBy, verifiedDate, modifiedBy, appointment, false, false, false, false, false, false, null, visitorProofs, "");

                // The list and adapter are only set up when the request is present, so without it
                // the visitor list stays empty.
                mLstVisitors.add(visitorDetails);
                setVisitorListAdapter(mLstVisitors);
            }
        }
    }

    /**
     * Builds a new adapter on every call instead of notifying the old one, so callers pass the
     * full current list. This activity and mUserDetails are handed to the adapter; a null list
     * leaves the current adapter in place.
     */
    private void setVisitorListAdapter(ArrayList<VisitorDetails> lstVisitors) {
        if (lstVisitors != null) {
            mListAdapter = new EditRequestVisitorsListAdapter(this, lstVisitors,
                    null, null, null, this, mUserDetails, null);
            rvVisitors.setAdapter(mListAdapter);
        }
    }

    /**
     * Fetches the employees of the user's company for the host field. A server-side refusal shows
     * a popup whose runnable closes the screen. A transport failure only shows a snackbar on
     * btnView, which init passes as null.
     */
    private void getMembersList(final View btnView) {
        HashMap<String, Object> query = new HashMap<String, Object>();
        query.put("UserId", "");
        query.put("CompanyId", mUserDetails.getCompanyId());
        query.put("LastFetchedId", LAST_ID);
        query.put("TotalRecords", TOTAL_COUNT);
        query.put("FilterStr", "");

        Call<CommonResponse> call = RestClient.getApiInterface().getEmployeesList(Dependices.getDeviceImei(EditVipAppointmentActivity.this),
                Dependices.getDeviceToken(EditVipAppointmentActivity.this),
                Dependices.getApiToken(EditVipAppointmentActivity.this),
                "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), query);
        call.enqueue(new ResponseResolver<CommonResponse>(EditVipAppointmentActivity.this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The login token is saved before the success flag is checked, so even an
                // unsuccessful reply refreshes the stored token.
                Dependices.saveApiToken(EditVipAppointmentActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    // The data arrives as an untyped object; writing it to JSON and parsing it
                    // again with a TypeToken turns it into an ArrayList of UserDetails.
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
                    Helper.showErrorPopup(EditVipAppointmentActivity.this, commonResponse.getMessage(), false, closeScreen);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditVipAppointmentActivity.this, btnView, error.getMessage());
            }
        });
    }

    /**
     * Rebuilds both host maps and the autocomplete adapter from the list. A null or empty list
     * keeps whatever hosts were loaded before.
     */
    private void setHostList(ArrayList<UserDetails> lstEmployees) {
        if (lstEmployees != null && lstEmployees.size() > 0) {
            hmHosts = new HashMap<Integer, UserDetails>();
            hmDummyHosts = new HashMap<String, Integer>();
            arrHosts = new String[lstEmployees.size()];

            for (int i = 0; i < lstEmployees.size(); i++) {
                hmHosts.put(lstEmployees.get(i).getUserId(), lstEmployees.get(i));
                // The key matches the arrHosts entry built on the next line. Two employees with
                // the same display text leave only the later user id in the map.
                hmDummyHosts.put(lstEmployees.get(i).getFirstName().trim() + " " + lstEmployees.get(i).getLastName().trim() + " - " + lstEmployees.get(i).getBDBId().trim(), lstEmployees.get(i).getUserId());
                arrHosts[i] = lstEmployees.get(i).getFirstName().trim() + " " + lstEmployees.get(i).getLastName().trim() + " - " + lstEmployees.get(i).getBDBId().trim();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, arrHosts);
            // A threshold of 1 shows suggestions as soon as one character is typed.
            etHostName.setThreshold(1);
            etHostName.setAdapter(adapter);
        }
    }

    /**
     * Dispatches on the request code: image picker results go to the image chooser, edited
     * visitors replace their old entry, contact picks fill the add-visitor fields, and a picked
     * PDF is shown and copied.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Picker.PICK_IMAGE_DEVICE || requestCode == Picker.PICK_IMAGE_CAMERA) {
            mImageChooser.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == AppConstant.REQ_CODE_EDIT_VISITOR) {
            // Removes entries that share the edited visitor's id. For id 0, which is not yet
            // stored, an entry is only removed when its dummy text also matches. The edited
            // visitor is then appended and the adapter rebuilt, so an edited visitor with id 5
            // moves from its old place to the end.
            if (data != null) {
                VisitorDetails editedVisitor = (VisitorDetails) data.getSerializableExtra("VISITOR_DETAILS");

                int position = data.getIntExtra("POSITION", 0);
                if (editedVisitor != null) {
                    for (int i = 0; i < mLstVisitors.size(); i++) {
                        if (mLstVisitors.get(i).getAppointmentVisitorId() == editedVisitor.getAppointmentVisitorId()) {
                            if (mLstVisitors.get(i).getAppointmentVisitorId() != 0) {
                                mLstVisitors.remove(i);
                            } else {
                                if (mLstVisitors.get(i).getDummyText() != null &&
                                        mLstVisitors.get(i).getDummyText().equals(editedVisitor.getDummyText())) {
                                    mLstVisitors.remove(i);
                                }
                            }
                        }
                    }
                    // Dummy text is rebuilt from the possibly changed names, so the next id-0
                    // match compares against the new names.
                    editedVisitor.setDummyText(Util.getDummyText(editedVisitor.getFirstName(), editedVisitor.getLastName()));
                    mLstVisitors.add(editedVisitor);
                    setVisitorListAdapter(mLstVisitors);
                }
            }
        } else if (requestCode == 8666) {
            if (resultCode == RESULT_OK) {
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
        } else if (requestCode == READ_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                uri = data.getData();
                Log.i("TAG", "Uri: " + uri.toString());
                Log.i("TAG", "Uri: " + path);
                // showDocument only reads the document's metadata and swaps the icon to the PDF
                // image; the copy below produces the local file that the upload reads.
                showDocument(uri);
                // Copy the picked document into a local file for upload.
                try {
                    boolean copied = copyDocumentToFile(uri);
                    Log.d("TAG", "Input stream = " + copied);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Shows an editable copy of the imported contact. The values already set in onActivityResult
     * stay in the form, and the dialog's confirm button overwrites them with the edited versions.
     */
    private void confirmContact(String isd, String mobileNo, String firstName, String lastName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditVipAppointmentActivity.this);
        builder.setView(getContactConfirmationView(isd, mobileNo, firstName, lastName));
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Inflates the confirmation layout, marks its labels through Helper.fromHtml and pre-fills the
     * four inputs with the imported values.
     */
    private View getContactConfirmationView(String isd, String mobileNo, String firstName, String lastName) {
        View confView = LayoutInflater.from(this).inflate(R.layout.confirm_contactdetails_dialogue, null, false);
        LinearLayout layout_Cnfirm_Body = confView.findViewById(R.id.ll_Cnfirm_Body);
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

                // Values are trimmed before they overwrite the form fields, then the shared static
                // dialog is closed.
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
     * Either removes the favourite whose id is stored under this visitor's key, or builds a
     * favourite record from the visitor and sends it. The star image passed in is updated by
     * whichever network call runs.
     */
    public void toggleFavourite(VisitorDetails visitorDetails, final ImageView ivFavorite, boolean isFavoriteAlreadyAdded) {
        if (isFavoriteAlreadyAdded) {
            // The key is first + last + mobile + address1 with no separator, the same key
            // addVisitorToFavourite uses when it stores the id returned by the server.
            int visitorId = hmFavoriteIds.get(visitorDetails.getFirstName() + "" + visitorDetails.getLastName() + "" + visitorDetails.getMobile() + "" + visitorDetails.getAddress1());
            removeVisitorFromFavourite(null, visitorId, ivFavorite);
        } else {
            HashMap<String, Object> visitor = new HashMap<String, Object>();
            // Id 0 asks the server to create a new favourite. The photo field is sent as null
            // because the photo travels separately through UploadImage once the new id is known.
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
            // Each appointment proof is copied with its appointment ids placed in the favourite id
            // keys, along with its document, extension and modification data.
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

            // Only a non-null, non-empty photo string leads to a photo upload after the favourite
            // is created.
            String imageSelected = "";
            if (visitorDetails.getAppointmentVstrPhoto() != null
                    && visitorDetails.getAppointmentVstrPhoto().getPhoto() != null
                    && !visitorDetails.getAppointmentVstrPhoto().getPhoto().isEmpty()) {
                imageSelected = visitorDetails.getAppointmentVstrPhoto().getPhoto();
            }
            addVisitorToFavourite(null, visitor, imageSelected, ivFavorite);
        }
    }

    /**
     * Deletes the favourite with the given id. Success switches the star to its outline image and
     * shows a confirmation. A refusal shows the server message, and a transport failure shows a
     * snackbar.
     */
    private void removeVisitorFromFavourite(final View btnView, int visitorId, final ImageView ivFavorite) {
        Call<CommonResponse> call = RestClient.getApiInterface().removeFromFavorite(Dependices.getDeviceImei(EditVipAppointmentActivity.this),
                Dependices.getDeviceToken(EditVipAppointmentActivity.this),
                Dependices.getApiToken(EditVipAppointmentActivity.this),
                "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), visitorId);
        call.enqueue(new ResponseResolver<CommonResponse>(EditVipAppointmentActivity.this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(EditVipAppointmentActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess() && !commonResponse.hasError()) {
                    ivFavorite.setImageResource(R.drawable.ic_star_border_black_24dp);
                    Helper.showErrorPopup(EditVipAppointmentActivity.this, getString(R.string.visitor_remove_favorite_success), false, null);
                } else {
                    Helper.showErrorPopup(EditVipAppointmentActivity.this, commonResponse.getMessage(), true, null);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditVipAppointmentActivity.this, btnView, error.getMessage());
            }
        });
    }

    /**
     * Sends the favourite record and, on success, parses the returned FavVisitorDetails to get its
     * new id. When a photo was given, isFavouriteVisitor is set before UploadImage starts so that
     * upload goes out as a favourite photo; onPostExecute clears the flag.
     */
    private void addVisitorToFavourite(final View btnView, HashMap<String, Object> hmVisitorDtls, final String imageString, final ImageView ivFavorite) {
        Call<CommonResponse> call = RestClient.getApiInterface().addToFavourite(Dependices.getDeviceImei(EditVipAppointmentActivity.this),
                Dependices.getDeviceToken(EditVipAppointmentActivity.this),
                Dependices.getApiToken(EditVipAppointmentActivity.this),
                "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), hmVisitorDtls);
        call.enqueue(new ResponseResolver<CommonResponse>(EditVipAppointmentActivity.this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(EditVipAppointmentActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess() && !commonResponse.hasError()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    final FavVisitorDetails mResponse = gson.fromJson(jsonString, FavVisitorDetails.class);
                    if (!imageString.isEmpty()) {
                        isFavouriteVisitor = true;
                        new UploadImage().execute(String.valueOf(mResponse.getFavoriteVisitorId()), imageString, "");
                    }
                    // Stores the id only when the key is still absent, so a repeated add of the
                    // same visitor keeps the first id recorded.
                    if (hmFavoriteIds.get(mResponse.getFirstName() + "" + mResponse.getLastName() + "" + mResponse.getMobile() + "" + mResponse.getAddress1()) == null) {
                        hmFavoriteIds.put(mResponse.getFirstName() + "" + mResponse.getLastName() + "" + mResponse.getMobile() + "" + mResponse.getAddress1(), mResponse.getFavoriteVisitorId());
                    }
                    ivFavorite.setImageResource(R.drawable.ic_star_black_24dp);
                    Helper.showErrorPopup(EditVipAppointmentActivity.this, getString(R.string.visitor_add_favorite_success), false, null);
                } else {
                    Helper.showErrorPopup(EditVipAppointmentActivity.this, commonResponse.getMessage(), true, null);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditVipAppointmentActivity.this, btnView, error.getMessage());
            }
        });
    }


    /**
     * Routes taps on the toolbar, date and time fields, document button and document icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.toolbar_iv_back:
                finish();
                break;

            case R.id.btnEditVipSelectDocument:
                performFileSearch();
                break;
            // The edit request is only sent when the whole form passes isValidAppointmentForm.
            case R.id.toolbar_iv_done:
                if (isValidAppointmentForm()) {
                    updateAppointment(v);
                }
                break;

            case R.id.create_appointment_et_start_date:
                showDatePicker(etStartDate, "startDate");
                break;

            case R.id.create_appointment_et_end_date:
                showDatePicker(etEndDate, "endDate");
                break;

            case R.id.create_appointment_et_start_time:
                showTimePicker(etStartTime, "startTime");
                break;

            case R.id.create_appointment_et_end_time:
                showTimePicker(etEndTime, "endTime");
                break;
            // Builds the document link from device id, device token, login token, request id and
            // member id. The T value, built from the current time in milliseconds, gives each tap
            // a different link. The link is opened as a PDF, and a toast is shown when no app can
            // view it.
            case R.id.edit_appointment_vip_ivDocument:
                String url = BuildConfig.GET_DOCUMENT +
                        "UuId=" + Dependices.getDeviceImei(EditVipAppointmentActivity.this) + "&" +
                        "FcmId=" + Dependices.getDeviceToken(EditVipAppointmentActivity.this) + "&" +
                        "LoginToken=" + Dependices.getApiToken(EditVipAppointmentActivity.this) + "&" +
                        "ApiKey=" + "1234567890" + "&" +
                        "VIPVisitorRequestId=" + appointmentDetails.getVIPVisitorRequestId() + "&" +
                        "RequestType=" + "Mobile" + "&" +
                        "BdbId=" + mUserDetails.getBDBId() + "&" +
                        "T=" + System.currentTimeMillis() + "ab";
                Log.d("TAG", "Documet requested for VIPVisitorRequestId = " + appointmentDetails.getVIPVisitorRequestId());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndTypeAndNormalize(Uri.parse(url), "application/pdf");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No Document found", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Turns the form's date and time into UTC strings by parsing them with "dd MMM yyyy hh:mm a",
     * which is the format showDatePicker and onTimeSet write. Host names come from the loaded
     * request, not from etHostName. Visitor fields come only from the first list entry.
     */
    private void updateAppointment(View v) {
        String startDateTimeInUTC = DateTimeUtil.getUTCDateFromDate(Util.getText(etStartDate) + " " + Util.getText(etStartTime), "dd MMM yyyy hh:mm a");
        String endDateTimeInUTC = DateTimeUtil.getUTCDateFromDate(Util.getText(etEndDate) + " " + Util.getText(etEndTime), "dd MMM yyyy hh:mm a");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("VIPVisitorRequestId", appointmentDetails.getVIPVisitorRequestId());
        map.put("ApptStartDateTime", startDateTimeInUTC);
        map.put("ApptEndDateTime", endDateTimeInUTC);
        map.put("ApptRemarks", etRemarks.getText().toString().trim());
        map.put("ModifiedDate", "");
        map.put("CompanyOfficeNo", "");
        map.put("HostFirstName", appointmentDetails.getHostFirstName());
        map.put("HostLastName", appointmentDetails.getHostLastName());
        // Same on-behalf rule as getIntentData: an empty on-behalf id falls back to the member's
        // BDB id.
        map.put("OnBehalfBDBId", appointmentDetails.getOnBehalfBDBId().isEmpty() ? appointmentDetails.getBDBId() : appointmentDetails.getOnBehalfBDBId());
        map.put("ISDCode", "");
        map.put("RequestedOn", DateTimeUtil.getCurrentDateTimeInUTC());
        map.put("RequestedFrom", "Member");
        map.put("RequestedBy", mUserDetails.getFirstName() + " " + mUserDetails.getLastName());
        map.put("ClientIp", "");
        // Every edit sends the host status as Pending, with empty status remarks and date.
        map.put("HostReqStatus", AppConstant.APPOINTMENT_STATUS.Pending.toString());
        map.put("HostReqStatusRemarks", "");
        map.put("HostReqStatusModifiedDateTime", "");
        map.put("CompanyName", mUserDetails.getCompanyName());
        map.put("NoOfVisitors", mLstVisitors.size());
        map.put("IsGroupAppointment", false);
        map.put("BdbId", mUserDetails.getBDBId());
        map.put("CompanyId", mUserDetails.getCompanyId());
        // The document field is sent as null; the picked PDF is uploaded afterwards through
        // UploadImage, keyed by the request id in the response.
        map.put("VipVstrReqDocument", null);

        map.put("VstrISDCode", mLstVisitors.get(0).getISDCode());
        map.put("VstrMobileNo", mLstVisitors.get(0).getMobile());
        map.put("VstrFirstName", mLstVisitors.get(0).getFirstName());
        map.put("VstrLastName", mLstVisitors.get(0).getLastName());
        map.put("VstrEmailId", mLstVisitors.get(0).getEmail());
        map.put("VstrCompany", mLstVisitors.get(0).getCompany());
        map.put("VstrAddress1", mLstVisitors.get(0).getAddress1());
        map.put("VstrAddress2", mLstVisitors.get(0).getAddress2());
        map.put("VstrAddress3", mLstVisitors.get(0).getAddress3());
        map.put("VstrPincode", mLstVisitors.get(0).getPinCode());
        map.put("VstrCountry", mLstVisitors.get(0).getCountry());
        map.put("VstrState", mLstVisitors.get(0).getState());
        map.put("VstrCity", mLstVisitors.get(0).getCity());

        HashMap<String, Object> visitorPhoto = new HashMap<String, Object>();
        // A non-empty photo string is kept in hmImages under the visitor key, and the request
        // itself carries null photo content, so the image only reaches the server through the
        // upload that follows.
        VisitorPhoto photo = mLstVisitors.get(0).getAppointmentVstrPhoto();
        if (photo != null
                && photo.getPhoto() != null
                && !photo.getPhoto().isEmpty()) {
            String dummyText = mLstVisitors.get(0).getFirstName() + "" + mLstVisitors.get(0).getLastName() + "" + mLstVisitors.get(0).getAddress1() + "" + mLstVisitors.get(0).getCountry();
            hmImages.put(dummyText,photo.getPhoto());
        }
        // Existing photo ids are sent when the visitor has a photo object, and zeros are sent when
        // it does not.
        if (photo != null) {
            visitorPhoto.put("VIPVisitorReqPhotoId", photo.getAppointmentRequestPhotoId());
            visitorPhoto.put("VIPVisitorRequestId", photo.getAppointmentVisitorId());
            visitorPhoto.put("Photo", null);
            visitorPhoto.put("Photo50KB", null);
        } else {
            visitorPhoto.put("VIPVisitorReqPhotoId", 0);
            visitorPhoto.put("VIPVisitorRequestId", 0);
            visitorPhoto.put("Photo", null);
            visitorPhoto.put("Photo50KB", null);
        }
        map.put("VipVstrReqPhoto", visitorPhoto);

        ArrayList<HashMap<String, Object>> visitorProofs = new ArrayList<HashMap<String, Object>>();
        for (int j = 0; j < mLstVisitors.get(0).getApptVstrIdProofs().size(); j++) {
            HashMap<String, Object> visitorProof = new HashMap<String, Object>();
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
        map.put("VipVstrReqIdProofList", visitorProofs);

        map.put("VIPVisitorReqStatus", null);
        map.put("VIPVisitorsBlacklistedList", null);
        map.put("IsVIPVisitorReqEditable", true);
        map.put("IsAllowedToApproveReject", true);
        map.put("CreatedBy", mUserDetails.getUserName());
        map.put("GroupId", 0);

        Call<CommonResponse> call = RestClient.getApiInterface().editVipAppointment(Dependices.getDeviceImei(EditVipAppointmentActivity.this),
                Dependices.getDeviceToken(EditVipAppointmentActivity.this),
                Dependices.getApiToken(EditVipAppointmentActivity.this),
                "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), map);
        // On success it stores the request and group ids, shows the success popup with a runnable
        // that sets the result and closes the screen, and then starts any uploads. A refusal shows
        // the server message.
        call.enqueue(new ResponseResolver<CommonResponse>(EditVipAppointmentActivity.this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(EditVipAppointmentActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess() && !commonResponse.hasError()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    final VipCreateDetails mResponse = gson.fromJson(jsonString, VipCreateDetails.class);
                    appointmentId = mResponse.getVIPVisitorRequestId();
                    apptGroupId = mResponse.getGroupId();
                    Runnable closeScreen = new Runnable() {
                        @Override
                        public void run() {
                            setResult(AppConstant.REQ_CODE_VIP_VISITOR_UPDATED);
                            finish();
                        }
                    };
                    Helper.showErrorPopup(EditVipAppointmentActivity.this, getString(R.string.vip_appt_updated_success), false, closeScreen);

                    // If a photo upload starts, the mail waits for UploadImage.onPostExecute;
                    // otherwise it is requested here. A PDF alone does not delay it: with no
                    // photo, SendMail runs now, and the document upload's completion then finds
                    // sentMailOnce set.
                    boolean sendMail = checkUploadImage(mResponse);
                    checkUploadDocument(mResponse);
                    if (sendMail)
                        SendMail();
                } else {
                    Helper.showErrorPopup(EditVipAppointmentActivity.this, commonResponse.getMessage(), true, null);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(EditVipAppointmentActivity.this, null, error.getMessage());
            }
        });
    }

    /**
     * Rebuilds the hmImages key from the response's visitor fields. Returns false after starting a
     * photo upload, so the caller leaves the mail to the upload's completion. If the server's
     * values for any of the four fields differ from what was sent, no photo is found and it
     * returns true.
     */
    private boolean checkUploadImage(VipCreateDetails vipCreateDetails) {
        boolean sendMail = true;
        String dummyText = vipCreateDetails.getVstrFirstName() + "" + vipCreateDetails.getVstrLastName() + "" + vipCreateDetails.getVstrAddress1() + "" + vipCreateDetails.getVstrCountry();
        if (hmImages.get(dummyText)!=null) {
            new UploadImage().execute(String.valueOf(vipCreateDetails.getVIPVisitorRequestId()), hmImages.get(dummyText),"");
            sendMail = false;
        }
        return sendMail;
    }
    /**
     * Passes an empty path and "Document" as the third argument, so UploadImage takes its document
     * branch and uploads the activity's file field under the request id.
     */
    private void checkUploadDocument(VipCreateDetails vipCreateDetails) {
        if (uri!=null){
            new UploadImage().execute(String.valueOf(vipCreateDetails.getVIPVisitorRequestId()), "", "Document");
        }
    }

    /**
     * The picker's month is zero-based, hence the +1: day 5, month index 2 becomes "5/3/<year>",
     * which is parsed as dd/MM/yyyy and shown as "05 Mar <year>". Choosing a start date also
     * copies it into the end date.
     */
    private void showDatePicker(final EditText etDate, final String dateField) {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                String formattedDate = DateTimeUtil.convertDate(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year, "dd/MM/yyyy", "dd MMM yyyy");
                if (formattedDate != null && !"".equals(formattedDate)) {
                    etDate.setText(formattedDate);
                }

                if (dateField.equals("startDate")) {
                    etEndDate.setText(formattedDate);
                }
            }
        };

        DatePickerFragment.newInstance(listener, true, 0).show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Opens the material time picker at the current time in 12-hour mode. The target field and
     * field name are stored first because onTimeSet only receives the chosen time.
     */
    public void showTimePicker(final EditText etTime, final String timeField) {
        mEtTime = etTime;
        mTimeField = timeField;

        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(EditVipAppointmentActivity.this,
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);

        // Restricts selectable values to the steps set by the AppConstant interval constants.
        tpd.setTimeInterval(AppConstant.HOURS_INTERVAL, AppConstant.MINUTES_INTERVAL, AppConstant.SECONDS_INTERVAL);
        tpd.show(getFragmentManager(), "Timepickerdialog");

    }

    /**
     * Checks rules in order and stops at the first failure: host, start date, start time, end
     * date, end time, vehicle number when parking is checked, at least one visitor, and no
     * repeated mobile numbers. The empty-field checks pass their message to
     * ValidateEditText.genericEmpty; the other failures show a snackbar here.
     */
    private boolean isValidAppointmentForm() {
        boolean isValidForm = true;
        if (etHostName.getText().toString().trim().isEmpty()) {
            isValidForm = false;
            Helper.showErrorSnackbar(this, null, getString(R.string.error_no_host_name));
        } else if (!ValidateEditText.genericEmpty(null, etStartDate, getString(R.string.error_no_start_date))) {
            isValidForm = false;
        } else if (!ValidateEditText.genericEmpty(null, etStartTime, getString(R.string.error_no_start_time))) {
            isValidForm = false;
        } else if (!ValidateEditText.genericEmpty(null, etEndDate, getString(R.string.error_no_end_date))) {
            isValidForm = false;
        } else if (!ValidateEditText.genericEmpty(null, etEndTime, getString(R.string.error_no_end_time))) {
            isValidForm = false;
        } else if (cbParking.isChecked() && Util.getText(etVehicleNo).trim().isEmpty()) {
            isValidForm = false;
            Helper.showErrorSnackbar(this, null, getString(R.string.error_vehicle_no_field_empty));
        } else if (mLstVisitors == null || mLstVisitors.size() == 0) {
            isValidForm = false;
            Helper.showErrorSnackbar(this, null, getString(R.string.error_no_visitor));
        } else if (Helper.isAnySameMobileNoAdded(mLstVisitors)) {
            isValidForm = false;
            Helper.showErrorSnackbar(this, null, getString(R.string.error_duplicate_mobile_no));
        } else if (hmHosts == null || hmDummyHosts == null) {
            isValidForm = false;
        }
        return isValidForm;
    }

    /**
     * Formats the 24-hour pick as 12-hour text: 14 and 5 become "14:5", which is parsed as HH:mm
     * and shown as "02:05 PM". A start time also fills the end time with the later value computed
     * by DateTimeUtil.convertIncrementerDate.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

        String formattedTime = DateTimeUtil.convertDate(hourOfDay + ":" + minute, "HH:mm", "hh:mm a");
        if (formattedTime != null && !"".equals(formattedTime)) {
            mEtTime.setText(formattedTime);
        }

        if (mTimeField.equals("startTime")) {
            String formattedIncresedTime = DateTimeUtil.convertIncrementerDate((hourOfDay) + ":" + minute, "HH:mm", "hh:mm a");
            if (formattedIncresedTime != null && !"".equals(formattedIncresedTime)) {
                etEndTime.setText(formattedIncresedTime);
            }
        }
    }

    /**
     * Logged-in member loaded in init; supplies the company id, BDB id and names for every request
     * in this class.
     */
    private UserDetails mUserDetails;

    /**
     * Asks the server to send the update mail for appointmentId. sentMailOnce is set before the
     * call, so uploads that finish afterwards skip their own request. The result is only logged
     * and never shown to the user.
     */
    private void SendMail() {
        final int dataToPass = appointmentId;
        sentMailOnce = true;
        Log.d("TAG", "\n Appointment id =" + appointmentId + "\n Appointment Group ID = " + apptGroupId);
        Call<CommonResponse> call = RestClient.getApiInterface().sendVipMail(Dependices.getDeviceImei(EditVipAppointmentActivity.this),
                Dependices.getDeviceToken(EditVipAppointmentActivity.this),
                Dependices.getApiToken(EditVipAppointmentActivity.this),
                "Mobile", "1234567890", "Android",
                dataToPass, "U", mUserDetails.getBDBId());
        call.enqueue(new ResponseResolver<CommonResponse>(EditVipAppointmentActivity.this,
                false, false) {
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
     * Background upload. params[0] is the request or favourite id, params[1] is the photo value,
     * and params[2] is empty for a photo or non-empty for the picked document. Flags set in
     * doInBackground are read in onPostExecute on the main thread.
     */
    private class UploadImage extends  AsyncTask<String,Void,Void>{
        boolean isUploadedImage = false;
        boolean isUploadedDocument = false;
        boolean isDocument = false;

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        protected Void doInBackground(String... params) {
            File photoFile = new File(params[1]);
            String doc = params[2];

            // An empty third parameter means a photo upload, otherwise the picked document is uploaded.
            if (doc.isEmpty()) {
                // isFavouriteVisitor is read on the background thread; addVisitorToFavourite sets
                // it before execute so the photo goes out as a favourite photo.
                isUploadedImage = FileTransferHelper.uploadFile(EditVipAppointmentActivity.this, params[0],mUserDetails.getBDBId(), photoFile, isFavouriteVisitor, true);
            }else {
                Log.d("TAG","Document uploading ..................................");
                isDocument = true;
                // Needs the file written by copyDocumentToFile. Any exception is swallowed and
                // leaves isUploadedDocument false, which onPostExecute reports with a toast.
                try {
                    if (EditVipAppointmentActivity.this.file.exists()) {
                        isUploadedDocument = FileTransferHelper.uploadDocument(EditVipAppointmentActivity.this,params[0],mUserDetails.getBDBId(), EditVipAppointmentActivity.this.file);

                    }
                } catch (Exception e) {}
            }

            return null;
        }

        /**
         * Clears the favourite flag and reports a failed document upload. The mail is requested
         * only after an edit has set appointmentId, so a favourite photo upload before any edit
         * sends no mail.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            isFavouriteVisitor = false;
            if (isDocument && !isUploadedDocument) {
                Toast.makeText(EditVipAppointmentActivity.this, "Document not uploaded", Toast.LENGTH_LONG).show();
            }
            if (appointmentId > 0) {
                if (!sentMailOnce) {
                    SendMail();
                }
            }
        }
    }

    /**
     * Opens the system document picker restricted to openable PDFs, with the local-only extra set;
     * the result comes back under READ_REQUEST_CODE.
     */
    public void performFileSearch() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    /**
     * Queries the chosen document's data path, display name and size. A missing data column gives
     * index -1 and a null path, and a null size is logged as "Unknown". The cursor is closed in
     * finally, and the only visible effect is the PDF icon.
     */
    private void showDocument(Uri documentUri) {
        String[] projection = {
                MediaStore.Files.FileColumns.DATA,
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE
        };

        // Query to get details of document selected
        Cursor cursor = getContentResolver().query(documentUri, projection, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The display name is provider-specific and might not be the file name.
                    String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    Log.i("TAG", "Display Name: " + displayName);

                    int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    String path = index < 0 ? null : cursor.getString(index);
                    Log.d("TAG", "File path = " + path + " index = " + index);
                    ivDocument.setImageDrawable(getResources().getDrawable(R.drawable.pdf));

                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    String size = null;
                    if (!cursor.isNull(sizeIndex)) {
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
    }

    /**
     * Streams the document into the file from Util.getOutputFile in 8 KB chunks, writing only the
     * bytes read each time. It returns true whenever it finishes; an IOException goes back to
     * onActivityResult, which prints it.
     */
    private boolean copyDocumentToFile(Uri uri) throws IOException {
        file = Util.getOutputFile();
        InputStream inputStream = getContentResolver().openInputStream(uri);
        // write the inputStream to a FileOutputStream
        OutputStream outputStream = new FileOutputStream(file);

        //create a buffer
        byte[] buffer = new byte[8192];
        int bytesRead;

        //read bytes from stream, and store them in buffer
        while((bytesRead = inputStream.read(buffer)) != -1){
            //Writes bytes from the specified byte array to this file output stream
            outputStream.write(buffer, 0, bytesRead);
        }

        inputStream.close();
        outputStream.close();
        return true;
    }

    /**
     * Request code for the storage permission prompt started in requestStoragePermission.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;

    /**
     * Returns at once when read access is already granted; otherwise asks for it with
     * STORAGE_PERMISSION_CODE, whether or not a rationale would be shown.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //If the user has denied the permission previously your code will come to this block
        }
        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);


    }


}
