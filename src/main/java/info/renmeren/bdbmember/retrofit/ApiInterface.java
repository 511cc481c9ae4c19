/*
 * Declares the server endpoints as Retrofit methods, each resolved against the base URL that
 * RestClient sets and each returning an unexecuted Call<CommonResponse> for the caller to run.
 * Most methods send UuId, FcmId, LoginToken, RequestType, ApiKey and DeviceType as headers, pass
 * BdbId as a query parameter, and put the remaining data in a HashMap that the Gson converter
 * writes as a JSON object. Login is form-encoded, has no LoginToken header and adds AppVersion.
 * uploadImage is multipart and sends its identifiers as text parts beside the file. Header names,
 * query names and paths must match the server exactly, including case.
 */
package info.renmeren.bdbmember.retrofit;

import info.renmeren.bdbmember.model.AppointmentDetails;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The interface Api interface.
 */
public interface ApiInterface {

    /**
     * login request
     *
     * @return the Call
     */
    @FormUrlEncoded
    @POST("ValidateUser/MemberLogIn")
    Call<CommonResponse> login(@Header("UuId") String uuid,
                               @Header("FcmId") String fcmId,
                               @Header("RequestType") String requestType,
                               @Header("ApiKey") String apiKey,
                               @Header("DeviceType") String deviceType,
                               @Header("AppVersion") int appVersion,
                               @Field("BdbId") String bdbId,
                               @Field("password") String password,
                               @Field("lastLoginFrom") String lastLoginFrom,
                               @Field("passwordDecryptionKey") String passwordDecryptionKey);

    @FormUrlEncoded
    @POST("Appointment/GetAppointmentHistory")
    Call<CommonResponse> getNotificationsList(@Header("UuId") String uuid,
                               @Header("FcmId") String fcmId,
                               @Header("LoginToken") String loginToken,
                               @Header("RequestType") String requestType,
                               @Header("ApiKey") String apiKey,
                               @Header("DeviceType") String deviceType,
                               @Field("BdbId") String bdbId,
                               @Field("CompanyId") int companyId,
                               @Field("LastFetchedId") int lastFetchedId,
                               @Field("TotalRecords") int totalRecords
                               );

    /**
     * This POST has no body parameter, so every value travels in the URL and Retrofit sends an
     * empty request body, e.g. DashboardCount/GetCount?bdbId=A1&companyId=5. The query names are
     * lowercase here. companyId is a primitive int, so a value is always sent, while a null bdbId
     * is dropped from the query string instead of being sent empty. Unlike login, no AppVersion
     * header is sent.
     */
    @POST("DashboardCount/GetCount")
    Call<CommonResponse> getDashboardCount(@Header("UuId") String uuid,
                                              @Header("FcmId") String fcmId,
                                              @Header("LoginToken") String loginToken,
                                              @Header("RequestType") String requestType,
                                              @Header("ApiKey") String apiKey,
                                              @Header("DeviceType") String deviceType,
                                              @Query("bdbId") String bdbId,
                                              @Query("companyId") int companyId);

    /**
     * visitor Details request
     *
     * @return the Call
     */
    @GET("AuthenticatedVisitor/GetVisitorByMobileNo")
    Call<CommonResponse> getVisitorDetails(@Header("UuId") String uuid,
                                          @Header("FcmId") String fcmId,
                                          @Header("LoginToken") String loginToken,
                                          @Header("RequestType") String requestType,
                                          @Header("ApiKey") String apiKey,
                                          @Header("DeviceType") String deviceType,
                                          @Query("bdbId") String bdbId,
                                          @Query("mobileNo") String mobileNo);

    /**
     * Request a password change token
     *
     * @return the Call
     */
    @POST("ForgotPassword/GenerateToken")
    Call<CommonResponse> changePasswordRequest(@Header("UuId") String uuid,
                                         @Header("FcmId") String fcmId,
                                         @Header("LoginToken") String loginToken,
                                         @Header("RequestType") String requestType,
                                         @Header("ApiKey") String apiKey,
                                         @Header("DeviceType") String deviceType,
                                         @Query("URL") String url,
                                         @Body HashMap<String,Object> credentials);

    /**
     * Change Password of user
     *
     * @param bdbId the bdb id
     * @return the Call
     */
    @POST("ChangePassword/Edit")
    Call<CommonResponse> changePassword(@Header("UuId") String uuid,
                                         @Header("FcmId") String fcmId,
                                         @Header("LoginToken") String loginToken,
                                         @Header("RequestType") String requestType,
                                         @Header("ApiKey") String apiKey,
                                         @Header("DeviceType") String deviceType,
                                         @Query("BdbId") String bdbId,
                                         @Body HashMap<String,Object> credentials);

    /**
     * Get Pending Visitor list
     *
     * @param bdbId the bdb id
     * @return the Call
     */
    @POST("Appointment/GetRequestedAppointments")
    Call<CommonResponse> getPendingVisitors(@Header("UuId") String uuid,
                                            @Header("FcmId") String fcmId,
                                            @Header("LoginToken") String loginToken,
                                            @Header("RequestType") String requestType,
                                            @Header("ApiKey") String apiKey,
                                            @Header("DeviceType") String deviceType,
                                            @Query("BdbId") String bdbId,
                                            @Body HashMap<String,Object> requestBody);

    /**
     * Get VIP Pending Visitor list
     *
     * @param bdbId the bdb id
     * @return the Call
     */
    @POST("VIPVisitor/GetVIPVisitorRequest")
    Call<CommonResponse> getVipPendingVisitors(@Header("UuId") String uuid,
                                               @Header("FcmId") String fcmId,
                                               @Header("LoginToken") String loginToken,
                                               @Header("RequestType") String requestType,
                                               @Header("ApiKey") String apiKey,
                                               @Header("DeviceType") String deviceType,
                                               @Query("BdbId") String bdbId,
                                               @Body HashMap<String,Object> requestBody);


    /**
     * @param bdbId the bdb id
     * @return the Call
     */
    @POST("VIPVisitor/AddRequest")
    Call<CommonResponse> createVipAppointment(@Header("UuId") String uuid,
                                              @Header("FcmId") String fcmId,
                                              @Header("LoginToken") String loginToken,
                                              @Header("RequestType") String requestType,
                                              @Header("ApiKey") String apiKey,
                                              @Header("DeviceType") String deviceType,
                                              @Query("BdbId") String bdbId,
                                              @Body HashMap<String,Object> requestBody);

    /**
     * @param bdbId the bdb id
     * @return the Call
     */
    @POST("VIPVisitor/EditRequest")
    Call<CommonResponse> editVipAppointment(@Header("UuId") String uuid,
                                              @Header("FcmId") String fcmId,
                                              @Header("LoginToken") String loginToken,
                                              @Header("RequestType") String requestType,
                                              @Header("ApiKey") String apiKey,
                                              @Header("DeviceType") String deviceType,
                                              @Query("BdbId") String bdbId,
                                              @Body HashMap<String,Object> requestBody);

    /**
     * @param bdbId the bdb id
     * @return the Call
     */
    @POST("VIPVisitor/DeleteRequest")
    Call<CommonResponse> deleteVipAppointment(@Header("UuId") String uuid,
                                              @Header("FcmId") String fcmId,
                                              @Header("LoginToken") String loginToken,
                                              @Header("RequestType") String requestType,
                                              @Header("ApiKey") String apiKey,
                                              @Header("DeviceType") String deviceType,
                                              @Query("BdbId") String bdbId,
                                              @Body HashMap<String,Object> requestBody);


    @GET("CommonServices/GetAppointmentVisitorIdProof")
    Call<CommonResponse> getProofDetails(@Header("UuId") String uuid,
                                              @Header("FcmId") String fcmId,
                                              @Header("LoginToken") String loginToken,
                                              @Header("RequestType") String requestType,
                                              @Header("ApiKey") String apiKey,
                                              @Header("DeviceType") String deviceType,
                                              @Query("BdbId") String bdbId);
    /**
     * @param bdbId the bdb id
     * @return the Call
     */
    @POST("Appointment/CreateNew")
    Call<CommonResponse> createAppointment(@Header("UuId") String uuid,
                                           @Header("FcmId") String fcmId,
                                           @Header("LoginToken") String loginToken,
                                           @Header("RequestType") String requestType,
                                           @Header("ApiKey") String apiKey,
                                           @Header("DeviceType") String deviceType,
                                           @Query("BdbId") String bdbId,
                                           @Body HashMap<String,Object> requestBody);

    /**
     * @param bdbId the bdb id
     * @return the Call
     */
    @POST("Appointment/Edit")
    Call<CommonResponse> editAppointment(@Header("UuId") String uuid,
                                         @Header("FcmId") String fcmId,
                                         @Header("LoginToken") String loginToken,
                                         @Header("RequestType") String requestType,
                                         @Header("ApiKey") String apiKey,
                                         @Header("DeviceType") String deviceType,
                                         @Query("BdbId") String bdbId,
                                         @Body HashMap<String,Object> requestBody);

    /**
     * Posts to the same Appointment/Edit path as editAppointment but with a typed
     * AppointmentDetails body. The Gson converter from RestClient builds the JSON from that
     * class's fields and Gson annotations, whereas editAppointment's map keys become the JSON
     * names as they stand. Both send the same headers and BdbId query, so a change to this
     * endpoint's parameters has to be made in both declarations.
     */
    @POST("Appointment/Edit")
    Call<CommonResponse> editAppointmentDetails(@Header("UuId") String uuid,
                                         @Header("FcmId") String fcmId,
                                         @Header("LoginToken") String loginToken,
                                         @Header("RequestType") String requestType,
                                         @Header("ApiKey") String apiKey,
                                         @Header("DeviceType") String deviceType,
                                         @Query("BdbId") String bdbId,
                                         @Body AppointmentDetails appointmentDetails);

    /**
     * Get All Upcoming Appointment List
     *
     * @param bdbId the bdb id
     * @return the Call
     */
    @POST("Appointment/GetUpcomingAppointmentsNew")
    Call<CommonResponse> getAllUpcomingAppointments(@Header("UuId") String uuid,
                                          @Header("FcmId") String fcmId,
                                          @Header("LoginToken") String loginToken,
                                          @Header("RequestType") String requestType,
                                          @Header("ApiKey") String apiKey,
                                          @Header("DeviceType") String deviceType,
                                          @Query("BdbId") String bdbId,
                                          @Body HashMap<String,Object> requestBody);

    /**
     * Get Appointment History List
     *
     * @param bdbId the bdb id
     * @return the Call
     */
    @POST("Report/GetAppointmentHistoryReportNew")
    Call<CommonResponse> getAppointmentHistory(@Header("UuId") String uuid,
                                                 @Header("FcmId") String fcmId,
                                                 @Header("LoginToken") String loginToken,
                                                 @Header("RequestType") String requestType,
                                                 @Header("ApiKey") String apiKey,
                                                 @Header("DeviceType") String deviceType,
                                                 @Query("BdbId") String bdbId,
                                                 @Body HashMap<String,Object> requestBody);

    /**
     * Get Today's Appointment List
     *
     * @param bdbId the bdb id
     * @return the Call
     */
    @POST("Appointment/GetUpcomingAppointments")
    Call<CommonResponse> getTodayAppointments(@Header("UuId") String uuid,
                                                 @Header("FcmId") String fcmId,
                                                 @Header("LoginToken") String loginToken,
                                                 @Header("RequestType") String requestType,
                                                 @Header("ApiKey") String apiKey,
                                                 @Header("DeviceType") String deviceType,
                                                 @Query("BdbId") String bdbId,
                                                 @Body HashMap<String,Object> requestBody);


    /**
     * send mail request
     *
     * @return the Call
     */
    @POST("ServiceMail/SendMemberAppointmentMail")
    Call<CommonResponse> sendMail(@Header("UuId") String uuid,
                                               @Header("FcmId") String fcmId,
                                               @Header("LoginToken") String loginToken,
                                               @Header("RequestType") String requestType,
                                               @Header("ApiKey") String apiKey,
                                               @Header("DeviceType") String deviceType,
                                               @Query("id") int id,
                                               @Query("Status") String status,
                                               @Query("BdbId") String bdbId);

    /**
     * send mail request
     *
     * @return the Call
     */
    @POST("ServiceMail/SendMemberVIPAppointmentMail")
    Call<CommonResponse> sendVipMail(@Header("UuId") String uuid,
                                  @Header("FcmId") String fcmId,
                                  @Header("LoginToken") String loginToken,
                                  @Header("RequestType") String requestType,
                                  @Header("ApiKey") String apiKey,
                                  @Header("DeviceType") String deviceType,
                                  @Query("id") int id,
                                  @Query("Status") String status,
                                  @Query("BdbId") String bdbId);


    /**
     * Upload Image of Visitor
     *
     * @return the Call
     */
    @Multipart
    @POST("Handler/UploadPhoto.ashx")
    Call<CommonResponse> uploadImage(@Part("UuId") RequestBody uuid,
                                     @Part("FcmId") RequestBody fcmId,
                                     @Part("LoginToken") RequestBody loginToken,
                                     @Part("ApiKey") RequestBody apiKey,
                                     @Part("AppointmentVisitorId") RequestBody appointmentVisitorId,
                                     @Part("BdbId") RequestBody bdbId,
                                     @Part MultipartBody.Part file);

    /**
     * Employees list request
     *
     * @return the Call
     */
    @POST("Appointment/GetAppointmentForList")
    Call<CommonResponse> getEmployeesList(@Header("UuId") String uuid,
                                           @Header("FcmId") String fcmId,
                                           @Header("LoginToken") String loginToken,
                                           @Header("RequestType") String requestType,
                                           @Header("ApiKey") String apiKey,
                                           @Header("DeviceType") String deviceType,
                                           @Query("BdbId") String bdbId,
                                           @Body HashMap<String,Object> requestBody);

    /**
     * Add visitor to favourites
     *
     * @return the Call
     */
    @POST("FavoriteVisitor/AddEdit")
    Call<CommonResponse> addToFavourite(@Header("UuId") String uuid,
                                          @Header("FcmId") String fcmId,
                                          @Header("LoginToken") String loginToken,
                                          @Header("RequestType") String requestType,
                                          @Header("ApiKey") String apiKey,
                                          @Header("DeviceType") String deviceType,
                                          @Query("BdbId") String bdbId,
                                          @Body HashMap<String,Object> visitorDetails);

    /**
     * Remove visitor from favourites
     *
     * @return the Call
     */
    @POST("FavoriteVisitor/Remove")
    Call<CommonResponse> removeFromFavorite(@Header("UuId") String uuid,
                                        @Header("FcmId") String fcmId,
                                        @Header("LoginToken") String loginToken,
                                        @Header("RequestType") String requestType,
                                        @Header("ApiKey") String apiKey,
                                        @Header("DeviceType") String deviceType,
                                        @Query("bdbId") String bdbId,
                                        @Query("favoriteVisitorId") int favoriteVisitorId);

    /**
     * Favourite visitors list request
     *
     * @return the Call
     */
    @POST("FavoriteVisitor/GetFavoriteVisitors")
    Call<CommonResponse> getFavouritesList(@Header("UuId") String uuid,
                                        @Header("FcmId") String fcmId,
                                        @Header("LoginToken") String loginToken,
                                        @Header("RequestType") String requestType,
                                        @Header("ApiKey") String apiKey,
                                        @Header("DeviceType") String deviceType,
                                        @Query("BdbId") String bdbId,
                                        @Body HashMap<String,Object> details);

    /**
     * FAQ list request
     *
     * @return the Call
     */
    @POST("FAQ/GetFAQMaster")
    Call<CommonResponse> getFAQsList(@Header("UuId") String uuid,
                                        @Header("FcmId") String fcmId,
                                        @Header("LoginToken") String loginToken,
                                        @Header("RequestType") String requestType,
                                        @Header("ApiKey") String apiKey,
                                        @Header("DeviceType") String deviceType,
                                        @Query("BdbId") String bdbId,
                                        @Body HashMap<String,Object> details);

    /**
     * Application settings request
     *
     * @return the Call
     */
    @POST("ApplicationSetting/GetApplicationSetting")
    Call<CommonResponse> callSettings(@Header("UuId") String uuid,
                                        @Header("FcmId") String fcmId,
                                        @Header("LoginToken") String loginToken,
                                        @Header("RequestType") String requestType,
                                        @Header("ApiKey") String apiKey,
                                        @Header("DeviceType") String deviceType);

    /**
     * Country list request
     *
     * @return the Call
     */
    @GET("CommonServices/GetCountry")
    Call<CommonResponse> getCountryList(@Header("UuId") String uuid,
                                      @Header("FcmId") String fcmId,
                                      @Header("LoginToken") String loginToken,
                                      @Header("RequestType") String requestType,
                                      @Header("ApiKey") String apiKey,
                                      @Header("DeviceType") String deviceType,
                                      @Query("BdbId") String bdbId);

    /**
     * Parking rate request
     *
     * @return the Call
     */
    @GET("CommonServices/GetparkingRate")
    Call<CommonResponse> getParkingRateDetails(@Header("UuId") String uuid,
                                              @Header("FcmId") String fcmId,
                                              @Header("LoginToken") String loginToken,
                                              @Header("RequestType") String requestType,
                                              @Header("ApiKey") String apiKey,
                                              @Header("DeviceType") String deviceType,
                                              @Query("BdbId") String bdbId,
                                              @Query("TotalRecord") int totalRecord);

    /**
     * Visitors in premises request
     *
     * @return the Call
     */
    @POST("DashboardCount/GetDashboardVisitorInPremises")
    Call<CommonResponse> getVisitorOnPremises(@Header("UuId") String uuid,
                                              @Header("FcmId") String fcmId,
                                              @Header("LoginToken") String loginToken,
                                              @Header("RequestType") String requestType,
                                              @Header("ApiKey") String apiKey,
                                              @Header("DeviceType") String deviceType,
                                              @Query("BdbId") String bdbId,
                                              @Body HashMap<String, Object> requestBody);

    /**
     * Visitors left premises request
     *
     * @return the Call
     */
    @POST("DashboardCount/GetDashboardVisitorLeftPremises")
    Call<CommonResponse> getVisitorLoggedOut(@Header("UuId") String uuid,
                                              @Header("FcmId") String fcmId,
                                              @Header("LoginToken") String loginToken,
                                              @Header("RequestType") String requestType,
                                              @Header("ApiKey") String apiKey,
                                              @Header("DeviceType") String deviceType,
                                              @Query("BdbId") String bdbId,
                                              @Body HashMap<String,Object> requestBody);
}
