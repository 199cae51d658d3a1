/*
 * Stand-in for the view of the image-cropping library com.theartofdev.edmodo.cropper, which no
 * registry here serves: only the members that the app calls, plus what the crop screen needs. It
 * shows the picture, loads it through BitmapLoadTask and crops it through BitmapCropTask; its crop
 * window is the whole picture.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.ImageView;

import unnamed.BitmapCropTask;
import unnamed.BitmapLoadTask;

public class CropImageView extends ImageView {

    /**
     * How the cropped picture is sized to the requested width and height.
     */
    public static final class RequestSizeOptions {

        /**
         * Resize inside: scaled down to fit, keeping its proportions.
         */
        public static final int RESIZE_INSIDE = 1;

        private RequestSizeOptions() {
        }
    }

    /**
     * Guidelines over the crop window.
     */
    public enum Guidelines {
        /**
         * Only ON here; the library also has OFF and ON_TOUCH.
         */
        ON
    }

    /**
     * Told the error of a finished load, or null.
     */
    public interface OnSetImageUriCompleteListener {

        void onSetImageUriComplete(Exception error);
    }

    /**
     * Told the result of a finished crop.
     */
    public interface OnCropImageCompleteListener {

        void onCropImageComplete(CropResult result);
    }

    /**
     * A crop's result: the Uri that the picture was written to, or the error.
     */
    public static class CropResult {

        public final Uri uri;
        public final Exception error;

        /**
         * Only the Uri and error are kept; the library's result also keeps the bitmap, points,
         * rectangle, rotation and sample size.
         */
        public CropResult(Bitmap bitmap, Uri uri, Exception error, float[] cropPoints,
                          Rect cropRect, int rotation, int sampleSize) {
            this.uri = uri;
            this.error = error;
        }
    }

    /**
     * The running load and crop tasks.
     */
    public BitmapLoadTask bitmapLoadTask;
    public BitmapCropTask bitmapCropTask;

    public OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    public OnCropImageCompleteListener onCropImageCompleteListener;
    public Guidelines guidelines;

    private Bitmap bitmap;
    private int sampleSize;
    private int rotation;
    private final Paint guidelinePaint = new Paint();

    public CropImageView(Context context) {
        super(context);
        guidelinePaint.setColor(Color.WHITE);
        guidelinePaint.setStrokeWidth(2);
    }

    /**
     * Dims the picture while a load or a crop runs.
     */
    public void updateProgress() {
        setAlpha(bitmapLoadTask == null && bitmapCropTask == null ? 1f : 0.5f);
    }

    /**
     * Shows the loaded picture, decoded at 1/sampleSize and turned by rotation degrees.
     */
    public void setBitmap(Bitmap bitmap, Uri uri, int sampleSize, int rotation) {
        this.bitmap = bitmap;
        this.sampleSize = sampleSize;
        this.rotation = rotation;
        setImageBitmap(bitmap);
    }

    /**
     * The crop window, in the full picture's pixels, or null before the picture is loaded.
     */
    public Rect getCropRect() {
        return bitmap == null ? null
                : new Rect(0, 0, bitmap.getWidth() * sampleSize, bitmap.getHeight() * sampleSize);
    }

    /**
     * The crop window's corners, clockwise from the top left.
     */
    public float[] getCropPoints() {
        Rect rect = getCropRect();
        return new float[]{rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom,
                rect.left, rect.bottom};
    }

    public int getRotatedDegrees() {
        return rotation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (guidelines == Guidelines.ON && bitmap != null) {
            RectF box = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            getImageMatrix().mapRect(box);
            for (int line = 1; line < 3; line++) {
                float x = box.left + box.width() * line / 3;
                float y = box.top + box.height() * line / 3;
                canvas.drawLine(x, box.top, x, box.bottom, guidelinePaint);
                canvas.drawLine(box.left, y, box.right, y, guidelinePaint);
            }
        }
    }
}
