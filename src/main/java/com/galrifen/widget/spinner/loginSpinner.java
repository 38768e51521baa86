/*
 * Only the XML constructor is declared, so the class can be inflated from a layout but not built
 * in code from a context alone.
 */
package com.galrifen.widget.spinner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Nickname field of the login page: shows the chosen saved account and drops the list of saved
 * accounts below itself when it is clicked.
 */
public class loginSpinner extends RobotoRegularSpinner {

    public loginSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
