/*
 * Shows the add instructions and turns its two buttons into next-page broadcasts on the main
 * frame's action. The page keeps no state and sends no request itself.
 */
package com.galrifen.menu.home.page;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.menu.BasePage;

import lib.utils.BroadcastUtils;

/**
 * First step of adding a mesh node: tells the user to place and power the new node, then starts
 * the search (page key 10). Closing leaves the add flow for a fresh home page (page key 7, "99").
 */
public class AddStartPage extends BasePage {

    public AddStartPage(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_add_start;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    protected void onBackgroundChangeImp(View rootView) {

    }

    @Override
    public void findView() {
        // Both views use this page as their click listener, and their ids are matched in
        // onClickedOthersImp.
        findViewById(R.id.add_start_back).setOnClickListener(this);
        findViewById(R.id.add_start_search).setOnClickListener(this);
    }

    @Override
    protected void onClickedTitleBarLeftButton() {
        // The back key ends the add flow like the close icon.
        onClickedOthersImp(R.id.add_start_back);
    }

    @Override
    protected void onClickedTitleBarRightButton() {

    }

    @Override
    protected void onClickedOthersImp(int id) {
        switch (id) {
            case R.id.add_start_back:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.HomeIcons.hMain).putExtra("add.done", "99").broadcast(getContext());
                break;
            case R.id.add_start_search:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.HomeIcons.hsearch).broadcast(getContext());
                break;
        }
    }
}
