/*
 * Lets a user ask for a password reset by entering their user id. As on the other screens, init
 * checks network access first and offers retry or exit, binding the toolbar, field and button only
 * once online. Tapping reset validates the form, then sends the id. A successful reply shows the
 * server's message in a popup that closes the screen, any other reply shows a fixed invalid-id
 * snackbar, and a failed call shows the error's message.
 */
package info.renmeren.bdbmember.viratallottee;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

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

public class ForgotPasswordActivity extends BaseActivity {


    private TextView tvHeader;
    private ImageView ivMenu;
    private ImageView ivBack;
    private EditText etUserId;
    private Button btnResetPassword;

    private Dialog mDialog;
    private UserDetails mUserDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        init();

        // Read after init, so the views are bound, or the offline dialog shown, before the stored
        // user details are loaded.
        mUserDetails = Dependices.getUserDetails(this);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    private void init() {
        if (!Util.isNetworkAvailable(this)) {
            // The previous offline dialog is dismissed before being replaced, so retrying while
            // still offline does not stack dialogs.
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
        }
    }

    private void intViews() {
        tvHeader = findViewById(R.id.toolbar_tv_header);
        ivMenu = findViewById(R.id.toolbar_iv_menu);
        ivBack = findViewById(R.id.toolbar_iv_back);
        etUserId = findViewById(R.id.forgot_pass_et_user_id);
        btnResetPassword = findViewById(R.id.forgot_pass_btn_reset);

        tvHeader.setText(getString(R.string.forgot_pass_tv_forgot_pass));
        ivMenu.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);

        ivBack.setOnClickListener(this);
        btnResetPassword.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The superclass handles the click before this activity's own cases run.
        switch (v.getId()) {
            case R.id.forgot_pass_btn_reset:
                // The request goes out only when isValidForm passes; an invalid form stops here
                // without a network call.
                if (isValidForm(v)) {
                    requestPasswordReset();
                }
                break;
            case R.id.toolbar_iv_back:
                // Goes through onBackPressed rather than finish, so the platform's back handling
                // decides how the screen closes.
                onBackPressed();
                break;
        }
    }


    private void requestPasswordReset() {

        HashMap<String, Object> requestBody = new HashMap<>();
        // The id is sent exactly as typed, without trimming; the remaining fields are filled with
        // "Mobile" or empty strings.
        requestBody.put("BDBId", etUserId.getText().toString());
        requestBody.put("LastLoginFrom", "Mobile");
        requestBody.put("Token", "");
        requestBody.put("Password", "");
        requestBody.put("ConfirmPassword", "");
        requestBody.put("PasswordSalt", "");
        requestBody.put("ModifiedBy", "");


        // Where FavoritesActivity passes the member's BDB id in this position, this call passes an
        // empty string; the stored API token is sent as it stands.
        final Call<CommonResponse> call = RestClient.getApiInterface()
                .changePasswordRequest(
                        Dependices.getDeviceImei(this),
                        Dependices.getDeviceToken(this),
                        Dependices.getApiToken(this),
                        "Mobile",
                        "1234567890",
                        "Android",
                        "",
                        requestBody);

        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The returned token is saved before success is checked, so any reply that reaches
                // success overwrites the stored token.
                Dependices.saveApiToken(ForgotPasswordActivity.this, commonResponse.getLoginToken());
                if (commonResponse.isSuccess()) {
                    Gson gson = new Gson();
                    gson.toJson(commonResponse.getData());

                    Runnable closeScreen = new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    };
                    // The server's message goes into a popup and closeScreen is handed to it, so
                    // finishing is left to the popup instead of happening right away.
                    Helper.showErrorPopup(ForgotPasswordActivity.this, commonResponse.getMessage(), false, closeScreen);


                } else {
                    // An unsuccessful reply always shows the fixed invalid-user-id text, not the
                    // message the server sent.
                    Helper.showErrorSnackbar(ForgotPasswordActivity.this, null, getString(R.string.error_forgot_password_invalid_userid));
                }
            }

            @Override
            public void failure(APIError error) {
                Helper.showErrorSnackbar(ForgotPasswordActivity.this, null, error.getMessage());
            }
        });
    }


    private boolean isValidForm(View view) {
        boolean isValid = true;

        // A false result from genericEmpty, which gets the clicked view, the field and the
        // empty-id message, marks the form invalid; it is the only check here.
        if (!ValidateEditText.genericEmpty(view, etUserId, getString(R.string.error_userid_field_empty))) {
            isValid = false;
        }
        return isValid;
    }


}
