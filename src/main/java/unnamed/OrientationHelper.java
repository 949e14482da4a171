package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows a sensor of the device while enabled. disable() reports whether it was listening, so a
 * caller that fixes the screen's orientation knows the sensor no longer turns it.
 */
public abstract class OrientationHelper implements SensorEventListener {
    private final SensorManager sensorManager;
    private final int sensorType;
    private boolean enabled;

    public OrientationHelper(Context context, int sensorType) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorType = sensorType;
    }

    public void enable() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(sensorType);
        if (!enabled && sensor != null) {
            enabled = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public boolean disable() {
        if (!enabled) {
            return false;
        }
        sensorManager.unregisterListener(this);
        enabled = false;
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
