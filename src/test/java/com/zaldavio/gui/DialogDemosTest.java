/*
 * Drives the dialog demo mains by scripting the next dialog before each run with onNextDialog,
 * then checks the settings and result ID the demo prints. press is the common script: it
 * optionally types into a named text field, then clicks a named button. In these demos OK leads to
 * result ID 0 and Cancel to result ID 1.
 */
package com.zaldavio.gui;

import static com.zaldavio.Gui.*;
import static org.junit.Assert.*;

import com.zaldavio.RunMain;
import javax.swing.JButton;
import javax.swing.JDialog;
import org.junit.Test;

public class DialogDemosTest {

	/**
	 * Must be called before the demo runs, so the script is in place when its dialog opens.
	 */
	static void press(final String button, final String field, final String text) {
		onNextDialog(new Action() {
			public void run(JDialog d) throws Exception {
				if (field != null) ((javax.swing.JTextField) get(d, field)).setText(text);
				((JButton) findAll(d, button)).doClick(0);
			}
		});
	}

	@Test public void curveAttrDialogDemoPrintsTheAppliedSettings() throws Exception {
		// Holds whatever message the rejected width produces, whether it comes through a dismissed
		// dialog or a thrown exception.
		final String[] message = new String[1];
		onNextDialog(new Action() {   // a width that is no number: told, and the dialog stays for another
			public void run(JDialog d) throws Exception {
				((javax.swing.JTextField) get(d, "widthField")).setText("wide");
				dismiss(message);
				try { ((JButton) findAll(d, "OK")).doClick(0); } catch (RuntimeException e) { message[0] = e.toString(); }
				((javax.swing.JTextField) get(d, "widthField")).setText("2.5");
				((JButton) findAll(d, "OK")).doClick(0);
			}
		});
		String out = RunMain.inProcess(CurveAttrDialog.class);
		// The first OK must have been refused with this message before 2.5 was accepted.
		assertTrue(message[0], message[0].startsWith("Width, size and density must be numbers"));
		assertTrue(out, out.contains("  Nc = 5\n  index = 1\n  color = java.awt.Color[r=0,g=255,b=255]\n  line On = true\n  line width = 2.5"));
		assertTrue(out, out.contains("  symbol density = 1\nresult ID: 0"));
		// A second run cancelled straight away ends with result ID 1.
		press("Cancel", null, null);
		assertTrue(RunMain.inProcess(CurveAttrDialog.class).endsWith("result ID: 1\n"));
	}

	@Test public void genericDialogDemoReportsTheChange() throws Exception {
		press("OK", null, null);
		String out = RunMain.inProcess(GenericDialog.class);
		assertTrue(out, out.contains("Settings changed: ALL\nresult ID: 0"));
		press("Cancel", null, null);
		assertTrue(RunMain.inProcess(GenericDialog.class).endsWith("result ID: 1\n"));
	}

	@Test public void minMaxStepDialogDemoPrintsTheBounds() throws Exception {
		// Only max is changed, so min and step keep the values the demo starts with.
		press("OK", "maxField", "30.0");
		String out = RunMain.inProcess(MinMaxStepDialog.class);
		assertTrue(out, out.contains("  min = 5.0\n  max = 30.0\n  step = 5.0\n  log = false\nresult ID: 0"));
		press("Cancel", null, null);
		assertTrue(RunMain.inProcess(MinMaxStepDialog.class).endsWith("result ID: 1\n"));
	}
}
