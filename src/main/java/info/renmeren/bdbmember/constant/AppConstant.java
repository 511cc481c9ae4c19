/*
 * Holds app-wide values as interface constants: enums for intent keys and statuses, intervals and
 * gaps, request codes, navigation positions, date and time patterns, response codes and display
 * texts. Interface fields are public static final whether or not they are marked public, so the
 * unmarked gap values behave the same as the rest.
 */
package info.renmeren.bdbmember.constant;

public interface AppConstant {

    /**
     * The notification code uses toString() of NOTIFICATION_DETAILS, which returns the constant's
     * exact name, as both an extra key and its value, so renaming the constant changes that text.
     */
    public enum INTENTS {
        DEVICE_TOKEN, USER_DETAILS, API_TOKEN, CLICKED_MEETING_DETAILS, CLICKED_VISITOR_DETAILS, CLICKED_VISITOR_PHOTO_DETAILS, ID_PROOF_DETAILS, COUNTRY_LIST, PARKING_DETAILS, SETTINGS, CLICKED_FAV_VISITOR, VISITOR_STATUS_UPDATED, NOTIFICATION_DETAILS
    }

    /**
     * VISITOR_STATUS and APPOINTMENT_STATUS have the same four names in a different order, so
     * name() matches across them but ordinal() does not: Approved is 1 here and 0 in
     * APPOINTMENT_STATUS.
     */
    public enum VISITOR_STATUS {
        Pending, Approved, Rejected, Cancelled
    }

    public enum APPOINTMENT_STATUS {
        Approved, Cancelled, Pending, Rejected
    }

    public int MINUTES_INTERVAL = 5;
    public int HOURS_INTERVAL = 1;
    public int SECONDS_INTERVAL = 60;
    int START_TIME_MINIMUM_GAP_IN_MINS = 10;
    int END_TIME_MINIMUM_GAP_IN_MINS = 25;

    public String STR_REQUEST_TYPE = "Mobile";
    public String STR_API_KEY = "1234567890";
    public String STR_DEVICE_TYPE = "Android";

    /**
     * Several codes share a value: 10101 with LOCATION_REQUEST, 20202 with READ_PHONE_REQUEST,
     * 30303 with READ_CONTACTS_REQUEST and 40404 with PERMISSIONS_ALL, and the play-services and
     * default-settings codes are both 16061. Code that matches on the number alone sees each pair
     * as one.
     */
    public int REQ_CODE_SCREEN_OVERLAY = 10101;
    public int REQ_CODE_FAV_VISITOR = 10103;
    public int REQ_CODE_VISITOR_UPDATED = 10104;
    public int REQ_CODE_SCHEDULE_VISITOR_UPDATED = 10106;
    public int REQ_CODE_VIP_VISITOR_UPDATED = 10105;
    public int REQ_CODE_PLACE_PICKER = 30303;
    public int REQ_CODE_PLAY_SERVICES_RESOLUTION = 16061;
    public int REQ_CODE_DEFAULT_SETTINGS = 16061;
    public int REQ_CODE_REGISTER_ADDRESS = 20202;
    public int REQ_CODE_CAREGIVER_DTLS = 40404;
    public int REQ_CODE_EDIT_VISITOR = 50505;
    public int READ_PHONE_REQUEST = 20202;
    public int READ_CONTACTS_REQUEST = 30303;
    public int LOCATION_REQUEST = 10101;
    public int PERMISSIONS_ALL = 40404;
    public String APP_TOKEN = "YOUR_APP_TOKEN";

    /**
     * POS_PROFILE is -1, and the remaining positions run from 0 to 14 with no gaps or repeats.
     */
    public int POS_PROFILE = -1;
    public int POS_DASHBOARD = 0;
    public int POS_CREATE_APPOINTMENT = 1;
    public int POS_PENDING_VISITOR = 2;
    public int POS_SCHEDULED_APPOINTMENTS = 3;
    public int POS_MEETING_HISTORY = 4;
    public int POS_FAVORITES = 5;
    public int POS_NOTIFICATIONS = 6;
    public int POS_FAQ = 7;
    public int POS_CONTACT_US = 8;
    public int POS_SETTINGS = 9;
    public int POS_LOGOUT = 10;
    public int POS_VISITOR_ON_PREMISES = 11;
    public int POS_VISITOR_LOGGED_OUT = 12;
    public int POS_CREATE_VIP_APPOINTMENT = 13;
    public int POS_PENDING_VIP_APPOINTMENT = 14;
    public int OTP_CODE_SIGNUP_RESEND = 0;
    public int OTP_CODE_FORGOT_PASS = 1;

    public String TOKEN_RETURNED = "TOKEN RETURNED";
    public String NOTIFICATION_RECEIVED = "notification_received";
    public String NOTIFICATION_INTENT = "notification_intent";
    public String NOTIFICATION_TYPE = "notificationType";
    /**
     * In Java date-pattern letters, hh with a gives a 12-hour clock and HH a 24-hour one, so 14:05
     * shows as "02:05 PM" under TIME_UI_FORMAT and "14:05" under TIME_PICKER_OUT_FORMAT.
     */
    public String DATE_DISPLAY_FORMAT = "dd MMM yyyy hh:mm a";
    public String DATE_PICKER_OUT_FORMAT = "dd/MM/yyyy";
    public String TIME_PICKER_OUT_FORMAT = "HH:mm";
    public String DATE_UI_FORMAT = "dd MMM yyyy";
    public String TIME_UI_FORMAT = "hh:mm a";
    public String DATE_TIME_UI_FORMAT = "dd MMM yyyy, hh:mm a";
    public String APPENDIX = "##";
    public String DEVICE_TYPE_ANDROID = "android";
    /**
     * The status codes are strings, so they must be compared as text with equals, not as numbers.
     */
    public String SUCCESS_CODE = "200";
    public String SESSION_EXPIRED = "401";
    public String SESSION_EXPIRED_MSG = "Invalid Session";

    public String HEADER_BOOKINGS_FRAGMENT = "MY BOOKINGS";
    public String HEADER_NOTIFICATIONS = "NOTIFICATIONS";
    public String HEADER_PAYMENTS = "PAYMENTS";
    public String HEADER_FAQS = "FAQ's";
    public String HEADER_CONTACT_US = "CONTACT US";


    public String DRIVING_LICENCE_NO = "Driving License No.";
    public String PASSPORT_NO = "Passport No.";
    public String AADHARCARD_NO = "Aadhar Card No.";
    public String PANCARD_NO = "PAN Card No.";
    public String OTHER_ID = "Other Id's No.";


    public boolean IS_24_HOURS = false;

    public String BDB_LATITUDE = "19.065070";
    public String BDB_LONGITUDE = "72.86446";
    public String BDB_MARKER_ADDRESS = "MAIN EXCHANGE";
    public String BDB_LOCATION_ADDRESS = "1 Example Street, Example City";
    public String BDB_PHONE = "+00 00 0000 0000";
    public String BDB_EMAIL = "support@exchange.example";
    public String BDB_WEBSITE = "www.exchange.example";
}
