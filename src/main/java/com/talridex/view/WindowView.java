/*
 * A focusable SurfaceView that forwards touch events, and through WindowKeyListener key events, to
 * EventDispatcher, and starts the native page once its surface exists. Callers fill in the launch
 * parameters in the PageState from getLaunchConfig before the surface is created. surfaceCreated
 * passes them to the native launcher only the first time. After launch, each surface change asks
 * the attached BrowserGraphics to redraw the whole screen.
 */
package com.talridex.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.talridex.event.EventDispatcher;
import com.talridex.graphics.BrowserGraphics;
import com.talridex.util.PageState;

public final class WindowView extends SurfaceView implements
		SurfaceHolder.Callback {
	private boolean launched;

	private SurfaceHolder holder;

	private PageState launchConfig;
	private BrowserGraphics graphics;
	private View.OnKeyListener keyListener = new WindowKeyListener(this);

	public WindowView(Context context) {
		super(context);

		
		setOnKeyListener(keyListener);
		this.setFocusable(true);

		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		holder.setFormat(PixelFormat.RGBA_8888);

		launched = false;
		launchConfig = new PageState();
	}

	public PageState getLaunchConfig() {
		return launchConfig;
	}
	
	public void setGraphics(BrowserGraphics graphics){
    	this.graphics=graphics;
    }

	public SurfaceHolder getSurfaceHolder() {
		return this.holder;
	}

	public boolean onTouchEvent(MotionEvent event) {
		EventDispatcher.dispatchPenEvent(event);
		return true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// graphics stays null until setGraphics is called, so surface changes before then cause no
		// redraw.
		if (launched&&this.graphics!=null) {
			graphics.flushFullScreen();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// launch the widget after initializing the holder
		if (!launched) {
			launcher(launchConfig.getName(), launchConfig.getUrl(),
					launchConfig.isLoaded(), launchConfig.isPaused(),
					launchConfig.isVisible());
			// Because launched stays true, a recreated surface does not launch the page again.
			launched = true;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public native void launcher(String name, String url, boolean loaded,
			boolean paused, boolean visible);
}
