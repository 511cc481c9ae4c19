package info.renmeren.bdbmember.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import info.renmeren.bdbmember.MyApplication;
import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.adapter.PopupSelectableListAdapter;
import info.renmeren.bdbmember.constant.AppConstant;
import info.renmeren.bdbmember.model.ContactDetails;
import info.renmeren.bdbmember.model.CountryList;
import info.renmeren.bdbmember.model.Settings;
import info.renmeren.bdbmember.model.VisitorDetails;
import info.renmeren.bdbmember.model.VisitorProof;
import info.renmeren.bdbmember.viratallottee.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Static UI helpers shared by the screens: messages (snackbars and popups), runtime permissions,
 * the picked-contact read-out, visitor and ID-proof checks, and resource wrappers.
 */
public class Helper implements AppConstant {

    /**
     * Minimum length of each ID proof number, by the proof label shown in item_list_proof.
     */
    private static final int PAN_CARD_MIN_LENGTH = 10;
    private static final int AADHAR_CARD_MIN_LENGTH = 12;
    private static final int PASSPORT_MIN_LENGTH = 6;
    private static final int DRIVING_LICENCE_MIN_LENGTH = 2;
    private static final int OTHER_ID_MIN_LENGTH = 2;

    private static Dialog mInvalidSessionDialog;

    private Helper() {
    }

    /* ------------------------------------------------------------------ text and resources */

    /**
     * Labels carry HTML markup (for example the red star of a required field).
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (html == null) {
            html = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static int getColorWrapper(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static Drawable getDrawableWrapper(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    public static Typeface getLightTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    /**
     * Colour of an appointment / request status (Approved, Pending, Rejected, Cancelled); any
     * other text, such as "All", gets the neutral colour.
     */
    public static int getStatusColor(Context context, String status) {
        int colorId = R.color.status_all;
        if (status != null) {
            String value = status.trim();
            if (VISITOR_STATUS.Approved.name().equalsIgnoreCase(value)) {
                colorId = R.color.status_approved;
            } else if (VISITOR_STATUS.Pending.name().equalsIgnoreCase(value)) {
                colorId = R.color.status_pending;
            } else if (VISITOR_STATUS.Rejected.name().equalsIgnoreCase(value)) {
                colorId = R.color.status_rejected;
            } else if (VISITOR_STATUS.Cancelled.name().equalsIgnoreCase(value)) {
                colorId = R.color.status_cancelled;
            }
        }
        return ContextCompat.getColor(context, colorId);
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /* ------------------------------------------------------------------ messages */

    /**
     * Short snackbar under the given view (a screen or dialog view); with no view it goes to the
     * activity's content.
     */
    public static void showErrorSnackbar(Context context, View view, String message) {
        if (message == null) {
            message = "";
        }
        View anchor = view;
        if (anchor == null && context instanceof Activity) {
            anchor = ((Activity) context).findViewById(android.R.id.content);
        }
        if (anchor != null) {
            Snackbar.make(anchor, message, Snackbar.LENGTH_SHORT).show();
        } else if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back-press confirmation with the default texts ("Do you want to exit the app?" / OK).
     */
    public static void showBackPressSnackbar(Activity activity, Runnable runnable) {
        showBackPressSnackbar(activity, runnable, activity.getString(R.string.bottom_bar_tv_mesage),
                activity.getString(R.string.bottom_bar_btn_ok));
    }

    /**
     * Snackbar asking to confirm leaving; its button runs the runnable.
     */
    public static void showBackPressSnackbar(Activity activity, final Runnable runnable, String message,
                                             String buttonText) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction(buttonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                })
                .show();
    }

    /**
     * Modal message with one OK button; the title band is red for an error and blue otherwise. The
     * runnable (may be null) runs when OK is pressed.
     */
    public static void showErrorPopup(Context context, String message, boolean isError, Runnable runnable) {
        showMessagePopup(context, message, isError, runnable);
    }

    /**
     * The server refused the session: tells the user, then clears the stored user and opens the
     * login screen as a new task. Without a screen to show the message on it goes to login at once.
     */
    public static void showInvalidSessionPopup(Context context) {
        final Context appContext = context != null ? context.getApplicationContext() : MyApplication.getAppContext();
        Runnable goToLogin = new Runnable() {
            @Override
            public void run() {
                mInvalidSessionDialog = null;
                Dependices.clearUserDetails(appContext);
                Intent intent = new Intent(appContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                appContext.startActivity(intent);
            }
        };
        // several calls can fail together; one message is enough
        if (mInvalidSessionDialog != null && mInvalidSessionDialog.isShowing()) {
            return;
        }
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            mInvalidSessionDialog = showMessagePopup(context, context.getString(R.string.error_invalid_session), true,
                    goToLogin);
        } else {
            goToLogin.run();
        }
    }

    private static Dialog showMessagePopup(Context context, String message, boolean isError, final Runnable runnable) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        final Dialog dialog = new Dialog(context, R.style.dialogTheme);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = dialogView.findViewById(R.id.dialog_message_tv_title);
        TextView tvMessage = dialogView.findViewById(R.id.dialog_message_tv_message);
        Button btnOk = dialogView.findViewById(R.id.dialog_message_btn_positive);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setBackgroundColor(ContextCompat.getColor(context, isError ? R.color.status_rejected : R.color.colorPrimary));
        tvMessage.setText(message);
        btnOk.setText(R.string.text_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (runnable != null) {
                    runnable.run();
                }
            }
        });

        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * Single-choice list (PopupSelectableListAdapter): the tapped item is written into etField and
     * the list closes; the field's current text starts checked.
     *
     * @param isSearchable shows a search field that filters the items (long lists such as countries)
     * @param isFullHeight lets the list use the whole screen height instead of wrapping its items
     */
    public static void showSelectablePopup(final Context context, String title, final String[] items,
                                           final EditText etField, boolean isSearchable, boolean isFullHeight) {
        final String[] arrItems = items != null ? items : new String[0];
        final Dialog dialog = new Dialog(context, R.style.dialogTheme);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_selectable_popup, null);
        dialog.setContentView(dialogView);

        TextView tvHeader = dialogView.findViewById(R.id.selectable_popup_tv_header);
        EditText etSearch = dialogView.findViewById(R.id.selectable_popup_et_search);
        final RecyclerView rvList = dialogView.findViewById(R.id.selectable_popup_rv_list);

        tvHeader.setText(title);
        final String selectedText = etField.getText().toString();
        rvList.setLayoutManager(new LinearLayoutManager(context));
        rvList.setAdapter(new PopupSelectableListAdapter(context, arrItems, etField, dialog, selectedText));
        for (int i = 0; i < arrItems.length; i++) {
            if (arrItems[i].equals(selectedText)) {
                rvList.scrollToPosition(i);
                break;
            }
        }

        if (isSearchable) {
            etSearch.setVisibility(View.VISIBLE);
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String query = s.toString().trim().toLowerCase(Locale.getDefault());
                    ArrayList<String> lstMatches = new ArrayList<>();
                    for (String item : arrItems) {
                        if (item.toLowerCase(Locale.getDefault()).contains(query)) {
                            lstMatches.add(item);
                        }
                    }
                    rvList.setAdapter(new PopupSelectableListAdapter(context,
                            lstMatches.toArray(new String[lstMatches.size()]), etField, dialog, selectedText));
                }
            });
        }

        if (isFullHeight) {
            rvList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    isFullHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /* ------------------------------------------------------------------ permissions */

    /**
     * Asks at once for every runtime permission the app uses that is not granted yet.
     *
     * @return true when all are already granted
     */
    public static boolean isMarshmallowPermissionsGranted(Context context) {
        String[] arrPermissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ArrayList<String> lstMissing = new ArrayList<>();
        for (String permission : arrPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                lstMissing.add(permission);
            }
        }
        if (lstMissing.isEmpty()) {
            return true;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, lstMissing.toArray(new String[lstMissing.size()]),
                    PERMISSIONS_ALL);
        }
        return false;
    }

    /**
     * @return true when granted; otherwise asks for it and returns false
     */
    public static boolean isReadPhoneStatePermissionGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE, READ_PHONE_REQUEST);
    }

    /**
     * @return true when granted; otherwise asks for it and returns false
     */
    public static boolean isReadContactsPermissionGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_CONTACTS, READ_CONTACTS_REQUEST);
    }

    private static boolean isPermissionGranted(Context context, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        }
        return false;
    }

    /* ------------------------------------------------------------------ picked contact */

    /**
     * Reads the phone entry picked with ACTION_PICK (Phone.CONTENT_TYPE): the display name split
     * into first name and the rest as last name, and the number split into ISD code and mobile
     * number. A number without an international prefix keeps the default ISD code (settings, else
     * default_isd_code) and loses its leading zeros.
     *
     * @return null when nothing can be read
     */
    public static ContactDetails getContactsDetails(Context context, Intent data) {
        if (context == null || data == null || data.getData() == null) {
            return null;
        }
        Uri contactUri = data.getData();
        String name = null;
        String number = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contactUri, new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
                number = cursor.getString(1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null && number == null) {
            return null;
        }

        String firstName = "";
        String lastName = "";
        if (name != null) {
            String fullName = name.trim().replaceAll("\\s+", " ");
            int space = fullName.indexOf(' ');
            if (space > 0) {
                firstName = fullName.substring(0, space);
                lastName = fullName.substring(space + 1);
            } else {
                firstName = fullName;
            }
        }

        String isdCode = getDefaultIsdCode(context);
        String mobile = "";
        if (number != null) {
            String digits = number.replaceAll("[^0-9+]", "");
            if (digits.startsWith("+") || digits.startsWith("00")) {
                String international = digits.startsWith("+") ? digits.substring(1) : digits.substring(2);
                international = international.replace("+", "");
                String dialingCode = findDialingCode(context, international, isdCode);
                if (dialingCode != null) {
                    isdCode = dialingCode;
                    mobile = international.substring(dialingCode.length());
                } else {
                    mobile = international;
                }
            } else {
                mobile = digits.replace("+", "").replaceFirst("^0+", "");
            }
        }
        return new ContactDetails(firstName, lastName, isdCode, mobile);
    }

    private static String getDefaultIsdCode(Context context) {
        Settings settings = Dependices.getSettings(context);
        if (settings != null && settings.getDefaultCountryCode() > 0) {
            return String.valueOf(settings.getDefaultCountryCode());
        }
        return context.getString(R.string.default_isd_code);
    }

    /**
     * Longest known dialling code (saved country list, plus the default) that starts the number.
     */
    private static String findDialingCode(Context context, String number, String defaultCode) {
        ArrayList<String> lstCodes = new ArrayList<>();
        lstCodes.add(defaultCode);
        ArrayList<CountryList> countryLists = Dependices.getCountryList(context);
        if (countryLists != null) {
            for (CountryList country : countryLists) {
                if (country.getCountryDailingCode() != null) {
                    lstCodes.add(country.getCountryDailingCode().replaceAll("[^0-9]", ""));
                }
            }
        }
        String found = null;
        for (String code : lstCodes) {
            if (code != null && !code.isEmpty() && number.startsWith(code) && number.length() > code.length()
                    && (found == null || code.length() > found.length())) {
                found = code;
            }
        }
        return found;
    }

    /* ------------------------------------------------------------------ ID proofs (item_list_proof rows) */

    /**
     * Checks the entered proof numbers. Rows left empty are skipped; proofs are optional (the
     * callers show a message for codes 1 to 5 only), so no number at all is fine.
     *
     * @return 0 when fine; 1 PAN card, 2 Aadhar card, 3 passport, 4 driving licence, 5 other ID:
     * that number is too short
     */
    public static int validateProofNumberLengths(LinearLayout llProofs, View view, Context context) {
        if (llProofs == null || llProofs.getChildCount() == 0) {
            return 0;
        }
        for (int i = 0; i < llProofs.getChildCount(); i++) {
            String type = getProofType(llProofs.getChildAt(i));
            String number = getProofNo(llProofs.getChildAt(i));
            if (number.isEmpty()) {
                continue;
            }
            if (PANCARD_NO.equalsIgnoreCase(type) && number.length() < PAN_CARD_MIN_LENGTH) {
                return 1;
            } else if (AADHARCARD_NO.equalsIgnoreCase(type) && number.length() < AADHAR_CARD_MIN_LENGTH) {
                return 2;
            } else if (PASSPORT_NO.equalsIgnoreCase(type) && number.length() < PASSPORT_MIN_LENGTH) {
                return 3;
            } else if (DRIVING_LICENCE_NO.equalsIgnoreCase(type) && number.length() < DRIVING_LICENCE_MIN_LENGTH) {
                return 4;
            } else if (OTHER_ID.equalsIgnoreCase(type) && number.length() < OTHER_ID_MIN_LENGTH) {
                return 5;
            }
        }
        return 0;
    }

    /**
     * @return true when the passport row holds a number of at least the passport length
     */
    public static boolean isPassportValid(LinearLayout llProofs) {
        for (int i = 0; i < llProofs.getChildCount(); i++) {
            if (PASSPORT_NO.equalsIgnoreCase(getProofType(llProofs.getChildAt(i)))) {
                return getProofNo(llProofs.getChildAt(i)).length() >= PASSPORT_MIN_LENGTH;
            }
        }
        return false;
    }

    /**
     * A visitor from another country than the default one must give a passport.
     */
    public static boolean isValidProofAdded(Context context, LinearLayout llProofs, EditText etCountry) {
        String country = etCountry.getText().toString().trim();
        if (country.isEmpty() || country.equalsIgnoreCase(context.getString(R.string.default_country))) {
            return true;
        }
        return isPassportValid(llProofs);
    }

    /**
     * @return true when the same number is entered in two rows
     */
    public static boolean isSameProofDataAdded(LinearLayout llProofs) {
        HashSet<String> setNumbers = new HashSet<>();
        for (int i = 0; i < llProofs.getChildCount(); i++) {
            String number = getProofNo(llProofs.getChildAt(i)).toUpperCase(Locale.ENGLISH);
            if (!number.isEmpty() && !setNumbers.add(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when no number is entered twice
     */
    public static boolean isValidIdProofUnique(Context context, LinearLayout llProofs) {
        return !isSameProofDataAdded(llProofs);
    }

    private static String getProofType(View row) {
        TextView tvProofType = row.findViewById(R.id.tv_proof_type);
        return tvProofType == null ? "" : tvProofType.getText().toString().trim();
    }

    private static String getProofNo(View row) {
        EditText etProofNo = row.findViewById(R.id.et_proof_no);
        return etProofNo == null ? "" : etProofNo.getText().toString().trim();
    }

    /* ------------------------------------------------------------------ visitor lists */

    /**
     * @return true when two visitors (not deleted) carry the same proof of the same type
     */
    public static boolean isSameProofDataForAllVisitors(ArrayList<VisitorDetails> lstVisitors) {
        if (lstVisitors == null) {
            return false;
        }
        HashMap<String, Integer> hmOwners = new HashMap<>();
        for (int i = 0; i < lstVisitors.size(); i++) {
            VisitorDetails visitor = lstVisitors.get(i);
            if (visitor == null || visitor.isDeleted() || visitor.getApptVstrIdProofs() == null) {
                continue;
            }
            for (VisitorProof proof : visitor.getApptVstrIdProofs()) {
                String number = proof.getIdProofNo() == null ? "" : proof.getIdProofNo().trim();
                if (number.isEmpty()) {
                    continue;
                }
                String type = proof.getIdProofName() == null ? "" : proof.getIdProofName().trim();
                String key = (type + APPENDIX + number).toUpperCase(Locale.ENGLISH);
                Integer owner = hmOwners.get(key);
                if (owner != null && owner != i) {
                    return true;
                }
                hmOwners.put(key, i);
            }
        }
        return false;
    }

    /**
     * @return true when two visitors (not deleted) have the same ISD code and mobile number
     */
    public static boolean isAnySameMobileNoAdded(ArrayList<VisitorDetails> lstVisitors) {
        if (lstVisitors == null) {
            return false;
        }
        HashSet<String> setNumbers = new HashSet<>();
        for (VisitorDetails visitor : lstVisitors) {
            if (visitor == null || visitor.isDeleted()) {
                continue;
            }
            String mobile = visitor.getMobile() == null ? "" : visitor.getMobile().trim();
            if (mobile.isEmpty()) {
                continue;
            }
            String isdCode = visitor.getISDCode() == null ? "" : visitor.getISDCode().trim();
            if (!setNumbers.add(isdCode + APPENDIX + mobile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when a visitor in the list (not deleted) already has this mobile number
     */
    public static boolean isAlreadySameMobileNoAdded(String mobile, ArrayList<VisitorDetails> lstVisitors) {
        if (mobile == null || lstVisitors == null) {
            return false;
        }
        String number = mobile.trim();
        for (VisitorDetails visitor : lstVisitors) {
            if (visitor != null && !visitor.isDeleted() && visitor.getMobile() != null
                    && visitor.getMobile().trim().equals(number)) {
                return true;
            }
        }
        return false;
    }
}
