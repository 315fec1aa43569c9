/*
 * Adds to the wave view the READ-kind hits of the element at the cursor, with getProject() passed
 * along; the drivers handler differs only by passing WRITE.
 */
package ro.evvono.vhdldt.wave.view;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

public class VhdlAddLoadsToWaveViewTextEditorActionHandler extends AbstractVhdlWaveViewEditorActionHandler {
	public VhdlAddLoadsToWaveViewTextEditorActionHandler(ResourceBundle res, String prefix, ITextEditor editor) {
		super(res, prefix, editor);
	}

	/**
	 * Unlike the addToWave handlers, this call also takes getProject(). The editor must implement
	 * IDVTBreadcrumbHost, or the cast throws ClassCastException.
	 */
	protected void doAction(IRfNamedElementAndScope elementAndScope, ITextEditor editor, int offset) {
		DVTWaveViewIDEFactory.getInstance().addHitsToWave((IDVTBreadcrumbHost) editor,
				elementAndScope, offset, RWKind.READ, getProject());
	}

}
