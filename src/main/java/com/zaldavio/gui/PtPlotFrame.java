/*
 * Shows XY series in a Swing window with the Ptolemy plot widget and can fold them into an eye
 * diagram. Series arrive through the constructor, main or the import menu. plotSeries and the
 * import handler add each series as a numbered dataset on the waveform plot and list that number
 * in the curve selector, while seriesData keeps every series for eye generation. actionPerformed
 * routes each menu item and button by comparing the event source with the stored components, and
 * most actions apply to the plot on the visible tab, or to the waveform plot when there are no
 * tabs. The static eye-mode flag is read only by the constructor, and the static title and labels
 * are read when a plot is filled. Eye generation reads unitInterval, eyeOffset and yReference,
 * which the Eye Mode dialogs set.
 */
package com.zaldavio.gui;

import com.zaldavio.util.StringUtil;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jfree.data.xy.XYSeries;

import ptolemy.encoder.PngEncoderB;
import ptolemy.plot.PlotFormatter;

/**
 * The frame is its own ActionListener, so one handler serves every registered menu item and
 * button.
 */
public class PtPlotFrame extends JFrame implements ActionListener {

	/**
	 * These are shared by all frames; plotSeries and eye generation read them when filling a plot,
	 * so a change affects plots filled afterwards, not ones already drawn.
	 */
	private static String title = "Example";
	private static String xLabel = "X";
	private static String yLabel = "Y";
	/**
	 * Read only in the constructor, so it must be set through enableEyeMode before a frame is
	 * created; true adds the Eye Mode menu, the tabs and the eye plot.
	 */
	private static boolean eyeMode = true;

	/**
	 * Call this method if the plots are desired to be shown as eye diagrams
	 */
	public static void enableEyeMode(boolean enable) {
		eyeMode = enable;
	}

	/**
	 * waveformPlot always exists; eyePlot is created only in eye mode, together with tabbedPane.
	 */
	private DataExportPlot waveformPlot;
	private DataExportPlot eyePlot;

	private boolean pending = false;

	/**
	 * All series shown on the waveform plot, in dataset order; eye generation walks this array and
	 * uses each position as its eye dataset number.
	 */
	private XYSeries[] seriesData;
	/**
	 * Dataset count on the waveform plot; imported series are numbered from here, and the count
	 * grows by each batch.
	 */
	private int seriesCount = 0;

	private JMenu eyeMenu;
	private JMenuItem importItem, saveEpsItem, savePngItem, exportTextItem,
			closeItem;
	private JMenuItem defineUiItem, offsetItem, yRefItem, generateEyeItem;

	/**
	 * Non-null exactly when the frame was built in eye mode; handlers test it for null to decide
	 * whether a selected tab exists.
	 */
	private JTabbedPane tabbedPane;
	private JPanel waveformPanel;
	private JPanel eyePanel;

	private JFileChooser fileChooser = new JFileChooser();

	/**
	 * Parent folder of the last chosen file; "." means none yet, and the save dialogs then leave
	 * the chooser where it is.
	 */
	private String lastDirectory = ".";
	private String exportPath = "";

	/**
	 * These hold values applied by the Set button; curveColor keeps the last colour picked until
	 * Set writes it to one curve.
	 */
	private int selectedCurve = 0;
	private float lineWidth = 2f;
	private String lineStyle = "line";
	private Color curveColor = Color.RED;

	// unit interval
	private double unitInterval = Math.PI;
	// eye offset, as a fraction of the unit interval
	private double eyeOffset = 0.0;
	// reference y value
	private double yReference = 2.0;

	private JComboBox curveSelector;
	private JTextField lineWidthField;
	private JCheckBox symbolCheck;
	private JCheckBox fillCheck;
	private JCheckBox logXCheck;
	private JCheckBox logYCheck;
	private JComboBox styleCombo;
	private JButton chooseColorButton;
	private JButton setButton;
	private JTextField sizeField;
	private JTextField perUnitField;

	private JButton originalButton;
	private JButton configureButton;
	private JButton zoomFitButton;

	public PtPlotFrame() {

		// ============================= menu bar
		// =============================

		setJMenuBar(new JMenuBar());
		JMenu fileMenu = new JMenu("File");
		getJMenuBar().add(fileMenu);

		importItem = new JMenuItem("Import X Y Data");
		importItem.addActionListener(this);
		fileMenu.add(importItem);

		saveEpsItem = new JMenuItem("Save EPS");
		saveEpsItem.addActionListener(this);
		fileMenu.add(saveEpsItem);

		savePngItem = new JMenuItem("Save PNG");
		savePngItem.addActionListener(this);
		fileMenu.add(savePngItem);

		exportTextItem = new JMenuItem("Export Text");
		exportTextItem.addActionListener(this);
		fileMenu.add(exportTextItem);

		closeItem = new JMenuItem("Close");
		closeItem.addActionListener(this);
		fileMenu.add(closeItem);

		// Eye items are built only in eye mode, so their fields stay null otherwise and cannot
		// match an event source.
		if (eyeMode) {
			eyeMenu = new JMenu("Eye Mode");
			defineUiItem = new JMenuItem("Define UI");
			defineUiItem.addActionListener(this);
			eyeMenu.add(defineUiItem);

			offsetItem = new JMenuItem("Offset");
			offsetItem.addActionListener(this);
			eyeMenu.add(offsetItem);

			yRefItem = new JMenuItem("Y ref");
			yRefItem.addActionListener(this);
			eyeMenu.add(yRefItem);

			generateEyeItem = new JMenuItem("Generate Eye");
			generateEyeItem.addActionListener(this);
			eyeMenu.add(generateEyeItem);

			getJMenuBar().add(eyeMenu);
		}
		// ============================= menu bar done
		// =============================

		setSize(500, 350);
		getContentPane().setLayout(new BorderLayout());

		waveformPlot = new DataExportPlot();
		waveformPanel = new JPanel(new BorderLayout());
		waveformPanel.add(waveformPlot, BorderLayout.CENTER);

		// In eye mode both plots sit in tabs; otherwise the waveform panel goes straight into the
		// content pane and no eye plot exists.
		if (eyeMode) {

			tabbedPane = new JTabbedPane();
			eyePanel = new JPanel(new BorderLayout());
			tabbedPane.add("Waveform", waveformPanel);
			tabbedPane.add("Eye", eyePanel);
			getContentPane().add(tabbedPane, BorderLayout.CENTER);

			eyePlot = new DataExportPlot();
			eyePanel.add(eyePlot, BorderLayout.CENTER);

		} else {
			getContentPane().add(waveformPanel, BorderLayout.CENTER);
		}

		// ============================= bottom panel on first line
		// =============================
		JPanel configurePanel = new JPanel(new GridLayout(2, 5));

		// col-1:
		JPanel curveIndexPanel = new JPanel(new BorderLayout());
		// The 2 by 5 grid fills row by row, so the first five cells added form the top row and the
		// next three the second.
		curveIndexPanel.add(new JLabel("Curve index"), BorderLayout.WEST);
		curveSelector = new JComboBox();
		curveIndexPanel.add(curveSelector, BorderLayout.CENTER);
		configurePanel.add(curveIndexPanel);
		// - done -
		// col-2:
		JPanel widthPanel = new JPanel(new BorderLayout());
		widthPanel.add(new JLabel("LINE: width", SwingConstants.RIGHT),
				BorderLayout.CENTER);
		// The initial text carries spaces; Float.valueOf in the Set handler trims them, so " 1.0 "
		// parses as 1.0.
		lineWidthField = new JTextField(" 1.0 ");
		widthPanel.add(lineWidthField, BorderLayout.EAST);
		configurePanel.add(widthPanel);
		// - done -
		// col-3:
		JPanel stylePanel = new JPanel(new BorderLayout());
		stylePanel.add(new JLabel(", style"), BorderLayout.WEST);
		styleCombo = new JComboBox();
		// These three names are exactly the styles createStroke recognises.
		styleCombo.addItem("line");
		styleCombo.addItem("dash");
		styleCombo.addItem("dot");
		stylePanel.add(styleCombo, BorderLayout.CENTER);
		configurePanel.add(stylePanel);
		// - done -
		// col-4:
		chooseColorButton = new JButton("Choose Color");
		chooseColorButton.addActionListener(this);
		configurePanel.add(chooseColorButton);
		// - done -
		// col-5:
		JPanel logPanel = new JPanel(new GridLayout(1, 2));
		logXCheck = new JCheckBox("Log X", false);
		logPanel.add(logXCheck);
		logYCheck = new JCheckBox("Log Y", false);
		logPanel.add(logYCheck);
		configurePanel.add(logPanel);
		// - done -

		// second line:
		// col-1:
		JPanel symbolPanel = new JPanel(new BorderLayout());
		symbolCheck = new JCheckBox("SYMBOL: on,", false);
		symbolPanel.add(symbolCheck, BorderLayout.CENTER);
		fillCheck = new JCheckBox("fill,", false);
		symbolPanel.add(fillCheck, BorderLayout.EAST);
		configurePanel.add(symbolPanel);
		// - done -
		// col-2:
		JPanel sizePanel = new JPanel(new BorderLayout());
		sizeField = new JTextField(" 6.0 ");
		sizePanel.add(sizeField, BorderLayout.WEST);
		sizePanel.add(new JLabel("in size, for every"), BorderLayout.CENTER);
		perUnitField = new JTextField(" 1 ");
		sizePanel.add(perUnitField, BorderLayout.EAST);
		configurePanel.add(sizePanel);
		// - done -
		// col-3:
		setButton = new JButton("Set");
		setButton.addActionListener(this);
		configurePanel.add(setButton);
		// - done -

		getContentPane().add(configurePanel, BorderLayout.SOUTH);
		// ============================= bottom panel done
		// =============================
		pack();

		// ============================= top panel
		// =============================
		JPanel topPanel = new JPanel(new FlowLayout());
		originalButton = new JButton("Original");
		originalButton.addActionListener(this);
		topPanel.add(originalButton);
		configureButton = new JButton("Configure");
		configureButton.addActionListener(this);
		topPanel.add(configureButton);
		zoomFitButton = new JButton("Zoom Fit");
		zoomFitButton.addActionListener(this);
		topPanel.add(zoomFitButton);
		getContentPane().add(topPanel, BorderLayout.NORTH);
		// ============================= top panel done
		// =============================
		pack();
	}

	/**
	 * Builds the window and plots the given series at once; the window is not made visible here.
	 */
	public PtPlotFrame(XYSeries[] seriesData) {
		this();
		plotSeries(seriesData);
	}

	/**
	 * Replaces the waveform contents with the given series, numbered 0 to n-1 as datasets, and
	 * rebuilds the curve selector to match.
	 */
	private void plotSeries(XYSeries[] seriesData) {
		this.seriesData = seriesData;
		// plot the data
		waveformPlot.clear(true);
		// The plot was just cleared, so title, labels and mark style are set again before points
		// are added.
		waveformPlot.setTitle(title);
		waveformPlot.setXLabel(xLabel);
		waveformPlot.setYLabel(yLabel);
		waveformPlot.setMarksStyle("none");

		for (int i = 0; i < this.seriesData.length; i++) {
			// The first point of each series is added unconnected, so the curve does not join the
			// previous series' last point; later points are joined to their predecessor.
			boolean first = true;
			for (int j = 0; j < this.seriesData[i].getItemCount(); j++) {
				waveformPlot.addPoint(i,
						this.seriesData[i].getX(j).doubleValue(),
						this.seriesData[i].getY(j).doubleValue(), !first);

				first = false;
			}
			// The legend uses the series key, so a file-loaded series shows the name taken from
			// its path.
			waveformPlot.addLegend(i, this.seriesData[i].getKey().toString());
			waveformPlot.repaint();
		}

		// update the "Curve Index" numbers
		curveSelector.removeAllItems();
		for (int i = 0; i < this.seriesData.length; i++) {
			curveSelector.addItem(String.valueOf(i));
		}

		// The import handler numbers its new datasets starting at this count.
		this.seriesCount += this.seriesData.length;
	}

	/**
	 * ActionListener
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// Tests roughly follow the components shown on the screen
		// - File
		// - Eye mode
		// - Graphic interface (Configure panel)

		Object source = e.getSource();

		// Import: every chosen file becomes one series, appended after the existing curves.
		if (source == importItem) {

			fileChooser.setMultiSelectionEnabled(true);
			int returnVal = fileChooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// Supporting multi select
				File[] selectedFiles = fileChooser.getSelectedFiles();
				XYSeries[] seriesData = new XYSeries[selectedFiles.length];
				for (int i = 0; i < selectedFiles.length; i++) {
					seriesData[i] = loadSeries(selectedFiles[i].getPath());
				}

				// The first selected file's folder becomes the starting folder for later save
				// dialogs.
				lastDirectory = selectedFiles[0].getParent();

				// keep the imported series with the others, for the eye
				XYSeries[] stored = this.seriesData == null ? new XYSeries[0] : this.seriesData;
				this.seriesData = new XYSeries[stored.length + seriesData.length];
				System.arraycopy(stored, 0, this.seriesData, 0, stored.length);
				System.arraycopy(seriesData, 0, this.seriesData, stored.length, seriesData.length);

				// add multiple datasets
				for (int i = 0; i < seriesData.length; i++) {
					boolean first = true;
					for (int j = 0; j < seriesData[i].getItemCount(); j++) {
						// Dataset numbers continue after seriesCount so imported curves do not
						// reuse existing numbers; with three curves shown, two imported files
						// become datasets 3 and 4.
						waveformPlot.addPoint(this.seriesCount + i,
								seriesData[i].getX(j).doubleValue(), seriesData[i]
										.getY(j).doubleValue(), !first);

						first = false;
					}
					waveformPlot
							.addLegend(this.seriesCount + i, seriesData[i].getKey().toString());
				}
				waveformPlot.repaint();
				
				// update the "Curve Index" numbers 
				for (int i = 0; i < seriesData.length; i++) {
					// Selector entries are appended, not rebuilt, and carry the same numbers as
					// the new datasets.
					curveSelector.addItem(String.valueOf(this.seriesCount + i));
				}
				this.seriesCount += seriesData.length;
			}

		} else if (source == saveEpsItem) {
			// Save EPS writes the plot on the visible tab; ".eps" is appended unless the name
			// already ends with it in any letter case, so "plot.EPS" is kept as typed.
			System.out.print("Exporting EPS ... ");

			if (!lastDirectory.equals(".")) {
				fileChooser.setCurrentDirectory(new File(lastDirectory));
			}

			int returnVal = fileChooser.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				lastDirectory = fileChooser.getSelectedFile().getParent();
				exportPath = fileChooser.getSelectedFile().getPath();
				if (!exportPath.toLowerCase().endsWith(".eps")) {
					exportPath += ".eps";
				}
				try {
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(exportPath);

						// export the plot on the selected tab
						if (tabbedPane == null) {
							// Without tabs only the waveform plot exists.
							waveformPlot.export(out);
						} else {
							if (tabbedPane.getSelectedComponent() == waveformPanel) {
								waveformPlot.export(out);
							} else {
								eyePlot.export(out);
							}
						}

					} finally {
						// The stream is closed whether or not the export succeeded; a close
						// failure is only logged, while an IOException from opening or exporting
						// reaches the warning dialog below.
						try {
							out.close();
						} catch (Throwable throwable) {
							System.out
									.println("Ignoring failure to close stream on "
											+ exportPath);
							throwable.printStackTrace();
						}
					}
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this,
							"Error exporting plot: " + ex,
							"Ptolemy II Error", JOptionPane.WARNING_MESSAGE);
				}
			}

		} else if (source == savePngItem) {

			// Save PNG renders the plot on the visible tab to an image and encodes it with
			// PngEncoderB, appending ".png" when missing.
			System.out.print("Exporting PNG ... ");

			if (!lastDirectory.equals(".")) {
				fileChooser.setCurrentDirectory(new File(lastDirectory));
			}

			int returnVal = fileChooser.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {

				lastDirectory = fileChooser.getSelectedFile().getParent();
				String pngPath = fileChooser.getSelectedFile().getPath();

				if (!pngPath.toLowerCase().endsWith(".png")) {
					pngPath += ".png";
				}

				// The plot may be the eye diagram
				PngEncoderB pngEncoder;
				if (tabbedPane == null) {
					pngEncoder = new PngEncoderB(waveformPlot.exportImage(),
							true, PngEncoderB.FILTER_NONE, 1);
				} else {
					if (tabbedPane.getSelectedComponent() == waveformPanel) {
						pngEncoder = new PngEncoderB(
								waveformPlot.exportImage(), true,
								PngEncoderB.FILTER_NONE, 1);
					} else {
						pngEncoder = new PngEncoderB(eyePlot.exportImage(),
								true, PngEncoderB.FILTER_NONE, 1);
					}
				}

				try {
					FileOutputStream out = new FileOutputStream(pngPath);
					byte[] pngbyte = pngEncoder.pngEncode();

					// If the encoder returns no bytes, the handler returns before writing
					// anything.
					if (pngbyte == null) {
						System.out.println("Null image");
						return;
					}

					out.write(pngbyte);
					out.flush();
					out.close();

				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}

		} else if (source == exportTextItem) {
			// Export Text passes the path, with ".dat" appended if missing, to
			// waveformPlot.exportData; it always exports the waveform plot, whichever tab is
			// shown.
			System.out.print("Exporting Text ... ");

			if (!lastDirectory.equals(".")) {
				fileChooser.setCurrentDirectory(new File(lastDirectory));
			}

			int returnVal = fileChooser.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {

				lastDirectory = fileChooser.getSelectedFile().getParent();
				String textPath = fileChooser.getSelectedFile().getPath();

				if (!textPath.toLowerCase().endsWith(".dat")) {
					textPath += ".dat";
				}
				
				waveformPlot.exportData(textPath);
			}

		} else if (source == closeItem) {
			// Closes this window by disposing it rather than exiting the program.
			this.dispose();
		} else if (source == defineUiItem) {
			// Cancel returns null and leaves the value unchanged; text that Double.valueOf cannot
			// parse lands in the empty catch, so the old value stays.
			String retValue = (String) JOptionPane.showInputDialog(this,
					"Specify UI value", "Dialog for Unit Interval",
					JOptionPane.PLAIN_MESSAGE, null, null,
					String.valueOf(unitInterval));

			if (retValue == null) {
				return;
			} else {
				try {
					unitInterval = Double.valueOf(retValue).doubleValue();
					System.out.println("UI is set to " + unitInterval);
				} catch (Exception e1) {

				}
			}
		} else if (source == offsetItem) {
			// The offset is a fraction of the unit interval: 0.25 with the UI at π shifts the eye
			// window by about 0.785 in x.
			String retValue = (String) JOptionPane
					.showInputDialog(this,
							"Specify an offset in a fraction (of UI)",
							"Dialog for eye offset value",
							JOptionPane.PLAIN_MESSAGE, null, null,
							String.valueOf(eyeOffset));
			if (retValue == null) {
				return;
			} else {
				try {
					eyeOffset = Double.valueOf(retValue).doubleValue();
					System.out.println("Offset is set to " + eyeOffset);
				} catch (Exception e1) {

				}
			}

		} else if (source == yRefItem) {
			// Reference value
			String retValue = (String) JOptionPane
					.showInputDialog(this,
							"Specify the reference y value",
							"Dialog for y-Ref value",
							JOptionPane.PLAIN_MESSAGE, null, null,
							String.valueOf(yReference));
			// The reference is subtracted from every y value of the eye, so with the default 2.0
			// the demo waves, centred on 2, come out centred on 0.
			if (retValue == null) {
				return;
			} else {
				try {
					yReference = Double.valueOf(retValue).doubleValue();
					System.out.println("y-Ref is set to " + yReference);
				} catch (Exception e1) {

				}
			}

		} else if (source == generateEyeItem) {

			// Eye generation folds every stored series into one unit interval: x is shifted by
			// eyeOffset times unitInterval and reduced modulo the interval, and y has yReference
			// subtracted.
			System.out.println("Generating eye diagram");
			eyePlot.clear(true);

			System.out.println("Generating a plot for eye");

			eyePlot.setTitle(title + " Eye");
			eyePlot.setXLabel(xLabel);
			eyePlot.setYLabel(yLabel);
			eyePlot.setMarksStyle("none");

			// Holds one current period number per series; a point whose period exceeds it starts a
			// new trace.
			int[] startPeriod = new int[seriesData.length];

			for (int i = 0; i < seriesData.length; i++) {
				// in unit interval, zero offset at 0+
				startPeriod[i] = 0;
				boolean first = true;
				for (int j = 0; j < seriesData[i].getItemCount(); j++) {
					double xArg = seriesData[i].getX(j).doubleValue();

					if (j == 0) { // earliest sample point
						// The first sample sets the starting period and, with first still true, is
						// plotted unconnected.
						startPeriod[i] = (int) Math
								.floor((xArg - eyeOffset * unitInterval)
										/ unitInterval);
					} else {
						// With the UI at π and offset 0, x 6.0 lies in period floor(1.91) = 1 and
						// x 6.4 in floor(2.04) = 2, so 6.4 starts a new unconnected trace instead
						// of drawing a line back across the eye.
						if (Math.floor((xArg - eyeOffset * unitInterval)
								/ unitInterval) > startPeriod[i]) {
							// new period found, restart it
							startPeriod[i] = (int) Math
									.floor((xArg - eyeOffset * unitInterval)
											/ unitInterval);
							first = true;
						} else {
							// Points in the same period, or with a lower period number, are joined
							// to the previous point.
							first = false;
						}
					}

					// Plotted x is the position inside its period: x 7.0 with the UI at π and
					// offset 0 gives 7.0 - 2π ≈ 0.717, and with offset 0.25 gives 6.215 - π ≈
					// 3.073; y 2.5 with reference 2.0 is plotted at 0.5.
					eyePlot.addPoint(
							i,
							xArg
									- eyeOffset
									* unitInterval
									- (Math.floor((xArg - eyeOffset
											* unitInterval)
											/ unitInterval) * unitInterval),
							this.seriesData[i].getY(j).doubleValue()
									- yReference, !first);
				}
				eyePlot.addLegend(i, seriesData[i].getKey().toString());
			}

			eyePlot.repaint();

			// The Eye tab is brought forward so the result is seen at once.
			tabbedPane.setSelectedComponent(eyePanel);

		} else if (source == chooseColorButton) {

			// This only stores the colour; it reaches a curve when Set is pressed.
			Color chosen = JColorChooser.showDialog(this,
					"Choose Background Color", curveColor);
			if (chosen != null) { // null: cancelled
				curveColor = chosen;
			}

		} else if (source == setButton) {

			// Handling the selection of curve
			selectedCurve = curveSelector.getSelectedIndex();
			// lineWidth must be read before createStroke, which builds the stroke from this field.
			lineWidth = Float.valueOf(lineWidthField.getText()).floatValue();

			// Symbol settings are not applied
			if (tabbedPane == null) {
				// Each branch applies stroke, colour and log axes to the plot on the visible tab;
				// only the colour at the selected curve index is replaced, and an index past the
				// colour array leaves the colours unchanged.
				Color[] colorArray = waveformPlot.getColors();
				lineStyle = (String) styleCombo.getSelectedItem();
				// The stroke is set directly on the plot's stroke field.
				waveformPlot.stroke = createStroke(lineStyle);

				if (selectedCurve < colorArray.length) {
					colorArray[selectedCurve] = curveColor;
				}
				waveformPlot.setColors(colorArray);

				if (logXCheck.isSelected()) {
					waveformPlot.setXLog(true);
				} else {
					waveformPlot.setXLog(false);
				}
				waveformPlot.setYLog(logYCheck.isSelected());

				waveformPlot.repaint();

			} else {
				if (tabbedPane.getSelectedComponent() == waveformPanel) {
					Color[] colorArray = waveformPlot.getColors();
					lineStyle = (String) styleCombo.getSelectedItem();
					waveformPlot.stroke = createStroke(lineStyle);

					if (selectedCurve < colorArray.length) {
						colorArray[selectedCurve] = curveColor;
					}
					waveformPlot.setColors(colorArray);

					if (logXCheck.isSelected()) {
						waveformPlot.setXLog(true);
					} else {
						waveformPlot.setXLog(false);
					}
					waveformPlot.setYLog(logYCheck.isSelected());

					waveformPlot.repaint();

				} else {

					Color[] colorArray = eyePlot.getColors();
					lineStyle = (String) styleCombo.getSelectedItem();
					eyePlot.stroke = createStroke(lineStyle);

					if (selectedCurve < colorArray.length) {
						colorArray[selectedCurve] = curveColor;
					}
					eyePlot.setColors(colorArray);

					if (logXCheck.isSelected()) {
						eyePlot.setXLog(true);
					} else {
						eyePlot.setXLog(false);
					}
					eyePlot.setYLog(logYCheck.isSelected());

					eyePlot.repaint();

				}
			}

		} else
		// ========== Buttons
		if (source == originalButton) {
			// Original applies resetAxes to the plot on the visible tab.
			if (tabbedPane == null) {
				waveformPlot.resetAxes();
			} else {
				if (tabbedPane.getSelectedComponent() == waveformPanel) {
					waveformPlot.resetAxes();
				} else {
					eyePlot.resetAxes();
				}
			}

		} else if (source == configureButton) {

			// PlotFormatter edits the selected plot's settings in a modal window; any exception
			// from it is shown as a warning instead of being propagated, and the frame repaints
			// afterwards.
			try {

				// Create a panel which can edit the plot.
				PlotFormatter configurer;

				if (tabbedPane == null) {
					configurer = new PlotFormatter(waveformPlot);

				} else {
					if (tabbedPane.getSelectedComponent() == waveformPanel) {
						configurer = new PlotFormatter(waveformPlot);
					} else {
						configurer = new PlotFormatter(eyePlot);
					}
				}

				// Open a modal window for the formatter
				configurer.openModal();
			} catch (Exception exception) {
				JOptionPane.showMessageDialog(null, "Format Exception:\n"
						+ exception.toString(), "Ptolemy Plot Error",
						JOptionPane.WARNING_MESSAGE);
			}

			repaint();

		} else if (source == zoomFitButton) {
			// Zoom Fit calls fillPlot on the plot on the visible tab.
			if (tabbedPane == null) {
				waveformPlot.fillPlot();
			} else {
				if (tabbedPane.getSelectedComponent() == waveformPanel) {
					waveformPlot.fillPlot();
				} else {
					eyePlot.fillPlot();
				}
			}
		}

	}

	/**
	 * Builds a stroke at the current lineWidth: "line" is solid, "dash" alternates 5-unit dashes
	 * and gaps, and "dot" uses dashes and gaps as long as the width, so width 2 gives 2-unit dots
	 * 2 apart; any other style or null gives null.
	 */
	private BasicStroke createStroke(String strokeStyle) {

		BasicStroke rstroke = null;

		if (strokeStyle != null) {
			float[] butt_dash = { 5 };
			float[] butt_dot = { lineWidth };
			if (strokeStyle.equalsIgnoreCase("line")) {
				rstroke = new BasicStroke(lineWidth);
			} else if (strokeStyle.equalsIgnoreCase("dash")) {
				rstroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 10, butt_dash, 0);
			} else if (strokeStyle.equalsIgnoreCase("dot")) {
				rstroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 2, butt_dot, 0);
			}
		}
		return rstroke;
	}

	/**
	 * Reads "x y" lines starting with a digit, a sign or a point from a text file into a series.
	 */
	private static XYSeries loadSeries(String dataFileName) {

		// The series key comes from the file path through StringUtil helpers and becomes the
		// curve's legend.
		XYSeries xySeries = new XYSeries(StringUtil
				.removeExtension(StringUtil.getFileName(dataFileName)));

		// try-with-resources closes the reader on every path out of the block.
		try (BufferedReader reader = new BufferedReader(new FileReader(dataFileName))) {
			String loadLine;
			StringTokenizer tokens;
			while ((loadLine = reader.readLine()) != null) {
				// Only lines whose trimmed text starts with a digit, "+", "-" or "." are data;
				// blank lines and any others, such as headers, are skipped. The first two tokens
				// are x and y, and further tokens are ignored.
				if (!loadLine.trim().equals("")
						&& (Character.isDigit(loadLine.trim().charAt(0))
								|| "+-.".indexOf(loadLine.trim().charAt(0)) >= 0)) {
					tokens = new StringTokenizer(loadLine);
					xySeries.add(Double.valueOf(tokens.nextToken()).doubleValue(),
							Double.valueOf(tokens.nextToken()).doubleValue());
				}
			}
		} catch (Exception exp) {
			// Any failure, such as a missing file, a bad number or a line with one token, shows an
			// error and stops reading; the points read until then are still returned.
			JOptionPane.showMessageDialog(null, "Error reading " + dataFileName
					+ ": " + exp.toString(), "Import X Y Data", JOptionPane.ERROR_MESSAGE);
		}
		return xySeries;
	}

	/**
	 * Helper method for class (static) use
	 */
	public static void main(String[] args) {

		// No arguments runs a demo with three synthetic series, "-h" alone prints usage, and
		// anything else is treated as data file paths.
		if (args == null || args.length == 0) {

			// Synth data
			// Instantiate a couple of XYSeries
			XYSeries firstSeries = new XYSeries("First Data");
			XYSeries secondSeries = new XYSeries("Second Data");
			XYSeries thirdSeries = new XYSeries("Third Data");

			// Series = sin(x) or cos(x) + noise
			Random random = new Random(19580427L);
			int i = 0;
			while (i < 1000) {
				// x is 2πi/100 plus up to 0.5 of noise, so 100 points cover one sine period of 2π,
				// two unit intervals at the default UI of π; y is centred on 2, matching the
				// default reference.
				firstSeries
						.add(2 * Math.PI * i / 100D + random
								.nextDouble() * 0.5,
								2D + Math
										.sin(2 * Math.PI * i / 100D));
				i++;
			}
			i = 0;
			while (i < 500) {
				// Same x spacing as the first series, written as πi/50, with up to 1 of noise and
				// half the amplitude.
				secondSeries.add(Math.PI * i / 50D + random
						.nextDouble() * 1, 2D + 0.5 * Math.sin(Math.PI * i
						/ 50D));
				i++;
			}
			i = 0;
			while (i < 1000) {
				// Cosine of the same period, with up to 0.1 of noise.
				thirdSeries.add(2 * Math.PI * i / 100D + random
						.nextDouble() * 0.1,
						2D + Math.cos(2 * Math.PI * i / 100D));
				i++;
			}

			PtPlotFrame ptPlotDialog = new PtPlotFrame(
					new XYSeries[] { firstSeries, secondSeries, thirdSeries });
			ptPlotDialog.setVisible(true);

		} else {

			if (args.length == 1 && args[0].equals("-h")) {

				System.out.println("PtPlotFrame usage: ");
				System.out.println("(1) no argument => starting with demo.");
				System.out.println("(2) -h => This help message");
				System.out.println("(3) file names => opening data from files");

				return;
			}

			// The frame is shown first and filled afterwards by plotSeries.
			PtPlotFrame ptPlotDialog = new PtPlotFrame();
			ptPlotDialog.setVisible(true);

			// Load the data file into XYSeries.
			XYSeries[] seriesData = new XYSeries[args.length];

			for (int i = 0; i < args.length; i++) {
				seriesData[i] = loadSeries(args[i]);
			}

			// Triggering plotting
			ptPlotDialog.plotSeries(seriesData);

		}
	}

	/**
	 * Accessors
	 */
	@Override
	public String getTitle() {
		// Returns the shared default title rather than a per-frame title.
		return title;
	}

	/**
	 * These setters change the defaults for every frame and take effect for plots filled after the
	 * call.
	 */
	public static void setDefaultTitle(String defaultTitle) {
		title = defaultTitle;
	}

	public static void setDefaultXLabel(String defaultXLabel) {
		xLabel = defaultXLabel;
	}

	public static void setDefaultYLabel(String defaultYLabel) {
		yLabel = defaultYLabel;
	}

}
