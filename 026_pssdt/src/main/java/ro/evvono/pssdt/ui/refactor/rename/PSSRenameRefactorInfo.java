package ro.evvono.pssdt.ui.refactor.rename;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

/**
 * Wraps the information required for renaming a PSS element: the element that is renamed and
 * the project it belongs to.
 */
public class PSSRenameRefactorInfo extends DVTRenameRefactorInfo
{
	/**
	 * The element that is to be renamed.
	 */
	private final RfNamedElement fNamedElement;

	/**
	 * @param baseProject	Project containing the element to be renamed.
	 * @param namedElement	The element to be renamed.
	 */
	public PSSRenameRefactorInfo(IProject baseProject, RfNamedElement namedElement)
	{
		super(baseProject);
		// May be null; getName, getLabel and isRenamable all allow for that.
		fNamedElement = namedElement;
	}

	public RfNamedElement getNamedElement()
	{
		return fNamedElement;
	}

	/**
	 * The current (old) name of the element.
	 */
	@Override
	public String getName()
	{
		// With no element the name is empty rather than null.
		return fNamedElement == null ? "" : fNamedElement.getName();
	}

	/**
	 * The signature of the element, with its whitespace runs collapsed.
	 */
	@Override
	public String getLabel()
	{
		if (fNamedElement == null || fNamedElement.getSignature() == null)
		{
			// Without a signature the label falls back to the plain name.
			return getName();
		}
		return DVTStringUtil.replaceAll(DVTStringUtil.whitespacePattern, fNamedElement.getSignature(), " ");
	}

	@Override
	public boolean isRenamable()
	{
		// A missing element, or a null or empty name, cannot be renamed.
		return fNamedElement != null && fNamedElement.getName() != null && !fNamedElement.getName().isEmpty();
	}

	@Override
	public IRfScopeElement getScope()
	{
		// There is no scope, so the rename is not limited to one scope element.
		return null;
	}

	@Override
	public IRfNamedElement getElement()
	{
		// The same object as getNamedElement, typed as the interface; validate rejects the rename
		// when it is null.
		return fNamedElement;
	}
}
