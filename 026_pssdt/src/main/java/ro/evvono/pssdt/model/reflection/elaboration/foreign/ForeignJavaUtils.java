/*
 * Builds the javac-style option list for the in-memory compiler. The class path is made of the PSS
 * bundle's Bundle-ClassPath entries, the bundle containing IAdaptable, the PSS and DVT bundle
 * locations and every .jar directly inside a given directory, and the options add Java 1.8
 * compliance and no warnings. Each lookup group is tried on its own, so a failure in one does not
 * stop the others.
 */
package ro.evvono.pssdt.model.reflection.elaboration.foreign;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.core.PSSPlugin;

public class ForeignJavaUtils {
	/**
	 * Splits comma lists with optional whitespace around the commas, as in a.jar , lib/b.jar.
	 */
	public static final Pattern WS_COMMA_WS = Pattern.compile("\\s*,\\s*");
	
	/**
	 * classPathDir must be non-null. Every entry is prefixed with the path separator, so the
	 * resulting class path begins with one.
	 */
	public static List<String> initClassPath(File classPathDir) {

    	StringBuilder classPathBuilder = new StringBuilder();
		Bundle dvtBundle = DVTPlugin.getInstance().getBundle();
		Bundle pssBaseBundle = PSSPlugin.getDefault().getBundle();
    	try {
        	String[] candidates = DVTStringUtil.split(WS_COMMA_WS, pssBaseBundle.getHeaders().get("Bundle-ClassPath"));
        	for(String candidate : candidates) {
        		URL url = FileLocator.find(pssBaseBundle, new Path(candidate), null);
    			if(url != null) {
    				// Resolves the bundle entry to a local file URL, so the compiler gets a plain
    				// file path.
    				classPathBuilder.append(File.pathSeparator).append(FileLocator.toFileURL(url).getPath());
    			}
        	}    	
    	} catch(Exception ex) {
	    	DVTLogger.INSTANCE.logError(ex);
    	}

    	try {
    		Bundle adaptableBundle = FrameworkUtil.getBundle(IAdaptable.class);
			File bundleFile = FileLocator.getBundleFile(adaptableBundle);
    		if(bundleFile != null) {
    			classPathBuilder.append(File.pathSeparator).append(bundleFile.getAbsolutePath());
    		}
    	} catch (Exception e) {}

    	try {
			File bundleFile = FileLocator.getBundleFile(pssBaseBundle);
    		if(bundleFile != null) {
        		String bundleFilePath = bundleFile.getAbsolutePath();
    			classPathBuilder.append(File.pathSeparator).append(bundleFilePath);
    			// A bundle location that is not a .jar contributes its bin subdirectory; for
    			// example, /x/pss becomes /x/pss/bin.
    			if(!bundleFilePath.endsWith(".jar")) {
        			classPathBuilder.append(File.separator).append("bin");
    			}
    		}

			bundleFile = FileLocator.getBundleFile(dvtBundle);
    		if(bundleFile != null) {
        		String bundleFilePath = bundleFile.getAbsolutePath();
    			classPathBuilder.append(File.pathSeparator).append(bundleFilePath);
    			if(!bundleFilePath.endsWith(".jar")) {
        			classPathBuilder.append(File.separator).append("bin");
    			}
    		}
    	} catch (Exception e) {}

    	// The filter is used only to visit the names: it appends each .jar and returns false, and
    	// the returned array is ignored.
    	classPathDir.list((dir, name) -> {
    		if(name.endsWith(".jar")) {
    			classPathBuilder.append(File.pathSeparator).append(dir.getAbsolutePath()).append(File.separator).append(name);
    		}
    		return false;
    	});

    	String classPath = classPathBuilder.toString();
		DVTLogger.INSTANCE.logInfo("CLASS_PATH = " + classPath);
		// -1.8 sets Java 8 compliance and -nowarn suppresses warnings.
		return Arrays.asList("-classpath", classPath, "-1.8", "-nowarn");
	}
}
