/*
 * Binds ParentalRuleDataSet rows the same way as DeviceRuleAdapter and adds a swipe gesture to
 * each row. Each row root is a SwipeLayout that pulls a delete icon out from its right edge. A tap
 * on the row surface calls swipeOnClick with the row's position. A tap on the delete icon sends a
 * broadcast with action "open.dialog" and the position as an extra. The ParentalPage is the item
 * click listener of every created holder.
 */
package com.galrifen.menu.parental.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SwipeLayout;
import com.humaxdigital.mobile.quantume.R;
import com.galrifen.menu.parental.dataset.ParentalRuleDataSet;
import com.galrifen.menu.parental.page.ParentalPage;

import java.lang.ref.WeakReference;
import java.util.List;

import lib.utils.BroadcastUtils;
import lib.utils.ViewUtils;
import lib.widget.recyclerview.SingleVHAdapter;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

public class ParentalAdapter extends SingleVHAdapter<DeviceRuleViewHolder, ParentalRuleDataSet> {

    private final ParentalPage instance;
    private Context context;
    /**
     * Holds the most recently created holder. It is overwritten each time onCreateViewHolderImp
     * runs, so it is not tied to any one bound row.
     */
    private DeviceRuleViewHolder viewHolder;

    public ParentalAdapter(ParentalPage instance, Context context, @NonNull List<ParentalRuleDataSet> collection) {
        super(context, collection);
        WeakReference<ParentalPage> reference = new WeakReference<>(instance);
        // Kept for the broadcast sent from the delete icon's click handler.
        this.context = context;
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
        viewHolder = new DeviceRuleViewHolder(ViewUtils.inflateView(getContext(), parent, R.layout.parental_rule_list_content, false));
        viewHolder.setOnItemClickListener(instance);
        return viewHolder;
    }

    @Override
    protected void onBindViewHolderImp(final DeviceRuleViewHolder viewHolder, final int position, final ParentalRuleDataSet data) {
        // Guard against indexes past the end of the collection: such rows are not rebound at all,
        // swipe wiring included.
        if (getCollectionSize() > position) {
            if (data.isRuleEnable()) {
                viewHolder.getImageButton(R.id.parental_rule_enable_switch).setImageResource(R.drawable.switch_open);
            }else {
                viewHolder.getImageButton(R.id.parental_rule_enable_switch).setImageResource(R.drawable.switch_close);
            }

            // The row root in parental_rule_list_content is read as a SwipeLayout; the library's
            // PullOut mode slides the drag view in next to the surface as the row moves.
            SwipeLayout swipeLayout = viewHolder.getView(R.id.parent_item_root);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.getView(R.id.parent_device_delete_icon));
            // A new listener is made on each bind so that it captures this bind's position.
            swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ParentalAdapter.this.viewHolder is the field (the last holder created), not
                    // this method's parameter. Only the position comes from the row being bound.
                    ParentalAdapter.this.viewHolder.swipeOnClick(v, position);
                }
            });
            // Every callback is empty, so this listener reacts to no swipe event.
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {

                }

                @Override
                public void onOpen(SwipeLayout layout) {

                }

                @Override
                public void onStartClose(SwipeLayout layout) {

                }

                @Override
                public void onClose(SwipeLayout layout) {

                }

                @Override
                public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

                }
            });


            // Like the surface listener, this one is replaced on every bind, so the extra always
            // carries the position from the latest bind of this view.
            viewHolder.getView(R.id.parent_device_delete_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra is the int position at bind time, not an id taken from the data
                    // item.
                    BroadcastUtils.onBroadcast().setAction("open.dialog").putExtra("unknow.xxx", position).broadcast(context);

                }
            });

            // From here on the binding matches DeviceRuleAdapter: switch listener, name text, and
            // the two on/off labels with background, text and color set together.
            viewHolder.getImageButton(R.id.parental_rule_enable_switch).setOnClickListener(viewHolder);
            viewHolder.getTextView(R.id.parental_rule_device_name).setText(data.getName());
            if (data.isBlocked()) {
                viewHolder.getTextView(R.id.parental_rule_block_services_status).setBackgroundResource(R.drawable.btn_on);
                viewHolder.getTextView(R.id.parental_rule_block_services_status).setText(R.string.on);
                viewHolder.getTextView(R.id.parental_rule_block_services_status).setTextColor(getContext().getResources().getColor(R.color.colorWhite));
            }else {
                viewHolder.getTextView(R.id.parental_rule_block_services_status).setBackgroundResource(R.drawable.btn_off);
                viewHolder.getTextView(R.id.parental_rule_block_services_status).setText(R.string.off);
                viewHolder.getTextView(R.id.parental_rule_block_services_status).setTextColor(getContext().getResources().getColor(R.color.listSubTextColor));
            }
            if (data.isScheduled()) {
                viewHolder.getTextView(R.id.parental_rule_schedule_status).setBackgroundResource(R.drawable.btn_on);
                viewHolder.getTextView(R.id.parental_rule_schedule_status).setText(R.string.on);
                viewHolder.getTextView(R.id.parental_rule_schedule_status).setTextColor(getContext().getResources().getColor(R.color.colorWhite));
            }else {
                viewHolder.getTextView(R.id.parental_rule_schedule_status).setBackgroundResource(R.drawable.btn_off);
                viewHolder.getTextView(R.id.parental_rule_schedule_status).setText(R.string.off);
                viewHolder.getTextView(R.id.parental_rule_schedule_status).setTextColor(getContext().getResources().getColor(R.color.listSubTextColor));
            }
        }
    }

}
