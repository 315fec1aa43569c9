/*
 * Flags for and foreach loops whose iterator name is a single character. The class overrides hooks
 * of AbstractForLoopCheck. isForBlock accepts both loop kinds, and matchesHids scans a loop's hid
 * objects for a one-character iterator name. reportViolation records a hit on a scope using the
 * fixed text from onElement.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.rules.AbstractForLoopCheck;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * SVTB.11.2.1 Single Character Loop Iterators are Forbidden
 *
 * <br>
 * It is difficult to search for a single character in a large loop.<br>
 * Use a descriptive name for the loop iterator where possible. Where not
 * possible use a double character as the loop iterator.
 */
@CheckVersion(value = "3.1")
@CheckID(value = "SVTB.11.2.1")
@CheckName(value = "SVTB.11.2.1")
@CheckLabel(labels = {RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.LOOP})
@CheckTitle(value = "Single Character Loop Iterators are forbidden")
@CheckDescription(value = "It is difficult to search for a single character in a large loop.\n"
		+ "Use a descriptive name for the loop iterator where possible. Where not possible use a double character as the loop iterator.\n\n"
		+ "Examples:\n\n"
		+ "int cnt = 0;\n"
		+ "for (int iterator = 0; iterator < 10; iterator++) begin // allowed\n"
		+ "\tcnt = cnt + 1;\n"
		+ "end\n\n"
		+ "for (int i = 0; i < 10; i++) begin // not allowed\n"
		+ "\tcnt = cnt + 1;\n"
		+ "end\n\n" + "Check supports pre-waiving.")
public class Check_SVTB_11_2_1 extends AbstractForLoopCheck {

	public Check_SVTB_11_2_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected boolean matchesHids(ListContainer<IHidObject> hids) {
		// Returns on the first match, so a loop gives at most one true result however many short
		// names it holds.
		for (IHidObject obj : hids) {
			if (obj instanceof RfHidOperator) {
				final RfHidOperator hookedToCheck = (RfHidOperator) obj;
				// In a for initializer the left value is itself an operator, and the name is read
				// from that inner operator's left value. For example, the nice string "i" has
				// length 1 and matches, while "iterator" has length 8 and the scan moves to the
				// next hid.
				if (hookedToCheck.isForInit()) {
					if (hookedToCheck.getLHValue() instanceof RfHidOperator) {
						final RfHidOperator asOperator = (RfHidOperator) hookedToCheck.getLHValue();
						final IHidObject lhValue = asOperator.getLHValue();
						// A missing inner left value skips only this hid, not the rest of the
						// list.
						if (lhValue == null) {
							continue;
						}
						String strNiceLhValue = HidUtils.toNiceString(lhValue);
						if (strNiceLhValue != null && strNiceLhValue.length() == 1) {
							return true;
						}
					}

				} else if (hookedToCheck.isForeachCondition()) {
					// For a foreach condition the left value is an access, and every one of its
					// selects is treated as a loop variable. For example, selects printing as "k"
					// and "idx" match on "k" before "idx" is reached.
					final IHidObject lhValue = hookedToCheck.getLHValue();
					if (lhValue instanceof RfHidAccess) {
						Set<?> hids2 = HidUtils.flattenToHids(((RfHidAccess) lhValue).getSelects(),
								HidFlatteningOption.IMPLICITS_EXCLUDED);
						// Implicit selects are excluded by the flattening, so an access with only
						// implicit selects gives an empty set and is skipped.
						if (hids2 == null || hids2.isEmpty()) {
							continue;
						}
						for (Object hid : hids2) {
							final String niceStr = HidUtils.toNiceString((IHidObject) hid);
							if (niceStr != null && niceStr.length() == 1) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	protected boolean isForBlock(RfActionBlock block) {
		// Both plain for blocks and foreach blocks are accepted.
		if (block.isFor() || block.isForEach()) {
			return true;
		}
		return false;
	}

	@Override
	protected String onElement() {
		return "Single character loop iterators used!";
	}

	@Override
	protected void reportViolation(RfNamedElement scope) {
		// The hit is placed on the given scope, with the message from onElement.
		addHit(scope, onElement());
	}

}
