package ro.evvono.dvt.diagrams.fsm.editor.actions.menu;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTable;
import ro.evvono.dvt.diagrams.tables.TableExportFormat;
import ro.evvono.dvt.diagrams.tables.TableExportUtils;

/**
 * Copies the transition table of the FSM diagram open in the active editor to the clipboard, as
 * CSV. Nothing is copied when the active editor is not a diagram editor with a transition table.
 */
public class DFSMCopyTableToClipboardMenuActionHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = HandlerUtil.getActiveEditor(event);
		// This also covers a null active editor, since instanceof is false for null.
		if (!(editor instanceof DDiagramEditor)) {
			return null;
		}
		// A diagram editor without a transition table returns null here, and nothing is copied.
		FSMTransitionTable table = ((DDiagramEditor) editor).getTransitionTable();
		if (table == null) {
			return null;
		}
		TableExportUtils.INSTANCE.copyToClipboard(TableExportFormat.CSV, table);
		// The handler has no result to return, so it always returns null.
		return null;
	}
}
