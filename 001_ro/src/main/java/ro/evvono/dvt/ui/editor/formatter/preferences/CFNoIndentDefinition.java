package ro.evvono.dvt.ui.editor.formatter.preferences;

// describe the no-indent definition for the formatter:
// - the keyword
// - enabled flag
public class CFNoIndentDefinition {
	/**
	 * Lookup key used by CFPreferences when matching keywords from the comma separated preference.
	 */
	private String keyword;
	/**
	 * Starts false until a preference load or an explicit setter turns it on.
	 */
	private boolean enabled;
	
	public CFNoIndentDefinition(String s) {
		this.keyword = s;
	}
	
	public String getKeyword() {
		return keyword;
	}

	public boolean getEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}
}
