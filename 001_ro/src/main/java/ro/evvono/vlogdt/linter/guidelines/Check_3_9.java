/*
 * Reports user sequence classes on which `kill` is called, that have an objection raised for them,
 * and that do not override `do_kill`. `runCheck` first walks the whole project with
 * `KillCallVisitor`, which fills the two class caches. It then walks the class tree down from the
 * sequence base class, and `checkClassTree` reads those caches to decide each hit. The caches must
 * therefore be complete before the tree walk starts. `unregisterCache` empties them again between
 * runs.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;

/**
 * CheckDescription:
 * <br/>
 * If the kill method of a sequence that can raise an objection is called, then the do_kill method
 * of that sequence should be overridden to ensure that the objection is dropped and the phase can
 * end.
 */
@CheckVersion("20.1.39")
@CheckID("XVM.3.9")
@CheckName("XVM.3.9")
@CheckLabel(labels = {
								RuleLabel.UVM_SEQUENCE, RuleLabel.METHOD, RuleLabel.OVERRIDE,
								RuleLabel.VERIFICATION })
@CheckTitle("do_kill method should be overridden if the kill method of a sequence is called")
@CheckDescription("If the kill method of a sequence that can raise an objection is called, then the do_kill method of that sequence should be overridden\n"
									+ "to ensure that the objection is dropped and the phase can end.")
public class Check_3_9 extends OVMComplianceCheck {

	// When true, an objection found on an ancestor is inherited by every class below it. In that
	// mode a non-library `do_kill` found through the wider function search also counts as an
	// override. When false, only the class's own objection and its own local `do_kill` are
	// considered.
	@CheckParameter(name = "allowImplementationInParentClasses", type = CheckParameterType.BOOLEAN,
									required = CheckParameterRequired.OPTIONAL,
									defaultValue = "false",
									description = "If true, the rule also verifies the parents of classes as follows: "
																+ "if a parent overrides the do_kill method, all child classes will not be flagged; "
																+ "if a parent has any raised objections, all child classes will also be treated as if they have an objection raised.")
	protected Boolean allowImplementationInParentClasses;

	// Classes whose variables appear as the prefix of a `kill()` call, filled by
	// `recordKillTargetClass`.
	private Set<RfClass> killedClasses = new HashSet<RfClass>();
	// Classes named by the `obj` argument of a `raise_objection` call, either through `this` or
	// through the declared type of a field.
	private Set<RfClass> objectionClasses = new HashSet<RfClass>();

	private static final String RAISE_OBJECTION_FULL_NAME = "uvm_pkg::uvm_phase.raise_objection";
	private static final String OBJ_ARGUMENT_NAME = "obj";


	public Check_3_9(OVMProject project,
			OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The tree walk is rooted at the project's sequence base class, so without it there is
		// nothing to check.
		RfClass baseClass = project.fOvmSequence;

		if (baseClass == null) {
			return;
		}

		// Visit elements that are relevant to this rule
		project.getRfProject().visitHidObject(project.getRfProject(),
				new KillCallVisitor());

		// The root is marked as visited before recursion so that no path through the children can
		// re-enter it.
		Set<RfClass> checkedClasses = new HashSet<RfClass>();
		checkedClasses.add(baseClass);
		checkClassTree(baseClass, checkedClasses, false);
	}

	private void checkClassTree(final RfClass baseClass, Set<RfClass> checkedClasses,
			boolean parentHasObjection) {
		if (baseClass == null) {
			return;
		}

		checkTimeout();

		// check if the class or one of its parents has an objection raised
		if (allowImplementationInParentClasses && !parentHasObjection) {
			// Once an ancestor has set the flag to true it stays true for the whole subtree, so
			// this lookup only runs while no objection has been seen yet.
			parentHasObjection = objectionClasses.contains(baseClass);
		}

		// compute the do_kill method
		int depth = 1;
		if (allowImplementationInParentClasses) {
			// The wider search depth is used only when parent implementations may satisfy the
			// rule.
			depth = 2;
		}
		RfFunction doKillFunc = baseClass.getFunctionWithPrefix("do_kill", 1,
				depth, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		RfFunction doKillLocal = baseClass.getLocalFunction("do_kill");

		// In parent mode, an override is any `do_kill` found that is not a library element,
		// including one declared in an ancestor. Otherwise only a `do_kill` declared in this class
		// counts.
		boolean overridingDoKillFunc = allowImplementationInParentClasses ? !project.isOVMElement(doKillFunc) : doKillLocal != null;
		// Library classes are never reported, but the walk still continues into their children
		// below.
		if (!project.isOVMElement(baseClass)
				&& !overridingDoKillFunc) {

			if (killedClasses.contains(baseClass)) {
				// Example: A passes `this` to raise_objection and B extends A; `b.kill()` is
				// called and neither class declares do_kill. With the parameter true, A sets the
				// flag and B is reported. With it false, B is not in objectionClasses and is not
				// reported.
				if (objectionClasses.contains(baseClass) || (allowImplementationInParentClasses && parentHasObjection)) {
					addHit(baseClass,
							"Kill method of sequence '"
									+ baseClass.getName()
									+ "' is called and the sequence does not override the do_kill() method!");
				}
			}
		}

		// Children are visited whether or not this class produced a hit, so the whole subtree is
		// always walked.
		Collection<RfClass> children = baseClass.getChildren();

		// no subclasses
		if (children == null || children.isEmpty()) {
			return;
		}

		for (RfClass child : children) {

			// The shared visited set guarantees that each class is checked at most once, even if
			// it is reachable through more than one path.
			if (checkedClasses.contains(child)) {
				continue;
			}
			checkedClasses.add(child);
			checkClassTree(child, checkedClasses, parentHasObjection);
		}
	}

	@Override
	public void unregisterCache() {
		// The caches are instance fields, so they are cleared here so that results from one run do
		// not carry over into the next.
		super.unregisterCache();
		killedClasses.clear();
		objectionClasses.clear();
	}

	/**
	 * Caches the classes on which the kill method is called and the classes
	 * passed as the obj argument of uvm_pkg::uvm_phase.raise_objection.
	 */
	private class KillCallVisitor implements IHidVisitor {

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		@Override
		public boolean visit(IHidObject object) {
			// The cast relies on `getType` limiting this visitor to `RfHid` objects.
			return visitHidCall((RfHid) object);
		}

		/**
		 * Every path returns true, so the traversal is never stopped by this visitor.
		 */
		public boolean visitHidCall(RfHid hidCall) {
			if (!hidCall.isMethodCall(false)) {
				return true;
			}
			IRfNamedElement element = hidCall.getElement();
			if (!(element instanceof RfFunction)) {
				return true;
			}

			// `kill` is matched by simple name on any function. `raise_objection` below is matched
			// by full name, and a call may be tested against both.
			if (((RfFunction) element).getName().equals("kill")) {
				recordKillTargetClass(hidCall);
			}

			if (((RfFunction) element).getFullName()
				.equals(RAISE_OBJECTION_FULL_NAME)) {
				markObjectionRaiser(hidCall);
			}

			return true;
		}

		private void markObjectionRaiser(RfHid call) {

			List<MethodCall> calls = MethodCallUtils.getMethodCalls(call);

			for (MethodCall mc : calls) {

				// The map goes from each formal argument element to its value object. Only the
				// entry whose argument is named `obj` is examined.
				Map args = mc.argumentValuesMapRaw;

				if (args == null || args.isEmpty()) {
					return;
				}

				for (Map.Entry argument : (Set<Map.Entry>) args.entrySet()) {

					IHidObject hidObj = (IHidObject) argument.getValue();

					String argName = ((IRfNamedElement) argument.getKey())
						.getName();

					if (!OBJ_ARGUMENT_NAME.equals(argName)) {
						continue;
					}

					// Only a plain identifier is resolved. Any other expression given as `obj`
					// leaves no class recorded.
					if (!(hidObj instanceof Hid)) {
						return;
					}

					// get the elements that are set as the obj argument
					if (((Hid) hidObj).getName().equals("this")) {
						// `obj` passed as `this` marks the class of the enclosing object.
						recordThisClass(((Hid) hidObj).getElement());
						return;
					}
					else if (((Hid) hidObj).getElement() instanceof RfField) {
						// A field passed as `obj` marks the field's declared class type, not the
						// class that holds the field.
						RfField f = (RfField) ((Hid) hidObj).getElement();
						recordFieldClass(f);
						return;
					}
				}
			}
		}

		private void recordFieldClass(RfField f) {
			// A field whose associated type is not a class, for example a built-in type, is
			// ignored.
			IRfNamedElement namedType = f.getAssociatedType();

			if (!(namedType instanceof RfClass)) {
				return;
			}

			objectionClasses.add((RfClass) namedType);
		}

		private void recordThisClass(IRfNamedElement element) {
			if (element == null) {
				return;
			}

			// Only the implicit `this` variable carries the type of the enclosing class, so any
			// other element is ignored.
			if (!(element instanceof RfThisImplicitVariable)) {
				return;
			}

			IRfNamedElement type = ((RfThisImplicitVariable) element).getAssociatedType();

			if (!(type instanceof RfClass)) {
				return;
			}

			objectionClasses.add((RfClass) type);

		}

		private void recordKillTargetClass(RfHid call) {
			// For a call of the form `seq.kill()`, the parent access leads to the `seq`
			// identifier. A bare `kill()` call has no such access and is skipped.
			HidAccess parent = call.getParentAccess();

			if (!(parent instanceof RfHidAccess)) {
				return;
			}

			Hid varAccess = parent.getParentHid();

			if (varAccess == null) {
				return;
			}

			IRfNamedElement e = varAccess.getElement();
			if (!(e instanceof RfAssociatedType)) {
				return;
			}
			RfAssociatedType varAccessElement = (RfAssociatedType) e;

			// The variable's type is resolved through `LintUtils`, and only when it resolves to a
			// class is that class recorded as killed.
			RfNamedElement type = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) varAccessElement);
			if (type instanceof RfClass) {
				killedClasses.add((RfClass) type);
			}

		}
	}
}
