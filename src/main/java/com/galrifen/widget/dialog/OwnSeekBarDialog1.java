/*
 * Shows a non-cancelable, full-screen dialog with a message and a seek bar used as a progress bar.
 * The caller sets the maximum before showing and updates progress afterward. onShow resets
 * progress to 0 and applies the stored maximum.
 */
package com.galrifen.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;

public class OwnSeekBarDialog1 extends Dialog implements DialogInterface.OnShowListener {

	private View DialogView;

	private String mMSG;
	private SeekBar mSeekBar;

	/**
	 * Read only in onShow, so a setMAX call takes effect on the next show, not on a bar already
	 * visible.
	 */
	private int Max = 100;


	public OwnSeekBarDialog1(Activity context, String msg) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mMSG = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogView = LayoutInflater.from(getContext()).inflate(R.layout.own_dialog_seek1,null);
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		setContentView(DialogView);
		setOnShowListener(this);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		((TextView)findViewById(R.id.progress1msg2)).setText(mMSG);
		mSeekBar = (SeekBar)findViewById(R.id.dialog_seek1);
		// Progress resets to 0 before the maximum is applied, so each show starts empty.
		mSeekBar.setProgress(0);
		mSeekBar.setMax(Max);
	}

	/**
	 * mSeekBar is assigned in onShow. A call before the dialog is shown throws
	 * NullPointerException.
	 */
	public void setSeek(int seek){
		mSeekBar.setProgress(seek);
	}

	public void setMAX(int seek){
		Max = seek;
	}

}
