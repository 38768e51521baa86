/*
 * Shows and changes the router's Internet settings from one shared InternetInfoData held by
 * DeviceInformation. findView wires the rows and redraws from that object. getConfiguration sends
 * GetIntenetCommand, copies the fields into the shared object when the result is zero, and
 * redraws. setBridgeMode flips the connect type on the router and, on success, in the shared
 * object. startSetting and setSettingEnd bracket that request, so taps on the mode switch are
 * ignored until it ends. Both requests show the waiting page while they run and hide it whichever
 * way they end.
 */
package com.galrifen.menu.internet.page;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.galrifen.http.module.internet.GetIntenetCommand;
import com.galrifen.http.module.internet.SetConnectionCommand;
import com.galrifen.json.internet.InternetInfoData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;

import lib.utils.BroadcastUtils;

/**
 * First page of the Internet tab: WAN IP, the router/bridge switch, and in router mode the rows
 * leading to the LAN IP (page key 2), DHCP range (3) and reserved IP (4) pages. Everything is
 * drawn from the shared InternetInfoData, which getConfiguration refreshes from the router.
 */
public class InternetPage extends BasePage implements OverTheAir {

    /**
     * Looked up again on each findView call, so they always follow the current layout.
     */
    private TextView wanIpText, lanIpText, dhcpText;
    private ImageView modeSwitch;
    private View routerGroup;

    public InternetPage(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.internet_main;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        if (titleBar.getVisibility() != View.VISIBLE) titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_header_menu_b, View.VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);
        titleText.setText(R.string.internet);
    }

    @Override
    protected void onBackgroundChangeImp(View rootView) {
        rootView.setBackground(null);
    }

    /**
     * Also called by InternetFragment after every return to this page, so it only looks views up
     * and redraws from the cache.
     */
    @Override
    public void findView() {
        wanIpText = (TextView) findViewById(R.id.internet_wan_ip_txt);
        lanIpText = (TextView) findViewById(R.id.internet_lan_ip_txt);
        dhcpText = (TextView) findViewById(R.id.internet_dhcp_txt);
        modeSwitch = (ImageView) findViewById(R.id.internet_mode_switch);
        routerGroup = findViewById(R.id.internet_router_group);
        modeSwitch.setOnClickListener(this);
        findViewById(R.id.internet_lan_layout).setOnClickListener(this);
        findViewById(R.id.internet_dhcp_layout).setOnClickListener(this);
        findViewById(R.id.internet_reserve_layout).setOnClickListener(this);
        updateView();
    }

    private void updateView() {
        InternetInfoData data = DeviceInformation.getInstance().getInternetData();
        // A null or empty WAN IP shows "-". The LAN IP shows "-" only when null, so an empty
        // string shows as blank.
        wanIpText.setText(data.strWanIP == null || data.strWanIP.isEmpty() ? "-" : data.strWanIP);
        lanIpText.setText(data.getStrLanIP() == null ? "-" : data.getStrLanIP());
        // Both ends are needed: with either one null the row shows "-", otherwise it reads start,
        // " ~ ", end, for example "A ~ B".
        dhcpText.setText(data.getStrStartIP() == null || data.getStrEndIP() == null ? "-"
                : data.getStrStartIP() + " ~ " + data.getStrEndIP());
        // Connect type 1 is bridge mode: the router settings below do not apply then.
        EasyUtils.setSwitch(modeSwitch, data.getnConnectType() == 1);
        // Any connect type other than 1 counts as router mode and shows the router rows.
        routerGroup.setVisibility(data.getnConnectType() == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void getConfiguration() {
        // Shown before the request, and each callback hides it, so it does not stay up after the
        // reply.
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(new GetIntenetCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(InternetPage.this.getClass(), "internetData = " + returnData);
                InternetInfoData internetData = JsonHelper.parseJson(returnData, InternetInfoData.class);
                // A null parse result or a non-zero nresult leaves the cached values and the
                // screen as they were.
                if (internetData != null && internetData.nresult == 0) {
                    // Copied into the shared object, which the sub-pages and HomePage read.
                    InternetInfoData deviceInternet = DeviceInformation.getInstance().getInternetData();
                    deviceInternet.setStrWanIP(internetData.strWanIP);
                    deviceInternet.setStrLanIP(internetData.strLanIP);
                    deviceInternet.setStrStartIP(internetData.strStartIP);
                    deviceInternet.setStrEndIP(internetData.strEndIP);
                    deviceInternet.setnConnectType(internetData.nConnectType);
                    deviceInternet.setStrtoken(internetData.strtoken);
                    // updateView touches views, so it is queued with post instead of running
                    // directly in the callback.
                    post(() -> updateView());
                }
                // Hidden on every success, including the ignored replies above.
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onFailure(OkHttpException e) {
                // A failed fetch leaves the last cached values on screen.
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
     * Switches to the other connect type (0 router, 1 bridge) after the user confirmed the
     * dialog InternetFragment showed for the mode switch.
     */
    public void setBridgeMode() {
        // The target comes from the cache: 0 becomes 1, and 1 or any other value becomes 0.
        final int connectType = DeviceInformation.getInstance().getInternetData().getnConnectType() == 0 ? 1 : 0;
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        // Marks a setting in progress, which onClickedOthersImp checks before it offers the dialog
        // again.
        startSetting();
        OkHttpManager.getInstance().configure(new SetConnectionCommand(connectType), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(InternetPage.this.getClass(), "SetConnectionCommand connectType=" + connectType);
                // The cache changes only after the router accepts the command, so a failure keeps
                // the old type and the switch as drawn.
                DeviceInformation.getInstance().getInternetData().setnConnectType(connectType);
                post(() -> updateView());
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                // Ends the setting state on success just as on failure, so the switch responds
                // again either way.
                setSettingEnd();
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
    }

    @Override
    protected void onClickedTitleBarLeftButton() {
        // The menu button asks for the side menu through a broadcast.
        BroadcastUtils.onBroadcast().setAction("hide.side.menu").broadcast(getContext());
    }

    @Override
    protected void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }

    @Override
    protected void onClickedOthersImp(int id) {
        switch (id) {
            case R.id.internet_mode_switch:
                // InternetFragment picks the dialog from the cached connect type.
                if (!getIsSetting()) {
                    BroadcastUtils.onBroadcast().setAction("open.dialog").broadcast(getContext());
                }
                break;
            case R.id.internet_lan_layout:
                nextPage(ConstantClass.InternetIcons.iLan);
                break;
            case R.id.internet_dhcp_layout:
                nextPage(ConstantClass.InternetIcons.iRange);
                break;
            case R.id.internet_reserve_layout:
                nextPage(ConstantClass.InternetIcons.iReserve);
                break;
        }
    }

    /**
     * All three rows share this broadcast and differ only in the page key.
     */
    private void nextPage(int key) {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                .putExtra("page.key", key).broadcast(getContext());
    }
}
