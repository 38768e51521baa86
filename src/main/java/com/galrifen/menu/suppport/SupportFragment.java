/*
 * Hosts the support web page inside the shared base fragment: getInitPage creates the SupportPage
 * the fragment shows and keeps it, so setURL, which forwards to that page, must come after it.
 * setURL also picks the title from the requested document. Broadcasts for next, back and page
 * deletion arrive in onReceive through the registered receiver, and a delete-page broadcast
 * removes the hover page.
 */
package com.galrifen.menu.suppport;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.menu.BaseFragment;
import com.galrifen.menu.FragmentBroadcastReceiver;
import com.galrifen.menu.suppport.page.SupportPage;

import lib.broadcastreciver.BroadcastReceiverUtils;

public class SupportFragment extends BaseFragment {
	private FragmentBroadcastReceiver receiver;
	private SupportPage support;
	private static String URL;

	/**
	 * newInstance constructor for creating fragment with arguments
	 * @return A new create fragment
	 */
	public static SupportFragment newInstance() {
		return new SupportFragment();
	}

	@Override
	protected String getFragmentName() {
		return "WebViewFragment";
	}

	@Override
	public void registerBroadcastReceiver(FragmentBroadcastReceiver receiver,
										  IntentFilter intentFilter) {
		// Registration uses the application context, so delivery does not depend on the activity.
		// A back action matches no branch in onReceive. The receiver is kept so that
		// unregisterBroadcastReceiver and onDetach remove the same instance.
		this.receiver = receiver;
		intentFilter.addAction("com.galrifen.mainframe.callback.action.next");
		intentFilter.addAction("com.galrifen.mainframe.callback.action.back");
		intentFilter.addAction("com.galrifen.mainframe.callback.delete.page");
		BroadcastReceiverUtils.registerBroadcastReceiver(getApplicationContext(), receiver, intentFilter);
	}

	@Override
	public void unregisterBroadcastReceiver() {
		BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
	}

	@Override
	public void onReceive(Intent intent) {
		String action = intent.getAction();
		Log.e("123", "SupportFragment action=" + action);
		if (action.equals("com.galrifen.mainframe.callback.action.next")) {
			intent.getExtras().getInt("page.key");
		} else if (action.equals("com.galrifen.mainframe.callback.delete.page")) {
			removeHoverPage();
		}
	}

	public void setURL(SupportPage.webURL url){
		// support is null until getInitPage has run, so calling setURL earlier throws
		// NullPointerException.
		support.setURL(url,getApplicationContext());
		// A support value matches no case, so the title already shown stays; only term and policy
		// change it.
		switch (url){
			case term:
				setTitleText(getString(R.string.terms_conditions));
				break;
			case policy:
				setTitleText(getString(R.string.privacy_and_policy));
				break;
		}
		// Logged right after the page has started its fetch, which runs on a separate thread, so
		// the document may not be loaded yet.
		ConstantClass.printForLog(getClass(), "setURL=" + url);
	}
	@Override
	public View getConfigure() {
		// Returning null means this fragment supplies no configure view.
		return null;
	}

	@Override
	protected View getInitPage() {
		support = new SupportPage(getApplicationContext());
		return support;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Detaching unregisters again even if unregisterBroadcastReceiver already ran; both pass
		// the same kept receiver to the same helper.
		BroadcastReceiverUtils.unRegisterBroadcastReceiver(getApplicationContext(), receiver);
	}

}
