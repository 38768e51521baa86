/*
 * Drives MainActivity the way a user does. start creates an account and logs in, and current reads
 * the fragment that the main pager, found by the id main_viewpager, is showing. open taps the
 * shown tab's menu button and then a clickable side-menu label, and returns the fragment that is
 * showing after the tap. settled waits until every WaitingPage in a tab is hidden, meaning the
 * router has answered.
 */
package com.galrifen.wifi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.menu.BaseFragment;
import com.galrifen.widget.viewpager.ChangePageHelper;
import com.galrifen.widget.viewpager.CustomViewPager;
import com.galrifen.widget.waitingpage.WaitingPage;
import com.humaxdigital.mobile.quantume.R;


/** Reaching a tab as a user does (menu button, side-menu entry), and reading the shown fragment. */
public final class Tabs {
    private Tabs() {
    }

    /** A new user's start up to the main screen. */
    public static MainActivity start() throws Exception {
        return AppHost.createAccountAndLogin("Robin");
    }

    public static BaseFragment current(MainActivity main) {
        // The shown fragment is cast to BaseFragment, so a fragment of any other type throws
        // ClassCastException here.
        return (BaseFragment) ChangePageHelper.getCurrentFragment((CustomViewPager) main.findViewById(R.id.main_viewpager));
    }

    /** Taps the menu button of the shown tab, then the side-menu entry with the given label. */
    public static BaseFragment open(MainActivity main, int label) {
        current(main).getView().findViewById(R.id.title_left_layout).performClick();
        // The pause lets the side menu open before its labels are searched.
        AppHost.idle(500);
        String text = main.getString(label);
        // Searches the whole window, since the side menu lies outside the tab's own view.
        TextView entry = find(main.getWindow().getDecorView(), text);
        if (entry == null) {
            // The error lists the texts on screen, so a renamed or missing label shows up in the
            // failure.
            throw new AssertionError("no side-menu entry " + text + ": " + AppHost.texts(main.getWindow().getDecorView()));
        }
        entry.performClick();
        AppHost.idle(500);
        // Reads the fragment again, because the tap has switched the pager to another tab and the
        // earlier fragment is no longer the one shown.
        return current(main);
    }

    /** Waits until the tab's waiting page is hidden: the app has the router's answer. */
    public static boolean settled(BaseFragment tab) {
        // Gives true once no WaitingPage is visible, and false if one still shows when the 10000
        // limit given to AppHost.waitFor runs out.
        return AppHost.waitFor(() -> !waiting(tab.getView()), 10000);
    }

    private static boolean waiting(View v) {
        // Only the WaitingPage's own visibility counts and its children are not searched, so a
        // visible WaitingPage inside a hidden parent still counts as waiting.
        if (v instanceof WaitingPage) {
            return v.getVisibility() == View.VISIBLE;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (waiting(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static TextView find(View v, String text) {
        // Matches only a TextView that has a click listener and exactly this text, so a plain
        // label with the same words is passed over; contentEquals compares characters, so styled
        // text also matches.
        if (v instanceof TextView && v.hasOnClickListeners() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            // Depth-first search in child order, so the first match wins when two entries carry
            // the same label.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matches, which open turns into an AssertionError.
        return null;
    }
}
