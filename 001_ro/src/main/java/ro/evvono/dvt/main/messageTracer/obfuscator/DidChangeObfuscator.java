package ro.evvono.dvt.main.messageTracer.obfuscator;

import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ls.JSONConverter;

/** {@link Obfuscator} for the parameters sent to the Language Server component, in the 
 * {@code "textDocument/didChange"} notification. */
public class DidChangeObfuscator implements Obfuscator {

	@Override
	public String transform(String method, String json, boolean obfuscationEnabled) {
		final DidChangeTextDocumentParams result =
				JSONConverter.INSTANCE.toModel(json, DidChangeTextDocumentParams.class);

		for (TextDocumentContentChangeEvent evt : result.getContentChanges()) {
			// A change event with null text throws here.
			String content = evt.getText();
			evt.setText("{ obfuscated - " + content.length() + " characters }");
		}

		return MessageJsonHandler.toString(result);
	}

}
