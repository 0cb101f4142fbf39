package com.zaldavio.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

// the curve index changed: the owner of the dialog loads that curve
final class CurveIndexListener implements ItemListener {
    private CurveAttrDialog dialog;

    CurveIndexListener(CurveAttrDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED)
            dialog.changeSupport.firePropertyChange(CurveAttrDialog.INDEX_KEY, null,
                    dialog.curveIndexCombo.getSelectedIndex());
    }
}
