package com.zaldavio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives windows as a user does: menu items, file choosers and the modal dialogs they open. */
public final class Gui {

	public static Object get(Object owner, String field) throws Exception {
		Field f = find(owner.getClass(), field);
		f.setAccessible(true);
		return f.get(owner);
	}

	public static void set(Object owner, String field, Object value) throws Exception {
		Field f = find(owner.getClass(), field);
		f.setAccessible(true);
		f.set(owner, value);
	}

	/**
	 * Walks up the superclasses so that private fields of a parent are found too; the declaration
	 * nearest the object's class wins.
	 */
	private static Field find(Class<?> c, String field) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass())
			try { return c.getDeclaredField(field); } catch (NoSuchFieldException e) { }
		throw new NoSuchFieldException(field);
	}

	/** Clicks the button or menu item held in the owner's field. */
	public static void click(Object owner, String field) throws Exception {
		Object button = get(owner, field);
		// An AWT button has no doClick, so its listeners get the event directly.
		if (button instanceof java.awt.Button)   // an AWT button: its listeners, as a click calls them
			for (java.awt.event.ActionListener l : ((java.awt.Button) button).getActionListeners())
				l.actionPerformed(new java.awt.event.ActionEvent(button, java.awt.event.ActionEvent.ACTION_PERFORMED, ""));
		else ((AbstractButton) button).doClick(0);
	}

	/** A file chooser that approves at once with the given files. */
	public static JFileChooser chooser(final File... files) {
		return new JFileChooser() {
			// showOpenDialog and showSaveDialog both go through showDialog, so no chooser window
			// ever opens.
			@Override public int showDialog(Component parent, String approve) { return APPROVE_OPTION; }
			// Needs at least one file.
			@Override public File getSelectedFile() { return files[0]; }
			@Override public File[] getSelectedFiles() { return files.clone(); }
		};
	}

	/** Answers the next option pane: a String is typed into an input dialog, or is the option chosen; an Integer is the option chosen. */
	public static void answer(final Object answer) {
		onNextDialog(new Action() {
			public void run(JDialog d) {
				JOptionPane pane = (JOptionPane) findAll(d, JOptionPane.class);
				// An input dialog has no options array: the typed value goes in first, and then OK
				// closes it.
				if (answer instanceof String && pane.getOptions() == null) {
					pane.setInputValue(answer);
					pane.setValue(JOptionPane.OK_OPTION);
				} else pane.setValue(answer);
			}
		});
	}

	/** Presses OK on the next message dialog, over any other dialog; the message it showed comes back through the array. */
	public static void dismiss(final String[] message) {
		onNextDialog(new Action() {
			public void run(JDialog d) {
				JOptionPane pane = (JOptionPane) findAll(d, JOptionPane.class);
				message[0] = String.valueOf(pane.getMessage());
				pane.setValue(JOptionPane.OK_OPTION);
			}
		}, true);
	}

	public interface Action { void run(JDialog dialog) throws Exception; }

	public interface Code { void run() throws Exception; }

	/** Runs the code and returns the status it ended the program with, or -1 when it did not end it. */
	public static int exitStatus(Code code) throws Exception {
		// checkPermission allows everything, so only System.exit is stopped; it becomes an
		// exception that carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission p) { }
			@Override public void checkExit(int status) { throw new SecurityException("" + status); }
		});
		try {
			code.run();
			return -1;
		} catch (SecurityException e) {
			return Integer.parseInt(e.getMessage());
		} finally {
			// Restored even when the code throws something other than the exit exception.
			System.setSecurityManager(null);
		}
	}

	/** Runs the action on the event thread once a modal dialog shows. */
	public static void onNextDialog(final Action action) {
		onNextDialog(action, false);
	}

	/** As above; with messages true, only once a dialog of an option pane shows. */
	static void onNextDialog(final Action action, final boolean messages) {
		Thread t = new Thread() {
			public void run() {
				// Polls 500 times at 20 ms, about 10 s, and then gives up silently.
				for (int i = 0; i < 500; i++) {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()
								&& (!messages || findAll((JDialog) w, JOptionPane.class) != null)) {
							final JDialog d = (JDialog) w;
							try {   // let show() enter its modal loop first; act again if the dialog stays
								// Up to 20 attempts 200 ms apart, about 4 s; the action repeats
								// while the dialog still shows.
								for (int attempt = 0; attempt < 20 && d.isShowing(); attempt++) {
									Thread.sleep(200);
									if (d.isShowing())
										SwingUtilities.invokeAndWait(new Runnable() {
											public void run() {
												try { action.run(d); } catch (Exception e) { throw new RuntimeException(e); }
											}
										});
								}
							} catch (Exception e) { e.printStackTrace(); }
							// Handles one dialog per call; queue one call for each dialog
							// expected.
							return;
						}
					try { Thread.sleep(20); } catch (InterruptedException e) { return; }
				}
			}
		};
		// Daemon, so a dialog that never shows does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/** The first component of the given class inside a container, or the button with the given text. */
	public static Component findAll(Container c, Object what) {
		// Depth-first: the first match in that order is returned.
		for (Component child : c.getComponents()) {
			if (what instanceof Class && ((Class<?>) what).isInstance(child)) return child;
			if (what instanceof String && child instanceof AbstractButton && what.equals(((AbstractButton) child).getText())) return child;
			if (child instanceof Container) {
				Component found = findAll((Container) child, what);
				if (found != null) return found;
			}
		}
		return null;
	}
}
