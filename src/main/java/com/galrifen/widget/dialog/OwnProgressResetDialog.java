/*
 * Shows a full-screen translucent progress dialog with a message, an optional title line, and an
 * animated loading image. It uses its own layout and can never be cancelled by the user. The
 * message and title visibility are fixed at construction and applied in onShow. Glide reloads the
 * loading GIF on each show. No method changes the message afterward.
 */
package com.galrifen.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;

public class OwnProgressResetDialog extends Dialog implements DialogInterface.OnShowListener {

    private View DialogView;

    private String mMSG;
    private LinearLayout default_progress;
    private LinearLayout gif_progress;
    private ImageView factory_load;
    /**
     * A View visibility value for the title line. The default 0 is View.VISIBLE.
     */
    private int titleVsiable = 0;

    public OwnProgressResetDialog(Activity context, String msg, int titleVsiable) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mMSG = msg;
        this.titleVsiable = titleVsiable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogView = LayoutInflater.from(getContext()).inflate(R.layout.own_dialog_reset_progress, null);
        // Set in onCreate, so any setCancelable a caller makes before the first show is
        // overridden, and back key and outside touch never close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(DialogView);
        setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        ((TextView) findViewById(R.id.progress2msg2)).setText(mMSG);

        gif_progress = (LinearLayout) findViewById(R.id.gif_progress);
        factory_load = (ImageView) findViewById(R.id.factory_load);
        findViewById(R.id.progress2msg1).setVisibility(titleVsiable);

        // Loads the loading drawable as an animated GIF, center-cropped, each time the dialog is
        // shown.
        Glide.with(getContext()).load(R.drawable.ic_loading).asGif().centerCrop().into(factory_load);
    }

}
