/*
 * Reports ports whose data type has the net type "var". A visitor walks every named element of the
 * project model and acts only on RfPort elements in files that are not waived. Each matching port
 * gets one hit that names the port.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;

/**
 * Module or interface port declarations must not use "var".
 */
@CheckVersion("23.1.16")
@CheckID("R.1209")
@CheckName("R.1209")
@CheckLabel(labels = { RuleLabel.MODULE, RuleLabel.PORT, RuleLabel.INTERFACE })
@CheckTitle("Do not use var for port declarations")
@CheckDescription("Do not use var for module or interface port declarations. It is preferred to use logic instead.\n\n" + "Examples:\n"
		+ "module my_mod(\n" + "	input logic port1,   // allowed\n" + "	input var port2);    // not allowed\n" + "endmodule\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1209 extends OVMComplianceCheck {

	public Check_R_1209(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().accept(project.getRfProject(), new PortDeclarationVisitor());
	}

	private class PortDeclarationVisitor implements IRfNamedElementVisitor {

		@Override
		public boolean visit(RfNamedElement element) {
			if (!(element instanceof RfPort)) {
				return true;
			}

			// Waiving is decided from the port's file path first, and a timeout check then runs
			// for each port in a non-waived file.
			ParserPath path = element.getFile().getParserPath();
			if (isFileWaived(path)){
				return true;
			}
			checkTimeout();

			RfPort port = (RfPort) element;
			DataType dataType = port.getDataType();
			// A port with no data type cannot be judged, so it passes.
			if (dataType == null) {
				return true;
			}
			// The comparison is exact and case-sensitive. Because the literal is on the left, a
			// null net type simply passes.
			if (!"var".equals(dataType.getNetType())) {
				return true;
			}

			// The hit is attached to the port element itself, and the message quotes the port's
			// name.
			addHit(element, "Illegal var used for declaration of port '" + element.getName() + "'!");
			return true;
		}
	}

	// Delegates directly to the project waivers, passing this check as the rule being waived.
	private boolean isFileWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
