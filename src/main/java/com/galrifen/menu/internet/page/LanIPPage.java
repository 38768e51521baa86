/*
 * Lets the user edit the last two octets of the device's LAN IP address and send the new address
 * to the device. findView reads the stored address from the shared DeviceInformation, splits it
 * into octets, fills the fields and attaches listeners. Those listeners clamp the third octet to
 * 0–255 and the fourth to 1–254, and show the save row only while either differs from the stored
 * octets. A save click builds lanIP and, if it differs from the stored string, broadcasts
 * "open.dialog". setLANIP then sends lanIP, so it depends on a save click having set that field
 * first.
 */
package com.galrifen.menu.internet.page;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.galrifen.http.module.internet.SetLanIPCommand;
import com.galrifen.json.internet.InternetInfoData;
import com.galrifen.json.v2.ResultData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.HumaxOnEditorActionListener;
import com.galrifen.widget.edittext.HumaxEditText;

import lib.utils.BroadcastUtils;

/**
 * A page that fills in BasePage's hooks for the layout, top bar, background and click handling.
 */
public class LanIPPage extends BasePage implements View.OnClickListener {

    /**
     * The first two octets are display-only; on save their text is joined unchanged into the new
     * address.
     */
    private TextView ip_txt1, ip_txt2;
    private HumaxEditText ip_txt3, ip_txt4;

    /**
     * Visible only while the edited octets differ as strings from internetIP[2] and internetIP[3].
     */
    private LinearLayout saveip_layout;
    private TextView set_ip_save;
    private ImageView internet_setip_info;
    private InternetInfoData internetData;
    private String[] internetIP;
    /**
     * Set by a save click; setLANIP sends it and writes it back to DeviceInformation on success.
     */
    private String lanIP;

    public LanIPPage(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.internet_lanip;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE,true);
        buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE,true);
        titleText.setText(R.string.lan_ip_address);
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
        ip_txt1 = (TextView) findViewById(R.id.ip_txt1);
        ip_txt2 = (TextView) findViewById(R.id.ip_txt2);
        ip_txt3 = (HumaxEditText) findViewById(R.id.ip_txt3);
        ip_txt4 = (HumaxEditText) findViewById(R.id.ip_txt4);

        saveip_layout = (LinearLayout) findViewById(R.id.saveip_layout);
        set_ip_save = (TextView) findViewById(R.id.set_ip_save);
        // A tap on the page background normalises both fields (see onClickedOthersImp).
        findViewById(R.id.lan_parent_layout).setOnClickListener(this);
        set_ip_save.setOnClickListener(this);

        internetData = DeviceInformation.getInstance().getInternetData();
        // split takes a regex, so the dot is escaped. internetIP keeps the stored octets so later
        // edits can be compared against them. Indexes 2 and 3 are read later, so a stored
        // address must have at least four parts; with none stored, every edit is a change.
        internetIP = internetData.strLanIP != null && !internetData.strLanIP.isEmpty() ? internetData.getStrLanIP().split("\\.") : new String[4];

        // The watchers are attached before updateData fills the fields, so they fire on the
        // initial setText calls. Setting the third octet first compares an empty fourth field
        // against internetIP[3] and shows the save row. Setting the fourth then makes both match,
        // which hides it again.
        TextLister();
        updateData();

        // Focus and the keyboard start on the third octet.
        EasyUtils.showKeyBoard(getContext(),ip_txt3);

    }

    private void TextLister(){

        ip_txt3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clamps while typing: entering "300" becomes "255". That setText re-enters this
                // watcher, which then finds 255 in range and stops. An empty field is left empty
                // so the user can clear it.
                if(!ip_txt3.getText().toString().equals("")){
                    if((Integer.parseInt(ip_txt3.getText().toString())>255)){
                        ip_txt3.setText("255");
                    }else if((Integer.parseInt(ip_txt3.getText().toString())<0)){
                        ip_txt3.setText("0");
                    }
                }

                // Moves the caret to the end, including after a clamp has replaced the text.
                ip_txt3.setSelection(ip_txt3.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The comparison is on strings, so "07" against a stored "7" counts as a change.
                // With no stored address internetIP holds nulls, so the row is always shown.
                if (ip_txt3.getText().toString().equals(internetIP[2]) && ip_txt4.getText().toString().equals(internetIP[3])) {
                    saveip_layout.setVisibility(View.GONE);
                } else {
                    saveip_layout.setVisibility(View.VISIBLE);
                }
            }
        });
        ip_txt3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Leaving the third field empty fills it with "1".
                if (!ip_txt3.hasFocus() && ip_txt3.getText().toString().equals("")) {
                    ip_txt3.setText("1");
                }
            }
        });

        ip_txt4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!ip_txt4.getText().toString().equals("")){
                    // The fourth octet uses the range 1–254, unlike the third's 0–255.
                    if((Integer.parseInt(ip_txt4.getText().toString())>254)){
                        ip_txt4.setText("254");
                    }else if((Integer.parseInt(ip_txt4.getText().toString())<1)){
                        ip_txt4.setText("1");
                    }
                }

                ip_txt4.setSelection(ip_txt4.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Same visibility rule as the third field's watcher, so an edit in either field
                // updates the save row.
                if (ip_txt3.getText().toString().equals(internetIP[2]) && ip_txt4.getText().toString().equals(internetIP[3])) {
                    saveip_layout.setVisibility(View.GONE);
                } else {
                    saveip_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        // On an editor action the third octet is clamped, or set to "1" if empty. IME_ACTION_NEXT
        // then moves the keyboard to the fourth field.
        ip_txt3.setOnEditorActionListener(new HumaxOnEditorActionListener(new HumaxOnEditorActionListener.OnEditorActionInvokeLisener() {
            @Override
            public void onInvoke(int actionID, KeyEvent event) {

                if(!EdittoString(ip_txt3).equals("")) {
                    if (Integer.parseInt(EdittoString(ip_txt3)) < 0) {
                        ip_txt3.setText("0");
                    } else if (Integer.parseInt(EdittoString(ip_txt3)) > 255) {
                        ip_txt3.setText("255");
                    }
                }else{
                    ip_txt3.setText("1");
                }
                if(actionID==EditorInfo.IME_ACTION_NEXT){
                    EasyUtils.showKeyBoard(getContext(),ip_txt4);
                }
            }
        }));

        // The key-pre-IME hook applies the same normalisation as the editor action, without moving
        // focus.
        ip_txt3.setOnKeyPreImeListener(() -> {
            if (!EdittoString(ip_txt3).equals("")) {
                if (Integer.parseInt(EdittoString(ip_txt3)) < 0) {
                    ip_txt3.setText("0");
                } else if (Integer.parseInt(EdittoString(ip_txt3)) > 255) {
                    ip_txt3.setText("255");
                }
            }else{
                ip_txt3.setText("1");
            }
        });
        // Fourth-field editor action: clamp to 1–254 or fill an empty field with "1", with no
        // focus change.
        ip_txt4.setOnEditorActionListener(new HumaxOnEditorActionListener(new HumaxOnEditorActionListener.OnEditorActionInvokeLisener() {
            @Override
            public void onInvoke(int actionID, KeyEvent event) {

                if(!EdittoString(ip_txt4).equals("")){
                    if(Integer.parseInt(EdittoString(ip_txt4))<1){
                        ip_txt4.setText("1");
                    }else if(Integer.parseInt(EdittoString(ip_txt4))>254){
                        ip_txt4.setText("254");
                    }
                }else{
                    ip_txt4.setText("1");
                }
            }
        }));
        // Same normalisation for the fourth field through its key-pre-IME hook.
        ip_txt4.setOnKeyPreImeListener(() -> {
            if (!EdittoString(ip_txt4).equals("")) {
                if (Integer.parseInt(EdittoString(ip_txt4)) < 1) {
                    ip_txt4.setText("1");
                } else if (Integer.parseInt(EdittoString(ip_txt4)) > 254) {
                    ip_txt4.setText("254");
                }
            }else{
                ip_txt4.setText("1");
            }
        });
    }

    private String EdittoString(EditText editText){
        return editText.getText().toString();
    }


    /**
     * Fills all four fields from the stored address; with none stored, the fields keep their
     * layout contents.
     */
    private void updateData() {
        // This assumes a dotted address with at least four parts. The first two octets are
        // shown as they are and read back on save.
        if (internetData.strLanIP != null && !internetData.strLanIP.isEmpty()) {
            String[] lanip = internetData.strLanIP.toString().split("\\.");
            ip_txt1.setText(lanip[0]);
            ip_txt2.setText(lanip[1]);
            ip_txt3.setText(lanip[2]);
            ip_txt4.setText(lanip[3]);
        }
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        // Navigation is left to the receiver of this broadcast action.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
    }



    @Override
    public void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());

    }

    @Override
    public void onClickedOthersImp(int id) {
        switch (id) {
            case R.id.lan_parent_layout:
            // Tapping the background gives the same result as the editor-action path. Out-of-range
            // values are clamped and empty fields become "1", fourth field first, then third.
            if (!ip_txt4.getText().toString().equals("")) {
                if ((Integer.parseInt(ip_txt4.getText().toString()) > 254)) {
                    ip_txt4.setText("254");
                } else if ((Integer.parseInt(ip_txt4.getText().toString()) < 1)) {
                    ip_txt4.setText("1");
                }
            }else{
                ip_txt4.setText("1");
            }
            if (!ip_txt3.getText().toString().equals("")) {
                if ((Integer.parseInt(ip_txt3.getText().toString()) > 255)) {
                    ip_txt3.setText("255");
                } else if ((Integer.parseInt(ip_txt3.getText().toString()) < 0)) {
                    ip_txt3.setText("0");
                }
            }else{
                ip_txt3.setText("1");
            }
            break;
            case R.id.set_ip_save:
                try {
                    // If either edited field is empty, the click does nothing.
                    if (!ip_txt3.getText().toString().equals("") && !ip_txt4.getText().toString().equals("")) {

                        // parseInt drops leading zeros, so typed octets "007" and "20" end the
                        // address with ".7.20". The first two parts are taken as displayed.
                        lanIP = ip_txt1.getText() + "." + ip_txt2.getText() + "." +
                                Integer.parseInt(ip_txt3.getText().toString()) +
                                "." + Integer.parseInt(ip_txt4.getText().toString());

                        // Compares the whole string with the stored one. An unchanged address
                        // gives no broadcast, and nothing is sent to the device from here.
                        if (!lanIP.equals(internetData.strLanIP)) {
                            ConstantClass.printForLog(getClass(), "setLnaIP lanIP=" + lanIP);
                            BroadcastUtils.onBroadcast().setAction("open.dialog").broadcast(getContext());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Sends the address built by the last save click. The waiting page is shown before the request
     * and hidden in both callbacks below.
     */
    public void setLANIP() {
        ConstantClass.printForLog(getClass(), "setLanIPCommand lanIP=" + lanIP);

        SetLanIPCommand setLanIPCommand = new SetLanIPCommand(lanIP);
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(setLanIPCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ResultData rData = JsonHelper.parseJson(returnData, ResultData.class);
                // Only a result of 0 updates the shared stored address. The logout broadcast that
                // follows is sent whatever the result was.
                if (rData.getResult() == 0) {
                    DeviceInformation.getInstance().getInternetData().setStrLanIP(lanIP);
                }

                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                BroadcastUtils.onBroadcast().setAction("activity.logout_direct").broadcast(getContext());
            }

            @Override
            public void onFailure(OkHttpException failuredMassage) {
                // On failure the stored address and lanIP are left as they were, and only the
                // waiting page is hidden.
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());

                if (failuredMassage.getCode() == 2)
                    ;
            }

            @Override
            public void onSlaveDisconnected() {

            }

            @Override
            public void onMasterDisconnected() {

            }
        });
    }
}
