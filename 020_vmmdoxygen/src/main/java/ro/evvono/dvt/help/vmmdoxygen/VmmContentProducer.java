package ro.evvono.dvt.help.vmmdoxygen;

import java.io.InputStream;
import java.util.Locale;

import org.eclipse.help.IHelpContentProducer;

import ro.evvono.dvt.DVTHelp;
import ro.evvono.dvt.help.Utils;

public class VmmContentProducer implements IHelpContentProducer {

	/**
	 * Without a loaded license this serves a notice page in place of the topic. Returning null
	 * hands the request back to the help system's normal content lookup.
	 */
	public InputStream getInputStream(String pluginID, String href, Locale locale) {
	    if (!DVTHelp.getHelpTest()) {
	      return getLicenseNotLoadedMessage();
	    }

	    return null;
	}
	
  /**
   * The stylesheet link points one level up into the ro.evvono.dvt.help.html bundle, so the notice
   * page uses the shared book.css.
   */
  private InputStream getLicenseNotLoadedMessage() {
    return Utils.stringToInputStream(
        "<html>" +
        "<body>" +
       	"<head>" + 
       	"<link " +
       	"rel=\"STYLESHEET\" " +
       	"href=\"../" + "ro.evvono.dvt.help.html" + "/book.css\" " +
       	"charset=\"ISO-8859-1\" " +
       	"type=\"text/css\">" +
       	"</head>" +
        "<h1>License for feature <i>dvt</i> not loaded");
  }
	
}
