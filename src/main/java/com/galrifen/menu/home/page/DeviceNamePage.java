/*
 * Lets the user rename one personal device and saves the new name to the device over HTTP. The
 * constructor stores the device record and a type that decides which cached list is updated later;
 * findView fills the edit box with the current name, limits the input and attaches the listeners.
 * A text watcher runs checkingName on every edit, which hides the save button for an empty or
 * unchanged name and removes '%' characters. Pressing save shows the waiting page and sends the
 * name, MAC and device type. On success it updates the record and its matching cached entry, then
 * broadcasts the back action with the updated record.
 */
package com.galrifen.menu.home.page;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.galrifen.http.module.home.SetDeviceTypeCommand;
import com.galrifen.json.home.ConnectedListData;
import com.galrifen.json.parental.ParentalListData;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.home.dataset.PersonalDeviceData;
import com.galrifen.utils.EasyInputFiler;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.HumaxOnEditorActionListener;
import com.galrifen.widget.edittext.HumaxEditText;

import java.util.List;

import lib.utils.BroadcastUtils;

public class DeviceNamePage extends BasePage {
    private HumaxEditText deviceNameTextView;
    /**
     * The device being renamed; its name is the baseline that checkingName compares against, and
     * it changes only after the server accepts the save.
     */
    private PersonalDeviceData personalDeviceData;
    /**
     * Compared with ConstantClass.PersonalType.THINGS to pick the connected-device list; any other
     * value updates the parental list.
     */
    private int type;

    public DeviceNamePage(Context context, PersonalDeviceData personalDevice, int type) {
        super(context);
        personalDeviceData = personalDevice;
        this.type = type;
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_name;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setVisibility(VISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, GONE, true);
        titleText.setText(getResources().getString(R.string.device_name));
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
        deviceNameTextView = (HumaxEditText) findViewById(R.id.home_name);
        // The initial text is set before the text watcher is attached, so it does not run
        // checkingName.
        deviceNameTextView.setText(personalDeviceData.getName());
        findViewById(R.id.home_name_parent).setOnClickListener(this);
        // Restores the current-name hint whenever the field is left empty, on this key callback or
        // on an editor action, in the same way as a click on home_name_parent below.
        deviceNameTextView.setOnKeyPreImeListener(new HumaxEditText.onKeyPreImeListener() {
            @Override
            public void onKeyCodeBack() {
                if (deviceNameTextView.getText().toString().length() < 1) {
                    deviceNameTextView.setHint(R.string.current_name);
                }
            }
        });
        deviceNameTextView.setOnEditorActionListener(new HumaxOnEditorActionListener(new HumaxOnEditorActionListener.OnEditorActionInvokeLisener() {
            @Override
            public void onInvoke(int actionID, KeyEvent event) {
                if (deviceNameTextView.getText().toString().length() < 1) {
                    deviceNameTextView.setHint(R.string.current_name);
                }
            }
        }));
        deviceNameTextView.setOnClickListener(this);
        findViewById(R.id.dname_save).setOnClickListener(this);
        // Input is capped at 32 characters by EasyInputFiler, which also receives the
        // nick-password setting.
        InputFilter filter = new EasyInputFiler.Builder().setMaxLength(32).setFilterType(16).build();
        ((EasyInputFiler) filter).setIsNickPassword(true);
        // setFilters replaces any filters the widget already had with this single one.
        deviceNameTextView.setFilters(new InputFilter[]{filter});
        setFilter();
        EasyUtils.showKeyBoard(getContext(), deviceNameTextView);
    }

    private void setFilter() {
        deviceNameTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String Name = deviceNameTextView.getText().toString();
                checkingName(Name);
            }
        });
    }

    // Shows the save button only for a changed, non-empty name; strips any '%'
    private void checkingName(String name) {
        if (name.equals(personalDeviceData.getName()) || (name.length() == 0)) {
            findViewById(R.id.dname_save).setVisibility(GONE);
        } else {
            if (name.contains("%")) {
                // setText fires the watcher again, so checkingName runs once from afterTextChanged
                // and once from this recursive call; both end because the new text has no '%'. For
                // example, typing "Bob%" becomes "Bob", which is then compared with the saved
                // name.
                String Name = name.replace("%", "");
                deviceNameTextView.setText(Name);
                checkingName(Name);
            } else {
                findViewById(R.id.dname_save).setVisibility(VISIBLE);
            }
        }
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
        switch (id) {
            case R.id.dname_save:
                // The request carries the record's own device type, so saving here only renames;
                // the MAC is sent in its colon-free form.
                SetDeviceTypeCommand setDeviceTypeCommand = new SetDeviceTypeCommand();
                setDeviceTypeCommand.setName(deviceNameTextView.getText().toString());
                setDeviceTypeCommand.setMac(personalDeviceData.getMACnoColon());
                setDeviceTypeCommand.setType(personalDeviceData.getDeviceType());

                // Paired with sendWaitingPageConfig(View.INVISIBLE, …) in both the success and
                // failure callbacks.
                EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
                OkHttpManager.getInstance().configure(setDeviceTypeCommand, new OkHttpListener() {
                    @Override
                    public void onSuccess(String returnData) {

                        // The name is read from the field again when the reply arrives, and only
                        // at that point is it copied into the record.
                        personalDeviceData.setName(deviceNameTextView.getText().toString());

                        if (type == ConstantClass.PersonalType.THINGS) {
                            ConnectedListData connectedListData = DeviceInformation.getInstance().getHomeData().getConnectedListData();
                            List<ConnectedListData.DeviceListBean> devices = connectedListData.getDeviceList();

                            // Matches by MAC while ignoring case and renames only the first match;
                            // if none matches, the cache is left as it was.
                            for (ConnectedListData.DeviceListBean device : devices) {
                                if (personalDeviceData.getMAC().equalsIgnoreCase(device.getMac())) {
                                    device.setName(deviceNameTextView.getText().toString());
                                    break;
                                }
                            }
                        } else {
                            ParentalListData parentalListData = DeviceInformation.getInstance().getParentalData().getParentalListData();
                            List<ParentalListData.DeviceListBean> devices = parentalListData.getDeviceList();
                            for (ParentalListData.DeviceListBean device : devices) {
                                if (personalDeviceData.getMAC().equalsIgnoreCase(device.getMAC())) {
                                    device.setName(deviceNameTextView.getText().toString());
                                    break;
                                }
                            }
                        }

                        // The waiting page is hidden before the back broadcast, which carries the
                        // updated record as personal.device.
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                        BroadcastUtils.onBroadcast()
                                .putExtra("personal.device", personalDeviceData)
                                .setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
                    }

                    @Override
                    public void onFailure(OkHttpException e) {
                        // On failure the record, the caches and the page stay as they were, so the
                        // user can press save again.
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                    }

                    @Override
                    public void onMasterDisconnected() {

                    }

                    @Override
                    public void onSlaveDisconnected() {

                    }
                });
                break;

            case R.id.home_name:
                // Clicking into the field clears the hint; the other handlers put it back when the
                // field is empty.
                deviceNameTextView.setHint("");
                break;
            case R.id.home_name_parent:
                if (deviceNameTextView.getText().toString().length() < 1) {
                    deviceNameTextView.setHint(R.string.current_name);
                }
                break;
        }

    }

    @Override
    public void onGlobalLayout() {
        // Records LabelY, the window Y position of name_title, only while the page is visible; if
        // the view is missing, the value stays 0.
        if (getVisibility() == VISIBLE) {
            int location[] = new int[2];
            location[0] = 0;
            location[1] = 0;
            View view = findViewById(R.id.name_title);
            if (view != null) {
                view.getLocationInWindow(location);
            }
            LabelY = location[1];
        }
    }
}
