/*
 * Signs a member in and routes them on, and lets them switch the app language first. init checks
 * network access and offers retry or exit; once online, intViews binds the form, caches the error
 * and bottom-bar strings and sets the context field the language code needs. Tapping login runs
 * isValidForm's checks in order and, if all pass, sends the credentials. A successful reply is
 * stored as the user details and decides between the home screen and the reset-password screen.
 * Choosing a language stores its code in preferences, may relaunch the app through setLocale, and
 * relabels the views through updateLocalAndViews.
 */
package info.renmeren.bdbmember.viratallottee;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.model.LoginResponse;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.retrofit.RestClient;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.Helper;
import info.renmeren.bdbmember.util.LocaleHelper;
import info.renmeren.bdbmember.util.SPbean;
import info.renmeren.bdbmember.util.Util;
import info.renmeren.bdbmember.util.ValidateEditText;
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class LoginActivity extends BaseActivity {

    private EditText etUserId;
    private EditText etPassword;
    private EditText etDummyField;
    private CheckBox cbTerms;
    private Button btnLogin;
    private TextView tvVersionName, tvForgotPass, tvNeedHelp, tvChangeLanguage, tvPoweredBy;
    private Spinner spnLanguage;
    private Dialog mDialog;

    /**
     * These strings are kept in fields rather than read at each use because updateLocalAndViews
     * refreshes them from the newly chosen locale, so later snackbars and dialogs appear in the
     * selected language.
     */
    private String bottomBarMessage, bottomBarBtnText;

    private String termsConditionUnchecked;
    private String errorUserId;
    private String errorPassword;
    /**
     * Set in intViews; the spinner listener and setLocale read it, so they rely on intViews having
     * run.
     */
    Context context;
    Locale myLocale;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();

    }

    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    private void init() {
        if (!Util.isNetworkAvailable(this)) {
            // An earlier offline dialog is dismissed first so repeated retries leave only one on
            // screen.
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
        etUserId = findViewById(R.id.login_et_username);
        etPassword = findViewById(R.id.login_et_password);
        etDummyField = findViewById(R.id.login_et_dummy);
        cbTerms = findViewById(R.id.login_cb_terms);
        btnLogin = findViewById(R.id.login_btn_login);
        tvVersionName = findViewById(R.id.login_tv_version_name);
        tvForgotPass = findViewById(R.id.login_tv_forgot);
        tvNeedHelp = findViewById(R.id.login_tv_help);
        tvChangeLanguage = findViewById(R.id.login_tv_change_language);
        tvPoweredBy = findViewById(R.id.login_tv_powered_by);
        spnLanguage = findViewById(R.id.spnLanguage);

        btnLogin.setOnClickListener(this);
        tvForgotPass.setOnClickListener(this);
        tvChangeLanguage.setOnClickListener(this);

        bottomBarMessage = getString(R.string.bottom_bar_tv_mesage);
        bottomBarBtnText = getString(R.string.bottom_bar_btn_ok);
        termsConditionUnchecked = getString(R.string.error_terms_conditions_unchecked);
        errorUserId = getString(R.string.error_userid_field_empty);
        errorPassword = getString(R.string.error_password_field_empty);
        // Its return value is not used here; isValidForm checks the phone-state permission again
        // before each login.
        Helper.isMarshmallowPermissionsGranted(this);

        this.context = this;
        tvVersionName.setText(Dependices.getAppVersionName(this));


    }


    /**
     * The spinner is set up here when the change-language link is tapped.
     */
    private void bindLanguageAdapter() {

        // The spinner entries come from list_languages, and onClick preselects by the position of
        // the stored code in en, hi, gu, so the array must list English, Hindi and Gujarati in
        // that order.
        String[] languagesInString = getResources().getStringArray(R.array.list_languages);
        List<String> languageList = Arrays.asList(languagesInString);

        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(
                this, R.layout.language_item, R.id.tv_language, languageList) {
        };
        spnLanguage.setAdapter(languageAdapter);
        spnLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Matching is on these exact English names; an entry spelled any other way changes
                // nothing and only reaches the log line.
                String languageName = (String) parent.getItemAtPosition(position);

                //setting language
                if (languageName.equals("English")) {
                    // setLocale must run before the preference is written because it compares
                    // against the stored code: with "en" stored, choosing Hindi sees "hi" differ,
                    // updates the configuration and relaunches, and only then is "hi" saved.
                    // Choosing the language already stored skips the relaunch but still rewrites
                    // the preference and relabels the views.
                    setLocale("en");
                    new SPbean(context).setPreference(context.getString(R.string.language_code), "en");
                    updateLocalAndViews("en");

                }
                if (languageName.equals("Hindi")) {
                    setLocale("hi");
                    new SPbean(context).setPreference(context.getString(R.string.language_code), "hi");

                    updateLocalAndViews("hi");
                }
                if (languageName.equals("Gujarati")) {
                    setLocale("gu");
                    new SPbean(context).setPreference(context.getString(R.string.language_code), "gu");

                    updateLocalAndViews("gu");
                }
                // Logs the code now held in preferences, or an empty string when none is set.
                Log.d("Tag", "Language code in shared preferences =" + new SPbean(context).getPreference(context.getString(R.string.language_code), ""));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }



    public void setLocale(String localeName) {
        // With no saved code the default is "en", so picking English on a fresh install changes
        // nothing here.
        String storedLanguageCode = new SPbean(context).getPreference(context.getString(R.string.language_code), "en");
        if (!localeName.equals(storedLanguageCode)) {
            myLocale = new Locale(localeName);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // Changes the locale of this activity's Resources in place through
            // Configuration.locale and updateConfiguration.
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
            // If the launcher activity is already in the task, FLAG_ACTIVITY_CLEAR_TOP removes the
            // activities above it before it is shown again.
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void updateLocalAndViews(String languageCode) {

        // LocaleHelper.setLocale returns a context whose resources resolve strings in the given
        // language; each text label except the version name, and each cached message, is read
        // again from it, so the screen changes language without waiting for a relaunch.
        Context localeUpdatedContext = LocaleHelper.setLocale(LoginActivity.this, languageCode);
        Resources resources = localeUpdatedContext.getResources();
        btnLogin.setText(resources.getString(R.string.login_btn_login));
        etUserId.setHint(resources.getString(R.string.login_et_username));
        etPassword.setHint(resources.getString(R.string.login_et_password));
        cbTerms.setText(resources.getString(R.string.login_cb_msg));
        tvForgotPass.setText(resources.getString(R.string.login_tv_forgot));
        tvChangeLanguage.setText(resources.getString(R.string.login_tv_change_language));
        tvNeedHelp.setText(resources.getString(R.string.login_tv_need_help));
        tvPoweredBy.setText(resources.getString(R.string.login_tv_powered_by));
        bottomBarMessage = resources.getString(R.string.bottom_bar_tv_mesage);
        bottomBarBtnText = resources.getString(R.string.bottom_bar_btn_ok);
        termsConditionUnchecked = resources.getString(R.string.error_terms_conditions_unchecked);
        errorUserId = resources.getString(R.string.error_userid_field_empty);
        errorPassword = resources.getString(R.string.error_password_field_empty);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_btn_login:
                if (isValidForm(v)) {
                    // Credentials are taken as typed; the password is trimmed only for the
                    // emptiness check.
                    validateLogin(v, etUserId.getText().toString(), etPassword.getText().toString());
                }
                break;
            case R.id.login_tv_forgot:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.login_tv_change_language:
                bindLanguageAdapter();
                // The adapter is rebuilt each time the link is tapped, the stored language is
                // preselected by its index in en, hi, gu, and performClick opens the dropdown.
                spnLanguage.setSelection(Arrays.asList("en", "hi", "gu").indexOf(new SPbean(this).getPreference(getString(R.string.language_code), "en")));
                spnLanguage.performClick();
                break;

        }
    }


    private void validateLogin(final View btnView, String userId, String password) {
        // Unlike the requests on the other screens, no stored API token is passed; the app's
        // version code, the user id, the password and the "Mobile" source go with the device IMEI
        // and token.
        final Call<CommonResponse> call = RestClient.getApiInterface()
                .login(
                        Dependices.getDeviceImei(this),
                        Dependices.getDeviceToken(this),
                        "Mobile",
                        "1234567890",
                        "Android",
                        BuildConfig.VERSION_CODE, userId, password,
                        "Mobile", null);

        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The token from the reply is saved before success is checked; later calls read it
                // back through getApiToken.
                Dependices.saveApiToken(LoginActivity.this, commonResponse.getLoginToken());
                // Login counts as successful only when isSuccess is true and hasError is false;
                // any other combination shows the server message.
                if (commonResponse.isSuccess() && !commonResponse.hasError()) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(commonResponse.getData());
                    LoginResponse response = gson.fromJson(jsonString, LoginResponse.class);
                    // The raw JSON is stored and then read back through getUserDetails, so routing
                    // is based on exactly what was saved.
                    Dependices.saveUserDetails(LoginActivity.this, jsonString);

                    // Any exception while reading the details or starting the next screen is
                    // swallowed, leaving the user on this screen.
                    try {
                        UserDetails userDetails = Dependices.getUserDetails(LoginActivity.this);
                        if (userDetails != null) {
                            // A changed password leads to HomeActivity with
                            // FLAG_ACTIVITY_CLEAR_TOP, an unchanged one to ResetPasswordActivity,
                            // and a null result starts nothing.
                            if (userDetails.isPasswordChanged()) {
                                startActivity(new Intent(LoginActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            } else {
                                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
                            }
                        }
                    } catch (Exception ignored) {
                    }

                } else {
                    Runnable clearFields = new Runnable() {
                        @Override
                        public void run() {
                            etUserId.setText("");
                            etPassword.setText("");
                        }
                    };
                    // clearFields, which empties both fields, is handed to the popup along with
                    // the server message.
                    Helper.showErrorPopup(LoginActivity.this, commonResponse.getMessage(), true, clearFields);
                }
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    private boolean isValidForm(View view) {
        boolean isValid = true;

        // Checks run in order and stop at the first failure: empty user id, blank password,
        // missing phone-state permission, unchecked terms. For example, a password of three spaces
        // trims to empty, so the password snackbar shows and the terms box is never looked at.
        if (!ValidateEditText.genericEmpty(view, etUserId, errorUserId)) {
            // setHovered and requestFocus mark the failing field and move the cursor to it.
            etUserId.setHovered(true);
            etUserId.requestFocus();
            isValid = false;
        } else if (etPassword.getText().toString().trim().isEmpty()) {
            isValid = false;
            Helper.showErrorSnackbar(this, view, errorPassword);
            etPassword.setHovered(true);
            etPassword.requestFocus();
        } else if (!Helper.isReadPhoneStatePermissionGranted(this)) {
            // Nothing is shown here when the permission is missing; the form just stays invalid.
            isValid = false;
        } else if (!cbTerms.isChecked()) {
            isValid = false;
            ValidateEditText.showErrorDialog(this, termsConditionUnchecked);
        }

        return isValid;
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back does not close this screen; the snackbar's
        // action instead moves the whole task to the background, keeping the activity alive.
        Runnable moveToBackground = new Runnable() {
            @Override
            public void run() {
                moveTaskToBack(true);
            }
        };
        Helper.showBackPressSnackbar(this, moveToBackground, bottomBarMessage, bottomBarBtnText);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
