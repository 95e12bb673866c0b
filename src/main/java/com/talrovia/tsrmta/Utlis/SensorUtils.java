/*
 * Passes orientation sensor readings (azimuth, pitch, roll) to one optional listener. Other
 * overloads also lock or unlock the scroll, rotate and zoom controls of a GoogleMap.
 */
package com.talrovia.tsrmta.Utlis;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;

public class SensorUtils {

	/**
	 * Taken from the context passed to the constructor; used for registering and unregistering the
	 * listener.
	 */
	private SensorManager sensorManager;
	private AngelChangedListener angelChangedListener;
	private Context context;
	/**
	 * Created anew on each registerListenre call. removeListener unregisters whichever instance
	 * was created last.
	 */
	private MySensorListener mySensorListener;
	
	float[] accelerometerValues = new float[3];
	float[] magneticFieldValues = new float[3];
	
	public SensorUtils(Context context){
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public void registerListenre(){
		mySensorListener = new MySensorListener();
		// Events arrive at the game delay rate. They are dropped while no AngelChangedListener is
		// set, but the sensor stays registered until removeListener is called.
		sensorManager.registerListener(mySensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void setAngelChangedListener(AngelChangedListener angelChangedListener){
		this.angelChangedListener = angelChangedListener;
	}
	
	/**
	 * Also disables scroll, rotate and zoom controls on the map, so the user cannot move a map
	 * that the sensor drives.
	 */
	public void setAngelChangedListener(AngelChangedListener angelChangedListener,GoogleMap googleMap){
		this.angelChangedListener = angelChangedListener;
		UiSettings settings = googleMap.getUiSettings();
		settings.setScrollGesturesEnabled(false);
		settings.setRotateGesturesEnabled(false);
		settings.setZoomControlsEnabled(false);
	}
	
	/**
	 * Restores the three controls that the two-argument setter disabled, then drops the listener.
	 */
	public void removeAngelChangedListener(GoogleMap googleMap){
		UiSettings settings = googleMap.getUiSettings();
		settings.setScrollGesturesEnabled(true);
		settings.setRotateGesturesEnabled(true);
		settings.setZoomControlsEnabled(true);
		this.angelChangedListener = null;
	}
	
	public void removeAngelChangedListener(){
		
		this.angelChangedListener = null;
	}
	
	public void removeListener(){
		sensorManager.unregisterListener(mySensorListener);
	}
	
	public interface AngelChangedListener{
		public void onAngelchanged(float azimuth, float pitch, float roll);
	}
	
	class MySensorListener implements SensorEventListener{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();  
			//values[0]:azimuth 方向角该角度值是沿着Z轴正方向顺时针转动的度数，其中，0表示正北，90表示正东，180表示正南，270表示正西。
            //values[1]:pitch 倾斜角该角度值是手机绕着X轴转动时的数值。其中，0表示手机平面和水平面平行，当手机抬头，即相机头部朝北， 顶部朝南时，该角度值为负值，而手机的底部朝北，头部朝南时，该角度值为正值。
            //values[2]:roll 翻转角该角度值是手机绕着Y轴转动时的角度。时，即手机底部朝西，头部朝东时，该角度为负值。
            switch(sensorType)  
            {  
                case Sensor.TYPE_ORIENTATION:  
                   // Checked on every event because the listener can be removed at any time
                   // without unregistering the sensor.
                   if(angelChangedListener != null){
                	   angelChangedListener.onAngelchanged(event.values[0],event.values[1],event.values[2]);
                   }
                    break;  
            }
		}
	}
}
