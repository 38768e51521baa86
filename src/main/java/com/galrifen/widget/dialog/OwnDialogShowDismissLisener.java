/*
 * Both callbacks carry no data, so the owner learns only that some dialog opened or closed.
 */
package com.galrifen.widget.dialog;

/**
 * Told by the Own* dialogs when they are shown and dismissed, so the owner can keep one dialog
 * on screen at a time.
 */
public interface OwnDialogShowDismissLisener {
    void show();

    void dismiss();
}
