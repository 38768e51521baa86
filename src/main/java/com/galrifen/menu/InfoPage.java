/*
 * Inflates the help layout into itself and makes the whole frame one click target.
 */
package com.galrifen.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.humaxdigital.mobile.quantume.R;

import lib.utils.BroadcastUtils;

/**
 * Help overlay a fragment adds with addHoverPage. Its label block (label_info_img_contain) is
 * moved down to the current page's label by BaseFragment. A tap anywhere closes it through the
 * delete-page broadcast, like the other hover pages.
 */
public class InfoPage extends FrameLayout {

    public InfoPage(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.shell_info_page, this, true);
        // The action must match what the hosting fragment's filter listens for; AdvancedFragment
        // maps it to removeHoverPage.
        setOnClickListener(view -> BroadcastUtils.onBroadcast()
                .setAction("com.galrifen.mainframe.callback.delete.page")
                .broadcast(getContext()));
    }
}
