package ro.evvono.dvt.help.vmmdoxygen;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.ITocContribution;
import org.osgi.framework.Bundle;
import org.xml.sax.InputSource;

import ro.evvono.dvt.DVTHelp;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.help.Book;
import ro.evvono.dvt.help.TocProvider;
import ro.evvono.dvt.help.TocXmlParser;
import ro.evvono.dvt.help.Utils;

/**
 * Supplies the manual's table of contents: none without a license or when the enabled flag is
 * "false". Otherwise the bundle's tocs/vmm<version>/toc.xml is parsed into a Book, falling back to
 * the default book, and wrapped in one VmmTocContribution.
 */
public class VmmTocProvider extends TocProvider {

	public VmmTocProvider() {
		super(Activator.PLUGIN_ID, "VMM Doxygen");
	}
	
	public ITocContribution[] getTocContributions(String locale) {
	  if (!DVTHelp.getHelpTest() || // if no license, no manual
        DVTPlugin.getInstance().getPreferenceStore().getString("ro.evvono.dvt.help.vmmdoxygen.enabled").equals("false")) // if disabled, no manual
		{
	    return new ITocContribution[0];
		}
		
		Book book = null;
		
    String vmmVersion = Utils.getDVTPreference("ro.evvono.dvt.help.vmmdoxygen.version");
    // Same empty-to-11 mapping as VmmTocContribution, so the toc and its documents come from
    // matching version folders.
    if (vmmVersion.equals("")) vmmVersion = "11";
		
		Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
		
		Path path = new Path("tocs/vmm" + vmmVersion + "/toc.xml");
		
		InputStream is = null;
		URL url = null;
		
		// find returns null when the toc file is absent from the bundle, leaving is null and
		// forcing the default book.
		url = FileLocator.find(bundle, path, null);
		if (url != null) {
		  try {
        is = url.openStream();
      } catch (IOException e) {
        // unreadable toc falls back to the default book below
      }
		}
		

		if (null != is) 
			book = new TocXmlParser().scan(new InputSource(is));

		// Also reached when scan returns null, so a contribution is always returned once the
		// license and enabled checks pass.
		if (null == book) 
			book = getDefaultBook();
    
		ITocContribution[] tocContributions = new ITocContribution[1];
		tocContributions[0] = new VmmTocContribution(book);
		return tocContributions;
	}
	
}
