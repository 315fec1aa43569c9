/*
 * Walks every named element of the project and reports fields whose declared data type has the net
 * type tri0 or tri1. Several kinds of field are skipped before the type is read: predefined,
 * anonymous, undeclared or scope-less fields, and fields whose file has no path or is waived. Any
 * exception during the walk is logged and handed to the project instead of being thrown.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("21.1.20")
@CheckID("R.1006")
@CheckName("R.1006")
@CheckLabel(labels = { RuleLabel.DESIGN, RuleLabel.SYNTHESIS })
@CheckTitle("Do not use tri0/tri1 net declarations")
@CheckDescription("This rule checks that tri0 and tri1 net declarations are not used.\n"
		+ "The tri0 and tri1 net declarations represent connections with resistive pull-down or pull-up. Because some technologies may not support"
		+ " tristate operations, these net declarations are not synthesizable.\n\nExamples:\n" + "module top();\n" + "\ttri0 a; // not allowed\n"
		+ "\ttri1 b; // not allowed\n" + "endmodule\n" + "\n" + "Check supports pre-waiving.")
public class Check_R_1006 extends OVMComplianceCheck {

	public Check_R_1006(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// visit all fields of the project and flag tri0/tri1 net types
		try {
			project.getRfProject().accept(new IRfNamedElementVisitor() {
				@Override
				public boolean visit(RfNamedElement elem) {
					if (!(elem instanceof RfField)) {
						return true;
					}
					if (elem.isPredefined()) {
						return true;
					}
					if (elem.isAnonymous()) {
						return true;
					}
					if (elem.getDeclaration() == null) {
						return true;
					}

					if (elem.getEnclosingScope() == null) {
						return true;
					}
					// The timeout is polled only for fields that passed the filters above.
					checkTimeout(); // monitor cancellation flag

					if (elem.getFile() == null) {
						return true;
					}
					ParserPath parserPath = elem.getFile().getParserPath();
					if (isPreWaived(parserPath)) {
						return true;
					}

					RfDefElement fieldDef = elem.getDeclaration();
					// The declaration resolves the data type for this particular field; a null
					// type or null net type leaves nothing to check.
					DataType dtFieldDef = fieldDef.getDataType(elem);
					if (dtFieldDef == null) {
						return true;
					}
					String net = dtFieldDef.getNetType();
					if (net == null) {
						return true;
					}
					if (net.equals("tri0") || net.equals("tri1")) {
						// The hit is placed at the declaration's start line in the field's file
						// and carries the declaration's reparse info, rather than being attached
						// to the element.
						addHit(parserPath, fieldDef.getStartLine(),
								"Variable '" + elem.getName() + "' is declared with " + net + " net type!", fieldDef.getReparseInfo());
					}
					return true;
				}
			});
		} catch (Exception e) {
			// The failure is logged and reported to the project, so an error ends this check
			// without reaching the caller.
			DVTLogger.INSTANCE.logError(e);
			project.notifyCheckException(this, e);
		}
	}

	// A null path counts as waived, so fields with no resolvable path are never reported.
	public boolean isPreWaived(ParserPath path) {
		if (path == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
