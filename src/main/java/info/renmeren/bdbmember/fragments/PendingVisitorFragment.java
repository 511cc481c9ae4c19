/*
 * Lists the member's pending appointment requests and lets each one be approved or rejected. When
 * the view is created, a pending-requests call is queued. Its data becomes a list of
 * AppointmentDetails that is stored in mLstPendingRequests and bound to a PendingRequestsAdapter
 * holding this fragment. showUpdateRequestDialog takes a position in that stored list and opens a
 * confirmation dialog. Confirming calls updateRequestStatus, which rebuilds the whole appointment
 * with new statuses and sends it to editAppointment. On success it queues a mail request and shows
 * a popup whose callback swaps in a fresh copy of this fragment, so the list is fetched again.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.adapter.PendingRequestsAdapter;
import info.renmeren.bdbmember.constant.AppConstant;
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
import info.renmeren.bdbmember.viratallottee.HomeActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

/**
 * The host must implement OnFragmentInteractionListener, or onAttach throws. The reload after a
 * status update also casts the context to HomeActivity.
 */
public class PendingVisitorFragment extends BaseFragment {


    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private UserDetails mUserDetails;
    private RecyclerView rvPendingVisitors;
    private TextView tvErrorMsg;
    /**
     * Holds the list most recently bound to the adapter; dialog positions index into it. It stays
     * null until a non-empty list arrives, and an empty reply leaves the old value in place.
     */
    private ArrayList<AppointmentDetails> mLstPendingRequests;
    /**
     * Sent as LastFetchedId, and TOTAL_COUNT as TotalRecords. Nothing in this class changes them,
     * so every fetch asks for records starting after id 0, up to 100.
     */
    private int LAST_ID = 0;
    private int TOTAL_COUNT = 100;
    private boolean isRejectConfirmation=false;

    public PendingVisitorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_pending_visitor, container, false);
        intViews(view);
        // mContext is set in onAttach, which runs before onCreateView, so it is available here.
        mUserDetails = Dependices.getUserDetails(mContext);
        // There is no button behind this first load, so null is passed as the view the failure
        // snackbar uses.
        getPendingVisitorsList(null);
        return view;
    }

    private void intViews(View parentView) {
        rvPendingVisitors = parentView.findViewById(R.id.pending_visitors_rv_list);
        tvErrorMsg = parentView.findViewById(R.id.pending_visitors_tv_msg);
        // A vertical linear list, one row per pending request.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rvPendingVisitors.setLayoutManager(mLayoutManager);
        rvPendingVisitors.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is assigned only in this branch; any other host fails right here with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    /**
     * btnView is used only as the anchor for the failure snackbar. The date, filter and status
     * criteria are sent as empty strings, so only company, member id and paging narrow the result.
     */
    private void getPendingVisitorsList(final View btnView){
        HashMap<String, Object> objDtls = new HashMap<String, Object>();
        objDtls.put("CompanyId", mUserDetails.getCompanyId());
        objDtls.put("BdbId", mUserDetails.getBDBId());
        objDtls.put("LastFetchedId", LAST_ID);
        objDtls.put("TotalRecords", TOTAL_COUNT);
        objDtls.put("FromDate", "");
        objDtls.put("ToDate", "");
        objDtls.put("FilterStr", "");
        objDtls.put("Status", "");
        // The same header arguments are repeated for the editAppointment and sendMail calls below.
        Call<CommonResponse>call= RestClient.getApiInterface().getPendingVisitors(
                Dependices.getDeviceImei(mContext),Dependices.getDeviceToken(mContext),
                Dependices.getApiToken(mContext),"Mobile","1234567890","Android",
                mUserDetails.getBDBId(),objDtls);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext,true,true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The returned login token is stored before isSuccess is checked, so a refused
                // request still refreshes the saved token.
                Dependices.saveApiToken(mContext,commonResponse.getLoginToken());
                if (commonResponse.isSuccess()){
                    Gson gson=new Gson();
                    // The data is serialised back to JSON and parsed with a TypeToken. Generic
                    // types are erased at runtime, and the anonymous TypeToken subclass keeps the
                    // ArrayList<AppointmentDetails> element type for Gson.
                    String jsonString=gson.toJson(commonResponse.getData());
                    Type listType=new TypeToken<ArrayList<AppointmentDetails>>(){}.getType();
                    ArrayList<AppointmentDetails>lstPendingRequests=gson.fromJson(jsonString,listType);
                    setPendingRequestsAdapter(lstPendingRequests);
                }else{
                    // On a refused request the server's message replaces the list. On an empty
                    // list, setPendingRequestsAdapter shows the message view with whatever text it
                    // already has.
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    rvPendingVisitors.setVisibility(View.GONE);
                    tvErrorMsg.setText(commonResponse.getMessage());
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(mContext,btnView,error.getMessage());
            }
        });
    }
    /**
     * On a null or empty list it only swaps visibility. The previous adapter and
     * mLstPendingRequests stay as they were, and the message view keeps its current text.
     */
    private void setPendingRequestsAdapter(ArrayList<AppointmentDetails>lstPendingRequests){
        if(lstPendingRequests!=null && lstPendingRequests.size()>0){
            tvErrorMsg.setVisibility(View.GONE);
            rvPendingVisitors.setVisibility(View.VISIBLE);
            mLstPendingRequests=lstPendingRequests;
            // The adapter receives this fragment so it can call back into it, for example to open
            // the approve or reject dialog.
            PendingRequestsAdapter mListAdapter=new PendingRequestsAdapter(mContext,lstPendingRequests,
                    PendingVisitorFragment.this);
            rvPendingVisitors.setAdapter(mListAdapter);
        }else{
            tvErrorMsg.setVisibility(View.VISIBLE);
            rvPendingVisitors.setVisibility(View.GONE);
        }
    }
    /**
     * position must be a valid index into mLstPendingRequests when Yes is pressed. isApprove picks
     * the texts and decides whether a remark is required.
     */
    public void showUpdateRequestDialog(final int position, final boolean isApprove,
                                        String requestStatus){
        final Dialog dialog = new Dialog(mContext, R.style.dialogTheme);
        LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The dialog reuses one shared layout. The remark label and input are shown only for a
        // rejection, and the button labels change only in that case.
        View dialogView=inflater.inflate(R.layout.dialog_logout,null);
        dialog.setContentView(dialogView);
        // The window width is set after setContentView and show so the dialog spans the screen
        // width and wraps its height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView tvHeader=dialog.findViewById(R.id.dialog_logout_tv_header);
        TextView tvMessage=dialog.findViewById(R.id.dialog_logout_tv_message);
        TextView tvRemark=dialog.findViewById(R.id.dialog_delete_tv_remark);
        final EditText etReason=dialog.findViewById(R.id.dialog_delete_et_remark);
        final Button btnYes =dialog.findViewById(R.id.dialog_logout_btn_yes);
        Button btnNo =dialog.findViewById(R.id.dialog_logout_btn_no);
        if(isApprove){
            tvHeader.setText(getString(R.string.dialog_approve_appointment_tv_header));
            tvMessage.setText(getString(R.string.dialog_approve_appointment_tv_message));
        }else{
            tvHeader.setText(getString(R.string.dialog_reject_appointment_tv_header));
            tvMessage.setText(getString(R.string.dialog_reject_appointment_tv_message));
            tvRemark.setText(Helper.fromHtml(
                    getString(R.string.dialog_reject_appointment_tv_remark_header)));
            etReason.setVisibility(View.VISIBLE);
            tvRemark.setVisibility(View.VISIBLE);
            btnYes.setText(getString(R.string.dialog_delete_appointment_btn_done));
            btnNo.setText(getString(R.string.dialog_delete_appointment_btn_cancel));
        }


        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isApprove){
                    dialog.dismiss();
                    // On approval the remark field stays hidden, but its current text is still
                    // sent as the reason. The appointment and the visitors both get the Approved
                    // status.
                    updateRequestStatus(btnYes,mLstPendingRequests.get(position),
                            etReason.getText().toString(),
                            AppConstant.APPOINTMENT_STATUS.Approved.toString(),
                            AppConstant.VISITOR_STATUS.Approved.toString(),true);
                }else{
                    // A rejection needs a remark
                    if(etReason.getText().toString().trim().isEmpty()){
                        // The dialog stays open on an empty remark, so the user can type one and
                        // press Yes again.
                        Helper.showErrorSnackbar(mContext,btnYes,
                                getString(R.string.error_no_delete_remarks));
                    }else {
                        dialog.dismiss();
                        // The check uses the trimmed text, but the untrimmed text is sent. For
                        // example, "  late " passes the check and goes out with its spaces.
                        updateRequestStatus(btnYes,mLstPendingRequests.get(position),
                                etReason.getText().toString(),
                                AppConstant.APPOINTMENT_STATUS.Cancelled.toString(),
                                AppConstant.VISITOR_STATUS.Cancelled.toString(),false);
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
     * Builds the full appointment payload from the stored AppointmentDetails and sends it to
     * editAppointment. The appointment gets apptStatusToUpdate and every visitor gets
     * visitorStatusToUpdate. isApproveRequest only chooses the success message.
     */
    private void updateRequestStatus(final View btnView, AppointmentDetails appointmentDetails,
                                     String reason,String apptStatusToUpdate,
                                     String visitorStatusToUpdate,final boolean isApproveRequest){
        ArrayList<HashMap<String, Object>> listVisitors = new ArrayList<>();
        // Each visitor is copied field by field. Only ReqStatus is replaced; all other values are
        // sent back as they were received.
        for (int i = 0; i < appointmentDetails.getAppointmentVstr().size(); i++) {
            VisitorDetails visitorDetails = appointmentDetails.getAppointmentVstr().get(i);
            HashMap<String, Object> visitor = new HashMap<>();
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
            visitor.put("PinCode", visitorDetails.getPinCode());
            visitor.put("PrimaryVisitor", visitorDetails.isPrimaryVisitor());
            visitor.put("AppointmentId", visitorDetails.getAppointmentId());
            visitor.put("QRCode", visitorDetails.getQRCode());
            visitor.put("Gender", visitorDetails.getGender());
            visitor.put("Age", visitorDetails.getAge());
            visitor.put("OTP", visitorDetails.getOTP());
            visitor.put("ReqStatus", visitorStatusToUpdate);
            visitor.put("ReqRemarks", visitorDetails.getReqRemarks());
            visitor.put("VerifiedBy", visitorDetails.getVerifiedBy());
            visitor.put("VerifiedDate", visitorDetails.getVerifiedDate());
            visitor.put("IsDeleted", visitorDetails.isDeleted());
            visitor.put("ModifiedBy", visitorDetails.getModifiedBy());
            visitor.put("Appointment", visitorDetails.getAppointment());

            // The photo entry always carries id 0 and a null photo and date, tied to the visitor
            // by AppointmentVisitorId.
            HashMap<String, Object> visitorPhoto = new HashMap<>();
            visitorPhoto.put("AppointmentRequestPhotoId", 0);
            visitorPhoto.put("AppointmentVisitorId", visitorDetails.getAppointmentVisitorId());
            visitorPhoto.put("Photo",null);
            visitorPhoto.put("ModifiedDate",null);
            visitor.put("AppointmentVstrPhoto", visitorPhoto);
            ArrayList<HashMap<String, Object>> visitorProofs = new ArrayList<>();
            // The visitor's id proofs are copied the same way, one map per proof, into a nested
            // list.
            for(int j=0;j<visitorDetails.getApptVstrIdProofs().size();j++) {
                HashMap<String, Object> visitorProof = new HashMap<>();
                VisitorProof proof = visitorDetails.getApptVstrIdProofs().get(j);

                visitorProof.put("AppointmentVisitorProofId", proof.getAppointmentVisitorProofId());
                visitorProof.put("AppointmentVisitorId", proof.getAppointmentVisitorId());
                visitorProof.put("IdProofId", proof.getIdProofId());
                visitorProof.put("IdProofName", proof.getIdProofName());
                visitorProof.put("IdProofNo", proof.getIdProofNo());
                visitorProof.put("IdProofDoc", proof.getIdProofDoc());
                visitorProof.put("IdProofExt", proof.getIdProofExt());
                visitorProof.put("ModifiedBy",proof.getModifiedBy());
                visitorProof.put("ModifiedDate", proof.getModifiedDate());

                visitorProofs.add(visitorProof);
            }

            visitor.put("ApptVstrIdProofs", visitorProofs);


            listVisitors.add(visitor);
        }


        // Appointment-level fields. Note, subject, office numbers, ISD code, client IP and company
        // name are sent as empty strings instead of stored values.
        HashMap<String, Object> map = new HashMap<>();
        map.put("AppointmentId", appointmentDetails.getAppointmentId());
        map.put("ApptStartDateTime", appointmentDetails.getApptStartDateTime());
        map.put("ApptEndDateTime", appointmentDetails.getApptEndDateTime());
        map.put("ApptNote","");
        map.put("ApptSubject","");
        // The same reason goes into ApptRemarks here and into HostReqStatusRemarks below.
        map.put("ApptRemarks", reason);
        map.put("ModifiedDate", "");
        map.put("AllotteeOfficeNo", "");
        map.put("AllotteeQBCNo", "");

        map.put("HostFirstName", appointmentDetails.getHostFirstName());
        map.put("HostLastName", appointmentDetails.getHostLastName());
        map.put("HostEmail", appointmentDetails.getHostEmail());
        map.put("OnBehalfBDBId",appointmentDetails.getOnBehalfBDBId());
        map.put("ISDCode","");
        map.put("HostMobile", appointmentDetails.getHostMobile());
        map.put("ApptRequestedOn", appointmentDetails.getApptRequestedOn());
        map.put("ApptRequestedFrom", "Mobile");
        map.put("ClientIp", "");
        map.put("HostReqStatus", apptStatusToUpdate);
        map.put("HostReqStatusRemarks", reason);
        // The status-change time is the current moment taken from DateTimeUtil in UTC.
        map.put("HostReqStatusModifiedDateTime", DateTimeUtil.getCurrentDateTimeInUTC());
        map.put("VisitorParkingRequired", appointmentDetails.getVisitorParkingRequired());
        map.put("AllotteeName", appointmentDetails.getCompanyName());
        map.put("VehicleRegistrationNo", appointmentDetails.getVehicleRegistrationNo());

        map.put("ApptRequestedBy", "Member");
        // Taken from the same list that was copied, so it matches the number of entries in
        // AppointmentVstr.
        map.put("NoOfVisitors", appointmentDetails.getAppointmentVstr().size());
        map.put("IsGroupAppointment", appointmentDetails.isGroupAppointment());

        map.put("BdbId", appointmentDetails.getBDBId());
        map.put("CompanyId", appointmentDetails.getCompanyId());
        map.put("CompanyName", "");
        map.put("AppointmentVstr", listVisitors);
        Call<CommonResponse>call=RestClient.getApiInterface().editAppointment(
                Dependices.getDeviceImei(mContext),Dependices.getDeviceToken(mContext),
                Dependices.getApiToken(mContext),"Mobile","1234567890","Android",
                mUserDetails.getBDBId(),map);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext,true,true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext,commonResponse.getLoginToken());
                // This check is stricter than the list fetch: the reply must report success and
                // also have no error flag.
                if(commonResponse.isSuccess() && !commonResponse.hasError()){
                    Gson gson=new Gson();
                    String jsonString=gson.toJson(commonResponse.getData());
                    // Here the data is a single appointment, not a list, so it is parsed straight
                    // into AppointmentDetails.class.
                    AppointmentDetails updatedAppointment=gson.fromJson(jsonString,AppointmentDetails.class);
                    // The mail request is queued before the popup appears. Its outcome is only
                    // logged and does not affect the popup or the reload.
                    SendMail(updatedAppointment.getApptGroupId(),updatedAppointment.getAppointmentId());
                    // Reloads the pending list once the popup is closed
                    Runnable reloadPendingList=new Runnable() {
                        @Override
                        public void run() {
                            ((HomeActivity)mContext).setFragment(new PendingVisitorFragment(),PendingVisitorFragment.class.getName(),AppConstant.POS_PENDING_VISITOR);
                        }
                    };
                    String userMessage;
                    if (isApproveRequest){
                       userMessage = mContext.getString(R.string.appt_approved_success);
                    }else {
                        userMessage = mContext.getString(R.string.appt_rejected_success);
                    }
                    // The reload callback is passed only on success. The failure popup below gets
                    // null, so a refused update leaves the current list on screen.
                    Helper.showErrorPopup(mContext,userMessage,false,reloadPendingList);
                }else {
                    Helper.showErrorPopup(mContext,commonResponse.getMessage(),true,null);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(mContext,btnView,error.getMessage());
            }
        });


    }

    /**
     * A public way to fetch and rebind the list again. It passes null as the snackbar view, as the
     * first load does.
     */
    public void updateVisitorsList(){
       getPendingVisitorsList(null);
    }

    /**
     * A positive group id takes precedence over the appointment id. For example, group 12 with
     * appointment 40 sends 12; group 0 with appointment 40 sends 40.
     */
    private void SendMail(int apptGroupId, int appointmentId) {
        int appointmentOrGroupId;
        if ( apptGroupId >0){
            appointmentOrGroupId = apptGroupId;
        }else {
            appointmentOrGroupId = appointmentId;
        }

        Log.d("TAG", "\n Appointment id =" + appointmentId + "\n Appointment Group ID = " + apptGroupId);

        Call<CommonResponse>call=RestClient.getApiInterface().sendMail(
                Dependices.getDeviceImei(mContext),Dependices.getDeviceToken(mContext),
                Dependices.getApiToken(mContext),"Mobile","1234567890","Android",
                appointmentOrGroupId,"C",mUserDetails.getBDBId());
        // Both flags are false here. Success and failure are only written to the log and nothing
        // is shown to the user.
        call.enqueue(new ResponseResolver<CommonResponse>(mContext,false,false) {
            @Override
            public void success(CommonResponse commonResponse) {
                if(commonResponse.isSuccess()){
                    Log.d("TAG", "Mail sent successfully");
                }else {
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
     * Declared for the host activity to implement; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
