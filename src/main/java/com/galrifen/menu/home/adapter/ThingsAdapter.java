/*
 * Binds ConnectedDevice rows into the reserve-list layout. onCreateViewHolderImp inflates it once
 * per holder, turns off the swipe and delete parts, and routes clicks on device_list_line to the
 * page's item listener. onBindViewHolderImp fills the text, marks and icon from the device. Every
 * mark is set both ways on each bind, since holders are reused between devices.
 */
package com.galrifen.menu.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.humaxdigital.mobile.quantume.R;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.menu.home.dataset.ConnectedDevice;
import com.galrifen.menu.home.page.ThingsPage;
import com.galrifen.utils.EasyUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import lib.utils.ViewUtils;
import lib.widget.recyclerview.SingleVHAdapter;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

/**
 * Rows of the Things list. It uses the device row of the reserve list, without swiping: name,
 * MAC and IP, the type icon, and marks for QoS priority, internet pause, parental control and a
 * reserved IP. A tap on the row reaches ThingsPage as a device_list_line click.
 */
public class ThingsAdapter extends SingleVHAdapter<BaseRecyclerViewHolder, ConnectedDevice> {

    private final ThingsPage instance;

    public ThingsAdapter(ThingsPage page, Context context, @NonNull List<ConnectedDevice> list) {
        super(context, list);
        WeakReference<ThingsPage> weakReference = new WeakReference<>(page);
        instance = weakReference.get();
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
        BaseRecyclerViewHolder holder = new BaseRecyclerViewHolder(ViewUtils.inflateView(getContext(), parent,
                R.layout.internet_reserve_list_content, false));
        // The page receives the holder's item clicks; the holder becomes the listener of
        // device_list_line below.
        holder.setOnItemClickListener(instance);
        SwipeLayout swipeLayout = holder.getView(R.id.reserve_item_root);
        // The shared row layout is a SwipeLayout with a delete icon; both are turned off here so
        // the row is read-only.
        swipeLayout.setSwipeEnabled(false);
        holder.getView(R.id.reserve_device_delete_icon).setVisibility(View.GONE);
        holder.getView(R.id.device_list_line).setOnClickListener(holder);
        return holder;
    }

    @Override
    protected void onBindViewHolderImp(BaseRecyclerViewHolder holder, int position, ConnectedDevice device) {
        holder.getTextView(R.id.reserve_top_txt).setText(device.getName());
        holder.getTextView(R.id.reserve_center_txt).setText(device.getMAC());

        // The IP line is left out for an offline device or one without an address.
        String ip = device.getIp();
        boolean hasIp = device.getConnectionStatus() != Definitions.ConnectionStatus.OFFLINE && ip != null && !ip.isEmpty() && !ip.equals("0.0.0.0");
        // The text is cleared too, so a recycled holder does not keep another device's address.
        holder.getTextView(R.id.reserve_bottom_txt).setText(hasIp ? ip : "");
        holder.getTextView(R.id.reserve_bottom_txt).setVisibility(hasIp ? View.VISIBLE : View.GONE);
        holder.getView(R.id.reserve_btn).setVisibility(device.getReserve() ? View.VISIBLE : View.GONE);

        holder.getView(R.id.pause_icon).setVisibility(device.isInternetPause() ? View.VISIBLE : View.GONE);
        holder.getView(R.id.parental_btn).setVisibility(device.isParentalEnable() ? View.VISIBLE : View.GONE);
        // Only the two QoS groups are marked; NON_PRIORITY is no priority.
        int priority = device.getQosPriority();
        // Example: with qosStatus true, ULTRA shows ultra and HIGH shows high; with qosStatus
        // false the mark is hidden whatever the priority.
        if (device.isQosStatus() && (priority == Definitions.Priority.ULTRA_PRIORITY || priority == Definitions.Priority.HIGH_PRIORITY)) {
            holder.getTextView(R.id.btn_ultra).setText(priority == Definitions.Priority.ULTRA_PRIORITY ? R.string.ultra : R.string.high);
            holder.getTextView(R.id.btn_ultra).setVisibility(View.VISIBLE);
        } else {
            holder.getTextView(R.id.btn_ultra).setVisibility(View.GONE);
        }

        // An unknown type is guessed from the name, as the other lists do.
        int type = device.getDeviceType() == Definitions.Type.UNKNOWN ? EasyUtils.getDeviceType(device.getName(), getContext()) : device.getDeviceType();
        // The offline flag selects the offline variant of the icon.
        int resId = EasyUtils.getDeviceTypeIcon(type, device.getConnectionStatus() == Definitions.ConnectionStatus.OFFLINE);
        Glide.with(getContext()).load(resId).fitCenter().into(holder.getImageView(R.id.phone_btn));
    }
}
