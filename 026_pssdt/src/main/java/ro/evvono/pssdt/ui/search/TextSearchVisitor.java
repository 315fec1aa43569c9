package ro.evvono.pssdt.ui.search;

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

import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.search.TextSearchVisitorCommon;

/**
 * Searches the files of a search scope for the searched pattern (the PSS text search).
 */
public class TextSearchVisitor extends TextSearchVisitorCommon {

	private final boolean onlyCompiled;

	public TextSearchVisitor(TextSearchRequestor requestor, Pattern searchPattern, boolean smartSearch, boolean onlyCompiled) {
		// The common visitor's own compiled-file check asks the SystemVerilog project, so it stays
		// off here and the PSS project is asked below.
		super(requestor, searchPattern, smartSearch, false);
		this.onlyCompiled = onlyCompiled;
	}

	@Override
	protected Map<IFile, IDocument> getOpenDocuments() {
		// No open documents are held: each file is read as it is stored.
		return Collections.emptyMap();
	}

	/**
	 * Searches the files of the scope; only the files the PSS project holds when only compiled
	 * files are searched.
	 */
	@Override
	public IStatus search(TextSearchScope scope, IProgressMonitor monitor) {
		this.monitor = monitor != null ? monitor : new NullProgressMonitor();
		requestor.beginReporting();
		try {
			IFile[] files = scope.evaluateFilesInScope(status);
			if (onlyCompiled) {
				files = Arrays.stream(files).filter(this::isCompiled).toArray(IFile[]::new);
			}
			searchFiles(files);
		} finally {
			requestor.endReporting();
		}
		return status;
	}

	private boolean isCompiled(IFile file) {
		RfProject rfProject = RfManager.getInstance().getRfProject(file.getProject());
		return rfProject != null && rfProject.getFile(file) != null;
	}
}
