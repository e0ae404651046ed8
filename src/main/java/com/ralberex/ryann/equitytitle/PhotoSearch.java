/*
 * Takes a photo through the camera preview, estimates the position of what the camera points at,
 * and runs a property search for it. onCreate sets things up only when camera and coarse location
 * permissions are granted: it opens the camera into the surface view, starts a GPS tracker and
 * registers an orientation sensor that keeps degree current. The capture callback reads GPS,
 * shifts the position along the heading, releases the camera and shows the search button. That
 * button builds a query URL, which BackgroundTask posts through APIPost off the main thread before
 * functionToExecute opens the results or shows a toast.
 */
package com.ralberex.ryann.equitytitle;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class PhotoSearch extends AppCompatActivity implements SurfaceHolder.Callback {

    private double latitude, longitude;
    private SurfaceHolder surfaceHolder;
    private Display display;
    private int screenOrientation;
    /**
     * Offset in degrees added to latitude and longitude; at heading 0 the latitude grows by
     * 0.00015 and the longitude is unchanged.
     */
    private static final double MULTIPLY_DX = 0.00015;
    private static final double MULTIPLY_DY = 0.00015;
    /**
     * Compared with Display.getRotation: 1 is Surface.ROTATION_90 and 3 is Surface.ROTATION_270,
     * and 2 has no constant, so no case below sets an orientation for it.
     */
    private static final int ORIENTATION_0 = 0;
    private static final int ORIENTATION_270 = 1;
    private static final int ORIENTATION_90 = 3;
    private GpsLocationTracker mGpsLocationTracker;
    private Button capture_image, continueSearch;
    /**
     * Latest sensor azimuth rounded to whole degrees; it stays 0 until the first sensor event.
     */
    private float degree;

    private APIPost getPropertyInformation;
    private static String TAG_STATUS = "Status";

    private Camera mCamera;

    private SharedPreferences prefs;
    private String userName, userID, tempAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_search);

        //Initiallize both buttons
        capture_image = findViewById(R.id.capture_image);
        continueSearch = findViewById(R.id.continuePhotoSearch);

        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", MODE_PRIVATE);

        prefs.edit().apply();

        //Camera initiallize code
        if (ContextCompat.checkSelfPermission(PhotoSearch.this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(PhotoSearch.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

            display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Hidden until a capture has set the position the search uses.
            continueSearch.setVisibility(View.GONE);

            //Runs a property search for the captured location when the button is clicked
            continueSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPropertyInformation = new APIPost();

                    userName = prefs.getString("Username", null);
                    userID = prefs.getString("MemberID", null);

                    // Only spaces are encoded, and the coordinates go in as Java double text such
                    // as 40.7128.
                    tempAddress = "https://www.portal.example/mobilepropsearch.asp?u=" + userName + "&id=" + userID + "&st=GPS&sf1=" + latitude + "&sf2=" + longitude + "&sfstate=&sfzip=&sfcounty=";
                    tempAddress = tempAddress.replace(" ", "%20");

                    Log.d("URL:", tempAddress);

                    // A new task is made on each click, since an AsyncTask can be executed only
                    // once.
                    BackgroundTask bg = new BackgroundTask(PhotoSearch.this);
                    bg.execute();
                }
            });

            //Executes capture() method when button is clicked
            capture_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    capture();
                }
            });

            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mGpsLocationTracker = new GpsLocationTracker(this);

            // Registered before the camera opens, so the heading is updating by the time a picture
            // can be taken.
            getDirection();


            try {
                mCamera = Camera.open();
                setCamFocusMode();
                mCamera.setPreviewDisplay(surfaceHolder);

                // A rotation of 0 turns the preview 90 degrees, 3 turns it 180 and 1 leaves it at
                // 0.
                screenOrientation = display.getRotation();
                switch (screenOrientation) {
                    case ORIENTATION_90:
                        mCamera.setDisplayOrientation(180);
                        break;
                    case ORIENTATION_0:
                        mCamera.setDisplayOrientation(90);
                        break;
                    case ORIENTATION_270:
                        mCamera.setDisplayOrientation(0);
                        break;
                }

                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Prefers continuous picture focus, then auto; if neither is supported the camera's own mode
     * is kept, and the parameters are written back either way.
     */
    private void setCamFocusMode() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // set the focus mode
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            // set the focus mode
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // set Camera parameters
        mCamera.setParameters(params);
    }

        //Captures a single image and records the location in front of the camera
    private void capture() {
        // takePicture returns at once. The position is set only in the callback, so the capture
        // button goes away now and the search button shows once the callback has run.
        mCamera.takePicture(null,  null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                try {
                    latitude = mGpsLocationTracker.getLatitude();
                    longitude = mGpsLocationTracker.getLongitude();

                    Log.d("Latitude: ", Double.toString(latitude));
                    Log.d("Longitude: ", Double.toString(longitude));

                    // The heading is corrected for screen rotation; degree 30 at rotation 0 gives
                    // cos 0.866 and sin 0.5, so latitude grows by about 0.00013 and longitude by
                    // 0.000075.
                    float headingRadians = 0F;
                    if (screenOrientation == ORIENTATION_90){
                        headingRadians = (float) Math.toRadians( degree -90);
                    } else if (screenOrientation == ORIENTATION_270){
                        headingRadians = (float) Math.toRadians( degree + 90);
                    } else {
                        headingRadians = (float) Math.toRadians( degree);
                    }

                    double newX =  (MULTIPLY_DX * Math.cos(headingRadians));
                    double newY =  (MULTIPLY_DY* Math.sin(headingRadians));

                    //Shift the GPS position a short distance in the direction the camera faces
                    latitude = latitude+newX;
                    longitude = longitude+newY;

                    Log.d("New Latitude: ", Double.toString(latitude));
                    Log.d("New Longitude: ", Double.toString(longitude));

                    // data holds the JPEG bytes, since the callback is passed in the JPEG slot of
                    // takePicture.
                    Intent intent = new Intent();
                    intent.putExtra("image_arr", data);
                    setResult(RESULT_OK, intent);
                    camera.stopPreview();

                    // The camera is released and mCamera cleared, so onResume opens a fresh camera
                    // later.
                    if (camera != null) {
                        camera.release();
                        camera = null;
                        mCamera = camera;
                    }
                } catch (Exception e){
                    // Any failure in the block, including reading location, shows this toast; the
                    // search button below is shown in either case.
                    Toast.makeText(getApplicationContext(), "Please turn on location services", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                continueSearch.setVisibility(View.VISIBLE);
            }

        });
        capture_image.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Goes to HomeMenu and ends this screen instead of returning to the previous one.
        startActivity(new Intent(this, HomeMenu.class));
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("Surface Changed", "format   ==   " + format
                + ",   width  ===  " + width + ", height   ===    " + height);
        // Reattaches and restarts the preview each time the surface changes size or format,
        // including its first layout.
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.e("Surface Created", "");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.e("Surface Destroyed", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera while the screen is hidden; clearing mCamera tells
        // onResume to reopen it.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate the camera is already open, so this only reopens it after onPause or a
        // capture released it. Without the permissions onCreate set nothing up, and nothing is opened.
        if (mCamera == null && display != null) {
            try {
                mCamera = Camera.open();
                setCamFocusMode();
                mCamera.setPreviewDisplay(surfaceHolder);

                screenOrientation = display.getRotation();
                switch (screenOrientation) {
                    case ORIENTATION_90:
                        mCamera.setDisplayOrientation(180);
                        break;
                    case ORIENTATION_0:
                        mCamera.setDisplayOrientation(90);
                        break;
                    case ORIENTATION_270:
                        mCamera.setDisplayOrientation(0);
                        break;
                }

                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Every resume resets the buttons, so returning from the results screen needs a new
        // capture.
        continueSearch.setVisibility(View.GONE);
        capture_image.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the compass and location updates started in onCreate.
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mySensorEventListener);
        if (mGpsLocationTracker != null) {
            mGpsLocationTracker.stopUsingGps();
        }
    }

    /**
     * Uses the first orientation sensor found; with none, degree stays 0 and every capture shifts
     * the position due north.
     */
    public void getDirection() {
        SensorManager mySensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> orientationSensors = mySensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (orientationSensors.size() > 0) {
            mySensorManager.registerListener(mySensorEventListener, orientationSensors.get(0), SensorManager.SENSOR_DELAY_UI);
        }
    }

    private SensorEventListener mySensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // values[0] is the azimuth in degrees from north; 123.6 is stored as 124.
            degree = Math.round(sensorEvent.values[0]);
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    /**
     * Runs on the main thread from onPostExecute and reads the JSON that postAPI stored in
     * doInBackground.
     */
    private void functionToExecute() {
        JSONObject jsonObject = getPropertyInformation.getJSON();
        try {
            if (jsonObject.getString(TAG_STATUS).equals("Success")) {
                Intent intent = new Intent(getApplicationContext(), PropertySeachResults.class);
                intent.putExtra("jsonObject", jsonObject.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "Property Not Found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a modal loading dialog while the search runs; doInBackground only logs errors, so
     * onPostExecute and the result check always follow.
     */
    private class BackgroundTask extends android.os.AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        public BackgroundTask(PhotoSearch activity) {
            dialog = new ProgressDialog(activity);
        }

        protected void onPreExecute() {
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        protected void onPostExecute(final Void unused) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            functionToExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                getPropertyInformation.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
