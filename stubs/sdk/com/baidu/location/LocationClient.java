// Stand-in for the Baidu location SDK's LocationClient: hands its listeners the last location Android's LocationManager knows, with city and address from Android's Geocoder.
package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		locate();
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		if (started)
			locate();
	}

	private void locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location l = option.openGps ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		if (l == null)
			l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// With no last known location this stub calls no listener at all; the Baidu client still
		// calls back, with an error type on the location.
		if (l == null)
			return;
		String city = null;
		String addr = null;
		if ("all".equals(option.addrType)) {
			try {
				List<Address> list = new Geocoder(context).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					city = list.get(0).getLocality();
					addr = list.get(0).getAddressLine(0);
				}
			} catch (IOException e) {
			}
		}
		final BDLocation location = new BDLocation(l.getLatitude(), l.getLongitude(), city, addr);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(location);
			}
		});
	}
}
