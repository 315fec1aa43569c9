/*
 * Models one declared data element of the reflection model: a field, variable, net, argument,
 * parameter, type parameter, enum literal, genvar, instance, branch, covergroup or coverpoint,
 * with the variety selected by the kind code in fKind. Construction and init store a copied data
 * type, kind, qualifiers, initial value text and initial-value operator; removeDef undoes one
 * declaration during incremental rebuilds. Most queries start from getDataType() or
 * getEnclosingScope() and resolve types through an RfTypesResolver. Those results feed tooltip
 * signatures, outline images, duplicate diagnostics, netlist diagram labels and waveform viewer
 * descriptors. Several derived answers are cached in byte fields that removeDef and deepClean
 * reset, so those caches must be cleared whenever declarations change.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.diagrams.netlist.model.NLPortLabelOptions;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipInformationUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.waveviewer.AbstractDVTWaveformSignalRfInfo;
import ro.evvono.dvt.ui.waveviewer.DVTWaveformArraySignalRfInfo;
import ro.evvono.dvt.ui.waveviewer.DVTWaveformSignalRfInfo;
import ro.evvono.dvt.ui.waveviewer.ElementRange;
import ro.evvono.dvt.ui.waveviewer.WaveViewerSignalType;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.dvt.utils.VlogShortrealNumber;
import ro.evvono.vlogdt.model.reflection.ams.RfDiscipline;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.new_engine.SearchMatchKindsWrapper;

/**
 * Field reflection class, containing {@link DataType}
 *
 */
public class RfField extends RfAssociatedType implements Cloneable, IRfFieldElement {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 3l;

	/** The Constant DVT_UNDEFINED_MACRO_PREFIX_CHAR. */
	public static final char DVT_UNDEFINED_MACRO_PREFIX_CHAR = '`';

	/** Suffix for undefined net scalar types */
	private static final String NA_BITS_SUFFIX = " : N/A bits";

	/** Suffix for net scalar types */
	private static final String BIT_SUFFIX = " bit";

	/** Suffix for net scalar types */
	private static final String BITS_SUFFIX = " bits";

	/** The Constant LABEL_SEPARATOR. */
	private static final String LABEL_SEPARATOR = " : ";

	/** The Constant DIMENSION_SEPARATOR. */
	private static final String DIMENSION_SEPARATOR = " x ";

	/** Cached state: not computed yet */
	private static final byte STATE_NOT_COMPUTED = 0;

	/** Cached state: false */
	private static final byte STATE_FALSE = 1;

	/** Cached state: true */
	private static final byte STATE_TRUE = 2;

	/**
	 *
	 * ParameterKind - possible parameter kinds
	 *
	 */
	public static class ParameterKind {
		/**
		 * NONE is the value for elements that are not parameters, and deepClean resets to it;
		 * getKeyword has no keyword for it.
		 */
		public static final byte NONE = 0;
		public static final byte REGULAR = 1;
		public static final byte DYNAMIC = 2;
		public static final byte LOCAL = 3;
		public static final byte SPEC = 4;
		public static final byte ALIAS = 5;

		/**
		 * Maps a parameter kind to its declaration keyword for display, for example LOCAL to
		 * "localparam"; callers test for NONE first and fall back to "parameter" or "enum"
		 * themselves.
		 */
		public static String getKeyword(int kind) {
			switch (kind) {
			case ParameterKind.REGULAR:
				return "parameter";
			case ParameterKind.DYNAMIC:
				return "dynamicparam";
			case ParameterKind.LOCAL:
				return "localparam";
			case ParameterKind.SPEC:
				return "specparam";
			case ParameterKind.ALIAS:
				return "aliasparam";
			}
			// Reached for NONE and for any value outside the five listed kinds.
			return null;
		}

	}

	/** Kind of RfField. */
	private short fKind = 1;

	/**
	 * Kind of parameter, see {@link ParameterKind}
	 */
	private byte fParameterKind;

	/**
	 * The parametric dependency value of initial value expression
	 */
	private byte fInitialValueParametricDependencyValue;

	/**
	 * Cache used to avoid repeated evaluation of hasInitialValueWithHierarchyPathReferences().
	 * 0 - unknown
	 * 1 - false
	 * 2 - true
	 */
	private byte fInitialValueWithHierarchyPathReferencesValue;

	/**
	 * Cache used to avoid repeated evaluation of hasUserDefinedNetType() for variables.
	 * 0 - unknown
	 * 1 - false
	 * 2 - true
	 */
	private transient byte netTypeState;

	/**
	 * If is a parameter then this property could be used to indicate if is part of the parameter port list
	 */
	private boolean fIsInParameterPortList;

	/** Initial value. */
	private String fInitialValueStr;

	/**
	 * Initial value operator
	 */
	private RfHidOperator fInitialValueOperator;

	/**
	 * Set only through setHidden and not carried over by the copy constructor, so a clone starts
	 * visible.
	 */
	private boolean fIsHidden;

	/**
	 * Constructor
	 *
	 * @param name_
	 * name
	 * @param isEscaped_
	 * true if the name is an escaped identifier.
	 * @param type_
	 * the data type
	 * @param kind_
	 * the int representing the {@link #fKind}
	 * @param qualifier_
	 * Qualifiers bit vector
	 * @param initialValueStr_
	 * Initial value string
	 */
	public RfField(String name_, boolean isEscaped_, DataType type_, int kind_, int qualifier_, String initialValueStr_) {
		// The data type is not passed to super; it is copied into fDataType below, so this field
		// never shares a DataType instance with the caller.
		super(name_, isEscaped_, null);
		if (type_ != null) {
			// With a null type, fDataType keeps whatever the superclass left, and callers then see
			// getDataType() return that value.
			fDataType = type_.copy();
		}
		fKind = (short) kind_;
		fIsInParameterPortList = false;
		fInitialValueStr = initialValueStr_;
		fInitialValueParametricDependencyValue = 0;
		setQualifiers(qualifier_);
	}

	/**
	 * Constructor
	 *
	 * @param name_
	 * name
	 * @param isEscaped_
	 * true if the name is an escaped identifier.
	 * @param type_
	 * the data type
	 * @param kind_
	 * the int representing the {@link #fKind}
	 * @param qualifier_
	 * Qualifiers bit vector
	 * @param initialValueStr_
	 * Initial value string
	 * @param isInParameterPortList_
	 * True if the parameter was declared in a parameter port list
	 * @param fParameterKind_
	 * Parameter kind
	 */
	public RfField(String name_, boolean isEscaped_, DataType type_, int kind_, int qualifier_, String initialValueStr_,
			boolean isInParameterPortList_, byte fParameterKind_, RfHidOperator initVal) {
		// Delegates the common state first, then adds the parameter-only attributes and the parsed
		// initial-value operator, which the shorter constructor leaves null.
		this(name_, isEscaped_, type_, kind_, qualifier_, initialValueStr_);
		fParameterKind = fParameterKind_;
		fIsInParameterPortList = isInParameterPortList_;
		fInitialValueOperator = initVal;
	}

	/**
	 * Copy constructor
	 *
	 * @param ori_
	 * {@link RfField}
	 */
	public RfField(RfField ori_) {
		// The name and escaped flag are taken from the source, but the data type is deep-copied
		// below while the hid holder and initial-value operator are shared by reference with the
		// source.
		super(ori_.getName(), ori_.isEscaped(), null);
		// Copies the scalar state and the cached hierarchy-reference answer; fIsHidden and
		// netTypeState are not copied and start at their defaults.
		setHidHolder(ori_.getHidHolder());

		DataType dt_ = ori_.getDataType();
		if (dt_ != null) {
			fDataType = dt_.copy();
		}
		fKind = ori_.fKind;
		fParameterKind = ori_.fParameterKind;
		fIsInParameterPortList = ori_.fIsInParameterPortList;
		fInitialValueStr = ori_.fInitialValueStr;
		fInitialValueParametricDependencyValue = ori_.fInitialValueParametricDependencyValue;
		fInitialValueWithHierarchyPathReferencesValue = ori_.fInitialValueWithHierarchyPathReferencesValue;
		fInitialValueOperator = ori_.fInitialValueOperator;
		setQualifiers(ori_.getQualifiers());
	}

	/**
	 * Initialize an existing field with a new parameters
	 *
	 * @param type_
	 * the
	 * {@link DataType}
	 * @param kind_
	 * the int representing the {@link #fKind}
	 * @param qualifier_
	 * Qualifiers bit vector
	 * @param defVal_
	 * Init value from declaration
	 */
	public void init(DataType type_, int kind_, int qualifier_, String defVal_, RfHidOperator finitialValueOperator_) {
		// Re-initialises the field when another declaration of the same element is parsed, merging
		// with the current state rather than replacing it.
		super.init(null);

		// The first declaration supplies a copy of the type; later ones are merged into the
		// existing type with combineWithAnother, which splitWithAnother in removeDef takes apart
		// again.
		if (fDataType == null) {
			if (type_ != null) {
				fDataType = type_.copy();
			}
		} else {
			fDataType.combineWithAnother(type_);
		}
		fKind = (short) kind_;
		// A null new initial value keeps the old text only while other declarations remain
		// (hasNoDefs(true) false); with no remaining declarations the null is stored, clearing the
		// value.
		fInitialValueStr = defVal_ == null && !hasNoDefs(true) ? fInitialValueStr : defVal_;
		fInitialValueOperator = finitialValueOperator_;
		fInitialValueParametricDependencyValue = 0;
		// Qualifiers accumulate across declarations by OR-ing bits; removeDef is what clears them
		// again.
		setQualifiers(getQualifiers() | qualifier_);
	}

	/**
	 * Initialize an existing field with a new parameters
	 *
	 * @param type_
	 * the
	 * {@link DataType}
	 * @param kind_
	 * the int representing the {@link #fKind}
	 * @param qualifier_
	 * Qualifiers bit vector
	 * @param defVal_
	 * Init value from declaration
	 * @param isInParameterPortList_
	 * True if the parameter was declared in a parameter port list
	 * @param fParameterKind_
	 * Parameter kind
	 */
	public void init(DataType type_, int kind_, int qualifier_, String defVal_, boolean isInParameterPortList_,
			byte fParameterKind_, RfHidOperator finitialValueOperator_) {
		// Runs the general merge first so its reset of the dependency value and qualifier merge
		// happen before the parameter attributes are overwritten.
		init(type_, kind_, qualifier_, defVal_, finitialValueOperator_);
		fIsInParameterPortList = isInParameterPortList_;
		fParameterKind = fParameterKind_;
		fIsInParameterPortList =
				isInParameterPortList_;
	}

	/**
	 * Builds a ConfigInfo bound to the given width-check context and resolves this scope's local
	 * hids and then its hid operators in that order; unused-tracking follows the manager's hid
	 * evaluation switch and forced rebuild follows its operator evaluation switch.
	 */
	private static void configureHidResolution(
			RfNamedElement hidResHolder_, ELWidthCheckContext context_,
			ELManager manager_) {
		IRfSingleLangProject dvtProj_ = manager_.getVlogProject();
		ConfigInfo configInfo_ = new ConfigInfo(
				false, dvtProj_,
				hidResHolder_.getEnclosingLibrary(), false,
				dvtProj_.getToolCompat());
		configInfo_.setWidthCheckContext(context_);
		configInfo_.setUnusedTracking(manager_
				.isHidEvaluationEnabled());
		configInfo_.setForceRebuild(manager_
				.isOperatorEvaluationEnabled());
		hidResHolder_.resolveLocalHids(configInfo_, true);
		hidResHolder_.resolveLocalHidOperators(configInfo_, true);
	}

	/**
	 * Re-resolves the hids and operators of the enclosing scope after an incremental change. Each
	 * specialization key gets its own width-check context, so resolution runs once per
	 * specialization; with a null or empty map a single common context is built from the
	 * normalized parameter values of hHolder_.
	 */
	@Override
	public void resolveHidsAndOperatorsAtIncremental(
			ELManager specializationManager_, IRfNamedElement hHolder_,
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specializations_) {
		RfNamedElement hidResHolder_ = getEnclosingScope();
		if (specializations_ != null && !specializations_.isEmpty()) {
			for (ELSpecializationWrapper specialization_ : specializations_
					.keySet()) {
				configureHidResolution(
						hidResHolder_, specialization_
								.getWidthCheckContext(
										specializationManager_),
						specializationManager_);
			}
		} else {
			// The empty list passed here is the context's second input, so the common context is
			// built from parameter values alone.
			ELWidthCheckContext context_ = ELWidthCheckContext
					.ofCommon(
							ELUtils.normalizeValues(
									specializationManager_
											.getParamValues(hHolder_)),
							Collections.emptyList(),
							specializationManager_);
			configureHidResolution(
					hidResHolder_, context_,
					specializationManager_);
		}
	}

	/**
	 * Removes one declaration of this element during an incremental update and records, in the
	 * delta container, the state needed by later consumers before it is altered.
	 */
	@Override
	public void removeDef(IncrementalDeltaContainer container,
			RfDefElement remove_) {
		// Extern function arguments are tracked only once per container: an element already in
		// relatedElements skips this block on later calls.
		if (container != null && !container.relatedElements.contains(this)) {
			RfDefElement parent_ = (remove_ instanceof RfFieldDef) ?
					((RfFieldDef) remove_).getParentDef() :
					null;
			RfNamedElement enclosing_ = parent_ != null ? parent_.getNamedElement() : null;
			// Track the arguments of extern functions
			if (container != null
					&& parent_ instanceof RfFunctionDef && enclosing_ != null &&
					enclosing_.isExtern()) {
				// An argument is flagged as referenced unless it has exactly two declarations at
				// this point.
				if (isArgument() && getDeclarations().size() != 2)
					container.referencedElements.add(this);
				container.relatedElements.add(this);
			}
		}

		// The superclass removal runs before the snapshots below, so they record the state as seen
		// after super.removeDef but before this method splits the data type and clears qualifiers.
		super.removeDef(container, remove_);

		// A non-zero parser-qualifier value is both recorded in the container and the trigger for
		// clearing qualifiers further down.
		int fieldSize = getParserQualifiers();
		if (container != null && !(this instanceof RfCoverpoint)) {
			// Only the first snapshot per field is kept, because of the containsKey checks, so
			// repeated removals in one delta keep the earliest data type and size; coverpoints are
			// never recorded.
			if (fDataType != null && !container.fieldDataTypes.containsKey(this)) {
				container.fieldDataTypes.put(this, fDataType.copy());
			}

			if (fieldSize != 0 && !container.fieldSizes.containsKey(this)) {
				container.fieldSizes.put(this, fieldSize);
			}
		}

		// Removes this declaration's contribution from a merged data type, the counterpart of
		// combineWithAnother in init, when the declaration allows splitting.
		if (fDataType != null && (remove_ instanceof RfFieldDef)
				&& (((RfFieldDef) remove_).allowDataTypeSplit())) {
			fDataType.splitWithAnother(
					remove_.getDataType(this),
					remove_.getParserPath());
		}
		// Implicit signals keep their qualifiers because nothing re-adds them through init.
		if (fieldSize != 0 && !isImplicitSignal()) {
			setQualifiers(0);
		}

		// Array-method items rebuild their members from declarations, so the member map is emptied
		// rather than left stale.
		if (isArrayMethodItem()) {
			DVTLinkedHashMap members_ = internalGetMembers();
			if (members_ != null) {
				members_.clear();
			}
		}

		// The net-type cache depends on the declarations just changed, so it is forced back to
		// "not computed".
		netTypeState = 0;
	}

	/**
	 * Reports whether the parsed initial value refers to a hierarchical path, cached as 0 unknown,
	 * 1 false, 2 true. Only parameters inside an instance holder or generate block with an initial
	 * value expression are actually inspected; everything else caches false.
	 */
	@Override
	public boolean hasInitialValueWithHierarchyPathReferences() {
		// Fast path without locking once the answer is cached.
		if (fInitialValueWithHierarchyPathReferencesValue > 0) {
			return fInitialValueWithHierarchyPathReferencesValue == 2;
		}

		// The second check inside the lock keeps two threads from both evaluating the expression;
		// the first to enter stores the result.
		synchronized (this) {
			if (fInitialValueWithHierarchyPathReferencesValue > 0) {
				return fInitialValueWithHierarchyPathReferencesValue == 2;
			}

			// A field outside such scopes, or without an operator-backed initial expression, is
			// stored as 1 so later calls return false immediately.
			RfNamedElement containingElement_ = getEnclosingScope();
			IHidObject initialValue_ = getInitialValueExpression();
			if (initialValue_ != null && isAnyParameter() &&
					(containingElement_ instanceof RfInstanceHolder
							|| containingElement_ instanceof RfGenerateBlock)) {
				boolean hasHierarchyPathReferences_ = initialValue_.hasHierarchyPathReferences();
				fInitialValueWithHierarchyPathReferencesValue = hasHierarchyPathReferences_ ? (byte) 2 : (byte) 1;
				return hasHierarchyPathReferences_;
			}

			fInitialValueWithHierarchyPathReferencesValue = 1;
			return false;
		}
	}

	/**
	 * Returns the dependency value this element induces on expressions that use it. Ordinary
	 * elements return 1, overridable parameters and genvars 3, and overridable type parameters 7;
	 * effective local parameters and enum literals instead return the value accumulated from their
	 * own initial value expression.
	 */
	@Override
	public int getInducedParametricDependencyValue() {
		if (!isEffectiveLocalParameter()
				&& !isEnumElement()) {
			if (!isAnyParameter() && !isGenvar()) {
				return 1;
			}
			return isTypeParameter() ? 7 : 3;
		}
		// This value starts at 0 and only grows through bit ORs from
		// updateInitialValueParametricDependencyValue and getAssociatedType.
		return fInitialValueParametricDependencyValue;
	}

	/**
	 * Bits are OR-ed in, so the value only gains flags until init resets it to 0; for example 1
	 * then 2 gives 3.
	 */
	@Override
	public void updateInitialValueParametricDependencyValue(int value_) {
		fInitialValueParametricDependencyValue |= value_;
	}

	@Override
	public boolean typeIsScalar() {
		if (isTypeParameter()) {
			return false;
		}
		return super.typeIsScalar();
	}

	/**
	 * Returns the packed dimension text of the data type, or an empty string when there is no type
	 * or no packed dimension; it never returns null.
	 */
	@Override
	public String getRange() {
		DataType dataType_ = getDataType();
		if (dataType_ != null && dataType_.getPackedDimension() != null) {
			return dataType_.getPackedDimensionString();
		}

		return "";
	}

	@Override
	public String implicitSpecificTypeName() {
		return isAnyParameter() ? null : super.implicitSpecificTypeName();
	}

	@Override
	protected int internalMaxDefSizePerElement() {
		return 6;
	}

	/**
	 * Makes the same name distinct per generate block by appending the block name and its
	 * expression, for example "x@blk@expr", so identically named fields in different generate
	 * branches are not reported as duplicates.
	 */
	@Override
	public String getNameForNoDuplicateList() {
		RfGenerateBlock genBlock_ = getEnclosingScope(RfGenerateBlock.class);
		if (genBlock_ != null) {
			return new StringBuilder().append(getName()).append('@').append(genBlock_.getName()).
					append('@').append(genBlock_.getExpression()).toString();
		}

		return getName();
	}

	/**
	 * Non-parameters default to logic. Type parameters have no implicit type, and a value
	 * parameter gets logic only when it has a plain data type with a packed dimension and no
	 * explicit type name, such as "parameter [7:0] P".
	 */
	@Override
	protected String implicitTypeName() {
		if (!isAnyParameter()) {
			return RfBitVectorScalarType.LOGIC.getName();
		}

		if (isTypeParameter()) {
			return null;
		}

		DataType dataType_ = getDataType();
		return dataType_ == null
				|| dataType_ instanceof DataReferenceType
				|| dataType_.fType != null
				|| !dataType_.hasPackedDimension() ? null
						: RfBitVectorScalarType.LOGIC.getName();
	}

	@Override
	protected String implicitNetType() {
		return null;
	}

	/**
	 * Direction code 1 is used when the data type carries 0, meaning unspecified;
	 * getDirectionString renders 1 as "input".
	 */
	protected byte implicitDirection() {
		return 1;
	}

	@Override
	public boolean isVoid() {
		return false;
	}

	/**
	 * A missing data type also counts as direction 0 and so becomes the implicit direction.
	 */
	private byte getEffectiveDirection() {
		DataType dt_ = getDataType();
		byte direction_ = dt_ != null ? dt_.getDirection() : 0;
		direction_ = direction_ == 0 ? implicitDirection() : direction_;
		return direction_;
	}

	@Override
	protected IRfNamedElement getAssociatedTypeNoLastLevelParams(
			RfTypesResolver typesResolver_,
			ParametricDependency thisDep_) {
		return isEnumElement() || isEnumRangeElement() ? getEnclosingScope() : super
				.getAssociatedTypeNoLastLevelParams(typesResolver_, thisDep_);
	}

	/**
	 * Type parameters resolve through resolveField with dependency 1; value parameters without a
	 * data type take their type from the constant value; all others use the superclass resolution.
	 */
	@Override
	public IRfNamedElement getAssociatedType(RfTypesResolver typesResolver_) {
		if (isTypeParameter()) {
			IRfNamedElement assocType_ = typesResolver_.resolveField(this, new ParametricDependency(1), this, true,
					false);
			// For an effective local type parameter, the dependency of its last-level data type is
			// folded into the element's own dependency value so
			// getInducedParametricDependencyValue reports it.
			if (isEffectiveLocalParameter()) {
				fInitialValueParametricDependencyValue |= getLastLevelDataType().getParametricDependencyValue();
			}
			return assocType_;
		}

		if (isParameterNoDataType()) {
			return typesResolver_.resolveConstantType(this);
		}

		return super.getAssociatedType(typesResolver_);
	}

	/**
	 * Returns the explicit net type when present, otherwise the implicit specific net type, and an
	 * empty string when neither exists or there is no data type.
	 */
	@Override
	public String getNetTypeName() {
		DataType dataType_ = getDataType();
		if (dataType_ == null) {
			return "";
		}

		if (dataType_.getNetType() != null) {
			return dataType_.getNetType();
		}

		String implicitType_ = implicitSpecificNetType();
		return (implicitType_ != null) ? implicitType_ : "";
	}

	/**
	 * Builds the tooltip signature. An elaborated parameter value, when one exists, takes
	 * precedence; otherwise a per-kind text is assembled from the associated type name, the scope
	 * prefix and the name. Kinds not listed return null.
	 */
	@Override
	public String getSignature(RfTypesResolver typesResolver_) {
		int options_ = 771;
		// Option bit 4 is added only for the parameter description, and describeParameter returns
		// null whenever no elaborated value is available, which leads to the per-kind text below.
		String paramSignature_ = describeParameter(typesResolver_, options_ | 4);
		if (paramSignature_ != null) {
			return paramSignature_;
		}

		String protection_ = isPrivate() ? "private" : ((isProtected() ? "protected" : "public"));
		String stype_ = isStorageStatic() ? "static" : "automatic";
		String constStr_ = this.isConst() ? "const ": "";

		DataType dataType_ = getDataType();
		String associatedTypeName_ = getAssociatedTypeName(getEnclosingScope(), typesResolver_,
				options_, false, true, false);
		// The type name is split so the part before the unpacked dimensions precedes the element
		// name and the unpacked dimensions follow it, keeping the declaration order of the source.
		String[] split_ = RfListType.splitUnpackedDimesnions(associatedTypeName_);
		RfNamedElement enclosingScope_ = getEnclosingScope();
		// The case values are the same kind codes tested by isField, isArgument, isVariable and
		// the other kind predicates below.
		switch (fKind) {
		case 1:
			if (isNet()) {
				String type_ = (dataType_ != null && dataType_.getNetType() != null) ? (dataType_.getNetType() + " ")
						: "";
				return type_ + split_[0] + " " + printScope() + getName() + split_[1];
			}
			return "field " + constStr_ + split_[0] + " " + printScope() + getName() + split_[1] +
					(enclosingScope_ instanceof RfClass ? buildScopeSuffix(enclosingScope_, protection_, stype_) : "");
		case 4:
			return "variable " + constStr_ + split_[0] + " " + printScope() + getName() + split_[1] +
					buildScopeSuffix(enclosingScope_, null, stype_);
		case 2: {
			String direction_ = getDirectionString();
			return "argument " + (direction_.isEmpty() ? "" : (direction_ + " ")) + split_[0] + " " + printScope() + getName() + split_[1] +
					buildScopeSuffix(enclosingScope_, null, stype_);
		}
		case 8: {
			String str_ = computeEnumValue();
			return "enum " + split_[0] + " " + printScope() + getName() + split_[1] + (str_ == null ? "" : " (value = " + str_ + ")");
		}
		case 16:
			return "enum " + split_[0] + " " + printScope() + getName() + split_[1];
		case 64:
			return "instance " + split_[0] + " " + printScope() + getName() + split_[1];
		case 128: {
			StringBuilder sb_ = new StringBuilder();
			// Without a recorded parameter kind the keyword defaults to "parameter".
			sb_.append(fParameterKind != ParameterKind.NONE ? ParameterKind.getKeyword(fParameterKind) : "parameter").append(' ');
			// The type part is printed only for an explicit type name; a parameter with just
			// packed dimensions or no type shows only its name before the value.
			if (dataType_ != null && dataType_.fType != null) {
				sb_.append(split_[0]).append(' ');
				sb_.append(printScope() + getName()).append(split_[1]);
			} else {
				sb_.append(printScope() + getName());
			}
			String value = getInitialValue(false);
			if (value != null) {
				sb_.append(" = ").append(value);
			}
			return sb_.toString();
		}
		// Type parameters print " = " followed by the resolved type name only when that name is
		// not empty.
		case 256: {
			StringBuilder sb_ = new StringBuilder();
			sb_.append(fParameterKind != ParameterKind.NONE ? ParameterKind.getKeyword(fParameterKind) : "parameter").
			append(" type ");
			sb_.append(printScope() + getName());
			if (!associatedTypeName_.isEmpty()) {
				sb_.append(" = ").append(associatedTypeName_);
			}
			return sb_.toString();
		}
		case 512:
			return "genvar " + associatedTypeName_ + " " + printScope() + getName();
		case 1024:
			return "branch  " + printScope() + getName();
		case 32:
			return "covergroup "+ printScope() + getName();
		case 2048: {
			boolean covercross_ = this instanceof RfCovercross;
			return (covercross_ ? "covercross " : "coverpoint ") + printScope() + getName();
		}
		default:
			return null;
		}
	}

	/**
	 * Describes a parameter with its elaborated value instead of its source text, returning null
	 * when the element is not a parameter-kind field or no value is known.
	 */
	private String describeParameter(RfTypesResolver typesResolver_, int options_) {
		if (!ELUtils.hasParameterFieldKind(this)) {
			return null;
		}

		String qualifiedParamName_ = printScope() + getName();

		// The resolver is copied because setCurrentElement changes it, and the caller's resolver
		// must stay untouched.
		typesResolver_ = RfTypesResolver.copyOf(typesResolver_);
		typesResolver_.setCurrentElement(this, null, false, false);
		IELParamValue paramValue_ = typesResolver_.getValueDirectly(getName());
		// A null or empty elaborated value ends the description here, so the caller falls back to
		// the declaration-based signature.
		if (ELUtils.isEmptyParamValue(paramValue_)) {
			return null;
		}

		StringBuilder sb_ = new StringBuilder();
		sb_.append(fParameterKind != ParameterKind.NONE ? ParameterKind.getKeyword(fParameterKind) :
			(isEnumElement() ? "enum" : "parameter")).append(' ');

		String value_;
		// Type parameters show the qualified name of the resolved type as their value.
		if (isTypeParameter()) {
			sb_.append("type ").append(qualifiedParamName_);
			value_ = paramValue_.getNamedElement().getQualifiedName(typesResolver_.getNamedElement(),
					typesResolver_.getHierarchyPath(), options_);
		} else if (isParameterNoDataType()) {
			sb_.append(qualifiedParamName_);
			value_ = paramValue_.toDisplayString(BitVectorContext.forNumber(BitVectorContext.unsizedNumber, this),
					IRfNamedElement.QualifiedNameOptions.contains(512, options_)
					? PrefConst.getParameterValueRadix() : 10,
							IRfNamedElement.QualifiedNameOptions.contains(256, options_), false);
		} else {
			// Typed parameters first try a bit-vector context resolved for this element on the
			// current hierarchy path, so the shown type reflects elaboration.
			BitVectorContext bindingContext_ = ELUtils.resolveBitVectorContext(
					RfTypesResolver.copyOf(typesResolver_), this, typesResolver_.getHierarchyPath(),
					typesResolver_.getManager());
			if (bindingContext_ != null && bindingContext_.getContextType() != null) {
				String[] typeAndDim_ = RfListType.splitUnpackedDimesnions(bindingContext_.getContextType()
						.getQualifiedName(typesResolver_.getNamedElement(), typesResolver_.getHierarchyPath(), options_));
				sb_.append(typeAndDim_[0]).append(' ');
				sb_.append(qualifiedParamName_).append(typeAndDim_[1]);
			} else {
				// Without a resolvable context the type is rebuilt from the value itself, for
				// example "logic[7:0] P[0:3]" from a four-element unpacked array of 8-bit vectors.
				sb_.append(getParamTypeName(paramValue_));
				sb_.append(getParamPackedDimension(paramValue_)).append(' ');
				sb_.append(qualifiedParamName_).append(getParamUnpackedDimension(paramValue_));
			}
			value_ = paramValue_.toDisplayString(bindingContext_,
					IRfNamedElement.QualifiedNameOptions.contains(512, options_)
					? PrefConst.getParameterValueRadix() : 10,
							IRfNamedElement.QualifiedNameOptions.contains(256, options_), false);
		}
		// The value is appended after " = " and the raw or evaluated initial value text follows
		// it, with both appends going through the tooltip helper.
		DVTTooltipInformationUtils.getInstance().appendSeparated(sb_, value_, " = ");
		DVTTooltipInformationUtils.getInstance().appendText(sb_, getInitialValue(true));
		return sb_.toString();
	}

	/**
	 * Returns the bracketed storage and protection suffix on its own line, for example
	 * "\n[protected, static]" inside a class or "\n[automatic]" elsewhere. let functions and
	 * property or sequence scopes get no suffix.
	 */
	private String buildScopeSuffix(RfNamedElement enclosingScope_, String protection_, String stype_) {
		if (stype_ == null && protection_ == null) {
			return "";
		}
		// let arguments are not given a storage class in the signature.
		if (enclosingScope_ instanceof RfFunction && ((RfFunction) enclosingScope_).isLet()) {
			return "";
		}
		// Class members also show protection; a null protection is simply omitted.
		if (enclosingScope_ instanceof RfClass) {
			return "\n[" + ((protection_ == null ? "" : protection_ + ", ") + (stype_ == null ? "" : stype_)) + "]";
		}
		if (enclosingScope_ instanceof RfPropertySequence) {
			return "";
		}
		if (stype_ == null) {
			return "";
		}
		return "\n[" + stype_ + "]";
	}

	/**
	 * Returns default_ only when there is no initial value text; text that does not parse returns
	 * -1, which computeEnumValue treats as "cannot compute".
	 */
	private int getInitialValueIntOr(int default_) {
		if (fInitialValueStr == null || fInitialValueStr.isEmpty()) {
			return default_;
		}
		return DVTStringUtil.parseIntOrDefault(fInitialValueStr, -1);
	}

	/**
	 * Computes the displayed value of an enum literal. An explicit initial value is returned as
	 * written; otherwise the literals before this one are walked and the last known value is
	 * incremented.
	 */
	private String computeEnumValue() {
		if (isEnumRangeElement()) {
			return null;
		}
		if (fInitialValueStr == null || fInitialValueStr.isEmpty()) {
			// Range elements and failed parses make the value unknown, so null is returned instead
			// of a guessed number.
			List enumElements_ = getEnclosingScope().getFields();
			if (enumElements_ == null || enumElements_.isEmpty()) {
				return null;
			}
			int prev_ = -1;
			for (int i = 0; i < enumElements_.size(); ++i) {
				RfField next_ = (RfField) enumElements_.get(i);
				if (next_ == this) {
					break;
				}
				if (next_.isEnumRangeElement()) {
					return null;
				}
				// Worked example for enum {A, B = 5, C}: A has no value so prev_ becomes 0, B
				// parses to 5, the loop stops at C, and "6" is returned. A previous literal
				// written as an expression does not parse, gives -1, and the method returns null.
				prev_ = next_.getInitialValueIntOr(prev_ + 1);
				if (prev_ == -1)
				{
					return null;
				}
			}
			// For the first literal with no value the loop exits at once with prev_ -1, giving
			// "0".
			return Integer.toString(prev_ + 1);
		}
		return fInitialValueStr;
	}

	/**
	 * Adds a field declaration, keeping at most internalMaxDefSizePerElement() (6) declarations.
	 * Once the limit is hit the first existing declaration is returned and the new one is not
	 * linked to this element.
	 */
	@Override
	public RfDefElement addDeclaration(RfDefElement declaration) {
		if (!(declaration instanceof RfFieldDef)) {
			return super.addDeclaration(declaration);
		}
		// Non-field declarations are handled entirely by the superclass, before this limit
		// applies.
		if (fDefs != null && fDefs.size() >= internalMaxDefSizePerElement()) {
			return fDefs.get(0);
		}
		declaration.addNamedElement(this);
		if (fDefs == null) // set for the first def object
		{
			fDefs = declaration;
		} else {
			// Compares the parent definitions of the first stored declaration and the new one to
			// decide where the new one goes.
			RfDefElement parentDef = ((RfFieldDef) fDefs.get(0)).getParentDef();
			RfDefElement parentAddedDef_ = ((RfFieldDef) declaration).getParentDef();
			// A prototype declaration is placed before the implementation
			if (parentAddedDef_ instanceof RfFunctionDef && ((RfFunctionDef) parentAddedDef_).isPrototype() &&
					parentDef instanceof RfFunctionDef && !((RfFunctionDef) parentDef).isPrototype()) {
				// A prototype's argument goes to the front when the current first declaration
				// belongs to an implementation, so getDeclaration() reports the prototype.
				fDefs = OptimizedUtils.listHolderAddAt(fDefs, 0, declaration);
			} else {
				fDefs = OptimizedUtils.listHolderAdd(fDefs, declaration);
			}
		}
		return declaration;
	}

	/**
	 * Derives a type keyword from an elaborated value: unpacked arrays are unwrapped to their
	 * element type, then real and shortreal map by class, bit vectors give "logic" when
	 * isRealValued() is true and "bit" otherwise, and anything else gives "".
	 */
	private String getParamTypeName(IELParamValue paramValue_) {
		if (!(paramValue_ instanceof ELParamValues.ParamValueNumber)) {
			return "";
		}
		DVTNumber dvtNumber_ = ((ELParamValues.ParamValueNumber) paramValue_).getNumber();
		// The null evaluator and guardian arguments ask for the element type without an evaluation
		// context.
		while (dvtNumber_ instanceof DVTUnpackedArray) {
			dvtNumber_ = ((DVTUnpackedArray) dvtNumber_).getElementType((IHidEvaluator) null, (IHidEvaluationGuardian) null);
		}
		if (dvtNumber_ instanceof VlogRealNumber) {
			return "real";
		} else if (dvtNumber_ instanceof VlogShortrealNumber) {
			return "shortreal";
		} else if (!(dvtNumber_ instanceof VlogBitVector)) {
			return "";
		}
		return ((VlogBitVector) dvtNumber_).isRealValued() ? "logic" : "bit";
	}

	/**
	 * Renders the unpacked dimensions of an elaborated array value, outermost first, for example
	 * "[0:3][0:1]"; it returns "" when the value is not an array or its innermost element is not a
	 * bit vector.
	 */
	private String getParamUnpackedDimension(IELParamValue paramValue_) {
		if (!(paramValue_ instanceof ELParamValues.ParamValueNumber)) {
			return "";
		}
		DVTNumber dvtNumber_ = ((ELParamValues.ParamValueNumber) paramValue_).getNumber();
		if (!(dvtNumber_ instanceof DVTUnpackedArray)) {
			return "";
		}

		StringBuilder sb_ = new StringBuilder();
		// Each level contributes its left and right bounds before descending into its element
		// type.
		while (dvtNumber_ instanceof DVTUnpackedArray) {
			int left = ((DVTUnpackedArray)dvtNumber_).getLeft();
			int right = ((DVTUnpackedArray)dvtNumber_).getRight();
			sb_.append("[").append(left).append(":").append(right).append("]");
			dvtNumber_ = ((DVTUnpackedArray) dvtNumber_).getElementType((IHidEvaluator) null, (IHidEvaluationGuardian) null);
		}
		if (!(dvtNumber_ instanceof VlogBitVector)) {
			return "";
		}
		return sb_.toString();
	}

	/**
	 * Renders the packed dimensions of the innermost bit-vector element from its bounds array,
	 * read as consecutive left and right pairs.
	 */
	public String getParamPackedDimension(IELParamValue paramValue_) {
		if (!(paramValue_ instanceof ELParamValues.ParamValueNumber)) {
			return "";
		}
		DVTNumber dvtNumber_ = ((ELParamValues.ParamValueNumber) paramValue_).getNumber();
		while (dvtNumber_ instanceof DVTUnpackedArray) {
			dvtNumber_ = ((DVTUnpackedArray) dvtNumber_).getElementType((IHidEvaluator) null, (IHidEvaluationGuardian) null);
		}
		if (!(dvtNumber_ instanceof VlogBitVector)) {
			return "";
		}
		int[] dim_ = ((VlogBitVector)dvtNumber_).getBounds();
		int length_ = dim_.length;
		StringBuilder sb_ = new StringBuilder();
		// The loop steps by two because getBounds() stores each dimension as a left and right
		// pair.
		for (int i = 0 ; i < length_ ; i += 2) {
			int left = dim_[i];
			int right = dim_[i + 1];
			// Single-bit dimensions such as [0:0] are omitted, so bounds {7,0,0,0} give "[7:0]".
			if (left != right) {
				sb_.append("[").append(left).append(":").append(right).append("]");
			}
		}
		return sb_.toString();
	}

	public boolean isOptionalArgument() {
		return false;
	}

	@Override
	public boolean isBuffer() {
		return false;
	}

	@Override
	public boolean isLinkage() {
		return false;
	}

	@Override
	public boolean isInput() {
		DataType dt_ = getDataType();
		if (dt_ == null) {
			return false;
		}
		if (dt_.getDirection() == 1) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isOutput() {
		DataType dt_ = getDataType();
		if (dt_ == null) {
			return false;
		}
		if (dt_.getDirection() == 3) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isInout() {
		DataType dt_ = getDataType();
		if (dt_ == null) {
			return false;
		}
		if (dt_.getDirection() == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Direction codes 4 (ref) and 5 (const ref) both count as ref; isConstRef accepts only 5.
	 */
	@Override
	public boolean isRef() {
		DataType dt_ = getDataType();
		if (dt_ == null)
			return false;
		byte direction_ = dt_.getDirection();
		return ((direction_ == 4) | (direction_ == 5));
	}

	public boolean isConstRef() {
		DataType dt_ = getDataType();
		if (dt_ == null)
			return false;
		if (dt_.getDirection() == 5) {
			return true;
		}
		return false;
	}

	/**
	 * With no data type the direction is treated as implicit.
	 */
	public boolean hasImplicitDirection() {
		DataType dt_ = getDataType();
		if (dt_ == null)
			return true;
		return dt_.hasImplicitDirection();
	}

	/**
	 * fKind is tested as a bit mask, so a property of 0x88 matches both enum literals (8) and
	 * parameters (128).
	 */
	@Override
	public boolean hasProperty(int property) {
		if ((fKind & property) != 0) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isArgument() {
		if (fKind == 2) {
			return true;
		}
		return false;
	}

	/**
	 * A signal is anything whose kind name is "net" or whose data type name starts with "reg".
	 */
	public boolean isSignal() {
		if ("net".equals(getKindName()))
			return true;
		DataType dt_ = getDataType();
		if (dt_ == null)
			return false;
		String tname_ = dt_.getType();
		if (tname_ == null)
			return false;
		return tname_.startsWith("reg");
	}

	/**
	 * A let argument is an argument whose enclosing function is a let; getDirectionString gives it
	 * no direction.
	 */
	public boolean isLetArgument() {
		if (fKind != 2) {
			return false;
		}

		RfNamedElement parent_ = getEnclosingScope();
		if (!(parent_ instanceof RfFunction && ((RfFunction) parent_).isLet())) {
			return false;
		}

		return true;
	}

	@Override
	public boolean isGenvar() {
		if (fKind == 512) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isVariable() {
		if (fKind == 4) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isField() {
		if (fKind == 1) {
			return true;
		}
		return false;
	}

	public boolean isInstance() {
		if (fKind == 64) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isParameter() {
		if (fKind == 128) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isTypeParameter() {
		if (fKind == 256) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isCoverpoint() {
		if (fKind == 2048) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isEnumElement() {
		if (fKind == 8) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isEnumRangeElement() {
		if (fKind == 16) {
			return true;
		}
		return false;
	}

	public boolean isEnumRangeGeneratedElement() {
		if (fKind == 8) {
			DataType dType = getDataType();
			if (dType != null && dType.getEnumRange() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 0x388 is the sum of the genvar (512), type parameter (256), parameter (128) and enum literal
	 * (8) kind codes.
	 */
	@Override
	public boolean isElabConstant() {
		// genvar, enum literal or parameter
		if ((fKind & 0x388) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isPhysicalUnit() {
		return false;
	}

	@Override
	public boolean isEvent() {
		DataType dType_ = getRawDataType();
		if (dType_ == null) {
			return false;
		}

		if ("event".equals(dType_.fType)) {
			return true;
		}
		return false;

	}

	/**
	 * An explicit net type decides directly, with the "var" keyword marking a variable; without
	 * one the element is a net only when its resolved type is a user-defined net type or a
	 * discipline.
	 */
	public boolean isNet() {
		DataType dt_ = getDataType();
		if (dt_ == null) {
			return false;
		}

		if (dt_.fNetType != null) {
			return !("var".equals(dt_.fNetType));
		}

		return hasUserDefinedNetType(true);
	}

	public boolean isFromEmbeddedCovergroupDef() {
		RfDefElement fieldDef_ = getDeclaration();
		if (fieldDef_ instanceof RfFieldDef) {
			RfFieldDef fieldDefTmp_ = (RfFieldDef) fieldDef_;
			if (fieldDefTmp_ == (RfFieldDef) fieldDef_) {
				RfDefElement parentDef_ = fieldDefTmp_.getParentDef();
				if (parentDef_ instanceof RfCovergroupDef) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Resolves the base type behind list types and checks for a net type alias, or also a
	 * discipline when usedAsNet_ is true. The first computed answer is stored in netTypeState and
	 * returned on later calls until removeDef or deepClean resets it.
	 */
	public boolean hasUserDefinedNetType(boolean usedAsNet_) {
		if (netTypeState != 0) {
			return netTypeState == 2;
		}

		RfTypesResolver typesResolver_ = RfTypesResolver.forProject(this, getRfProject(), 8);
		IRfNamedElement assocType_ = getAssociatedTypeNoLastLevelParams(typesResolver_);
		if (assocType_ instanceof IRfListType) {
			// Project-level RfListType values use the variant that skips last-level parameters;
			// other list types use their plain base type.
			assocType_ = assocType_ instanceof RfListType ?
					((RfListType) assocType_).getAssociatedBaseTypeNoLastLevelParams(
							typesResolver_, false) :
					((IRfListType) assocType_).getAssociatedBaseType();
		}

		if (assocType_ instanceof RfNetTypeAlias
				|| ((usedAsNet_) && (assocType_ instanceof RfDiscipline))) {
			netTypeState = 2;
			return true;
		}

		netTypeState = 1;
		return false;
	}

	@Override
	public boolean isStaticLikeAccessible() {
		if (!isAnyParameter() && !isEnumElement() && !isGenvar()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canStaticAccess() {
		if (isTypeParameter()) {
			return true;
		}
		return false;
	}

	@Override
	public int getFieldKind() {
		return fKind;
	}

	@Override
	public int getInterfaceKind() {
		return 0;
	}

	public final RfHidOperator getInitialValueOperator() {
		return fInitialValueOperator;
	}

	@Override
	public final IHidObject getInitialValueExpression() {
		return fInitialValueOperator != null ? fInitialValueOperator.getFirstRHValue() : null;
	}

	/**
	 * Only enum literals with a raw data type get a computed value when evaluate_ is true; every
	 * other case returns the stored initial value text, which may be null.
	 */
	@Override
	public String getInitialValue(boolean evaluate_) {
		if (evaluate_) {
			if (isEnumElement()) {
				if (getRawDataType() == null) {
					return fInitialValueStr;
				}
				return computeEnumValue();
			}
		}
		return fInitialValueStr;
	}

	public boolean isNamed() {
		if (getName().length() == 0) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isInParameterPortList() {
		return fIsInParameterPortList;
	}

	public byte getParameterKind() {
		return fParameterKind;
	}

	@Override
	public boolean isRegularParameter() {
		if (fParameterKind == ParameterKind.REGULAR) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isLocalParameter() {
		if (fParameterKind == ParameterKind.LOCAL) {
			return true;
		}

		return false;
	}

	/**
	 * A parameter counts as local when declared localparam, or when it sits outside a parameter
	 * port list and its scope is not an instance holder or is one whose parameter port list
	 * exists; body parameters of a holder without a port list stay overridable.
	 */
	@Override
	public boolean isEffectiveLocalParameter() {
		if (isLocalParameter()) {
			return true;
		}
		if (!isAnyParameter()) {
			return false;
		}
		RfNamedElement parentScope_ = getEnclosingScope();
		if (!isInParameterPortList()
				&& (!(parentScope_ instanceof RfInstanceHolder)
						|| (parentScope_ instanceof RfInstanceHolder
								&& !((RfInstanceHolder) parentScope_).hasMissingParameterPortList()))) {
			return true;
		}
		return false;
	}

	public boolean isSpecParam() {
		if (fParameterKind == ParameterKind.SPEC) {
			return true;
		}

		return false;
	}

	public boolean isAliasParam() {
		if (fParameterKind == ParameterKind.ALIAS) {
			return true;
		}

		return false;
	}

	public boolean isDynamicParam() {
		if (fParameterKind == ParameterKind.DYNAMIC) {
			return true;
		}

		return false;
	}

	/**
	 * True for value parameters whose declaration gives no data type, no explicit type name and no
	 * packed dimension, such as "parameter P = 3".
	 */
	@Override
	public boolean isParameterNoDataType() {
		if (!isParameter()) {
			return false;
		}
		DataType dataType_ = this.getDataType();
		if (dataType_ == null) {
			return true;
		}
		// A reference type, a named type or packed bits all count as a declared data type.
		if (dataType_ instanceof DataReferenceType || dataType_.fType != null
				|| dataType_.hasPackedDimension()) {
			return false;
		}
		return true;
	}

	public boolean hasInterconnectNettype() {
		DataType dt_ = getDataType();
		if (dt_ == null) {
			return false;
		}
		if ("interconnect".equals(dt_.fNetType)) {
			return true;
		}
		return false;
	}

	/**
	 * Check if this field is a virtual interface based on its {@code DataType}.
	 *
	 * @return a boolean flag indicating if this is a virtual interface
	 */
	public boolean isVirtualInterface() {
		if(this.getDataType() == null) return false;
		return this.getDataType().isVirtualInterface();
	}

	/**
	 * Check if this field is a for loop parameter.
	 *
	 * @return
	 * the resulting boolean flag
	 */
	public boolean isForLoopParameter() {
		if (getEnclosingScope() instanceof RfActionBlock && ((RfActionBlock) getEnclosingScope()).isForOrForeach()) {
			return true;
		}

		return false;
	}

	/**
	 * Events are checked before the kind switch so an event field gets the event message; type
	 * parameters share the parameter message and unlisted kinds fall back to the field message.
	 */
	@Override
	public String getSemanticErrorCodeForDuplicate() {
		if (isEvent()) {
			return "DUPLICATE_EVENT: Duplicate event ''{0}'', already declared\n    at line {1,number,#######} in {2}";
		}

		switch (fKind) {
		case 128:
		case 256:
			return "DUPLICATE_PARAMETER: Duplicate parameter ''{0}'', already declared\n    at line {1,number,#######} in {2}";
		case 2:
			return "DUPLICATE_ARGUMENT: Duplicate argument ''{0}'', already declared\n    at line {1,number,#######} in {2}";
		case 4:
			return "DUPLICATE_VARIABLE: Duplicate variable ''{0}'', already declared\n    at line {1,number,#######} in {2}";
		case 8:
			return "DUPLICATE_ENUM_LITERAL: Duplicate enumeration literal ''{0}'', already declared\n    at line {1,number,#######} in {2}";
		default:
			return "DUPLICATE_FIELD: Duplicate field ''{0}'', already declared\n    at line {1,number,#######} in {2}";
		}
	}

	@Override
	public int getSemanticErrorSeverityForDuplicate() {
		return 2;
	}

	/**
	 * Maps the effective direction code to its keyword, with 0 treated as input by
	 * getEffectiveDirection; let arguments and unknown codes give "".
	 */
	public String getDirectionString() {
		if (isLetArgument()) {
			return "";
		}
		byte direction_ = getEffectiveDirection();
		if (direction_ == 2) {
			return "inout";
		} else if (direction_ == 1) {
			return "input";
		} else if (direction_ == 3) {
			return "output";
		} else if (direction_ == 4) {
			return "ref";
		} else if (direction_ == 5) {
			return "const ref";
		}
		return "";

	}

	/**
	 * The checks are ordered, so an enum literal or net gets its own image before the argument and
	 * variable checks apply, and local parameters are tested before plain parameters.
	 */
	@Override
	public Image getImage() {
		if (isEnumElement()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_ENUM_ITEM);
		}
		if (isNet()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_WIRE);
		}
		if (isEvent()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_EVENT);
		}
		if (isArgument()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_ARGUMENT);
		}
		if (isVariable()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_VARIABLE);
		}
		if (isGenvar()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_VARIABLE);
		}
		if (isTypeParameter()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_TYPE_PARAM);
		}
		if (isLocalParameter()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_LOCAL_PARAM);
		}
		if (isParameter()) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_PARAM);
		}
		return DVTImages.imageCache.get(DVTImages.OUTLINE_FIELD);
	}

	/**
	 * Matches this field against another search candidate. Special structural matches are strict;
	 * equal fields are then compared by scope, using the function's own scope for two function
	 * arguments; otherwise the superclass check decides between strict and no match.
	 */
	public SearchMatchKindsWrapper computeEqualsForField(RfTypesResolver typeResolver_, Object o, RfTypesResolver typeResolverO_) {
		if (getMatchKind(o) == TypeCompatibilityMatchKind.STRICT_MATCH) {
			return SearchMatchKindsWrapper.strict();
		}
		if (o instanceof RfField && equals(o)) {
			RfNamedElement scope1_ = ((RfField) o).getEnclosingScope();
			RfNamedElement scope2_ = getEnclosingScope();
			// Arguments of two functions are compared by the functions' enclosing scopes so
			// arguments of different functions in the same scope can match.
			if (scope1_ instanceof RfFunction && scope2_ instanceof RfFunction && isArgument() && ((RfField) o).isArgument()) {
				scope2_ = scope2_.getEnclosingScope();
				scope1_ = scope1_.getEnclosingScope();
			}
			return VlogRfReferencesUtils.matchKind(scope1_, typeResolverO_, scope2_, typeResolver_);
		}
		// Here super.checkEquals is called, not this class's override, which would call back into
		// this method.
		return super.checkEquals(o) ? SearchMatchKindsWrapper.strict() :
				new SearchMatchKindsWrapper(TypeCompatibilityMatchKind.NO_MATCH);
	}

	/**
	 * Finds matches that are strict although the elements differ: a modport port and a field of
	 * the same scope with the same name, and a coverpoint named after a field of the covergroup's
	 * scope or a subclass of it.
	 */
	private TypeCompatibilityMatchKind getMatchKind(Object o) {
		if (o instanceof RfModportPort && getEnclosingScope() == ((RfModportPort) o).getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN) &&
				getName() != null && getName().equals(((RfModportPort) o).getName())) {
			return TypeCompatibilityMatchKind.STRICT_MATCH;
		}
		// The coverpoint must be named after this field and use it as its expression, and its
		// covergroup's enclosing scope must be this field's scope or a subclass.
		if (o instanceof RfCoverpoint && getName().equals(((RfCoverpoint) o).getName())
				&& getName().equals(((RfCoverpoint) o).getCoverpointExpr())) {
			RfNamedElement enclosingScope = getEnclosingScope();
			RfNamedElement parentEnclosingScope = ((RfCoverpoint) o).getEnclosingScope();
			if (enclosingScope != null && parentEnclosingScope != null) {
				RfNamedElement oAlias = parentEnclosingScope.getEnclosingScope();
				if (enclosingScope == oAlias) {
					return getName().equals(((RfField) o).getName()) ? TypeCompatibilityMatchKind.STRICT_MATCH :
						TypeCompatibilityMatchKind.NO_MATCH;
				}
				if (enclosingScope instanceof RfClass && (oAlias instanceof RfClass)
						&& ((RfClass) oAlias).isSubClass((RfClass) enclosingScope)) {
					return getName().equals(((RfField) o).getName()) ? TypeCompatibilityMatchKind.STRICT_MATCH :
						TypeCompatibilityMatchKind.NO_MATCH;
				}
			}
		}
		// Fields of a modport and of its interface, or of two modports on one interface, match
		// when the names agree; enum literals generated from a range match the range element they
		// came from.
		if (o instanceof RfField) {
			RfNamedElement enclosingScope1 = getEnclosingScope();
			RfNamedElement enclosingScope2 = ((RfField) o).getEnclosingScope();

			// Consider fields that belongs to a modport and its interface
			if (enclosingScope1 instanceof RfModport && enclosingScope2 instanceof RfInterface) {
				if ((enclosingScope1.getEnclosingScope() == enclosingScope2) && getName().equals(((RfField) o).getName())) {
					return TypeCompatibilityMatchKind.STRICT_MATCH;
				}
			} else if (enclosingScope1 instanceof RfInterface && enclosingScope2 instanceof RfModport) {
				if ((enclosingScope2.getEnclosingScope() == enclosingScope1) && getName().equals(((RfField) o).getName())) {
					return TypeCompatibilityMatchKind.STRICT_MATCH;
				}
			} else if (enclosingScope1 instanceof RfModport && enclosingScope2 instanceof RfModport) {
				// For two modports the shared interface must also declare a field of this name
				// locally.
				RfNamedElement interface1 = enclosingScope2.getEnclosingScope();
				RfNamedElement interface2 = enclosingScope1.getEnclosingScope();
				if (interface1 == interface2 && getName().equals(((RfField) o).getName())) {
					if (interface1.getLocalMember(RfField.class, getName(), false) != null) {
						return TypeCompatibilityMatchKind.STRICT_MATCH;
					}
				}
			} else if (isEnumRangeGeneratedElement() && ((RfField) o).isEnumRangeElement()) {
				if (getParentDeclarationNamedElement() == o) {
					return TypeCompatibilityMatchKind.STRICT_MATCH;
				}
			} else if (isEnumRangeElement() && ((RfField) o).isEnumRangeGeneratedElement()) {
				if (((RfField) o).getParentDeclarationNamedElement() == this) {
					return TypeCompatibilityMatchKind.STRICT_MATCH;
				}
			} else if (isEnumRangeGeneratedElement() && ((RfField) o).isEnumRangeGeneratedElement()) {
				RfNamedElement parent1_ = getParentDeclarationNamedElement();
				RfNamedElement parent2_ = ((RfField) o).getParentDeclarationNamedElement();
				if (parent1_ != null && parent1_ == parent2_) {
					return TypeCompatibilityMatchKind.STRICT_MATCH;
				}
			}
		}
		return TypeCompatibilityMatchKind.NO_MATCH;
	}

	/**
	 * Builds project resolvers for both sides and accepts the result of computeEqualsForField; o
	 * must implement IRfNamedElement, since it is cast without a check.
	 */
	@Override
	public boolean checkEquals(Object o) {
		if (o == null) {
			return false;
		}
		RfTypesResolver typeResolver_ = RfTypesResolver.forProject(this.getEnclosingScope(), getRfProject(), 8);
		RfTypesResolver typeResolverO_ = RfTypesResolver.forProject((IRfNamedElement) o, ((IRfNamedElement) o).getRfProject(), 8);
		return computeEqualsForField(typeResolver_, o, typeResolverO_).isAcceptable();
	}

	/**
	 * Resets the parameter attributes, the initial value text and the net-type cache after the
	 * superclass cleanup.
	 */
	@Override
	public void deepClean() {
		super.deepClean();
		fParameterKind = ParameterKind.NONE;
		fIsInParameterPortList = false;
		fInitialValueStr = null;

		netTypeState = 0;
	}

	/**
	 * Struct members return 9 whatever their kind, since that check comes first; parameters then
	 * return 5, enum literals 8, and all others 0.
	 */
	@Override
	public int getMemberSelect() {
		if (getEnclosingScope() instanceof RfStruct) {
			return 9;
		}
		if (isParameter()) {
			return 5;
		}

		if (isEnumElement()) {
			return 8;
		}
		return 0;
	}

	@Override
	public String getComment() {
		String comment_ = super.getComment();
		if (isArgument() && (comment_ == null || comment_.isEmpty())) {
			RfNamedElement parentScope_ = getEnclosingScope();
			String subroutineComment_ = parentScope_ != null ? parentScope_.getComment() : null;
			comment_ = DVTUtilsCommon.INSTANCE.getAtParamComment(getName(), subroutineComment_);
		}
		return comment_;
	}

	/**
	 * The copy shares the hid holder and initial-value operator with this field but gets its own
	 * data type copy, the given name with the original escaped flag, and this field's scope.
	 */
	@Override
	public IRfFieldElement clone(String name_) {
		RfField field_ = new RfField(this);
		field_.setName(name_, field_.isEscaped());
		field_.setEnclosingScope(getEnclosingScope());
		return field_;
	}

	protected void setInitialValue(String initialValue_) {
		fInitialValueStr = initialValue_;
	}

	/**
	 * Explicit static or automatic qualifiers win. After them, class static members are static;
	 * other class, fragment, struct, loop-variable and property or sequence members are automatic.
	 */
	@Override
	public boolean isStorageStatic() {
		if (hasStorageStaticQualifier()) {
			return true;
		} else if (hasStorageAutomaticQualifier()) {
			return false;
		}

		RfNamedElement enclosingScope_ = getEnclosingScope();
		if (enclosingScope_ instanceof RfClass && hasObjectStaticQualifier()) {
			return true;
		}
		if (enclosingScope_ instanceof RfClass || enclosingScope_ instanceof RfFragment
				|| enclosingScope_ instanceof RfStruct) {
			return false;
		}
		if (enclosingScope_ instanceof RfActionBlock && ((RfActionBlock) enclosingScope_).isForOrForeach()) {
			return false;
		}
		if (enclosingScope_ instanceof RfPropertySequence) {
			return false;
		}
		// Variables and arguments elsewhere take the implicit storage of their scope; all
		// remaining kinds count as static.
		if (isVariable() || isArgument()) {
			return hasImplicitStorageStatic(enclosingScope_);
		}
		return true;
	}

	/**
	 * Parameters, enum literals, enum range elements and genvars are always object-static; other
	 * elements only when their storage is static.
	 */
	@Override
	public boolean isObjectStatic() {
		if (!isAnyParameter() && !isEnumElement() && !isEnumRangeElement() && !isGenvar() && !isStorageStatic()) {
			return false;
		}
		return true;
	}

	/**
	 * Chooses the bit-vector context used to evaluate this element. Parameters without a type
	 * become constants, type parameters delegate to a type wrapper, let arguments use an element
	 * context, and everything else uses the superclass.
	 */
	@Override
	public BitVectorContext getDataTypeBitVectorContext(IHidEvaluator evalContext_, boolean fgnToBV_, ElementPath hierarchPath_, ELManager elManager_) {
		DataType dType_ = getDataType();
		if (dType_ == null) {
			// A parameter with no data type at all becomes a constant context with sign flag 0.
			if (isParameter()) {
				return BitVectorContext.forConstant(this, false, 0);
			}
			return null;
		}
		// An untyped parameter keeps the sign flag declared on its otherwise empty data type.
		if (isParameterNoDataType()) {
			return BitVectorContext.forConstant(this, false, dType_.fSign);
		}
		if (isTypeParameter()) {
			RfAssociatedTypeWrapper typeWrapper_ = new RfAssociatedTypeWrapper(this);
			return typeWrapper_.getDataTypeBitVectorContext(evalContext_, false, hierarchPath_, elManager_);
		} else if (isArgument()) {
			RfNamedElement enclosing_ = getEnclosingScope();
			if (enclosing_ instanceof RfFunction && ((RfFunction) enclosing_).isLet()) {
				return BitVectorContext.forElement(this, false);
			}
		}

		return super.getDataTypeBitVectorContext(evalContext_, false, hierarchPath_, elManager_);
	}

	/**
	 * Casts the current declaration to RfFieldDef without a check, so it relies on a field
	 * declaration being present.
	 */
	public RfNamedElement getParentDeclarationNamedElement() {
		RfDefElement parentDef_ = ((RfFieldDef) getDeclaration()).getParentDef();
		return parentDef_ != null ? parentDef_.getNamedElement() : null;
	}

	@Override
	public Hid xMakeHid(HidOccurrence occurrence) {
		return RfHid.create(getName(), null, this, occurrence, null);
	}

	@Override
	public HidOperator xMakeInitDeclarationOperator(
			IHidObject initialValue,
			HidOperatorOccurrence occurrence) {
		return new RfHidOperator.XInitialDeclarationOperator(this,
				initialValue, occurrence);
	}

	/**
	 * Builds an assignment operator "name = value" for an externally supplied parameter value,
	 * reusing this element's declaration location and macro zone.
	 */
	@Override
	public HidOperator xGetSupplyOperator(final IELParamValue supplyValue) {
		final HidOperatorOccurrence occurrence =
				HidOperatorOccurrence.from(
						getDeclaration());
		// Operator code 498 is passed as written together with the binary "=" operator.
		RfHidOperator supplyOperator_ = RfHidOperator.create(
				498,
				IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
				"=",
				occurrence,
				getMacroZone());
		supplyOperator_.setLHValue(RfHid.create(getName(), null,
				this, occurrence, getMacroZone()));
		// The right side is an implicit number whose text is the value's string form, but whose
		// evaluations return the supplied value directly rather than parsing that text.
		supplyOperator_.setRHValues(new HidImplicit(
				supplyValue.toString(),
				IHidImplicitConstants.ImplicitType.QUA_NUMBER.id) {

			/**
			 * The Constant serialVersionUID.
			 */
			private static final long serialVersionUID = 1L;

			// Size evaluation and value evaluation both ignore the evaluator and return the same
			// supplied value.
			@Override
			public ELParamValueScope evaluateForSize(
					IHidEvaluator evalContext_,
					IRfNamedElement resolveHH_,
					IHidEvaluationGuardian unusedGuardian_) {
				return ELParamValueScope.of(supplyValue);
			}

			@Override
			public ELParamValueScope evaluate(
					IHidEvaluator evalContext_,
					BitVectorContext unusedContext_,
					IHidEvaluationGuardian unusedGuardian_) {
				return ELParamValueScope.of(supplyValue);
			}

		});
		return supplyOperator_;
	}

	/**
	 * When the superclass finds no type, a parameter without a data type is treated as logic so
	 * expression typing still has a scalar type.
	 */
	@Override
	public IRfNamedElement xGetAssociatedType(
			IHidEvaluator evalContext_) {
		IRfNamedElement ret = super.xGetAssociatedType(evalContext_);
		if (ret != null) {
			return ret;
		}
		return isParameterNoDataType() ? RfBitVectorScalarType.LOGIC : null;
	}

	/**
	 * An enum parent is reported only when the enclosing scope is an RfStruct; any other scope
	 * gives null.
	 */
	@Override
	public IRfNamedElement getParentEnumType() {
		RfNamedElement parentScope_ = getEnclosingScope();
		return parentScope_ instanceof RfStruct ? parentScope_
				: null;
	}

	/**
	 * Check if this field is 'string' type and is defined using 'define macro.
	 *
	 * @return
	 * the result
	 */
	public boolean isMacroDefinedTypeNameField() {
		// True only for a const field of type string whose declaration has virtual offsets; each
		// missing piece returns false.
		if (!this.isConst()) {
			return false;
		}
		DataType type_ = this.getDataType();
		if (type_ == null) {
			return false;
		}
		if (!"string".equals(type_.getType())) {
			return false;
		}
		RfDefElement def_ = this.getDeclaration();
		if (def_ == null) {
			return false;
		}
		return def_.hasVirtualOffsets();
	}

	/**
	 * With no options only the diagram name is returned; with the port-width flag the width label
	 * is appended after resolving the type on the hierarchy path without elaboration.
	 */
	@Override
	public String getLabelForDiagram(ElementPath hierarchyPath_, NLPortLabelOptions options_) {
		StringBuilder sb_ = new StringBuilder(super.getNameForDiagram());
		if (options_ == null) {
			return sb_.toString();
		}
		// The width label always starts with " : " and comes from getWidthLabel.
		if (options_.hasFlag(NLPortLabelOptions.NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_WIDTH)) {
			IRfNamedElement bindingContext_ = getAssociatedType(RfTypesResolver.forPath(this, hierarchyPath_,
					getRfProject().getNonELManager(), 0));
			sb_.append(getWidthLabel(bindingContext_));
		}
		return sb_.toString();
	}

	/**
	 * Get the width label string for the specified eo
	 * @param eo
	 * target entity
	 * @return
	 * non null string
	 */
	private String getWidthLabel(IRfNamedElement eo) {
		// Type aliases are first replaced by their translated type so the width is taken from the
		// real type.
		if (eo instanceof IRfTypeAliasElement) {
			IRfTypeAliasElement aliasElement_ = (IRfTypeAliasElement) eo;
			if (aliasElement_ == (IRfTypeAliasElement) eo) {
				eo = aliasElement_.getTranslatedType();
			}
		}
		if (eo instanceof IRfTypeElement) {
			// For computed list types the total bit size is divided by the unpacked element count
			// to get the packed width per element.
			if (eo instanceof RfComputedListType) {
				RfComputedListType listTypeElement_ = (RfComputedListType) eo;
				if (listTypeElement_ == (RfComputedListType) eo) {
					int bitwidth_ = listTypeElement_.getBitSize();
					if (bitwidth_ < 0) {
						return NA_BITS_SUFFIX;
					}
					int unpackedSize_ = listTypeElement_.getUnpackedSize();
					// Example: 32 bits over 4 unpacked elements gives 8 packed bits, shown as " :
					// 4 x 8 bits".
					int packedSize_ = bitwidth_ / unpackedSize_;
					boolean showUnpacked_ = listTypeElement_.getNofUnpackedDimensions() > 0 || unpackedSize_ > 1;
					boolean showPacked_ = listTypeElement_.getNofPackedDimensions() > 0 || packedSize_ > 1;
					// When only one side has dimensions, just that size is shown, with the
					// singular " bit" for 1.
					if (showUnpacked_ && showPacked_) {
						return LABEL_SEPARATOR + unpackedSize_ +
								DIMENSION_SEPARATOR + packedSize_ + BITS_SUFFIX;
					}
					if (showUnpacked_) {
						return LABEL_SEPARATOR + unpackedSize_ +
								(unpackedSize_ == 1 ? BIT_SUFFIX : BITS_SUFFIX);
					} else {
						return LABEL_SEPARATOR + packedSize_ +
								(packedSize_ == 1 ? BIT_SUFFIX : BITS_SUFFIX);
					}
				}
			} else {
				// A scalar type shows its bit size directly, for example " : 1 bit"; negative
				// sizes and non-type elements give " : N/A bits".
				int bitwidth_ = ((IRfTypeElement) eo).getBitSize();
				if (bitwidth_ < 0) {
					return NA_BITS_SUFFIX;
				}
				return LABEL_SEPARATOR + Integer.toString(bitwidth_) +
						(bitwidth_ == 1 ? BIT_SUFFIX : BITS_SUFFIX);
			}
		}
		return NA_BITS_SUFFIX;
	}

	/**
	 * Builds the waveform descriptor from the type resolved with the elaboration manager. Type
	 * parameters, unknown sizes and unpacked structs produce null; list types give an array
	 * descriptor with separate packed and unpacked ranges.
	 */
	@Override
	public AbstractDVTWaveformSignalRfInfo<?> getWaveformViewerInfo(ElementPath hierarchyPath_) {
		if (isTypeParameter()) {
			return null;
		}
		RfTypesResolver typesResolver_ = RfTypesResolver.forPath(this,
				hierarchyPath_, getRfProject().getELManager(), 0);
		IRfNamedElement assocType_ = getAssociatedType(typesResolver_);
		// Aliases are translated with the same resolver so the hierarchy path is kept.
		if (assocType_ instanceof RfTypeAlias) {
			RfTypeAlias aliasElement_ = (RfTypeAlias) assocType_;
			if (aliasElement_ == (RfTypeAlias) assocType_) {
				assocType_ = aliasElement_.getTranslatedType(typesResolver_);
			}
		}
		if (assocType_ instanceof IRfTypeElement) {
			if (assocType_ instanceof RfComputedListType) {
				RfComputedListType listType_ = (RfComputedListType) assocType_;
				if (listType_ == (RfComputedListType) assocType_) {
					IRfNamedElement baseType_ = listType_.getAssociatedBaseType(typesResolver_);
					// The whole array size is checked first; then the element width comes from the
					// base type, defaulting to 1 for a base type that is not a type element.
					if (listType_.getBitSize() == -1) {
						return null;
					}
					int bitSize_ = baseType_ instanceof IRfTypeElement ?
							((IRfTypeElement) baseType_).getBitSize() : 1;
					if (bitSize_ < 0) {
						return null;
					}

					// The dimensions array holds the packed dimensions first, so an index below
					// the packed count marks a packed range; dimensions that are not ranges are
					// skipped.
					int packedDimensions_ = listType_.getNofPackedDimensions();
					RfComputedListType.Dimension[] dimensions_ = listType_.getDimensions();
					List<ElementRange> packedRanges_ = new ArrayList<>();
					List<ElementRange> unpackedRanges_ = new ArrayList<>();
					for (int i = 0; i < dimensions_.length; ++i) {
						RfComputedListType.Dimension dimension_ = dimensions_[i];
						if (dimension_ instanceof RfComputedListType.RangeDimension) {
							RfComputedListType.RangeDimension rangeDimension_ = (RfComputedListType.RangeDimension) dimension_;
							if (rangeDimension_ == dimension_) {
								if (i < packedDimensions_) {
									packedRanges_.add(new ElementRange(rangeDimension_.left, rangeDimension_.right));
								} else {
									unpackedRanges_.add(new ElementRange(rangeDimension_.left, rangeDimension_.right));
								}
							}
						}
					}
					DVTWaveformArraySignalRfInfo arrayInfo_ = new DVTWaveformArraySignalRfInfo();
					// Packed struct elements make the descriptor visible; unpacked struct elements
					// cannot be shown and give null.
					if (baseType_ instanceof RfComputedStruct) {
						RfComputedStruct structType_ = (RfComputedStruct) baseType_;
						if (structType_ == (RfComputedStruct) baseType_) {
							if (!structType_.isPacked()) {
								return null;
							}
							arrayInfo_.setVisible(true);
						}
					}
					// The element width becomes the index, unpacked ranges the first ranges and
					// packed ranges the second ranges.
					return arrayInfo_.setIndex(bitSize_).
							setName(getWaveformViewerElementType(baseType_)).
							setType(baseType_.getName()).setFirstRanges(unpackedRanges_).setSecondRanges(packedRanges_);
				}
			} else if (assocType_ instanceof RfComputedStruct) {
				int bitSize_ = ((IRfTypeElement) assocType_).getBitSize();
				if (bitSize_ < 0) {
					return null;
				}
				RfComputedStruct structType_ = (RfComputedStruct) assocType_;
				if (structType_ == (RfComputedStruct) assocType_) {
					// A standalone struct is shown only when packed, with its bit size as the
					// index.
					if (!structType_.isPacked()) {
						return null;
					}
					return new DVTWaveformSignalRfInfo().setIndex(bitSize_).
							setName(getWaveformViewerElementType(assocType_)).setVisible(true);
				}
			} else {
				// Any other type gives a plain descriptor with its bit size and type name.
				int bitSize_ = ((IRfTypeElement) assocType_).getBitSize();
				if (bitSize_ < 0) {
					return null;
				}
				return new DVTWaveformSignalRfInfo().setIndex(bitSize_).
						setName(getWaveformViewerElementType(assocType_)).setType(assocType_.getName());
			}
		}
		return null;
	}

	/**
	 * Predefined integer and real types are checked first, so an int parameter shows as INTEGER;
	 * other parameters, nets and everything else map to PARAMETER, WIRE and REG in that order.
	 */
	public String getWaveformViewerElementType(IRfNamedElement element) {
		if (element == RfBitVectorScalarType.INT || element == RfBitVectorScalarType.INT_UNSIGNED
				|| element == RfBitVectorScalarType.INTEGER || element == RfBitVectorScalarType.INTEGER_UNSIGNED) {
			return WaveViewerSignalType.INTEGER.toString();
		}

		if (element == RfRealScalarType.REAL || element == RfRealScalarType.REALTIME
				|| element == RfRealScalarType.SHORTREAL) {
			return WaveViewerSignalType.REAL.toString();
		}

		if (isParameter()) {
			return WaveViewerSignalType.PARAMETER.toString();
		}

		if (isNet()) {
			return WaveViewerSignalType.WIRE.toString();
		}
		return WaveViewerSignalType.REG.toString();
	}

	/**
	 * Returns the associated type's qualified name relative to this element's scope on the given
	 * path, or null when no type resolves.
	 */
	@Override
	public String getQualifiedNameForDiagram(ElementPath hierarchyPath_) {
		IRfNamedElement assocType_ = getAssociatedType(RfTypesResolver.forPath(this, hierarchyPath_,
				getRfProject().getNonELManager(), 0));
		if (assocType_ == null) {
			return null;
		}
		return assocType_.getQualifiedName(getEnclosingScope(), hierarchyPath_, 7);
	}

	@Override
	public void setHidden(boolean hidden) {
		fIsHidden = hidden;
	}

	@Override
	public boolean isHidden() {
		return fIsHidden;
	}

	/**
	 * STRICT_MATCH is the value getMatchKind returns for structural matches; other outcomes return
	 * NO_MATCH from this class.
	 */
	public enum TypeCompatibilityMatchKind {
		NO_MATCH,
		NON_TYPE_COMPATIBLE_MATCH,
		STRICT_MATCH
	}
}
