/*
 * Holds the element-and-scope pair and the editor for a rename, and derives from them the element,
 * scope, names and labels the rename uses. getElement unwraps instance lists to their associated
 * type, and getName and isRenamable build on it, while getDisplayName reads the wrapped element
 * directly.
 */
package ro.evvono.vlogdt.ui.refactor.rename;

import org.eclipse.core.resources.IProject;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedActionBlock;
import ro.evvono.vlogdt.ui.search.text.FileMatch;

public abstract class VlogRenameRefactorInfoCommon extends DVTRenameRefactorInfo {
	protected IRfNamedElementAndScope elementAndScope;
	protected ITextEditor editor;

	public VlogRenameRefactorInfoCommon(IProject project, IRfNamedElementAndScope elementAndScope, ITextEditor editor) {
		super(project);
		this.elementAndScope = elementAndScope;
		this.editor = editor;
	}

	public ITextEditor getEditor() {
		return editor;
	}

	@Override
	public String getName() {
		IRfNamedElement namedElement = getElement();
		if (namedElement == null)
			return "";
		String name = namedElement.getName();
		// An escaped name gets a leading backslash, so an escaped element named data yields \data;
		// with no element the result is an empty string.
		if (namedElement.isEscaped())
			return '\\' + name;

		return name;
	}

	@Override
	public String getDisplayName() {
		IRfNamedElement namedElement = elementAndScope.getIRfNamedElement();
		String signature = namedElement.getSignature();
		// Whitespace runs in the signature become single spaces; without a signature, only named
		// action blocks fall back to getName, and any other element gives null.
		if (signature != null)
			return DVTStringUtil.replaceAll2(DVTStringUtil.whitespacePattern, (CharSequence) signature, " ");
		if (namedElement instanceof RfNamedActionBlock)
			return getName();
		return null;
	}

	/**
	 * The label is the display name: the signature with whitespace runs collapsed.
	 */
	@Override
	public String getLabel() {
		return getDisplayName();
	}

	@Override
	public boolean hasPotentialMatches() {
		if (getMatches() == null)
			return false;
		// Returns true on the first FileMatch that is in scope; matches of other types are never
		// counted.
		for (Match[] fileMatches : getMatches().values())
			for (Match m : fileMatches) {
				if (m instanceof FileMatch && ((FileMatch) m).isInScope())
					return true;
			}
		return false;
	}

	public IRfNamedElementAndScope getElementAndScope() {
		return elementAndScope;
	}

	/**
	 * An element can be renamed when it has a name.
	 */
	@Override
	public boolean isRenamable() {
		IRfNamedElement namedElement = getElement();
		return namedElement != null && namedElement.getName() != null && !namedElement.getName().isEmpty();
	}

	@Override
	public IRfScopeElement getScope() {
		return elementAndScope.getScope();
	}

	@Override
	public IRfNamedElement getElement() {
		if (elementAndScope == null)
			return null;
		IRfNamedElement element = elementAndScope.getIRfNamedElement();
		// Nested instance lists are unwrapped until a non-list element or null remains.
		while (element instanceof RfInstance.RfInstanceList) {
			element = ((RfInstance.RfInstanceList) element).getAssociatedType();
		}
		return element;
	}

}
