/*
 * Exercises the recycler view adapter base classes through DeviceListAdapter and a small
 * ExpandableVHAdapter subclass, each set in a RecyclerView inside a bare Robolectric activity.
 * setUp builds the device adapter with a listener that records every click into clicks, then
 * attaches it and lays it out. Each test changes the adapter, calls layout() again, and reads the
 * bound rows back from the RecyclerView's children. layout() must follow every change, because
 * rows are only rebound on measure and layout.
 */
package com.galrifen.lib;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrifen.menu.internet.dataset.InternetSelectedData;
import com.galrifen.menu.selected.adapter.DeviceListAdapter;
import com.humaxdigital.mobile.quantume.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.widget.recyclerview.ExpandableVHAdapter;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;
import lib.widget.recyclerview.expandable.holder.BaseChildViewHolder;
import lib.widget.recyclerview.expandable.holder.BaseParentViewHolder;
import lib.widget.recyclerview.expandable.model.BaseParentListItem;

import static org.junit.Assert.assertEquals;

/**
 * The adapter base classes (lib/widget/recyclerview) through an app adapter in a RecyclerView:
 * list updates from the app's worker threads, row removal, and click dispatch by position.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapterTest {
    /**
     * Click records in arrival order, as "row N", "radio N" or "<id> N", with N the adapter
     * position given to the listener.
     */
    private final List<String> clicks = new ArrayList<>();
    private RecyclerView recycler;
    private DeviceListAdapter<InternetSelectedData> adapter;

    /**
     * The MAC's last digit is the list size before each add, so the rows get distinct MACs ending
     * 0, 1, 2. The other fields are the same for every row.
     */
    private static List<InternetSelectedData> devices(String... names) {
        List<InternetSelectedData> list = new ArrayList<>();
        for (String name : names) {
            list.add(new InternetSelectedData(0, name, "AA:BB:CC:00:00:0" + list.size(), 1, "192.168.1.9"));
        }
        return list;
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener turns the radio button's id into "radio" and any other id into its number,
        // so the test can assert plain strings. The adapter starts with Alpha and Beta.
        adapter = new DeviceListAdapter<>(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onRootViewClick(int position) {
                clicks.add("row " + position);
            }

            @Override
            public void onSpecificViewClick(int id, int position) {
                clicks.add((id == R.id.select_device_radio_button ? "radio " : id + " ") + position);
            }
        }, DeviceListAdapter.CONNECTED_TYPE, activity, devices("Alpha", "Beta"));
        recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        layout();
    }

    private void layout() {
        // Posted main-looper work runs first, such as a list update handed over from another
        // thread. The exact 480 by 1600 pixel pass is tall enough for every row these tests create
        // to be laid out.
        ShadowLooper.idleMainLooper();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 1600);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        // Nothing scrolls in these tests, so child order is adapter order.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.select_device_name_txt)).getText().toString());
        }
        return names;
    }

    @Test
    public void aListGivenOnAWorkerThreadIsShownAsItWasGiven() throws Exception {
        List<InternetSelectedData> list = devices("Gamma", "Delta", "Epsilon");
        // join ensures updateList has returned before the main looper is idled in layout().
        Thread worker = new Thread(() -> adapter.updateList(list));
        worker.start();
        worker.join();
        // The rows must still show all three names after the caller clears its list, so the
        // adapter may not show later edits to the list it was given.
        list.clear(); // the page goes on with its own list
        layout();
        assertEquals(Arrays.asList("Gamma", "Delta", "Epsilon"), rows());
    }

    @Test
    public void removeItemDropsThatRowAndIgnoresAnIndexOutOfRange() {
        // With two rows, indexes 2 and -1 are out of range and change nothing. Removing 0 drops
        // Alpha and leaves only Beta.
        adapter.removeItem(2);
        adapter.removeItem(-1);
        adapter.removeItem(0);
        layout();
        assertEquals(Arrays.asList("Beta"), rows());
    }

    @Test
    public void clicksOnARowAndOnItsRadioReachTheListenerWithThePosition() {
        // The row click yields "row 1" and the radio click yields "radio 0", recorded in that
        // order.
        recycler.getChildAt(1).performClick();
        recycler.getChildAt(0).findViewById(R.id.select_device_radio_button).performClick();
        assertEquals(Arrays.asList("row 1", "radio 0"), clicks);
    }

    /** A parent row with its children's names, as an expandable list holds it. */
    private static class Group implements BaseParentListItem {
        final String name;
        final List<String> children;

        Group(String name, String... children) {
            this.name = name;
            this.children = Arrays.asList(children);
        }

        @Override
        public List<?> getChildItemList() {
            return children;
        }
    }

    /** Parent and child rows as plain text views. */
    private static class GroupAdapter extends ExpandableVHAdapter<BaseParentViewHolder, BaseChildViewHolder, Group, Object> {
        GroupAdapter(List<Group> groups) {
            super(groups);
        }

        @Override
        protected BaseParentViewHolder onCreateParentViewHolder(ViewGroup parent) {
            return new BaseParentViewHolder(new TextView(parent.getContext()));
        }

        @Override
        protected BaseChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
            return new BaseChildViewHolder(new TextView(parent.getContext()));
        }

        @Override
        protected void onBindParentViewHolder(BaseParentViewHolder holder, int position, BaseParentListItem item) {
            ((TextView) holder.itemView).setText(((Group) item).name);
        }

        @Override
        protected void onBindChildViewHolder(BaseChildViewHolder holder, int position, Object item) {
            ((TextView) holder.itemView).setText((String) item);
        }

        @Override
        protected boolean isAutoLoadEnable() {
            // Both hooks are given fixed answers, so only the groups passed to the constructor are
            // shown.
            return false;
        }

        @Override
        protected int getInitItemCount() {
            return 0;
        }
    }

    @Test
    public void aTappedParentShowsItsChildrenBelowItAndATapAgainHidesThem() {
        // Two parents with two and one children; the observer records each range notification the
        // adapter sends.
        GroupAdapter groups = new GroupAdapter(Arrays.asList(new Group("Kids", "Tablet", "Console"), new Group("Guests", "Phone")));
        List<String> told = new ArrayList<>();
        groups.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                told.add("changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told.add("removed " + start + "+" + count);
            }
        });
        recycler.setAdapter(groups);
        layout();
        // Tapping Kids inserts its two children right below it at positions 1 and 2, which pushes
        // Guests from position 1 to 3.
        recycler.getChildAt(0).performClick();
        layout();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            shown.add(((TextView) recycler.getChildAt(i)).getText() + "@" + recycler.getChildAdapterPosition(recycler.getChildAt(i)));
        }
        assertEquals(Arrays.asList("Kids@0", "Tablet@1", "Console@2", "Guests@3"), shown);
        // A second tap removes the same two rows, leaving Kids and Guests. The two notices are the
        // only ones sent.
        recycler.getChildAt(0).performClick();
        layout();
        assertEquals(2, recycler.getChildCount());
        assertEquals("Guests", ((TextView) recycler.getChildAt(1)).getText().toString());
        // the list is told of the rows as they come and go, so it moves the rows below
        assertEquals(Arrays.asList("inserted 1+2", "removed 1+2"), told);
    }
}
