package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes a downsampled bitmap from a URI off the UI thread, rotates it, and passes it to the
 * view.
 */
public final class BitmapLoadTask extends AsyncTask<Void, Void, BitmapLoadTask.LoadResult> {

    // region: Fields
    /**
     * Use a WeakReference to ensure the ImageView can be garbage collected
     */
    private final WeakReference<CropImageView> viewRef;

    /**
     * The Android context we will run the task in to load the image
     */
    private final Context context;

    /**
     * The Android URI of the image to load
     */
    public final Uri uri;

    /**
     * the required width of the cropping image after scaling down
     */
    private final int reqWidth;

    /**
     * the required height of the cropping image after scaling down
     */
    private final int reqHeight;
    // endregion

    /**
     * Initialize load task.
     */
    public BitmapLoadTask(CropImageView cropImageView, Uri uri) {
        // Set members
        this.uri = uri;
        this.viewRef = new WeakReference<>(cropImageView);
        this.context = cropImageView.getContext();

        DisplayMetrics metrics = cropImageView.getResources().getDisplayMetrics();
        // Target size is the screen size divided by density when density is above 1. Example:
        // density 2.0 on 1080x1920 gives reqWidth 540 and reqHeight 960.
        double densityAdj = metrics.density > 1 ? 1 / metrics.density : 1;
        this.reqWidth = (int) (metrics.widthPixels * densityAdj);
        this.reqHeight = (int) (metrics.heightPixels * densityAdj);
    }

    /**
     * The result of BitmapLoadTask async loading the image.
     */
    public static final class LoadResult {

        /**
         * The loaded bitmap
         */
        public final Bitmap bitmap;

        /**
         * The URI that the image was loaded from
         */
        public final Uri uri;

        /**
         * The error that occurred during async bitmap loading.
         */
        public final Exception error;

        /**
         * The sample size used to load the given bitmap
         */
        public final int sampleSize;

        /** The degrees the image was rotated after loading */
        public final int rotation;

        LoadResult(Uri uri, Bitmap bitmap, int sampleSize, int rotation) {
            this.uri = uri;
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
            this.rotation = rotation;
            this.error = null;
        }

        LoadResult(Uri uri, Exception error) {
            this.uri = uri;
            this.bitmap = null;
            // Error result: sampleSize and rotation are 0, bitmap is null.
            this.sampleSize = 0;
            this.rotation = 0;
            this.error = error;
        }
    }

    @Override
    protected LoadResult doInBackground(Void... params) {
        try {
            if (!isCancelled()) {

                BitmapTools.SampledBitmap decodeResult = BitmapTools.decodeSampledBitmap(context, uri, reqWidth, reqHeight);

                // Checked again after decoding, so a task cancelled meanwhile skips rotation and
                // returns null.
                if (!isCancelled()) {

                    BitmapTools.RotatedBitmap rotateResult =
                            BitmapTools.rotateBitmap(decodeResult.bitmap, context, uri);

                    return new LoadResult(uri, rotateResult.bitmap, decodeResult.sampleSize, rotateResult.degrees);
                }
            }

            return null;

        } catch (Exception e) {
            // Exceptions from decoding or rotation become an error result that keeps the URI.
            return new LoadResult(uri, e);
        }
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        if (result != null) {
            boolean completeCalled = false;
            if (!isCancelled()) {
                CropImageView cropImageView = viewRef.get();
                if (cropImageView != null) {
                    completeCalled = true;
                    cropImageView.bitmapLoadTask = null;
                    cropImageView.updateProgress();
                    // On error the view's bitmap is left as it was, but the listener below still
                    // receives the error.
                    if (result.error == null) {
                        cropImageView.setBitmap(
                                result.bitmap, result.uri, result.sampleSize, result.rotation);
                    }
                    if (cropImageView.onSetImageUriCompleteListener != null) {
                        cropImageView.onSetImageUriCompleteListener.onSetImageUriComplete(result.error);
                    }
                }
            }

            // A bitmap nobody received is recycled at once.
            if (!completeCalled && result.bitmap != null) {
                // fast release of unused bitmap
                result.bitmap.recycle();
            }
        }
    }
}
