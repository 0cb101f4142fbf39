/*
 * Window listener that exits the JVM with status 0 when a watched window begins closing; its
 * constructor keeps nothing.
 */
package com.zaldavio.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter
{
	WindowCloseHandler (CodewordGenerator codewordGenerator)
	{}
	
	@Override
	public final void windowClosing(WindowEvent we)
	{
		System.exit(0);
	}
}
