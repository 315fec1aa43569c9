/*
 * Replaces the filename list of a symbol-filename response with one entry that only reports how
 * many files there were, then re-serializes the response; disabled mode or failures return the
 * input.
 */
package ro.evvono.dvt.main.messageTracer.obfuscator.ai;

import java.util.List;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetSymbolFilenameResponse;
import ro.evvono.dvt.main.messageTracer.obfuscator.Obfuscator;

public class SolveSnippetSymbolFilenameObfuscator implements Obfuscator {
    @Override
    public String transform(final String routingKey, final String message, final boolean enabled) {
        if (!enabled) {
            return message;
        }

        try {
            final SolveSnippetSymbolFilenameResponse response = JSONConverter.INSTANCE.toModel(message, SolveSnippetSymbolFilenameResponse.class);

            final String normalized = "{ obfuscated filenames - " + (response.getFilenames() == null ? null : response.getFilenames().size()) + " files }";
            response.setFilenames(List.of(normalized));

            return MessageJsonHandler.toString(response);
        } catch (Exception ex) {
            return message;
        }
    }
}
