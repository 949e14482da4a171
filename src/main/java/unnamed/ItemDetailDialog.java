package unnamed;

import android.content.Context;

/**
 * Shows the whole value of an information row in a one-button dialog.
 */
public class ItemDetailDialog {

    public static void show(Context context, String title, String value) {
        new TipDialogBuilder(context).setTitle(title).setTip(value).setSingleButton(true).show();
    }
}
