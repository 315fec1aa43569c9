/*
 * Models an enum type as a members container that draws the outline type icon, or the extend icon
 * when asked, signs itself as "enum type" plus its name, and picks enum items out of its members
 * by position.
 */
package ro.evvono.msdldt.model.reflection;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

public class RfEnumType extends RfMembersContainer {

	public RfEnumType(final String name) {
		super(name);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		RfEnumType newDef = null;
		newDef = (RfEnumType) super.clone();
		return newDef;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_TYPE);
	}

	public Image getExtendImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_TYPE_EXTEND);
	}

	@Override
	public String getSignature() {
		return "enum type " + getName();
	}

	@Override
	public String getScopeName() {
		return "ro.evvono.msdldt.templates.contextType.unknown";
	}

	@Override
	public String getDuplicateMessage() {
		return "DUPLICATE_TYPE: Duplicate type ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	}

	/**
	 * Only RfEnumItem members are counted, so index 1 gives the second enum item even when other
	 * kinds of member sit between the items; null or empty members give null.
	 */
	public RfEnumItem getEnumItem(final int index, final String itemName) {
		if ((null == members) || members.isEmpty()) {
			return null;
		}
		int i = 0;
		for (final RfNamedElement elem : members) {
			if (!(elem instanceof RfEnumItem)) {
				continue;
			}
			if (elem.getName().equals(itemName)) {
				return null;
			}
			if (i == index) {
				return (RfEnumItem) elem;
			}
			i++;
		}
		return null;
	}
}
