/*
 * Draws a checkout icon over the label image of each file whose project-relative path maps to "O"
 * in the Activator's checkout status map. Other files keep their image, and resources that are not
 * files get null. Overlay images are made lazily through a local resource manager that is disposed
 * with the decorator. fireLabelEvent posts a relabel request to the UI thread.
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

public class CheckOutDecorator extends LabelProvider implements ILabelDecorator
{
	/**
	 * This is built once at class load, so "coImage" must already be in the Activator image
	 * registry when the class is first used.
	 */
	private static final ImageDescriptor coDescriptor = ImageDescriptor
	.createFromImage(Activator.getImgRegistry().get("coImage"));

	/**
	 * The manager is created on the first overlay, which is why dispose checks it for null.
	 */
	private ResourceManager resourceManager;


	public Image decorateImage(Image image, Object object)
	{

		IResource objectResource = (IResource)object;

		if((objectResource == null))
			return null;

		// Folders and projects return null, which leaves their images undecorated.
		if(objectResource.getType() != IResource.FILE)
			return null;

		objectResource = (IResource)object;
		Map<String,String> coMap = Activator.getSosCOStatusMap();
		// Keys are project-relative, for example "src/Main.java", so files with the same path in
		// different projects share one status.
		String relPath = objectResource.getProjectRelativePath().toString();
		String lookupStat = coMap.get(relPath);
		// Only the exact status "O" draws the overlay. A missing entry or any other status returns
		// the image unchanged.
		if(lookupStat != null && lookupStat.equals("O"))
		{
			// The overlay Image is cached and disposed with this decorator.
			DecorationOverlayIcon d =new DecorationOverlayIcon(image, coDescriptor, IDecoration.TOP_LEFT);
			if(resourceManager == null)
				resourceManager = new LocalResourceManager(JFaceResources.getResources());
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
		if(resourceManager != null)
			resourceManager.dispose();
		super.dispose();
	}


	public void fireLabelEvent(final LabelProviderChangedEvent event)
	{
		// asyncExec runs the notification later on the UI thread, so a background thread can call
		// this method.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				fireLabelProviderChanged(event);
			}
		});
	}
}
