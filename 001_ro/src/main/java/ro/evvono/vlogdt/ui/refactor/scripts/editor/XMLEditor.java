/*
 * Text editor that colors XML through XMLConfiguration and loads files through
 * XMLDocumentProvider, both set in the constructor.
 */
package ro.evvono.vlogdt.ui.refactor.scripts.editor;

import org.eclipse.ui.editors.text.TextEditor;

public class XMLEditor extends TextEditor {

	private ColorManager colorManager;

	public XMLEditor() {
		super();
		colorManager = new ColorManager();
		setSourceViewerConfiguration(new XMLConfiguration(colorManager));
		setDocumentProvider(new XMLDocumentProvider());
	}
	@Override
	public void dispose() {
		super.dispose();
	}

}
