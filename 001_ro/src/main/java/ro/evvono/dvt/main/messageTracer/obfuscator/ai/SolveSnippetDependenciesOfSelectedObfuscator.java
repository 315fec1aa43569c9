/*
 * Parses a dependencies response and, for each dependency, replaces its snippet code and its
 * outline tree with placeholders before re-serializing the whole response; when disabled or when
 * anything fails, the original message is returned.
 */
package ro.evvono.dvt.main.messageTracer.obfuscator.ai;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ai.model.Dependency;
import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetDependenciesOfResponse;
import ro.evvono.dvt.main.messageTracer.obfuscator.Obfuscator;

public class SolveSnippetDependenciesOfSelectedObfuscator implements Obfuscator {

    @Override
    public String transform(final String routingKey, final String message, final boolean enabled) {
        if (!enabled) {
            return message;
        }

        try {
            final SolveSnippetDependenciesOfResponse response = JSONConverter.INSTANCE.toModel(message, SolveSnippetDependenciesOfResponse.class);
            for (final Dependency d : response.getDependencies()) {
                AiObfuscatorUtils.obfuscateSnippet(d.getCodeSnippet());

                // A null outline result or outline throws here; the catch then returns the whole
                // message unmodified.
                AiObfuscatorUtils.obfuscateTree(d.getOutlineResult().getOutline());
            }
            return MessageJsonHandler.toString(response);
        } catch (Exception ex) {
            return message;
        }
    }
}
