package ro.evvono.dvt.main.messageTracer.obfuscator;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.extendedDataTypes.CopyTableResponse;

/** {@link Obfuscator} for a {@link CopyTableResponse} extendedDataType. */
public class CopyTableAsObfuscator implements Obfuscator {

	@Override
	public String transform(String method, String json, boolean obfuscationEnabled) {
		if (!obfuscationEnabled)
			return json;

		final CopyTableResponse result =
				JSONConverter.INSTANCE.toModel(json, CopyTableResponse.class);
		// No length or size of the original table is kept.
		result.setTable("{ obfuscated table information }");
		return MessageJsonHandler.toString(result);
	}

}
