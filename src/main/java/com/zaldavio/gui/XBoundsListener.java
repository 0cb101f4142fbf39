/*
 * Passes every property change on to the EyePlotFrame's applyXBounds, ignoring the event's name
 * and values.
 */
package com.zaldavio.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class XBoundsListener implements PropertyChangeListener {
  private EyePlotFrame frame;

  XBoundsListener(EyePlotFrame frame) {
    this.frame = frame;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent e) {
    frame.applyXBounds();
  }
}
