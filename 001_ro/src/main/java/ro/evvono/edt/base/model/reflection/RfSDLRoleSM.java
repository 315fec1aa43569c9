/*
 * Models a "role" struct member. Its signature has the form "role Struct.member". The declaring
 * struct layer's name comes from its RfSDLRoleSMLayer declaration. Every type-related override
 * reports no associated type, and the determinant is read from the member's own full name.
 */
package ro.evvono.edt.base.model.reflection;

public class RfSDLRoleSM extends RfStructMember {

	public RfSDLRoleSM(RfProject pProject, RfStruct parentStruct,
			FullName pFullName) {
		super(pProject, pFullName, parentStruct);
	}

	@Override
	int getMemberKind() {
		return 8;
	}

	@Override
	public String getSignature() {
		// Passes a null modifier; the one-argument form ignores the modifier anyway.
		return getSignature(null);
	}

	@Override
	public String getSignature(String pModifier) {
		// For a parent struct "agent" and a member "r" the result is "role agent.r".
		StringBuilder sb = new StringBuilder("role");
		sb.append(" ").append(getParentStruct().getName()).append(".")
				.append(getName());
		return sb.toString();
	}

	@Override
	public String getDefStructLayerName() {
		// Only a declaration that is an RfSDLRoleSMLayer supplies a name; a null or other
		// declaration gives the empty string.
		RfDefElement defEl = getDeclaration(false);
		if (defEl != null) {
			if (defEl instanceof RfSDLRoleSMLayer) {
				return ((RfSDLRoleSMLayer) defEl).getDefStructLayerName();
			}
		}
		return "";
	}

	@Override
	public boolean isLocalPredefined() {
		return false;
	}

	@Override
	public int getAssociatedTypeKind() {
		return 0;
	}

	@Override
	public String getAssociatedTypeName() {
		return "";
	}

	/**
	 * Does nothing, because this member carries no associated type to store.
	 */
	@Override
	public void setAssociatedType(RfModule pModule, WrapperType pWrapper) {
	}

	@Override
	public int getAssociatedTypeList() {
		return 0;
	}

	@Override
	public String getAssociatedTypeListKey() {
		return null;
	};

	@Override
	public String getAssociatedFullTypeName() {
		return null;
	}

	@Override
	public Determinant getAssociatedTypeDeterminant() {
		// Taken from the member's full name, since there is no associated type to ask.
		return getFullName().getDeterminant();
	}

}
