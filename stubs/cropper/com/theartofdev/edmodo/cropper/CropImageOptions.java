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
    public int I;
    public int J;

    /**
     * How the picture is sized to I x J: a {@link CropImageView.h} value.
     */
    public int K;

    /**
     * Whether guidelines show over the crop window.
     */
    public CropImageView.c d;

    /**
     * Checks the values.
     */
    public void a() {
        if (I < 0 || J < 0) {
            throw new IllegalArgumentException("Cannot set the requested width or height below 0");
        }
    }
}
