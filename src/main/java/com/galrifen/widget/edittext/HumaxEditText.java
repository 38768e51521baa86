/*
 * Extends EditText so it can tell a listener when the back key is released before the input method
 * handles it. The event is then handed to the default handling, so the keyboard still closes as
 * usual.
 */
package com.galrifen.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galrifen.data.ConstantClass;

public class HumaxEditText  extends EditText {
    private boolean inputMethodEnable;
    /**
     * Back-key observer; when null, the back key is only logged.
     */
    private onKeyPreImeListener onKeyPreImeListener;
    public void setOnKeyPreImeListener(HumaxEditText.onKeyPreImeListener onKeyPreImeListener) {
        this.onKeyPreImeListener = onKeyPreImeListener;
    }
    public HumaxEditText(Context context) {
        super(context);
    }

    public HumaxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every action code is passed on to the default handling after the switch.
     */
    @Override
    public void onEditorAction(int actionCode) {
        switch (actionCode) {
            case EditorInfo.IME_ACTION_DONE:
                if (onKeyPreImeListener != null) {
                }
                break;
        }
        super.onEditorAction(actionCode);
    }

    /**
     * Only ACTION_UP of the back key notifies the listener, so one press gives one callback rather
     * than two; the result comes from super, so the event is not consumed here.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        //如果当前输入法打开的话，自己处理按下back键的操作
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            ConstantClass.printForLog(getClass(),"onKeyPreIme getKeyCode=" + event.getKeyCode() + ",action=" + event.getAction());
            if (onKeyPreImeListener != null)
                onKeyPreImeListener.onKeyCodeBack();

        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Implemented by whoever needs to react to the back key while this field is focused.
     */
    public interface onKeyPreImeListener {
        void onKeyCodeBack();
    }
}
