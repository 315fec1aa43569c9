/*
 * The VHDL editor. The constructor hands the document to the common base and then installs a VHDL
 * source viewer configuration through configureSourceViewer. getEditorInput builds a new
 * FileEditorInput from the parserPath and project fields. Disposal releases the pair matcher and
 * disconnects the file from the reflection project, and always ends in the base dispose.
 */
package ro.evvono.vhdldt.ui.editor;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * VHDL editor.
 * 
 */
public class VhdlEditor extends VhdlEditorCommon {

	/**
	 * Editor constructor.
	 */
	public VhdlEditor(IDocument document) {
		super(document);
		registerWithDesignPaths();
	}

	/**
	 * Configures the source viewer for this editor.
	 */
	protected void registerWithDesignPaths() {
		super.configureSourceViewer(this);
	}

	@Override
	public IEditorInput getEditorInput() {
		return new FileEditorInput(parserPath, project);
	}

	@Override
	public void dispose() {
		try {
			// The cast expects the configuration that configureSourceViewer installed. A
			// ClassCastException here is caught and logged below.
			VhdlSourceViewerConfiguration conf = (VhdlSourceViewerConfiguration) getViewerConfiguration();
			if (conf != null) {
				conf.disposeCharacterPairMatcher();
			}

			disconnectFile();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// This runs even when matcher disposal or file disconnection fails, so the base editor
			// is still torn down.
			super.dispose();
		}
	}

	@Override
	public IRfBreadcrumbElement getBreadcrumb(boolean selected) {
		return null;
	}

	@Override
	public AbstractBreadcrumbUtils getUtils(Class<?> cls) {
		// The viewer class is matched by identity. Any other class gets null.
		if (cls == DHBreadcrumbViewer.class) {
			return VHDLDHBreadcrumbUtils.getInstance();
		} else if (cls == ScopeBreadcrumbViewer.class) {
			return VHDLScopeBreadcrumbUtils.getInstance();
		}

		return null;
	}

	@Override
	public List<String> getPathSegments() {
		return Arrays.asList(PrefConst.getKeywords());
	}
}
