package ro.evvono.dvt.diagrams.editor.utils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;

/**
 * Dialog of a diagram editor, opened at a location: the main area that the dialog fills, its
 * default values, then the bottom area with the dialog's buttons.
 */
public abstract class DEditorDialog {

	private final DDiagramEditor diagramEditor;

	private final Point location;

	private final boolean resizable;

	private Shell shell;

	protected DEditorDialog(DDiagramEditor diagramEditor, Point location, boolean resizable) {
		this.diagramEditor = diagramEditor;
		this.location = location;
		this.resizable = resizable;
	}

	public DDiagramEditor getDiagramEditor() {
		return diagramEditor;
	}

	protected abstract void createMainArea(Composite parent);

	protected abstract void createBottomArea(Composite parent);

	/**
	 * Gives the widgets of the main area their first values, once both areas are made.
	 */
	protected void setDefaults() {
	}

	/**
	 * Defaults are set only after both areas exist, so they can reach the bottom-area buttons.
	 * Pack sizes the shell to its contents before it is placed and shown. Every call makes a new
	 * shell.
	 */
	public void open() {
		shell = new Shell(PlatformUI.getWorkbench().getDisplay(), SWT.DIALOG_TRIM | (resizable ? SWT.RESIZE : SWT.NONE));
		GridLayoutFactory.swtDefaults().applyTo(shell);
		createMainArea(shell);
		createBottomArea(shell);
		setDefaults();
		shell.pack();
		// A null location leaves the placement to SWT.
		if (location != null) {
			shell.setLocation(location);
		}
		shell.open();
	}

	/**
	 * Can be called more than once, or before open; a shell that is already disposed is not
	 * disposed again.
	 */
	public void close() {
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
		shell = null;
	}

	/**
	 * A row of the given number of equal columns at the right of the dialog, for its buttons.
	 */
	protected Composite createButtonsComposite(Composite parent, int columns) {
		Composite composite = new Composite(parent, SWT.NONE);
		// End alignment and horizontal grab push the buttons to the right; equal width gives every
		// column the widest button's width.
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(columns).equalWidth(true).applyTo(composite);
		return composite;
	}

	protected Button createButton(Composite parent, int style, String text, Runnable action) {
		// The default layout data fills the cell and grabs horizontal space.
		return createButton(parent, style, GridDataFactory.fillDefaults().grab(true, false), text, action);
	}

	/**
	 * A button laid out by the factory; a selection runs the action, when there is one.
	 */
	protected Button createButton(Composite parent, int style, GridDataFactory layoutData, String text, Runnable action) {
		Button button = new Button(parent, style);
		button.setText(text);
		layoutData.applyTo(button);
		// A null action gives a button with no selection listener.
		if (action != null) {
			button.addListener(SWT.Selection, event -> action.run());
		}
		return button;
	}
}
