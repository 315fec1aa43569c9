/*
 * Reports module ports that are not explicitly declared with the logic type. runCheck goes through
 * every module of the project, skipping non-RfModule entries and modules whose declaration path is
 * waived. It then examines each local RfPort: the port's declared DataType and its resolved
 * associated element decide whether it counts as logic, and any other port gets a hit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;

@CheckVersion(value = "23.1.12")

@CheckID (value = "R.1222")
@CheckName (value = "R.1222")
@CheckLabel (labels = {RuleLabel.MODULE, RuleLabel.PORT, RuleLabel.DESIGN})

@CheckTitle (value = "Declare module port type as logic")
@CheckDescription (value =
	"The preferred port type is 'logic' for all modules and it should be explicitly declared.\n\n"
	+"Examples:\n"
	+"module foo (\n"
	+"    input var clk_i,       // not allowed\n"
	+"    input var integer d_i, // not allowed\n"
	+"    output var logic q_o   // allowed\n"
	+"	);\n"
	+"endmodule\n"
	+"\n\n"
	+"Check supports pre-waiving.")
public class Check_R_1222 extends OVMComplianceCheck {

	// Compared against both the declared type string and the name of the resolved element.
	private static final String LOGIC_TYPE = "logic";
	public Check_R_1222 (OVMProject project, OVMComplianceCategory category) {
		super (project, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement element : project.getAllModules()) {
			if (!(element instanceof RfModule)) {
				continue;
			}

			if (isExcludedElement(element.getDeclaration())) {
				continue;
			}

			checkTimeout();

			RfModule module = (RfModule) element;
			List ports = module.getLocalPorts();

			// A module whose local port list is null or empty has nothing to report.
			if (ports == null || ports.isEmpty()) {
				continue;
			}

			for (Iterator portIt = ports.iterator(); portIt.hasNext(); ) {
				IRfPortElement irfPort = (IRfPortElement) portIt.next();
				// Port elements that are not RfPort instances are skipped without a hit.
				if (!(irfPort instanceof RfPort)) {
					continue;
				}

				RfPort port = (RfPort) irfPort;
				RfNamedElement resolvedElement = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) port);
				
				DataType type = port.getDataType();
				
				// check for explicit declaration (aka var type from signed & co)
				boolean haveExplicitScalarType = type != null && type.getType() != null;
				
				// A port passes when its DataType carries the type string logic, or when it
				// carries some type string and its resolved associated element is named logic; a
				// port with no DataType or no type string always gets a hit.
				if (type != null && type.getType() != null && type.getType().equals(LOGIC_TYPE)
						|| haveExplicitScalarType && resolvedElement != null && resolvedElement.getName().equals(LOGIC_TYPE)) {
					continue;
				}

				// The hit is attached to the port's named element rather than to the RfPort
				// itself.
				addHit(port.getNamedElement(), "Port '" + port.getName() + "' should be explicitly declared as logic!");
			}
		}
	}
	
	private boolean isExcludedElement (RfDefElement defElement) {
		// A null declaration gives no path to test against waivers, so the module is still
		// checked.
		if (defElement == null) {
			return false;
		}
		
		return project.getProjectWaivers().isPathWaived(defElement.getParserPath(), this);
	}

}
