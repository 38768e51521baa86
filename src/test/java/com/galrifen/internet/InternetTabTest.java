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
    private InternetFragment fragment;

    /** From a fresh start to the Internet tab; change (may be null) first alters the router. */
    private void openInternetTab(Consumer<JsonObject> change) throws Exception {
        main = AppHost.createAccountAndLogin("Robin");
        if (change != null) {
            RouterStandIn.update(change);
        }
        main.findViewById(R.id.home_title_left_layout).performClick();
        AppHost.idle(300);
        assertTrue("side menu entry", clickText(main.getWindow().getDecorView(), "Internet"));
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InternetFragment) {
                fragment = (InternetFragment) f;
            }
        }
        assertNotNull(fragment);
        onPage(InternetPage.class);
        assertTrue(AppHost.waitFor(() -> !text(R.id.internet_wan_ip_txt).equals("-"), 10000));
    }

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
        assertTrue("page " + type.getSimpleName(), AppHost.waitFor(() -> type.isInstance(fragment.getCurrentView())
                && !AppHost.shows(main, "Please wait"), 15000));
        AppHost.idle(600);
        return type.cast(fragment.getCurrentView());
    }

    private View view(int id) {
        return fragment.getCurrentView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        AppHost.idle(100);
    }

    private void tap(int id) {
        view(id).performClick();
        AppHost.idle(300);
    }

    /** The dialog now showing: its message (if any) is checked and ok or cancel tapped. */
    private void answer(String message, int button) {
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
        return RouterStandIn.state().getAsJsonObject("internet");
    }

    private static JsonObject client(String name) {
        for (JsonElement e : RouterStandIn.state().getAsJsonArray("clients")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopRouter();
        // a new process next time: the last run's screens keep no receivers
        java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void internetPageShowsRouterAndSwitchesMode() throws Exception {
        openInternetTab(null);
        assertEquals("203.0.113.57", text(R.id.internet_wan_ip_txt));
        assertEquals("192.168.1.1", text(R.id.internet_lan_ip_txt));
        assertEquals("192.168.1.10 ~ 192.168.1.200", text(R.id.internet_dhcp_txt));
        assertEquals(View.VISIBLE, view(R.id.internet_reserve_layout).getVisibility());

        tap(R.id.internet_mode_switch);
        answer(null, R.id.ok);
        assertTrue(AppHost.waitFor(() -> internet().get("nConnectType").getAsInt() == 1, 10000));
        assertTrue(AppHost.waitFor(() -> view(R.id.internet_router_group).getVisibility() == View.GONE, 5000));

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
        type(R.id.ip_txt3, "300");
        assertEquals("255", text(R.id.ip_txt3));
        type(R.id.ip_txt3, "20");
        assertEquals(View.VISIBLE, view(R.id.saveip_layout).getVisibility());

        tap(R.id.set_ip_save);
        answer(main.getString(R.string.change_lan_ip_popup), R.id.ok);
        assertTrue(AppHost.waitFor(() -> internet().get("strLanIP").getAsString().equals("10.0.20.1"), 10000));
        assertTrue("logged out", AppHost.waitFor(() -> {
            android.content.Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(WelcomAvitiy.class.getName());
        }, 10000));
    }

    @Test
    public void changeDhcpRangeIsSavedAndShown() throws Exception {
        openInternetTab(s -> {
            s.getAsJsonObject("internet").addProperty("strLanIP", "10.0.1.1");
            s.getAsJsonObject("internet").addProperty("strStartIP", "10.0.1.10");
            s.getAsJsonObject("internet").addProperty("strEndIP", "10.0.1.200");
        });
        tap(R.id.internet_dhcp_layout);
        onPage(DHCPPage.class);
        assertEquals("10", text(R.id.sip_txt4));
        type(R.id.sip_txt4, "100");
        type(R.id.eip_txt4, "50");
        tap(R.id.set_dhcp_save);
        answer(main.getString(R.string.dhcp_invild_msg), R.id.ok);
        assertEquals("10.0.1.10", internet().get("strStartIP").getAsString());

        type(R.id.eip_txt4, "150");
        tap(R.id.set_dhcp_save);
        onPage(InternetPage.class);
        assertEquals("10.0.1.100", internet().get("strStartIP").getAsString());
        assertEquals("10.0.1.150", internet().get("strEndIP").getAsString());
        assertEquals("10.0.1.100 ~ 10.0.1.150", text(R.id.internet_dhcp_txt));
    }
}
