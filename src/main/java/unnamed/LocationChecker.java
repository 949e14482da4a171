package unnamed;

import android.content.Context;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

/**
 * Whether the phone's location service is on (Android gives Wi-Fi names only then).
 */
public class LocationChecker {
    private static final LocationChecker INSTANCE = new LocationChecker();

    public static LocationChecker getInstance() {
        return INSTANCE;
    }

    public boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }
}
