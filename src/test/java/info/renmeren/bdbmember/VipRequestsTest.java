/*
 * Robolectric tests for members' VIP visitor requests: create with a photo and a document, edit, a
 * refused document, cancel, paging and search, and the checks in the visitor dialog. Each test
 * calls freshServer, signs in, opens a screen from the home drawer, and then checks both the
 * screen and what the server recorded in its Store. The server answers on its own threads, so
 * every read of the Store happens inside synchronized(store) and inside waitUntil. Files picked by
 * the user come from PickedFiles, a content provider the test registers on demand and which
 * exposes only a name, a size and the bytes, the way a system picker does.
 */
package info.renmeren.bdbmember;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.AutoCompleteTextView;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.OpenableColumns;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import info.renmeren.bdbmember.fragments.CreateVipAppointmentFragment;
import info.renmeren.bdbmember.util.DateTimeUtil;
import info.renmeren.bdbmember.util.customview.ProgressDialog;
import info.renmeren.bdbmember.viratallottee.EditVipAppointmentActivity;
import info.renmeren.bdbmember.viratallottee.EditVisitorActivity;
import info.renmeren.bdbmember.viratallottee.FavoritesActivity;
import info.renmeren.bdbmember.viratallottee.HomeActivity;
import info.renmeren.bdbmember.viratallottee.VipDetailsActivity;
import stubs.server.MemberApiServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class VipRequestsTest {

    /**
     * Calls the activity's navigation handler directly instead of tapping the drawer; the
     * always-true wait is there only for whatever AppHarness.waitUntil does before it checks its
     * condition.
     */
    private static void drawer(HomeActivity home, int itemId) {
        NavigationView nv = home.findViewById(R.id.home_nv_menus);
        home.onNavigationItemSelected(nv.getMenu().findItem(itemId));
        AppHarness.waitUntil(() -> true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses OK on the message popup on top. */
    private static void okPopup() {
        // Waits for a showing dialog that has the positive button, so a progress dialog on top
        // does not count.
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_btn_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_btn_positive).performClick();
        AppHarness.waitUntil(() -> true);
    }

    /** The pending-list row of the request for that visitor, once the list shows it. */
    private static View row(HomeActivity home, String visitor) {
        // Only rows currently laid out are searched. The one-element array lets the lambda hand
        // its result back; it is reset on each pass, and the last matching row wins.
        RecyclerView list = home.findViewById(R.id.pending_visitors_rv_list);
        View[] found = new View[1];
        AppHarness.waitUntil(() -> {
            found[0] = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.pending_requests_tv_visitor_name);
                if (name != null && name.getText().toString().equals(visitor)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The visitor name in the list's row at that position, once laid out. */
    private static String row(RecyclerView list, int position) {
        // Null when that position is not laid out yet (no view holder), so callers poll until it
        // is.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView name = holder == null ? null : holder.itemView.findViewById(R.id.pending_requests_tv_visitor_name);
        return name == null ? null : name.getText().toString();
    }

    /** The visitor names the pending list shows, in order. */
    private static List<String> rows(HomeActivity home) {
        // Reads only attached child views, so rows scrolled out of view are left out of the list.
        RecyclerView list = home.findViewById(R.id.pending_visitors_rv_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.pending_requests_tv_visitor_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The intent the screen started for a result, answered as the picker would. */
    private static void answer(Activity activity, Intent data) {
        // Takes the intent that the screen started for a result and hands it back with RESULT_OK
        // and the given data to the screen's result handler, as the picker would.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(started);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
    }

    private static byte[] read(String url) throws Exception {
        // Fetches the whole body of the link; the content type must be application/pdf. The loop
        // stops when read returns -1 at the end of the stream.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertEquals("application/pdf", c.getContentType());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static File file(String name, byte[] bytes) throws Exception {
        // Written to the app's cache directory under that name; PickedFiles reads the size of the
        // same file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** A document provider as the system picker hands out: a name and size (no file path column), and the bytes. */
    public static class PickedFiles extends ContentProvider {
        /**
         * Must match the authority used to build each content uri, or the resolver cannot find
         * this provider.
         */
        static final String AUTHORITY = "info.renmeren.bdbmember.test.documents";

        /**
         * Registers the provider, writes the bytes to the cache so the SIZE column is real, and
         * makes the resolver return a stream over the same bytes for this uri.
         */
        static Uri uri(String name, byte[] bytes) throws Exception {
            Robolectric.setupContentProvider(PickedFiles.class, AUTHORITY);
            file(name, bytes);
            Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
            // read straight from the bytes: closing a provider's file descriptor trips over the JDK's module walls
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
            return uri;
        }

        private File fileOf(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Returns one row whatever projection is asked for; no file path column exists, so the
            // app has to read the file through the resolver. For the create test's 28-byte
            // letter.pdf the row is (letter.pdf, 28).
            String[] columns = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(OpenableColumns.DISPLAY_NAME) ? uri.getLastPathSegment()
                        : columns[i].equals(OpenableColumns.SIZE) ? fileOf(uri).length() : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri from this provider is reported as a PDF, including the empty one used in
            // the refused-document test.
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update do nothing; the app only queries and reads.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picture in the gallery. */
    private static File png() throws Exception {
        // A 40×40 picture filled with one colour, saved as a PNG at full quality in the cache
        // directory.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void createWithPhotoAndDocumentIsStoredAndMailed() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        Store store = server.store();
        // The count before the request is kept so the new request is found at index before once
        // the list grows by one.
        int before = store.vipRequests.size();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        drawer(home, R.id.menu_create_vip_appointment);
        EditText host = home.findViewById(R.id.create_appointment_vip_atv_employee);
        // The host field fills itself with the signed-in member, ending in their id.
        AppHarness.waitUntil(() -> host.getText().toString().endsWith("BDB1001"));
        AppHarness.type(home, R.id.create_appointment_vip_et_remarks, "Board visit");

        AppHarness.click(home, R.id.create_appointment_vip_btn_add);
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.add_visitor_et_mobile) != null);
        Dialog visitor = ShadowDialog.getLatestDialog();
        type(visitor, R.id.add_visitor_et_mobile, "9812345678");
        type(visitor, R.id.add_visitor_et_first_name, "Ravi");
        type(visitor, R.id.add_visitor_et_last_name, "Menon");
        type(visitor, R.id.add_visitor_et_email, "ravi@menon.example");
        type(visitor, R.id.add_visitor_et_company_name, "Menon Steel");

        // the photo: the picture is tapped, the gallery chosen, an image picked
        visitor.findViewById(R.id.add_visitor_iv_pic).performClick();
        // Tapping the picture opens a second dialog on top; the wait ends once the latest dialog
        // is no longer the visitor dialog.
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != visitor);
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1, the second entry, is the gallery choice; the picked file uri is then returned as
        // the result.
        shadowOf(choices).performItemClick(1);
        answer(home, new Intent().setData(Uri.fromFile(png())));
        // The picture is set once the picked image has been loaded.
        AppHarness.waitUntil(() -> ((ImageView) visitor.findViewById(R.id.add_visitor_iv_pic)).getDrawable() != null);
        visitor.findViewById(R.id.add_visitor_btn_submit).performClick();
        // Submitting closes the dialog and adds the visitor to the request.
        AppHarness.waitUntil(() -> !visitor.isShowing());

        // the document, through the document picker
        byte[] pdf = "%PDF-1.4\n% VIP letter\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        AppHarness.click(home, R.id.btnCreateVipSelectDocument);
        answer(home, new Intent().setData(PickedFiles.uri("letter.pdf", pdf)));

        // Saves the request from the toolbar's done icon.
        home.sIvDone.performClick();
        // The request, the photo, the document and the mail arrive as separate server calls, so
        // each is waited for before anything is checked.
        AppHarness.waitUntil(() -> {
            synchronized (store) {
                return store.vipRequests.size() == before + 1;
            }
        });
        JsonObject q;
        synchronized (store) {
            // Taken at index before, since the new request is added after the existing ones.
            q = store.vipRequests.get(before);
        }
        int id = q.get("VIPVisitorRequestId").getAsInt();
        AppHarness.waitUntil(() -> {
            synchronized (store) {
                return store.photo("VIPAppointmentVisitorId", id) != null && store.document(id) != null
                        && !store.mailsTo("ravi@menon.example").isEmpty();
            }
        });
        synchronized (store) {
            assertEquals("Ravi", q.get("VstrFirstName").getAsString());
            assertEquals("Menon Steel", q.get("VstrCompany").getAsString());
            assertEquals("Board visit", q.get("ApptRemarks").getAsString());
            assertTrue(store.photo("VIPAppointmentVisitorId", id).contentType.startsWith("image/"));
            assertArrayEquals(pdf, store.document(id).bytes);
            // The mail subject carries the new request id after a #.
            assertTrue(store.mailsTo("ravi@menon.example").get(0).get("Subject").getAsString().contains("#" + id));
        }
        // The success popup has to be dismissed before the pending list can be opened.
        okPopup();

        // the new request is in the pending list; its row opens the details with the photo
        drawer(home, R.id.menu_pending_vip_appointment);
        View row = row(home, "Ravi Menon");
        row.findViewById(R.id.pending_requests_ll_show_details).performClick();
        // The details screen is started with the exact intent the row started.
        VipDetailsActivity details = AppHarness.start(VipDetailsActivity.class, AppHarness.nextStarted(home));
        assertEquals("Pending", text(details, R.id.request_details_tv_status));
        assertEquals("Asha Rao - BDB1001", text(details, R.id.meeting_details_tv_host_name));
        // The start time shown is the stored UTC value converted to local time.
        assertEquals(DateTimeUtil.getLocalDateFromUTC(q.get("ApptStartDateTime").getAsString()),
                text(details, R.id.meeting_details_tv_start_time));
        assertEquals("Ravi Menon", text(details, R.id.list_visitors_tv_name));
        ImageView pic = details.findViewById(R.id.list_visitors_iv_pic);
        // Picasso hands its results over in batches after a short delay: let the clock run
        AppHarness.waitUntil(() -> {
            // Each pass moves the main looper 100 ms forward, so results that are handed over
            // after a delay get delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked by class name only, since the test cannot refer to that drawable class
            // directly.
            return pic.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    @Test
    public void editChangesTimesVisitorAndDocumentAndTheListShowsIt() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        Store store = server.store();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        drawer(home, R.id.menu_pending_vip_appointment);
        // The edit screen is started from the intent the row's edit icon started; the employee
        // field's adapter being set shows the screen has loaded its data.
        row(home, "Sarah Lee").findViewById(R.id.pending_requests_iv_edit).performClick();
        Intent editIntent = AppHarness.nextStarted(home);
        EditVipAppointmentActivity edit = AppHarness.start(EditVipAppointmentActivity.class, editIntent);
        AppHarness.waitUntil(() -> ((AutoCompleteTextView) edit.findViewById(R.id.edit_request_atv_employee)).getAdapter() != null);

        // the stored document opens in a viewer, which fetches it from the link it is given
        AppHarness.click(edit, R.id.edit_appointment_vip_ivDocument);
        // The document opens through an ACTION_VIEW intent whose link returns the same bytes the
        // server stored for request 42.
        Intent view = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertArrayEquals(store.document(42).bytes, read(view.getData().toString()));

        // new date and times
        Calendar day = Calendar.getInstance();
        // Three days ahead, so the new date is in the future.
        day.add(Calendar.DAY_OF_MONTH, 3);
        AppHarness.click(edit, R.id.create_appointment_et_start_date);
        // The date picker is a dialog fragment tagged datePicker; its date is set and then
        // confirmed with the positive button.
        AppHarness.waitUntil(() -> edit.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        DatePickerDialog datePicker = (DatePickerDialog) ((DialogFragment) edit.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitUntil(() -> !datePicker.isShowing());
        AppHarness.click(edit, R.id.create_appointment_et_start_time);
        // The time is handed to the screen's onTimeSet directly as 10:30 rather than set through a
        // time picker.
        edit.onTimeSet(null, 10, 30, 0);
        // Calendar months start at 0, so the month gets +1: a day of 5 in month index 2 gives
        // 05/03/ followed by the year and 10:30.
        String start = String.format(Locale.ROOT, "%02d/%02d/%d 10:30", day.get(Calendar.DAY_OF_MONTH),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR));

        // the visitor, through the visitor screen
        RecyclerView visitors = edit.findViewById(R.id.create_appointment_rv_visitors);
        // The request has one visitor; its edit icon opens the visitor screen, and submitting
        // there finishes it.
        AppHarness.waitUntil(() -> visitors.getChildCount() == 1);
        visitors.getChildAt(0).findViewById(R.id.list_visitors_iv_edit).performClick();
        EditVisitorActivity visitor = AppHarness.start(EditVisitorActivity.class, AppHarness.nextStarted(edit));
        AppHarness.type(visitor, R.id.edit_visitor_et_company_name, "Lee Pacific Asia");
        AppHarness.click(visitor, R.id.edit_visitor_btn_submit);
        assertTrue(visitor.isFinishing());
        // The visitor screen's result code and intent are passed back to the edit screen as the
        // result of the intent it started.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
                shadowOf(visitor).getResultCode(), shadowOf(visitor).getResultIntent());

        // a new document
        byte[] pdf = "%PDF-1.4\n% new agenda\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        AppHarness.click(edit, R.id.btnEditVipSelectDocument);
        answer(edit, new Intent().setData(PickedFiles.uri("agenda.pdf", pdf)));

        AppHarness.click(edit, R.id.toolbar_iv_done);
        // Saving is complete once the stored document is the new PDF and a mail has gone to the
        // visitor.
        AppHarness.waitUntil(() -> {
            synchronized (store) {
                return Arrays.equals(pdf, store.document(42).bytes) && !store.mailsTo("sarah.lee@lee-pacific.example").isEmpty();
            }
        });
        synchronized (store) {
            JsonObject q = store.vipRequest(42);
            assertEquals("Lee Pacific Asia", q.get("VstrCompany").getAsString());
            // The stored start time is the UTC conversion of the entered local date and time.
            assertEquals(DateTimeUtil.getUTCDateFromDate(start, "dd/MM/yyyy HH:mm"), q.get("ApptStartDateTime").getAsString());
            assertEquals("VIP visit request updated - #42",
                    store.mailsTo("sarah.lee@lee-pacific.example").get(0).get("Subject").getAsString());
        }
        okPopup();
        assertTrue(edit.isFinishing());
        // The edit screen finishes with result code 10105, and the same code is passed to the home
        // screen.
        assertEquals(10105, shadowOf(edit).getResultCode());

        // back in the list, the row shows the change
        shadowOf(home).receiveResult(editIntent, 10105, null);
        // The row is looked up again on each pass, because the list is reloaded after the edit.
        AppHarness.waitUntil(() -> ((TextView) row(home, "Sarah Lee").findViewById(R.id.pending_requests_tv_visitor_company))
                .getText().toString().equals("Lee Pacific Asia"));
    }

    @Test
    public void editWithADocumentTheServerRefusesSaysItWasNotUploaded() throws Exception {
        AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        drawer(home, R.id.menu_pending_vip_appointment);
        row(home, "Sarah Lee").findViewById(R.id.pending_requests_iv_edit).performClick();
        EditVipAppointmentActivity edit = AppHarness.start(EditVipAppointmentActivity.class, AppHarness.nextStarted(home));
        AppHarness.waitUntil(() -> ((AutoCompleteTextView) edit.findViewById(R.id.edit_request_atv_employee)).getAdapter() != null);
        AppHarness.click(edit, R.id.btnEditVipSelectDocument);
        // An empty PDF is picked; the server refuses it and the app shows a toast instead of a
        // success popup.
        answer(edit, new Intent().setData(PickedFiles.uri("blank.pdf", new byte[0])));
        AppHarness.click(edit, R.id.toolbar_iv_done);
        AppHarness.waitUntil(() -> "Document not uploaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cancelNeedsARemarkAndTakesTheRequestOffTheList() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        Store store = server.store();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        drawer(home, R.id.menu_pending_vip_appointment);
        // Yes without a remark keeps the dialog open, and the request stays pending on the server.
        row(home, "Arjun Kapoor").findViewById(R.id.pending_requests_iv_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_logout_btn_yes).performClick();
        AppHarness.waitUntil(() -> true);
        assertTrue(dialog.isShowing());
        synchronized (store) {
            assertEquals(Store.PENDING, Store.vipStatus(store.vipRequest(41)));
        }

        // With a remark the request is cancelled, the remark is stored, and the list is left with
        // only the other pending request.
        type(dialog, R.id.dialog_delete_et_remark, "Chairman unwell");
        dialog.findViewById(R.id.dialog_logout_btn_yes).performClick();
        okPopup();
        synchronized (store) {
            assertEquals(Store.CANCELLED, Store.vipStatus(store.vipRequest(41)));
            assertEquals("Chairman unwell", store.vipRequest(41).get("HostReqStatusRemarks").getAsString());
        }
        AppHarness.waitUntil(() -> rows(home).equals(Arrays.asList("Sarah Lee")));
    }

    @Test
    public void pendingListPagesAndSearches() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        Store store = server.store();
        synchronized (store) {
            // Ten copies of request 41 with ids 1001 to 1010 and visitor names Guest 1 to Guest 10
            // are added to the seeded requests.
            for (int i = 1; i <= 10; i++) {
                JsonObject q = store.vipRequest(41).deepCopy();
                q.addProperty("VIPVisitorRequestId", 1000 + i);
                q.addProperty("VstrFirstName", "Guest");
                q.addProperty("VstrLastName", String.valueOf(i));
                store.vipRequests.add(q);
            }
        }
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        drawer(home, R.id.menu_pending_vip_appointment);
        RecyclerView list = home.findViewById(R.id.pending_visitors_rv_list);
        // scrolling to the end brings the second page
        AppHarness.waitUntil(() -> {
            if (list.getAdapter() == null) {
                return false;
            }
            // Scrolls to the last item on every pass so the list asks for the next page, until it
            // holds 12 items and position 11 is laid out.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 12 && row(list, 11) != null;
        });
        // After the second page has loaded, the last row is the seeded request that was not
        // copied.
        assertEquals("Sarah Lee", row(list, 11));

        home.sIvSearch.performClick();
        home.etSearch.setText("sarah");
        long now = SystemClock.uptimeMillis();
        // The search runs from an ACTION_UP touch at the right edge of the field, not from a key
        // press; the list then shows only the matching request.
        home.etSearch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, home.etSearch.getRight() - 1, 1, 0));
        AppHarness.waitUntil(() -> rows(home).equals(Arrays.asList("Sarah Lee")));
    }

    @Test
    public void visitorDialogRunsEveryCheckAndTakesAFavouriteWithoutIsdCode() throws Exception {
        MemberApiServer server = AppHarness.freshServer();
        HomeActivity home = AppHarness.signIn(AppHarness.MEMBER, AppHarness.PASSWORD);
        // settings is static: it is cleared, filled again when the screen opens, and then cleared
        // once more so the dialog opens as if the reply had not arrived, and the ISD code still
        // defaults to 91.
        CreateVipAppointmentFragment.settings = null;
        drawer(home, R.id.menu_create_vip_appointment);
        AppHarness.waitUntil(() -> CreateVipAppointmentFragment.settings != null);
        CreateVipAppointmentFragment.settings = null; // as while its reply is still on the way
        AppHarness.click(home, R.id.create_appointment_vip_btn_add);
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.add_visitor_et_mobile) != null);
        Dialog visitor = ShadowDialog.getLatestDialog();
        assertEquals("91", ((TextView) visitor.findViewById(R.id.add_visitor_et_country_code)).getText().toString());
        // The proof field refuses an @ character, so nothing is entered.
        CreateAppointmentTest.proofField(visitor, "Driving License No.").setText("@");
        assertEquals("", CreateAppointmentTest.proofField(visitor, "Driving License No.").getText().toString());

        // one number under two proofs is refused, with a mobile number or with a pincode instead
        type(visitor, R.id.add_visitor_et_first_name, "Ravi");
        type(visitor, R.id.add_visitor_et_last_name, "Menon");
        CreateAppointmentTest.proofField(visitor, "PAN Card No.").setText("ABCDE1234F");
        CreateAppointmentTest.proofField(visitor, "Other Id's No.").setText("ABCDE1234F");
        // The same number under two proof types is refused both with only a mobile and with only a
        // pincode; the dialog stays open each time.
        for (String[] mobileAndPincode : new String[][]{{"9812345678", ""}, {"", "400050"}}) {
            type(visitor, R.id.add_visitor_et_mobile, mobileAndPincode[0]);
            type(visitor, R.id.add_visitor_et_pincode, mobileAndPincode[1]);
            visitor.findViewById(R.id.add_visitor_btn_submit).performClick();
            assertTrue(visitor.isShowing());
        }

        // a favourite saved without its ISD code, an authenticated visitor, then given another number
        synchronized (server.store()) {
            // Favourite 52 loses its ISD code, so choosing it must still work without one.
            server.store().favourite(52).remove("ISDCode");
        }
        // The favourites screen is started for a result; choosing row 1 returns that visitor to
        // the dialog.
        visitor.findViewById(R.id.add_visitor_fl_add_favorite).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        FavoritesActivity favourites = AppHarness.start(FavoritesActivity.class, request);
        RecyclerView list = favourites.findViewById(R.id.activity_favorites_rv_list);
        AppHarness.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        FavouritesTest.row(list, 1).performClick();
        shadowOf(home).receiveResult(request, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());
        // Fields are disabled once the favourite's details fill the dialog.
        AppHarness.waitUntil(() -> !visitor.findViewById(R.id.add_visitor_et_first_name).isEnabled());
        EditText mobile = visitor.findViewById(R.id.add_visitor_et_mobile);
        mobile.setText("9812345679");
        // Losing focus on the changed mobile number starts a lookup; the progress dialog closing
        // marks its end.
        mobile.getOnFocusChangeListener().onFocusChange(mobile, false);
        AppHarness.waitUntil(() -> !ProgressDialog.isShowing());
        visitor.findViewById(R.id.add_visitor_btn_submit).performClick();
        // The visitor added to the request keeps its editable controls visible.
        View added = FavouritesTest.row(home.findViewById(R.id.create_appointment_vip_rv_visitors), 0);
        assertEquals(View.VISIBLE, added.findViewById(R.id.list_visitors_ll_editable).getVisibility());
    }
}
