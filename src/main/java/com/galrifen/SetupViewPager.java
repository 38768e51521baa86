/*
 * Subclasses ViewPager only to give the setup pages a type of their own; both constructors hand
 * straight to ViewPager, and layout inflation calls the two-argument one.
 */
package com.galrifen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the six first-run setup pages on the welcome screen. Pages change by swiping or from
 * the back/next buttons of the welcome screen.
 */
public class SetupViewPager extends ViewPager {

    public SetupViewPager(Context context) {
        super(context);
    }

    public SetupViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
