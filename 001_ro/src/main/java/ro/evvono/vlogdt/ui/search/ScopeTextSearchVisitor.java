package ro.evvono.vlogdt.ui.search;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;

/**
 * Searches the files of a search scope for the searched pattern, for a language whose files are not
 * among the workspace metadata's compiled languages (the PSS and M-SDL text searches): when only
 * compiled files are searched, the language's own project tells them.
 */
public abstract class ScopeTextSearchVisitor extends TextSearchVisitorCommon {

	/**
	 * When true, the files the language's project does not hold are dropped before any file is
	 * searched.
	 */
	private final boolean onlyCompiled;

	protected ScopeTextSearchVisitor(TextSearchRequestor requestor, Pattern searchPattern, boolean smartSearch,
			boolean onlyCompiled) {
		// The common visitor's own compiled-file check asks the SystemVerilog project, so it stays
		// off here and the language's project is asked below.
		super(requestor, searchPattern, smartSearch, false);
		this.onlyCompiled = onlyCompiled;
	}

	@Override
	protected Map<IFile, IDocument> getOpenDocuments() {
		// No open documents are held: each file is read as it is stored.
		return Collections.emptyMap();
	}

	/**
	 * Searches the files of the scope; only the files the language's project holds when only compiled
	 * files are searched.
	 */
	@Override
	public IStatus search(TextSearchScope scope, IProgressMonitor monitor) {
		// A null monitor is replaced, so the search code can report progress without null checks.
		this.monitor = monitor != null ? monitor : new NullProgressMonitor();
		// endReporting runs in the finally block, so it follows beginReporting even when the
		// search throws.
		requestor.beginReporting();
		try {
			// Problems met while collecting the files are added to the status returned at the end.
			IFile[] files = scope.evaluateFilesInScope(status);
			if (onlyCompiled) {
				// The list is filtered once as a whole, before any file is read.
				files = Arrays.stream(files).filter(this::isCompiled).toArray(IFile[]::new);
			}
			searchFiles(files);
		} finally {
			requestor.endReporting();
		}
		return status;
	}

	/** Whether the language's project holds the file. */
	protected abstract boolean isCompiled(IFile file);
}
