/*
 * Checks that the run phase of each test subclass starts at least one virtual sequence and starts
 * no non-virtual sequence. For each test, runCheck looks up the run-phase task and walks its hids
 * with a StartRunPhaseVisitor. The visitor records virtual starts in the shared
 * virtualSequenceStarted field and reports non-virtual ones directly. Tests found to start a
 * virtual sequence go into hasVSeqStart, so a subclass can inherit the result either by not
 * overriding the run phase or by calling super.run_phase. A parent counts only if it was handled
 * earlier in the loop.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.1.22")
@CheckID("R.1243")
@CheckName("R.1243")
@CheckLabel(labels = { RuleLabel.RUN_PHASE, RuleLabel.TEST, RuleLabel.VIRTUAL_SEQUENCE, RuleLabel.VERIFICATION })
@CheckTitle("Use virtual sequences to coordinate the stimulus generation activities")
@CheckDescription("The run phase in tests must start at least one virtual sequence and have no non-virtual sequence start.\n"
		+ "This check flags both starting a non virtual sequence using start() and not having at least one virtual sequence start.\n"
		+ "A virtual sequence is a sequence that extends xvm_sequence with the default parameter value (xvm_sequence_item).\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1243 extends OVMComplianceCheck {

	public Check_R_1243(OVMProject proj, OVMComplianceCategory category) {
		super(proj, category);
	}

	// Shared by runCheck and the visitor; runCheck sets it again for each test before any hids are
	// visited.
	private boolean virtualSequenceStarted;

	class StartRunPhaseVisitor extends RfHidVisitor {

		private RfClass runClass;
		private boolean parentStarted;
		private IRfNamedElement scope;

		/**
		 * parentStarted is the credit a super.run_phase call gives this test: whether its parent
		 * was already recorded as starting a virtual sequence.
		 */
		public StartRunPhaseVisitor(RfClass runClass, boolean parentStarted) {
			this.runClass = runClass;
			this.parentStarted = parentStarted;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// Holds the scope of the hids being visited; field types are later resolved from it.
			scope = ((RfHidHolder) holder).getScope();
		}

		@Override
		public boolean visit(IHidObject hidObj) {
			return checkHid((RfHid) hidObj);
		}

		public boolean checkHid(RfHid hid) {
			HidAccess parentAccess = hid.getFirstAccess();
			// The hid is handled only when its first access is an argument list whose owning hid
			// resolves to a function named start or run_phase, as in seq.start(null) or
			// super.run_phase(phase).
			if ((parentAccess == null) || ((parentAccess instanceof RfHidAccessArgs) == false)) {
				return true;
			}

			// get function call
			Hid parentHid = ((RfHidAccessArgs) parentAccess).getParentHid();
			if (parentHid == null) {
				return true;
			}
			IRfNamedElement parentElem = HidUtils.getResolvedElement(parentHid);
			if ((parentElem == null) || ((parentElem instanceof RfFunction) == false)) {
				return true;
			}

			// run_phase is accepted so that a super.run_phase call reaches the super branch below.
			if (!("start".equals(parentElem.getName())) && !("run_phase".equals(parentElem.getName()))) {
				return true;
			}

			// get variable
			Hid varHid = hid.getParentHid();
			if (varHid == null) {
				return true;
			}
			IRfNamedElement varElem = HidUtils.getResolvedElement(varHid);
			if ((varElem == null) || ((varElem instanceof RfField) == false)) {
				return true;
			}

			// The flag is OR-ed, so a super call never clears a start already seen in this task.
			if ("super".equals(varElem.getName())) { // we need a virtual sequence started in parent class
				virtualSequenceStarted |= parentStarted;
				return true;
			}

			// find var type
			IRfNamedElement typeScope = scope;
			// Inside a class, types are resolved from the class's default specialization, so
			// fields of a parameterized test can still resolve.
			IRfNamedElement parentClass = typeScope.getEnclosingScope(RfClass.class);
			if (parentClass != null) {
				typeScope = ((RfClass) parentClass).getDefaultSpecialization(null);
			}
			RfClass declaredClass = LintUtils.resolveFieldClass((RfField) varElem,
					RfTypesResolver.forProject(typeScope, project.getRfProject(), 6));
			// Fields whose class does not descend from the sequence class are ignored. Each start
			// of a non-virtual sequence is reported, even when the same task also starts a virtual
			// one.
			if ((declaredClass != null) && (LintUtils.hasAncestor(declaredClass, project.sequenceClass))) {
				if (LintUtils.isParentSpecializedWithout(declaredClass, project.sequenceClass, project.sequenceItemClass)) {
					virtualSequenceStarted = true;
				} else {
					addHits(parserPath, hid, "Non-virtual sequence start: '" + ((RfField) varElem).getName() + "' of type '" + declaredClass.getName() + "' started in '"
							+ runClass.getName() + "' class !");
				}
			}
			return true;
		}
	}

	@Override
	public void runCheck() {
		if ((project.testClass == null) || (project.sequenceClass == null) || (project.sequenceItemClass == null)) {
			return;
		}

		Set<RfClass> tests = project.getAllXVMSubClasses(project.testClass);
		if (tests.isEmpty()) {
			return;
		}

		Set<RfClass> hasVSeqStart = new HashSet<>();
		for (RfClass test : tests) {
			checkTimeout();
			if (isFileWaived(test.getFile())) {
				continue;
			}

			// The run-phase task name comes from the project and is used as a prefix in the lookup
			// below.
			String waiveName = project.getRunPhaseMethodName();

			RfClass parentClass = test.getParent();
			// True only when the parent was handled earlier in this loop and recorded.
			boolean parentStarted = hasVSeqStart.contains(parentClass);
			// A test with no run-phase task of its own keeps this inherited value.
			virtualSequenceStarted = parentStarted;

			RfFunction runFunc = test.getTaskWithPrefix(waiveName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (runFunc != null) {
				// An overriding run phase starts with no credit; the parent's result returns only
				// through a super.run_phase call.
				virtualSequenceStarted = false;

				if (runFunc.hasHidObjects()) {
					StartRunPhaseVisitor visitor = new StartRunPhaseVisitor(test, parentStarted);
					runFunc.visitHidObject(null, visitor);
				}
			}

			// Example: base_test extends uvm_test and starts a virtual sequence, so it is
			// recorded. my_test extends base_test without a run phase and inherits true. my_test2
			// overrides the run phase, starts nothing and skips super, so it is reported. Tests
			// whose parent's generic class is the project's test class are never reported here.
			if (virtualSequenceStarted) {
				hasVSeqStart.add(test);
			} else if (!parentClass.getGenericClass().equals(project.testClass)) {
				addHit(test, "Missing virtual sequence start in '" + test.getName() + "' class!");
			}
		}
	}

	private boolean isFileWaived(RfFileDef file) {
		// A class with no file cannot be waived.
		if (file == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
