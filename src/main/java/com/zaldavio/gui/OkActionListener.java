/*
 * On an OK action, asks the MinMaxStepDialog to apply its changes, and hides the dialog only when
 * that reports success.
 */
package com.zaldavio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkActionListener implements ActionListener
{
    private MinMaxStepDialog dialog;

    OkActionListener(MinMaxStepDialog dialog)
    {
	this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
	if (dialog.applyChanges())
	    dialog.setVisible(false);
    }
}
