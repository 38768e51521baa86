/*
 * Provides a static settings page titled with the internet string: the top bar gets a light grey
 * background, a visible back button and a hidden right button. The back button broadcasts the main
 * frame's back action; findView and the other click handlers are empty, so the page reacts to
 * nothing else.
 */
package com.galrifen.menu.system.page;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;

import lib.utils.BroadcastUtils;

public class SystemInternet extends BasePage {

	public SystemInternet(Context context) {
		super(context);
		init();
	}

	@Override
	protected int getLayoutId() {

		return R.layout.system_date;
	}

	@Override
	protected void setTopBarStyleImp(LinearLayout titleBar,
			ImageButton leftButton, ImageButton rightButton, TextView titleText) {
		titleBar.setBackgroundColor(getResources()
				.getColor(R.color.colorgrayf4));
		EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
		EasyUtils.buttonSetting(rightButton, R.drawable.setting_icon_black, View.GONE,
				true);
		titleText.setText(R.string.internet);

	}

	@Override
	protected void onBackgroundChangeImp(View rootView) {
		// Clearing the root background lets whatever lies behind the page show through.
		rootView.setBackground(null);
	}

	@Override
	public void onRemoveTopBarChanger() {
	}

	@Override
	public void findView() {
	}

	@Override
	public void onClickedTitleBarLeftButton() {
		BroadcastUtils.onBroadcast()
				.setAction("com.galrifen.mainframe.callback.action.back")
				.broadcast(getContext());
	}

	@Override
	public void onClickedTitleBarRightButton() {
	}

	@Override
	public void onClickedOthersImp(int id) {
	}

}
