/*
 * Feeds a RecyclerView with QoS priority rows, where header items and body items use separate
 * layouts chosen by getItemViewType. Callers replace the whole list through the updateList
 * methods, optionally with the ultra and high counts that decide which body rows get a full-width
 * underline. Each body row shows a device icon, name and MAC, and reveals a delete icon dragged in
 * from the right edge that broadcasts "open.dialog" with the row position, which QosFragment turns
 * into a confirmation dialog and a QosPage.removeDevice call.
 */
package com.galrifen.menu.qos.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.humaxdigital.mobile.quantume.R;
import com.galrifen.menu.qos.dataset.BasePriorityDataSet;
import com.galrifen.menu.qos.dataset.BodyPriorityDataSet;
import com.galrifen.menu.qos.dataset.HeaderPriorityDataSet;
import com.galrifen.utils.EasyUtils;

import java.util.List;

import lib.utils.BroadcastUtils;
import lib.utils.ViewUtils;
import lib.widget.recyclerview.basic.BaseAdapterHelper;
import lib.widget.recyclerview.basic.BaseRecyclerViewAdapter;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

public class PriorityAdapter<T extends BasePriorityDataSet> extends BaseRecyclerViewAdapter<T> {

    public static final int HEADER_VIEW = 1, BODY_VIEW = 2;
    private Context context;
    /**
     * Used only by the underline rule in body binding and changed only by the three-argument
     * update; both start at 0.
     */
    private int ultraCount = 0, highCount = 0;

    public PriorityAdapter(Context context, @NonNull List<T> dataSet) {
        this.context = context;
        updateListWithNotify(dataSet);
    }

    public void updateListWithNotify(@NonNull List<T> newList) {
        clearItems();
        postNotify();
        addItems(newList);
        postNotify();
    }

    public void updateListWithNotify(@NonNull List<T> newList, int ultraCount, int highCount) {
        this.ultraCount = ultraCount;
        this.highCount = highCount;
        clearItems();
        postNotify();
        addItems(newList);
        postNotify();
    }

    /**
     * Differs from updateListWithNotify only in skipping the second postNotify, so the added rows
     * wait for a later notification.
     */
    public void updateListWithoutNotify(@NonNull List<T> newList) {
        clearItems();
        postNotify();
        addItems(newList);
    }

    public BasePriorityDataSet getItem(int position) {
        return getCollection().get(position);
    }

    @Override
    public int getItemViewType(int position) {
        T t = BaseAdapterHelper.getListItem(getCollection(), position);

        // Anything not a HeaderPriorityDataSet, including a missing item, is drawn as a body row.
        if (t == null || !(t instanceof HeaderPriorityDataSet)) return BODY_VIEW;

        return HEADER_VIEW;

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
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW) return onCreateHeaderViewHolderImp(parent);
        else return onCreateBodyViewHolderImp(parent);
    }

    private BaseRecyclerViewHolder onCreateHeaderViewHolderImp(ViewGroup parent) {
        return new BaseRecyclerViewHolder(ViewUtils.inflateView(context, parent, R.layout.qos_priority_type_header_list_content, false));
    }

    private BaseRecyclerViewHolder onCreateBodyViewHolderImp(ViewGroup parent) {
        return new BaseRecyclerViewHolder(ViewUtils.inflateView(context, parent, R.layout.qos_priority_type_body_list_content, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        T dataSet = BaseAdapterHelper.getListItem(getCollection(), position);
        // A position with no item cannot be bound, so binding throws instead of showing an empty
        // row.
        if (dataSet == null) throw new IllegalStateException("Incorrect ViewHolder found");
        if (holder.getItemViewType() == HEADER_VIEW) {
            onBindHeaderViewHolderImp(holder, position, dataSet);
        } else onBindBodyViewHolderImp(holder, position, dataSet);
    }

    private void onBindHeaderViewHolderImp(BaseRecyclerViewHolder holder, final int position, T dataSet) {
        holder.getTextView(R.id.qos_priority_title_txt).setText(dataSet.getName());
        // The label is the localized max string followed by ":5".
        String max_txt = String.format(context.getResources().getString(R.string.max) + ":5");
        // Only the header at position 0 has no background; every later header gets the orange
        // rectangle.
        if (position > 0)
            holder.getTextView(R.id.qos_priority_max).setBackgroundResource(R.drawable.orange_rect);
        else
            holder.getTextView(R.id.qos_priority_max).setBackgroundResource(0);
        holder.getTextView(R.id.qos_priority_max).setText(max_txt);
    }

    private void onBindBodyViewHolderImp(BaseRecyclerViewHolder holder, final int position, T dataSet) {

        // Body positions must hold BodyPriorityDataSet items, otherwise this cast throws
        // ClassCastException.
        int deviceType = ((BodyPriorityDataSet) dataSet).getDeviceType();
        // A connection status of 2 selects the disconnected icon.
        boolean isDisconnected = ((BodyPriorityDataSet) dataSet).getConnectionStatus() == 2;
        int resId = EasyUtils.getDeviceTypeIcon(deviceType, isDisconnected);
        Glide.with(context).load(resId).fitCenter().into(holder.getImageView(R.id.qos_priority_device_type_icon));

        // Rows at position ultraCount and at ultraCount + highCount + 1 get a zero-padding,
        // full-width underline; all others are indented by large_space. With ultraCount 2 and
        // highCount 3 these are positions 2 and 6, the last rows of each group if the list is
        // header, two ultra rows, header, three high rows.
        if (!(ultraCount == position || ultraCount + highCount == position - 1))
            holder.getImageView(R.id.qos_priority_underline).setPadding((int) context.getResources().getDimension(R.dimen.large_space), 0, 0, 0);
        else
            holder.getImageView(R.id.qos_priority_underline).setPadding(0, 0, 0, 0);

        holder.getTextView(R.id.qos_priority_title_txt).setText(dataSet.getName());
        holder.getTextView(R.id.qos_priority_center_txt).setText(dataSet.getMac());
        final SwipeLayout swipeLayout = holder.getView(R.id.qos_priority_body_item_root);

        // PullOut slides the delete icon in from the right edge alongside the row rather than
        // revealing it underneath.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.getView(R.id.qos_device_delete_icon));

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

        holder.getView(R.id.qos_device_delete_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound and sent as "unknow.xxx";
                // QosFragment stores it in removePosition and passes it to QosPage.removeDevice
                // once the user confirms.
                BroadcastUtils.onBroadcast().setAction("open.dialog").putExtra("unknow.xxx", position).broadcast(context);
            }
        });

    }

}
