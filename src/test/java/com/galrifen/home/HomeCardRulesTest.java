/*
 * Checks how each Home map card renders a mesh node from RouterStandIn's master and slaver data.
 * node builds one slaver entry with the fields under test, and nodes replaces the whole slaver
 * list. nodes then forces a full map reload by visiting Things and coming back, and waits until
 * the list holds the master, the nodes and the ADD card. bars counts lit signal bars by comparing
 * drawable constant states, and shown reads a child view's visibility.
 */
package com.galrifen.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.galrifen.AppHost;
import com.galrifen.menu.home.page.HomePage;
import com.google.gson.JsonArray;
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
import static org.junit.Assert.assertTrue;

/** The rules a Home map card follows from the node the router reports: signal bars, state, band, overlays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeCardRulesTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        AppHost.stopRouter();
    }

    /**
     * Only serial, connectStatus, rssi, band and pairState vary between nodes. The model, IP,
     * location -1 and internetStatus 0 are the same for every one. The tests show band false as
     * 2.4 GHz.
     */
    private static JsonObject node(String serial, int connectStatus, int rssi, boolean band, int pairState) {
        JsonObject n = new JsonObject();
        n.addProperty("modelName", "E5");
        n.addProperty("serialNum", serial);
        n.addProperty("ip", "192.168.1.9");
        n.addProperty("connectStatus", connectStatus);
        n.addProperty("rssi", rssi);
        n.addProperty("location", -1);
        n.addProperty("band", band);
        n.addProperty("internetStatus", 0);
        n.addProperty("pairState", pairState);
        return n;
    }

    /** The router now reports these nodes; the map reloads (Things and back) and shows them. */
    private static void nodes(JsonObject... nodes) {
        JsonArray list = new JsonArray();
        for (JsonObject n : nodes) {
            list.add(n);
        }
        // After the slaver list is replaced, leaving for Things and returning makes HomePage load
        // it again instead of waiting for a poll.
        RouterStandIn.update(s -> s.add("slaver", list));
        tap(R.id.thing_range);
        until(() -> shows("Connected devices"));
        tap(R.id.title_menu_left);
        // For example, six nodes give 8 items, so the wait ends only once the new list is in the
        // adapter.
        int cards = nodes.length + 2;   // master, nodes, ADD
        assertTrue(until(() -> page() instanceof HomePage && !shows("Please wait")
                && ((RecyclerView) page().findViewById(R.id.quantum_list)).getAdapter().getItemCount() == cards));
    }

    private static int bars(View card) {
        // A bar counts as lit when its drawable shares signal_rect's constant state. Drawables
        // loaded from the same resource share one.
        Object on = card.getResources().getDrawable(R.drawable.signal_rect).getConstantState();
        int n = 0;
        for (int id : new int[]{R.id.signal1, R.id.signal2, R.id.signal3}) {
            n += ((ImageView) card.findViewById(id)).getDrawable().getConstantState() == on ? 1 : 0;
        }
        return n;
    }

    private static int shown(View card, int id) {
        return card.findViewById(id).getVisibility();
    }

    /** Three bars at 0 dBm (no reading) and from -60 up, two between -80 and -60, none from -80 down; none drawn on LAN. */
    @Test
    public void signalBarsFollowRssi() {
        // Cards 1 to 5 hold the wireless nodes in order. -60 still gets three bars, -61 and -79
        // get two, and -80 gets none, while 0 counts as no reading and gets three.
        int[] rssi = {0, -60, -61, -79, -80};
        int[] expected = {3, 3, 2, 2, 0};
        nodes(node("S0", 1, 0, true, 0), node("S1", 1, -60, true, 0), node("S2", 1, -61, true, 0),
                node("S3", 1, -79, true, 0), node("S4", 1, -80, true, 0), node("S5", 0, -50, true, 0));
        for (int i = 0; i < rssi.length; i++) {
            View card = card(i + 1);
            assertEquals("shown at " + rssi[i], View.VISIBLE, shown(card, R.id.quantum_signal));
            assertEquals("bars at " + rssi[i] + " dBm", expected[i], bars(card));
        }
        assertEquals(View.GONE, shown(card(6), R.id.quantum_signal));
        assertTrue(texts(card(6)), texts(card(6)).contains("Online|LAN"));
    }

    /** Master offline (2); a 2.4 GHz node; pairing (1) and failed (2) overlays; no ADD card at position 4. */
    @Test
    public void cardStatesFollowTheNodes() {
        // Master connectStatus 2 must make card 0 read Offline and hide its signal view.
        RouterStandIn.update(s -> s.getAsJsonObject("master").addProperty("connectStatus", 2));
        nodes(node("S0", 1, -50, false, 0), node("S1", 1, -50, true, 1), node("S2", 1, -50, true, 2));
        assertTrue(texts(card(0)), texts(card(0)).contains("E10|Offline"));
        assertEquals(View.GONE, shown(card(0), R.id.quantum_signal));
        assertTrue(texts(card(1)), texts(card(1)).contains("E5|Online|2.4 GHz"));
        // Card 2 (pairState 1) shows the pairing overlay in place of the main content. Card 3
        // (pairState 2) shows the failure overlay and not the pairing one.
        assertEquals(View.VISIBLE, shown(card(2), R.id.quantum_pair));
        assertEquals(View.GONE, shown(card(2), R.id.quantum_main));
        assertEquals(View.VISIBLE, shown(card(3), R.id.quantum_fail));
        assertEquals(View.GONE, shown(card(3), R.id.quantum_pair));
        // With three nodes the fifth card still exists but is collapsed: ADD is hidden and the
        // root has zero width.
        assertEquals(View.GONE, shown(card(4), R.id.quantum_add));   // a fourth node cannot be added
        assertEquals(0, card(4).findViewById(R.id.quantum_root).getLayoutParams().width);
    }
}
