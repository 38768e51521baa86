/*
 * Shows a message with one OK button. The constructor stores the message and applies one
 * cancelable flag to both the back key and outside touches. onCreate inflates the layout and
 * registers the dialog as its own show and dismiss listener. When shown, the dialog writes the
 * message, wires clicks, and notifies an optional show/dismiss listener. Tapping OK dismisses the
 * dialog and then calls done.
 */
package com.galrifen.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;

public class OwnMessageDialog extends Dialog implements DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener, View.OnClickListener {

    private View DialogView;
    private OwnDialogMSGListener ownDialogMSGListener;
    private OwnDialogShowDismissLisener ownDialogShowDismissLisener;
    private String mMSG;

    /**
     * Returns the dialog for chaining. Set it before showing, because onShow reads it to call
     * show.
     */
    public Dialog setOwnDialogShowDismissLisener(OwnDialogShowDismissLisener Lisener) {
        this.ownDialogShowDismissLisener = Lisener;
        return this;
    }

    public OwnMessageDialog(Activity context, String msg, boolean cancelable,
                            OwnDialogMSGListener listener) {
        super(context, R.style.MyDialog);
        ownDialogMSGListener = listener;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        mMSG = msg;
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
        ConstantClass.printForLog(getClass(), "OwnMessageDialog  onDismiss");
        if (ownDialogShowDismissLisener != null) {
            ownDialogShowDismissLisener.dismiss();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        ((TextView) findViewById(R.id.yesno_msg)).setText(mMSG);
        findViewById(R.id.ok).setOnClickListener(this);
        // The message view gets this click listener too, but onClick acts only on the ok id, so
        // tapping the message does nothing.
        findViewById(R.id.yesno_msg).setOnClickListener(this);
        if (ownDialogShowDismissLisener != null) {
            ownDialogShowDismissLisener.show();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ok) {
            // done is called only from the OK button. Closing with the back key or an outside
            // touch reaches only the dismiss listener.
            dismiss();
            if (ownDialogMSGListener != null) {
                ownDialogMSGListener.done();
            }
        }
    }


    public interface OwnDialogMSGListener {
        void done();
    }
}
