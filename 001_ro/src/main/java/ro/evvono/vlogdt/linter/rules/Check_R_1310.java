/*
 * Reports virtual sequencers that declare no subsequencer field, and subsequencer fields that no
 * env connect phase assigns. runCheck first walks the sequencer class hierarchy with
 * collectSubsequencers, which fills the shared subsequencerFields set and raises the
 * missing-subsequencer hits. Then, for each env subclass, an AssignmentVisitor goes over the
 * connect-phase function and removes from that same set every field it finds assigned. Whatever is
 * left is reported. The set is emptied only in unregisterCache, so collection must run before the
 * env visits.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.3")
@CheckID("R.1310")
@CheckName("R.1310")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.VIRTUAL_SEQUENCER, RuleLabel.CONNECT_PHASE,
		RuleLabel.ENVIRONMENT, RuleLabel.VERIFICATION })
@CheckTitle("Virtual sequencers must set subsequencers in the connect_phase method of the environment ")
@CheckDescription("Virtual sequencers must have at least one subsequencer field and set all subsequencer fields in the connect phase of env.\n"
		+ "This check flags both not having a subsequencer field in a virtual sequencer and subsequencer fields that are not set.\n"
		+ "A virtual sequencer is a sequencer that extends from xvm_sequencer with the base parameters.\n\n" + "Examples:\n"
		+ "\n" + "virtual_sequencer vsequencer;\n" + "\n" + "function void my_env::connect_phase(uvm_phase phase);\n"
		+ "    vsequencer.subsequencer = agent.sequencer;\n" + "endfunction\n" + "\n" + "Check supports pre-waiving.")
public class Check_R_1310 extends OVMComplianceCheck {

	// Filled by collectSubsequencers and shrunk by AssignmentVisitor during one run;
	// unregisterCache clears it so the next run starts empty.
	Set<RfField> subsequencerFields = new HashSet<RfField>();

	// Receives the shared set itself, not a copy, so its removals are seen by runCheck's final
	// reporting loop.
	private class AssignmentVisitor implements IHidVisitor {

		private Set<RfField> pendingFields;

		public AssignmentVisitor(Set<RfField> pendingFields) {
			this.pendingFields = pendingFields;
		}

		@SuppressWarnings("unlikely-arg-type")
		public boolean handleAssignment(RfHidOperator operator) {
			// Every path returns true, so the outcome of the visit never depends on whether a
			// field matched.
			if (!operator.isAssignment())
				return true;
			IHidObject _lhValue = operator.getLHValue();
			// An access node on the left side is replaced by its parent hid, so the named
			// identifier is examined.
			if (_lhValue instanceof RfHidAccess)
				_lhValue = ((RfHidAccess) _lhValue).getParentHid();
			if (!(_lhValue instanceof RfHid))
				return true;
			// a field assigned anywhere along the left-hand hierarchy counts as set
			Hid hid = (Hid) _lhValue;
			// Climbs through parent hids until it reaches a non-RfHid, and stops at the first
			// pending field it removes. For vsequencer.subsequencer = agent.sequencer, the
			// subsequencer field is removed from the set.
			while (hid instanceof RfHid) {
				if (hid.getElement() instanceof RfField) {
					// remove returns true only if the element was still pending; the warning
					// suppression covers passing an element object typed differently from RfField.
					if (pendingFields.remove(hid.getElement()))
						return true;
				}
				hid = hid.getParentHid();
			}
			return true;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject e) {
			return handleAssignment((RfHidOperator) e);
		}
	}

	public Check_R_1310(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// If any of the three base classes is unresolved, nothing is collected and no hits are
		// raised.
		if (project.sequenceItemClass == null || project.envClass == null || project.sequencerClass == null)
			return;
		Set<RfClass> specializations = project.getAllXVMSubClasses(project.envClass);
		// Starts with false, so a qualifying direct child that has no subsequencer fields gets a
		// missing-subsequencer hit.
		collectSubsequencers(project.sequencerClass, false);

		for (RfClass env : specializations) {
			checkTimeout();
			RfFileDef file = env.getFile();
			// A specialization with no file is skipped, and the remaining envs are still checked.
			if (file == null)
				continue;
			if (isExcludedPath(file.getParserPath()))
				continue;
			// An env without this method is skipped, so assignments elsewhere in it do not count.
			RfFunction connectPhase = env.getFunctionWithPrefix(project.getConnectPhaseMethodName(), 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (connectPhase == null)
				continue;
			// Every env shares the one set, so a field assigned in any env's connect phase is
			// cleared for all of them.
			connectPhase.visitHidObject(null, new AssignmentVisitor(subsequencerFields));
		}
		// Each field still pending is reported once, on the field itself.
		for (RfField f : subsequencerFields) {
			addHit(f, "Subsequencer '" + f.getName() + "' is not set in the connect_phase of the env!");
		}
	}

	// Walks the sequencer hierarchy collecting subsequencer fields of virtual sequencers
	private void collectSubsequencers(RfClass clazz, boolean superWasEmpty) {

		// Classes without children end the recursion.
		Collection<RfClass> c = clazz.getChildren();
		if (c == null)
			return;
		Iterator<RfClass> iter = c.iterator();
		while (iter.hasNext()) {
			checkTimeout();
			RfClass current = iter.next();
			RfFileDef file = current.getFile();
			// A child with no file is skipped, and its remaining siblings are still scanned.
			if (file == null)
				continue;
			if (isExcludedPath(file.getParserPath()))
				continue;
			// Children that fail this test are skipped together with their whole subtree, since
			// the recursion below is never reached for them.
			if (!LintUtils.isParentSpecializedWithout(current, project.sequencerClass, project.sequenceItemClass))
				continue;
			List<RfField> fields = current.getLocalFields();
			Set<RfField> subsequencers = new HashSet<RfField>();
			if (fields != null && !fields.isEmpty()) {
				for (RfField field : fields) {
					// Kept fields are those that are not OVM elements and whose class resolves and
					// descends from the sequencer class.
					if (project.isOVMElement(field))
						continue;
					RfClass type = LintUtils.getClassOfField(field);
					if (type == null)
						continue;
					if (!LintUtils.hasAncestor(type, project.sequencerClass))
						continue;
					subsequencers.add(field);
				}
			}
			// subsequencers is never null here. Once an ancestor contributed fields, the flag
			// passed down is true: if A holds s1 and its child B holds none, B gets no hit and is
			// still walked. A flagged class is not recursed into, so its descendants are neither
			// collected nor flagged.
			if (superWasEmpty == false && (subsequencers == null || subsequencers.isEmpty())) {
				addHit(current,
						"Missing subsequencer in '" + current.getName() + "' virtual sequencer!");
			} else {
				subsequencerFields.addAll(subsequencers);
				collectSubsequencers(current, superWasEmpty || (subsequencers != null && !subsequencers.isEmpty()));
			}
		}
	}

	private boolean isExcludedPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// Without this, fields from a previous run would be reported again.
		subsequencerFields.clear();
	}
}
