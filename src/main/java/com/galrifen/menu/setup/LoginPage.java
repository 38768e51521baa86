/*
 * Implements the login screen as a FrameLayout inflated from setup_login_page. On construction it
 * loads the saved accounts from SPJsonUtil into memberBaseInfos and fills the nickname spinner and
 * password box from the remembered account. Pressing login runs a UPnP discovery through
 * searchAndLogin. A device found with a serial is logged in over the LAN only if the typed
 * nickname is saved for that serial; otherwise a DDNS login with loginType 1 is made. login sends
 * the request through OkHttpManager, saves the account and broadcasts a page switch on success,
 * and otherwise broadcasts the wifitip action or shows a warning. memberBaseInfos, memberPosition,
 * checked, remeber and remeberClick are shared by the click, spinner and network callbacks, and
 * other pages are reached only by broadcasts that carry a page.key extra.
 */
package com.galrifen.menu.setup;

import android.content.Context;
import android.os.Build;
import android.support.annotation.UiThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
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
import com.galrifen.json.v2.ResultData;
import com.galrifen.search.QuantumDevice;
import com.galrifen.search.UPnPDiscovery;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.HumaxOnEditorActionListener;
import com.galrifen.utils.SPJsonUtil;
import com.galrifen.widget.edittext.HumaxEditText;
import com.galrifen.widget.spinner.loginSpinner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lib.utils.BroadcastUtils;

import static com.galrifen.data.ConstantClass.printForLog;

/**
 * Page switching is never done here directly: every navigation sends a broadcast that the host
 * receives, so this view holds no reference to the activity beyond WelcomAvitiy.getActivity() for
 * discovery.
 */
public class LoginPage  extends FrameLayout implements View.OnClickListener {
    private String Tag=LoginPage.class.getSimpleName();
    private LinearLayout setup_login;
    private TextView setup_creat;
    private View login_main,remeber_layout;
    private View login_back;
    private ImageView remeber_me;
    private TextView login_label,login_warning;
    private HumaxEditText pwd_edit;
    /*下拉列表补全框*/
    private loginSpinner nick_txt;

    /**
     * Mirrors the tick shown on remeber_me; it is set from the stored account, by a spinner pick,
     * or by a tap on the box.
     */
    private boolean checked=false;

    /**
     * Backs the spinner adapter in the same order as memberBaseInfos, so a spinner position is
     * also an index into memberBaseInfos.
     */
    ArrayList<String> nick_name=new ArrayList<>();
    private List<MemberBaseInfo> memberBaseInfos;
    /**
     * The remember flag as stored, "checked" or "unchecked"; login writes it only when
     * remeberClick is true.
     */
    private String remeber="unchecked";
    /**
     * Becomes true after the first tap on the remember box and is never reset; it selects which
     * SPJsonUtil.putAndApply path login takes.
     */
    private boolean remeberClick=false;

    /**
     * Index in memberBaseInfos of the account now shown; the spinner dismiss listener restores the
     * nickname from it.
     */
    private int memberPosition=0;
    private QuantumDevice quantumDevice;
    private ViewFlipper viewFlipper;

    private InputMethodManager imm;

    private ImageView login_icon;

    private RelativeLayout wifi_tip;

    private TextView login_default_tip;
    private View login_whole_layout;

    /**
     * The layout is attached to this view before init runs, because init looks up every child with
     * findViewById.
     */
    public LoginPage(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.setup_login_page,this,true);
        printForLog(this.getClass(),"LoginPage*******************");
        init();

    }

    /**
     * Discovery result is used only to decide whether to broadcast the wifitip action when no
     * device answers; it is not stored.
     */
    public void search(){
        new UPnPDiscovery<Object, Integer, QuantumDevice>(WelcomAvitiy.getActivity()) {
            @Override
            protected void onCancelled(QuantumDevice o) {
                Log.e("xxx","onCancelled "+o);
                super.onCancelled(o);

            }
            @Override
            protected void onPostExecute(QuantumDevice quantumDevice) {
                super.onPostExecute(quantumDevice);
                if(quantumDevice == null) {
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.wifitip").broadcast(LoginPage.this.getContext());
                }

            }
        }.execute();
    }
    /**
     * Binds the views and listeners. setRemerberCheck must come after nick_txt, pwd_edit and
     * remeber_me are bound, because it writes into them.
     */
    private void init(){
        setup_login=findViewById(R.id.setup_login);
        setup_creat=findViewById(R.id.setup_creat);
        login_warning=findViewById(R.id.login_warning);
        login_default_tip=findViewById(R.id.login_default_tip);

        login_icon = findViewById(R.id.login_icon);

        login_back=findViewById(R.id.login_back);
        nick_txt=findViewById(R.id.nick_txt);
        pwd_edit=findViewById(R.id.pwd_edit);
        login_main=findViewById(R.id.login_main);

        login_whole_layout= findViewById(R.id.login_whole_layout);
        findViewById(R.id.login__other_layout).setOnClickListener(this);

        remeber_me=findViewById(R.id.remeber_me);
        remeber_layout= findViewById(R.id.remeber_layout);
        remeber_layout.setOnClickListener(this);

        wifi_tip=findViewById(R.id.wifi_tip);

        login_label=findViewById(R.id.login_label);

        // An IME action and the back key both end password entry the same way: the cursor is
        // hidden, the hint cleared by the pwd_edit click is restored, and the keyboard and tip are
        // closed.
        pwd_edit.setOnEditorActionListener(new HumaxOnEditorActionListener(new HumaxOnEditorActionListener.OnEditorActionInvokeLisener() {
            @Override
            public void onInvoke(int actionID, KeyEvent event) {
                pwd_edit.setCursorVisible(false);
                pwd_edit.setHint(R.string.login_enter_pwd);
                hide_default_tip();
            }
        }));

        pwd_edit.setOnKeyPreImeListener(new HumaxEditText.onKeyPreImeListener() {
            @Override
            public void onKeyCodeBack() {
                pwd_edit.setCursorVisible(false);
                pwd_edit.setHint(R.string.login_enter_pwd);
                hide_default_tip();
            }
        });
        setRemerberCheck();
        Glide.with(getContext()).load(R.drawable.gr_device_all).fitCenter().into(login_icon);
        login_icon.bringToFront();
        // Below Lollipop, login_layout gets new match-parent params with side margins of
        // xsmall_space, which replace whatever params the layout set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            int margin = (int) getResources().getDimension(R.dimen.xsmall_space);
            layoutParams.setMargins(margin, 0, margin, 0);
            findViewById(R.id.login_layout).setLayoutParams(layoutParams);
        }

        login_main.setOnClickListener(this);
        pwd_edit.setOnClickListener(this);
        setup_login.setOnClickListener(this);
        setup_creat.setOnClickListener(this);
        remeber_me.setOnClickListener(this);
        login_back.setOnClickListener(this);
    }
    private void AnimTop(){
        int txt_old_top= nick_txt.getHeight();
        if(txt_old_top==0){
            int txt_distance= (int) getResources().getDimension(R.dimen.txt_xxsmall_size);
        }
    }

    /**
     * The running animation is reset and cancelled before it is detached, so the layout returns to
     * its untransformed state rather than stopping part way.
     */
    private void clearMainLayoutAnim() {
        Animation anim = login_whole_layout.getAnimation();
        if(anim!=null){
            anim. reset();
            anim. cancel();
        }
        login_whole_layout.setAnimation(null);
        login_whole_layout.clearAnimation();
    }

    /**
     * Uses the first account whose remember flag is "checked". For [A unchecked, B checked], i=0
     * fails both tests, and i=1 fills B, ticks the box, sets memberPosition to 1 and breaks. For
     * [A unchecked, B unchecked], the last-index test at i=1 preselects A. Because the checked
     * test runs first, a checked last entry still wins.
     */
    public void setRemerberCheck() {
        memberBaseInfos= SPJsonUtil.get(QuantumApplication.getQuantumContext());
        if(memberBaseInfos==null){
            // No saved account yet (first install): an empty list, so a login finds no match
            memberBaseInfos=new ArrayList<>();
            return;
        }
        synchronized (memberBaseInfos){
            for(int i=0;i<memberBaseInfos.size();i++){
                if(memberBaseInfos.get(i).getRemember().equals("checked")){
                    nick_txt.setText(memberBaseInfos.get(i).getMemberName());
                    pwd_edit.setText(memberBaseInfos.get(i).getPassword());
                    EasyUtils.setBlocked(remeber_me,true);
                    checked=true;
                    hide_default_tip();
                    memberPosition=i;
                    break;
                }
                // No remembered account: preselect the first one and ask for its password
                if(i==memberBaseInfos.size()-1){
                    nick_txt.setText(memberBaseInfos.get(0).getMemberName());
                    memberPosition=0;
                    pwd_edit.setText("");
                    pwd_edit.requestFocus();
                    EasyUtils.showKeyBoard(getContext(),pwd_edit);
                    EasyUtils.setBlocked(remeber_me,false);
                    checked=false;
                    AnimTop();
                }
            }
            printForLog(getClass(),"setRemerberCheck memberPosition="+memberPosition);
            // The spinner adapter is built only once the list is known to be non-null.
            setTexAction();
            // Closing the dropdown without a pick puts back the name at memberPosition, so
            // leftover typed text never stays in the box.
            nick_txt.setOnDismissListener(()->{
                nick_txt.setText(memberBaseInfos.get(memberPosition).getMemberName());
            });
        }

    }
    /**
     * Rebuilds nick_name from memberBaseInfos and installs it in the spinner. Because both lists
     * share one order, the click position below indexes memberBaseInfos directly.
     */
    private void setTexAction() {
        getAccount();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.login_text, nick_name);

        nick_txt.setAdapter(adapter);
        nick_txt.setOnItemSelectedListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                quantumDevice= DeviceInformation.getInstance().getQuantumDevice();

                // A remembered account gets its stored password. An unchecked one gets an empty,
                // focused password box with the keyboard open. Any other flag value changes
                // neither the fields nor memberPosition.
                if(memberBaseInfos.get(position).getRemember().equals("checked")){
                    pwd_edit.setText(memberBaseInfos.get(position).getPassword());
                    nick_txt.setText(memberBaseInfos.get(position).getMemberName());
                    EasyUtils.setBlocked(remeber_me,memberBaseInfos.get(position).getRemember().equals("checked"));

                    memberPosition=position;
                } else if(memberBaseInfos.get(position).getRemember().equals("unchecked")){
                    pwd_edit.setText("");
                    pwd_edit.requestFocus();
                    EasyUtils.showKeyBoard(getContext(),pwd_edit);
                    nick_txt.setText(memberBaseInfos.get(position).getMemberName());

                    EasyUtils.setBlocked(remeber_me,memberBaseInfos.get(position).getRemember().equals("checked"));

                    memberPosition=position;
                    AnimTop();
                }
                // checked follows the picked account, so the next tap on the box inverts that
                // account's state rather than the previous one.
                checked=memberBaseInfos.get(position).getRemember().equals("checked");
                nick_txt.dismissPop();

            }
        });



    }

    /**
     * Clearing first keeps repeated calls from duplicating names; a null list leaves nick_name as
     * it was.
     */
    private void getAccount() {
        if(memberBaseInfos!=null) {
            nick_name.clear();
            for (int i = 0; i < memberBaseInfos.size(); i++) {
                printForLog(getClass()," setRemerber: memberBaseInfos.get("+i+").getMemberName() = "+memberBaseInfos.get(i).getMemberName());
                nick_name.add(memberBaseInfos.get(i).getMemberName());

            }
            printForLog(getClass(),"setRemerber: nick_name = "+nick_name);
        }
    }


    /**
     * This is the common exit from password entry. It runs after an IME action or the back key, on
     * taps outside the form, and before a login starts.
     */
    @UiThread
    private void hide_default_tip(){
        EasyUtils.closeKeybord(getContext(),pwd_edit);
        login_default_tip.setVisibility(View.INVISIBLE);
        clearMainLayoutAnim();

    }

    @Override
    public void onClick(View view) {
        printForLog(getClass(),"LoginPage click id="+view.getId());
        switch (view.getId()){
            case R.id.remeber_me:
            case R.id.remeber_layout:

                // remeber keeps the string form of checked for storage. remeberClick records that
                // the user chose it, so login stores this value instead of the flag already saved.
                checked=!checked;
                remeberClick=true;

                if(checked){
                    remeber="checked";
                    EasyUtils.setBlocked(remeber_me,checked);
                }else {
                    remeber="unchecked";
                    EasyUtils.setBlocked(remeber_me,checked);
                }

                break;

            case R.id.login_main :
            case R.id.login__other_layout:
                hide_default_tip();
                break;

            // Entering the password clears the hint, shows the cursor and shows the tip;
            // hide_default_tip and the editor listeners undo these.
            case R.id.pwd_edit:
                pwd_edit.setFocusable(true);
                pwd_edit.setHint("");
                pwd_edit.setCursorVisible(true);
                login_default_tip.setVisibility(View.VISIBLE);
                AnimTop();
                printForLog(getClass(),"pwd_edit click");


                break;
            // The request is not sent from here: searchAndLogin first discovers the device and
            // then decides between LAN and DDNS login.
            case R.id.setup_login:
                hide_default_tip();
                LoginData loginData = new LoginData();
                loginData.strcmd = "login";

                loginData.strpassword = "";

                searchAndLogin();

                break;
            case R.id.setup_creat:

                // Create and back only broadcast the welcome-page callback with the target
                // WelcomeIcons key; the receiver swaps the page.
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key",ConstantClass.WelcomeIcons.Screat).broadcast(getContext());

                break;

            case R.id.login_back:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key",ConstantClass.WelcomeIcons.Swelcome).broadcast(getContext());
                break;
        }
    }



    /**
     * Shows the waiting page and sends the current password text. On SUCCESS with a token, the LAN
     * authorisation check runs. On SUCCESS without a token, wifitip is broadcast. Any other result
     * shows the incorrect-password warning.
     */
    private void login(final QuantumDevice quantumDevice1) {
        printForLog(getClass(),"login  start");

        EasyUtils.sendWelecomWaitingPageConfig(View.VISIBLE,getContext());


        OkHttpManager.getInstance().login(quantumDevice1, pwd_edit.getText().toString(), new OkHttpListener() {
            @Override
            public void onSuccess(String jsonStrLogin) {

                ResultData resultData= JsonHelper.parseJson(jsonStrLogin,ResultData.class);
                EasyUtils.sendWelecomWaitingPageConfig(View.INVISIBLE,getContext());

                if(resultData.getResult()==Definitions.Result.SUCCESS&&resultData.getToken()!=null){
                    post(() -> {
                        login_warning.setVisibility(GONE);
                    });

                    boolean autherizee=false;
                    boolean DDNS=false;

                    // loginType 1 is set only by the DDNS branch of searchAndLogin, so DDNS logins
                    // skip the saved-account check.
                    if(quantumDevice1.getLoginType()==1){
                        DDNS=true;
                    }else {

                        // LAN login is only accepted for an account saved for this device
                        for(int i=0;i<memberBaseInfos.size();i++){
                            if(quantumDevice1.getDeviceSerial().equals(memberBaseInfos.get(i).getSerialNum())){
                                if((memberBaseInfos.get(i).getMemberName()).equals(nick_txt.getText().toString())){
                                    autherizee=true;
                                }

                                if(autherizee){
                                    break;
                                }
                            }
                        }
                    }

                    // With remeberClick, one entry is stored with first argument 1, the user's
                    // remeber value and the current user's serial. Otherwise every saved entry
                    // whose serial matches this device is stored with first argument 0, keeping
                    // that entry's own remember flag, so two matching entries mean two calls.
                    if(autherizee||DDNS){
                        printForLog(LoginPage.this.getClass(),"login remeberClick="+remeberClick+",memberPosition="+memberPosition+",logintype="+quantumDevice1.getLoginType()+",wifitype="+quantumDevice1.getWifiType());
                        if(remeberClick){
                            SPJsonUtil.putAndApply(1,nick_txt.getText().toString(),pwd_edit.getText().toString(),remeber,SPJsonUtil.getCurrentUser().getSerialNum());

                        }else {

                            for(int i=0;i<memberBaseInfos.size();i++){
                                if(memberBaseInfos.get(i).getSerialNum().equals(quantumDevice1.getDeviceSerial())){
                                    SPJsonUtil.putAndApply(0,nick_txt.getText().toString(),pwd_edit.getText().toString(),memberBaseInfos.get(i).getRemember(),DeviceInformation.getInstance().getQuantumDevice().getDeviceSerial());
                                }
                            }
                        }

                        EasyUtils.sendWelecomWaitingPageConfig(View.INVISIBLE,getContext());
                        // Only an authorised login reaches the home page; the waiting page is
                        // hidden first.
                        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key",ConstantClass.WelcomeIcons.Shome).broadcast(getContext());

                    }else {
                        EasyUtils.sendWelecomWaitingPageConfig(View.INVISIBLE,getContext());
                        BroadcastUtils.onBroadcast().setAction("com.galrifen.wifitip").broadcast(getContext());

                    }


                }else if(resultData.getResult()==Definitions.Result.SUCCESS&&resultData.getToken()==null){
                    EasyUtils.sendWelecomWaitingPageConfig(View.INVISIBLE,getContext());
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.wifitip").broadcast(getContext());

                }else {
                    login_warning.setVisibility(VISIBLE);
                    login_warning.setText(R.string.incorrect_pwd);
                }
            }

            @Override
            public void onFailure(OkHttpException HumaxException) {
                printForLog(LoginPage.this.getClass(),"login exception = "+HumaxException);

                EasyUtils.sendWelecomWaitingPageConfig(View.INVISIBLE,getContext());

                // Code 5 shows the wrong-nickname-or-password warning, posted to the UI thread.
                // Code 2 and every other code broadcast wifitip instead.
                if (HumaxException.getCode() == 2) {
                    Log.e(Tag,"CONFIGURE_EXCEPTION !!!!!");
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.wifitip").broadcast(getContext());
                }else if(HumaxException.getCode()==5) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            login_warning.setVisibility(VISIBLE);
                            login_warning.setText(R.string.incorrect_nick_pwd);
                        }
                    });

                }else {
                    Log.e(Tag,"onFailure else !!!!!");
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.wifitip").broadcast(getContext());
                }
            }

            // Disconnect callbacks are ignored during login.
            @Override
            public void onMasterDisconnected() {

            }

            @Override
            public void onSlaveDisconnected() {

            }
        });
    }

    /**
     * The waiting page stays visible only during discovery. login shows it again for the request
     * itself.
     */
    private void searchAndLogin(){
        EasyUtils.sendWelecomWaitingPageConfig(View.VISIBLE,getContext());
        new UPnPDiscovery<Object, Integer, QuantumDevice>(WelcomAvitiy.getActivity()) {
            @Override
            protected void onPostExecute(QuantumDevice quantumDevice1) {
                super.onPostExecute(quantumDevice1);
                printForLog(LoginPage.this.getClass(),"Login  quantumDevice= "+quantumDevice1);

                EasyUtils.sendWelecomWaitingPageConfig(View.INVISIBLE,LoginPage.this.getContext());

                // When a device with a serial is found, it is published through DeviceInformation,
                // and login runs only for a saved entry that matches both that serial and the
                // typed nickname, with loginType 0. For [(S1,A),(S2,B)] and device S2: typing B
                // fails at i=0 and matches at i=1; typing C reaches the last index without a
                // match, so wifitip is broadcast.
                if(quantumDevice1!=null&&quantumDevice1.getDeviceSerial()!=null) {
                    synchronized (quantumDevice1) {
                        DeviceInformation.getInstance().setQuantumDevice(quantumDevice1);
                        printForLog(LoginPage.this.getClass(), "memberBaseInfos.size() = " + memberBaseInfos.size() + ",serial=" + quantumDevice1.getDeviceSerial() + ",nickname=" + nick_txt.getText().toString());
                        // No account saved at all: the same tip as for a nickname not saved for this router
                        if (memberBaseInfos.isEmpty()) {
                            BroadcastUtils.onBroadcast().setAction("com.galrifen.wifitip").broadcast(LoginPage.this.getContext());
                        }

                        for (int i = 0; i < memberBaseInfos.size(); i++) {
                            if (memberBaseInfos.get(i).getSerialNum().equals(DeviceInformation.getInstance().getQuantumDevice().getDeviceSerial())
                                    && (nick_txt.getText().toString()).equals(memberBaseInfos.get(i).getMemberName())) {
                                printForLog(LoginPage.this.getClass(), "LAN LOGIN i=" + i);
                                DeviceInformation.getInstance().getQuantumDevice().setLoginType(0);
                                login(DeviceInformation.getInstance().getQuantumDevice());
                                break;
                            }
                            if (i == memberBaseInfos.size() - 1) {
                                BroadcastUtils.onBroadcast().setAction("com.galrifen.wifitip").broadcast(LoginPage.this.getContext());
                                printForLog(LoginPage.this.getClass(), "searchAndLogin no create nick name");
                            }
                        }
                    }
                }else  {
                    // Device not found on the LAN: fall back to DDNS login
                    if(quantumDevice1==null){
                        // This branch also catches a discovered device with a null serial, which
                        // is reused instead of replaced. The typed name and password go onto the
                        // device, and loginType 1 makes login skip the serial check.
                        quantumDevice1 = new QuantumDevice();
                    }
                    synchronized (quantumDevice1) {
                        printForLog(LoginPage.this.getClass(), "Login DDNS");
                        quantumDevice1.setMemberName(nick_txt.getText().toString());
                        quantumDevice1.setPassword(pwd_edit.getText().toString());
                        quantumDevice1.setLoginType(1);
                        DeviceInformation.getInstance().setQuantumDevice(quantumDevice1);

                        login(DeviceInformation.getInstance().getQuantumDevice());

                    }

                }

            }

        }.execute();
    }




    private static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        bout.close();
        inStream.close();
        return bout.toByteArray();
    }



    private void hidekeyboard() {

        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(login_main.getWindowToken(), 0);
    }






}
