/*
 * Flags raise_objection and drop_objection calls on uvm_phase inside uvm_sequence and its
 * subclasses when no enclosing if or else-if tests starting_phase or get_starting_phase() against
 * null. runCheck looks up uvm_pkg::uvm_sequence, and checkSequenceHierarchy descends through class
 * children depth first, using a visited set so each class is handled once. For each class whose
 * file is not waived and which is not an OVM element, checkObjectionCalls runs a hid visitor over
 * it. The visitor's setters store the current parser path and holder scope. checkPhaseCall climbs
 * from that scope through its enclosing scopes looking for a null-guard block.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("20.1.6")
@CheckID("XVM.3.8")
@CheckName("XVM.3.8")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.METHOD, RuleLabel.OBJECTION, RuleLabel.VERIFICATION, RuleLabel.PHASE })
@CheckTitle("Check starting_phase before calling or raising an objection")
@CheckDescription("Always perform the test if (starting_phase != null) or if(get_starting_phase() != null) before " +
		"calling raise_objection or drop_objection within a sequence.\n" +
		"Prior to uvm-1.2, starting_phase was a member of the class uvm_sequence_base.\n" +
		"From uvm-1.2 onward, the starting_phase variable is deprecated and instead must be accessed using " +
		"the get_starting_phase() method\n\n" +
		"Check supports pre-waiving.")
public class Check_3_8 extends OVMComplianceCheck {

	// These are compared with the full names of resolved functions and fields, so only the uvm_pkg
	// members match, not same-named methods of other classes.
	private static final String DROP_OBJECTION_METHOD = "uvm_pkg::uvm_phase.drop_objection";
	private static final String RAISE_OBJECTION_METHOD = "uvm_pkg::uvm_phase.raise_objection";
	private static final String GET_STARTING_PHASE_METHOD = "uvm_pkg::uvm_sequence_base.get_starting_phase";
	private static final String STARTING_PHASE_FIELD = "uvm_pkg::uvm_sequence_base.starting_phase";

	public Check_3_8(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		// If the lookup yields null, checkSequenceHierarchy receives null and returns at once.
		RfClass uvm_sequence_class = project.getRfProject().getClass("uvm_pkg::uvm_sequence", true);
		// Keep track of visited classes
		Set<RfClass> visited = new HashSet<>();
		// Marking the root first keeps a cycle in the children graph from revisiting it.
		visited.add(uvm_sequence_class);
		checkSequenceHierarchy(uvm_sequence_class, visited);
	}

	// Recursion depth grows with the depth of the class hierarchy below uvm_sequence.
	private void checkSequenceHierarchy(RfClass rfClass, Set<RfClass> visited) {

		if (rfClass == null) {
			return;
		}
		checkTimeout();
		RfFileDef file = rfClass.getFile();
		// Waived and OVM classes are not checked themselves, but their children still are, since
		// the descent below runs regardless.
		if (file != null && !project.getProjectWaivers().isPathWaived(file.getParserPath(), this) && !project.isOVMElement(rfClass)) {
			checkObjectionCalls(rfClass);
		}
		Collection<RfClass> children = rfClass.getChildren();
		if (children == null || children.isEmpty()) {
			return;
		}

		for (RfClass child : children) {
			// A class reachable along more than one path is processed only on its first visit.
			if (visited.contains(child)) {
				continue;
			}
			visited.add(child);
			checkSequenceHierarchy(child, visited);
		}
	}

	private void checkObjectionCalls(RfClass rfClass) {

		rfClass.visitHidObject(null, new IHidVisitor() {

			// Both fields hold state for the hid currently visited and are replaced on each setter
			// call; checkPhaseCall relies on them being set before visit.
			private ParserPath parserPath;
			private RfNamedElement holderScope;
			/** Avoid re-traversing parent blocks when we know the decision for each block. */
			private Map<RfNamedElement, Boolean> blockNullGuardCache = new HashMap<>();

			// Only hids resolving to one of the two objection methods are examined; everything
			// else returns true so the walk continues.
			public boolean checkPhaseCall(IHid element) {
				if (!(element instanceof RfHid)) {
					return true;
				}
				RfHid hid = (RfHid) element;
				IRfNamedElement reference = hid.getElement();
				if (!(reference instanceof RfFunction)) {
					return true;
				}
				String referenceFQN = ((RfFunction) reference).getFullName();
				if (!referenceFQN.equals(RAISE_OBJECTION_METHOD) && !referenceFQN.equals(DROP_OBJECTION_METHOD)) {
					return true;
				}
				// Without an occurrence there is no location to report, so the call is skipped.
				if (hid.getOccurrence() == null) {
					return true;
				}
				// Check if method call is in a 'if (x != null)' block
				if (holderScope instanceof RfActionBlock && isNullGuardBlock((RfActionBlock) holderScope)) {
					return true;
				}
				// The holder scope was tested above; this loop climbs the rest of the chain, so a
				// guard any number of blocks out still covers the call, e.g. a begin block nested
				// inside if (starting_phase != null).
				RfNamedElement scope = holderScope.getEnclosingScope();
				while (scope != null) {
					if (scope instanceof RfActionBlock && isNullGuardBlock((RfActionBlock) scope)) {
						return true;
					}
					scope = scope.getEnclosingScope();
				}

				// Reached only when no enclosing block is a null guard; addHits reports at the
				// stored parser path.
				addHits(parserPath, hid,
						"Method '" + referenceFQN + "' is called without checking that 'starting_phase' is not null!");
				return true;
			}

			/**
			 * Check if block is a 'if (x != null)' block
			 * @param block to be checked
			 * @return true if block is null check 
			 */
			private boolean isNullGuardBlock(RfActionBlock block) {
				// Cached answers, true or false, are reused for blocks enclosing many calls within
				// the same class visit.
				if (blockNullGuardCache.containsKey(block)) {
					return blockNullGuardCache.get(block);
				}
				// Only if and else-if blocks can guard; other blocks return false without being
				// cached, as do blocks whose condition is not an operator.
				if (!(block.isIf() || block.isElsIf())) {
					return false;
				}
				boolean nullCheckBlock = false;
				if (!(block.getConditionalBlockExpression() instanceof RfHidOperator)) {
					return false;
				}
				RfHidOperator operator = (RfHidOperator) block.getConditionalBlockExpression();
				
				if (isNullCheckOperator(operator)) {
					nullCheckBlock = true;
				}
				blockNullGuardCache.put(block, nullCheckBlock);
				return nullCheckBlock;
			}

			/**
			 * Check operand types of the operator match a != null OP. One of the operands must reference the
			 * uvm_sequence_base starting_phase field or get_starting_phase() method. The other operand must be null literal value.
			 * 
			 * @param operator to be checked
			 * @return true if the operator is a null check operator.  
			 */
			private boolean isNullCheckOperator(RfHidOperator operator) {
				// 483 is the operator type of '!='
				if (operator.getOperatorType() != 483) {
					return false;
				}
				// Only the left value and the first right value are compared; any further right
				// values are ignored.
				ListContainer<IHidObject> rhValues = operator.getRHValues();
				if (rhValues == null || rhValues.isEmpty() || operator.getLHValue() == null) {
					return false;
				}
				IHidObject firstOperand = operator.getLHValue();
				IHidObject secondOperand = rhValues.get(0);

				return isNullComparison(firstOperand, secondOperand);
			}
			
			/**
			 * @param first operand
			 * @param second operand
			 * @return true if the operands are part of an expression comparing to null this sequence's starting phase  
			 */
			private boolean isNullComparison(IHidObject firstOperand, IHidObject secondOperand) {
				// Operand order does not matter, so both starting_phase != null and null !=
				// get_starting_phase() match; the two tests are made independently.
				boolean literalNull = isLiteralNullOperand(firstOperand) || isLiteralNullOperand(secondOperand);
				boolean startingPhase = isStartingPhaseRef(firstOperand) || isStartingPhaseRef(secondOperand);
				return literalNull && startingPhase;
			}

			/**
			 * @param operand to be checked
			 * @return true if operand is a sequence's base starting phase reference
			 */
			private boolean isStartingPhaseRef(IHidObject firstOperand) {
				// An RfHidAccessArgs whose parent hid is an RfHid is replaced by that parent, and
				// the element the resulting hid resolves to decides the match.
				IHidObject hidObject = firstOperand instanceof RfHidAccessArgs && ((RfHidAccessArgs) firstOperand).getParentHid() instanceof RfHid ? (RfHid) ((RfHidAccessArgs) firstOperand).getParentHid() : firstOperand;
				if (!(hidObject instanceof RfHid)) {
					return false;
				}
				RfHid hid = (RfHid) hidObject;
				IRfNamedElement reference = hid.getElement();
				// A field must be the starting_phase member and a function must be
				// get_starting_phase; any other element, such as a local variable of the same
				// name, fails.
				if (reference instanceof RfField) {
					String referenceFQN = ((RfField) reference).getFullName();
					return referenceFQN.equals(STARTING_PHASE_FIELD);
				} else if (reference instanceof RfFunction) {
					String referenceFQN = ((RfFunction) reference).getFullName();
					return referenceFQN.equals(GET_STARTING_PHASE_METHOD);
				} else {
					return false;
				}
			}

			/**
			 * @param operand to be checked
			 * @return true if the operand is of type null literal
			 */
			private boolean isLiteralNullOperand(IHidObject element) {
				// Only implicit hids can be the null literal; any other operand type returns
				// false.
				if (!(element instanceof RfHidImplicit)) {
					return false;
				}
				RfHidImplicit implicitElement = (RfHidImplicit) element;
				return implicitElement.isLiteralNull();
			}

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.parserPath = parserPath;
			}

			@Override
			public void setHolder(IHidHolder holder) {
				// The cast assumes the holder is an RfHidHolder whose scope is an RfNamedElement;
				// that scope becomes the starting point of the guard search.
				this.holderScope = (RfNamedElement) ((RfHidHolder) holder).getScope();
			}

			@Override
			public Class<IHid> getType() {
				// visit casts each element to IHid, matching the type declared here.
				return IHid.class;
			}

			@Override
			public boolean visit(IHidObject element) {
				return checkPhaseCall((IHid) element);
			}
		});
	}
}
