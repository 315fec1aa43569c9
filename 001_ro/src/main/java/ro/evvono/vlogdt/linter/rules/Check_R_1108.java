/*
 * Reports uvm_config_db set/get calls in user-written methods of uvm_object subclasses other than
 * the constructor, the build phase method and, with allowCallsInBody, a sequence's body task. For
 * each class, runCheck first has ClassMethodVisitor record every such call under its enclosing
 * method in the shared callSitesByFunction map. With allowIndirectCalls, MethodCallTreeVisitor
 * then walks the call tree from each allowed root and removes every reached method from the map.
 * Whatever remains is reported, and the map is cleared before the next class, so this record,
 * prune, report, clear order must hold.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * R.1108 - Do not use uvm_config_db::set/get outside build_phase/constructor
 * for components/objects
 */
@CheckVersion("23.1.18")
@CheckID("R.1108")
@CheckName("R.1108")
@CheckLabel(labels = { RuleLabel.CONFIG_DB, RuleLabel.BUILD_PHASE, RuleLabel.CONSTRUCTOR, RuleLabel.PERFORMANCE,
		RuleLabel.VERIFICATION })
@CheckTitle("Do not use uvm_config_db::set/get outside build_phase/constructor for components/objects")
@CheckDescription("The uvm_config_db::set/get methods can be time consuming and this is why such calls should not be made outside build_phase/constructor for components/objects."
		+ "\n\nExamples:\n"
		+ "virtual function void build_phase(uvm_phase phase);\n"
		+ "\tuvm_config_db#(virtual interface1)::set(this, \"instance_name\", \"field_name\", top.module1_u.interface1_u); // ALLOWED\n"
		+ "\tuvm_config_db#(virtual interface1)::get(this, \"instance_name\", \"field_name\", top.module1_u.interface1_u); // ALLOWED\n"
		+ "endfunction : build_phase\n" + "\n" + "virtual function void body(uvm_phase phase);\n"
		+ "\tuvm_config_db#(virtual interface1)::set(this, \"instance_name\", \"field_name\", top.module1_u.interface1_u); // NOT ALLOWED\n"
		+ "\tuvm_config_db#(virtual interface1)::get(this, \"instance_name\", \"field_name\", top.module1_u.interface1_u); // NOT ALLOWED\n"
		+ "endfunction : build_phase\n" + "\n" + "Check supports pre-waiving.")
@CheckReapplyDisable
public class Check_R_1108 extends OVMComplianceCheck {

	// Only prunes: local methods are still scanned, but methods reachable from a root lose their
	// recorded calls before reporting.
	@CheckParameter(defaultValue = "false", description = "When true, the use of uvm_config_db::set/get calls is allowed in a function called from the build_phase respectively constructor methods.", name = "allowIndirectCalls", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean allowIndirectCalls;
	// Has two effects: body is not scanned itself, and, together with allowIndirectCalls only, it
	// also becomes a root whose callees are exempt.
	@CheckParameter(defaultValue = "false", description = "When true, the use of uvm_config_db::set/get calls is allowed in the sequence body.", name = "allowCallsInBody", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean allowCallsInBody;

	private static final String CONSTRUCTOR_NAME = "new";
	private static final String SEQUENCE_CLASS_NAME = "uvm_pkg::uvm_sequence";

	// Walks calls from an allowed root depth first and removes each reached user method from
	// callSitesByFunction; classChain is the analysed class and its user-defined parents, most
	// derived first, and callStack holds the methods on the current path.
	private class MethodCallTreeVisitor extends RfHidVisitor {

		private List<RfClass> classChain;
		private List<RfFunction> callStack;

		public MethodCallTreeVisitor(List<RfClass> classChain, List<RfFunction> callStack) {
			this.classChain = classChain;
			this.callStack = callStack;
		}

		public boolean visitCall(RfHid hid) {
			if (hid == null) {
				return true;
			}
			if (!hid.isMethodCall(false)) {
				return true;
			}
			if (!(hid.getElement() instanceof RfFunction)) {
				return true;
			}

			RfFunction fi = (RfFunction) hid.getElement();
			if (fi.isPredefined()) {
				return true;
			}

			// skip excluded functions
			if (project.isOVMElement(fi)) {
				return true;
			}

			checkTimeout();

			// try to find function in class hierarchy
			RfFunction foundFi = null;
			// For super.helper() in class C, lookup starts at C's parent so C's own override is
			// skipped; other calls search from C first, so a parent's build_phase calling helper()
			// resolves to C's override. If the chain holds only C, the sublist is empty and the
			// resolved function is kept.
			if (isSuperCall(hid) && !classChain.isEmpty()) {
				foundFi = findInheritedFunction(classChain.subList(1, classChain.size()), fi); // skip top class
			} else {
				foundFi = findInheritedFunction(classChain, fi);
			}
			if (foundFi != null) {
				fi = foundFi;
			}

			// A method already on the current path, as in a() calls b() calls a(), is not entered
			// again, which keeps the walk finite; methods reached by separate paths are walked
			// each time.
			if (callStack.contains(fi)) {
				return true;
			}

			if (callSitesByFunction.containsKey(fi)) {
				callSitesByFunction.remove(fi);
			}

			// Pushed before descending and popped after, so callStack mirrors the current path;
			// the child visitor shares the same list.
			callStack.add(fi);
			fi.visitHidObject(project.getRfProject(), new MethodCallTreeVisitor(classChain, callStack));
			callStack.remove(fi);

			return true;
		}

		@Override
		public boolean visit(IHidObject value) {
			return visitCall((RfHid) value);
		}

	}

	// Scans one non-root method and records each config_db set/get call in it under
	// targetFunction.
	private class ClassMethodVisitor extends RfHidVisitor {
		private RfFunction targetFunction;

		public ClassMethodVisitor(RfFunction targetFunction) {
			this.targetFunction = targetFunction;
		}

		public boolean checkCall(RfHid hid) {
			if (hid == null) {
				return true;
			}
			if (!hid.isMethodCall(false)) {
				return true;
			}
			if (!(hid.getElement() instanceof RfFunction)) {
				return true;
			}
			if (((RfFunction) hid.getElement()).getName() == null) {
				return true;
			}

			// Other calls are not followed here, so a helper's config_db calls are found only when
			// that helper is itself scanned as a local member.
			if (isConfigDbCall(hid)) {
				checkTimeout();
				recordCall(hid, callSitesByFunction);
				return true;
			}

			return true;
		}

		/**
		 * Fetches or creates the list and puts it back, so a method with two set calls maps to a
		 * list of two hids.
		 */
		private void recordCall(RfHid hid, LinkedHashMap<RfFunction, List<RfHid>> callSitesByFunction) {
			List<RfHid> calls = callSitesByFunction.get(targetFunction);
			if (calls == null) {
				calls = new ArrayList<>();
			}
			calls.add(hid);

			callSitesByFunction.put(targetFunction, calls);
		}

		@Override
		public boolean visit(IHidObject value) {
			return checkCall((RfHid) value);
		}
	}

	public Check_R_1108(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Holds entries only for the class being analysed, since runCheck clears it after each class;
	// LinkedHashMap keeps hits in scan order.
	LinkedHashMap<RfFunction, List<RfHid>> callSitesByFunction = new LinkedHashMap<>();

	@Override
	public void runCheck() {
		// get uvm_object
		RfClass uvmObjectClass = project.getRfProject().getClass("uvm_pkg::uvm_object", true);
		if (uvmObjectClass == null) {
			return;
		}

		// get uvm_sequence class
		RfClass sequenceClass = project.getRfProject().getClass(SEQUENCE_CLASS_NAME, true);
		if (sequenceClass == null) {
			return;
		}

		for (RfClass rc : project.getAllXVMSubClasses(uvmObjectClass)) {

			RfFileDef file = rc.getFile();
			if (file == null) {
				continue;
			}
			ParserPath parserPath = file.getParserPath();
			if (parserPath == null) {
				continue;
			}

			if (project.getProjectWaivers().isPathWaived(parserPath, this)) {
				continue;
			}

			checkTimeout();

			// collect class chain
			List<RfClass> classChain = collectClassChain(rc);

			// find build_phase
			RfFunction buildPhaseMethod = findBuildPhase(rc);

			// find constructor
			RfFunction constructor = rc.getConstructorWithPrefix(CONSTRUCTOR_NAME, 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			// find sequence body
			RfFunction sequenceBody = null;
			if (LintUtils.hasAncestor(rc, sequenceClass)) {
				sequenceBody = rc.getTaskWithPrefix("body", 1, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			}

			// traverse class methods
			List<RfFunction> localMembers = rc.getLocalMembers(RfFunction.class);
			if (localMembers == null || localMembers.isEmpty()) {
				continue;
			}

			for (RfFunction fi : localMembers) {

				if (project.isOVMElement(fi)) {
					continue;
				}

				if (fi.isPredefined()) {
					continue;
				}

				checkTimeout();

				// When rc declares no build phase method, buildPhaseMethod is a parent's, no local
				// member matches it, and that inherited method still serves as a root below.
				if (fi.equals(buildPhaseMethod) || fi.equals(constructor)) {
					continue;
				}

				if (allowCallsInBody && sequenceBody != null && fi.equals(sequenceBody)) {
					continue;
				}

				fi.visitHidObject(project.getRfProject(), new ClassMethodVisitor(fi));
			}

			// Roots are walked only after every local method is scanned, because pruning can
			// remove only entries already recorded.
			if (allowIndirectCalls) {
				if (buildPhaseMethod != null) {
					buildPhaseMethod.visitHidObject(project.getRfProject(),
							new MethodCallTreeVisitor(classChain, new ArrayList<>()));
				}

				if (constructor != null) {
					constructor.visitHidObject(project.getRfProject(),
							new MethodCallTreeVisitor(classChain, new ArrayList<>()));
				}

				// With allowCallsInBody alone, body itself is exempt but calls in the helpers it
				// uses are still reported.
				if (allowCallsInBody && sequenceBody != null) {
					sequenceBody.visitHidObject(project.getRfProject(),
							new MethodCallTreeVisitor(classChain, new ArrayList<>()));
				}
			}

			// The message names build_phase even when the constructor or body was the exempt root.
			for (Map.Entry<RfFunction, List<RfHid>> e : callSitesByFunction.entrySet()) {
				for (RfHid hid : e.getValue()) {
					addHits(parserPath, hid,
							"Function " + HidUtils.toNiceString(hid) + " called outside build_phase() method!");
				}
			}
			callSitesByFunction.clear();
		}
	}

	// Returns the class and its parents, most derived first, stopping before the first parent for
	// which project.isOVMElement is true; C extends B extends such a class gives [C, B].
	private List<RfClass> collectClassChain(RfClass rclass) {
		List<RfClass> classChain = new ArrayList<>();
		classChain.add(rclass);

		RfClass currentClass = rclass.getParent();
		while (currentClass != null && !project.isOVMElement(currentClass)) {
			classChain.add(currentClass);
			currentClass = currentClass.getParent();
		}

		return classChain;
	}

	// Returns the first function or task of fi's kind and name found along the chain in order, or
	// null on an empty chain, no match, or when fi is neither kind.
	private RfFunction findInheritedFunction(List<RfClass> classChain, RfFunction fi) {
		if (classChain == null || classChain.isEmpty()) {
			return null;
		}

		for (RfClass clazz : classChain) {
			RfFunction foundFi = null;

			if (fi.isFunction()) {
				foundFi = clazz.getFunctionWithPrefix(fi.getName(), 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			} else if (fi.isTask()) {
				foundFi = clazz.getTaskWithPrefix(fi.getName(), 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			}

			if (foundFi != null) {
				return foundFi;
			}
		}

		return null;
	}

	// True when the qualifying hid's name starts with super, as in super.helper().
	private boolean isSuperCall(RfHid hid) {
		HidAccess parentAccess = hid.getParentAccess();
		if (parentAccess == null) {
			return false;
		}
		Hid parentHid = parentAccess.getParentHid();
		if (parentHid == null) {
			return false;
		}
		return parentHid.getName().startsWith("super");
	}

	// Tries each class upward, recursing through parents without the isOVMElement stop used by
	// collectClassChain, and returns null past the root.
	private RfFunction findBuildPhase(RfClass rclass) {
		if (rclass == null) {
			return null;
		}

		RfFunction build_phase = rclass.getFunctionWithPrefix(project.getBuildPhaseMethodName(), 1, 1,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		if (build_phase == null) {
			return findBuildPhase(rclass.getParent());
		}

		return build_phase;
	}

	// Matches only calls named set or get whose qualifying type is a class named uvm_config_db or
	// a subclass; without parent access associatedType stays null and the result is false.
	public boolean isConfigDbCall(RfHid hid) {
		HidAccess parentAccess = hid.getParentAccess();
		IRfNamedElement associatedType = null;
		if (parentAccess != null) {
			// retrieve uvm_config_db
			if (parentAccess.getAssociatedType() instanceof RfAssociatedType) {
				associatedType = LintUtils.resolveAssociatedElement(
						(IRfAssociatedTypeElement) (RfAssociatedType) parentAccess.getAssociatedType());
			} else {
				associatedType = parentAccess.getAssociatedType();
			}
		}

		// let's check if that is a call of set or get from uvm_config_db class
		IRfNamedElement callElement = hid.getElement();
		if (callElement == null) {
			return false;
		}
		String callName = callElement.getName();
		if (callName == null) {
			return false;
		}
		if (!("set".equals(callName) || "get".equals(callName))) {
			return false;
		}
		if (!(associatedType instanceof RfClass)) {
			return false;
		}
		if (!("uvm_config_db".equals(associatedType.getName()))
				&& !(((RfClass) associatedType).isSubClass("uvm_config_db", true))) {
			return false;
		}
		return true;
	}
}
