/*
 * Holds the state of one e-language rename: the named element, its scope and the search matches
 * collected for it. The element and scope come from the wrapper given to the constructor. The
 * name, label and renamability all come from that element, and the matches are set during the
 * delegate's condition check.
 */
package ro.evvono.edt.base.ui.refactor.rename;

import org.eclipse.core.resources.IProject;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.edt.base.ui.search.text.FileMatch;

/**
 * Rename class for the e plugin
 */
public class ERenameRefactorInfo extends DVTRenameRefactorInfo {
	private RfWNamedElementAndScope namedElementAndScope;

	public ERenameRefactorInfo(IProject project, RfWNamedElementAndScope rfWNamedElementAndScope) {
		super(project);
		this.namedElementAndScope = rfWNamedElementAndScope;
	}

	public RfNamedElement getNamedElement() {
		return namedElementAndScope.getNamedElement();
	}

	@Override
	public String getName() {
		RfNamedElement element = getNamedElement();
		if (element == null) {
			return null;
		}
		return element.getName();
	}

	@Override
	public String getLabel() {
		RfNamedElement element = getNamedElement();
		if (element == null) {
			return null;
		}
		// The label is the element's signature with whitespace collapsed to single spaces, so a
		// signature spread over several lines fits on one line.
		return DVTStringUtil.replaceAll2(DVTStringUtil.whitespacePattern, (CharSequence) element.getSignature(), " ");
	}

	@Override
	public boolean hasPotentialMatches() {
		// Before matches are set this returns false. After that, it returns true as soon as any
		// FileMatch in any resource reports being in scope.
		if (getMatches() == null) {
			return false;
		}
		for (Match[] matches : getMatches().values()) {
			for (Match match : matches) {
				if (match instanceof FileMatch && ((FileMatch) match).isInScope()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A null struct means no event can be found. Otherwise, the struct's event lookup under
	 * package s decides the result.
	 */
	public boolean hasEventWithName(String eventName, String s, RfStruct parentStruct) {
		if (parentStruct == null) {
			return false;
		}
		if (parentStruct.getEventWithPrefix(s, parentStruct, 1, eventName, 30) != null) {
			return true;
		}
		return false;
	}

	/**
	 * An element can be renamed when it has a name.
	 */
	@Override
	public boolean isRenamable() {
		RfNamedElement element = getNamedElement();
		// A null, null-named or empty-named element cannot be renamed.
		return element != null && element.getName() != null && !element.getName().isEmpty();
	}

	@Override
	public IRfScopeElement getScope() {
		return namedElementAndScope.getScope();
	}

	@Override
	public IRfNamedElement getElement() {
		// Returns the same object as getNamedElement, typed through the interface.
		return namedElementAndScope.getNamedElement();
	}

}
