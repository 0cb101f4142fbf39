/*
 * Accepts a GenericDialog by committing its settings and then hiding it, so the settings are
 * stored before the dialog closes.
 */
package com.zaldavio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkListener implements ActionListener {
    private GenericDialog dialog;

    OkListener(GenericDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.commitSettings();
        dialog.setVisible(false);
    }
}
