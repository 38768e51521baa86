/*
 * Shows a scrollable list of time zone labels, highlights the row at the current index, and
 * reports a tapped row back to the caller through a broadcast. findView copies the labels from the
 * shared system data into the page's own list, hands that list to the adapter, and scrolls the
 * list near the current row. The adapter colours each row by comparing its position with the
 * page's timeZoneIndex, so the highlight moves by changing that field and rebinding the old and
 * new rows. A selection sends the cleaned label and its position under the back action.
 */
package com.galrifen.menu.system.page;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.DeviceInformation;
import com.galrifen.menu.BasePage;
import com.galrifen.menu.system.data.TimeZoneData;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lib.utils.BroadcastUtils;
import lib.utils.ObjectsUtils;
import lib.utils.ViewUtils;
import lib.widget.recyclerview.SingleVHAdapter;
import lib.widget.recyclerview.basic.BaseAdapterHelper;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

public class SystemTimeZonePage extends BasePage implements BaseRecyclerViewHolder.OnItemClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "SystemTimeZonePage";

    private final List<String> timeZoneList = new ArrayList<>();
    /**
     * Position of the highlighted row, first given by the caller and then set by each tap;
     * onBindViewHolderImp reads it on every bind.
     */
    private int timeZoneIndex;
    private RecyclerView timeZoneRV;

    public SystemTimeZonePage(Context context, int timeZoneIndex) {
        super(context);

        this.timeZoneIndex = timeZoneIndex;
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.system_time_zone_page;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout title_bar, ImageButton btnLeft, ImageButton btnRight, TextView titlebarTxt) {
        title_bar.setVisibility(View.VISIBLE);
        title_bar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));
        EasyUtils.buttonSetting(btnLeft, R.drawable.btn_back, View.VISIBLE, true);
        EasyUtils.buttonSetting(btnRight, R.drawable.btn_header_help_b, View.GONE, true);

        titlebarTxt.setText(R.string.time_zone);
    }

    @Override
    protected void onBackgroundChangeImp(View root) {
        root.setBackground(null);
    }

    @Override
    protected void onClickedTitleBarLeftButton() {
        BroadcastUtils
                .onBroadcast()
                .setAction("com.galrifen.mainframe.callback.action.back")
                .broadcast(getContext());
    }

    @Override
    protected void onClickedTitleBarRightButton() {
        BroadcastUtils
                .onBroadcast()
                .setAction("com.galrifen.mainframe.callback.info.page")
                .broadcast(getContext());
    }

    @Override
    protected void onClickedOthersImp(int viewId) {

    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    @Override
    public void findView() {
        List<String> timeZoneList = DeviceInformation.getInstance().getSystemData().getTimeZoneList();
        // The adapter gets this page-owned list, so the label that selectedTimeZone looks up by
        // position is the same one the row displayed.
        this.timeZoneList.addAll(timeZoneList);

        TimeZoneAdapter adapter = new TimeZoneAdapter(this, getContext(), this.timeZoneList);

        timeZoneRV = (RecyclerView) findViewById(R.id.system_time_zone_recycler_view);
        timeZoneRV.setAdapter(adapter);
        timeZoneRV.setLayoutManager(new LinearLayoutManager(getContext()));
        timeZoneRV.setHasFixedSize(true);
        // With no item animator, the two rows rebound on a selection change colour at once,
        // without a cross-fade.
        timeZoneRV.setItemAnimator(null);

        int scrollIndexEffector = 4;
        // The scroll target sits four rows above the selected one and is clamped at zero. For
        // example, index 10 scrolls to 6, which leaves the selected row about four rows down.
        // Index 4 or 3 scrolls to 0.
        int scrollToIndex = timeZoneIndex - scrollIndexEffector > 0 ? (timeZoneIndex - scrollIndexEffector) : 0;
        timeZoneRV.getLayoutManager().scrollToPosition(scrollToIndex);
    }

    public TimeZoneAdapter getAdapter() throws Exception {
        return ObjectsUtils.requireNonNull((TimeZoneAdapter) timeZoneRV.getAdapter(), "SystemTimeZonePage Adapter Is Null");
    }

    @Override
    public void onRootViewClick(int position) {
        // Taps on the row and taps on its inner views take the same selection path.
        selectedTimeZone(position);
    }

    @Override
    public void onSpecificViewClick(int viewId, int position) {
        selectedTimeZone(position);
    }

    private void selectedTimeZone(int position) {
        String selectedTimeZone = BaseAdapterHelper.getListItem(timeZoneList, position);
        // A position with no label, or with an empty one, changes neither the highlight nor the
        // broadcast.
        if (selectedTimeZone == null || selectedTimeZone.isEmpty()) return;


        // The field is updated before the two notifications, so both rebinds see the new index.
        // The old row turns grey and the new one blue.
        if (position != timeZoneIndex) {
            int temp = timeZoneIndex;
            timeZoneIndex = position;
            timeZoneRV.getAdapter().notifyItemChanged(temp);
            timeZoneRV.getAdapter().notifyItemChanged(timeZoneIndex);
        }

        //Remove the bracketed part
        selectedTimeZone = TimeUtils.removeBrackets(selectedTimeZone);

        // The choice uses the same action as the title bar's back button and carries a
        // TimeZoneData under time.zone.key. It is sent even when the tapped row was already
        // selected.
        BroadcastUtils
                .onBroadcast()
                .setAction("com.galrifen.mainframe.callback.action.back")
                .putExtra("time.zone.key", new TimeZoneData(selectedTimeZone, position))
                .broadcast(getContext());
    }

    /**
     * Row adapter that reads the page's timeZoneIndex when binding, so it has to be built with the
     * page it colours.
     */
    private static class TimeZoneAdapter extends SingleVHAdapter<BaseRecyclerViewHolder, String> {

        private final SystemTimeZonePage instance;

        public TimeZoneAdapter(SystemTimeZonePage reference, Context context, @NonNull List<String> list) {
            super(context, list);
            WeakReference<SystemTimeZonePage> weakReference = new WeakReference<>(reference);
            this.instance = weakReference.get();
        }

        @Override
        protected boolean isAutoLoadEnable() {
            return false;
        }

        @Override
        protected int getInitItemCount() {
            return 0;
        }

        @Override
        protected BaseRecyclerViewHolder onCreateViewHolderImp(ViewGroup parent) {
            BaseRecyclerViewHolder holder = new BaseRecyclerViewHolder(
                    ViewUtils.inflateView(getContext(), parent, R.layout.system_time_zone_item_content, false));
            // Every holder reports its clicks to the page, which routes them to selectedTimeZone.
            holder.setOnItemClickListener(instance);
            return holder;
        }

        @Override
        protected void onBindViewHolderImp(BaseRecyclerViewHolder viewHolder, int position, String s) {
            int bgColor = getContext().getResources().getColor(R.color.colorgrayf4);
            // The selected row gets the blue colour and every other row keeps the grey title bar
            // colour.
            if (position == instance.timeZoneIndex)
                bgColor = getContext().getResources().getColor(R.color.titleCircleBlue);

            viewHolder.getView(R.id.system_time_zone_root).setBackgroundColor(bgColor);
            viewHolder.getTextView(R.id.system_time_zone_name_txt).setText(s);
        }
    }
}
