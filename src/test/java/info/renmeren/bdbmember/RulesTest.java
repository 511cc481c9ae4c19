/*
 * Checks the rules under several screens: DateTimeUtil's conversions and form checks, how
 * Dependices stores the user and notifications, and how ResponseResolver maps transport and HTTP
 * failures. The date test changes the default time zone, the default locale and the zone of the
 * static ONLY_DATE_FORMAT. restore() puts all three back after each test, so later tests in the
 * same JVM see the originals. resolve builds a resolver whose callbacks record which one ran.
 * assertFailure pairs that record with the text of the latest dialog.
 */
package info.renmeren.bdbmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import info.renmeren.bdbmember.model.NotificationResponse;
import info.renmeren.bdbmember.model.UserDetails;
import info.renmeren.bdbmember.retrofit.APIError;
import info.renmeren.bdbmember.retrofit.CommonResponse;
import info.renmeren.bdbmember.retrofit.ResponseResolver;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.util.Dependices;
import info.renmeren.bdbmember.util.ValidateEditText;
import info.renmeren.bdbmember.viratallottee.LoginActivity;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** The date, stored-details and error-mapping rules the appointment, history and sign-in jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The form layout: day, short month name, year, then a 12-hour time with AM or PM.
     */
    private static final String FORM = "dd MMM yyyy hh:mm a";
    /**
     * The server's layout, with no zone in the text; the assertions treat it as UTC.
     */
    private static final String SERVER = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Captured when the test instance is built, before any test changes them, so restore() can put
     * them back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        DateTimeUtil.ONLY_DATE_FORMAT.setTimeZone(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void datesGoBetweenServerUtcAndLocalFormsAndTheFormChecksHoldAtTheirEdges() {
        // Asia/Kolkata is UTC+05:30 with no daylight saving, so every conversion below shifts by
        // exactly five and a half hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // as on a device that starts the app in that zone
        DateTimeUtil.ONLY_DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        // The expected texts keep English month names and AM/PM even with a German default locale.
        Locale.setDefault(Locale.GERMAN);
        // what the edit screens put into their fields, what the lists show, what the forms send back
        assertEquals("06 Mar 2024", DateTimeUtil.convertDate("2024-03-05T20:45:00", SERVER, "dd MMM yyyy"));
        assertEquals("02:15 AM", DateTimeUtil.convertDate("2024-03-05T20:45:00", SERVER, "hh:mm a"));
        assertEquals("06 Mar 2024 - 02:15 AM", DateTimeUtil.getLocalDateFromUTC("2024-03-05T20:45:00"));
        // The reverse conversion subtracts 5:30 and gives back the exact server text.
        assertEquals("2024-03-05T20:45:00", DateTimeUtil.getUTCDateFromDate("06 Mar 2024 02:15 AM", FORM));
        // the pickers' answers
        assertEquals("06 Mar 2024", DateTimeUtil.convertDate("6/3/2024", "dd/MM/yyyy", "dd MMM yyyy"));
        // The picker's "14:5" has a one-digit minute and still parses, becoming 02:05 PM.
        assertEquals("02:05 PM", DateTimeUtil.convertDate("14:5", "HH:mm", "hh:mm a"));
        // MeetingHistoryFragment reads its own text back with new Date(String)
        Calendar noon = Calendar.getInstance();
        // Calendar.set leaves milliseconds as they were, which is why they are zeroed below before
        // comparing.
        noon.set(2024, Calendar.MARCH, 6, 12, 0, 0);
        String day = DateTimeUtil.ONLY_DATE_FORMAT.format(noon.getTime());
        assertEquals("06 Mar 2024", day);
        noon.set(Calendar.HOUR_OF_DAY, 0);
        noon.set(Calendar.MILLISECOND, 0);
        // The deprecated Date(String) parse reads the formatted day at local midnight, so it must
        // equal the same day at 00:00:00.000 in this zone.
        assertEquals(noon.getTime(), new java.util.Date(day));

        // The check is strict: equal times are refused, and 12:00 AM is midnight, which comes
        // before 12:00 PM, noon.
        assertTrue(DateTimeUtil.endDateTimeIsAfterStartTime("06 Mar 2024 11:59 AM", "06 Mar 2024 12:00 PM", FORM));
        assertFalse(DateTimeUtil.endDateTimeIsAfterStartTime("06 Mar 2024 12:00 PM", "06 Mar 2024 12:00 PM", FORM));
        assertFalse(DateTimeUtil.endDateTimeIsAfterStartTime("06 Mar 2024 12:00 PM", "06 Mar 2024 12:00 AM", FORM));
        int gap = 10;
        // A date and time built with an increment of 10 must count as future; one built with -1
        // must not.
        assertTrue(DateTimeUtil.isFutureDateTime(DateTimeUtil.getIncrementedDateInUIFormat(gap) + " "
                + DateTimeUtil.getIncrementedTimeInUIFormat(gap), FORM));
        assertFalse(DateTimeUtil.isFutureDateTime(DateTimeUtil.getIncrementedDateInUIFormat(-1) + " "
                + DateTimeUtil.getIncrementedTimeInUIFormat(-1), FORM));

        // A span of 29 days passes, as do equal dates, and neither shows a toast.
        assertTrue(DateTimeUtil.oneMonthDifference(app, "31 Jan 2024", "29 Feb 2024", "dd MMM yyyy"));
        assertTrue(DateTimeUtil.oneMonthDifference(app, "06 Mar 2024", "06 Mar 2024", "dd MMM yyyy"));
        assertEquals(0, ShadowToast.shownToastCount());
        // A span of 30 days fails and shows the one-month toast; an end before the start fails
        // too.
        assertFalse(DateTimeUtil.oneMonthDifference(app, "31 Jan 2024", "01 Mar 2024", "dd MMM yyyy"));
        assertEquals(app.getString(R.string.error_date_range_within_one_month), ShadowToast.getTextOfLatestToast());
        assertFalse(DateTimeUtil.oneMonthDifference(app, "06 Mar 2024", "05 Mar 2024", "dd MMM yyyy"));
        // an optional pincode may stay empty; a short one is still refused
        EditText pin = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        // With optional set to true, an empty field is accepted.
        assertTrue(ValidateEditText.checkPincode(null, pin, true));
        pin.setText("4000");
        // A four-digit pincode is refused even though the field is optional.
        assertFalse(ValidateEditText.checkPincode(null, pin, true));
    }

    @Test
    public void storedLoginAndNotificationsReadBackAndLogoutClearsTheUser() {
        // The %s is filled with true, then false, to check both values of the password-changed
        // flag.
        String login = "{\"IsSuccess\":true,\"Message\":\"Login successful\",\"objData\":{\"validUser\":{\"BDBId\":\"BDB1001\","
                + "\"UserId\":7,\"CompanyId\":3,\"FirstName\":\"Asha\",\"IsPasswordChanged\":%s}}}";
        for (boolean changed : new boolean[]{true, false}) {
            // as LoginActivity stores it: objData of the answer, written again with Gson
            CommonResponse answer = new Gson().fromJson(String.format(login, changed), CommonResponse.class);
            // objData is written back to JSON with Gson before saving, as the sign-in screen
            // stores it.
            Dependices.saveUserDetails(app, new Gson().toJson(answer.getData()));
            UserDetails user = Dependices.getUserDetails(app);
            assertEquals("BDB1001", user.getBDBId());
            assertEquals(7, user.getUserId());
            assertEquals(3, user.getCompanyId());
            assertEquals(changed, user.isPasswordChanged());
        }
        Dependices.saveNotificationDetails(app, new Gson().toJson(new ArrayList<>(Arrays.asList(
                new NotificationResponse("Visitor arrived", false, "BDB1001", "06 Mar 2024 - 02:15 AM"),
                new NotificationResponse("Meeting cancelled", true, "BDB1001", "06 Mar 2024 - 03:00 AM")))));
        // Clearing the user must leave the stored notifications in place, in their saved order and
        // with their read flags.
        Dependices.clearUserDetails(app);
        assertNull(Dependices.getUserDetails(app));
        ArrayList<NotificationResponse> kept = Dependices.getNotificationDetails(app);
        assertEquals(2, kept.size());
        assertEquals("Meeting cancelled", kept.get(1).getText());
        assertTrue(kept.get(1).isRead());
        assertEquals("BDB1001", kept.get(0).getBdbId());
    }

    @Test
    public void resolverMapsFailuresToTheirMessagesAndAnInvalidSessionToLogin() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Transport and parsing failures reach failure with status 900, each showing its own
        // message.
        assertFailure(screen, null, new UnknownHostException(), 900, R.string.error_internet_not_connected);
        assertFailure(screen, null, new ConnectException(), 900, R.string.error_internet_not_connected);
        assertFailure(screen, null, new SocketTimeoutException(), 900, R.string.remote_server_failed_message);
        assertFailure(screen, null, new JsonSyntaxException("x"), 900, R.string.parsing_error);
        // An HTTP error carries its own status; a text of 0 makes assertFailure expect the reason
        // phrase as the dialog text.
        assertFailure(screen, http(503, "Service Unavailable"), null, 503, 0);
        // a 401 shows no alert, yet the screen still hears of it
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals("[failure 401]", resolve(screen, http(401, "Unauthorized"), null));
        // Compared by identity: the latest dialog is the same object as before, so the 401 opened
        // no dialog.
        assertTrue(before == ShadowDialog.getLatestDialog());

        assertEquals("[success]", resolve(screen, Response.success(body("Saved")), null));
        Dependices.saveUserDetails(app, "{\"validUser\":{\"BDBId\":\"BDB1001\"}}");
        // An "Invalid Session" message in a successful body runs neither callback and instead
        // shows the session popup.
        assertEquals("[]", resolve(screen, Response.success(body("Invalid Session")), null));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.error_invalid_session), message(popup));
        // Pressing OK must clear the stored user and start LoginActivity.
        popup.findViewById(R.id.dialog_message_btn_positive).performClick();
        assertNull(Dependices.getUserDetails(app));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private void assertFailure(Activity screen, Response<CommonResponse> response, Throwable cause, int code, int text) {
        assertEquals("[failure " + code + "]", resolve(screen, response, cause));
        String expected = text == 0 ? "Service Unavailable" : screen.getString(text);
        assertEquals(expected, message(ShadowDialog.getLatestDialog()));
    }

    private static String resolve(Activity screen, Response<CommonResponse> response, Throwable cause) {
        final ArrayList<String> ran = new ArrayList<>();
        ResponseResolver<CommonResponse> resolver = new ResponseResolver<CommonResponse>(screen, false, true) {
            @Override
            public void success(CommonResponse body) {
                ran.add("success");
            }

            @Override
            public void failure(APIError apiError) {
                ran.add("failure " + apiError.getStatusCode());
            }
        };
        if (cause != null) {
            // The Retrofit callback methods are called directly with a null Call, so no network
            // runs.
            resolver.onFailure(null, cause);
        } else {
            resolver.onResponse(null, response);
        }
        // Gives, for example, "[failure 900]", "[success]", or "[]" when neither callback ran.
        return ran.toString();
    }

    private static CommonResponse body(String message) {
        // The message is placed into the JSON unescaped, so it must not contain quotes.
        return new Gson().fromJson("{\"IsSuccess\":true,\"Message\":\"" + message + "\"}", CommonResponse.class);
    }

    private static Response<CommonResponse> http(int code, String reason) {
        // A code, a reason phrase, a protocol and a request are what okhttp's builder needs to
        // build a response.
        okhttp3.Response raw = new okhttp3.Response.Builder().code(code).message(reason).protocol(Protocol.HTTP_1_1)
                .request(new Request.Builder().url("http://127.0.0.1/").build()).build();
        // The error body's message is "x", so a dialog showing the reason phrase proves the text
        // comes from the HTTP status line, not the body.
        return Response.error(ResponseBody.create(MediaType.parse("application/json"), "{\"Message\":\"x\"}"), raw);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message_tv_message)).getText().toString();
    }
}
