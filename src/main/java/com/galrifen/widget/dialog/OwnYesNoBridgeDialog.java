/*
 * Shows a confirmation dialog with OK and Cancel buttons. Either button dismisses the dialog and
 * then reports true or false to the required listener. onCreate registers the dialog as its own
 * show and dismiss listener, so an optional listener hears both events. The same flag allows
 * back-key and outside-touch cancelling.
 */
package com.galrifen.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.humaxdigital.mobile.quantume.R;

public class OwnYesNoBridgeDialog extends Dialog implements DialogInterface.OnShowListener,
		DialogInterface.OnDismissListener, View.OnClickListener {

	private View DialogView;
	private OwnDialogShowDismissLisener ownDialogShowDismissLisener;
	private OwnYesNoDialogListener listener;

	/**
	 * Returns the dialog for chaining. Set it before showing, because onShow reads it.
	 */
	public Dialog setOwnDialogShowDismissLisener(OwnDialogShowDismissLisener Lisener) {
		this.ownDialogShowDismissLisener = Lisener;
		return this;
	}

	public OwnYesNoBridgeDialog(Activity context, boolean cancelable,
								OwnYesNoDialogListener ownYesNoDialogListener) {
		super(context, R.style.MyDialog);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);

		// Used in onClick without a null check, so it must be non-null when a button is tapped.
		listener = ownYesNoDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DialogView = LayoutInflater.from(getContext()).inflate(R.layout.own_dialog_yes_no_bridge,null);

		setContentView(DialogView);
		setOnShowListener(this);
		setOnDismissListener(this);
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancelling with the back key or an outside touch reaches only this callback. isConfirmed
		// is not called.
		if(ownDialogShowDismissLisener!=null)
			ownDialogShowDismissLisener.dismiss();
	}

	@Override
	public void onShow(DialogInterface dialog) {
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		if(ownDialogShowDismissLisener!=null)
			ownDialogShowDismissLisener.show();
	}

	@Override
	public void onClick(View v) {
		// OK reports true and Cancel reports false. Taps on any other view are ignored.
		if(v.getId() == R.id.ok) {
			dismiss();
			listener.isConfirmed(true);
		} else if (v.getId() == R.id.cancel) {
			dismiss();
			listener.isConfirmed(false);
		}
	}

}
