/*
 * Drives the PIP setting screen for the one contact that ThemeSelectionTest.prepare lists. open
 * starts the screen at setting type 0 and position 0 and waits for its work to finish. pick opens
 * a chooser dialog from a button and clicks one cell of its grid. The main test gives the contact
 * a landscape JPEG photo, checks the masked bitmap after a shape and a grey effect are applied,
 * then saves and opens the preview that was started. A second test points the listed contact at
 * another id and expects the screen to close without storing a record.
 */
package com.syteto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.syteto.Activity.Preview.PCSPreviewActivity;
import com.syteto.Database.RecordDao;
import com.syteto.TestSupport;
import com.syteto.data.AppState;
import com.syteto.data.ContactUtils;
import com.syteto.pipcallerid.R;
import com.syteto.view.MaskImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The PIP setting of a contact with a photo: shape, effect, save, preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipSettingTest {

    Application app;

    @Before
    public void setUp() {
        app = ThemeSelectionTest.prepare();
    }

    /**
     * Position 0 selects the first entry of AppState.contacts, the only one prepare adds.
     */
    static PIPSettingActivity open() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PIPSettingActivity.class)
                .putExtra("setting_type", 0).putExtra("position", 0);
        PIPSettingActivity activity = Robolectric.buildActivity(PIPSettingActivity.class, intent).setup().get();
        // The masked photo and the blurred background are not ready as soon as setup returns, so
        // the test waits before reading views.
        TestSupport.idle(2000);
        return activity;
    }

    static void pick(PIPSettingActivity activity, int button, int item) {
        activity.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.grid_shape);
        // The cell is built through the adapter and clicked, which runs the same listener a tap
        // would; the dialog must then be closed.
        grid.getAdapter().getView(item, null, grid).performClick();
        TestSupport.idle(2000);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shapeEffectAndSaveMakeThePipScreen() {
        // a landscape photo, so an unscaled effect result would not cover the shape
        Bitmap landscape = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        landscape.eraseColor(Color.rgb(200, 60, 40));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        landscape.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Raw contact id 11 is the one prepare gives the listed contact, so the screen finds this
        // photo when it opens.
        ContactUtils.setContactPhoto(app, 11, jpeg.toByteArray());
        PIPSettingActivity activity = open();
        MaskImageView photo = (MaskImageView) activity.findViewById(R.id.img_photo);
        Bitmap first = photo.getBitmap();
        // the default shape leaves the corner of the picture clear, the photo in the middle
        assertEquals(0, Color.alpha(first.getPixel(0, 0)));
        assertEquals(255, Color.alpha(first.getPixel(first.getWidth() / 2, first.getHeight() / 2)));
        assertTrue(activity.findViewById(R.id.rl_blur_photo).getBackground() instanceof BitmapDrawable);

        pick(activity, R.id.ll_shape, 0);
        Bitmap shaped = photo.getBitmap();
        // sameAs compares pixels, so shape 0 must change at least one pixel of the masked result.
        assertFalse(shaped.sameAs(first));
        pick(activity, R.id.ll_effect, 1);
        Bitmap gray = photo.getBitmap();
        assertFalse(gray.sameAs(shaped));
        int mid = gray.getPixel(gray.getWidth() / 2, gray.getHeight() / 2);
        // Equal red and green at the centre show that effect 1 turned the reddish photo grey.
        assertEquals(Color.red(mid), Color.green(mid));
        // the effect changes the colours, not how much of the shape the photo fills
        for (int y = 0; y < gray.getHeight(); y += 4)
            for (int x = 0; x < gray.getWidth(); x += 4)
                assertEquals(Color.alpha(shaped.getPixel(x, y)), Color.alpha(gray.getPixel(x, y)));

        activity.findViewById(R.id.ll_save).performClick();
        TestSupport.idle(3000);
        // Saved pictures land in the pci1 folder, the same folder IncomingCallTest expects for
        // contact 1's PIP screen.
        File dir = new File(Environment.getExternalStorageDirectory(), "PIP Caller ID/pci1");
        File blur = new File(dir, "blur.info");
        File shape = new File(dir, "shape.info");
        assertNotNull(BitmapFactory.decodeFile(blur.getPath()));
        assertNotNull(BitmapFactory.decodeFile(shape.getPath()));
        assertEquals(blur.getPath(), AppState.pcsContact.getBlurPath());
        assertEquals(shape.getPath(), AppState.pcsContact.getShapePath());
        // The stored record for contact "1" now names the "pci" theme.
        assertEquals("pci", RecordDao.getContact(app, "1").getThemeName());
        // Saving closes the setting screen and starts the preview.
        assertTrue(activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PCSPreviewActivity.class.getName(), next.getComponent().getClassName());
        PCSPreviewActivity preview = Robolectric.buildActivity(PCSPreviewActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.img_caller_photo)).getDrawable()).getBitmap();
        // The preview shows the saved shape picture at its stored width, not rescaled.
        assertEquals(BitmapFactory.decodeFile(shape.getPath()).getWidth(), shown.getWidth());
    }

    @Test
    public void contactWithoutPhotoIsRefused() {
        AppState.contacts.get(0).setContactId("2");
        PIPSettingActivity activity = open();
        assertTrue(activity.isFinishing());
        // A refused contact leaves no stored record behind.
        assertFalse(RecordDao.isContactExists(app, "2"));
    }
}
