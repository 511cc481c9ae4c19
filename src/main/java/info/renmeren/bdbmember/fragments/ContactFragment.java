/*
 * Fills the contact screen's five text views with fixed strings from AppConstant when the view is
 * created. onAttach requires the host to implement OnFragmentInteractionListener and keeps it, and
 * onDetach clears it again.
 */
package info.renmeren.bdbmember.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.constant.AppConstant;

/**
 * Shows the exchange's contact details held in AppConstant. The phone, e-mail and website texts
 * are auto-linked by the layout, so a tap dials, writes or browses.
 */
public class ContactFragment extends BaseFragment implements AppConstant {

    private OnFragmentInteractionListener mListener;
    private Context mContext;

    public ContactFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        // intViews reads only constants, so it needs nothing from mContext and can run before the
        // view is returned.
        intViews(view);
        return view;
    }

    /**
     * Each view is looked up and set once; an id missing from fragment_contact would make
     * findViewById return null and throw NullPointerException here.
     */
    private void intViews(View parentView) {
        ((TextView) parentView.findViewById(R.id.contact_tv_marker_address)).setText(BDB_MARKER_ADDRESS);
        ((TextView) parentView.findViewById(R.id.contact_tv_location_address)).setText(BDB_LOCATION_ADDRESS);
        ((TextView) parentView.findViewById(R.id.contact_tv_phone)).setText(BDB_PHONE);
        ((TextView) parentView.findViewById(R.id.contact_tv_email)).setText(BDB_EMAIL);
        ((TextView) parentView.findViewById(R.id.contact_tv_website)).setText(BDB_WEBSITE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach with a RuntimeException naming the host.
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
        // Only the listener reference is dropped; mContext stays set after detach.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
