/*
 * Concrete jump-to-assignment handler whose createHyperlink override always returns null, while
 * the offset-based createHyperlinkAtOffset inherited from the common class does the actual lookup.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import ro.evvono.dvt.ui.editor.DVTEditor;

public class JumpToAssignmentActionHandler extends JumpToAssignmentActionHandlerCommon {

	@Override
	public IHyperlink createHyperlink(IProject project, DVTEditor editor, IFile file, IDocument doc) {
		return null;
	}

}
