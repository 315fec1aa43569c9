package ro.evvono.dvt.node;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.Platform;

public class NodeBinaryProvider {
	// symbolic identifier of this bundle
	public static final String ID = "ro.evvono.dvt.node";
	// name of the node binary fragment for this platform
	// should look like: <id>.<window-system>.<operating-system>.<architecture>
	public static final String FRAGMENT = ID + "." + Platform.getWS() + "." + Platform.getOS() + "." + Platform.getOSArch();
	// name of the actual node binary file
	public static final String BINARY = "win32".equals(Platform.getOS())?"node.exe":"node";
	
	private NodeBinaryProvider() {
		// prevent instantiation
	};
	
	/**
	 * Returns the absolute path of the node binary in the platform fragment next to this bundle,
	 * or null when the bundle location or binary cannot be found.
	 */
	public static String getPath() {
		Path self = computeSelfLocation();
		if (self == null) {
			return null;
		}

		// this bundle location is somewhere in .../plugins
		// get the parent dir to compute fragment sibling
		Path location = null;
		// try first in plugins/fragment_<version>/resources
		location = self.getParent().resolve(FRAGMENT + "_" + Platform.getBundle(ID).getVersion().toString()).resolve("resources").resolve(BINARY);
		// The versioned directory is tried first, so when several versions sit side by side the
		// one matching this bundle wins.
		if (Files.exists(location)) {
			return location.toString();
		} 
		// if not successful in previous sibling then go ahead with plugins/fragment/resources
		location = self.getParent().resolve(FRAGMENT).resolve("resources").resolve(BINARY);
		if (Files.exists(location)) {
			return location.toString();
		} 
		return null;
	}
	
	/**
	 * Returns null when no parse of the code source location yields a valid path.
	 */
	private static Path computeSelfLocation() {
		// this code does its best effort, in order to compute the full path of this bundle
				// encoding has been a source of many issues,
				// Java 7 NIO should be up to the task
				URL location = NodeBinaryProvider.class.getProtectionDomain().getCodeSource().getLocation();
				Path self = null;
				try {
					// toURI decodes escaped characters such as %20, which location.getPath() would
					// leave encoded.
					self = Paths.get(location.toURI());
				} catch (URISyntaxException e) {
					// this is the exception case, when URL contains spaces, not properly encoded,
					// so URI does not parse it
					// Here we do some manual work, if invalid path then the method returns null
					String path = location.getPath();		
					try {
						// let's see if NIO can make a valid path out of its ordinary String
						self = Paths.get(path);
					} catch (InvalidPathException ex) {
						// bad luck, is it Windows invalid URL convention?
						path = path.replaceFirst("^/(.:/)", "$1");
						try {
							self = Paths.get(path);
						} catch (InvalidPathException exc) {
							// game over, self remains null
						}				
					}		
				}
				return self;
	}
}
