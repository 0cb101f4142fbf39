/*
 * Stand-in for mjo.core.data.MjoXYSeries2 (the mjo plotting library is served by no
 * registry): a JFreeChart XYSeries under the name the viewer uses.
 */
package mjo.core.data;

import org.jfree.data.xy.XYSeries;

public class MjoXYSeries2 extends XYSeries {
    public MjoXYSeries2(String name) {
        super(name);
    }
}
