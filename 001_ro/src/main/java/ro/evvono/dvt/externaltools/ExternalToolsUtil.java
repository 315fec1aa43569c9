package ro.evvono.dvt.externaltools;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Utility methods for external tools.
 *
 */
public class ExternalToolsUtil extends ExternalToolsUtilCommon {

	/**
	 * Canonical path of the busybox executable under DVT_HOME, or null when it cannot be found.
	 */
	public static final String busyboxPath;

	static {

		String envVar = System.getenv("DVT_HOME");
		String path = null;
		if(envVar != null) {
			path = envVar + File.separatorChar + "bin" + File.separatorChar + "utils" + File.separatorChar + "busybox.exe";
			File file = new File(path);
			// Only an existing file is kept, and it is canonicalised. If the path is missing or
			// cannot be resolved, busyboxPath is null, and it is also null when DVT_HOME is unset.
			if(file.exists()) {
				try {
					path = file.getCanonicalPath();
				} catch (IOException e) {
					path = null;
				}
			} else {
				path = null;
			}
		}
		busyboxPath = path;
	}
	
	/**
	 * A missing os.name property counts as not Windows, because the default empty string never
	 * starts with "Windows".
	 */
	public static final boolean isWindows = System.getProperty("os.name","").startsWith("Windows");	

	/**
	 * The default error patterns ({@link IDVTConstants#ErrorFilterPatternsXml}) of one kind, in
	 * their order there; an unknown kind gives an empty list.
	 */
	public static List<ExternalToolsPattern> getCategoryPatterns(String kind) {
		List<ExternalToolsPattern> result = new ArrayList<>();
		try {
			NodeList patterns = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(IDVTConstants.ErrorFilterPatternsXml)))
					.getElementsByTagName("pattern");
			for (int i = 0; i < patterns.getLength(); i++) {
				Element pattern = (Element) patterns.item(i);
				if (kind.equals(pattern.getAttribute("kind"))) {
					result.add(new ExternalToolsPattern(pattern.getAttribute("name"), pattern.getTextContent()));
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	/**
	 * The environment of a process started by the program: one NAME=value entry per variable.
	 */
	public static List<String> makeEnv(Map<String, String> vars) {
		List<String> env = new ArrayList<String>();
		for (Map.Entry<String, String> var : vars.entrySet()) {
			env.add(var.getKey() + "=" + var.getValue());
		}
		return env;
	}
}
