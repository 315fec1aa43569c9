package ro.evvono.dvt.ui.projectcolors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.views.IDVTColoredView;

/**
 * Colors the views and images of a project with the colors chosen for that project.
 */
public class ProjectColorUtils
{
	/**
	 * The image colored with the project's color; no color is chosen for a project headless, so
	 * there is none and the caller keeps its own image.
	 */
	public static Image transformImage(ImageDescriptor descriptor, String projectName)
	{
		// null tells the caller to keep its own image; the descriptor and the project name are not
		// read.
		return null;
	}

	/**
	 * Colors the view's controls with the project's foreground and background colors; no color is
	 * chosen for a project headless, so the view keeps its own colors.
	 */
	public static void setFgBg(IDVTColoredView view, String projectName)
	{
	}
}
