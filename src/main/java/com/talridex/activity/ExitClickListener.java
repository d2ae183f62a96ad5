/*
 * Dialog button handler that dismisses the dialog and then ends the whole process with
 * System.exit(0), whichever button index it receives.
 */
package com.talridex.activity;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {

    final LaunchActivity activity;

    ExitClickListener(LaunchActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
        System.exit(0);
    }
}
