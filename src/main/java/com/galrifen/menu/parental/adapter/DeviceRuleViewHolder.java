/*
 * Row holder for the parental rule lists; it adds nothing to BaseRecyclerViewHolder.
 */
package com.galrifen.menu.parental.adapter;

import android.view.View;

import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

public class DeviceRuleViewHolder extends BaseRecyclerViewHolder {

    public DeviceRuleViewHolder(View itemView) {
        super(itemView);
    }

}
