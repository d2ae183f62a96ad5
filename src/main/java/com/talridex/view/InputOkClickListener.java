/*
 * Handles the dialog's positive button: it runs the view's native OK handler, then clears
 * panelOpen so another panel may open.
 */
package com.talridex.view;

import android.content.DialogInterface;

final class InputOkClickListener implements DialogInterface.OnClickListener {
    final InputView inputView;

    InputOkClickListener(InputView inputView) {
        this.inputView = inputView;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.inputView.onClickInputOkButton();
        this.inputView.panelOpen = false;
    }
}
