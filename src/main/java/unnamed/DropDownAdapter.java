/*
 * Spinner adapter whose drop-down views can be given a theme.
 */
package unnamed;

import android.content.res.Resources;
import android.widget.SpinnerAdapter;

public interface DropDownAdapter extends SpinnerAdapter {
  void setDropDownViewTheme(Resources.Theme theme);

  Resources.Theme getDropDownViewTheme();
}
