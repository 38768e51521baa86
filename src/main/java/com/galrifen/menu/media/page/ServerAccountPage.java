/*
 * Edits one credential of the FTP or Samba server settings held in DeviceInformation. findView
 * reads the shared ServerInfoData once, fills the field with the current value and watches the
 * text to show or hide the save button. Saving builds a SetFTPCommand from the shared settings
 * with only the edited credential replaced. The shared object takes the new value only after the
 * router answers with result 0, and the page then broadcasts back.
 */
package com.galrifen.menu.media.page;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.media.SetFTPCommand;
import com.galrifen.json.media.ServerInfoData;
import com.galrifen.json.v2.ResultData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;
import com.galrifen.widget.edittext.AutoFocusEditText;

import lib.utils.BroadcastUtils;

/**
 * The FTP or Samba user name (password false) or password (true), opened from ServerPage with
 * page keys 3/4 (FTP) and 5/6 (Samba). Save sends set_ftp with the new value and every other
 * setting as DeviceInformation holds it; on result 0 the shared copy takes the value and the page
 * goes back, where ServerPage reloads.
 */
public class ServerAccountPage extends BasePage {

    /**
     * isFTP chooses which server's settings and command flag are used; password chooses which
     * credential is edited.
     */
    private final boolean isFTP;
    private final boolean password;
    private AutoFocusEditText account_txt;
    private TextView save_btn;
    /**
     * Read once in findView and reused by the save, so the request carries the other settings as
     * they were when the page opened.
     */
    private ServerInfoData infoData;
    /**
     * Value when the page opened; afterTextChanged compares against it, and it is never updated
     * because a successful save leaves the page.
     */
    private String current;

    public ServerAccountPage(Context context, boolean isFTP, boolean password) {
        super(context);
        this.isFTP = isFTP;
        this.password = password;
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.media_server_account;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton,
                                     ImageButton rightButton, TextView titleText) {
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);
        titleText.setText(password ? R.string.login_pwd : R.string.net_user_name);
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
        infoData = DeviceInformation.getInstance().getFtpInfoData(isFTP);
        current = password ? infoData.getPassword() : infoData.getUsername();
        account_txt = (AutoFocusEditText) findViewById(R.id.server_account_txt);
        save_btn = (TextView) findViewById(R.id.server_account_save_btn);
        if (password) {
            // Masks the typed characters; the user name field keeps the layout's input type.
            account_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        account_txt.setHint(password ? R.string.login_pwd : R.string.net_user_name);
        // The watcher is added after this setText, so filling in the current value does not run
        // it, and the save button starts with whatever visibility the layout gives it.
        account_txt.setText(current);
        save_btn.setOnClickListener(this);
        // Save shows only for a non-empty value that differs from the current one.
        account_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // With a current value of "admin", typing "admin" or clearing the field hides the
                // button, and "admin2" shows it.
                save_btn.setVisibility(value.length() != 0 && !value.equals(current) ? View.VISIBLE : View.GONE);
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
        if (id != R.id.server_account_save_btn) {
            return;
        }
        final String value = account_txt.getText().toString();
        // A missing folder path is sent as an empty string.
        String path = infoData.getFolder_path() == null ? "" : infoData.getFolder_path();
        // Editing the Samba password, for example, sends isFTP false, the stored state, path, user
        // name and anonymous flag, and the typed value as the password.
        SetFTPCommand setFTPCommand = new SetFTPCommand(isFTP, infoData.isState(), path,
                password ? infoData.getUsername() : value, password ? value : infoData.getPassword(),
                infoData.isAnonymous_access());
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(setFTPCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ResultData rData = JsonHelper.parseJson(returnData, ResultData.class);
                // The overlay is hidden before the result is checked, so every parsed or unparsed
                // response clears it.
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                // A non-zero result or an unparsable reply keeps the page open and the shared data
                // unchanged, with no message shown.
                if (rData != null && rData.getResult() == 0) {
                    if (password) {
                        infoData.setPassword(value);
                    } else {
                        infoData.setUsername(value);
                    }
                    // Going back makes MediaFragment pop this page and reload ServerPage.
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                // On failure the typed value stays in the field and the save button stays as it
                // was.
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
