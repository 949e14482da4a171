/*
 * Base activity with empty hooks for subclasses: events of the types passed to initRxBus arrive in
 * onRxBusEvent, and network changes arrive in the two net methods.
 */
package unnamed;

import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * An activity that receives RxBus events on the main thread while it lives, and hears of network
 * changes.
 */
public class RxActivity extends AppCompatActivity implements ConnectionManager.NetListener {
    private final CompositeDisposable rxBusDisposables = new CompositeDisposable();

    /**
     * Each call adds a separate subscription, so calling it twice for one type delivers each event
     * twice. Events posted before the call are missed, since the bus's PublishSubject replays
     * nothing.
     */
    public void initRxBus(Class<? extends RxBusEvent> eventType) {
        rxBusDisposables.add(RxBus.getInstance().toObservable(eventType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRxBusEvent));
    }

    public void onRxBusEvent(RxBusEvent event) {
    }

    @Override
    public void onNetConnected(Boolean isConnected, NetworkInfo info) {
    }

    @Override
    public void onNetLoss(NetworkInfo info) {
    }

    @Override
    protected void onDestroy() {
        // Ends every subscription before the activity goes, so no event reaches a destroyed
        // activity.
        rxBusDisposables.clear();
        super.onDestroy();
    }
}
