/*
 * A JFreeChart XY renderer that thins out and resizes the point markers of each series. Per-series
 * intervals and sizes live in two maps, and the constructor defaults stand in for missing entries.
 * Each setter fires a change event so that listeners get notified. While drawing,
 * getItemShapeVisible keeps a shape only at item indexes that are multiples of the interval, and
 * getItemShape scales the base shape so its larger side equals the size.
 */
package com.zaldavio.gui;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

/**
 * Draws a series' shape only on every N-th item, at that series' size.
 */
public class DecimatedRenderer extends XYLineAndShapeRenderer {
  private int defaultInterval;
  private double defaultSize;
  private Map<Integer, Integer> intervals = new HashMap<Integer, Integer>();
  private Map<Integer, Double> sizes = new HashMap<Integer, Double>();

  public DecimatedRenderer(int shapeInterval, double shapeSize) {
    defaultInterval = shapeInterval;
    defaultSize = shapeSize;
  }

  public final void setShapeSize(int series, double size) {
    sizes.put(series, size);
    fireChangeEvent();
  }

  public final void setShapeInterval(int series, int interval) {
    intervals.put(series, interval);
    fireChangeEvent();
  }

  public final double getShapeSize(int series) {
    Double size = sizes.get(series);
    return (size == null) ? defaultSize : size;
  }

  public final int getShapeInterval(int series) {
    Integer interval = intervals.get(series);
    // A missing interval, or one below 1, falls back to the default raised to at least 1, so the
    // modulo in getItemShapeVisible never divides by zero.
    return (interval == null || interval < 1) ? Math.max(defaultInterval, 1) : interval;
  }

  @Override
  public boolean getItemShapeVisible(int series, int item) {
    return super.getItemShapeVisible(series, item) && (item % getShapeInterval(series) == 0);
  }

  @Override
  public Shape getItemShape(int series, int item) {
    Shape shape = super.getItemShape(series, item);
    Rectangle2D bounds = shape.getBounds2D();
    double extent = Math.max(bounds.getWidth(), bounds.getHeight());
    // A shape with no width and no height is returned unscaled, which avoids dividing by zero.
    if (extent <= 0) return shape;
    double k = getShapeSize(series) / extent;
    return AffineTransform.getScaleInstance(k, k).createTransformedShape(shape);
  }
}
