/*
 * The menu is built once by addMenuItem and brought in front of the user by attachToActivity; the
 * indices of items and LABELS match. openMenu and closeMenu do nothing until attachToActivity has
 * stored the activity's screen. showMediaShare and changeLangaue act only on entries addMenuItem
 * has built. While the menu is open, touches are split at the shrunk screen's left edge: touches
 * on the menu side reach the entries, and touches on the shrunk screen are consumed here.
 */
package com.galrifen.widget.residemenu;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.menu.suppport.page.SupportPage;
import com.galrifen.widget.robototextview.robotoFont_Reqular;
import com.galrifen.widget.viewpager.ChangePageHelper;
import com.galrifen.widget.viewpager.CustomViewPager;

import lib.utils.BroadcastUtils;

/**
 * Side menu behind the activity's screen. Opening it shrinks the screen towards the right and
 * shows the menu on the left: one entry per page of the pager (Media only after showMediaShare),
 * Logout, Privacy and Terms. An entry switches the pager to its page; a tap on the shrunk screen
 * asks to close the menu with the same broadcast as the pages' menu button.
 */
public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    private static final int ANIMATION_DURATION = 250;
    private static final int SUPPORT_INDEX = 6;
    private static final int MEDIA_INDEX = 8;
    /**
     * Entries after this index are documents, and DOCUMENTS is indexed by index - LOGOUT_INDEX -
     * 1.
     */
    private static final int LOGOUT_INDEX = 9;
    /**
     * Labels in pager order: 0 Home, 1 Internet, 2 Wi-Fi, 3 QoS, 4 Parental, 5 Advanced,
     * 6 Support, 7 System, 8 Media; then Logout, and the privacy and terms documents, which the
     * Support page shows as it does its support page.
     */
    private static final int[] LABELS = {R.string.reside_menu_home, R.string.internet, R.string.wifi,
            R.string.qos, R.string.parental_control, R.string.reside_menu_advanced,
            R.string.reside_menu_support, R.string.system, R.string.reside_menu_media,
            R.string.reside_menu_logout, R.string.privacy_and_policy, R.string.terms_conditions};
    private static final SupportPage.webURL[] DOCUMENTS = {SupportPage.webURL.policy, SupportPage.webURL.term};

    private final CustomViewPager pager;
    private final ScrollView menuScroll;
    private final LinearLayout menuLayout;
    /**
     * Parallel to LABELS. Each slot is null until addMenuItem fills it.
     */
    private final TextView[] items = new TextView[LABELS.length];
    private View viewActivity;
    /**
     * The scale of the activity's screen while open. onShrunkScreen also uses it to place the
     * touch border.
     */
    private float scaleValue = 0.5f;
    /**
     * Set at once by openMenu and closeMenu, before their animations end.
     */
    private boolean opened = false;

    public ResideMenu(Context context, CustomViewPager pager) {
        super(context);
        this.pager = pager;
        menuScroll = new ScrollView(context);
        menuScroll.setFillViewport(true);
        menuScroll.setVisibility(GONE);
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        menuScroll.addView(menuLayout, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added first, so the activity's screen, added later, draws on top of the menu.
        addView(menuScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    /**
     * Moves the activity's screen into this view and puts this view in its place.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
        viewActivity = viewDecor.getChildAt(0);
        // The content leaves the decor view, and this view then takes its index 0, so it wraps the
        // whole content.
        viewDecor.removeViewAt(0);
        addView(viewActivity);
        viewDecor.addView(this, 0);
    }

    /**
     * Builds the entries of the menu on the given side; the menu has only the left side.
     */
    public void addMenuItem(int direction) {
        // Once entries exist, repeated calls add nothing, so no entry is doubled.
        if (direction != DIRECTION_LEFT || menuLayout.getChildCount() > 0) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        for (int i = 0; i < LABELS.length; i++) {
            // Copied to a final local so each click lambda keeps its own entry.
            final int index = i;
            TextView item = new robotoFont_Reqular(getContext());
            item.setText(LABELS[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            item.setTextColor(getResources().getColor(R.color.mainTextColor));
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setOnClickListener(view -> onItemClick(index));
            items[i] = item;
            menuLayout.addView(item, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Media is listed only for a router that shares media (see showMediaShare).
        items[MEDIA_INDEX].setVisibility(GONE);
    }

    private void onItemClick(int index) {
        ConstantClass.printForLog(getClass(), "onItemClick index=" + index);
        // Closing first lets the screen grow back while the page changes.
        closeMenu();
        if (index == SUPPORT_INDEX) {
            ChangePageHelper.switchFragment(pager, index, SupportPage.webURL.support);
        } else if (index <= MEDIA_INDEX) {
            // Covers the pages 0 to 8 other than Support, for example 7 opens System.
            ChangePageHelper.switchFragment(pager, index);
        } else if (index == LOGOUT_INDEX) {
            BroadcastUtils.onBroadcast().setAction(ConstantClass.ACTION_CLICKED_LOGOUT).broadcast(getContext());
        } else {
            // Example: index 10 maps to DOCUMENTS[0], the policy, and 11 to DOCUMENTS[1], the
            // terms; both open on the Support page.
            ChangePageHelper.switchFragment(pager, SUPPORT_INDEX, DOCUMENTS[index - LOGOUT_INDEX - 1]);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void openMenu(int direction) {
        if (viewActivity == null || direction != DIRECTION_LEFT) {
            return;
        }
        opened = true;
        // Shown before the scaling starts, so the menu is visible as the screen shrinks.
        menuScroll.setVisibility(VISIBLE);
        // A pivot half a screen to the right of the screen keeps the shrunk screen's left edge
        // at width * 1.5 * (1 - scale), the room the menu gets.
        viewActivity.setPivotX(getWidth() * 1.5f);
        viewActivity.setPivotY(getHeight() * 0.5f);
        viewActivity.animate().scaleX(scaleValue).scaleY(scaleValue).setDuration(ANIMATION_DURATION).start();
    }

    public void closeMenu() {
        if (viewActivity == null) {
            return;
        }
        opened = false;
        viewActivity.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).withEndAction(() -> {
            // If the menu was opened again during the closing animation, it stays visible.
            if (!opened) {
                menuScroll.setVisibility(GONE);
            }
        }).start();
    }

    /**
     * Re-reads the labels after the language has changed.
     */
    public void changeLangaue() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                items[i].setText(getContext().getString(LABELS[i]));
            }
        }
    }

    public void showMediaShare() {
        if (items[MEDIA_INDEX] != null) {
            items[MEDIA_INDEX].setVisibility(VISIBLE);
        }
    }

    private boolean onShrunkScreen(MotionEvent ev) {
        // Example: with width 1080 and scale 0.5 the border is at 810 px, so a touch at x 820 is
        // on the shrunk screen and one at x 800 is on the menu.
        return ev.getX() >= getWidth() * 1.5f * (1 - scaleValue);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch on the shrunk screen is taken from DOWN on, so the screen's own views never see
        // it. Elsewhere normal dispatch lets menu entries get their clicks.
        return opened && onShrunkScreen(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (opened && onShrunkScreen(ev)) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                // Only UP sends the broadcast, so one tap sends it once; DOWN and MOVE are
                // consumed silently.
                BroadcastUtils.onBroadcast().setAction(ConstantClass.ACTION_CLICKED_MENU).broadcast(getContext());
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
