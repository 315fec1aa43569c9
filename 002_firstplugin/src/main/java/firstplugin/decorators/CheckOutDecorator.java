package firstplugin.decorators;

import firstplugin.Activator;

import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Adds the checkout overlay to files whose project-relative path maps to "O" in the plugin
 * checkout status map.
 */
public class CheckOutDecorator extends LabelProvider implements ILabelDecorator
{
	/**
	 * Built once at class load, so the image registry must already hold "coImage" by then.
	 */
	private static final ImageDescriptor coDescriptor = ImageDescriptor
	.createFromImage(Activator.getImgRegistry().get("coImage"));


	public Image decorateImage(Image image, Object object)
	{

		IResource objectResource = (IResource)object;

		if((objectResource == null))
			return null;

		// Folders and projects get null, which leaves their icon undecorated.
		if(objectResource.getType() != IResource.FILE)
			return null;

		objectResource = (IResource)object;
		Map<String,String> coMap = Activator.getSosCOStatusMap();
		String relPath = objectResource.getProjectRelativePath().toString();
		String lookupStat = coMap.get(relPath);
		if(lookupStat != null && lookupStat.equals("O"))
		{
			// Each call creates a new Image from the overlay.
			DecorationOverlayIcon d =new DecorationOverlayIcon(image, coDescriptor, IDecoration.TOP_LEFT);
			return d.createImage();

		}
		return image;
	}

	public String decorateText(String label, Object object)
	{
		return null;
	}


	/**
	 * Posts the change to the UI thread, so callers may fire from any thread.
	 */
	public void fireLabelEvent(final LabelProviderChangedEvent event)
	{
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				fireLabelProviderChanged(event);
			}
		});
	}
}
