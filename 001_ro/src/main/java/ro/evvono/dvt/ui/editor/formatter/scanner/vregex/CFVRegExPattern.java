/*
 * Wraps an ordered map of regex fragments into one compiled NamedPattern that must span a whole
 * line, and reports which descriptor keys it was built from.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import java.util.LinkedHashMap;
import java.util.Set;

public class CFVRegExPattern {
	private LinkedHashMap<String, String> groups;
	private NamedPattern pattern;

	public CFVRegExPattern(LinkedHashMap<String, String> groups, String sep) {
		this.groups = groups;
		StringBuilder buffer = new StringBuilder();
		
		// Leading spaces and trailing whitespace are tolerated, and sep is appended after every
		// fragment, including the last.
		buffer.append("^[ ]*");
		for (String val : this.groups.values()) {
			buffer.append(val);
			buffer.append(sep);
		}
		buffer.append("\\s*$");
		
		pattern = NamedPattern.compile(buffer.toString());
	}
	
	public CFVRegExPattern(LinkedHashMap<String, String> groups) {
		this(groups, "[ ]*");
	}
	
	/**
	 * Checks descriptor keys, so filler entries such as SEMI count too.
	 */
	public boolean hasGroup(String key) {
		if (groups == null)
			return false;
		Set<String> keys = groups.keySet();
		if  (keys == null)
			return false;		
		
		return keys.contains(key);
	}

	public NamedPattern getPattern() {
		return pattern;
	}
	
}
