package ro.evvono.pssdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;

/**
 * An element that refers to a type through its declared data type.
 */
public interface IRfAssociatedType extends IRfAssociatedTypeElement{
	/**
	 * @return data type 
	 */
	public DataType getDataType();
	
	/**
	 * @return array dimension (number or parameter)
	 */
	public String getAssociatedTypeArrayDim();
	
	/**
	 * @return if the data type is array
	 */
	public boolean getAssociatedTypeArray();
	
	/**
	 * These three answer from the resolved associated type, not from its name.
	 */
	public boolean isStructType();
	
	public boolean isComponentType();
	
	public boolean isContainerType();

}
