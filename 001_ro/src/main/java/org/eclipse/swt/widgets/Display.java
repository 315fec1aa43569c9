package org.eclipse.swt.widgets;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GCData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A device that runs nothing. Colors can be made on it (new Color(display, rgb)), as Color holds
 * only its values; it opens no connection to a window system (init, which would, does nothing),
 * and nothing can be drawn on it. Fonts made on it still need the native library.
 */
public class Display extends Device {

	private static Display defaultDisplay;

	/**
	 * A resource made without a device (new Color(null, ...)) is made on the default display.
	 */
	static {
		DeviceFinder = () -> CurrentDevice = getDefault();
	}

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
	 * Every call returns the one default display: a device is registered for good when it is made.
	 */
	public static Display getCurrent() {
		return getDefault();
	}

	public boolean readAndDispatch() {
		return false;
	}

	public void sleep() {

	}

	public static synchronized Display getDefault() {
		if (defaultDisplay == null)
			defaultDisplay = new Display();
		return defaultDisplay;
	}

	@Override
	protected void init() {
	}

	@Override
	public long internal_new_GC(GCData data) {
		throw new UnsupportedOperationException("Nothing can be drawn on this display");
	}

	@Override
	public void internal_dispose_GC(long handle, GCData data) {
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

	/**
	 * Nothing is placed on a screen here, so a control's coordinates are the display's: the point
	 * is returned as it is.
	 */
	public Point map(Control from, Control to, Point point) {
		return new Point(point.x, point.y);
	}

}
