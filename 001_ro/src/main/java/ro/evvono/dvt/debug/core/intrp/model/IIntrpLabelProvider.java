package ro.evvono.dvt.debug.core.intrp.model;

import org.eclipse.swt.graphics.Image;

/**
 * Label and image of an interpreter debug element, as shown in the debug views.
 */
public interface IIntrpLabelProvider {

	public String getLabel();

	public Image getImage();
}
