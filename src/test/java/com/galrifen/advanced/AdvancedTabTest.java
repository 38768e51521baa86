package com.galrifen.advanced;

import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.media.Tabs;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.advanced.page.AdvancedPage;
import com.galrifen.menu.advanced.page.DDNSPage;
import com.galrifen.menu.advanced.page.IPV6Page;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The Advanced tab (pager 5) against the router stand-in, reached from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedTabTest {
    @After
    public void tearDown() {
        AppHost.stopRouter();
    }

    private static BaseFragment openAdvanced(MainActivity main) {
        return Tabs.open(main, R.string.reside_menu_advanced, 5, AdvancedPage.class);
    }

    /** Job 9: the first page shows the router's DDNS and IPv6 state and leads to both pages. */
    @Test
    public void firstPageLeadsToDdnsAndIpv6() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        router.RouterStandIn.update(s -> s.getAsJsonObject("advanced").addProperty("ipv6Enable", false));
        BaseFragment advanced = openAdvanced(main);
        AdvancedPage page = (AdvancedPage) advanced.getCurrentView();
        AppHost.waitFor(() -> Tabs.text(page, R.id.advance_ipv6_status_txt).equals("Off"), 5000);
        assertEquals("On", Tabs.text(page, R.id.advance_ddns_status_txt));
        assertEquals("Off", Tabs.text(page, R.id.advance_ipv6_status_txt));

        page.findViewById(R.id.advance_ddns_root).performClick();
        Tabs.await(advanced, DDNSPage.class);
        advanced.getView().findViewById(R.id.title_menu_left).performClick();
        Tabs.await(advanced, AdvancedPage.class).findViewById(R.id.advance_ipv6_root).performClick();
        Tabs.await(advanced, IPV6Page.class);
    }
}
