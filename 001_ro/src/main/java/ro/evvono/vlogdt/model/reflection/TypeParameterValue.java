/*
 * Holds the value bound to a user-defined type parameter: the element that names the actual type
 * and the DataType it resolves to. The factory of decides whether a binding is fixed, which
 * returns this class, or must go through DependentTypeParameterValue, which also receives the
 * forced flag. Identity is keyed on the named element when there is one, and on the data type only
 * when the element is null; equals, xEquals and hashCode all follow that rule. The four-argument
 * toString picks a display name from the element's kind and falls back to the data type.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedDesign;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * This class represents the value of a user-defined type parameter, which is defined by the referenced actual type.
 * 
 */
public class TypeParameterValue implements IParameterValue {

	/**
	 * Sentinel with neither element nor data type; it equals any other plain TypeParameterValue
	 * whose two fields are null, and its toString yields an empty string.
	 */
	public static final TypeParameterValue UNDEFINED = new TypeParameterValue(null, null);

	public static TypeParameterValue of(IRfNamedElement namedElement, DataType actualDataType, boolean isForced) {

		// A plain value is built only when the call is not forced and the element is non-null, is
		// not a specialized design that depends on a type or non-type parameter, and is not a
		// field marked as a type parameter. Every other case, including a null element, yields a
		// DependentTypeParameterValue.
		if (!isForced) {
			if (namedElement != null
					&& ((!(namedElement instanceof IRfSpecializedDesign) || !((IRfSpecializedDesign) namedElement)
							.isTypeParameterDependent() && !((IRfSpecializedDesign) namedElement).isNonTypeParameterDependent()) && (!(namedElement instanceof RfField) || !((RfField) namedElement)
							.isTypeParameter()))) {
				return new TypeParameterValue(namedElement, actualDataType);
			}
		}

		return new DependentTypeParameterValue(namedElement, actualDataType, isForced);
	}

	protected IRfNamedElement namedElement;
	private DataType actualDataType;


	/**
	 * Protected: outside the package and subclasses, instances come only from of, UNDEFINED or the
	 * copy constructor.
	 */
	protected TypeParameterValue(IRfNamedElement namedElement, DataType actualDataType) {

		this.namedElement = namedElement;
		this.actualDataType = actualDataType;
	}

	/**
	 * Copies both references, so the copy shares the element and data type objects with its
	 * source.
	 */
	public TypeParameterValue(TypeParameterValue typeParameterValue) {

		this.namedElement = typeParameterValue.namedElement;
		this.actualDataType = typeParameterValue.actualDataType;
	}

	@Override
	public boolean isTypeParameterValue() {

		return true;
	}

	/**
	 * Both dependency checks report false here, since of sends parameter-dependent elements to the
	 * dependent subclass.
	 */
	@Override
	public boolean dependsOnTypeParameter() {

		return false;
	}

	@Override
	public boolean dependsOnNonTypeParameter() {

		return false;
	}

	@Override
	public DataType getActualDataType() {

		return actualDataType;
	}

	@Override
	public IRfNamedElement getNamedElement() {

		return namedElement;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class match means a plain value never equals a DependentTypeParameterValue
		// here, unlike in xEquals.
		if (getClass() != obj.getClass())
			return false;

		TypeParameterValue other = (TypeParameterValue) obj;
		// When an element is present, only the element is compared; actualDataType decides only
		// when both elements are null. For example, two values naming the same element but
		// carrying different data types are equal.
		if (this.namedElement == null) {
			if (other.namedElement != null)
				return false;
			else {
				if (this.actualDataType == null) {
					if (other.actualDataType != null)
						return false;
				} else if (!this.actualDataType.equals(other.actualDataType))
					return false;
			}
		} else if (!this.namedElement.equals(other.namedElement))
			return false;

		return true;
	}

	@Override
	public boolean xEquals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;

		// instanceof lets a plain value match a subclass instance with the same element, or the
		// same data type when there is no element, which equals refuses.
		if (!(obj instanceof TypeParameterValue))
			return false;

		TypeParameterValue other = (TypeParameterValue) obj;
		if (this.namedElement == null) {
			if (other.namedElement != null)
				return false;
			else {
				if (this.actualDataType == null) {
					if (other.actualDataType != null)
						return false;
				} else if (!this.actualDataType.equals(other.actualDataType))
					return false;
			}
		} else if (!this.namedElement.equals(other.namedElement))
			return false;

		return true;
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		// Hashes the same field that equals compares, using the data type only when the element is
		// null, so equal values share a hash.
		if (namedElement == null)
			result = prime * result + ((actualDataType == null) ? 0 : actualDataType.hashCode());
		else
			result = prime * result + ((namedElement == null) ? 0 : namedElement.hashCode());
		return result;
	}

	@Override
	public String toString(RfParamElement.TypeNameUse typeNameUse, boolean diagramUse, BitVectorContext context,
			int radixToUse) {

		// context and radixToUse are not read. The name comes from the element's kind, checked in
		// this order, and a struct without an alias name falls back to the data type's plain type
		// name.
		if (namedElement instanceof RfAssociatedType)
			return ((RfAssociatedType) namedElement).getAssociatedTypeName(typeNameUse, diagramUse);
		else if (namedElement instanceof RfParamElement)
			return ((RfParamElement) namedElement).getTypeName(typeNameUse, diagramUse);
		else if (namedElement instanceof RfStruct)
			return ((RfStruct) namedElement).getAliasName() != null ? ((RfStruct) namedElement).getAliasName()
					: actualDataType.getTypeName(null, null);
		else if (namedElement != null)
			return namedElement.getName();
		else if (actualDataType != null)
			return actualDataType.getTypeNameWithParamAssignments();
		else
			return "";
	}

	@Override
	public String toString() {

		// Uses full parameter lists and non-diagram naming through the two-argument overload.
		return toString(RfParamElement.TypeNameUse.FULL_PARAMS, false);
	}
}
