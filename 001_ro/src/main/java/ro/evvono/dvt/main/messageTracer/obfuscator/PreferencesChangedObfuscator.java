package ro.evvono.dvt.main.messageTracer.obfuscator;

import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ls.JSONConverter;

/** {@link Obfuscator} for the parameters sent to the Language Server component, in the 
 * {@code "workspace/didChangeConfiguration"} notification. */
public class PreferencesChangedObfuscator implements Obfuscator {

	/**
	 * The flag is ignored: settings are always replaced by a placeholder, since only the method
	 * name and structure are kept.
	 */
	@Override
	public String transform(String method, String json, boolean obfuscationEnabled) {
		final DidChangeConfigurationParams result =
				JSONConverter.INSTANCE.toModel(json, DidChangeConfigurationParams.class);
		result.setSettings("{ obfuscated preferences }");
		return MessageJsonHandler.toString(result);
	}

}
