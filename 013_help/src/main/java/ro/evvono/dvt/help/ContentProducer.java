package ro.evvono.dvt.help;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import org.eclipse.help.IHelpContentProducer;

import ro.evvono.dvt.DVTHelp;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Abstract class for creating a help content producer
 */
@SuppressWarnings("restriction")
public abstract class ContentProducer implements IHelpContentProducer {
    String fPluginID;
    String fPrefPage;
    String fRootPath;

    /**
     * Creates the content producer
     * @param  pluginID the plugin id
     * @param  prefPage the preference page for this help
     */
    public ContentProducer(String pluginID, String prefPage) {
        fPluginID = pluginID;
        fPrefPage = prefPage;
    }

    /**
     * Returns an InputStream for a given href
     * @param  pluginId the plugin id of the plugin registering the content producer
     * @param  href file name and optionally anchor and query string 
     * @param  locale Locale to get localized the InputStream for
     * @return the input stream to read the content from
     */
    public InputStream getInputStream(String pluginId, String href, Locale locale) throws NullPointerException {

        if (!DVTHelp.getHelpTest()) {
            return getLicenseNotLoadedMessage();
        }
        return getPage(href);
    }

    /**
     * Serves href from the configured help path: the work of getInputStream once a licence is
     * loaded.
     */
    InputStream getPage(String href) {
        // An empty preference means the help path was never configured; the path is taken from the
        // preference on every call, so a change applies without a restart.
        String path = Utils.getDVTPreference(fPluginID + ".path");
        if (!path.equals("")) {
            fRootPath = path + File.separator;
            try {
                // Only the part before the first "?" names the file; the query string is dropped.
                String fullPath = fRootPath + href.split("\\?")[0];
                // Hrefs under the plugin's own help namespace are not served from the configured
                // directory; only the dummy page gets a message, the rest return null.
                if (fullPath.contains("ro.evvono.dvt.help")) {
                    if (fullPath.contains("ro.evvono.dvt.help.dummy.html")) {
                        return getSourceUnavailableMessage();
                    } else {
                        return null;
                    }

                } else {
                    // Normalizing both paths stops an href such as "../x" from resolving outside
                    // the configured root.
                    if (!isInsideRoot(fullPath)) {
                        return getSourceUnavailableMessage();
                    }
                    // HTML pages go through processHTML as text; any other file is streamed as raw
                    // bytes.
                    if (href.contains(".htm") || href.contains(".html")) {
                        String fileContent = getFileContent(fullPath);
                        String processedFileContent = processHTML(fileContent);
                        return Utils.stringToInputStream(processedFileContent);
                    } else {
                        return new FileInputStream(new File(fullPath));
                    }

                }
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
                return getSourceUnavailableMessage();
            }
        } else {
            return getNotConfiguredMessage();
        } 
    }

    /**
     * Precondition: fRootPath has been set from the current preference.
     */
    private boolean isInsideRoot(String fullPath) {
        Path root = Paths.get(fRootPath).toAbsolutePath().normalize();
        Path target = Paths.get(fullPath).toAbsolutePath().normalize();
        return target.startsWith(root);
    }

    InputStream getSourceUnavailableMessage() {
        return Utils.stringToInputStream("<html><body><head><link rel=\"STYLESHEET\" href=\"../ro.evvono.dvt.help.html/book.css\" charset=\"ISO-8859-1\" type=\"text/css\"></head>"
                + "<h1>Help sourcefiles are not accessible.</h1> <hr> Please check the configured path to the location of the help files. See Window -> Preferences -> Help -> "
                + fPrefPage + " </body></html>");
    }

    InputStream getNotConfiguredMessage() {
        return Utils.stringToInputStream("<html><body><head><link rel=\"STYLESHEET\" href=\"../ro.evvono.dvt.help.html/book.css\" charset=\"ISO-8859-1\" type=\"text/css\"></head>"
                + "<h1>Path to the help source files is not configured.</h1> <hr> You need to configure the path to the location of the help files. See Window -> Preferences -> Help -> "
                + fPrefPage + " </body></html>");
    }

    InputStream getLicenseNotLoadedMessage() {
        return Utils.stringToInputStream("<html><body><head><link rel=\"STYLESHEET\" href=\"../ro.evvono.dvt.help.html/book.css\" charset=\"ISO-8859-1\" type=\"text/css\"></head>"
                + "<h1>License for feature <i>dvt</i> not loaded");
    }

    /**
     * Rewrites a page's HTML before it is served; subclasses define the transformation.
     */
    protected abstract String processHTML (String content);

    /**
     * Returns the content of the file given by the path
     * @param  fullPath the path to the file
     * @return the content of the file as a String
     */
    protected String getFileContent(String fullPath) throws IOException {
        return Utils.getFileContent(fullPath);
    }
}
