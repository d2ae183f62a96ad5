/*
 * Runnable posted to the UI thread that shows the InputView's dialog.
 */
package com.talridex.view;

final class InputDialogShower implements Runnable {
    final InputView inputView;

    InputDialogShower(InputView inputView) {
        this.inputView = inputView;
    }

    public void run() {
        this.inputView.dialog.show();
    }
}
