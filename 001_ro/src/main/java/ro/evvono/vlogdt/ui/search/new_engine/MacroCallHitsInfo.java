package ro.evvono.vlogdt.ui.search.new_engine;

import java.util.List;

/**
 * The class which holds the information about a macro call
 */
public class MacroCallHitsInfo {
	/**
	 * May be null; the two checks below treat null differently from an empty list.
	 */
	private List<MacroCallParameterHit> parameterHits;
	private String macroName;

	/**
	 * Creates a new MacroCallHitsInfo object
	 * 
	 * @param parameterHits
	 *            the parameter hits for the macro defined in macroName
	 * @param macroName
	 *            the name of the macro
	 */
	public MacroCallHitsInfo(List<MacroCallParameterHit> parameterHits, String macroName) {
		this.parameterHits = parameterHits;
		this.macroName = macroName;
	}

	/**
	 * Getter which returns all parameter hits for a macro
	 * 
	 * @return List, object of MacroCallParameterHit
	 */
	public List<MacroCallParameterHit> getParameterHits() {
		return parameterHits;
	}

	/**
	 * Returns the name of the macro
	 * 
	 * @return String
	 */
	public String getMacroName() {
		return macroName;
	}

	/**
	 * Returns true if the parameter hits list exists and is empty
	 * 
	 * @return true, if parameterHits is not null and empty<br>
	 *         false otherwise
	 */
	public boolean isParameterHitsEmpty() {
		// A null list gives false here, and hasParameterHits also gives false, so null is neither
		// empty nor populated.
		if (parameterHits != null && parameterHits.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if there are macro parameter hits
	 * 
	 * @return true if parameterHits is not null and not empty<br>
	 *         false otherwise
	 */
	public boolean hasParameterHits() {
		if (parameterHits != null && !parameterHits.isEmpty()) {
			return true;
		}
		return false;
	}

}
