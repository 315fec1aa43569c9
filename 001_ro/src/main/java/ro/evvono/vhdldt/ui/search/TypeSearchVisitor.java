package ro.evvono.vhdldt.ui.search;

import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.core.text.TextSearchRequestor;

import ro.evvono.dvt.ls.LSDocumentManager;

/**
 * Searches the VHDL model for types (the VHDL text search engine creates it); documents of
 * open editors come from the language server's document manager.
 */
public class TypeSearchVisitor extends TypeSearchVisitorCommon {

	public TypeSearchVisitor(TextSearchRequestor requestor, Pattern pattern, String kind, int visibility, boolean findDeclarations) {
		super(requestor, pattern, kind, visibility, findDeclarations);
	}

	@Override
	protected Map<IFile, IDocument> getDocuments() {
		return null;
	}

	@Override
	protected String getProjectLabel(IProject project) {
		return null;
	}

	@Override
	protected IDocument getDocument4(IFile file) {
		// The document of a file is looked up by its workspace path in the language server's
		// shared document manager, not in an open editor's buffer.
		return LSDocumentManager.INSTANCE.getDocument(file.getPath());
	}
}
