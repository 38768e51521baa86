/*
 * Binds the rows of the reserved-address list, one row per InternetSelectedData item, showing its
 * name and MAC. When an item has a non-empty reserved address, the row also shows that address,
 * checked against the last octet of the DHCP start and end addresses held in DeviceInformation.
 * Each row is a swipe layout that pulls a delete icon out from the right. Tapping the icon opens a
 * yes/no dialog, and a yes calls ReservePage.removeItem with the row position. The ReservePage
 * passed in also receives item clicks from every created holder, and Glide loads the device-type
 * icon.
 */
package com.galrifen.menu.internet.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.humaxdigital.mobile.quantume.R;
import com.galrifen.MainActivity;
import com.galrifen.data.DeviceInformation;
import com.galrifen.menu.internet.dataset.InternetSelectedData;
import com.galrifen.menu.internet.page.ReservePage;
import com.galrifen.utils.EasyUtils;
import com.galrifen.widget.dialog.OwnYesNoDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import lib.utils.ViewUtils;
import lib.widget.recyclerview.SingleVHAdapter;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

public class IPReserveAdapter extends SingleVHAdapter<BaseRecyclerViewHolder,InternetSelectedData>{
    private Context context;

    /**
     * Receives row clicks and delete requests, and supplies the context used for the delete dialog
     * text.
     */
    private final ReservePage instance;
    /**
     * Reassigned on each onCreateViewHolderImp call, so it refers to the most recently created
     * holder; the surface click listeners go through it.
     */
    private BaseRecyclerViewHolder viewHolder;

    public IPReserveAdapter(ReservePage instance, Context context, @NonNull List<InternetSelectedData>list) {
        super(context, list);
        this.context = context;
        WeakReference<ReservePage> weakReference = new WeakReference<>(instance);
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
        viewHolder = new BaseRecyclerViewHolder(ViewUtils.inflateView(getContext(),parent,
                R.layout.internet_reserve_list_content,false));

        // Every holder reports its item clicks to the page.
        viewHolder.setOnItemClickListener(instance);

        return viewHolder;
    }

    @Override
    protected void onBindViewHolderImp(BaseRecyclerViewHolder holder, int position, InternetSelectedData listItem) {
        holder.getTextView(R.id.reserve_top_txt).setText(listItem.getName());
        holder.getTextView(R.id.reserve_center_txt).setText(listItem.getMAC());
        holder.getImageButton(R.id.parental_btn).setVisibility(View.GONE);
        holder.getView(R.id.pause_icon).setVisibility(View.GONE);
        holder.getTextView(R.id.btn_ultra).setVisibility(View.GONE);
        int iMin; int iMax; int iReserve;
        iMin = Integer.valueOf(DeviceInformation.getInstance().getInternetData().getStrStartIP().split("\\.")[3]);
        iMax = Integer.valueOf(DeviceInformation.getInstance().getInternetData().getStrEndIP().split("\\.")[3]);
        // For a null reserved address, the visibility of the reserve text and button is left
        // unchanged here; an empty one hides both.
        if (listItem.getReserveIP() != null) {
            if (!listItem.getReserveIP().equals("")) {
                iReserve = Integer.valueOf(listItem.getReserveIP().split("\\.")[3]);
                holder.getTextView(R.id.reserve_bottom_txt).setVisibility(View.VISIBLE);
                holder.getImageButton(R.id.reserve_btn).setVisibility(View.VISIBLE);
                // A reserved address outside the current DHCP range is shown as unavailable
                if (iReserve <= iMax && iReserve >= iMin) {
                    holder.getTextView(R.id.reserve_bottom_txt).setText(listItem.getReserveIP());
                } else {
                    holder.getTextView(R.id.reserve_bottom_txt).setText(R.string.reserved_not_available);
                }
            }else {
                holder.getTextView(R.id.reserve_bottom_txt).setVisibility(View.GONE);
                holder.getImageButton(R.id.reserve_btn).setVisibility(View.GONE);
            }
        }

        SwipeLayout swip_layout= holder.getView(R.id.reserve_item_root);
        swip_layout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // The delete icon is revealed by dragging from the right edge and is pulled out alongside
        // the surface.
        swip_layout.addDrag(SwipeLayout.DragEdge.Right,  holder.getView(R.id.reserve_device_delete_icon));
        swip_layout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time to the holder's swipe click handler.
                viewHolder.swipeOnClick(v, position);
            }
        });
        swip_layout.addSwipeListener(new SwipeLayout.SwipeListener() {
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

        holder.getView(R.id.reserve_device_delete_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the main activity's UI thread. The item is removed only
                // when the user confirms (b is true), using the position captured when the row was
                // bound.
                MainActivity.getMainActivity().runOnUiThread(()-> {
                    OwnYesNoDialog dialog  = new OwnYesNoDialog(MainActivity.getMainActivity(),
                            instance.getAPPContext().getString(R.string.delete_item),
                            true, b -> {
                                if (b){
                                    instance.removeItem(position);
                                }
                            });
                    dialog.show();
                });

            }
        });

        // A connection status of 2 passes true to getDeviceTypeIcon; any other status passes
        // false.
        int resId = EasyUtils.getDeviceTypeIcon(listItem.getDeviceType(),listItem.getConnectionStatus() == 2 ? true : false);
        Glide.with(getContext()).load(resId).fitCenter().into(holder.getImageView(R.id.phone_btn));

        // The holder itself is the click listener for the right-side button.
        holder.getImageView(R.id.content_right_btn).setOnClickListener(holder);
    }

}
