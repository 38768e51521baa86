/*
 * Runs a stack of media pages driven by three broadcast actions that registerBroadcastReceiver
 * adds to the filter. Next pushes a page chosen by the page.key extra, back pops and reloads the
 * page revealed, and delete removes the hover page. The receiver given at registration is stored
 * so that unregisterBroadcastReceiver and onDetach remove that same instance. MediaPage is the
 * first page, and getConfigure reloads whichever page is on top when it loads over the network.
 */
package com.galrifen.menu.media;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.galrifen.MainActivity;
import com.galrifen.data.ConstantClass;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.FragmentBroadcastReceiver;
import com.galrifen.menu.media.page.MediaPage;
import com.galrifen.menu.media.page.ServerAccountPage;
import com.galrifen.menu.media.page.ServerPage;
import com.galrifen.menu.media.page.USBInfoPage;

import lib.broadcastreciver.BroadcastReceiverUtils;

/**
 * Hosts the media sharing pages (tab 8). Pages navigate by broadcasts that onReceive turns into
 * page pushes and pops.
 */
public class MediaFragment extends BaseFragment {
    /**
     * Null until registerBroadcastReceiver runs; both unregister paths pass this field.
     */
    private FragmentBroadcastReceiver receiver;

    public static MediaFragment newInstance() {
        return new MediaFragment();
    }

    @Override
    protected String getFragmentName() {
        return "MediaFragment";
    }

    @Override
    public void registerBroadcastReceiver(FragmentBroadcastReceiver receiver, IntentFilter intentFilter) {
        // Kept so that unregisterBroadcastReceiver and onDetach remove the same instance.
        this.receiver = receiver;
        intentFilter.addAction("com.galrifen.mainframe.callback.action.next");
        intentFilter.addAction("com.galrifen.mainframe.callback.action.back");
        intentFilter.addAction("com.galrifen.mainframe.callback.delete.page");
        // Registered on the application context, not the page's, so it stays registered until one
        // of the unregister paths removes it.
        BroadcastReceiverUtils.registerBroadcastReceiver(getApplicationContext(), receiver, intentFilter);
    }

    @Override
    public void unregisterBroadcastReceiver() {
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();

        // Every intent received here must carry an action, since equals is called on it directly.
        if (action.equals("com.galrifen.mainframe.callback.action.next")) {
            // Extras must be present for a next action, because getInt is called on the bundle
            // without a check.
            Bundle data = intent.getExtras();
            // page.key follows ConstantClass.MediaIcons; keys without a page push nothing. The
            // pages get the Activity: ServerPage's folder spinner opens a popup window.
            switch (data.getInt("page.key")) {
                case ConstantClass.MediaIcons.iFtpServer:
                    nextPage(new ServerPage(MainActivity.getMainActivity(), true));
                    break;
                case ConstantClass.MediaIcons.iSambaServer:
                    nextPage(new ServerPage(MainActivity.getMainActivity(), false));
                    break;
                case ConstantClass.MediaIcons.iFtpUser:
                case ConstantClass.MediaIcons.iFtpPass:
                case ConstantClass.MediaIcons.iSambaUser:
                case ConstantClass.MediaIcons.iSambaPass:
                    // 3/4 FTP, 5/6 Samba; the even keys are the passwords.
                    int key = data.getInt("page.key");
                    // Key 3 gives the FTP user name (3 < 5, odd) and key 6 the Samba password (6
                    // is not below 5, even).
                    nextPage(new ServerAccountPage(MainActivity.getMainActivity(), key < 5, key % 2 == 0));
                    break;
                case ConstantClass.MediaIcons.iUSBInfo:
                    nextPage(new USBInfoPage(MainActivity.getMainActivity()));
                    break;
            }
        } else if (action.equals("com.galrifen.mainframe.callback.action.back")) {
            // Popped first; the page returned to reloads, so a change made on the page left
            // (server switched, USB ejected) shows.
            previousPage();
            if (getCurrentView() instanceof OverTheAir) {
                ((OverTheAir) getCurrentView()).getConfiguration();
            }
        } else if (action.equals("com.galrifen.mainframe.callback.delete.page")) {
            removeHoverPage();
        }
    }

    @Override
    public View getConfigure() {
        // Only pages that implement OverTheAir are refreshed. The method always returns null.
        if (getCurrentView() instanceof OverTheAir) {
            ((OverTheAir) getCurrentView()).getConfiguration();
        }
        return null;
    }

    @Override
    protected View getInitPage() {
        return new MediaPage(MainActivity.getMainActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the same stored receiver as unregisterBroadcastReceiver, so both paths target
        // one registration.
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
    }
}
