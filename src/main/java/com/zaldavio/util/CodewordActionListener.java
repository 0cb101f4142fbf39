/*
 * Routes clicks from the generator's two buttons into Codeword conversions. Encode reads the
 * pattern field and writes the codeword field, and decode goes the other way, each using a fresh
 * Codeword.
 */
package com.zaldavio.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CodewordActionListener implements ActionListener
{	
	private CodewordGenerator generator;

	CodewordActionListener (CodewordGenerator gen)
	{
		generator = gen;
	}
	
	@Override
	public final void actionPerformed (ActionEvent ae)
	{
		Object actor = ae.getSource();
		if (actor == generator.encodeButton)
		{
			String hexPattern = generator.patternField.getText();
			// Blank or whitespace-only input leaves the other field unchanged, and the untrimmed
			// text is what gets parsed.
			if (!hexPattern.trim().equals(""))
			{
				Codeword cw = new Codeword();
				
				generator.codewordField.setText(
					Codeword.formatCodeword(
						cw.transform (
							Codeword.parsePattern(hexPattern)
							)
						)
					);
			}
		}
		else 
		if (actor == generator.decodeButton)
		{
			String codeword = generator.codewordField.getText();
			if (!codeword.trim().equals(""))
			{
				Codeword cw = new Codeword();
				
				generator.patternField.setText(
					Codeword.formatPattern(
						cw.transform (
							Codeword.parseCodeword(codeword)
							)
						)
					);
			}
		}
	}
}
