/*
 * Stand-in for PtPlot's ptolemy.plot.PlotPoint (PtPlot is served by no registry):
 * one point of a dataset, with only the fields this project uses.
 */
package ptolemy.plot;

public class PlotPoint {
    public double x, y, yLowEB, yHighEB;
    public boolean errorBar, connected;
}
