/*
 * Shows the device's system settings screen. It has the LED and power-saving switches, the device
 * clock, a new-firmware marker and rows that open sub-pages. getConfiguration fetches the system
 * info and stores it in the DeviceInformation singleton, then fetches the firmware status.
 * initData reads both back, and updateView pushes them to the views on the UI thread. Tapping a
 * row broadcasts a navigation action with a page key and detaches the row listeners until
 * enablePage restores them. Each switch tap flips its field, sends the new value to the device and
 * keeps a per-switch AtomicBoolean set until the reply arrives, so taps in between are ignored.
 */
package com.galrifen.menu.system.page;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.data.SystemData;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.system.GetFirmwareStatusCommand;
import com.galrifen.http.module.system.GetSystemInfoCommand;
import com.galrifen.http.module.system.SetLEDEconCommand;
import com.galrifen.http.module.system.SetPowerSavingCommand;
import com.galrifen.json.system.FirmwareStatusData;
import com.galrifen.json.system.SystemInfoData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.TimeUtils;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.utils.BroadcastUtils;

public class SystemPage extends BasePage implements OverTheAir {


    private boolean hasNewFW;
    private View hasNewFWImage;
    private boolean ledEcon;
    private ImageButton ledSwitch;
    private boolean powerSaving;
    private ImageButton powerSavingSwitch;
    private TextView systemTime;
    /**
     * Device time already turned into display text by initData and shown by updateView.
     */
    private String time;
    /**
     * True while an LED request is in flight; set by compareAndSet on a tap and cleared in either
     * the success or the failure callback.
     */
    private AtomicBoolean isSetting = new AtomicBoolean(false);
    /**
     * Same guard as isSetting, for the power-saving request.
     */
    private AtomicBoolean powerSetting = new AtomicBoolean(false);

    public SystemPage(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.system_main;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setVisibility(VISIBLE);
        titleBar.setBackgroundColor(this.getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, GONE, true);
        titleText.setText(R.string.system);
    }

    @Override
    protected void onBackgroundChangeImp(View rootView) {
        rootView.setBackground(null);
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    @Override
    public void findView() {
        hasNewFWImage = findViewById(R.id.system_has_new_fw);
        ledSwitch = findViewById(R.id.system_led_btn);
        powerSavingSwitch = findViewById(R.id.system_power_btn);
        systemTime = findViewById(R.id.system_device_time_txt);
        ledSwitch.setOnClickListener(this);
        powerSavingSwitch.setOnClickListener(this);
        findViewById(R.id.system_fw_root).setOnClickListener(this);
        findViewById(R.id.system_nick_root).setOnClickListener(this);
        findViewById(R.id.system_date_root).setOnClickListener(this);
        findViewById(R.id.system_language_layout_root).setOnClickListener(this);
        findViewById(R.id.system_fatory_layout_root).setOnClickListener(this);
        findViewById(R.id.system_about_root).setOnClickListener(this);

        // Both guards start cleared whenever the views are bound, so each switch can be tapped at
        // once.
        isSetting.set(false);
        powerSetting.set(false);
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        // Goes back to the home entry by telling the main frame, through a broadcast, which page
        // key to show.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.system.page")
                .putExtra("page.key", ConstantClass.SystemIcons.sHome).broadcast(getContext());
    }

    @Override
    public void onClickedTitleBarRightButton() {
        // The right button is set to GONE in setTopBarStyleImp, so this broadcast is reached only
        // if that button is made visible again.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page")
                .broadcast(getContext());
    }

    /**
     * Reattaches the listeners that disablePage removes; the language row and the two switches are
     * never detached, so they are not touched here.
     */
    @Override
    public void enablePage() {
        findViewById(R.id.system_fw_root).setOnClickListener(this);
        findViewById(R.id.system_nick_root).setOnClickListener(this);
        findViewById(R.id.system_date_root).setOnClickListener(this);
        findViewById(R.id.system_fatory_layout_root).setOnClickListener(this);
        findViewById(R.id.system_about_root).setOnClickListener(this);
    }

    /**
     * Called after each row's navigation broadcast, so taps on these five rows do nothing until
     * enablePage runs; the language row keeps its listener throughout.
     */
    public void disablePage() {
        findViewById(R.id.system_fw_root).setOnClickListener(null);
        findViewById(R.id.system_nick_root).setOnClickListener(null);
        findViewById(R.id.system_date_root).setOnClickListener(null);
        findViewById(R.id.system_fatory_layout_root).setOnClickListener(null);
        findViewById(R.id.system_about_root).setOnClickListener(null);

    }

    @Override
    public void onClickedOthersImp(int id) {
        // Each row case sends action.next with its sub-page key (the firmware row sends sUpdate,
        // the about row sAbout) and then calls disablePage; the two switch cases instead send a
        // command to the device.
        switch (id) {
            case R.id.system_fw_root:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.SystemIcons.sUpdate).broadcast(getContext());
                disablePage();
                break;
            case R.id.system_nick_root:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.SystemIcons.sChange).broadcast(getContext());
                disablePage();
                break;
            case R.id.system_date_root:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.SystemIcons.sDate).broadcast(getContext());
                disablePage();
                break;
            case R.id.system_language_layout_root:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.SystemIcons.language).broadcast(getContext());
                disablePage();
                break;

            case R.id.system_fatory_layout_root:
                ConstantClass.printForLog(getClass(), "click system_fatory_layout_root");
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.SystemIcons.sFactory).broadcast(getContext());
                disablePage();
                break;
            case R.id.system_about_root:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.SystemIcons.sAbout).broadcast(getContext());
                disablePage();
                break;
            case R.id.system_led_btn:
                // Only one LED request at a time: a tap while isSetting is true goes straight to
                // break and does nothing.
                if (isSetting.compareAndSet(false, true)) {
                    // Flipped before sending so the command carries the wished state; the switch
                    // image changes only after the device accepts it.
                    ledEcon = ledEcon ? false : true;
                    SetLEDEconCommand command = new SetLEDEconCommand();
                    command.setEnable(ledEcon);
                    EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
                    OkHttpManager.getInstance().configure(command, new OkHttpListener() {
                        @Override
                        public void onSuccess(String returnData) {
                            // The switch image, the overlay and the guard are all updated inside
                            // post, on the UI thread.
                            post(() -> {
                                EasyUtils.setSwitch(ledSwitch, ledEcon);
                                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                                isSetting.set(false);
                            });
                        }

                        @Override
                        public void onFailure(OkHttpException e) {
                            EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                            // The switch image was never changed, so undoing the early flip of
                            // ledEcon is enough to keep the field and the image in step.
                            ledEcon = !ledEcon;
                            isSetting.set(false);
                        }

                        @Override
                        public void onMasterDisconnected() {

                        }

                        @Override
                        public void onSlaveDisconnected() {

                        }
                    });

                }
                break;
            case R.id.system_power_btn:
                // Same scheme as the LED switch, guarded by powerSetting instead of isSetting.
                if (powerSetting.compareAndSet(false, true)) {
                    powerSaving = powerSaving ? false : true;
                    SetPowerSavingCommand command = new SetPowerSavingCommand();
                    command.setEnable(powerSaving);
                    EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
                    OkHttpManager.getInstance().configure(command, new OkHttpListener() {
                        @Override
                        public void onSuccess(String returnData) {
                            // Only the switch image change is posted here; the overlay is hidden
                            // and the guard cleared on the thread the callback runs on.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    EasyUtils.setSwitch(powerSavingSwitch, powerSaving);
                                }
                            });
                            EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                            powerSetting.set(false);

                        }

                        @Override
                        public void onFailure(OkHttpException e) {

                            EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                            // Undoes the early flip; the switch image still shows the old state,
                            // so the two agree again.
                            powerSaving = !powerSaving;
                            powerSetting.set(false);
                        }

                        @Override
                        public void onMasterDisconnected() {

                        }

                        @Override
                        public void onSlaveDisconnected() {

                        }
                    });
                }
                break;
        }
    }

    public void resetLanguage() {

    }

    @Override
    public void getConfiguration() {
        // The waiting overlay shown here is hidden at whichever step ends the chain: a failed or
        // unparsable system-info reply, or the end of the firmware-status request.
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        ConstantClass.printForLog(this.getClass(), "SystemPage getConfiguration...........................");
        GetSystemInfoCommand command = new GetSystemInfoCommand();
        OkHttpManager.getInstance().configure(command, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(this.getClass(), "SystemPage getConfiguration returnData=" + returnData);
                SystemInfoData systemInfoData = JsonHelper.parseJson(returnData, SystemInfoData.class);
                if (systemInfoData != null) {
                    // Stored before chaining, because initData later reads the system info back
                    // from the singleton rather than from this local.
                    DeviceInformation.getInstance().getSystemData().setSystemInfoData(systemInfoData);
                    getHasNewFirmwareCommand();
                } else {
                    EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                }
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

    private void getHasNewFirmwareCommand() {

        GetFirmwareStatusCommand command = new GetFirmwareStatusCommand();
        OkHttpManager.getInstance().configure(command, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                FirmwareStatusData firmwareStatusData = JsonHelper.parseJson(returnData, FirmwareStatusData.class);
                if (firmwareStatusData != null) {
                    DeviceInformation.getInstance().getSystemData().setFirmwareStatusData(firmwareStatusData);
                    // initData runs only when both replies parsed; with a null firmware result the
                    // views keep their previous values.
                    initData();
                }
                // Hidden whether or not the firmware reply parsed.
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
     * Reads both stored replies back from the singleton, so it must run after getConfiguration's
     * chain has stored them.
     */
    private void initData() {
        SystemData systemData = DeviceInformation.getInstance().getSystemData();
        ledEcon = systemData.getSystemInfoData().getLedEnable();
        // The raw device clock value is turned into display text using the GMT zone and the
        // device's daylight-saving flag.
        time = TimeUtils.convertsDeviceTimeToDate(systemData.getSystemInfoData().getCurrentTime(), TimeZone.getTimeZone("GMT"),
                systemData.getSystemInfoData().getDaylightEnable());
        powerSaving = systemData.getSystemInfoData().getSavePower();
        FirmwareStatusData firmwareStatusData = systemData.getFirmwareStatusData();
        hasNewFW = checkNewFW(firmwareStatusData);
        updateView();
    }

    // Compares the latest and the current firmware version number by number.
    public static boolean checkNewFW(FirmwareStatusData firmwareStatusData) {
        // Only a firmware-check status of 0 leads to a comparison; any other status reports no new
        // firmware.
        if (firmwareStatusData.getCheckFwStatus() == 0) {
            // A version counts only if it is non-null, longer than one character and not the text
            // "null"; for example "1" or "null" as either version makes the result false.
            if ((firmwareStatusData.getLatestFwVersion() != null && firmwareStatusData.getLatestFwVersion().length() > 1) && !firmwareStatusData.getLatestFwVersion().equals("null")) {
                if ((firmwareStatusData.getFwVersion() != null && firmwareStatusData.getFwVersion().length() > 1) && !firmwareStatusData.getFwVersion().equals("null")) {
                    String lastFW = firmwareStatusData.getLatestFwVersion();
                    String nowFW = firmwareStatusData.getFwVersion();
                    ConstantClass.printForLog("SystemPage", "lastFW=" + lastFW + ",nowFW=" + nowFW);
                    // Compares the dot-separated numbers in turn; the first that differs decides.
                    // Example: latest "1.1.0", current "1.0.9" gives true (1 > 0 in the second
                    // part), and latest "1.0.9", current "1.1.0" gives false. A missing part of
                    // the current version counts as 0; a part that is not a number is skipped.
                    String[] lastParts = lastFW.split("\\.");
                    String[] nowParts = nowFW.split("\\.");
                    // The loop walks the latest version's parts only, so extra parts of the
                    // current version are ignored: latest "1.0" against current "1.0.1" gives
                    // false.
                    for (int index = 0; index < lastParts.length; index++) {
                        try {
                            int last = Integer.parseInt(lastParts[index].trim());
                            int now = index < nowParts.length ? Integer.parseInt(nowParts[index].trim()) : 0;
                            if (last != now) {
                                return last > now;
                            }
                        } catch (Exception ex) {
                        }
                    }
                    // Every compared part was equal or skipped, so the latest version is not
                    // newer.
                    return false;
                }
            }
        }
        // Reached when the status is not 0 or either version fails the checks above.
        return false;
    }

    private void updateView() {
        // Posted so the views are changed on the UI thread, whatever thread the reply arrived on.
        post(() -> {
            EasyUtils.setSwitch(ledSwitch, ledEcon);
            systemTime.setText(time);
            EasyUtils.setSwitch(powerSavingSwitch, powerSaving);
            if (hasNewFW) {
                hasNewFWImage.setVisibility(View.VISIBLE);
            } else {
                hasNewFWImage.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onGlobalLayout() {
        // While the page is visible, records the window y of the system_upgrade view in the
        // inherited LabelY; if that view is absent, LabelY becomes 0.
        if ((getVisibility() == View.VISIBLE)) {
            int[] loc = {0, 0};
            View view = findViewById(R.id.system_upgrade);
            if (view != null) {
                view.getLocationInWindow(loc);
            }
            LabelY = loc[1];
        }
    }

}
