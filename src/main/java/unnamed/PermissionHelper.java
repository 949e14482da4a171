/*
 * show first checks each permission, and when all are held it calls onGranted at once with no UI.
 * Otherwise it clears any earlier request and shows a TipDialog with the description. Confirm
 * registers a launcher and asks the system, and the system's answer goes to onGranted or onDenied.
 * Cancel goes to onRationale. Only one dialog and one launcher live at a time, and release
 * dismisses and unregisters them.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.res.Resources;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Map;

/**
 * Asks for permissions the app lacks after telling why: granted ones go straight to the callback,
 * otherwise an explanation is shown and, when the user agrees, the system asks.
 */
public class PermissionHelper {
    private final ComponentActivity activity;
    private final PermissionCallback callback;
    private TipDialog rationale;
    private ActivityResultLauncher<String[]> launcher;

    /** For a popup: context is the activity it is shown in. */
    public PermissionHelper(android.content.Context context, PermissionCallback callback) {
        // context must be a ComponentActivity, or this cast throws ClassCastException.
        this((ComponentActivity) context, callback);
    }

    public PermissionHelper(ComponentActivity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** The description followed by the names of the permissions, one a line. */
    public static String buildDescription(Resources res, List<Integer> nameIds, int descId) {
        // Example: description "Needs:" with camera and microphone names gives
        // "Needs:\nCamera\nMicrophone".
        StringBuilder text = new StringBuilder(res.getString(descId));
        for (int id : nameIds) {
            text.append('\n').append(res.getString(id));
        }
        return text.toString();
    }

    public void show(String description, List<String> permissions, int requestCode, String param) {
        // An empty list counts as all granted, so onGranted runs without any dialog.
        if (allGranted(permissions)) {
            callback.onGranted(requestCode, param);
            return;
        }
        // Clears the previous dialog and launcher, so a new show replaces an earlier request.
        release();
        rationale = new TipDialog(activity);
        rationale.setTitleVisible(false);
        rationale.setContent(description);
        rationale.setOnDialogClickListener(new TipDialog.OnDialogClickListener() {
            @Override
            public void onConfirm(int resultCode) {
                rationale.dismiss();
                request(permissions, requestCode, param);
            }

            @Override
            public void onCancel() {
                rationale.dismiss();
                callback.onRationale(requestCode, param);
            }
        });
        rationale.show();
    }

    public void release() {
        if (rationale != null && rationale.isShowing()) {
            rationale.dismiss();
        }
        rationale = null;
        if (launcher != null) {
            launcher.unregister();
            launcher = null;
        }
    }

    private void request(List<String> permissions, int requestCode, String param) {
        // The registry is used directly, so registering works at any point in the activity's life.
        // The key carries this helper's identity hash, and the launcher stays registered until
        // release.
        launcher = activity.getActivityResultRegistry().register("PermissionHelper#" + System.identityHashCode(this),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    // Granted only when the map is non-empty and holds no false. Example:
                    // {CAMERA=true, RECORD_AUDIO=false} goes to onDenied. An empty map, as from an
                    // interrupted request, also goes to onDenied.
                    if (!result.isEmpty() && !result.containsValue(false)) {
                        callback.onGranted(requestCode, param);
                    } else {
                        callback.onDenied(requestCode, param);
                    }
                });
        launcher.launch(permissions.toArray(new String[0]));
    }

    private boolean allGranted(List<String> permissions) {
        for (String permission : permissions) {
            // A single permission not granted ends the check with false.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
