/*
 * Robolectric tests of the parental-control tab. Each starts from login, opens ParentalFragment
 * through ParentalTabs, taps its pages, and checks both the views and the router's JSON state in
 * RouterStandIn. Every wait goes through wait, which also needs ParentalTabs.settled before the
 * condition counts. Schedule tests address the grid by adapter position, eight per row: row 0
 * holds the day headers and column 0 of later rows an hour label. So position = 8 × (hour + 1) +
 * column, and 74 = 8 × 9 + 2 is 08:00 in column 2. The router stores a schedule as 168 characters,
 * 24 per day block, and column 2 holds block 0.
 */
package com.galrifen.parental;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.menu.home.page.PersonalPage;
import com.galrifen.menu.parental.ParentalFragment;
import com.galrifen.menu.parental.adapter.ScheduleGridAdapter;
import com.galrifen.menu.parental.dataset.ParentalRuleDataSet;
import com.galrifen.menu.parental.dataset.ScheduleDataSet;
import com.galrifen.menu.parental.page.ParentalBlockedServicePage;
import com.galrifen.menu.parental.page.ParentalPage;
import com.galrifen.menu.parental.page.ParentalSchedulePage;
import com.galrifen.menu.parental.page.ParentalSelectDevicePage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import router.RouterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Parental tab's jobs from the app's start: account, side menu, tab, then the user's taps,
 * checked on the screen and on the router stand-in. Seed rules: Family PC (70:85:C2:19:6B:E4) and
 * Leo's Tablet (9C:F3:87:0B:D4:28), both on, 3 blocked services each.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalTabTest {
    /**
     * MAC of the second seed rule, the row at index 1 while both rules are on.
     */
    private static final String LEO = "9C:F3:87:0B:D4:28";
    /**
     * MAC of the first seed rule in the router's order; it is row 0 while both rules are on.
     */
    private static final String FAMILY = "70:85:C2:19:6B:E4";
    /**
     * Set by start, or by a test that changes the router first, then read by every helper.
     */
    private MainActivity main;
    private ParentalFragment tab;

    @After
    public void tearDown() {
        AppHost.stopRouter();
    }

    /**
     * Tests that must change the router before the tab loads log in and open the tab themselves
     * instead of calling this.
     */
    private void start() throws Exception {
        main = AppHost.createAccountAndLogin("Robin");
        tab = ParentalTabs.open(main);
    }

    @Test
    public void overviewShowsCountersAndEnabledRulesFirstAndFollowsTheRouter() throws Exception {
        start();
        assertEquals(Arrays.asList("Family PC", "Leo's Tablet"), rowNames());
        // 6 is the sum of both rules' three blocked services; the device counter below counts the
        // two rules.
        assertEquals("6", text(R.id.parental_blocked_service_count_txt));
        assertEquals("2", text(R.id.parental_blocked_device_count_txt));
        // the router turns the first rule off: the 10-s poll brings it, and it goes last
        RouterStandIn.update(s -> rule(s, FAMILY).addProperty("parentalEnable", false));
        // 15 s leaves room for one poll plus the reply and the re-sort.
        wait(() -> rowNames().equals(Arrays.asList("Leo's Tablet", "Family PC")), 15000);
    }

    @Test
    public void masterSwitchTurnsParentalControlOffAndOn() throws Exception {
        start();
        // When off, the master switch hides the parental_main block. Both the router flag and the
        // view must change before the next tap.
        page().findViewById(R.id.parental_all_control_button).performClick();
        wait(() -> !parental().get("enable").getAsBoolean()
                && page().findViewById(R.id.parental_main).getVisibility() == View.GONE, 10000);
        // A short idle between the two taps lets the page finish its update before the switch is
        // tapped again.
        AppHost.idle(300);
        page().findViewById(R.id.parental_all_control_button).performClick();
        wait(() -> parental().get("enable").getAsBoolean()
                && page().findViewById(R.id.parental_main).getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void ruleSwitchTurnsThatRuleOff() throws Exception {
        start();
        // Row 0 is the FAMILY rule while both are on, and only its flag may change.
        row(0).findViewById(R.id.parental_rule_enable_switch).performClick();
        wait(() -> !rule(RouterStandIn.state(), FAMILY).get("parentalEnable").getAsBoolean(), 10000);
        assertTrue(rule(RouterStandIn.state(), LEO).get("parentalEnable").getAsBoolean());
    }

    @Test
    public void addRuleChoosesDeviceServicesAndScheduleThenSaves() throws Exception {
        start();
        page().findViewById(R.id.parental_rule_add).performClick();
        // The device list loads from the router, so the wait lasts until the wanted device name is
        // shown. That name's text view sits two levels below the row that holds the radio button.
        wait(() -> page() instanceof ParentalSelectDevicePage && AppHost.withText(page(), "Mia's Phone", true) != null, 10000);
        ((View) AppHost.withText(page(), "Mia's Phone", true).getParent().getParent())
                .findViewById(R.id.select_device_radio_button).performClick();
        wait(() -> page() instanceof ParentalBlockedServicePage && AppHost.withText(page(), "BitTorrent", true) != null, 10000);
        ((View) AppHost.withText(page(), "BitTorrent", true).getParent()).performClick();
        // The service label's parent is the row that toggles the service; saving moves on to the
        // schedule page.
        page().findViewById(R.id.blocked_service_save_root).performClick();
        // Position 9 is 00:00 in column 1, the first hour cell; once it is bound, the grid is
        // ready.
        wait(() -> page() instanceof ParentalSchedulePage && cell(9) != null, 10000);
        // all hours off: the save asks for at least one hour
        for (int day = 1; day < 8; day++) {
            // Positions 1 to 7 are the day header cells of row 0.
            cell(day).performClick();
        }
        page().findViewById(R.id.parental_schedule_setting_root).performClick();
        AppHost.idle(300);
        // The page refuses to save an empty schedule and shows this prompt instead.
        assertEquals(main.getString(R.string.schedule_least1_popup), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        cell(8 + 2).performClick(); // 00:00 of the first day block
        page().findViewById(R.id.parental_schedule_setting_root).performClick();
        // The new rule's MAC is that of the chosen client. The wait needs the router rule, the
        // overview page and the new row at once.
        wait(() -> rule(RouterStandIn.state(), "3C:22:FB:8A:11:02") != null && page() instanceof ParentalPage
                && rowNames().contains("Mia's Phone"), 15000);
        JsonObject mia = rule(RouterStandIn.state(), "3C:22:FB:8A:11:02");
        // Only 00:00 of block 0 is on, so the 168-character schedule is a 1 followed by 167 zeros.
        assertEquals("1" + repeat('0', 167), mia.get("timeSchedule").getAsString());
        // Blocked services are stored by category, then service name, with true for blocked.
        assertTrue(mia.getAsJsonObject("serviceList").getAsJsonObject("P2P").get("BitTorrent").getAsBoolean());
    }

    @Test
    public void editScheduleFromTheDevicePageByDrag() throws Exception {
        start();
        openDevicePage(1);
        page().findViewById(R.id.personal_schedule_next).performClick();
        // Position 74 is 08:00 of column 2, the cell the long press starts from.
        wait(() -> page() instanceof ParentalSchedulePage && enabled(8 * 9 + 2) != null, 10000);
        // the router's schedule: hours 0-6 and 21-23 of every day
        assertEquals(Integer.valueOf(1), enabled(8 * 1 + 2));
        assertEquals(Integer.valueOf(0), enabled(8 * 9 + 2));
        // long-press 08:00 of column 2 (block 0), drag to 09:00 of column 3 (block 1), lift
        cell(8 * 9 + 2).performLongClick();
        drag(8 * 10 + 3);
        page().findViewById(R.id.parental_schedule_setting_root).performClick();
        wait(() -> page() instanceof PersonalPage, 15000);
        // Seed day: hours 0 to 6 and 21 to 23 on, 24 characters.
        String day = "111111100000000000000111";
        String schedule = rule(RouterStandIn.state(), LEO).get("timeSchedule").getAsString();
        // The drag turns on 08:00 and 09:00 in both dragged blocks, so indexes 8 and 9 become 1.
        // The saved schedule is two dragged days followed by five unchanged ones.
        String dragged = "111111101100000000000111";
        assertEquals(dragged + dragged + repeat5(day), schedule);
        // back on the device page, the grid shows what was saved
        AppHost.idle(2500);
        page().findViewById(R.id.personal_schedule_next).performClick();
        // Position 83 is 09:00 of column 3, the far corner of the drag.
        wait(() -> page() instanceof ParentalSchedulePage && enabled(8 * 10 + 3) != null
                && enabled(8 * 10 + 3) == 1, 10000);
    }

    @Test
    public void scheduleSaveFollowsTheDragAndHourLabelsTakeNoTap() throws Exception {
        start();
        openDevicePage(1);
        page().findViewById(R.id.personal_schedule_next).performClick();
        wait(() -> page() instanceof ParentalSchedulePage && enabled(8 * 8 + 2) != null, 10000);
        // The save row is hidden while the grid matches the router and shown once it differs.
        View save = page().findViewById(R.id.parental_schedule_setting_root);
        // 07:00 of column 2 on, then long-pressed off again: the router's grid, no save
        cell(8 * 8 + 2).performClick();
        AppHost.idle(300);
        cell(8 * 8 + 2).performLongClick();
        AppHost.idle(300);
        assertEquals(View.GONE, save.getVisibility());
        // the drag up to 05:00 of column 3 turns 05:00-06:00 of both columns off
        drag(8 * 6 + 3);
        // Position 50 is 05:00 of column 2, inside the dragged rectangle.
        assertEquals(Integer.valueOf(0), enabled(8 * 6 + 2));
        assertEquals(View.VISIBLE, save.getVisibility());
        // scrolled down and up, a slot's view may show an hour label: the label takes no tap
        for (int step = 0; step < 50; step++) {
            // 25 steps down by 60 px and 25 back up recycle the grid's views, so a view once bound
            // to a cell may later be bound to a label.
            grid().scrollBy(0, step < 25 ? 60 : -60);
            AppHost.idle(50);
            for (int i = 0; i < grid().getChildCount(); i++) {
                View child = grid().getChildAt(i);
                int position = grid().getChildAdapterPosition(child);
                // Positions 8, 16, 24 and so on are the hour labels; position 0, in the header
                // row, is left out.
                if (position >= 8 && position % 8 == 0) {
                    assertFalse("label " + position, child.hasOnClickListeners() || child.hasOnLongClickListeners());
                }
            }
        }
    }

    @Test
    public void rulesWithOneMacAreOneInASet() {
        // No screen is needed here. The two rules differ only in name and enable flag and share a
        // MAC, so a HashSet keeps one; equals and hashCode must not depend on those two fields.
        ParentalRuleDataSet on = new ParentalRuleDataSet(0, "Leo's Tablet", LEO, null);
        ParentalRuleDataSet renamed = new ParentalRuleDataSet(0, "Leo", LEO, null);
        renamed.setRuleEnable(false);
        assertEquals(1, new java.util.HashSet<>(Arrays.asList(on, renamed)).size());
    }

    @Test
    public void editBlockedServicesFromTheDevicePageShowsTheCount() throws Exception {
        start();
        openDevicePage(1);
        // The blocked-service editor also opens from the device page, and saving returns to it.
        page().findViewById(R.id.personal_block_next).performClick();
        wait(() -> page() instanceof ParentalBlockedServicePage && AppHost.withText(page(), "BitTorrent", true) != null, 10000);
        ((View) AppHost.withText(page(), "BitTorrent", true).getParent()).performClick();
        AppHost.idle(200);
        page().findViewById(R.id.blocked_service_save_root).performClick();
        wait(() -> page() instanceof PersonalPage, 15000);
        // The seed rule had three services; adding one makes the device page show 4 followed by
        // the services label.
        wait(() -> AppHost.withText(page(), "4 " + main.getString(R.string.services), true) != null, 5000);
        JsonObject leo = rule(RouterStandIn.state(), LEO);
        assertTrue(leo.getAsJsonObject("serviceList").getAsJsonObject("P2P").get("BitTorrent").getAsBoolean());
        // The Games entry is one of the seed services, so the save kept earlier choices while
        // adding the new one.
        assertTrue(leo.getAsJsonObject("serviceList").getAsJsonObject("Games").get("Roblox").getAsBoolean());
    }

    @Test
    public void deleteBySwipeDropsExactlyThatDevice() throws Exception {
        // Family PC (first in the router's order) is off, so the list shows Leo's Tablet first
        main = AppHost.createAccountAndLogin("Robin");
        // Turning FAMILY off before the tab loads makes it sort last, so row 0 is the LEO rule
        // here.
        RouterStandIn.update(s -> rule(s, FAMILY).addProperty("parentalEnable", false));
        tab = ParentalTabs.open(main);
        assertEquals(Arrays.asList("Leo's Tablet", "Family PC"), rowNames());
        SwipeLayout swipe = (SwipeLayout) row(0).findViewById(R.id.parent_item_root);
        // Opens the swipe row without animation, so its delete icon is on screen.
        swipe.open(false);
        AppHost.idle(300);
        row(0).findViewById(R.id.parent_device_delete_icon).performClick();
        AppHost.idle(300);
        assertEquals(main.getString(R.string.delete_item), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Only the swiped rule may leave the router; the other rule must stay.
        wait(() -> rule(RouterStandIn.state(), LEO) == null && rowNames().equals(Arrays.asList("Family PC")), 15000);
        assertTrue(rule(RouterStandIn.state(), FAMILY) != null);
    }

    @Test
    public void devicePageRenamesReservesAndShowsTheRightLimitPopup() throws Exception {
        start();
        openDevicePage(0);
        PersonalPage device = (PersonalPage) page();
        // rename: the name page, then the device page shows the new name
        device.findViewById(R.id.name_next).performClick();
        wait(() -> page().findViewById(R.id.home_name) != null, 5000);
        ((EditText) page().findViewById(R.id.home_name)).setText("Family Mac");
        page().findViewById(R.id.dname_save).performClick();
        wait(() -> page() == device && AppHost.withText(device, "Family Mac", true) != null, 10000);
        // Renaming changes the client entry in the router, not the rule.
        assertEquals("Family Mac", client(FAMILY).get("name").getAsString());
        // reserved IP: the release prompt, yes, the router lets the address go
        AppHost.idle(2500);
        device.findViewById(R.id.personal_menu_reserve).performClick();
        AppHost.idle(300);
        assertEquals(main.getString(R.string.things_release_reserved_ip), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The release shows up in the client's reservedIP field.
        wait(() -> client(FAMILY).get("reservedIP").getAsString().equals("0.0.0.0"), 10000);
        // pause always: the router pauses the device
        device.findViewById(R.id.personal_start_block).performClick();
        device.findViewById(R.id.btn_Always).performClick();
        // -1 in _pauseUntil is how the router records a pause with no end.
        wait(() -> client(FAMILY).get("_pauseUntil").getAsLong() == -1, 10000);
        // twelve rules and none of this device's services blocked: the parental limit popup, not the reserved one
        RouterStandIn.update(s -> {
            JsonArray rules = s.getAsJsonObject("parental").getAsJsonArray("rules");
            // Emptying FAMILY's service list leaves the device with no blocked services, the case
            // in which the popup must be the parental one.
            rule(s, FAMILY).add("serviceList", new JsonObject());
            // Ten copies of the first rule, with MACs ending 10 to 19, bring the rule count to 12.
            for (int i = 0; i < 10; i++) {
                JsonObject r = rules.get(0).getAsJsonObject().deepCopy();
                r.addProperty("mac", "02:00:00:00:00:1" + Integer.toHexString(i));
                rules.add(r);
            }
        });
        // Clears earlier dialogs, so dialogText reads only the one this tap opens.
        ShadowDialog.reset();
        // Makes the device page fetch its configuration again, so it sees the twelve rules.
        device.getConfiguration();
        AppHost.idle(2500);
        device.findViewById(R.id.personal_schedule_next).performClick();
        AppHost.idle(300);
        String name = main.getString(R.string.parental_control);
        // The format takes the rule count, then the feature name twice.
        assertEquals(String.format(main.getString(R.string.things_qos_max_popup), "12", name, name), dialogText());
    }

    @Test
    public void typedMacIsListedAndCanBeChosen() throws Exception {
        start();
        page().findViewById(R.id.parental_rule_add).performClick();
        wait(() -> page() instanceof ParentalSelectDevicePage && AppHost.withText(page(), "Mia's Phone", true) != null, 10000);
        // The custom entry opens a MAC input page in the same tab.
        page().findViewById(R.id.select_device_add_custom).performClick();
        wait(() -> page().findViewById(R.id.enter_mac_edit) != null, 5000);
        ((EditText) page().findViewById(R.id.enter_mac_edit)).setText("0A1B2C3D4E5F");
        page().findViewById(R.id.enter_mac_save).performClick();
        // The twelve typed hex digits come back as pairs joined by colons, listed among the
        // devices.
        wait(() -> page() instanceof ParentalSelectDevicePage && AppHost.withText(page(), "0A:1B:2C:3D:4E:5F", true) != null, 10000);
        ((View) AppHost.withText(page(), "0A:1B:2C:3D:4E:5F", true).getParent().getParent())
                .findViewById(R.id.select_device_radio_button).performClick();
        wait(() -> page() instanceof ParentalBlockedServicePage, 10000);
    }

    @Test
    public void twelveRulesHideTheAddRow() throws Exception {
        main = AppHost.createAccountAndLogin("Robin");
        RouterStandIn.update(s -> {
            // Each added client gets a matching rule, so all 12 rules name a known device.
            JsonArray clients = s.getAsJsonArray("clients");
            JsonArray rules = s.getAsJsonObject("parental").getAsJsonArray("rules");
            for (int i = 0; i < 10; i++) {
                JsonObject c = clients.get(0).getAsJsonObject().deepCopy();
                c.addProperty("mac", "02:00:00:00:00:1" + Integer.toHexString(i));
                c.addProperty("name", "Kid " + i);
                clients.add(c);
                JsonObject r = rules.get(0).getAsJsonObject().deepCopy();
                r.addProperty("mac", c.get("mac").getAsString());
                rules.add(r);
            }
        });
        tab = ParentalTabs.open(main);
        assertEquals("12", text(R.id.parental_blocked_device_count_txt));
        // With 12 rules, the under_info row below the list is hidden.
        assertEquals(View.GONE, page().findViewById(R.id.under_info).getVisibility());
    }

    @Test
    public void scheduleWithNoHourShowsNoHour() throws Exception {
        main = AppHost.createAccountAndLogin("Robin");
        // A schedule of 168 zeros has no hour on.
        RouterStandIn.update(s -> rule(s, LEO).addProperty("timeSchedule", repeat('0', 168)));
        tab = ParentalTabs.open(main);
        openDevicePage(1);
        page().findViewById(R.id.personal_schedule_next).performClick();
        // Position 9 is 00:00 of column 1.
        wait(() -> page() instanceof ParentalSchedulePage && enabled(8 + 1) != null, 10000);
        AppHost.idle(500);
        // Positions 8 to 47 cover hours 0 to 4; position % 8 == 0 skips each row's hour label.
        for (int position = 8; position < 8 * 6; position++) {
            if (position % 8 != 0) {
                assertEquals("cell " + position, Integer.valueOf(0), enabled(position));
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private View page() {
        // The tab's current view changes as pages slide in and out, so helpers call this again
        // each time.
        return tab.getCurrentView();
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    private RecyclerView rules() {
        return (RecyclerView) page().findViewById(R.id.parental_rule_control_list);
    }

    private View row(int i) {
        // Only bound rows have a holder; a row that is not laid out gives a null holder.
        return rules().findViewHolderForAdapterPosition(i).itemView;
    }

    private List<String> rowNames() {
        List<String> names = new ArrayList<>();
        // An empty list while another page shows lets a wait on the names keep polling instead of
        // failing.
        if (!(page() instanceof ParentalPage)) {
            return names;
        }
        RecyclerView rv = rules();
        // Bound children are read in screen order, which is the order the overview sorts the rules
        // into.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.parental_rule_device_name)).getText().toString());
        }
        return names;
    }

    private void openDevicePage(int rowIndex) {
        // A condition of true waits only for ParentalTabs.settled.
        wait(() -> true, 10000);
        row(rowIndex).findViewById(R.id.parental_item).performClick();
        wait(() -> page() instanceof PersonalPage, 10000);
        // The long idle lets the device page finish loading before the caller taps.
        AppHost.idle(2500);
    }

    private RecyclerView grid() {
        return (RecyclerView) page().findViewById(R.id.parental_schedule_list);
    }

    private View cell(int position) {
        RecyclerView.ViewHolder holder = grid().findViewHolderForAdapterPosition(position);
        // Null when the position is not bound, such as a row scrolled off screen.
        return holder == null ? null : holder.itemView;
    }

    private Integer enabled(int position) {
        // Null until the grid, its adapter and the cell view all exist, so a wait can poll it
        // before the page is ready.
        if (grid() == null || grid().getAdapter() == null || cell(position) == null) {
            return null;
        }
        List<ScheduleDataSet> cells = ((ScheduleGridAdapter) grid().getAdapter()).getCollection();
        // Reads the adapter's data rather than the cell's look, so the value is what the page
        // holds for that slot.
        return cells.size() > position ? cells.get(position).isEnable() : null;
    }

    /** The finger, after a long press, moves onto that cell and lifts. */
    private void drag(int toPosition) {
        View to = cell(toPosition);
        // Child coordinates are relative to the grid, so the centre point is already in the space
        // the grid's dispatchTouchEvent works in.
        float x = to.getLeft() + to.getWidth() / 2f;
        float y = to.getTop() + to.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // No ACTION_DOWN is sent: the gesture continues the long press already made on the start
        // cell, and the move then the lift end it on the target.
        grid().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        grid().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle(300);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is closed.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.yesno_msg)).getText().toString();
    }

    private void wait(BooleanSupplier condition, long millis) {
        // The settled check runs first and short-circuits, so the condition is evaluated only once
        // the tab is settled.
        assertTrue(AppHost.waitFor(() -> ParentalTabs.settled(tab) && condition.getAsBoolean(), millis));
    }

    private static JsonObject parental() {
        return RouterStandIn.state().getAsJsonObject("parental");
    }

    private static JsonObject rule(JsonObject state, String mac) {
        for (JsonElement e : state.getAsJsonObject("parental").getAsJsonArray("rules")) {
            // Rules are matched by MAC; null when none has it, which the delete test relies on.
            if (e.getAsJsonObject().get("mac").getAsString().equals(mac)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject client(String mac) {
        for (JsonElement e : RouterStandIn.state().getAsJsonArray("clients")) {
            // Client entries hold the name, reservation and pause fields that the device page
            // changes.
            if (e.getAsJsonObject().get("mac").getAsString().equals(mac)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String repeat(char c, int n) {
        // A new char array holds only '\0', and replacing it yields n copies of c; repeat('0',
        // 167) gives 167 zeros.
        return new String(new char[n]).replace('\0', c);
    }

    private static String repeat5(String day) {
        // Five copies of one 24-character day make the last five blocks of a schedule.
        return day + day + day + day + day;
    }
}
