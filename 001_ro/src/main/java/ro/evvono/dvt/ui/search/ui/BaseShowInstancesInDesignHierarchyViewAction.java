package ro.evvono.dvt.ui.search.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Base of the editor actions that show the instances of the design element at the cursor in the
 * design hierarchy view. The headless program shows no message: an unsupported element is only
 * kept, for callers to read back.
 */
public abstract class BaseShowInstancesInDesignHierarchyViewAction extends TextEditorAction {

	/**
	 * Only the latest unsupported element is kept, and each report replaces it. Null can be
	 * reported, so null doesn't prove that none was.
	 */
	private IRfNamedElement lastUnsupportedElement;

	public BaseShowInstancesInDesignHierarchyViewAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Shows the instances of the design element at the cursor.
	 */
	protected abstract void showInstancesInDH();

	@Override
	public void run() {
		// The search itself is left to subclasses.
		showInstancesInDH();
	}

	/**
	 * The element at the cursor (or the design element it maps to, possibly null) can't be shown.
	 */
	protected void popUnsupportedElement(IRfNamedElement element) {
		lastUnsupportedElement = element;
	}

	public IRfNamedElement getLastUnsupportedElement() {
		return lastUnsupportedElement;
	}
}
