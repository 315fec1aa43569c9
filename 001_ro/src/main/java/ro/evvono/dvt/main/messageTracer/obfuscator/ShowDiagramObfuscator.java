package ro.evvono.dvt.main.messageTracer.obfuscator;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramContentResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowJavaScriptDiagramResponse;

/** {@link Obfuscator} for a {@link ShowDiagramContentResponse} extendedDataType, or a
 * {@link ShowJavaScriptDiagramResponse} for the JavaScript rendered diagram kinds. */
public class ShowDiagramObfuscator implements Obfuscator {

	@Override
	public String transform(String method, String json, boolean obfuscationEnabled) {
		if (!obfuscationEnabled)
			return json;

		// The anonymous TypeToken subclass keeps the Either type arguments at runtime, so the Gson
		// instance receives the full generic type.
		final TypeToken<Either<String, ShowDiagramContentResponse>> retTypeToken =
				new TypeToken<Either<String, ShowDiagramContentResponse>>() {
		};
		final Either<String, ShowDiagramContentResponse> result =
				JSONConverter.INSTANCE.getGson().fromJson(json, retTypeToken.getType());
		if (result.getLeft() != null)
			return json;

		final ShowDiagramContentResponse response = result.getRight();
		if (response.getKind() != null) {
			if (response.getKind().equals(LSConstants.DiagramKinds.WAVEDROM)
					|| response.getKind().equals(LSConstants.DiagramKinds.BITFIELD)
					|| response.getKind().equals(LSConstants.DiagramKinds.MERMAID)) {
				// The original JSON is parsed again because these kinds need a different model
				// class than the one already read.
				final ShowJavaScriptDiagramResponse jsResult =
						JSONConverter.INSTANCE.toModel(json, ShowJavaScriptDiagramResponse.class);
				jsResult.getData().update();
				return MessageJsonHandler.toString(jsResult);
			} else {
				if (response.getInstructions() != null
						&& response.getInstructions().size() > 0) {
					final JsonArray instructionsArr = new JsonArray();
					instructionsArr.add("{ obfuscated diagram instructions }");
					response.setInstructions(instructionsArr);
				}
				// The transition table is checked apart from the instructions, so either, both or
				// neither may be replaced.
				if (response.getTransitionTable() != null
						&& response.getTransitionTable().size() > 0) {
					final JsonArray instructionsArr = new JsonArray();
					instructionsArr.add("{ obfuscated transition table instructions }");
					response.setTransitionTable(instructionsArr);
				}
				return MessageJsonHandler.toString(response);
			}
		} else {
			return json;
		}
	}

}
