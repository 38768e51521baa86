/*
 * Robolectric tests of BaseSelectedPage on its own inside a bare Activity. setUp builds an
 * anonymous subclass that records each chosen device's name and fetches nothing. fill delivers the
 * connected and disconnected lists from a background thread, then idles the main looper so work
 * posted to it runs. The checks then read the rows of both RecyclerViews, the visibility of their
 * section roots and the radio button drawables.
 */
package com.galrifen.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.galrifen.menu.parental.dataset.ParentalSelectedData;
import com.galrifen.menu.selected.BaseSelectedPage;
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

import static org.junit.Assert.assertEquals;

/** The select-a-device page's rules (menu/selected): the two sections as the tab pages fill them, one selection across both. */
@RunWith(RobolectricTestRunner.class)
public class SelectDeviceListTest {
    /**
     * Names passed to doSettings, in the order the devices were chosen.
     */
    private final List<String> chosen = new ArrayList<>();
    private BaseSelectedPage<ParentalSelectedData> page;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new BaseSelectedPage<ParentalSelectedData>(activity) {
            {
                // Runs in the anonymous subclass's initializer, after the BaseSelectedPage
                // constructor has returned and before the page is set as content.
                init();
            }

            @Override
            protected void doSettings(ParentalSelectedData device) {
                chosen.add(device.getName());
            }

            @Override
            public void getConfiguration() {
            }
        };
        activity.setContentView(page);
        ShadowLooper.idleMainLooper();
    }

    private static List<ParentalSelectedData> devices(int status, String... names) {
        List<ParentalSelectedData> list = new ArrayList<>();
        for (String name : names) {
            // The MAC ends in the name's length, so Mia and Leo both get AA:BB:CC:00:00:3 and
            // Printer gets AA:BB:CC:00:00:7; the expected row texts rely on this.
            list.add(new ParentalSelectedData(0, name, "AA:BB:CC:00:00:" + name.length(), status));
        }
        return list;
    }

    /** As a tab page does from a network reply: off the UI thread. */
    private void fill(List<ParentalSelectedData> connected, List<ParentalSelectedData> disconnected) throws Exception {
        Thread reply = new Thread(() -> {
            page.updateConnectedList(connected);
            page.updateDisconnectedList(disconnected);
        });
        reply.start();
        // join makes sure both update calls have returned before the looper is idled. Any work
        // they post to the main looper runs only then.
        reply.join();
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView list(int id) {
        return (RecyclerView) page.findViewById(id);
    }

    private List<String> names(int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(id).getChildCount(); i++) {
            names.add(HomeScreen.texts(list(id).getChildAt(i)));
        }
        return names;
    }

    private boolean radioOn(int id, int row) {
        ImageView radio = (ImageView) list(id).getChildAt(row).findViewById(R.id.select_device_radio_button);
        // A newly fetched drawable is a distinct object but shares its ConstantState with the
        // loaded one, so comparing states tells whether the selected radio image is shown.
        return radio.getDrawable().getConstantState() == page.getResources().getDrawable(R.drawable.btn_radio_sel).getConstantState();
    }

    private int section(int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void eachListFillsItsSectionAndAnEmptyOneIsHidden() throws Exception {
        // An empty disconnected list hides its whole section.
        fill(devices(1, "Mia", "Leo"), devices(2));
        assertEquals(Arrays.asList("Mia|AA:BB:CC:00:00:3", "Leo|AA:BB:CC:00:00:3"), names(R.id.qos_select_device_connected_list));
        assertEquals(View.VISIBLE, section(R.id.qos_select_device_connected_root));
        assertEquals(View.GONE, section(R.id.select_device_disconnected_root));
        // The second call replaces both lists, so the connected section, now empty, is hidden in
        // its turn.
        fill(devices(1), devices(2, "Printer"));   // a later reply replaces both
        assertEquals(View.GONE, section(R.id.qos_select_device_connected_root));
        assertEquals(View.VISIBLE, section(R.id.select_device_disconnected_root));
        assertEquals(Arrays.asList("Printer|AA:BB:CC:00:00:7"), names(R.id.select_device_disconnected_list));
    }

    @Test
    public void oneDeviceIsSelectedAcrossBothLists() throws Exception {
        fill(devices(1, "Mia", "Leo"), devices(2, "Printer"));
        // Clicking Leo's whole row selects it: row 1's radio turns on and row 0's stays off.
        list(R.id.qos_select_device_connected_list).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(false, true), Arrays.asList(radioOn(R.id.qos_select_device_connected_list, 0),
                radioOn(R.id.qos_select_device_connected_list, 1)));
        // This time the radio button itself is clicked, in the other list. The checks below show
        // that it also reports the device and clears Leo's selection.
        list(R.id.select_device_disconnected_list).getChildAt(0).findViewById(R.id.select_device_radio_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Leo", "Printer"), chosen);
        assertEquals(false, radioOn(R.id.qos_select_device_connected_list, 1));
        assertEquals(true, radioOn(R.id.select_device_disconnected_list, 0));
    }
}
