/*
 * Shows the final screen of account creation as a view that inflates its own layout and loads its
 * image with Glide. The next button and the two agreement links do nothing inside this view. Each
 * sends the same welcome-page broadcast with a different page.key, so the page switch happens
 * wherever that broadcast is received. The agreement text comes from an HTML string resource whose
 * URL spans are swapped for ClickableSpans that send those broadcasts.
 */
package com.galrifen.menu.setup;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;
import com.galrifen.WelcomAvitiy;
import com.galrifen.data.ConstantClass;

import lib.utils.BroadcastUtils;

public class CreatDone extends FrameLayout implements View.OnClickListener{
	
	private LinearLayout creat_done_next;
	private TextView setup_creat_done;
	private LinearLayout setup_login;
	private ViewFlipper viewFlipper;
	private WelcomAvitiy welcome;
	private int lastpage;
	private ImageView done_master;

	public CreatDone(Context context) {
		super(context);
		// Inflating with attachToRoot true must happen before init, because init finds its child
		// views with findViewById.
		LayoutInflater.from(getContext()).inflate(R.layout.setup_creat_done, this, true);
		init();
	}
	
	private void init(){

		ConstantClass.printForLog(getClass(), "CreatDone");
		creat_done_next = (LinearLayout)findViewById(R.id.creat_done_next);
		done_master = (ImageView)findViewById(R.id.done_master);
		setup_creat_done = (TextView)findViewById(R.id.setup_creat_done);

		Glide.with(getContext()).load(R.drawable.gr_acc).into(done_master);

		// Below Lollipop the content layout gets new match-parent RelativeLayout params with an
		// xsmall_space margin on every side. These replace the params from the layout file, and
		// they expect the layout's parent to be a RelativeLayout.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			int xsmall = (int) getResources().getDimension(R.dimen.xsmall_space);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(xsmall, xsmall, xsmall, xsmall);
			findViewById(R.id.creat_done_layout).setLayoutParams(params);
		}

		creat_done_next.setOnClickListener(this);
		setPrivacyLink();
	}

	private void setPrivacyLink() {
		// Html.fromHtml turns the resource's anchor tags into URLSpans, which the loop below finds
		// and replaces one by one.
		CharSequence text = Html.fromHtml(getResources().getString(R.string.create_agree_tip));

		SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
		URLSpan[] urls = strBuilder.getSpans(0, text.length(), URLSpan.class);
		for (URLSpan span : urls) {
			makeLinkClickable(strBuilder, span);
		}

		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#999999"));
		strBuilder.setSpan(fcs, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		setup_creat_done.setText(strBuilder);
		// Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans,
		// and the links would not respond.
		setup_creat_done.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Puts a ClickableSpan at the same start, end and flags as the given URLSpan, then removes the
	 * URLSpan. A tap then runs this handler instead of opening the URL.
	 */
	private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void onClick(View view) {

				TextView tv = (TextView) view;
				// The tapped link is identified by the TextView's selected text, which
				// LinkMovementMethod sets to the span's bounds on touch. For example, a tap on the
				// terms link yields the exact string "Terms of Use", and any other text is only
				// logged.
				String s = tv.getText().subSequence(tv.getSelectionStart(), tv.getSelectionEnd()).toString();

				if (s.equals("Terms of Use")) {
					BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key", ConstantClass.WelcomeIcons.Slink1).broadcast(getContext());
				}else if (s.equals("Privacy Policy")) {
					BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key", ConstantClass.WelcomeIcons.Slink2).broadcast(getContext());
				}

				ConstantClass.printForLog(getClass(), "makeLinkClickable s = " + s);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.color.mainTextColor));
				ds.setUnderlineText(true);
			}
		};
		strBuilder.setSpan(clickable, start, end, flags);
		strBuilder.removeSpan(span);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.creat_done_next:
			// Shome leaves the welcome flow for the main screen.
			BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key", ConstantClass.WelcomeIcons.Shome).broadcast(getContext());
			break;

		default:
			break;
		}
	}

}
