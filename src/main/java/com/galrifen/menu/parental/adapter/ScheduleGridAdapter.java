/*
 * Fills a grid in rows of eight cells. The cell at each multiple of 8 is a label that shows the
 * item's time text; the other seven cells in the row are slots. A slot is painted when its state
 * is 1. While an item is being selected, its selected state is shown; otherwise its enable state
 * is shown. The ParentalSchedulePage handles both clicks and long clicks from every holder, and
 * its resources supply the cell backgrounds.
 */
package com.galrifen.menu.parental.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.menu.parental.dataset.ScheduleDataSet;
import com.galrifen.menu.parental.page.ParentalSchedulePage;

import java.lang.ref.WeakReference;
import java.util.List;

import lib.utils.ViewUtils;
import lib.widget.recyclerview.SingleVHAdapter;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

public class ScheduleGridAdapter extends SingleVHAdapter<BaseRecyclerViewHolder, ScheduleDataSet> {

    private final ParentalSchedulePage instance;

    public ScheduleGridAdapter(ParentalSchedulePage instance, Context context, @NonNull List<ScheduleDataSet> collection) {
        super(context, collection);
        WeakReference<ParentalSchedulePage> reference = new WeakReference<>(instance);
        // As in the other adapters, get() runs at once, so the field holds the page directly.
        this.instance = reference.get();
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
        BaseRecyclerViewHolder viewHolder = new BaseRecyclerViewHolder(ViewUtils.inflateView(getContext(), parent, R.layout.parental_schedule_item_content, false));
        viewHolder.setOnItemClickListener(instance);
        viewHolder.setOnItemLongClickListener(instance);
        return viewHolder;
    }

    @Override
    protected void onBindViewHolderImp(final BaseRecyclerViewHolder viewHolder, int index, ScheduleDataSet data) {
        // Label cells are indexes 0, 8, 16 and so on; index 9 is the first slot of the second row.
        // A label always has the hollow background and hides both markers.
        if (index % 8 == 0) {
            viewHolder.getView(R.id.schedule_item_root).setBackground(instance.getResources().getDrawable(R.drawable.schedule_hollow_background));
            viewHolder.getTextView(R.id.parental_schedule_time_txt).setText(data.getTime());
            viewHolder.getView(R.id.parental_schedule_time_start).setVisibility(View.INVISIBLE);
            viewHolder.getView(R.id.parental_schedule_time_end).setVisibility(View.INVISIBLE);
        }else {
            // The text is cleared because a recycled view may have shown a label's time before.
            viewHolder.getTextView(R.id.parental_schedule_time_txt).setText("");
            // The selection state takes over while selecting. For example, isSelecting true with
            // getSelectedState 1 paints the cell even when isEnable gives 0.
            int selectedState = data.isSelecting() ? data.getSelectedState() : data.isEnable();
            checkEnable(viewHolder, selectedState, data.isStart(), data.isEnd());
        }

        // Top-row cells 0 to 7 take taps only. Slot cells in later rows take both taps and long
        // presses. Label cells after row 0 get no listener, also when their view was a slot's.
        if (index >= 0 && index < 8) {
            viewHolder.getView(R.id.schedule_item_root).setOnClickListener(viewHolder);
        }else if (index % 8 != 0) {
            viewHolder.getView(R.id.schedule_item_root).setOnClickListener(viewHolder);
            viewHolder.getView(R.id.schedule_item_root).setOnLongClickListener(viewHolder);
        }else {
            viewHolder.getView(R.id.schedule_item_root).setOnClickListener(null);
            viewHolder.getView(R.id.schedule_item_root).setOnLongClickListener(null);
        }
    }

    /**
     * Only a state of exactly 1 paints the cell; 0 or any other value gives the hollow background.
     * The markers use INVISIBLE rather than GONE, so they keep their space and the cell's layout
     * does not shift.
     */
    private void checkEnable(BaseRecyclerViewHolder viewHolder, int selectedState, boolean isStart, boolean isEnd) {
        if (selectedState == 1) {
            viewHolder.getView(R.id.schedule_item_root).setBackground(instance.getResources().getDrawable(R.drawable.paint_background));
        }else {
            viewHolder.getView(R.id.schedule_item_root).setBackground(instance.getResources().getDrawable(R.drawable.schedule_hollow_background));
        }
        viewHolder.getView(R.id.parental_schedule_time_start).setVisibility(isStart ? View.VISIBLE : View.INVISIBLE);
        viewHolder.getView(R.id.parental_schedule_time_end).setVisibility(isEnd ? View.VISIBLE : View.INVISIBLE);
    }

}
