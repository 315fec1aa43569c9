/*
 * Selects the element at the cursor in the wave view's signal table rather than adding anything to
 * the wave, using the inherited VHDL cursor lookup.
 */
package ro.evvono.vhdldt.wave.view;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

public class VhdlRevealInDVTWaveViewEditorAction extends AbstractVhdlWaveViewEditorActionHandler {
	public VhdlRevealInDVTWaveViewEditorAction(ResourceBundle res, String prefix, ITextEditor editor) {
		super(res, prefix, editor);
	}

	/**
	 * Unlike the add handlers, this call passes no mode or project. The editor must implement
	 * IDVTBreadcrumbHost, or the cast throws ClassCastException.
	 */
	protected void doAction(IRfNamedElementAndScope elementAndScope, ITextEditor editor, int offset) {
		DVTWaveViewIDEFactory.getInstance().selectInSignalTable((IDVTBreadcrumbHost) editor,
				elementAndScope, offset);
	}

}
