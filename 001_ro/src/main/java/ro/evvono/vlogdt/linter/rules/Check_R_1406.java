/*
 * Reports calls to the library's report-info functions whose verbosity argument names a banned
 * verbosity. beforeExecute must run before runCheck, because it completes and validates
 * bannedVerbosities and fills reportInfoMethods and defaultBannedVerbosity according to the
 * project's library kind. runCheck then visits HID objects with an anonymous visitor. That visitor
 * keeps unwaived method calls resolving to an RfFunction whose full name is listed, optionally
 * only inside loops. It then inspects the verbosity entry of each resolved call's argument map.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("25.3.22")
@CheckID("R.1406")
@CheckName("R.1406")
@CheckLabel(labels = { RuleLabel.MESSAGING, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Banned verbosity for xvm_report_info messages.")
@CheckDescription("Do not use xvm_report_info method with <bannedVerbosity> verbosity.\n\n" 
				  + "XVM example for default banned verbosity 'XVM_NONE':\n"
				  + "xvm_report_info(\"ID\", \"MSG\", XVM_NONE); // not allowed\n"
				  + "xvm_report_info(\"ID\", \"MSG\", XVM_HIGH); // allowed\n\n"
				  + "Check supports pre-waiving.")
public class Check_R_1406 extends OVMComplianceCheck {

	// beforeExecute adds to this set when it is empty. Entries are compared by exact string
	// against the name of the verbosity argument.
	@CheckParameter(name = "bannedVerbosity", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of XVM verbosities. When empty, XVM_NONE will be the checked verbosity")
	private HashSet<String> bannedVerbosities;

	@CheckParameter(name = "checkOnlyLoops", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true only xvm_report_info messages from loops are checked.")
	protected boolean checkOnlyLoops;

	// beforeExecute sets this to the MEDIUM name of the library kind, and it stays null for other
	// kinds. An argument map with no verbosity entry is reported only when this name is banned.
	private String defaultBannedVerbosity;

	private static Set<String> ovmVerbosities = new HashSet<>(
			Arrays.asList(new String[] { "OVM_NONE", "OVM_LOW", "OVM_MEDIUM", "OVM_HIGH", "OVM_FULL", "OVM_DEBUG" }));
	private static Set<String> uvmVerbosities = new HashSet<>(
			Arrays.asList(new String[] { "UVM_NONE", "UVM_LOW", "UVM_MEDIUM", "UVM_HIGH", "UVM_FULL", "UVM_DEBUG" }));

	// Holds the fully qualified names of the report-info functions. It is null until beforeExecute
	// fills it, and runCheck calls contains on it.
	private Set<String> reportInfoMethods;

	public Check_R_1406(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void beforeExecute() {
		super.beforeExecute();

		// The empty default is turned into one banned name before the loop below, so it is
		// validated like any configured name.
		if (bannedVerbosities.isEmpty()) {
			bannedVerbosities.add(OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_NONE"));
		}

		// Names are checked against the OVM_ set for kind 1 and the UVM_ set for kind 2; other
		// kinds skip validation. Example: bannedVerbosity UVM_NONE,UVM_LOW on kind 1 gives two
		// config errors.
		for (String verb : bannedVerbosities) {
			if (project.getLibraryKind() == 1) {
				if (!ovmVerbosities.contains(verb)) {
					addConfigError("Invalid verbosity: '" + verb + "'!", true);
				}
			} else if (project.getLibraryKind() == 2) {
				if (!uvmVerbosities.contains(verb)) {
					addConfigError("Invalid verbosity: '" + verb + "'!", true);
				}
			}
		}

		// Other library kinds leave this set empty, so no call ever matches.
		reportInfoMethods = new HashSet<String>();
		if (project.getLibraryKind() == 1) {
			reportInfoMethods.add("ovm_pkg::ovm_report_object.ovm_report_info");
			reportInfoMethods.add("ovm_pkg::ovm_report_info");

			defaultBannedVerbosity = "OVM_MEDIUM";
		} else if (project.getLibraryKind() == 2) {
			reportInfoMethods.add("uvm_pkg::uvm_report_info");
			reportInfoMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_info");
			reportInfoMethods.add("uvm_pkg::uvm_report_object.uvm_report_info");
			reportInfoMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_info");

			defaultBannedVerbosity = "UVM_MEDIUM";
		}
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new RfHidVisitor() {

			// Set through setScope and read by isInLoopScope only when checkOnlyLoops is on.
			IRfNamedElement scope;

			@Override
			public void setScope(IRfNamedElement scope) {
				this.scope = scope;
			}

			public boolean checkMethodCall(RfHid methodHId) {
				if (!methodHId.isMethodCall(false))
					return true;

				if (isExcludedPath(parserPath))
					return true;

				checkTimeout();

				IRfNamedElement reportInfoElement = methodHId.getElement();
				// The full name must equal a reportInfoMethods entry exactly, for example
				// uvm_pkg::uvm_report_object.uvm_report_info.
				String methodName = LintUtils.getElementFullName((IHid) methodHId);

				if (!(reportInfoElement instanceof RfFunction))
					return true;
				/**
				 * Checking the report info methods names from the xvm pkg
				 */
				if (!reportInfoMethods.contains(methodName))
					return true;

				if (checkOnlyLoops && !isInLoopScope())
					return true;

				// Each resolved call is handled on its own. A null or empty argument map reports
				// nothing, even when the default verbosity is banned.
				for (MethodCall currentMethodCall : MethodCallUtils.getMethodCalls(methodHId)) {
					/** Find verbosity formal arg */
					Map<?, ?> verbosityArgMapRaw = currentMethodCall.argumentValuesMapRaw;
					// The first entry whose key, cast to IRfFieldElement, is named verbosity
					// supplies the value.
					IHidObject verbVal = null;

					if (verbosityArgMapRaw != null && !verbosityArgMapRaw.isEmpty()) {
						for (Map.Entry<?, ?> e : verbosityArgMapRaw.entrySet()) {
							/** Get the verbosity field */
							if (e.getKey() != null && ((IRfFieldElement) e.getKey()).getName().equals("verbosity")) {
								/** Get the verbosity value */
								verbVal = (IHidObject) e.getValue();
								break;
							}
						}

						/** Without a verbosity argument the default verbosity applies */
						if (verbVal == null && bannedVerbosities.contains(defaultBannedVerbosity)) {
							addHits(parserPath, methodHId, "Method '" + methodName + "' called with banned verbosity: '"
									+ defaultBannedVerbosity + "'!");
						}

						// Only a plain RfHid value is compared, by name; any other argument
						// expression is never reported. Example: with UVM_LOW banned, a call
						// passing UVM_LOW gets one hit naming it.
						if (verbVal instanceof RfHid) {
							/** Check if the verbosity matches any banned verbosity */
							RfHid verbHid = (RfHid) verbVal;
							if (bannedVerbosities.contains(verbHid.getName())) {
								addHits(parserPath, methodHId,
										"Method '" + methodName + "' called with banned verbosity: '" + verbHid.getName() + "'!");
							}
						}
					}
				}

				return true;
			}

			// Walks outward through directly enclosing action blocks and returns true at the first
			// loop. The first scope that is not an RfActionBlock ends the walk with false, as does
			// a null scope.
			private boolean isInLoopScope() {

				if (scope != null && scope instanceof RfNamedElement) {

					RfNamedElement foundScope = (RfNamedElement) scope;

					while (foundScope instanceof RfActionBlock) {

						if (((RfActionBlock) foundScope).isLoop())
							return true;
						foundScope = foundScope.getEnclosingScope();
					}

					return false;
				}

				return false;
			}

			@Override
			public boolean visit(IHidObject hid) {
				return checkMethodCall((RfHid) hid);
			}

		});
	}

	private boolean isExcludedPath(ParserPath name) {
		return project.getProjectWaivers().isPathWaived(name, this);
	}
}
