/*
 * Shows one device's name, MAC and type icon and lets the user pick the last octet of a reserved
 * IPv4 address for it, then sends that reservation to the device over HTTP. findView first calls
 * getAvalivable, which fills the shared tmpReservedList and tmpConnectedList and returns free
 * candidate addresses. It then prefills the four octet fields from a free address, the LAN address
 * or the device's own address. A TextWatcher on the editable fourth octet hides the save row
 * whenever the value is empty, unchanged or already reserved. The save click builds
 * SetReserveCommand and, on success, broadcasts the updated dataset back to the host.
 */
package com.galrifen.menu.internet.page;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;
import com.galrifen.MainActivity;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.internet.SetReserveCommand;
import com.galrifen.json.internet.NonReservedListData;
import com.galrifen.json.internet.ReservedListData;
import com.galrifen.json.v2.ResultData;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.internet.dataset.InternetSelectedData;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.TimeUtils;
import com.galrifen.widget.dialog.OwnMessageDialog;
import com.galrifen.widget.edittext.AutoFocusEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.utils.BroadcastUtils;
import lib.widget.dialog.FastDialogListener;
import lib.widget.recyclerview.CustomRecyclerView;

public class SetReservePage extends BasePage implements View.OnClickListener, FastDialogListener {
    private LinearLayout reserve_save_layout;
    private TextView reserve_name, reserve_mac,select_ip_save;
    private TextView set_ip_txt1,set_ip_txt2,set_ip_txt3;
    private AutoFocusEditText set_ip_txt4;
    private ImageView device_type;
    private int setting;//0 save , 1 display
    /**
     * Octets of the address shown when the page was built; reserveIP[3] is the baseline that
     * afterTextChanged compares against, so a value equal to it never shows the save row.
     */
    private String reserveIP[];
    private InternetSelectedData reservedataset;
    private String dynamicIP[];
    private CustomRecyclerView connectList, disconnectList;
    /**
     * Reserved addresses gathered by getAvalivable and, for a device that already has an address,
     * again by findView's loop, so entries can repeat; only endsWith checks read it.
     */
    private ArrayList<String> tmpReservedList = new ArrayList<>();
    private ArrayList<String> tmpConnectedList = new ArrayList<>();
    /**
     * The setting value decides whether the save row is shown and which page key the success
     * broadcast carries.
     */
    public SetReservePage(Context context,InternetSelectedData dataset, int Setting ) {
        super(context);
        reservedataset = dataset;
        setting =Setting;
        init();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.internet_setreserve;
    }
    @Override
    protected void setTopBarStyleImp(LinearLayout topBarLayout, ImageButton btnLeft, ImageButton btnRight, TextView textTopBarTitle) {
        // The right button is set to GONE, so the info-page broadcast in
        // onClickedTitleBarRightButton is not reachable from this bar.
        topBarLayout.setBackgroundColor(this.getResources().getColor(R.color.colorgrayf4));
        buttonSetting(btnLeft,R.drawable.btn_back,View.VISIBLE,true);
        buttonSetting(btnRight,R.drawable.btn_header_help_b,View.GONE,true);
        textTopBarTitle.setText(R.string.reserved_ip_address);
    }
    @Override
    public void onRemoveTopBarChanger() {
    }
    @Override
    protected void onBackgroundChangeImp(View root) {
        root.setBackground(null);
    }

    @Override
    public void findView() {
        reserve_save_layout=(LinearLayout)findViewById(R.id.reserve_save_layout);
        reserve_name=(TextView)findViewById(R.id.reserve_name);
        reserve_mac=(TextView)findViewById(R.id.reserve_mac);
        select_ip_save=(TextView)findViewById(R.id.select_ip_save);
        device_type=(ImageView)findViewById(R.id.device_type);
        set_ip_txt1=(TextView)findViewById(R.id.set_ip_txt1);
        set_ip_txt2=(TextView)findViewById(R.id.set_ip_txt2);
        set_ip_txt3=(TextView)findViewById(R.id.set_ip_txt3);
        set_ip_txt4=(AutoFocusEditText)findViewById(R.id.set_ip_txt4);
        reserve_name.setText(reservedataset.getName());
        reserve_mac.setText(reservedataset.getMAC());
        select_ip_save.setOnClickListener(this);

        // Must run before the reserved-list loop below, since getAvalivable clears both temp lists
        // before refilling them.
        ArrayList<String> availableList = getAvalivable();

        ConstantClass.printForLog(getClass(), "tmpReservedList = " + Arrays.toString(tmpReservedList.toArray()) +
                "tmpConnectedList=" + Arrays.toString(tmpConnectedList.toArray()) + "\n" +
                        "availableList" +  Arrays.toString(availableList.toArray()));

        //Connected, there are no Reservation IP.
        if (reservedataset.getIp() == null || reservedataset.getIp().equals("0.0.0.0")){

            // With no free address, only the first three octets come from the LAN address, the
            // fourth field stays empty and saving is hidden.
            if(availableList.size()==0){
                reserve_save_layout.setVisibility(View.GONE);
                reserveIP = DeviceInformation.getInstance().getInternetData().getStrLanIP().split("\\.");
                set_ip_txt1.setText(reserveIP[0]);
                set_ip_txt2.setText(reserveIP[1]);
                set_ip_txt3.setText(reserveIP[2]);
                // This early return skips the icon load and the TextWatcher registration further
                // down, so the fourth field is never clamped or checked in this state.
                return;

            }
            // The list keeps ascending order, so element 0 is the lowest free address in the
            // range.
            reserveIP = availableList.get(0).split("\\.");
            set_ip_txt1.setText(reserveIP[0]);
            set_ip_txt2.setText(reserveIP[1]);
            set_ip_txt3.setText(reserveIP[2]);
            set_ip_txt4.setText(reserveIP[3]);
            reserve_save_layout.setVisibility(View.VISIBLE);

            //Reserved Add Edit is same
        } else {
            DeviceInformation.getInstance();
            List<ReservedListData.DeviceListBean>tmpReserveList = DeviceInformation.getReservedListData().getDeviceList();
            boolean sameReserveIP = false;
            // Only the first 12 reservations are read; a match among them means the device's
            // current address is already reserved.
            for(int i =0; i < 12; i++) {
                    if (tmpReserveList != null && i<tmpReserveList.size()) {
                        tmpReservedList.add(tmpReserveList.get(i).getReservedIP());
                        if (reservedataset.getIp().equals(tmpReserveList.get(i).getReservedIP()))
                            sameReserveIP = true;
                    }
                }
                ConstantClass.printForLog(getClass(), "getReserveIP = " + reservedataset.getIp() + ",name=" + reservedataset.getName());

                // An already-reserved address in save mode is replaced by the first free one;
                // display mode (1) keeps the device's own address.
                if (sameReserveIP && setting !=1){

                    // Same empty-list handling as the unreserved case above: prefix from the LAN
                    // address, save row hidden, and the icon and watcher are skipped.
                    if(availableList.size()==0){
                        reserveIP = DeviceInformation.getInstance().getInternetData().getStrLanIP().split("\\.");
                        set_ip_txt1.setText(reserveIP[0]);
                        set_ip_txt2.setText(reserveIP[1]);
                        set_ip_txt3.setText(reserveIP[2]);
                        reserve_save_layout.setVisibility(View.GONE);
                        return;
                    }

                    reserveIP = availableList.get(0).split("\\.");
                    set_ip_txt1.setText(reserveIP[0]);
                    set_ip_txt2.setText(reserveIP[1]);
                    set_ip_txt3.setText(reserveIP[2]);
                    set_ip_txt4.setText(reserveIP[3]);
                }else{
                    // Expects a dotted four-part string; reserveIP[3] would not exist otherwise.
                    reserveIP = reservedataset.getIp().split("\\.");
                    set_ip_txt1.setText(reserveIP[0]);
                    set_ip_txt2.setText(reserveIP[1]);
                    set_ip_txt3.setText(reserveIP[2]);
                    set_ip_txt4.setText(reserveIP[3]);
                }
                //gone save button in reservation page
                if(setting == 1)
                    reserve_save_layout.setVisibility(View.GONE);
                else
                    reserve_save_layout.setVisibility(View.VISIBLE);
         }
        // Status 2 (disconnected) picks the disconnected icon variant.
        int resid =  EasyUtils.getDeviceTypeIcon(reservedataset.getDeviceType(), reservedataset.getConnectionStatus() == 2 ? true : false);
        Glide.with(getContext()).load(resid).fitCenter().into(device_type);

        // Registered only when findView reaches this point, after the octet fields are prefilled.
        set_ip_txt4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!set_ip_txt4.getText().toString().equals("")) {
                    // Clamps the typed octet: 0 becomes "2" and 300 becomes "253"; calling setText
                    // here fires this watcher again with the corrected value.
                    if(Integer.parseInt(set_ip_txt4.getText().toString()) <1)
                        set_ip_txt4.setText("2");
                    else if(Integer.parseInt(set_ip_txt4.getText().toString()) >253)
                        set_ip_txt4.setText("253");
                }
                // Moves the cursor to the end, since the clamping setText above would otherwise
                // leave it elsewhere.
                set_ip_txt4.setSelection(set_ip_txt4.length());
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only a non-empty value that differs from the prefilled octet can enable saving;
                // an empty or unchanged field hides the row.
                if (!set_ip_txt4.getText().toString().equals("")&& !set_ip_txt4.getText().toString().equals(reserveIP[3])) {
                    boolean isReserveIP = false;
                    // compare the whole last octet of each reserved address
                    for (int i = 0; i < tmpReservedList.size(); i++) {
                        if (tmpReservedList.get(i).endsWith("." + set_ip_txt4.getText().toString())) {
                            isReserveIP = true;
                            break;
                        }
                    }
                    if (isReserveIP) {
                        reserve_save_layout.setVisibility(View.GONE);
                        return;
                    } else {
                        reserve_save_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    reserve_save_layout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Returns candidate addresses that share the start address's first three octets and are
     * neither reserved nor connected, while refilling tmpReservedList and tmpConnectedList as a
     * side effect.
     */
    private ArrayList<String> getAvalivable(){
        tmpReservedList.clear();
        tmpConnectedList.clear();
        ArrayList<String> availableList = new ArrayList<>();
        String[] startIPList = DeviceInformation.getInstance().getInternetData().getStrStartIP().split("\\.");
        String[] endIPList = DeviceInformation.getInstance().getInternetData().getStrEndIP().split("\\.");
        ConstantClass.printForLog(getClass(), "getAvalivable startIP = " + DeviceInformation.getInstance().getInternetData().getStrStartIP()
                + ",endIP=" + DeviceInformation.getInstance().getInternetData().getStrEndIP());

        // Only the last octet varies; the prefix is always taken from the start address.
        String IPRange =startIPList[0]+"."+startIPList[1]+"."+startIPList[2];
        IPRange = IPRange+".";

        DeviceInformation.getInstance();
        int reserveCnt=0;
        List<ReservedListData.DeviceListBean> tmpReserveList = DeviceInformation.getReservedListData().getDeviceList();
        DeviceInformation.getInstance();
        NonReservedListData tmpConnectList = DeviceInformation.getNonReservedListData();
        List<NonReservedListData.DeviceListBean> tmpinfo = null;

        if (tmpConnectList != null) {
            DeviceInformation.getInstance();
            tmpinfo = DeviceInformation.getNonReservedListData().getDeviceList();
        }

        // The start octet itself is never offered (see the i > start check) and the end octet is
        // excluded by the < bound.
        for(int i = Integer.valueOf(startIPList[3]); i < Integer.valueOf(endIPList[3]); i++) {
            if(tmpReserveList != null && reserveCnt < tmpReserveList.size())
                tmpReservedList.add(tmpReserveList.get(reserveCnt).getReservedIP());
            if(tmpinfo != null && reserveCnt < tmpinfo.size() && tmpinfo.get(reserveCnt).getIp() !=null && !tmpinfo.get(reserveCnt).getIp().equals("0.0.0.0"))
                tmpConnectedList.add(tmpinfo.get(reserveCnt).getIp());
            if(i>Integer.valueOf(startIPList[3]))
                availableList.add(IPRange+i);

            // Stops once candidates outnumber reserved plus connected devices, so at least one
            // survives the removal below; e.g. start .1, end .254, 2 reserved, 1 connected gives
            // .2 to .5 and a break at i = 5.
            if(availableList.size() > ((tmpReserveList == null ? 0 : tmpReserveList.size()) +(tmpinfo == null ? 0 : tmpinfo.size()))){
                break;
            }
            // Skipped on the breaking iteration, but by then the counter has passed every list
            // index, so both device lists have been fully read unless the range ended first.
            ++reserveCnt;
        }
        //remove duplicated IpAddress.
        ArrayList<String> tmpIPAddressList = new ArrayList<>();
        tmpIPAddressList.addAll(tmpReservedList);
        tmpIPAddressList.addAll(tmpConnectedList);

        // Subtracts every reserved or connected address from the candidates while keeping
        // ascending order.
        List<String> intersectionList = new ArrayList<>(availableList);
        intersectionList.retainAll(tmpIPAddressList);

        availableList.removeAll(intersectionList);

        return availableList;
    }
    @Override
    public void onDialogShow(String key, Dialog dialog) {

    }

    @Override
    public void onDialogButtonClick(String key, Dialog dialog, int which) {
        // Both buttons just cancel the dialog; other button values are ignored.
        switch (which){
            case Dialog.BUTTON_NEGATIVE: //button_negative is equals to no button
            case Dialog.BUTTON_POSITIVE:
                dialog.cancel();
                break;
        }
    }

    @Override
    public void onDialogItemClick(String key, Dialog dialog, String string, int which) {

    }
    @Override
    public void onDialogDismiss(String key) {
    }
    @Override
    public void onClickedTitleBarLeftButton() {
        // Navigation is handed to whatever receives this broadcast action.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(this.getContext());
    }

    @Override
    public void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(this.getContext());
    }

    @Override
    public void onClickedOthersImp(int resid) {
        switch (resid) {
            case R.id.select_ip_save:
                String ReserveIP = String.format(set_ip_txt1.getText().toString()+"."+set_ip_txt2.getText().toString()+"."+
                        set_ip_txt3.getText().toString()+"."+set_ip_txt4.getText().toString());
                String lanIP = DeviceInformation.getInstance().getInternetData().getStrLanIP();
                // The router's own LAN address cannot be reserved; a message dialog is shown and
                // no request is sent.
                if (lanIP.equals(ReserveIP)) {
                    OwnMessageDialog dialog = new OwnMessageDialog(MainActivity.getMainActivity(), getContext().getString(R.string.reserved_same_lan), true, () -> {
                    });
                    dialog.show();
                    return;
                }
                if(ReserveIP!="") {
                    reservedataset.setReserveIP(ReserveIP);
                    int type = reservedataset.getDeviceType();
                    // -1 means the type is unknown; derive it from the name
                    if(type == -1)
                        type = EasyUtils.getDeviceType( reservedataset.getName(), getContext());
                    ConstantClass.printForLog(getClass(), "reservedataset getip = " + reservedataset.getReserveIP() + ",type=" + type
                            + ",name=" + reservedataset.getName() + ",mac=" + reservedataset.getMAC());
                    SetReserveCommand command = new SetReserveCommand();
                    command.setName(reservedataset.getName());
                    // The MAC is sent without colons, unlike the display text in reserve_mac.
                    command.setMac(reservedataset.getMACnoColon());
                    command.setType(type);
                    command.setReservedIP(ReserveIP);
                    // The request carries the current time as a string.
                    command.setTime(String.valueOf(TimeUtils.getCurrentTime()));
                    // Paired with sendWaitingPageConfig(INVISIBLE) in both callbacks. Any new exit path
                    // from the request must send it as well.
                    EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
                    OkHttpManager.getInstance().configure(command, new OkHttpListener() {
                        @Override
                        public void onSuccess(String s) {
                            // Result 0 means saved and 4 means duplicate; other codes only hide
                            // the waiting page.
                            ResultData rData = JsonHelper.parseJson(s, ResultData.class);
                            // Save mode (0) returns to the selection page key, any other setting
                            // to the reservation page key; both broadcasts carry the updated
                            // dataset.
                            if(rData.getResult() == 0 ){
                                if(setting == 0)
                                    BroadcastUtils.onBroadcast().setAction("save.reserve.device").putExtra("page.key", ConstantClass.InternetIcons.iSelect).putExtra("rule.parcelable",reservedataset).broadcast(getContext());
                                else
                                    BroadcastUtils.onBroadcast().setAction("save.reserve.device").putExtra("page.key", ConstantClass.InternetIcons.iReserve).putExtra("rule.parcelable",reservedataset).broadcast(getContext());
                            }else if (rData.getResult() == 4) {
                                OwnMessageDialog dialog = new OwnMessageDialog(MainActivity.getMainActivity(), getContext().getString(R.string.reserved_ip_duplicate), true, () -> {
                                });
                                dialog.show();
                            }
                            // Runs after either result branch, so the waiting page is hidden even
                            // for unhandled codes.
                            EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                        }
                        @Override
                        public void onFailure(OkHttpException e) {
                            ConstantClass.printForLog(SetReservePage.this.getClass(),  "====>fail e.getCode() =  " + e.getCode());
                            // Hidden before the error code check, so it happens for every failure
                            // code.
                            EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                            // Code 6 is reported as a duplicate address; the dialog is created on
                            // the UI thread through runOnUiThread.
                            if(e.getCode() == 6){
                                MainActivity.getMainActivity().runOnUiThread(()->{
                                    OwnMessageDialog dialog = new OwnMessageDialog(MainActivity.getMainActivity(), getContext().getString(R.string.reserved_ip_duplicate), true, () -> {
                                    });
                                    dialog.show();
                                    });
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
                break;

        }
    }

}
