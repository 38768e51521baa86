/*
 * Drives the welcome, account, login and connection-status flows from a fresh app launch, against
 * the router that setUp starts and tearDown stops. The WelcomeHost helpers (startWelcome, tap,
 * type, text, visible, top, next) open activities and act on their views. AppHost.waitFor polls a
 * condition up to a timeout, because logins and router replies arrive asynchronously. network()
 * changes what ConnectivityManager reports and broadcasts the change, so the app's receivers react
 * as they would on a phone. SPJsonUtil.get reads back what a flow saved.
 */
package com.galrifen.welcome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.QuantumApplication;
import com.galrifen.WelcomAvitiy;
import com.galrifen.data.MemberBaseInfo;
import com.galrifen.menu.setup.CreatDone;
import com.galrifen.menu.setup.CreatName;
import com.galrifen.menu.setup.CreatPassword;
import com.galrifen.menu.setup.LinkPrivacy;
import com.galrifen.menu.setup.LoginPage;
import com.galrifen.utils.SPJsonUtil;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

import router.RouterStandIn;

import static com.galrifen.welcome.WelcomeHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The welcome, account and connection jobs, each run from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJobsTest {
    /**
     * JUnit makes a new instance for each test, so this holds the Locale from before the test
     * runs; tearDown restores it so a language switch does not leak into later tests.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Kept so a test can compare saved values with the router's ports, such as httpsPort in the
     * DDNS test.
     */
    private RouterStandIn.Info router;

    @Before
    public void setUp() throws Exception {
        router = AppHost.startRouter();
        // The SSID is quoted, as Android reports Wi-Fi names; tests that later report the phone on
        // Wi-Fi pass the same quoted name.
        AppHost.startHost("\"HomeMesh\"");
    }

    @After
    public void tearDown() {
        endProcess();
        AppHost.stopRouter();
        // The Locale is reset last, after the app and router are gone.
        Locale.setDefault(locale);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Compares by the resource id the drawable was created from, read through its shadow, so tests
     * can assert against R.drawable constants.
     */
    private static int drawable(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static boolean ticked(WelcomAvitiy w) {
        // Remember-me counts as ticked only when its image is btn_checkbox_sel; any other drawable
        // counts as unticked.
        return drawable(w.findViewById(R.id.remeber_me)) == R.drawable.btn_checkbox_sel;
    }

    /** The phone's network as the system reports it: Wi-Fi (ssid), mobile data (null) or none. */
    private static void network(String ssid, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The ssid string is only checked for null here: null gives a mobile network, anything
        // else a Wi-Fi network.
        int type = ssid == null ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        // With connected false the active network is null, meaning no network at all, and type is
        // ignored.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The broadcast makes the app's receivers re-read the state; the 300 ms idle lets the
        // looper deliver it before the caller asserts.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(300);
    }

    @Test
    public void startShowsSavedLanguageAndTheAccountButton() {
        // The account button's label depends on whether any account is saved: the create-nickname
        // text before one exists, the log-in text after.
        QuantumApplication.setLanguage(1);
        WelcomAvitiy w = startWelcome().get();
        assertEquals("닉네임 만들기", text(w, R.id.login_txt));
        SPJsonUtil.putAndApply(2, "Robin", AppHost.PASSWORD, "checked", SERIAL);
        // Each startWelcome launches a new activity, which reads the language and saved accounts
        // again when it starts.
        w = startWelcome().get();
        assertEquals("로그인", text(w, R.id.login_txt));
        QuantumApplication.setLanguage(0);
        w = startWelcome().get();
        assertEquals("Log in", text(w, R.id.login_txt));
    }

    @Test
    public void setupWizardPagesButtonsAndDots() {
        WelcomAvitiy w = startWelcome().get();
        // The wizard has six pages with one dot each; page one uses star images, and the others
        // use dots.
        tap(w, R.id.setup_layout);
        assertTrue(visible(w, R.id.setup_page));
        assertEquals("Close", text(w, R.id.wizard_left_txt));
        assertEquals(R.drawable.wizard_star_select, drawable(w.findViewById(R.id.setup_wizard1_dot)));
        // Page one plus five Next taps reaches page six, where the right button reads Done and the
        // left reads Back.
        for (int i = 0; i < 5; i++) {
            tap(w, R.id.done_setup);
        }
        assertEquals("Done", text(w, R.id.wizard_right_txt));
        assertEquals("Back", text(w, R.id.wizard_left_txt));
        assertEquals(R.drawable.wizard_select_dot, drawable(w.findViewById(R.id.setup_wizard6_dot)));
        assertEquals(R.drawable.wizard_star, drawable(w.findViewById(R.id.setup_wizard1_dot)));
        // On the last page close_setup acts as Back, returning to page five, whose right button
        // reads Next again.
        tap(w, R.id.close_setup);
        assertEquals("Next", text(w, R.id.wizard_right_txt));
        assertEquals(R.drawable.wizard_select_dot, drawable(w.findViewById(R.id.setup_wizard5_dot)));
        // One tap moves on to page six, and the second (Done) closes the wizard.
        tap(w, R.id.done_setup);
        tap(w, R.id.done_setup);
        assertFalse(visible(w, R.id.setup_page));
        // Reopening starts on page one again, so the left button is Close once more.
        tap(w, R.id.setup_layout);
        assertEquals("Close", text(w, R.id.wizard_left_txt));
        tap(w, R.id.close_setup);
        assertFalse(visible(w, R.id.setup_page));
        assertEquals("Create nickname", text(w, R.id.login_txt));
    }

    @Test
    public void createNicknameNeedsFourCharactersAndANewName() {
        // An account named Robin is saved first, so typing that name again counts as a duplicate.
        SPJsonUtil.putAndApply(2, "Robin", AppHost.PASSWORD, "checked", SERIAL);
        WelcomAvitiy w = startWelcome().get();
        tap(w, R.id.login_layout);
        // With an account saved, login_layout opens the LoginPage; setup_creat goes from there to
        // CreatName.
        tap(w, R.id.setup_creat);
        assertTrue(top(w) instanceof CreatName);
        // Three characters keep the next button hidden; five show it.
        type(w, R.id.nick_edittext, "Rob");
        assertFalse(visible(w, R.id.creat_nick_next));
        type(w, R.id.nick_edittext, "Robin");
        assertTrue(visible(w, R.id.creat_nick_next));
        // The saved name is refused: the duplicate notice shows and the page does not change.
        tap(w, R.id.creat_name_next);
        assertTrue(visible(w, R.id.nick_duplicate));
        assertTrue(top(w) instanceof CreatName);
        type(w, R.id.nick_edittext, "Robin2");
        tap(w, R.id.creat_name_next);
        assertTrue(top(w) instanceof CreatPassword);
    }

    @Test
    public void createPasswordLogsInSavesTheAccountAndOpensMain() {
        ActivityController<WelcomAvitiy> c = startWelcome();
        WelcomAvitiy w = c.get();
        tap(w, R.id.login_layout);
        // With no account saved, login_layout goes straight to the nickname page.
        type(w, R.id.nick_edittext, "Robin");
        tap(w, R.id.creat_name_next);
        // The router rejects this password, so pwd_error shows and nothing is saved: get returns
        // null rather than an empty list.
        type(w, R.id.creat_pwd, "Wrong12");
        tap(w, R.id.creat_pwd_next);
        assertTrue(AppHost.waitFor(() -> visible(w, R.id.pwd_error), 15000));
        assertEquals(str(R.string.incorrect_pwd), text(w, R.id.pwd_error));
        assertNull(SPJsonUtil.get(app()));
        type(w, R.id.creat_pwd, AppHost.PASSWORD);
        tap(w, R.id.creat_pwd_next);
        // Only a login the router accepts reaches CreatDone and saves the name, the router's
        // serial and the password.
        assertTrue(AppHost.waitFor(() -> top(w) instanceof CreatDone, 15000));
        List<MemberBaseInfo> saved = SPJsonUtil.get(app());
        assertEquals("Robin", saved.get(0).getMemberName());
        assertEquals(SERIAL, saved.get(0).getSerialNum());
        assertEquals(AppHost.PASSWORD, saved.get(0).getPassword());
        tap(w, R.id.creat_done_next);
        assertTrue(next(c, MainActivity.class).get() instanceof MainActivity);
    }

    @Test
    public void loginWithSavedAccountsPickerAndRememberMe() {
        SPJsonUtil.putAndApply(2, "Other", "Other123", "unchecked", "E10A7K0000001");
        // The account saved last is listed first, so the picker has Robin at position 0 and Other
        // at position 1.
        SPJsonUtil.putAndApply(2, "Robin", AppHost.PASSWORD, "checked", SERIAL);
        ActivityController<WelcomAvitiy> c = startWelcome();
        WelcomAvitiy w = c.get();
        tap(w, R.id.login_layout);
        assertTrue(top(w) instanceof LoginPage);
        assertEquals("Robin", text(w, R.id.nick_txt));
        assertEquals(AppHost.PASSWORD, text(w, R.id.pwd_edit));
        assertTrue(ticked(w));
        // the name picker: an account not remembered clears the password, a remembered one fills it
        tap(w, R.id.nick_txt);
        // The picker is the latest popup window, and its content view is the ListView of saved
        // accounts.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("Other", text(w, R.id.nick_txt));
        assertEquals("", text(w, R.id.pwd_edit));
        assertFalse(ticked(w));
        tap(w, R.id.nick_txt);
        list.performItemClick(null, 0, 0);
        assertEquals(AppHost.PASSWORD, text(w, R.id.pwd_edit));
        assertTrue(ticked(w));
        // the first tap on remember-me unticks it
        tap(w, R.id.remeber_layout);
        assertFalse(ticked(w));
        // With a wrong password the warning shows and the screen stays; the following correct
        // login finishes it.
        type(w, R.id.pwd_edit, "Wrong12");
        tap(w, R.id.setup_login);
        assertTrue(AppHost.waitFor(() -> visible(w, R.id.login_warning), 15000));
        assertEquals(str(R.string.incorrect_nick_pwd), text(w, R.id.login_warning));
        type(w, R.id.pwd_edit, AppHost.PASSWORD);
        tap(w, R.id.setup_login);
        assertTrue(AppHost.waitFor(w::isFinishing, 15000));
        assertTrue(next(c, MainActivity.class).get() instanceof MainActivity);
        // Robin's entry is saved as unchecked because remember-me was unticked before the login.
        assertEquals("unchecked", SPJsonUtil.get(app()).get(0).getRemember());
    }

    @Test
    public void loginOverDdnsWhenTheRouterIsNotFoundAndItsMessageWhenItCannotBeReached() throws Exception {
        ActivityController<MainActivity> main = toMain("Robin");
        // the home page's advanced data saves the remote-access port with the account
        assertTrue(AppHost.waitFor(() -> SPJsonUtil.get(app()).get(0).getDdnsPort() == router.httpsPort, 15000));
        // logout returns the welcome screen's controller, on the login page with Robin's saved
        // details.
        ActivityController<WelcomAvitiy> c = logout(main);
        // away from home: no discovery answer, so the login goes to <serial>.ddns-host.example; a
        // phone has left the network meanwhile
        silenceDiscovery();
        // The router's state is changed before the login, so the later screen reflects it.
        RouterStandIn.update(st -> st.getAsJsonArray("clients").get(0).getAsJsonObject().addProperty("connectStatus", 2));
        // As on the login page, this tap unticks remember-me.
        tap(c.get(), R.id.remeber_layout);
        tap(c.get(), R.id.setup_login);
        assertTrue(AppHost.waitFor(c.get()::isFinishing, 20000));
        // the remember-me choice is saved with the account, though the router's serial is not known
        assertEquals("unchecked", SPJsonUtil.get(app()).get(0).getRemember());
        ActivityController<MainActivity> ddns = next(c, MainActivity.class);
        // The main screen reached over DDNS still reads the router's state and shows its device
        // count.
        assertTrue(AppHost.waitFor(() -> AppHost.shows(ddns.get(), "5 devices connected"), 15000));
        // and with the router gone, the login fails with its message
        WelcomAvitiy w = logout(ddns).get();
        // With both discovery and the router gone, the login shows the not-on-the-router's-Wi-Fi
        // tip and the screen stays open.
        AppHost.stopRouter();
        tap(w, R.id.setup_login);
        assertTrue(AppHost.waitFor(() -> visible(w, R.id.wifi_tip_wel), 20000));
        assertEquals(str(R.string.not_quantum_wifi), text(w, R.id.creat_pwd_tip_txt));
        assertFalse(w.isFinishing());
        tap(w, R.id.close_pwd_tip);
        assertFalse(visible(w, R.id.wifi_tip_wel));
    }

    @Test
    public void termsAndPrivacyFromTheCreatePagesAndBack() {
        WelcomAvitiy w = startWelcome().get();
        tap(w, R.id.login_layout);
        // tapLink clicks the part of that page's text that reads "Terms of Use".
        tapLink(w.findViewById(R.id.setup_creat_name_txt), "Terms of Use");
        assertTrue(top(w) instanceof LinkPrivacy);
        assertEquals("Terms of Use", text(w, R.id.support_text));
        WebView web = w.findViewById(R.id.web_Layout);
        // The document loads asynchronously, so the test waits for the WebView to hold one before
        // reading it.
        assertTrue(AppHost.waitFor(() -> AppHost.document(web) != null, 15000));
        assertTrue(AppHost.document(web).contains("Terms"));
        // Back on the legal page returns to the page it was opened from.
        tap(w, R.id.support_back);
        assertTrue(top(w) instanceof CreatName);
        type(w, R.id.nick_edittext, "Robin");
        tap(w, R.id.creat_name_next);
        type(w, R.id.creat_pwd, AppHost.PASSWORD);
        tapLink(top(w).findViewById(R.id.setup_creat_pwd), "Privacy Policy");
        assertEquals("Privacy Policy", text(w, R.id.support_text));
        WebView web2 = w.findViewById(R.id.web_Layout);
        assertTrue(AppHost.waitFor(() -> AppHost.document(web2) != null, 15000));
        assertTrue(AppHost.document(web2).contains("Privacy"));
        tap(w, R.id.support_back);
        // Four idle seconds give a stray login time to happen; none must, so the password page
        // stays and nothing is saved.
        AppHost.idle(4000);
        // back on the password page, without a login the user did not ask for
        assertTrue(top(w) instanceof CreatPassword);
        assertNull(SPJsonUtil.get(app()));
    }

    @Test
    public void legalDocumentShownWholeAndAnEmptyAnswerLeavesThePage() throws Exception {
        // The text holds %, # and non-ASCII characters, which carry meaning in URL-encoded data;
        // endsWith(doc) checks that none was cut off or altered.
        String doc = "<p>Refunds: 100% within 14 days, see #3. 환불 약관</p>";
        // docServerAnswers sets the JSON the document server returns next.
        docServerAnswers("{\"docList\":[{\"value\":\"" + doc + "\"}]}");
        WelcomAvitiy w = startWelcome().get();
        tap(w, R.id.login_layout);
        tapLink(w.findViewById(R.id.setup_creat_name_txt), "Terms of Use");
        WebView web = w.findViewById(R.id.web_Layout);
        assertTrue(AppHost.waitFor(() -> AppHost.document(web) != null, 15000));
        assertTrue(AppHost.document(web), AppHost.document(web).endsWith(doc));
        tap(w, R.id.support_back);
        // the server has no document: the page stays as it is
        docServerAnswers("{\"docList\":[]}");
        tapLink(w.findViewById(R.id.setup_creat_name_txt), "Privacy Policy");
        WebView web2 = top(w).findViewById(R.id.web_Layout);
        // With no document the WebView stays empty for the whole five seconds, and the legal page
        // stays open.
        assertFalse(AppHost.waitFor(() -> AppHost.document(web2) != null, 5000));
        assertTrue(top(w) instanceof LinkPrivacy);
        tap(w, R.id.support_back);
        assertTrue(top(w) instanceof CreatName);
    }

    @Test
    public void loginBeforeAnyAccountIsMadeAsksForTheRoutersWifi() {
        WelcomAvitiy w = startWelcome().get();
        tap(w, R.id.login_layout);
        // creat_name_login goes from the nickname page to the LoginPage with no account saved.
        tap(w, R.id.creat_name_login);
        assertTrue(top(w) instanceof LoginPage);
        tap(w, R.id.setup_login);
        assertTrue(AppHost.waitFor(() -> visible(w, R.id.wifi_tip_wel), 15000));
        assertEquals(str(R.string.not_quantum_wifi), text(w, R.id.creat_pwd_tip_txt));
        assertFalse(w.isFinishing());
    }

    @Test
    public void networkTipWhenThePhoneIsNotOnTheRoutersWifi() {
        // The phone is on mobile data from the start.
        network(null, true);
        WelcomAvitiy w = startWelcome().get();
        // The tip is not shown at launch; it appears only once the user goes to log in.
        assertFalse(visible(w, R.id.wifi_tip_wel));
        tap(w, R.id.login_layout);
        assertTrue(AppHost.waitFor(() -> visible(w, R.id.wifi_tip_wel), 5000));
        assertEquals(str(R.string.not_quantum_wifi), text(w, R.id.creat_pwd_tip_txt));
        tap(w, R.id.close_pwd_tip);
        assertFalse(visible(w, R.id.wifi_tip_wel));
    }

    @Test
    public void serviceReportsTheConnectionToBothScreens() {
        WelcomAvitiy w = startWelcome().get();
        tap(w, R.id.login_layout);
        // Losing all networks shows the tip with the mobile-no-internet message.
        network(null, false);
        assertTrue(AppHost.waitFor(() -> visible(w, R.id.wifi_tip_wel), 5000));
        assertEquals(str(R.string.mobile_no_internet), text(w, R.id.creat_pwd_tip_txt));
        // Reporting the router's Wi-Fi again hides the tip.
        network("\"HomeMesh\"", true);
        assertTrue(AppHost.waitFor(() -> !visible(w, R.id.wifi_tip_wel), 5000));
        ActivityController<WelcomAvitiy> c = startWelcome();
        // createAccount runs the nickname and password pages up to CreatDone.
        createAccount(c.get(), "Robin");
        tap(c.get(), R.id.creat_done_next);
        ActivityController<MainActivity> main = next(c, MainActivity.class);
        MainActivity m = main.get();
        // the router reports its internet down (seen on return to the app): the banner shows; the
        // phone's Wi-Fi back hides it
        RouterStandIn.update(st -> st.addProperty("internet_disconnected", 1));
        // The router's state is only read when the user returns to the app, so the change above
        // shows up after this.
        awayAndBack(main);
        assertTrue(AppHost.waitFor(() -> visible(m, R.id.wifi_tip), 15000));
        assertEquals(str(R.string.internet_disconect), text(m, R.id.creat_pwd_tip_txt));
        network("\"HomeMesh\"", true);
        assertTrue(AppHost.waitFor(() -> !visible(m, R.id.wifi_tip), 5000));
    }

    @Test
    public void noInternetDialogWhenThePhoneLosesItsNetworkWhileAway() {
        ActivityController<MainActivity> main = toMain("Robin");
        // The network is lost while the main screen is stopped, and the dialog is expected after
        // it resumes.
        main.pause().stop();
        network(null, false);
        main.restart().resume();
        assertTrue(AppHost.waitFor(() -> dialogWith(str(R.string.mobile_no_internet)) != null, 25000));
    }

    /** The user confirms the dialog with message: the main screen logs out to the login page. */
    private static void confirmLogsOut(ActivityController<MainActivity> main, int message) {
        // dialogWith finds the open dialog showing that message; its ok button starts the logout.
        assertTrue(AppHost.waitFor(() -> dialogWith(str(message)) != null, 25000));
        dialogWith(str(message)).findViewById(R.id.ok).performClick();
        // next returns the activity the main screen opened, here the welcome screen, which must be
        // on its LoginPage.
        assertTrue(top(next(main, WelcomAvitiy.class).get()) instanceof LoginPage);
    }

    @Test
    public void expiredSessionOnTheMainScreenLogsOut() throws Exception {
        ActivityController<MainActivity> main = toMain("Robin");
        // routerSessions changes the router's sessions; with false the main screen reports
        // token_expired, and with true device_not_responding.
        routerSessions(0, false);
        confirmLogsOut(main, R.string.token_expired);
    }

    @Test
    public void refusedTokenShowsAbnormalConnectionAndLogsOut() throws Exception {
        ActivityController<MainActivity> main = toMain("Robin");
        routerSessions(0, true);
        confirmLogsOut(main, R.string.device_not_responding);
    }

    @Test
    public void silentRouterShowsAbnormalConnection() {
        toMain("Robin");
        AppHost.stopRouter();
        // DDNS off as far as the app knows: after its retries on the LAN it reports the connection lost
        assertTrue(AppHost.waitFor(() -> dialogWith(str(R.string.mobile_no_internet)) != null, 45000));
        Dialog d = dialogWith(str(R.string.mobile_no_internet));
        // The message is mobile_no_internet, but the title names the abnormal connection.
        assertEquals(str(R.string.abnormal_connection), shadowOf(d).getTitle().toString());
    }

    /** The user leaves the app and comes back: the main screen asks the router for its state. */
    private static void awayAndBack(ActivityController<MainActivity> main) {
        // Stopping and restarting the activity is what makes the main screen ask the router for
        // its state again; the 300 ms idle lets the request start.
        main.pause().stop();
        main.restart().resume();
        AppHost.idle(300);
    }

    @Test
    public void everyReplyRenewsTheToken() {
        ActivityController<MainActivity> main = toMain("Robin");
        // each reply's token is the one the next command carries (the router refuses an old one)
        for (int i = 0; i < 3; i++) {
            awayAndBack(main);
            // One second lets each round's reply arrive before the error dialogs are checked.
            AppHost.idle(1000);
            assertNull(dialogWith(str(R.string.device_not_responding)));
            assertNull(dialogWith(str(R.string.token_expired)));
        }
    }

    @Test
    public void returnAfterTwentyMinutesShowsExpired() throws Exception {
        ActivityController<MainActivity> main = toMain("Robin");
        main.pause().stop();
        // onStopTime is private, so it is set by reflection; setting it between stop and restart
        // makes it the value the resume sees.
        java.lang.reflect.Field stop = MainActivity.class.getDeclaredField("onStopTime");
        stop.setAccessible(true);
        // 21 minutes is past the twenty-minute limit the test is named for.
        stop.setLong(main.get(), System.currentTimeMillis() - 21 * 60 * 1000L);
        main.restart().resume();
        AppHost.idle(300);
        // The dialog is there right after resume, without waiting on the router.
        Dialog d = dialogWith(str(R.string.token_expired));
        assertNotNull(d);
        d.findViewById(R.id.ok).performClick();
        AppHost.idle(300);
        assertTrue(top(next(main, WelcomAvitiy.class).get()) instanceof LoginPage);
    }

    @Test
    public void logoutReturnsToTheLoginPageAndLoginWorksAgain() {
        ActivityController<WelcomAvitiy> c = logout(toMain("Robin"));
        WelcomAvitiy w = c.get();
        assertTrue(top(w) instanceof LoginPage);
        // The name is filled in from the saved account, and its remembered password lets the login
        // go straight through.
        assertEquals("Robin", text(w, R.id.nick_txt));
        tap(w, R.id.setup_login);
        assertTrue(AppHost.waitFor(w::isFinishing, 15000));
        assertTrue(next(c, MainActivity.class).get() instanceof MainActivity);
    }
}
