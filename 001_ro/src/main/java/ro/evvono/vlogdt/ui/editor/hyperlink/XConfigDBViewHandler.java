/*
 * Reveals the config DB view with the given reveal type, but only when the workbench page's active
 * editor is a DVTEditor; execute returns null on every path.
 */
package ro.evvono.vlogdt.ui.editor.hyperlink;

import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.config.db.ConfigDBRevealType;

public class XConfigDBViewHandler {

	public Object execute(ConfigDBRevealType revealType) {

		IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();

		if (activeEditor == null) {
			return null;
		}

		if (!(activeEditor instanceof DVTEditor)) {
			return null;
		}

		XViewsUtils.showConfigDb(revealType);

		return null;
	}

}
