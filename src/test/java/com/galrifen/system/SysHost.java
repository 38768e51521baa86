/*
 * Test helpers that walk the activity's view tree to find views by type or by id, keep only those
 * the user actually sees, and click through the side menu. find and shown flatten the tree with
 * walk and take the first match; menu opens the ResideMenu from whatever page is showing, then
 * clicks the shown entry whose text equals a string resource.
 */
package com.galrifen.system;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.menu.BaseFragment;
import com.galrifen.widget.residemenu.ResideMenu;
import com.galrifen.widget.viewpager.ChangePageHelper;
import com.galrifen.widget.viewpager.CustomViewPager;
import com.humaxdigital.mobile.quantume.R;

import java.util.ArrayList;
import java.util.List;

/** The System and Support tabs' tests reach their screens as a user does: menu button, menu entry. */
final class SysHost {
    private SysHost() {
    }

    /**
     * Returns the first view of the type in pre-order, the root itself included, or null if there
     * is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        List<View> all = new ArrayList<>();
        walk(root, all);
        for (View v : all) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /**
     * Pre-order: each parent is added before its children, so outer matches come first in the
     * list.
     */
    private static void walk(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                walk(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The view with this id that the user sees (pages of other tabs hold the same ids). */
    static View shown(Activity a, int id) {
        List<View> all = new ArrayList<>();
        walk(a.getWindow().getDecorView(), all);
        for (View v : all) {
            // isShown alone also accepts pager pages laid out beside the screen, so the horizontal
            // position is checked as well.
            if (v.getId() == id && v.isShown() && onScreen(v)) {
                return v;
            }
        }
        return null;
    }

    private static boolean onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        View root = v.getRootView();
        // Only the left edge is tested: x from 0 up to, but not including, the root width; a page
        // starting at x = width is rejected.
        return at[0] >= 0 && at[0] < root.getWidth();
    }

    static BaseFragment tab(Activity a) {
        // The current fragment comes from the first CustomViewPager found in the tree.
        return (BaseFragment) ChangePageHelper.getCurrentFragment(find(a.getWindow().getDecorView(), CustomViewPager.class));
    }

    /** The shown tab's menu button, then the side menu's entry with this label. */
    static void menu(MainActivity main, int label) {
        ResideMenu menu = find(main.getWindow().getDecorView(), ResideMenu.class);
        // a page whose left button is "back" leads towards Home, which has the menu button
        for (int i = 0; i < 3 && !menu.isOpened(); i++) {
            View button = shown(main, R.id.home_title_left_layout);
            (button != null ? button : shown(main, R.id.title_menu_left)).performClick();
            AppHost.waitFor(menu::isOpened, 1500);
        }
        String text = main.getString(label);
        List<View> all = new ArrayList<>();
        walk(menu, all);
        for (View v : all) {
            // contentEquals compares the label with the CharSequence text directly, and only shown
            // entries are considered.
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                // 1500 ms of idle lets the menu close and the chosen tab load before the caller
                // continues.
                AppHost.idle(1500);
                return;
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    static void click(Activity a, int id) {
        View v = shown(a, id);
        if (v == null) {
            // The error names the id's resource entry and lists the screen's texts to show what
            // was visible instead.
            throw new AssertionError("not shown: " + a.getResources().getResourceEntryName(id) + " " + AppHost.texts(a.getWindow().getDecorView()));
        }
        v.performClick();
    }
}
