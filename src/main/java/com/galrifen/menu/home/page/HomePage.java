/*
 * Drives the home screen: the master device and its slaves appear as horizontal cards, above a
 * greeting line with the device count and internet state. getConfiguration fires the
 * internet-type, device-list and advance-settings requests. The device-list reply, and each
 * periodic scan from TimerUp, is copied into the shared MasterSlaveData from DeviceInformation.
 * Then doUpdate writes the greeting, updateSlaveList rebuilds devicelist and updateView pushes it
 * to QuantumAdapter on the UI thread. Card taps come back through the view-holder callbacks to
 * edit a location, open a delete dialog by broadcast or start the add flow. Edits call
 * startSetting first and end with startResetSettingFalseTimer or setSettingEnd, and onScan skips
 * updates while getIsSetting is true.
 */
package com.galrifen.menu.home.page;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;
import com.galrifen.QuantumApplication;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.data.MemberBaseInfo;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.advance.GetAdvanceCommand;
import com.galrifen.http.module.device.DeleteSlaveCommand;
import com.galrifen.http.module.device.GetMasterSlaveSettingCommand;
import com.galrifen.http.module.device.SetSlaveCommand;
import com.galrifen.http.module.internet.GetIntenetCommand;
import com.galrifen.json.advance.AdvanceData;
import com.galrifen.json.home.AddSlaveData;
import com.galrifen.json.home.MasterSlaveData;
import com.galrifen.json.home.SlaverListData;
import com.galrifen.json.internet.InternetInfoData;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.home.ItemDecoration.QuantumItemDecoration;
import com.galrifen.menu.home.adapter.QuantumAdapter;
import com.galrifen.menu.home.dataset.QuantumSet;
import com.galrifen.thread.scanner.ScannerListener;
import com.galrifen.thread.scanner.TimerUp;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.SPJsonUtil;
import com.galrifen.utils.TimeUtils;
import com.galrifen.widget.refresh_view.PullToRefreshView;
import com.galrifen.widget.robototextview.robotoFont_Reqular;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import lib.utils.BroadcastUtils;
import lib.utils.ViewUtils;
import lib.widget.recyclerview.CustomRecyclerView;
import lib.widget.recyclerview.basic.BaseAdapterHelper;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

/**
 * Serves as its own click, long-click, scan and request listener, so every callback lands on this
 * object and shares its fields. findView must have run before any reply or scan arrives, because
 * those paths read the views and the masterSlaveData that it assigns.
 */
public class HomePage extends BasePage implements
        BaseRecyclerViewHolder.OnItemClickListener,
        BaseRecyclerViewHolder.OnItemLongClickListener,
        OverTheAir, ScannerListener, View.OnClickListener {

    private LinearLayout home_title_left_layout, home_title_right_layout;

    private TextView status_txt, device_count;

    private robotoFont_Reqular welcome_txt;

    private ImageView title_menu_right, title_menu_left;

    private ImageView home_internet_icon, home_things_icon, home_background;
    /**
     * Screen size in pixels from ViewUtils, set in findView and used to choose the alternate card
     * margins.
     */
    public int screenWidth;
    public int screenHeigth;

    private FrameLayout home_internet_card, home_things_card;

    private RelativeLayout home_root, thing_range;

    private View main_layout;

    private LinearLayout title_bar, quantum_line;

    private Bitmap home_bg;

    private TextView top_bat_text;

    /**
     * Clears the static new-device marker, so later updates flag no card as new and doUpdate goes
     * back to the connected or disconnected greeting.
     */
    public static void clearNew() {
        addSerial = null;
    }

    /**
     * Static, so the marker outlives this page instance. It is set by the two-argument constructor
     * and cleared by clearNew or by opening the info panel of the matching card.
     */
    private static String addSerial;

    /**
     * Card model for the adapter: the master first, then each slave in list order, then an ADD
     * card unless the connect type is 1. Its own monitor guards it, because a scan thread rebuilds
     * it while the UI thread copies it into the adapter.
     */
    private List<QuantumSet> devicelist = new ArrayList<>();

    /**
     * Outer and between-card spacing in pixels, read from dimens in CreatMasterSlaverList and
     * passed to QuantumItemDecoration.
     */
    private int widthMarginPadding, widthBetweenPadding;

    private PullToRefreshView mPullToRefreshView;

    /**
     * Milliseconds after a pull gesture before the spinner is stopped, unless a device-list reply
     * stops it sooner.
     */
    private final int REFRESH_DELAY = 5000;

    private MemberBaseInfo userInfo;

    private InternetInfoData internetData;

    private AdvanceData advanceData;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * page. Every use of it posts cancelPullRefleshRunnable.
     */
    private Handler handler = new Handler();

    private AddSlaveData addSlaveData;

    /**
     * Device count as text, written before each greeting runnable is posted and read inside it.
     */
    private String dcount;

    private String accountName;


    /**
     * Greeting chosen from the current time. When none of the time branches matches, the value
     * from the previous update stays.
     */
    private String Hello = "";

    /**
     * Stops the pull-to-refresh spinner. It is posted either after REFRESH_DELAY or at once when a
     * device-list request ends.
     */
    private Runnable cancelPullRefleshRunnable = new Runnable() {
        @Override
        public void run() {
            mPullToRefreshView.setRefreshing(false);
        }
    };

    /**
     * No device is marked new by this constructor, but a marker left in the static addSerial by an
     * earlier page still applies.
     */
    public HomePage(Context context) {
        super(context);
        userInfo = SPJsonUtil.getCurrentUser();
        init();
    }

    /**
     * Stores serialnum as the newly added device before init, so the next list build flags its
     * card and doUpdate takes the added-device greeting.
     */
    public HomePage(Context context, String serialnum) {
        super(context);
        addSerial = serialnum;
        userInfo = SPJsonUtil.getCurrentUser();
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_main1;
    }

    /**
     * Hides the base page's top bar, because this layout draws its own title_bar.
     */
    @Override
    protected void setTopBarStyleImp(LinearLayout linearLayout, ImageButton imageButton, ImageButton imageButton1, TextView textView) {
        linearLayout.setVisibility(GONE);
    }

    @Override
    protected void onBackgroundChangeImp(View view) {
    }

    @Override
    public void findView() {
        screenWidth = ViewUtils.getWidth(QuantumApplication.getQuantumContext());
        screenHeigth = ViewUtils.getHeight(QuantumApplication.getQuantumContext());
        // Keeps a reference to the shared instance. Later replies are copied into it field by
        // field instead of replacing it, so this reference and the lock taken on it stay the same
        // object.
        masterSlaveData = DeviceInformation.getInstance().getMasterSlaveData();
        home_title_left_layout = (LinearLayout) findViewById(R.id.home_title_left_layout);
        home_title_right_layout = (LinearLayout) findViewById(R.id.home_title_right_layout);
        home_background = (ImageView) findViewById(R.id.home_background);
        home_internet_icon = (ImageView) findViewById(R.id.home_internet_icon);
        home_things_icon = (ImageView) findViewById(R.id.home_things_icon);
        title_menu_right = (ImageView) findViewById(R.id.title_menu_right);
        title_menu_left = (ImageView) findViewById(R.id.title_menu_left);
        status_txt = (TextView) findViewById(R.id.status_txt);
        device_count = (TextView) findViewById(R.id.device_count);
        welcome_txt = (robotoFont_Reqular) findViewById(R.id.welcome_txt);
        final Configuration config = getContext().getResources().getConfiguration();
        // The language code is compared without regard to case: Korean gets the middle text size,
        // every other language the extra-large size.
        if (!config.locale.getLanguage().equalsIgnoreCase("ko")) {
            welcome_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_xlarge_size));
        } else {
            welcome_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_middle_size));
        }
        // An UNSPECIFIED spec with size 0 lets each icon report its natural size before layout.
        // The results are only logged.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        home_internet_icon.measure(w, h);
        home_things_icon.measure(w, h);
        ConstantClass.printForLog(getClass(), "home_internet Width() = " + home_internet_icon.getMeasuredWidth() + ",thing width=" + home_things_icon.getMeasuredWidth() + ",screenWidth=" + screenWidth +
                ",screenHeigth=" + screenHeigth);
        Glide.with(getContext()).load(R.drawable.gr_home_bg).fitCenter().into(home_background);
        top_bat_text = (TextView) findViewById(R.id.title_menu_txt);
        main_layout = findViewById(R.id.main_layout);
        home_root = (RelativeLayout) findViewById(R.id.home_root);
        thing_range = (RelativeLayout) findViewById(R.id.thing_range);
        quantum_line = (LinearLayout) findViewById(R.id.quantum_line);
        title_bar = (LinearLayout) findViewById(R.id.title_bar);
        home_internet_card = (FrameLayout) findViewById(R.id.home_internet_card);
        home_things_card = (FrameLayout) findViewById(R.id.home_things_card);

        // Only a screen exactly 1440 px wide and less than 2400 px tall gets these equal-weight
        // card params. Each card has the outer margin on its outside edge and the same bottom
        // margin.
        if (screenWidth==1440&&screenHeigth<2400){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins((int) getResources().getDimension(R.dimen.home_new_padding), 0, 0, (int) getResources().getDimension(R.dimen.nick_redline));
            lp.weight = 1.0f;
            home_internet_card.setLayoutParams(lp);

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp2.setMargins(0, 0, (int) getResources().getDimension(R.dimen.home_new_padding), (int) getResources().getDimension(R.dimen.nick_redline));
            lp2.weight = 1.0f;
            home_things_card.setLayoutParams(lp2);
        }

        // Cached references to shared device data from DeviceInformation.
        addSlaveData = DeviceInformation.getInstance().getAddSlaveData();
        slaverListData = DeviceInformation.getInstance().getSearchSlaverDevice();
        // The layout and the icon in each title area are both registered, and onClick maps each
        // pair to the same action.
        home_title_left_layout.setOnClickListener(this);
        home_title_right_layout.setOnClickListener(this);
        title_menu_right.setOnClickListener(this);
        title_menu_left.setOnClickListener(this);
        thing_range.setOnClickListener(this);
        main_layout.setOnClickListener(this);
        layoautConfigure();
    }

    /**
     * Runs at the end of findView, because reScaleHeight measures views that findView has just
     * looked up.
     */
    private void layoautConfigure() {
        top_bat_text.setText(R.string.app_name);
        EasyUtils.setElevation(home_internet_card, (int) getResources().getDimension(R.dimen.xsmall_space));
        EasyUtils.setElevation(home_things_card, (int) getResources().getDimension(R.dimen.xsmall_space));
        reScaleHeight();
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // The refresh gesture itself sends no request; it only schedules the spinner stop. Fresh
        // data still comes from GetDeviceListData or the scanner.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.postDelayed(cancelPullRefleshRunnable, REFRESH_DELAY);

            }
        });
    }

    /**
     * Measures with UNSPECIFIED specs to get natural sizes before layout, then stores the main
     * height minus the title height in ConstantClass.mainpositiony.
     */
    private void reScaleHeight() {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        main_layout.measure(w, h);
        title_bar.measure(w, h);
        quantum_line.measure(w, h);
        int titleHeight = title_bar.getMeasuredHeight();
        int mainHeight = main_layout.getMeasuredHeight();
        int pathHeight = quantum_line.getMeasuredHeight();
        float f = ViewUtils.getHeight(getContext()) - titleHeight;
        // Only the main and title heights feed the stored value: for example, a main height of
        // 1800 and a title height of 150 store 1650.
        ConstantClass.mainpositiony = mainHeight - titleHeight;
    }

    /**
     * Sends the three requests one after another without waiting. Replies may arrive in any order,
     * so updateSlaveList and GetAdvanceData read whatever connect type GetInternetType has stored
     * by then.
     */
    @Override
    public void getConfiguration() {
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        GetInternetType();
        GetDeviceListData();
        GetAdvanceData();
    }

    /**
     * Shows the waiting page and fetches the advance settings; unlike GetDeviceListData, it does
     * not call startSetting first.
     */
    private void GetAdvanceData() {
        GetAdvanceCommand advanceCommand = new GetAdvanceCommand();
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(advanceCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(getClass(), "GetAdvanceCommand returnData=" + returnData);
                advanceData = JsonHelper.parseJson(returnData, AdvanceData.class);
                // Only a parsed reply with a success result is merged into the shared AdvanceData.
                // Empty strings and ports of zero or below are skipped, so they don't erase values
                // already held.
                if (advanceData != null && advanceData.result == Definitions.Result.SUCCESS) {
                    AdvanceData advanceInfo = DeviceInformation.getInstance().getAdvanceData();
                    if (advanceData.getDomainName().length() > 0) {
                        advanceInfo.setDomainName(advanceData.getDomainName());
                    }
                    if (advanceData.getIp().length() > 0) {
                        advanceInfo.setIp(advanceData.getIp());
                    }
                    // Of the merged fields, only the HUMAX domain is checked for null before its
                    // length is read.
                    if (advanceData.getDomainNameHumax() != null && advanceData.getDomainNameHumax().length() > 0) {
                        advanceInfo.setDomainNameHumax(advanceData.getDomainNameHumax());
                    }
                    if (advanceData.getRemotePort() > 0) {
                        advanceInfo.setRemotePort(advanceData.getRemotePort());
                    }
                    // Reloaded so that the save below writes the stored member's current name,
                    // password, remember flag and serial.
                    userInfo = SPJsonUtil.getCurrentUser();
                    ConstantClass.printForLog(getClass(), "GetAdvanceCommand  getMemberName() = " + userInfo.getMemberName() + ",domain=" + advanceData.getDomainName() + ",port=" + advanceData.getRemotePort());
                    // With a port above zero and either a domain or the HUMAX service type, the
                    // current user, reloaded just above, is saved again.
                    if ((advanceData.getDomainName().length() > 0 || advanceData.getServiceType() == Definitions.ServiceType.HUMAX) && advanceData.getRemotePort() > 0) {
                        SPJsonUtil.putAndApply(Definitions.SaveCommand.RE_GET_DDNS, userInfo.getMemberName(), userInfo.getPassword(), userInfo.getRemember(), userInfo.getSerialNum());
                    } else if (DeviceInformation.getInstance().getInternetData() != null &&
                            DeviceInformation.getInstance().getInternetData().getnConnectType() == 1 && advanceData.getServiceType() == Definitions.ServiceType.HUMAX && advanceData.getRemotePort() > 0) {
                        SPJsonUtil.putAndApply(Definitions.SaveCommand.RE_GET_DDNS, userInfo.getMemberName(), userInfo.getPassword(), userInfo.getRemember(), userInfo.getSerialNum());
                    }
                }
                // Requests here open the waiting page and close it on both outcomes.
                // Success hands over to startResetSettingFalseTimer, while failure calls
                // setSettingEnd directly, and every startSetting on this page is matched by one of
                // the two.
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                startResetSettingFalseTimer();
            }

            @Override
            public void onMasterDisconnected() {

            }

            @Override
            public void onSlaveDisconnected() {

            }

            @Override
            public void onFailure(OkHttpException oe) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                setSettingEnd();
            }
        });
    }

    /**
     * Never calls startSetting or its end calls. On success it leaves the waiting page as it is;
     * only a failure hides it.
     */
    private void GetInternetType() {
        GetIntenetCommand InternetCommand = new GetIntenetCommand();
        OkHttpManager.getInstance().configure(InternetCommand, new OkHttpListener() {
            @Override
            public void onMasterDisconnected() {

            }

            @Override
            public void onSlaveDisconnected() {

            }

            @Override
            public void onFailure(OkHttpException oe) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                switch (oe.getCode()) {
                    case 2:
                        break;
                }
            }

            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(HomePage.this.getClass(), "internetData = " + returnData);
                internetData = JsonHelper.parseJson(returnData, InternetInfoData.class);
                // Each field is copied into the instance held by DeviceInformation instead of
                // replacing it, so every holder of that instance sees the new connect type. A
                // failed parse or a non-success result leaves it unchanged.
                if (internetData != null && internetData.nresult == Definitions.Result.SUCCESS) {
                    InternetInfoData deviceInternet = DeviceInformation.getInstance().getInternetData();
                    deviceInternet.setStrWanIP(internetData.strWanIP);
                    deviceInternet.setStrLanIP(internetData.strLanIP);
                    deviceInternet.setStrStartIP(internetData.strStartIP);
                    deviceInternet.setStrEndIP(internetData.strEndIP);
                    deviceInternet.setnConnectType(internetData.nConnectType);
                    deviceInternet.setStrtoken(internetData.strtoken);
                    ConstantClass.printForLog(getClass(), "internetData onSuccess nConnectType = " + DeviceInformation.getInstance().getInternetData().getnConnectType());
                }
            }
        });

    }

    /**
     * Registers this page with TimerUp to repeat GetMasterSlaveSettingCommand, passing 10000.
     * Replies come back through onScan together with the command class.
     */
    @Override
    public void startScanner() {
        TimerUp.getInstance().setScannerListener(new GetMasterSlaveSettingCommand(), this, 10000);
    }

    /**
     * Accepts only replies for GetMasterSlaveSettingCommand, and only while no edit is in
     * progress. Parsing and updating run on a new thread; the methods it calls post their view
     * changes back to the UI thread.
     */
    @Override
    public void onScan(final String data, Class className) {
        ConstantClass.printForLog(getClass(), "onScan data=" + data);
        if (!getIsSetting() && className.equals(GetMasterSlaveSettingCommand.class)) {
            ConstantClass.printForLog(getClass(), "onScan update");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MasterSlaveData returnMaster = JsonHelper.parseJson(data, MasterSlaveData.class);
                    // masterSlaveData is the shared instance from DeviceInformation and serves as
                    // the lock between polling and full loads. It is assigned in findView, which
                    // must run before either path, because synchronizing on null throws
                    // NullPointerException. A reply that does not parse, or has no master, leaves
                    // everything unchanged.
                    synchronized (masterSlaveData) {
                        if (returnMaster != null && returnMaster.getMaster() != null) {
                            masterSlaveData.setMaster(returnMaster.getMaster());
                            masterSlaveData.setSlaver(returnMaster.getSlaver());
                            masterSlaveData.setDeviceCount(returnMaster.getDeviceCount());
                            masterSlaveData.setInternetDisconnected(returnMaster.getInternetDisconnected());
                            masterSlaveData.setSlaveDisconnected(returnMaster.isSlaveDisconnected());
                            // The poll path passes the parsed reply to doUpdate and never calls
                            // CreatMasterSlaverList, so it refreshes the existing adapter instead
                            // of building a new one.
                            doUpdate(returnMaster);
                            updateSlaveList();
                            updateView();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Full load. It marks a setting in progress; on a usable reply it updates the shared data,
     * rebuilds the card list with a new adapter, and stops the pull spinner at once.
     */
    public void GetDeviceListData() {
        ConstantClass.printForLog(getClass(), "GetDeviceListData");
        startSetting();
        OkHttpManager.getInstance().configure(new GetMasterSlaveSettingCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                MasterSlaveData returnMaster = JsonHelper.parseJson(returnData, MasterSlaveData.class);
                // Locks masterSlaveData and then, inside updateSlaveList, devicelist; onScan takes
                // the two locks in the same order.
                synchronized (masterSlaveData) {
                    if (returnMaster != null && returnMaster.getMaster() != null) {
                        masterSlaveData.setMaster(returnMaster.getMaster());
                        masterSlaveData.setSlaver(returnMaster.getSlaver());
                        masterSlaveData.setDeviceCount(returnMaster.getDeviceCount());
                        masterSlaveData.setInternetDisconnected(returnMaster.getInternetDisconnected());
                        masterSlaveData.setSlaveDisconnected(returnMaster.isSlaveDisconnected());
                        ConstantClass.printForLog(getClass(), "masterSlaveData.getMaster().getLocation() = " + masterSlaveData.getMaster().getLocation() + ",returnData=" + returnData);
                        doUpdate(masterSlaveData);
                        updateSlaveList();
                        CreatMasterSlaverList();
                        updateView();
                        // Removing the pending delayed stop before posting a new one keeps the
                        // stop from running again after REFRESH_DELAY.
                        handler.removeCallbacks(cancelPullRefleshRunnable);
                        handler.post(cancelPullRefleshRunnable);
                    }
                }
                // Also runs when the reply has no master, so a successful request releases the
                // setting flag in both cases.
                startResetSettingFalseTimer();
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onMasterDisconnected() {

            }

            @Override
            public void onSlaveDisconnected() {

            }

            @Override
            public void onFailure(OkHttpException oe) {
                // On failure the setting flag, the waiting page and the pull spinner are all
                // released at once.
                setSettingEnd();
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                handler.removeCallbacks(cancelPullRefleshRunnable);
                handler.post(cancelPullRefleshRunnable);
            }
        });
    }

    /**
     * The caller must make sure masterSlaveData holds a master, because getMaster is dereferenced
     * without a check; both callers test this first.
     */
    private void updateSlaveList() {
        synchronized (devicelist) {
            // A master whose model name is E10 sends the media-share broadcast on every rebuild,
            // including each poll.
            if (masterSlaveData.getMaster().getModelName().equals("E10")) {
                BroadcastUtils.onBroadcast().setAction("com.galrifen.media_share").broadcast(QuantumApplication.getQuantumContext());
            }

            // Clearing and refilling keeps positions aligned with the data: position 0 is the
            // master, and each position p above 0 is slave p minus 1. setLocationCommand relies on
            // this mapping.
            devicelist.clear();
            devicelist.add(new QuantumSet(masterSlaveData.getMaster().getModelName()).
                    setDeviceConnectStatus(masterSlaveData.getMaster().getConnectStatus()).
                    setSignal(masterSlaveData.getMaster().getRssi()).setNew(0).
                    setProfile(0).
                    setMaster(1).
                    setSerialNo(masterSlaveData.getMaster().getSerialNum()).
                    setLocationRoom(masterSlaveData.getMaster().getLocation()).
                    setBand(masterSlaveData.getMaster().getBand()));

            if (masterSlaveData.getSlaver() != null) {
                for (int i = 0; i < masterSlaveData.getSlaver().size(); i++) {
                    // Only the slave whose serial equals addSerial is flagged new: with three
                    // slaves and the second one matching, positions 1 to 3 get new flags 0, 1 and
                    // 0.
                    int isNew = 0;
                    if (addSerial != null && addSerial.equals(masterSlaveData.getSlaver().get(i).getSerialNum())) {
                        isNew = 1;
                    }
                    // setProfile gets the slave's index in the slaver list, so the first slave has
                    // profile 0, the same as the master.
                    devicelist.add(new QuantumSet(masterSlaveData.getSlaver().get(i).getModelName()).
                            setDeviceConnectStatus(masterSlaveData.getSlaver().get(i).getConnectStatus()).
                            setDeviceInternetStatus(masterSlaveData.getSlaver().get(i).getInternetStatus()).
                            setSignal(masterSlaveData.getSlaver().get(i).getRssi()).
                            setPairStatus(masterSlaveData.getSlaver().get(i).getPairState()).
                            setNew(isNew).
                            setProfile(i).
                            setMaster(0).
                            setSerialNo(masterSlaveData.getSlaver().get(i).getSerialNum()).
                            setLocationRoom(masterSlaveData.getSlaver().get(i).getLocation()).
                            setBand(masterSlaveData.getSlaver().get(i).getBand()));
                }
            }
            // The ADD card is left out when the connect type is 1, so the shared internet data
            // must already exist when the list is built.
            if (DeviceInformation.getInstance().getInternetData().getnConnectType() != 1) {
                devicelist.add(new QuantumSet("ADD"));
            }
            ConstantClass.printForLog(getClass(), "updateSlaveList .......");
        }
    }

    private void CreatMasterSlaverList() {
        synchronized (QuantumAdapter.class) {
            // quantum_list is null only before the first call. addItemDecoration therefore stays
            // true for that call and becomes false afterwards, so the spacing decoration is added
            // once instead of one more per reload.
            if (quantum_list != null) {
                addItemDecoration = false;
            }
            quantum_list = (CustomRecyclerView) findViewById(R.id.quantum_list);
            quantum_list.setScrollable(true);
            // Every full load builds a new adapter over the same devicelist.
            adapter = new QuantumAdapter(this, getContext(), devicelist);
            widthMarginPadding = (int) getResources().getDimension(R.dimen.xspace);
            widthBetweenPadding = (int) getResources().getDimension(R.dimen.small_space);
        }
        // Attaching the adapter and layout manager is posted to the view's thread. The
        // QuantumAdapter.class lock keeps quantum_list, adapter and the flag from changing between
        // their assignment above and their use here.
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (QuantumAdapter.class) {
                    quantum_list.setAdapter(adapter);
                    quantum_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    if (addItemDecoration)
                        quantum_list.addItemDecoration(new QuantumItemDecoration(QuantumItemDecoration.HORIZONTAL_LIST, widthMarginPadding, widthBetweenPadding));
                }
            }
        });
        // Change animations are turned off, so notifyItemChanged redraws a card in place instead
        // of cross-fading it.
        quantum_list.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemAnimator itemAnimator = quantum_list.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    private QuantumAdapter adapter;

    private MasterSlaveData masterSlaveData;

    private CustomRecyclerView quantum_list;

    private SlaverListData slaverListData;

    boolean addItemDecoration = true;

    /**
     * While addSerial is set, the added-device variant writes the greeting; otherwise the second
     * line shows the internet state.
     */
    private void doUpdate(final MasterSlaveData returnMaster) {
        if (addSerial != null) {
            doUpdateNew(returnMaster);
        } else {
            dcount = String.valueOf(returnMaster.getDeviceCount());
            List<MemberBaseInfo> memberBaseInfos = SPJsonUtil.get(QuantumApplication.getQuantumContext());
            // If several saved members match the device serial, the last one with a name wins. A
            // login type of 1 then replaces it with the device's own member name.
            for (MemberBaseInfo member : memberBaseInfos) {
                if (member.getSerialNum().equals(DeviceInformation.getInstance().getQuantumDevice().getDeviceSerial())) {
                    if (member.getMemberName() != null) {
                        accountName = member.getMemberName();
                    }
                }
            }

            if (DeviceInformation.getInstance().getQuantumDevice().getLoginType() == 1) {
                accountName = DeviceInformation.getInstance().getQuantumDevice().getMemberName();
            }

            String gmt = TimeUtils.getCurrentGMT();
            ConstantClass.printForLog(getClass(), "============>gmt = " + gmt);
            TimeZone timeZone = TimeZone.getTimeZone(gmt);

            // The third space-separated token of the time string is read as hour:minute, so a
            // token of 7:05 gives hour 7 and minute 5.
            String[] currenttime = TimeUtils.getTimeByTimeZone(timeZone, false).split(" ");
            int hour = Integer.valueOf(currenttime[2].substring(0, currenttime[2].indexOf(":")));
            int minue = Integer.valueOf(currenttime[2].substring(currenttime[2].indexOf(":") + 1, currenttime[2].length()));
            // AM after 5:00 gives good morning, and up to 5:00 gives hello. PM from 6:01 to 11:59
            // gives good evening; 6:00, 12:01 onwards and hours 1 to 5 give good afternoon. For
            // example, 3:15 PM falls through to the hour-below-12 branch and gives good afternoon.
            if (TimeUtils.getTimeByTimeZone(timeZone, false).contains("AM")) {
                if (hour > 5 || (hour == 5 && minue > 0)) {
                    Hello = getResources().getString(R.string.good_morning);
                } else if (hour == 5 && minue == 0) {
                    Hello = getResources().getString(R.string.hello);
                } else if (hour < 5) {
                    Hello = getResources().getString(R.string.hello);
                }
            } else if (TimeUtils.getTimeByTimeZone(timeZone, false).contains("PM")) {
                if ((hour > 6 && hour < 12) || (hour == 6 && minue > 0)) {
                    Hello = getResources().getString(R.string.good_evening);
                } else if ((hour == 6 && minue == 0) || (hour == 12 && minue > 0)) {
                    Hello = getResources().getString(R.string.good_afternoon);
                } else if (hour < 12) {
                    Hello = getResources().getString(R.string.good_afternoon);
                }
            }

            // The text is set in a posted runnable, because this method is also reached from the
            // scan thread started in onScan.
            post(new Runnable() {
                @Override
                public void run() {
                    // internetDisconnected of 0 shows online with the connected-count line. A
                    // value above 0 shows offline with the disconnected text, and a negative value
                    // shows offline with an empty second line.
                    status_txt.setText(returnMaster.getInternetDisconnected() == 0 ? R.string.online : R.string.offline);
                    device_count.setText(dcount);
                    String wel_tip1 =  Hello + ", " + accountName;
                    String wel_connected = String.format(dcount + " " + getResources().getString(R.string.home_status_connected));
                    String wel_tip2 = "";
                    if (returnMaster.getInternetDisconnected() == 0) {
                        wel_tip2 = wel_connected;
                    } else if (returnMaster.getInternetDisconnected() > 0) {
                        wel_tip2 = getResources().getString(R.string.home_status_disconnected);
                    }
                    welcome_txt.setReFitText(wel_tip1 + "\n" + wel_tip2, TextView.BufferType.NORMAL);
                    ConstantClass.printForLog(getClass(), "welcome_txt = " + welcome_txt.getText().toString());
                }
            });

        }
    }

    /**
     * Uses the same account and greeting rules as doUpdate, but the second line is always the
     * added-device text, whatever the internet state. Status and count are still updated.
     */
    private void doUpdateNew(final MasterSlaveData returnMaster) {
        List<MemberBaseInfo> memberBaseInfos = SPJsonUtil.get(QuantumApplication.getQuantumContext());
        dcount = String.valueOf(returnMaster.getDeviceCount());
        for (MemberBaseInfo member : memberBaseInfos) {
            if (member.getSerialNum().equals(DeviceInformation.getInstance().getQuantumDevice().getDeviceSerial())) {
                if (member.getMemberName() != null) {
                    accountName = member.getMemberName();
                }
            }
        }
        if (DeviceInformation.getInstance().getQuantumDevice().getLoginType() == 1) {
            accountName = DeviceInformation.getInstance().getQuantumDevice().getMemberName();
        }

        String gmt = TimeUtils.getCurrentGMT();
        ConstantClass.printForLog(getClass(), "============>gmt = " + gmt);
        TimeZone timeZone = TimeZone.getTimeZone(gmt);

        String[] currenttime = TimeUtils.getTimeByTimeZone(timeZone, false).split(" ");
        int hour = Integer.valueOf(currenttime[2].substring(0, currenttime[2].indexOf(":")));
        int minue = Integer.valueOf(currenttime[2].substring(currenttime[2].indexOf(":") + 1, currenttime[2].length()));
        if (TimeUtils.getTimeByTimeZone(timeZone, false).contains("AM")) {
            if (hour > 5 || (hour == 5 && minue > 0)) {
                Hello = getResources().getString(R.string.good_morning);
            } else if (hour == 5 && minue == 0) {
                Hello = getResources().getString(R.string.hello);
            } else if (hour < 5) {
                Hello = getResources().getString(R.string.hello);
            }
        } else if (TimeUtils.getTimeByTimeZone(timeZone, false).contains("PM")) {
            if ((hour > 6 && hour < 12) || (hour == 6 && minue > 0)) {
                Hello = getResources().getString(R.string.good_evening);
            } else if ((hour == 6 && minue == 0) || (hour == 12 && minue > 0)) {
                Hello = getResources().getString(R.string.good_afternoon);
            } else if (hour < 12) {
                Hello = getResources().getString(R.string.good_afternoon);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                status_txt.setText(returnMaster.getInternetDisconnected() == 0 ? R.string.online : R.string.offline);
                device_count.setText(dcount);
                String wel_tip1 = Hello + ", " + accountName;
                String wel_tip2 = getResources().getString(R.string.home_status_added);
                welcome_txt.setReFitText(wel_tip1 + "\n" + wel_tip2, TextView.BufferType.NORMAL);
                ConstantClass.printForLog(getClass(), "============>welcome_txt  new= " + welcome_txt.getText().toString());
            }
        });

    }

    @Override
    protected void onClickedTitleBarLeftButton() {

    }

    @Override
    protected void onClickedTitleBarRightButton() {

    }

    @Override
    protected void onClickedOthersImp(int i) {

    }

    @Override
    public void onRootViewClick(int i) {

    }

    /**
     * Long-pressing any card except the master at position 0 sets it to card status 1 and redraws
     * only that card. A card already at status 1 is left alone.
     */
    @Override
    public void onRootViewLongClick(int i) {
        if (adapter != null) {
            QuantumSet quantumSet = BaseAdapterHelper.getListItem(adapter.getCollection(), i);
            ConstantClass.printForLog(getClass(), "onRootViewLongClick position=" + i + ",getInfoPosition" + adapter.getInfoPosition());
            if (quantumSet != null && quantumSet.getDeviceCardStatus() != 1 && i != 0) {
                quantumSet.setCardStatus(1);
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onSpecificViewClick(int id, final int position) {
        QuantumSet quantumSet = BaseAdapterHelper.getListItem(adapter.getCollection(), position);
        if (adapter != null) {
            switch (id) {
                case R.id.quantum_add:
                    // Stops the scanner and resets the retry counter before leaving, then asks the
                    // main frame by broadcast to open the add start page.
                    TimerUp.getInstance().removeScanner(false);
                    ConstantClass.retryFail = 0;
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next").putExtra("page.key", ConstantClass.HomeIcons.hAddStart).broadcast(getContext());
                    break;
                case R.id.device_list_info:
                    if (quantumSet != null) {
                        // Opening the info panel of the newly added card clears the static marker,
                        // so later updates drop its new flag and the added greeting.
                        if (addSerial != null && quantumSet.getSerialNo().equals(addSerial)) {
                            addSerial = null;
                            quantumSet.setNew(0);
                        }
                        // Info position value 1 opens the panel for this card; setLocationCommand
                        // sets it back to 0 after a successful save.
                        adapter.setInfoPosition(position, 1);
                    }
                    break;
                case R.id.info_cacel:
                    if (quantumSet != null) {
                        // The info_cacel button sends the currently selected location through
                        // setLocationCommand.
                        setLocationCommand(position);
                    }
                    break;
                case R.id.home_delete_main:
                    if (quantumSet != null) {
                        List<QuantumSet> sets = adapter.getCollection();
                        ConstantClass.printForLog(getClass(), "home_delete_main position=" + position + ",size=" + sets.size());
                        // Position 0, the master, is never offered for deletion. The dialog gets
                        // the index and a type chosen by connect type: bridge for 1, dynamic
                        // otherwise.
                        if (position != 0 && position != sets.size()) {
                            if (DeviceInformation.getInstance().getInternetData().getnConnectType() == 1) {
                                BroadcastUtils.onBroadcast().setAction("open.dialog").
                                        putExtra("delete.index", position).
                                        putExtra("slave.delete", "bridge.delete").broadcast(getContext());
                            } else {
                                BroadcastUtils.onBroadcast().setAction("open.dialog").
                                        putExtra("delete.index", position).
                                        putExtra("slave.delete", "dynamic.delete").broadcast(getContext());
                            }
                            ConstantClass.printForLog(getClass(), "home_delete_main position=" + position + ",type=" + (DeviceInformation.getInstance().getInternetData().getnConnectType() == 1 ? "bridge.delete" : "dynamic.delete"));
                        }
                    }
                    break;

                case R.id.home_delete_icon:
                    if (quantumSet != null) {
                        // Returns a card from status 1, which a long press sets, to status 0.
                        quantumSet.setCardStatus(0);
                        adapter.notifyItemChanged(position);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the card's model name, serial and the adapter's selected location. On success it
     * writes that location into devicelist and into the matching master or slave entry, using the
     * position mapping built by updateSlaveList.
     */
    private void setLocationCommand(final int position) {
        ConstantClass.printForLog(getClass(), "setLocationCommand position=" + position + ",getDeviceName=" + devicelist.get(position).getDeviceName() + ",getSerialNo=" + devicelist.get(position).getSerialNo() + ",getSelectItem=" + adapter.getSelectItem());
        synchronized (devicelist) {
            SetSlaveCommand setSlaveCommand = new SetSlaveCommand(devicelist.get(position).getDeviceName(), devicelist.get(position).getSerialNo(), adapter.getSelectItem());
            EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
            startSetting();
            OkHttpManager.getInstance().configure(setSlaveCommand, new OkHttpListener() {
                @Override
                public void onSuccess(String returnData) {
                    synchronized (devicelist) {
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                        devicelist.get(position).setLocationRoom(adapter.getSelectItem());
                        if (position == 0) {
                            masterSlaveData.getMaster().setLocation(adapter.getSelectItem());
                        } else {
                            // Position 2, for example, updates slave index 1.
                            masterSlaveData.getSlaver().get(position - 1).setLocation(adapter.getSelectItem());
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setInfoPosition(position, 0);
                            }
                        });
                        // Releases the setting flag only after the shared data is updated, so a
                        // poll that follows sees the new location.
                        startResetSettingFalseTimer();
                    }
                }

                @Override
                public void onMasterDisconnected() {

                }

                @Override
                public void onSlaveDisconnected() {

                }

                @Override
                public void onFailure(OkHttpException oe) {
                    EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                    setSettingEnd();
                }
            });
        }
    }

    @Override
    public void onSpecificViewLongClick(View view, int i, int i1) {

    }

    /**
     * Copies devicelist into the adapter on the UI thread under the list lock, so a scan thread
     * cannot clear the list halfway through the copy. Before the first full load creates the
     * adapter, it does nothing.
     */
    private void updateView() {
        ConstantClass.printForLog(getClass(), "quantum_list ======");
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (devicelist) {
                        if (adapter != null)
                            adapter.updateListWithNotify(devicelist);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    @Override
    public void onBackPress() {
        // Back on the home page asks the hosting activity, by broadcast, to finish.
        BroadcastUtils.onBroadcast().setAction("activity.finish").broadcast(getContext());
    }

    /**
     * Deletes a slave by model name and serial. On success the waiting page stays visible while
     * GetDeviceListData reloads on the UI thread; that reload starts its own setting and hides the
     * page when it ends.
     */
    public void removeItem(final int index, String deviceName, String serial) {
        ConstantClass.printForLog(getClass(), "removeItem position=" + index + ",model=" + deviceName + ",serial=" + serial);
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        startSetting();
        DeleteSlaveCommand deleteSlaveCommand = new DeleteSlaveCommand(deviceName, serial);
        OkHttpManager.getInstance().configure(deleteSlaveCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(getClass(), "removeItem onSuccess returnData=" + returnData);
                DeviceInformation.getInstance().getMasterSlaveData().getSlaver();
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
                            GetDeviceListData();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Releases the flag taken at the start of this request; the reload holds its own.
                startResetSettingFalseTimer();
            }

            @Override
            public void onMasterDisconnected() {

            }

            @Override
            public void onSlaveDisconnected() {

            }

            @Override
            public void onFailure(OkHttpException oe) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                setSettingEnd();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The right title pair opens the system page, the left pair sends hide.side.menu, and
        // thing_range opens the more page. main_layout is registered but falls to default, so its
        // clicks are taken with no action.
        switch (view.getId()) {
            case R.id.home_title_right_layout:
            case R.id.title_menu_right:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.system.page").putExtra("page.key", ConstantClass.SystemIcons.sSystem).broadcast(getContext());
                break;
            case R.id.home_title_left_layout:
            case R.id.title_menu_left:
                BroadcastUtils.onBroadcast().setAction("hide.side.menu").broadcast(getContext());
                break;
            case R.id.thing_range:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next").putExtra("page.key", ConstantClass.HomeIcons.hMore).broadcast(getContext());
                break;
            default:
                break;
        }
    }
}
