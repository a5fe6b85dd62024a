/*
 * Opens SettingActivity afresh with Robolectric each time. It checks that the caller-screen
 * checkbox toggles the stored caller-ID flag and that the next open reads the flag back. It first
 * clears the AppPreferences singleton through reflection, so a value cached by an earlier test
 * cannot leak in.
 */
package com.syteto.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.syteto.pipcallerid.R;
import com.syteto.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The checkbox stores the caller-ID switch and shows it again when reopened. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdSettingTest {

    private CheckBox open() {
        return (CheckBox) Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.chkCallerScreen);
    }

    @Test
    public void checkboxStoresAndShowsCallerId() throws Exception {
        Field f = AppPreferences.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);

        CheckBox box = open();
        // A fresh preferences store starts with caller ID off.
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(AppPreferences.getInstance(box.getContext()).isCallerIdEnabled());

        box = open();
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(AppPreferences.getInstance(box.getContext()).isCallerIdEnabled());
        assertFalse(open().isChecked());
    }
}
