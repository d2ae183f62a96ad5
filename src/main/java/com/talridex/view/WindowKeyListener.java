package com.talridex.view;

import android.view.KeyEvent;
import android.view.View;

import com.talridex.event.EventDispatcher;

/**
 * Forwards every key event of the window view to the event dispatcher and
 * consumes it.
 */
final class WindowKeyListener implements View.OnKeyListener {
  final WindowView windowView;

  WindowKeyListener(WindowView windowView) {
    this.windowView = windowView;
  }

  /**
   * @see android.view.View.OnKeyListener#onKey(android.view.View, int,
   *      android.view.KeyEvent)
   */
  public boolean onKey(View v, int keyCode, KeyEvent event) {
	  // Returning true marks every key as handled, so the view's and the activity's default key
	  // handling is skipped.
	  EventDispatcher.dispatchKeyEvent(keyCode, event);
    return true;
  }
}
