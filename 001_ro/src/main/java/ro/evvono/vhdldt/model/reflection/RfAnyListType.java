package ro.evvono.vhdldt.model.reflection;

import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;

public class RfAnyListType extends RfListType {

	private static final long serialVersionUID = 1L;

	private boolean oneDimensional;
	private String actualLiteral;
	private RfNamedElement scope;

	/**
	 * Create new instance of any list single dimension
	 * 
	 * @param name 	RfList type name
	 * @param parentKind 	RfList type kind
	 * @param type 	RfList type data type
	 * @param elemType 	RfList type elementType
	 * @param oneDimensional 	if list is one dimensional
	 */
	public RfAnyListType(String name, TypeKind parentKind, DataType type,
			IRfNamedElement elemType, boolean oneDimensional) {
		super(name, parentKind, type);
		// The element type is kept in transientType, the same slot the other constructor fills
		// through super.
		this.transientType = elemType;
		this.oneDimensional = oneDimensional;
	}
	
	/**
	 * Create new instance of literal list with element of specified data type
	 * 
	 * @param name 			RfList type name
	 * @param transientType 	RfList type elementType
	 * @param oneDimensional 	if list is one dimensional
	 * @param actualLiteral 	RfList type implicit data
	 * @param enclosingScope 	RfList type enclosing scope
	 */
	public RfAnyListType(String name, IRfNamedElement transientType, boolean oneDimensional,
			String actualLiteral, RfNamedElement enclosingScope) {
		// Literal lists are always array kind with no DataType; the enclosing scope is kept for
		// project lookup and enum resolution.
		super(name, TypeKind.IS_ARRAY, null, transientType);
		this.oneDimensional = oneDimensional;
		this.actualLiteral = actualLiteral;
		this.scope = enclosingScope;
	}

	@Override
	public RfProject getRfProject() {
		// Resolve the project through the literal's scope when one was given.
		return scope != null ? scope.getRfProject() : super.getRfProject(); 
	}
	
	@Override
	public boolean isOneDimensional() {
		return oneDimensional;
	}


	/**
	 * Checks if the list is compatible with the enumerates of a given type
	 * Able to differentiate between enum values and type'value (ambiguous) 
	 * 
	 * @param type scalar type whose enumerates are checked
	 * @return true if compatible
	 */
	public boolean checkWithContext(RfScalarType type) {
		// An empty or absent literal places no demand on the type, so it is compatible with any.
		if(actualLiteral == null || actualLiteral.isEmpty()) {
			return true;
		}
		Map<String, RfEnum> enumNames = type.getEnumNames();
		
		if (enumNames == null || enumNames.isEmpty()) { // nonsense check
			return true; 
		}
		int len = actualLiteral.length();
		for (int i = 0; i < len; ++i) {
			// Each character becomes a quoted character literal, for example 'a' in "ab" becomes
			// "'a'", to match the enum name keys.
			String charLiteral = "\'" + actualLiteral.charAt(i) + "\'";
			if(enumNames.containsKey(charLiteral)) {
				// Only the first character is checked for ambiguity against enumerates from other
				// types reachable from scope; later characters only need to exist in this type.
				if (i == 0) { // for the first char also check enums of another types
					boolean ok = false;
					for (IRfNamedElement ref : STransformer.INSTANCE.checkImplicitEnumValue(charLiteral, scope, false)) { // get defs for this name
						if (ref instanceof RfEnum) {                    
							if(type.equals(((RfEnum)ref).getParentEnumType())) {
								ok = true;
								break; // one definition for this enum is enough
							}
						}
					}
					if(!ok) {
						return false; // no def for this enumerate that references this type
					}
				}
			} else {
				// One character that is not an enumerate of this type rejects the whole literal.
				return false; // no def for this enum on this type, so this type is not interesting
			}
		}
		return true;
	}


}
