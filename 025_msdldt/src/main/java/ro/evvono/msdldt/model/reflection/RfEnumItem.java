/*
 * Enum item modeled as a field whose enclosing scope is its enum type, which also serves as its
 * associated type; its data type falls back to int when none is set.
 */
package ro.evvono.msdldt.model.reflection;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

public class RfEnumItem extends RfField {

    public RfEnumItem(String name, DataType type) {
        super(name, type);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RfEnumItem copy = (RfEnumItem)super.clone();
        return copy;
    }

    @Override
    public String getSignature() {
        // Builds text of the form enum item NAME : ENUM = followed by the initial value, so the
        // enclosing scope must not be null.
        StringBuilder b = new StringBuilder();
        b.append("enum item ");
        b.append(getName());
        b.append(" : ");
        b.append(getEnclosingScope().getName());
        b.append(" = ");

        b.append(getInitialValue(false));
        return b.toString();
    }

    @Override
    public String getSemanticErrorCodeForDuplicate() {
        return "DUPLICATE_ENUM: Duplicate enum item ''{0}'' already declared\n" +
                "    at line {1,number,#######} in {2}";
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENUM_ITEM);
    }

    @Override
    public RfNamedElement getAssociatedType() {
        return getEnclosingScope();
    }

    @Override
    public DataType getDataType() {
        DataType type = super.getDataType();
        // A fresh int DataType is built on each call when no type is stored, so callers get
        // distinct instances.
        if (type == null) {
            type = new DataType("int");
        }

        return type;
    }
}
