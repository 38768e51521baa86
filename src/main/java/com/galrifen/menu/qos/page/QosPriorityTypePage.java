/*
 * Lets the user pick ultra or high priority for one device and then save it. The constructor
 * copies the device's current priority into choice, findView fills in the device header and
 * enables or dims the two options, and each tap on an option updates choice and the save button
 * through updateChoice. save then either hands the device back in a broadcast (mode 0) or sends
 * SetQosCommand and goes back only after the router accepts it (mode 1). getIsSetting,
 * startSetting and setSettingEnd bracket the request so that repeated taps on save are ignored.
 */
package com.galrifen.menu.qos.page;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.qos.SetQosCommand;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.qos.dataset.QosSelectedData;
import com.galrifen.utils.EasyUtils;

import lib.utils.BroadcastUtils;

/**
 * Chooses the QoS priority of one device (Definitions.Priority: 0 ultra, 1 high).
 * Mode 0 comes from the QoS device list: the choice goes back to QosPage with save.qos.device,
 * and QosPage sends it. Mode 1 comes from the personal page: this page sends the change itself
 * and returns with priority.type.key, which the fragments apply only when it is 0 or more.
 */
public class QosPriorityTypePage extends BasePage {

    /**
     * A group is full at 5 devices, as the QoS list header shows.
     */
    private static final int GROUP_MAX = 5;

    private final QosSelectedData data;
    private final int mode;
    /**
     * Starts at the device's stored priority; -1 leaves both radios clear and save hidden until an
     * option is tapped.
     */
    private int choice;

    public QosPriorityTypePage(Context context, QosSelectedData data, int mode) {
        super(context);
        this.data = data;
        this.mode = mode;
        this.choice = data.getPriority();
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qos_priority_type_page;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);
        titleText.setText(R.string.priority);
    }

    @Override
    protected void onBackgroundChangeImp(View rootView) {
        rootView.setBackground(null);
    }

    @Override
    public void findView() {
        // A device type of -1 is replaced by one derived from the device name, the same rule
        // QosSelectDevicePage uses.
        int type = data.getDeviceType() == -1 ? EasyUtils.getDeviceType(data.getName(), getContext()) : data.getDeviceType();
        // Connection status 2, which QosSelectDevicePage treats as disconnected, selects the
        // second icon variant.
        Glide.with(getContext()).load(EasyUtils.getDeviceTypeIcon(type, data.getConnectionStatus() == 2))
                .fitCenter().into((ImageView) findViewById(R.id.qos_type_device_icon));
        ((TextView) findViewById(R.id.qos_type_device_name)).setText(data.getName());
        ((TextView) findViewById(R.id.qos_type_device_mac)).setText(data.getMAC());

        // From the QoS list a full group cannot be chosen; QosPage keeps the counts of its list.
        enableOption(R.id.qos_type_ultra_layout, mode == 1 || QosPage.getUltraCount() < GROUP_MAX);
        // For example, with 5 ultra devices already listed, 5 < 5 is false, so in mode 0 the ultra
        // option is dimmed and cannot be tapped; in mode 1 both options are always enabled.
        enableOption(R.id.qos_type_high_layout, mode == 1 || QosPage.getHighCount() < GROUP_MAX);
        findViewById(R.id.qos_type_save).setOnClickListener(this);
        updateChoice();
    }

    /**
     * A disabled option gets no click listener, so its id never reaches onClickedOthersImp; the
     * alpha only marks it visually.
     */
    private void enableOption(int id, boolean enable) {
        View option = findViewById(id);
        option.setAlpha(enable ? 1f : 0.4f);
        option.setOnClickListener(enable ? this : null);
    }

    private void updateChoice() {
        EasyUtils.setSelected_Radio((ImageView) findViewById(R.id.qos_type_ultra_radio), choice == 0);
        EasyUtils.setSelected_Radio((ImageView) findViewById(R.id.qos_type_high_radio), choice == 1);
        // Save is offered once a group is chosen, and from the personal page only for a change.
        boolean changed = (choice == 0 || choice == 1) && (mode == 0 || choice != data.getPriority());
        findViewById(R.id.qos_type_save).setVisibility(changed ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onClickedTitleBarLeftButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
    }

    @Override
    protected void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }

    @Override
    protected void onClickedOthersImp(int id) {
        switch (id) {
            case R.id.qos_type_ultra_layout:
                choice = 0;
                updateChoice();
                break;
            case R.id.qos_type_high_layout:
                choice = 1;
                updateChoice();
                break;
            case R.id.qos_type_save:
                // Ignored while a request from an earlier tap is still in progress.
                if (!getIsSetting()) {
                    save();
                }
                break;
        }
    }

    private void save() {
        // Mode 0 only stores the choice on the shared object and broadcasts it; no request is sent
        // from this page.
        if (mode == 0) {
            data.setPriority(choice);
            BroadcastUtils.onBroadcast().setAction("save.qos.device").putExtra("rule.parcelable", data).broadcast(getContext());
            return;
        }
        SetQosCommand command = new SetQosCommand();
        // A device type of -1 is sent as type 6, as QosPage does.
        command.setType(data.getDeviceType() != Definitions.Type.UNKNOWN ? data.getDeviceType() : Definitions.Type.OTHERS);
        // The router is given the MAC with its colons removed.
        command.setMAC(EasyUtils.removeColonSign(data.getMAC()));
        command.setName(data.getName());
        command.setPriority(choice);
        // The waiting page and the setting flag are both set before the request and cleared again
        // in both onSuccess and onFailure.
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        startSetting();
        OkHttpManager.getInstance().configure(command, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(QosPriorityTypePage.this.getClass(), "priority set to " + choice + " for " + data.getMAC());
                // The stored priority changes only after success, so after a failure the old value
                // remains and save stays visible for another try.
                data.setPriority(choice);
                // The waiting page must be hidden first, or the fragment ignores the back.
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                setSettingEnd();
                // The chosen priority rides on the back broadcast, so the page behind can apply it
                // without fetching it again.
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back")
                        .putExtra("priority.type.key", choice).broadcast(getContext());
            }

            @Override
            public void onFailure(OkHttpException e) {
                // On failure the page stays open with the current choice, and the user can tap
                // save again.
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
    }
}
