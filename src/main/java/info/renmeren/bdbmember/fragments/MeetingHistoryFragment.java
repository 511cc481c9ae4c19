/*
 * Shows a paged list of the company's meeting history for a date range, a status and a VIP flag,
 * and loads further pages as the list scrolls. onCreateView reads the user, wires the views and
 * sends a first request with the default dates and an empty status. The Go button checks the date
 * range and then sends a new first-page request. Each successful non-empty first page becomes a
 * new MeetingHistoryAdapter over lstMeetings and saves its request in mShownQuery. The adapter's
 * load-more callback appends a null placeholder and fetches the page after the last row's number
 * with that saved query, and a late page for a list that has since been replaced is dropped by
 * comparing list identity.
 */
package info.renmeren.bdbmember.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.adapter.MeetingHistoryAdapter;
import info.renmeren.bdbmember.adapter.MeetingHistorySpinnerAdapter;
import info.renmeren.bdbmember.constant.OnLoadMoreListener;
import info.renmeren.bdbmember.model.MeetingHistoryDetails;
import info.renmeren.bdbmember.model.StatusDetails;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.retrofit.RestClient;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.util.dialog.DatePickerFragment;
import info.renmeren.bdbmember.viratallottee.HomeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;

public class MeetingHistoryFragment extends BaseFragment implements
        AdapterView.OnItemSelectedListener {
    /**
     * Rebuilt for every first page that has rows; the load-more code calls setLoaded on it so that
     * the next page can be requested.
     */
    MeetingHistoryAdapter mListAdapter;
    protected Handler handler = new Handler();
    /**
     * Holds only the latest extra page; its rows are also appended to lstMeetings.
     */
    ArrayList<MeetingHistoryDetails> nextPage;
    Switch aSwitchVip;
    Button btnGo;
    private OnFragmentInteractionListener mListener;
    private RecyclerView rvMeetings;
    private EditText etStatus;
    private UserDetails mUserDetails;
    private Context mContext;
    private TextView tvErrorMsg;
    private Dialog mDialog;
    private Spinner spStatus;
    private EditText etStartDate;
    private EditText etEndDate;
    /**
     * Static, so all instances share it; getStartDate overwrites it on every call.
     */
    private static Calendar startDateCalendar;

    /**
     * Never changed in this file, so every first-page request sends LastFetchedId 0; further pages
     * send the last row's number instead.
     */
    private int LAST_ID = 0;
    /**
     * Page size sent as TotalRecords: 10 unless the settings give a records-per-page value in
     * intViews.
     */
    private int TOTAL_COUNT = 10;
    /**
     * The server's total row count, refreshed by every successful page; the load-more check
     * compares the list size against it.
     */
    private int TOTAL_NUMBER_OF_RECORD = 0;

    /**
     * The list the current adapter shows; each first page replaces it, which is how a late further
     * page finds out it is stale.
     */
    ArrayList<MeetingHistoryDetails> lstMeetings = null;
    // The request of the list on screen; its further pages use the same dates, status and VIP flag.
    private HashMap<String, Object> mShownQuery;

    public MeetingHistoryFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_history, container, false);
        // mContext was set in onAttach, which runs before onCreateView.
        mUserDetails = Dependices.getUserDetails(mContext);
        intViews(view);
        // An empty status requests all statuses; no button view exists yet, so the error snackbar
        // gets null.
        getMeetingHistoryList(null, "");
        return view;
    }

    private void intViews(View parentView) {
        etStatus = parentView.findViewById(R.id.meeting_history_et_status);
        rvMeetings = parentView.findViewById(R.id.meeting_history_rv_list);
        tvErrorMsg = parentView.findViewById(R.id.meeting_history_tv_msg);
        spStatus = parentView.findViewById(R.id.meeting_history_sp_status);
        etStartDate = parentView.findViewById(R.id.meeting_history_et_start_date);
        etEndDate = parentView.findViewById(R.id.meeting_history_et_end_date);
        btnGo = parentView.findViewById(R.id.meeting_history_go);
        aSwitchVip = parentView.findViewById(R.id.meeting_history_swt_vip);
        aSwitchVip.setChecked(false);
        // All these views route to onClick, which dispatches on the view id; the filter icon
        // belongs to HomeActivity, so mContext must be that activity.
        btnGo.setOnClickListener(this);
        etStartDate.setOnClickListener(this);
        etEndDate.setOnClickListener(this);
        ((HomeActivity) mContext).sIvFilter.setOnClickListener(this);
        etStatus.setOnClickListener(this);


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rvMeetings.setLayoutManager(mLayoutManager);
        rvMeetings.setItemAnimator(new DefaultItemAnimator());

        spStatus.setOnItemSelectedListener(this);

        // Settings cached statically in CreateAppointmentFragment come first; otherwise the saved
        // settings are loaded and cached there, and with neither the page size stays 10.
        if(CreateAppointmentFragment.settings!=null){
            TOTAL_COUNT = CreateAppointmentFragment.settings.getNoOfRecordsPerPage();
        } else if(Dependices.getSettings(mContext)!=null){
            CreateAppointmentFragment.settings =Dependices.getSettings(mContext);
            TOTAL_COUNT = CreateAppointmentFragment.settings.getNoOfRecordsPerPage();
        }

        // The fields must be filled here, because the first request in onCreateView reads them as
        // FromDate and ToDate.
        etStartDate.setText(getStartDate());
        etEndDate.setText(DateTimeUtil.getIncrementedDateInUIFormatInMeetingHistory(10));


        // The spinner entries come from the same string array, in the same order, that onClick
        // indexes with the selected position.
        MeetingHistorySpinnerAdapter adapter = new MeetingHistorySpinnerAdapter(mContext,getStatusList());
        spStatus.setAdapter(adapter);
    }

    /**
     * Goes back 8 days from now, formats the result with ONLY_DATE_FORMAT and parses that text
     * again, so the calendar holds the start of that day, then returns it in the same format.
     */
    private String getStartDate() {
        startDateCalendar = Calendar.getInstance();
        startDateCalendar.add(Calendar.DATE, -8);
        Date startDate = startDateCalendar.getTime();
        String startDay = DateTimeUtil.ONLY_DATE_FORMAT.format(startDate);
        Date startOfDay = new Date(startDay);
        startDateCalendar.setTime(startOfDay);
        return DateTimeUtil.ONLY_DATE_FORMAT.format(startDateCalendar.getTime());
    }

    private ArrayList<StatusDetails> getStatusList() {
        ArrayList<StatusDetails> lstStatuses = new ArrayList<StatusDetails>();

        // Each status string also gets its colour from Helper.getStatusColor.
        for (int i = 0; i < getResources().getStringArray(R.array.list_status).length; i++) {
            StatusDetails statusDetails = new StatusDetails(getResources().getStringArray(R.array.list_status)[i], Helper.getStatusColor(mContext, getResources().getStringArray(R.array.list_status)[i]));
            lstStatuses.add(statusDetails);
        }

        return lstStatuses;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.meeting_history_et_end_date:
                showDatePicker(etEndDate, false);
                break;

            case R.id.meeting_history_et_start_date:
                showDatePicker(etStartDate, true);
                break;
            case R.id.meeting_history_et_status:
                Helper.showSelectablePopup(mContext, getString(R.string.meeting_history_tv_status), getResources().
                        getStringArray(R.array.list_status), etStatus, false, false);
                break;
            case R.id.meeting_history_go:
                try {
                    // The selected spinner position picks the list_status entry, and "All" becomes
                    // an empty status meaning no status filter.
                    String status = getResources().getStringArray(R.array.list_status)[spStatus.getSelectedItemPosition()];

                    if (status.equals("All")) {
                        status = "";
                    }
                    // If the check fails, both fields go back to the defaults from intViews and no
                    // request is sent.
                    if(isDateValid()){
                        getMeetingHistoryList(null, status);
                    }else {
                        etEndDate.setText(DateTimeUtil.getIncrementedDateInUIFormatInMeetingHistory(10));
                        etStartDate.setText(getStartDate());
                    }
                } catch (Exception e) {
                    // Any exception during the Go handling is printed and swallowed, so the click
                    // just does nothing more.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Valid only when DateTimeUtil.oneMonthDifference accepts both field texts read with "dd MMM
     * yyyy", the same pattern showDatePicker writes.
     */
    private boolean isDateValid() {

        boolean isValid;
        int error=0;
        if(!DateTimeUtil.oneMonthDifference(mContext,etStartDate.getText().toString(),etEndDate.getText().toString(),"dd MMM yyyy")){
            error++;
        }
        isValid = error <= 0;
        return isValid;
    }

    /**
     * Show date picker
     *
     * @param etDate
     */
    private void showDatePicker(final EditText etDate, final boolean isStartDate) {
        DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, so day 5 of month index 0 becomes "5/1/" plus the
                // year, which is then converted to the "dd MMM yyyy" text the fields use.
                String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                String formattedDate = DateTimeUtil.convertDate(date, "dd/MM/yyyy", "dd MMM yyyy");
                // A null or empty conversion leaves the field text unchanged.
                if (formattedDate != null &&
                        !"".equals(formattedDate)) {
                    etDate.setText(formattedDate);
                }
            }
        }, false, 0).show(((HomeActivity) mContext).getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context that implements the listener is accepted, and mContext is set only then;
        // later casts assume it is HomeActivity.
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
        // mContext is kept after detach.
        mListener = null;
    }

    /**
     * The selection is read from getSelectedItemPosition when Go is clicked, so selecting an item
     * does nothing by itself.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    private void getMeetingHistoryList(final View btnView, String status) {

        // Every field comes from the current screen state; the callback captures objDtls so that a
        // non-empty page can save it as mShownQuery.
        HashMap<String, Object> objDtls = new HashMap<>();
        objDtls.put("CompanyId", mUserDetails.getCompanyId());
        objDtls.put("LastFetchedId", LAST_ID);
        objDtls.put("TotalRecords", TOTAL_COUNT);
        objDtls.put("FromDate", etStartDate.getText().toString().trim());
        objDtls.put("ToDate", etEndDate.getText().toString().trim());
        objDtls.put("FilterStr", "");
        objDtls.put("Status", status);
        objDtls.put("isVIPAppt", aSwitchVip.isChecked());

        // The device, token and API-token headers are read from Dependices on each call.
        Call<CommonResponse> call = RestClient.getApiInterface().getAppointmentHistory(Dependices.getDeviceImei
                        (mContext), Dependices.getDeviceToken(mContext),
                Dependices.getApiToken(mContext), "Mobile",
                "1234567890", "Android", mUserDetails.getBDBId(),
                objDtls);

        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {

            @Override
            public void success(CommonResponse commonResponse) {

                //Save token for future request
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());

                // The token is saved before the success flag is checked, so a refused request
                // still updates it.
                if (commonResponse.isSuccess()) {

                    Gson gson = new Gson();
                    // Whatever getData holds is turned into MeetingHistoryDetails objects through
                    // a JSON round trip with Gson.
                    String jsonString = gson.toJson(commonResponse.getData());

                    lstMeetings = new ArrayList<>();
                    lstMeetings = gson.fromJson(jsonString,
                            new TypeToken<ArrayList<MeetingHistoryDetails>>() {
                            }.getType());

                    // The total is updated even when the page turns out to be empty.
                    TOTAL_NUMBER_OF_RECORD =commonResponse.getTotalRecords();

                    // An empty or null page hides the previous rows and shows the empty message.
                    if (lstMeetings != null && lstMeetings.size() > 0) {
                        mShownQuery = objDtls;
                        // A new adapter replaces the old one, which drops any rows loaded for the
                        // previous query.
                        setMeetingsListAdapter(lstMeetings);
                        tvErrorMsg.setVisibility(View.GONE);
                        rvMeetings.setVisibility(View.VISIBLE);
                    } else {
                        tvErrorMsg.setVisibility(View.VISIBLE);
                        rvMeetings.setVisibility(View.GONE);
                        tvErrorMsg.setText(R.string.layout_el_history_empty);
                    }
                } else {
                    // A refused request shows the server's message in place of the list.
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    rvMeetings.setVisibility(View.GONE);
                    tvErrorMsg.setText(commonResponse.getMessage());
                }
            }

            @Override
            public void failure(APIError error) {
                // Both callers pass a null view here.
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }

    private void setMeetingsListAdapter(final ArrayList<MeetingHistoryDetails> lstMeetings) {

        try {
            // The adapter shares this list object, so rows added to it here and in
            // getLoadMoreMeetingHistoryList show up after the notify calls.
            mListAdapter = new MeetingHistoryAdapter(mContext, lstMeetings,MeetingHistoryFragment.this, rvMeetings);
            rvMeetings.setAdapter(mListAdapter);


            mListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    //add a null placeholder item at the end while more data loads
                    lstMeetings.add(null);
                    // Notifying the insert lets the adapter show its loading row at the end.
                    mListAdapter.notifyItemInserted(lstMeetings.size() - 1);

                    // The list size here includes the null placeholder just added, so it is one
                    // higher than the real row count: more rows remain while it is at most the total.
                    if(lstMeetings.size() <= TOTAL_NUMBER_OF_RECORD){
                        // Example: with 10 rows plus the placeholder the size is 11, index 9 is
                        // the tenth row, and its row number becomes LastFetchedId; with a total of
                        // 25, once all 25 rows are shown the placeholder makes 26, and the else
                        // branch runs.
                        int lastId =lstMeetings.get(lstMeetings.size()-2).getRowNum();

                        // The status comes from the shown query, so further pages keep that list's
                        // filter.
                        String status = (String) mShownQuery.get("Status");

                        if (status.equals("All")) {
                            status = "";
                        }

                        getLoadMoreMeetingHistoryList(null,lastId,status);
                    }else{
                        Toast.makeText(mContext, "No More data found", Toast.LENGTH_SHORT).show();
                        // The removal is posted to run after the current callback instead of
                        // changing the adapter while the callback is still running.
                        rvMeetings.post(new Runnable() {
                            @Override
                            public void run() {
                                // The last index holds the placeholder added above.
                                lstMeetings.remove(lstMeetings.size() - 1);
                                mListAdapter.notifyItemRemoved(lstMeetings.size());
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getLoadMoreMeetingHistoryList(final View btnView, final int lastFetchedId,String status) {

        HashMap<String, Object> objDtls = new HashMap<>();
        objDtls.put("CompanyId", mUserDetails.getCompanyId());
        objDtls.put("LastFetchedId", lastFetchedId);
        objDtls.put("TotalRecords", TOTAL_COUNT);
        // The dates and VIP flag come from mShownQuery, not the fields, so edits not yet applied
        // with Go don't mix into the pages of the shown list.
        objDtls.put("FromDate", mShownQuery.get("FromDate"));
        objDtls.put("ToDate", mShownQuery.get("ToDate"));
        objDtls.put("FilterStr", "");
        objDtls.put("Status", status);
        objDtls.put("isVIPAppt", mShownQuery.get("isVIPAppt"));
        // The list this page belongs to; a new search meanwhile replaces lstMeetings, and the late
        // page is then dropped.
        final ArrayList<MeetingHistoryDetails> shownList = lstMeetings;

        Call<CommonResponse> call = RestClient.getApiInterface().getAppointmentHistory(Dependices.getDeviceImei
                        (mContext), Dependices.getDeviceToken(mContext),
                Dependices.getApiToken(mContext), "Mobile",
                "1234567890", "Android", mUserDetails.getBDBId(),
                objDtls);

        call.enqueue(new ResponseResolver<CommonResponse>(mContext, false, true) {

            @Override
            public void success(CommonResponse commonResponse) {

                //Save token for future request
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                // The token is still saved for a stale page, but the list is left alone.
                if (shownList != lstMeetings) {
                    return;
                }

                if (commonResponse.isSuccess()) {
                    if (commonResponse.getData()!=null){

                        // The placeholder is removed before the new rows are appended, so it never
                        // ends up between two pages.
                        lstMeetings.remove(lstMeetings.size() - 1);
                        mListAdapter.notifyItemRemoved(lstMeetings.size());
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(commonResponse.getData());
                        nextPage = new ArrayList<>();
                        nextPage = gson.fromJson(jsonString,
                                new TypeToken<ArrayList<MeetingHistoryDetails>>() {
                                }.getType());

                        TOTAL_NUMBER_OF_RECORD = commonResponse.getTotalRecords();
                        lstMeetings.addAll(nextPage);
                        // setLoaded lets the adapter fire the next onLoadMore;
                        // notifyDataSetChanged rebinds every row, including the appended ones.
                        mListAdapter.setLoaded();
                        mListAdapter.notifyDataSetChanged();


                    } else {
                        //no data means nothing more is available at the server
                        Toast.makeText(mContext, "No more data Found", Toast.LENGTH_SHORT).show();
                        lstMeetings.remove(lstMeetings.size() - 1);
                        mListAdapter.notifyItemRemoved(lstMeetings.size());
                        mListAdapter.setLoaded();
                    }


                } else {
                    // A refused page hides the whole list, not just the new rows, and shows the
                    // server's message.
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    rvMeetings.setVisibility(View.GONE);
                    mListAdapter.setLoaded();
                    lstMeetings.remove(lstMeetings.size() - 1);
                    mListAdapter.notifyItemRemoved(lstMeetings.size());
                    tvErrorMsg.setText(commonResponse.getMessage());
                }
            }

            @Override
            public void failure(APIError error) {
                // The placeholder goes and the loading state is cleared, so scrolling can retry.
                if (shownList == lstMeetings) {
                    lstMeetings.remove(lstMeetings.size() - 1);
                    mListAdapter.notifyItemRemoved(lstMeetings.size());
                    mListAdapter.setLoaded();
                }
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }


    /**
     * onAttach requires the host activity to implement this; nothing in this class calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
