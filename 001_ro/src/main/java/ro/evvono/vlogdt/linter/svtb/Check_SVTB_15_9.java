/*
 * Flags constraint blocks that call functions whose bodies read fields of their own class,
 * following nested calls. runCheck walks every constraint of each non-XVM class with a root
 * CheckMethodCalls visitor. For each method call it meets, that visitor starts a nested visitor
 * over the callee's body. The nested visitor sets usesClassFields and stops early when it reads a
 * qualifying field, and a callee inherits the flag from any function it calls. Only the root
 * visitor reports, at the call site, using the parser path last passed to setParserPath.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * In constraints do not call methods that use class fields
 * 
 */
@CheckVersion("20.1.24")
@CheckID("SVTB.15.9")
@CheckName("SVTB.15.9")
@CheckLabel(labels = { RuleLabel.RANDOMIZATION, RuleLabel.CONSTRAINT, RuleLabel.METHOD, RuleLabel.CLASS, RuleLabel.FIELD, RuleLabel.FUNCTIONAL,
        RuleLabel.VERIFICATION })
@CheckTitle("In constraints do not call methods that use class fields")
@CheckDescription("This check flags in constraints only the method calls that use class fields in their implementation.\n" //
        + "According to the System Verilog standard functions in constraints shall be called before constraints are solved, the return values of such functions is treated as state variables.\n" //
        + "\n" //
        + "Examples:\n" //
        + "class A;\n" //
        + "\trand int a, b;\n" //
        + "\tconstraint c1 { a == 10; b == get(a) };  // not allowed\n" //
        + "\n" //
        + "\tfunction int get(int x)\n" //
        + "\t\tx = a;\n" //
        + "\t\treturn x;\n" //
        + "\tendfunction\n" //
        + "endclass")
public class Check_SVTB_15_9 extends OVMComplianceCheck {

	// Read only by nested visitors. With the default of true, a callee that reads only non-rand
	// fields is not flagged, so get() returning a non-rand field gives no hit.
	@CheckParameter(name = "allowNonRandFields", description = "When true, methods calls are allowed in constraints if only non-random fields are used in that method.", defaultValue = "true", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL)
	private Boolean allowNonRandFields;

	public Check_SVTB_15_9(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		Collection<RfNamedElement> classesFound = project.getAllNonXVMClasses();
		for (RfNamedElement entry : classesFound) {
			List<RfConstraint> constraints = entry.getConstraintsWithPrefix("", 2, 2); //$NON-NLS-1$
			// Classes without constraints are skipped before the timeout is polled.
			if ((constraints == null) || (constraints.isEmpty())) continue;
			checkTimeout();

			for (RfConstraint rfConstraint : constraints) {
				// Each constraint gets a fresh root visitor with a null function and an empty
				// visited set, so the recursion guard never carries over between constraints.
				rfConstraint.visitHidObject(project.getRfProject(), new CheckMethodCalls(new HashSet<RfFunction>(), null));
			}
		}
	}

	/**
	 * Identify and highlight the included methods that make use of class fields.
	 * 
	 */
	private final class CheckMethodCalls implements IHidVisitor {

		/**
		 * Fields of the class enclosing rootFunction. It stays null for the root visitor and for
		 * functions not declared in a class; the field test then finds nothing to match.
		 */
		protected List<RfField> classFields;

		private ParserPath currentPath;

		/**
		 * Functions already entered along the current call chain. Nested visitors share this set,
		 * so a recursive or mutually recursive call stops instead of looping.
		 */
		private Set<RfFunction> visitedFunctions;

		private RfFunction rootFunction;

		/**
		 * Set by a nested visitor when its function, or any function it calls, reads a qualifying
		 * class field; it is read back by the visitor that created it.
		 */
		public boolean usesClassFields;

		public CheckMethodCalls(Set<RfFunction> visitedFunctions, RfFunction f) {
			this.visitedFunctions = visitedFunctions;
			this.rootFunction = f;
			this.usesClassFields = false;

			if ((f != null) && (f.getEnclosingScope() instanceof RfClass)) {
				this.classFields = f.getEnclosingScope().getFields();
			}
		}

		/**
		 * Checks the method calls and, inside a method, the class fields used.
		 * 
		 * @param parentACallHid the visited hid
		 * @return false to stop the visit
		 */
		public boolean checkHid(RfHid parentACallHid) {
			// A method-call identifier is followed into the callee before any field test is made.
			if (parentACallHid.isMethodCall(false)) {
				// It is a method call
				if (!(parentACallHid.getElement() instanceof RfFunction)) return true;

				// Mark visited the root function
				if (rootFunction != null) visitedFunctions.add(rootFunction);

				// Get the called methods and iterate over them
				Collection<MethodCall> methods = MethodCallUtils.getMethodCalls(parentACallHid);
				for (MethodCall methodCall : methods) {
					if (methodCall.method == null) continue;
					// A callee already on the chain ends the handling of this identifier but lets
					// the visit go on, so a body is never entered twice on one chain.
					if (visitedFunctions.contains(methodCall.method)) return true;

					// We will check if the method uses class fields
					CheckMethodCalls checkMethodCalls = new CheckMethodCalls(rootFunction == null ? new HashSet<RfFunction>() : visitedFunctions, (RfFunction) methodCall.method);
					// The root visitor gives each top-level callee a new visited set, while nested
					// visitors pass theirs on, so two separate calls in one constraint are each
					// examined fully.
					methodCall.method.visitHidObject(project.getRfProject(), checkMethodCalls);

					// For b == get(a), where get reads the rand field a, the nested visitor sets
					// usesClassFields and the root adds one hit at get's call site.
					if ((rootFunction == null) && (checkMethodCalls.usesClassFields)) {
						addHit(currentPath, parentACallHid.getOccurrence(), //
						        "Function " + methodCall.getMethodName() + " is called from a constrain block and uses class fields in the implementation!");
						return true;

					} else if (checkMethodCalls.usesClassFields) {
						// A nested visitor passes the finding up to its creator and returns false
						// to stop walking its own body.
						usesClassFields = true; // Avoid give hits for the current function only for the root one
						return false;
					}
				}
			}

			// If we are here it means we are visiting only a method looking for class
			// fields
			if (rootFunction == null) return true;
			// Only nested visitors reach this point; identifiers that do not resolve to a field
			// are ignored.
			if (!(parentACallHid.getElement() instanceof RfField)) return true;

			if ((classFields == null) || (classFields.isEmpty())) return true;
			// If allowed we allow function calls with only non-rand fields
			if (allowNonRandFields && !((RfField) parentACallHid.getElement()).isRand()) return true;

			// Only fields of the callee's own class count, so a field of some other class is not
			// matched.
			if (classFields.contains(parentACallHid.getElement())) {
				usesClassFields = true;
				return false;
			}

			return true;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			// Kept for addHit, which reports under the path most recently received here.
			this.currentPath = parserPath;
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			// The cast relies on getType declaring RfHid as the visited type.
			return checkHid((RfHid) object);
		}

	}

}
