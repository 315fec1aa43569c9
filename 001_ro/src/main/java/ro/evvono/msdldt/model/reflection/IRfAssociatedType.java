package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;

/**
 * This interface specifies an element that has an associated PSS type
 * 
 */
public interface IRfAssociatedType extends IRfAssociatedTypeElement {

    boolean isCollection();

    /**
     * The PSS data type of this element; getDataType below returns it.
     */
    DataType getType();

    /**
     * The range text; RfArrayType gives null and RfAssociatedType gives an empty string.
     */
    String getRange2();

    @Override
    default IDataType getDataType() {
        return getType();
    }

}
