/*
 * Keeps the latest accelerometer and orientation readings in one shared instance. getInstance
 * creates it on first use, and setServise must run next: it takes the sensor manager from the
 * given activity and registers one listener for the first sensor of each kind. The listener writes
 * each event into per-axis fields and arrays, and the getters read them back without locking.
 */
package garbevan.suumojump.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class SensorUtil {

	private static SensorUtil context = null;
	private static String syncObj = "";

	private SensorManager sensorManager;

	private Context mcontext;
	private Activity mactivity;

	private float mAccelX = 0.0f;
	private float mAccelY = 0.0f;
	private float mAccelZ = 0.0f;

	private float[] mAccel = new float[3];
	private float[] mOrien = new float[3];

	private float mOrienX = 0.0f;
	private float mOrienY = 0.0f;
	private float mOrienZ = 0.0f;

	/**
	 * The second null test inside the lock stops two threads that both passed the first test from
	 * each creating an instance.
	 */
	public static SensorUtil getInstance() {

		if(context != null) return context;

		synchronized (syncObj) {
			if(context != null) return context;

			context = new SensorUtil();
		}

		return context;
	}

	public void setServise(Context altasContext, Activity activity) {
		mactivity = activity;
		mcontext= altasContext;

		sensorManager = (SensorManager)mactivity.getSystemService(Context.SENSOR_SERVICE);

		// If the device reports no sensor of a kind, nothing is registered for it and its readings
		// stay at zero.
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if(sensors.size() > 0) {
			sensorManager.registerListener(
					mSensorAccelerometer,
					sensors.get(0),
					SensorManager.SENSOR_DELAY_GAME);
		}
		sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if(sensors.size() > 0) {
			sensorManager.registerListener(
					mSensorAccelerometer,
					sensors.get(0),
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public float[] getmAccel() {
		return mAccel;
	}

	public float[] getmOrien() {
		return mOrien;
	}

	/**
	 * sensorManager is assigned only in setServise, so this must run after it.
	 */
	public void destroyLisner() {
		sensorManager.unregisterListener(mSensorAccelerometer);
	}

	private final SensorEventListener mSensorAccelerometer = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// ignore implausibly large readings
				if(100.0f < Math.abs(event.values[0])) return;
				// Only X is tested: with X = -120 the whole event is dropped and all three
				// previous values stay, whatever Y and Z are.
				mAccelX = event.values[0];
				mAccelY = event.values[1];
				mAccelZ = event.values[2];
				// The values are copied into the existing three-slot array, so an array obtained
				// earlier from getmAccel sees each update.
				for (int i = 0; i < event.values.length; i++) {
					mAccel[i] = event.values[i];
				}	
			}
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) { 
				mOrienX = event.values[0];
				mOrienY = event.values[1];
				mOrienZ = event.values[2];
				// Here mOrien is made to refer to the event's own values array, so getmOrien
				// returns whichever array the latest orientation event supplied.
				mOrien = event.values;				
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	public float getAccelX() {

		return mAccelX;
	}
	public float getAccelY() {

		return mAccelY;
	}
	public float getAccelZ() {

		return mAccelZ;
	}
	
	public float getOrienX() {

		return mOrienX;
	}
	public float getOrienY() {

		return mOrienY;
	}
	public float getOrienZ() {

		return mOrienZ;
	}

	public Activity getActivity() {
		return mactivity;
	}

	public Context getContext() {
		return mcontext;
	}
}
