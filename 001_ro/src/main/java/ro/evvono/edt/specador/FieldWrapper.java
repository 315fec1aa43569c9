/*
 * Exposes a reflected field's type name, qualifier marks and link strings, built on the inherited
 * getRefLink and getDeterminant helpers, and keeps the field itself for these queries.
 */
package ro.evvono.edt.specador;

import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.edt.base.model.reflection.RfField;

public class FieldWrapper extends Wrapper {
	
	private RfField field;

	public FieldWrapper(SpecadorModel model, RfField field) {
		super(model, field);
		this.field = field;
	}
	
	public String getAssociatedTypeName(){
		return field.getSignatureTypeName();
	}

	public String getLinkToRefType() {
		return getRefLink(field.getAssociatedBaseType());
	}

	/**
	 * Builds a prefix from two flags: "!" when the field is not generated and "%" when it is
	 * physical, plus a trailing space if either was added. A physical, non-generated field gives
	 * "!% " and a generated, non-physical one gives "".
	 */
	public String getQualifiers() {
		StringBuilder sb = new StringBuilder();
		if(!field.isGenerated())
			sb.append("!");
		if(field.isPhysical())
			sb.append("%");
		if(sb.length() != 0)
			sb.append(" ");
		
		return sb.toString();
	}

	/**
	 * Removes the parent struct's name from the determinant and trims the rest. For example, "red
	 * packet" with parent "packet" gives "red-" followed by the parent link. An empty remainder or
	 * an empty parent link gives "".
	 */
	public String getLinkToSubtype() {
		String type = getDeterminant().replace(field.getParentStruct().getName(), "").trim();
		if(type.isEmpty())
			return "";
		if(getRefLink(field.getParentStruct()).isEmpty())
			return "";
		return type.replace(" ", "-") + "-" + getRefLink(field.getParentStruct());
	}

 
}
