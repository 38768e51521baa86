/*
 * Handles editor actions for text fields. On a search, done or next action, or on a key event that
 * passes its check, it clears focus, hides the soft keyboard through EasyUtils.closeKeybord, and
 * then passes the action id and event to an optional callback. Returning true marks the action as
 * consumed; any other action returns false so default handling continues.
 */
package com.galrifen.utils;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galrifen.data.ConstantClass;

public class HumaxOnEditorActionListener implements TextView.OnEditorActionListener {
    private OnEditorActionInvokeLisener lisener;

    public HumaxOnEditorActionListener(OnEditorActionInvokeLisener l) {
        lisener = l;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        ConstantClass.printForLog(this.getClass(),
                "id=" + v.getId() + ",actionId=" + actionId + ",code=" + (event == null ? "null" : (event.getKeyCode()
                                + ",action=" + event.getAction())));
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.KEYCODE_ENTER))) {
            // The cast requires the listener to be attached to an EditText; on any other TextView
            // it throws ClassCastException.
            EditText mView = (EditText)v;
            ConstantClass.printForLog(this.getClass(),
                    "clearFocus0 " + v.hasFocus());
            v.clearFocus();
            EasyUtils.closeKeybord(v.getContext(), mView);
            result = true;
            // The callback is optional; focus clearing and keyboard hiding happen even when none
            // was given.
            if (lisener != null) {
                lisener.onInvoke(actionId, event);
            }
        }
        return result;
    }

    public interface OnEditorActionInvokeLisener {
        void onInvoke(int actionId, KeyEvent event);
    }

}
