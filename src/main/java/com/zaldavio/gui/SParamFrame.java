/*
 * Shows S-parameter data as complex points on a JFreeChart polar plot, with a slider that picks a
 * frequency index, a combo that picks a series, and labels that show quantities derived from the
 * picked point. loadFile reads a Touchstone or CITI file through TouchstoneNetwork, asks which
 * index pairs to plot, turns each into an XYSeries of real and imaginary parts, and passes them to
 * setData. setData rebuilds the slider, combo, dataset and renderer, then calls refresh. refresh
 * reads the combo and slider state to highlight a point and fill the labels, so it needs
 * frequencies and dataset set first. Menu items save the chart as SVG, PNG or JPG, export the data
 * as text, and edit curve styles.
 */
package com.zaldavio.gui;

import com.zaldavio.dsp.Complex;
import com.zaldavio.hifreq.TouchstoneNetwork;

import com.zaldavio.util.DoubleFormatter;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public final class SParamFrame extends JFrame implements ActionListener, ChangeListener {
    
    /**
     * Static chart title, so every frame shares the same heading.
     */
    private static String            frameTitle = "Figure";

    private PolarPlot                polarPlot;
    private PolarRenderer            polarRenderer;
    private CurveAttrDialog          curveAttrDialog = new CurveAttrDialog();
    private JFreeChart               chart;
    private ChartPanel               chartPanel;

    /**
     * Running total of series added by setData; the New action sets it back to zero.
     */
    private int                      seriesCount = 0;
    private XYSeriesCollection       dataset;
    /**
     * Copy of the frequency axis; element j belongs to item j of every series, and null means no
     * data is loaded.
     */
    private double[]                 frequencies;
    
    private JMenuItem                newItem; 
    private JMenuItem                readItem; 
    
    private JMenuItem                svgItem; 
    private JMenuItem                pngItem; 
    private JMenuItem                jpgItem;
    
    private JMenuItem                exportItem;
    private JMenuItem                closeItem;
    
    private JCheckBox                admittanceGridBox;
    private JCheckBox                impedanceGridBox;
    private JSlider                  frequencySlider;
    private JComboBox                seriesCombo;

    private JLabel                   frequencyLabel;
    private JLabel                   reflectionCoeffLabel;
    private JLabel                   returnLossLabel; // -20 * log|Relf|
    private JLabel                   swRatioLabel;    // VSWR = (1 + |Gamma|)/(1 - |Gamma|)
    private JLabel                   swLossLabel;     // (1+VSWR^2)/2/VSWR
    private JLabel                   reflectionLossLabel; // -10*log[1-Refl^2]
    private JLabel                   maxTransLabel;   // 1+|Gamma|
    private JLabel                   reImpedanceLabel;
    private JLabel                   imImpedanceLabel;
    private JLabel                   reAdmittanceLabel;
    private JLabel                   imAdmittanceLabel;

    private JMenuItem                curvesItem;

    private JFileChooser             fileChooser = new JFileChooser();
    /**
     * "." marks that no file has been chosen yet, so the chooser keeps its default directory until
     * the first approved dialog.
     */
    private String                   lastDirectory = ".";

    /**
     * Seven decimal places for every label in the control panel.
     */
    private NumberFormat             formatter = new DecimalFormat("#0.0000000");

    /**
     * Builds the menus, the frequency slider on the west, the label panel on the east and the
     * polar chart in the centre; all menu items, the combo and the checkboxes route to
     * actionPerformed and the slider to stateChanged.
     */
    public SParamFrame() {
        JMenuBar quickMenuBar = new JMenuBar();
        JMenu quickMenu = new JMenu("File");
        newItem = new JMenuItem("New");
        newItem.addActionListener(this);
        quickMenu.add(newItem);
        quickMenu.addSeparator();
        readItem = new JMenuItem("Read S-Parameters");
        readItem.addActionListener(this);
        quickMenu.add(readItem);
        quickMenu.addSeparator();
        JMenu saveMenu = new JMenu("Save Plot as");
        svgItem = new JMenuItem("SVG"); svgItem.addActionListener(this);
        saveMenu.add(svgItem);
        pngItem = new JMenuItem("PNG"); pngItem.addActionListener(this);
        saveMenu.add(pngItem);
        jpgItem = new JMenuItem("JPG"); jpgItem.addActionListener(this);
        saveMenu.add(jpgItem);
        quickMenu.add(saveMenu);
        exportItem = new JMenuItem("Export f X Y Data");
        exportItem.addActionListener(this);
        quickMenu.add(exportItem);
        quickMenu.addSeparator();
        closeItem = new JMenuItem("Close");
        closeItem.addActionListener(this);
        quickMenu.add(closeItem);
        quickMenuBar.add(quickMenu);
        // Plot control menu.
        JMenu plotControlMenu = new JMenu("Plot Control");
        curvesItem = new JMenuItem("Curves"); curvesItem.addActionListener(this);
        plotControlMenu.add(curvesItem);
        quickMenuBar.add(plotControlMenu);
        
        setJMenuBar(quickMenuBar);
        setLayout(new BorderLayout());
        
        // Frequency slider.
        frequencySlider = new JSlider(JSlider.VERTICAL, 0, 10, 5);
        // Placeholder range 0..10 until setData sets the range from the frequency count.
        frequencySlider.addChangeListener(this);
        
        add(frequencySlider, BorderLayout.WEST);
        
        // Output panel.
        JPanel layoutWrapper = new JPanel(new BorderLayout());
        // Seventeen rows: one per labelled value, three spacer rows and one row for each grid
        // checkbox.
        JPanel controlPanel = new JPanel(new GridLayout(17, 2));
        // Data series combo.
        controlPanel.add(new JLabel("Data series: ", JLabel.RIGHT));
        seriesCombo = new JComboBox();
        seriesCombo.addActionListener(this);
        controlPanel.add(seriesCombo);
        // Frequency value.
        frequencyLabel = new JLabel("");
        controlPanel.add(new JLabel("Frequency: ", JLabel.RIGHT));
        controlPanel.add(frequencyLabel);
        // Pure space.
        controlPanel.add(new JLabel(""));
        controlPanel.add(new JLabel(""));
        // Reflection coeff magnitude.
        reflectionCoeffLabel = new JLabel("");
        controlPanel.add(new JLabel("|Relection coeff.|: ", JLabel.RIGHT));
        controlPanel.add(reflectionCoeffLabel);
        // Return loss.
        returnLossLabel = new JLabel("");
        controlPanel.add(new JLabel("Return Loss: ", JLabel.RIGHT));
        controlPanel.add(returnLossLabel);
        // SW ratio.
        swRatioLabel = new JLabel("");
        controlPanel.add(new JLabel("SW ratio: ", JLabel.RIGHT));
        controlPanel.add(swRatioLabel);
        // SW Loss factor.
        swLossLabel = new JLabel("");
        controlPanel.add(new JLabel("SW Loss factor: ", JLabel.RIGHT));
        controlPanel.add(swLossLabel);
        // Reflection loss.
        reflectionLossLabel = new JLabel("");
        controlPanel.add(new JLabel("Reflection loss: ", JLabel.RIGHT));
        controlPanel.add(reflectionLossLabel);
        // Max transducer power gain.
        maxTransLabel = new JLabel("");
        controlPanel.add(new JLabel("Max trans. coeff: ", JLabel.RIGHT));
        controlPanel.add(maxTransLabel);
        // Pure space.
        controlPanel.add(new JLabel(""));
        controlPanel.add(new JLabel(""));
        // Re{Impedance}.
        reImpedanceLabel = new JLabel("");
        controlPanel.add(new JLabel("Re{Impedance}: ", JLabel.RIGHT));
        controlPanel.add(reImpedanceLabel);
        // Im{Impedance}.
        imImpedanceLabel = new JLabel("");
        controlPanel.add(new JLabel("Im{Impedance}: ", JLabel.RIGHT));
        controlPanel.add(imImpedanceLabel);
        // Re{Admittance}.
        reAdmittanceLabel = new JLabel("");
        controlPanel.add(new JLabel("Re{Admittance}: ", JLabel.RIGHT));
        controlPanel.add(reAdmittanceLabel);
        // Im{Admittance}.
        imAdmittanceLabel = new JLabel("");
        controlPanel.add(new JLabel("Im{Admittance}: ", JLabel.RIGHT));
        controlPanel.add(imAdmittanceLabel);
        // Pure space.
        controlPanel.add(new JLabel(""));
        controlPanel.add(new JLabel(""));
        // Check boxes
        admittanceGridBox = new JCheckBox("admittance grid");
        admittanceGridBox.setSelected(false);
        admittanceGridBox.addActionListener(this);
        controlPanel.add(admittanceGridBox);
        controlPanel.add(new JLabel(""));
        impedanceGridBox = new JCheckBox("impedance grid");
        // Impedance grid starts on and admittance grid off, matching the static grid flags set on
        // PolarPlot below.
        impedanceGridBox.setSelected(true);
        impedanceGridBox.addActionListener(this);
        controlPanel.add(impedanceGridBox);
        controlPanel.add(new JLabel(""));

        layoutWrapper.add(controlPanel, BorderLayout.NORTH);
        
        add(layoutWrapper, BorderLayout.EAST);
        polarPlot = new PolarPlot();
        chart = new JFreeChart(frameTitle, JFreeChart.DEFAULT_TITLE_FONT, polarPlot, true);
        chart.setBackgroundPaint(Color.white);
	polarPlot.setBackgroundPaint(Color.white);
        // Static setting, so it affects every PolarPlot and not only this frame's.
        PolarPlot.setShowNegativeGrid(false);
        chartPanel = new ChartPanel(chart);
        add(chartPanel, BorderLayout.CENTER);
    }

    /**
     * Convenience constructor that builds the window and loads the given frequencies and series at
     * once.
     */
    public SParamFrame(double[] f, XYSeries[] xys) {
        this();
        setData(f, xys);
    }

    /**
     * Replaces the plotted data; null or empty input is ignored, and only the first series is
     * checked against the frequency count, so every series is expected to have one item per
     * frequency.
     */
    private void setData(final double[] f, final XYSeries[] xys) {
        if (f == null || xys == null || xys.length == 0)
            return;
        if (f.length != xys[0].getItemCount()) {
            System.out.println("f-length: " + f.length + ", xys-length: " + xys.length);
            return;
    }
    int fLength = f.length;

        // A copy keeps the frequencies independent of later changes to the caller's array.
        frequencies = f.clone();

    // Recreate slider.
    Hashtable labels = new Hashtable();
    // Slider labels are 1-based point numbers. With 10 points (even) labels sit at 0, 3, 6 and 9
    // showing #1, #4, #7, #10; with 7 points (odd) they sit at 0, 3 and 6 showing #1, #4, #7.
    labels.put( new Integer( 0 ), new JLabel("#" + String.valueOf(1)) );
        if (fLength%2 == 0) {
        labels.put( new Integer( (fLength-1)/3 ), new JLabel("#" + String.valueOf((fLength-1)/3 + 1)) );
        labels.put( new Integer( 2*(fLength-1)/3 ), new JLabel("#" + String.valueOf(2*(fLength-1)/3 + 1)) );
    }
    else
        labels.put( new Integer( (fLength-1)/2 ), new JLabel("#" + String.valueOf((fLength-1)/2 + 1)) );
    labels.put( new Integer( fLength - 1 ), new JLabel("#" + String.valueOf(fLength-1 + 1)) );

    // The listener is detached while the range and value change, so stateChanged does not run
    // refresh against the old dataset or an out-of-range index.
    frequencySlider.removeChangeListener(this);
    frequencySlider.setPaintTicks(true);
    frequencySlider.setMinimum(0);
    frequencySlider.setMaximum(fLength-1);
    frequencySlider.setValue(0);
    frequencySlider.setLabelTable(labels);
    frequencySlider.setPaintLabels(true);
    frequencySlider.addChangeListener(this);
        
    // Counts every series ever added, while the combo and dataset hold only the current ones.
    seriesCount += xys.length;
    // Detached while the combo is emptied and refilled, since adding items fires action events
    // that would call refresh mid-update.
    seriesCombo.removeActionListener(this);
    seriesCombo.removeAllItems();
    dataset = new XYSeriesCollection();
        for ( int i = 0; i < xys.length; i++ ) {
        dataset.addSeries(xys[ i ]);
                seriesCombo.addItem(xys[i].getKey());
        }
    seriesCombo.addActionListener(this);
        polarPlot.setDataset(dataset);
    // A fresh renderer per load, so curve settings from earlier data are dropped.
    polarPlot.setRenderer(polarRenderer = new PolarRenderer());
    
        // Slider is at 0 and the combo on its first entry, so the first series at the first
        // frequency is shown.
        refresh();
    }

    /**
     * Load a file.
     */
    private void loadFile() {
        // A new chooser is made in the last used directory; the initial chooser is kept until a
        // file has been picked.
        if (!lastDirectory.equals("."))
            fileChooser = new JFileChooser(lastDirectory);
        // Several files can be selected, but only the one returned by getSelectedFile is read.
        fileChooser.setMultiSelectionEnabled(true);
        int returnVal = fileChooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            lastDirectory = file.getParent();
            String fileName = file.getPath();
            int pos = fileName.lastIndexOf('.');
            // Read S-parameters; '.s*' and '.t*' files are read as touchstone files.
            TouchstoneNetwork network = new TouchstoneNetwork();
            // The first character after the last dot picks the reader: s, S, t or T means
            // Touchstone, anything else is read as a CITI file.
            if (fileName.charAt(pos+1) == 's' || fileName.charAt(pos+1) == 'S'
            || fileName.charAt(pos+1) == 't' || fileName.charAt(pos+1) == 'T')
            network.readTouchstone(fileName);
        else
            network.readCitiFile(fileName);
        int n = network.getPortCount();
        
        // Ask which S-parameters to plot.
        String selectedIndices = (String)JOptionPane.showInputDialog(this,
                           "Provide a comma separated list of indices\neach pair defineing an S-parameter",
                           "Selcting S-elements to plot",
                           JOptionPane.PLAIN_MESSAGE, null, null, "1,1");
        // Dialog cancelled.
        if (selectedIndices == null)
            return;
        // Indices come as comma-separated pairs, e.g. "1,1,2,1" gives S11 and S21.
        StringTokenizer token = new StringTokenizer(selectedIndices.trim(), ",");
        // For each index.
        double[] f = network.getFrequencies();
        int fSize = f.length;
        // An odd token count drops the last unpaired token through integer division.
        XYSeries[] xys = new XYSeries[token.countTokens()/2];
        for (int i = 0; i < xys.length; i++) {
            String rowToken = token.nextToken();
            String columnToken = token.nextToken();
            int row = Integer.parseInt(rowToken.trim());
            int column = Integer.parseInt(columnToken.trim());
            // Indices are 1-based; a pair above the port count aborts the whole load. The flat row
            // index is (row-1)*n+column-1, e.g. with n=2, S21 reads row 2.
            if (row > n || column > n) {
                System.out.println("Illegal index found.");
                return;
            }
            // Get the data
            Complex[] xy = network.getSRow((row-1)*n+column-1);
            // Series are named like "S21" and not auto-sorted, so points stay in frequency order;
            // X holds the real part and Y the imaginary part.
            xys[i] = new XYSeries("S" + row + column, false);
            for (int j = 0; j < fSize; j++) {
            xys[i].add(xy[j].getReal(), xy[j].getImaginary());
            }
        }
    // Replaces the whole displayed data set with the newly read series.
    setData(f, xys);
        }
        else {
            System.out.println("Canceled.");
        }
        System.out.println("Done.");
    }

    /** 
     * Implements ActionListener.
     */
    public final void actionPerformed(ActionEvent e) {
        // Sources are compared by identity against the stored components to pick the action.
        Object source = e.getSource();

        if (source == admittanceGridBox) {
            PolarPlot.setShowNegativeGrid(admittanceGridBox.isSelected());
            chart.fireChartChanged();
        }
        else
        if (source == impedanceGridBox) {
            // Grid flags are static on PolarPlot, so the chart is told to redraw to pick up the
            // change.
            PolarPlot.setShowPositiveGrid(impedanceGridBox.isSelected());
            chart.fireChartChanged();
        }
        else
        if (source == seriesCombo) {
            // Combo: data series selection.
            refresh();
        }
        else
        if (source == newItem) {
            int answer = JOptionPane.showConfirmDialog(this,
                                          "Are you sure to toss current data items?",
                                          "Confirmation",
                                          JOptionPane.YES_NO_OPTION);
            // Any answer but No, including closing the dialog, clears the data.
            if (answer != JOptionPane.NO_OPTION) {
                if (dataset != null)
                    dataset.removeAllSeries();
                frequencies = null;
                // Both listeners stay detached until setData attaches them again, so the cleared
                // slider and combo cannot call refresh on missing data.
                frequencySlider.removeChangeListener(this);
                seriesCount = 0;
                seriesCombo.removeActionListener(this);
                this.repaint();
            }
        }
        else
        if (source == readItem) {
            // Read item: show a dialogue.
            loadFile();
        }
        else if (source == svgItem) {
            System.out.print("Exporting SVG ... ");
            fileChooser.setName("");
            if (!lastDirectory.equals("."))
                fileChooser.setCurrentDirectory(new File(lastDirectory));
                int returnVal = fileChooser.showSaveDialog(this);
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    lastDirectory = fileChooser.getSelectedFile().getParent();
                    String fileName = fileChooser.getSelectedFile().getPath();
                    // The extension is added only when missing, whatever the case of the typed
                    // name.
                    if (!fileName.toLowerCase().endsWith(".svg"))
                        fileName = fileName + ".svg";
                    // Get a DOMImplementation.
                    DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
                    // Create an instance of org.w3c.dom.Document.
                    Document document = domImpl.createDocument(null, "svg", null);

                    // Create an instance of the SVG Generator.
                    SVGGraphics2D svgGenerator = new SVGGraphics2D(document);
                    // Six significant digits for coordinates in the generated SVG.
                    svgGenerator.getGeneratorContext().setPrecision(6);

                    // Render the chart at the size of the chart panel.
                    int width = chartPanel.getSize().width;
                    // The chart is drawn at the panel's current on-screen size, so the file
                    // matches what the user sees.
                    int height = chartPanel.getSize().height;

                    // Stream the SVG out to the file using UTF-8 encoding.
                    boolean useCSS = true; // we want to use CSS style attribute
                    Rectangle2D area = new Rectangle2D.Double(0, 0, width, height);
                    // The chart is rendered into the DOM-backed graphics before streaming; stream
                    // then writes the collected elements as SVG with CSS style attributes.
                    chart.draw(svgGenerator, area, null);
                    try {
                        OutputStreamWriter out;
                        out = new OutputStreamWriter(new FileOutputStream(new File(fileName)), "UTF-8");
                        svgGenerator.stream(out, useCSS);
                        System.out.println("Done.");
                    }
                    catch (Exception ex) {
                        System.out.println("Error during exporting SVG: " + ex.toString());
                    }
                }
        }
        else if (source == pngItem || source == jpgItem) {
            // One branch serves both raster formats; the type string drives the log text, the
            // extension check and the encoder choice.
            String type = (source == pngItem) ? "png" : "jpg";
            System.out.print("Exporting " + type.toUpperCase() + " ... ");
            if (!lastDirectory.equals("."))
                fileChooser.setCurrentDirectory(new File(lastDirectory));
            if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
                return;
            lastDirectory = fileChooser.getSelectedFile().getParent();
            String fileName = fileChooser.getSelectedFile().getPath();
            // e.g. "plot" becomes "plot.png", while "Plot.PNG" is kept as typed.
            if (!fileName.toLowerCase().endsWith("." + type))
                fileName = fileName + "." + type;
            try {
                int width = chartPanel.getSize().width;
                int height = chartPanel.getSize().height;
                // JPEG is written at quality 0.8; PNG takes no quality setting.
                if (source == pngItem)
                    ChartUtilities.saveChartAsPNG(new File(fileName), chart, width, height);
                else
                    ChartUtilities.saveChartAsJPEG(new File(fileName), 0.8f, chart, width, height);
                System.out.println("Done.");
            }
            catch (Exception ex) {
                System.out.println("Error: " + ex.toString());
            }
        }
        else if (source == exportItem) {
            // Nothing is written, and no dialog shown, when no series are loaded.
            if (dataset == null || dataset.getSeriesCount() == 0) {
                System.out.println("There is no data series to export!");
                return;
            }
            if (!lastDirectory.equals("."))
                fileChooser.setCurrentDirectory(new File(lastDirectory));
            if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
                return;
            lastDirectory = fileChooser.getSelectedFile().getParent();
            try {
                // Unlike the image exports, no extension is added to the chosen file name.
                PrintWriter outFile = new PrintWriter(new FileWriter(fileChooser.getSelectedFile()));
                // Every number is written through DoubleFormatter with the pattern "%10.7f".
                DoubleFormatter format = new DoubleFormatter("%10.7f");
                for (int i = 0; i < dataset.getSeriesCount(); i++) {
                    XYSeries series = dataset.getSeries(i);
                    outFile.println("[BEGIN " + series.getKey() + "]");
                    // One line per item: frequency, real part, imaginary part, inside a BEGIN/END
                    // block named by the series key; the frequency for item j comes from
                    // frequencies[j].
                    for (int j = 0; j < series.getItemCount(); j++)
                        outFile.println(format.format(frequencies[j]) + " "
                            + format.format(series.getX(j).doubleValue()) + " "
                            + format.format(series.getY(j).doubleValue()));
                    outFile.println("[END " + series.getKey() + "]");
                }
                outFile.close();
            }
            catch (Exception ex) {
                System.out.println("Error during exporting f X Y Data: " + ex.toString());
            }
        }
        else if (source == closeItem) {
            // Disposes only this window, without ending the program.
            this.dispose();
        }
        else if (source == curvesItem) {
            // No curve can be edited before data is loaded.
            if (dataset == null || dataset.getSeriesCount() == 0)
                return;
            // getSelectedIndex gives -1 when nothing is selected, so the first series is used
            // then.
            int series = Math.max(seriesCombo.getSelectedIndex(), 0);
            Object paint = polarRenderer.getSeriesPaint(series);
            // Positions form the dialog protocol: series count, series index, colour (blue if the
            // current paint is not a Color), lines visible, line width, line style, shapes
            // visible, filled, shape size, and 1; getSettings is read back by the same positions.
            Object[] values = {dataset.getSeriesCount(), series,
                (paint instanceof Color) ? paint : Color.BLUE,
                polarRenderer.seriesLinesVisible[series], (float) polarRenderer.lineWidths[series], "line",
                polarRenderer.seriesShapesVisible[series], polarRenderer.seriesFilled[series],
                polarRenderer.shapeSizes[series], 1};
            // A result of 0 means the settings were accepted; any other value leaves the renderer
            // unchanged.
            if (curveAttrDialog.showDialog("Curve Setting Dialog", values, 200, 200) != 0)
                return;
            Object[] settings = curveAttrDialog.getSettings();
            // The dialog may switch to another series, so the index is taken from the returned
            // settings.
            series = (Integer) settings[1];
            float width = (Float) settings[4];
            polarRenderer.setSeriesPaint(series, (Color) settings[2]);
            polarRenderer.seriesLinesVisible[series] = (Boolean) settings[3];
            // Widths are kept as integers in the renderer, e.g. 2.6 is stored as 3, while the
            // stroke uses the exact float.
            polarRenderer.lineWidths[series] = Math.round(width);
            // "line" gives a solid stroke; any other style is dashed with a single dash length
            // used for both dash and gap: 5 for "dash", otherwise twice the width, e.g. 4 at width
            // 2.
            polarRenderer.setSeriesStroke(series, "line".equals(settings[5]) ? new BasicStroke(width)
                : new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
                    new float[] {"dash".equals(settings[5]) ? 5.0f : 2.0f * width}, 0.0f));
            polarRenderer.seriesShapesVisible[series] = (Boolean) settings[6];
            polarRenderer.seriesFilled[series] = (Boolean) settings[7];
            polarRenderer.shapeSizes[series] = (Double) settings[8];
        }
    }

    /**
     * Opens an empty frame; data is then loaded through the File menu.
     */
    public static void main(String[] args) {
        SParamFrame frame = new SParamFrame();
        frame.pack();
        frame.setVisible(true);
    }
    
    /** 
     * Implements ChangeListener.
     */
    public final void stateChanged(ChangeEvent e) {
        Object source = e.getSource();

        if (source == frequencySlider && frequencies != null) { // nothing to show before a file is read
            refresh();
        }
    }
    
    /**
     * This will refresh the plot highlight and monitors.
     */
    private void refresh() {
        // Highlighted series.
        int selectedIndex = seriesCombo.getSelectedIndex();
    // Combo index and slider value pick the highlighted series and point; the plot uses them on
    // the redraw fired next.
    polarPlot.setHighlightSeries(selectedIndex);
    // Highlighted item.
    int itemIndex = frequencySlider.getValue();
    polarPlot.setHighlightItem(itemIndex);
        // Request for a repaint.
        chart.fireChartChanged();
    
    // Modify monitors.
    // Frequency.
    frequencyLabel.setText(formatter.format(frequencies[itemIndex]));
    // Reflection coefficient.
    XYSeries series = dataset.getSeries(selectedIndex);
    // The stored point is the reflection coefficient, with X as the real part and Y as the
    // imaginary part, at the slider's frequency index.
    double re = series.getX(itemIndex).doubleValue();
    double im = series.getY(itemIndex).doubleValue();
    Complex reflectionCoeff = new Complex(re, im);
    double relMag = Complex.magnitude(reflectionCoeff);
    reflectionCoeffLabel.setText(formatter.format(relMag));
    // Return loss.
    double retLoss = -20.0*Math.log(relMag)/Math.log(10);
    // Return loss is -20 log10 of the magnitude, e.g. 0.5 gives 6.0206 dB.
    returnLossLabel.setText(formatter.format(retLoss) + " dB");
    // SW ratio.
    double swRatio = (1+relMag)/(1-relMag);
    // Standing wave ratio (1+|Γ|)/(1-|Γ|), e.g. 0.5 gives 3; at magnitude 1 the divisor is zero
    // and the double result is infinite.
    swRatioLabel.setText(formatter.format(swRatio) + " dB");
    // SW loss
    double swLoss = (1+swRatio*swRatio)/2/swRatio;
    // e.g. a ratio of 3 gives (1+9)/2/3 = 1.6666667.
    swLossLabel.setText(formatter.format(swLoss));
    // Reflection loss.
    double reflectLoss = -10.0*Math.log(1-relMag*relMag)/Math.log(10);
    // Reflection loss -10 log10(1-|Γ|²), e.g. 0.5 gives 1.2493874 dB.
    reflectionLossLabel.setText(formatter.format(reflectLoss) + " dB");
    // Maximum transducer power gain.
    double mtpg= 1+relMag;
    // One plus the magnitude, e.g. 1.5 for 0.5.
    maxTransLabel.setText(formatter.format(mtpg));
    // Impedance: 50 * (1 + Gamma) / (1 - Gamma).
    Complex one = new Complex(1.);
    Complex numerator = Complex.add(one, reflectionCoeff);
    Complex denominator = Complex.subtract(one, reflectionCoeff);
    // Impedance relative to 50 ohms, e.g. Γ = 0.5 gives 50 x 1.5 / 0.5 = 150.
    Complex impedance = Complex.divide(numerator, denominator)
                .multiply(50.);
    reImpedanceLabel.setText(formatter.format(impedance.getReal()));
    imImpedanceLabel.setText(formatter.format(impedance.getImaginary()));
    // Admittance.
    Complex admittance = Complex.divide(one, impedance);
    // Admittance is the complex reciprocal of the impedance, e.g. 1/150 = 0.0066667.
    reAdmittanceLabel.setText(formatter.format(admittance.getReal()));
    imAdmittanceLabel.setText(formatter.format(admittance.getImaginary()));
    }

}
