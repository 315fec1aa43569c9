/*
 * Resolves and evaluates the select-and-member part of a VHDL hierarchical identifier, the part
 * that follows a name such as an index list, call arguments, an attribute or a field chain. During
 * a build, resolveType works out the type the prefix leaves in scope. It follows subtypes, access
 * types, aliases, generics and array dimensions through the selects, stores the result in the
 * inherited associatedType field and then resolves each child hid against it. During elaboration
 * or interpretation, evaluate computes a value. It handles attributes directly, computes a number
 * of predefined VHDL functions (to_string, edge functions, minimum/maximum, bit and std_logic
 * conversions, std_logic_arith conv functions) inline, sends other calls to their implementation
 * body, and applies plain selects to the prefix value. Evaluation reads the elements that
 * resolution set on the hids, so resolveType has to run first.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidMethodEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.SkippedHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.IDVTRangeSelectable;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VhdlEnum;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.vhdldt.model.reflection.ConfigInfo;
import ro.evvono.vhdldt.model.reflection.DataType;
import ro.evvono.vhdldt.model.reflection.IRfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfDummyElement;
import ro.evvono.vhdldt.model.reflection.RfDummyPredefinedAttribute;
import ro.evvono.vhdldt.model.reflection.RfDummyVariable;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfGeneratesContainer;
import ro.evvono.vhdldt.model.reflection.RfListType;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPredefinedAttribute;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfScalarType;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.SContext;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.SDataType;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.SEvaluator;

/**
 * Adds VHDL-specific type resolution and evaluation to HidAccess. As IHidAccessArgs it also
 * exposes the first select as the argument list of a method call.
 */
public class RfHidAccess extends HidAccess implements IHidAccessArgs {

	private static final long serialVersionUID = 6L;

	/**
	 * Compared ignoring case against the called function's name in evaluate.
	 */
	public static final String TO_STRING_METHOD_NAME = "to_string";

	public static final String DEALLOCATE_METHOD_NAME = "deallocate";
	/**
	 * Besides exact name checks, this prefix is tested with startsWith on a full signature to
	 * choose between the maximum and minimum variant of the same comparison.
	 */
	public static final String MAXIMUM_METHOD_NAME = "maximum";
	public static final String MINIMUM_METHOD_NAME = "minimum";

	/**
	 * Signatures have the form name@a:argument types@r:return type@b:flag and are matched against
	 * RfFunction.getQualifiedName() of functions in predefined packages.
	 */
	private static final String RISING_EDGE_SIGNATURE = "rising_edge@a:std_ulogic@r:BOOLEAN@b:false";
	private static final String FALLING_EDGE_SIGNATURE = "falling_edge@a:std_ulogic@r:BOOLEAN@b:false";
	/**
	 * Calls matching these two signatures are evaluated only in interpreter mode; other evaluators
	 * log a missing implementation and give up.
	 */
	private static final Set<String> EDGE_FUNCTION_SIGNATURES = new HashSet<String>();
	static {
		EDGE_FUNCTION_SIGNATURES.add(RISING_EDGE_SIGNATURE);
		EDGE_FUNCTION_SIGNATURES.add(FALLING_EDGE_SIGNATURE);
	}

	/**
	 * This and the conversion signatures below are lower-case, and isSupportedToBitVectorFunction
	 * and its siblings lower-case the incoming signature before comparing.
	 */
	private static final String TO_BIT_SIGNATURE = "to_bit@a:std_ulogic,bit@r:bit@b:false";

	private static final String TO_BITVECTOR_STD_LOGIC_SIGNATURE = "to_bitvector@a:std_logic_vector,bit@r:bit_vector@b:false";

	private static final String TO_BITVECTOR_STD_ULOGIC_SIGNATURE = "to_bitvector@a:std_ulogic_vector,bit@r:bit_vector@b:false";

	private static final String TO_STDLOGICVECTOR_BIT_SIGNATURE = "to_stdlogicvector@a:bit_vector@r:std_logic_vector@b:false";
	private static final String TO_STDLOGICVECTOR_STD_ULOGIC_SIGNATURE = "to_stdlogicvector@a:std_ulogic_vector@r:std_logic_vector@b:false";
	private static final String TO_STDULOGIC_SIGNATURE = "to_stdulogic@a:bit@r:std_ulogic@b:false";
	private static final String TO_STDULOGICVECTOR_BIT_SIGNATURE = "to_stdulogicvector@a:bit_vector@r:std_ulogic_vector@b:false";
	private static final String TO_STDULOGICVECTOR_STD_LOGIC_SIGNATURE = "to_stdulogicvector@a:std_logic_vector@r:std_ulogic_vector@b:false";

	/**
	 * These constants also serve as case labels in evaluateMinMaxCall, so they must stay
	 * compile-time constants.
	 */
	private static final String MAXIMUM_BOOLEAN_SIGNATURE = "maximum@a:boolean,boolean@r:boolean@b:false";
	private static final String MAXIMUM_BIT_SIGNATURE = "maximum@a:bit,bit@r:bit@b:false";
	private static final String MAXIMUM_CHARACTER_SIGNATURE = "maximum@a:character,character@r:character@b:false";
	private static final String MAXIMUM_SEVERITY_LEVEL_SIGNATURE = "maximum@a:severity_level,severity_level@r:severity_level@b:false";
	private static final String MAXIMUM_INTEGER_SIGNATURE = "maximum@a:integer,integer@r:integer@b:false";
	private static final String MAXIMUM_REAL_SIGNATURE = "maximum@a:real,real@r:real@b:false";
	private static final String MAXIMUM_STRING_SIGNATURE = "maximum@a:string,string@r:string@b:false";
	private static final String MAXIMUM_FILE_OPEN_KIND_SIGNATURE = "maximum@a:file_open_kind,file_open_kind@r:file_open_kind@b:false";
	private static final String MAXIMUM_FILE_OPEN_STATUS_SIGNATURE = "maximum@a:file_open_status,file_open_status@r:file_open_status@b:false";
	private static final String MINIMUM_BOOLEAN_SIGNATURE = "minimum@a:boolean,boolean@r:boolean@b:false";
	private static final String MINIMUM_BIT_SIGNATURE = "minimum@a:bit,bit@r:bit@b:false";
	private static final String MINIMUM_CHARACTER_SIGNATURE = "minimum@a:character,character@r:character@b:false";
	private static final String MINIMUM_SEVERITY_LEVEL_SIGNATURE = "minimum@a:severity_level,severity_level@r:severity_level@b:false";
	private static final String MINIMUM_INTEGER_SIGNATURE = "minimum@a:integer,integer@r:integer@b:false";
	private static final String MINIMUM_REAL_SIGNATURE = "minimum@a:real,real@r:real@b:false";
	private static final String MINIMUM_STRING_SIGNATURE = "minimum@a:string,string@r:string@b:false";
	private static final String MINIMUM_FILE_OPEN_KIND_SIGNATURE = "minimum@a:file_open_kind,file_open_kind@r:file_open_kind@b:false";
	private static final String MINIMUM_FILE_OPEN_STATUS_SIGNATURE = "minimum@a:file_open_status,file_open_status@r:file_open_status@b:false";

	/**
	 * Matched only for functions in a predefined package named std_logic_arith; see
	 * evaluateStdLogicArithCall.
	 */
	private static final String CONV_INTEGER_UNSIGNED_SIGNATURE = "conv_integer@a:unsigned@r:integer@b:false";
	private static final String CONV_UNSIGNED_INTEGER_SIGNATURE = "conv_unsigned@a:integer,integer@r:unsigned@b:false";
	private static final String CONV_INTEGER_STD_ULOGIC_SIGNATURE = "conv_integer@a:std_ulogic@r:small_int@b:false";
	private static final String CONV_UNSIGNED_STD_ULOGIC_SIGNATURE = "conv_unsigned@a:std_ulogic,integer@r:unsigned@b:false";

	/**
	 * Membership in this set is what routes a predefined call from the package named standard to
	 * evaluateMinMaxCall; the lookup uses the qualified name exactly as returned.
	 */
	private static final Set<String> MIN_MAX_SIGNATURES;
	static {
		MIN_MAX_SIGNATURES = new HashSet<>();
		MIN_MAX_SIGNATURES.add(MAXIMUM_BOOLEAN_SIGNATURE);
		MIN_MAX_SIGNATURES.add(MINIMUM_BOOLEAN_SIGNATURE);

		MIN_MAX_SIGNATURES.add(MAXIMUM_BIT_SIGNATURE);
		MIN_MAX_SIGNATURES.add(MINIMUM_BIT_SIGNATURE);

		MIN_MAX_SIGNATURES.add(MAXIMUM_CHARACTER_SIGNATURE);
		MIN_MAX_SIGNATURES.add(MINIMUM_CHARACTER_SIGNATURE);

		MIN_MAX_SIGNATURES.add(MAXIMUM_SEVERITY_LEVEL_SIGNATURE);
		MIN_MAX_SIGNATURES.add(MINIMUM_SEVERITY_LEVEL_SIGNATURE);

		MIN_MAX_SIGNATURES.add(MAXIMUM_INTEGER_SIGNATURE);
		MIN_MAX_SIGNATURES.add(MINIMUM_INTEGER_SIGNATURE);

		MIN_MAX_SIGNATURES.add(MAXIMUM_STRING_SIGNATURE);
		MIN_MAX_SIGNATURES.add(MINIMUM_STRING_SIGNATURE);

		MIN_MAX_SIGNATURES.add(MAXIMUM_FILE_OPEN_STATUS_SIGNATURE);
		MIN_MAX_SIGNATURES.add(MINIMUM_FILE_OPEN_STATUS_SIGNATURE);

		MIN_MAX_SIGNATURES.add(MINIMUM_FILE_OPEN_KIND_SIGNATURE);
		MIN_MAX_SIGNATURES.add(MAXIMUM_FILE_OPEN_KIND_SIGNATURE);

		MIN_MAX_SIGNATURES.add(MAXIMUM_REAL_SIGNATURE);
		MIN_MAX_SIGNATURES.add(MINIMUM_REAL_SIGNATURE);
	}
	/**
	 * Used by both select walks in resolveType so that only hids that appear directly in a select
	 * expression are visited, not implicit layers, nested selects or arguments of inner calls.
	 */
	private static final Set<HidFlatteningOption> FLATTENING_OPTIONS = EnumSet.of(
			HidFlatteningOption.IGNORE_IMPLICITS,			//get rid of RfHidImplicit
			HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,	//get rid of Hid objects that are contained in select lists
			HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS//skip method call arguments
	);

	/**
	 * Type-name chunks of the resolved element's DataType from the last resolution. isSameDataType
	 * compares against them to decide whether the cached associatedType can survive an incremental
	 * build. Being transient, the field is null after deserialization, so the first comparison
	 * afterwards fails and the type is recomputed.
	 */
	private transient List<DataTypeChunk> resolvedTypeChunks;

	/**
	 * Both constructors pass the access kind and select objects straight to HidAccess; accessKind
	 * 5 marks an attribute access.
	 */
	public RfHidAccess(int accessKind, List<IHidObject> selectsList) {
		super(accessKind, selectsList);
	}
	public RfHidAccess(int accessKind, ListContainer<IHidObject> selectsList) {
		super(accessKind, selectsList);
	}
	/**
	 * WARNING: This method is responsible for setting the associatedType field !
	 */
	public void resolveType(ConfigInfo config, boolean doingIncrementalBuild, boolean reportErrors, IRfNamedElement scope, IRfNamedElement resolvedType, Map<String, IRfNamedElement> alreadyFocusedSubprograms, boolean stopOnUndefined, boolean resolveImpl, boolean resolvePreload, ParserPath parserPath) throws BuildCancelException {
		// Resolution runs in fixed phases: bail out on unresolvable instances, rebuild external
		// names, resolve formal names inside selects, drop a stale cached type, compute
		// associatedType by walking the type chain through the selects, and finally resolve each
		// child hid against that type. The config is expected to return an RfProject for the VHDL
		// nature.
		RfProject project = (RfProject) config.getRfProject("ro.evvono.vhdldt.VhdlNature");
		// Throws BuildCancelException when the build was cancelled, so a long resolution pass
		// stops here before touching any state.
		project.checkBuildCanceled();
		RfProject.debugDelay();

		// For an instance whose associated type cannot be resolved, nothing else is done:
		// associatedType keeps its old value and the child hids are neither resolved nor reported.
		if (resolvedType instanceof IRfInstanceElement && resolveAssociatedType((IRfAssociatedTypeElement) resolvedType, resolveImpl) == null) {
			return;
		}

		// For an external name the selects hold the external-name operator rather than indices or
		// arguments. That is why the formals pass below is skipped and the array walk starts at
		// select 1.
		boolean externalName = parentHid instanceof RfHid && ((RfHid) parentHid).isExternalName();
		// A placeholder dummy variable under an external name is replaced by a variable typed from
		// the external name itself; null means the path part was not resolved, so resolution
		// stops.
		if (resolvedType instanceof RfDummyVariable && scope instanceof RfNamedElement && externalName) {
			resolvedType = resolveExternalNameType((RfNamedElement) scope);
			if (resolvedType == null) {
				return;
			}
		}

		if (isSelect() && !externalName) {
			/*
			 * foreach select object, resolve the hids that refer to formal elements
			 */
			IRfNamedElement scopeForFormals = null;
			// The scope for formal names is the element itself for types, function holders,
			// entities, generate containers and dummy elements, and the element's type for typed
			// objects. Any other element leaves it null, and the loop then does nothing.
			if (resolvedType instanceof RfType || resolvedType instanceof RfFunctionsHolder || resolvedType instanceof RfEntity || resolvedType instanceof RfGeneratesContainer) {
				scopeForFormals = resolvedType;
			} else if (resolvedType instanceof IRfAssociatedTypeElement) {
				scopeForFormals = resolveAssociatedType((IRfAssociatedTypeElement) resolvedType, resolveImpl);
			} else if (resolvedType instanceof RfDummyElement) {
				scopeForFormals = resolvedType;
			}

			for (IHidObject selectObject : selectsContainer) {
				// Also stops when stepping to the element type below has produced null.
				if (scopeForFormals == null)
					break;
				for (IHid selectHid : HidUtils.flattenToHids(selectObject, FLATTENING_OPTIONS)) {
					if (HidUtils.isHid(selectHid)) {
						RfHid selectRfHid = (RfHid) selectHid;
						// Only still-unresolved hids are visited. They are taken if they sit in a
						// formal part, or, when the scope is a predefined-attribute dummy, any hid
						// at all.
						if (selectRfHid != this.parentHid && //skip the method name, already resolved one level up
								(selectRfHid.hasOccurrence(HidQualifierCache.FORMAL_PART_QUALIFIER) || scopeForFormals instanceof RfDummyPredefinedAttribute) && //formal part needs to be resolved
								selectRfHid.getElement() == null) {
							/*
							 * actual parts of a method call are resolved in the current scope,
							 * everything else is resolved in the scope of the formals
							 */
							boolean isActualPart = selectRfHid.hasOccurrence(HidQualifierCache.ACTUAL_PART_QUALIFIER) && isMethodCall(false);
							// An actual-part hid of a method call is looked up in the current
							// scope with no secondary scope. Any other hid is looked up in the
							// formals scope, with the current scope set as secondary scope.
							IRfNamedElement formalsScope = isActualPart ? scope : scopeForFormals;
							IRfNamedElement actualsScope = isActualPart ? null : scope;
							RfHid actualHidAccess = (RfHid) selectRfHid.getAncestorHid();
							// The secondary scope is set before resolveHids so that the call can
							// use it; resolution starts from the ancestor hid of the select hid
							// rather than from the select hid itself.
							actualHidAccess.setSecondaryScope(actualsScope);
							actualHidAccess.resolveHids(config, true, reportErrors, scope, formalsScope, alreadyFocusedSubprograms, parserPath, true);
						}
					}
				}
				/*
				 * move the formals scope to the element type for the next select
				 */
				if (scopeForFormals instanceof IRfListType) {
					// After each select the formals scope moves into the element type of a list
					// type, or the translated type of an alias, so that the next select's formals
					// are looked up one level deeper.
					scopeForFormals = resolveAssociatedType((IRfAssociatedTypeElement) scopeForFormals, resolveImpl);
				}
				if (scopeForFormals instanceof IRfTypeAliasElement) {
					scopeForFormals = ((IRfTypeAliasElement) scopeForFormals).getTranslatedType();
				}
			}
		}

		// Invalidation of the cached type. A full (non-incremental) build, or a caller already in
		// re-resolve mode, always clears it. An incremental build keeps it unless it has no
		// definitions and is not predefined, or the resolved element's type name no longer
		// matches.
		if (doingIncrementalBuild || !config.incremental) {
			associatedType = null;
			resolvedTypeChunks = null;
			// doingIncrementalBuild is reassigned here, and the new value is what the child
			// resolveHids calls receive further down.
			doingIncrementalBuild = config.incremental;
		} else if (associatedType != null && (associatedType.hasNoDefs(false) && !associatedType.isPredefined() || !isSameDataType(resolvedType))) {
			associatedType = null;
			resolvedTypeChunks = null;
			// Forces children to re-resolve because the cached type was thrown away.
			doingIncrementalBuild = true;
		}
		// For an attribute access on anything other than a function holder, method or field, the
		// prefix element itself becomes the scope, so attribute names resolve against it.
		boolean isAttributeAccess = accessKind == 5;
		if (isAttributeAccess && !(resolvedType instanceof RfFunctionsHolder) && !(resolvedType instanceof IRfMethodElement) && !(resolvedType instanceof IRfFieldElement)) {
			associatedType = resolvedType;
		} else if (resolvedType instanceof IRfLibraryElement || resolvedType instanceof IRfPackageElement || resolvedType instanceof RfType || resolvedType instanceof RfFunctionsHolder || 
				(resolvedType instanceof RfAlias && ((RfAlias) resolvedType).getTranslatedType() instanceof RfType)) {
			associatedType = resolvedType;
		} else if (associatedType == null || associatedType == resolvedType) {
			if (resolvedType instanceof IRfAssociatedType) {
				long time = System.currentTimeMillis();
				// cache the dataType chunks of the resolved type
				DataType dataType = ((IRfAssociatedType) resolvedType).getDataType();
				// The chunks are kept so that isSameDataType can detect a changed declared type on
				// the next incremental build.
				resolvedTypeChunks = dataType == null ? null : dataType.getTypeName();
				//resolve the data type of the parent scope
				associatedType = resolveAssociatedType((IRfAssociatedType)resolvedType, resolveImpl);
				// The generic map is refreshed after every change of associatedType so that a
				// generic type met later in the walk can be bound through
				// getAssociatedTypeWithGenericMap.
				alreadyFocusedSubprograms = RfNamedElement.updateGenericMap(associatedType, alreadyFocusedSubprograms, config.keepGenericMap);

				// An alias whose target is an object, not a type alias, yields that object; the
				// object's type is needed to continue.
				if (resolvedType instanceof RfAlias && associatedType instanceof RfVariable && !(associatedType instanceof IRfTypeAliasElement)) {
					//this is an alias of an object; resolve the type of that object
					associatedType = resolveAssociatedType((RfVariable) associatedType, resolveImpl);
					alreadyFocusedSubprograms = RfNamedElement.updateGenericMap(associatedType, alreadyFocusedSubprograms, config.keepGenericMap);
				}

				/*
				 * walk through the selects; select index matters here
				 */
				int selectIndex = 0;

				if (externalName) {
					selectIndex++;
				}

				// With no selects the size is 0, so the array branch is never reached and the walk
				// stops once the type chain is fully dereferenced.
				int selectsListSize = selectsContainer == null ? 0 : selectsContainer.size();
				// Every subtype, access, alias or generic type is recorded on first visit; meeting
				// it again stops the walk, which keeps a cyclic type chain from looping forever.
				Set<IRfNamedElement> lastAssociatedTypes = new HashSet<IRfNamedElement>();
				while (associatedType instanceof RfType || associatedType instanceof IRfTypeAliasElement) {
					// Access types are dereferenced while selects remain or the access kind is 0.
					// Once every select is consumed under a non-zero access kind, the access type
					// itself is kept as associatedType.
					boolean allowDerefAccessTypes = selectIndex >= selectsListSize;
					if (allowDerefAccessTypes) {
						allowDerefAccessTypes = getAccessKind() != 0;
					}
					allowDerefAccessTypes = !allowDerefAccessTypes;
					// Subtypes are always replaced by their base, whether or not selects remain.
					if (associatedType instanceof RfType && ((RfType) associatedType).isSubtype()) {
						//dereference the subtype chain
						if (lastAssociatedTypes.contains(associatedType)) {
							break;
						}
						lastAssociatedTypes.add(associatedType);
						associatedType = resolveAssociatedType((RfType) associatedType, resolveImpl);
					} else if (allowDerefAccessTypes && associatedType instanceof RfType && ((RfType) associatedType).isAccess()) {
						//dereference the type of the pointer type
						if (lastAssociatedTypes.contains(associatedType)) {
							break;
						}
						lastAssociatedTypes.add(associatedType);
						associatedType = resolveAssociatedType((RfType) associatedType, resolveImpl);
					} else if (associatedType instanceof IRfTypeAliasElement) {
						//update the generic map in the case we have an alias to an instantiated type
						if (lastAssociatedTypes.contains(associatedType)) {
							break;
						}
						lastAssociatedTypes.add(associatedType);
						((IRfTypeAliasElement) associatedType).getResolvedType(true);
						associatedType = ((IRfTypeAliasElement) associatedType).getTranslatedType();
						alreadyFocusedSubprograms = RfNamedElement.updateGenericMap(associatedType, alreadyFocusedSubprograms, config.keepGenericMap);

						if (associatedType instanceof RfVariable && !(associatedType instanceof IRfTypeAliasElement)) {
							//the alias translates to an object; continue with the type of that object
							associatedType = resolveAssociatedType((RfVariable) associatedType, resolveImpl);
							alreadyFocusedSubprograms = RfNamedElement.updateGenericMap(associatedType, alreadyFocusedSubprograms, config.keepGenericMap);
						}
					} else if (associatedType instanceof RfType && ((RfType) associatedType).isGeneric()) {
						//resolve generic type 
						if (lastAssociatedTypes.contains(associatedType)) {
							break;
						}
						lastAssociatedTypes.add(associatedType);
						// A generic type is bound through the current generic map. If it has no
						// binding, resolution returns with associatedType still holding the
						// generic type and the children unresolved.
						IRfNamedElement genericAssociatedType = ((RfType) associatedType).getAssociatedTypeWithGenericMap(alreadyFocusedSubprograms);
						if (genericAssociatedType == null) {
							//no type is associated with this generic
							return;
						}
						associatedType = genericAssociatedType;
					} else if (associatedType == null || selectIndex >= selectsListSize) {
						break;
					} else if (!(associatedType instanceof RfListType) || resolvedType instanceof RfFunction) {
						associatedType = null;
						break;
					} else {
						// check if there are enough selects for the array's dimension
						IHidObject selectObject = selectsContainer.get(selectIndex);
						// The select is split into its index operands, and their count must equal
						// the array's number of constraints. For an array declared with ranges (0
						// to 3, 0 to 7), m(1) has 1 index for dimensionality 2 and gets the
						// too-few error; m(1,2,3) gets the too-many error.
						List<IHidObject> selectOperands = HidUtils.flattenSelect(selectObject);
						int currentDimension = ((RfListType) associatedType).getNofConstraints();
						if (selectOperands.size() != currentDimension) {
							if (reportErrors) {
								// An implicit select has no location of its own, so the error is
								// placed on the parent hid.
								IHidObject hidForError = (selectObject instanceof IHidImplicit) ? parentHid : selectObject;
								String errorMessage = selectOperands.size() < currentDimension ? "ARRAY_INDEX_SELECT: Select ''{0}'' contains too few indices ({1}) for array type ''{2}'' of dimensionality {3}" : 
									"ARRAY_INDEX_SELECT: Select ''{0}'' contains too many indices ({1}) for array type ''{2}'' of dimensionality {3}";
								HidOccurrence occurrence = HidUtils.getOccurrence(hidForError);
								int startLine = HidUtils.getLine(occurrence);
								int startOffset = HidUtils.getStartOffset(occurrence);
								int endOffset = HidUtils.getEndOffset(hidForError, startOffset, occurrence);
								// The message arguments are, in order, the select text wrapped in
								// parentheses, the index count, the array type name and its
								// dimensionality.
								project.addSemanticError(1, errorMessage, scope == null ? null : scope.getLibPkgScope(),
										startOffset, endOffset, null, startLine, parserPath, "(" +
										HidUtils.toNiceStringVHDL(selectObject) + ")", String.valueOf(selectOperands.size()), associatedType.getName(), String.valueOf(currentDimension));
							}
							// A dimension mismatch leaves associatedType null and returns before
							// the children are resolved or reported.
							associatedType = null;
							return;
						}
						// dimensionality OK
						for (int dimIndex=0; dimIndex < currentDimension; dimIndex++) {
							if (!(associatedType instanceof RfListType) || ((RfListType) associatedType).getDataType() == null) {
								// this takes care of possible named arrays that do not specify the data type
								associatedType = null;
								break;
							}

							IHidObject currentSelect = selectOperands.get(dimIndex);
							// When this access itself sits under another access, unresolved
							// non-formal hids inside the index expression are resolved in the
							// current scope first, because evaluating the index below needs their
							// elements.
							if (getParentHid() != null && getParentHid().getParentAccess() != null) {
								for (IHid hid : HidUtils.flattenToHids(currentSelect, FLATTENING_OPTIONS)) {
									if (HidUtils.isHid(hid)) {
										RfHid selectRfHid = (RfHid) hid;
										if (selectRfHid != this.parentHid && //skip the method name, already resolved one level up
												!selectRfHid.hasOccurrence(HidQualifierCache.FORMAL_PART_QUALIFIER) &&
												selectRfHid.getElement() == null) {
											RfHid actualHidAccess = (RfHid) selectRfHid.getAncestorHid();
											actualHidAccess.resolveHids(config, doingIncrementalBuild, reportErrors, scope, scope, alreadyFocusedSubprograms, parserPath, false);
										}
									}
								}
							}
							DataType listDataType = ((RfListType) associatedType).getDataType();

							// The index type comes from the array's data type; when it is
							// undefined it is computed by evaluating the constraint expression in
							// the current scope.
							ISDataAbstract sdaIndex = listDataType.getArrayIndexDataType(0);
							if (sdaIndex == SDataAbstracts.UNDEFINED) {
								IHidObject constraint = listDataType.getArrayConstraintHidObject(0);
								sdaIndex = SEvaluator.INSTANCE.calculateHidObject(config, (RfNamedElement) scope, parserPath, reportErrors, constraint, null);
							}
							// The index type is passed as the expected type for evaluating the
							// select; an implicit select uses the parent hid as its context
							// source.
							SContext contextIndex = SContext.of(SDataUtils.getDataType(sdaIndex), this);
							if (contextIndex != null) {
								contextIndex.contextSource = currentSelect instanceof RfHidImplicit ? getParentHid() : currentSelect;
							}
							ISDataAbstract sdaSelect = SEvaluator.INSTANCE.calculateHidObject(config, (RfNamedElement) scope, parserPath, reportErrors, currentSelect, contextIndex);
							// With stopOnUndefined, an index that cannot be evaluated ends
							// resolution with no type.
							if (stopOnUndefined && sdaSelect == SDataAbstracts.UNDEFINED) {
								associatedType = null;
								return;
							}
							boolean isTimeAttribute = false;
							IRfNamedElement selectedDataType = SDataUtils.getDataType(sdaSelect).getType();
							// A select that evaluates to a value, not to a VHDL type, picks one
							// element, so associatedType steps into the element type. A range or
							// part-select operator, or a 'range or 'reverse_range attribute, keeps
							// the array type: a(3) yields the element type, while a(0 to 3) and
							// a(b'range) stay arrays.
							if (sdaSelect instanceof SDataVariable || !(selectedDataType instanceof IRfVhdlTypeElement)) {
								if (!(currentSelect instanceof RfHidOperator && ((RfHidOperator) currentSelect).isRangeOrPartSelect())) {
									if (HidUtils.getHidFrom(currentSelect) instanceof RfHid finalHid) {
										String selectName = finalHid.getName().toLowerCase();
										if (finalHid.getParentAccess() instanceof RfHidAccess && 
												finalHid.getParentAccess().getAccessKind() == 5 &&
												("range".equals(selectName) || "reverse_range".equals(selectName))) {
											// Despite its name, this flag marks the range
											// attributes named above.
											isTimeAttribute = true;
										}
									}
									if (!isTimeAttribute) {
										associatedType = ((RfListType) associatedType).getResolvedType(true);
									}
								}
							}
						}	
						// One select object is consumed per array step, whatever its index count.
						selectIndex++;
					}
					alreadyFocusedSubprograms = RfNamedElement.updateGenericMap(associatedType, alreadyFocusedSubprograms, config.keepGenericMap);
				}
				RfProject.incrementTime1((int) (System.currentTimeMillis() - time));
			} else {
				// Elements that are not IRfAssociatedType are typed only when no cached type
				// exists.
				if (associatedType == null && resolvedType instanceof IRfAssociatedTypeElement) {
					// Elements that are not RfNamedElement step into the element type once per
					// select, except range or part selects. Two index selects on an array of
					// arrays give the innermost element type, while a slice keeps the array.
					if (!(resolvedType instanceof RfNamedElement)) {
						IRfNamedElement dataType = resolveAssociatedType((IRfAssociatedTypeElement) resolvedType, resolveImpl);
						int selectIndex = 0;
						int selectsListSize = selectsContainer == null ? 0 : selectsContainer.size();
						while (selectIndex < selectsListSize && dataType instanceof IRfListType) {
							IHidObject selectObject = selectsContainer.get(selectIndex);
							selectIndex++;
							if (HidUtils.isOperator(selectObject) && ((HidOperator) selectObject).isRangeOrPartSelect()) {
								continue;
							}
							dataType = resolveAssociatedType((IRfAssociatedTypeElement) dataType, resolveImpl);
						}
						associatedType = dataType;
					}
					// Falls back to the element's own type when the select walk produced nothing.
					if (associatedType == null) {
						associatedType = resolveAssociatedType((IRfAssociatedTypeElement) resolvedType, resolveImpl);
					}
				}
			}
		}
		// An attribute access always has a scope, falling back to the prefix element when nothing
		// else was found.
		if (isAttributeAccess && associatedType == null) {
			associatedType = resolvedType;
		}
		if (isHidObjectsEmpty())
			return;
		// Children are iterated from a list taken from hidsContainer; the emptiness test after the
		// loop shows that resolving them can leave the container empty.
		List<Hid> asList = OptimizedUtils.listContainerToList(hidsContainer, true);
		for (Hid hid : asList) {
			RfHid rfHid = (RfHid) hid;
			// A hid with neither a type scope nor a secondary scope cannot be resolved; it is only
			// reported, and only when reportErrors is set.
			if (associatedType == null && rfHid.getSecondaryScope() == null) {
				if (reportErrors) {
					rfHid.reportErrors(project, parserPath, scope, resolvedType);
				}
			} else {//resolve rfHid even if associatedType is null (because rfHid has secondary scope)
				if (associatedType != null) {
					// Records the scope's name as a referenced identifier in the config before the
					// child is resolved against it.
					config.addReferenceToIdentifierName(associatedType.getName());
				}
				rfHid.resolveHids(config, doingIncrementalBuild, reportErrors, scope, associatedType, alreadyFocusedSubprograms, parserPath, resolvePreload);
			}
		}
		if (isHidObjectsEmpty()) {
			// A container that became empty during resolution is dropped to null.
			hidsContainer = null;
		}
	}

	/**
	 * Returns null for null input. Elements that are not RfNamedElement give their raw associated
	 * type; named elements go through getResolvedType, so subtypes and aliases are handled by the
	 * element itself.
	 */
	private IRfNamedElement resolveAssociatedType(IRfAssociatedTypeElement associatedTypeElement, boolean resolveImpl) {
		if (associatedTypeElement == null) {
			return null;
		}
		if (!(associatedTypeElement instanceof RfNamedElement)) {
			return associatedTypeElement.getAssociatedType();
		}
		return associatedTypeElement.getResolvedType(resolveImpl);
	}

	private IRfNamedElement resolveExternalNameType(RfNamedElement scope) {
		// Only the first EXTERNAL_NAME operator among the selects is processed. Its right-hand
		// values must be exactly three nodes: path, type and nature.
		for (IHidObject selObject : selectsContainer) {
			if (HidUtils.isOperatorOfType(selObject, IHidOperatorConstants.OperatorType.EXTERNAL_NAME)) {
				ListContainer<IHidObject> pathAndChainNodes = ((HidOperator) selObject).getRHValues();
				if (pathAndChainNodes != null && pathAndChainNodes.size() == 3) {
					IHidObject pathNode = pathAndChainNodes.get(0);
					// The path node's element comes from a resolved Hid, or from an access's
					// associated type; anything else leaves it null.
					IRfNamedElement pathElement = pathNode instanceof Hid ? ((Hid) pathNode).getElement() : pathNode instanceof HidAccess ? ((HidAccess) pathNode).getAssociatedType() : null;
					if (pathElement != null) {
						IHidObject typeNode = pathAndChainNodes.get(1);
						IHidObject natureNode = pathAndChainNodes.get(2);
						// The variable's name and DataType come from the type node; a type node
						// that is not a hid gives an empty name and an empty type-name list.
						String name = "";
						if (HidUtils.isHid(typeNode)) {
							name = ((Hid) typeNode).getName();
						}
						DataType dataType = new DataType(HidUtils.isHid(typeNode) ? ((Hid) typeNode).getHidNameAsStringList() : Collections.emptyList());
						if (HidUtils.isHidAccess(pathNode)) {
							// Selects on the path access become element constraints of the
							// constructed type.
							dataType.setElementConstraints(((HidAccess) pathNode).getSelects());
						}
						// signal, variable or constant
						int nature = natureNode instanceof IRfHidImplicitLayer ? ((IRfHidImplicitLayer)natureNode).isSignal() ?
								32768 : ((IRfHidImplicitLayer)natureNode).isVariable() ? 
										8192 :
											16384 : 8192; 
						RfDummyVariable element = new RfDummyVariable(name, dataType, 1, nature, pathElement, null);
						element.setEnclosingScope(scope, false);
						// The new variable is attached to the parent hid, and the operator's
						// resolved type is set to a variable of that element, so later evaluation
						// sees a typed object.
						parentHid.setElement(element);
						((HidOperator) selObject).setOperatorResolvedType(SDataVariable.of(SDataType.of(element), false));
						Hid pathHid = pathNode instanceof Hid ? (Hid) pathNode : pathNode instanceof HidAccess ? ((HidAccess) pathNode).getParentHid() : null;
						// A declaration is created only when the scope has one. It runs from the
						// path hid's occurrence offset over the length of its name: an occurrence
						// at offset 120 with the name top spans 120 to 123.
						if (pathHid != null && scope.getDeclaration() != null) {
							HidOccurrence occurrence = pathHid.getOccurrence();
							element.setDeclaration(new RfDefElement(scope.getDeclaration().getDefFile(),
									name, new LineInfo(occurrence.getLine(), occurrence.getOffset(), -1),
									new LineInfo(occurrence.getLine(), occurrence.getOffset() + pathHid.getName().length(), -1), null));
						}
						return element;
					}
					//the path node must be resolved; otherwise, no external name resolution
					parentHid.setElement(null);
				}
				// Stops after the first external-name operator, whether or not it had three nodes.
				break;
			}
		}
		return null;
	}

	/**
	 * NOTE: This method compares data types
	 */
	private boolean isSameDataType(IRfNamedElement resolvedType) {
		// Identity with the cached type counts as the same type. Otherwise the declared type-name
		// chunks are compared with those cached at the last resolution, first by reference and
		// then with List.equals. Any missing data type or chunk list counts as different.
		if (resolvedType == associatedType) {
			return true;
		}
		if (!(resolvedType instanceof IRfAssociatedType)) {
			return false;
		}
		DataType dataType = ((IRfAssociatedType) resolvedType).getDataType();
		if (dataType == null) {
			return false;
		}
		List<DataTypeChunk> typeNameChunks = dataType.getTypeName();
		if (typeNameChunks == null) {
			return false;
		}
		if (typeNameChunks == resolvedTypeChunks) {
			return true;
		}
		return typeNameChunks.equals(resolvedTypeChunks);
	}

	/**
	 * This method will only return non-null when this access holds the arguments of the method call
	 * @return list of selected elements which are expected to be method call arguments, or null 
	 *         if we are not in a method call
	 */
	@Override
	public List<IHidObject> getArgumentValues() {
		// Arguments exist only when the parent hid is a method call. A call with no selects has an
		// empty argument list, and only the first select is considered.
		if (parentHid != null && parentHid.isMethodCall(false)) {
			if (!isSelect()) {
				return Collections.emptyList();
			}
			//if we have range selects, we do not evaluate actual arguments and results will be unknown
			IHidObject firstObject = selectsContainer.get(0);
			boolean isOp = HidUtils.isOperator(firstObject);
			// A select-list operator holds several arguments, and its right-hand values are
			// reversed before being returned. For f(a, b, c) the caller receives the reversed
			// order of the stored list.
			if (isOp && ((HidOperator) firstObject).isSelectList()) {
				//this is a list of arguments
				List<IHidObject> asList = OptimizedUtils.listContainerToList(((HidOperator) firstObject).getRHValues(), true);
				Collections.reverse(asList);
				return asList;
			} else if (isOp && ((HidOperator) firstObject).isRangeOrPartSelect()) {
				//these are not argument values
				return null;
			}
			return Collections.singletonList(firstObject);
		}
		return null;
	}

	@Override
	public List<MethodCall> getMethodCalls(IHidEvaluationGuardian guardian) {
		// One MethodCall is built for each candidate method the utilities return with its formal
		// list; candidates for which no call can be built are dropped. An unresolved parent hid
		// with no candidates yields one call without a method. A resolved parent with no
		// candidates yields null.
		List<IHidObject> argumentsValues = getArgumentValues();
		Map<?, ?> methodsMap = MethodCallUtils.getMethodsWithFormalArguments(parentHid);
		if (methodsMap != null && !methodsMap.isEmpty()) {
			List<MethodCall> methodCalls = new ArrayList<MethodCall>(methodsMap.size());
			for (Map.Entry<?, ?> methodEntry : methodsMap.entrySet()) {

				MethodCall methodCall = MethodCallUtils.getMethodCall(parentHid, (IRfNamedElement) methodEntry.getKey(), (List) methodEntry.getValue(), argumentsValues, false, getOccurrence());
				if (methodCall != null) {
					methodCalls.add(methodCall);
				}
			}
			return methodCalls;
		} else if (!HidUtils.isResolved(parentHid)) {
			MethodCall methodCall = MethodCallUtils.getMethodCall(parentHid, null, null, argumentsValues, false, getOccurrence());
			if (methodCall != null) {
				return Collections.singletonList(methodCall);
			}
		}
		return null;
	}

	/**
	 * Evaluates this access.
	 * 
	 * <p>A hid may refer to a named element, which can be a variable or a function call;
	 * a function call may be predefined.</p>
	 * 
	 * @param guardian - configuration and other aspects which may affect the evaluation
	 * @return evaluated value scope, or {@link ELParamValueScope#EMPTY} if the value cannot be determined
	 */
	@Override
	public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext parentDataTypeContext, IHidEvaluationGuardian guardian) {
		// Checks run in order: guardian skip, attribute access, unsupported access kinds (anything
		// except 0 and Integer.MIN_VALUE) and a missing parent hid. Each of them either throws or
		// returns before the prefix is evaluated.
		if (guardian.shouldSkip(this)) {
			throw new SkippedHidObjectEvaluationException(this);
		}
		if (isAttributeAccess()) {
			return ELParamValueScope.of(evaluateAttribute(evaluator, parentDataTypeContext, guardian));
		}
		if (getAccessKind() != 0 && getAccessKind() != Integer.MIN_VALUE) {
			throw new UnknownHidObjectEvaluationException(this);
		}
		if (parentHid == null) {
			throw new UnknownHidObjectEvaluationException(this);
		}
		//use the data type bit vector context of the parent only if it is a data type
		BitVectorContext dataTypeContext = BitVectorContext.forElement(parentDataTypeContext != null ? parentDataTypeContext.getScopeElement() : null, true);
		ELParamValueScope paramValueScope = null;
		IELParamValue valueObject = null;
		// In the interpreter a function name is looked up in the evaluator that the parent's own
		// access yields. For pkg.f(x), pkg is evaluated first and f is fetched from its scope.
		if (evaluator.isInterpreter() && parentHid.getElement() instanceof RfFunction) {
			IHidEvaluator currentEvaluator = evaluator;
			if (parentHid.getParentAccess() != null) {
				ELParamValueScope scope = ELUtils.evaluateHidObject(parentHid.getParentAccess(), evaluator, parentDataTypeContext, guardian);
				currentEvaluator = XUtils.getScopeValue(scope);
			}
			paramValueScope = currentEvaluator.getValue(parentHid, null, null, true, guardian);
		} else {
			paramValueScope = ELUtils.evaluateHidObject(parentHid, evaluator, dataTypeContext, guardian);
		}
		// Only the interpreter treats an empty prefix as a logged failure; other evaluators
		// continue and decide below from the empty value.
		if (evaluator.isInterpreter() && ELUtils.isEmptyScope(paramValueScope)) {
			guardian.logError(DVTStringUtil.concat("Fail to evaluate '", parentHid.getName(), "' in scope of '", 
					XUtils.skipActionBlocks(evaluator), "' (id:0016)"));
			return ELParamValueScope.EMPTY;
		}
		valueObject = XUtils.getScopeValue(paramValueScope);

		// Predefined attributes are already fully evaluated by the prefix evaluation.
		if (parentHid.getElement() instanceof RfPredefinedAttribute) {
			return paramValueScope;
		}
		if (isMethodCall(false)) {
			// The stricter call check must also hold; otherwise the access is reported as unknown.
			if (!isMethodCall(true)) {
				throw new UnknownHidObjectEvaluationException(this);
			}
			
			if (parentHid.getElement() instanceof RfFunctionsHolder) {
				return ELParamValueScope.EMPTY;
			}
			
			MethodCall methodCall = getMethodCall(guardian);
			if (methodCall == null) {
				return ELParamValueScope.EMPTY;
			}
			IELParamValue outputValue;
			IRfNamedElement function = methodCall.method;
			if (function instanceof RfFunction) {
				RfFunction defFunction =  ((RfFunction) function);
				IRfScopeElement enclosingScope = defFunction.getEnclosingScope();
				// to_string is computed inline when its subprogram kind is 4 or it is declared in
				// a predefined package.
				if (TO_STRING_METHOD_NAME.equalsIgnoreCase(defFunction.getName()) && 
						(defFunction.getSubprogramKind() == 4 || 
						 enclosingScope instanceof RfPackage && ((RfPackage)enclosingScope).isPredefined())) {
					outputValue = evaluateToStringCall(methodCall, evaluator, guardian);
					return ELParamValueScope.of(outputValue);
				} else if (enclosingScope instanceof RfPackage && ((RfPackage)enclosingScope).isPredefined()) {
					String functionSignature = defFunction.getQualifiedName();
					if (EDGE_FUNCTION_SIGNATURES.contains(functionSignature)) {
						if (!evaluator.isInterpreter()) {
							guardian.logError("Missing implementation of method: " + defFunction.getName());
							throw new UnknownHidObjectEvaluationException(this);
						}
						//special case: edge function calls
						methodCall.methodValueHolder = XUtils.getScopeValue(paramValueScope);
						IHidEvaluator calledMethodEvaluator = internalUpdateMethodEvaluator(defFunction, evaluator);
						paramValueScope = evaluateFunctionCall(this, methodCall, calledMethodEvaluator, evaluator, guardian);
						return paramValueScope;
					} else if ("standard".equals(((RfPackage)enclosingScope).getName()) && MIN_MAX_SIGNATURES.contains(functionSignature)) {
						outputValue = evaluateMinMaxCall(methodCall, functionSignature, evaluator, guardian);
						if (outputValue != null) {
							return ELParamValueScope.of(outputValue);
						}
					} else if ("std_logic_1164".equals(((RfPackage)enclosingScope).getName()) && 
							(isSupportedToBitVectorFunction(functionSignature) || isSupportedToStdLogicVectorFunction(functionSignature))) {
						outputValue = evaluateToBitVectorCall(methodCall, functionSignature, evaluator, guardian);
						if (outputValue != null) {
							return ELParamValueScope.of(outputValue);
						}
					} else if ("std_logic_arith".equals(((RfPackage)enclosingScope).getName()) && isSupportedStdLogicArithFunction(functionSignature)) {
						outputValue = evaluateStdLogicArithCall(methodCall, functionSignature, evaluator, guardian);
						if (ELUtils.isEmptyParamValue(outputValue)) {
							return ELParamValueScope.EMPTY;
						}
						// The conv result is converted into the caller's expected type when a
						// parent context exists.
						return ELParamValueScope.of(parentDataTypeContext != null ? parentDataTypeContext.convertValue(outputValue) : outputValue);
					}
				}
				RfFunction implementation = defFunction.getImplementation();
				// Predefined maximum and minimum whose implementation has no body are tried as
				// array versions. The names are compared case-sensitively here, and a null result
				// leads to the missing-implementation error just below.
				if ((MAXIMUM_METHOD_NAME.equals(defFunction.getName()) || MINIMUM_METHOD_NAME.equals(defFunction.getName())) && defFunction.isPredefined() && implementation.isPrototype()) {
					outputValue = evaluateMinMaxArrayCall(methodCall, defFunction.getQualifiedName(), evaluator, guardian);
					if (outputValue != null) {
						return ELParamValueScope.of(outputValue);
					}
				}
				// A subprogram with no body cannot be evaluated.
				if (implementation.isPrototype()) {
					guardian.logError("Missing implementation of method: " + defFunction.getName());
					throw new UnknownHidObjectEvaluationException(this);
				}
				// A call to a declaration whose body is a different element is evaluated on the
				// body. The parent hid points at the body only for the duration of the call, and
				// finally restores the previous element even when evaluation throws.
				if (implementation != defFunction) {
					//we need to use the implementation in order to differentiate between local/package 2nd level wrappers
					IRfNamedElement previousScope = parentHid.getElement();
					try {
						parentHid.setElement(implementation);
						methodCall = new MethodCall(methodCall.methodHidObject, implementation, methodCall.argumentValuesMap, methodCall.argumentValuesMapRaw, methodCall.occurrence);
						// The evaluator is still chosen from the declaration's enclosing scope,
						// not the body's.
						IHidEvaluator calledMethodEvaluator = internalUpdateMethodEvaluator(defFunction, evaluator);
						paramValueScope = evaluateFunctionCall(this, methodCall, calledMethodEvaluator, evaluator, guardian);
						return paramValueScope;
					} finally {
						parentHid.setElement(previousScope);
					}
				}
			}
			IHidEvaluator calledMethodEvaluator = internalUpdateMethodEvaluator(methodCall.method, evaluator);
			return evaluateFunctionCall(this, methodCall, calledMethodEvaluator, evaluator, guardian);
		} else if (valueObject == null) {
			throw new UnknownHidObjectEvaluationException(this);
		} else if (ELUtils.isEmptyParamValue(valueObject)) {
			return ELParamValueScope.EMPTY;
		} else if (selectsContainer == null) {
			if (valueObject instanceof XValueHolder) {
				return paramValueScope;
			} else if (DVTNumber.isNullOrUndefined(valueObject.getNumber())) {
				return ELParamValueScope.EMPTY;
			}
			return parentDataTypeContext != null ? parentDataTypeContext.convertScope(paramValueScope) : paramValueScope;
		} else if (getAccessKind() == Integer.MIN_VALUE && 
				valueObject instanceof ELParamValues.ParamValueType) {
			BitVectorContext typeContext = BitVectorContext.forNumber(valueObject.getNumber(), parentDataTypeContext != null ?
				parentDataTypeContext.getScopeElement() : null);
			ELParamValueScope scope = ELUtils.evaluateHidObject(selectsContainer.iterator().next(), evaluator, typeContext, guardian);
			if (ELUtils.isEmptyScope(scope) || DVTNumber.isNullOrUndefined(scope.getNumber())) {
				return ELParamValueScope.EMPTY;
			}
			DVTNumber resultNumber = scope.getNumber();
			resultNumber = parentDataTypeContext != null ? parentDataTypeContext.resolveNumber(resultNumber) : resultNumber;
			return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(resultNumber));
		} else if (guardian.isInterpreter() && getAccessKind() == Integer.MIN_VALUE && 
				parentHid.hasQualifier(HidQualifierCache.TYPE_QUALIFIER)) {
			//we need to convert to the underlying BitVector type in order to apply the selects
			BitVectorContext typeContext = XValueHolderFactory.createContext(valueObject, 
					selectsContainer.iterator().next(), parentDataTypeContext != null ?
							parentDataTypeContext.getScopeElement() : null);
			ELParamValueScope scope = ELUtils.evaluateHidObject(selectsContainer.iterator().next(), evaluator, typeContext, guardian);
			if (ELUtils.isEmptyScope(scope)) {
				return ELParamValueScope.EMPTY;
			}
			return parentDataTypeContext != null ? parentDataTypeContext.convertScope(scope) : scope;
		}
		// Default case: the selects are applied to the prefix value, and the result keeps the
		// prefix scope's evaluator.
		IELParamValue resultValueHolder = XValueHolderFactory.evaluateSelect(this, valueObject, parentDataTypeContext, evaluator, 
				false, false, guardian, LanguageKind.VHDL);
		return ELParamValueScope.create(resultValueHolder, XUtils.getScopeEvaluator(paramValueScope));
	}

	/**
	 * Only non-predefined methods under a non-interpreter evaluator are remapped; all other cases
	 * return the evaluator unchanged. The evaluator's own scope is its method element when it
	 * evaluates a method, otherwise its named element. A method in that same scope reuses the
	 * evaluator, and a package method gets an empty evaluator with no instance values.
	 */
	static IHidEvaluator internalUpdateMethodEvaluator(IRfNamedElement method, IHidEvaluator evaluator) {
		if (method != null && !method.isPredefined() && !evaluator.isInterpreter()) {
			ELManager manager = evaluator.getManager();
			IRfNamedElement evaluatorScope = evaluator instanceof ELParamValuesHidMethodEvaluator ? ((ELParamValuesHidMethodEvaluator) evaluator).getMethodElement() :
				evaluator.getNamedElement();
			IRfScopeElement methodScope  = method.getEnclosingScope();
			if (methodScope == evaluatorScope) {
				return evaluator;
			}
			if (methodScope instanceof IRfPackageElement) {
				return ELParamValues.EMPTY_CASE_INSENSITIVE.createHidEvaluator(evaluatorScope, null, manager);
			}
			ElementPath hierarchyPath = evaluator.getHierarchyPath();
			// For a block method called from a design element, the walk goes outward through
			// enclosing design elements, trimming the hierarchy path one segment per step. With
			// path top/u1/u2, the first enclosing design element trims it to top/u1; if that
			// element is the method's scope, the instance found at top/u1 supplies the parameter
			// values.
			if (evaluatorScope instanceof IRfDesignElement && methodScope instanceof IRfBlockElement && hierarchyPath != null) {
				IRfScopeElement scope = (IRfScopeElement) evaluatorScope;
				while (true) {
					scope = scope.getEnclosingScope();
					if (scope instanceof IRfDesignElement) {
						hierarchyPath = hierarchyPath.removeLastSegment();
						// Running out of hierarchy before reaching the method's scope gives an
						// empty evaluator.
						if (hierarchyPath == null || hierarchyPath.isEmpty()) {
							return ELParamValues.EMPTY_CASE_INSENSITIVE.createHidEvaluator(evaluatorScope, null, manager);
						}
						if (scope instanceof RfNamedElement && scope == methodScope) {
							ELInstance instance = manager.getInstanceOrLookup(hierarchyPath);
							ELParamValues paramValues = instance != null ? instance.getParamValues() : null;
							if (paramValues != null) {
								return paramValues.createHidEvaluator((RfNamedElement) scope, hierarchyPath, manager);
							}
						}
					} else {
						// A non-design enclosing scope ends the walk, and an empty evaluator is
						// returned.
						break;
					}
				}
				return ELParamValues.EMPTY_CASE_INSENSITIVE.createHidEvaluator(evaluatorScope, null, manager);
			}
		}
		return evaluator;
	}

	public boolean isSupportedToBitVectorFunction(String signature) {
		// The signature is lower-cased so that a mixed-case qualified name still matches; to_bit
		// is grouped with the vector conversions.
		signature = signature.toLowerCase();
		return TO_BITVECTOR_STD_LOGIC_SIGNATURE.equals(signature) || TO_BITVECTOR_STD_ULOGIC_SIGNATURE.equals(signature) || TO_BIT_SIGNATURE.equals(signature);
	}

	public boolean isSupportedToStdLogicVectorFunction(String signature) {
		// to_stdulogic is grouped with the vector conversions; evaluateToBitVectorCall returns
		// these values unchanged.
		signature = signature.toLowerCase();
		return TO_STDULOGIC_SIGNATURE.equals(signature) || TO_STDULOGICVECTOR_BIT_SIGNATURE.equals(signature) || 
				TO_STDULOGICVECTOR_STD_LOGIC_SIGNATURE.equals(signature) || TO_STDLOGICVECTOR_STD_ULOGIC_SIGNATURE.equals(signature) || TO_STDLOGICVECTOR_BIT_SIGNATURE.equals(signature);
	}

	public boolean isSupportedStdLogicArithFunction(String signature) {
		// The same lower-casing applies here; the four signatures cover conv_integer and
		// conv_unsigned for unsigned, integer and std_ulogic arguments.
		signature = signature.toLowerCase();
		return CONV_INTEGER_UNSIGNED_SIGNATURE.equals(signature) || CONV_UNSIGNED_INTEGER_SIGNATURE.equals(signature) || 
				CONV_INTEGER_STD_ULOGIC_SIGNATURE.equals(signature) || CONV_UNSIGNED_STD_ULOGIC_SIGNATURE.equals(signature);
	}

	private IELParamValue evaluateToStringCall(MethodCall methodCall, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		// Counts as one evaluation step and, when a manager exists, as a system method call.
		guardian.checkBuildCanceled();
		guardian.incrementStepCount();
		IELParamValue outputValue;
		ELManager manager = evaluator.getManager();
		if (manager != null) {
			manager.state.countSystemMethodCall();
		}
		//the raw argument map keeps formal => actual expression
		if (methodCall == null || methodCall.argumentValuesMapRaw == null) {
			throw new UnknownHidObjectEvaluationException(this);
		}
		//the map should contain only one object, the one that gives out the value we want to convert to string
		Collection<?> argumentObject = methodCall.argumentValuesMapRaw.values();
		List<?> formals = ((RfFunction)methodCall.method).getArguments();
		// Exactly one raw actual and exactly one formal are required; anything else is reported as
		// unknown.
		if ((argumentObject == null || argumentObject.size() != 1) || 
				formals == null || formals.size() != 1) {
			throw new UnknownHidObjectEvaluationException(this);
		}
		RfVariable formal = (RfVariable) formals.get(0);

		// The actual is evaluated in the bit-vector context of the formal's type, so the value has
		// the width and kind of the declared parameter.
		BitVectorContext toStringArgumentContext = formal.getDataTypeBitVectorContext(evaluator, false, null, manager);
		ELParamValueScope paramValueScope = ELUtils.evaluateHidObject((IHidObject) argumentObject.iterator().next(), evaluator, toStringArgumentContext, guardian);
		IELParamValue numberObject = XUtils.getScopeValue(paramValueScope);
		if (ELUtils.isEmptyParamValue(numberObject)) {
			// An empty argument gives an undefined number rather than an error, while a
			// non-numeric value is reported as unknown.
			return ELParamValues.ParamValueNumber.UNDEFINED;
		} else if (!ELUtils.isParamValueNumber(numberObject)) {
			throw new UnknownHidObjectEvaluationException(this);
		}

		DVTNumber numberValue = numberObject.getNumber();
		//special case #1: to_string(std_ulogic_vector) and to_string(std_logic_vector) return strings of bits
		if (numberValue instanceof VlogBitVector) {
			if (XUtils.hasXBits(numberObject)) {
				return IELParamValue.UNDEFINED;
			}

			String resultNumberString = null;
			VlogBitVector vectorValue = null;
			if (((VlogBitVector) numberValue).getBounds().length > 4) {
				return IELParamValue.UNDEFINED;
			}
			// Enum-typed formals are printed element by element through the enum, with flags
			// telling whether the type is the standard bit or std_ulogic; other vectors are
			// printed in decimal.
			if (toStringArgumentContext != null && toStringArgumentContext.getNumber() instanceof VhdlEnum) {
				//enum types are translated via the basic data type (bit, std_ulogic etc)
				VhdlEnum operatorType = (VhdlEnum) toStringArgumentContext.getNumber();
				IRfNamedElement type = operatorType.getNamedElement();
				IRfSingleLangProject project = type.getRfProject();
				boolean isBit = type != null && 
						type.equals(project.getStandardType(IRfVhdlTypeElement.VhdlStdType.BIT));
				boolean isULogic = !isBit && type != null && 
						type.equals(project.getStandardType(IRfVhdlTypeElement.VhdlStdType.STD_ULOGIC));
				boolean isBoolean = false;
				int flags = 2;
				resultNumberString = ((VlogBitVector) numberValue).toVhdlEnumString(operatorType, flags, isBit, isULogic, isBoolean, false); 
			} else {
				resultNumberString = numberValue.formatBase(10, false, false);
			}
			// The text is packed eight bits per character with the first character in the high
			// byte. The string 10 gives bytes 0x31 0x30, a 16-bit value of 12592 and bounds {1,
			// 16}.
			int bitWidth = resultNumberString.length() * 8;
			byte[] resultBytes = resultNumberString.getBytes(IDVTConstants.AsciiCharset);
			if (resultBytes == null) {
				throw new UnknownHidObjectEvaluationException(this);
			}
			// An empty string gives a zero-length byte array, which new BigInteger rejects with
			// NumberFormatException; this ends up as an unknown-evaluation error.
			try {
				//the result bounds of to_string(std_logic_vector) should not represent a bit range
				vectorValue = VlogBitVector.createWithFlagsAndValue(false, bitWidth - 1, 0, new int[] {1, bitWidth}, false, true, new BigInteger(resultBytes));
			} catch (NumberFormatException nfe) {
				throw new UnknownHidObjectEvaluationException(this);
			}
			outputValue = ELParamValues.ParamValueNumber.ofNumber(vectorValue);
			return outputValue;
		}
		return IELParamValue.UNDEFINED;
	}

	private IELParamValue evaluateMinMaxCall(MethodCall methodCall, String functionSignature, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		ELManager manager = evaluator.getManager();
		// Accepts one or two raw arguments; each is evaluated in its formal's type context with a
		// copied guardian, and an empty or non-numeric value throws for that actual.
		if (methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMapRaw.isEmpty() || methodCall.argumentValuesMapRaw.size() > 2) {
			return null;
		}
		Iterator<?> argumentObjects = methodCall.argumentValuesMapRaw.entrySet().iterator();
		Map.Entry<?, ?> record1 = (Map.Entry<?, ?>) argumentObjects.next();
		IRfFieldElement formal1 = (IRfFieldElement) record1.getKey();
		IHidObject actual1 = (IHidObject) record1.getValue();
		IELParamValue paramValue1 = XUtils.getScopeValue(ELUtils.evaluateHidObject(actual1, evaluator, formal1.getDataTypeBitVectorContext(evaluator, false, null, manager), guardian.copy()));
		if (ELUtils.isEmptyParamValue(paramValue1)) {
			throw new UnknownHidObjectEvaluationException(actual1);
		} else if (!ELUtils.isParamValueNumber(paramValue1)) {
			throw new UnknownHidObjectEvaluationException(actual1);
		}
		DVTNumber number1 = paramValue1.getNumber();
		DVTNumber number2 = null;
		if (methodCall.argumentValuesMapRaw.size() == 2) {
			Map.Entry<?, ?> record2 = (Map.Entry<?, ?>) argumentObjects.next();
			IRfFieldElement formal2 = (IRfFieldElement) record2.getKey();
			IHidObject actual2 = (IHidObject) record2.getValue();
			IELParamValue paramValue2 = XUtils.getScopeValue(ELUtils.evaluateHidObject(actual2, evaluator, formal2.getDataTypeBitVectorContext(evaluator, false, null, manager), guardian.copy()));
			if (ELUtils.isEmptyParamValue(paramValue2)) {
				throw new UnknownHidObjectEvaluationException(actual2);
			} else if (!ELUtils.isParamValueNumber(paramValue2)) {
				throw new UnknownHidObjectEvaluationException(actual2);
			}
			number2 = paramValue2.getNumber();
		}
		// With a single argument, number2 stays null, the instanceof checks fail and null is
		// returned, so evaluate falls back to the general call path.
		switch (functionSignature) {
		case MAXIMUM_REAL_SIGNATURE:
		case MINIMUM_REAL_SIGNATURE:
			// Real variants compare doubles; both values must be real numbers, otherwise null.
			if (!(number1 instanceof VlogRealNumber)) {
				return null;
			}
			if (!(number2 instanceof VlogRealNumber)) {
				return null;
			}
			return functionSignature.startsWith(MAXIMUM_METHOD_NAME) ? 
					ELParamValues.ParamValueNumber.ofNumber(new VlogRealNumber(Math.max(number1.doubleValue2(), number2.doubleValue2()))) :
						ELParamValues.ParamValueNumber.ofNumber(new VlogRealNumber(Math.min(number1.doubleValue2(), number2.doubleValue2())));
		case MAXIMUM_BOOLEAN_SIGNATURE:
		case MAXIMUM_BIT_SIGNATURE:
		case MAXIMUM_CHARACTER_SIGNATURE:
		case MAXIMUM_SEVERITY_LEVEL_SIGNATURE:
		case MAXIMUM_INTEGER_SIGNATURE:
		case MAXIMUM_STRING_SIGNATURE:
		case MAXIMUM_FILE_OPEN_KIND_SIGNATURE:
		case MAXIMUM_FILE_OPEN_STATUS_SIGNATURE:
		case MINIMUM_BOOLEAN_SIGNATURE:
		case MINIMUM_BIT_SIGNATURE:
		case MINIMUM_CHARACTER_SIGNATURE:
		case MINIMUM_SEVERITY_LEVEL_SIGNATURE:
		case MINIMUM_INTEGER_SIGNATURE:
		case MINIMUM_STRING_SIGNATURE:
		case MINIMUM_FILE_OPEN_KIND_SIGNATURE:
		case MINIMUM_FILE_OPEN_STATUS_SIGNATURE:
			//We do not need a special condition for boolean values,
			//because the value number of false value is 0, whereas the value number
			//of the true value is 1
			if (!(number1 instanceof VlogBitVector)) {
				return null;
			}
			if (!(number2 instanceof VlogBitVector)) {
				return null;
			}
			// For ties, the result is whatever maxWith or minWith returns for equal values.
			return functionSignature.startsWith(MAXIMUM_METHOD_NAME) ? 
					ELParamValues.ParamValueNumber.ofNumber(((VlogBitVector) number1).maxWith(number2)) : 
						ELParamValues.ParamValueNumber.ofNumber(((VlogBitVector) number1).minWith(number2));
		default:
			return null;
		}
	}

	private IELParamValue evaluateToBitVectorCall(MethodCall methodCall, String functionSignature, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		// Only the first raw argument is used; a key that is not a field gives an undefined
		// number.
		boolean isToBitVector = isSupportedToBitVectorFunction(functionSignature);
		boolean isToStdLogicVector = isSupportedToStdLogicVectorFunction(functionSignature);
		if (methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMapRaw.isEmpty()) {
			return null;
		}
		ELManager manager = evaluator.getManager();
		Map.Entry<?, ?> record1 = (Map.Entry<?, ?>) methodCall.argumentValuesMapRaw.entrySet().iterator().next();
		IRfNamedElement element = (IRfNamedElement) record1.getKey();
		if (!(element instanceof IRfFieldElement)) {
			//this should be an error
			return ELParamValues.ParamValueNumber.UNDEFINED;
		}
		IRfFieldElement formal = (IRfFieldElement) element;
		IHidObject firstArgumentObject = (IHidObject) record1.getValue();
		BitVectorContext context = null;
		// In the interpreter, a method value holder supplies the formal's context for the given
		// actual; otherwise the context comes from the formal's declared type.
		if (evaluator.isInterpreter() && evaluator instanceof XMethodValueHolder) {
			context = ((XMethodValueHolder) evaluator).getFieldContext(formal, firstArgumentObject);
		} else {
			context = formal.getDataTypeBitVectorContext(evaluator, false, null, manager);
		}
		ELParamValueScope scope = ELUtils.evaluateHidObject(firstArgumentObject, evaluator, context, guardian.copy(formal));
		IELParamValue paramValue = XUtils.getScopeValue(scope);
		// Only non-interpreter evaluators reject an empty or non-numeric argument here.
		if (!evaluator.isInterpreter()) {
			if (ELUtils.isEmptyParamValue(paramValue)) {
				throw new UnknownHidObjectEvaluationException(firstArgumentObject);
			} else if (!ELUtils.isParamValueNumber(paramValue)) {
				throw new UnknownHidObjectEvaluationException(firstArgumentObject);
			}
		}
		DVTNumber number1 = paramValue.getNumber();
		if (!(number1 instanceof VlogBitVector)) {
			return ELParamValues.ParamValueNumber.UNDEFINED;
		}
		// to_bitvector and to_bit drop the vector's extra logic states through toPlainVector; the
		// std_logic conversions return the number unchanged.
		if (isToBitVector) {
			VlogBitVector vlogBitVector1 = ((VlogBitVector)number1).toPlainVector();
			return ELParamValues.ParamValueNumber.ofNumber(vlogBitVector1);
		} else if (isToStdLogicVector) {
			return ELParamValues.ParamValueNumber.ofNumber(number1);
		}
		return IELParamValue.UNDEFINED;
	}

	private IELParamValue evaluateStdLogicArithCall(MethodCall methodCall, String functionSignature, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		ELManager manager = evaluator.getManager();
		// Accepts one or two raw arguments, evaluated like the min/max arguments; a first value
		// that is not a bit vector gives null.
		if (methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMapRaw.isEmpty() || methodCall.argumentValuesMapRaw.size() > 2) {
			return null;
		}
		Iterator<?> argumentObjects = methodCall.argumentValuesMapRaw.entrySet().iterator();
		Map.Entry<?, ?> record1 = (Map.Entry<?, ?>) argumentObjects.next();
		IRfFieldElement formal1 = (IRfFieldElement) record1.getKey();
		IHidObject actual1 = (IHidObject) record1.getValue();
		IELParamValue paramValue1 = XUtils.getScopeValue(ELUtils.evaluateHidObject(actual1, evaluator, formal1.getDataTypeBitVectorContext(evaluator, false, null, manager), guardian.copy()));
		if (ELUtils.isEmptyParamValue(paramValue1)) {
			throw new UnknownHidObjectEvaluationException(actual1);
		} else if (!ELUtils.isParamValueNumber(paramValue1)) {
			throw new UnknownHidObjectEvaluationException(actual1);
		}
		DVTNumber number1 = paramValue1.getNumber();
		VlogBitVector vlogBitVector1 = null;
		if (!(number1 instanceof VlogBitVector)) {
			return null;
		}
		vlogBitVector1 = (VlogBitVector) number1;
		DVTNumber number2 = null;
		if (methodCall.argumentValuesMapRaw.size() == 2) {
			Map.Entry<?, ?> record2 = (Map.Entry<?, ?>) argumentObjects.next();
			IRfFieldElement formal2 = (IRfFieldElement) record2.getKey();
			IHidObject actual2 = (IHidObject) record2.getValue();
			IELParamValue paramValue2 = XUtils.getScopeValue(ELUtils.evaluateHidObject(actual2, evaluator, formal2.getDataTypeBitVectorContext(evaluator, false, null, manager), guardian.copy()));
			if (ELUtils.isEmptyParamValue(paramValue2)) {
				throw new UnknownHidObjectEvaluationException(actual2);
			} else if (!ELUtils.isParamValueNumber(paramValue2)) {
				throw new UnknownHidObjectEvaluationException(actual2);
			}
			number2 = paramValue2.getNumber();
			if (number2 instanceof VlogBitVector) {
				if (functionSignature.equalsIgnoreCase(CONV_UNSIGNED_STD_ULOGIC_SIGNATURE) || functionSignature.equalsIgnoreCase(CONV_UNSIGNED_INTEGER_SIGNATURE)) {
					// conv_unsigned(x, n) takes its width from the second argument, giving n-1
					// downto 0, and 0 downto 0 when n is 0 or negative. For conv_unsigned(x, 8)
					// the result is 7 downto 0 holding x's value, and a width of 0 or less forces
					// the value to zero.
					int bits = ((VlogBitVector) number2).intValue2();
					int unsignedSize = bits <= 0 ? 0 : bits - 1;
					// A masked input whose mask has neither H nor L bits produces a single-bit X
					// mask instead of a numeric value.
					if (vlogBitVector1 instanceof VlogBitVector.VlogBitVector__mask && ((VlogBitVector.VlogBitVector__mask) vlogBitVector1).getMaskBits(MaskType.H) == null &&
							((VlogBitVector.VlogBitVector__mask) vlogBitVector1).getMaskBits(MaskType.L) == null) {
						return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithStructAndMask(false, unsignedSize, 0, new int[] {unsignedSize, 0, 0, 0}, 
								true, false, false, false, null, VlogBitVector.singleBitMask(MaskType.X)));
					}
					BigInteger value = bits <= 0 ? BigInteger.ZERO : ((VlogBitVector) number1).bigIntegerValue();
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithFlagsAndValue(false, unsignedSize, 0, new int[] {unsignedSize, 0, 0, 0}, 
							true, false, value));
				} else {
					// Any other signature with two arguments, or a second argument that is not a
					// bit vector, gives null.
					return null;
				}
			}
			return null;
		}
		// conv_integer(unsigned) produces a 31 downto 0 vector of the input's value;
		// conv_integer(std_ulogic) produces 1 downto 0. A masked input without H or L bits yields
		// zero. conv_unsigned with one argument falls through to null.
		if (functionSignature.equalsIgnoreCase(CONV_INTEGER_UNSIGNED_SIGNATURE)) {
			if (vlogBitVector1 instanceof VlogBitVector.VlogBitVector__mask && ((VlogBitVector.VlogBitVector__mask) vlogBitVector1).getMaskBits(MaskType.H) == null &&
					((VlogBitVector.VlogBitVector__mask) vlogBitVector1).getMaskBits(MaskType.L) == null) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.ZERO));//all 'X
			}
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, vlogBitVector1.bigIntegerValue()));
		} else if (functionSignature.equalsIgnoreCase(CONV_INTEGER_STD_ULOGIC_SIGNATURE)) {
			if (vlogBitVector1 instanceof VlogBitVector.VlogBitVector__mask && ((VlogBitVector.VlogBitVector__mask) vlogBitVector1).getMaskBits(MaskType.H) == null &&
					((VlogBitVector.VlogBitVector__mask) vlogBitVector1).getMaskBits(MaskType.L) == null) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 1, 0, BigInteger.ZERO));//all 'X
			}
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 1, 0, vlogBitVector1.bigIntegerValue()));
		}
		return null;
	}

	private IELParamValue evaluateAttribute(IHidEvaluator evaluator, BitVectorContext parentDataTypeContext, IHidEvaluationGuardian guardian) {
		// The default context carries only the parent's scope element and is used when the caller
		// passes no parent context.
		BitVectorContext ctx = BitVectorContext.forElement(parentDataTypeContext != null ? parentDataTypeContext.getScopeElement() : null, true);
		if (parentDataTypeContext == null) {
			parentDataTypeContext = ctx;
		}
		List<IHidObject> exprList = null;
		String suffix;
		if (isAttributeAccess()) {
			// The attribute name is the single hid of this access, upper-cased; a multi-hid
			// container gives an undefined number. Selects on the attribute hid's first access are
			// its arguments, as in a'length(2).
			ListContainer<?> attrHids = getHids();
			if (!(attrHids instanceof RfHid)) {
				return ELParamValues.ParamValueNumber.UNDEFINED;
			}
			suffix = ((RfHid) attrHids).getName().toUpperCase();
			HidAccess attrExpr = ((RfHid) attrHids).getFirstAccess();
			if (attrExpr != null) {
				exprList = attrExpr.getSelects();
			}
		} else {
			// When this access is not itself the attribute, the parent hid names the attribute and
			// the grandparent access holds the prefix.
			suffix = parentHid.getName().toUpperCase();
		}
		HidAccess innerAccess = isAttributeAccess() ? this : parentHid.getParentAccess();
		IRfNamedElement element = innerAccess.getParentHid().getElement();
		// Types with a scalar base answer the attribute themselves through getScalarAttribute; an
		// empty answer gives null.
		if (element instanceof RfType && ((RfType) element).hasScalarBaseType()) {
			IELParamValue paramValue = ((RfType) element).getScalarAttribute(evaluator, suffix, exprList, guardian);
			if (ELUtils.isEmptyParamValue(paramValue)) {
				return null;
			}
			return parentDataTypeContext.convertValue(paramValue);
		}
		IELParamValue internalObject = XUtils.getScopeValue(ELUtils.evaluateHidObject(innerAccess.getParentHid(), evaluator, ctx, guardian));
		DVTNumber objectValue;
		// An empty prefix value falls back to the default number of its declared type, so array
		// attributes still work on objects without a known value. Prefixes without a declared type
		// give an undefined number.
		if (ELUtils.isEmptyParamValue(internalObject)) {
			if (!(element instanceof IRfAssociatedTypeElement)) {
				return ELParamValues.ParamValueNumber.UNDEFINED;
			}
			ELManager manager = evaluator instanceof ELParamValuesHidEvaluator ? ((ELParamValuesHidEvaluator) evaluator).getManager() : null;
			BitVectorContext context = ((IRfAssociatedTypeElement) element).getDataTypeBitVectorContext(evaluator, false, null, manager);
			if (context == null) {
				return ELParamValues.ParamValueNumber.UNDEFINED;
			}
			objectValue = context.getNumber();
		} else {
			objectValue = internalObject.getNumber();
		}

		// Selects on an array prefix are applied before the attribute, so m(1)'length asks about
		// the selected element.
		boolean isArray = objectValue instanceof IDVTRangeSelectable && !((IDVTRangeSelectable) objectValue).isScalar();
		//evaluate the selects before evaluating range attributes
		boolean specialCase = isArray && selectsContainer != null;
		if (specialCase) {
			internalObject = XValueHolderFactory.evaluateSelect(this, internalObject, parentDataTypeContext, evaluator, false, false, guardian, LanguageKind.VHDL);
			if (ELUtils.isEmptyParamValue(internalObject)) {
				return ELParamValues.ParamValueNumber.UNDEFINED;
			}
			objectValue = internalObject.getNumber();
		}

		//evaluate attribute selects
		List<DVTNumber> selects = new ArrayList<DVTNumber>();
		// Attribute arguments are evaluated in the prefix element's context; any empty argument
		// makes the whole attribute undefined.
		if (exprList != null) {
			for (IHidObject hidObject : exprList) {
				IELParamValue resultValueObject = XUtils.getScopeValue(ELUtils.evaluateHidObject(hidObject, evaluator, BitVectorContext.forElement(element, false), guardian));
				if (ELUtils.isEmptyParamValue(resultValueObject)) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
				selects.add(resultValueObject.getNumber());
			}
		}
		// 'EVENT always evaluates to the 32-bit constant one here.
		if ("EVENT".equals(suffix)) {
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32);
		} else {
			IELParamValue resultObject = null;
			// Interpreter array holders and other array numbers each go to their own
			// getArrayAttribute overload. A non-array prefix leaves resultObject null, which is
			// what gets passed to convertValue.
			if (evaluator.isInterpreter() && internalObject instanceof XArrayValueHolder) {
				//XArrayValueHolder is used for unpacked array types (VHDL)
				resultObject = getArrayAttribute(suffix, selects, (XArrayValueHolder) internalObject);
			} else if (isArray) {
				resultObject = getArrayAttribute(suffix, selects, objectValue, element, evaluator, guardian);
			}
			return parentDataTypeContext.convertValue(resultObject);
		}
	}

	private IELParamValue evaluateMinMaxArrayCall(MethodCall methodCall, String functionSignature, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		ELManager manager = evaluator.getManager();
		// Handles predefined maximum and minimum over arrays; the formal's type must be a list
		// type and the value must be range-selectable, otherwise null.
		if (methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMapRaw.isEmpty() || methodCall.argumentValuesMapRaw.size() > 2) {
			return null;
		}
		Iterator<?> argumentObjects = methodCall.argumentValuesMapRaw.entrySet().iterator();
		Map.Entry<?, ?> record1 = (Map.Entry<?, ?>) argumentObjects.next();
		IRfFieldElement formal1 = (IRfFieldElement) record1.getKey();
		IHidObject actual1 = (IHidObject) record1.getValue();
		IELParamValue paramValue1 = XUtils.getScopeValue(ELUtils.evaluateHidObject(actual1, evaluator, formal1.getDataTypeBitVectorContext(evaluator, false, null, manager), guardian.copy()));
		if (ELUtils.isEmptyParamValue(paramValue1)) {
			throw new UnknownHidObjectEvaluationException(actual1);
		} else if (!ELUtils.isParamValueNumber(paramValue1)) {
			throw new UnknownHidObjectEvaluationException(actual1);
		}
		DVTNumber number1 = paramValue1.getNumber();
		IRfNamedElement type = formal1.getAssociatedType();
		if (!(type instanceof RfListType) || !(number1 instanceof IDVTRangeSelectable)) {
			return null;
		}
		IRfNamedElement rType = ((RfListType) type).getAssociatedType();
		// Element types with physical units are not compared; null is returned.
		if (rType instanceof RfScalarType && ((RfScalarType) rType).hasPhysicalUnits()) {
			//physical values are not compared
			return null;
		}
		// The max flag comes from the signature prefix, and the argument count tells the reduction
		// over one array apart from the comparison of two arrays.
		boolean max = functionSignature.startsWith("max");
		boolean binary = methodCall.argumentValuesMapRaw.size() == 2;
		if (!binary) {
			int elementsCount1 = ((IDVTRangeSelectable) number1).getRangeLength();
			if (number1 instanceof VlogBitVector) {
				VlogBitVector number1VlogBitVector = (VlogBitVector) number1;
				// Masked vectors are reduced character by character, using each std_logic
				// character's enum ordinal, with ties keeping the earlier character. The winning
				// character becomes a single-bit result: 0 and 1 as values, - as a DASH mask, any
				// other character as the mask named by that character.
				if (number1VlogBitVector instanceof VlogBitVector.VlogBitVector__mask) {
					char[] maskRaw = number1VlogBitVector.formatBase(2, false, false).toCharArray();
					char winnerMask = maskRaw[0];
					byte winner = MaskType.getVhdlStdLogicEnumOrdinal(winnerMask);
					for (int i=1; i < elementsCount1; i++) {
						byte check = MaskType.getVhdlStdLogicEnumOrdinal(maskRaw[i]);
						if ((max && winner < check) || (!max && winner > check)) {
							winner = check;
							winnerMask = maskRaw[i];
						}
					}
					switch (winnerMask) {
					case '0':
						return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithFlagsAndValue(false, 0, 0, null, true, false, BigInteger.ZERO));
					case '1':
						return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithFlagsAndValue(false, 0, 0, null, true, false, BigInteger.ONE));
					case '-':
						return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithStructAndMask(false, 0, 0, null, true, false, false, false, null, VlogBitVector.singleBitMask(MaskType.DASH)));
					default:
						return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithStructAndMask(false, 0, 0, null, true, false, false, false, null, VlogBitVector.singleBitMask(MaskType.valueOf(String.valueOf(winnerMask)))));								
					}
				}
				// Signed vectors are handled as strings. An empty string returns 0 for max and 255
				// for min; otherwise the highest or lowest character code wins, so maximum of abc
				// is c (99), returned as an 8-bit value.
				if (number1VlogBitVector.isSigned()) {
					if (number1VlogBitVector.isEmptyString()) {//null string
						return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithFlagsAndValue(false, 0, 7, 
								new int[] {7, 0}, false, true, BigInteger.valueOf(max ? 0 : 255)));
					}
					char [] chars1 = number1VlogBitVector.toStringValue(true).toCharArray();
					char winner = chars1[0];
					for (int i=1; i < elementsCount1; i++) {
						if ((max && winner < chars1[i]) || (!max && winner > chars1[i])) {
							winner = chars1[i];
						}
					}
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithFlagsAndValue(false, 0, 7, 
							new int[] {7, 0}, false, true, BigInteger.valueOf(winner)));
				}
				// Other vectors are treated as arrays of bits or booleans. Max is one unless every
				// bit is zero; min is one only when the count of set bits equals the element
				// count: 0110 gives max 1 and min 0, while 111 gives min 1.
				boolean boolValue = VlogBitVector.ZERO_32.equalsValue(number1VlogBitVector);
				if (max) {
					return ELParamValues.ParamValueNumber.ofNumber(boolValue ? VlogBitVector.ZERO_32 : VlogBitVector.ONE_32);
				}
				return ELParamValues.ParamValueNumber.ofNumber(number1VlogBitVector.getValue().bitCount() == elementsCount1 ?
						VlogBitVector.ONE_32 : VlogBitVector.ZERO_32);
			} else if (number1 instanceof DVTUnpackedArray) {
				// Unpacked arrays are scanned left to right with lessThan and greaterThan; on ties
				// the earlier element is kept.
				DVTUnpackedArray number1UnpackedArray = (DVTUnpackedArray) number1;
				DVTNumber reference = number1UnpackedArray.getElementAt(0, false);
				for (int i=1; i < elementsCount1; i++) {
					DVTNumber current = number1UnpackedArray.getElementAt(i, false);
					if ((max && DVTNumber.lessThan(reference, current)) || 
							(!max && DVTNumber.greaterThan(reference, current))) {
						reference = current;
					}
				}
				return ELParamValues.ParamValueNumber.ofNumber(reference);
			}
			return null;
		}
		// Binary form: the second array is evaluated the same way as the first.
		Map.Entry<?, ?> record2 = (Map.Entry<?, ?>) argumentObjects.next();
		IRfFieldElement formal2 = (IRfFieldElement) record2.getKey();
		IHidObject actual2 = (IHidObject) record2.getValue();
		IELParamValue paramValue2 = XUtils.getScopeValue(ELUtils.evaluateHidObject(actual2, evaluator, formal2.getDataTypeBitVectorContext(evaluator, false, null, manager), guardian.copy()));
		if (ELUtils.isEmptyParamValue(paramValue2)) {
			throw new UnknownHidObjectEvaluationException(actual2);
		} else if (!ELUtils.isParamValueNumber(paramValue2)) {
			throw new UnknownHidObjectEvaluationException(actual2);
		}
		DVTNumber number2 = paramValue2.getNumber();
		if (number1 instanceof VlogBitVector && number2 instanceof VlogBitVector) {
			VlogBitVector number1VlogBitVector = (VlogBitVector) number1;
			VlogBitVector number2VlogBitVector = (VlogBitVector) number2;
			// Signed vectors (strings) use maxWith and minWith directly.
			if (number1VlogBitVector.isSigned()) {
				return ELParamValues.ParamValueNumber.ofNumber(max ? number1VlogBitVector.maxWith(number2VlogBitVector) : number1VlogBitVector.minWith(number2VlogBitVector));
			}
			// Other vectors compare their binary text lexicographically. Masked characters are
			// first mapped to their std_logic ordinals so that logic states order by enum
			// position. For 0101 against 0110 the first text is smaller, so max returns the
			// second; on equality max returns the first and min the second.
			String string1 = number1VlogBitVector.formatBase(2, false, false);
			String string2 = number2VlogBitVector.formatBase(2, false, false);
			if (number1VlogBitVector instanceof VlogBitVector.VlogBitVector__mask || number2VlogBitVector instanceof VlogBitVector.VlogBitVector__mask) {
				char[] value1Chars = string1.toCharArray();
				char[] value2Chars = string2.toCharArray();
				for (int i=0;i < value1Chars.length; i++) {
					value1Chars[i] = (char) MaskType.getVhdlStdLogicEnumOrdinal(value1Chars[i]);
				}
				for (int i=0;i < value2Chars.length; i++) {
					value2Chars[i] = (char) MaskType.getVhdlStdLogicEnumOrdinal(value2Chars[i]);
				}
				string1 = String.valueOf(value1Chars);
				string2 = String.valueOf(value2Chars);
			}
			return string1.compareTo(string2) < 0 ? ELParamValues.ParamValueNumber.ofNumber(max ? number2 : number1) : 
				ELParamValues.ParamValueNumber.ofNumber(max ? number1 : number2);
		}
		if (number1 instanceof DVTUnpackedArray && number2 instanceof DVTUnpackedArray) {
			DVTUnpackedArray number1UnpackedArray = (DVTUnpackedArray) number1;
			DVTUnpackedArray number2UnpackedArray = (DVTUnpackedArray) number2;
			// Unpacked arrays compare element by element from the left and the first difference
			// decides. With an equal common prefix the shorter array is smaller; for equal length
			// and contents max returns the first and min the second.
			int size1 = number1UnpackedArray.getRangeLength();
			int size2 = number2UnpackedArray.getRangeLength();
			int maxSize = Math.min(size1, size2);
			for (int i=0; i < maxSize; i++) {
				//we start from the left side
				DVTNumber el1 = number1UnpackedArray.getElementAt(i, false);
				DVTNumber el2 = number2UnpackedArray.getElementAt(i, false);
				if (DVTNumber.lessThan(el1, el2)) {
					return ELParamValues.ParamValueNumber.ofNumber(max ? number2UnpackedArray : number1UnpackedArray);
				} else if (DVTNumber.greaterThan(el1, el2)) {
					return ELParamValues.ParamValueNumber.ofNumber(max ? number1UnpackedArray : number2UnpackedArray);
				}
			}
			//common prefix is equal: the shorter array is the smaller one
			return ELParamValues.ParamValueNumber.ofNumber(size1 < size2 ? 
					(max ? number2UnpackedArray : number1UnpackedArray) : 
						(max ? number1UnpackedArray : number2UnpackedArray));
		}
		// Mixed kinds or other number types cannot be compared and give null.
		return null;
	}

	/**
	 * Gets an array attribute (LENGTH, LEFT, RIGHT, HIGH, LOW, RANGE) of an array value holder.
	 * 
	 * @param attributeName - the attribute name
	 * @param selectValues - the attribute arguments; the first one selects the dimension
	 * @param arrayHolder - the array value
	 */
	public IELParamValue getArrayAttribute(String attributeName, List<DVTNumber> selectValues, XArrayValueHolder arrayHolder) {
		// The first argument selects the dimension, starting at 1. Dimension d descends d-1 times
		// through nested element holders, so 'length(2) looks one level down; values of 1 or less
		// stay at the top.
		int level = 1;
		if (selectValues != null && !selectValues.isEmpty()) {
			level = selectValues.get(0).intValue2();
		}
		for (int i=level; i > 1; i--) {
			IELParamValue arrayObject = arrayHolder.getElementValue();
			// A requested dimension deeper than the nesting gives an undefined number.
			if (!(arrayObject instanceof XArrayValueHolder)) {
				return ELParamValues.ParamValueNumber.UNDEFINED;
			}
			arrayHolder = (XArrayValueHolder) arrayObject;
		}
		if ("LENGTH".equalsIgnoreCase(attributeName)) {
			return ELParamValues.ParamValueNumber.ofNumber(arrayHolder.getSizeQuery());
		} else if ("LEFT".equalsIgnoreCase(attributeName)) {
			return ELParamValues.ParamValueNumber.ofNumber(arrayHolder.getLeftQuery());
		} else if ("RIGHT".equalsIgnoreCase(attributeName)) {
			return ELParamValues.ParamValueNumber.ofNumber(arrayHolder.getRightQuery());
		} else if ("HIGH".equalsIgnoreCase(attributeName)) {
			return ELParamValues.ParamValueNumber.ofNumber(arrayHolder.getHighQuery());
		} else if ("LOW".equalsIgnoreCase(attributeName)) {
			return ELParamValues.ParamValueNumber.ofNumber(arrayHolder.getLowQuery());
		} else if ("RANGE".equalsIgnoreCase(attributeName)) {
			// RANGE yields a vector whose bounds are the holder's left and right indices and whose
			// width is its size.
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithBounds(true, arrayHolder.getSizeQuery().intValue2(), 0, new int[]{arrayHolder.getLeftQuery().intValue2(), arrayHolder.getRightQuery().intValue2()}, false));
		} else {
			return ELParamValues.ParamValueNumber.UNDEFINED;
		}
	}

	/**
	 * Gets an attribute of an unpacked array or bit vector value.
	 */
	public IELParamValue getArrayAttribute(String attributeName, List<DVTNumber> selectValues, DVTNumber valueObject, IRfNamedElement scope, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		// Unpacked arrays answer their own attributes.
		if (valueObject instanceof DVTUnpackedArray) {
			return ((DVTUnpackedArray) valueObject).getAttribute(attributeName, selectValues, evaluator, guardian);
		}
		else if (valueObject instanceof VlogBitVector) {
			VlogBitVector vhdlBitVector = (VlogBitVector) valueObject;
			// An unsigned vector with at most two bound entries is refused only when the scope is
			// a type; otherwise the vector evaluates the attribute itself.
			if (!vhdlBitVector.isSigned() && vhdlBitVector.getBounds().length <= 2) {
				//this is not a std logic vector
				if (scope instanceof RfType) {
					return ELParamValues.ParamValueNumber.UNDEFINED;
				}
			}
			return vhdlBitVector.evaluateAttribute(attributeName, selectValues);
		}
		return ELParamValues.ParamValueNumber.UNDEFINED;
	}

	@Override
	public MethodCall getMethodCall(IHidEvaluationGuardian guardian) {
		// With several overload candidates, the first entry from getMethodCalls is used.
		List<MethodCall> methodCalls = getMethodCalls(guardian);
		return methodCalls != null && !methodCalls.isEmpty() ? methodCalls.get(0) : null;
	}

	@Override
	public IHidOperator getWithClause() {
		// no with clause
		return null;
	}

	@Override
	public boolean isAttributeAccess() {
		if (accessKind == 5) {
			return true;
		}
		return false;
	}

	/**
	 * True when this access, or the access directly above the parent hid, is an attribute access;
	 * only that one level up is checked.
	 */
	public boolean isAttributeAccess1Step() {
		boolean isAttr = isAttributeAccess();
		if (isAttr) {
			return true;
		}
		if (getParentHid() != null && getParentHid().getParentAccess() != null) {
			return getParentHid().getParentAccess().isAttributeAccess();
		}
		return isAttr;
	}
	/**
	 * Creates a deep copy of the current access object.
	 */
	@Override
	public final RfHidAccess deepCopy() {
		// Child hids are deep-copied one by one, while the select container is handed to the
		// constructor as the same reference. associatedType and parentHid are not carried over.
		RfHidAccess copyAccess = new RfHidAccess(this.accessKind, this.selectsContainer);

		if (!isHidObjectsEmpty()) {
			for (Hid hid : this.hidsContainer) {
				copyAccess.addHid(hid.deepCopy());
			}
		}
		return copyAccess;
	}

	@Override
	public RfHidAccess upwardsCopy(boolean preserveResolvedAssociatedType) {
		// Copies upward instead: the parent chain is copied and the copy is registered with its
		// new parent through addAccess. Child hids are not copied, and the resolved type is kept
		// only on request.
		RfHidAccess copyAccess = new RfHidAccess(this.accessKind, this.selectsContainer);
		if (preserveResolvedAssociatedType) {
			copyAccess.associatedType = associatedType;
		}
		if (parentHid != null) {
			copyAccess.parentHid = parentHid.upwardsCopy(preserveResolvedAssociatedType);
			copyAccess.parentHid.addAccess(copyAccess);
		}
		return copyAccess;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

}
