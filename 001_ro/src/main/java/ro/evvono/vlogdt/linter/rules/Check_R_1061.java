/*
 * Reports raise_objection calls made outside a sequence's pre_start task and drop_objection calls
 * made outside its post_start task, for each class returned by project.getAllXVMSubClasses whose
 * file path is not waived. For each such class, runCheck walks every local user method with
 * ObjectionCallTreeVisitor, which records offending calls in the shared preStartHits and
 * postStartHits maps, keyed by the method that contains the call. When allowIndirectCalls is set,
 * MethodCallTreeVisitor then follows the call tree from pre_start and post_start and removes the
 * entries of the methods it reaches. The entries that remain become hits, and both maps are
 * emptied before the next class, so one instance must not run runCheck concurrently.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * <p>The <b>body</b>method of the sequence should only execute the raw functional behavior of the
 * sequence. The <b>pre_start</b> and <b>post_start</b> methods are referred to as user-definable
 * callbacks in the UVM class reference. </p> <p>Where a sequence is to raise and drop objections,
 * it should call raise_objection in its <b>pre_start</b> method and drop_objection in its
 * <b>post_start</b> method.</p>
 */
@CheckVersion("21.1.48")
@CheckID("R.1061")
@CheckName("R.1061")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.METHOD, RuleLabel.OBJECTION,
		RuleLabel.VERIFICATION })
@CheckTitle("Do not raise or drop objections outside the pre_start / post_start methods of a sequence")
@CheckDescription("The body method of the sequence should only execute the raw functional behavior"
		+ " of the sequence.\n" + "The pre_start and post_start methods are referred to as user-definable"
		+ " callbacks in the UVM class reference.\n"
		+ "Where a sequence is to raise and drop objections, it should call raise_objection in"
		+ " its pre_start method and drop_objection in its post_start method.\n" + "\n"
		+ "Examples:\n" + "\n" + "virtual task pre_start();\n"
		+ "	starting_phase.raise_objection(starting_phase, \"type_name\", 0); // allowed\n"
		+ "endtask : pre_start\n" + "\n" + "virtual task body();\n"
		+ "	starting_phase.raise_objection(starting_phase, \"type_name\", 0); // not allowed\n"
		+ "	starting_phase.drop_objection(starting_phase, \"type_name\", 0);  // not allowed\n"
		+ "endtask : body\n" + "\n" + "virtual task post_start();\n"
		+ "	starting_phase.drop_objection(starting_phase, \"type_name\", 0);  // allowed\n"
		+ "endtask\n" + "\n" + "Check supports pre-waiving.")
@CheckReapplyDisable
public class Check_R_1061 extends OVMComplianceCheck {

	// Compared by exact string equality against method names; no prefix or case folding.
	private static final String PRE_START = "pre_start";
	private static final String POST_START = "post_start";
	private static final String RAISE_OBJECTION = "raise_objection";
	private static final String DROP_OBJECTION = "drop_objection";


	// When false, which is the default, only calls written directly inside pre_start or post_start
	// escape a report.
	@CheckParameter(defaultValue="false", description
			= "When true, the raise_objection and drop_objection calls are allowed"
					+ " in a function called from the pre_start respectively post_start methods.", name = "allowIndirectCalls", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean pAllowIndirectCallsValue;

	// Visits the hids inside one method and records raise_objection calls when that method is not
	// pre_start and drop_objection calls when it is not post_start. The entry is keyed by the
	// visited method, not by the called one.
	private class ObjectionCallTreeVisitor extends RfHidVisitor {

		/**
		 * The sequence class first, then its non-library ancestors as built by getClassHierarchy;
		 * used to resolve overrides.
		 */
		private List<RfClass> classParentList;
		private RfFunction function;
		/**
		 * Either may be null when the class declares no such task; function.equals(null) is then
		 * false, so every call of that kind in the class is recorded.
		 */
		private RfFunction preStart;
		private RfFunction postStart;

		public ObjectionCallTreeVisitor(List<RfClass> parentList, RfFunction function, RfFunction preStart, RfFunction postStart) {
			classParentList = parentList;
			this.function = function;
			this.preStart = preStart;
			this.postStart = postStart;
		}

		@Override
		public boolean visit(IHidObject object) {
			// Each path of this method returns true, including the skipped hids.
			RfHid hid = (RfHid) object;
			if(hid == null ) {
				return true;
			}

			if(!hid.isMethodCall(false)) {
				return true;
			}

			IRfNamedElement hidNamedElement = hid.getElement();
			if(!(hidNamedElement instanceof RfFunction)) {
				return true;
			}

			RfFunction localFunctionCall = (RfFunction) hidNamedElement;
			String functionName = localFunctionCall.getName();
			if(functionName == null) {
				return true;
			}

			// we can call anything from OVM except raise_objection and drop_objection
			if (project.isOVMElement(localFunctionCall) && 
					( !RAISE_OBJECTION.equals(functionName) && !DROP_OBJECTION.equals(functionName) ) 
					) {
				// Library methods other than the two objection calls stop here; user methods and
				// the objection calls themselves go on.
				return true;
			}

			// if this function has an implementation at a lower level call that one.
			RfFunction tmpFunc = null;
			// For a super call the search skips index 0, the class itself, so super.foo() resolves
			// to the nearest ancestor defining foo rather than the class's own override.
			if(isSuper(hid) && !classParentList.isEmpty()) {
				// find a function with the same name, in the parents
				tmpFunc = findMethodImplementation(classParentList.subList(1, classParentList.size()), localFunctionCall);
			} else {
				tmpFunc = findMethodImplementation(classParentList, localFunctionCall);
			}
			if(tmpFunc != null) {
				localFunctionCall = tmpFunc;
			}

			checkTimeout();

			// collect the calls of this function
			if(!function.equals(preStart) && RAISE_OBJECTION.equals(functionName)) {
				// Example: raise_objection inside body() is stored under body in preStartHits,
				// while a drop_objection inside pre_start is stored under pre_start in
				// postStartHits.
				addHidToMap(hid, preStartHits);
			} else if(!function.equals(postStart) && DROP_OBJECTION.equals(functionName)) {
				addHidToMap(hid, postStartHits);
			}

			return true;
		}

		/**
		 * Appends the hid to the list kept under this visitor's method in whichever map is passed;
		 * LinkedHashMap keeps first-recorded order, which becomes the report order.
		 */
		private void addHidToMap(RfHid hid, LinkedHashMap<RfFunction, List<RfHid>> postStartHits) {
			List<RfHid> hidsList = postStartHits.get(function);
			if(hidsList == null) {
				hidsList = new ArrayList<RfHid>();
			}
			hidsList.add(hid);
			postStartHits.put(function, hidsList);
		}
	}

	// Depth-first walk over user methods reachable from pre_start or post_start (checkedMethod),
	// removing each reached method's entry from the matching hits map.
	private class MethodCallTreeVisitor extends RfHidVisitor {

		private List<RfClass> parentList;
		private String checkedMethod;
		/**
		 * Holds the current call path, not a global visited set: a method is added before
		 * recursing and removed after, so recursion such as A calling B calling A stops, but a
		 * method reached by two paths is walked twice.
		 */
		private List<RfFunction> visitedFunction;

		public MethodCallTreeVisitor(List<RfClass> parentList, String methodType, List<RfFunction> visitedFunction) {
			this.parentList = parentList;
			this.checkedMethod = methodType;
			this.visitedFunction = visitedFunction;
		}

		@Override
		public boolean visit(IHidObject object) {
			RfHid hid = (RfHid) object;
			if(hid == null ) {
				return true;
			}

			if(!hid.isMethodCall(false)) {
				return true;
			}

			IRfNamedElement hidNamedElement = hid.getElement();
			if(!(hidNamedElement instanceof RfFunction)) {
				return true;
			}

			RfFunction localFunction = (RfFunction) hidNamedElement;
			// Predefined and library methods are not descended into, so their bodies never clear
			// hits.
			if(localFunction.isPredefined()) {
				return true;
			}

			if (project.isOVMElement(localFunction)) {
				return true;
			}

			checkTimeout();

			// if this function has an implementation at a lower level call that one.
			RfFunction tmpFunc = null;
			if(isSuper(hid) && !parentList.isEmpty()) {
				// find a function with the same name, in the parents
				tmpFunc = findMethodImplementation(parentList.subList(1, parentList.size()), localFunction);
			} else {
				tmpFunc = findMethodImplementation(parentList, localFunction);
			}

			if(tmpFunc != null) {
				localFunction = tmpFunc;
			}

			// Already on the current path, so descending again would loop.
			if(visitedFunction.contains(localFunction)){
				return true;
			}

			// a raise or drop in a method reached from pre_start / post_start is not reported
			if (PRE_START.equals(checkedMethod) && preStartHits.containsKey(localFunction)) {
				// Only the matching map is cleared: a helper called from pre_start loses its
				// raise_objection hits but keeps any drop_objection hits in postStartHits.
				preStartHits.remove(localFunction);
			}
			if (POST_START.equals(checkedMethod) && postStartHits.containsKey(localFunction)) {
				postStartHits.remove(localFunction);
			}

			visitedFunction.add(localFunction);
			// The child visitor shares checkedMethod and the same path list, so the pop on the
			// next line restores the path for sibling calls.
			localFunction.visitHidObject(project.getRfProject(), new MethodCallTreeVisitor(parentList, checkedMethod, visitedFunction));
			visitedFunction.remove(localFunction);
			return true;
		}
	}

	// Shared by runCheck and both visitors. Every early continue in runCheck happens before
	// anything is recorded for that class, so the maps are empty at the start of each class.
	LinkedHashMap<RfFunction, List<RfHid>> preStartHits = new LinkedHashMap<>();
	LinkedHashMap<RfFunction, List<RfHid>> postStartHits = new LinkedHashMap<>();

	public Check_R_1061(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}

	@Override
	public void runCheck() {
		RfClass xvmSequence = null;
		// library kind 2 is UVM
		if (project.getLibraryKind() == 2) {
			xvmSequence = project.getRfProject().getClass("uvm_pkg::uvm_sequence", true);
		} else {
			xvmSequence = project.getRfProject().getClass("ovm_pkg::ovm_sequence", true);
		}

		// No sequence base class in the project, so nothing is checked.
		if (xvmSequence == null) {
			return;
		}

		Set<RfClass> allSequences = project.getAllXVMSubClasses(xvmSequence);
		if (allSequences.isEmpty()) {
			return;
		}

		for (RfClass clazz : allSequences) {
			RfFileDef classFile = clazz.getFile();
			if (classFile == null) {
				continue;
			}

			ParserPath classParserPath = classFile.getParserPath();
			if (classParserPath == null) {
				continue;
			}

			// Hits are reported against this class file path, so a waived path skips the whole
			// class.
			if (project.getProjectWaivers().isPathWaived(classParserPath, this)) {
				continue;
			}

			checkTimeout();

			// build parent list
			List<RfClass> parentList = getClassHierarchy(clazz);

			// Looked up as tasks including private ones; a missing task gives null, which also
			// skips the indirect-call pass for it.
			RfFunction preStart = clazz.getTaskWithPrefix(PRE_START, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			RfFunction postStart = clazz.getTaskWithPrefix(POST_START, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			// Only methods declared in this class are scanned; inherited methods are not scanned
			// here.
			List<RfFunction> functions = clazz.getLocalMembers(RfFunction.class);
			if (functions == null || functions.isEmpty()) {
				continue;
			}

			for (RfFunction function : functions) {

				// Library and predefined methods are skipped, so objection calls inside library
				// code are never reported.
				if (project.isOVMElement(function) || function.isPredefined()) {
					continue;
				}

				checkTimeout();

				// collect all calls of raise_obj or drop_obj per method
				function.visitHidObject(project.getRfProject(), new ObjectionCallTreeVisitor(parentList, function, preStart, postStart));
			}

			// discard the hits in methods called from pre_start / post_start
			if (pAllowIndirectCallsValue) {
				// we allow indirect calls
				if (preStart != null) {
					// Must run after the scan above, because it only removes entries that
					// ObjectionCallTreeVisitor added. Each walk starts with an empty path.
					preStart.visitHidObject(project.getRfProject(), new MethodCallTreeVisitor(parentList, PRE_START, new ArrayList<>()));
				}

				if (postStart != null) {
					postStart.visitHidObject(project.getRfProject(), new MethodCallTreeVisitor(parentList, POST_START, new ArrayList<>()));
				}
			}
			
			// add all the hits for pre start
			for (Map.Entry<RfFunction, List<RfHid>> entry : preStartHits.entrySet()) {

				List<RfHid> hids = entry.getValue();

				for (RfHid hid : hids) {
					// One hit per recorded call, naming the call and the task it should be in.
					addHits(classParserPath, hid, "Function "
							+ HidUtils.toNiceString(hid) + " called outside " + PRE_START + "() method!");
				}
			}

			// add all the hits for post start
			for (Map.Entry<RfFunction, List<RfHid>> entry : postStartHits.entrySet()) {

				List<RfHid> hids = entry.getValue();

				for (RfHid hid : hids) {
					addHits(classParserPath, hid, "Function "
							+ HidUtils.toNiceString(hid) + " called outside " + POST_START + "() method!");
				}
			}

			// clear the hits for the next class
			preStartHits.clear();
			// Clearing both maps here keeps the hits of one class out of the next.
			postStartHits.clear();
		}
	}

	// Returns the class followed by its ancestors, stopping before the first library class.
	// Example: MySeq extends BaseSeq extends uvm_sequence gives [MySeq, BaseSeq]. Index 0 is
	// always the class itself, which the super handling relies on.
	private List<RfClass> getClassHierarchy(RfClass clazz) {
		List<RfClass> result = new ArrayList<>();

		// add this class
		result.add(clazz);

		// go up in the hierarchy list
		RfClass parentClass = clazz.getParent();
		while (parentClass != null && !project.isOVMElement(parentClass)) {
			result.add(parentClass);
			parentClass = parentClass.getParent();
		}

		return result;
	}

	// Scans the list in order and returns the first method with the same name, searched as a
	// function or a task to match the called method's kind. Since the list starts at the most
	// derived class, this picks the nearest override; returns null for an empty list or no match.
	private RfFunction findMethodImplementation(List<RfClass> parentList, RfFunction localFunction) {
		RfFunction childCall = null;
		if(parentList == null || parentList.isEmpty()) {
			return childCall;
		}

		for(RfClass parent : parentList) {
			if(localFunction.isFunction()) {
				childCall = parent.getFunctionWithPrefix(localFunction.getName(), 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			} else if(localFunction.isTask()) {
				childCall = parent.getTaskWithPrefix(localFunction.getName(), 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			}
			if(childCall != null) {
				break;
			}
		}
		return childCall;
	}

	// True when the prefix of the call, as in super.body(), has a name starting with "super"; a
	// missing access or prefix gives false.
	private boolean isSuper(RfHid hid) {
		HidAccess hidAccess = hid.getParentAccess();
		if(hidAccess == null) {
			return false;
		}
		Hid parentHid = hidAccess.getParentHid();
		if(parentHid == null) {
			return false;
		}
		if(parentHid.getName().startsWith("super")) {
			return true;
		}
		return false;
	}
}
