/*
 * Gets one GPS fix and passes it to the caller's Handler. The caller checks checkGPSIsOpen first.
 * When GPS is off, that method shows a dialog whose confirm button calls back GPSInterface, and it
 * returns false. requestGpsLocation then listens for GPS updates on the handler's looper. On the
 * first fix it removes its listener and posts message 1 with lat and lng. If the provider is
 * disabled first, it removes its listener and posts an empty message 0.
 */
package com.ixdaro.plus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * GPS定位：结果以 what=1 及 lat、lng 交给 handler，无法定位时 what=0
 */
public class GPSPlus {
	public interface GPSInterface {
		void GPSSettingCallback();
	}

	private Context context;
	private GPSInterface gpsInterface;
	private Handler handler;
	private LocationManager locationManager;

	public GPSPlus(Context context, GPSInterface gpsInterface, Handler handler) {
		this.context = context;
		this.gpsInterface = gpsInterface;
		this.handler = handler;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean checkGPSIsOpen() {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		}
		new AlertDialog.Builder(context).setMessage("请先打开GPS定位")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gpsInterface.GPSSettingCallback();
					}
				}).setNegativeButton("取消", null).show();
		return false;
	}

	public void requestGpsLocation() {
		// A minimum time and distance of zero take the first fix as soon as it comes. Passing the
		// handler's looper runs the callbacks on the handler's thread.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
				0, new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						// The listener removes itself before it posts, so a request ends after its
						// first result.
						locationManager.removeUpdates(this);
						Message msg = handler.obtainMessage(1);
						Bundle data = new Bundle();
						data.putDouble("lat", location.getLatitude());
						data.putDouble("lng", location.getLongitude());
						msg.setData(data);
						handler.sendMessage(msg);
					}

					@Override
					public void onProviderDisabled(String provider) {
						locationManager.removeUpdates(this);
						handler.sendEmptyMessage(0);
					}
				}, handler.getLooper());
	}
}
