/*
 * Walks every outline result of a symbol-outline response, collapsing each non-null outline tree
 * to one placeholder root, then re-serializes the whole response; disabled mode or any exception
 * returns the original message.
 */
package ro.evvono.dvt.main.messageTracer.obfuscator.ai;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetSymbolOutlineResponse;
import ro.evvono.dvt.main.messageTracer.obfuscator.Obfuscator;

public class SolveSnippetSymbolOutlineObfuscator implements Obfuscator {

    @Override
    public String transform(final String routingKey, final String message, final boolean enabled) {
        if (!enabled) {
            return message;
        }

        try {
            final SolveSnippetSymbolOutlineResponse response = JSONConverter.INSTANCE.toModel(message, SolveSnippetSymbolOutlineResponse.class);

            // A null result list, or a null entry in it, throws and the catch returns the message
            // unmodified.
            for (final OutlineResult outlineResult : response.getOutlineResults()) {
                final MultiRootTree tree = outlineResult.getOutline();
                // Skipping a null tree avoids a dereference that would abort the remaining
                // results.
                if (tree == null) {
                    continue; // there is nothing to obfuscate
                }
                AiObfuscatorUtils.obfuscateTree(tree);
            }
            return MessageJsonHandler.toString(response);
        } catch (Exception ex) {
            return message;
        }
    }
}
