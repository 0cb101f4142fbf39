/*
 * Passes every property change on to the EyePlotFrame's applyYBounds, ignoring the event's name
 * and values.
 */
package com.zaldavio.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class YBoundsListener implements PropertyChangeListener {
  private EyePlotFrame frame;

  YBoundsListener(EyePlotFrame frame) {
    this.frame = frame;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent e) {
    frame.applyYBounds();
  }
}
