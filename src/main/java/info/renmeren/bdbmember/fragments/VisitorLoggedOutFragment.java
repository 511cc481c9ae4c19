/*
 * Shows a list of visitors for the signed-in user's company, as returned by the server's
 * logged-out visitor call. The list is fetched on every resume, on a search from HomeActivity's
 * toolbar field and on leaving search mode, and each fetch goes through getVisitorsLoggedOut. That
 * method builds a filter map, enqueues it through RestClient, converts the response data into
 * VisitorOnPremiseData objects and either binds a new adapter or shows the server's message.
 * cancelAppointment builds a full appointment payload marked Cancelled, sends it as an edit and
 * returns to HomeFragment. Both success callbacks store the login token returned with the
 * response.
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
import info.renmeren.bdbmember.adapter.VisitorLoggedOutAdapter;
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

public class VisitorLoggedOutFragment extends BaseFragment {

	/**
	 * Assigned only in onAttach, and cast to HomeActivity throughout, so the host activity must be
	 * a HomeActivity.
	 */
	private Context				   mContext;
	private OnFragmentInteractionListener mListener;
	/**
	 * Replaced as a whole by each successful fetch; it is never appended to.
	 */
	private ArrayList<VisitorOnPremiseData>  mLstAppointments      = new ArrayList<>();
	private RecyclerView           rvAppointments;
	private TextView			   tvErrorMsg;
	/**
	 * Sent as LastFetchedId in every request; nothing in this class changes it.
	 */
	private int LAST_ID		    = 0;
	/**
	 * Sent as TotalRecords, the number of rows asked for in one request.
	 */
	private int             	   TOTAL_COUNT      	   = 100;
	private Dialog                 dialog;
	private UserDetails            mUserDetails;
	/**
	 * Holds the last search text so that onResume repeats the same filtered query; empty means no
	 * filter.
	 */
	private String                 searchString          = "";
    private boolean                isManualClearText     = false;
    /**
     * Set from the IS_FROM_DASHBOARD argument; when true, requests are limited to the current UTC
     * date-time.
     */
    private boolean isFromDashBoard = false;

	public VisitorLoggedOutFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_visitor_logged_out, container, false);
		intViews(view);
		// The argument is read here, after intViews, but still before onResume sends the first
		// request, so the first fetch already uses the right date range.
		Bundle  bundle = getArguments();
		if (bundle != null)
			isFromDashBoard = bundle.getBoolean("IS_FROM_DASHBOARD", false);
		return view;
	}

	/**
	 * Depends on mContext having been set by onAttach, which Android runs before onCreateView.
	 */
	private void intViews(View parentView) {
		rvAppointments      = parentView.findViewById(R.id.fragment_visitor_loggedOut_rv);
		tvErrorMsg          = parentView.findViewById(R.id.fragment_visitor_loggedOut);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
		rvAppointments.setLayoutManager(mLayoutManager);
		rvAppointments.setItemAnimator(new DefaultItemAnimator());

		// Cached for the company and BDB ids used in every request made by this fragment.
		mUserDetails = Dependices.getUserDetails(mContext);

		((HomeActivity)mContext).sIvSearch.setOnClickListener(this);
		((HomeActivity)mContext).ivSearchBack.setOnClickListener(this);
		((HomeActivity)mContext).etSearch.setOnTouchListener(new View.OnTouchListener()	{
			@Override
			public boolean onTouch(View v, MotionEvent event)	{
				// Index 2 of getCompoundDrawables is the right-hand drawable; the field must have
				// one, or the width lookup below fails on null.
				final int DRAWABLE_RIGHT = 2;

				// Searching starts when the drawable at the right end of the field is tapped
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Compares the tap's x position with the start of the right drawable. For
					// example, with the field's right edge at 1000 and a drawable 60 wide, a
					// release at x 940 or more starts a search.
					if (event.getRawX() >= ((HomeActivity)mContext).etSearch.getRight() - ((HomeActivity)mContext).etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
						searchString = ((HomeActivity)mContext).etSearch.getText().toString();
                        getVisitorsLoggedOut(null, searchString, true);
						// Returning true consumes the tap, so the field does not treat it as a
						// normal touch.
						return true;
					}
				}
				// Every other touch is passed on, so typing and moving the cursor still work.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.toolbar_iv_search:
                // Entering search mode clears the field and swaps the toolbar's main row for the
                // search row; no request is sent until a search is submitted.
                isManualClearText = true;
				((HomeActivity)mContext).etSearch.setText("");
				((HomeActivity)mContext).rlMain.setVisibility(View.GONE);
				((HomeActivity)mContext).llSearch.setVisibility(View.VISIBLE);
				break;
			case R.id.toolbar_iv_search_back:
				// Leaving search mode hides the keyboard, restores the main row and resets both
				// filters before reloading.
				Helper.hideKeyboard(mContext, ((HomeActivity)mContext).etSearch);
				((HomeActivity)mContext).rlMain.setVisibility(View.VISIBLE);
				((HomeActivity)mContext).llSearch.setVisibility(View.GONE);
				((HomeActivity)mContext).swt_vip.setChecked(false);
				searchString = "";
				getVisitorsLoggedOut(null, searchString, true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement the listener, or the fragment cannot be attached.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
			mContext  = context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Only the listener is released; mContext keeps pointing at the activity.
		mListener = null;
	}

	/**
	 * Does nothing for a null or empty list, leaving the views as they were, so callers must
	 * handle the empty case themselves. Otherwise it shows the list and sets a new adapter each
	 * time.
	 */
	private void setAppointmentListAdapter(ArrayList<VisitorOnPremiseData> lstAppointments) {
		if (lstAppointments != null && lstAppointments.size() > 0) {
			tvErrorMsg.setVisibility(View.GONE);
			rvAppointments.setVisibility(View.VISIBLE);
			VisitorLoggedOutAdapter mListAdapter = new VisitorLoggedOutAdapter(mContext, lstAppointments, this);
			rvAppointments.setAdapter(mListAdapter);
		}
	}

	/**
	 * Rebuilds the whole appointment as maps for the edit call, with the appointment and each
	 * visitor marked Cancelled and the reason used as both remarks fields.
	 */
	private void cancelAppointment(final View btnView, AppointmentDetails appointmentDetails, String reason) {
		ArrayList<HashMap<String, Object>>   listVisitors = new ArrayList<>();
		// One map is built for each visitor in the appointment, and their number is sent below as
		// NoOfVisitors.
		for (int i = 0; i < appointmentDetails.getAppointmentVstr().size(); i++)
		{
			VisitorDetails visitorDetails = appointmentDetails.getAppointmentVstr().get(i);
			HashMap<String, Object>  visitor = new HashMap<>();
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
			// Each visitor's request status is overwritten with Cancelled; every other visitor
			// field is copied unchanged.
			visitor.put("ReqStatus", AppConstant.VISITOR_STATUS.Cancelled.toString());
			visitor.put("ReqRemarks", visitorDetails.getReqRemarks());
			visitor.put("VerifiedBy", visitorDetails.getVerifiedBy());
			visitor.put("VerifiedDate", visitorDetails.getVerifiedDate());
			visitor.put("IsDeleted", visitorDetails.isDeleted());
			visitor.put("ModifiedBy", visitorDetails.getModifiedBy());
			visitor.put("Appointment", visitorDetails.getAppointment());

			// The photo entry is sent as a placeholder with id 0 and null content, tied only to
			// the visitor id.
			HashMap<String, Object>  visitorPhoto 						= new HashMap<>();
			visitorPhoto.put("AppointmentRequestPhotoId", 0);
			visitorPhoto.put("AppointmentVisitorId", visitorDetails.getAppointmentVisitorId());
			visitorPhoto.put("Photo", null);
			visitorPhoto.put("ModifiedDate", null);
			visitor.put("AppointmentVstrPhoto", visitorPhoto);

			ArrayList<HashMap<String, Object>> visitorProofs = new ArrayList<>();
			// ID proofs are copied field by field into plain maps so they serialize with these
			// exact key names.
			for (int j=0; j<visitorDetails.getApptVstrIdProofs().size(); j++) {
				HashMap<String, Object>  visitorProof = new HashMap<>();
				VisitorProof proof = visitorDetails.getApptVstrIdProofs().get(j);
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

		HashMap<String, Object>  map = new HashMap<>();
		map.put("AppointmentId", appointmentDetails.getAppointmentId());
		map.put("ApptStartDateTime", appointmentDetails.getApptStartDateTime());
		map.put("ApptEndDateTime", appointmentDetails.getApptEndDateTime());
		// Note, subject, office numbers, ISD code, client IP and company name go out blank instead
		// of using the appointment's values.
		map.put("ApptNote", "");
		map.put("ApptSubject", "");
		map.put("ApptRemarks", reason);
		map.put("ModifiedDate", "");
		map.put("AllotteeOfficeNo", "");
		map.put("AllotteeQBCNo", "");
		map.put("HostFirstName", appointmentDetails.getHostFirstName());
		map.put("HostLastName", appointmentDetails.getHostLastName());
		map.put("HostEmail", appointmentDetails.getHostEmail());
		map.put("OnBehalfBDBId", appointmentDetails.getOnBehalfBDBId());
		map.put("ISDCode", "");
		map.put("HostMobile", appointmentDetails.getHostMobile());
		map.put("ApptRequestedOn", appointmentDetails.getApptRequestedOn());
		map.put("ApptRequestedFrom", "Mobile");
		map.put("ClientIp", "");
		map.put("HostReqStatus", AppConstant.APPOINTMENT_STATUS.Cancelled.toString());
		map.put("HostReqStatusRemarks", reason);
		// The status change time is the device's current time in UTC.
		map.put("HostReqStatusModifiedDateTime", DateTimeUtil.getCurrentDateTimeInUTC());
		map.put("VisitorParkingRequired", appointmentDetails.getVisitorParkingRequired());
		map.put("AllotteeName", appointmentDetails.getCompanyName());
		map.put("VehicleRegistrationNo", appointmentDetails.getVehicleRegistrationNo());
		map.put("ApptRequestedBy", "Member");
		map.put("NoOfVisitors", appointmentDetails.getAppointmentVstr().size());
		map.put("IsGroupAppointment", appointmentDetails.isGroupAppointment());
		map.put("BdbId", appointmentDetails.getBDBId());
		map.put("CompanyId", appointmentDetails.getCompanyId());
		map.put("CompanyName", "");
		map.put("AppointmentVstr", listVisitors);

		Call<CommonResponse>   call = RestClient.getApiInterface().
				editAppointment(Dependices.getDeviceImei(mContext),
						Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), map);
		// The second flag shows the loader during the call, as with isLoaderRequired in
		// getVisitorsLoggedOut.
		call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
			@Override
			public void success(CommonResponse commonResponse) {
				// The token is saved before the result is checked, so even a rejected response
				// refreshes it.
				Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
				// Success requires both isSuccess and no error flag. On success, closing the popup
				// runs openDashboard, which returns to HomeFragment.
				if (commonResponse.isSuccess() && !commonResponse.hasError()) {
					String jsonString;
					Gson gson = new Gson();
					jsonString = gson.toJson(commonResponse.getData());
					Runnable openDashboard = new Runnable() {
						@Override
						public void run() {
							((HomeActivity)mContext).setFragment(new HomeFragment(), HomeFragment.class.getName(), AppConstant.POS_DASHBOARD);
						}
					};
					// The popup gets openDashboard, so the switch to HomeFragment happens only
					// when it is closed.
					Helper.showErrorPopup(mContext, getString(R.string.appt_cancelled_success), false, openDashboard);
					return;
				} else {
					// On rejection the server's message is shown and the user stays on this
					// screen.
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
	 * Sends one page request using LAST_ID and TOTAL_COUNT, the given search text and the VIP
	 * switch state, then shows either the list or the server's message.
	 */
	private void getVisitorsLoggedOut(final View btnView, String searchString, boolean isLoaderRequired) {
	    String fromDate;
	    String toDate;
		if (isFromDashBoard) {
            // Both bounds are read from the clock separately, so they are the current UTC time at
            // nearly the same moment.
            fromDate = DateTimeUtil.getCurrentDateTimeInUTC();
            toDate = DateTimeUtil.getCurrentDateTimeInUTC();
        } else {
            // Outside dashboard mode, empty bounds send no date limit.
            fromDate = "";
            toDate = "";
        }
		final HashMap<String, Object>  objDtls = new HashMap<>();
		objDtls.put("CompanyId", mUserDetails.getCompanyId());
		objDtls.put("BdbId", "");
		objDtls.put("LastFetchedId", LAST_ID);
		objDtls.put("TotalRecords", TOTAL_COUNT);
		objDtls.put("FromDate", fromDate);
		objDtls.put("ToDate", toDate);
		objDtls.put("FilterStr", searchString);
		objDtls.put("Status", "");
		// Read from HomeActivity's switch at call time, so its current state always applies to the
		// request.
		objDtls.put("isVIPAppt", ((HomeActivity)mContext).swt_vip.isChecked());

		Call<CommonResponse>   call = RestClient.getApiInterface().
				getVisitorLoggedOut(Dependices.getDeviceImei(mContext),
						Dependices.getDeviceToken(mContext), Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), objDtls);
		call.enqueue(new ResponseResolver<CommonResponse>(mContext, isLoaderRequired, true) {
			@Override
			public void success(CommonResponse commonResponse) {
				Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
				if (commonResponse.isSuccess()) {
					String jsonString;
	
					Gson gson = new Gson();
					// getData is turned back into JSON and parsed with a TypeToken so Gson can
					// build typed VisitorOnPremiseData objects.
					jsonString = gson.toJson(commonResponse.getData());
					mLstAppointments = gson.fromJson(
							jsonString, new TypeToken<ArrayList<VisitorOnPremiseData>>() {
							}.getType());

					// An empty or null list is treated like a failed request: the list is hidden
					// and the server's message is shown instead.
					if (mLstAppointments != null && mLstAppointments.size() > 0) {
						setAppointmentListAdapter(mLstAppointments);
					} else {
						tvErrorMsg.setVisibility(View.VISIBLE);
						rvAppointments.setVisibility(View.GONE);
						tvErrorMsg.setText(commonResponse.getMessage());
					}
				} else {
					tvErrorMsg.setVisibility(View.VISIBLE);
					rvAppointments.setVisibility(View.GONE);
					tvErrorMsg.setText(commonResponse.getMessage());
				}
			}
			
			@Override
			public void failure(APIError error) {
				// Network or API failures leave the list and message views as they were and only
				// show a snackbar.
				Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
			}
		});
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	@Override
	public void onResume() {
		super.onResume();
        // Refreshes on every return to the screen and reuses searchString, so an active search
        // filter survives leaving and coming back.
        getVisitorsLoggedOut(null, searchString, true);
	}
}
