/*
 * Collapse-macro proposal that computes no local change status and instead returns a command for
 * the language server to run.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Command;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.extendedDataTypes.CollapseMacroParams;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;

public class QuickAssistCollapseMacroProposal extends QuickAssistCollapseMacroProposalCommon {
	public QuickAssistCollapseMacroProposal(IFile file, DVTEditor editor, IDocument document, int offset) {
		super(file, editor, document, offset);
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		return null;
	}

	@Override
	public Command getCommand() {
		// Only an LSDocument carries a file path, so any other document, or one without a path,
		// yields no command. The command carries the path, the stored offset and a false flag,
		// with the shared label as its title.
		if (document != null && document instanceof LSDocument) {
			String uri = ((LSDocument) document).getFilePath();
			if (uri == null) {
				return null;
			}
			CollapseMacroParams params = new CollapseMacroParams(uri, offset, false);
			return new Command(COLLAPSE_MACRO_LABEL, "dvt/macros/collapse",
					Collections.singletonList(params));
		}
		return null;
	}
}
