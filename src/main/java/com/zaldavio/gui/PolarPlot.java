/*
 * Draws a JFreeChart plot in unit-disc coordinates: a grid of tangent circles and arcs, each
 * dataset series as a polyline, and an optional box of annotation text. draw trims the plot area
 * by its insets. When a renderer is set, it then clips to that data area and has PolarRenderer
 * draw the arcs (drawAxes), the circles (drawCircles) and every series, in that order, before
 * restoring the clip and composite. The plot and renderer refer to each other: setRenderer and
 * clone call setPlot so the renderer can reach the dataset and drawing supplier. Values reach
 * pixels through polarToPoint and toPixelCoordinate, which agree while zoomFactor is 1. Grid
 * paints and show flags are static, so they apply to every instance at once.
 */
package com.zaldavio.gui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.event.RendererChangeListener;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.Zoomable;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.ObjectUtilities;
import org.jfree.util.PaintUtilities;

public final class PolarPlot extends Plot implements RendererChangeListener, Zoomable {

    /**
     * Multiplier on the pixel scale in toPixelCoordinate, which places the grid; polarToPoint,
     * which places series points, does not read it.
     */
    private double zoomFactor = 1.0D;
    /**
     * Width of solidStroke, the default stroke for both grid kinds.
     */
    private static float lineWidth = 0.5F;
    private static float[] dashPattern = new float[]{5F};
    private static float[] dotPattern = new float[]{1.0F};
    private static Stroke solidStroke;
    private static Stroke defaultGridStroke;
    /**
     * Static, so shared by every plot; PolarRenderer reads these on each grid draw, so one setter
     * call changes the next repaint of all plots.
     */
    private static Paint positiveGridPaint;
    private static Paint negativeGridPaint;
    private static boolean showPositiveGrid;
    private static boolean showNegativeGrid;
    private static Paint defaultOutlinePaint;
    private XYDataset dataset;
    private PolarRenderer renderer;
    private boolean outlineVisible;
    private Font font;
    private transient Paint foregroundPaint;
    private boolean positiveGridVisible;
    private transient Stroke positiveGridStroke;
    private transient Paint positivePaint;
    private boolean negativeGridVisible;
    private transient Stroke negativeGridStroke;
    private transient Paint negativePaint;
    /**
     * Raw list that only ever receives Strings, through addAnnotation; drawAnnotationBox draws
     * them bottom-right in insertion order.
     */
    private List annotations;
    private static ResourceBundle localizationResources;

    static {
        solidStroke = new BasicStroke(lineWidth);
        defaultGridStroke = solidStroke;
        positiveGridPaint = Color.LIGHT_GRAY;
        negativeGridPaint = Color.CYAN;
        showPositiveGrid = true;
        showNegativeGrid = true;
        defaultOutlinePaint = Color.gray;
        localizationResources = ResourceBundle.getBundle("org.jfree.chart.plot.LocalizationBundle");
    }

    /**
     * Constructs a new polar plot.
     */
    public PolarPlot() {
        // Starts with no dataset and no renderer, so draw paints only background, outline and
        // annotations until setRenderer is called.
        this(null, null);
    }

    /**
     * Registers as listener on a non-null dataset and renderer and links the renderer back to this
     * plot; both grid kinds start visible with the default solid stroke and gray paint.
     */
    private PolarPlot(XYDataset xydataset, PolarRenderer polarrenderer) {
        outlineVisible = true;
        font = new Font("SansSerif", Font.PLAIN, 12);
        foregroundPaint = Color.black;
        annotations = new ArrayList();
        dataset = xydataset;

        if (dataset != null) {
            dataset.addChangeListener(this);
        }

        renderer = polarrenderer;

        if (renderer != null) {
            renderer.setPlot(this);
            renderer.addChangeListener(this);
        }

        positiveGridVisible = true;
        positiveGridStroke = defaultGridStroke;
        positivePaint = defaultOutlinePaint;
        negativeGridVisible = true;
        negativeGridStroke = defaultGridStroke;
        negativePaint = defaultOutlinePaint;
    }

    /**
     * PolarRenderer reads these at every draw to choose between the family tangent at (1, 0)
     * (positive) and the one tangent at (-1, 0) (negative).
     */
    public static boolean isShowNegativeGrid() {
        return showNegativeGrid;
    }

    public static void setShowNegativeGrid(boolean flag) {
        showNegativeGrid = flag;
    }

    public static boolean isShowPositiveGrid() {
        return showPositiveGrid;
    }

    public static void setShowPositiveGrid(boolean flag) {
        showPositiveGrid = flag;
    }

    public static Paint getNegativeGridPaint() {
        return negativeGridPaint;
    }

    public static Paint getPositiveGridPaint() {
        return positiveGridPaint;
    }

    /**
     * Accepts duplicates and fires a PlotChangeEvent so listening charts repaint with the new line
     * at the bottom of the box.
     */
    public final void addAnnotation(String s) {
        annotations.add(s);
        notifyListeners(new PlotChangeEvent(this));
    }

    public final String getPlotType() {
        return localizationResources.getString("XY_Plot");
    }

    public final XYDataset getDataset() {
        return dataset;
    }

    /**
     * Sets the dataset for the plot, replacing the existing dataset, if there is one.
     * @param xydataset Dataset
     */
    public final void setDataset(XYDataset xydataset) {
        // Detaches from the old dataset before attaching to the new one so the plot never listens
        // to both. With null, a plot that has a renderer shows the no-data message. The closing
        // datasetChanged call triggers the repaint through the parent plot or Plot.
        if (dataset != null)
            dataset.removeChangeListener(this);
        dataset = xydataset;
        if (dataset != null) {
            setDatasetGroup(dataset.getGroup());
            dataset.addChangeListener(this);
        }
        DatasetChangeEvent datasetchangeevent = new DatasetChangeEvent(this, dataset);
        datasetChanged(datasetchangeevent);
    }

    /**
     * Sets the renderer for the plot (replaces the existing renderer, if there is one).
     * @param polarrenderer
     */
    public final void setRenderer(PolarRenderer polarrenderer) {
        // setPlot must run before drawing because the renderer reaches the dataset and drawing
        // supplier through its plot field; null removes the renderer, and draw then skips grid and
        // series.
        if (renderer != null)
            renderer.removeChangeListener(this);
        renderer = polarrenderer;
        if (renderer != null) {
            renderer.setPlot(this);
            renderer.addChangeListener(this);
        }
        notifyListeners(new PlotChangeEvent(this));
    }

    public final Font getFont() {
        return font;
    }

    public final Stroke getPositiveGridStroke() {
        return positiveGridStroke;
    }

    /**
     * draw reads this only to skip the arcs when it is null; arc colours come from
     * getPositiveGridPaint.
     */
    public final void setPositivePaint(Paint paint) {
        positivePaint = paint;
        notifyListeners(new PlotChangeEvent(this));
    }

    public final Stroke getNegativeGridStroke() {
        return negativeGridStroke;
    }

    /**
     * As with setPositivePaint, a null here makes draw skip drawCircles.
     */
    public final void setNegativePaint(Paint paint) {
        negativePaint = paint;
        notifyListeners(new PlotChangeEvent(this));
    }

    public final void draw(Graphics2D graphics2d, Rectangle2D rectangle2d, Point2D point2d,
                           PlotState plotstate, PlotRenderingInfo plotrenderinginfo) {
        // Areas of 10 px or less in either direction draw nothing at all, not even background or
        // outline.
        boolean tooNarrow = rectangle2d.getWidth() <= 10D;
        boolean tooShort = rectangle2d.getHeight() <= 10D;
        if (tooNarrow || tooShort)
            return;
        if (plotrenderinginfo != null)
            plotrenderinginfo.setPlotArea(rectangle2d);
        RectangleInsets rectangleinsets = getInsets();
        // trim shrinks rectangle2d in place, so every later step works inside the insets.
        rectangleinsets.trim(rectangle2d);
        if (plotrenderinginfo != null)
            plotrenderinginfo.setDataArea(rectangle2d);
        drawBackground(graphics2d, rectangle2d);
        if (renderer != null) {
            // Clip and composite are saved so grid and series are clipped to the data area and
            // drawn with the foreground alpha, then restored before the outline and annotations.
            Shape shape = graphics2d.getClip();
            Composite composite = graphics2d.getComposite();
            graphics2d.clip(rectangle2d);
            graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getForegroundAlpha()));
            // Arcs come before circles and both before the series, so series lines sit on top of
            // the grid.
            if (positiveGridVisible) {
                if (positiveGridStroke != null && positivePaint != null)
                    renderer.drawAxes(graphics2d, this, rectangle2d);
            }
            if (negativeGridVisible) {
                if (negativeGridStroke != null && negativePaint != null)
                    renderer.drawCircles(graphics2d, this, rectangle2d);
            }
            drawRenderer(graphics2d, rectangle2d, plotrenderinginfo);
            graphics2d.setClip(shape);
            graphics2d.setComposite(composite);
        }
        drawOutline(graphics2d, rectangle2d);
        drawAnnotationBox(graphics2d, rectangle2d);
    }

    private void drawAnnotationBox(Graphics2D graphics2d, Rectangle2D rectangle) {
        if (annotations.isEmpty())
            return;
        graphics2d.setColor(Color.black);
        double maxWidth = 0.0D;
        double totalHeight = 0.0D;
        for (String annotation : (List<String>) annotations) {
            Rectangle2D textBounds = TextUtilities.getTextBounds(annotation, graphics2d, graphics2d.getFontMetrics());
            maxWidth = Math.max(maxWidth, textBounds.getWidth());
            totalHeight += textBounds.getHeight();
        }

        maxWidth += 14D;
        totalHeight += 7D;
        double boxX = rectangle.getMaxX() - maxWidth;
        double boxY = rectangle.getMaxY() - totalHeight;
        graphics2d.drawRect((int) boxX, (int) boxY, (int) maxWidth, (int) totalHeight);
        boxX += 7D;
        // Advances by each line's height before drawing because drawString places the baseline,
        // not the top.
        for (String annotation : (List<String>) annotations) {
            boxY += TextUtilities.getTextBounds(annotation, graphics2d, graphics2d.getFontMetrics()).getHeight();
            graphics2d.drawString(annotation, (int) boxX, (int) boxY);
        }

    }

    private void drawRenderer(Graphics2D graphics2d, Rectangle2D rectangle2d, PlotRenderingInfo plotrenderinginfo) {
        // A null or empty dataset gets Plot's no-data message instead of series.
        if (!DatasetUtilities.isEmptyOrNull(dataset)) {
            int series = dataset.getSeriesCount();
            for (int i = 0; i < series; i++)
                renderer.drawSeries(graphics2d, rectangle2d, this, dataset, i);
        } else {
            drawNoDataMessage(graphics2d, rectangle2d);
        }
    }

    public final void zoom(double v) {
    }

    /**
     * Receives notification of a dataset change.
     * @param eventAxis Information about the event that triggered the notification.
     */
    public final void datasetChanged(DatasetChangeEvent eventAxis) {
        // Inside a combined plot the event goes to the parent so the parent refreshes; a
        // standalone plot lets Plot handle it.
        if (getParent() != null)
            getParent().datasetChanged(eventAxis);
        else
            super.datasetChanged(eventAxis);
    }

    /**
     * Receives notification of a change to the plot's renderer.
     * @param eventRenderer
     */
    public final void rendererChanged(RendererChangeEvent eventRenderer) {
        notifyListeners(new PlotChangeEvent(this));
    }

    /**
     * Returns the legend items for the plot.  It is up to the renderer to provide
     * the legend items.
     * @return The legend items.
     */
    public final LegendItemCollection getLegendItems() {
        // Empty when dataset or renderer is missing; otherwise one renderer-built item per series,
        // in series order.
        LegendItemCollection legenditemcollection = new LegendItemCollection();
        if (dataset == null || renderer == null) {
            return legenditemcollection;
        } else {
            int series = dataset.getSeriesCount();
            for (int i = 0; i < series; i++)
                legenditemcollection.add(renderer.createLegendItem(i));

            return legenditemcollection;
        }
    }

    /**
     * Tests the plot for equality with an object.
     * @param obj the object
     */
    public final boolean equals(Object obj) {
        // Compares renderer, visibility flags, font, paints, strokes and the annotation list
        // (order matters), then defers to Plot for its own fields.
        if (obj == this)
            return true;
        if (!(obj instanceof PolarPlot))
            return false;
        PolarPlot polarplot = (PolarPlot) obj;
        if (!ObjectUtilities.equal(renderer, polarplot.renderer))
            return false;
        if (positiveGridVisible != polarplot.positiveGridVisible)
            return false;
        if (outlineVisible != polarplot.outlineVisible)
            return false;
        if (!font.equals(polarplot.font))
            return false;
        if (!PaintUtilities.equal(foregroundPaint, polarplot.foregroundPaint))
            return false;
        if (!ObjectUtilities.equal(positiveGridStroke, polarplot.positiveGridStroke))
            return false;
        if (!PaintUtilities.equal(positivePaint, polarplot.positivePaint))
            return false;
        if (negativeGridVisible != polarplot.negativeGridVisible)
            return false;
        if (!ObjectUtilities.equal(negativeGridStroke, polarplot.negativeGridStroke))
            return false;
        if (!PaintUtilities.equal(negativePaint, polarplot.negativePaint))
            return false;
        if (!annotations.equals(polarplot.annotations))
            return false;
        return super.equals(obj);
    }

    /**
     * Returns a clone of the plot.
     * @return a clone of the plot
     */
    public final Object clone() throws CloneNotSupportedException
    {
        // super.clone copies fields shallowly, so the clone shares the dataset and must register
        // itself as a listener. The renderer is cloned and pointed at the copy so the two plots
        // don't draw through one renderer. The annotation list is copied so adding to one leaves
        // the other unchanged.
        PolarPlot polarplot = (PolarPlot) super.clone();
        if (polarplot.dataset != null)
            polarplot.dataset.addChangeListener(polarplot);

        if (renderer != null) {
            polarplot.renderer = (PolarRenderer) ObjectUtilities.clone(renderer);
            polarplot.renderer.setPlot(polarplot);
            polarplot.renderer.addChangeListener(polarplot);
        }

        polarplot.annotations = new ArrayList(annotations);
        return polarplot;
    }

    public final void zoomDomainAxes(double factor, PlotRenderingInfo plotrenderinginfo, Point2D point2d) {
        // Each zoom entry point prints a tag to standard output and forwards a single factor to
        // zoom.
        System.out.println("zoom [A]");
        zoom(factor);
    }

    public final void zoomDomainAxes(double factor, PlotRenderingInfo plotrenderinginfo, Point2D point2d,
                                     boolean useAnchor) {
        System.out.println("zoom [B]");
        zoom(factor);
    }

    public final void zoomDomainAxes(double lowerPercent, double upperPercent, PlotRenderingInfo plotrenderinginfo, Point2D point2d) {
        System.out.println("zoom [C]");
        // The percent form reduces the range to its midpoint; 0.2 and 0.6 give 0.4.
        zoom((upperPercent + lowerPercent) / 2D);
    }

    public final void zoomRangeAxes(double factor, PlotRenderingInfo plotrenderinginfo, Point2D point2d) {
        zoom(factor);
        System.out.println("zoom [D]");
    }

    public final void zoomRangeAxes(double factor, PlotRenderingInfo plotrenderinginfo, Point2D point2d,
                                    boolean useAnchor) {
        System.out.println("zoom [E]");
        zoom(factor);
    }

    public final void zoomRangeAxes(double lowerPercent, double upperPercent, PlotRenderingInfo plotrenderinginfo, Point2D point2d) {
        zoom((upperPercent + lowerPercent) / 2D);
    }

    /**
     * Both report false, which tells chart panels not to offer zooming on this plot.
     */
    public final boolean isDomainZoomable() {
        return false;
    }

    public final boolean isRangeZoomable() {
        return false;
    }

    public final PlotOrientation getOrientation() {
        return PlotOrientation.HORIZONTAL;
    }

    /**
     * Fits radius 1 into the smaller dimension after a 40 px margin, with 2.1 units across leaving
     * 0.05 spare on each side. It centres the origin, flips y so positive values go up, and rounds
     * by adding 0.5 before truncating. In a 250 x 250 area at the origin the scale is (250-40)/2.1
     * = 100, so (1, 0) maps to (225, 125) and (0, 1) to (125, 25).
     */
    public static Point polarToPoint(double x, double y, Rectangle2D rectangle) {
        double minX = rectangle.getMinX();
        double maxX = rectangle.getMaxX();
        double minY = rectangle.getMinY();
        double maxY = rectangle.getMaxY();
        double scale = Math.min((maxX - minX - 40D) / 2.1D, (maxY - minY - 40D) / 2.1D);
        return new Point((int) (0.5D + scale * x + (minX + maxX) / 2D), (int) (0.5D + scale
                * (0.0D - y) + (minY + maxY) / 2D));
    }

    /**
     * Same mapping as polarToPoint for one axis, since min(w, h) - 40 equals min(w-40, h-40), but
     * multiplied by zoomFactor. horizontal selects x; otherwise the value is taken as y and
     * flipped. The grid drawn with this lines up with series drawn by polarToPoint while
     * zoomFactor is 1.
     */
    public final int toPixelCoordinate(boolean horizontal, double value, Rectangle2D rectangle) {
        double minX = rectangle.getMinX();
        double maxX = rectangle.getMaxX();
        double minY = rectangle.getMinY();
        double maxY = rectangle.getMaxY();
        double size = Math.min(maxX - minX, maxY - minY);
        double scaleX = zoomFactor * (size - 40D) / 2.1D;
        double scaleY = zoomFactor * (size - 40D) / 2.1D;
        if (horizontal)
            return (int) (0.5D + scaleX * value + (minX + maxX) / 2D);
        else
            return (int) (0.5D + scaleY * (0.0D - value) + (minY + maxY) / 2D);
    }

    public final void setHighlightSeries(int series)
    {
        // Needs a renderer; with none set this throws NullPointerException. The renderer draws a
        // marker only for the item matching both highlightSeries and highlightItem.
        renderer.highlightSeries = series;
    }

    public final void setHighlightItem(int item)
    {
        renderer.highlightItem = item;
    }
}
