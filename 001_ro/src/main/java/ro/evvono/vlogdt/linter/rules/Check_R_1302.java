/*
 * Reports each call of start() on a sequence variable where a register-block field of that
 * sequence is assigned neither before the call nor at the top of the sequence's body task.
 * runCheck works in two passes. First, for each class derived from uvm_sequence, it collects
 * fields whose type derives from uvm_reg_block, then runs three visitors over the body task in
 * order to find which of those fields the body sets first. Second, it visits every task and
 * function of every other class to find start() receivers, then the assignments and
 * writable-argument uses of their fields, and compares source offsets. The visitors share state
 * through the outer class's maps.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTPair;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Sequences with regmodel must have regmodel assignment either before calling start of that seq, or in the body of the seq, first statement.
 *
 */
@CheckVersion("24.1.1")
@CheckID("R.1302")
@CheckName("R.1302")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.REGISTER_MODEL, RuleLabel.RAL, RuleLabel.VERIFICATION})
@CheckTitle("Before starting a sequence that reads or writes registers set the regmodel variable of the sequence")
@CheckDescription("Sequences with regmodel must have regmodel assignment either before calling start of that seq, " +
		"or in the body of the seq, first statement.\n\nExemples:\n\nclass my_reg_sequence extends uvm_sequence;\n" +
		"\t`uvm_object_utils(my_reg_sequence)\n\tuvm_reg_block regmodel;\n\n\tvirtual task body();\n\t\tregmodel = new();\n\tendtask\nendclass\n\nOR" +
		"\n\ntask test_body();\n\tmy_reg_sequence vseq;\n\tvseq = my_reg_sequence::type_id::create(&quot;vseq&quot;);\n" +
		"\tvseq.randomize();\n\tvseq.regmodel = regmodel;\n\tvseq.set_starting_phase(phase);\n\tvseq.start(null);\n" +
		"endtask\n\nCheck supports pre-waiving.")

public class Check_R_1302 extends OVMComplianceCheck {

	// Resolved at the start of runCheck and used by SequenceStartRfHidVisitor, so that visitor
	// must only run after runCheck has set it.
	private RfClass sequenceBaseClass;

	// Prunes assignmentRanges so that only register-block assignments placed before any other code
	// in the body survive. It must run after SequenceBodyOperatorsVisitor has filled the ranges.
	private class TaskRfHidVisitor extends RfHidVisitor {

		public boolean checkHid(RfHid hid) {
			checkTimeout();
			if (isWaived(parserPath))
				return true;
			// A hid inside any recorded assignment range belongs to that assignment itself and
			// prunes nothing.
			int hidOffset = hid.getOccurrence().getOffset();
			for (Map.Entry<Integer, DVTPair<Integer, RfField>> pairEntry : assignmentRanges.entrySet()) {
				Integer lowerOffset = pairEntry.getKey();
				Integer higherOffset = pairEntry.getValue().getKey();
				if (hidOffset < lowerOffset || hidOffset > higherOffset)
					continue;
				return true;
			}
			// A hid outside every range marks other code, so each assignment starting at or after
			// it is dropped. For example, with the body "x.foo(); regmodel = rm;", hid x at offset
			// 5 removes the range keyed 20. With the order reversed, the range keyed 5 survives a
			// hid at 25.
			Iterator<Map.Entry<Integer, DVTPair<Integer, RfField>>> iter = assignmentRanges.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, DVTPair<Integer, RfField>> entry = iter.next();
				int entryOffset = entry.getKey();
				if (entryOffset < hidOffset)
					continue;
				iter.remove();
			}
			return true;
		}

		@Override
		public boolean visit(IHidObject iHidObject) {
			return checkHid((RfHid) iHidObject);
		}
	}

	private class SequenceStartRfHidVisitor extends RfHidVisitor {

		public boolean checkHid(RfHid hid) {
			checkTimeout();
			if (isWaived(parserPath))
				return true;
			// Only calls that resolve to a function named start, declared in a class derived from
			// uvm_sequence_base, are of interest.
			IRfNamedElement ast = hid.getElement();
			if (ast == null || !(ast instanceof RfFunction))
				return true;
			String methodName = ast.getName();
			if (!methodName.equals("start")) // Not start()
			{
				return true;
			}
			// check that class of ast derives from uvm_sequence(_base)
			RfClass astClass = ast.getEnclosingScope(RfClass.class);
			if (!LintUtils.hasAncestor(astClass, sequenceBaseClass))
				return true;

			// The parent hid is the receiver, for example vseq in vseq.start(null). Its declared
			// type must be a sequence that has register-block fields, which guarantees that a
			// later regBlockFieldsByClass lookup for that class is not null.
			Hid parentHid = hid.getParentHid();
			if (parentHid == null || !(parentHid instanceof RfHid))
				return true;
			IRfNamedElement parentAst = parentHid.getElement();
			if (parentAst == null || !(parentAst instanceof RfField))
				return true;

			IRfNamedElement resolvedType = ((RfField) parentAst).getResolvedType(false);
			if (resolvedType == null || !(resolvedType instanceof RfClass) || !regBlockFieldsByClass.containsKey(resolvedType))
				return true;
			RfClass fieldClass = (RfClass) resolvedType;

			// The hid is valid

			if (!sequenceStartHids.containsKey(fieldClass)) {
				sequenceStartHids.put(fieldClass, new HashMap<RfHid, HidOccurrence>());
			}
			// Keeps the earliest start() occurrence for each receiver hid, so that assignments are
			// compared against the first call.
			if (!sequenceStartHids.get(fieldClass).containsKey(parentHid)
					|| parentHid.getOffset() < sequenceStartHids.get(fieldClass).get(parentHid).getOffset()) {
				sequenceStartHids.get(fieldClass).put((RfHid) parentHid, parentHid.getOccurrence());
			}
			return true;
		}

		@Override
		public boolean visit(IHidObject iHidObject) {
			return checkHid((RfHid) iHidObject);
		}
	}

	// Records each assignment whose left side is one of the current sequence's register-block
	// fields, keyed by the operator's open boundary, with the close boundary and field as value.
	// runCheck points regBlockFields at that sequence's set before this visitor runs.
	private class SequenceBodyOperatorsVisitor extends HidOperatorVisitor {

		public SequenceBodyOperatorsVisitor() {
			super(null, false);
		}

		@Override
		public boolean visit(HidOperator operator) {
			checkTimeout();
			if (isWaived(parserPath))
				return true;
			if (!operator.isAssignment())
				return true;
			IHidObject lhValue = operator.getLHValue();
			if (lhValue == null || !(lhValue instanceof RfHid))
				return true;
			IRfNamedElement ast = ((RfHid) lhValue).getElement();
			if (ast == null || !(ast instanceof RfField))
				return true;
			RfField lhField = (RfField) ast;

			if (regBlockFields.contains(lhField)) {
				assignmentRanges.put(operator.getOpenBoundary(),
						new DVTPair<Integer, RfField>(operator.getCloseBoundary(), lhField));
			}
			return true;
		}
	}

	// Records, for each sequence class with a recorded start() call, the earliest occurrence of
	// each hid assigned on a left side. Fields the sequence body already initializes are skipped.
	// Non-register fields are filtered out later, when runCheck walks only regBlockFieldsByClass.
	private class BeforeStartOperatorsVisitor extends HidOperatorVisitor {

		public BeforeStartOperatorsVisitor() {
			super(null, false);
		}

		@Override
		public boolean visit(HidOperator operator) {
			checkTimeout();
			if (isWaived(parserPath))
				return true;
			if (!operator.isAssignment())
				return true;
			IHidObject lhValue = operator.getLHValue();
			if (lhValue == null || !(lhValue instanceof RfHid))
				return true;
			IRfNamedElement ast = ((RfHid) lhValue).getElement();
			if (ast == null || !(ast instanceof RfField))
				return true;
			RfHid rfHid = (RfHid) lhValue;
			RfField lhField = (RfField) ast;
			RfClass scopeClass = lhField.getEnclosingScope(RfClass.class);
			if (scopeClass == null)
				return true;

			// We have a class. Check if we have the field in the body or before anything in the body
			if (initializedFields.contains(lhField)) {
				return true;
			}

			if (!sequenceStartHids.containsKey(scopeClass)) {
				return true;
			}
			// The inner map keeps the smallest offset per hid, so a later reassignment does not
			// hide an earlier one.
			if (!firstUseHids.containsKey(scopeClass)) {
				firstUseHids.put(scopeClass, new HashMap<RfHid, HidOccurrence>());
			}
			if (!firstUseHids.get(scopeClass).containsKey(rfHid)) {
				firstUseHids.get(scopeClass).put(rfHid, rfHid.getOccurrence());
			} else {
				HidOccurrence occ = firstUseHids.get(scopeClass).get(rfHid);
				if (rfHid.getOccurrence().getOffset() < occ.getOffset())
					firstUseHids.get(scopeClass).put(rfHid, rfHid.getOccurrence());
			}
			return true;
		}
	}

	// Treats a register-block field passed to an output, inout or non-const ref argument as an
	// assignment. In the body pass it adds the field to initializedFields. Otherwise it records
	// the earliest such use per sequence class in firstUseHids, as BeforeStartOperatorsVisitor
	// does.
	private class SequenceFuncCallVisitor extends RfHidVisitor {

		boolean bodyPass;

		public SequenceFuncCallVisitor(boolean bodyPass) {
			this.bodyPass = bodyPass;
		}

		public boolean checkHid(RfHid hid) {
			checkTimeout();
			if (isWaived(parserPath))
				return true;
			IRfNamedElement ast = hid.getElement();
			if (!(ast instanceof RfFunction))
				return true;

			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
			for (MethodCall mc : methodCalls) {
				if (mc.argumentValuesMapRaw == null) {
					continue;
				}

				for (Map.Entry entry : mc.argumentValuesMapRaw.entrySet()) {
					if (!(entry.getKey() instanceof RfField)) {
						continue;
					}
					RfField formal = (RfField) entry.getKey();
					// only arguments the callee may write are of interest: output, inout and non-const ref
					if ((!formal.isInout()) && (!formal.isRef() || formal.isConstRef()) && (!formal.isOutput())) {
						continue;
					}
					IHidObject active = (IHidObject) entry.getValue();
					if (active == null || !(active instanceof RfHid)) {
						continue;
					}
					RfHid activeHid = (RfHid) active;
					IRfNamedElement activeAst = activeHid.getElement();
					if (activeAst == null || !(activeAst instanceof RfField)) {
						continue;
					}
					RfField activeField = (RfField) activeAst;
					// In the body pass only the current sequence's register-block fields count. In
					// either pass a field already initialized in the body needs no further
					// tracking.
					if ((bodyPass && !regBlockFields.contains(activeField)) || initializedFields.contains(activeField)) {
						continue;
					}
					if (!bodyPass) {
						// Outside the body pass the field must be a register-block field of its
						// own class, and that class must have a recorded start() call in the
						// current function.
						RfClass scopeClass = activeField.getEnclosingScope(RfClass.class);
						if (scopeClass == null)
							continue;
						Set<RfField> classRegBlockFields = regBlockFieldsByClass.get(scopeClass);
						if (classRegBlockFields == null || !classRegBlockFields.contains(activeField))
							continue;
						if (!sequenceStartHids.containsKey(scopeClass))
							continue;
						if (!firstUseHids.containsKey(scopeClass)) {
							firstUseHids.put(scopeClass, new HashMap<RfHid, HidOccurrence>());
						}
						if (!firstUseHids.get(scopeClass).containsKey(activeHid)) {
							firstUseHids.get(scopeClass).put(activeHid, activeHid.getOccurrence());
						} else {
							HidOccurrence occ = firstUseHids.get(scopeClass).get(activeHid);
							if (activeHid.getOccurrence().getOffset() < occ.getOffset())
								firstUseHids.get(scopeClass).put(activeHid, activeHid.getOccurrence());
						}
					} else {
						initializedFields.add(activeField);
					}
				}
			}
			return true;
		}

		@Override
		public boolean visit(IHidObject iHidObject) {
			return checkHid((RfHid) iHidObject);
		}
	}

	// Filled by runCheck's first loop; reused across runs only after beforeExecute() clears it.
	private Map<RfClass, Set<RfField>> regBlockFieldsByClass = new HashMap<RfClass, Set<RfField>>();
	private Set<RfField> regBlockFields = new HashSet<RfField>();
	// Fields that some sequence body initializes, either by an assignment left in assignmentRanges
	// or through a writable argument. Any field in this set is never reported.
	private Set<RfField> initializedFields = new HashSet<RfField>();
	// Sorted by open offset. It is cleared for each body task and read only within runCheck's
	// first loop.
	private TreeMap<Integer, DVTPair<Integer, RfField>> assignmentRanges = new TreeMap<Integer, DVTPair<Integer, RfField>>();
	// Maps a sequence class to the receiver hids on which start() is called in the current
	// function, each with its earliest occurrence.
	private Map<RfClass, Map<RfHid, HidOccurrence>> sequenceStartHids = new HashMap<RfClass, Map<RfHid, HidOccurrence>>();
	// Maps a sequence class to the hids assigned or written in the current function, each with its
	// earliest occurrence.
	private Map<RfClass, Map<RfHid, HidOccurrence>> firstUseHids = new HashMap<RfClass, Map<RfHid, HidOccurrence>>();

	/**
	 * Creates a new Check_R_1302 object.
	 * 
	 * @param project
	 * @param category
	 */
	public Check_R_1302(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfClass uvmSequence = project.getRfProject().getClass("uvm_pkg::uvm_sequence", true);
		sequenceBaseClass = project.getRfProject().getClass("uvm_pkg::uvm_sequence_base", true);
		RfClass uvmRegBlock = project.getRfProject().getClass("uvm_pkg::uvm_reg_block", true);

		// First pass: collect each sequence's register-block fields and the ones its body
		// initializes.
		Set<RfClass> derivedFromSequence = project.getAllXVMSubClasses(uvmSequence);
		for (RfClass sequence : derivedFromSequence) {
			List<RfField> fields = sequence.getFieldsWithPrefix("", 2, 2,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (fields == null) {
				continue;
			}
			for (RfField field : fields) {
				String className = field.getDataType().getType();
				RfClass fieldClass = project.getRfProject().getClass(className, false);
				if (LintUtils.hasAncestor(fieldClass, uvmRegBlock)) {
					if (!regBlockFieldsByClass.containsKey(sequence)) {
						regBlockFieldsByClass.put(sequence, new HashSet<RfField>());
					}

					regBlockFieldsByClass.get(sequence).add(field);
				}
			}

			// Sequences without register-block fields are never visited, and they never count as
			// start() targets later.
			if (regBlockFieldsByClass.containsKey(sequence)) {
				// Visit body of sequences
				regBlockFields = regBlockFieldsByClass.get(sequence);
				List<RfFunction> tasks = sequence.getLocalTasks();
				for (RfFunction task : tasks) {
					// Only the first local task named body is examined, because of the break
					// below.
					if (!task.getName().equals("body"))
						continue;
					assignmentRanges.clear();

					// Find assignment ranges
					task.visitHidObject(null, new SequenceBodyOperatorsVisitor());
					// The order of these visits matters. Ranges must exist before they are pruned,
					// and only the pruned ranges are copied into initializedFields below.
					task.visitHidObject(null, new TaskRfHidVisitor());
					task.visitHidObject(null, new SequenceFuncCallVisitor(true));
					for (Map.Entry<Integer, DVTPair<Integer, RfField>> pairEntry : assignmentRanges.entrySet()) {
						initializedFields.add(pairEntry.getValue().getValue());
					}
					break;
				}
			}
		}

		// For each class that is not derived from sequence
		List<RfClass> allClasses = project.getAllClasses();
		// Second pass: each task or function of a class outside the sequence hierarchy is checked
		// on its own.
		for (RfClass rfClass : allClasses) {
			if (derivedFromSequence.contains(rfClass)) {
				continue;
			}
			List<RfFunction> functions = new ArrayList<RfFunction>();
			List<RfFunction> tasks = rfClass.getLocalTasks();
			if (tasks != null)
				functions.addAll(tasks);
			List<RfFunction> classFunctions = rfClass.getLocalFunctions();
			if (classFunctions != null) {
				functions.addAll(classFunctions);
			}
			for (RfFunction function : functions) {
				// The maps are rebuilt per function, so start() calls and assignments are only
				// compared within the same function.
				this.sequenceStartHids = new HashMap<RfClass, Map<RfHid, HidOccurrence>>();
				this.firstUseHids = new HashMap<RfClass, Map<RfHid, HidOccurrence>>();

				// Find hids calling start on sequence classes, and store the RfClass and RfHid
				function.visitHidObject(null, new SequenceStartRfHidVisitor());

				if (sequenceStartHids.isEmpty())
					continue;

				// Pre-creating an empty map for every started class keeps that class in the result
				// loop even when nothing is assigned. Without it, such a function would yield no
				// hit at all.
				for (RfClass seqClass : sequenceStartHids.keySet()) {
					firstUseHids.put(seqClass, new HashMap<RfHid, HidOccurrence>());
				}
				// Visit function body to find the first use of register field
				function.visitHidObject(null, new BeforeStartOperatorsVisitor());
				function.visitHidObject(null, new SequenceFuncCallVisitor(false));

				for (Map.Entry<RfClass, Map<RfHid, HidOccurrence>> classEntry : firstUseHids.entrySet()) {
					RfClass scopeClass = classEntry.getKey();
					// Every start() receiver starts with an empty set, so a receiver with no
					// assignment still reports all of its fields.
					Map<RfHid, Set<RfField>> initializedFieldsBeforeStart = new HashMap<RfHid, Set<RfField>>();
					for (RfHid calledStart : sequenceStartHids.get(scopeClass).keySet()) {
						initializedFieldsBeforeStart.put(calledStart, new HashSet<RfField>());
					}
					for (Map.Entry<RfHid, HidOccurrence> entry : classEntry.getValue().entrySet()) {

						// For vseq.regmodel, the parent access hid is vseq. The assignment counts
						// only if that receiver is one on which start() is called in this
						// function.
						Hid classHid = entry.getKey().getParentAccess().getParentHid();
						if (classHid == null || !(classHid instanceof RfHid)
								|| !sequenceStartHids.get(scopeClass).containsKey(classHid))
							continue;
						RfField field = (RfField) (entry.getKey()).getElement();
						HidOccurrence occurrence = entry.getValue();
						// Strictly earlier offsets only. For example, an assignment at 120 before
						// a start() at 200 counts, but an assignment after the call does not.
						if (occurrence.getOffset() < sequenceStartHids.get(scopeClass).get((RfHid) classHid)
								.getOffset()) {
							initializedFieldsBeforeStart.get(classHid).add(field);
						}

					}
					// One hit per register-block field and per receiver that lacks an earlier
					// assignment, unless the sequence body initializes the field. The hit is
					// placed at the start() receiver's occurrence.
					for (RfField regField : regBlockFieldsByClass.get(scopeClass)) {
						for (Map.Entry<RfHid, Set<RfField>> initializedFieldsEntry : initializedFieldsBeforeStart
								.entrySet()) {
							if (initializedFieldsEntry.getValue().contains(regField))
								continue;
							if (initializedFields.contains(regField))
								continue;
							String message = "Register block '" + ((RfNamedElement) regField).getName()
									+ "' is not initialized in the body or before calling start of this sequence!";
							addHit(function.getFile().getParserPath(), initializedFieldsEntry.getKey().getOccurrence(), message);
						}
					}
				}
			}
		}

	}

	// Asks the project's waivers whether the given path is waived for this check. The visitors use
	// it to skip their work on waived paths.
	private boolean isWaived(ParserPath pp) {
		return project.getProjectWaivers().isPathWaived(pp, this);
	}

	@Override
	public void beforeExecute() {
		// Clears every shared map, so that fields and hids from a previous run cannot suppress or
		// produce hits.
		super.beforeExecute();
		regBlockFieldsByClass.clear();
		regBlockFields.clear();
		initializedFields.clear();
		assignmentRanges.clear();
		sequenceStartHids.clear();
		firstUseHids.clear();
	}

}
