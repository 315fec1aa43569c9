/*
 * Supplies the editor lookup for the shared search visitor base: a file's document comes from the
 * open editor registered for its path, while preparation does nothing and both describe methods
 * yield null.
 */
package ro.evvono.edt.base.ui.search;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class AbstractSearchVisitor extends AbstractSearchVisitorCommon {

	@Override
	protected void prepare() {

	}

	/* (non-Javadoc)
	 * @see ro.evvono.edt.base.ui.search.AbstractSearchVisitorCommon#describeError(java.lang.Exception)
	 */
	@Override
	protected String describeError(Exception e) {
		return null;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.edt.base.ui.search.AbstractSearchVisitorCommon#describeResource(org.eclipse.core.resources.IResource)
	 */
	@Override
	protected String describeResource(IResource resource) {
		return null;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.edt.base.ui.search.AbstractSearchVisitorCommon#findDocument(org.eclipse.core.resources.IFile)
	 */
	@Override
	protected IDocument findDocument(IFile file) {
		// The key is the file's full workspace path; a null result here makes loadDocument fall
		// back to the text file buffer manager.
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(file.getPath());

		if (editor == null) {
			return null;
		}

		return editor.getDocument();
	}

}
