/*
 * Reports call sites of functions, tasks and constructors whose bodies contain `xvm_info calls
 * found by the inherited collectMacroCalls. runCheck works in two phases that share the
 * infoCallingFunctions set. It first gathers each such non-predefined member of every non-excluded
 * type. It then visits the hids of every function call container with LocalHidVisitor, which
 * reports calls whose target, or a subclass override of a virtual target, is in the set. Optional
 * rules spare calls in non-run phase functions outside loops and, when the base allows it, calls
 * inside conditional blocks with a verbosity guard.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.AccessModifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTPair;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LintUtilsConstants;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion(value = "17.1.38")
@CheckID("XVM.5.1.3.7")
@CheckName("XVM.5.1.3.7")
@CheckLabel(labels = { RuleLabel.MESSAGING, RuleLabel.METHOD, RuleLabel.REPORTING_MACRO, RuleLabel.VERIFICATION })
@CheckTitle("Do not use methods that call `xvm_info messages with XVM_NONE verbosity")
@CheckDescription("Do not use methods that use XVM_NONE verbosity for `xvm_info messages because the printing of such messages cannot be disabled.\n" + 
		"\n" + 
		"Check supports pre-waiving.")
public class Check_5_1_3_7 extends AbstractInfoMacroCheck {

	// Spares a call only when it is also outside every loop and its enclosing function's name is
	// in the non-run phase list.
	@CheckParameter(name = "allowMethodCallsInNonRunPhases", type = CheckParameterType.BOOLEAN, required=CheckParameterRequired.OPTIONAL, description = "When true, method calls are allowed in non-run phases if they're outside loop blocks.", defaultValue="false")
	protected boolean allowInNonRunPhases;

	public Check_5_1_3_7(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Field initializers run after the superclass constructor returns, so this reads project as
	// that constructor left it. The name is used only in hit messages.
	private String verbosity = OVMUtils.buildVerbosityName(project.getLibraryKind(), "_NONE");
	private static final String messageFormat = "Method: {0} calls `{1} with {2} verbosity";
	// Filled in runCheck's first phase and read by the visitor in the second. A function not added
	// before the visit is never reported.
	Set<RfFunction> infoCallingFunctions = new HashSet<>();

	private class LocalHidVisitor extends RfHidVisitor {
		private RfNamedElement rootElement;
		private IRfNamedElement currentScope;

		public LocalHidVisitor(RfNamedElement rootElement) {
			this.rootElement = rootElement;
		}

		/**
		 * Always returns true. It collects the referenced function plus, for a virtual one, the
		 * overrides found by findVirtualTargets. It then reports each MethodCall once per
		 * collected declaration that is in infoCallingFunctions, so one call site can yield
		 * several hits.
		 */
		public boolean checkMethodCall(RfHid hid) {
			if (!hid.isMethodCall(false)) {
				return true;
			}
			IRfNamedElement refElement = hid.getElement();
			if (refElement == null || !(refElement instanceof RfFunction))
				return true;
			Set<RfFunction> calledDeclarations = new HashSet<RfFunction>();
			calledDeclarations.add((RfFunction) refElement);
			if (((RfFunction) refElement).isVirtual()) {
				Set<RfFunction> hits = findVirtualTargets((RfFunction) refElement);
				calledDeclarations.addAll(hits);
			}

			for (RfFunction calledFunction : calledDeclarations) {
				if (!infoCallingFunctions.contains(calledFunction)) {
					continue;
				}
				checkTimeout();
				// Skipped only when all three hold: the option is on, the call is outside any loop,
				// and the enclosing function is in the excluded list.
				if (allowInNonRunPhases && !isInLoop() && isInExcludedFunction()) {
					// This early return also skips any remaining declarations of this call.
					return true;
				}
				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
				// allowedWithVerbosityLevelGuard comes from the base check. When it is off, every
				// call to a collected function is reported without looking at guards.
				if (!allowedWithVerbosityLevelGuard) {
					for (MethodCall methodCall : methodCalls) {
						addHit(parserPath, methodCall.occurrence,
								MessageFormat.format(messageFormat, ((RfNamedElement) calledFunction).getName(), infoMacroSuffix, verbosity) + "!");
					}
				} else {
					boolean markWithoutViolation = false;
					// A call is excused only when its holder's scope is itself a conditional
					// action block and hasVerbosityGuard accepts that block. Calls in any other
					// scope get the guard-specific message.
					if(holder instanceof RfHidHolder) {
						IRfNamedElement enclosingScope = ((HidHolder) holder).getScope();
						if (enclosingScope instanceof RfActionBlock && ((RfActionBlock) enclosingScope).isConditional()) {
							markWithoutViolation = hasVerbosityGuard((RfActionBlock) enclosingScope);
						}
					} 
					if(!markWithoutViolation) {
						for (MethodCall methodCall : methodCalls) {
							addHit(parserPath, methodCall.occurrence,
									MessageFormat.format(messageFormat, ((RfNamedElement) calledFunction).getName(), infoMacroSuffix, verbosity) + " and is not properly guarded by a verbosity check!");
						}
					} 
				}
			}

			return true;
		}

		@Override
		public boolean visit(IHidObject ihidobject) {
			return this.checkMethodCall((RfHid) ihidobject);
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// Holders of other kinds leave currentScope unchanged, so the loop and phase tests use
			// the last recorded scope.
			if (holder instanceof RfHidHolder) {
				this.currentScope = ((RfHidHolder) holder).getScope();
			}
		}

		/**
		 * Looks for overrides of the called virtual function in subclasses of the class enclosing
		 * rootElement. With no enclosing function or class it returns an empty set.
		 */
		private Set<RfFunction> findVirtualTargets(RfFunction functionMacroCallIsFoundIn) {
			Set<RfFunction> foundDeclarations = new HashSet<RfFunction>();
			RfFunction mcallerFunction = rootElement.getEnclosingScope(RfFunction.class);
			if (mcallerFunction == null)
				return foundDeclarations;
			RfClass encClass = rootElement.getEnclosingScope(RfClass.class);
			if (encClass == null)
				return foundDeclarations;
			HashSet<RfClass> visited = new HashSet<RfClass>();
			collectMatchingFunctions(visited, foundDeclarations, encClass.getChildren(), mcallerFunction, functionMacroCallIsFoundIn);
			return foundDeclarations;
		}

		/**
		 * Walks subclasses depth-first, and the visited set stops a class from being examined
		 * twice. A subclass that redeclares the calling function is skipped together with its own
		 * subclasses, because the recursion is never reached. Example: caller f in A calls virtual
		 * g. Subclass B declares g, so B's g is added, while subclass C declaring f is passed over
		 * with all classes below it.
		 */
		private void collectMatchingFunctions(Set<RfClass> visited, Set<RfFunction> foundDeclarations, Collection<RfClass> listOfChildren, RfFunction mcallerFunction, RfFunction functionMacroCallIsFoundIn) {
			if (listOfChildren == null || listOfChildren.isEmpty()) {
				return;
			}
			for (RfClass rc : listOfChildren) {
				if (visited.contains(rc))
					continue;
				visited.add(rc);
				RfFunction fun = rc.getFunctionWithPrefix(mcallerFunction.getName(), 1, 1, AccessModifier.SHOW_PRIVATE);
				if (fun == null) {
					fun = rc.getTaskWithPrefix(mcallerFunction.getName(), 1, 1, AccessModifier.SHOW_PRIVATE);
				}
				if (fun == null)
					fun = rc.getConstructorWithPrefix(mcallerFunction.getName(), 1, 1, AccessModifier.SHOW_PRIVATE);
				if (fun != null) {
					continue;
				}
				fun = rc.getFunctionWithPrefix(functionMacroCallIsFoundIn.getName(), 1, 1, AccessModifier.SHOW_PRIVATE);
				if (fun == null) {
					fun = rc.getTaskWithPrefix(functionMacroCallIsFoundIn.getName(), 1, 1, AccessModifier.SHOW_PRIVATE);
				}
				if (fun == null)
					fun = rc.getConstructorWithPrefix(functionMacroCallIsFoundIn.getName(), 1, 1, AccessModifier.SHOW_PRIVATE);
				if (fun != null)
					foundDeclarations.add(fun);
				collectMatchingFunctions(visited, foundDeclarations, rc.getChildren(), mcallerFunction, functionMacroCallIsFoundIn);
			}
		}

		/**
		 * Climbs from currentScope through enclosing action blocks and returns true at the first
		 * loop. Reaching a scope that is not an action block, or starting outside one, gives
		 * false.
		 */
		private boolean isInLoop() {
			if (!(currentScope instanceof RfActionBlock)) {
				return false;
			}
			RfActionBlock scope = (RfActionBlock) currentScope;
			while (!scope.isLoop()) {
				RfNamedElement nextScope = scope.getEnclosingScope();
				if (nextScope instanceof RfActionBlock) {
					scope = (RfActionBlock) nextScope;
				} else {
					return false;
				}
			}
			return scope.isLoop();
		}

		/**
		 * True only when the nearest enclosing function's name is listed in
		 * LintUtilsConstants.NON_RUN_PHASE_FUNCTIONS.
		 */
		private boolean isInExcludedFunction() {
			RfFunction fun = currentScope.getEnclosingScope(RfFunction.class);
			if (fun == null) {
				return false;
			}
			if (LintUtilsConstants.NON_RUN_PHASE_FUNCTIONS.contains(fun.getName())) {
				return true;
			}
			return false;
		}

	}

	@Override
	public void runCheck() {
		RfNamedElement[] types = project.getRfProject().getAllTypes(false, false);
		for (RfNamedElement type : types) {
			if (type == null || type.getDeclaration() == null || this.isPathExcluded(type.getDeclaration().getParserPath())) {
				continue;
			}
			List<RfFunction> functions = new ArrayList<RfFunction>();
			// Functions, tasks and constructors named new are gathered alike, and a null list from
			// any lookup is simply skipped.
			List<RfFunction> funs = type.getFunctionsWithPrefix("", 2, 1, AccessModifier.SHOW_PRIVATE);
			if (funs != null)
				functions.addAll(funs);
			funs = type.getConstructorsWithPrefix("new", 1, 1, AccessModifier.SHOW_PRIVATE);
			if (funs != null)
				functions.addAll(funs);
			funs = type.getTasksWithPrefix("", 2, 1, AccessModifier.SHOW_PRIVATE);
			if (funs != null)
				functions.addAll(funs);
			if (functions.isEmpty())
				continue;
			for (RfFunction fun : functions) {
				if (fun.isPredefined())
					continue;
				// No extra-call set is requested here. A function with at least one collected info
				// call joins infoCallingFunctions.
				Set<DVTPair<RfNamedElement, HidOccurrence>> infoMacroCalls = collectMacroCalls((RfNamedElement) fun, (Collection) null);
				if (infoMacroCalls == null || infoMacroCalls.isEmpty()) {
				} else {
					infoCallingFunctions.add(fun);
				}
			}
		}
		// The second phase needs the complete set, so it runs only after every type has been
		// scanned.
		for (RfNamedElement element : project.getAllFunctionCallContainers()) {
			LocalHidVisitor visitor = new LocalHidVisitor(element);
			element.visitHidObject(project.getRfProject(), visitor);
		}
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		infoCallingFunctions.clear();
	}
}
