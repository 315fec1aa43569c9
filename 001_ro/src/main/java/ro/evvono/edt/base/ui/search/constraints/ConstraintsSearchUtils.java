/*
 * A singleton that fetches the document for a file from LSDocumentManager, looked up by the file's
 * path.
 */
package ro.evvono.edt.base.ui.search.constraints;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ls.LSDocumentManager;

public enum ConstraintsSearchUtils {

	INSTANCE;

	public IDocument getDocument(IFile f) {
		return LSDocumentManager.INSTANCE.getDocument(f.getPath());
	}
}
