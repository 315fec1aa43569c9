package ro.evvono.dvt.main.messageTracer.obfuscator;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceParams;

/** {@link Obfuscator} for a {@link TransferResourceParams} extendedDataType. */
public class TransferResourceObfuscator implements Obfuscator {

	/**
	 * The flag is ignored: the transferred content is always replaced by a placeholder.
	 */
	@Override
	public String transform(String method, String json, boolean obfuscationEnabled) {
		final TransferResourceParams result =
				JSONConverter.INSTANCE.toModel(json, TransferResourceParams.class);
		result.setContent("{ obfuscated content }");

		return MessageJsonHandler.toString(result);
	}

}
