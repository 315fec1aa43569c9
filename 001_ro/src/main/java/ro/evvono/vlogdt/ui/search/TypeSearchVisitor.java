package ro.evvono.vlogdt.ui.search;

import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.core.text.TextSearchRequestor;

import ro.evvono.dvt.ls.LSDocumentManager;

/**
 * Helper class for searching a file list for searches of Types
 */
public class TypeSearchVisitor extends TypeSearchVisitorCommon{

	/**
	 * Constructor
	 *
	 * @param requestor
	 *            requestor that gets all reported search results
	 * @param pattern
	 *            search pattern to match
	 * @param kind
	 * @param visibility
	 * @param findDeclarations
	 */
	public TypeSearchVisitor(TextSearchRequestor requestor, Pattern pattern, String kind, int visibility, boolean findDeclarations) {
		super(requestor, pattern, kind, visibility, findDeclarations);
	}

	@Override
	protected String describeProject(IProject project) {
			// No description is given for any project.
			return null;
	}

	@Override
	protected Map<IFile, IDocument> getOpenDocuments() {
		// No open-document map is provided; open documents are found per file through
		// getOpenDocument.
		return null;
	}

	@Override
	protected IDocument getOpenDocument(IFile file) {
		// Documents are looked up in LSDocumentManager by the file's path.
		return(LSDocumentManager.INSTANCE.getDocument(file.getPath()));
	}

}
