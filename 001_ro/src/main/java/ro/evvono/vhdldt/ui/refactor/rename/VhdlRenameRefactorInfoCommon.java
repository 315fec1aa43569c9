package ro.evvono.vhdldt.ui.refactor.rename;

import org.eclipse.core.resources.IProject;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.ui.search.text.FileMatch;

/**
 * Holds the element being renamed, its scope and the editor where the rename started.
 */
public class VhdlRenameRefactorInfoCommon extends DVTRenameRefactorInfo {

    /**
     * The modified element which needs to be refactored.
     */
    protected IRfNamedElementAndScope fNamedElementAndScope;
    protected ITextEditor fEditor;
    // the cursor offset in the editor
    // if this value is -1 --> there is no editor
    protected int fOffset = -1;

    public VhdlRenameRefactorInfoCommon(IProject project,
            IRfNamedElementAndScope namedElementAndScope, ITextEditor fEditor) {

        super(project);
        this.fNamedElementAndScope = namedElementAndScope;
        this.fEditor = fEditor;
        // A non-null editor must be a DVTEditor because of the cast below. The offset stays -1
        // when there is no editor.
        if (this.fEditor != null) {
            this.fOffset = ((DVTEditor) fEditor).getCursor();
        }
    }

    @Override
    public String getName() {
        IRfNamedElement namedElement = getElement();

        // With no element the old name is the empty string rather than null.
        if (namedElement == null) {
            return "";
        }

        return namedElement.getName();
    }

    /**
     * Gets the signature of the element
     * 
     * @return the signature with whitespace runs collapsed, or an empty string if there is no element
     */
    @Override
    public String getLabel() {
        IRfNamedElement namedElement = getElement();

        if (namedElement == null) {
            return "";
        }

        return DVTStringUtil.replaceAll(DVTStringUtil.whitespacePattern, namedElement.getSignature(), " ");
    }

    /**
     * True if the matches contain possible matches.
     */
    public boolean hasPotentialMatches() {
        // Matches that have not been set yet count as having no potential matches. Only FileMatch
        // instances are inspected.
        if (getMatches() == null) {
            return false;
        }

        for (Match[] fileMatches : getMatches().values()) {
            for (Match match : fileMatches) {
                if (match instanceof FileMatch && ((FileMatch) match).isInScope()) {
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
        IRfNamedElement namedElement = getElement();
        return namedElement != null && namedElement.getName() != null && !namedElement.getName().isEmpty();
    }

    @Override
    public IRfScopeElement getScope() {
        // When no element and scope were supplied, both getters return null.
        return fNamedElementAndScope == null ? null : fNamedElementAndScope.getScope();
    }

    @Override
    public IRfNamedElement getElement() {
        return fNamedElementAndScope == null ? null : fNamedElementAndScope.getIRfNamedElement();
    }
    
    public ITextEditor getEditor() {
        return fEditor;
    }

    public int getOffset() {
        return fOffset;
    }
}
