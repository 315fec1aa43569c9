package ro.evvono.edt.base.model.reflection;

/**
 * Template parameter whose value can be overridden and which points back to its parent struct.
 */
public interface IRfTemplateParam extends IRfAssociatedType {
	public void setParamValueOverride(IRfAssociatedType paramValue);

	public void setParentStruct(RfStruct rfStruct);

	public RfStruct getParentStruct();

	/**
	* @param assocTypeName
	* @param assocTypeListName
	* @param assocTypeKind
	*/
	public void setAssociatedTypeName(String assocTypeName, String assocTypeListName, int assocTypeKind);

	/**
	* Set all fields to null except those needed in AnnotationIterator
	* job only (so that there won't be memory leaks...);
	*/
	public void deepClean();
}
