package com.talridex.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the screen behind a SurfaceView, which Robolectric lacks (its holder's lockCanvas
 * gives null): lockCanvas(dirty) hands out a canvas on a bitmap the size of the view, clipped to
 * the dirty rectangle, and what is drawn there stays on that screen. Registered in
 * robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {
    private final Screen holder = new Screen();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    public class Screen extends FakeSurfaceHolder {
        private Bitmap screen;

        /** What is on the screen, null before the first lockCanvas. */
        public Bitmap screen() {
            return screen;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            if (screen == null) {
                screen = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(),
                        Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(screen);
            canvas.clipRect(dirty);
            return canvas;
        }
    }
}
