/*
 * Prints the name of every changed property to standard output; it holds no reference to any
 * dialog.
 */
package com.zaldavio.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class GenericSettingsListener implements PropertyChangeListener {

    @Override
    public final void propertyChange(PropertyChangeEvent e) {
        System.out.println("Settings changed: " + e.getPropertyName());
    }
}
