/*
 * Infers a declaration type for one named signal by visiting HidOperator expressions and reading
 * the type found on the other side of the operator. Callers construct it, may call setDefaultType,
 * setOffset or setOffsetFilter, and receive a holder and parser path before visit runs
 * checkOperatorTypes. A left-side match takes its type from right values, and a right-side match
 * takes it from the left value. Concatenations and assignment patterns use the other operands,
 * with packed ranges sized by subtracting widths. Results collect in resultType, packedRange and
 * typeSuffix until buildResult wraps them.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.ELBatchUtils;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.DataTypeDimensions;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

//################################################################
//# Class TypeOperatorVisitor
//################################################################

/**
 * A visitor over HidOperator objects that resolves the type of a signal from
 * the other side of the operator.
 * 
 * 
 */
public class TypeOperatorVisitor implements IHidVisitor {

	//################################################################
	//# VARIABLES
	//################################################################

	private static final String	TYPE_INTEGER	= "integer";
	private static final String	TYPE_LOGIC		= "logic";
	private static final String	TYPE_REG		= "reg";

	private String				signalName;
	/**
	 * This stays empty until an operator settles a type. buildResult swaps in defaultType only
	 * when it is still null or empty and useDefaultType is set.
	 */
	private String				resultType		= "";
	private String				typeSuffix;

	private ParserPath			parserPath;

	private boolean				useDefaultType;

	/**
	 * This is written into resultType whenever a matching occurrence yields no resolvable type.
	 * buildResult also uses it as the fallback.
	 */
	private String				defaultType		= TYPE_INTEGER;

	private boolean				includeAssociations;

	private RfProject			project;

	/**
	 * Holds packed range text such as '[11:0]'. It is either taken from a resolved TypeName or
	 * computed by resolveOperandType, and is empty when the computed size is 1 or less.
	 */
	private String				packedRange;
	/**
	 * The occurrence span runs from offset to offset plus the name length. rangeActive limits
	 * whole operators to that span, and filterByOffset limits single occurrences to it.
	 */
	private int					offset;
	private boolean				rangeActive;
	private boolean				filterByOffset;
	/**
	 * This is null when the visitor is built for a project, which makes getScopePrefix return an
	 * empty prefix.
	 */
	private RfNamedElement		scopeElement;
	private IRfNamedElement		scope;

	//################################################################
	//# CONSTRUCTORS
	//################################################################

	public TypeOperatorVisitor(String signalName, boolean useDefaultType, boolean includeAssociations,
			RfNamedElement elem, IRfNamedElement scope) {
		this.scopeElement = elem instanceof RfProject ? null : elem;
		this.scope = scope;
		this.signalName = signalName;
		this.useDefaultType = useDefaultType;
		this.includeAssociations = includeAssociations;
		this.project = elem instanceof RfProject ? (RfProject) elem : elem.getRfProject();
	}

	//################################################################
	//# METHODS
	//################################################################

	public void setDefaultType(String type) {
		this.defaultType = type;
	}

	@Override
	public void setHolder(IHidHolder holder) {
		// The holder's scope replaces the constructor's scope only when it is non-null, so a
		// holder without a scope keeps the earlier one.
		if (holder instanceof HidHolder && ((HidHolder) holder).getScope() != null) {
			this.scope = ((HidHolder) holder).getScope();
		}
	}

	@Override
	public void setParserPath(ParserPath parser) {
		this.parserPath = parser;
	}

	/**
	 * Returns false once a type is settled for this operator and true when nothing was found.
	 * visit hands that value back unchanged.
	 */
	public boolean checkOperatorTypes(HidOperator obj) {
		Set<IHid> lhHids = obj.getLHHids(DVTQuickFixUtil.IGNORED_FLATTENING_OPTIONS);
		Set<IHid> rhHids = obj.getRHHids(DVTQuickFixUtil.IGNORED_FLATTENING_OPTIONS);

		IHidObject lhObject = obj.getLHValue();
		ListContainer<IHidObject> rhEls = obj.getRHValues();

		// When setOffset was called and no offset filter was enabled afterwards, any operator that
		// does not cover the occurrence span is passed over.
		if (rangeActive && !VlogQuickFixUtil.isOperatorInRange(obj, offset, offset + signalName.length())) {
			return true;
		}

		for (IHid lhHid : lhHids) {
			// This test concerns the operator, not lhHid. An association operator is therefore
			// skipped for every left-hand name unless includeAssociations is set.
			if (obj.hasOccurrence(HidQualifierCache.IS_ASSOCIATION_QUALIFIER) && !includeAssociations) {
				continue;
			}
			if (!lhHid.getName().equals(signalName)) {
				continue;
			}
			// at least one of the signals on the left side
			if (rhEls == null || rhEls.isEmpty()) {
				// A left-hand match with nothing on the right has no source type, so the next
				// left-hand name is tried.
				continue;
			}
			if (filterByOffset && !VlogQuickFixUtil.isOccurrenceInRange(lhHid, offset, offset + signalName.length())) {
				continue;
			}
			// Right values are tried in order. A parameter without a data type wins at once, and
			// otherwise the first resolvable value wins. Each failure resets resultType to
			// defaultType before the next value.
			for (IHidObject rhEl : rhEls) {
				// a parameter without data type on the right side
				if (resolveParamType(rhEl)) {
					return false;
				}
				TypeName tn = VlogQuickFixUtil.getInstance().resolveHidTypeName(RfTypesResolver.forProject(scope, project, 14), rhEl, scope,
						parserPath, project);
				if (tn != null) {
					String typeName = tn.getName();
					// No scope prefix is added when the scope element is a design element.
					setResultType((scopeElement instanceof IRfDesignElement ? "" : getScopePrefix(rhEl)) + typeName);
					this.packedRange = tn.getSuffix();
					this.typeSuffix = tn.getRange();
					return false;
				}
				resultType = defaultType;
			}
			// Only the first left-hand match that has right values is examined. If none of those
			// values resolved, resultType stays at defaultType.
			return true;
		}

		// Every right-side path below takes its type from the left value, so without a left value
		// there is nothing to use.
		if (lhObject == null) {
			return true;
		}
		// A concatenation that is the first right value is handled as a whole, and a type found
		// there ends the search.
		if (matchConcatenation(obj)) {
			return false;
		}
		// A concatenation operator yields no type on its own here. matchConcatenation covers
		// concatenations only when they are the first right value of another operator.
		if (obj.isVLOGConcatenation(false)) {
			return true;
		}
		boolean isAssignmentPattern = obj.isAssignmentPattern();
		boolean isDelayControl = obj.isVlogDelayControlStatement();

		//@formatter:off
		for (IHid rhHid : rhHids) {
			if (!rhHid.getName().equals(signalName)) {
				continue;
			}
			if (filterByOffset && !VlogQuickFixUtil.isOccurrenceInRange(rhHid, offset, offset + signalName.length())) {
				continue;
			}
			// In an assignment pattern, the type comes from the first other right-hand name that
			// resolves, not from the left side.
			if (isAssignmentPattern) {
				List<IHidObject> allHidObjs = new ArrayList<>(rhHids);
				if (checkOtherOperands(allHidObjs, rhHid)) {
					return false;
				}
			} else if (!isDelayControl) {
				TypeName tn = VlogQuickFixUtil.getInstance().resolveHidTypeName(RfTypesResolver.forProject(scope, project, 14), 
						lhObject, scope, parserPath, project);
				if (tn != null) {
					String typeName = tn.getName();
					packedRange = tn.getSuffix();
					typeSuffix = tn.getRange();
					setResultType(getScopePrefix(lhObject) + typeName);
					return false;
				}
			}
			// Reached when this occurrence produced no type, which includes every delay-control
			// match. The loop then moves on to the next matching right-hand name.
			resultType = defaultType;
		}
		//@formatter:on

		return true;
	}

	/**
	 * Returns true only when a type was taken from the concatenation.
	 */
	private boolean matchConcatenation(HidOperator obj) {
		IHidObject rhSide = obj.getFirstRHValue();
		boolean hidConcatenation = rhSide instanceof HidOperator && ((HidOperator) rhSide).isVLOGConcatenation(false);
		if (!hidConcatenation) {
			return false;
		}
		ListContainer<IHidObject> operands = ((HidOperator) rhSide).getRHValues();
		IHidObject lhSide = obj.getLHValue();

		// For an assignment whose target is not a queue or dynamic array, resolveOperandType sizes
		// the target's type against the concatenation's operands.
		if (obj.isAssignment() && !isQueueOrDynamicArray(lhSide)) {
			List<IHidObject> valuesList = OptimizedUtils.listContainerToList(operands, false);
			return resolveOperandType(lhSide, valuesList);
		}

		// finds the other operands of the concatenation, resolves the other
		// type and manipulates its packed range
		for (IHidObject operand : operands) {
			IHid hidOperand = HidUtils.getHidFrom(operand);

			if (hidOperand != null && hidOperand.getName().equals(signalName)) {
				if (filterByOffset && !VlogQuickFixUtil.isOccurrenceInRange(hidOperand, offset, offset + signalName.length())) {
					continue;
				}

				List<IHidObject> valuesList = OptimizedUtils.listContainerToList(operands, false);
				if (checkOtherOperands(valuesList, hidOperand)) {
					return true;
				}
			}
		}

		resultType = defaultType;
		return false;
	}

	/**
	 * Takes the type of the first operand other than subject that resolves, comparing operands by
	 * identity. A null list yields false.
	 */
	private boolean checkOtherOperands(List<IHidObject> hidObjs, IHid subject) {
		if (hidObjs == null) {
			return false;
		}
		for (IHidObject operand : hidObjs) {
			if (operand == subject) {
				continue;
			}

			TypeName tn = VlogQuickFixUtil.getInstance().resolveHidTypeName(RfTypesResolver.forProject(scope, project, 14), operand,
					scope, parserPath, project);
			if (tn != null) {
				packedRange = tn.getSuffix();
				setResultType(getScopePrefix(operand) + tn.getName());
				return true;
			}
		}
		return false;
	}

	private boolean resolveOperandType(IHidObject subject, List<IHidObject> hidObjs) {
		// Nothing is resolved unless the signal itself is among the operands, subject to the
		// offset filter.
		if (findSignalHid(hidObjs) == null) {
			return false;
		}

		// This is the size already supplied by the other operands; what remains of the target's
		// size is the signal's share.
		int otherDims = countOtherDimensions(hidObjs);

		// For a concatenated target such as '{a, b}', the element counts of its resolved names are
		// summed, and the base type comes from the first one that resolves. With a and b at 8 each
		// and another operand at 4, the size is 16 - 4 = 12 and the range is '[11:0]'.
		if (subject instanceof RfHidOperator && ((RfHidOperator) subject).isVLOGConcatenation(false)) {
			ListContainer<IHidObject> concatOps = ((RfHidOperator) subject).getRHValues();
			if (concatOps == null) {
				return false;
			}
			TypeName firstTypeName = null;
			int accumulatedSize = 0;

			for (IHidObject op : concatOps) {
				if (!(op instanceof IHid) || ((IHid) op).getElement() == null) {
					continue;
				}

				DataTypeDimensions dtd = new DataTypeDimensions(((IHid) op).getElement());
				accumulatedSize += dtd.getElementCount();

				if (firstTypeName == null) {
					firstTypeName = VlogQuickFixUtil.getInstance().resolveHidTypeName(RfTypesResolver.forProject(scope, project, 14), op,
							scope, parserPath, project);
				}
			}

			if (firstTypeName != null) {
				int size = accumulatedSize - otherDims;
				packedRange = (size > 1) ? "[" + (size - 1) + ":0]" : "";

				String tName = firstTypeName.getName();
				// Any range in the resolved name is cut off, so 'logic[7:0]' becomes 'logic' and
				// only the computed range is appended.
				if (tName.contains("[")) {
					tName = tName.substring(0, tName.indexOf("["));
				}
				setResultType(getScopePrefix(subject) + tName + (packedRange != null ? packedRange : ""));
				return true;
			}
		}

		// A single target name follows the same subtraction. An element count of 16 with 4 used by
		// other operands leaves 12, giving '[11:0]', and a result of 1 or less gives no range.
		if (subject instanceof IHid) {
			DataTypeDimensions dtd = new DataTypeDimensions(((IHid) subject).getElement());
			int size = dtd.getElementCount() - otherDims;
			packedRange = (size > 1) ? "[" + (size - 1) + ":0]" : "";
		}

		// If the target is neither a concatenation nor a name, packedRange keeps whatever value it
		// held before.
		TypeName tn = VlogQuickFixUtil.getInstance().resolveHidTypeName(RfTypesResolver.forProject(scope, project, 14), subject,
				scope, parserPath, project);

		if (tn != null) {
			String tName = tn.getName();
			if (tName.contains("[")) {
				tName = tName.substring(0, tName.indexOf("["));
			}
			setResultType(getScopePrefix(subject) + tName + (packedRange != null ? packedRange : ""));
			return true;
		}

		resultType = defaultType;
		return false;
	}

	/**
	 * Sums the element counts of all operands except the signal. Implicit names add their resolved
	 * type width, and names with no element add nothing.
	 */
	private int countOtherDimensions(List<IHidObject> hidObjs) {
		int otherDims = 0;
		for (IHidObject operand : hidObjs) {
			IHid hidOperand = HidUtils.getHidFrom(operand);
			if (hidOperand == null || hidOperand.getName().equals(signalName)) {
				continue;
			}
			if (hidOperand instanceof RfHidImplicit) {
				// An implicit operand whose type cannot be resolved adds no width.
				TypeName implicitTn = VlogQuickFixUtil.getInstance().resolveHidTypeName(RfTypesResolver.forProject(scope, project, 14),
						hidOperand, scope, parserPath, project);
				if (implicitTn != null) {
					int size = implicitTn.getWidth();
					otherDims += size;
				}
				continue;
			}
			IRfNamedElement el = hidOperand.getElement();
			if (el == null) {
				continue;
			}
			DataTypeDimensions dtd = new DataTypeDimensions(el);
			otherDims += dtd.getElementCount();
		}
		return otherDims;
	}

	private void setResultType(String typeName) {
		// In Verilog syntax, a name that starts with 'logic' has 'logic' replaced by 'reg', so
		// 'logic[3:0]' becomes 'reg[3:0]'. Other syntaxes keep the name as given.
		if (typeName.startsWith(TYPE_LOGIC)) {
			if (VlogQuickFixUtil.getInstance().isVerilogSyntax(getLanguageSyntax())) {
				typeName = typeName.replace(TYPE_LOGIC, TYPE_REG);
			}
		}
		this.resultType = typeName;
	}

	/**
	 * Returns the first operand that names the signal and passes the offset filter. It returns
	 * null for a null list or when nothing matches.
	 */
	private IHid findSignalHid(List<IHidObject> hidObjs) {
		if (hidObjs == null) {
			return null;
		}
		for (IHidObject operand : hidObjs) {
			IHid hidOperand = HidUtils.getHidFrom(operand);
			if (hidOperand == null || !hidOperand.getName().equals(signalName)) {
				continue;
			}
			if (filterByOffset && !VlogQuickFixUtil.isOccurrenceInRange(hidOperand, offset, offset + signalName.length())) {
				continue;
			}

			return hidOperand;
		}
		return null;
	}

	/**
	 * Returns true only for a Hid whose element is an associated type that is a queue or a dynamic
	 * array. Such targets skip the resizing path in matchConcatenation.
	 */
	private boolean isQueueOrDynamicArray(IHidObject lhSide) {
		if (!(lhSide instanceof Hid)) {
			return false;
		}
		IRfNamedElement el = ((Hid) lhSide).getElement();
		if (!(el instanceof RfAssociatedType)) {
			return false;
		}
		if (!((RfAssociatedType) el).isQueue() && !((RfAssociatedType) el).isDynamicArray()) {
			return false;
		}
		return true;
	}

	/**
	 * If an error exists on an operator which includes a parameter with no data
	 * type, will resolve to a logic type with the associated range of the passed
	 * parameter.
	 * 
	 * @param hidObj
	 *            the element from the right side of the operator
	 * @return <code>true</code> if the operator includes a parameters and was
	 *         resolved
	 */
	private boolean resolveParamType(IHidObject hidObj) {
		if (!(hidObj instanceof Hid)) {
			return false;
		}
		IRfNamedElement namedEl = ((Hid) hidObj).getElement();
		if (!(namedEl instanceof RfField) || !((RfField) namedEl).isParameterNoDataType()) {
			return false;
		}

		IRfDefElement defEl = namedEl.getDeclaration();
		if (defEl == null) {
			return false;
		}

		// The parameter value is resolved at the declaration's start offset. An undefined value
		// leaves packedRange empty, so the result is plain 'reg' or 'logic'.
		DVTEditor editor = project.getEditor(parserPath);
		IELParamValue paramVal = ELBatchUtils.resolveParamValueWithFallback((IRfFieldElement) namedEl,
				namedEl.getEnclosingScope(), project.getELManager(), editor, defEl.getStartOffset());

		packedRange = ELUtils.isUndefined(paramVal) ? ""
				: ((RfField) namedEl).getParamPackedDimension(paramVal);

		resultType = (VlogQuickFixUtil.getInstance().isVerilogSyntax(getLanguageSyntax()) ? TYPE_REG : TYPE_LOGIC)
				+ packedRange;

		return true;
	}

	private IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		return VlogQuickFixUtil.getInstance().getLanguageSyntax(project,
				parserPath);
	}

	/**
	 * Gets the scope string at which a target exists.
	 * 
	 * @param hidObj
	 *            the occurence expression holder
	 * @return the scope that contains a target (usually, a class name)
	 */
	public String getScopePrefix(IHidObject hidObj) {
		// An empty prefix is returned whenever the scope element, its declaration or a usable
		// associated type is missing.
		if (hidObj == null || this.scopeElement == null) {
			return "";
		}

		RfDefElement def = this.scopeElement.getDeclaration();
		if (def == null) {
			return "";
		}

		RfNamedElement namedEl = null;

		if (hidObj instanceof RfHid) {
			IRfNamedElement el = ((RfHid) hidObj).getElement();
			if (!(el instanceof RfAssociatedType)) {
				return "";
			}

			IRfNamedElement tmpAssociatedType = ((RfAssociatedType) el).getAssociatedType();
			if (!(tmpAssociatedType instanceof RfNamedElement)) {
				return "";
			}

			// Ports and list types are qualified by their enclosing scope rather than by
			// themselves.
			if (tmpAssociatedType instanceof RfPort || tmpAssociatedType instanceof RfListType) {
				namedEl = (RfNamedElement) tmpAssociatedType.getEnclosingScope();
			} else {
				namedEl = (RfNamedElement) tmpAssociatedType;
			}
		} else if (hidObj instanceof RfHidAccessArgs) {
			IRfNamedElement associatedType = ((RfHidAccessArgs) hidObj).getAssociatedType();
			if (!(associatedType instanceof RfNamedElement)) {
				return "";
			}
			namedEl = (RfNamedElement) associatedType;
		} else if (hidObj instanceof RfHidImplicit) {
			// An implicit name is looked up as a member of the scope element to find its
			// associated type.
			String implicitName = ((RfHidImplicit) hidObj).getName();
			IRfNamedElement el = this.scopeElement.semanticGetMember(implicitName, (IHid) hidObj, null,
					this.scopeElement, null, true, true, false);
			if (!(el instanceof RfAssociatedType)) {
				return "";
			}
			IRfNamedElement tmpAssociatedType = ((RfAssociatedType) el).getAssociatedType();
			if (!(tmpAssociatedType instanceof RfNamedElement)) {
				return "";
			}

			namedEl = (RfNamedElement) tmpAssociatedType;
		}

		// A specialized class is qualified through its generic class.
		if (namedEl instanceof RfSpecializedClass) {
			namedEl = ((RfSpecializedClass) namedEl).getGenericClass();
		}
		String prefix = RfBatchUtils.buildQualifiedPath(def.getNamedElement(), namedEl, false);

		if (prefix == null) {
			return "";
		}

		// A non-empty path gets '::' appended, so 'pkg' becomes 'pkg::' and can go directly before
		// a type name.
		if (!prefix.isEmpty()) {
			prefix = prefix + "::";
		}
		return prefix;
	}

	@Override
	public Class<HidOperator> getType() {
		return HidOperator.class;
	}

	//gets the resulted type name, and checks if the ${defaultType} variable 
	//is used or not (i.e. if the resulted type name is valid or not)
	public TypeName buildResult() {
		// Without useDefaultType, an unresolved result stays empty. typeSuffix and packedRange
		// stay null if no operator set them.
		if ((resultType == null || resultType.isEmpty()) && useDefaultType) {
			resultType = defaultType;
		}
		return new TypeName(resultType, typeSuffix, packedRange);
	}

	public String getPackedRange() {
		return packedRange;
	}

	public void setOffset(int offset) {
		this.offset = offset;
		this.rangeActive = true;
	}

	public void setOffsetFilter(boolean filter) {
		this.filterByOffset = filter;
		// Turning the filter on switches off the operator-level range check that setOffset
		// enabled, while turning it off leaves rangeActive unchanged. Calling setOffset afterwards
		// enables the range check again.
		this.rangeActive = rangeActive ? !filter : rangeActive;
	}

	@Override
	public boolean visit(IHidObject expr) {
		return checkOperatorTypes((HidOperator) expr);
	}
}
