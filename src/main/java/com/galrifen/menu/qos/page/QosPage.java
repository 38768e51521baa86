/*
 * Shows and edits the router's QoS device priority list: two groups, Ultra (priority 0) and High
 * (priority 1), each led by a header row in one flat list that backs a RecyclerView. Device data
 * comes from GetQosDevicesCommand, either once through getConfiguration or repeatedly through
 * TimerUp into onScan. In both cases updateData rebuilds the list and the static counters, then
 * updateView redraws on the UI thread. User edits (switch, set, delete) go out through
 * OkHttpManager, and the local list and counters change only in the success callbacks. A drag
 * across the High header, handled by the nested ItemTouchHelper callback, sends a priority change,
 * and onScan ignores replies while getIsSetting() is true.
 */
package com.galrifen.menu.qos.page;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.qos.DeleteQosCommand;
import com.galrifen.http.module.qos.GetQosDevicesCommand;
import com.galrifen.http.module.qos.SetQosCommand;
import com.galrifen.http.module.qos.SwitchQosCommand;
import com.galrifen.json.qos.NonQosListData;
import com.galrifen.json.qos.QosListData;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.qos.adapter.PriorityAdapter;
import com.galrifen.menu.qos.dataset.BasePriorityDataSet;
import com.galrifen.menu.qos.dataset.BodyPriorityDataSet;
import com.galrifen.menu.qos.dataset.HeaderPriorityDataSet;
import com.galrifen.menu.qos.dataset.QosSelectedData;
import com.galrifen.thread.scanner.ScannerListener;
import com.galrifen.thread.scanner.TimerUp;
import com.galrifen.utils.EasyUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.utils.BroadcastUtils;
import lib.widget.recyclerview.basic.BaseAdapterHelper;

public class QosPage extends BasePage implements OverTheAir, ScannerListener {

    /**
     * Device counts per group, kept in step with list on rebuild, add, edit and delete. They are
     * static, so all QosPage instances share them, and getUltraCount and getHighCount expose them.
     */
    private static int ultraCount = 0;
    private static int highCount = 0;

    private RelativeLayout qos_no_device;
    private LinearLayout qos_info_line;

    /**
     * Chooses the left title-bar icon and the broadcast that button sends: 0 shows the menu icon
     * and hides the side menu, 1 shows the back icon and asks the main frame to go back.
     */
    private int priviosPage = 0; // 0 or 1

    private View addLayout;
    private ImageView qosEnableSwitch;
    private RecyclerView priorityRV;
    /**
     * Rows for the adapter in the order Ultra header, Ultra devices, High header, High devices
     * once sortList has run; 12 rows means both headers plus 10 devices.
     */
    private final List<BasePriorityDataSet> list = new ArrayList<>();
    /**
     * Row picked up by the current drag, set at drag start and read on drop by
     * checkDevicePriorityChanged and by the edit path of setQosCommand.
     */
    private BodyPriorityDataSet dragDevice;
    /**
     * Local QoS on/off state: starts true, is overwritten by updateData and flips only after
     * SwitchQosCommand succeeds.
     */
    private boolean qosEnable = true;
    private View base_select_scroller;
    private ImageView qos_info;
    private ImageView qos_no_device_icon;

    public QosPage(Context context, int priviosPage) {
        super(context);
        this.priviosPage = priviosPage;
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qos_main;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView title) {
        if (titleBar.getVisibility() != View.VISIBLE) titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));

        int icon = priviosPage == 0 ? R.drawable.btn_header_menu_b : R.drawable.btn_back;

        EasyUtils.buttonSetting(leftButton, icon, View.VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);

        title.setText(R.string.qos);
    }

    @Override
    protected void onBackgroundChangeImp(View root) {
        /** not change background color **/
        root.setBackground(null);
    }

    @Override
    public void findView() {
        qos_info_line = (LinearLayout) findViewById(R.id.qos_info_line);
        qos_no_device = (RelativeLayout) findViewById(R.id.qos_no_device);
        qosEnableSwitch = (ImageView) findViewById(R.id.qos_all_control_button);
        qos_no_device_icon = (ImageView) findViewById(R.id.qos_no_device_icon);
        addLayout = findViewById(R.id.qos_priority_add);

        // Clicks on these two views are matched by id in onClickedOthersImp.
        qosEnableSwitch.setOnClickListener(this);
        addLayout.setOnClickListener(this);

        //初始化QosList状態
        EasyUtils.setSwitch(qosEnableSwitch, qosEnable);

        priorityRV = (RecyclerView) findViewById(R.id.qos_priority_list);

        base_select_scroller = findViewById(R.id.base_select_scroller);

        // The adapter is given this same list object; later changes reach it through
        // updateListWithNotify or the swap in onItemMove.
        PriorityAdapter<BasePriorityDataSet> adapterPriority = new PriorityAdapter<>(getContext(), list);
        priorityRV.setAdapter(adapterPriority);
        priorityRV.setHasFixedSize(true);
        priorityRV.setLayoutManager(new LinearLayoutManager(getContext()));
        priorityRV.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemAnimator animator = priorityRV.getItemAnimator();
        // Change animations are turned off so rows refreshed by notify calls redraw without the
        // change fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // Long-press drags and the drop handling go through ItemTouchHelperCallback, which calls
        // back into this page.
        ItemTouchHelperCallback ITHC = new ItemTouchHelperCallback(this);
        ItemTouchHelper ith = new ItemTouchHelper(ITHC);
        ith.attachToRecyclerView(priorityRV);
    }

    /**
     * Rebuilds list from a server reply. The counters reset to zero, each header goes in first,
     * and each device joins the group of its priority; a device with any other priority value is
     * dropped. Example: priorities 0, 1, 1, 2 give rows [Ultra header, A, High header, B, C] with
     * counts 1 and 2.
     */
    private void updateData(final QosListData qosListData) {
        qosEnable = qosListData.getEnable();
        ultraCount = 0;
        highCount = 0;

        synchronized (list) {
            list.clear();
            //根據 Priority去設置Title Model and BodyModel Adapter
            //Priority: 0==>Ultra Priority  1==>High Priority
            List<BasePriorityDataSet> list1 = new ArrayList<>();
            list1.add(new HeaderPriorityDataSet("Ultra Priority", 0));

            List<BasePriorityDataSet> list2 = new ArrayList<>();
            list2.add(new HeaderPriorityDataSet("High Priority", 1));

            for (NonQosListData.DeviceListBean data : qosListData.getDeviceList()) {
                if (data.getPriority() == 0) {
                    ultraCount++;
                    list1.add(new BodyPriorityDataSet(data.getName(), data.getMac(), data.getPriority(),
                            data.getType(), data.getConnectStatus()));
                } else if (data.getPriority() == 1) {
                    highCount++;
                    list2.add(new BodyPriorityDataSet(data.getName(), data.getMac(), data.getPriority(),
                            data.getType(), data.getConnectStatus()));
                }
           }
            // Ultra rows go in before High rows so the headers already sit in order before
            // sortList orders the devices.
            list.addAll(list1);
            list.addAll(list2);
            sortList();

        }
    }

    /**
     * Orders rows as Ultra header, Ultra devices, High header, High devices, with each device
     * group ascending by connection status.
     */
    private void sortList() {
        // Sort by priority group, then by connection status
        Comparator<BasePriorityDataSet> comparator = new Comparator<BasePriorityDataSet>() {
            @Override
            public int compare(BasePriorityDataSet o1, BasePriorityDataSet o2) {
                // A result of -1 means o1 sorts first; the branches below switch to 1 only when o1
                // belongs after o2.
                int compareResult = -1;

                int HIGH = 100;

                if (o1 instanceof HeaderPriorityDataSet) {
                    int priority = ((HeaderPriorityDataSet) o1).Priority;
                    // The Ultra header sorts before every other row.
                    if (priority == 0) return compareResult;

                    if (o2 instanceof HeaderPriorityDataSet) {
                        // ultra And high
                        compareResult = 1;
                    } else {
                        // The High header goes after Ultra devices but before High devices.
                        if (((BodyPriorityDataSet) o2).getPriority() != priority) compareResult = 1;
                    }

                } else if (o2 instanceof HeaderPriorityDataSet) {
                    int priority = ((HeaderPriorityDataSet) o2).Priority;
                    // Any device goes after the Ultra header.
                    if (priority == 0) {
                        compareResult = 1;
                    } else {
                        // A High device goes after the High header, while an Ultra device stays
                        // before it.
                        if (((BodyPriorityDataSet) o1).getPriority() == priority) {
                            compareResult = 1;
                        }
                    }
                } else {
                    int result1;
                    int result2;

                    BodyPriorityDataSet fstDevice = (BodyPriorityDataSet) o1;
                    BodyPriorityDataSet secDevice = (BodyPriorityDataSet) o2;

                    // Each device gets a key of its connection status, plus 100 if it is High.
                    // With statuses below 100, Ultra devices therefore sort ahead of High ones: an
                    // Ultra device with status 1 gives key 1, a High device with status 0 gives
                    // key 100.
                    result1 = fstDevice.getConnectionStatus();
                    if(fstDevice.getPriority() == 1) result1 += HIGH;

                    result2 = secDevice.getConnectionStatus();
                    if(secDevice.getPriority() == 1) result2 += HIGH;

                    Integer resultInteger1 = new Integer(result1);
                    Integer resultInteger2 = new Integer(result2);

                    compareResult = resultInteger1.compareTo(resultInteger2);
                }

                return compareResult;
            }
        };

        synchronized (list) {
            Collections.sort(list, comparator);
        }
    }

    /**
     * Applies qosEnable and list to the views on the UI thread, then hands the list and counts to
     * the adapter. With QoS on, more than two rows means at least one device beyond the two
     * headers, so the list shows; otherwise the no-device image shows. With QoS off the list and
     * the add row are hidden.
     */
    private void updateView() {
        post(() -> {
            EasyUtils.setSwitch(qosEnableSwitch, qosEnable);
            ConstantClass.printForLog(getClass(), "QOS list.size() = " + list.size() + ",qosEnable=" + qosEnable);
            if (qosEnable) {
                checkAddLayoutVisibility();
                if (list.size() > 2) {
                    base_select_scroller.setVisibility(VISIBLE);
                    qos_no_device.setVisibility(View.GONE);
                    Glide.clear(qos_no_device_icon);
                } else {
                    base_select_scroller.setVisibility(GONE);
                    qos_no_device.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(R.drawable.gr_nodevice).into(qos_no_device_icon);
                }
            } else {
                base_select_scroller.setVisibility(GONE);
                qos_info_line.setVisibility(View.GONE);
                Glide.with(getContext()).load(R.drawable.gr_nodevice).into(qos_no_device_icon);
            }
            try {
                ConstantClass.printForLog(getClass(), "ultraCount = " + ultraCount + ",highCount = " + highCount);
                // Adapter errors, such as the missing-adapter exception from getAdapter, are
                // printed, and the view changes above stay in place.
                getAdapter().updateListWithNotify(list, ultraCount, highCount);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    private void checkAddLayoutVisibility() {
        // Posted on its own so it runs after the current UI work; the parent's requestLayout lets
        // the layout react to the add row being shown or hidden.
        post((new Runnable() {
            @Override
            public void run() {
                //List size = 12 (headers included): qos device add disabled
                qos_info_line.setVisibility(list.size() == 12 ? View.GONE : View.VISIBLE);
                qos_info_line.getParent().requestLayout();
            }
        }));
    }

    /**
     * Throws instead of returning null, so callers inside try blocks skip their adapter work when
     * the RecyclerView or its adapter is not set.
     */
    private PriorityAdapter getAdapter() throws Exception {
        if (priorityRV == null || priorityRV.getAdapter() == null) {
            throw new Exception("Specific Adapter is null");
        }
        return (PriorityAdapter) priorityRV.getAdapter();
    }

    @Override
    protected void onClickedTitleBarLeftButton() {
        if (priviosPage == 0) {
            BroadcastUtils.onBroadcast().setAction("hide.side.menu").broadcast(getContext());
        } else if (priviosPage == 1) {
            BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
        }
    }

    @Override
    protected void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }

    @Override
    protected void onClickedOthersImp(int id) {
        switch (id) {
            case R.id.qos_all_control_button:
                // Sends the opposite of the current state; qosEnable itself flips only in
                // onSuccess, so a failed request leaves the switch as it was.
                final SwitchQosCommand cmd = new SwitchQosCommand();
                cmd.setEnable(!qosEnable);

                EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
                startSetting();

                OkHttpManager.getInstance().configure(cmd, new OkHttpListener() {
                    @Override
                    public void onSuccess(String jsonData) {
                        qosEnable = !qosEnable;
                        updateView();
                        // Turning QoS back on reloads the device list from the router instead of
                        // showing the rows list still holds.
                        if (qosEnable) getConfiguration();
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                        startResetSettingFalseTimer();
                    }

                    @Override
                    public void onFailure(OkHttpException e) {
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                        setSettingEnd();
                    }

                    @Override
                    public void onMasterDisconnected() {
                    }

                    @Override
                    public void onSlaveDisconnected() {
                    }
                });
                break;
            case R.id.qos_priority_add:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.next")
                        .putExtra("page.key", 301).broadcast(getContext());

                break;
        }
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    /**
     * One-off fetch of the QoS device list behind the waiting page. A reply that fails to parse or
     * has no device list leaves list and the views untouched; the waiting page is hidden in either
     * case. A good reply is also stored in DeviceInformation.
     */
    @Override
    public void getConfiguration() {
        ConstantClass.printForLog(getClass(), "Qos getConfiguration!!!!");
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        final GetQosDevicesCommand qosDevicesCommand = new GetQosDevicesCommand();
        OkHttpManager.getInstance().configure(qosDevicesCommand, new OkHttpListener() {
            @Override
            public void onSuccess(final String jsonData) {
                QosListData qosListData = JsonHelper.parseJson(jsonData, QosListData.class);
                if (qosListData != null && qosListData.getDeviceList() != null) {
                    DeviceInformation.getInstance().setQosData(qosListData);

                    updateData(qosListData);
                    updateView();
                }
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }

            @Override
            public void onFailure(OkHttpException e) {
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

    private void setDragDevice(int adapterPosition) {
        // The cast holds because getMovementFlags gives drag flags only to device rows.
        dragDevice = (BodyPriorityDataSet) list.get(adapterPosition);
    }

    /**
     * Swaps the two rows in list and in the adapter's collection, then notifies the move so the
     * dragged view slides to its new slot. Priority does not change here; that waits for the drop
     * and checkDevicePriorityChanged.
     */
    private void onItemMove(int adapterPosition, int targetPosition) {

        boolean isRefreshSucc = false;
        PriorityAdapter adapter = null;
        synchronized (list) {
            Collections.swap(list, adapterPosition, targetPosition);
        }
        try {
            adapter = getAdapter();
            if (adapter == null) return;

            isRefreshSucc = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isRefreshSucc) {
                Collections.swap(adapter.getCollection(), adapterPosition, targetPosition);
                adapter.notifyItemMoved(adapterPosition, targetPosition);
            }
        }
    }

    /**
     * After a drop, compares the drag device's stored priority with where it now sits relative to
     * the High header. Example: in [Ultra, A, B, High, C], dragging A down past B and then the
     * header gives [Ultra, B, High, A, C]; the header index is 2 and A's index is 3, so A
     * (priority 0) becomes 1.
     */
    private void checkDevicePriorityChanged() {
        if (dragDevice != null) {
            int dragPriority = dragDevice.getPriority();
            int currentHighIndex = getHighPriorityHeaderIndex();
            int currentIndex = getDeviceIndex(dragDevice);
            ConstantClass.printForLog(getClass(), "checkDevicePriorityChanged "
                    + "currentHighIndex=" + currentHighIndex
                    + ",currentIndex=" + currentIndex);

            // -1 means no row with that MAC is left in list, so nothing is sent.
            if (currentIndex > -1) {
                int finalPriority = -1;
                if (dragPriority == 0 && currentIndex > currentHighIndex) {
                    finalPriority = 1;
                } else if (dragPriority == 1 && currentIndex < currentHighIndex) {
                    finalPriority = 0;
                }

                if (finalPriority != -1) {
                    // The last constructor argument is 0 and the new priority is set afterwards;
                    // setQosDevice then rechecks the group limits before sending with add false.
                    QosSelectedData data = new QosSelectedData(
                            dragDevice.getDeviceType(),
                            dragDevice.getName(),
                            dragDevice.getMac(),
                            0);
                    data.setPriority(finalPriority);
                    setQosDevice(data, false);
                }
            }
        }
    }

    /**
     * Returns the position of the row whose MAC matches, ignoring case. Header rows count toward
     * the index but never match, so the result is a direct adapter position.
     */
    private int getDeviceIndex(BodyPriorityDataSet dragDevice) {

        synchronized (list) {
            int index = 0;
            for (BasePriorityDataSet data: list) {
                if(data instanceof BodyPriorityDataSet) {
                    if(data.getMac().equalsIgnoreCase(dragDevice.getMac()))
                        return index;
                }
                index++;
            }
            return -1;
        }
    }

    /**
     * Deletes the device at adapterPosition on the router and, on success, drops that row on the
     * UI thread. An out-of-range position sends nothing. The priority is read before sending so
     * the right counter can be lowered afterwards.
     */
    public void removeDevice(final int adapterPosition) {
        if (BaseAdapterHelper.checkIsLegalIndex(list, adapterPosition)) {
            final BasePriorityDataSet device = list.get(adapterPosition);
            final int priority = ((BodyPriorityDataSet) device).getPriority();

            DeleteQosCommand command = new DeleteQosCommand();
            command.setName(device.getName());
            command.setMac(device.getMac());

            EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
            startSetting();
            OkHttpManager.getInstance().configure(command, new OkHttpListener() {
                @Override
                public void onSuccess(String jsonData) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Called first so a missing adapter throws before list is touched,
                                // leaving the rows and counters unchanged.
                                getAdapter();
                                list.remove(adapterPosition);
                                if (priority == 0) {
                                    ultraCount--;
                                } else if (priority == 1) {
                                    highCount--;
                                }
                                sortList();
                                updateView();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            startResetSettingFalseTimer();
                        }
                    });
                    EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                }

                @Override
                public void onFailure(OkHttpException e) {
                    EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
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
    }

    /**
     * Connects ItemTouchHelper gestures to the page. Device rows are dragged up and down by long
     * press, and a drag that would push a group past its limit is stopped. On drop the callback
     * refreshes the adapter and checks for a priority change.
     */
    private static class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
        /**
         * Compared with getItemViewType to tell header rows from device rows.
         */
        private static final int TYPE_TITLE = 1;
        private static final int TYPE_DEVICE = 2;

        private final QosPage instance;
        /**
         * True from the start of a drag until its drop, so only the idle state after a drag runs
         * the drop handling.
         */
        private boolean isDragState = false;
        /**
         * Outcome of the last onMove check; reset to true whenever a new row is picked up.
         */
        private boolean moveAble = true;

        ItemTouchHelperCallback(QosPage ins) {
            WeakReference<QosPage> weakReference = new WeakReference<>(ins);
            instance = weakReference.get();
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only device rows can be dragged, and only vertically; swipe flags stay 0 for all
            // rows.
            int dragFlags = 0;
            int swipeFlags = 0;

            int type = viewHolder.getItemViewType();
            if (type == TYPE_DEVICE) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // viewHolder is non-null when a row is picked up and null when it is released.
            if (viewHolder != null) {
                // A new drag starts movable; a move onto a header row may block it again.
                moveAble = true;
                if (moveAble) {
                    isDragState = actionState == ItemTouchHelper.ACTION_STATE_DRAG;
                    instance.setDragDevice(viewHolder.getAdapterPosition());
                }
            } else if (isDragState && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // The refresh is skipped while the RecyclerView is computing a layout, when
                // notifyDataSetChanged is not allowed; isDragState then stays true.
                if (!instance.priorityRV.isComputingLayout()) {
                    isDragState = false;
                    try {
                        instance.getAdapter().notifyDataSetChanged();
                        instance.checkDevicePriorityChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int adapterPosition = viewHolder.getAdapterPosition();
            int targetPosition = target.getAdapterPosition();

            // Moving onto a header is refused unless it is the High header and the group being
            // entered holds fewer than 5 devices. count starts as targetPosition - 1, the Ultra
            // devices above that header; moving down (offset > 0), it becomes size - 2 - count,
            // the High devices. Example: 9 rows with the header at 4 hold 3 Ultra and 4 High
            // devices, so a drag from 3 to 4 gives count 9 - 2 - 3 = 4, and the move is allowed.
            if (target.getItemViewType() == TYPE_TITLE) {
                moveAble = false;
                BasePriorityDataSet item = BaseAdapterHelper.getListItem(instance.list, targetPosition);
                if (item != null && item.getName().equals("High Priority")) {
                    int offset = targetPosition - adapterPosition;
                    int count = targetPosition - 1;
                    if (offset > 0) {
                        count = instance.list.size() - 2 - count;
                    }
                    moveAble = count < 5;
                }
            }

            if (moveAble) {
                instance.onItemMove(adapterPosition, targetPosition);
            }
            // Returning false keeps the dragged row where it is for this step.
            return moveAble;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if (viewHolder != null && viewHolder.getItemViewType() == TYPE_DEVICE) {
                instance.removeDevice(viewHolder.getAdapterPosition());
            }
        }
    }

    /**
     * Entry point for adding a device (add true) or changing its priority (add false). An Ultra
     * device is allowed while the High header index is at most 6, so at most 5 Ultra devices
     * already exist; a High device is allowed while list has fewer than 12 rows. The position
     * passed on is the header index for Ultra and the end of list for High.
     */
    public void setQosDevice(final QosSelectedData data, final boolean add) {
        int highHeaderIndex = getHighPriorityHeaderIndex();
        ConstantClass.printForLog(getClass(),
                "ultraCount = " + ultraCount + ",highCount = " + highCount + ",highHeaderIndex=" + highHeaderIndex + ",Priority" + data.getPriority());
        //false is edit
        if (data.getPriority() == 0 && highHeaderIndex <= 6) {
            setQosCommand(data, highHeaderIndex, add);
        } else if (data.getPriority() == 1 && list.size() < 12) {
            setQosCommand(data, list.size(), add);
        } else {
            Toast.makeText(getContext(), "Can't add new device, reached max size", Toast.LENGTH_LONG).show();
        }
    }

    private void setQosCommand(final QosSelectedData data, final int highHeaderIndex, final boolean add) {
        // Sends SetQosCommand with type UNKNOWN mapped to OTHERS and the MAC stripped of colons,
        // and changes list only once the router confirms.
        final SetQosCommand cmd = new SetQosCommand();
        cmd.setType(data.getDeviceType() != Definitions.Type.UNKNOWN ? data.getDeviceType() : Definitions.Type.OTHERS);
        cmd.setMAC(EasyUtils.removeColonSign(data.getMAC()));
        cmd.setName(data.getName());
        cmd.setPriority(data.getPriority());

        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        startSetting();
        OkHttpManager.getInstance().configure(cmd, new OkHttpListener() {
            @Override
            public void onSuccess(String jsonData) {
                if (add) {
                    // An index below the list size means an Ultra insert at the High header's
                    // position, which puts the row at the end of the Ultra group; otherwise the
                    // row is appended as High. New rows get connection status 0 for Ultra and 1
                    // for High.
                    if (highHeaderIndex < list.size()) {
                        list.add(highHeaderIndex, new BodyPriorityDataSet(data.getName(), data.getMAC(),
                                data.getPriority(), data.getDeviceType(), 0));
                        ultraCount++;
                    } else {
                        list.add(new BodyPriorityDataSet(data.getName(), data.getMAC(),
                                data.getPriority(), data.getDeviceType(), 1));
                        highCount++;
                    }
                    checkAddLayoutVisibility();
                } else {
                    // An edit moves one device between groups, so one counter rises and the other
                    // falls.
                    if (data.getPriority() == 0) {
                        ultraCount++;
                        highCount--;
                    } else {
                        ultraCount--;
                        highCount++;
                    }
                    dragDevice.setPriority(data.getPriority());
                }


                // Sets the new priority on any row whose MAC equals the sent one exactly, so that
                // sortList moves the row into its new group.
                if(!add) setPriorityRV(data);

                sortList();
                try {
                    getAdapter().updateListWithNotify(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                setSettingEnd();
            }

            @Override
            public void onFailure(OkHttpException e) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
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

    private void setPriorityRV(QosSelectedData data) {
        synchronized (list) {
            for (BasePriorityDataSet dataSet: list) {
                if( dataSet instanceof BodyPriorityDataSet) {
                    if(((BodyPriorityDataSet)dataSet).getMac().equals(data.getMAC())) {
                        ((BodyPriorityDataSet)dataSet).setPriority(data.getPriority());
                    }
                }
            }
        }
    }

    /**
     * Position of the row named High Priority, or 1 (the slot just after the Ultra header) when no
     * such row exists, as with an empty list.
     */
    private int getHighPriorityHeaderIndex() {
        int index = 1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals("High Priority")) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void startScanner() {
        // Hands TimerUp a GetQosDevicesCommand, this page as listener and 10000L; the replies come
        // back through onScan.
        TimerUp.getInstance().setScannerListener(new GetQosDevicesCommand(), this, 10000L);
    }

    @Override
    public void onScan(String jsonData, Class classType) {
        // Applies only QoS device replies, and only while getIsSetting() is false, so a poll does
        // not overwrite rows changed by a pending command; BasePage still receives every reply.
        if (classType.equals(GetQosDevicesCommand.class)) {
            QosListData qosListData = JsonHelper.parseJson(jsonData, QosListData.class);
            if (qosListData != null && qosListData.getDeviceList() != null && !getIsSetting()) {
                updateData(qosListData);
                updateView();
            }
        }
        super.onScan(jsonData, classType);
    }

    public static int getUltraCount() {
        return ultraCount;
    }

    public static int getHighCount() {
        return highCount;
    }

    @Override
    public void onGlobalLayout() {
        // While visible, stores the window Y position of label_img in LabelY; if that view is
        // missing, the stored value is 0.
        if (getVisibility() == VISIBLE) {
            int[] pos = {0, 0};
            View view = findViewById(R.id.label_img);
            if (view != null) view.getLocationInWindow(pos);

            LabelY = pos[1];
        }
    }
}
