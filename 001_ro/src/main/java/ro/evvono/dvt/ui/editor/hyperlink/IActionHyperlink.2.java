package ro.evvono.dvt.ui.editor.hyperlink;

import org.eclipse.jface.action.IAction;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

/**
 * This interface holds a {@link IAction} as the runnable part.
 *
 *
 */
public interface IActionHyperlink extends IDVTHyperlink {

	public IRfNamedElement getElement();

	public IRfScopeElement getScope();

	public ElementPath getPath();

	/**
	 * Called with the path the user picked; implementations that need it override this.
	 */
	public default void onPathSelected(ElementPath selectedPath) {
		// does nothing by default
	}

	/**
	 * Null means the hyperlink has no action of its own.
	 */
	default public IAction getAction() {
		return null;
	}

	default public HidOperator getHidOperator() {
		return null;
	}

	default public boolean requiresEditor() {
		return false;
	}

}
