package com.zaldavio.dsp;

import com.zaldavio.WindowDump;
import java.awt.Frame;
import java.util.Arrays;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Starts GPOF0_Demo and shows the cases given, one after the other as a user does;
 * after each it prints "CASE <n>" and the curves of the windows that case opened.
 */
public final class DemoRun {

	public static void main(String[] args) throws Exception {
		GPOF0_Demo.main(new String[0]);
		for (String arg : args) {
			final int scenario = Integer.parseInt(arg);
			// Frames from before this case are excluded, so only the windows it opened are dumped
			// and closed.
			final List<Frame> before = Arrays.asList(Frame.getFrames());
			// Set on the event thread through the private static combo box.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						java.lang.reflect.Field f = GPOF0_Demo.class.getDeclaredField("scenarioSelector");
						f.setAccessible(true);
						((JComboBox) f.get(null)).setSelectedIndex(scenario);
					} catch (Exception e) { throw new RuntimeException(e); }
				}
			});
			GPOF0_Demo.runSelectedDemo();
			// Waits until the events queued by the case, such as building windows, have run.
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
			System.out.println("CASE " + scenario);
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && !before.contains(f)) {
					WindowDump.dump(f);
					// Closed so they do not pile up across cases.
					f.dispose();
				}
			System.out.println("END " + scenario);
		}
		System.out.flush();
		// Ends the program even though the demo window is still open.
		System.exit(0);
	}
}
