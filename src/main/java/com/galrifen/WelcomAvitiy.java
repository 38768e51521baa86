/*
 * Runs the welcome and onboarding screens. A ViewFlipper holds a stack of page views (name,
 * password, login, privacy, done) on top of its first child, and a ViewPager can open a six-page
 * setup wizard over it. Most navigation arrives as broadcasts carrying an integer page key; the
 * inner receiver maps each key to pushing a page, stepping back, trimming the stack or leaving for
 * MainActivity. A bound service reports connection state through a callback that posts codes to a
 * Handler, which shows or hides a network tip overlay. The receiver is registered in onResume and
 * unregistered in onPause, and the service is bound in onStart and unbound in onStop, so each pair
 * must stay balanced.
 */
package com.galrifen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.menu.setup.CreatDone;
import com.galrifen.menu.setup.CreatName;
import com.galrifen.menu.setup.CreatPassword;
import com.galrifen.menu.setup.LinkPrivacy;
import com.galrifen.menu.setup.LoginPage;
import com.galrifen.menu.setup.Wizard0;
import com.galrifen.menu.setup.Wizard1;
import com.galrifen.menu.setup.Wizard2;
import com.galrifen.menu.setup.Wizard3;
import com.galrifen.menu.setup.Wizard4;
import com.galrifen.menu.setup.Wizard5;
import com.galrifen.search.QuantumDevice;
import com.galrifen.service.MyService;
import com.galrifen.utils.SPJsonUtil;
import com.galrifen.widget.viewpager.CustomFragmentAdapter;
import com.galrifen.widget.waitingpage.WaitingData;
import com.galrifen.widget.waitingpage.WaitingPage;

import java.util.ArrayList;
import java.util.List;

import lib.broadcastreciver.BaseBroadcastReceiver;
import lib.broadcastreciver.BroadcastReceiverUtils;
import lib.utils.BroadcastUtils;
import lib.utils.ViewUtils;
import lib.widget.viewpager.transformer.DefaultTransformer;

/**
 * Serves as its own wizard page-change listener and as the click listener for every button wired
 * in initUI.
 */
public class WelcomAvitiy extends FragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Static, so it outlives a single instance. Its nullness is used as a flag: the receiver
     * toggles it on and off, onStop removes it, and onBackPressed sends no go-back broadcast while
     * it is set.
     */
    private static WaitingPage waitingPage;
    private WelcomeBroadcast welcome;
    private SetupViewPager setup_ViewPager;
    private LinearLayout setup_page;
    private TextView login_txt, wizard_left_txt, wizard_right_txt,
            creat_pwd_tip_txt;
    private View setup_layout, login_layout;
    private ImageView setup_wizard1_dot, setup_wizard2_dot,
            setup_wizard3_dot, setup_wizard4_dot, setup_wizard5_dot,
            setup_wizard6_dot, master_device_bg, welcome_bg;
    private LinearLayout close_setup, done_setup;
    private RelativeLayout wifi_tip_wel, close_pwd_tip;
    private List<Fragment> fragments;
    private boolean actionmove = false;
    private float upX = 0, downX = 0;
    private ViewFlipper wel_frame;
    private int screenWidth, screenHeigth;
    /**
     * Set by checkIsAdded. It decides whether the login button opens LoginPage (true) or CreatName
     * (false).
     */
    private boolean gotoLogin = false;
    private MyService ic_SrvAPI = null;
    /**
     * Set in onCreate and cleared in onDestroy. getActivity returns it, so callers get null
     * outside that window.
     */
    private static WelcomAvitiy Contex = null;
    private boolean mBound = false;
    /**
     * Read from the "ToLogin" int extra and stays 0 when there are no extras. Any positive value
     * makes checkIsAdded open the login page during initUI.
     */
    private int tologin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs setLangudge on both the activity and the application context before the layout is
        // inflated. The go-back case repeats the same pair when leaving LinkPrivacy.
        QuantumApplication.setLangudge(this);
        QuantumApplication.setLangudge(QuantumApplication.getQuantumContext());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Published through getActivity before any view is built, so code reached from initUI can
        // already find this instance.
        Contex = this;
        setContentView(R.layout.roaming_welcome);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            tologin = extras.getInt("ToLogin");
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galrifen.mainframe.callback.welcome.page");
        intentFilter.addAction("com.galrifen.wifitip");
        intentFilter.addAction("com.galrifen.welecom_waiting.page");
        intentFilter.addAction("com.galrifen.4gtip");
        // A new receiver object is created on every resume. onPause unregisters it, so broadcasts
        // sent while paused never reach this page.
        welcome = new WelcomeBroadcast(this);
        BroadcastReceiverUtils.registerBroadcastReceiver(getApplicationContext(), welcome, intentFilter);
    }

    private void initUI() {
        // Pixel sizes taken from the application context drive the device-image layout below.
        screenWidth = ViewUtils.getWidth(QuantumApplication.getQuantumContext());
        screenHeigth = ViewUtils.getHeight(QuantumApplication.getQuantumContext());
        ConstantClass.printForLog(getClass(), "wel screenHeigth = " + screenHeigth
                + ",wel screenWidth = " + screenWidth);

        ConstantClass.printForLog(getClass(), "wel screenHeigth to dp = "
                + ViewUtils.convertPixelToDp(screenHeigth, getApplicationContext())
                + ",wel screenWidth to dp = "
                + ViewUtils.convertPixelToDp(screenWidth, getApplicationContext()));

        Configuration config = getResources().getConfiguration();
        int smallestScreenWidthDp = config.smallestScreenWidthDp;

        wel_frame = (ViewFlipper) this.findViewById(R.id.wel_frame);
        welcome_bg = (ImageView) this.findViewById(R.id.welcome_bg);
        master_device_bg = (ImageView) this
                .findViewById(R.id.master_device_bg);
        // The device image is a square sized as a fraction of screen width, placed a fraction of
        // screen height from the top. Taller screens get a larger image that sits lower.
        float weight = (float) 0.388;
        float bottom = (float) 0.16;
        //Check scale
        if ((float) screenHeigth / screenWidth > 1.6) {
            weight = (float) 0.45;
            bottom = (float) 0.19;
        }
        // Worked example: at 1080x1920 the ratio is about 1.78, which is above 1.6, so the image
        // is (int)(1080*0.45)=486 px square with top margin (int)(1920*0.19)=364. At 1080x1620 the
        // ratio is 1.5, giving 419 px and a 259 px margin. The float cast on the height makes the
        // ratio a real division rather than an integer one.
        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(
                (int) (screenWidth * weight), (int) (screenWidth * weight));
        para.topMargin = (int) (screenHeigth * bottom);
        para.gravity = Gravity.CENTER_HORIZONTAL;
        master_device_bg.setLayoutParams(para);

        setup_page = (LinearLayout) this.findViewById(R.id.setup_page);
        setup_ViewPager = (SetupViewPager) this
                .findViewById(R.id.setup_ViewPager);
        close_setup = (LinearLayout) this.findViewById(R.id.close_setup);
        done_setup = (LinearLayout) this.findViewById(R.id.done_setup);
        creat_pwd_tip_txt = (TextView) this
                .findViewById(R.id.creat_pwd_tip_txt);
        wifi_tip_wel = (RelativeLayout) this
                .findViewById(R.id.wifi_tip_wel);
        // Returning true consumes every touch on the tip overlay. Together with
        // dispatchTouchEvent, this keeps views underneath from reacting while the tip is visible.
        wifi_tip_wel.setOnTouchListener((View v, MotionEvent event) -> true);
        close_pwd_tip = (RelativeLayout) this
                .findViewById(R.id.close_pwd_tip);
        // Glide does the loading. startLogin later clears the welcome_bg load before leaving.
        Glide.with(this).load(R.drawable.gr_launcher_bg)
                .into(welcome_bg);

        Glide.with(this).load(R.drawable.gr_device_master)
                .into(master_device_bg);

        setup_wizard1_dot = (ImageView) this
                .findViewById(R.id.setup_wizard1_dot);
        setup_wizard2_dot = (ImageView) this
                .findViewById(R.id.setup_wizard2_dot);
        setup_wizard3_dot = (ImageView) this
                .findViewById(R.id.setup_wizard3_dot);
        setup_wizard4_dot = (ImageView) this
                .findViewById(R.id.setup_wizard4_dot);
        setup_wizard5_dot = (ImageView) this
                .findViewById(R.id.setup_wizard5_dot);
        setup_wizard6_dot = (ImageView) this
                .findViewById(R.id.setup_wizard6_dot);
        setup_layout = this.findViewById(R.id.setup_layout);
        setup_layout.setOnClickListener(this);
        wizard_left_txt = (TextView) this.findViewById(R.id.wizard_left_txt);
        wizard_right_txt = (TextView) this
                .findViewById(R.id.wizard_right_txt);
        login_layout = this.findViewById(R.id.login_layout);
        login_txt = (TextView) this.findViewById(R.id.login_txt);
        login_layout.setOnClickListener(this);

        close_setup.setOnClickListener(this);
        done_setup.setOnClickListener(this);
        close_pwd_tip.setOnClickListener(this);
        // Must run after login_txt is found. It may also call toLoginPage, which needs wel_frame,
        // so it comes after both lookups.
        checkIsAdded();
        // The SSID is only logged here and changes no state.
        WifiManager wifimax = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wifimax.getConnectionInfo();
        if (null != wi && null != wi.getSSID())
            ConstantClass.printForLog(getClass(), "wifiInfo getSSID=" + wi.getSSID());
    }

    /**
     * A non-null result from SPJsonUtil counts as an existing account and sets the label and
     * gotoLogin accordingly. It is called again after backing out of LoginPage and on page key 10,
     * so the button follows the stored data.
     */
    private void checkIsAdded() {
        if (SPJsonUtil.get(QuantumApplication.getQuantumContext()) != null) {
            login_txt.setText(R.string.login);
            gotoLogin = true;
        } else {
            login_txt.setText(R.string.create_nick_name);
            gotoLogin = false;
        }
        if (tologin > 0) {
            toLoginPage();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setup_layout:
                // A fresh list of six fragments is built each time the wizard opens. An offscreen
                // limit of 6 keeps all of them alive instead of recreating them on swipe.
                setup_page.setVisibility(View.VISIBLE);
                fragments = new ArrayList<Fragment>();
                fragments.add(Wizard0.newInstance());
                fragments.add(Wizard1.newInstance());
                fragments.add(Wizard2.newInstance());
                fragments.add(Wizard3.newInstance());
                fragments.add(Wizard4.newInstance());
                fragments.add(Wizard5.newInstance());
                setup_ViewPager.setPageTransformer(true,
                        new DefaultTransformer());
                setup_ViewPager.addOnPageChangeListener(this);
                setup_ViewPager.setOffscreenPageLimit(6);
                setup_ViewPager.setAdapter(new CustomFragmentAdapter(
                        getSupportFragmentManager(), fragments));
                // Called directly because ViewPager does not fire onPageSelected for the initial
                // page, so indicators would otherwise stay unset.
                WizardSelect(0);
                break;
            case R.id.close_setup:
                // The left button closes the wizard on page 0 and otherwise steps back one page.
                // The setCurrentItem change then reaches onPageSelected.
                if (setup_ViewPager.getCurrentItem() == 0) {
                    setup_page.setVisibility(View.GONE);
                    clearFlipper();
                } else {
                    setup_ViewPager
                            .setCurrentItem(setup_ViewPager.getCurrentItem() - 1);
                }
                break;
            case R.id.done_setup:
                // Index 5 is the last of the six wizard pages. There the right button closes the
                // wizard; anywhere else it advances one page.
                if (setup_ViewPager.getCurrentItem() == 5) {
                    setup_page.setVisibility(View.GONE);
                    clearFlipper();
                } else {
                    setup_ViewPager
                            .setCurrentItem(setup_ViewPager.getCurrentItem() + 1);
                }
                break;
            case R.id.login_layout:
                // Without stored data the button starts account creation by pushing CreatName
                // instead of LoginPage.
                if (gotoLogin) {
                    toLoginPage();
                } else {
                    wel_frame.addView(new CreatName(this));
                    wel_frame.showNext();
                }
                break;
            case R.id.close_pwd_tip:
                wifi_tip_wel.setVisibility(View.GONE);
                // Hides the tip for 600000 ms (10 minutes). The timer's onFinish then shows it
                // again whatever the network state is by then.
                new warningCount(600000, 1000).start();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard first, then pushes a new LoginPage onto the flipper and shows it. Each
     * call adds another child, which removeLastView or removeOtherView later trims.
     */
    public void toLoginPage() {
        if (getCurrentFocus() != null)
            hideSoftInput(getCurrentFocus().getWindowToken());
        wel_frame.addView(new LoginPage(this));
        wel_frame.showNext();
    }

    /**
     * Tears down the wizard pager rather than the ViewFlipper: it empties the fragment list,
     * removes the pager's views and detaches its adapter. It expects fragments to have been built
     * by opening the wizard.
     */
    public void clearFlipper() {
        fragments.clear();
        setup_ViewPager.removeAllViews();
        setup_ViewPager.setAdapter(null);
    }

    public void startLogin() {
        // Nulling wel_frame makes the Handler drop any network codes that arrive after this point.
        wel_frame = null;
        Glide.clear(welcome_bg);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Page 0 uses a star indicator and pages 1 to 5 use dots, with only the dot for index i
     * selected. The left label switches between close and back, and on the last page the right
     * button switches to done text, white colour and the done background.
     */
    private void WizardSelect(int i) {
        setup_wizard1_dot
                .setImageResource(i == 0 ? R.drawable.wizard_star_select
                        : R.drawable.wizard_star);
        setup_wizard2_dot
                .setImageResource(i == 1 ? R.drawable.wizard_select_dot
                        : R.drawable.wizard_unselect_dot);
        setup_wizard3_dot
                .setImageResource(i == 2 ? R.drawable.wizard_select_dot
                        : R.drawable.wizard_unselect_dot);
        setup_wizard4_dot
                .setImageResource(i == 3 ? R.drawable.wizard_select_dot
                        : R.drawable.wizard_unselect_dot);
        setup_wizard5_dot
                .setImageResource(i == 4 ? R.drawable.wizard_select_dot
                        : R.drawable.wizard_unselect_dot);
        setup_wizard6_dot
                .setImageResource(i == 5 ? R.drawable.wizard_select_dot
                        : R.drawable.wizard_unselect_dot);

        wizard_left_txt.setText(i == 0 ? R.string.close : R.string.back);
        wizard_right_txt.setText(i == 5 ? R.string.done : R.string.next);
        wizard_right_txt
                .setTextColor(i == 5 ? getResources().getColor(
                        R.color.colorWhite) : getResources().getColor(
                        R.color.paintTextColor));
        done_setup.setBackgroundResource(i == 5 ? R.drawable.wizard_done_drawable : R.drawable.wizard_next_drawable);
    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the indicators and button labels in step with swipes as well as with button-driven
        // page changes.
        WizardSelect(i);
        ConstantClass.printForLog(getClass(), "onPageSelected i=" + setup_ViewPager.getCurrentItem());
        switch (i) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, MyService.class);
        // BIND_AUTO_CREATE starts the service if needed. The connection callback arrives later, so
        // ic_SrvAPI is null until then.
        bindService(intent, ic_SrvConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the waiting overlay and resets the static field, so the next waiting broadcast
        // creates a new overlay instead of removing one.
        if (waitingPage != null) {
            ((FrameLayout) findViewById(R.id.wel_root))
                    .removeView(waitingPage);
            waitingPage = null;
        }
        // Balances the bindService call made in onStart.
        unbindService(ic_SrvConnection);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getCurrentFocus() != null)
            hideSoftInput(getCurrentFocus().getWindowToken());
        // Pairs with the registration in onResume.
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), welcome);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getCurrentFocus() != null)
            hideSoftInput(getCurrentFocus().getWindowToken());
        if (mBound) {
            mBound = false;
        }
        System.gc();
        // Clears the static instance, so getActivity returns null from here on.
        Contex = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the tip is visible, every event goes to the tip alone. Otherwise, a down event
        // outside the focused EditText hides the keyboard, and move events are swallowed whenever
        // ConstantClass.canscroll is false, which blocks swipes and scrolling across the whole
        // screen.
        if (wifi_tip_wel.getVisibility() == View.VISIBLE) {
            return wifi_tip_wel.dispatchTouchEvent(ev);

        } else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (isShouldHideInput(v, ev)) {
                    hideSoftInput(v.getWindowToken());
                }
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE
                    && !ConstantClass.canscroll) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * on-screen rectangle. The bounds are exclusive, so a touch exactly on an edge counts as
     * outside. Example: an EditText at (100,400) sized 300x80 is inside only for 100<x<400 and
     * 400<y<480, so a touch at (50,420) returns true.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        boolean showd = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                showd = false;
            } else {
                showd = true;
            }
        }
        return showd;
    }

    /**
     * A null token means nothing has focus, so nothing is hidden.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * super is not called, so back never finishes the activity directly. It broadcasts page key 5,
     * and the receiver's go-back case decides what happens. While the waiting overlay exists, back
     * only hides the keyboard.
     */
    @Override
    public void onBackPressed() {
        if (getCurrentFocus() != null)
            hideSoftInput(getCurrentFocus().getWindowToken());
        if (waitingPage == null) {
            BroadcastUtils.onBroadcast()
                    .setAction("com.galrifen.mainframe.callback.welcome.page")
                    .putExtra("page.key", 5).broadcast(WelcomAvitiy.this);
        }
    }

    /**
     * Its only effect is onFinish, which shows the tip again; the ticks do nothing.
     */
    private class warningCount extends CountDownTimer {
        public warningCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            wifi_tip_wel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built with the activity as its reference, and every case reaches the activity through
     * getInstance. Page keys 2, 3, 4, 8 and 9 push a new page and show it, leaving earlier pages
     * behind as flipper children.
     */
    private class WelcomeBroadcast extends BaseBroadcastReceiver<WelcomAvitiy> {

        public WelcomeBroadcast(WelcomAvitiy reference) {
            super(reference);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.galrifen.mainframe.callback.welcome.page")) {
                int pageid = intent.getExtras().getInt("page.key");
                ConstantClass.printForLog(getClass(), "onReceive: " + action + ", id : " + pageid);
                switch (pageid) {
                    //mainView
                    case 0:
                        getInstance().clearFlipper();
                        break;
                    //LoginPage
                    case 1:
                        getInstance().clearFlipper();
                        getInstance().toLoginPage();
                        break;
                    //CreatName
                    case 2:
                        getInstance().wel_frame.addView(new CreatName(getInstance()));
                        getInstance().wel_frame.showNext();
                        break;
                    //CreatPassword
                    case 3:
                        getInstance().wel_frame.addView(new CreatPassword(getInstance()));
                        getInstance().wel_frame.showNext();
                        break;
                    //CreatDone
                    case 4:
                        getInstance().wel_frame.addView(new CreatDone(getInstance()));
                        getInstance().wel_frame.showNext();
                        break;
                    //GoBack
                    case 5: {
                        // The page being left is saved before stepping back, so later branches can
                        // compare it with the page now shown. Nothing happens at all when that
                        // page is CreatDone.
                        View currentV = getInstance().wel_frame.getCurrentView();
                        if (!(currentV instanceof CreatDone)) {
                            if (getInstance().wel_frame.getCurrentView() instanceof LinkPrivacy) {
                                QuantumApplication.setLangudge(WelcomAvitiy.this);
                                QuantumApplication.setLangudge(QuantumApplication.getQuantumContext());
                            }
                            // With only one child, showPrevious wraps back to that same child,
                            // because ViewAnimator maps a negative index to the last child. This
                            // is what lets the final branch below finish the activity.
                            getInstance().wel_frame.showPrevious();
                            if (getInstance().wel_frame.getCurrentView() instanceof LoginPage) {
                                ((LoginPage) getInstance().wel_frame.getCurrentView()).setRemerberCheck();
                            } else if (getInstance().wel_frame.getCurrentView() instanceof CreatName) {
                                // Focus and search are restored only when the page just left was
                                // not a LinearLayout.
                                if (!(currentV instanceof LinearLayout)) {
                                    ((CreatName) getInstance().wel_frame.getCurrentView()).setKeyboardFocus();
                                    ((CreatName) getInstance().wel_frame.getCurrentView()).search();
                                }
                            } else if (getInstance().wel_frame.getCurrentView() instanceof CreatPassword) {
                                if (!(currentV instanceof LinearLayout)) {
                                    ((CreatPassword) getInstance().wel_frame.getCurrentView()).setKeyboardFocus();
                                }
                                ((CreatPassword) getInstance().wel_frame.getCurrentView()).initsearch();
                            } else {
                                ConstantClass.printForLog(getClass(), "before page = " + currentV + ".noew page = "
                                        + getInstance().wel_frame.getCurrentView() + ",is LoginPage.class)? "
                                        + currentV.equals(LoginPage.class));
                                // There are three fallbacks. Backing out of LoginPage with no
                                // wizard drops that page and refreshes the label. An open wizard
                                // is closed, and fragments is set to null so the next open
                                // rebuilds it. A lone LinearLayout child with no wizard hides the
                                // keyboard and finishes.
                                if (getInstance().fragments == null && currentV instanceof LoginPage) {
                                    getInstance().wel_frame.removeView(currentV);
                                    getInstance().checkIsAdded();
                                } else if (getInstance().fragments != null) {
                                    getInstance().setup_page.setVisibility(View.GONE);
                                    getInstance().clearFlipper();
                                    getInstance().fragments = null;
                                } else if (currentV instanceof LinearLayout &&
                                        getInstance().wel_frame.getChildCount() == 1 &&
                                        getInstance().fragments == null) {
                                    if (getInstance().getCurrentFocus() != null)
                                        getInstance().hideSoftInput(getInstance().
                                                getCurrentFocus().getWindowToken());
                                    getInstance().finish();
                                }
                            }
                            // Trims every child after the page now shown, so the flipper never
                            // keeps pages beyond the current one.
                            removeLastView(getInstance().wel_frame.indexOfChild(getInstance().wel_frame.getCurrentView()));
                        }
                    }
                    break;
                    case 6: {
                        ConstantClass.printForLog(getClass(), "Slogin getInstance().wel_frame.getChildCount() = "
                                + getInstance().wel_frame.getChildCount());
                        // Clears everything above child 0, then pushes a fresh LoginPage.
                        removeOtherView(2);
                        getInstance().wel_frame.addView(new LoginPage(getInstance()));
                        getInstance().wel_frame.showNext();
                    }
                    break;
                    case 7: {
                        // Leaves onboarding for MainActivity; wel_frame is null after this.
                        getInstance().startLogin();
                    }
                    break;
                    case 8: {
                        getInstance().wel_frame.addView(new LinkPrivacy(getInstance(), 0));
                        getInstance().wel_frame.showNext();
                    }
                    break;
                    case 9: {
                        getInstance().wel_frame.addView(new LinkPrivacy(getInstance(), 1));
                        getInstance().wel_frame.showNext();
                    }
                    break;
                    case 10: {
                        // Refreshes the label, hides the keyboard and drops every page above child
                        // 0. With exactly two children it removes index 1 directly; otherwise
                        // removeOtherView(2) does the same.
                        getInstance().checkIsAdded();
                        if (getInstance().getCurrentFocus() != null)
                            getInstance().hideSoftInput(getInstance().getCurrentFocus().getWindowToken());
                        if (getInstance().wel_frame.getChildCount() == 2)
                            getInstance().wel_frame.removeViewAt(1);
                        else
                            removeOtherView(2);
                    }
                    break;
                    default:
                        break;
                }
            } else if (action.equals("com.galrifen.wifitip")) {
                // The wifitip action maps to Handler code 3 and the 4gtip action to code 2. Both
                // show the same tip text.
                getInstance().handler.sendEmptyMessage(3);
            } else if (action.equals("com.galrifen.4gtip")) {
                getInstance().handler.sendEmptyMessage(2);
            } else if (action
                    .equals("com.galrifen.welecom_waiting.page")) {
                // Works as a toggle. With no overlay, a full-screen WaitingPage is built from the
                // WaitingData message and visibility and added to the root. If one exists, any
                // further message removes it, whatever its data says, so two broadcasts in a row
                // show and then hide it.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    WaitingData waitingData = bundle
                            .getParcelable("waiting.data.key");
                    ConstantClass.printForLog(getClass(), "waitingData. visability = " + waitingData.getVisibility());
                    if (waitingPage == null) {
                        waitingPage = new WaitingPage(getInstance());
                        waitingPage.setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                        waitingPage.setMessage(waitingData.getMessage());
                        waitingPage.setVisibility(waitingData.getVisibility());
                        ((FrameLayout) getInstance().findViewById(R.id.wel_root))
                                .addView(waitingPage);
                    } else {
                        ((FrameLayout) getInstance().findViewById(R.id.wel_root))
                                .removeView(waitingPage);
                        waitingPage = null;
                    }
                }
            }
        }

        /**
         * index is the child now shown; -1 (not found) does nothing. Example: children [first,
         * CreatName, CreatPassword] with index 1 give nCount 2, so child 2 is removed and the loop
         * stops at 1. If the shown child is itself the last one and is a LoginPage, that page is
         * removed, and the loop then does not run because the stale nCount equals index.
         */
        private void removeLastView(int index) {
            if (index > -1) {
                int nCount = getInstance().wel_frame.getChildCount() - 1;
                Log.e("haha", "nCount = " + nCount);
                if (nCount == index && getInstance().wel_frame.getChildAt(index) instanceof LoginPage) {
                    getInstance().wel_frame.removeViewAt(index);
                }
                while (nCount > index) {
                    getInstance().wel_frame.removeViewAt(nCount);
                    nCount = getInstance().wel_frame.getChildCount() - 1;
                }
            }
        }

        private void removeOtherView(int type) {
            ConstantClass.printForLog(getClass(), " getInstance().wel_frame.getChildCount() = " + getInstance().wel_frame.getChildCount());
            if (type == 1) {
                for (int i = 0; i < getInstance().wel_frame.getChildCount(); i++) {
                    ConstantClass.printForLog(getClass(), " type 1 getInstance().wel_frame get View = "
                            + getInstance().wel_frame.getChildAt(i) + "i = " + i);
                    getInstance().wel_frame.removeViewAt(i);
                }
            } else {
                // Any type other than 1 removes children from the last one down to index 1,
                // keeping only child 0. With four children, it removes 3, 2 and then 1.
                for (int i = getInstance().wel_frame.getChildCount() - 1; i >= 1; i--) {
                    ConstantClass.printForLog(getClass(), "type 2 getInstance().wel_frame get View = "
                            + getInstance().wel_frame.getChildAt(i) + "i = " + i);
                    getInstance().wel_frame.removeViewAt(i);
                }
            }
        }
    }

    /**
     * Created during construction, so it handles messages on the main thread. Codes 0 to 2 come
     * from the service state callback and code 3 from the wifitip broadcast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String mobile_no_internet = getString(R.string.mobile_no_internet);
            String not_quantum_wifi = getResources().getString(
                    R.string.not_quantum_wifi);
            QuantumDevice device = null;
            if (device == null)
                device = new QuantumDevice();
            // Records msg.what as the wifi type on a new QuantumDevice before the view update.
            device.setWifiType(msg.what);
            // Network tips are suppressed while only the base page is in the flipper, and once
            // startLogin has cleared it (the service may still call here). Codes 0, 2 and 3 show
            // the tip with a message and 1 hides it.
            if (wel_frame != null && wel_frame.getChildCount() != 1) {
                switch (msg.what) {
                    case 0:
                        creat_pwd_tip_txt.setText(mobile_no_internet);
                        wifi_tip_wel.setVisibility(View.VISIBLE);
                        wifi_tip_wel.setFocusable(true);
                        break;
                    case 1:
                        wifi_tip_wel.setVisibility(View.GONE);
                        wifi_tip_wel.setFocusable(false);
                        break;
                    case 2:
                        creat_pwd_tip_txt.setText(not_quantum_wifi);
                        wifi_tip_wel.setVisibility(View.VISIBLE);
                        wifi_tip_wel.setFocusable(true);
                        break;
                    case 3:
                        creat_pwd_tip_txt.setText(not_quantum_wifi);
                        wifi_tip_wel.setVisibility(View.VISIBLE);
                        wifi_tip_wel.setFocusable(true);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * On connect it takes the service from the binder, calls doInit, and registers a state
     * callback. States 0, 1 and 2 map to the same Handler codes and any other value is ignored.
     * Posting through the Handler, rather than touching views here, runs the tip update on the
     * Handler's thread.
     */
    private ServiceConnection ic_SrvConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            ic_SrvAPI = ((MyService.loadBinder) service).getService();
            mBound = true;
            ic_SrvAPI.doInit();
            ic_SrvAPI.setOnGetConnectState(new MyService.GetConnectState() {

                @Override
                public void GetState(int isConnected) {
                    if (isConnected == 0)
                        handler.sendEmptyMessage(0);
                    else if (isConnected == 1)
                        handler.sendEmptyMessage(1);
                    else if (isConnected == 2)
                        handler.sendEmptyMessage(2);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the service connection is lost unexpectedly, not on
            // unbindService. Both fields are reset so the instance stops using the old service.
            ic_SrvAPI = null;
            mBound = false;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Only logs the new locale's language before the standard handling.
        ConstantClass.printForLog(getClass(),"Welecom onConfigurationChanged locale="+config.locale.getLanguage());
        super.onConfigurationChanged(config);
    }
    /**
     * Returns the instance set in onCreate, or null before that and after onDestroy.
     */
    public static WelcomAvitiy getActivity() {
        return Contex;
    }
}
