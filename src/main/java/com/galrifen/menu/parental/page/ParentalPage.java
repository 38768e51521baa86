/*
 * Lists the per-device parental control rules from a remote service and lets the user switch them
 * on or off, add one, or delete one. Fetched device data is stored in DeviceInformation's parental
 * data. updateData rebuilds the local list with enabled rules first, and updateView posts to the
 * UI thread to draw the counts, the master switch and the rows. Each user action sends an
 * OkHttpManager command, shows the waiting overlay and calls startSetting. Success ends that state
 * through startResetSettingFalseTimer and failure through setSettingEnd. While it is set,
 * getIsSetting blocks row navigation and stops scanner results from replacing the list.
 */
package com.galrifen.menu.parental.page;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.parental.GetBlockedServiceNameCommand;
import com.galrifen.http.module.parental.GetParentalDevicesCommand;
import com.galrifen.http.module.parental.SetDeviceBlockedServiceCommand;
import com.galrifen.http.module.parental.SwitchClientParentalCommand;
import com.galrifen.http.module.parental.SwitchMasterParentalCommand;
import com.galrifen.json.parental.BlockedServiceNameAdapter;
import com.galrifen.json.parental.BlockedServiceNameData;
import com.galrifen.json.parental.ParentalListData;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.parental.BlockedServiceFactory;
import com.galrifen.menu.parental.adapter.ParentalAdapter;
import com.galrifen.menu.parental.dataset.ParentalRuleDataSet;
import com.galrifen.menu.parental.dataset.ParentalSelectedData;
import com.galrifen.thread.scanner.TimerUp;
import com.galrifen.utils.EasyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.utils.BroadcastUtils;
import lib.widget.recyclerview.basic.BaseAdapterHelper;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

/**
 * Receives row clicks from ParentalAdapter through OnItemClickListener and periodic
 * GetParentalDevicesCommand results through onScan.
 */
public class ParentalPage extends BasePage implements BaseRecyclerViewHolder.OnItemClickListener, OverTheAir {
    private static final String TAG = "ParentalPage";
    /**
     * Caps the number of rules. setParentalDevice refuses an add once list holds 12, updateView
     * hides the add area once the cached device list reaches 12, and findView shows the number in
     * the rules label.
     */
    public static final int PARENTAL_MAX_COUNT = 12;
    /**
     * Row model that adapter positions index into, kept with enabled rules first by sortList.
     * updateData and the add-success callback modify it inside synchronized (list).
     */
    private final List<ParentalRuleDataSet> list = new ArrayList<>();
    ParentalAdapter adapter;
    private RecyclerView parentalRV;
    private FrameLayout parental_blocked_card;
    private FrameLayout parental_control_card;
    private ImageButton parentalMasterEnableButton;
    private TextView blockedServiceTextView;
    private TextView blockedDeviceTextView;
    /**
     * Mirrors the server's master switch. It is flipped locally only after
     * SwitchMasterParentalCommand succeeds, and it picks which branch updateView draws.
     */
    private boolean parentalMasterEnable = true;
    private int blockedServiceCount = 0;
    private int blockedDeviceCount = 0;
    /**
     * Row index chosen by removeItem. It is read again only after the asynchronous name fetch and
     * post, by sendDeleteItemCommand and its success callback.
     */
    private int deletePosition;
    private String timeSchedule;
    /**
     * Filled per category by makeNameListData for the delete command. The map lives as long as the
     * page, so a later deletion overwrites entries category by category with put.
     */
    private Map<String, Map<String, Boolean>> blockedMap = new HashMap<>();
    private LinearLayout addRoot;
    private LinearLayout parentalListRoot;
    /**
     * Selects the left title-bar button. 0 shows the menu icon and hides the side menu on click, 1
     * shows back and broadcasts a back action, and any other value shows back but does nothing on
     * click.
     */
    private int priviosPage = 0;

    public ParentalPage(Context context, int privios) {
        super(context);
        priviosPage = privios;
        // priviosPage is assigned before init() so that setup reading it, such as
        // setTopBarStyleImp, sees the passed value rather than the field default.
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.parental_main;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setVisibility(VISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton,(priviosPage==0)?R.drawable.btn_header_menu_b:R.drawable.btn_back,View.VISIBLE,true);
        // The help icon is set but the button is GONE, so onClickedTitleBarRightButton fires only
        // if something else makes it visible.
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b,View.GONE,true);
        titleText.setText(R.string.parental_control);
    }

    @Override
    protected void onBackgroundChangeImp(View rootView) {
        rootView.setBackground(null);
    }

    @Override
    public void findView() {
        parental_blocked_card = ((FrameLayout) findViewById(R.id.parental_blocked_card));
        parental_control_card = ((FrameLayout) findViewById(R.id.parental_control_card));
        parentalMasterEnableButton = findViewById(R.id.parental_all_control_button);
        blockedServiceTextView = findViewById(R.id.parental_blocked_service_count_txt);
        blockedDeviceTextView = findViewById(R.id.parental_blocked_device_count_txt);
        addRoot = findViewById(R.id.under_info);
        parentalListRoot = findViewById(R.id.parental_main);
        // The rule list stays hidden until updateView runs with the master switch on.
        parentalListRoot.setVisibility(View.GONE);
        // Builds "<max string>:12". With no format arguments, String.format leaves the
        // concatenated text as it is.
        String maxCount = String.format(getResources().getString(R.string.max) + ":" + String.valueOf(PARENTAL_MAX_COUNT));
        TextView ruleMax = findViewById(R.id.rules_icon);
        ruleMax.setText(maxCount);

        // The master switch and the add button are handled by their ids in onClickedOthersImp.
        parentalMasterEnableButton.setOnClickListener(this);
        findViewById(R.id.parental_rule_add).setOnClickListener(this);

        EasyUtils.setElevation(parental_blocked_card,(int)getResources().getDimension(R.dimen.xsmall_space));
        EasyUtils.setElevation(parental_control_card,(int)getResources().getDimension(R.dimen.xsmall_space));

        initRecyclerView();
    }

    private void initRecyclerView() {
        parentalRV = (RecyclerView) findViewById(R.id.parental_rule_control_list);
        // Starts with an empty collection. Rows arrive later through updateList, and the null item
        // animator stops notifyItemChanged from animating a toggled row.
        adapter = new ParentalAdapter(this, getContext(), new ArrayList<ParentalRuleDataSet>());
        parentalRV.setAdapter(adapter);
        parentalRV.setHasFixedSize(true);
        parentalRV.setLayoutManager(new LinearLayoutManager(getContext()));
        parentalRV.setItemAnimator(null);
    }

    /**
     * Throws instead of returning null, so each caller's catch skips that UI update and only
     * prints the stack trace.
     */
    private ParentalAdapter getAdapter() throws Exception {
        if (parentalRV == null || parentalRV.getAdapter() == null) {
            throw new Exception("ParentalPage adapter is null");
        }
        return (ParentalAdapter) parentalRV.getAdapter();
    }

    @Override
    protected void onClickedTitleBarLeftButton() {
        // Left-button action depends on how the page was opened. See priviosPage.
        if(priviosPage==0)
            BroadcastUtils.onBroadcast().setAction("hide.side.menu")
                    .broadcast(getContext());
        else if(priviosPage==1) {
            BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back")
                    .broadcast(getContext());
        }
    }

    @Override
    protected void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page")
                .broadcast(getContext());
    }

    @Override
    protected void onClickedOthersImp(int id) {
        switch (id) {
            case R.id.parental_all_control_button:
                SwitchMasterParentalCommand command = new SwitchMasterParentalCommand();
                // Requests the opposite of the current master state. The local flag flips only in
                // onSuccess, so a failed call leaves the switch as it was.
                command.setEnable(!parentalMasterEnable);
                EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
                startSetting();
                OkHttpManager.getInstance().configure(command, new OkHttpListener() {
                    @Override
                    public void onSuccess(String returnData) {
                        parentalMasterEnable = !parentalMasterEnable;
                        // updateView redraws the switch and also hides the waiting overlay shown
                        // above.
                        updateView();
                        startResetSettingFalseTimer();
                    }

                    @Override
                    public void onFailure(OkHttpException e) {
                        // On failure the overlay is hidden here and the setting state is cleared
                        // at once, without the reset timer.
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                        setSettingEnd();
                    }

                    @Override
                    public void onMasterDisconnected() {

                    }

                    @Override
                    public void onSlaveDisconnected() {

                    }
                });
                break;
            case R.id.parental_rule_add:
                // Asks the main frame to push the add-rule page.
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.ParentalPages.PARENTAL_ADD_RULE)
                        .broadcast(getContext());
                break;
        }
    }

    @Override
    public void onRootViewClick(int position) {
        ParentalRuleDataSet ruleDataSet = null;
        try {
            // Looks the row up in the adapter's own collection. Any failure leaves ruleDataSet
            // null, so nothing opens.
            ruleDataSet = BaseAdapterHelper.getListItem(getAdapter().getCollection(), position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ignored while a command or page change is pending. startSetting blocks repeated taps,
        // and the change-page timer clears that state later.
        if(ruleDataSet != null && !getIsSetting()){
            startSetting();
            BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                    .putExtra("page.key", ConstantClass.ParentalPages.DEVICE_SETTING_PAGE)
                    .putExtra("rule.parcelable", ruleDataSet)
                    .broadcast(getContext());
            startResetSettingFalseChangePageTimer();
        }
    }

    @Override
    public void onSpecificViewClick(int id, int position) {
        switch (id) {
            case R.id.parental_item:
                onRootViewClick(position);
                break;
            case R.id.parental_rule_enable_switch:
                // The toggle indexes list directly, which relies on updateList having given the
                // adapter the same order.
                ParentalRuleDataSet ruleDataSet = BaseAdapterHelper.getListItem(list, position);
                if(ruleDataSet != null)
                    switchControlCommand(ruleDataSet, position ); // to server
                break;
        }
    }

    private void switchControlCommand(final ParentalRuleDataSet ruleDataSet, final int position) {
        final SwitchClientParentalCommand command = new SwitchClientParentalCommand();
        command.setMac(ruleDataSet.getMAC());
        command.setName(ruleDataSet.getName());
        // Sends the inverse of the row's current state. The row model is changed only once the
        // server accepts it.
        command.setEnable(!ruleDataSet.isRuleEnable());
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        startSetting();
        OkHttpManager.getInstance().configure(command, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ruleDataSet.setRuleEnable(!ruleDataSet.isRuleEnable());
                // The row keeps its place after a toggle. Its enabled/disabled group changes only
                // at the next updateData or add, which re-sort the list.
                updateClientParentalSwitchButton(position);
                startResetSettingFalseTimer();
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onFailure(OkHttpException e) {
                setSettingEnd();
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

    private void updateClientParentalSwitchButton(final int position) {
        // Posted so the adapter is touched on the view's UI thread, whichever thread runs the HTTP
        // callback.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    getAdapter().notifyItemChanged(position);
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
    public void getConfiguration() {
        // Initial load shows the overlay but does not call startSetting, so scanner results can
        // still arrive meanwhile.
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(new GetParentalDevicesCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ParentalListData data = JsonHelper.parseJson(returnData, ParentalListData.class);
                ConstantClass.printForLog(getClass(), "GetParentalDevicesCommand size"
                        + (data == null || data.getDeviceList() == null ? "null" : data.getDeviceList().size())
                        + " returnData=" + returnData);
                // A null parse or a missing device list leaves the cached data and the screen
                // unchanged. Either way the overlay is hidden below.
                if (data != null && data.getDeviceList() != null) {
                    // Caches the data globally first because updateData and updateView both read
                    // it back from DeviceInformation, not from this local.
                    DeviceInformation.getInstance().getParentalData().setParentalListData(data);
                    updateData();
                    updateView();
                }
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onFailure(OkHttpException e) {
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
     * Builds the default blocked-service map and an all-zero schedule,
     * then sends the delete command for the item at deletePosition.
     */
    private void makeNameListData() {

        BlockedServiceNameData data = DeviceInformation.getInstance().getParentalData().getBlockedServiceNameData();
        List<String> categories = data.getCategory();
        // One entry per category from the cached name data, each built from that category's
        // default-ordered name list.
        for (String category : categories) {
                blockedMap.put(category, BlockedServiceFactory.getBlockedServiceData(
                        BlockedServiceFactory.orderDefaultList(category, data.getNameList().getNameMap())));
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The delete command sends a 168-character schedule of '0' characters.
        for (int i = 0; i < 168; i++) {
            stringBuilder.append("0");
        }
        timeSchedule = stringBuilder.toString();
        // Posted so the command is built and sent from the view's message queue once the map and
        // schedule are ready.
        post(new Runnable() {
            @Override
            public void run() {
                sendDeleteItemCommand();
            }
        });
    }
    private void sendDeleteItemCommand() {
        // Logs the cached device count at error level under the tag "xxx".
        Log.e("xxx", "parental size = " + DeviceInformation.getInstance().getParentalData().getParentalListData().getDeviceList().size());
        SetDeviceBlockedServiceCommand command = new SetDeviceBlockedServiceCommand();
        // Name, MAC and type come from the shown (sorted) list at deletePosition, the row tapped.
        command.setName(list.get(deletePosition).getName());
        // The MAC is sent without colons, the same form the add path sends through getMACnoColon.
        command.setMac(EasyUtils.removeColonSign(list.get(deletePosition).getMAC()));
        command.setType(list.get(deletePosition).getDeviceType());
        command.setTimeSchedule(timeSchedule);
        command.setBlockedServiceBean(blockedMap);
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        startSetting();
        OkHttpManager.getInstance().superConfigure(command, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                try {
                    // The same index is removed from both list and the adapter. A failure in
                    // either is caught, so the overlay is still hidden and the reset timer still
                    // starts. The counts shown at the top change only on the next fetch or scan.
                    list.remove(deletePosition);
                    adapter.removeItem(deletePosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                startResetSettingFalseTimer();
            }

            @Override
            public void onFailure(OkHttpException e) {
                setSettingEnd();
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
     * Rebuilds list from the cached server data. If nothing is cached, the fields and list stay as
     * they were.
     */
    public void updateData() {
        ParentalListData data = DeviceInformation.getInstance().getParentalData().getParentalListData();
        if (data != null) {
            parentalMasterEnable = data.isEnable();
            blockedServiceCount = data.getBlockedCount();
            blockedDeviceCount = data.getDeviceCount();
            synchronized (list) {
                list.clear();
                if (data.getDeviceList() != null) {
                    for (ParentalListData.DeviceListBean device : data.getDeviceList()) {
                        // Each device becomes a row model with a null fourth argument. Blocked,
                        // scheduled and enabled flags are copied from the device entry.
                        ParentalRuleDataSet dataSet = new ParentalRuleDataSet(device.getType(),
                                device.getName(), device.getMAC(), null);
                        dataSet.setBlocked(device.getBlockedStatus());
                        dataSet.setScheduled(device.getScheduleStatus());
                        dataSet.setRuleEnable(device.getParentalEnable());
                        list.add(dataSet);
                    }
                }
                sortList();
            }
        }
    }
    /**
     * Comparing o2 to o1 puts true before false. Collections.sort is stable, so server order is
     * kept within each group. For example [A off, B on, C off, D on] becomes [B, D, A, C].
     */
    private void sortList() {
        Collections.sort(list, new Comparator<ParentalRuleDataSet>() {
            @Override
            public int compare(ParentalRuleDataSet o1, ParentalRuleDataSet o2) {
                return (Boolean.valueOf(o2.isRuleEnable())).compareTo(Boolean.valueOf(o1.isRuleEnable()));
            }
        });
    }

    public void updateView() {
        post(new Runnable() {
            @Override
            public void run() {
                // Master on: show counts, rows and the list section, then set the add area from
                // the cached device count. For example, 11 devices show it and 12 hide it. If
                // nothing is cached, the add area keeps its last visibility.
                if (parentalMasterEnable) {
                    EasyUtils.setSwitch(parentalMasterEnableButton, true);
                    blockedServiceTextView.setText(String.valueOf(blockedServiceCount));
                    blockedDeviceTextView.setText(String.valueOf(blockedDeviceCount));
                    try {
                        getAdapter().updateList(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    parentalListRoot.setVisibility(View.VISIBLE);
                    ParentalListData data = DeviceInformation.getInstance().getParentalData().getParentalListData();
                    if(data !=null) {
                        if( data.getDeviceList().size() >= PARENTAL_MAX_COUNT) {
                            findViewById(R.id.under_info).setVisibility(View.GONE);
                        }
                        else {
                            findViewById(R.id.under_info).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    EasyUtils.setSwitch(parentalMasterEnableButton, false);
                    parentalListRoot.setVisibility(View.GONE);
                    addRoot.setVisibility(View.GONE);
                }
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }
        });
    }

    public void setParentalDevice(final ParentalSelectedData dataSet) {
        // The limit is checked against the local list. At 12 only a toast appears and no command
        // is sent.
        if (list.size() < PARENTAL_MAX_COUNT) {
            sendBlockedServiceCommand(dataSet);
        } else {
            Toast.makeText(getContext(), "Can't add new device, reached max size", Toast.LENGTH_LONG).show();
        }
    }
    /********************** add new ****************************/
    private void sendBlockedServiceCommand(final ParentalSelectedData dataSet) {
        SetDeviceBlockedServiceCommand command = new SetDeviceBlockedServiceCommand();
        command.setMac(dataSet.getMACnoColon());
        command.setName(dataSet.getName());
        command.setType(dataSet.getDeviceType());
        command.setBlockedServiceBean(dataSet.getBlockedServiceBean());
        command.setTimeSchedule(dataSet.getTimeScheduled());
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        startSetting();
        OkHttpManager.getInstance().superConfigure(command, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                synchronized (list) {
                    // The new row is added locally as enabled and scheduled, and as blocked only
                    // when its blocked count is above 0. Sorting then places it last among the
                    // enabled rows, so [B on, A off] plus N becomes [B, N, A].
                    list.add(new ParentalRuleDataSet(dataSet.getDeviceType(), dataSet.getName(), dataSet.getMAC(), null)
                            .setBlocked(!(dataSet.getBlockedCount() <= 0)).setScheduled(true).setRuleEnable(true));
                    sortList();
                }
                try {
                    // updateList is called straight from the callback, unlike updateView, which
                    // posts first.
                    getAdapter().updateList(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                startResetSettingFalseTimer();
            }

            @Override
            public void onFailure(OkHttpException e) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                if (e.getCode() == 2) {

                }
                setSettingEnd();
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
     * Deletion happens in two steps: remember the row, then make sure blocked-service names exist
     * before sending the command.
     */
    public void removeItem(int position) {
        deletePosition = position;
        creatNameList();
    }

    private void creatNameList() {
        BlockedServiceNameData blockedServiceNameData = DeviceInformation.getInstance().getParentalData().getBlockedServiceNameData();
        // Without cached names they are fetched first. With them, makeNameListData runs at once,
        // and sendDeleteItemCommand shows the overlay and starts setting itself.
        if (blockedServiceNameData == null) {
            EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
            startSetting();
            OkHttpManager.getInstance().configure(new GetBlockedServiceNameCommand(), new OkHttpListener() {
                @Override
                public void onSuccess(String returnData) {
                    ConstantClass.printForLog(ParentalPage.this.getClass().getClass(), "BlockedServiceNameData returnData=" + returnData);
                    BlockedServiceNameData data = JsonHelper.parseJsonWithTypeAdapter(returnData, BlockedServiceNameData.class,
                            new BlockedServiceNameAdapter());

                    ConstantClass.printForLog(ParentalPage.this.getClass().getClass(), "BlockedServiceNameData getCategory=" + (data == null ? "null" : Arrays.toString(data.getCategory().toArray())));
                    ConstantClass.printForLog(ParentalPage.this.getClass().getClass(), "BlockedServiceNameData getNameList=" + (data == null || data.getNameList() == null ? "null" : data.getNameList().toStrings()));

                    // Names are cached and the delete goes ahead only when parsing succeeds. The
                    // reset timer starts either way.
                    if (data != null) {
                        DeviceInformation.getInstance().getParentalData().setBlockedServiceNameData(data);
                        makeNameListData();
                    }
                    startResetSettingFalseTimer();
                }

                @Override
                public void onFailure(OkHttpException e) {
                    EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                    setSettingEnd();
                }

                @Override
                public void onMasterDisconnected() {

                }

                @Override
                public void onSlaveDisconnected() {

                }
            });
        } else {
            makeNameListData();
        }
    }

    @Override
    public void startScanner() {
        // Registers this page with TimerUp for GetParentalDevicesCommand results, which arrive in
        // onScan. The value 10000L is passed to TimerUp.
        TimerUp.getInstance().setScannerListener(new GetParentalDevicesCommand(),this,10000L);

    }
    @Override
    public void onScan(String returnData,Class command) {
        // Only device-list results are handled here. Others just go on to super.onScan.
        if (command.equals(GetParentalDevicesCommand.class)) {
            ParentalListData data = JsonHelper.parseJson(returnData, ParentalListData.class);
            // Skipped while getIsSetting is true, so a poll result cannot replace list, and the
            // positions a pending command depends on, before that command finishes.
            if (data != null && data.getDeviceList() != null && !getIsSetting()) {
                DeviceInformation.getInstance().getParentalData().setParentalListData(data);
                updateData();
                updateView();
            }
        }
        super.onScan(returnData, command);
    }
}
