/*
 * Draws into the inherited off-screen buffer and copies regions of it onto the WindowView's
 * surface. The constructor looks that view up from LaunchActivity and registers itself with it, so
 * the activity must hold the view before construction. flushScreen and flushFullScreen push buffer
 * pixels to the screen, and getRgbData reads them back as an ARGB int array.
 */
package com.talridex.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.talridex.activity.LaunchActivity;
import com.talridex.view.WindowView;

public final class BrowserGraphics extends BaseGraphics {

    private SurfaceHolder surfaceHolder;

    private Bitmap pixelBitmap;

    private Canvas lockedCanvas;

    public BrowserGraphics(int width, int height) {
        super(width, height);
        // Requires the launch activity to hold its WindowView. This object
        // registers itself with that view.
        WindowView wndView = (WindowView) LaunchActivity.getInstance().getView(LaunchActivity.TAG_WINDOWVIEW);
        surfaceHolder = wndView.getHolder();
        wndView.setGraphics(this);
    }

    public void flushFullScreen() {
        flushScreen(0, 0, width, height);
    }

	public void flushScreen(int x, int y, int width, int height) {
		Rect rect = new Rect(x, y, x + width, y + height);
		// Locks only the dirty rectangle and copies the same rectangle of the buffer into it; a
		// null canvas, as when the surface is not ready, skips the frame.
		lockedCanvas = surfaceHolder.lockCanvas(rect);
		if (lockedCanvas != null) {
			lockedCanvas.drawBitmap(buffer, rect, rect, fillPaint);
			surfaceHolder.unlockCanvasAndPost(lockedCanvas);
		}
	}

    @Override
    protected Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    public int[] getRgbData(int x, int y, int width, int height) {
        // Copies the sub-rectangle into a temporary bitmap and reads it row by row with stride
        // width, so pixel (px, py) lands at index py * width + px.
        pixelBitmap = Bitmap.createBitmap(buffer, x, y, width, height);
        int[] rgb = new int[width * height];
        pixelBitmap.getPixels(rgb, 0, width, 0, 0, width, height);
        pixelBitmap.recycle();
        return rgb;
    }
}
