/*
 * Reports forward typedefs of class or interface class kind whose name resolves to a type alias
 * instead of an implementation. runCheck loops over the project's typedefs and keeps only
 * RfForwardTypedef entries of class or interface kind for which isAnyTypedef is false. It skips
 * waived files. It then looks up the typedef's hids for its own defining file and examines only
 * the first one. A hit is added at that hid's line when its element is an RfTypeAlias.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("24.2.25")
@CheckID("R.1360")
@CheckName("R.1360")
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.FORWARD_TYPEDEF})
@CheckTitle("Forward typedefs declaring classes must have corresponding implementation")
@CheckDescription("This rule checks that class types defined with forward typedefs have a corresponding implementation instead of defining another type.\n"
		+ "Note: Interface classes are also checked.\n\n"
		+ "Example:\n"
		+ "typedef class my_type;  // not allowed\n"
		+ "class impl_class;\n"
		+ "endclass\n"
		+ "typedef impl_class my_type;\n\n"
		+ "type class my_type_impl;  // allowed\n"
		+ "class my_type_impl;\n"
		+ "endclass\n\n"
		+ "Check supports pre-waiving.")
/**
 * 
R.1360 - Forward typedefs declaring classes must have corresponding implementation
 */
public class Check_R_1360 extends OVMComplianceCheck {

	/**
	 * Creates the check.
	 * 
	 * @param project The project in which the rule is validated.
	 * @param category The category in which to add the results of the rule.
	 */
	public Check_R_1360(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement rfNamedElement : project.getAllTypedefs()) {
			if (!(rfNamedElement instanceof RfForwardTypedef)) {
				continue;
			}
			RfForwardTypedef currFwdTypedef = (RfForwardTypedef) rfNamedElement;

			// Forward typedefs that are neither class nor interface kind, or for which
			// isAnyTypedef is true, are not checked.
			if (!(currFwdTypedef.isClassTypedef() || currFwdTypedef.isInterfaceTypedef()) || currFwdTypedef.isAnyTypedef()) {
				continue;
			}

			// The defining file's path serves as the waiver key, the lookup key into the hid map
			// and the location of the hit.
			ParserPath parserPath = currFwdTypedef.getDeclaration().getDefFile().getParserPath();

			// The timeout is checked once per candidate forward typedef, before the waiver test.
			checkTimeout();

			if (isWaived(parserPath)) {
				continue;
			}

			// Hids are grouped by parser path; an empty or missing map means there is nothing to
			// inspect for this typedef.
			Map<?, ? extends ListContainer<?>> hidObjectsMap = currFwdTypedef.getHidHolder().getHidObjectsMap();
			if (hidObjectsMap == null || hidObjectsMap.isEmpty()) {
				continue;
			}

			ListContainer<?> hidsList = hidObjectsMap.get(currFwdTypedef.getDeclaration().getDefFile().getParserPath());
			if (hidsList == null || hidsList.isEmpty()) {
				continue;
			}

			// Only the first hid recorded for the defining file is examined; any later hids in the
			// list are ignored.
			Object fwdTypedefReferedType = hidsList.get(0);
			if (!(fwdTypedefReferedType instanceof RfHid)) {
				continue;
			}

			RfHid fwdTypedefReferedTypHid = (RfHid) fwdTypedefReferedType;
			IRfNamedElement referedElement = fwdTypedefReferedTypHid.getElement();

			if (!(referedElement instanceof RfAssociatedType)) {
				continue;
			}

			// Only an element that is an RfTypeAlias produces a hit. Example: typedef class
			// my_type; later defined as typedef impl_class my_type; resolves to an alias and is
			// reported, while a name resolving to a class is not.
			if (!(referedElement instanceof RfTypeAlias)) {
				continue;
			}

			// The hit uses the referenced hid's line and its hid path in the message, with a null
			// final argument.
			addHit(currFwdTypedef.getDeclaration().getDefFile().getParserPath(),
					fwdTypedefReferedTypHid.getLine(),
					"Forward typedef '" + LintUtils.getHidPath(fwdTypedefReferedTypHid) + "' does not have a corresponding implementation!", null);
		}
	}

	/**
	 * Returns true if the file path is waived for this rule.
	 *
	 * @param parserPath The file parser path to inspect against.
	 * @return True if the file path is waived for this rule.
	 */
	private boolean isWaived(ParserPath parserPath) {
		// The path is passed straight to the project waivers; there is no null guard here.
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
