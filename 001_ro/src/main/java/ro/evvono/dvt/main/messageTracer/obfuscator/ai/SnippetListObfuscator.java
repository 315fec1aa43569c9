/*
 * Rewrites a JSON message holding a snippet list so each snippet's code is replaced by a length
 * placeholder; disabled tracing or any parse or serialization failure returns the message
 * unchanged.
 */
package ro.evvono.dvt.main.messageTracer.obfuscator.ai;

import java.util.List;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.CodeSnippetList;
import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.main.messageTracer.obfuscator.Obfuscator;

public class SnippetListObfuscator implements Obfuscator {
    @Override
    public String transform(final String routingKey, final String message, final boolean enabled) {
        if (!enabled) {
            return message;
        }

        try {
            final List<CodeSnippet> snippets = JSONConverter.INSTANCE.toModel(message, CodeSnippetList.class).getSnippets();
            for (final CodeSnippet cs : snippets) {
                AiObfuscatorUtils.obfuscateSnippet(cs);
            }
            // Serializes the list itself, so the output is a JSON array rather than the parsed
            // wrapper object.
            return MessageJsonHandler.toString(snippets);
        } catch (Exception ex) {
            return message;
        }
    }
}
