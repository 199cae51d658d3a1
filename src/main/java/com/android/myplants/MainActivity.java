/*
 * Runs a form that records one tree-planting event and posts it to a server. The form holds a
 * name, a mobile number, a district and taluka picked from local database tables, a village, a
 * site, participant and plant counts, a cropped photo and the device's last known location.
 * onCreate wires the listeners and loads the districts, and each district pick reloads the taluka
 * list. A photo tap starts the camera (555), whose result goes to the crop screen (203); the crop
 * result is decoded on a worker thread into the shared bitmap. Submit validates the fields in
 * order, builds plantationRequest, saves the name and phone to preferences, asks for confirmation,
 * and then submitData sends it. A preference keyed by today's date marks a submission the server
 * accepted, so a later launch on the same day shows a notice and closes.
 */
package com.android.myplants;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.myplants.network.ApiInterface;
import com.forest.myplants.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AlertDialogWrapper;
import unnamed.BaseActivity;
import unnamed.CropImageHelper;
import unnamed.DatabaseHelper;
import unnamed.District;
import unnamed.DialogUtils;
import unnamed.InputValidator;
import unnamed.LocationTracker;
import unnamed.PermissionUtils;
import unnamed.PlantationRequest;
import unnamed.RetrofitClient;
import unnamed.SubmitResponse;
import unnamed.Taluka;

public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Request codes that tell permission results apart: 111 covers camera and storage, and 101
     * covers location and phone state.
     */
    private final int CAMERA_PERMISSION_REQUEST = 111;
    private final int PHONE_PERMISSION_REQUEST = 101;
    /**
     * Inclusive upper bounds checked at submit. For example, 100 participants passes and 101 is
     * refused, and 500 plants passes and 501 is refused.
     */
    private final int MAX_PARTICIPANTS = 100;
    private final int MAX_PLANTS = 500;
    /**
     * Preference file and keys. The name and phone keys prefill the form on the next launch. The
     * two ID keys are also used as Bundle keys in onSaveInstanceState, and PHOTO_URI_KEY is used
     * only in the Bundle.
     */
    private final String PREFS_NAME = "plantPreferences";
    private final String NAME_KEY = "nameKey";
    private final String PHONE_KEY = "phoneKey";
    private final String DISTRICT_KEY = "distKey";
    private final String DISTRICT_ID_KEY = "distIdKey";
    private final String TALUKA_KEY = "talukaKey";
    private final String TALUKA_ID_KEY = "talukaIdKey";
    private final String PHOTO_URI_KEY = "photoUriKey";

    private ImageView cameraImageView, plantImageView;
    private Button submitButton;

    /**
     * Form inputs, read as text at submit. The district and taluka fields open pick dialogs
     * instead of being typed into.
     */
    EditText nameField, contactField, districtField, talukaField, villageField, siteField, participantsField, plantsField;
    /**
     * IDs of the current district and taluka picks, set by the pick dialogs, kept across
     * recreation and copied into the request. They stay 0 until a pick or a restore sets them.
     */
    int districtId, talukaId;
    DatabaseHelper databaseHelper;

    /**
     * File the camera is asked to write to. onActivityResult falls back to it when the camera
     * returns no data URI.
     */
    Uri photoUri;
    /**
     * Output of the crop screen. Null means no usable photo, and submit refuses to go on while it
     * is null.
     */
    Uri cropUri;
    /**
     * Decoded crop image. It is written by the worker thread in onActivityResult and turned into
     * PNG Base64 at submit.
     */
    Bitmap bitmap;
    /**
     * Created on the main thread in onActivityResult, so the runnables the decode thread posts to
     * it run on the UI thread.
     */
    private Handler handler;
    /**
     * Read only when READ_PHONE_STATE is already granted as onCreate runs; otherwise it stays null
     * and the request carries null.
     */
    String deviceId;
    /**
     * Built by a valid submit and sent by submitData. A retry resends this same object.
     */
    PlantationRequest plantationRequest;
    SharedPreferences preferences;
    /**
     * Remade on each resume. The three doubles below are copied from it and stay 0.0 until a
     * resume finds a location.
     */
    private LocationTracker locationTracker;
    double accuracy, latitude, longitude;
    /**
     * True for 3000 ms after a first back press; a second press in that window finishes the
     * activity.
     */
    private boolean exitPending;
    /**
     * Taluka list of the current district, replaced on every district pick and null until the
     * first one.
     */
    List<Taluka> talukas;
    /**
     * Turns the current date in the device's time zone into a "yyyy-MM-dd" string, used as the
     * preference key that marks a submission on that day.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * All districts, loaded once in onCreate from DistrictMaster and sorted by name.
     */
    List<District> districts;

    /**
     * Builds the form: restores state, asks for permissions, prefills name and phone, wires every
     * listener, reads the device ID, loads districts, and stops the user if today's submission is
     * already recorded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // After a recreation, the camera's answer and the restored district and taluka texts
        // need the values picked before it.
        if (savedInstanceState != null) {
            // getParcelable gives null and getInt gives 0 for a key that was never saved.
            photoUri = savedInstanceState.getParcelable(PHOTO_URI_KEY);
            districtId = savedInstanceState.getInt(DISTRICT_ID_KEY);
            talukaId = savedInstanceState.getInt(TALUKA_ID_KEY);
        }

        final String[] mandatoryPermission = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE};

        // Each missing permission sends a request for the whole array under
        // PHONE_PERMISSION_REQUEST. The grant result is not used here; later code checks each
        // permission again before it needs it.
        for (String ps : mandatoryPermission) {
            if (!PermissionUtils.hasPermission(MainActivity.this, ps)) {
                PermissionUtils.requestPermissions(this, mandatoryPermission, PHONE_PERMISSION_REQUEST);
            }
        }

        nameField = findViewById(R.id.name_text_view);
        contactField = findViewById(R.id.contact_text_view);
        districtField = findViewById(R.id.disrict_text_view);
        talukaField = findViewById(R.id.taluka_text_view);
        villageField = findViewById(R.id.village_text_view);
        siteField = findViewById(R.id.site_text_view);
        participantsField = findViewById(R.id.participant_text_view);
        plantsField = findViewById(R.id.plants_text_view);
        cameraImageView = findViewById(R.id.camera_image_view);
        plantImageView = findViewById(R.id.plant_image_view);
        submitButton = findViewById(R.id.submit_button);

        // Name and phone come from the last submit that passed validation, or are empty on first
        // use.
        preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        nameField.setText(preferences.getString(NAME_KEY, ""));
        contactField.setText(preferences.getString(PHONE_KEY, ""));

        districtField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The taluka text is cleared as soon as the field is tapped, before any choice,
                // because a taluka belongs to one district.
                talukaField.setText("");
                // ArrayAdapter shows each item's toString() in single-choice rows, in the same
                // order as districts, so a list position indexes districts directly.
                final ArrayAdapter<District> districtAdapter = new ArrayAdapter<>(MainActivity.this,
                        android.R.layout.simple_list_item_single_choice, districts);

                final AlertDialogWrapper.DialogBuilder alertDialog = new AlertDialogWrapper.DialogBuilder(
                        MainActivity.this)
                        .setTitle("District")
                        .setAdapter(districtAdapter, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                                // The index is the checked position of the list inside the
                                // wrapper's controller, not the which argument, and it is used to
                                // index districts.
                                AlertDialogWrapper alertDialogWrapper = (AlertDialogWrapper) dialog;
                                ListView listView = alertDialogWrapper.controller.listView;
                                int itemPosition = listView.getCheckedItemPosition();

                                districtField.setText(districts.get(itemPosition).name);

                                districtId = districts.get(itemPosition).id;

                                // Load the talukas of the selected district
                                List<Taluka> talukaList = new ArrayList<>();
                                // The selection string is built by joining an int, so it holds
                                // only digits. Columns are read by position: 0 is the taluka ID, 1
                                // is the district ID and 2 is the name, so this depends on the
                                // table's column order.
                                Cursor cursor = databaseHelper.database.query("TalukaMaster", null,
                                        "DistrictId=" + districtId, null, null, null, "TalukaName ASC");
                                // A district with no rows leaves talukaList empty, and then a
                                // taluka tap shows the "Please select District." alert, just as
                                // when no district has been picked.
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        do {
                                            Taluka taluka = new Taluka();
                                            taluka.id = cursor.getInt(0);
                                            taluka.districtId = cursor.getInt(1);
                                            taluka.name = cursor.getString(2);
                                            talukaList.add(taluka);
                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                }

                                // Replacing the list, rather than appending to it, keeps talukas
                                // limited to the latest district.
                                talukas = talukaList;
                            }
                        });

                alertDialog.show();
            }
        });

        talukaField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A taluka dialog opens only when a district pick has produced at least one
                // taluka.
                if (talukas != null && talukas.size() > 0) {
                    final ArrayAdapter<Taluka> talukaAdapter = new ArrayAdapter<>(MainActivity.this,
                            android.R.layout.simple_list_item_single_choice, talukas);

                    final AlertDialogWrapper.DialogBuilder alertDialog = new AlertDialogWrapper.DialogBuilder(
                            MainActivity.this)
                            .setTitle("Taluka")
                            .setAdapter(talukaAdapter, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                    AlertDialogWrapper alertDialogWrapper = (AlertDialogWrapper) dialog;
                                    ListView listView = alertDialogWrapper.controller.listView;
                                    int itemPosition = listView.getCheckedItemPosition();

                                    // The same talukas list backs the adapter, so the checked
                                    // position maps straight to a taluka.
                                    talukaField.setText(talukas.get(itemPosition).name);

                                    talukaId = talukas.get(itemPosition).id;
                                }
                            });

                    alertDialog.show();
                } else {
                    DialogUtils.showAlertDialog(MainActivity.this, null, "Please select District.",
                            getResources().getString(R.string.ok_button),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });

        cameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the missing permissions among CAMERA and WRITE_EXTERNAL_STORAGE are
                // gathered. If any are missing, they are requested and the camera does not open,
                // so the user taps again after granting.
                List<String> permissions = new ArrayList<>();
                if (!PermissionUtils.hasPermission(MainActivity.this,
                        Manifest.permission.CAMERA)) {
                    permissions.add(Manifest.permission.CAMERA);
                }

                if (!PermissionUtils.hasPermission(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                String[] requiredPermissions = new String[permissions.size()];
                permissions.toArray(requiredPermissions);

                if (requiredPermissions.length > 0) {
                    PermissionUtils.requestPermissions(MainActivity.this, requiredPermissions,
                            CAMERA_PERMISSION_REQUEST);
                } else {
                    // The file is named by the current milliseconds, with no extension, in the
                    // external storage root. Keeping it in photoUri lets the 555 result fall back
                    // to it.
                    photoUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), System
                            .currentTimeMillis() + ""));
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // Request code 555 is handled in onActivityResult, which forwards the image to
                    // the crop screen.
                    startActivityForResult(intent, 555);
                }

            }
        });

        // Works like the camera icon, but first drops the previous crop so an old photo stops
        // counting until a new crop succeeds.
        findViewById(R.id.plant_image_view).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        cropUri = null;
                        List<String> permissions = new ArrayList<>();
                        if (!PermissionUtils.hasPermission(MainActivity.this,
                                Manifest.permission.CAMERA)) {
                            permissions.add(Manifest.permission.CAMERA);
                        }

                        if (!PermissionUtils.hasPermission(MainActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }

                        String[] requiredPermissions = new String[permissions.size()];
                        permissions.toArray(requiredPermissions);

                        if (requiredPermissions.length > 0) {
                            PermissionUtils.requestPermissions(MainActivity.this, requiredPermissions,
                                    CAMERA_PERMISSION_REQUEST);
                        } else {
                            photoUri = Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(), System
                                    .currentTimeMillis() + ""));
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(intent, 555);
                        }
                    }
                });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run top to bottom, and the first failure shows a centered toast and, for
                // typed fields, takes focus. Only when every check passes does isDataValid become
                // true and the request get built.
                boolean isDataValid = false;
                if (TextUtils.isEmpty(nameField.getText())) {
                    showToast("Enter Name");
                    nameField.requestFocus();
                } else if (!InputValidator.isValidName(nameField
                        .getText().toString())) {
                    showToast("Enter Valid Name");
                    nameField.requestFocus();
                } else if (TextUtils.isEmpty(contactField.getText())
                        || contactField.getText().length() < 10) {
                    showToast("Enter Mobile No.");
                    contactField.requestFocus();
                } else if (!InputValidator.isValidMobile(contactField
                        .getText().toString())) {
                    showToast("Enter Valid Mobile No.");
                    contactField.requestFocus();
                } else if (TextUtils.isEmpty(districtField.getText())) {
                    showToast("Select District");
                } else if (TextUtils.isEmpty(talukaField.getText())) {
                    showToast("Select Taluka");
                } else if (TextUtils.isEmpty(villageField.getText())) {
                    showToast("Enter Village");
                    villageField.requestFocus();
                } else if (!InputValidator.isValidName(villageField
                        .getText().toString())) {
                    showToast("Enter Valid Village");
                    villageField.requestFocus();
                } else if (TextUtils.isEmpty(siteField.getText())) {
                    showToast("Enter Site Address");
                    siteField.requestFocus();
                } else if (TextUtils.isEmpty(participantsField.getText())) {
                    showToast("Enter Participants count");
                    participantsField.requestFocus();
                } else if (Integer.parseInt(participantsField.getText().toString()) <= 0
                        || Integer.parseInt(participantsField.getText().toString()) > MAX_PARTICIPANTS) {
                    showToast("Enter Participants count between 0-"
                            + MAX_PARTICIPANTS);
                    participantsField.requestFocus();
                } else if (TextUtils.isEmpty(plantsField.getText())) {
                    showToast("Enter Plant count");
                    plantsField.requestFocus();
                } else if (Integer.parseInt(plantsField.getText().toString()) <= 0) {
                    showToast("Enter Plant count");
                    plantsField.requestFocus();
                } else if (Integer.parseInt(plantsField.getText().toString()) <= 0
                        || Integer.parseInt(plantsField.getText().toString()) > MAX_PLANTS) {
                    showToast("Enter Sampling Plant count between 0-"
                            + MAX_PLANTS);
                    plantsField.requestFocus();
                } else if (cropUri == null) {
                    showToast("Please take photo");
                } else {

                    isDataValid = true;

                    // One Calendar reading feeds both dayOfMonth and the "yyyy-MM-dd" date string,
                    // so the two agree.
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd");

                    plantationRequest = new PlantationRequest();
                    plantationRequest.name = nameField.getText().toString();
                    plantationRequest.mobile = contactField.getText().toString();
                    plantationRequest.districtId = districtId;
                    plantationRequest.talukaId = talukaId;
                    plantationRequest.village = villageField.getText().toString();
                    plantationRequest.siteAddress = siteField.getText().toString();
                    plantationRequest.participantCount = Integer.parseInt(participantsField.getText().toString());
                    plantationRequest.plantCount = Integer.parseInt(plantsField.getText().toString());
                    plantationRequest.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    plantationRequest.deviceId = deviceId;
                    // Location values are the ones copied in the last onResume, or 0.0 if none was
                    // found.
                    plantationRequest.latitude = latitude;
                    plantationRequest.longitude = longitude;
                    plantationRequest.date = dateFormat.format(calendar.getTime());
                    plantationRequest.status = 1;
                    plantationRequest.accuracy = accuracy;
                    plantationRequest.plantCount = Integer.parseInt(plantsField.getText().toString());

                    // Converting Bitmap to String
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The quality argument does not change PNG output, since PNG is lossless.
                    // Base64.DEFAULT breaks the encoded text into lines.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    plantationRequest.photo = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                    // These values are saved before the network check and the confirmation, so
                    // name and phone are prefilled next time even if nothing is ever sent.
                    // commit() writes synchronously.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(NAME_KEY, nameField.getText().toString());
                    editor.putString(PHONE_KEY, contactField.getText()
                            .toString());
                    editor.putString(DISTRICT_KEY, districtField.getText()
                            .toString());
                    editor.putString(TALUKA_KEY, talukaField.getText()
                            .toString());
                    editor.putInt(DISTRICT_ID_KEY, districtId);
                    editor.putInt(TALUKA_ID_KEY, talukaId);
                    editor.commit();
                }

                if (isDataValid) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // No active connected network means the no-internet alert and no send. The
                    // built request is kept until the next submit replaces it.
                    boolean isConnected = networkInfo != null && networkInfo.isConnected();

                    if (isConnected) {
                        // Title and positive button go through the builder, while the message and
                        // negative button are set straight on its params. OK calls submitData, and
                        // Cancel only closes the dialog.
                        AlertDialogWrapper.DialogBuilder alertDialog = new AlertDialogWrapper.DialogBuilder(
                                MainActivity.this)
                                .setTitle(R.string.submit_title);
                        alertDialog.params.message = alertDialog.params.context.getText(R.string.submit_msg);
                        alertDialog
                                .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        submitData();
                                    }
                                });
                        alertDialog.params.negativeButtonText = getString(R.string.cancel_button);
                        alertDialog.params.negativeButtonListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };
                        alertDialog.show();
                    } else {
                        DialogUtils.showAlertDialog(MainActivity.this, null, getString(R.string.no_internet),
                                getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            }
        });

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.web_layout, null);
        WebView webView = dialogLayout.findViewById(R.id.web_view);
        webView.loadData(getString(R.string.plantation_details_msg),
                "text/html; charset=utf-8", "utf-8");

        // Each tap inflates a new web_layout, so every info dialog gets its own WebView loaded
        // with the HTML string resource.
        findViewById(R.id.info_image_view).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialogWrapper.DialogBuilder alertDialog = new AlertDialogWrapper.DialogBuilder(
                                MainActivity.this);
                        alertDialog.setTitle(R.string.plantation_detail_title);
                        alertDialog.setPositiveButton(getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }

                                });

                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(
                                R.layout.web_layout, null);
                        alertDialog.params.view = dialogLayout;
                        alertDialog.params.viewLayoutResId = 0;
                        alertDialog.params.viewSpacingSpecified = false;
                        WebView webView = dialogLayout
                                .findViewById(R.id.web_view);
                        webView.loadData(
                                getString(R.string.plantation_details_msg),
                                "text/html; charset=utf-8", "utf-8");

                        alertDialog.create().show();
                    }
                });

        // When the permission is requested here, the answer is not used to fill deviceId, so it
        // stays null for this activity instance.
        if (PermissionUtils.hasPermission(MainActivity.this,
                Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } else {
            PermissionUtils.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    PHONE_PERMISSION_REQUEST);
        }

        // Columns are read by position: 0 is the district ID and 1 is the name.
        databaseHelper = DatabaseHelper.getInstance(MainActivity.this);
        List<District> districtList = new ArrayList<>();
        Cursor cursor = databaseHelper.database.query("DistrictMaster", null, null, null, null, null,
                "DistrictName ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    District district = new District();
                    district.id = cursor.getInt(0);
                    district.name = cursor.getString(1);
                    districtList.add(district);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        districts = districtList;

        // Today's key is set only after the server accepts a submission. While it is true, the
        // form is still built but this alert covers it, and OK finishes the activity.
        if (preferences.getBoolean(dateFormat
                .format(new Date()), false)) {

            DialogUtils.showAlertDialog(
                    MainActivity.this,
                    getString(R.string.submit),
                    getString(R.string.submitted_already_msg),
                    getString(R.string.ok_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
        }
    }

    /**
     * Takes a fresh reading on every resume when fine location is granted. If the tracker reports
     * no location, the previous values are kept rather than reset.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationTracker = new LocationTracker(MainActivity.this);
            if (locationTracker.locationAvailable) {
                if (locationTracker.lastLocation != null) {
                    // When the tracker has a last fix, its coordinates and accuracy replace the
                    // tracker's own fields; otherwise whatever those fields hold is copied.
                    locationTracker.longitude = locationTracker.lastLocation.getLongitude();
                }
                longitude = locationTracker.longitude;
                if (locationTracker.lastLocation != null) {
                    locationTracker.latitude = locationTracker.lastLocation.getLatitude();
                }
                latitude = locationTracker.latitude;
                if (locationTracker.lastLocation != null) {
                    locationTracker.accuracy = locationTracker.lastLocation.getAccuracy();
                }
                accuracy = locationTracker.accuracy;
            }
        }

        Log.d(TAG, "Lat : " + latitude + "- Long : " + longitude);

        // Keeps the soft keyboard hidden when the screen comes back.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tracker made in onResume() stops listening; the next resume makes a new one.
        if (locationTracker != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationTracker);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The photo file and the picked IDs survive recreation, for example while the camera app
        // is in front, and onCreate reads them back.
        super.onSaveInstanceState(outState);
        outState.putParcelable(PHOTO_URI_KEY, photoUri);
        outState.putInt(DISTRICT_ID_KEY, districtId);
        outState.putInt(TALUKA_ID_KEY, talukaId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        boolean isLocationPermissionGot = requestCode == PHONE_PERMISSION_REQUEST;
        boolean isCameraPermissionGot = requestCode == CAMERA_PERMISSION_REQUEST;

        // Codes 101 and 111 are handled here; any other code goes to the base class.
        if (isLocationPermissionGot | isCameraPermissionGot) {
            // The result is not acted upon; permissions are checked again before use
            boolean isPermissionGot = grantResults.length != 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * Sends a taken photo to the crop screen, and loads the cropped image
     * into the preview when cropping is done.
     *
     * @param requestCode 555 for the camera, 203 for the crop screen
     * @param resultCode  is the result returned by an activity launched
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        CropImageHelper.CropResult result = null;
        switch (requestCode) {
            // The crop screen packs its CropResult under this extra key.
            case 203: // from crop image
                if (data != null) {
                    result = data
                            .getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
                }
                if (resultCode == RESULT_OK) {
                    // cropUri is set before decoding, and the catch below clears it again if the
                    // decode fails.
                    cropUri = result.uri;

                    // The progress dialog stays up until the decode ends. Both the success and the
                    // failure path dismiss it through the handler.
                    final ProgressDialog dialog = DialogUtils
                            .showProgressDialog(MainActivity.this,
                                    getString(R.string.dialog_message_please_wait));
                    handler = new Handler();

                    // The image is decoded from the content resolver on a worker thread so the UI
                    // thread is not held. The view changes are posted back to the UI thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                bitmap = MediaStore.Images.Media
                                        .getBitmap(MainActivity.this
                                                        .getContentResolver(),
                                                cropUri);
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The cropped preview replaces the camera icon and its
                                        // caption.
                                        plantImageView.
                                                setImageBitmap(bitmap);
                                        plantImageView.
                                                setVisibility(View.VISIBLE);
                                        findViewById(
                                                R.id.camera_text)
                                                .setVisibility(
                                                        View.INVISIBLE);
                                        cameraImageView
                                                .setVisibility(View.INVISIBLE);

                                        dialog.dismiss();

                                        // The size is read from the URI's path, which names a real
                                        // file only for file URIs.
                                        File file = new File(cropUri.getPath());
                                        Log.d(TAG, "Image size : " + file.length());
                                    }
                                });
                            } catch (Exception exception) {
                                // On a decode failure the progress dialog is closed, and the
                                // photo counts as not taken, so "Please take photo" stops submit.
                                exception.printStackTrace();
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        cropUri = null;
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }).start();
                } else if (resultCode == 204) {
                    Toast.makeText(
                            MainActivity.this,
                            getString(R.string.failed_to_get_image),
                            Toast.LENGTH_LONG).show();
                    result.error.printStackTrace();
                }
                break;

            // Camera result. The URI in the returned data is preferred; otherwise the file given
            // as EXTRA_OUTPUT is used, which also works after a recreation because photoUri is
            // restored.
            case 555:
                if (resultCode == RESULT_OK) {

                    Uri imageUri = null;
                    if (data != null) {
                        imageUri = data.getData();
                    }

                    if (imageUri == null) {
                        imageUri = photoUri;
                    }

                    // With neither a returned URI nor a stored photoUri, this throws instead of
                    // opening the crop screen.
                    if (imageUri == null || imageUri.equals(Uri.EMPTY)) {
                        throw new IllegalArgumentException("Uri must be non null or empty");
                    }

                    // The crop output is resized to fit inside 300 by 300 with guidelines shown.
                    // validate() runs before the options go into the intent. The crop screen
                    // answers with request code 203, which the first case handles.
                    CropImageHelper.CropImageBuilder cropImageBuilder =
                            new CropImageHelper.CropImageBuilder(imageUri);
                    cropImageBuilder.options.outputRequestWidth = 300;
                    cropImageBuilder.options.outputRequestHeight = 300;
                    cropImageBuilder.options.outputRequestSizeOptions =
                            CropImageView.RequestSizeOptions.RESIZE_INSIDE;
                    cropImageBuilder.options.guidelines = CropImageView.Guidelines.ON;
                    cropImageBuilder.options.validate();
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, CropImageActivity.class);
                    intent.putExtra("CROP_IMAGE_EXTRA_SOURCE", cropImageBuilder.source);
                    intent.putExtra("CROP_IMAGE_EXTRA_OPTIONS", cropImageBuilder.options);
                    startActivityForResult(intent, 203);
                } else {
                    // A cancelled or failed capture shows a toast and leaves photoUri as it was.
                    Toast.makeText(MainActivity.this,
                            getString(R.string.failed_to_get_image),
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Submit data to server
     */
    private void submitData() {

        // The progress dialog stays up until one of the two callbacks dismisses it.
        final ProgressDialog dialog = DialogUtils.showProgressDialog(MainActivity.this,
                getString(R.string.dialog_message_please_wait));

        // The API proxy is built from the shared Retrofit instance on every call, including each
        // retry.
        ApiInterface apiInterface = RetrofitClient
                .getInstance(MainActivity.this).getRetrofit().create(ApiInterface.class);
        // enqueue sends asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so they can touch dialogs.
        apiInterface.submitData(plantationRequest).enqueue(new Callback<SubmitResponse>() {

            @Override
            public void onResponse(Call<SubmitResponse> call, Response<SubmitResponse> response) {

                dialog.dismiss();

                // An unsuccessful HTTP status, like a transport failure, goes to onFailure(),
                // which offers a retry.
                if (response.isSuccessful()) {
                    try {
                        // Only a response whose result has error false stores today's key, which
                        // blocks another submission on the same day.
                        if (!response.body().result.error) {
                            SharedPreferences.Editor editor = preferences
                                    .edit();
                            editor.putBoolean(dateFormat.format(new Date()), true);
                            editor.commit();
                        }

                        // The message dialog is shown whether or not the server flagged an error,
                        // and acknowledging it always closes the activity. If the body or its
                        // result is absent, the exception is caught here and onFailure() offers
                        // a retry.
                        String message = response.body().result.message;
                        DialogUtils.showAlertDialog(
                                MainActivity.this,
                                getString(R.string.success),
                                message,
                                getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // The caught exception is passed on as the failure cause, so a bad body
                        // leads to the same retry dialog.
                        onFailure(call, exception);
                    }
                } else {
                    // Null stands for the cause when the HTTP status is unsuccessful.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<SubmitResponse> call, Throwable exception) {

                dialog.dismiss();
                // OK resends the same plantationRequest through submitData, and Cancel finishes
                // the activity without saving today's key.
                DialogUtils.showConfirmDialog(MainActivity.this,
                        getString(R.string.failed),
                        getString(R.string.submit_failed_msg),
                        getString(R.string.ok_button),
                        getString(R.string.cancel_button),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submitData();
                            }
                        },
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
            }
        });
    }

    /**
     * First press shows the exit toast and arms exitPending for 3000 ms. For example, presses 1 s
     * apart exit, while presses 4 s apart only re-arm the window.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            finish();
        } else {
            showToast(getString(R.string.exit));
            exitPending = true;
            // The Handler is made on the main thread, so the reset runs there too.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 3000);
        }
    }

    /**
     * Shows a long toast centered on screen, used for the validation messages and the exit hint.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
