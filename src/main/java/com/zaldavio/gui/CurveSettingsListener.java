/*
 * Prints the curve attribute dialog's current settings when a property change named ALL_KEY
 * arrives; events with any other name are ignored.
 */
package com.zaldavio.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class CurveSettingsListener implements PropertyChangeListener {
    private CurveAttrDialog dialog;

    CurveSettingsListener(CurveAttrDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent e) {
        if (CurveAttrDialog.ALL_KEY.equals(e.getPropertyName()))
            dialog.printCurrentSettings();
    }
}
