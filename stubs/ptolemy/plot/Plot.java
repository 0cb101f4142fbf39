/*
 * Stand-in for PtPlot's ptolemy.plot.Plot (PtPlot is served by no registry): a panel
 * that draws its datasets as lines, with a title, axis labels, ticks, a grid, a legend
 * and per-dataset colours, on linear or log axes, and exports itself as EPS or as an
 * image. Only the members this project calls are here; the code is this project's own.
 */
package ptolemy.plot;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Paints the datasets held in _points as coloured polylines inside a framed area with ticks, grid
 * and legend, taking the range from shownRange, so fillPlot, resetAxes and a range set from
 * outside all act at the next repaint. paintComponent and exportImage share drawPlot, while export
 * writes its own EPS.
 */
public class Plot extends JPanel {

    /** One Vector of PlotPoint per dataset. */
    protected Vector _points = new Vector();

    private static final Color[] DEFAULT_COLORS = {Color.RED, Color.BLUE, new Color(0, 150, 0),
        Color.MAGENTA, Color.ORANGE, Color.CYAN, Color.DARK_GRAY, Color.PINK, new Color(128, 0, 128),
        new Color(128, 128, 0)};

    private Vector legends = new Vector();
    private Color[] colors = DEFAULT_COLORS.clone();
    private String title = "", xLabel = "", yLabel = "", marksStyle = "none";
    private boolean xLog = false, yLog = false, grid = true;
    private JPanel buttonPanel;
    // the range set by fillPlot or the formatter; null while the range follows the data
    double[] range;

    public Plot() {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(500, 300));
    }

    /**
     * Points are stored as given, not as logarithms. On a log axis, a point whose x or y is not
     * above zero is kept here and only skipped when drawn. PtPlot instead rejects such a point at
     * this call, with a message on standard error.
     */
    public void addPoint(int dataset, double x, double y, boolean connected) {
        while (_points.size() <= dataset) _points.addElement(new Vector());
        PlotPoint p = new PlotPoint();
        p.x = x;
        p.y = y;
        p.connected = connected;
        ((Vector) _points.elementAt(dataset)).addElement(p);
    }

    public void addLegend(int dataset, String legend) {
        while (legends.size() <= dataset) legends.addElement(null);
        legends.setElementAt(legend, dataset);
    }

    public String getLegend(int dataset) {
        return dataset < legends.size() ? (String) legends.elementAt(dataset) : null;
    }

    /** Removes all datasets; with format true also the legends, labels, colours and modes. */
    public void clear(boolean format) {
        _points = new Vector();
        range = null;
        if (format) {
            legends = new Vector();
            title = xLabel = yLabel = "";
            colors = DEFAULT_COLORS.clone();
            xLog = yLog = false;
            marksStyle = "none";
        }
        repaint();
    }

    /** Removes the points of one dataset. */
    public void clear(int dataset) {
        if (dataset >= 0 && dataset < _points.size()) _points.setElementAt(new Vector(), dataset);
        repaint();
    }

    public void setTitle(String title) { this.title = title; repaint(); }
    public String getTitle() { return title; }
    public void setXLabel(String label) { xLabel = label; repaint(); }
    public String getXLabel() { return xLabel; }
    public void setYLabel(String label) { yLabel = label; repaint(); }
    public String getYLabel() { return yLabel; }
    public void setMarksStyle(String style) { marksStyle = style; repaint(); }
    public Color[] getColors() { return colors.clone(); }
    public void setColors(Color[] colors) { this.colors = colors.clone(); repaint(); }
    public void setXLog(boolean xLog) { this.xLog = xLog; repaint(); }
    public void setYLog(boolean yLog) { this.yLog = yLog; repaint(); }
    public void setGrid(boolean grid) { this.grid = grid; repaint(); }

    /** Shows or hides the Fill and Reset buttons. */
    public void setButtons(boolean visible) {
        if (visible && buttonPanel == null) {
            buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
            buttonPanel.setOpaque(false);
            JButton fill = new JButton("Fill");
            JButton reset = new JButton("Reset");
            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (e.getActionCommand().equals("Fill")) fillPlot();
                    else resetAxes();
                }
            };
            fill.addActionListener(l);
            reset.addActionListener(l);
            buttonPanel.add(fill);
            buttonPanel.add(reset);
            add(buttonPanel, BorderLayout.NORTH);
        }
        if (buttonPanel != null) buttonPanel.setVisible(visible);
        revalidate();
    }

    /** Back to the automatic range. */
    public void resetAxes() {
        range = null;
        repaint();
    }

    /** Sets the range to that of the data. */
    public void fillPlot() {
        range = dataRange();
        repaint();
    }

    /** The range now shown: {xMin, xMax, yMin, yMax}, x and y as drawn (log10 in log mode). */
    double[] shownRange() {
        return range != null ? range.clone() : dataRange();
    }

    private double[] dataRange() {
        double[] r = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < _points.size(); i++) {
            Vector pts = (Vector) _points.elementAt(i);
            for (int j = 0; j < pts.size(); j++) {
                PlotPoint p = (PlotPoint) pts.elementAt(j);
                if (hidden(p)) continue;
                double x = xLog ? Math.log10(p.x) : p.x;
                r[0] = Math.min(r[0], x);
                r[1] = Math.max(r[1], x);
                r[2] = Math.min(r[2], y(p));
                r[3] = Math.max(r[3], y(p));
            }
        }
        if (r[0] > r[1]) return new double[] {0, 1, 0, 1};
        for (int k = 0; k < 4; k += 2) {
            if (r[k + 1] - r[k] == 0) { r[k] -= 0.5; r[k + 1] += 0.5; }
        }
        return r;
    }

    /** A point a log axis cannot show. */
    private boolean hidden(PlotPoint p) { return (xLog && p.x <= 0) || (yLog && p.y <= 0); }

    /** The y of a point as drawn. */
    private double y(PlotPoint p) { return yLog ? Math.log10(p.y) : p.y; }

    /** Line widths go through here before each segment is drawn. */
    protected void _setWidth(Graphics graphics, float width) {
        if (graphics instanceof Graphics2D) ((Graphics2D) graphics).setStroke(new BasicStroke(width));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        drawPlot(g, getWidth(), getHeight());
    }

    private void drawPlot(Graphics g, int width, int height) {
        FontMetrics fm = g.getFontMetrics();
        int left = 60, right = width - 20, top = 30 + (buttonPanel != null && buttonPanel.isVisible() ? 25 : 0);
        int bottom = height - 45;
        if (right <= left || bottom <= top) return;
        double[] r = shownRange();
        g.setColor(Color.BLACK);
        g.drawString(title, (width - fm.stringWidth(title)) / 2, top - 12);
        g.drawString(xLabel, (left + right - fm.stringWidth(xLabel)) / 2, height - 8);
        g.drawString(yLabel, 4, top - 12);
        for (int axis = 0; axis < 2; axis++) {
            double lo = r[2 * axis], hi = r[2 * axis + 1];
            double step = tickStep(hi - lo);
            for (double t = Math.ceil(lo / step) * step; t <= hi + step * 1e-9; t += step) {
                String label = (axis == 0 ? xLog : yLog) ? "1e" + format(t) : format(t);
                if (axis == 0) {
                    int x = left + (int) Math.round((t - lo) / (hi - lo) * (right - left));
                    g.setColor(Color.LIGHT_GRAY);
                    if (grid) g.drawLine(x, top, x, bottom);
                    g.setColor(Color.BLACK);
                    g.drawLine(x, bottom, x, bottom - 4);
                    g.drawString(label, x - fm.stringWidth(label) / 2, bottom + fm.getAscent() + 2);
                } else {
                    int y = bottom - (int) Math.round((t - lo) / (hi - lo) * (bottom - top));
                    g.setColor(Color.LIGHT_GRAY);
                    if (grid) g.drawLine(left, y, right, y);
                    g.setColor(Color.BLACK);
                    g.drawLine(left, y, left + 4, y);
                    g.drawString(label, left - fm.stringWidth(label) - 4, y + fm.getAscent() / 2);
                }
            }
        }
        g.setColor(Color.BLACK);
        g.drawRect(left, top, right - left, bottom - top);
        Graphics clip = g.create(left, top, right - left + 1, bottom - top + 1);
        clip.translate(-left, -top);
        for (int i = 0; i < _points.size(); i++) {
            Vector pts = (Vector) _points.elementAt(i);
            clip.setColor(colors[i % colors.length]);
            int px = 0, py = 0;
            boolean have = false;
            // The errorBar, yLowEB and yHighEB fields of PlotPoint are never read here, so no
            // error bars are drawn. PtPlot draws them for points that carry them.
            for (int j = 0; j < pts.size(); j++) {
                PlotPoint p = (PlotPoint) pts.elementAt(j);
                if (hidden(p)) { have = false; continue; }
                double x = xLog ? Math.log10(p.x) : p.x;
                int sx = left + (int) Math.round((x - r[0]) / (r[1] - r[0]) * (right - left));
                int sy = bottom - (int) Math.round((y(p) - r[2]) / (r[3] - r[2]) * (bottom - top));
                if (p.connected && have) {
                    _setWidth(clip, 1f);
                    clip.drawLine(px, py, sx, sy);
                }
                // Any style other than none gives the same 3-pixel square for every dataset. In
                // PtPlot, the various style gives each dataset its own mark shape.
                if (!marksStyle.equals("none")) clip.fillRect(sx - 1, sy - 1, 3, 3);
                px = sx;
                py = sy;
                have = true;
            }
        }
        clip.dispose();
        int ly = top + 4;
        for (int i = 0; i < legends.size(); i++) {
            String legend = (String) legends.elementAt(i);
            if (legend == null) continue;
            g.setColor(colors[i % colors.length]);
            g.fillRect(right - fm.stringWidth(legend) - 22, ly + 4, 12, 4);
            g.setColor(Color.BLACK);
            g.drawString(legend, right - fm.stringWidth(legend) - 6, ly + fm.getAscent() - 2);
            ly += fm.getHeight();
        }
    }

    private static double tickStep(double span) {
        double raw = span / 6, mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / mag;
        return (f < 1.5 ? 1 : f < 3.5 ? 2 : f < 7.5 ? 5 : 10) * mag;
    }

    private static String format(double v) {
        if (Math.abs(v) < 1e-12) return "0";
        return (Math.abs(v) >= 1e4 || Math.abs(v) < 1e-3)
            ? String.format(Locale.ROOT, "%.3g", v) : String.format(Locale.ROOT, "%.4g", v).replaceAll("\\.?0+$", "");
    }

    /** The plot drawn into an image of its current size (its preferred size when not laid out). */
    public BufferedImage exportImage() {
        int w = getWidth() > 0 ? getWidth() : getPreferredSize().width;
        int h = getHeight() > 0 ? getHeight() : getPreferredSize().height;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setFont(getFont());
        drawPlot(g, w, h);
        g.dispose();
        return image;
    }

    /** Writes the plot as Encapsulated PostScript: the frame, the title, the labels and the curves. */
    public void export(OutputStream out) {
        // The EPS always has a fixed 500 by 300 box, whatever the panel size. It holds no ticks,
        // grid, legend or marks, unlike PtPlot's export, which draws the plot as it appears on
        // screen.
        int w = 500, h = 300, left = 60, right = w - 20, top = h - 30, bottom = 45;
        double[] r = shownRange();
        PrintWriter ps = new PrintWriter(out);
        ps.println("%!PS-Adobe-3.0 EPSF-3.0");
        ps.println("%%BoundingBox: 0 0 " + w + " " + h);
        ps.println("%%Title: " + title);
        ps.println("%%EndComments");
        ps.println("/Helvetica findfont 10 scalefont setfont");
        ps.println("0 setgray " + left + " " + bottom + " " + (right - left) + " " + (top - bottom) + " rectstroke");
        ps.println((w / 2 - 3 * title.length()) + " " + (top + 12) + " moveto (" + escape(title) + ") show");
        ps.println((w / 2 - 3 * xLabel.length()) + " 10 moveto (" + escape(xLabel) + ") show");
        ps.println("5 " + (top + 12) + " moveto (" + escape(yLabel) + ") show");
        ps.println("gsave " + left + " " + bottom + " " + (right - left) + " " + (top - bottom) + " rectclip");
        for (int i = 0; i < _points.size(); i++) {
            Color c = colors[i % colors.length];
            ps.println(String.format(Locale.ROOT, "%.3f %.3f %.3f setrgbcolor 1 setlinewidth",
                c.getRed() / 255.0, c.getGreen() / 255.0, c.getBlue() / 255.0));
            Vector pts = (Vector) _points.elementAt(i);
            boolean have = false;
            for (int j = 0; j < pts.size(); j++) {
                PlotPoint p = (PlotPoint) pts.elementAt(j);
                if (hidden(p)) continue;
                double x = left + ((xLog ? Math.log10(p.x) : p.x) - r[0]) / (r[1] - r[0]) * (right - left);
                double y = bottom + (y(p) - r[2]) / (r[3] - r[2]) * (top - bottom);
                ps.println(String.format(Locale.ROOT, "%.2f %.2f %s", x, y, (p.connected && have) ? "lineto" : (have ? "stroke newpath moveto" : "newpath moveto")));
                have = true;
            }
            if (have) ps.println("stroke");
        }
        ps.println("grestore");
        ps.println("showpage");
        ps.println("%%EOF");
        ps.flush();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
}
