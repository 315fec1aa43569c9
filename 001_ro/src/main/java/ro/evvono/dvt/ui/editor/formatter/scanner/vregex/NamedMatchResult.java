/*
 * Extends MatchResult with lookups by group name and helpers that return all groups as a list or a
 * name-to-value map.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;

/**
 * Named version of MatchResult.
 * */
public interface NamedMatchResult extends MatchResult{
	public List<String> getGroups();
	
	public String group(String name);
	public int start(String name);
	public int end(String name);
	
	public Map<String, String> getNamedGroups();
}
