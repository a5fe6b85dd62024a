/*
 * Opens the theme selection screen while a catalog server runs, then taps the first row of the
 * online-themes list. The dialog must show the theme's name, description and like count. Applying
 * it must open a market details page for the theme's package. The server is stopped after each
 * test, so the next start replaces its port and the catalog.url property.
 */
package com.syteto.exit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.catalog.server.CatalogServer;
import com.syteto.Activity.ThemeSelectionTest;
import com.syteto.TestSupport;
import com.syteto.adapter.ThemeOnlineAdapter;
import com.syteto.pipcallerid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An online theme's dialog and its store page. */
@RunWith(RobolectricTestRunner.class)
public class OnlineThemeDialogTest {

    CatalogServer server;

    @Before
    public void setUp() throws Exception {
        ThemeSelectionTest.prepare();
        server = TestSupport.startCatalog();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsThemeAndApplyOpensStorePage() {
        Activity activity = ThemeSelectionTest.open().get();
        ThemeSelectionTest.tapRow(ThemeSelectionTest.list(activity, ThemeOnlineAdapter.class), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals("Neon Night", text(dialog, R.id.txt_theme_name));
        assertEquals("Bright neon frame on a dark city", text(dialog, R.id.txt_theme_desc));
        assertEquals("7", text(dialog, R.id.txt_like));

        dialog.findViewById(R.id.btn_apply).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.pcitheme.neon", store.getDataString());
    }

    /**
     * Reads a TextView's text from the dialog. A wrong id fails with a null pointer or a cast
     * error instead of an assertion message.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
