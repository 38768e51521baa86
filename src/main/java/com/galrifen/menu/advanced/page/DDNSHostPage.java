/*
 * Edits the DDNS host name. findView gets the current name from the shared AdvanceData and the
 * stored user through ConstantClass.getHostName, fills the editor with it, and attaches a
 * TextWatcher that controls Save. Save runs set_ddns through superLongConfigure under the waiting
 * overlay, passing empty strings for the fields it does not edit and the service type fixed to
 * HUMAX.
 */
package com.galrifen.menu.advanced.page;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.data.MemberBaseInfo;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.advance.SetDDNSCommand;
import com.galrifen.json.advance.AdvanceData;
import com.galrifen.json.v2.ResultData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.SPJsonUtil;
import com.galrifen.widget.edittext.AutoFocusEditText;

import lib.utils.BroadcastUtils;

/**
 * The DDNS host name (the part before Definitions.HUMAXDDNS), opened from DDNSPage with page
 * key 5. Save sends set_ddns with the new name and the DDNS switch and port the router has; on
 * result 0 the shared AdvanceData takes the name and the page goes back, where DDNSPage reloads.
 */
public class DDNSHostPage extends BasePage {

    private AutoFocusEditText host_txt;
    private TextView save_btn;
    /**
     * The shared instance from DeviceInformation, so a name set here is seen by DDNSPage after
     * going back.
     */
    private AdvanceData deviceAdvance;
    /**
     * The name when the page opened; the TextWatcher compares edits against it, and it is not
     * updated after a save.
     */
    private String hostName;

    public DDNSHostPage(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.advance_ddns_host;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton,
                                     ImageButton rightButton, TextView titleText) {
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);
        titleText.setText(R.string.ddns_host_name);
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
        deviceAdvance = DeviceInformation.getInstance().getAdvanceData();
        MemberBaseInfo userInfo = SPJsonUtil.getCurrentUser();
        hostName = ConstantClass.getHostName(deviceAdvance, userInfo);
        host_txt = (AutoFocusEditText) findViewById(R.id.ddns_host_txt);
        save_btn = (TextView) findViewById(R.id.ddns_host_save_btn);
        ((TextView) findViewById(R.id.ddns_host_tip)).setText(Definitions.HUMAXDDNS);
        // The text is filled in before the watcher is attached, so it does not trigger the
        // watcher; Save keeps its layout visibility until the first edit.
        host_txt.setText(hostName);
        save_btn.setOnClickListener(this);
        // Save shows only for a non-empty name that differs from the current one.
        host_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString();
                // Example: with hostName abc, typing abcd shows Save, and deleting back to abc or
                // to empty hides it.
                save_btn.setVisibility(name.length() != 0 && !name.equals(hostName) ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
    }

    @Override
    public void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }

    @Override
    public void onClickedOthersImp(int id) {
        if (id != R.id.ddns_host_save_btn) {
            return;
        }
        // Read at tap time; the watcher has already kept Save hidden for an empty or unchanged
        // name.
        final String name = host_txt.getText().toString();
        // The arguments are positional: the empty strings fill the parameters this page does not
        // edit, and their order must follow SetDDNSCommand's constructor.
        SetDDNSCommand setDDNSCommand = new SetDDNSCommand(deviceAdvance.isDdnsEnable(), Definitions.ServiceType.HUMAX, "", "", name, "",
                deviceAdvance.getRemotePort());
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().superLongConfigure(setDDNSCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ResultData rData = JsonHelper.parseJson(returnData, ResultData.class);
                // The overlay is hidden before the result check, so it also closes on a nonzero
                // result, which leaves the page open with the typed name.
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                if (rData != null && rData.getResult() == 0) {
                    // Set only after the router accepts, so a refused name does not reach the
                    // shared data from here.
                    deviceAdvance.setDomainNameHumax(name);
                    // The same action as the header back button, so the fragment handles both the
                    // same way.
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                // On failure the page stays with the edited name, so Save can be tapped again.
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
}
