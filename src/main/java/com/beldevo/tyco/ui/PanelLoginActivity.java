/*
 * Lets the user open one of the account's panels. loadPanels fills the ViewModel's list. The open
 * button passes the chosen panel's serial and the typed user code to openPanel. When the opened
 * LiveData turns true, the activity moves to PanelMainActivity.
 */
package com.beldevo.tyco.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.beldevo.tyco.data.bean.Panel;
import com.comelitgroup.tvtappandroid.R;

import java.util.List;

import unnamed.ActivityPanelLoginBinding;
import unnamed.PanelLoginViewModel;

/**
 * Opens a panel of the account: the user picks it and types a panel user code; the panel the cloud
 * opens is shown on PanelMainActivity, a refused code shows the cloud's message.
 */
public class PanelLoginActivity extends AppCompatActivity {
    private ActivityPanelLoginBinding binding;
    private PanelLoginViewModel vm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_panel_login);
        vm = new ViewModelProvider(this).get(PanelLoginViewModel.class);
        binding.setLifecycleOwner(this);
        binding.setVm(vm);
        binding.btnOpen.setOnClickListener(v -> openPanel());
        vm.getOpened().observe(this, opened -> {
            if (opened) {
                // finish takes this screen off the back stack, so leaving the panel does not
                // return to the code entry.
                startActivity(new Intent(this, PanelMainActivity.class));
                finish();
            }
        });
        vm.loadPanels();
    }

    private void openPanel() {
        List<Panel> panels = vm.getPanels().getValue();
        // The list is null until loadPanels delivers it; a tap before then, or on an account with
        // no panels, only shows the no-panel text.
        if (panels == null || panels.isEmpty()) {
            binding.tvError.setText(R.string.tyco_no_panel);
            return;
        }
        // getSelectedItemPosition gives -1 when nothing is selected; Math.max turns that into 0,
        // the first panel.
        Panel panel = panels.get(Math.max(0, binding.spPanel.getSelectedItemPosition()));
        vm.openPanel(panel.getPanel_serial(), binding.etUserCode.getText().toString());
    }
}
