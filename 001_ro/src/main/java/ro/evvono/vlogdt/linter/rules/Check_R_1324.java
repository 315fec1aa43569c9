/*
 * Finds register sequences, which are sequence subclasses that call a function declared in the
 * methodology's reg or reg_block class. Each one must own a field whose name fully matches
 * namePattern and whose type descends from one of those classes. runCheck builds both class names
 * from the library kind, reports sequences lacking such a field, and collects the qualifying
 * fields into one set. A single AssignmentVisitor pass over the whole project then removes each
 * matching field that appears on the left of an assignment, and every field still left gets a 'not
 * set' hit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("24.1.11")
@CheckID("R.1324")
@CheckName("R.1324")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE,
		RuleLabel.UVM_SEQUENCE,
		RuleLabel.REGISTER_MODEL,
		RuleLabel.RAL,
		RuleLabel.VERIFICATION
})
@CheckTitle("Register sequences should only access initialized regmodels")
@CheckDescription("A register sequence that has any access to registers in a register model should have a variable named <namePattern> that stores a reference to the corresponding register block.\n"
		+ "A register sequence is a sequence class that calls any function declared in 'xvm_pkg::xvm_reg' or 'xvm_pkg::xvm_reg_block'.\n"
		+ "\nExamples:\n"
		+ "\n"
		+ "my_regmodel_class regmodel;\n"
		+ "function void foo();\n"
		+ "    regmodel = new();\n"
		+ "    reg_model.get_field_by_name(\"type_name\");\n"
		+ "endfunction\n"
		+ "\nCheck supports pre-waiving.")
public class Check_R_1324 extends OVMComplianceCheck {

	// Applied with matches(), so the whole field name must match; the default regmodel accepts
	// 'regmodel' but not 'my_regmodel'.
	@CheckParameter(name = "namePattern", defaultValue = "regmodel", description = "The regmodel field name pattern.", type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL)
	private Pattern regModelPattern;

	public Check_R_1324(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Without a sequence base class there are no sequences to inspect.
		if (project.sequenceClass == null) {
			return;
		}

		// get the reg and reg_block class
		String regClassName = OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_pkg")
				+ "::"
				+ OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_reg");

		// The name has the form <prefix>_pkg::<prefix>_reg; if that class is absent, the check
		// reports nothing at all.
		RfClass regClass = project.getRfProject().getClass(regClassName, true);
		if (regClass == null) {
			return;
		}

		String regBlockClassName = OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_pkg")
				+ "::"
				+ OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_reg_block");

		RfClass regBlockClass = project.getRfProject().getClass(regBlockClassName, true);
		if (regBlockClass == null) {
			return;
		}

		// find all the fields referencing to the reg class
		Matcher m = null;
		// Collects fields across all sequences and is later pruned in place by AssignmentVisitor,
		// so only unassigned fields remain in it.
		Set<RfField> fields = new HashSet<>();
		final Set<RfClass> classes = new HashSet<>();
		// A field type is tested against both classes together.
		classes.add(regBlockClass);
		classes.add(regClass);

		Set<RfClass> subClasses = project.getAllXVMSubClasses(project.sequenceClass);
		for (RfClass subClass : subClasses) {
			checkTimeout();
			// get the file of the class
			RfFileDef fileDef = subClass.getFile();
			// A sequence with no file or in a waived file is skipped entirely, so its fields are
			// never collected or reported.
			if ((fileDef == null) || (isFileExcluded(fileDef.getParserPath()))) {
				continue;
			}

			// check if the class is a reg sequence
			LocalRfHidVisitor visitor = new LocalRfHidVisitor(regClass, regBlockClass);
			subClass.visitHidObject(null, visitor);
			// The visitor stops at the first register access, and a sequence without one needs no
			// field.
			if (!visitor.isMatched()) {
				continue;
			}

			// get the local fields
			List<RfField> classFields = subClass.getLocalFields();
			// Only getLocalFields is read, so a field inherited from a parent sequence does not
			// satisfy the rule. An empty list gets the same message as a list in which no field
			// qualifies.
			if ((classFields == null) || classFields.isEmpty()) {
				addHit(subClass,
						"Missing regmodel field that matches pattern '"
								+ regModelPattern.toString()
								+ "' in sequence '"
								+ subClass.getName()
								+ "'!");

				continue;
			}
			// ok turns true when at least one field qualifies, and every qualifying field, not
			// just the first, enters the assignment check.
			boolean ok = false;
			for (RfField classField : classFields) {
				// get the class of the field
				RfClass fieldClass = LintUtils.getClassOfField(classField);
				// A field whose type resolves to no class cannot hold a register or register
				// block.
				if (fieldClass == null) {
					continue;
				}
				// check if the field class is a reg or a reg_block class
				m = regModelPattern.matcher(classField.getName());
				if ((LintUtils.hasAncestorIn(fieldClass, classes)) && m.matches()) {
					fields.add(classField);
					ok = true;
				}
			}

			if (!ok) {
				addHit(subClass,
						"Missing regmodel field that matches pattern '"
								+ regModelPattern.toString()
								+ "' in sequence '"
								+ subClass.getName()
								+ "'!");
			}
		}

		// check if all fields are initialized somewhere in the project
		AssignmentVisitor visitor = new AssignmentVisitor(fields, m);
		// The whole project is visited, so an assignment anywhere, not only inside the sequence,
		// counts as setting the field.
		project.getRfProject().visitHidObject(null, visitor);

		// Only fields that no visited assignment removed are left here.
		for (RfField field : fields) {
			addHit(field, "Regmodel field '" + field.getName() + "' is not set!");
		}
	}

	private boolean isFileExcluded(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	/**
	 * Visitor class that removes from a set all the regmodel fields that are assigned somewhere in the code.
	 */
	class AssignmentVisitor implements IHidVisitor {

		/**
		 * Stores the reference runCheck passes in, so removals here shrink runCheck's own fields
		 * set.
		 */
		private Set<RfField> unsetFields;

		private Matcher matcher;

		public AssignmentVisitor(Set<RfField> unsetFields, Matcher matcher) {
			this.unsetFields = unsetFields;
			this.matcher = matcher;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return recordAssignment((RfHidOperator) obj);
		}

		public boolean recordAssignment(RfHidOperator op) {
			if (!op.isAssignment()) {
				// only check assignment operator
				return true;
			}

			if (!(op.getLHValue() instanceof RfHid)) {
				return true;
			}

			// The assigned element must be a field, and its name must fully match namePattern,
			// before it is removed.
			IRfNamedElement leftValue = ((RfHid) op.getLHValue()).getElement();
			if (!(leftValue instanceof RfField)) {
				return true;
			}

			RfField field = (RfField) leftValue;
			// check if the name matches the pattern
			matcher = regModelPattern.matcher(field.getName());
			if (!matcher.matches()) {
				return true;
			}
			// Removing a field that is not in the set leaves the set unchanged, so assignments to
			// other matching fields have no effect.
			this.unsetFields.remove(field);

			return true;
		}
	}

	// Sets matched when a visited hid refers to a function declared in the reg or reg_block class
	// itself.
	private class LocalRfHidVisitor extends RfHidVisitor {

		private boolean matched;

		private RfClass regClass;

		private RfClass regBlockClass;

		public LocalRfHidVisitor(RfClass reg, RfClass block) {
			this.regClass = reg;
			this.regBlockClass = block;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return matchesRegAccess((RfHid) obj);
		}

		public boolean matchesRegAccess(RfHid h) {
			// check if the hid is pointing to a reg structure
			IRfNamedElement element = h.getElement();
			if (!(element instanceof RfFunction)) {
				return true;
			}
			RfFunction function = (RfFunction) element;
			// Both the full-name prefix and the enclosing class must agree. A function declared
			// only in a subclass of reg or reg_block has another enclosing class, so calling it
			// does not make a sequence a register sequence.
			RfClass enclosingClass = function.getEnclosingScope(RfClass.class);

			// check if the function is declared in the reg or reg_block class
			if ((function.getFullName().startsWith(regClass.getFullName())) && (enclosingClass != null
					&& enclosingClass.equals(regClass))
					|| ((function.getFullName().startsWith(regBlockClass.getFullName())) && enclosingClass != null
							&& enclosingClass.equals(regBlockClass))) {
				this.matched = true;
				// This is the only path that returns false, and it is taken once a match is
				// recorded.
				return false;
			}

			return true;
		}

		public boolean isMatched() {
			return matched;
		}
	}
}
