/*
 * RfScalarType models a scalar type in the reflection model, either an enumerated type or an alias
 * of an integral built-in, and tracks its base-type chain, the subtypes that extend an enum, a bit
 * width and two flags. setAssociatedTypeFrom wires baseType and registers this type as a subtype
 * of an enum base; that link is what lets the enum lookups gather layers across the whole family.
 * Enumerator lookups (by prefix, exact name or value) read those layers through a list cached per
 * project timestamp, and they feed completion, semantic member resolution and the generated code.
 * performAdditionalSemanticChecks reports reserved, duplicate and undefined type names, then
 * duplicate enumerators. toClassEncap emits Java source text for the as-computed processor,
 * splitting long enumerations into chained classes of at most enumsPerClass fields.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.ascomputed.AsComputedProcessor;
import ro.evvono.edt.base.model.reflection.ascomputed.ClassEncap;
import ro.evvono.edt.base.model.reflection.ascomputed.base.AsComputedBase;
import ro.evvono.edt.base.model.reflection.ascomputed.base.EList;
import ro.evvono.edt.base.model.reflection.ascomputed.base.ERange;
import ro.evvono.edt.base.model.reflection.ascomputed.base.ESet;
import ro.evvono.edt.base.model.reflection.ascomputed.base._Int;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedMethod;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedScalar;
import ro.evvono.edt.base.model.reflection.semantic.RfDummyField;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;
import ro.evvono.edt.base.utils.EDTFileUtils;

public class RfScalarType extends RfType implements IRfAssociatedTypeElement {
	/**
	 * Names treated as integral here: isIntegerAlias and toClassEncap test a type's own name
	 * against this set, and javaName maps every member to _Int.
	 */
	public static final Set<String> INTEGRAL_TYPES_AS_JAVA;
	/**
	 * Holds every name in INTEGRAL_TYPES_AS_JAVA plus untyped, real, bool and source_ref.
	 */
	public static final Set<String> NOT_ENUMS_FOR_AS_COMPUTED;

	static {
		INTEGRAL_TYPES_AS_JAVA = new HashSet<String>();
		INTEGRAL_TYPES_AS_JAVA.add("int");
		INTEGRAL_TYPES_AS_JAVA.add("uint");
		INTEGRAL_TYPES_AS_JAVA.add("byte");
		INTEGRAL_TYPES_AS_JAVA.add("nibble");
		INTEGRAL_TYPES_AS_JAVA.add("bit");
		INTEGRAL_TYPES_AS_JAVA.add("longint");
		INTEGRAL_TYPES_AS_JAVA.add("longuint");
		INTEGRAL_TYPES_AS_JAVA.add("time");
		INTEGRAL_TYPES_AS_JAVA.add("index");
		INTEGRAL_TYPES_AS_JAVA.add("thread_handle");
		INTEGRAL_TYPES_AS_JAVA.add("external_pointer");

		NOT_ENUMS_FOR_AS_COMPUTED = new HashSet<String>();
		NOT_ENUMS_FOR_AS_COMPUTED.add("int");
		NOT_ENUMS_FOR_AS_COMPUTED.add("uint");
		NOT_ENUMS_FOR_AS_COMPUTED.add("byte");
		NOT_ENUMS_FOR_AS_COMPUTED.add("nibble");
		NOT_ENUMS_FOR_AS_COMPUTED.add("bit");
		NOT_ENUMS_FOR_AS_COMPUTED.add("longuint");
		NOT_ENUMS_FOR_AS_COMPUTED.add("longint");
		NOT_ENUMS_FOR_AS_COMPUTED.add("time");
		NOT_ENUMS_FOR_AS_COMPUTED.add("index");
		NOT_ENUMS_FOR_AS_COMPUTED.add("thread_handle");
		NOT_ENUMS_FOR_AS_COMPUTED.add("external_pointer");
		NOT_ENUMS_FOR_AS_COMPUTED.add("untyped");
		NOT_ENUMS_FOR_AS_COMPUTED.add("real");
		NOT_ENUMS_FOR_AS_COMPUTED.add("bool");
		NOT_ENUMS_FOR_AS_COMPUTED.add("source_ref");
	}
	/**
	 * isAnonymous reports true for any type whose name starts with this prefix.
	 */
	public static final String ANONYMOUS_ENUM_PREFIX = "__dvt_anonymous_";

	/**
	 * Set only by setAssociatedTypeFrom and cleared by deepClean; isSigned, isJavaNotEnum,
	 * getMaxNofBits, isIntegerAlias and getParentEnumType recurse along this link until they reach
	 * a root with no base.
	 */
	private RfScalarType baseType;
	/**
	 * Stays null for enum types, because setAssociatedType discards the name when isEnumType is
	 * true.
	 */
	private String associatedTypeName;
	private boolean enumType;
	private boolean integerAssignmentCompatible;
	/**
	 * Width in bits; setAssociatedTypeFrom copies a positive dummy-field width into it, and
	 * get_size_in_bits and toClassEncap1 treat -1 as "use the root's width".
	 */
	private int nofBits;
	/**
	 * Created lazily by addSubType and holds the types whose base is this enum; null means nothing
	 * extends this type, and the enum collectors test that null to skip the family walk.
	 */
	private List<RfScalarType> subTypes;

	/**
	 * The integer-compatibility flag starts from the type's own name; setAssociatedType or
	 * setAssociatedTypeFrom may overwrite it later.
	 */
	public RfScalarType(RfProject as, String name) {
		super(as, name);
		integerAssignmentCompatible = RfPredefinedScalar.INTEGRAL_TYPES_AS_JAVA.contains(name);
	}

	/**
	 * Integer compatibility here is judged from the associated type's name, not from this type's
	 * name; for an enum the associated name is dropped, so getAssociatedTypeName returns null.
	 */
	@Override
	public void setAssociatedType(String associatedTypeName, String associatedFullTypeName, boolean isEnumType) {
		this.associatedTypeName = null;
		this.enumType = isEnumType;
		this.associatedTypeName = isEnumType ? null : associatedTypeName;
		this.integerAssignmentCompatible = RfPredefinedScalar.INTEGRAL_TYPES_AS_JAVA.contains(associatedTypeName);
	}

	/**
	 * A type without a base reports unsigned in this class, and a derived type answers with
	 * whatever its root reports.
	 */
	public boolean isSigned() {
		if (baseType == null) {
			return false;
		} else {
			return baseType.isSigned();
		}
	}

	/**
	 * Only the root's enumType flag decides; a derived type's own flag is ignored while it has a
	 * base.
	 */
	public boolean isJavaNotEnum() {
		if (baseType == null) {
			return !enumType;
		} else {
			return baseType.isJavaNotEnum();
		}
	}

	public void setNofBits(int nofBits) {
		this.nofBits = nofBits;
	}

	public int getNofBits() {
		return nofBits;
	}

	/**
	 * The width of the root of the base chain, ignoring any narrower nofBits set on derived types.
	 */
	public int getMaxNofBits() {
		if (baseType == null) {
			return nofBits;
		} else {
			return baseType.getMaxNofBits();
		}
	}

	/**
	 * baseType is dropped before the superclass cleanup; any Throwable from that cleanup is logged
	 * rather than propagated.
	 */
	@Override
	public void deepClean() {
		try {
			baseType = null;
			super.deepClean();
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * A single enum layer marks the whole type as an enum; nothing here clears the flag again.
	 */
	@Override
	protected void addLayer(RfDefElement layer) {
		if (layer instanceof RfScalarTypeLayer) {
			RfScalarTypeLayer scalarLayer = (RfScalarTypeLayer) layer;
			if (scalarLayer.isEnumType()) {
				enumType = true;
			}
		}

		super.addLayer(layer);
	}

	/**
	 * Timestamp for which fAllEnumLayers was last built; the cache is keyed on this value only,
	 * not on lineNr.
	 */
	private long last_change_timestamp;
	/**
	 * Cached, sorted result of getAllEnumTypeLayers, reused while the project timestamp is
	 * unchanged.
	 */
	private List<RfDefElement> fAllEnumLayers;

	/**
	 * @param last_change_timestamp
	 *            the project's last change timestamp, used to reuse the
	 *            previously collected layers, or -1 to always recollect them
	 * @param lineNr
	 *            the maximum module index of the returned layers or -1 for
	 *            all layers
	 * @return the layers of this type, of its base types and of their
	 *         sub-types, sorted
	 */
	public List<RfDefElement> getAllEnumTypeLayers(long last_change_timestamp, int lineNr) {

		// Shortcut: when neither this type nor its scalar base has subtypes, no extension exists,
		// so the own layers are returned directly, uncached and without lineNr filtering. A type
		// whose base is null or not scalar skips this and takes the full path.
		if (subTypes == null) {
			RfType associatedType = getAssociatedType();
			if (associatedType instanceof RfScalarType && ((RfScalarType) associatedType).subTypes == null) {
				return getLayers();
			}
		}

		// A timestamp of -1 never hits the cache, so such calls always rebuild the list.
		if (last_change_timestamp != -1 && last_change_timestamp == this.last_change_timestamp) {
			return fAllEnumLayers;
		}
		fAllEnumLayers = new ArrayList<RfDefElement>();

		// Climb while the base is a scalar type with subtypes. For example, with C based on B
		// based on A, where A and B both have subtypes, the walk goes C, B, A and stops at A
		// because A has no base; collection then starts from A.
		RfType topType = this;

		while (topType instanceof RfScalarType) {
			RfType associatedType = ((RfScalarType) topType).getAssociatedType();
			if (!(associatedType instanceof RfScalarType) || ((RfScalarType) associatedType).subTypes == null) {
				break;
			}
			topType = associatedType;
		}

		// Gathers the top type's layers and then, depth first, the layers of each registered
		// subtype, keeping only layers whose module index is at most lineNr.
		collectLayersRecursive(fAllEnumLayers, (RfScalarType) topType, lineNr);
		this.last_change_timestamp = last_change_timestamp;
		// The gathered layers come from several types, so they are put back into RfDefElement's
		// natural order before being cached.
		Collections.sort(fAllEnumLayers);
		return fAllEnumLayers;
	}

	/**
	 * Builds a name-to-enumerator map of what is visible before lastLayer: first the base's
	 * enumerators from layers before this type's first layer (only when the base has subtypes),
	 * cut to this type's visible ranges, then this type's own enumerators. Every layer of this
	 * type is cast to RfScalarTypeLayer.
	 */
	protected Map<String, RfEnum> collectEnumsBefore(RfProject rfProject, RfDefElement lastLayer,
			RfDefElement scopeLayer) {
		Map<String, RfEnum> resultMap = null;
		List<RfDefElement> currLayers = getLayers();
		if (currLayers != null && !currLayers.isEmpty()) {
			resultMap = null;
			if (baseType != null && baseType.subTypes != null) {
				// Recursion passes this type's first layer as the limit, so the base contributes
				// only enumerators declared before this type begins, with no scope layer.
				resultMap = baseType.collectEnumsBefore(rfProject, currLayers.get(0), null);
			} else {
				resultMap = new LinkedHashMap<String, RfEnum>();
			}
			// Only the inherited part is filtered; enumerators this type adds below are appended
			// after the filter.
			resultMap = filterByVisibleRanges(resultMap);
			for (RfDefElement layer : currLayers) {
				// The scope layer is matched by identity and stops the walk before its own
				// enumerators are read.
				if (scopeLayer != null && layer == scopeLayer) {
					break;
				}

				// Layers are taken in list order, and the first one not ordered before lastLayer
				// ends the walk; a null lastLayer reads every layer up to the scope layer.
				if (lastLayer == null || layer.compareTo(lastLayer) < 0) {
					RfScalarTypeLayer sLayer = (RfScalarTypeLayer) layer;
					Collection<RfEnum> enums = sLayer.getEnums();
					if (enums != null && !enums.isEmpty()) {
						Iterator<RfEnum> enumiter = enums.iterator();
						while (enumiter.hasNext()) {
							RfEnum rfEnum = enumiter.next();
							String enumName = rfEnum.getName();
							if (enumName.length() == 0) {
								continue;
							}

							// the first enumerator found with a name is kept
							if (!resultMap.containsKey(enumName)) {
								resultMap.put(enumName, rfEnum);
							}
						}
					}
				} else {
					break;
				}
			}
		} else {
			resultMap = new LinkedHashMap<String, RfEnum>();
		}

		return resultMap;
	}

	/**
	 * Keeps only enumerators inside this type's visible ranges and preserves map order. For each
	 * range the walk starts at startName (or the first entry when startName is null) and stops
	 * after endName inclusive. For example, A,B,C,D with range B..C keeps B and C. A missing
	 * startName adds nothing, and a non-null empty range list yields an empty map.
	 */
	protected Map<String, RfEnum> filterByVisibleRanges(Map<String, RfEnum> resultMap) {
		if (resultMap == null || resultMap.isEmpty()) {
			return resultMap;
		}

		List<Range> visibleRanges = getVisibleRanges();
		if (visibleRanges == null) {
			return resultMap;
		}

		Map<String, RfEnum> filteredResultMap = new LinkedHashMap<String, RfEnum>();
		// Ranges are unioned into one map; an enumerator covered by two ranges keeps the position
		// it got from the first.
		for (Range range : visibleRanges) {
			// a range without a start name is visible from the first enum
			boolean canAdd = range.startName == null ? true : false;
			Iterator<RfEnum> iter = resultMap.values().iterator();
			while (iter.hasNext()) {
				RfEnum e = iter.next();
				String name = e.getName();
				if (name == null) {
					continue;
				}

				if (!canAdd && name.equals(range.startName)) {
					canAdd = true;
				}

				if (canAdd) {
					filteredResultMap.put(e.getName(), e);
				}

				if (name.equals(range.endName)) {
					break;
				}
			}
		}

		resultMap = filteredResultMap;
		return resultMap;
	}

	/**
	 * Adds the given type's layers, then recurses into each subtype so every level of the
	 * extension tree below the top type is visited.
	 */
	private void collectLayersRecursive(List<RfDefElement> topEnumLayers, RfScalarType scalarType, int lineNr) {

		collectTypeLayers(topEnumLayers, scalarType, lineNr);

		if (scalarType.subTypes == null) {
			return;
		}

		Iterator<RfScalarType> iter = scalarType.subTypes.iterator();
		while (iter.hasNext()) {
			RfScalarType subType = iter.next();
			collectLayersRecursive(topEnumLayers, subType, lineNr);
			collectTypeLayers(topEnumLayers, subType, lineNr);
		}
	}

	/**
	 * lineNr is compared with each layer's module index, and -1 keeps all layers.
	 */
	private void collectTypeLayers(List<RfDefElement> topEnumLayers, RfScalarType subType, int lineNr) {
		List<RfDefElement> layers = subType.getLayers();
		if (layers == null || layers.isEmpty()) {
			return;
		}

		for (RfDefElement ld : layers) {
			if (lineNr == -1 || ld.getModuleIndex() <= lineNr) {
				topEnumLayers.add(ld);
			}
		}
	}

	@Override
	public List<RfDefElement> getLayers() {
		return super.getLayers();
	}

	/**
	 * True when this type's own name, or the name of any type up its base chain, is an integral
	 * built-in.
	 */
	public boolean isIntegerAlias() {
		String typeName = getName();
		if (INTEGRAL_TYPES_AS_JAVA.contains(typeName)) {
			return true;
		} else {
			if (baseType == null) {
				return false;
			} else {
				return baseType.isIntegerAlias();
			}
		}
	}

	@Override
	public String getSignature() {
		return "type " + getName();
	}

	@Override
	public String getAssociatedTypeName() {
		return associatedTypeName;
	}

	/**
	 * Returns the same stored name as getAssociatedTypeName; no separate full name is kept.
	 */
	public String getAssociatedFullTypeName() {
		return associatedTypeName;
	}

	/**
	 * A layer that declares the type: a type statement (kind 0) or the enum a field declares (kind 1,
	 * RfModule.addEnumTypeInStructLayer).
	 */
	private boolean isTypeDeclaration(RfDefElement layer) {
		return isBaseLayer(layer) || layer.getLayerKind() == 1;
	}

	/**
	 * Runs in order: the reserved-name check, then the duplicate check against earlier visible
	 * layers, then the undefined-type check, then the enumerator duplicate check. Each of the
	 * first two returns after reporting its error. A null definition, or a type with no layers,
	 * returns before any enumerator check.
	 */
	@Override
	public void performAdditionalSemanticChecks(RfProject rfProject, RfDefElement definition, LineInfo lineInfo,
			ParserPath parserPath) {
		if (definition == null) {
			return;
		}

		// True when the layer being checked declares this type itself rather than extending it.
		boolean preEncounteredSameName = isTypeDeclaration(definition);
		boolean isBuiltIn = isPredefined();

		// A predefined type redeclared by name gets the reserved-name error, spanning the name's
		// length from the real offset.
		if (isBuiltIn && preEncounteredSameName) {
			rfProject.addSemanticError1(
					1,
					"PREDEFINED_NAME: Type name \'\'{0}\'\' is a reserved type name." + " Use a different name",
					lineInfo.realOffset, lineInfo.realOffset + getName().length(), null, lineInfo.line, parserPath,
					getName());
			return;
		}

		List<RfDefElement> preLayers = getLayers();
		if (preLayers == null || preLayers.isEmpty()) {
			return;
		}

		boolean isTypeDefined = preEncounteredSameName;

		for (RfDefElement preLayer : preLayers) {
			// Only layers before the definition, matched by identity, count as earlier.
			if (preLayer == definition) {
				break;
			}
			if (rfProject.isLayerVisibleFrom(preLayer, definition)) {
				boolean doesC = isTypeDeclaration(preLayer);
				isTypeDefined = isTypeDefined || doesC;

				// When the definition declares the type and an earlier visible layer also declares
				// it, the error cites that earlier layer's line and parser path.
				if (preEncounteredSameName && doesC) {
					String errorMessage = "DUPLICATE_NAME: Name \'\'{0}\'\' in package \'\'{1}\'\' was previously defined\n    at line {2,number,#######} in {3}";

					rfProject.addSemanticError1(1, errorMessage, lineInfo.realOffset,
							lineInfo.realOffset + getName().length(), null, lineInfo.line, parserPath, getName(),
							getPackageName(), preLayer.getStartLine(), preLayer.getParserPath());
					return;
				}
			}
		}

		// Reached when neither the definition nor any earlier visible layer declares the type;
		// this error is placed using getOffset rather than realOffset.
		if (!isBuiltIn && (!isTypeDefined)) {
			rfProject.addSemanticError1(1, "UNDEFINED_TYPE: No type called \'\'{0}\'\'", lineInfo.getOffset(),
					lineInfo.getOffset() + getName().length(), null, lineInfo.line, parserPath, getName());
		}

		if (definition instanceof RfScalarTypeLayer) {
			((RfScalarTypeLayer) definition).checkDuplicateEnums(rfProject);
		}

	}

	/**
	 * A LinkedHashMap collapses same-named enumerators, keeping the first in sorted layer order;
	 * callers in this class pass 2 and an empty prefix.
	 */
	@Override
	public List<RfEnum> getEnumsWithPrefix(int i, String prefix) {
		Map<String, RfEnum> enumsMap = new LinkedHashMap<String, RfEnum>();
		collectEnumsWithPrefix(getRfProject_2(), enumsMap, i, prefix);
		return new ArrayList<RfEnum>(enumsMap.values());
	}

	/**
	 * Only enum types contribute. Layers come from getAllEnumTypeLayers with no lineNr limit, and
	 * each is cast to RfScalarTypeLayer. Entries already in resultMap win over later ones with the
	 * same name. An exception is logged, and the map keeps whatever was added before it.
	 */
	protected final void collectEnumsWithPrefix(RfProject rfProject, Map<String, RfEnum> resultMap, int i, String prefix) {
		try {
			if (rfProject == null) {
				return;
			}

			if (isEnumType()) {
				List<RfDefElement> enumLayers = getAllEnumTypeLayers(rfProject.getLastChangeTimestamp(), -1);
				Iterator<RfDefElement> iter = enumLayers.iterator();
				while (iter.hasNext()) {
					RfScalarTypeLayer sLayer = (RfScalarTypeLayer) iter.next();
					Collection<RfEnum> enums = sLayer.getEnums();
					if (enums == null) {
						continue;
					}

					for (RfEnum rfEnum : enums) {
						if (rfEnum.getName().length() == 0) {
							continue;
						}

						if (!DVTStringUtil.matchesWithFlags(rfEnum.getName(), prefix, i)) {
							continue;
						}

						if (!resultMap.containsKey(rfEnum.getName())) {
							resultMap.put(rfEnum.getName(), rfEnum);
						}
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the first matching enumerator in sorted layer order, skipping non-scalar layers and
	 * empty names; null when the project is missing, the type is not an enum, or nothing matches.
	 */
	@Override
	public RfEnum getEnumWithPrefix(int i, String prefix) {
		try {
			RfProject rfProject = getRfProject_2();
			if (rfProject == null) {
				return null;
			}

			if (isEnumType()) {
				List<RfDefElement> enumLayers = getAllEnumTypeLayers(rfProject.getLastChangeTimestamp(), -1);
				Iterator<RfDefElement> iter = enumLayers.iterator();
				while (iter.hasNext()) {
					RfDefElement layer = iter.next();
					if (!(layer instanceof RfScalarTypeLayer)) {
						continue;
					}
					RfScalarTypeLayer sLayer = (RfScalarTypeLayer) layer;
					Collection<RfEnum> enums = sLayer.getEnums();
					if (enums == null) {
						continue;
					}

					for (RfEnum rfEnum : enums) {
						if (rfEnum.getName().length() == 0) {
							continue;
						}

						if (!DVTStringUtil.matchesWithFlags(rfEnum.getName(), prefix, i)) {
							continue;
						}

						return rfEnum;
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Exact-name lookup limited to layers visible from callerPath; the first visible layer that
	 * knows the name wins, and any exception is logged and yields null.
	 */
	public RfEnum getEnum(RfProject rfProject, String enumName, int scope, ParserPath callerPath) {
		try {
			if (isEnumType()) {
				List<RfDefElement> enumLayers = getAllEnumTypeLayers(rfProject.getLastChangeTimestamp(), -1);
				Iterator<RfDefElement> iter = enumLayers.iterator();

				while (iter.hasNext()) {
					RfDefElement layer = iter.next();
					if (!(layer instanceof RfScalarTypeLayer)) {
						continue;
					}
					RfScalarTypeLayer aLayer = (RfScalarTypeLayer) layer;
					if (!rfProject.isVisibleFromPath(callerPath, aLayer)) {
						continue;
					}

					RfEnum rfEnum = aLayer.getEnum(enumName);
					if (rfEnum != null) {
						return rfEnum;
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Offers to_string, typed as the string type looked up in package main, and copy, typed as
	 * this type; fresh method objects are built on every call, and position is the match flag.
	 */
	@Override
	public List<RfMethod> getMethodsWithPrefix(String name, RfStruct astStruct, int position, String prefix,
			int modifiers) {

		List<RfMethod> result = new ArrayList<RfMethod>();
		RfProject rfProject = getRfProject_2();

		if (DVTStringUtil.matchesWithFlags("to_string", prefix, position)) {
			RfPredefinedMethod method = new RfPredefinedMethod(rfProject, rfProject.getPseudoStruct(), "to_string",
					"string", "", null, "Returns the string representation.");
			method.setAssociatedType(rfProject.getType("main", true, 2, "string", -1));
			result.add(method);
		}
		if (DVTStringUtil.matchesWithFlags("copy", prefix, position)) {
			RfPredefinedMethod method = new RfPredefinedMethod(
					rfProject,
					rfProject.getPseudoStruct(),
					"copy",
					getFullName().toString(),
					"",
					null,
					"Returns a shallow, non-recursive copy of the expression. This means that if the expression is a list or a struct that contains other lists or structs, the second-level items are not duplicated. Instead, they are copied by reference.");
			method.setAssociatedType(this);
			method.setAssociatedTypeDeterminant(getDeterminant());
			result.add(method);
		}

		return result;
	}

	/**
	 * Checks to_string, then copy, then, for a type named sn_vec only, is_plus_inf and
	 * is_minus_inf; the first name that matches is returned.
	 */
	@Override
	public RfMethod getMethodWithPrefix(String name, RfStruct astStruct, int position, String prefix, int modifiers) {
		RfProject rfProject = getRfProject_2();

		if (DVTStringUtil.matchesWithFlags("to_string", prefix, position)) {
			RfPredefinedMethod method = new RfPredefinedMethod(rfProject, rfProject.getPseudoStruct(), "to_string",
					"string", "", null, "Returns the string representation.");
			method.setAssociatedType(rfProject.getType("main", true, 2, "string", -1));
			return method;
		}
		if (DVTStringUtil.matchesWithFlags("copy", prefix, position)) {
			RfPredefinedMethod method = new RfPredefinedMethod(
					rfProject,
					rfProject.getPseudoStruct(),
					"copy",
					getFullName().toString(),
					"",
					null,
					"Returns a shallow, non-recursive copy of the expression. This means that if the expression is a list or a struct that contains other lists or structs, the second-level items are not duplicated. Instead, they are copied by reference.");
			method.setAssociatedType(this);
			method.setAssociatedTypeDeterminant(getDeterminant());
			return method;
		}

		if ("sn_vec".equals(getName())
				&& DVTStringUtil.matchesWithFlags("is_plus_inf", prefix, position)) {
			RfPredefinedMethod method = new RfPredefinedMethod(rfProject, rfProject.getPseudoStruct(), "is_plus_inf",
					"bool", "", null, "@Non-standard");
			method.setAssociatedType(rfProject.getTypesUtil().BOOL_TYPE());
			method.setAssociatedTypeDeterminant(getDeterminant());
			return method;
		}
		if ("sn_vec".equals(getName())
				&& DVTStringUtil.matchesWithFlags("is_minus_inf", prefix, position)) {
			RfPredefinedMethod method = new RfPredefinedMethod(rfProject, rfProject.getPseudoStruct(), "is_minus_inf",
					"bool", "", null, "@Non-standard");
			method.setAssociatedType(rfProject.getTypesUtil().BOOL_TYPE());
			method.setAssociatedTypeDeterminant(getDeterminant());
			return method;
		}
		return null;
	}

	/**
	 * Methods are tried first, so a matching method hides an enumerator of the same name when both
	 * kinds are asked for. The method match uses flag 1, and the caller's position is passed in
	 * the modifiers slot.
	 */
	@Override
	public RfNamedElement semanticGetMember(RfProject rfProject, Determinant determinant, String packageName,
			RfStruct astStruct, String prefix, EnumSet<IRfNamedElement.ElementKind> whatKind, int position,
			int modifiers, ParserPath callerPath, RfNamedElement allowedPreferred) {

		if (whatKind.contains(IRfNamedElement.ElementKind.E_METHOD)) {
			RfMethod method = getMethodWithPrefix(packageName, null, 1, prefix, position);
			if (method != null) {
				return method;
			}
		}

		if (whatKind.contains(IRfNamedElement.ElementKind.E_FIELD)) {
			// Field requests resolve to an exact enumerator name visible from callerPath.
			return getEnum(rfProject, prefix, modifiers, callerPath);
		}

		return null;
	}

	@Override
	public RfType getAssociatedType() {
		return baseType;
	}

	@Override
	public RfType getAssociatedBaseType() {
		return baseType;
	}

	@Override
	public Determinant getDeterminant() {
		return null;
	}

	/**
	 * The determinant setter stores nothing, so getTransientDeterminant also returns null.
	 */
	@Override
	public void setTransientDeterminant(Determinant determinant) {
	}

	@Override
	public Determinant getTransientDeterminant() {
		return getDeterminant();
	}

	/**
	 * Scalar types have no arguments, fields, events, expects or variables; these lookups return
	 * null rather than empty lists, so callers must check for null.
	 */
	@Override
	public List<RfArg> getArgumentsWithPrefix(int i, String prefix) {
		return null;
	}

	@Override
	public RfArg getArgumentWithPrefix(int i, String prefix) {
		return null;
	}

	@Override
	public List<RfField> getFieldsWithPrefix(String unit, RfStruct astStruct, int position, String prefix, int modifiers) {
		return null;
	}

	@Override
	public RfField getFieldWithPrefix(String unit, RfStruct astStruct, int i, String prefix, int modifiers) {
		return null;
	}

	@Override
	public List<RfEvent> getEventsWithPrefix(String unit, RfStruct astStruct, int position, String prefix, int modifiers) {
		return null;
	}

	@Override
	public RfEvent getEventWithPrefix(String unit, RfStruct astStruct, int i, String prefix, int modifiers) {
		return null;
	}

	@Override
	public List<RfExpect> getExpectsWithPrefix(String unit, RfStruct astStruct, int position, String prefix, int modifiers) {
		return null;
	}

	@Override
	public RfExpect getExpectWithPrefix(String unit, RfStruct astStruct, int i, String prefix, int modifiers) {
		return null;
	}

	@Override
	public List<RfVar> getVariablesWithPrefix(int i, int lineNumber, String prefix) {
		return null;
	}

	@Override
	public RfVar getVariableWithPrefix(int i, int lineNumber, String prefix) {
		return null;
	}

	@Override
	public String getContextType() {
		return "ro.evvono.edt.templates.contextType.statement";
	}

	@Override
	public boolean isInGlobal() {
		return false;
	}

	@Override
	public RfMeImplicitVariable getMeImplicitVariable(int position, String prefix) {
		return null;
	}

	@Override
	public RfPredefinedField getCompImplicitVariable(RfProject rfProject, int position, String prefix) {
		return null;
	}

	public void setIsEnumType(boolean isEnumType) {
		this.enumType = isEnumType;
	}

	/**
	 * The associated element's type is cast to RfScalarType and becomes the base. An RfEnum stops
	 * right after that. Other types inherit the enum flag and integer compatibility from the base,
	 * join the base's subtypes when it is an enum, and take a positive dummy-field width as
	 * nofBits. Without a base, both flags keep their previous values.
	 */
	public void setAssociatedTypeFrom(RfProject rfProject, RfNamedElement associatedElement) {

		if (associatedElement instanceof IRfAssociatedType) {
			baseType = (RfScalarType) ((IRfAssociatedType) associatedElement).getAssociatedType();
		}

		if (this instanceof RfEnum) {
			return;
		}

		if (baseType != null) {
			enumType = baseType.isEnumType();

			if (enumType) {
				// Each call with an enum base appends this type again; addSubType does not check
				// for duplicates, so call this once per type.
				baseType.addSubType(this);
			}

			integerAssignmentCompatible = baseType.isIntegerAssignmentCompatible();
			if (associatedElement instanceof RfDummyField) {
				if (((RfDummyField) associatedElement).getWidth() > 0) {
					nofBits = ((RfDummyField) associatedElement).getWidth();
				}
			}

		}

		// Enums that are not integer-compatible are not registered with the as-computed processor;
		// every other type is registered under _Int by its Java name.
		if (!integerAssignmentCompatible && enumType) {
			return;
		}

		rfProject.getAsComputedProcessor().register("_Int", javaName());
	}

	private void addSubType(RfScalarType element) {
		if (subTypes == null) {
			subTypes = new ArrayList<RfScalarType>();
		}

		subTypes.add(element);
	}

	/**
	 * A type with no layers is removed from the iterated collection. A type out of scope whose
	 * first layer lives in another package is moved there: it is added only if that package has no
	 * type of the same name, and is removed here either way.
	 */
	@Override
	protected void removeDirty(RfProject rfProject, RfStruct rfStruct, Iterator<RfType> iter) {
		try {
			if (hasNoLayers()) {
				iter.remove();
				return;
			}

			if (!matchesScope(rfStruct)) {
				RfDefElement firstLayer = getFirstLayer();
				if (firstLayer != null) {
					String firstLayerPackageName = firstLayer.getPackageName();

					if (!firstLayerPackageName.equals(rfStruct.getPackageName())) {
						RfStruct firstLayerPackage = rfProject.getPackage(firstLayerPackageName);

						RfType firstPackageType = firstLayerPackage.getType(getName());
						if (firstPackageType == null) {
							firstLayerPackage.addType(this, true);
						}

						iter.remove();
						return;
					}
				}
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public boolean isEnumType() {
		return enumType;
	}

	public boolean isIntegerAssignmentCompatible() {
		return integerAssignmentCompatible;
	}

	/**
	 * An explicit width wins over the root's; for example, nofBits 8 gives 8, while -1 with a
	 * 32-bit root gives 32. A width that was never set stays 0 and is returned as is.
	 */
	public _Int get_size_in_bits() {
		int mnb = getMaxNofBits();
		mnb = getNofBits() == -1 ? mnb : getNofBits();
		return new _Int(mnb);
	}

	/**
	 * Produces Java expression text naming enumerators that exist in the type's family but are not
	 * visible to this type. For example, if the base declares A and B, this type adds C and a
	 * sibling subtype adds D, and all names pass the prefix match, the result is new
	 * HashSet<String>(Arrays.asList("D")). A type with neither base nor subtypes, or with no
	 * difference, yields "null".
	 */
	private String nonGeneratableSetExpression(RfProject rfProject) {
		if (baseType != null || subTypes != null) {
			Map<String, RfEnum> allEnums = new LinkedHashMap<String, RfEnum>();
			collectEnumsWithPrefix(rfProject, allEnums, 2, "");
			Map<String, RfEnum> predefined = collectEnumsBefore(rfProject, null, null);
			allEnums.keySet().removeAll(predefined.keySet());
			if (allEnums.isEmpty()) {
				return "null";
			}
			StringBuilder nonGen = new StringBuilder();
			nonGen.append("new HashSet<String>(Arrays.asList(");
			boolean addComma = false;
			for (String en : allEnums.keySet()) {
				if (addComma) {
					nonGen.append(", ");
				}
				nonGen.append('"').append(en).append('"');
				addComma = true;
			}
			nonGen.append("))");
			return nonGen.toString();
		} else {
			return "null";
		}
	}

	/**
	 * Returns null for built-ins, for types whose Java name is _Int, and for integer-compatible
	 * types. A type with an enum ancestor becomes a thin subclass of that ancestor's class;
	 * otherwise the enumerators are written into one or more generated classes. In both cases the
	 * text is also written out as a debug file.
	 */
	@Override
	public ClassEncap toClassEncap(RfProject rfProject) {
		String typeName = getName();
		if (INTEGRAL_TYPES_AS_JAVA.contains(typeName) || "bool".equals(typeName) || "real".equals(typeName)) {
			return null;
		}

		final String javaTypeName = javaName();
		if ("_Int".equals(javaTypeName)) {
			return null;
		}

		// The base and subtypes are reported as dependencies of the generated class.
		Set<RfType> methodsUsed = new HashSet<RfType>();

		if (baseType != null) {
			methodsUsed.add(baseType);
		}

		if (subTypes != null) {
			methodsUsed.addAll(subTypes);
		}

		if (isIntegerAssignmentCompatible()) {
			return null;
		}

		RfScalarType stType = getParentEnumType();
		// The subclass only overrides the non-generatable set; the enumerators themselves live in
		// the ancestor's generated class.
		if (stType != this) {
			final String parentName = stType.javaName();
			StringBuilder classEncap = new StringBuilder();
			classEncap.append("package ").append("ro.evvono.edt.base.debug.ascomputed").append(";\n");
			classEncap.append("import ro.evvono.edt.base.model.reflection.*;\n");
			classEncap.append("import ro.evvono.etools.eparser.*;\n");
			classEncap.append("import ro.evvono.edt.base.model.reflection.ascomputed.base.*;\n");
			classEncap.append("import java.io.Serializable;\n");
			classEncap.append("import java.util.*;\n\n");
			classEncap.append("public class ").append(javaTypeName).append(" extends ").append(parentName);
			classEncap.append(" implements Serializable {\n\n");
			classEncap.append("    private static final long serialVersionUID = 1L;\n\n");
			classEncap.append("    public Set<String> fNonGeneratableSet = ").append(nonGeneratableSetExpression(rfProject))
					.append(";\n\n");
			classEncap.append("    public Set<String> getNonGeneratableSet() {\n");
			classEncap.append("        return fNonGeneratableSet;\n");
			classEncap.append("    }\n\n");
			classEncap.append("}\n\n");
			EDTFileUtils.getInstance2().writeDebugFile(rfProject.getProject(), javaName(), classEncap.toString());
			return new ClassEncap(classEncap.toString(), methodsUsed, false);
		}

		List<RfEnum> enums = getEnumsWithPrefix(2, "");
		if (enums == null) {
			enums = new ArrayList<RfEnum>(0);
		}

		Set<String> processedEnums = new HashSet<String>();
		List<RfEnum> enumsAsList = new ArrayList<RfEnum>(enums.size());

		// Drops repeated names and keeps the first occurrence.
		for (int i = 0; i < enums.size(); ++i) {
			RfEnum anEnum = enums.get(i);
			if (!processedEnums.contains(anEnum.getName())) {
				processedEnums.add(anEnum.getName());
				enumsAsList.add(anEnum);
			}
		}

		enums = enumsAsList;

		StringBuilder javaEnumWrapper = new StringBuilder();

		// Ceiling division with a minimum of one: 0 or 2500 enumerators give 1 class, 2501 give 2,
		// and 6000 give 3.
		int classFragments = enums.size() / RfScalarType.enumsPerClass;
		if (classFragments == 0 || (classFragments * RfScalarType.enumsPerClass < enums.size())) {
			++classFragments;
		}

		// Shared across fragments so implicit values continue over class boundaries: each
		// enumerator takes its explicit value, or else the counter, and the counter then becomes
		// that value plus one. For example, A, B=5, C get 0, 5, 6.
		final int[] counter = new int[1];

		// Fragments form a chain. With three fragments, the first uses the __etools_2_ name and
		// extends AsComputedEnum, the second uses __etools_1_ and extends the first, and the last
		// keeps javaTypeName and extends the second. Earlier fragments are appended as abstract
		// classes; the last one is inserted at the front.
		for (int classNo = 0; classNo < classFragments; ++classNo) {
			int def = classFragments - classNo - 1;

			final String myName = def == 0 ? javaTypeName : javaTypeName.replace("__etools_",
					"__etools_" + Integer.toString(def) + "_");
			final String parentName = classNo == 0 ? "AsComputedEnum" : javaTypeName.replace("__etools_",
					"__etools_" + Integer.toString(def + 1) + "_");

			if (def == 0) {
				toClassEncap1(rfProject, javaEnumWrapper, myName, parentName, RfScalarType.enumsPerClass * classNo,
						RfScalarType.enumsPerClass, enums, counter);
			} else {
				toClassEncap2(rfProject, javaEnumWrapper, myName, parentName, RfScalarType.enumsPerClass * classNo,
						RfScalarType.enumsPerClass, enums, counter);
			}
		}

		EDTFileUtils.getInstance2().writeDebugFile(rfProject.getProject(), javaName(), javaEnumWrapper.toString());
		return new ClassEncap(javaEnumWrapper.toString(), methodsUsed, false);
	}

	/**
	 * Writes the public class that carries the package, the imports and the last slice of
	 * enumerators. Each generated instance adds itself to the static fEnumList in creation order,
	 * and getDefaultValue returns the first enumerator, or else a lazily created empty instance.
	 */
	public void toClassEncap1(RfProject rfProject, StringBuilder encap, String myName, String parentName, int idxFrom,
			int length, List<RfEnum> enums, int[] counter) {

		final String javaTypeName = javaName();

		StringBuilder classEncap = new StringBuilder();
		classEncap.append("package ").append("ro.evvono.edt.base.debug.ascomputed").append(";\n");
		classEncap.append("import ro.evvono.edt.base.model.reflection.*;\n");
		classEncap.append("import ro.evvono.etools.eparser.*;\n");
		classEncap.append("import ro.evvono.edt.base.model.reflection.ascomputed.base.*;\n");
		classEncap.append("import java.io.Serializable;\n");
		classEncap.append("import java.util.*;\n\n");
		classEncap.append("public class ").append(myName).append(" extends ").append(parentName)
				.append(" implements Serializable {\n\n");
		classEncap.append("    private static final long serialVersionUID = 1L;\n\n");
		classEncap.append("    private static ").append(javaTypeName).append(" fInstance;\n\n");
		classEncap.append("    public ").append(myName).append("() {\n");
		classEncap.append("    }\n\n");
		classEncap.append("    public ").append(myName).append("(String name, int value) {\n");
		classEncap.append("        fName = name;\n");
		classEncap.append("        fValue = value;\n");
		classEncap.append("        getEnumList().add(this);\n");
		classEncap.append("    }\n\n");

		int limit = Math.min(enums.size(), idxFrom + length);

		for (int i = idxFrom; i < limit; ++i) {
			RfEnum rfEnum = enums.get(i);
			counter[0] = parseEnumValue(rfEnum, counter[0]);
			classEncap.append("    public static ").append(javaTypeName).append(" ").append(rfEnum.javaBaseName())
					.append(" = new ").append(javaTypeName).append("(\"").append(rfEnum.getName()).append("\", ")
					.append(counter[0]).append(");\n");

			counter[0]++;
		}

		classEncap.append('\n');

		classEncap.append("    protected static List<").append(javaTypeName).append("> fEnumList;\n\n");
		classEncap.append("    public List<").append(javaTypeName).append("> getEnumList() {\n");
		classEncap.append("        if (fEnumList == null) {\n");
		classEncap.append("            fEnumList = new ArrayList<").append(javaTypeName).append(">();\n");
		classEncap.append("        }\n");
		classEncap.append("        return fEnumList;\n");
		classEncap.append("    }\n\n");
		classEncap.append("    public static ").append(javaTypeName).append(" getDefaultValue() {\n");
		classEncap.append("        if (fEnumList != null && !fEnumList.isEmpty()) {\n");
		classEncap.append("            return fEnumList.get(0);\n");
		classEncap.append("        }\n");
		classEncap.append("        if (fInstance == null) {\n");
		classEncap.append("            fInstance = new ").append(javaTypeName).append("();\n");
		classEncap.append("        }\n");
		classEncap.append("        return fInstance;\n");
		classEncap.append("    }\n\n");

		// Integral roots get ranges from bit widths. A signed type with nofBits 8 and a 16-bit
		// root gives -128..127 normally and -32768..32767 when full; an unsigned 8-bit type gives
		// 0..255.
		if (isJavaNotEnum()) {
			int maxNofBits = getMaxNofBits();
			int nofBits = getNofBits() == -1 ? maxNofBits : getNofBits();

			boolean isSigned = isSigned();

			int minSigned = (isSigned ? (-(int) Math.pow(2, nofBits - 1)) : 0);
			int maxSigned = (int) (Math.pow(2, nofBits - (isSigned ? 1 : 0)) - 1);

			int minUnSigned = (isSigned ? (-(int) Math.pow(2, maxNofBits - 1)) : 0);
			int maxUnSigned = (int) (Math.pow(2, maxNofBits - (isSigned ? 1 : 0)) - 1);

			classEncap.append("    public List<ERange> getValueRanges(boolean full) {\n");
			classEncap.append("    \tList<ERange> ranges = new ArrayList<ERange>();\n");
			classEncap.append("    \ttry {\n");

			classEncap.append("    \t\tif (full) {\n");
			classEncap.append("    \t\t\tranges.add(new ERange(new _Int(").append(minUnSigned)
					.append("), new _Int(").append(maxUnSigned).append(")));\n");
			classEncap.append("    \t\t} else {\n");
			classEncap.append("    \t\t\tranges.add(new ERange(new _Int(").append(minSigned)
					.append("), new _Int(").append(maxSigned).append(")));\n");
			classEncap.append("    \t\t}\n");

			classEncap.append("    \t} catch (Exception e) {\n");
			classEncap.append("    \t}\n");
			classEncap.append("    \treturn ranges;\n");
			classEncap.append("    }\n\n");
			classEncap.append("    public Set<String> getNonGeneratableSet() {\n");
			classEncap.append("        return null;\n");
			classEncap.append("    }\n\n");

		} else {
			classEncap.append("    public List<ERange> getValueRanges(boolean full) {\n");
			classEncap.append("    \tList<ERange> ranges = new ArrayList<ERange>();\n");
			classEncap.append("    \ttry {\n");
			classEncap.append("    \t\tint min = 0;\n");
			classEncap.append("    \t\tint prevValue = 0;\n");
			classEncap.append("    \t\tint currValue = 0;\n");
			// With no enumerator list, or when full is requested, the range is
			// 0..AsComputedBase.MAX_UINT.
			classEncap.append("    \t\tif (fEnumList == null || full) {\n");
			classEncap.append("    \t\t\tranges.add(new ERange(new _Int(0), new _Int(AsComputedBase.MAX_UINT)));\n");
			classEncap.append("    \t\t} else {\n");
			classEncap.append("    \t\t\tfor (int i = 0; i < fEnumList.size(); i++) {\n");
			classEncap.append("    \t\t\t\tcurrValue = fEnumList.get(i).fValue;\n");
			classEncap.append("    \t\t\t\tif (i == 0) {\n");
			classEncap.append("    \t\t\t\t\tmin = currValue;\n");
			// In the generated code, enumerator values that follow one another form one range, and
			// a gap closes the current range; for example, values 0,1,2,5,6 give 0..2 and then
			// 5..6. The trailing run, even a single value, is added after the loop.
			classEncap.append("    \t\t\t\t} else if (currValue != prevValue + 1) {\n");
			classEncap.append("    \t\t\t\t\tranges.add(new ERange(new _Int(min), new _Int(prevValue)));\n");
			classEncap.append("    \t\t\t\t\tmin = currValue;\n");
			classEncap.append("    \t\t\t\t}\n");
			classEncap.append("    \t\t\t\tprevValue = currValue;\n");
			classEncap.append("    \t\t\t}\n\n");
			classEncap.append("    \t\t\tif (!fEnumList.isEmpty())\n");
			classEncap.append("    \t\t\t\tranges.add(new ERange(new _Int(min), new _Int(currValue)));\n");
			classEncap.append("    \t\t}\n");
			classEncap.append("    \t} catch (Exception e) {\n");
			classEncap.append("    \t}\n");
			classEncap.append("    \treturn ranges;\n");
			classEncap.append("    }\n\n");

			classEncap.append("    public Set<String> fNonGeneratableSet = ")
					.append(nonGeneratableSetExpression(rfProject)).append(";\n\n");
			classEncap.append("    public Set<String> getNonGeneratableSet() {\n");
			classEncap.append("        return fNonGeneratableSet;\n");
			classEncap.append("    }\n\n");

		}

		// Enumerator values are shared singletons, so both generated clone methods return the same
		// instance.
		classEncap.append("    public Object clone_deep() throws Exception {\n");
		classEncap.append("        ").append(javaTypeName).append(" result = this;\n");
		classEncap.append("        return result;\n");
		classEncap.append("    }\n\n");
		classEncap.append("    public Object clone_copy() throws Exception {\n");
		classEncap.append("        ").append(javaTypeName).append(" result = this;\n");
		classEncap.append("        return result;\n");
		classEncap.append("    }\n\n");

		classEncap.append("}\n\n");
		// Inserting at the front puts this class, with its package and imports, ahead of the
		// abstract fragments already appended.
		encap.insert(0, classEncap.toString());
	}

	/**
	 * A value expression is converted to an exact int through the as-computed string conversion; a
	 * missing value, or one that fails to convert, falls back to the running counter, and a
	 * failure is logged.
	 */
	private int parseEnumValue(RfEnum rfEnum, int defaultval) {
		try {
			if (rfEnum.valueExpression == null) {
				return defaultval;
			}
			return AsComputedBase.as_a(new __etools_string(rfEnum.valueExpression), _Int.class).intValueExact();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return defaultval;
		}
	}

	/**
	 * Maximum number of enumerator fields placed in one generated class.
	 */
	private static int enumsPerClass = 2500;

	/**
	 * Appends an abstract class that holds only static enumerator fields for its slice, with
	 * indices from idxFrom up to idxFrom plus length, capped at the list size.
	 */
	public void toClassEncap2(RfProject rfProject, StringBuilder encap, String myName, String parentName, int idxFrom,
			int length, List<RfEnum> enums, int[] counter) {

		final String javaTypeName = javaName();

		encap.append("abstract class ").append(myName).append(" extends ").append(parentName).append(" {\n\n");

		int limit = Math.min(enums.size(), idxFrom + length);

		for (int i = idxFrom; i < limit; ++i) {
			RfEnum rfEnum = enums.get(i);
			counter[0] = parseEnumValue(rfEnum, counter[0]);
			encap.append("    public static ").append(javaTypeName).append(" ").append(rfEnum.javaBaseName())
					.append(" = new ").append(javaTypeName).append("(\"").append(rfEnum.getName()).append("\", ")
					.append(counter[0]).append(");\n");

			counter[0]++;
		}

		encap.append('\n');
		encap.append("}\n\n");
	}

	/**
	 * Returns every enumerator gathered with flag 2 and an empty prefix, or an empty list.
	 */
	public EList<RfScalarType> get_items() {
		EList<RfScalarType> result = new EList<RfScalarType>();
		List<RfEnum> enums = getEnumsWithPrefix(2, "");
		if (enums != null && !enums.isEmpty()) {
			result.addAll(enums);
		}
		return result;
	}

	/**
	 * Applies the same implicit numbering as the generated code, but reads explicit values as
	 * base-10 text. For example, A, B=5, C gives C the value 6, so searching for 6 returns C; no
	 * match returns null.
	 */
	public RfScalarType get_item_by_value(_Int value) {
		List<RfEnum> enums = getEnumsWithPrefix(2, "");
		if (enums == null || enums.isEmpty()) {
			return null;
		}
		_Int aValue = _Int.ZERO;
		for (int i = 0; i < enums.size(); i++) {
			RfEnum currEnum = enums.get(i);
			if (currEnum.valueExpression != null) {
				aValue = new _Int(currEnum.valueExpression, 10);
			}
			if (aValue.equals(value)) {
				return currEnum;
			}
			aValue = aValue.add(_Int.ONE);
		}
		return null;
	}

	/**
	 * Returns the first enumerator matched with flag 1, or null for a null name.
	 */
	public RfScalarType get_item_by_name(__etools_string name) {
		if (name == null || (name.to_string() == null)) {
			return null;
		}
		return getEnumWithPrefix(1, name.toString());
	}

	/**
	 * Integral names map to _Int, real to Double, bool to Boolean and set names to ESet. Any other
	 * name takes the superclass name, passed through the project's as-computed processor when both
	 * exist.
	 */
	@Override
	public String javaName() {

		String name = getName();

		if (INTEGRAL_TYPES_AS_JAVA.contains(name)) {
			return "_Int";
		}

		if ("real".equals(name)) {
			return "Double";
		}

		if ("bool".equals(name)) {
			return "Boolean";
		}

		if (SemanticUtils.isSetName(getRfProject_2(), name)) {
			return "ESet";
		}

		String retVal = super.javaName();

		RfProject rfProject = getRfProject_2();

		if (rfProject != null) {
			AsComputedProcessor processor = rfProject.getAsComputedProcessor();
			if (processor != null) {
				retVal = processor.registred(retVal);
			}
		}

		return retVal;
	}

	@Override
	public boolean isAnonymous() {
		if (getName().startsWith(ANONYMOUS_ENUM_PREFIX)) {
			return true;
		}
		return false;
	}

	/**
	 * Climbs while the base is an enum that is not integer-compatible and is either predefined or
	 * has definitions; the topmost such type is returned, or this type when the climb cannot
	 * start.
	 */
	public RfScalarType getParentEnumType() {
		if (baseType == null || !baseType.isEnumType() || baseType.isIntegerAssignmentCompatible()) {
			return this;
		}
		if ((baseType instanceof RfPredefinedScalar) || !baseType.hasNoDefs(false)) {
			return baseType.getParentEnumType();
		} else {
			return this;
		}
	}

	/**
	 * Null for non-enum types. With visible ranges, each range adds only the value of its start
	 * enumerator; without them, every enumerator adds its own value. Any exception leaves the
	 * empty set.
	 */
	public ESet get_set_of_values() {
		if (!isEnumType()) {
			return null;
		} else {
			ESet result = new ESet();
			try {
				List<ERange> ranges = new ArrayList<ERange>();

				List<Range> visibleRanges = getVisibleRanges();
				if (visibleRanges != null) {
					for (Range range : visibleRanges) {
						RfScalarType type = get_item_by_name(new __etools_string(range.startName));
						if (type != null && type.isEnumType()) {
							ERange myRange = new ERange(type.get_value());
							ranges.add(myRange);
						}
					}
				} else {
					EList<RfScalarType> items = get_items();
					for (RfScalarType item : items) {
						ERange myRange = new ERange(item.get_value());
						ranges.add(myRange);
					}
				}

				ERange[] myResult = new ERange[ranges.size()];
				myResult = ranges.toArray(myResult);
				result = new ESet(myResult);
			} catch (Exception e) {
			}
			return result;
		}
	}
}
