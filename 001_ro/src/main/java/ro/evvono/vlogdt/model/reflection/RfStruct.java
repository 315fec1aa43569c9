/*
 * Models a struct, union or enum type, whose kind comes only from the name prefix "struct/",
 * "union/" or "enum/". Constructors and the init methods set packing and sign. An enum resolves
 * its base type on demand through RfTypesResolver, and deepClean and removeDef reset that derived
 * state. For packed structs and unions, an evaluator and guardian built from project parameter
 * values yield a BitVectorContext. Its member info becomes BitfieldCandidate entries ordered by
 * row index, then bit offset, which are laid out as diagram rows with padding or turned into
 * dotted field names. Computed variants are interned in a per-instance cache guarded by the
 * instance lock.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.optimized.collections.fast.BaseLinkedHSet;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.dvt.utils.VlogBitVector__structMemberInfo;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

/**
 * Equality and hashing use only the prefixed name, so two instances with the same name compare
 * equal whatever their scope or members.
 */
public class RfStruct extends RfMembersHolder implements IBitFieldRegister, IRfCompositeTypeElement, IRfEnumElement
{
    private static final long serialVersionUID = 2L;

    // struct/union flags
    protected boolean isPacked;
    /**
     * Tri-state cache for isDefinedInParameterPortList: -1 means not yet computed, 0 false, 1
     * true; deepClean and removeDef set it back to -1.
     */
    protected byte isDefinedInParameterPortListValue;
    /**
     * The constructor stores 2 when a packed type is declared with sign 0. Enums take the sign
     * from their resolved base type.
     */
    protected byte sign;

    /** Alias name used when printing and qualifying the type */
    protected String aliasName;
    /**
     * Declared base type of an enum, defaulting to "int" when none is given. It is serialized,
     * whereas enumBaseType below is transient and rebuilt from it.
     */
    protected DataType enumBaseDataType;
    /**
     * Null until internalInit resolves enumBaseDataType to a type element. It also stays null when
     * resolution finds nothing or finds another enum.
     */
    protected transient IRfTypeElement enumBaseType;
    /**
     * Interns computed variants in cacheComputed. The map is created there on first use, is not
     * serialized, and is dropped by deepClean and removeDef.
     */
    private transient Map<RfComputedStruct, RfComputedStruct> computedCache;
    /**
     * One member placed in the bit-field diagram at a row (index) and an absolute bit offset
     * counted from the LSB. Equality looks only at index and bitOffset, so two members at the same
     * row and offset collapse to whichever entered a HashSet first.
     */
    private static class BitfieldCandidate {
        StructMemberContextInfo memberInfo;
        String prefix;
        Integer index;
        Integer bitOffset;
        List<StructMemberContextInfo> members;
        boolean inUnion;

        /**
         * Builds a candidate for a nested member and writes each child's offset inside this member
         * into the shared child objects' index field, which collectNestedCandidates later adds to
         * this candidate's absolute offset.
         */
        public BitfieldCandidate(StructMemberContextInfo memberInfo, Integer index, Integer bitOffset, String prefix) {
            this.memberInfo = memberInfo;
            this.members = new ArrayList<>(memberInfo.getChildren());
            this.inUnion = memberInfo.isUnion();
            this.index = index;
            this.bitOffset = bitOffset;
            this.prefix = prefix;
            
            // calculate the index and bit offset for each member
            if (inUnion) {
                // In a union, all alternatives overlay each other and start at bit 0.
                for (StructMemberContextInfo member : members) {
                    member.index = 0;
                }
            } else { // struct
                // Children are laid out from the MSB down. For a width of 8 and children of widths
                // 3 and 5 in that order, the first child gets 8-3=5 and the second gets 5-5=0.
                int usedBits = memberInfo.context.getWidth();

                for (StructMemberContextInfo member : members) {
                    member.index = usedBits - member.context.getWidth();
                    usedBits-= member.context.getWidth();
                }
            }

        }
        /**
         * Root candidate for the whole type: memberInfo stays null and prefix is empty, so direct
         * children receive an empty parent prefix. A layout reported as unsized is treated as a
         * union.
         */
        public BitfieldCandidate(VlogBitVector__structMemberInfo memberInfo, Integer index, Integer bitOffset) {
            this.members = new ArrayList<>(memberInfo.getSortedMembers());
            this.inUnion = memberInfo.isUnsized();
            this.index = index;
            this.bitOffset = bitOffset;
            this.prefix = "";
            
            // calculate the index and bit offset for each member
            if (inUnion) {
                for (StructMemberContextInfo member : members) {
                    member.index = 0;
                }
            } else { // struct
                // Same MSB-first assignment as the nested constructor, starting from the whole
                // layout's width.
                int usedBits = memberInfo.width();

                for (StructMemberContextInfo member : members) {
                    member.index = usedBits - member.context.getWidth();
                    usedBits-= member.context.getWidth();
                }
            }

        }

        /**
         * Matches equals by hashing only index and bitOffset.
         */
        @Override
        public int hashCode() {
            return Objects.hash(index, bitOffset);
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            BitfieldCandidate other = (BitfieldCandidate) obj;
            return Objects.equals(index, other.index) && Objects.equals(bitOffset, other.bitOffset);
        }

    }

    /**
     * The super call sets the name first, because isEnum() reads it. Enums are always marked
     * packed.
     */
    public RfStruct(String name, RfNamedElement enclosingScope, int sign, boolean isPacked, boolean identifierIsEscaped)
    {
        super(name, identifierIsEscaped);
        this.isPacked = isPacked || isEnum();
        this.isDefinedInParameterPortListValue = -1;
        // This tests the isPacked argument, not the field. A packed struct declared with sign 0
        // stores 2, while an enum declared unpacked with sign 0 keeps 0.
        this.sign = (byte)(isPacked && sign == 0 ? 2 : sign);
        setEnclosingScope(enclosingScope);

        // Enum types get the built-in methods first, last, next, prev, num and name as members,
        // matching the names xCollectMemberNames adds.
        if (name.startsWith("enum/"))
        {
            addMember(new RfPredefinedFunction( "first", RfProject.getSimpleDataType("enum/"), null, 0, "Returns the value of the first member of the enumeration", 0));
            addMember(new RfPredefinedFunction( "last", RfProject.getSimpleDataType("enum/"), null, 0, "Returns the value of the last member of the enumeration", 0));
            // next and prev take one int argument N whose default text is "1".
            addMember(new RfPredefinedFunction( "next", RfProject.getSimpleDataType("enum/"), Arrays.asList(new ArgInfo("N", new DataType("int"), "1", null)), 0, "Returns the Nth next enumeration value (default is the next one) starting from the current value of the given variable", 0));
            addMember(new RfPredefinedFunction( "prev", RfProject.getSimpleDataType("enum/"), Arrays.asList(new ArgInfo("N", new DataType("int"), "1", null)), 0, "Returns the Nth previous enumeration value (default is the previous one) starting from the current value of the given variable", 0));
            addMember(new RfPredefinedFunction( "num", RfProject.getSimpleDataType("int"), null, 0, "Returns the number of elements in the given enumeration"));
            addMember(new RfPredefinedFunction( "name", RfProject.getSimpleDataType("string"), null, 0, "Returns the string representation of the given enumeration value"));
        }
    }

    /**
     * Copies kind, packing, sign, alias and enum base data type, and hands over the source's
     * members, hid holder and names cache. The resolved enumBaseType and the port-list cache are
     * not copied.
     */
    public RfStruct(RfStruct copyFrom, RfNamedElement enclosingScope)
    {
        super(copyFrom.getName(), copyFrom.isEscaped());
        this.isPacked = copyFrom.isPacked;
        this.sign = copyFrom.sign;
        this.enumBaseDataType = copyFrom.enumBaseDataType;
        this.aliasName = copyFrom.aliasName;

        setEnclosingScope(enclosingScope);
        internalSetMembers(copyFrom.fMembers);
        internalSetHidHolder(copyFrom.getHidHolder());
        internalSetNamesCache(copyFrom.internalGetNamesCache());
    }

    /**
     * Trace of the sign rule: packed with sign_ 0 gives 0|2=2, sign_ 1 gives 1|1=1, and unpacked
     * with sign_ 0 gives 0. This is the same result as the constructor, and it leaves a stored 2
     * unchanged when reapplied.
     */
    public void initStructUnion(boolean isPacked_, int sign_)
    {
        isPacked = isPacked_ || isEnum();
        sign = (byte)(sign_ | ((isPacked_ && sign_ == 0) ? 2 : sign_));
    }

    /**
     * With no base type, the enum is an int and takes its sign from the int scalar type at once.
     * With a declared base, the type is left null and sign is 0 until internalInit resolves it.
     */
    public void initEnum(DataType baseDataType)
    {
        isPacked = true;

        if (baseDataType == null)
        {
            // enum is of int base
            enumBaseDataType = new DataType("int");
            enumBaseType = RfBitVectorScalarType.INT;
            sign = enumBaseType.getSign();
        }
        else
        {
            // enum is defined with base type
            enumBaseDataType = baseDataType;
            enumBaseType = null;
            sign = 0;
        }
    }

    /**
     * After deserialization the transient enumBaseType is gone, so enums go back through initEnum,
     * which clears it for later resolution. Structs and unions reapply the sign rule to their
     * stored values.
     */
    @Override
    protected void internalOnReadObject()
    {
        if (isEnum())
        {
            initEnum(enumBaseDataType);
        }
        else
        {
            initStructUnion(isPacked, sign);
        }
    }

    @Override
    public RfStruct getOriginal()
    {
        return this;
    }

    /**
     * Resolves this type through the evaluator and delegates only to a distinct, complete result.
     * The type != this test stops a call back into this same method. It returns null when
     * resolution fails or gives this object back.
     */
    @Override
    public BitVectorContext getBitVectorContext(IHidEvaluator hidEvaluator, IHidEvaluationGuardian evaluationGuardian, IRfNamedElement elaborationParent)
    {
        RfStruct type = RfTypesResolver.fromEvaluator(hidEvaluator, null, null, 0, true).resolveStruct(this, new ParametricDependency(1));

        if (type != null
            && type != this
            && type.isComplete())
        {
            return type.getBitVectorContext(hidEvaluator, evaluationGuardian, elaborationParent);
        }

        return null;
    }

    /**
     * Decides by source offsets whether the declaration lies strictly inside the scope's parameter
     * port list, then caches the answer in the tri-state byte.
     */
    public boolean isDefinedInParameterPortList()
    {
        if (isDefinedInParameterPortListValue > -1)
        {
            return isDefinedInParameterPortListValue != 0;
        }

        RfNamedElement enclosingScope = getEnclosingScope();
        List<RfField> portParams = (enclosingScope != null ? enclosingScope.getPortListParameters() : null);

        if (portParams == null
            || portParams.isEmpty())
        {
            // No enclosing scope or no port parameters caches false.
            isDefinedInParameterPortListValue = 0;
            return false;
        }

        // - cache the result
        int firstParamOffset = portParams.get(0).getDeclaration().getStartOffset();
        int lastParamOffset = portParams.get(portParams.size() - 1).getDeclaration().getEndOffset();
        int structOffset = getDeclaration().getStartOffset();

        // Both bounds are strict. With parameters spanning offsets 10 to 50, a struct starting at
        // 30 is inside, while one starting at 10 or 50 is not.
        boolean definedInPortList = (firstParamOffset < structOffset
                                        && lastParamOffset > structOffset);

        isDefinedInParameterPortListValue = (byte)(definedInPortList ? 1 : 0);
        return definedInPortList;
    }

    /**
     * Skips enclosing action blocks and functions to find the scope that decides completeness.
     */
    @Override
    public boolean isComplete()
    {
        RfNamedElement scopeElement = getEnclosingScope();

        while (scopeElement instanceof RfActionBlock || scopeElement instanceof RfFunction) {
            scopeElement = scopeElement.getEnclosingScope();
        }
        // A type scope passes its own completeness through, and a non-library design scope makes
        // the struct incomplete. Everything else, including no scope at all, counts as complete.
        if (scopeElement instanceof IRfTypeElement)
        {
            return ((IRfTypeElement)scopeElement).isComplete();
        }
        else if (scopeElement instanceof IRfDesignElement
            && !(scopeElement instanceof IRfLibraryElement))
        {
            return false;
        }
        else
        {
            // - any other scope is considered complete
            return true;
        }
    }

    @Override
    public byte getSign()
    {
        // For a packed enum this re-runs base-type resolution on every call so the sign follows
        // the base type. For structs and unions, internalInit does nothing.
        if (isPacked) internalInit();
        return sign;
    }

    @Override
    public IRfListType getSimpleBitVectorType()
    {
        // Unpacked structs and unions have no bit-vector form.
        if (!isPacked)
        {
            return null;
        }

        if (!isEnum())
        {
            // Packed structs and unions become a vector of bit when getBitState() is 1 and of
            // logic otherwise, sized by getBitSize() and signed by getSign().
            return RfComputedListType.of(getBitState() == 1 ? RfBitVectorScalarType.BIT : RfBitVectorScalarType.LOGIC,
                                         getBitSize(),
                                         getSign());
        }
        else
        {
            // An enum reuses its resolved base type's vector type, or null when no base type could
            // be resolved.
            internalInit();
            return (enumBaseType != null
                    ? enumBaseType.getSimpleBitVectorType()
                    : null);
        }
    }

    protected final void internalInit()
    {
        internalInit(null, this);
    }

    /**
     * Only enums do work here. Without an evaluator it resolves through the project's
     * non-elaboration manager, otherwise through the evaluator.
     */
    protected void internalInit(IHidEvaluator hidEvaluator, IRfNamedElement elaborationParent)
    {
        if (isEnum())
        {
            // After deepClean or removeDef the base data type is null, so it falls back to int
            // first.
            if (enumBaseDataType == null) initEnum(null);

            // - resolve the base type, through the evaluator when one is given
            ParametricDependency dependency = new ParametricDependency(1);
            RfTypesResolver typesResolver = hidEvaluator == null
                                            ? RfTypesResolver.forPath(this, null, getRfProject().getNonELManager(), 8)
                                            : RfTypesResolver.fromEvaluator(hidEvaluator, null, null, 8, true);

            RfAssociatedTypeWrapper associatedTypeWrapper = new RfAssociatedTypeWrapper(enumBaseDataType, getEnclosingScope());
            IRfNamedElement baseType = typesResolver.resolveAssociatedType(associatedTypeWrapper, dependency, this, null, null, true, false, false);

            // NOTE: this may not be a primitive type (so we accept struct as well)
            if (baseType instanceof IRfTypeElement
                && !(baseType instanceof RfStruct && ((RfStruct)baseType).isEnum()))
            {
                // Writes the dependency level gathered during resolution back onto the declared
                // data type.
                enumBaseDataType.updateParametricDependencyValue(dependency.value);

                enumBaseType = (IRfTypeElement)baseType;
                sign = enumBaseType.getSign();
            }
        }
    }

    @Override
    public IRfNamedElement getEnumBaseType()
    {
        if (enumBaseType == null) internalInit();
        return enumBaseType;
    }

    @Override
    public boolean isEnum()
    {
        // The kind tests below read only the name prefix, so renaming an element changes its kind.
        return getName().startsWith("enum/");
    }

    @Override
    public boolean isUnion()
    {
        return getName().startsWith("union/");
    }

    @Override
    public boolean isStruct()
    {
        return getName().startsWith("struct/");
    }

    @Override
    public boolean isPacked()
    {
        return isPacked;
    }

    @Override
    public boolean isBitStream()
    {
        // Packed types and enums short-circuit. Otherwise the overload is called with a new empty
        // HashSet.
        return isPackedBitStream() || isBitStream(new HashSet<>());
    }

    @Override
    public boolean isPackedBitStream()
    {
        return (isEnum() || isPacked());
    }

    @Override
    public boolean isStaticLikeAccessible()
    {
        return true;
    }

    @Override
    public int getMemberSelect()
    {
        return (isEnum() ? 7 : 6);
    }

    @Override
    public String getAliasName()
    {
        return aliasName;
    }

    public void setAliasName(String aliasName)
    {
        this.aliasName = aliasName;
    }

    public DataType getEnumBaseDataType()
    {
        return enumBaseDataType;
    }

    /**
     * Writes the enclosing scope path, then this type's own qualifier. For an enum asked for the
     * specific form, enclosing non-enum structs are skipped and nothing for the enum itself is
     * appended.
     */
    @Override
    public void printScope(StringBuilder buffer, boolean appendSpecificMessage)
    {
        RfNamedElement scopeElement = getEnclosingScope();

        if (appendSpecificMessage
            && isEnum())
        {
            while (scopeElement instanceof RfStruct && !((RfStruct)scopeElement).isEnum()) {
                scopeElement = scopeElement.getEnclosingScope();
            }
        }

        if (scopeElement != null)
            scopeElement.printScope(buffer, true);

        if (appendSpecificMessage
            && isEnum())
        {
            return;
        }

        // The alias wins. Without one, structs print "struct." and unions "union.", and an enum
        // with no alias adds nothing.
        if (aliasName != null)
        {
            buffer.append(aliasName).append(".");
        }
        else if (getName().startsWith("struct/"))
        {
            buffer.append("struct.");   //$NON-NLS-1$
        }
        else if (getName().startsWith("union/"))
        {
            buffer.append("union.");    //$NON-NLS-1$
        }
    }

    @Override
    public String getSignature(RfTypesResolver resolver)
    {
        // Drops everything up to the first '/' and prefixes "struct ", so "struct/foo" becomes
        // "struct foo". A name with no '/', or with it at position 0, is kept whole.
        String name = getName();
        int idx = name.indexOf('/');

        if (idx > 0)
        {
            name = name.substring(idx + 1);
        }

        return new StringBuilder("struct ").append(name).toString();
    }

    @Override
    protected <T extends IRfNamedElement, Z extends IRfNamedElement> void internalGetMembersWithPrefix(
            Set<IRfNamedElement> allResolvedMembers,
            Map<String, Z> resolvedMembers,
            Class<T> secondaryType,
            int accessType,
            IElementValidator secondaryValidator,
            boolean filterProjectMembers,
            int maxNumber,
            String prefix,
            int protectedLevel,
            int indexInUnit,
            IRfNamedElement.AccessModifier accessModifier,
            boolean searchGlobal
            )
    {
        // Access type 8 is rewritten to a fixed call: type 9, protected level -1, index 1, private
        // members shown and no global search. Other access types pass straight through.
        if (accessType == 8)
        {
            super.internalGetMembersWithPrefix(allResolvedMembers, resolvedMembers, secondaryType, 9, secondaryValidator, filterProjectMembers, maxNumber, prefix, -1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE, false);
        }
        else
        {
            super.internalGetMembersWithPrefix(allResolvedMembers, resolvedMembers, secondaryType, accessType, secondaryValidator, filterProjectMembers, maxNumber, prefix, protectedLevel, indexInUnit, accessModifier, searchGlobal);
        }
    }

    /**
     * True when there are no local fields or every field has a scalar type. It stops at the first
     * non-scalar field.
     */
    public boolean typesAreScalar()
    {
        Collection<RfField> fields = getLocalMembers(RfField.class);
        if (fields != null) {
            for (RfField rfField : fields) {
                if (!rfField.typeIsScalar())
                    return false;
            }
            return true;
        } else {
            return true;
        }
    }

    // -------------------------------------------------------------------------------------

    @Override
    public List<RfFunction> getTasksWithPrefix(String prefix, int accessType, int maxNumber, IRfNamedElement.AccessModifier accessModifier)
    {
        // Structs offer none of these scope lookups. This and the following overrides return null
        // rather than an empty list, so callers must handle null.
        return null;
    }

    @Override
    public List<RfInterface> getInterfacesWithPrefix(String prefix, int accessType, int maxNumber)
    {
        return null;
    }

    @Override
    public List<RfModule> getModulesWithPrefix(String prefix, int accessType, int maxNumber)
    {
        return null;
    }

    @Override
    public List<RfProgram> getProgramsWithPrefix(String prefix, int accessType, int maxNumber)
    {
        return null;
    }

    @Override
    public List<RfStruct> getEnumTypesWithPrefix(String prefix, int accessType, int maxNumber)
    {
        return null;
    }

    @Override
    public RfStruct getEnumTypeWithPrefix(String prefix, int accesstType, int maxNumber)
    {
        return null;
    }

    @Override
    public List<RfField> getVarsWithPrefix(int accessType, String prefix, int maxNumber)
    {
        return null;
    }

    @Override
    public RfField getVarWithPrefix(int accessType, String prefix, int maxNumber)
    {
        return null;
    }

    @Override
    public List<RfField> getArgumentsWithPrefix(String prefix, int maxNumber)
    {
        return null;
    }

    @Override
    public RfField getArgumentWithPrefix(String prefix, int maxNumber)
    {
        return null;
    }

    @Override
    public RfThisImplicitVariable getThisImplicitVariable(String prefix, int maxNumber)
    {
        return null;
    }

    @Override
    public List<RfField> getEventsWithPrefix(String prefix, int maxNumber, int maxResults, IRfNamedElement.AccessModifier accessModifier)
    {
        return null;
    }

    public String getParticularType()
    {
        // Strips the trailing slash from the matching prefix: "union/" gives "union" and "enum/"
        // gives "enum". Any other name, including one with no known prefix, reports "struct".
        if (getName().startsWith("union/"))
            return "union/".substring(0, "union/".length() - 1);
        else if (getName().startsWith("enum/"))
            return "enum/".substring(0, "enum/".length() - 1);
        else
            return "struct/".substring(0, "struct/".length() - 1);
    }

    @Override
    public List<RfField> getEnumValues(boolean ordered)
    {
        // Non-enums and enums without elements both return null, never an empty list.
        if (!isEnum()) return null;

        List<RfField> values = getEnumElementsWithPrefix("", 2, 1);
        if (values != null
            && !values.isEmpty())
        {
            if (ordered)
            {
                // Sorts by source declaration order within the project. Identical elements compare
                // as 0, and all others are ordered by isDeclaredBefore.
                Collections.sort(values, (enum1, enum2) -> {
                    if (enum1 == enum2) return 0;

                    return enum1.isDeclaredBefore(getRfProject(), enum2) ? -1 : 1;
                });
            }

            return values;
        }

        return null;
    }

    @Override
    public IRfNamedElement getEnumItem(String fieldName)
    {
        // Looks the name up only among this enum's own field members. Non-enums always give null.
        return (isEnum() ? getLocalMember(RfField.class, fieldName, false) : null);
    }

    // -------------------------------------------------------------------------------------

    @Override
    public RfDefElement getDeclaration()
    {
        // A member of a specialized element reports the declaration of its generic original. The
        // original != this test prevents delegating to itself.
        if (isMemberOfSpecializedElement()) {
            RfNamedElement original = getElementInGenericScope();
            if (original != null && original != this) {
                return original.getDeclaration();
            }
        }
        return super.getDeclaration();
    }

    @Override
    public List<RfDefElement> getDeclarations()
    {
        if (isMemberOfSpecializedElement()) {
            RfNamedElement original = getElementInGenericScope();
            if (original != null && original != this) {
                return original.getDeclarations();
            }
        }
        return super.getDeclarations();
    }

    @Override
    public Image getImage()
    {
        return DVTImages.imageCache.get(DVTImages.OUTLINE_TYPE);
    }

    @Override
    public boolean hasNoDefs(boolean ignoreSpecializationMembers)
    {
        // Delegates to the generic original the same way, unless specialization members are to be
        // ignored.
        if (!ignoreSpecializationMembers && isMemberOfSpecializedElement()) {
            RfNamedElement original = getElementInGenericScope();
            if (original != null && original != this) {
                return original.hasNoDefs(ignoreSpecializationMembers);
            }
        }
        return super.hasNoDefs(ignoreSpecializationMembers);
    }

    @Override
    public void deepClean()
    {
        // Resets every derived type field so the element can be rebuilt from scratch, including
        // the alias and the interned computed variants.
        super.deepClean();

        // - clean up bit-vector data.
        isPacked = false;
        isDefinedInParameterPortListValue = -1;
        aliasName = null;
        enumBaseDataType = null;
        enumBaseType = null;
        sign = 0;
        if(computedCache != null) computedCache.clear();
        computedCache = null;
    }

    @Override
    public void removeDef(IncrementalDeltaContainer incrementalDeltaContainer, RfDefElement def)
    {
        // Resets the same derived data as deepClean except the alias. The computed cache is
        // dropped without being cleared.
        super.removeDef(incrementalDeltaContainer, def);

        // - reset the type data
        isPacked = false;
        isDefinedInParameterPortListValue = -1;
        enumBaseDataType = null;
        enumBaseType = null;
        sign = 0;
        computedCache = null;
    }

    /**
     * Get the forward-typedef that is declared before this struct declaration.
     * 
     * @return the forward-typedef or null
     */
    public RfForwardTypedef getTypedefDeclaration()
    {
        // Finds a same-named forward typedef in the enclosing scope that comes earlier: first by
        // declaration index, and when the indexes are equal, by an earlier start offset. Any
        // missing piece gives null.
        RfNamedElement parent = getEnclosingScope();

        if (parent == null) return null;

        RfForwardTypedef ftd = parent.getFirstLocalMember(RfForwardTypedef.class, getName());

        if (ftd == null) return null;

        if (ftd.getDeclarationIndex() < getDeclarationIndex()) return ftd;

        if (ftd.getDeclarationIndex() == getDeclarationIndex())
        {
            RfDefElement thisDecl = getDeclaration();

            if (thisDecl == null) return null;

            RfDefElement ftdDecl = ftd.getDeclaration();

            if (ftdDecl == null) return null;

            if (ftdDecl.getStartOffset() < thisDecl.getStartOffset()) return ftd;
        }

        return null;
    }

    /**
     * Returns an already cached equal variant when present, otherwise stores and returns the
     * argument. Predefined types are never cached.
     */
    protected RfComputedStruct cacheComputed(RfComputedStruct computed)
    {
        if(isPredefined()) {
            return computed;
        }
        
        // Locking on this instance makes creating the map and putIfAbsent one atomic step for
        // concurrent callers.
        synchronized (this) {
            if(computedCache == null) {
                computedCache = new BaseLinkedHSet<RfComputedStruct>(16) {
                    private static final long serialVersionUID = 1L;
                    @Override
                    public int hash(Object key) { 
                        if(key == null) return 0;
                        int hc  = ((RfComputedStruct)key).hashCodeComputed();
                        // Folds the high 16 bits into the low ones so buckets chosen by low bits
                        // still see them; for example 0x00010000 becomes 0x00010001.
                        return hc ^ (hc >>> 16); 
                    }
                };
            }
            RfComputedStruct existing = computedCache.putIfAbsent(computed, computed);
            return existing != null ? existing : computed;
        }
    }

    @Override
    public boolean equals(Object other)
    {
        // Only the name is compared, so "struct/s" declared in two different scopes is equal.
        // hashCode below uses the same name to stay consistent.
        if (other instanceof RfStruct && getName().equals(((RfStruct)other).getName()))
        {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return getName().hashCode();
    }

    @Override
    protected void getQualifiedName(StringBuilder qualifiedName, RfTypesResolver resolver, IRfScopeElement concatScope, int pathOptions, RfNamedElement qualBoundary)
    {
        // - need to stop qualifying a name of a struct from the inside of another struct, as it can be suppressed.
        if (qualBoundary != null
            &&  IRfNamedElement.QualifiedNameOptions.contains(32, pathOptions))
        {
            IRfScopeElement scopeElement = concatScope;
            while (scopeElement instanceof RfStruct)
            {
                if (getName().equals(scopeElement.getName()))
                {
                    return;
                }

                scopeElement = ((RfStruct)scopeElement).getEnclosingScope();
            }
        }

        // first, get the scope...

        if (IRfNamedElement.QualifiedNameOptions.contains(1, pathOptions))
        {
            // run to the ACTUAL enclosing scope.
            IRfNamedElement namedElement = resolver.getNamedElement();
            // Uses the resolver's named element's scope when that element has this same name,
            // otherwise this type's own scope. A project scope adds no prefix, and the recursive
            // call passes this as the boundary so a separator follows the scope.
            RfNamedElement namedElementEnclosingScope = ((namedElement != null && namedElement.getName().equals(getName())) ? (RfNamedElement)namedElement : this).getEnclosingScope();

            if (namedElementEnclosingScope != null
                && !(namedElementEnclosingScope instanceof RfProject))
            {
                namedElementEnclosingScope.getQualifiedName(qualifiedName, resolver, concatScope, pathOptions, this);
            }
        }

        // then the identifier...

        if (aliasName != null)
        {
            qualifiedName.append(aliasName);
        }
        else
        {
            String name = getName();

            // Option 8 keeps the full prefixed name. Otherwise only the text before '/' is used,
            // so "struct/foo" yields "struct".
            if (IRfNamedElement.QualifiedNameOptions.contains(8, pathOptions))
            {
                qualifiedName.append(name);
            }
            else
            {
                qualifiedName.append(name.substring(0, name.indexOf('/'))); //$NON-NLS-1$
            }
        }

        // A static boundary is joined with "::" and any other with ".".
        if (qualBoundary != null)
            qualifiedName.append((qualBoundary.isObjectStatic() ? "::" : "."));   //$NON-NLS-1$//$NON-NLS-2$
    }

    // BitField

    @Override
    public int getBitFieldDiagramSize(ElementPath elPathPrefix) {
        // Unpacked types, enums and elements with no project have no diagram and report width 0.
        if (!isPacked || isEnum())
            return 0;
        RfProject project = getRfProject();
        if (project == null)
            return 0;
        // Uses the project's parameter values for the given path when available, otherwise an
        // empty set. A fresh ELManager is built for each call.
        ELParamValues projectParams = project.getELManager() != null ? project.getELManager().getMemory().getParamValues(elPathPrefix) : null;
        if (projectParams == null)
            projectParams = ELParamValues.createEmpty(true);
        ELManager elManager = new ELManager(project.getMixedLangProjectParent(), IELMemory.ELMemoryType.STANDARD, ELBuildPhase.NONE, ELManagerConfiguration.forExpressions(false, EnumSet.noneOf(ElaborationExpressionControl.class), Collections.emptySet(), false), new ELConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class));
        IHidEvaluator binding = projectParams.createHidEvaluator(this, elPathPrefix, elManager);
        IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, this, null, false, elManager);
        BitVectorContext bvc = getBitVectorContext(binding, guardian, this);
        if (bvc != null) {
            return bvc.getWidth();
        }
        return 0;
    }

    @Override
    public Map<Integer, List<BitField>> getBitFields(ElementPath elPathPrefix, int level)
    {
        // Rows are keyed by a running counter starting at 0, and LinkedHashMap keeps them in
        // insertion order.
        Map<Integer, List<BitField>> bitFields = new LinkedHashMap<>();
        if (!isPacked || isEnum())
            return bitFields;

        // Orders candidates by row index, then by bit offset, so each row is filled from the LSB
        // upward.
        PriorityQueue<BitfieldCandidate> bfCandidateQueue = new PriorityQueue<>(
                (BitfieldCandidate b1, BitfieldCandidate b2) -> {
                        if (b1.index.equals(b2.index)) {
                            return b1.bitOffset.compareTo(b2.bitOffset);
                        } else {
                            return b1.index.compareTo(b2.index);
                        }
                    });
        
        RfProject project = getRfProject();
        if (project == null)
            return bitFields;
        ELParamValues projectParams = project.getELManager() != null ? project.getELManager().getMemory().getParamValues(elPathPrefix) : null;
        if (projectParams == null)
            projectParams = ELParamValues.createEmpty(true);
        ELManager elManager = new ELManager(project.getMixedLangProjectParent(), IELMemory.ELMemoryType.STANDARD, ELBuildPhase.NONE, ELManagerConfiguration.forExpressions(false, EnumSet.noneOf(ElaborationExpressionControl.class), Collections.emptySet(), false), new ELConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class));

        IHidEvaluator binding = RfTypesResolver.forValues(this, projectParams, elPathPrefix, elManager, 0);
        IHidEvaluationGuardian guardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, this, null, false, elManager);
        BitVectorContext bvc = getBitVectorContext(binding, guardian, this);
        if (bvc == null) {
            return bitFields;
        }
        DVTNumber bvcNumber = bvc.getNumber();
        if (!(bvcNumber instanceof VlogBitVector__structMemberInfo)) {
            return bitFields;
        }

        // build initial candidates
        Set<BitfieldCandidate> candidates = collectNestedCandidates(new BitfieldCandidate((VlogBitVector__structMemberInfo)bvcNumber, -1, 0));
        bfCandidateQueue.addAll(candidates);

        // Every row spans the full width of the type.
        int lastIndex = ((VlogBitVector__structMemberInfo)bvcNumber).width();
        int index = 0; // index should start from 0
        int bitOffset = 0;
        List<BitField> members = new LinkedList<>();
        while (!bfCandidateQueue.isEmpty()) {
            BitfieldCandidate candidate = bfCandidateQueue.poll();
            
            // The type name shown for an entry comes from the member's scope element. The generic
            // "struct" and "union" names are replaced by "anonymous".
            IRfNamedElement associativeScope = candidate.memberInfo.context.getScopeElement();
            String associativeMember = "";
            if (associativeScope instanceof RfAssociatedType) {
                associativeMember = ((RfAssociatedType)associativeScope).getAssociatedTypeName(this,
                        RfTypesResolver.forValues(this, projectParams, elPathPrefix, elManager, 6),
                        32, false, true, false);
            } else if(associativeScope instanceof IRfAssociatedType) {
                associativeMember = ((IRfAssociatedType)associativeScope).getAssociatedTypeName();
            }
            if("struct".equals(associativeMember) || "union".equals(associativeMember)) {
                associativeMember = "anonymous";
            }
            // A candidate on a different row closes the current one with a full-width padding
            // entry at the current offset. The row counter then advances by one.
            if (candidate.index != index) {
                members.add(BitField.BitfieldBuilder.newBuilder(lastIndex, BitField.Color.PADDING).setName("").setPosition(bitOffset).setType(associativeMember).build());
                bitFields.put(index, members);
                members = new LinkedList<>();
                index++;
                bitOffset = 0;
            }
            
            // Fills any gap before the candidate. With bitOffset 0 and a candidate at 3, a 3-bit
            // padding entry is placed at position 0.
            if (candidate.bitOffset != bitOffset) {
                members.add(BitField.BitfieldBuilder.newBuilder(candidate.bitOffset - bitOffset, BitField.Color.PADDING).setName("").setPosition(bitOffset).setType(associativeMember).build());
                bitOffset+= candidate.bitOffset - bitOffset;
            }
            members.add(BitField.BitfieldBuilder.newBuilder(candidate.memberInfo.context.getWidth(), candidate.memberInfo.getColor())
                    .setName(candidate.memberInfo.name).setParent(candidate.prefix)
                    .setPosition(bitOffset).setType(associativeMember).build());
            bitOffset+= candidate.memberInfo.context.getWidth();
            // The peek == null test is only true when the queue is empty, so the row stays open
            // only while another queued candidate has the same row number. Otherwise the rest of
            // the row is padded. In the 8-bit example, b fills 0..4, a continues at 5 and reaches
            // 8, so row 0 closes without padding.
            if (bitOffset < lastIndex) {
                BitfieldCandidate peek = bfCandidateQueue.peek();
                // - the next candidate continues this row
                if ((peek == null || peek.index == index) && !bfCandidateQueue.isEmpty()) {
                    continue;
                }
                members.add(BitField.BitfieldBuilder.newBuilder(lastIndex - bitOffset, BitField.Color.PADDING).setName("").setPosition(bitOffset).setType(associativeMember).build());
            }
            bitFields.put(index, members);
            members = new LinkedList<>();
            index++;
            bitOffset = 0;
        }

        return bitFields;
    }

    /**
     * Recursively gathers all descendants of a candidate, depth first. Each child gets an absolute
     * offset (its relative index plus the parent's offset) and the parent's name as prefix.
     * Children with an equal row and offset are deduplicated by the set.
     */
    private Set<BitfieldCandidate> collectNestedCandidates(BitfieldCandidate candidate) {
        if (candidate == null || candidate.members.isEmpty()) {
            return Collections.emptySet();
        }
        Set<BitfieldCandidate> retVal = new HashSet<>();
        // Children start one row below the parent, so the root at -1 places its direct members on
        // row 0.
        int index = candidate.index + 1;
        int bitOffset = candidate.bitOffset;
        for (StructMemberContextInfo member : candidate.members) {
            // After the first row, each union member is pushed to a new row so overlapping
            // alternatives do not share one.
            if(index > 0 && member.isInUnion()) { // add one so union members are not placed over another member
                index++;
            }
            BitfieldCandidate nestedCandidate = new BitfieldCandidate(member, index, member.index + bitOffset, candidate.memberInfo != null ? candidate.memberInfo.name : ""); // calculate the absolute member offset inside LSB
            retVal.add(nestedCandidate);
            Set<BitfieldCandidate> nestedRetVal = collectNestedCandidates(nestedCandidate);
            retVal.addAll(nestedRetVal);
            // Under a union parent, the next member moves past the deepest row any of this
            // member's descendants used, plus one.
            if((candidate != null && candidate.inUnion) || (candidate == null && isUnion())) { // move past the rows used by the nested union members
                for (BitfieldCandidate nr : nestedRetVal) {
                    index = Math.max(index, nr.index);                      
                }
                ++index;
            }
        }
        return retVal;
    }
    
    /**
     * Same candidate set as getBitFields but resolved without project parameter values. Any
     * failure along the way gives an empty set.
     */
    private Set<BitfieldCandidate> collectCandidates() {
        Set<BitfieldCandidate> candidates = Collections.emptySet();
        RfProject project = getRfProject();
        if (project == null)
            return candidates;
        ELManager elManager = new ELManager(project.getMixedLangProjectParent(), IELMemory.ELMemoryType.STANDARD, ELBuildPhase.NONE, ELManagerConfiguration.forExpressions(false, EnumSet.noneOf(ElaborationExpressionControl.class), Collections.emptySet(), false), new ELConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class));
        BitVectorContext bvc = getBitVectorContext(RfTypesResolver.forPath(this, null, elManager, 0),
                ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, this, null, false, elManager), this);
        if (bvc == null) {
            return candidates;
        }
        DVTNumber bvcNumber = bvc.getNumber();
        if (!(bvcNumber instanceof VlogBitVector__structMemberInfo)) {
            return candidates;
        }

        // build initial candidates
        return collectNestedCandidates(new BitfieldCandidate((VlogBitVector__structMemberInfo)bvcNumber, -1, 0));
    }

    @Override
    public List<String> getOrderedBitFieldNames()
    {
        // Same row-then-offset order as getBitFields.
        PriorityQueue<BitfieldCandidate> bfCandidateQueue = new PriorityQueue<>(
                (BitfieldCandidate b1, BitfieldCandidate b2) -> {
                    if (b1.index.equals(b2.index)) {
                        return b1.bitOffset.compareTo(b2.bitOffset);
                    } else {
                        return b1.index.compareTo(b2.index);
                    }
                });
        // build initial candidates
        Set<BitfieldCandidate> candidates = collectCandidates();
        bfCandidateQueue.addAll(candidates);

        // make lookup table
        Map<String, BitfieldCandidate> lookup = new HashMap<>();
        for (BitfieldCandidate bitfieldCandidate : candidates) {
            // The key "name:index" lets buildFieldPath find a parent by prefix and row. A later
            // candidate with the same name and row overwrites an earlier one.
            lookup.put(bitfieldCandidate.memberInfo.name + ":" + bitfieldCandidate.index, bitfieldCandidate);            
        }
        // Identity keys are needed because BitfieldCandidate.equals treats different members at
        // the same row and offset as equal.
        Map<BitfieldCandidate, String> bfNameCache = new IdentityHashMap<>();

        List<String> retVal = new ArrayList<>();
        Set<String> dups = new HashSet<>();
        while (!bfCandidateQueue.isEmpty()) {
            BitfieldCandidate bfCandidate = bfCandidateQueue.poll();
            String bfName = buildFieldPath(bfCandidate, lookup, bfNameCache);
            // A path already emitted is skipped, so only its first occurrence in queue order is
            // kept.
            if (dups.contains(bfName)) {
                continue;
            }
            dups.add(bfName);
            retVal.add(bfName);
        }
        // Reversing puts the highest row and offset first in the result.
        Collections.reverse(retVal);
        return retVal;
    }

    
    private String buildFieldPath(BitfieldCandidate node, Map<String, BitfieldCandidate> lookup, Map<BitfieldCandidate, String> cache) {
        // Only the starting node's path is cached; the intermediate parents reached during the
        // walk are not.
        if (cache.containsKey(node)) {
            return cache.get(node);
        }
        List<String> pathParts = new ArrayList<>();
        Set<BitfieldCandidate> visited = new HashSet<>();

        BitfieldCandidate current = node;

        // Walks up through the parents by prefix name and the nearest row above until a member
        // with no prefix is reached. The visited set stops the walk if the lookup ever loops.
        while (current != null && visited.add(current)) {
            pathParts.add(current.memberInfo.name);
            if (current.prefix == null || current.prefix.isBlank()) {
                break;
            }
            // This key matches the "name:index" keys built in getOrderedBitFieldNames. A parent
            // sits on some row above its child, and the nearest such row is taken.
            BitfieldCandidate parent = null;
            for (int row = current.index - 1; parent == null && row >= 0; row--) {
                String parentKey = current.prefix + ":" + row;
                parent = lookup.get(parentKey);
            }
            current = parent;
        }

        // Parts were collected child first. Reversing gives the outermost name first, so member f
        // under inner on an earlier row becomes "inner.f".
        Collections.reverse(pathParts);
        String fullPath = String.join(".", pathParts);
        cache.put(node, fullPath);
        return fullPath;
    }

    @Override
    public BitFieldKind getBitFieldKind()
    {
        return BitFieldKind.VLOG_PACKED_STRUCT;
    }

    @Override
    public String getBitFieldDiagramHeader()
    {
        // Only union is named specially; every other kind reads as "struct".
        return "Bit Fields of packed " + ((isUnion()) ? "union" : "struct");
    }

    @Override
    public IRfNamedElement xGetComputedElement(IHidEvaluator hidEvaluator, boolean unsafeEval)
    {
        // Without an evaluator this type is its own computed form. Otherwise it is resolved
        // through the evaluator, and unsafeEval is not consulted.
        return  hidEvaluator == null ?
                this :
                RfTypesResolver.fromEvaluator(hidEvaluator, null, null, 0, false).resolveStruct(this, new ParametricDependency(1));
    }

    @Override
    public void xCollectMemberNames(Set<String> memberNames, boolean includePrivate)
    {
        // The superclass call always excludes private names. An enum adds its six built-in method
        // names only when includePrivate is set.
        super.xCollectMemberNames(memberNames, false);
        if (includePrivate && isEnum()) {
            memberNames.add(DVTStringUtil.intern("first"));
            memberNames.add(DVTStringUtil.intern("last"));
            memberNames.add(DVTStringUtil.intern("next"));
            memberNames.add(DVTStringUtil.intern("prev"));
            memberNames.add(DVTStringUtil.intern("num"));
            memberNames.add(DVTStringUtil.intern("name"));
        }
    }
}
