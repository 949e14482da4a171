/*
 * requestPermission returns true at once when the permission is already held. Otherwise it
 * registers a one-time launcher, starts the system request and emits the answer once.
 */
package unnamed;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.SingleSubject;

/** Asks the system for one permission at once; the answer is whether it is granted. */
public class PermissionRequester {
    private final ComponentActivity activity;

    public PermissionRequester(ComponentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> requestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(true);
        }
        SingleSubject<Boolean> answer = SingleSubject.create();
        // A one-element array lets the callback reach its own launcher, which a lambda cannot
        // capture before assignment.
        ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        // The key is the permission name, so requests for the same permission share a key.
        launcher[0] = activity.getActivityResultRegistry().register("PermissionRequester#" + permission,
                new ActivityResultContracts.RequestPermission(), granted -> {
                    // Unregisters before answering, so each launcher serves exactly one answer.
                    launcher[0].unregister();
                    answer.onSuccess(granted);
                });
        launcher[0].launch(permission);
        // A SingleSubject emits one value and completes, and it keeps that value for anyone who
        // subscribes later.
        return answer.toObservable();
    }
}
