/*
 * Reports each analysis port field of a non-waived monitor class that is not constructed inside
 * one of the configured methods. For each monitor, runCheck resolves the configured names to the
 * class's own constructor, functions or tasks. It then tests every field whose class name equals
 * the library-prefixed _analysis_port name. isConstructedIn walks one method's hid tree with a
 * fresh ConstructorCallsVisitor, which stops at the first matching constructor call for that
 * field. A port passes as soon as any one allowed method constructs it.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Monitor's analysis ports should be constructed in one of the allowed methods.
 */
@CheckVersion("3.1")
@CheckID("XVM23b")
@CheckName("XVM23b")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.MONITOR, RuleLabel.ANALYSIS_PORT,
		RuleLabel.CLASS_INSTANTIATION, RuleLabel.VERIFICATION })
@CheckTitle("Monitor's Analysis Ports Instantiation")
@CheckDescription("Monitor's xvm_analysis_ports should be constructed only in the specified functions.\n\n"
		+ "Check supports pre-waiving")
public class CheckOVM23b extends OVMComplianceCheck {

	// Optional comma-separated list that defaults to new, build and build_phase. runCheck iterates
	// it with no null test, so it must be filled before runCheck runs.
	@CheckParameter(
			name = "allowedMethods",
			description = "Comma separated list of method names, check that xvm_analysis_ports are constructed only in methods with these names.", 
			type = CheckParameterType.CSL_STRING,
			defaultValue = "new, build, build_phase",
			required = CheckParameterRequired.OPTIONAL)
	private Set<String> allowedMethods;


	public CheckOVM23b(OVMProject orm, OVMComplianceCategory category) {
		super(orm, category);
	}

	@Override
	public void runCheck() {

		if (project.monitorClasses.isEmpty())
			return;

		// The port type name comes from the project's library kind, so the exact class-name match
		// below follows whichever library the project uses.
		String tlmAnalysisPortName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_analysis_port");

		for (RfClass monClass : project.monitorClasses.values()) {

			// Waiving here goes through the declaration's parser path rather than the file, and a
			// class with no declaration is skipped rather than checked.
			RfDefElement declaration = monClass.getDeclaration();
			if (declaration == null || project.getProjectWaivers().isPathWaived(declaration.getParserPath(), this))
				continue;

			checkTimeout();

			Set<RfFunction> allowedMethodsSet = new HashSet<RfFunction>();
			// Names that resolve to nothing are dropped without a message. Example: with the
			// defaults and a monitor that defines only new and build_phase, the set holds those
			// two and build is ignored.
			for (String newName : allowedMethods) {
				RfFunction newFunc = null;
				// Only the exact name new is resolved as a constructor. Any other name tries a
				// function first and falls back to a task of that name, so a task can also be an
				// allowed method.
				if (newName.equals("new")) {
					newFunc = monClass.getConstructorWithPrefix("new", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				} else {
					newFunc = monClass.getFunctionWithPrefix(newName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				}
				if (newFunc == null) {
					newFunc = monClass.getTaskWithPrefix(newName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				}
				if (newFunc != null)
					allowedMethodsSet.add(newFunc);
			}

			// A null field list means nothing is reported for this class.
			List<RfField> dataFields = monClass.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (dataFields != null) {

				for (RfField dataField : dataFields) {

					if (dataField == null)
						continue;
					RfClass dataFieldClass = LintUtils.getClassOfField(dataField);
					// The match is on the exact class name, so a field typed with a class derived
					// from the port type is not checked.
					if (dataFieldClass != null && tlmAnalysisPortName.equals(dataFieldClass.getName())) {
						boolean found = false;
						// If allowedMethodsSet is empty, for example when none of the names exist
						// in the monitor, the loop never sets found and every port becomes a hit.
						for (RfFunction allowedMethodsName : allowedMethodsSet) {
							if (isConstructedIn(dataField, allowedMethodsName)) {
								found = true;
								break;
							}
						}
						if (!found) {
							addHit(
									dataField,
									"The '"
											+ dataField.getName()
											+ "' "
											+ tlmAnalysisPortName
											+ " is not constructed in any of the specified methods of monitor '"
											+ monClass.getName() + "'!");
						}
					}
				}
			}
		}
	}

	// Tracks one field while visiting the hids of a method body; found becomes true once a
	// constructor call for that field is met.
	private static class ConstructorCallsVisitor extends RfHidVisitor {

		RfField field;
		boolean found;

		public ConstructorCallsVisitor(RfField field) {
			super();
			this.field = field;
			this.found = false;
		}

		/**
		 * Returns false only on a match, which stops the walk; every other hid returns true so the
		 * walk continues. A match needs a call to a non-predefined constructor whose parent hid is
		 * an RfHid referring to this very field.
		 */
		public boolean checkCall(RfHid hid) {

			if (!hid.isMethodCall(false)) {
				return true;
			}

			IRfNamedElement elem = hid.getElement();
			if (!(elem instanceof RfFunction)) {
				return true;
			}

			if (elem.isPredefined()) {
				return true;
			}

			RfFunction func = (RfFunction) elem;
			if (!func.isConstructor()) {
				return true;
			}

			if (!(hid.getParentHid() instanceof RfHid))
				return true;

			if (!(hid.getParentHid().getElement() instanceof RfField))
				return true;

			RfField parentConstructedField = (RfField) hid.getParentHid().getElement();
			// This is a reference comparison: the field must be the same model object that was
			// passed in, not merely one with the same name.
			if (parentConstructedField == field) {
				found = true;
				return false;
			}

			return true;
		}

		public boolean isFound() {
			return found;
		}

		@Override
		public boolean visit(IHidObject obj) {
			return checkCall((RfHid) obj);
		}
	}

	// Returns false for a null field or method without walking anything. A new visitor per field
	// and method pair keeps a found flag from one method leaking into the next.
	private boolean isConstructedIn(RfField field, RfFunction function) {

		if (function == null || field == null) {
			return false;
		}

		ConstructorCallsVisitor constructorCallsVisitor = new ConstructorCallsVisitor(field);
		function.visitHidObject(null, constructorCallsVisitor);
		return constructorCallsVisitor.isFound();
	}
}
