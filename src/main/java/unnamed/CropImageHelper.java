/*
 * Carries a crop request to the crop screen and its result back. CropImageBuilder pairs the source
 * Uri with a fresh options object for the caller to fill. CropResult travels as a Parcelable,
 * writing the Uri as a parcelable and the error as a serializable, and its parcel constructor
 * reads them back in that same order.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.theartofdev.edmodo.cropper.CropImageOptions;

/**
 * What goes to the crop screen and what comes back from it.
 */
public final class CropImageHelper {

    private CropImageHelper() {
    }

    /**
     * The picture to crop and the crop screen's options.
     */
    public static final class CropImageBuilder {

        public final Uri source;
        public final CropImageOptions options;

        public CropImageBuilder(Uri source) {
            this.source = source;
            this.options = new CropImageOptions();
        }
    }

    /**
     * The crop screen's answer: the cropped picture's Uri, or the error.
     */
    public static final class CropResult implements Parcelable {

        public final Uri uri;
        public final Exception error;

        public CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /**
         * Fields must be read in the order writeToParcel writes them: the Uri first, then the
         * error.
         */
        CropResult(Parcel in) {
            uri = in.readParcelable(Uri.class.getClassLoader());
            error = (Exception) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
            // The error goes through Java serialization, so it and everything it holds must be
            // serializable for the write to succeed.
            dest.writeSerializable(error);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so there are no special content flags to report.
            return 0;
        }

        /**
         * The platform uses this creator to rebuild results, and arrays of them, from a parcel.
         */
        public static final Creator<CropResult> CREATOR = new Creator<CropResult>() {
            @Override
            public CropResult createFromParcel(Parcel in) {
                return new CropResult(in);
            }

            @Override
            public CropResult[] newArray(int size) {
                return new CropResult[size];
            }
        };
    }
}
