/*
 * Shows XY curves in a Swing window, either a random demo or curves read from whitespace-separated
 * text files, on a "Waveform" tab, and can fold them into an eye diagram on a second "Eye" tab.
 * Every menu item and button goes to actionPerformed, which acts according to the event source.
 * The fields series and seriesCount are shared by three paths: plotSeries draws the first curves,
 * Import appends more under the next free curve numbers, and Generate Eye redraws every stored
 * curve. Unit interval, offset and y reference are read only when Generate Eye runs, so set them
 * first. Export, Set, Original, Configure and Zoom Fit act on whichever tab is selected.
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

import org.jfree.data.xy.XYSeries;

import ptolemy.encoder.PngEncoderB;
import ptolemy.plot.PlotFormatter;

public class PtPlotFrame1 extends JFrame implements ActionListener {

	private int layoutMode = 1; // 1: waveform and eye diagram in separate tabs
	/**
	 * These are static, so every frame shares them; getTitle returns title, and the eye plot uses
	 * it with " Eye" appended.
	 */
	private static String title = "Untitled";
	private static String xLabel = "X";
	private static String yLabel = "Y";
	private DataExportPlot waveformPlot, eyePlot;
	private boolean dirty = false;
	/**
	 * Holds every curve drawn on the waveform plot, both the first batch and later imports, so
	 * that Generate Eye can replot all of them.
	 */
	private XYSeries series[];
	/**
	 * The next free dataset number on waveformPlot; imported curves start here so they don't
	 * overwrite curves already drawn.
	 */
	private int seriesCount = 0;
	private JMenu eyeMenu;
	private JMenuItem importI, epsI, pngI, textI, closeI, defineUI, offsetI,
			yRef, generateEye;
	private JTabbedPane tabs;
	private JPanel waveformTab, eyeTab; 
	private JFileChooser fc = new JFileChooser();
	/**
	 * "." means no folder has been picked yet, so the save dialogs keep the chooser's own current
	 * directory.
	 */
	private String lastDir = ".", lastFile = "";
	private int curveIndex = 0;
	private float lineWidth = 2;
	private String lineStyle = "line";
	private Color curveColor = Color.red;
	/**
	 * The eye folds x into windows of width unitInterval, after shifting x left by eyeOffset *
	 * unitInterval; yRefValue is subtracted from every y.
	 */
	private double unitInterval = Math.PI;
	private double eyeOffset = 0.0, yRefValue = 2.0;
	private JComboBox curveBox;
	private JTextField lineWidthT;
	private JCheckBox shapeOn, shapeFill, logX, logY;
	private JComboBox lineStyleBox;
	private JButton setButton, colorButton, originalButton, configureButton,
			zoomFitButton;

	public PtPlotFrame1() {
		super();

		// menu layout
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JMenu fileMenu = new JMenu("File");
		importI = new JMenuItem("Import X Y Data");
		importI.addActionListener(this);
		fileMenu.add(importI);
		epsI = new JMenuItem("Save EPS");
		epsI.addActionListener(this);
		fileMenu.add(epsI);
		pngI = new JMenuItem("Save PNG");
		pngI.addActionListener(this);
		fileMenu.add(pngI);
		textI = new JMenuItem("Export Text");
		textI.addActionListener(this);
		fileMenu.add(textI);
		closeI = new JMenuItem("Close");
		closeI.addActionListener(this);
		fileMenu.add(closeI);
		menuBar.add(fileMenu);

		eyeMenu = new JMenu("Eye Mode");
		defineUI = new JMenuItem("Define UI");
		defineUI.addActionListener(this);
		eyeMenu.add(defineUI);
		offsetI = new JMenuItem("Offset");
		offsetI.addActionListener(this);
		eyeMenu.add(offsetI);
		yRef = new JMenuItem("Y ref");
		yRef.addActionListener(this);
		eyeMenu.add(yRef);
		generateEye=new JMenuItem("Generate Eye");
		generateEye.addActionListener(this);
		eyeMenu.add(generateEye);
		menuBar.add(eyeMenu);

		// The central area
		if (layoutMode == 1) {
			setSize(500, 350);
			getContentPane().setLayout(new BorderLayout());
			tabs = new JTabbedPane();
			waveformTab = new JPanel(new BorderLayout());
			eyeTab = new JPanel(new BorderLayout());
			tabs.add("Waveform", waveformTab);
			tabs.add("Eye", eyeTab);
			getContentPane().add(tabs, BorderLayout.CENTER);

			waveformPlot = new DataExportPlot();
			waveformTab.add(waveformPlot, BorderLayout.CENTER);
			eyePlot = new DataExportPlot();
			eyeTab.add(eyePlot, BorderLayout.CENTER);
		}

		// the bottom area
		JPanel p = new JPanel(new GridLayout(2, 5));
		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(new JLabel("Curve index"), BorderLayout.WEST);
		curveBox = new JComboBox();
		p1.add(curveBox, BorderLayout.CENTER);
		p.add(p1);
		JPanel p2 = new JPanel(new BorderLayout());
		p2.add(new JLabel("Line width"), BorderLayout.WEST);
		lineWidthT = new JTextField("1.0");
		p2.add(lineWidthT);
		p.add(p2);
		shapeOn = new JCheckBox("Shape On", false);
		p.add(shapeOn);
		shapeFill = new JCheckBox("Shape Fill", false);
		p.add(shapeFill);
		JPanel p3 = new JPanel(new BorderLayout());
		p3.add(new JLabel("Line Style"), BorderLayout.WEST);
		lineStyleBox = new JComboBox();
		lineStyleBox.addItem("line");
		lineStyleBox.addItem("dash");
		lineStyleBox.addItem("dot");
		p3.add(lineStyleBox, BorderLayout.CENTER);
		p.add(p3);
		colorButton = new JButton("Choose Color");
		colorButton.addActionListener(this);
		p.add(colorButton);
		logX = new JCheckBox("Log X", false);
		p.add(logX);
		logY = new JCheckBox("Log Y", false);
		p.add(logY);
		setButton = new JButton("Set");
		setButton.addActionListener(this);
		p.add(setButton);
		p.add(new JLabel(""));
		getContentPane().add(p, BorderLayout.SOUTH);

		// top side: several buttons
		JPanel p22 = new JPanel(new FlowLayout());
		originalButton = new JButton("Original");
		originalButton.addActionListener(this);
		p22.add(originalButton);
		configureButton = new JButton("Configure");
		configureButton.addActionListener(this);
		p22.add(configureButton);
		zoomFitButton = new JButton("Zoom Fit");
		zoomFitButton.addActionListener(this);
		p22.add(zoomFitButton);
		getContentPane().add(p22, BorderLayout.NORTH);

		pack();

	}

	/**
	 * Used only by the demo in main: it builds the full window first, because plotSeries needs
	 * waveformPlot and curveBox to exist.
	 */
	private PtPlotFrame1(XYSeries[] seriesArray) {
		this();
		plotSeries(seriesArray);
	}

	/**
	 * Replaces the stored curves and redraws the waveform from scratch: array index i becomes
	 * dataset i with the series key as its legend, and the curve box is refilled with 0 to n-1.
	 */
	private void plotSeries(XYSeries[] seriesArray) {
		int i, j;

		series = seriesArray;
		// Add curves
		if (layoutMode == 1) {
			waveformPlot.clear(true);
			// Add curves' data
			waveformPlot.setTitle(title);
			waveformPlot.setXLabel(xLabel);
			waveformPlot.setYLabel(yLabel);
			waveformPlot.setMarksStyle("none");
			for (i = 0; i < series.length; i++) {
				// addPoint's last argument joins the point to the previous one; it is false only
				// for the first point, so a curve never links back to the end of another.
				boolean clearFlag = true;
				for (j = 0; j < series[i].getItemCount(); j++) {
					waveformPlot.addPoint(i, series[i].getX(j).doubleValue(),
							series[i].getY(j).doubleValue(), !clearFlag);
					clearFlag = false;
				}
				waveformPlot.addLegend(i, series[i].getKey().toString());
			}
			waveformPlot.repaint();// Refresh plot
			curveBox.removeAllItems();
			for (i = 0; i < series.length; i++) {
				curveBox.addItem(String.valueOf(i));
			}
			// Added to, not reset, so the next import numbers its curves after these.
			seriesCount += series.length;
		}
	}

	// Action listener
	@Override
	public void actionPerformed(ActionEvent e) {
		int i, j, feedback;
		Object source = e.getSource();
		if (source == importI) {
			// Import X Y Data
			fc.setMultiSelectionEnabled(true);
			feedback = fc.showOpenDialog(this);
			if (feedback == JFileChooser.APPROVE_OPTION) {
				File files[] = fc.getSelectedFiles();
				XYSeries imported[] = new XYSeries[files.length];
				for (i = 0; i < files.length; i++) {
					imported[i] = loadSeries(files[i].getPath());
				}
				// Only the first file's folder is remembered for later dialogs.
				lastDir = files[0].getParent();
				// keep the imported series with the others, for the eye
				XYSeries stored[] = series == null ? new XYSeries[0] : series;
				series = new XYSeries[stored.length + imported.length];
				System.arraycopy(stored, 0, series, 0, stored.length);
				System.arraycopy(imported, 0, series, stored.length, imported.length);
				for (i = 0; i < imported.length; i++) {
					// the first point of each curve is not connected to a previous one
					boolean clearFlag = true;
					for (j = 0; j < imported[i].getItemCount(); j++) {
						waveformPlot.addPoint(seriesCount + i, imported[i].getX(j)
								.doubleValue(), imported[i].getY(j).doubleValue(),
								!clearFlag);
						clearFlag = false;
					}
					waveformPlot.addLegend(seriesCount + i, imported[i].getKey()
							.toString());
				}
				waveformPlot.repaint();
				for (i = 0; i < imported.length; i++) {
					curveBox.addItem(String.valueOf(seriesCount + i));
				}
				seriesCount += imported.length;
			}
		} else if (source == epsI) {
			System.out.print("Exporting EPS ... ");
			// The file gets ".eps" appended unless it already ends with it in any case; the
			// selected tab decides which plot is written.
			if (!lastDir.equals(".")) {
				fc.setCurrentDirectory(new File(lastDir));
			}
			feedback = fc.showSaveDialog(this);
			if (feedback == JFileChooser.APPROVE_OPTION) {
				lastDir = fc.getSelectedFile().getParent();
				lastFile = fc.getSelectedFile().getPath();
				if (!lastFile.toLowerCase().endsWith(".eps")) {
					lastFile = lastFile + ".eps";
				}
				try {
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(lastFile);
						if (tabs.getSelectedComponent() == waveformTab) {
							waveformPlot.export(out);
						} else {
							eyePlot.export(out);
						}
					} finally {
						// A failure while closing is only printed, so the export still counts as
						// done; an IOException from opening or writing is shown in a warning
						// dialog.
						try {
							out.close();
						} catch (Throwable throwable) {
							System.out
									.println("Ignoring failure to close stream on "
											+ lastFile);
							throwable.printStackTrace();
						}
					}
				}

				catch (IOException ioException) {
					JOptionPane.showMessageDialog(this,
							"Error exporting plot: " + ioException,
							"Ptolemy II Error", JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
		} else if (source == pngI) {
			System.out.print("Exporting PNG ... ");
			if (!lastDir.equals(".")) {
				fc.setCurrentDirectory(new File(lastDir));

			}
			feedback = fc.showSaveDialog(this);
			if (feedback == JFileChooser.APPROVE_OPTION) {
				lastDir = fc.getSelectedFile().getParent();
				String pngFile = fc.getSelectedFile().getPath();
				if (!pngFile.toLowerCase().endsWith(".png")) {
					pngFile = pngFile + ".png";
				}
				PngEncoderB pngOut = null;
				// The image is taken from the plot on the selected tab; the file gets ".png" if it
				// lacks it.
				if (tabs.getSelectedComponent() == waveformTab) {
					pngOut = new PngEncoderB(waveformPlot.exportImage(), true,
							0, 1);
				} else {
					pngOut = new PngEncoderB(eyePlot.exportImage(), true, 0, 1);
				}
				try {
					FileOutputStream out = new FileOutputStream(pngFile);
					byte[] pngData = pngOut.pngEncode();

					if (pngData == null) {
						System.out.println("Null image");
						return;
					}
					out.write(pngData);
					out.flush();
					out.close();
				} catch (IOException ex) {
					ex.printStackTrace();
					return;
				}
			}
		} else if (source == textI) {
			System.out.print("Exporting Text ... ");
			if (!lastDir.equals(".")) {
				fc.setCurrentDirectory(new File(lastDir));
			}
			feedback = fc.showSaveDialog(this);
			if (feedback == JFileChooser.APPROVE_OPTION) {
				lastDir = fc.getSelectedFile().getParent();
				String textFile = fc.getSelectedFile().getPath();
				if (!textFile.toLowerCase().endsWith(".dat")) {
					textFile = textFile + ".dat";
				}
				// Always writes the waveform plot's data, whichever tab is selected.
				waveformPlot.exportData(textFile);
			}
		} else if (source == closeI) {
			dispose();
		} else if (source == defineUI) {
			String input = (String) JOptionPane.showInputDialog(this,
					"Specify UI value", "Dialog for Unit Interval",
					JOptionPane.PLAIN_MESSAGE, null, null,
					String.valueOf(unitInterval));
			// Cancel gives null and input that won't parse is dropped, so in both cases the unit
			// interval keeps its previous value; the offset and y-ref dialogs below work the same
			// way.
			if (input == null) {
				return;
			}
			try {
				this.unitInterval = Double.valueOf(input);
				System.out.println("UI is set to " + unitInterval);
			} catch (Exception e2) {
				return;
			}
		} else if (source == offsetI) {
			String input = (String) JOptionPane.showInputDialog(this,
					"Specify an offset in a fraction (of UI)",
					"Dialog for eye offset value", JOptionPane.PLAIN_MESSAGE,
					null, null, String.valueOf(eyeOffset));
			if (input == null) {
				return;
			}
			try {
				this.eyeOffset = Double.valueOf(input);
				System.out.println("Offset is set to " + eyeOffset);
			} catch (Exception e2) {
				return;
			}
		} else if (source == yRef) {
			String input = (String) JOptionPane.showInputDialog(this,
					"Specify the reference y value", "Dialog for y-Ref value",
					JOptionPane.PLAIN_MESSAGE, null, null,
					String.valueOf(yRefValue));
			if (input == null) {
				return;
			}
			try {
				this.yRefValue = Double.valueOf(input);
				System.out.println("y-Ref is set to " + yRefValue);
			} catch (Exception e2) {
				return;
			}
		} else if (source==generateEye){
			System.out.println("Generating eye diagram");
			eyePlot.clear(true);
			System.out.println("Generating a plot for eye");
			eyePlot.setTitle(title +" Eye");
			eyePlot.setXLabel(xLabel);
			eyePlot.setYLabel(yLabel);
			eyePlot.setMarksStyle("none");
			
			// Each sample is shifted by eyeOffset * unitInterval and folded into one unit
			// interval. E.g. UI = pi and offset 0.25: x = 4.0 becomes 3.2146, floor(3.2146 /
			// 3.1416) = 1, plotted x = 0.073; y = 2.5 with y-ref 2 plots at 0.5.
			int eyeBoxIndex[]=new int[series.length];
			for (i = 0; i < series.length; i++) {
				eyeBoxIndex[i]=0;
				boolean clearFlag = true;
				for (j = 0; j < series[i].getItemCount(); j++) {
					
					double xValue=series[i].getX(j).doubleValue();
					double yValue=series[i].getY(j).doubleValue();
					
					// determine if the marks should be cleared
					if (j==0){
						// this the beginning point
						eyeBoxIndex[i]=(int)(Math.floor((xValue-eyeOffset*unitInterval)/unitInterval));
					} else{
						// not the first point, should check if advance or not
						if (Math.floor((xValue-eyeOffset*unitInterval)/unitInterval)>eyeBoxIndex[i]){
							// advanced one eye box
							eyeBoxIndex[i]=(int)(Math.floor((xValue-eyeOffset*unitInterval)/unitInterval));
							clearFlag=true;
						} else{
							// not advanced
							clearFlag=false;
							
						}
					}
					eyePlot.addPoint(i, 
							xValue-eyeOffset*unitInterval-Math.floor(((xValue-eyeOffset*unitInterval))/unitInterval)*unitInterval, 
							yValue-yRefValue,
							!clearFlag);
					
				}
				eyePlot.addLegend(i, series[i].getKey().toString());
			}
			eyePlot.repaint(); // Refresh plot
			// Switches to the eye tab so the new diagram is visible.
			tabs.setSelectedComponent(eyeTab);
		} else if (source == colorButton) {
			// Only stores the colour; it takes effect on the chosen curve when Set is pressed.
			Color chosen = JColorChooser.showDialog(this, "Choose Background Color", curveColor);
			if (chosen != null) { // null: cancelled
				curveColor = chosen;
			}
		} else if (source == setButton) {
			// Set the curve based on the input parameters
			this.curveIndex = curveBox.getSelectedIndex();
			// The width is read before createStroke, which uses it; the field must hold text that
			// Float.valueOf accepts.
			this.lineWidth = Float.valueOf(lineWidthT.getText());
			if (tabs.getSelectedComponent() == waveformTab) {
				// Current plot is waveform
				Color newColors[] = waveformPlot.getColors();
				// shape options are not applied yet
				lineStyle = (String) lineStyleBox.getSelectedItem();
				// The stroke is one field on the plot, while the colour below changes only the
				// curve at curveIndex.
				waveformPlot.stroke = createStroke(lineStyle);
				// If the curve index is beyond the plot's colour array, no colour changes; the
				// stroke and log settings still apply.
				if (curveIndex < newColors.length) {
					newColors[curveIndex] = curveColor;
				}
				waveformPlot.setColors(newColors);
				if (logX.isSelected()) {
					waveformPlot.setXLog(true);
				} else {
					waveformPlot.setXLog(false);
				}
				waveformPlot.setYLog(logY.isSelected());
				waveformPlot.repaint();
			} else {
				// Current plot is eye
				Color newColors[] = eyePlot.getColors();
				// shape options are not applied yet
				lineStyle = (String) lineStyleBox.getSelectedItem();
				eyePlot.stroke = createStroke(lineStyle);
				if (curveIndex < newColors.length) {
					newColors[curveIndex] = curveColor;
				}
				eyePlot.setColors(newColors);
				if (logX.isSelected()) {
					eyePlot.setXLog(true);
				} else {
					eyePlot.setXLog(false);
				}
				eyePlot.setYLog(logY.isSelected());
				eyePlot.repaint();
			}
		} else if (source == originalButton) {
			if (tabs.getSelectedComponent() == waveformTab) {
				waveformPlot.resetAxes();
			} else {
				eyePlot.resetAxes();
			}
		} else if (source == configureButton) {
			// The formatter dialog is modal, so the repaint below runs after it closes; any
			// exception is shown as a warning.
			try {
				PlotFormatter formatter = null;
				if (tabs.getSelectedComponent() == waveformTab) {
					formatter = new PlotFormatter(waveformPlot);
				} else {
					formatter = new PlotFormatter(eyePlot);
				}
				formatter.openModal();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, "Format Exception:\n"
						+ ex.toString(), "Ptolemy Plot Error",
						JOptionPane.WARNING_MESSAGE);
			}
			repaint();
		} else if (source == zoomFitButton) {
			if (tabs.getSelectedComponent() == waveformTab) {
				waveformPlot.fillPlot();
			} else {
				eyePlot.fillPlot();
			}
		}

	}

	/**
	 * "dash" uses 5-unit on/off segments and "dot" uses segments as long as the line width; null
	 * or an unknown style gives null.
	 */
	private BasicStroke createStroke(String curveType) {
		// builds the stroke for the selected line style
		BasicStroke stroke = null;
		if (curveType == null) {
			return stroke;
		}
		float dot[] = { lineWidth };
		float dash[] = { 5.0f };
		if (curveType.equalsIgnoreCase("line")) {
			stroke = new BasicStroke(lineWidth);
		} else if (curveType.equalsIgnoreCase("dash")) {
			stroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
		} else if (curveType.equalsIgnoreCase("dot")) {
			stroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER, 2.0f, dot, 0.0f);
		}
		// Return the stroke object.
		return stroke;
	}

	/**
	 * The curve is named after the file name without its extension.
	 */
	private static XYSeries loadSeries(String filename) {
		String name = StringUtil.removeExtension(StringUtil.getFileName(filename));
		XYSeries xySeries = new XYSeries(name);
		// open the file for reading
		try (BufferedReader br = new BufferedReader(new FileReader(filename))) {
			// read until end of file
			String lineString;
			StringTokenizer st;
			while ((lineString = br.readLine()) != null) {
				if (lineString.trim().equals("")) {
					continue;
				}
				// Skips blank lines and any line that does not start with a digit, '+', '-' or
				// '.', such as headers; the first two tokens are x and y, and further tokens are
				// ignored.
				if (!Character.isDigit(lineString.trim().charAt(0))
						&& "+-.".indexOf(lineString.trim().charAt(0)) < 0) {
					continue;
				}
				st = new StringTokenizer(lineString);
				xySeries.add(Double.valueOf(st.nextToken()).doubleValue(),
						Double.valueOf(st.nextToken()).doubleValue());
			}
			return xySeries;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Error reading " + filename + ": "
					+ e.toString(), "Import X Y Data", JOptionPane.ERROR_MESSAGE);
		}
		return xySeries;
	}

	/**
	 * With no arguments it runs the demo; "-h" prints usage; any other arguments are each read as
	 * a data file.
	 */
	public static void main(String args[]) {
		if (args == null || args.length == 0) {
			// no argument: run the demo below
		} else if (args.length == 1 && args[0].equals("-h")) {
			// Help
			System.out.println("PtPlotFrame1 usage: ");
			System.out.println("(1) no argument => starting with demo.");
			System.out.println("(2) -h => This help message");
			System.out.println("(3) file names => opening data from files");
			return;
		} else {
			// cmd line
			PtPlotFrame1 frame = new PtPlotFrame1();
			frame.setVisible(true);
			XYSeries series[] = new XYSeries[args.length];
			for (int i = 0; i < args.length; i++) {
				series[i] = loadSeries(args[i]);
			}
			frame.plotSeries(series);
			return;
		}
		// A fixed seed makes the demo's random x jitter the same on every run.
		Random r = new Random(19580427L);
		// Create a data
		// series demo
		XYSeries series = new XYSeries("First Data");
		for (int i = 0; i < 1000; i++) {
			// x steps by 2π/100 with up to 0.5 of random jitter added; y is a sine wave around
			// 2.0.
			series.add((TWO_PI * i / 100.0) + 0.5 * r.nextDouble(), 2.0
					+ Math.sin(TWO_PI * i / 100.0));
		}
		XYSeries series2 = new XYSeries("Second Data");
		for (int i = 0; i < 500; i++) {
			series2.add((Math.PI * i / 50.0) + 1.0 * r.nextDouble(), 2.0 + 0.5
					* Math.sin(Math.PI * i / 50.0));
		}
		// Create a data
		// series demo
		XYSeries series3 = new XYSeries("Third Data");
		for (int i = 0; i < 1000; i++) {
			series3.add((TWO_PI * i / 100.0) + 0.1 * r.nextDouble(), 2.0
					+ Math.cos(TWO_PI * i / 100.0));
		}
		PtPlotFrame1 frame = new PtPlotFrame1(new XYSeries[] { series, series2,
				series3 });
		frame.setVisible(true);
	}

	private static final double TWO_PI = 2 * Math.PI;

	/**
	 * Returns the static title field, not anything set on the JFrame.
	 */
	@Override
	public String getTitle() {
		return title;
	}

}
