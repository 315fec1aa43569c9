package ro.evvono.vhdldt.model.reflection.semantic.extension2;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.vhdldt.model.reflection.DataType;
import ro.evvono.vhdldt.model.reflection.IRfAssociatedType;
import ro.evvono.vhdldt.model.reflection.IndexConstraint;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfAttribute;
import ro.evvono.vhdldt.model.reflection.RfDummyElement;
import ro.evvono.vhdldt.model.reflection.RfDummyPredefinedAttribute;
import ro.evvono.vhdldt.model.reflection.RfDummyVariable;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfListType;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfPredefinedAttribute;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfRecordType;
import ro.evvono.vhdldt.model.reflection.RfScalarType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidAccess;

/**
 * Class for the context VHDL type and operator attribute.
 * 
 *
 */
public class SAttributeOperation extends SOperation {

	/**
	 * It models the categories wit which attributes are grouped.
	 * 
	 *
	 */
	static enum AttributeCategory {
		/**
		 * If the prefix is any named item. 
		 */
		ALL,
		/**
		 * If the prefix is scalar item. (attribute <I> can be applied).
		 */
		SCALAR,
		/**
		 * If the prefix is discrete type (enum) or physical type (attribute <I> can be applied).
		 */
		DISCRETE_OR_PHYISCAL,
		/**
		 * If the prefix is array. It also may or may not be scalar.
		 */
		ARRAY,
		/**
		 * If the prefix is a signal.
		 */
		SIGNAL;
		
		//Offsets are used from ALL will have 1 on first bit, then the second bit will have 1 (2 * ALL) 
		//and so on --> the ordinal of each item will have a power of 2 associated (ex: ALL -> 1, SCALAR -> 2,etc). 
		/**
		 * The associated power of 2 for this category. Used as an offset. 
		 * 
		 * @return a power of 2 bigger than the previous categories.
		 */
		public long value() { return 1L << this.ordinal(); }
	}
	
	/**
	 * The default constructor.
	 */
	public SAttributeOperation(){
		//Create sets with attributes based on their category.
		Set<String> cAll = Stream.of(allAttributes).collect(Collectors.toSet());
		Set<String> cScalar = Stream.of(scalarAttributes).collect(Collectors.toSet());
		// Each name is streamed one by one; flatMap over a String[] of single strings yields the
		// same elements as a plain stream.
		Set<String> cDiscretePhysical = Stream.of(discreteOrPhysicalAttributes).flatMap(d -> Stream.of(d)).collect(Collectors.toSet());
		Set<String> cArray = Stream.of(arrayAttributes).collect(Collectors.toSet());
		Set<String> cSignal = Stream.of(signalAttributes).collect(Collectors.toSet());
		
		// Every AttributeCategory needs an entry here, because attributesOf adds the set of each
		// matching category and an absent key would give null to addAll.
		categoryAttributes.put(AttributeCategory.ALL, cAll);
		categoryAttributes.put(AttributeCategory.SCALAR, cScalar);
		categoryAttributes.put(AttributeCategory.DISCRETE_OR_PHYISCAL, cDiscretePhysical);
		categoryAttributes.put(AttributeCategory.ARRAY, cArray);
		categoryAttributes.put(AttributeCategory.SIGNAL, cSignal);
		
		// Union of all category sets. It tells an attribute that exists for some other prefix
		// (reported as invalid) apart from an unknown name (silently ignored).
		knownAttributeNames.addAll(cAll);
		knownAttributeNames.addAll(cScalar);
		knownAttributeNames.addAll(cDiscretePhysical);
		knownAttributeNames.addAll(cArray);
		knownAttributeNames.addAll(cSignal);
	}

	/*
	 * _ARR_ marks the parameterless array form of LEFT, RIGHT, LOW and HIGH.
	 */
	private static final String[] allAttributes = { 
			"BASE",
			"SIMPLE_NAME",
			"PATH_NAME",
			"INSTANCE_NAME", 
			"SUBTYPE"
			};

	/**
	 * Scalar LEFT, RIGHT, LOW and HIGH have no _ARR_ suffix; getAttributeType appends the suffix
	 * only when the prefix mask has ARRAY.
	 */
	private static final String[] scalarAttributes = {
			//type or scalar signal
			"LEFT", "RIGHT", "LOW", "HIGH", "ASCENDING", "IMAGE()", "VALUE()"		
	};
	
	//Discrete means integer or enumeration type
	private static final String[] discreteOrPhysicalAttributes = {
			//type or scalar signal
			"POS()", "VAL()", "SUCC()",
			"PRED()", "LEFTOF()", "RIGHTOF()",
	};
	
	/**
	 * Names ending in "()" are the forms used with arguments. getAttributeType appends "()"
	 * whenever the attribute hid carries accesses, so both spellings must be listed.
	 */
	private static final String[] arrayAttributes = {
		"ELEMENT",
		//type	
		"LEFT_ARR_", "LEFT()",
		"RIGHT_ARR_", "RIGHT()",
		"LOW_ARR_", "LOW()",
		//type
		"HIGH_ARR_", "HIGH()",
		"RANGE", "RANGE()",
		"REVERSE_RANGE", "REVERSE_RANGE()",
		//BUILT_IN integer type or array object
		"LENGTH", "LENGTH()",
		//BUILT_IN boolean type or array object
		"ASCENDING", "ASCENDING()"
	};
	
	/**
	 * Signal attributes.
	 */
	private static final String[] signalAttributes = {
			"DELAYED", "DELAYED()", "STABLE", "STABLE()",
			"QUIET", "QUIET()", "TRANSACTION",
			//built-in boolean signal
			"EVENT", "ACTIVE",
			//built-in time
			"LAST_EVENT", "LAST_ACTIVE",
			//base type
			"LAST_VALUE",
			//built-in boolean signal
			"DRIVING",
			//base type
			"DRIVING_VALUE"
	};
	
	//those attributes which have as result the base type
	private static final Set<String> baseTypeAttributes = Stream.of(
			"DRIVING_VALUE", "LAST_VALUE", "DELAYED",
			"DELAYED()", "BASE", "VALUE()",
			"VAL()", "SUCC()", "PRED()",
			"LEFTOF()", "RIGHTOF()"	
	).collect(Collectors.toSet());
	
	/**
	 * Those attributes which have as result integers.
	 */
	private static final Set<String> integerAttributes = Stream.of(
			"POS()", "LENGTH", "LENGTH()"
	).collect(Collectors.toSet());
	
	/**
	 * Those attributes which have as result booleans.
	 */
	private static final Set<String> booleanAttributes = Stream.of(
			"DRIVING", "EVENT", "ACTIVE","QUIET", "QUIET()", "STABLE", "STABLE()",
		    "ASCENDING", "ASCENDING()" 
	).collect(Collectors.toSet());
	
	/**
	 * The sets below map an attribute name to its result type in resolveAttributeType. They are
	 * checked in a fixed order, so a name placed in two sets resolves through the first match.
	 */
	private static final Set<String> stringAttributes = Stream.of(
			"SIMPLE_NAME", "INSTANCE_NAME", "PATH_NAME", "IMAGE()"
	).collect(Collectors.toSet());
	
	private static final Set<String> bitAttributes = Stream.of(
			"TRANSACTION"
	).collect(Collectors.toSet());
	
	private static final Set<String> timeAttributes = Stream.of(
			"LAST_EVENT", "LAST_ACTIVE"
	).collect(Collectors.toSet());
	
	private static final Set<String> sameTypeAttributes = Stream.of(
			"LEFT", "RIGHT", "HIGH", "LOW", "SUBTYPE"
	).collect(Collectors.toSet());
	
	private static final Set<String> elementAttributes = Stream.of(
			"ELEMENT"
	).collect(Collectors.toSet());
	
	/**
	 * The parameterless array forms resolve to the index range type of the dimension, not to the
	 * prefix type. The bare "RIGHT" is left to sameTypeAttributes.
	 */
	private static final Set<String> rangeAttributes = Stream.of(
			"RANGE", "RANGE()", "REVERSE_RANGE", "REVERSE_RANGE()", "RIGHT()", "LEFT_ARR_", "LEFT()",
			"RIGHT_ARR_", "HIGH_ARR_", "HIGH()", "LOW_ARR_", "LOW()"
	).collect(Collectors.toSet());
	
	/**
	 * Suffix marking the array form of an attribute.
	 */
	private static final String arraySuffix = "_ARR_";
	/**
	 * Filled by the constructor, so it is empty until the first instance is built. Every new
	 * instance adds the same names again, which has no effect on a set.
	 */
	private static final Set<String> knownAttributeNames = new HashSet<String>();	
	/**
	 * The constructor fills this as well and replaces the sets each time; with the same data the
	 * content stays the same.
	 */
	private static final Map<AttributeCategory, Set<String>> categoryAttributes = new EnumMap<AttributeCategory, Set<String>>(AttributeCategory.class);
	
	/**
	 * Compute the attribute type.
	 * 
	 * @param operator the operator to be evaluated.
	 * @param operatorVisitor the operator visitor to be used to find the base type of the attribute.
	 * @param operationContextTrace the operation context.
	 * @return the computed type. 
	 */
	public IRfNamedElement getAttributeType(IHidObject operator, SEvaluator.VhdlSemanticOperatorVisitor operatorVisitor, Set<IRfNamedElement> operationContextTrace) {
				
		// The trace is shared across recursive calls to getAttributeType and resolveAttributeType,
		// so a fresh one is created only at the outermost call.
		if(operationContextTrace == null) {
			operationContextTrace = new HashSet<IRfNamedElement>();
		}
		
		boolean hasArguments = false;
		IHidObject hid = operator;
		List<IHidObject> selectAccesses = null;
				
		// In X'A(n) the operator is the access node; its selects are the arguments and its parent
		// hid is the attribute name itself.
		if (operator instanceof RfHidAccess) {
			selectAccesses = ((RfHidAccess) hid).getSelects();
			hid = ((RfHidAccess) hid).getParentHid();
			hasArguments = true;
		} else if (operator instanceof RfHid) {
			if(((RfHid)operator).hasAccesses()) {
				hasArguments = true;
			}
		}
		
		//More then one selector operator does not make sense.
		if(selectAccesses != null && selectAccesses.size() >= 2) {
			// Only one argument is understood, namely the dimension number for range-like
			// attributes.
			return null;
		}
		
		if (!(hid instanceof RfHid)) {
			return null;
		}

		// Takes the cached result from an earlier call; setElement at the end of this method
		// stores it.
		if(((RfHid)hid).getElement() instanceof RfAttribute) {
			//type is already resolved.
			RfAttribute attr = (RfAttribute)((RfHid)hid).getElement();
			IRfNamedElement resultType = attr.getResolvedType(true);
			if(resultType != null && resultType != SDataAbstracts.UNDEFINED_ELEMENT) {
				return ((RfHid)hid).getElement();
			}
		}
		
		// The attribute must hang off an access whose parent is the prefix, as in X'A; otherwise
		// there is no prefix to classify.
		if (!(((RfHid) hid).getParentAccess() instanceof RfHidAccess)) {
			return null;
		}

		RfHidAccess hidAccess = (RfHidAccess)((RfHid) hid).getParentAccess();
		IRfNamedElement prefixType = STransformer.INSTANCE.getBaseType(hidAccess.getAssociatedType(), true);

		if(prefixType == null || prefixType instanceof RfAssociatedType.RfUnresolvedInfo) {
			return null;	
		}
		
		//If base type is undefined check the prefix type
		//If prefix type in an attribute (A) which has as parent an attribute (B) which also has as parent a prefix (C)
		//B is the attribute found on line 3 and C is L3
		//Search for the attribute on the line above. In the following case the attribute to search for prefix C is found on line 0.
		//L0 - C._DriverT_(A)
		//L1 - x := C._DriverT_'B(A)
		//L2 - x := C._DriverT_
		//L3 - C._DriverT_
		if((prefixType == RfDummyElement.ATTRIBUTE_ELEMENT || prefixType instanceof RfDummyPredefinedAttribute) &&
				SOperation.getOperation(hidAccess.getParentHid(),operatorVisitor.getScope()) == SOperation.ATTRIBUTE_OPERATION) {
			// A chained attribute such as X'A'B: the type of X'A is resolved first and becomes the
			// prefix for B.
			prefixType = STransformer.INSTANCE.getBaseType(getAttributeType(hidAccess.getParentHid(), operatorVisitor, operationContextTrace), true);
		}
		
		//check for possible alias on array
		IRfNamedElement hidElement = hidAccess.getParentHid() != null ? hidAccess.getParentHid().getElement() : null;

		// Aliases to record fields are not resolved here.
		if(hidElement instanceof RfAlias) {
			IRfNamedElement translatedType = ((RfAlias)hidElement).getTranslatedType();
			if(translatedType instanceof RfVariable) {
				if(translatedType.getEnclosingScope() instanceof RfRecordType) {
					return null;
				}
			} 
		}
		
		//prevent recursivity
		if(operationContextTrace.contains(hidElement)) {
			// This stops endless recursion when a range bound or a chained prefix leads back to
			// the same element. Because elements are never removed from the trace, a second
			// attribute on the same prefix within one trace also yields null.
			return null;
		} else {
			operationContextTrace.add(hidElement);
		}

		if(prefixType instanceof RfFunctionsHolder) {
			//in case the attribute brings different variations the last one is picked 
			RfFunction function = ((RfFunctionsHolder)prefixType).getLastDefinedFunction();			
			if(function == null) {
				return null;
			}
			prefixType = function.getResolvedType(true);
		}
		
		if(prefixType == null ) {
			return null;
		}
		
		//find all categories specific for the prefix.
		long prefixInfo = getCategoryMask(prefixType) | getCategoryMask(hidAccess.getAssociatedType()) | getCategoryMask(hidElement);
		
		//walk up the parents of the prefix and add the categories of each element found
		Object currentHid = hidAccess.getParentHid();
		// This loop walks up through alternating Hid and HidAccess parents, for instance r.f in
		// r.f'LENGTH, so that the categories of outer prefixes count too.
		while(currentHid != null) {
			IRfNamedElement currentElement = null;
			if(currentHid instanceof Hid) {
				currentElement = ((Hid)currentHid).getElement();
				currentHid = ((Hid)currentHid).getParentAccess();
			} else if(currentHid instanceof HidAccess) {
				//hid_access.select
				currentElement = ((HidAccess)currentHid).getAssociatedType();
				currentHid = ((HidAccess)currentHid).getParentHid();
			} else {
				break;
			}
			prefixInfo |= getCategoryMask(currentElement);
		}
			
		// The name is upper-cased so that the VHDL attribute name matches without regard to case,
		// and "()" marks the form with arguments. For example, x'length(2) becomes "LENGTH()".
		String attributeName = ((RfHid)hid).getName().toUpperCase().concat(hasArguments ? "()" : "");
		
		// This suffix is added only to the parameterless form. LEFT() and so on already name the
		// array variant.
		if(hasCategory(prefixInfo, AttributeCategory.ARRAY) && ("LEFT".equals(attributeName) || "RIGHT".equals(attributeName) || "HIGH".equals(attributeName) || "LOW".equals(attributeName))) {
			attributeName = attributeName.concat(arraySuffix);
		}
		
		//get the attributes from the category
		//if there is no attribute for this prefix(type, object) category, there is no reason to check further.
		if(!attributesOf(prefixInfo).contains(attributeName)) {
			// An error is reported only for standard attribute names; a user-defined attribute
			// name just yields null here.
			if(knownAttributeNames.contains(attributeName)) {
				operatorVisitor.reportError(operator, "INVALID_ATTRIBUTE: Attribute ''{0}'' is not defined for prefix ''{1}''", attributeName, prefixType.getName());
			}
			return null;
		}
		
		//default kind
		RfAttribute.AttributeKind kind = RfAttribute.AttributeKind.VALUE;
		
		//specific kind
		if(attributeName.startsWith("RANGE") || attributeName.startsWith("REVERSE_RANGE")){
			kind = RfAttribute.AttributeKind.RANGE;
		} else if(attributeName.startsWith("BASE") || attributeName.startsWith("SUBTYPE") || attributeName.startsWith("ELEMENT")) {
			kind = RfAttribute.AttributeKind.TYPE;
		}
		
		IRfNamedElement attributeType = resolveAttributeType(prefixType,attributeName, hidElement, operatorVisitor,operationContextTrace, selectAccesses);
		
		if(attributeType instanceof RfAttribute) {
			attributeType = ((RfAttribute)attributeType).getResolvedType(true);
		} else if(attributeType instanceof RfEnum) {
			attributeType = ((RfEnum)attributeType).getParentEnumType();
		}
		
		// The internal _ARR_ marker is removed before the name is stored in the model.
		if(attributeName.endsWith(SAttributeOperation.arraySuffix)) {
			attributeName = attributeName.substring(0, attributeName.indexOf(SAttributeOperation.arraySuffix));
		}
				
		RfPredefinedAttribute attribute = new RfPredefinedAttribute(attributeName,attributeType, kind);
		//save computed post model.
		((RfHid)hid).setElement(attribute);
		
		return attribute;
	}
	
	/**
	 * Checks if aCategory is found in the aMask.
	 * 
	 * @param aMask the category mask.
	 * @param aCategory the category to search for.
	 * @return true if found, false otherwise. 
	 */
	private boolean hasCategory(final long aMask, final AttributeCategory aCategory) {
		// Each category is a single bit (1 << ordinal), so AND tests for it.
		if((aMask & aCategory.value()) != 0) return true;
		return false;
	}
	
	/**
	 * Returns all attributes found in the aMask.
	 * 
	 * @param aMask the category mask.
	 * @return a set with all attributes which belong to the categories found in the mask.
	 */
	private Set<String> attributesOf(final long aMask){
		//itterate trough all the categories and add the attributes for each if the category is found in the mask.
		Set<String> attributes = new HashSet<String>();
		// The ALL bit (1) is always set by getCategoryMask, so the result always includes
		// allAttributes.
		for(final AttributeCategory category : AttributeCategory.values()) {
			if(hasCategory(aMask,category)) {
				attributes.addAll(categoryAttributes.get(category));
			}
		}
		
		return attributes;
	}
	
	@SuppressWarnings("unchecked")
	private IRfNamedElement resolveAttributeType(IRfNamedElement prefixType,
			String attributeName, IRfNamedElement prefixElement,
			SEvaluator.VhdlSemanticOperatorVisitor operatorVisitor,
			Set<IRfNamedElement> operationContextTrace, List<IHidObject> selectAccesses) {
		
		// Standard types are looked up through the project of the prefix; without one, no type can
		// be resolved.
		if(!(prefixType instanceof RfNamedElement)) {
			return null;
		}

		RfProject rfProject = ((RfNamedElement)prefixType).getRfProject();
		if(rfProject == null) {
			return null;
		}
		
		if(SAttributeOperation.baseTypeAttributes.contains(attributeName)) {
			return STransformer.INSTANCE.getBaseType(prefixType, false);
		}
		
		if(SAttributeOperation.integerAttributes.contains(attributeName)) {
			return rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.INTEGER);
		}
	  	
	   	if(SAttributeOperation.booleanAttributes.contains(attributeName)) {
			return rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.BOOLEAN);  			
		}
		
		if(SAttributeOperation.stringAttributes.contains(attributeName)) {
			return rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.STRING);  			
		}
		
		if(SAttributeOperation.bitAttributes.contains(attributeName)) {
			return rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.BIT);  			
		}
		
		if(SAttributeOperation.timeAttributes.contains(attributeName)) {
			return rfProject.getStandardType(IRfVhdlTypeElement.VhdlStdType.TIME);  			
		}

		if(SAttributeOperation.sameTypeAttributes.contains(attributeName)) {
			return prefixType;	
		}
		
		if(SAttributeOperation.elementAttributes.contains(attributeName)) {
			// ELEMENT is only reachable when the mask had ARRAY, but that bit may come from a
			// parent element rather than from prefixType, so a non-array prefix gives null.
			if(!(prefixType instanceof RfListType)) {
				return null;
			}
			return ((RfListType)prefixType).getAssociatedType();	
		}
		
		if(SAttributeOperation.rangeAttributes.contains(attributeName)){
			if(!(prefixElement instanceof IRfAssociatedType || prefixElement instanceof RfFunctionsHolder )) {
				return null;
			}
			
			IndexConstraint indexConstraint = null;	
			
			//check square brackets
			int arrayIndex = getDimensionIndex(selectAccesses);
			if(arrayIndex < 0) {
				return null;
			}


			if(prefixType instanceof RfFunctionsHolder) {
				prefixType = ((RfFunctionsHolder)prefixType).getLastDefinedFunction();
			}
			
			// This descends through nested associated types, such as subtypes or element types,
			// until a closed index constraint is found for the requested dimension, which becomes
			// index arrayIndex-1.
			while(prefixType instanceof IRfAssociatedType ) {
				if(indexConstraint != null && !indexConstraint.isOpen()) {
					break;
				}
				DataType prefixDataType = ((IRfAssociatedType)prefixType).getDataType();
				if(prefixDataType != null ) {
					//check the second line
					indexConstraint = prefixType instanceof RfListType ? 
							prefixDataType.getArrayConstraint(arrayIndex -1) : prefixDataType.getElementConstraint(arrayIndex -1);
				}
				prefixType = ((IRfAssociatedType)prefixType).getAssociatedType();
			}
			
			if(indexConstraint == null || indexConstraint.isOpen()) { 
				return null;
			}
			
			IHidObject rangeHid = indexConstraint.getHidObject();
			IRfNamedElement attrType= HidUtils.getResolvedElement(rangeHid);
			
			// A bound that is itself an attribute, such as other'RANGE, is resolved recursively;
			// the shared trace guards against cycles.
			if(attrType == RfDummyElement.ATTRIBUTE_ELEMENT) {
				attrType = getAttributeType(rangeHid, operatorVisitor, operationContextTrace);
			}
			
			if(attrType instanceof RfNamedElement) {
				return attrType;
			}
			
			// Fallback for other range expressions: evaluate the bound expression and take its
			// data type.
			ISDataAbstract rangeDataTypeAbst = operatorVisitor.resolveCompleteOperator(rangeHid, null, operationContextTrace);

			if(rangeDataTypeAbst == SDataAbstracts.UNDEFINED) {
				return null;
			}
			
			ISDataType rangeDataType = SDataUtils.getDataType(rangeDataTypeAbst);
			return rangeDataType.getType();
			
		}
		
		return null;
		
	}
	
	/**
	 * Reads the dimension number from a literal or from the initial value of a constant-like
	 * field. For example, x'RANGE(2) gives 2, and "0" or "abc" gives -1.
	 */
	private int getDimensionIndex(List<IHidObject> selectAccesses) {
		
		if(selectAccesses == null || selectAccesses.isEmpty()) {
			return 1;
		}
		
		String indexValue = null;
		IHidObject selectHid = selectAccesses.get(0);
		
		if(selectHid instanceof Hid) {
			//for hid variables RANGE might be constrained
			IRfNamedElement refObject = ((Hid)selectHid).getElement();
			if(refObject instanceof IRfTypeAliasElement) {
				refObject = ((IRfTypeAliasElement)refObject).getTranslatedType();
			}
			if(refObject instanceof IRfFieldElement) {
				indexValue = ((IRfFieldElement)refObject).getInitialValue(false);
			}
		} else if(selectHid instanceof HidImplicit) {
			//for access for literal values the value is the range
			indexValue = ((HidImplicit)selectHid).getName();
		}
			
		if(indexValue != null){
			int arrayIndex = -1;
			
			try{
				arrayIndex = Integer.parseInt(indexValue);
				
				if(arrayIndex < 1) {
					return -1;
				}
				
				return arrayIndex;

			}catch(NumberFormatException e) {
				return -1;
			}
			
		} else {
			return -1;
		}		
	}
	
	/**
	 * Returns the bitmask associated with each categories which might be applied for the given context.
	 * 
	 * @param typeContext the  element for which the prefix type must be resolved.
	 * @return The bitmask of its valid attribute categories.
	 */
	@SuppressWarnings("unchecked")
	private long getCategoryMask(IRfNamedElement typeContext) {
		if(typeContext instanceof RfAlias) {
			return getCategoryMask(((RfAlias)typeContext).getTranslatedType());
		} 
		
		// The ALL bit is always set, so any named element, even null, accepts the ALL attributes.
		long mask = 1;
		
		// A dummy variable is replaced by the variable it stands for, so that signal or port
		// status comes from the real declaration.
		if(typeContext instanceof RfDummyVariable) {
			typeContext = ((RfDummyVariable)typeContext).getOriginalVar();
		}
		
		// Ports count as signals even when isSignal is false.
		if(typeContext instanceof RfVariable && ( ((RfVariable)typeContext).isSignal() || typeContext instanceof RfPort )) {
			mask |= AttributeCategory.SIGNAL.value();
		}
		
		//Get the base type of the context.
		IRfNamedElement contextType = STransformer.INSTANCE.getBaseType(typeContext, false);
		
		if(contextType instanceof RfScalarType) {
			//check for physical or numeric types.
			RfScalarType scalarContextType = (RfScalarType)contextType;
			// Floating-point numeric types are scalar but not discrete; integer, enumeration and
			// physical types get POS, VAL, SUCC and the like.
			if((scalarContextType.isNumericType() && !scalarContextType.hasFloatingRange()) || 
					scalarContextType.isEnumType() ||  scalarContextType.hasPhysicalUnits()) {
				mask |= AttributeCategory.DISCRETE_OR_PHYISCAL.value();
			}
			mask |= AttributeCategory.SCALAR.value();
		} 
		
		if(contextType instanceof RfListType) {
			mask |= AttributeCategory.ARRAY.value();
		}

		return mask;
	}
}
