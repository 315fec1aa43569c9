/*
 * Reports each call to uvm_sequence_base.start on a sequence field whose starting phase was not
 * set earlier in the same scope or an enclosing one. runCheck goes through all project classes and
 * skips any class without a file, in a waived path, or accepted by project.isOVMElement. It passes
 * each remaining class to checkClass, which runs one visitor over the class's hid objects. The
 * visitor records, per scope, the sequence fields that got a starting_phase assignment or a
 * set_starting_phase call, and tests each start call against those records. Records build up as
 * the visit goes, so only settings visited before the start call count.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("22.1.38")
@CheckID("R.1188")
@CheckName("R.1188")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.METHOD, RuleLabel.OBJECTION, RuleLabel.VERIFICATION,
		RuleLabel.PHASE })
@CheckTitle("Set the starting_phase member of the sequence object before starting the sequence.")
@CheckDescription("Always set the starting_phase member of the sequence object before starting the sequence, so that the sequence can raise and drop objections.\n"
		+ "Prior to uvm-1.2, starting_phase was a member of the class uvm_sequence_base.\n"
		+ "From uvm-1.2 onward, the starting_phase variable is deprecated and must be set using the set_starting_phase method.\n"
		+ "\n"
		+ "Examples:\n"
		+ "seq1.set_starting_phase(phase);\n"
		+ "seq1.start(sequencer); // allowed\n"
		+ "seq2.starting_phase = phase;\n"
		+ "seq2.start(sequencer); // allowed\n"
		+ "seq3.start(sequencer); // not allowed\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1188 extends OVMComplianceCheck {
	// These are compared with getFullName of the resolved field or function, so a match needs the
	// member to resolve into uvm_pkg's uvm_sequence_base, not just share its short name.
	private static final String setStartingPhaseName = "uvm_pkg::uvm_sequence_base.set_starting_phase";
	private static final String startingPhaseName = "uvm_pkg::uvm_sequence_base.starting_phase";
	private static final String startName = "uvm_pkg::uvm_sequence_base.start";
	
	public Check_R_1188(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfClass[] allClasses = project.getRfProject().getAllClasses();
		loop: for (RfClass rc : allClasses) {
			if (rc == null) {
				return;
			}
			checkTimeout();
			RfFileDef fileDefinition = rc.getFile();
			// A class moves on to checkClass only when it has a file, the file's path is not
			// waived and it is not an OVM element; each other case continues with the next class.
			if (fileDefinition != null
					&& !project.getProjectWaivers().isPathWaived(fileDefinition.getParserPath(), this)) {
				if (project.isOVMElement((RfNamedElement) rc)) {
					continue loop;
				}
			} else {
				continue loop;
			}
			checkClass(rc);
		}
	}


	private void checkClass(RfClass rc) {
		// Keyed by the scope of the holder being visited when a setting was seen, holding the full
		// names of the sequence fields set there; it is local to one class, so settings never
		// carry over between classes.
		final Map<RfNamedElement, Set<String>> phasesByScope = new HashMap<RfNamedElement, Set<String>>();
		rc.visitHidObject(null, new IHidVisitor<IHidObject>() {

			// Both fields are updated through setParserPath and setHolder, and visit and
			// reportMissingStartingPhase read whatever they hold at that moment.
			private ParserPath parserPath;
			private RfNamedElement scope;


			@Override
			public boolean visit(IHidObject object) {

				// Assignment branch: for seq.starting_phase = phase, the left side must resolve to
				// the starting_phase field, and its parent access leads to the seq hid, whose
				// field name is recorded under the current scope; each early exit returns true so
				// the walk goes on.
				if (object instanceof RfHidOperator) {

					RfHidOperator operator = (RfHidOperator) object;
					if(!operator.isAssignment()) {
						return true;
					}
					IHidObject LHValue = operator.getLHValue();
					if (LHValue == null) {
						return true;
					}
					if (!(LHValue instanceof RfHid)) {
						return true;
					}
					RfHid hid = (RfHid) LHValue;
					IRfNamedElement element=hid.getElement();
					if (!(element instanceof RfField)) {
						return true;
					}
					if(!((RfField)element).getFullName().equals(startingPhaseName)) {
						return true;
					}
					HidAccess access = hid.getParentAccess();
					if (access == null) {
						return true;
					}
					Hid parentHid = access.getParentHid();
					if (parentHid == null) {
						return true;
					}
				
					element = parentHid.getElement();
					if (!(element instanceof RfField)) {
						return true;
					}
					String seqName = ((RfField) element).getFullName();
					if (phasesByScope.get(scope) == null) {
						phasesByScope.put(scope, new HashSet<String>());
					}
					Set<String> phaseSet = phasesByScope.get(scope);
					phaseSet.add(seqName);
				}
				// From here only hids resolving to functions matter: start calls are judged and
				// set_starting_phase calls recorded.
				if (!(object instanceof RfHid)) {
					return true;
				}
				RfHid hid = (RfHid) object;
				IRfNamedElement element = hid.getElement();
				if (!(element instanceof RfFunction)) {
					return true;
				}
				RfFunction function = (RfFunction) element;
				String functionName = function.getFullName();
				if (functionName.equals(startName)) {
					// report the start call unless the starting phase was set in an enclosing scope
					reportMissingStartingPhase(hid);
					return true;
				}
				// For seq.set_starting_phase(phase) the hid is the method itself, and its parent
				// hid is seq, the same owner lookup the assignment branch uses.
				if (functionName.equals(setStartingPhaseName)) {
					HidAccess access = hid.getParentAccess();
					if (access == null) {
						return true;
					}
					Hid parentHid = access.getParentHid();
					
					// As in the assignment branch, a missing parent hid is ignored.
					if (parentHid == null) {
						return true;
					}
					element = parentHid.getElement();
					if (!(element instanceof RfField)) {
						return true;
					}
					String seqName = ((RfField) element).getFullName();
					if (phasesByScope.get(scope) == null) {
						phasesByScope.put(scope, new HashSet<String>());
					}
					Set<String> phaseSet = phasesByScope.get(scope);
					phaseSet.add(seqName);
				}
				return true;
			}
			
			// Finds the sequence field that owns the start call, then walks from the current scope
			// outward through getEnclosingScope and accepts the call if any scope on the way
			// recorded that field. Example: the phase is set in a task body and start is called in
			// an if block inside it; the if block's scope has no entry, but the task's does, so no
			// hit. A start call whose owner is not a field is never reported.
			private void reportMissingStartingPhase(RfHid hid) {
				HidAccess access = hid.getParentAccess();
				if (access == null) {
					return ;
				}
				Hid parentHid = access.getParentHid();
				if (parentHid == null) {
					return;
				}
				IRfNamedElement element = parentHid.getElement();
				if (!(element instanceof RfField)) {
					return;
				}
				String seqName = ((RfField) element).getFullName();
				RfNamedElement scopeParent = scope;
				while (scopeParent != null) {
					Set<String> scopePhases = phasesByScope.get(scopeParent);
					if (scopePhases != null && scopePhases.contains(seqName)) {
						//the starting phase is set! all good!
						return;
					}
					scopeParent = scopeParent.getEnclosingScope();
				}
				//no starting phase is set!
				addHits(parserPath, hid, "Sequence '" + seqName + "' is started without setting the 'starting_phase' member first!");
			}

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.parserPath = parserPath;
			}

			@Override
			public void setHolder(IHidHolder holder) {
				// The casts require every holder to be an RfHidHolder with an RfNamedElement
				// scope; any other holder throws ClassCastException.
				this.scope = (RfNamedElement) ((RfHidHolder)holder).getScope();
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}
		});
	}
}
