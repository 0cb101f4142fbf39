/*
 * A Swing window for 8b/10b coding. A two-by-three grid puts a hex pattern field and an Encode
 * button above a codeword field and a Decode button. One CodewordActionListener, built on this
 * frame, serves both buttons. The fields are package-private so code in the package can reach
 * them. main builds and shows the window on the event dispatch thread through invokeLater.
 */
package com.zaldavio.util;

import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Encodes a hex data pattern into 8b/10b codewords and decodes them back.
 */
public class CodewordGenerator extends JFrame
{
	JTextField patternField = new JTextField(40);
	JTextField codewordField = new JTextField(40);
	JButton encodeButton = new JButton("Encode");
	JButton decodeButton = new JButton("Decode");

	public CodewordGenerator()
	{
		super("Codeword Generator");
		JPanel panel = new JPanel(new GridLayout(2, 3, 5, 5));
		panel.add(new JLabel("Hex pattern:"));
		panel.add(patternField);
		panel.add(encodeButton);
		panel.add(new JLabel("Codewords:"));
		panel.add(codewordField);
		panel.add(decodeButton);
		getContentPane().add(panel);
		// A single listener instance is registered on both buttons.
		CodewordActionListener listener = new CodewordActionListener(this);
		encodeButton.addActionListener(listener);
		decodeButton.addActionListener(listener);
		addWindowListener(new WindowCloseHandler(this));
		pack();
	}

	public static void main(String[] argv)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				new CodewordGenerator().setVisible(true);
			}
		});
	}
}
