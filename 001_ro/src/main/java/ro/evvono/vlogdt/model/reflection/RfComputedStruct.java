/*
 * Wraps an RfStruct together with an element path and an enclosing scope, and lazily works out the
 * bit size, the combined bit state and the per-member bit offsets of the wrapped struct, union or
 * enum. internalInit resolves each member type through an RfTypesResolver and caches the results
 * in transient fields. initStructUnion, initEnum, deepClean and removeDef reset that cache to the
 * not-computed marker -3. getBitSize, getBitState and getBitVectorContext run the computation
 * before they read the cache, and the bit vector context is built from the member offsets. The
 * wave-viewer metadata methods turn the member array into nested bit ranges in either bit order,
 * and they label enum values by their binary text.
 */
package ro.evvono.vlogdt.model.reflection;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.IWaveViewerComputedMultiDimensionalElement;
import ro.evvono.dvt.ui.waveviewer.WMultiDimensionalMetadata;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StructMemberContextInfo;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.UnpackedStructContext;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * {@link RfComputedStruct} is a {@link RfStruct} wrapper that also provides computation of the bit state and size for
 * the wrapped struct.
 */
public class RfComputedStruct extends RfStruct implements IWaveViewerComputedMultiDimensionalElement {
    private static final long serialVersionUID = 1L;

    /**
     * Keeps computed information about a member.
     */
    private static class MemberInfo {
        /**
         * Field the member was laid out from; for a duplicated name this is the last RfField of
         * the RfDuplicate.
         */
        public final RfField field;
        /**
         * Bit offset set by internalInit: in a struct, the sum of the sizes of earlier members; in
         * a union, the union size minus this member's size.
         */
        public final int offset;
        public final IRfTypeElement type;

        public MemberInfo(RfField field, int offset, IRfTypeElement type) {
            this.field = field;
            this.offset = offset;
            this.type = type;
        }

        /**
         * A class-typed member gets a number context with no value, while any other type supplies
         * its own bit vector context for this field.
         */
        public StructMemberContextInfo getContextInfo(IHidEvaluator hidEvaluationContext, IHidEvaluationGuardian hidEvaluationGuardian) {
        	if (type instanceof RfClass) 
        		return new StructMemberContextInfo(offset, field.getName(), BitVectorContext.forNumberWithType(null, type, field));
        	else
        		return new StructMemberContextInfo(offset, field.getName(), type.getBitVectorContext(hidEvaluationContext, hidEvaluationGuardian, field) );
        }
    }

    /**
     * Filled by internalInit in member order and left null when the size result is -2; transient,
     * so it is not serialized.
     */
    private transient MemberInfo[] members; //array of members with computed offset in bits

    /**
     * -3 means not yet computed and lets internalInit run; -2 is set when the computation starts
     * and remains if it stops early; other negative values come from the first member whose own
     * size is negative.
     */
    private transient int computedBitSize; //size of the struct in bits, -1 to -n:  if computation can not be made

    private transient byte computedBitState; //BIT_STATE_* combined
    
    /**
     * {@link ElementPath} to this struct.
     */
    private ElementPath hierarchyPath;

    /**
     * The original (unwrapped) {@link RfStruct} element.
     */
    private RfStruct originalStruct;

    /**
     * Creates a new wrapper for the provided original struct and {@link ElementPath}.
     * @param originalStruct a {@link RfStruct} element, wrapped by this instance
     * @param hierarchyPath an {@link ElementPath} to the {@link RfStruct} element
     */
    public RfComputedStruct(RfStruct originalStruct, RfNamedElement enclosingScope, ElementPath hierarchyPath) {
        super(originalStruct, enclosingScope);
        this.originalStruct = originalStruct;
        this.hierarchyPath = hierarchyPath;

        // Starting at -3 makes the first internalInit call perform the computation.
        computedBitSize = -3;
        computedBitState = 0;
    }


    @Override
    protected synchronized void internalInit(IHidEvaluator context, IRfNamedElement struct) {
        // Setting -2 before any work means a nested call for this same struct, for example through
        // a member of this type, returns at once instead of recursing.
        if (computedBitSize != -3)
            return;

        computedBitSize = -2;

        // Collects the parametric dependency reported while resolving the enum base type.
        ParametricDependency deps = new ParametricDependency(1);

        RfProject prj = getRfProject();
        // The elaborating manager is used while elaboration runs or when this struct has a
        // non-empty hierarchy path; otherwise the non-elaborating manager is used.
        ELManager elaborationService = ((prj.getELManager() != null && prj.getELManager().isElaborating())
        		|| (hierarchyPath != null && !hierarchyPath.isEmpty()))
                ? prj.getELManager() : prj.getNonELManager(); // use default manager if elaboration is not needed
        
        // Without an evaluator the resolver is built from the hierarchy path; with one, it is
        // derived from that evaluator.
        RfTypesResolver tr = context == null ? RfTypesResolver.forPath(this, hierarchyPath, elaborationService, 0)
                : RfTypesResolver.fromEvaluator(context, this, hierarchyPath, 0, true);

        // Enum: size, state and sign come from the resolved base type, unless it resolves to a
        // non-type or to another enum, in which case the size stays -2.
        if (isEnum()) {
            if (enumBaseDataType == null)
                initEnum(null);

            IRfNamedElement baseType = tr.resolveAssociatedType(new RfAssociatedTypeWrapper(enumBaseDataType, this, getEnclosingScope()),
                    deps, this, null, null, true, false, false);
            // Stores the dependency found during resolution on the base data type.
            enumBaseDataType.updateParametricDependencyValue(deps.value);
            if (baseType instanceof IRfTypeElement && !(baseType instanceof RfStruct && ((RfStruct)baseType).isEnum())) {
                enumBaseType = (IRfTypeElement) baseType;

                sign = enumBaseType.getSign();
                computedBitState = enumBaseType.getBitState();
                computedBitSize = enumBaseType.getBitSize();
            }

        }
        else {
            // Struct or union: with no member map, sign and state are cleared and the size stays
            // -2.
            DVTLinkedHashMap<String, RfNamedElement> structMembers = internalGetMembers();
            if (structMembers == null) {
                sign = 0;
                computedBitState = 0;
                return;
            }

            boolean isUnion = isUnion();
            ArrayList<MemberInfo> infos = new ArrayList<>();

            Iterator<RfNamedElement> it = structMembers.iterator();
            // Union members are gathered first, because each union offset depends on the final
            // largest size.
            Map<RfField, IRfTypeElement> packedUnionMembers = isUnion ? new LinkedHashMap<>() : null;
            // Running total for a struct, running maximum for a union; once it turns negative it
            // no longer changes.
            int maxSz = 0;
            while (it.hasNext()) {
                RfNamedElement memberEl = it.next();
                // A duplicated name is laid out using its last RfField declaration.
                if (memberEl instanceof RfDuplicate) {
                    RfField dupm = ((RfDuplicate) memberEl).getLastMember(RfField.class);
                    if (dupm != null) {
                        memberEl = dupm;
                    }
                }
                // Non-field members take no bits and are skipped.
                if (!(memberEl instanceof RfField)) {
                    continue;
                }

                RfField member = (RfField) memberEl;
                // Every member except the last resolves with its own copy of the resolver, so each
                // resolution starts from the same resolver state; the last one can use the
                // original.
                RfTypesResolver tm = it.hasNext() ? RfTypesResolver.copyOf(tr) : tr;

                // A type already attached to the member is used before falling back to resolution.
                IRfNamedElement type = member.internalGetTransientAssociatedType();
                if (type == null)
                    type = tm.resolveAssociatedType(member, new ParametricDependency(1), member, null, null, true, false, false);
                if (type instanceof RfTypeAlias)
                    type = ((RfTypeAlias)type).getTranslatedType(tm);
                // A member whose type is not a type element ends the computation with sign and
                // state cleared and the size left at -2.
                if (!(type instanceof IRfTypeElement)) {
                    sign = 0;
                    computedBitState = 0;
                    return;
                }

                // Nested structs are computed first so that their size and state are valid when
                // read.
                if (type instanceof RfStruct)
                    ((RfStruct)type).internalInit(context, struct);

                // Bit states of all members are ORed together.
                computedBitState |= ((IRfTypeElement)type).getBitState();

                int msz = ((IRfTypeElement)type).getBitSize();
                if (packedUnionMembers != null) {
                    packedUnionMembers.put(member, (IRfTypeElement)type);
                    // The union size is the largest member size, so members of 8 and 4 bits give
                    // 8; a negative member size replaces the value and freezes it.
                    if (maxSz >= 0)
                        maxSz = msz < 0 ? Math.min(maxSz, msz) : Math.max(maxSz, msz);
                }
                else {
                    // The offset is the total of the preceding members' sizes, taken before this
                    // member is added.
                    infos.add(new MemberInfo(member, maxSz, (IRfTypeElement)type));
                    // Example: members of 8 and 4 bits get offsets 0 and 8 and a total of 12; a
                    // member reporting -1 sets the total to -1, and later members do not change
                    // it.
                    if (maxSz >= 0)
                        maxSz = msz < 0 ? Math.min(maxSz, msz) : maxSz + msz;
                }
            }

            // Each union member ends at the union size: with sizes 8 and 4 the offsets are 0 and
            // 4.
            if (packedUnionMembers != null)
                for (Map.Entry<RfField, IRfTypeElement> mbe : packedUnionMembers.entrySet())
                    infos.add(new MemberInfo(mbe.getKey(), maxSz - mbe.getValue().getBitSize(), mbe.getValue()));

            computedBitSize = maxSz;
            // A result of -2 keeps no member array; any other result, negative ones included,
            // keeps it.
            members = maxSz == -2 ? null : infos.toArray(new MemberInfo[0]);

            // Unpacked structs and unions keep the size and offsets but report no sign and no bit
            // state.
            if (!isPacked) {
                sign = 0;
                computedBitState = 0;
            }
        }
    }

    @Override
    public void initStructUnion(boolean union, int sign) {
        // Changing the struct or union kind invalidates the cache so the next query recomputes it.
        super.initStructUnion(union, sign);

        computedBitState = 0;
        computedBitSize = -3;
    }

    @Override
    public void initEnum(DataType baseEnum) {
        // With no base type given, the values are copied from the current enum base type; with
        // one, the cache is reset to -3 for recomputation.
        super.initEnum(baseEnum);

        if (baseEnum == null) {
            computedBitState = enumBaseType.getBitState();
            computedBitSize = enumBaseType.getBitSize();
        }
        else {
            computedBitState = 0;
            computedBitSize = -3;
        }
    }

    @Override
    public boolean isDirtyElement() {
        // Dirty state, parameter-port placement and definitions are taken from the original struct
        // rather than from the wrapper.
        return originalStruct.isDirtyElement();
    }

    @Override
    public boolean isDefinedInParameterPortList() {
        return originalStruct.isDefinedInParameterPortList();
    }

    @Override
    public boolean hasNoDefs(boolean isParameter) {
        return originalStruct.hasNoDefs(isParameter);
    }

    @Override
    public RfStruct getOriginal() {
        return originalStruct;
    }

    @Override
    public ElementPath getHierarchyPath() {
        return hierarchyPath;
    }

    @Override
    public byte getBitState() {
        // Only packed types trigger computation here; for unpacked structs internalInit leaves the
        // state at 0.
        if (isPacked)
            internalInit();

        return computedBitState;
    }

    @Override
    public int getBitSize() {
        // The result may be a negative marker: -2 when resolution stopped early, or the negative
        // size of a member.
        internalInit();

        return computedBitSize;
    }

    @Override
    public RfDefElement getDeclaration() {
        return originalStruct.getDeclaration();
    }

    @Override
    public List<RfDefElement> getDeclarations() {
        return originalStruct.getDeclarations();
    }

    @Override
    public Class<? extends RfNamedElement> getCustomClass() {
        return originalStruct.getCustomClass();
    }

    @Override
    public void deepClean() {
        // Cleaning, or removing a definition, discards the cached layout so it is rebuilt on the
        // next query.
        super.deepClean();

        computedBitState = 0;
        computedBitSize = -3;
        members = null;
    }

    @Override
    public void removeDef(IncrementalDeltaContainer delta, RfDefElement def) {
        super.removeDef(delta, def);

        computedBitState = 0;
        computedBitSize = -3;
        members = null;
    }

    @Override
    public BitVectorContext getBitVectorContext(IHidEvaluator context, IHidEvaluationGuardian hidEvaluationGuardian, IRfNamedElement struct) {
    	// The computation runs first with the given evaluator, because every branch below reads
    	// the cached layout.
    	internalInit(context, struct);
    	
        // An enum passes unpacked contexts from its base type straight through; otherwise its base
        // number is rewrapped with this enum as the type.
        if (isEnum()) {
            if (enumBaseType == null)
                return null;

            BitVectorContext number = enumBaseType.getBitVectorContext(context, hidEvaluationGuardian, this);
            if (number instanceof UnpackedStructContext || number instanceof UnpackedArrayContext)
                return number;
            return number != null ? BitVectorContext.forNumberWithType(number.getNumber(), this, struct) : null;
        }

        // Without a computed layout, only the linter's static analysis on a packed type gets a
        // placeholder vector with an empty range; every other caller gets null.
        if (members == null)
            return hidEvaluationGuardian != null && hidEvaluationGuardian.isLinterStaticAnalysisMode() && isPacked() ?
            		BitVectorContext.forNumberWithType(VlogBitVector.createWithStructAndMask(getSign() == 1, 0, 0, null, false, false, isUnion(), true, null, null), this, struct)
            		: null;

        // Member contexts keyed by name are needed by both the packed vector and the unpacked
        // context.
        Map<String, StructMemberContextInfo> types = getStructMemberContextInfo(context, hidEvaluationGuardian);
        boolean isUnion = isUnion();

        // Packed: a single vector spanning [size-1:0], for example [11:0] for a 12-bit struct,
        // carrying the member contexts and the union flag.
        if (isPacked)
	        return BitVectorContext.forNumberWithType(VlogBitVector.createWithStructAndMask(getSign() == 1, computedBitSize - 1, 0,
	        		new int[] {computedBitSize - 1, 0}, false, false, isUnion, false, types, null), this, struct);

        // Unpacked: members stay separate in an UnpackedStructContext, and the guardian's factory
        // is passed when a guardian exists.
        return new UnpackedStructContext(hidEvaluationGuardian != null ? hidEvaluationGuardian.getFactory() : null, this, types, struct);
    }

    @Override
    public Map<String, StructMemberContextInfo> getStructMemberContextInfo(IHidEvaluator context, IHidEvaluationGuardian hidEvaluationGuardian) {
        // Requires members to be computed; the map keeps the member array order, and a repeated
        // name keeps only its last entry.
        Map<String, StructMemberContextInfo> types = new LinkedHashMap<>(members.length);
        for (int i = 0; i < members.length; i++) {
            types.put(members[i].field.getName(), members[i].getContextInfo(context, hidEvaluationGuardian));
        }
        return types;
    }

    @Override
    protected void getQualifiedName(
            StringBuilder strBuild,
            RfTypesResolver TypeResolver,
            IRfScopeElement currentStruct,
            int optionFlags,
            RfNamedElement memberName) {
    	// skip this struct when a struct with the same name already appears among the enclosing structs
    	if(memberName != null) {
    		// Names alone are compared, so any enclosing struct with this name suppresses the
    		// whole output, the member separator included.
    		RfStruct comingRfStruct = this;
    		IRfScopeElement RfAlreadyVisitedStruct = currentStruct;
    		while(RfAlreadyVisitedStruct instanceof RfStruct) {
    			if(comingRfStruct.getName().equals(RfAlreadyVisitedStruct.getName())) {
    				return;
    			}
    			RfAlreadyVisitedStruct = ((RfStruct)RfAlreadyVisitedStruct).getEnclosingScope();
    		}
    	}

        // Option 1 prefixes the scope: with a hierarchy path, that is the path and a dot, then the
        // enclosing non-design scope's qualified name with option 0x20 added and this struct as
        // the member.
        if (IRfNamedElement.QualifiedNameOptions.contains(1, optionFlags)) {
            if (hierarchyPath != null) {
                strBuild.append(hierarchyPath).append('.');

                RfNamedElement parent = getEnclosingScope();
                if (parent != null && !(parent instanceof IRfDesignElement)) {
					parent.getQualifiedName(strBuild, TypeResolver,
							parent.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN),
							optionFlags | 0x20, this);
                }
            }
            else {
            	// Without a path, the enclosing scope is appended first unless it is the project.
            	IRfNamedElement TypeResolverObject = TypeResolver.getNamedElement();
            	RfStruct RfTypeResolerStruct = TypeResolverObject instanceof RfStruct ? (RfStruct)TypeResolverObject : null;
            	// a same-named struct from the resolver supplies the enclosing scope instead of this one
            	RfStruct scopeSource = RfTypeResolerStruct != null && RfTypeResolerStruct.getName().equals(this.getName())
            			? RfTypeResolerStruct : this;
            	RfNamedElement uppper = scopeSource.getEnclosingScope();
                if (uppper != null && !(uppper instanceof RfProject))
                	uppper.getQualifiedName(strBuild, TypeResolver, currentStruct, optionFlags, this);
            }

        }

        // An alias replaces the struct name; without option 8 only the text before the first '/'
        // is kept, so 'a/b' gives 'a'.
        if (aliasName != null)
            strBuild.append(aliasName);
        else {
            String elName = this.getName();
            strBuild.append(IRfNamedElement.QualifiedNameOptions.contains(8, optionFlags) ? elName :
                elName.substring(0, elName.indexOf('/')));
        }

        // When called for a member, '::' follows this name for a static member and '.' for any
        // other member.
        if (memberName != null)
            strBuild.append(memberName.isObjectStatic() ? "::" : ".");
    }

    /**
     * Hash of the hierarchy path and the enclosing scope, see {@link Objects#hash(Object...)}.
     * @return the hash of the computed part of this struct
     */
    public int hashCodeComputed() {
        return java.util.Objects.hash(hierarchyPath, getEnclosingScope());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Combines the base hash with the path and the scope, the same parts that equals compares.
        int result = super.hashCode();
        result = prime * result + hashCodeComputed();
        return result;
    }

	/**
	 * Two computed structs are equal if their hierarchy path, declaration and their super level are the same
	 */
    @Override
	public boolean equals(Object obj) {
        if (this == obj) return true;
        // Beyond base equality, the concrete class, the hierarchy path (which may be null on both
        // sides) and the enclosing scope must match.
        if (!super.equals(obj)) return false;
        if (getClass() != obj.getClass()) return false;
        RfComputedStruct other = (RfComputedStruct) obj;
        if (!Objects.equals(hierarchyPath, other.hierarchyPath)) return false;
        if (!getEnclosingScope().equals(other.getEnclosingScope())) return false;
        return true;
    }

	@Override
    public String toString() {
		// Walks up through the enclosing structs to the outermost one.
		RfStruct uppermostVisitedStruct = this;
		RfNamedElement enclsoingScope = getEnclosingScope();
		while(enclsoingScope instanceof RfStruct) {
			uppermostVisitedStruct = (RfStruct) uppermostVisitedStruct.getEnclosingScope();
			enclsoingScope = uppermostVisitedStruct.getEnclosingScope();
		}
		
		// The qualified name with options 1 and 4 is used when the outermost struct has a
		// hierarchy path or sits in a specialized type; otherwise the alias or the plain name is
		// used.
		if(uppermostVisitedStruct.getHierarchyPath() != null || enclsoingScope instanceof IRfSpecializedType) {
			return getQualifiedName(5);
		} else {
			return this.aliasName != null ? this.aliasName : getName();
		}
	}


    @Override
	public boolean isComplete() {
        // Without a hierarchy path, completeness comes from the base class; with one, the struct
        // always counts as complete.
        if(hierarchyPath == null) {
            if (super.isComplete())
                return true;

            return false;
        }

        return true;
    }

    @Override
    public WMultiDimensionalMetadata getMultiDimensionalMetadata(String name, boolean useBigEndian, int offset) {
    	WMultiDimensionalMetadata tre = null;
    	// Arguments are evaluated left to right, so getBitSize computes the layout before the
    	// member metadata reads members. Big endian spans offset to offset+size-1, for example
    	// 0..11 for 12 bits; little endian counts down from offset, for example 11..0.
    	if(useBigEndian) {
    		tre = new WMultiDimensionalMetadata(name,
        			offset,
        			offset + this.getBitSize() - 1,
        			getBigEndianMembersMetadata(name, offset),
        			true);
    	}else {
    		tre = new WMultiDimensionalMetadata(name,
        			offset,
        			offset - this.getBitSize() + 1, /*start the metadata from msb to lower*/
        			getLittleEndianMembersMetadata(name, offset),
        			true);
    	}
		// An enum also gets value labels on its own node.
		if (isEnum()) {
			applyEnumLabels(this, tre);
		}
    	return tre;
    }

    @Override
    public List<WMultiDimensionalMetadata> getBigEndianMembersMetadata(String parentName, int parentOffset) {
        // Ranges follow the order of the array, each starting one past the previous end; the
        // stored MemberInfo offsets are not used here.
        if(members == null) return Collections.emptyList();

        List<WMultiDimensionalMetadata> trees = new ArrayList<WMultiDimensionalMetadata>();
        // Example: from parentOffset 0, members of 8 and 4 bits get 0..7 and 8..11.
        int nextOffset = parentOffset - 1;
        for(int i = 0; i < this.members.length; i++){
            int currentOffset = nextOffset + 1;
            MemberInfo minfo = this.members[i];
            if(minfo == null) continue;
            String name = minfo.field.getName();
            IRfTypeElement type = minfo.type;
            nextOffset = currentOffset + type.getBitSize() - 1;
            // A member type that provides no metadata of its own becomes a leaf node.
            if(!(type instanceof IWaveViewerComputedMultiDimensionalElement)){
                WMultiDimensionalMetadata tree = new WMultiDimensionalMetadata(name,
                        currentOffset,
                        nextOffset,
                        Collections.emptyList(),
                        true);
                trees.add(tree);
                continue;
            }
            List<WMultiDimensionalMetadata> subMembers = ((IWaveViewerComputedMultiDimensionalElement)type).getBigEndianMembersMetadata(name, currentOffset);
            WMultiDimensionalMetadata tree = null;
            // List types get false as the last flag; other types get true.
            if(type instanceof RfComputedListType) {
                tree = new WMultiDimensionalMetadata(name,
                        currentOffset,
                        nextOffset,
                        subMembers,
                        false);

            } else {
                tree = new WMultiDimensionalMetadata(name,
                        currentOffset,
                        nextOffset,
                        subMembers,
                        true);
            }
            
            trees.add(tree);
            // Nested enums get value labels on their node.
            if (type instanceof RfStruct && ((RfStruct) type).isEnum()) {
				RfStruct enm = (RfStruct) type;
				applyEnumLabels(enm, tree);
			}
        }
        return trees;
    }

    @Override
    public List<WMultiDimensionalMetadata> getLittleEndianMembersMetadata(String parentName, int parentOffset) {
        // Mirrors the big-endian walk but counts down from parentOffset: from 11, members of 8 and
        // 4 bits get 11..4 and 3..0.
        if(members == null) return Collections.emptyList();

        List<WMultiDimensionalMetadata> trees = new ArrayList<WMultiDimensionalMetadata>();
        int nextOffset = parentOffset + 1;
        for(int i = 0; i < this.members.length; i++){
            int currentOffset = nextOffset - 1;
            MemberInfo minfo = this.members[i];
            if(minfo == null) continue;
            String name = minfo.field.getName();
            IRfTypeElement type = minfo.type;
            nextOffset = currentOffset - type.getBitSize() + 1;
            if(!(type instanceof IWaveViewerComputedMultiDimensionalElement)){
                WMultiDimensionalMetadata tree = new WMultiDimensionalMetadata(name,
                        currentOffset,
                        nextOffset,
                        Collections.emptyList(),
                        true);
                trees.add(tree);
                continue;
            }
            List<WMultiDimensionalMetadata> subMembers = ((IWaveViewerComputedMultiDimensionalElement)type).getLittleEndianMembersMetadata(name, currentOffset);
            WMultiDimensionalMetadata tree = null;
            if(type instanceof RfComputedListType) {
                tree = new WMultiDimensionalMetadata(name,
                        currentOffset,
                        nextOffset,
                        subMembers,
                        false);

            } else {
                tree = new WMultiDimensionalMetadata(name,
                        currentOffset,
                        nextOffset,
                        subMembers,
                        true);
            }
            trees.add(tree);
            if (type instanceof RfStruct && ((RfStruct) type).isEnum()) {
				RfStruct enm = (RfStruct) type;
				applyEnumLabels(enm, tree);
			}
        }
        return trees;
    }

	/**
	 * Maps the binary text of each enum value to its label name and stores the map as the node's
	 * attributes; a missing piece (members, project, enclosing scope or its path, ELManager)
	 * leaves the node without labels.
	 */
	private void applyEnumLabels(RfStruct enm, WMultiDimensionalMetadata tree) {
		Collection<RfNamedElement> elements = enm.getMembers();
		if (elements == null || elements.isEmpty()) {
			return;
		}
		RfProject project = this.getRfProject();
		if (project == null) {
			return;
		}
		RfNamedElement context = this.getEnclosingScope();
		if (context == null) {
			return;
		}
		String contextPath = context.elementPathName();
		if (contextPath == null || contextPath.isEmpty()) {
			return;
		}
		// The resolver is positioned at this struct's enclosing-scope path, split on dots, so that
		// elaborated values can be looked up there, even for a nested enum.
		ElementPath path = ElementPath.create(contextPath.split("\\."));
		if (path == null) {
			return;
		}
		ELManager manager = project.getELManager();
		if (manager == null) {
			return;
		}
		RfTypesResolver resolver = RfTypesResolver.forPath(enm, path, manager, 0);
		Map<String, String> map = new HashMap<String, String>();
		// Only enum-element fields produce labels; a later label with the same binary text
		// replaces an earlier one.
		for (RfNamedElement element : elements) {
			if (element instanceof RfField && ((RfField)element).isEnumElement()) {
				String name = element.getName();
				IELParamValue variable = resolver.getValueDirectly(name);
				// Without an elaborated value, the initial value text is parsed, so 5 becomes
				// "101"; text that cannot be parsed as an int falls back to -1, whose binary form
				// is 32 ones.
				if (variable == null) {
					String valstr = ((RfField)element).getInitialValue(true);
					if (valstr == null) {
						continue;
					}
					Number num = DVTStringUtil.parseNumber(valstr, (Number)null, false);
					if (num instanceof BigInteger) {
						BigInteger bi = (BigInteger) num;
						String binval = bi.toString(2);
						map.put(binval, name);
					} else {
						String binval = Integer.toBinaryString(DVTStringUtil.parseIntOrDefault(valstr, -1));
						map.put(binval, name);
					}
					continue;
				}

				// Elaborated values are formatted in base 2 with leading zeros stripped, so their
				// keys have the same unpadded form as the parsed ones.
				String binval = DVTVCDUtils.stripLeadingZeros(variable.getNumber().formatBase(2, false, false));
				map.put(binval, name);
			}
		}
		tree.setAttributes(map);
	}
}
