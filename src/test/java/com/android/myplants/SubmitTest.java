/*
 * Runs the report form end to end under Robolectric against a PlantationServer built fresh for
 * each test, whose base url reaches the app through the api.base.url system property. Each test
 * grants phone permissions, starts MainActivity, fills the form and submits, then checks what the
 * server recorded in reports and reportHeaders, the dialog or toast text shown, and the
 * plantPreferences entries the app writes. The cases are a confirmed send, the order of the field
 * checks, a refused report and a retry after the server was down.
 */
package com.android.myplants;

import static com.android.myplants.TestSupport.ALL_PERMISSIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.widget.EditText;

import com.forest.myplants.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import plantationserver.PlantationServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubmitTest {

    private PlantationServer server;
    private SharedPreferences preferences;
    /**
     * Formatted once per test with the yyyy-MM-dd pattern; it is compared with the report's date
     * field and used as the preference key that marks today's report as done.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() throws Exception {
        // DatabaseHelper and RetrofitClient keep static instances across tests, so they are
        // cleared before anything touches the app and get built again for this test's data folder
        // and server.
        TestSupport.resetSingletons();
        // Built with port 0; the port actually used is read back through baseUrl() and port(), and
        // the url is published before any activity starts.
        server = new PlantationServer(0);
        System.setProperty("api.base.url", server.baseUrl());
        // The same preferences file the app writes; it is only read here, for nameKey and the flag
        // keyed by today's date.
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("plantPreferences",
                Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Stops whichever server is current, including the one the retry test starts in place of
        // the first.
        server.stop();
    }

    /**
     * Sets the text directly, without focus or key events.
     */
    private static void type(MainActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Values that pass every check walked through in
     * eachCheckStopsAtTheFirstBadFieldAndSavesNothing; district and taluka are picker fields, so
     * their values are list rows rather than typed text.
     */
    private static void fillForm(MainActivity activity) throws Exception {
        type(activity, R.id.name_text_view, "Asha Patil");
        type(activity, R.id.contact_text_view, "9876543210");
        TestSupport.pick(activity, R.id.disrict_text_view, "Pune");
        TestSupport.pick(activity, R.id.taluka_text_view, "Haveli");
        type(activity, R.id.village_text_view, "Wagholi");
        type(activity, R.id.site_text_view, "School ground, Kesnand road");
        type(activity, R.id.participant_text_view, "25");
        type(activity, R.id.plants_text_view, "120");
        TestSupport.takePhoto(activity, PlantPhotoTest.turnedPhoto());
        // Waiting for activity.bitmap keeps a following submit from running before the cropped
        // picture is in place.
        TestSupport.waitFor("the preview", () -> activity.bitmap != null);
    }

    /**
     * Taps submit, accepts the confirmation, then runs the looper until the latest dialog is
     * something other than a ProgressDialog, such as the answer or error dialog; waitFor fails
     * after 30 seconds.
     */
    private static void submitAndConfirm(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.submit_button).performClick();
        TestSupport.clickButton(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the server's answer", () -> !(TestSupport.latestDialog() instanceof ProgressDialog));
    }

    @Test
    public void confirmedReportReachesTheServerAndTodayIsDone() throws Exception {
        TestSupport.phone(ALL_PERMISSIONS);
        // Set as the last known GPS fix before the activity starts; perLatitude must later equal
        // 18.58 exactly, since the delta is 0.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(18.58);
        location.setLongitude(73.98);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        MainActivity activity = TestSupport.start();
        fillForm(activity);

        activity.findViewById(R.id.submit_button).performClick();
        assertEquals(activity.getString(R.string.submit_msg), TestSupport.latestMessage());
        // The first confirmation is declined: the negative button must close the dialog, and the
        // count of one report below shows that declining sent nothing.
        TestSupport.clickButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(TestSupport.latestDialog().isShowing());
        submitAndConfirm(activity);

        assertEquals(1, server.reports.size());
        JsonObject report = server.reports.get(0);
        assertEquals("Asha Patil", report.get("perName").getAsString());
        assertEquals("9876543210", report.get("perPhone").getAsString());
        assertEquals(26, report.get("districtId").getAsInt());
        // The taluka id is read from the activity rather than fixed, so this only checks that the
        // report carries what the activity picked.
        assertEquals(activity.talukaId, report.get("talukaId").getAsInt());
        assertEquals("Wagholi", report.get("perVillage").getAsString());
        assertEquals("School ground, Kesnand road", report.get("perAddress").getAsString());
        assertEquals(25, report.get("perParti").getAsInt());
        assertEquals(120, report.get("perPlants").getAsInt());
        assertEquals(18.58, report.get("perLatitude").getAsDouble(), 0);
        assertEquals(today, report.get("date").getAsString());
        // The device id set by TestSupport.phone arrives as personIMEINo, and its android id as
        // the Device-Id header.
        assertEquals("356938035643809", report.get("personIMEINo").getAsString());
        // Decoding the Base64 back into a non-null Bitmap shows the field holds a whole picture,
        // not just any string.
        byte[] photo = Base64.decode(report.get("image").getAsString(), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(photo, 0, photo.length));
        assertEquals("android-id-1", server.reportHeaders.get(0).getFirst("Device-Id"));
        assertEquals("com.forest.myplants", server.reportHeaders.get(0).getFirst("Package-Id"));
        assertNotNull(server.reportHeaders.get(0).getFirst("Client-Time"));

        // The count is 1 because each test has a fresh server.
        assertTrue(TestSupport.latestMessage().toString().startsWith("Report 1 received: 120 plants"));
        // Accepting the answer finishes the activity and stores true under today's date.
        TestSupport.clickButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(preferences.getBoolean(today, false));
        // A second start on the same day is turned away with the already-submitted message.
        TestSupport.start();
        assertEquals(activity.getString(R.string.submitted_already_msg), TestSupport.latestMessage());
    }

    @Test
    public void eachCheckStopsAtTheFirstBadFieldAndSavesNothing() throws Exception {
        TestSupport.phone(ALL_PERMISSIONS);
        MainActivity activity = TestSupport.start();
        // Each row sets one field, taps submit and expects the toast of the next failing check, so
        // the table also fixes the check order. Paired rows pin the limits: participants 0 and 101
        // fail while 100 passes; plants 0 counts as no entry, 501 fails and 500 passes; a
        // Devanagari name passes where "Asha 2" does not.
        Object[][] steps = {
                {null, null, "Enter Name"},
                {R.id.name_text_view, "Asha 2", "Enter Valid Name"},
                {R.id.name_text_view, "आशा पाटील", "Enter Mobile No."},
                {R.id.contact_text_view, "98765 4321", "Enter Valid Mobile No."},
                {R.id.contact_text_view, "9876543210", "Select District"},
                {R.id.disrict_text_view, "Pune", "Select Taluka"},
                {R.id.taluka_text_view, "Haveli", "Enter Village"},
                {R.id.village_text_view, "Ward 5", "Enter Valid Village"},
                {R.id.village_text_view, "Wagholi", "Enter Site Address"},
                {R.id.site_text_view, "School ground", "Enter Participants count"},
                {R.id.participant_text_view, "0", "Enter Participants count between 0-100"},
                {R.id.participant_text_view, "101", "Enter Participants count between 0-100"},
                {R.id.participant_text_view, "100", "Enter Plant count"},
                {R.id.plants_text_view, "0", "Enter Plant count"},
                {R.id.plants_text_view, "501", "Enter Sampling Plant count between 0-500"},
                {R.id.plants_text_view, "500", "Please take photo"},
        };
        for (Object[] step : steps) {
            // The first row changes nothing, so the empty form must fail on the name.
            if (step[0] != null) {
                int field = (Integer) step[0];
                if (field == R.id.disrict_text_view || field == R.id.taluka_text_view) {
                    TestSupport.pick(activity, field, (String) step[1]);
                } else {
                    type(activity, field, (String) step[1]);
                }
            }
            activity.findViewById(R.id.submit_button).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            // No failed check may save the entries.
            assertFalse(preferences.contains("nameKey"));
        }

        // With every field right but no network, the entries are kept and nothing is sent.
        TestSupport.takePhoto(activity, PlantPhotoTest.turnedPhoto());
        TestSupport.waitFor("the preview", () -> activity.bitmap != null);
        // A null active network is the no-internet case.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.submit_button).performClick();
        assertEquals(activity.getString(R.string.no_internet), TestSupport.latestMessage());
        // The stored name is the last one accepted in the table.
        assertEquals("आशा पाटील", preferences.getString("nameKey", null));
        assertTrue(server.reports.isEmpty());
    }

    @Test
    public void refusedReportShowsTheServersMessageAndSetsNoFlag() throws Exception {
        // Phone state is granted only after the start, so the report carries no device id.
        TestSupport.phone(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = TestSupport.start();
        TestSupport.phone(Manifest.permission.READ_PHONE_STATE);
        fillForm(activity);

        submitAndConfirm(activity);

        // The dialog shows the server's own refusal text, and neither a report nor today's flag is
        // recorded.
        assertEquals("Report refused: personIMEINo is missing.", TestSupport.latestMessage());
        assertTrue(server.reports.isEmpty());
        assertFalse(preferences.contains(today));
    }

    @Test
    public void unreachableServerOffersARetryThatSendsAgain() throws Exception {
        TestSupport.phone(ALL_PERMISSIONS);
        MainActivity activity = TestSupport.start();
        fillForm(activity);
        // The port is kept so that a new server can listen at the same base url the app already
        // holds.
        int port = server.port();
        server.stop();

        submitAndConfirm(activity);
        assertEquals(activity.getString(R.string.submit_failed_msg), TestSupport.latestMessage());
        // Started after the failure dialog shows and before the retry is tapped, so only the retry
        // can reach it.
        server = new PlantationServer(port);
        TestSupport.clickButton(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the retry's answer", () -> !(TestSupport.latestDialog() instanceof ProgressDialog));

        // The one report comes from the retry, since the first attempt found no server.
        assertEquals(1, server.reports.size());
        assertTrue(preferences.getBoolean(today, false));
        assertTrue(TestSupport.latestMessage().toString().startsWith("Report 1 received"));
    }
}
