/*
 * Drives the Advanced tab end to end against RouterStandIn. Each test logs in a new account, opens
 * pager position 5 from the side menu, clicks through the DDNS and IPv6 pages, and checks both the
 * screen and RouterStandIn's "advanced" state afterwards. Pages slide in asynchronously, so every
 * step waits with Tabs.await or AppHost.waitFor instead of reading the screen at once. The back
 * helper uses the fragment's title bar, and advancedState is called at each check, so assertions
 * see the router's state after the app's latest save.
 */
package com.galrifen.advanced;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.media.Tabs;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.advanced.page.AdvancedPage;
import com.galrifen.menu.advanced.page.DDNSHostPage;
import com.galrifen.menu.advanced.page.DDNSPage;
import com.galrifen.menu.advanced.page.IPV6Page;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import router.RouterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Advanced tab (pager 5) against the router stand-in, reached from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedTabTest {
    @After
    public void tearDown() {
        AppHost.stopRouter();
    }

    /**
     * Passes the menu label, pager position 5 and the expected first page class to Tabs.open. It
     * returns the fragment whose getCurrentView the tests follow as pages change.
     */
    private static BaseFragment openAdvanced(MainActivity main) {
        return Tabs.open(main, R.string.reside_menu_advanced, 5, AdvancedPage.class);
    }

    /** Job 9: the first page shows the router's DDNS and IPv6 state and leads to both pages. */
    @Test
    public void firstPageLeadsToDdnsAndIpv6() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        // Set before the tab opens, so the first load already reads IPv6 as off. DDNS is left as
        // RouterStandIn starts it, which the asserts below expect to read On.
        RouterStandIn.update(s -> s.getAsJsonObject("advanced").addProperty("ipv6Enable", false));
        BaseFragment advanced = openAdvanced(main);
        AdvancedPage page = (AdvancedPage) advanced.getCurrentView();
        // The status texts fill only after the router answers, so this waits for the changed value
        // before the exact checks.
        AppHost.waitFor(() -> Tabs.text(page, R.id.advance_ipv6_status_txt).equals("Off"), 5000);
        assertEquals("On", Tabs.text(page, R.id.advance_ddns_status_txt));
        assertEquals("Off", Tabs.text(page, R.id.advance_ipv6_status_txt));

        page.findViewById(R.id.advance_ddns_root).performClick();
        Tabs.await(advanced, DDNSPage.class);
        // Back goes through the title bar. The next line waits for AdvancedPage to be current
        // again before clicking, so the click reaches the first page's view and not the DDNS
        // page's.
        back(advanced);
        Tabs.await(advanced, AdvancedPage.class).findViewById(R.id.advance_ipv6_root).performClick();
        Tabs.await(advanced, IPV6Page.class);
    }

    /**
     * Called at each assert rather than stored, so every check reads the state after the app's
     * latest save.
     */
    private static JsonObject advancedState() {
        return RouterStandIn.state().getAsJsonObject("advanced");
    }

    /**
     * Uses the left button in the fragment's own title bar, which is also how the app leaves a
     * sub-page.
     */
    private static void back(BaseFragment fragment) {
        fragment.getView().findViewById(R.id.title_menu_left).performClick();
    }

    /**
     * Job 10: DDNS shows the router's port and address; the host-name page saves a new name that
     * the DDNS page reads back; a new port is applied (UPnP off: the UPnP message, then back);
     * switched off and applied.
     */
    @Test
    public void ddnsHostNamePortAndSwitch() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        BaseFragment advanced = openAdvanced(main);
        advanced.getCurrentView().findViewById(R.id.advance_ddns_root).performClick();
        DDNSPage ddns = Tabs.await(advanced, DDNSPage.class);
        // The address shown is the host name followed by this suffix. The host page edits only the
        // part before it.
        String suffix = ".ddns-host.example";
        assertTrue(AppHost.waitFor(() -> Tabs.text(ddns, R.id.ddns_humax_address).equals("E10A7K2301557" + suffix), 5000));
        // The port field must match the router's remotePort when both are compared as strings.
        assertEquals(advancedState().get("remotePort").getAsString(), Tabs.text(ddns, R.id.ddns_remote));

        ddns.findViewById(R.id.ddns_humax_address).performClick();
        DDNSHostPage host = Tabs.await(advanced, DDNSHostPage.class);
        assertEquals("E10A7K2301557", Tabs.text(host, R.id.ddns_host_txt));
        ((EditText) host.findViewById(R.id.ddns_host_txt)).setText("gardenhome");
        host.findViewById(R.id.ddns_host_save_btn).performClick();
        // Saving returns to the same DDNS page instance. The wait checks that it is current again
        // and that it has re-read the new host name, allowing 15 s for the round trip.
        assertTrue(AppHost.waitFor(() -> advanced.getCurrentView() == ddns
                && Tabs.text(ddns, R.id.ddns_humax_address).equals("gardenhome" + suffix), 15000));
        assertEquals("gardenhome", advancedState().get("domainNameHumax").getAsString());

        // With UPnP off on the router, applying a port change ends in the UPnP message dialog
        // instead of going straight back.
        RouterStandIn.update(s -> s.getAsJsonObject("advanced").addProperty("upnpEnable", false));
        ((EditText) ddns.findViewById(R.id.ddns_remote)).setText("8100");
        // Typing a port makes ddns_under_txt visible before anything is applied.
        assertTrue(ddns.findViewById(R.id.ddns_under_txt).isShown());
        ddns.findViewById(R.id.ddns_connect).performClick();
        assertTrue("UPnP message", AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 15000));
        Dialog upnp = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.ddns_upnp_popup), ((android.widget.TextView) upnp.findViewById(R.id.yesno_msg)).getText().toString());
        // The port and the host name saved earlier are already on the router by the time the
        // dialog shows.
        assertEquals(8100, advancedState().get("remotePort").getAsInt());
        assertEquals("gardenhome", advancedState().get("domainNameHumax").getAsString());
        // OK closes the dialog, and the tab returns to the first page.
        upnp.findViewById(R.id.ok).performClick();
        AdvancedPage first = Tabs.await(advanced, AdvancedPage.class);

        first.findViewById(R.id.advance_ddns_root).performClick();
        DDNSPage again = Tabs.await(advanced, DDNSPage.class);
        assertTrue(AppHost.waitFor(() -> Tabs.text(again, R.id.ddns_remote).equals("8100"), 5000));
        // Switching DDNS off hides the settings area. Applying then saves ddnsEnable as false and
        // returns to the first page, whose status must turn to Off.
        again.findViewById(R.id.ddns_all_control_button).performClick();
        assertFalse(again.findViewById(R.id.ddns_page).isShown());
        again.findViewById(R.id.ddns_connect).performClick();
        AdvancedPage after = Tabs.await(advanced, AdvancedPage.class);
        assertFalse(advancedState().get("ddnsEnable").getAsBoolean());
        assertTrue(AppHost.waitFor(() -> Tabs.text(after, R.id.advance_ddns_status_txt).equals("Off"), 5000));
    }

    /** A slow router: a port typed before the DDNS settings have come is taken, then the settings fill the page. */
    @Test
    public void ddnsPortTypedBeforeSettingsCome() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        BaseFragment advanced = openAdvanced(main);
        // held opens once the background update's callback is running. answer keeps that callback
        // parked, and the test relies on this to hold the router's replies back while the DDNS
        // page opens.
        CountDownLatch held = new CountDownLatch(1), answer = new CountDownLatch(1);
        new Thread(() -> RouterStandIn.update(s -> {
            held.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        })).start();
        // Blocks until the callback has started, so the click below happens while the update is
        // still held.
        held.await();
        DDNSPage ddns;
        try {
            advanced.getCurrentView().findViewById(R.id.advance_ddns_root).performClick();
            // Waits for the title bar to show the DDNS title and then takes the current view
            // directly, because the page's settings have not arrived yet.
            assertTrue(AppHost.waitFor(() -> main.getString(R.string.advance_ddns).equals(Tabs.text(advanced.getView(), R.id.title_menu_txt)), 5000));
            ddns = (DDNSPage) advanced.getCurrentView();
            ((EditText) ddns.findViewById(R.id.ddns_remote)).setText("8100");
        } finally {
            // Released in finally so that a failed step cannot leave the background thread parked.
            answer.countDown();
        }
        // The typed 8100 is not kept. When the settings arrive they overwrite the field with
        // whatever port the router holds.
        String port = advancedState().get("remotePort").getAsString();
        assertTrue(AppHost.waitFor(() -> Tabs.text(ddns, R.id.ddns_remote).equals(port), 5000));
    }

    /** Opens a drop-down of the IPv6 page and taps a row, as a user picks a type. */
    private static void pick(IPV6Page page, int spinner, int position) {
        // The click opens the spinner's drop-down as a popup, and the idle time lets it show
        // before it is looked up.
        page.findViewById(spinner).performClick();
        AppHost.idle(200);
        // The application's latest popup is taken to be this drop-down. Its content view is the
        // list of choices.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("drop-down open", popup != null && popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // position is used as both the row index and the id. getChildAt finds only rows that are
        // laid out, so the position must be within the visible part of the list.
        list.performItemClick(list.getChildAt(position), position, position);
        AppHost.idle(200);
    }

    /** Job 11: IPv6 WAN and LAN types (pass-through forcing LAN), then off; each saved on the router. */
    @Test
    public void ipv6TypesAndSwitch() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        BaseFragment advanced = openAdvanced(main);
        advanced.getCurrentView().findViewById(R.id.advance_ipv6_root).performClick();
        IPV6Page ipv6 = Tabs.await(advanced, IPV6Page.class);
        assertTrue(ipv6.findViewById(R.id.ipv6_content).isShown());
        // Before any choice the LAN type reads Stateless DHCPv6. Picking row 1 turns it into
        // DHCPv6.
        assertEquals("Stateless DHCPv6", Tabs.text(ipv6, R.id.lan_type_spin));

        pick(ipv6, R.id.lan_type_spin, 1);
        assertEquals("DHCPv6", Tabs.text(ipv6, R.id.lan_type_spin));
        assertTrue(ipv6.findViewById(R.id.ipv6_save).isShown());
        // off and on again: the changed LAN type still asks to be saved
        ipv6.findViewById(R.id.ipv6_control_button).performClick();
        // Turning the switch off and on again must not clear the pending LAN change.
        ipv6.findViewById(R.id.ipv6_control_button).performClick();
        assertTrue(ipv6.findViewById(R.id.ipv6_save).isShown());
        // Row 2 of the WAN list is Pass-through. Choosing it resets the LAN type to Stateless
        // DHCPv6 and disables the LAN spinner.
        pick(ipv6, R.id.wan_type_spin, 2);
        assertEquals("Pass-through", Tabs.text(ipv6, R.id.wan_type_spin));
        assertEquals("Stateless DHCPv6", Tabs.text(ipv6, R.id.lan_type_spin));
        assertFalse(ipv6.findViewById(R.id.lan_type_spin).isEnabled());
        // Saving returns to the first page, and reopening IPv6 shows what was stored. That is 2
        // for Pass-through and 0 for Stateless DHCPv6, matching the spinner rows.
        ipv6.findViewById(R.id.ipv6_save).performClick();
        Tabs.await(advanced, AdvancedPage.class).findViewById(R.id.advance_ipv6_root).performClick();
        assertEquals(2, advancedState().get("ipv6WanType").getAsInt());
        assertEquals(0, advancedState().get("ipv6LanType").getAsInt());

        IPV6Page again = Tabs.await(advanced, IPV6Page.class);
        assertEquals("Pass-through", Tabs.text(again, R.id.wan_type_spin));
        // Switching IPv6 off hides the type settings. Saving then stores ipv6Enable as false even
        // though no type changed.
        again.findViewById(R.id.ipv6_control_button).performClick();
        assertFalse(again.findViewById(R.id.ipv6_content).isShown());
        again.findViewById(R.id.ipv6_save).performClick();
        AdvancedPage after = Tabs.await(advanced, AdvancedPage.class);
        assertFalse(advancedState().get("ipv6Enable").getAsBoolean());
        assertTrue(AppHost.waitFor(() -> Tabs.text(after, R.id.advance_ipv6_status_txt).equals("Off"), 5000));
    }
}
