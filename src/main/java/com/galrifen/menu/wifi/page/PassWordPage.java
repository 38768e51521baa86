/*
 * Lets the user change the Wi-Fi password. findView reads the WiFIData held by DeviceInformation,
 * puts its current password into the first field, masks both fields and gives them the same input
 * filter. Two TextWatchers re-check on every edit which of these are shown: the save button, the
 * confirm row, the length tip and the mismatch warning. Save appears only when both entries have
 * at least 8 characters, match each other and differ from the stored password. Tapping save sends
 * a SetWiFiCommand with a waiting overlay shown around the request, and a zero result writes the
 * new password back into WiFIData.
 */
package com.galrifen.menu.wifi.page;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.wifi.SetWiFiCommand;
import com.galrifen.json.v2.ResultData;
import com.galrifen.json.wifi.WiFIData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyInputFiler;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.HumaxOnEditorActionListener;

import lib.utils.BroadcastUtils;

public class PassWordPage extends BasePage implements View.OnClickListener{
    private String                  TAG = "PassWordPagePage";

    private TextView                wifi_pwd_save_btn;
    private EditText                wifi_confirm_pwd_edit;
    private ImageButton             wifi_password_method_switch;
    private ImageButton             wifi_confirm_password_method_switch;

    /**
     * Source of every value the page compares against and sends; after a save with result 0 the
     * page writes the new password into this object.
     */
    private WiFIData                wiFIData;
    /**
     * A new command is built on each save tap that passes the guard; the field only holds the
     * latest one.
     */
    private SetWiFiCommand          setWiFiCommand;

    private EditText wifi_pwd_edit;
    private ImageView wifi_pwd_info;

    private LinearLayout password_tips_layout;
    private ImageView password_tips_image;
    private TextView password_tips_txt;
    private LinearLayout wifi_confirm_password_layout;
    public PassWordPage(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wifi_pwd;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBarLayout, ImageButton leftButton, ImageButton rightButton, TextView titleTextView) {
        titleBarLayout.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);
        titleTextView.setText(R.string.login_pwd);
    }

    @Override
    protected void onBackgroundChangeImp(View contentView) {
        contentView.setBackground(null);
    }

    @Override
    public void onRemoveTopBarChanger() {
    }

    @Override
    public void findView() {
        // Must be read before the fields are filled and before the watchers are attached, since
        // both use its stored password.
        wiFIData = DeviceInformation.getInstance().getWiFIData();
        wifi_pwd_save_btn               = (TextView) findViewById(R.id.wifi_pwd_save_btn);
        wifi_pwd_edit                   = (EditText) findViewById(R.id.wifi_pwd_edit);
        wifi_pwd_edit.setOnEditorActionListener(new HumaxOnEditorActionListener(null));
        wifi_confirm_pwd_edit           = (EditText) findViewById(R.id.wifi_confirm_pwd_edit);
        password_tips_layout            = (LinearLayout) findViewById(R.id.password_tips_layout);
        wifi_confirm_password_layout    = (LinearLayout) findViewById(R.id.wifi_confirm_password_layout);
        password_tips_image             = (ImageView) findViewById(R.id.password_tips_image);
        password_tips_txt               = (TextView) findViewById(R.id.password_tips_txt);
        wifi_password_method_switch             = (ImageButton) findViewById(R.id.wifi_password_method_switch);
        wifi_confirm_password_method_switch     = (ImageButton) findViewById(R.id.wifi_confirm_password_method_switch);

        wifi_pwd_save_btn.setOnClickListener(this);
        // Both fields start masked; the switch buttons toggle each field separately.
        wifi_pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        wifi_confirm_pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        wifi_password_method_switch.setOnClickListener(this);
        wifi_confirm_password_method_switch.setOnClickListener(this);

        // Filled before setTextLister attaches the watchers, so loading the current password fires
        // none of them and the confirm row and save button keep their layout defaults. It is also
        // set before the filters, so this initial value is not passed through them.
        wifi_pwd_edit.setText(wiFIData.getStrPassword());
        setTextLister();

        // One filter instance, with maximum length 63 and filter type 3, goes to both fields, so
        // both accept the same input; this matters because the save rule compares the two for
        // equality.
        EasyInputFiler passwordFilter = new EasyInputFiler.Builder()
                .setMaxLength(63)
                .setFilterType(3)
                .build();

        wifi_pwd_edit.setFilters(new InputFilter[]{passwordFilter});
        wifi_confirm_pwd_edit.setFilters(new InputFilter[]{passwordFilter});

    }

    /**
     * Attaches one watcher to each field; they mirror each other so an edit on either side updates
     * the shared save, tip and mismatch views.
     */
    private void setTextLister(){
        wifi_pwd_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // The visibility switch only makes sense with text, so clearing the field hides
                // it.
                if( wifi_pwd_edit.getText().toString().length() > 0 ){
                    wifi_password_method_switch.setVisibility(View.VISIBLE);
                } else {
                    wifi_password_method_switch.setVisibility(View.GONE);
                }

                // Save rule, e.g. stored "abcdefgh": typing "abcdefgi" in both fields gives 8
                // characters, equal, different from stored, so save shows; "abcdefg" (7
                // characters) or re-entering "abcdefgh" hides it.
                if( (wifi_confirm_pwd_edit.getText().toString().length() >= 8 ) && (wifi_pwd_edit.getText().toString().length() >= 8 ) && (getEditTextString(wifi_confirm_pwd_edit).equals(getEditTextString(wifi_pwd_edit))) && !getEditTextString(wifi_pwd_edit).equals(wiFIData.getStrPassword())){
                    wifi_pwd_save_btn.setVisibility(View.VISIBLE);
                } else {
                    wifi_pwd_save_btn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Reveals the confirm row once the first field differs from the stored password;
                // there is no else branch, so the row stays visible even if the user types the old
                // password back.
                if( !wifi_pwd_edit.getText().toString().equals(wiFIData.getStrPassword())) {
                    wifi_confirm_password_layout.setVisibility(View.VISIBLE);
                }
                // afterTextChanged runs after onTextChanged, so a first field under 8 characters
                // hides save and shows the short-password tip, e.g. 5 characters typed.
                if( getEditTextString(wifi_pwd_edit).length() < 8 ){
                    password_tips_layout.setVisibility(View.VISIBLE);
                    password_tips_image.setVisibility(View.VISIBLE);
                    password_tips_txt.setText(getResources().getString(R.string.password_short));
                    wifi_pwd_save_btn.setVisibility(View.GONE);
                } else {
                    password_tips_layout.setVisibility(View.GONE);
                }

                // The mismatch warning replaces the general tip only when the confirm field has
                // text that differs, e.g. first "password1", confirm "pass"; an empty confirm
                // field shows the general tip instead.
                if ( !getEditTextString(wifi_confirm_pwd_edit).equals(getEditTextString(wifi_pwd_edit)) && !getEditTextString(wifi_confirm_pwd_edit).equals("") ) {
                    findViewById(R.id.wifi_pasword_tip).setVisibility(View.GONE);
                    findViewById(R.id.wifi_pasword_match_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.wifi_pasword_match_txt).setVisibility(View.VISIBLE);

                }else{
                    findViewById(R.id.wifi_pasword_tip).setVisibility(View.VISIBLE);
                    findViewById(R.id.wifi_pasword_match_icon).setVisibility(View.GONE);
                    findViewById(R.id.wifi_pasword_match_txt).setVisibility(View.GONE);
                }
            }
        });

        wifi_confirm_pwd_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Same rule as the first field: the switch is shown only while this field has
                // text.
                if( wifi_confirm_pwd_edit.getText().toString().length() > 0 ){
                    wifi_confirm_password_method_switch.setVisibility(View.VISIBLE);
                } else {
                    wifi_confirm_password_method_switch.setVisibility(View.GONE);
                }

                // Same save rule as in the first field's watcher, so typing the last matching
                // character on either side can make save appear.
                if( (wifi_confirm_pwd_edit.getText().toString().length() >= 8 ) && (wifi_pwd_edit.getText().toString().length() >= 8 ) && (getEditTextString(wifi_confirm_pwd_edit).equals(getEditTextString(wifi_pwd_edit)) ) && !getEditTextString(wifi_pwd_edit).equals(wiFIData.getStrPassword()) ){
                    wifi_pwd_save_btn.setVisibility(View.VISIBLE);
                } else {
                    wifi_pwd_save_btn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Same mismatch rule as the first watcher, so typing in the confirm field also
                // updates the warning.
                if ( !getEditTextString(wifi_confirm_pwd_edit).equals(getEditTextString(wifi_pwd_edit)) && !getEditTextString(wifi_confirm_pwd_edit).equals("")) {
                    findViewById(R.id.wifi_pasword_tip).setVisibility(View.GONE);
                    findViewById(R.id.wifi_pasword_match_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.wifi_pasword_match_txt).setVisibility(View.VISIBLE);

                }else{
                    findViewById(R.id.wifi_pasword_tip).setVisibility(View.VISIBLE);
                    findViewById(R.id.wifi_pasword_match_icon).setVisibility(View.GONE);
                    findViewById(R.id.wifi_pasword_match_txt).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads through getEditableText, and the result is compared with equals in the rules above.
     */
    @NonNull
    private String getEditTextString(EditText editText) {
        return editText.getEditableText().toString();
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        // Navigation goes through a broadcast to the main frame rather than the page closing
        // itself.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
    }

    @Override
    public void onClickedTitleBarRightButton() {
        // The right button is set to GONE in setTopBarStyleImp; if it is invoked, it broadcasts
        // the info-page action.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }

    /**
     * Handles the ids registered with this listener in findView.
     */
    @Override
    public void onClickedOthersImp(int viewId) {
        switch (viewId) {
            case R.id.wifi_password_method_switch:
                // Passes the field and its switch to EasyUtils.setTransformationMethod, so the
                // masking and the icon change together.
                EasyUtils.setTransformationMethod(wifi_pwd_edit, wifi_password_method_switch);
                break;
            case R.id.wifi_confirm_password_method_switch:
                EasyUtils.setTransformationMethod(wifi_confirm_pwd_edit, wifi_confirm_password_method_switch);
                break;
            case R.id.wifi_pwd_save_btn:
                // If the password is unchanged, nothing is sent and no overlay is shown.
                if(!wiFIData.getStrPassword().equals(wifi_pwd_edit.getText().toString()))
                {
                    // All other settings are copied unchanged from wiFIData, so the request
                    // changes only the password.
                    setWiFiCommand = new SetWiFiCommand(wiFIData.getStrSsid(), wifi_pwd_edit.getText().toString(),wiFIData.getnHideSSID(), wiFIData.getnGuestNetwork(),wiFIData.getStrGuestSSID(),wiFIData.getStrGuestPwd(), wiFIData.getSecurityType());
                    // Paired with sendWaitingPageConfig(View.INVISIBLE, ...), which both onFailure and
                    // onSuccess call.
                    EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
                    OkHttpManager.getInstance().configure( setWiFiCommand, new OkHttpListener() {
                        @Override
                        public void onFailure(OkHttpException e) {
                            // On failure the overlay is hidden, wiFIData keeps the old password
                            // and the page stays open.
                            EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                            if( e.getCode() == 2 ){
                            }
                        }

                        @Override
                        public void onSuccess(String returnData) {
                            EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                            // A result of 0 counts as success; any other value leaves the stored
                            // password as it was, but the page still goes back.
                            ResultData rData = JsonHelper.parseJson(returnData, ResultData.class );
                            if(rData.getResult()==0)
                            {
                                // The field is read again when the response arrives, not captured
                                // at click time.
                                wiFIData.setStrPassword(wifi_pwd_edit.getText().toString());
                            }
                            // The back broadcast is sent after every response that reaches this
                            // point, whether or not the result was 0.
                            BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
                        }

                        @Override
                        public void onSlaveDisconnected() {
                        }

                        @Override
                        public void onMasterDisconnected() {

                        }
                    });
                }
                break;
        }
    }
}
