/*
 * Robolectric tests that log in, open the Media tab through the side menu and drive its pages by
 * tapping views, then check the result both on screen and in the JSON state held by RouterStandIn.
 * Navigation goes through small helpers. row taps a row on the current page and waits for the next
 * page type. back taps the title's left button. settle and Tabs.await block until the page's
 * waiting overlay is gone. Each step waits this way before the next tap, because pages slide in
 * and ask the router asynchronously.
 */
package com.galrifen.media;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.media.page.MediaPage;
import com.galrifen.menu.media.page.ServerAccountPage;
import com.galrifen.menu.media.page.ServerPage;
import com.galrifen.menu.media.page.USBInfoPage;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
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

/** The Media tab (pager 8) against the router stand-in, reached from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class MediaTabTest {
    @After
    public void tearDown() {
        // Every test logs in afresh through AppHost, so the router each test works against is
        // stopped once the test ends.
        AppHost.stopRouter();
    }

    private static BaseFragment openMedia(MainActivity main) {
        // Index 8 is the Media fragment's position in the activity's fragment adapter; Tabs.open
        // returns only once that fragment shows a MediaPage with no overlay.
        return Tabs.open(main, R.string.reside_menu_media, 8, MediaPage.class);
    }

    private static JsonObject state(String key) {
        // Called anew inside each wait condition, so every poll reads the router's state at that
        // moment.
        return RouterStandIn.state().getAsJsonObject(key);
    }

    private static void back(BaseFragment fragment) {
        // Returns from a sub page; callers then await the page they expect, because the slide back
        // is not immediate.
        fragment.getView().findViewById(R.id.title_menu_left).performClick();
    }

    private static <T extends View> T row(BaseFragment media, int id, Class<T> page) {
        // The row is looked up on the page the fragment shows right now, so the caller must
        // already be on the page that holds it.
        media.getCurrentView().findViewById(id).performClick();
        return Tabs.await(media, page);
    }

    /** Job 12: the first page shows FTP, Samba and the USB drive and leads to their pages. */
    @Test
    public void firstPageLeadsToServersAndUsb() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        BaseFragment media = openMedia(main);
        MediaPage page = (MediaPage) media.getCurrentView();
        // These values come from the router's seed state: FTP on, Samba off, a USB drive attached.
        assertEquals("On", Tabs.text(page, R.id.media_ftp_status_txt));
        assertEquals("Off", Tabs.text(page, R.id.media_samba_status_txt));
        assertEquals("Connected", Tabs.text(page, R.id.media_usb_status_txt));

        // FTP and Samba open the same ServerPage class; only its title tells them apart.
        assertEquals("FTP server", Tabs.text(row(media, R.id.media_ftp_root, ServerPage.class), R.id.server_title_txt));
        back(media);
        Tabs.await(media, MediaPage.class);
        assertEquals("Samba server", Tabs.text(row(media, R.id.media_samba_root, ServerPage.class), R.id.server_title_txt));
        back(media);
        Tabs.await(media, MediaPage.class);
        // The USB row only has to open USBInfoPage here; that page's content is checked in
        // usbInfoAndRemove.
        row(media, R.id.media_usb_root, USBInfoPage.class);
    }

    /** The row of the open folder drop-down that shows this folder name. */
    private static View folder(String name) {
        // Robolectric keeps the latest PopupWindow the application showed; this waits up to 10 s
        // until one exists and is showing.
        assertTrue("folder drop-down", AppHost.waitFor(() -> {
            PopupWindow open = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return open != null && open.isShowing();
        }, 10000));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.media_drop);
        // On every poll the popup's list is measured and laid out by hand, 320 px wide and at most
        // 2000 px high, so rows that arrive later get bound to child views.
        AppHost.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 320, list.getMeasuredHeight());
            return AppHost.withText(list, name, false) != null;
        }, 10000);
        // The wait above is not asserted; if the name never appeared, this scan finds no child and
        // the AssertionError below names the missing folder.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(Tabs.text(list.getChildAt(i), R.id.tv_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no folder " + name);
    }

    /** Waits for the condition and for the page's request to end (its overlay gone). */
    private static void settle(BaseFragment media, java.util.function.BooleanSupplier condition) {
        // Requiring both parts in the same poll keeps the next tap from being made while the
        // page's request is still open.
        assertTrue(AppHost.waitFor(() -> condition.getAsBoolean() && !Tabs.waiting(media), 10000));
    }

    private static void edit(BaseFragment media, int row, String value) {
        // Opens the account page from the given row of the current ServerPage, types the value and
        // saves. It returns once the ServerPage is back without its overlay.
        ServerAccountPage page = row(media, row, ServerAccountPage.class);
        ((EditText) page.findViewById(R.id.server_account_txt)).setText(value);
        page.findViewById(R.id.server_account_save_btn).performClick();
        Tabs.await(media, ServerPage.class);
    }

    /**
     * Job 13: FTP user name and password (read back by their pages), all folders, a shared folder
     * picked from the USB folder tree, anonymous access, off; Samba on with its own user name.
     */
    @Test
    public void ftpAndSambaSettings() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        BaseFragment media = openMedia(main);
        ServerPage ftp = row(media, R.id.media_ftp_root, ServerPage.class);
        // The operate layout holds the settings rows and is shown only while the server is on, as
        // the off and on steps below check.
        assertTrue(ftp.findViewById(R.id.ftp_operate_layout).isShown());
        assertEquals("Movies", Tabs.text(ftp, R.id.ftp_server_path));

        edit(media, R.id.ftp_username_layout, "robin");
        edit(media, R.id.ftp_password_layout, "garden-77");
        // Each edit returned only after the ServerPage was back, so the router already holds both
        // values here.
        assertEquals("robin", state("ftp").get("username").getAsString());
        assertEquals("garden-77", state("ftp").get("password").getAsString());
        assertEquals("robin", Tabs.text(row(media, R.id.ftp_username_layout, ServerAccountPage.class), R.id.server_account_txt));
        back(media);
        ftp = Tabs.await(media, ServerPage.class);

        ftp.findViewById(R.id.ftp_all_folder_layout).performClick();
        // An empty folder_path is how the router records the all-folders choice.
        settle(media, () -> state("ftp").get("folder_path").getAsString().isEmpty());
        ftp.findViewById(R.id.ftp_shared_folder_layout).performClick();
        // Tapping Photos lists its subfolders, and the Holidays row's setting button chooses that
        // subfolder, giving the path Photos/Holidays.
        folder("Photos").performClick();
        folder("Holidays").findViewById(R.id.dir_setting_btn).performClick();
        // ftp is reassigned above, so the lambda below needs this effectively final copy.
        ServerPage shown = ftp;
        settle(media, () -> Tabs.text(shown, R.id.ftp_server_path).equals("Photos/Holidays"));
        assertEquals("Photos/Holidays", state("ftp").get("folder_path").getAsString());

        ftp.findViewById(R.id.ftp_anonymous_layout).performClick();
        settle(media, () -> state("ftp").get("anonymous_access").getAsBoolean());
        // The control button toggles the server. Turning FTP off must keep the anonymous and user
        // name settings, as the asserts below check.
        ftp.findViewById(R.id.ftp_server_control_button).performClick();
        settle(media, () -> !state("ftp").get("state").getAsBoolean());
        assertFalse(ftp.findViewById(R.id.ftp_operate_layout).isShown());
        assertTrue(state("ftp").get("anonymous_access").getAsBoolean());
        assertEquals("robin", state("ftp").get("username").getAsString());
        back(media);
        Tabs.await(media, MediaPage.class);

        ServerPage samba = row(media, R.id.media_samba_root, ServerPage.class);
        // Samba starts off, so its settings rows stay hidden until the control button turns it on.
        // Its page uses the same ftp_ view ids as the FTP page.
        assertFalse(samba.findViewById(R.id.ftp_operate_layout).isShown());
        samba.findViewById(R.id.ftp_server_control_button).performClick();
        settle(media, () -> state("samba").get("state").getAsBoolean());
        assertTrue(samba.findViewById(R.id.ftp_operate_layout).isShown());
        // Samba's anonymous access is on in the seed, so one tap turns it off.
        samba.findViewById(R.id.ftp_anonymous_layout).performClick();
        settle(media, () -> !state("samba").get("anonymous_access").getAsBoolean());
        // The same edit helper works on the Samba page; the user name goes to the samba object
        // only, and FTP's user name stays as set earlier.
        edit(media, R.id.ftp_username_layout, "family");
        assertEquals("family", state("samba").get("username").getAsString());
        assertEquals("robin", state("ftp").get("username").getAsString());
    }

    /** A settings reply the app cannot read: the FTP page keeps the settings it holds, and its rows still open. */
    @Test
    public void unreadableServerSettingsKeepThePage() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        BaseFragment media = openMedia(main);
        // An object in place of the user name string is a value the app cannot read as text. It is
        // set before the FTP page asks for its settings.
        RouterStandIn.update(s -> s.getAsJsonObject("ftp").add("username", new JsonObject()));
        ServerPage ftp = row(media, R.id.media_ftp_root, ServerPage.class);
        // Waits for the title and for the request queue to empty, so the unreadable reply has been
        // handled before the row is tapped.
        Tabs.loaded(media, main.getString(R.string.ftp_server));
        ftp.findViewById(R.id.ftp_username_layout).performClick();
        Tabs.await(media, ServerAccountPage.class);
    }

    /** Job 14: sharing FTP and Samba access opens the share chooser with the addresses to use. */
    @Test
    public void shareServerAccess() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        // Registering an activity for plain-text ACTION_SEND gives the share chooser a target. The
        // started activity is the chooser, and the message it offers sits in its EXTRA_INTENT.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        BaseFragment media = openMedia(main);

        row(media, R.id.media_ftp_root, ServerPage.class).findViewById(R.id.media_share_ftp).performClick();
        Intent ftp = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Robin shares FTP access with you", ftp.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = ftp.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("ftp://192.168.1.1") && text.contains("ftp://203.0.113.57")
                && text.contains("ftp://E10A7K2301557.ddns-host.example"));
        back(media);
        Tabs.await(media, MediaPage.class);

        row(media, R.id.media_samba_root, ServerPage.class).findViewById(R.id.media_share_ftp).performClick();
        Intent samba = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Robin shares Samba access with you", samba.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(samba.getStringExtra(Intent.EXTRA_TEXT).contains("\\\\192.168.1.1"));
        assertFalse(samba.getStringExtra(Intent.EXTRA_TEXT).contains("ftp://"));
    }

    /** Job 15: USB name and space; removing it (sharing is on: the warning first) leaves no USB. */
    @Test
    public void usbInfoAndRemove() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        BaseFragment media = openMedia(main);
        USBInfoPage usb = row(media, R.id.media_usb_root, USBInfoPage.class);
        // the page asks the router once it has slid in
        assertTrue(AppHost.waitFor(() -> "USB_DRIVE".equals(Tabs.text(usb, R.id.usb_info_name)), 10000));
        // Space values come from the router's seed USB state as the page formats them.
        assertEquals("Available 38GB", Tabs.text(usb, R.id.usb_info_storage_avaliable));
        assertEquals("/Total 58GB", Tabs.text(usb, R.id.usb_info_storage_total));

        usb.findViewById(R.id.remove_usb).performClick();
        AppHost.idle(300);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.alert_eject_usb), Tabs.text(warning.getWindow().getDecorView(), R.id.yesno_msg));
        // Until the warning is confirmed, the router still reports the drive as present.
        assertTrue(state("usb").get("_present").getAsBoolean());
        warning.findViewById(R.id.ok).performClick();
        // Confirming returns the fragment to MediaPage and shows a success dialog, whose text is
        // read from the latest dialog.
        MediaPage page = Tabs.await(media, MediaPage.class);
        assertEquals(main.getString(R.string.alert_remove_success),
                Tabs.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.yesno_msg));
        assertFalse(state("usb").get("_present").getAsBoolean());
        // The status row updates asynchronously, so it is polled for up to 5 s.
        assertTrue(AppHost.waitFor(() -> Tabs.text(page, R.id.media_usb_status_txt).equals("No USB storage"), 5000));
    }
}
