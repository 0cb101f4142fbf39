/*
 * A Swing window that loads numeric X/Y columns from text files, plots them as a JFreeChart line
 * chart, and can fold the waveform into an eye diagram. Menu clicks arrive in actionPerformed and
 * toggle items in itemStateChanged, and both change frame fields that styleChart and applyRenderer
 * then apply to whichever chart the single ChartPanel is showing. Import goes readSeries, then
 * loadSeries, which rebuilds the waveform chart from every series loaded so far. Generate Eye runs
 * buildFoldedChart over that same collection using the unit interval, offset and y reference set
 * through the Eye Mode menu. Axis bounds, number formats, legend placement and the current curve's
 * line and shape settings are held in fields, so they carry over to whichever chart is built or
 * restyled next.
 */
package com.zaldavio.gui;

import com.zaldavio.util.DoubleFormatter;
import com.zaldavio.util.StringUtil;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.Title;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Frame that owns the chart state and serves as the listener for every menu item. It keeps two
 * charts, the waveform and the folded eye, and one panel that shows one of them at a time.
 */
public final class EyePlotFrame extends JFrame
  implements ActionListener, ItemListener {

  /**
   * Nothing in this class reads this flag.
   */
  boolean             modified   = false;
  /**
   * These three are static, so they are shared by every frame. A change made through the setters
   * at the bottom of the file shows up only in charts built after the change.
   */
  private static String title    = "Example";
  private static String xLabel   = "X";
  private static String yLabel   = "Y";

  /**
   * Set by loadSeries and cleared by clearData; it stays null until the first successful import.
   */
  private JFreeChart           chart;            // full waveform
  /**
   * Set by buildFoldedChart. The Window menu can switch back to it only after Generate Eye has run
   * at least once.
   */
  private JFreeChart           foldedChart;      // eye diagram
  /**
   * The one display surface. Menu handlers compare getChart() against chart and foldedChart to
   * decide which of the two they act on.
   */
  private ChartPanel           chartPanel;
  /**
   * Holds every imported series. Each import appends to it, and only New replaces it with an empty
   * collection.
   */
  private XYSeriesCollection   seriesCollection;
  // File
  private JMenuItem            newItem, importItem, saveSvgItem, savePngItem,
                               saveJpgItem, exportItem, closeItem;
  // Scaling
  private JMenuItem            xFactorItem, yFactorItem;
  // Plot Control
  private JRadioButtonMenuItem xGridItem, yGridItem, logXItem, logYItem;
  private JMenuItem            xNumFormatItem, yNumFormatItem;
  private JMenuItem            xBoundsItem, yBoundsItem;
  /**
   * Opens curveAttrDialog. Its settings are applied to the series at index selectedCurve.
   */
  private JMenuItem            curvesItem; // to set curve's color, width, marker style, ...

  /**
   * Package-private. Its property change listener calls back into applyCurveAttributes.
   */
  CurveAttrDialog              curveAttrDialog;
  /**
   * Their listeners call applyXBounds and applyYBounds, which read the dialogs' pending settings.
   */
  private MinMaxStepDialog     xBoundsDialog, yBoundsDialog;

  // Eye Mode
  private JMenu                eyeMenu;
  private JMenuItem            defineUiItem, offsetItem, yRefItem, generateEyeItem;

  // View
  private JMenu                windowMenu;
  private JMenuItem            waveformItem, eyeDiagramItem;

  // Eye settings
  private double unitInterval = Math.PI;
  /**
   * Fraction of a unit interval, not an absolute x value. The fold origin is eyeOffset *
   * unitInterval: with UI 2 and offset 0.25, folding starts at x = 0.5.
   */
  private double eyeOffset    = 0;
  /**
   * Subtracted from every y value when the eye is folded, so the eye is centred on this level.
   */
  private double yRef         = 0;

  private JFileChooser         fileChooser    = new JFileChooser();
  /**
   * The value "." means no directory has been picked yet. While it holds, the save handlers leave
   * the chooser's current directory alone.
   */
  private String               lastDirectory  = ".";
  private String               lastFilePath   = "";
  /**
   * Running count of series across all imports, passed to the curve dialog as its first setting.
   */
  private int                  seriesTotal    = 0;
  /**
   * Index of the series that applyRenderer changes. It is also an index into per-series arrays
   * sized by the chart's series count.
   */
  private int                  selectedCurve  = 0;
  /**
   * A width of 0 means the line is hidden. applyRenderer maps 0 to linesVisible false, and
   * applyCurveAttributes stores 0 when the line checkbox is off.
   */
  private float                lineWidth      = 1.0f;
  /**
   * One of "line", "dash" or "dot", matched case-insensitively in applyRenderer.
   */
  private String               lineStyle      = "line";
  private boolean              shapesVisible  = false, shapesFilled = false;
  private double               shapeSize      = 6;
  /**
   * Passed to DecimatedRenderer. Values of 0 or less are raised to 1 in applyRenderer.
   */
  private int                  shapeInterval  = 1;

  /**
   * Eight-slot palette that initColors fills. applyRenderer indexes it modulo its length, so
   * series 0 and 8 share slot 0.
   */
  private Color[]              seriesColors;
  private Color                selectedColor  = Color.RED;
  /**
   * Built by initColors from seriesColors and installed on each waveform chart's plot in
   * loadSeries.
   */
  private DefaultDrawingSupplier drawingSupplier = null;

  private Color                gridColor = Color.GRAY;

  // Delimiter
  private JRadioButtonMenuItem colonItem, semicolonItem,
                               commaItem, barItem, tabItem, spaceItem;
  /**
   * Replaced by a new group in the constructor before any item is added, so the group created here
   * is never used.
   */
  private ButtonGroup delimiterGroup = new ButtonGroup();
  /**
   * The order of these labels matches the index from getDelimiterIndex (0 colon through 5 white
   * space). Both readSeries and the export branch switch on that index.
   */
  private String[] delimiterLabels = {"Column (:)", "Semi-column (;)",
    "Comma (,)", "Vertical bar (|)", "Tab", "White space"};

  // Scaling X and Y by
  private double xScale = 1;
  /**
   * Applied at import time: readSeries divides raw values by these factors. A change affects only
   * files imported afterward and the axis label suffix of charts built afterward.
   */
  private double yScale = 1;

  // bounds setting and auto scaling
  private boolean              xBoundsSet = false, yBoundsSet = false;
  /**
   * Used by styleChart only while xBoundsSet is true. The flag is set by applyXBounds and cleared
   * if applying these values throws.
   */
  private double               xMin, xMax, xStep;
  private double               yMin, yMax, yStep;

  // Number format (displays)
  private String               xNumFormat = "#0.##";
  /**
   * DecimalFormat patterns that styleChart installs as the axis tick formatters. The NumFormat
   * menu items check a new pattern before storing it.
   */
  private String               yNumFormat = "#0.##";

  // Legend related variables
  private int                  legendPosition = 3; // 0-left, 1-right, 2-top, 3-bottom
  /**
   * Applied through the renderer's series-in-legend flag, so the legend box itself stays on the
   * chart.
   */
  private boolean              showLegend = true;
  private JRadioButtonMenuItem legendLeftItem, legendRightItem, legendTopItem, 
                               legendBottomItem, showLegendItem;
  private ButtonGroup          legendPositionGroup = new ButtonGroup();
  /**
   * Index order matches the legendPosition codes 0 to 3 used in styleChart.
   */
  private String[]             legendPositionLabels = { "Left", "Right", "Top", "Bottom"};

  /**
   * Builds the menus, the panel and the dialogs. The panel must exist before clearData runs,
   * because clearData hands its null chart to the panel.
   */
  public EyePlotFrame() {
    // menu bar
    final JMenuBar bar = new JMenuBar();
    //-------------------------------------------------
    // File
    //
    final JMenu fileMenu = new JMenu("File");
    // New asks for confirmation, then discards every series and both charts.
    newItem = new JMenuItem("New");
    newItem.addActionListener(this);
    fileMenu.add(newItem);
    fileMenu.addSeparator();
    //   Delimiter
    delimiterGroup = new ButtonGroup();
    JMenu delimiterMenu = new JMenu("Delimiter");
    colonItem = new JRadioButtonMenuItem(delimiterLabels[0]);
    colonItem.setSelected(false);
    delimiterGroup.add(colonItem);
    delimiterMenu.add(colonItem);
    semicolonItem = new JRadioButtonMenuItem(delimiterLabels[1]);
    semicolonItem.setSelected(false);
    delimiterGroup.add(semicolonItem);
    delimiterMenu.add(semicolonItem);
    commaItem = new JRadioButtonMenuItem(delimiterLabels[2]);
    commaItem.setSelected(false);
    delimiterGroup.add(commaItem);
    delimiterMenu.add(commaItem);
    barItem = new JRadioButtonMenuItem(delimiterLabels[3]);
    barItem.setSelected(false);
    delimiterGroup.add(barItem);
    delimiterMenu.add(barItem);
    tabItem = new JRadioButtonMenuItem(delimiterLabels[4]);
    tabItem.setSelected(false);
    delimiterGroup.add(tabItem);
    delimiterMenu.add(tabItem);
    spaceItem = new JRadioButtonMenuItem(delimiterLabels[5]);
    // White space is the delimiter selected at start-up, which matches the fallback index 5 in
    // getDelimiterIndex.
    spaceItem.setSelected(true);
    delimiterGroup.add(spaceItem);
    delimiterMenu.add(spaceItem);
    fileMenu.add(delimiterMenu);
    //   Scaling X and Y
    final JMenu scalingMenu = new JMenu("Scaling");
    // Scaling factors take effect only on the next import, because readSeries is where values are
    // divided.
    xFactorItem = new JMenuItem("X Factor");
    xFactorItem.addActionListener(this);
    scalingMenu.add(xFactorItem);
    yFactorItem = new JMenuItem("Y Factor");
    yFactorItem.addActionListener(this);
    scalingMenu.add(yFactorItem);
    fileMenu.add(scalingMenu);
    fileMenu.addSeparator();
    // The chooser allows several files. Each file becomes its own set of series added to the same
    // chart.
    importItem = new JMenuItem("Import X Y Data");
    importItem.addActionListener(this);
    fileMenu.add(importItem);
    fileMenu.addSeparator();
    JMenu saveAsMenu = new JMenu("Save Plot as");
    saveSvgItem = new JMenuItem("SVG");
    saveSvgItem.addActionListener(this);
    saveAsMenu.add(saveSvgItem);
    savePngItem = new JMenuItem("PNG");
    savePngItem.addActionListener(this);
    saveAsMenu.add(savePngItem);
    saveJpgItem = new JMenuItem("JPG");
    saveJpgItem.addActionListener(this);
    saveAsMenu.add(saveJpgItem);
    fileMenu.add(saveAsMenu);
    exportItem = new JMenuItem("Export XY Data");
    exportItem.addActionListener(this);
    fileMenu.add(exportItem);
    fileMenu.addSeparator();
    closeItem = new JMenuItem("Close");
    closeItem.addActionListener(this);
    fileMenu.add(closeItem);
    bar.add(fileMenu);
    //---------------------------------------------
    // Plot Control
    //
    final JMenu plotControlMenu = new JMenu("Plot Control");
    // Grid and log items are toggles wired to itemStateChanged, not actionPerformed. Each state
    // change therefore restyles at once.
    xGridItem = new JRadioButtonMenuItem("X-Grid");
    xGridItem.addItemListener(this);
    xGridItem.setSelected(false);
    plotControlMenu.add(xGridItem);
    yGridItem = new JRadioButtonMenuItem("Y-Grid");
    yGridItem.addItemListener(this);
    yGridItem.setSelected(false);
    plotControlMenu.add(yGridItem);
    plotControlMenu.addSeparator();
    logXItem = new JRadioButtonMenuItem("Log-X");
    logXItem.addItemListener(this);
    logXItem.setSelected(false);
    plotControlMenu.add(logXItem);
    logYItem = new JRadioButtonMenuItem("Log-Y");
    logYItem.addItemListener(this);
    logYItem.setSelected(false);
    plotControlMenu.add(logYItem);
    plotControlMenu.addSeparator();
    xNumFormatItem = new JMenuItem("X NumFormat");
    xNumFormatItem.addActionListener(this);
    plotControlMenu.add(xNumFormatItem);
    yNumFormatItem = new JMenuItem("Y NumFormat");
    yNumFormatItem.addActionListener(this);
    plotControlMenu.add(yNumFormatItem);
    plotControlMenu.addSeparator();
    xBoundsItem = new JMenuItem("X Bounds");
    xBoundsItem.addActionListener(this);
    plotControlMenu.add(xBoundsItem);
    yBoundsItem = new JMenuItem("Y Bounds");
    yBoundsItem.addActionListener(this);
    plotControlMenu.add(yBoundsItem);
    plotControlMenu.addSeparator();
    // Show Legend
    showLegendItem = new JRadioButtonMenuItem("Show Legend", showLegend);
    showLegendItem.addItemListener(this);
    plotControlMenu.add(showLegendItem);
    // Legend Position
    final JMenu legendPositionMenu = new JMenu("Legend Position");
    legendLeftItem = new JRadioButtonMenuItem(legendPositionLabels[0]);
    legendLeftItem.addItemListener(this);
    legendPositionGroup.add(legendLeftItem);
    legendPositionMenu.add(legendLeftItem);
    legendRightItem = new JRadioButtonMenuItem(legendPositionLabels[1]);
    legendRightItem.addItemListener(this);
    legendPositionGroup.add(legendRightItem);
    legendPositionMenu.add(legendRightItem);
    legendTopItem = new JRadioButtonMenuItem(legendPositionLabels[2]);
    legendTopItem.addItemListener(this);
    legendPositionGroup.add(legendTopItem);
    legendPositionMenu.add(legendTopItem);
    // Bottom is selected at start-up, which matches the default legendPosition of 3.
    legendBottomItem = new JRadioButtonMenuItem(legendPositionLabels[3], true);
    legendBottomItem.addItemListener(this);
    legendPositionGroup.add(legendBottomItem);
    legendPositionMenu.add(legendBottomItem);
    plotControlMenu.add(legendPositionMenu);

    plotControlMenu.addSeparator();
    curvesItem = new JMenuItem("Curves");
    curvesItem.addActionListener(this);
    plotControlMenu.add(curvesItem);

    bar.add(plotControlMenu);
    //-----------------------------------------------
    // Eye Mode
    //
    eyeMenu = new JMenu("Eye Mode");
    // The three value items below only store numbers. Nothing is folded until Generate Eye runs
    // buildFoldedChart.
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
    bar.add(eyeMenu);

    //-----------------------------------------------
    // Window
    //
    windowMenu = new JMenu("Window");
    // Waveform and Eye Diagram only swap which existing chart is shown. A chart that has not been
    // built yet is skipped.
    waveformItem = new JMenuItem("Waveform");
    waveformItem.addActionListener(this);
    windowMenu.add(waveformItem);
    eyeDiagramItem = new JMenuItem("Eye Diagram");
    eyeDiagramItem.addActionListener(this);
    windowMenu.add(eyeDiagramItem);
    bar.add(windowMenu);

    setJMenuBar(bar);

    setSize(600, 500);
    getContentPane().setLayout(new BorderLayout());
    // The chart is still null at this point, so the panel starts empty.
    chartPanel = new ChartPanel(chart);
    chartPanel.setPreferredSize(new Dimension(400, 300));
    getContentPane().add(chartPanel, BorderLayout.CENTER);
    setResizable(true);

    // Resets the collection and counters, and relies on chartPanel already existing.
    clearData(); // initialize everything
    initColors();

    // The dialogs report changes through property change listeners bound to this frame. The
    // listeners call the package-private apply methods.
    curveAttrDialog = new CurveAttrDialog();
    curveAttrDialog.addPropertyChangeListener(
      new CurveAttrListener(this));
    xBoundsDialog = new MinMaxStepDialog();
    xBoundsDialog.addPropertyChangeListener(new XBoundsListener(this));
    yBoundsDialog = new MinMaxStepDialog();
    yBoundsDialog.addPropertyChangeListener(new YBoundsListener(this));
    
  } // constructor


  /**
   * Convenience constructor that opens with the given series already plotted.
   */
  public EyePlotFrame(final XYSeries[] seriesArray) {
    this();
    // The no-arg constructor already created an empty collection through clearData. This makes
    // another empty one before loading.
    seriesCollection = new XYSeriesCollection();
    loadSeries(seriesArray);
  } // constructor

  /**
   * Appends the series and rebuilds the waveform chart from the whole collection. Each call makes
   * a fresh chart, so renderer settings from the previous chart are not carried over; only the
   * frame's current curve fields are reapplied, to selectedCurve.
   */
  private void loadSeries(XYSeries[] seriesArray) {
    // readSeries returns null after an error it has already reported, so the chart is left as it
    // was.
    if (seriesArray == null) return; // the file could not be read
    seriesTotal += seriesArray.length;
    for (int jj = 0; jj < seriesArray.length; jj++)
      seriesCollection.addSeries(seriesArray[jj]);

    // Adds a scale suffix to the axis label only when the factor is not 1. For example, xScale 2
    // gives the label "X (scale:2.0)".
    String xScaleS = " (scale:" + xScale + ")";
    if (xScale == 1) xScaleS = "";

    String yScaleS = " (scale:" + yScale + ")";
    if (yScale == 1) yScaleS = "";

    // Legend and tooltips are on and URLs are off. The legend must exist because styleChart sets
    // its font.
    chart = ChartFactory.createXYLineChart(title,
                                           xLabel + xScaleS,
                                           yLabel + yScaleS,
                                           seriesCollection,
                                           PlotOrientation.VERTICAL,
                                           true, true, false);
    XYPlot xyPlot = chart.getXYPlot();
    // Resets the palette on every load, so colours picked earlier for other series are replaced by
    // the defaults.
    initColors();
    xyPlot.setDrawingSupplier(drawingSupplier);
    // The renderer has to be in place before styleChart, which sets the series-in-legend flag on
    // whatever renderer the plot holds.
    applyRenderer(chart);
    styleChart(chart);
    chartPanel.setChart(chart);
  } // loadSeries

  /**
   * Called from XBoundsListener after the dialog reports changed values. Entries 0 to 2 of the
   * pending settings are min, max and step as Double.
   */
  final void applyXBounds( ) {
    Object[] objects = xBoundsDialog.getPendingSettings();
    xMin = (Double)objects[0];
    xMax = (Double)objects[1];
    xStep = (Double)objects[2];
    // The flag makes styleChart use these values instead of auto-ranging, for this chart and for
    // every chart styled later.
    xBoundsSet = true;
    // Restyles the chart on display, which may be the folded one.
    styleChart(chartPanel.getChart());
  }

  final void applyYBounds( ) {
    Object[] objects = yBoundsDialog.getPendingSettings();
    yMin = (Double)objects[0];
    yMax = (Double)objects[1];
    yStep = (Double)objects[2];
    yBoundsSet = true;
    styleChart(chartPanel.getChart());
  }

  /**
   * Applies fonts, colours, legend placement, axis bounds, tick units and number formats to the
   * given chart. It is called after every change to those settings and after each chart is built,
   * so it must be safe to run again and again. It reads the frame fields rather than the chart's
   * current state.
   */
  private void styleChart(JFreeChart chart) {
    // font - title, label, ticklabel
    Font titleFont = new Font("Arial", Font.BOLD, 28);
    Font labelFont = new Font("Arial", Font.PLAIN, 24);
    Font tickFont = new Font("Arial", Font.PLAIN, 20);
    Font legendFont = new Font("Arial", Font.PLAIN, 14);

    chart.setBackgroundPaint(Color.WHITE);
    // The cast relies on getSubtitles returning an ArrayList; only the LegendTitle entries are
    // moved.
    ArrayList subtitles = (ArrayList) chart.getSubtitles();
    for (Iterator it = subtitles.iterator(); it.hasNext();) {
      Title st = (Title)it.next();
      if (st instanceof LegendTitle) {
        switch (legendPosition) {
          case 0: ((LegendTitle)st).setPosition(RectangleEdge.LEFT); break;
          case 1: ((LegendTitle)st).setPosition(RectangleEdge.RIGHT); break;
          case 2: ((LegendTitle)st).setPosition(RectangleEdge.TOP); break;
          case 3: ((LegendTitle)st).setPosition(RectangleEdge.BOTTOM); break;
        }
      }
    }

    // Hides or shows every series entry at once through the renderer. The legend title itself
    // stays in place.
    chart.getXYPlot().getRenderer().setSeriesVisibleInLegend(showLegend);
    
    XYPlot xyPlot = chart.getXYPlot();
    xyPlot.setBackgroundPaint(Color.white);
    // Adds 20 units of space on the right side of the data area, away from the axes.
    xyPlot.setAxisOffset(new RectangleInsets(0, 0, 0, 20));
    xyPlot.setDomainGridlinePaint(Color.LIGHT_GRAY);
    xyPlot.setRangeGridlinePaint(Color.LIGHT_GRAY);
    xyPlot.setDomainCrosshairVisible(true);

    xyPlot.setRangeCrosshairVisible(true);
    xyPlot.setOutlineStroke(new BasicStroke(1.0f));

    // The casts also cover LogarithmicAxis, which extends NumberAxis, so the log toggles can pass
    // through here.
    NumberAxis xAxis = (NumberAxis) xyPlot.getDomainAxis(); // domain axis
    xAxis.setLabelFont(labelFont);
    xAxis.setTickLabelFont(tickFont);
    xAxis.setTickMarkInsideLength(10);
    xAxis.setTickMarkOutsideLength(0);

    // Resets the standard tick units so that a tick unit from an earlier call is not kept. The
    // tweaks below then override them only for very small or very large spans.
    xAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
    xAxis.setAutoRangeIncludesZero(false); // no zero included
    if (xBoundsSet) {
      try {
        xAxis.setLowerBound(xMin);
        xAxis.setUpperBound(xMax);
        xAxis.setTickUnit(new NumberTickUnit(xStep));
      }
      catch(Exception ex) {
        // If a bound or step is rejected, the flag drops so later calls go back to automatic
        // ranging. Any bound already set before the throw stays on the axis.
        xBoundsSet = false;
      }
    }
    else {
      // These locals shadow the fields and hold the axis's current automatic range.
      double xMin = xAxis.getLowerBound();
      double xMax = xAxis.getUpperBound();
      // A span under 1 gets five ticks: a span of 0.5 gives a tick unit of 0.1.
      if (xMax-xMin < 1) // less than 1unit across, set the unit
        xAxis.setTickUnit(new NumberTickUnit((xMax - xMin) / 5.0));

      // Spans under 0.001 or over 1000 also get five ticks. A span of 2000 gives a tick unit of
      // 400, while spans between 1 and 1000 keep the standard units.
      if ( (xMax - xMin < 0.001) || (xMax - xMin > 1000) )
        xAxis.setTickUnit(new NumberTickUnit((xMax - xMin) / 5.0));
    }
    // The NumFormat handlers later read this back and cast it to DecimalFormat, which holds
    // because this line always installs one.
    xAxis.setNumberFormatOverride( new DecimalFormat(xNumFormat) );

    NumberAxis yAxis = (NumberAxis) xyPlot.getRangeAxis(); // range axis
    yAxis.setLabelFont(labelFont);
    yAxis.setTickLabelFont(tickFont);
    yAxis.setTickMarkInsideLength(10);
    yAxis.setTickMarkOutsideLength(0);
    
    yAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
    yAxis.setAutoRangeIncludesZero(false);
    // Same rules as the x axis, applied to the range axis with the y fields.
    if (yBoundsSet) {
      try {
        yAxis.setLowerBound(yMin);
        yAxis.setUpperBound(yMax);
        yAxis.setTickUnit(new NumberTickUnit(yStep));
      }
      catch(Exception ex) {
        yBoundsSet = false;
      }
    }
    else {
      double yMin = yAxis.getLowerBound();
      double yMax = yAxis.getUpperBound();
      // For example, a range from 0.2 to 0.7 spans 0.5 and gets ticks every 0.1.
      if (yMax-yMin < 1) // less than 1unit across, set the unit
        yAxis.setTickUnit(new NumberTickUnit((yMax - yMin) / 5.0));

      if ( (yMax - yMin < 0.001) || (yMax - yMin > 1000) )
        yAxis.setTickUnit(new NumberTickUnit((yMax - yMin) / 5.0));
    }
    yAxis.setNumberFormatOverride( new DecimalFormat(yNumFormat) );

    // Legend
    chart.getLegend().setItemFont(legendFont);

    // Title
    chart.getTitle().setFont(titleFont);

  } // styleChart

  /**
   * Stores the factor. It affects only later imports and the labels of later charts.
   */
  public final void setXScale(double xScale) {
    this.xScale = xScale;
  } // setXScale


  /**
   * Empties the data and drops both charts. It leaves the scaling, bounds, formats, eye settings
   * and curve fields unchanged.
   */
  private void clearData( ) {
    seriesCollection = new XYSeriesCollection();
    seriesTotal = 0;
    selectedCurve = 0;
    chart = null;
    foldedChart = null;
    // Hands null to the panel, which then shows no chart.
    chartPanel.setChart(chart);
  } // clearData

  
  /**
   * Folds every series into one unit interval and builds the eye diagram chart.
   */
  private void buildFoldedChart( ) {
    // Every series is folded with the same unit interval, offset and y reference; the folded chart
    // is rebuilt from scratch on each call.
    int numSeries = seriesCollection.getSeriesCount();
    XYSeriesCollection newSeriesCollection = new XYSeriesCollection();
    // Starting value for the smallest folded x, set far above any folded value. Folded values lie
    // in [0, unitInterval) when unitInterval is positive.
    double newXMin = 10e20;
    boolean masked;
    int horSectionNumber;
    // Last section index seen for each series. A point is plotted only while its section equals
    // that value.
    int[] prevHorSectionNumber = new int[numSeries];
    for (int jj = 0; jj < numSeries; jj++) {
      prevHorSectionNumber[jj] = 0;
      XYSeries currSeries = seriesCollection.getSeries(jj);
      // Each folded series keeps the name of its source series, so the legend entries match the
      // waveform.
      CappedXYSeries newSeries = new CappedXYSeries(
          seriesCollection.getSeries(jj).getKey().toString());
      //---------- loop through data items ----------
      int itemCount = seriesCollection.getSeries(jj).getItemCount();
      // The first point of every series stays masked, because the ii == 0 branch does not change
      // this flag.
      masked = true;
      for (int ii = 0; ii < itemCount; ii++) {
        double currX = currSeries.getX(ii).doubleValue();
        double currY = currSeries.getY(ii).doubleValue();
        if (ii == 0) {
          // The section is the index of the unit interval the point falls in, counted from the
          // offset point. With UI 2 and offset 0.25, x 0.4 gives floor(-0.1 / 2) = -1 and x 0.5
          // gives 0, so a new section starts at x = 0.5, 2.5, 4.5 and so on.
          horSectionNumber = (int)Math.floor(
              (currX - eyeOffset * unitInterval) / unitInterval);
          prevHorSectionNumber[jj] = horSectionNumber;
        }
        else {
          double sectionNum = Math.floor(
              (currX - eyeOffset * unitInterval) / unitInterval);
          // Each time the data crosses into a later section, that point is masked. This happens
          // where the folded x wraps from near unitInterval back to near 0.
          if (sectionNum > prevHorSectionNumber[jj]) {
            prevHorSectionNumber[jj] = (int)sectionNum;
            masked = true;
          }
          else masked = false;
        }
        //---------------------------------
        if (!masked) { // good for plotting
          // Unmasked points are shifted down by yRef and tracked for the smallest folded x. That
          // smallest x sets the left edge of the eye's x axis.
          newSeries.add(modulo(currX,eyeOffset,unitInterval), currY-yRef);
          if (modulo(currX,eyeOffset,unitInterval) < newXMin)
            newXMin = modulo(currX,eyeOffset,unitInterval);
        }
        else {
          // A masked point keeps its folded x with a null y. A line renderer treats a null y as a
          // gap, so no segment is drawn across the eye at the wrap.
          newSeries.add(modulo(currX,eyeOffset,unitInterval), null);
        }
      } // end of one series
      // applyRenderer is not called here, so the folded chart uses the default renderer and
      // colours until the Curves dialog is applied to it.
      newSeriesCollection.addSeries(newSeries);
    } // all series

    String xScaleS = " (scale:" + xScale + ")";
    if (xScale == 1) xScaleS = "";
    String yScaleS = " (scale:" + yScale + ")";
    if (yScale == 1) yScaleS = "";
    // The x label gets the suffix " folded" to tell it apart from the waveform chart.
    foldedChart = ChartFactory.createXYLineChart(title,
        xLabel + xScaleS + " folded", yLabel + yScaleS,
        newSeriesCollection, PlotOrientation.VERTICAL,
        true, true, false);
    // The window is exactly one unit interval wide, starting at the smallest plotted folded x.
    foldedChart.getXYPlot().getDomainAxis().setLowerBound(newXMin);
    foldedChart.getXYPlot().getDomainAxis().setUpperBound(newXMin+unitInterval);
    // If X bounds were set through the dialog, styleChart replaces this one-interval window with
    // those bounds.
    styleChart(foldedChart);

  } // buildFoldedChart


  /**
   * Returns the position of x inside its unit interval, measured from the offset point. For x 7.5,
   * offset 0.5 and TUI 2: 7.5 - 1 = 6.5, floor(6.5 / 2) = 3, and 6.5 - 3 * 2 = 0.5.
   */
  private static double modulo(double x, double offset, double TUI) {
    return (x-offset*TUI)-Math.floor((x-offset*TUI)/TUI)*TUI;
  } // modulo


  /**
   * Runs the action picked from the menu by comparing the event source with each stored item. Only
   * one branch runs per event.
   */
  @Override
  public final void actionPerformed(ActionEvent e) {
    XYPlot xyPlot;
    NumberAxis xAxis;
    NumberAxis yAxis;
    String input;
    Object source = e.getSource();
    if (source == newItem) {
      int retVal = JOptionPane.showConfirmDialog (
          this, "Are you sure to toss current data items?",
          "Confirmation", JOptionPane.YES_NO_OPTION);
      // Only an explicit No keeps the data. Closing the confirmation window returns a different
      // code and falls through to the clear.
      if (retVal == JOptionPane.NO_OPTION) return;
      else {
        // clearData has to run before initColors so that the next import starts with an empty
        // collection and the default palette.
        clearData();
        initColors(); // restart default color table
      }
    }
    //
    else if (source == importItem) {
      fileChooser.setMultiSelectionEnabled(true);
      int retVal = fileChooser.showOpenDialog(this);
      if (retVal != JFileChooser.APPROVE_OPTION) return;
      else {
        // Each file is parsed with the current delimiter and scales. A file that fails is reported
        // and skipped, and the rest still load.
        File[] fileArray = fileChooser.getSelectedFiles();
        for (int ii=0; ii<fileArray.length; ii++)
          loadSeries(readSeries(fileArray[ii].getPath()));
        // The directory is remembered for the save dialogs. The import dialog opens wherever the
        // chooser was left.
        lastDirectory = fileArray[0].getParent(); // select first one only
      } // approved
    } //importItem

    //
    else if (source == saveSvgItem) {
      // Progress and errors for the export formats go to standard output, not to a dialog.
      System.out.print("Exporting SVG ... ");
      if (!lastDirectory.equals(".")) fileChooser.setCurrentDirectory(
          new File(lastDirectory));
      int retVal = fileChooser.showSaveDialog(this);
      if (retVal != JFileChooser.APPROVE_OPTION) return;
      else {
        lastDirectory = fileChooser.getSelectedFile().getParent();
        lastFilePath = fileChooser.getSelectedFile().getPath();
        // The extension check ignores case, so "PLOT.SVG" is kept as it is and "plot" becomes
        // "plot.svg".
        if (!lastFilePath.toLowerCase().endsWith(".svg"))
          lastFilePath = lastFilePath + ".svg";
        // Batik renders the chart into a DOM document through an SVGGraphics2D. It is then written
        // out as text.
        DOMImplementation domImpl =
          GenericDOMImplementation.getDOMImplementation();
        // Create an instance of org.w3c.dom.Document.
        Document document = domImpl.createDocument(null, "svg", null);
        // Create an instance of the SVG Generator.
        SVGGraphics2D svgGenerator = new SVGGraphics2D(document);
        // precision of coordinates
        svgGenerator.getGeneratorContext().setPrecision(6);
        // Render the chart into the SVG Graphics2D implementation.
        int chartWidth = chartPanel.getSize().width;
        // All exports use the panel's current pixel size, so a resized window gives a different
        // image size.
        int chartHeight = chartPanel.getSize().height;
        // Draws whichever chart is shown, waveform or eye, with no chart rendering info collected.
        chartPanel.getChart().draw(svgGenerator,
                                   new Rectangle2D.Double(0, 0,
                                                          chartWidth, chartHeight),
                                   null);
        // Finally, stream out SVG to the selected file using UTF-8
        // character to byte encoding.
        try {
          // With the CSS flag set, Batik writes styling as CSS style attributes instead of
          // separate presentation attributes.
          boolean useCSS = true; // we want to use CSS style attributes
          Writer out = new OutputStreamWriter(new FileOutputStream(
              new File(lastFilePath)), "UTF-8");
          svgGenerator.stream(out, useCSS);
          System.out.println("Done.");
        } catch (Exception ex) {
          System.out.println("Error during exporting SVG: " + ex.toString());
        }
      } // SVG item
    } // exporting svg
    else if (source == savePngItem) {
      // PNG and JPG follow the SVG path: the remembered directory, a forced extension, and the
      // shown chart at panel size.
      System.out.print("Exporting PNG ... ");
      if (!lastDirectory.equals(".")) fileChooser.setCurrentDirectory(
          new File(lastDirectory));
      int retVal = fileChooser.showSaveDialog(this);
      if (retVal != JFileChooser.APPROVE_OPTION) return;
      else {
        lastDirectory = fileChooser.getSelectedFile().getParent();
        String filename = fileChooser.getSelectedFile().getPath();
        if (!filename.toLowerCase().endsWith(".png"))
          filename = filename + ".png";
        try {
          int chartWidth = chartPanel.getSize().width;
          int chartHeight = chartPanel.getSize().height;
          ChartUtilities.saveChartAsPNG(
            new File(filename), chartPanel.getChart(),
            chartWidth, chartHeight);
          System.out.println("Done.");
        }
        catch(Exception ex) {
          System.out.println("Error: " + ex.toString());
        }
      }
    } //png
    else if (source == saveJpgItem) {
      System.out.print("Exporting JPG ... ");
      if (!lastDirectory.equals(".")) fileChooser.setCurrentDirectory(
          new File(lastDirectory));
      int retVal = fileChooser.showSaveDialog(this);
      if (retVal != JFileChooser.APPROVE_OPTION) return;
      else {
        lastDirectory = fileChooser.getSelectedFile().getParent();
        String filename = fileChooser.getSelectedFile().getPath();
        if (!filename.toLowerCase().endsWith(".jpg"))
          filename = filename + ".jpg";
        try {
          int chartWidth = chartPanel.getSize().width;
          int chartHeight = chartPanel.getSize().height;
          // The JPEG quality is 0.8 on JFreeChart's scale of 0 to 1.
          ChartUtilities.saveChartAsJPEG(
            new File(filename), 0.8f,
            chartPanel.getChart(),
            chartWidth, chartHeight);
          System.out.println("Done.");
        }
        catch(Exception ex) {
          System.out.println("Error during exporting JPG: " + ex.toString());
        }
      }
    } //jpg

    //
    else if (source == exportItem) {
      // Writes every series either as one shared-x table or as separate x/y blocks, depending on
      // whether all the x columns match.
      int numSeries = seriesCollection.getSeriesCount();
      if ( (seriesCollection == null) || (numSeries == 0)) {
        System.out.println("There is no data series to export!");
        return;
      }
      // Uses the same delimiter index as import, so a file written with a delimiter can be read
      // back with that delimiter selected.
      int delimiterIndex = getDelimiterIndex();
      String delimiter = " ";
      switch (delimiterIndex) {
        case 0: delimiter = ":"; break;
        case 1: delimiter = ";"; break;
        case 2: delimiter = ","; break;
        case 3: delimiter = "|"; break;
        case 4: delimiter = "\t"; break;
        case 5: delimiter = " "; break;
        default: break;
      }

      // Test if all series have the same x values
      XYSeries[] series = new XYSeries[numSeries];
      for (int ii = 0; ii < numSeries; ii++)
        series[ii] = seriesCollection.getSeries(ii);
      // The x values are compared against those of the first series, point by point. Any
      // difference in count or value switches the export to block format.
      boolean oneXvalue = true;
      double[] xValues = null;
      int dataCount = 0;
      // The first pass only captures the reference x values. Every later series is compared to
      // them.
      for (int ii = 0; ii < numSeries; ii++) {
        if (ii == 0) {
          dataCount = series[ii].getItemCount();
          xValues = new double[dataCount];
          for (int kk = 0; kk < dataCount; kk++)
            xValues[kk] = series[ii].getX(kk).doubleValue();
          continue;
        }
        else {
          // A different item count alone is enough to make the x columns unequal.
          if (series[ii].getItemCount() != dataCount) {
            oneXvalue = false;
            break;
          }
          double[] xValuesNext = new double[series[ii].getItemCount()];
          for (int kk=0; kk<series[ii].getItemCount(); kk++) {
            xValuesNext[kk] = series[ii].getX(kk).doubleValue();
            // x values differ when the relative difference is > 0.1%
            if (Math.abs(xValues[kk]) < 1e-10) {
              // Reference values near zero are compared by absolute difference, because dividing
              // by them would blow up the relative error.
              if (Math.abs(xValuesNext[kk]-xValues[kk]) > 1e-10) {
                oneXvalue = false; break;
              }
            }
            else {
              // Elsewhere the tolerance is 0.1% relative: reference 100 against 100.05 differs by
              // 0.0005 and still matches, while 100.2 differs by 0.002 and does not.
              if ( Math.abs( (xValuesNext[kk]-xValues[kk])/xValues[kk])
                  > 1e-3) {
                oneXvalue = false; break;
              }
            }
          }
        }
        if (oneXvalue == false) break;
      } // break when one series has different x values
      // An empty first series stops the export before any save dialog appears.
      if (dataCount == 0) {
        System.out.println("Series contains no data to export!");
        return;
      }
      // Unlike the image exports, no extension is appended to the data file name.
      if (!lastDirectory.equals(".")) fileChooser.setCurrentDirectory(
          new File(lastDirectory));
      int retVal = fileChooser.showSaveDialog(this);
      if (retVal != JFileChooser.APPROVE_OPTION) return;
      else {
        lastDirectory = fileChooser.getSelectedFile().getParent();
        String filename = fileChooser.getSelectedFile().getPath();
        try {
          PrintWriter outFile = new PrintWriter(new FileWriter(filename));
          // Every number is written through this pattern, 10 wide with 7 decimals.
          String formatString = "%10.7f";
          DoubleFormatter formatter = new DoubleFormatter(formatString);
          // Table layout: a header of "* X" followed by the series keys, then one row per point
          // holding x and every y. readSeries skips the header line because it does not start with
          // a digit, sign or point.
          if (oneXvalue == true) {
            outFile.print("* X");
            for (int jj=0; jj<numSeries; jj++)
              outFile.print(delimiter + seriesCollection.getSeriesKey(jj));
            outFile.println();
            // loop through and output to outFile_data items
            for (int ii = 0; ii < dataCount; ii++) {
              outFile.print(formatter.format(xValues[ii]));
              for (int jj=0; jj<numSeries; jj++)
                outFile.print(delimiter +
                              formatter.format(series[jj].getY(ii).
                  doubleValue()));
              outFile.println();
            }
          }
          else {
            // Block layout: each series is written between [BEGIN name] and [END name] lines, one
            // "x delimiter y" pair per line.
            for (int jj=0; jj<numSeries; jj++) {
              String seriesName = seriesCollection.getSeriesKey(jj).
                toString();
              outFile.println("[BEGIN " + seriesName + "]");
              for (int ii = 0; ii < series[jj].getItemCount(); ii++) {
                outFile.println(formatter.format(series[jj].getX(ii).
                    doubleValue()) + delimiter +
                                formatter.format(series[jj].getY(ii).
                    doubleValue()));
              }
              outFile.println("[END " + seriesName + "]");
            } // loop through series
          } // oneXvalue is false
          outFile.close();
        }
        catch(Exception ex) {
          System.out.println("Error during exporting XY Data: " +
                             ex.toString());
        }
      }
    }
    //
    else if (source == closeItem) {
      // Disposes only this frame.
      this.dispose();
    } // end of File selections


    // Adjust scaling of XYData
    else if (source == xFactorItem) {
      // The dialog opens with the current factor. Cancel returns null and changes nothing.
      input = (String) JOptionPane.showInputDialog(
        this, "Specify scaling factor", "Dialog for new value",
        JOptionPane.PLAIN_MESSAGE, null, null, String.valueOf(xScale));
      if (input == null) return;
      try {
        xScale = Double.valueOf(input).doubleValue();
      }
      catch(Exception ex) {
        System.out.println("x factor is not a number");
        // Input that cannot be parsed resets the factor to 1 instead of keeping the previous one.
        xScale = 1;
      }
    } // xFactorItem
    else if (source == yFactorItem) {
      input = (String) JOptionPane.showInputDialog(
        this, "Specify scaling factor", "Dialog for new value",
        JOptionPane.PLAIN_MESSAGE, null, null, String.valueOf(yScale));
      if (input == null) return;
      try {
        yScale = Double.valueOf(input).doubleValue();
      }
      catch(Exception ex) {
        System.out.println("y factor is not a number");
        yScale = 1;
      }
    } // yFactorItem

    // X NumberFormat and Y NumberFormat
    else if (source == xNumFormatItem) {
      // The current pattern is read back from the shown chart's axis, so the dialog opens with the
      // format actually in effect.
      xyPlot = chartPanel.getChart().getXYPlot();
      xNumFormat = ((DecimalFormat)
                    ((NumberAxis) xyPlot.getDomainAxis()).
                    getNumberFormatOverride()).toPattern();
      input = (String) JOptionPane.showInputDialog(
        this, "Specify number formatter", "Dialog for new value",
        JOptionPane.PLAIN_MESSAGE, null, null, String.valueOf(xNumFormat));
      if (input == null) return;
      try {
        // Parsing the pattern first means only a valid pattern reaches the field and the restyle.
        new DecimalFormat(input); // a bad pattern throws here and is not kept
        xNumFormat = input;
        styleChart(chartPanel.getChart());
      }
      catch(Exception ex) {
        System.out.println("Exception changing x-number format: " +
                           ex.toString());
      }
    } // xNumFormatItem

    else if (source == yNumFormatItem) {
      xyPlot = chartPanel.getChart().getXYPlot();
      yNumFormat = ((DecimalFormat)
                    ((NumberAxis) xyPlot.getRangeAxis()).
                    getNumberFormatOverride()).toPattern();
      input = (String) JOptionPane.showInputDialog(
        this, "Specify number formatter", "Dialog for new value",
        JOptionPane.PLAIN_MESSAGE, null, null, String.valueOf(yNumFormat));
      if (input == null) return;
      try {
        new DecimalFormat(input); // a bad pattern throws here and is not kept
        yNumFormat = input;
        styleChart(chartPanel.getChart());
      }
      catch(Exception ex) {
        System.out.println("Exception changing y-number format: " +
                           ex.toString());
      }
    } // yNumFormatItem

    // X Bounds and Y Bounds
    else if (source == xBoundsItem) {
      // The dialog gets the shown axis's current min, max and tick size as a starting point, plus
      // the log toggle state in slot 3.
      Object[] values = new Object[4];
      xyPlot = chartPanel.getChart().getXYPlot();
      xAxis = (NumberAxis) xyPlot.getDomainAxis(); // axes
      xAxis.setAutoRangeIncludesZero(false);
      try {
        values[0] = xAxis.getLowerBound(); // min
        values[1] = xAxis.getUpperBound(); // max
        values[2] = xAxis.getTickUnit().getSize(); // step
        // The log flag is passed for display only; applyXBounds reads back just the first three
        // entries.
        values[3] = logXItem.isSelected();
      }
      catch(Exception ex) {
        System.out.println("Exception setting X-bounds: " +
                           ex.toString());
        return;
      }
      // The dialog is opened at screen position 200, 200. Only an OK result commits the values.
      int retVal = xBoundsDialog.showDialog("X-Axis Bounds and Unit",
                                            values, 200, 200);
      if (retVal == MinMaxStepDialog.okResult) applyXBounds();
    } // end of xBoundsItem
    else if (source == yBoundsItem) {
      Object[] values = new Object[4];
      xyPlot = chartPanel.getChart().getXYPlot();
      yAxis = (NumberAxis) xyPlot.getRangeAxis(); // axes
      yAxis.setAutoRangeIncludesZero(false);
      try {
        values[0] = yAxis.getLowerBound(); // min
        values[1] = yAxis.getUpperBound(); // max
        values[2] = yAxis.getTickUnit().getSize(); // step
        values[3] = logYItem.isSelected();
      }
      catch(Exception ex) {
        System.out.println("Exception setting Y-bounds: " +
                           ex.toString());
        return;
      }
      int retVal = yBoundsDialog.showDialog("Y-Axis Bounds and Unit",
                                            values, 200, 200);
      if (retVal == MinMaxStepDialog.okResult) applyYBounds();
    } // end of yBoundsItem

    // Curves
    else if (source == curvesItem) {
      // The dialog opens with the attributes of selectedCurve as the current renderer holds them,
      // or the frame's fallbacks when the renderer has none.
      Object[] values = getCurveAttributes(selectedCurve);
      int retVal = curveAttrDialog.showDialog("Curve Setting Dialog",
                                              values, 200, 200);
      // A result of 0 means the user accepted. Any other result leaves the curve unchanged.
      if (retVal != 0) return;
      applyCurveAttributes();
    } //end of curvesItem

    //------------------------------------------
    // eye menu
    else if (source == defineUiItem) {
      // Invalid input in the three eye dialogs is ignored and the previous value is kept. The new
      // values take effect only on the next Generate Eye.
      input = (String) JOptionPane.showInputDialog(
        this, "Specify UI value", "Dialog for Unit Interval",
        JOptionPane.PLAIN_MESSAGE, null, null, String.valueOf(unitInterval));
      if (input == null) return;
      try {
        unitInterval = Double.valueOf(input).doubleValue();
        System.out.println("UI is set to " + unitInterval);
      }
      catch(Exception ex) {}
    } //end of defineUiItem

    else if (source == offsetItem) {
      input = (String) JOptionPane.showInputDialog(
        this, "Specify an offset in a fraction (of UI)",
        "Dialog for eye offset value",
        JOptionPane.PLAIN_MESSAGE, null, null, String.valueOf(eyeOffset));
      if (input == null) return;
      try {
        // The offset is a fraction of the UI. For example, 0.5 shifts the fold origin by half an
        // interval.
        eyeOffset = Double.valueOf(input).doubleValue();
        System.out.println("Offset is set to " + eyeOffset);
      }
      catch(Exception ex) {}
    } //end of offsetItem

    else if (source == yRefItem) {
      input = (String) JOptionPane.showInputDialog(
        this, "Specify the reference y value", "Dialog for y-Ref value",
        JOptionPane.PLAIN_MESSAGE, null, null, String.valueOf(yRef));
      if (input == null) return;
      try {
        yRef = Double.valueOf(input).doubleValue();
        System.out.println("y-Ref is set to " + yRef);
      }
      catch(Exception ex) {}
    } //end of yRefItem

    else if (source == generateEyeItem) {
      // Builds the eye from all current series and displays it. The waveform chart stays in memory
      // for the Window menu.
      buildFoldedChart();
      chartPanel.setChart(foldedChart);
    } //end of generateEyeItem

    //------------------------------------------
    // Window menu
    else if (source == waveformItem) {
      // Only shows a chart that has already been built; otherwise the click does nothing.
      if (chart != null) chartPanel.setChart(chart);
    }
    else if (source == eyeDiagramItem) {
      if (foldedChart != null) chartPanel.setChart(foldedChart);
    } //end of Window menu items

  } // actionPerformed


  /**
   * Handles toggle items. Grid changes apply to the chart on display, log axes only to the
   * waveform chart, and legend changes go through styleChart.
   */
  @Override
  public final void itemStateChanged(ItemEvent e) {
    Object source = e.getSource();

    if (source == xGridItem) {
      // The grid state belongs to each chart, so toggling while the eye is shown leaves the
      // waveform's grid unchanged.
      if ( (chartPanel.getChart() == chart) && (chart != null) ) {
        if (xGridItem.isSelected()) {
          chart.getXYPlot().setDomainGridlinePaint(gridColor);
          chart.getXYPlot().setDomainGridlinesVisible(true);
        }
        else {
          chart.getXYPlot().setDomainGridlinesVisible(false);
        }
      } // chart shown
      else if ( (chartPanel.getChart() == foldedChart)
               && (foldedChart != null)) {
        if (xGridItem.isSelected()) {
          foldedChart.getXYPlot().setDomainGridlinePaint(gridColor);
          foldedChart.getXYPlot().setDomainGridlinesVisible(true);
        }
        else {
          foldedChart.getXYPlot().setDomainGridlinesVisible(false);
        }
      } // foldedChart shown
    } //xGridItem
    else if (source == yGridItem) {
      if ( (chartPanel.getChart() == chart) && (chart != null) ) {
        if (yGridItem.isSelected()) {
          chart.getXYPlot().setRangeGridlinePaint(gridColor);
          chart.getXYPlot().setRangeGridlinesVisible(true);
        }
        else {
          chart.getXYPlot().setRangeGridlinesVisible(false);
        }
      } // chart shown
      else if ( (chartPanel.getChart() == foldedChart)
               && (foldedChart != null)) {
        if (yGridItem.isSelected()) {
          foldedChart.getXYPlot().setRangeGridlinePaint(gridColor);
          foldedChart.getXYPlot().setRangeGridlinesVisible(true);
        }
        else {
          foldedChart.getXYPlot().setRangeGridlinesVisible(false);
        }
      } // foldedChart shown
    } //yGridItem

    else if (source == logXItem) {
      // Log axes apply only while the waveform chart is shown. On the eye diagram the toggle
      // changes its state but not the chart.
      if ( (chartPanel.getChart() == chart) && (chart != null) ) {
        if (logXItem.isSelected()) {
          try {
            // A new axis replaces the old one and its settings. styleChart below reapplies fonts,
            // bounds, tick units and the number format.
            LogarithmicAxis xAxis = new LogarithmicAxis(xLabel);
            chart.getXYPlot().setDomainAxis(xAxis);
          }
          catch(Exception ex) {
            System.out.println("Cannot setting log-X");
          }
        }
        else {
          // Switching back to linear also installs a fresh axis, so the earlier one is not reused.
          chart.getXYPlot().setDomainAxis(new NumberAxis(xLabel));
        }
        // Restyles after the swap so that the new axis gets the same styling as before.
        styleChart(chart);
      } // chart shown
    } //logXItem
    else if (source == logYItem) {
      if ( (chartPanel.getChart() == chart) && (chart != null) ) {
        if (logYItem.isSelected()) {
          try {
            LogarithmicAxis yAxis = new LogarithmicAxis(yLabel);
            chart.getXYPlot().setRangeAxis(yAxis);
          }
          catch(Exception ex) {
            System.out.println("Cannot setting log-Y");
          }
        }
        else {
          chart.getXYPlot().setRangeAxis(new NumberAxis(yLabel));
        }
        styleChart(chart);
      } // chart shown
    } //logYItem
    else if (source == showLegendItem) {
      // Legend changes restyle whichever chart is shown. The other chart picks them up the next
      // time it is styled.
      showLegend = showLegendItem.isSelected();
      styleChart(chartPanel.getChart());
    } // showLegendItem
    else if (source == legendLeftItem) {
      // Each radio item maps to a fixed code, 0 left through 3 bottom, matching the switch in
      // styleChart.
      legendPosition = 0;
      styleChart(chartPanel.getChart());      
    } // legendLeftItem
    else if (source == legendRightItem) {
      legendPosition = 1;
      styleChart(chartPanel.getChart());
    } // legendRightItem
    else if (source == legendTopItem) {
      legendPosition = 2;
      styleChart(chartPanel.getChart());
    } // legendTopItem
    else if (source == legendBottomItem) {
      legendPosition = 3;
      styleChart(chartPanel.getChart());
    } // legendBottomItem

  } // itemStateChanged

  /**
   * Copies the curve dialog's settings into the frame's current curve fields, then rebuilds the
   * renderer of the chart on display. The slot layout is 0 total, 1 series index, 2 colour, 3 line
   * on, 4 width, 5 style, 6 shapes visible, 7 filled, 8 shape size and 9 interval.
   */
  final void applyCurveAttributes( ) {
    Object[] objects = curveAttrDialog.getSettings();
    // A settings array of the wrong length leaves every field unchanged.
    if (objects.length != CurveAttrDialog.SETTINGS_COUNT) {
      System.out.println("Number of objects should be "
                         + CurveAttrDialog.SETTINGS_COUNT);
      return;
    }
    selectedCurve = ((Integer) objects[1]).intValue();
    selectedColor = (Color) objects[2];
    // A line switched off is stored as width 0, which applyRenderer turns into a hidden line.
    if (!((Boolean) objects[3]).booleanValue()) lineWidth = 0;
    else lineWidth = ((Float) objects[4]).floatValue();
    lineStyle = (String) objects[5];
    shapesVisible = ((Boolean) objects[6]).booleanValue();
    shapesFilled = ((Boolean) objects[7]).booleanValue();
    shapeSize = ((Double) objects[8]).doubleValue();
    shapeInterval = ((Integer) objects[9]).intValue();
    // A negative index keeps the new field values but changes no chart.
    if (selectedCurve < 0) return;
    // Only the chart currently displayed gets the new renderer.
    if ( (chartPanel.getChart() == chart) && (chart!=null) ) {
      applyRenderer(chart);
      styleChart(chart);
    } // waveform chart
    else if ( (chartPanel.getChart() == foldedChart)
             && (foldedChart!=null)) {
      applyRenderer(foldedChart);
      styleChart(foldedChart);
    } //folded chart
  } // applyCurveAttributes

  /**
   * Builds the settings array for the curve dialog from the shown chart's renderer, in the same
   * slot order that applyCurveAttributes reads. Values the renderer lacks come from the frame
   * fields.
   */
  final Object[] getCurveAttributes(int series) {
    Object[] objects;
    XYLineAndShapeRenderer renderer = null;
    // A negative series index returns null instead of an array.
    if (series < 0) return null;
    // The renderer is taken from whichever of the two charts is in the panel.
    if (chartPanel.getChart() == chart)
      renderer = (XYLineAndShapeRenderer)chart.
        getXYPlot().getRenderer();
    else if (chartPanel.getChart() == foldedChart)
      renderer = (XYLineAndShapeRenderer)foldedChart.
        getXYPlot().getRenderer();
    // Slot 0 carries the total number of series loaded.
    objects = new Object[CurveAttrDialog.SETTINGS_COUNT];
    objects[0] = seriesTotal;
    objects[1] = series;
    objects[2] = renderer.getSeriesPaint(series);
    try {
      // Line width 0 is reported as a hidden line, which matches how applyCurveAttributes stores
      // one.
      BasicStroke b = (BasicStroke)renderer.getSeriesStroke(series);
      float lineWidth = b.getLineWidth();
      if (lineWidth == 0) objects[3] = false;
      else objects[3] = true;
      objects[4] = lineWidth;
      // The style is recovered from the stroke's miter limit, because applyRenderer builds dashes
      // with a limit of 10 and dots with 2. A stroke with no dash array is a plain line.
      float dash = b.getMiterLimit();
      float[] dashArray = b.getDashArray();
      if (dashArray != null) {
        if (dash == 10.0f) objects[5] = "dash";
        else objects[5] = "dot";
      }
      else  objects[5] = "line";
    }
    catch(Exception ex) { // lineStyle is from Menu
      // Reached when the series has no BasicStroke of its own. The dialog then shows the frame's
      // current curve fields.
      if (this.lineWidth == 0) objects[3] = false;
      else objects[3] = true;
      objects[4] = this.lineWidth;
      objects[5] = lineStyle;
    }
    // These defaults are overwritten by the renderer's per-series flags below. If either flag is
    // missing, both become false.
    objects[6] = shapesVisible;
    objects[7] = shapesFilled;
    try {
      objects[6] = renderer.getSeriesShapesVisible(series).booleanValue();
      objects[7] = renderer.getSeriesShapesFilled(series).booleanValue();
    }
    catch(Exception ex) { // above two parameters are set in Menu
      objects[6] = false;
      objects[7] = false;
    }
    // Only a DecimatedRenderer stores shape size and interval per series. With any other renderer
    // the cast fails and the frame's values are used.
    try {
      objects[8] = ((DecimatedRenderer)renderer).getShapeSize(series);
      objects[9] = ((DecimatedRenderer)renderer).getShapeInterval(series);
    }
    catch(Exception ex) {// shapeSize and shapeInterval are Menu values
      objects[8] = shapeSize;
      objects[9] = shapeInterval;
    }
    // Slots 8 and 9 are always filled, either from the renderer or from the frame fields.
    return objects;
  } // getCurveAttributes

  //
  // Apply renderer for a colored transient eye
  //
  private void applyRenderer(JFreeChart chart) {
    // Rebuilds the chart's renderer. It copies every series' current attributes, puts the frame's
    // curve fields on selectedCurve, and installs the result. A null chart or a chart with no
    // series is left untouched.
    if (chart == null) return;
    int seriesCount = chart.getXYPlot().getSeriesCount();
    if (seriesCount==0) return;
    XYLineAndShapeRenderer renderer =
      (XYLineAndShapeRenderer)chart.getXYPlot().getRenderer();
    boolean[] shapesVisible = new boolean[seriesCount];
    boolean[] shapesFilled = new boolean[seriesCount];
    boolean[] linesVisible = new boolean[seriesCount];
    Shape[] shapes = new Shape[seriesCount];
    BasicStroke[] strokes = new BasicStroke[seriesCount];
    // Missing per-series values default to no shapes, unfilled, lines visible and a default
    // stroke, so that series not being edited keep a sensible look.
    for (int jj = 0; jj < seriesCount; jj++) {
      //---------- shapesVisible --------------
      if (renderer.getSeriesShapesVisible(jj) != null)
        shapesVisible[jj] = renderer.getSeriesShapesVisible(jj).booleanValue();
      else shapesVisible[jj] = false;
      //---------- shapesFilled --------------
      if (renderer.getSeriesShapesFilled(jj) != null)
        shapesFilled[jj] = renderer.getSeriesShapesFilled(jj).booleanValue();
      else shapesFilled[jj] = false;
      //---------- shapes --------------
      shapes[jj] = renderer.getSeriesShape(jj);
      //---------- linesVisible --------------
      if (renderer.getSeriesLinesVisible(jj) != null)
        linesVisible[jj] = renderer.getSeriesLinesVisible(jj).booleanValue();
      else linesVisible[jj] = true;
      //---------- strokes --------------
      if (renderer.getSeriesStroke(jj) != null)
        strokes[jj] = (BasicStroke) renderer.getSeriesStroke(jj);
      else strokes[jj] = new BasicStroke();
      //---------- colors --------------
      if (renderer.getSeriesPaint(jj) != null)
        seriesColors[jj % seriesColors.length] =
          (Color) renderer.getSeriesPaint(jj);
    } // per-series attributes

    // Apply control parameters: twist the bits
    shapesVisible[selectedCurve] = this.shapesVisible;
    // Only the selected series takes the frame's fields. Every other series keeps what was just
    // copied from the old renderer.
    shapesFilled[selectedCurve] = this.shapesFilled;
    // A width of 0 hides the line rather than drawing a zero-width stroke.
    if (this.lineWidth == 0) linesVisible[selectedCurve] = false;
    else linesVisible[selectedCurve] = true;

    BasicStroke stroke = null;
    String newStyle = this.lineStyle;
    if (newStyle != null) {
      // Dashes are 5 units on and 5 off at any width.
      float[] dash = {5.0f};
      float[] dot;
      // Dots scale with the width: width 1.5 gives {3.0}, and width 0 falls back to {1.0}.
      if (this.lineWidth == 0) dot = new float[] {1.0f};
      else dot = new float[] {2.0f*this.lineWidth};
      // Miter limit 10 for dashes and 2 for dots lets getCurveAttributes tell the two styles apart
      // later.
      if (newStyle.equalsIgnoreCase("line"))
        stroke = new BasicStroke(this.lineWidth);
      else if (newStyle.equalsIgnoreCase("dash"))
        stroke = new BasicStroke(this.lineWidth,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER,
            10.0f,
            dash,
            0.0f
            );
      else if (newStyle.equalsIgnoreCase("dot"))
        stroke = new BasicStroke(this.lineWidth,
          BasicStroke.CAP_BUTT,
          BasicStroke.JOIN_MITER,
          2.0f,
          dot,
          0.0f
          );
    }
    // The selected series always gets this new stroke, replacing the one copied above.
    strokes[this.selectedCurve] = stroke;

    // The chosen colour goes into the shared palette slot, so another series mapped to the same
    // slot modulo 8 picks it up too.
    seriesColors[selectedCurve % seriesColors.length] = selectedColor;

    // Fixing the interval here also updates the field, so the dialog later shows the value
    // actually used.
    if (shapeInterval <= 0) shapeInterval = 1;
    DecimatedRenderer newRenderer;
    // An exact class match reuses the existing DecimatedRenderer and updates only the selected
    // series' size and interval. Any other renderer is replaced with a new one built from the
    // current values.
    if ( renderer.getClass() == DecimatedRenderer.class ) {
      newRenderer = (DecimatedRenderer)renderer;
      newRenderer.setShapeSize(selectedCurve, shapeSize);
      newRenderer.setShapeInterval(selectedCurve, shapeInterval);

    }
    else newRenderer = new DecimatedRenderer(shapeInterval, shapeSize);
    // new shape size and interval: needed only for this series

    for (int jj=0; jj<seriesCount; jj++) {
      // Every series' attributes are pushed onto the renderer, because a new renderer starts with
      // none of the old per-series settings.
      newRenderer.setSeriesShapesVisible(jj, shapesVisible[jj]);
      newRenderer.setSeriesShapesFilled(jj, shapesFilled[jj]);
      newRenderer.setSeriesShape(jj, shapes[jj]);
      newRenderer.setSeriesLinesVisible(jj, linesVisible[jj]);
      newRenderer.setSeriesStroke(jj, strokes[jj]);
      newRenderer.setSeriesPaint(jj, seriesColors[jj % seriesColors.length]);
    } //loop through all series

    // When there are exactly eight series, each one is painted from its own palette slot again.
    if ( (seriesColors != null) && (seriesColors.length==seriesCount) )
      for (int ii = 0; ii < seriesCount; ii++)
        newRenderer.setSeriesPaint(ii, seriesColors[ii]);

    // Installs the renderer, which redraws the chart.
    chart.getXYPlot().setRenderer(newRenderer);

  } // applyRenderer


  // Initializes seriesColors [8]
  private void initColors() {
    // Fills the eight-colour default palette and builds a drawing supplier from it. The supplier
    // uses JFreeChart's defaults for outlines, strokes and shapes.
    seriesColors = new Color[8];
    seriesColors[0] = Color.RED;
    seriesColors[1] = Color.BLUE;
    seriesColors[2] = Color.MAGENTA;
    seriesColors[3] = Color.GREEN;
    seriesColors[4] = Color.ORANGE;
    seriesColors[5] = Color.CYAN;
    seriesColors[6] = Color.YELLOW;
    seriesColors[7] = Color.BLACK;
    // The colours are copied into a Paint array, because the supplier's constructor takes Paint
    // rather than Color.
    Paint[] myColorSequence = new Paint[seriesColors.length];
    for (int ii=0; ii<myColorSequence.length; ii++)
      myColorSequence[ii] = seriesColors[ii];

    // loadSeries installs this supplier on each new waveform plot, so unstyled series cycle
    // through these eight colours.
    drawingSupplier = new DefaultDrawingSupplier(
        myColorSequence,
        DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
        DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
        DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
        DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE);
  } // initColors

  /**
   * Parses one text file into series that share the first column as x. It returns null after
   * showing an error dialog if anything fails.
   */
  private XYSeries[] readSeries(String filename) {
    // The series name is taken from the file path through StringUtil, with its extension removed.
    String name = StringUtil.getFileName(filename);
    name = StringUtil.removeExtension(name);
    // The delimiter is read once, so the whole file is split with the radio item selected when the
    // import starts.
    int delimiterIndex = getDelimiterIndex();
    XYSeries[] seriesArray = null;
    // try-with-resources closes the reader on every path, including the parse errors caught below.
    try (BufferedReader br = new BufferedReader(new FileReader(filename))) {

      // The column count is fixed by the first data line. Later lines are read up to that many
      // tokens, and any extra tokens are ignored.
      int numTokens = 0;
      String line;
      StringTokenizer st = null;
      double[] currData = null;
      boolean seriesInitiated = false;

      //---------- loop through all lines ----------
      while ( (line = br.readLine()) != null) {
        // skip blank lines
        if (line.trim().equals("")) continue;
        // The trimmed line is used both for the leading-character test and for tokenizing, so
        // indentation has no effect.
        String lineTrimmed = line.trim();
        // skip lines not starting with a digit, a sign or a point, e.g. comments starting with '#', '*', '!', '%'
        char leadingChar = lineTrimmed.charAt(0);
        // Any line whose first character is not a digit, '+', '-' or '.' is skipped. This drops
        // header text such as "time value" and the "* X" line that export writes.
        if (!Character.isDigit(leadingChar) && "+-.".indexOf(leadingChar) < 0) continue;
        // Lines starting with these characters were already skipped by the leading-character test
        // above.
        if (lineTrimmed.startsWith("#") ||
            lineTrimmed.startsWith("*") ||
            lineTrimmed.startsWith("!") ||
            lineTrimmed.startsWith("%")) continue;

        // Choice 5 uses StringTokenizer's default set of whitespace characters, so runs of spaces
        // or tabs count as one separator.
        switch (delimiterIndex) {
          case 0: st = new StringTokenizer(lineTrimmed, ":"); break;
          case 1: st = new StringTokenizer(lineTrimmed, ";"); break;
          case 2: st = new StringTokenizer(lineTrimmed, ","); break;
          case 3: st = new StringTokenizer(lineTrimmed, "|"); break;
          case 4: st = new StringTokenizer(lineTrimmed, "\t"); break;
          case 5: st = new StringTokenizer(lineTrimmed); break;
          default: break;
        } // tokens for one line
        
        // Runs on the first data line only: N columns give N-1 series. For "0.0 1.2 3.4", N is 3,
        // giving series name_0 and name_1; for two columns the single series takes the bare name.
        if (!seriesInitiated) { // initiate series, only once
          numTokens = st.countTokens();
          // XY-series
          seriesArray = new XYSeries[numTokens-1];
          // A single-column file makes an empty array, so the write into slot 0 below throws and
          // the file is reported as unreadable.
          if (numTokens > 2) {
            for (int jj = 0; jj < numTokens-1; jj++)
              seriesArray[jj] = new XYSeries(name + "_" +
                  String.valueOf(jj));
          } // add more than one series
          else {
            seriesArray[0] = new XYSeries(name);
          } // add only one series
          // current data retriever
          currData = new double[numTokens];
          // Later lines reuse currData, which each line overwrites in full.
          seriesInitiated = true;          
        }

        // A later line with fewer tokens than the first makes nextToken throw, which rejects the
        // whole file.
        for (int jj = 0; jj < numTokens; jj++)
          currData[jj] = Double.valueOf(st.nextToken());
        // Column 0 is x for every series. Each y column j goes into series j-1, and both values
        // are divided by the current scales.
        for (int jj = 1; jj < numTokens; jj++)
          seriesArray[jj - 1].add(currData[0] / xScale, currData[jj] / yScale); // in units of the scales, as the labels say

      } // while loop
      // A file with no data lines is treated as an error so that the user sees a message.
      if (seriesArray == null) throw new IOException("no data lines");
    }
    catch(Exception ex) {
      // Parse, read and shape errors are all reported in one dialog that names the file.
      JOptionPane.showMessageDialog(this, "Error reading " + filename + ": " + ex.toString(),
        "Import X Y Data", JOptionPane.ERROR_MESSAGE);
      // Returning null makes loadSeries leave the chart unchanged.
      seriesArray = null; // nothing of a file that could not be read
    }
    return seriesArray;

  } // readSeries

  /**
   * Turns the selected delimiter radio item into an index from 0 to 5, in the same order as
   * delimiterLabels. Import and export both switch on it.
   */
  private int getDelimiterIndex( ) {
    // If no item reports selected, white space is used.
    int delimiterIndex = 5; // default: space-delimiters
    if (colonItem.isSelected()) delimiterIndex = 0;
    else if (semicolonItem.isSelected()) delimiterIndex = 1;
    else if (commaItem.isSelected()) delimiterIndex = 2;
    else if (barItem.isSelected()) delimiterIndex = 3;
    else if (tabItem.isSelected()) delimiterIndex = 4;
    else if (spaceItem.isSelected()) delimiterIndex = 5;
    return delimiterIndex;
  }

  /**
   * Returns the shared static plot title, not the title set on this frame through JFrame.
   */
  @Override
  public final String getTitle() {
    return title;
  }
  /**
   * Sets the title for charts built afterward in any frame. Existing charts keep theirs.
   */
  public static void setPlotTitle(String aTitle) {
    title = aTitle;
  }
  /**
   * Applies to the x label of charts built afterward, and to the axis that the log toggles create.
   */
  public static void setXLabel(String aLabel) {
    xLabel = aLabel;
  }
  /**
   * Applies to the y label of charts built afterward, and to the axis that the log toggles create.
   */
  public static void setYLabel(String aLabel) {
    yLabel = aLabel;
  }
} // class EyePlotFrame
