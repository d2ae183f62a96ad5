/*
 * Checks InputView's panel. The flags, length limit and default text given to openInputPanel set
 * up the EditText inside an AlertDialog, and a second open while the panel shows gives -1. OK,
 * Cancel and Back each write one line to the engine log and close the dialog. A panel opened from
 * another thread must still change the field only on the UI thread.
 */
package com.talridex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.talridex.activity.LaunchActivity;
import com.talridex.stubs.AppRun;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

    /**
     * This returns the newest line that reached the engine.
     */
    private static String last() {
        List<String> log = AppRun.engineLog();
        return log.get(log.size() - 1);
    }

    /** What typing does: the keys land at the cursor. */
    private static void type(EditText edit, String keys) {
        // Replacing the selection through the Editable lets any filter on the field see the keys,
        // as it would for typing.
        edit.getText().replace(edit.getSelectionStart(), edit.getSelectionEnd(), keys);
    }

    @Test
    public void panelTakesFlagsLimitAndDefaultTextAndReportsOkCancelAndBack() {
        InputView input = (InputView) AppRun.start().getView(LaunchActivity.TAG_INPUTVIEW);
        EditText edit = (EditText) input.getChildAt(0);
        // The test reaches the dialog and panelOpen fields directly, so it must live in
        // InputView's package.
        AlertDialog dialog = (AlertDialog) input.dialog;

        // The flag word 32 | 65536 is expected to give a text field with password variation and
        // capital characters, shown masked.
        assertEquals(0, input.openInputPanel(32 | 65536, 5, "ab"));
        AppRun.waitFor(dialog::isShowing);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, edit.getInputType());
        assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
        // A second open while the panel is showing fails with -1.
        assertEquals(-1, input.openInputPanel(2, 3, "x"));
        // Typing starts after "ab", at the cursor. The limit of 5 lets in only "cde" of the five
        // keys, so OK reports "abcde".
        type(edit, "cdefg");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> !dialog.isShowing());
        assertEquals("onClickInputOkButton abcde", last());

        // a default text longer than the limit, after a longer text: the field keeps "123"
        assertEquals(0, input.openInputPanel(2, 3, "12345"));
        AppRun.waitFor(dialog::isShowing);
        // Flag 2 gives a number field, and the password masking from the earlier open is gone, so
        // flags do not carry over.
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
        assertEquals(null, edit.getTransformationMethod());
        // With three characters already in and the cursor at the end, the key does not fit, so
        // text and cursor stay at 3.
        type(edit, "9");
        assertEquals("123", input.getText());
        assertEquals(3, edit.getSelectionStart());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.waitFor(() -> !dialog.isShowing());
        assertEquals("onClickInputCancelButton", last());

        // The log size is taken before the open so the wait below can require exactly one new line
        // from Back.
        int lines = AppRun.engineLog().size();
        assertEquals(0, input.openInputPanel(0, 3, ""));
        AppRun.waitFor(dialog::isShowing);
        dialog.onBackPressed();
        AppRun.waitFor(() -> AppRun.engineLog().size() == lines + 1);
        assertFalse(dialog.isShowing());
        assertEquals("onClickInputCancelButton", last());
        // Back must also clear panelOpen, or the next openInputPanel would be refused.
        assertFalse(input.panelOpen);
    }

    @Test
    public void panelOpenedFromTheEngineThreadIsSetUpOnTheUiThread() throws InterruptedException {
        InputView input = (InputView) AppRun.start().getView(LaunchActivity.TAG_INPUTVIEW);
        EditText edit = (EditText) input.getChildAt(0);
        List<Thread> changedOn = new ArrayList<Thread>();
        // The listener records the thread of every text change, including the default text set
        // when the panel opens.
        edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changedOn.add(Thread.currentThread());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        Thread engine = new Thread(() -> input.openInputPanel(0, 5, "hi"));
        engine.start();
        // join makes sure openInputPanel has returned before the test waits on the dialog.
        engine.join();
        AppRun.waitFor(((AlertDialog) input.dialog)::isShowing);
        assertEquals("hi", input.getText());
        // Every recorded change must have run on the main looper's thread, even though the open
        // came from the engine thread.
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), new HashSet<Thread>(changedOn));
    }
}
