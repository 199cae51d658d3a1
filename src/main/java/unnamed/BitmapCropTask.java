package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.lang.ref.WeakReference;

/**
 * Crops either an in-memory bitmap or the image at a URI off the UI thread, scales the crop, then
 * either returns the bitmap or writes it to outputUri.
 */
public final class BitmapCropTask extends AsyncTask<Void, Void, BitmapCropTask.CropResult> {

    // region: Fields
    /**
     * Use a WeakReference to ensure the ImageView can be garbage collected
     */
    private final WeakReference<CropImageView> viewRef;

    /**
     * The Android context we will run the task in to save the cropped image
     */
    private final Context context;

    /**
     * The bitmap to crop
     */
    private final Bitmap bitmap;

    /**
     * The Android URI of the image to load
     */
    private final Uri uri;

    /**
     * the points of the area to crop
     */
    private final float[] cropPoints;

    /**
     * The degrees the image was rotated
     */
    private final int rotation;

    /**
     * The original width of the image being cropped
     */
    private final int reqWidth;

    /**
     * The original height of the image being cropped
     */
    private final int reqHeight;

    /**
     * is the image flipped horizontally
     */
    private final boolean flipHorizontally;

    /**
     * Unlike flipHorizontally this is an int; it is passed unchanged to both BitmapTools crop
     * calls.
     */
    private final int flipVertically;

    /**
     * Passed unchanged to both crop calls; it is not applied in this class.
     */
    private final int maxWidth;

    /**
     * the width to scale the cropped image to
     */
    private final int outWidth;

    /**
     * the height to scale the cropped image to
     */
    private final int outHeight;

    /**
     * The sampling option used when scaling the cropped image
     */
    private final int sampling;

    /**
     * The Android URI that this task is saving the cropped image to.
     */
    private final Uri outputUri;

    /* Format Jpeg,png,Webp */
    private final Bitmap.CompressFormat compressFormat;

    /* Quality 0-100 */
    private final int compressQuality;

    // endregion

    /**
     * Initialize crop a bitmap.
     */
    public BitmapCropTask(
            CropImageView cropImageView,
            Bitmap bitmap,
            float[] cropPoints,
            int rotation,
            boolean flipHorizontally,
            int flipVertically,
            int maxWidth,
            int outWidth,
            int outHeight,
            int sampling,
            Uri outputUri,
            Bitmap.CompressFormat compressFormat,
            int compressQuality) {

        // The view is held weakly so a running task does not keep it alive; the context is
        // captured once, here, on the calling thread.
        this.viewRef = new WeakReference<>(cropImageView);
        this.context = cropImageView.getContext();

        this.bitmap = bitmap;
        this.cropPoints = cropPoints;
        // A null uri selects the in-memory bitmap path in doInBackground; reqWidth and reqHeight
        // are left 0 and are not used on that path.
        this.uri = null;
        this.rotation = rotation;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        this.maxWidth = maxWidth;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.sampling = sampling;
        this.outputUri = outputUri;
        this.compressFormat = compressFormat;
        this.compressQuality = compressQuality;
        this.reqWidth = 0;
        this.reqHeight = 0;
    }

    /**
     * Initialize crop task for an image URI.
     */
    public BitmapCropTask(
            CropImageView cropImageView,
            Uri uri,
            float[] cropPoints,
            int rotation,
            int orgWidth,
            int orgHeight,
            boolean flipHorizontally,
            int flipVertically,
            int maxWidth,
            int outWidth,
            int outHeight,
            int sampling,
            Uri outputUri,
            Bitmap.CompressFormat compressFormat,
            int compressQuality) {

        this.viewRef = new WeakReference<>(cropImageView);
        this.context = cropImageView.getContext();

        this.uri = uri;
        this.cropPoints = cropPoints;
        this.rotation = rotation;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        this.maxWidth = maxWidth;
        this.reqWidth = orgWidth;
        this.reqHeight = orgHeight;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.sampling = sampling;
        this.outputUri = outputUri;
        this.compressFormat = compressFormat;
        this.compressQuality = compressQuality;
        // Only the URI source is set here; doInBackground checks uri first, so this task always
        // takes the URI path.
        this.bitmap = null;
    }

    /**
     * The result of BitmapCropTask async cropping the image.
     */
    public static final class CropResult {

        /**
         * The cropped image bitmap (null - if saved to file, or failure)
         */
        public final Bitmap bitmap;

        /**
         * The URI that the image was saved to.
         */
        public final Uri uri;

        /**
         * The error that occurred during async bitmap cropping.
         */
        public final Exception error;

        /**
         * Whether the cropped image is to be saved to a URI
         */
        public final boolean saved;

        /**
         * The sample size used to load the given bitmap from uri of the original.
         */
        public final int sampleSize;

        /**
         * In-memory result: nothing was written, so saved is false and uri is null.
         */
        CropResult(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.uri = null;
            this.error = null;
            this.saved = false;
            this.sampleSize = sampleSize;
        }

        /**
         * Written result: the bitmap was recycled after writing, so only the URI is carried.
         */
        CropResult(Uri uri, int sampleSize) {
            this.bitmap = null;
            this.uri = uri;
            this.error = null;
            this.saved = true;
            this.sampleSize = sampleSize;
        }

        /**
         * Failure result; saved tells whether a write had been requested, and sampleSize defaults
         * to 1.
         */
        CropResult(Exception error, boolean saved) {
            this.bitmap = null;
            this.uri = null;
            this.error = error;
            this.saved = saved;
            this.sampleSize = 1;
        }
    }

    @Override
    protected CropResult doInBackground(Void... params) {
        try {
            // A task cancelled before it runs returns null, which onPostExecute ignores.
            if (!isCancelled()) {
                Bitmap bitmap = null;
                int sampleSize;

                if (uri != null) {
                    BitmapTools.SampledBitmap ic =
                            BitmapTools.cropBitmap(
                                    context,
                                    uri,
                                    cropPoints,
                                    rotation,
                                    reqWidth,
                                    reqHeight,
                                    flipHorizontally,
                                    flipVertically,
                                    maxWidth,
                                    outWidth,
                                    outHeight);
                    bitmap = ic.bitmap;
                    sampleSize = ic.sampleSize;
                } else if (this.bitmap != null) {
                    bitmap =
                            BitmapTools.cropBitmapObject(
                                    this.bitmap,
                                    cropPoints,
                                    rotation,
                                    flipHorizontally,
                                    flipVertically,
                                    maxWidth);
                    // The given bitmap was not downsampled here, so the sample size is 1.
                    sampleSize = 1;
                } else {
                    // With neither source set, bitmap stays null and is still passed to
                    // resizeBitmap.
                    sampleSize = 1;
                }

                // SCALE IMAGE to save
                bitmap = BitmapTools.resizeBitmap(bitmap, outWidth, outHeight, sampling);

                // Without an output URI the bitmap goes to the UI thread, which owns it from then
                // on.
                if (outputUri == null) {
                    return new CropResult(bitmap, sampleSize);
                } else {
                    BitmapTools.writeBitmapToUri(
                            context,
                            bitmap,
                            outputUri,
                            compressFormat,
                            compressQuality);
                    // Once written, the bitmap is not needed, so it is recycled before the result
                    // is returned.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    return new CropResult(outputUri, sampleSize);
                }
            }
            return null;
        } catch (Exception e) {
            // Any exception becomes an error result instead of escaping the task.
            return new CropResult(e, outputUri != null);
        }
    }

    @Override
    protected void onPostExecute(CropResult result) {
        if (result != null) {
            boolean completeCalled = false;
            // If the task was cancelled or the view was collected, no listener is called.
            if (!isCancelled()) {
                CropImageView cropImageView = viewRef.get();
                if (cropImageView != null) {
                    completeCalled = true;
                    // The view's task reference is cleared before updateProgress is called.
                    cropImageView.bitmapCropTask = null;
                    cropImageView.updateProgress();
                    if (cropImageView.onCropImageCompleteListener != null) {
                        // Crop points, rect and rotation are read from the view at delivery time,
                        // not from this task's inputs.
                        CropImageView.CropResult result1 =
                                new CropImageView.CropResult(
                                        result.bitmap,
                                        result.uri,
                                        result.error,
                                        cropImageView.getCropPoints(),
                                        cropImageView.getCropRect(),
                                        cropImageView.getRotatedDegrees(),
                                        result.sampleSize);
                        cropImageView.onCropImageCompleteListener.onCropImageComplete(result1);
                    }
                }
            }

            // A bitmap nobody received is recycled at once rather than left for the garbage
            // collector; saved results carry no bitmap.
            if (!completeCalled && result.bitmap != null) {
                // fast release of unused bitmap
                result.bitmap.recycle();
            }
        }
    }
}
