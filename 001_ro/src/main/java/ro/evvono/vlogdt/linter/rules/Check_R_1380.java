/*
 * Reports bit-selects and range-selects applied to fields whose type is time or integer. runCheck
 * walks every hid object of the reflection project with one LocalVisitor. For each hid, the
 * visitor first skips pre-waived parser paths. It then asks LintUtils.hasUnusedSelectDimension
 * whether the hid selects into one of the listed types, and records a hit naming the hid path if
 * so.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("25.1.7")
@CheckID("R.1380")
@CheckName("R.1380")
@CheckLabel(labels = { RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.SELECT })
@CheckTitle("Do not use selects on time or integer variables")
@CheckDescription(
		"This rule flags the use of bit-selects or range selects on fields of type integer or time.\n" + 
		"Integer and time variables are 4 state types and having a select on such types indicates the intent for bit manipulation.\n" + 
		"Using logic and reg types underlines this purpose, making the code easier to understand.\n\n" + 
		"Examples:\n\n" + 
		"integer i;\n" + 
		"logic[15:0] j;\n\n" + 
		"if (i[0] == 0)   // not allowed\n" + 
		"if (j[0] == 1)   // allowed\n\n" + 
		"Check supports pre-waiving.")
public class Check_R_1380 extends OVMComplianceCheck {
	public Check_R_1380(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Without a reflection project there is nothing to walk, so the check ends with no hits.
		if (project.getRfProject() == null) {
			return;
		}
		project.getRfProject().visitHidObject(null, new LocalVisitor());
	}

	public class LocalVisitor extends RfHidVisitor {		
		/**
		 * Returns true on every path, whether the hid was waived, reported or passed, so the
		 * result never depends on a hit being found.
		 */
		public boolean checkHid(RfHid hid) {
			if (matchesPath(parserPath)) {
				return true;
			}

			// The timeout check runs only for hids whose path is not pre-waived.
			checkTimeout();

			if (LintUtils.hasUnusedSelectDimension(hid, bitSelectTypes)) {
				addHits(parserPath, hid, "Do not use bit selects on field '" + LintUtils.getHidPath(hid) + "'!");
			}

			return true;
		}
		
		@Override
		public boolean visit(IHidObject hid) {
			// Only RfHid objects are expected here; any other IHidObject would fail the cast with
			// a ClassCastException.
			return checkHid((RfHid) hid);
		}
	}

	// Pre-waived paths are skipped
	public boolean matchesPath(ParserPath path) {
		// Consulted once per visited hid with the visitor's current parser path.
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	// Type names are matched exactly, so the lower-case spellings here are the only ones
	// recognised.
	private static final Set<String> bitSelectTypes = new HashSet<>(Arrays.asList("time", "integer"));
}
