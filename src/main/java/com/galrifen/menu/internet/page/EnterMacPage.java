/*
 * Collects a 12-character MAC, checks it against the device lists cached for the calling tab, and
 * hands it back through a broadcast. findView installs input filters that drop rejected
 * characters, upper-case the rest and cap the length. It also adds a watcher that shows the save
 * button only at full length. On save, the MAC is rebuilt with colons and looked up among the
 * cached lists that from selects. It then triggers the duplicate dialog, goes forward to the
 * reserve page for the Internet tab, or returns to the caller.
 */
package com.galrifen.menu.internet.page;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.json.internet.NonReservedListData;
import com.galrifen.json.internet.ReservedListData;
import com.galrifen.json.parental.NonParentalListData;
import com.galrifen.json.parental.ParentalListData;
import com.galrifen.json.qos.NonQosListData;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.internet.dataset.InternetSelectedData;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.InputFilterUtils;

import java.util.ArrayList;
import java.util.List;

import lib.utils.BroadcastUtils;

/**
 * Lets the user type the MAC address of a device that is not listed. from is
 * ConstantClass.SelectedPage.USER_DEFINE_FROM_INTERNET / _QOS / _PARENTAL (0, 1, 2) and picks the
 * lists a duplicate is looked for in. The page returns with back, page key 200 and the MAC under
 * select.device (from Internet it opens the reserve page instead); a MAC already listed asks the
 * fragment for the duplicate dialog.
 */
public class EnterMacPage extends BasePage {

    /**
     * A MAC without separators is six bytes, which is twelve hex characters. The filter, the save
     * button and the save check all use this length.
     */
    private static final int MAC_LENGTH = 12;

    /**
     * Fixed at construction, and both isDuplicate and the save branch switch on it. A value other
     * than the three known ones selects no lists, so it never reports a duplicate and returns the
     * MAC with a back broadcast.
     */
    private final int from;
    private EditText macEdit;

    public EnterMacPage(Context context, int from) {
        super(context);
        this.from = from;
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.internet_enter_mac;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);
        titleText.setText(R.string.enter_mac_title);
    }

    @Override
    protected void onBackgroundChangeImp(View rootView) {
        rootView.setBackground(null);
    }

    @Override
    public void findView() {
        macEdit = (EditText) findViewById(R.id.enter_mac_edit);
        // Hex digits only, at most 12, shown in upper case.
        InputFilter hexFilter = (source, start, end, dest, dstart, dend) -> {
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (InputFilterUtils.isMAC(source.charAt(i))) sb.append(source.charAt(i));
            }
            // Returning null keeps the input exactly as typed. Otherwise only the characters isMAC
            // accepts are kept, in their order, so a pasted string loses the rest instead of being
            // refused whole.
            return sb.length() == end - start ? null : sb.toString();
        };
        // Filters run in array order: rejected characters are dropped first, then AllCaps
        // upper-cases, then LengthFilter drops whatever would go past 12 characters.
        macEdit.setFilters(new InputFilter[]{hexFilter, new InputFilter.AllCaps(), new InputFilter.LengthFilter(MAC_LENGTH)});
        macEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit, so deleting one character hides the button again: 11
                // characters hide it and 12 show it.
                findViewById(R.id.enter_mac_save).setVisibility(s.length() == MAC_LENGTH ? VISIBLE : GONE);
            }
        });
        findViewById(R.id.enter_mac_save).setOnClickListener(this);
        // Opens the keyboard on the field as soon as the views are set up.
        EasyUtils.showKeyBoard(getContext(), macEdit);
    }

    @Override
    protected void onClickedTitleBarLeftButton() {
        hidekeyboard();
        // No select.device is attached here, so the caller gets page key 200 without a MAC.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back")
                .putExtra("page.key", ConstantClass.SelectedPage.ENTER_MAC_PAGE).broadcast(getContext());
    }

    @Override
    protected void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }

    @Override
    protected void onClickedOthersImp(int id) {
        // The length is checked again so a click only counts with a full MAC, whatever the
        // button's visibility.
        if (id == R.id.enter_mac_save && macEdit.length() == MAC_LENGTH) {
            // The filter has already upper-cased the text. The colon form built by getMacWithColon
            // is what gets checked and sent on.
            String mac = EasyUtils.getMacWithColon(macEdit.getText().toString().toUpperCase());
            ConstantClass.printForLog(getClass(), "EnterMacPage from=" + from + ", mac=" + mac);
            if (isDuplicate(mac)) {
                // The keyboard is not hidden on this branch, so the user can correct the address
                // after the dialog.
                BroadcastUtils.onBroadcast().setAction("open.dialog").broadcast(getContext());
            } else if (from == ConstantClass.SelectedPage.USER_DEFINE_FROM_INTERNET) {
                // InternetFragment and HomeFragment drop a MAC that comes back with page key 200,
                // so the typed device goes on to SetReservePage (page key 20): offline, no IP yet.
                hidekeyboard();
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.InternetIcons.iSetReserve)
                        .putExtra("select.device", new InternetSelectedData(Definitions.Type.OTHERS, "Unknown", mac, 2, null))
                        .broadcast(getContext());
            } else {
                hidekeyboard();
                // Every tab other than Internet gets the MAC back as a plain string under
                // select.device.
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back")
                        .putExtra("page.key", ConstantClass.SelectedPage.ENTER_MAC_PAGE)
                        .putExtra("select.device", mac)
                        .broadcast(getContext());
            }
        }
    }

    /**
     * Looks in the lists last fetched for this tab: reserved and non-reserved devices (Internet),
     * QoS and non-QoS devices (QoS), parental and non-parental devices (Parental). Lists not
     * fetched yet are skipped; MACs are compared without colons and case.
     */
    private boolean isDuplicate(String mac) {
        // Starts empty. A tab whose lists were never fetched leaves it empty, and the loop below
        // then returns false.
        List<String> macs = new ArrayList<>();
        switch (from) {
            case ConstantClass.SelectedPage.USER_DEFINE_FROM_INTERNET:
                ReservedListData reserved = DeviceInformation.getReservedListData();
                if (reserved != null && reserved.getDeviceList() != null) {
                    for (ReservedListData.DeviceListBean device : reserved.getDeviceList()) macs.add(device.getMac());
                }
                NonReservedListData nonReserved = DeviceInformation.getNonReservedListData();
                if (nonReserved != null && nonReserved.getDeviceList() != null) {
                    for (NonReservedListData.DeviceListBean device : nonReserved.getDeviceList()) macs.add(device.getMac());
                }
                break;
            case ConstantClass.SelectedPage.USER_DEFINE_FROM_QOS:
                // The QoS list from DeviceInformation and the non-QoS list share the
                // NonQosListData type, so one loop covers both.
                NonQosListData[] qosLists = {DeviceInformation.getInstance().getQosData(), DeviceInformation.getNonQosListData()};
                for (NonQosListData list : qosLists) {
                    if (list != null && list.getDeviceList() != null) {
                        for (NonQosListData.DeviceListBean device : list.getDeviceList()) macs.add(device.getMac());
                    }
                }
                break;
            case ConstantClass.SelectedPage.USER_DEFINE_FROM_PARENTAL:
                // Parental entries expose their address through getMAC rather than getMac.
                ParentalListData parental = DeviceInformation.getInstance().getParentalData().getParentalListData();
                if (parental != null && parental.getDeviceList() != null) {
                    for (ParentalListData.DeviceListBean device : parental.getDeviceList()) macs.add(device.getMAC());
                }
                NonParentalListData nonParental = DeviceInformation.getNonParentalListData();
                if (nonParental != null && nonParental.getDeviceList() != null) {
                    for (NonParentalListData.DeviceListBean device : nonParental.getDeviceList()) macs.add(device.getMac());
                }
                break;
        }
        String plain = EasyUtils.removeColonSign(mac);
        // Returns true at the first match, so entries repeated across the two lists change
        // nothing.
        for (String listed : macs) {
            if (plain.equals(EasyUtils.removeColonSign(listed))) {
                return true;
            }
        }
        return false;
    }
}
