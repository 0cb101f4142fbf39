/*
 * Cancels a MinMaxStepDialog: it stores the dialog's cancel result and only then hides it, so the
 * result is in place when hiding happens.
 */
package com.zaldavio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener
{
    private MinMaxStepDialog dialog;

    CancelActionListener(MinMaxStepDialog dialog)
    {
	this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
	dialog.result = MinMaxStepDialog.cancelResult;
	dialog.setVisible(false);
    }
}
