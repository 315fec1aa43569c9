package ro.evvono.dvt.ui.views.designhierarchy;

import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;

/**
 * Label provider of the design hierarchy: labels with or without kind and instance name, overlay
 * images, and the colors of the power domain of an element.
 */
public interface IDHLabelProvider {

	/**
	 * The two flags pick which parts go into the label, so one provider serves views that show
	 * kinds or instance names and views that don't.
	 */
	public String getLabel(Object element, boolean showKind, boolean showInstance);

	public void setOverlayDescriptors(Map<String, ImageDescriptor> overlayDescriptors);

	public Color getPowerDomainBackground(Object element);

	public Color getPowerDomainForeground(Object element);
}
