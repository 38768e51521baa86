/*
 * Shows the terms-of-use or privacy document on a welcome-flow page. urlType 0 picks terms and 1
 * picks privacy, and the device language code is appended to the chosen base address. A background
 * thread fetches JSON, parses it into LinkData and posts the first document's HTML into the
 * WebView behind a viewport head. Back broadcasts the welcome-page callback with Sback.
 */
package com.galrifen.menu.setup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.QuantumApplication;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.JsonHelper;
import com.galrifen.json.support.LinkData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import lib.utils.BroadcastUtils;

public class LinkPrivacy extends FrameLayout implements View.OnClickListener {
    private ProgressBar web_progress;
    private WebView web_Layout;
    private TextView support_text;
    private String mURL = null;
    private LinkData linkData;
    private ImageView support_back;
    private Context context;
    private int urlType;

    public LinkPrivacy(@NonNull Context context, int urlType) {
        super(context);
        // The layout is inflated before init, so its findViewById calls find the page's views.
        LayoutInflater.from(getContext()).inflate(R.layout.support_welcome, this, true);
        this.context = context;
        this.urlType = urlType;
        init();
    }

    private void init() {
        web_progress = (ProgressBar) findViewById(R.id.web_progress);
        web_Layout = (WebView) findViewById(R.id.web_Layout);
        support_text = (TextView) findViewById(R.id.support_text);
        support_back = (ImageView) findViewById(R.id.support_back);
        web_Layout.getSettings().setLoadWithOverviewMode(false);
        web_Layout.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport with overview mode fits the page to the screen width; built-in zoom
        // controls are turned on.
        web_Layout.getSettings().setUseWideViewPort(true);//设置webview推荐使用的窗口
        web_Layout.getSettings().setBuiltInZoomControls(true);//设置webview支持缩放
        WebSettings webSettings = web_Layout.getSettings();
        float dimension = getResources().getDimension(R.dimen.txt_webview_size);
        // The dimension is cast to int, so any fraction is dropped from the font size.
        webSettings.setDefaultFontSize((int) dimension);
        support_back.setOnClickListener(this);
        setURL();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.support_back:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key", ConstantClass.WelcomeIcons.Sback).broadcast(getContext());
                break;
        }
    }

    public void setURL() {
        Locale locale = Locale.getDefault();
        ConstantClass.printForLog(getClass(), "LinkPrivacy  language = " + locale.getLanguage());
        String lanage = locale.getLanguage();
        // The app language is applied to both contexts before the title strings are read from
        // resources.
        QuantumApplication.setLangudge(context);
        QuantumApplication.setLangudge(QuantumApplication.getQuantumContext());
        // Any urlType other than 0 or 1 leaves mURL null. new URL then throws inside the thread,
        // the catch takes it, and the progress bar stays up.
        switch (urlType) {
            case 0:
                String term = "https://docs.example/api/v1/legaldoc/terms/";
                support_text.setText(context.getString(R.string.terms_of_use));
                // The language code is appended as is; for example, "en" gives the base address
                // followed by "en".
                mURL = String.format(term + lanage);
                break;
            case 1:
                String privac = "https://docs.example/api/v1/legaldoc/privacy/";
                support_text.setText(context.getString(R.string.privacy_and_policy));
                mURL = String.format(privac + lanage);
                break;
        }
        // The request runs on its own thread because Android rejects network calls on the main
        // thread.
        new Thread(() -> {
            try {
                URL url = new URL(mURL);
                // The cast needs an https address; any other connection type throws and ends in
                // the generic catch.
                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-length", "0");
                con.setRequestProperty("Connection", "close");
                con.setUseCaches(false);
                con.setAllowUserInteraction(false);
                con.setConnectTimeout(20000);//设置连接主机超时（单位：毫秒）
                con.setReadTimeout(20000);//设置从主机读取数据超时（单位：毫秒）
                // Any status other than 200 leaves the progress bar showing and the WebView empty.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = con.getInputStream();
                    byte[] data = readStream(is);
                    String html = new String(data, "UTF-8");
                    linkData = JsonHelper.parseJson(html, LinkData.class);
                    // A reply without a document leaves the page as it is
                    if (linkData == null || linkData.getDocList() == null || linkData.getDocList().isEmpty()) {
                        return;
                    }
                    // The WebView may only be touched on the UI thread, so the HTML is loaded
                    // through post.
                    web_Layout.post(() -> {
                        web_progress.setVisibility(GONE);
                        // The prepended head makes the document lay out at device width, and
                        // user-scalable=no disables pinch zoom.
                        String viewportHead = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\" /></head>";
                        // handed as it is, not read as URL-encoded text ('#', '%')
                        web_Layout.loadDataWithBaseURL(null, viewportHead + linkData.getDocList().get(0).getValue(), "text/html", "UTF-8", null);
                    });
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }).start();
    }


    /**
     * Reads 1024-byte chunks until read returns -1, then closes both streams and returns all
     * bytes. An empty stream yields an empty array.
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

}
