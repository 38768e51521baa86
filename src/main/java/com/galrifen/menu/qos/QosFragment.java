/*
 * Hosts the QoS settings pages in one fragment and moves between them in response to broadcasts.
 * registerBroadcastReceiver subscribes to five actions, and onReceive dispatches on the action to
 * push a page, pop back, show a duplicate-MAC or delete-confirmation dialog, return to the QoS
 * list after a save, or drop a hover page. The delete flow stores the row index from the broadcast
 * in removePosition, which both the yes/no dialog callback and onDialogButtonClick read when
 * calling QosPage.removeDevice. QosPage is the first page shown.
 */
package com.galrifen.menu.qos;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.FragmentBroadcastReceiver;
import com.galrifen.menu.internet.page.EnterMacPage;
import com.galrifen.menu.qos.dataset.QosSelectedData;
import com.galrifen.menu.qos.page.QosPage;
import com.galrifen.menu.qos.page.QosPriorityTypePage;
import com.galrifen.menu.qos.page.QosSelectDevicePage;
import com.galrifen.widget.dialog.OwnMessageDialog;
import com.galrifen.widget.dialog.OwnYesNoDialog;

import lib.broadcastreciver.BroadcastReceiverUtils;
import lib.widget.dialog.FastDialogListener;

public class QosFragment extends BaseFragment implements FastDialogListener {

    public static QosFragment newInstance() {
        return new QosFragment();
    }

    /**
     * Kept so the same receiver instance can be unregistered later, both in
     * unregisterBroadcastReceiver and in onDetach.
     */
    private FragmentBroadcastReceiver receiver;
    /**
     * Row index taken from the last delete request; it is read after the user answers, so it must
     * still hold when the dialog is confirmed.
     */
    private int removePosition;

    @Override
    protected String getFragmentName() {
        return "QosFragment";
    }

    @Override
    public void registerBroadcastReceiver(FragmentBroadcastReceiver receiverCallBack, IntentFilter intentFilter) {
        receiver = receiverCallBack;
        intentFilter.addAction("com.galrifen.mainframe.callback.action.next");
        intentFilter.addAction("com.galrifen.mainframe.callback.action.back");
        intentFilter.addAction("open.dialog");
        intentFilter.addAction("save.qos.device");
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
        if (action.equals("com.galrifen.mainframe.callback.action.next")) {
            Bundle extras = intent.getExtras();
            int anInt = extras.getInt("page.key"); // get the key
            QosSelectedData data;
            // The page key chooses the next page; keys not listed leave the current page in place.
            switch (anInt) {
                case ConstantClass.SelectedPage.ENTER_MAC_PAGE:
                    nextPage(new EnterMacPage(getContext(), ConstantClass.SelectedPage.USER_DEFINE_FROM_QOS));
                    break;

                case 301:
                    nextPage(new QosSelectDevicePage(getApplicationContext()));
                    break;

                case ConstantClass.QosPages.PRIORITY_PAGE:
                    // The device picked on the previous page travels as a parcelable and seeds the
                    // priority page.
                    data = extras.getParcelable("select.device");
                    nextPage(new QosPriorityTypePage(getApplicationContext(), data, 0));
                    break;
            }
        } else if (action.equals("com.galrifen.mainframe.callback.action.back")) {
            // Popping first makes getCurrentView return the page underneath, which for a return
            // from the MAC entry page is cast to QosSelectDevicePage.
            previousPage();
            Bundle extras = intent.getExtras();
            if(extras != null){
                int anInt = extras.getInt("page.key"); // get the key

                if(anInt == ConstantClass.SelectedPage.ENTER_MAC_PAGE){
                    String macOrManualType = extras.getString("select.device");// get the extra data
                    // A typed MAC becomes a device of type OTHERS named "Unknown"; without one the
                    // selection page only reloads its configuration.
                    if(macOrManualType != null) {
                        QosSelectedData data = new QosSelectedData(Definitions.Type.OTHERS, "Unknown", macOrManualType, 0);
                        ((QosSelectDevicePage) getCurrentView()).reConfiguration(data);
                    }
                    else ((QosSelectDevicePage) getCurrentView()).getConfiguration();
                }
            }
        } else if (action.equals("open.dialog")) {
            // The same action serves two dialogs: on the MAC entry page it reports a duplicate
            // MAC, elsewhere it asks to delete the row whose index came with the broadcast.
            if(isCurrentView(EnterMacPage.class)){
                new OwnMessageDialog(getActivity(), getString(R.string.mac_duplicate), true, () -> {
                }).show();
            } else {
                removePosition = intent.getExtras().getInt("unknow.xxx");
                new OwnYesNoDialog(getActivity(), getResources().getString(R.string.delete_item),
                        true, answer -> {
                    if (answer) ((QosPage) getCurrentView()).removeDevice(removePosition);
                }).show();
            }
        } else if (action.equals("save.qos.device")) {
            // Returning to the QoS list happens before the check, so the saved rule is applied
            // only if that page is now current.
            back2SpecificPage(QosPage.class);
            Bundle extras = intent.getExtras();
            QosSelectedData data = extras.getParcelable("rule.parcelable");
            if (data != null && isCurrentView(QosPage.class)) {
                ((QosPage) getCurrentView()).setQosDevice(data, true);
            }
        } else if (action.equals("com.galrifen.mainframe.callback.delete.page")) {
            removeHoverPage();
        }
    }

    @Override
    public View getConfigure() {
        // Lets a current page that implements OverTheAir reload its settings; the method always
        // returns null.
        if (getCurrentView() instanceof OverTheAir) {
            ((OverTheAir) getCurrentView()).getConfiguration();
        }
        return null;
    }

    @Override
    protected View getInitPage() {
        return new QosPage(getApplicationContext(), 0);
    }

    @Override
    public void onDialogShow(String tag, Dialog dialog) {

    }

    @Override
    public void onDialogButtonClick(String tag, Dialog dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Only a positive answer on the DELETE-tagged dialog removes a row, and only while
                // QosPage is showing; other positive and all negative answers just cancel.
                if (tag.equals("DELETE")) {
                    if (isCurrentView(QosPage.class)) {
                        ((QosPage) getCurrentView()).removeDevice(removePosition);
                        dialog.cancel();
                    }
                } else {
                    dialog.cancel();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
        }
    }

    @Override
    public void onDialogDismiss(String tag) {

    }

    @Override
    public void onDialogItemClick(String tag, Dialog dialog, String item, int which) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
    }
}
