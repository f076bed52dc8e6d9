/*
 * Extends DeviceHandler with location: the constructor registers for network-provider updates, and
 * each update is geocoded on a new thread. The first address found saves its country and locality
 * into AppSettings, and after a geocoding attempt the tracker unregisters itself. stopUpdates
 * unregisters and clears the manager, so later threads skip the removal.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

/**
 * Tracks the device location and resolves its locality and country name
 */
public final class LocationTracker extends DeviceHandler implements LocationListener {

	Context context = null;

	private AppState service = null;
	/**
	 * The location manager
	 */
	LocationManager locationManager = null;

	String locality;
	String countryName;
	Location lastLocation;

	public LocationTracker(Context context) {
		// super collects the device details first; this object is separate from the DeviceHandler
		// shared instance.
		super(context);
		service = AppState.getInstance();
		this.context = context;
		locality = "";
		countryName = "";
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

		String provider = LocationManager.NETWORK_PROVIDER;
		// Zero minimum time and distance ask for every update the provider gives.
		locationManager.requestLocationUpdates(provider, 0, 0, this);
	}


	
	public final void onLocationChanged(final Location location) {

        this.lastLocation = location;
        // Geocoding runs off the calling thread since getFromLocation may block on a network
        // lookup.
        new Thread(
                new Runnable(){

                    @Override
                    public void run() {



                        @SuppressWarnings("deprecation")
                        Geocoder gcd = new Geocoder(context);

                        List<Address> addresses = null;
                        try {
                            // Asks for at most one address; any failure is printed and leaves
                            // addresses null.
                            addresses = gcd.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        if (addresses != null){
                            if (addresses.size() > 0) {

                                Address addressObj = addresses.get(0);

                                // Either value may be null when the address lacks it; both are
                                // passed on as they are.
                                locality = addressObj.getLocality();
                                countryName = addressObj.getCountryName();

                                AppSettings.getInstance().setCountryAndArea(countryName, locality);

                            }
                        }

                        // Updates stop after the first geocoding attempt, whether or not it found
                        // an address; stopUpdates may already have cleared the manager, so it is
                        // read once.
                        LocationManager manager = locationManager;
                        if (manager!=null){
                            manager.removeUpdates(LocationTracker.this);
                        }
                    }
                }
                , "LocationThread").start();

	}
	
	public final void onProviderDisabled(String arg0) {
	}

	public final void onProviderEnabled(String provider) {
	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

    /**
     * A second call finds the manager null and does nothing.
     */
    public final void stopUpdates(){

        if (locationManager!=null){
            locationManager.removeUpdates(this);
            locationManager = null;
        }

    }


}
