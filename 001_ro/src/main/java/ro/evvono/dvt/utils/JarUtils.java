package ro.evvono.dvt.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class JarUtils {
	
	/**
	 * Copy buffer size in bytes.
	 */
	private static final int BUFFER_SIZE = 8192;
	
	/**
	 * Extracts a given {@code resourceFile} to
	 * {@code destinationOnDisk/resourceFile.filename}.
	 * 
	 * @param resourceFile
	 *            The internal relative (or absolute, if starting with '/') path.
	 *            For example, the plugin's icons are in
	 *            {@code com.my.package.icons} so
	 *            {@code resourceFile="icons/myfile.png"}; the file is at
	 *            {@code com/my/package/icons/myfile.png}
	 * @param relativeClass
	 *            A class with the same package (or containing jar) as the
	 *            resourceFile
	 * @param destinationPath
	 *            The absolute path to a folder on disk
	 * @param createFolders
	 * @throws IOException
	 */
	public static void extractResource(String resourceFile, Class<?> relativeClass, String destinationPath, boolean createFolders) throws IOException {
		InputStream in;
		in = getResourceStream(resourceFile, relativeClass);
		// getResourceStream throws instead of returning null when the file is missing. The stream
		// is closed in finally even if ensureDirectory or the copy throws.
		try {
			File destDir = ensureDirectory(destinationPath, createFolders);
			// Only the file name is kept: resourceFile "icons/myfile.png" is written as
			// destinationPath/myfile.png.
			copyStream(in, new File(destDir, new File(resourceFile).getName()));
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}
	
	/**
	 * Verifies a resource is available in the bundle
	 * 
	 * @param relativeFile
	 * @param relativeClass
	 */
	public static boolean resourceExists(String relativeFile, Class<?> relativeClass) {
		// Opening and closing the stream is the existence test; any IOException, including from
		// close, counts as absent.
		try (InputStream in = getResourceStream(relativeFile, relativeClass)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Extracts a given {@code resourceFolder} to {@code destinationOnDisk/}.
	 * 
	 * @param resourceFolder
	 *            The internal relative (or absolute, if starting with '/') path.
	 *            For example, the plugin's icons are in
	 *            {@code com.my.package.icons} so
	 *            {@code resourceFolder="icons/"}; the files are at
	 *            {@code com/my/package/icons/}
	 * @param relativeClass
	 *            A class with the same package (or containing jar) as the
	 *            resourceFile
	 * @param destinationPath
	 *            The absolute path to a folder on disk
	 * @param createFolders
	 * @throws IOException
	 */
	public static void extractResources(String resourceFolder, Class<?> relativeClass, boolean recurseDirs, String destinationPath, boolean createFolders) throws IOException {
		// get the main artifact path (e.g. the plugin jar or the IDE's
		// installation)
		Path mainArtifact = getCodeSourcePath2(relativeClass);
		if (mainArtifact == null) {
			throw new IOException(new NullPointerException("getCodeSourcePath() result is null!"));
		}

		// Leading and trailing '/' are gone. For example, "icons/" next to a class in
		// com.my.package becomes "com/my/package/icons".
		String folderPath = toResourcePath(resourceFolder, relativeClass);

		// get the destination folder on disk
		File destDir = ensureDirectory(destinationPath, createFolders);
		// A .jar code source is scanned entry by entry; anything else is treated as a folder of
		// installed files.
		if (mainArtifact.getFileName().toString().endsWith(".jar")) {
			// resource is in a jar
			int startIndx;
			// With recurseDirs the whole folder prefix and its '/' are cut:
			// com/my/package/icons/a/b.png becomes a/b.png. Otherwise only the text up to the last
			// '/' is cut, so the folder name stays: icons/a/b.png.
			if (recurseDirs) {
				startIndx = folderPath.length();
			} else {
				startIndx = folderPath.lastIndexOf('/');
				if (startIndx < 0) {
					startIndx = 0;
				}
			}
			startIndx++;
			JarFile jar = null;
			try {
				jar = new JarFile(mainArtifact.toFile());
				
				// get all resources in jar that are in the designed dir and write them on disk
				Enumeration<JarEntry> enumEntries = jar.entries();
				
				while (enumEntries.hasMoreElements()) {
					JarEntry nextElement = enumEntries.nextElement();
					
					// Directory entries are skipped; their folders are created from the file
					// entries' parents below.
					if (nextElement.isDirectory()) continue;
					
					String entryName = nextElement.getName();
					if (folderPath.isEmpty() || entryName.equals(folderPath) || entryName.startsWith(folderPath + "/")) {
						String relativePath = entryName.substring(startIndx);
						// An entry equal to the prefix itself leaves an empty relative path and is
						// skipped.
						if (!relativePath.isEmpty()) {
							File destFile = new File(destDir, entryName.substring(startIndx));
							ensureDirectory(destFile.getParent(), true);
							// copyStream closes the entry stream once it is copied.
							copyStream(jar.getInputStream(nextElement), destFile);
						}
					}
				}
			} finally {
				if (jar != null) {
					jar.close();
				}
			}
		} else {
			// get the resources directly from the installation files
			mainArtifact = resolveSourcePath(mainArtifact, resourceFolder.startsWith("/"));
			File resFolder = new File(mainArtifact.toFile(), folderPath);

			File[] resFiles = null;
			// With recurseDirs the folder's contents land directly in destDir. Otherwise the
			// folder itself is copied, giving destDir/<folder name>. listFiles returns null for a
			// non-directory, and copyFiles then copies nothing.
			if (recurseDirs) {
				resFiles = resFolder.listFiles();
			} else {
				resFiles = new File[] { resFolder };
			}

			copyFiles(resFiles, destDir);
		}
	}

	/**
	 * Resolves the given relative file against the folder or jar from which the
	 * given class was loaded.
	 * 
	 * @param relativeFile
	 * @param returnParent
	 *            if true, resolve against the parent of the code source path
	 * @return null or the file resolved under the code source path
	 */
	public static File getCodeSourceFile(String relativeFile, Class<?> relativeClass, boolean returnParent) {

		Path destFile = getCodeSourcePath2(relativeClass);
		if (destFile == null) {
			return null;
		}
		if (returnParent) {
			destFile = destFile.getParent();
		}
		// The two parts are joined as a string, so relativeFile may contain subfolders.
		return new File(destFile + File.separator + relativeFile);
	}

	/**
	 * Loads a resource from inside a plugin or from the filesystem
	 * 
	 * @param relativeFile
	 *            path to file relative to the plugin jar's root or, if the plugin
	 *            is installed on filesystem, relative to the replacement of
	 *            {@code "bin/"} -> {@code "src/"}.<br/>
	 *            You can use a {@code "/"} prefix if the plugin will be run on
	 *            file system (although development plugin execution only matters
	 *            for testing Eclipse apps) while using a <b>relative path</b> will
	 *            load the resource from the plugin jar (also when testing in
	 *            Eclipse)
	 * @param relativeClass
	 *            class from which to get the resource
	 * 
	 * @throws IOException
	 */
	public static InputStream getResourceStream(String relativeFile, Class<?> relativeClass) throws IOException {
		InputStream in = null;
		// A leading '/' means the file-system lookup is used when the code source is a folder, not
		// a jar.
		if (relativeFile.startsWith("/")) {
			// get relativeFile from the filesystem
			Path destFile = getCodeSourcePath2(relativeClass);
			if (destFile == null) {
				throw new IOException(new NullPointerException("getCodeSourcePath() result is null!"));
			}
			if (destFile.getFileName().toString().endsWith(".jar")) {
				// resource is in a jar
				in = relativeClass.getResourceAsStream(relativeFile);
			} else {
				// get the resources directly from the plugin files
				destFile = resolveSourcePath(destFile, true);
				try {
					in = new BufferedInputStream(new FileInputStream(new File(destFile.toFile(), relativeFile)));
				} catch (FileNotFoundException e) {
					throw new IOException("File " + relativeFile + " doesn't exist!");
				}
			}
		} else {
			// get relativeFile from the plugin jar
			in = relativeClass.getResourceAsStream(relativeFile);
		}
		// getResourceAsStream returns null for a missing resource. This turns it into an
		// IOException, so callers never receive null.
		if (in == null) {
			throw new IOException("File " + relativeFile + " doesn't exist!");
		}
		return in;
	}

	/**
	 * Returns a list containing an URL for each file in the relative path with the
	 * given extension.
	 * 
	 * @param extension
	 *            file extension to retain
	 * @param relativePath
	 *            search directory
	 * @param relativeClass
	 *            relative class from which to get the search base
	 * @return list with URLs
	 * 
	 * @throws IOException
	 */
	public static List<URL> findResourceUrls(final String extension, String relativePath, Class<?> relativeClass) throws IOException {
		
		Path mainArtifact = getCodeSourcePath2(relativeClass);
		if (mainArtifact == null) {
			throw new IOException(new NullPointerException("getCodeSourcePath() result is null!"));
		}

		final String iteratePath = toResourcePath(relativePath, relativeClass);
		if (mainArtifact.getFileName().toString().endsWith(".jar")) {
			// resource is in a jar
			try (JarFile jar = new JarFile(mainArtifact.toFile())) {
				return jar.stream().filter(j -> {
					return (iteratePath.isEmpty() || j.getName().startsWith(iteratePath + "/")) && j.getName().endsWith(extension);
				}).map(e -> {
					try {
						// Builds a URL such as jar:file:/x/plugin.jar!/com/my/package/icons/a.png.
						// An entry whose URL can't be formed becomes null and is dropped by the
						// filter that follows.
						return new URL("jar:" + mainArtifact.toUri().toURL() + "!/" + e.getName());
					} catch (Exception ex) {
						return null;
					}
				}).filter(url -> url != null).collect(Collectors.toList());
			}
		} else {
			// get the resources directly from the installation files
			Path sourceRoot = resolveSourcePath(mainArtifact, relativePath.startsWith("/"));
			final Path resourcePath = sourceRoot.resolve(iteratePath);
			// Files.walk throws an IOException if resourcePath doesn't exist. The stream holds
			// directory handles, so it is closed by try-with-resources.
			try (Stream<Path> pathStream = Files.walk(resourcePath, FileVisitOption.FOLLOW_LINKS)) {
				// The test is on the whole path string, so a directory whose name ends with
				// extension is included as well.
				return pathStream.filter(s -> s.toString().endsWith(extension)).map(a -> {
					try {
						return a.toUri().toURL();
					} catch (Exception ex) {
						return null;
					}
				}).filter(Objects::nonNull).collect(Collectors.toList());
			}
		}
	}

	/**
	 * Copies from an input stream to a specified file.
	 * 
	 * @param in
	 *            Input stream to read.
	 * @param destFile
	 *            File where to write.
	 * @throws IOException
	 *             general error in copying.
	 */
	public static void copyStream(InputStream in, File destFile) throws IOException {
		try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFile))) {
			// An already buffered stream is not wrapped again. Either way, in is closed when the
			// inner try ends.
			final BufferedInputStream bufferedInputStream = (in instanceof BufferedInputStream) ? (BufferedInputStream) in
					: new BufferedInputStream(in);
			try (BufferedInputStream inr = bufferedInputStream) {
				byte[] b = new byte[BUFFER_SIZE];
				int n = 0;
				// read with a non-empty buffer blocks for at least one byte or returns -1, so the
				// loop stops only at end of stream.
				while ((n = inr.read(b)) > 0) {
					out.write(b, 0, n);
				}
			}
		}
	}
	
	/**
	 * Retrieves the path of the jar or folder from which the given class was loaded.
	 * 
	 * @param relativeClass class to be used for path identification, inside the same code.source dir
	 * @return the code source path, or null if it could not be converted to a path
	 */
	public static Path getCodeSourcePath2(Class<?> relativeClass) {
		URL url = relativeClass.getProtectionDomain().getCodeSource().getLocation();
		Path pth = null;
		try {
			// toURI fails on locations with characters that are illegal in a URI, such as
			// unescaped spaces; the fallbacks below try the raw path.
			pth = Paths.get(url.toURI());
		} catch (URISyntaxException ex) {
			// the resources are maybe not on disk - they could be in a jar
			// OR the file has characters completely unacceptable, like check marks
			String path = url.getPath(); // -> removes the URIScheme
			try {
				pth = Paths.get(path);
			} catch (InvalidPathException ex2) {
				// try to remove the first '/' in windows path `/D:/path..` 
				String adjustedPath = path.replaceFirst("^/(.:/)", "$1");
				try {
					pth = Paths.get(adjustedPath);
				} catch (InvalidPathException ex3) {
					// no success...
				}
			}
		}
		// null when all three conversions fail; every caller in this class checks for it.
		return pth;
	}

	private static File ensureDirectory(String destinationPath, boolean createFolders) throws IOException {
		File destDir = new File(destinationPath);
		if (!destDir.exists()) {
			if (!createFolders) {
				throw new IOException("Destination directory " + destinationPath + " doesn't exist!");
			}
			// mkdirs also creates missing parent folders; it returns false on failure, which is
			// turned into an IOException.
			if (!destDir.mkdirs()) {
				throw new IOException("Couldn't create destination directory " + destinationPath + "!");
			}
		}
		// An existing destination must also be writable before anything is copied into it.
		if (!destDir.canWrite()) {
			throw new IOException("Couldn't write in destination directory " + destinationPath + "!");
		}
		return destDir;
	}

	private static void copyFiles(File[] srcFiles, File destFolder) throws FileNotFoundException, IOException {
		if (srcFiles == null) {
			return;
		}
		// Runs at every recursion level, so nested source folders are recreated under the
		// destination.
		ensureDirectory(destFolder.getAbsolutePath(), true);
		for (File file : srcFiles) {
			File destFile = new File(destFolder, file.getName());
			// Entries that are neither regular files nor directories are skipped.
			if (file.isFile()) {
				copyStream(new BufferedInputStream(new FileInputStream(file)), destFile);
			} else if (file.isDirectory()) {
				copyFiles(file.listFiles(), destFile);
			}
		}
	}

	/**
	 * Transforms a path relative to the class package (or absolute, if starting
	 * with '/') into a resource path without leading or trailing '/'
	 * @param resourcePath path to be analyzed
	 * @param relativeClass top class 
	 * @return the resource path
	 */
	public static String toResourcePath(String resourcePath, Class<?> relativeClass) {
		String path = null;
		if (!resourcePath.startsWith("/")) {
			Class<?> clazz;

			// Array classes resolve to their element class: String[][] uses java/lang as its
			// package folder.
			for (clazz = relativeClass; clazz.isArray(); clazz = clazz.getComponentType()) {
				;
			}

			String className = clazz.getName();
			int pos = className.lastIndexOf('.');

			// A class in the default package has no '.', so the path is used as given.
			if (pos != -1) {
				path = className.substring(0, pos).replace('.', '/') + "/" + resourcePath;
			} else {
				path = resourcePath;
			}
		} else {
			// An absolute path only loses its '/': "/icons/" becomes "icons".
			path = resourcePath.substring(1);
		}

		// Only one trailing '/' is removed.
		if (path.endsWith("/")) {
			// remove trailing
			path = path.substring(0, path.length() - 1);
		}

		return path;
	}

	private static Path resolveSourcePath(Path destFile, boolean isAbsolute) {
		// Path.endsWith compares whole name elements, so only a last element exactly named "bin"
		// matches, not "mybin".
		if (destFile.endsWith("bin")) { // assume src is the proper place for resources
			if (!isAbsolute) { // the path is relative
				destFile = destFile.resolveSibling("src");
			} else {
				destFile = destFile.getParent();
			}
		}
		return destFile;
	}
}
