/*
 * Fetches the devices that have no QoS priority from the router and shows them in two lists.
 * reConfiguration sends GetNonQosDevicesCommand, stores the parsed reply in DeviceInformation, and
 * hands the device list to updateData, which builds one QosSelectedData per device, appends a
 * manually entered device when its MAC is new, and splits the rows by connection status. Choosing
 * a row goes to doSettings, which broadcasts a page change carrying that device.
 */
package com.galrifen.menu.qos.page;

import android.content.Context;
import android.view.View;

import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.qos.GetNonQosDevicesCommand;
import com.galrifen.json.qos.NonQosListData;
import com.galrifen.menu.qos.dataset.QosSelectedData;
import com.galrifen.menu.selected.BaseSelectedPage;
import com.galrifen.utils.EasyUtils;

import java.util.ArrayList;
import java.util.List;

import lib.utils.BroadcastUtils;

/**
 * Lists the devices without a QoS priority, split into connected and disconnected groups;
 * choosing one opens QosPriorityTypePage for it (page key 302).
 */
public class QosSelectDevicePage extends BaseSelectedPage<QosSelectedData> {

    public QosSelectDevicePage(Context context) {
        super(context);
        init();
    }

    @Override
    public void getConfiguration() {
        // The first load has no manually entered device to add.
        reConfiguration(null);
    }

    /**
     * Fetches the list again. A device typed on EnterMacPage is listed with the others unless the
     * router already lists its MAC.
     */
    public void reConfiguration(final QosSelectedData userDefine) {
        // Shown before the request and hidden again in both onSuccess and onFailure.
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(new GetNonQosDevicesCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(QosSelectDevicePage.this.getClass(), "GetNonQosDevicesCommand returnData=" + returnData);
                // A reply that parses to null is still stored in DeviceInformation, but the lists
                // are then left as they were.
                NonQosListData data = JsonHelper.parseJson(returnData, NonQosListData.class);
                // share the list with other pages
                DeviceInformation.getInstance().setNonQosListData(data);
                if (data != null && data.getDeviceList() != null) {
                    updateData(data.getDeviceList(), userDefine);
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
     * Rows keep the router's order, with a manually entered device added at the end before the
     * split, so within each list it sorts after the router's devices.
     */
    private void updateData(List<NonQosListData.DeviceListBean> deviceList, QosSelectedData userDefine) {
        List<QosSelectedData> connectedList = new ArrayList<>();
        List<QosSelectedData> disconnectedList = new ArrayList<>();
        List<QosSelectedData> all = new ArrayList<>();
        for (NonQosListData.DeviceListBean device : deviceList) {
            // A type of -1 means none was given, so one is derived from the device name.
            int deviceType = device.getType() == -1 ? EasyUtils.getDeviceType(device.getName(), getContext()) : device.getType();
            // Each row starts unselected and with priority -1, the defaults of QosSelectedData.
            all.add(new QosSelectedData(deviceType, device.getName(), device.getMac(), device.getConnectStatus()));
        }
        if (userDefine != null) {
            boolean listed = false;
            for (QosSelectedData data : all) {
                // Both sides are compared in their colon-free form and without regard to case, so
                // "aa:bb" typed by hand matches "AA:BB" from the router.
                listed |= data.getMACnoColon().equalsIgnoreCase(userDefine.getMACnoColon());
            }
            if (!listed) all.add(userDefine);
        }
        for (QosSelectedData data : all) {
            // Only status 2 counts as disconnected; every other value, including unexpected ones,
            // goes to the connected list.
            if (data.getConnectionStatus() == 2) disconnectedList.add(data);
            else connectedList.add(data);
        }
        updateConnectedList(connectedList);
        updateDisconnectedList(disconnectedList);
    }

    @Override
    protected void doSettings(QosSelectedData target) {
        // skip while a page change is already in progress
        if (!getIsSetting()) {
            // Setting the flag first makes further taps skip until it is cleared, so one tap opens
            // at most one priority page.
            startSetting();
            BroadcastUtils.onBroadcast()
                    .setAction("com.galrifen.mainframe.callback.action.next")
                    .putExtra("page.key", ConstantClass.QosPages.PRIORITY_PAGE)
                    .putExtra("select.device", target)
                    .broadcast(getContext());
            startResetSettingFalseChangePageTimer();
        }
    }
}
