/*
 * Lets the user rename either the main or the guest WiFi network, chosen by the guest flag.
 * findView takes the shared WiFIData from DeviceInformation, puts the matching SSID in the edit
 * field, and attaches an input filter and a text watcher. The watcher shows the save button only
 * when the text is non-empty and differs from the stored name. Save checks the first and last
 * characters, then either broadcasts a rejection dialog or sends a SetWiFiCommand that changes
 * only the edited SSID. On result 0 the shared WiFIData is updated and a success dialog is
 * broadcast.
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
import com.galrifen.widget.edittext.AutoFocusEditText;

import lib.utils.BroadcastUtils;

public class SSIDPage extends BasePage implements View.OnClickListener {
	
	/**
	 * 0 selects the main network SSID and any other value selects the guest SSID; findView, the
	 * text watcher and the save handler all branch on it.
	 */
	private int guest;
    private TextView wifi_save_btn;
    private TextView wifi_name_tip;
    private ImageView wifi_ssid_info;
	private AutoFocusEditText ssid_txt;
	
	/**
	 * Captured in findView; the save handler copies its other settings into the command and writes
	 * the new SSID back into it on success.
	 */
	private WiFIData wiFIData;
	private SetWiFiCommand setWiFiCommand;
	
	
	private String TAG = SSIDPage.class.getSimpleName();

	/* guest = 0 : network name(ssid), otherwise : guest wifi name(ssid) */
	public SSIDPage(Context context, int guest) {
		super(context);
		this.guest = guest;
		init();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wifi_ssid;
	}

	@Override
	protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton,
									 ImageButton rightButton, TextView titleText) {
		titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
		EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
		EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);
		titleText.setText(R.string.network_name);
	}

	@Override
	protected void onBackgroundChangeImp(View rootView) {
		// Removes the root view's background so that this page draws none.
		rootView.setBackground(null);
	}

	@Override
	public void onRemoveTopBarChanger() {

	}

	@Override
	public void findView() {
		
		wiFIData = DeviceInformation.getInstance().getWiFIData();
		
        wifi_save_btn = (TextView) findViewById(R.id.wifi_ssid_save_btn);
        wifi_name_tip = (TextView) findViewById(R.id.wifi_name_tip);
        ssid_txt = (AutoFocusEditText)findViewById(R.id.ssid_txt);
        
        wifi_save_btn.setOnClickListener(this);
        
        // For example, guest 1 loads getStrGuestSSID into the field, and guest 0 loads getStrSsid.
        if(guest  == 0){
        	ssid_txt.setText(wiFIData.getStrSsid());
        }else{
        	ssid_txt.setText(wiFIData.getStrGuestSSID());
        }
        wifi_name_tip.setText(getResources().getString(R.string.ssid_name_tip));
        setFilter();
	}
	
	/**
	 * Limits the SSID length and filters the allowed input characters.
	 */
	private void setFilter(){
		// The length limit of 32 goes to setMaxLength; the filter type value is passed to
		// EasyInputFiler as it is.
		InputFilter SSIDFilter = new EasyInputFiler.Builder().setMaxLength(32).setFilterType(32).build();
		// setFilters replaces every filter already on the field, so this one filter governs all
		// input.
		ssid_txt.setFilters(new InputFilter[] { SSIDFilter });
		setTextLister();
	}
	/**
	 * Shows the save button only when the SSID is non-empty and differs from the current one.
	 */
	private void setTextLister(){
		ssid_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String ssid = ssid_txt.getText().toString();
				ConstantClass.printForLog(SSIDPage.this.getClass(),"ssid_txt = ,start = "+start+",before = "+before+",count = " + count+",ssid.length() = "+ssid.length());
				StringBuffer sb = new StringBuffer(ssid);
				if(start != sb.length()){
					sb.charAt(start);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The comparison uses the settings held by DeviceInformation at each edit. With
				// "Home" stored, typing "Home2" shows the button, while "Home" or an empty field
				// hides it.
				WiFIData currentData = DeviceInformation.getInstance().getWiFIData();
				String currentSsid = guest == 0 ? currentData.getStrSsid() : currentData.getStrGuestSSID();
				if(!ssid_txt.getText().toString().equals(currentSsid) && (ssid_txt.getText().length() != 0)){
					findViewById(R.id.wifi_ssid_save_btn).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.wifi_ssid_save_btn).setVisibility(View.GONE);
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
		// The right button is set to GONE in setTopBarStyleImp, but this handler still broadcasts
		// the info-page action if it is called.
		BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
	}

	@Override
	public void onClickedOthersImp(int id) {
		 switch (id) {
		case R.id.wifi_ssid_save_btn:
			// charAt(0) needs at least one character; the watcher hides the button while the field
			// is empty.
			char index0 =  ssid_txt.getText().charAt(0);
			char indexE = ssid_txt.getText().charAt(ssid_txt.getText().length()-1);
			ConstantClass.printForLog(this.getClass(), "==>ssid index 0 = "+index0+",==>ssid index last = "+indexE);
			// If the typed name equals the stored one, nothing is sent and no dialog is shown.
			boolean match = guest  == 0 ? wiFIData.getStrSsid().equals(ssid_txt.getText().toString()) : wiFIData.getStrGuestSSID().equals(ssid_txt.getText().toString());
			if(!match){
				// SSID must not start or end with whitespace, nor start with '!', '#' or ';'
				if(Character.isWhitespace(index0) || Character.isWhitespace(indexE) || Character.isSpaceChar(index0) || Character.isSpaceChar(indexE)){
					BroadcastUtils.onBroadcast().setAction("open.dialog").putExtra("ssid.dialog", 0).broadcast(getContext());
				}else if(index0 == '!' || index0 == '#' || index0 == ';'){
					BroadcastUtils.onBroadcast().setAction("open.dialog").putExtra("ssid.dialog", 2).broadcast(getContext());
				}else{
					if(guest  == 0){
						// Only the SSID argument comes from the field. The password, hidden flag,
						// guest settings and security type are resent from wiFIData as they are.
						setWiFiCommand = new SetWiFiCommand(ssid_txt.getText().toString(), wiFIData.getStrPassword(), wiFIData.getnHideSSID(), wiFIData.getnGuestNetwork(), wiFIData.getStrGuestSSID(),wiFIData.getStrGuestPwd(),wiFIData.getSecurityType());
					}else{
						setWiFiCommand = new SetWiFiCommand(wiFIData.getStrSsid(), wiFIData.getStrPassword(), wiFIData.getnHideSSID(), wiFIData.getnGuestNetwork(),ssid_txt.getText().toString(),wiFIData.getStrGuestPwd(),wiFIData.getSecurityType());
					}
					// VISIBLE is sent before the request, and INVISIBLE is sent after both the success
					// and the failure callbacks.
					EasyUtils.sendWaitingPageConfig(View.VISIBLE,getContext());
					OkHttpManager.getInstance().configure(setWiFiCommand, new OkHttpListener() {
						@Override
						public void onSuccess(String reponseInfo) {
							ResultData rData = JsonHelper.parseJson(reponseInfo, ResultData.class);
							// Only result 0 updates wiFIData and broadcasts dialog code 1. Any
							// other result just hides the waiting page.
							if(rData.getResult() ==0){
								if(guest  == 0){
									wiFIData.setStrSsid(ssid_txt.getText().toString());
								}else{
									wiFIData.setStrGuestSSID(ssid_txt.getText().toString());
								}
								BroadcastUtils.onBroadcast().setAction("open.dialog").putExtra("ssid.dialog", 1).broadcast(getContext());
							}
							EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
						}
						
						@Override
						public void onSlaveDisconnected() {
							//Slave already Disconnected!!!
						}
						
						@Override
						public void onMasterDisconnected() {
							//Master already Disconnected!!!
						}
						@Override
						public void onFailure(OkHttpException e) {
							// On failure the waiting page is hidden, no dialog is shown, and
							// wiFIData keeps its old SSID.
							EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
							if(e.getCode() == 2){
							}
						}
					});
				}
			}
			break;

		default:
			break;
		}
	}
}
