/*
 * Flags module and interface variables that carry an initial value in their declaration. runCheck
 * visits every module and then every interface from the project. For each one, checkElement walks
 * its local fields and drops parameters, fields whose type is outside the optional checkedTypes
 * filter, and nets that are not ports. Any remaining field with a non-empty initial value gets a
 * hit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;

@CheckVersion("24.1.1")
@CheckID("R.1309")
@CheckName("R.1309")
@CheckLabel(labels = { RuleLabel.MODULE, RuleLabel.INTERFACE, RuleLabel.DESIGN, RuleLabel.DECLARATION_ASSIGN })
@CheckTitle("Do not initialize module and interface variables upon declaration")
@CheckDescription("Initializing a module or interface variable on declaration is not recommended because "
		+ "there's a functional difference between the initialization on declaration and further assignments for that variable.\n"
		+ "This may leed to unexpected behaviour and hard to catch bugs.\n\n" + "Example:\n" + "module top;\n"
		+ "  logic a = b;    // not allowed\n" + "\n" + "  logic a;\n"
		+ "  assign a = b;   // allowed\n" + "endmodule\n" + "\n" + "Check supports pre-waiving.")

public class Check_R_1309 extends OVMComplianceCheck {

	@CheckParameter(name = "checkedTypes", description = "Comma separated list of variables types to check. If empty, all variable types will be checked.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private Set<String> checkedTypes;

	public Check_R_1309(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement e : project.getAllModules())
			checkElement(e);
		for (RfNamedElement e : project.getAllInterfaces())
			checkElement(e);
	}

	private void checkElement(RfNamedElement el) {
		// Elements that are not instance holders yield no hits, because fields are read only
		// through RfInstanceHolder.
		if (!(el instanceof RfInstanceHolder))
			return;
		RfInstanceHolder iH = (RfInstanceHolder) el;
		// The waiver is tested on the declaration's path, so a waived module or interface skips
		// every one of its fields at once.
		if (isExcludedPath(iH.getDeclaration().getParserPath()))
			return;
		checkTimeout();
		List<RfField> fields = iH.getLocalFields();
		if (fields == null)
			return;
		RfField f;
		for (Iterator<RfField> iter = fields.iterator(); iter.hasNext();) {
			f = iter.next();
			if (f.isParameter())
				continue;
			// With checkedTypes = {"logic"}, a field whose type resolves to "bit" is skipped, and
			// so is a field whose type does not resolve at all.
			if (!checkedTypes.isEmpty() && !isCheckedField(f))
				continue;
			// nets are skipped unless they are ports
			if (!(f instanceof RfPort) && f.isNet())
				continue;
			// A null or empty initializer means there is nothing to report.
			String val = f.getInitialValue(false);
			if(val == null || val.isEmpty())
				continue;
			// Any holder that is not an RfModule is named as an interface in the message.
			addHit(f, "Variable '" + f.getName() + "' from " + (el instanceof RfModule ? "module '" : "interface '")
					+ el.getFullName() + "' is initialized upon declaration!");
		}
	}

	// Returns true only when the associated element resolves and its name is exactly in
	// checkedTypes.
	private boolean isCheckedField(RfField f) {
		IRfNamedElement type = LintUtils.resolveAssociatedElement(f);
		if (type != null)
			if (checkedTypes.contains(type.getName()))
				return true;
		return false;
	}

	// Delegates to the project waivers, passing this check so that check-specific waivers apply.
	public boolean isExcludedPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
