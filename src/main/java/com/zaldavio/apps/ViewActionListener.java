/*
 * Forwards every action event to the JHspiceView given at construction by calling its addToPlot
 * method, ignoring the event's details.
 */
package com.zaldavio.apps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//-------------------------------------------------------------------
final class ViewActionListener implements ActionListener {
    private JHspiceView view;

    ViewActionListener(JHspiceView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        view.addToPlot();
    }
}
//-------------------------------------------------------------------
