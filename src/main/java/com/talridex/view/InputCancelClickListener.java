/*
 * Handles the input dialog's negative button: it runs the view's native cancel handler, then
 * clears panelOpen so openInputPanel accepts a new request.
 */
package com.talridex.view;

import android.content.DialogInterface;

final class InputCancelClickListener implements DialogInterface.OnClickListener {
    final InputView inputView;

    InputCancelClickListener(InputView inputView) {
        this.inputView = inputView;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.inputView.onClickInputCancelButton();
        this.inputView.panelOpen = false;
    }
}
