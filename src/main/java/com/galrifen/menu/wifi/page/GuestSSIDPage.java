/*
 * Provides a network-name field capped at 32 characters whose Save button appears only for a
 * non-empty value that differs from the SSID stored in DeviceInformation's WiFIData. findView
 * caches that data, makes this page the Save button's click listener and calls setFilter, which in
 * turn attaches the text watcher. The title buttons broadcast back and info-page actions for the
 * hosting fragment.
 */
package com.galrifen.menu.wifi.page;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.json.wifi.WiFIData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyInputFiler;
import com.galrifen.utils.EasyUtils;
import com.galrifen.widget.edittext.AutoFocusEditText;

import lib.utils.BroadcastUtils;

public class GuestSSIDPage extends BasePage implements View.OnClickListener {

	private AutoFocusEditText ssid_txt;
	private TextView wifi_save_btn;
	private ImageView wifi_ssid_info;
	private WiFIData wiFIData;

	public GuestSSIDPage(Context context) {
		super(context);
		init();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wifi_ssid;
	}

	@Override
	protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {

		titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));

		EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
		EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);

		titleText.setText(R.string.network_name);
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
		wifi_save_btn = (TextView) findViewById(R.id.wifi_ssid_save_btn);
		wifi_save_btn.setOnClickListener(this);

		// The field is not pre-filled here, so it starts with whatever the layout gives it.
		ssid_txt = (AutoFocusEditText) findViewById(R.id.ssid_txt);
		setFilter();
	}

	private void setFilter() {
		// Limits the name to 32 characters, matching the 32-octet length limit of an SSID.
		InputFilter SSIDFilter = new EasyInputFiler.Builder()
				.setMaxLength(32)
				.setFilterType(32)
				.build();
		ssid_txt.setFilters(new InputFilter[]{SSIDFilter});
		setTextLister();
	}

	private void setTextLister() {
		ssid_txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String ssid = ssid_txt.getText().toString();

				// Logs the edit position and counts together with the current length on each
				// change; start, before and count describe the replaced span as TextWatcher
				// reports it.
				ConstantClass.printForLog(getClass(),
						"ssid_txt = ,start = " + start
								+ ",before = " + before
								+ ",count = " + count
								+ ",ssid.length() = " + ssid.length());

				StringBuffer sb = new StringBuffer(ssid);

				if (start != sb.length()) {
					sb.charAt(start);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Compares with getStrSsid, not getStrGuestSSID, and reads the current WiFIData on
				// every change rather than the field cached in findView; an empty or unchanged
				// name hides Save.
				if (ssid_txt.getText().toString().equals(DeviceInformation.getInstance().getWiFIData().getStrSsid())
						|| ssid_txt.getText().length() == 0) {
					findViewById(R.id.wifi_ssid_save_btn).setVisibility(View.GONE);
				} else {
					findViewById(R.id.wifi_ssid_save_btn).setVisibility(View.VISIBLE);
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
			default:
				break;
		}
	}
}
