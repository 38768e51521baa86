/*
 * Static helpers that move a CustomViewPager between its pages, casting its adapter to
 * CustomFragmentAdapter on each call. A switch unregisters the broadcast receiver of the page
 * being left and trims the page stack. It then shows the target page and calls getConfigure and
 * startScanner on it, which needs every page involved to be a BaseFragment. addFragment pushes a
 * page and shows it. showPreviousFragment and showInitFragment pop pages again.
 */
package com.galrifen.widget.viewpager;

import android.support.v4.app.Fragment;

import com.galrifen.data.ConstantClass;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.suppport.SupportFragment;
import com.galrifen.menu.suppport.page.SupportPage;

public class ChangePageHelper {

    /**
     * When the target is already the current page, only the configure and scanner calls run, and
     * no receiver is unregistered.
     */
    public static void switchFragment(CustomViewPager noSwipeViewPager, int position) {
        int currentPage = noSwipeViewPager.getCurrentItem();
        ConstantClass.printForLog("ChangePageHelper", "switchFragment currentIndex=" + currentPage + ",index=" + position);
        CustomFragmentAdapter adapter = (CustomFragmentAdapter) noSwipeViewPager.getAdapter();
        if (currentPage != position) {
            ((BaseFragment) adapter.getFragment(currentPage)).unregisterBroadcastReceiver();
            // The page at the current index is removed, then the index steps back, until 9 pages
            // remain. For example, 11 pages at index 10 lose indexes 10 and 9.
            while (adapter.getCount() > 9) {
                adapter.removeFragment(currentPage);
                currentPage--;
            }
            noSwipeViewPager.showCurrentItem(position);
            ((BaseFragment) adapter.getFragment(position)).getConfigure();
            ((BaseFragment) adapter.getFragment(position)).startScanner();
        } else {
            ((BaseFragment) adapter.getFragment(currentPage)).getConfigure();
            ((BaseFragment) adapter.getFragment(currentPage)).startScanner();
        }
    }

    public static void getConfigure(CustomViewPager noSwipeViewPager, int index) {
        CustomFragmentAdapter adapter = (CustomFragmentAdapter) noSwipeViewPager.getAdapter();
        ((BaseFragment) adapter.getFragment(index)).getConfigure();
        ConstantClass.printForLog("closeMenu", "closeMenu fragment" + adapter.getFragment(index).getClass());
    }

    /**
     * The URL goes to whatever page is current after the switch, and only a SupportFragment page
     * accepts it.
     */
    public static void switchFragment(CustomViewPager noSwipeViewPager, int index, SupportPage.webURL url) {
        switchFragment(noSwipeViewPager, index);
        int cIndex = noSwipeViewPager.getCurrentItem();
        CustomFragmentAdapter adapter = (CustomFragmentAdapter) noSwipeViewPager.getAdapter();
        Fragment fragment = (BaseFragment) adapter.getFragment(cIndex);
        if (fragment instanceof SupportFragment) {
            ((SupportFragment) fragment).setURL(url);
        }
    }

    public static void addFragment(CustomViewPager viewPager, Fragment fragment) {
        CustomFragmentAdapter adapter = (CustomFragmentAdapter) viewPager.getAdapter();
        adapter.addFragment(fragment);
        // addFragment ignores a fragment whose class is already present, yet the last page is
        // still shown in that case.
        viewPager.showCurrentItem(adapter.getCount() - 1);
    }

    public static void replaceFragment(CustomViewPager viewPager, Fragment fragment) {
        CustomFragmentAdapter adapter = (CustomFragmentAdapter) viewPager.getAdapter();
        // The adapter's replace does not call notifyDataSetChanged, so the pager is not notified
        // of the swap here.
        adapter.replace(fragment);
    }

    public static void showPreviousFragment(CustomViewPager viewPager) {
        int currentPage = viewPager.getCurrentItem();
        CustomFragmentAdapter adapter = (CustomFragmentAdapter) viewPager.getAdapter();
        // The current page is popped only while more than 4 pages exist. For example, 5 pages at
        // index 4 drop to 4 pages before the previous item is shown.
        if(adapter.getCount()>4){
            adapter.removeFragment(currentPage);
            currentPage--;
        }

        viewPager.showCurrentItem(viewPager.getPreviousItem());
    }


    public static void showInitFragment(CustomViewPager viewPager) {
        CustomFragmentAdapter adapter = (CustomFragmentAdapter) viewPager.getAdapter();
        // Pages are removed from the last one down until one is left, whichever page is current.
        // For example, with 3 pages at index 1, indexes 2 and 1 go and index 0 is shown.
        while (adapter.getCount() > 1) {
            adapter.removeFragment(adapter.getCount() - 1);
        }

        viewPager.setCurrentItem(0);
    }

    /**
     * Returns null when the pager has no adapter, or when the current index is outside the
     * adapter's list.
     */
    public static Fragment getCurrentFragment(CustomViewPager noSwipeViewPager) {
        CustomFragmentAdapter adapter = (CustomFragmentAdapter) noSwipeViewPager.getAdapter();
        Fragment fragment = null;
        if (adapter != null) {
            fragment = adapter.getFragment(noSwipeViewPager.getCurrentItem());
        }
        return fragment;
    }
}
