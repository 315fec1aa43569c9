/*
 * Aligns consecutive `define lines by their name and value columns, in any scope, since
 * acceptScanner always returns true. setup ignores its flag and builds both patterns itself, which
 * leaves the two load methods empty. The first pattern matches a bare `define name, and the second
 * adds a value.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExPattern;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;

/**
 * `defineWSnameWSvalue
 * 
 * `defineWSname
 * 
 */
public class VlogCFVRegExDefinitionConsecutiveDefines extends CFVRegExBaseDefinition {

	public VlogCFVRegExDefinitionConsecutiveDefines() {
		super("VlogDefines", "`defines", false);
	}
	
	@Override
	protected void loadFullPatterns() {
	}

	@Override
	protected void loadBasicPatterns() {
	}
	
	@Override
	public void setup(boolean basicMode) {
		keys = new ArrayList<String>();
		keys.add("name");
		keys.add("value");
		
		patterns = new ArrayList<CFVRegExPattern>();

		LinkedHashMap<String, String> map;
		
		map = new LinkedHashMap<String, String>(); 
		map.put("DEFINE", "(?:`define)");
		map.put("WS_1", "[ ]+");
		map.put("name", "(?<name>\\w+)");
		patterns.add(new CFVRegExPattern(map, ""));

		map = new LinkedHashMap<String, String>(); 
		map.put("DEFINE", "(?:`define)");
		map.put("WS_1", "[ ]+");
		map.put("name", "(?<name>\\w+)");
		map.put("WS_2", "[ ]+");
		// The value must start with a non-space character and runs to the end of the match, so a
		// trailing comment stays inside value.
		map.put("value", "(?<value>\\S.*)?");
		patterns.add(new CFVRegExPattern(map, ""));
	}

	@Override
	public boolean acceptScanner(CFVRegExScanner scanner) {
		return true;
	}

	@Override
	public void prepare() {
	}

}
