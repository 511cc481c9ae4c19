/*
 * Validation helpers for EditText fields, usually run when a form is submitted. Each check reads
 * the field's text, tests its conditions in a fixed order and stops at the first failure. It then
 * calls showErrorSnackbar, which focuses the field, moves the cursor to the end, shows the message
 * and returns false; if every condition passes the check returns true. Callers can chain checks
 * with && so that only the first error is shown. Messages and length limits come from string and
 * integer resources read through the field's own context.
 */
package info.renmeren.bdbmember.util;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.util.dialog.CustomAlertDialog;

public final class ValidateEditText {

    /**
     * Matches runs of two or more spaces; checkName replaces each run with a single space.
     */
    private static final String REGEX_MORE_SPACE = "[ ]{2,}";
    private static final int MOBILE_NO_MIN_LENGTH = 9;
    private static final int MOBILE_NO_MAX_LENGTH = 10;

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private ValidateEditText() {
    }

    /**
     * Whitespace-only text such as "   " counts as empty because the text is trimmed first.
     */
    public static boolean genericEmpty(EditText et) {
        return et.getText().toString().trim().isEmpty();
    }

    public static boolean checkEmail(View v, EditText et) {
        String email = et.getText().toString().trim();
        // Emptiness is tested before the pattern, so a blank field gets the "empty" message rather
        // than "invalid". String.matches must match the whole trimmed text against the regex
        // string of Patterns.EMAIL_ADDRESS.
        return genericEmpty(et) ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_email_field_empty)) :
                !email.matches(Patterns.EMAIL_ADDRESS.toString()) ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_invalid_email)) :
                        true;
    }

    /**
     * @param isOptional true means email id is optional...so we will check only if the field is non empty
     *                     and also it should be valid email id.
     */
    public static boolean checkEmail(View v, EditText et, boolean isOptional) {
        String email = et.getText().toString().trim();
        if (isOptional) {
            // When optional, an empty field returns true without any message; only non-empty text
            // that fails the pattern is reported.
            return !et.getText().toString().trim().isEmpty() && !email.matches(Patterns.EMAIL_ADDRESS.toString()) ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_invalid_email)) : true;
        } else {
            return genericEmpty(et) ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_email_field_empty)) :
                    !email.matches(Patterns.EMAIL_ADDRESS.toString()) ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_invalid_email)) : true;
        }
    }

    public static boolean checkPassword(View v, EditText et, boolean isConfirm) {
        String password = et.getText().toString().trim();
        // isConfirm only picks which "empty" message is shown. The length check uses the same
        // message for both fields and counts the trimmed text, so leading or trailing spaces add
        // nothing toward password_min.
        return genericEmpty(et) ? isConfirm ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_confirm_password_field_empty)) : showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_password_field_empty)) :
                password.length() < getContext(et).getResources().getInteger(R.integer.password_min) ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_password_must_be_greater_than_5_character)) : true;
    }

    public static boolean checkCountryCode(View v, EditText et) {
        String countryCode = et.getText().toString().trim();
        // Only emptiness and the country_code_max upper bound are checked; the characters
        // themselves are not tested.
        return genericEmpty(et) ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_country_code_field_empty)) :
                countryCode.length() > getContext(et).getResources().getInteger(R.integer.country_code_max) ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_invalid_country_code)) : true;
    }

    public static boolean checkPhoneNumber(View v, EditText et) {
        String phoneNumber = et.getText().toString().trim();
        // Conditions run in order: empty, leading zero, shorter than mobile_no_min, longer than
        // mobile_no_max. For example, "0123456789" fails at the leading-zero test before any
        // length test. The length bounds are read from integer resources.
        return genericEmpty(et) ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_phone_number_field_empty)) :
                phoneNumber.startsWith("0") ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_invalid_phone_number)) :
                        phoneNumber.length() < getContext(et).getResources().getInteger(R.integer.mobile_no_min) ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_invalid_phone_number)) :
                                phoneNumber.length() > getContext(et).getResources().getInteger(R.integer.mobile_no_max) ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_invalid_phone_number)) : true;
    }

    // country Code of india is 91 and mobile no of India is of length 10
    public static boolean checkIndiaNumber(View v, EditText etIsdCode, EditText etMobileNumber) {
        // The values are not trimmed here, so " 91" does not count as the India code, and spaces
        // in the number add to its length. Any code other than "91" passes.
        return etIsdCode.getText().toString().equals("91") && etMobileNumber.getText().length() != 10 ? showErrorSnackbar(etMobileNumber, getContext(etMobileNumber), v, getContext(etMobileNumber).getString(R.string.error_invalid_phone_number_for_india)) : true;
    }

    /**
     * Collapses repeated spaces, camel-cases the name and validates it;
     * isFirstName selects the first name or last name error messages.
     * */
    public static boolean checkName(View v, EditText et, boolean isFirstName) {
        // For example, "  ann   marie " becomes "ann marie".
        String name = et.getText().toString().trim().replaceAll(REGEX_MORE_SPACE, " ");
        // The field is rewritten before validation, so the user sees the collapsed, camel-cased
        // text even when the check fails; the checks below still test name, the collapsed text
        // before camel-casing.
        et.setText(StringUtil.toCamelCase(name));
        // The empty test reads the field after setText, while the later tests use name. The
        // allowed characters are Unicode letters, space, dot, apostrophe and hyphen, so "Jo3"
        // fails the pattern before the name_min length test runs.
        return genericEmpty(et) ? isFirstName ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_first_name_field_empty)) : showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_last_name_field_empty)) :
                !name.matches("^[\\p{L} .'-]+$") ? isFirstName ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_first_name_special_number_character)) : showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_last_name_special_number_character)) :
                        name.length() < getContext(et).getResources().getInteger(R.integer.name_min) ? isFirstName ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_first_name_two_character_long)) : showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_last_name_two_character_long)) : true;
    }

    public static boolean checkPincode(View v, EditText et, boolean isOptional) {
        String pinCode = et.getText().toString().trim();
        // With isOptional true an empty field passes; otherwise input shorter than pincode_length
        // is reported as an invalid zipcode, while longer input passes.
        return (!isOptional || !pinCode.isEmpty()) && pinCode.length() < getContext(et).getResources().getInteger(R.integer.pincode_length) ? showErrorSnackbar(et, getContext(et), v, getContext(et).getString(R.string.error_invalid_zipcode)) : true;
    }

    public static boolean comparePassword(View v, EditText et, EditText etConfirm) {
        // Both values are trimmed before comparing. On a mismatch the first field, et, receives
        // focus, and the message is read through etConfirm's context.
        return !et.getText().toString().trim().equals(etConfirm.getText().toString().trim()) ? showErrorSnackbar(et, getContext(et), v, getContext(etConfirm).getString(R.string.error_password_mismatch)) : true;
    }

    /**
     * Applies the same focusing steps as showErrorSnackbar but shows no message, and always
     * returns false.
     */
    public static boolean setRequestFocus(EditText et, String msg) {
        et.setSelection(et.getText().toString().length());
        et.setHovered(true);
        et.requestFocus();
        return false;
    }

    private static Context getContext(EditText et) {
        return et.getContext();
    }

    /**
     * Variant of the emptiness check that shows a message supplied by the caller.
     */
    public static boolean genericEmpty(View v, EditText et, String errMsg) {
        return et.getText().toString().trim().isEmpty() ? showErrorSnackbar(et, getContext(et), v, errMsg) : true;
    }

    /**
     * Always returns false, so the checks can return its result straight from their ternaries.
     * Setting the selection at the text length puts the cursor after the last character.
     */
    public static boolean showErrorSnackbar(EditText et, Context context, View v, String errorMsg) {
        et.setSelection(et.getText().toString().length());
        et.setHovered(true);
        et.requestFocus();
        if (v != null) {
            Snackbar.make(v, errorMsg, Snackbar.LENGTH_SHORT).show();
        } else {
            // With no anchor view, context must be an Activity, since it is cast in order to find
            // the content view.
            Snackbar.make(((Activity) context).findViewById(android.R.id.content), errorMsg, Snackbar.LENGTH_SHORT).show();
        }
        return false;
    }

    public static void showErrorDialog(Context context, String errorMessage) {
        // Shows a single OK button whose click handler does nothing.
        new CustomAlertDialog.Builder(context)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.text_ok, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {
                    }
                })
                .show();
    }
}
