/*
 * Sends the element and scope at the cursor to the wave view in AddToWaveMode.PORTS, using the
 * cursor lookup inherited from the VHDL base handler.
 */
package ro.evvono.vhdldt.wave.view;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

public class VhdlAddPortsInDVTWaveViewEditorActionHandler extends AbstractVhdlWaveViewEditorActionHandler {
	public VhdlAddPortsInDVTWaveViewEditorActionHandler(ResourceBundle res, String prefix, ITextEditor editor) {
		super(res, prefix, editor);
	}

	/**
	 * The offset is forwarded unchanged with the element. An editor that is not an
	 * IDVTBreadcrumbHost makes the cast throw ClassCastException.
	 */
	protected void doAction(IRfNamedElementAndScope elementAndScope, ITextEditor editor, int offset) {
		DVTWaveViewIDEFactory.getInstance().addToWave((IDVTBreadcrumbHost) editor, elementAndScope, offset,
				AddToWaveMode.PORTS);
	}
}
