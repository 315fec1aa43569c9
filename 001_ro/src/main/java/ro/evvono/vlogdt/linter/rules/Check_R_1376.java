/*
 * Flags case statements whose default item is not the case item at the greatest offset. runCheck
 * scans every action block and keeps plain case blocks (not randcase) that are neither waived nor
 * from a reparse. For each, it records the largest case-item offset and the largest default-item
 * offset, then raises one hit on that default item when the two differ.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("25.1.6")
@CheckID("R.1376")
@CheckName("R.1376")
@CheckLabel(labels= {RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.CASE, RuleLabel.CONDITIONAL})
@CheckTitle("Default case item must be the last case item")
@CheckDescription("This check flags case statements where the default case item is not the last item of the statement.\n"
		+ "It is recommended for the default case item to be the last one for better code readability and understanding.\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "case (foo)\n"
		+ "\tbar: a = 1;\n"
		+ "\tdefault: a = 0;\t\t// allowed\n"
		+ "endcase\n"
		+ "\n"
		+ "case (foo)\n"
		+ "\tdefault: a = 0;\t\t// not allowed\n"
		+ "\tbar: a = 1;\n"
		+ "endcase\n"
		+ "\n"
		+ "Check supports pre-waiving.")


public class Check_R_1376 extends OVMComplianceCheck {

	private static final String DEFAULT_NOT_LAST_MESSAGE = "Default case item is not the last item in the case statement!";

	public Check_R_1376(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		List<RfActionBlock> actionBlocks = project.getRfProject().getAllActionBlocks();
		// A missing or empty block list means there is nothing to check.
		if (actionBlocks == null || actionBlocks.isEmpty()) {
			return;
		}
		for (RfActionBlock actionBlock : actionBlocks) {
			if (!actionBlock.isCase() || actionBlock.isRandCase()) {
				continue;
			}
            checkTimeout();

			RfDefElement actionBlockDeclaration = actionBlock.getDeclaration();
			// isExcluded also treats a missing parser path as excluded, so such blocks are
			// skipped.
			if (actionBlockDeclaration == null || isExcluded(actionBlockDeclaration.getParserPath())) {
				continue;
			}
			if (actionBlockDeclaration.getReparseInfo() != null) {
				continue; // skip declarations coming from a reparse
			}

			// A value of -1 means "none seen yet". Because offsets are compared with >=, an item
			// at offset 0 still replaces the marker.
			int defaultCaseOffset = -1;
			int lastCaseOffset = -1;
			RfActionBlock defaultCaseItem = null;

			Collection<RfNamedElement> caseMembers = actionBlock.getMembers();
			if (caseMembers == null || caseMembers.isEmpty()) {
				continue;
			}

			for (RfNamedElement member : caseMembers) {
				if (!(member instanceof RfActionBlock)) {
					continue;
				}
				RfActionBlock memberActionBlock = (RfActionBlock) member;
				if (!memberActionBlock.isCaseItem()) {
					continue;
				}
				int offset = memberActionBlock.getOffset();
				// The largest offset is taken as the last item in the source, whatever order
				// getMembers returns.
				if (offset >= lastCaseOffset) {
					lastCaseOffset = offset;
				}

				// A default item is recognized by the exact expression text "default"; if there
				// are several, the one at the greatest offset is kept.
				if ("default".equals(memberActionBlock.getExpression())) {
					if (offset >= defaultCaseOffset) {
						defaultCaseOffset = offset;
						defaultCaseItem = memberActionBlock;
					}
				}
			}
			// A statement with no default item, or with no case items at all, is skipped.
			if (defaultCaseOffset == -1 || lastCaseOffset == -1) {
				continue;
			}
			// For example, a default at offset 40 and a later item at offset 80 give 40 != 80, so
			// a hit is placed on the default item.
			if (defaultCaseOffset != lastCaseOffset) {
				addHit(defaultCaseItem, DEFAULT_NOT_LAST_MESSAGE);
			}
		}
	}

	// A null path counts as excluded; otherwise the project waivers decide for this check.
	public boolean isExcluded(ParserPath path) {
		if (path == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
