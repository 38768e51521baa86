/*
 * Checks the input rules of PassWordPage, GuestPasswordPage and SSIDPage, using pages built
 * directly on the application context with no router behind them. Each test types into a page's
 * EditText and reads the save button's visibility, which the page updates as the text changes.
 * cache runs before every test and fills the shared DeviceInformation Wi-Fi data, because the
 * pages compare new input with these stored values: input equal to a stored value hides save. The
 * SSID test also listens on LocalBroadcastManager and records which dialog each rejected name asks
 * for.
 */
package com.galrifen.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.galrifen.data.DeviceInformation;
import com.galrifen.json.wifi.WiFIData;
import com.galrifen.menu.wifi.page.GuestPasswordPage;
import com.galrifen.menu.wifi.page.PassWordPage;
import com.galrifen.menu.wifi.page.SSIDPage;
import com.humaxdigital.mobile.quantume.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules the Wi-Fi edit pages apply before anything is sent: password length and match, SSID form. */
@RunWith(RobolectricTestRunner.class)
public class WifiRulesTest {
    private Context app;

    @Before
    public void cache() {
        app = RuntimeEnvironment.getApplication();
        // The pages read these stored values through the same DeviceInformation instance, so
        // setting them here decides what counts as unchanged.
        WiFIData wifi = DeviceInformation.getInstance().getWiFIData();
        wifi.setStrSsid("HomeMesh");
        wifi.setStrPassword("garden2024x");
        wifi.setStrGuestSSID("HomeMesh-Guest");
        wifi.setStrGuestPwd("welcome2024");
    }

    private static String repeat(char c, int n) {
        // Builds n NUL characters and replaces each with c, giving n copies of c; for example,
        // repeat('a', 3) gives "aaa".
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void passwordNeedsEightToSixtyThreeMatchingCharactersThatDiffer() {
        PassWordPage page = new PassWordPage(app);
        EditText first = page.findViewById(R.id.wifi_pwd_edit);
        EditText confirm = page.findViewById(R.id.wifi_confirm_pwd_edit);
        View save = page.findViewById(R.id.wifi_pwd_save_btn);

        // Seven characters is one short of the minimum of eight, so save is hidden and the tips
        // are shown.
        first.setText("1234567");
        confirm.setText("1234567");
        assertEquals(View.GONE, save.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.password_tips_layout).getVisibility());

        first.setText("12345678");
        confirm.setText("12345678");
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.password_tips_layout).getVisibility());

        // The field keeps only 63 of the 70 characters, so a 63-character confirmation matches and
        // save shows, which makes 63 the top of the allowed range.
        first.setText(repeat('a', 70));
        assertEquals(63, first.length());
        confirm.setText(repeat('a', 63));
        assertEquals(View.VISIBLE, save.getVisibility());

        // Matching the stored main password hides save even though the length and the match are
        // both fine.
        first.setText("garden2024x");
        confirm.setText("garden2024x");
        assertEquals(View.GONE, save.getVisibility());
    }

    @Test
    public void guestPasswordSaveOnlyForEightToSixtyThreeNewCharacters() {
        GuestPasswordPage page = new GuestPasswordPage(app);
        EditText pwd = page.findViewById(R.id.wifi_guest_pwd_edit);
        View save = page.findViewById(R.id.wifi_guest_pwd_save_btn);
        // A new value of valid length shows save, while an empty field and the stored guest
        // password both hide it.
        pwd.setText("letmein2025");
        assertEquals(View.VISIBLE, save.getVisibility());
        pwd.setText("");
        assertEquals(View.GONE, save.getVisibility());
        pwd.setText("welcome2024");
        assertEquals(View.GONE, save.getVisibility());
    }

    @Test
    public void ssidMayNotStartOrEndWithSpaceNorStartWithBangHashOrSemicolon() {
        List<Integer> dialogs = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the ssid.dialog extra of each open.dialog broadcast, or -1 when the
                // extra is missing.
                dialogs.add(intent.getIntExtra("ssid.dialog", -1));
            }
        }, new IntentFilter("open.dialog"));
        SSIDPage page = new SSIDPage(app, 0);
        EditText ssid = page.findViewById(R.id.ssid_txt);
        View save = page.findViewById(R.id.wifi_ssid_save_btn);

        // The SSID field keeps at most 32 characters.
        ssid.setText(repeat('s', 40));
        assertEquals(32, ssid.length());
        // The stored main SSID hides save, the same rule that applies to the passwords.
        ssid.setText("HomeMesh");
        assertEquals(View.GONE, save.getVisibility());
        // Each name has a valid length and differs from the stored one, so save shows and the
        // click reaches the checks that reject the name.
        for (String name : new String[]{" Attic", "Attic ", "!Attic", "#Attic", ";Attic"}) {
            ssid.setText(name);
            assertEquals(View.VISIBLE, save.getVisibility());
            save.performClick();
        }
        // LocalBroadcastManager delivers on the main looper, so the dialogs are only recorded
        // after the looper idles.
        ShadowLooper.idleMainLooper();
        // In typing order, a leading or trailing space asks for dialog 0, and a leading !, # or ;
        // asks for dialog 2.
        assertEquals(java.util.Arrays.asList(0, 0, 2, 2, 2), dialogs);
    }
}
