/*
 * Shows and edits the router's Wi-Fi settings: main SSID and password, hidden-SSID and
 * guest-network switches, guest SSID and password, and a two-entry security type spinner. findView
 * binds and wires the views, then updateData draws the WiFIData held by DeviceInformation, while
 * getConfiguration fetches fresh values with GetWiFiCommand, copies them into that cache and
 * reposts updateData. Each change builds a complete SetWiFiCommand from the cache with one field
 * replaced and shows a waiting page that each success or failure reply hides. Guest and
 * hidden-SSID changes reach the cache only on a result of 0, the security type on any success
 * reply. The static securityType links the spinner handlers to SecurityAdapter's check mark.
 */
package com.galrifen.menu.wifi.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.wifi.GetWiFiCommand;
import com.galrifen.http.module.wifi.SetWiFiCommand;
import com.galrifen.json.v2.ResultData;
import com.galrifen.json.wifi.WiFIData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;
import com.galrifen.widget.spinner.RobotoRegularSpinner;

import lib.utils.BroadcastUtils;

public class WiFiPage extends BasePage implements OverTheAir {

    /**
     * Created in findView, so it is bound to the looper of the thread that runs findView;
     * getConfiguration's callback relies on it being set by then.
     */
    private Handler handler;
    private Context context;
    private TextView wifi_ssid_name, wifi_ssid_pwd, guest_wifi_password, guest_wifi_ssid_name;
    private ImageButton wifi_guest_btn,wifi_hide_btn;
    private ImageView wifi_name_btn, wifi_pwd_btn, wifi_gname_btn, wifi_gpwd_btn,wifi_security_icon;
    private RelativeLayout wifi_security_layout;
    private String SecurityName;
    private LinearLayout wifi_come_message, wifi_qrcode;
    /**
     * Pending switch values: a click sets them from the cache, updateData resets them to the
     * cache, and the cache takes them only after a result of 0.
     */
    private boolean hdieEnable, guestEnable;
    /**
     * Re-read from DeviceInformation on every updateData and on each accepted GetWiFiCommand
     * reply; every SetWiFiCommand is built from it.
     */
    private WiFIData wiFIData;
    /**
     * Last parsed set reply, shared by the guest and hidden-SSID callbacks and read later inside a
     * posted Runnable.
     */
    private ResultData rData;
    private RobotoRegularSpinner wifi_security;
    /**
     * Overwritten by each change; holds only the most recent command sent.
     */
    private SetWiFiCommand setWiFiCommand;

    public WiFiPage(Context context){
        super(context);
        this.context = context;
        init();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.wifi_main;
    }
    @Override
    protected void setTopBarStyleImp(LinearLayout interceptView, ImageButton leftImg, ImageButton rightImg, TextView content) {
        // Grey bar with the menu button shown and the help button hidden.
        interceptView.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftImg, R.drawable.btn_header_menu_b, View.VISIBLE, true);
        EasyUtils.buttonSetting(rightImg, R.drawable.btn_header_help_b, View.GONE, true);
        content.setText(R.string.wifi);
    }
    @Override
    protected void onBackgroundChangeImp(View page) {
        // Drops the page background so whatever is behind the page shows through.
        page.setBackground(null);
    }
    @Override
    public void findView(){
        handler = new Handler();
        wifi_guest_btn = (ImageButton) findViewById(R.id.wifi_guest_btn);
        wifi_hide_btn = (ImageButton) findViewById(R.id.wifi_hide_btn);
        wifi_name_btn = (ImageView) findViewById(R.id.wifi_name_btn);
        wifi_pwd_btn = (ImageView) findViewById(R.id.wifi_pwd_btn);
        wifi_gname_btn = (ImageView) findViewById(R.id.wifi_gname_btn);
        wifi_gpwd_btn = (ImageView) findViewById(R.id.wifi_gpwd_btn);
        wifi_security_layout = (RelativeLayout) findViewById(R.id.wifi_security_layout);
        wifi_come_message = (LinearLayout) findViewById(R.id.wifi_come_message);
        wifi_qrcode = (LinearLayout) findViewById(R.id.wifi_qrcode);
        wifi_ssid_name = (TextView) findViewById(R.id.wifi_ssid_name);
        wifi_ssid_pwd = (TextView) findViewById(R.id.wifi_ssid_pwd);
        guest_wifi_password = (TextView) findViewById(R.id.guest_wifi_password);
        guest_wifi_ssid_name = (TextView) findViewById(R.id.guest_wifi_ssid_name);
        wifi_security = (RobotoRegularSpinner) findViewById(R.id.wifi_security);
        wifi_security_icon = (ImageView) findViewById(R.id.wifi_security_icon);
        wifi_guest_btn.setOnClickListener(this);
        wifi_hide_btn.setOnClickListener(this);
        wifi_name_btn.setOnClickListener(this);
        wifi_pwd_btn.setOnClickListener(this);
        wifi_gname_btn.setOnClickListener(this);
        wifi_gpwd_btn.setOnClickListener(this);
        wifi_come_message.setOnClickListener(this);
        wifi_qrcode.setOnClickListener(this);
        wifi_security_layout.setOnClickListener(this);
        // Whole rows that share the click handler with their icons; onClickedOthersImp maps each
        // row and its icon to the same action.
        int[] clickIds = new int[] {
                R.id.wifi_name_layout,R.id.wifi_password_layout,
                R.id.wifi_better_name_layout,R.id.wifi_better_password_layout };
        for(int id : clickIds){
            findViewById(id).setOnClickListener(this);
        }
        // Masks the main password; guest_wifi_password gets no such transformation.
        wifi_ssid_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Index order must match securityType: 0 is the first label and 1 the second, as used by
        // updateData, setSecurityType and SecurityAdapter.
        String[] security = new String[] {"WPA2-PSK(AES)","WPA2/WPA-PSK(AES/TKIP)"};
        SecurityAdapter securityAdapter = new SecurityAdapter(context,R.layout.a_dropdown_roboto_regular,security);
        wifi_security.setAdapter(securityAdapter);

        // Listeners go on first, then the cached values are drawn so the page is filled before any
        // GetWiFiCommand reply arrives.
        addLinstener();
        updateData();
    }

    private void addLinstener() {
        // Only flips the arrow; returning false lets the spinner still handle the touch itself.
        wifi_security.setOnTouchListener((v, event) -> {
            wifi_security_icon.setImageResource(R.drawable.btn_arrow_up);
            return false;
        });
        // The static securityType is set before setSecurityType so the adapter's check mark
        // follows the choice; setSecurityType sends the command at once. Other positions change
        // nothing, but the popup is still dismissed.
        wifi_security.setOnItemSelectedListener((parent, view, position, id) -> {
            if(position == 0){
                securityType = 0;
                setSecurityType(0);
            } else if(position == 1){
                securityType = 1;
                setSecurityType(1);
            }
            wifi_security.dismissPop();
        });
        // Restores the down arrow however the popup closes.
        wifi_security.setOnDismissListener(() -> wifi_security_icon.setImageResource(R.drawable.btn_arrow_down));
    }

    @Override
    public void getConfiguration() {
        GetWiFiCommand getWiFiCommand = new GetWiFiCommand();
        // Waiting page is shown before the request; both onSuccess and onFailure hide it.
        EasyUtils.sendWaitingPageConfig(View.VISIBLE,getContext());
        OkHttpManager.getInstance().configure(getWiFiCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(this.getClass(), "getWiFiCommand returnData = " + returnData);

                // A null parse or a nonzero nresult leaves the cache and the views as they were.
                WiFIData wiFI = JsonHelper.parseJson(returnData,WiFIData.class);
                if (wiFI!=null&&wiFI.nresult == 0) {
                    // Fields are copied one by one into the object DeviceInformation returns, then
                    // wiFIData points at it.
                    wiFIData = DeviceInformation.getInstance().getWiFIData();
                    wiFIData.setStrSsid(wiFI.strSsid);
                    wiFIData.setSecurityType(wiFI.securityType);
                    wiFIData.setStrPassword(wiFI.strPassword);
                    wiFIData.setnHideSSID(wiFI.nHideSSID);
                    wiFIData.setnGuestNetwork(wiFI.nGuestNetwork);
                    wiFIData.setStrGuestSSID(wiFI.strGuestSSID);
                    wiFIData.setStrGuestPwd(wiFI.strGuestPwd);
                    ConstantClass.printForLog(WiFiPage.this.getClass(), "returnData getStrSsid = " + wiFI.strSsid +
                            ",getnHideSSID = " + wiFI.getnHideSSID() +
                            ",getnGuestNetwork = " + wiFI.getnGuestNetwork() + ",getStrGuestSSID = " +
                            wiFI.getStrGuestSSID());
                    // updateData touches views, so it runs on the handler's thread and not in the
                    // network callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateData();
                        }
                    });
                }
                // Runs whether or not the data was accepted, so the waiting state opened before the
                // request is closed on every reply.
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
            }
            @Override
            public void onFailure(OkHttpException e) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
                if(e.getCode() == 2){

                }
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
     * Reloads wiFIData, pushes every field into the views and resets hdieEnable, guestEnable and
     * securityType to the cached values, which discards any pending hidden-SSID toggle.
     */
    private void updateData(){
        wiFIData = DeviceInformation.getInstance().getWiFIData();
        // wiFIData must be non-null here; the log line already dereferences it.
        ConstantClass.printForLog(getClass(), "wiFIData = " + wiFIData+",getStrSsid = "+wiFIData.getStrSsid()+
                ",getSecurityType = "+wiFIData.getSecurityType()+
                ",getnHideSSID = "+wiFIData.getnHideSSID()+",getnGuestNetwork = "+wiFIData.getnGuestNetwork());
        wifi_ssid_name.setText(wiFIData.getStrSsid());
        wifi_ssid_pwd.setText(wiFIData.getStrPassword());
        hdieEnable = wiFIData.getnHideSSID();
        guestEnable = wiFIData.getnGuestNetwork();
        EasyUtils.setSwitch((ImageButton) findViewById(R.id.wifi_hide_btn),
                wiFIData.getnHideSSID());
        EasyUtils.setSwitch((ImageButton) findViewById(R.id.wifi_guest_btn),
                wiFIData.getnGuestNetwork());
        // The guest SSID and password rows are shown only while the guest network is on, e.g.
        // false gives GONE.
        if(wiFIData.getnGuestNetwork()){
            findViewById(R.id.guest_network_group_layout).setVisibility(VISIBLE);
        }else {
            findViewById(R.id.guest_network_group_layout).setVisibility(GONE);
        }
        // Any type other than 0 maps to the second entry, e.g. a cached 2 shows the WPA2/WPA label
        // and sets securityType to 1.
        if(wiFIData.getSecurityType() == 0){
            wifi_security.setText("WPA2-PSK(AES)");
            securityType = 0;
        }else {
            wifi_security.setText("WPA2/WPA-PSK(AES/TKIP)");
            securityType = 1;
        }
        guest_wifi_ssid_name.setText(wiFIData.getStrGuestSSID());
        guest_wifi_password.setText(wiFIData.getStrGuestPwd());
    }
    @Override
    protected void onClickedTitleBarLeftButton(){
        // The menu button only sends a broadcast; the receiver decides what happens to the side
        // menu.
        BroadcastUtils.onBroadcast().setAction("hide.side.menu")
        .broadcast(getContext());
    }
    @Override
    protected void onClickedTitleBarRightButton(){
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page")
        .broadcast(getContext());
    }
    @Override
    public void enablePage(){
        // Puts back the two listeners that the password click removes.
        findViewById(R.id.wifi_password_layout).setOnClickListener(this);
        findViewById(R.id.wifi_pwd_btn).setOnClickListener(this);
    }
    @Override
    protected void onClickedOthersImp(int viewId) {
        switch (viewId){
            case R.id.wifi_better_name_layout:
            case R.id.wifi_gname_btn:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.WifiIcons.wGname)
                        .broadcast(getContext());
                break;
            case R.id.wifi_better_password_layout:
            case R.id.wifi_gpwd_btn:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.WifiIcons.wGpwd)
                        .broadcast(getContext());
                break;
            case R.id.wifi_come_message:
                BroadcastUtils.onBroadcast().setAction("activity.comeon")
                        .broadcast(getContext());
                break;
            case R.id.wifi_guest_btn:
                // Set from the cache before the command is built, so the request carries the new
                // guest state and a failed request leaves nothing behind. Every other field comes
                // from the cache, which is updated only after a result of 0.
                guestEnable = !wiFIData.getnGuestNetwork();
                // Waiting page stays up until one of the listener callbacks below hides it.
                EasyUtils.sendWaitingPageConfig(View.VISIBLE,getContext());
                setWiFiCommand = new SetWiFiCommand(wiFIData.getStrSsid(),wiFIData.getStrPassword(),
                        wiFIData.getnHideSSID(), guestEnable,wiFIData.getStrGuestSSID(),
                        wiFIData.getStrGuestPwd(),wiFIData.getSecurityType());
                OkHttpManager.getInstance().configure(setWiFiCommand, new OkHttpListener() {
                    @Override
                    public void onSuccess(String returnData) {
                        // Parsed on the callback thread, but checked inside post so that
                        // updateData runs on the view's thread.
                        rData = JsonHelper.parseJson(returnData,ResultData.class);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if(rData != null && rData.getResult() == 0){
                                    wiFIData.setnGuestNetwork(guestEnable);
                                    updateData();
                                }
                            }
                        });
                        // Hidden right after posting, so it may close before the posted update has
                        // run.
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
                    }
                    @Override
                    public void onFailure(OkHttpException e) {
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
                        if(e.getCode() == 2){

                        }
                    }
                    @Override
                    public void onMasterDisconnected() {

                    }

                    @Override
                    public void onSlaveDisconnected() {

                    }
                });
                break;
            case R.id.wifi_hide_btn:
                // Only the flag changes here. The request is sent later by setWiFiHideSSIDCommand,
                // which reads hdieEnable. It is set from the cache, so a "no" leaves nothing behind.
                hdieEnable = !wiFIData.getnHideSSID();
                // Sends the broadcast without waiting for any answer.
                BroadcastUtils.onBroadcast().setAction("open.dialog")
                .broadcast(getContext());
                break;
            case R.id.wifi_name_btn:
            case R.id.wifi_name_layout:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.WifiIcons.wName)
                        .broadcast(getContext());
                break;
            case R.id.wifi_password_layout:
            case R.id.wifi_pwd_btn:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.WifiIcons.wPwd)
                        .broadcast(getContext());
                // Removing both listeners means a second tap cannot broadcast the page again;
                // enablePage restores them.
                findViewById(R.id.wifi_password_layout).setOnClickListener(null);
                findViewById(R.id.wifi_pwd_btn).setOnClickListener(null);
                break;
            case R.id.wifi_qrcode:
                // The pivot is relative to the view and defaults to its centre; adding the
                // on-screen origin gives that point in screen pixels. Example: a view at (100,
                // 400) with pivot (50, 20) gives (150, 420).
                int px = (int)wifi_qrcode.getPivotX();
                int py = (int)wifi_qrcode.getPivotY();
                int[] wifi_location = new int[2];
                wifi_qrcode.getLocationOnScreen(wifi_location);
                int wifi_button_left = wifi_location[0];
                int wifi_button_top = wifi_location[1];
                ConstantClass.personalpositionx = wifi_button_left + px;
                ConstantClass.personalpositiony = wifi_button_top + py;
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.qrcode.page")
                .broadcast(getContext());
                break;
            case R.id.wifi_security_layout:
                // The arrow points up in both branches; the dismiss listener turns it down once
                // the popup closes.
                wifi_security_icon.setImageResource(R.drawable.btn_arrow_up);
                if(wifi_security.isPopping()) {
                    wifi_security.dismissPop();
                } else {
                    wifi_security.showPop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Expects a hidden-SSID click first so hdieEnable holds the flipped value; otherwise it holds
     * the cached value from the last updateData and the same setting is sent again. Every other
     * field comes from the cache.
     */
    public void setWiFiHideSSIDCommand() {
        setWiFiCommand = new SetWiFiCommand(wiFIData.getStrSsid(), wiFIData.getStrPassword(),
                hdieEnable, wiFIData.getnGuestNetwork(), wiFIData.getStrGuestSSID(),
                wiFIData.getStrGuestPwd(), wiFIData.getSecurityType());
        EasyUtils.sendWaitingPageConfig(View.VISIBLE,getContext());
        OkHttpManager.getInstance().configure(setWiFiCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                rData = JsonHelper.parseJson(returnData,ResultData.class);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a result of 0 writes the flag; updateData then re-reads the cache
                        // and redraws both switches.
                        if(rData != null && rData.getResult() == 0){
                            wiFIData.setnHideSSID(hdieEnable);
                            updateData();
                        }
                    }
                });
                // Hidden right after posting, so the waiting page may close before the redraw.
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
            }
            @Override
            public void onFailure(OkHttpException e) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
                if(e.getCode() == 2){

                }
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
     * Static so that the static SecurityAdapter, which has no page instance, can read it; it is
     * shared by all WiFiPage instances.
     */
    private static int securityType = 0;

    /**
     * Returns the label shown on the spinner, not the 0 or 1 index.
     */
    public String getSecurityType(){
        return wifi_security.getText().toString();
    }

    /**
     * Types 0 and 1 pick a label; any other type keeps the previous SecurityName but is still sent
     * as given.
     */
    public void setSecurityType(int type){
        switch (type){
            case 0:
                SecurityName = "WPA2-PSK(AES)";
                break;
            case 1:
                SecurityName = "WPA2/WPA-PSK(AES/TKIP)";
                break;
            default:
                break;
        }
        wifi_security.setText(SecurityName);
        // Called after a selection, so the arrow goes back down as the popup closes.
        wifi_security_icon.setImageResource(R.drawable.btn_arrow_down);
        sendSecurityTypeCommand(type);
    }
    /**
     * Success writes the type into WiFIData, which every later SetWiFiCommand resends. Every other
     * field, guest state included, comes from the cache.
     */
    private void sendSecurityTypeCommand(int type){
        setWiFiCommand = new SetWiFiCommand(wiFIData.getStrSsid(), wiFIData.getStrPassword(),
                wiFIData.getnHideSSID(),  wiFIData.getnGuestNetwork(), wiFIData.getStrGuestSSID(),
                wiFIData.getStrGuestPwd(), type);
        EasyUtils.sendWaitingPageConfig(View.VISIBLE,getContext());
        OkHttpManager.getInstance().configure(setWiFiCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                // The reply body is not parsed; any success reply stores the type.
                wiFIData.setSecurityType(type);
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
            }
            @Override
            public void onFailure(OkHttpException e) {
                // On failure the cache keeps the old type while the spinner already shows the new
                // label.
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
                if(e.getCode() == 2){

                }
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
     * Both getters read the text views, i.e. the values last drawn by updateData, not the cache.
     */
    public String getGuestSSID(){
        return guest_wifi_ssid_name.getText().toString();
    }
    public String getGuestPassword(){
        return guest_wifi_password.getText().toString();
    }
    /**
     * Draws each spinner row and adds a check icon to the row that matches the static
     * securityType.
     */
    private static class SecurityAdapter extends ArrayAdapter{
        private Context mContext;
        private int resourceId;
        private String[] mItem;
        public SecurityAdapter(@NonNull Context context, @LayoutRes int resource, String[] items) {
            super(context, resource, items);
            mContext = context;
            resourceId = resource;
            mItem = items;
        }
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates a new row on every call; convertView is not reused.
            View itemView = LayoutInflater.from(mContext).inflate(resourceId, null);
            TextView drop_txt = (TextView) itemView.findViewById(R.id.drop_txt);
            // Rows 0 and 1 get a fixed height and their label; only these two items are supplied.
            if (position == 0) {
                drop_txt.setHeight((int)mContext.getResources().getDimension(R.dimen.xxxxspace));
                drop_txt.setText(mItem[0]);
            }
            else if (position == 1) {
                drop_txt.setHeight((int)mContext.getResources().getDimension(R.dimen.xxxxspace));
                drop_txt.setText(mItem[1]);
            }
            // The cast needs a bitmap drawable resource; the icon is scaled to middle_space wide
            // by small_space tall.
            Drawable check = mContext.getResources().getDrawable(R.drawable.ic_check_red);
            Bitmap bitmap = ((BitmapDrawable) check).getBitmap();
            Drawable d = new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap, (int)mContext.getResources().getDimension(R.dimen.middle_space), (int)mContext.getResources().getDimension(R.dimen.small_space), true));
            if(position == 0 && securityType == 0)
            {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            } else if (position == 1 && securityType == 1) {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            } else if(position == 2 && securityType == 2){
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            }
            // Same left and right padding for every row, with or without the check icon.
            drop_txt.setPadding((int) mContext.getResources().getDimension(R.dimen.small_space),0,(int) mContext.getResources().getDimension(R.dimen.xspace),0);
            return itemView;
        }
    }

    @Override
    public void onRemoveTopBarChanger() {

    }
    @Override
    public void onGlobalLayout() {
        // Runs only while the page is visible, so a hidden page keeps the last value.
        if(getVisibility() == VISIBLE){
            int[] locations = new int[]{0,0};
            View labelImgView = findViewById(R.id.label_img_txt);
            View wifiNameLayoutView = findViewById(R.id.wifi_name_layout);
            if(labelImgView != null && wifiNameLayoutView != null){
                wifiNameLayoutView.getLocationInWindow(locations);
                // Window y of the name row plus the label's top inside its parent, e.g. a row at
                // 300 and a label top of 24 give 324.
                LabelY = locations[1] + labelImgView.getTop();
            }
        }
    }
}
