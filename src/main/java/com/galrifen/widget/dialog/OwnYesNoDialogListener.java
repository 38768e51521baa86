/*
 * A single-method interface, so a lambda can serve as the answer callback.
 */
package com.galrifen.widget.dialog;

/**
 * Answer of a yes/no dialog: true for the confirm button, false for the cancel button.
 */
public interface OwnYesNoDialogListener {
    void isConfirmed(boolean confirmed);
}
