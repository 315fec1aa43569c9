package ro.evvono.dvt.debug.ui.model;

import org.eclipse.swt.graphics.Image;

/**
 * Text and image of a debug element (target, thread, frame, variable), as shown in the debug views.
 */
public interface IDebugLabelProvider {

	public Image getImage();

	public String getText();
}
