/*
 * Shows a change-password form and sends the change to the server, checking for a network
 * connection first. With a connection, init binds the views and loads the stored user details;
 * without one, it offers retry or exit. The save button runs isValidForm, then changePassword
 * posts the old and new passwords with the user id and device headers. A successful reply opens a
 * confirmation dialog whose OK button signs the user out to the login screen; a rejected reply
 * shows a popup, and a failed call shows a snackbar.
 */
package info.renmeren.bdbmember.viratallottee;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.retrofit.RestClient;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.util.LocaleHelper;
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.ValidateEditText;
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;

import java.util.HashMap;

import retrofit2.Call;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivMenu, ivBack;
    private TextView tvHeader;
    private EditText etOldPassword, etNewPassword, etCNewPassword;
    private Button btnSavePassword;
    private UserDetails mUserDetails;
    /**
     * Holds the no-network dialog so that a retry can dismiss the earlier dialog before a new one
     * is built.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        init();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Each retry calls init again, so the dialog keeps coming back until a connection is found.
     * The views and mUserDetails are set only on the connected branch, so they stay null while the
     * dialog is showing.
     */
    private void init() {
        if(!Util.isNetworkAvailable(this)){
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = new CustomAlertDialog.Builder(this)
                    .setMessage(R.string.error_internet_not_connected)
                    .setPositiveButton(R.string.text_retry, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            init();
                        }
                    })
                    .setNegativeButton(getString(R.string.text_exit), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick() {
                            finish();
                        }
                    }).show();
        } else {
            intViews();
            // changePassword reads the user id from this value, so it has to be loaded before a
            // save can run. It is loaded in the same call that wires the save button.
            mUserDetails = Dependices.getUserDetails(this);
        }
    }

    private void intViews() {
        ivMenu = findViewById(R.id.toolbar_iv_menu);
        ivBack = findViewById(R.id.toolbar_iv_back);
        tvHeader = findViewById(R.id.toolbar_tv_header);
        etOldPassword = findViewById(R.id.reset_pass_et_old_password);
        etNewPassword = findViewById(R.id.reset_pass_et_password);
        etCNewPassword = findViewById(R.id.reset_pass_et_cpassword);
        btnSavePassword = findViewById(R.id.reset_pass_btn_save);

        tvHeader.setText(getResources().getString(R.string.change_password_tv_header));
        ivMenu.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);

        ivBack.setOnClickListener(this);
        btnSavePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The BaseActivity handler runs first, then the ids handled here are matched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.reset_pass_btn_save:
                if (isValidForm(v)) {
                    // isValidForm has already checked that the new and confirm fields match, so
                    // the new password alone is passed and sent as both Password and
                    // ConfirmPassword.
                    changePassword(v, etNewPassword.getText().toString());
                }
                break;

            case R.id.toolbar_iv_back:
                this.onBackPressed();
                break;
        }
    }

    /**
     * btnView is the save button, which the failure snackbar is anchored to. The map becomes the
     * request body.
     */
    private void changePassword(final View btnView, String newPass) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("OldPassword", Util.getText(etOldPassword));
        map.put("Password", newPass);
        map.put("ConfirmPassword", newPass);
        map.put("BDBId", mUserDetails.getBDBId());
        map.put("PasswordSalt", "");
        map.put("ModifiedBy", "");
        Call<CommonResponse> call;
        // The device IMEI, device token and API token come from stored values, followed by fixed
        // strings, the user id again and the body map.
        call = RestClient.getApiInterface().changePassword(Dependices.getDeviceImei(this), Dependices.getDeviceToken(this), Dependices.getApiToken(this), "Mobile", "1234567890", "Android", mUserDetails.getBDBId(), map);
        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The returned login token is saved before isSuccess is checked, so a rejected
                // change still replaces the stored API token with the one in the reply.
                Dependices.saveApiToken(ResetPasswordActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    showPasswordChangedDialog();
                } else {
                    Helper.showErrorPopup(ResetPasswordActivity.this, commonResponse.getMessage(), true, null);
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(ResetPasswordActivity.this, btnView, error.getMessage());
            }
        });
    }

    /**
     * Reuses the logout dialog layout, hiding the header, remark, reason field and cancel button
     * so that only the success message and an OK button show.
     */
    public void showPasswordChangedDialog() {
        final Dialog dialog = new Dialog(ResetPasswordActivity.this, R.style.dialogTheme);
        LayoutInflater inflater = (LayoutInflater) ResetPasswordActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);
        dialog.setContentView(dialogView);
        // The window size is set after the content view, making the dialog full width and as tall
        // as its content.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The dialog is shown before its views are looked up and filled, so the text and
        // visibility changes apply to a dialog that is already open.
        dialog.show();

        final TextView tvHeader, tvMessage, tvRemark;
        final EditText etReason;
        final Button btnYes, btnNo;

        tvHeader = dialog.findViewById(R.id.dialog_logout_tv_header);
        tvMessage = dialog.findViewById(R.id.dialog_logout_tv_message);
        tvRemark = dialog.findViewById(R.id.dialog_delete_tv_remark);
        etReason = dialog.findViewById(R.id.dialog_delete_et_remark);
        btnYes = dialog.findViewById(R.id.dialog_logout_btn_yes);
        btnNo = dialog.findViewById(R.id.dialog_logout_btn_no);

        tvHeader.setText(getString(R.string.dialog_approve_appointment_tv_header));
        tvMessage.setText(getString(R.string.dialog_password_changed_successfully_tv_message));
        tvRemark.setText(Helper.fromHtml(getString(R.string.dialog_reject_appointment_tv_remark_header)));

        tvHeader.setVisibility(View.GONE);
        etReason.setVisibility(View.GONE);
        tvRemark.setVisibility(View.GONE);

        btnYes.setText(getString(R.string.bottom_bar_btn_ok));
        btnNo.setText(getString(R.string.dialog_delete_appointment_btn_cancel));
        btnNo.setVisibility(View.GONE);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User details are cleared before the login screen opens, so the user must sign in
                // again with the new password; the login opens in a fresh task with no older screens.
                Dependices.clearUserDetails(ResetPasswordActivity.this);
                startActivity(new Intent(ResetPasswordActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, so at most one error is reported per tap:
     * old password not empty, new password format, old password format, confirm password format,
     * and finally new equal to confirm.
     */
    private boolean isValidForm(View view) {
        if (!ValidateEditText.genericEmpty(view, etOldPassword, getString(R.string.error_old_password_field_empty))) {
            return false;
        } else if (!ValidateEditText.checkPassword(view, etNewPassword, false)) {
            return false;
        } else if (!ValidateEditText.checkPassword(view, etOldPassword, false)) {
            return false;
        } else if (!ValidateEditText.checkPassword(view, etCNewPassword, true)) {
            return false;
        } else if (!ValidateEditText.comparePassword(view, etNewPassword, etCNewPassword)) {
            return false;
        } else {
            return true;
        }
    }
}
