/*
 * Builds the Internet setting pages directly on the Robolectric application, with the
 * DeviceInformation singleton seeded in setUp with a LAN IP, a DHCP range, one reserved device at
 * .31 and one non-reserved device at .11. Tests type into fields and fire IME, back-key and click
 * events, then check the corrected field text, whether save is shown, and the local broadcasts the
 * pages send. Refusals and confirmations appear as "open.dialog", moves to another page as the
 * next action. Each test must assign page before using the helpers, which all read views from it.
 */
package com.galrifen.internet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galrifen.AppHost;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.json.internet.InternetInfoData;
import com.galrifen.json.internet.NonReservedListData;
import com.galrifen.json.internet.ReservedListData;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.internet.dataset.InternetSelectedData;
import com.galrifen.menu.internet.page.DHCPPage;
import com.galrifen.menu.internet.page.EnterMacPage;
import com.galrifen.menu.internet.page.LanIPPage;
import com.galrifen.menu.internet.page.SetReservePage;
import com.galrifen.utils.InputFilterUtils;
import com.galrifen.widget.edittext.HumaxEditText;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the Internet jobs rest on, on the pages themselves: LAN IP octets, the DHCP range,
 * the reserved-IP octet and MAC entry.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetRulesTest {
    /**
     * Every intent the pages broadcast, in order; JUnit makes a new test instance per method, so
     * each test starts with an empty list.
     */
    private final List<Intent> sent = new ArrayList<>();
    private final BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sent.add(intent);
        }
    };
    /**
     * Set by each test; the helpers throw if it is still null.
     */
    private BasePage page;

    @Before
    public void setUp() {
        // The singleton's own object, changed in place, which the pages read when built.
        InternetInfoData data = DeviceInformation.getInstance().getInternetData();
        data.setStrLanIP("10.0.1.1");
        data.setStrStartIP("10.0.1.10");
        data.setStrEndIP("10.0.1.200");
        // Work Laptop holds .31 and the non-reserved device has .11; the reserve and MAC tests
        // rely on both addresses and both MACs.
        DeviceInformation.getInstance().setReserveListData(JsonHelper.parseJson("{\"deviceList\":[{\"type\":1,\"name\":\"Work Laptop\","
                + "\"mac\":\"F0:18:98:4E:7A:C5\",\"connectStatus\":1,\"reservedIP\":\"10.0.1.31\"}]}", ReservedListData.class));
        DeviceInformation.getInstance().setNonReserveListData(JsonHelper.parseJson("{\"deviceList\":[{\"type\":0,\"name\":\"Mia's Phone\","
                + "\"mac\":\"3C:22:FB:8A:11:02\",\"connectStatus\":1,\"ip\":\"10.0.1.11\"}]}", NonReservedListData.class));
        // The three actions the pages send: the dialog request and the main frame's next and back.
        IntentFilter filter = new IntentFilter("open.dialog");
        filter.addAction("com.galrifen.mainframe.callback.action.next");
        filter.addAction("com.galrifen.mainframe.callback.action.back");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(listener, filter);
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager is per application, so the receiver is removed to keep it from
        // collecting the next test's intents.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(listener);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the page's text watchers, which is where octets are clamped and MACs filtered,
     * so tests see the corrected text at once.
     */
    private void type(int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Runs the field's editor-action listener as the keyboard's Next key would.
     */
    private void imeNext(int id) {
        ((EditText) page.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    /**
     * Passes only the key-up of back, as the keyboard closing would.
     */
    private void backKey(int id) {
        page.findViewById(id).onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Idles 100 ms after the click so work the page posts has run before the test checks it.
     */
    private void tap(int id) {
        page.findViewById(id).performClick();
        AppHost.idle(100);
    }

    private boolean visible(int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Idles first so queued local broadcasts are delivered, then returns their actions in arrival
     * order.
     */
    private List<String> actions() {
        AppHost.idle(100);
        List<String> out = new ArrayList<>();
        for (Intent i : sent) {
            out.add(i.getAction());
        }
        return out;
    }

    @Test
    public void lanIpOctetRules() {
        page = new LanIPPage(RuntimeEnvironment.getApplication());
        assertEquals("10.0.1.1", text(R.id.ip_txt1) + "." + text(R.id.ip_txt2) + "." + text(R.id.ip_txt3) + "." + text(R.id.ip_txt4));
        // Save stays hidden while the address equals the router's own.
        assertFalse(visible(R.id.saveip_layout));
        // octet 4 stays within 1..254
        type(R.id.ip_txt4, "255");
        assertEquals("254", text(R.id.ip_txt4));
        type(R.id.ip_txt4, "0");
        assertEquals("1", text(R.id.ip_txt4));
        // empty octets become 1: octet 3 on the back key, both on a tap beside the fields
        type(R.id.ip_txt3, "");
        backKey(R.id.ip_txt3);
        assertEquals("1", text(R.id.ip_txt3));
        type(R.id.ip_txt3, "");
        type(R.id.ip_txt4, "");
        tap(R.id.lan_parent_layout);
        assertEquals("1", text(R.id.ip_txt3));
        assertEquals("1", text(R.id.ip_txt4));
        // the same address as the router's asks nothing; another one asks for confirmation
        assertFalse(visible(R.id.saveip_layout));
        tap(R.id.set_ip_save);
        // With the router's own address, save sends nothing at all.
        assertTrue(actions().isEmpty());
        // Changing octet 4 to 2 differs from the router's address, so save shows and the tap asks
        // for confirmation.
        type(R.id.ip_txt4, "2");
        assertTrue(visible(R.id.saveip_layout));
        tap(R.id.set_ip_save);
        assertEquals(java.util.Collections.singletonList("open.dialog"), actions());
    }

    @Test
    public void dhcpRangeRules() {
        page = new DHCPPage(RuntimeEnvironment.getApplication());
        assertEquals("10.0.1.10", text(R.id.sip_txt1) + "." + text(R.id.sip_txt2) + "." + text(R.id.sip_txt3) + "." + text(R.id.sip_txt4));
        assertEquals("10.0.1.200", text(R.id.eip_txt1) + "." + text(R.id.eip_txt2) + "." + text(R.id.eip_txt3) + "." + text(R.id.eip_txt4));
        // start: below 10, above 253 or empty (on the IME action) becomes 10
        type(R.id.sip_txt4, "5");
        imeNext(R.id.sip_txt4);
        assertEquals("10", text(R.id.sip_txt4));
        type(R.id.sip_txt4, "254");
        imeNext(R.id.sip_txt4);
        assertEquals("10", text(R.id.sip_txt4));
        type(R.id.sip_txt4, "");
        imeNext(R.id.sip_txt4);
        assertEquals("10", text(R.id.sip_txt4));
        // end: below 10, above 253 or empty becomes 253, also on the back key
        type(R.id.eip_txt4, "9");
        imeNext(R.id.eip_txt4);
        assertEquals("253", text(R.id.eip_txt4));
        type(R.id.eip_txt4, "");
        backKey(R.id.eip_txt4);
        assertEquals("253", text(R.id.eip_txt4));
        // the back key leaves an empty start empty, and save stays hidden while a field is empty
        type(R.id.sip_txt4, "");
        backKey(R.id.sip_txt4);
        assertEquals("", text(R.id.sip_txt4));
        assertFalse(visible(R.id.save_range_layout));
        // a tap beside the fields fills both
        type(R.id.eip_txt4, "300");
        tap(R.id.dhcp_layout);
        assertEquals("10", text(R.id.sip_txt4));
        assertEquals("253", text(R.id.eip_txt4));
        assertTrue(visible(R.id.save_range_layout));
        // a start not below the end is refused with the message
        type(R.id.sip_txt4, "120");
        type(R.id.eip_txt4, "120");
        // Refused because start 120 equals end 120, one "open.dialog".
        tap(R.id.set_dhcp_save);
        type(R.id.eip_txt4, "119");
        // Refused again with start 120 above end 119.
        tap(R.id.set_dhcp_save);
        // so is one whose third octet is above the end's: .2.100 to .1.150
        type(R.id.sip_txt3, "2");
        type(R.id.sip_txt4, "100");
        type(R.id.eip_txt4, "150");
        // Start .2.100 is above end .1.150 although 100 is below 150, giving the third
        // "open.dialog".
        tap(R.id.set_dhcp_save);
        assertEquals(java.util.Arrays.asList("open.dialog", "open.dialog", "open.dialog"), actions());
    }

    @Test
    public void lanAndDhcpPagesOpenWithoutAStoredAddress() {
        InternetInfoData data = DeviceInformation.getInstance().getInternetData();
        // null, and an empty string as a reply parses it (not the literal "")
        for (String none : new String[]{null, JsonHelper.parseJson("{\"strLanIP\":\"\"}", InternetInfoData.class).strLanIP}) {
            // Only the LAN and start addresses are cleared; the end address keeps its setUp value.
            data.setStrLanIP(none);
            data.setStrStartIP(none);
            page = new LanIPPage(RuntimeEnvironment.getApplication());
            // Any typed octet differs from an address that is not there, so save shows.
            type(R.id.ip_txt3, "20");
            assertTrue(visible(R.id.saveip_layout));
            page = new DHCPPage(RuntimeEnvironment.getApplication());
            // Only octet 4 is typed and octet 3 stays empty, so save must stay hidden.
            type(R.id.sip_txt4, "20");
            assertFalse("octet 3 is empty", visible(R.id.save_range_layout));
        }
    }

    @Test
    public void reservedIpOctetRules() {
        page = new SetReservePage(RuntimeEnvironment.getApplication(), new InternetSelectedData(0, "Mia's Phone", "3C:22:FB:8A:11:02", 1, "10.0.1.11"), 0);
        assertEquals("10.0.1.11", text(R.id.set_ip_txt1) + "." + text(R.id.set_ip_txt2) + "." + text(R.id.set_ip_txt3) + "." + text(R.id.set_ip_txt4));
        // The lowest allowed octet here is 2, so 0 is raised to 2.
        type(R.id.set_ip_txt4, "0");
        assertEquals("2", text(R.id.set_ip_txt4));
        assertTrue(visible(R.id.reserve_save_layout));
        // The highest allowed octet here is 253, so 254 is lowered.
        type(R.id.set_ip_txt4, "254");
        assertEquals("253", text(R.id.set_ip_txt4));
        // an address another device holds, the device's own and an empty field hide save
        type(R.id.set_ip_txt4, "31");
        assertFalse(visible(R.id.reserve_save_layout));
        // Octet 11 is the device's current address, which is no change, so save hides.
        type(R.id.set_ip_txt4, "11");
        assertFalse(visible(R.id.reserve_save_layout));
        type(R.id.set_ip_txt4, "");
        assertFalse(visible(R.id.reserve_save_layout));
        // a device whose IP is already reserved is offered the first free address when adding
        page = new SetReservePage(RuntimeEnvironment.getApplication(), new InternetSelectedData(1, "Work Laptop", "F0:18:98:4E:7A:C5", 1, "10.0.1.31"), 0);
        // The test expects 12, the next octet after the non-reserved device's 11.
        assertEquals("12", text(R.id.set_ip_txt4));
        // so is a connected device with no address
        page = new SetReservePage(RuntimeEnvironment.getApplication(), new InternetSelectedData(0, "Mia's Phone", "3C:22:FB:8A:11:02", 1, null), 0);
        assertEquals("12", text(R.id.set_ip_txt4));
        // a router with no reservations sends no list: the device keeps its address
        DeviceInformation.getInstance().setReserveListData(JsonHelper.parseJson("{}", ReservedListData.class));
        page = new SetReservePage(RuntimeEnvironment.getApplication(), new InternetSelectedData(0, "Mia's Phone", "3C:22:FB:8A:11:02", 1, "10.0.1.11"), 0);
        assertEquals("11", text(R.id.set_ip_txt4));
        assertTrue(visible(R.id.reserve_save_layout));
    }

    @Test
    public void entriesWithOneMacAreOneInASet() {
        InternetSelectedData a = new InternetSelectedData(1, "Work Laptop", "F0:18:98:4E:7A:C5", 1, "10.0.1.31").setReserveIP("10.0.1.31");
        InternetSelectedData b = new InternetSelectedData(1, "Laptop", "F0:18:98:4E:7A:C5", 1, "10.0.1.31").setReserveIP("10.0.1.77");
        // Same MAC with different names and reserved IPs counts as one entry in a HashSet.
        assertEquals(1, new java.util.HashSet<>(java.util.Arrays.asList(a, b)).size());
    }

    @Test
    public void macEntryRules() {
        // isMAC accepts hex digits in either case and rejects every other letter and separator.
        assertTrue(InputFilterUtils.isMAC('0') && InputFilterUtils.isMAC('9') && InputFilterUtils.isMAC('a') && InputFilterUtils.isMAC('F'));
        assertFalse(InputFilterUtils.isMAC('g') || InputFilterUtils.isMAC('G') || InputFilterUtils.isMAC(':') || InputFilterUtils.isMAC('/'));

        page = new EnterMacPage(RuntimeEnvironment.getApplication(), 0);
        // only hex digits, upper case, at most twelve; save once all twelve are there
        type(R.id.enter_mac_edit, "f0:18-98 zz4e");
        // Separators, spaces and the non-hex "zz" are dropped and the rest upper-cased: eight
        // characters, so save stays hidden.
        assertEquals("F018984E", text(R.id.enter_mac_edit));
        assertFalse(visible(R.id.enter_mac_save));
        type(R.id.enter_mac_edit, "a0b1c2d3e4f5a6");
        // Fourteen hex digits are cut to the first twelve, which shows save.
        assertEquals("A0B1C2D3E4F5", text(R.id.enter_mac_edit));
        assertTrue(visible(R.id.enter_mac_save));
        // listed MACs are duplicates whatever their colons and case: reserved and not reserved
        type(R.id.enter_mac_edit, "f018984e7ac5");
        tap(R.id.enter_mac_save);
        type(R.id.enter_mac_edit, "3C22FB8A1102");
        // The non-reserved device's MAC is a duplicate too; each gives one "open.dialog".
        tap(R.id.enter_mac_save);
        assertEquals(java.util.Arrays.asList("open.dialog", "open.dialog"), actions());
        // a new one goes on to the reserve page as an offline device with its MAC in colon form
        type(R.id.enter_mac_edit, "a0b1c2d3e4f5");
        tap(R.id.enter_mac_save);
        // Index 2 because the two dialog requests came first.
        Intent next = sent.get(2);
        assertEquals("com.galrifen.mainframe.callback.action.next", next.getAction());
        // The target page key is 20; the default 0 makes a missing extra fail.
        assertEquals(20, next.getIntExtra("page.key", 0));
        InternetSelectedData device = next.getParcelableExtra("select.device");
        assertEquals("A0:B1:C2:D3:E4:F5", device.getMAC());
        // Status 2 marks the new device offline, and it has no IP yet.
        assertEquals(2, device.getConnectionStatus());
        assertEquals(null, device.getIp());
    }
}
