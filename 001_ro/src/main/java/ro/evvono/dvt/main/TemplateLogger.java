/*
 * Single-instance logger that prints text to standard output or standard error.
 */
package ro.evvono.dvt.main;

public enum TemplateLogger {
	INSTANCE;

	/**
	 * Prints without a trailing line break, unlike logErr.
	 */
	public void logOut(String text) {
		System.out.print(text);
	}

	public void logErr(String text) {
		System.err.println(text);
	}

}
