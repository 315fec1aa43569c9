package ro.evvono.dvt.main.messageTracer.obfuscator;

import com.google.gson.JsonArray;

import java.util.List;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramActionResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramContentResponse;

/** {@link Obfuscator} for a {@link DiagramActionResponse} extendedDataType. */
public class DiagramActionObfuscator implements Obfuscator {

	@Override
	public String transform(String method, String json, boolean obfuscationEnabled) {
		if (!obfuscationEnabled)
			return json;

		final DiagramActionResponse result =
				JSONConverter.INSTANCE.toModel(json, DiagramActionResponse.class);
		
		// A response without contents is re-serialized with nothing changed.
		final List<ShowDiagramContentResponse> contents = result.getContents();
		if (contents != null) {
			for (ShowDiagramContentResponse it : contents) {
				// Null or empty instruction arrays are left as they are, so an empty diagram still
				// reads as empty in the trace.
				if (it.getInstructions() != null && it.getInstructions().size() > 0) {
					final JsonArray instructionsArr = new JsonArray();
					instructionsArr.add("{ obfuscated diagram instructions }");
					it.setInstructions(instructionsArr);
				}
			}
		}
		
		return MessageJsonHandler.toString(result);
	}

}
