/*
 * Exercises the main screen against RouterStandIn, starting each test from a new user. It covers
 * the side menu and every tab, the Home map's cards and 10-second poll, a map reply that fails to
 * parse, choosing a room, removing a node and adding one. HomeScreen's static helpers give the
 * current pager, page, cards and dialogs. Tests change RouterStandIn's state, reload the map by
 * visiting Things and coming back, then wait until the screen and the router's state both show the
 * step.
 */
package com.galrifen.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrifen.AppHost;
import com.galrifen.WelcomAvitiy;
import com.galrifen.menu.home.page.HomePage;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the main screen and the Home map, each from a new user's start against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeMapTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        AppHost.stopRouter();
    }

    /** Job 1: each tab's menu button opens the menu, each entry opens its tab filled; logout asks. */
    @Test
    public void sideMenuOpensEveryTabAndLogsOut() {
        // Entries and pager positions pair by index. Home comes last, so the loop ends back on tab
        // 0.
        String[] entries = {"Internet", "Wi-Fi", "QoS", "Parental control", "Advanced", "Support", "System", "Home"};
        int[] tabs = {1, 2, 3, 4, 5, 6, 7, 0};
        tap(R.id.title_menu_left);
        assertTrue("menu open", shows("Logout"));
        assertTrue("Media listed for the E10 master", shows("Media"));
        for (int i = 0; i < entries.length; i++) {
            tapText(entries[i]);
            int tab = tabs[i];
            // Each entry must land on its pager position with loading finished and the menu
            // closed.
            assertTrue(entries[i] + " tab: " + pager().getCurrentItem() + " " + screen(), until(() -> pager().getCurrentItem() == tab && !shows("Please wait")
                    && !shows("Logout")));
            android.webkit.WebView web = (android.webkit.WebView) page().findViewById(R.id.web_Layout);
            // A native page must show more than one text. A WebView page counts as filled once
            // AppHost can read its document.
            assertTrue(entries[i] + " filled: " + texts(page()), web == null ? AppHost.texts(page()).size() > 1
                    : until(() -> AppHost.document(web) != null));
            // On System the left button goes back to Home instead of opening the menu, so one
            // extra tap is needed there.
            if (tab == 7) {
                tap(R.id.title_menu_left);   // System's left button leads back to Home
                assertTrue(until(() -> pager().getCurrentItem() == 0));
            }
            tap(R.id.title_menu_left);
            assertTrue("menu from " + entries[i] + "'s button", until(() -> shows("Logout")));
        }
        // From Home the same button toggles the menu: one tap closes it, and the next opens it
        // again for Logout.
        tap(R.id.title_menu_left);
        assertTrue("menu closes", until(() -> !shows("Logout")));
        tap(R.id.title_menu_left);
        tapText("Logout");
        assertTrue(dialogText().contains("Do you want to log out?"));
        press(R.id.ok);
        // Confirming logout must start the welcome activity and finish the main activity.
        assertEquals(WelcomAvitiy.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Job 2: master and node cards, greeting and device count, refreshed from the router every 10 s. */
    @Test
    public void homeMapShowsNodesAndFollowsTheRouter() {
        // The greeting, the count of 6 and the card texts all come from RouterStandIn's starting
        // data.
        assertTrue(screen(), shows("Robin") && shows("6 devices connected") && shows("Online"));
        assertTrue(texts(card(0)), texts(card(0)).startsWith("Main router|Living room|E10|Online"));
        assertTrue(texts(card(1)), texts(card(1)).contains("Bedroom 1|E5|Online|5 GHz"));
        assertTrue(texts(card(2)), texts(card(2)).contains("Kitchen|E5|Online|LAN"));
        // Marks the first slaver with status 2. Its card must then read Offline without any user
        // action.
        RouterStandIn.update(s -> s.getAsJsonArray("slaver").get(0).getAsJsonObject().addProperty("connectStatus", 2));
        // a poll answered within 10 s of a full load is dropped (the page is still "setting"): two rounds
        assertTrue("polled every 10 s", AppHost.waitFor(() -> texts(card(1)).contains("Offline"), 25000));
    }

    /** Job 2: a map reply that does not parse changes nothing, on the 10 s poll or on a full load. */
    @Test
    public void unparsableMapReplyChangesNothing() {
        Throwable[] crash = new Throwable[1];
        // Any uncaught exception from a thread with no handler of its own is stored in crash. None
        // may appear during the 25 s, a span that covers polls.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        // A string where rssi holds a number makes the map reply fail to parse.
        RouterStandIn.update(s -> s.getAsJsonObject("master").addProperty("rssi", "strong"));
        assertFalse("a poll crashed the app", AppHost.waitFor(() -> crash[0] != null, 25000));
        tap(R.id.thing_range);
        until(() -> shows("Connected devices"));
        tap(R.id.title_menu_left);   // back to the map, which reloads
        assertTrue(until(() -> page() instanceof HomePage && !shows("Please wait")));
        // With rssi a number again, a full reload must show the master card as before, with no
        // dialog left from the bad replies.
        RouterStandIn.update(s -> s.getAsJsonObject("master").addProperty("rssi", 0));
        tap(R.id.thing_range);
        until(() -> shows("Connected devices"));
        tap(R.id.title_menu_left);
        assertTrue(until(() -> card(0) != null && texts(card(0)).startsWith("Main router|Living room|E10|Online")));
        assertNull(dialog());
    }

    /** Job 3: a node's info panel shows IP and serial; a room chosen there is saved and shown. */
    @Test
    public void nodeInfoSavesTheChosenRoom() {
        // Opening the info panel makes the card show the node's IP and serial.
        card(1).findViewById(R.id.device_list_info).performClick();
        AppHost.idle(600);
        assertTrue(texts(card(1)), texts(card(1)).contains("192.168.1.2") && texts(card(1)).contains("E5B1M2300871"));
        RecyclerView rooms = (RecyclerView) card(1).findViewById(R.id.quantum_type_list);
        View row = rooms.getChildAt(1);
        // Scrolls the room list by two row heights so a room other than the stored Bedroom 1
        // (location 2) is picked. The test reads back whichever room is chosen instead of assuming
        // one.
        rooms.scrollBy(0, row.getHeight() * 2);   // from Bedroom 1 (2) down to Kitchen (5)? rows: one each
        AppHost.idle(300);
        // Closing the panel saves the choice. names maps the saved location index to the text the
        // card must start with.
        card(1).findViewById(R.id.info_cacel).performClick();
        assertTrue(until(() -> slave(0).get("location").getAsInt() != 2));
        int room = slave(0).get("location").getAsInt();
        String[] names = {"Living room", "Dining room", "Bedroom 1", "Bedroom 2", "Bedroom 3", "Kitchen", "Bathroom"};
        assertTrue(texts(card(1)), until(() -> texts(card(1)).startsWith(names[room])));
    }

    /** Job 4: long-press, delete, confirm: the router drops the node and the map with it. */
    @Test
    public void deleteMeshNode() {
        // A long press reveals the delete control, and the confirmation must name an extender.
        card(2).performLongClick();
        AppHost.idle(300);
        card(2).findViewById(R.id.home_delete_main).performClick();
        AppHost.idle(300);
        assertTrue(dialogText().contains("Remove this extender"));
        press(R.id.ok);
        // The router must go from two slavers to one, and the list from four items (master, two
        // nodes, ADD) to three.
        assertTrue(until(() -> RouterStandIn.state().getAsJsonArray("slaver").size() == 1));
        assertTrue(until(() -> ((RecyclerView) page().findViewById(R.id.quantum_list)).getAdapter().getItemCount() == 3));
        assertFalse(texts(card(2)).contains("Kitchen"));
    }

    /** Job 4, bridge mode: the node cannot be removed. */
    @Test
    public void deleteMeshNodeRefusedInBridgeMode() {
        // nConnectType 1 is the mode the refusal dialog calls bridge mode. The reload through
        // Things makes the map read it.
        RouterStandIn.update(s -> s.getAsJsonObject("internet").addProperty("nConnectType", 1));
        tap(R.id.thing_range);
        until(() -> shows("Connected devices"));
        tap(R.id.title_menu_left);   // back to the map, which reloads
        assertTrue(until(() -> page() instanceof HomePage && ((RecyclerView) page().findViewById(R.id.quantum_list)).getAdapter().getItemCount() == 3));
        card(2).performLongClick();
        AppHost.idle(300);
        card(2).findViewById(R.id.home_delete_main).performClick();
        AppHost.idle(300);
        assertTrue(dialogText(), dialogText().contains("cannot be removed in bridge mode"));
        press(R.id.ok);
        // The refusal leaves both slavers on the router.
        assertEquals(2, RouterStandIn.state().getAsJsonArray("slaver").size());
    }

    /** Job 5: start, search (none found: fail, retry), pick, done: the map shows the new node with its badge. */
    @Test
    public void addMeshNode() {
        // the account renamed in the System tab with a percent sign
        com.galrifen.utils.SPJsonUtil.putAndApply(6, "Rob%in", AppHost.PASSWORD, "checked", "E10A7K2301557");
        // The searchable list is kept before being emptied. The first search then fails, and the
        // retry finds the kept nodes.
        com.google.gson.JsonArray searchable = RouterStandIn.state().getAsJsonArray("_searchable");
        RouterStandIn.update(s -> s.add("_searchable", new com.google.gson.JsonArray()));
        // Card 3 is the ADD card, after the master and the two nodes.
        card(3).findViewById(R.id.quantum_add).performClick();
        assertTrue(until(() -> page().findViewById(R.id.add_start_search) != null));
        tap(R.id.add_start_search);
        assertTrue("fail page", until(() -> page().findViewById(R.id.add_fail_retry) != null));
        RouterStandIn.update(s -> s.add("_searchable", searchable));
        tap(R.id.add_fail_retry);
        assertTrue("found", until(() -> page().findViewById(R.id.add_success_next) != null && shows("E5B1M2301044")));
        tap(R.id.add_success_next);
        assertTrue("home again", until(() -> page() instanceof HomePage && shows("A new extender has been added")));
        // The account name stored just above contains a percent sign and must appear unchanged.
        assertTrue(screen(), shows("Rob%in"));
        assertEquals(3, RouterStandIn.state().getAsJsonArray("slaver").size());
        assertTrue(until(() -> card(3) != null && texts(card(3)).contains("E5")));
        // Only the new card carries the new-node badge. Opening its info marks it as seen, and the
        // reload below must keep it hidden.
        assertEquals(View.VISIBLE, card(3).findViewById(R.id.quantum_new_icon).getVisibility());
        assertEquals(View.GONE, card(2).findViewById(R.id.quantum_new_icon).getVisibility());
        card(3).findViewById(R.id.device_list_info).performClick();   // seen: no longer new
        AppHost.idle(600);
        tap(R.id.thing_range);
        until(() -> shows("Connected devices"));
        tap(R.id.title_menu_left);
        assertTrue(until(() -> page() instanceof HomePage && shows("devices connected") && card(3) != null));
        assertEquals(View.GONE, card(3).findViewById(R.id.quantum_new_icon).getVisibility());
    }

    /** Job 5 after a fling to the end of three found nodes: the last card is the one added. */
    @Test
    public void addAfterFlingToTheLastCard() {
        RouterStandIn.update(s -> {
            // Two copies of the first searchable node with new serials make three nodes to be
            // found.
            for (String serial : new String[] {"E5B1M2301045", "E5B1M2301046"}) {
                com.google.gson.JsonObject node = s.getAsJsonArray("_searchable").get(0).getAsJsonObject().deepCopy();
                node.addProperty("serialNum", serial);
                s.getAsJsonArray("_searchable").add(node);
            }
        });
        card(3).findViewById(R.id.quantum_add).performClick();
        assertTrue(until(() -> page().findViewById(R.id.add_start_search) != null));
        tap(R.id.add_start_search);
        assertTrue(until(() -> page().findViewById(R.id.add_success_next) != null));
        ((RecyclerView) page().findViewById(R.id.slaver_list)).fling(20000, 0);
        // The fling to the end of the found list gets two seconds to settle before Next. The node
        // added must be the last one, stored as the third slaver.
        AppHost.idle(2000);
        tap(R.id.add_success_next);
        assertTrue(until(() -> page() instanceof HomePage && shows("A new extender has been added")));
        assertEquals("E5B1M2301046", slave(2).get("serialNum").getAsString());
    }
}
