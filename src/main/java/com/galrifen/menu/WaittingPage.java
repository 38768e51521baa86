package com.galrifen.menu;

import android.content.Context;

import com.galrifen.widget.waitingpage.WaitingPage;

/**
 * The older name of the waiting overlay, still imported by pages that add it themselves with
 * addView. It is the same view as WaitingPage: it starts INVISIBLE and shows a message.
 */
public class WaittingPage extends WaitingPage {

    public WaittingPage(Context context) {
        super(context);
    }
}
