/*
 * Enum type modeled as a members container; apart from its fixed image, signature and duplicate
 * message, its only logic is a lookup of an enum item by position among the members.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.Iterator;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

public class RfEnumType extends RfMembersContainer {
    public RfEnumType(String name) {
        super(name);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RfEnumType copy = (RfEnumType)super.clone();
        return copy;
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
        return "enum type " + getName();
    }

    @Override
    public String getContextType() {
        return "ro.evvono.msdldt.templates.contextType.unknown";
    }

    @Override
    public String getSemanticErrorCodeForDuplicate() {
        return "DUPLICATE_TYPE: Duplicate type ''{0}'' already declared\n" +
                "    at line {1,number,#######} in {2}";
    }

    /**
     * Walks the members in order, counting only enum items, and returns the one at position
     * enumItemValue. Reaching an item named enumItemName first ends the search with null, so that
     * item itself is never returned. Example: members A, x (not an item), B, C with value 2 and
     * name Z give C; with name B they give null.
     */
    public RfEnumItem getEnumItem(int enumItemValue, String enumItemName) {
        if (members == null || members.isEmpty()) {
            return null;
        }

        int index = 0;
        for (Iterator iterator = members.iterator(); iterator.hasNext();) {
            RfNamedElement member = (RfNamedElement)iterator.next();
            if (!(member instanceof RfEnumItem)) {
                continue;
            }
            if (member.getName().equals(enumItemName)) {
              break;
            }
            if (index == enumItemValue) {
                return (RfEnumItem)member;
            }
            index++;
        }

        return null;
    }
}
