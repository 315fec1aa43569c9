package ro.evvono.dvt.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ls.utils.ImageKindMapper;

/**
 * The shared cache of the images made from the DVTImages descriptors (DVTImages.imageCache): one
 * image per descriptor, made the first time it is asked for. An image made from a named descriptor
 * carries the descriptor's name and prefix and the symbol and completion kinds ImageKindMapper
 * gives it. A descriptor without a name (an overlay of a base image) gets an image named after the
 * descriptor itself, with no kinds. Some callers use members under hidden names; those callers stay
 * out of the build.
 */
public class DVTImageCache {

	/**
	 * The synchronized map runs computeIfAbsent under its lock. So createImage runs at most once
	 * per descriptor even with concurrent callers. If createImage returns null, nothing is stored
	 * and the next call tries again.
	 */
	private final Map<ImageDescriptor, Image> images = Collections.synchronizedMap(new HashMap<>());

	public Image getImage(ImageDescriptor descriptor) {
		return images.computeIfAbsent(descriptor, DVTImageCache::createImage);
	}

	public Image get(ImageDescriptor descriptor) {
		return getImage(descriptor);
	}

	/**
	 * The descriptors whose cached image is the given one.
	 */
	public List<ImageDescriptor> getImageDescriptors(Image image) {
		List<ImageDescriptor> result = new ArrayList<>();
		// Iterating a synchronized map needs its lock held; without it a concurrent insert can
		// break the loop.
		synchronized (images) {
			for (Map.Entry<ImageDescriptor, Image> entry : images.entrySet()) {
				// Compares identity: only the very image instance in the cache matches, not an
				// equal-looking one.
				if (entry.getValue() == image)
					result.add(entry.getKey());
			}
		}
		return result;
	}

	private static Image createImage(ImageDescriptor descriptor) {
		// A null descriptor also goes to ImageKindMapper. HashMap accepts the null key, so that
		// result is cached too.
		if (descriptor == null || descriptor.getName() != null)
			return ImageKindMapper.INSTANCE.getImageKind(descriptor);
		return new Image(descriptor.toString(), null);
	}

}
