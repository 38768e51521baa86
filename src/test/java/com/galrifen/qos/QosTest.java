/*
 * Robolectric tests that drive the QoS tab through its real UI against RouterStandIn, whose JSON
 * state is edited before a tab opens and read back after each action. Each test starts the app,
 * may seed client priorities, opens a tab, then checks both the rendered RecyclerView rows and the
 * qosPriority values the app wrote to the router. The helpers build on one another: choose reaches
 * the priority page, savePriority completes it, drag replays a long-press gesture under manual
 * frame control, and tapDialog answers the latest dialog. The asserts show that priority 0 means
 * the ultra group, 1 the high group, and -1 no group.
 */
package com.galrifen.qos;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.home.page.PersonalPage;
import com.galrifen.menu.internet.page.EnterMacPage;
import com.galrifen.menu.qos.page.QosPage;
import com.galrifen.menu.qos.page.QosPriorityTypePage;
import com.galrifen.menu.qos.page.QosSelectDevicePage;
import com.galrifen.wifi.Tabs;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import router.RouterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QoS tab as a new user reaches it (account, side menu, QoS), and the device page's priority. */
@RunWith(RobolectricTestRunner.class)
public class QosTest {
    /**
     * Set by openQos or by the device-page test; page() and list() read through tab, so it must be
     * set before they are used.
     */
    private MainActivity main;
    private BaseFragment tab;

    @After
    public void tearDown() {
        AppHost.stopRouter();
    }

    /** Start, give the named devices a priority on the router, then open the QoS tab. */
    private void openQos(int priority, String... devices) throws Exception {
        main = Tabs.start();
        // With no names given the list is empty and no client is touched, so the router keeps the
        // priorities it already has.
        List<String> names = java.util.Arrays.asList(devices);
        // The router is changed before the tab opens, so the tab's first load already shows the
        // seeded priorities.
        RouterStandIn.update(s -> s.getAsJsonArray("clients").forEach(c -> {
            if (names.contains(c.getAsJsonObject().get("name").getAsString())) {
                c.getAsJsonObject().addProperty("qosPriority", priority);
            }
        }));
        tab = Tabs.open(main, R.string.qos);
        // Waiting for a known client row proves the list was filled, not only that the page was
        // created.
        assertTrue(AppHost.waitFor(() -> page() instanceof QosPage && rows().contains("Mia's Phone"), 20000));
    }

    private View page() {
        return tab.getCurrentView();
    }

    private RecyclerView list() {
        return page().findViewById(R.id.qos_priority_list);
    }

    /** The row titles of the priority list, headers included, top to bottom. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        RecyclerView rv = list();
        // Reads only the child views currently attached, so rows scrolled out of view are missing
        // from the result.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.qos_priority_title_txt)).getText().toString());
        }
        return out;
    }

    private static JsonObject client(String name) {
        // Returns null for an unknown name, and priority() then fails on the null.
        for (JsonElement e : RouterStandIn.state().getAsJsonArray("clients")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int priority(String name) {
        // Reads what the app last wrote to the router, not what the screen shows.
        return client(name).get("qosPriority").getAsInt();
    }

    private <T extends View> T waitPage(Class<T> type) {
        assertTrue(AppHost.waitFor(() -> type.isInstance(page()), 10000));
        // The 600 ms idle after the page type appears lets its content bind, because callers look
        // up views at once.
        AppHost.idle(600);
        return type.cast(page());
    }

    /** Add a device → the device list → tap the device's radio button → the priority page. */
    private QosPriorityTypePage choose(String name) {
        page().findViewById(R.id.qos_priority_add).performClick();
        QosSelectDevicePage select = waitPage(QosSelectDevicePage.class);
        // Device rows fill in asynchronously, so the row is polled for before its radio button is
        // tapped.
        assertTrue(AppHost.waitFor(() -> row(select, name) != null, 10000));
        row(select, name).findViewById(R.id.select_device_radio_button).performClick();
        return waitPage(QosPriorityTypePage.class);
    }

    private static View row(View select, String name) {
        // The connected list is searched before the disconnected one, and the first name match
        // wins.
        for (int list : new int[]{R.id.qos_select_device_connected_list, R.id.select_device_disconnected_list}) {
            RecyclerView rv = select.findViewById(list);
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView t = rv.getChildAt(i).findViewById(R.id.select_device_name_txt);
                if (t.getText().toString().equals(name)) {
                    return rv.getChildAt(i);
                }
            }
        }
        return null;
    }

    private void savePriority(QosPriorityTypePage type, int option) {
        type.findViewById(option).performClick();
        type.findViewById(R.id.qos_type_save).performClick();
        assertTrue(AppHost.waitFor(() -> page() instanceof QosPage, 10000));
        // settled confirms that no waiting overlay remains over the tab before the next step.
        assertTrue(Tabs.settled(tab));
    }

    /** Long-press the row at from, drag it to the row at to, release: ItemTouchHelper's gesture. */
    private void drag(int from, int to) {
        RecyclerView rv = list();
        // the tab polls the router each 10 s and a poll's refresh re-binds the list, leaving a row
        // picked up at that moment with no position: the gesture starts just after a refresh
        int[] refreshes = {0};
        // A one-element array lets the anonymous observer increase a counter that the wait lambda
        // can read.
        RecyclerView.AdapterDataObserver seen = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        };
        rv.getAdapter().registerAdapterDataObserver(seen);
        // Waiting up to 15000 ms covers at least one 10 s poll, and the observer is removed right
        // away so later refreshes are not counted.
        assertTrue(AppHost.waitFor(() -> refreshes[0] > 0, 15000));
        rv.getAdapter().unregisterAdapterDataObserver(seen);
        // A short idle lets the re-bound rows lay out before the row at position from is looked
        // up.
        AppHost.idle(300);
        View row = rv.findViewHolderForAdapterPosition(from).itemView;
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Moving up, the gesture ends 2 px below the target row's top; moving down, it ends the
        // dragged row's height less 2 below that top. For example, with the target top at 300 and
        // a height of 120, moving down ends at 418.
        float end = rv.findViewHolderForAdapterPosition(to).itemView.getTop() + (to < from ? 2 : row.getHeight() - 2);
        // Every event reuses this down time so that all of them belong to one gesture.
        long down = SystemClock.uptimeMillis();
        // frames come as the clock goes, one each 15 ms as on a phone: unpaused, Robolectric runs
        // an asked-for frame at once, and a row held above the list's top (ItemTouchHelper's edge
        // scroll asks for a frame each frame) would keep idleFor running until a poll's refresh
        ShadowChoreographer.setPaused(true);
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling just past the long-press timeout lets ItemTouchHelper pick the row up before any
        // move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Twenty equal steps 50 ms apart, one second in all; for example, from y 150 to 418 each
        // step is 13.4 px.
        float step = (end - y) / 20;
        for (int i = 1; i <= 20; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + step * i, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, end, 0));
        // Frames resume only after release, then 500 ms of idle lets the drop complete before
        // settled is checked.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(Tabs.settled(tab));
    }

    private static void tapDialog(int id) {
        // Waits up to 5000 ms for the latest dialog to be showing, then taps the given button in
        // it.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppHost.idle(300);
    }

    // 11
    @Test
    public void priorityListFromRouterAndQosOnOff() throws Exception {
        openQos(-1);
        // Six rows: each group header followed by two clients, in the priorities the router
        // already held.
        assertEquals(6, list().getChildCount());
        assertEquals("Ultra Priority", rows().get(0));
        assertEquals("High Priority", rows().get(3));
        assertTrue(rows().subList(1, 3).containsAll(java.util.Arrays.asList("Mia's Phone", "Work Laptop")));
        assertTrue(rows().subList(4, 6).containsAll(java.util.Arrays.asList("Family PC", "Door Camera")));

        // The all-control button toggles QoS, and both the router flag and the list's visibility
        // are awaited, which covers the full round trip.
        page().findViewById(R.id.qos_all_control_button).performClick();
        assertTrue(AppHost.waitFor(() -> !RouterStandIn.state().getAsJsonObject("qos").get("enable").getAsBoolean()
                && page().findViewById(R.id.base_select_scroller).getVisibility() == View.GONE, 10000));
        assertEquals(View.GONE, page().findViewById(R.id.qos_info_line).getVisibility());
        assertTrue(Tabs.settled(tab));
        page().findViewById(R.id.qos_all_control_button).performClick();
        assertTrue(AppHost.waitFor(() -> RouterStandIn.state().getAsJsonObject("qos").get("enable").getAsBoolean()
                && page().findViewById(R.id.base_select_scroller).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.VISIBLE, page().findViewById(R.id.qos_info_line).getVisibility());
    }

    // 12
    @Test
    public void addDeviceByChoosingItAndByItsMac() throws Exception {
        openQos(-1);
        savePriority(choose("Office Printer"), R.id.qos_type_high_layout);
        assertEquals(1, priority("Office Printer"));
        // An index past the High Priority header puts the device in the high group.
        assertTrue(AppHost.waitFor(() -> rows().indexOf("Office Printer") > rows().indexOf("High Priority"), 5000));

        page().findViewById(R.id.qos_priority_add).performClick();
        QosSelectDevicePage select = waitPage(QosSelectDevicePage.class);
        select.findViewById(R.id.select_device_add_custom).performClick();
        EnterMacPage mac = waitPage(EnterMacPage.class);
        ((EditText) mac.findViewById(R.id.enter_mac_edit)).setText("a4c3f0112233");
        // After a typed MAC is saved, the device list shows an "Unknown" row, which is then chosen
        // like any other device.
        mac.findViewById(R.id.enter_mac_save).performClick();
        QosSelectDevicePage back = waitPage(QosSelectDevicePage.class);
        assertTrue(AppHost.waitFor(() -> row(back, "Unknown") != null, 10000));
        row(back, "Unknown").findViewById(R.id.select_device_radio_button).performClick();
        savePriority(waitPage(QosPriorityTypePage.class), R.id.qos_type_ultra_layout);
        assertEquals(0, priority("Unknown"));
        // Between index 0, the Ultra header, and the High header means the ultra group.
        assertTrue(AppHost.waitFor(() -> rows().indexOf("Unknown") > 0 && rows().indexOf("Unknown") < rows().indexOf("High Priority"), 5000));
    }

    // 12: the limits the page states (Max:5 a group)
    @Test
    public void fullUltraGroupCannotBeChosenNorEnteredByDrag() throws Exception {
        // The router's two existing ultra clients plus these three make five, the Max:5 that the
        // header states.
        openQos(0, "Office Printer", "Game Console", "Kitchen Speaker");
        assertEquals("Max:5", ((TextView) list().getChildAt(0).findViewById(R.id.qos_priority_max)).getText().toString());
        QosPriorityTypePage type = choose("Leo's Tablet");
        // The full group's option has no click listener, so the click on it below leaves the save
        // button hidden.
        assertFalse(type.findViewById(R.id.qos_type_ultra_layout).hasOnClickListeners());
        assertTrue(type.findViewById(R.id.qos_type_high_layout).hasOnClickListeners());
        type.findViewById(R.id.qos_type_ultra_layout).performClick();
        assertEquals(View.GONE, type.findViewById(R.id.qos_type_save).getVisibility());
        savePriority(type, R.id.qos_type_high_layout);
        assertEquals(1, priority("Leo's Tablet"));

        int high = rows().indexOf("High Priority");
        // Drags the first high row onto the last ultra row; with ultra full, the header must stay
        // in place and the row must keep priority 1.
        drag(high + 1, high - 1);
        assertEquals(high, rows().indexOf("High Priority"));
        assertEquals(1, priority(rows().get(high + 1)));
    }

    @Test
    public void fullHighGroupCannotBeChosenNorEnteredByDrag() throws Exception {
        // The two existing high clients plus these three fill the high group to five.
        openQos(1, "Office Printer", "Game Console", "Kitchen Speaker");
        QosPriorityTypePage type = choose("Leo's Tablet");
        assertFalse(type.findViewById(R.id.qos_type_high_layout).hasOnClickListeners());
        savePriority(type, R.id.qos_type_ultra_layout);
        assertEquals(0, priority("Leo's Tablet"));

        int high = rows().indexOf("High Priority");
        // The reverse case: the last ultra row dropped onto the first high row must stay ultra.
        drag(high - 1, high + 1);
        assertEquals(high, rows().indexOf("High Priority"));
        assertEquals(0, priority(rows().get(high - 1)));
    }

    // 13
    @Test
    public void dragBetweenGroupsThenSwipeToRemove() throws Exception {
        openQos(-1);
        // A client dragged above the Ultra header still leaves the header first and the client in
        // the ultra group.
        drag(1, 0);
        assertEquals("Ultra Priority", rows().get(0));
        assertEquals(0, priority("Mia's Phone"));
        // Row 4 is a high client, since the header is at 3; dropping it at 2 moves it into ultra,
        // which the router records as 0.
        drag(4, 2);
        assertEquals(0, priority("Family PC"));
        assertTrue(rows().indexOf("Family PC") < rows().indexOf("High Priority"));

        int door = rows().indexOf("Door Camera");
        View row = list().findViewHolderForAdapterPosition(door).itemView;
        ((SwipeLayout) row.findViewById(R.id.qos_priority_body_item_root)).open(false);
        row.findViewById(R.id.qos_device_delete_icon).performClick();
        // Cancelling the confirmation must leave the router priority unchanged at 1.
        tapDialog(R.id.cancel);
        assertEquals(1, priority("Door Camera"));
        // Clears the record of the cancelled dialog so the next tapDialog waits for the new one.
        ShadowDialog.reset();
        row.findViewById(R.id.qos_device_delete_icon).performClick();
        tapDialog(R.id.ok);
        assertTrue(AppHost.waitFor(() -> !rows().contains("Door Camera"), 10000));
        // A confirmed removal both drops the row and sets the router priority to -1.
        assertEquals(-1, priority("Door Camera"));
    }

    // 14
    @Test
    public void priorityFromTheDevicePageComesBackToIt() throws Exception {
        // Starts from the Parental tab: the first rule row opens that device's personal page,
        // whose QoS entry leads to the same priority page.
        main = Tabs.start();
        tab = Tabs.open(main, R.string.parental_control);
        assertTrue(AppHost.waitFor(() -> tab.getCurrentView().findViewById(R.id.parental_rule_control_list) != null
                && ((RecyclerView) tab.getCurrentView().findViewById(R.id.parental_rule_control_list)).getChildCount() > 0, 20000));
        RecyclerView rules = tab.getCurrentView().findViewById(R.id.parental_rule_control_list);
        // The name is read from the row so that the router lookup below checks the same client.
        String name = ((TextView) rules.getChildAt(0).findViewById(R.id.parental_rule_device_name)).getText().toString();
        rules.getChildAt(0).performClick();
        PersonalPage personal = waitPage(PersonalPage.class);
        assertTrue(Tabs.settled(tab));
        personal.findViewById(R.id.personal_qos_setting_root).performClick();
        QosPriorityTypePage type = waitPage(QosPriorityTypePage.class);
        type.findViewById(R.id.qos_type_ultra_layout).performClick();
        type.findViewById(R.id.qos_type_save).performClick();
        assertTrue(AppHost.waitFor(() -> page() instanceof PersonalPage, 10000));
        assertEquals(0, priority(name));
        // Back on the personal page, the priority label must show the ultra string.
        assertEquals(main.getString(R.string.ultra), ((TextView) page().findViewById(R.id.personal_priority_txt)).getText().toString());
    }
}
