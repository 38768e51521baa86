/*
 * Test helpers that reach a tab through the side menu the way a user would, and wait for its pages
 * to settle. A page counts as ready when the fragment's current view has the expected type and no
 * visible "Please wait" text. loaded also reads a private OkHttpManager field by reflection to
 * know that no command is in flight.
 */
package com.galrifen.media;

import android.view.View;
import android.widget.TextView;

import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.menu.BaseFragment;
import com.humaxdigital.mobile.quantume.R;

import static org.junit.Assert.assertTrue;

/** Reaching a tab as a user does (the side menu) and reading the page a tab shows. */
public final class Tabs {
    private Tabs() {
    }

    /** The home screen's menu button, then the side-menu entry with this label; waits for the tab's page. */
    public static BaseFragment open(MainActivity main, int label, int index, Class<? extends View> page) {
        // Login may still be moving to the home screen, so the menu button is waited for before it
        // is tapped.
        assertTrue("home screen", AppHost.waitFor(() -> main.findViewById(R.id.home_title_left_layout) != null, 10000));
        main.findViewById(R.id.home_title_left_layout).performClick();
        // Gives the side menu time to open before its entry is searched for and checked as shown.
        AppHost.idle(400);
        TextView entry = AppHost.withText(main.getWindow().getDecorView(), main.getString(label), false);
        assertTrue("menu entry " + main.getString(label), entry != null && entry.isShown());
        entry.performClick();
        // The fragment is taken by adapter index, not by label, so index and page type must match
        // what the menu entry opens.
        BaseFragment fragment = (BaseFragment) main.getCustomFragmentAdapter().getFragment(index);
        assertTrue("page " + page.getSimpleName(), AppHost.waitFor(() -> page.isInstance(fragment.getCurrentView())
                && !waiting(fragment), 15000));
        return fragment;
    }

    /** Waits until the fragment shows a page of this type and its waiting overlay is gone. */
    public static <T extends View> T await(BaseFragment fragment, Class<T> page) {
        assertTrue("page " + page.getSimpleName(), AppHost.waitFor(() -> page.isInstance(fragment.getCurrentView())
                && !waiting(fragment), 15000));
        return page.cast(fragment.getCurrentView());
    }

    /** The "Please wait" overlay of this fragment is up. */
    public static boolean waiting(BaseFragment fragment) {
        View root = fragment.getView();
        // A fragment whose view is gone counts as not waiting.
        TextView wait = root == null ? null : AppHost.withText(root, fragment.getString(R.string.please_wait), false);
        return wait != null && wait.isShown();
    }

    /** The app's request queue is empty (OkHttpManager sends one command at a time): every reply is in. */
    public static boolean requestsDone() {
        try {
            // A null configureTask means no command is in flight. If the field is renamed, this
            // throws, and the AssertionError makes the test fail rather than wait on a wrong
            // answer.
            java.lang.reflect.Field task = com.galrifen.http.OkHttpManager.class.getDeclaredField("configureTask");
            task.setAccessible(true);
            return task.get(com.galrifen.http.OkHttpManager.getInstance()) == null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the tab's title reads this (the page has slid in and asked the router) and every reply is in. */
    public static void loaded(BaseFragment fragment, String title) {
        assertTrue("page " + title, AppHost.waitFor(() -> title.equals(text(fragment.getView(), R.id.title_menu_txt))
                && requestsDone(), 15000));
    }

    public static String text(View page, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
