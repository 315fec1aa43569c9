package ro.evvono.vhdldt.model.reflection;
import java.io.Serializable;
import java.util.Collection;
import java.util.Set;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMapElement;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vhdldt.parser.VhdlCompileInfo;

/**
 * Base class for the named elements of the VHDL reflection model.
 */
public abstract class RfNamedElement implements Serializable, IRfNamedElement, IHidHolder, IDVTMapElement<String>, IRfScope {

    private String fName;
    /** Lower case form of the element's name. */
    private String fLowerCaseName;
    /** The enclosing scope of this element. */
    private transient RfNamedElement enclosingScope;
    /**
     * Cached base type of the element.
     */
    private transient IRfNamedElement associatedType;
    /**
     * Compile information of the definition.
     */
    private VhdlCompileInfo compileInfo;

    @Override
    public boolean checkTypeCompatibility(IRfNamedElement other) {

        // When no project can be found the types cannot be looked up, so the check is lenient and
        // reports compatible.
        RfProject rfProject = getCachedRfProject(this, other);
        if (rfProject == null) {
            return true;
        }

        IRfNamedElement thisBaseType = STransformer.INSTANCE.getBaseType(this, false);
        IRfNamedElement otherBaseType = STransformer.INSTANCE.getBaseType(other, false);

        // Unresolved base types are treated as incompatible
        if (thisBaseType == null || otherBaseType == null) {
            return false;
        }

        if (thisBaseType.equals(otherBaseType)) {
            return true;
        }

        // OPEN_DUMMY, NULL_IMPLICIT and NEW_IMPLICIT match any type, so these tests must stay
        // ahead of the stricter standard-type rules below.
        if (thisBaseType == SDataAbstracts.OPEN_DUMMY || otherBaseType == SDataAbstracts.OPEN_DUMMY) {
            return true;
        }

        if (thisBaseType == SDataAbstracts.NULL_IMPLICIT || otherBaseType == SDataAbstracts.NULL_IMPLICIT) {
            return true;
        }

        if (thisBaseType == SDataAbstracts.NEW_IMPLICIT || otherBaseType == SDataAbstracts.NEW_IMPLICIT) {
            return true;
        }

        if (thisBaseType instanceof RfType && ((RfType) thisBaseType).isGeneric()) {
            // Generic type is compatible with anything at this point
            return true;
        }

        if (otherBaseType instanceof RfType && ((RfType) otherBaseType).isGeneric()) {
            // Generic type is compatible with anything at this point
            return true;
        }

        // Each universal standard type accepts only its own family, and the check is made in both
        // directions, so the result does not depend on which side is this element.
        IRfNamedElement anyStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_ACCESS);
        if (thisBaseType.equals(anyStdType)) {
            return otherBaseType instanceof RfType && ((RfType) otherBaseType).isAccess() ? true : false;
        } else if (otherBaseType.equals(anyStdType)) {
            return thisBaseType instanceof RfType && ((RfType) thisBaseType).isAccess() ? true : false;
        }

        // ANY_TYPE must be tested before the unresolved-info check, so an unresolved type is still
        // accepted when the other side is ANY_TYPE.
        anyStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_TYPE);
        if (thisBaseType.equals(anyStdType) || otherBaseType.equals(anyStdType)) {
            // The actual type is not known here, so it is assumed compatible
            return true;
        }

        // Both sides already differ here, since equal base types returned true above, so an
        // unresolved base type on either side always ends up incompatible.
        if (thisBaseType instanceof RfAssociatedType.RfUnresolvedInfo
                || otherBaseType instanceof RfAssociatedType.RfUnresolvedInfo) {
            // Compare only the base types
            return thisBaseType.equals(otherBaseType);
        }

        anyStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_FILE);
        if (thisBaseType.equals(anyStdType)) {
            return otherBaseType instanceof RfType && ((RfType) otherBaseType).isFile() ? true : false;
        } else if (otherBaseType.equals(anyStdType)) {
            return thisBaseType instanceof RfType && ((RfType) thisBaseType).isFile() ? true : false;
        }

        anyStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_SCALAR_OR_ARRAY);
        if (thisBaseType.equals(anyStdType)) {
            return (otherBaseType instanceof RfScalarType) || (otherBaseType instanceof RfListType) ? true : false;
        } else if (otherBaseType.equals(anyStdType)) {
            return (thisBaseType instanceof RfScalarType) || (thisBaseType instanceof RfListType) ? true : false;
        }

        anyStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_CHARACTER);
        if (thisBaseType.equals(anyStdType)) {
            return otherBaseType.equals(rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.CHARACTER))
                    || (otherBaseType instanceof RfScalarType && ((RfScalarType) otherBaseType).isEnumType()) ? true : false;
        } else if (otherBaseType.equals(anyStdType)) {
            return thisBaseType.equals(rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.CHARACTER))
                    || (thisBaseType instanceof RfScalarType && ((RfScalarType) thisBaseType).isEnumType()) ? true : false;
        }

        if (thisBaseType == SDataAbstracts.ANY_AGGREGATE) {
            return (otherBaseType instanceof RfRecordType || otherBaseType instanceof RfListType) ? true : false;
        } else if (otherBaseType == SDataAbstracts.ANY_AGGREGATE) {
            return (thisBaseType instanceof RfRecordType || thisBaseType instanceof RfListType) ? true : false;
        }

        // Only one side is known to be an RfAnyListType, but both are cast to RfListType, so
        // RfAnyListType has to be an RfListType for these casts to hold.
        if ((thisBaseType instanceof RfListType && otherBaseType instanceof RfAnyListType) ||
                (otherBaseType instanceof RfListType && thisBaseType instanceof RfAnyListType)) {
            RfListType thisListType = (RfListType) thisBaseType;
            RfListType otherListType = (RfListType) otherBaseType;
            // A one-dimensional array never matches a multi-dimensional one, whatever the element
            // types are.
            if (thisListType.isOneDimensional() ^ otherListType.isOneDimensional()) {
                return false;
            }

            IRfNamedElement thisInnerType = thisListType.getAssociatedType();
            IRfNamedElement otherInnerType = otherListType.getAssociatedType();

            // Check to see if the array definitions are compatible
            boolean typesCompatible = (thisInnerType != null && thisInnerType.checkTypeCompatibility(otherInnerType)) ||
                    (otherInnerType != null && otherInnerType.equals(thisInnerType));

            // Check that an any-character element type can be replaced by the scalar on the other side
            boolean anyListCompatible = true;
            // At this point anyStdType still holds the ANY_CHARACTER standard type from the
            // earlier lookup, so this tests whether the element type of the any-list is "any
            // character".
            if (anyStdType.equals(thisInnerType) && otherInnerType instanceof RfScalarType) {
                anyListCompatible = ((RfAnyListType) thisBaseType).checkWithContext((RfScalarType) otherInnerType);
            } else if (anyStdType.equals(otherInnerType) && thisInnerType instanceof RfScalarType) {
                anyListCompatible = ((RfAnyListType) otherBaseType).checkWithContext((RfScalarType) thisInnerType);
            }

            return typesCompatible && anyListCompatible ? true : false;
        }

        IRfNamedElement integerStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.INTEGER);
        IRfNamedElement realStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.REAL);
        IRfNamedElement anyPhysicalStdType = rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.ANY_PHYSICAL);

        // INTEGER accepts numeric scalars with no floating range and no physical units. REAL
        // accepts only numeric scalars with a floating range. ANY_PHYSICAL accepts any scalar with
        // physical units. Anything else falls through to the mirrored check and then to false.
        if (thisBaseType instanceof RfScalarType) {
            RfScalarType thisScalar = (RfScalarType) thisBaseType;
            if (thisScalar.equals(integerStdType)) {
                if (otherBaseType instanceof RfScalarType && ((RfScalarType) otherBaseType).isNumericType()) {
                    if (((RfScalarType) otherBaseType).hasFloatingRange() || ((RfScalarType) otherBaseType).hasPhysicalUnits()) {
                        return false;
                    }

                    return true;
                }
            } else if (thisScalar.equals(realStdType)) {
                if (otherBaseType instanceof RfScalarType && ((RfScalarType) otherBaseType).isNumericType()) {
                    if (((RfScalarType) otherBaseType).hasFloatingRange()) {
                        return true;
                    }

                    return false;
                }
            } else if (thisScalar.equals(anyPhysicalStdType)) {
                if (otherBaseType instanceof RfScalarType && ((RfScalarType) otherBaseType).hasPhysicalUnits()) {
                    return true;
                }

                return false;
            }
        }

        // This mirrors the block above with the two sides swapped, so that integer, real and
        // physical literals match from either side.
        if (otherBaseType instanceof RfScalarType) {
            RfScalarType otherScalar = (RfScalarType) otherBaseType;
            if (otherScalar.equals(integerStdType)) {
                if (thisBaseType instanceof RfScalarType && ((RfScalarType) thisBaseType).isNumericType()) {
                    if (((RfScalarType) thisBaseType).hasFloatingRange() || ((RfScalarType) thisBaseType).hasPhysicalUnits()) {
                        return false;
                    }

                    return true;
                }
            } else if (otherScalar.equals(realStdType)) {
                if (thisBaseType instanceof RfScalarType && ((RfScalarType) thisBaseType).isNumericType()) {
                    if (((RfScalarType) thisBaseType).hasFloatingRange()) {
                        return true;
                    }

                    return false;
                }
            } else if (otherScalar.equals(anyPhysicalStdType)) {
                if (thisBaseType instanceof RfScalarType && ((RfScalarType) thisBaseType).hasPhysicalUnits()) {
                    return true;
                }

                return false;
            }
        }

        return false;
    }

    /**
     * A null name is ignored, which leaves both the name and its lower case form unchanged.
     */
    public void init(final String aName) {
        if (aName != null) {
            this.fName = aName;
            this.fLowerCaseName = aName.toLowerCase();
        }
    }

    public void setCachedBaseType(IRfNamedElement associatedType) {
        this.associatedType = associatedType;
    }

    /**
     * The cached base type is dropped as soon as it no longer has any definitions, so a stale type
     * is never returned. The caller gets null and has to resolve the type again.
     */
    public IRfNamedElement getCachedBaseType() {
        if (associatedType != null && associatedType.hasNoDefs(false)) {
            associatedType = null;
        }
        return associatedType;
    }

    /**
     * Elements outside a library record no reference, and the call does nothing.
     */
    public void addReference(String id) {
        final RfLibrary rfLibrary = getEnclosingLibrary();
        if (rfLibrary == null) {
            return;
        }
        rfLibrary.addReference(id, this);
    }

    public void addReference(DataType id) {
        final RfLibrary rfLibrary = getEnclosingLibrary();
        if (rfLibrary == null) {
            return;
        }
        rfLibrary.addReference(id, this);
    }

    /**
     * The hash uses only this element's own class and name, not its scopes, so it agrees with
     * equals: elements with equal name paths always share their first segment.
     */
    @Override
    public int hashCode() {
        return RfElementPath.segmentHashCode(getCustomClass(), getCustomName());
    }

    /**
     * The functional equivalent by name path of two {@link RfNamedElement}s
     *
     * @return true if this and another {@link RfNamedElement} have the same name path
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RfNamedElement)) {
            return false;
        }

        return sameNamePath(this, (RfNamedElement) o);
    }

    /**
     * The functional equivalent by name path of two {@link RfNamedElement}s
     *
     * @param rn1 the first {@link RfNamedElement}
     * @param rn2 then second {@link RfNamedElement}
     * @return
     *     <ul>
     *     <li><code>true</code> if the given {@link RfNamedElement}s have the same name path</li>
     *     <li><code>false</code> otherwise</li>
     *     </ul>
     */
    private static boolean sameNamePath(RfNamedElement rn1, RfNamedElement rn2) {
        if (rn1 == rn2) {
            return true;
        }
        // The walk goes up both scope chains one level at a time. Each level must have the same
        // custom class and an equal non-null name. The walk stops at the first project or null.
        while (rn1 != null && rn2 != null && !(rn1 instanceof RfProject) && !(rn2 instanceof RfProject)) {
            if (rn1.getCustomClass() != rn2.getCustomClass()) {
                return false;
            }
            final String name1 = rn1.getCustomName();
            if (name1 == null || !name1.equals(rn2.getCustomName())) {
                return false;
            }
            rn1 = rn1.getEnclosingScope();
            rn2 = rn2.getEnclosingScope();
        }
        // The paths are equal only if both chains end in the same way, either both at a project or
        // both at null. A chain that is longer on one side is unequal.
        if (rn1 instanceof RfProject && rn2 instanceof RfProject) {
            return true;
        }
        if (rn1 == null && rn2 == null) {
            return true;
        }
        return false;
    }

    @Override
    public String getCustomName() {
        return getName();
    }

    @Override
    public RfNamedElement internalThis() {
        return this;
    }

    @Override
    public String getFullNameLabel() {
        final IRfLibraryElement lib = getEnclosingLibrary();
        if (lib == null) {
            return printScope() + getName();
        } else {
            String libName = lib.getName();
            // The library prefix is left out when the library name is null or empty, for example
            // "scope" plus "name" instead of "lib." followed by those.
            return libName != null && !libName.isEmpty() ? libName + "." + printScope() + getName() : printScope() + getName();
        }
    }

    /**
     * Sets the compile information of this element's definition.
     *
     * @param compileInfo the information about the definition's compile information
     */
    public void setCompileInfo(VhdlCompileInfo compileInfo) {
        this.compileInfo = compileInfo;
    }

    public VhdlCompileInfo getCompileInfo() {
        return compileInfo;
    }

    @Override
    public int getDeclarationIndex() {
        // -1 means no compile information is known. The ordering checks treat it as "declared
        // before".
        return compileInfo == null ? -1 : compileInfo.getCompileIndex();
    }

    @Override
    public int getInvocNumber() {
        return compileInfo == null ? -1 : compileInfo.getInvocNumber();
    }

    /**
     * With no import info, or with unknown positions, the result is true, so lookups stay
     * permissive.
     */
    public boolean isDeclaredBefore(ImportInfo info) {
        if (info == null) {
            return true;
        }

        VhdlCompileInfo importInfo = info.getCompileInfo();
        return isDeclaredBefore((importInfo != null) ? importInfo.getCompileIndex() : -1, info.getLine(), info.getOffset());
    }

    @Override
    public boolean isDeclaredBefore(IRfSingleLangProject project, IRfNamedElement other) {
        if (other == null) {
            return true;
        }

        RfDefElement otherDef = ((RfNamedElement) other).getDeclaration();
        if (otherDef == null) {
            return true;
        }

        int otherLine = otherDef.getStartLine();
        // For variables the end of the declaration is used instead of its start. This way a use
        // inside the variable's own initializer is not seen as coming after it.
        int otherOffset = (otherDef instanceof RfVariableDef) ? ((RfVariableDef) otherDef).getDeclEndOffset()
                : otherDef.getStartOffset();

        return this.isDeclaredBefore(other.getDeclarationIndex(), otherLine, otherOffset);
    }

    /**
     * This method can be used to determine if this {@link RfNamedElement} is declared before the definition with the
     * given compile index, line and offset.
     *
     * @param otherCompileIdx the compile index of the definition for which position we are comparing
     * @param otherLine the line of the definition for which position we are comparing
     * @param otherOffset the offset of the definition for which position we are comparing
     * @return true, this is declared before the definition (physical declaration)
     */
    public boolean isDeclaredBefore(int otherCompileIdx, int otherLine, int otherOffset) {
        int invocIdx = getDeclarationIndex();
        // Between different compile units, the lower compile index wins. For example, index 2
        // comes before index 5 whatever the lines are.
        if (invocIdx < 0 || otherCompileIdx < 0) {
            return true;
        } else if (invocIdx != otherCompileIdx) {
            return invocIdx < otherCompileIdx ? true : false;
        } else {
            RfDefElement thisDecl = getDeclaration();
            if (thisDecl == null) {
                return true;
            }

            int thisLine = thisDecl.getStartLine();
            int thisOffset = (thisDecl instanceof RfVariableDef) ? ((RfVariableDef) thisDecl).getDeclEndOffset() : thisDecl.getStartOffset();
            if (otherLine < 0 || otherOffset < 0) {
                return true;
            } else if (thisLine == otherLine) {
                return thisOffset < otherOffset;
            } else {
                return thisLine < otherLine;
            }
        }
    }

    @Override
    public int getInducedParametricDependencyValue() {
        return 1;
    }

    @Override
    public IRfNamedElement xGetMember(String name) {
        // The search looks at the local members first and then goes through the parent chain, so
        // an inner declaration hides an outer one with the same name.
        RfNamedElement result = getLocalMember(null, name, null);
        if (result != null) {
            return result;
        }
        IRfNamedElement parent = xGetParent();
        if (parent == null) {
            return null;
        }
        return parent.xGetMember(name);
    }

    @Override
    public IRfMethodElement xGetLocalMethod(String name) {
        final RfFunctionsHolder functionsHolder = getFunctionHolderWithPrefix(name, 9, true);
        if (functionsHolder == null) {
            return null;
        }
        Collection<?> functions = functionsHolder.getLocalMembers(RfFunction.class);
        if (functions == null || functions.isEmpty()) {
            return null;
        }
        // Only the first function in the holder is returned, even when there are several
        // overloads.
        return (IRfMethodElement) functions.iterator().next();
    }

    @Override
    public Collection<? extends IRfNamedElement> xGetLocalMembers() {
        final DVTLinkedHashMap m = getLocalMembers(true);
        // An empty member map gives null rather than an empty collection.
        return m == null || m.isEmpty() ? null : m.values();
    }

    @Override
    public void xCollectMemberNames(Set<String> dst, boolean nCase) {
        final DVTLinkedHashMap m = getLocalMembers(true);
        if (m == null || m.isEmpty()) {
            return;
        }
        // Anonymous members are skipped. Names are always stored in lower case and interned, so
        // the case flag has no effect here.
        for (final RfNamedElement n : (Collection<RfNamedElement>) m.values()) {
            if (n.isAnonymous()) {
                continue;
            }
            final String s = n.getName().toLowerCase();
            dst.add(DVTStringUtil.intern(s));
        }
    }

    @Override
    public IRfNamedElement xGetLocalParameter(String name) {
        final RfVariable rfParam = getLocalMember(RfVariable.class, name);
        if (rfParam != null) {
            return rfParam;
        }
        return null;
    }

}
