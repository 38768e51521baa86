/*
 * Hosts the system-settings pages and moves between them in response to broadcasts that the pages
 * send. A page broadcasts "next" with a "page.key" int, and onReceive builds the matching page and
 * hands it to nextPage. "Back" calls previousPage and then refreshes whichever page that reveals.
 * "Delete" removes the hover page. The receiver must be registered through
 * registerBroadcastReceiver before any of this works, and it is unregistered in
 * unregisterBroadcastReceiver and again in onDetach. The first page shown is a SystemPage.
 */
package com.galrifen.menu.system;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.galrifen.MainActivity;
import com.galrifen.data.ConstantClass;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.FragmentBroadcastReceiver;
import com.galrifen.menu.system.data.TimeZoneData;
import com.galrifen.menu.system.page.SystemAbout;
import com.galrifen.menu.system.page.SystemDate;
import com.galrifen.menu.system.page.SystemFactoryPage;
import com.galrifen.menu.system.page.SystemLanguage;
import com.galrifen.menu.system.page.SystemNick;
import com.galrifen.menu.system.page.SystemPage;
import com.galrifen.menu.system.page.SystemSupport;
import com.galrifen.menu.system.page.SystemTimeZonePage;
import com.galrifen.menu.system.page.SystemUpdatePage;

import lib.broadcastreciver.BroadcastReceiverUtils;

public class SystemFragment extends BaseFragment {
    /**
     * Kept so that unregistering uses the same receiver instance that registerBroadcastReceiver
     * was given; it is null until then.
     */
    private FragmentBroadcastReceiver receiver;

    public static SystemFragment newInstance() {
        return new SystemFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected String getFragmentName() {
        return "SystemFragment";
    }

    @Override
    public void registerBroadcastReceiver(FragmentBroadcastReceiver receiver, IntentFilter intentFilter) {
        this.receiver = receiver;
        // Only these three actions reach onReceive; the info-page action that SystemDate sends is
        // not added here.
        intentFilter.addAction("com.galrifen.mainframe.callback.action.next");
        intentFilter.addAction("com.galrifen.mainframe.callback.action.back");
        intentFilter.addAction("com.galrifen.mainframe.callback.delete.page");
        BroadcastReceiverUtils.registerBroadcastReceiver(getApplicationContext(), receiver, intentFilter);
    }

    @Override
    public void unregisterBroadcastReceiver() {
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();

        // The action string is compared against the three registered actions; anything else falls
        // through with no effect.
        if (action.equals("com.galrifen.mainframe.callback.action.next")) {
            Bundle data = intent.getExtras();
            // Bundle.getInt returns 0 when the key is missing. A value that matches no case opens
            // no page.
            int position = data.getInt("page.key");

            switch (position) {
                case ConstantClass.SystemIcons.sUpdate:
                    nextPage(new SystemUpdatePage(MainActivity.getMainActivity()));
                    break;
                case ConstantClass.SystemIcons.sChange:
                    nextPage(new SystemNick(MainActivity.getMainActivity()));
                    break;
                case ConstantClass.SystemIcons.sDate:
                    nextPage(new SystemDate(MainActivity.getMainActivity()));
                    break;
                case ConstantClass.SystemIcons.sFactory:
                    nextPage(new SystemFactoryPage(MainActivity.getMainActivity()));
                    break;
                case ConstantClass.SystemIcons.TIME_ZONE:
                    // This key comes from SystemDate's zone row as the index to preselect. The
                    // default of -1 means the extra is missing, and then no page opens.
                    int index = data.getInt("time.zone.key", -1);
                    if (index > -1) nextPage(new SystemTimeZonePage(MainActivity.getMainActivity(), index));
                    break;
                case ConstantClass.SystemIcons.sAbout:
                    nextPage(new SystemAbout(MainActivity.getMainActivity()));
                    break;
                case ConstantClass.SystemIcons.sPrivicy:
                    // The same SystemSupport page serves both privacy and terms; only the webURL
                    // value passed to it differs.
                    nextPage(new SystemSupport(MainActivity.getMainActivity(), SystemSupport.webURL.policy));
                    break;
                case ConstantClass.SystemIcons.sTerm:
                    nextPage(new SystemSupport(MainActivity.getMainActivity(), SystemSupport.webURL.term));
                    break;
                case ConstantClass.SystemIcons.language:
                    nextPage(new SystemLanguage(MainActivity.getMainActivity()));
                    break;
            }
        } else if (action.equals("com.galrifen.mainframe.callback.action.back")) {
            // The page is popped first, so the isCurrentView checks below test the page that is
            // revealed, not the one that sent "back".
            previousPage();
            Bundle bundle = intent.getExtras();

            if (isCurrentView(SystemDate.class)) {
                if (bundle != null) {
                    // On "back" the same key carries a parcelled TimeZoneData, not the int used
                    // with "next". This is how the zone picked on the time-zone page gets back to
                    // SystemDate.
                    TimeZoneData timeZoneData = bundle.getParcelable("time.zone.key");

                    if (timeZoneData != null) {
                        ((SystemDate) getCurrentView()).updateView(timeZoneData.getTimeZone(), timeZoneData.getTimeZoneIndex());
                    }
                }
            } else if (isCurrentView(SystemPage.class)) {
                ((SystemPage) getCurrentView()).resetLanguage();
                ((SystemPage) getCurrentView()).getConfiguration();
            }
        } else if (action.equals("com.galrifen.mainframe.callback.delete.page")) {
            // Sent with the "delete" action; the page stack is otherwise left as it is.
            removeHoverPage();
        }
    }

    @Override
    public View getConfigure() {
        // Only pages that implement OverTheAir, such as SystemDate, reload from the device here.
        // The method returns null in every case.
        if (getCurrentView() instanceof OverTheAir) {
            ((OverTheAir) getCurrentView()).getConfiguration();
        }

        return null;
    }

    @Override
    protected View getInitPage() {
        // The root page that this fragment starts on.
        return new SystemPage(MainActivity.getMainActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the same receiver that unregisterBroadcastReceiver does, so detaching also
        // stops the broadcasts.
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
    }
}
