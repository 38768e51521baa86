/*
 * Shows a legal or support document in a WebView inside the base page's top-bar frame. setURL
 * records which document is wanted, builds its address from the device language and fetches it on
 * a new thread; a 200 response is read as UTF-8 JSON into LinkData and the first entry is posted
 * back to the WebView's UI thread. The WebView and the chosen document are static, so every
 * instance shares them and findView must have set the WebView before a fetch completes.
 */
package com.galrifen.menu.suppport.page;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.JsonHelper;
import com.galrifen.json.support.LinkData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import lib.utils.BroadcastUtils;

public class SupportPage extends BasePage {

	/**
	 * Static: every SupportPage and each fetch thread use the last WebView that findView stored.
	 */
	private static WebView web_Layout;
	/**
	 * Starts as support until setURL runs; being static, the last choice carries over to pages
	 * created later.
	 */
	private static webURL url = webURL.support;
	private String mURL = null;
	private LinkData linkData;
	private String localLanguage ="en";
	public enum webURL {
		support, policy, term
	}
	public SupportPage(Context context) {
		super(context);
		init();
	}
	@Override
	protected int getLayoutId() {
		return R.layout.support_main;
	}
	@Override
	protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf5));
		EasyUtils.buttonSetting(leftButton, R.drawable.btn_header_menu_b, View.VISIBLE, true);
		EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, false);
		// The title follows the document last asked for (setURL may run before this).
		titleText.setText(url == webURL.term ? R.string.terms_conditions : R.string.privacy_and_policy);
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
		web_Layout = (WebView)findViewById(R.id.web_Layout);
		web_Layout.getSettings().setLoadWithOverviewMode(false);
		web_Layout.getSettings().setLoadWithOverviewMode(true);
		// Wide viewport together with overview mode zooms out so a page's declared width fits the
		// screen; built-in zoom adds the pinch controls.
		web_Layout.getSettings().setUseWideViewPort(true);
		web_Layout.getSettings().setBuiltInZoomControls(true);
		WebSettings webSettings = web_Layout.getSettings();
		// getDimension returns pixels as a float and the cast drops the fraction, so 16.5 becomes
		// a default font size of 16.
		float fontSize = getResources().getDimension(R.dimen.txt_webview_size);
		webSettings.setDefaultFontSize((int) fontSize);
	}

	@Override
	public void onClickedTitleBarLeftButton() {
		BroadcastUtils.onBroadcast().setAction("hide.side.menu").broadcast(getContext());
	}

	@Override
	public void onClickedTitleBarRightButton() {
		BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
	}

	@Override
	public void onClickedOthersImp(int id) {

	}

	/**
	 * Reads a stream to its end in 1 KB chunks, closes it and returns the whole body held in
	 * memory.
	 */
	public static class StreamTool {
			public static byte[] read(InputStream inStream) throws Exception {
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				// read returns -1 only at end of stream; writing len bytes, not the buffer size,
				// keeps a short last read from adding stale bytes, so 2500 bytes arrive as 1024,
				// 1024 and 452.
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				outStream.close();
				inStream.close();
				return outStream.toByteArray();
			}
	}
	/**
	 * Same loop as StreamTool.read; this is the one the fetch uses, and closing the input here
	 * also ends the connection's stream.
	 */
	private static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();

		return bout.toByteArray();
	}

	public void setURL(webURL pageUrl, Context context){
		// Stored before the fetch starts, so the title and later pages see the new choice even
		// when the fetch fails.
		url = pageUrl;
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		//Termsandconditions
		 String term = "https://legal-docs.example/api/v1/legaldoc/terms/";
		// Privacy and policy
		 String privac = "https://legal-docs.example/api/v1/legaldoc/privacy/";

		// Only the language part of the locale is used, so en_US and en_GB both end in en.
		localLanguage = locale.getLanguage();
			switch (url){
				case term:
					// String.format with no arguments returns the joined text unchanged unless it
					// holds a '%', which would be read as a format specifier.
					mURL = String.format(term + localLanguage);
					break;
				case policy:
					mURL = String.format(privac +localLanguage);
					break;
				case support:
					mURL = "https://support-site.example/support/";
					break;
				default:
					break;
			}
        // Network access runs off the UI thread; the thread reads mURL when it runs, not when it
        // is started, so it fetches whatever setURL stored last.
        new Thread(new Runnable() {
			@Override
			public void run() {
                try {
                    URL obj = new URL(mURL);


                    // The cast accepts only https addresses; any other kind throws
                    // ClassCastException, caught by the last handler.
                    HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Content-length", "0");
                    con.setRequestProperty("Connection", "close");
                    con.setUseCaches(false);
                    con.setAllowUserInteraction(false);
                    // Each timeout is 20 seconds; running out surfaces as an IOException and
                    // nothing is posted.
                    con.setConnectTimeout(20000);
                    con.setReadTimeout(20000);

                    int status = con.getResponseCode();
                    // Any other status, such as 404, skips parsing and leaves the WebView as it
                    // was.
                    if (status == HttpURLConnection.HTTP_OK) {
                        InputStream is = con.getInputStream();
                        byte data[] = readStream(is);
                        String html = new String(data, "UTF-8");
                        // The body is parsed as JSON into LinkData and kept in a field that the
                        // posted runnable reads.
                        linkData = JsonHelper.parseJson(html, LinkData.class);
                        // post runs the update on the WebView's UI thread, since views may only be
                        // changed there.
                        web_Layout.post(new Runnable() {
                            @Override
                            public void run() {
                                web_Layout.setBackgroundColor(Color.TRANSPARENT);
                                // The prepended viewport tag scales content to device width and
                                // disables pinch zoom. With no document (an empty or unreadable
                                // list) nothing is loaded. The HTML is handed as it is, not read
                                // as URL-encoded text ('#', '%').
                                if (linkData != null && linkData.getDocList() != null && !linkData.getDocList().isEmpty()) {
                                    web_Layout.loadDataWithBaseURL(null, "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\" /></head>"+linkData.getDocList().get(0).getValue(),"text/html" ,"UTF-8", null);
                                }
                                // The waiting-page signal is sent only after a 200 response has
                                // come.
                                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, context);
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Every failure, including parsing errors, is only printed, so the WebView
                    // keeps its earlier content.
                    e.printStackTrace();
                }
			}
		}).start();
    }
}
