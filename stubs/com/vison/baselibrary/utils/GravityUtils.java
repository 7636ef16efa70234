// Stand-in for the maker's SDK tilt control: the accelerometer moves a stick away from centre,
// a full 45 degree tilt reaching its end.
package com.vison.baselibrary.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.vison.baselibrary.widgets.RockerView;

public class GravityUtils implements SensorEventListener {
    private static final float FULL_TILT = SensorManager.GRAVITY_EARTH * 0.707f;
    private final SensorManager sensorManager;
    private RockerView rockerView;

    public GravityUtils(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean startGravityControl(RockerView rockerView) {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) return false;
        this.rockerView = rockerView;
        return sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void closeGravityControl() {
        sensorManager.unregisterListener(this);
        if (rockerView != null) {
            rockerView.setXV(rockerView.getMaxX() / 2);
            rockerView.setYV(rockerView.getMaxY() / 2);
            rockerView.Refresh();
            rockerView = null;
        }
    }

    /** Landscape: tilting the top edge away (values[0] down) is forward, the right edge down is right. */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (rockerView == null) return;
        float right = event.values[1] / FULL_TILT, forward = -event.values[0] / FULL_TILT;
        rockerView.setXV(rockerView.getMaxX() / 2 + Math.round(right * rockerView.getMaxX() / 2));
        rockerView.setYV(rockerView.getMaxY() / 2 + Math.round(forward * rockerView.getMaxY() / 2));
        rockerView.Refresh();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
