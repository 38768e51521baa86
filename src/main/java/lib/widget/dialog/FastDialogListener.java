/*
 * One listener can serve several dialogs: every callback carries the dialog's tag, and which tells
 * the pressed button or chosen item.
 */
package lib.widget.dialog;

import android.app.Dialog;

/**
 * Callbacks of a dialog identified by its tag.
 */
public interface FastDialogListener {

    void onDialogShow(String tag, Dialog dialog);

    void onDialogButtonClick(String tag, Dialog dialog, int which);

    void onDialogItemClick(String tag, Dialog dialog, String title, int which);

    void onDialogDismiss(String tag);
}
