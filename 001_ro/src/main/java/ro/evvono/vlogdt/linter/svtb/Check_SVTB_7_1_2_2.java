/*
 * Reports constructors that reach a virtual method of their own class or a parent, either directly
 * or through a chain of non-virtual methods of those classes. runCheck picks each constructor
 * among the project's function call containers, skips waived files, and starts a FunctionVisitor
 * on its body. Each visitor handles one method body. On a qualifying non-virtual call it spawns a
 * child visitor for the callee, sharing one visited set per constructor and extending a printable
 * call stack that ends up in the hit message.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.utils.Utils;

/**
 * See check documentation at {@link CheckDescription}
 */
@CheckVersion(value = "16.1.9")
@CheckID(value = "SVTB.7.1.2.2")
@CheckName(value = "SVTB.7.1.2.2")
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.CONSTRUCTOR, RuleLabel.METHOD, RuleLabel.FUNCTIONAL,
		RuleLabel.VERIFICATION})
@CheckTitle(value = "Class constructor must not call virtual functions")
@CheckDescription(value = "The class constructor must not call, directly or indirectly, a virtual function "
		+ "belonging to the class being constructed (or to its parents).\n"
		+ "Calling a virtual function from a constructor can have unexpected results because the object "
		+ "on which it is being called is not yet constructed.\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "class base1;\n"
		+ "\tfunction new(int i); // not allowed\n"
		+ "\t\tvirtual_function();\n"
		+ "\tendfunction\n"
		+ "\n"
		+ "\tvirtual function virtual_function(); endfunction\n"
		+ "endclass\n"
		+ "\n"
		+ "class base2;\n"
		+ "\tfunction new(); // allowed\n"
		+ "\t\tint x = 0;\n"
		+ "\tendfunction\n"
		+ "endclass\n"
		+ "\n"
		+ "Check supports pre-waiving.")
@CheckReapplyDisable
public class Check_SVTB_7_1_2_2 extends OVMComplianceCheck {

	/**
	 * Class constructor
	 *
	 * @param project
	 * @param category
	 */
	public Check_SVTB_7_1_2_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (final RfNamedElement ne : project.getAllFunctionCallContainers()) {
			RfFunction function;
			// Containers that are not functions, and functions that are not constructors, are
			// skipped.
			if (ne instanceof RfFunction && (function = (RfFunction) ne) == ne && function.isConstructor()) {

				checkTimeout();

				RfFileDef rfFileDef = function.getFile();
				if (rfFileDef != null && project.getProjectWaivers().isPathWaived(rfFileDef.getParserPath(), this)) {
					continue;
				}

				// There is one visited set per constructor, so each method is followed at most
				// once from this constructor. This ends call cycles such as a helper calling
				// itself, and a virtual method reached by two paths gives a single hit. Another
				// constructor starts with an empty set.
				Set<RfFunction> visited = new HashSet<>();
				// The constructor is both the root and the first caller, with an empty stack at
				// depth 0. The root's class sets the inheritance filter, and the root receives the
				// hits.
				function.visitHidObject(null, new FunctionVisitor(visited, function, function, "", 0));
			}
		}
	}

	/**
	 * Follows the method calls of a constructor, recursing into non-virtual methods of the same class
	 * or its parents, and reports the first virtual method reached.
	 */
	private final class FunctionVisitor extends RfHidVisitor {
		private Set<RfFunction> visited;
		private RfFunction root;
		private RfFunction caller;
		private String callStack;
		private int depth;
		/**
		 * Set when this visitor itself meets a virtual call. Only its direct parent reads it.
		 */
		private boolean foundVirtual;

		private FunctionVisitor(final Set<RfFunction> visited, final RfFunction root, final RfFunction caller,
				final String callStack, final int depth) {
			this.visited = visited;
			this.root = root;
			this.caller = caller;
			this.callStack = callStack;
			this.depth = depth;
		}

		/**
		 * Returning true keeps the visit going and false stops it. Nested constructor calls and
		 * methods outside the constructor's own class and its parents are ignored.
		 */
		public boolean checkCall(final RfHid hid) {
			if (!hid.isMethodCall(false)) {
				return true;
			}
			if (!(hid.getElement() instanceof RfFunction function)) {
				return true;
			}

			// Calls to constructors, such as creating another object with new, are not followed.
			if (function.isConstructor()) {
				return true;
			}

			RfNamedElement clazzFunction = function.getEnclosingScope();
			RfNamedElement clazzRoot = root.getEnclosingScope();
			// The callee's scope must be a class that the root's class is or inherits from. Calls
			// into other classes, for example on member objects, and callees with no enclosing
			// class are ignored.
			if (!(clazzFunction instanceof RfClass) || !(clazzRoot instanceof RfClass)
					|| !LintUtils.inheritsFromOrSame((RfClass) clazzRoot, (RfClass) clazzFunction)) {
				return true;
			}

			// A method already seen from this constructor is neither reported nor followed again.
			if (visited.contains(function)) {
				return true;
			}
			visited.add(function);

			// Each call adds one line holding the depth, a link to the caller, the callee's full
			// name and a link to the call's file and line. For example, a constructor calling a
			// helper that calls a virtual method gives a line at depth 0 and then one at depth 1.
			String cs = callStack + "\n" + depth + ": " + getElementLink(caller) + "()" + " - calls "
					+ function.getFullName() + " in "
					+ createLink(Utils.getInstance().getShortFileName(parserPath.path) + ":" + hid.getLine(), parserPath.path,
							hid.getLine());
			// A virtual callee is reported against the root constructor and is not followed
			// further. The visit continues, so several virtual calls in one body each give a hit.
			if (function.isVirtual()) {
				addHit(root,
						"In constructor '" + root.getFullName() + "()' the following virtual function is called: "
								+ function.getFullName() + "()! Call stack:" + cs);
				foundVirtual = true;
				return true;
			}
			FunctionVisitor functionVisitor = new FunctionVisitor(visited, root, function, cs, depth + 1);
			function.visitHidObject(null, functionVisitor);
			// If the callee's body reached a virtual call directly, this body stops visiting. The
			// flag is not passed higher, so visitors two or more levels up carry on.
			if (functionVisitor.foundVirtual) {
				return false;
			}

			return true;
		}

		@Override
		public boolean visit(final IHidObject hido) {
			return checkCall((RfHid) hido);
		}

	}
}
