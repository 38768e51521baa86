/*
 * Shows the installed firmware version and build time, checks for newer firmware, and drives the
 * download and upgrade. getConfiguration spins a loading GIF on the right title button and fetches
 * the status. A usable reply is cached in the shared system data, and updateView then shows either
 * the up-to-date tip or the update layout. Tapping the update text compares the two versions and
 * asks for confirmation. Confirming sends the download command and then polls the status until
 * progress reaches 100, which starts the upgrade, a five-second countdown and a finish broadcast,
 * or until it fails, which shows the error layout. Views are changed through post or runOnUiThread
 * because the request callbacks, the sleeps and the polling run on other threads.
 */
package com.galrifen.menu.system.page;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.system.DownloadFirmwareCommand;
import com.galrifen.http.module.system.GetFirmwareStatusCommand;
import com.galrifen.http.module.system.UpgradeFirmwareCommand;
import com.galrifen.json.system.FirmwareStatusData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;
import com.galrifen.widget.dialog.OwnProgressDialog;
import com.galrifen.widget.dialog.OwnSeekBarDialog1;
import com.galrifen.widget.dialog.OwnYesNoDialog;

import lib.utils.BroadcastUtils;
import lib.widget.dialog.FastDialogListener;

public class SystemUpdatePage extends BasePage implements FastDialogListener, OverTheAir {
    /**
     * The Activity is kept for building dialogs, reading strings and runOnUiThread.
     */
    private Activity context;
    private ImageButton btnRight;
    private TextView currentFirmware, currentBuildTime, newFirmware;
    private View system_update_check;
    private View system_update_layout, system_update_fail_layout, system_update_tip1;
    /**
     * Starts as the cached copy read in findView and is replaced only by a reply that has a
     * version. The click handler and updateView read it.
     */
    private FirmwareStatusData firmwareStatusData;
    /**
     * Set on the UI thread in showDownloadingDialog and read by the polling replies.
     * doUpgradeFirmware and a failed poll set it back to null.
     */
    private OwnSeekBarDialog1 seekDialog1;
    private OwnYesNoDialog dialog;
    private TextView sysytem_update_tip;

    public SystemUpdatePage(Activity context) {
        super(context);
        this.context = context;
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.system_update;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout title_bar, ImageButton btnLeft, ImageButton btnRight, TextView titlebarTxt) {
        // Kept because getConfiguration and updateView later show, animate and hide this button.
        this.btnRight = btnRight;
        title_bar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(btnLeft, R.drawable.btn_back, View.VISIBLE, true);
        EasyUtils.buttonSetting(btnRight, R.drawable.ic_loading, View.VISIBLE, true);
        titlebarTxt.setText(R.string.fw_update);
    }

    @Override
    protected void onBackgroundChangeImp(View root) {
        root.setBackground(null);
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    @Override
    public void findView() {
        currentFirmware = (TextView) findViewById(R.id.system_update_current_firmware_txt);
        currentBuildTime = (TextView) findViewById(R.id.system_update_current_build_time_txt);
        newFirmware = (TextView) findViewById(R.id.system_update_new_firmware_txt);
        // The cached status lets getConfiguration fall back to it when a reply has no version, and
        // lets the update tap work before any reply arrives.
        firmwareStatusData = DeviceInformation.getInstance().getSystemData().getFirmwareStatusData();
        findViewById(R.id.system_update_txt).setOnClickListener(this);
        system_update_tip1 = findViewById(R.id.system_update_tip1);
        system_update_layout = findViewById(R.id.system_update_layout);
        system_update_check = findViewById(R.id.system_update_check);
        // The checking indicator stays visible until updateView hides it. A failed status request
        // leaves it showing.
        system_update_check.setVisibility(View.VISIBLE);
        system_update_fail_layout = findViewById(R.id.system_update_fail_layout);
    }


    @Override
    public void getConfiguration() {
        // The GIF plays while the request runs, and both outcomes hide the button and clear
        // Glide's load from it.
        btnRight.setVisibility(View.VISIBLE);
        Glide.with(getContext())
                .load(R.drawable.ic_loading)
                .asGif()
                .centerCrop()
                .into(btnRight);

        OkHttpManager.getInstance().configure(new GetFirmwareStatusCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                FirmwareStatusData returnFirmwareData = JsonHelper.parseJson(returnData, FirmwareStatusData.class);
                ConstantClass.printForLog(SystemUpdatePage.this.getClass(), "getConfiguration GetFirmwareStatusCommand" + returnData + ",returnFirmwareData is null=" + (returnFirmwareData == null));
                // A reply that fails to parse or has no version is ignored, and the earlier cached
                // status stays in use.
                if (returnFirmwareData != null && returnFirmwareData.getFwVersion() != null) {
                    DeviceInformation.getInstance().getSystemData().setFirmwareStatusData(returnFirmwareData);
                    firmwareStatusData = returnFirmwareData;
                }
                // With no status at all (none cached, none in the reply) it ends as a failure does.
                if (firmwareStatusData == null) {
                    onFailure(new OkHttpException(2));
                    return;
                }

                // updateView touches views, so it is queued on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                });
            }

            @Override
            public void onFailure(OkHttpException e) {
                // Called on the request's thread, so the views are changed through post() too.
                post(() -> {
                    btnRight.setVisibility(View.GONE);
                    Glide.clear(btnRight);
                });
            }

            @Override
            public void onMasterDisconnected() {

            }

            @Override
            public void onSlaveDisconnected() {

            }
        });

    }

    private void updateView() {
        // The version is shown with a V prefix, for example V1.2.3.
        currentFirmware.setText("V" + firmwareStatusData.getFwVersion());
        currentBuildTime.setText(firmwareStatusData.getBuildTime());

        system_update_check.setVisibility(View.GONE);
        // SystemPage.checkNewFW decides the layout. False shows only the up-to-date tip and blanks
        // the new version. True shows the latest version and the update layout. The fail layout is
        // hidden in both cases.
        if (!SystemPage.checkNewFW(firmwareStatusData)) {
            newFirmware.setText("");
            system_update_tip1.setVisibility(View.VISIBLE);
            system_update_layout.setVisibility(View.GONE);
            system_update_fail_layout.setVisibility(View.GONE);
        } else {
            newFirmware.setText("V" + firmwareStatusData.getLatestFwVersion());
            system_update_layout.setVisibility(View.VISIBLE);
            system_update_tip1.setVisibility(View.GONE);
            system_update_fail_layout.setVisibility(View.GONE);
        }

        ConstantClass.printForLog(getClass(), "firmware firmwareStatusData=" + firmwareStatusData.getFwVersion() + ",getLatestFwVersion=" + firmwareStatusData.getLatestFwVersion());

        // Ends the loading animation started in getConfiguration.
        btnRight.setVisibility(View.GONE);
        Glide.clear(btnRight);
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        BroadcastUtils
                .onBroadcast()
                .setAction("com.galrifen.mainframe.callback.action.back")
                .broadcast(getContext());
    }

    @Override
    public void onClickedTitleBarRightButton() {
        BroadcastUtils
                .onBroadcast()
                .setAction("com.galrifen.mainframe.callback.info.page")
                .broadcast(getContext());
    }

    @Override
    public void onClickedOthersImp(int viewID) {
        switch (viewID) {
            case R.id.system_update_txt:
                // Before any status is known, the tap does nothing.
                if (firmwareStatusData == null) {
                    break;
                }

                String firmware = firmwareStatusData.getFwVersion();
                String firmwareNew = firmwareStatusData.getLatestFwVersion();

                // Both versions must be non-empty, since len must be at least 1 for the loop's
                // last-position check.
                if (firmware == null || firmwareNew == null || firmware.length() < 1 || firmwareNew.length() < 1) {
                    break;
                }
                int len;
                if (firmware.length() > firmwareNew.length()) {
                    // len is the shorter length, so a longer version whose leading characters all
                    // match counts as no difference.
                    len = firmwareNew.length();
                } else {
                    len = firmware.length();
                }

                ConstantClass.printForLog(getClass(), "system_update_txt firmware=" + firmware + ",firmwareNew=" + firmwareNew + ",len=" + len);
                int i;
                // The first position where the characters differ decides: a greater character in
                // the latest version opens the dialog, a smaller one returns. Reaching the last
                // compared position without a difference returns. For example, "1.2.3" against
                // "1.2.4" breaks at index 4 and opens the dialog, while equal strings return.
                for (i = 0; i < len; i++) {
                    if (firmwareNew.charAt(i) > firmware.charAt(i)) {
                        break;
                    }
                    if (firmwareNew.charAt(i) < firmware.charAt(i)) {
                        return;
                    }

                    if (i == len - 1) {
                        return;
                    }
                }

                // Only a yes answer starts the download. A no answer just closes the dialog.
                dialog = new OwnYesNoDialog(context, context.getString(R.string.update_fw_msg),
                        true
                        , bConfirmed -> {
                    if (bConfirmed) {
                        // The waiting page covers the screen while the download command runs, and
                        // both outcomes hide it again.
                        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
                        OkHttpManager.getInstance().configure(new DownloadFirmwareCommand(), new OkHttpListener() {
                            @Override
                            public void onSuccess(String returnData) {
                                ConstantClass.printForLog(SystemUpdatePage.this.getClass(), "UpgradeFirmwareCommand returnData=" + returnData);
                                // The 1.5-second pause runs on its own thread, so the callback's
                                // thread is not held. An interrupt only cuts the pause short.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        showDownloadingDialog();
                                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                                    }
                                }).start();
                            }

                            @Override
                            public void onFailure(OkHttpException e) {
                                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                                // A failed download command shows the error layout in place of the
                                // update layout.
                                showErrorPage();
                                if (e.getCode() == 2) {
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
                });
                dialog.show();
                break;
        }
    }

    private void showDownloadingDialog() {
        // The dialog is built on the UI thread, and the polling thread starts only after
        // seekDialog1 is assigned, so the first reply finds it set.
        post(() -> {
            seekDialog1 = new OwnSeekBarDialog1(context, context.getString(R.string.download_fw_msg));
            // The maximum of 100 matches the progress scale, where 100 or more means the download
            // is done.
            seekDialog1.setMAX(100);
            seekDialog1.show();
            // Not cancelable, so the dialog stays up for the whole polling loop.
            seekDialog1.setCancelable(false);

            Runnable downloadThread = new Runnable() {
                @Override
                public void run() {
                    checkingDownload();
                }
            };
            Thread thread = new Thread(downloadThread);
            thread.start();
        });
    }

    private void checkingDownload() {
        // Each reply either finishes, fails or issues the next request from inside its own
        // callback. Polling therefore runs one request at a time, with no pause, until progress
        // reaches 100 or -1 or a request fails.
        OkHttpManager.getInstance().configure(new GetFirmwareStatusCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                FirmwareStatusData returnFirmwareData = JsonHelper.parseJson(returnData, FirmwareStatusData.class);
                // A status that cannot be read counts as a download error (-1).
                int progress = returnFirmwareData == null ? -1 : returnFirmwareData.getProgress();
                ConstantClass.printForLog(SystemUpdatePage.this.getClass(), "FirmwareStatusData progress=" + progress);
                // For example, progress 100 starts the upgrade, 60 moves the bar to 60 with the
                // step label at 2/2, and 30 only moves the bar.
                if (progress >= 100) {
                    doUpgradeFirmware();
                } else if (progress == -1) {
                    showErrorPage();
                } else {
                    // The dialog is taken now: the next reply may end the download (and clear the
                    // field) before this runs on the UI thread.
                    OwnSeekBarDialog1 seekDialog = seekDialog1;
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            seekDialog.setSeek(progress);
                            // From 50 on, the dialog's step label reads 2/2.
                            if (progress >= 50) {
                                TextView progress = (TextView) seekDialog.findViewById(R.id.dialog_2step_progress_txt);
                                progress.setText("2/2");
                            }
                        }
                    });

                    checkingDownload();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                // The dialog is closed and the field cleared before the error layout shows, so no
                // later code works with a dismissed dialog.
                if (seekDialog1 != null) seekDialog1.dismiss();
                seekDialog1 = null;
                showErrorPage();
                ConstantClass.printForLog(SystemUpdatePage.this.getClass(), "FirmwareStatusData onFailure");
            }

            @Override
            public void onMasterDisconnected() {

            }

            @Override
            public void onSlaveDisconnected() {

            }
        });
    }

    private void showErrorPage() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error layout replaces both the update layout and the tip, and the dialog is
                // closed if one is still open.
                if (seekDialog1 != null) seekDialog1.dismiss();
                system_update_fail_layout.setVisibility(View.VISIBLE);
                system_update_layout.setVisibility(View.GONE);
                system_update_tip1.setVisibility(View.GONE);
            }
        });
    }

    private void showGoLoginDialog() {
        // The waiting page shown by doUpgradeFirmware is hidden before the countdown dialog
        // appears.
        EasyUtils.sendWaitingPageConfig(View.GONE, getContext());
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OwnProgressDialog ownProgressDialog = new OwnProgressDialog(context, context.getString(R.string.after_5_seconds), false, View.VISIBLE);
                ownProgressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Counts five one-second sleeps. A sleep that throws leaves count
                        // unchanged, so that second is repeated before the dialog closes and the
                        // finish action is broadcast.
                        int count = 5;
                        while (count > 0) {
                            try {
                                Thread.sleep(1000);
                                count--;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ownProgressDialog.dismiss();
                        BroadcastUtils.onBroadcast().setAction("com.galrifen.finish").broadcast(getContext());
                    }
                }).start();
            }
        });

    }

    private void doUpgradeFirmware() {
        // The progress dialog is closed and cleared before the upgrade command is sent.
        if (seekDialog1 != null) seekDialog1.dismiss();
        seekDialog1 = null;
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        // Every callback of the upgrade command is empty, and showGoLoginDialog runs right after
        // the command is sent instead of waiting for its reply.
        OkHttpManager.getInstance().configure(new UpgradeFirmwareCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                //Do Nothing
            }

            @Override
            public void onFailure(OkHttpException e) {
                //Do Nothing
            }

            @Override
            public void onMasterDisconnected() {
                //Do Nothing
            }

            @Override
            public void onSlaveDisconnected() {
                //Do Nothing
            }
        });
        showGoLoginDialog();

    }

    @Override
    public void onDialogShow(String tag, Dialog dialog) {

    }

    @Override
    public void onDialogButtonClick(String tag, Dialog dialog, int which) {
    }

    @Override
    public void onDialogItemClick(String tag, Dialog dialog, String content, int position) {

    }

    @Override
    public void onDialogDismiss(String tag) {

    }

}
