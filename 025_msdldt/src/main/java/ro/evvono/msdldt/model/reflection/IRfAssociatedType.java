package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;

/**
 * Element whose declaration has a data type, possibly an array type.
 */
public interface IRfAssociatedType extends IRfAssociatedTypeElement {
	/**
	 * Return the data type as present in the declaration.
	 * 
	 * @return the data type; may be <code>null</code> if nothing was found.
	 */
	@Override
	public DataType getDataType();
	
	/**
	 * Applies only to array types.
	 * 
	 * @return the full array dimensions as found in the source including brackets; e.g. [][]
	 */
	public String getAssociatedTypeArrayDim();
	
	/**
	 * Check if the associated type is an array.
	 * 
	 * @return <code>true</code> if the associated type is an array
	 */
	public boolean getAssociatedTypeArray();
	
}
