package ro.evvono.dvt.help.vmmdoxygen;

import java.util.ArrayList;
import java.util.Enumeration;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

import ro.evvono.dvt.help.Book;
import ro.evvono.dvt.help.TocContribution;
import ro.evvono.dvt.help.Utils;

/**
 * Lists the HTML pages in the chosen VMM version's folder of this bundle as the book's extra
 * documents.
 */
public class VmmTocContribution extends TocContribution {

  VmmTocContribution(Book b) {
    super(b, Activator.PLUGIN_ID);
  }

  @Override
	public String[] getExtraDocuments() {
    super.getExtraDocuments();
    
    String vmmVersion = Utils.getDVTPreference("ro.evvono.dvt.help.vmmdoxygen.version");
    // An empty preference, stored for VMM 1.1, maps to folder vmm11; "101" gives html/vmm101.
    if (vmmVersion.equals("")) vmmVersion = "11";
		Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
		Path path = new Path("html/vmm" + vmmVersion);
		ArrayList<String> allHtmls = new ArrayList<String>();
		@SuppressWarnings("rawtypes")
  	Enumeration allFilesInHtml = bundle.getEntryPaths(path.toString());
		// getEntryPaths returns null when the folder has no entries, so a missing version folder
		// yields no extra documents.
		if (allFilesInHtml == null) return new String[0];
	    while (allFilesInHtml.hasMoreElements()) {
	      String element = allFilesInHtml.nextElement().toString();
	      // Only direct .html entries are kept, since getEntryPaths does not recurse. Each gets a
	      // "/pluginId/" prefix, giving hrefs such as
	      // /ro.evvono.dvt.help.vmmdoxygen/html/vmm11/x.html.
	      if (element.endsWith(".html")) 
	    	  allHtmls.add("/" + Activator.PLUGIN_ID + "/"+ element);
	    }
	    // Order follows the bundle's enumeration; no sorting is done.
	    return allHtmls.toArray(new String[allHtmls.size()]);
	}

}
