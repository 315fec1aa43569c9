/*
 * Named placeholder element that remembers the scalar type passed when it was built and prefixes
 * its signature with "[dummy] ", so name X reads "[dummy] X".
 */
package ro.evvono.vhdldt.model.reflection;

public class RfDummyPredefinedAttribute extends RfDummyElement {
	private static final long serialVersionUID = 1L;
	private RfScalarType parentEnumType;

	public RfDummyPredefinedAttribute(String name, RfScalarType parentEnumType) {
		super(name);
		this.parentEnumType = parentEnumType;
	}

	@Override
	public String getSignature() {
		return "[dummy] " + getName();
	}

   public RfScalarType getParentEnumType() {
      return parentEnumType;
   }


}
