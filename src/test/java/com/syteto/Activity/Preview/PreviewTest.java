/*
 * Exercises the two call previews with caller data placed straight into AppState. setUp gives the
 * default-screen contact a name, number and 40x40 photo. For the PIP contact it writes a 30x50
 * JPEG blur and a 20x20 PNG shape into the pci1 folder and stores their paths. open starts a
 * screen with the ad extra, text and shown read views, and slide sends a down, move and up gesture
 * from a view's centre. The default preview is answered and ended by clicks, the PIP preview by
 * sideways slides whose direction picks answer or reject.
 */
package com.syteto.Activity.Preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteto.data.AppState;
import com.syteto.pipcallerid.R;
import com.syteto.util.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The default (DCS) and PIP (PCS) previews: caller data, answer, reject and end. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Before
    public void setUp() {
        AppState.dcsContact.setName("Alice Walker");
        AppState.dcsContact.setNumber("+1 555-0101");
        AppState.dcsContact.setPhoto(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        String blur = ImageUtils.getAppSubFilePath(RuntimeEnvironment.getApplication(), "pci1", "blur.info");
        String shape = ImageUtils.getAppSubFilePath(RuntimeEnvironment.getApplication(), "pci1", "shape.info");
        // The blur and shape have different sizes so the assertions can tell which file ended up
        // in which view.
        ImageUtils.saveAsJpeg(Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888), blur);
        ImageUtils.saveAsPng(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), shape);
        AppState.pcsContact.setName("Bob Martin");
        AppState.pcsContact.setNumber("555-0102");
        AppState.pcsContact.setBlurPath(blur);
        AppState.pcsContact.setShapePath(shape);
    }

    static <T extends Activity> T open(Class<T> type) {
        // the callers (theme dialog, PIP setting) ask for an ad; none is ever loaded
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("is_ad", true);
        // setup() runs create, start and resume, so the views are filled when it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The move goes halfway and the up the full distance, 50 ms apart; a negative distance slides
     * to the left.
     */
    static void slide(View view, float by) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + by / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + by, y, 0));
    }

    @Test
    public void defaultPreviewAnswersAndEnds() {
        DCSPreviewActivity preview = open(DCSPreviewActivity.class);
        assertEquals("Alice Walker", text(preview, R.id.txt_contact_name));
        assertEquals("+1 555-0101", text(preview, R.id.txt_contact_number));
        assertNotNull(((ImageView) preview.findViewById(R.id.img_caller_photo)).getDrawable());

        preview.findViewById(R.id.img_call_accept).performClick();
        // Answering swaps the accept/reject row for the in-call row, shows the chronometer and
        // hides the calling text.
        assertFalse(shown(preview, R.id.ll_accpet_reject));
        assertTrue(shown(preview, R.id.ll_call_accepted));
        assertTrue(shown(preview, R.id.chonometer));
        assertFalse(shown(preview, R.id.txt_calling));
        assertFalse(preview.isFinishing());
        preview.findViewById(R.id.img_call_end).performClick();
        // Ending the call finishes the preview; a fresh instance is opened to test rejecting.
        assertTrue(preview.isFinishing());

        DCSPreviewActivity rejected = open(DCSPreviewActivity.class);
        rejected.findViewById(R.id.img_call_reject).performClick();
        assertTrue(rejected.isFinishing());
    }

    @Test
    public void pipPreviewSlidesToAnswerOrReject() {
        PCSPreviewActivity preview = open(PCSPreviewActivity.class);
        assertEquals("Bob Martin", text(preview, R.id.txt_contact_name));
        assertEquals("555-0102", text(preview, R.id.txt_contact_number));
        Bitmap face = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.img_caller_photo)).getDrawable()).getBitmap();
        // Width 20 matches the shape file from setUp, so the caller photo comes from the shape
        // picture.
        assertEquals(20, face.getWidth());
        // Height 50 matches the blur file, so the background comes from the blur picture.
        assertEquals(50, ((BitmapDrawable) preview.findViewById(R.id.rl_blur_photo).getBackground()).getBitmap().getHeight());

        View slider = preview.findViewById(R.id.slidetoanswercall);
        // A quarter of the width to the right is too short to answer, so the chronometer stays
        // hidden.
        slide(slider, slider.getWidth() / 4f);
        assertFalse(shown(preview, R.id.chonometer));
        // 0.45 of the width to the right answers the call.
        slide(slider, slider.getWidth() * 0.45f);
        assertTrue(shown(preview, R.id.ll_call_accept_btns));
        assertTrue(shown(preview, R.id.chonometer));
        assertFalse(shown(preview, R.id.txt_calling));
        assertFalse(preview.isFinishing());
        preview.findViewById(R.id.img_call_end).performClick();
        assertTrue(preview.isFinishing());

        PCSPreviewActivity rejected = open(PCSPreviewActivity.class);
        View rejectSlider = rejected.findViewById(R.id.slidetoanswercall);
        // The same distance to the left rejects, which finishes the preview.
        slide(rejectSlider, -rejectSlider.getWidth() * 0.45f);
        assertTrue(rejected.isFinishing());
    }
}
