/*
 * Models a typedef as an alias that points at another type through its data type, and resolves
 * chains of such aliases down to the type or data type at the end. Each chain walk keeps a set of
 * scoped alias names, so a cyclic chain stops instead of recursing forever. Dotted type names such
 * as "a.b" are resolved by finding the first segment among the enclosing scope's members and then
 * looking up the second segment inside it. The class also builds the hover signature and kind
 * name, and passes bit-vector and bit-stream questions on to the translated type. An alias holds
 * no scalars, ports, tasks or variables, so those prefix lookups return null.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Element represents the declaration of a variable typedef
 */
public class RfTypeAlias extends RfAssociatedType implements IRfTypeAliasElement {
	private static final long serialVersionUID = 1L;
	// indicates that the type is to be resolved later
	public static final String DEFINED_LATER = "[defined later]";
	/**
	 * Member kinds that may supply the first segment of a dotted type name in
	 * getAssociatedTypeNoLastLevelParams. The static block fills the set once.
	 */
	@SuppressWarnings("unchecked")
	private static final Set<Class<? extends IRfNamedElement>> memberTypeFilter = new HashSet<>();
	
	static {
		memberTypeFilter.add(RfInstance.class);
		memberTypeFilter.add(RfInstance.RfBindInstance.class);
		memberTypeFilter.add(RfField.class);
		memberTypeFilter.add(RfPort.class);
		memberTypeFilter.add(RfInterface.class);
	}

	/**
	 * The superclass stores the name, the escape flag and the data type; the qualifiers are set
	 * afterwards.
	 */
	public RfTypeAlias(String name, boolean isEscaped, DataType dataType, int qualifiers) {
		super(name, isEscaped, dataType);
		setQualifiers(qualifiers);
	}

	/**
	 * Copy constructor: the qualifiers are copied along with the superclass state.
	 */
	public RfTypeAlias(RfTypeAlias rfTypeAlias) {
		super(rfTypeAlias);
		setQualifiers(rfTypeAlias.getQualifiers());
	}

	/**
	 * Re-initialises an existing alias: first the data type, then the qualifiers.
	 */
	public void init(DataType dataTypeFattr, int qualifiers) {
		super.init(dataTypeFattr);
		setQualifiers(qualifiers);
	}

	@Override
	public boolean isStaticLikeAccessible() {
		return true;
	}

	@Override
	public void removeDef(IncrementalDeltaContainer delta, RfDefElement def) {
		super.removeDef(delta, def);
	}

	@Override
	public boolean isVoid() {
		return false;
	}

	@Override
	public int getInducedParametricDependencyValue() {
		// The dependency is read from the last-level data type, the end of any alias chain, not
		// from this alias's own data type.
		return getLastLevelDataType().getParametricDependencyValue();
	}
	
	@Override
	public String getSignature(RfTypesResolver resolver) {
		// The keyword comes from the prefix of the raw type string, so "struct/x" gives "struct ".
		// Any other type string gives no keyword.
		String superKeyword = "";
		DataType dt = getDataType();
		if (dt != null && dt.getType() != null) {
			if (dt.getType().startsWith("enum/")) {
				superKeyword = "enum ";
			} else if (dt.getType().startsWith("struct/")) {
				superKeyword = "struct ";
			} else if (dt.getType().startsWith("union/")) {
				superKeyword = "union ";
			}
		}
		StringBuilder sb = new StringBuilder();
		// The lookup is given a copy of the resolver rather than the caller's own one.
		IRfNamedElement associatedType = getAssociatedType(RfTypesResolver.copyOf(resolver));
		if (associatedType instanceof RfStruct) {
			@SuppressWarnings("unchecked")
			Collection<RfField> structFields = (Collection<RfField>) ((RfNamedElement) associatedType)
					.getLocalMembers(RfField.class);
			if (structFields != null) {
				int totalFields = structFields.size();
				// At most three fields are listed. A separator follows a field only while
				// fieldPosition < visibleFields - 1, so the last listed field has no trailing
				// comma. For a struct of 5 fields, three are printed ("int a, int b, int c") and "
				// ..." is added because 3 < 5.
				int visibleFields = Math.min(3, totalFields);
				int fieldPosition = 0;
				for (RfField field : structFields) {
					if (field.isEnumRangeElement()) {
						continue;
					}
					if (field.getDataType() != null) {
						DataType fieldDataType = field.getDataType();
						sb.append(fieldDataType.getTypeName(null, null)).append(' ').append(field.getName())
								.append(fieldPosition < visibleFields - 1 ? ", " : "");
					} else {
						sb.append(field.getName()).append(fieldPosition < visibleFields - 1 ? ", " : "");
					}
					fieldPosition++;
					if (fieldPosition == visibleFields) {
						break;
					}
				}
				if (visibleFields < totalFields) {
					sb.append(" ...");
				}
			}
		}
		String resolvedAlias = new StringBuilder(String.valueOf(printScope())).append(getName()).toString();
		// With fields the result is, for example, "typedef struct <scope><name> values int a, int
		// b"; otherwise it stops after the name.
		if (sb.length() > 0) {
			return (new StringBuilder("typedef ")).append(superKeyword).append(resolvedAlias).append(" values ")
					.append(sb).toString();
		} else {
			return (new StringBuilder("typedef ")).append(superKeyword).append(resolvedAlias).toString();
		}
	}

	/**
	 * Accumulated means that if the type refers a non built-in alias, the dimensions are accumulated.
	 * This method keeps translating the alias until it reaches a built-in type, getting acumulated packed and unpacked dimensions.
	 */
	public DataType getTranslatedAccumulatingDataType() {
		// A fresh name set per call, so the cycle guard covers only this one walk.
		return resolveAccumulatedDataType(new HashSet<>());
	}
	
	@Override
	public String getKindName() {
		// Gives, for example, "<kind> (<kind of translated type>)". It gives the plain kind when
		// the alias does not resolve, and an empty string when the superclass has no kind.
		String kindName = super.getKindName();
		if (kindName == null) {
			return "";
		}
		IRfNamedElement type = getTranslatedType();
		if (type == null) {
			return kindName;
		} else {
			return new StringBuilder(kindName).append(" (").append(RfKind.of(type).getName()).append(")").toString();
		}
	}

	/**
	 * The name under which the resolvers below record this alias against cycles: its scope print
	 * followed by its name, so same-named aliases of different scopes are told apart.
	 */
	private String cycleKey() {
		// Aliases with the same name in different scopes get different keys, so they do not count
		// as a cycle.
		return String.valueOf(printScope()) + getName();
	}

	/**
	 * Walks the alias chain and merges dimensions on the way back. If alias A (unpacked [2]) names
	 * alias B (unpacked [3]), the result is a copy of B's resolved data type. Its unpacked
	 * dimensions are B's followed by A's, and its packed dimensions are A's followed by B's.
	 */
	private DataType resolveAccumulatedDataType(Set<String> traversedTypeAliases) {
		DataType dt = getDataType();
		// The name set guards against alias cycles. A scoped name seen a second time stops the
		// recursion and returns this alias's own data type.
		String scopedName = cycleKey();
		if (traversedTypeAliases.contains(scopedName)) {
			// if there is a cycle
			return dt;
		} else {
			traversedTypeAliases.add(scopedName);
		}
		IRfNamedElement assocType = getAssociatedType();
		// A list type is unwrapped one level, so an alias of a list of aliases still accumulates.
		if (assocType instanceof RfListType) {
			assocType = ((RfListType)assocType).getAssociatedType();
		}
		
		if (assocType == null) {
			return dt;
		} else {
			// Recursion happens only when this alias has a data type. The dimensions are written
			// into the copy, not into adt.
			if (assocType instanceof RfTypeAlias && dt != null) {
				DataType adt = ((RfTypeAlias) assocType).resolveAccumulatedDataType(traversedTypeAliases);
				DataType tadt = adt.copy();
				tadt.fUnpackedDimension = DataTypeDimensions.concatIndexes(adt.getUnpackedDimension(), dt.getUnpackedDimension());
				tadt.fPackedDimension = DataTypeDimensions.concatIndexes(dt.fPackedDimension, adt.getPackedDimension());
				return tadt;
			} else {
				return dt;
			}
		}
	}

	/**
	 * Note that the dimensions of the base type are not returned. Only the alias dimensions are.
	 * Do not return accumulated type. To accumulate type please call getTranslatedAccumulatingDataType()
	 */
	public DataType getTranslatedDataType() {
		return resolveTranslatedDataType(new HashSet<>());
	}

	/**
	 * Returns the data type of the last alias in the chain, that is, the first alias whose
	 * associated type is not an alias. If a cycle is hit, it returns the data type of the alias
	 * where the cycle was detected. No dimensions are merged.
	 */
	private DataType resolveTranslatedDataType(Set<String> traversedTypeAliases) {
		DataType dt = getDataType();
		String scopedName = cycleKey();
		if (traversedTypeAliases.contains(scopedName)) {
			// if there is a cycle
			return dt;
		} else {
			traversedTypeAliases.add(scopedName);
		}
		IRfNamedElement assocType = getAssociatedType();
		if (assocType instanceof RfTypeAlias) {
			return ((RfTypeAlias) assocType).resolveTranslatedDataType(traversedTypeAliases);
		} else {
			return dt;
		}
	}

	@Override
	protected IRfNamedElement getAssociatedTypeNoLastLevelParams(RfTypesResolver resolver, ParametricDependency pd) {
		// Without an enclosing scope or a type string, nothing can be looked up and null is
		// returned.
		RfNamedElement enclosingScope = getEnclosingScope();
		if (enclosingScope == null) {
			return null;
		}
		DataType dt = getDataType();
		if (dt == null || dt.fType == null) {
			return null;
		}
		String typeName = dt.fType;
		// Names with an enum/, struct/ or union/ prefix are never split on a dot. A dot must also
		// have text after it: "ifc." goes to the superclass lookup.
		int index = (typeName.startsWith("enum/") || typeName.startsWith("struct/") || typeName.startsWith("union/"))
				? -1
				: typeName.indexOf('.');
		if (index != -1 && index + 1 < typeName.length()) {
			IRfNamedElement instance = enclosingScope.getMember(typeName.substring(0, index), memberTypeFilter, null,
					true, false, false, false, false);
			if (instance == null) {
				return null;
			}
			if (instance instanceof RfAssociatedType) {
				// A first segment that itself aliases a type, such as an instance, is replaced by
				// the type it refers to before the second segment is searched.
				instance = ((RfAssociatedType) instance).getAssociatedType(resolver);
			}
			if (instance == null) {
				return null;
			}
			// A type-parameter field is returned as it is, because there is no scope in which to
			// search for the second segment.
			if (instance instanceof RfField && ((RfField) instance).isTypeParameter()) {
				return instance;
			}
			RfNamedElement caesNamedElement;
			if (instance instanceof RfModport) {
				// For a modport, the second segment is looked up in the modport's enclosing scope.
				caesNamedElement = (((RfModport) instance).getEnclosingScope());
			} else {
				caesNamedElement = (RfNamedElement) instance;
			}
			String secondLevelTypeName = typeName.substring(index + 1);
			IRfNamedElement secondLevelElement = caesNamedElement.getTypeAliasWithPrefix(secondLevelTypeName, 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (caesNamedElement instanceof RfInterface && secondLevelElement == null) {
				// In an interface, the second segment may also name a modport when no type alias
				// matches.
				secondLevelElement = caesNamedElement.getModportWithPrefix(secondLevelTypeName, 1, 1);
			}
			return secondLevelElement;
		} else {
			return super.getAssociatedTypeNoLastLevelParams(resolver, pd);
		}
	}

	@Override
	public IRfNamedElement getTranslatedType(IRfScopeElement fromScope) {
		// Builds a resolver for this project from the given scope. The variant without arguments
		// below builds it from this alias with different flags.
		return RfTypesResolver.forProject(fromScope, getRfProject(), 0xE).resolveTypeAlias(this,
				new ParametricDependency(1), this, null, null, null, true, false, false);
	}

	@Override
	public final IRfNamedElement getTranslatedType() {
		return RfTypesResolver.forProject(this, getRfProject(), 6)
				.resolveTypeAlias(this, new ParametricDependency(1), this, null, null, null, true, false, false);
	}

	/**
	 * Resolves with the caller's resolver instead of building one.
	 */
	public final IRfNamedElement getTranslatedType(RfTypesResolver resolver) {
		return resolver.resolveTypeAlias(this, new ParametricDependency(1), this, null, null, null, true, false,
				false);
	}

	public final IRfNamedElement getTranslatedType(RfTypesResolver resolver, boolean updateHumanRead, DataTypeDimensions dims, int[] dimIdx) {
		// Also passes the dimensions, their index array and the human-readable update flag through
		// to the resolver.
		return resolver.resolveTypeAlias(this, new ParametricDependency(1), this, null, dims, dimIdx, true, updateHumanRead, false);
	}

	public RfNamedElement getTranslatedType2() {
		return resolveTranslatedType2(new HashSet<>());
	}

	/**
	 * On a cycle this walk returns null, while the data-type walks return the current alias's data
	 * type.
	 */
	private RfNamedElement resolveTranslatedType2(Set<String> traversedTypeAliases) {
		String scopedName = cycleKey();
		if (traversedTypeAliases.contains(scopedName)) {
			// if there is a cycle
			return null;
		} else {
			traversedTypeAliases.add(scopedName);
		}
		RfNamedElement assocType = getAssociatedTypeNoParams2();
		if (assocType instanceof RfTypeAlias) {
			return ((RfTypeAlias) assocType).resolveTranslatedType2(traversedTypeAliases);
		} else {
			return assocType;
		}
	}

	@Override
	public List<RfScalarType> getScalarTypesWithPrefix(String prefix, int matchType) {
		// This lookup and the member lookups below always return null, not an empty list.
		return null;
	}

	@Override
	public RfScalarType getScalarTypeWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public List<RfInterface> getInterfacesWithPrefix(String prefix, int matchType, int searchUpTypes) {
		return null;
	}

	@Override
	public List<RfModule> getModulesWithPrefix(String prefix, int matchType, int searchUpTypes) {
		return null;
	}

	@Override
	public List<RfProgram> getProgramsWithPrefix(String prefix, int matchType, int searchUpTypes) {
		return null;
	}

	@Override
	public List<RfField> getEventsWithPrefix(String prefix, int matchType, int searchUpTypes, IRfNamedElement.AccessModifier accessLevel) {
		return null;
	}

	@Override
	public RfThisImplicitVariable getThisImplicitVariable(String prefix, int matchType) {
		return null;
	}

	@Override
	public List<RfField> getArgumentsWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public RfField getArgumentWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public List<RfStruct> getStructsUnionsWithPrefix(String prefix, int matchType, int searchUpTypes) {
		return null;
	}

	@Override
	public RfStruct getStructUnionWithPrefix(String prefix, int matchType, int searchUpTypes) {
		return null;
	}

	@Override
	public List<RfFunction> getTasksWithPrefix(String prefix, int matchType, int searchUpTypes, IRfNamedElement.AccessModifier accessLevel) {
		return null;
	}

	@Override
	public List<RfField> getVarsWithPrefix(int branchFilter, String prefix, int matchType) {
		return null;
	}

	@Override
	public RfField getVarWithPrefix(int branchFilter, String prefix, int matchType) {
		return null;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// A MessageFormat pattern. {0} is the typedef name, and the doubled single quotes print as
		// literal quotes. {1} is formatted as a number without grouping separators, and {2} fills
		// the "in" slot.
		return "DUPLICATE_TYPEDEF: Duplicate typedef ''{0}'', already declared\n" + "    at line {1,number,#######} in {2}";
	}

	@Override
	public int getMemberSelect() {
		return 1;
	}

	@Override
	public int getSemanticErrorSeverityForDuplicate() {
		return 2;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}

	/**
	 * Checks whether the data type of this alias is marked as defined later.
	 */
	public boolean isDefinedLater() {
		DataType datatype = getDataType();
		// An alias without a data type is not counted as defined later.
		if (datatype == null) {
			return false;
		}
		if(DEFINED_LATER.equals(datatype.fType)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isBitStream() {
		// False when the alias does not resolve; otherwise the answer comes from the translated
		// type. isPackedBitStream below follows the same pattern.
		IRfNamedElement type = getTranslatedType();
		if(type != null && type.isBitStream()) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isPackedBitStream() {
		IRfNamedElement type = getTranslatedType();
		if(type != null && type.isPackedBitStream()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the forward typedef with the same name that precedes this alias in the enclosing scope, or null.
	 */
	public RfForwardTypedef getTypedefDeclaration() {
		RfNamedElement scope = getEnclosingScope();
		if (scope == null) {
			return null;
		}

		// Only the first forward typedef with this name in the enclosing scope is considered.
		RfForwardTypedef decl = scope.getFirstLocalMember(RfForwardTypedef.class, getName());
		if (decl == null) {
			return null;
		}

		// Declaration indices are compared first; for example, a forward typedef at index 2
		// precedes an alias at index 3. When the indices are equal, the start offsets of the two
		// declarations decide.
		if (decl.getDeclarationIndex() < getDeclarationIndex()) {
			return decl;
		} else if (decl.getDeclarationIndex() == getDeclarationIndex()) {
			// intra file 
			RfDefElement ids = getDeclaration();
			if (ids == null) {
				return null;
			}
			RfDefElement id = decl.getDeclaration();
			if (id == null) {
				return null;
			}
			return id.getStartOffset() < ids.getStartOffset()?decl:null;
		} else {
			return null;
		}
	}
	
	@Override
	public BitVectorContext getBitVectorContext(IHidEvaluator evaluationInformation,
			IHidEvaluationGuardian hierarchyId, IRfNamedElement instance) {
		// One resolver built from the evaluator is used both to translate the type and to compute
		// the context.
		RfTypesResolver resolver = RfTypesResolver.fromEvaluator(evaluationInformation, null, null, 0, false);
		IRfNamedElement finalType = getTranslatedType(resolver);
		if (finalType == null) {
			return null;
		}
		if (finalType instanceof IRfTypeElement) {
			return ((IRfTypeElement) finalType).getBitVectorContext(resolver, hierarchyId, instance);
		} else if (finalType instanceof IRfAssociatedTypeElement && !(finalType instanceof RfField)) {
			return ((IRfAssociatedTypeElement) finalType).getDataTypeBitVectorContext(resolver, false,
					hierarchyId.getHierarchyPath(), resolver.getManager());
		} else {
			return null;
		}
	}

	@Override
	public boolean xIsClass(boolean followAliases) {
		// Without alias following, an alias is never a class.
		if (!followAliases) {
			return false;
		}
		IRfNamedElement resolvedType = getResolvedType(true);
		int iterationCount = 0;
		// Follows resolved aliases for at most 1000 steps, which bounds cyclic chains. The element
		// reached is then asked without following aliases.
		while (resolvedType instanceof IRfTypeAliasElement && iterationCount++ < 1000) {
			resolvedType = ((IRfTypeAliasElement) resolvedType).getResolvedType(true);
		}
		if (resolvedType != null && resolvedType.xIsClass(false)) {
			return true;
		} else {
			return false;
		}
	}
}
