/*
 * Turns an XMLException into one error message, which is both logged and shown to the client as an
 * error popup. The text depends on the cause: SAX parse errors with a known config-error prefix
 * lose that prefix, other SAX errors gain a file and line location, an IllegalArgumentException
 * gains the file name, and any other cause keeps its own message.
 */
package ro.evvono.vlogdt.main;

import java.util.regex.Pattern;

import org.eclipse.lsp4j.MessageType;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.XMLException;

public enum VerissimoUtils {
	INSTANCE;

	private static final Pattern FILE_URL_PREFIX_PATTERN = Pattern.compile("file:\\/+"); //$NON-NLS-1$

	public void handleXMLException(XMLException ex) {
		Throwable t = ex.getCause();
		if(t != null) {
			String message = null;
			if(t instanceof SAXParseException) {
				message = t.getMessage();
				// Messages with one of these three prefixes are shown with only the prefix removed
				// and no location added.
				if(message.startsWith("RULESET CONFIG ERROR ")) { //$NON-NLS-1$
					message = message.substring("RULESET CONFIG ERROR ".length()); //$NON-NLS-1$
				} else if(message.startsWith("VERISSIMO WAIVER CONFIG ERROR ")) { //$NON-NLS-1$
					message = message.substring("VERISSIMO WAIVER CONFIG ERROR ".length()); //$NON-NLS-1$
				} else if(message.startsWith("COMPILE WAIVER CONFIG ERROR ")) { //$NON-NLS-1$
					message = message.substring("COMPILE WAIVER CONFIG ERROR ".length()); //$NON-NLS-1$
				} else {
					// Ensures the parser text ends with a period before the location is put in
					// front of it.
					if(!message.endsWith(".")) { //$NON-NLS-1$
						message = message + "."; //$NON-NLS-1$
					}
					String systemId = ((SAXParseException)t).getSystemId();
					if((systemId != null) && systemId.startsWith("file:/")) { //$NON-NLS-1$
						systemId = DVTStringUtil.replaceAll2(FILE_URL_PREFIX_PATTERN, systemId, "\\/"); //$NON-NLS-1$
					}

					// Without a system id, the exception's file name is used, or an empty string,
					// which shows as "In ''".
					if(systemId == null) {
						if(ex.getFileName() == null) {
							systemId = ""; //$NON-NLS-1$
						} else {
							systemId = ex.getFileName();
						}
					}
					message = "ERROR: " + //$NON-NLS-1$
							"In '" + systemId + "' at line " + ((SAXParseException)t).getLineNumber() + ": " + message; //$NON-NLS-1$ //$NON-NLS-2$
				}
				DVTLogger.INSTANCE.logError(message);
				LClient.INSTANCE.showPopupMessage(MessageType.Error, message);
			} else if(t instanceof IllegalArgumentException) {
				String fileName;
				if(ex.getFileName() == null) {
					fileName = ""; //$NON-NLS-1$
				} else {
					fileName = ex.getFileName();
				}
				message = "ERROR: " + //$NON-NLS-1$
						"In '" + fileName + "': " + t.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
				DVTLogger.INSTANCE.logError(message);
				LClient.INSTANCE.showPopupMessage(MessageType.Error, message);
			} else {
				// Causes of any other type use only their own message, with no file name.
				DVTLogger.INSTANCE.logError(t.getMessage());
				LClient.INSTANCE.showPopupMessage(MessageType.Error, t.getMessage());
			}
		} else {
			// Without a cause, the exception's own message is used.
			DVTLogger.INSTANCE.logError(ex.getMessage());
			LClient.INSTANCE.showPopupMessage(MessageType.Error, ex.getMessage());
		}

	}

}
