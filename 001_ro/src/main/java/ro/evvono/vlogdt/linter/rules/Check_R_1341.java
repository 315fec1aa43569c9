/*
 * Finds repeated assignments inside each module by walking the module's HID tree with an anonymous
 * operator visitor. The visitor keeps the current scope and the last seen drive strength and delay
 * control operators, and attaches them to the next assignment it classifies, so they must be
 * visited before that assignment. Each complete assignment is sorted by qualifier into one of four
 * per-module lists: continuous, declaration, blocking and non-blocking. It is compared only
 * against earlier entries of that same list; a match is reported and not added, while any other
 * assignment is appended. runCheck fills the four maps and unregisterCache empties them.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.21")
@CheckID("R.1341")
@CheckName("R.1341")
@CheckLabel(labels = {RuleLabel.DUPLICATE_CODE, RuleLabel.ASSIGNMENT })
@CheckTitle("Duplicate assignments")
@CheckDescription("Assigning the same value to a variable multiple times could be a copy/paste error.\n" +
		"This rule checks inside modules for all types of duplicate assignments of variables.\n" + "\n" +
		"Check supports pre-waiving.")
public class Check_R_1341 extends OVMComplianceCheck {

	// Keyed by module. runCheck puts a fresh list for each module before visiting it, so a list
	// from an earlier run under the same key is replaced.
	Map<RfNamedElement, List<Assignment>> continuousAssignments = new HashMap<>();
	Map<RfNamedElement, List<Assignment>> declarationAssignments = new HashMap<>();
	Map<RfNamedElement, List<Assignment>> blockingAssignments = new HashMap<>();
	Map<RfNamedElement, List<Assignment>> nonBlockingAssignments = new HashMap<>();

	public Check_R_1341(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {		
		for (RfNamedElement m : project.getAllModules()) {
			continuousAssignments.put(m, new ArrayList<Assignment>());
			declarationAssignments.put(m, new ArrayList<Assignment>());
			blockingAssignments.put(m, new ArrayList<Assignment>());
			nonBlockingAssignments.put(m, new ArrayList<Assignment>());

			// A new visitor is built for each module, so the scope, drive strength and delay
			// control state starts empty for every module.
			m.visitHidObject(null, new HidOperatorVisitor(null, false) {
				// the current scope
				private IRfNamedElement scope;
				// waiting for a statement with a drive strength attached in order to record it
				private HidOperator driveStrength;
				// waiting for a  delay control statement in order to record it
				private HidOperator delayControl;

				@Override
				public void setScope(IRfNamedElement newScope) {				
					scope = newScope; 
				}
				
				@Override
				public boolean visit(HidOperator operator) {		
					// skip operators that are not complete
					if (!operator.isComplete())
						return true;
					

					// A drive strength or delay control is only remembered here, not checked; the
					// next classified assignment consumes it.
					if (operator.isDriveStrength()) {
						driveStrength = operator;
						return true;
					}

					if (operator.isVlogDelayControlStatement()){
						delayControl = operator;
						return true;
					}

					// check only RfHidOperator operators
					if (!(operator instanceof RfHidOperator)) 
						return true;
					
					
					// The timeout check runs for each RfHidOperator that gets this far, before the
					// waiver test, so it also runs for operators in waived files.
					checkTimeout();

					// check for skipped files
					if (isSkippedFile(this.parserPath)) 
						return true;

					// skip assignments inside the declaration of extern functions
					if (scope instanceof RfFunction) {

						RfFunction function = (RfFunction) scope;

						if (function.isExtern()) {

							// An operator counts as inside the extern declaration only when its
							// offset lies strictly between the start and end offsets. An operator
							// at exactly either offset is still processed.
							int functionStart = function.getDeclaration().getStartOffset();
							int functionEnd = function.getDeclaration().getEndOffset();

							if (operator.getOffset() > functionStart && operator.getOffset() < functionEnd) 
								return true;
						}
					}


					// Continuous and procedural continuous assignments share one list, so the two
					// kinds are compared with each other.
					if (operator.hasQualifier(HidOperatorQualifier.IS_CONTINUOUS_ASSIGN.value()) 
							||
							operator.hasQualifier(HidOperatorQualifier.IS_PROCEDURAL_CONTINUOUS_ASSIGN.value()) 
							) {

						// Continuous is the only category that stores the pending drive strength
						// with the entry; the others pass null.
						if (isDuplicateAssignment(operator, continuousAssignments.get(m)) == false) 
							continuousAssignments.get(m).add(new Assignment(operator, scope, delayControl, driveStrength, parserPath));											

						// reset the drive strength and the delay control for the next operations
						driveStrength = null; delayControl = null;

					} else if (operator.hasQualifier(HidOperatorQualifier.IS_DECLARATION_ASSIGN.value())) {

						if (isDuplicateAssignment(operator, declarationAssignments.get(m)) == false) 
							declarationAssignments.get(m).add(new Assignment(operator, scope, delayControl, null, parserPath));

						// reset the drive strength and the delay control
						driveStrength = null; delayControl = null;

					} else if (operator.hasQualifier(HidOperatorQualifier.IS_BLOCKING_ASSIGN.value())) {

						// Blocking and non-blocking assignments clear only the delay control, so a
						// pending drive strength stays for a later assignment.
						if (isDuplicateAssignment(operator, blockingAssignments.get(m)) == false) 
							blockingAssignments.get(m).add(new Assignment(operator, scope, delayControl, null, parserPath));

						// reset the delay control
						delayControl = null;

					} else if (operator.hasQualifier(HidOperatorQualifier.IS_NONBLOCKING_ASSIGN.value())) {

						if (isDuplicateAssignment(operator, nonBlockingAssignments.get(m)) == false) 																			
							nonBlockingAssignments.get(m).add(new Assignment(operator, scope, delayControl, null, parserPath));

						// reset the delay control
						delayControl = null;
					}	

					return true;
				}		

				// Returns true for a reported duplicate, and also for an assignment without a left
				// value or right value list, which keeps it out of the list. False tells the
				// caller to record the assignment. Candidates are matched against the visitor's
				// current scope, drive strength and delay control.
				private boolean isDuplicateAssignment(HidOperator operator, List<Assignment> assignments) {

					IHidObject currentLHV = operator.getLHValue();
					ListContainer currentRHVs = (ListContainer)operator.getRHValues();

					// incomplete assignments are not recorded
					if (currentLHV == null || currentRHVs == null)
						return true;


					for (Assignment assignment : assignments) { 

						// The left value, right values and scope of the earlier recorded
						// assignment, read back from its stored operator.
						IHidObject leftHandValue = assignment.getOperator().getLHValue();
						ListContainer rightHandValues = (ListContainer) assignment.getOperator().getRHValues();
						IRfNamedElement assignmentScope = assignment.getScope();


						// same left hand value, same scope and a drive strength on both or on neither
						if (!(leftHandValue.equals(currentLHV) && assignmentScope.equals(scope) && (assignment.getDriveStrength() == null) == (driveStrength == null)))	 						
							continue; // not a duplicate assignment

						// When both sides carry a drive strength, the two must be equivalent by
						// LintUtils.isEquivalentObject. A pair where only one side has one was
						// already rejected above.
						if (assignment.getDriveStrength() != null && driveStrength != null && LintUtils.isEquivalentObject(assignment.getDriveStrength(), driveStrength) == false)
							continue; // not a duplicate assignment

						// Delay controls must be both absent or both present. When present, they
						// must share operator text, and both left values must be RfHidImplicit
						// with equal names; otherwise the pair is not a duplicate.
						if ((assignment.getDelayControl() == null) == (delayControl == null)) {

							if (assignment.getDelayControl() != null && delayControl != null) {


								HidOperator assignmentDelay = assignment.getDelayControl();

								// compare delay control operator texts e.g. # vs ##  
								if (!assignmentDelay.getOperatorText().equals(delayControl.getOperatorText()))
									continue;

								IHidObject i1 = assignmentDelay.getLHValue(), i2 = delayControl.getLHValue();

								if (!(i1 instanceof RfHidImplicit) || !(i2 instanceof RfHidImplicit) ||
										!((RfHidImplicit)i1).getName().equals(((RfHidImplicit)i2).getName())) 
									continue;
							}

							// Only the first right-hand value of each assignment is compared; any
							// later list elements are ignored.
							IHidObject rightHandValue = (IHidObject) rightHandValues.get(0);
							IHidObject currentRHV = (IHidObject) currentRHVs.get(0);

							// On a match, the hit cites the earlier assignment's line and links to
							// its file through the path stored in the Assignment. The search stops
							// at the first match.
							if (LintUtils.isEquivalentObject(rightHandValue, currentRHV)) {
								// A left value that is an RfHid is named by its HID path; any
								// other is named by toString.
								String lhv = currentLHV instanceof RfHid ? LintUtils.getHidPath((Hid)currentLHV) : currentLHV.toString();
								addHits(parserPath, operator, operator.getQualifiers(), "Duplicate assignment of '" + lhv + "' from line " + assignment.getOperator().getLine() + " in file " + createLink(LintUtils.getFileName(assignment.getPath().path), assignment.getPath().path, assignment.getOperator().getLine()) + "!");
								return true;
							}								
						}
					}

					return false;
				}
			});
		}
	}

	// Per-path waiver test for this check, delegated to the project waivers; matching operators
	// are skipped.
	private boolean isSkippedFile(ParserPath path) {
		return this.project.getProjectWaivers().isPathWaived(path, this);
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();

		// Clearing the four maps drops every recorded assignment for all modules.
		continuousAssignments.clear();
		declarationAssignments.clear();
		blockingAssignments.clear();
		nonBlockingAssignments.clear();
	}

	// Records an assignment with the scope, delay control, drive strength and parser path current
	// when it was stored. Later assignments are matched against these stored values, and the path
	// feeds the file link in the hit message.
	static class Assignment {
		private HidOperator operator;
		private IRfNamedElement scope;
		private HidOperator delayControl;
		private HidOperator driveStrength;
		private ParserPath path;
		public HidOperator getOperator() {
			return operator;
		}
		public void setOperator(HidOperator operator) {
			this.operator = operator;
		}
		public IRfNamedElement getScope() {
			return scope;
		}
		public void setScope(IRfNamedElement scope) {
			this.scope = scope;
		}
		public HidOperator getDelayControl() {
			return delayControl;
		}
		public void setDelayControl(HidOperator delayControl) {
			this.delayControl = delayControl;
		}
		public HidOperator getDriveStrength() {
			return driveStrength;
		}
		public void setDriveStrength(HidOperator driveStrength) {
			this.driveStrength = driveStrength;
		}

		public ParserPath getPath() {
			return path;
		}
		public Assignment(HidOperator operator, IRfNamedElement scope, HidOperator delayControl, HidOperator driveStrength, ParserPath path) {
			this.operator = operator;
			this.scope = scope;
			this.delayControl = delayControl;
			this.driveStrength = driveStrength;
			this.path = path;
		}
	}
}
