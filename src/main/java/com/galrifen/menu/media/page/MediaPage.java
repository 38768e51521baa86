/*
 * Shows whether FTP, Samba and USB are on and sends taps on the three rows to the fragment.
 * getConfiguration requests the media status and copies the three flags into the MediaInfoData
 * object that DeviceInformation holds, keeping that object rather than replacing it. It then posts
 * updateView, which reads the flags back from that shared object. The waiting overlay is hidden on
 * every outcome. A row tap broadcasts a page key and then disables all rows until enablePage runs
 * again.
 */
package com.galrifen.menu.media.page;

import android.content.Context;
import android.view.View;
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
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.media.GetMediaCommand;
import com.galrifen.json.media.MediaInfoData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;

import lib.utils.BroadcastUtils;

/**
 * First page of the Media tab: FTP server, Samba server and USB info rows. It loads
 * get_media_shared into the shared MediaInfoData, which ServerPage and USBInfoPage read for the
 * USB state and whether FTP/Samba sharing is on.
 */
public class MediaPage extends BasePage implements OverTheAir {

    private TextView ftpStatus;
    private TextView sambaStatus;
    private TextView usbStatus;

    public MediaPage(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.media_main_page;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setVisibility(VISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_header_menu_b, VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, GONE, true);
        titleText.setText(R.string.media_main_title);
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
        ftpStatus = findViewById(R.id.media_ftp_status_txt);
        sambaStatus = findViewById(R.id.media_samba_status_txt);
        usbStatus = findViewById(R.id.media_usb_status_txt);
        // findView arms the row listeners on first build; the same enablePage restores them after
        // a navigation.
        enablePage();
    }

    @Override
    public void getConfiguration() {
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(new GetMediaCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(MediaPage.this.getClass(), "GetMediaCommand returnData=" + returnData);
                MediaInfoData mediaData = JsonHelper.parseJson(returnData, MediaInfoData.class);
                // A failed parse leaves the shared flags and the labels untouched.
                if (mediaData != null) {
                    // Fields are copied into the existing shared object, so anyone reading it
                    // through DeviceInformation sees the new values.
                    MediaInfoData mediaInfo = DeviceInformation.getInstance().getMediaInfoData();
                    mediaInfo.setUsb_state(mediaData.isUsb_state());
                    mediaInfo.setFtp(mediaData.isFtp());
                    mediaInfo.setSamba(mediaData.isSamba());
                    // The label changes are posted to this view so they run on the UI thread,
                    // whatever thread the callback arrives on.
                    post(() -> updateView());
                }
                // The overlay is hidden right away, before the posted updateView has necessarily
                // run.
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

    /**
     * Reads the shared object, not the last response, so it shows whatever flags were stored there
     * last.
     */
    private void updateView() {
        MediaInfoData mediaInfo = DeviceInformation.getInstance().getMediaInfoData();
        ftpStatus.setText(mediaInfo.isFtp() ? R.string.on : R.string.off);
        sambaStatus.setText(mediaInfo.isSamba() ? R.string.on : R.string.off);
        usbStatus.setText(mediaInfo.isUsb_state() ? R.string.media_usb_connected : R.string.media_usb_none);
    }

    @Override
    protected void onClickedTitleBarLeftButton() {
        BroadcastUtils.onBroadcast().setAction("hide.side.menu").broadcast(getContext());
    }

    @Override
    protected void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }

    @Override
    public void enablePage() {
        findViewById(R.id.media_ftp_root).setOnClickListener(this);
        findViewById(R.id.media_samba_root).setOnClickListener(this);
        findViewById(R.id.media_usb_root).setOnClickListener(this);
    }

    /**
     * Cleared after each navigation broadcast so a second tap cannot push the page twice;
     * enablePage restores the rows when the fragment comes back here.
     */
    private void disablePage() {
        findViewById(R.id.media_ftp_root).setOnClickListener(null);
        findViewById(R.id.media_samba_root).setOnClickListener(null);
        findViewById(R.id.media_usb_root).setOnClickListener(null);
    }

    @Override
    protected void onClickedOthersImp(int id) {
        // Ids other than the three rows return before any broadcast, and the rows stay enabled.
        int key;
        switch (id) {
            case R.id.media_ftp_root:
                key = ConstantClass.MediaIcons.iFtpServer;
                break;
            case R.id.media_samba_root:
                key = ConstantClass.MediaIcons.iSambaServer;
                break;
            case R.id.media_usb_root:
                key = ConstantClass.MediaIcons.iUSBInfo;
                break;
            default:
                return;
        }
        // For example, a tap on the Samba row sends iSambaServer, which MediaFragment turns into a
        // Samba ServerPage.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                .putExtra("page.key", key).broadcast(getContext());
        // Cleared only after the broadcast, so the tap that navigates is the last one accepted.
        disablePage();
    }
}
