/*
 * Edits the guest Wi-Fi password. findView takes the WiFIData from DeviceInformation, shows its
 * guest password, then attaches a watcher and a 63-character input filter; the watcher offers Save
 * only for a changed value of 8 or more characters. Save sends a SetWiFiCommand wrapped in a
 * waiting page, and on a success response it broadcasts the back action, which WifiFragment turns
 * into previousPage. Both title buttons likewise only broadcast actions for the hosting fragment.
 */
package com.galrifen.menu.wifi.page;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.wifi.SetWiFiCommand;
import com.galrifen.json.v2.ResultData;
import com.galrifen.json.wifi.WiFIData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyInputFiler;
import com.galrifen.utils.EasyUtils;

import java.util.Random;

import lib.utils.BroadcastUtils;

public class GuestPasswordPage extends BasePage implements View.OnClickListener {

	private EditText wifi_guest_pwd_edit;
	private TextView wifi_guest_pwd_save_btn, guest_password_tip;
	/**
	 * Wi-Fi settings taken in findView. The watcher and Save compare against its guest password,
	 * and a save with result 0 writes the new value back into it.
	 */
	private WiFIData wiFIData;
	private SetWiFiCommand setWiFiCommand;
	private String TAG = "PassWordPagePage";

	public GuestPasswordPage(Context context) {
		super(context);
		init();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wifi_guest_pwd;
	}

	@Override
	protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {

		titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));

		EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
		EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);

		titleText.setText(R.string.login_pwd);
	}

	@Override
	protected void onBackgroundChangeImp(View rootView) {
		rootView.setBackground(null);
	}

	@Override
	public void onRemoveTopBarChanger() {

	}

	@Override
	public void findView() {
		wiFIData = DeviceInformation.getInstance().getWiFIData();
		wifi_guest_pwd_save_btn = (TextView) findViewById(R.id.wifi_guest_pwd_save_btn);
		wifi_guest_pwd_edit = (EditText) findViewById(R.id.wifi_guest_pwd_edit);

		wifi_guest_pwd_save_btn.setOnClickListener(this);
		guest_password_tip = (TextView) findViewById(R.id.guest_password_tip);

		// The text is set before the watcher and filter are attached, so loading it triggers no
		// visibility change and the stored value is not cut by the filter; the tip and Save start
		// as the layout defines them.
		wifi_guest_pwd_edit.setText(wiFIData.getStrGuestPwd());
		setTextLister();
		// Caps typed input at 63 characters, the upper bound paired with the 8-character minimum
		// the watcher enforces.
		EasyInputFiler passwordFilter = new EasyInputFiler.Builder()
				.setMaxLength(63)
				.setFilterType(3)
				.build();
		wifi_guest_pwd_edit.setFilters(new InputFilter[]{passwordFilter});
	}

	private void setTextLister() {
		wifi_guest_pwd_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Length 8 or more and different from the stored value shows Save. Lengths 1 to 7,
				// e.g. "abc", hide Save and show the short warning. Empty text, or unchanged text
				// of 8 or more, hides Save and shows the general tip.
				if (wifi_guest_pwd_edit.getText().toString().length() >= 8
						&& !wifi_guest_pwd_edit.getText().toString().equals(wiFIData.getStrGuestPwd())) {
					wifi_guest_pwd_save_btn.setVisibility(View.VISIBLE);
					guest_password_tip.setVisibility(View.GONE);
				} else {
					if (wifi_guest_pwd_edit.getText().toString().length() > 0 && wifi_guest_pwd_edit.getText().toString().length() < 8) {
						wifi_guest_pwd_save_btn.setVisibility(View.GONE);
						guest_password_tip.setText(R.string.password_short);
						guest_password_tip.setVisibility(View.VISIBLE);
						// The short-password warning uses paintTextColor, while the general tip
						// below uses mainTextColor, so the same view switches colour with the
						// case.
						guest_password_tip.setTextColor(getResources().getColor(R.color.paintTextColor));
					} else {
						wifi_guest_pwd_save_btn.setVisibility(View.GONE);
						guest_password_tip.setText(R.string.ssid_pwd_tip);
						guest_password_tip.setVisibility(View.VISIBLE);
						guest_password_tip.setTextColor(getResources().getColor(R.color.mainTextColor));
					}
				}
			}
		});
	}

	@Override
	public void onClickedTitleBarLeftButton() {
		BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
	}

	@Override
	public void onClickedTitleBarRightButton() {
		BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
	}

	@Override
	public void onClickedOthersImp(int id) {
		switch (id) {
			case R.id.wifi_guest_pwd_save_btn:
				// Re-checks the text against the stored guest password, so a click with an
				// unchanged value sends no request and never shows the waiting page.
				if (!wiFIData.getStrGuestPwd().equals(wifi_guest_pwd_edit.getText().toString())) {
					// The stored SSID, password, hide flag, guest-network flag, guest SSID and
					// security type come from the cached WiFIData unchanged; only the guest
					// password is the typed text.
					setWiFiCommand = new SetWiFiCommand(wiFIData.getStrSsid(),
							wiFIData.getStrPassword(),
							wiFIData.getnHideSSID(),
							wiFIData.getnGuestNetwork(),
							wiFIData.getStrGuestSSID(),
							wifi_guest_pwd_edit.getText().toString(),
							wiFIData.getSecurityType());

					// Sent with VISIBLE before the request; both the success and failure callbacks
					// follow with INVISIBLE.
					EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());

					OkHttpManager.getInstance().configure(setWiFiCommand, new OkHttpListener() {
						@Override
						public void onSuccess(String returnData) {

							ResultData rData = JsonHelper.parseJson(returnData, ResultData.class);

							// Only result 0 updates the cache. Any other result still hides the
							// waiting page and goes back, leaving the old guest password stored.
							if (rData.getResult() == 0) {
								wiFIData.setStrGuestPwd(wifi_guest_pwd_edit.getText().toString());
							}
							EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
							BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
						}

						@Override
						public void onMasterDisconnected() {

						}

						@Override
						public void onSlaveDisconnected() {

						}

						@Override
						public void onFailure(OkHttpException e) {

							// A failed request hides the waiting page but keeps this page open
							// with the typed text.
							EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());

							if (e.getCode() == 2) {

							}

						}
					});

				}

				break;

			default:
				break;
		}
	}

	/**
	 * Builds an 8-character string from nextInt(62): 0 to 25 map to a to z (aa + 97), 26 to 51 map
	 * to A to Z, and 52 to 61 map to the digits 0 to 9. For example, 30 gives 30 - 26 + 65 = 69,
	 * 'E', and 55 gives "3".
	 */
	private String generateRandowPassword() {
		StringBuilder ss = new StringBuilder();
		Random ran = new Random();
		int aa, count;

		count = 62;

		for (int i = 0; i < 8; i++) {
			aa = ran.nextInt(count);
			if (0 <= aa && aa < 26)
				ss.append((char) (aa + 97));
			else if (26 <= aa && aa < 52)
				ss.append((char) (aa - 26 + 65));
			else
				ss.append(String.valueOf(aa - 52));
		}
		return ss.toString();
	}
}
