/*
 * Cancels a GenericDialog by setting its result to the default result and hiding it; unlike
 * OkListener, it never calls commitSettings.
 */
package com.zaldavio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {
    private GenericDialog dialog;

    CancelListener(GenericDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.result = GenericDialog.defaultResult;
        dialog.setVisible(false);
    }
}
