package com.renvozo.library.media.camera.component.focusmanager.detector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells when the phone moves, from the accelerometer: the change of acceleration between two
 * readings (in g) is the movement level; a level above the threshold is reported as a movement,
 * and the first reading below it after a movement as the movement having stopped.
 */
public class MovementDetector implements SensorEventListener {

    public interface MovementDetectorListener {

        void onMovementStopped();

        void onMovement(float level);
    }

    private final SensorManager sensorManager;
    private final MovementDetectorListener listener;
    private volatile float threshold = 0.3f;
    private final float[] last = new float[3];
    private boolean hasLast;
    private boolean moving;
    private boolean started;

    public MovementDetector(Context context, MovementDetectorListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    /** Starts listening to the accelerometer (does nothing on a device without one). */
    public synchronized void start() {
        if (started || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return;
        }
        hasLast = false;
        moving = false;
        started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        sensorManager.unregisterListener(this);
        started = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null || event.values == null || event.values.length < 3) {
            return;
        }
        float[] v = event.values;
        if (!hasLast) {
            System.arraycopy(v, 0, last, 0, 3);
            hasLast = true;
            return;
        }
        float dx = v[0] - last[0];
        float dy = v[1] - last[1];
        float dz = v[2] - last[2];
        System.arraycopy(v, 0, last, 0, 3);
        float level = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) / SensorManager.GRAVITY_EARTH;
        if (level > threshold) {
            moving = true;
            if (listener != null) {
                listener.onMovement(level);
            }
        } else if (moving) {
            moving = false;
            if (listener != null) {
                listener.onMovementStopped();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
