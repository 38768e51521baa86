/*
 * Checks two rules by calling them directly. The first is SystemPage.checkNewFW, fed a firmware
 * report that is written as JSON and parsed with JsonHelper into FirmwareStatusData. The second is
 * the strength level that EasyTextWatcher reports for a typed password. Each helper builds the
 * input that the app's code takes and returns its one result, so each assertion is one case.
 */
package com.galrifen.system;

import android.text.SpannableStringBuilder;

import com.galrifen.data.JsonHelper;
import com.galrifen.json.system.FirmwareStatusData;
import com.galrifen.menu.system.page.SystemPage;
import com.galrifen.utils.EasyTextWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the System jobs rest on: the firmware-is-newer test and the password strength. */
@RunWith(RobolectricTestRunner.class)
public class SystemRulesTest {
    private static boolean newer(int status, String latest, String current) {
        // A null latest writes a JSON null, while the text "null" writes a quoted string, so the
        // cases at 46 and 47 cover both the missing value and the literal word.
        String json = "{\"checkFwStatus\":" + status + ",\"latestFwVersion\":" + (latest == null ? "null" : "\"" + latest + "\"")
                + ",\"fwVersion\":\"" + current + "\"}";
        return SystemPage.checkNewFW(JsonHelper.parseJson(json, FirmwareStatusData.class));
    }

    @Test
    public void newerFirmwareComparesVersionNumbers() {
        assertTrue(newer(0, "1.1.2", "1.0.8"));
        assertTrue(newer(0, "1.1.0", "1.0.9"));
        assertFalse(newer(0, "1.0.9", "1.1.0"));
        // The parts are compared as numbers: 10 is greater than 9, so "1.10" is newer even though
        // it sorts lower as text.
        assertTrue(newer(0, "1.10", "1.9"));
        assertFalse(newer(0, "1.9", "1.10"));
        assertTrue(newer(0, "2.0", "1.9.9"));
        // A longer version whose extra part is nonzero counts as newer than its shorter prefix.
        assertTrue(newer(0, "1.0.1", "1.0"));
        assertFalse(newer(0, "1.0.8", "1.0.8"));
    }

    @Test
    public void noNewFirmwareWithoutAUsableReport() {
        // With any status other than 0 the report is not used, even when its version is higher.
        assertFalse(newer(1, "1.1.2", "1.0.8"));
        assertFalse(newer(0, null, "1.0.8"));
        assertFalse(newer(0, "null", "1.0.8"));
        // "2" has a single part and is not taken as newer than "1.0.8", although 2 is greater than
        // 1.
        assertFalse(newer(0, "2", "1.0.8"));
    }

    @Test
    public void passwordStrengthLevels() {
        assertEquals(EasyTextWatcher.WEAK, level("ab12"));
        assertEquals(EasyTextWatcher.WEAK, level("abcdefgh"));
        assertEquals(EasyTextWatcher.WEAK, level("12345678"));
        assertEquals(EasyTextWatcher.MEDIUM, level("Meadow77"));
        assertEquals(EasyTextWatcher.MEDIUM, level("ab1!xy"));
        assertEquals(EasyTextWatcher.STRONG, level("Meadow7!"));
        assertEquals(EasyTextWatcher.NONE, level(""));
    }

    /**
     * The listener records every level it is given, and afterTextChanged is called once by hand.
     * The first level is returned; if none was reported, get(0) throws and the case fails.
     */
    private static int level(String password) {
        List<Integer> levels = new ArrayList<>();
        new EasyTextWatcher(new EasyTextWatcher.SecurityChangeListener() {
            @Override
            public void onSecurityChanged(int securityLevel) {
                levels.add(securityLevel);
            }

            @Override
            public void onInput() {
            }

            @Override
            public void onEmpty() {
            }
        }).afterTextChanged(new SpannableStringBuilder(password));
        return levels.get(0);
    }
}
