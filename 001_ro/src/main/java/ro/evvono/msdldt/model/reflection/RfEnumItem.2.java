package ro.evvono.msdldt.model.reflection;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Enum literal modelled as a field whose parent is always taken to be its enum type.
 */
public class RfEnumItem extends RfField {

	public RfEnumItem(final String name, final DataType dataType) {
		super(name, dataType);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		RfEnumItem newDef = null;
		newDef = (RfEnumItem) super.clone();
		return newDef;
	}

	/**
	 * Produces e.g. "enum item RED : color = 2"; assumes a parent is set, otherwise getName on it
	 * throws.
	 */
	@Override
	public String getSignature() {
		final StringBuilder builder = new StringBuilder();
		builder.append("enum item ");
		builder.append(this.getName());
		builder.append(" : ");
		final RfNamedElement enumType = this.getParent();
		builder.append(enumType.getName());
		builder.append(" = ");
		builder.append(this.getInitialValue(false));
		return builder.toString();
	}

	@Override
	public String getDuplicateMessage() {
		// Placeholders: {0} item name, {1} line formatted without grouping, {2} location.
		return "DUPLICATE_ENUM: Duplicate enum item ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_ENUM_ITEM);
	}

	@Override
	public RfNamedElement getEnumType() {
		return this.getParent();
	}

	/**
	 * An item with no declared type is reported as int, so callers never get null here; a new
	 * DataType is built on each such call.
	 */
	@Override
	public DataType getDeclaredType() {
		// By default the enumeration type is int
		DataType type = super.getDeclaredType();
		if (null == type) {
			type = new DataType("int");
		}
		return type;
	}

	@Override
	public IRfNamedElement getAssociatedType() {
		return this.getEnumType();
	}

	@Override
	public IDataType getDataType() {
		return this.getDeclaredType();
	}
}
