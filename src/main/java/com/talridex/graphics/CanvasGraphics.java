/*
 * Draws into an ARGB off-screen bitmap that callers take whole through getDataBitmap. All three
 * paints blend with SRC_OVER, so new drawing composites over existing pixels. setAreaTransparent
 * switches fillPaint to SRC for a single fill, because transparent drawn with SRC_OVER would leave
 * the pixels unchanged. It then restores the paint's colour and mode.
 */
package com.talridex.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

public final class CanvasGraphics extends BaseGraphics {

    private static final PorterDuffXfermode SRC_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    public CanvasGraphics(int width, int height) {
        super(width, height);

        PorterDuffXfermode srcOverXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
        strokePaint.setXfermode(srcOverXfermode);
        fillPaint.setXfermode(srcOverXfermode);
        textPaint.setXfermode(srcOverXfermode);
    }

    @Override
    protected Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    public Bitmap getDataBitmap() {
        // Returns the live buffer, so later drawing changes the bitmap the caller holds.
        return buffer;
    }

    public void setAreaTransparent(int x, int y, int width, int height) {
        int origColor = fillPaint.getColor();
        fillPaint.setColor(Color.TRANSPARENT);
        Xfermode origXfermode = fillPaint.getXfermode();
        fillPaint.setXfermode(SRC_XFERMODE);
        fillRect(x, y, width, height);
        fillPaint.setXfermode(origXfermode);
        fillPaint.setColor(origColor);
    }
}
