package ro.evvono.dvt.main.messageTracer.obfuscator;

import com.google.gson.JsonArray;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.extendedDataTypes.ClickInDiagramResponse;

/** {@link Obfuscator} for a {@link ClickInDiagramResponse} extendedDataType. */
public class ClickInDiagramObfuscator implements Obfuscator {

	@Override
	public String transform(String method, String json, boolean obfuscationEnabled) {
		if (!obfuscationEnabled)
			return json;

		final ClickInDiagramResponse result =
				JSONConverter.INSTANCE.toModel(json, ClickInDiagramResponse.class);
		final JsonArray instructionsArr = new JsonArray();
		// The whole instruction list collapses to this one string, so the traced message keeps
		// neither the count nor the content of the original instructions.
		instructionsArr.add("{ obfuscated diagram instructions }");
		result.setSelectionInstructions(instructionsArr);
		
		return MessageJsonHandler.toString(result);
	}

}
