/*
 * Makes the MinMaxStepDialog print its settings on every property change, whatever the event's
 * name or values.
 */
package com.zaldavio.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SettingsChangeListener implements PropertyChangeListener
{
    private MinMaxStepDialog dialog;

    SettingsChangeListener(MinMaxStepDialog dialog)
    {
	this.dialog = dialog;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent e)
    {
	dialog.printSettings();
    }
}
