/*
 * Sends one add command for a node picked from the stored search result and turns its outcome into
 * a page change. The constructor resolves the node from DeviceInformation by index before init, so
 * findView can show its model and serial. getConfiguration then sends AddSlaveCommand with that
 * model and serial. Each outcome is reported only by a next-page broadcast, and a failure also
 * raises the shared retryFail count that AddFailPage reads.
 */
package com.galrifen.menu.home.page;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.device.AddSlaveCommand;
import com.galrifen.json.home.SlaverListData;
import com.galrifen.menu.BasePage;

import lib.utils.BroadcastUtils;

/**
 * Last step of adding a mesh node: adds the node chosen on AddSuccessPage (its index in the
 * search result). On success the flow ends on a home page keyed by the node's serial, which
 * marks the new card (page key 7); a failure leads to AddFailPage (page key 6).
 */
public class AddDonePage extends BasePage implements OverTheAir {

    private final SlaverListData.SlaverListBean slave;
    /**
     * Only one add is sent, even if the fragment asks for the configuration again.
     */
    private boolean adding = false;

    public AddDonePage(Context context, int slaveIndex) {
        super(context);
        // slaveIndex must lie inside the stored slave list, or List.get throws. This runs before
        // init because findView reads slave.
        slave = DeviceInformation.getInstance().getSearchSlaverDevice().getSlaverList().get(slaveIndex);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_add_done;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    protected void onBackgroundChangeImp(View rootView) {

    }

    @Override
    public void findView() {
        ((TextView) findViewById(R.id.model_name)).setText(slave.getModelName().toUpperCase());
        ((TextView) findViewById(R.id.serial_number)).setText(slave.getSerialNum());
    }

    @Override
    public void getConfiguration() {
        if (adding) {
            return;
        }
        // Set before the request goes out, so a second call made while it runs returns at the
        // guard above.
        adding = true;
        OkHttpManager.getInstance().configure(new AddSlaveCommand(slave.getModelName(), slave.getSerialNum()), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(AddDonePage.this.getClass(), "AddSlaveCommand returnData=" + returnData);
                // The serial travels under add.done so the home page can mark the newly added
                // card.
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.HomeIcons.hMain).putExtra("add.done", slave.getSerialNum()).broadcast(getContext());
            }

            @Override
            public void onFailure(OkHttpException e) {
                ConstantClass.printForLog(AddDonePage.this.getClass(), "AddSlaveCommand failed code=" + e.getCode());
                // Raised before the broadcast that opens AddFailPage, which decides from this
                // count whether to show its reset tip.
                ConstantClass.retryFail++;
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.HomeIcons.hAddFail).broadcast(getContext());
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
    protected void onClickedTitleBarLeftButton() {
        // The add cannot be cancelled, so the back key does nothing while it runs.
    }

    @Override
    protected void onClickedTitleBarRightButton() {

    }

    @Override
    protected void onClickedOthersImp(int id) {

    }
}
