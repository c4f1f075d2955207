/*
 * Lets FloatListener callers follow the orientation sensor's first value. Each one is wrapped in
 * its own SensorEventListener, and the wrapper is kept in a map so it can be unregistered later.
 */
package app.bootstrap;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.core.FloatListener;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class SensorListenerRegistry {
    private SensorManager sensorManager;
    /**
     * Maps each FloatListener to its wrapper. Registering the same FloatListener again replaces
     * the entry, so unregister can then reach only the latest wrapper.
     */
    private Hashtable listeners = new Hashtable();

    private SensorListenerRegistry() {
        this.sensorManager = (SensorManager)MIDlet.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static SensorListenerRegistry create() {
        return new SensorListenerRegistry();
    }

    /**
     * Only values[0] of each orientation event is forwarded, at SENSOR_DELAY_UI rate.
     */
    public void register(final FloatListener floatListener) {
        SensorEventListener listener = new SensorEventListener(){

            @Override
            public void onSensorChanged(SensorEvent event) {
                float[] values = event.values;
                if (values != null) {
                    floatListener.onFloat(values[0]);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        this.listeners.put(floatListener, listener);
        this.sensorManager.registerListener(listener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Does nothing for a listener that was never registered or was already removed.
     */
    public void unregister(FloatListener floatListener) {
        SensorEventListener listener = (SensorEventListener)this.listeners.remove(floatListener);
        if (listener != null) {
            // The map entry is removed, so the wrapper and the listener are no longer referenced
            // after unregistering.
            this.sensorManager.unregisterListener(listener);
        }
    }

}
