package ro.evvono.dvt.interpreter;

/**
 * Keys, method names and labels used for UVM factory overrides.
 */
public interface IXFactoryOverridesConstants {
	/**
	 * Key literal required for overriding objects (method set_inst_override .. and set_type_override ..)
	 * */
	final static String fullInstPathKey = "full_inst_path";
	
	/**
	 * Key literal required for overriding objects (method set_inst_override .. and set_type_override ..)
	 * */
	final static String originalTypeKey = "original_type";
	
	/**
	 * Key literal required for overriding objects (method set_inst_override .. and set_type_override ..)
	 * */
	final static String overrideTypeKey = "override_type";
	
	/**
	 * Key literal required for overriding objects (method set_inst_override_by_name and set_type_override_by_name)
	 * */
	final static String originalTypeNameKey = "original_type_name";
	
	/**
	 * Key literal required for overriding objects (method set_inst_override_by_name and set_type_override_by_name)
	 * */
	final static String overrideTypeNameKey = "override_type_name";
	
	/**
	 * Key literal required for overriding objects (method set_inst_override_by_name and set_type_override_by_name)
	 * */
	final static String requestedTypeNameKey = "requested_type_name";
	
	
	/**
	 * The "method name" for the extension method to 
	 * replace a function/task method block with another procedure body
	 * */
	final static String replaceName = "replace";
	
	/**
	 * The "method name" for the extension method to 
	 * set override for a given object
	 * */
	final static String setTypeOverrideName = "set_type_override";
	
	/**
	 * The "method name" for the extension method to 
	 * set override for a given object
	 * */
	final static String setTypeOverrideByTypeName = "set_type_override_by_type";
	
	/**
	 * The "method name" for the extension method to 
	 * set override for a given object
	 * */
	final static String setTypeOverrideByNameName = "set_type_override_by_name";
	
	/**
	 * The "method name" for the extension method to 
	 * set override for a given object
	 * */
	final static String setInstOverrideName = "set_inst_override";
	
	/**
	 * The "method name" for the extension method to 
	 * set override for a given object
	 * */
	final static String setInstOverrideByNameName = "set_inst_override_by_name";
	
	/**
	 * The "method name" for the extension method to 
	 * set override for a given object
	 * */
	final static String setInstOverrideByTypeName = "set_inst_override_by_type";
	
	/**
	 * The "argument name" for set_*_override_by_type methods
	 * It is used to identify the type for the override (used only by override_by_type)
	 * */
	final static String typeParamName = "T";
	
	/**
	 * The "argument name" for create method 
	 * It is used to detect the type for debug purposes (used only by create)
	 * */
	final static String debugCreateName = "m_debug_create";
	
	/**
	 * Unknown placeholder string value
	 */
	final static String unknownPlaceholder = "<unknown>";
	
	/**
	 * Regex matching any string
	 * */
	public final static String anyStringRegex = ".*";
	
	/**
	 * Regex matching any string with at least one char
	 * */
	public final static String anyNonEmptyRegex = ".+";
	
	/**
	 * A dot string (no regex)
	 * */
	public final static String dotLiteral = ".";
	
	/**
	 * A star character (no regex) 
	 * 
	 * Has effect on the Regex class unless it is first converted to 
	 * escaped stream.
	 * 
	 * */
	public final static String starLiteral = "*";
	
	/**
	 * A plus character (no regex) 
	 * 
	 * Has effect on the Regex class unless it is first converted to 
	 * escaped stream.
	 * */
	public final static String plusLiteral = "+";
	
	/**
	 * A question character (no regex) 
	 * 
	 * Has effect on the Regex class unless it is first converted to 
	 * escaped stream.
	 * */
	public final static String questionLiteral = "?";
	
	/**
	 * Label used for overriden classes
	 * */
	public final static String overriddenLabel = "[overriden]";
	
	
	/**
	 * The "method name" for register method
	 */
	public final static String registerName = "register";
	
	/**
	 * The key used for obj for uvm_resource_pool::get_by_type method 
	 */
	public final static String objKey = "obj";
	
	/**
	 * The key used for m_types for uvm_resource_types class
	 */
	public final static String typesKey = "m_types";
	
	/**
	 * The key used for m_type_names for uvm_resource_types class
	 */
	public final static String typeNamesKey = "m_type_names";
	
	/**
	 * The key used for contxt for create_{component,object}_by_name methods
	 */
	public final static String contextKey = "contxt";
	
	/**
	 * The key used for name for create_{component, object}_by_name methods
	 */
	public final static String nameKey = "name";
	
	/**
	 * Override Chain label for Call Hierarchy
	 */
	public final static String overrideChainLabel = "Override Chain";
	
	/**
	 * object - for object tree
	 */
	public final static String objectLabel = "object";
	
	/**
	 * Open Override Call label for Call Hierarchy
	 */
	final static String openOverrideCallLabel = "Open Override Call";
	
	/**
	 * Open Original Type Declaration label for Call Hierarchy
	 */
	final static String openOriginalTypeLabel = "Open Original Type Declaration";
	
	/**
	 * Open Override Type Declaration label for Call Hierarchy
	 */
	final static String openOverrideTypeLabel = "Open Override Type Declaration";
	
	/**
	 * Open Instantiation label for Call Hierarchy
	 */
	final static String openInstantiationLabel = "Open Instantiation";
	
	/**
	 * Unused label for a Override object
	 */
	final static String unusedLabel = "Unused";
	
	/**
	 * Direct label for a Override object
	 */
	final static String directLabel = "Direct";
	
	/**
	 * Chain label for a Override object
	 */
	final static String chainLabel = "Chain";
	
	/**
	 * Argument names and function names for glob to regex conversion and regex matching.
	 */
	final static String globKey = "glob";
	final static String globToReName = "uvm_glob_to_re";
	final static String reKey = "re";
	final static String strKey ="str";
	final static String reMatchName = "uvm_re_match";

	/**
	 * Matches only the six set_*_override method names exactly; the replace and register methods
	 * are not included.
	 */
	public static boolean isSetOverrideName(String name) {
		return setTypeOverrideName.equals(name) || 
				setTypeOverrideByNameName.equals(name) || 
				setTypeOverrideByTypeName.equals(name) || 
				setInstOverrideName.equals(name) || 
				setInstOverrideByNameName.equals(name) || 
				setInstOverrideByTypeName.equals(name);
	}
}
