/*
 * Shows the About page: a fixed version label and two rows that open the privacy page and the
 * terms page. A tap on a row broadcasts the "next" action with the matching page.key, and
 * SystemFragment turns that into a SystemSupport page. After sending, the page removes its row
 * listeners through disablePage so that a second tap cannot queue another page; enablePage puts
 * them back. The left title button broadcasts "back".
 */
package com.galrifen.menu.system.page;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;

import lib.utils.BroadcastUtils;

public class SystemAbout extends BasePage {
    private TextView about_version_txt;

    public SystemAbout(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.system_about;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout topBar, ImageButton leftButton, ImageButton rightButton, TextView title) {
        // The bar is shown with only the back button; the help button is set to GONE.
        topBar.setVisibility(View.VISIBLE);
        topBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, false);
        title.setText(R.string.about);
    }

    @Override
    protected void onBackgroundChangeImp(View rootLayout) {
        // Clears the root background so that whatever lies behind the page shows through.
        rootLayout.setBackground(null);
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    @Override
    public void findView() {
        about_version_txt = (TextView) findViewById(R.id.about_version_txt);
        // The version text is a literal here, not read from the package.
        about_version_txt.setText("V 1.0.3");
        // The page itself is the click listener; the row ids are handled in onClickedOthersImp.
        findViewById(R.id.about_privicy_root).setOnClickListener(this);
        findViewById(R.id.about_term_root).setOnClickListener(this);
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        // SystemFragment answers this broadcast by returning to the previous page.
        BroadcastUtils.onBroadcast()
                .setAction("com.galrifen.mainframe.callback.action.back")
                .broadcast(SystemAbout.this.getContext());
    }

    @Override
    public void enablePage() {
        // Puts back the row listeners that disablePage removed, so the rows respond again.
        findViewById(R.id.about_privicy_root).setOnClickListener(this);
        findViewById(R.id.about_term_root).setOnClickListener(this);
    }

    public void disablePage() {
        // With null listeners the rows ignore taps until enablePage is called.
        findViewById(R.id.about_privicy_root).setOnClickListener(null);
        findViewById(R.id.about_term_root).setOnClickListener(null);
    }

    @Override
    protected void onClickedTitleBarRightButton() {

    }

    @Override
    public void onClickedOthersImp(int id) {
        switch (id){
            case R.id.about_privicy_root:
                // SystemFragment maps sPrivicy to a SystemSupport page for the policy URL.
                BroadcastUtils.onBroadcast()
                        .setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.SystemIcons.sPrivicy)
                        .broadcast(SystemAbout.this.getContext());
                // Runs after the broadcast is sent, so repeated taps cannot open the page twice.
                disablePage();
                break;
            case R.id.about_term_root:
                BroadcastUtils.onBroadcast()
                        .setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.SystemIcons.sTerm)
                        .broadcast(SystemAbout.this.getContext());
                disablePage();
                break;
        }
    }
}
