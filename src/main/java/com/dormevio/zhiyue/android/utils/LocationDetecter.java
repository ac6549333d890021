/*
 * Reads the last known location, trying GPS before the network provider, and formats it as a
 * latitude,longitude string.
 */
package com.dormevio.zhiyue.android.utils;

import android.location.Location;
import android.location.LocationManager;

/**
 * 取最近一次已知位置，用于投稿时附带位置
 */
public class LocationDetecter {
	private static final String TAG = "LocationDetecter";

	private final LocationManager locationManager;

	public LocationDetecter(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	/**
	 * @return "纬度,经度"，没有可用位置时返回null
	 */
	public String detect() {
		if (locationManager == null) {
			return null;
		}
		Location location = null;
		try {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// The network provider is tried only when GPS returns null, not when the GPS call
			// throws.
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			Log.d(TAG, "no location permission");
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "location provider unavailable");
		}
		// A missing permission or provider leaves location null and gives null, as with no fix;
		// otherwise the result looks like "31.2,121.5".
		if (location == null) {
			return null;
		}
		return location.getLatitude() + "," + location.getLongitude();
	}
}
