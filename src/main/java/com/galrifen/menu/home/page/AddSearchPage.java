/*
 * Runs one node search and routes the user by its result. getConfiguration sends
 * SearchSlaveCommand, guarded by the searching flag. The success callback parses the reply into
 * SlaverListData, stores it in the DeviceInformation singleton when it holds at least one node,
 * and broadcasts the next page. Every other outcome, whether an empty or unparsable reply or a
 * failed request, goes through searchFailed, which raises the shared retry count before leaving
 * for the failure page.
 */
package com.galrifen.menu.home.page;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.device.SearchSlaveCommand;
import com.galrifen.json.home.SlaverListData;
import com.galrifen.menu.BasePage;

import lib.utils.BroadcastUtils;

/**
 * Searching step of adding a mesh node. The search starts once the page is shown and runs with
 * the long search timeout. Found nodes are kept in DeviceInformation for AddSuccessPage (page key
 * 5); no node or a failed request leads to AddFailPage (page key 6).
 */
public class AddSearchPage extends BasePage implements OverTheAir {

    /**
     * The fragment may ask for the configuration again (tab reselected) while a search is still
     * running; only one search is sent at a time.
     */
    private boolean searching = false;

    public AddSearchPage(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_add_search;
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

    }

    @Override
    public void getConfiguration() {
        if (searching) {
            return;
        }
        // Raised before sending, so a repeat call returns at the guard until a callback clears it.
        searching = true;
        OkHttpManager.getInstance().searchConfigure(new SearchSlaveCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ConstantClass.printForLog(AddSearchPage.this.getClass(), "SearchSlaveCommand returnData=" + returnData);
                // Cleared before parsing, so a later call may search again whatever this reply
                // holds.
                searching = false;
                SlaverListData data = JsonHelper.parseJson(returnData, SlaverListData.class);
                // A null parse result, a missing list and an empty list all count as no node
                // found. Only a list with at least one entry replaces the stored search result
                // that AddSuccessPage and AddDonePage index into.
                if (data != null && data.getSlaverList() != null && !data.getSlaverList().isEmpty()) {
                    DeviceInformation.getInstance().setSearchSlaverDevice(data);
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                            .putExtra("page.key", ConstantClass.HomeIcons.hAddSuccess).broadcast(getContext());
                } else {
                    searchFailed();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                ConstantClass.printForLog(AddSearchPage.this.getClass(), "SearchSlaveCommand failed code=" + e.getCode());
                // Cleared here too, so the page can search again after a request failure.
                searching = false;
                searchFailed();
            }

            @Override
            public void onMasterDisconnected() {
            }

            @Override
            public void onSlaveDisconnected() {
            }
        });
    }

    private void searchFailed() {
        // Raised on each failure, and AddFailPage shows its reset tip once this count is above 1.
        ConstantClass.retryFail++;
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                .putExtra("page.key", ConstantClass.HomeIcons.hAddFail).broadcast(getContext());
    }

    @Override
    protected void onClickedTitleBarLeftButton() {
        // The search cannot be cancelled, so the back key does nothing while it runs.
    }

    @Override
    protected void onClickedTitleBarRightButton() {

    }

    @Override
    protected void onClickedOthersImp(int id) {

    }
}
