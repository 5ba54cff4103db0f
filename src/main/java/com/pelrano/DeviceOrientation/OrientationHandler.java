/*
 * Turns accelerometer and magnetometer readings into device pitch and roll, published through two
 * LiveData objects. The handler observes the given lifecycle: it registers for both sensors on
 * resume and unregisters on pause, so values update only while the owner is resumed. Each sensor
 * event stores the latest reading of its type. Once both types have arrived, every event computes
 * the orientation again.
 */
package com.pelrano.DeviceOrientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

public class OrientationHandler implements SensorEventListener, LifecycleObserver {

    private MutableLiveData<Float> pitch, roll;
    private SensorManager sensorManager;
    private Sensor accelerometer, magnetometer;
    /**
     * Latest reading for each sensor. Both stay null until that sensor has reported once, and no
     * orientation is computed before both are set.
     */
    private float[] mGravity = null;
    private float[] mGeomagnetic = null;


    public OrientationHandler(Context context, Lifecycle lifecycle) {
        //Get sensor manager
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        //Get accelerometer and magnetometer sensors from sensor manager
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        //Register observer to the lifecycle
        lifecycle.addObserver(this);

        //Initialize LiveData objects.
        pitch = new MutableLiveData<>();
        // setValue must run on the main thread, so the constructor must be called there. Pitch
        // starts at -1 and roll at 0 until the first orientation is computed.
        pitch.setValue(-1F);
        roll = new MutableLiveData<>();
        roll.setValue(0F);
    }

    public MutableLiveData<Float> getPitch(){
        return pitch;
    }

    public MutableLiveData<Float> getRoll(){
        return roll;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        //Update sensor values.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            mGravity = event.values;
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mGeomagnetic = event.values;
        if (mGravity != null && mGeomagnetic != null) {
            //Calculate the devices orientation.
            float[] R = new float[9];
            float[] I = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            // When getRotationMatrix returns false, pitch and roll keep their previous values.
            if (success) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);
                // getOrientation fills azimuth, pitch and roll in radians, so indexes 1 and 2 hold
                // pitch and roll. For example, a device lying flat gives values near 0 for both.
                pitch.setValue(orientation[1]);
                roll.setValue(orientation[2]);
            }

        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void resume(){
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void pause(){
        // Unregistering without a sensor argument removes this listener from both sensors at once.
        sensorManager.unregisterListener(this);
    }

}
