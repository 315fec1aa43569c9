package ro.evvono.msdldt.ui.search;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.search.core.text.TextSearchRequestor;

import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.search.ScopeTextSearchVisitor;

/**
 * Searches the files of a search scope for the searched pattern (the M-SDL text search).
 */
public class TextSearchVisitor extends ScopeTextSearchVisitor {

	public TextSearchVisitor(TextSearchRequestor requestor, Pattern searchPattern, boolean smartSearch, boolean onlyCompiled) {
		super(requestor, searchPattern, smartSearch, onlyCompiled);
	}

	@Override
	protected boolean isCompiled(IFile file) {
		RfProject rfProject = RfManager.getInstance().getRfProject(file.getProject());
		// A file counts as compiled only when its project has a model that holds the file.
		return rfProject != null && rfProject.getFile(file) != null;
	}
}
