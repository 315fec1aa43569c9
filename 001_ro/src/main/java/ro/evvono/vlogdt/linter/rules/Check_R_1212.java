/*
 * Supplies the inherited space-before-parenthesis check with two hooks for method calls: one picks
 * out function references written directly in source, and one words the message.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("23.1.9")
@CheckID("R.1212")
@CheckName("R.1212")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.METHOD, RuleLabel.PARENTHESIS })
@CheckTitle("Do not place space between method call and open parenthesis")
@CheckDescription("When calling a method, do not place a space between the name of the method and the open parenthesis.\n\n"
		+ "Examples:\n\n" + "foo();  // allowed\n" + "foo (); // not allowed\n\n" + "Check supports pre-waiving.")
public class Check_R_1212 extends AbstractNoSpaceBeforeParanthesis {

	public Check_R_1212(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Returns the offset and name of a hid that resolves to a function and has no reparse info. A
	// non-hid, an unresolved or non-function hid, or a hid with reparse info gives null. The macro
	// check R.1213 takes only objects that have reparse info.
	@Override
	protected DVTPair<Integer, String> findMacroPair(IHidObject hidObject) {
		if (!(hidObject instanceof RfHid)) {
			return null;
		}
		RfHid hid = (RfHid) hidObject;
		IRfNamedElement element = hid.getElement();
		if (element == null || !(element instanceof RfFunction)) {
			return null;
		}
		if (hid.getReparseInfo() == null) {
			return new DVTPair<>(hid.getOffset(), hid.getName());
		}
		return null;
	}

	// Example: the name foo gives Do not place space between method call 'foo' and open
	// parenthesis!
	@Override
	protected String formatMacroName(String name) {
		return new StringBuilder("Do not place space between method call '")
				.append(name)
				.append("' and open parenthesis!")
				.toString();
	}
}
