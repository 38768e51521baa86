/*
 * Text watcher that tells a listener whether a field became empty or has input. When the listener
 * is a SecurityChangeListener, it also grades the text as a password. Only afterTextChanged does
 * any work.
 */
package com.galrifen.utils;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EasyTextWatcher implements TextWatcher {
    public static final int NONE = 0x00;
    public static final int WEAK = 0x01;
    public static final int MEDIUM = 0x02;
    public static final int STRONG = 0x03;
    public static final int RULE = 0x04;

    /**
     * SOURCE retention means the allowed values are checked by lint only and are absent at
     * runtime.
     */
    @IntDef({NONE, WEAK, MEDIUM, STRONG, RULE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SecurityLevel {
    }

    public interface TextChangeListener {
        void onInput();

        void onEmpty();
    }

    /**
     * Passing this subtype to the constructor turns on password grading.
     */
    public interface SecurityChangeListener extends TextChangeListener {
        void onSecurityChanged(@SecurityLevel int securityLevel);
    }

    @NonNull
    private final TextChangeListener textChangeListener;

    public EasyTextWatcher(@NonNull TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            // Empty text always reports NONE, and reports it before onEmpty.
            if (textChangeListener instanceof SecurityChangeListener)
                ((SecurityChangeListener) textChangeListener).onSecurityChanged(NONE);
            textChangeListener.onEmpty();
        } else {
            // Grading runs before onInput, so the listener already has the new level when onInput
            // arrives.
            if (textChangeListener instanceof SecurityChangeListener)
                checkSecurityLevel((SecurityChangeListener) textChangeListener, s);
            textChangeListener.onInput();
        }
    }

    private void checkSecurityLevel(SecurityChangeListener securityChangeListener, CharSequence charSequence) {
        int passwordLength = charSequence.length();
        if (passwordLength == 0) {
            securityChangeListener.onSecurityChanged(RULE);
        } else if (passwordLength <= 4) {
            securityChangeListener.onSecurityChanged(WEAK);
        } else {

            int type = InputFilterUtils.getType(charSequence.charAt(0));

            // ORs together the getType value of every character, so the result records which kinds
            // of characters appear.
            for (int i = 1; i < passwordLength; ++i)
                type |= InputFilterUtils.getType(charSequence.charAt(i));

            // Example: 8 characters combining to 0x07 give STRONG, while the same mix in 6
            // characters gives MEDIUM. 10 characters all giving 0x02 are WEAK, and any other
            // combination, including 0, is MEDIUM.
            if ((type == 0x07) && passwordLength > 7)
                securityChangeListener.onSecurityChanged(STRONG);
            else if (type == 0x01 || type == 0x02 || type == 0x04)
                securityChangeListener.onSecurityChanged(WEAK);
            else
                securityChangeListener.onSecurityChanged(MEDIUM);
        }

    }
}
