/*
 * Shows the devices that hold a reserved IP address, capped at maxReserve entries, and lets the
 * user open, add or delete reservations. getConfiguration fetches the list once with
 * GetReserveCommand, and startScanner repeats that request every ten seconds through onScan; both
 * rebuild the shared list via updateData and push it to the adapter. setReserveDevice and
 * deleteReserveIP send a SetReserveCommand and change the list only after the request succeeds. A
 * delete wraps its request in startSetting and setSettingEnd or startResetSettingFalseTimer, and
 * onScan ignores poll results while getIsSetting() is true.
 */
package com.galrifen.menu.internet.page;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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
import com.galrifen.http.module.internet.GetReserveCommand;
import com.galrifen.http.module.internet.SetReserveCommand;
import com.galrifen.json.internet.ReservedListData;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.internet.adapter.IPReserveAdapter;
import com.galrifen.menu.internet.dataset.InternetSelectedData;
import com.galrifen.thread.scanner.TimerUp;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.utils.BroadcastUtils;
import lib.widget.recyclerview.CustomRecyclerView;
import lib.widget.recyclerview.basic.BaseAdapterHelper;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

public class ReservePage extends BasePage implements BaseRecyclerViewHolder.OnItemClickListener, OverTheAir {

    /**
     * Cap on reservations: the add button is hidden once the list holds this many entries, and the
     * value is shown in the btn_max label.
     */
    public final static int maxReserve = 12;
    /**
     * The one backing list for the recycler adapter; it is rebuilt by updateData, appended to
     * after a successful add, and shrunk after a successful delete.
     */
    private final List<InternetSelectedData> list = new ArrayList<>();
    private IPReserveAdapter adapter = null;
    private CustomRecyclerView reserve_device_list;
    private int deletePosition;
    private TextView reserve_add;

    private InternetSelectedData selectDataSet;

    private Context cxt;

    public Context getAPPContext() {
        return cxt;
    }

    /**
     * Context and selected device are stored before init() runs.
     */
    public ReservePage(Context context, InternetSelectedData dataSet) {
        super(context);
        this.cxt = context;
        this.selectDataSet = dataSet;
        init();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.internet_reserve;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBarRoot, ImageButton leftButton, ImageButton rightButton, TextView title) {
        titleBarRoot.setVisibility(View.VISIBLE);
        titleBarRoot.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
        buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);
        title.setText(R.string.reserved_ip_address);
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
        // Builds the max label from the "max" string, a colon and the cap, for example the
        // resource text followed by ":12".
        final String maxCount = String.format(getResources().getString(R.string.max) + ":" + String.valueOf(maxReserve));
        initRecyclerView();
        reserve_add = (TextView) findViewById(R.id.reserve_add);
        ((TextView) findViewById(R.id.btn_max)).setText(maxCount);
        this.reserve_add.setOnClickListener(this);
    }

    /**
     * Creates a fresh adapter over the same list; it runs from findView and is posted again after
     * a delete so the rows are rebuilt.
     */
    private void initRecyclerView() {
        this.reserve_device_list = (CustomRecyclerView) findViewById(R.id.reserve_device_list);
        this.reserve_device_list.setScrollable(true);
        // The adapter is not kept in the adapter field here; later code reads it back from the
        // view through getIPReserveAdapter.
        IPReserveAdapter recyclerAdapter = new IPReserveAdapter(this, getContext(), list);
        this.reserve_device_list.setAdapter(recyclerAdapter);
        reserve_device_list.setHasFixedSize(true);
        reserve_device_list.setLayoutManager(new LinearLayoutManager(this.getContext()));
        reserve_device_list.setItemAnimator(new DefaultItemAnimator());
        // For changing the item display
        RecyclerView.ItemAnimator animator = reserve_device_list.getItemAnimator();
        // setSupportsChangeAnimations exists only on SimpleItemAnimator, so the cast is guarded.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void getConfiguration() {
        // The waiting overlay is hidden on success and on failure, and also when the reply cannot
        // be parsed.
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(new GetReserveCommand(), new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                ReservedListData data = JsonHelper.parseJson(returnData, ReservedListData.class);
                // A null reply or null device list leaves both the cached data and the shown list
                // unchanged.
                if (data != null && data.getDeviceList() != null) {
                    DeviceInformation.getInstance().setReserveListData(data);
                    // Locks on the same list as onScan, so the one-off fetch and the poll never
                    // rebuild it at the same time.
                    synchronized (list) {
                        updateData(data);
                        updateView();
                    }
                }
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onFailure(OkHttpException exception) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onMasterDisconnected() {
            }

            @Override
            public void onSlaveDisconnected() {
            }
        });
    }

    /**
     * If the recycler or its adapter is not ready, the exception is only logged and the list keeps
     * its new contents.
     */
    private void updateView() {
        try {
            getIPReserveAdapter().updateList(this.list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateData(ReservedListData data) {
        // Cleared first so entries from the previous fetch are not duplicated.
        this.list.clear();

        if (data.getDeviceList() != null) {
            for (ReservedListData.DeviceListBean deviceListBean : data.getDeviceList()) {

                final InternetSelectedData internetSelectedData = new InternetSelectedData(
                        deviceListBean.getType(),
                        deviceListBean.getName(),
                        deviceListBean.getMac(),
                        deviceListBean.getConnectStatus(),
                        deviceListBean.getReservedIP());

                ConstantClass.printForLog(getClass(), "updateData internetSelectedData=" + internetSelectedData);

                // The constructor stores the reserved IP as the device's IP; this sets it as the
                // reserve IP as well.
                internetSelectedData.setReserveIP(deviceListBean.getReservedIP());
                this.list.add(internetSelectedData);
            }
        }
        //---------- Hide the button if it exceeds the number ----------//
        post(() -> reserve_add.setVisibility(list.size() >= maxReserve ? View.GONE : View.VISIBLE));
        //---------- sorting ----------//
        Collections.sort(list, (o1, o2) -> {
            if (o1.getConnectionStatus() != o2.getConnectionStatus()) {
                return new Integer(o1.getConnectionStatus()).compareTo(new Integer(o2.getConnectionStatus()));
            } else {
                final String s1 = o1.getReserveIP();
                final String s2 = o2.getReserveIP();

                try {
                    Integer ii1 = Integer.parseInt(s1.split("\\.")[3]);
                    Integer ii2 = Integer.parseInt(s2.split("\\.")[3]);
                    return ii1.compareTo(ii2);
                } catch (Exception e) {
                    // A null IP or one without four dot-separated parts lands here; statuses are
                    // equal in this branch, so the pair compares as 0 and keeps its relative
                    // order.
                    return new Integer(o1.getConnectionStatus()).compareTo(new Integer(o2.getConnectionStatus()));
                }
            }
        });

        ConstantClass.printForLog(getClass(), "ReservedListData list size =  " + list.size());
    }

    /**
     * Make a request to reserve IP.
     *
     * @param dataSet all data in selected device.
     */
    public void setReserveDevice(final InternetSelectedData dataSet, final boolean add) {
        sendReserveCommand(dataSet, add);
    }

    private void sendReserveCommand(final InternetSelectedData dataSet, final boolean add) {
        SetReserveCommand command = new SetReserveCommand();
        command.setName(dataSet.getName());
        command.setMac(dataSet.getMAC());
        ConstantClass.printForLog(getClass(), "========> dataSet.getName() = " + dataSet.getName() + ", dataSet.getDeviceType() = " + dataSet.getDeviceType());
        // A device type of -1 is replaced by a type that EasyUtils derives from the device name.
        command.setType(dataSet.getDeviceType() == -1 ? EasyUtils.getDeviceType(dataSet.getName(), getContext()) : dataSet.getDeviceType());
        command.setReservedIP(dataSet.getReserveIP());
        // Each request carries the current time as a string.
        command.setTime(String.valueOf(TimeUtils.getCurrentTime()));

        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(command, new OkHttpListener() {

            @Override
            public void onSuccess(String returnData) {
                // On an add, a copy is appended whose IP argument is the device's current IP;
                // updateData instead passes the reserved IP to the constructor.
                if (add) list.add(new InternetSelectedData(dataSet.getDeviceType(), dataSet.getName(), dataSet.getMAC(), dataSet.getConnectionStatus(), dataSet.getIp()).setReserveIP(dataSet.getReserveIP()));
                else try {
                    getIPReserveAdapter().notifyAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The adapter is refreshed with the list on both branches.
                try {
                    getIPReserveAdapter().updateList(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onFailure(OkHttpException exception) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                if (exception.getCode() == 2) {
                }
            }

            @Override
            public void onMasterDisconnected() {

            }

            @Override
            public void onSlaveDisconnected() {

            }
        });

    }

    private int boolToInt(boolean mBoolean) {
        return mBoolean ? 1 : 0;
    }

    /**
     * Delegates to deleteReserveIP; position must index the current list, since the entry is read
     * before the request is sent.
     */
    public void removeItem(int position) {
        deletePosition = position;
        deleteReserveIP(position);
    }

    private void deleteReserveIP(final int position) {
        SetReserveCommand command = new SetReserveCommand();
        command.setName(list.get(position).getName());
        command.setReservedIP("0.0.0.0");
        command.setMac(list.get(position).getMAC());
        command.setType(list.get(position).getDeviceType());
        command.setTime(String.valueOf(TimeUtils.getCurrentTime()));
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());


        ConstantClass.printForLog(getClass(),
                " remove reserve ip Name = " + list.get(position).getName()
                        + " Mac = " + list.get(position).getMAC()
                        + " Type = " + list.get(position).getDeviceType());

        // Paired with setSettingEnd on failure and startResetSettingFalseTimer on success; onScan
        // drops poll data while getIsSetting() is true.
        startSetting();

        OkHttpManager.getInstance().configure(command, new OkHttpListener() {
            @Override
            public void onSuccess(String returnData) {
                EasyUtils.sendWaitingPageConfig(View.GONE, getContext());
                // The entry is removed only after the request succeeds, using the position
                // captured when the delete started.
                list.remove(position);
                // A new adapter is built on the UI thread instead of notifying the old one.
                post(ReservePage.this::initRecyclerView);

                startResetSettingFalseTimer();
                post(() -> {
                    reserve_add.setVisibility(list.size() >= maxReserve ? View.GONE : View.VISIBLE);
                });
            }

            @Override
            public void onFailure(OkHttpException exception) {
                EasyUtils.sendWaitingPageConfig(View.GONE, getContext());
                setSettingEnd();
            }

            @Override
            public void onMasterDisconnected() {

            }

            @Override
            public void onSlaveDisconnected() {

            }
        });
    }

    /**
     * Throws a checked exception when the recycler has not been found yet or has no adapter; every
     * caller catches and logs it.
     */
    private IPReserveAdapter getIPReserveAdapter() throws Exception {
        if (reserve_device_list == null || reserve_device_list.getAdapter() == null) {
            throw new Exception("xx adapter is null");
        } else {
            return (IPReserveAdapter) this.reserve_device_list.getAdapter();
        }
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        // Asks the main frame to go back by broadcast, not by finishing anything here.
        BroadcastUtils.onBroadcast()
                .setAction("com.galrifen.mainframe.callback.action.back")
                .broadcast(getContext());
    }

    @Override
    public void onClickedTitleBarRightButton() {
        // This button is set to GONE in setTopBarStyleImp, but a click would still broadcast the
        // info-page action.
        BroadcastUtils.onBroadcast()
                .setAction("com.galrifen.mainframe.callback.info.page")
                .broadcast(getContext());
    }

    @Override
    public void onClickedOthersImp(int viewId) {
        switch (viewId) {
            case R.id.reserve_add:
                // Opens the device selection page through the main frame's next action with the
                // iSelect page key.
                BroadcastUtils.onBroadcast()
                        .setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", ConstantClass.InternetIcons.iSelect)
                        .broadcast(getContext());
                break;
        }
    }

    @Override
    public void onRootViewClick(int position) {

    }

    /**
     * The adapter field is refreshed on every click; if lookup fails it keeps its previous value,
     * which is null until the first success.
     */
    @Override
    public void onSpecificViewClick(int viewId, int position) {
        try {
            adapter = getIPReserveAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter != null) {
            switch (viewId) {
                case R.id.device_list_line:
                    // A null item skips the navigation; otherwise the tapped reservation is passed
                    // to the iSetReserve page as "select.device".
                    final InternetSelectedData reserveDataSet = BaseAdapterHelper.getListItem(adapter.getCollection(), position);
                    if (reserveDataSet != null) {
                        ConstantClass.printForLog(getClass(), "InternetSelectedData=" + reserveDataSet);
                        BroadcastUtils.onBroadcast()
                                .setAction("com.galrifen.mainframe.callback.action.next")
                                .putExtra("page.key", ConstantClass.InternetIcons.iSetReserve)
                                .putExtra("select.device", reserveDataSet)
                                .broadcast(getContext());
                    }
                    break;
            }
        }
    }

    @Override
    public void startScanner() {
        // Polls every 10 000 ms with GetReserveCommand; each reply arrives in onScan with the
        // command class.
        TimerUp.getInstance().setScannerListener(new GetReserveCommand(), this, 10 * 1000L);
    }

    @Override
    public void onScan(String data, Class command) {
        // Only GetReserveCommand replies are handled here; replies for every command, including
        // this one, still go to super.onScan.
        if (command.equals(GetReserveCommand.class)) {
            ReservedListData netData = JsonHelper.parseJson(data, ReservedListData.class);
            // Poll data is ignored while a setting change is in progress so it cannot overwrite
            // the list mid-change.
            if (netData != null && netData.getDeviceList() != null && !getIsSetting()) {
                DeviceInformation.getInstance().setReserveListData(netData);
                synchronized (list) {
                    updateData(netData);
                    updateView();
                }
            }
        }

        super.onScan(data, command);
    }
}
