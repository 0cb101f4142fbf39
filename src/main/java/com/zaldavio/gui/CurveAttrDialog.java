package com.zaldavio.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Setting dialog for the color and line/symbol properties
 * of a curve. Pops up a dialog with choice boxes for specifying the
 * plot colors and symbols. The interface is to set up the necessary
 * GUI components, user interactions are allowed to populate the components
 * in the settings. This dialog does not know any specific behavioral
 * characteristics of its settings, it is up to the receiver of the
 * property change notification to extract information from the dialog
 * and perform the necessary actions.
 */
public class CurveAttrDialog extends JDialog implements ActionListener {

    /**
     * peer of the setting dialog.
     */
    CurveAttrDialog peer;
    /**
     * support for notifying listeners of setting changes.
     */
    PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private JButton okButton, cancelButton, applyButton;
    /**
     * keys to determine which property is changed.
     */
    static String INDEX_KEY = "INDEX", ALL_KEY = "ALL";
    /**
     * number of properties in this set.
     */
    static int SETTINGS_COUNT = 10;

    /**
     * Layout shared with showDialog: 0 item count (Integer), 1 selected index (Integer), 2 Color,
     * 3 show line (Boolean), 4 width (Float), 5 style item, 6 show symbol (Boolean), 7 fill
     * (Boolean), 8 size (Double), 9 density (Integer). The casts in showDialog need these exact
     * boxed types, so a width of 1.5 must be passed as 1.5f.
     */
    private Object settings[] = new Object[SETTINGS_COUNT];
    /**
     * Filled slot by slot in saveSettings before being copied into settings, and handed out by
     * getSettings.
     */
    private Object pendingSettings[] = new Object[SETTINGS_COUNT];

    private int itemCount;
    /**
     * the index of the curve to modify.
     */
    JComboBox curveIndexCombo;
    private JButton chooseColorButton;
    Color color = Color.BLUE;
    private JLabel colorLabel;
    private ColorPreview colorPreview;
    /**
     * check box for showing the curve.
     */
    JCheckBox showLineCheck;
    /**
     * the width of the line.
     */
    JTextField widthField;
    /**
     * style for the line.
     */
    JComboBox styleCombo;
    /**
     * check box for showing the symbol
     */
    JCheckBox showSymbolCheck;
    /**
     * set whether to fill the symbol.
     */
    JCheckBox fillSymbolCheck;
    /**
     * size of the symbol.
     */
    JTextField sizeField;
    /**
     * skip count for putting symbols on the curve.
     */
    JTextField densityField;
    private String title;
    private int result;

    /**
     * Builds the dialog components.
     */
    public CurveAttrDialog() {
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        applyButton = new JButton("Apply");
        applyButton.addActionListener(this);
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(applyButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        JPanel main = new JPanel(new BorderLayout());

        JPanel curve0 = new JPanel(new FlowLayout());
        curve0.add(new JLabel("curve index: "));
        curveIndexCombo = new JComboBox();
        curve0.add(curveIndexCombo);
        main.add(curve0, BorderLayout.NORTH);

        JPanel mid = new JPanel(new BorderLayout());

        JPanel colorPanel = new JPanel(new BorderLayout(10, 10));

        colorLabel = new JLabel("<html>Red: " + color.getRed() + "<br>Green: "
                + color.getGreen() + "<br>Blue: "
                + color.getBlue() + "</html>", JLabel.CENTER);
        colorPanel.add(colorLabel, BorderLayout.NORTH);

        colorPreview = new ColorPreview(color);
        colorPanel.add(colorPreview, BorderLayout.CENTER);

        chooseColorButton = new JButton("Choose");
        chooseColorButton.addActionListener(this);

        colorPanel.add(chooseColorButton, BorderLayout.SOUTH);
        colorPanel.setBorder(new TitledBorder("Set Color"));

        mid.add(colorPanel, BorderLayout.WEST);

        JPanel property = new JPanel(new GridLayout(1, 2));

        JPanel line = new JPanel(new GridLayout(5, 1));

        showLineCheck = new JCheckBox("show");
        line.add(showLineCheck);
        JPanel width = new JPanel(new BorderLayout());
        width.add(new JLabel("width: "), BorderLayout.WEST);
        widthField = new JTextField("1.0");
        width.add(widthField, BorderLayout.CENTER);
        line.add(width);

        JPanel style = new JPanel(new BorderLayout());
        style.add(new JLabel("style: "), BorderLayout.WEST);
        styleCombo = new JComboBox();
        styleCombo.addItem("line");
        styleCombo.addItem("dash");
        styleCombo.addItem("dot");
        style.add(styleCombo, BorderLayout.CENTER);
        line.add(style);
        line.add(new JLabel(""));
        line.add(new JLabel(""));

        line.setBorder(new TitledBorder("Line Property"));
        property.add(line);
        JPanel symbol = new JPanel(new GridLayout(5, 1));
        showSymbolCheck = new JCheckBox("show", false);
        symbol.add(showSymbolCheck);
        fillSymbolCheck = new JCheckBox("fill", false);
        symbol.add(fillSymbolCheck);
        JPanel size = new JPanel(new BorderLayout());
        size.add(new JLabel("size: "), BorderLayout.WEST);
        sizeField = new JTextField("6.0");
        size.add(sizeField, BorderLayout.CENTER);
        symbol.add(size);
        symbol.add(new JLabel("density, 1 in every"));
        JPanel density = new JPanel(new GridLayout(1, 2));
        densityField = new JTextField("1");
        density.add(densityField);
        density.add(new JLabel(" points"));
        symbol.add(density);
        symbol.setBorder(new TitledBorder("Symbol Property"));
        property.add(symbol);

        mid.add(property, BorderLayout.CENTER);

        main.add(mid, BorderLayout.CENTER);

        getContentPane().add(main);

        this.pack();
    }

    /**
     * Actions from the buttons.
     *
     * @param evt Action event
     */
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();

        // OK hides the dialog only after a successful save, so a bad number keeps it open with the
        // user's input.
        if (source == okButton) {
            if (saveSettings())
                this.setVisible(false);
            return;
        }
        // Apply notifies listeners and sets result to 0 but leaves the dialog open; a later Cancel
        // does not undo it.
        if (source == applyButton) {
            saveSettings();
            return;
        }
        if (source == cancelButton) {
            this.result = CANCEL_RESULT;
            this.setVisible(false);
            return;
        }

        if (source == chooseColorButton) {
            // JColorChooser returns null when the chooser is cancelled, which keeps the current
            // color. The chosen color reaches the settings only on the next OK or Apply.
            Color chosen = JColorChooser.showDialog(this,
                    "Choose Background Color",
                    color);
            if (chosen != null) {
                color = chosen;
                updateColorPreview();
            }
            return;
        }
    }

    /**
     * Update the color preview component.
     */
    final void updateColorPreview() {
        colorLabel.setText("<html>Red: " + color.getRed() + "<br>Green: "
                + color.getGreen() + "<br>Blue: "
                + color.getBlue() + "</html>");
        colorPreview.color = color;
        colorPreview.repaint();
    }

    /**
     * Gather settings in the GUI fields.
     */
    private boolean saveSettings() {
        // update settings from the components on the GUI
        itemCount = curveIndexCombo.getItemCount();
        // Slots 0 to 3 are written before any parsing, and each parsed field overwrites its slot
        // in turn, so a NumberFormatException leaves pendingSettings partly updated while settings
        // keeps its values.
        pendingSettings[0] = itemCount;
        pendingSettings[1] = curveIndexCombo.getSelectedIndex();
        pendingSettings[2] = color;
        pendingSettings[3] = showLineCheck.isSelected();
        try {
            pendingSettings[4] = Float.valueOf(widthField.getText().trim());
            pendingSettings[5] = styleCombo.getSelectedItem();
            pendingSettings[6] = showSymbolCheck.isSelected();
            pendingSettings[7] = fillSymbolCheck.isSelected();
            pendingSettings[8] = Double.valueOf(sizeField.getText().trim());
            // Integer.valueOf rejects a density such as 2.0, while width and size accept decimals.
            pendingSettings[9] = Integer.valueOf(densityField.getText().trim());
        } catch (NumberFormatException e) { // nothing is saved; the dialog stays
            JOptionPane.showMessageDialog(this, "Width, size and density must be numbers: " + e.getMessage(),
                    title, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        for (int i = 0; i < pendingSettings.length; i++) {
            settings[i] = pendingSettings[i];
        }

        // Same value as OK_RESULT.
        result = 0;
        // PropertyChangeSupport drops events whose old and new values are equal, so these distinct
        // strings make every successful save fire. The event carries no settings; a listener has
        // to fetch them from the dialog.
        changeSupport.firePropertyChange(ALL_KEY, "old", "new");
        return true;
    }

    /**
     * Add listener here directly. We do not modify client listener here.
     *
     * @param listener Listener that wants to be notified.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove listener directly.
     *
     * @param listener Listener to be removed.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
    /**
     * result id of confirming this dialog.
     */
    public static int OK_RESULT = 0;
    /**
     * result id of canceling this dialog.
     */
    private static int CANCEL_RESULT = 1;

    /**
     * Show the curve setting dialog.
     *
     * @param title Title of the dialog.
     * @param settings Initial values for the settings.
     * @return A result id to tell if the OK or Cancel button was pressed.
     */
    public final int showDialog(String title, Object settings[],
            int x, int y) {
        this.title = title;
        this.setTitle(this.title);
        this.setLocation(x, y);

        // Preset so that closing the window without OK or Apply reports CANCEL_RESULT.
        result = CANCEL_RESULT;
        // saveSettings writes into this copy, never into the caller's array.
        this.settings = settings.clone();
        if (this.settings.length == SETTINGS_COUNT) {
            // Element 0 sets how many indices the combo offers, 0 to itemCount - 1.
            itemCount = (Integer) this.settings[0];
            curveIndexCombo.removeAllItems();
            for (int i = 0; i < itemCount; i++) {
                curveIndexCombo.addItem(i);
            }
            // Removes any CurveIndexListener left by an earlier showDialog, so exactly one is
            // attached after each call.
            for (ItemListener l : curveIndexCombo.getItemListeners())
                if (l instanceof CurveIndexListener) curveIndexCombo.removeItemListener(l); // one at a time
            curveIndexCombo.addItemListener(new CurveIndexListener(this));
            int index = (Integer) this.settings[1];
            // Must be -1 or below itemCount; JComboBox throws IllegalArgumentException otherwise.
            curveIndexCombo.setSelectedIndex(index);
            // Must be a non-null Color, since updateColorPreview reads its components.
            color = (Color) this.settings[2];
            updateColorPreview();
            showLineCheck.setSelected((Boolean) this.settings[3]);
            widthField.setText(((Float) this.settings[4]).toString());
            // A non-editable combo ignores an item it does not contain, so this must equal "line",
            // "dash" or "dot" to change the selection.
            styleCombo.setSelectedItem(this.settings[5]);
            showSymbolCheck.setSelected((Boolean) this.settings[6]);
            fillSymbolCheck.setSelected((Boolean) this.settings[7]);
            sizeField.setText(((Double) this.settings[8]).toString());
            densityField.setText(((Integer) this.settings[9]).toString());
        } else {
            // A wrong-length array returns CANCEL_RESULT without ever showing the dialog.
            System.out.println("Expecting " + SETTINGS_COUNT
                    + " settings, get " + this.settings.length + " instead.");
            this.result = CANCEL_RESULT;
            this.setVisible(false);
            return this.result;
        }

        // Modality has to be set before showing; a modal setVisible(true) returns only once the
        // dialog is hidden, so the result read next is final.
        this.setModal(true); // no background action until this one is closed
        this.setVisible(true); // show the dialog
        return this.result; // result is 0 if OK is pressed, CANCEL_RESULT if Cancel is pressed
    }

    /**
     * Get the setting dialog settings.
     *
     * @return Array of all the settings.
     */
    final Object[] getSettings() {
        // Returns the pending array itself, not a copy, holding whatever the latest save attempt
        // stored.
        return pendingSettings;
    }

    /**
     * Demonstrate how to use the setting dialog and how the listeners can
     * access the updated properties.
     *
     * @param args
     */
    public static void main(String[] args) {
        CurveAttrDialog main = new CurveAttrDialog();
        Object[] settings = new Object[]{
            5, 1, Color.CYAN, true, 1.5f, "line", true, false, 6.0, 1
        };
        // peer is the dialog actually shown; printCurrentSettings on main reads its values through
        // this field.
        main.peer = new CurveAttrDialog();
        main.peer.addPropertyChangeListener(new CurveSettingsListener(main));
        int result = main.peer.showDialog("Curve Setting Dialog", settings, 200, 200);

        // A result of 0 requires a successful save, so every pending entry is filled before
        // printCurrentSettings casts them.
        if (result == 0) {
            main.printCurrentSettings();
        }

        System.out.println("result ID: " + result);
    }

    final void printCurrentSettings() {
        System.out.println("Response to property change.");
        Object[] settings = peer.getSettings();
        if (settings != null) {
            if (settings.length != SETTINGS_COUNT) {
                System.out.println("Number of objects should be " + SETTINGS_COUNT);
                return;
            }
            System.out.println("***** Current settings are ****");
            System.out.println("  Nc = " + ((Integer) settings[0]).intValue());
            System.out.println("  index = " + ((Integer) settings[1]).intValue());
            System.out.println("  color = " + ((Color) settings[2]).toString());
            System.out.println("  line On = " + ((Boolean) settings[3]).booleanValue());
            System.out.println("  line width = " + ((Float) settings[4]).toString());
            System.out.println("  line style = " + settings[5]);
            System.out.println("  symbol on = " + ((Boolean) settings[6]).booleanValue());
            System.out.println("  symbol fill = " + ((Boolean) settings[7]).booleanValue());
            System.out.println("  symbol size = " + ((Double) settings[8]).toString());
            System.out.println("  symbol density = " + ((Integer) settings[9]).toString());
        }
    }
}
