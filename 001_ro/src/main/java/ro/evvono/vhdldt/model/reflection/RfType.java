/*
 * Models one VHDL type declaration in the reflection model. It stores the declaration's kind and
 * its parsed DataType, and links that DataType to a resolved named element cached in the transient
 * transientType field. resolveTypes drives the work in a fixed order: resolve the associated type
 * (reporting unresolved names when asked), resolve hids with the generic map dropped, delegate to
 * the superclass, then compute the local array constraints and check that a protected type has a
 * body. Enum literals are stored in and looked up from the enclosing scope rather than the type
 * itself. Scalar attributes such as LEFT, RIGHT and RANGE are evaluated by walking subtypes to
 * their base. removeDef clears both transient caches so the next resolution rebuilds them.
 */
package ro.evvono.vhdldt.model.reflection;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.InsensitiveLinkedMap;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType.RfUnresolvedInfo;
import ro.evvono.vhdldt.model.reflection.semantic.extension.IRfHidImplicitLayer;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;

/**
 * Reflection of type definitions in VHDL.
 */
public class RfType extends RfNamedElement implements IRfEnumElement,IRfVhdlTypeElement,IRfAssociatedType {

    /**
     * Of this class's own fields, only typeKind, associatedDataType and isCharacterTypeEnum are
     * serialized. transientType and constraintHolder come back null after deserialization until
     * resolveTypes or getResolvedType(true) runs again.
     */
    private static final long serialVersionUID = 2L;

    /**
     * The kind of VHDL type.
     *
     */
    public static enum TypeKind {
    	/** The type is a subtype */
        IS_SUBTYPE,
        /** The type is an access type */
        IS_ACCESS,
        /** The type is an array type */
        IS_ARRAY,
        /** The type is an unbound array type */
        IS_UNBOUND_ARRAY,
        /** The type is a protected type */
        IS_PROTECTED,
        /** The type is a generic type */
        IS_GENERIC,
        /** The type is an incomplete type definition */
        IS_INCOMPLETE,
        /** The type is a record type */
        IS_RECORD,
        /** The type is a numeric scalar type */
        IS_NUMERIC_SCALAR,
        /** The type is an enum type */
        IS_ENUM_SCALAR,
        /** The type is a file type */
        IS_FILE
    };
    
    /** The kind of type */
    protected TypeKind typeKind;
    /** type associated with this one. */
    protected DataType associatedDataType;
    /** A flag indicating if this type is an emulated char-type */
    protected boolean isCharacterTypeEnum;

    /** cached Rf named element associated with parser named element */
    protected transient IRfNamedElement transientType;
    /** holds local constraints of this type. constraint for element, array range... */
    protected transient ConstraintHolder constraintHolder;
    
    /**
     * Constructor for creating a Type using its name, type kind and associated data type.
     * 
     * @param name the type name
     * @param kind the type kind
     * @param assocTypeNode the type.
     */
    public RfType(String name,TypeKind kind,DataType assocTypeNode) {
        super(name);

        // Delegates with force set to true, so kind and data type are stored exactly as passed,
        // null included.
        init(kind,assocTypeNode,name);
    }

    @Override
    protected void addMember(RfNamedElement member) {
        // getLocalMember expects the enclosing scope to hold each literal under the key
        // name@typeName. For example, looking up RED in type COLOR asks the scope for RED@COLOR.
        if(member instanceof RfEnum) {
            //add the members (enum values) as members of the enclosing scope to make sure that
            // the name resolution rules work correctly.
            getEnclosingScope().addMember(member);
        } else {
            super.addMember(member);
        }
    }

    @Override
    public <T extends IRfNamedElement> T getLocalMember(Class<T> whatClass,String name) {
        // The class is compared with ==, so only a request for exactly RfEnum is redirected to the
        // enclosing scope; any other class, subclasses of RfEnum included, uses this type's own
        // members.
        if(whatClass==RfEnum.class) {
            return getEnclosingScope().getLocalMember(whatClass,name+"@"+getName());
        }
        return super.getLocalMember(whatClass,name);
    }

    @Override
    protected void internalSetHidHolder(RfHidHolder hidHolder) {
        this.fHidHolder=hidHolder;
    }

    @Override
    protected void internalSetMembers(InsensitiveLinkedMap<RfNamedElement> members) {
        this.fMembers = members;
    }

    @Override
    public String getQualifiedName(IRfScopeElement startScope,ElementPath definitions,int flags) {
        String path="";
        // With qualified-name option 1 set in flags, the enclosing scope's name is prefixed unless
        // that scope is missing or is the project. For example, type word in package P yields "P."
        // followed by the superclass result.
        if(IRfNamedElement.QualifiedNameOptions.contains(1,flags)) {//prepend the enclosing scope name
            RfNamedElement namedScope=getEnclosingScope();
            if(namedScope!=null && ! (namedScope instanceof RfProject)) {
                path=namedScope.getName()+".";
            }
        }
        return path+super.getQualifiedName(startScope,definitions,flags);
    }

    @Override
    public IRfNamedElement getResolvedType(boolean resolve) {
        // Normally just returns the cached resolved type. Only when resolve is requested and
        // nothing is cached does it run resolution on demand. The result can still be null, or an
        // RfUnresolvedInfo placeholder when the name could not be found.
        IRfNamedElement namedElem=getAssociatedType();
        if(resolve&&namedElem==null) {
            RfProject project=getRfProject();
            if(project==null) {
                return null;
            }

            // Passes false for resolveArrayFunction, so this lazy path never adds semantic errors;
            // it only fills transientType.
            resolveAssociatedType(new ConfigInfo(false,project,getEnclosingLibrary(),false,IBuildConfigParserConstants.ToolCompat.DVT),project,false,true,true);
            return transientType;
        }
        return namedElem;
    }

    public void init(TypeKind kind,DataType assocTypeNode,String name) {
        init(kind,assocTypeNode,true,name);
    }

    public void init(TypeKind kind,DataType dataType,boolean force,String aName) {
        // Without force, a null argument keeps the current value. For example, init(null, dt,
        // false, n) keeps the existing typeKind but replaces the data type.
        typeKind = force?kind:kind!=null?kind:typeKind;
        associatedDataType = force?dataType:dataType!=null?dataType:associatedDataType;

        init(aName);
    }

    public boolean isFullyConstrained() {
        // A null holder counts as fully constrained, so before computeLocalConstraints has run, or
        // after removeDef, every type reports true.
        if(constraintHolder==null||constraintHolder.isFullyConstrained()) {
            return true;
        }
        return false;
    }

    public ConstraintHolder getConstraintHolder() {
        return constraintHolder;
    }

    protected void computeLocalConstraints() {
        // Computed at most once; only removeDef clears the holder so that it is rebuilt.
        if(constraintHolder!=null) {
            return;
        }

        // The holder is created before the early returns below, so a type with no data type or no
        // array constraints still gets an empty holder and is not recomputed on later calls.
        constraintHolder=new ConstraintHolder(this);

        DataType dataType=getDataType();
        if(dataType==null) {
            return;
        }
        List<IndexConstraint> constraints=dataType.getArrayConstraints();
        if(constraints==null) {
            return;
        }

        for(IndexConstraint constraint:constraints) {
            IHidObject arrayConstraint=constraint.getHidObject();
            // Constraints whose hid object is not an operator are skipped. Each closed range
            // becomes an IndexConstraint, and the first range judged open becomes an
            // OpenIndexConstraint.
            if(! HidUtils.isOperator(arrayConstraint)) {
                continue;
            } else if(isOpenIndexRange((RfHidOperator)arrayConstraint)) {
                constraintHolder.addConstraint(new OpenIndexConstraint((RfHidOperator)arrayConstraint));
                // Stopping here means no constraint after the first open one is ever recorded in
                // the holder.
                break;
            } else {//any non open range, even an array(2 downto 0) one.
                constraintHolder.addConstraint(new IndexConstraint((RfHidOperator)arrayConstraint));
            }
        }
    }

    private boolean isOpenIndexRange(RfHidOperator hidOperator) {
            // Returns true for a range or part-select operator, and for a literal range whose
            // first right-hand value is not a box. It returns false for a literal range whose
            // first right-hand value is a box, and for every other operator.
            if(hidOperator.isRangeOrPartSelect()) {
                return true;
            } else {
                IHidObject expression=hidOperator.getFirstRHValue();
                if(hidOperator.isLiteralRange()) {
                    if( (expression instanceof IRfHidImplicitLayer) && ((IRfHidImplicitLayer)expression).isBox()) {
                        return false;
                    }
                    return true;
                }
            }
            return false;
    }

    public void setAssocTypeName(DataType dataType) {
        // Only the DataType is replaced; transientType and constraintHolder keep their old values
        // until the next resolution or removeDef.
        this.associatedDataType=dataType;
    }

    public void setTypeKind(TypeKind kind) {
        this.typeKind=kind;
    }

    public boolean isArray() {
        // Array, subtype and access checks also require a non-null associated data type. The
        // generic, record, protected, file, enum and numeric checks below look only at typeKind.
        if(associatedDataType!=null && (typeKind==TypeKind.IS_ARRAY||typeKind==TypeKind.IS_UNBOUND_ARRAY)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSubtype() {
        if(associatedDataType!=null && typeKind==TypeKind.IS_SUBTYPE) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isAccess() {
        if(associatedDataType!=null && typeKind==TypeKind.IS_ACCESS) {
            return true;
        }
        return false;
    }

    public boolean isGeneric() {
        if(typeKind==TypeKind.IS_GENERIC) {
            return true;
        }
        return false;
    }

    public boolean isRecord() {
        if(typeKind==TypeKind.IS_RECORD) {
            return true;
        }
        return false;
    }

    public boolean isProtected() {
        if(typeKind==TypeKind.IS_PROTECTED) {
            return true;
        }
        return false;
    }

    public boolean isFile() {
        if(typeKind==TypeKind.IS_FILE) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isEnumType() {
        if(typeKind==TypeKind.IS_ENUM_SCALAR) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isNumericType() {
        if(typeKind==TypeKind.IS_NUMERIC_SCALAR) {
            return true;
        }
        return false;
    }

    /**
     * Checks if its base type is scalar.
     *
     * @return true, if successful
     */
    public boolean hasScalarBaseType() {
        // Uses the cycle-safe walk, so an unresolved subtype chain (null base) or a non-scalar
        // base gives false.
        IRfNamedElement base = this.getBaseOfSubtype();
        return base instanceof RfScalarType;
    }

    /**
     * Get value for certain attribute of current Scalar type.
     *
     *
     * @param evaluator Evaluator to be used for computing the paramValue.
     * @param attributeName The name of the attribute to get the value of.
     * @param attrArguments expressions providing arguments of the attribute.
     * @param evaluationGuardian the guardian to prevent endless evaluation loops.
     *
     * @return {@link IELParamValue} representing the attribute value, or {@code null} if the attribute evaluation failed.
     */
    public IELParamValue getScalarAttribute(IHidEvaluator evaluator, String attributeName, List<IHidObject> attrArguments, IHidEvaluationGuardian evaluationGuardian) {
        BitVectorContext type = BitVectorContext.forElement(this, false);
        // A subtype whose data type has an element constraint at index 0 is answered from that
        // constraint's expression directly, without walking to the base type.
        if(this.isSubtype()) {
            IHidObject elementConstraintHidObject = getDataType().getElementConstraintHidObject(0);
            if(elementConstraintHidObject != null) {
                return getHidScalarAttributeValue(attributeName, elementConstraintHidObject, evaluator, type, evaluationGuardian);
            }
        }

        // The walk stops at the first element that is not an RfType subtype, so an unresolved or
        // non-RfType associated type ends it. This loop has no cycle guard, unlike
        // getBaseOfSubtype.
        IRfNamedElement baseType = this;
        while(baseType instanceof RfType && ((RfType)baseType).isSubtype()) {
            baseType = ((RfType) baseType).getAssociatedType();
        }
        // Enum literals are treated as positions 0 to enumSize-1. For a type with three literals,
        // LEFT and LOW give 0, RIGHT and HIGH give 2, and RANGE gives bounds {0,2}. Names are
        // compared case-sensitively here, so attribute names must arrive in upper case, unlike in
        // getHidScalarAttributeValue.
        if(baseType instanceof RfScalarType && ((RfScalarType) baseType).isEnumType()) {
            int enumSize = ((RfScalarType) baseType).getEnumNames().size();
            if("LEFT".equals(attributeName)) {
                return ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.ZERO));
            } else if("RIGHT".equals(attributeName)) {
                return ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(enumSize - 1)));
            } else if("HIGH".equals(attributeName)) {
                return ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(enumSize - 1)));
            } else if("LOW".equals(attributeName)) {
                return ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.ZERO));
            } else if("RANGE".equals(attributeName)) {
                return ParamValueNumber.ofNumber(VlogBitVector.createWithBounds(true, enumSize - 1, 0, new int[]{0, enumSize - 1}, false));
            } else if("POS".equals(attributeName)) {
                // POS needs exactly one argument. The argument is evaluated in this type's own
                // bit-vector context and its integer value is returned as the position.
                if(attrArguments == null || attrArguments.size() != 1) {
                    return ParamValueNumber.UNDEFINED;
                }
                IELParamValue element = XUtils.getSelectProxy(ELUtils.evaluateHidObject(attrArguments.iterator().next(), evaluator, this.getDataTypeBitVectorContext(evaluator, false, null, null), evaluationGuardian));
                if(ELUtils.isEmptyParamValue(element)) {
                    return ParamValueNumber.UNDEFINED;
                }
                return ParamValueNumber.ofNumber(VlogBitVector.ofInt(element.getIntValue()));
            }

        } else if(baseType instanceof RfScalarType && ((RfScalarType) baseType).isNumericType()) {
            // A numeric scalar base is answered from its declared range expression through the
            // shared range evaluator.
            return getHidScalarAttributeValue(attributeName, ((RfScalarType) baseType).getRangeExpression(), evaluator, type, evaluationGuardian);
        }

        // Reached for a non-scalar or unresolved base, and for an enum attribute not matched
        // above; callers treat null as a failed evaluation.
        return null;
    }

    private IELParamValue getHidScalarAttributeValue(String attributeName, IHidObject hidObject, IHidEvaluator hidEvaluator, BitVectorContext type, IHidEvaluationGuardian hidEvaluationGuardian) {
        // A literal range operator is unwrapped to its first right-hand value before dispatching
        // on hid kind.
        if(HidUtils.isOperator(hidObject) && ((RfHidOperator) hidObject).isLiteralRange()) {
            hidObject = ((RfHidOperator)hidObject).getFirstRHValue();
        }
        switch(hidObject.getHidKind()) {
            case HID: {
                RfHid hidObject1 = (RfHid) hidObject;
                HidAccess parentAccess = hidObject1.getParentAccess();
                // Handles a bound written as another object's 'RANGE attribute. The parent access
                // is evaluated to a number, and the requested attribute is then asked of that
                // access as an array attribute.
                if ("RANGE".equalsIgnoreCase(hidObject1.getName()) && parentAccess instanceof RfHidAccess && parentAccess.isAttributeAccess()) {
                    IELParamValue paramValue = XUtils.getSelectProxy(ELUtils.evaluateHidObject(parentAccess, hidEvaluator, type, hidEvaluationGuardian));
                    if (ELUtils.isEmptyParamValue(paramValue) || DVTNumber.isNullOrUndefined(paramValue.getNumber())) {
                        return ParamValueNumber.UNDEFINED;
                    }
                    DVTNumber number = paramValue.getNumber();
                    return ((RfHidAccess) parentAccess).getArrayAttribute(attributeName, null, number, null, hidEvaluator, hidEvaluationGuardian);
                }
                // Any other plain hid falls through to UNDEFINED.
                break;
            }
            case OPERATOR:
                RfHidOperator range = (RfHidOperator) hidObject;
                IHidObject firstRHValue = range.getFirstRHValue();
                // Skips evaluation when the first right-hand value is missing or is a box, leaving
                // the result UNDEFINED.
                if(firstRHValue != null && ((!(firstRHValue instanceof IRfHidImplicitLayer) || !((IRfHidImplicitLayer)firstRHValue).isBox()))) {
                    int l = 0, r = 0;
                    IRfNamedElement baseType = getBaseOfSubtype();
                        // RANGE on STD_ULOGIC, or on a subtype of it, needs both bounds to be
                        // implicit literals. Each of the nine listed literal names maps to its
                        // position 0 to 8 in the listed order. For example, 'X' to 'Z' gives l=1
                        // and r=4, so bounds {1,4} with width argument 4. Any other literal name,
                        // or a non-implicit bound, returns null. All other attributes use the
                        // general path below.
                        if("RANGE".equalsIgnoreCase(attributeName) && (
                                "STD_ULOGIC".equalsIgnoreCase(baseType.getName()) || "STD_ULOGIC".equalsIgnoreCase(this.getName())
                        )) {
                            if(range.getLHValue() instanceof RfHidImplicit && range.getRHValues().get(0) instanceof RfHidImplicit) {
                                switch (((RfHidImplicit) range.getLHValue()).getName()) {
                                    case "U": l = 0; break;
                                    case "X": l = 1; break;
                                    case "0": l = 2; break;
                                    case "1": l = 3; break;
                                    case "Z": l = 4; break;
                                    case "W": l = 5; break;
                                    case "L": l = 6; break;
                                    case "H": l = 7; break;
                                    case "-": l = 8; break;
                                    default: return null;
                                }
                                switch (((RfHidImplicit) range.getRHValues().get(0)).getName()) {
                                    case "U": r = 0; break;
                                    case "X": r = 1; break;
                                    case "0": r = 2; break;
                                    case "1": r = 3; break;
                                    case "Z": r = 4; break;
                                    case "W": r = 5; break;
                                    case "L": r = 6; break;
                                    case "H": r = 7; break;
                                    case "-": r = 8; break;
                                    default: return null;
                                }
                                return ParamValueNumber.ofNumber(VlogBitVector.createWithBounds(true, Math.abs(r - l) + 1, 0, new int[]{l, r}, false));
                            }
                            return null;
                        }

                    // Both bounds must evaluate to defined numbers; if either does not, the result
                    // is null rather than UNDEFINED.
                    IELParamValue lValue = XUtils.getSelectProxy(ELUtils.evaluateHidObject(range.getLHValue(), hidEvaluator, type, hidEvaluationGuardian));
                    if (ELUtils.isEmptyParamValue(lValue) || DVTNumber.isNullOrUndefined(lValue.getNumber())) {
                        return null;
                    }
                    IELParamValue rValue = XUtils.getSelectProxy(ELUtils.evaluateHidObject(range.getRHValues().get(0), hidEvaluator, type, hidEvaluationGuardian));
                    if (ELUtils.isEmptyParamValue(rValue) || DVTNumber.isNullOrUndefined(rValue.getNumber())) {
                        return null;
                    }
                    l = lValue.getIntValue();
                    r = rValue.getIntValue();

                    // For left-hand value 7 and first right-hand value 0, LEFT is 7, RIGHT 0, HIGH
                    // 7, LOW 0 and RANGE bounds {7,0} with width argument 8. ASCENDING uses a
                    // strict comparison, so equal bounds report false.
                    if ("ASCENDING".equalsIgnoreCase(attributeName)) {
                        return ParamValueNumber.ofNumber(l < r ? VlogBitVector.TRUE_BIT : VlogBitVector.FALSE_BIT);
                    } else if ("LEFT".equalsIgnoreCase(attributeName)) {
                        return ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(l)));
                    } else if ("RIGHT".equalsIgnoreCase(attributeName)) {
                        return ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(r)));
                    } else if ("HIGH".equalsIgnoreCase(attributeName)) {
                        return ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(Math.max(l, r))));
                    } else if ("LOW".equalsIgnoreCase(attributeName)) {
                        return ParamValueNumber.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(Math.min(l, r))));
                    } else if ("RANGE".equalsIgnoreCase(attributeName)) {
                        return ParamValueNumber.ofNumber(VlogBitVector.createWithBounds(true, Math.abs(r - l) + 1, 0, new int[]{l, r}, false));
                    }
                }
                // An attribute name not matched above ends here and yields UNDEFINED.
                break;
            // Hid kinds other than HID and OPERATOR yield UNDEFINED.
            default:
                return ParamValueNumber.UNDEFINED;
        }
        return ParamValueNumber.UNDEFINED;

    }
    
    /**
     * Checks if the  enum type is also a character type .
     * 
     * @return true, if is character type enum
     */
    public boolean isCharacterTypeEnum() {
    	// Both conditions are needed: the flag alone, set on a non-enum type, still reports false.
    	if(typeKind==TypeKind.IS_ENUM_SCALAR&&isCharacterTypeEnum) {
            return true;
        }
    	
    	return false;
    }
    
    /**
     * Sets the character type enum.
     * 
     */
    public void setCharacterTypeEnum() {
    	// The flag can only be set, never cleared, through this class.
    	isCharacterTypeEnum = true;
    }
    
    @Override
    public IRfNamedElement getAssociatedType() {
        // Returns the cache without resolving, so it may be null or an RfUnresolvedInfo
        // placeholder; getResolvedType(true) is the path that fills it on demand.
        return transientType;
    }

    /**
     * Returns the base of this subtype if this type is a subtype, or this type otherwise
     * 
     * @return the base type
     */
    public IRfNamedElement getBaseOfSubtype() {
    	// Cycles are detected by reference identity. If A is a subtype of B and B a subtype of A,
    	// starting at A the walk visits B, finds A already seen and returns A. An unresolved link
    	// makes the walk end with null.
    	Map<IRfNamedElement, Object> subtypes = new IdentityHashMap<>();
        subtypes.put(this,this);
        IRfNamedElement baseType = this;
        while(baseType instanceof RfType && ((RfType)baseType).isSubtype()) {
            baseType = ((RfType) baseType).transientType;
            if (subtypes.containsKey(baseType))
                return baseType;
            subtypes.put(baseType, baseType);
        }
        return baseType;
    }   
    
    @Override
    public IRfNamedElement getAssociatedTypeWithGenericMap(Map<String, IRfNamedElement> genericToActualMapping) {
        // The mapping is keyed by this type's own name exactly as getName() returns it, so a
        // generic type is replaced by its actual. When there is no map or no entry, the cached
        // associated type is returned.
        if (genericToActualMapping==null){
            return getAssociatedType();
        }
        IRfNamedElement actual=genericToActualMapping.get(getName());
        if (actual!=null){
            return actual;
        }
        return getAssociatedType();
    }
    
    @Override
    public AssocTypeKind getAssociatedTypeKind() {
        return AssocTypeKind.ASSOC_TYPE;
    }

    /**
     * Gets the signature.
     *
     * @return the signature
     */
    @Override
    public String getSignature() {
        // Only subtypes and access types, both of which need a non-null data type, add the "is
        // subtype of" or "is access of" suffix with the full data type name.
        String signature="type "+printScope()+getName();
        if(isSubtype()) {
            signature+=" is subtype of "+DataType.getFullTypeName(associatedDataType,false);
        } else if(isAccess()) {
            signature+=" is access of "+DataType.getFullTypeName(associatedDataType,false);
        }

        return signature;
    }

    @Override
    public String getContextType() {
        return "ro.evvono.vhdldt.templates.contextType.unknown";
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
    }
    
    /**
     * Resolves the associated type, the hids and the types, then computes the local constraints
     * and checks the protected type body.
     * 
     * @param configInfo
     *            the config Info
     * @param project
     *            the Project
     * @param resArrayFunc
     *            also controls the reporting of semantic errors
     * @param resolveBaseType
     *            to resolve base type
     * @param resolveReferencedTypes
     *            to resolve referenced types
     * @param typesAlreadyResolved
     */
    @Override
    protected void resolveTypes(ConfigInfo configInfo,RfProject project,boolean resArrayFunc,boolean resolveBaseType,boolean resolveReferencedTypes,Set<Class<? extends IRfScopeElement>> typesAlreadyResolved) {

        // Runs first so that transientType is set before the superclass resolution and the
        // constraint computation below.
        resolveAssociatedType(configInfo,project,resArrayFunc,resolveBaseType,resolveReferencedTypes);

        // A copy is made so that dropping the generic map does not change the caller's configInfo,
        // which is still passed unchanged to super.resolveTypes.
        ConfigInfo subConfigInfo=new ConfigInfo(configInfo);
        subConfigInfo.keepGenericMap=false;//forget generic map
        super.resolveHids(subConfigInfo,false,false,null);

        super.resolveTypes(configInfo,project,resArrayFunc,resolveBaseType,resolveReferencedTypes,typesAlreadyResolved);

        // A hook that subclasses override.
        declarePredefinedArrayFunctions();

        // Runs after hid and type resolution, since it reads the hid objects of the data type's
        // array constraints.
        computeLocalConstraints();
        // resArrayFunc doubles as the switch for reporting semantic errors here.
        checkProtectedTypeBody(project,resArrayFunc);
    }

    private void checkProtectedTypeBody(RfProject project,boolean resArrayFunc) {
        RfNamedElement thisParent=getEnclosingScope();
        // Reports only when reporting is on, the type is protected and declared in a package that
        // has a body, no matching type body was found there, and the type is not predefined.
        if(!resArrayFunc||! (thisParent instanceof RfPackage) || !((RfPackage)thisParent).hasPackageBody()||!isProtected()||getTypeBody()!=null||isPredefined()) {
            return;
        }
        RfPackage rfPackage=(RfPackage)thisParent;
        RfDefElement def=getDeclaration();
        ParserPath location=def.getParserPath();
        int startOffset=def.getStartOffset();
        // The error span covers just the declared name. For example, start offset 120 with name
        // fifo_t gives 120 to 126.
        int endOffset=startOffset+def.getName().length();

        project.addSemanticError(2,"MISSING_PACKAGE_BODY_DEFINITION: Protected type ''{0}'' is not implemented in package body ''{1}''",getLibPkgScope(),startOffset,endOffset,null,def.getStartLine(),location,getName(),rfPackage.getName());
        
    }

    /**
     * Declares the predefined array functions. Does nothing by default.
     */
    protected void declarePredefinedArrayFunctions() {
    }

    /**
     * Sets the transientType
     * 
     * @param configInfo
     *            the config Info
     * @param project
     *            the Project
     * @param resolveArrayFunction
     *            to report errors for unresolved types
     * @param resolveBaseType
     *            to resolve base type
     * @param resolveReferencedTypes
     *            to resolve referenced types
     */
    private void resolveAssociatedType(ConfigInfo configInfo,RfProject project,boolean resolveArrayFunction,boolean resolveBaseType,boolean resolveReferencedTypes) {
        try {
            // With no data type, or an empty name-chunk list, transientType is left as it was
            // rather than cleared.
            if(associatedDataType==null) {
                return;
            }
            List<DataTypeChunk> list = associatedDataType.getTypeName();
            if(list==null||list.isEmpty()) {
                return;
            }

            // References are recorded before resolution, so even names that fail to resolve are
            // recorded.
            configInfo.addReference(associatedDataType);
            configInfo.addReferenceToIdentifierName(associatedDataType);
            
            transientType=internalComputeAssociatedType(associatedDataType,AssocTypeKind.ASSOC_TYPE,true);

            //compute new errors for unresolved types
            if(resolveArrayFunction && (transientType==null || transientType instanceof RfUnresolvedInfo)) {
                RfDefElement defNode=getDeclaration();
                // Without a declaration or a defining file there is no location to report at, so
                // nothing is added.
                if(defNode==null||defNode.getDefFile()==null) {
                    return;
                }
                ParserPath location=defNode.getParserPath();
                if(RfProject.isPredefined(location)) {//predefined files does not report no existing types.
                    return;
                }
                int lineNr=defNode.getStartLine();

                //by default, we compute the first error
                String msgCode = "NON_EXISTING_TYPE: Non existing type ''{0}''";
                int unresolveIndex=-1;
                if (transientType instanceof RfUnresolvedInfo) {
                    unresolveIndex=((RfUnresolvedInfo)transientType).getIndex();
                }
                // When the first chunk of a multi-chunk name fails (for example lib in lib.pkg.t),
                // an undeclared-identifier message is used; otherwise the non-existing-type
                // message.
                if (unresolveIndex==0 && list.size()>1) {
                    msgCode = "UNDECLARED_IDENTIFIER: Identifier ''{0}'' is not declared";
                }
                String commonElem = null;
                if (transientType instanceof RfUnresolvedInfo) {
                    commonElem = ((RfUnresolvedInfo)transientType).getName();
                }
                // Falls back to the full type name when the placeholder gives no usable name.
                if (commonElem==null || commonElem.isEmpty()) {
                    commonElem = DataType.getFullTypeName(associatedDataType,true);
                }
                Object[] data = new Object[]{commonElem};
                
                //Construct the QuickFix specific metadata
                Map<String, Object> quickFixMetadata = new HashMap<String, Object>(4);
                quickFixMetadata.put("QUICKFIX_ELEMENT_NAME", commonElem);
                quickFixMetadata.put("QUICKFIX_KIND", 10);
                
                // The error starts at the placeholder's offset when there is one, otherwise at the
                // data type's offset, and spans the reported name's length.
                int offset = transientType instanceof RfUnresolvedInfo? ((RfUnresolvedInfo)transientType).getOffset():associatedDataType.getOffset();
                int endOffset = offset + commonElem.length();
                project.addSemanticError(1, msgCode, getLibPkgScope(), offset, endOffset, quickFixMetadata, lineNr, location, data);
            }
            // Only a real resolved type has its name added as a reference.
            if(!(transientType instanceof RfUnresolvedInfo) && transientType!=null) {
                configInfo.addReference(transientType.getName());
            }
        } catch(Exception ex) {
            // Any exception is logged and not rethrown, so resolveTypes continues with whatever
            // transientType holds at that point.
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    @Override
    public List<RfEnum> getEnumsWithPrefix(final String namedElement,int searchType) {
        //match also enums from the enclosing scope (for the VHDL types)
        Map<String,RfEnum> matchedFields=new LinkedHashMap<String,RfEnum>();
        RfNamedElement parentScope=getEnclosingScope();

        // The search runs in the enclosing scope, where the literals are stored, and passes this
        // type's name. A LinkedHashMap keeps matches in the order the scope reports them.
        parentScope.internalGetMembersWithPrefix(matchedFields,RfEnum.class,namedElement,getName(),false,searchType,true);
        return new NullProtectedList<RfEnum>(matchedFields.values());
    }
    
    @Override
    public RfEnum getEnumWithPrefix(final String namedElement,int searchType) {
        //search also enums from the enclosing scope (for the VHDL types)
        Map<String,RfNamedElement> matchedFields=new HashMap<>();
        RfNamedElement parentScope=getEnclosingScope();

        // The same search with the boolean argument set to true. It returns null when nothing
        // matched, otherwise the first value in the HashMap's iteration order.
        parentScope.internalGetMembersWithPrefix(matchedFields,RfEnum.class,namedElement,getName(),true,searchType,true);
        return matchedFields.isEmpty()?null:(RfEnum)matchedFields.values().iterator().next();
    }
    
    @Override
    public String getSemanticErrorCodeForDuplicate() {
        // Message pattern filled with the type name, then the earlier declaration's line number
        // formatted without grouping, then its location.
        return "DUPLICATE_TYPE: Duplicate type ''{0}'' already declared\n    at line {1,number,#######} in {2}";
    }

    public String getRange() {
        // Returns null when no data type is stored; otherwise returns the data type's own range
        // text.
        if(associatedDataType==null) {
            return null;
        }
        return associatedDataType.getRange();
    }
    
    @Override
    public String getAssociatedTypeName() {
        // Returns the last name chunk. For chunks ieee, std_logic_1164 and std_logic, the result
        // is std_logic. A missing data type or chunk list gives an empty string.
        if(associatedDataType==null) {
            return "";
        }
        List<DataTypeChunk> list = associatedDataType.getTypeName();
        if(list==null) {
            return "";
        }
        return (list.get(list.size()-1)).name;
    }

    /**
     * Computes the bit vector context of the associated data type.
     *
     * @param evaluator
     * @param resolveGenericParams
     * @param contextVariablesPrefix
     * @param elementLinkManager
     * @return the bit vector context
     */
    @Override
    public BitVectorContext getDataTypeBitVectorContext (
            IHidEvaluator evaluator,
            boolean resolveGenericParams,
            ElementPath contextVariablesPrefix,
            ELManager elementLinkManager) {
        // Passes the data type's array constraints (or null when there is none), this type as both
        // element and owner, and a new set on every call, so no state carries over between calls.
        return RfAssociatedType.internalGetDataTypeBitVectorContext(this, associatedDataType!=null? associatedDataType.getArrayConstraints() : null, evaluator, resolveGenericParams, contextVariablesPrefix, elementLinkManager, this, new HashSet<>());
    }
    
    /**
     * Gets the associated data type.
     * 
     * @return the associated data type
     */
    @Override
    public DataType getDataType() {
        return associatedDataType;
    }

    /**
     * Gets the type kind.
     *
     * @return the type kind
     */
    public TypeKind getTypeKind() {
        return typeKind;
    }

    /**
     * Gets the type body of the current protected type. Should only be called for the protected types. If the current 
     * type is not protected returns null.
     * @return
     *          The type body object. Null if no type body is found.
     */
    public RfTypeBody getTypeBody() {
        // For a protected type, the body is looked up by this type's name in the package body of
        // the enclosing package, or in the enclosing package body itself. Any other scope, or no
        // body found, gives null.
        if(!isProtected()){
        	return null;
        }
        RfTypeBody typeBody=null;
        RfNamedElement parentScope = getEnclosingScope();
        RfPackageBody packageBody=null;
        
        if(parentScope instanceof RfPackage) {
            packageBody=((RfPackage)parentScope).getPackageBody();
        } else if(parentScope instanceof RfPackageBody) {
            packageBody=(RfPackageBody)parentScope;
        }
        
        if(packageBody!=null) {
            typeBody=packageBody.getLocalMember(RfTypeBody.class,getName());
        }
        
        return typeBody;
    }

    @Override
    public void removeDef(RfDefElement elem) {
        // Clearing both caches forces the associated type and constraints to be rebuilt by the
        // next resolveTypes or getResolvedType(true).
        super.removeDef(elem);
        transientType=null;
        constraintHolder=null;
    }
    
    @Override
    public boolean checkEquals(Object obj) {
        if(obj == this) {
            return true;
        }
        // A protected type also equals its own type body, judged by reference identity of the
        // body's type; this only covers comparisons made from the type's side.
        if(this.isProtected() && obj instanceof RfTypeBody && ((RfTypeBody)obj).getType()==this) {
            return true;
        }
        return super.checkEquals(obj);
    }
}
