package ro.evvono.vhdldt.ui.search;

import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.search.TextSearchPageInput;

public class ReferenceSearchPageInput extends TextSearchPageInput {

    /**
     * The {IRfNamedElement} for which we are creating the search query.
     */
    private IRfNamedElement fRfElement;

    /**
     * The current editor for which we open the search page.
     */
    private DVTEditor       fEditor;
    /**
     * The offset of the current element.
     */
    private int             fOffset;
    /**
     * The scope element where the offset is located;
     */
    private IRfScopeElement fScopeElement;

    /**
     * @param rfElement the rfElement, whose name is the search text
     * @param isCaseSensitive
     * @param isRegExSearch
     * @param isWholeWord
     * @param scope the search scope
     * @param editor the current Editor
     * @param offset the offset of the current element
     * @param scopeElement the scope element where the offset is located
     */
    public ReferenceSearchPageInput(IRfNamedElement rfElement, boolean isCaseSensitive, boolean isRegExSearch, boolean isWholeWord,
            FileTextSearchScope scope, DVTEditor editor, int offset, IRfScopeElement scopeElement) {
        // The element name becomes the search text, so rfElement must not be null.
        super(rfElement.getName(), isCaseSensitive, isRegExSearch, isWholeWord, scope);
        // The element, editor, offset and scope element are kept for the query provider, which
        // passes them to the reference query.
        this.fRfElement = rfElement;
        this.fEditor = editor;
        this.fOffset = offset;
        this.fScopeElement = scopeElement;
    }

    public IRfNamedElement getRfElement() {
        return fRfElement;
    }

    public DVTEditor getEditor() {
        return fEditor;
    }

    /**
     * Returns the editor offset given at construction, unchanged.
     */
    public int getfOffset() {
        return fOffset;
    }

    /**
     * @return the scopeElement
     */
    public IRfScopeElement getScopeElement() {
        return fScopeElement;
    }

}
