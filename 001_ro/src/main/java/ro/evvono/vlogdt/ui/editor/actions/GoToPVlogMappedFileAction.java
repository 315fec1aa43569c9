/*
 * Highlights the region mapped to the cursor when the active editor is a VlogEditor whose file
 * PreprocUtils recognises as PVerilog preprocessed or generated, and otherwise shows an
 * information dialog. Any exception thrown during the lookup is logged rather than propagated.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.vlogdt.ui.editor.VlogEditor;

/**
 * Action for interaction with the user from a Verilog file when a pvlog mapped file is detected
 */
public class GoToPVlogMappedFileAction extends BaseRfAction {

	public GoToPVlogMappedFileAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		setText("PVerilog Preprocessed/Generated File");
	}

	@Override
	public void run() {
		try {
			ITextEditor textEditor = getTextEditor();
			if (!(textEditor instanceof VlogEditor)) {
				popInformationDialog();
				return;
			}
			VlogEditor vlogEditor = (VlogEditor) textEditor;

			// This check shares the dialog with the editor-type check, so the user sees one
			// message whether the editor kind or the file kind is wrong.
			if (!PreprocUtils.getInstance().isPOrGFile(vlogEditor.getProject(), vlogEditor.getParserPath())) {
				popInformationDialog();
				return;
			}

			PreprocUtils.getInstance().highlightMappedRegion(vlogEditor.getProject(), vlogEditor.getParserPath(), vlogEditor.getCursor());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void popInformationDialog() {
		// In test mode no dialog is built, and a failed check ends silently.
		if (TestHelper.isTestMode()) {
			return;
		}
		// asyncExec queues the dialog on the workbench display thread, so run returns before the
		// dialog opens.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Operation not Available",
					null,
					"The operation is not allowed on the current selection. Please place the cursor inside a PVerilog preprocessed/generated file.",
					MessageDialog.INFORMATION, new String[] { "OK" }, 0);
			dialog.open();
		});
	}
}
