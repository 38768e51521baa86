/*
 * Hosts the parental-control pages and drives them through broadcasts rather than direct calls.
 * Pages announce next, back, delete, save and open-dialog actions; onReceive pushes the requested
 * page, refreshes the page revealed by going back, or opens confirmation and message dialogs whose
 * answers call back into the current page. ParentalPage is the first page and the target of save
 * and refresh. The receiver is unregistered both in unregisterBroadcastReceiver and in onDetach.
 * removePosition and dialogShowing carry state from one event to a later dialog callback.
 */
package com.galrifen.menu.parental;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.MainActivity;
import com.galrifen.data.ConstantClass;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.FragmentBroadcastReceiver;
import com.galrifen.menu.home.dataset.PersonalDeviceData;
import com.galrifen.menu.home.page.DeviceNamePage;
import com.galrifen.menu.home.page.PersonalPage;
import com.galrifen.menu.internet.page.EnterMacPage;
import com.galrifen.menu.parental.dataset.ParentalRuleDataSet;
import com.galrifen.menu.parental.dataset.ParentalSelectedData;
import com.galrifen.menu.parental.page.ParentalBlockedServicePage;
import com.galrifen.menu.parental.page.ParentalPage;
import com.galrifen.menu.parental.page.ParentalSchedulePage;
import com.galrifen.menu.parental.page.ParentalSelectDevicePage;
import com.galrifen.menu.qos.dataset.QosSelectedData;
import com.galrifen.menu.qos.page.QosPriorityTypePage;
import com.galrifen.widget.dialog.OwnMessageDialog;
import com.galrifen.widget.dialog.OwnYesNoDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import lib.broadcastreciver.BroadcastReceiverUtils;
import lib.utils.BroadcastUtils;
import lib.widget.dialog.FastDialogListener;

public class ParentalFragment extends BaseFragment implements FastDialogListener {

    /**
     * Kept so the same receiver instance can be unregistered later.
     */
    private FragmentBroadcastReceiver receiver;
    /**
     * Set by onDialogItemClick and cleared by onDialogDismiss; while set, the schedule page's
     * warning popup is not shown.
     */
    private AtomicBoolean dialogShowing = new AtomicBoolean();
    /**
     * Row index from a delete request, held until the user confirms in either the lambda dialog or
     * onDialogButtonClick.
     */
    private int removePosition;

    public static ParentalFragment newInstance() {
        return new ParentalFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected String getFragmentName() {

        return ParentalFragment.class.getSimpleName();
    }

    /**
     * Adds the five actions that onReceive handles, then registers with the application context.
     */
    @Override
    public void registerBroadcastReceiver(FragmentBroadcastReceiver TagReceiver, IntentFilter filter) {
        receiver = TagReceiver;
        filter.addAction("com.galrifen.mainframe.callback.action.next");
        filter.addAction("com.galrifen.mainframe.callback.action.back");
        filter.addAction("com.galrifen.mainframe.callback.delete.page");
        filter.addAction("save.parental.device");
        filter.addAction("open.dialog");
        BroadcastReceiverUtils.registerBroadcastReceiver(getApplicationContext(), receiver, filter);
    }

    @Override
    public void unregisterBroadcastReceiver() {
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        // page.key in the extras picks which page to push; keys with no matching case do nothing,
        // and each case that reads a parcelable skips navigation when it is missing.
        if (action.equals("com.galrifen.mainframe.callback.action.next")) {
            Bundle data = intent.getExtras();
            int pageId = data.getInt("page.key");
            switch (pageId) {
                // Key 99 opens DeviceNamePage for the device under personal.device.
                case 99:
                    PersonalDeviceData personalDevice = data.getParcelable("personal.device");
                    if (personalDevice != null)
                        nextPage(new DeviceNamePage(getApplicationContext(), personalDevice, 1));
                    break;
                case ConstantClass.SelectedPage.ENTER_MAC_PAGE:
                    nextPage(new EnterMacPage(getContext(), ConstantClass.SelectedPage.USER_DEFINE_FROM_PARENTAL));
                    break;
                case ConstantClass.QosPages.PRIORITY_PAGE:
                    QosSelectedData qosSelectedData = data.getParcelable("personal.device");
                    if (qosSelectedData != null)
                        nextPage(new QosPriorityTypePage(getApplicationContext(), qosSelectedData, 1));
                    break;
                case ConstantClass.ParentalPages.DEVICE_SETTING_PAGE:
                    ParentalRuleDataSet ruleDataSet = data.getParcelable("rule.parcelable");
                    if (ruleDataSet != null) {
                        nextPage(new PersonalPage(getApplicationContext(), ruleDataSet, 1));
                    }
                    break;
                case ConstantClass.ParentalPages.PARENTAL_ADD_RULE:
                    nextPage(new ParentalSelectDevicePage(getApplicationContext()));
                    break;
                // ADD keys pass 0 and EDIT keys pass 1 as the last argument to the schedule and
                // blocked-service pages, so one page class serves both.
                case ConstantClass.ParentalPages.TIME_SCHEDULE_PAGE_ADD:
                    ParentalSelectedData scheduled = data.getParcelable("select.device");
                    if (scheduled != null) {
                        nextPage(new ParentalSchedulePage(getApplicationContext(), scheduled, 0));
                    }
                    break;
                case ConstantClass.ParentalPages.TIME_SCHEDULE_PAGE_EDIT:
                    ParentalSelectedData scheduleEdited = data.getParcelable("select.device");
                    if (scheduleEdited != null) {
                        nextPage(new ParentalSchedulePage(getApplicationContext(), scheduleEdited, 1));
                    }
                    break;
                case ConstantClass.ParentalPages.BLOCKED_SERVICE_PAGE_ADD:
                    ParentalSelectedData blocked = data.getParcelable("select.device");
                    if (blocked != null) {
                        nextPage(new ParentalBlockedServicePage(getApplicationContext(), blocked, 0));
                    }
                    break;
                case ConstantClass.ParentalPages.BLOCKED_SERVICE_PAGE_EDIT:
                    ParentalSelectedData edited = data.getParcelable("select.device");
                    if (edited != null) {
                        nextPage(new ParentalBlockedServicePage(getApplicationContext(), edited, 1));
                    }
                    break;
            }
        } else if (action.equals("com.galrifen.mainframe.callback.action.back")) {
            // previousPage runs first, so the checks below see the page now on top, not the one
            // that sent the broadcast.
            previousPage();
            Bundle data = intent.getExtras();
            ConstantClass.printForLog(getClass(), "ACTION_PREVIOUS_PAGE= " + getCurrentView().getClass().getSimpleName());
            if (isCurrentView(ParentalPage.class)) {
                ParentalPage parentalPage = (ParentalPage) getCurrentView();
                parentalPage.getConfiguration();
            } else if (isCurrentView(ParentalSelectDevicePage.class)) {
                if (data != null) {
                    int page = data.getInt("page.key");
                    // A MAC typed on EnterMacPage returns here as a string and becomes an
                    // OTHERS-type device named "Unknown" with 0 as its last value before the
                    // device list is rebuilt.
                    if (page == ConstantClass.SelectedPage.ENTER_MAC_PAGE) {
                        String mac = data.getString("select.device");
                        if (mac != null) {
                            ParentalSelectedData userDefined = new ParentalSelectedData(Definitions.Type.OTHERS, "Unknown", mac, 0);
                            ((ParentalSelectDevicePage) getCurrentView()).reConfiguration(userDefined);
                        }
                    }
                }
            } else if (isCurrentView(PersonalPage.class)) {
                // Extras carry only the values the closed page changed; with no extras at all the
                // basic info is reloaded instead.
                if (data != null) {
                    // -1 means the key is absent; 0 is a real count and is applied.
                    int blockedSCount = data.getInt("blocked.count.key", -1);
                    if (blockedSCount > -1)
                        ((PersonalPage) getCurrentView()).updateBlockedCountView(blockedSCount);
                    int priorityType = data.getInt("priority.type.key", -1);
                    if (priorityType > -1 && isCurrentView(PersonalPage.class))
                        ((PersonalPage) getCurrentView()).updatePrioritySetting(priorityType);
                    // A rename comes back from DeviceNamePage with the renamed device.
                    PersonalDeviceData renamed = data.getParcelable("personal.device");
                    if (renamed != null)
                        ((PersonalPage) getCurrentView()).updateDeviceName(renamed);

                } else {
                    ((PersonalPage) getCurrentView()).updateBasicInfoView();
                }
            }
        } else if (action.equals("com.galrifen.mainframe.callback.delete.page")) {
            removeHoverPage();
        } else if (action.equals("save.parental.device")) {
            // Unwinds to ParentalPage before reading the extras, so the chosen device is set on
            // that page only if it is actually reached.
            back2SpecificPage(ParentalPage.class);
            Bundle data = intent.getExtras();
            ParentalSelectedData selected = data.getParcelable("rule.parcelable");
            if (selected != null && isCurrentView(ParentalPage.class)) {
                ((ParentalPage) getCurrentView()).setParentalDevice(selected);
            }
        } else if (action.equals("open.dialog")) {
            // What open.dialog shows depends on which page is on top.
            if (isCurrentView(ParentalSchedulePage.class)) {
                if (!dialogShowing.get()) {
                    OwnMessageDialog dialog = new OwnMessageDialog(getActivity(), getString(R.string.schedule_least1_popup), true, () -> {
                    });
                    dialog.show();
                }
            } else if (isCurrentView(PersonalPage.class)) {
                Bundle data = intent.getExtras();
                String personal_set = data.getString("personal.set");
                if (personal_set.equals("personal.pause")) {
                    OwnMessageDialog dialog = new OwnMessageDialog(getActivity(), getString(R.string.block_1970_not_work), true, () -> {
                    });
                    dialog.show();
                } else if (personal_set.endsWith(".max")) {
                    // The limit popups, as on the Home tab. Confirming goes where that setting is
                    // made; for parental control that is this tab's rule list.
                    boolean qos = personal_set.equals("personal.qos.max");
                    // personal.qos.max names QoS with limit 10, personal.reserved.max names
                    // reserved IP with 12, and any other .max value names parental control with
                    // 12. Confirming opens fragment 3 for QoS, opens fragment 1 and its reserve
                    // page for reserved IP, or sends a back broadcast here.
                    boolean reserved = personal_set.equals("personal.reserved.max");
                    String name = getString(qos ? R.string.qos : reserved ? R.string.reserved_ip_address : R.string.parental_control);
                    new OwnYesNoDialog(getActivity(), String.format(getString(R.string.things_qos_max_popup), qos ? "10" : "12", name, name),
                            true, (ok) -> {
                        if (ok && qos) {
                            MainActivity.getMainActivity().changeFragment(3);
                        } else if (ok && reserved) {
                            MainActivity.getMainActivity().changeFragment(1);
                            // After changeFragment(1) selects that tab, a next broadcast carrying
                            // the reserve page key asks it to open that page.
                            BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next").putExtra("page.key", ConstantClass.InternetIcons.iReserve)
                                    .broadcast(MainActivity.getMainActivity().getCustomFragmentAdapter().getFragment(1).getContext());
                        } else if (ok) {
                            BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
                        }
                    }).show();
                } else if (isCurrentView(PersonalPage.class)) {
                    // reserve.enable of 0 picks the set message with personal_set filled in; any
                    // other value, or a missing key, picks the release message. Both confirmations
                    // call the same setReserveIPCommand.
                    if (data.getInt("reserve.enable", 1) == 0) {
                        new OwnYesNoDialog(getActivity(), String.format(getResources().getString(R.string.things_set_reserved_ip), personal_set)
                                , true, (ok) -> {
                            if (ok) {
                                ((PersonalPage) getCurrentView()).setReserveIPCommand();
                            }
                        }).show();
                    } else {
                        new OwnYesNoDialog(getActivity(), getResources().getString(R.string.things_release_reserved_ip)
                                , true, (ok) -> {
                            if (ok) {
                                ((PersonalPage) getCurrentView()).setReserveIPCommand();
                            }
                        }).show();
                    }
                }
            } else if (isCurrentView(EnterMacPage.class)) {
                OwnMessageDialog dialog = new OwnMessageDialog(getActivity(), getString(R.string.mac_duplicate), true, () -> {
                });
                dialog.show();
            } else {
                // On any other page, extras mean a delete request for the row in unknow.xxx; no
                // extras means the up_to_20_popup message.
                Bundle data = intent.getExtras();
                if (data != null) {
                    removePosition = data.getInt("unknow.xxx");
                    // The confirm callback casts the current view to ParentalPage, so this branch
                    // expects ParentalPage on top.
                    new OwnYesNoDialog(getActivity(), getActivity().getString(R.string.delete_item), true, (ok) -> {
                        if (ok) {
                            ((ParentalPage)getCurrentView()).removeItem(removePosition);
                        }
                    }).show();
                } else {
                    OwnMessageDialog dialog = new OwnMessageDialog(getActivity(), getString(R.string.up_to_20_popup), true, () -> {
                    });
                    dialog.show();
                }
            }
        }
    }


    @Override
    public void onDialogShow(String tag, Dialog dialog) {

    }

    @Override
    public void onDialogButtonClick(String tag, Dialog dialog, int which) {
        // Button path for tagged dialogs: DELETE ITEM removes the row at removePosition, SET
        // RESERVE calls setReserveIPCommand, and any other tag or the negative button just
        // cancels.
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                if (tag.equals("DELETE ITEM")) {
                    ((ParentalPage) getCurrentView()).removeItem(removePosition);
                    dialog.cancel();
                } else if (tag.equals("SET RESERVE")) {
                    // set reserve ip
                    dialog.cancel();
                    ((PersonalPage) getCurrentView()).setReserveIPCommand();
                } else {
                    dialog.cancel();
                }
                break;
            case Dialog.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
        }
    }

    @Override
    public void onDialogItemClick(String tag, Dialog dialog, String title, int which) {
        dialogShowing.set(true);
    }

    @Override
    public void onDialogDismiss(String tag) {
        dialogShowing.set(false);
    }

    /**
     * Refreshes the current page and returns null; the current view must be a ParentalPage or the
     * cast throws.
     */
    @Override
    public View getConfigure() {
        ((ParentalPage) getCurrentView()).getConfiguration();
        return null;
    }

    @Override
    protected View getInitPage() {
        // The tab starts on ParentalPage, passing 0.
        return new ParentalPage(getApplicationContext(), 0);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
    }
}
