/*
 * Binds a list of ParentalRuleDataSet items into rows inflated from parental_rule_list_content.
 * Each row shows the rule's enable switch image, the device name, and two on/off labels, one for
 * blocking and one for scheduling. The ParentalPage is set as the item click listener of every
 * holder the adapter creates. Auto-loading is turned off and the list starts with zero initial
 * items.
 */
package com.galrifen.menu.parental.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.menu.parental.dataset.ParentalRuleDataSet;
import com.galrifen.menu.parental.page.ParentalPage;

import java.lang.ref.WeakReference;
import java.util.List;

import lib.utils.ViewUtils;
import lib.widget.recyclerview.SingleVHAdapter;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

public class DeviceRuleAdapter extends SingleVHAdapter<DeviceRuleViewHolder, ParentalRuleDataSet> {

    private final ParentalPage instance;

    public DeviceRuleAdapter(ParentalPage instance, Context context, @NonNull List<ParentalRuleDataSet> collection) {
        super(context, collection);
        WeakReference<ParentalPage> reference = new WeakReference<>(instance);
        // The page is read back from the weak reference at once, so this field holds the page
        // directly for as long as the adapter lives.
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
        // The row is inflated without attaching it to the parent (false); the recycler attaches it
        // later.
        DeviceRuleViewHolder viewHolder = new DeviceRuleViewHolder(ViewUtils.inflateView(getContext(), parent, R.layout.parental_rule_list_content, false));
        viewHolder.setOnItemClickListener(instance);
        return viewHolder;
    }

    @Override
    protected void onBindViewHolderImp(final DeviceRuleViewHolder viewHolder, final int index, final ParentalRuleDataSet data) {
        // Rows at or past the collection size are left exactly as they were last bound. For
        // example, with 3 rules, index 3 is not touched.
        if (getCollectionSize() > index) {
            // The switch image comes only from isRuleEnable: switch_open when true, switch_close
            // otherwise.
            if (data.isRuleEnable()) {
                viewHolder.getImageButton(R.id.parental_rule_enable_switch).setImageResource(R.drawable.switch_open);
            }else {
                viewHolder.getImageButton(R.id.parental_rule_enable_switch).setImageResource(R.drawable.switch_close);
            }
            // The holder itself becomes the switch's click listener. This is set again on every
            // bind, so a recycled row keeps it.
            viewHolder.getImageButton(R.id.parental_rule_enable_switch).setOnClickListener(viewHolder);
            viewHolder.getTextView(R.id.parental_rule_device_name).setText(data.getName());
            // Each branch sets the background, the text and the color together. A recycled row
            // showing "on" therefore never keeps part of that look when it is rebound as "off", or
            // the reverse.
            if (data.isBlocked()) {
                viewHolder.getTextView(R.id.parental_rule_block_services_status).setBackgroundResource(R.drawable.btn_on);
                viewHolder.getTextView(R.id.parental_rule_block_services_status).setText(R.string.on);
                viewHolder.getTextView(R.id.parental_rule_block_services_status).setTextColor(getContext().getResources().getColor(R.color.colorWhite));
            }else {
                viewHolder.getTextView(R.id.parental_rule_block_services_status).setBackgroundResource(R.drawable.btn_off);
                viewHolder.getTextView(R.id.parental_rule_block_services_status).setText(R.string.off);
                viewHolder.getTextView(R.id.parental_rule_block_services_status).setTextColor(getContext().getResources().getColor(R.color.listSubTextColor));
            }
            // Same three-property pattern as the block label, driven by isScheduled instead of
            // isBlocked.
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
