/*
 * A view pager that adds nothing to BaseViewPager and only passes its two constructors through,
 * the one taking an AttributeSet being the form Android uses when inflating from XML layouts.
 */
package com.galrifen.menu.parental.page;

import android.content.Context;
import android.util.AttributeSet;

import lib.widget.viewpager.BaseViewPager;

public class BlockedServiceViewPager extends BaseViewPager {
    public BlockedServiceViewPager(Context context) {
        super(context);
    }

    public BlockedServiceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
