/*
 * Resolves the VHDL element and scope at a cursor offset for the wave-view editor action handlers.
 * Subclasses such as the add-to-wave and reveal handlers override only doAction, which hands an
 * element to DVTWaveViewIDEFactory.
 */
package ro.evvono.vhdldt.wave.view;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.waveviewer.AbstractDVTWaveViewEditorActionHandler;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;

public abstract class AbstractVhdlWaveViewEditorActionHandler extends AbstractDVTWaveViewEditorActionHandler {

	protected AbstractVhdlWaveViewEditorActionHandler(ResourceBundle res, String prefix, ITextEditor editor) {
		super(res, prefix, editor);
	}

	protected IRfNamedElementAndScope getElementAndScopeAtCursor(int currentOffset) {
		ITextEditor dvtEditor = getTextEditor();
		// The lookup runs only for a DVTEditor with a non-null project. That project is checked
		// but never passed on to RfUtils.
		if (dvtEditor instanceof DVTEditor) {
			IProject project = ((DVTEditor) dvtEditor).getProject();
			if (project == null) {
				return null;
			}
		} else {
			return null;
		}
		IRfNamedElementAndScope res = RfUtils.getRfElement(getFile(), getDocument(), currentOffset);
		return res;
	}

}
