/*
 * Stand-in for the crop screen of the image-cropping library com.theartofdev.edmodo.cropper, which
 * no registry here serves. It shows the picture from "CROP_IMAGE_EXTRA_SOURCE" with a Crop button,
 * writes the cropped picture to the app's cache and finishes with RESULT_OK and the
 * CropImageHelper.CropResult under "CROP_IMAGE_EXTRA_RESULT", or with 204 and the error.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

import unnamed.BitmapCropTask;
import unnamed.BitmapLoadTask;
import unnamed.CropImageHelper;

public class CropImageActivity extends Activity {

    private static final int CROP_ERROR = 204;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Uri source = getIntent().getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE");
        final CropImageOptions options =
                (CropImageOptions) getIntent().getSerializableExtra("CROP_IMAGE_EXTRA_OPTIONS");

        final CropImageView cropImageView = new CropImageView(this);
        cropImageView.guidelines = options.guidelines;
        cropImageView.onSetImageUriCompleteListener = new CropImageView.OnSetImageUriCompleteListener() {
            @Override
            public void onSetImageUriComplete(Exception error) {
                if (error != null) {
                    finishWith(CROP_ERROR, new CropImageHelper.CropResult(null, error));
                }
            }
        };
        cropImageView.onCropImageCompleteListener = new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView.CropResult result) {
                finishWith(result.error == null ? RESULT_OK : CROP_ERROR,
                        new CropImageHelper.CropResult(result.uri, result.error));
            }
        };

        // The library's crop screen offers Crop in its action bar menu; this stub uses a plain
        // Button with id button1 instead.
        Button cropButton = new Button(this);
        cropButton.setId(android.R.id.button1);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Rect rect = cropImageView.getCropRect();
                // Nothing to crop before the picture is loaded, or while a crop runs.
                if (rect == null || cropImageView.bitmapCropTask != null) {
                    return;
                }
                // This stub always writes cropped.jpg in the cache, so each crop overwrites the
                // last; the library uses the output Uri from its options, or else a new temporary
                // file.
                Uri output = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
                cropImageView.bitmapCropTask = new BitmapCropTask(cropImageView, source,
                        cropImageView.getCropPoints(), cropImageView.getRotatedDegrees(),
                        rect.width(), rect.height(), false, 0, 0, options.outputRequestWidth,
                        options.outputRequestHeight, options.outputRequestSizeOptions, output,
                        Bitmap.CompressFormat.JPEG, 90);
                cropImageView.updateProgress();
                cropImageView.bitmapCropTask.execute();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(cropButton);
        setContentView(layout);

        cropImageView.bitmapLoadTask = new BitmapLoadTask(cropImageView, source);
        cropImageView.updateProgress();
        cropImageView.bitmapLoadTask.execute();
    }

    private void finishWith(int resultCode, CropImageHelper.CropResult result) {
        setResult(resultCode, new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", result));
        finish();
    }
}
