package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoding, turning, cropping, resizing and writing of the pictures that the crop tasks handle.
 */
public final class BitmapTools {

    // Prevent instantiation
    private BitmapTools() {
    }

    /**
     * A bitmap decoded at 1/sampleSize of the picture's size.
     */
    public static final class SampledBitmap {

        public final Bitmap bitmap;
        public final int sampleSize;

        SampledBitmap(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
        }
    }

    /**
     * A bitmap turned upright by the given degrees.
     */
    public static final class RotatedBitmap {

        public final Bitmap bitmap;
        public final int degrees;

        RotatedBitmap(Bitmap bitmap, int degrees) {
            this.bitmap = bitmap;
            this.degrees = degrees;
        }
    }

    /**
     * Decodes the picture at the largest power of two sample size that still keeps it at least
     * reqWidth x reqHeight.
     */
    public static SampledBitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight. The real decode opens the stream
        // again.
        decode(context, uri, options);
        int sampleSize = 1;
        // Math.max keeps a zero or negative request from meeting the test forever. For a 4000 x
        // 3000 picture and a 1000 x 1000 request, 2 gives 2000 x 1500. 4 would give 1000 x 750,
        // which is below 1000 high, so sampleSize stays 2.
        while (options.outWidth / sampleSize / 2 >= Math.max(reqWidth, 1)
                && options.outHeight / sampleSize / 2 >= Math.max(reqHeight, 1)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // A null bitmap becomes an IOException, so callers never get a null bitmap back.
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Failed to decode image: " + uri);
        }
        return new SampledBitmap(bitmap, sampleSize);
    }

    /**
     * Opens a new stream on each call and closes it afterwards, even when decoding throws.
     */
    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(stream, null, options);
        }
    }

    /**
     * Turns the bitmap by the orientation that the picture's EXIF data gives.
     */
    public static RotatedBitmap rotateBitmap(Bitmap bitmap, Context context, Uri uri) throws IOException {
        int orientation;
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            orientation = new ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }
        // Only the three plain rotations are turned. Mirrored, undefined and missing orientations
        // count as 0.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        // The input bitmap itself is returned when no turn is needed.
        if (degrees == 0) {
            return new RotatedBitmap(bitmap, 0);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return new RotatedBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true), degrees);
    }

    /**
     * Decodes the picture at about reqWidth x reqHeight and crops it as
     * {@link #cropBitmapObject} does; the crop points are in the full picture's pixels.
     */
    public static SampledBitmap cropBitmap(Context context, Uri uri, float[] cropPoints, int rotation,
                                           int reqWidth, int reqHeight, boolean flipHorizontally,
                                           int flipVertically, int maxWidth, int outWidth, int outHeight)
            throws IOException {
        SampledBitmap decoded = decodeSampledBitmap(context, uri, reqWidth, reqHeight);
        float[] points = new float[cropPoints.length];
        for (int index = 0; index < points.length; index++) {
            // The points are in full-size pixels, so they are divided by the sample size. With
            // sampleSize 4, a point at 2000 becomes 500.
            points[index] = cropPoints[index] / decoded.sampleSize;
        }
        return new SampledBitmap(cropBitmapObject(decoded.bitmap, points, rotation, flipHorizontally,
                flipVertically, maxWidth), decoded.sampleSize);
    }

    /**
     * Turns the bitmap by rotation degrees, flips it when asked (flipVertically when not 0), cuts
     * out the rectangle around the crop points and scales it down to maxWidth when that is set.
     */
    public static Bitmap cropBitmapObject(Bitmap bitmap, float[] cropPoints, int rotation,
                                          boolean flipHorizontally, int flipVertically, int maxWidth) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // The flip is applied after the rotation, so it mirrors the turned picture.
        matrix.postScale(flipHorizontally ? -1 : 1, flipVertically != 0 ? -1 : 1);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The crop rectangle is the bounding box of the (x, y) pairs in the turned bitmap's
        // pixels. A trailing odd value is ignored.
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = 0, bottom = 0;
        for (int index = 0; index + 1 < cropPoints.length; index += 2) {
            left = Math.min(left, cropPoints[index]);
            right = Math.max(right, cropPoints[index]);
            top = Math.min(top, cropPoints[index + 1]);
            bottom = Math.max(bottom, cropPoints[index + 1]);
        }
        // The box is clamped to the turned bitmap. For x points from 100.4 to 612.6, x is 100 and
        // width is 613 - 100 = 513.
        int x = Math.max(0, Math.round(left));
        int y = Math.max(0, Math.round(top));
        int width = Math.min(turned.getWidth(), Math.round(right)) - x;
        int height = Math.min(turned.getHeight(), Math.round(bottom)) - y;
        Bitmap cropped = Bitmap.createBitmap(turned, x, y, width, height);
        if (maxWidth > 0 && width > maxWidth) {
            // Height keeps the proportions in integer math and never drops below one row. 1200 x
            // 900 with maxWidth 600 gives 600 x 450.
            cropped = Bitmap.createScaledBitmap(cropped, maxWidth, Math.max(1, height * maxWidth / width), true);
        }
        return cropped;
    }

    /**
     * With {@link CropImageView.RequestSizeOptions#RESIZE_INSIDE}, a bitmap larger than
     * outWidth x outHeight is scaled down to fit inside it, keeping its proportions; else it is
     * kept as it is.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int outWidth, int outHeight, int sampling) {
        if (sampling != CropImageView.RequestSizeOptions.RESIZE_INSIDE
                || outWidth <= 0 || outHeight <= 0
                || (bitmap.getWidth() <= outWidth && bitmap.getHeight() <= outHeight)) {
            return bitmap;
        }
        // The smaller ratio makes both sides fit. 2000 x 1000 into 500 x 500 gives a scale of
        // 0.25, so the result is 500 x 250.
        float scale = Math.min((float) outWidth / bitmap.getWidth(), (float) outHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static void writeBitmapToUri(Context context, Bitmap bitmap, Uri uri,
                                        Bitmap.CompressFormat compressFormat, int compressQuality)
            throws IOException {
        // The stream is closed even if compress throws.
        try (OutputStream stream = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(compressFormat, compressQuality, stream);
        }
    }
}
