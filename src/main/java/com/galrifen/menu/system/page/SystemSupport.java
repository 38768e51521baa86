/*
 * Shows a legal or support document in a WebView, chosen by the webURL value passed to the
 * constructor. That value sets the title and, with the device language, the address that setURL
 * requests. findView sets up the WebView hidden behind a progress bar and then calls setURL.
 * setURL fetches the address on a background thread, parses the reply as JSON into LinkData and
 * posts the first document's HTML to the WebView. The WebView appears once its load progress
 * reaches 100.
 */
package com.galrifen.menu.system.page;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.MainActivity;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.JsonHelper;
import com.galrifen.json.support.LinkData;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import lib.utils.BroadcastUtils;

public class SystemSupport extends BasePage {
    private LinkData linkData;
    private ProgressBar web_progress;
    /**
     * Static, so it is shared by all instances; the last findView to run decides which view the
     * background thread posts to.
     */
    private static WebView web_Layout;

    private String mURL = null;
    /**
     * Static as well, so each constructor call overwrites the choice for every instance.
     */
    private static webURL url = webURL.support;
    private String localLanguage = "en";

    public SystemSupport(Context context, webURL mUrl) {
        super(context);
        url = mUrl;
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.support_main;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setVisibility(VISIBLE);
        titleBar.setBackgroundColor(this.getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, GONE, false);

        // For support the title keeps whatever text the layout gives it.
        switch (url) {
            case policy:
                titleText.setText(MainActivity.getMainActivity().getString(R.string.privacy_and_policy));
                break;
            case support:
                break;
            case term:
                titleText.setText(MainActivity.getMainActivity().getString(R.string.terms_conditions));
                break;
        }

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
        web_progress = findViewById(R.id.web_progress);
        web_progress.setVisibility(View.VISIBLE);
        web_Layout = findViewById(R.id.web_Layout);
        web_Layout.getSettings().setLoadWithOverviewMode(false);
        // The second call wins, so overview mode ends up on.
        web_Layout.getSettings().setLoadWithOverviewMode(true);
        web_Layout.getSettings().setUseWideViewPort(true);
        web_Layout.getSettings().setBuiltInZoomControls(true);
        // Kept hidden until the WebChromeClient set in setURL reports 100 percent progress.
        web_Layout.setVisibility(View.GONE);
        // Transparent, so the page background shows through.
        web_Layout.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = web_Layout.getSettings();
        float fontSize = getResources().getDimension(R.dimen.txt_webview_size);
        // getDimension returns pixels as a float; the cast drops the fraction.
        webSettings.setDefaultFontSize((int) fontSize);

        setURL();
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back")

               .broadcast(getContext());

    }

    @Override
    public void onClickedTitleBarRightButton() {

    }

    @Override
    public void onClickedOthersImp(int id) {

    }

    /**
     * Reads in 1024-byte chunks until read returns -1, closes both streams and returns the whole
     * body held in memory.
     */
    private static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteOut.write(buffer, 0, len);
        }
        byteOut.close();
        inputStream.close();
        return byteOut.toByteArray();
    }

    public static class StreamTool {
        /**
         * Same chunked read and closing as readStream, reachable from outside the class.
         */
        public static byte[] read(InputStream inStream) throws Exception {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inStream.close();
            return outStream.toByteArray();
        }
    }


    private void setURL() {
        Locale locale = Locale.getDefault();
        Log.e("support", " language = " + locale.getLanguage());
        // For policy and term the language code is appended to the document path; for example "en"
        // becomes the last path segment.
        localLanguage = locale.getLanguage();
        switch (url) {
            case policy:
                String privac = "https://legal-docs.example/api/v1/legaldoc/privacy/";
                mURL = String.format(privac + localLanguage);
                break;
            case support:
                mURL = "https://help-site.example/support/";
                break;
            case term:
                String term = "https://legal-docs.example/api/v1/legaldoc/terms/";
                mURL = String.format(term + localLanguage);
                break;
        }

        // The network request runs off the UI thread; every view change goes back through
        // web_Layout.post.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(mURL);
                    HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Content-length", "0");
                    con.setRequestProperty("Connection", "close");
                    con.setUseCaches(false);
                    con.setAllowUserInteraction(false);
                    // Both connect and read time out after 20 seconds.
                    con.setConnectTimeout(20000);
                    con.setReadTimeout(20000);
                    int responseCode = con.getResponseCode();
                    // Only HTTP 200 goes on; any other code, or an exception below, leaves the
                    // progress bar showing and the WebView hidden.
                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        InputStream is = con.getInputStream();
                        byte[] data = readStream(is);
                        String html = new String(data, "UTF-8");
                        if (ConstantClass.isLog) {
                            Log.e("E", "html: " + html);
                        }
                        Log.e("E", "Length: " + html.length());
                        // The reply is parsed as JSON for every choice, support included; a reply
                        // that does not parse leaves linkData null, so nothing is loaded.
                        linkData = JsonHelper.parseJson(html, LinkData.class);

                        web_Layout.post(new Runnable() {
                            @Override
                            public void run() {

                                // Installed before loading so the progress callbacks of this load
                                // reach it.
                                web_Layout.setWebChromeClient(new WebChromeClient() {
                                    @Override
                                    public void onProgressChanged(WebView view, int newProgress) {
                                        if (newProgress == 100) {
                                            web_progress.setVisibility(View.GONE);
                                            web_Layout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });

                                // A viewport meta tag is prepended so the HTML fits the device
                                // width. Only the first document in the list is shown; with none
                                // (an empty or unreadable list) nothing is loaded. The HTML is
                                // handed as it is, not read as URL-encoded text ('#', '%').
                                if (linkData != null && linkData.getDocList() != null && !linkData.getDocList().isEmpty()) {
                                    web_Layout.loadDataWithBaseURL(null,
                                            "<head>"
                                                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\" />"
                                                    + "</head>" + linkData.getDocList().get(0).getValue(), "text/html",
                                            "UTF-8", null);
                                }

                                // The overlay is hidden after the load starts, and also when no
                                // document was loaded.
                                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                            }
                        });
                    }
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * support has a fixed address; policy and term add the device language code to theirs.
     */
    public enum webURL {
        support, policy, term
    }
}
