/*
 * Parses the JSON list of code actions, drops every action whose disabled field is set, and
 * appends a placeholder action that reports how many were dropped. Enabled actions are
 * re-serialized as parsed.
 */
package ro.evvono.dvt.main.messageTracer.obfuscator;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ls.JSONConverter;

/** {@link Obfuscator} for a {@link List} of {@link CodeAction}s, returned from the Language Server 
 * in the {@code "textDocument/codeAction"} request. */
public class CodeActionObfuscator implements Obfuscator {

	@Override
	public String transform(String method, String json, boolean obfuscationEnabled) {
		if (!obfuscationEnabled)
			return json;
		final TypeToken<List<CodeAction>> retTypeToken = new TypeToken<List<CodeAction>>() {
		};
		final List<CodeAction> result =
				JSONConverter.INSTANCE.getGson().fromJson(json, retTypeToken.getType());
		// A null list, as produced by a JSON null body, skips the summary and returns the input
		// text unchanged.
		if (result != null) {
			final int oldSize = result.size();
			result.removeIf(codeAction -> codeAction.getDisabled() != null);
			final int newSize = result.size();
			final int difference = oldSize - newSize;
			// With 5 actions of which 2 are disabled, 3 remain and a fourth is added with the
			// title "{ Removed 2 disabled code actions }".
			result.add(new CodeAction("{ Removed " + difference
					+ " disabled code actions }"));

			return MessageJsonHandler.toString(result);
		} else {
			return json;
		}
	}

}
