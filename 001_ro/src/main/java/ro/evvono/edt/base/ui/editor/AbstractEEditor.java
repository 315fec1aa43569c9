package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;

public abstract class AbstractEEditor extends AbstractEEditorCommon {

	protected AbstractEEditor() {
	}

	protected AbstractEEditor(IDocument document) {
		super(document);
		// The source viewer is configured right after the super constructor, so it is in place as
		// soon as this document-based editor is built.
		super.configureSourceViewer();
	}

	/**
	 * Return the breadcrumb element that represent the complete path to this
	 * element; this editor provides none.
	 * 
	 * @param debugAction
	 * 
	 */
	@Override
	public IRfBreadcrumbElement getBreadcrumb(boolean debugAction) {

		
		return null;
	}

	@Override
	protected Object registerWithDesignPaths() {
		// The edited file is returned here; getElementAndScopeAt needs an IFile from this method
		// to resolve elements.
		return getFile2();
	}

	@Override
	protected DVTSourceViewerConfiguration createSourceViewerConfiguration(){
		return new ESourceViewerConfiguration(getEPluginConfig(), this);
	}
}
