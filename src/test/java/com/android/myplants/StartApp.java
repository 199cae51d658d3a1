package com.android.myplants;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.forest.myplants.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import plantationserver.PlantationServer;

/**
 * The start, not a test: launches the app under Robolectric as the phone's launcher would,
 * against the plantation server's stand-in on a free local port, prints what the form shows and
 * writes a picture of the screen to target/screen.png. The test command leaves it out; the
 * README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0: the server takes a free local port, which baseUrl then reports.
        PlantationServer server = new PlantationServer(0);
        // Set before the activity is built, as in SubmitTest, so the app starts against this
        // server.
        System.setProperty("api.base.url", server.baseUrl());
        // The user allows what the app asks for.
        TestSupport.phone(TestSupport.ALL_PERMISSIONS);
        Context context = RuntimeEnvironment.getApplication();
        // The intent the launcher sends; its component is printed below.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        System.out.println("Started " + launch.getComponent().flattenToShortString() + ", plantation server at "
                + server.baseUrl());
        // The form is the parent of the name field; every one of its children is listed.
        ViewGroup form = (ViewGroup) activity.findViewById(R.id.name_text_view).getParent();
        for (int index = 0; index < form.getChildCount(); index++) {
            View view = form.getChildAt(index);
            // getResourceEntryName throws for a child with no id.
            String line = "  " + activity.getResources().getResourceEntryName(view.getId())
                    + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
            if (view instanceof EditText) {
                // EditText is tested first, as it is also a TextView.
                line += ": [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText();
            } else if (view instanceof TextView) {
                line += ": " + ((TextView) view).getText();
            }
            System.out.println(line);
        }
        System.out.println("Districts loaded: " + activity.districts.size());

        View screen = activity.getWindow().getDecorView();
        // setup() has laid the window out; createBitmap throws on a zero width or height.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target folder must exist, or FileOutputStream throws.
        try (FileOutputStream stream = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to target/screen.png");
        server.stop();
    }
}
