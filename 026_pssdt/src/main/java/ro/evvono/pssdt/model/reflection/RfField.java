/*
 * Models a named, typed element (a struct field, function or symbol parameter, port, pool,
 * coverage item, index or iterator) whose role comes from a field modifier and an access kind. It
 * answers role queries, outline signature text and icons from that role. Most boolean queries only
 * compare the modifier, while isInstance, isActionHandle and isRef inspect the associated type or
 * data type. getSignature and getImage switch on the modifier and fall back on those type checks
 * in their default branches. isActionHandle can overwrite the modifier with ACTION_HANDLE, so
 * later getSignature or getImage calls take that branch.
 */
package ro.evvono.pssdt.model.reflection;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

/** Class used to model both struct fields and function arguments. */
public class RfField extends RfAssociatedType implements IRfFieldElement {

	/** Special field used to mark that any field satisfies a condition.
	 * This allows writing a condition once and letting the system to apply it to any field. */
	public static final RfField ANY_FIELD = new RfField("[*]", null);

	/** Field modifier - read-write attribute. */
	private FieldModifier fieldModifier = FieldModifier.NONE;
	
	/** Field access modifier - read-write attribute. */
	private AccessKind accessKind = AccessKind.PUBLIC;

	/** Marks that the field is a runtime field. */
	private boolean isRuntime;

	/**
	 * The modifier starts as NONE, the access kind as PUBLIC and the runtime flag as false; name
	 * and data type go to the superclass.
	 */
	public RfField(String name, DataType dataType) {
		super(name, dataType);
	}

	/**
	 * Runs the inherited checks first, then adds placement rules only when a layer is given and
	 * its isIs() holds. Each reported error starts at the layer's start offset, spans the length
	 * of the field's name and uses the layer's start line, not the field's own position.
	 */
	@Override
	public void performAdditionalSemanticChecks(RfProject project, RfDefElement currentLayer) {
		super.performAdditionalSemanticChecks(project, currentLayer);
		
		if (currentLayer != null && currentLayer.isIs()) {
			// additional checks for extension layers
			RfNamedElement enclosingScope = getEnclosingScope();
			String name = getName();
			String enclosingName = enclosingScope.getName();
			// A field directly under a struct with qualifier 1 gets only this rule, because the
			// branch returns at its end and the action-handle rule below is then skipped.
			if (enclosingScope instanceof RfStruct && ((RfStruct) enclosingScope).hasQualifier(1)) {
				// only pure component types and static fields can be declared under pure component types
				int startOffset = currentLayer.getStartOffset();
				int endOffset = startOffset + name.length();
				int startLine = currentLayer.getStartLine();
				ParserPath parserPath = currentLayer.getParserPath();
				
				// The type is unwrapped and one collection level is stripped, so an array is
				// judged by its element type; a collection nested two deep stays a collection and
				// cannot match the accepted struct case.
				RfNamedElement associateType = SemanticUtils.unwrap(getAssociatedType(), true, true);
				if (associateType instanceof RfCollectionType) {
					associateType = ((RfCollectionType) associateType).getAssociatedType();
				}
				// A null type skips the check; an element type that is itself a struct with
				// qualifier 1 is accepted.
				if (associateType != null && !(associateType instanceof RfStruct && ((RfStruct)associateType).hasQualifier(1))) {
					String fieldKind = null;
					// The message names the field's kind: port, resource, action and pool
					// modifiers use their modifier text in lower case, and any other modifier is
					// described by whether its type is a component struct.
					switch (fieldModifier) {
						case OUTPUT:
						case INPUT:
						case LOCK:
						case SHARE:
						case ACTION:
						case POOL:
							fieldKind = fieldModifier.toString().toLowerCase();
							break;
		
						default:
							if (associateType instanceof RfStruct && ((RfStruct)associateType).isComponent()) {
								fieldKind = "non-pure component type instance";
							} else {
								fieldKind = "non-static attribute";
							}
							break;
					}
					
					// A template instance is judged by its template struct, so the exemption below
					// also covers instances of that template.
					RfNamedElement enclosingBaseStruct = enclosingScope;
					if (enclosingBaseStruct instanceof RfTemplateInstance) {
						enclosingBaseStruct = ((RfTemplateInstance) enclosingScope).getTemplateStruct();
					}
					// Exactly four field names of a template struct named reg_c escape this error.
					boolean isAllowedUserRequestedFields = enclosingBaseStruct instanceof RfTemplateStruct 
						&& "reg_c".equals(enclosingBaseStruct.getName())
						&& ("offset".equals(name) 
							|| "reset_mask".equals(name) 
							|| "reset_val".equals(name) 
							|| "access".equals(name)) ;
							
					// Internal and static fields are exempt too, so a STATIC_CONST field never
					// triggers the error here.
					if (!isAllowedUserRequestedFields && !isInternal() && !isStatic()) {
						// report semantic error
						project.addSemanticError(
								1,
								"ILLEGAL_DECLARATION: ''{0}'' {1} is not allowed under ''{2}'' {3} type", 
								null, 
								startOffset, endOffset, null, startLine, parserPath, 
								name, fieldKind, enclosingName, "pure component"
								);
					}
				}
				// Leaving here keeps fields in these structs out of the action-handle rule further
				// down.
				return;
			} else if (this instanceof RfIteratorField || this instanceof RfIndexField || enclosingScope.isComponent() || isRef()) {
				// iterator and index variables, fields declared in components and references are allowed
			} else {
				// check if it is a component reference
				int startOffset = currentLayer.getStartOffset();
				// Outside component scopes, a field whose type, or whose element type after one
				// collection level is stripped, is a component struct is reported; references are
				// exempt, so a ref to a component passes.
				int endOffset = startOffset + name.length();
				int startLine = currentLayer.getStartLine();
				ParserPath parserPath = currentLayer.getParserPath();
				
				RfNamedElement associateType = SemanticUtils.unwrap(getAssociatedType(), true, true);
				if (associateType instanceof RfCollectionType) {
					associateType = ((RfCollectionType) associateType).getAssociatedType();
				}
				
				if (associateType instanceof RfStruct && ((RfStruct)associateType).isComponent()) {
					// report semantic error
					project.addSemanticError(
							1,
							"ILLEGAL_DECLARATION: ''{0}'' {1} is not allowed under ''{2}'' {3} type", 
							null, 
							startOffset, endOffset, null, startLine, parserPath, 
							name, "component instance", enclosingName, enclosingScope.getKindName()
							);
				}
			}
			
			// This rule runs after the component rule whatever its outcome, so one field can
			// collect two errors.
			if (this instanceof RfIteratorField || this instanceof RfIndexField // index variable is accessible everywhere
				|| enclosingScope.isAction(true) || isRef()) {
				// fields are allowed in actions
			} else {
				// check for action handle fields in allowed contexts
				int startOffset = currentLayer.getStartOffset();
				int endOffset = startOffset + name.length();
				int startLine = currentLayer.getStartLine();
				ParserPath parserPath = currentLayer.getParserPath();
				
				// Only struct scopes and blocks whose kind is not ACTIVITY are checked; any other
				// scope accepts action-handle fields without an error.
				if (
						enclosingScope instanceof RfStruct
						|| enclosingScope instanceof RfBlock && ((RfBlock)enclosingScope).getBlockKind() != BlockKind.ACTIVITY
					) {
					
					// An anonymous scope is named as anonymous block in the message instead of by
					// its own name.
					if (enclosingScope.isAnonymous()) {
						enclosingName = "anonymous block";
					}
					RfNamedElement associateType = SemanticUtils.unwrap(getAssociatedType(), true, true);
					if (associateType instanceof RfCollectionType) {
						associateType = ((RfCollectionType) associateType).getAssociatedType();
					}
					
					if (associateType instanceof RfStruct && ((RfStruct)associateType).isAction(true)) {
						// report semantic error
						project.addSemanticError(
								1,
								"ILLEGAL_DECLARATION: ''{0}'' {1} is not allowed under ''{2}'' {3} type", 
								null, 
								startOffset, endOffset, null, startLine, parserPath, 
								name, "action handle", enclosingName, enclosingScope.getKindName()
								);
					}
				}
			}
		}
	}
	
	/**
	 * Each access query compares the access kind, which setAccessKind keeps non-null with PUBLIC
	 * as the fallback, so a field never given an access kind reads as public.
	 */
	@Override
	public boolean isPublic() {
		if (accessKind == AccessKind.PUBLIC) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isProtected() {
		if (accessKind == AccessKind.PROTECTED) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isPrivate() {
		if (accessKind == AccessKind.PRIVATE) {
			return true;
		}
		return false;
	}

	/** @return true if this is a method parameter. */	
	public boolean isArgument() {
		// A VARIADIC_PARAM field is not counted here, because it has its own modifier value.
		if (fieldModifier == FieldModifier.METHOD_PARAM) {
			return true;
		}
		return false;
	}

	/** @return a human readable signature describing this element */
	@Override
	public String getSignature() {
		// A null initial value text is dropped, and any other text gets an equals-sign prefix;
		// only the const, method parameter, variadic, function variable and plain field forms
		// append it.
		String initialValue = getInitialValue(false);
		if (initialValue == null) {
			initialValue = "";
		} else {
			initialValue = " = " + initialValue;
		}
		String associatedTypeName = getAssociatedTypeName();
		String associatedTypeArrayDim = getAssociatedTypeArrayDim();
		// The array dimension is kept only when it starts with a bracket, so "[4]" survives and
		// any other text is dropped.
		if (!associatedTypeArrayDim.startsWith("[")) {
			associatedTypeArrayDim = "";
		}
		
		// For example, a RAND field named x with dimension "[4]" and type name bit yields "field
		// rand x[4] : bit".
		switch (fieldModifier) {
			case RAND:
				return "field rand " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
			case INPUT:
				return "field input " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
			case OUTPUT:
				return "field output " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
			case LOCK:
				return "field lock " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
			case SHARE:
				return "field share " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
			case ACTION:
				return "field action " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
			case POOL:
				return "field pool " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
			case COVERGROUP_PORT:
				return "covergroup argument " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
				
			case COVERGROUP_INLINE:
				return "covergroup inline instance " + getName();

			case COVERPOINT:
				return "coverpoint " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
				
			case COVERCROSS:
				return "covercross " + getName() + associatedTypeArrayDim;
				
			case CONST:
			case STATIC_CONST:
				return "field static const " + getName() + associatedTypeArrayDim + " : " + associatedTypeName + initialValue;
			case SYMBOL_PARAM:
				return "symbol parameter " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
				
			case METHOD_PARAM:
				// Output is tested before inout, and every other case reads as input, including a
				// parameter with no data type.
				String direction = isOutput() ? "output " : (isInout() ? "inout " : "input ");
				return "function parameter " + direction + getName() + associatedTypeArrayDim + " : " + associatedTypeName + initialValue;
				
			case VARIADIC_PARAM:
				// A variadic parameter puts " ... " between its name and its dimension, unlike
				// every other form.
				return "function parameter " + getName() + " ... " + associatedTypeArrayDim + " : " + associatedTypeName + initialValue;
				
			case ACTION_HANDLE:
				return "action handle " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
				
			case INDEX:
				return "index variable " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
				
			case ITERATOR:
				return "iterator variable " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
				
			// Modifiers without a case are classified in this order: inside a method, then
			// action-handle type, then component instance, then plain field. isActionHandle may
			// set the modifier to ACTION_HANDLE as a side effect.
			default:
				if (isFunctionVariable()) {
					return "variable " + getName() + associatedTypeArrayDim + " : " + associatedTypeName + initialValue;
				} else if (isActionHandle()) {
					return "action handle " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
				} else if (isInstance()) {
					return "component instance " + getName() + associatedTypeArrayDim + " : " + associatedTypeName;
				} else {
					return "field " + getName() + associatedTypeArrayDim + " : " + associatedTypeName + initialValue;
				}
		}
	}
	
	/** 
	 * @param forceComputeEnumValue currently unused
	 * @return the initial value text of the field's data type, or an empty string if there is no data type */
	public String getInitialValue(boolean forceComputeEnumValue) {
		DataType dataType = getDataType();
		return dataType == null ? "" : dataType.getInitialValueText();
	}

	/**
	 * True when getEnclosingScope finds an RfMethod; getSignature consults it only for modifiers
	 * that have no case of their own.
	 */
	private boolean isFunctionVariable() {
		RfMethod enclosingMethod = getEnclosingScope(RfMethod.class);
		if (enclosingMethod != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isLock() {
		if (fieldModifier == FieldModifier.LOCK) {
			return true;
		}
		return false;
	}

	public boolean isShare() {
		if (fieldModifier == FieldModifier.SHARE) {
			return true;
		}
		return false;
	}

	public boolean isCovercross() {
		if (fieldModifier == FieldModifier.COVERCROSS) {
			return true;
		}
		return false;
	}

	public boolean isCoverpoint() {
		if (fieldModifier == FieldModifier.COVERPOINT) {
			return true;
		}
		return false;
	}
	
	/**
	 * Constant false in this class, like isBuffer, isTypeParameter, isParameterNoDataType,
	 * isParameter, isEnumElement and isPhysicalUnit.
	 */
	public boolean isLinkage() {
		return false;
	}

	public boolean isBuffer() {
		return false;
	}

	/**
	 * A method parameter is judged by its data type's direction value, and one with no data type
	 * counts as input; an INPUT port is always input.
	 */
	public boolean isInput() {
		if (fieldModifier == FieldModifier.METHOD_PARAM) {
			// check data type
			DataType dataType = getDataType();
			return dataType == null ? true : dataType.getDirection() == 1;
		} else if (fieldModifier == FieldModifier.INPUT) {
			return true;
		}
		
		return false;
	}

	/** @return true if the direction is inout. */
	public boolean isInout() {
		// Only method parameters can be inout, and without a data type the answer is false, unlike
		// isInput.
		if (fieldModifier == FieldModifier.METHOD_PARAM) {
			DataType dataType = getDataType();
			return dataType == null ? false : dataType.getDirection() == 2;
		} else {
			return false;
		}
	}

	/** @return true if the direction is output. */
	public boolean isOutput() {
		// A method parameter is judged by its data type's direction value; an OUTPUT port is
		// always output.
		if (fieldModifier == FieldModifier.METHOD_PARAM) {
			DataType dataType = getDataType();
			return dataType == null ? false : dataType.getDirection() == 3;
		} else if (fieldModifier == FieldModifier.OUTPUT) {
			return true;
		}
		
		return false;
	}

	/**
	 * Without a data type the field is never a reference.
	 */
	public boolean isRef() {
		DataType dataType = getDataType();
		if (dataType != null && dataType.isRef()) {
			return true;
		}
		return false;
	}

	/**
	 * Input, output, lock and share modifiers count as ports, while pools and action fields do
	 * not.
	 */
	public boolean isPort() {
		if (fieldModifier == FieldModifier.INPUT || fieldModifier == FieldModifier.OUTPUT || 
				fieldModifier == FieldModifier.LOCK || fieldModifier == FieldModifier.SHARE) {
			return true;
		}
		return false;
	}

	public boolean isTypeParameter() {
		return false;
	}

	public boolean isParameterNoDataType() {
		return false;
	}

	public FieldModifier getFieldModifier() {
		return fieldModifier;
	}

	/**
	 * Constant -1 in this class, as is getInterfaceKind.
	 */
	public int getFieldKind() {
		return -1;
	}

	public int getInterfaceKind() {
		return -1;
	}
	
	@Override
	public String getContextType() {
		return "ro.evvono.pssdt.templates.contextType.unknown";
	}
	
	/**
	 * The icon follows the modifier; pools and unmatched modifiers inspect the base struct's kind
	 * and fall back on the plain field icon.
	 */
	@Override
	public Image getImage() {
		switch (fieldModifier) {
		case RAND:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
		case INPUT:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INPUT_PORT);
		case OUTPUT:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_OUTPUT_PORT);
		case LOCK:
			return DVTImages.imageCache.getImage(DVTImages.PSS_LOCK_RESOURCE);
		case SHARE:
			return DVTImages.imageCache.getImage(DVTImages.PSS_SHARE_RESOURCE);
		case ACTION:
			return DVTImages.imageCache.getImage(DVTImages.PSS_ACTIVITY_DATA_FIELD);
		case POOL:
			// The pool's base type is read without unwrapping, unlike in the default branch.
			RfNamedElement associatedBaseType = getAssociatedBaseType();
			if (associatedBaseType instanceof RfStruct) {
				RfStruct rfStruct = (RfStruct)associatedBaseType;
				if (StructKind.BUFFER == rfStruct.getStructKind()) {
					return DVTImages.imageCache.getImage(DVTImages.PSS_POOL_OF_BUFFER);
				} else if (StructKind.STATE == rfStruct.getStructKind()) {
					return DVTImages.imageCache.getImage(DVTImages.PSS_POOL_OF_STATE);
				} else if (StructKind.STREAM == rfStruct.getStructKind()) {
					return DVTImages.imageCache.getImage(DVTImages.PSS_POOL_OF_STREAM);
				} else if (StructKind.RESOURCE == rfStruct.getStructKind()) {
					return DVTImages.imageCache.getImage(DVTImages.PSS_POOL_OF_RESOURCE);
				}
			}
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
		case COVERGROUP_PORT:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARGUMENT);
		case COVERGROUP_INLINE:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVER_IMMEDIATE);
		case COVERPOINT:
			return DVTImages.imageCache.getImage(DVTImages.COVER_ITEM);
		case COVERCROSS:
			return DVTImages.imageCache.getImage(DVTImages.COVER_CROSS);
		case SYMBOL_PARAM:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARGUMENT);
		case METHOD_PARAM:
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARGUMENT);
		case ACTION_HANDLE:
			return DVTImages.imageCache.getImage(DVTImages.PSS_ACTION_HANDLE_FIELD);
		default:
			// This reuses the variable declared in the POOL case, which is legal because all cases
			// share the switch block's scope. Here the type is unwrapped before its struct kind is
			// read.
			associatedBaseType = getAssociatedBaseType();
			associatedBaseType = SemanticUtils.unwrap(associatedBaseType, true, true);
			if (associatedBaseType instanceof RfStruct) {
				RfStruct rfStruct = (RfStruct)associatedBaseType;
				if (StructKind.COMPONENT == rfStruct.getStructKind()) {
					return DVTImages.imageCache.getImage(DVTImages.PSS_COMPONENT_INSTANCE);
				} else if (StructKind.ACTION == rfStruct.getStructKind() || StructKind.ACTION_ABSTRACT == rfStruct.getStructKind()) {
					return DVTImages.imageCache.getImage(DVTImages.PSS_ACTION_HANDLE_FIELD);
				}
			}
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
		}
	}

	@Override
	public void deepClean() {
		super.deepClean();
	}	

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		// The message text puts the name in slot 0, a line number in slot 1 and a location in slot
		// 2.
		return "DUPLICATE_FIELD: Duplicate attribute ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	}	

	public boolean isParameter() {
		return false;
	}

	public boolean isEnumElement() {
		return false;
	}

	public boolean isPhysicalUnit() {
		return false;
	}
	
	/** Changes the field modifier. */
	public void setFieldModifier(FieldModifier fieldModifier) {
		// Null becomes NONE, so the switches in getSignature and getImage never receive a null
		// modifier.
		this.fieldModifier = fieldModifier == null ? FieldModifier.NONE : fieldModifier;
	}
	
	public void setAccessKind(AccessKind accessKind) {
		// Null becomes PUBLIC, the same as the default.
		this.accessKind = accessKind == null ? AccessKind.PUBLIC : accessKind;
	}
	
	public boolean isInstance() {
		// A reference is never an instance, even when it refers to a component.
		if (isRef()) {
			return false;
		}
		
		RfNamedElement associatedType = getAssociatedType();
		associatedType = SemanticUtils.unwrap(associatedType, true, true);
		// walk through nested arrays, up to a bounded depth
		for (int i = 0; i < 20; i++) {
			if (associatedType instanceof RfCollectionType) {
				if (((RfCollectionType) associatedType).getCollectionKind() != DataType.CollectionKind.ARRAY) {
					return false;
				}
				associatedType = ((RfCollectionType) associatedType).getAssociatedType();
				associatedType = SemanticUtils.unwrap(associatedType, true, true);
			} else {
				break;
			}
		}
		
		if (associatedType instanceof RfStruct) {
			if (((RfStruct) associatedType).getStructKind() == StructKind.COMPONENT) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isActionHandle() {
		// An explicit ACTION_HANDLE modifier answers at once; the predefined field named this is
		// excluded before its type is looked at.
		if (fieldModifier == FieldModifier.ACTION_HANDLE) {
			return true;
		}
		
		if (this instanceof RfPredefinedField && "this".equals(getName())) {
			return false;
		}
		
		RfNamedElement associatedType = getAssociatedType();
		// Only the outer collection kind is tested: a non-array collection of actions is not a
		// handle.
		if (associatedType instanceof RfCollectionType) {
			if (((RfCollectionType) associatedType).getCollectionKind() != DataType.CollectionKind.ARRAY) {
				return false;
			}
		}
		
		// A match overwrites whatever modifier was set with ACTION_HANDLE. For example, a RAND
		// field of action type reports isRand as false after this call.
		RfNamedElement associatedBaseType = getAssociatedBaseType();
		associatedBaseType = SemanticUtils.unwrap(associatedBaseType, true, true);
		if (associatedBaseType instanceof RfStruct) {
			if (((RfStruct) associatedBaseType).getStructKind() == StructKind.ACTION 
					|| ((RfStruct) associatedBaseType).getStructKind() == StructKind.ACTION_ABSTRACT) {
				fieldModifier = FieldModifier.ACTION_HANDLE;
				return true;
			}
		}
		return false;
	}	
	
	
	public int getPoolSize() {
		// Without a data type, an internal error is printed and 1 is returned.
		DataType dataType = getDataType();
		if (dataType == null) {
			ScenarioUtils.print("*** Error: Internal error GPS_1");
			return 1;
		}
		int arrayDimAsInteger = dataType.getArrayDimAsInteger();
		// The array dimension as an integer is used when positive, so pool x[4] has size 4, and a
		// zero or negative value gives 1.
		return arrayDimAsInteger > 0 ? arrayDimAsInteger : 1;
	}

	public boolean isSymbolParam() {
		if (fieldModifier == FieldModifier.SYMBOL_PARAM) {
			return true;
		}
		return false;
	}
	
	/** @return true if this field is a structs method parameter. */
	public boolean isMethodParam() {
		if (fieldModifier == FieldModifier.METHOD_PARAM) {
			return true;
		}
		return false;
	}
	
	public boolean isPool() {
		if (fieldModifier == FieldModifier.POOL) {
			return true;
		}
		return false;
	}

	public boolean isIndex() {
		return false;
	}

	public boolean isIterator() {
		return false;
	}

	public static class RfIndexField extends RfField {
		/**
		 * Index variables report isIndex as true, and the semantic checks exempt them from the
		 * component and action-handle rules.
		 */
		public RfIndexField(String name, DataType dataType) {
			super(name, dataType);
		}

		@Override
		public boolean isIndex() {
			return true;
		}
	}
	
	public static class RfIteratorField extends RfField {
		/**
		 * Iterator variables report isIterator as true and get the same exemptions as index
		 * variables.
		 */
		public RfIteratorField(String name, DataType dataType) {
			super(name, dataType);
		}

		@Override
		public boolean isIterator() {
			return true;
		}
	}

	@Override
	public boolean isRand() {
		// Coverpoints, covercrosses and covergroup ports count as random, along with RAND and
		// RAND_ACTION.
		if (fieldModifier == FieldModifier.RAND || fieldModifier == FieldModifier.RAND_ACTION
				 || fieldModifier == FieldModifier.COVERPOINT
				 || fieldModifier == FieldModifier.COVERCROSS 
				 || fieldModifier == FieldModifier.COVERGROUP_PORT) {
			return true;
		}
		return false;
	}
	
	public boolean isActionQualified() {
		// RAND_ACTION is both random and action qualified.
		if (fieldModifier == FieldModifier.RAND_ACTION) {
			return true;
		}
		return false;
	}
	
	public boolean isConstant() {
		// Both const kinds count as constant, but only STATIC_CONST, or CONST directly enclosed by
		// a package, is static.
		if (fieldModifier == FieldModifier.CONST || fieldModifier == FieldModifier.STATIC_CONST) {
			return true;
		}
		return false;
	}

	/** Saves whether the field is a runtime field. */
	public void setIsRuntime(boolean isRuntime) {
		this.isRuntime = isRuntime;
	}
	
	/**
	 * The flag is false unless setIsRuntime has set it.
	 */
	public boolean isRuntime() {
		return isRuntime;
	}

	/** Checks if is a list. */
	public boolean isList() {
		// The data type's container kind decides this, not the associated type, and a field
		// without a data type is not a list.
		DataType dataType = getDataType();
		if (dataType != null && dataType.getContainerKind() == DataType.CollectionKind.LIST) {
			return true;
		} else {
			return false;
		}
	}

	/** @return true if the field is static. Currently const fields declared in packages are considered static. */
	@Override
	public boolean isStatic() {
		if (fieldModifier == FieldModifier.STATIC_CONST || (fieldModifier == FieldModifier.CONST && getEnclosingScope() instanceof RfPackage)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int sizeof() {
		// A predefined enum type is checked first and has the fixed size 32. Collections, aliases
		// and structs delegate to the type's own sizeof. Any other type uses the data type's bit
		// count, and with no data type the call throws UnsupportedOperationException.
		RfNamedElement assocType = getAssociatedType();
		if (assocType instanceof RfPredefinedEnumType) {
			return 32;
		}
		if (assocType instanceof RfCollectionType) {
			return assocType.sizeof();
		}
		if (assocType instanceof RfTypeAlias) {
			return assocType.sizeof();
		}
		if (assocType instanceof RfStruct) {
			return assocType.sizeof();
		}
		
		DataType dataType = getDataType();
		if (dataType == null) {
			throw new UnsupportedOperationException();
		}
		return dataType.nofBits();
	}
	
	/** @return true if this is a variadic method parameter. */
	public boolean isVariadic() {
		// A variadic parameter is neither isMethodParam nor isArgument, because it has its own
		// modifier value.
		if (getFieldModifier() == FieldModifier.VARIADIC_PARAM) {
			return true;
		} else {
			return false;
		}
	}

	/** @return true for the non-standard reg_c fields of the address/register package. */
	@Override
	public boolean isNonStandard() {
		// Three of the four reg_c names exempted in the semantic checks count here, but access
		// does not. The struct name comes from SemanticUtils rather than from the template-struct
		// test used there.
		if (isAddrRegPkgMember()) {
			String structName = SemanticUtils.getStructName(getEnclosingScope());
			if ("offset".equals(getName()) && "reg_c".equals(structName)) {
				return true;
			}
			if ("reset_val".equals(getName()) && "reg_c".equals(structName)) {
				return true;
			}
			if ("reset_mask".equals(getName()) && "reg_c".equals(structName)) {
				return true;
			}
		}
		return false;
	}

}
