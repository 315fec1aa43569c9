/*
 * Registers each name in lintNames with the project once it has loaded. runCheck then reports each
 * stored semantic hit for those names, at its path and line, with a "!" after the hit's name.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.vlogdt.linter.LintingSemanticHit;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class AbstractSemanticLintingCheck extends OVMComplianceCheck {

	protected Set<String> lintNames = new HashSet<>();

	public AbstractSemanticLintingCheck(OVMProject proj, OVMComplianceCategory categ) {
		super(proj, categ);
	}

	/**
	 * Subclasses must fill lintNames before the project loads, since registration happens only
	 * here.
	 */
	@Override
	public void onProjectLoaded(RfProject rfProject) {
		for (String lintName : lintNames) {
			project.registerSemanticCheck(lintName);
		}
	}

	@Override
	public void runCheck() {
		if (lintNames == null || lintNames.isEmpty())
			return;

		for (String lint : lintNames) {
			checkTimeout();

			Set<LintingSemanticHit> hits = project.getSemanticCheckPatternHits(lint);
			// A null hit set ends the whole run, so no hits are reported for any remaining names.
			if (hits == null) {
				return;
			}

			for (LintingSemanticHit hit : hits) {
				addHit(hit.getPath(), hit.getLine(), hit.getName() + "!", null, false);
			}
		}
	}
}
