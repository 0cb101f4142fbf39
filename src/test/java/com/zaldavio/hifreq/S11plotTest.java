/*
 * Drives an S11plot window through its buttons and checks the data sets it builds from text files
 * of frequency, magnitude and phase. A fresh window is shown before each test and disposed after
 * it. To open a file, openFile starts a watcher thread that waits for a showing FileDialog, fills
 * in the directory and name and hides it, and then presses openButton. The plotted points are read
 * from the magnitude and phase plots' _points lists through the Gui helper get. The Gui helper
 * dismiss captures the message of the next dialog that pops up.
 */
package com.zaldavio.hifreq;

import static com.zaldavio.Gui.*;
import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import ptolemy.plot.PlotPoint;

public class S11plotTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	S11plot plot;

	@Before public void open() { plot = new S11plot(); plot.setVisible(true); }

	@After public void close() { plot.dispose(); }

	/** Chooses the file in the file dialog that the next Open shows. */
	void openFile(final File file) throws Exception {
		// The watcher starts before the click, so it is already polling when the dialog appears.
		new Thread() {
			public void run() {
				// 500 rounds with a 20 ms sleep give up after roughly 10 s if no dialog ever
				// shows.
				for (int i = 0; i < 500; i++) {
					for (final Window w : Window.getWindows())
						if (w instanceof FileDialog && w.isShowing()) {
							try {
								// The 200 ms pause lets the dialog finish showing before it is
								// changed.
								Thread.sleep(200);
								// Setting and hiding the dialog runs on the event thread, and
								// invokeAndWait keeps the watcher until that is done.
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										FileDialog fd = (FileDialog) w;
										// The trailing separator matters: the first test expects
										// lastDirectory to equal the folder path plus
										// File.separator.
										fd.setDirectory(file.getParent() + File.separator);
										fd.setFile(file.getName());
										fd.setVisible(false);
									}
								});
							} catch (Exception e) { e.printStackTrace(); }
							// Handles just one dialog, so each openFile call needs its own thread.
							return;
						}
					try { Thread.sleep(20); } catch (InterruptedException e) { return; }
				}
			}
		}.start();
		click(plot, "openButton");
	}

	/**
	 * Three rows between .data and .enddata; scale multiplies only the first two magnitudes, so
	 * scale 2 gives 1.0, 0.5 and 0.1.
	 */
	File data(String name, double scale) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), (".data\n1e9 " + 0.5 * scale + " -10\n2e9 " + 0.25 * scale + " -20\n3e9 0.1 -30\n.enddata\n").getBytes());
		return f;
	}

	/**
	 * set is the data set index; each entry is a PlotPoint.
	 */
	Vector points(String which, int set) throws Exception {
		return (Vector) ((Vector) get(get(plot, which), "_points")).get(set);
	}

	/**
	 * Remove empties the newest set (set 1) and leaves set 0 with its 3 points; remove on an empty
	 * plot leaves the count at 0.
	 */
	@Test public void opensFilesAsDataSetsThenRemovesAndClears() throws Exception {
		openFile(data("a.txt", 1));
		openFile(data("b.txt", 2));
		assertEquals(2, plot.dataSetCount);
		// Set 1 is b.txt, so point 1 is 0.25 × 2 = 0.5.
		assertEquals(0.5, ((PlotPoint) points("magnitudePlot", 1).get(1)).y, 1e-12);
		assertEquals(-30, ((PlotPoint) points("phasePlot", 0).get(2)).y, 1e-12);
		assertEquals("b.txt", plot.phasePlot.getLegend(1));
		assertEquals(tmp.getRoot().getPath() + File.separator, plot.lastDirectory);
		click(plot, "removeButton");
		assertEquals(1, plot.dataSetCount);
		assertTrue(points("magnitudePlot", 1).isEmpty());
		assertEquals(3, points("magnitudePlot", 0).size());
		click(plot, "clearButton");
		assertEquals(0, plot.dataSetCount);
		assertTrue(((Vector) get(plot.magnitudePlot, "_points")).isEmpty());
		click(plot, "removeButton");   // nothing left to remove
		assertEquals(0, plot.dataSetCount);
	}

	@Test public void blankLinesAreSkippedAndABrokenFileAddsNothing() throws Exception {
		File blank = tmp.newFile("blank.txt");
		// The empty middle line yields no point, so 2 points remain.
		Files.write(blank.toPath(), "1e9 0.5 -10\n\n2e9 0.25 -20\n".getBytes());
		openFile(blank);
		assertEquals(1, plot.dataSetCount);
		assertEquals(2, points("magnitudePlot", 0).size());
		File broken = tmp.newFile("broken.txt");
		// The second row has no phase value, so reading fails.
		Files.write(broken.toPath(), "1e9 0.5 -10\n2e9 0.25\n".getBytes());
		String[] message = new String[1];
		// Armed before the open, because the error message shows while the file is read.
		dismiss(message);
		openFile(broken);
		assertTrue(message[0], message[0].startsWith("Error reading"));
		assertEquals(1, plot.dataSetCount);
		assertTrue(points("magnitudePlot", 1).isEmpty());
	}

	@Test public void aboutSaysWhatItIs() throws Exception {
		String[] message = new String[1];
		dismiss(message);
		click(plot, "aboutButton");
		assertNotNull(message[0]);   // the About message was shown
	}

	@Test public void closingTheWindowEndsTheProgram() throws Exception {
		// Closing the window ends the program with status 1, as exitStatus reports.
		assertEquals(1, exitStatus(() -> plot.dispatchEvent(new WindowEvent(plot, WindowEvent.WINDOW_CLOSING))));
	}
}
