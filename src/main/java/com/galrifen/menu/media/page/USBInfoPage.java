/*
 * Shows the attached USB drive's name and its free and total space, and lets the user eject it.
 * getConfiguration sends a GetUSBCommand through OkHttpManager and, on a result of 0, fills the
 * name label, a read-only seek bar and two size labels. removeUSB sends a RemoveUSBCommand and
 * reports success or failure in a message dialog, leaving the page after a success. Both requests
 * raise the shared waiting screen before sending and lower it in their failure and success
 * callbacks. Back and help presses are not handled here but sent out as broadcasts for whichever
 * receiver holds those actions.
 */
package com.galrifen.menu.media.page;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.MainActivity;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.media.GetUSBCommand;
import com.galrifen.http.module.media.RemoveUSBCommand;
import com.galrifen.json.media.GetUSBData;
import com.galrifen.json.media.RemoveUSBData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;
import com.galrifen.widget.dialog.OwnMessageDialog;
import com.galrifen.widget.dialog.OwnYesNoDialog;

import lib.utils.BroadcastUtils;

public class USBInfoPage extends BasePage implements View.OnClickListener, OverTheAir {
    private static final String TAG = "InternetPage";

    /**
     * Shows the free share of the drive as a percentage; findView makes it display only, so only
     * updateData moves it.
     */
    private SeekBar usb_info_seekbar;

    public USBInfoPage(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.media_usb_info;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        // Light grey title bar with the back arrow visible; View.GONE is passed for the help
        // button.
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
        buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);
        titleText.setText(R.string.usb_info);
    }

    @Override
    protected void onBackgroundChangeImp(View rootView) {
        // Clears the root background so the page draws none of its own.
        rootView.setBackground(null);
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    @Override
    public void findView() {
        usb_info_seekbar = findViewById(R.id.usb_info_seekbar);
        // Returning true consumes every touch, so the user cannot drag the bar to a new value.
        usb_info_seekbar.setOnTouchListener((view,motionEvent) -> {
            return true;
        });
        findViewById(R.id.remove_usb).setOnClickListener(this);
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        // Announces a back request as a broadcast instead of navigating directly; the receiver
        // holding this action does the page change.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
    }

    @Override
    public void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }

    @Override
    public void onClickedOthersImp(final int id) {
        switch (id) {
            case R.id.remove_usb:
                // When the drive is shared over FTP or Samba the user must confirm the eject
                // first, and declining sends nothing; otherwise the eject request goes out at
                // once.
                if (DeviceInformation.getInstance().getMediaInfoData().isFtp() || DeviceInformation.getInstance().getMediaInfoData().isSamba())
                    new OwnYesNoDialog(MainActivity.getMainActivity()
                            , getResources().getString(R.string.alert_eject_usb)
                            , true, (ok) -> {
                        if (ok) {
                            removeUSB();
                        }
                    }).show();
                else
                    removeUSB();
                break;
        }
    }

    private void removeUSB() {
        // The waiting screen goes up before the request is configured and each of the two result
        // callbacks below takes it down again.
        RemoveUSBCommand remove = new RemoveUSBCommand();
        //加入锁屏等待对话框
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(remove, new OkHttpListener() {
            // The fail dialog is handed to runOnUiThread, so it is shown on the main thread
            // whatever thread delivers the failure.
            @Override
            public void onFailure(OkHttpException e) {
                //去除锁屏等待对话框
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                // The drive was not ejected: the same failure message as a refused eject.
                MainActivity.getMainActivity().runOnUiThread(() -> new OwnMessageDialog(MainActivity.getMainActivity(),
                        getContext().getString(R.string.alert_remove_fail), true, () -> {}).show());
                if (e.getCode() == 2) return;
            }

            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(USBInfoPage.this.getClass(), "RemoveUSBCommand returnData = " + returnData);
                RemoveUSBData rData = JsonHelper.parseJson(returnData, RemoveUSBData.class);
                if (rData != null) {
                        // Only result 0 together with a true state counts as ejected: a success
                        // dialog shows and a back broadcast leaves this page. Any other result or
                        // state gets the fail dialog. If parsing gives null, no dialog appears and
                        // only the waiting screen is lowered.
                        if (rData.getResult() == 0 &&rData.isState()){
                            MainActivity.getMainActivity().runOnUiThread(()->{
                                OwnMessageDialog dialog = new OwnMessageDialog(MainActivity.getMainActivity(),
                                        getContext().getString(R.string.alert_remove_success), true,  ()->{});
                                dialog.show();
                                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
                            });
                        } else {
                            MainActivity.getMainActivity().runOnUiThread(()->{
                                OwnMessageDialog dialog = new OwnMessageDialog(MainActivity.getMainActivity(),
                                        getContext().getString(R.string.alert_remove_fail), true,  ()->{});
                                dialog.show();
                            });
                        }
                }
                //去除锁屏等待对话框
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
     * Loads drive details for display. A nonzero result or an unparsable reply leaves the labels
     * as they were, but the waiting screen is still lowered.
     */
    @Override
    public void getConfiguration() {
        GetUSBCommand getUSBCommand = new GetUSBCommand();
        //加入锁屏等待对话框
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(getUSBCommand, new OkHttpListener() {
            @Override
            public void onFailure(OkHttpException e) {
                //去除锁屏等待对话框
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                if (e.getCode() == 2) return;
            }

            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(USBInfoPage.this.getClass(), "GetUSBCommand returnData = " + returnData);
                GetUSBData infoData = JsonHelper.parseJson(returnData, GetUSBData.class);
                if (infoData != null) {
                    if (infoData.getResult() == 0) {
                        // updateData touches views, so it is queued with post instead of running
                        // inside the network callback.
                        post(() -> {
                            updateData(infoData);
                        });
                    }
                }
                //去除锁屏等待对话框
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
     * Sizes are treated as megabytes and shown in the largest whole unit, truncated by the int
     * cast.
     */
    private void updateData(GetUSBData infoData) {
        ((TextView)findViewById(R.id.usb_info_name)).setText(infoData.getName());

        final String available = getContext().getString(R.string.available);
        final String total = getContext().getString(R.string.total);
        double __available = infoData.available;
        double __total = infoData.getTotal();
        // Percentage free, truncated: 512 free of 2048 gives 100 * 512 / 2048 = 25.
        usb_info_seekbar.setProgress((int) (100 * __available / __total));
        StringBuilder builder = new StringBuilder();
        builder.append(available).append(" ");
        // Example: 1536 is at least 1024 but under 1048576, so 1536 / 1024 = 1.5 truncates to
        // "1GB"; 3145728 gives "3TB"; 800 stays "800MB".
        if (__available >= 1024 * 1024) {
            builder.append((int)(__available / (1024 * 1024))).append("TB");
        } else if (__available >= 1024) {
            builder.append((int)(__available / 1024)).append("GB");
        } else {
            builder.append((int)__available).append("MB");
        }
        ((TextView) findViewById(R.id.usb_info_storage_avaliable)).setText(builder);


        builder = new StringBuilder();
        // The total uses the same unit steps with a leading slash, so its label can follow the
        // available label as a fraction.
        builder.append("/").append(total).append(" ");
        if (__total >= 1024 * 1024) {
            builder.append((int)(__total / (1024 * 1024))).append("TB");
        } else if (__total >= 1024) {
            builder.append((int)(__total / 1024)).append("GB");
        } else {
            builder.append((int)__total).append("MB");
        }
        ((TextView) findViewById(R.id.usb_info_storage_total)).setText(builder);

    }
}
