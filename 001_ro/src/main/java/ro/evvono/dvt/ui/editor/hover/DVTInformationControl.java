package ro.evvono.dvt.ui.editor.hover;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * Tooltip window showing a text, with a status line (such as "Press 'F2' to focus") or a
 * presenter that styles the text. There is no window here: the control keeps the text it was
 * given, its size and whether it is visible.
 */
public class DVTInformationControl implements IInformationControl {

	private final String fStatusFieldText;
	private final DefaultInformationControl.IInformationPresenter fPresenter;
	private String fInformation;
	private boolean fVisible;
	private int fWidth;
	private int fHeight;

	public DVTInformationControl(Shell parent, String statusFieldText) {
		fStatusFieldText = statusFieldText;
		// A control has either a status text or a presenter; the other stays null.
		fPresenter = null;
	}

	/**
	 * A control whose text the presenter styles (as source code, for example) when shown.
	 */
	public DVTInformationControl(Shell parent, DefaultInformationControl.IInformationPresenter presenter) {
		fStatusFieldText = null;
		fPresenter = presenter;
	}

	public String getInformation() {
		return fInformation;
	}

	@Override
	public void setInformation(String information) {
		fInformation = information;
	}

	/**
	 * The limits are ignored, so only setSize decides the size hint.
	 */
	@Override
	public void setSizeConstraints(int maxWidth, int maxHeight) {
	}

	@Override
	public Point computeSizeHint() {
		// Both sides are 0 until setSize is called.
		return new Point(fWidth, fHeight);
	}

	@Override
	public void setVisible(boolean visible) {
		fVisible = visible;
	}

	@Override
	public void setSize(int width, int height) {
		fWidth = width;
		fHeight = height;
	}

	@Override
	public void setLocation(Point location) {
	}

	@Override
	public void dispose() {
		// Disposing only hides the control; the text and size stay, and setVisible(true) shows it
		// again.
		fVisible = false;
	}

	@Override
	public void addDisposeListener(DisposeListener listener) {
	}

	@Override
	public void removeDisposeListener(DisposeListener listener) {
	}

	@Override
	public void setForegroundColor(Color foreground) {
	}

	@Override
	public void setBackgroundColor(Color background) {
	}

	@Override
	public boolean isFocusControl() {
		// Never focused, so focus listeners are neither kept nor called.
		return false;
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void addFocusListener(FocusListener listener) {
	}

	@Override
	public void removeFocusListener(FocusListener listener) {
	}
}
