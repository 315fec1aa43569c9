/*
 * Flags assignments outside sequence classes that create a sequence item with new or with the
 * object registry's create. runCheck builds the set of exempt base classes, which always includes
 * the sequence class, and walks every operator in the project with AssignmentVisitor. For each
 * assignment, the visitor resolves the first right-hand value to method calls and checks that the
 * left-hand field's type descends from the sequence item class. It reports a hit unless the
 * enclosing class descends from an exempt class, the path is waived, or project.isOVMFile accepts
 * the file.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("23.2.28")
@CheckID("R.1274")
@CheckName("R.1274")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.CLASS_INSTANTIATION, RuleLabel.SEQUENCE_ITEM, RuleLabel.VERIFICATION })
@CheckTitle("Only instantiate sequence items from sequences")
@CheckDescription("Classes that do not inherit from xvm_sequence are checked for sequence items instantiations.\n" +
        "This check flags any sequence items instantiations using \'create\' or \'new\' in a non-sequence class.\n\n" +
        "Examples:\n\n" +
        "class my_class;\n" +
        "\txvm_sequence_item seq_item;\n" +
        "\ttask body();\n" +
        "\t\tseq_item = xvm_sequence_item::type_id::create();  // not allowed\n" +
        "\tendtask\n" +
        "endclass\n\n" +
        "class my_class extends xvm_sequence;\n" +
        "\txvm_sequence_item seq_item;\n" +
        "\ttask body();\n" +
        "\t\tseq_item = xvm_sequence_item::type_id::create();  // allowed\n" +
        "\tendtask\n" +
        "endclass\n\n" +
        "Check supports pre-waiving.")
public class Check_R_1274 extends OVMComplianceCheck {

    // Each listed full name is looked up in runCheck; names that do not resolve are dropped
    // silently.
    @CheckParameter(name = "skipBaseClasses", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING, defaultValue = "xvm_pkg::xvm_monitor",
	            description = "Comma separated list of full names of classes for which the" +
	            " extending classes should be skipped.")
    private Set<String> skipBaseClasses;

	// checkAssignment reads the state that setHolder and setParserPath set, so each visit uses the
	// scope and path given last.
	class AssignmentVisitor implements IHidVisitor {

		private RfNamedElement scopeElement;

		/**
		 * runCheck passes the sequence class as stopClass and the sequence item class as
		 * baseClass; the names reflect their roles in isWithinHierarchy.
		 */
		private RfClass stopClass;
		private RfClass baseClass;
		private Set<RfClass> skipClasses;
		private OVMProject project;
		private ParserPath parserPath;

		public AssignmentVisitor(OVMProject project, RfClass stopClass, RfClass baseClass, Set<RfClass> skipClasses) {
			this.project = project;
			this.stopClass = stopClass;
			this.baseClass = baseClass;
			this.skipClasses = skipClasses;
		}
		
		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}
		
		@Override
		public void setParserPath(ParserPath path) {
			this.parserPath = path;
		}
		
		@Override
		public void setHolder(IHidHolder holder) {
			// The holder's scope is the element whose code is being walked; its file and enclosing
			// class are used for every assignment visited after this.
			scopeElement = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}
		
		@Override
		public boolean visit(IHidObject hid) {
			// checkAssignment adds hits itself; its result never changes the true returned here.
			if (checkAssignment((RfHidOperator) hid)) {
				return true;
			} 
			return true;
		}
		
		public boolean checkAssignment(RfHidOperator assign) {

			if (!assign.isAssignment()){
				return true;
			}

			RfFileDef rfFile = scopeElement.getFile();
			if (rfFile == null) {
				return true;
			}

			checkTimeout();

			// check waiver
			if (isExcludedPath(parserPath)) {
				return true;
			}

			// Assignments in files for which project.isOVMFile is true are not checked.
			if (project.isOVMFile(rfFile.getName())) {
				return true;
			}

			ListContainer<IHidObject> rhValues = assign.getRHValues();
			if (rhValues == null || rhValues.isEmpty()) {
				return true;
			}

			// Only the first right-hand value is inspected.
			List<MethodCall> methodCallsOf = getMethodCallsOf(rhValues.get(0));
			if (methodCallsOf == null || methodCallsOf.isEmpty()) {
				return true;
			}

			// A null call or a call that is not a function ends the check for the whole
			// assignment, not just this iteration.
			for (MethodCall call : methodCallsOf) {
				if (call == null) {
					return true;
				}

				if (!(call.method instanceof RfFunction)) {
					return true;
				}

				// Accepts any function named new, or the function whose full name equals the
				// registry create name built for the project's library kind.
				if ((!call.method.getName().equals("new"))
						&& (!((RfFunction) call.method).getFullName().equals(OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_pkg::") + OVMUtils.addMethodologyPrefix(project.getLibraryKind(),"_object_registry.create")))) {
					return true;
				}

				IHidObject lhv = assign.getLHValue();
				if (lhv instanceof RfHidAccess) {
					// For an access node, its parent hid is used, so the element looked up is the
					// accessed variable.
					lhv = ((RfHidAccess) lhv).getParentHid();
				}
				if (!(lhv instanceof RfHid)) {
					return true;
				}

				RfField field = findSequenceItemField((RfHid) lhv);
				if (field == null) {
					return true;
				}

				// Code with no enclosing class is exempt, and so is an enclosing class with an
				// ancestor in the skip set.
				RfClass rc = findEnclosingClassNotSkipped(scopeElement, skipClasses);
				if (rc == null) {
					return true;
				}

				// One hit per matching call, placed at the assignment's occurrence.
				addHit(parserPath, assign.getOccurrence(),
						"Sequence item '" + field.getName() + "' instantiated in a non-sequence class: '" + ((RfNamedElement) rc).getName() + "'!");

			}

			return true;
		}

		private RfClass findEnclosingClassNotSkipped(RfNamedElement namedElement, Set<RfClass> skipBaseClasses) {
			RfClass directEnclosingClass = namedElement.getEnclosingScope(RfClass.class);

			if (directEnclosingClass == null) {
				return null;
			}

			if (LintUtils.hasAncestorIn(directEnclosingClass, skipBaseClasses)) {
				return null;
			}

			return directEnclosingClass;
		}

		private RfField findSequenceItemField(RfHid rfHid) {
			if (!(rfHid.getElement() instanceof RfField)) {
				return null;
			}
			RfField rfField = (RfField) rfHid.getElement();

			RfClass rc = LintUtils.getClassOfField(rfField);

			if (rc == null) {
				return null;
			}

			if (!isWithinHierarchy(rc, baseClass, stopClass)) {
				return null;
			}

			return rfField;
		}

		/**
		 * Walks up the parents from clazz, comparing each class and its generic class. Reaching
		 * startClass gives true; meeting stopClass first, or running out of parents, gives false.
		 * If clazz itself equals startClass, the result is true without any step up.
		 */
		public boolean isWithinHierarchy(RfClass clazz, RfClass startClass, RfClass stopClass) {
			if (clazz == null || startClass == null) {
				return false;
			}

			RfClass currentClass = clazz;
			while (!(currentClass.equals(startClass) || currentClass.getGenericClass().equals(startClass))) {
				if (currentClass.equals(stopClass) || currentClass.getGenericClass().equals(stopClass)) {
					return false;
				}
				currentClass = currentClass.getParent();
				if (currentClass == null) {
					return false;
				}
			}

			return true;
		}

		/**
		 * An RfHid naming a function yields its method calls from MethodCallUtils, and an
		 * RfHidAccessArgs yields its single call. Any other kind, an empty list, or a call without
		 * a method gives null.
		 */
		private List<MethodCall> getMethodCallsOf(IHidObject hidObject) {
			List<MethodCall> mcList = new ArrayList<MethodCall>();
			if (hidObject instanceof RfHid) {
				if (!(((RfHid) hidObject).getElement() instanceof RfFunction)) {
					return null;
				}

				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls((RfHid) hidObject);

				if (methodCalls == null || methodCalls.isEmpty()) {
					return null;
				}
				return methodCalls;
			}
			else if (hidObject instanceof RfHidAccessArgs) {
				MethodCall methodCall = ((RfHidAccessArgs) hidObject).getMethodCall();
				if (methodCall == null || methodCall.method == null) {
					return null;
				}

				mcList.add(methodCall);
				return mcList;
			}

			return null;
		}

	}


	public Check_R_1274(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfClass baseClass = project.sequenceClass;
		RfClass sequenceItemyClass = project.sequenceItemClass;

		if (sequenceItemyClass == null || baseClass == null) {
			return;
		}

		// The sequence class is always in the skip set, which is what allows sequences to
		// instantiate items.
		Set<RfClass> skipClasses = new HashSet();
		skipClasses.add(baseClass);
		for (String skipBaseClassName : skipBaseClasses) {
			RfClass skippedClass = project.getRfProject().getClass(skipBaseClassName, true);
			if (skippedClass != null) {
				skipClasses.add(skippedClass);
			}
		}

		AssignmentVisitor visitor = new AssignmentVisitor(project, baseClass, sequenceItemyClass, skipClasses);
		// Walks the whole project, so assignments in any scope reach the visitor.
		project.getRfProject().visitHidObject(null, visitor);
	}

	// Returns true for a null path, so hits are added only where a path is known.
	public boolean isExcludedPath(ParserPath objectPath) {
		if (objectPath == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(objectPath, this);
	}
}
