/*
 * Builds a document-backed e-language editor. The constructor passes the document to the shared
 * base and then installs a source viewer configuration with an e-language bracket matcher. Editor
 * input is rebuilt from the inherited file and project fields on each request, and no breadcrumb
 * utilities are added beyond the common ones.
 */
package ro.evvono.edt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.DVTPairMatcher;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.edt.base.ui.editor.EPairMatcherAccessor;
import ro.evvono.edt.base.ui.editor.ESourceViewerConfiguration;
import ro.evvono.edt.core.EPluginConfig;

public class EEditor extends EEditorCommon {

	public EEditor(IDocument document) {
		super(document);
		configure(this);
	}

	protected void configure(EEditor editor) {
		DVTSourceViewerConfiguration configuration = new ESourceViewerConfiguration(EPluginConfig.getInstance(), editor);
		configuration
				.setCharacterPairMatcher(DVTPairMatcher.forLanguage(LanguageKind.E, BRACKETS, new EPairMatcherAccessor()));

		setSourceViewerConfiguration(configuration);
	}

	@Override
	public IEditorInput getEditorInput() {
		// Returns a new input object on every call, so two calls never give the same instance.
		return new FileEditorInput(file, project);
	}

	@Override
	protected AbstractBreadcrumbUtils fallbackBreadcrumbUtils(Class<?> breadcrumb) {
		// Nothing to do.
		return null;
	}

}
