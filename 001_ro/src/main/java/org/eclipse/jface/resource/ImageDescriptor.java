package org.eclipse.jface.resource;

import java.net.URL;
import java.util.Objects;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

/**
 * An image descriptor known by its icon's file name and the folder it lies in (its prefix), with
 * no pixels: the program draws nothing, so a descriptor only names its icon, and the image made
 * from it carries the same name and folder. Two descriptors naming the same icon are equal.
 * Descriptors made by the subclasses of the jface library (CompositeImageDescriptor,
 * DecorationOverlayIcon) have no name of their own and keep their own equality.
 */
public class ImageDescriptor extends DeviceResourceDescriptor<Image> {

	private final String prefix;
	private final String name;

	protected ImageDescriptor() {
		// Used by the library subclasses: with no name they compare by identity, see equals.
		this(null, null);
	}

	public ImageDescriptor(String prefix, String name) {
		this.prefix = prefix;
		this.name = name;
	}

	/**
	 * A descriptor naming the icon the image names.
	 */
	public static ImageDescriptor createFromImage(Image image) {
		return new ImageDescriptor(image.getPath(), image.getName());
	}

	/**
	 * A descriptor naming the icon file the URL points to; with no URL (an icon not found), one
	 * that names no icon.
	 */
	public static ImageDescriptor createFromURL(URL url) {
		if (url == null)
			return new ImageDescriptor();
		String path = url.getPath();
		int slash = path.lastIndexOf('/');
		// For /icons/obj16/file.png the prefix is /icons/obj16/ and the name file.png; the slash
		// stays with the prefix.
		return new ImageDescriptor(path.substring(0, slash + 1), path.substring(slash + 1));
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * A new image named as this descriptor is, each time it is called.
	 */
	public Image createImage() {
		// Image takes the name first and the path second, the reverse of this class's constructor.
		return new Image(name, prefix);
	}

	/**
	 * The jface resource managers (and the unpacked workbench classes that call them) take a
	 * descriptor as a device resource; the resource is the named image.
	 */
	@Override
	public Image createResource(Device device) {
		return createImage();
	}

	@Override
	public void destroyResource(Object previouslyCreatedObject) {
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The exact class match keeps a subclass from equaling a named base descriptor; a nameless
		// descriptor equals only itself.
		if (obj == null || getClass() != obj.getClass() || name == null)
			return false;
		ImageDescriptor other = (ImageDescriptor) obj;
		return name.equals(other.name) && Objects.equals(prefix, other.prefix);
	}

	@Override
	public int hashCode() {
		// Must agree with equals: nameless descriptors hash by identity.
		return name == null ? System.identityHashCode(this) : Objects.hash(prefix, name);
	}

}
