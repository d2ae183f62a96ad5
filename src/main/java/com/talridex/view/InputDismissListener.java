/*
 * Handles the input dialog being cancelled, as with the back key: it reports this like the cancel
 * button and clears panelOpen.
 */
package com.talridex.view;

import android.content.DialogInterface;

final class InputDismissListener implements DialogInterface.OnCancelListener {
    final InputView inputView;

    InputDismissListener(InputView inputView) {
        this.inputView = inputView;
    }

    public void onCancel(DialogInterface dialog) {
        this.inputView.onClickInputCancelButton();
        this.inputView.panelOpen = false;
    }
}
