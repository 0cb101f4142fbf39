/*
 * Collects a minimum, maximum and step value plus a log-scale flag through a modal Swing dialog. A
 * caller passes four initial values to showDialog, which loads them into the fields and blocks
 * until the dialog is hidden, then returns okResult or cancelResult. applyChanges parses the
 * fields into pendingSettings, copies them into settings, switches the result to okResult and
 * fires a "BOUNDS" property change to registered listeners. Values travel as four-element Object
 * arrays ordered as valueNames: three Doubles, then a Boolean.
 */
package com.zaldavio.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MinMaxStepDialog extends JDialog
{
    /**
     * Kept apart from the dialog's inherited listener support, so the add and remove overrides
     * below route here; only applyChanges fires through it.
     */
    private PropertyChangeSupport propertyChangeSupport = 
        new PropertyChangeSupport(this);

    private JButton okButton;
    private JButton cancelButton;
    private JButton applyButton;
    private JTextField minField;
    private JTextField maxField;
    private JTextField stepField;
    private JCheckBox logCheckBox;

    //  FYI, last element is check box, with true for log mode
    private static String[]  valueNames = {"MIN", "MAX", "STEP",
	     "LOG"};
    /**
     * Fixes every settings array at four elements; showDialog rejects an initial array of any
     * other length.
     */
    private static int settingCount = valueNames.length;
    private Object[] settings = new Object[settingCount];
    private Object[] pendingSettings = new Object[settingCount];

    /**
     * Reset to cancelResult at the start of each showDialog call and set to okResult only by a
     * successful applyChanges, so it is what showDialog returns.
     */
    int result;
    public static int okResult = 0;
    public static int cancelResult = 1;

    MinMaxStepDialog activeDialog;      // for use by main program

    public MinMaxStepDialog()
    {
	super();
 
	okButton = new JButton("OK");
	okButton.addActionListener(
	    new OkActionListener(this));
	cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(
	    new CancelActionListener(this));
	applyButton = new JButton("Apply");
	applyButton.addActionListener(
            new ApplyActionListener(this));

	//  pack the buttons at the bottom of the pane
	JPanel buttonPanel = new JPanel(new FlowLayout());
	buttonPanel.add(okButton);
	buttonPanel.add(cancelButton);
	buttonPanel.add(applyButton);
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(buttonPanel, "South");

	//  build the main grid panel
	JPanel mainPanel = new JPanel(new GridLayout(3,2));
	mainPanel.add(new JLabel("minimum", SwingConstants.RIGHT));
	minField = new JTextField("0.0");
	mainPanel.add(minField);
	mainPanel.add(new JLabel("maximum", SwingConstants.RIGHT));
	maxField = new JTextField("1.0");
	mainPanel.add(maxField);
	mainPanel.add(new JLabel("step/unit", SwingConstants.RIGHT));
	stepField = new JTextField("0.2");
	mainPanel.add(stepField);
	getContentPane().add(mainPanel, "Center");

	//  pack the log check box up in the corner...
	JPanel checkBoxPanel = new JPanel(new BorderLayout());
	logCheckBox = new JCheckBox("logorithmic scale", false);
	checkBoxPanel.add(logCheckBox, "West");
	getContentPane().add(checkBoxPanel, "North");

	// While disabled, the user cannot toggle the box, so its state comes from the Boolean passed
	// to showDialog.
	logCheckBox.setEnabled(false); // for now...

	//  this sets dialog size to encompass all the elements
	this.pack();
    }


    /**
     * Returns true only when all three fields parse as doubles after trimming, e.g. " 2.5 " gives
     * 2.5; input such as "abc" shows an error box and returns false, leaving settings and result
     * unchanged because the copy and result update come after the parse.
     */
    final boolean applyChanges()
    {
	try {
	pendingSettings[0] = 
	    Double.valueOf(minField.getText().trim());
	pendingSettings[1] = 
	    Double.valueOf(maxField.getText().trim());
	pendingSettings[2] = 
	    Double.valueOf(stepField.getText().trim());
	} catch (NumberFormatException e) { // nothing is applied; the dialog stays
	    JOptionPane.showMessageDialog(this, "Minimum, maximum and step must be numbers: " + e.getMessage(),
		getTitle(), JOptionPane.ERROR_MESSAGE);
	    return false;
	}
	pendingSettings[3] = logCheckBox.isSelected();
	for (int i = 0; i < settingCount; i++) {
	    settings[i] = pendingSettings[i];
	}
	result = okResult; 
	// PropertyChangeSupport drops events whose old and new values are equal, so the two distinct
	// placeholder strings let every successful apply reach the listeners.
	propertyChangeSupport.firePropertyChange("BOUNDS", "old", "new");
	return true;
    }


    // listeners are notified whenever new settings are applied
    @Override
    public void addPropertyChangeListener (final PropertyChangeListener listener)
    {
	propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener (final PropertyChangeListener listener)
    {
	propertyChangeSupport.removePropertyChangeListener(listener);
    }

    
    /**
     * initialValues is cloned before use, so copying applied values into settings never writes
     * into the caller's array.
     */
    public final int showDialog(final String title, 
				final Object[] initialValues,
				final int xLocation, final int yLocation)
    {
	setTitle(title);
	setLocation(xLocation, yLocation);

	//  what to return if user hits "Cancel"?  Dismiss the dialog?  Maybe...
	//  defer question until the "Cancel" is actually hit.  Here we start
	//  out being cool...
	result = cancelResult;
	
	// clone the initial settings, so we can  modify them without affecting caller 
	settings = initialValues.clone();
	// A wrong-length array returns cancelResult at once without showing the dialog. Otherwise the
	// casts need Double, Double, Double, Boolean in that order; {5.0, 25.0, 5.0, false} fills the
	// fields with "5.0", "25.0", "5.0" and clears the box.
	if (settings.length != settingCount) {
	    System.out.println("Expecting " + settingCount + 
			       " settings, get " +
			       settings.length + " instead.");
	    result = cancelResult;
	    this.setVisible(false);
	    return result;
	} else {
	    //  set up the values that we got...
	    Double minVal = (Double) settings[0];
	    minField.setText(minVal.toString());
	    Double maxVal = (Double) settings[1];
	    maxField.setText(maxVal.toString());
	    Double stepVal = (Double) settings[2];
	    stepField.setText(stepVal.toString());
	    Boolean logVal = (Boolean) settings[3];
	    logCheckBox.setSelected(logVal.booleanValue());
	}

	// put up dialog, block for user response
	this.setModal(true);
	// Being modal, this call blocks until the dialog is hidden, so result is read only after the
	// user has finished.
	this.setVisible(true);
	return result;
    }

    /**
     * Hands back the live array, not a copy, so the caller sees values from any later apply.
     */
    final Object[] getPendingSettings()
    {
	return pendingSettings;
    }

    public static void main(final String[] args)
    {
 	MinMaxStepDialog maxMinDialog = new MinMaxStepDialog();
	Object[] initValues = {5.0, 25.0, 5.0, false};
	int dialogResult;

	// The dialog that is shown is activeDialog; the outer instance only hosts printSettings and is
	// handed to the listener.
	maxMinDialog.activeDialog = new MinMaxStepDialog();
	PropertyChangeListener minMaxListener = 
	    new SettingsChangeListener(maxMinDialog);

 	maxMinDialog.activeDialog.addPropertyChangeListener(minMaxListener);
 	dialogResult = maxMinDialog.activeDialog.showDialog("X-Axis Bounds and Unit",
 							    initValues, 200, 200);
 	if (dialogResult == okResult)
 	    maxMinDialog.printSettings();
 	System.out.println("result ID: " + dialogResult);
    }

    /**
     * Reads from activeDialog rather than this instance and relies on all four slots being filled,
     * which holds once applyChanges has returned true.
     */
    final void printSettings()
    {
	Object[] settings = activeDialog.getPendingSettings();

	System.out.println( "Current settings are:");

	System.out.println("  min = "  + ((Double) settings[0]).doubleValue());
	System.out.println("  max = "   + ((Double) settings[1]).doubleValue());
	System.out.println("  step = "     + ((Double) settings[2]).doubleValue());
	System.out.println("  log = "    + ((Boolean) settings[3]).booleanValue());
    }
}
