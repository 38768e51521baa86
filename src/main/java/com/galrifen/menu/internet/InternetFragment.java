/*
 * Hosts the internet-settings pages as a stack and drives navigation and dialogs from broadcasts.
 * registerBroadcastReceiver subscribes to five actions. onReceive then does one of these: pushes a
 * page chosen by the "page.key" extra, pops back and refreshes the page that becomes current,
 * returns to ReservePage after a save, removes a hover page, or opens a dialog chosen by which
 * page is on top. Dialog callbacks act only on the current page, checking it with isCurrentView
 * before casting. removePosition carries a row index from an "open.dialog" broadcast to a later
 * "DELETE ITEM" confirmation.
 */
package com.galrifen.menu.internet;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.MainActivity;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.FragmentBroadcastReceiver;
import com.galrifen.menu.internet.dataset.InternetSelectedData;
import com.galrifen.menu.internet.page.DHCPPage;
import com.galrifen.menu.internet.page.EnterMacPage;
import com.galrifen.menu.internet.page.InternetPage;
import com.galrifen.menu.internet.page.InternetSelectDevicePage;
import com.galrifen.menu.internet.page.LanIPPage;
import com.galrifen.menu.internet.page.ReservePage;
import com.galrifen.menu.internet.page.SetReservePage;
import com.galrifen.widget.dialog.OwnMessageDialog;
import com.galrifen.widget.dialog.OwnYesNoBridgeDialog;
import com.galrifen.widget.dialog.OwnYesNoDialog;

import lib.broadcastreciver.BroadcastReceiverUtils;
import lib.widget.dialog.FastDialogListener;

public class InternetFragment extends BaseFragment implements FastDialogListener {

    private static final String TAG = "InternetFragment";

    /**
     * Row index recorded when ReservePage is current during "open.dialog", and used later when a
     * "DELETE ITEM" dialog is confirmed.
     */
    private int removePosition;
    /**
     * Kept so that unregisterBroadcastReceiver removes the same instance that was registered.
     */
    private FragmentBroadcastReceiver receiver;

    public static InternetFragment newInstance() {
        return new InternetFragment();
    }

    @Override
    protected String getFragmentName() {
        return "InternetFragment";
    }

    @Override
    public void registerBroadcastReceiver(FragmentBroadcastReceiver fragmentBroadcastReceiver, IntentFilter intentFilter) {
        receiver = fragmentBroadcastReceiver;
        intentFilter.addAction("com.galrifen.mainframe.callback.action.next");
        intentFilter.addAction("com.galrifen.mainframe.callback.action.back");
        intentFilter.addAction("save.reserve.device");
        intentFilter.addAction("com.galrifen.mainframe.callback.delete.page");

        intentFilter.addAction("open.dialog");

        // Registered on the application context, which is also the context used for unregistering.
        BroadcastReceiverUtils.registerBroadcastReceiver(getApplicationContext(), fragmentBroadcastReceiver, intentFilter);
    }

    @Override
    public void unregisterBroadcastReceiver() {
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
    }

    @Override
    public void onReceive(Intent intent) {

        String action = intent.getAction();

        if (action.equals("com.galrifen.mainframe.callback.action.next")) {
            Bundle bundle = intent.getExtras();
            // Bundle.getInt returns 0 for an absent key, so a broadcast without "page.key" is
            // treated as page value 0.
            int nextPage = bundle.getInt("page.key");

            switch (nextPage) {
                case ConstantClass.InternetIcons.iLan:
                    nextPage(new LanIPPage(getApplicationContext()));
                    break;
                case ConstantClass.InternetIcons.iRange:
                    nextPage(new DHCPPage(getApplicationContext()));
                    break;
                case ConstantClass.InternetIcons.iSelect:
                    nextPage(new InternetSelectDevicePage(getApplicationContext()));
                    break;
                case ConstantClass.SelectedPage.ENTER_MAC_PAGE_INTERNET:
                    // Unlike the other pages, EnterMacPage is built with the activity instead of
                    // the application context.
                    nextPage(new EnterMacPage(MainActivity.getMainActivity(),ConstantClass.SelectedPage.USER_DEFINE_FROM_INTERNET));
                    break;
                case ConstantClass.InternetIcons.iReserve:
                    InternetSelectedData reserveDevice = bundle.getParcelable("select.device");
                    nextPage(new ReservePage(getApplicationContext(),reserveDevice ));
                    break;
                case ConstantClass.InternetIcons.iSetReserve:

                    // setPage is 0 when the push starts from InternetSelectDevicePage and 1 from
                    // any other page, for example ReservePage.
                    int setPage = (!(getCurrentView().getClass() ==  InternetSelectDevicePage.class) ) ? 1 : 0;
                    InternetSelectedData selectedDevice = bundle.getParcelable("select.device");
                    nextPage(new SetReservePage(getApplicationContext(),selectedDevice, setPage));
            }

        } else if (action.equals("com.galrifen.mainframe.callback.action.back")) {
            // The page is popped first, so getCurrentView afterwards returns the page being
            // returned to; an InternetPage is rebuilt through findView.
            previousPage();

            if( getCurrentView().getClass() == InternetPage.class) {
                ((InternetPage)getCurrentView()).findView();
            }

            Bundle bundle = intent.getExtras();
            // The extras may be absent on a back broadcast. Only an ENTER_MAC_PAGE key reloads the
            // page returned to, which is cast to InternetSelectDevicePage.
            if(bundle != null && bundle.getInt("page.key") == ConstantClass.SelectedPage.ENTER_MAC_PAGE) {
                ConstantClass.printForLog(getClass(), "InterFragment page=ENTER_MAC_PAGE");
                ((InternetSelectDevicePage)getCurrentView()).getConfiguration();
            }

        } else if (action.equals("save.reserve.device")) {

            // Pops down to ReservePage, then reloads it only when a "rule.parcelable" extra is
            // present and ReservePage is on top.
            back2SpecificPage(ReservePage.class);
            Bundle bundle = intent.getExtras();
            int fristIndex = bundle.getInt("page.key");

            InternetSelectedData data = bundle.getParcelable("rule.parcelable");
            if(null != data) {
                if(isCurrentView(ReservePage.class)) {
                    ((ReservePage)getCurrentView()).getConfiguration();
                }
            }

        } else if (action.equals("com.galrifen.mainframe.callback.delete.page")) {
            removeHoverPage();

        }
        else if (action.equals("open.dialog")) {
            // Every dialog below is built on the main activity, so nothing is shown without one.
            if (MainActivity.getMainActivity() == null) {
                return;
            } else {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    bundle.getInt("page.key");
                }

                ConstantClass.printForLog(getClass(), " internet OPEN_DIALOG class=" + getCurrentView().getClass().getSimpleName());

                if(isCurrentView(DHCPPage.class)) {
                    new OwnMessageDialog(MainActivity.getMainActivity(), getString(R.string.dhcp_invild_msg), true, () -> {  }).show();
                } else if(isCurrentView(ReservePage.class)) {
                    // For ReservePage this only records the row to delete; no dialog is opened in
                    // this branch.
                    removePosition = bundle.getInt("unknow.xxx");

                } else if(isCurrentView(LanIPPage.class)) {
                    new OwnYesNoDialog(MainActivity.getMainActivity(), MainActivity.getMainActivity().getString(R.string.change_lan_ip_popup), true,
                            (boolean confirm) -> {
                                if (confirm) {
                                    ((LanIPPage)getCurrentView()).setLANIP();
                                }
                            }).show();

                } else if(isCurrentView(EnterMacPage.class)) {
                    new OwnMessageDialog(MainActivity.getMainActivity(), getString(R.string.mac_duplicate), true, () -> {  }).show();
                } else if(isCurrentView(InternetPage.class)) {
                    // When the connect type is 0, the bridge-failure flag chooses between the
                    // bridge_fail dialog and the bridge dialog; any other type gets the
                    // change-to-router dialog. All three confirm with setBridgeMode, checking the
                    // current page again because it may change while the dialog is open.
                    if ( DeviceInformation.getInstance().getInternetData().getnConnectType() == 0) {
                        if(DeviceInformation.getInstance().getInternetData().isBridgeFail()) {

                            new OwnYesNoDialog(MainActivity.getMainActivity(), getResources().getString(R.string.bridge_fail), true,
                                    (boolean confirm) -> {
                                        if (confirm) {
                                            if (isCurrentView(InternetPage.class)) {
                                                ((InternetPage) InternetFragment.this.getCurrentView()).setBridgeMode();
                                            }
                                        }
                                    }).show();
                        } else {
                            OwnYesNoBridgeDialog mYesNoBridgeDialog = new OwnYesNoBridgeDialog(MainActivity.getMainActivity(), true,
                                    (boolean confirm) -> {
                                        if (confirm) {
                                            if (isCurrentView(InternetPage.class)) {
                                                ((InternetPage) InternetFragment.this.getCurrentView()).setBridgeMode();
                                            }
                                        }
                                    });
                            mYesNoBridgeDialog.show();
                        }
                    } else {
                        new OwnYesNoDialog(MainActivity.getMainActivity(),
                                getResources().getString(R.string.change_to_router_popup), true,
                                (boolean confirm) -> {
                                    if (confirm) {
                                        if (isCurrentView(InternetPage.class)) {
                                            ((InternetPage) InternetFragment.this.getCurrentView()).setBridgeMode();
                                        }
                                    }
                                }).show();
                    }
                }

            }

        }
    }

    @Override
    public View getConfigure() {
        ((InternetPage)getCurrentView()).getConfiguration();
        return null;
    }

    @Override
    protected View getInitPage() {
        // InternetPage is the bottom of the page stack.
        return new InternetPage(getApplicationContext());
    }

    @Override
    public void onDialogShow(String tag, Dialog dialog) {

    }

    @Override
    public void onDialogButtonClick(String tag, Dialog dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_POSITIVE:

                // For the bridge and router tags, the dialog is cancelled and setBridgeMode runs
                // only while InternetPage is current; on any other page a positive click leaves
                // the dialog open.
                if(tag.equals("BRIDGE") || tag.equals("BRIDGE_FAIL") || tag.equals("ROUTER")) {
                    if( isCurrentView(InternetPage.class)) {
                        dialog.cancel();
                        if(isCurrentView(InternetPage.class)) {
                            ((InternetPage)getCurrentView()).setBridgeMode();
                        }
                    }
                } else if(tag.equals("RANGE") || tag.equals("RESERVE") ) {
                    dialog.cancel();
                } else if(tag.equals("LANIP")) {
                    dialog.cancel();
                    ((LanIPPage)getCurrentView()).setLANIP();
                } else if(tag.equals("MAC DUPLICATE")) {
                    dialog.cancel();
                } else if(tag.equals("DELETE ITEM")) {
                    ((ReservePage)InternetFragment.this.getCurrentView()).removeItem(removePosition);
                    // removeItem uses the position saved by the most recent "open.dialog"
                    // broadcast received while ReservePage was on top.
                    dialog.cancel();
                }

                break;

            case Dialog.BUTTON_NEGATIVE:
                // A negative click cancels the dialog whatever its tag.
                dialog.cancel();
                break;
        }
    }

    @Override
    public void onDialogItemClick(String tag, Dialog dialog, String item, int position) {

    }

    @Override
    public void onDialogDismiss(String tag) {

    }
}
