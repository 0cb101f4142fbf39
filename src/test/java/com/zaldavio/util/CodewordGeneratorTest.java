package com.zaldavio.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CodewordGeneratorTest {
	// D.28.5, D.10.2, D.0.0, D.31.7, D.17.A7 from RD-, then D.7.0 from RD+, as the published 8b/10b tables give them
	static final String CODES = "0011101010 0101010101 1001110100 1010110001 1000110111 0001110100";

	@Test public void encodesHexPatternCarryingTheDisparity() {
		CodewordGenerator g = new CodewordGenerator();
		// Hex bytes go in separated by spaces, and codewords come out joined by single spaces.
		g.patternField.setText("BC 4A 00 FF F1 07");
		g.encodeButton.doClick();
		assertEquals(CODES, g.codewordField.getText());
		// Disparity starts again from RD- on each press, as this D.7.0 shows.
		g.patternField.setText("0700");   // D.7.0 from RD-, then D.0.0 from RD+
		g.encodeButton.doClick();
		assertEquals("1110001011 0110001011", g.codewordField.getText());
		g.dispose();
	}

	@Test public void decodesCodewordsToTheSamePattern() {
		CodewordGenerator g = new CodewordGenerator();
		// The extra codeword is D.0.0 from RD+, and bytes come back as upper-case hex.
		g.codewordField.setText(CODES + " 0110001011");
		g.decodeButton.doClick();
		assertEquals("BC 4A 00 FF F1 07 00", g.patternField.getText());
		g.dispose();
	}

	@Test public void emptyFieldLeavesTheOtherAsItIs() {
		CodewordGenerator g = new CodewordGenerator();
		g.codewordField.setText("keep");
		g.patternField.setText("ABC");   // an odd digit count is a bad pattern
		// The NumberFormatException escapes doClick, and the codeword field keeps its text.
		try { g.encodeButton.doClick(); fail(); } catch (NumberFormatException e) { }
		assertEquals("keep", g.codewordField.getText());
		g.patternField.setText("  ");
		// A blank pattern changes nothing.
		g.encodeButton.doClick();
		assertEquals("keep", g.codewordField.getText());
		g.codewordField.setText("");
		g.decodeButton.doClick();
		assertEquals("  ", g.patternField.getText());
		g.dispose();
	}
}
