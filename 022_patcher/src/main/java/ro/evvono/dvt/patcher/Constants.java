/*
 * Holds the patcher's configuration, read once from system properties and the environment when the
 * class is first initialized. The container list is ordered: first the patcher's own code
 * location, then entries from the containers property, then jars and directories under the user
 * patches directory. Later containers override same-named patchsets from earlier ones.
 */
package ro.evvono.dvt.patcher;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

public class Constants
	{
	
	public static final String ID = "ro.evvono.dvt.patcher";

	public static final String STARTED_PROP = ID + ".started";

	public static final String ENABLED_PROP = ID + ".enabled";

	/**
	 * Anything other than the exact lowercase string true disables the patcher; the default is
	 * true.
	 */
	public static final boolean ENABLED = System.getProperty(ENABLED_PROP, "true").equals("true");

	public static final String CONTAINERS_PROP = ID + ".containers";

	public static final String[] CONTAINERS = computeContainers();

	private static String[] computeContainers()
		{
		ArrayList<String> containers = new ArrayList<>();

		String selfContainer = computeSelf(); // this is our own jar
		if (selfContainer != null)
			{
			containers.add(selfContainer);
			}

		String containerPaths = System.getProperty(CONTAINERS_PROP); // separated by File.pathSeparator
		if (containerPaths != null && !containerPaths.isEmpty())
			{
			// Entries are split on the platform path separator. Blank entries are dropped, but
			// non-blank ones are kept untrimmed.
			for (String containerPath : containerPaths.split(File.pathSeparator))
				{
				if (!containerPath.trim().isEmpty())
					{
					containers.add(containerPath);
					}
				}
			}
		
		/* in .dvt/patches directory */
		try
			{
			String userDir = System.getenv("DVT_USER_DIR");
			// Without the environment variable, the user directory defaults to .dvt under the user
			// home.
			if (userDir == null)
				{
				userDir = System.getProperty("user.home") + File.separatorChar + ".dvt";
				}
			File patchesDir = new File(userDir, "patches");
			if (patchesDir.exists())
				{
				// Only readable .jar files and readable directories are taken, in whatever order
				// the file system lists them.
				for (File file : patchesDir.listFiles(dotPatch -> (dotPatch.getName().endsWith(".jar") || dotPatch.isDirectory()) && dotPatch.canRead()))
					{
					containers.add(file.getAbsolutePath());
					}
				}
			}
		catch (@SuppressWarnings("squid:S1166") Exception e)
			{
			/* ignore */
			}
		
		return containers.toArray(new String[containers.size()]);
		}

	private static String computeSelf()
		{
		URL soruceCodeLocation = Patcher.class.getProtectionDomain().getCodeSource().getLocation();
		Path path = null;
		try
			{
			path = Paths.get(soruceCodeLocation.toURI());
			}
		catch (@SuppressWarnings("squid:S1166") URISyntaxException e)
			{
			String stringPath = soruceCodeLocation.getPath();
			try
				{
				path = Paths.get(stringPath);
				}
			catch (@SuppressWarnings("squid:S1166") InvalidPathException e1)
				{
				// Strips a leading slash before a drive letter, e.g. /C:/x becomes C:/x, for paths
				// that fail to parse as given.
				stringPath = stringPath.replaceFirst("^/(.:/)", "$1");
				try
					{
					path = Paths.get(stringPath);
					}
				catch (@SuppressWarnings("squid:S1166") InvalidPathException e2)
					{ /* nothing */ }
				}
			}
		if (path != null)
			{
			return path.toString();
			}
		else
			{
			return null;
			}
		}

	}
