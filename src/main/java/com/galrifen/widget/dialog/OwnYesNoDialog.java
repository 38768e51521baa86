/*
 * Shows a modal yes/no prompt with a message and two buttons, and reports the user's choice to a
 * listener. The constructor stores the message, the listener and the cancel flag. onCreate
 * inflates the layout and registers the dialog as its own show and dismiss listener. On each show,
 * onShow fills in the message, wires the buttons and tells the optional show/dismiss observer. A
 * button click dismisses the dialog and passes true for ok or false for cancel.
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

public class OwnYesNoDialog extends Dialog implements DialogInterface.OnShowListener,DialogInterface.OnDismissListener, View.OnClickListener{
    /**
     * Holds the inflated layout; it stays null until onCreate runs.
     */
    private View DialogView;
    private OwnYesNoDialogListener listener;
    private String mMSG;
    /**
     * Optional observer of show and dismiss; when null, both events are only logged or ignored.
     */
    private OwnDialogShowDismissLisener ownDialogShowDismissLisener;
    /**
     * The cancelable flag covers both the back key and touches outside the dialog; the message is
     * kept until onShow puts it on screen.
     */
    public OwnYesNoDialog(Activity context, String msg, boolean cancelable, OwnYesNoDialogListener ownYesNoDialogListener) {
        super(context, R.style.MyDialog);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        mMSG=msg;
        listener = ownYesNoDialogListener;
    }
    /**
     * Returns the dialog so the call can be chained with show(); it must be set before showing for
     * onShow to notify it.
     */
    public Dialog setOwnDialogShowDismissLisener(OwnDialogShowDismissLisener Lisener){
        ownDialogShowDismissLisener = Lisener;
        return this;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogView = LayoutInflater.from(getContext()).inflate(
                R.layout.own_dialog_yes_no, null);
        setContentView(DialogView);
        // These registrations drive the view wiring in onShow, so replacing either listener
        // elsewhere would leave the buttons without click handling.
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ConstantClass.printForLog(getClass(),"OwnYesNoDialog onDismiss");
        if (ownDialogShowDismissLisener!=null)
            ownDialogShowDismissLisener.dismiss();
    }
    @Override
    public void onShow(DialogInterface dialog) {
        ((TextView)findViewById(R.id.yesno_msg)).setText(mMSG);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.yesno_msg).setOnClickListener(this);
        if (ownDialogShowDismissLisener!=null)
            ownDialogShowDismissLisener.show();
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the choice is reported, so the listener reacts to a
        // closing dialog; a tap on the message text matches neither branch.
        if(v.getId()==R.id.ok){
            dismiss();
            listener.isConfirmed(true);
        }else if(v.getId()==R.id.cancel){
            dismiss();
            listener.isConfirmed(false);
        }
    }

}
