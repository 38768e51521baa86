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
        AppHost.stopRouter();
    }

    private static BaseFragment openMedia(MainActivity main) {
        return Tabs.open(main, R.string.reside_menu_media, 8, MediaPage.class);
    }

    private static JsonObject state(String key) {
        return RouterStandIn.state().getAsJsonObject(key);
    }

    private static void back(BaseFragment fragment) {
        fragment.getView().findViewById(R.id.title_menu_left).performClick();
    }

    private static <T extends View> T row(BaseFragment media, int id, Class<T> page) {
        media.getCurrentView().findViewById(id).performClick();
        return Tabs.await(media, page);
    }

    /** Job 12: the first page shows FTP, Samba and the USB drive and leads to their pages. */
    @Test
    public void firstPageLeadsToServersAndUsb() throws Exception {
        MainActivity main = AppHost.createAccountAndLogin("Robin");
        BaseFragment media = openMedia(main);
        MediaPage page = (MediaPage) media.getCurrentView();
        assertEquals("On", Tabs.text(page, R.id.media_ftp_status_txt));
        assertEquals("Off", Tabs.text(page, R.id.media_samba_status_txt));
        assertEquals("Connected", Tabs.text(page, R.id.media_usb_status_txt));

        assertEquals("FTP server", Tabs.text(row(media, R.id.media_ftp_root, ServerPage.class), R.id.server_title_txt));
        back(media);
        Tabs.await(media, MediaPage.class);
        assertEquals("Samba server", Tabs.text(row(media, R.id.media_samba_root, ServerPage.class), R.id.server_title_txt));
        back(media);
        Tabs.await(media, MediaPage.class);
        row(media, R.id.media_usb_root, USBInfoPage.class);
    }
}
