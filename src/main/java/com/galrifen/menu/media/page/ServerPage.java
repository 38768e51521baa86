/*
 * Shows and edits the settings of one file-sharing server on the connected device, FTP or Samba as
 * chosen at construction. findView loads the cached ServerInfoData from DeviceInformation and
 * draws it, and getConfiguration replaces it with the device's reply. Each switch, radio or folder
 * choice sends a SetFTPCommand carrying every current setting with one value changed. On a zero
 * result, infoData and the DeviceInformation copy are updated and updateData redraws on the UI
 * thread. show() loads the root folder list into a tree inside a popup spinner, and a static flag
 * lets only one folder request run at a time.
 */
package com.galrifen.menu.media.page;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.MainActivity;
import com.galrifen.QuantumApplication;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.data.MemberBaseInfo;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.advance.GetAdvanceCommand;
import com.galrifen.http.module.media.GetFTPCommand;
import com.galrifen.http.module.media.GetFolderCommand;
import com.galrifen.http.module.media.SetFTPCommand;
import com.galrifen.json.advance.AdvanceData;
import com.galrifen.json.media.GetFolderData;
import com.galrifen.json.media.ServerInfoData;
import com.galrifen.json.v2.ResultData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.SPJsonUtil;
import com.galrifen.widget.spinner.mediaSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.utils.BroadcastUtils;
import lib.widget.recyclertreeview_lib.TreeNode;
import lib.widget.recyclertreeview_lib.TreeViewAdapter;
import lib.widget.recyclertreeview_lib.bean.Dir;
import lib.widget.recyclertreeview_lib.viewbinder.DirectoryNodeBinder;

/**
 * The page is its own click listener and the spinner's pre-show hook, so every row, the folder
 * popup and the server switch report back to this one object.
 */
public class ServerPage extends BasePage implements View.OnClickListener, OverTheAir, mediaSpinner.preShowAction {
    /**
     * True selects FTP and false selects Samba. The flag goes into every command and every
     * DeviceInformation lookup, so the two server kinds keep separate settings.
     */
    private boolean isFTP = true;
    private mediaSpinner ftp_shared_folder_spinner;
    private ImageView ftp_all_folder_radio;
    private ImageView ftp_shared_folder_radio;
    private ImageView ftp_folder_right_btn;
    /**
     * An empty folder path means all folders are shared. updateData treats "" as the all-folders
     * choice, and the all-folders row sends this value.
     */
    private final String AllFoldPath = "";
    /**
     * The flag is static, so it is shared by every ServerPage. getFolderList claims it with
     * compareAndSet, and any request made while one is pending is dropped, not queued.
     */
    private static AtomicBoolean getFolderBool = new AtomicBoolean(false);

    public ServerPage(Context context, boolean isFTP) {
        super(context);
        this.isFTP = isFTP;
        // The flag is cleared here so a new page is not blocked by a flag a previous page left
        // set.
        getFolderBool.set(false);
        // isFTP is assigned above first, so anything init triggers already sees the right server
        // type.
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.media_ftp_server;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout leftArea, ImageButton leftBtn, ImageButton rightBtn, TextView title) {
        leftArea.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        buttonSetting(leftBtn, R.drawable.btn_back, View.VISIBLE, true);
        // The help button on the right is hidden on this page. Only the back button is shown.
        buttonSetting(rightBtn, R.drawable.btn_header_help_b, View.GONE, true);
        // The title uses the same FTP/Samba choice as the server title text set in findView.
        title.setText(isFTP ? R.string.ftp_server : R.string.samba);
    }

    @Override
    protected void onBackgroundChangeImp(View layout) {
        layout.setBackground(null);
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    /**
     * Points infoData at DeviceInformation's cached settings for this server type. It must run
     * before updateData, which reads infoData without a null check.
     */
    public void updatetFtpInfo(){
         infoData = DeviceInformation.getInstance().getFtpInfoData(isFTP);
    }

    /**
     * This label is put into the share text in findView and into the email subject in comeOn.
     */
    private String getServerType(){
        return isFTP ? "FTP":"Samba";
    }

    @Override
    public void findView() {
        // infoData is loaded before any view work because updateData, called at the end of this
        // method, reads it.
        updatetFtpInfo();
        ftp_all_folder_radio = (ImageView) findViewById(R.id.ftp_all_folder_radio);
        ftp_shared_folder_radio = (ImageView) findViewById(R.id.ftp_shared_folder_radio);
        ftp_folder_right_btn = (ImageView) findViewById(R.id.ftp_folder_right_btn);

        ftp_shared_folder_spinner = (mediaSpinner) findViewById(R.id.ftp_shared_folder_spinner);
        // The spinner calls back into this page before it shows its popup.
        ftp_shared_folder_spinner.setPreShowAction(this);

        ((TextView) findViewById(R.id.server_title_txt)).setText(
                isFTP ? R.string.ftp_server : R.string.samba);
        ((TextView) findViewById(R.id.media_share_ftp)).setText(
                String.format(getResources().getString(R.string.share_ftp_server), getServerType()));

        // The ids of these rows match the cases in onClickedOthersImp. There each tap either opens
        // a sub-page or sends a SetFTPCommand.
        findViewById(R.id.ftp_username_layout).setOnClickListener(this);
        findViewById(R.id.ftp_password_layout).setOnClickListener(this);
        findViewById(R.id.ftp_server_control_button).setOnClickListener(this);
        findViewById(R.id.ftp_shared_folder_layout).setOnClickListener(this);
        findViewById(R.id.ftp_all_folder_layout).setOnClickListener(this);
        findViewById(R.id.ftp_anonymous_layout).setOnClickListener(this);
        findViewById(R.id.media_share_ftp).setOnClickListener(this);
        // Draws the cached settings at once. getConfiguration redraws later if the device reply
        // succeeds.
        updateData();
    }

    /**
     * A new adapter is built over nodes by updateSpinner each time the root listing loads. It
     * stays null until then, and getFolderList checks for that before notifying rows.
     */
    private TreeViewAdapter adapter;
    /**
     * Holds the top-level folder nodes. The root listing clears and refills it, and getFolderList
     * changes it inside synchronized blocks because the change happens in a network callback.
     */
    List<TreeNode> nodes = new ArrayList<>();
    /**
     * Holds the settings shown on screen. getConfiguration replaces it with the parsed reply, and
     * each successful SetFTPCommand changes the field it sent.
     */
    private ServerInfoData infoData;

    private void updateSpinner(String path) {
        ftp_shared_folder_spinner.setLayoutManager(new LinearLayoutManager(MainActivity.getMainActivity()));
        // DirectoryNodeBinder is the only binder given, so every row's holder is a
        // DirectoryNodeBinder.ViewHolder. onToggle relies on that cast.
        adapter = new TreeViewAdapter(nodes, Arrays.asList(new DirectoryNodeBinder()));
        adapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
            @Override
            public boolean onClick(TreeNode node, RecyclerView.ViewHolder holder) {
                ConstantClass.printForLog(ServerPage.this.getClass(), "TreeViewAdapter click " + node.getContent() +
                        ",isLeaf=" + node.isLeaf()+",hasChild="+node.hasChild());
                // A non-leaf node already has its children loaded, so a tap only turns its arrow.
                if (!node.isLeaf()) {
                    onToggle(!node.isExpand(), holder);
                } else {
                    // A leaf whose listing came back empty has hasChild set to false by
                    // getFolderList, so it is not fetched again.
                    if (!node.hasChild()) {
                        return false;
                    }
                    // Build the full path by walking up to the root node
                    String path = node.getContent().toString();
                    TreeNode tree = node;
                    // Adds each ancestor's name in front. For example, a node "b" under "a" under
                    // "usb" gives "usb/a/b".
                    while((tree=tree.getParent())!=null) {
                        path = tree.getContent() + "/" + path;
                    }
                    ConstantClass.printForLog(ServerPage.this.getClass(), "getFolderList path= " + path);
                    // getFolderList later splits this path on "/" and walks the tree from nodes to
                    // find this same node, then attaches the children it receives.
                    getFolderList(path);
                    return false;
                }
                return false;
            }

            @Override
            public void onConfirm(TreeNode node, RecyclerView.ViewHolder holder) {
                // The path is built the same way as in onClick. A confirmed node "a" under "usb"
                // gives "usb/a", which becomes the shared folder.
                String path = node.getContent().toString();
                TreeNode tree = node;
                while((tree=tree.getParent())!=null) {
                    path = tree.getContent() + "/" + path;
                }
                ConstantClass.printForLog(ServerPage.this.getClass(), " onConfirm path= " + path);
                // The path is copied to a final local so the async success callback can store it.
                final String result = path;


                // Resends the current on/off state, username, password and anonymous flag, so that
                // only the folder changes on the device.
                SetFTPCommand setFTPCommand = new SetFTPCommand(isFTP, infoData.isState(),
                        path, infoData.getUsername(),infoData.getPassword(),infoData.isAnonymous_access());
                // Shows the waiting overlay. The success and failure callbacks both hide it again.
                EasyUtils.sendWaitingPageConfig(View.VISIBLE,getContext());
                OkHttpManager.getInstance().configure(setFTPCommand, new OkHttpListener() {

                    @Override
                    public void onSuccess(String returnData) {
                        ResultData rData = JsonHelper.parseJson(returnData,
                                ResultData.class);
                        // The reply arrives off the UI thread, so the view changes are posted. The
                        // new path is kept only when the result is 0.
                        post(() -> {
                            if (rData.getResult() == 0) {
                                infoData.setFolder_path(result);
                                // The shared DeviceInformation copy is kept in step, so
                                // updatetFtpInfo on a later page load returns the chosen path.
                                DeviceInformation.getInstance().getFtpInfoData(isFTP).setFolder_path(infoData.getFolder_path());
                                updateData();
                            }
                        });
                        // The overlay is hidden right away, without waiting for the posted block
                        // to run.
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
                    }

                    @Override
                    public void onFailure(OkHttpException e) {
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
                    }

                    @Override
                    public void onMasterDisconnected() {
                    }

                    @Override
                    public void onSlaveDisconnected() {

                    }
                });
                // The popup closes as soon as the request is sent, not when the reply arrives.
                ftp_shared_folder_spinner.dismissPop();
            }

            @Override
            public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {
                DirectoryNodeBinder.ViewHolder dirViewHolder = (DirectoryNodeBinder.ViewHolder) holder;
                final ImageView ivArrow = dirViewHolder.getIvArrow();
                // The rotation is relative: expanding turns the arrow 90 degrees and collapsing
                // turns it back by 90.
                int rotateDegree = isExpand ? 90 : -90;
                ivArrow.animate().rotationBy(rotateDegree).start();
            }
        });
        ftp_shared_folder_spinner.setAdapter(adapter);
        // Closing the popup resets the arrow to point down. getFolderList sets it to up when it
        // opens the spinner.
        ftp_shared_folder_spinner.setOnDismissListener(() -> {
            ftp_folder_right_btn.setImageResource(R.drawable.btn_arrow_down);
        });
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        // Asks the main frame, by broadcast, to go back one page.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
    }

    @Override
    public void onClickedTitleBarRightButton() {
        // Asks the main frame, by broadcast, to open the info page.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }

    /**
     * Maps a null folder path to "", the value that means all folders. Any other path is passed
     * through unchanged.
     */
    private String getFTPSetPath(String path){
        if(path==null)return "";
        return path;
    }
    @Override
    public void onClickedOthersImp(int id) {
        switch (id) {
            case R.id.ftp_username_layout:
                // The credential rows do nothing while anonymous access is on. This matches the
                // greyed username and password text drawn by updateData.
                if(!infoData.isAnonymous_access()) {
                    if (isFTP) {
                        // The "page.key" extra tells the main frame whether to open the FTP or the
                        // Samba user page.
                        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                                .putExtra("page.key", ConstantClass.MediaIcons.iFtpUser)
                                .broadcast(getContext());
                    } else {
                        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                                .putExtra("page.key", ConstantClass.MediaIcons.iSambaUser)
                                .broadcast(getContext());
                    }
                }
                break;
            case R.id.ftp_password_layout:
                ConstantClass.printForLog(getClass(),"ftp_password_layout click isAnonymous_access="+infoData.isAnonymous_access());
                // Same rule as the username row: the password page opens only when anonymous
                // access is off.
                if(!infoData.isAnonymous_access()) {
                    if (isFTP) {
                        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                                .putExtra("page.key", ConstantClass.MediaIcons.iFtpPass)
                                .broadcast(getContext());
                    } else {
                        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                                .putExtra("page.key", ConstantClass.MediaIcons.iSambaPass)
                                .broadcast(getContext());
                    }
                }
                break;
            case R.id.ftp_server_control_button:
                // FTPState is flipped first and sent as the requested state. infoData takes it
                // only when the result is 0.
                FTPState = !FTPState;
                boolean anonymous_access = true;
                // With no username, anonymous access is always requested. For example, a null or
                // "" username sends true, while "user1" sends the stored flag.
                if(infoData.getUsername()!=null&&infoData.getUsername().length()!=0){
                    anonymous_access = infoData.isAnonymous_access();
                }

                SetFTPCommand setFTPCommand = new SetFTPCommand(isFTP, FTPState,
                        getFTPSetPath(infoData.getFolder_path()), infoData.getUsername(),infoData.getPassword(),anonymous_access);
                EasyUtils.sendWaitingPageConfig(View.VISIBLE,getContext());
                // The value is copied to an effectively final local so the callback below can read
                // it.
                boolean finalAnonymous_access = anonymous_access;
                OkHttpManager.getInstance().configure(setFTPCommand, new OkHttpListener() {

                    @Override
                    public void onSuccess(String returnData) {
                        ResultData rData = JsonHelper.parseJson(returnData,
                                ResultData.class);
                        post(() -> {
                            if (rData.getResult() == 0) {
                                // Both the switch state and the anonymous flag actually sent are
                                // stored, in infoData and in the DeviceInformation copy.
                                infoData.setState(FTPState);
                                infoData.setAnonymous_access(finalAnonymous_access);

                                DeviceInformation.getInstance().getFtpInfoData(isFTP).setState(infoData.isState());
                                DeviceInformation.getInstance().getFtpInfoData(isFTP).setAnonymous_access(finalAnonymous_access);
                                updateData();
                            }
                        });
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
                    }

                    @Override
                    public void onFailure(OkHttpException e) {
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
                    }

                    @Override
                    public void onMasterDisconnected() {
                    }

                    @Override
                    public void onSlaveDisconnected() {

                    }
                });
                break;
            case R.id.ftp_shared_folder_radio:
            case R.id.ftp_shared_folder_layout:
                // Because && binds tighter than ||, the popup opens when it is not already open
                // and a folder path is set, or whenever the media info reports USB state false.
                if((!ftp_shared_folder_spinner.isPopping())
                        &&infoData.getFolder_path()!=null||!DeviceInformation.getInstance().getMediaInfoData().isUsb_state())
                    ftp_shared_folder_spinner.showPop();
                break;
            case R.id.ftp_all_folder_layout:
                // Switching to all folders sends a request only when a specific folder is set and
                // the USB state is true. If "" is already set, nothing is sent.
                if(infoData.getFolder_path()!=null
                        &&!infoData.getFolder_path().equals("")&&DeviceInformation.getInstance().getMediaInfoData().isUsb_state()) {
                    // Keeps the switch state, credentials and anonymous flag as they are, and
                    // sends the empty all-folders path.
                    SetFTPCommand setAllFolder = new SetFTPCommand(isFTP, infoData.isState(),
                            AllFoldPath, infoData.getUsername(),infoData.getPassword(),infoData.isAnonymous_access());
                    EasyUtils.sendWaitingPageConfig(View.VISIBLE,getContext());
                    OkHttpManager.getInstance().configure(setAllFolder, new OkHttpListener() {

                        @Override
                        public void onSuccess(String returnData) {
                            ResultData rData = JsonHelper.parseJson(returnData,
                                    ResultData.class);
                            post(() -> {
                                if (rData.getResult() == 0) {
                                    // On result 0, both copies hold "", which makes updateData
                                    // select the all-folders radio.
                                    infoData.setFolder_path(AllFoldPath);
                                    DeviceInformation.getInstance().getFtpInfoData(isFTP).setFolder_path(AllFoldPath);
                                    updateData();
                                }
                            });
                            EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
                        }

                        @Override
                        public void onFailure(OkHttpException e) {
                            EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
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
            case R.id.media_share_ftp:
                // Builds and sends the share message with the server addresses.
                sendComeOn();
                break;
            case R.id.ftp_anonymous_layout:
                // Anonymous access can be toggled only when a folder path exists and both the
                // username and password are non-empty.
                if(infoData.getFolder_path()!=null&&infoData.getUsername()!=null
                        &&infoData.getUsername().length()!=0&&infoData.getPassword()!=null
                        &&infoData.getPassword().length()!=0) {
                    // isAnonymous is flipped and sent. updateData resets it from infoData after a
                    // successful reply.
                    isAnonymous = !isAnonymous;
                    SetFTPCommand setFTP = new SetFTPCommand(isFTP, infoData.isState(),
                            getFTPSetPath(infoData.getFolder_path()), infoData.getUsername(),infoData.getPassword(),isAnonymous);
                    EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
                    OkHttpManager.getInstance().configure(setFTP, new OkHttpListener() {

                        @Override
                        public void onSuccess(String returnData) {
                            ResultData rData = JsonHelper.parseJson(returnData,
                                    ResultData.class);
                            post(() -> {
                                if (rData.getResult() == 0) {
                                    // The flag is stored in infoData and the shared copy only when
                                    // the device returns 0.
                                    infoData.setAnonymous_access(isAnonymous);

                                    DeviceInformation.getInstance().getFtpInfoData(isFTP).setAnonymous_access(isAnonymous);
                                    updateData();
                                }
                            });
                            EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                        }

                        @Override
                        public void onFailure(OkHttpException e) {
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
                break;

            default:
                break;
        }
    }

    private void sendComeOn() {
        // An IP that is null or shorter than four characters is treated as unusable. The advance
        // data is fetched first, and its success callback then calls comeOn.
        if(DeviceInformation.getInstance().getAdvanceData().getIp()==null||
                DeviceInformation.getInstance().getAdvanceData().getIp().length()<4){
            ConstantClass.printForLog(getClass(),"ServerPage sendComeOn ip error="+DeviceInformation.getInstance().getAdvanceData().getIp());
            GetAdvanceData();
        }else{
            comeOn();
        }

    }

    private void comeOn(){
        // Finds the stored member whose serial number matches the current device. If none matches,
        // accountName stays "" and info stays null.
        List<MemberBaseInfo> memberBaseInfos = SPJsonUtil.get(QuantumApplication.getQuantumContext());
        String accountName = "";
        MemberBaseInfo info = null;
        for (MemberBaseInfo member : memberBaseInfos){
            if(member.getSerialNum().equals(DeviceInformation.getInstance().getQuantumDevice().getDeviceSerial())){
                accountName = member.getMemberName();
                info = member;
                break;
            }
        }

        // The subject format gets the account name and the server type label.
        String subject = String.format(MainActivity.getMainActivity().getString(R.string.ftp_email_subject),accountName,getServerType());
        String msg="";
        if(isFTP){
            msg = MainActivity.getMainActivity().getString(R.string.ftp_share_msg);
        }else{
            msg = MainActivity.getMainActivity().getString(R.string.samba_share_msg);
        }

        msg=msg+(isFTP?"\nftp://":"\n\\\\")+"192.168.1.1\n";

        // Only FTP messages get more lines: the device IP from the advance data and a host name.
        // The Samba message ends after the first address.
        if(isFTP){
            msg=msg+"\nftp://"
                +  DeviceInformation.getInstance().getAdvanceData().getIp()+"\n";

        }
        if(isFTP) {
            // The host name comes from ConstantClass.getHostName using the advance data and the
            // matched member, which may be null, followed by a fixed suffix.
            msg = msg + "\nftp://" + ConstantClass.getHostName(DeviceInformation.getInstance().getAdvanceData(), info) + Definitions.HUMAXDDNS;
        }

        // The subject and body are passed to the main activity to be sent.
        MainActivity.sendComeOnMsg(subject,msg);
    }

    /**
     * Fetches the advance settings and merges them into the cached AdvanceData, then builds the
     * share message with comeOn. The merge and the message happen only when the reply parses with
     * result 0.
     */
    private void GetAdvanceData() {
        GetAdvanceCommand advanceCommand = new GetAdvanceCommand();
        EasyUtils.sendWaitingPageConfig(View.VISIBLE,getContext());
        OkHttpManager.getInstance().configure(advanceCommand, new OkHttpListener() {

            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(getClass(), "ServerPage GetAdvanceCommand returnData=" + returnData);
                AdvanceData advanceData = JsonHelper.parseJson(returnData,
                        AdvanceData.class);
                if (advanceData != null && advanceData.result == 0) {
                    AdvanceData advanceInfo = DeviceInformation.getInstance().getAdvanceData();
                    // Only non-empty fields replace cached values, so a blank reply field does not
                    // erase a known domain, IP or host name.
                    if(advanceData.getDomainName().length()>0) {
                        advanceInfo.setDomainName(advanceData.getDomainName());
                    }
                    if(advanceData.getIp().length()>0) {
                        advanceInfo.setIp(advanceData.getIp());
                    }
                    if (advanceData.getDomainNameHumax() != null && advanceData.getDomainNameHumax().length() > 0) {
                        advanceInfo.setDomainNameHumax(advanceData.getDomainNameHumax());
                    }
                    // The remote port is copied only when it is positive. A value of 0 or less
                    // keeps the cached port.
                    if (advanceData.getRemotePort() > 0) {
                        advanceInfo.setRemotePort(advanceData.getRemotePort());
                    }
                    // comeOn runs directly in the callback, after the merge, so the IP it reads is
                    // the one just merged.
                    comeOn();

                }
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
                startResetSettingFalseTimer();
            }

            @Override
            public void onFailure(OkHttpException e) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
                setSettingEnd();
            }

            @Override
            public void onMasterDisconnected() {
            }

            @Override
            public void onSlaveDisconnected() {

            }
        });
    }

    @Override
    public void getConfiguration() {
        // Requests the current settings for this server type only.
        GetFTPCommand command = new GetFTPCommand(isFTP);
        EasyUtils.sendWaitingPageConfig(View.VISIBLE,getContext());
        OkHttpManager.getInstance().configure(command, new OkHttpListener() {

            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(ServerPage.this.getClass(), "GetFTPCommand returnData = " + returnData);
                // infoData is replaced by the parsed reply; a reply that does not parse leaves the
                // settings held. The shared DeviceInformation copy is updated only when nresult is 0.
                ServerInfoData returnInfoData = JsonHelper.parseJson(returnData,
                        ServerInfoData.class);
                if (returnInfoData != null) infoData = returnInfoData;
                if (infoData != null && infoData.nresult == 0) {
                    // Each field of the reply is copied into the shared DeviceInformation copy, so
                    // it matches what this page now shows.
                    ServerInfoData mediaInfoData = DeviceInformation.getInstance().getFtpInfoData(isFTP);
                    mediaInfoData.setFolder_path(infoData.getFolder_path());
                    mediaInfoData.setAnonymous_access(infoData.isAnonymous_access());
                    mediaInfoData.setPassword(infoData.getPassword());
                    mediaInfoData.setUsername(infoData.getUsername());
                    mediaInfoData.setState(infoData.isState());

                    // The redraw is posted to the UI thread because this callback runs in the
                    // network layer.
                    post(() -> {
                        updateData();
                    });
                }
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
            }

            @Override
            public void onFailure(OkHttpException e) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
                if (e.getCode()==2) {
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
     * Shows the settings area only while the server is on, and sets the switch image to match.
     */
    private void enableFTPLayout(boolean isEnable) {
        if (isEnable) {
            findViewById(R.id.ftp_operate_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ftp_operate_layout).setVisibility(View.GONE);
        }
        EasyUtils.setSwitch((ImageView) findViewById(R.id.ftp_server_control_button), isEnable);
    }

    /**
     * Mirrors infoData.isState. The server switch flips it before sending, and updateData resets
     * it from infoData.
     */
    private boolean FTPState;

    /**
     * Mirrors infoData.isAnonymous_access. The anonymous row flips it before sending, and
     * updateData resets it.
     */
    private boolean isAnonymous;

    /**
     * Redraws the whole page from infoData. It needs infoData non-null and the views bound by
     * findView, so it runs only after findView.
     */
    private void updateData() {
        FTPState = infoData.isState();
        isAnonymous = infoData.isAnonymous_access();
        Resources res = getContext().getResources();
        // Hides or shows the settings area and sets the switch image from the current state.
        enableFTPLayout(FTPState);
        // With anonymous access on, the anonymous radio is blocked and the username and password
        // texts are greyed. Otherwise they use the main text color.
        if(infoData.isAnonymous_access()){
            EasyUtils.setBlocked((ImageView) findViewById(R.id.ftp_anonymous_radio),true);
            ((TextView) findViewById(R.id.ftp_server_username_txt))
                    .setTextColor(res.getColor(R.color.listlineColor));
            ((TextView) findViewById(R.id.ftp_server_password_txt))
                    .setTextColor(res.getColor(R.color.listlineColor));
        }else{
            EasyUtils.setBlocked((ImageView) findViewById(R.id.ftp_anonymous_radio),false);
            ((TextView) findViewById(R.id.ftp_server_username_txt))
                    .setTextColor(res.getColor(R.color.mainTextColor));
            ((TextView) findViewById(R.id.ftp_server_password_txt))
                    .setTextColor(res.getColor(R.color.mainTextColor));
        }
        // There are three cases. "" selects all folders and greys the path. A non-null path with
        // USB state false clears both radios. A non-empty path with USB state true selects the
        // shared radio and shows the path, for example "usb/a". A null path changes nothing here.
        if (infoData.getFolder_path()!=null&&infoData.getFolder_path().equals("")) {
            EasyUtils.setSelected_Radio((ftp_all_folder_radio), true);
            EasyUtils.setSelected_Radio((ftp_shared_folder_radio), false);
            ((TextView) findViewById(R.id.ftp_server_path))
                    .setTextColor(res.getColor(R.color.listlineColor));
        }else if(infoData.getFolder_path()!=null&&!DeviceInformation.getInstance().getMediaInfoData().isUsb_state()){
            EasyUtils.setSelected_Radio((ftp_all_folder_radio), false);
            EasyUtils.setSelected_Radio((ftp_shared_folder_radio), false);
            ((TextView) findViewById(R.id.ftp_server_path))
                    .setTextColor(res.getColor(R.color.mainTextColor));
        } else {
            if (infoData.getFolder_path()!=null&&infoData.getFolder_path().length()>0) {
                ((TextView) findViewById(R.id.ftp_server_path))
                        .setTextColor(res.getColor(R.color.mainTextColor));
                EasyUtils.setSelected_Radio((ftp_all_folder_radio), false);
                EasyUtils.setSelected_Radio((ftp_shared_folder_radio), true);
                ((TextView) findViewById(R.id.ftp_server_path)).setText(infoData.getFolder_path());
            }
        }
    }

    @Override
    public void show() {
        // Requesting "" loads the root listing, which rebuilds nodes and opens the spinner.
        getFolderList("");
    }

    /**
     * An empty path lists the root folders. Any other path must name an existing tree node as
     * "top/child/...", which is the form the tree listener builds.
     */
    private void getFolderList(final String path) {
        // Only the first caller gets the flag. A call made while a request is pending returns
        // without showing the overlay or sending anything.
        if (getFolderBool.compareAndSet(false, true)) {
            GetFolderCommand command = new GetFolderCommand(path);
            EasyUtils.sendWaitingPageConfig(View.VISIBLE,getContext());
            OkHttpManager.getInstance().configure(command, new OkHttpListener() {

                @Override
                public void onSuccess(String returnData) {
                    ConstantClass.printForLog(ServerPage.this.getClass(), "GetFolderCommand path=" + path + ", returnData = " + returnData);
                    GetFolderData folderData = JsonHelper.parseJson(returnData,
                            GetFolderData.class);
                    // The flag is freed as soon as the reply arrives, before the tree is updated.
                    // The synchronized block guards nodes while it changes.
                    getFolderBool.set(false);
                    if (folderData != null && folderData.result == 0) {
                        synchronized (nodes) {
                            // For a non-empty path, the named node is found and its children are
                            // attached.
                            if (!path.equals("")) {
                                String[] folders;
                                // A path without "/" is one segment. For example, "usb" gives
                                // ["usb"] and "usb/a" gives ["usb", "a"].
                                if (!path.contains("/")) {
                                    folders = new String[]{path};
                                } else {
                                    folders = path.split("/");
                                }
                                ConstantClass.printForLog(ServerPage.this.getClass(), "GetFolderCommand folders =" + Arrays.toString(folders));
                                // Find the tree node matching the requested path
                                TreeNode node = null;
                                try {
                                    // The first segment is matched against the top-level nodes,
                                    // and each later segment against the children of the node
                                    // matched so far.
                                    for (int i = 0; i < folders.length; i++) {
                                        if (i == 0) {
                                            for (int j = 0; j < nodes.size(); j++) {
                                                if (nodes.get(j).getContent().toString().equals(folders[i])) {
                                                    node = nodes.get(j);
                                                    break;
                                                }
                                            }
                                        } else {
                                            List<TreeNode> childList = node.getChildList();
                                            for (int j = 0; j < childList.size(); j++) {
                                                if (childList.get(j).getContent().toString().equals(folders[i])) {
                                                    node = childList.get(j);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // An empty listing marks the node as having no children, so
                                    // onClick will not fetch it again. Only that row is refreshed.
                                    if (folderData.getList() == null || folderData.getList().size() == 0) {
                                        node.setHasChild(false);
                                        if (adapter != null) {
                                            final int index = adapter.indexOfNodes(node);
                                            post(() -> {
                                                adapter.notifyItemChanged(index);
                                            });

                                        }
                                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                                        // The overlay is hidden here because this early return
                                        // skips the hide at the end of onSuccess.
                                        return;
                                    }
                                    // Each returned name becomes a Dir child node of the matched
                                    // node.
                                    for (int kk = 0; kk < folderData.getList().size(); kk++) {
                                        TreeNode<Dir> app = new TreeNode<>(
                                                new Dir(folderData.getList().get(kk)));
                                        node.addChild(app);
                                    }
                                    TreeNode result = node;
                                    // The node is expanded if it is collapsed, so the new children
                                    // are visible once inserted.
                                    if (!result.isExpand()) {
                                        result.toggle();
                                    }
                                    if (adapter != null) {
                                        // Children are inserted right after the node. For example,
                                        // with the node at index 2 and three children, the notify
                                        // covers items 3 to 5, since addChildNodes returns the
                                        // count.
                                        int startIndex = adapter.indexOfNodes(node) + 1;
                                        post(() -> {
                                            adapter.notifyItemRangeInserted(startIndex, adapter.addChildNodes(result, startIndex));
                                        });

                                    }
                                } catch (Exception e) {
                                    // A failure while walking or inserting is only printed. The
                                    // overlay is still hidden at the end of onSuccess.
                                    e.printStackTrace();
                                }

                            } else {
                                // An empty root listing leaves the current nodes and spinner as
                                // they were.
                                if (folderData.getList() == null || folderData.getList().size() == 0) {
                                    EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                                    return;
                                }
                                // A root listing replaces the whole top level, dropping any
                                // children loaded before.
                                nodes.clear();
                                for (int i = 0; i < folderData.getList().size(); i++) {
                                    TreeNode<Dir> app = new TreeNode<>(
                                            new Dir(folderData.getList().get(i)));
                                    nodes.add(app);
                                }
                                // On the UI thread, a new adapter is built over the refilled
                                // nodes, the arrow is set to up and the spinner opens.
                                post(() -> {
                                    updateSpinner(path);
                                    ftp_folder_right_btn.setImageResource(R.drawable.btn_arrow_up);
                                    ftp_shared_folder_spinner.show();
                                });
                            }
                        }
                        ConstantClass.printForLog(ServerPage.this.getClass(), "GetFolderData onSuccess size=" + folderData.getList().size());

                    }
                    // Reached after every reply that does not return early, including ones that
                    // fail to parse or have a non-zero result.
                    EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                }

                @Override
                public void onFailure(OkHttpException e) {
                    EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                    // A failed request frees the flag so the next tap can try again.
                    getFolderBool.set(false);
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


    /**
     * Returns the element at index deep of the given list. It has no range check, so an index
     * outside 0..size-1 makes List.get throw.
     */
    private TreeNode findNode(int deep, List<TreeNode> tree) {

        return tree.get(deep);


    }


}
