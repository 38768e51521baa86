/*
 * Every constructor ends in callSoftInput, which queues a delayed task on the view. The task
 * focuses the field, moves the caret and asks InputMethodManager to show the keyboard. Because
 * callSoftInput is public, a caller can run it again later to reopen the keyboard on the same
 * field.
 */
package com.galrifen.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * EditText that takes focus and opens the soft keyboard on its own, whichever constructor is used.
 */
public class AutoFocusEditText extends EditText {
    public AutoFocusEditText(Context context) {
        super(context);
        callSoftInput();
    }

    public AutoFocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        callSoftInput();
    }

    public AutoFocusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        callSoftInput();
    }
    /**
     * Runs 200 ms later on the view's queue, not in the constructor. The caret goes to the end of
     * the current text and the keyboard is shown with SHOW_FORCED.
     */
    public void callSoftInput(){
        postDelayed(()->{
            requestFocus();
            // For example, with the text "abc" the selection becomes index 3, after the last
            // character.
            setSelection(getText().length());
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        },200);
    }

}
