package com.zaldavio.dsp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs the demo when an action is performed.
 */

final class DemoActionListener implements ActionListener {

    public final void actionPerformed(ActionEvent e) {
        GPOF0_Demo.runSelectedDemo();
    }
}
