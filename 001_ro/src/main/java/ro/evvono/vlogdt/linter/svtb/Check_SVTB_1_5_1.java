/*
 * Reports constraint hits of tracker kind 108, which the description ties to if, foreach and
 * implication bodies without braces. onProjectLoaded asks the project to track that kind, and
 * onElement reads it back. With allowSameLine on, onElement rebuilds the per-file lists without
 * waived files and without hits whose carry equals 1. issueMessage formats each kept hit with its
 * column and optional info.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_5_1;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * <p>
 * Source class for check SVTB_1_5_1
 */
@CheckVersion("3.1")
@CheckID("SVTB.1.5.1")
@CheckName("SVTB.1.5.1")
@CheckTitle("Use { } block for single line constraints")
@CheckDescription("Similar with rule 1.5, single constraints within if, foreach or implication (->) should use { } block.\n" +
		"\n" +
		"Implementation Notes:\n" +
		"The linter checks that constraint set after implication (->), if and foreach is placed between { and }.\n" +
		"\n" +
		"A frequent hard to spot mistake that makes the rule fail is to use semicolon after the brackets used for a foreach block.\n" +
		"The result is syntactically correct but it has a different meaning from the usual intended usage.\n" +
		"Using the semicolon after the curly brackets transforms the whole expression into a concatenation.\n" +
		"\n" +
		"  constraint c {\n" +
		"    foreach(a[i])\n" +
		"    {\n" +
		"      a[i] == VALUE; // <- Semicolon correctly placed\n" +
		"    }; // <- Semicolon wrongly placed\n" +
		"  }\n\nCheck supports pre-waiving.\n" +
		"Check supports auto-correcting.")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.CONSTRAINT})
@CheckAutofix(Autofix_SVTB_1_5_1.class)
@CheckParametersOverrides({
		@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false),
		@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
})
public class Check_SVTB_1_5_1 extends AbstractSVTBSimpleIssues {
	// When true, onElement drops hits whose carry is exactly 1. When false, the tracked map is
	// passed through unfiltered.
	@CheckParameter(type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", name = "allowSameLine", description = "Skip if on one physical line. When true:\n"+
		"\t\tforeach(a[i]) { a[i] == VALUE;} // OK\n"+
		"\t\tforeach(a[i]) { a[i] == VALUE }; // Also OK!!!")
	private boolean allowSameLine;

	public Check_SVTB_1_5_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void onProjectLoaded(RfProject project) {
		// This kind must match the one read in onElement.
		project.lintTrackP2LInfo(108);
	}
	
	@Override
	protected String issueMessage(SVTBIssues issue, ParserPath filePath) {
		String info = issue.getInfo();
		IDocument doc = documentManager.getDocument(filePath, getEclipseProject());
		// Example: with null info the text is "Single line constraint without {} at line offset
		// N". With info x it becomes "... at line offset N - x!".
		return "Single line constraint without {} at line offset " + getColumn(doc, issue) + (info == null ? "" : (" - " + info + "!"));
	}

	/**
	 * @see ro.evvono.vlogdt.linter.svtb.AbstractSVTBSimpleIssues#onElement()
	 */
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		@SuppressWarnings("unchecked")
		Map<ParserPath, List<SVTBIssues>> lintTrack = project.getSVTBIssuesWithKind(108);
		// With allowSameLine off, the tracker map is returned unchanged. That path skips the skip
		// filter and the timeout test, and it may return null.
		if (!allowSameLine) {
			return lintTrack;
		}

		Map<ParserPath, List<SVTBIssues>> result = new HashMap<>();

		// Only reached with allowSameLine on; a missing tracker map then yields an empty map.
		if (lintTrack == null) {
			return result;
		}

		for (Map.Entry<ParserPath, List<SVTBIssues>> entry : lintTrack.entrySet()) {
			ParserPath file = entry.getKey();
			
			// skip files excluded for this check
			if (file == null || project.getProjectWaivers().isPathWaived(file, this)) {
				continue;
			}

			List<SVTBIssues> issues = entry.getValue();
			if (issues == null) {
				continue;
			}

			// Called once for each file whose list is processed.
			checkTimeout();

			List<SVTBIssues> newList = new ArrayList<>();

			for (SVTBIssues issue : issues) {
				// Compares the whole carry value, not a bit. Carry 1 is dropped, while carry 3 is
				// kept. allowSameLine is always true here because of the early return.
				if (allowSameLine && (issue.getCarry() == 1)) {
					continue;
				}
				newList.add(issue);
			}
			// Stored even when every hit was dropped, so the file still appears with an empty
			// list.
			result.put(file, newList);
		}

		return result;
	}

	/**
	 * @see ro.evvono.vlogdt.linter.svtb.AbstractSVTBSimpleIssues#messageFor(ro.evvono.vlogdt.parser.SVTBIssues)
	 */
	@Override
	protected String messageFor(SVTBIssues issue) {
		// Returns null for every hit; the text shown is built in issueMessage.
		return null;
	}
}
