package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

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
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

/**
 * Do not use factory registration macros for virtual classes.
 * <p>Virtual classes are abstract, they cannot be allocated (constructed).
 * Such classes cannot use the `xvm_..._utils macros since factory registration uses
 * "new" which is illegal for abstract classes.</p>
 * <p>Check supports pre-waiving.</p>
 */
@CheckID("XVM.2.1.1.2.0")
@CheckName("XVM.2.1.1.2.0")
@CheckLabel(labels = { RuleLabel.FACTORY_REGISTRATION_MACRO, RuleLabel.CLASS, RuleLabel.VERIFICATION })
@CheckTitle("Do not use factory registration macros for virtual classes")
@CheckVersion("3.2.11")
@CheckDescription("Virtual classes are abstract, they cannot be allocated (constructed)." +
		"\nSuch classes cannot use the `xvm_..._utils macros since factory registration uses \"new\" which is illegal for abstract classes.\n\nCheck supports pre-waiving.")
public class Check_2_1_1_2_0 extends AbstractNamePatternParametersCheck {

	// Entries are compared against full macro names, so each one must be spelled as the parser
	// reports it, with or without the leading backtick.
	@CheckParameter(name = "factoryRegistrationMacros", type = CheckParameterType.CSL_STRING, description = "Comma separated list of forbidden factory registration macros.",
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "xvm_component_utils, xvm_component_param_utils, xvm_component_utils_begin, xvm_component_param_utils_begin," +
					"xvm_component_utils_end, xvm_object_utils, xvm_object_param_utils, xvm_object_utils_begin, xvm_object_param_utils_begin, xvm_object_utils_end")
	private HashSet<String> forbiddenMacros;

	public Check_2_1_1_2_0(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement element : project.getAllNonXVMClasses()) {
			checkTimeout();
			// skip waived files, elements that are not classes and classes that are not virtual
			if (isWaived(element.getFile()) || element == null || !(element instanceof RfClass) || !element.hasVirtualQualifier())
				continue;
			final RfClass rc = (RfClass) element;
			// get the list of the macro references in the same file with the class definition
			final List<RfMacroRefInfo> macroRefList = project.getRfProject().getPreprocessingTable().getMacroRefsMapByFile().get(rc.getDeclaration().getParserPath());

			if (macroRefList == null)
				continue;
			// filter the list removing all macro references not inside the class scope
			List<RfMacroRefInfo> filteredList = new ArrayList<>();
			// Only references that start strictly inside the class offsets count; a macro at
			// exactly the class start or end offset is ignored.
			for (RfMacroRefInfo m : macroRefList)
				if (m.getStartOffset() > rc.getStartOffset() && m.getStartOffset() < rc.getEndOffset())
					filteredList.add(m);
			// report hits for the forbidden macro references found inside the class
			for (RfMacroRefInfo m : filteredList) {
				if (m == null)
					continue;
				final String macroName = m.getFullMacroName();
				// Matching is against the full macro name, with or without its leading backtick,
				// which must equal an entry in the parameter list exactly.
				if (forbiddenMacros.contains(macroName) || (macroName != null && macroName.startsWith("`") && forbiddenMacros.contains(macroName.substring(1))))
					addHit(m.getParserPath(), m.getLine(), "Class " + rc.getName() + " is virtual, " + macroName + " is not allowed!", null);
			}

		}
	}

	/**
	 * Takes into account the pre-waivers specific information to this rule.
	 *
	 * @param fileDef the file of the target model element
	 */
	private boolean isWaived(RfFileDef fileDef) {
		// Without a file there is nothing to match a waiver against, so the class is checked.
		if (fileDef == null)
			return false;
		return project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);
	}
}
