package ro.evvono.dvt.main.messageTracer.obfuscator;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateEntriesParams;
import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.startup.core.DVTLogger;

/** This class represents an obfuscator for the {@code LogViewerUpdateEntriesParams}, which contain
 * the Log Viewer log details updates. If the parameters cannot be processed, a placeholder is
 * returned instead.
 */
public class LogViewerUpdateEntriesObfuscator implements Obfuscator {

	/**
	 * The flag is ignored; entries are always cleared. Any parse or reset failure is logged and a
	 * fixed placeholder message with index -1 is returned instead of the input.
	 */
	@Override
	public String transform(String method, String json, boolean obfuscationEnabled) {
		try {
			final LogViewerUpdateEntriesParams result =
					JSONConverter.INSTANCE.toModel(json, LogViewerUpdateEntriesParams.class);
			result.resetEntries();
			return MessageJsonHandler.toString(result);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return MessageJsonHandler.toString(new LogViewerUpdateEntriesParams("|obfuscated|", -1, 
					null, false));
		}

	}

}
