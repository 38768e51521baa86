/*
 * Passes broadcasts on to the tab fragment wrapped by the base receiver, which getInstance
 * returns, or null once the fragment is gone. The fragment's own registration decides which
 * actions arrive here; two of them never reach the fragment's onReceive.
 */
package com.galrifen.menu;

import android.content.Context;
import android.content.Intent;

import com.galrifen.data.ConstantClass;
import com.galrifen.widget.waitingpage.WaitingData;

import lib.broadcastreciver.BaseBroadcastReceiver;

/**
 * The receiver every tab registers while it is the shown page. The waiting-page action is
 * applied to the fragment's overlay and the help action opens the help overlay here; every other
 * action goes to the fragment's onReceive.
 */
public class FragmentBroadcastReceiver extends BaseBroadcastReceiver<BaseFragment> {

    public FragmentBroadcastReceiver(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseFragment fragment = getInstance();
        // The fragment may already be gone when a late broadcast arrives.
        if (fragment == null || intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals(ConstantClass.ACTION_WAITING_PAGE)) {
            WaitingData waitingData = intent.getParcelableExtra(ConstantClass.ACTION_KEY.WAITING_DATA_KEY);
            // A waiting-page intent without its WaitingData extra is dropped and is not forwarded.
            if (waitingData != null) {
                fragment.setWaitingPageConfig(waitingData);
            }
        } else if (intent.getAction().equals(ConstantClass.ACTION_INFO)) {
            // A page's help button: the help overlay over the tab.
            fragment.addHoverPage(new InfoPage(fragment.getActivity()));
        } else {
            // Everything else, including the navigation actions a fragment adds to its filter,
            // lands here.
            fragment.onReceive(intent);
        }
    }
}
