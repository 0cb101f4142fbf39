/*
 * Ends the whole Java process with exit status 1 when a window this listens to starts closing.
 */
package com.zaldavio.hifreq;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowExitListener extends WindowAdapter {
    WindowExitListener(S11plot pc) {}

    @Override
    public final void windowClosing(WindowEvent e) {
        System.exit(1);
    }
}
