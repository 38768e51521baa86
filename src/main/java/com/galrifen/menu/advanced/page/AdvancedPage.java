/*
 * Shows DDNS and IPv6 as on or off and turns taps on the two rows into next-page broadcasts to the
 * fragment. getConfiguration is the load path: it shows the waiting overlay and sends
 * get_advanced. It then copies four fields of a successful reply into DeviceInformation's
 * AdvanceData and redraws the two labels from that shared copy on the UI thread. The fragment
 * calls getConfiguration through OverTheAir whenever this page becomes the top page again.
 */
package com.galrifen.menu.advanced.page;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.advance.GetAdvanceCommand;
import com.galrifen.json.advance.AdvanceData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;

import lib.utils.BroadcastUtils;

/**
 * First page of the Advanced tab: the DDNS and IPv6 rows with their on/off state. It loads
 * get_advanced into the shared AdvanceData, which IPV6Page reads when it opens.
 */
public class AdvancedPage extends BasePage implements OverTheAir {

    private TextView ddnsStatus;
    private TextView ipv6Status;

    public AdvancedPage(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.advance_main_page;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setVisibility(VISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_header_menu_b, VISIBLE, true);
        // The help button is configured but hidden.
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, GONE, true);
        titleText.setText(R.string.advance_main_title);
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
        ddnsStatus = findViewById(R.id.advance_ddns_status_txt);
        ipv6Status = findViewById(R.id.advance_ipv6_status_txt);
        // Row clicks are armed as soon as the views are found, before any configuration is loaded.
        enablePage();
    }

    @Override
    public void getConfiguration() {
        // Both onSuccess and onFailure hide the overlay again.
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(new GetAdvanceCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(AdvancedPage.this.getClass(), "GetAdvanceCommand returnData=" + returnData);
                AdvanceData advanceData = JsonHelper.parseJson(returnData, AdvanceData.class);
                // A reply that fails to parse or carries a nonzero result leaves the shared data
                // and the labels unchanged, but the overlay is still hidden.
                if (advanceData != null && advanceData.result == 0) {
                    // Fields are copied into the shared instance, which is not replaced, so every
                    // other holder of that object sees the new values.
                    AdvanceData deviceAdvance = DeviceInformation.getInstance().getAdvanceData();
                    deviceAdvance.setDdnsEnable(advanceData.isDdnsEnable());
                    deviceAdvance.setIpv6Enable(advanceData.isIpv6Enable());
                    deviceAdvance.setIpv6WanType(advanceData.getIpv6WanType());
                    deviceAdvance.setIpv6LanType(advanceData.getIpv6LanType());
                    // The update is posted to this view so the TextViews are changed on the UI
                    // thread.
                    post(() -> updateView());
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

    private void updateView() {
        AdvanceData deviceAdvance = DeviceInformation.getInstance().getAdvanceData();
        // The labels read the shared copy and not the reply, so they also reflect what other pages
        // have saved into it.
        ddnsStatus.setText(deviceAdvance.isDdnsEnable() ? R.string.on : R.string.off);
        ipv6Status.setText(deviceAdvance.isIpv6Enable() ? R.string.on : R.string.off);
    }

    @Override
    protected void onClickedTitleBarLeftButton() {
        BroadcastUtils.onBroadcast().setAction("hide.side.menu").broadcast(getContext());
    }

    @Override
    protected void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }

    @Override
    public void enablePage() {
        findViewById(R.id.advance_ddns_root).setOnClickListener(this);
        findViewById(R.id.advance_ipv6_root).setOnClickListener(this);
    }

    /**
     * Cleared after each navigation broadcast so a second tap cannot push the page twice;
     * enablePage restores the rows when the fragment comes back here.
     */
    private void disablePage() {
        findViewById(R.id.advance_ddns_root).setOnClickListener(null);
        findViewById(R.id.advance_ipv6_root).setOnClickListener(null);
    }

    @Override
    protected void onClickedOthersImp(int id) {
        // Each tap sends the page key that the fragment's switch understands, then disarms both
        // rows.
        switch (id) {
            case R.id.advance_ddns_root:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.AdvanceIcons.Addns).broadcast(getContext());
                disablePage();
                break;
            case R.id.advance_ipv6_root:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.AdvanceIcons.Aipv6).broadcast(getContext());
                disablePage();
                break;
        }
    }
}
