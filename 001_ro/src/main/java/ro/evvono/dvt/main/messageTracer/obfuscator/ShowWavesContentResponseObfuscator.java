package ro.evvono.dvt.main.messageTracer.obfuscator;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.extendedDataTypes.ShowWavesContentResponse;

/** {@link Obfuscator} for a {@link ShowWavesContentResponse} extendedDataType. */
public class ShowWavesContentResponseObfuscator implements Obfuscator {

	/**
	 * Instructions are replaced by their length; null instructions throw here.
	 */
	@Override
	public String transform(String method, String json, boolean obfuscationEnabled) {
		if (!obfuscationEnabled)
			return json;

		final ShowWavesContentResponse result =
				JSONConverter.INSTANCE.toModel(json, ShowWavesContentResponse.class);
		
		result.setInstructions("{ obfuscated - " + result.getInstructions().length()
				+ " characters }");
		
		return MessageJsonHandler.toString(result);
	}

}
