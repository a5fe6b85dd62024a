/*
 * Checks that pictures picked one after another through the add button build up in one zip pack
 * under the app folder on external storage. pick writes a one-colour PNG, points the test gallery
 * at it, clicks add and answers the chooser request with a successful result. entries reads the
 * pack's entry names so the test can compare them after each pick. The test expects earlier
 * entries to survive a later pick and the Temp staging folder to be empty afterwards.
 */
package com.syteto.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.syteto.TestSupport;
import com.syteto.pipcallerid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Each picked picture joins those already in <app_name>/tmp.xpci. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackScreenTest {

    /**
     * Each call writes a new temp file, so picks in different colours give different pictures, and
     * 8x8 keeps encoding cheap.
     */
    private void pick(TestActivity activity, int color) throws Exception {
        File picture = File.createTempFile("picked", ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery hook serves this path, so the content URI passed back below only has to look
        // like a media item.
        TestSupport.Gallery.path = picture.getAbsolutePath();

        activity.findViewById(R.id.btn_add).performClick();
        // The request code 1 and the chooser action are checked before replying, so the result
        // goes back to the request the activity really started.
        ShadowActivity.IntentForResult pickIntent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, pickIntent.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pickIntent.intent.getAction());
        shadowOf(activity).receiveResult(pickIntent.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    /**
     * Reads only the names, in stored order, without extracting any content.
     */
    private List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                names.add(e.getName());
        }
        return names;
    }

    @Test
    public void picturesPickedOneAfterTheOtherEndUpTogether() throws Exception {
        TestSupport.registerGallery();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        String appName = activity.getString(R.string.app_name);
        File pack = new File(Environment.getExternalStorageDirectory(), appName + "/tmp.xpci");

        pick(activity, Color.RED);
        List<String> first = entries(pack);
        assertEquals(1, first.size());

        pick(activity, Color.BLUE);
        List<String> both = entries(pack);
        assertEquals(2, both.size());
        // The first pick's entry must still be present after the second pick, which shows the pack
        // is added to rather than replaced.
        assertTrue(both.containsAll(first));
        for (String name : both)
            assertTrue(name, name.startsWith(appName + "_") && name.endsWith(".png"));
        // Zero means the folder exists and was cleared; a missing folder would make list() return
        // null and this line throw.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), appName + "/Temp").list().length);
    }
}
