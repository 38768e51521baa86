/*
 * A FragmentStatePagerAdapter over its own fragment list, whose pages can be added, removed and
 * replaced at run time. instantiateItem writes back the instance the base class returns, so the
 * list follows the fragments the pager actually holds. addFragment sets the isAdded flag and
 * removeFragment clears it. The flag decides what getItemPosition reports, and so whether
 * notifyDataSetChanged rebuilds every page or leaves them in place. Fragments are matched by class
 * rather than by instance, and saveState returns no state.
 */
package com.galrifen.widget.viewpager;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ns.greg.library.fancy_logger.FancyLogger;
import com.galrifen.data.ConstantClass;
import com.galrifen.menu.setup.Wizard3;

import java.util.ArrayList;
import java.util.List;

public class CustomFragmentAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "CustomFragmentAdapter";
    /**
     * getFragmentList hands out this same list, so callers can change it without a notify.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private boolean isAdded = false;

    public CustomFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        // Copies the references once; later changes to the caller's list are not seen.
        fragmentList.addAll(list);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        FancyLogger.e(TAG, "getItemPosition, object : " + object.getClass().getSimpleName(), 0);

        // After an add, POSITION_NONE makes the pager destroy and rebuild every page on notify.
        // After a remove, POSITION_UNCHANGED keeps existing pages where they are.
        if (isAdded) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    private boolean isWizard3(@NonNull Object object) {
        return object.getClass().equals(Wizard3.class);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        FancyLogger.e(TAG, "instantiateItem, object : " + object.getClass().getSimpleName() + ", position : " + position, 0);
        // The base class can return an existing fragment rather than the list entry; storing it
        // keeps getFragment pointing at the live page.
        fragmentList.set(position, (Fragment) object);
        return object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        FancyLogger.e(TAG, "destroyItem, object : " + object.getClass().getSimpleName() + ", position : " + position, 0);
        super.destroyItem(container, position, object);
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no fragment states across a state save.
        return null;
    }

    /**
     * Replaces the whole list and notifies the pager but leaves isAdded as it was.
     */
    public void setFragmentList(List<Fragment> list) {
        fragmentList.clear();
        fragmentList.addAll(list);
        notifyDataSetChanged();
    }

    public List<Fragment> getFragmentList() {
        return this.fragmentList;
    }

    public Fragment getFragment(int index) {
        // An index of -1 or of size() returns null instead of throwing.
        boolean isAvailable = index >= 0 && index < fragmentList.size();
        return isAvailable ? fragmentList.get(index) : null;
    }

    public void addFragment(Fragment fragment) {
        // Only classes are compared, so a fresh instance of a class already in the list is not
        // added.
        if (checkContains(fragment)) {
            FancyLogger.e(TAG, fragment.getClass().getSimpleName() + " is added", 0);
        } else {
            isAdded = true;
            FancyLogger.e(TAG, "addFragment : " + fragment.getClass().getSimpleName(), 0);
            fragmentList.add(fragment);
            notifyDataSetChanged();
        }
    }

    public void removeFragment(int index) {
        isAdded = false;
        // An out-of-range index throws here, after isAdded has been cleared but before the list
        // changes.
        FancyLogger.e(TAG, "removeFragment : " + fragmentList.get(index).getClass().getSimpleName(), 0);
        fragmentList.remove(index);
        notifyDataSetChanged();
    }

    public void replace(Fragment fragment) {
        synchronized (fragmentList) {
            int index = getFragmentIndex(fragment);
            ConstantClass.printForLog(fragment.getClass(), fragment.getClass().getSimpleName() + " replace index=" + index);
            // If no fragment matches, nothing happens; otherwise the new fragment takes the old
            // one's slot.
            if (index != -1) {
                fragmentList.remove(index);
                fragmentList.add(index, fragment);
            }
        }
    }

    public boolean checkContains(Object object) {
        for (Fragment fragment : fragmentList) {
            // Exact class equality, so a subclass does not count as contained.
            if (fragment.getClass().equals(object.getClass())) {
                return true;
            }
        }
        return false;
    }

    public int getFragmentIndex(Fragment fragment) {
        int index = -1;
        for (int i = 0, fragmentListSize = fragmentList.size(); i < fragmentListSize; i++) {
            Fragment item = fragmentList.get(i);
            // Simple names are compared, so same-named classes from different packages match, and
            // the first match wins.
            if (item.getClass().getSimpleName().equals(fragment.getClass().getSimpleName())) {
                index = i;
                break;
            }
        }
        return index;
    }
}
