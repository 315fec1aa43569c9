package ro.evvono.pssdt.model.debug.core;

import org.eclipse.swt.graphics.Image;

/**
 * Base interface for reflection model browsing in the fake debug model
 */
public interface IRfDebugElement {
	/**
	 * The name labels stack frames, and the image is used by frames and variables.
	 */
	String getName();
	Image getImage();
}
