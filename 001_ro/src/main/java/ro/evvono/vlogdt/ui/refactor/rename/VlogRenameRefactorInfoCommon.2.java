/*
 * Holds the element chosen for a rename together with its scope and source editor, and answers the
 * shared rename questions from them. getName builds on getElement, which unwraps instance lists
 * down to their associated type. getLabel reads the wrapped element directly. isRenamable reads
 * the matches kept by the base class.
 */
package ro.evvono.vlogdt.ui.refactor.rename;

import java.util.Map;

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

abstract public class VlogRenameRefactorInfoCommon extends DVTRenameRefactorInfo {
	protected IRfNamedElementAndScope namedElementAndScope;
	protected ITextEditor editor;

	public VlogRenameRefactorInfoCommon(IProject project,
			IRfNamedElementAndScope namedElementAndScope, ITextEditor editor) {
		super(project);
		this.namedElementAndScope = namedElementAndScope;
		this.editor = editor;
	}
	
	public ITextEditor getEditor() {
		return editor;
	}
	
	@Override
	public String getName() {
		IRfNamedElement element = getElement();
		if (element == null)
			return "";
		String name = element.getName();
		// An escaped identifier keeps its leading backslash, so an escaped name a+b becomes \a+b.
		if (element.isEscaped())
			name = new StringBuilder("\\").append(name).toString();
		return name;
	}

	@Override
	public String getLabel() {
		IRfNamedElement element = namedElementAndScope.getIRfNamedElement();
		String signature = element.getSignature();
		// Each match of the whitespace pattern becomes one space, so a multi-line signature fits a
		// one-line label; without a signature only named action blocks get a label, and other
		// elements give null.
		if (signature != null)
			return DVTStringUtil.replaceAll(DVTStringUtil.WHITESPACE_PATTERN, (CharSequence) signature, " ");
		
		if (element instanceof RfNamedActionBlock)
			return getName();
		
		return null;
	}
	
	@Override
	public boolean isRenamable() {
		Map<?, Match[]> matches = getMatches();
		if (matches == null)
			return false;
		// Returns at the first FileMatch that reports itself renamable; a null map, empty arrays
		// or only other match kinds give false.
		for (Match[] ms: matches.values())
			for (Match m: ms)
				if (m instanceof FileMatch && ((FileMatch)m).isRenamable())
					return true;
		return false;
	}
	
	public IRfNamedElementAndScope getNamedElementAndScope() {
		return namedElementAndScope;
	}

	@Override
	public IRfScopeElement getScope() {
		return namedElementAndScope.getScope();
	}

	@Override
	public IRfNamedElement getElement() {
		if (namedElementAndScope == null)
			return null;
		IRfNamedElement element = namedElementAndScope.getIRfNamedElement();
		// unwrap instance lists to the type they hold
		while (element instanceof RfInstance.RfInstanceList) {
			// This is a loop, so a list nested inside a list is unwrapped too.
			element = ((RfInstance.RfInstanceList) element).getAssociatedType();
		}
		return element;
	}
	

}
