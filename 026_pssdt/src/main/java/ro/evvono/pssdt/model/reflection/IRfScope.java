package ro.evvono.pssdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfScopeElement;

/**
 * Lookup scope; the constants rank where a member was found, from local outward.
 */
public interface IRfScope extends IRfScopeElement{

	/**
	 * Values 1 to 5 are distinct ranks; keep them unique when adding contexts.
	 */
	int LOCAL_RFSCOPE=1; // member declared in this type: fields, functions, types
	int INHERITS_RFSCOPE=2; //fields, functions and/or types in the inherits class (+ the type arguments if it is a template class)
	int IMPORTS_RFSCOPE=3;//type arguments of the imported type 
	int GLOBAL_RFSCOPE=4; // package elements (types)
	int GLOBAL_UPWARD_RFSCOPE=5; //type arguments of the containing class  


	/**
	 * Return the NamedElement associated with this scope. 
	 * 
	 * @return
	 */
	RfNamedElement getNamedElement_2();

	/**
	 * Return the context of the scope:
	 * local/inherits/imports/global/upward
	 * 
	 * @return
	 */
	public String getContextType();

}
