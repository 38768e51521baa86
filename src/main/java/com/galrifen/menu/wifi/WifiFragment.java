/*
 * Hosts the Wi-Fi settings screens, starting from a WiFiPage, and changes pages in response to
 * broadcasts sent by those pages. registerBroadcastReceiver keeps the receiver and subscribes it
 * to the next, back, delete-page, QR-code and open.dialog actions. onReceive maps each action to
 * the nextPage, previousPage, hover-page or dialog calls inherited from BaseFragment. Several
 * branches and the dialog callbacks cast the current view to WiFiPage, so they rely on that page
 * being on top.
 */
package com.galrifen.menu.wifi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.MainActivity;
import com.galrifen.data.ConstantClass;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.FragmentBroadcastReceiver;
import com.galrifen.menu.wifi.page.GuestPasswordPage;
import com.galrifen.menu.wifi.page.PassWordPage;
import com.galrifen.menu.wifi.page.QRCodePage;
import com.galrifen.menu.wifi.page.SSIDPage;
import com.galrifen.menu.wifi.page.WiFiPage;
import com.galrifen.widget.dialog.OwnMessageDialog;
import com.galrifen.widget.dialog.OwnYesNoDialog;

import lib.broadcastreciver.BroadcastReceiverUtils;
import lib.widget.dialog.FastDialogListener;

public class WifiFragment extends BaseFragment implements FastDialogListener {

	/**
	 * Receiver handed in by registerBroadcastReceiver, kept so that unregisterBroadcastReceiver
	 * and onDetach release the same instance.
	 */
	private FragmentBroadcastReceiver receiver;
	private String TAG = "WifiFragment";

	public static WifiFragment newInstance() {
		return new WifiFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected String getFragmentName() {
		return "WiFiFragment";
	}

	@Override
	public void registerBroadcastReceiver(FragmentBroadcastReceiver receiver, IntentFilter intentFilter) {
		this.receiver = receiver;

		intentFilter.addAction("com.galrifen.mainframe.callback.action.next");
		intentFilter.addAction("com.galrifen.mainframe.callback.action.back");
		intentFilter.addAction("com.galrifen.mainframe.callback.delete.page");
		intentFilter.addAction("com.galrifen.mainframe.callback.qrcode.page");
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

		if (action.equals("com.galrifen.mainframe.callback.action.next")) {
			// The page key picks the next page. SSIDPage serves both name keys and is told apart
			// by its second argument, 0 for wName and 1 for wGname. Unknown keys change nothing.
			int pageId = intent.getExtras().getInt("page.key");
			switch (pageId) {
				case ConstantClass.WifiIcons.wName:
					nextPage(new SSIDPage(getApplicationContext(), 0));
					break;
				case ConstantClass.WifiIcons.wPwd:
					nextPage(new PassWordPage(getApplicationContext()));
					break;
				case ConstantClass.WifiIcons.wGname:
					nextPage(new SSIDPage(getApplicationContext(), 1));
					break;
				case ConstantClass.WifiIcons.wGpwd:
					nextPage(new GuestPasswordPage(getApplicationContext()));
					break;
				default:
					break;
			}

		} else if (action.equals("com.galrifen.mainframe.callback.action.back")) {
			previousPage();
			// This is an exact class match, not instanceof, so findView is re-run only when the
			// page returned to is a WiFiPage itself; any other page is left as it is.
			if (getCurrentView().getClass() == WiFiPage.class) {
				((WiFiPage) getCurrentView()).findView();
			}
		} else if (action.equals("com.galrifen.mainframe.callback.delete.page")) {
			removeHoverPage();
		} else if (action.equals("com.galrifen.mainframe.callback.qrcode.page")) {
			// The QR page is added only over a WiFiPage, using the guest SSID and password that
			// page currently holds; on any other page the broadcast is ignored.
			if (getCurrentView().getClass() == WiFiPage.class) {
				WiFiPage wifi = (WiFiPage) getCurrentView();
				addHoverPage(new QRCodePage(getApplicationContext(), wifi.getGuestSSID(), wifi.getGuestPassword()));
			}
		} else if (action.equals("open.dialog")) {

			Bundle data = intent.getExtras();

			if (data != null) {
				// A missing ssid.dialog key reads as 0 and shows the invalid-space message. 2
				// shows the invalid-character message, and any other value, such as 1, is treated
				// as success.
				int diloagId = data.getInt("ssid.dialog", 0);

				if (diloagId == 0) {
					new OwnMessageDialog(MainActivity.getMainActivity(),
							getString(R.string.ssid_invalid_space), true, new OwnMessageDialog.OwnDialogMSGListener() {
						@Override
						public void done() {

						}
					}).show();
				} else if (diloagId == 2) {
					new OwnMessageDialog(MainActivity.getMainActivity(),
							getString(R.string.ssid_invalid_character), true, new OwnMessageDialog.OwnDialogMSGListener() {
						@Override
						public void done() {
						}
					}).show();

				} else {
					new OwnMessageDialog(MainActivity.getMainActivity(),
							getString(R.string.ssid_success_set), false, new OwnMessageDialog.OwnDialogMSGListener() {
						@Override
						public void done() {
							// After success the fragment goes back one step and casts the page
							// then on top to WiFiPage, so this assumes the SSID page was opened
							// straight from it.
							previousPage();
							((WiFiPage) getCurrentView()).findView();
						}
					}).show();
				}
			} else {
				// No extras: ask whether the SSID should be hidden
				new OwnYesNoDialog(MainActivity.getMainActivity(),
						MainActivity.getMainActivity().getString(R.string.hide_ssid_popup), true, confirm -> {
					// Only a confirmed answer sends the hide command; declining does nothing here.
					if (confirm) {
						((WiFiPage) getCurrentView()).setWiFiHideSSIDCommand();
					}
				}).show();
			}
		}
	}

	@Override
	public View getConfigure() {
		((WiFiPage) getCurrentView()).getConfiguration();
		return null;
	}

	@Override
	protected View getInitPage() {
		return new WiFiPage(getApplicationContext());
	}

	@Override
	public void onDialogShow(String tag, Dialog dialog) {

	}

	@Override
	public void onDialogButtonClick(String tag, Dialog dialog, int which) {

		// Positive clicks act by tag: SSID EMPTY only cancels; SSID CHANGED cancels, goes back and
		// re-runs findView on the WiFiPage; HIDE SSID cancels, then sends the hide command. Other
		// tags leave the dialog open. Negative cancels for any tag, and other buttons are ignored.
		switch (which) {

			case DialogInterface.BUTTON_POSITIVE:

				if (tag.equals("SSID EMPTY")) {
					dialog.cancel();
				}
				else if (tag.equals("SSID CHANGED")) {
					dialog.cancel();
					previousPage();
					((WiFiPage) getCurrentView()).findView();
				}
				else if (tag.equals("HIDE SSID")) {
					dialog.cancel();
					((WiFiPage) getCurrentView()).setWiFiHideSSIDCommand();
				}

				break;

			case DialogInterface.BUTTON_NEGATIVE:
				dialog.cancel();
				break;

			default:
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
	public void onDetach() {
		super.onDetach();

		BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
	}
}
