/*
 * Contract for an editor that hosts breadcrumb viewers. Each viewer class reads and stores its own
 * BreadcrumbInput through the host, which also supplies language, project and editor input.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;

public interface IDVTBreadcrumbHost {
	
	LanguageKind getLanguage();

	/**
	 * Hosts that do not override this return -1.
	 */
	default int getDefaultDepth() {
		return -1;
	}

	IProject getProject();

	default AbstractBreadcrumbUtils getUtils(Class<?> utilsClass) {
		return null;
	}

	BreadcrumbInput getInput(Class<?> viewerClass);

	void setInput(BreadcrumbInput input, Class<?> viewerClass);

	IEditorInput getEditorInput();

	default void configureViewer(Class<VHBreadcrumbViewer> viewerClass, Object configuration) {
		// custom viewer configuration can be done in each host
	}
	
	default AbstractBreadcrumbViewer getViewer(Class<?> viewerClass) {
		return null;
	};
	

}
