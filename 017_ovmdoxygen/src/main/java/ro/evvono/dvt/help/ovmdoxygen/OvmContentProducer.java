package ro.evvono.dvt.help.ovmdoxygen;

import java.io.InputStream;
import java.util.Locale;

import org.eclipse.help.IHelpContentProducer;

import ro.evvono.dvt.DVTHelp;
import ro.evvono.dvt.help.Utils;

public class OvmContentProducer implements IHelpContentProducer {

	/**
	 * Returns an InputStream which supplies the content for the given resource.
	 */
	public InputStream getInputStream(String pluginID, String href, Locale locale) {
		// prevent from loading results page if no license was loaded.
		if (!DVTHelp.getHelpTest()) {
			// Without a loaded license every requested page is replaced by this notice.
			return getLicenseNotLoadedMessage();
		}

		// With a loaded license this returns null, so the content comes from the normal
		// documentation files.
		return null;
	}

	private InputStream getLicenseNotLoadedMessage() {
		return Utils.stringToInputStream("<html><body>" + "<head><link rel=\"STYLESHEET\" "
				+ "href=\"../ro.evvono.dvt.help.html/book.css\" " + "charset=\"ISO-8859-1\" type=\"text/css\"></head>"
				+ "<h1>License for feature <i>dvt</i> not loaded");
	}

}
