/*
 * Builds a 300x200 picture, saves it as a PNG in the cache directory and opens CropActivity on its
 * path. It then presses the crop button and checks the 200x200 bitmap the activity leaves on
 * PSIApplication together with RESULT_OK. NATIVE graphics mode makes drawing, encoding and
 * decoding real, so the pixels read back hold the colours that were drawn.
 */
package com.syteto.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.syteto.pipcallerid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** CropActivity hands the centred square of the picture at "path" back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    @Test
    public void cropsTheCentreSquareAndReturnsIt() throws Exception {
        // 300x200: red and green 50 px margins around a blue 200x200 centre
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFFF0000);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        paint.setColor(0xFF00FF00);
        // The blue rectangle covers x 50 to 250, the green strip 250 to 300, and the red fill
        // stays visible only at 0 to 50.
        canvas.drawRect(250, 0, 300, 200, paint);
        paint.setColor(0xFF0000FF);
        canvas.drawRect(50, 0, 250, 200, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("path", file.getAbsolutePath());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        crop.findViewById(R.id.btn_crop).performClick();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap result = ((PSIApplication) crop.getApplication()).bitmap;
        assertEquals(200, result.getWidth());
        assertEquals(200, result.getHeight());
        // A centred crop starts at (300-200)/2 = 50, so result pixel (0,0) is source (50,0) and
        // (199,199) is source (249,199), both blue. A crop shifted by even one pixel to either
        // side would land on red or green.
        assertEquals(0xFF0000FF, result.getPixel(0, 0));
        assertEquals(0xFF0000FF, result.getPixel(199, 199));
    }
}
