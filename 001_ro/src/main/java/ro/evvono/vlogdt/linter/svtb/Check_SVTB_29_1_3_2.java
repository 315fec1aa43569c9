/*
 * Flags every method call whose resolved element has the full name exactly "std::randomize". One
 * RfHidVisitor walks the whole project from runCheck, ignores nulls, non-calls and non-named
 * elements, and reports each match at the call site using the visitor's current parser path.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

// @formatter:off
@CheckVersion("3.1")
@CheckID("SVTB.29.1.3.2")
@CheckName("SVTB.29.1.3.2")
@CheckLabel(labels={RuleLabel.BANNED_API, RuleLabel.RANDOMIZATION, RuleLabel.PREDEFINED_METHOD})
@CheckTitle("Banned std::randomize() calls")
@CheckDescription(
		"Do not use std::randomize(var). Use classes for randomization.\n" +
		"\n" +
		"Examples:\n" +
		"function int random(int value);\n" +
		"	return std::randomize(value); // not allowed\n" +
		"endfunction"
		)
public class Check_SVTB_29_1_3_2 extends OVMComplianceCheck {
	
	// Extends RfHidVisitor without overriding getType, so the node type and parserPath come from
	// that base class.
	private class VisitMethodCalls extends RfHidVisitor {
		@Override
		public boolean visit(IHidObject hidObj) {
			return visitCall((RfHid) hidObj);
		}

		public boolean visitCall(RfHid i) {
			if(i == null) {
				return true;
			}
			
			checkTimeout();
			
			if(!i.isMethodCall(false)) {
				return true;
			}

			IRfNamedElement el = i.getElement();
			
			// Calls that resolve to something other than an RfNamedElement are skipped because
			// they have no full name to compare.
			if(!(el instanceof RfNamedElement)) {
				return true;
			}
			
			RfNamedElement namedElement = (RfNamedElement) el;

			// The comparison is exact and case-sensitive; only the full name "std::randomize"
			// matches, so other randomize methods are not caught.
			if (namedElement.getFullName().equals("std::randomize")) {
				addHits(parserPath, i, "Banned std::randomize() call!");
			}
			
			return true;
		}
	}

	public Check_SVTB_29_1_3_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(project.getRfProject(), new VisitMethodCalls());
	}
}
// @formatter:on
