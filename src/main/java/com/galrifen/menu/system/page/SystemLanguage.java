/*
 * Lists English, Korean and Thai rows and marks the active language with a scaled check icon when
 * the views are found. Tapping a row stores that language in QuantumApplication, applies it with
 * setLangudge to the application context and the main activity, clears the row listeners through
 * disablePage and broadcasts com.galrifen.language. enablePage reattaches the same three
 * listeners, so the page accepts another choice only after it is called.
 */
package com.galrifen.menu.system.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.MainActivity;
import com.galrifen.QuantumApplication;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;

import lib.utils.BroadcastUtils;

/**
 * Language picker. It marks the current language, stores the chosen index, applies it to the app
 * context and the main activity, then broadcasts com.galrifen.language.
 */
public class SystemLanguage extends BasePage {

	public SystemLanguage(Context context) {
		super(context);
		init();
	}

	@Override
	protected int getLayoutId() {

		return R.layout.system_language;
	}

	@Override
	protected void setTopBarStyleImp(LinearLayout titleBar,
			ImageButton leftButton, ImageButton rightButton, TextView titleText) {
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setBackgroundColor(getResources()
				.getColor(R.color.colorgrayf4));
		EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
		EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE,
				false);
		titleText.setText(R.string.language);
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
		findViewById(R.id.language_english_root).setOnClickListener(this);
		findViewById(R.id.language_korean_root).setOnClickListener(this);
		findViewById(R.id.language_thailand_root).setOnClickListener(this);

		Drawable check = getContext().getResources().getDrawable(
				R.drawable.ic_check_red);
		// The cast requires ic_check_red to resolve to a BitmapDrawable; any other drawable type
		// throws ClassCastException here.
		Bitmap bitmap = ((BitmapDrawable) check).getBitmap();
		// Scales the check bitmap to middle_space wide and small_space tall, each dimension
		// converted to pixels and truncated to int, with filtering on.
		Drawable d = new BitmapDrawable(getContext().getResources(),
				Bitmap.createScaledBitmap(bitmap, (int) getContext()
						.getResources().getDimension(R.dimen.middle_space),
						(int) getContext().getResources().getDimension(
								R.dimen.small_space), true));

		// Mark the current language: 0 English, 1 Korean, 2 Thai
		switch (QuantumApplication.getLanguage()) {
		// If the stored language matches none of the three cases, no row gets a check mark.
		case QuantumApplication.English:
			((TextView) findViewById(R.id.language_en_txt))
					.setCompoundDrawablesWithIntrinsicBounds(null, null, d,
							null);
			break;
		case QuantumApplication.Korean:
			((TextView) findViewById(R.id.language_ko_txt))
					.setCompoundDrawablesWithIntrinsicBounds(null, null, d,
							null);
			break;
		case QuantumApplication.Thailand:
			((TextView) findViewById(R.id.language_th_txt))
					.setCompoundDrawablesWithIntrinsicBounds(null, null, d,
							null);
			break;
		}
	}

	@Override
	public void onClickedTitleBarLeftButton() {
		BroadcastUtils.onBroadcast()
				.setAction("com.galrifen.mainframe.callback.action.back")
				.broadcast(getContext());
	}

	@Override
	public void enablePage() {
		findViewById(R.id.language_english_root).setOnClickListener(this);
		findViewById(R.id.language_korean_root).setOnClickListener(this);
		findViewById(R.id.language_thailand_root).setOnClickListener(this);

	}

	/**
	 * Removing the listeners stops further taps from re-running the click handler while the new
	 * language is applied; enablePage undoes this.
	 */
	public void disablePage() {
		findViewById(R.id.language_english_root).setOnClickListener(null);
		findViewById(R.id.language_korean_root).setOnClickListener(null);
		findViewById(R.id.language_thailand_root).setOnClickListener(null);
	}

	@Override
	protected void onClickedTitleBarRightButton() {
	}

	@Override
	public void onClickedOthersImp(int id) {
		// An id outside the three rows leaves the stored language unchanged, but the steps below
		// still apply it, disable the page and broadcast.
		switch (id) {
		case R.id.language_english_root:
			QuantumApplication.setLanguage(QuantumApplication.English);
			break;
		case R.id.language_korean_root:
			QuantumApplication.setLanguage(QuantumApplication.Korean);
			break;
		case R.id.language_thailand_root:
			QuantumApplication.setLanguage(QuantumApplication.Thailand);
			break;
		}

		// Called after the stored value is set, once for the application context and once for the
		// main activity.
		QuantumApplication.setLangudge(QuantumApplication.getQuantumContext());
		QuantumApplication.setLangudge(MainActivity.getMainActivity());

		disablePage();

		// Sent through the application context rather than this page's context.
		BroadcastUtils
				.onBroadcast()
				.setAction("com.galrifen.language")
				.broadcast(QuantumApplication.getQuantumContext());
	}
}
