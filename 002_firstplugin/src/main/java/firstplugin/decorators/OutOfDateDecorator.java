/*
 * Draws an out-of-date icon over the label image of each file whose project-relative path maps to
 * "-" in the Activator's out-of-date status map. Other files keep their image, and resources that
 * are not files get null. The resource manager that caches the overlays is created with the
 * decorator and released in dispose. fireLabelEvent posts a relabel request to the UI thread.
 */
package firstplugin.decorators;

import firstplugin.Activator;

import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class OutOfDateDecorator extends LabelProvider implements ILabelDecorator {

	/**
	 * This is built at class load, so "oodImage" must already be registered in the Activator image
	 * registry.
	 */
	private static final ImageDescriptor oodDescriptor = ImageDescriptor
	.createFromImage(Activator.getImgRegistry().get("oodImage"));

	/**
	 * The manager is created eagerly on the default Display, so constructing the decorator needs a
	 * usable display.
	 */
	private final ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(Display.getDefault()));

	public Image decorateImage(Image image, Object object)
	{

		IResource objectResource = (IResource)object;

		if((objectResource == null))
			return null;

		// Resources that are not files return null, which leaves their label image undecorated.
		if(objectResource.getType() != IResource.FILE)
			return null;

		objectResource = (IResource)object;
		Map<String,String> coMap = Activator.getSosOoDStatusMap();
		String relPath = objectResource.getProjectRelativePath().toString();
		String lookupStat = coMap.get(relPath);
		// For example, "src/A.java" mapped to "-" gets the overlay, while "O" or a missing entry
		// returns the plain image.
		if(lookupStat != null && lookupStat.equals("-"))
		{
			// Overlay images are shared through the resource manager and released on dispose.
			DecorationOverlayIcon d =new DecorationOverlayIcon(image, oodDescriptor, IDecoration.TOP_LEFT);
			return resourceManager.createImage(d);

		}
		return image;
	}

	public String decorateText(String label, Object object)
	{
		return null;
	}

	public void dispose()
	{
		resourceManager.dispose();
		super.dispose();
	}


	public void fireLabelEvent(final LabelProviderChangedEvent event)
	{
		// The event is fired later on the UI thread, not before this method returns.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				fireLabelProviderChanged(event);
			}
		});
	}
}
