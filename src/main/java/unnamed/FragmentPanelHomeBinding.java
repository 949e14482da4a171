/*
 * Looks up the home panel's views once, then bind() copies the view model's values into them. Each
 * value passes through read with its own index from 0 to 14, one for each of the 15 slots given to
 * the superclass. setVm replaces the model and invalidates every slot, so the next bind reads all
 * values again.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.comelitgroup.tvtappandroid.R;

/**
 * Binding of fragment_panel_home to PanelHomeViewModel: connection and partition state, the arm
 * buttons (the active one activated, the home button named for the panel's maker), the last alarm
 * with its camera, the last event and the first trouble.
 */
public class FragmentPanelHomeBinding extends LiveDataBinding {
    public final TextView tvConnectState;
    public final TextView tvPartitionState;
    public final ProgressBar pbLoading;
    public final Button btnHome;
    public final Button btnAway;
    public final Button btnNight;
    public final Button btnDisarm;
    public final TextView tvAlarm;
    public final TextView tvAlarmTime;
    public final TextView tvBind;
    public final TextView tvEvent;
    public final TextView tvEventTime;
    public final TextView tvTrouble;
    private PanelHomeViewModel vm;

    public FragmentPanelHomeBinding(DataBindingComponent component, View root) {
        // 15 must match the read indices used in bind (0 to 14); a new bound value needs a new
        // index and a larger count here.
        super(component, root, 15);
        tvConnectState = root.findViewById(R.id.tv_connect_state);
        tvPartitionState = root.findViewById(R.id.tv_partition_state);
        pbLoading = root.findViewById(R.id.pb_loading);
        btnHome = root.findViewById(R.id.btn_home);
        btnAway = root.findViewById(R.id.btn_away);
        btnNight = root.findViewById(R.id.btn_night);
        btnDisarm = root.findViewById(R.id.btn_disarm);
        tvAlarm = root.findViewById(R.id.tv_alarm);
        tvAlarmTime = root.findViewById(R.id.tv_alarm_time);
        tvBind = root.findViewById(R.id.tv_bind);
        tvEvent = root.findViewById(R.id.tv_event);
        tvEventTime = root.findViewById(R.id.tv_event_time);
        tvTrouble = root.findViewById(R.id.tv_trouble);
    }

    public void setVm(PanelHomeViewModel vm) {
        this.vm = vm;
        // Invalidates all slots so every view is refreshed from the new model, not just the values
        // that changed.
        invalidateAll();
    }

    @Override
    void bind() {
        // With no model nothing is bound, and the views keep whatever they showed before.
        if (vm == null) {
            return;
        }
        setText(tvConnectState, read(0, vm.getConnectStatusRes()));
        setText(tvPartitionState, read(1, vm.getPartitionStatusRes()));
        // The progress bar is removed from the layout (GONE) rather than hidden while not loading.
        pbLoading.setVisibility(isTrue(read(2, vm.getLoading())) ? View.VISIBLE : View.GONE);
        // Only the home button takes its text from the model; each of the four arm buttons gets
        // its activated state from its own flag.
        btnHome.setText(read(3, vm.getPanelLabel()));
        btnHome.setActivated(isTrue(read(4, vm.getHomeActive())));
        btnAway.setActivated(isTrue(read(5, vm.getAwayActive())));
        btnNight.setActivated(isTrue(read(6, vm.getNightActive())));
        btnDisarm.setActivated(isTrue(read(7, vm.getDisarmActive())));
        tvAlarm.setText(read(8, vm.getAlarmText()));
        tvAlarmTime.setText(read(9, vm.getAlarmTime()));
        // The bound-camera row is hidden when no camera is available, but its text is still set
        // below.
        tvBind.setVisibility(isTrue(read(10, vm.getBindAvailable())) ? View.VISIBLE : View.GONE);
        // The text is the localised label, a colon and the name; for example, a label "Bound
        // camera" and a name "Door" give "Bound camera: Door".
        tvBind.setText(tvBind.getResources().getString(R.string.tyco_bound_camera) + ": " + read(11, vm.getBindName()));
        tvEvent.setText(read(12, vm.getPanelEventText()));
        tvEventTime.setText(read(13, vm.getPanelEventTime()));
        tvTrouble.setText(read(14, vm.getTroubleText()));
    }
}
