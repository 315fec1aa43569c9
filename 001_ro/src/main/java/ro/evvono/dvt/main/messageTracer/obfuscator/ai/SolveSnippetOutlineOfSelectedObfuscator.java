/*
 * Parses an outline result, collapses its outline tree to one placeholder root and serializes the
 * full result so its other fields survive; disabled mode or any failure yields the original
 * message.
 */
package ro.evvono.dvt.main.messageTracer.obfuscator.ai;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.main.messageTracer.obfuscator.Obfuscator;

public class SolveSnippetOutlineOfSelectedObfuscator implements Obfuscator {
    @Override
    public String transform(final String routingKey, final String message, final boolean enabled) {
        if (!enabled) {
            return message;
        }

        try {
            final OutlineResult response = JSONConverter.INSTANCE.toModel(message, OutlineResult.class);
            final MultiRootTree outline = response.getOutline();
            // Returning the input text itself rather than a re-serialized copy keeps its
            // formatting exactly as received.
            if (outline == null) {
                return message; // nothing to obfuscate
            }

            AiObfuscatorUtils.obfuscateTree(outline);
            return MessageJsonHandler.toString(response);
        } catch (Exception ex) {
            return message;
        }
    }
}
