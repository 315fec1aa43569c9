package ro.evvono.dvt.main.messageTracer.obfuscator;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ls.JSONConverter;

/** {@link Obfuscator} for a {@link List} of {@link TextEdit}s returned from the Language Server
 * for a formatting request. */
public class FormattingObfuscator implements Obfuscator {

	@Override
	public String transform(String method, String json, boolean obfuscationEnabled) {
		if (!obfuscationEnabled)
			return json;
		
		final TypeToken<List<? extends TextEdit>> retTypeToken =
				new TypeToken<List<? extends TextEdit>>() {
				};
		final List<TextEdit> result =
				JSONConverter.INSTANCE.getGson().fromJson(json, retTypeToken.getType());
		// A JSON null parses to a null list and throws here; an empty array serializes back empty.
		for (TextEdit textEdit : result) {
			textEdit.setNewText("{ obfuscated - " + textEdit.getNewText().length() + " characters }");
		}
		return MessageJsonHandler.toString(result);
	}

}
