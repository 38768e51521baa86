/*
 * Shows the device's date and time, lets the user change the time zone and daylight saving, and
 * writes the change back to the device. Two sets of fields coexist: the setting fields hold what
 * the device reports (filled by initData), while the current fields hold what the user has picked
 * (filled by updateView and the DST switch). The save row is visible only while checkSetting finds
 * the two sets differ. A TimeCountRunnable runs on the task pool, adding one to the device's clock
 * value every second and posting the formatted time to the two time views. getConfiguration loads
 * the time-zone list when none is cached, then the system info, and then redraws from the device's
 * values.
 */
package com.galrifen.menu.system.page;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.UiThread;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.ns.greg.library.fasthook.BaseRunnable;
import com.ns.greg.library.fasthook.BaseThreadTask;
import com.ns.greg.library.fasthook.functions.BaseRun;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.system.GetSystemInfoCommand;
import com.galrifen.http.module.system.GetTimeZonesCommand;
import com.galrifen.http.module.system.SetSystemTimeCommand;
import com.galrifen.json.system.SystemInfoData;
import com.galrifen.json.system.TimeZoneListData;
import com.galrifen.menu.BasePage;
import com.galrifen.thread.TaskPool;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.TimeUtils;
import com.galrifen.widget.dialog.OwnYesNoDialog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.TimeZone;

import lib.utils.BroadcastUtils;

public class SystemDate extends BasePage implements OverTheAir {
    private TextView currentTimeTxt, currentTimeTxt1, currentZoneTxt, saving_txt;
    private ImageView dstSwitch;
    private FrameLayout sync_date_time;

    /**
     * Static, so every instance shares it, and the static TimeCountRunnable reads it on every
     * tick. Toggling it therefore changes the displayed time at once.
     */
    private static boolean currentDST;
    /**
     * The zone text the user has picked. It is compared against settingTimeZone to decide whether
     * saving is needed.
     */
    private String currentTimeZone;
    private View save;
    /**
     * The device's zone text from the cached list. It stays at its old value when the index falls
     * outside the list.
     */
    private String settingTimeZone;

    /**
     * currentTimeZoneIndex is -1 until updateView runs, meaning nothing has been picked yet.
     */
    private int currentTimeZoneIndex = -1, settingTimeZoneIndex;
    private boolean settingDST;
    /**
     * Null whenever no clock task is running; startTimer creates one lazily.
     */
    private BaseThreadTask timerTask;
    private Dialog dialog;
    /**
     * Kept as an Activity because the confirm dialog is built from it.
     */
    private Activity context;

    public SystemDate(Activity context) {
        super(context);
        this.context = context;
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.system_date;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout topBar, ImageButton leftButton, ImageButton rightButton, TextView title) {
        topBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);
        title.setText(R.string.date_and_time);
    }

    @Override
    protected void onBackgroundChangeImp(View rootLayout) {
        rootLayout.setBackground(null);
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    @Override
    public void findView() {
        sync_date_time = (FrameLayout) findViewById(R.id.sync_date_time);
        currentTimeTxt = (TextView) findViewById(R.id.system_date_time_current_txt);
        currentTimeTxt1 = (TextView) findViewById(R.id.system_date_time_current_txt1);
        currentZoneTxt = (TextView) findViewById(R.id.system_date_time_zone_txt);
        dstSwitch = (ImageView) findViewById(R.id.system_saving_switch);
        saving_txt = (TextView) findViewById(R.id.saving_txt);
        save = findViewById(R.id.system_date_save_root);
        findViewById(R.id.system_date_time_zone_root).setOnClickListener(this);
        sync_date_time.setOnClickListener(this);
        dstSwitch.setOnClickListener(this);
        save.setOnClickListener(this);

        // The first draw uses the cached device data; getConfiguration refreshes it from the
        // device later.
        SystemInfoData systemInfoData = DeviceInformation.getInstance().getSystemData().getSystemInfoData();
        initData(systemInfoData, DeviceInformation.getInstance().getSystemData().getTimeZoneList());
        // Reflects the currentDST that initData has just reset to the device's value.
        EasyUtils.setSwitch(dstSwitch, currentDST);
        EasyUtils.setElevation(sync_date_time, (int) getResources().getDimension(R.dimen.xsmall_space));
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        // Removes the clock task from the pool before leaving, so the next start builds a fresh
        // one.
        stopTimer();
        BroadcastUtils.onBroadcast()
                .setAction("com.galrifen.mainframe.callback.action.back")
                .broadcast(SystemDate.this.getContext());
    }

    @Override
    public void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast()
                .setAction("com.galrifen.mainframe.callback.info.page")
                .broadcast(SystemDate.this.getContext());
    }

    @Override
    public void onClickedOthersImp(int id) {
        switch (id) {
            case R.id.system_date_time_zone_root:
                // Sends the user's pick if there is one, otherwise the device's own index. For
                // example, current -1 with setting 12 sends 12.
                int modifyIndex = currentTimeZoneIndex > -1 ? currentTimeZoneIndex : settingTimeZoneIndex;
                BroadcastUtils.onBroadcast()
                        .setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.SystemIcons.TIME_ZONE)
                        .putExtra("time.zone.key", modifyIndex)
                        .broadcast(SystemDate.this.getContext());
                break;
            case R.id.system_saving_switch:
                // Flips the shared flag first, so the clock and checkSetting both see the new
                // value.
                currentDST = !currentDST;
                ConstantClass.printForLog(this.getClass(), "system_saving_switch =" + currentDST);
                EasyUtils.setSwitch(dstSwitch, currentDST);
                save.setVisibility(checkSetting() ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.system_date_save_root:
                // Writes the current zone index and the DST value to the device.
                sendSystemTimeCommand();
                break;
            case R.id.sync_date_time:
                showCopyPhoneDialog();
                break;
        }
    }

    private void showCopyPhoneDialog() {
        dialog = new OwnYesNoDialog(context, context.getString(R.string.alert_mobile_date), true,
                isConfirmed -> {
                    if (isConfirmed)
                        try {
                            copyMobileTime();
                        } catch (Exception e) {
                            ConstantClass.printForLog(this.getClass(), "system_date_sync_mobile_root fail,re-getSystem info");
                            getData(true);
                        }
                });
        dialog.show();
    }

    private void copyMobileTime() throws Exception {
        String gmt = TimeUtils.getCurrentGMT();
        String timeZoneCity = TimeUtils.getCurrentTimeZoneCity();
        List<String> allTimeZoneList = DeviceInformation.getInstance().getSystemData().getTimeZoneList();
        // Fewer than 10 entries is treated as a list that has not loaded yet. The exception sends
        // the caller into its fallback path.
        if (allTimeZoneList.size() < 10) throw new Exception();

        int select = -1;

        for (int i = 0; i < allTimeZoneList.size(); i++) {
            String systemTimeZone = allTimeZoneList.get(i);

            // Takes the first device zone whose text contains both the phone's GMT string and its
            // city.
            if (systemTimeZone.contains(gmt) && systemTimeZone.contains(timeZoneCity)) {
                select = i;
                break;
            }
        }
        ConstantClass.printForLog(this.getClass(), "system_date_sync_mobile_root gmt=" + gmt + ",timeZoneCity=" + timeZoneCity + ",select=" + select);
        // If no entry matched, select is still -1 and get(-1) throws; both callers catch that.
        updateView(allTimeZoneList.get(select), select);
    }

    private void sendSystemTimeCommand() {
        SetSystemTimeCommand command = new SetSystemTimeCommand();
        // Uses the current fields, meaning the user's unsaved choice, not the device values.
        command.setTimeZoneInt(currentTimeZoneIndex);
        command.setDaylightEnable(currentDST);
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());

        OkHttpManager.getInstance().configure(command, new OkHttpListener() {
            @Override
            public void onSuccess(String json) {
                SystemInfoData systemInfoData = DeviceInformation.getInstance().getSystemData().getSystemInfoData();
                // Updates the cached device info in place so that initData makes the setting
                // fields equal the saved values.
                systemInfoData.setDaylightEnable(currentDST);
                systemInfoData.setTimeZoneInt(currentTimeZoneIndex);
                initData(systemInfoData, DeviceInformation.getInstance().getSystemData().getTimeZoneList());
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                // The clock is stopped before the back broadcast, just as the title back button
                // does.
                stopTimer();

                BroadcastUtils.onBroadcast()
                        .setAction("com.galrifen.mainframe.callback.action.back")
                        .broadcast(SystemDate.this.getContext());
            }

            @Override
            public void onFailure(OkHttpException e) {
                // Only the waiting page is hidden. The current choices remain, so the save row
                // stays visible for another try.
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

    @Override
    public void getConfiguration() {
        getData(false);
    }

    private void getData(boolean send) {
        // The list is fetched only when the cache is empty. With a cached list, the else branch
        // passes false, so no copy follows.
        List<String> list = DeviceInformation.getInstance().getSystemData().getTimeZoneList();
        if (list.isEmpty()) {
            OkHttpManager.getInstance().configure(new GetTimeZonesCommand(), new OkHttpListener() {
                @Override
                public void onSuccess(String json) {
                    // A reply that does not parse leaves the list as it was and skips the
                    // system-info request.
                    TimeZoneListData timeZoneListData = JsonHelper.parseJson(json, TimeZoneListData.class);

                    if (timeZoneListData != null) {
                        // Cleared first so that the update replaces the old entries rather than
                        // adding to them.
                        DeviceInformation.getInstance().getSystemData().clearTimeZoneList();
                        DeviceInformation.getInstance().getSystemData().updateTimeZoneList(timeZoneListData.getTimezoneList());
                        // send is true only on the copy-phone-time retry, which runs once the
                        // device settings have come (getSystemInfoData).
                        getSystemInfoData(send);
                    }
                }

                @Override
                public void onFailure(OkHttpException e) {
                    // A failure leaves the list empty, so the next getData requests it again.
                    if (e.getCode() == 2) {
                    }
                }

                @Override
                public void onMasterDisconnected() {

                }

                @Override
                public void onSlaveDisconnected() {

                }
            });
        } else {
            getSystemInfoData(false);
        }
    }

    /**
     * With send set, the phone's time is copied after the device's own zone is shown, so the copy
     * is what stays. A failure there is swallowed, leaving the device settings on screen.
     */
    private void getSystemInfoData(boolean send) {
        // Shown here and hidden in both onSuccess and onFailure.
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(new GetSystemInfoCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String json) {
                SystemInfoData systemInfoData = JsonHelper.parseJson(json, SystemInfoData.class);

                if (systemInfoData != null) {
                    // The fresh info replaces the cache, and initData resets the DST flag from it.
                    // updateView then resets the picked zone to the device's zone.
                    DeviceInformation.getInstance().getSystemData().setSystemInfoData(systemInfoData);
                    initData(DeviceInformation.getInstance().getSystemData().getSystemInfoData(), DeviceInformation.getInstance().getSystemData().getTimeZoneList());
                    updateView(settingTimeZone, settingTimeZoneIndex);
                    if (send) {
                        try {
                            copyMobileTime();
                        } catch (Exception e) {
                        }
                    }
                }
                // Hidden even when parsing fails, so the waiting page never stays up after a
                // reply.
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

    private void initData(SystemInfoData systemInfoData, List<String> timeZoneList) {
        // No range check is made on this index other than the size test below.
        settingTimeZoneIndex = systemInfoData.getTimeZoneInt();
        settingDST = systemInfoData.getDaylightEnable();
        // settingTimeZone is only replaced when the index is below the list size.
        if (timeZoneList != null && timeZoneList.size() > settingTimeZoneIndex)
            settingTimeZone = TimeUtils.removeBrackets(timeZoneList.get(settingTimeZoneIndex));
        ConstantClass.printForLog(this.getClass(), "initData settingDST============" + settingDST);
        // Drops any unsaved DST toggle in favour of the device value.
        currentDST = settingDST;
    }

    public void updateView(String selectedTimeZone, int selectedIndex) {
        ConstantClass.printForLog(this.getClass(), "updateView selectedTimeZone=" + selectedTimeZone + ",selectedIndex=" + selectedIndex + ",settingTimeZone=" + settingTimeZone);
        // The selected text must contain at least two space-separated words. temp[0] goes to the
        // offset calculation, and temp[1] is read for the DST check and the log lines.
        String[] temp = selectedTimeZone.split(" ");
        // TimeUtils builds the offset string from the device's zone together with the selected
        // zone's first word.
        String gmtOffset = TimeUtils.getGMTOffset(settingTimeZone, temp[0]);
        ConstantClass.printForLog(this.getClass(), "temp[0] = " + temp[0] + ",temp[1] = " + temp[1] + ",settingTimeZone = " + settingTimeZone + ",gmtOffset = " + gmtOffset);
        currentTimeZone = selectedTimeZone;
        // The current fields are set before the timer and the posted redraw, which both read them.
        currentTimeZoneIndex = selectedIndex;

        // TimeZone.getTimeZone falls back to GMT when it cannot parse the ID it is given.
        TimeZone timeZone = TimeZone.getTimeZone(gmtOffset);
        ConstantClass.printForLog(this.getClass(), "timeZone = " + timeZone + ",temp[1] = " + temp[1]);
        // The first call starts the clock, and later calls only swap its zone.
        startTimer(timeZone);
        // The view changes are posted so that they run on the UI thread, whichever thread called
        // updateView.
        post(new Runnable() {
            public void run() {
                // Names of 50 characters or fewer get the middle size, 150 or more get the
                // smallest, and the rest get small. For example, a name of 80 characters gets the
                // small size.
                int TIME_ZONE_TEXT_LONG = 50;
                int TIME_ZONE_TEXT_TOO_LONG = 150;
                // shrink the text size for long time zone names
                if (currentTimeZone.length() <= TIME_ZONE_TEXT_LONG)
                    currentZoneTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_middle_size));
                else if (currentTimeZone.length() >= TIME_ZONE_TEXT_TOO_LONG)
                    currentZoneTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_xxsmall_size));
                else
                    currentZoneTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_small_size));

                currentZoneTxt.setText(currentTimeZone);
                // Runs before checkSetting because it may force currentDST to false, and the save
                // row must reflect that.
                checkSupportDST(temp[1]);
                save.setVisibility(checkSetting() ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    private void startTimer(TimeZone timeZone) {
        // The count starts from the cached device time. A running task keeps counting and only
        // takes the new zone.
        if (timerTask == null)
            timerTask = TaskPool.getInstance()
                    .addTask(new TimeCountRunnable(this,
                            DeviceInformation.getInstance().getSystemData().getSystemInfoData().getCurrentTime(), timeZone))
                    .start();
        else {
            ((TimeCountRunnable) timerTask.getRunnableObject()).setTimeZone(timeZone);
        }
    }


    private void stopTimer() {
        // Setting the field to null makes the next startTimer create a task seeded with the device
        // time again.
        TaskPool.getInstance().removeWork(timerTask);
        timerTask = null;
    }


    private boolean checkSetting() {
        // Saving is needed when DST differs or the zone text differs, with case ignored.
        return settingDST != currentDST || !settingTimeZone.equalsIgnoreCase(currentTimeZone);
    }

    @UiThread
    private void checkSupportDST(String area) {
        // For a zone without daylight saving, the flag is forced off and the switch is disabled
        // and greyed.
        boolean isSupport = TimeUtils.isSupportDST(area);

        if (isSupport) {
            dstSwitch.setEnabled(true);
            saving_txt.setTextColor(getContext().getResources().getColor(R.color.mainTextColor));
        } else {
            currentDST = false;
            EasyUtils.setSwitch(dstSwitch, false);
            dstSwitch.setEnabled(false);
            saving_txt.setTextColor(getContext().getResources().getColor(R.color.colorgray99));
        }
        ConstantClass.printForLog(this.getClass(), "checkSupportDST = " + dstSwitch.isEnabled());
    }

    private void updateCurrentTimeView(final String time) {
        post(new Runnable() {
            public void run() {
                // The time string must contain a space. For "x y", the first view gets "x " and
                // the second gets " y".
                currentTimeTxt.setText(time.substring(0, time.indexOf(" ")) + " ");
                currentTimeTxt1.setText(time.substring(time.indexOf(" "), time.length()));
            }
        });
    }

    /**
     * Counts the device clock on a pool thread and pushes each formatted value to the page.
     */
    private static class TimeCountRunnable extends BaseRunnable {
        private final SystemDate instance;
        private int currentTime;
        private TimeZone timeZone;
        private boolean count = true;

        TimeCountRunnable(SystemDate reference, int currentTime, TimeZone timeZone) {
            WeakReference<SystemDate> weakReference = new WeakReference<>(reference);
            instance = weakReference.get();
            this.currentTime = currentTime;
            this.timeZone = timeZone;
        }

        @Override
        public BaseRun runImp() throws Exception {
            // Each loop formats the time with the latest zone and the shared DST flag, posts it,
            // sleeps one second, and adds one.
            while (count) {
                instance.updateCurrentTimeView(TimeUtils.convertsDeviceTimeToDate(currentTime, timeZone, currentDST));
                Thread.sleep(1000);
                currentTime++;
            }
            return null;
        }

        @Override
        protected BaseRun interruptedImp() {
            return null;
        }

        @Override
        public String getThreadName() {
            // The thread is named after this class.
            return getClass().getSimpleName();
        }

        void setTimeZone(TimeZone timeZone) {
            // Called by startTimer when the zone changes, so the next tick uses the new zone
            // without resetting the count.
            this.timeZone = timeZone;
        }

        void setCount(boolean count) {
            // Setting this to false ends the loop after the current sleep.
            this.count = count;
        }
    }
}
