/*
 * Lists the HTML pages of the chosen OVM version that the help system should take as extra
 * documents. It reads the version preference, lists the bundle folder html/ovm<version> and
 * returns every entry ending in ".html", prefixed with the bundle name.
 */
package ro.evvono.dvt.help.ovmdoxygen;

import java.util.ArrayList;
import java.util.Enumeration;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

import ro.evvono.dvt.help.Book;
import ro.evvono.dvt.help.TocContribution;
import ro.evvono.dvt.help.Utils;

public class OvmTocContribution extends TocContribution {

	OvmTocContribution(Book b) {
		super(b, "ro.evvono.dvt.help.ovmdoxygen");
	}

	public String[] getExtraDocuments() {
		super.getExtraDocuments();

		String ovmVersion = Utils.getDVTPreference("ro.evvono.dvt.help.ovmdoxygen.version");

		// An empty version selects the folder html/ovm20.
		if (ovmVersion.equals("")) {
			ovmVersion = "20";
		}

		Bundle bundle = Platform.getBundle("ro.evvono.dvt.help.ovmdoxygen");
		Path path = new Path("html/ovm" + ovmVersion);

		ArrayList<String> allHtmls = new ArrayList<String>();

		@SuppressWarnings("unchecked")
		Enumeration allFilesInHtml = bundle.getEntryPaths(path.toString());

		// Null when the bundle has no such folder, giving an empty list of documents.
		if (allFilesInHtml == null) {
			return new String[0];
		}

		while (allFilesInHtml.hasMoreElements()) {
			String element = allFilesInHtml.nextElement().toString();
			if (element.endsWith(".html")) {
				// Adds the bundle prefix so each path names a help resource, e.g.
				// "/ro.evvono.dvt.help.ovmdoxygen/html/ovm11/a.html".
				allHtmls.add("/ro.evvono.dvt.help.ovmdoxygen/" + element);
			}
		}

		return allHtmls.toArray(new String[allHtmls.size()]);
	}
}
