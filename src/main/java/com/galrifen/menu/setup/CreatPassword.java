/*
 * Builds the password-creation page of the welcome setup flow as an inflated FrameLayout: the user
 * types a password, and Next runs a UPnP discovery for a device, then logs in to it with the
 * member name held in DeviceInformation. A discovery started in the constructor only broadcasts a
 * Wi-Fi tip when no device is found. This view never switches pages itself; it asks the host by
 * broadcasting the welcome-page callback action with a "page.key" extra. Saved accounts read from
 * SPJsonUtil decide whether the Login button is shown and whether the found device already has an
 * account.
 */
package com.galrifen.menu.setup;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.QuantumApplication;
import com.galrifen.WelcomAvitiy;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.data.MemberBaseInfo;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.json.LoginData;
import com.galrifen.search.QuantumDevice;
import com.galrifen.search.UPnPDiscovery;
import com.galrifen.utils.EasyInputFiler;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.HumaxOnEditorActionListener;
import com.galrifen.utils.SPJsonUtil;
import com.galrifen.widget.edittext.HumaxEditText;

import java.util.List;

import lib.utils.BroadcastUtils;

public class CreatPassword extends FrameLayout implements View.OnClickListener {
    private EditText creat_pwd;
    private RelativeLayout creat_pwd_tip;
    private LinearLayout creat_pwd_next_layout;
    private TextView creat_pwd_next;
    private TextView creat_pwd_login;
    private TextView pwd_warning;
    private TextView pwd_error;
    private TextView setup_creat_pwd;
    private ImageView pwd_back;
    private ImageView close_pwd_tip;
    private LinearLayout creat_pwd_layout;
    private ViewFlipper viewFlipper;
    private LinearLayout setup_login;
    /**
     * Saved accounts, loaded once in init. Null means none are saved, which hides Login and lets
     * Next fill the row. search also matches their serials against the found device.
     */
    private List<MemberBaseInfo> memberBaseInfos;
    private int wifiType;
    private int lastpage;
    /**
     * The shared member record from DeviceInformation. login writes the password and device serial
     * into this same object before persisting it.
     */
    private MemberBaseInfo memberBaseInfo;

    private Context cxt;

    public CreatPassword(Context context) {
        super(context);
        cxt = context;
        // Inflating with attachToRoot true makes this view the parent, so the findViewById calls
        // in init resolve against it; init must therefore run after this line.
        LayoutInflater.from(cxt).inflate(R.layout.setup_creat_password, this, true);
        init();
        // Starts a discovery at once so a missing device is reported before Next is pressed.
        // Nothing from it is kept, and search runs its own discovery again.
        initsearch();
    }

    private void init() {
        memberBaseInfo = DeviceInformation.getInstance().getMemberBaseInfo();
        memberBaseInfos = SPJsonUtil.get(QuantumApplication.getQuantumContext());
        creat_pwd_tip = (RelativeLayout) findViewById(R.id.creat_pwd_tip);
        creat_pwd_next = (TextView) findViewById(R.id.creat_pwd_next);
        creat_pwd_login = (TextView) findViewById(R.id.creat_pwd_login);
        pwd_warning = (TextView) findViewById(R.id.pwd_warning);
        pwd_error = (TextView) findViewById(R.id.pwd_error);
        setup_creat_pwd = (TextView) findViewById(R.id.setup_creat_pwd);
        pwd_back = (ImageView) findViewById(R.id.pwd_back);
        close_pwd_tip = (ImageView) findViewById(R.id.close_pwd_tip);
        creat_pwd = (EditText) findViewById(R.id.creat_pwd);
        // The keyboard's editor action undoes what a tap on the field sets up: it hides the
        // cursor, restores the hint and hides the warning.
        creat_pwd.setOnEditorActionListener(new HumaxOnEditorActionListener((actionID, event) -> {
            creat_pwd.setCursorVisible(false);
            creat_pwd.setHint(R.string.login_enter_pwd);
            pwd_warning.setVisibility(GONE);
        }));
        ((HumaxEditText) creat_pwd).setOnKeyPreImeListener(() -> {
            creat_pwd.setHint(R.string.login_enter_pwd);
            pwd_warning.setVisibility(GONE);
        });
        creat_pwd_layout = (LinearLayout) findViewById(R.id.creat_pwd_layout);
        creat_pwd_next_layout = (LinearLayout) findViewById(R.id.creat_pwd_next_layout);
        ConnectivityManager manager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        // Only an active mobile-data network sends the tip broadcast. With no active network the
        // result is null and nothing is sent.
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                BroadcastUtils.onBroadcast().setAction("com.galrifen.4gtip").broadcast(getContext());
            }
        }
        // Below Lollipop the margins are set in code: sides small_space, top four times
        // xsmall_space, bottom one xsmall_space. For example, xsmall 4px and small 8px give 8, 16,
        // 8, 4.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int xsmall_space_size = (int) getResources().getDimension(R.dimen.xsmall_space);
            int small_space = (int) getResources().getDimension(R.dimen.small_space);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(small_space, xsmall_space_size * 4, small_space, xsmall_space_size);
            findViewById(R.id.creat_name_password).setLayoutParams(lp);
        }
        EasyUtils.showKeyBoard(getContext(), creat_pwd);
        creat_pwd_layout.setOnClickListener(this);
        creat_pwd.setOnClickListener(this);
        creat_pwd_next.setOnClickListener(this);
        creat_pwd_login.setOnClickListener(this);
        pwd_back.setOnClickListener(this);
        close_pwd_tip.setOnClickListener(this);
        // The error text stays hidden until a search or login result shows it.
        pwd_error.setVisibility(View.GONE);
        setPrivacyLink();
        setInputFilter();
    }

    /**
     * Lets the host bring up the keyboard in the same state as a tap on the field: empty hint and
     * warning shown.
     */
    public void setKeyboardFocus() {
        EasyUtils.showKeyBoard(getContext(), creat_pwd);
        creat_pwd.setHint("");
        pwd_warning.setVisibility(VISIBLE);
    }

    private void setPrivacyLink() {
        // The agree-tip resource holds HTML, and its anchors become URLSpans. Each is swapped for
        // a ClickableSpan so a tap is handled here instead of by the URLSpan's own link handling.
        CharSequence text = Html.fromHtml(getResources().getString(R.string.create_agree_tip));
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
        URLSpan[] urls = strBuilder.getSpans(0, text.length(), URLSpan.class);

        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#999999"));
        // INCLUSIVE_INCLUSIVE lets the grey also cover text later inserted at either end of the
        // range.
        strBuilder.setSpan(fcs, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置需要显示的颜色
        setup_creat_pwd.setText(strBuilder);
        // Without LinkMovementMethod the ClickableSpan onClick would never receive taps.
        setup_creat_pwd.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Copies the URLSpan's start, end and flags onto a new ClickableSpan. The URLSpan is then
     * removed so only the new handler reacts.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        final int start = strBuilder.getSpanStart(span);
        final int end = strBuilder.getSpanEnd(span);
        final int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                final TextView tv = (TextView) widget;
                // The tapped link is read from the TextView's selection, which LinkMovementMethod
                // sets to the span range. It must equal the exact English label; any other text,
                // such as a translated label, broadcasts nothing.
                final String s = tv.getText().subSequence(tv.getSelectionStart(), tv.getSelectionEnd()).toString();
                if (s.equals("Terms of Use")) {
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key", ConstantClass.WelcomeIcons.Slink1).broadcast(getContext());
                } else if (s.equals("Privacy Policy")) {
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key", ConstantClass.WelcomeIcons.Slink2).broadcast(getContext());
                }
            }

            // Draws link text in mainTextColor with an underline.
            public void updateDrawState(TextPaint ds) {// 改变字体颜色
                ds.setColor(getResources().getColor(R.color.mainTextColor));
                ds.setUnderlineText(true);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    private void setInputFilter() {
        // Caps the password at 12 characters. The filter type and the nick-password flag are
        // passed to EasyInputFiler as given.
        EasyInputFiler filters = new EasyInputFiler.Builder().setMaxLength(12).setFilterType(7).build();
        filters.setIsNickPassword(true);
        creat_pwd.setFilters(new InputFilter[]{filters});
        // With no saved accounts, Login is hidden and Next gets MATCH_PARENT params so it fills
        // the row.
        if (memberBaseInfos == null) {
            creat_pwd_login.setVisibility(GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            creat_pwd_next.setLayoutParams(lp);
        }
        creat_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The Next row is hidden while the field is empty and shown from one character on.
                // Typing "a" shows it; deleting back to "" hides it. The no-accounts layout is
                // applied again each time.
                if (creat_pwd.getText().length() < 1) {
                    creat_pwd_next_layout.setVisibility(GONE);
                } else {
                    if (memberBaseInfos == null) {
                        creat_pwd_login.setVisibility(GONE);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        creat_pwd_next.setLayoutParams(lp);
                    }
                    creat_pwd_next_layout.setVisibility(VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Next does not log in directly; search must first find a device and check the saved
            // accounts.
            case R.id.creat_pwd_next:
                search();
                break;
            case R.id.creat_pwd_login:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key", ConstantClass.WelcomeIcons.Slogin).broadcast(getContext());
                break;
            case R.id.pwd_back:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key", ConstantClass.WelcomeIcons.Sback).broadcast(getContext());
                break;
            // Closing the tip gives focus back to the field and turns Next and Login clicks back
            // on.
            case R.id.close_pwd_tip:
                creat_pwd_tip.setVisibility(GONE);
                creat_pwd.requestFocus();
                creat_pwd.setFocusableInTouchMode(true);
                creat_pwd.setFocusable(true);
                creat_pwd_next.setClickable(true);
                creat_pwd_login.setClickable(true);
                break;
            // A tap on the surrounding layout clears the field's focus, restores the hint and
            // hides the warning.
            case R.id.creat_pwd_layout:
                if (!(v instanceof EditText)) {
                    creat_pwd.setHint(R.string.login_enter_pwd);
                    creat_pwd.clearFocus();
                    pwd_warning.setVisibility(GONE);
                }
                break;
            // A tap on the field clears the hint and shows the cursor, the keyboard and the
            // warning text.
            case R.id.creat_pwd:
                ConstantClass.printForLog(getClass(), "creat_pwd click");
                creat_pwd.setHint("");
                creat_pwd.setCursorVisible(true);
                EasyUtils.showKeyBoard(getContext(), creat_pwd);
                pwd_warning.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Shows the waiting page, puts the member name on the found device and login type 0 on the
     * stored device, then sends the typed password. View changes in the callbacks go through
     * post() so they run on the UI thread.
     */
    private void login(QuantumDevice quantumDevice) {
        EasyUtils.sendWelecomWaitingPageConfig(View.VISIBLE, getContext());
        quantumDevice.setMemberName(memberBaseInfo.memberName);
        DeviceInformation.getInstance().getQuantumDevice().setLoginType(0);
        OkHttpManager.getInstance().login(quantumDevice, creat_pwd.getText().toString(), new OkHttpListener() {
            @Override
            public void onSuccess(String response) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        pwd_error.setVisibility(View.GONE);
                    }
                });
                LoginData loginData = JsonHelper.parseJson(response, LoginData.class);
                // On SUCCESS, the password and device serial are saved into memberBaseInfo,
                // persisted with the CREATE_ACCOUNT command, and the done page is requested.
                // nresult 2 shows the error text; any other value leaves the page as it is.
                if (loginData.nresult == Definitions.Result.SUCCESS) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            pwd_error.setVisibility(View.GONE);
                        }
                    });
                    memberBaseInfo.setPassword(creat_pwd.getText().toString());
                    memberBaseInfo.setSerialNume(DeviceInformation.getInstance().getQuantumDevice().getDeviceSerial());
                    // The "checked" value is passed to SPJsonUtil as given.
                    SPJsonUtil.putAndApply(Definitions.SaveCommand.CREATE_ACCOUNT, memberBaseInfo.getMemberName(), memberBaseInfo.getPassword(), "checked", memberBaseInfo.getSerialNum());
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key", ConstantClass.WelcomeIcons.Sdone).broadcast(getContext());
                } else if (loginData.nresult == 2) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            pwd_error.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // The waiting page is hidden after every onSuccess outcome.
                EasyUtils.sendWelecomWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onSlaveDisconnected() {

            }

            @Override
            public void onMasterDisconnected() {

            }

            @Override
            public void onFailure(OkHttpException okException) {
                // The waiting page is hidden first. Code 0 calls search again, which rediscovers
                // the device and logs in again. Code 5 shows the incorrect-password text, and
                // other codes change nothing.
                EasyUtils.sendWelecomWaitingPageConfig(View.INVISIBLE, getContext());

                if (okException.getCode() == 2) {
                } else if (okException.getCode() == 0) {
                    search();
                } else if (okException.getCode() == 5) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            pwd_error.setVisibility(View.VISIBLE);
                            pwd_error.setText(R.string.incorrect_pwd);
                        }
                    });
                }
            }

        });
    }

    /**
     * Shows the waiting page and runs a UPnP discovery tied to the welcome activity. onPostExecute
     * hides the page and then decides between an account-exists error, login, or a Wi-Fi tip.
     */
    public void search() {
        EasyUtils.sendWelecomWaitingPageConfig(View.VISIBLE, getContext());
        new UPnPDiscovery<Object, Integer, QuantumDevice>(WelcomAvitiy.getActivity()) {
            @Override
            protected void onCancelled(QuantumDevice quantumDevice) {
                ConstantClass.printForLog(getClass(), " onCancelled " + quantumDevice);
                super.onCancelled(quantumDevice);
            }

            @Override
            protected void onPostExecute(QuantumDevice quantumDevice) {
                super.onPostExecute(quantumDevice);
                EasyUtils.sendWelecomWaitingPageConfig(View.INVISIBLE, getContext());

                if (quantumDevice != null) {
                    // The device is stored before the check, so login and setLoginType both act on
                    // this found device.
                    DeviceInformation.getInstance().setQuantumDevice(quantumDevice);
                    if (memberBaseInfos != null && DeviceInformation.getInstance().getQuantumDevice() != null)
                        for (int i = 0; i < memberBaseInfos.size(); i++) {
                            if (memberBaseInfos.get(i).getSerialNum().equals(DeviceInformation.getInstance().getQuantumDevice().getDeviceSerial())) {
                                pwd_error.setVisibility(View.VISIBLE);
                                pwd_error.setText(R.string.create_already);
                                return;
                            }
                        }
                    login(quantumDevice);
                }else{
                    // No device found: broadcasts the Wi-Fi tip; no login is tried.
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.wifitip").broadcast(getContext());
                }
            }
        }.execute();
    }


    /**
     * The same discovery as search, but it only reports a missing device and stores nothing.
     */
    public void initsearch() {
        new UPnPDiscovery<Object, Integer, QuantumDevice>(WelcomAvitiy.getActivity()) {
            @Override
            protected void onCancelled(QuantumDevice quantumDevice) {
                super.onCancelled(quantumDevice);
            }

            @Override
            protected void onPostExecute(QuantumDevice quantumDevice) {
                super.onPostExecute(quantumDevice);
                if (quantumDevice == null) {
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.wifitip").broadcast(getContext());
                }
            }
        }.execute();
    }
}
