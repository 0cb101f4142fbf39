/*
 * Stand-in for mjo.core.MjoGraph (the mjo plotting library is served by no registry):
 * a frame that plots the series as lines with JFreeChart.
 */
package mjo.core;

import javax.swing.JFrame;
import mjo.core.data.MjoXYSeries2;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeriesCollection;

public class MjoGraph extends JFrame {

    private MjoGraph(String title, ChartPanel panel) {
        super(title);
        setContentPane(panel);
    }

    public static MjoGraph launchNewFrame(String title, String xLabel, String yLabel, MjoXYSeries2[] series) {
        XYSeriesCollection data = new XYSeriesCollection();
        for (int i = 0; i < series.length; i++) data.addSeries(series[i]);
        return new MjoGraph(title, new ChartPanel(ChartFactory.createXYLineChart(title, xLabel, yLabel, data,
            PlotOrientation.VERTICAL, true, true, false)));
    }
}
