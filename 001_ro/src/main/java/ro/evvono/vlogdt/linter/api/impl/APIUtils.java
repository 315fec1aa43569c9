/*
 * Reads custom-rule settings, each from an environment variable and a system property named in
 * pairs below, and reports whether debugging of custom rules is enabled.
 */
package ro.evvono.vlogdt.linter.api.impl;

/**
 * Custom rules API utility class.
 *
 */
public class APIUtils {
	public static final String CUSTOM_RULES_FILE_NAME = "custom-rules";
	public static final String DVT_LINTER_CUSTOM_RULES_VAR = "DVT_LINTER_CUSTOM_RULES";
	public static final String DVT_LINTER_CUSTOM_RULES_PROP = "ro.vlogdt.linter.api.customRules";
	public static final String DVT_LINTER_DEBUG_CUSTOM_RULES_VAR = "DVT_LINTER_DEBUG_CUSTOM_RULES";
	public static final String DVT_LINTER_DEBUG_CUSTOM_RULES_PROP = "ro.vlogdt.linter.api.debugCustomRules";
	public static final String DVT_LINTER_DEBUG_CUSTOM_RULES_FROM_FILES_VAR = "DVT_LINTER_DEBUG_CUSTOM_RULES_FROM_FILES";
	public static final String DVT_LINTER_DEBUG_CUSTOM_RULES_FROM_FILES_PROP = "ro.vlogdt.linter.api.debugCustomRulesFromFiles";

	/**
	 * A null or empty name skips that lookup and leaves its side null; both results then go
	 * through getValueFromStrings, so the environment variable wins over the property.
	 */
	public static String getValueFromVarAndProp(String variable, String prop){
		String varVal = variable != null && !variable.isEmpty() ? System.getenv(variable): null;
		String propVar = prop != null && !prop.isEmpty() ? System.getProperty(prop) : null;
		return getValueFromStrings(varVal, propVar);
	}

	public static String getValueFromStrings(String first, String second){
		// The test holds whenever either string is non-null, so the result is first if set, else
		// second, else null; for example ("a", "b") gives "a" and (null, "b") gives "b".
		if ((first != null && second != null && first.equals(second)) || (first != null || second != null)){
			return first != null ? first : second;
		}
		return null;
	}

	public static String getCustomRulesArg(){
		return getValueFromVarAndProp(DVT_LINTER_CUSTOM_RULES_VAR, DVT_LINTER_CUSTOM_RULES_PROP);
	}

	public static String getDebugCustomRulesArg(){
		return getValueFromVarAndProp(DVT_LINTER_DEBUG_CUSTOM_RULES_VAR, DVT_LINTER_DEBUG_CUSTOM_RULES_PROP);
	}

	public static String getDebugCustomRulesFromFileArg(){
		return getValueFromVarAndProp(DVT_LINTER_DEBUG_CUSTOM_RULES_FROM_FILES_VAR, DVT_LINTER_DEBUG_CUSTOM_RULES_FROM_FILES_PROP);
	}

	public static boolean isDebugCustomRules(){
		// Only presence matters: any value of either debug setting, even "false", turns debugging
		// on.
		if (getDebugCustomRulesArg() == null && getDebugCustomRulesFromFileArg() == null){
			return false;
		} else {
			return true;
		}
	}
}
