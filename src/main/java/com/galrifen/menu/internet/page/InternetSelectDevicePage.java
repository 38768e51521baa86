/*
 * Fetches the router's list of devices without a reserved IP, shares the parsed result through
 * DeviceInformation and fills the base selection page's connected and disconnected lists from it.
 * getConfiguration shows the waiting overlay, sends the request and hides the overlay on both
 * success and failure. updateData sorts each device into a group by its connect status. Tapping a
 * device broadcasts the next-page action with that device as an extra, guarded by the base page's
 * setting flag and its reset timer. The custom-add button broadcasts the MAC entry key and then
 * drops its own listener.
 */
package com.galrifen.menu.internet.page;

import android.content.Context;
import android.view.View;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.internet.GetNonReservedDevicesCommand;
import com.galrifen.json.internet.NonReservedListData;
import com.galrifen.menu.internet.dataset.InternetSelectedData;
import com.galrifen.menu.selected.BaseSelectedPage;
import com.galrifen.utils.EasyUtils;

import java.util.ArrayList;
import java.util.List;

import lib.utils.BroadcastUtils;

/**
 * Lists the devices without a reserved IP, split into connected and disconnected groups; choosing
 * one opens SetReservePage for it (page key 20).
 */
public class InternetSelectDevicePage extends BaseSelectedPage<InternetSelectedData> {

    public InternetSelectDevicePage(Context context) {
        super(context);
        init();
    }

    @Override
    public void getConfiguration() {
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(new GetNonReservedDevicesCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(InternetSelectDevicePage.this.getClass(), "GetNonReservedDevicesCommand returnData=" + returnData);
                NonReservedListData data = JsonHelper.parseJson(returnData, NonReservedListData.class);
                // Shared so SetReservePage can leave the connected devices' IPs out of its proposal.
                DeviceInformation.getInstance().setNonReserveListData(data);
                // A null parse or a null device list leaves both lists as they were, but the
                // overlay is still hidden below.
                if (data != null && data.getDeviceList() != null) {
                    updateData(data.getDeviceList());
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

    private void updateData(List<NonReservedListData.DeviceListBean> deviceList) {
        List<InternetSelectedData> connectedList = new ArrayList<>();
        List<InternetSelectedData> disconnectedList = new ArrayList<>();
        for (NonReservedListData.DeviceListBean device : deviceList) {
            // A type of -1 means none was given, so one is derived from the device name.
            int deviceType = device.getType() == -1 ? EasyUtils.getDeviceType(device.getName(), getContext()) : device.getType();
            InternetSelectedData data = new InternetSelectedData(deviceType, device.getName(), device.getMac(),
                    device.getConnectStatus(), device.getIp());
            // Only status 2 counts as disconnected; every other value, including unknown ones,
            // goes to the connected group. For example, statuses 1, 2 and 0 give two connected
            // rows and one disconnected row.
            if (device.getConnectStatus() == 2) disconnectedList.add(data);
            else connectedList.add(data);
        }
        // An empty device list still reaches this point, so both groups are handed on as empty
        // lists.
        updateConnectedList(connectedList);
        updateDisconnectedList(disconnectedList);
    }

    @Override
    protected void doSettings(InternetSelectedData target) {
        // skip while a page change is already in progress
        if (!getIsSetting()) {
            // startSetting runs before the broadcast, so a second tap during the page change finds
            // getIsSetting true and sends nothing.
            startSetting();
            BroadcastUtils.onBroadcast()
                    .setAction("com.galrifen.mainframe.callback.action.next")
                    .putExtra("page.key", ConstantClass.InternetIcons.iSetReserve)
                    .putExtra("select.device", target)
                    .broadcast(getContext());
            startResetSettingFalseChangePageTimer();
        }
    }

    /**
     * InternetFragment opens the MAC entry page for key 202 (ENTER_MAC_PAGE_INTERNET), not the 200
     * the base page sends.
     */
    @Override
    protected void onClickedOthersImp(int id) {
        if (id == R.id.select_device_add_custom) {
            BroadcastUtils.onBroadcast()
                    .setAction("com.galrifen.mainframe.callback.action.next")
                    .putExtra("page.key", ConstantClass.SelectedPage.ENTER_MAC_PAGE_INTERNET)
                    .broadcast(getContext());
            // Re-armed by enablePage when the page shows again.
            findViewById(R.id.select_device_add_custom).setOnClickListener(null);
        } else {
            // Any other id keeps the base page's handling.
            super.onClickedOthersImp(id);
        }
    }
}
