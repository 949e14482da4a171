/*
 * Each call builds a fresh list of checked ComboItems, one per colour. Each item holds the
 * colour's index as its value, the key as its other value and the localized name as its text.
 */
package unnamed;

import com.beldevo.configure.ComboItem;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.List;

/** The plate colours a vehicle search can filter on, all checked at first. */
public class PlateColorHelper {
    /**
     * The one shared instance callers use.
     */
    public static final PlateColorHelper instance = new PlateColorHelper();

    /**
     * KEYS and NAMES are parallel: the same index is the same colour, so both arrays must keep
     * equal length and order.
     */
    private static final String[] KEYS = {"blue", "yellow", "white", "black", "green"};
    private static final int[] NAMES = {R.string.Plate_Color_Blue, R.string.Plate_Color_Yellow, R.string.Plate_Color_White,
            R.string.Plate_Color_Black, R.string.Plate_Color_Green};

    public List<ComboItem> getPlateColorItems() {
        List<ComboItem> items = new ArrayList<>();
        for (int i = 0; i < KEYS.length; i++) {
            ComboItem item = new ComboItem();
            // Example: yellow becomes value 1, other value "yellow".
            item.iItemValue = i;
            item.iStrOtherValue = KEYS[i];
            item.iItemString = AppContextHolder.INSTANCE.getContext().getString(NAMES[i]);
            item.bchecked = true;
            items.add(item);
        }
        return items;
    }
}
