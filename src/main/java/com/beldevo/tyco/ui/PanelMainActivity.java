/*
 * Holds the open panel's home page in a FrameLayout made in code, with an id so that the fragment
 * manager can place the fragment in it.
 */
package com.beldevo.tyco.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.comelitgroup.tvtappandroid.R;

/**
 * The open panel (PanelSession): its home page.
 */
public class PanelMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.panel_main_content);
        setContentView(content);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.panel_main_content, new PanelHomeFragment()).commitNow();
        }
    }
}
