/*
 * Edits the device's DHCP address range. The first two octets of the start and end addresses are
 * shown as labels from the stored internet data, and the third and fourth octets are editable.
 * Every edit of a fourth octet reruns checkTextIsChange, which shows the save row only when some
 * editable octet differs from the values loaded in findView and none is empty. Leaving a
 * fourth-octet field by the IME action, the back key or a tap on the page background clamps it to
 * 10..253. Saving builds both dotted addresses, requires start below end, and sends
 * SetDHCPRangeCommand through OkHttpManager behind a waiting page, then broadcasts a back action
 * on success.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.internet.SetDHCPRangeCommand;
import com.galrifen.json.internet.InternetInfoData;
import com.galrifen.json.v2.ResultData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.HumaxOnEditorActionListener;
import com.galrifen.widget.edittext.HumaxEditText;

import lib.utils.BroadcastUtils;

public class DHCPPage extends BasePage implements View.OnClickListener {

    private TextView sip_txt1;
    private TextView sip_txt2;
    private EditText sip_txt3;
    private HumaxEditText sip_txt4;
    private TextView eip_txt1;
    private TextView eip_txt2;
    private EditText eip_txt3;
    private HumaxEditText eip_txt4;

    private LinearLayout dhcp_layout;
    private TextView set_dhcp_save;

    private InternetInfoData internetData;
    /**
     * Octets of the stored start and end addresses, used as the baseline in dhcpRangeChange. They
     * stay arrays of four nulls when no range is stored, so any typed text counts as a change.
     */
    private String[] startip = new String[4];
    private String[]endip = new String[4];
    /**
     * Built on save and read again in the success callback to update the stored range.
     */
    private String startIP;
    private String endIP;
    private LinearLayout save_range_layout;

    public DHCPPage(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.internet_dhcp;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
        buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);
        titleText.setText(R.string.dhcp);
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    @Override
    protected void onBackgroundChangeImp(View view) {
        view.setBackground(null);
    }

    @Override
    public void findView() {
        set_dhcp_save = findViewById(R.id.set_dhcp_save);
        set_dhcp_save.setOnClickListener(this);
        // The stored range read from this object fills the fields here and is compared against
        // again when saving.
        internetData = DeviceInformation.getInstance().getInternetData();
        sip_txt1 = findViewById(R.id.sip_txt1);
        sip_txt2 = findViewById(R.id.sip_txt2);
        sip_txt3 = findViewById(R.id.sip_txt3);
        sip_txt4 = findViewById(R.id.sip_txt4);
        eip_txt1 = findViewById(R.id.eip_txt1);
        eip_txt2 = findViewById(R.id.eip_txt2);
        eip_txt3 = findViewById(R.id.eip_txt3);
        eip_txt4 = findViewById(R.id.eip_txt4);
        save_range_layout = findViewById(R.id.save_range_layout);
        dhcp_layout = findViewById(R.id.dhcp_layout);
        dhcp_layout.setOnClickListener(this);

        // The fields are filled only when both addresses are non-empty, and each must split into
        // at least four parts or the indexing throws.
        if (internetData.strStartIP != null && !internetData.strStartIP.isEmpty()
                && internetData.strEndIP != null && !internetData.strEndIP.isEmpty()){
            startip = internetData.strStartIP.toString().split("\\.");
            endip = internetData.strEndIP.toString().split("\\.");

            sip_txt1.setText(startip[0]);
            sip_txt2.setText(startip[1]);
            eip_txt1.setText(endip[0]);
            eip_txt2.setText(endip[1]);
            sip_txt3.setText(startip[2]);
            sip_txt4.setText(startip[3]);
            eip_txt3.setText(endip[2]);
            eip_txt4.setText(endip[3]);
        }

        // Start of range is kept within 10..253, falling back to 10
        sip_txt4.setOnEditorActionListener(new HumaxOnEditorActionListener(new HumaxOnEditorActionListener.OnEditorActionInvokeLisener() {
            @Override
            public void onInvoke(int actionID, KeyEvent event) {
                // For example, typing 5 or 300 becomes 10, and an empty field also becomes 10.
                // After clamping, the IME Next action moves the keyboard to the end field's fourth
                // octet.
                if (!EdittoString(sip_txt4).equals("")) {
                    if (Integer.parseInt(EdittoString(sip_txt4)) < 10) {
                        sip_txt4.setText("10");
                    } else if (Integer.parseInt(EdittoString(sip_txt4)) > 253) {
                        sip_txt4.setText("10");
                    }
                }else {
                    sip_txt4.setText("10");
                }
                checkTextIsChange();
                if (actionID == EditorInfo.IME_ACTION_NEXT) {
                    EasyUtils.showKeyBoard(getContext(),eip_txt4);
                }
            }
        }));

        // Unlike the IME path, the back key leaves an empty start field empty, so dhcpRangeblock
        // then hides the save row.
        sip_txt4.setOnKeyPreImeListener(new HumaxEditText.onKeyPreImeListener() {
            @Override
            public void onKeyCodeBack() {
                if (!EdittoString(sip_txt4).equals("")) {
                    if (Integer.parseInt(EdittoString(sip_txt4)) < 10) {
                        sip_txt4.setText("10");
                    } else if (Integer.parseInt(EdittoString(sip_txt4)) > 253) {
                        sip_txt4.setText("10");
                    }
                }
                checkTextIsChange();
            }
        });

        // End of range is kept within 10..253, falling back to 253
        eip_txt4.setOnEditorActionListener(new HumaxOnEditorActionListener(new HumaxOnEditorActionListener.OnEditorActionInvokeLisener() {
            @Override
            public void onInvoke(int actionID, KeyEvent event) {
                // For example, 5 and 300 both become 253 rather than the nearer bound; no keyboard
                // move follows.
                String endString = EdittoString(eip_txt4);
                if (!endString.equals("")) {
                    if (Integer.parseInt(endString) < 10) {
                        eip_txt4.setText("253");
                    } else if (Integer.parseInt(endString) > 253) {
                        eip_txt4.setText("253");
                    }
                }else {
                    eip_txt4.setText("253");
                }

                checkTextIsChange();
            }
        }));

        eip_txt4.setOnKeyPreImeListener(new HumaxEditText.onKeyPreImeListener() {
            @Override
            public void onKeyCodeBack() {
                // The back key applies the same clamp as the IME action, including an empty field
                // becoming 253.
                String endString = EdittoString(eip_txt4);
                if (!endString.equals("")) {
                    if (Integer.parseInt(endString) < 10) {
                        eip_txt4.setText("253");
                    } else if (Integer.parseInt(endString) > 253) {
                        eip_txt4.setText("253");
                    }
                }else {
                    eip_txt4.setText("253");
                }

                checkTextIsChange();
            }
        });

        // The watchers are added after the initial setText calls, so loading the stored range does
        // not trigger them; the later clamping setText calls do.
        setFilter();

        EasyUtils.showKeyBoard(getContext(), sip_txt4);
    }

    private void setFilter(){

        sip_txt4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the cursor at the end after every change, including the programmatic
                // clamps.
                sip_txt4.setSelection(sip_txt4.length());
                checkTextIsChange();
            }
        });

        eip_txt4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                eip_txt4.setSelection(eip_txt4.length());
                checkTextIsChange();
            }
        });
    }

    /**
     * For example, with a loaded range of .1.10 to .1.253, typing 20 as the start shows the row,
     * and clearing the end's fourth octet hides it again. The third octets have no watcher, so
     * their edits are picked up only at the next fourth-octet change or clamp.
     */
    private void checkTextIsChange() {
        if (dhcpRangeChange() && !dhcpRangeblock()) {
            save_range_layout.setVisibility(View.VISIBLE);
        } else {
            save_range_layout.setVisibility(View.GONE);
        }
    }

    /**
     * True when any of the four editable octets is empty.
     */
    private boolean dhcpRangeblock() {
        boolean isBlock = false;
        if (EdittoString(sip_txt3).equals("")
                || EdittoString(sip_txt4).equals("")
                || EdittoString(eip_txt3).equals("")
                || EdittoString(eip_txt4).equals("")) {
            isBlock = true;
        }
        return isBlock;
    }

    /**
     * False only when all four editable octets equal the loaded ones; the first two octets are
     * never compared.
     */
    private boolean dhcpRangeChange() {
        boolean isChanged = true;
        boolean startIP3 = EdittoString(sip_txt3).equals(startip[2]) ? false : true;
        boolean startIP4 = EdittoString(sip_txt4).equals(startip[3]) ? false : true;
        boolean endIP3 = EdittoString(eip_txt3).equals(endip[2]) ? false : true;
        boolean endIP4 = EdittoString(eip_txt4).equals(endip[3]) ? false : true;
        if ((!startIP3 && !startIP4) && (!endIP3 && !endIP4)) {
            isChanged = false;
        } else {
            isChanged = true;
        }
        return isChanged;
    }

    private String EdittoString(EditText editText) {
        return editText.getText().toString();
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        // Navigation back is requested by broadcasting the back action rather than done here.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
    }

    @Override
    public void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }

    @Override
    public void onClickedOthersImp(int id) {
        switch (id) {
            // Tapping the background clears focus from all four fields and clamps both fourth
            // octets the same way the editor listeners do; for example, an empty start becomes 10
            // and an end of 300 becomes 253.
            case R.id.dhcp_layout:
                ConstantClass.printForLog(getClass(), "dhcp_layout click");
                sip_txt3.clearFocus();
                sip_txt4.clearFocus();
                eip_txt3.clearFocus();
                eip_txt4.clearFocus();

                String start  = EdittoString(sip_txt4);
                String end = EdittoString(eip_txt4);

                // The length check comes first, so parseInt is never reached for an empty field.
                if (start.length() < 1 || Integer.parseInt(start) < 10 || Integer.parseInt(start) > 253) {
                    start = "10";
                }
                if (end.length() < 1 || Integer.parseInt(end) < 10 || Integer.parseInt(end) > 253) {
                    end = "253";
                }

                sip_txt4.setText(start);
                eip_txt4.setText(end);
                break;
            case R.id.set_dhcp_save:
                try {
                    // The first two octets come from the labels, so only the third and fourth can
                    // differ from the stored range.
                    startIP = sip_txt1.getText().toString() + "." + sip_txt2.getText().toString() + "." + sip_txt3.getText().toString() + "." + sip_txt4.getText().toString();
                    endIP = eip_txt1.getText().toString() + "." + eip_txt2.getText().toString() + "." + eip_txt3.getText().toString() + "." + eip_txt4.getText().toString();

                    // If any editable octet is empty, saving does nothing.
                    if (!sip_txt3.getText().toString().equals("") && !sip_txt4.getText().toString().equals("") && !eip_txt3.getText().toString().equals("")
                            && !eip_txt4.getText().toString().equals("")) {
                        // If both addresses equal the stored ones, no request is sent.
                        if (!startIP.equals(internetData.strStartIP) || !endIP.equals(internetData.strEndIP)) {
                            // The third and fourth octets are compared together. A start of .1.100
                            // with an end of .1.100, .1.50 or .0.200 broadcasts "open.dialog" and
                            // sends nothing.
                            int startOctets = Integer.parseInt(sip_txt3.getText().toString()) * 256 + Integer.parseInt(sip_txt4.getText().toString());
                            int endOctets = Integer.parseInt(eip_txt3.getText().toString()) * 256 + Integer.parseInt(eip_txt4.getText().toString());
                            // Weighting the third octet by 256 orders addresses across subnets;
                            // for example, .1.10 gives 266 and .2.5 gives 517, so that start and
                            // end pass.
                            if (startOctets == endOctets) {
                                BroadcastUtils.onBroadcast().setAction("open.dialog").broadcast(getContext());
                            }else{
                                if (startOctets > endOctets) {
                                    BroadcastUtils.onBroadcast().setAction("open.dialog").broadcast(getContext());
                                } else {
                                    SetDHCPRangeCommand setDHCPRangeCommand = new SetDHCPRangeCommand(startIP, endIP);
                                    // The waiting page is shown before the request and hidden
                                    // after both success and failure.
                                    EasyUtils.sendWaitingPageConfig(View.VISIBLE,getContext());
                                    OkHttpManager.getInstance().configure(setDHCPRangeCommand, new OkHttpListener() {
                                        @Override
                                        public void onSuccess(String returnData) {
                                            ResultData rData = JsonHelper.parseJson(returnData, ResultData.class);
                                            if (rData.getResult() == 0 ){
                                                DeviceInformation.getInstance().getInternetData().setStrStartIP(startIP);
                                            }
                                            DeviceInformation.getInstance().getInternetData().setStrEndIP(endIP);
                                            EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());

                                                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
                                        }

                                        @Override
                                        public void onFailure(OkHttpException e) {
                                            // The waiting page is hidden and this page stays open,
                                            // leaving the edited values in place.
                                            EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());

                                            if (e.getCode() == 2){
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
                            }
                        }

                    }
                } catch (Exception e) {
                    // A non-numeric octet makes parseInt throw before any request or waiting page;
                    // the exception is only printed and the page is left as it was.
                    e.printStackTrace();
                }
                break;
        }
    }
}
