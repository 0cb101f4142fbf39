/*
 * Extends the Ptolemy Plot with a fixed thin drawing stroke and a plain-text dump of its data
 * sets. The stroke field is applied whenever the plot asks for a line width, and exportData walks
 * the inherited _points vectors, writing one block per data set to the named file and reporting
 * any failure in a dialog.
 */
package com.zaldavio.gui;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import ptolemy.plot.Plot;
import ptolemy.plot.PlotPoint;

public final class DataExportPlot extends Plot {
    
    /**
     * One-unit stroke with butt caps and round joins, shared by every line drawn through
     * _setWidth.
     */
    BasicStroke stroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);

    public DataExportPlot() {
        super();
    }

    /**
     * Sets the shared stroke on Java2D contexts and ignores the requested width, so every line
     * comes out one unit wide; other Graphics types are left unchanged.
     */
    protected final void _setWidth(Graphics graphics, float width) {
        if (graphics instanceof Graphics2D) {
            ((Graphics2D) graphics).setStroke(stroke);
        }
    }
    
    public final void exportData(String fileName) {
        try {
            PrintWriter writer = new PrintWriter(new FileWriter (fileName));
            for (int i = 0; i < _points.size(); i++) {
                // Output the legend if there is one.
                String legend;
                if ((legend =  getLegend(i)) != null) {
                    // A legend opens the block with a header that also names the column layout.
                    writer.println("[BEGIN " + getLegend(i) + " X Y Ylow Yhigh]");
                }
                // Points.
                Vector pts = (Vector) _points.elementAt(i);
                for (int j = 0; j < pts.size(); j++) {
                    PlotPoint point = (PlotPoint)pts.elementAt(j);
                    // Each point becomes one line of x and y, extended by the low and high
                    // error-bar ends only when the point has an error bar, e.g. "2.0 3.5 3.0 4.0".
                    writer.print(point.x + " " + point.y);
                    if (point.errorBar) {
                        writer.print(" " + point.yLowEB + " " + point.yHighEB);
                    }
                    writer.println();
                }
                // Output end data marker, for the begin marker of a legend.
                if (legend != null) writer.println("[END "+ getLegend(i)+"]");
                // Always true inside the loop, so a blank line follows every data set.
                if (_points.size() > 0) writer.println();
            }
            writer.close();
        } catch (Exception e) {
            javax.swing.JOptionPane.showMessageDialog(this, "Error exporting " + fileName + ": " + e.toString(),
                "Export Text", javax.swing.JOptionPane.ERROR_MESSAGE);
        } 
    }
}
