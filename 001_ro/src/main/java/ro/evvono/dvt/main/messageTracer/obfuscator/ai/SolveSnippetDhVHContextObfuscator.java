/*
 * Treats the message as one multi-root tree, collapses it to a single placeholder root and
 * re-serializes it; disabled mode or any failure returns the input unchanged.
 */
package ro.evvono.dvt.main.messageTracer.obfuscator.ai;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.main.messageTracer.obfuscator.Obfuscator;

public class SolveSnippetDhVHContextObfuscator implements Obfuscator {
    @Override
    public String transform(final String routingKey, final String message, final boolean enabled) {
        if (!enabled) {
            return message;
        }

        try {
            final MultiRootTree response = JSONConverter.INSTANCE.toModel(message, MultiRootTree.class);
            AiObfuscatorUtils.obfuscateTree(response);
            return MessageJsonHandler.toString(response);
        } catch (Exception ex) {
            return message;
        }
    }
}
