/*
 * Reacts to property changes from the curve attribute dialog of an EyePlotFrame. An ALL_KEY event
 * makes the frame apply the dialog's attributes. An INDEX_KEY event fetches the attributes of the
 * curve selected in the dialog's combo box and copies them into the dialog's colour, check boxes,
 * text fields and style combo.
 */
package com.zaldavio.gui;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

// applies the curve attributes, or loads the chosen curve's attributes into the dialog
final class CurveAttrListener implements PropertyChangeListener {
  private EyePlotFrame frame;

  CurveAttrListener(EyePlotFrame frame) {
    this.frame = frame;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent e) {
    if (CurveAttrDialog.ALL_KEY.equals(e.getPropertyName())) {
      frame.applyCurveAttributes();
    }
    else if (CurveAttrDialog.INDEX_KEY.equals(e.getPropertyName())) {
      CurveAttrDialog dialog = frame.curveAttrDialog;
      Object[] values = frame.getCurveAttributes(dialog.curveIndexCombo.getSelectedIndex());
      // For a null array the dialog is left unchanged.
      if (values == null) return;
      // A null colour keeps the dialog's current colour, but the preview is refreshed either way.
      if (values[2] != null) dialog.color = (Color) values[2];
      dialog.updateColorPreview();
      // The array is read by position: 3, 6 and 7 are Booleans, 4, 8 and 9 are shown as text, and
      // 5 is a combo item.
      dialog.showLineCheck.setSelected((Boolean) values[3]);
      dialog.widthField.setText(values[4].toString());
      dialog.styleCombo.setSelectedItem(values[5]);
      dialog.showSymbolCheck.setSelected((Boolean) values[6]);
      dialog.fillSymbolCheck.setSelected((Boolean) values[7]);
      dialog.sizeField.setText(values[8].toString());
      dialog.densityField.setText(values[9].toString());
    }
  }
}
