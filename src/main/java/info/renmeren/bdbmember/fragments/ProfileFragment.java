/*
 * Shows the signed-in user's profile. onCreateView inflates the layout, binds the widgets and
 * reads the stored user details through Dependices. It then fills each text field, hiding any
 * whose value is null, and loads the profile picture with Picasso from a URL built from device and
 * login identifiers. onAttach must run first, because it stores the context that every later
 * lookup uses. Tapping the change-password button opens ResetPasswordActivity, and tapping the
 * picture rebuilds the same URL and shows the image in a dialog.
 */
package info.renmeren.bdbmember.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.customview.CircleImageView;
import info.renmeren.bdbmember.viratallottee.ResetPasswordActivity;

/**
 * Acts as the click listener for its own views, so taps reach the onClick override below.
 */
public class ProfileFragment extends BaseFragment {

    /**
     * Holds the host activity between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Assigned only in onAttach; every Dependices call, Picasso load and dialog in this class
     * relies on it being set.
     */
    private Context mContext;
    private TextView tvUsername, tvEmail, tvMobile, tvCompany, tvGender, tvDepartment;
    private CircleImageView ivUserPic;
    /**
     * Loaded once per onCreateView; when it is null nothing is bound and taps on the picture do
     * nothing.
     */
    private UserDetails mUserDetails;
    private Button btnChangePassword;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Views must be bound before setDataToLayout runs, or its setVisibility calls would
        // dereference null fields.
        intViews(view);

        // onAttach runs before onCreateView, so mContext is already set here.
        mUserDetails = Dependices.getUserDetails(mContext);
        setDataToLayout();
        return view;
    }

    /**
     * Registering this fragment as listener on the picture and the button is what routes both taps
     * into onClick.
     */
    private void intViews(View parentView) {
        ivUserPic = parentView.findViewById(R.id.profile_iv_user_pic);
        tvUsername = parentView.findViewById(R.id.profile_tv_name);
        tvEmail = parentView.findViewById(R.id.profile_tv_email);
        tvMobile = parentView.findViewById(R.id.profile_tv_mobile);
        tvCompany = parentView.findViewById(R.id.profile_tv_company);
        tvGender = parentView.findViewById(R.id.profile_tv_gender);
        btnChangePassword = parentView.findViewById(R.id.profile_btn_change_password);

        ivUserPic.setOnClickListener(this);
        btnChangePassword.setOnClickListener(this);
    }

    private void setDataToLayout() {
        // When no user details are stored, the layout keeps its inflated defaults and no picture
        // is requested.
        if (mUserDetails != null) {
            if (mUserDetails.getEmail() != null) {
                tvEmail.setVisibility(View.VISIBLE);
                tvEmail.setText(mUserDetails.getEmail());
            } else {
                tvEmail.setVisibility(View.GONE);
            }

            // With ISD code "91" and mobile "9876543210" this shows "91-9876543210"; without an
            // ISD code only the number is shown.
            if (mUserDetails.getMobile() != null) {
                tvMobile.setVisibility(View.VISIBLE);
                if (mUserDetails.getISDCode() != null) {
                    tvMobile.setText(mUserDetails.getISDCode() + "-" + mUserDetails.getMobile());
                } else {
                    tvMobile.setText(mUserDetails.getMobile());
                }
            } else {
                tvMobile.setVisibility(View.GONE);
            }

            if (mUserDetails.getUserName() != null) {
                tvUsername.setVisibility(View.VISIBLE);
                tvUsername.setText(mUserDetails.getUserName());
            } else {
                tvUsername.setVisibility(View.GONE);
            }

            if (mUserDetails.getCompanyName() != null) {
                tvCompany.setVisibility(View.VISIBLE);
                tvCompany.setText(mUserDetails.getCompanyName());
            } else {
                tvCompany.setVisibility(View.GONE);
            }

            if (mUserDetails.getGender() != null) {
                tvGender.setVisibility(View.VISIBLE);
                tvGender.setText(mUserDetails.getGender());
            } else {
                tvGender.setVisibility(View.GONE);
            }
            // Query parameters are appended by plain concatenation, so the values land in the URL
            // exactly as Dependices and UserDetails return them.
            String imageUrl = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(mContext) + "&FcmId=" + Dependices.getDeviceToken(mContext) + "&LoginToken=" + Dependices.getApiToken(mContext) +
                    "&ApiKey=YOUR_API_KEY&UserId=" + mUserDetails.getUserId() + "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();
            // fit() scales the image to the view's size; the placeholder shows while loading and
            // the dummy image replaces it if the request fails.
            Picasso.with(mContext)
                    .load(imageUrl)
                    .error(R.drawable.ph_dummy_image)
                    .fit()
                    .placeholder(R.drawable.ph_loading)
                    .into(ivUserPic);
        }
    }

    @Override
    public void onClick(View v) {
        // BaseFragment's handling runs before the id switch below.
        super.onClick(v);
        // Ids other than the two cases fall through with no action.
        switch (v.getId()) {

            case R.id.profile_btn_change_password:
                startActivity(new Intent(mContext, ResetPasswordActivity.class));
                break;

            case R.id.profile_iv_user_pic:
                if (mUserDetails != null) {
                    // Built the same way as the URL used for the thumbnail in setDataToLayout.
                    String imageUrl = BuildConfig.GET_IMAGE + "UuId=" + Dependices.getDeviceImei(mContext) + "&FcmId=" + Dependices.getDeviceToken(mContext) + "&LoginToken=" + Dependices.getApiToken(mContext) +
                            "&ApiKey=YOUR_API_KEY&UserId=" + mUserDetails.getUserId() + "&RequestType=Mobile&BdbId=" + mUserDetails.getBDBId();


                    if (mUserDetails != null && null != imageUrl && !imageUrl.equals("")) {
                        displayOriginalImage(mUserDetails.getUserId(), mUserDetails.getUserName(), imageUrl);
                    }

                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept only when the cast succeeds; otherwise the exception stops the
        // attach.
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
        // Only the listener is released here; mContext keeps its last value.
        mListener = null;
    }


    /**
     * Replaced by a new builder on each displayOriginalImage call.
     */
    public AlertDialog.Builder builder;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Each call builds and shows a separate dialog, so repeated taps open several dialogs.
     */
    public void displayOriginalImage(int userId, String userName, String imageUrl) {
        builder = new AlertDialog.Builder(mContext);
        builder.setView(getOriginalImageView(userId, userName, imageUrl));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private View getOriginalImageView(int userId, String userName, String imageUrl) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent because the dialog supplies its own container once setView is
        // applied.
        View dialogView = inflater.inflate(R.layout.display_original_image_dialogue, null, false);
        final ImageView ivOriginal = dialogView.findViewById(R.id.ivDisplayOriginal);

        final TextView tvOgImageVisitorName = dialogView.findViewById(R.id.tvOgImageVisitorName);
        // Any exception from setting the name or starting the load is printed, and the view is
        // still returned, so the dialog opens anyway.
        try {
            tvOgImageVisitorName.setText(userName);
            if (imageUrl != null) {
                // NO_CACHE and NO_STORE stop Picasso from reading or writing its memory cache, so
                // the dialog requests the image again instead of reusing a cached copy.
                Picasso.with(mContext).load(imageUrl).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.drawable.ph_loading).error(R.drawable.ph_dummy_image).into(ivOriginal);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dialogView;
    }


}
