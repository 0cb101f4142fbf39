/*
 * Stand-in for PtPlot's ptolemy.plot.PlotFormatter (PtPlot is served by no registry):
 * a modal dialog that edits a plot's title, axis labels and x and y ranges, and applies them.
 */
package ptolemy.plot;

import java.awt.GridLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PlotFormatter {
    private Plot plot;

    public PlotFormatter(Plot plot) {
        this.plot = plot;
    }

    /** Shows the dialog; OK applies what it holds to the plot. */
    public void openModal() {
        double[] r = plot.shownRange();
        String[] names = {"Title", "X Label", "Y Label", "X Min", "X Max", "Y Min", "Y Max"};
        String[] values = {plot.getTitle(), plot.getXLabel(), plot.getYLabel(),
            "" + r[0], "" + r[1], "" + r[2], "" + r[3]};
        JPanel panel = new JPanel(new GridLayout(names.length, 2, 4, 4));
        JTextField[] fields = new JTextField[names.length];
        for (int i = 0; i < names.length; i++) {
            panel.add(new JLabel(names[i]));
            panel.add(fields[i] = new JTextField(values[i], 20));
        }
        int answer = JOptionPane.showConfirmDialog(plot, panel, "Set plot format",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer != JOptionPane.OK_OPTION) return;
        plot.setTitle(fields[0].getText());
        plot.setXLabel(fields[1].getText());
        plot.setYLabel(fields[2].getText());
        double[] range = new double[4];
        for (int i = 0; i < 4; i++) range[i] = Double.parseDouble(fields[3 + i].getText().trim());
        plot.range = range;
        plot.repaint();
    }
}
