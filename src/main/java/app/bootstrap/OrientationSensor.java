/*
 * Turns accelerometer or gravity readings plus magnetometer readings into screen-aligned
 * acceleration axes and a compass azimuth, and pushes them to one receiver. All state is static,
 * so there is a single shared registration at a time. start looks up the sensors, registers the
 * shared listener and stores the receiver. The listener updates its vectors on each event and
 * calls the receiver, and stop unregisters it. isAvailable caches its answer after the first call
 * and shares the sensor manager field with start.
 */
package app.bootstrap;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;

import app.core.OrientationReceiver;

import java.util.List;

import javax.microedition.lcdui.DisplayManager;
import javax.microedition.midlet.MIDlet;

public class OrientationSensor {
    /**
     * True only when both the gravity-or-accelerometer registration and the magnetometer
     * registration succeeded in start; stop clears it.
     */
    private static boolean registered;
    private static SensorManager mSensorManager;
    private static Sensor accelerometer;
    private static Sensor magnetometer;
    private static OrientationReceiver callback;
    private static int rotation;
    /**
     * Null until isAvailable first runs; afterwards it holds the cached answer.
     */
    private static Boolean available;
    private static SensorEventListener listener = new SensorEventListener(){
        private float[] geomagnetic = new float[3];
        private float[] gravity = new float[3];
        private float[] r = new float[9];
        private float[] i = new float[9];
        private float[] outR = new float[9];
        private float azimuth = 0.0f;
        private float x = 0.0f;
        private float y = 0.0f;
        private float z = 0.0f;
        // Low-pass weight: each filtered component becomes 0.97 of its old value plus 0.03 of the
        // new sample, so starting from 0 a reading of 10.0 moves it to 0.3.
        private final float alpha = 0.97f;

        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            if (Sensor.TYPE_ACCELEROMETER == sensorType || Sensor.TYPE_GRAVITY == sensorType) {
                // With no display manager, rotation and axes stay unchanged but the event still
                // reaches the azimuth step. With a manager but no display, the event is dropped
                // before the receiver is called.
                DisplayManager manager = DisplayManager.instance;
                if (manager != null) {
                    Display display = manager.display;
                    if (display == null) {
                        return;
                    }
                    rotation = display.getRotation();
                    this.gravity[0] = this.alpha * this.gravity[0] + (1.0f - this.alpha) * event.values[0];
                    this.gravity[1] = this.alpha * this.gravity[1] + (1.0f - this.alpha) * event.values[1];
                    this.gravity[2] = this.alpha * this.gravity[2] + (1.0f - this.alpha) * event.values[2];
                    // The unfiltered sample is rotated into screen axes by display rotation; for
                    // rotation 1 a reading (2, 5, 9) gives x = -5, y = 2, z = 9. Other rotation
                    // values leave the axes as they were.
                    switch (rotation) {
                        case 0: {
                            this.x = event.values[0];
                            this.y = event.values[1];
                            this.z = event.values[2];
                            break;
                        }
                        case 1: {
                            this.y = event.values[0];
                            this.x = -event.values[1];
                            this.z = event.values[2];
                            break;
                        }
                        case 2: {
                            this.x = -event.values[0];
                            this.y = -event.values[1];
                            this.z = event.values[2];
                            break;
                        }
                        case 3: {
                            this.y = -event.values[0];
                            this.x = event.values[1];
                            this.z = event.values[2];
                        }
                    }
                }
            }
            if (Sensor.TYPE_MAGNETIC_FIELD == sensorType) {
                this.geomagnetic[0] = this.alpha * this.geomagnetic[0] + (1.0f - this.alpha) * event.values[0];
                this.geomagnetic[1] = this.alpha * this.geomagnetic[1] + (1.0f - this.alpha) * event.values[1];
                this.geomagnetic[2] = this.alpha * this.geomagnetic[2] + (1.0f - this.alpha) * event.values[2];
            }
            // Azimuth is derived only from the filtered vectors; when getRotationMatrix returns
            // false it keeps its previous value.
            if (this.gravity != null && this.geomagnetic != null && SensorManager.getRotationMatrix(this.r, this.i, this.gravity, this.geomagnetic)) {
                SensorManager.remapCoordinateSystem(this.r, SensorManager.AXIS_X, SensorManager.AXIS_Z, this.outR);
                float[] orientation = new float[3];
                SensorManager.getOrientation(this.outR, orientation);
                // orientation[0] is in radians; it is rounded to whole degrees and shifted into
                // 0..359, so -90 becomes 270 and 45 stays 45.
                this.azimuth = (float)Math.round(Math.toDegrees(orientation[0]));
                this.azimuth = (this.azimuth + 360.0f) % 360.0f;
            }
            // The receiver is called on every event of either kind, with the latest axes and
            // azimuth.
            OrientationSensor.callback.onOrientation(this.x, this.y, this.z, this.azimuth);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static int getRotation() {
        return rotation;
    }

    /**
     * Reports whether any accelerometer is listed. With no context the answer is false, and the
     * result is cached either way.
     */
    public static boolean isAvailable() {
        if (available == null) {
            Context context = MIDlet.getContext();
            if (context != null) {
                mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
                List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                boolean isAvailable = list.size() > 0;
                available = isAvailable;
            } else {
                available = Boolean.FALSE;
            }
        }
        return available;
    }

    /**
     * Prefers the gravity sensor and falls back to the raw accelerometer when that registration
     * fails. MIDlet.getContext() must be non-null here. The receiver is stored only after the
     * listener is registered.
     */
    public static void start(OrientationReceiver receiver) {
        mSensorManager = (SensorManager)MIDlet.getContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        registered = mSensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        if (!registered) {
            accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            registered = mSensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        registered = registered && mSensorManager.registerListener(listener, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        rotation = ((MIDlet)MIDlet.getContext()).getDisplayRotation();
        callback = receiver;
    }

    /**
     * Unregisters the shared listener from every sensor it was registered for; any exception from
     * the manager is swallowed.
     */
    public static void stop() {
        registered = false;
        try {
            if (mSensorManager != null && listener != null) {
                mSensorManager.unregisterListener(listener);
            }
        }
        catch (Exception ex) {
            // empty catch block
        }
    }
}
