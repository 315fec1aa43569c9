package org.eclipse.swt.widgets;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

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

	/**
	 * No colors are allocated here; callers get null, as for getSystemFont.
	 */
	public Color getSystemColor(int id) {
		return null;
	}

	public Image getSystemImage(int id) {
		return null;
	}

	/**
	 * No monitor is attached; callers get null.
	 */
	public Monitor getPrimaryMonitor() {
		return null;
	}

	/**
	 * The runnable is dropped, as in asyncExec.
	 */
	public void timerExec(int milliseconds, Runnable runnable) {

	}

	/**
	 * Dropped as well: the display is never disposed.
	 */
	public void disposeExec(Runnable runnable) {

	}

	public boolean isDisposed() {
		return false;
	}

	public void dispose() {
	}

	/**
	 * No event is ever dispatched, so a filter is dropped and there is no thread to wake.
	 */
	public void addFilter(int eventType, Listener listener) {
	}

	public void wake() {
	}

	/**
	 * No data is kept on this display.
	 */
	public Object getData(String key) {
		return null;
	}

	/**
	 * There is no pointer; callers get null.
	 */
	public Point getCursorLocation() {
		return null;
	}

	/**
	 * No shell is ever open here.
	 */
	public Shell[] getShells() {
		return new Shell[0];
	}

}
