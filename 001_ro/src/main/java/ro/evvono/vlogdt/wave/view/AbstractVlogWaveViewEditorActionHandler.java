/*
 * Resolves the named element and its scope at a given offset in a Verilog editor, for wave view
 * actions whose subclasses each override doAction. The lookup needs the editor to be a DVTEditor
 * that is attached to a project, and otherwise it yields null.
 */
package ro.evvono.vlogdt.wave.view;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.waveviewer.AbstractDVTWaveViewEditorActionHandler;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;

/**
 * Helper class for retrieving element and scope at cursor for Verilog files.
 */
public abstract class AbstractVlogWaveViewEditorActionHandler extends AbstractDVTWaveViewEditorActionHandler {

	protected AbstractVlogWaveViewEditorActionHandler(ResourceBundle resourceBundle, String prefix, ITextEditor fEditor) {
		super(resourceBundle, prefix, fEditor);
	}

	protected IRfNamedElementAndScope getElementAndScopeAtCursor(int cursorPositionOffset) {
		ITextEditor editor = getTextEditor();

		// Only a DVTEditor can provide the project needed below, so any other editor gives null.
		if (!(editor instanceof DVTEditor)) {
			return null;
		}

		DVTEditor vlogEditor = (DVTEditor) editor;
		IProject project = vlogEditor.getProject();
		if (project == null) {
			return null;
		}

		// The project's reflection model is combined with the current file and document to resolve
		// the element at the offset.
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		return RfUtils.getNamedElementAndScope(rfProject, getFile(), getDocument(), cursorPositionOffset, vlogEditor);
	}

}
