/*
 * Lets the user view and change the device's DDNS switch and remote port, and sends the change
 * with SetDDNSCommand. getConfiguration fetches the advanced settings and copies them into the
 * shared DeviceInformation advance object. It then posts updateData, which fills in the switch,
 * port and domain views. The switch and port edits only change local state and the hint text until
 * the connect button sends the request. The success callback stores the result and then either
 * goes back or opens a dialog, and all navigation happens through broadcasts. findView must run
 * before a fetch succeeds, because it creates the handler that the success callback posts to.
 */
package com.galrifen.menu.advanced.page;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.advance.GetAdvanceCommand;
import com.galrifen.http.module.advance.SetDDNSCommand;
import com.galrifen.json.advance.AdvanceData;
import com.galrifen.json.advance.DDNSData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.SPJsonUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.utils.BroadcastUtils;

public class DDNSPage extends BasePage implements OverTheAir {
    private TextView other_txt;
    private LinearLayout ddns_page;  //ddns 主界面

    private ImageButton ddns_all_control_button;    //ddns开关
    private LinearLayout ddns_connect; //连接按钮

    private TextView ddns_under_txt;
    private EditText dns_type;
    private EditText domain_txt;
    private EditText ddns_remote;
    private EditText ddns_humax_address; //humax address
    private ImageView ddns_dialog_btn;
    private LinearLayout black_layout; //灰色背景
    private TextView ddns_tip;
    private LinearLayout ddns_err_msg;

    /**
     * Created in findView. getConfiguration's success callback posts updateData through it, so a
     * success before findView would hit a null handler.
     */
    private Handler handler;
    /**
     * The shared advance object from DeviceInformation, assigned only after a fetch returns result
     * 0. Until then it is null, and the switch click and the port watcher ignore input.
     */
    private AdvanceData deviceAdvance;
    private TextView titleText;

    /**
     * The pending DDNS state shown on screen and sent by connect. It starts true, is replaced by
     * the fetched value in updateData, and is flipped by each switch click.
     */
    private boolean ddnsenable = true;
    private int nowStatus = 0;
    /**
     * Read once when the page object is built. Later user changes are not seen until a new page is
     * created.
     */
    private final MemberBaseInfo userInfo = SPJsonUtil.getCurrentUser();

    public DDNSPage(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.advannce_ddns_setting;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        this.titleText = titleText;
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);
        titleText.setText(R.string.advance_ddns);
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
        // Must come before any getConfiguration success callback posts to it.
        handler = new Handler();
        other_txt = findViewById(R.id.other_txt);
        ddns_page = findViewById(R.id.ddns_page);
        ddns_all_control_button = findViewById(R.id.ddns_all_control_button);
        ddns_connect = findViewById(R.id.ddns_connect);
        ddns_under_txt = findViewById(R.id.ddns_under_txt);
        dns_type = findViewById(R.id.dns_type);
        ddns_remote = findViewById(R.id.ddns_remote);
        ddns_humax_address = findViewById(R.id.ddns_humax_address);
        ddns_humax_address.setTextColor(getContext().getResources().getColor(R.color.mainTextColor));
        findViewById(R.id.ddns_humax_address_layout).setOnClickListener(this);
        findViewById(R.id.ddns_humax_address_img).setOnClickListener(this);
        ddns_humax_address.setOnClickListener(this);
        findViewById(R.id.ddns_humax_address_img).setVisibility(View.VISIBLE);
        // For login type 1 the port field cannot take focus, so the user cannot type a new port.
        if(DeviceInformation.getInstance().getQuantumDevice().getLoginType()==1){
            ddns_remote.setFocusable(false);
        }
        black_layout = findViewById(R.id.black_layout);
        ddns_tip = findViewById(R.id.ddns_tip);
        other_txt.setOnClickListener(this);
        ddns_all_control_button.setOnClickListener(this);
        ddns_connect.setOnClickListener(this);
        portListener();
    }

    @Override
    public void getConfiguration() {
        GetAdvanceCommand getAdvanceCommand = new GetAdvanceCommand();
        // Every path of the request below sends INVISIBLE to end the waiting state started here.
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(getAdvanceCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                AdvanceData advanceData = JsonHelper.parseJson(returnData, AdvanceData.class);
                // A nonzero result is ignored, so the views keep their layout defaults and
                // deviceAdvance may stay null.
                if (advanceData.result == 0) {
                    // The fields are copied onto the existing shared object instead of replacing
                    // it, so any holder of that object sees the new values.
                    deviceAdvance = DeviceInformation.getInstance().getAdvanceData();
                    deviceAdvance.setDmzIP(advanceData.getDmzIP());
                    deviceAdvance.setDomainNameHumax(advanceData.getDomainNameHumax());
                    deviceAdvance.setDdnsEnable(advanceData.isDdnsEnable());
                    deviceAdvance.setServiceType(advanceData.getServiceType());
                    deviceAdvance.setUsername(advanceData.getUsername());
                    deviceAdvance.setPassword(advanceData.getPassword());
                    deviceAdvance.setDdnsToken(advanceData.getDdnsToken());
                    deviceAdvance.setIp(advanceData.getIp());
                    deviceAdvance.setRemoteEnable(advanceData.isRemoteEnable());
                    deviceAdvance.setRemotePort(advanceData.getRemotePort());
                    deviceAdvance.setDmzEnable(advanceData.isDmzEnable());
                    deviceAdvance.setDlnaEnable(advanceData.isDlnaEnable());
                    deviceAdvance.setUpnpEnable(advanceData.isUpnpEnable());
                    deviceAdvance.setIpv6Enable(advanceData.isIpv6Enable());
                    deviceAdvance.setIpv6LanType(advanceData.getIpv6LanType());
                    deviceAdvance.setIpv6WanType(advanceData.getIpv6WanType());
                    deviceAdvance.setInternetDisconnected(advanceData.isInternetDisconnected());
                    deviceAdvance.setSlaveDisconnected(advanceData.isSlaveDisconnected());
                    // updateData changes views, so it runs through the handler rather than
                    // directly inside the network callback.
                    handler.post(() -> updateData());
                }
            }

            @Override
            public void onFailure(OkHttpException okHttpException) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                if (okHttpException.getCode() == 2) {
                }
            }

            @Override
            public void onSlaveDisconnected() {
                //部字slave 暂不实现
            }

            @Override
            public void onMasterDisconnected() {
                //部字master 暂不实现
            }
        });
    }

    /**
     * Copies the fetched state into the views. The hint is only ever made visible here, never
     * hidden.
     */
    private void updateData() {
        ddnsenable = deviceAdvance.isDdnsEnable();
        // The hint shows on load when DDNS is on with a service type other than HUMAX, because
        // that setting differs from what connect would send.
        if (ddnsenable) {
            if (deviceAdvance.getServiceType() != Definitions.ServiceType.HUMAX) {
                ddns_under_txt.setVisibility(View.VISIBLE);
            }
        }
        // Turning the switch on here also opens the keyboard on the port field as soon as the data
        // loads.
        setDDNSSwitch(deviceAdvance.isDdnsEnable());
        ddns_remote.setText(String.valueOf(deviceAdvance.getRemotePort()));
        // The displayed domain is built by ConstantClass from the advance data together with the
        // current user.
        ddns_humax_address.setText(ConstantClass.getDomainName(deviceAdvance, userInfo));
    }

    private void portListener() {
        ddns_remote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Relies on deviceAdvance, which is assigned only in the success callback of
                // getConfiguration; until then an edit leaves the hint as it is. The hint is hidden
                // when the port field is empty, or when service type is 0 and the text equals the
                // stored port. Any other edit shows it.
                if (deviceAdvance == null) {
                    return;
                }
                if ((deviceAdvance.getServiceType() == Definitions.ServiceType.HUMAX && ddns_remote.getText().toString().equals(String.valueOf(deviceAdvance.getRemotePort()))) || ddns_remote.getText().toString().equals("")) {
                    ddns_under_txt.setVisibility(View.GONE);
                } else {
                    ddns_under_txt.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Builds a literal (non-regex) pattern from str and searches for it inside the fixed character
     * list. So this is true only when str appears there as a contiguous run. For example, "qwe"
     * and "asd" give true, "abc" and "%" give false, and an empty str gives true.
     */
    public static boolean stringFilter(String str) {
        String regEx = "0123456789~!@#$^*()_-+{}[]:;\\',.|/ qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
        Pattern pattern = Pattern.compile(str, Pattern.LITERAL);
        Matcher matcher = pattern.matcher(regEx);
        return matcher.find();

    }

    /**
     * True when every character is 0 to 9, which includes the empty string. For example, "8080"
     * gives true and "80a" gives false. The if/return pair is equivalent to returning matches().
     */
    public boolean numberFilter(String number) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(number);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Applies the same digits-only test as numberFilter, with the same result for every input.
     */
    public boolean InvalidFilter(String number) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(number);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        // Leaves the page without sending any pending switch or port change.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
    }

    @Override
    public void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }


    /**
     * Returns whatever is currently typed in the DNS type field, unvalidated.
     */
    public String getDnsType() {
        return dns_type.getText().toString();
    }

    @Override
    public void onClickedOthersImp(int id) {
        switch (id) {
            case R.id.ddns_all_control_button:
                if (deviceAdvance == null) {
                    ConstantClass.printForLog(getClass(), "ddns_all_control_button click but deviceAdvance null");
                    return;
                }
                // Flips only the local state. Nothing reaches the device until connect is pressed.
                ddnsenable = !ddnsenable;
                EasyUtils.setSwitch((ImageButton) findViewById(id), ddnsenable);
                // The hint shows while the pending switch differs from the fetched value and hides
                // when it is toggled back. For example, fetched true, one click gives false and
                // the hint shows, and a second click gives true and the hint hides.
                if (ddnsenable != deviceAdvance.isDdnsEnable()) {
                    ddns_under_txt.setVisibility(View.VISIBLE);
                } else {
                    ddns_under_txt.setVisibility(View.GONE);
                }
                setDDNSSwitch(ddnsenable);
                break;

            case R.id.ddns_connect:
                try {
                    // Integer.parseInt runs before the waiting page is shown. An empty,
                    // non-numeric or out-of-int-range port therefore throws, is caught below, and
                    // sends nothing. The service type is always HUMAX, and the host name comes
                    // from ConstantClass.
                    SetDDNSCommand setDDNSCommand = new SetDDNSCommand(ddnsenable,
                            Definitions.ServiceType.HUMAX,
                            "",
                            "",
                            ConstantClass.getHostName(deviceAdvance, userInfo),
                            "",
                            Integer.parseInt(ddns_remote.getText().toString()));

                    // VISIBLE is sent before the request, and INVISIBLE is sent in both success and
                    // failure callbacks so the waiting state is always closed.
                    EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
                    OkHttpManager.getInstance().superLongConfigure(setDDNSCommand, new OkHttpListener() {
                        @Override
                        public void onSuccess(String returnData) {
                            EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                            DDNSData returnDDnsData = JsonHelper.parseJson(returnData, DDNSData.class);
                            // The IP and error code are stored in the shared DDNSData object
                            // before navigating.
                            DDNSData ddnsDataInfo = DeviceInformation.getInstance().getDdnsData();
                            ddnsDataInfo.setIp(returnDDnsData.getIp());
                            ddnsDataInfo.setErrorCode(returnDDnsData.getErrorCode());
                            applyAndGoBack(returnDDnsData);
                        }

                        @Override
                        public void onFailure(OkHttpException okHttpException) {
                            EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                        }

                        @Override
                        public void onSlaveDisconnected() {
                            //部字slave 暂不实现
                        }

                        @Override
                        public void onMasterDisconnected() {
                            //部字master 暂不实现
                        }
                    });
                } catch (Exception e) {
                    // The catch also covers exceptions from building the command or starting the
                    // request. In each case the stack trace is only printed and the page stays as
                    // it is.
                    e.printStackTrace();
                }
                break;

            // Opens the shared dialog with upnp.status 0. After a successful apply, applyAndGoBack
            // opens the same dialog with 1.
            case R.id.other_txt:
                BroadcastUtils.onBroadcast()
                        .setAction("open.dialog")
                        .putExtra("upnp.status", 0)
                        .broadcast(getContext());
                break;
            // The address text, its icon and its row all lead to the host page, and the case then
            // falls into default.
            case R.id.ddns_humax_address:
            case R.id.ddns_humax_address_img:
            case R.id.ddns_humax_address_layout:
                BroadcastUtils.onBroadcast()
                        .setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.AdvanceIcons.host)
                        .broadcast(getContext());
                ConstantClass.printForLog(getClass(), "next to host page id=" + id);
            default:
                break;
        }
    }

    /**
     * 应用并返回
     */
    private void applyAndGoBack(DDNSData returnData) {
        deviceAdvance.setDomainNameHumax(deviceAdvance.getDomainNameHumax());
        // The port is parsed again from the field's text when the callback runs, not from the
        // value that was sent.
        deviceAdvance.setRemotePort(Integer.valueOf(ddns_remote.getText().toString()));
        ConstantClass.printForLog(getClass(), "deviceAdvance.getDomainName() = " + deviceAdvance.getDomainName());
        // Saves the current user's name, password, remember flag and serial number through
        // SPJsonUtil.
        SPJsonUtil.putAndApply(4, userInfo.getMemberName(), userInfo.getPassword(), userInfo.getRemember(), userInfo.getSerialNum());
        // After a successful apply, the UPnP dialog opens only when DDNS is on and the reply's
        // UPnP flag is false. Any other case goes back.
        if (!returnData.isUpnp() && ddnsenable) {
            BroadcastUtils.onBroadcast()
                    .setAction("open.dialog")
                    .putExtra("upnp.status", 1)
                    .broadcast(getContext());
        } else {
            BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
        }
    }


    /**
     * Applies a switch state to the screen. Off hides the settings panel and shows the grey
     * overlay, and on reverses both and brings up the keyboard for the port field.
     */
    private void setDDNSSwitch(boolean benable) {
        EasyUtils.setSwitch((ImageView) findViewById(R.id.ddns_all_control_button), benable);
        if (!benable) {
            ddns_page.setVisibility(View.GONE);
            black_layout.setVisibility(View.VISIBLE);
        } else {
            ddns_page.setVisibility(View.VISIBLE);
            black_layout.setVisibility(View.GONE);
            EasyUtils.showKeyBoard(getContext(), ddns_remote);
        }

    }

}
