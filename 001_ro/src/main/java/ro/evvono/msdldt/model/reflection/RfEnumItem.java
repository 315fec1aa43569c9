/*
 * Models one enumeration item as a field whose parent scope is its enum type, specialising the
 * signature, image, duplicate message and associated element for enum items.
 */
package ro.evvono.msdldt.model.reflection;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.ui.DVTImages;

public class RfEnumItem extends RfField {

	public RfEnumItem(String name, DataType type) {
		super(name, type);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return (RfEnumItem) super.clone();
	}

	@Override
	public String getSignature() {
		// For item A in enum E with initial value 1, this yields "enum item A : E = 1".
		return new StringBuilder("enum item ").append(getName()).append(" : ").append(getParentScope().getName())
				.append(" = ").append(getInitialValue(false)).toString();
	}

	@Override
	public String getDuplicateMessage() {
		// The doubled quotes print single quotes. {0} receives the name, {1} the line number,
		// formatted without grouping separators, and {2} the location.
		return "DUPLICATE_ENUM: Duplicate enum item ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_ENUM_ITEM);
	}
	
	@Override
	public RfNamedElement getAssociatedElement() {
		return getParentScope();
	}

	/**
	 * Falls back to an int DataType when none is set, creating a new instance on each such call.
	 */
	@Override
	public DataType getType() {
		DataType t = super.getType();
		if (t == null) {
			t = new DataType("int");
		}
		return t;
	}

	@Override
	public RfNamedElement getAssociatedType() {
		return getAssociatedElement();
	}
	
	@Override
	public IDataType getDataType() {
		return getType();
	}

}
