package com.zaldavio.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Generic settings dialog.
 */
public class GenericDialog extends JDialog {

    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private JButton okButton, cancelButton, applyButton;
    /**
     * Static, so every GenericDialog shares one settings pair, and main replaces settings for all
     * instances.
     */
    private static Object settings[] = new Object[0];
    private static Object pendingSettings[] = new Object[0];
    /**
     * Result of invoking the dialog.
     */
    int result;
    private static int idCounter = 0;

    /**
     * Initialize the dialog internal components.
     */
    public GenericDialog() {
        okButton = new JButton("OK");
        okButton.addActionListener(new OkListener(this));
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new CancelListener(this));
        applyButton = new JButton("Apply");
        applyButton.addActionListener(new ApplyListener(this));
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(applyButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }
    /**
     * Result id of canceling this dialog.
     */
    public static int defaultResult = 1;

    /**
     * Set the current settings to the ones that are pending.
     */
    final void commitSettings() {
        // Copies pendingSettings.length entries, so settings must be at least that long or an
        // ArrayIndexOutOfBoundsException follows.
        for (int i = 0; i < pendingSettings.length; i++) {
            settings[i] = pendingSettings[i];
        }
        this.result = 0;
        // Distinct old and new values make PropertyChangeSupport deliver the event on every
        // commit.
        changeSupport.firePropertyChange("ALL", "old", "new");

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
     * Demonstrate the dialog's functionalities.
     */
    public static void main(String[] args) {
        Object[] settings = new Object[]{
            "Hello"
        };
        GenericDialog dialog = new GenericDialog();
        dialog.addPropertyChangeListener(new GenericSettingsListener());

        int x = 200;
        int y = 200;
        int width = 300;
        int height = 300;
        String title = "Custom Dialog";

        dialog.setTitle(title);
        dialog.setSize(width, height);
        dialog.setLocation(x, y);

        // Preset so that closing without OK reports defaultResult; only commitSettings sets 0.
        dialog.result = GenericDialog.defaultResult;
        // pendingSettings stays empty here, so a commit copies nothing into this one-element
        // array.
        GenericDialog.settings = settings.clone();
        if (GenericDialog.settings.length != 0) {
            System.out.println("Expecting 4 settings, get " + GenericDialog.settings.length + " instead.");
            dialog.result = GenericDialog.defaultResult;
            dialog.setVisible(false);
        }

        // Modality must be set before showing, so setVisible blocks and dialog.result is read only
        // after the dialog is hidden.
        dialog.setModal(true); // no background action until this one is closed
        dialog.setVisible(true); // show the dialog

        int result = dialog.result; // result is 0 if OK is pressed,
        // defaultResult if Cancel is pressed

        System.out.println("result ID: " + result);
    }
}
