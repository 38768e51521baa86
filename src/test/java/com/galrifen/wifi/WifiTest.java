/*
 * Tests the Wi-Fi tab end to end, the way a new user reaches it. Before each test, a fresh account
 * logs in and the tab is opened from the side menu; setup waits until WiFiPage shows the router's
 * main SSID. Each test then clicks rows, switches and dialog buttons, waits through
 * AppHost.waitFor until the page or RouterStandIn's state changes, and compares the shown text
 * with the router's wifi JSON object. Rows replace the tab's current view with an edit page, and a
 * save returns the tab to WiFiPage, so page() is read again at each step instead of being held.
 * tearDown stops the router after every test.
 */
package com.galrifen.wifi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.wifi.page.GuestPasswordPage;
import com.galrifen.menu.wifi.page.PassWordPage;
import com.galrifen.menu.wifi.page.QRCodePage;
import com.galrifen.menu.wifi.page.SSIDPage;
import com.galrifen.menu.wifi.page.WiFiPage;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import router.RouterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi tab as a new user reaches it: account, side menu, Wi-Fi; each change read back on the router. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    private MainActivity main;
    private BaseFragment tab;

    @Before
    public void openTab() throws Exception {
        main = Tabs.start();
        tab = Tabs.open(main, R.string.wifi);
        // Setup passes only once the page shows the SSID that the router holds, so tests start
        // from loaded data and not from layout defaults.
        assertTrue(AppHost.waitFor(() -> tab.getCurrentView() instanceof WiFiPage && shown(R.id.wifi_ssid_name).equals("HomeMesh"), 20000));
    }

    @After
    public void tearDown() {
        AppHost.stopRouter();
    }

    private View page() {
        // The tab's current view changes whenever a row opens a page, so every helper reads it
        // again.
        return tab.getCurrentView();
    }

    private String shown(int id) {
        // The id must name a TextView on the current page; any other view type throws
        // ClassCastException.
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    private static JsonObject wifi() {
        // Reads the router's wifi section again on every call, so assertions see changes as soon
        // as they are saved.
        return RouterStandIn.state().getAsJsonObject("wifi");
    }

    /** Taps a row of the Wi-Fi page and waits for the page it opens. */
    private <T extends View> T open(int id, Class<T> type) {
        page().findViewById(id).performClick();
        assertTrue(AppHost.waitFor(() -> type.isInstance(page()), 5000));
        AppHost.idle(600);
        // Returns the page already cast to the expected class, so callers can use SSIDPage and the
        // other pages directly.
        return type.cast(page());
    }

    private static void tapDialog(int id) {
        // Waits for a showing dialog and then taps the button with the given id in the latest one;
        // only the most recent dialog is reached.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppHost.idle(300);
    }

    private static String dialogText() {
        // Reads the message of the latest dialog; this throws NullPointerException when no dialog
        // has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.yesno_msg)).getText().toString();
    }

    private boolean switchOn(int id) {
        // A switch is read from the resource its image was created from: switch_open means on, and
        // any other resource counts as off.
        return shadowOf(((ImageView) page().findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.switch_open;
    }

    private boolean backOnWifiPage() {
        // Gives true once the tab shows WiFiPage again, within the 10000 limit.
        return AppHost.waitFor(() -> page() instanceof WiFiPage, 10000);
    }

    /** Changes the main SSID on SSIDPage and confirms the success message. */
    private void changeSsid(String name) {
        // Used where the SSID change serves only to cause a second save, as in the security test.
        SSIDPage ssid = open(R.id.wifi_name_layout, SSIDPage.class);
        ((EditText) ssid.findViewById(R.id.ssid_txt)).setText(name);
        ssid.findViewById(R.id.wifi_ssid_save_btn).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && dialogText().equals(main.getString(R.string.ssid_success_set)), 10000));
        tapDialog(R.id.ok);
        assertTrue(backOnWifiPage());
    }

    // 7
    @Test
    public void pageShowsTheRoutersWifi() {
        // The password row shows the router's main password in clear text.
        assertEquals("sunny-garden-42", shown(R.id.wifi_ssid_pwd));
        assertEquals("WPA2-PSK(AES)", shown(R.id.wifi_security));
        assertFalse(switchOn(R.id.wifi_hide_btn));
        assertTrue(switchOn(R.id.wifi_guest_btn));
        // The guest switch is on, so the guest group is visible.
        assertEquals(View.VISIBLE, page().findViewById(R.id.guest_network_group_layout).getVisibility());
        assertEquals("HomeMesh-Guest", shown(R.id.guest_wifi_ssid_name));
        assertEquals("welcome2024", shown(R.id.guest_wifi_password));
    }

    // 8: SSID
    @Test
    public void ssidSavedOnRouterAndShownOnReturn() {
        SSIDPage ssid = open(R.id.wifi_name_layout, SSIDPage.class);
        EditText field = ssid.findViewById(R.id.ssid_txt);
        assertEquals("HomeMesh", field.getText().toString());
        // The page refuses a leading space and shows the invalid-space dialog; the router's
        // strSsid staying unchanged shows that nothing was sent.
        field.setText(" Attic");
        ssid.findViewById(R.id.wifi_ssid_save_btn).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && dialogText().equals(main.getString(R.string.ssid_invalid_space)), 5000));
        tapDialog(R.id.ok);
        assertEquals("HomeMesh", wifi().get("strSsid").getAsString());

        // A valid name goes through: after the success dialog the router holds the name and
        // WiFiPage shows it.
        field.setText("Attic");
        ssid.findViewById(R.id.wifi_ssid_save_btn).performClick();
        assertTrue(AppHost.waitFor(() -> dialogText().equals(main.getString(R.string.ssid_success_set)), 10000));
        tapDialog(R.id.ok);
        assertTrue(backOnWifiPage());
        assertEquals("Attic", wifi().get("strSsid").getAsString());
        assertEquals("Attic", shown(R.id.wifi_ssid_name));
    }

    // 8: password and its rules
    @Test
    public void passwordRulesThenSavedOnRouter() {
        PassWordPage pwd = open(R.id.wifi_password_layout, PassWordPage.class);
        EditText first = pwd.findViewById(R.id.wifi_pwd_edit);
        EditText confirm = pwd.findViewById(R.id.wifi_confirm_pwd_edit);
        View save = pwd.findViewById(R.id.wifi_pwd_save_btn);
        // Seven characters bring up the too-short tip.
        first.setText("short12");
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.password_tips_layout).getVisibility());
        assertEquals(main.getString(R.string.password_short), ((TextView) pwd.findViewById(R.id.password_tips_txt)).getText().toString());
        first.setText("garden2025x");
        // A valid first entry makes the confirmation field appear.
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.wifi_confirm_password_layout).getVisibility());
        // A confirmation that differs in its last character shows the mismatch text and keeps save
        // hidden.
        confirm.setText("garden2025y");
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.wifi_pasword_match_txt).getVisibility());
        assertEquals(View.GONE, save.getVisibility());
        confirm.setText("garden2025x");
        assertEquals(View.VISIBLE, save.getVisibility());
        // This save returns straight to WiFiPage with no success dialog, unlike the SSID save, and
        // the new password shows once the page has refreshed.
        save.performClick();
        assertTrue(backOnWifiPage());
        assertTrue(AppHost.waitFor(() -> shown(R.id.wifi_ssid_pwd).equals("garden2025x"), 5000));
        assertEquals("garden2025x", wifi().get("strPassword").getAsString());
    }

    // 8: security type, kept by the next save
    @Test
    public void securityTypeSavedAndKeptByTheNextSave() {
        page().findViewById(R.id.wifi_security_layout).performClick();
        // The security row opens a popup window whose content is a ListView of types.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicking position 1 picks the second type, which the router stores as securityType 1 and
        // the row shows as the WPA2/WPA mixed mode.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(AppHost.waitFor(() -> wifi().get("securityType").getAsInt() == 1, 10000));
        // Waits for the waiting page to close before reading the label, since the router's state
        // changes before the tab has its answer.
        assertTrue(Tabs.settled(tab));
        assertEquals("WPA2/WPA-PSK(AES/TKIP)", shown(R.id.wifi_security));

        // A later SSID save must not reset the security type: after it, the router still holds 1
        // and the row still shows the mixed mode.
        changeSsid("Attic");
        assertEquals("Attic", wifi().get("strSsid").getAsString());
        assertEquals(1, wifi().get("securityType").getAsInt());
        assertEquals("WPA2/WPA-PSK(AES/TKIP)", shown(R.id.wifi_security));
    }

    // 8: hide the SSID, "no" first
    @Test
    public void hideSsidOnlyWhenConfirmed() {
        page().findViewById(R.id.wifi_hide_btn).performClick();
        // Gives null when no dialog appears, so a missing dialog fails as a text mismatch.
        assertEquals(main.getString(R.string.hide_ssid_popup), AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000) ? dialogText() : null);
        tapDialog(R.id.cancel);
        // The idle time gives any request sent in spite of Cancel a chance to reach the router
        // before nHideSSID is checked.
        AppHost.idle(1000);
        assertFalse(wifi().get("nHideSSID").getAsBoolean());
        assertFalse(switchOn(R.id.wifi_hide_btn));

        // Clears the dialog record so that tapDialog has to wait for the new confirmation instead
        // of finding the cancelled one.
        ShadowDialog.reset();
        page().findViewById(R.id.wifi_hide_btn).performClick();
        tapDialog(R.id.ok);
        assertTrue(AppHost.waitFor(() -> wifi().get("nHideSSID").getAsBoolean() && switchOn(R.id.wifi_hide_btn), 10000));
    }

    // 9
    @Test
    public void guestNetworkOnOffNameAndPassword() {
        // Turning the guest network off clears nGuestNetwork and hides the guest group.
        page().findViewById(R.id.wifi_guest_btn).performClick();
        assertTrue(AppHost.waitFor(() -> !wifi().get("nGuestNetwork").getAsBoolean()
                && page().findViewById(R.id.guest_network_group_layout).getVisibility() == View.GONE, 10000));
        assertFalse(switchOn(R.id.wifi_guest_btn));
        page().findViewById(R.id.wifi_guest_btn).performClick();
        assertTrue(AppHost.waitFor(() -> wifi().get("nGuestNetwork").getAsBoolean()
                && page().findViewById(R.id.guest_network_group_layout).getVisibility() == View.VISIBLE, 10000));

        // The guest name is edited on the same SSIDPage as the main name, opened from the guest
        // row and filled in with the guest SSID.
        SSIDPage name = open(R.id.wifi_better_name_layout, SSIDPage.class);
        EditText field = name.findViewById(R.id.ssid_txt);
        assertEquals("HomeMesh-Guest", field.getText().toString());
        field.setText("Visitors");
        name.findViewById(R.id.wifi_ssid_save_btn).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && dialogText().equals(main.getString(R.string.ssid_success_set)), 10000));
        tapDialog(R.id.ok);
        assertTrue(backOnWifiPage());
        assertEquals("Visitors", shown(R.id.guest_wifi_ssid_name));
        assertEquals("Visitors", wifi().get("strGuestSSID").getAsString());
        // Saving the guest name leaves the main SSID untouched.
        assertEquals("HomeMesh", wifi().get("strSsid").getAsString());

        GuestPasswordPage pwd = open(R.id.wifi_better_password_layout, GuestPasswordPage.class);
        EditText guestPwd = pwd.findViewById(R.id.wifi_guest_pwd_edit);
        View save = pwd.findViewById(R.id.wifi_guest_pwd_save_btn);
        // Three characters keep save hidden and show the too-short tip under the field.
        guestPwd.setText("abc");
        assertEquals(View.GONE, save.getVisibility());
        assertEquals(main.getString(R.string.password_short), ((TextView) pwd.findViewById(R.id.guest_password_tip)).getText().toString());
        guestPwd.setText("letmein2025");
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertTrue(backOnWifiPage());
        assertTrue(AppHost.waitFor(() -> shown(R.id.guest_wifi_password).equals("letmein2025"), 5000));
        assertEquals("letmein2025", wifi().get("strGuestPwd").getAsString());
    }

    // 9: a guest switch the router fails leaves its state; a security change keeps it, the next tap switches
    @Test
    public void failedGuestSwitchLeavesTheRoutersState() {
        JsonObject[] saved = new JsonObject[1];
        // Removes the wifi section so the router fails the guest switch, and keeps the section in
        // saved so it can be put back.
        RouterStandIn.update(s -> saved[0] = s.remove("wifi").getAsJsonObject());
        page().findViewById(R.id.wifi_guest_btn).performClick();
        AppHost.idle(1000);
        assertTrue(Tabs.settled(tab));
        // The section is put back only after the tab has settled, so the switch request met the
        // missing section; the switch must still show on, the router's unchanged state.
        RouterStandIn.update(s -> s.add("wifi", saved[0]));
        assertTrue(switchOn(R.id.wifi_guest_btn));

        page().findViewById(R.id.wifi_security_layout).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(AppHost.waitFor(() -> wifi().get("securityType").getAsInt() == 1, 10000));
        // The security save keeps the guest network on, so the failed tap left no off state to be
        // sent along with it.
        assertTrue(wifi().get("nGuestNetwork").getAsBoolean());
        assertTrue(Tabs.settled(tab));

        // The next tap is handled normally and turns the guest network off, both on the router and
        // on the switch.
        page().findViewById(R.id.wifi_guest_btn).performClick();
        assertTrue(AppHost.waitFor(() -> !wifi().get("nGuestNetwork").getAsBoolean() && !switchOn(R.id.wifi_guest_btn), 10000));
    }

    // 10
    @Test
    public void guestQrCodeAndInvitation() throws Exception {
        page().findViewById(R.id.wifi_qrcode).performClick();
        assertTrue(AppHost.waitFor(() -> tab.getHoverView() instanceof QRCodePage, 5000));
        ImageView qr = tab.getHoverView().findViewById(R.id.qr_icon);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Reads the QR bitmap's ARGB pixels row by row for ZXing's RGBLuminanceSource.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decoded text must equal the invitation message filled in with the user name, the
        // guest SSID and the guest password.
        assertEquals(String.format(main.getString(R.string.invite_msg_content), "Robin", "HomeMesh-Guest", "welcome2024"), text);
        tab.getHoverView().findViewById(R.id.qr_close).performClick();
        // Closing the QR page detaches the hover view from its parent.
        assertTrue(AppHost.waitFor(() -> tab.getHoverView().getParent() == null, 5000));

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        // Registers a text/plain ACTION_SEND handler with the shadow package manager, so that
        // intent resolves to an activity.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        page().findViewById(R.id.wifi_come_message).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser intent does;
        // its text and subject are the mail invitation.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(String.format(main.getString(R.string.invite_mail_content), "HomeMesh-Guest", "welcome2024"),
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(String.format(main.getString(R.string.invite_mail_subject), "Robin"), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
