/*
 * Fetches the devices not yet under parental control, shows them split into connected and
 * disconnected lists, and broadcasts a move to the blocked-service add page when one is picked.
 * getConfiguration and reConfiguration send the same request and show the waiting page first. On
 * success they store the parsed reply in the DeviceInformation singleton and rebuild the lists
 * through updateData, and they hide the waiting page on success or failure. reConfiguration
 * differs in posting the rebuild to the view's queue and appending a user-defined entry to the
 * connected list.
 */
package com.galrifen.menu.parental.page;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.parental.GetNonParentalDevicesCommand;
import com.galrifen.json.parental.NonParentalListData;
import com.galrifen.menu.parental.dataset.ParentalSelectedData;
import com.galrifen.menu.selected.BaseSelectedPage;
import com.galrifen.utils.EasyUtils;

import java.util.ArrayList;
import java.util.List;

import lib.utils.BroadcastUtils;

public class ParentalSelectDevicePage extends BaseSelectedPage<ParentalSelectedData>{

    public ParentalSelectDevicePage(Context context) {
        super(context);
        init();
    }

    @Override
    public void getConfiguration() {
        // The waiting page opened here is closed on both success and failure, so every
        // reply path has to end with that call.
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(new GetNonParentalDevicesCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                // The parsed reply is stored even when it is null, so other pages see the latest
                // reply rather than an older list; only the rebuild below is guarded.
                NonParentalListData data = JsonHelper.parseJson(returnData, NonParentalListData.class);

                // share the list with other pages
                DeviceInformation.getInstance().setNonParentalListData(data);

                // A reply without a device list leaves the lists on screen as they were instead of
                // clearing them.
                if (data != null && data.getDeviceList() != null) {
                    updateData(data.getDeviceList(), null);
                }
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onFailure(OkHttpException e) {
                // close the loading page on failure
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onMasterDisconnected() {}

            @Override
            public void onSlaveDisconnected() {}
        });
    }

    /**
     * Same request as getConfiguration, but the list update is posted to the view's thread and
     * lists the device typed on EnterMacPage too.
     */
    public void reConfiguration(final ParentalSelectedData userdefine){

        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());

        OkHttpManager.getInstance().configure(new GetNonParentalDevicesCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {

                ConstantClass.printForLog(ParentalSelectDevicePage.this.getClass(), "re GetNonParentalDevicesCommand returnData=" + returnData);

                // Final so the posted Runnable below can capture it.
                final NonParentalListData data = JsonHelper.parseJson(returnData, NonParentalListData.class);

                // share the list with other pages
                DeviceInformation.getInstance().setNonParentalListData(data);

                if (data != null && data.getDeviceList() != null) {
                    // updateData runs later on the view's message queue, while the waiting-page
                    // hide below runs right away without waiting for it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updateData(data.getDeviceList(), userdefine);
                        }
                    });
                }
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onFailure(OkHttpException e) {
                // close the loading page on failure
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onMasterDisconnected() {}

            @Override
            public void onSlaveDisconnected() {}
        });
    }

    /**
     * Drops matching entries from the list held in DeviceInformation and redraws with what is left
     * and no user-defined entry; a stored reply must exist first, or getNonParentalListData()
     * yields null and this throws NullPointerException.
     */
    private void checkIsDuplicate(ParentalSelectedData define){
        List<NonParentalListData.DeviceListBean> nonParentalData;

        Log.e("ParentalSelectedData", " mac = " + define.getMAC());

        nonParentalData = DeviceInformation.getInstance().getNonParentalListData().getDeviceList();
        for (int index =0; index < nonParentalData.size(); index ++){
            Log.e("ParentalSelectedData", " nonParentalData.get("+index+").getMac() = " + nonParentalData.get(index).getMac());
            // The comparison is exact and case-sensitive, so "aa:bb" and "AA:BB" are treated as
            // different devices.
            if (nonParentalData.get(index).getMac().equals(define.getMAC())) {
                Log.e("parentalselect", "duplicate mac = " + nonParentalData.get(index).getMac());
                nonParentalData.remove(index);
            }
        }
        updateData(nonParentalData, null);
    }

    /**
     * The device typed on EnterMacPage (userdefine, or null) is listed with the connected ones.
     */
    private void updateData(List<NonParentalListData.DeviceListBean> deviceList, ParentalSelectedData userdefine){
        // Builds two fresh lists on each call and hands them whole to the base page; the
        // user-defined entry, when given, always goes last in the connected list.
        int deviceType;
        List<ParentalSelectedData> connectedList;
        List<ParentalSelectedData> disconnectedList;
        connectedList = new ArrayList<>();
        disconnectedList = new ArrayList<>();

        for (NonParentalListData.DeviceListBean device: deviceList){
            // A type of -1 means the reply gave no type, so one is derived from the device name
            // instead.
            if (device.getType() == -1) deviceType = EasyUtils.getDeviceType(device.getName(), getContext());
            else deviceType = device.getType();

            // Only status 2 counts as disconnected; any other value is listed as connected, e.g.
            // statuses 1, 2, 0 put the first and third devices in the connected list and the
            // second in the disconnected one.
            if ( device.getConnectStatus() == 2)
                disconnectedList.add(new ParentalSelectedData(deviceType, device.getName(), device.getMac(), device.getConnectStatus()));
            else
                connectedList.add(new ParentalSelectedData(deviceType, device.getName(), device.getMac(), device.getConnectStatus()));
        }
        if (userdefine != null) connectedList.add(userdefine);
        updateConnectedList(connectedList);
        updateDisconnectedList(disconnectedList);
    }

    @Override
    protected void doSettings(ParentalSelectedData target) {
        // skip while a setting is already in progress
        if( ! getIsSetting() ) {
            // From here until the base page clears the setting flag, further taps are ignored, so
            // one selection cannot broadcast twice.
            startSetting();

            // The receiver reads the target page from "page.key" and the chosen device from
            // "select.device".
            BroadcastUtils.onBroadcast().
                    setAction("com.galrifen.mainframe.callback.action.next").
                    putExtra("page.key", ConstantClass.ParentalPages.BLOCKED_SERVICE_PAGE_ADD).
                    putExtra("select.device", target).
                    broadcast(getContext());

            startResetSettingFalseChangePageTimer();
        }
    }
}
