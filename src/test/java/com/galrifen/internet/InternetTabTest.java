/*
 * Drives the Internet tab end to end under Robolectric. Each test logs in through AppHost and may
 * rewrite the RouterStandIn state before the tab loads. It then reaches the tab through the side
 * menu, taps and types on the page views, and checks both the screen and the router's JSON state.
 * openInternetTab sets main and fragment, and every view helper reads through
 * fragment.getCurrentView(), so it must run first in every test. onPage is the sync point after
 * each navigation: no view is read until the page class is on top and the waiting dialog is gone.
 */
package com.galrifen.internet;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.WelcomAvitiy;
import com.galrifen.menu.internet.InternetFragment;
import com.galrifen.menu.internet.page.DHCPPage;
import com.galrifen.menu.internet.page.EnterMacPage;
import com.galrifen.menu.internet.page.InternetPage;
import com.galrifen.menu.internet.page.InternetSelectDevicePage;
import com.galrifen.menu.internet.page.LanIPPage;
import com.galrifen.menu.internet.page.ReservePage;
import com.galrifen.menu.internet.page.SetReservePage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

import router.RouterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Internet tab's jobs, each from the app's start against the router stand-in: create an
 * account, open the side menu, choose Internet, then tap and type as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetTabTest {
    private MainActivity main;
    /**
     * The Internet fragment found after the menu tap; its current view is the page that view,
     * text, type and tap all search.
     */
    private InternetFragment fragment;

    /** From a fresh start to the Internet tab; change (may be null) first alters the router. */
    private void openInternetTab(Consumer<JsonObject> change) throws Exception {
        // The change is applied after login but before the tab opens, so the tab's first requests
        // already see the altered router state.
        main = AppHost.createAccountAndLogin("Robin");
        if (change != null) {
            RouterStandIn.update(change);
        }
        // The left title layout opens the side menu; the idle lets the menu lay out before its
        // entries are searched.
        main.findViewById(R.id.home_title_left_layout).performClick();
        AppHost.idle(300);
        // Searching from the decor view covers every view in the window; the test fails here if no
        // clickable view reads exactly "Internet".
        assertTrue("side menu entry", clickText(main.getWindow().getDecorView(), "Internet"));
        // If more than one InternetFragment is listed, the last one in the manager's list is kept.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InternetFragment) {
                fragment = (InternetFragment) f;
            }
        }
        assertNotNull(fragment);
        onPage(InternetPage.class);
        // The WAN address text reads "-" until the router's reply is shown, so waiting for it to
        // change keeps tests from reading the page before its data arrives.
        assertTrue(AppHost.waitFor(() -> !text(R.id.internet_wan_ip_txt).equals("-"), 10000));
    }

    /**
     * Depth-first search that clicks the first TextView whose text matches exactly and has a click
     * listener. A match without a listener is passed over, and the search goes on into later
     * siblings. It returns false, with nothing clicked, when no view qualifies.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.hasOnClickListeners()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the page is on top and its request is answered (the waiting page hidden). */
    private <T extends View> T onPage(Class<T> type) {
        // Both conditions must hold together within 15 seconds; the 600 ms idle then lets the page
        // bind its reply. The cast below cannot fail, because isInstance has just held.
        assertTrue("page " + type.getSimpleName(), AppHost.waitFor(() -> type.isInstance(fragment.getCurrentView())
                && !AppHost.shows(main, "Please wait"), 15000));
        AppHost.idle(600);
        return type.cast(fragment.getCurrentView());
    }

    private View view(int id) {
        // Looks only inside the page now on top. An id from a page that has been replaced gives
        // null, and the caller then fails with a NullPointerException.
        return fragment.getCurrentView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * setText runs the field's watchers as typing would, so clamping and the save layout's
     * visibility change before the short idle ends.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        AppHost.idle(100);
    }

    private void tap(int id) {
        // The idle gives posted navigation or requests started by the click time to run before the
        // next step.
        view(id).performClick();
        AppHost.idle(300);
    }

    /** The dialog now showing: its message (if any) is checked and ok or cancel tapped. */
    private void answer(String message, int button) {
        // Waits up to 5 seconds for a showing dialog. message null skips the text check, and
        // button is the id of the dialog's ok or cancel view.
        assertTrue("dialog", AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (message != null) {
            assertEquals(message, ((TextView) dialog.findViewById(R.id.yesno_msg)).getText().toString());
        }
        dialog.findViewById(button).performClick();
        AppHost.idle(300);
    }

    private static JsonObject internet() {
        // Read afresh on every call, so a waitFor lambda sees each update the router makes.
        return RouterStandIn.state().getAsJsonObject("internet");
    }

    private static JsonObject client(String name) {
        return client(RouterStandIn.state(), name);
    }

    /**
     * Linear search by exact name that returns the first match, or null if none matches. It also
     * takes the state passed into an update lambda, so a test can edit a client before or during a
     * run.
     */
    private static JsonObject client(JsonObject state, String name) {
        for (JsonElement e : state.getAsJsonArray("clients")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The list rows on the current page whose text view nameId reads name (null: every row). */
    private java.util.List<View> rows(int listId, int nameId, String name) {
        // Only views now attached to the list are read, so in a RecyclerView the rows scrolled out
        // of layout are missed. Every child must contain nameId, or the loop throws.
        java.util.List<View> out = new java.util.ArrayList<>();
        ViewGroup list = (ViewGroup) view(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(nameId);
            if (name == null || t.getText().toString().equals(name)) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    /** The names shown on ReservePage, in order, once they match the router's reservations. */
    private java.util.List<String> reservedRows() {
        // Reads the rows as they stand, in child order; callers that need the list settled wrap
        // the call in AppHost.waitFor.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (View row : rows(R.id.reserve_device_list, R.id.reserve_top_txt, null)) {
            names.add(((TextView) row.findViewById(R.id.reserve_top_txt)).getText().toString());
        }
        return names;
    }

    private static java.util.List<String> reservedOnRouter() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (JsonElement e : RouterStandIn.state().getAsJsonArray("clients")) {
            if (!e.getAsJsonObject().get("reservedIP").getAsString().equals("0.0.0.0")) {
                names.add(e.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }

    private void openReservePage() throws Exception {
        openInternetTab(null);
        tap(R.id.internet_reserve_layout);
        onPage(ReservePage.class);
        // Only the counts are compared: the page is ready once it shows as many rows as the router
        // holds reservations.
        assertTrue(AppHost.waitFor(() -> reservedRows().size() == reservedOnRouter().size(), 10000));
    }

    @After
    public void tearDown() {
        // Runs after every test, so no router is left running into the next one.
        AppHost.stopRouter();
    }

    @Test
    public void internetPageShowsRouterAndSwitchesMode() throws Exception {
        openInternetTab(null);
        assertEquals("203.0.113.57", text(R.id.internet_wan_ip_txt));
        assertEquals("192.168.1.1", text(R.id.internet_lan_ip_txt));
        assertEquals("192.168.1.10 ~ 192.168.1.200", text(R.id.internet_dhcp_txt));
        // In router mode the reservation entry is visible; the mode switch below hides it with the
        // rest of the router group.
        assertEquals(View.VISIBLE, view(R.id.internet_reserve_layout).getVisibility());

        // Leaving router mode: the confirmation text is not checked. After ok, the router's
        // nConnectType becomes 1 and the router-only group goes.
        tap(R.id.internet_mode_switch);
        answer(null, R.id.ok);
        assertTrue(AppHost.waitFor(() -> internet().get("nConnectType").getAsInt() == 1, 10000));
        assertTrue(AppHost.waitFor(() -> view(R.id.internet_router_group).getVisibility() == View.GONE, 5000));

        // The mode change reloads the page behind a waiting dialog, so onPage runs again before
        // the second tap. That tap's dialog uses change_to_router_popup and sets nConnectType back
        // to 0.
        onPage(InternetPage.class);
        tap(R.id.internet_mode_switch);
        answer(main.getString(R.string.change_to_router_popup), R.id.ok);
        assertTrue(AppHost.waitFor(() -> internet().get("nConnectType").getAsInt() == 0, 10000));
        assertTrue(AppHost.waitFor(() -> view(R.id.internet_router_group).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void changeLanIpIsSavedAndLogsOut() throws Exception {
        // a router on another prefix than the layout's: octets 1-2 must come from the router
        openInternetTab(s -> s.getAsJsonObject("internet").addProperty("strLanIP", "10.0.1.1"));
        tap(R.id.internet_lan_layout);
        onPage(LanIPPage.class);
        assertEquals("10", text(R.id.ip_txt1));
        assertEquals("0", text(R.id.ip_txt2));
        assertEquals(View.GONE, view(R.id.saveip_layout).getVisibility());
        // A third octet of 300 is clamped to 255. The value 20 differs from the router's 1, so the
        // save layout appears.
        type(R.id.ip_txt3, "300");
        assertEquals("255", text(R.id.ip_txt3));
        type(R.id.ip_txt3, "20");
        assertEquals(View.VISIBLE, view(R.id.saveip_layout).getVisibility());

        tap(R.id.set_ip_save);
        answer(main.getString(R.string.change_lan_ip_popup), R.id.ok);
        // Only the third octet changes, from 1 to 20. After the change is saved the session ends:
        // the next activity started is WelcomAvitiy, read from Robolectric's record of started
        // intents.
        assertTrue(AppHost.waitFor(() -> internet().get("strLanIP").getAsString().equals("10.0.20.1"), 10000));
        assertTrue("logged out", AppHost.waitFor(() -> {
            android.content.Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(WelcomAvitiy.class.getName());
        }, 10000));
    }

    @Test
    public void changeDhcpRangeIsSavedAndShown() throws Exception {
        // The router's range is moved onto the same 10.0.1 prefix, so the page's octets come from
        // the router and not from layout defaults.
        openInternetTab(s -> {
            s.getAsJsonObject("internet").addProperty("strLanIP", "10.0.1.1");
            s.getAsJsonObject("internet").addProperty("strStartIP", "10.0.1.10");
            s.getAsJsonObject("internet").addProperty("strEndIP", "10.0.1.200");
        });
        tap(R.id.internet_dhcp_layout);
        onPage(DHCPPage.class);
        assertEquals("10", text(R.id.sip_txt4));
        // A start of 100 above an end of 50 brings the dhcp_invild_msg dialog. The router's start
        // is checked at once and is still octet 10.
        type(R.id.sip_txt4, "100");
        type(R.id.eip_txt4, "50");
        tap(R.id.set_dhcp_save);
        answer(main.getString(R.string.dhcp_invild_msg), R.id.ok);
        assertEquals("10.0.1.10", internet().get("strStartIP").getAsString());

        // An end of 150 is accepted with no dialog: the page returns to InternetPage, the router
        // holds 100 to 150, and the summary shows the same range.
        type(R.id.eip_txt4, "150");
        tap(R.id.set_dhcp_save);
        onPage(InternetPage.class);
        assertEquals("10.0.1.100", internet().get("strStartIP").getAsString());
        assertEquals("10.0.1.150", internet().get("strEndIP").getAsString());
        assertEquals("10.0.1.100 ~ 10.0.1.150", text(R.id.internet_dhcp_txt));
    }

    @Test
    public void reservationListComesFromRouter() throws Exception {
        // Rows follow the router's client order. The laptop row shows its MAC in the centre text
        // and its address in the bottom text.
        openReservePage();
        // Family PC (LAN, .10), Office Printer (LAN, .50), Work Laptop (wireless, .31)
        assertEquals(java.util.Arrays.asList("Family PC", "Office Printer", "Work Laptop"), reservedRows());
        View laptop = rows(R.id.reserve_device_list, R.id.reserve_top_txt, "Work Laptop").get(0);
        assertEquals("F0:18:98:4E:7A:C5", ((TextView) laptop.findViewById(R.id.reserve_center_txt)).getText().toString());
        assertEquals("192.168.1.31", ((TextView) laptop.findViewById(R.id.reserve_bottom_txt)).getText().toString());
        // The max label followed by ":12" must appear somewhere in the activity's views.
        assertTrue(AppHost.shows(main, main.getString(R.string.max) + ":12"));
    }

    @Test
    public void reservationListShowsEveryRow() throws Exception {
        // the router holds 14 reservations: 11 offline devices after the seed's three
        openInternetTab(s -> {
            JsonObject speaker = client(s, "Kitchen Speaker");
            for (int i = 0; i < 11; i++) {
                JsonObject c = speaker.deepCopy();
                c.addProperty("name", "Spare " + i);
                c.addProperty("mac", "02:00:00:00:01:" + (10 + i));
                c.addProperty("reservedIP", "192.168.1." + (150 + i));
                s.getAsJsonArray("clients").add(c);
            }
        });
        tap(R.id.internet_reserve_layout);
        onPage(ReservePage.class);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view(R.id.reserve_device_list);
        // The adapter count is waited on instead of the child count, because RecyclerView only
        // lays out the rows that fit. Scrolling to position 13 binds the last row: 3 seeded rows
        // plus index 10 gives "Spare 10".
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 14, 10000));
        list.scrollToPosition(13);
        AppHost.idle(300);
        assertEquals("Spare 10", ((TextView) list.findViewHolderForAdapterPosition(13).itemView.findViewById(R.id.reserve_top_txt)).getText().toString());
    }

    @Test
    public void addReservationByChoosingDevice() throws Exception {
        openReservePage();
        tap(R.id.reserve_add);
        onPage(InternetSelectDevicePage.class);
        // The connected list may bind after the page shows, so the test waits for the phone's row.
        // Tapping its radio opens SetReservePage with the router's first three octets and a
        // proposed fourth octet of 23.
        assertTrue(AppHost.waitFor(() -> rows(R.id.qos_select_device_connected_list, R.id.select_device_name_txt, "Mia's Phone").size() == 1, 5000));
        rows(R.id.qos_select_device_connected_list, R.id.select_device_name_txt, "Mia's Phone").get(0)
                .findViewById(R.id.select_device_radio_button).performClick();
        onPage(SetReservePage.class);
        // The three fixed octets joined with dots, plus a trailing dot, must equal the router's
        // LAN prefix.
        assertEquals("192.168.1.", text(R.id.set_ip_txt1) + "." + text(R.id.set_ip_txt2) + "." + text(R.id.set_ip_txt3) + ".");
        assertEquals("23", text(R.id.set_ip_txt4));

        // another phone has just reserved .88: the router refuses it
        RouterStandIn.update(st -> client(st, "Game Console").addProperty("reservedIP", "192.168.1.88"));
        type(R.id.set_ip_txt4, "88");
        assertEquals(View.VISIBLE, view(R.id.reserve_save_layout).getVisibility());
        tap(R.id.select_ip_save);
        answer(main.getString(R.string.reserved_ip_duplicate), R.id.ok);
        assertEquals("0.0.0.0", client("Mia's Phone").get("reservedIP").getAsString());

        // A free octet, 89, is accepted: the page returns to the list and the phone's row appears.
        type(R.id.set_ip_txt4, "89");
        tap(R.id.select_ip_save);
        onPage(ReservePage.class);
        assertEquals("192.168.1.89", client("Mia's Phone").get("reservedIP").getAsString());
        assertTrue(AppHost.waitFor(() -> reservedRows().contains("Mia's Phone"), 5000));
    }

    @Test
    public void addReservationByTypingMac() throws Exception {
        openReservePage();
        tap(R.id.reserve_add);
        onPage(InternetSelectDevicePage.class);
        tap(R.id.select_device_add_custom);
        onPage(EnterMacPage.class);
        // a bad MAC: only hex digits are taken, and save waits for all twelve
        type(R.id.enter_mac_edit, "3c:22:fb:zz");
        assertEquals("3C22FB", text(R.id.enter_mac_edit));
        assertEquals(View.GONE, view(R.id.enter_mac_save).getVisibility());
        // a MAC already listed (Mia's Phone)
        type(R.id.enter_mac_edit, "3c22fb8a1102");
        tap(R.id.enter_mac_save);
        answer(main.getString(R.string.mac_duplicate), R.id.ok);

        type(R.id.enter_mac_edit, "a0b1c2d3e4f5");
        tap(R.id.enter_mac_save);
        onPage(SetReservePage.class);
        // The twelve digits come back as upper-case pairs joined by colons. The proposed fourth
        // octet is read before saving, to be matched against the router afterwards.
        assertEquals("A0:B1:C2:D3:E4:F5", text(R.id.reserve_mac));
        assertEquals(View.VISIBLE, view(R.id.reserve_save_layout).getVisibility());
        String proposed = text(R.id.set_ip_txt4);
        tap(R.id.select_ip_save);
        onPage(ReservePage.class);
        JsonObject added = null;
        // The loop keeps the last client with this MAC, which is the new one. Three seeded
        // reservations plus it give four rows.
        for (JsonElement e : RouterStandIn.state().getAsJsonArray("clients")) {
            if (e.getAsJsonObject().get("mac").getAsString().equals("A0:B1:C2:D3:E4:F5")) {
                added = e.getAsJsonObject();
            }
        }
        assertNotNull(added);
        assertEquals("192.168.1." + proposed, added.get("reservedIP").getAsString());
        assertTrue(AppHost.waitFor(() -> reservedRows().size() == 4, 5000));
    }

    @Test
    public void editAndDeleteReservation() throws Exception {
        openReservePage();
        // Tapping the row line opens SetReservePage for that reservation. Save stays hidden while
        // the octet is still 31, and also for 10, which another row already holds.
        rows(R.id.reserve_device_list, R.id.reserve_top_txt, "Work Laptop").get(0).findViewById(R.id.device_list_line).performClick();
        onPage(SetReservePage.class);
        assertEquals("31", text(R.id.set_ip_txt4));
        assertEquals(View.GONE, view(R.id.reserve_save_layout).getVisibility());
        type(R.id.set_ip_txt4, "10");
        assertEquals("an address reserved for Family PC", View.GONE, view(R.id.reserve_save_layout).getVisibility());
        // The free octet 77 is saved; the row's bottom text follows once the list refreshes.
        type(R.id.set_ip_txt4, "77");
        tap(R.id.select_ip_save);
        onPage(ReservePage.class);
        assertEquals("192.168.1.77", client("Work Laptop").get("reservedIP").getAsString());
        assertTrue(AppHost.waitFor(() -> ((TextView) rows(R.id.reserve_device_list, R.id.reserve_top_txt, "Work Laptop").get(0)
                .findViewById(R.id.reserve_bottom_txt)).getText().toString().equals("192.168.1.77"), 5000));

        com.daimajia.swipe.SwipeLayout row = (com.daimajia.swipe.SwipeLayout) rows(R.id.reserve_device_list, R.id.reserve_top_txt, "Office Printer").get(0);
        row.open(false);
        row.findViewById(R.id.reserve_device_delete_icon).performClick();
        answer(main.getString(R.string.delete_item), R.id.ok);
        assertTrue(AppHost.waitFor(() -> client("Office Printer").get("reservedIP").getAsString().equals("0.0.0.0"), 10000));
        assertTrue(AppHost.waitFor(() -> reservedRows().equals(java.util.Arrays.asList("Family PC", "Work Laptop")), 5000));
    }
}
