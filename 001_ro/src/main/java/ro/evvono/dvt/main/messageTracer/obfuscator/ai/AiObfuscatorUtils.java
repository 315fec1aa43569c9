/*
 * Helpers that overwrite parsed snippet code and outline trees with size-only placeholders,
 * changing the objects in place.
 */
package ro.evvono.dvt.main.messageTracer.obfuscator.ai;

import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.TreeElement;

/**
 * Class for all the AI obfuscators - extracted methods.
 */
public class AiObfuscatorUtils {
    public static void obfuscateSnippet(final CodeSnippet codeSnippet) {
        final String normalized = "{ obfuscated code: " + codeSnippet.getCode().length() + " characters }";
        codeSnippet.setCodeNormalized(normalized);
    }

    /**
     * Drops every root and child, leaving one childless placeholder root.
     */
    public static void obfuscateTree(final MultiRootTree tree) {
        tree.setRoots(List.of(new TreeElement("{ obfuscated tree }", Collections.emptyList())));
    }
}
