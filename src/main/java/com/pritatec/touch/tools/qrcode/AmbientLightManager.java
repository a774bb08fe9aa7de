/*
 * start registers for the default light sensor and keeps the CameraManager. Each reading then
 * turns the torch on at 45 lux or less and off at 450 lux or more. stop unregisters and drops the
 * camera, after which readings are ignored.
 */
package com.pritatec.touch.tools.qrcode;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pritatec.touch.tools.qrcode.camera.CameraManager;

/**
 * Turns the torch on in the dark and off again in bright light while the scanner runs.
 */
public final class AmbientLightManager implements SensorEventListener {

    private static final float TOO_DARK_LUX = 45.0f;
    /**
     * Between the two limits the torch keeps its state, so light near one limit does not toggle
     * it; at 200 lux nothing changes.
     */
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final Context context;
    private CameraManager cameraManager;
    private Sensor lightSensor;

    public AmbientLightManager(Context context) {
        this.context = context;
    }

    public void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensors.getDefaultSensor(Sensor.TYPE_LIGHT);
        // On a device without a light sensor no readings arrive, so the torch is never touched.
        if (lightSensor != null) {
            sensors.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        // Unregisters only if start found a sensor; a second stop, or stop without start, only
        // clears the camera.
        if (lightSensor != null) {
            ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            lightSensor = null;
        }
        cameraManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A light sensor reports lux in values[0].
        float lux = event.values[0];
        // Readings that arrive after stop find no camera and change nothing.
        if (cameraManager != null) {
            if (lux <= TOO_DARK_LUX) {
                cameraManager.setTorch(true);
            } else if (lux >= BRIGHT_ENOUGH_LUX) {
                cameraManager.setTorch(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
