/*
 * On each action event, tells the GenericDialog it holds to commit its settings; the dialog stays
 * open.
 */
package com.zaldavio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyListener implements ActionListener {
    private GenericDialog dialog;

    ApplyListener(GenericDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.commitSettings();
    }
}
