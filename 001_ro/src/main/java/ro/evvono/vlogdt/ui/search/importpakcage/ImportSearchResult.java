package ro.evvono.vlogdt.ui.search.importpakcage;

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

/**
 * The places where a package is imported, one match per import, in the file that holds it.
 */
public class ImportSearchResult extends AbstractTextSearchResult implements IEditorMatchAdapter, IFileMatchAdapter {

	/**
	 * One empty array is shared by every editor that is not over a workspace file.
	 */
	private final Match[] noMatches = new Match[0];

	private final ISearchQuery query;

	public ImportSearchResult(ISearchQuery query) {
		this.query = query;
	}

	@Override
	public String getLabel() {
		return query.getLabel();
	}

	@Override
	public String getTooltip() {
		// The tooltip repeats the query's label.
		return query.getLabel();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DVTImages.OUTLINE_PACKAGE;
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
		IEditorInput input = editor.getEditorInput();
		// Matches are looked up by file, so only an editor over a workspace file can show them.
		return input instanceof IFileEditorInput && match.getElement().equals(((IFileEditorInput) input).getFile());
	}

	@Override
	public Match[] computeContainedMatches(AbstractTextSearchResult result, IEditorPart editor) {
		IEditorInput input = editor.getEditorInput();
		if (input instanceof IFileEditorInput) {
			// All matches of the file count. Their offsets are not checked against the editor.
			return getMatches(((IFileEditorInput) input).getFile());
		}
		return noMatches;
	}

	@Override
	public Match[] computeContainedMatches(AbstractTextSearchResult result, IFile file) {
		return getMatches(file);
	}

	@Override
	public IFile getFile(Object element) {
		// Any element that is not a file gives null and is tied to no file.
		return element instanceof IFile ? (IFile) element : null;
	}
}
