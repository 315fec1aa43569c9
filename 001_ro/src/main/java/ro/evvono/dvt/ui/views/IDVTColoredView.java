package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;

/**
 * The Interface IDVTColoredView. Provides the project a view belongs to.
 */
public interface IDVTColoredView {

	/**
	 * May return null when no project is known.
	 */
	IProject getProject();
}
