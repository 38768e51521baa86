package com.galrifen.lib;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

import static org.junit.Assert.assertEquals;

/**
 * The adapter base classes (lib/widget/recyclerview) through an app adapter in a RecyclerView:
 * list updates from the app's worker threads, row removal, and click dispatch by position.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapterTest {
    private final List<String> clicks = new ArrayList<>();
    private RecyclerView recycler;
    private DeviceListAdapter<InternetSelectedData> adapter;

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
        ShadowLooper.idleMainLooper();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 1600);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.select_device_name_txt)).getText().toString());
        }
        return names;
    }

    @Test
    public void aListGivenOnAWorkerThreadIsShownAsItWasGiven() throws Exception {
        List<InternetSelectedData> list = devices("Gamma", "Delta", "Epsilon");
        Thread worker = new Thread(() -> adapter.updateList(list));
        worker.start();
        worker.join();
        list.clear(); // the page goes on with its own list
        layout();
        assertEquals(Arrays.asList("Gamma", "Delta", "Epsilon"), rows());
    }

    @Test
    public void removeItemDropsThatRowAndIgnoresAnIndexOutOfRange() {
        adapter.removeItem(2);
        adapter.removeItem(-1);
        adapter.removeItem(0);
        layout();
        assertEquals(Arrays.asList("Beta"), rows());
    }

    @Test
    public void clicksOnARowAndOnItsRadioReachTheListenerWithThePosition() {
        recycler.getChildAt(1).performClick();
        recycler.getChildAt(0).findViewById(R.id.select_device_radio_button).performClick();
        assertEquals(Arrays.asList("row 1", "radio 0"), clicks);
    }
}
