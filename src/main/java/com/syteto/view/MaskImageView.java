/*
 * Builds a composed bitmap the size of the mask and hands it to ImageView. The picture is drawn
 * centred plus a drag offset, the mask keeps only the pixels where it is opaque, and then the
 * frame is stretched over the whole. setMaskedImage has to come first, since compose reads the
 * mask. Each drag rebuilds the composed bitmap from scratch.
 */
package com.syteto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture cut to a mask shape with a frame over it. With transformation on, dragging
 * moves the picture inside the mask.
 */
public class MaskImageView extends ImageView {
    private Bitmap image, mask, frame, composed;
    private boolean drawFrame, transformation;
    private float offsetX, offsetY, lastX, lastY;

    public MaskImageView(Context context) {
        super(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * image is centred on the mask (it should cover it); drawFrame puts frame over the result.
     */
    public void setMaskedImage(Bitmap image, Bitmap mask, Bitmap frame, boolean drawFrame) {
        this.image = image;
        this.mask = mask;
        this.frame = frame;
        this.drawFrame = drawFrame;
        // A new picture starts centred again, dropping any earlier drag.
        offsetX = 0;
        offsetY = 0;
        compose();
    }

    public void setTransformation(boolean transformation) {
        this.transformation = transformation;
    }

    /**
     * The composed picture, the size of the mask: transparent outside the mask shape.
     */
    public Bitmap getBitmap() {
        return composed;
    }

    private void compose() {
        int w = mask.getWidth(), h = mask.getHeight();
        composed = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composed);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(image, (w - image.getWidth()) / 2f + offsetX, (h - image.getHeight()) / 2f + offsetY, paint);
        // DST_IN keeps what is already drawn only where the mask has alpha, scaled by that alpha.
        // The mask's own colours are ignored.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        // Cleared so the frame is drawn normally over the result.
        paint.setXfermode(null);
        if (drawFrame && frame != null)
            canvas.drawBitmap(frame, null, new Rect(0, 0, w, h), paint);
        setImageBitmap(composed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without transformation, or before any picture is set, touches go to ImageView unchanged.
        if (!transformation || composed == null)
            return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // view pixels to bitmap pixels
            float[] values = new float[9];
            // MSCALE_X of the image matrix is the display scale. With the bitmap shown at 2x, a
            // 10-pixel finger move shifts the picture by 5 bitmap pixels.
            getImageMatrix().getValues(values);
            float scale = values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
            offsetX += (event.getX() - lastX) / scale;
            offsetY += (event.getY() - lastY) / scale;
            compose();
        }
        // Every event, DOWN included, records the position, so the first MOVE measures from where
        // the finger landed. Returning true keeps the later events coming to this view.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
