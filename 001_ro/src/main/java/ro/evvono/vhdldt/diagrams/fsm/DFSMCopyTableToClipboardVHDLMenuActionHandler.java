/*
 * Menu command handler for copying an FSM diagram table to the clipboard in VHDL contexts; execute
 * only forwards to the inherited handler unchanged.
 */
package ro.evvono.vhdldt.diagrams.fsm;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.diagrams.fsm.editor.actions.menu.DFSMCopyTableToClipboardMenuActionHandler;

public class DFSMCopyTableToClipboardVHDLMenuActionHandler extends  DFSMCopyTableToClipboardMenuActionHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        return super.execute(event);
    }
}
