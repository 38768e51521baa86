/*
 * Shows a factory reset page whose single button opens a yes/no dialog; confirming shows the
 * global waiting page and sends a FactoryResetCommand through OkHttpManager. On success the
 * waiting page is hidden and a progress dialog is posted to the UI thread, held there by a
 * background thread for five seconds, then dismissed before the finish broadcast; on failure only
 * the waiting page is hidden. The title text is turned white here and put back when leaving by the
 * back button, which is why the title view is kept in a field.
 */
package com.galrifen.menu.system.page;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.system.FactoryResetCommand;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;
import com.galrifen.widget.dialog.OwnProgressResetDialog;
import com.galrifen.widget.dialog.OwnYesNoDialog;
import com.galrifen.widget.waitingpage.WaitingPage;

import lib.utils.BroadcastUtils;

/**
 * Page that confirms a factory reset, sends the reset command, and on success shows a timed
 * "restoring" dialog before broadcasting com.galrifen.finish.
 */
public class SystemFactoryPage extends BasePage {
	/**
	 * Kept from setTopBarStyleImp so the back handler can restore the text colour it changed.
	 */
	private TextView titleText;
	private OwnYesNoDialog dialog;
	private View factory_btn;
	private Activity context;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the page, so run
	 * executes on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Posted by addwaiting to take the waiting view off this page two seconds after it was added.
	 */
	Runnable run = new Runnable() {
		public void run() {
			removeView(waitView);
		}
	};
	private WaitingPage waitView = new WaitingPage(getContext());

	public SystemFactoryPage(Activity context) {
		super(context);
		this.context = context;
		init();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.system_factory;
	}

	@Override
	protected void setTopBarStyleImp(LinearLayout titleBar,
			ImageButton leftButton, ImageButton rightButton, TextView titleText) {
		titleBar.setBackgroundColor(getResources().getColor(
				R.color.mainTextColor));
		EasyUtils.buttonSetting(leftButton, R.drawable.btn_back_w, View.VISIBLE, true);
		EasyUtils.buttonSetting(rightButton, R.drawable.setting_icon_black, View.GONE,
				true);
		titleText.setText(R.string.factory_reset);
		titleText.setTextColor(getResources().getColor(R.color.colorWhite));
		this.titleText = titleText;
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
		factory_btn = findViewById(R.id.factory_btn);
		factory_btn.setOnClickListener(this);
	}

	@Override
	public void onClickedTitleBarLeftButton() {
		BroadcastUtils.onBroadcast()
				.setAction("com.galrifen.mainframe.callback.action.back")
				.broadcast(getContext());
		// Resets the title colour that setTopBarStyleImp set to white, so the title view does not
		// keep white text after this page.
		titleText.setTextColor(getResources().getColor(R.color.mainTextColor));
	}

	@Override
	public void onClickedTitleBarRightButton() {
	}

	@Override
	public void onClickedOthersImp(int id) {
		switch (id) {
		case R.id.factory_btn:
			// A new dialog is built on each tap of the reset button, and nothing is sent unless
			// the callback receives true.
			dialog = new OwnYesNoDialog(
					context,
					context.getString(R.string.reset_default_msg),
					true,
					confirm -> {
							if (confirm) {
								// The waiting page is shown here. Both onSuccess and onFailure
								// hide it, so the waiting state is closed whichever
								// way the request ends.
								EasyUtils.sendWaitingPageConfig(
										View.VISIBLE, getContext());

								OkHttpManager.getInstance().configure(
										new FactoryResetCommand(),
										new OkHttpListener() {
											@Override
											public void onSuccess(
													String returnData) {
												EasyUtils.sendWaitingPageConfig(
														View.INVISIBLE,
														getContext());
												// The restoring dialog follows only a successful
												// reply; returnData is not read.
												showRebootingDialog();
											}

											@Override
											public void onFailure(
													OkHttpException failureEvent) {
												EasyUtils
														.sendWaitingPageConfig(
																View.INVISIBLE,
																getContext());
											}

											@Override
											public void onMasterDisconnected() {

											}

											@Override
											public void onSlaveDisconnected() {

											}
										});
							}
					});
			dialog.show();
			break;
		}
	}

	private void showRebootingDialog() {
		// Wrapped in runOnUiThread so the dialog is created and shown on the UI thread whatever
		// thread calls this method.
		context.runOnUiThread(() -> {
			OwnProgressResetDialog ownProgressDialog = new OwnProgressResetDialog(
					context, context.getString(R.string.restoring_default_msg), View.GONE);
			ownProgressDialog.show();
			// The five-second wait runs on its own thread so the UI thread is not blocked while
			// the dialog stays up.
			new Thread() {
				public void run() {
					// Keep the progress dialog up for five full seconds before finishing
					for (int time = 5; time > 0;) {
						try {
							sleep(1000);
							// time drops only after a sleep returns normally; an interrupted sleep
							// is swallowed and retried, so the loop ends only after five completed
							// one-second sleeps.
							time--;
						} catch (Exception e) {
						}
					}
					ownProgressDialog.dismiss();
					// Sent only after the dialog is dismissed, using the page's own context.
					BroadcastUtils.onBroadcast()
							.setAction("com.galrifen.finish")
							.broadcast(getContext());
				}

			}.start();// end new Thread
		});
	}

	private void addwaiting() {
		// Adds the waiting view and schedules run on handler to remove it 2000 ms later.
		addView(waitView);
		handler.postDelayed(run, 2000);
	}

}
