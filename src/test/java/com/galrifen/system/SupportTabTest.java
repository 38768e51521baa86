/*
 * Robolectric tests, with native graphics, of the Support tab. They reach the support, terms and
 * privacy documents through SysHost.menu, check a phone locale for which the document list comes
 * back empty, and check receiver cleanup after the activity is destroyed. Page content and titles
 * are read through SystemTabTest helpers. The default locale is captured when the test object is
 * built and restored after each test, since one test changes it.
 */
package com.galrifen.system;

import android.support.v4.content.LocalBroadcastManager;

import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.menu.FragmentBroadcastReceiver;
import com.galrifen.menu.suppport.SupportFragment;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Support tab: its support page and the privacy and terms documents, from the side menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportTabTest {
    /**
     * Captured when the test instance is built, before any test body can change it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        AppHost.stopRouter();
    }

    @Test
    public void sideMenuOpensSupportPrivacyAndTerms() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        SysHost.menu(main, R.string.reside_menu_support);
        // Each menu switch waits for the loaded document to contain a marker text before its title
        // is checked.
        assertTrue(AppHost.waitFor(() -> SystemTabTest.loaded(main).contains("<h2>Support</h2>"), 10000));
        SysHost.menu(main, R.string.terms_conditions);
        assertTrue(AppHost.waitFor(() -> SystemTabTest.loaded(main).contains("Terms of Use"), 10000));
        assertEquals(main.getString(R.string.terms_conditions), SystemTabTest.title(main));
        SysHost.menu(main, R.string.privacy_and_policy);
        assertTrue(AppHost.waitFor(() -> SystemTabTest.loaded(main).contains("Privacy Policy"), 10000));
        assertTrue("the whole document, past a colour code", SystemTabTest.loaded(main).contains("Nothing is shared with third parties"));
        assertEquals(main.getString(R.string.privacy_and_policy), SystemTabTest.title(main));
    }

    /**
     * A phone language the server has no document in (it answers an empty list): the Support tab's
     * and the About page's privacy pages stay empty.
     */
    @Test
    public void noDocumentInThePhonesLanguage() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        // The locale changes after login and before the privacy page is opened.
        Locale.setDefault(Locale.GERMAN);
        SysHost.menu(main, R.string.privacy_and_policy);
        // Waits until SystemTabTest.running no longer reports SupportPage$1, then idles 300 ms so
        // the empty result is applied before it is read.
        assertTrue(AppHost.waitFor(() -> !SystemTabTest.running("SupportPage$1"), 10000));
        AppHost.idle(300);
        assertEquals("", SystemTabTest.loaded(main));
        // The same check repeated through the System tab's About page and its privacy entry.
        SysHost.menu(main, R.string.system);
        assertTrue(AppHost.waitFor(() -> SysHost.shown(main, R.id.system_about_root) != null, 10000));
        SysHost.click(main, R.id.system_about_root);
        assertTrue(AppHost.waitFor(() -> SysHost.shown(main, R.id.about_privicy_root) != null, 5000));
        SysHost.click(main, R.id.about_privicy_root);
        AppHost.idle(300);
        assertTrue(AppHost.waitFor(() -> !SystemTabTest.running("SystemSupport$1"), 10000));
        AppHost.idle(300);
        assertEquals("", SystemTabTest.loaded(main));
    }

    /** Left and come back to, then the app closed on it: no receiver of the Support tab stays registered. */
    @Test
    public void supportTabLeavesNoReceiver() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        SysHost.menu(main, R.string.reside_menu_support);
        SysHost.menu(main, R.string.system);
        SysHost.menu(main, R.string.reside_menu_support);
        // After leaving Support, visiting System and returning, the activity is paused, stopped
        // and destroyed; registrations from both visits must be gone.
        AppHost.started.pause().stop().destroy();
        // LocalBroadcastManager keeps its registrations in the private map mReceivers, keyed by
        // receiver, and there is no public query for it, so reflection reads it.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        // Only FragmentBroadcastReceivers whose instance is a SupportFragment are counted, so
        // other tabs' receivers do not affect the result.
        long left = ((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(main))).keySet().stream()
                .filter(r -> r instanceof FragmentBroadcastReceiver
                        && ((FragmentBroadcastReceiver) r).getInstance() instanceof SupportFragment).count();
        assertEquals(0, left);
    }
}
