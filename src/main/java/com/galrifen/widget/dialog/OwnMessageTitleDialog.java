/*
 * Shows a titled message with one OK button. The window title is set and styled in the
 * constructor: centered, sized from a dimension resource, and drawn in a font loaded from assets.
 * The message and button are filled in when the dialog is shown. onCreate registers the dialog as
 * its own show and dismiss listener, so an optional listener hears both events. Tapping OK
 * dismisses the dialog and then calls done.
 */
package com.galrifen.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;

public class OwnMessageTitleDialog extends Dialog implements DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener, View.OnClickListener {

    private View DialogView;
    private OwnDialogMSGTitleListener ownDialogMSGListener;
    private OwnDialogShowDismissLisener ownDialogShowDismissLisener;
    private String title;
    private String mMSG;

    /**
     * Returns the dialog for chaining. Set it before showing, because onShow reads it.
     */
    public Dialog setOwnDialogShowDismissLisener(OwnDialogShowDismissLisener Lisener) {
        this.ownDialogShowDismissLisener = Lisener;
        return this;
    }

    public OwnMessageTitleDialog(Activity context, String title, String msg, boolean cancelable,
                                 OwnDialogMSGTitleListener listener) {
        super(context, R.style.MyTitleDialog);
        ownDialogMSGListener = listener;
        setCancelable(cancelable);
        // The same flag controls both back-key and outside-touch cancelling.
        setCanceledOnTouchOutside(cancelable);
        mMSG = msg;
        setTitle(title);

        // Looks up the platform title view in the constructor, before onCreate. The null check
        // covers themes whose window has no title view.
        TextView textView = (TextView) findViewById(android.R.id.title);
        if (textView != null) {
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            // getDimension returns pixels, which is why the unit is COMPLEX_UNIT_PX.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.txt_xlarge_size));
            // isInEditMode is true only in the layout editor preview. The font is loaded only at
            // runtime, and a new Typeface is created from assets on each construction.
            if (!textView.isInEditMode()) {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + "Roboto-Regular" + ".ttf");
                textView.setTypeface(tf);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogView = LayoutInflater.from(getContext()).inflate(R.layout.own_dialog_msg, null);
        setContentView(DialogView);
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (ownDialogShowDismissLisener != null) {
            ownDialogShowDismissLisener.dismiss();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        ((TextView) findViewById(R.id.yesno_msg)).setText(mMSG);
        findViewById(R.id.ok).setOnClickListener(this);
        // The message view also routes clicks here, but only the ok id has an effect.
        findViewById(R.id.yesno_msg).setOnClickListener(this);
        if (ownDialogShowDismissLisener != null) {
            ownDialogShowDismissLisener.show();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ok) {
            // done runs only after a tap on OK, not when the dialog is cancelled.
            dismiss();
            if (ownDialogMSGListener != null) {
                ownDialogMSGListener.done();
            }
        }
    }


    public interface OwnDialogMSGTitleListener {
        void done();
    }
}
