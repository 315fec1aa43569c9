/*
 * Sends icon images to the client at most once each until the cache is cleared. The enum singleton
 * holds one shared set of images already sent. transferIconForObject reads an icon resource from
 * the jar, base64-encodes it and passes it with the target URI to LClient.transferResource. Only
 * LSImageKind images are sent; any other image is ignored and not cached.
 */
package ro.evvono.dvt.ls.lazyTree;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceParams;
import ro.evvono.dvt.ls.utils.LSImageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.JarUtils;

public enum LazyTreeIconManager {

	INSTANCE;
	
	/**
	 * Root of the resource path; transferIconForObject appends the image's path and name to it.
	 */
	private String ICON_FOLDER_PATH = "/icons";
	private Set<Image> cache = new HashSet<>();
	
	/**
	 * After clearing, every icon counts as unsent and will be sent again.
	 */
	public void clearCache() {
		cache.clear();
	}
	
	/**
	 * Asks the label provider for the element's image and checks whether that image has been sent.
	 */
	public boolean isIconTransfered(ILabelProvider lProvider, Object element) {
		Image image = lProvider.getImage(element);
		return cache.contains(image);
	}
	
	public boolean isIconTransfered(Image image) {
		return cache.contains(image);
	}
	
	public void transferIconForObject(Image image, String imageUri) {
		if(!(image instanceof LSImageKind)) {
			return;
		}
		
		// mark the icon as transferred so that it is not sent again
		cache.add((LSImageKind)image);
		
		// For example, a path "views" and a name "a.png" give "/icons/views/a.png".
		String imagePath = ICON_FOLDER_PATH + "/" + ((LSImageKind)image).getPath() + "/" + ((LSImageKind)image).getName();
		InputStream stream;
		try {
			stream = JarUtils.getResourceStream(imagePath, getClass());
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			int nRead;
			byte[] data = new byte[1024];

			// Copies the resource in 1024-byte chunks until read returns -1.
			while ((nRead = stream.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}

			stream.close();
			String base64String = Base64.getEncoder().encodeToString(buffer.toByteArray());
			// send the icon contents to the client
			LClient.INSTANCE.transferResource(base64String, imageUri, TransferResourceParams.ContentEncoding.base64);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
	}
	
}
