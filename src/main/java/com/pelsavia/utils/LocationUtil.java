package com.pelsavia.utils;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for the device location while the camera is open (and while a captured file still waits
 * for its location), and keeps the last fix.
 */
public class LocationUtil implements LocationListener {

	private static final String TAG = "LocationUtil";

	public interface LocationUtilListener {
		void onLocationUpdate(Location location);
	}

	/**
	 * The parts of a geocoded address that are sent with a file.
	 */
	public static class Address {
		public String street;
		public String city;
		public String country;
	}

	private static LocationUtil mInstance;

	private Context mContext;
	private Location mLocation;
	private boolean mListening = false;
	private final List<LocationUtilListener> mListeners = new ArrayList<LocationUtilListener>();

	private LocationUtil() {
	}

	public static synchronized LocationUtil getInstance() {
		if (mInstance == null) {
			mInstance = new LocationUtil();
		}
		return mInstance;
	}

	/**
	 * Requests updates from every enabled provider. A second call while listening does nothing.
	 * Without the location permission no updates arrive and getLocation stays null.
	 */
	public synchronized void startListen(Context context) {
		mContext = context.getApplicationContext();
		if (mListening) {
			return;
		}

		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				if (mLocation == null) {
					mLocation = manager.getLastKnownLocation(provider);
				}
				// updates are delivered on the main thread, whichever thread starts listening
				manager.requestLocationUpdates(provider, 60000, 50, this, Looper.getMainLooper());
			}
			mListening = true;
		} catch (SecurityException e) {
			Log.e(TAG, "No location permission");
		}
	}

	public synchronized void stopListen() {
		if (mContext != null && mListening) {
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			manager.removeUpdates(this);
		}
		mListening = false;
	}

	/**
	 * The last fix, or null when none is known yet.
	 */
	public synchronized Location getLocation() {
		return mLocation;
	}

	/**
	 * The listener is called once, with the next fix, and then dropped.
	 */
	public synchronized void addListener(LocationUtilListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void onLocationChanged(Location location) {
		List<LocationUtilListener> listeners;
		synchronized (this) {
			mLocation = location;
			listeners = new ArrayList<LocationUtilListener>(mListeners);
			mListeners.clear();
		}
		for (LocationUtilListener listener : listeners) {
			listener.onLocationUpdate(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Geocodes the location with the context given to startListen. Null when it cannot be
	 * resolved (no geocoder, no network, nothing found).
	 */
	public static Address getLocationAddress(Location location) {
		Context context = getInstance().mContext;
		if (context == null || !Geocoder.isPresent()) {
			return null;
		}

		try {
			List<android.location.Address> addresses = new Geocoder(context).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			android.location.Address found = addresses.get(0);
			Address address = new Address();
			address.street = found.getAddressLine(0);
			address.city = found.getLocality();
			address.country = found.getCountryName();
			return address;
		} catch (IOException e) {
			Log.e(TAG, "Unable to geocode: " + e.getMessage());
			return null;
		}
	}
}
