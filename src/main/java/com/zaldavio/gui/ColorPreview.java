/*
 * A Swing swatch that fills its whole area with the colour held in its color field and asks for 60
 * by 40 pixels. A new value in color appears at the next paint.
 */
package com.zaldavio.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Paints its area in the chosen colour.
 */
class ColorPreview extends JComponent {
    Color color;

    ColorPreview(Color color) {
        this.color = color;
        setPreferredSize(new Dimension(60, 40));
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(color);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
