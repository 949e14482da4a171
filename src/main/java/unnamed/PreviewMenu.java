/*
 * Shows a share panel over the viewer's root and fills it with one row per activity that accepts
 * an ACTION_SEND of the file. share closes any earlier panel, builds the intent around a content
 * URI that grants read access, and inflates one row for each matching activity; if there are none,
 * the empty notice shows instead. A row starts its own activity with a copy of the intent and then
 * closes the panel. fitPanel sizes the panel when it is built and again on each configuration
 * change.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;

import java.io.File;
import java.util.List;

/**
 * The full-screen viewer's share menu: a panel at the bottom listing the apps that take the file;
 * picking one sends the file to it. A tap beside the panel closes it.
 */
public class PreviewMenu {
    private final BaseActivity host;
    private final FrameLayout root;
    private PageView page;
    private LinearLayout panel;

    public PreviewMenu(BaseActivity host, FrameLayout root) {
        this.host = host;
        this.root = root;
    }

    public void share(String path) {
        dismiss();
        String type = StringUtils.isVideo(path) ? "video/*" : "image/*";
        Uri uri = FileUris.getContentUri(host, type, new File(path));
        final Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        page = new PageView(host);
        panel = (LinearLayout) LayoutInflater.from(host).inflate(R.layout.share_menu, page, false);
        List<ResolveInfo> targets = host.getPackageManager().queryIntentActivities(send, 0);
        // With an empty list, the none notice shows and no rows are added.
        panel.findViewById(R.id.tv_share_none).setVisibility(targets.isEmpty() ? View.VISIBLE : View.GONE);
        for (final ResolveInfo target : targets) {
            TextView row = (TextView) LayoutInflater.from(host).inflate(R.layout.share_menu_item, panel, false);
            row.setText(target.loadLabel(host.getPackageManager()));
            row.setOnClickListener(v -> {
                // Copying send keeps setClassName from changing the intent that the other rows
                // share.
                host.startActivity(new Intent(send).setClassName(target.activityInfo.packageName, target.activityInfo.name));
                dismiss();
            });
            panel.addView(row);
        }
        page.addView(panel);
        page.setOnClickListener(v -> dismiss());
        fitPanel();
        page.show();
    }

    public boolean isShowing() {
        return page != null && page.isShowing();
    }

    /** Hides the menu at once; the next share or dismiss takes it away. */
    public void hide() {
        if (page != null) {
            page.setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        if (page != null) {
            // Setting page to null makes isShowing false and turns later dismiss calls into
            // no-ops.
            page.close();
            page = null;
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        // fitPanel reads the orientation from the host's resources, not from newConfig.
        fitPanel();
    }

    /** Full width in portrait; in landscape, half of the viewer, centred. */
    private void fitPanel() {
        if (panel == null) {
            return;
        }
        boolean landscape = host.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // In landscape with a 1920-pixel root, the width is 960; before the root is laid out
        // (width 0), the panel falls back to full width.
        int width = landscape && root.getWidth() > 0 ? root.getWidth() / 2 : FrameLayout.LayoutParams.MATCH_PARENT;
        panel.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }
}
