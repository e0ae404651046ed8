package com.ralberex.ryann.equitytitle;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

/**
 * The GPSLocationTracker class is used to find the user's current location
 * so that more results are relevant to them. This class can be used in any
 * activity that requires the user's current location.
 */
public class GpsLocationTracker extends Service implements LocationListener
{

    private final Context mContext;

    private boolean isGpsEnabled = false;
    private boolean isNetworkEnabled = false;

    private boolean canGetLocation = false;
    private Location mLocation;

    private double mLatitude;
    private double mLongitude;
    // minimum distance between updates
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATE = 10;
    // minimum time for updates
    private static final long MIN_TIME_FOR_UPDATE = 1000 * 60;
    private LocationManager mLocationManager;

    /**
     * Constructor for GPSLocationTracker
     *
     * @param context The context in which the constructor is constructing the Class.
     */
    public GpsLocationTracker(Context context)
    {
        // mContext must be set before getLocation, which uses it. After construction,
        // canGetLocation and the coordinates already reflect the first lookup.
        mContext = context;
        getLocation();
    }


    /**
     * Gets the current location of the user
     *
     * @return The current location of the user
     */
    public Location getLocation()
    {
        // Tries the network provider first and reads GPS when the network is off or gave no last
        // known location. Returns null when no provider is enabled or neither has a last known fix. A
        // SecurityException from a missing location permission is caught, leaving mLocation
        // unchanged.
        try
        {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // get GPS status
            isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // get network provider status
            isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Once set to true, canGetLocation is never reset by this class, even if providers are
            // later disabled.
            if (isGpsEnabled || isNetworkEnabled)
            {
                // at least one provider is enabled
                this.canGetLocation = true;
                //if network is enabled.
                if (isNetworkEnabled)
                {
                    // Updates registered here do not change mLocation, because onLocationChanged
                    // is empty. A fresher value needs another call to getLocation.
                    mLocationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_FOR_UPDATE,
                            MIN_DISTANCE_CHANGE_FOR_UPDATE,
                            this
                    );
                    if (mLocationManager != null)
                    {
                        mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (mLocation != null)
                        {
                            mLatitude = mLocation.getLatitude();
                            mLongitude = mLocation.getLongitude();
                        }
                    }
                }

                // use GPS when the network is off or gave no location
                if (isGpsEnabled)
                {
                    if (mLocation == null || !isNetworkEnabled)
                    {
                        mLocationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_FOR_UPDATE,
                                MIN_DISTANCE_CHANGE_FOR_UPDATE,
                                this
                        );
                        if (mLocationManager != null)
                        {
                            mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (mLocation != null)
                            {
                                mLatitude = mLocation.getLatitude();
                                mLongitude = mLocation.getLongitude();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return mLocation;
    }


    /**
     * Gets the latitude of the current user's location
     *
     * @return Returns the latitude of the user's current location, if the latitude could not
     * be retrieved from the location the latitude keeps its last value.
     */
    public double getLatitude()
    {
        // Returns 0.0 when no location has ever been found, since a double field defaults to zero.
        if (mLocation != null)
        {
            mLatitude = mLocation.getLatitude();
        }
        return mLatitude;
    }

    /**
     * Gets the longitude of the current user's location
     *
     * @return Returns the longitude of the user's current location, if the longitude could not
     * be retrieved from the location the longitude keeps its last value.
     */
    public double getLongitude()
    {
        if (mLocation != null)
        {
            mLongitude = mLocation.getLongitude();
        }
        return mLongitude;
    }

    /**
     * Lets the user know whether or not it is possible to get their location
     *
     * @return Returns whether or not the user's location can be accessed.
     */
    public boolean canGetLocation()
    {
        return this.canGetLocation;
    }
    /**
     * Ends the location updates that getLocation registered; the activity that made this tracker
     * calls it when it is destroyed.
     */
    public void stopUsingGps()
    {
        if (mLocationManager != null)
        {
            mLocationManager.removeUpdates(this);
        }
    }


    /**
     * Function to show settings alert dialog
     */
    public void showSettingsAlert()
    {
        // Wrapping mContext with AppTheme gives the dialog the app's styling whatever theme the
        // given context has.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AppTheme));

        alertDialog.setTitle("Gps Disabled");
        alertDialog.setMessage("gps is not enabled . do you want to enable ?");

        //setting the positive button to open the location settings
        alertDialog.setPositiveButton("settings", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });

        //setting the negative button to cancle the dialog
        alertDialog.setNegativeButton("cancle", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        // show
        alertDialog.create().show();
    }

    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns null, so this service does not accept bindings.
        return null;
    }
}
