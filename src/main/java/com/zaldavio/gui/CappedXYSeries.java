package com.zaldavio.gui;

import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;

/**
 * To get an almost-limited length history for display
 */

public final class CappedXYSeries extends XYSeries  {

  /**
   * Constructs a new xy-series that contains no data.
   * 
   * @param key the series key (<code>null</code> not permitted).
   */
  public CappedXYSeries(String key) {
    this(key, true);
  }

  /**
   * Constructs a new xy-series that contains no data. The flag is not used;
   * the series is always created with auto-sorting enabled.
   * 
   * @param key the series key (<code>null</code> not permitted).
   */
  private CappedXYSeries(String key, boolean allowDuplicateXValues) {
    super(key, true);
  }

  /**
   * Adds a data item to the series, dropping the oldest item once the
   * maximum item count is exceeded, and optionally notifies listeners.
   * 
   * @param item the (<code>x</code>, <code>y</code>) item (<code>null</code>
   *         not permitted).
   * @param notify notify listeners?
   */
  public final void add(XYDataItem item, boolean notify) {
    if (item == null) {
      throw new IllegalArgumentException("XYSeries.add(...): null item not allowed.");
    }
    data.add(item);
    if (getItemCount() > super.getMaximumItemCount())
      data.remove(0);
    if (notify) {
      fireSeriesChanged();
    }
  }

}
