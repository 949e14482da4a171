/*
 * Drives ModifyDevicePassActivity under Robolectric with no device behind it. open picks modify or
 * find mode through the intent extra, type fills a field by id, and the tests read the strength
 * bar's level and the modify button's enabled state. Each test builds its own activity, so no
 * state passes between tests.
 */
package com.beldevo.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.beldevo.skin.PasswordLevelView;
import com.comelitgroup.tvtappandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The password rules of the device password screen: the strength bar of a new password and the
 * account password a reset needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ModifyDevicePassActivityTest {

    /**
     * The extra key must match the one the activity reads. setup() runs the lifecycle up to
     * resume, so the views exist before any typing.
     */
    private static ModifyDevicePassActivity open(int mode) {
        Intent intent = new Intent().putExtra("ModifyDevicePassActivityKeyType", mode);
        return Robolectric.buildActivity(ModifyDevicePassActivity.class, intent).setup().get();
    }

    private static void type(ModifyDevicePassActivity page, int field, String text) {
        ((EditText) page.findViewById(field)).setText(text);
    }

    @Test
    public void theStrengthBarRisesWithLengthAndKindsOfCharacters() {
        ModifyDevicePassActivity page = open(ModifyDevicePassActivity.Companion.getMODE_MODIFY());
        PasswordLevelView bar = page.findViewById(R.id.password_level);
        // Pairs with levels by index. "abcdefgh" has only lowercase letters and scores 1; adding a
        // digit scores 2, and an uppercase letter as well scores 3. "Ab1!xyz" has four kinds of
        // characters but only seven of them, and it still scores 1.
        String[] passwords = {"Ab1!xyz", "abcdefgh", "abcdefg1", "abcdefG1", "abcdeG1!", "abcdefgG1!xy"};
        int[] levels = {1, 1, 2, 3, 4, 5};
        for (int i = 0; i < passwords.length; i++) {
            type(page, R.id.et_device_new_pass, passwords[i]);
            assertEquals(passwords[i], levels[i], bar.getLevel());
        }
        // Emptying the field brings the bar back to 0.
        type(page, R.id.et_device_new_pass, "");
        assertEquals(0, bar.getLevel());
    }

    @Test
    public void theKeyboardsNextActionOnANewPasswordFieldGoesOn() {
        ModifyDevicePassActivity page = open(ModifyDevicePassActivity.Companion.getMODE_MODIFY());
        ((EditText) page.findViewById(R.id.et_device_new_pass)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The activity is still open after IME_ACTION_NEXT.
        assertFalse(page.isFinishing());
    }

    @Test
    public void aResetNeedsAnAccountPasswordOf8To16VisibleCharactersWithALetterAndADigit() {
        ModifyDevicePassActivity page = open(ModifyDevicePassActivity.Companion.getMODE_FIND());
        // New password and confirmation get equal values first, so in the loops below only the
        // account password field changes the button's state.
        type(page, R.id.et_device_new_pass, "Abcdefg1!x");
        type(page, R.id.et_device_new_pass2, "Abcdefg1!x");
        String[] valid = {"abcdefg1", "abcdefghijklmn12", "12345a!x"};
        // Each case breaks one rule in turn: seven characters, seventeen characters, no digit, no
        // letter, a space.
        String[] invalid = {"abcdef1", "abcdefghijklmno12", "abcdefgh", "12345678", "abcd 1234"};
        for (String password : valid) {
            type(page, R.id.et_device_old_pass, password);
            assertTrue(password, page.findViewById(R.id.btn_modify).isEnabled());
        }
        for (String password : invalid) {
            type(page, R.id.et_device_old_pass, password);
            assertFalse(password, page.findViewById(R.id.btn_modify).isEnabled());
        }
    }
}
