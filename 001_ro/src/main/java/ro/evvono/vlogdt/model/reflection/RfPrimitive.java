/*
 * Models a primitive definition as a named design element and turns its table rows into executable
 * operators for elaboration. Default net type and timescale come from the declaration when given;
 * otherwise they are inherited once from the enclosing scope and cached. xGetExecBlocks drives the
 * translation: an initial block carries any assignment found among the primitive's operators, and
 * an always block, triggered by every port after the first, holds an if-else chain with one
 * statement per row followed by an assignment of x. Edge and transition entries lazily create
 * per-port reg fields named with a ___prev$ suffix. computeTableOperator appends nonblocking
 * assignments that copy each port into its field, and xGetLocalMembers exposes those fields. Port
 * order matters throughout: port zero is treated as the output and the rest as inputs.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidImplicitLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

/**
 * Primitive def model
 */
public class RfPrimitive extends RfNamedElement implements IELDesign, IRfDesignElement {

	private static final long	serialVersionUID	= 2;

	/**
	 * Storage behind internalGetMembers and internalSetMembers; getLocalPorts and
	 * getLocalActionBlocks select from the members by class.
	 */
	private DVTLinkedHashMap<String, RfNamedElement> fMembers;

	/**
	 * Holder of the primitive's parsed operators; both the table rows and any assignment used for
	 * the initial block are read from it.
	 */
	private RfHidHolder fHidHolder;

	/**
	 * Explicit default net type, or the value inherited and cached by getDefaultNetType; null
	 * means it is not yet known.
	 */
	private String fDefaultNetType;

	/**
	 * Explicit timescale or the one cached by getTimescale; removeDef does not reset it, so only
	 * setTimescale replaces it.
	 */
	private HidImplicit[] timescale;

	private NamesCache fNamesCache;

	// optimization members
	private transient List<RfPort> ports;
	/**
	 * Synthesized previous-value fields keyed by their ___prev$ name, filled by getPrevValueHid
	 * while rows are built; insertion order decides the order of the save-assignments and extra
	 * members. Transient like ports, so both are rebuilt on demand after deserialization.
	 */
	private transient Map<String, RfField> prevFields;
	
	/**
	 * A null defaultNetType or timescale leaves that value to be inherited lazily from the
	 * enclosing scope on first request.
	 */
	public RfPrimitive(String name, boolean hasExplicitEnding, String defaultNetType, HidImplicit[] timescale) {
		super(name, hasExplicitEnding);
		fDefaultNetType = defaultNetType;
		this.timescale = timescale;
	}
	
	@Override
	public boolean isStaticLikeAccessible() {
		return false;
	}

	@Override
	public String getDefaultNetType(IRfNamedElement context) {
		if (fDefaultNetType != null) {
			return fDefaultNetType;
		}
		// Resolution happens once: the enclosing scope is asked with this as context and the
		// answer is stored, so later parent changes are not seen until removeDef clears the field.
		// With no enclosing scope the result is wire.
		RfNamedElement parent = getEnclosingScope();
		if (parent != null) {
			this.fDefaultNetType = parent.getDefaultNetType(this);
		} else {
			this.fDefaultNetType = "wire";
		}
		return fDefaultNetType;
	}

	@Override
	public HidImplicit[] getTimescale(IRfNamedElement context) {
		if (timescale != null) {
			return timescale;
		}
		// Same lazy inheritance as the net type: the parent's timescale, else
		// RfInstanceHolder.DEFAULT_TIMESCALE, stored on first use.
		RfNamedElement parent = getEnclosingScope();
		if (parent != null) {
			this.timescale = parent.getTimescale(this);
		} else {
			this.timescale = RfInstanceHolder.DEFAULT_TIMESCALE;
		}
		return this.timescale;
	}

	@Override
	public void removeDef(IncrementalDeltaContainer deltaContainer, RfDefElement daDefElement) {
		// The net type is cleared only when no declaration survives, so a remaining one keeps its
		// cached value; the port list and previous-value fields are dropped on every removal
		// because the members they came from may have changed.
		super.removeDef(deltaContainer, daDefElement);

		if (hasNoDefs(false)) { // reset the computed default net type when there aren't any defs left
			fDefaultNetType = null;
		}
		
		// opt members reset
		this.ports = null;
		this.prevFields = null;
	}

	@Override
	public String getSignature(RfTypesResolver resolver) {
		// For a primitive named udp_and this yields primitive udp_and.
		StringBuilder sb = new StringBuilder("primitive ");
		sb.append(getName());
		return sb.toString();
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.member";
	}

	@Override
	protected final NamesCache internalGetNamesCache() {
		return fNamesCache;
	}

	@Override
	protected final void internalSetNamesCache(NamesCache cache) {
		this.fNamesCache = cache;
	}

	/**
	 * This and the prefix lookups that follow return null unconditionally, so callers must treat
	 * null as nothing found for a primitive.
	 */
	@Override
	public RfThisImplicitVariable getThisImplicitVariable(String name, int options) {
		return null;
	}

	@Override
	public List<RfField> getArgumentsWithPrefix(String startingPrefix, int options) {
		return null;
	}

	@Override
	public RfField getArgumentWithPrefix(String startingPrefix, int options) {
		return null;
	}

	@Override
	public List<RfField> getVarsWithPrefix(int lineNumber, String startingPrefix, int options) {
		return null;
	}

	@Override
	public RfField getVarWithPrefix(int lineNumber, String startingPrefix, int options) {
		return null;
	}

	@Override
	public IRfNamedElement getParameterWithPrefix(String startingPrefix, int options) {
		return null;
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
		// Action blocks are selected from the stored members by class.
		return getLocalMembers(RfActionBlock.class);
	}

	@Override
	public Collection<? extends IRfFieldElement> getLocalSignals() {
		// Ports exist but are reached through getLocalPorts, not through this query.
		return null; // the ports are not here
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstances() {
		return null; // no instances inside
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// The pattern uses MessageFormat syntax: doubled single quotes print one quote, and the
		// ####### number pattern prints the line without grouping separators.
		return "DUPLICATE_PRIMITIVE: Duplicate primitive ''{0}'', already declared\n    at line {1,number,#######} in {2}";
	}

	@Override
	public int getSemanticErrorSeverityForDuplicate() {
		return 2;
	}

	@Override
	public boolean checkEquals(Object obj) {
		// Equality is by identity only, either this object or a design element that resolves to
		// it; two primitives with the same name and table are not equal.
		if (obj == this) {
			return true;
		}
		if (obj instanceof IRfDesignElement) {
			if (((IRfDesignElement) obj).getResolvedElement() == this) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PRIMITIVE);
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String startingPrefix, int options) {
		return null;
	}

	@Override
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
		return null;
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String startingPrefix, int options) {
		return null;
	}

	@Override
	public IRfBlockElement getBlockWithPrefix(String startingPrefix, int options) {
		return null;
	}

	@Override
	public IRfNamedElement.ElementKind getKind() {
		return IRfNamedElement.ElementKind.VLOG_PRIMITIVE;
	}
	
	@Override
	public List<RfPort> getLocalPorts() {
		// Computed on first call and cached until removeDef; a null or empty lookup is replaced by
		// an immutable empty list, so the field is never null afterward and is not recomputed.
		// Member order is kept, and the table code relies on it with index zero as the output.
		if (ports == null) {
			ports = getLocalMembers(RfPort.class);
			if (ports == null || ports.isEmpty()) {
				ports = Collections.emptyList();
			}
		}
		return ports;
	}
	
	@Override
	protected final DVTLinkedHashMap<String, RfNamedElement> internalGetMembers() {
		return fMembers;
	}

	@Override
	protected final void internalSetMembers(DVTLinkedHashMap<String, RfNamedElement> members) {
		fMembers = members;
	}
	
	@Override
	protected final RfHidHolder internalGetHidHolder() {
		return fHidHolder;
	}

	@Override
	protected final void internalSetHidHolder(RfHidHolder hidHolder) {
		fHidHolder = hidHolder;
	}
	
	/**
	 * Builds the statements that evaluate the table: the head of the if-else chain, then one
	 * nonblocking save-assignment per previous-value field. For ports (q, clk, d) and a row with
	 * an edge on clk the result is the chain followed by clk___prev$ <= clk. Returns null when the
	 * holder or ports are missing, a Hid or save-assignment fails to build, or no row yields a
	 * statement.
	 */
	public Collection<HidOperator> computeTableOperator(HidOperator driveStrength, HidOperator delay) {
		// The map must be empty before the visit: the row builders refill it through
		// getPrevValueHid with the fields the rows ask for, and the loop below emits one
		// save-assignment per entry.
		prevFields = null; // reset the previous value fields
		
		IHidHolder ihidHolder = getHidHolder();
		if (ihidHolder == null) {
			return null;
		}
		
		// build the list Hid for all ports, to build the LHValues
		List<RfPort> ports = getLocalPorts(); // NOTE: keep the port order
		if (ports == null || ports.isEmpty()) {
			return null;
		}

		// One Hid per port in port order; the row builders index this list, with index zero as the
		// output.
		List<Hid> hids = new ArrayList<Hid>(ports.size());
		// Keyed by port name plus ___prev$, the same name getPrevValueHid gives each field, so
		// every field can be matched back to its port below.
		Map<String, Hid> prevHids = new HashMap<String, Hid>();
		for (IRfNamedElement piv : ports) {
			Hid portHid = STransformer.BUILDERS.buildHid(piv.getName(), piv, HidOccurrence.DUMMY_OCCURRENCE, 0);
			// A port that cannot be turned into a Hid aborts the whole build with null.
			if (portHid == null) {
				return null;
			}
			hids.add(portHid);

			// prev value access for port
			prevHids.put(piv.getName() + "___prev$", portHid);
		}

		//-- build an if-else statement for each primitive table entry, chained in table order --//
		HidEvalHidObjectUDPVisitor visitor = new HidEvalHidObjectUDPVisitor(hids, driveStrength, delay);
		// Each RfHidOperator in the holder reaches the visitor; rows become chained if-else
		// statements and edge or transition matches register previous-value fields as a side
		// effect.
		ihidHolder.visitHidObject(null, visitor);
		// getResult also attaches the trailing x assignment, so it must run after the visit has
		// finished.
		HidOperator rootOperator = visitor.getResult();
		if (rootOperator == null) {
			return null;
		}
		
		//-- build the output list --//
		if (prevFields == null || prevFields.isEmpty()) {
			// A purely level-sensitive table registers no fields, so the chain alone is returned.
			return Collections.singletonList(rootOperator);
		}
		// compose
		List<HidOperator> result = new ArrayList<HidOperator>(prevFields.size() + 1);
		// The chain is placed first so, in block order, the rows read the saved values before the
		// save-assignments refresh them.
		result.add(rootOperator);
		
		// append the assignments that save the previous port values
		HidOperatorOccurrence occurrence = HidOperatorOccurrence.DUMMY_OCCURRENCE;
		// Map order is creation order, so save-assignments follow the order in which rows first
		// referenced each port.
		for (RfField field : prevFields.values()) {
			Hid fieldHid = STransformer.BUILDERS.buildHid(field.getName(), field, HidOccurrence.DUMMY_OCCURRENCE, 0);
			if (fieldHid == null) {
				return null;
			}
			// For field clk___prev$ this returns the Hid of port clk.
			Hid original = prevHids.get(field.getName());
			HidOperator assignOp = STransformer.BUILDERS.buildOperator(fieldHid, Collections.singletonList((IHid) original), 488, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "<=", occurrence, HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER); //$NON-NLS-1$
			// A failed save-assignment drops the whole result, chain included.
			if (assignOp == null) {
				return null;
			}
			result.add(assignOp);
		}
		
		return result;
	}

	/**
	 * Builds the fallback statement output = x that ends the if-else chain. The target is the
	 * first port Hid; the delay wrapper is applied first and the drive-strength wrapper around it,
	 * so drive strength ends up outermost.
	 */
	private static HidOperator buildContinuousAssign(boolean input, List<Hid> hids, HidOperator driveStrength, HidOperator delay) {
		HidOperatorOccurrence occurrence = HidOperatorOccurrence.DUMMY_OCCURRENCE;
		if (input) {
			// assign 1'bx to the output port
			Hid input0 = hids.get(0);
			HidOperator assignOp = STransformer.BUILDERS.buildOperator(input0, Collections.singletonList((IHid) RfHidImplicit.X_BIT), 498, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=", occurrence, HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER); //$NON-NLS-1$
			// add the 'boilerplate' eval for the delay and driving strength
			if (delay != null) {
				assignOp = HidEvalCenter.INSTANCE.createDelayedContinuousAssign(delay, assignOp, occurrence);
			}
			if (driveStrength != null) {
				assignOp = HidEvalCenter.INSTANCE.createDriveStrengthContinuousAssign(driveStrength, assignOp, occurrence);
			}
			return assignOp;
		} else {
			Hid output = hids.get(0);
			HidOperator assignOp = STransformer.BUILDERS.buildOperator(output, Collections.singletonList((IHid) RfHidImplicit.X_BIT), 498, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=", occurrence, HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER); //$NON-NLS-1$
			// add the 'boilerplate' eval for the delay and driving strength
			if (delay != null) {
				assignOp = HidEvalCenter.INSTANCE.createDelayedContinuousAssign(delay, assignOp, occurrence);
			}
			if (driveStrength != null) {
				assignOp = HidEvalCenter.INSTANCE.createDriveStrengthContinuousAssign(driveStrength, assignOp, occurrence);
			}
			return assignOp;
		}
	}
	
	/**
	 * Turns one combinational row into an if statement whose body assigns the output. Row values
	 * hold the output at index zero and the inputs in reverse port order: with ports (q, a, b, c)
	 * and values [o, v1, v2, v3] the loop pairs a with v3, b with v2 and c with v1. Any-value
	 * columns are left out, and matches are joined with && nested to the left.
	 */
	private static HidOperator buildEvaluationStatement(HidOperator tableEntry, List<Hid> hids, HidOperator driveStrength, HidOperator delay, ParserPath parserPath) {
		ListContainer rhValues = tableEntry.getRHValues();
		// The row needs one value per port, output included; a mismatch is an internal error, not
		// a skipped row.
		if (rhValues == null || rhValues.size() != hids.size()) {
			throw new UnsupportedOperationException("Internal primitive evaluation exception 1"); //$NON-NLS-1$
		}
		int size = rhValues.size();
		HidOperator condition = null;
		HidOperatorOccurrence occurrence = HidOperatorOccurrence.DUMMY_OCCURRENCE;
		for (int i = size - 1; i > 0; i--) {
			Hid piv = hids.get(size - i);
			IHidObject expected = (IHidObject) rhValues.get(i);
			if(expected instanceof IRfHidImplicitLayer && ((IRfHidImplicitLayer) expected).isUDPAnyValueSymbol()) {
				continue; // just don't test this input
			}
			
			// build the equivalence operator
			HidOperator op = buildMatchOperator(piv, expected, occurrence);
			// Unknown symbol characters come back as null from the match builders and are reported
			// here.
			if (op == null) {
				throw new UnsupportedOperationException("Internal primitive evaluation exception 2"); //$NON-NLS-1$
			}
			
			// build the chain up
			if (condition == null) {
				condition = op;
			} else {
				condition = STransformer.BUILDERS.buildOperator(condition, Collections.singletonList((IHid) op), 480, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "&&", occurrence, 0); //$NON-NLS-1$
				if (condition == null) {
					throw new UnsupportedOperationException("Internal primitive evaluation exception 3"); //$NON-NLS-1$
				}
			}
		}
		Hid output = hids.get(0);
		// No current state is passed, so 0, 1 and x become bit constants and any other character
		// yields null.
		IHid value = toBitValue((IHidObject) rhValues.get(0), null);
		HidOperator assignOp = STransformer.BUILDERS.buildOperator(output, Collections.singletonList(value), 498, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=", occurrence, HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER); //$NON-NLS-1$
		// add the 'boilerplate' eval for the delay and driving strength
		if (delay != null) {
			assignOp = HidEvalCenter.INSTANCE.createDelayedContinuousAssign(delay, assignOp, occurrence);
		}
		if (driveStrength != null) {
			assignOp = HidEvalCenter.INSTANCE.createDriveStrengthContinuousAssign(driveStrength, assignOp, occurrence);
		}
		// A null assignment makes the visitor skip this row rather than fail.
		if (assignOp == null) {
			return null;
		}
		// The statement holds the condition and the assignment as operands; the visitor later
		// attaches the next row to it.
		return HidEvalCenter.INSTANCE.createStatement(null, IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id, parserPath, -1, -1, -1, null, true, condition, assignOp);
	}
	
	/**
	 * Turns one sequential row into an if statement that tests the inputs and the current output
	 * and assigns the next state. Such a row has one extra column: index zero is the next state,
	 * index one the current state and the inputs follow in reverse port order. With ports (q, clk,
	 * d) and values [n, s, v1, v2], clk pairs with v2, d with v1 and q with s.
	 */
	private static HidOperator buildTailEvaluationStatement(HidOperator tableEntry, List<Hid> hids, HidOperator driveStrength, HidOperator delay, ParserPath parserPath) {
		ListContainer rhValues = tableEntry.getRHValues();
		// One value per port plus the current-state column is required, else an internal error.
		if (rhValues == null || rhValues.size() - 1 != hids.size()) {
			throw new UnsupportedOperationException("Internal primitive evaluation exception 4"); //$NON-NLS-1$
		}
		int size = rhValues.size() - 1;
		HidOperator condition = null;
		HidOperatorOccurrence occurrence = HidOperatorOccurrence.DUMMY_OCCURRENCE;
		for (int i = size - 1; i > 0; i--) {
			Hid piv = hids.get(size - i);
			IHidObject expected = (IHidObject) rhValues.get(i + 1); // 2, 3, ..
			if(expected instanceof IRfHidImplicitLayer && ((IRfHidImplicitLayer) expected).isUDPAnyValueSymbol()) {
				continue; // just don't test this input
			}
			
			// build the equivalence matching operator
			HidOperator op = buildMatchOperator(piv, expected, occurrence);
			if (op == null) {
				throw new UnsupportedOperationException("Internal primitive evaluation exception 5"); //$NON-NLS-1$
			}
			
			// build the chain up
			if (condition == null) {
				condition = op;
			} else {
				condition = STransformer.BUILDERS.buildOperator(condition, Collections.singletonList((IHid) op), 480, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "&&", occurrence, 0); //$NON-NLS-1$
				if (condition == null) {
					throw new UnsupportedOperationException("Internal primitive evaluation exception 6"); //$NON-NLS-1$
				}
			}
		}
		
		// build the first matcher, using the output
		Hid output = hids.get(0);
		IHidObject expected = (IHidObject) rhValues.get(1); // the current state column
		boolean tooAdd = true;
		if (expected instanceof IRfHidImplicitLayer && ((IRfHidImplicitLayer) expected).isUDPAnyValueSymbol()) {
			// just don't test this input
			tooAdd = false;
		}
		if (tooAdd) {
			HidOperator outputOp = buildMatchOperator(output, expected, occurrence);
			// The output match is appended after the input matches, so the condition reads inputs
			// && current state.
			condition = STransformer.BUILDERS.buildOperator(condition, Collections.singletonList((IHid) outputOp), 480, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "&&", occurrence, 0); //$NON-NLS-1$
			if (condition == null) {
				throw new UnsupportedOperationException("Internal primitive evaluation exception 7"); //$NON-NLS-1$
			}
		}

		// the eventual output value, based on the initial output value
		IHid outputValue = toBitValue((IHidObject) rhValues.get(0), output);
		if (outputValue instanceof IRfHidImplicitLayer && ((IRfHidImplicitLayer) outputValue).isUDPNextStateNoChangeSymbol()) {
			outputValue = output; // keep the current value
		}
		
		// the body is just an assignment with a static target for this column
		HidOperator assignOp = STransformer.BUILDERS.buildOperator(output, Collections.singletonList(outputValue), 498, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "=", occurrence, HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER); //$NON-NLS-1$
		// add the 'boilerplate' eval for the delay and driving strength
		if (delay != null) {
			assignOp = HidEvalCenter.INSTANCE.createDelayedContinuousAssign(delay, assignOp, occurrence);
		}
		if (driveStrength != null) {
			assignOp = HidEvalCenter.INSTANCE.createDriveStrengthContinuousAssign(driveStrength, assignOp, occurrence);
		}
		if (assignOp == null) {
			// Unlike the combinational builder, a failed assignment here throws instead of letting
			// the row be skipped.
			throw new UnsupportedOperationException("Internal primitive evaluation exception 8"); //$NON-NLS-1$
		}
		
		// return the value composed as condition and assignment
		HidOperator result = HidEvalCenter.INSTANCE.createStatement(null, IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id, parserPath, -1, -1, -1, null, true, condition, assignOp);
		return result;
	}

	/**
	 * Chooses the matcher by column kind: a level symbol tests the input's present value, an edge
	 * symbol tests a change from the saved previous value, and a sequential edge-indicator
	 * operator tests a from and a to value. Only the first character of a symbol name is read; any
	 * other column kind throws.
	 */
	private static HidOperator buildMatchOperator(Hid userInput, IHidObject columnValue, HidOperatorOccurrence occurrence) {
		if (columnValue instanceof IRfHidImplicitLayer && ((IRfHidImplicitLayer) columnValue).isUDPLevelSymbol()) {
			// direct input symbols
			return buildBitMatch(((IRfHidImplicitLayer) columnValue).getName().charAt(0), userInput, occurrence);
		} else if (columnValue instanceof IRfHidImplicitLayer && ((IRfHidImplicitLayer) columnValue).isUDPEdgeSymbol()) {
			// edge indicator
			return buildEdgeCheck(((IRfHidImplicitLayer) columnValue).getName().charAt(0), userInput, occurrence);
		} else if (columnValue instanceof IRfHidOperatorLayer && ((IRfHidOperatorLayer) columnValue).isSequentialUdpEdgeIndicator()) {
			// output field entries for transitions
			return buildTableEntryOperator((IRfHidOperatorLayer) columnValue, userInput, occurrence);
		} else {
			throw new UnsupportedOperationException("Internal primitive evaluation exception 9"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Reads only the first character and casts without checking, so a non-implicit value fails
	 * with ClassCastException. 0, 1 and x or X map to the shared bit constants, - returns
	 * currentState as given (null when none is passed), and any other character returns null.
	 */
	private static IHid toBitValue(IHidObject expectedOutput, Hid currentState) {
		switch (((IRfHidImplicitLayer) expectedOutput).getName().charAt(0)) {
			case '0' : {
				return RfHidImplicit.ZERO_BIT;
			}
			case '1' : {
				return RfHidImplicit.ONE_BIT;
			}
			case 'X' :
			case 'x' : {
				return RfHidImplicit.X_BIT;
			}
			case '-' : {
				return currentState;
			}
		}
		return null;
	}

	/**
	 * Returns a Hid for the field holding a port's previous value, creating the field on first
	 * request. The field lives in prevFields of the port's enclosing primitive, so every row and
	 * matcher touching that port shares it; for port clk it is a reg named clk___prev$. Each call
	 * builds a new Hid, but the field is created once per name until prevFields is reset.
	 */
	private static RfHid getPrevValueHid(RfPort port) {
		// The port must sit directly in a primitive: another enclosing type fails the cast, and a
		// missing scope throws.
		RfPrimitive unt = (RfPrimitive) port.getEnclosingScope();
		if (unt == null) {
			throw new UnsupportedOperationException("Internal primitive evaluation exception 10"); //$NON-NLS-1$
		}
		if (unt.prevFields == null) {
			unt.prevFields = new LinkedHashMap<String, RfField>();
		}
		RfDefElement defElement = port.getDeclaration();
		if (defElement == null) {
			throw new UnsupportedOperationException("Internal primitive evaluation exception 11"); //$NON-NLS-1$
		}
		String piv = port.getName() + "___prev$"; //$NON-NLS-1$
		RfField prevHolder = unt.prevFields.get(piv);
		if (prevHolder == null) {
			prevHolder = new RfField(piv, false, new DataType("reg"), 1, 0, null);
			// add a def for it, reusing the port's declaration location
			prevHolder.addDeclaration(new RfFieldDef(defElement.getDefFile(), piv, defElement.getStartInfo(), defElement.getEndInfo(), null, null, defElement.isInsideEncrypted()));
			unt.prevFields.put(piv, prevHolder);
		}
		return (RfHid) STransformer.BUILDERS.buildHid(piv, prevHolder, HidOccurrence.DUMMY_OCCURRENCE, 0);
	}

	/**
	 * Builds a case-equality test of a value against a level symbol: 1, 0 and x or X test one
	 * constant, ? accepts 0, 1 or x, and b or B accepts 0 or 1, the alternatives joined with ||.
	 * === compares x as a value. Any other character returns null.
	 */
	private static HidOperator buildBitMatch(char bitVal, IHidObject userInput, HidOperatorOccurrence occurrence) {
		switch (bitVal) {
			case '1' : {
				return STransformer.BUILDERS.buildOperator(userInput, Collections.singletonList((IHid) RfHidImplicit.ONE_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
			}
			case '0' : {
				return STransformer.BUILDERS.buildOperator(userInput, Collections.singletonList((IHid) RfHidImplicit.ZERO_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
			}
			case 'x' :
			case 'X' : {
				return STransformer.BUILDERS.buildOperator(userInput, Collections.singletonList((IHid) RfHidImplicit.X_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
			}
			case '?' : { // 0 | 1 | x
				HidOperator zero = STransformer.BUILDERS.buildOperator(userInput, Collections.singletonList((IHid) RfHidImplicit.ZERO_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				HidOperator one = STransformer.BUILDERS.buildOperator(userInput, Collections.singletonList((IHid) RfHidImplicit.ONE_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				// The alternatives nest to the left: (v === 0 || v === 1) || v === x.
				zero = STransformer.BUILDERS.buildOperator(zero, Collections.singletonList((IHid) one), 481, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "||", occurrence, 0); //$NON-NLS-1$
				HidOperator xbit = STransformer.BUILDERS.buildOperator(userInput, Collections.singletonList((IHid) RfHidImplicit.X_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				zero = STransformer.BUILDERS.buildOperator(zero, Collections.singletonList((IHid) xbit), 481, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "||", occurrence, 0); //$NON-NLS-1$
				return zero;
			}
			case 'b' :
			case 'B' : { // 0 | 1
				HidOperator zero = STransformer.BUILDERS.buildOperator(userInput, Collections.singletonList((IHid) RfHidImplicit.ZERO_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				HidOperator one = STransformer.BUILDERS.buildOperator(userInput, Collections.singletonList((IHid) RfHidImplicit.ONE_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				zero = STransformer.BUILDERS.buildOperator(zero, Collections.singletonList((IHid) one), 481, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "||", occurrence, 0); //$NON-NLS-1$
				return zero;
			}
		}
		return null;
	}

	/**
	 * Builds a test of the change between a port's saved previous value and its present value. r
	 * is 0 to 1, f is 1 to 0, n adds 1 to x and x to 0 to the f case, p adds 0 to x and x to 1 to
	 * the r case, and * is any difference under !==. Previous x with present 0 matches n but not
	 * f. Other characters return null.
	 */
	private static HidOperator buildEdgeCheck(char bitVal, Hid userInput, HidOperatorOccurrence occurrence) {
		// Fetched before the switch, so the previous-value field is registered for the port
		// whatever character is passed.
		RfHid prevState = getPrevValueHid((RfPort) userInput.getElement());
		switch (bitVal) {
			case 'R' :
			case 'r' : { // 0->1
				HidOperator zero = STransformer.BUILDERS.buildOperator(prevState, Collections.singletonList((IHid) RfHidImplicit.ZERO_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				HidOperator one = STransformer.BUILDERS.buildOperator(userInput, Collections.singletonList((IHid) RfHidImplicit.ONE_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				zero = STransformer.BUILDERS.buildOperator(zero, Collections.singletonList((IHid) one), 480, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "&&", occurrence, 0); //$NON-NLS-1$
				return zero;
			}
			case 'F' :
			case 'f' : { // 1->0
				HidOperator one = STransformer.BUILDERS.buildOperator(prevState, Collections.singletonList((IHid) RfHidImplicit.ONE_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				HidOperator zero = STransformer.BUILDERS.buildOperator(userInput, Collections.singletonList((IHid) RfHidImplicit.ZERO_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				one = STransformer.BUILDERS.buildOperator(one, Collections.singletonList((IHid) zero), 480, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "&&", occurrence, 0); //$NON-NLS-1$
				return one;
			}
			case 'N' :
			case 'n' : { // 1->0 | 1->x | x->0
				// The n and p cases reuse the f and r checks by recursion; the recursive call asks
				// getPrevValueHid again and gets the same field back under a new Hid.
				HidOperator neg1 = buildEdgeCheck('f', userInput, occurrence);
				// 1->x
				HidOperator one = STransformer.BUILDERS.buildOperator(prevState, Collections.singletonList((IHid) RfHidImplicit.ONE_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				HidOperator xbit = STransformer.BUILDERS.buildOperator(userInput, Collections.singletonList((IHid) RfHidImplicit.X_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				one = STransformer.BUILDERS.buildOperator(one, Collections.singletonList((IHid) xbit), 480, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "&&", occurrence, 0); //$NON-NLS-1$
				// match the expected form
				one = STransformer.BUILDERS.buildOperator(neg1, Collections.singletonList((IHid) one), 481, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "||", occurrence, 0); //$NON-NLS-1$
				// x->0
				HidOperator zero = STransformer.BUILDERS.buildOperator(prevState, Collections.singletonList((IHid) RfHidImplicit.X_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				xbit = STransformer.BUILDERS.buildOperator(userInput, Collections.singletonList((IHid) RfHidImplicit.ZERO_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				zero = STransformer.BUILDERS.buildOperator(zero, Collections.singletonList((IHid) xbit), 480, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "&&", occurrence, 0); //$NON-NLS-1$
				// match the expected form
				zero = STransformer.BUILDERS.buildOperator(one, Collections.singletonList((IHid) zero), 481, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "||", occurrence, 0); //$NON-NLS-1$
				return zero;
			}
			case 'P' :
			case 'p' : { // 0->1 | 0->x | x->1
				HidOperator neg1 = buildEdgeCheck('r', userInput, occurrence);
				// 0->x
				HidOperator zero = STransformer.BUILDERS.buildOperator(prevState, Collections.singletonList((IHid) RfHidImplicit.ZERO_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				HidOperator xbit = STransformer.BUILDERS.buildOperator(userInput, Collections.singletonList((IHid) RfHidImplicit.X_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				zero = STransformer.BUILDERS.buildOperator(zero, Collections.singletonList((IHid) xbit), 480, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "&&", occurrence, 0); //$NON-NLS-1$
				// match the expected form
				zero = STransformer.BUILDERS.buildOperator(neg1, Collections.singletonList((IHid) zero), 481, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "||", occurrence, 0); //$NON-NLS-1$
				// x->1
				HidOperator one = STransformer.BUILDERS.buildOperator(prevState, Collections.singletonList((IHid) RfHidImplicit.X_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				xbit = STransformer.BUILDERS.buildOperator(userInput, Collections.singletonList((IHid) RfHidImplicit.ONE_BIT), 484, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "===", occurrence, 0); //$NON-NLS-1$
				one = STransformer.BUILDERS.buildOperator(one, Collections.singletonList((IHid) xbit), 480, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "&&", occurrence, 0); //$NON-NLS-1$
				one = STransformer.BUILDERS.buildOperator(zero, Collections.singletonList((IHid) one), 481, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "||", occurrence, 0); //$NON-NLS-1$
				return one;
			}
			case '*' : { // any edge
				return STransformer.BUILDERS.buildOperator(prevState, Collections.singletonList((IHid) userInput), 485, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "!==", occurrence, 0); //$NON-NLS-1$
			}
		}
		return null;
	}

	/**
	 * Matches a transition entry giving a from value v1 and a to value v2 for one input. Both come
	 * from a binary operator whose two sides are level symbols, or from one implicit symbol whose
	 * name is exactly two characters; anything else throws. For ?? any change suffices; ?1 gives
	 * prev !== in && in === 1; 0? gives prev !== in && prev === 0; 01 gives prev === 0 && in === 1
	 * with no separate change test.
	 */
	private static HidOperator buildTableEntryOperator(IRfHidOperatorLayer columnValue, Hid userInput, HidOperatorOccurrence occurrence) {
		char v1 = 0, v2 = 0;
		if(columnValue.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
			IHidObject lh = columnValue.getLHValue();
			IHidObject rh = columnValue.getFirstRHValue();
			if(lh instanceof IRfHidImplicitLayer && ((IRfHidImplicitLayer) lh).isUDPLevelSymbol() && rh instanceof IRfHidImplicitLayer && ((IRfHidImplicitLayer) rh).isUDPLevelSymbol()) {
				v1 = ((IRfHidImplicitLayer) lh).getName().charAt(0);
				v2 = ((IRfHidImplicitLayer) rh).getName().charAt(0);
			}
		} else {
			IHidObject lh = columnValue.getLHValue(); // for the first value
			if(lh instanceof IRfHidImplicitLayer) {
				String data = ((IRfHidImplicitLayer) lh).getName(); // value change values
				if(data.length() == 2) {
					v1 = data.charAt(0);
					v2 = data.charAt(1);
				}
			}
		}
		if(v1 == 0 || v2 == 0) {
			throw new UnsupportedOperationException("Internal primitive evaluation exception 12"); //$NON-NLS-1$
		}
		// build the edge
		HidOperator result = buildEdgeCheck('*', userInput, occurrence);
		// additional checks
		if(v1 == '?' && v2 == '?') {
			return result; // just checking for an edge is enough
		}
		HidOperator opLHValue = buildBitMatch(v2, userInput, occurrence);
		if(v1 == '?') {
			return STransformer.BUILDERS.buildOperator(result, Collections.singletonList((IHid) opLHValue), 480, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "&&", occurrence, 0); //$NON-NLS-1$
		} else {
			// match the previous value against the first symbol
			HidOperator opRHValue = buildBitMatch(v1, (IHidObject) getPrevValueHid((RfPort) userInput.getElement()), occurrence);
			if(v2 == '?') {
				return STransformer.BUILDERS.buildOperator(result, Collections.singletonList((IHid) opRHValue), 480, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "&&", occurrence, 0); //$NON-NLS-1$
			} else {
				return STransformer.BUILDERS.buildOperator(opRHValue, Collections.singletonList((IHid) opLHValue), 480, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "&&", occurrence, 0); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Walks the holder's operators and returns the last complete assignment visited, or null with
	 * no holder or no match. The one-element array lets the anonymous visitor write its result
	 * back; returning true keeps the walk going, so a later assignment replaces an earlier one.
	 */
	private HidOperator findAssignmentOperator() {
		IHidHolder holder = getHidHolder();
		if(holder == null) {
			return null;
		}
		final HidOperator[] d = new HidOperator[1];
		holder.visitHidObject(null, new HidOperatorVisitor(new HidOperatorQualifier[0], true) {
			@Override
			public boolean visit(HidOperator operator) {
				if(!operator.isComplete()) {
					return true; // continue anyway
				}
				if(operator.isAssignment()) {
					d[0] = operator;
				}
				return true;
			}
		});
		return d[0];
	}
	
	// native elaboration primitive methods
	
	@Override
	public boolean xIsPrimitive() {
		return true;
	}

	/**
	 * Adds the synthesized previous-value fields after the inherited members. They appear only
	 * after a table build registered them and removeDef has not cleared them since; otherwise the
	 * inherited collection is returned as is.
	 */
	@Override
	public Collection<? extends IRfNamedElement> xGetLocalMembers() {
		Collection<? extends IRfNamedElement> osm = super.xGetLocalMembers();
		if(prevFields == null || prevFields.isEmpty()) {
			return osm;
		}
		List<IRfNamedElement> ret = new ArrayList<IRfNamedElement>(osm.size() + prevFields.size());
		ret.addAll(osm);
		for (RfField field : prevFields.values()) {
			ret.add(field);
		}
		return ret;
	}
	
	/**
	 * Produces at most two blocks: an initial block for an assignment found among the operators
	 * and an always block for the table. Returns null when isContinuousAssign is set or the
	 * declaration or its parser path is missing, and a list with only the initial block, or none,
	 * when the table yields no statements. Both names are @, the parser path, @ and an offset: the
	 * assignment's offset for the initial block, the declaration's start offset for the always
	 * block.
	 */
	@Override
	public List<IRfActionBlockElement> xGetExecBlocks(HidOperator driveStrength, HidOperator delay, boolean isContinuousAssign, XInstValueHolder instanceHolder, IHidEvaluationGuardian guardian) {
		if(isContinuousAssign) {
			return null;
		}
		RfDefElement def = getDeclaration();
		if(def == null) {
			return null;
		}
		ParserPath encClauseParserPath = def.getParserPath();
		if(encClauseParserPath == null) {
			return null;
		}
		
		List<IRfActionBlockElement> ret = new ArrayList<IRfActionBlockElement>(2);

		// Every operator request below carries this flag, so the generated operators share the
		// holder's encrypted status.
		boolean encrypted = getHidHolder() != null && getHidHolder().isInsideEncrypted();

		HidOperator contAssign = findAssignmentOperator();
		if(contAssign != null) {
			// build an initial node to push the assignment initialization in the model
			HidOperatorOccurrence occurrence = contAssign.getOccurrence();
			String packedName = new StringBuilder().append("@").append(encClauseParserPath).append('@').append(occurrence.getOffset()).toString();
			// The initial block's declaration is a zero-length span at the primitive's start.
			LineInfo bodyStartEnd = new LineInfo(def.getStartLine(), def.getStartOffset(), def.getStartVirtualOffset());
			RfActionBlock initialBlock = new RfNamedActionBlock(packedName, false, IRfActionBlockElement.BlockQualifier.INITIAL.value(), this, null, 0, false);
			initialBlock.addDeclaration(new RfActionBlockDef(def.getDefFile(), packedName, bodyStartEnd, bodyStartEnd, null, null, def.isInsideEncrypted()));
			// Called for its effect, so the block has a holder before addOperator stores into it.
			initialBlock.getOrCreateHidHolder();
			ret.add(initialBlock);
			
			initialBlock.addOperator(IHidHolderConstants.OperatorRequest.of(contAssign, encClauseParserPath, occurrence, encrypted));
		}
		
		// The table build also refills prevFields, so xGetLocalMembers reflects this call's fields
		// afterward.
		Collection<HidOperator> output = computeTableOperator(driveStrength, delay);
		if(output == null || output.isEmpty()) {
			return ret;
		}
		String packedName = new StringBuilder().append("@").append(encClauseParserPath).append('@').append(def.getStartOffset()).toString();
		
		// always block that evaluates the primitive table
		RfActionBlock block = new RfNamedActionBlock(packedName, false, IRfActionBlockElement.BlockQualifier.ALWAYS.value(), this, null, 0, true);

		// The always block's span starts one line and one offset past the declaration start,
		// keeping the virtual offset unchanged.
		LineInfo bodyStartEnd = new LineInfo(def.getStartLine() + 1, def.getStartOffset() + 1, def.getStartVirtualOffset());
		block.addDeclaration(new RfActionBlockDef(def.getDefFile(), packedName, bodyStartEnd, bodyStartEnd, null, null, def.isInsideEncrypted()));
		block.getOrCreateHidHolder();
		ret.add(block);

		//-- add the input ports as event control --//
		HidOperator eventControlExpression = buildEventControlOperator();
		// The event control is added before the table statements so it heads the block.
		if(eventControlExpression != null) {
			block.addOperator(IHidHolderConstants.OperatorRequest.of(eventControlExpression, encClauseParserPath, eventControlExpression.getOccurrence(), encrypted));
		}

		//-- add all operators in a 'sequential' manner, e.g. as in source order --//
		for (HidOperator op : output) {
			block.addOperator(IHidHolderConstants.OperatorRequest.of(op, encClauseParserPath, op.getOccurrence(), encrypted));
		}
		
		return ret;
	}
	
	/**
	 * Builds an event control over every port after the first, since port zero is the output.
	 * Ports (q, a, b) give @ over the comma list of a and b; ports (q, clk) give @ over clk
	 * directly with no list. Returns null when there are no ports or a Hid or the list cannot be
	 * built.
	 */
	private HidOperator buildEventControlOperator() {
		List<RfPort> ports = getLocalPorts();
		if(ports == null || ports.isEmpty()) {
			return null;
		}
		List<Hid> hids = new ArrayList<Hid>(ports.size());
		for (int i = 1; i < ports.size(); i++) {
			IRfNamedElement piv = ports.get(i);
			Hid portHid = STransformer.BUILDERS.buildHid(piv.getName(), piv, HidOccurrence.DUMMY_OCCURRENCE, 0);
			if (portHid == null) {
				return null;
			}
			hids.add(portHid);
		}
		
		// build the comma separated list
		HidOperatorOccurrence occurrence = HidOperatorOccurrence.DUMMY_OCCURRENCE;
		IHidObject listOp;
		if(hids.size() == 1) {
			listOp = hids.iterator().next(); // this could be directly used as event control continuation part
		} else {
			listOp = STransformer.makeStandInOperator(STransformer.makeStandInImplicit(",", IHidImplicitConstants.ImplicitType.VARIADIC_LIMIT.id), hids, 459, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR, ",", occurrence, 0); //$NON-NLS-1$
			if(listOp == null) {
				return null;
			}
		}
		
		// build the at operator
		return STransformer.makeStandInOperator(listOp, Collections.<Hid>emptyList(), 496, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "@", occurrence, HidQualifierCache.IS_EVENT_CONTROL_QUALIFIER); //$NON-NLS-1$
	}

	/**
	 * Replaces the explicit or cached timescale; null makes the next getTimescale inherit again.
	 */
	public void setTimescale(HidImplicit[] timescale) {
		this.timescale = timescale;
	}
	
	/**
	 * Visitor that chains the primitive table entries into evaluation statements
	 */
	private static class HidEvalHidObjectUDPVisitor implements IHidVisitor {

		/**
		 * Port Hids in port order, shared with computeTableOperator; index zero is the output.
		 */
		private List<Hid> hids;
		/**
		 * Last statement in the chain; each new row and the final x assignment are attached to it.
		 */
		private HidOperator tailOperator;
		/**
		 * First statement, returned as the root of the whole chain.
		 */
		private HidOperator headOperator;
		/**
		 * Set once any sequential row is seen and passed to buildContinuousAssign as its flag.
		 */
		private boolean hasDelayedEvaluation;
		/**
		 * Supplied through setParserPath and given to every statement the row builders create.
		 */
		private ParserPath parserPath;
		/**
		 * Ensures the trailing x assignment is attached only once, even when getResult is called
		 * repeatedly.
		 */
		private boolean resultBuilt;
		private HidOperator driveStrength;
		private HidOperator delay;

		public HidEvalHidObjectUDPVisitor(List<Hid> hids, HidOperator driveStrength, HidOperator delay) {
			this.hids = hids;
			this.driveStrength = driveStrength;
			this.delay = delay;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		/**
		 * Incomplete operators and assignments are skipped, so only table rows reach the builders;
		 * an assignment is picked up separately by findAssignmentOperator. Combinational and
		 * sequential rows use their own builders and any other complete operator throws. Rows link
		 * in visit order: R1 gets R2 attached, then R2 gets R3.
		 */
		public boolean visitOperator(RfHidOperator operator) {
			if(!operator.isComplete()) {
				return true; // just don't care for the moment
			}
			if(operator.isAssignment()) {
				return true; // assignments are not table entries
			}
			HidOperator evalHid = null;
			if(operator.isCombinationalUdpEntry()) {
				evalHid = buildEvaluationStatement(operator, hids, driveStrength, delay, parserPath);
			} else if(operator.isSequentialUdpEntry()) {
				evalHid = buildTailEvaluationStatement(operator, hids, driveStrength, delay, parserPath);
				hasDelayedEvaluation = true;
			} else {
				throw new UnsupportedOperationException();
			}
			// A null statement skips the row without breaking the chain.
			if(evalHid == null) {
				return true;
			}
			
			// append/link the statement
			if(tailOperator == null) {
				tailOperator = evalHid;
				headOperator = evalHid;
			} else {
				// The new statement becomes a further operand of the previous if-else, forming its
				// else part.
				tailOperator.addRHValue(evalHid, false);
				tailOperator = evalHid;
			}
			return true;
		}
		
		/**
		 * Returns null when no row produced a statement; otherwise attaches output = x after the
		 * last row and returns the head, so rows R1 and R2 become if R1 else if R2 else output =
		 * x.
		 */
		public HidOperator getResult() {
			if(headOperator == null) {
				return null;
			}
			
			// append the default 1'bx assignment
			if(!resultBuilt) {
				resultBuilt = true;
				HidOperator assignOp = buildContinuousAssign(hasDelayedEvaluation, hids, driveStrength, delay);
				tailOperator.addRHValue(assignOp, false);
			}
			
			return headOperator;
		}
		
		/**
		 * Declares RfHidOperator as the visited type; visit relies on this when it casts without
		 * checking.
		 */
		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject operator) {
			return visitOperator((RfHidOperator) operator);
		}
	}
	
}
