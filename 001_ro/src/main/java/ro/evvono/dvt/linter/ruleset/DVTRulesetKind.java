/*
 * Names the ruleset documentation HTML file; the field is implicitly public.
 */
package ro.evvono.dvt.linter.ruleset;

public interface DVTRulesetKind {
	static final String docFileName = "Ruleset_Doc.html";
}
