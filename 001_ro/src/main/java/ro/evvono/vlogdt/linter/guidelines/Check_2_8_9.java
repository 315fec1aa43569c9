/*
 * Reports test classes whose run-phase task never reaches raise_objection or drop_objection.
 * runCheck first resolves the objection, phase and base test classes for the library in use. For
 * every non-library subclass of the test base, it then walks a worklist that starts at the
 * run-phase task and grows with each project method called from there. The inner visitor sets
 * flags on library objection calls and queues other calls onto pendingFunctions, while
 * visitedFunctions stops any method from being walked twice.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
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

@CheckVersion("20.1.4")
@CheckID("XVM.2.8.9")
@CheckName("XVM.2.8.9")
@CheckLabel(labels = {RuleLabel.OBJECTION, RuleLabel.TEST, RuleLabel.METHOD, RuleLabel.RUN_PHASE, RuleLabel.VERIFICATION})
@CheckTitle("Raise and drop objections in tests")
@CheckDescription("This rule checks that in tests there is at least one raise_objection() and one drop_objection() " +
"called from the run_phase() method.\n\n" +
"Check supports pre-waiving." )
@CheckReapplyDisable
public class Check_2_8_9 extends OVMComplianceCheck {

	
	// Both are set by runCheck before any visitor runs. For ovm_pkg, phaseClass stays null and
	// only objection calls can match.
	RfClass phaseClass;
	RfClass objectionClass;

	// One instance serves one test class. Its flags are never reset, so they accumulate across
	// every body the worklist hands it.
	private class RaiseAndDropObjectionsVisitor extends RfHidVisitor {
		boolean raiseSeen = false;
		boolean dropSeen = false;
		private RfClass testClass;

		public RaiseAndDropObjectionsVisitor(RfNamedElement prim ) {			
			testClass = (RfClass) prim;
		}

		public boolean checkHid(RfHid hid) {
			// Returning false ends the walk of the current body once both calls are known.
			if ( raiseSeen && dropSeen )
				return false;

			// just method calls interests me
			if ( !hid.isMethodCall(false) )
				return true;

			IRfNamedElement element = hid.getElement();
			// Calls that do not resolve to an RfFunction, resolve to a predefined one, or whose
			// callee is not a class member are ignored, and the walk goes on.
			if ( !(element instanceof RfFunction) )
				return true;
			
			// predefined functions to not count
			if ( element.isPredefined() )
				return true;
			
			RfFunction fun = (RfFunction) element;

			RfNamedElement enclosingScope = fun.getEnclosingScope();
			if ( !( enclosingScope instanceof RfClass ))
				return true;

			// defer analysis of the called method
			if ( !project.isOVMElement((RfNamedElement) fun) ) {
				// For a virtual callee, the version found from the test class is queued instead,
				// so an override in the test is judged by its own body.
				if ( fun.isVirtual() ) {
					// use the override seen from the test class, if any
					RfFunction override = LintUtils.findInheritedFunction(
							fun, hid, testClass);
					if ( override != null )
						fun = override;
				}

				// A method may be queued more than once. The visitedFunctions check in runCheck
				// drops repeats, which also keeps recursive calls from looping.
				pendingFunctions.add(fun);
				return true;
			}

			if( !(fun.isFunction()) )
				return true;

			// A call counts only when its declaring class is the objection class, the phase class,
			// or a subclass of either.
			boolean isOV = ( enclosingScope.equals(objectionClass) ||
					((RfClass) enclosingScope).isSubClass(objectionClass) );
			boolean isUVMPH = ( enclosingScope.equals(phaseClass) ||
					((RfClass) enclosingScope).isSubClass(phaseClass) );

			// avoid functions not from uvm_objection or uvm_phase class
			if ( phaseClass == null ) {
				if ( !isOV )
					return true;
				
			} else {
				if( !isOV && !isUVMPH )
					return true;
			}

			// Matching is by exact name: phase.raise_objection(this) sets raiseSeen, but another
			// objection method such as get_objection_count sets nothing.
			if ( fun.getName().equals("raise_objection") ) {
				raiseSeen = true;
			} else if ( fun.getName().equals("drop_objection") ) {
				dropSeen = true;
			}

			// in all other cases we return true
			return true;
		}


		public boolean getRaiseSeen() {
			return raiseSeen;
		}


		public boolean getDropSeen() {
			return dropSeen;
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkHid((RfHid) object);
		}

	}
	
	// These are fields, not locals, because the visitor adds to pendingFunctions from inside
	// checkHid.
	private Queue<RfFunction> pendingFunctions = new LinkedList<RfFunction>();
	private Set<RfFunction> visitedFunctions = new HashSet<RfFunction>();
	
	public Check_2_8_9(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfClass baseTestClass;

		// Kind 2 selects the uvm_pkg class names. Any other kind uses ovm_pkg.
		if ( project.getLibraryKind() == 2 ) {
			phaseClass = project.
					getRfProject().getClass("uvm_pkg::uvm_phase", true);
			objectionClass  = project.
					getRfProject().getClass("uvm_pkg::uvm_objection", true);
			baseTestClass = project.
					getRfProject().getClass("uvm_pkg::uvm_test", true);
		} else {
			// OVM has no phase class
			phaseClass = null;
			objectionClass  = project.
					getRfProject().getClass("ovm_pkg::ovm_objection", true);
			baseTestClass = project.
					getRfProject().getClass("ovm_pkg::ovm_test", true);
		}
		// Without an objection class no call can match, so the check does nothing.
		if ( objectionClass == null )
			return;

		for (RfNamedElement nr : project.getAllNonXVMClasses() ) {
			RfClass rc = (RfClass) nr;
			if ( !rc.isSubClass(baseTestClass) )
				continue;

			// For exclusions...
			RfFileDef file = nr.getFile();
			// Tests with no file or parser path cannot be matched against waivers, so they are
			// skipped rather than reported.
			if ( file == null )
				continue;
			ParserPath path = file.getParserPath();
			if ( path == null )
				continue;
			if (project.getProjectWaivers().isPathWaived(path, this) ) {
				continue;
			}

			checkTimeout();
			List<?> list = rc.getTasksWithPrefix(
					project.getRunPhaseMethodName(), 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			// A test is checked only when exactly one run-phase task is found.
			if ( list == null || list.isEmpty() || list.size() != 1 )
				continue;

			RfFunction run_phase = (RfFunction) list.get(0);

			// look for raise and drop objections in the task body and subtree

			boolean raise_objection_Found = false, drop_objection_Found = false;
			RaiseAndDropObjectionsVisitor findset = new RaiseAndDropObjectionsVisitor(nr);

			// Clearing before seeding keeps the previous test's queue and visited set out of this
			// walk.
			pendingFunctions.clear();
			visitedFunctions.clear();
			pendingFunctions.add(run_phase);
			while ( !pendingFunctions.isEmpty() ) {
				if ( drop_objection_Found && raise_objection_Found )
					break;

				RfFunction fun = pendingFunctions.poll();
				if ( visitedFunctions.contains(fun) )
					continue;
				// Methods are walked breadth first, and the visitor flags are copied after each
				// body.
				fun.visitHidObject(null, findset);
				visitedFunctions.add(fun);
				drop_objection_Found = findset.getDropSeen();
				raise_objection_Found = findset.getRaiseSeen();
			}

			// When neither call is found, one combined hit is added and the separate hits are
			// skipped. A test with only raise_objection gets a single hit for drop_objection.
			if ( (!raise_objection_Found) && (!drop_objection_Found) ) {
				addHit(run_phase,
						"Test run phase '"+run_phase.getFullName()+
						"' does not call raise_objection(), drop_objection() methods!");
				continue;
			}
			if ( !raise_objection_Found ) {
				addHit(run_phase,
						"Test run phase '"+run_phase.getFullName()+
						"' does not call raise_objection() method!");
			}
			if ( !drop_objection_Found ) {
				addHit(run_phase,
						"Test run phase '"+run_phase.getFullName()+
						"' does not call drop_objection() method!");		
			}
		}

	}

	// Also empties the worklist and visited set, so function references are not kept between runs.
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		pendingFunctions.clear();
		visitedFunctions.clear();
	}
}
