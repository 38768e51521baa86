/*
 * Drives the System tab from the start: each test creates an account and logs in through AppHost,
 * opens System from the side menu with SysHost, taps rows, and checks both the screen and the
 * state that RouterStandIn holds. The small helpers read shown views (text, showing), open a
 * sub-page and wait for it (row), go back, and confirm the latest dialog (yes). Every step is
 * polled with AppHost.waitFor or given time with idle, so the order of taps, waits and router
 * updates in each test matters. tearDown resets the default time zone and stops the router,
 * because tests change both.
 */
package com.galrifen.system;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.QuantumApplication;
import com.galrifen.WelcomAvitiy;
import com.galrifen.menu.setup.LoginPage;
import com.galrifen.menu.system.page.SystemPage;
import com.galrifen.utils.SPJsonUtil;
import com.galrifen.utils.TimeUtils;
import com.galrifen.wifi.Tabs;
import com.galrifen.widget.dialog.OwnSeekBarDialog1;
import com.google.gson.JsonObject;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import router.RouterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The System tab's jobs, from the app's start: account, side menu, System, against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemTabTest {
    /**
     * The main activity of the running test, set by openSystem or by the test itself; every view
     * helper reads from it.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // Passing null restores the JVM's own default zone after the tests that set it to Kolkata.
        TimeZone.setDefault(null);
        AppHost.stopRouter();
    }

    /** A new user's way to the System page: account, login, menu, System; the page has loaded. */
    private void openSystem() throws Exception {
        main = AppHost.createAccountAndLogin("Robin");
        SysHost.menu(main, R.string.system);
        // The device time is filled in only once the page has its router data, so a non-empty text
        // marks a loaded page.
        assertTrue(AppHost.waitFor(() -> text(R.id.system_device_time_txt).length() > 0, 10000));
        // what was started before (the welcome's start of this screen) is not this test's
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    private String text(int id) {
        View v = SysHost.shown(main, id);
        // A view that is not shown reads as empty instead of throwing, so waits that compare text
        // simply keep polling.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private boolean showing(int id) {
        return SysHost.shown(main, id) != null;
    }

    /**
     * It is called inside the wait lambdas, so each poll reads the router state again.
     */
    private static JsonObject router(String part) {
        return RouterStandIn.state().getAsJsonObject(part);
    }

    /**
     * Clicks the row, waits up to 5 s for a view of the target page, then idles 800 ms so the
     * page's own requests can settle.
     */
    private void row(int id, int page) {
        SysHost.click(main, id);
        assertTrue(AppHost.waitFor(() -> showing(page), 5000));
        AppHost.idle(800);
    }

    private void back() {
        SysHost.click(main, R.id.title_left_layout);
        AppHost.idle(1000);
    }

    /**
     * Clicks ok on the latest dialog, so the question must be the last dialog shown; callers idle
     * 300 ms after the tap that opens it.
     */
    private static void yes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
    }

    /**
     * Gives the current time in the zone to the minute. Callers keep substring(0, 13), up to the
     * hour, or (0, 10), the date, so a minute ticking over between the page and the test cannot
     * fail them.
     */
    private static String clock(String zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(new Date());
    }

    @Test
    public void systemPageShowsRouterAndSavesSwitches() throws Exception {
        openSystem();
        // the router's clock in its zone, (GMT+09:00) Seoul; the seed's 1.1.2 is newer than 1.0.8
        assertTrue(text(R.id.system_device_time_txt), text(R.id.system_device_time_txt).startsWith(clock("GMT+09:00").substring(0, 13)));
        assertTrue(showing(R.id.system_has_new_fw));
        SysHost.click(main, R.id.system_led_btn);
        // Each switch tap must reach the router: the LED tap turns ledEnable false, and the power
        // tap turns savePower true.
        assertTrue(AppHost.waitFor(() -> !router("system").get("ledEnable").getAsBoolean(), 5000));
        SysHost.click(main, R.id.system_power_btn);
        assertTrue(AppHost.waitFor(() -> router("system").get("savePower").getAsBoolean(), 5000));
    }

    @Test
    public void firmwareDownloadsUpgradesAndGoesToLogin() throws Exception {
        openSystem();
        row(R.id.system_fw_root, R.id.system_update_txt);
        assertTrue(AppHost.waitFor(() -> AppHost.shows(main, "V1.1.2"), 5000));
        assertTrue(AppHost.shows(main, "V1.0.8"));
        SysHost.click(main, R.id.system_update_txt);
        AppHost.idle(300);
        yes();
        // Download and upgrade both run before the app starts a new activity, hence the 30 s
        // bound.
        assertTrue(AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 30000));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomAvitiy.class.getName(), login.getComponent().getClassName());
        // After the upgrade the router reports the latest version as installed.
        assertEquals("1.1.2", router("firmware").get("fwVersion").getAsString());
        // the download's progress was shown, up to its second step
        OwnSeekBarDialog1 progress = (OwnSeekBarDialog1) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof OwnSeekBarDialog1).findFirst().orElse(null);
        assertNotNull(progress);
        // The last state the dialog showed was the second step: the bar at 75 and the text "2/2"
        // but not "1/2".
        assertEquals(75, ((SeekBar) progress.findViewById(R.id.dialog_seek1)).getProgress());
        assertTrue(AppHost.texts(progress.getWindow().getDecorView()).contains("2/2"));
        assertFalse(AppHost.texts(progress.getWindow().getDecorView()).contains("1/2"));
        // The started intent is built into a real WelcomAvitiy to check that it ends on the login
        // page.
        Activity welcome = Robolectric.buildActivity(WelcomAvitiy.class, login).setup().get();
        assertTrue(AppHost.waitFor(() -> SysHost.find(welcome.getWindow().getDecorView(), LoginPage.class) != null, 5000));
    }

    /** The System page, the firmware page, its update button, yes: the router has started the download. */
    private void startDownload() throws Exception {
        openSystem();
        row(R.id.system_fw_root, R.id.system_update_txt);
        assertTrue(AppHost.waitFor(() -> AppHost.shows(main, "V1.1.2"), 5000));
        SysHost.click(main, R.id.system_update_txt);
        AppHost.idle(300);
        yes();
        // A checkFwStatus of 1 in the router marks the download as running, so later router
        // changes happen during it.
        assertTrue(AppHost.waitFor(() -> router("firmware").get("checkFwStatus").getAsInt() == 1, 5000));
    }

    @Test
    public void firmwareDownloadFailureShowsPanel() throws Exception {
        startDownload();
        // the router's download breaks off before the app first asks for its progress (1.5 s later)
        RouterStandIn.update(s -> {
            s.getAsJsonObject("firmware").addProperty("checkFwStatus", 2);
            s.getAsJsonObject("firmware").addProperty("progress", -1);
        });
        assertTrue(AppHost.waitFor(() -> showing(R.id.system_update_fail_layout), 10000));
        // The fail panel replaces the update button; both showing would mean the page kept its old
        // state.
        assertFalse(showing(R.id.system_update_txt));
    }

    /** The router's progress reply turns unreadable during the download (a build time the app cannot read). */
    @Test
    public void unreadableDownloadStatusShowsPanel() throws Exception {
        startDownload();
        // Replacing buildTime with an object leaves the progress reply unreadable, and the page
        // must treat that like a failed download.
        RouterStandIn.update(s -> s.getAsJsonObject("firmware").add("buildTime", new JsonObject()));
        assertTrue(AppHost.waitFor(() -> showing(R.id.system_update_fail_layout), 10000));
    }

    /**
     * The firmware page with no status to show (the System page's request failed too): its own
     * request fails, then its answer lacks the installed version. The check stays, the loading icon goes.
     */
    @Test
    public void firmwarePageWithoutAStatus() throws Exception {
        main = AppHost.createAccountAndLogin("Robin");
        // A string where the app reads a number makes the System page's firmware request fail
        // before the page is opened.
        RouterStandIn.update(s -> s.getAsJsonObject("firmware").addProperty("checkFwStatus", "none"));
        SysHost.menu(main, R.string.system);
        com.galrifen.media.Tabs.loaded(SysHost.tab(main), main.getString(R.string.system));
        row(R.id.system_fw_root, R.id.system_update_check);
        com.galrifen.media.Tabs.loaded(SysHost.tab(main), main.getString(R.string.fw_update));
        // The loading icon in the title going away marks the end of the firmware page's request.
        assertTrue(AppHost.waitFor(() -> !showing(R.id.title_menu_right), 2000));
        assertTrue(showing(R.id.system_update_check));
        // Neither failure here may raise a dialog.
        assertNull("no connection error", ShadowDialog.getLatestDialog());
        back();
        RouterStandIn.update(s -> {
            s.getAsJsonObject("firmware").addProperty("checkFwStatus", 0);
            // The second case gives a readable status but removes the installed version from the
            // reply.
            s.getAsJsonObject("firmware").remove("fwVersion");
        });
        row(R.id.system_fw_root, R.id.system_update_check);
        com.galrifen.media.Tabs.loaded(SysHost.tab(main), main.getString(R.string.fw_update));
        assertTrue(AppHost.waitFor(() -> !showing(R.id.title_menu_right), 2000));
        assertTrue(showing(R.id.system_update_check));
    }

    @Test
    public void nicknameIsKeptInTheApp() throws Exception {
        openSystem();
        row(R.id.system_nick_root, R.id.system_user_name);
        ((EditText) SysHost.shown(main, R.id.system_user_name)).setText("Rob");
        // With "Rob" typed the save row stays hidden; the longer name typed next is what gets
        // saved.
        assertFalse(showing(R.id.system_nick_save_root));
        ((EditText) SysHost.shown(main, R.id.system_user_name)).setText("Robin Hood");
        SysHost.click(main, R.id.system_nick_save);
        // Saving goes back to the System page, recognised by its device time view.
        assertTrue(AppHost.waitFor(() -> showing(R.id.system_device_time_txt), 5000));
        // The new name is checked in the app's stored current user.
        assertEquals("Robin Hood", SPJsonUtil.getCurrentUser().getMemberName());
    }

    @Test
    public void passwordChangeIsCheckedSavedAndUsedAtNextLogin() throws Exception {
        openSystem();
        row(R.id.system_nick_root, R.id.system_user_name);
        SysHost.click(main, R.id.system_pwd_layout);
        AppHost.idle(300);
        EditText current = (EditText) SysHost.shown(main, R.id.system_current_password);
        EditText next = (EditText) SysHost.shown(main, R.id.system_new_password);
        EditText confirm = (EditText) SysHost.shown(main, R.id.system_confirm_password);
        current.setText("Garden2023");
        // The tips change as the text is typed, with no button pressed; a wrong current password
        // shows its error at once.
        assertEquals(main.getString(R.string.current_pwd_error), text(R.id.system_current_password_tips));
        current.setText(AppHost.PASSWORD);
        next.setText("abc");
        // "abc" is too short, while "Meadow77" is rated good, which matches its MEDIUM level in
        // SystemRulesTest.
        assertEquals(main.getString(R.string.password_short), text(R.id.system_new_password_tips_txt));
        next.setText("Meadow77");
        assertEquals(main.getString(R.string.pwd_good), text(R.id.system_new_password_tips_txt));
        confirm.setText("Meadow78");
        assertEquals(main.getString(R.string.pwd_not_match), text(R.id.system_confirm_password_tips));
        // A confirmation that does not match keeps the save row hidden; the matching one at 317
        // shows it.
        assertFalse(showing(R.id.system_nick_save_root));
        confirm.setText("Meadow77");
        assertTrue(showing(R.id.system_nick_save_root));
        SysHost.click(main, R.id.system_nick_save);
        assertTrue(AppHost.waitFor(() -> showing(R.id.system_device_time_txt), 5000));
        // The change must land both in the router's login password and in the password the app
        // stores for the user.
        assertEquals("Meadow77", RouterStandIn.state().getAsJsonObject("login").get("password").getAsString());
        assertEquals("Meadow77", SPJsonUtil.getCurrentUser().getPassword());
        // the next login, from the login screen, with the saved account
        Intent intent = new Intent(main, WelcomAvitiy.class).putExtra("ToLogin", 100);
        // The ToLogin extra makes the welcome screen open on its login page, which the wait on
        // setup_login checks.
        Activity welcome = Robolectric.buildActivity(WelcomAvitiy.class, intent).setup().get();
        assertTrue(AppHost.waitFor(() -> SysHost.shown(welcome, R.id.setup_login) != null, 5000));
        ((EditText) SysHost.shown(welcome, R.id.pwd_edit)).setText("Meadow77");
        SysHost.click(welcome, R.id.setup_login);
        // Logging in with the new password leads to MainActivity, so the saved password is
        // accepted.
        assertTrue(AppHost.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null, 20000));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = PhoneGmt.class, instrumentedPackages = "com.galrifen.utils")
    public void dateAndTimeZoneDstAndPhoneTimeAreSaved() throws Exception {
        openSystem();
        row(R.id.system_date_root, R.id.system_date_time_zone_root);
        // Text from the router's zone has no parentheses, while the phone-copied zone at 367 is
        // shown as "(GMT+05:30) Kolkata".
        assertTrue(AppHost.waitFor(() -> text(R.id.system_date_time_zone_txt).equals("GMT+09:00 Seoul"), 5000));
        assertTrue(text(R.id.system_date_time_current_txt).startsWith(clock("GMT+09:00").substring(0, 10)));
        // The DST switch is off for Seoul and turns enabled at 351 once New York is picked.
        assertFalse("Seoul keeps no DST", SysHost.shown(main, R.id.system_saving_switch).isEnabled());
        // the time-zone picker: New York, five hours behind GMT, which keeps DST
        row(R.id.system_date_time_zone_root, R.id.system_time_zone_recycler_view);
        RecyclerView list = (RecyclerView) SysHost.shown(main, R.id.system_time_zone_recycler_view);
        // Scrolling first and idling lets row 5 be laid out; findViewHolderForAdapterPosition
        // returns null for a row that has no view yet.
        list.scrollToPosition(5);
        AppHost.idle(500);
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertTrue(AppHost.waitFor(() -> text(R.id.system_date_time_zone_txt).equals("GMT-05:00 New_York"), 5000));
        AppHost.idle(1500);
        // The page shows the time across two views, so they are joined, with the second trimmed,
        // before comparing up to the hour.
        String shown = text(R.id.system_date_time_current_txt) + text(R.id.system_date_time_current_txt1).trim();
        assertTrue(shown, shown.startsWith(clock("GMT-05:00").substring(0, 13)));
        assertTrue(SysHost.shown(main, R.id.system_saving_switch).isEnabled());
        SysHost.click(main, R.id.system_saving_switch);
        SysHost.click(main, R.id.system_date_save_root);
        assertTrue(AppHost.waitFor(() -> showing(R.id.system_device_time_txt), 5000));
        // The router keeps the picked zone as timeZoneInt 5, and DST as on.
        assertEquals(5, router("system").get("timeZoneInt").getAsInt());
        assertTrue(router("system").get("daylightEnable").getAsBoolean());
        // the router's standard time, with the one DST hour the app adds
        assertTrue(AppHost.waitFor(() -> text(R.id.system_device_time_txt).startsWith(clock("GMT-04:00").substring(0, 13)), 15000));
        AppHost.idle(1500);
        // After leaving the date page, no thread may still run its TimeCountRunnable.
        assertFalse("the date page's clock ends with the page", clockRunning());
        // copying the phone's time: a phone in Kolkata picks (GMT+05:30) Kolkata
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        row(R.id.system_date_root, R.id.system_date_time_zone_root);
        SysHost.click(main, R.id.sync_date_time);
        AppHost.idle(300);
        yes();
        assertTrue(AppHost.waitFor(() -> text(R.id.system_date_time_zone_txt).equals("(GMT+05:30) Kolkata"), 5000));
        SysHost.click(main, R.id.system_date_save_root);
        assertTrue(AppHost.waitFor(() -> router("system").get("timeZoneInt").getAsInt() == 22, 5000));
    }

    /**
     * Copying the phone's time when the router's zone list has not come (its answer could not be
     * read): the list is fetched again, and the phone's zone stays after the router's settings come.
     */
    @Test
    @Config(shadows = PhoneGmt.class, instrumentedPackages = "com.galrifen.utils")
    public void phoneTimeCopiedWhenTheZoneListFailed() throws Exception {
        openSystem();
        // The list is read before it is replaced, so it can be put back after the date page has
        // loaded with the bad list.
        JsonObject seeded = RouterStandIn.state();
        // A list with one empty entry is the answer the app cannot read.
        RouterStandIn.update(s -> s.add("timezoneList", com.google.gson.JsonParser.parseString("[{}]")));
        SysHost.click(main, R.id.system_date_root);
        com.galrifen.media.Tabs.loaded(SysHost.tab(main), main.getString(R.string.date_and_time));
        // The good list comes back before the sync tap, so the fetch that the tap starts can
        // succeed.
        RouterStandIn.update(s -> s.add("timezoneList", seeded.get("timezoneList")));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        SysHost.click(main, R.id.sync_date_time);
        AppHost.idle(300);
        yes();
        // Both conditions must hold: after every request is answered, the router's settings
        // arriving late must not replace the phone's zone.
        assertTrue(AppHost.waitFor(() -> com.galrifen.media.Tabs.requestsDone()
                && text(R.id.system_date_time_zone_txt).equals("(GMT+05:30) Kolkata"), 10000));
    }

    /**
     * The phone's formatter: Android prints SimpleDateFormat's "ZZZZ" as "GMT+05:30", the JVM under
     * Robolectric as "+0530"; the app's own getCurrentGMT runs and its answer is given in Android's form.
     */
    @Implements(TimeUtils.class)
    public static class PhoneGmt {
        @Implementation
        protected static String getCurrentGMT() {
            // The reflector's @Direct call runs the real TimeUtils.getCurrentGMT and skips this
            // shadow, which gives the JVM form such as "+0530".
            String jvm = reflector(RealTimeUtils.class).getCurrentGMT();
            // For "+0530": substring(0, 3) is "+05" and substring(3) is "30", giving "GMT+05:30";
            // the JVM text must be a sign and four digits.
            return "GMT" + jvm.substring(0, 3) + ":" + jvm.substring(3);
        }
    }

    @ForType(TimeUtils.class)
    interface RealTimeUtils {
        @Static
        @Direct
        String getCurrentGMT();
    }

    private static boolean clockRunning() {
        return running("SystemDate$TimeCountRunnable");
    }

    /** A thread runs code of this class (name ending). */
    static boolean running(String cls) {
        // Checks every live thread's stack for a frame whose class name ends with cls; a suffix is
        // used because the name given is nested and has no package. The result is a snapshot at
        // the moment of the call.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().endsWith(cls)));
    }

    @Test
    public void factoryResetRestoresRouterAndGoesToLogin() throws Exception {
        openSystem();
        SysHost.click(main, R.id.system_led_btn);
        assertTrue(AppHost.waitFor(() -> !router("system").get("ledEnable").getAsBoolean(), 5000));
        // the router's state turns before its answer reaches the app: wait, as a user does, till the
        // waiting page (it takes every tap while shown, and the tab opens no page under it) is gone
        assertTrue(Tabs.settled(SysHost.tab(main)));
        row(R.id.system_fatory_layout_root, R.id.factory_btn);
        SysHost.click(main, R.id.factory_btn);
        AppHost.idle(300);
        yes();
        assertTrue(AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 20000));
        assertEquals(WelcomAvitiy.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        // The factory reset undoes the earlier LED switch, so ledEnable is true again.
        assertTrue(router("system").get("ledEnable").getAsBoolean());
    }

    @Test
    public void languageRebuildsSystemPagesAndStays() throws Exception {
        openSystem();
        row(R.id.system_language_layout_root, R.id.language_korean_root);
        SysHost.click(main, R.id.language_korean_root);
        // the tabs are built again in Korean, and the System tab shown
        assertTrue(AppHost.waitFor(() -> "언어".equals(text(R.id.system_language_layout_root)), 5000));
        assertEquals("시스템", title(main));
        assertTrue(AppHost.waitFor(() -> text(R.id.system_device_time_txt).length() > 0, 5000));
        AppHost.idle(1000);
        row(R.id.system_date_root, R.id.system_date_time_zone_root);
        assertTrue(AppHost.shows(main, "일광 절약 시간"));
        // after a restart the app starts in Korean
        assertEquals(1, QuantumApplication.getLanguage());
        // A WelcomAvitiy built anew resolves R.string.system in Korean, so the chosen language is
        // kept past a restart.
        Activity again = Robolectric.buildActivity(WelcomAvitiy.class).setup().get();
        assertEquals("시스템", again.getString(R.string.system));
        // A second switch, from the already changed language, must rebuild the pages again.
        back();
        row(R.id.system_language_layout_root, R.id.language_thailand_root);
        SysHost.click(main, R.id.language_thailand_root);
        assertTrue(AppHost.waitFor(() -> "ภาษา".equals(text(R.id.system_language_layout_root)), 5000));
        assertEquals("ระบบ", title(main));
    }

    @Test
    public void aboutOpensPrivacyAndTerms() throws Exception {
        openSystem();
        row(R.id.system_about_root, R.id.about_privicy_root);
        assertEquals("V 1.0.3", text(R.id.about_version_txt));
        SysHost.click(main, R.id.about_privicy_root);
        assertTrue(AppHost.waitFor(() -> loaded(main).contains("Privacy Policy"), 10000));
        assertTrue("the whole document, past a colour code", loaded(main).contains("Nothing is shared with third parties"));
        assertEquals(main.getString(R.string.privacy_and_policy), title(main));
        back();
        SysHost.click(main, R.id.about_term_root);
        assertTrue(AppHost.waitFor(() -> loaded(main).contains("Terms of Use"), 10000));
        assertEquals(main.getString(R.string.terms_conditions), title(main));
    }

    /** What the shown tab's web view shows of what it was given; the engine reports the page done (OS part). */
    static String loaded(MainActivity main) {
        // The web view lives in the tab's current page; a page without one reads as nothing
        // loaded.
        WebView web = (WebView) SysHost.tab(main).getCurrentView().findViewById(R.id.web_Layout);
        String shown = web == null ? null : AppHost.document(web);
        if (shown == null) {
            return "";
        }
        // Robolectric's WebView loads nothing, so the finish the engine would report is given to
        // the page's chrome client by hand; the text counts only once the page has made the web
        // view visible.
        if (shadowOf(web).getWebChromeClient() != null) {
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        }
        return web.getVisibility() == View.VISIBLE ? shown : "";
    }

    static String title(MainActivity main) {
        // The title is read from the tab's own view, not from the activity.
        return ((TextView) SysHost.tab(main).getView().findViewById(R.id.title_menu_txt)).getText().toString();
    }
}
