/*
 * Offers macro expansion as a language-server command instead of a text change: computeStatus
 * returns null, and getCommand builds a "dvt/macros/expand" command. getCommand needs an editor, a
 * Verilog project of type RfProject, an LSDocument with a file path and a macro call region at the
 * cursor; if any of these is missing it returns null. The expand-all and inline settings are read
 * from the plugin preferences each time.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.Command;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.ExpandMacroParams;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * Quick assist proposal that expands a macro.
 */
public class QuickAssistExpandMacroProposal extends
		QuickAssistExpandMacroProposalCommon {
	
	/**
	 * Limit passed to the call-region lookup.
	 */
	private static final int resultLimit = 1000;

	public QuickAssistExpandMacroProposal(IFile file, DVTEditor editor, IDocument document, int offset) {
		super(file, editor, document, offset);
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		// No text change is produced here; the work is carried by the command from getCommand.
		return null;
	}

	@Override
	public Command getCommand() {
		if (editor == null) {
			return null;
		}

		IRfSingleLangProject project = LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG);

		if (!(project instanceof RfProject)) {
			return null;
		}

		if ((triggerDocument == null)
				|| !(triggerDocument instanceof LSDocument)) {
			return null;
		}

		String filePath = ((LSDocument) triggerDocument).getFilePath();
		if (filePath == null) {
			return null;
		}

		// Finds the region of the macro call at the cursor; null means there is no call there, so
		// no command is offered.
		IRegion macroRegion = RfBatchUtils.getCallRegion(
				(RfProject) project, new ParserPath(filePath),
				triggerDocument, cursorOffset, resultLimit);
		if (macroRegion == null) {
			return null;
		}

		final boolean expandAll = PrefConst
				.getMacroExpandAllLevels((VlogPlugin.getInstance())
						.getLspStore());
		final boolean inline = PrefConst
				.getMacroExpandInline((VlogPlugin.getInstance())
						.getLspStore());

		// The end offset is start plus length; a call at 120 with length 15 is sent as 120 to 135.
		ExpandMacroParams params = new ExpandMacroParams(
				filePath, macroRegion.getOffset(),
				macroRegion.getOffset() + macroRegion.getLength(),
				expandAll, inline, false);
		return new Command("Expand macro",
				"dvt/macros/expand", Collections.singletonList(params));

	}

}
