/*
 * Robolectric tests of taking the plant photo, run with native graphics so that bitmaps hold real
 * pixels. A camera answer is read, turned by its EXIF orientation, cropped to fit 300 and shown in
 * the preview. A cancelled or unreadable photo gives a toast. A camera answer arriving after the
 * screen was recreated still reaches the crop screen with the chosen district and taluka kept. A
 * missing camera permission is requested before any camera starts.
 */
package com.android.myplants;

import static com.android.myplants.TestSupport.ALL_PERMISSIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.forest.myplants.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlantPhotoTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * An 800 x 600 photo, red on its left half and green on its right, that the camera took
     * with the phone turned: its EXIF data says to turn it 90 degrees clockwise.
     */
    static byte[] turnedPhoto() throws Exception {
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Canvas canvas = new Canvas(picture);
        // Only the right half is clipped before painting, so the picture stays red on the left and
        // turns green on the right.
        canvas.clipRect(400, 0, 800, 600);
        canvas.drawColor(Color.GREEN);
        File file = File.createTempFile("photo", ".jpg");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The JPEG is written to a file first because ExifInterface saves the orientation tag into
        // an existing file; the bytes are read back after saving.
        picture.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        java.nio.file.Files.write(file.toPath(), stream.toByteArray());
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    @Test
    public void photoIsTurnedCroppedToFit300AndShownInThePreview() throws Exception {
        TestSupport.phone(ALL_PERMISSIONS);
        final MainActivity activity = TestSupport.start();

        TestSupport.takePhoto(activity, turnedPhoto());
        final ImageView preview = activity.findViewById(R.id.plant_image_view);
        // The photo is finished later than the camera answer, so the test polls until the preview
        // is visible instead of checking at once.
        TestSupport.waitFor("the preview", () -> preview.getVisibility() == View.VISIBLE);

        // Once the preview shows, the camera icon and its hint are hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.camera_image_view).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.camera_text).getVisibility());
        assertNotNull(preview.getDrawable());
        // Robolectric's MediaStore hands the preview a blank picture: the cropped file is checked.
        Bitmap cropped = BitmapFactory.decodeFile(activity.cropUri.getPath());
        // Turned 90 degrees, the 800 x 600 photo becomes 600 x 800; fitting the height to 300
        // scales it by 300/800 = 0.375, giving 225 x 300.
        assertEquals(225, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        // Turned clockwise, the red left half is on top.
        assertEquals(Color.RED, nearest(cropped.getPixel(112, 40)));
        // Rows 40 and 260 lie well inside the top and bottom halves of the 300 rows, away from the
        // boundary at row 150.
        assertEquals(Color.GREEN, nearest(cropped.getPixel(112, 260)));
    }

    private static int nearest(int color) {
        // Reduces a decoded pixel to pure red or green, so JPEG color shifts do not break the
        // exact comparison.
        return Color.red(color) > Color.green(color) ? Color.RED : Color.GREEN;
    }

    @Test
    public void cancelledCameraOrUnreadablePhotoGivesFailedToGetImage() throws Exception {
        TestSupport.phone(ALL_PERMISSIONS);
        MainActivity activity = TestSupport.start();
        String failed = activity.getString(R.string.failed_to_get_image);

        activity.findViewById(R.id.camera_image_view).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled camera answer with no data must show the toast and start no crop screen.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ShadowToast.reset();
        // Bytes that are not a picture must also end with the toast, leaving the preview gone.
        TestSupport.takePhoto(activity, "not a picture".getBytes());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.plant_image_view).getVisibility());
    }

    @Test
    public void cameraAnswerAfterTheScreenWasRecreatedIsCroppedAndThePlaceKept() {
        TestSupport.phone(ALL_PERMISSIONS);
        // A controller is used so that the screen can be recreated partway through the flow.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.pick(screen.get(), R.id.disrict_text_view, "Satara");
        TestSupport.pick(screen.get(), R.id.taluka_text_view, "Wai");
        int wai = screen.get().talukaId;
        screen.get().findViewById(R.id.camera_image_view).performClick();
        // The output Uri given to the camera is kept so it can be compared with the crop screen's
        // source later.
        Uri output = shadowOf(screen.get()).getNextStartedActivityForResult().intent
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The phone turned while the camera was open; the camera hands back no data.
        MainActivity activity = screen.recreate().get();
        // The answer goes straight to the new instance with code 555 and null data, so the crop
        // source can only match output if the Uri survived recreation.
        activity.onActivityResult(555, Activity.RESULT_OK, null);

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop screen receives the camera's output Uri under this extra key.
        assertEquals(output, crop.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
        // The district and taluka picked before recreation are still set afterwards.
        assertEquals(30, activity.districtId);
        assertEquals(wai, activity.talukaId);
    }

    @Test
    public void photoTapWithoutCameraPermissionAsksForItAndStartsNoCamera() {
        // Location and phone state are granted but the camera is not, so the tap is expected to
        // request camera and storage with code 111.
        TestSupport.phone(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = TestSupport.start();

        activity.findViewById(R.id.camera_image_view).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // The permission request itself shows up as a started activity with this action; the next
        // check confirms that no camera intent followed it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
