/*
 * Fills the panel login screen from its view model. The error text goes to tvError and the panel
 * list goes to the spinner, whose adapter is rebuilt only when a different list object arrives.
 * Until setVm supplies a view model, bind does nothing, so the views keep whatever the layout gave
 * them.
 */
package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.beldevo.tyco.data.bean.Panel;
import com.comelitgroup.tvtappandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding of activity_panel_login to PanelLoginViewModel: the account's panels in the spinner (by
 * name, else serial) and the cloud's error message.
 */
public class ActivityPanelLoginBinding extends LiveDataBinding {
    public final Spinner spPanel;
    public final EditText etUserCode;
    public final Button btnOpen;
    public final TextView tvError;
    private PanelLoginViewModel vm;
    private List<Panel> shownPanels;

    public ActivityPanelLoginBinding(DataBindingComponent component, View root) {
        super(component, root, 2);
        spPanel = root.findViewById(R.id.sp_panel);
        etUserCode = root.findViewById(R.id.et_user_code);
        btnOpen = root.findViewById(R.id.btn_open);
        tvError = root.findViewById(R.id.tv_error);
    }

    public void setVm(PanelLoginViewModel vm) {
        this.vm = vm;
        invalidateAll();
    }

    @Override
    void bind() {
        if (vm == null) {
            return;
        }
        tvError.setText(read(0, vm.getErrorText()));
        List<Panel> panels = read(1, vm.getPanels());
        // The lists are compared by identity, so the same list object emitted again leaves the
        // adapter and the current selection untouched. A null list keeps the last panels shown.
        if (panels != null && panels != shownPanels) {
            shownPanels = panels;
            List<String> names = new ArrayList<>();
            for (Panel panel : panels) {
                // An empty alias shows the serial instead; e.g. alias "" with serial "A1" shows
                // "A1".
                names.add(panel.getAlias().isEmpty() ? panel.getPanel_serial() : panel.getAlias());
            }
            spPanel.setAdapter(new ArrayAdapter<>(spPanel.getContext(), android.R.layout.simple_spinner_item, names));
        }
    }
}
