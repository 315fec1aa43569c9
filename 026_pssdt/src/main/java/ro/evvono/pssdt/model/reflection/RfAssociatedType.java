/*
 * Base for named reflection elements that carry a type in two forms: a parsed DataType (name,
 * array dimension, container kind, initial value) and a resolved RfNamedElement reference. The
 * array, container and name queries read the DataType first, while the struct and component checks
 * unwrap the reference with SemanticUtils. setAssociatedType flattens instance type parameters,
 * and removeLayer and deepClean drop the DataType.
 */
package ro.evvono.pssdt.model.reflection;

import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.parser.utils.BitVectorInt;

public abstract class RfAssociatedType extends RfNamedElement implements IRfAssociatedType{

	/**
	 * May be null; the array queries then return false, an empty string or -1.
	 */
	private DataType associatedDataType;
	//contains the reference to associatedType
	private RfNamedElement associatedType;
	

	public RfAssociatedType(String name, DataType dataType) {
		super(name);
		this.associatedDataType = dataType;
	}
	
	public void setDataType(DataType dataType) {
		this.associatedDataType = dataType;
	}
	
	public DataType getDataType(){
		return associatedDataType;
	}
	
    public BitVectorInt getInitialValue(int radix) {
    	// Returns null when no DataType is set.
    	if(associatedDataType == null)
    		return null;
		return associatedDataType.getInitialValue(radix);
    }
	
    @Override
	public boolean getAssociatedTypeArray() {
		if(associatedDataType == null)
			return false;
		
		if(associatedDataType.getArrayDim() != null)
			return true;
		
		return false;
	}
	

	@Override
	public String getAssociatedTypeArrayDim() {
		if(associatedDataType != null && associatedDataType.getArrayDim() != null)
			return associatedDataType.getArrayDim();
		
		// Returns an empty string rather than null when there is no DataType or no dimension.
		return "";
	}
	
	@Override
	public String getAssociatedTypeName(){
		// A template instance reference takes priority over the DataType name.
		if(associatedType instanceof RfTemplateInstance)
			return associatedType.getName();
		
		if(associatedDataType != null){
			//workaround for comp predefined field
			if(this instanceof RfPredefinedField && "comp".equals(this.getName())){
				return associatedType == null ? "" : associatedType.getName();
			}
			else
				return associatedDataType.getTypeName();
		}
		return associatedType == null ? "" : associatedType.getName();
	}
	
	@Override
	public RfNamedElement getAssociatedBaseType(){
		// For a collection, this returns the base type that the collection itself reports, not the
		// collection.
		if(associatedType instanceof RfCollectionType)
			return ((RfCollectionType) associatedType).getAssociatedBaseType();
		
		return associatedType;
	}
	
	@Override
	public RfNamedElement getAssociatedType() {
		return associatedType;
	}

	public void setAssociatedType(RfNamedElement associatedType) {
		// An instance type parameter is never stored itself; its DataType and associated type
		// replace both fields.
		if(associatedType instanceof RfTemplateParam.RfInstanceTypeParam) {
			associatedDataType = ((RfTemplateParam.RfInstanceTypeParam)associatedType).getDataType();
			this.associatedType = ((RfTemplateParam.RfInstanceTypeParam)associatedType).getAssociatedType();
		} else {
			this.associatedType = associatedType;
		}
	}
	
	/**
	 * 
	 * Wrapper keeping the base type of a collection of elements until the
	 * type itself is requested.
	 * 
	 */
	public static class RfLazyCollectionType extends RfDummyElement{

		private RfNamedElement baseType;

		public RfLazyCollectionType(RfNamedElement baseType) {
			super("[lazy collection type]");
			this.baseType = baseType;
		}

		public RfNamedElement getBaseType() {
			return baseType;
		}
	}
	
	@Override
	public void deepClean() {
		super.deepClean();
		if(associatedDataType != null)
			associatedDataType.clear();
		associatedDataType = null;
		associatedType = null;
	}
	
	@Override
	public void removeLayer(RfDefElement defElement) {
		super.removeLayer(defElement);
		// Only the DataType is dropped; the resolved type reference is kept.
		this.associatedDataType = null;
	}

	public String getRange() {
		return null;
	}
	
	public int getAssociatedTypeArrayDimAsInteger() {
		if(associatedDataType != null && associatedDataType.getArrayDim() != null)
			return associatedDataType.getArrayDimAsInteger();
		
		// -1 means there is no DataType or no dimension.
		return -1;
	}
	
	/**
	 * An array counts as fixed size only if it has a dimension, and a list only if this element is
	 * rand. Any other kind, or a null DataType, gives false; for example, a rand list returns
	 * true.
	 */
	public boolean isFixedSizeArray(){
		if(associatedDataType == null)
			return false;
		
		if(associatedDataType.getContainerKind() == DataType.CollectionKind.ARRAY){
			if(associatedDataType.getArrayDim() == null)
				return false;
			
			return true;
		}
		else if(associatedDataType.getContainerKind() == DataType.CollectionKind.LIST){
			if(this.isRand())
				return true;
			else
				return false;
		}
		
		return false;
	}

	
	@Override
	public boolean isStructType() {
		// The reference is unwrapped before the test; a collection type answers through its own
		// isStructType.
		RfNamedElement associatedType = SemanticUtils.unwrap(this.associatedType, true, true);
		if(associatedType instanceof RfStruct || (associatedType instanceof RfCollectionType && ((RfCollectionType)associatedType).isStructType()))
			return true;
		return false;
	}
	
	@Override
	public boolean isComponentType() {
		// After unwrapping, a collection type answers through its own isComponentType.
		RfNamedElement associatedType = SemanticUtils.unwrap(this.associatedType, true, true);
		if(associatedType instanceof RfStruct || (associatedType instanceof RfCollectionType && ((RfCollectionType)associatedType).isComponentType()))
			return true;
		return false;
	}
	
	@Override
	public boolean isContainerType() {
		RfNamedElement associatedType = SemanticUtils.unwrap(this.associatedType, true, true);
		// True if the DataType names any container kind, or if the unwrapped reference is a
		// collection type.
		return (associatedDataType != null &&  associatedDataType.getContainerKind() != null) || associatedType instanceof RfCollectionType;
	}

}
