/*
 * Offers the two exits after a failed search or add, each as a next-page broadcast on the same
 * action. The reset tip is the only part that depends on shared state: it reads
 * ConstantClass.retryFail, which AddSearchPage and AddDonePage raise on every failure.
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
 * Shown when the search found no node or the add failed. Retry searches again (page key 10);
 * closing leaves the add flow for a fresh home page (page key 7, "99"). After more than one failure
 * since the ADD card was tapped, it also suggests resetting the new node.
 */
public class AddFailPage extends BasePage {

    public AddFailPage(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_add_fail;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    protected void onBackgroundChangeImp(View rootView) {

    }

    /**
     * Called by init and again by HomeFragment, so it only sets state.
     */
    @Override
    public void findView() {
        findViewById(R.id.add_fail_back).setOnClickListener(this);
        findViewById(R.id.add_fail_retry).setOnClickListener(this);
        // With retryFail at 1 the tip stays hidden, and from the second failure on (2 or more) it
        // shows. The check runs again on every findView call.
        findViewById(R.id.add_fail_reset_tip).setVisibility(ConstantClass.retryFail > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onClickedTitleBarLeftButton() {
        // The back key behaves like the close icon.
        onClickedOthersImp(R.id.add_fail_back);
    }

    @Override
    protected void onClickedTitleBarRightButton() {

    }

    @Override
    protected void onClickedOthersImp(int id) {
        switch (id) {
            case R.id.add_fail_back:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.HomeIcons.hMain).putExtra("add.done", "99").broadcast(getContext());
                break;
            case R.id.add_fail_retry:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.HomeIcons.hsearch).broadcast(getContext());
                break;
        }
    }
}
