package ro.evvono.dvt.ui.editor.hyperlink;

import org.eclipse.jface.action.IAction;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

/**
 * DVT internal hyperlink.
 * 
 */
public interface IActionHyperlink extends IDVTHyperlink
{

	/**
	 * Gets the named element associated with this hyperlink.
	 *
	 * @return the named element
	 */
	public IRfNamedElement getElement();

	/**
	 * Gets the scope of the associated named element.
	 *
	 * @return the scope
	 */
	public IRfScopeElement getScope();

	/**
	 * Gets the end element path.
	 *
	 * @return the element path
	 */
	public ElementPath getPath();
	
	
	/**
	 * Does nothing by default; implementations that keep a path override it.
	 */
	public default void setPath(ElementPath path)
	{
	}

	/**
	 * Gets the associated action for this tooltip (if any).
	 *
	 * @return the associated action for this tooltip (if any). If none is available, <code>null</code> is returned.
	 */
	public default IAction getAction()
	{
		// A null action means this hyperlink has no associated action.
		return null;
	}

	/**
	 * Null by default, meaning no operator is attached.
	 */
	public default HidOperator getHidOperator()
	{
		return null;
	}

	/**
	 * False by default; implementations decide what being silent means for them.
	 */
	public default boolean isSilent()
	{
		return false;
	}

	/**
	 * Called with the path the user picked; implementations that need it override this.
	 */
	public default void onPathSelected(ElementPath selectedPath) {
		// does nothing by default
	}

	default public boolean requiresEditor() {
		return false;
	}
}
