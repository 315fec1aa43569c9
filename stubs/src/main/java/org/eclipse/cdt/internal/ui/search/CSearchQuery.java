package org.eclipse.cdt.internal.ui.search;

import java.util.Objects;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.search.ui.text.Match;

/**
 * Stand-in for Eclipse CDT's CSearchQuery (org.eclipse.cdt.ui, not on Maven Central): a search in
 * the C index of the projects of its scope. The stand-in index keeps no references, so a search for
 * the uses of bindings finds their declarations and definitions.
 */
public abstract class CSearchQuery implements ISearchQuery {

	private final ICElement[] fScope;
	private final int fFlags;
	private final CSearchResult fResult = new CSearchResult();

	/**
	 * @param flags
	 *            what to find (declarations 1, definitions 2, references 4)
	 */
	protected CSearchQuery(ICElement[] scope, int flags) {
		fScope = scope;
		fFlags = flags;
	}

	/**
	 * Runs the search in the index of one project of the scope.
	 */
	public abstract IStatus runWithIndex(IIndex index, IProgressMonitor monitor) throws OperationCanceledException;

	/**
	 * @return the label of the result, for the count of matches
	 */
	public abstract String getResultLabel(int nMatches);

	@Override
	public IStatus run(IProgressMonitor monitor) throws OperationCanceledException {
		fResult.removeAll();
		for (ICElement element : fScope) {
			ICProject project = element == null ? null : element.getCProject();
			if (project == null) {
				continue;
			}
			try {
				IIndex index = CCorePlugin.getIndexManager().getIndex(project);
				index.acquireReadLock();
				try {
					IStatus status = runWithIndex(index, monitor);
					if (!status.isOK()) {
						return status;
					}
				} finally {
					index.releaseReadLock();
				}
			} catch (CoreException e) {
				return e.getStatus();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return Status.CANCEL_STATUS;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Adds a match for each declaration and definition of the bindings.
	 */
	protected void createMatches(IIndex index, IBinding[] bindings) throws CoreException {
		createMatches(index, bindings, null);
	}

	/**
	 * Adds a match for each declaration and definition of the bindings; names the subclass filters
	 * out are left.
	 *
	 * @param node
	 *            the selected node, kept for the signature
	 */
	protected void createMatches(IIndex index, IBinding[] bindings, IASTNode node) throws CoreException {
		for (IBinding binding : bindings) {
			if (binding == null) {
				continue;
			}
			// Declarations and definitions only, whatever the flags ask; CDT finds the names the
			// flags ask for, references included.
			for (IIndexName name : index.findDeclarations(binding)) {
				if (!filterName(name)) {
					fResult.addMatch(new Match(name.getFile().getLocation(), name.getNodeOffset(), Math.max(name.getNodeLength(), 0)));
				}
			}
		}
	}

	/**
	 * @return true to leave the name out of the result
	 */
	protected boolean filterName(IIndexName name) {
		return false;
	}

	/**
	 * @return e.g. "'foo' - 3 references in project"
	 */
	protected String getResultLabel(String pattern, String scope, int nMatches) {
		String what = (fFlags & 4) != 0 ? "reference" : "declaration";
		return "'" + pattern + "' - " + nMatches + " " + what + (nMatches == 1 ? "" : "s") + " in " + scope;
	}

	@Override
	public String getLabel() {
		return getResultLabel(fResult.getMatchCount());
	}

	@Override
	public boolean canRerun() {
		return true;
	}

	@Override
	public boolean canRunInBackground() {
		return true;
	}

	@Override
	public ISearchResult getSearchResult() {
		return fResult;
	}

	/**
	 * The place of a name, to leave out names found twice.
	 */
	protected static final class Location {
		private final IIndexFileLocation fFile;
		private final int fOffset;
		private final int fLength;

		private Location(IIndexFileLocation file, int offset, int length) {
			fFile = file;
			fOffset = offset;
			fLength = length;
		}

		/**
		 * @return the place of the name, or null when its file is unknown
		 */
		public static Location create(IIndexName name) {
			try {
				return new Location(name.getFile().getLocation(), name.getNodeOffset(), name.getNodeLength());
			} catch (CoreException e) {
				return null;
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Location)) {
				return false;
			}
			Location other = (Location) obj;
			return Objects.equals(fFile, other.fFile) && fOffset == other.fOffset && fLength == other.fLength;
		}

		@Override
		public int hashCode() {
			return Objects.hash(fFile, fOffset, fLength);
		}
	}

	/**
	 * The matches of the query; each match's element is the location of its file.
	 */
	private final class CSearchResult extends AbstractTextSearchResult {

		@Override
		public String getLabel() {
			return CSearchQuery.this.getLabel();
		}

		@Override
		public String getTooltip() {
			return getLabel();
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return null;
		}

		@Override
		public ISearchQuery getQuery() {
			return CSearchQuery.this;
		}

		@Override
		public IEditorMatchAdapter getEditorMatchAdapter() {
			// No editor adapter, so open editors show no match markers, unlike CDT's search
			// result, which gives one.
			return null;
		}

		@Override
		public IFileMatchAdapter getFileMatchAdapter() {
			return null;
		}
	}
}
