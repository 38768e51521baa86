package com.galrifen.menu.home.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;
import com.ns.greg.library.fasthook.BaseRunnable;
import com.ns.greg.library.fasthook.BaseThreadTask;
import com.ns.greg.library.fasthook.functions.BaseRun;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.home.GetClientSettingsCommand;
import com.galrifen.http.module.home.SetDevicePauseTimeCommand;
import com.galrifen.http.module.home.SetDeviceTypeCommand;
import com.galrifen.http.module.internet.SetReserveCommand;
import com.galrifen.http.module.system.GetSystemInfoCommand;
import com.galrifen.json.home.ConnectedListData;
import com.galrifen.json.home.DeviceClientSettingData;
import com.galrifen.json.system.SystemInfoData;
import com.galrifen.menu.BaseDeviceDataSet;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.home.dataset.ConnectedDevice;
import com.galrifen.menu.home.dataset.PersonalDeviceData;
import com.galrifen.menu.parental.dataset.ParentalRuleDataSet;
import com.galrifen.menu.parental.dataset.ParentalSelectedData;
import com.galrifen.menu.qos.dataset.QosSelectedData;
import com.galrifen.thread.TaskPool;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.TimeUtils;
import com.galrifen.widget.robototextview.robotoFont_Reqular;
import com.galrifen.widget.scrollview.scroller;
import com.galrifen.widget.spinner.RobotoRegularSpinner;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.TimeZone;

import lib.handler.BaseHandler;
import lib.utils.BroadcastUtils;
import lib.utils.ViewUtils;

public class PersonalPage extends BasePage implements OverTheAir {

    /**
     * Label for the QoS priority; updatePriorityView writes Ultra, High or Normal into it.
     */
    private robotoFont_Reqular priorityTextView;
    private TextView deviceNameTextView;
    private TextView ipTextView;
    private TextView macTextView, operating_txt, personal_block_txt, personalmenutxt;
    private TextView pauseTimeTextView;
    private TextView blockedServiceCountTextView;

    /**
     * The page's model of the device. updateInit and updateData replace it with a new object,
     * command callbacks mutate it, and a countdown runnable keeps whichever instance it was
     * started with.
     */
    private PersonalDeviceData personalDevice;

    private ImageView personal_title_bg, type_select_btn;

    /**
     * Reference to the shared list in DeviceInformation; each callback re-reads it before writing,
     * so the page does not rely on this field staying current.
     */
    private ConnectedListData connectedListData;

    /**
     * The device this page was opened for; updateInit treats it as a ConnectedDevice or else casts
     * it to ParentalRuleDataSet, so any other subtype throws ClassCastException there.
     */
    private BaseDeviceDataSet target;

    private RobotoRegularSpinner typeNameTextView;
    private LinearLayout priority_txt;
    private ImageView typeIconImage;
    /**
     * Mirror of the reserved-IP flag: set from the model in updateInit and updateData, flipped on
     * a successful reserve command, then written back into personalDevice by setReserveIP.
     */
    private boolean enable;
    /**
     * Static, so one value is shared by every PersonalPage; the item listener and
     * updateBasicInfoView write it, and DeviceTypeAdapter.getView reads it to choose which row
     * gets the check mark.
     */
    private static int deviceType = 0;
    /**
     * Page kind; only when it equals ConstantClass.PersonalType.THINGS do the reserve and pause
     * callbacks also write into the shared connected-device list.
     */
    private int type;

    /**
     * The countdown currently on TaskPool, or null before the first start; startCountDownTask
     * replaces it.
     */
    private BaseThreadTask countDownTask;
    private String typeName;
    private Drawable deviceIcon;
    private scroller device_scroll;

    private Context context;
    private LinearLayout personal_start_block, personal_pause_time, personal_select_time;
    /**
     * Starts true and becomes false only once getCurrentTime gets a device date without "1970";
     * while true, sendPauseCommand refuses timed periods and opens a dialog, letting only ALWAYS
     * and 0 through.
     */
    private boolean defaulTtime = true;

    private ImageView personal_block_view;
    private RelativeLayout home_pesonal_root;
    private RelativeLayout device_name;
    /**
     * Receives UPDATE_PAUSE_TIME messages from the background countdown and sets the pause-time
     * text.
     */
    private final PersonalHandler handler;

    /**
     * Current pause-control state, one of the three constants below; updateBlockedView renders it.
     */
    @BlockedSate
    private int blockState = 0;
    /**
     * Count of QoS-prioritised clients from getConfiguration; 10 or more turns a tap on the QoS
     * row into a "max" dialog. Until the first response it stays 0, so navigation is allowed.
     */
    private int QosCount = 0;
    /**
     * Reserved-IP count from getConfiguration; 12 or more makes the reserve button open the "max"
     * dialog.
     */
    private int reserved = 0;
    /**
     * Parental count from getConfiguration; with blockServiceCounts it decides whether the
     * blocked-service and schedule pages open.
     */
    private int blockCounts = 0;
    private int blockServiceCounts = 0;

    /**
     * Device is paused: restart button shown with the countdown row.
     */
    private static final int PAUSE_STATE = 2;
    /**
     * Not paused: only the pause button is shown.
     */
    private static final int UN_PAUSE_STATE = 0;
    /**
     * Choosing a duration: the 30M, 1H, 1H30M, 2H and Always buttons are shown.
     */
    private static final int SET_PAUSE_TIME_STATE = 1;
    /**
     * Reserved-IP value that means no reservation; sent to clear one and compared against in
     * updateData.
     */
    private static final String NON_RESERVED = "0.0.0.0";
    /**
     * Message.what used between PauseTimeCountDownRunnable and PersonalHandler.
     */
    private static final int UPDATE_PAUSE_TIME = 0;

    private LinearLayout titleBar;

    /**
     * target and type must be set before init runs, since the rendering reached from findView
     * reads both.
     */
    public PersonalPage(Context context, BaseDeviceDataSet target, int type) {
        super(context);
        this.context = context;
        this.target = target;
        this.type = type;
        // Created before init so the handler is already set if rendering starts a countdown, which
        // passes it to the runnable.
        handler = new PersonalHandler(this);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_personal;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton,
            TextView titleText) {
        // The shared top bar is hidden; the page draws its own title view, sized in findView.
        titleBar.setVisibility(View.GONE);
        this.titleBar = titleBar;
    }

    @Override
    protected void onBackgroundChangeImp(View rootView) {

    }

    @Override
    public void findView() {
        device_scroll = (scroller) findViewById(R.id.device_scroll);
        typeIconImage = (ImageView) findViewById(R.id.personal_type_icon);
        typeNameTextView = (RobotoRegularSpinner) findViewById(R.id.personal_type_name);
        deviceNameTextView = (TextView) findViewById(R.id.home_personal_name_txt);
        personalmenutxt = (TextView) findViewById(R.id.personal_menu_txt);
        ipTextView = (TextView) findViewById(R.id.home_personal_ip_txt);
        macTextView = (TextView) findViewById(R.id.home_personal_mac_txt);
        operating_txt = (TextView) findViewById(R.id.operating_txt);
        personal_block_txt = (TextView) findViewById(R.id.personal_block_txt);
        pauseTimeTextView = (TextView) findViewById(R.id.pause_time);
        personal_block_view = (ImageView) findViewById(R.id.personal_block_view);
        type_select_btn = (ImageView) findViewById(R.id.type_select_btn);
        personal_title_bg = (ImageView) findViewById(R.id.personal_title_bg);
        priorityTextView = (robotoFont_Reqular) findViewById(R.id.personal_priority_txt);
        ((TextView) findViewById(R.id.personal_priority_txt2)).setText(getContext().getString(R.string.priority));

        personal_start_block = (LinearLayout) findViewById(R.id.personal_start_block);
        personal_pause_time = (LinearLayout) findViewById(R.id.personal_pause_time);
        personal_select_time = (LinearLayout) findViewById(R.id.personal_select_time);
        priority_txt = (LinearLayout) findViewById(R.id.priority_txt);
        device_name = (RelativeLayout) findViewById(R.id.device_name);
        home_pesonal_root = (RelativeLayout) findViewById(R.id.home_pesonal_root);
        blockedServiceCountTextView = (TextView) findViewById(R.id.home_personal_blocked_service_count_txt);

        // The title view takes the full status-plus-bar height held in
        // ConstantClass.statustotalheight.
        RelativeLayout.LayoutParams LLparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ConstantClass.statustotalheight);
        findViewById(R.id.personal_title).setLayoutParams(LLparams);
        // The header below it starts under that height, so that the title covers none of it.
        View header = findViewById(R.id.personal_header);
        header.setPadding(0, ConstantClass.statustotalheight, 0, header.getPaddingBottom());

        // Title background fades in as the content scrolls: alpha is scrolled distance over the
        // scrollable range, so with content 1000dp, viewport 600dp and scroll 200dp it is 200 /
        // 400 = 0.5, reaching 1 at the bottom. The dp conversion cancels out in the ratio.
        device_scroll.setOnScrollListener((scrollY, height) -> {
            float scrollHeight = ViewUtils.convertPixelToDp(device_scroll.getChildAt(0).getHeight(), getContext());
            float heightDp = ViewUtils.convertPixelToDp(height, getContext());
            float scrollDp = ViewUtils.convertPixelToDp(scrollY, getContext());
            personal_title_bg.setAlpha(scrollDp / (scrollHeight - heightDp) * 1.0f);

        });
        // When the internet data's connect type reads 1, the QoS settings row gets no click
        // listener; updateBasicInfoView also hides the QoS and parental controls in that case.
        if (DeviceInformation.getInstance().getInternetData().getnConnectType() == 1) {
            findViewById(R.id.personal_qos_setting_root).setOnClickListener(null);
            findViewById(R.id.personal_bg_btn).setOnClickListener(null);
        } else {
            findViewById(R.id.personal_qos_setting_root).setOnClickListener(this);
            findViewById(R.id.personal_bg_btn).setOnClickListener(this);
        }
        findViewById(R.id.type_btn).setOnClickListener(this);
        findViewById(R.id.personal_menu_left).setOnClickListener(this);
        findViewById(R.id.personal_menu_right).setOnClickListener(this);
        findViewById(R.id.personal_menu_reserve).setOnClickListener(this);
        findViewById(R.id.personal_block_next).setOnClickListener(this);
        findViewById(R.id.personal_schedule_next).setOnClickListener(this);
        findViewById(R.id.personal_bg_btn).setOnClickListener(this);
        findViewById(R.id.name_next).setOnClickListener(this);
        findViewById(R.id.btn_30M).setOnClickListener(this);
        findViewById(R.id.btn_1H).setOnClickListener(this);
        findViewById(R.id.btn_1H30M).setOnClickListener(this);
        findViewById(R.id.btn_2H).setOnClickListener(this);
        findViewById(R.id.btn_Always).setOnClickListener(this);
        findViewById(R.id.top_background).setOnClickListener(this);
        personal_pause_time.setOnClickListener(this);
        personal_start_block.setOnClickListener(this);
        personal_select_time.setOnClickListener(this);
        device_name.setOnClickListener(this);
        home_pesonal_root.setOnClickListener(this);
        Resources res = getResources();
        // Order must match the position switch in addLinstener and in DeviceTypeAdapter.getView,
        // where position 0 is mobile through position 6 others.
        String[] spnTypeArr = { res.getString(R.string.mobile), res.getString(R.string.laptop),
                res.getString(R.string.desktop), res.getString(R.string.printer), res.getString(R.string.camera),
                res.getString(R.string.speaker), res.getString(R.string.others) };
        DeviceTypeAdapter deviceTypeAdapter = new DeviceTypeAdapter(context, R.layout.a_dropdown_roboto_regular,
                spnTypeArr);

        typeNameTextView.setAdapter(deviceTypeAdapter);
        addLinstener();
        updateInit();
    }

    /**
     * Builds a first model from the target alone, so the page can render before getConfiguration
     * answers. An UNKNOWN type is guessed from the device name by EasyUtils.getDeviceType; the
     * local deviceType shadows the static field, which updateBasicInfoView sets afterwards.
     */
    private void updateInit() {

        int deviceType;
        if (target.getDeviceType() == Definitions.Type.UNKNOWN) {
            deviceType = EasyUtils.getDeviceType(target.getName(), getContext());
        } else {
            deviceType = target.getDeviceType();
        }
        personalDevice = new PersonalDeviceData(deviceType, target.getName(), target.getMAC());
        String ip = null;
        // A ConnectedDevice supplies QoS priority and reserved flag; the ParentalRuleDataSet
        // branch sets only IP and connection status, leaving priority and reserved at
        // PersonalDeviceData's defaults until updateData.
        if (target instanceof ConnectedDevice) {
            ConnectedDevice data = (ConnectedDevice) target;
            personalDevice.setQosPriority(data.getQosPriority());
            personalDevice.setReserved(data.getReserve());
            enable = data.getReserve();
            ip = data.getIp();
            personalDevice.setIp(ip);
            personalDevice.setConnectionStatus(data.getConnectionStatus());
            ConstantClass.printForLog(this.getClass(),
                    "ConnectedDevice Priority=" + personalDevice.getQosPriority() + ",ip=" + ip);
        } else {
            ParentalRuleDataSet data = (ParentalRuleDataSet) target;
            ip = data.getIp();
            personalDevice.setIp(ip);
            personalDevice.setConnectionStatus(data.getConnectionStatus());

        }

        updateBasicInfoView();
    }

    /**
     * Touching the spinner turns the arrow up; returning false lets the spinner still handle the
     * touch and open its popup.
     */
    private void addLinstener() {

        typeNameTextView.setOnTouchListener((v, event) -> {

            type_select_btn.setImageResource(R.drawable.btn_arrow_up);

            return false;
        });

        typeNameTextView.setOnItemSelectedListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the spnTypeArr order. A position outside 0 to 6 leaves the
                // static deviceType unchanged, and setDeviceType is still called with that earlier
                // value.
                switch (position) {
                    case 0:
                        deviceType = Definitions.Type.MOBILE;
                        // setDeviceType below replaces this English text with the localized name
                        // from resources.
                        typeNameTextView.setText("Mobile");
                        break;
                    case 1:
                        deviceType = Definitions.Type.LAPTOP;
                        typeNameTextView.setText("Laptop");
                        break;
                    case 2:
                        deviceType = Definitions.Type.DESKTOP;
                        typeNameTextView.setText("Desktop");
                        break;
                    case 3:
                        deviceType = Definitions.Type.PRINTER;
                        typeNameTextView.setText("Printer");
                        break;
                    case 4:
                        deviceType = Definitions.Type.CAMERA;
                        typeNameTextView.setText("Camera");
                        break;
                    case 5:
                        deviceType = Definitions.Type.SPEAKER;
                        typeNameTextView.setText("Speaker");
                        break;
                    case 6:
                        deviceType = Definitions.Type.OTHERS;
                        typeNameTextView.setText("Others");
                        break;

                }
                setDeviceType(deviceType);
                typeNameTextView.dismissPop();

            }
        });
        // Closing the popup by any route turns the arrow back down.
        typeNameTextView.setOnDismissListener(() -> {

            type_select_btn.setImageResource(R.drawable.btn_arrow_down);

        });
    }

    @Override
    protected void onClickedTitleBarLeftButton() {

    }

    @Override
    protected void onClickedTitleBarRightButton() {

    }

    /**
     * Restores the click listeners that onClickedOthersImp sets to null after broadcasting
     * navigation to the QoS, blocked-service and schedule pages, applying the same connect-type
     * rule as findView for the QoS row.
     */
    @Override
    public void enablePage() {
        if (DeviceInformation.getInstance().getInternetData().getnConnectType() == 1) {
            findViewById(R.id.personal_qos_setting_root).setOnClickListener(null);
            findViewById(R.id.personal_bg_btn).setOnClickListener(null);
        } else {
            findViewById(R.id.personal_qos_setting_root).setOnClickListener(this);
            findViewById(R.id.personal_bg_btn).setOnClickListener(this);
        }

        findViewById(R.id.personal_block_next).setOnClickListener(this);
        findViewById(R.id.personal_schedule_next).setOnClickListener(this);

    }

    /**
     * Dispatches every click registered in findView: navigation and dialogs go out as broadcasts,
     * while pause and type changes send router commands.
     */
    @Override
    protected void onClickedOthersImp(int id) {
        switch (id) {
            case R.id.personal_menu_left:
                // The countdown is stopped before going back, so the task stops sending messages
                // for a page being left.
                stopCountDownTask();
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back")
                        .broadcast(getContext());
                break;
            case R.id.personal_bg_btn:
            case R.id.personal_qos_setting_root:
                if (personalDevice != null) {

                    // At 10 or more prioritised clients a limit dialog opens instead of the
                    // priority page.
                    if (QosCount >= 10) {
                        BroadcastUtils.onBroadcast().setAction("open.dialog")
                                .putExtra("personal.set", "personal.qos.max").broadcast(getContext());
                    } else {
                        QosSelectedData qosSelectedData = new QosSelectedData(personalDevice.getDeviceType(),
                                personalDevice.getName(), personalDevice.getMAC(), personalDevice.getConnectionStatus());
                        qosSelectedData.setPriority(personalDevice.getQosPriority());
                        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                                .putExtra("page.key", ConstantClass.QosPages.PRIORITY_PAGE)
                                .putExtra("personal.device", qosSelectedData).broadcast(getContext());
                        // Clearing both listeners keeps a second tap from broadcasting the
                        // navigation again; enablePage puts them back.
                        findViewById(R.id.personal_qos_setting_root).setOnClickListener(null);
                        findViewById(R.id.personal_bg_btn).setOnClickListener(null);
                    }
                }
                break;
            case R.id.personal_block_next:
                // Limit applies only when 12 or more parental entries exist and this device has no
                // blocked services: blockCounts 12 with blockServiceCounts 0 opens the dialog,
                // while blockServiceCounts 3 opens the page.
                if (blockCounts >= 12 && blockServiceCounts == 0) {
                    BroadcastUtils.onBroadcast().setAction("open.dialog")
                            .putExtra("personal.set", "personal.blocked.max").broadcast(getContext());
                } else {
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next").putExtra(
                            "page.key", ConstantClass.ParentalPages.BLOCKED_SERVICE_PAGE_EDIT)
                            .putExtra("select.device",
                                    new ParentalSelectedData(personalDevice.getDeviceType(), target.getName(),
                                            target.getMAC(), personalDevice.getConnectionStatus()))
                            .broadcast(getContext());
                    // Cleared so that repeated taps cannot stack pages; enablePage restores it.
                    findViewById(R.id.personal_block_next).setOnClickListener(null);
                }
                break;
            case R.id.personal_schedule_next:
                // Same limit rule as the blocked-service branch above.
                if (blockCounts >= 12 && blockServiceCounts == 0) {
                    BroadcastUtils.onBroadcast().setAction("open.dialog")
                            .putExtra("personal.set", "personal.blocked.max").broadcast(getContext());
                } else {
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next").putExtra(
                            "page.key", ConstantClass.ParentalPages.TIME_SCHEDULE_PAGE_EDIT)
                            .putExtra("select.device",
                                    new ParentalSelectedData(personalDevice.getDeviceType(), target.getName(),
                                            target.getMAC(), personalDevice.getConnectionStatus()))
                            .broadcast(getContext());
                    findViewById(R.id.personal_schedule_next).setOnClickListener(null);
                }

                break;
            case R.id.btn_30M:
                sendPauseCommand(Definitions.PausePeriod.MINUTES_30);
                break;
            case R.id.btn_1H:
                sendPauseCommand(Definitions.PausePeriod.MINUTES_60);
                break;
            case R.id.btn_1H30M:
                sendPauseCommand(Definitions.PausePeriod.MINUTES_90);
                break;
            case R.id.btn_2H:
                sendPauseCommand(Definitions.PausePeriod.MINUTES_120);
                break;
            case R.id.btn_Always:
                sendPauseCommand(Definitions.PausePeriod.ALWAYS);
                break;
            // Tapping cycles UN_PAUSE to SET_PAUSE_TIME and back, showing or hiding the duration
            // buttons. In PAUSE_STATE it sends period 0 to resume, and blockState changes only
            // when that command succeeds, so the redraw here leaves the paused view in place until
            // then.
            case R.id.personal_start_block:
                if (blockState == UN_PAUSE_STATE) {
                    blockState = SET_PAUSE_TIME_STATE;
                } else if (blockState == SET_PAUSE_TIME_STATE) {
                    blockState = UN_PAUSE_STATE;
                } else if (blockState == PAUSE_STATE) {
                    sendPauseCommand(0);
                }
                updateBlockedView();
                break;
            case R.id.device_name:
            case R.id.name_next:

                // The name page receives personalDevice under "personal.device"; a rename comes
                // back through updateDeviceName.
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.HomeIcons.hName)
                        .putExtra("personal.device", personalDevice).broadcast(getContext());
                break;
            case R.id.personal_menu_right:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page")
                        .broadcast(getContext());
                break;
            case R.id.personal_menu_reserve:

                // At 12 or more reservations the limit dialog opens; otherwise the dialog gets
                // this IP and the current flag as 1 or 0, and setReserveIPCommand performs the
                // change.
                if (reserved >= 12) {
                    BroadcastUtils.onBroadcast().setAction("open.dialog")
                            .putExtra("personal.set", "personal.reserved.max").broadcast(getContext());
                } else {
                    BroadcastUtils.onBroadcast().setAction("open.dialog")
                            .putExtra("personal.set", personalDevice.getIp())
                            .putExtra("reserve.enable", !personalDevice.isReserved() ? 0 : 1)
                            .broadcast(getContext());
                }
                break;
            case R.id.type_btn:
                // Toggles the type popup and keeps the arrow icon in step with it.
                if (typeNameTextView.isPopping()) {
                    type_select_btn.setImageResource(R.drawable.btn_arrow_down);
                    typeNameTextView.dismissPop();
                } else {
                    type_select_btn.setImageResource(R.drawable.btn_arrow_up);
                    typeNameTextView.showPop();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Toggles the reservation: an unreserved device sends its current IP as the reserved IP, a
     * reserved one sends NON_RESERVED to clear it. The waiting page is shown until the router
     * answers; on failure it is hidden and enable and the model stay as they were.
     */
    public void setReserveIPCommand() {
        SetReserveCommand setReserveCommand = new SetReserveCommand();
        setReserveCommand.setName(personalDevice.getName());
        setReserveCommand.setMac(personalDevice.getMAC());
        setReserveCommand.setType(personalDevice.getDeviceType());

        Log.e("setcommand", "personalDevice.isReserved() = " + personalDevice.isReserved());

        if (!personalDevice.isReserved()) {
            setReserveCommand.setReservedIP(personalDevice.getIp());
        } else {
            setReserveCommand.setReservedIP(NON_RESERVED);
        }
        // The current time goes in the command as a decimal string.
        setReserveCommand.setTime(String.valueOf(TimeUtils.getCurrentTime()));
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(setReserveCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());

                // Flipped in the callback before posting, so the posted runnable reads the new
                // value for the button and the model.
                enable = !enable;

                post(new Runnable() {
                    @Override
                    public void run() {

                        ConstantClass.printForLog(PersonalPage.this.getClass(), "setcommand enable = " + enable);
                        EasyUtils.setReserve((ImageButton) findViewById(R.id.personal_menu_reserve), enable);
                        setReserveIP();
                    }
                });
            }

            @Override
            public void onFailure(OkHttpException error) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());

            }

            @Override
            public void onMasterDisconnected() {

            }

            @Override
            public void onSlaveDisconnected() {

            }
        });
    }

    private void setReserveIP() {

        // Only type 0 pages update the shared connected-device list cache; every page keeps
        // personalDevice's reserved flag in step with the button.
        personalDevice.setReserved(enable);
        // Matching against the shared list is by MAC, ignoring case, and stops at the first match;
        // with no match the list is left as it is. Enabling stores the entry's own IP as its
        // reserved IP.
        if (type == ConstantClass.PersonalType.THINGS) {
            connectedListData = DeviceInformation.getInstance().getHomeData().getConnectedListData();

            List<ConnectedListData.DeviceListBean> list = connectedListData.getDeviceList();
            for (ConnectedListData.DeviceListBean data : list) {
                if (personalDevice.getMAC().equalsIgnoreCase(data.getMac())) {
                    if (enable)
                        data.setReservedIP(data.getIp());
                    else
                        data.setReservedIP(NON_RESERVED);
                    break;
                }
            }

        }

    }

    /**
     * time is a PausePeriod value: 0 resumes, ALWAYS pauses with no end, and other values are
     * timed. Timed values are refused with a dialog while the device clock reads as unset.
     */
    private void sendPauseCommand(int time) {
        if (defaulTtime && time != Definitions.PausePeriod.ALWAYS && time != 0) {
            BroadcastUtils.onBroadcast().setAction("open.dialog")
                    .putExtra("personal.set", "personal.pause").broadcast(getContext());
        } else {
            int pauseTime = time;
            SetDevicePauseTimeCommand setDevicePauseTimeCommand = new SetDevicePauseTimeCommand();
            // Captured before sending so the stored start time is when the pause was requested;
            // PauseTimeCountDownRunnable uses it with the period to work out the deadline.
            final int currentTime = TimeUtils.getCurrentTime();
            setDevicePauseTimeCommand.setName(personalDevice.getName());
            setDevicePauseTimeCommand.setMac(personalDevice.getMAC());
            // The command always carries internetPause true; resuming is expressed by period 0.
            setDevicePauseTimeCommand.setInternetPause(true);
            // ALWAYS sends no pause time, only the period; any other value sends time multiplied
            // by 1000.
            if (pauseTime != Definitions.PausePeriod.ALWAYS) {
                setDevicePauseTimeCommand.setPauseTime(pauseTime * 1000);
            }
            setDevicePauseTimeCommand.setTimePeriod(time);
            EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
            OkHttpManager.getInstance().configure(setDevicePauseTimeCommand, new OkHttpListener() {
                @Override
                public void onSuccess(String returnData) {
                    // Model, state and cache are updated on the UI thread. The nested post runs
                    // the view updates after this runnable ends, and the waiting page is hidden
                    // from the callback thread at once, which can be before those updates run.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            personalDevice.setInternetPause(pauseTime != 0);
                            personalDevice.setCurrentTime(currentTime);
                            personalDevice.setPausePeriod(time);
                            // Any nonzero period, ALWAYS included, ends in PAUSE_STATE; 0 returns
                            // to UN_PAUSE_STATE.
                            blockState = pauseTime != 0 ? PAUSE_STATE : UN_PAUSE_STATE;
                            if (type == ConstantClass.PersonalType.THINGS) {
                                connectedListData = DeviceInformation.getInstance().getHomeData().getConnectedListData();

                                List<ConnectedListData.DeviceListBean> list = connectedListData.getDeviceList();
                                for (ConnectedListData.DeviceListBean data : list) {
                                    if (personalDevice.getMAC().equalsIgnoreCase(data.getMac())) {
                                        data.setInternetPause(pauseTime != 0);
                                        break;
                                    }
                                }

                            }
                            post(() -> {
                                updateBlockedView();
                                updatePauseTime(pauseTime);
                            });

                        }
                    });
                    EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());

                }

                @Override
                public void onFailure(OkHttpException error) {
                    // On failure only the waiting page is hidden; blockState and the model keep
                    // their earlier values.
                    EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());

                }

                @Override
                public void onMasterDisconnected() {

                }

                @Override
                public void onSlaveDisconnected() {

                }
            });

        }

    }


    /**
     * ALWAYS shows the fixed text with no countdown. 0 stops the countdown and leaves the text,
     * since the pause-time row is hidden in UN_PAUSE_STATE. Any other value is shown once at once
     * and then counted down.
     */
    private void updatePauseTime(int time) {

        if (time == Definitions.PausePeriod.ALWAYS) {
            pauseTimeTextView.setText(R.string.pause_always);
        } else if (time == 0) {
            stopCountDownTask();
        } else {
            // time is in minutes here.
            pauseTimeTextView.setText(TimeUtils.getPauseTimeFormat(time * 60 * 1000));
            startCountDownTask();
        }
    }

    /**
     * The field is not cleared, so later calls pass the same finished or removed task to
     * removeWork again.
     */
    private void stopCountDownTask() {
        if (countDownTask != null) {
            TaskPool.getInstance().removeWork(countDownTask);
        }
    }

    /**
     * Each call stops the running task, then adds and starts a new one, so one task at most runs.
     */
    private void startCountDownTask() {
        stopCountDownTask();
        // The runnable keeps the personalDevice present at this moment; if updateData replaces the
        // model, the running countdown keeps the old object until it is restarted.
        countDownTask = TaskPool.getInstance().addTask(new PauseTimeCountDownRunnable(handler,
                personalDevice)).start();
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    /**
     * Static and built on BaseHandler with a weak reference, so a pending message does not hold
     * the page strongly; getWeakReference returns the page.
     */
    private static class PersonalHandler extends BaseHandler<PersonalPage> {

        PersonalHandler(PersonalPage reference) {
            super(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_PAUSE_TIME:
                    // msg.obj is the string already formatted by the runnable, so no formatting is
                    // done here.
                    String result = (String) msg.obj;
                    getWeakReference().pauseTimeTextView.setText(result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on a TaskPool thread and sends one formatted remaining-time string to the handler per
     * second until the pause has run out or the task is removed.
     */
    private static class PauseTimeCountDownRunnable extends BaseRunnable {

        private PersonalHandler handler;
        private PersonalDeviceData personalDevice;

        PauseTimeCountDownRunnable(PersonalHandler handler, PersonalDeviceData personalDevice) {
            this.handler = handler;
            this.personalDevice = personalDevice;
        }

        @Override
        public BaseRun runImp() throws Exception {
            // Deadline in epoch milliseconds, since it is compared with System.currentTimeMillis,
            // computed from the stored start time and pause period.
            final long internetPause = TimeUtils.getPauseTime(personalDevice.getCurrentTime(),
                    personalDevice.getPausePeriod());
            // The model keeps its pause time in seconds, as updateData stores the settings' time
            // left there; this copy is in milliseconds.
            long pauseTime = personalDevice.getPauseTime() * 1000;
            long currentTime = System.currentTimeMillis();
            // The loop ends when the local copy has run out and the deadline has passed, or on
            // removeWork from stopCountDownTask.
            while (pauseTime > 0 || currentTime < internetPause) {
                Thread.sleep(1000);
                currentTime = System.currentTimeMillis();
                String result;
                // Before the deadline the display is deadline minus now. After it, the local copy
                // drops by 1000 per tick: starting from 5000 with the deadline passed, it sends
                // 4000, 3000, 2000, 1000 and 0, then the loop ends, five messages in all.
                if (currentTime > internetPause) {
                    pauseTime -= 1000;
                    result = TimeUtils.getPauseTimeFormat(pauseTime);
                } else {
                    result = TimeUtils.getPauseTimeFormat(internetPause - currentTime);
                }
                Message message = handler.obtainMessage(UPDATE_PAUSE_TIME, result);
                handler.sendMessage(message);
            }
            return null;
        }

        /**
         * Nothing to clean up when interrupted; returning null ends the task.
         */
        @Override
        protected BaseRun interruptedImp() {
            return null;
        }

        @Override
        public String getThreadName() {
            return getClass().getSimpleName();
        }
    }

    /**
     * Maps a Definitions.Type to its icon and localized name, updates the header, puts the arrow
     * down and sends the type to the router. A value not listed keeps the icon and name from the
     * previous call, which are null on the first call, and still sends the command.
     */
    public void setDeviceType(int icon_no) {
        switch (icon_no) {
            case Definitions.Type.MOBILE:
                deviceIcon = getResources().getDrawable(R.drawable.ic_mobile_nor);
                typeName = getResources().getString(R.string.mobile);
                break;
            case Definitions.Type.LAPTOP:
                deviceIcon = getResources().getDrawable(R.drawable.ic_laptop_nor);
                typeName = getResources().getString(R.string.laptop);
                break;
            case Definitions.Type.DESKTOP:
                deviceIcon = getResources().getDrawable(R.drawable.ic_desktop_nor);
                typeName = getResources().getString(R.string.desktop);
                break;
            case Definitions.Type.PRINTER:
                deviceIcon = getResources().getDrawable(R.drawable.ic_printer_nor);
                typeName = getResources().getString(R.string.printer);
                break;
            case Definitions.Type.CAMERA:
                deviceIcon = getResources().getDrawable(R.drawable.ic_camera_nor);
                typeName = getResources().getString(R.string.camera);
                break;
            case Definitions.Type.SPEAKER:
                deviceIcon = getResources().getDrawable(R.drawable.ic_speaker_nor);
                typeName = getResources().getString(R.string.speaker);
                break;
            case Definitions.Type.OTHERS:
                deviceIcon = getResources().getDrawable(R.drawable.ic_unknown_nor);
                typeName = getResources().getString(R.string.others);
                break;
        }
        typeIconImage.setImageDrawable(deviceIcon);
        typeNameTextView.setText(typeName);
        type_select_btn.setImageResource(R.drawable.btn_arrow_down);
        sendDeviceTypeCommand(icon_no);
    }

    /**
     * This command sends the MAC without colons, unlike the other commands here. On success the
     * shared list entry whose MAC matches personalDevice's, ignoring case, and the model both take
     * the command's type. On failure only the waiting page is hidden, so the header keeps the
     * chosen type while the model and cache keep the old one.
     */
    private void sendDeviceTypeCommand(int type) {
        final SetDeviceTypeCommand setDeviceTypeCommand = new SetDeviceTypeCommand();
        setDeviceTypeCommand.setName(target.getName());
        setDeviceTypeCommand.setMac(target.getMACnoColon());
        setDeviceTypeCommand.setType(type);
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(setDeviceTypeCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                connectedListData = DeviceInformation.getInstance().getHomeData().getConnectedListData();
                if (connectedListData != null && connectedListData.getDeviceList() != null) {
                    for (ConnectedListData.DeviceListBean data : connectedListData.getDeviceList()) {
                        if (personalDevice.getMAC().equalsIgnoreCase(data.getMac())) {
                            data.setType(setDeviceTypeCommand.getType());
                            break;
                        }
                    }
                }
                personalDevice.setDeviceType(setDeviceTypeCommand.getType());
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onFailure(OkHttpException error) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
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
     * Returns the shown text: the localized name from setDeviceType or updateBasicInfoView.
     */
    public String getType() {

        return typeNameTextView.getText().toString();
    }

    /**
     * First step of the refresh chain: client settings give the four counts, then getCurrentTime
     * fetches system info and calls updateData. If parsing yields null, the counts stay as they
     * were and the chain stops. The waiting page is hidden here while the system-info request may
     * still be pending.
     */
    @Override
    public void getConfiguration() {
        GetClientSettingsCommand getClientSettingsCommand = new GetClientSettingsCommand();
        getClientSettingsCommand.setName(target.getName());
        getClientSettingsCommand.setMac(target.getMAC());
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(getClientSettingsCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {

                ConstantClass.printForLog(PersonalPage.this.getClass(), "Personal page GetClientSettingsCommand returnData="
                        + returnData);
                DeviceClientSettingData deviceClientSettingData = JsonHelper.parseJson(returnData,
                        DeviceClientSettingData.class);
                if (deviceClientSettingData != null) {
                    blockCounts = deviceClientSettingData.getParentalCount();
                    blockServiceCounts = deviceClientSettingData.getBlockedCount();
                    reserved = deviceClientSettingData.getReservedCount();
                    QosCount = deviceClientSettingData.getQosCount();
                    getCurrentTime(deviceClientSettingData);
                    ConstantClass.printForLog(PersonalPage.this.getClass(), "Personal page GetClientSettingsCommand blockedCount="
                                    + deviceClientSettingData.getBlockedCount());
                }
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());

            }

            @Override
            public void onFailure(OkHttpException error) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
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
     * Second step of the refresh: the device's current time is turned into a date string in GMT
     * with its daylight flag, and a string containing "1970" keeps defaulTtime true. If this
     * request fails, updateData never runs and the page keeps the model built by updateInit.
     */
    private void getCurrentTime(DeviceClientSettingData data) {

        OkHttpManager.getInstance().configure(new GetSystemInfoCommand(), new OkHttpListener() {

            @Override
            public void onSuccess(String returnData) {
                SystemInfoData systemInfoData = JsonHelper.parseJson(returnData, SystemInfoData.class);
                systemInfoData.getCurrentTime();

                String timeDate = TimeUtils.convertsDeviceTimeToDate(systemInfoData.getCurrentTime(),
                        TimeZone.getTimeZone("GMT"), systemInfoData.getDaylightEnable());
                if (timeDate.contains("1970")) {
                    defaulTtime = true;
                } else {
                    defaulTtime = false;
                }
                updateData(data);
            }

            @Override
            public void onFailure(OkHttpException error) {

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
     * Builds a new model from the router's settings, replacing the one from updateInit, and posts
     * the redraw to the UI thread. An UNKNOWN type is guessed from the name; the local type
     * shadows the page field.
     */
    private void updateData(DeviceClientSettingData data) {
        String ip;
        int type;
        if (data.getType() == Definitions.Type.UNKNOWN) {
            type = EasyUtils.getDeviceType(target.getName(), getContext());
        } else {
            type = data.getType();
        }
        personalDevice = new PersonalDeviceData(type, target.getName(), target.getMAC());

        personalDevice.setQosPriority(data.getQosPriority());

        // Any reserved IP other than NON_RESERVED counts as reserved, and then the reserved IP,
        // not the current one, is the IP shown.
        personalDevice.setReserved((!data.getReservedIP().equals(NON_RESERVED)));
        enable = personalDevice.isReserved();
        if (personalDevice.isReserved()) {
            ip = data.getReservedIP();
        } else {
            ip = data.getIp();
        }

        personalDevice.setIp(ip);

        // A time left above 0 marks the device paused; the same value becomes the pause time the
        // countdown and updateBasicInfoView read.
        personalDevice.setInternetPause(data.getTimeLeft() > 0);
        personalDevice.setPauseTime(data.getTimeLeft());
        personalDevice.setBlockedCount(data.getBlockedCount());
        personalDevice.setConnectionStatus(data.getConnectStatus());
        post(() -> updateBasicInfoView());

    }

    /**
     * Renders the whole page from personalDevice and returns early while it is null. Priority,
     * icon, type text, name, IP and MAC come first, then visibility by connect type, the reserve
     * button, the pause controls and the blocked count.
     */
    public void updateBasicInfoView() {
        if (personalDevice == null) {
            return;
        }
        updatePriorityView(personalDevice.getQosPriority());

        // Glide loads the icon resource for the type into the image view; the false argument is
        // passed to EasyUtils as shown.
        Glide.with(getContext()).load(EasyUtils.getDeviceTypeIcon(personalDevice.getDeviceType(), false))
        .fitCenter().into(typeIconImage);
        typeNameTextView.setText(EasyUtils.getDeviceTypeString(personalDevice.getDeviceType()));

        // Sets the shared static so the dropdown's check mark matches the displayed type.
        deviceType = personalDevice.getDeviceType();

        deviceNameTextView.setText(personalDevice.getName());
        personalmenutxt.setText(personalDevice.getName());
        ipTextView.setText(personalDevice.getIp());
        macTextView.setText(personalDevice.getMAC());

        // Connect type 1 hides the QoS background button and all parental rows; any other value
        // shows them.
        if (DeviceInformation.getInstance().getInternetData().getnConnectType() == 1) {
            findViewById(R.id.personal_bg_btn).setVisibility(View.GONE);
            findViewById(R.id.personal_parental).setVisibility(View.GONE);
            findViewById(R.id.personal_parental_under).setVisibility(View.GONE);
            findViewById(R.id.personal_block_next).setVisibility(View.GONE);
            findViewById(R.id.personal_block_next_under).setVisibility(View.GONE);
            findViewById(R.id.personal_schedule_next).setVisibility(View.GONE);
        } else {
            findViewById(R.id.personal_bg_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.personal_parental).setVisibility(View.VISIBLE);
            findViewById(R.id.personal_parental_under).setVisibility(View.VISIBLE);
            findViewById(R.id.personal_block_next).setVisibility(View.VISIBLE);
            findViewById(R.id.personal_block_next_under).setVisibility(View.VISIBLE);
            findViewById(R.id.personal_schedule_next).setVisibility(View.VISIBLE);

        }

        if (personalDevice.isReserved()) {
            EasyUtils.setReserve((ImageButton) findViewById(R.id.personal_menu_reserve), true);
        } else {
            EasyUtils.setReserve((ImageButton) findViewById(R.id.personal_menu_reserve), false);
        }

        // A pause time of 0 or less gives UN_PAUSE_STATE and anything above gives PAUSE_STATE, so
        // a redraw also drops any SET_PAUSE_TIME_STATE the user had opened.
        blockState = (personalDevice.getPauseTime() <= 0) ? UN_PAUSE_STATE : PAUSE_STATE;
        updateBlockedView();

        // Pause times below TWO_HOUR_LEFT get a live countdown; longer ones are shown as the fixed
        // always text.
        if (personalDevice.isInternetPause()) {
            if (personalDevice.getPauseTime() < Definitions.PausePeriod.TWO_HOUR_LEFT) {
                startCountDownTask();
            } else {
                pauseTimeTextView.setText(R.string.pause_always);
            }
        }
        updateBlockedCountView(personalDevice.getBlockedCount());

    }

    /**
     * Sets the connection text and the colours and labels for the priority. LAN gives the cable
     * text, and every other status gives the wireless text. With connect type 1 or NON_PRIORITY
     * the normal colours are used; ULTRA and HIGH get their own, and any other priority value
     * leaves the colours and labels as they were.
     */
    private void updatePriorityView(int priorityType) {
        String wel_connected = getResources().getString(R.string.wireless_connection);
        int customVal = priorityTextView.getWidth();

        if (personalDevice.getConnectionStatus() == Definitions.ConnectionStatus.LAN) {
            wel_connected = getResources().getString(R.string.cable_connection);
        } else if (personalDevice.getConnectionStatus() == Definitions.ConnectionStatus.WIRElESS) {
            wel_connected = getResources().getString(R.string.wireless_connection);
        }
        operating_txt.setText(wel_connected);
        if (priorityType != Definitions.Priority.NON_PRIORITY && DeviceInformation.getInstance().getInternetData()
                .getnConnectType() != 1) {

            if (priorityType == Definitions.Priority.ULTRA_PRIORITY) {
                ((ImageView) findViewById(R.id.top_background)).setBackgroundColor(getResources().getColor(R.color.qos_ultra_color));
                personal_title_bg.setImageResource(R.color.qos_ultra_color);
                priorityTextView.setText(getResources().getString(R.string.ultra));
                customVal = (int) getResources().getDimension(R.dimen.xnormal);
                ((TextView) findViewById(R.id.things_priority_btn)).setText(getResources().getString(R.string.ultra));
            } else if (priorityType == Definitions.Priority.HIGH_PRIORITY) {
                ((ImageView) findViewById(R.id.top_background)).setBackgroundColor(getResources().getColor(R.color.qos_high_color));
                personal_title_bg.setImageResource(R.color.qos_high_color);
                customVal = (int) getResources().getDimension(R.dimen.normal);
                priorityTextView.setText(getResources().getString(R.string.high));
                ((TextView) findViewById(R.id.things_priority_btn)).setText(getResources().getString(R.string.high));
            }
        } else {
            ((ImageView) findViewById(R.id.top_background)).setBackgroundColor(getResources().getColor(R.color.qos_normal_color));
            personal_title_bg.setImageResource(R.color.qos_normal_color);

            priorityTextView.setText(getResources().getString(R.string.normal));
            customVal = (int) getResources().getDimension(R.dimen.xxxnormal);
            ((TextView) findViewById(R.id.things_priority_btn)).setText(getResources().getString(R.string.normal));
        }

        // customVal starts at the label's current width and is replaced by the dimension picked
        // for the priority.
        ConstantClass.printForLog(this.getClass(), "prioritySize = " + customVal);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(customVal,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Maps blockState to the start-block background, icon, text and colour, and to which of the
     * two rows is visible: SET_PAUSE_TIME shows the duration buttons, PAUSE shows the countdown
     * row, and UN_PAUSE hides both. Any other value gets a plain hollow background with both rows
     * hidden.
     */
    private void updateBlockedView() {
        int blockedViewWidth = personal_block_txt.getWidth();
        int blockedTextId = 0;
        int blockedTextColor;
        int blockedImageViewId;
        int internetPauseViewVisibility;
        int selectTimeViewVisibility;
        switch (blockState) {
            case SET_PAUSE_TIME_STATE:
                blockedTextColor = R.color.mainTextColor;
                personal_start_block.setBackground(getResources().getDrawable(R.drawable.hollow_big_bold_background));
                blockedTextId = R.string.set_pause_time;
                blockedImageViewId = R.drawable.ic_btn_time;
                blockedViewWidth = (int) getResources().getDimension(R.dimen.home_set_pause_size);
                internetPauseViewVisibility = View.GONE;
                selectTimeViewVisibility = View.VISIBLE;
                break;
            case PAUSE_STATE:
                blockedTextColor = R.color.colorWhite;
                personal_start_block.setBackgroundColor(getResources().getColor(R.color.statusTextColor));
                blockedImageViewId = R.drawable.ic_btn_restart;
                blockedTextId = R.string.internet_restart;
                blockedViewWidth = (int) getResources().getDimension(R.dimen.home_set_pause_size);
                internetPauseViewVisibility = View.VISIBLE;
                selectTimeViewVisibility = View.GONE;
                break;
            case UN_PAUSE_STATE:
                personal_start_block.setBackground(getResources().getDrawable(R.drawable.hollow_big_bold_background));
                blockedImageViewId = R.drawable.ic_btn_pause;
                blockedTextId = R.string.internet_pause;
                blockedViewWidth = (int) getResources().getDimension(R.dimen.home_set_internet_pause_size);
                blockedTextColor = R.color.mainTextColor;
                internetPauseViewVisibility = View.GONE;
                selectTimeViewVisibility = View.GONE;

                break;
            default:
                personal_start_block.setBackground(getResources().getDrawable(R.drawable.hollow_background));
                blockedImageViewId = R.drawable.ico_list_time;
                blockedTextId = R.string.set_pause_time;
                blockedTextColor = R.color.mainTextColor;
                internetPauseViewVisibility = View.GONE;
                selectTimeViewVisibility = View.GONE;
                break;
        }
        personal_block_view.setImageResource(blockedImageViewId);
        personal_block_txt.setText(blockedTextId);
        personal_block_txt.setTextColor(getResources().getColor(blockedTextColor));
        personal_pause_time.setVisibility(internetPauseViewVisibility);
        personal_select_time.setVisibility(selectTimeViewVisibility);
        // Background and content change size between states, so a new layout pass is requested.
        personal_start_block.requestLayout();
    }

    /**
     * Updates the model at once and posts the redraw, so the call may come from a thread other
     * than the UI thread.
     */
    public void updatePrioritySetting(int priorityType) {
        personalDevice.setQosPriority(priorityType);
        post(() -> updatePriorityView(priorityType));
    }

    public void updateBlockedCountView(int blockedCount) {
        String formatSize = String.valueOf(blockedCount);
        // For example, 3 gives "3 " followed by the localized services word.
        String blocked = formatSize + " " + getResources().getString(R.string.services);
        blockedServiceCountTextView.setText(String.format(blocked));
    }

    /**
     * Locks on target while its name is updated, and only when the MACs are equal, compared with
     * case-sensitive equals unlike the MAC matches elsewhere. The posted views are set from
     * personalDevice's name, not from data's.
     */
    public void updateDeviceName(PersonalDeviceData data) {
        ConstantClass.printForLog(this.getClass(),
                "updateDeviceName =" + data.getName() + ",personal name=" + personalDevice.getName());
        synchronized (target) {
            if (target.getMAC().equals(data.getMAC())) {
                target.setName(data.getName());
                post(() -> {
                    deviceNameTextView.setText(personalDevice.getName());
                    personalmenutxt.setText(personalDevice.getName());
                });
            }

        }

    }

    @Override
    public void onGlobalLayout() {
        // Only while visible: LabelY becomes the QoS row's top plus the operating text's top, each
        // relative to its own parent. qosLoc is filled with the row's window position.
        if (getVisibility() == View.VISIBLE) {
            int[] qosLoc = { 0, 0 };
            View qosView = findViewById(R.id.personal_qos_setting_root);
            View operatingView = findViewById(R.id.operating_txt);

            if (qosView != null && operatingView != null) {
                qosView.getLocationInWindow(qosLoc);

                LabelY = qosView.getTop() + operatingView.getTop();
            }
        }
    }

    /**
     * Source-only IntDef, so lint checks that blockState gets one of the three state constants;
     * nothing is kept at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ UN_PAUSE_STATE, PAUSE_STATE, SET_PAUSE_TIME_STATE })
    private @interface BlockedSate {

    }

     /**
      * Dropdown adapter for the seven type names. It inflates a new row on each call without
      * reusing convertView, and it reads the outer class's static deviceType to place a check
      * mark.
      */
     private static class DeviceTypeAdapter extends ArrayAdapter {

        private Context mContext;
        private String[] mItem;
        private int resourceId;

        public DeviceTypeAdapter(
                @NonNull Context context,
                @LayoutRes int resource,
                String[] items) {
            super(context, resource, items);
            mContext = context;
            resourceId = resource;
            mItem = items;
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(resourceId, null);
            TextView drop_txt = (TextView) view.findViewById(R.id.drop_txt);
            // Positions 0 to 6 get a fixed row height and the name at the same index; any other
            // position keeps the layout's own text.
            switch (position) {
                case 0:
                    drop_txt.setHeight((int) mContext.getResources().getDimension(R.dimen.xxxxspace));
                    drop_txt.setText(mItem[0]);
                    break;
                case 1:
                    drop_txt.setHeight((int) mContext.getResources().getDimension(R.dimen.xxxxspace));
                    drop_txt.setText(mItem[1]);
                    break;
                case 2:
                    drop_txt.setHeight((int) mContext.getResources().getDimension(R.dimen.xxxxspace));
                    drop_txt.setText(mItem[2]);
                    break;
                case 3:
                    drop_txt.setHeight((int) mContext.getResources().getDimension(R.dimen.xxxxspace));
                    drop_txt.setText(mItem[3]);
                    break;
                case 4:
                    drop_txt.setHeight((int) mContext.getResources().getDimension(R.dimen.xxxxspace));
                    drop_txt.setText(mItem[4]);
                    break;
                case 5:
                    drop_txt.setHeight((int) mContext.getResources().getDimension(R.dimen.xxxxspace));
                    drop_txt.setText(mItem[5]);
                    break;
                case 6:
                    drop_txt.setHeight((int) mContext.getResources().getDimension(R.dimen.xxxxspace));
                    drop_txt.setText(mItem[6]);
                    break;
                default:
                    break;
            }

            // The check icon must be a bitmap drawable for this cast; it is scaled to middle_space
            // wide and small_space high.
            Drawable img = mContext.getResources().getDrawable(R.drawable.ic_check_red);
            Bitmap bitmap = ((BitmapDrawable) img).getBitmap();
            img = new BitmapDrawable(mContext.getResources(),
                    Bitmap.createScaledBitmap(bitmap,(int)mContext.getResources().getDimension(R.dimen.middle_space),(int)mContext.getResources().getDimension(R.dimen.small_space),true));
            // Only the row whose position matches the shared deviceType, in spnTypeArr order, gets
            // the check on its right side; the other rows get none.
            if (position == 0 && deviceType == Definitions.Type.MOBILE) {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);

            }

            else if (position == 1 && deviceType == Definitions.Type.LAPTOP) {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            }

            else if (position == 2 && deviceType == Definitions.Type.DESKTOP) {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            }

            else if (position == 3 && deviceType == Definitions.Type.PRINTER) {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            }

            else if (position == 4 && deviceType == Definitions.Type.CAMERA) {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            }

            else if (position == 5 && deviceType == Definitions.Type.SPEAKER) {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            }

            else if (position == 6 && deviceType == Definitions.Type.OTHERS) {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            }


            // Left padding small_space and right padding xspace, so the right-hand check stays off
            // the row edge.
            drop_txt.setPadding((int) mContext.getResources().getDimension(R.dimen.small_space), 0, (int)mContext.getResources().getDimension(R.dimen.xspace), 0);

            return view;
        }

    }

}
