/*
 * Draws the content itself instead of using ImageView's drawing. The drawable is turned into a
 * bitmap and mapped through a BitmapShader whose matrix scales the shorter side to the inner
 * circle's diameter and centres it. That shader is painted as a circle inside an optional ring.
 * Both setters redraw at once, and the ring keeps Paint's default colour until setBorderColor is
 * called.
 */
package com.syteto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its drawable centre-cropped into a circle, with a ring of the border colour around it.
 */
public class CircleImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth = 0;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int w = getWidth(), h = getHeight();
        if (drawable == null || w == 0 || h == 0)
            return;
        Bitmap bitmap;
        // A drawable that is not a bitmap is rendered into a new bitmap on every draw. It uses the
        // drawable's intrinsic size, or the view's size when the drawable has none.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w,
                    drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
            drawable.draw(c);
        }
        if (bitmap == null)
            return;
        float radius = Math.min(w, h) / 2f;
        // For a 100x80 view with border 4: radius is 40 and inner is 36, so the picture's shorter
        // side is scaled to 72 pixels.
        float inner = radius - borderWidth;
        // centre-crop the picture onto the inner circle
        float scale = 2 * inner / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Moves the scaled picture's centre to the view's centre; the overflow on the longer side
        // falls outside the circle and is cut off.
        matrix.postTranslate(w / 2f - bitmap.getWidth() * scale / 2, h / 2f - bitmap.getHeight() * scale / 2);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // The ring is a full circle in the border colour. The picture circle is drawn over it,
        // leaving a band borderWidth wide.
        if (borderWidth > 0)
            canvas.drawCircle(w / 2f, h / 2f, radius, borderPaint);
        canvas.drawCircle(w / 2f, h / 2f, inner, paint);
    }
}
