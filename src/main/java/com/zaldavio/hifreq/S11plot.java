/*
 * An AWT window with a row of four buttons above two PtPlot plots, magnitude on top and phase
 * below. Each button gets its own PlotActionListener built on this frame. The file dialog, last
 * directory, file name and data set count are package-private fields that code in the package can
 * reach. A WindowExitListener handles window events, and main shows a new frame.
 */
package com.zaldavio.hifreq;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;

import javax.swing.JOptionPane;

import ptolemy.plot.Plot;

/**
 * Plots the magnitude and the phase of S11 measurements read from
 * "freq mag phase" text files, one data set per file.
 */
public class S11plot extends Frame {

    Button openButton = new Button("Open");
    Button clearButton = new Button("Clear");
    Button removeButton = new Button("Remove");
    Button aboutButton = new Button("About");

    FileDialog fileDialog;
    String lastDirectory = "";
    String fileName;
    int dataSetCount = 0;

    Plot magnitudePlot = new Plot();
    Plot phasePlot = new Plot();

    public S11plot() {
        super("S11 plot");
        Panel buttons = new Panel();
        Button[] all = {openButton, clearButton, removeButton, aboutButton};
        for (int i = 0; i < all.length; i++) {
            // Each button gets a separate listener instance, and every instance receives this
            // frame.
            all[i].addActionListener(new PlotActionListener(this));
            buttons.add(all[i]);
        }
        // Two rows and one column, so each plot takes half the height, in the order added.
        Panel plots = new Panel(new GridLayout(2, 1));
        plots.add(magnitudePlot);
        plots.add(phasePlot);
        add(buttons, BorderLayout.NORTH);
        add(plots, BorderLayout.CENTER);
        addWindowListener(new WindowExitListener(this));
        // pack sizes the frame to its components' preferred sizes; the frame is shown only by
        // whoever calls setVisible, as main does.
        pack();
    }

    static void showAbout() {
        // With a null parent, JOptionPane uses its default frame.
        JOptionPane.showMessageDialog(null,
            "S11 plot: the magnitude and the phase of S11 measurements,\n"
            + "read from \"freq mag phase\" text files, one data set per file.",
            "About S11 plot", JOptionPane.INFORMATION_MESSAGE);
    }

    public static void main(String[] args) {
        new S11plot().setVisible(true);
    }
}
