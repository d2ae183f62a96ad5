package com.talridex.view;

import android.view.View;
import android.view.WindowManager;

final class InputFocusListener implements View.OnFocusChangeListener {
    final InputView inputView;

    InputFocusListener(InputView inputView) {
        this.inputView = inputView;
    }

    /** Forces the soft keyboard to show when the edit box gains focus. */
    public void onFocusChange(View v, boolean hasFocus) {
        // Requests the keyboard on the dialog's window each time the edit box gains focus. Losing
        // focus changes nothing.
        if (hasFocus) {
            this.inputView.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
