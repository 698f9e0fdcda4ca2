/*
 * Listens to the default accelerometer between start and stop and turns strong readings into
 * onShake calls; pause does the same as stop.
 */
package com.lorbevex.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer shake detector: a jolt well above gravity calls the listener, at most once per
 * second.
 */
public class ShakeManager implements SensorEventListener {

	// Acceleration, in m/s², beyond which a reading counts as a shake.
	private static final float SHAKE_THRESHOLD = 15f;
	/**
	 * The minimum gap, in milliseconds, between two reported shakes.
	 */
	private static final long SHAKE_INTERVAL = 1000;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	/**
	 * Updated whenever a reading passes both checks, even with no listener set, so the one-second
	 * gap applies regardless.
	 */
	private long lastShakeTime = 0;

	public ShakeManager(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void pause() {
		stop();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// This is the magnitude of the whole vector, gravity included. At rest about 9.8 stays
		// under 15, while (10, 5, 12) gives about 16.4 and counts.
		double force = Math.sqrt(x * x + y * y + z * z);
		long now = System.currentTimeMillis();
		if (force > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
			lastShakeTime = now;
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		public void onShake();
	}
}
