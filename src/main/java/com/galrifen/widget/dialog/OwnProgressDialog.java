/*
 * Shows a full-screen translucent progress dialog with a message, an optional title line, and an
 * animated loading image. The image is loaded with Glide each time the dialog is shown. The
 * constructor sets the cancel flags and stores the message and title visibility. onShow applies
 * them. setMSG can replace the text while the dialog is showing.
 */
package com.galrifen.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;

public class OwnProgressDialog extends Dialog implements DialogInterface.OnShowListener {

	private View DialogView;

	private String mMSG;
	private LinearLayout default_progress;
	private LinearLayout gif_progress;
	private ImageView factory_load;
	/**
	 * A View visibility value (VISIBLE, INVISIBLE or GONE) applied to the title line. The default
	 * 0 is View.VISIBLE.
	 */
	private int titleVsiable = 0;

	public OwnProgressDialog(Activity context, String msg, boolean cancelable, int titleVsiable) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
		mMSG = msg;
		this.titleVsiable = titleVsiable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogView = LayoutInflater.from(getContext()).inflate(R.layout.own_dialog_progress,null);


		setContentView(DialogView);
		setOnShowListener(this);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		((TextView)findViewById(R.id.progress2msg2)).setText(mMSG);

		gif_progress = (LinearLayout)findViewById(R.id.gif_progress);
		factory_load = (ImageView)findViewById(R.id.factory_load);
		findViewById(R.id.progress2msg1).setVisibility(titleVsiable);

		// Loads the loading drawable as an animated GIF, center-cropped into the image view, on
		// each show.
		Glide.with(getContext()).load(R.drawable.ic_loading).asGif().centerCrop().into(factory_load);
	}
	
	/**
	 * Works only once onCreate has set the content view. It does not change mMSG, so the next
	 * onShow puts the constructor's message back.
	 */
	public void setMSG(String msg){
		((TextView)findViewById(R.id.progress2msg2)).setText(msg);
	}
}
