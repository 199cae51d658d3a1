package com.android.myplants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;

import com.forest.myplants.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import unnamed.AlertDialogWrapper;
import unnamed.DatabaseHelper;
import unnamed.RetrofitClient;

/**
 * Drives the app as its user and its phone would.
 */
final class TestSupport {

    /**
     * The four permissions the app asks for.
     */
    static final String[] ALL_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private TestSupport() {
    }

    /**
     * Robolectric keeps statics across tests, but each test has a new app data folder: the
     * singletons are dropped so that they open this test's database and read its settings.
     */
    static void resetSingletons() throws ReflectiveOperationException {
        for (Class<?> singleton : new Class<?>[]{DatabaseHelper.class, RetrofitClient.class}) {
            // Each class must have a static field named instance; otherwise getDeclaredField
            // throws, or set fails without an object.
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * The phone's state: its ids and, unless left out, granted permissions.
     */
    static void phone(String... grantedPermissions) {
        // The ids SubmitTest expects in the report and its headers.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "android-id-1");
        // Adds to what is already granted, so a later call can grant more.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(grantedPermissions);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class))
                .setDeviceId("356938035643809");
        // The camera intent needs the media store provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The phone's media store, as far as the camera intent needs it: for a target SDK below 30
     * the framework has it index the file that the camera is to write, and hands on its Uri.
     */
    public static final class MediaStoreProvider extends ContentProvider {

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // The path is taken as a file path and handed back as a file Uri; no other method is
            // used.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // Runs only the main-looper tasks already due; background threads are not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 30 seconds; the sleep gives background threads time to post
        // their results.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
        }
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static CharSequence latestMessage() {
        return shadowOf(latestDialog()).getMessage();
    }

    /**
     * The list of the picker dialog shown last.
     */
    static ListView latestList() {
        // The latest dialog must be an AlertDialogWrapper, or the cast throws.
        return ((AlertDialogWrapper) latestDialog()).controller.listView;
    }

    static void clickButton(int which) {
        latestDialog().getButton(which).performClick();
        // Runs the work that the click posted.
        idle();
    }

    /**
     * Taps a picker field and the row that shows the given text.
     */
    static void pick(Activity activity, int field, String row) {
        activity.findViewById(field).performClick();
        choose(row);
    }

    /**
     * Taps the row that shows the given text in the open list.
     */
    static void choose(String row) {
        ListView list = latestList();
        for (int position = 0; position < list.getCount(); position++) {
            // Exact match on the row's text; the first match is tapped.
            if (row.equals(list.getItemAtPosition(position).toString())) {
                shadowOf(list).performItemClick(position);
                idle();
                return;
            }
        }
        throw new AssertionError(row + " is not in the list");
    }

    /**
     * Taps the camera image; the camera takes the given picture, then the crop screen that the
     * app starts loads it and, when it could, is tapped on Crop. Its answer goes back to the app.
     */
    static void takePhoto(MainActivity activity, byte[] picture) throws Exception {
        activity.findViewById(R.id.camera_image_view).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the camera: the bytes go to the file of EXTRA_OUTPUT.
        Files.write(new File(output.getPath()).toPath(), picture);
        // Null data, as from a camera told where to write.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        final CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent)
                .setup().get();
        // Follows the crop screen's layout: content, then its LinearLayout, then the CropImageView
        // first in it.
        final CropImageView cropView = (CropImageView) ((ViewGroup) ((ViewGroup) cropScreen
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Also stops when the screen has finished, as after a failed load; the Crop tap then does
        // nothing.
        waitFor("the crop screen to load", () -> cropView.getCropRect() != null || cropScreen.isFinishing());
        cropScreen.findViewById(android.R.id.button1).performClick();
        waitFor("the crop screen to answer", cropScreen::isFinishing);
        // Hands the crop screen's result code and intent back as Android would.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(),
                shadowOf(cropScreen).getResultIntent());
    }
}
