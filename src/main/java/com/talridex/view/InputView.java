package com.talridex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.talridex.util.EngineFeature;

/**
 * Dialog with a scrollable multi-line edit box. Native code opens it through openInputPanel and is
 * told of OK and cancel through the native methods.
 */
@SuppressWarnings("deprecation")
public final class InputView extends ScrollView implements EngineFeature{  
    private Activity activity;
    private EditText editText;
    /**
     * Set while the dialog is up. The OK, cancel and dismiss listeners clear it, and
     * openInputPanel refuses a second open while it is set.
     */
    volatile boolean panelOpen;

    private final static int FLAG_NUMBER_CLASS = 2;
    private final static int FLAG_MODE_BIT_10 = 16;
    private final static int FLAG_ALL_CAPS = 32;
    private final static int FLAG_PASSWORD = 65536;

    /**
     * Instantiates the InputView object.
     */
    public InputView(Activity activity) {
        super(activity);
        editText = new EditText(activity);
        editText.setSingleLine(false);
        addView(editText);
        setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.activity = activity;
        // Built after activity is assigned because the builder needs it. The same dialog is reused
        // for every open.
        dialog = buildDialog();

        editText.setOnFocusChangeListener(new InputFocusListener(this));
        
    }

   
    Dialog dialog;

  

    private Dialog buildDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("输入框：");
        builder.setView(this);
        
        builder.setNegativeButton("取消", new InputCancelClickListener(this));

        builder.setPositiveButton("确定", new InputOkClickListener(this));
        builder.setOnCancelListener(new InputDismissListener(this));
        return builder.create();
    }

    private void showDialogOnUiThread() {
        this.activity.runOnUiThread(new InputDialogShower(this));
    }

    public String getText() {
    	Editable ts=editText.getText();
        return ts==null?null:ts.toString();
    }

    public native void onClickInputOkButton();

    public native void onClickInputCancelButton();

    /**
     * Returns -1 and changes nothing if a panel is already open, else 0 after posting the dialog.
     * The cursor is placed at the end of the text the field keeps.
     */
    public int openInputPanel(int flag, int maxLength, String defaultText) {
        if(defaultText!=null){
        	Log.e("xface",defaultText);
        	Log.e("xface",""+maxLength);
        }
		if (panelOpen) {
			Log.e("xface", "error");
			return -1;
		}

		panelOpen = true;
		// The edit box is set up on the UI thread, where the dialog is shown after it.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Replaces any earlier filter, so each open carries only its own length limit.
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
				editText.setText(defaultText);

				// Numeric only when bit 2 is set and bits 16 and 32 are clear. For example, flag 2 gives a
				// number pad and flag 34 gives upper-case text. Password (65536) applies only in the text
				// branch.
				int inputType = 0;

				// Map the panel flags to an Android input type
				if ((flag & (FLAG_NUMBER_CLASS)) != 0
						&& (flag & FLAG_MODE_BIT_10) == 0
						&& (flag & FLAG_ALL_CAPS) == 0) {
					inputType |= EditorInfo.TYPE_CLASS_NUMBER;
				} else {
					inputType |= EditorInfo.TYPE_CLASS_TEXT;
					if ((flag & FLAG_PASSWORD) != 0)
						inputType |= EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;

					if ((flag & FLAG_ALL_CAPS) != 0)
						inputType |= EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS;
				}

				// Sets the raw type only, so the transformation method below alone decides whether
				// characters are masked.
				editText.setRawInputType(inputType);
				if ((flag & FLAG_PASSWORD) != 0) {
					editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					editText.setTransformationMethod(null);
				}
				// After the transformation method, which sets the text again and moves the cursor to 0.
				editText.setSelection(editText.getText().length());
			}
		});
		// Posted through runOnUiThread, so this method may be called from any thread.
		showDialogOnUiThread();

		return 0;
	}
  
    
}
