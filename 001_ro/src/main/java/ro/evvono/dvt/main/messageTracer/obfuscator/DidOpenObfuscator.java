package ro.evvono.dvt.main.messageTracer.obfuscator;

import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ls.JSONConverter;

/** {@link Obfuscator} for the parameters sent to the Language Server in the
 * {@code "textDocument/didOpen"} notification. */
public class DidOpenObfuscator implements Obfuscator {

	/**
	 * The flag is ignored: the opened document text is always replaced by a placeholder stating
	 * only its length.
	 */
	@Override
	public String transform(String method, String json, boolean obfuscationEnabled) {
		final DidOpenTextDocumentParams result =
				JSONConverter.INSTANCE.toModel(json, DidOpenTextDocumentParams.class);

		String text = result.getTextDocument().getText();
		text = "{ obfuscated - " + text.length() + " characters }";
		result.getTextDocument().setText(text);

		return MessageJsonHandler.toString(result);
	}

}
