/*
 * Listens through OrientationHelper to the rotation-vector sensor and passes each reading on to
 * the listener as a rotation matrix.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/** Reports the device's rotation (a 4x4 rotation matrix) while enabled, for fish-eye views. */
public class RotationSensorHelper extends OrientationHelper {
    private final Listener listener;

    public interface Listener {
        void onRotationChanged(float[] matrix);
    }

    public RotationSensorHelper(Context context, Listener listener) {
        super(context, Sensor.TYPE_ROTATION_VECTOR);
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A 16-value array makes getRotationMatrixFromVector fill a 4x4 matrix instead of a 3x3
        // one, and a new array per event lets the listener keep it.
        float[] matrix = new float[16];
        SensorManager.getRotationMatrixFromVector(matrix, event.values);
        listener.onRotationChanged(matrix);
    }
}
