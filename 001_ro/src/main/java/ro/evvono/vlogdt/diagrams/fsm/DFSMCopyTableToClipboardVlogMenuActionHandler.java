/*
 * Menu command handler whose execute adds no behavior to its parent's clipboard table copy.
 */
package ro.evvono.vlogdt.diagrams.fsm;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.diagrams.fsm.editor.actions.menu.DFSMCopyTableToClipboardMenuActionHandler;

public class DFSMCopyTableToClipboardVlogMenuActionHandler extends DFSMCopyTableToClipboardMenuActionHandler{
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Passes the parent's result and any ExecutionException through unchanged.
		return super.execute(event);
	}
}
