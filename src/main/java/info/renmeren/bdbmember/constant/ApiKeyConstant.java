/*
 * Gathers string key names as constants on an interface, so each field is implicitly public,
 * static and final and any class can read it by name without implementing the interface. The
 * values are literal, case-sensitive text: ID is the lowercase "id", while the other keys begin
 * with a capital letter.
 */
package info.renmeren.bdbmember.constant;

public interface ApiKeyConstant {

    /**
     * API_TOKEN and LOGIN_TOKEN hold the same text, "LoginToken", but they are separate constants,
     * so editing one leaves the other unchanged.
     */
    public String API_TOKEN = "LoginToken";
    public String LAST_LOGIN_FROM = "LastLoginFrom";
    public String PASSWORD = "Password";
    public String AUTHENTICATED_VISITOR_ID = "AuthenticatedVisitorId";
    public String LAST_ID = "LastFetchedId";
    /**
     * TOTAL_RECORDS and TOTAL_RECORD likewise both hold "TotalRecords".
     */
    public String TOTAL_RECORDS = "TotalRecords";
    public String UD_ID = "UuId";
    public String API_KEY = "ApiKey";
    public String ID = "id";
    public String COMPANY_ID = "CompanyId";
    public String BDB_ID = "BdbId";
    public String DATA = "objData";
    public String IS_SUCCESS = "IsSuccess";
    public String MESSAGE = "Message";
    public String TOTAL_RECORD = "TotalRecords";
    public String APPOINTMENT_START_DATE_TIME = "ApptStartDateTime";
    public String APPOINTMENT_END_DATE_TIME = "ApptEndDateTime";
    public String USER_ID = "UserId";
    public String APPOINTMENT_FROM = "AppointFromDate";
    public String APPOINTMENT_TO = "AppointToDate";
    public String REQUEST_TYPE = "RequestType";
    public String PASSWORD_DECRYPTION_KEY = "PasswordDecryptionKey";
    public String FCM_ID = "FcmId";
    public String DEVICE_TYPE = "DeviceType";
    public String LOGIN_TOKEN = "LoginToken";
    public String SL_VALIDATION = "SLValidation";
    public String APP_VERSION = "AppVersion";
    public String VIP_VISITOR_APPOINTMENT_ID = "VIPAppointmentVisitorId";
    public String VIP_VISITOR_REQUEST_ID = "VIPVisitorRequestId";
    public String VISITORS_ARRAY = "AppointmentVisitor";
    public String VISITOR_FIRST_NAME = "FirstName";
    public String VISITOR_LAST_NAME = "LastName";
    public String VISITOR_STATE = "State";
    public String VISITOR_CITY = "City";
    public String VISITOR_COUNTRY = "Country";
    public String VISITOR_MOBILE = "Mobile";
    public String VISITOR_EMAIL = "Email";
    public String VISITOR_STD_CODE = "STDCode";
    public String HAS_ERROR = "HasError";
    public String STATUS = "Status";
    public String URL = "URL";

    public String NO_OF_VISITORS = "NoOfVisitors";
    /**
     * VISITOR_ID is "AppointmentVisitorId", which differs from both AUTHENTICATED_VISITOR_ID and
     * VIP_VISITOR_APPOINTMENT_ID.
     */
    public String VISITOR_ID = "AppointmentVisitorId";
    public String HOST_FIRST_NAME = "HostFirstName";
    public String HOST_LAST_NAME = "HostLastName";
    public String FAV_VISITOR_ID = "FavoriteVisitorId";
    public String PROOF_ID = "IdProofNo";
    public String PROOF_NAME = "IdProofName";
}
