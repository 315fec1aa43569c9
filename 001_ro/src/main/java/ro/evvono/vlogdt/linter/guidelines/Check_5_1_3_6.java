/*
 * Reports `xvm_info calls that use a banned verbosity, unless an allowed macro follows them later
 * in the same scope. beforeExecute fills in and validates the banned list. runCheck then hands the
 * three parameters to inherited fields of the base check and walks the project model. For each
 * element, isInLoop gathers macro calls through the inherited collectMacroCalls and decides per
 * call whether to report it. beforeExecute must run before runCheck, because runCheck copies the
 * list that beforeExecute may have filled.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfAbstractBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfMembersHolder;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;

@CheckVersion(value = "17.1.16")
@CheckID("XVM.5.1.3.6")
@CheckName("XVM.5.1.3.6")
@CheckLabel(labels = { RuleLabel.MESSAGING, RuleLabel.REPORTING_MACRO, RuleLabel.VERIFICATION })
@CheckTitle("Banned verbosity for `xvm_info messages. When 'bannedVerbosity' is empty, XVM_NONE will be the checked verbosity")
@CheckDescription(
		"Do not use `xvm_info messages with <bannedVerbosity> verbosity.\n" + 
		"\n" + 
		"Check supports pre-waiving.")
public class Check_5_1_3_6 extends AbstractInfoMacroCheck {

		@CheckParameter(name = "checkOnlyLoops", type = CheckParameterType.BOOLEAN, required=CheckParameterRequired.OPTIONAL, description = "When true only `xvm_info messages from loops are checked.", defaultValue="false")
		protected boolean onlyLoops;
		// Empty by default, in which case beforeExecute adds the library's NONE verbosity, so the
		// set is never empty by the time runCheck copies it.
		@CheckParameter(name = "bannedVerbosity", type = CheckParameterType.CSL_STRING, required=CheckParameterRequired.OPTIONAL, description = "Comma separated list of XVM verbosities.", defaultValue="")
		private HashSet<String> bannedVerbosities;
		// When empty, every collected call is reported and the later-macro test in isInLoop is not
		// consulted.
		@CheckParameter(name = "allowWhenMacrosAfter", type = CheckParameterType.CSL_STRING, required=CheckParameterRequired.OPTIONAL, description = "Comma separated list of macros to be called after `xvm_info messages in order to allow the `xvm_info with any verbosity.", defaultValue="")
		protected HashSet<String> allowedMacrosAfter;

		public Check_5_1_3_6(OVMProject project, OVMComplianceCategory category) {
			super(project, category);
		}

		// Valid names per library kind: kind 1 is checked against the OVM set and kind 2 against
		// the UVM set. Other kinds are not validated at all.
		private static Set<String> ovmVerbosities = new HashSet<String>(Arrays.asList("OVM_NONE", "OVM_LOW", "OVM_MEDIUM", "OVM_HIGH", "OVM_FULL", "OVM_DEBUG"));
		private static Set<String> uvmVerbosities = new HashSet<String>(Arrays.asList("UVM_NONE", "UVM_LOW", "UVM_MEDIUM", "UVM_HIGH", "UVM_FULL", "UVM_DEBUG"));

		@Override
		public void beforeExecute() {
			super.beforeExecute();
			if (bannedVerbosities.isEmpty()) {
				bannedVerbosities.add(OVMUtils.buildVerbosityName(project.getLibraryKind(), "_NONE"));
			}
			// Each name is validated against the set for the project's library kind, so a UVM name
			// in an OVM project raises a configuration error.
			for (String verbosity : bannedVerbosities) {
				if (project.getLibraryKind() == 1) {
					if (!ovmVerbosities.contains(verbosity))
						addConfigError("Invalid verbosity: '" + verbosity + "'!", true);
				} else if (project.getLibraryKind() == 2) {
					if (!uvmVerbosities.contains(verbosity)) {
						addConfigError("Invalid verbosity: '" + verbosity + "'!", true);
					}
				}
			}
		}

		@Override
		public void runCheck() {
			// The parameters reach the inherited macro collection only through these base fields,
			// so they are set before any call to collectMacroCalls.
			this.skipLoopCalls = this.onlyLoops;
			noneVerbosityNames = this.bannedVerbosities;
			extraMacroNames = this.allowedMacrosAfter;
			project.getRfProject().accept(element -> {
				// Only associated types and member holders that are not action blocks, packages or
				// libraries are examined. Predefined ones and those declared under excluded paths
				// are passed over, and the lambda returns true on every path.
				if (element instanceof RfAssociatedType || element instanceof RfMembersHolder) {
					if (element instanceof RfAbstractBlock) {
					} else if (element instanceof RfPackage || element instanceof RfLibrary) {
					} else {
						if (element.isPredefined()) {
							return true;
						}
						checkTimeout();
						if (element.getDeclaration() != null && !isPathExcluded(element.getDeclaration().getParserPath())) {
							isInLoop(element);

						}
					}
				}
				return true;
			});
		}

		private void isInLoop(RfNamedElement element) {
			// extraMacroCalls starts empty and is handed to collectMacroCalls. It is then read as
			// the set of later macro calls for isEarlierInSameScope.
			HashSet<DVTPair<RfNamedElement, HidOccurrence>> extraMacroCalls = new HashSet<DVTPair<RfNamedElement, HidOccurrence>>();
			Set<DVTPair<RfNamedElement, HidOccurrence>> allMacros = collectMacroCalls(element, extraMacroCalls);
			if (allMacros == null || allMacros.isEmpty()) {
			} else {
				for (DVTPair<RfNamedElement, HidOccurrence> pair : allMacros) {
					// a call followed by one of the allowed macros in the same scope is not reported
					if (allowedMacrosAfter.isEmpty() || !allowedMacrosAfter.isEmpty() && !isEarlierInSameScope(pair, extraMacroCalls)) {
						// Each hit is placed at the declaration file and line of the element
						// paired with the call.
						addHit(pair.getKey().getDeclaration().getParserPath(), pair.getKey().getLine(),
								"Banned verbosity used for `" + OVMUtils.buildVerbosityMessage(project.getLibraryKind(), "_info!"), null);
					}
				}
			}
		}

		private boolean isEarlierInSameScope(DVTPair<RfNamedElement, HidOccurrence> macroCall, Set<DVTPair<RfNamedElement, HidOccurrence>> allMacros) {
			if (allMacros == null || allMacros.isEmpty())
				return false;
			for (DVTPair<RfNamedElement, HidOccurrence> pair : allMacros) {
				RfNamedElement scope = macroCall.getKey();
				while (scope instanceof RfActionBlock) {
					scope = scope.getEnclosingScope();
				}
				RfNamedElement scope2 = pair.getKey();
				while (scope2 instanceof RfActionBlock) {
					scope2 = scope2.getEnclosingScope();
				}
				if (scope.equals(scope2)) {
					if (pair.getValue().getLine() > macroCall.getValue().getLine()) {
						return true;
					}
				}

			}
			return false;
		}

	}
