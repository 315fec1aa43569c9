package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * XVM.2.8.5: Set type overrides only in the build phase method.
 */
@CheckVersion("3.1")
@CheckID("XVM.2.8.5")
@CheckName("XVM.2.8.5")
@CheckLabel(labels = { RuleLabel.FACTORY_OVERRIDE, RuleLabel.BUILD_PHASE, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Set type overrides only in the build phase method")
@CheckDescription("Type overrides should only occur in the build phase method of the testcase (or base testcase).\n"
		+ "Having type overrides elsewhere makes debug difficult / confusing.\n"
		+ "The <baseClassMethods> and the <noParentMethods> parameters can be used to specify additional allowed "
		+ "methods.\n\n" + "Check supports pre-waiving.")
@CheckReapplyDisable
public class Check_2_8_5 extends OVMComplianceCheck {

	// Off by default, so only direct calls inside the allowed methods clear an override; when
	// true, the callees of those methods are followed transitively as well.
	@CheckParameter(defaultValue = "false", name = "allowIndirectCallOverride", type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL, description = "When true, the type "
			+ "overrides are allowed in a function called from the specified base class methods.")
	private boolean allowIndirectCallOverride;

	// Every class reachable through getChildren() from these roots, the roots included, gets its
	// baseClassMethods scanned; names that don't resolve to a class are silently dropped.
	@CheckParameter(defaultValue = "xvm_pkg::xvm_test", name = "baseClasses", type = CheckParameterType.CSL_STRING,
			required = CheckParameterRequired.OPTIONAL, description = "Comma "
			+ "separated list of base classes, check that type overrides are called only in the build_phase of classes "
			+ "that inherit from them.")
	private Set<String> baseClasses;

	@CheckParameter(defaultValue = "build,build_phase", name = "baseClassMethods", type = CheckParameterType.CSL_STRING,
			required = CheckParameterRequired.OPTIONAL, description = "Comma "
			+ "separated list of method names, check that type overrides are called only in class methods with these "
			+ "names.")
	private Set<String> baseClassMethods;

	@CheckParameter(defaultValue = "false", name = "allowNoParentClasses", type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL, description = "When true, the type "
			+ "overrides are allowed in classes which do not inherit from another class.")
	private boolean allowNoParentClasses;

	// Empty here means every override call whose enclosing class is the no-parent class itself is
	// discarded without scanning any method.
	@CheckParameter(defaultValue = "", name = "noParentMethods", type = CheckParameterType.CSL_STRING,
			required = CheckParameterRequired.OPTIONAL, description = "Comma separated list of"
			+ " method names, check that type overrides are called only in class methods with these names. Only applies"
			+ " for classes which do not inherit from another class. If left empty, type overrides can be called from"
			+ " all methods.")
	private Set<String> noParentMethods;

	/**
	 * HidVisitor for the indirect calls visitation logic.
	 */
	private class IndirectCallsVisitor extends RfHidVisitor {
		/** Visited functions */
		private Map<String, Set<RfFunction>> visitedFunctions = new HashMap<String, Set<RfFunction>>();
		/** the class where the rf field accesing the rf function is */
		private RfClass contextClass;

		/**
		 * @param visitedFunctions
		 *            functions visited
		 * @param contextClass
		 *            the class where the rf field accesing the rf function is
		 */
		public IndirectCallsVisitor(Map<String, Set<RfFunction>> visitedFunctions, RfClass contextClass) {
			// The map is shared with, never copied for, nested visitors of the same indirect
			// chain, so one function reached twice along that chain is visited only once.
			this.visitedFunctions = visitedFunctions;
			this.contextClass = contextClass;
		}

		/**
		 * Follow a method call.
		 * 
		 * @param hid
		 *            hid representing the current call
		 * @return true if more visiting needs to be done, false otherwise
		 */
		public boolean followCall(RfHid hid) {
			// Returning true keeps the visit going; a waived path only skips this hid.
			if (isWaived(parserPath)) {
				// don't visit any sub elements
				return true;
			}

			if (!hid.isMethodCall(false)) {
				// not a function call
				return true;
			}

			// get the referenced element
			IRfNamedElement element = hid.getElement();

			if (!(element instanceof RfFunction)) {
				// should not happen
				return true;
			}

			// Predefined functions have no source body to walk, and override names are matched by
			// name below, so predefined override calls still count there.
			if (element.isPredefined()) {
				// can not be a override method
				return true;
			}

			// get the scope of the HID
			IRfNamedElement scope = ((HidHolder) holder).getScope();
			if (scope == null) {
				// should not happen
				return true;
			}

			// get the enclosed class of the HID
			RfClass enclosingScope = scope.getEnclosingScope(RfClass.class);
			if (enclosingScope == null) {
				return true;
			}

			// A call through a field uses the field's class for virtual resolution; a plain call
			// inherits the caller's class, so resolution follows the object the chain runs on.
			RfClass targetClass = resolveTargetClass(hid);
			if (targetClass == null) {
				targetClass = contextClass;
			}

			RfFunction function = (RfFunction) element;
			// The matched element stays the declared function; only the body walked next is
			// swapped for the implementation in the target class.
			if (!project.isOVMElement(function) && function.isVirtual()) {
				RfFunction resolvedFunction = LintUtils.findInheritedFunction(function, hid, targetClass);
				if (resolvedFunction != null) {
					function = resolvedFunction;
				}
			}

			// The removal key is the class that encloses the call, which is also the key used when
			// it was recorded, so a match clears exactly that hit.
			if (overrideMethodNames.contains(element.getName())) {
				// an override, remove it from the search list (if it wasn't removed another run of this
				// algorithm already addressed it)

				Set<HidInfo> calls = overrideCalls.get(parserPath);
				if (calls != null) {
					calls.remove(new HidInfo(hid, enclosingScope));
				}
				return true;
			}

			// we got here because is a "regular", visitable method

			Set<RfFunction> calls = visitedFunctions.get(function.getFullName());
			// The map is keyed by full name, and each bucket holds function objects, so same-named
			// functions resolved to different implementations are still visited separately.
			if (calls != null && calls.contains(function)) {
				// avoid recursive loops
				return true;
			}

			if (calls == null) {
				Set<RfFunction> newCalls = new HashSet<RfFunction>();
				newCalls.add(function);
				// annotate in the visited functions that we visited this method once
				visitedFunctions.put(function.getFullName(), newCalls);
			} else {
				// annotate in the visited functions that we visited this method once
				calls.add(function);
			}

			// visit the function
			function.visitHidObject(null, new IndirectCallsVisitor(visitedFunctions, targetClass));
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public boolean visit(IHidObject object) {
			return followCall((RfHid) object);
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param project
	 *            the owner project
	 * @param category
	 *            the category
	 */
	public Check_2_8_5(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/** override methods */
	private static final Set<String> overrideMethodNames = new HashSet<>();

	static {
		overrideMethodNames.add("set_type_override");
		overrideMethodNames.add("set_inst_override");
		overrideMethodNames.add("set_inst_override_by_type");
		overrideMethodNames.add("set_inst_override_by_name");
		overrideMethodNames.add("set_type_override_by_type");
		overrideMethodNames.add("set_type_override_by_name");
	}

	/**
	 * All the override calls in a given class
	 */
	private Map<ParserPath, Set<HidInfo>> overrideCalls = new HashMap<>();

	/** {@inheritDoc} */
	@Override
	public void runCheck() {

		// start by getting all method calls from the source code together with the corresponding hid path
		project.getRfProject().visitHidObject(project.getRfProject(), new RfHidVisitor() {
			/**
			 * Visitor method for method calls
			 * 
			 * @param hid
			 *            to hid to analyze
			 * @return true if more visiting needs to be done, false otherwise
			 */
			public boolean recordOverrideCall(RfHid hid) {
				if (isWaived(parserPath)) {
					// don't visit any sub elements
					return true;
				}

				if (!hid.isMethodCall(false)) {
					// not a function call
					return true;
				}

				// Runs on every method call seen in the project, before the element lookup.
				checkTimeout();

				// get the referenced element
				IRfNamedElement element = hid.getElement();

				if (!(element instanceof RfFunction)) {
					// should not happen
					return true;
				}

				if (!overrideMethodNames.contains(element.getName())) {
					// not an override method
					return true;
				}

				// get the scope of the HID
				IRfNamedElement scope = ((HidHolder) holder).getScope();
				if (scope == null) {
					// should not happen
					return true;
				}

				// get the enclosed class of the HID
				RfClass enclosingScope = scope.getEnclosingScope(RfClass.class);
				if (enclosingScope == null) {
					return true;
				}

				// Calls are grouped by the file parser path so the final report can hit each call
				// in its own file.
				Set<HidInfo> set = overrideCalls.get(parserPath);
				if (set == null) {
					set = new HashSet<>();
					overrideCalls.put(parserPath, set);
				}

				set.add(new HidInfo(hid, enclosingScope));
				return true;
			}

			/** {@inheritDoc} */
			@Override
			public boolean visit(IHidObject object) {
				return recordOverrideCall((RfHid) object);
			}
		});

		/** actual set of classes which should be checked */
		Set<RfClass> targetClasses = new HashSet<>();
		// create the queue to fill with classes
		Queue<RfClass> queue = new LinkedList<>();
		// first check the config param of classes which should be checked
		for (String name : baseClasses) {
			// The second argument is passed as true; names with no class behind them add nothing
			// to the queue.
			RfClass rc = project.getRfProject().getClass(name, true);
			if (rc != null) {
				queue.add(rc);
			}
		}

		// then proceed with search on children
		while (queue.peek() != null) {
			// proceed with the visitation
			RfClass rc = queue.poll();
			// The set drops duplicates, but the queue does not check them, so a class reached
			// twice is polled and its children walked again.
			targetClasses.add(rc);

			Collection<RfClass> children = rc.getChildren();
			if (children == null) {
				continue;
			}

			// add children classes to the queue
			for (RfClass child : children) {
				if (child == null) {
					continue;
				}

				queue.add(child);
			}
		}

		Set<RfClass> noParentClasses = new HashSet<>();
		// add the no-parent class part if necessary
		if (allowNoParentClasses) {
			for (RfNamedElement el : project.getAllNonXVMClasses()) {
				// Only classes with no parent qualify; subclasses of them fall under baseClasses
				// or stay reported.
				if (el instanceof RfClass && ((RfClass) el).getParent() == null) {
					noParentClasses.add((RfClass) el);
				}
			}
		}

		for (RfClass rc : targetClasses) {
			for (String name : baseClassMethods) {
				// check the custom method
				checkMethodOverrides(rc, name);
			}
		}

		for (RfClass rc : noParentClasses) {
			if (noParentMethods.isEmpty()) {
				// no configuration param for this, discard all calls for this class
				RfDefElement declaration = rc.getDeclaration();
				if (declaration == null) {
					continue;
				}

				ParserPath parserPath = declaration.getParserPath();
				Set<HidInfo> calls = overrideCalls.get(parserPath);
				if (calls == null) {
					// no calls to override in this path
					continue;
				}

				Iterator<HidInfo> iterator = calls.iterator();
				while (iterator.hasNext()) {
					HidInfo info = iterator.next();
					// Only calls lexically inside this class are dropped; other classes declared
					// in the same file keep theirs.
					if (info.getClass2().equals(rc)) {
						iterator.remove();
					}
				}
			} else {
				// check the custom method
				for (String name : noParentMethods) {
					checkMethodOverrides(rc, name);
				}
			}
		}

		// report all leftover calls

		for (Map.Entry<ParserPath, Set<HidInfo>> entry : overrideCalls.entrySet()) {
			ParserPath key = entry.getKey();
			for (HidInfo info : entry.getValue()) {
				RfClass rc = info.getClass2();
				RfHid hid = info.getHid();
				addHits(key, hid, "Illegal '" + hid.getName() + "()' ocurrence in '" + rc.getName() + "'!");
			}
		}
	}

	/**
	 * Go inside a class's method and start check override calls.
	 * 
	 * @param baseClass
	 *            the base class to check
	 * @param name
	 *            the name of the method
	 */
	private void checkMethodOverrides(RfClass baseClass, String name) {
		// get a matching method
		RfFunction functionWithPrefix = baseClass.getFunctionWithPrefix(name, 1, 2,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		if (functionWithPrefix == null) { // check ctor and task as well
			functionWithPrefix = baseClass.getConstructorWithPrefix(name, 1, 2,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		}

		if (functionWithPrefix == null) { // check ctor and task as well
			functionWithPrefix = baseClass.getTaskWithPrefix(name, 1, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		}

		if (functionWithPrefix == null) {
			return;
		}

		checkTimeout();

		functionWithPrefix.visitHidObject(project.getRfProject(), new RfHidVisitor() {
			/**
			 * Visitor method for method calls
			 * 
			 * @param hid
			 *            to hid to analyze
			 * @return true if more visiting needs to be done, false otherwise
			 */
			public boolean traceOverrideCalls(RfHid hid) {
				if (isWaived(parserPath)) {
					// don't visit any sub elements
					return true;
				}

				if (!hid.isMethodCall(false)) {
					// not a function call
					return true;
				}

				// get the referenced element
				IRfNamedElement element = hid.getElement();

				if (!(element instanceof RfFunction)) {
					// should not happen
					return true;
				}

				// get the scope of the HID
				IRfNamedElement scope = ((HidHolder) holder).getScope();
				if (scope == null) {
					// should not happen
					return true;
				}

				// get the enclosed class of the HID
				RfClass enclosingScope = scope.getEnclosingScope(RfClass.class);
				if (enclosingScope == null) {
					return true;
				}

				if (overrideMethodNames.contains(element.getName())) {
					// A null set means this file recorded no override call, so the call falls
					// through and may be followed indirectly like any other.
					Set<HidInfo> set = overrideCalls.get(parserPath);
					if (set != null) {
						// an override, remove it from the search list (if it wasn't removed another run of this
						// algorithm already addressed it)
						set.remove(new HidInfo(hid, baseClass));
						return true;
					}
				}

				if (!allowIndirectCallOverride) {
					return true;
				}

				// resolve the function if necessary so it can be properly added to the visited functions later

				RfFunction function = (RfFunction) element;

				// Calls from the base class's own scope are walked as declared; only calls from
				// another class get the implementation resolved for baseClass.
				if (!enclosingScope.equals(baseClass) && !project.isOVMElement(function) && function.isVirtual()) {
					// virtual function called from another class, resolve its implementation for the base class
					RfFunction resolvedFunction = LintUtils.findInheritedFunction(function, hid, baseClass);
					if (resolvedFunction != null) {
						function = resolvedFunction;
					}
				}

				// we got here because we found a function call so we need to look for method overrides in that
				// function (and all the functions it invokes)
				Map<String, Set<RfFunction>> functions = new HashMap<>();
				Set<RfFunction> set = new HashSet<>();
				set.add(function);
				functions.put(function.getFullName(), set);

				RfClass targetClass = resolveTargetClass(hid);
				if (targetClass == null) {
					targetClass = baseClass;
				}

				function.visitHidObject(null, new IndirectCallsVisitor(functions, targetClass));

				return true;
			}

			/** {@inheritDoc} */
			@Override
			public boolean visit(IHidObject object) {
				return traceOverrideCalls((RfHid) object);
			}
		});
	}

	/**
	 * Resolve the target override class based on the given hid.
	 * 
	 * @param hid
	 *            the hid to analyze
	 * @return the target class or null if the target class can't be found
	 */
	private RfClass resolveTargetClass(RfHid hid) {
		// check for the the elements the hid can points to
		if (LintUtils.isUnresolvableTarget(hid)) {
			return null;
		}

		// Only a hid with a parent access, i.e. a call through another element, can name a target
		// class.
		if (hid.getParentAccess() == null) {
			return null;
		}

		HidAccess parentAccess = hid.getParentAccess();
		if (parentAccess.getParentHid() == null) {
			return null;
		}

		Hid parentHid = parentAccess.getParentHid();
		if (!(parentHid instanceof RfHid)) {
			return null;
		}

		// get the element of the parent hid
		IRfNamedElement element = parentHid.getElement();
		if (!(element instanceof RfAssociatedType)) {
			return null;
		}

		// Only a field or variable whose declared type is a class gives a target; any other type
		// yields null.
		RfNamedElement rfFieldType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfAssociatedType) element);
		if (rfFieldType instanceof RfClass) {
			return (RfClass) rfFieldType;
		}

		return null;
	}

	/**
	 * Returns true if the given path is waived.
	 * 
	 * @param path
	 *            the parser path
	 * @return true if the given path is waived
	 */
	private boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	/** {@inheritDoc} */
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Recorded calls persist between runs unless cleared here, so stale hits would be reported
		// again.
		overrideCalls.clear();
	}

	/**
	 * Custom {@link HidInfo} object which stores enough info about a {@link RfHid}.
	 */
	private static class HidInfo {
		/** hid */
		private RfHid hid;
		/** enclosing class */
		private RfClass enclosingClass;

		/**
		 * Create a new HID info object.
		 * 
		 * @param hid
		 *            the hid to store
		 * @param enclosingClass
		 *            its enclosing class
		 */
		public HidInfo(RfHid hid, RfClass enclosingClass) {
			this.hid = hid;
			this.enclosingClass = enclosingClass;
		}

		/**
		 * @return the enclosing class
		 */
		public RfClass getClass2() {
			return enclosingClass;
		}

		/**
		 * @return the hid
		 */
		public RfHid getHid() {
			return hid;
		}

		/** {@inheritDoc} */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((hid == null) ? 0 : hid.hashCode());
			result = prime * result + ((enclosingClass == null) ? 0 : enclosingClass.hashCode());
			return result;
		}

		/** {@inheritDoc} */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof HidInfo)) {
				return false;
			}

			// Equality also compares occurrences, so two calls to the same method in one class
			// stay distinct entries; hashCode leaves occurrence out, which only widens buckets.
			if (!enclosingClass.equals(((HidInfo) obj).getClass2())) {
				return false;
			}

			if (!hid.equals(((HidInfo) obj).getHid())) {
				return false;
			}

			if (!hid.getOccurrence().equals(((HidInfo) obj).getHid().getOccurrence())) {
				return false;
			}

			return true;
		}

	}

}
