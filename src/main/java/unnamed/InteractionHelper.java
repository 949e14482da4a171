package unnamed;

import android.app.Activity;

/** Carries out "connect all" of the device list: every saved device that is not connected connects. */
public class InteractionHelper {
    public void connectAll(Activity activity) {
        DeviceManager.INSTANCE.initDevices(activity);
    }
}
