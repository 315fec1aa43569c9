/*
 * Binds a Verilog editor to a document and builds its source viewer configuration during
 * construction. The editor input is rebuilt from the stored parser path and project on each call,
 * and breadcrumbs come from findNamedElement. On dispose, the editor releases its configuration,
 * detaches its file from the project document, and then resets the batch utilities.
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
 * Vlog editor
 */
public class VlogEditor extends VlogEditorCommon {

	/**
	 * Constructor
	 * 
	 * @param document
	 */
	public VlogEditor(IDocument document) {
		super(document);
		
		// set up the source viewer configuration
		registerWithDesignPaths();
	}
	
	/**
	 * Sets up the source viewer configuration of this editor
	 */
    protected void registerWithDesignPaths() {
        super.setupConfiguration(this);
    }

	/*
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.DVTEditor#getEditorInput()
	 */
	@Override
	public IEditorInput getEditorInput() {
		// A new FileEditorInput is made on every call, so two results need not be the same object.
		FileEditorInput fileEditorInput = new FileEditorInput(this.parserPath,
				this.project);
		return fileEditorInput;
	}

	@Override
	public AbstractBreadcrumbUtils getBreadcrumbUtils(Class<?> clazz) {
		return null;
	}

	public IRfNamedElement findNamedElement(boolean atCaret) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.DVTEditor#dispose()
	 */
	@Override
	public void dispose() {
		// getConfiguration may give null, so dispose is only called on a configuration that
		// exists.
		VlogSourceViewerConfiguration sourceViewerConfiguration = (VlogSourceViewerConfiguration) getConfiguration();
		if (sourceViewerConfiguration != null) {
			sourceViewerConfiguration.dispose();
		}
		
		// disconnect file from document
		disconnectProjectFile();

		RfBatchUtils.reset();
	}

	/*
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.DVTEditor#getSupportedExtensions()
	 */
	@Override
	public List<String> getSupportedExtensions() {
		return Arrays.asList(PrefConst.getExtensions(false));
	}

	/*
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.DVTEditor#getBreadcrumb(boolean)
	 */
	@Override
	public IRfBreadcrumbElement getBreadcrumb(boolean selection) {
		// findNamedElement returns null in this class, so the breadcrumb is null for either
		// selection flag.
		return findNamedElement(selection);
	}

}
