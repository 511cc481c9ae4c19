/*
 * Shows one past meeting, passed in as a serialized MeetingHistoryDetails extra, as a read-only
 * detail screen. Startup runs onCreate, then init, which either shows a retry/exit dialog when
 * offline or binds the views, loads the user details and fills the layout from the intent.
 * Attended visitors go to a RecyclerView adapter, while not-attended visitors are inflated one row
 * at a time into a LinearLayout, each row tagged with its index in mListVisitors. Clicks come back
 * to onClick, which uses that index to open VisitorDetailsActivity or to show the visitor's photo
 * full size in a dialog.
 */
package info.renmeren.bdbmember.viratallottee;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import info.renmeren.bdbmember.adapter.LoggedInVisitorHistoryReportAdapter;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.ApptLoginVstrHistoryReport;
import info.renmeren.bdbmember.model.MeetingHistoryDetails;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.util.LocaleHelper;
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;

import java.util.ArrayList;

/**
 * Toolbar and visitor-row clicks all go through the onClick override below, which first hands the
 * click to BaseActivity.
 */
public class MeetingDetailsActivity extends BaseActivity implements AppConstant {

	/**
	 * Replaced by a new builder each time a photo dialog is opened.
	 */
	public AlertDialog.Builder builder;

	private TextView tvHeader;
	private ImageView ivMenu, ivBack;

	private TextView tvHostName, tvHostEmail, tvHostMobile, tvStatus,
			tvStartTime, tvBdbTime, tvCompanyName, tvVisitorsCount,
			tvBdbLoginByName, tvEndTime, tvVisitorLoggedInCount, tvParkingOpted,
			tvParkingOptedLabel, tvVehicleNoLabel, tvVehicleNo;

	private LinearLayout llVisitors;

	/**
	 * Stays null when the intent carries no meeting, and onClick then ignores visitor clicks.
	 */
	private MeetingHistoryDetails mMeetingDetails = null;
	private UserDetails mUserDetails;
	/**
	 * Row and photo tags are indexes into this list, so its order must match the order the rows
	 * were added.
	 */
	private ArrayList<VisitorDetails> mListVisitors = new ArrayList<>();
	private ArrayList<ApptLoginVstrHistoryReport> apptLoginVstrHistoryReports = new ArrayList<>();
	RecyclerView.LayoutManager layoutManager;
	private RecyclerView rvLoggedInVisitorReport;
	/**
	 * Set at the start of init, before intViews, because the layout manager and the adapter are
	 * built with it.
	 */
	public Context context;

	/**
	 * Kept so a repeated offline check can dismiss the previous dialog before showing another.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, since intViews looks its views up with findViewById.
		setContentView(R.layout.activity_meeting_details);
		init();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so resources resolve in the app's chosen locale; it has to happen
		// here, before any resource is read.
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}

	private void init() {
		context = this;

		// When offline, nothing is bound; Retry reruns the whole of init, so the dialog comes back
		// until the network is up or the user exits.
		if (!Util.isNetworkAvailable(this)) {
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
			mDialog = new CustomAlertDialog.Builder(this)
					.setMessage(R.string.error_internet_not_connected)
					.setPositiveButton(R.string.text_retry,
							new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
								@Override
								public void onClick() {
									init();
								}
							})
					.setNegativeButton(getString(R.string.text_exit),
							new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
								@Override
								public void onClick() {
									MeetingDetailsActivity.this.finish();
								}
							}).show();

		} else {
			// Order matters: views must exist before setDataToLayout writes to them, and
			// mUserDetails must be loaded because the photo URLs use its BdbId.
			intViews();
			mUserDetails = Dependices.getUserDetails(this);
			getIntentData();
		}

	}

	private void intViews() {
		tvHeader = findViewById(R.id.toolbar_tv_header);
		ivMenu = findViewById(R.id.toolbar_iv_menu);
		ivBack = findViewById(R.id.toolbar_iv_back);

		tvStatus = findViewById(R.id.meeting_details_tv_status);
		tvHostName = findViewById(R.id.meeting_details_tv_host_name);
		tvHostEmail = findViewById(R.id.meeting_details_tv_host_email);
		tvHostMobile = findViewById(R.id.meeting_details_tv_host_mobile);
		tvStartTime = findViewById(R.id.meeting_details_tv_start_time);
		tvEndTime = findViewById(R.id.meeting_details_tv_end_time);
		tvCompanyName = findViewById(R.id.meeting_details_tv_company);
		tvBdbLoginByName = findViewById(R.id.meeting_details_tv_bdb_login_by_name);
		tvBdbTime = findViewById(R.id.meeting_details_tv_bdb_start_time);

		tvParkingOptedLabel = findViewById(R.id.meeting_details_tv_parking_opted_label);
		tvParkingOpted = findViewById(R.id.meeting_details_tv_parking_opted);
		tvVehicleNoLabel = findViewById(R.id.meeting_details_tv_vehicle_no_lable);
		tvVehicleNo = findViewById(R.id.meeting_details_tv_vehicle_no);

		tvVisitorsCount = findViewById(R.id.meeting_details_tv_visitor_count);
		tvVisitorLoggedInCount = findViewById(R.id.meeting_details_tv_visitor_loggedin_count);
		llVisitors = findViewById(R.id.meeting_details_ll_visitors);

		rvLoggedInVisitorReport = findViewById(R.id.rvLoggedinVisitorReport);
		// Vertical and not reversed, so attended visitors appear top to bottom in list order.
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		rvLoggedInVisitorReport.setLayoutManager(layoutManager);

		tvHeader.setText(getResources().getString(R.string.meeting_details_tv_header));
		ivMenu.setVisibility(View.GONE);
		ivBack.setVisibility(View.VISIBLE);
		// The back arrow reaches the toolbar_iv_back case of onClick.
		ivBack.setOnClickListener(this);
	}

	private void getIntentData() {
		if (getIntent() != null) {
			// Yields null when the extra is absent, in which case the layout keeps its default
			// contents.
			mMeetingDetails = (MeetingHistoryDetails) getIntent().getSerializableExtra(
					AppConstant.INTENTS.CLICKED_MEETING_DETAILS.toString());
			if (mMeetingDetails != null) {
				setDataToLayout(mMeetingDetails);
			}
		}
	}

	private void setDataToLayout(MeetingHistoryDetails objMeetingDetails) {

		// Logs only the appointment id, no personal details.
		Log.d("TAG", "" + objMeetingDetails.getAppointmentId());

		// Text comes from the host request status but the colour from the appointment status; the
		// background must be a GradientDrawable, or the cast fails.
		if (objMeetingDetails.getHostReqStatus() != null
				&& !objMeetingDetails.getHostReqStatus().trim().isEmpty()) {
			tvStatus.setVisibility(View.VISIBLE);
			GradientDrawable bgShape = (GradientDrawable) tvStatus.getBackground();
			bgShape.setColor(Helper.getStatusColor(this, objMeetingDetails.getAppointmentStatus()));
			tvStatus.setText(objMeetingDetails.getHostReqStatus());
		} else {
			tvStatus.setVisibility(View.GONE);
		}

		// The on-behalf id, when non-empty, takes the place of the BdbId, giving "First Last -
		// id".
		if (objMeetingDetails.getOnBehalfBDBId().isEmpty()) {
			tvHostName.setText(objMeetingDetails.getMemberFirstName()
					+ " " + objMeetingDetails.getMemberLastName() + " - "
					+ objMeetingDetails.getBdbId());
		} else {
			tvHostName.setText(objMeetingDetails.getMemberFirstName()
					+ " " + objMeetingDetails.getMemberLastName() + " - "
					+ objMeetingDetails.getOnBehalfBDBId());
		}

		if (objMeetingDetails.getMemberEmail() != null
				&& !objMeetingDetails.getMemberEmail().trim().isEmpty()) {
			tvHostEmail.setVisibility(View.VISIBLE);
			tvHostEmail.setText(objMeetingDetails.getMemberEmail());
		} else {
			tvHostEmail.setVisibility(View.GONE);
		}

		if (objMeetingDetails.getMemberMobileNo() != null
				&& !objMeetingDetails.getMemberMobileNo().trim().isEmpty()) {
			// With code "91" and number "9876543210" the text is "91-9876543210"; without a code
			// only the trimmed number shows, and with no number the view is hidden.
			if (objMeetingDetails.getMemberISDCode() != null
					&& !objMeetingDetails.getMemberISDCode().trim().isEmpty()) {
				tvHostMobile.setText(objMeetingDetails.getMemberISDCode().trim()
						+ "-" + objMeetingDetails.getMemberMobileNo().trim());
			} else {
				tvHostMobile.setText(objMeetingDetails.getMemberMobileNo().trim());
			}
			tvHostMobile.setVisibility(View.VISIBLE);
		} else {
			tvHostMobile.setVisibility(View.GONE);
		}

		if (objMeetingDetails.getApptStartDateTime() != null
				&& !objMeetingDetails.getApptStartDateTime().trim().isEmpty()) {
			tvStartTime.setVisibility(View.VISIBLE);
			// Reparses the trimmed string with the first pattern and only inserts " - " between
			// date and time, so the server value must match that pattern; the end time below uses
			// the same pair.
			tvStartTime.setText(DateTimeUtil.convertDate(
					objMeetingDetails.getApptStartDateTime().trim(),
					"dd MMM yyyy hh:mm a",
					"dd MMM yyyy - hh:mm a"));
		} else {
			tvStartTime.setVisibility(View.GONE);
		}

		if (objMeetingDetails.getApptEndDateTime() != null
				&& !objMeetingDetails.getApptEndDateTime().trim().isEmpty()) {
			tvEndTime.setVisibility(View.VISIBLE);
			tvEndTime.setText(DateTimeUtil.convertDate(
					objMeetingDetails.getApptEndDateTime().trim(),
					"dd MMM yyyy hh:mm a",
					"dd MMM yyyy - hh:mm a"));
		} else {
			tvEndTime.setVisibility(View.GONE);
		}

		if (objMeetingDetails.getCompanyName() != null
				&& !objMeetingDetails.getCompanyName().trim().isEmpty()) {
			tvCompanyName.setVisibility(View.VISIBLE);
			tvCompanyName.setText(objMeetingDetails.getCompanyName());
		} else {
			tvCompanyName.setVisibility(View.GONE);
		}

		// The four parking and vehicle views are shown or hidden together; "Yes" is fixed text and
		// the vehicle number is shown as received.
		if (objMeetingDetails.isVisitorParkingRequired()) {
			tvParkingOpted.setVisibility(View.VISIBLE);
			tvParkingOptedLabel.setVisibility(View.VISIBLE);
			tvVehicleNo.setVisibility(View.VISIBLE);
			tvVehicleNoLabel.setVisibility(View.VISIBLE);
			tvParkingOpted.setText("Yes");
			tvVehicleNo.setText(objMeetingDetails.getVehicleRegistrationNo());
		} else {
			tvParkingOpted.setVisibility(View.GONE);
			tvParkingOptedLabel.setVisibility(View.GONE);
			tvVehicleNo.setVisibility(View.GONE);
			tvVehicleNoLabel.setVisibility(View.GONE);
		}

		if (objMeetingDetails.getApptLoginVstrHistoryReport() != null) {
			// Appends to the field list, which starts empty for each new activity.
			apptLoginVstrHistoryReports.addAll(objMeetingDetails.getApptLoginVstrHistoryReport());
		}

		// Sets a resource label, not a count.
		tvVisitorLoggedInCount.setText(R.string.attended_visitor);

		LoggedInVisitorHistoryReportAdapter loggedInVisitorHistoryReportAdapter =
				new LoggedInVisitorHistoryReportAdapter(context, apptLoginVstrHistoryReports);

		// The adapter is attached even when the list is empty, so the RecyclerView just shows no
		// rows.
		rvLoggedInVisitorReport.setAdapter(loggedInVisitorHistoryReportAdapter);

		if (objMeetingDetails.getApptVstrHistoryReport() != null) {
			mListVisitors.addAll(objMeetingDetails.getApptVstrHistoryReport());
		}

		tvVisitorsCount.setText(R.string.not_attended);

		// Builds one row per not-attended visitor up front; the rows are never recycled.
		for (int i = 0; i < mListVisitors.size(); i++) {
			// Inflated without a parent, so the row takes the container's default layout params
			// when added below.
			View child = getLayoutInflater().inflate(R.layout.item_list_visitors, null);

			ImageView ivVisitorPic = child.findViewById(R.id.list_visitors_iv_pic);
			TextView tvVisitorName = child.findViewById(R.id.list_visitors_tv_name);
			TextView tvVisitorEmail = child.findViewById(R.id.list_visitors_tv_email);
			TextView tvVisitorMobile = child.findViewById(R.id.list_visitors_tv_mobile);
			TextView tvVisitorCompany = child.findViewById(R.id.list_visitors_tv_company);
			TextView tvBdbPremiseTime = child.findViewById(R.id.list_visitors_tv_bdb_premise_time);
			TextView tvLoggedByName = child.findViewById(R.id.list_visitors_tv_logged_by_name);
			// The same index goes on the row and on its photo, so either click can find the
			// visitor.
			child.setTag(i);
			child.setOnClickListener(this);
			ivVisitorPic.setOnClickListener(this);
			ivVisitorPic.setTag(i);

			tvVisitorName.setText(mListVisitors.get(i).getFirstName()
					+ " " + mListVisitors.get(i).getLastName());
			if (mListVisitors.get(i).getEmail() != null
					&& !mListVisitors.get(i).getEmail().isEmpty()) {
				tvVisitorEmail.setVisibility(View.VISIBLE);
				tvVisitorEmail.setText(mListVisitors.get(i).getEmail());
			} else {
				tvVisitorEmail.setVisibility(View.GONE);
			}
			if (mListVisitors.get(i).getMobile() != null
					&& !mListVisitors.get(i).getMobile().trim().isEmpty()) {
				if (mListVisitors.get(i).getISDCode() != null
						&& !mListVisitors.get(i).getISDCode().trim().isEmpty()) {
					tvVisitorMobile.setText(mListVisitors.get(i).getISDCode().trim()
							+ "-" + mListVisitors.get(i).getMobile().trim());
				} else {
					tvVisitorMobile.setText(mListVisitors.get(i).getMobile().trim());
				}
				tvVisitorMobile.setVisibility(View.VISIBLE);
			} else {
				tvVisitorMobile.setVisibility(View.GONE);
			}

			if (mListVisitors.get(i).getCompany() != null
					&& !mListVisitors.get(i).getCompany().isEmpty()) {
				tvVisitorCompany.setVisibility(View.VISIBLE);
				// The company value is appended directly to the companyName string.
				tvVisitorCompany.setText(getString(R.string.companyName)
						+ mListVisitors.get(i).getCompany());
			} else {
				tvVisitorCompany.setVisibility(View.GONE);
			}

			// Query-string request for the visitor photo built from the device and session values,
			// the visitor id and the user's BdbId; onClick builds the same shape, so both must
			// change together.
			String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(this)
					+ "&FcmId=" + Dependices.getDeviceToken(this)
					+ "&LoginToken=" + Dependices.getApiToken(this)
					+ "&ApiKey=YOUR_API_KEY"
					+ "&AppointmentVisitorId=" + mListVisitors.get(i).getAppointmentVisitorId()
					+ "&RequestType=Mobile"
					+ "&BdbId=" + mUserDetails.getBDBId();

			// fit waits until the ImageView is measured and scales to its bounds; the loading
			// drawable shows meanwhile and the dummy image on failure.
			Picasso.with(this)
					.load(url)
					.error(R.drawable.ph_dummy_image)
					.fit()
					.placeholder(R.drawable.ph_loading)
					.into(ivVisitorPic);

			llVisitors.addView(child);
		}
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's handling runs first, then the cases below.
		super.onClick(v);
		VisitorDetails imageClicked = null;
		switch (v.getId()) {

			case R.id.list_visitors_iv_pic:
				// Acts only when the view carries an index and a meeting was loaded.
				if (v.getTag() != null && mMeetingDetails != null) {
					try {
						// A bad tag or an index outside the list throws, is printed, and leaves
						// imageClicked null, so the click does nothing.
						imageClicked = mListVisitors.get((Integer) v.getTag());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (imageClicked != null) {
						String url = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(this)
								+ "&FcmId=" + Dependices.getDeviceToken(this)
								+ "&LoginToken=" + Dependices.getApiToken(this)
								+ "&ApiKey=YOUR_API_KEY"
								+ "&AppointmentVisitorId=" + imageClicked.getAppointmentVisitorId()
								+ "&RequestType=Mobile"
								+ "&BdbId=" + mUserDetails.getBDBId();

						if (imageClicked != null && url != null && !url.equals("")) {
							// Passes the visitor's first and last names joined by a space as the
							// dialog title.
							displayOriginalImage(imageClicked.getAppointmentId(),
									imageClicked.getFirstName() + " " + imageClicked.getLastName(),
									url);
						}

					}

				}
				break;

			case R.id.list_visitors_ll_main:
				// Same guard and index lookup as the photo case, but for the whole row.
				if (v.getTag() != null && mMeetingDetails != null) {
					VisitorDetails clickedVisitor = null;
					try {
						clickedVisitor = mListVisitors.get((Integer) v.getTag());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (clickedVisitor != null) {
						// Hands the chosen visitor to the detail screen under the
						// CLICKED_VISITOR_DETAILS key.
						Intent intent = new Intent(this, VisitorDetailsActivity.class);
						intent.putExtra(
								AppConstant.INTENTS.CLICKED_VISITOR_DETAILS.toString(),
								clickedVisitor);
						startActivity(intent);
					}
				}
				break;

			case R.id.toolbar_iv_back:
				// Closes this screen and returns to the previous one.
				MeetingDetailsActivity.this.finish();
				break;

			default:
				break;
		}

	}

	public void displayOriginalImage(int appointment, String visitorName, String url) {
		// Uses the activity context held in context, which init set.
		builder = new AlertDialog.Builder(context);
		builder.setView(getOriginalImageView(appointment, visitorName, url));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private View getOriginalImageView(int appointment, String visitorName, String url) {
		View refrenceView = LayoutInflater.from(context).
				inflate(R.layout.display_original_image_dialogue, null, false);
		ImageView ivOriginal = refrenceView.findViewById(R.id.ivDisplayOriginal);
		TextView tvOgImageVisitorName = refrenceView.findViewById(R.id.tvOgImageVisitorName);

		try {
			tvOgImageVisitorName.setText(visitorName);

			if (url != null) {

				// NO_CACHE skips the memory-cache lookup and NO_STORE keeps the result out of it;
				// without fit the image loads at its own size rather than the thumbnail's.
				Picasso.with(context).
						load(url).
						memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
						placeholder(R.drawable.ph_loading).
						error(R.drawable.ph_dummy_image).
						into(ivOriginal);

			}
		} catch (Exception e) {
			// Any failure is only printed, and the view is returned as far as it got.
			e.printStackTrace();
		}
		return refrenceView;
	}

}
