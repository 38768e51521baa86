/*
 * Shows a device's weekly internet time schedule as an 8-column grid of 200 cells (a header row
 * plus 24 hour rows, a label column plus 7 day columns), lets the user change cells by tap, long
 * press, drag or header tap, and saves the result. The schedule is held in two forms: per-cell
 * enable flags in scheduleList, and a 168-character '0'/'1' string on selectedDevice that
 * setScheduleConfig rebuilds from the cells after each edit. In mode 1 the page first loads the
 * device's current schedule and blocked services from the server; other modes build the grid with
 * no schedule applied. After each change the header row is recomputed per day column from its hour
 * cells, and checkSaveButton shows the save control only when the string differs from the loaded
 * original. Saving either broadcasts the device (mode 0) or sends it to the server.
 */
package com.galrifen.menu.parental.page;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.http.module.parental.GetDeviceBlockedServiceCommand;
import com.galrifen.http.module.parental.SetDeviceBlockedServiceCommand;
import com.galrifen.json.parental.ClientBlockedServiceData;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.home.ItemDecoration.ParentalScheduleDecoration;
import com.galrifen.menu.parental.ScheduleLinkedNode;
import com.galrifen.menu.parental.adapter.ScheduleGridAdapter;
import com.galrifen.menu.parental.dataset.ParentalSelectedData;
import com.galrifen.menu.parental.dataset.ScheduleDataSet;
import com.galrifen.menu.parental.touchlistener.Coordinate;
import com.galrifen.menu.parental.touchlistener.CoordinateUtils;
import com.galrifen.menu.parental.touchlistener.DragSelectTouchListener;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.ScheduleUtils;

import java.util.ArrayList;
import java.util.List;

import lib.utils.BroadcastUtils;
import lib.widget.recyclerview.basic.BaseAdapterHelper;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

/**
 * Parental Schedule Page
 */
public class ParentalSchedulePage extends BasePage implements BaseRecyclerViewHolder.OnItemClickListener, BaseRecyclerViewHolder.OnItemLongClickListener, OverTheAir {

    private static final String TAG = "ParentalSchedulePage";
    /**
     * Row-major grid model with index = (hour + 1) * 8 + (day + 1); it is handed to the adapter in
     * its constructor and in updateList.
     */
    private final List<ScheduleDataSet> scheduleList = new ArrayList<>();
    /**
     * Device being edited; setScheduleConfig rewrites its timeScheduled string, and
     * checkSaveButton compares that string with originalTimeScheduled.
     */
    private ParentalSelectedData selectedDevice;
    private RecyclerView scheduleRV;
    /**
     * Drag-selection handler; its isActive() decides whether header updates write enable flags or
     * only the provisional selectedState.
     */
    private DragSelectTouchListener selectedListener;
    /**
     * Mode 1 loads the schedule from the server and saves through SetDeviceBlockedServiceCommand;
     * mode 0 starts blank and saves by broadcast; any other value starts blank and saves like mode
     * 1.
     */
    private int mode;

    /**
     * Fields are assigned before init() so they are already in place for anything init() triggers.
     */
    public ParentalSchedulePage(Context context, ParentalSelectedData selectedDevice, int mode) {
        super(context);
        this.selectedDevice = selectedDevice;
        this.mode = mode;
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.parental_schedule_page;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(leftButton, R.drawable.btn_back, View.VISIBLE, true);
        titleText.setText(getResources().getString(R.string.internet_schedule));
    }

    @Override
    protected void onBackgroundChangeImp(View view) {
        view.setBackground(null);
    }

    @Override
    public void findView() {
        initRecyclerView();
    }

    private void initRecyclerView() {
        scheduleRV = (RecyclerView) findViewById(R.id.parental_schedule_list);
        final ScheduleGridAdapter adapter = new ScheduleGridAdapter(this, getContext(), scheduleList);
        // The adapter, layout manager and decoration are attached in a posted runnable, so until
        // it runs getAdapter() throws and every caller here skips its adapter work.
        post(new Runnable() {
            @Override
            public void run() {
                scheduleRV.setAdapter(adapter);
                // 8 spans, one for the hour-label column and seven for the days, matching the 8
                // entries per row built in updateScheduleList.
                scheduleRV.setLayoutManager(new GridLayoutManager(getContext(), 8));
                scheduleRV.setHasFixedSize(true);
                scheduleRV.addItemDecoration(new ParentalScheduleDecoration(getContext()));
            }
        });
        // No item animator, so notifyItemChanged redraws cells without change animations.
        scheduleRV.setItemAnimator(null);
        selectedListener = new DragSelectTouchListener();
        scheduleRV.addOnItemTouchListener(selectedListener);
        // onSelected fires while dragging and only marks cells as provisionally selecting;
        // endSelected commits the state into the enable flags.
        selectedListener.setSelectListener(new DragSelectTouchListener.onSelectListener() {
            @Override
            public void onSelected(int mode, Coordinate start, Coordinate end) {
                notifySelecting(mode, start, end);
            }

            @Override
            public void endSelected(int mode, Coordinate start, Coordinate end) {
                notifySelected(mode, start, end);
            }
        });
        // Both the root and its text trigger saving through onClickedOthersImp.
        findViewById(R.id.parental_schedule_setting_root).setOnClickListener(this);
        findViewById(R.id.parental_schedule_setting_txt).setOnClickListener(this);
    }

    @Override
    public void getConfiguration() {
        // Fetch the device's blocked-service data by name and MAC, with the waiting overlay shown
        // during the request.
        if (mode == 1) {
            GetDeviceBlockedServiceCommand command = new GetDeviceBlockedServiceCommand();
            command.setName(selectedDevice.getName());
            command.setMac(selectedDevice.getMAC());
            EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
            OkHttpManager.getInstance().configure(command, new OkHttpListener() {
                @Override
                public void onSuccess(String response) {
                    ConstantClass.printForLog(ParentalSchedulePage.this.getClass(), "GetDeviceBlockedServiceCommand returnData=" + response);
                    ClientBlockedServiceData clientBlockedService = JsonHelper.parseJson(response, ClientBlockedServiceData.class);
                    // When the response can't be parsed, nothing is updated and only the overlay
                    // is hidden.
                    if (clientBlockedService != null) {
                        // The live schedule and service list go onto the device; the service list
                        // is sent back unchanged when saving.
                        selectedDevice.setTimeScheduled(clientBlockedService.getTimeSchedule());
                        selectedDevice.setBlockedServiceBean(clientBlockedService.getServiceList());
                        // A second parse yields a separate object whose schedule becomes the
                        // baseline that checkSaveButton compares the edited string against.
                        ClientBlockedServiceData origin = JsonHelper.parseJson(response, ClientBlockedServiceData.class);
                        selectedDevice.setOriginalTimeScheduled(origin.getTimeSchedule());
                        updateScheduleList(clientBlockedService.getTimeSchedule());
                    }
                    // Both success and failure hide the waiting page shown before the request. The
                    // disconnect callbacks send nothing.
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
        } else {
            // Other modes build the grid with no schedule string applied.
            updateScheduleList(null);
        }
    }

    /**
     * Rebuilds all 200 cells, then overlays the schedule string, if one is given, onto the hour
     * cells and refreshes the header row.
     */
    private void updateScheduleList(@Nullable String timeSchedule) {
        // 25 labels: index 0 for the header row, then one per hour.
        List<String> headerList = new ArrayList<>();
        headerList.add(getResources().getString(R.string.AllDay));
        for (int i = 0; i < 24; i++) {
            headerList.add(EasyUtils.addZero(i) + ":00");
        }
        scheduleList.clear();
        // i = -1 is the header row and j = -1 the label column, so position = (i + 1) * 8 + (j +
        // 1); for example, hour 3 on day 2 is 4 * 8 + 3 = 35, and position 0 is the corner cell.
        for (int i = -1; i < 24; i++) {
            for (int j = -1; j < 7; j++) {
                scheduleList.add(new ScheduleDataSet(headerList.get(i + 1), j));
            }
        }
        // Each character sets one hour cell: '1' enables it and any other character disables it.
        // ScheduleUtils maps string positions to grid positions, and a string shorter than 168
        // leaves the later cells as constructed.
        if (timeSchedule != null) {
            char[] scheduleArray = timeSchedule.toCharArray();
            int arrayLength = scheduleArray.length;
            int alIndex;
            int listIndex = 0;
            for (int i = 0; i < arrayLength; i++) {
                int isEnabled = (scheduleArray[i] == '1') ? 1 : 0;
                // The column offset is recomputed at each 24-character boundary, so each block of
                // 24 characters is mapped with one offset.
                if (i % 24 == 0) {
                    listIndex = ScheduleUtils.getListColumnOffset(i);
                }
                alIndex = ScheduleUtils.convert2ListIndex(i, listIndex);
                scheduleList.get(alIndex).setEnable(isEnabled);
            }
        }
        // If the adapter isn't attached yet, this fails quietly; the model itself has already been
        // rebuilt.
        try {
            ScheduleGridAdapter adapter = getAdapter();
            adapter.updateList(scheduleList);
            // notifyAllDay is skipped while RecyclerView is computing a layout, when change
            // notifications are not allowed.
            if (!scheduleRV.isComputingLayout()) {
                notifyAllDay(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even without an adapter and compares whatever timeScheduled currently holds.
        checkSaveButton();
    }

    /**
     * Called repeatedly during a drag. It resets every earlier provisional mark, then marks the
     * rectangle from start to end as selecting with the drag's target state, leaving the enable
     * flags untouched.
     */
    private void notifySelecting(int enable, Coordinate start, Coordinate end) {
        List<Integer> selectedPositions = CoordinateUtils.getSelectedPositions(start, end);
        ScheduleGridAdapter adapter = null;
        try {
            adapter = getAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter != null) {
            clearSelectedBefore(adapter);
            for (int index : selectedPositions) {
                // Skips the header row (index < 8) and the label column (index % 8 == 0), so only
                // hour cells change; for example, 9 passes while 8 and 3 don't.
                if (index % 8 != 0 && index >= 8) {
                    ScheduleDataSet dataSet = scheduleList.get(index);
                    if (!dataSet.isSelecting()) {
                        dataSet.setSelecting(true);
                        dataSet.setSelectedState(enable);
                        adapter.notifyItemChanged(index);
                    }
                }
            }
            // Header cells are recomputed from the provisional states, because generateLinkedList
            // reads selectedState for cells that are still selecting.
            notifyAllDay(adapter);
        }
        // setScheduleConfig reads only enable flags, so during a drag the string still reflects
        // the committed grid.
        setScheduleConfig();
        checkSaveButton();
    }

    /**
     * Clears the selecting mark and start/end flags on every non-label cell, header row included,
     * and notifies only cells that were selecting; this lets a shrinking drag rectangle release
     * cells it no longer covers.
     */
    private void clearSelectedBefore(ScheduleGridAdapter adapter) {
        for (int i = 0, size = scheduleList.size(); i < size; i++) {
            if (i % 8 != 0) {
                ScheduleDataSet dataSet = scheduleList.get(i);
                // clear selected state
                if (dataSet.isSelecting()) {
                    dataSet.setSelecting(false);
                    dataSet.setStart(false);
                    dataSet.setEnd(false);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Finishes a drag. After clearing the provisional marks, it writes the final state into both
     * enable and selectedState of every hour cell in the rectangle, so later header computations
     * read the committed value.
     */
    private void notifySelected(int state, Coordinate start, Coordinate end) {
        List<Integer> selectedPositions = CoordinateUtils.getSelectedPositions(start, end);
        ScheduleGridAdapter adapter = null;
        try {
            adapter = getAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter != null) {
            clearSelectedBefore(adapter);
            for (int index : selectedPositions) {
                if (index % 8 != 0 && index >= 8) {
                    ScheduleDataSet dataSet = scheduleList.get(index);
                    dataSet.setEnable(state);
                    dataSet.setSelectedState(state);
                    adapter.notifyItemChanged(index);
                }
            }
            notifyAllDay(adapter);
        }
        setScheduleConfig();
        checkSaveButton();
    }

    /**
     * Throws rather than returning null when the view or adapter is missing, so callers either
     * catch and bail or keep a local null.
     */
    private ScheduleGridAdapter getAdapter() throws Exception {
        if (scheduleRV == null || scheduleRV.getAdapter() == null) {
            throw new Exception("ParentalSchedulePage adapter is null");
        } else {
            return (ScheduleGridAdapter) scheduleRV.getAdapter();
        }
    }

    @Override
    protected void onClickedTitleBarLeftButton() {
        // Navigation works by broadcasting actions that the host handles; this one goes back.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
    }

    @Override
    protected void onClickedTitleBarRightButton() {
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }

    @Override
    protected void onClickedOthersImp(int id) {
        switch (id) {
            case R.id.parental_schedule_setting_txt:
            case R.id.parental_schedule_setting_root:
                // Rebuild the string from the grid first, so the check below and the saved data
                // match what is on screen.
                setScheduleConfig();
                ConstantClass.printForLog(getClass(), "selectedDevice.getTimeScheduled() = " + selectedDevice.getTimeScheduled());
                // A schedule with no '1' has no hour selected, so a dialog is requested instead of
                // saving.
                if (!selectedDevice.getTimeScheduled().contains("1")) {
                    BroadcastUtils.onBroadcast().setAction("open.dialog").broadcast(getContext());
                } else {
                    if (mode == 0) {
                        // Mode 0 hands the whole device, schedule included, to the host as a
                        // broadcast extra instead of calling the server.
                        BroadcastUtils.onBroadcast().setAction("save.parental.device").putExtra("rule.parcelable", selectedDevice).broadcast(getContext());
                    } else {
                        sendBlockedServiceCommand();
                    }
                }
                break;
        }
    }

    /**
     * Serialises the hour cells into a 168-character string (7 days × 24 hours) of '0' and '1' and
     * stores it on the device. It returns without writing when getAdapter throws, so before the
     * adapter is attached timeScheduled keeps its previous value.
     */
    private void setScheduleConfig() {
        try {
            if (getAdapter() == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        char[] newSchedule = new char[168];
        for (int i = 0, size = scheduleList.size(); i < size; i++) {
            // Visits exactly the 168 hour cells, skipping the header row and the label column.
            if (i % 8 != 0 && i >= 8) {
                ScheduleDataSet dataSet = scheduleList.get(i);
                int offset = ScheduleUtils.getStringColumnOffset(dataSet.getDay());
                int alIndex = ScheduleUtils.convert2StringIndex(i, offset);
                // An enable value of 1 becomes the character '1', and 0 becomes '0'.
                newSchedule[alIndex] = (char) (dataSet.isEnable() + '0');
            }
        }
        selectedDevice.setTimeScheduled(new String(newSchedule));
    }

    /**
     * Sends the edited schedule together with the blocked-service list loaded earlier; here the
     * MAC goes without colons, unlike in the fetch. On success the page broadcasts the back
     * action; on failure it only hides the overlay.
     */
    private void sendBlockedServiceCommand() {

        SetDeviceBlockedServiceCommand setBlockServiceCommand = new SetDeviceBlockedServiceCommand();
        setBlockServiceCommand.setMac(selectedDevice.getMACnoColon());
        setBlockServiceCommand.setName(selectedDevice.getName());
        setBlockServiceCommand.setType(selectedDevice.getDeviceType());
        setBlockServiceCommand.setBlockedServiceBean(selectedDevice.getBlockedServiceBean()); // blocked service info
        setBlockServiceCommand.setTimeSchedule(selectedDevice.getTimeScheduled()); // time schedule

        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().superConfigure(setBlockServiceCommand, new OkHttpListener() {
            @Override
            public void onSuccess(String response) {
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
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

    @Override
    public void onSpecificViewClick(int id, int position) {
    }

    /**
     * A tap toggles one cell. A header-row tap copies the new state down its whole day column; an
     * hour-cell tap recomputes that column's header cell and run marks. For example, tapping 17
     * (hour 1, day 0) recomputes column 17 % 8 = 1.
     */
    @Override
    public void onRootViewClick(int position) {
        ScheduleGridAdapter adapter = null;
        try {
            adapter = getAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter != null) {
            ScheduleDataSet scheduleDataSet = BaseAdapterHelper.getListItem(adapter.getCollection(), position);
            if (scheduleDataSet != null) {
                scheduleDataSet.setEnable(scheduleDataSet.isEnable() == 0 ? 1 : 0);
                notifyItem(position, adapter, scheduleDataSet);
                // Position 0, the corner, also takes this branch, but enableDay matches no cells
                // for column 0.
                if (position < 8) {
                    enableDay(position, adapter, scheduleDataSet);
                } else {
                    notifyDay(position % 8, adapter);
                }
                setScheduleConfig();
                checkSaveButton();
            }
        }
    }

    /**
     * For header cells, start and end are set to the new enable state; hour cells keep theirs
     * until the column is recomputed.
     */
    private void notifyItem(int position, ScheduleGridAdapter adapter, ScheduleDataSet scheduleDataSet) {
        if (position < 8) {
            boolean isEnable = scheduleDataSet.isEnable() == 1;
            scheduleDataSet.setStart(isEnable);
            scheduleDataSet.setEnd(isEnable);
        }
        adapter.notifyItemChanged(position);
    }

    /**
     * Copies a header cell's state into all 24 hour cells of its column. Outside a drag it writes
     * the enable flags; during a drag it writes only selectedState, leaving the commit to
     * notifySelected. Enabled cells lose their start/end flags, since a full column forms no
     * separate runs.
     */
    private void enableDay(int position, ScheduleGridAdapter adapter, ScheduleDataSet scheduleDataSet) {
        boolean isActive = selectedListener.isActive();
        boolean isEnable;
        if (!isActive) {
            isEnable = scheduleDataSet.isEnable() == 1;
        } else {
            isEnable = scheduleDataSet.getSelectedState() == 1;
        }
        // Starting at 9 skips the header row and the corner, and i % 8 == position picks one
        // column.
        for (int i = 9, size = scheduleList.size(); i < size; i++) {
            ScheduleDataSet set = scheduleList.get(i);
            if (i % 8 != 0 && i % 8 == position) {
                if (!isActive) {
                    set.setEnable(isEnable ? 1 : 0);
                } else {
                    set.setSelectedState(isEnable ? 1 : 0);
                }
                if (isEnable) {
                    set.setStart(false);
                    set.setEnd(false);
                }
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Recomputes one column after an hour cell changed. The flag is 1 only when every hour in the
     * column is on; then the header cell is set and the state spreads down the column. Otherwise
     * each run of consecutive enabled hours gets its start/end marks.
     */
    private void notifyDay(int position, ScheduleGridAdapter adapter) {
        List<int[]> list = generateLinkedList(position);
        int flag = (list.get(0))[0];
        ScheduleDataSet scheduleDataSet = getScheduleDataSet(position, flag);
        // Only the header cell is notified here; column cells are notified inside enableDay or
        // enableLinkedList.
        adapter.notifyItemChanged(position);
        if (flag == 1) { // all day is enable
            enableDay(position, adapter, scheduleDataSet);
        } else {
            enableLinkedList(list, adapter);
        }
    }

    /**
     * Marks each run. A single cell gets both start and end; a longer run gets start on its first
     * cell, end on its last and neither in between. For example, run {9, 25} gives 9 start, 17
     * neither, 25 end. The loop starts at 1 because element 0 holds the flag.
     */
    private void enableLinkedList(List<int[]> list, ScheduleGridAdapter adapter) {
        for (int i = 1, size = list.size(); i < size; i++) {
            int[] item = list.get(i);
            int start = item[0];
            int end = item[1];
            if (start == end) {
                setItemStartAndEnd(scheduleList.get(start), true, true);
                adapter.notifyItemChanged(start);
            } else {
                for (int j = start; j <= end; j = j + 8) {
                    ScheduleDataSet set = scheduleList.get(j);
                    if (j == start) {
                        setItemStartAndEnd(set, true, false);
                    } else if (j == end) {
                        setItemStartAndEnd(set, false, true);
                    } else {
                        setItemStartAndEnd(set, false, false);
                    }
                    adapter.notifyItemChanged(j);
                }
            }
        }
    }

    /**
     * Applies notifyDay's logic to all seven day columns without per-item notifications, then
     * posts one notifyDataSetChanged to redraw the whole grid.
     */
    private void notifyAllDay(ScheduleGridAdapter adapter) {
        for (int i = 1; i < 8; i++) {
            List<int[]> list = generateLinkedList(i);
            int flag = (list.get(0))[0];
            ScheduleDataSet scheduleDataSet = getScheduleDataSet(i, flag);
            if (flag == 1) {
                enableDay(i, scheduleDataSet);
            } else {
                enableLinkedList(list);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same as the adapter overload, but without per-item notifications; notifyAllDay redraws
     * everything afterwards.
     */
    private void enableDay(int position, ScheduleDataSet scheduleDataSet) {
        boolean isActive = selectedListener.isActive();
        boolean isEnable;
        if (!isActive) {
            isEnable = scheduleDataSet.isEnable() == 1;
        } else {
            isEnable = scheduleDataSet.getSelectedState() == 1;
        }
        for (int i = 9, size = scheduleList.size(); i < size; i++) {
            ScheduleDataSet set = scheduleList.get(i);
            if (i % 8 != 0 && i % 8 == position) {
                if (!isActive) {
                    set.setEnable(isEnable ? 1 : 0);
                } else {
                    set.setSelectedState(isEnable ? 1 : 0);
                }
                if (isEnable) {
                    set.setStart(false);
                    set.setEnd(false);
                }
            }
        }
    }

    /**
     * Same marking as the adapter overload, with the redraw left to notifyAllDay's posted refresh.
     */
    private void enableLinkedList(List<int[]> list) {
        for (int i = 1, size = list.size(); i < size; i++) {
            int[] item = list.get(i);
            int start = item[0];
            int end = item[1];
            if (start == end) {
                setItemStartAndEnd(scheduleList.get(start), true, true);
            } else {
                for (int j = start; j <= end; j = j + 8) {
                    ScheduleDataSet set = scheduleList.get(j);
                    if (j == start) {
                        setItemStartAndEnd(set, true, false);
                    } else if (j == end) {
                        setItemStartAndEnd(set, false, true);
                    } else {
                        setItemStartAndEnd(set, false, false);
                    }
                }
            }
        }
    }

    /**
     * Sets a column's header cell from the flag and returns it. During a drag the flag goes into
     * selectedState with isSelecting set, so clearSelectedBefore can reset it when the drag moves
     * on; start and end follow the flag in both cases.
     */
    @NonNull
    private ScheduleDataSet getScheduleDataSet(int position, int flag) {
        ScheduleDataSet scheduleDataSet = scheduleList.get(position);
        boolean enable = flag == 1;
        if (!selectedListener.isActive()) {
            scheduleDataSet.setEnable(flag);
        } else {
            scheduleDataSet.setSelecting(true);
            scheduleDataSet.setSelectedState(flag);
        }
        scheduleDataSet.setStart(enable);
        scheduleDataSet.setEnd(enable);
        return scheduleDataSet;
    }

    /**
     * Walks the 24 hour cells of one column from top to bottom. Element 0 of the result is {flag},
     * the product of all effective states, which is 1 only when every hour is on; it is followed
     * by one {startIndex, endIndex} pair per run of vertically adjacent enabled cells. A cell's
     * effective state is its selectedState while selecting and its enable flag otherwise, and
     * disabled cells have start/end cleared on the way.
     */
    private List<int[]> generateLinkedList(int position) {
        List<int[]> list = new ArrayList<>();
        ScheduleLinkedNode sln = null;
        ScheduleDataSet scheduleDataSet;
        int flag = 1;
        int isEnableTmp;
        // For column 1 with hours 0–2 and hour 5 on, indices 9, 17, 25 and 49 give the pairs {9,
        // 25} and {49, 49} and a flag of 0.
        for (int i = position + 8, size = scheduleList.size(); i < size; i = i + 8) {
            if (i % 8 == position) {
                scheduleDataSet = scheduleList.get(i);
                if (scheduleDataSet.isSelecting()) {
                    isEnableTmp = scheduleDataSet.getSelectedState();
                } else {
                    isEnableTmp = scheduleDataSet.isEnable();
                }
                flag = flag * isEnableTmp;
                if (isEnableTmp == 1) {
                    if (sln == null) {
                        sln = new ScheduleLinkedNode(i);
                    } else {
                        ScheduleLinkedNode newNode = new ScheduleLinkedNode(i);
                        // A gap: the previous run ends at sln, and its first node is
                        // sln.getStart(), or sln itself when the run has a single cell.
                        if (newNode.getIndex() - 8 != sln.getIndex()) {
                            // cutting
                            int endSlnIndex = sln.getIndex();
                            ScheduleLinkedNode startNode = sln.getStart();
                            int startIndex = startNode == null ? endSlnIndex : startNode.getIndex();
                            int eIndex = sln.getIndex();
                            list.add(new int[]{startIndex, eIndex});
                            sln = newNode;
                        } else {
                            // continue linked
                            ScheduleLinkedNode startNode = sln.getStart();
                            // Each new node points at the run's first node, so the start is found
                            // in one step rather than by walking back.
                            if (startNode == null) {
                                newNode.addStart(sln);
                            } else {
                                newNode.addStart(sln.getStart());
                            }
                            sln = newNode;
                        }
                    }
                } else {
                    setItemStartAndEnd(scheduleDataSet, false, false);
                }
            }
        }

        // Close the last open run, which the loop never cuts.
        if (sln != null) {
            int endSlnIndex = sln.getIndex();
            ScheduleLinkedNode startNode = sln.getStart();
            int startIndex = startNode == null ? endSlnIndex : startNode.getIndex();
            int eIndex = sln.getIndex();
            list.add(new int[]{startIndex, eIndex});
        }

        // The flag goes in front so callers find it at index 0; with every hour off it is 0 and
        // the list holds only that entry.
        list.add(0, new int[]{flag});
        return list;
    }

    private void setItemStartAndEnd(ScheduleDataSet scheduleDataSet, boolean start, boolean end) {
        scheduleDataSet.setStart(start);
        scheduleDataSet.setEnd(end);
    }

    /**
     * A long press toggles the cell like a tap and passes the new state and the position to the
     * drag listener through setStartSelectPosition. Unlike a tap, it doesn't recompute the header
     * cells or run marks here.
     */
    @Override
    public void onRootViewLongClick(int position) {
        ConstantClass.printForLog(getClass(), "onRootViewLongClick id=" + ",position=" + position);
        ScheduleGridAdapter adapter = null;
        try {
            adapter = getAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter != null) {
            ScheduleDataSet scheduleDataSet = BaseAdapterHelper.getListItem(adapter.getCollection(), position);
            if (scheduleDataSet != null) {
                if (scheduleDataSet.isEnable() == 0) {
                    scheduleDataSet.setEnable(1);
                } else {
                    scheduleDataSet.setEnable(0);
                }
                adapter.notifyItemChanged(position);
                selectedListener.setStartSelectPosition(scheduleDataSet.isEnable(), position);
                setScheduleConfig();
                checkSaveButton();
            }
        }
    }

    @Override
    public void onSpecificViewLongClick(View view, int id, int position) {

    }

    /**
     * Hides the save control only when an original exists and the current string equals it; when
     * no original is set it stays visible. Both strings are read before posting, so the runnable
     * compares the values from this call.
     */
    private void checkSaveButton() {
        final String current = selectedDevice.getTimeScheduled();
        final String original = selectedDevice.getOriginalTimeScheduled();

        ConstantClass.printForLog(getClass(), "checkSaveButton current=\n" + current + " original=\n" + original);
        post(new Runnable() {
            @Override
            public void run() {
                if (original != null && current.equals(original)) {
                    findViewById(R.id.parental_schedule_setting_root).setVisibility(GONE);
                } else {
                    findViewById(R.id.parental_schedule_setting_root).setVisibility(VISIBLE);
                }
            }
        });
    }

    @Override
    public void onRemoveTopBarChanger() {

    }


    /**
     * While visible, stores the label view's window Y in LabelY; if the view is missing, 0 is
     * stored.
     */
    @Override
    public void onGlobalLayout() {
        if (getVisibility() == VISIBLE) {
            int[] location = new int[]{0, 0};
            View core = findViewById(R.id.parental_schedule_lable);
            if (core != null) {
                core.getLocationInWindow(location);
            }
            LabelY = location[1];
        }
    }

    /**
     * Item animator that completes every add, remove, move and change at once by dispatching its
     * finish callback. Returning false tells RecyclerView that no runPendingAnimations call is
     * needed, and isRunning always reports false.
     */
    private static class CustomItemAnimator extends SimpleItemAnimator {
        @Override
        public boolean animateRemove(RecyclerView.ViewHolder viewHolder) {
            dispatchRemoveFinished(viewHolder);
            return false;
        }

        @Override
        public boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
            dispatchAddFinished(viewHolder);
            return false;
        }

        @Override
        public boolean animateMove(RecyclerView.ViewHolder viewHolder, int fromX, int fromY, int toX, int toY) {
            dispatchMoveFinished(viewHolder);
            return false;
        }

        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                     int fromLeft, int fromTop, int toLeft, int toTop) {
            // A change finishes both holders: true marks the old one and false the new one.
            dispatchChangeFinished(oldHolder, true);
            dispatchChangeFinished(newHolder, false);
            return false;
        }

        @Override
        public void runPendingAnimations() {
        }

        @Override
        public void endAnimation(RecyclerView.ViewHolder item) {
        }

        @Override
        public void endAnimations() {
        }

        @Override
        public boolean isRunning() {
            return false;
        }
    }


}
