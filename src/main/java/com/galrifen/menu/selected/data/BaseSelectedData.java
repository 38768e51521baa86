/*
 * Adds a selection flag to the device record from BaseDeviceDataSet. Either constructor sets it,
 * and setSelected changes it later.
 */
package com.galrifen.menu.selected.data;

import android.support.annotation.Nullable;

import com.galrifen.menu.BaseDeviceDataSet;

public abstract class BaseSelectedData extends BaseDeviceDataSet {

	/**
	 * Both constructors overwrite this false default with their argument.
	 */
	private boolean selected = false;

	public BaseSelectedData(int deviceType,
			String name, String mac, int status,boolean selected) {
		super(deviceType, name, mac, status);
		this.selected = selected;
	}

	public BaseSelectedData(int deviceType, String name,
							String mac, int status, boolean selected, @Nullable String ip) {
		super(deviceType, name, mac, status,ip);
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
