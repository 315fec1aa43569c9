/*
 * Models an enum type as a container of members, some of which are enum items. Item values are
 * computed by the same rule the items use: count from zero in member order and restart at each
 * explicit value. The item data type and an associated element are set from outside and read back
 * by items and callers. The lookups by value and by name, the item list and the value list all
 * work over the shared members collection.
 */
package ro.evvono.pssdt.model.reflection;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.parser.utils.BitVectorInt;

public class RfEnumType extends RfMembersContainer implements IRfType {

	/**
	 * Only stored and returned here.
	 */
	private RfNamedElement itemAssocType;
	/**
	 * Read by each RfEnumItem's getDataType; while this is null, items fall back to their own
	 * field type.
	 */
	private DataType itemDataType;			// type of the items

	public RfEnumType(String name) {
		super(name);
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}

	public Image getExtendImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE_EXTEND);
	}
	
	@Override
	public String getSignature() {
		return "enum type " + getName(); //$NON-NLS-1$
	}
		
	@Override
	public String getContextType() {
		return "ro.evvono.pssdt.templates.contextType.unknown";			//$NON-NLS-1$
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_TYPE: Duplicate type ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
	}
	
	/**
	 * Returns the first item whose derived value equals enumItemValue, scanning in member order.
	 * Reaching the item named beforeEnumItemName ends the scan with null, so only items declared
	 * before it count. For A, B = 3, C, a search for 4 returns C, but returns null when
	 * beforeEnumItemName is "C". A null name never matches, so then the whole list is scanned.
	 */
	public RfEnumItem getEnumItem(int enumItemValue, String beforeEnumItemName) {
		if(members == null || members.isEmpty()) {
			return null;
		}
		
		int value = 0;
		for(Iterator iterator = members.iterator(); iterator.hasNext();) {
			RfNamedElement enumItem = (RfNamedElement) iterator.next();
			if(!(enumItem instanceof RfEnumItem)) {
				continue;
			}
			if(enumItem.getName().equals(beforeEnumItemName)) {
				return null;
			}
			DataType initValueHolder = ((RfEnumItem)enumItem).getSuperDataType();
			if (initValueHolder != null) {
				BitVectorInt initialValueInt = initValueHolder.getInitialValue(-1);
				if (initialValueInt != null) {
					value = initialValueInt.intValue();
				}
			}
			// When several items share a value, the earliest one wins.
			if(value == enumItemValue) {
				return (RfEnumItem) enumItem;
			}
			value ++;
		}
		return null;
	}
	
	public RfEnumItem[] getEnumItems() {
		if(members == null || members.isEmpty()) {
			return new RfEnumItem[0];
		}
		
		List<RfEnumItem> enumItems = new ArrayList<RfEnumItem>(members.size());
		for(Iterator iterator = members.iterator(); iterator.hasNext();) {
			RfNamedElement enumItem = (RfNamedElement) iterator.next();
			if(!(enumItem instanceof RfEnumItem)) {
				continue;
			}
			enumItems.add((RfEnumItem)enumItem);
		}
		return enumItems.toArray(new RfEnumItem[enumItems.size()]);
	}
	
	/**
	 * Returns one value per enum item in member order, using the same counting rule with
	 * BigInteger, so explicit values are not narrowed to int. An enum with no members yields the
	 * single value zero rather than an empty array.
	 */
	public BigInteger[] getEnumValues() {
		if(members == null || members.isEmpty()) {
			return new BigInteger[] { BigInteger.ZERO };
		}
		
		// the enum values will be computed
		BigInteger value = BigInteger.ZERO;
		List<BigInteger> values = new ArrayList<BigInteger>(members.size());
		for(Iterator iterator = members.iterator(); iterator.hasNext();) {
			RfNamedElement enumItem = (RfNamedElement) iterator.next();
			if(!(enumItem instanceof RfEnumItem)) {
				continue;
			}
			DataType initValueHolder = ((RfEnumItem)enumItem).getSuperDataType();
			if (initValueHolder != null) {
				BitVectorInt initialValueInt = initValueHolder.getInitialValue(-1);
				if (initialValueInt != null) {
					value = initialValueInt.bigIntegerValue();
				}
			}
			values.add(value);
			value = value.add(BigInteger.ONE);
		}
		return values.toArray(new BigInteger[values.size()]);
	}
	
	public boolean hasEnumItem(String enumItemName) {
		if(members == null || members.isEmpty()) {
			return false;
		}
		// Keyed lookup on members; unlike the walks above, it does not check that the member found
		// is an enum item.
		return members.containsKey(enumItemName);
	}
	
	public int getItemsCount() {
		if(members == null || members.isEmpty()) {
			return 0;
		}
		// Counts every member, including those that are not enum items, so the result can exceed
		// getEnumItems().length.
		return members.size();
	}

	@Override
	public boolean isNumericType() {
		return true;
	}
	
	public void setItemAssociatedType(RfNamedElement assocType) {
		this.itemAssocType = assocType;
	}
	
	public RfNamedElement getItemAssociatedType() {
		return this.itemAssocType;
	}
	
	public void setItemDataType(DataType dataType) {
		this.itemDataType = dataType;
	}
	
	public DataType getItemDataType() {
		return this.itemDataType;
	}
	
}
