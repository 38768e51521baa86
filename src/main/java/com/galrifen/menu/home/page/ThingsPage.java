/*
 * Shows the devices connected to the home network as a list, with a count above it. The page is
 * reached from a title bar that offers only a back button. Device data arrives two ways: a one-off
 * HTTP request started from getConfiguration, and a repeating scan registered with TimerUp that
 * reports through onScan. Both parse the JSON into ConnectedListData, store it in the shared
 * DeviceInformation home data, and then call updateListView, which rebuilds the rows from that
 * stored copy. Leaving the page is done by broadcasting actions for the hosting fragment; before
 * that, the page removes updateDataTask from TimerUp and clears it.
 */
package com.galrifen.menu.home.page;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.ns.greg.library.fasthook.BaseThreadTask;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.home.GetConnectedListCommand;
import com.galrifen.json.home.ConnectedListData;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.home.adapter.ThingsAdapter;
import com.galrifen.menu.home.dataset.ConnectedDevice;
import com.galrifen.thread.scanner.ScannerListener;
import com.galrifen.thread.scanner.TimerUp;
import com.galrifen.utils.EasyUtils;
import com.galrifen.widget.refresh_view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import lib.utils.BroadcastUtils;
import lib.widget.recyclerview.CustomRecyclerView;
import lib.widget.recyclerview.basic.BaseAdapterHelper;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

public class ThingsPage extends BasePage implements BaseRecyclerViewHolder.OnItemClickListener, OverTheAir, ScannerListener{

    private String TAG = "ThingsPage";

    /**
     * Handed to TimerUp.removeWork and set to null each time the page navigates away, whether by
     * the back button or by opening a device.
     */
    private BaseThreadTask updateDataTask;

    private CustomRecyclerView connectedRV;
    private PullToRefreshView mPullToRefreshView;
    private TextView things_count;

    /**
     * Delay in milliseconds before the pull-to-refresh spinner is hidden. The first pull waits
     * 5000 ms and the runnable then raises the value to 6000, so the second pull waits 6000 ms,
     * and so on.
     */
    private int REFRESH_DELAY = 5000;

    public ThingsPage(Context context) {
        super(context);
        init();
    }

    protected int getLayoutId() {
        return R.layout.home_things;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titlebarParent, ImageButton leftBtn, ImageButton rightBtn, TextView titleTxt) {
        titlebarParent.setVisibility(View.VISIBLE);
        titlebarParent.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftBtn, R.drawable.btn_back, View.VISIBLE, true);
        EasyUtils.buttonSetting(rightBtn, R.drawable.btn_header_help_b, View.GONE, true);
        titleTxt.setText(getResources().getString(R.string.things));
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    @Override
    protected void onBackgroundChangeImp(View rootView) {
        rootView.setBackground(null);
    }

    @Override
    public void findView() {
        // The list and its ThingsAdapter are created first, so getThingsAdapter can succeed once
        // data arrives.
        initRecyclerView();

        mPullToRefreshView = findViewById(R.id.things_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only hides the spinner after the delay; it sends no request.
                // REFRESH_DELAY is read when postDelayed is called, so the increment inside the
                // runnable affects only the next pull.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        REFRESH_DELAY += 1000;
                        mPullToRefreshView.setRefreshing(false);

                    }
                }, REFRESH_DELAY);
            }
        });

        /**
         * Text size depends on the language
         */
        Configuration config = getContext().getResources().getConfiguration();
        String lan = config.locale.getLanguage();
        TextView thing_txt = findViewById(R.id.thing_2nd_title_txt);
        TextView thing_cnt = findViewById(R.id.things_count);

        // Any language other than Korean ("ko") gets the extra-large size, and Korean gets the
        // middle size. getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from
        // being scaled a second time.
        if ( ! lan.equalsIgnoreCase("ko")) {
            thing_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.txt_xlarge_size));
            thing_cnt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.txt_xlarge_size));
        } else {
            thing_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.txt_middle_size));
            thing_cnt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.txt_middle_size));
        }
    }

    private void initRecyclerView() {
        connectedRV = findViewById(R.id.things_list);
        connectedRV.setScrollable(true);

        // The adapter starts with an empty list and receives rows later through updateList;
        // setHasFixedSize tells the RecyclerView that changes to its items do not change its own
        // size.
        List<ConnectedDevice> lists = new ArrayList<>();
        ThingsAdapter adapter = new ThingsAdapter(this, getContext(), lists);
        connectedRV.setAdapter(adapter);
        connectedRV.setLayoutManager(new LinearLayoutManager(getContext()));
        connectedRV.setHasFixedSize(true);
    }

    /**
     * Throws instead of returning null, so callers must catch; here both callers log the exception
     * and skip their update.
     */
    private ThingsAdapter getThingsAdapter() throws Exception {
        if(connectedRV == null || connectedRV.getAdapter() == null ) {
            throw new Exception("xx adapter is null");
        }
        return (ThingsAdapter)connectedRV.getAdapter();
    }


    @Override
    public void onClickedTitleBarLeftButton() {

        // Stops the scheduled work before the back broadcast, so no update reaches the page after
        // it is left.
        TimerUp.getInstance().removeWork(updateDataTask);
        updateDataTask = null;

        BroadcastUtils.onBroadcast()
                .setAction("com.galrifen.mainframe.callback.action.back")
                .broadcast(getContext());

    }

    @Override
    public void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast()
                .setAction("com.galrifen.mainframe.callback.info.page")
                .broadcast(getContext());
    }

    @Override
    public void onClickedOthersImp(int viewId) {
    }

    @Override
    public void onRootViewClick(int position) {

    }

    @Override
    public void onSpecificViewClick(int viewId, int position) {
        ThingsAdapter adapter;
        try {
            adapter = getThingsAdapter();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (adapter == null) {
            return;
        }
        ConnectedDevice oneDevice;

        // Only taps on device_list_line are handled, and a null item at the position is ignored.
        // The BasePage setting flag is raised before the broadcast, so further taps are ignored
        // while it stays set; startResetSettingFalseChangePageTimer follows the broadcast. The
        // tapped ConnectedDevice travels as the "personal.device" extra.
        switch (viewId) {

            case R.id.device_list_line:

                oneDevice = BaseAdapterHelper.getListItem(adapter.getCollection(), position);
                if( null != oneDevice ) {
                    if(! getIsSetting()) {
                        startSetting();

                        TimerUp.getInstance().removeWork(updateDataTask);
                        updateDataTask = null;

                        /**
                         * Click and go to next page
                         */
                        BroadcastUtils.onBroadcast()
                                .setAction("com.galrifen.mainframe.callback.action.next")
                                .putExtra("page.key", ConstantClass.HomeIcons.hPersonal)
                                .putExtra("personal.device", oneDevice)
                                .broadcast(getContext());
                        startResetSettingFalseChangePageTimer();
                    }
                }
                break;
        }
    }

    @Override
    public void getConfiguration() {
        GetConnectedListCommand();
    }

    @Override
    public void startScanner() {
        // Registers a fresh GetConnectedListCommand with this page as the listener, passing 10000L
        // as the timer value; the results come back through onScan.
        TimerUp.getInstance().setScannerListener(new GetConnectedListCommand(), this, 10000L);
    }

    @Override
    public void onScan(String value, Class command) {

        ConstantClass.printForLog(getClass(), "Things GetConnectedListCommand="+ value);
        // Results from other command classes are ignored, and a null parse result leaves both the
        // stored data and the list as they were.
        if(command.equals(GetConnectedListCommand.class)) {
            ConnectedListData resultValues = JsonHelper.parseJson(value, ConnectedListData.class);
            if (resultValues != null) {

                DeviceInformation.getInstance().getHomeData().setConnectedListData(resultValues);
                updateListView();
            }
        }
    }



    public void GetConnectedListCommand() {

        // The waiting page is shown here and hidden again in both onSuccess and onFailure.
        EasyUtils.sendWaitingPageConfig(VISIBLE, getContext());

        OkHttpManager.getInstance().configure(new GetConnectedListCommand(), new OkHttpListener() {

            @Override
            public void onSuccess(String value) {

                ConstantClass.printForLog(ThingsPage.this.getClass(), "GetConnectedListCommand returnData="+ value);

                ConnectedListData resultValues = JsonHelper.parseJson(value , ConnectedListData.class);
                if(resultValues != null) {
                    DeviceInformation.getInstance().getHomeData().setConnectedListData(resultValues);
                    updateListView();
                }
                // Hidden whether or not the parse succeeded, so a response that cannot be parsed
                // still removes the waiting page.
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
            }

            @Override
            public void onFailure(OkHttpException e) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE,getContext());
            }

            @Override
            public void onMasterDisconnected() {
            }

            @Override
            public void onSlaveDisconnected() {
            }
        });
    }

    public void updateListView() {

        // Reads from the shared store rather than from a parameter, so the same method serves both
        // the HTTP path and the scan path.
        ConnectedListData resultValues = DeviceInformation.getInstance().getHomeData().getConnectedListData();
        if( null != resultValues ) {

            List<ConnectedDevice> lv = new ArrayList<>();

            /**
             * Need to know the changing of the priority, pause, status
             */
            for (ConnectedListData.DeviceListBean values : resultValues.getDeviceList()) {
                ConnectedDevice device = new ConnectedDevice(values.getType(),
                        values.getName(), values.getMac(), values.getConnectStatus(), values.getIp()).setQosPriority(values.getQosPriority())
                        .setInternetPause(values.isInternetPause())
                        .setQosStatus(values.isQosStatus())
                        .setParentalEnable(values.isParentalStatus())
                        .setReserveEnable( ! values.getReservedIP().equals("0.0.0.0"));
                lv.add(device);
            }

            // The count is set through post, so the change is queued on the view's message queue;
            // lv is not changed after this point, so the size the runnable reads matches the list
            // handed to the adapter.
            post(new Runnable() {
                @Override
                public void run() {
                    TextView thing_txt = findViewById(R.id.things_count);
                    thing_txt.setText(String.valueOf(lv.size()));
                }
            });

            // If the adapter cannot be found, the count still updates but the rows stay as they
            // were; the exception is only printed.
            try {
                getThingsAdapter() .updateList(lv);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /** records the on-screen Y position of the label line */
    @Override
    public void onGlobalLayout() {

        // only while visible
        if(getVisibility() == VISIBLE) {
            // When things_new_line is not found, loc keeps {0, 0}, so LabelY becomes 0.
            int[] loc = {0, 0};
            View view = findViewById(R.id.things_new_line);
            if(view != null) {
                view.getLocationInWindow(loc);
            }
            LabelY = loc[1];
        }
    }

}
