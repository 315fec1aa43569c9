/*
 * Holds four image descriptors, each built once at class load from a named entry of the Activator
 * image registry, and returns them through static getters. The registry must contain "coImage",
 * "oodImage", "ciImage" and "discImage" before the class is first used.
 */
package firstplugin.decorators;

import firstplugin.Activator;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Image descriptors for the overlay icons.
 *
 */
public class DemoImages {

	/**
	 * This uses the same "coImage" registry entry as the checkout decorator's overlay.
	 */
	private static final ImageDescriptor lockDescriptor = ImageDescriptor
	.createFromImage(Activator.getImgRegistry().get("coImage"));

	private static final ImageDescriptor outOfDateDescriptor = ImageDescriptor
	.createFromImage(Activator.getImgRegistry().get("oodImage"));

	private static final ImageDescriptor ciDescriptor = ImageDescriptor
	.createFromImage(Activator.getImgRegistry().get("ciImage"));

	private static final ImageDescriptor discDescriptor = ImageDescriptor
	.createFromImage(Activator.getImgRegistry().get("discImage"));


	public static ImageDescriptor getLockImageData() {
		return lockDescriptor;
	}

	public static ImageDescriptor getOoDImageData() {
		return outOfDateDescriptor;
	}

	public static ImageDescriptor getCiImageData() {
		return ciDescriptor;
	}

	public static ImageDescriptor getDiscImageData() {
		return discDescriptor;
	}

}
