/*
 * Editor action that, when run, takes the model element wrapper at the cursor, looks up the menu
 * command delegate registered for it and passes the wrapper, with the editor class name as a
 * string, to the delegate's canHighlight. A missing wrapper or delegate ends the run quietly, and
 * any exception is logged instead of being thrown to the caller.
 */
package ro.evvono.pssdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.actions.MenuCommandDelegatesManager;
import ro.evvono.pssdt.model.reflection.views.RfTreeElementWrapper;

/**
 * Action to show the Activity diagram on the current text element
 */
public class ShowActivityDiagramAction extends BaseDiagramAction {

	public ShowActivityDiagramAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
		// Uses the same diagrams icon as the scenario diagram action.
		setImageDescriptor(DVTImages.DIAGRAMS);
	}

	@Override
	public void run() {
		try {

			RfTreeElementWrapper rfElement = getElementWrapperAtCursor();
			if (rfElement == null)
				return;

			IMenuCommandDelegate menuCmdDelegate = MenuCommandDelegatesManager
					.getCommandDelegate(rfElement);
			if (menuCmdDelegate == null)
				return;

			menuCmdDelegate.canHighlight(rfElement,
					"ro.evvono.dvt.ui.editor.DVTEditor");

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
