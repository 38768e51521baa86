/*
 * The constructor wraps a ListView in a PopupWindow and makes a click on this view toggle it.
 * setAdapter and setOnItemSelectedListener go straight to that list. showPop sizes the popup and
 * shows it under the view, and dismissPop closes it; the popup's showing state is the only
 * open/closed flag.
 */
package com.galrifen.widget.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrifen.widget.robototextview.robotoFont_Reqular;

/**
 * Text view that drops a list of choices below itself when it is clicked (or from showPop).
 * A chosen row goes to the item listener, which sets the text and closes the list.
 * The popup is anchored to this view, so the view may be built with the application context.
 */
public class RobotoRegularSpinner extends robotoFont_Reqular {
    private final ListView listView;
    private final PopupWindow mDropView;

    public RobotoRegularSpinner(Context context) {
        this(context, null);
    }

    public RobotoRegularSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        // The width given here is replaced by showPop every time the list opens.
        mDropView = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDropView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable with outside touch: a tap outside the list closes it.
        mDropView.setFocusable(true);
        mDropView.setOutsideTouchable(true);
        setOnClickListener(view -> {
            // Decides by the popup's current state, so a click always flips it.
            if (isPopping())
                dismissPop();
            else
                showPop();
        });
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Takes a click listener: a row counts as chosen when it is tapped, even if it is the row
     * already shown.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mDropView.setOnDismissListener(listener);
    }

    /**
     * The list is as wide as this view, or as its parent before the first layout.
     */
    public void showPop() {
        // Measured again on every show, so a resized view gets a list of its new width. Example:
        // before layout getWidth() is 0, and a parent measured at 720 px gives a 720 px list.
        int width = getWidth() != 0 ? getWidth() : ((ViewGroup) getParent()).getMeasuredWidth();
        mDropView.setWidth(width);
        // The list's top-left corner goes to this view's bottom-left corner.
        mDropView.showAsDropDown(this);
    }

    public void dismissPop() {
        // dismiss is only called while the list is showing.
        if (mDropView.isShowing())
            mDropView.dismiss();
    }

    public boolean isPopping() {
        return mDropView.isShowing();
    }
}
