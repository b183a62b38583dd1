/*
 * Abstract SensorEventListener that ignores accuracy changes; subclasses must implement
 * onSensorChanged and getPoint, and can use the protected lastX, lastY and lastZ fields.
 */
package gardeNex.SpeedMeasurement;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;

public abstract class Accelerometer implements SensorEventListener {

    protected float lastX, lastY, lastZ;

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    public abstract Point getPoint();
}
