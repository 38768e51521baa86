/*
 * Binds device items into selection-list rows, each showing a type icon, the name, the MAC, a
 * divider and a radio button that reflects the item's selected flag. The list type passed at
 * construction only picks the icon variant, with the disconnected variant for DISCONNECTED_TYPE.
 * The listener passed to the constructor is attached to every holder this adapter creates. Each
 * radio button is wired to its holder on bind, so row taps and button taps reach the same
 * listener.
 */
package com.galrifen.menu.selected.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.menu.selected.data.BaseSelectedData;
import com.galrifen.utils.EasyUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import lib.utils.ViewUtils;
import lib.widget.recyclerview.SingleVHAdapter;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

public class DeviceListAdapter<T extends BaseSelectedData> extends SingleVHAdapter<BaseRecyclerViewHolder, T> {


    /**
     * Source-only marker on int parameters; it declares no allowed values, so it does not restrict
     * which ints are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ListType{}

    public final static int CONNECTED_TYPE = 0;
    public final static int DISCONNECTED_TYPE = 1;
    public final static int USER_DEFINE_TYPE = 2;

    public BaseRecyclerViewHolder.OnItemClickListener listener;
    /**
     * Compared only with DISCONNECTED_TYPE during binding, so CONNECTED_TYPE and USER_DEFINE_TYPE
     * rows bind identically.
     */
    private @ListType int listType;
    public DeviceListAdapter(BaseRecyclerViewHolder.OnItemClickListener listener, @ListType int listType, Context context, @NonNull List<T> collection) {
        super(context, collection);
        this.listener = listener;
        this.listType = listType;
    }

    @Override
    protected void onBindViewHolderImp(BaseRecyclerViewHolder holder, int position, T listItem) {
        int devType;
        // An UNKNOWN type falls back to a type derived from the device name.
        if ( listItem.getDeviceType() == Definitions.Type.UNKNOWN ) {
            devType = EasyUtils.getDeviceType(listItem.getName(), getContext());
        } else {
            devType = listItem.getDeviceType();
        }
        final int strImgRes = EasyUtils.getDeviceTypeIcon(devType, listType == DeviceListAdapter.DISCONNECTED_TYPE );
        Glide.with( getContext() ).load( strImgRes ).fitCenter().into(holder.getImageView(R.id.select_device_type_icon));
        holder.getTextView(R.id.select_device_name_txt).setText(listItem.getName());
        holder.getTextView(R.id.select_device_mac_txt).setText(listItem.getMAC());
        // Only the last row gets a visible divider line; for example, with 3 items, position 2 is
        // colored and positions 0 and 1 are transparent. Every bind sets the divider explicitly
        // because holders are reused for other positions.
        if ( position == getCollectionSize() - 1 ) {
            holder.getImageView( R.id.base_selected_divide_line ).setBackgroundResource( R.color.listlineColor );
        } else {
            holder.getImageView( R.id.base_selected_divide_line ).setBackgroundResource( android.R.color.transparent );
        }
        EasyUtils.setSelected_Radio( holder.getImageView(R.id.select_device_radio_button), listItem.isSelected() );
        // Set on every bind, so a reused holder keeps its radio button wired to itself.
        holder.getView( R.id.select_device_radio_button ).setOnClickListener( holder );
    }


    @Override
    protected int getInitItemCount() {
        return 0;
    }

    @Override
    protected boolean isAutoLoadEnable() {
        return true;
    }

    @Override
    protected BaseRecyclerViewHolder onCreateViewHolderImp(ViewGroup parent) {
        final BaseRecyclerViewHolder holder =
                new BaseRecyclerViewHolder(
                        ViewUtils.inflateView( parent.getContext(), parent, R.layout.base_selected_list_content,false));
        holder.setOnItemClickListener( listener );
        return holder;
    }



}
