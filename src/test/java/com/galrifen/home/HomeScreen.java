/*
 * Static helpers the Home tests share to drive one MainActivity. start creates an account, logs in
 * and waits for the Home map, and stores the activity in main, which every other helper then
 * reads. Views are reached through the pager's current fragment and that fragment's current page.
 * Each tap clicks a view and then idles the app so its answer lands before the next check. The
 * dialog helpers read the latest dialog Robolectric recorded, and slave and client read the JSON
 * state that RouterStandIn holds.
 */
package com.galrifen.home;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.menu.BaseFragment;
import com.galrifen.widget.viewpager.ChangePageHelper;
import com.galrifen.widget.viewpager.CustomViewPager;
import com.google.gson.JsonObject;
import com.humaxdigital.mobile.quantume.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import router.RouterStandIn;

/** The Home area's way around the main screen in tests: the visible tab, its top page, cards, dialogs. */
final class HomeScreen {
    /**
     * Set only by start and read by every helper below, so start must run before any of them in
     * each test.
     */
    static MainActivity main;

    private HomeScreen() {
    }

    /** A new user's start up to the filled Home map. */
    static MainActivity start() throws Exception {
        main = AppHost.createAccountAndLogin("Robin");
        until(() -> shows("devices connected"));
        return main;
    }

    static boolean until(BooleanSupplier condition) {
        // The boolean reports whether the condition came true within the limit of 15000 handed to
        // AppHost.waitFor; callers wrap it in assertTrue.
        return AppHost.waitFor(condition, 15000);
    }

    static boolean shows(String text) {
        return AppHost.shows(main, text);
    }

    static String screen() {
        return String.join("|", AppHost.texts(main.getWindow().getDecorView()));
    }

    static CustomViewPager pager() {
        return (CustomViewPager) main.findViewById(R.id.main_viewpager);
    }

    static BaseFragment tab() {
        return (BaseFragment) ChangePageHelper.getCurrentFragment(pager());
    }

    static View page() {
        return tab().getCurrentView();
    }

    /** Taps a view of the top page (or of the tab's top bar) and lets the app answer. */
    static void tap(int id) {
        View v = page().findViewById(id);
        // Falls back to the whole tab view for ids that live outside the top page, such as
        // title_menu_left. If neither has the id, performClick throws a NullPointerException.
        if (v == null) {
            v = tab().getView().findViewById(id);
        }
        v.performClick();
        AppHost.idle(600);
    }

    /** Taps the visible text view that shows exactly this text, anywhere on the screen. */
    static void tapText(String text) {
        View v = AppHost.withText(main.getWindow().getDecorView(), text, true);
        if (v == null) {
            throw new AssertionError("no '" + text + "' on " + screen());
        }
        v.performClick();
        AppHost.idle(600);
    }

    /** The Home map's card at an adapter position (0 master, then the mesh nodes, then ADD). */
    static View card(int position) {
        RecyclerView list = (RecyclerView) page().findViewById(R.id.quantum_list);
        // Scrolling first makes the list bind that position. A position that still has no holder
        // gives null here instead of a view.
        list.scrollToPosition(position);
        AppHost.idle(200);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String texts(View v) {
        return String.join("|", AppHost.texts(v));
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, which is how tests wait with until(() -> dialog() ==
        // null) for a dialog to close.
        return d != null && d.isShowing() ? d : null;
    }

    static String dialogText() {
        return texts(dialog().getWindow().getDecorView());
    }

    /** Presses a button of the showing dialog (R.id.ok or R.id.cancel). */
    static void press(int id) {
        // Needs a showing dialog; otherwise dialog() is null and this line throws.
        dialog().findViewById(id).performClick();
        AppHost.idle(600);
    }

    static JsonObject slave(int index) {
        // Index 0 is the first entry of the slaver array, which card(1) shows because card 0 is
        // the master.
        return RouterStandIn.state().getAsJsonArray("slaver").get(index).getAsJsonObject();
    }

    static JsonObject client(String name) {
        for (com.google.gson.JsonElement c : RouterStandIn.state().getAsJsonArray("clients")) {
            if (c.getAsJsonObject().get("name").getAsString().equals(name)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }
}
