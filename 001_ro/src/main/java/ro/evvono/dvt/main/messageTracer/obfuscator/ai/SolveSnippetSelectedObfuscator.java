/*
 * Parses the message as one code snippet, replaces its code with a length placeholder and
 * re-serializes it; disabled mode or any exception returns the message untouched.
 */
package ro.evvono.dvt.main.messageTracer.obfuscator.ai;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.main.messageTracer.obfuscator.Obfuscator;

public class SolveSnippetSelectedObfuscator implements Obfuscator {
    @Override
    public String transform(final String routingKey, final String message, final boolean enabled) {
        if (!enabled) {
            return message;
        }

        try {
            final CodeSnippet response = JSONConverter.INSTANCE.toModel(message, CodeSnippet.class);
            // A snippet without code throws here, which the catch turns into an unmodified return.
            AiObfuscatorUtils.obfuscateSnippet(response);
            return MessageJsonHandler.toString(response);
        } catch (Exception ex) {
            return message;
        }
    }
}
