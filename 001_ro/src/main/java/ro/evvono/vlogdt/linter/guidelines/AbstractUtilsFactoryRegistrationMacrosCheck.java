/*
 * Finds registration macro invocations inside the bodies of user classes and hands each one, with
 * its first argument, to the subclass through checkRegistrationMacro. The constructor picks the
 * ovm or uvm macro names by library kind. runCheck then goes through each non-library class, skips
 * those in listed packages, and filters the macro references of the class's declaration file by
 * name and position.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

public abstract class AbstractUtilsFactoryRegistrationMacrosCheck extends OVMComplianceCheck {
	@CheckParameter(name = "skipClassesInPackages", type = CheckParameterType.CSL_STRING, description = """
Comma separated list of packages to be skipped.""", defaultValue = "", required = CheckParameterRequired.OPTIONAL)
	protected HashSet<String> skipPackages;

	protected AbstractUtilsFactoryRegistrationMacrosCheck(OVMProject project, OVMComplianceCategory lintChkCat) {
		super(project, lintChkCat);
		// The initializer of registrationMacros has already run once super returned, so the set
		// exists here. Kind 1 gets the ovm names and every other kind gets the uvm names.
		if (this.project.getLibraryKind() == 1) {
			registrationMacros.addAll(Arrays.asList(new String[] { 
					"`ovm_sequence_utils", "`ovm_sequence_utils_begin",
					"`ovm_component_utils", "`ovm_component_param_utils",
					"`ovm_component_utils_begin", "`ovm_component_param_utils_begin",
					"`ovm_object_utils", "`ovm_object_param_utils",
					"`ovm_object_utils_begin", "`ovm_object_param_utils_begin",
					"`ovm_sequencer_utils", "`ovm_sequencer_param_utils",
					"`ovm_sequencer_utils_begin", "`ovm_sequencer_param_utils_begin"
			}));
		} else {
			registrationMacros.addAll(Arrays.asList(new String[] {
					"`uvm_sequence_utils", "`uvm_sequence_utils_begin",
					"`uvm_component_utils", "`uvm_component_param_utils",
					"`uvm_component_utils_begin", "`uvm_component_param_utils_begin",
					"`uvm_object_utils", "`uvm_object_param_utils",
					"`uvm_object_utils_begin", "`uvm_object_param_utils_begin",
					"`uvm_sequencer_utils", "`uvm_sequencer_param_utils",
					"`uvm_sequencer_utils_begin", "`uvm_sequencer_param_utils_begin"
			}));
		}
	}

	private final HashSet<String> registrationMacros = new HashSet<>();

	@Override
	public void runCheck() {

		for (RfNamedElement element : project.getAllNonXVMClasses()) {
			checkTimeout();

			if (element == null || !(element instanceof RfClass)) {
				continue;
			}
			RfClass cls = (RfClass) element;

			RfPackage pkg = cls.getEnclosingPackage();
			// Classes without an enclosing package are skipped, as are those whose package name is
			// listed in skipPackages.
			if (pkg == null
					|| (!skipPackages.isEmpty() && skipPackages.contains(pkg.getName()))) {
				continue;
			}

			// Macro references are looked up per file, so they cover every class in that file
			// until the offset test below narrows them.
			List<RfMacroRefInfo> macroRefs = project.getRfProject().getPreprocessingTable()
					.getMacroRefsMapByFile().get(cls.getDeclaration().getParserPath());
			if (macroRefs == null) {
				continue;
			}

			List<RfMacroRefInfo> registrations = new ArrayList<>();
			// Both offset bounds are strict, so a macro starting exactly at the class start or end
			// offset is dropped.
			for (RfMacroRefInfo macroRef : macroRefs) {
				// Keep only registration macros inside the class body
				if (!registrationMacros.contains(macroRef.getFullMacroName())
						|| macroRef.getStartOffset() <= cls.getStartOffset()
						|| macroRef.getStartOffset() >= cls.getEndOffset()) {
					continue;
				}

				registrations.add(macroRef);
			}

			for (RfMacroRefInfo m : registrations) {
				// Only the first macro parameter is used, so each registration macro must carry at
				// least one.
				String macroArg = m.getParams()[0];

				// For classes with port list parameters, everything from the first # on is cut and
				// the rest trimmed, so my_cls #(T) becomes my_cls. Otherwise the text is passed
				// unchanged.
				if (cls.hasPortListParameters()) {
					if (macroArg.indexOf("#") != -1) {
						macroArg = macroArg.substring(0, macroArg.indexOf("#")).trim();
					}
				}

				checkRegistrationMacro(cls, m, macroArg);
			}
		}
	}

	protected abstract void checkRegistrationMacro(RfClass cls, RfMacroRefInfo m, String macroArg);

}
