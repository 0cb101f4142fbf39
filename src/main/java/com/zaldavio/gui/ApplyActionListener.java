/*
 * Handles button presses by asking the MinMaxStepDialog it was given to apply its changes, on
 * every action event.
 */
package com.zaldavio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyActionListener implements ActionListener
{
    private MinMaxStepDialog dialog;

    ApplyActionListener(MinMaxStepDialog dialog)
    {
	this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
	dialog.applyChanges();
    }
}
