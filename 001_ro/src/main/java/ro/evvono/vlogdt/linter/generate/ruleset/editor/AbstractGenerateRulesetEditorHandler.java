/*
 * Base for both ruleset editor handlers; its constructor only fixes the three label strings passed
 * to the shared generate handler.
 */
package ro.evvono.vlogdt.linter.generate.ruleset.editor;

import ro.evvono.vlogdt.linter.generate.AbstractGenerateHandler;

/**
 * Abstract class for generating the Ruleset Editor
 *
 */
public abstract class AbstractGenerateRulesetEditorHandler extends AbstractGenerateHandler {
	protected AbstractGenerateRulesetEditorHandler() {
		super("Generating Ruleset Editor", "Ruleset Editor", "Ruleset Editor Location:");
	}
}
