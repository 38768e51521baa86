/*
 * Hosts a stack of advanced pages inside BaseFragment: getInitPage supplies the root page,
 * nextPage and previousPage push and pop, and getCurrentView reports the top. The receiver must be
 * registered through registerBroadcastReceiver, which adds the four page actions to the filter
 * before registering. onReceive then turns those actions into stack changes, removal of the hover
 * page, or the UPnP message dialog. After a pop, the page brought back is asked to reload when it
 * implements OverTheAir.
 */
package com.galrifen.menu.advanced;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.MainActivity;
import com.galrifen.data.ConstantClass;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.FragmentBroadcastReceiver;
import com.galrifen.menu.advanced.page.AdvancedPage;
import com.galrifen.menu.advanced.page.DDNSHostPage;
import com.galrifen.menu.advanced.page.DDNSPage;
import com.galrifen.menu.advanced.page.IPV6Page;
import com.galrifen.widget.dialog.OwnMessageDialog;

import lib.broadcastreciver.BroadcastReceiverUtils;

/**
 * Hosts the advanced settings pages (tab 5). Pages navigate by broadcasts that onReceive turns
 * into page pushes and pops.
 */
public class AdvancedFragment extends BaseFragment {
    private FragmentBroadcastReceiver receiver;

    public static AdvancedFragment newInstance() {
        return new AdvancedFragment();
    }

    @Override
    protected String getFragmentName() {
        return "AdvancedFragment";
    }

    @Override
    public void registerBroadcastReceiver(FragmentBroadcastReceiver receiver, IntentFilter intentFilter) {
        // Kept so that unregisterBroadcastReceiver and onDetach remove the same instance.
        this.receiver = receiver;
        // Without these four actions the navigation broadcasts from the pages would never reach
        // onReceive.
        intentFilter.addAction("com.galrifen.mainframe.callback.action.next");
        intentFilter.addAction("com.galrifen.mainframe.callback.action.back");
        intentFilter.addAction("com.galrifen.mainframe.callback.delete.page");
        intentFilter.addAction("open.dialog");
        BroadcastReceiverUtils.registerBroadcastReceiver(getApplicationContext(), receiver, intentFilter);
    }

    @Override
    public void unregisterBroadcastReceiver() {
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();

        // action is not null here, because FragmentBroadcastReceiver returns early for a null
        // action.
        if (action.equals("com.galrifen.mainframe.callback.action.next")) {
            Bundle data = intent.getExtras();
            // page.key follows ConstantClass.AdvanceIcons; keys without a page push nothing.
            switch (data.getInt("page.key")) {
                case ConstantClass.AdvanceIcons.Addns:
                    nextPage(new DDNSPage(MainActivity.getMainActivity()));
                    break;
                case ConstantClass.AdvanceIcons.Aipv6:
                    // An Activity context: the IPv6 spinners open popup windows.
                    nextPage(new IPV6Page(MainActivity.getMainActivity()));
                    break;
                // Reached from DDNSPage; AdvancedPage's own rows send only Addns and Aipv6.
                case ConstantClass.AdvanceIcons.host:
                    nextPage(new DDNSHostPage(MainActivity.getMainActivity()));
                    break;
            }
        } else if (action.equals("com.galrifen.mainframe.callback.action.back")) {
            // Popped first; the page returned to reloads, so a change saved on the page left
            // (DDNS, IPv6, host name) shows.
            previousPage();
            if (getCurrentView() instanceof OverTheAir) {
                ((OverTheAir) getCurrentView()).getConfiguration();
            }
        } else if (action.equals("com.galrifen.mainframe.callback.delete.page")) {
            // InfoPage sends this action on a tap, so this closes the help overlay.
            removeHoverPage();
        } else if (action.equals("open.dialog")) {
            // DDNSPage: upnp.status 0 from its UPnP hint, 1 after a DDNS save while the router's
            // UPnP is off. After a save the page leaves once the message is read.
            final int upnpStatus = intent.getExtras().getInt("upnp.status");
            // The callback checks the top page again because the stack may have changed while the
            // dialog was up; for status 0 the dialog only shows the message.
            new OwnMessageDialog(getActivity(), getString(R.string.ddns_upnp_popup), true, () -> {
                if (upnpStatus == 1 && isCurrentView(DDNSPage.class)) {
                    previousPage();
                    // Only DDNSPage is popped, and AdvancedPage is then refreshed directly, since
                    // this path does not go through the back action's OverTheAir reload.
                    if (isCurrentView(AdvancedPage.class)) {
                        ((AdvancedPage) getCurrentView()).getConfiguration();
                    }
                }
            }).show();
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
        // Root of the stack, built with the Activity like the pages pushed later.
        return new AdvancedPage(MainActivity.getMainActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
    }
}
