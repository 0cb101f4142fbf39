package com.zaldavio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts a program class in its own JVM, in a working folder, as a user does; returns what it prints. */
public final class RunMain {

	public static String run(File dir, Class<?> main, String... args) throws Exception {
		// With headless true, any attempt to open a window fails instead of showing.
		return start(dir, "-Djava.awt.headless=true", main.getName(), args);
	}

	/** Runs a program that opens windows (on this display) and returns its output and the curves they show (see WindowDump). */
	public static String windows(File dir, Class<?> main, String... args) throws Exception {
		List<String> all = new ArrayList<String>(Arrays.asList(args));
		all.add(0, main.getName());
		// WindowDump gets the program class as its first argument and runs its main.
		return start(dir, "-Djava.awt.headless=false", WindowDump.class.getName(), all.toArray(new String[0]));
	}

	private static String start(File dir, String headless, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", headless,
				"-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		// stderr is merged into the result, so the text holds both streams.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		// Closing stdin means a program that reads input sees end of stream instead of waiting.
		p.getOutputStream().close();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		// Waited for only after all output is read, so a full pipe cannot stall the child.
		p.waitFor();
		return out.toString("UTF-8");
	}

	/** Calls main in this JVM and returns what it printed to System.out. */
	public static String inProcess(final Class<?> main, final String... args) throws Exception {
		return inProcessObject(new Runnable() {
			public void run() {
				try {
					// The cast passes args as the single String[] parameter instead of spreading
					// it as varargs.
					main.getMethod("main", String[].class).invoke(null, (Object) args);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Runs the code in this JVM and returns what it printed to System.out. */
	public static String inProcessObject(Runnable code) throws Exception {
		java.io.PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is restored in the finally block even when the code throws.
		System.setOut(new java.io.PrintStream(out, true, "UTF-8"));
		try {
			code.run();
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}
}
