/*
 * Shows the open panel's home page. The layout is bound to a PanelHomeViewModel, and the four arm
 * buttons each send a state to it. On a fresh start the page loads the status, info, troubles,
 * alarms and events, then starts the timer.
 */
package com.beldevo.tyco.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.comelitgroup.tvtappandroid.R;

import unnamed.FragmentPanelHomeBinding;
import unnamed.PanelHomeViewModel;

/**
 * Home page of the open panel: its state, loaded at once and then polled by PanelHomeViewModel,
 * and the arm buttons (home is STAY on DSC panels).
 */
public class PanelHomeFragment extends Fragment {
    private FragmentPanelHomeBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_panel_home, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        PanelHomeViewModel vm = new ViewModelProvider(this).get(PanelHomeViewModel.class);
        // Uses the view's lifecycle, so bound LiveData stops updating once the view is destroyed.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.setVm(vm);
        // Until dscMode is known it may be null; Boolean.TRUE.equals treats that as false, so HOME
        // is sent.
        binding.btnHome.setOnClickListener(v -> vm.setPanelStatus(Boolean.TRUE.equals(vm.getDscMode().getValue()) ? "STAY" : "HOME"));
        binding.btnAway.setOnClickListener(v -> vm.setPanelStatus("AWAY"));
        binding.btnNight.setOnClickListener(v -> vm.setPanelStatus("NIGHT"));
        binding.btnDisarm.setOnClickListener(v -> vm.setPanelStatus("DISARM"));
        // The ViewModelProvider keeps the same ViewModel across recreation, so the loads are not
        // repeated then.
        if (savedInstanceState == null) {
            vm.loadPanelStatus();
            vm.loadPanelInfo();
            vm.loadTroubles(requireContext());
            vm.loadAlarms(requireContext());
            vm.loadPanelEvents();
        }
        // Runs on every view creation, including after recreation.
        vm.startTimer(requireContext());
    }
}
