package ro.evvono.msdldt.ui.refactor.rename;

import org.eclipse.core.resources.IProject;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.ui.search.text.FileMatch;

/**
 * Wraps the information required for a rename refactoring.<br> 
 * For instance information like: old name, element that is renamed and project the element belongs to.
 *
 */
public class MSDLRenameRefactorInfo extends DVTRenameRefactorInfo {
	/**
	 * Holds display information for the element that is to be renamed.
	 */
	private RfNamedElement fNamedElement;
	
	/**
	 * Constructor.
	 * @param baseProject		Project containing the element to be renamed.
	 * @param namedElement		The element to be renamed.
	 */
	public MSDLRenameRefactorInfo(IProject baseProject, RfNamedElement namedElement) {
		super(baseProject);
		fNamedElement = namedElement;
	}
	
	/**
	 * Retrieves the element that has to be renamed.
	 */
	public RfNamedElement getNamedElement() {
		return fNamedElement;
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo#getName()
	 */
	@Override
	public String getName() {
		return fNamedElement.getName();
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo#getLabel()
	 */
	@Override
	public String getLabel() {
		// All whitespace runs are removed from the signature, e.g. "f( int a )" becomes "f(inta)".
		return DVTStringUtil.replaceAll(DVTStringUtil.whitespacePattern, fNamedElement.getSignature(), "");
	}	
	
	/**
	 * Checks if there are any possible occurrence of the declaration.
	 */
	@Override
	public boolean hasPotentialMatches() {
		// If no search has run yet, there is no match map, so there are no potential matches.
		if (getMatches() == null) {
			return false;
		}
		
		for (Match[] fMatch : getMatches().values()) {
			for (Match match : fMatch) {			
				// Only a FileMatch marked as possible counts (FileMatch keeps that flag as the in-scope
				// flag); exact matches do not.
				if ((match instanceof FileMatch) && ((FileMatch)match).isInScope()) {
					return true;
				}
			}		
		}
		return false;
	}

	/**
	 * An element can be renamed when it has a name.
	 */
	@Override
	public boolean isRenamable() {
		return fNamedElement != null && fNamedElement.getName() != null && !fNamedElement.getName().isEmpty();
	}

	@Override
	public IRfScopeElement getScope() {
		// There is no scope, so the rename is not limited to one scope element.
		return null;
	}

	@Override
	public IRfNamedElement getElement() {
		return getNamedElement();
	}
}
