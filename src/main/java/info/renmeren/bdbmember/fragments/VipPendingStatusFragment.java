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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.adapter.VipPendingAdapter;
import info.renmeren.bdbmember.constant.OnLoadMoreListener;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.model.VipCreateDetails;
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

/**
 * Lists the member's pending VIP requests a page at a time, searched from the toolbar. Rows open
 * the request or its edit screen (VipPendingAdapter); the cancel icon comes back to
 * showUpdateRequestDialog.
 */
public class VipPendingStatusFragment extends BaseFragment {


    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private UserDetails mUserDetails;
    private RecyclerView rvVipPendingVisitors;
    private TextView tvErrorMsg;
    private VipPendingAdapter mListAdapter;
    /**
     * The list held by the adapter; positions from the adapter index it. A null entry at the end
     * is the loading row while the next page is fetched.
     */
    private ArrayList<VipCreateDetails> mLstVipRequests = new ArrayList<>();
    private int LAST_ID = 0;
    private int TOTAL_COUNT = 10;
    private int TOTAL_NUMBER_OF_RECORD = 0;
    private String searchString = "";

    public VipPendingStatusFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pending_visitor, container, false);
        mUserDetails = Dependices.getUserDetails(mContext);
        intViews(view);
        getVipPendingVisitorsList(null);
        return view;
    }

    private void intViews(View parentView) {
        rvVipPendingVisitors = parentView.findViewById(R.id.pending_visitors_rv_list);
        tvErrorMsg = parentView.findViewById(R.id.pending_visitors_tv_msg);
        // The adapter pages only when a LinearLayoutManager is set before it is built.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rvVipPendingVisitors.setLayoutManager(mLayoutManager);
        rvVipPendingVisitors.setItemAnimator(new DefaultItemAnimator());

        // The page size comes from the shared settings; without any settings it stays at ten.
        if (CreateAppointmentFragment.settings != null) {
            TOTAL_COUNT = CreateAppointmentFragment.settings.getNoOfRecordsPerPage();
        } else if (Dependices.getSettings(mContext) != null) {
            CreateAppointmentFragment.settings = Dependices.getSettings(mContext);
            TOTAL_COUNT = CreateAppointmentFragment.settings.getNoOfRecordsPerPage();
        }

        ((HomeActivity) mContext).sIvSearch.setOnClickListener(this);
        ((HomeActivity) mContext).ivSearchBack.setOnClickListener(this);
        ((HomeActivity) mContext).etSearch.setHint(getString(R.string.vip_pending_et_search_hint));
        ((HomeActivity) mContext).etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                // A tap on the right-hand drawable runs the search from the first page
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (((HomeActivity) mContext).etSearch.getRight() - ((HomeActivity) mContext).etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        searchString = ((HomeActivity) mContext).etSearch.getText().toString();
                        getVipPendingVisitorsList(null);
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
                ((HomeActivity) mContext).etSearch.setText("");
                ((HomeActivity) mContext).rlMain.setVisibility(View.GONE);
                ((HomeActivity) mContext).llSearch.setVisibility(View.VISIBLE);
                break;
            case R.id.toolbar_iv_search_back:
                Helper.hideKeyboard(mContext, ((HomeActivity) mContext).etSearch);
                ((HomeActivity) mContext).rlMain.setVisibility(View.VISIBLE);
                ((HomeActivity) mContext).llSearch.setVisibility(View.GONE);
                searchString = "";
                getVipPendingVisitorsList(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
     * Fetches the first page (LAST_ID 0) with the current search text. btnView is only the anchor
     * for an error snackbar.
     */
    private void getVipPendingVisitorsList(final View btnView) {
        HashMap<String, Object> objDtls = new HashMap<String, Object>();
        objDtls.put("CompanyId", mUserDetails.getCompanyId());
        objDtls.put("BdbId", mUserDetails.getBDBId());
        objDtls.put("LastFetchedId", LAST_ID);
        objDtls.put("TotalRecords", TOTAL_COUNT);
        objDtls.put("FromDate", "");
        objDtls.put("ToDate", "");
        objDtls.put("FilterStr", searchString);
        objDtls.put("Status", "");
        Call<CommonResponse> call = RestClient.getApiInterface().getVipPendingVisitors(
                Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext),
                Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android",
                mUserDetails.getBDBId(), objDtls);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    ArrayList<VipCreateDetails> lstVipRequests = gson.fromJson(jsonString,
                            new TypeToken<ArrayList<VipCreateDetails>>() {
                            }.getType());
                    // The server total is the limit checked before asking for another page.
                    TOTAL_NUMBER_OF_RECORD = commonResponse.getTotalRecords();
                    if (lstVipRequests != null && lstVipRequests.size() > 0) {
                        setVipRequestsListAdapter(lstVipRequests);
                    } else {
                        tvErrorMsg.setVisibility(View.VISIBLE);
                        rvVipPendingVisitors.setVisibility(View.GONE);
                        tvErrorMsg.setText(commonResponse.getMessage());
                    }
                } else {
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    rvVipPendingVisitors.setVisibility(View.GONE);
                    tvErrorMsg.setText(commonResponse.getMessage());
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }

    /**
     * Builds a new adapter for a first page, so any paging state of the previous one is dropped.
     * Scrolling near the end adds the loading row and fetches the page after the RowNum of the
     * last row, until the server total is reached.
     */
    private void setVipRequestsListAdapter(ArrayList<VipCreateDetails> lstVipRequests) {
        tvErrorMsg.setVisibility(View.GONE);
        rvVipPendingVisitors.setVisibility(View.VISIBLE);
        mLstVipRequests = lstVipRequests;
        mListAdapter = new VipPendingAdapter(mContext, mLstVipRequests,
                VipPendingStatusFragment.this, rvVipPendingVisitors);
        rvVipPendingVisitors.setAdapter(mListAdapter);

        mListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With every row held the adapter stays in its loading state, so no more calls
                // come until a new first page is loaded.
                if (mLstVipRequests.size() < TOTAL_NUMBER_OF_RECORD) {
                    int lastId = mLstVipRequests.get(mLstVipRequests.size() - 1).getRowNum();
                    //add a null placeholder item at the end while more data loads
                    mLstVipRequests.add(null);
                    mListAdapter.notifyItemInserted(mLstVipRequests.size() - 1);
                    getLoadMoreVipPendingVisitorsList(null, lastId);
                }
            }
        });
    }

    private void getLoadMoreVipPendingVisitorsList(final View btnView, int lastFetchedId) {
        HashMap<String, Object> objDtls = new HashMap<String, Object>();
        objDtls.put("CompanyId", mUserDetails.getCompanyId());
        objDtls.put("BdbId", mUserDetails.getBDBId());
        objDtls.put("LastFetchedId", lastFetchedId);
        objDtls.put("TotalRecords", TOTAL_COUNT);
        objDtls.put("FromDate", "");
        objDtls.put("ToDate", "");
        objDtls.put("FilterStr", searchString);
        objDtls.put("Status", "");
        // The list this page belongs to; a reload meanwhile replaces mLstVipRequests and its
        // adapter, and the late page is then dropped.
        final ArrayList<VipCreateDetails> lstVipRequests = mLstVipRequests;
        final VipPendingAdapter listAdapter = mListAdapter;
        Call<CommonResponse> call = RestClient.getApiInterface().getVipPendingVisitors(
                Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext),
                Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android",
                mUserDetails.getBDBId(), objDtls);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if (lstVipRequests != mLstVipRequests) {
                    return;
                }
                // The placeholder comes off before the new page is appended.
                lstVipRequests.remove(lstVipRequests.size() - 1);
                listAdapter.notifyItemRemoved(lstVipRequests.size());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    ArrayList<VipCreateDetails> lstPage = gson.fromJson(jsonString,
                            new TypeToken<ArrayList<VipCreateDetails>>() {
                            }.getType());
                    TOTAL_NUMBER_OF_RECORD = commonResponse.getTotalRecords();
                    if (lstPage != null && lstPage.size() > 0) {
                        lstVipRequests.addAll(lstPage);
                        listAdapter.notifyDataSetChanged();
                    } else {
                        // nothing more is available at the server
                        TOTAL_NUMBER_OF_RECORD = lstVipRequests.size();
                    }
                } else {
                    Helper.showErrorSnackbar(mContext, btnView, commonResponse.getMessage());
                }
                listAdapter.setLoaded();
            }

            @Override
            public void failure(APIError error) {
                // The placeholder goes and the loading state is cleared, so scrolling can retry.
                if (lstVipRequests == mLstVipRequests) {
                    lstVipRequests.remove(lstVipRequests.size() - 1);
                    listAdapter.notifyItemRemoved(lstVipRequests.size());
                    listAdapter.setLoaded();
                }
                Helper.showErrorSnackbar(mContext, btnView, error.getMessage());
            }
        });
    }

    /**
     * Asks for a reason and cancels the VIP request at position in the list held by the adapter.
     * The adapter only offers cancelling: isApprove is always false and requestStatus is the
     * status sent ("Cancelled").
     */
    public void showUpdateRequestDialog(final int position, final boolean isApprove,
                                        final String requestStatus) {
        final Dialog dialog = new Dialog(mContext, R.style.dialogTheme);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView tvHeader = dialog.findViewById(R.id.dialog_logout_tv_header);
        TextView tvMessage = dialog.findViewById(R.id.dialog_logout_tv_message);
        TextView tvRemark = dialog.findViewById(R.id.dialog_delete_tv_remark);
        final EditText etReason = dialog.findViewById(R.id.dialog_delete_et_remark);
        final Button btnYes = dialog.findViewById(R.id.dialog_logout_btn_yes);
        Button btnNo = dialog.findViewById(R.id.dialog_logout_btn_no);
        tvHeader.setText(getString(R.string.dialog_cancel_vip_request_tv_header));
        tvMessage.setText(getString(R.string.dialog_cancel_vip_request_tv_message));
        tvRemark.setText(Helper.fromHtml(getString(R.string.dialog_cancel_tv_remark_header)));
        etReason.setVisibility(View.VISIBLE);
        tvRemark.setVisibility(View.VISIBLE);
        btnYes.setText(getString(R.string.dialog_delete_appointment_btn_done));
        btnNo.setText(getString(R.string.dialog_delete_appointment_btn_cancel));

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancellation needs a remark
                if (etReason.getText().toString().trim().isEmpty()) {
                    Helper.showErrorSnackbar(mContext, btnYes,
                            getString(R.string.error_no_delete_remarks));
                } else {
                    dialog.dismiss();
                    deleteVipRequest(null, mLstVipRequests.get(position),
                            etReason.getText().toString(), requestStatus);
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
     * Cancels one VIP request with the given status and the remark as its status remark; the list
     * reloads once the success popup is closed.
     */
    private void deleteVipRequest(final View btnView, VipCreateDetails vipCreateDetails,
                                  String reason, String status) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("VIPVisitorRequestId", vipCreateDetails.getVIPVisitorRequestId());
        map.put("HostReqStatus", status);
        map.put("HostReqStatusRemarks", reason);
        map.put("HostReqStatusModifiedDateTime", DateTimeUtil.getCurrentDateTimeInUTC());
        map.put("BdbId", vipCreateDetails.getBDBId());
        map.put("CompanyId", vipCreateDetails.getCompanyId());
        Call<CommonResponse> call = RestClient.getApiInterface().deleteVipAppointment(
                Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext),
                Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android",
                mUserDetails.getBDBId(), map);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Dependices.saveApiToken(mContext, commonResponse.getLoginToken());
                if (commonResponse.isSuccess() && !commonResponse.hasError()) {
                    // Reloads the pending list once the popup is closed
                    Runnable reloadList = new Runnable() {
                        @Override
                        public void run() {
                            updateVisitorsList();
                        }
                    };
                    Helper.showErrorPopup(mContext, getString(R.string.vip_appt_cancelled_success), false, reloadList);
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
     * Reloads from the first page with the current search text (after an edit, result 10105, or
     * a cancel).
     */
    public void updateVisitorsList() {
        getVipPendingVisitorsList(null);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
