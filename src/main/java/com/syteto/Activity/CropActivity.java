/*
 * Decodes the image file named by the "path" extra and shows it. The crop button cuts the largest
 * centred square out of that image and stores it in the application's bitmap field. It then
 * finishes with RESULT_OK and no data, so the caller must read the square from the application and
 * not from the result intent.
 */
package com.syteto.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syteto.pipcallerid.R;

/**
 * Shows the picture at the "path" extra; the crop button hands its centred square back through
 * PSIApplication.bitmap with RESULT_OK.
 */
public class CropActivity extends Activity {
    Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        picture = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(picture);

        findViewById(R.id.btn_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The square's side is the shorter edge. For a 300x200 picture the side is 200 and
                // the offsets are ((300-200)/2, (200-200)/2) = (50, 0).
                int size = Math.min(picture.getWidth(), picture.getHeight());
                ((PSIApplication) getApplication()).bitmap = Bitmap.createBitmap(picture,
                        (picture.getWidth() - size) / 2, (picture.getHeight() - size) / 2, size, size);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
