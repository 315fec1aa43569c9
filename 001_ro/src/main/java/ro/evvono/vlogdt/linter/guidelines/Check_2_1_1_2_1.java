/*
 * Reports factory registration macros used inside classes that have a protected or private
 * constructor. The constructor picks the OVM or UVM macro table according to the project's library
 * kind. runCheck then looks at each non-XVM class for a restricted constructor. For such a class
 * it collects the macro references of the declaring file that start within the class's offsets,
 * and adds a hit at each one whose name is in the chosen table.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

/**
 * Do not use factory registration macros for classes with protected or local constructor.
 * <p>Protected or local constructors can not be called from outside.
 * Such classes cannot use the `xvm_..._utils macros since factory registration uses
 * "new" which is illegal for classes with no public constructor.</p>
 */
@CheckID("XVM.2.1.1.2.1")
@CheckName("XVM.2.1.1.2.1")
@CheckLabel(labels = { RuleLabel.FACTORY_REGISTRATION_MACRO, RuleLabel.CLASS, RuleLabel.CONSTRUCTOR, RuleLabel.VERIFICATION })
@CheckTitle("Do not use factory registration macros for classes with protected or local constructor")
@CheckVersion("20.1.25")
@CheckDescription("Protected or local constructors can not be called from outside." +
		"\nSuch classes cannot use the `xvm_..._utils macros since factory registration uses \"new\" which is illegal for classes with no public constructor.")
public class Check_2_1_1_2_1 extends AbstractNamePatternParametersCheck {
	// Names keep their leading backtick because the lookup against the parser's full macro name is
	// an exact match.
	public static final String[] ovmMacros = {
				"`ovm_sequence_utils",
				"`ovm_sequence_utils_begin",
				"`ovm_sequence_utils_end",

				"`ovm_component_utils",
				"`ovm_component_param_utils",
				"`ovm_component_utils_begin",
				"`ovm_component_param_utils_begin",
				"`ovm_component_utils_end",

				"`ovm_object_utils",
				"`ovm_object_param_utils",
				"`ovm_object_utils_begin",
				"`ovm_object_param_utils_begin",
				"`ovm_object_utils_end",

				"`ovm_sequencer_utils",
				"`ovm_sequencer_param_utils",
				"`ovm_sequencer_utils_begin",
				"`ovm_sequencer_param_utils_begin",
				"`ovm_sequencer_utils_end",
		};

	public static final String[] uvmMacros = {
			"`uvm_sequence_utils",
			"`uvm_sequence_utils_begin",
			"`uvm_sequence_utils_end",


			"`uvm_component_utils",
			"`uvm_component_param_utils",
			"`uvm_component_utils_begin",
			"`uvm_component_param_utils_begin",
			"`uvm_component_utils_end",

			"`uvm_object_utils",
			"`uvm_object_param_utils",
			"`uvm_object_utils_begin",
			"`uvm_object_param_utils_begin",
			"`uvm_object_utils_end",

			"`uvm_sequencer_utils",
			"`uvm_sequencer_param_utils",
			"`uvm_sequencer_utils_begin",
			"`uvm_sequencer_param_utils_begin",
			"`uvm_sequencer_utils_end",
			};


	public Check_2_1_1_2_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		// methodology version 1 selects the OVM macro set, anything else the UVM one
		boolean isOvm = this.project.getLibraryKind() == 1 ? true : false;
		// Only one table is active per instance, so OVM macros in a project of the other library
		// kind are never reported, and vice versa.
		if (isOvm)
			factoryMacros = new HashSet<>(Arrays.asList(ovmMacros));
		else
			factoryMacros = new HashSet<>(Arrays.asList(uvmMacros));
	}

	// Instance initializers run before the rest of the constructor body, so this empty set is
	// always replaced by the table chosen in the constructor.
	private HashSet<String> factoryMacros = new HashSet<>();


	@Override
	public void runCheck() {
		for (RfNamedElement element : project.getAllNonXVMClasses()) {
			checkTimeout();

			if (!(element instanceof RfClass))
				continue;

			final RfClass rc = (RfClass) element;
			boolean hasProtectedOrLocalConstructor = false;

			// SHOW_PRIVATE is passed so that the local constructors the rule looks for are among
			// the results.
			List<RfFunction> constructors = rc.getConstructorsWithPrefix("new", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (!constructors.isEmpty()) {
				for (RfFunction m : constructors) {
					// One protected or private constructor is enough to make the class subject to
					// the rule, so the loop stops at the first one.
					if (m.isProtected() || m.isPrivate()) {
						hasProtectedOrLocalConstructor = true;
						break;
					}
				}
			}
			// A class with no constructors in the list, or with only public ones, has nothing to
			// report.
			if (!hasProtectedOrLocalConstructor)
				continue;

			// Macro references are looked up by the declaring file's parser path; a file with no
			// entry gives null, and the class is skipped.
			final List<RfMacroRefInfo> macroRefList = project.getRfProject().getPreprocessingTable().getMacroRefsMapByFile().get(rc.getDeclaration().getParserPath());

			if (macroRefList == null)
				continue;
			List<RfMacroRefInfo> filteredList = new ArrayList<>();
			// The comparisons are strict, so a reference starting exactly at the class's start or
			// end offset is not counted as inside it.
			for (RfMacroRefInfo m : macroRefList)
				if (m.getStartOffset() > rc.getStartOffset() && m.getStartOffset() < rc.getEndOffset())
					filteredList.add(m);
			for (RfMacroRefInfo m : filteredList) {
				if (m == null)
					continue;
				final String macroName = m.getFullMacroName();
				// No backtick is stripped here, so a macro name reported without one does not
				// match any table entry.
				if (factoryMacros.contains(macroName))
					addHit(m.getParserPath(), m.getLine(), "Class " + rc.getName() + " has protected or local constructors, " + macroName + " is not allowed!", null);
			}

		}
	}

}
