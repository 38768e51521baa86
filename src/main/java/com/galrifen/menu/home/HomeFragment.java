/*
 * Hosts the home tab as a stack of page views that local broadcasts push, pop and update.
 * registerBroadcastReceiver adds this fragment's action strings to the filter, and onReceive
 * dispatches on the action. "next" pushes a page chosen by "page.key". "back" pops a page and
 * refreshes the one that becomes current. "open.dialog" shows a popup chosen by the current page.
 * The "save" actions unwind to a list page and hand it the saved item. The fields
 * delete_slave_index and removePosition carry a value from the broadcast that opens a dialog to
 * that dialog's confirm handler, either a lambda or onDialogButtonClick.
 */
package com.galrifen.menu.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.MainActivity;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.FragmentBroadcastReceiver;
import com.galrifen.menu.home.dataset.ConnectedDevice;
import com.galrifen.menu.home.dataset.PersonalDeviceData;
import com.galrifen.menu.home.page.AddDonePage;
import com.galrifen.menu.home.page.AddFailPage;
import com.galrifen.menu.home.page.AddSearchPage;
import com.galrifen.menu.home.page.AddStartPage;
import com.galrifen.menu.home.page.AddSuccessPage;
import com.galrifen.menu.home.page.DeviceNamePage;
import com.galrifen.menu.home.page.HomePage;
import com.galrifen.menu.home.page.PersonalPage;
import com.galrifen.menu.home.page.ThingsPage;
import com.galrifen.menu.internet.dataset.InternetSelectedData;
import com.galrifen.menu.internet.page.InternetSelectDevicePage;
import com.galrifen.menu.internet.page.ReservePage;
import com.galrifen.menu.internet.page.SetReservePage;
import com.galrifen.menu.parental.dataset.ParentalSelectedData;
import com.galrifen.menu.parental.page.ParentalBlockedServicePage;
import com.galrifen.menu.parental.page.ParentalSchedulePage;
import com.galrifen.menu.qos.dataset.QosSelectedData;
import com.galrifen.menu.qos.page.QosPage;
import com.galrifen.menu.qos.page.QosPriorityTypePage;
import com.galrifen.menu.qos.page.QosSelectDevicePage;
import com.galrifen.widget.dialog.OwnMessageDialog;
import com.galrifen.widget.dialog.OwnYesNoDialog;

import lib.broadcastreciver.BroadcastReceiverUtils;
import lib.utils.BroadcastUtils;
import lib.widget.dialog.FastDialogListener;

/**
 * Page navigation (nextPage, previousPage, back2SpecificPage, removeHoverPage) and current-page
 * checks come from BaseFragment. This class only decides which page to build or update for each
 * broadcast.
 */
public class HomeFragment extends BaseFragment implements FastDialogListener {
    /**
     * Kept so unregisterBroadcastReceiver and onDetach remove the same instance that was
     * registered.
     */
    private FragmentBroadcastReceiver receiver;
    /**
     * 1-based slave position from "delete.index". Readers subtract 1 to index the slave list, so
     * delete.index 2 reads getSlaver().get(1).
     */
    private int delete_slave_index;
    /**
     * List position from "unknow.xxx", stored so the QosPage delete confirmation can use it after
     * the broadcast has been handled.
     */
    private int removePosition;
    /**
     * The HomePage most recently built by getInitPage or getHomePage; the hMain branch reloads its
     * configuration right after pushing it.
     */
    private HomePage mHomePage;
    /**
     * A new fragment with no arguments; all state is set up later through the page callbacks.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected String getFragmentName() {
        return "HomeFragment";
    }

    /**
     * Adds nine actions to the caller's filter and registers through BroadcastReceiverUtils with
     * the application context. unregisterBroadcastReceiver and onDetach use that same context.
     */
    @Override
    public void registerBroadcastReceiver(FragmentBroadcastReceiver receiver, IntentFilter intentFilter) {
        this.receiver = receiver;
        intentFilter.addAction("drag.background");
        intentFilter.addAction("com.galrifen.mainframe.callback.action.next");
        intentFilter.addAction("com.galrifen.mainframe.callback.action.back");
        intentFilter.addAction("com.galrifen.mainframe.callback.delete.page");
        intentFilter.addAction("com.galrifen.dragupdate");
        intentFilter.addAction("open.dialog");
        intentFilter.addAction("save.qos.device");
        intentFilter.addAction("save.reserve.device");
        intentFilter.addAction("activity.finish");
        // Registration happens after every action is added, so the receiver matches the complete
        // set.
        BroadcastReceiverUtils.registerBroadcastReceiver(getApplicationContext(), receiver, intentFilter);
    }

    @Override
    public void unregisterBroadcastReceiver() {
        // Removes the receiver stored by registerBroadcastReceiver; it relies on that method
        // having run first.
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
    }

    @Override
    public void onReceive(Intent intent) {
        // Each branch below compares this string with equals on a literal, so the intent must
        // carry an action.
        String action = intent.getAction();
        if(action.equals("activity.finish")) {
            // Finishes the whole hosting activity, not just this fragment.
            MainActivity.getMainActivity().finish();
        } else if(action.equals("drag.background")) {
            Bundle bundle = intent.getExtras();
            bundle.getInt("get.offset");

        } else if(action.equals("com.galrifen.mainframe.callback.action.next")) {
            // Every "next" case builds its page with the application context and pushes it. A
            // page.key that matches no case is ignored by the default branch.
            Bundle bundle = intent.getExtras();
            int pageid = bundle.getInt("page.key");
            switch (pageid) {
                case ConstantClass.HomeIcons.hMore:
                    nextPage(new ThingsPage(getApplicationContext()));
                    break;
                case ConstantClass.HomeIcons.hPersonal: {
                    // The same "personal.device" key is read here as a ConnectedDevice, but in the
                    // hName case as a PersonalDeviceData, so the sender must parcel the type that
                    // matches the page.key.
                    ConnectedDevice connectedDevice = bundle.getParcelable("personal.device");
                    nextPage(new PersonalPage(getApplicationContext(), connectedDevice, ConstantClass.PersonalType.THINGS));
                }
                    break;
                case ConstantClass.HomeIcons.hName: {
                    PersonalDeviceData personalDeviceData = bundle.getParcelable("personal.device");
                    nextPage(new DeviceNamePage(getApplicationContext(), personalDeviceData, ConstantClass.PersonalType.THINGS));
                }
                    break;
                case ConstantClass.HomeIcons.hAddStart:
                    nextPage(new AddStartPage(getApplicationContext()));
                    break;
                case ConstantClass.HomeIcons.hsearch:
                    nextPage(new AddSearchPage(getApplicationContext()));
                    break;
                case ConstantClass.HomeIcons.hAddSuccess:
                    // findView is called after nextPage, so getCurrentView already returns the new
                    // page and the cast holds.
                    nextPage(new AddSuccessPage(getApplicationContext()));
                    ((AddSuccessPage) getCurrentView()).findView();
                    break;
                case ConstantClass.HomeIcons.hAddFail:
                    nextPage(new AddFailPage(getApplicationContext()));
                    ((AddFailPage) getCurrentView()).findView();
                    break;
                case ConstantClass.HomeIcons.hdone: {
                    // A missing "slave.index" falls back to 0.
                    int index = bundle.getInt("slave.index", 0);
                    nextPage(new AddDonePage(getApplicationContext(), index));
                }
                    break;
                case ConstantClass.HomeIcons.hMain: {
                    // A missing "add.done" becomes "0". Only "99" rebuilds the keyless initial
                    // page; any other value builds a HomePage with that key.
                    String key = bundle.getString("add.done", "0");
                    ConstantClass.printForLog(getClass(), "hMain ADD_DONE=" + key);
                    if(key.equals("99")) {
                        nextPage(getInitPage());
                    } else {
                        nextPage(getHomePage(key));
                        // Calls mHomePage rather than getCurrentView, because getHomePage has just
                        // assigned it.
                        mHomePage.getConfiguration();
                    }
                    }
                    break;
                case ConstantClass.InternetIcons.iSelect: {
                    nextPage(new InternetSelectDevicePage(getApplicationContext()));
                }
                    break;
                case ConstantClass.HomeIcons.reserverd: {
                    InternetSelectedData selectedData = bundle.getParcelable("select.device");
                    nextPage(new ReservePage(getApplicationContext(), selectedData));
                }
                    break;
                case ConstantClass.InternetIcons.iSetReserve: {
                    // Evaluated before nextPage, so getCurrentView is still the page being left.
                    // Coming from InternetSelectDevicePage gives 0; any other page gives 1.
                    int invoke = ((getCurrentView().getClass() == InternetSelectDevicePage.class) ? 0 : 1);
                    InternetSelectedData selectedData = bundle.getParcelable("select.device");
                    nextPage(new SetReservePage(getApplicationContext(), selectedData, invoke));
                }
                    break;
                case ConstantClass.QosPages.PRIORITY_PAGE: {
                    // A device handed over from the personal page opens the priority page in edit mode
                    QosSelectedData qosSelectedData = bundle.getParcelable("personal.device");
                    // Logs whether the personal-page handoff is absent before choosing between
                    // edit and add mode.
                    ConstantClass.printForLog(getClass(), "PRIORITY_PAGE selected null?" + (qosSelectedData == null));
                    if(qosSelectedData != null) {
                        nextPage(new QosPriorityTypePage(getApplicationContext(), qosSelectedData, ConstantClass.PageMode.EDIT));
                    } else {
                        // The add-mode path reads "select.device" and passes it on even if it is
                        // absent.
                        QosSelectedData selected = bundle.getParcelable("select.device");
                        nextPage(new QosPriorityTypePage(getApplicationContext(), selected, ConstantClass.PageMode.ADD));
                    }
                }
                    break;
                case ConstantClass.ParentalPages.TIME_SCHEDULE_PAGE_EDIT: {
                    // Both parental edit pages open only when "select.device" is present;
                    // otherwise the broadcast does nothing.
                    ParentalSelectedData selectedData = bundle.getParcelable("select.device");
                    if(selectedData != null) {
                        nextPage(new ParentalSchedulePage(getApplicationContext(), selectedData, ConstantClass.PageMode.EDIT));
                    }
                }
                    break;
                case ConstantClass.ParentalPages.BLOCKED_SERVICE_PAGE_EDIT: {
                    ParentalSelectedData selectedData = bundle.getParcelable("select.device");
                    if(selectedData != null) {
                        nextPage(new ParentalBlockedServicePage(getApplicationContext(), selectedData, ConstantClass.PageMode.EDIT));
                    }
                }
                    break;
                default:
                    break;
            }

        }  else if(action.equals("com.galrifen.mainframe.callback.action.back")) {
            // The page is popped first, so every isCurrentView check below refers to the page now
            // shown. Extras may be null on this action.
            previousPage();
            Bundle bundle = intent.getExtras();
            if(isCurrentView(HomePage.class)) {
                ((HomePage) getCurrentView()).getConfiguration();
            } else if(isCurrentView(PersonalPage.class)) {
                if(bundle != null) {
                    // -1 is the absence marker, so 0 is still applied. For example,
                    // priority.type.key 2 leads to updatePrioritySetting(2).
                    int type = bundle.getInt("priority.type.key", -1);
                    if(type > -1 && isCurrentView(PersonalPage.class)) {
                        ((PersonalPage) getCurrentView()).updatePrioritySetting(type);
                    }
                    // Uses the same -1 absence rule as the priority type, so a count of 0 still
                    // refreshes the blocked-count view.
                    int blocked_count = bundle.getInt("blocked.count.key", -1);
                    if(blocked_count > -1) {
                        ((PersonalPage) getCurrentView()).updateBlockedCountView(blocked_count);
                    }
                    // A returned PersonalDeviceData means the name page was left with a name to
                    // show.
                    PersonalDeviceData data = bundle.getParcelable("personal.device");
                    if(data != null) {
                        ((PersonalPage) getCurrentView()).updateDeviceName(data);
                    }
                } else {
                    ((PersonalPage) getCurrentView()).updateBasicInfoView();
                }
                ((PersonalPage) getCurrentView()).getConfiguration();
            } else if(isCurrentView(QosSelectDevicePage.class)) {
                // Only a return from the MAC entry page is handled; it carries the typed MAC
                // address under "select.device".
                if(bundle != null) {
                    int type = bundle.getInt("page.key");
                    if(type == ConstantClass.SelectedPage.ENTER_MAC_PAGE) {
                        String mac = bundle.getString("select.device");
                        if(mac != null) {
                            // Wraps the bare MAC in a QosSelectedData of type OTHERS with the name
                            // "Unknown" and 0 as the last argument, so the selection page can
                            // treat it like a listed device.
                            QosSelectedData data = new QosSelectedData(Definitions.Type.OTHERS, "Unknown", mac, 0);
                            ((QosSelectDevicePage) getCurrentView()).reConfiguration(data);
                        }
                    }
                }
            } else if(isCurrentView(InternetSelectDevicePage.class)) {
                if(bundle != null) {
                    int type = bundle.getInt("page.key");
                    if(type == ConstantClass.SelectedPage.ENTER_MAC_PAGE) {
                        // The address itself is not passed on; its presence only triggers a reload
                        // of the selection page's configuration.
                        String address = bundle.getString("select.device");
                        if(address != null) {
                            ((InternetSelectDevicePage) getCurrentView()).getConfiguration();
                        }
                    }
                }
            }
            else if(isCurrentView(ThingsPage.class)) {
                ((ThingsPage) getCurrentView()).getConfiguration();
            }
        } else if(action.equals("com.galrifen.mainframe.callback.delete.page")) {
            // Drops the top page without the refresh that the back action performs.
            removeHoverPage();
        } else if(action.equals("com.galrifen.dragupdate")) {
            // Reloads the device list on the home or things page. A drag update on any other page
            // is ignored.
            if(isCurrentView(HomePage.class)) {
                ((HomePage) getCurrentView()).GetDeviceListData();
            } else if(isCurrentView(ThingsPage.class)) {
                ((ThingsPage) getCurrentView()).GetConnectedListCommand();
            }
        } else if(action.equals("open.dialog")) {
            if(isCurrentView(PersonalPage.class)) {
                // On the personal page this action must carry extras with "personal.set"; its
                // value picks the popup.
                Bundle bundle = intent.getExtras();
                String name = bundle.getString("personal.set");
                if(name.equals("personal.pause")) {
                    // A message-only popup whose close callback does nothing.
                    OwnMessageDialog dialog = new OwnMessageDialog(MainActivity.getMainActivity(), getString(R.string.block_1970_not_work), false,
                            () -> {
                            });
                    dialog.show();
                }else if(name.equals("personal.qos.max")) {
                    // The popup text is formatted with the literal 10 and the QoS label twice.
                    // Confirming switches to fragment 3 so the user can manage the existing
                    // entries.
                    OwnYesNoDialog dialog = new OwnYesNoDialog(MainActivity.getMainActivity(), String.format(getString(R.string.things_qos_max_popup), String.valueOf(10), getString(R.string.qos), getString(R.string.qos)), true, confirm -> {
                        if(confirm) {
                            MainActivity.getMainActivity().changeFragment(3);
                        }
                    });
                    dialog.show();
                } else if(name.equals("personal.reserved.max")) {
                    // Confirming switches to fragment 1, then sends a "next" broadcast with
                    // iReserve through that fragment's context so it opens its reserve page.
                    OwnYesNoDialog dialog = new OwnYesNoDialog(MainActivity.getMainActivity(), String.format(getString(R.string.things_qos_max_popup), String.valueOf(12), getString(R.string.reserved_ip_address), getString(R.string.reserved_ip_address)), true, confirm -> {
                        if(confirm) {
                            MainActivity.getMainActivity().changeFragment(1);
                            BroadcastUtils.onBroadcast()
                                    .setAction("com.galrifen.mainframe.callback.action.next")
                                    .putExtra("page.key", ConstantClass.InternetIcons.iReserve)
                                    .broadcast(MainActivity.getMainActivity().getCustomFragmentAdapter().getFragment(1).getContext());
                        }
                    });
                    dialog.show();
                } else if(name.equals("personal.blocked.max")) {
                    // Uses the same popup template as the QoS limit, with 12 and the
                    // parental-control label; confirming switches to fragment 4.
                    OwnYesNoDialog dialog = new OwnYesNoDialog(MainActivity.getMainActivity(), String.format(getString(R.string.things_qos_max_popup), String.valueOf(12), getString(R.string.parental_control), getString(R.string.parental_control)), true, confirm -> {
                        if(confirm) {
                            MainActivity.getMainActivity().changeFragment(4);
                        }
                    });
                    dialog.show();
                } else {
                    // A missing "reserve.enable" defaults to 1, which shows the release dialog;
                    // only an explicit 0 shows the set dialog with the device's IP.
                    int action_value = bundle.getInt("reserve.enable", 1);
                    if(action_value == 0) {
                        OwnYesNoDialog dialog = new OwnYesNoDialog(MainActivity.getMainActivity(), String.format(getResources().getString(R.string.things_set_reserved_ip), name), true, confirm -> {
                            if(confirm) {
                                ((PersonalPage) getCurrentView()).setReserveIPCommand();
                            }
                        });
                        dialog.show();
                    } else {
                        // The set and the release confirmations both call setReserveIPCommand;
                        // only the message differs.
                        OwnYesNoDialog dialog = new OwnYesNoDialog(MainActivity.getMainActivity(), getResources().getString(R.string.things_release_reserved_ip), true, confirm -> {
                           if(confirm) {
                               ((PersonalPage) getCurrentView()).setReserveIPCommand();
                           }
                        });
                        dialog.show();
                    }
                }
            } else if(isCurrentView(HomePage.class)) {
                Bundle bundle = intent.getExtras();
                // On the home page, "slave.delete" picks between the bridge-mode refusal and a
                // removal confirmation.
                String type = bundle.getString("slave.delete");
                if(type.equals("bridge.delete")) {
                    OwnMessageDialog dialog = new OwnMessageDialog(MainActivity.getMainActivity(), getString(R.string.cannot_remove_in_bridge), false,
                            ()-> {
                    });
                    dialog.show();
                } else if(type.equals("dynamic.delete")) {
                    OwnYesNoDialog dialog = new OwnYesNoDialog(MainActivity.getMainActivity(), getResources().getString(R.string.remove_quantum), true, value -> {
                        // The page is checked again because the user may have navigated away while
                        // the dialog was open.
                        if(value && (getCurrentView() instanceof HomePage)) {
                            // Model name and serial are looked up in the shared slave list at
                            // position delete_slave_index - 1, read when the user confirms.
                            String modelName = DeviceInformation.getInstance().getMasterSlaveData().getSlaver().get(delete_slave_index - 1).getModelName();
                            String serial = DeviceInformation.getInstance().getMasterSlaveData().getSlaver().get(delete_slave_index - 1).getSerialNum();
                            ((HomePage) getCurrentView()).removeItem(delete_slave_index, modelName, serial);
                        }
                    });
                    dialog.show();
                }
                // Assigned after dialog.show(), which works because the confirm callback only runs
                // later on a tap and then sees this value. A missing key gives 0.
                delete_slave_index = bundle.getInt("delete.index", 0);
            } else if(isCurrentView(ParentalSchedulePage.class)) {
                // Shows the at-least-one-schedule popup for any open.dialog broadcast while the
                // schedule page is current.
                OwnMessageDialog dialog = new OwnMessageDialog(MainActivity.getMainActivity(), getString(R.string.schedule_least1_popup), true,
                        ()-> {
                        });
                dialog.show();
            }
            // This is a separate if, not part of the chain above, so it runs after any
            // page-specific branch. On QosPage it always offers deletion; on any other page but
            // the schedule page (which has its own popup above), an intent without extras shows
            // the up-to-20 popup.
            if(isCurrentView(QosPage.class)) {
                Bundle bundle = intent.getExtras();
                // Stored in the field so both the lambda below and the "DELETE" tag path in
                // onDialogButtonClick remove the same position.
                removePosition = bundle.getInt("unknow.xxx");
                OwnYesNoDialog dialog = new OwnYesNoDialog(MainActivity.getMainActivity(), getResources().getString(R.string.delete_item), true, confirm -> {
                        // Confirm removes the item only if QosPage is still on screen when the
                        // button is pressed.
                        if(isCurrentView(QosPage.class) && confirm) {
                            ((QosPage) getCurrentView()).removeDevice(removePosition);
                        }
                });
                dialog.show();
            } else if (intent.getExtras() == null && !isCurrentView(ParentalSchedulePage.class)) {
                OwnMessageDialog dialog = new OwnMessageDialog(MainActivity.getMainActivity(), getString(R.string.up_to_20_popup), true,
                        ()-> {
                        });
                dialog.show();
            }
        } else if(action.equals("save.qos.device")) {
            // Unwinds the stack to QosPage before reading the result, so the saved rule goes to
            // the list page and not the editor that sent it.
            back2SpecificPage(QosPage.class);
            Bundle bundle = intent.getExtras();
            QosSelectedData selectedData = bundle.getParcelable("rule.parcelable");
            if(selectedData != null) {
                // If QosPage was not in the stack, the current view fails this check and the data
                // is dropped.
                if(isCurrentView(QosPage.class)) {
                    ((QosPage)getCurrentView()).setQosDevice(selectedData, true);
                }
            }
        } else if(action.equals("save.reserve.device")) {
            // Same unwind for reservations. "page.key" names the page the save came from, and that
            // choice sets the boolean passed to setReserveDevice.
            back2SpecificPage(ReservePage.class);
            Bundle bundle = intent.getExtras();
            int key_page = bundle.getInt("page.key");
            InternetSelectedData selectedData = bundle.getParcelable("rule.parcelable");
            if(selectedData != null) {
                if(isCurrentView(ReservePage.class)) {
                    // iReserve passes false and iSelect passes true; any other key leaves the
                    // ReservePage unchanged.
                    switch (key_page) {
                        case ConstantClass.InternetIcons.iReserve:
                            ((ReservePage)getCurrentView()).setReserveDevice(selectedData, false);
                            break;
                        case ConstantClass.InternetIcons.iSelect:
                            ((ReservePage)getCurrentView()).setReserveDevice(selectedData, true);
                            break;
                    }

                }
            }
        }

    }


    @Override
    public void onDialogShow(String tag, Dialog dialog) {

    }

    @Override
    public void onDialogButtonClick(String tag, Dialog dialog, int which) {
        // Handles FastDialogListener dialogs by tag. The positive branches repeat what the
        // onReceive lambdas do for matching popups. Negative only cancels, and any other button
        // does nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if(tag.equals("1970 ERROR")) {
                    dialog.cancel();
                } else if(tag.equals("DYNAMIC REMOVE SLAVE")) {
                    dialog.cancel();
                    if((getCurrentView() instanceof HomePage)) {
                        // Uses the same 1-based delete_slave_index lookup as the dynamic-delete
                        // lambda, so that field must be set before this dialog is confirmed.
                        String modelName = DeviceInformation.getInstance().getMasterSlaveData().getSlaver().get(delete_slave_index - 1).getModelName();
                        String serial = DeviceInformation.getInstance().getMasterSlaveData().getSlaver().get(delete_slave_index - 1).getSerialNum();
                        ((HomePage) getCurrentView()).removeItem(delete_slave_index, modelName, serial);
                    }
                } else if(tag.equals("BRIDGE REMOVE SLAVE")) {
                    dialog.cancel();
                } else if(tag.equals("SET RESERVE")) {
                    dialog.cancel();
                    ((PersonalPage) getCurrentView()).setReserveIPCommand();
                } else if(tag.equals("QosMAX")) {
                    dialog.cancel();
                    MainActivity.getMainActivity().changeFragment(3);
                } else if(tag.equals("ReservedMAX")) {
                    dialog.cancel();
                    MainActivity.getMainActivity().changeFragment(1);
                    // As in the onReceive lambda, the fragment switch comes first and the "next"
                    // broadcast goes through the context of fragment 1.
                    BroadcastUtils.onBroadcast()
                            .setAction("com.galrifen.mainframe.callback.action.next")
                            .putExtra("page.key", ConstantClass.InternetIcons.iReserve)
                            .broadcast(MainActivity.getMainActivity().getCustomFragmentAdapter().getFragment(1).getContext());
                } else if(tag.equals("BlockedMAX")) {
                    dialog.cancel();
                    MainActivity.getMainActivity().changeFragment(4);
                } else if(tag.equals("DELETE")) {
                    // The dialog is cancelled only when the deletion runs; on any other page the
                    // "DELETE" dialog is left open.
                    if(isCurrentView(QosPage.class)) {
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
    public void onDialogItemClick(String tag, Dialog dialog, String title, int which) {

    }

    @Override
    public void onDialogDismiss(String tag) {

    }

    @Override
    public View getConfigure() {
        // Logs the class of the current page, then asks it to reload if it implements OverTheAir;
        // other pages are left untouched. It always returns null.
        ConstantClass.printForLog(getClass(), "getConfigure page=" + getCurrentView().getClass().getSimpleName());
        if(getCurrentView() instanceof OverTheAir) {
            ((OverTheAir) getCurrentView()).getConfiguration();
        }
        return null;
    }

    @Override
    protected View getInitPage() {
        // Builds the keyless HomePage and records it in mHomePage; the hMain branch also uses this
        // when "add.done" is "99".
        mHomePage = new HomePage(getApplicationContext());
        return mHomePage;
    }

    protected View getHomePage(String key) {
        // Same as getInitPage, but passes the "add.done" key through to the HomePage constructor.
        mHomePage = new HomePage(getApplicationContext(), key);
        return mHomePage;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the stored receiver here as well, so detaching the fragment stops broadcast
        // delivery even if unregisterBroadcastReceiver was not called.
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
    }
}
