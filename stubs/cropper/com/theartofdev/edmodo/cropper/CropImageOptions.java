/*
 * Stand-in for the crop screen's options of the image-cropping library
 * com.theartofdev.edmodo.cropper, which no registry here serves: only the members that the app
 * sets.
 */
package com.theartofdev.edmodo.cropper;

import java.io.Serializable;

public class CropImageOptions implements Serializable {

    /**
     * The cropped picture's requested width and height; 0 keeps its size.
     */
    public int outputRequestWidth;
    public int outputRequestHeight;

    /**
     * How the picture is sized to the requested width and height: a
     * {@link CropImageView.RequestSizeOptions} value.
     */
    public int outputRequestSizeOptions;

    /**
     * Whether guidelines show over the crop window.
     */
    public CropImageView.Guidelines guidelines;

    /**
     * Checks the values.
     */
    public void validate() {
        // Only the sizes are checked here; the library checks more options.
        if (outputRequestWidth < 0 || outputRequestHeight < 0) {
            throw new IllegalArgumentException("Cannot set the requested width or height below 0");
        }
    }
}
