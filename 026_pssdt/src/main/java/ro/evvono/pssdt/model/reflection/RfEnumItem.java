/*
 * Models one enum item as a constant field whose value is either written explicitly or derived
 * from its position among the enclosing type's items. An explicit value is stored on the field's
 * own data type, reached through getSuperDataType. getDataType instead answers with the enclosing
 * enum type's shared item type when there is one. getInitialValue(int) walks the sibling items in
 * order and restarts the count at each explicit value, and getSignature and sizeof build on that
 * value and type.
 */
package ro.evvono.pssdt.model.reflection;

import antlr.collections.AST;

import java.math.BigInteger;
import java.util.Collection;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.parser.utils.BitVectorInt;

public class RfEnumItem extends RfField {

	public RfEnumItem(String name, DataType dataType) {
		super(name, dataType);
	}

	@Override
	public String getSignature() {
		return "enum item " + getName() + " : " + getEnclosingScope().getName() + " = " +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				getInitialValue(false);
	}
		
	@Override
	public boolean isConstant() {
		return true;
	}
	
	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_ENUM: Duplicate enum item ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENUM_ITEM);
	}
	
	@Override
	public DataType getDataType() {
		RfNamedElement enclosingScope = getEnclosingScope();
		// Items inside an enum type report the type's shared item data type, so their width and
		// sign come from the enum. Otherwise the field's own type is used.
		if (enclosingScope instanceof RfEnumType) {
			return ((RfEnumType)enclosingScope).getItemDataType();
		}
		return super.getDataType();
	}
	
	/**
	 * Exposes the field's own data type, which holds an explicitly written value; enum lookups
	 * read it here, bypassing the enum-level override of getDataType.
	 */
	DataType getSuperDataType() {
		return super.getDataType();
	}
	
	@Override
	public String getInitialValue(boolean forceComputeEnumValue) {
		// The flag is ignored; the index-based overload is called with -1, and a null result
		// becomes an empty string.
		BitVectorInt initialValue = getInitialValue(-1);		
		return (initialValue == null) ? "" : initialValue.toString(); //$NON-NLS-1$
	}
	
	public void setInitialValue(String initialValueText, AST initialValueAST, BitVectorInt initialValue) {
		// The value goes on the field's own data type rather than on the shared item type that
		// getDataType returns.
		DataType initValueHolder = super.getDataType();
		initValueHolder.setInitialValue(initialValueText, initialValueAST, initialValue);
	}
	
	@Override
	public BitVectorInt getInitialValue(int index) {
		String name = getName();
		// try to use own initial value
		if (super.getInitialValue(index) != null) {
			BitVectorInt result = super.getInitialValue(index);
			return result.setEnumItemName(name);
		}
		// else try to implicitly compute the enum value
		DataType dataType = getDataType();
		RfNamedElement enumType = getEnclosingScope();
		Collection<RfNamedElement> enumItems = enumType.getLocalMembers();
		// With no sibling members no position can be derived, so a fixed fallback built from -1 is
		// returned.
		if (enumItems.isEmpty())
			return BitVectorInt.from(true, -1);
		int value = 0;
		for (RfNamedElement enumItem : enumItems) {
			if(!(enumItem instanceof RfEnumItem)) {
				continue;
			}
			DataType initValueHolder = ((RfEnumItem)enumItem).getSuperDataType();
			if (initValueHolder != null) {
				BitVectorInt initialValueInt = initValueHolder.getInitialValue(-1);
				if (initialValueInt != null) {
					value = initialValueInt.intValue();
				}
			}
			if (enumItem == this) {
				// The result's sign and its bounds, nofBits()-1 and 0, follow the item data type,
				// and the result is tagged with this item's name.
				return new BitVectorInt(dataType.hasSign(), dataType.nofBits() - 1, 0).setValue(BigInteger.valueOf(value)).setEnumItemName(name);
			}
			value ++;
		}
		// enum item not found -> return the value following the last enum item
		return new BitVectorInt(dataType.hasSign(), dataType.nofBits() - 1, 0).setValue(BigInteger.valueOf(value)).setEnumItemName(name);
	}
	
	@Override
	public int sizeof() {
		// The size in bits is the width of the effective data type, so an item inside an enum
		// reports the enum's item width.
		DataType dataType = getDataType();
		return dataType.nofBits();
	}
	
}
