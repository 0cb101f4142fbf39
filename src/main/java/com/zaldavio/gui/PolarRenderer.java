/*
 * Draws, for PolarPlot, two families of grid circles and two families of grid arcs in unit-disc
 * coordinates, plus each series as a polyline with a marker on one highlighted item.
 * PolarPlot.draw calls drawAxes, then drawCircles, then drawSeries per series, and each maps
 * values through the plot's coordinate functions. Per-series settings live in ten-slot arrays
 * indexed by series modulo the array length, so series 10 reuses slot 0. The plot field, set
 * through setPlot, gives legend items their dataset and gives AbstractRenderer a drawing supplier.
 */
package com.zaldavio.gui;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.LegendItem;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.util.BooleanList;
import org.jfree.util.ShapeUtilities;

public final class PolarRenderer extends AbstractRenderer {

    /**
     * Set by PolarPlot; while null, createLegendItem and getDrawingSupplier both return null.
     */
    private PolarPlot plot;
    private BooleanList seriesVisible;
    /**
     * Package-private so PolarPlot.setHighlightSeries and setHighlightItem can write them; both
     * start at 0, so item 0 of series 0 gets the marker until changed.
     */
    int highlightSeries = 0;
    int highlightItem = 0;
    /**
     * Right-hand circle family: each value r gives a circle on the horizontal axis centred at
     * r/(1+r) with radius 1/(1+r), so 0 is the unit circle and larger values shrink toward (1, 0).
     */
    double[] positiveCircleValues = new double[]{0.0D, 0.2D, 0.5D, 1.0D, 2D, 5.0D};
    /**
     * Right-hand arcs: each nonzero x gives a circle centred at (1, 1/x) with radius 1/|x|,
     * tangent to the horizontal axis at (1, 0); 0 gives the horizontal diameter. Negative values
     * mirror positive ones below the axis.
     */
    double[] positiveArcValues = new double[]{-5D, -2D, -1.0D, -0.5D, -0.2D, 0.0D, 0.2D,
            0.5D, 1.0D, 2D, 5D};
    /**
     * Left-hand mirrors of the two sets above: circles tangent at (-1, 0) and arcs centred at (-1,
     * -1/x).
     */
    double[] negativeCircleValues = new double[]{0.0D, 0.2D, 0.5D, 1.0D, 2D, 5D};
    double[] negativeArcValues = new double[]{-5D, -2D, -1.0D, -0.5D, -0.2D, 0.0D, 0.2D,
            0.5D, 1.0D, 2D, 5D};
    /**
     * Overwritten from PolarPlot's static flags on every drawAxes and drawCircles call, so values
     * set directly do not last.
     */
    boolean showPositive = true;
    boolean showNegative = true;
    /**
     * Ten slots per setting, filled with defaults in the constructor; lookups use series modulo
     * the length.
     */
    int lineWidths[];
    private Shape seriesShapes[];
    double shapeSizes[];
    private int defaultLineWidth;
    private double defaultShapeSize;
    boolean seriesLinesVisible[];
    boolean seriesShapesVisible[];
    boolean seriesFilled[];

    /**
     * Creates a new instance.
     */
    public PolarRenderer() {
        lineWidths = new int[10];
        seriesShapes = new Shape[10];
        shapeSizes = new double[10];
        seriesLinesVisible = new boolean[10];
        seriesShapesVisible = new boolean[10];
        seriesFilled = new boolean[10];
        seriesVisible = new BooleanList();
        defaultLineWidth = 1;
        defaultShapeSize = 6D;
        for (int i = 0; i < 10; i++) {
            lineWidths[i] = defaultLineWidth;
            shapeSizes[i] = defaultShapeSize;
            seriesLinesVisible[i] = true;
            seriesShapesVisible[i] = true;
            seriesFilled[i] = true;
        }

        // initShapes replaces the seriesShapes and shapeSizes arrays allocated above, refilling
        // sizes with 6 and the shape slots with ten distinct markers.
        initShapes(defaultShapeSize);
    }

    /**
     * Sets the plot this renderer draws for.
     * @param plot
     */
    public final void setPlot(PolarPlot plot) {
        this.plot = plot;
    }

    /**
     * Borrows the plot's supplier so AbstractRenderer's series paint and stroke lookups can take
     * defaults from it.
     */
    public final DrawingSupplier getDrawingSupplier() {
        DrawingSupplier drawingsupplier = null;
        if (plot != null) {
            drawingsupplier = plot.getDrawingSupplier();
        }
        return drawingsupplier;
    }

    /**
     * Draws one data series
     * @param graphics2d Graphics
     * @param rectangle2d dimensions
     * @param polarplot Plot
     * @param xydataset Dataset
     * @param series Number of the series in the data set
     */
    public final void drawSeries(Graphics2D graphics2d, Rectangle2D rectangle2d, PolarPlot polarplot,
                                 XYDataset xydataset, int series) {
        // Per-series paint and stroke come from AbstractRenderer's lookups, so the polyline uses
        // the series colour and stroke.
        graphics2d.setPaint(lookupSeriesPaint(series));
        graphics2d.setStroke(lookupSeriesStroke(series));
        Polygon polygon = new Polygon();
        // An empty series gives zero-length arrays, and drawPolyline then draws nothing.
        int len = xydataset.getItemCount(series);
        int pointX[] = new int[len];
        int pointY[] = new int[len];
        for (int item = 0; item < len; item++) {
            double xValue = xydataset.getXValue(series, item);
            double yValue = xydataset.getYValue(series, item);
            // The static polarToPoint does not apply the plot's zoomFactor.
            Point point = PolarPlot.polarToPoint(xValue, yValue, rectangle2d);
            pointX[item] = point.x;
            pointY[item] = point.y;
            polygon.addPoint(point.x, point.y);
            // Markers are built around the origin, so translating by the point centres them on it;
            // only the highlighted item's marker is drawn, as an outline.
            Shape shape = seriesShapes[series % seriesShapes.length];
            shape = ShapeUtilities.createTranslatedShape(shape, point.x, point.y);
            if (series == highlightSeries && item == highlightItem) {
                graphics2d.draw(shape);
            }
        }

        // Series 12, for example, reads slot 2.
        if (seriesLinesVisible[series % seriesLinesVisible.length]) {
            graphics2d.drawPolyline(pointX, pointY, len);
        }
    }

    /**
     * Draws the grid arcs and their labels
     * @param graphics2d
     * @param polarplot
     * @param rectangle2d
     */
    public final void drawAxes(Graphics2D graphics2d, PolarPlot polarplot, Rectangle2D rectangle2d) {
        // Labels use the plot font, and every arc of both families uses the positive grid stroke;
        // the static show flags decide which families appear.
        graphics2d.setFont(polarplot.getFont());
        graphics2d.setStroke(polarplot.getPositiveGridStroke());
        showPositive = PolarPlot.isShowPositiveGrid();
        showNegative = PolarPlot.isShowNegativeGrid();
        if (showPositive) {
            graphics2d.setPaint(PolarPlot.getPositiveGridPaint());
            for (int i = 0; i < positiveArcValues.length; i++) {
                String label = String.valueOf(positiveArcValues[i]);
                // Zero would divide by zero below; it stands for the horizontal diameter from (-1,
                // 0) to (1, 0), labelled just left of its left end.
                if (positiveArcValues[i] == 0.0D) {
                    int x1 = polarplot.toPixelCoordinate(true, 1.0D,
                            rectangle2d);
                    int y1 = polarplot.toPixelCoordinate(false, 0.0D,
                            rectangle2d);
                    int x2 = polarplot.toPixelCoordinate(true, -1D,
                            rectangle2d);
                    int y2 = polarplot.toPixelCoordinate(false, 0.0D,
                            rectangle2d);
                    graphics2d.drawLine(x1, y1, x2, y2);
                    graphics2d.drawString(label,
                            (x2 - graphics2d.getFontMetrics().stringWidth(label)) - 4,
                            y2);
                } else {
                    // The angles keep only the part of the circle inside the unit circle, between
                    // (1, 0) and its second crossing.
                    double center = 1.0D / positiveArcValues[i];
                    double radius = 1.0D / Math.abs(positiveArcValues[i]);
                    double startAngle;
                    double endAngle;
                    // For x = 1 the centre is (1, 1), the start angle is pi/2 + 2*atan(1) = pi and
                    // the end is 3pi/2. The arc runs from (0, 1) down to (1, 0), and the label
                    // lands on (0, 1), right-aligned 2 px above.
                    if (positiveArcValues[i] > 0.0D) {
                        startAngle = Math.PI / 2 + 2D * Math
                                .atan(1.0D / positiveArcValues[i]);
                        endAngle = 3 * Math.PI / 2;
                        double labelX = 1.0D + Math.cos(startAngle) / positiveArcValues[i];
                        double labelY = 1.0D / positiveArcValues[i] + Math.sin(startAngle) / positiveArcValues[i];
                        int labelPixelX = polarplot.toPixelCoordinate(true, labelX,
                                rectangle2d);
                        int labelPixelY = polarplot.toPixelCoordinate(
                                false, labelY, rectangle2d);
                        graphics2d.drawString(label,
                                labelPixelX - graphics2d.getFontMetrics().stringWidth(label),
                                labelPixelY - 2);
                    } else {
                        // For x = -1 the centre is (1, -1) and the arc runs from pi/2 at (1, 0) to
                        // 3pi/2 - pi/2 = pi at (0, -1). The label sits at that end, shifted down
                        // one font height so it falls below the point.
                        startAngle = Math.PI / 2;
                        endAngle = 3 * Math.PI / 2 - 2D * Math
                                .atan(-1D / positiveArcValues[i]);
                        double labelX = 1.0D - Math.cos(endAngle) / positiveArcValues[i];
                        double labelY = 1.0D / positiveArcValues[i] - Math.sin(endAngle) / positiveArcValues[i];
                        int labelPixelX = polarplot.toPixelCoordinate(true, labelX,
                                rectangle2d);
                        int labelPixelY = polarplot.toPixelCoordinate(
                                false, labelY, rectangle2d);
                        graphics2d.drawString(
                                label,
                                labelPixelX - graphics2d.getFontMetrics().stringWidth(label),
                                (labelPixelY + graphics2d.getFontMetrics().getHeight()) - 2);
                    }
                    // The box runs from 1 - r to 1 + r in x and from centre + r down to centre - r
                    // in y, with top listed first because y is flipped. drawArc measures angles
                    // counter-clockwise from 3 o'clock, which after the flip matches the math
                    // angles, so radians pass through toDegrees unchanged.
                    int arcX = polarplot.toPixelCoordinate(true, 1.0D - radius,
                            rectangle2d);
                    int arcY = polarplot.toPixelCoordinate(false, center + radius,
                            rectangle2d);
                    graphics2d.drawArc(
                            arcX,
                            arcY,
                            polarplot.toPixelCoordinate(true, radius + 1.0D,
                                    rectangle2d) - arcX,
                            polarplot.toPixelCoordinate(false, center - radius,
                                    rectangle2d) - arcY, toDegrees(startAngle),
                            toDegrees(endAngle - startAngle));
                }
            }

        }
        // Repeats the steps above mirrored about the vertical axis; the zero line is labelled just
        // left of its right end at (1, 0).
        if (showNegative) {
            graphics2d.setPaint(PolarPlot.getNegativeGridPaint());
            for (int i = 0; i < negativeArcValues.length; i++) {
                String label = String.valueOf(negativeArcValues[i]);
                if (negativeArcValues[i] == 0.0D) {
                    int x1 = polarplot.toPixelCoordinate(true, 1.0D,
                            rectangle2d);
                    int y1 = polarplot.toPixelCoordinate(false, 0.0D,
                            rectangle2d);
                    int x2 = polarplot.toPixelCoordinate(true, -1D,
                            rectangle2d);
                    int y2 = polarplot.toPixelCoordinate(false, 0.0D,
                            rectangle2d);
                    graphics2d.drawLine(x1, y1, x2, y2);
                    graphics2d.drawString(label,
                            (x1 - graphics2d.getFontMetrics().stringWidth(label)) - 4,
                            y1);
                } else {
                    double center = -1D / negativeArcValues[i];
                    double radius = 1.0D / Math.abs(negativeArcValues[i]);
                    double startAngle = 0.0D;
                    double endAngle = 0.0D;
                    // For x = 1 the centre is (-1, -1), the start is 3pi/2 + 2*atan(1) = 2pi and
                    // the end is 5pi/2. The arc runs from (0, -1) to (-1, 0), and the label sits
                    // at (0, -1).
                    if (negativeArcValues[i] > 0.0D) {
                        startAngle = 3 * Math.PI / 2 - 2D * Math
                                .atan(-1D / negativeArcValues[i]);
                        endAngle = 5 * Math.PI / 2;
                        double labelX = -1D + Math.cos(startAngle) / negativeArcValues[i];
                        double labelY = -1D / negativeArcValues[i] + Math.sin(startAngle) / negativeArcValues[i];
                        int labelPixelX = polarplot.toPixelCoordinate(true, labelX,
                                rectangle2d);
                        int labelPixelY = polarplot.toPixelCoordinate(
                                false, labelY, rectangle2d);
                        graphics2d.drawString(label,
                                labelPixelX - graphics2d.getFontMetrics().stringWidth(label),
                                labelPixelY - 2);
                    } else {
                        // For x = -1 the centre is (-1, 1) and the arc runs from -pi/2 at (-1, 0)
                        // to pi/2 - pi/2 = 0 at (0, 1), where the label goes.
                        startAngle = -Math.PI / 2;
                        endAngle = Math.PI / 2 + 2D * Math.atan(1.0D / negativeArcValues[i]);
                        double labelX = -1D - Math.cos(endAngle) / negativeArcValues[i];
                        double labelY = -1D / negativeArcValues[i] - Math.sin(endAngle) / negativeArcValues[i];
                        int labelPixelX = polarplot.toPixelCoordinate(true, labelX,
                                rectangle2d);
                        int labelPixelY = polarplot.toPixelCoordinate(
                                false, labelY, rectangle2d);
                        graphics2d.drawString(
                                label,
                                labelPixelX - graphics2d.getFontMetrics().stringWidth(label),
                                (labelPixelY + graphics2d.getFontMetrics().getHeight()) - 2);
                    }
                    // radius + -1D below is the right edge, -1 + r, of the box.
                    int arcX = polarplot.toPixelCoordinate(true, -1D - radius,
                            rectangle2d);
                    int arcY = polarplot.toPixelCoordinate(false, center + radius,
                            rectangle2d);
                    graphics2d.drawArc(
                            arcX,
                            arcY,
                            polarplot.toPixelCoordinate(true, radius + -1D,
                                    rectangle2d) - arcX,
                            polarplot.toPixelCoordinate(false, center - radius,
                                    rectangle2d) - arcY, toDegrees(startAngle),
                            toDegrees(endAngle - startAngle));
                }
            }

        }
    }

    /**
     * Draws the circles
     * @param graphics2d
     * @param polarplot
     * @param rectangle2d
     */
    public final void drawCircles(Graphics2D graphics2d, PolarPlot polarplot, Rectangle2D rectangle2d) {
        // Uses the negative grid stroke for all circles. No font is set here, so labels use the
        // Graphics2D's current font, which is the plot font when drawAxes ran first in the same
        // draw.
        graphics2d.setStroke(polarplot.getNegativeGridStroke());
        showPositive = PolarPlot.isShowPositiveGrid();
        showNegative = PolarPlot.isShowNegativeGrid();
        if (showPositive) {
            graphics2d.setPaint(PolarPlot.getPositiveGridPaint());
            for (int i = 0; i < positiveCircleValues.length; i++) {
                // Every circle passes through (1, 0): r = 0 is the unit circle, r = 1 spans 0 to
                // 1, r = 5 spans 2/3 to 1.
                double center = positiveCircleValues[i] / (1.0D + positiveCircleValues[i]);
                double radius = 1.0D / (1.0D + positiveCircleValues[i]);
                int arcX = polarplot.toPixelCoordinate(true, center - radius,
                        rectangle2d);
                int arcY = polarplot.toPixelCoordinate(false, 0.0D + radius,
                        rectangle2d);
                graphics2d.drawArc(
                        arcX,
                        arcY,
                        polarplot.toPixelCoordinate(true, center + radius, rectangle2d)
                                - arcX,
                        polarplot.toPixelCoordinate(false, 0.0D - radius,
                                rectangle2d) - arcY, 0, 360);
                // Label sits at the circle's left axis crossing, (r-1)/(r+1), 2 px right and 2 px
                // up; r = 1 is labelled at 0.
                graphics2d.drawString(
                        String.valueOf(positiveCircleValues[i]),
                        polarplot.toPixelCoordinate(true, (positiveCircleValues[i] - 1.0D)
                                / (1.0D + positiveCircleValues[i]), rectangle2d) + 2,
                        polarplot.toPixelCoordinate(false, 0.0D, rectangle2d) - 2);
            }

        }
        if (showNegative) {
            graphics2d.setPaint(PolarPlot.getNegativeGridPaint());
            for (int i = 0; i < negativeCircleValues.length; i++) {
                // Mirror of the loop above: circles through (-1, 0) centred at -g/(1+g), so g = 1
                // spans -1 to 0. The label is right-aligned 4 px left of the right crossing,
                // (1-g)/(1+g).
                double center = -negativeCircleValues[i] / (1.0D + negativeCircleValues[i]);
                double radius = 1.0D / (1.0D + negativeCircleValues[i]);
                int arcX = polarplot.toPixelCoordinate(true, center - radius,
                        rectangle2d);
                int arcY = polarplot.toPixelCoordinate(false, 0.0D + radius,
                        rectangle2d);
                graphics2d.drawArc(
                        arcX,
                        arcY,
                        polarplot.toPixelCoordinate(true, center + radius, rectangle2d)
                                - arcX,
                        polarplot.toPixelCoordinate(false, 0.0D - radius,
                                rectangle2d) - arcY, 0, 360);
                String label = String.valueOf(negativeCircleValues[i]);
                int labelX = polarplot.toPixelCoordinate(
                        true, (1.0D - negativeCircleValues[i]) / (1.0D + negativeCircleValues[i]), rectangle2d);
                int labelY = polarplot.toPixelCoordinate(false, 0.0D,
                        rectangle2d);
                graphics2d.drawString(
                        label,
                        (labelX - graphics2d.getFontMetrics().stringWidth(label)) - 4,
                        labelY - 2);
            }

        }

    }

    /**
     * Builds ten markers centred on the origin inside a 6 x 6 box, in screen coordinates where y =
     * -3 is the top. In slot order: square, circle, up triangle, diamond, wide rectangle, down
     * triangle, wide ellipse, right-pointing triangle, tall rectangle, left-pointing triangle.
     */
    private void initShapes(double d) {
        seriesShapes = new Shape[10];
        shapeSizes = new double[10];
        for (int i = 0; i < 10; i++) {
            shapeSizes[i] = 6D;
        }

        Shape shape = new Rectangle2D.Double(-3D, -3D, 6D, 6D);
        seriesShapes[0] = shape;
        shape = new Ellipse2D.Double(-3D, -3D, 6D, 6D);
        seriesShapes[1] = shape;
        double xCoords[] = {0.0D, 3D, -3D};
        double yCoords[] = {-3D, 3D, 3D};
        Polygon polygon = new Polygon(toIntArray(xCoords),
                toIntArray(yCoords), 3);
        seriesShapes[2] = polygon;
        xCoords = new double[] {0.0D, 3D, 0.0D, -3D};
        yCoords = new double[] {-3D, 0.0D, 3D, 0.0D};
        polygon = new Polygon(toIntArray(xCoords), toIntArray(yCoords),
                4);
        seriesShapes[3] = polygon;
        shape = new Rectangle2D.Double(-3D, -1.5D, 6D, 3D);
        seriesShapes[4] = shape;
        xCoords = new double[] {-3D, 3D, 0.0D};
        yCoords = new double[] {-3D, -3D, 3D};
        polygon = new Polygon(toIntArray(xCoords), toIntArray(yCoords),
                3);
        seriesShapes[5] = polygon;
        shape = new Ellipse2D.Double(-3D, -1.5D, 6D, 3D);
        seriesShapes[6] = shape;
        xCoords = new double[] {-3D, 3D, -3D};
        yCoords = new double[] {-3D, 0.0D, 3D};
        polygon = new Polygon(toIntArray(xCoords), toIntArray(yCoords),
                3);
        seriesShapes[7] = polygon;
        shape = new Rectangle2D.Double(-1.5D, -3D, 3D, 6D);
        seriesShapes[8] = shape;
        xCoords = new double[] {-3D, 3D, 3D};
        yCoords = new double[] {0.0D, -3D, 3D};
        polygon = new Polygon(toIntArray(xCoords), toIntArray(yCoords),
                3);
        seriesShapes[9] = polygon;
    }

    /**
     * Rounds to whole degrees for drawArc; 3pi/2 gives 270.
     */
    static int toDegrees(double d) {
        return (int) Math.round((d / Math.PI) * 180D);
    }

    /**
     * Null when there is no plot or dataset. Otherwise the label and description are the series
     * key's text, the shape and paint match what drawSeries uses, and the paint serves as both
     * fill and line paint.
     */
    public final LegendItem createLegendItem(int series) {
        LegendItem legenditem = null;
        XYDataset xydataset;
        if (plot != null && (xydataset = plot.getDataset()) != null) {
            String label = xydataset.getSeriesKey(series).toString();
            String description = label;
            Shape shape = seriesShapes[series % seriesShapes.length];
            Paint paint = lookupSeriesPaint(series);
            Stroke stroke = lookupSeriesOutlineStroke(series);
            legenditem = new LegendItem(label, description, null, null, shape, paint, stroke, paint);
            legenditem.setDataset(xydataset);
        }
        return legenditem;
    }

    /**
     * Two renderers are equal when their series visibility lists and AbstractRenderer state match.
     */
    public final boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof PolarRenderer))
            return false;
        PolarRenderer polarrenderer = (PolarRenderer) obj;
        return seriesVisible.equals(polarrenderer.seriesVisible) && super.equals(obj);
    }

    /**
     * super.clone copies fields shallowly, so only seriesVisible gets its own copy here; the
     * arrays and the plot reference stay shared with the original until PolarPlot.clone calls
     * setPlot on the copy.
     */
    public final Object clone() throws CloneNotSupportedException {
        PolarRenderer polarrenderer = (PolarRenderer) super.clone();
        polarrenderer.seriesVisible = (BooleanList) seriesVisible.clone();
        return polarrenderer;
    }

    /**
     * Truncates toward zero; the shape coordinates passed in are whole numbers, so none change.
     */
    private static int[] toIntArray(double values[]) {
        int result[] = new int[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = (int) values[i];

        return result;
    }
}
