package ro.evvono.vlogdt.ui.search.importpakcage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.ISearchResult;

import ro.evvono.dvt.ui.search.BaseSearchQuery;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Implementation of <code>ISearchQuery</code> for search command.
 */
public class ImportSearchQuery extends BaseSearchQuery {

	/**
	 * The imported package.
	 */
	private RfPackage fRfPackage;

	/**
	 * The enclosing project.
	 */
	private RfProject fRfProject;

	/**
	 * The search results.
	 */
	private ImportSearchResult fSearchResult;

	/**
	 * Create the search query.
	 * 
	 * @param rfPackage the package whose imports are searched
	 */
	public ImportSearchQuery(RfPackage rfPackage) {
		// The enclosing project is resolved once here. Reruns always search the same project.
		this.fRfPackage = rfPackage;
		this.fRfProject = this.fRfPackage.getEnclosingScope(RfProject.class);
		this.fSearchResult = new ImportSearchResult(this);
	}

	/*
	 * @see org.eclipse.search.ui.ISearchQuery#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus run(IProgressMonitor monitor) throws OperationCanceledException {
		// Results are cleared first so that a rerun replaces the earlier matches instead of adding
		// to them.
		fSearchResult.removeAll();

		// make the visitor and run it on the project
		ImportOperatorVisitor visitor = new ImportOperatorVisitor(fRfPackage, fSearchResult);
		// The visitor walks every hid in the project. With a null first argument the traversal is
		// not restricted.
		fRfProject.visitHidObject(null, visitor);

		return Status.OK_STATUS;
	}

	/*
	 * @see org.eclipse.search.ui.ISearchQuery#getLabel()
	 */
	public String getLabel() {
		// The label embeds the current match count, so it reflects the latest run.
		return new StringBuilder("Package imports - '").append(fRfPackage.getName()).append("' - ").append(
				fSearchResult.getMatchCount()).append(" matches in '").append(fRfProject.getProject().getName()).append(
				"'").toString();
	}

	/*
	 * @see org.eclipse.search.ui.ISearchQuery#canRerun()
	 */
	public boolean canRerun() {
		// Rerun is safe because run starts by clearing the result.
		return true;
	}

	/*
	 * @see org.eclipse.search.ui.ISearchQuery#canRunInBackground()
	 */
	public boolean canRunInBackground() {
		return true;
	}

	/*
	 * @see org.eclipse.search.ui.ISearchQuery#getSearchResult()
	 */
	public ISearchResult getSearchResult() {
		return fSearchResult;
	}

}
