/*
 * perform takes an editor, a document, a title and a change but has an empty body. getInstance
 * returns a new instance on each call rather than a shared one.
 */
package ro.evvono.dvt.ui.refactor.linkedpositions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ui.IEditorPart;

public class DVTTextChangePerformer {

    public void perform(IEditorPart part, IDocument document, String title, Change change) throws CoreException {
    }

    public static DVTTextChangePerformer getInstance() {
        return new DVTTextChangePerformer();
    }


}
