package com.galrifen.system;

import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Support tab: its support page and the privacy and terms documents, from the side menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportTabTest {
    @After
    public void tearDown() {
        AppHost.stopRouter();
    }

    @Test
    public void sideMenuOpensSupportPrivacyAndTerms() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        SysHost.menu(main, R.string.reside_menu_support);
        assertTrue(AppHost.waitFor(() -> SystemTabTest.loaded(main).contains("<h2>Support</h2>"), 10000));
        SysHost.menu(main, R.string.terms_conditions);
        assertTrue(AppHost.waitFor(() -> SystemTabTest.loaded(main).contains("Terms of Use"), 10000));
        assertEquals(main.getString(R.string.terms_conditions), SystemTabTest.title(main));
        SysHost.menu(main, R.string.privacy_and_policy);
        assertTrue(AppHost.waitFor(() -> SystemTabTest.loaded(main).contains("Privacy Policy"), 10000));
        assertEquals(main.getString(R.string.privacy_and_policy), SystemTabTest.title(main));
    }
}
