package com.talridex.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An image taken from a drawable, drawn scaled into a rectangle of a canvas.
 */
public class SimpleBitmap {

    private Bitmap bitmap;

    private SimpleBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Renders the drawable at its intrinsic size, or 1x1 when it has none.
     */
    public static SimpleBitmap createFromDrawable(Drawable drawable) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new SimpleBitmap(bitmap);
    }

    public void drawToCanvas(Canvas canvas, int sx, int sy, int width, int height, Paint paint) {
        canvas.drawBitmap(bitmap, null, new Rect(sx, sy, sx + width, sy + height), paint);
    }
}
