package org.eclipse.swt.widgets;

import org.eclipse.swt.graphics.Font;

public class Display {

	/**
	 * No shell is ever active here; callers get null.
	 */
	public Shell getActiveShell() {
		return null;
	}

	/**
	 * The runnable is dropped, not run, in both asyncExec and syncExec.
	 */
	public void asyncExec(Runnable runnable) {

	}

	public void syncExec(Runnable runnable) {

	}

	/**
	 * Each call returns a new Display, so two results are never the same object.
	 */
	public static Display getCurrent() {
		return new Display();
	}

	public boolean readAndDispatch() {
		return false;
	}

	public void sleep() {

	}

	public static Display getDefault() {
		return new Display();
	}

	public void update() {
	}

	public Thread getThread() {
		return null;
	}

	public Font getSystemFont() {
		return null;
	}

}
