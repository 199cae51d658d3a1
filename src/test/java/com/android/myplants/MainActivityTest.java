/*
 * Robolectric tests of the main report screen's start-up and form behavior. Each test resets
 * shared singletons, sets the permissions the phone grants through TestSupport, and starts
 * MainActivity. The tests then check the start-up permission request, fields prefilled from saved
 * preferences, the district and taluka pickers, the info dialog, pressing back twice to exit, and
 * how the location fix is chosen between the network and GPS providers. Dialogs and lists are
 * reached through TestSupport's latest-dialog helpers.
 */
package com.android.myplants;

import static com.android.myplants.TestSupport.ALL_PERMISSIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.forest.myplants.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before every test, so state that one test leaves in singletons does not leak into the
     * next.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Reads the current text of the view with that id; the view must be an EditText or the cast
     * fails.
     */
    private static String text(MainActivity activity, int field) {
        return ((EditText) activity.findViewById(field)).getText().toString();
    }

    @Test
    public void startAsksForMissingPermissionsPrefillsAndLoadsDistricts() {
        TestSupport.phone(Manifest.permission.READ_PHONE_STATE);
        // A name and phone number saved under the screen's preference keys are expected to
        // reappear in the form fields.
        RuntimeEnvironment.getApplication().getSharedPreferences("plantPreferences", Context.MODE_PRIVATE).edit()
                .putString("nameKey", "Asha Patil").putString("phoneKey", "9876543210").commit();

        MainActivity activity = TestSupport.start();

        // The start-up request is expected to use code 101 and to name fine location and phone
        // state together.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        assertEquals("Asha Patil", text(activity, R.id.name_text_view));
        assertEquals("9876543210", text(activity, R.id.contact_text_view));
        // All 36 districts are loaded at start, before any picker is opened.
        assertEquals(36, activity.districts.size());
        // With no report accepted today, no dialog is shown at start.
        assertNull(TestSupport.latestDialog());
    }

    @Test
    public void startAfterTodaysAcceptedReportSaysSoAndOkCloses() {
        TestSupport.phone(ALL_PERMISSIONS);
        // A true flag stored under today's date in yyyy-MM-dd form marks today's report as
        // accepted; the screen then skips the permission request and shows a message instead.
        RuntimeEnvironment.getApplication().getSharedPreferences("plantPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), true).commit();

        MainActivity activity = TestSupport.start();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(activity.getString(R.string.submitted_already_msg), TestSupport.latestMessage());
        // The screen stays open until the dialog's OK button is clicked.
        assertFalse(activity.isFinishing());
        TestSupport.clickButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedDistrictFillsItsFieldClearsTalukaAndOffersItsTalukas() {
        TestSupport.phone(ALL_PERMISSIONS);
        MainActivity activity = TestSupport.start();
        ((EditText) activity.findViewById(R.id.taluka_text_view)).setText("Haveli");

        activity.findViewById(R.id.disrict_text_view).performClick();
        ListView districts = TestSupport.latestList();
        assertEquals(36, districts.getCount());
        assertEquals("Ahmednagar", districts.getItemAtPosition(0).toString());
        TestSupport.choose("Satara");

        assertEquals("Satara", text(activity, R.id.disrict_text_view));
        assertEquals("", text(activity, R.id.taluka_text_view));
        // Picking sets districtId to 30 here; the taluka picker then offers 11 entries, and the
        // chosen one carries that same district id.
        assertEquals(30, activity.districtId);
        activity.findViewById(R.id.taluka_text_view).performClick();
        ListView talukas = TestSupport.latestList();
        assertEquals(11, talukas.getCount());
        assertEquals("Jaoli", talukas.getItemAtPosition(0).toString());

        TestSupport.choose("Wai");
        assertEquals("Wai", text(activity, R.id.taluka_text_view));
        // The chosen taluka is found at index 10 of talukas, and its id becomes talukaId.
        assertEquals("Wai", activity.talukas.get(10).name);
        assertEquals(activity.talukas.get(10).id, activity.talukaId);
        assertEquals(30, activity.talukas.get(10).districtId);
    }

    @Test
    public void talukaBeforeAnyDistrictAsksForTheDistrict() {
        TestSupport.phone(ALL_PERMISSIONS);
        MainActivity activity = TestSupport.start();

        // Tapping the taluka field with no district chosen shows a message instead of a list.
        activity.findViewById(R.id.taluka_text_view).performClick();

        assertEquals("Please select District.", TestSupport.latestMessage());
    }

    @Test
    public void infoShowsTheDetailsInAWebView() {
        TestSupport.phone(ALL_PERMISSIONS);
        MainActivity activity = TestSupport.start();

        activity.findViewById(R.id.info_image_view).performClick();

        AlertDialog dialog = TestSupport.latestDialog();
        assertTrue(dialog.isShowing());
        // The title and the data loaded into the dialog's WebView both come from string resources;
        // OK then dismisses the dialog.
        assertEquals(activity.getString(R.string.plantation_detail_title), shadowOf(dialog).getTitle());
        WebView webView = dialog.findViewById(R.id.web_view);
        assertEquals(activity.getString(R.string.plantation_details_msg), shadowOf(webView).getLastLoadData().data);
        TestSupport.clickButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backWarnsOnceAndClosesWhenPressedAgainWithinThreeSeconds() {
        TestSupport.phone(ALL_PERMISSIONS);
        MainActivity activity = TestSupport.start();

        // The first press only warns with a toast and keeps the screen open.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        // Letting three seconds pass ends the window, so the next press warns again instead of
        // closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A second press inside the window finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a fix with the given provider, latitude and accuracy in meters; every fix built here
     * has longitude 73.8.
     */
    private static Location fix(String provider, double latitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(73.8);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void locationIsTheNetworkFixElseTheGpsFix() {
        TestSupport.phone(ALL_PERMISSIONS);
        ShadowLocationManager locations = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        // Network is enabled and both providers have a last fix, so the network fix at latitude
        // 18.5 with accuracy 40 must win, even though the GPS fix is more accurate at 5.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 19.9, 5));
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 18.5, 40));

        // Built through a controller so the test can pause and resume this same screen instance.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        assertEquals(18.5, activity.latitude, 0);
        assertEquals(40, activity.accuracy, 0);
        // Updates are asked for while the screen shows, and no longer once it is paused.
        assertEquals(1, locations.getLocationUpdateListeners().size());
        screen.pause();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        screen.resume();
        assertEquals(1, locations.getLocationUpdateListeners().size());

        // With network off, a freshly started screen must fall back to the GPS fix at latitude
        // 19.9.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity = TestSupport.start();
        assertEquals(19.9, activity.latitude, 0);
        assertEquals(73.8, activity.longitude, 0);
    }

    @Test
    public void noLocationProviderOffersTheLocationSettings() {
        TestSupport.phone(ALL_PERMISSIONS);
        ShadowLocationManager locations = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        // With both providers off, the screen should show a toast, then a dialog whose OK opens
        // the location settings.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        MainActivity activity = TestSupport.start();

        assertEquals("No Service Provider Available", ShadowToast.getTextOfLatestToast());
        assertEquals("GPS Not Enabled", shadowOf(TestSupport.latestDialog()).getTitle());
        TestSupport.clickButton(AlertDialog.BUTTON_POSITIVE);
        // Only the action of the started intent is checked, not its extras.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
