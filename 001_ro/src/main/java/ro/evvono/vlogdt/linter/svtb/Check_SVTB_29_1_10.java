/*
 * Reports calls to configured banned methods that are reachable from configured entry methods,
 * directly or through any depth of nested calls. runCheck finds each function whose full name is
 * in checkMethods and walks its body with a FunctionVisitor. At every method call the visitor
 * checks for banned callees, then descends into the callee with a new visitor. All visitors for
 * one root share the same visited set and call stack. When overrides are enabled, visitOverrides
 * repeats the walk for same-named members of each subclass, recursively down the class tree.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.utils.Utils;

// @formatter:off
@CheckVersion("20.1.37")
@CheckID("SVTB.29.1.10")
@CheckName("SVTB.29.1.10")
@CheckLabel (labels={RuleLabel.BANNED_API, RuleLabel.METHOD})
@CheckTitle("Banned method calls from specified methods.")
@CheckDescription("Calls to bannedMethods either directly or indirectly made from checkMethods or overrides of checkMethods if checkMethodOverrides is true, are forbidden.")
@CheckReapplyDisable
public class Check_SVTB_29_1_10 extends OVMComplianceCheck {
	// Full names matched exactly against RfNamedElement.getFullName() of each callee; an empty
	// default means nothing is banned.
	@CheckParameter(name = "bannedMethods", required = CheckParameterRequired.OPTIONAL, defaultValue = "", 
			description = "Comma separated list of banned methods full names. For example $stop, $display, std::randomize,\n" + 
					"pkg_1::task_2, pkg_1::class_2.class_3.function_4, interface_1.function_2, module_1.task_2, program_1.function_2,\n" + 
					"[fixed_size_array].min, [dynamic_array].min, [associative_array].min, [queue].min,\n" + 
					"[enum].num, [scalar].string.len.", 
			type = CheckParameterType.CSL_STRING)
	private HashSet<String> bannedMethods;
	
	// Entry points, matched exactly against each function's full name in runCheck.
	@CheckParameter(name = "checkMethods", required = CheckParameterRequired.OPTIONAL, defaultValue = "", 
			description = "Comma separated list of methods full names to be checked for banned methods.", 
			type = CheckParameterType.CSL_STRING)
	private HashSet<String> checkMethods;
	
	// Only consulted for virtual entry methods; non-virtual ones never have their overrides
	// walked.
	@CheckParameter(name = "checkMethodOverrides", required = CheckParameterRequired.OPTIONAL, defaultValue = "false", 
			description = "If true, method overrides listed by the 'checkMethods' parameter are also checked.", 
			type = CheckParameterType.BOOLEAN)
	private boolean checkMethodOverrides;
	
	// One instance per call depth. visited and callStack are shared by reference with the parent
	// visitor, while callChain and depth are per level.
	private class FunctionVisitor extends RfHidVisitor {
		private List<RfFunction> callStack;

		private Set<RfFunction> visited = new HashSet<>();
		
		private RfClass enclosingClass;
		private String callChain;
		private Integer depth;
		
		public FunctionVisitor(Set<RfFunction> visited, List<RfFunction> callStack, 
				RfClass enclosingClass, String callChain, Integer depth) {
			super();
			
			this.visited = visited;
			this.callStack = callStack;
			this.enclosingClass = enclosingClass;
			this.callChain = callChain;
			this.depth = depth;
		}

		/**
		 * RfHid.class is a Class<RfHid>, so the cast through Class<?> is needed to return it as
		 * Class<IHidObject>.
		 */
		@Override
		public Class<IHidObject> getType() {
			return (Class<IHidObject>) (Class<?>) RfHid.class;
		}

		@Override
		public boolean visit(IHidObject hidObj) {
			return visitCall((RfHid) hidObj);
		}

		/**
		 * Always returns true, so the surrounding traversal continues after every node.
		 */
		public boolean visitCall(RfHid i) {
			if(i == null) {
				return true;
			}
			
			if(!i.isMethodCall(false)) {
				return true;
			}
			
			if(!(i.getElement() instanceof RfFunction)) {
				return true;
			}
			
			RfFunction function = (RfFunction) i.getElement();
			
			// For virtual calls, tries to resolve the implementation seen from enclosingClass; if
			// none is found, the declared function is kept.
			if (function.isVirtual()) {
				RfFunction callee = LintUtils.findInheritedFunction(function, i, enclosingClass);
				
				if (callee != null) {
					function = callee;
				}
			}
			
			// The top of the stack is the function whose body is being walked; the root was pushed
			// before the first visitor, so the stack is never empty here.
			RfFunction callerFunction = callStack.get(callStack.size() - 1);
			
			String str = createLink(Utils.getInstance().getShortFileName(parserPath.path) + ":" + 
					i.getOccurrence().getLine(), parserPath.path, i.getOccurrence().getLine());
			
			String callerDescription = "\n" + depth + ": " + getElementLink(callerFunction) + "() - calls " + function + 
					"() in " + str;
			
			// Check the banned methods called directly
			List<MethodCall> mcalls = MethodCallUtils.getMethodCalls(i);
			
			// A call node with no MethodCall entries is neither reported nor descended into.
			if(mcalls.isEmpty()) {
				return true;
			}
			
			// Each banned callee adds a hit at this call site, with the chain that led into the
			// current function.
			for(MethodCall mcall : mcalls) {
				String methodName = ((RfNamedElement) mcall.getMethodHid().getElement()).getFullName();
				
				if(bannedMethods.contains(methodName)) {
					addHits(parserPath, i, buildMessage(i, callChain));
					// When a banned call is found, the callee is dropped from visited unless it is
					// on the current stack, so it can be walked again.
					if (!callStack.contains(function)) {
						visited.remove(function);
					}
				}
			}

			// Stops repeat walks and recursion cycles, because every function on the stack was
			// added to visited before it was entered.
			if(visited.contains(function)) { 
				return true;
			}
			
			//parse in function
			visited.add(function);
			
			// The function is marked visited but not entered when the project classes it as an OVM
			// element.
			if(project.isOVMElement(function)) {
				return true;
			}
			
			// Push and pop surround the nested walk so that callStack mirrors the current call
			// path when deeper visitors read its last entry.
			callStack.add(function);
			function.visitHidObject(project.getRfProject(), new FunctionVisitor(visited, callStack, enclosingClass, callChain + callerDescription, depth + 1));
			callStack.remove(callStack.size() - 1);
			
			return true;
		}
	}
	
	
	public Check_SVTB_29_1_10(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfFunction[] funcs = project
				.getRfProject()
				.getAllFunctionsAndTasks();
		// A missing or empty function list means nothing is reported.
		if ((funcs == null) || (funcs.length == 0)) {
			return;
		}

		for (RfFunction function : funcs) {
			String functionName = function.getFullName();
			if (checkMethods.contains(functionName)) {
				Set<RfFunction> visited = new HashSet<>();
				List<RfFunction> callStack = new ArrayList<RfFunction>();
				
				visited.add(function);
				callStack.add(function);
				// Used later to resolve virtual calls and to find subclasses.
				RfClass enclosingClass = function.getEnclosingScope(RfClass.class);
				
				function.visitHidObject(project.getRfProject(), 
						new FunctionVisitor(visited, callStack, enclosingClass, "", 0));
				
				// Overrides are walked only when checkMethodOverrides is true and the root is
				// virtual.
				if (!checkMethodOverrides) {
					continue;
				}
				
				if (function.isVirtual()) {
					Collection<RfClass> children = enclosingClass.getChildren();
					
					if ((children == null) || children.isEmpty()) {
						continue;
					}
					
					for (RfClass childTmp : children) {
						visitOverrides(childTmp, function);
					}
				}
			}
		}
	}

	// Searches the child's members for the first function with the same short name. If none is
	// found, the parent's function is walked again with child as the enclosing class. Each
	// subclass gets a fresh visited set and stack, and grandchildren are searched starting from
	// the override just found.
	private void visitOverrides(RfClass child, RfFunction function) {
		checkTimeout();
		
		for (RfNamedElement el : child.getMembers()) {
			if (el instanceof RfFunction) {
				RfFunction childFunc = (RfFunction) el;
				
				if (childFunc.getName().equals(function.getName())) {
					function = childFunc;
					break;
				}
			}
		}
		
		Set<RfFunction> visited = new HashSet<>();
		List<RfFunction> callStack = new ArrayList<RfFunction>();
		
		visited.add(function);
		callStack.add(function);
		
		function.visitHidObject(project.getRfProject(), 
				new FunctionVisitor(visited, callStack, child, "", 0));
		
		Collection<RfClass> children = child.getChildren();
		if ((children == null) || children.isEmpty()) {
			return;
		}
		
		for (RfClass childTmp : children) {
			visitOverrides(childTmp, function);
		}
	}
	
	// With an empty chain, meaning the banned call is inside the root itself, only the first
	// sentence is produced.
	protected String buildMessage(RfHid hid, String callChain) {
		StringBuilder res = new StringBuilder();
		res.append("Function ").append(HidUtils.toNiceString(hid)).append(" called in a banned method!");
		
		if (!callChain.isEmpty()) {
			res.append(" Call stack: ").append(callChain);
		}
		return res.toString();
	}
}
// @formatter:on
