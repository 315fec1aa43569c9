/*
 * Finds every subclass of the project's sequence class and sorts the virtual ones into base
 * virtual sequences and the rest. A class counts as a base when its parent's full name is the
 * library sequence class and it has subclasses of its own. runCheck then reports a missing base,
 * bases whose names do not fit namePattern, and virtual sequences that descend from no base.
 * onElement fills the shared sets, so it must run after allSequences and baseFullName are set;
 * unregisterCache clears the result sets between runs.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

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
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("23.2.25")
@CheckID("R.1242")
@CheckName("R.1242")
@CheckReapplyDisable
@CheckLabel(labels = { RuleLabel.VIRTUAL_SEQUENCE, RuleLabel.VERIFICATION })
@CheckTitle("Define a base virtual sequence")
@CheckDescription("A base virtual sequence that matches <namePattern> should be defined. All the other virtual sequences must extend the base virtual sequence.\n"
		+ "A virtual sequence is a sequence that extends uvm_sequence with the default parameter value (uvm_sequence_item).\n"
		+ "A base virtual sequence extends uvm_sequence directly.\n"
		+ "\n"
		+ "Example:\n"
		+ "\n"
		+ "class uvm_base_vseq extends uvm_sequence#();\n"
		+ "endclass\n"
		+ "\n"
		+ "class uvm_vseq2 extends uvm_sequence#(); // not allowed\n"
		+ "endclass\n"
		+ "\n"
		+ "class uvm_vseq1 extends uvm_base_vseq; // allowed\n"
		+ "endclass\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1242 extends OVMComplianceCheck {

	public Check_R_1242(OVMProject proj, OVMComplianceCategory category) {
		super(proj, category);
	}

	@CheckParameter(name = "namePattern", type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL,
			description = "The base virtual sequence name pattern.", defaultValue = ".*_base_vseq")
	private Pattern basePattern;

	// Replaced by runCheck with the project's sequence subclasses, so its starting value is not
	// used.
	Set<RfClass> allSequences = new HashSet<>();
	Set<RfClass> baseSequences = new HashSet<>();
	// Insertion order is kept, so hits for virtual sequences come out in the order onElement met
	// them.
	Set<RfClass> virtualSequences = new LinkedHashSet<>();
	String baseFullName;

	@Override
	public void runCheck() {
		// Without a sequence class there is nothing to classify and no hit is raised, not even the
		// missing-base one.
		if (project.sequenceClass == null) {
			return;
		}

		// full name of the methodology's sequence class, e.g. <prefix>_pkg::<prefix>_sequence
		baseFullName = OVMUtils.buildName(project.getLibraryKind(), "_pkg::") + OVMUtils.buildName(project.getLibraryKind(), "_sequence");

		allSequences = project.getAllXVMSubClasses(project.sequenceClass);

		// Fills baseSequences and virtualSequences from allSequences.
		onElement();

		if (baseSequences.isEmpty()) {
			// Reported once with null macro info, so the hit is tied to no class.
			addMacroHit((VlogMacroInfo) null, "No base virtual sequence defined!");
			return;
		}

		for (RfClass base : baseSequences) {
			// Only base virtual sequences are checked against namePattern; other virtual sequences
			// may have any name.
			if (!basePattern.matcher(base.getName()).matches()) {
				addHit(base, "Base virtual sequence '" + base.getName() + "' does not respect the naming pattern!");
			}
		}

		for (RfClass vseq : virtualSequences) {
			boolean hit = true;
			checkTimeout();

			for (RfClass base : baseSequences) {
				// One base among the ancestors is enough to clear the class.
				if (LintUtils.hasAncestor(vseq, base)) {
					hit = false;
					break;
				}
			}

			if (hit) {
				addHit(vseq, "Virtual sequence '" + vseq.getName() + "' does not extend a base virtual sequence!");
			}
		}
	}

	private void onElement() {
		for (RfClass vseq : allSequences) {
			checkTimeout();
			// Classes in waived files are put in neither set, so they are neither reported nor
			// counted as bases.
			if (isFileWaived(vseq.getFile())) {
				continue;
			}

			// Without an item class the loop stops at the first unwaived class; both sets stay
			// empty, so runCheck reports that no base is defined.
			if (project.sequenceItemClass == null) {
				break;
			}

			// Classes that do not pass this helper against the sequence and item classes are
			// skipped as non-virtual sequences.
			if (!LintUtils.isParentSpecializedWithout(vseq, project.sequenceClass, project.sequenceItemClass)) {
				continue;
			}

			RfClass base = vseq.getParent();
			Collection<?> children = vseq.getChildren();
			// Example: a_base_vseq extends uvm_sequence#() and has subclass vseq1, so it is a
			// base; vseq2 extends uvm_sequence#() with no subclasses, so it is virtual and, having
			// no base ancestor, is reported; vseq1 is virtual and passes.
			if ((base != null) && (base.getFullName().equals(baseFullName))) {
				if ((children != null) && (!children.isEmpty())) {
					baseSequences.add(vseq);
				} else {
					virtualSequences.add(vseq);
				}
			} else {
				virtualSequences.add(vseq);
			}
		}
	}

	private boolean isFileWaived(RfFileDef file) {
		// A class with no file cannot be waived.
		if (file == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

	@Override
	public void unregisterCache() {
		// Only the two result sets are cleared; allSequences and baseFullName are set again on the
		// next runCheck.
		super.unregisterCache();
		baseSequences.clear();
		virtualSequences.clear();
	}
}
