/*
 * Fetches the FAQ list from the server and shows it in a vertical RecyclerView, or shows a message
 * in its place when nothing usable comes back. onAttach stores the host as mContext, and the host
 * must implement OnFragmentInteractionListener. onCreateView then finds the views, reads the user
 * details through that context and starts one asynchronous request. The reply first replaces the
 * stored API token. The payload is then converted into FAQResponse objects, and setFaqListAdapter
 * chooses between the list and the message.
 */
package info.renmeren.bdbmember.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.adapter.FaqAdapter;
import info.renmeren.bdbmember.model.FAQResponse;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.retrofit.RestClient;
import info.renmeren.bdbmember.util.Dependices;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class FaqsFragment extends BaseFragment {

    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private RecyclerView rvFAQs;
    private TextView tvErrorMsg;
    private ArrayList<FAQResponse> lstFaqs = new ArrayList<>();
    private int LAST_ID = 0;
    private int TOTAL_COUNT = 20;
    private UserDetails mUserDetails;

    public FaqsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_faqs, container, false);
        // Views must be bound before the request is enqueued, because the callback writes to
        // rvFAQs and tvErrorMsg.
        intViews(view);
        // Must be read before getFaqsList, which takes getBDBId from it for the request header.
        mUserDetails = Dependices.getUserDetails(mContext);
        getFaqsList(null);
        return view;
    }

    private void intViews(View parentView) {
        rvFAQs = parentView.findViewById(R.id.faqs_rv_list);
        tvErrorMsg = parentView.findViewById(R.id.faqs_tv_msg);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        rvFAQs.setLayoutManager(mLayoutManager);
        rvFAQs.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attach fail with a RuntimeException,
        // so mContext is only ever set together with mListener.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // Faq List VIEW ADAPTER
    private void setFaqListAdapter(ArrayList<FAQResponse> lstFaqs) {
        // A null list and an empty list are treated alike: the message is shown and the list is
        // hidden. Every successful call builds a fresh adapter that replaces the previous one.
        if (lstFaqs != null && lstFaqs.size() > 0) {
            tvErrorMsg.setVisibility(View.GONE);
            rvFAQs.setVisibility(View.VISIBLE);
            FaqAdapter mListAdapter = new FaqAdapter(mContext, lstFaqs);
            rvFAQs.setAdapter(mListAdapter);
        } else {
            tvErrorMsg.setVisibility(View.VISIBLE);
            rvFAQs.setVisibility(View.GONE);
        }
    }

    // ######################### RESTFUL HTTP METHODS ##########################

    // REST API CALL to get FAQ List
    private void getFaqsList(View btnView) {
        // Request body: the company and paging values are sent as 0, the dates are sent empty, and
        // FilterStr carries a fixed string.
        HashMap<String, Object> objDtls = new HashMap<>();
        objDtls.put("CompanyId", 0);
        objDtls.put("lastFetchedId", 0);
        objDtls.put("totalRecords", 0);
        objDtls.put("FromDate", "");
        objDtls.put("ToDate", "");
        objDtls.put("FilterStr", "BDB Member");
        // Header arguments are the device IMEI, the device token and the stored API token from
        // Dependices, then three fixed strings and the user's BDB id.
        Call<CommonResponse> call = RestClient.getApiInterface().getFAQsList(Dependices.getDeviceImei(mContext), Dependices.getDeviceToken(mContext),
                Dependices.getApiToken(mContext), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), objDtls);
        call.enqueue(new ResponseResolver<CommonResponse>(mContext, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The token is saved before isSuccess is checked, so even a failed reply updates
                // the token that the next request will send.
                Dependices.saveApiToken(FaqsFragment.this.mContext, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    // getData is serialized back to JSON and parsed again with a TypeToken, which
                    // keeps the ArrayList<FAQResponse> element type at runtime.
                    String jsonString = gson.toJson(commonResponse.getData());
                    ArrayList<FAQResponse> lstFaqs = gson.fromJson(jsonString, new TypeToken<ArrayList<FAQResponse>>() {
                    }.getType());
                    setFaqListAdapter(lstFaqs);
                } else {
                    // On a server-reported failure, the list is hidden and the server's message is
                    // shown instead.
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    rvFAQs.setVisibility(View.GONE);
                    tvErrorMsg.setText(commonResponse.getMessage());
                }
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    // ########################## END REST API ###############################

}
