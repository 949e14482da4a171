/*
 * Builds DropView, DialogSpinner and UICHTextView directly on a bare Robolectric activity, feeds
 * them SpinnerItem lists from items, and checks selection, listener calls, pending choices and
 * backgrounds through the controls' fields and adapters.
 */
package com.beldevo.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;

import com.comelitgroup.tvtappandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.SpinnerItem;

/** The choice rules of the drop-down field and of the spinner dialog, and the check box text. */
@RunWith(RobolectricTestRunner.class)
public class SpinnerControlsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Values follow the position: the first text gets 10, the second 20, and so on, so "Yard" in
     * "Door", "Yard", "Hall" carries 20.
     */
    private static ArrayList<SpinnerItem> items(String... texts) {
        ArrayList<SpinnerItem> list = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            SpinnerItem item = new SpinnerItem();
            item.text = texts[i];
            item.value = (i + 1) * 10;
            list.add(item);
        }
        return list;
    }

    @Test
    public void theDropFieldSelectsByValueAndATappedRowReplacesTheText() {
        DropView drop = new DropView(activity);
        drop.setLayoutParams(new AbsoluteLayout.LayoutParams(400, 60, 0, 0));
        drop.configure(400, 3, R.drawable.arrow_right, true, 1, Color.GRAY, false, true);
        drop.initLayout();
        drop.setValues(items("Door", "Yard", "Hall"));

        // Value 20 belongs to the second item, so its text is shown.
        drop.selectByValue(20);
        assertEquals("Yard", drop.getText2());
        assertEquals(20, drop.getSelectedValue());
        // No item has 99, so the selection is cleared: the text and selected text are empty and
        // the value is 0.
        drop.selectByValue(99);
        assertEquals("", drop.getText2());
        assertEquals(0, drop.getSelectedValue());
        assertEquals("", drop.getSelectedText());

        List<Integer> told = new ArrayList<>();
        drop.setItemInterface((parent, adapter, position, id) -> told.add(position));
        // A tapped row both replaces the shown text and calls the listener with its position, 2.
        drop.adapter.getView(2, null, drop.listView).performClick();
        assertEquals("Hall", drop.getText2());
        assertEquals("Hall", drop.getSelectedText());
        assertEquals(List.of(2), told);

        // Once disabled, a tap on the arrow must not open the popup.
        drop.setEnabledState(false);
        drop.triangleLayout.performClick();
        assertFalse(drop.popupWindow.isShowing());
    }

    @Test
    public void theSpinnerDialogKeepsChoicesUntilOkAndOkWithNoneTakesAll() {
        DialogSpinner spinner = new DialogSpinner(activity);
        spinner.setLayoutParams(new AbsoluteLayout.LayoutParams(600, 80, 0, 0));
        spinner.setSpinnerData("Channels", 200, true, 7);
        spinner.initViews();
        spinner.setMultipleChoiceWithOKBtn(true);
        ArrayList<SpinnerItem> channels = items("A", "B", "C");
        // setValues keeps this list, so the items' checked flags show what OK has committed.
        spinner.setValues(channels);

        spinner.showPopup();
        BaseAdapter rows = spinner.adapter;
        rows.getView(0, null, spinner.listView).performClick();
        rows.getView(2, null, spinner.listView).performClick();
        // Taps only mark the dialog's pending choice; the item stays unchecked until OK.
        assertFalse(channels.get(0).checked);
        spinner.okButton.performClick();
        assertTrue(channels.get(0).checked && !channels.get(1).checked && channels.get(2).checked);
        assertEquals("A,C", spinner.getSelectedText());
        assertFalse(spinner.dropDialog.isShowing());

        spinner.showPopup();
        rows.getView(1, null, spinner.listView).performClick();
        // Dismissing without OK drops the pending tick on B.
        spinner.dropDialog.dismiss();
        assertFalse(channels.get(1).checked);

        // The pending choice starts from the committed A and C, so tapping rows 0 and 2 unticks
        // both. OK with nothing ticked then checks every item and shows the open-all text.
        spinner.showPopup();
        rows.getView(0, null, spinner.listView).performClick();
        rows.getView(2, null, spinner.listView).performClick();
        spinner.okButton.performClick();
        assertTrue(channels.get(0).checked && channels.get(1).checked && channels.get(2).checked);
        assertEquals(activity.getString(R.string.UIPushConfigureView_Open_All), spinner.getSelectedText());

        // select-all on and off again unticks every row, and OK confirms the one ticked then
        spinner.showPopup();
        // Select-all on and then off leaves every row unticked before row 1 is tapped.
        spinner.tickButton.performClick();
        spinner.tickButton.performClick();
        assertFalse(((SpinnerItem) rows.getItem(1)).checked);
        rows.getView(1, null, spinner.listView).performClick();
        spinner.okButton.performClick();
        assertTrue(!channels.get(0).checked && channels.get(1).checked && !channels.get(2).checked);
    }

    @Test
    public void aCheckTextShowsItsStateOnlyInTickOrSwitchStyle() {
        UICHTextView text = new UICHTextView(activity, null);
        // In the default style, checking leaves a plain colour background.
        text.setChecked(true);
        assertTrue(text.getBackground() instanceof ColorDrawable);
        // Style 3 shows the switch drawables; toggling from checked gives unchecked and
        // switch_close.
        text.style = 3;
        text.toggle();
        assertFalse(text.checked);
        assertEquals(R.drawable.switch_close, shadowOf(text.getBackground()).getCreatedFromResId());
        // Style 2 shows the tick drawables; toggling again checks it, giving tick_on.
        text.style = 2;
        text.toggle();
        assertEquals(R.drawable.tick_on, shadowOf(text.getBackground()).getCreatedFromResId());
    }
}
