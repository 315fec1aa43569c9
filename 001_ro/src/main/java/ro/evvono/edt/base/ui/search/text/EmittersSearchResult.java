/*
 * Holds the matches of an emitters search query and acts as its own file and editor adapter.
 * Matches are stored by the inherited AbstractTextSearchResult, grouped by element, and each
 * element is expected to be an IFile. getFile, isShownInEditor and both computeContainedMatches
 * overloads all compare or look up by that file, which is how the search view maps a match to an
 * editor. The label joins the query label and the current match count; the icon is the constraint
 * outline image.
 */
package ro.evvono.edt.base.ui.search.text;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

import ro.evvono.dvt.ui.DVTImages;

public class EmittersSearchResult extends AbstractTextSearchResult implements IEditorMatchAdapter, IFileMatchAdapter {

    /**
     * Returned when an editor does not edit a workspace file, so no null reaches the caller.
     */
    private final Match[] noMatches = new Match[0];
    private ISearchQuery query;

    public EmittersSearchResult(ISearchQuery query) {
        this.query = query;
    }

    @Override
    public String getLabel() {
        // With a query labelled Foo and 2 matches this yields "Foo (2 matches)"; the count is
        // taken anew on each call.
        return query.getLabel() + " (" + getMatchCount() + " matches)";
    }

    @Override
    public String getTooltip() {
        return query.getLabel();
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return DVTImages.OUTLINE_CONSTRAINT;
    }

    @Override
    public ISearchQuery getQuery() {
        return query;
    }

    @Override
    public IFileMatchAdapter getFileMatchAdapter() {
        return this;
    }

    @Override
    public IEditorMatchAdapter getEditorMatchAdapter() {
        return this;
    }

    @Override
    public boolean isShownInEditor(Match match, IEditorPart editor) {
        IEditorInput ei = editor.getEditorInput();
        if (ei instanceof IFileEditorInput) {
            // Equality with the editor's IFile decides visibility; non-file editor inputs never
            // show matches.
            return match.getElement().equals(((IFileEditorInput) ei).getFile());
        }
        return false;
    }

    @Override
    public Match[] computeContainedMatches(AbstractTextSearchResult result, IEditorPart editor) {
        IEditorInput ei = editor.getEditorInput();
        if (ei instanceof IFileEditorInput) {
            // Looks up the matches grouped under the file the editor is editing.
            return getMatches(((IFileEditorInput) ei).getFile());
        }
        return noMatches;
    }

    @Override
    public IFile getFile(Object element) {
        if (element instanceof IFile) {
            return (IFile) element;
        }
        // Non-IFile elements yield null, marking them as not tied to a file.
        return null;
    }

    @Override
    public Match[] computeContainedMatches(AbstractTextSearchResult result, IFile file) {
        // Uses the file directly as the element key; the result argument is not needed because
        // this object holds the matches.
        return getMatches(file);
    }
}
