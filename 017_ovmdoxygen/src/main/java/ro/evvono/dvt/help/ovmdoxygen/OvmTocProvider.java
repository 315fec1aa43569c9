/*
 * Builds the help table of contents for the OVM Doxygen manual from the bundle file
 * tocs/ovm<version>/toc.xml. It returns no contribution when the license check fails or the manual
 * is disabled; otherwise it returns exactly one OvmTocContribution, whose book comes from
 * TocXmlParser or, when the file is missing, unreadable or unparsed, from getDefaultBook.
 */
package ro.evvono.dvt.help.ovmdoxygen;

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

public class OvmTocProvider extends TocProvider {

	@Override
	public ITocContribution[] getTocContributions(@SuppressWarnings("unused") String locale) {
		// Only the exact string "false" disables the manual; an unset value leaves it enabled.
		if (!DVTHelp.getHelpTest() || DVTPlugin.getInstance().getPreferenceStore()
				.getString(fPluginID + ".enabled").equals("false")) {
			return new ITocContribution[0];
		}

		Book book = null;
		String ovmVersion = Utils.getDVTPreference("ro.evvono.dvt.help.ovmdoxygen.version");
		// An empty version selects tocs/ovm201/toc.xml.
		if (ovmVersion.equals("")) {
			ovmVersion = "201";
		}

		Bundle bundle = Platform.getBundle("ro.evvono.dvt.help.ovmdoxygen");
		Path path = new Path("tocs/ovm" + ovmVersion + "/toc.xml");

		InputStream is = null;
		URL url = null;

		// Null when the file is not in the bundle; that case and a failed openStream both leave is
		// null and lead to the default book.
		url = FileLocator.find(bundle, path, null);
		if (url != null) {
			try {
				is = url.openStream();
			} catch (IOException e) {
			}
		}

		if (is != null) {
			book = new TocXmlParser().scan(new InputSource(is));
		}
		if (book == null) {
			book = getDefaultBook();
		}

		ITocContribution[] tocContributions = new ITocContribution[1];
		tocContributions[0] = new OvmTocContribution(book);

		return tocContributions;
	}

	public OvmTocProvider() {
		super("ro.evvono.dvt.help.ovmdoxygen", "OVM Doxygen");
	}
}
