package ro.evvono.dvt.interpreter;

/**
 * Says where a debugger variable is defined.
 */
public enum DVTXVariableType {
	/**
	 * Variable is defined in the current scope
	 * */
	THIS, 
	
	/**
	 * Variable is defined in the parent scope
	 * */
	PARENT, 
	
	/**
	 * Variable is defined as a parameter
	 * */
	PARAMETER, 
	
	/**
	 * Variable is static
	 * */
	STATIC, 
	
	/**
	 * Type of variable unknown
	 * */
	NO_TYPE
}
