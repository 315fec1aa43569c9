/*
 * Editor built directly on a document: the constructor configures its own viewer, and
 * getEditorInput creates a new FileEditorInput from the stored parser path and project on each
 * call. Breadcrumb utilities and the scope element are null here, so getBreadcrumb gives null
 * unless getScopeElement is overridden. dispose releases the pair matcher, detaches from the
 * project and resets the batch utility cache.
 */
package ro.evvono.vlogdt.ui.editor;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * An editor on a Vlog compilation unit.
 */
public class VlogEditor extends VlogEditorCommon {

	public VlogEditor(IDocument document) {
		super(document);

		registerWithDesignPaths();
	}

	protected void registerWithDesignPaths() {
		super.configureViewer(this);
	}

	@Override
	public IEditorInput getEditorInput() {
		return new FileEditorInput(parserPath, project);
	}

	@Override
	public AbstractBreadcrumbUtils createBreadcrumbUtils(Class<?> editorClass) {
		return null;
	}

	public IRfNamedElement getScopeElement(boolean addHierarchy) {
		return null;
	}

	@Override
    public void dispose() {
		// The configuration can be null, in which case only the project disconnect and the cache
		// reset run.
		VlogSourceViewerConfiguration configuration = (VlogSourceViewerConfiguration) getSourceViewerConfiguration2();
		if(configuration != null)
			configuration.disposeCharacterPairMatcher();
		disconnectFromProject();
		RfBatchUtils.resetCache();
    }

	@Override
	public List<String> getPathSegments() {
		// Returns the system keywords as a fixed-size list backed by the array.
		return Arrays.asList(PrefConst.getSystemKeywords(false));
	}

	@Override
	public IRfBreadcrumbElement getBreadcrumb(boolean addtoHierarchy) {
		return getScopeElement(addtoHierarchy);
	}
}
