/*
 * Drives the app to the Parental tab the way a user would: it taps the home page's left title
 * button, waits, taps the menu entry with the parental-control label, then polls until the tab is
 * ready. The tab counts as ready when three things hold at once: the current view is a
 * ParentalPage, no waiting overlay is visible, and the parental main layout is visible.
 */
package com.galrifen.parental;

import android.view.View;
import android.view.ViewGroup;

import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.parental.ParentalFragment;
import com.galrifen.menu.parental.page.ParentalPage;
import com.galrifen.widget.waitingpage.WaitingPage;
import com.humaxdigital.mobile.quantume.R;

/** The Parental tab reached as a user does: the main screen's menu button, then the menu entry. */
final class ParentalTabs {
    private ParentalTabs() {
    }

    static ParentalFragment open(MainActivity main) {
        // Adapter slot 0 is taken as the home fragment, whose left title button opens the side
        // menu.
        BaseFragment home = (BaseFragment) main.getCustomFragmentAdapter().getFragment(0);
        home.getCurrentView().findViewById(R.id.home_title_left_layout).performClick();
        // Half a second of idle lets the side menu open before its entry is searched for by text.
        AppHost.idle(500);
        AppHost.withText(main.getWindow().getDecorView(), main.getString(R.string.parental_control), true).performClick();
        // Slot 4 is cast to ParentalFragment, so this relies on the adapter keeping that tab at
        // index 4.
        ParentalFragment fragment = (ParentalFragment) main.getCustomFragmentAdapter().getFragment(4);
        if (!AppHost.waitFor(() -> fragment.getCurrentView() instanceof ParentalPage && settled(fragment)
                && fragment.getView().findViewById(R.id.parental_main).getVisibility() == View.VISIBLE, 20000)) {
            // On timeout the error lists every text on screen, which shows where navigation
            // stopped.
            throw new AssertionError("no Parental tab: " + AppHost.texts(main.getWindow().getDecorView()));
        }
        return fragment;
    }

    /** No "Please wait" over the tab (while it shows, the tab takes no page change). */
    static boolean settled(ParentalFragment fragment) {
        ViewGroup root = (ViewGroup) fragment.getView().findViewById(R.id.fragment_hover_root);
        // Only direct children of the hover root are checked, and a root with no children counts
        // as settled.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WaitingPage && root.getChildAt(i).getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** The first shown view with exactly this text. */}
