/*
 * Supplies one morpher and one translater for each of the VLOG and VHDL language kinds, creating
 * new maps and new objects on every call. The two log methods do nothing.
 */
package ro.evvono.dvt.ui.smartcopy;

import java.util.EnumMap;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;

public class SmartCopyUtils extends SmartCopyUtilsCommon{

	public static Map<LanguageKind, ISmartCopyMorpher> getMorphers(){
		
		// An EnumMap keyed by LanguageKind keeps enum order, and each call builds fresh morphers,
		// so callers never share instances.
		Map<LanguageKind, ISmartCopyMorpher> result = new EnumMap<LanguageKind, ISmartCopyMorpher>(LanguageKind.class);
		
		result.put(LanguageKind.VLOG, new ro.evvono.vlogdt.ui.smartcopy.SmartCopyMorpher());
		result.put(LanguageKind.VHDL, new ro.evvono.vhdldt.ui.smartcopy.SmartCopyMorpher());
		
		return result;
	}
	
	public static Map<LanguageKind, ISmartCopyTranslater> getTranslaters() {
		
		Map<LanguageKind, ISmartCopyTranslater> result = new EnumMap<LanguageKind, ISmartCopyTranslater>(LanguageKind.class);
		
		result.put(LanguageKind.VLOG, new ro.evvono.vlogdt.ui.smartcopy.SmartCopyTranslater());
		// Other language kinds have no entry, so lookups for them return null.
		result.put(LanguageKind.VHDL, new ro.evvono.vhdldt.ui.smartcopy.SmartCopyTranslater());
		
		return result;
	}

	public static void logMessage(String message) {
	}

	public static void logDebug(String message) {
	}
}
