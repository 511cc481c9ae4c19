/*
 * Shows the visitors currently on the premises for the signed-in user's company, fetched from a
 * REST endpoint into a RecyclerView, and drives the host activity's toolbar search. onAttach
 * stores the context, which the code later casts to HomeActivity. onCreateView wires the views and
 * reads the dashboard flag. onResume starts a fetch with the current search string. The
 * search-field drawable and the toolbar back arrow also re-run the fetch, and each successful
 * response either installs a fresh adapter or shows the server's message in the error text view. A
 * static helper rebuilds a whole appointment as an edit request that marks it and all its visitors
 * cancelled, then sends it.
 */
package info.renmeren.bdbmember.fragments;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.adapter.VisitorOnPremiseAdapter;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.AppointmentDetails;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.model.VisitorOnPremiseData;
import info.renmeren.bdbmember.model.VisitorProof;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.retrofit.RestClient;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.viratallottee.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class VisitorOnPremiseFragment extends BaseFragment {


    /**
     * Assigned only in onAttach. It is cast to HomeActivity throughout, so the host must be that
     * activity. onAttach runs before onCreateView, so it is set by the time intViews uses it.
     */
    private Context mContext;
    /**
     * Replaced wholesale by the parsed list on each successful fetch, not appended to.
     */
    private ArrayList<VisitorOnPremiseData> mLstAppointments = new ArrayList<VisitorOnPremiseData>();
    /**
     * Cleared in onDetach so the fragment stops referring to the activity once detached.
     */
    private OnFragmentInteractionListener mListener;
    private UserDetails mUserDetails;
    private RecyclerView rvAppointments;
    private TextView tvErrorMsg;
    /**
     * LAST_ID and TOTAL_COUNT go out as LastFetchedId and TotalRecords. Nothing here changes them,
     * so each request sends 0 and 100.
     */
    private int LAST_ID = 0;
    private int TOTAL_COUNT = 100;
    /**
     * Holds the last text submitted from the search field and is reset by the back arrow. onResume
     * reuses it, so returning to this screen repeats the last search.
     */
    private String searchString = "";
    private Dialog dialog;
    private boolean isManualClearText = false;
    /**
     * When true, each fetch sends the current UTC time as both FromDate and ToDate. Otherwise both
     * are sent as empty strings.
     */
    private boolean isFromDashBoard = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_visitor_on_premises, container, false);
        intViews(view);
        Bundle bundle = getArguments();
        // With no arguments, isFromDashBoard keeps its default of false.
        if(bundle != null) {
            isFromDashBoard = bundle.getBoolean("IS_FROM_DASHBOARD", false);
        }
        return view;
    }

    private void intViews(View parentView) {
        rvAppointments = parentView.findViewById(R.id.fragment_visitor_on_premises_rv);
        tvErrorMsg = parentView.findViewById(R.id.fragment_visitor_on_premises);


        // Uses mContext, which is already set because onAttach precedes onCreateView.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rvAppointments.setLayoutManager(mLayoutManager);
        rvAppointments.setItemAnimator(new DefaultItemAnimator());
        // Read once per view creation. Its CompanyId and BDBId are sent with every fetch.
        mUserDetails = Dependices.getUserDetails(mContext);

        ((HomeActivity)mContext).sIvSearch.setOnClickListener(this);
        ((HomeActivity)mContext).ivSearchBack.setOnClickListener(this);

        ((HomeActivity)mContext).etSearch.setHint("Visitor name/Visitor mobile no/Visitor company/Person to meet");
        ((HomeActivity)mContext).etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom drawables in that
                // order, so index 2 is the right-hand icon.
                final int DRAWABLE_RIGHT = 2;

                // A tap on the right-hand drawable runs the search
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a search tap when its raw x is at or beyond the field's
                    // right edge minus the drawable width. For example, with a right edge of 1080
                    // and a 64-pixel icon, any x of 1016 or more triggers it.
                    if(event.getRawX() >= (((HomeActivity)mContext).etSearch.getRight() - ((HomeActivity)mContext).etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        searchString = ((HomeActivity)mContext).etSearch.getText().toString();
                        getVisitorOnPremises(null, searchString, true);
                        // Returning true consumes the tap so the field does not also handle it.
                        // The false below lets ordinary touches, such as cursor placement, reach
                        // the EditText.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.toolbar_iv_search:
                // Opening the search empties the field and swaps the main toolbar for the search
                // bar.
                isManualClearText = true;
                ((HomeActivity)mContext).etSearch.setText("");
                ((HomeActivity)mContext).rlMain.setVisibility(View.GONE);
                ((HomeActivity)mContext).llSearch.setVisibility(View.VISIBLE);
                break;
            // The back arrow hides the keyboard, restores the main toolbar, and resets both the
            // VIP switch and the search string. It then reloads the unfiltered list.
            case R.id.toolbar_iv_search_back:
                Helper.hideKeyboard(mContext, ((HomeActivity)mContext).etSearch);
                ((HomeActivity)mContext).rlMain.setVisibility(View.VISIBLE);
                ((HomeActivity)mContext).llSearch.setVisibility(View.GONE);
                ((HomeActivity)mContext).swt_vip.setChecked(false);
                searchString = "";
                getVisitorOnPremises(null, searchString, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is stored only in this branch. Any other host throws, so an attached fragment
        // always has a context that implements the listener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mContext = context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Does nothing for a null or empty list. The caller handles that case by showing the error
     * text. Each call builds a new adapter that receives this fragment, rather than updating the
     * existing one.
     */
    private void setAppointmentListAdapter(ArrayList<VisitorOnPremiseData> lstAppointments) {
        if (lstAppointments != null && lstAppointments.size() > 0) {
            tvErrorMsg.setVisibility(View.GONE);
            rvAppointments.setVisibility(View.VISIBLE);
            VisitorOnPremiseAdapter mListAdapter = new VisitorOnPremiseAdapter(mContext, lstAppointments,this);
            rvAppointments.setAdapter(mListAdapter);
        }
    }

    /**
     * Static, so it works only through the passed context, which the success path casts to
     * HomeActivity. It mirrors every visitor and ID proof of the appointment into maps for the
     * edit endpoint, with the cancellation reason and status filled in.
     */
    static void cancelAppointment(final Context context, UserDetails userDetails, final View btnView, AppointmentDetails appointmentDetails, String reason) {
        // Convert the appointment details to the edit appointment API format
        ArrayList<HashMap<String, Object>> listVisitors = new ArrayList<>();

        // Each visitor is copied field by field unchanged, except ReqStatus, which is forced to
        // Cancelled.
        for (int i=0; i<appointmentDetails.getAppointmentVstr().size(); i++) {
            VisitorDetails visitorDetails = appointmentDetails.getAppointmentVstr().get(i);
            HashMap<String, Object> visitor =new HashMap<>();
            visitor.put("AppointmentVisitorId", visitorDetails.getAppointmentVisitorId());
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
            visitor.put("PinCode",visitorDetails.getPinCode());
            visitor.put("PrimaryVisitor",visitorDetails.isPrimaryVisitor());
            visitor.put("AppointmentId",visitorDetails.getAppointmentId());
            visitor.put("QRCode", visitorDetails.getQRCode());
            visitor.put("Gender", visitorDetails.getGender());
            visitor.put("Age",visitorDetails.getAge());
            visitor.put("OTP", visitorDetails.getOTP());
            visitor.put("ReqStatus", AppConstant.VISITOR_STATUS.Cancelled.toString());
            visitor.put("ReqRemarks", visitorDetails.getReqRemarks());
            visitor.put("VerifiedBy", visitorDetails.getVerifiedBy());
            visitor.put("VerifiedDate", visitorDetails.getVerifiedDate());
            visitor.put("IsDeleted", visitorDetails.isDeleted());
            visitor.put("ModifiedBy", visitorDetails.getModifiedBy());
            visitor.put("Appointment", visitorDetails.getAppointment());

            // The photo entry carries only the visitor id, with id 0 and null Photo and
            // ModifiedDate, so no image data is sent.
            HashMap<String, Object> visitorPhoto =new HashMap<>();
            visitorPhoto.put("AppointmentRequestPhotoId", 0);
            visitorPhoto.put("AppointmentVisitorId", visitorDetails.getAppointmentVisitorId());
            visitorPhoto.put("Photo", null);
            visitorPhoto.put("ModifiedDate", null);
            visitor.put("AppointmentVstrPhoto", visitorPhoto);

            //PROOF LIST
            ArrayList<HashMap<String, Object>> visitorProofs = new ArrayList<>();
            // ID proofs are copied unchanged into a list under ApptVstrIdProofs.
            for (int j=0; j<visitorDetails.getApptVstrIdProofs().size(); j++) {
                HashMap<String, Object> visitorProof =new HashMap<>();
                VisitorProof proof = visitorDetails.getApptVstrIdProofs().get(j);
                visitorProof.put("AppointmentVisitorProofId", proof.getAppointmentVisitorProofId());
                visitorProof.put("AppointmentVisitorId", proof.getAppointmentVisitorId());
                visitorProof.put("IdProofId", proof.getIdProofId());
                visitorProof.put("IdProofName", proof.getIdProofName());
                visitorProof.put("IdProofNo", proof.getIdProofNo());
                visitorProof.put("IdProofDoc",proof.getIdProofDoc());
                visitorProof.put("IdProofExt",proof.getIdProofExt());
                visitorProof.put("ModifiedBy", proof.getModifiedBy());
                visitorProof.put("ModifiedDate", proof.getModifiedDate());
                visitorProofs.add(visitorProof);
            }
            visitor.put("ApptVstrIdProofs", visitorProofs);
            listVisitors.add(visitor);

        }


        // Several appointment fields are sent as empty strings rather than the stored values. The
        // reason goes into both ApptRemarks and HostReqStatusRemarks, next to a Cancelled status
        // stamped with the current UTC time.
        HashMap<String, Object> map =new HashMap<>();
        map.put("AppointmentId", appointmentDetails.getAppointmentId());
        map.put("ApptStartDateTime",appointmentDetails.getApptStartDateTime());
        map.put("ApptEndDateTime",appointmentDetails.getApptEndDateTime());
        map.put("ApptNote","");
        map.put("ApptSubject","");
        map.put("ApptRemarks",reason);
        map.put("ModifiedDate","");
        map.put("AllotteeOfficeNo","");
        map.put("AllotteeQBCNo","");
        map.put("HostFirstName",appointmentDetails.getHostFirstName());
        map.put("HostLastName",appointmentDetails.getHostLastName());
        map.put("HostEmail",appointmentDetails.getHostEmail());
        map.put("OnBehalfBDBId",appointmentDetails.getOnBehalfBDBId());
        map.put("ISDCode","");
        map.put("HostMobile",appointmentDetails.getHostMobile());
        map.put("ApptRequestedOn",appointmentDetails.getApptRequestedOn());
        map.put("ApptRequestedFrom","Mobile");
        map.put("ClientIp","");
        map.put("HostReqStatus", AppConstant.APPOINTMENT_STATUS.Cancelled.toString());
        map.put("HostReqStatusRemarks",reason);
        map.put("HostReqStatusModifiedDateTime",DateTimeUtil.getCurrentDateTimeInUTC());
        map.put("VisitorParkingRequired",appointmentDetails.getVisitorParkingRequired());
        map.put("AllotteeName",appointmentDetails.getCompanyName());
        map.put("VehicleRegistrationNo",appointmentDetails.getVehicleRegistrationNo());
        map.put("ApptRequestedBy","Member");
        // Derived from the visitor list, so an appointment with 3 visitors sends NoOfVisitors 3
        // alongside three entries in AppointmentVstr.
        map.put("NoOfVisitors",appointmentDetails.getAppointmentVstr().size());
        map.put("IsGroupAppointment",appointmentDetails.isGroupAppointment());
        map.put("BdbId",appointmentDetails.getBDBId());
        map.put("CompanyId",appointmentDetails.getCompanyId());
        map.put("CompanyName","");
        map.put("AppointmentVstr",listVisitors);

        // The request carries device id, device token and API token from Dependices, three fixed
        // literal strings, and the user's BDB id, followed by the body map.
        Call<CommonResponse> call = RestClient
                .getApiInterface()
                .editAppointment(
                        Dependices.getDeviceImei(context),
                        Dependices.getDeviceToken(context),
                        Dependices.getApiToken(context),
                        "Mobile",
                        "1234567890",
                        "Android",
                        userDetails.getBDBId(),
                        map);

        // The second constructor argument is the loader flag, matching the slot where
        // getVisitorOnPremises passes isLoaderRequired.
        call.enqueue(new ResponseResolver<CommonResponse>(context, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The login token from each response is saved before any status check, so the next
                // call uses the newest token even when this one reports failure.
                Dependices.saveApiToken(context, commonResponse.getLoginToken());
                // Success here needs both isSuccess and no error flag. Otherwise the server
                // message is shown in a popup.
                if (commonResponse.isSuccess() && !commonResponse.hasError()) {
                    Gson gson = new Gson();
                    gson.toJson(commonResponse.getData());

                    // Handed to the popup helper. When it runs, it replaces the screen with
                    // HomeFragment at the dashboard position.
                    Runnable openDashboard = new Runnable() {
                        @Override
                        public void run() {
                            ((HomeActivity) context).setFragment(new HomeFragment(), HomeFragment.class.getName(), AppConstant.POS_DASHBOARD);
                        }
                    };
                    Helper.showErrorPopup(context, context.getString(R.string.appt_cancelled_success), false, openDashboard);
                } else {
                    Helper.showErrorPopup(context, commonResponse.getMessage(),true,null);
                }
            }

            @Override
            public void failure(APIError error) {
                // btnView may be null, since the callers in this class pass null.
                Helper.showErrorSnackbar(context, btnView, error.getMessage());
            }
        });
    }

    /**
     * Builds the filter map from the fragment's state and the activity's VIP switch. btnView is
     * used only to anchor the failure snackbar.
     */
    private void getVisitorOnPremises(final View btnView, String searchString, boolean isLoaderRequired) {

        String fromDate = "";
        String toDate = "";
        // Both dates come from separate calls to the same UTC helper, so they name the current
        // moment rather than a day range built here.
        if(isFromDashBoard) {
            fromDate = DateTimeUtil.getCurrentDateTimeInUTC();
            toDate = DateTimeUtil.getCurrentDateTimeInUTC();
        }
        HashMap<String, Object> objDtls = new HashMap<>();
        objDtls.put("CompanyId",mUserDetails.getCompanyId());
        objDtls.put("BdbId","");
        objDtls.put("LastFetchedId",LAST_ID);
        objDtls.put("TotalRecords",TOTAL_COUNT);
        objDtls.put("FromDate",fromDate);
        objDtls.put("ToDate",toDate);
        objDtls.put("FilterStr",searchString);
        objDtls.put("Status","");
        // Read at call time, so toggling the switch affects the next fetch.
        objDtls.put("isVIPAppt",((HomeActivity)mContext).swt_vip.isChecked());

        Call<CommonResponse> call = RestClient
                .getApiInterface()
                .getVisitorOnPremises(
                        Dependices.getDeviceImei(mContext),
                        Dependices.getDeviceToken(mContext),
                        Dependices.getApiToken(mContext),
                        "Mobile",
                        "1234567890",
                        "Android",
                        mUserDetails.getBDBId(),
                        objDtls);
        // The loader flag comes from the caller, and every caller in this class passes true.
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, isLoaderRequired, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // As in cancelAppointment, the returned token is stored before the result is
                // examined.
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                // Only isSuccess is checked here. hasError is not consulted, unlike
                // cancelAppointment.
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    // The response data arrives as a generic object. It is serialised back to JSON
                    // and re-parsed with a TypeToken to get a typed list of VisitorOnPremiseData.
                    String jsonString = gson.toJson(commonResponse.getData());
                    mLstAppointments = gson.fromJson(jsonString, new TypeToken<ArrayList<VisitorOnPremiseData>>() {
                    }.getType());
                    // A null or empty list hides the RecyclerView and shows the server's message
                    // instead. The old adapter stays set but is not visible.
                    if(mLstAppointments != null && mLstAppointments.size() > 0) {
                        setAppointmentListAdapter(mLstAppointments);
                    } else {
                        tvErrorMsg.setVisibility(View.VISIBLE);
                        rvAppointments.setVisibility(View.GONE);
                        tvErrorMsg.setText(commonResponse.getMessage());
                    }
                } else {
                    // An unsuccessful response is shown the same way as an empty result.
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    rvAppointments.setVisibility(View.GONE);
                    tvErrorMsg.setText(commonResponse.getMessage());
                }
            }

            @Override
            public void failure(APIError error) {
                // On failure, the current list and visibility are left untouched and only a
                // snackbar appears.
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, with the loader and the retained search string, so the list
        // refreshes whenever the screen returns to the foreground.
        getVisitorOnPremises(null, searchString, true);
    }

    /**
     * The host activity must implement this interface, as onAttach enforces.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
