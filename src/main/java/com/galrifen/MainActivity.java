/*
 * Hosts the app's main screen: nine menu pages in a ViewPager that cannot be swiped, plus a side
 * menu that wraps the pager, a connection banner and a set of message dialogs. onCreate builds the
 * pages and the menu. onStart and onResume bind the connection service, whose state callbacks go
 * through the main-thread Handler to show or hide the banner. onResume also registers a receiver
 * for the app's own broadcasts, which switch pages, change language, share guest Wi-Fi details and
 * raise dialogs that end in a logout. onPause unregisters that receiver, and onStop records the
 * time and unbinds. Several pieces of state are shared: the static activity reference, the static
 * ResultData wait flags and the dialogShowing flag, which keeps broadcast-driven dialogs from
 * stacking.
 */
package com.galrifen;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.humaxdigital.mobile.quantume.R;
import com.ns.greg.library.fancy_logger.FancyLogger;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.data.MemberBaseInfo;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.account.LogoutCommand;
import com.galrifen.http.module.device.GetMasterSlaveSettingCommand;
import com.galrifen.json.home.MasterSlaveData;
import com.galrifen.json.v2.ResultData;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.advanced.AdvancedFragment;
import com.galrifen.menu.home.HomeFragment;
import com.galrifen.menu.home.page.HomePage;
import com.galrifen.menu.internet.InternetFragment;
import com.galrifen.menu.media.MediaFragment;
import com.galrifen.menu.parental.ParentalFragment;
import com.galrifen.menu.qos.QosFragment;
import com.galrifen.menu.suppport.SupportFragment;
import com.galrifen.menu.system.SystemFragment;
import com.galrifen.menu.wifi.WifiFragment;
import com.galrifen.service.MyService;
import com.galrifen.thread.scanner.TimerUp;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.SPJsonUtil;
import com.galrifen.utils.TimeUtils;
import com.galrifen.widget.dialog.OwnDialogShowDismissLisener;
import com.galrifen.widget.dialog.OwnMessageDialog;
import com.galrifen.widget.dialog.OwnMessageTitleDialog;
import com.galrifen.widget.dialog.OwnYesNoDialog;
import com.galrifen.widget.residemenu.ResideMenu;
import com.galrifen.widget.viewpager.ChangePageHelper;
import com.galrifen.widget.viewpager.CustomFragmentAdapter;
import com.galrifen.widget.viewpager.CustomViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.broadcastreciver.BaseBroadcastReceiver;
import lib.broadcastreciver.BroadcastReceiverUtils;
import lib.handler.BaseHandler;
import lib.utils.BroadcastUtils;
import lib.utils.ViewUtils;
import lib.widget.dialog.FastDialogListener;

/**
 * The dialog listener interfaces let the activity track whether one of its own dialogs is on
 * screen, through the dialogShowing flag that the back key and most broadcast branches check.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, FastDialogListener, OwnDialogShowDismissLisener {

    /**
     * 60000 ms. onClick multiplies it by ten to give a 600000 ms countdown that ticks every
     * SECOND_TIME.
     */
    private static final long MINUTE_TIME = 1 * 60 * 1000;
    private CustomViewPager noSwipeViewPager;
    private static final String TAG = "MainActivity";
    /**
     * Set in onCreate and cleared in onDestroy. The static helpers getMainActivity, sendComeOnMsg
     * and StartWelcom dereference it, so calling them outside that window throws a
     * NullPointerException.
     */
    private static MainActivity context;
    private ResideMenu resideMenu;
    private RelativeLayout wifi_tip, close_pwd_tip;
    private TextView creat_pwd_tip_txt;
    private CountDownTimer warningCount;
    private static final long SECOND_TIME = 1 * 1000;
    /**
     * Last internet status code read from a status broadcast. It is static, so it is shared by
     * every instance of the activity.
     */
    private static int internetid;
    /**
     * Shared ResultData holding the disconnect and wait flags. The banner logic, the broadcast
     * receiver and warningCount all read or set these flags.
     */
    private static ResultData resultData;
    private CardView main_root;
    /**
     * Set by the service connection on connect and cleared on disconnect, together with mBound.
     */
    private MyService ic_SrvAPI = null;
    private boolean mBound = false;

    private CustomHandler customHandler;
    private CustomPageChangeListener customPageChangeListener;

    private int wifiType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is applied to both this activity and the application context before
        // super.onCreate and setContentView, so the layout and strings inflate in the chosen
        // language.
        QuantumApplication.setLangudge(this);
        QuantumApplication.setLangudge(QuantumApplication.getQuantumContext());
        // Keeps the screen on for as long as this window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ConstantClass.printForLog(this.getClass(), "onCreate");
        super.onCreate(savedInstanceState);
        // Assigned before findView, so static helpers already see this instance while the pages
        // are being built.
        context = this;
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.romaing_main_page);
        // Must exist before findView, because findView posts its delayed first-page call on this
        // handler.
        customHandler = new CustomHandler(this);
        findView();
    }

    /**
     * Zero means the activity has not been stopped yet. onResume skips the elapsed-time check
     * until onStop has stored a real timestamp.
     */
    private long onStopTime = 0;
    private long onResumeTime = 0;
    /**
     * True while one of the activity's own dialogs is showing. onDialogShow and show set it;
     * onDialogDismiss, dismiss and onStart clear it.
     */
    private AtomicBoolean dialogShowing = new AtomicBoolean();

    private void findView() {
        resultData = DeviceInformation.getInstance().getResultData();
        onResumeTime = 0;
        wifi_tip = (RelativeLayout) findViewById(R.id.wifi_tip);
        close_pwd_tip = (RelativeLayout) findViewById(R.id.close_pwd_tip);
        creat_pwd_tip_txt = (TextView) findViewById(R.id.creat_pwd_tip_txt);
        main_root = (CardView) findViewById(R.id.main_root);

        close_pwd_tip.setOnClickListener(this);
        // Returning true consumes every touch on the banner, so touches on it never reach the page
        // underneath.
        wifi_tip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The pager is built before the side menu because the ResideMenu constructor takes the
        // pager.
        initViewPager();
        initResideMenu();

        // ViewPager does not report its initial page to listeners, so page 0 is announced by hand
        // after 500 ms. That triggers the first fragment's onPageSelected.
        customHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                customPageChangeListener.onPageSelected(0);
            }
        }, 500);
    }

    private void initViewPager() {
        noSwipeViewPager = (CustomViewPager) findViewById(R.id.main_viewpager);
        customPageChangeListener = new CustomPageChangeListener(this);
        // A zero scroll duration factor and disabled swiping mean pages change only from code, and
        // without animation.
        noSwipeViewPager.setScrollDurationFactor(0);
        noSwipeViewPager.setSwipeEnable(false);
        noSwipeViewPager.addOnPageChangeListener(customPageChangeListener);
        // Nine pages are added, so a limit of 9 keeps every page alive. Switching never recreates
        // a fragment.
        noSwipeViewPager.setOffscreenPageLimit(9);
        // The list order defines the page indexes the rest of the class uses: 0 is home and 7 is
        // system, as the page-switch broadcast assumes.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(HomeFragment.newInstance());
        fragments.add(InternetFragment.newInstance());
        fragments.add(WifiFragment.newInstance());
        fragments.add(QosFragment.newInstance());
        fragments.add(ParentalFragment.newInstance());
        fragments.add(AdvancedFragment.newInstance());
        fragments.add(SupportFragment.newInstance());
        fragments.add(SystemFragment.newInstance());
        fragments.add(MediaFragment.newInstance());
        CustomFragmentAdapter customFragmentAdapter = new CustomFragmentAdapter(getSupportFragmentManager(), fragments);

        noSwipeViewPager.setAdapter(customFragmentAdapter);
    }

    /**
     * Runs on the UI thread. It passes new instances of the first seven page types to
     * ChangePageHelper.replaceFragment; the system and media pages are not passed. It then sets
     * the same adapter again so the pager refreshes, and broadcasts a switch to the system page.
     */
    private void changeViewPagerLanguage(){
        runOnUiThread(() ->{
            synchronized (noSwipeViewPager) {
                ConstantClass.printForLog(this.getClass(), "changeLangaue........................");
                ChangePageHelper.replaceFragment(noSwipeViewPager, HomeFragment.newInstance());
                ChangePageHelper.replaceFragment(noSwipeViewPager, InternetFragment.newInstance());
                ChangePageHelper.replaceFragment(noSwipeViewPager, WifiFragment.newInstance());
                ChangePageHelper.replaceFragment(noSwipeViewPager, QosFragment.newInstance());
                ChangePageHelper.replaceFragment(noSwipeViewPager, ParentalFragment.newInstance());
                ChangePageHelper.replaceFragment(noSwipeViewPager, AdvancedFragment.newInstance());
                ChangePageHelper.replaceFragment(noSwipeViewPager, SupportFragment.newInstance());

                CustomFragmentAdapter customFragmentAdapter = (CustomFragmentAdapter) noSwipeViewPager.getAdapter();
                noSwipeViewPager.setAdapter(customFragmentAdapter);
                ConstantClass.printForLog(this.getClass(), "changeLangaue end size=" + customFragmentAdapter.getFragmentList().size());
                // The page-switch broadcast is handled by MainBroadcastReceiver, which exists only
                // between onResume and onPause. If the activity is paused, the page does not
                // change.
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.system.page").
                        putExtra("page.key", ConstantClass.SystemIcons.sSystem
                        ).broadcast(this);
            }
        });
    }

    private void setNavigationBarPadding(boolean close) {
        ConstantClass.printForLog(this.getClass(), "setNavigationBarPadding close=" + close + ",SDK_INT" + Build.VERSION.SDK_INT + ",navigatetion=" + ViewUtils.checkDeviceHasNavigationBar(getApplicationContext()));
        if (ViewUtils.checkDeviceHasNavigationBar(getApplicationContext())) {
            FrameLayout.LayoutParams paramsf = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    ViewUtils.getHeight(getApplicationContext()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !close) {
                paramsf.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
        } else {
            FrameLayout.LayoutParams paramsf = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (close) {
                    paramsf.setMargins(0, 0, 0, 0);
                    main_root.setMaxCardElevation(0.0f);
                }
            } else {
                if (close) {
                    main_root.setElevation(0);
                    paramsf.setMargins(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Returns null instead of throwing if the pager has not been looked up yet.
     * CustomPageChangeListener calls this on every page selection.
     */
    public CustomFragmentAdapter getCustomFragmentAdapter() {
        CustomFragmentAdapter customFragmentAdapter = null;
        try {
            customFragmentAdapter = (CustomFragmentAdapter) noSwipeViewPager.getAdapter();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return customFragmentAdapter;
    }

    /**
     * The menu is attached to this activity, scaled to 0.6 when open, and given a single item with
     * index 0.
     */
    private void initResideMenu() {
        resideMenu = new ResideMenu(getApplicationContext(), noSwipeViewPager);
        resideMenu.setBackground(R.color.colorgrayf4);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.6f);
        resideMenu.addMenuItem(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_pwd_tip:
                wifi_tip.setVisibility(View.GONE);
                // Dismissing the tip hides it and starts a 10 minute countdown that ticks every
                // second. The countdown's constructor sets the wait flags that suppress new
                // internet tips until it finishes.
                warningCount = new warningCount(MINUTE_TIME * 10, SECOND_TIME, warningMsg.popup).start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While one of the activity's own dialogs is open, the back key does nothing. Otherwise it
        // is passed to the current page. The cast assumes every page extends BaseFragment.
        if (!dialogShowing.get()) {
            BaseFragment fragment = (BaseFragment) ChangePageHelper.getCurrentFragment(noSwipeViewPager);
            fragment.onBackPressed();
        }
    }

    /**
     * Public entry for pages or menu code to move the pager by index, using the same index order
     * as initViewPager.
     */
    public void changeFragment(int index) {
        ChangePageHelper.switchFragment(noSwipeViewPager, index);
    }

    //Send email Msg
    public static void sendComeOnMsg(String msg_subject, String msg_content) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        List<ResolveInfo> resIfno;
        List<Intent> targetShareIntents = new ArrayList<>();

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg_content);

        resIfno = getMainActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resIfno.isEmpty()) {
            System.out.println("Have package");
            for (ResolveInfo info : resIfno) {
                String packageName = info.activityInfo.packageName;
                // The default SMS package is looked up again for every candidate. The null check
                // comes first, because String.contains throws on a null argument.
                if (packageName.contains("mail") || packageName.contains("whatsapp") || packageName.contains("mms")
                        || packageName.contains("android.gm") || packageName.contains("android.email")
                        || getDefaultSmsAppPackageName(getMainActivity()) != null && packageName.contains(getDefaultSmsAppPackageName(getMainActivity()))
                        || packageName.contains("Skype") || packageName.contains("facebook") || packageName.contains("tencent")
                        || packageName.contains("naver.line") || packageName.contains("kakao")) {
                    Log.e("main", "Package Name" + packageName);
                    Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);
                    mIntent.setType("text/plain");
                    // Packages containing "mail" or "gm" also get the subject. "gm" matches any
                    // package name with those two letters, not only the one listed above.
                    if (packageName.contains("mail") || packageName.contains("gm")) {
                        mIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, msg_subject);
                        mIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg_content);
                    } else {
                        mIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg_content);
                    }
                    mIntent.setPackage(packageName);
                    targetShareIntents.add(mIntent);
                }
            }
            if (!targetShareIntents.isEmpty()) {
                // remove(0) takes the first target out of the list, so it is not listed a second
                // time among the initial intents.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Select app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
                getMainActivity().startActivity(chooserIntent);
            } else {
                Toast.makeText(getMainActivity(), "No app to share.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * On KitKat and later this asks Telephony for the default SMS app. On older versions it takes
     * the first activity that can view the mms-sms type. It returns null when nothing is found.
     */
    public static String getDefaultSmsAppPackageName(Context context) {
        String packageName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            packageName = Telephony.Sms.getDefaultSmsPackage(context);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .setType("vnd.android-dir/mms-sms");
            List<ResolveInfo> resolveInfos = context.getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (resolveInfos != null && !resolveInfos.isEmpty()) {
                packageName = resolveInfos.get(0).activityInfo.packageName;
            }
        }
        return packageName;
    }

    //To back welcome activity after log out.

    private static void StartWelcom() {
        Intent findFinish = new Intent();
        findFinish.setClass(context, WelcomAvitiy.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ToLogin", 100);
        findFinish.putExtras(bundle);
        context.startActivity(findFinish);
        context.finish();
        DeviceInformation.getInstance().setQuantumDevice(null);
        System.gc();
    }

    /**
     * The logout request is sent asynchronously and not awaited; StartWelcom runs at once whatever
     * the result. OkHttpManager is released only when the request succeeds.
     */
    public static void LogOut() {
        LogoutCommand logoutCommand = new LogoutCommand();
        OkHttpManager.getInstance().configure(logoutCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                OkHttpManager.release();
            }

            @Override
            public void onFailure(OkHttpException e) {

            }

            @Override
            public void onMasterDisconnected() {

            }

            @Override
            public void onSlaveDisconnected() {

            }
        });
        StartWelcom();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, a tap outside the focused EditText closes the soft keyboard before
        // the event is dispatched.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        // While the banner is visible and the side menu is closed, every event goes only to the
        // banner, whose touch listener consumes it. The page underneath is blocked until the
        // banner hides.
        return wifi_tip.getVisibility() == View.VISIBLE && !resideMenu.isOpened() ? wifi_tip.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }

    // True when the touch lands outside the focused EditText
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict. For an EditText at (100,200) that is 300 by 50, a tap at
            // x=100 counts as outside and hides the keyboard; only 100<x<400 with 200<y<250 keeps
            // it open.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // No window token means no keyboard window to close, so nothing is done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after a real stop. The pause length is formatted and split on ":". If the first
        // field is above 0, or the second above 20, a token-expired dialog is shown that logs out
        // when closed. Example: "0:25" has 25 > 20, so the dialog shows. onStopTime is never
        // reset, so every later resume repeats the check against the latest stop.
        if (onStopTime > 0) {
            onResumeTime = System.currentTimeMillis();
            long duringtime = onResumeTime - onStopTime;
            Log.e("main", "resume expired!!!!");
            String[] stoptime = TimeUtils.getPauseTimeFormat(duringtime).split(":");
            // Every resume after a stop also re-reads the master/slave status, which can raise the
            // banner or a token-expired broadcast.
            getMasterSlaveSettingCommand();
            if (Integer.valueOf(stoptime[0]) > 0 || Integer.valueOf(stoptime[1]) > 20) {
                OwnMessageTitleDialog dialog2 = new OwnMessageTitleDialog(this, getString(R.string.abnormal_connection), getString(R.string.token_expired), false, () -> LogOut());
                dialog2.setOwnDialogShowDismissLisener(this).show();
            }
        }
        Intent service = new Intent(this, MyService.class);
        // The service is bound here as well as in onStart, with the same connection object.
        this.bindService(service, ic_SrvConnection, Context.BIND_AUTO_CREATE);
        // Registered only when null. onPause unregisters it and sets it back to null, so each
        // resume registers exactly one receiver. Broadcasts sent while the activity is paused are
        // not seen.
        if (broadcastReceiver == null) {
            broadcastReceiver = new MainBroadcastReceiver(this);
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction("hide.side.menu");
            ifilter.addAction("com.galrifen.mainframe.callback.system.page");
            ifilter.addAction("activity.logout");
            ifilter.addAction("activity.logout_direct");
            ifilter.addAction("activity.comeon");
            ifilter.addAction("com.galrifen.finish");
            ifilter.addAction("com.galrifen.expired");
            ifilter.addAction("com.galrifen.format.error");
            ifilter.addAction("com.galrifen.internetstatus");
            ifilter.addAction("com.galrifen.slavestatus");
            ifilter.addAction("com.galrifen.wifitip");
            ifilter.addAction("com.galrifen.slavertip");
            ifilter.addAction("com.galrifen.setpadding");
            ifilter.addAction("com.galrifen.openweb");
            ifilter.addAction("com.galrifen.timeout");
            ifilter.addAction("com.galrifen.nointernet");
            ifilter.addAction("com.galrifen.language");
            ifilter.addAction("com.galrifen.media_share");
            BroadcastReceiverUtils.registerBroadcastReceiver(getApplicationContext(), broadcastReceiver, ifilter);
        }
    }

    /**
     * Asks the device for its master/slave settings. An internet-disconnected count of 1 or 2
     * shows the check-internet banner; 3 or more shows the cable-unplugged banner; 0 or less
     * changes nothing. An invalid or expired token result is turned into the expired broadcast,
     * which this activity handles with a logout dialog.
     */
    private void getMasterSlaveSettingCommand() {
        ConstantClass.printForLog(this.getClass(), "getMasterSlaveSettingCommand");
        GetMasterSlaveSettingCommand masterSlaveCommand = new GetMasterSlaveSettingCommand();
        OkHttpManager.getInstance().configure(masterSlaveCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(MainActivity.this.getClass(), "on onSuccess returnData = " + returnData);
                MasterSlaveData masterSlaveData = JsonHelper.parseJson(returnData, MasterSlaveData.class);
                if (masterSlaveData != null) {
                    if (masterSlaveData.getInternetDisconnected() > 0) {
                        if (masterSlaveData.getInternetDisconnected() < 3) {
                            // The handler runs on the main looper, so the banner changes happen on
                            // the UI thread even though this callback comes from the HTTP layer.
                            handler.sendEmptyMessage(Definitions.WiFiTipStatus.CONNECTED_CHECK_INTERNET);
                        } else {
                            handler.sendEmptyMessage(Definitions.WiFiTipStatus.CONNECTED_INTERNET_UNPLUG);
                        }
                    }
                }
                if (masterSlaveData != null && (masterSlaveData.getResult() == Definitions.Result.INVALID_TOKEN || masterSlaveData.getResult() == Definitions.Result.EXPIRED_TOKEN)) {
                    ConstantClass.printForLog(MainActivity.this.getClass(), "Resume getMasterSlaveSettingCommand getResult= " + masterSlaveData.getResult());
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.expired").broadcast(QuantumApplication.getQuantumContext());
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                ConstantClass.printForLog(MainActivity.this.getClass(), "Resume getMasterSlaveSettingCommand onFailure ");
            }

            @Override
            public void onMasterDisconnected() {

            }

            @Override
            public void onSlaveDisconnected() {

            }
        });
    }

    /**
     * On connect, the service is initialised and its connection-state callback is mapped to
     * handler messages: 0, 1 and 2 each send a different message, and any other value is ignored.
     */
    private ServiceConnection ic_SrvConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ic_SrvAPI = ((MyService.loadBinder) service).getService();
            mBound = true;
            ic_SrvAPI.doInit();
            ic_SrvAPI.setOnGetConnectState(new MyService.GetConnectState() {
                @Override
                public void GetState(int isConnected) {
                    if (isConnected == 0) {
                        handler.sendEmptyMessage(Definitions.WiFiTipStatus.CONNECTED_CLOSE);
                    } else if (isConnected == 1) {
                        handler.sendEmptyMessage(Definitions.WiFiTipStatus.CONNECTED_WIFI);
                    } else if (isConnected == 2) {
                        handler.sendEmptyMessage(Definitions.WiFiTipStatus.CONNECTED_4G);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ic_SrvAPI = null;
            mBound = false;
        }
    };

    /**
     * Every message first hides the waiting page. While the side menu is open the tip is
     * hidden and the message is dropped. Cases: 1 hides the tip, 4 shows internet disconnected, 5
     * shows cable unplugged, 7 shows the pairing notice.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // The three texts are loaded again for every message, including messages that are
            // dropped because the side menu is open.
            String internet_disconnected_tip = String.format(getResources().getString(R.string.internet_disconect));
            String internet_unplug_tip = String.format(getResources().getString(R.string.network_cable_unplug));
            String notice_pairing_tip = String.format(getResources().getString(R.string.home_add_notice));

            Log.e("main", "msg = " + msg.what);
            Log.e("main", "resideMenu.isOpened() = " + resideMenu.isOpened());
            EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getApplicationContext());
            if (resideMenu.isOpened()) {
                wifi_tip.setVisibility(View.GONE);
                return;
            }

            switch (msg.what) {
                case Definitions.WiFiTipStatus.CONNECTED_WIFI:
                    wifi_tip.setVisibility(View.GONE);
                    // The banner is focusable only while it is visible, and each showing case sets
                    // it back to true.
                    wifi_tip.setFocusable(false);
                    break;
                case Definitions.WiFiTipStatus.CONNECTED_CHECK_INTERNET:
                    wifi_tip.setVisibility(View.VISIBLE);
                    creat_pwd_tip_txt.setText(internet_disconnected_tip);
                    wifi_tip.setFocusable(true);
                    break;
                case Definitions.WiFiTipStatus.CONNECTED_INTERNET_UNPLUG:   // wire line tip
                    wifi_tip.setVisibility(View.VISIBLE);
                    creat_pwd_tip_txt.setText(internet_unplug_tip);
                    wifi_tip.setFocusable(true);
                    break;
                case Definitions.WiFiTipStatus.CONNECTED_ADD_SLAVE:    // slave alert disconnected
                    wifi_tip.setVisibility(View.VISIBLE);
                    creat_pwd_tip_txt.setText(notice_pairing_tip);
                    wifi_tip.setFocusable(true);
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        ConstantClass.printForLog(this.getClass(), "onPause--------------------------------------------------");
        // Unregistering here pairs with the registration in onResume. Broadcasts arriving while
        // paused or stopped are lost, not queued.
        if (broadcastReceiver != null) {
            BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBound) {
            mBound = false;
        }
        // Passes true here, where onStop passes false, to TimerUp.removeScanner.
        TimerUp.getInstance().removeScanner(true);
        HomePage.clearNew();
        DeviceInformation.getInstance().setQuantumDevice(null);
        // Clears the still-disconnected flag in the shared ResultData so that a later session can
        // show the internet banner again.
        resultData.setInternetStillDisconnected(false);
        FancyLogger.e(TAG, "onDestroy", 3);
        System.gc();
        // After this, getMainActivity returns null and the static helpers that use context will
        // fail.
        context = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A dialog left open before the stop no longer blocks the back key or new broadcast
        // dialogs after the activity starts again.
        dialogShowing.set(false);
        ConstantClass.printForLog(this.getClass(), "onStart----------------------------------");
        Intent service = new Intent(this, MyService.class);
        bindService(service, ic_SrvConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }



    @Override
    protected void onStop() {
        super.onStop();
        ConstantClass.printForLog(this.getClass(), "onStop--------------------------------------------------");
        // Stores the stop time that onResume uses to decide whether the session has expired, then
        // unbinds the service bound in onStart.
        TimerUp.getInstance().removeScanner(false);
        onStopTime = System.currentTimeMillis();
        unbindService(ic_SrvConnection);
    }

    private MainBroadcastReceiver broadcastReceiver;

    /**
     * Receives the app's own action strings and maps each one either to a page switch, a banner
     * message for the handler, a dialog, or a direct logout.
     */
    private class MainBroadcastReceiver extends BaseBroadcastReceiver<MainActivity> {
        public MainBroadcastReceiver(MainActivity reference) {
            super(reference);
        }

        @Override
        public void onReceive(Context cc, Intent intent) {
            String strAction = intent.getAction();
            ConstantClass.printForLog(this.getClass(), "onReceive strAction=" + strAction);
            if(strAction.equals("hide.side.menu")) {
                // Toggles the side menu. When it closes, ChangePageHelper.getConfigure is called
                // for the page that is then current.
                if (getInstance().resideMenu.isOpened()) {
                    getInstance().resideMenu.closeMenu();
                    ChangePageHelper.getConfigure(noSwipeViewPager, noSwipeViewPager.getCurrentItem());
                } else {
                    getInstance().resideMenu.openMenu(0);
                }
            } else if(strAction.equals("com.galrifen.setpadding")) {
                if(getInstance().resideMenu.isOpened()) {
                }
            } else if(strAction.equals("com.galrifen.mainframe.callback.system.page")) {
                Bundle bundle = intent.getExtras();
                int pageid = bundle.getInt("page.key");
                // Only the home and system ids move the pager, to index 0 and 7. Any other id is
                // ignored.
                switch (pageid) {
                    case ConstantClass.SystemIcons.sHome:
                        ChangePageHelper.switchFragment(noSwipeViewPager, 0);
                        break;
                    case ConstantClass.SystemIcons.sSystem:
                        ChangePageHelper.switchFragment(noSwipeViewPager, 7);
                        break;
                    default:
                        break;
                }
            } else if(strAction.equals("activity.logout")) {
                // The logout question is skipped if another own dialog is already up. Only a
                // confirmed answer logs out.
                if (!getInstance().dialogShowing.get()) {
                    OwnYesNoDialog dialog = new OwnYesNoDialog(getInstance(), getInstance().getString(R.string.want_logout), true, isConfirmed -> {
                        if (isConfirmed)
                            LogOut();
                    });
                    dialog.setOwnDialogShowDismissLisener(getInstance()).show();
                }
            } else if(strAction.equals("activity.logout_direct")) {
                LogOut();
            } else if(strAction.equals("com.galrifen.openweb")) {
                // Opens a fixed support page in whichever app handles ACTION_VIEW for that URI.
                Uri uri = Uri.parse("https://vendor.example/support/");
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                getInstance().startActivity(intent1);
            } else if(strAction.equals("activity.comeon")) {
                setCommonMessage(intent);
            } else if(strAction.equals("com.galrifen.internetstatus")) {
                doInternetDisconnectedAction(intent);
            } else if(strAction.equals("com.galrifen.slavestatus")) {
                // The pairing banner is raised only when the slave is not already in add status,
                // no banner is visible, and the 10-minute wait set by warningCount is not active.
                if (resultData.isSlaveStillAtAddStatus() || getInstance().wifi_tip.getVisibility() == View.VISIBLE || resultData.isSlaveWaitForDialog10min()) {
                    Log.e("main", "slave return = true ");
                } else {
                    handler.sendEmptyMessage(Definitions.WiFiTipStatus.CONNECTED_ADD_SLAVE);
                }
            } else if(strAction.equals("com.galrifen.finish")) {
                Bundle data = intent.getExtras();
                // Wi-Fi is disconnected only when the broadcast carries extras and Wi-Fi is on.
                // After that, the no-internet broadcast is sent and the welcome screen opened.
                if (data != null) {
                    if (EasyUtils.getWiFiManager(context).isWifiEnabled()) {
                        EasyUtils.getWiFiManager(context).disconnect();
                    }
                }
                ConstantClass.printForLog("MainActivity", "StartWelcomActivity ACTION_FINISH ");
                BroadcastUtils.onBroadcast().setAction("com.galrifen.nointernet").broadcast(context);
                StartWelcom();
            } else if(strAction.equals("com.galrifen.format.error")) {
                // "E99" is kept only when the broadcast has no extras. If extras exist without the
                // key, Bundle.getString returns null and the message shows "null".
                String errorCode = "E99";
                Bundle data = intent.getExtras();
                if (data != null) {
                    errorCode = data.getString("unknow.error");
                    ConstantClass.printForLog(this.getClass(), "errorCode = " + errorCode);
                }
                if (!getInstance().dialogShowing.get()) {
                    OwnMessageDialog dialog = new OwnMessageDialog(getInstance(), String.format(context.getResources().getString(R.string.unknown_error), errorCode), true, new OwnMessageDialog.OwnDialogMSGListener() {
                        @Override
                        public void done() {
                            LogOut();
                        }
                    });
                    dialog.setOwnDialogShowDismissLisener(getInstance()).show();
                }
            } else if(strAction.equals("com.galrifen.expired")) {
                if (!getInstance().dialogShowing.get()) {
                    OwnMessageDialog dialog2 = new OwnMessageDialog(getInstance(), getInstance().getString(R.string.token_expired), false, new OwnMessageDialog.OwnDialogMSGListener() {
                        @Override
                        public void done() {
                            LogOut();
                        }
                    });
                    dialog2.setOwnDialogShowDismissLisener(getInstance()).show();
                }
            } else if(strAction.equals("com.galrifen.wifitip")) {
                handler.sendEmptyMessage(Definitions.WiFiTipStatus.CONNECTED_CLOSE);
            } else if(strAction.equals("com.galrifen.slavertip")) {
                handler.sendEmptyMessage(Definitions.WiFiTipStatus.CONNECTED_ADD_SLAVE);
            } else if(strAction.equals("com.galrifen.timeout")) {
                switchTimeOutMsg();
            } else if (strAction.equals("com.galrifen.nointernet")) {
                // The dialog's done callback logs out only when MyService reports a Wi-Fi type of
                // 0. The isFinishing check stops it from showing on an activity that is already
                // closing, for example right after the finish branch.
                if (!getInstance().dialogShowing.get()) {
                    OwnMessageTitleDialog dialog2 = new OwnMessageTitleDialog(getInstance(), getInstance().getString(R.string.abnormal_connection), getInstance().getString(R.string.mobile_no_internet), false, new OwnMessageTitleDialog.OwnDialogMSGTitleListener() {
                        @Override
                        public void done() {
                            int type = MyService.getWifiType();
                            if (type == 0) {
                                LogOut();
                            }
                        }
                    });
                    if (!getInstance().isFinishing()) {
                        dialog2.setOwnDialogShowDismissLisener(getInstance()).show();
                    }
                }
            } else if(strAction.equals("com.galrifen.language")) {
                // The menu texts are refreshed first, then the pages are rebuilt and the pager is
                // moved to the system page.
                resideMenu.changeLangaue();
                changeViewPagerLanguage();
            } else if(strAction.equals("com.galrifen.media_share")) {
                Bundle data = intent.getExtras();
                resideMenu.showMediaShare();
            }
        }

        /**
         * Stores the status in the static internetid. The banner is shown only when the internet
         * is not marked still disconnected, no banner is visible, and the 10-minute wait is off. A
         * no-wire, no-IP status gives the unplug text; either wired status gives the
         * check-internet text. Other codes are ignored.
         */
        private void doInternetDisconnectedAction(Intent intent) {
            Bundle data = intent.getExtras();
            if (data != null) {
                internetid = data.getInt("internet.status");
                ConstantClass.printForLog(this.getClass(), " ACTION_INTERNET_STATUS internetid = " + internetid + ",internetStillDisconnected =" + resultData.isInternetStillDisconnected() + ",.isInternetWaitForDialog10min() =" + resultData.isInternetWaitForDialog10min());
                if (!resultData.isInternetStillDisconnected() && getInstance().wifi_tip.getVisibility() != View.VISIBLE && !resultData.isInternetWaitForDialog10min()) {
                    switch (internetid) {
                        case Definitions.Internet.NOWIRE_NOIP_DISCONNECT: // wire line tip
                            handler.sendEmptyMessage(Definitions.WiFiTipStatus.CONNECTED_INTERNET_UNPLUG);
                            break;
                        case Definitions.Internet.WIRE_HASIP_DISCONNECT:
                        case Definitions.Internet.WIRE_NOIP_DISCONNECT:
                            handler.sendEmptyMessage(Definitions.WiFiTipStatus.CONNECTED_CHECK_INTERNET);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * The account name comes from the stored member whose serial equals the current device's
         * serial. If several match, the last one wins; if none match, the name stays empty.
         */
        private void setCommonMessage(Intent intent) {
            List<MemberBaseInfo> memberBaseInfos = SPJsonUtil.get(QuantumApplication.getQuantumContext());
            String accountName = "";
            for (MemberBaseInfo member : memberBaseInfos) {
                if (member.getSerialNum().equals(DeviceInformation.getInstance().getQuantumDevice().getDeviceSerial())) {
                    accountName = member.getMemberName();
                }
            }
            String wifi_name = String.format(context.getString(R.string.invite_msg_content), accountName, DeviceInformation.getInstance().getWiFIData().getStrGuestSSID(), DeviceInformation.getInstance().getWiFIData().getStrGuestPwd());
            // 邮件标题
            String mail_subject = String.format(getInstance().getApplicationContext().getResources().getString(R.string.invite_mail_subject), accountName);
            // 邮件内容
            String mail_content = String.format(context.getString(R.string.invite_mail_content), DeviceInformation.getInstance().getWiFIData().getStrGuestSSID(), DeviceInformation.getInstance().getWiFIData().getStrGuestPwd());
            // Shares the invite subject and the guest SSID and password through the filtered
            // chooser in sendComeOnMsg.
            sendComeOnMsg(mail_subject, mail_content);
        }

        /**
         * The message depends on the login type: 0 gives the device-not-responding text, any other
         * value the server text. Both versions log out when closed, and neither opens while
         * another own dialog is showing.
         */
        private void switchTimeOutMsg() {
            if (!getInstance().dialogShowing.get()) {
                if (DeviceInformation.getInstance().getQuantumDevice().getLoginType() == 0) {
                    OwnMessageTitleDialog dialog2 = new OwnMessageTitleDialog(getInstance(), getInstance().getString(R.string.abnormal_connection), getInstance().getString(R.string.device_not_responding), false, new OwnMessageTitleDialog.OwnDialogMSGTitleListener() {
                        @Override
                        public void done() {
                            LogOut();
                        }
                    });
                    dialog2.setOwnDialogShowDismissLisener(getInstance()).show();
                } else {
                    OwnMessageTitleDialog dialog2 = new OwnMessageTitleDialog(getInstance(), getInstance().getString(R.string.abnormal_connection), getInstance().getString(R.string.server_not_responding), false, new OwnMessageTitleDialog.OwnDialogMSGTitleListener() {
                        @Override
                        public void done() {
                            LogOut();
                        }
                    });
                    dialog2.setOwnDialogShowDismissLisener(getInstance()).show();
                }
            }
        }
    }

    /**
     * Only passes messages on to BaseHandler. Here it carries the delayed first-page runnable
     * posted in findView.
     */
    private static class CustomHandler extends BaseHandler<MainActivity> {
        public CustomHandler(MainActivity reference) {
            super(reference);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Forwards each page selection to the selected fragment's onPageSelected. The cast assumes
     * every page extends BaseFragment.
     */
    private static class CustomPageChangeListener implements ViewPager.OnPageChangeListener {
        private final MainActivity instance;
        private final int x, y;
        public CustomPageChangeListener(MainActivity reference) {
            WeakReference<MainActivity> weakReference = new WeakReference<>(reference);
            instance = weakReference.get();
            x = ViewUtils.getWidth(instance.getApplicationContext()) / 2;
            y = ViewUtils.getHeight(instance.getApplicationContext()) / 2;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            ((BaseFragment)instance.getCustomFragmentAdapter().getFragment(position)).onPageSelected();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onDialogShow(String tag, Dialog dialog) {
        if (tag != null) {
            dialogShowing.set(true);
        }
    }

    @Override
    public void onDialogButtonClick(String tag, Dialog dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (tag.equals("LOGOUT")) {
                    dialog.cancel();
                    LogOut();
                } else if (tag.equals("EXPIRED")) {
                    dialog.cancel();
                    LogOut();
                } else if (tag.equals("TIMEOUT")) {
                    dialog.cancel();
                    LogOut();
                } else if (tag.equals("NOInternet")) {
                    dialog.cancel();
                    int type = MyService.getWifiType();
                    if (type == 0) {
                        LogOut();
                    }
                } else if (tag.equals("UNKNOW ERROR")) {
                    dialog.cancel();
                } else if (tag.equals("UNKNOW ERROR")) {
                    dialog.cancel();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                if (tag.equals("EXPIRED") || tag.equals("TIMEOUT")) {
                    LogOut();
                } else if (tag.equals("NOInternet")) {
                    int type = MyService.getWifiType();
                    if (type == 0) {
                        LogOut();
                    }
                }
                break;
        }
    }

    @Override
    public void onDialogItemClick(String tag, Dialog dialog, String title, int which) {

    }

    @Override
    public void onDialogDismiss(String tag) {
        dialogShowing.set(false);
    }

    @Override
    public void show() {
        dialogShowing.set(true);
    }

    @Override
    public void dismiss() {
        dialogShowing.set(false);
    }

    /**
     * Only popup has a case in warningCount.onFinish, so alert timers end without any effect.
     */
    public enum warningMsg {
        popup, alert
    }

    /**
     * Returns null before onCreate or after onDestroy. sendComeOnMsg calls it several times
     * without checking.
     */
    public static MainActivity getMainActivity() {
        return context;
    }

    /**
     * Setting the wait flags in the constructor takes effect as soon as the timer is created,
     * before start. Example: 10 × 60000 = 600000 ms with 1000 ms ticks gives 600 ticks, none of
     * which does anything. This class only ever sets these wait flags to true.
     */
    public class warningCount extends CountDownTimer {

        private warningMsg type;

        public warningCount(long millisInFuture, long countDownInterval, warningMsg type) {
            super(millisInFuture, countDownInterval);
            this.type = type;
            if (resultData.getInternetDisconnected() != 0) {
                resultData.setInternetStillDisconnected(true);
                resultData.setInternetWaitForDialog10min(true);
            }
            if (resultData.getSlaveDisconnected()) {
                resultData.setSlaveStillAtAddStatus(true);
                resultData.setSlaveWaitForDialog10min(true);
            }
            Log.e("main", "warningcount getInternetDisconnected = " + resultData.getInternetDisconnected());
            Log.e("main", "warningcount isInternetWaitForDialog10min = " + resultData.isInternetWaitForDialog10min());
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            switch (type) {
                case popup:
                    // When the timer ends and either wait flag is still set, the banner is made
                    // visible again, with whatever text it last showed.
                    if (resultData.isInternetWaitForDialog10min() || resultData.isSlaveWaitForDialog10min()) {
                        wifi_tip.setVisibility(View.VISIBLE);
                    } else {
                        // This cancels the timer stored in the activity field, which is the most
                        // recent one started from onClick.
                        MainActivity.this.warningCount.cancel();
                    }
                    break;
            }
        }
    }
}
