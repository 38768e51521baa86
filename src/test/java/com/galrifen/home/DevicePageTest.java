/*
 * Tests the client-device screens. Each test starts a new user through HomeScreen.start, opens the
 * Things list from the Home map and waits until the first client's row is shown. Local helpers
 * find a list row by its text, open a device's PersonalPage and read its pause countdown, while
 * HomeScreen's tap, until, page, tab, client and dialog helpers do the rest. Each test changes
 * RouterStandIn's state or drives the UI, then waits until the screen and the router agree.
 */
package com.galrifen.home;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrifen.AppHost;
import com.galrifen.menu.InfoPage;
import com.galrifen.menu.home.page.DeviceNamePage;
import com.galrifen.menu.home.page.PersonalPage;
import com.galrifen.menu.home.page.ThingsPage;
import com.galrifen.menu.parental.page.ParentalSchedulePage;
import com.galrifen.menu.qos.page.QosPriorityTypePage;
import com.google.gson.JsonObject;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import router.RouterStandIn;

import static com.galrifen.home.HomeScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs of the Things list and a device's page, each from a new user's start against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DevicePageTest {
    @Before
    public void setUp() throws Exception {
        start();
        tap(R.id.thing_range);
        assertTrue(until(() -> page() instanceof ThingsPage && shows("Mia's Phone")));
    }

    @After
    public void tearDown() {
        AppHost.stopRouter();
    }

    /**
     * Searches only the RecyclerView's attached children, so a row scrolled out of view counts as
     * missing. Returns null when no row's texts contain the name.
     */
    private static View row(String name) {
        RecyclerView list = (RecyclerView) page().findViewById(R.id.things_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void openDevice(String name) {
        // Waits until the device page is current, its "Please wait" is gone and it shows the name.
        // It then idles half a second so late layout work finishes before the test reads the page.
        row(name).findViewById(R.id.device_list_line).performClick();
        assertTrue(until(() -> page() instanceof PersonalPage && !shows("Please wait")
                && texts(page()).contains(name)));
        AppHost.idle(500);
    }

    private static String pauseText() {
        return ((android.widget.TextView) page().findViewById(R.id.pause_time)).getText().toString();
    }

    /** Job 6: the client devices with their state; a pull reloads the list from the router. */
    @Test
    public void thingsListAndPullToRefresh() {
        // The assert message prints the row's texts, so a failure shows what the row held.
        assertTrue(texts(row("Mia's Phone")), texts(row("Mia's Phone")).contains("192.168.1.23"));
        // The count view must read 8 with RouterStandIn's starting data.
        assertEquals("8", ((android.widget.TextView) page().findViewById(R.id.things_count)).getText().toString());
        // The rename happens only on the router, so the list changes only if the pull below makes
        // it reload.
        RouterStandIn.update(s -> s.getAsJsonArray("clients").get(0).getAsJsonObject().addProperty("name", "Mia's Pixel"));
        View pull = page().findViewById(R.id.things_to_refresh);
        // Builds a synthetic drag: a press at y 100, moves every 40 px from 120 to 700 with event
        // times t + y, and a release at 700 at t + 800. The refresh view must treat this 600 px
        // pull as a refresh.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        assertTrue(until(() -> row("Mia's Pixel") != null));
    }

    /** Job 7: the device's settings; pause for 30 min with its countdown, then resume: the countdown stops. */
    @Test
    public void pauseAndResumeInternet() {
        openDevice("Work Laptop");
        assertTrue(texts(page()), texts(page()).contains("192.168.1.31") && texts(page()).contains("F0:18:98:4E:7A:C5"));
        // Tapping the block control and then the 30-minute button must leave a nonzero _pauseUntil
        // for this client on the router.
        tap(R.id.personal_start_block);
        tap(R.id.btn_30M);
        assertTrue(until(() -> client("Work Laptop").get("_pauseUntil").getAsLong() > 0));
        // A countdown from 30 minutes reads 00:29:5x during its first ten seconds, which shows it
        // started at the chosen length and is ticking.
        assertTrue(pauseText(), until(() -> pauseText().startsWith("00:29:5")));
        // back from the QoS page the device page reloads its countdown
        tap(R.id.personal_qos_setting_root);
        assertTrue(until(() -> page() instanceof QosPriorityTypePage));
        tab().onBackPressed();
        assertTrue(until(() -> page() instanceof PersonalPage && page().findViewById(R.id.personal_pause_time).isShown()));
        // The same control now resumes, and the router must clear _pauseUntil to 0.
        tap(R.id.personal_start_block);
        assertTrue(until(() -> client("Work Laptop").get("_pauseUntil").getAsLong() == 0));
        // After letting any tick already queued run, the text must not change over the next three
        // seconds, which proves the timer stopped.
        AppHost.idle(1500);
        String stopped = pauseText();
        AppHost.idle(3000);
        assertEquals(stopped, pauseText());
    }

    /** Job 7: a page opened on a device paused for a few seconds counts down to zero and stops there. */
    @Test
    public void pauseCountdownEnds() {
        // _pauseUntil is in epoch seconds, set three seconds ahead, so the page opens with at most
        // 00:00:03 left.
        RouterStandIn.update(s -> s.getAsJsonArray("clients").get(0).getAsJsonObject()
                .addProperty("_pauseUntil", System.currentTimeMillis() / 1000 + 3));
        openDevice("Mia's Phone");
        assertTrue(pauseText(), until(() -> pauseText().startsWith("00:00:0")));
        // Six seconds is well past the end, and the text must stay at exactly zero.
        AppHost.idle(6000);
        assertEquals("00:00:00", pauseText());
    }

    /** Job 7: reserve the device's IP and release it; at 12 reservations the limit dialog instead. */
    @Test
    public void reserveAndReleaseIp() {
        openDevice("Mia's Phone");
        tap(R.id.personal_menu_reserve);
        // The confirmation dialog names the device's current IP, and OK stores it as reservedIP.
        assertTrue(dialogText(), dialogText().contains("192.168.1.23"));
        press(R.id.ok);
        assertTrue(until(() -> client("Mia's Phone").get("reservedIP").getAsString().equals("192.168.1.23")));
        tap(R.id.personal_menu_reserve);
        // A second use of the same menu entry releases the reservation, which the router stores as
        // 0.0.0.0.
        press(R.id.ok);
        assertTrue(until(() -> client("Mia's Phone").get("reservedIP").getAsString().equals("0.0.0.0")));
        RouterStandIn.update(s -> {
            for (int i = 0; i < 9; i++) {
                JsonObject c = s.getAsJsonArray("clients").get(1).getAsJsonObject().deepCopy();
                c.addProperty("mac", "02:00:00:00:00:0" + i);
                c.addProperty("reservedIP", "192.168.1.10" + i);
                s.getAsJsonArray("clients").add(c);
            }
        });
        // Reopens the device from the list, so its page loads from the changed router state.
        tap(R.id.personal_menu_left);
        assertTrue(until(() -> page() instanceof ThingsPage));
        openDevice("Mia's Phone");
        tap(R.id.personal_menu_reserve);
        assertTrue(dialogText(), dialogText().contains("12"));
    }

    /** Job 7: change the type; open the QoS priority, the schedule and the blocked services. */
    @Test
    public void typeQosAndParentalFromTheDevicePage() throws Exception {
        openDevice("Mia's Phone");
        int[] icon = new int[2], title = new int[2];
        // Compares positions in window coordinates. The icon's top must be at or below the title's
        // bottom edge.
        page().findViewById(R.id.personal_type_icon).getLocationInWindow(icon);
        page().findViewById(R.id.personal_title).getLocationInWindow(title);
        assertTrue("the title covers none of the icon", icon[1] >= title[1] + page().findViewById(R.id.personal_title).getHeight());
        tap(R.id.type_btn);
        // The type chooser keeps its ListView in a private field named listView. It is read by
        // reflection so a row can be clicked directly. Row 1 stores type 1, which the page then
        // shows as Laptop.
        java.lang.reflect.Field f = page().findViewById(R.id.personal_type_name).getClass().getDeclaredField("listView");
        f.setAccessible(true);
        ListView types = (ListView) f.get(page().findViewById(R.id.personal_type_name));
        types.performItemClick(null, 1, 1);
        assertTrue(until(() -> client("Mia's Phone").get("type").getAsInt() == 1));
        assertTrue(texts(page()), texts(page()).contains("Laptop"));
        tap(R.id.personal_qos_setting_root);
        assertTrue(until(() -> page() instanceof QosPriorityTypePage));
        tab().onBackPressed();
        // Each sub-page is left through the tab's back handling, and the device page must finish
        // reloading before the next tap.
        assertTrue(until(() -> page() instanceof PersonalPage && !shows("Please wait")));
        tap(R.id.personal_schedule_next);
        assertTrue(until(() -> page() instanceof ParentalSchedulePage));
        tab().onBackPressed();
        assertTrue(until(() -> page() instanceof PersonalPage && !shows("Please wait")));
        tap(R.id.personal_block_next);
        // Matched by the class's simple name, since that page type is not imported in this test.
        assertTrue(until(() -> page().getClass().getSimpleName().equals("ParentalBlockedServicePage")));
    }

    /** Job 8: the name page saves to the router; the device page and the list show the new name. */
    @Test
    public void renameDevice() {
        openDevice("Mia's Phone");
        // The save must reach the router first. Then the device page, and after going back the
        // Things list, must show the new name.
        tap(R.id.device_name);
        assertTrue(until(() -> page() instanceof DeviceNamePage));
        ((android.widget.EditText) page().findViewById(R.id.home_name)).setText("Mia Pixel");
        tap(R.id.dname_save);
        assertTrue(until(() -> client("Mia Pixel") != null));
        assertTrue(until(() -> page() instanceof PersonalPage && texts(page()).contains("Mia Pixel")));
        tap(R.id.personal_menu_left);
        assertTrue(until(() -> page() instanceof ThingsPage && row("Mia Pixel") != null));
    }

    /** Job 10: the help button opens the help overlay and a tap closes it. */
    @Test
    public void helpOverlayOpensAndCloses() {
        openDevice("Mia's Phone");
        tap(R.id.personal_menu_right);
        // The help overlay is reached through the tab's getHoverView. It counts as open while it
        // is attached to a parent and as closed once it is detached.
        assertTrue(until(() -> tab().getHoverView() instanceof InfoPage && tab().getHoverView().getParent() != null));
        tab().getHoverView().performClick();
        assertTrue(until(() -> tab().getHoverView().getParent() == null));
    }
}
