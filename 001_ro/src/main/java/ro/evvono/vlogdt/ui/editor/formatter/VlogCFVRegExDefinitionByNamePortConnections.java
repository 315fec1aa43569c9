/*
 * Recognises by-name connections of the form '.port(signal)' inside a parenthesised list and
 * tracks, token by token, which list the scanner is in. onToken counts code blocks and parentheses
 * and records the scope of the outermost open parenthesis. acceptScanner and processScope then pin
 * matching to that scope until a ';' at depth zero. acceptMatch rejects a match whose connected
 * expression swallowed a second connection. prepare clears this state between scans.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import com.google.re2j.Pattern;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExPattern;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.NamedMatcher;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;

public class VlogCFVRegExDefinitionByNamePortConnections extends CFVRegExBaseDefinition {

	// matches a by-name port connection start: .name(
	private static final Pattern portNamePattern = Pattern.compile("(?:[\\.][ ]*)\\w+[ ]*[(]");

	/**
	 * Net count of block openers minus closers as classified by the strategy; parenthesis tracking
	 * only runs while it is zero.
	 */
	private int nestingLevel;
	
	private int parenDepth;
	/**
	 * Scope current when the outermost '(' or '#(' was seen; it stays set until a ';' at depth
	 * zero or prepare.
	 */
	private CFVScope activeScope;
	
	public VlogCFVRegExDefinitionByNamePortConnections() {
		super("VlogByNamePortConnections", "By Name Port Connections", false);
	}

	@Override
	public void setup(boolean full) {
		
		keys = new ArrayList<>();
		keys.add("pfrom");
		keys.add("ppopen");
		keys.add("pto");
		keys.add("ppclose");
		keys.add("pcomment");
		
		patterns = new ArrayList<>();
		
		LinkedHashMap<String, String> mappings = new LinkedHashMap<>();
		mappings.put(
				"OPT_COMMA_1", "(?:.*\\([ ]*|[,][ ]*)?"
		);
		mappings.put(
				"pfrom", "(?<pfrom>(?:[\\.][ ]*)\\w+)"
		);
		mappings.put(
				"OPT_WS_1", "[ ]*"
		);
		mappings.put(
				"ppopen", "(?<ppopen>[(][ ]*)"
		);
		// pto is greedy, so it stops only at the last ')' that ppclose accepts; for '.a(x),
		// .b(y),' it captures 'x), .b(y', which acceptMatch then rejects.
		mappings.put(
				"pto", "(?<pto>(?:(?:(?!//).)*))"
		);
		mappings.put(
				"ppclose", "(?<ppclose>\\)[ ]*(?=,|\\);|\\s))"
		);
		mappings.put(
				"REST_1", "(?:(?:(?!//).)*)"
		);
		mappings.put(
				"pcomment", "(?<pcomment>" + lineCommentPattern + ")?"
		);
		patterns.add(new CFVRegExPattern(mappings, ""));
		
	}
	
	@Override
	protected void loadFullPatterns() {
	}
	
	@Override
	protected void loadBasicPatterns() {
	}

	@Override
	public boolean acceptScanner(CFVRegExScanner scanner) {
		
		// Once a port list has been entered, every scanner is accepted until the statement ends or prepare() resets.
		if (activeScope != null)
			return true;
		
		if (scanner == null)
			return false;

		CFScope scope = scanner.currentScope();
		
		if (scope == null)
			return false;
		
		String scopeName = scope.getName();
		if (!"(".equals(scopeName))
			return false;
		
		// accepted both inside and outside a module
		if (!scanner.containsScope("module")) {
			return true;
		} else {
			return true;
		}
		
	}
	
	@Override
	public void onToken(CFToken token, CFVRegExScanner scanner) {
		
		if (token == null)
			return;
		
		String tokenText = token.getText();

		DVTBaseCodeFormattingStrategy strategy = scanner.getCodeStrategy();
		if (strategy == null)
			return;
		
		// 1 opens a nesting level, 2 closes one
		int res = strategy.getCodeBlockType(tokenText);
		if (res == 1)
			nestingLevel++;
		else if (res == 2)
			nestingLevel--;
		
		if (nestingLevel != 0)
			return;

		if ("(".equals(tokenText) || "#(".equals(tokenText)) {
			parenDepth++;
			// Only the outermost parenthesis fixes the scope, so a nested '(' inside a connection
			// does not move it.
			if (parenDepth == 1) {
				activeScope = scanner.currentScope();
			}
			
		} else if (")".equals(tokenText)) {
			parenDepth--;
			
		} else if (parenDepth == 0 && ";".equals(tokenText)) {
			// Only a ';' at depth zero ends the statement; a closing ')' alone leaves activeScope
			// set.
			parenDepth = 0;
			activeScope = null;
			
		}
		
	}

	@Override
	public CFVScope processScope(CFVScope scope, CFVRegExScanner scanner) {
		
		// Inside a nested block the incoming scope is passed through unchanged.
		if (nestingLevel != 0)
			return scope;
		
		// the active scope for ports = match scope
		if (activeScope != null)
			return activeScope;
		else
			return super.processScope(scope, scanner);
		
	}
	
	@Override
	public boolean acceptMatch(NamedMatcher nmatcher) {
		
		Map<String, String> groups = nmatcher.getNamedGroups();
		if (groups == null) {
			return false;
		}
		
		// Only the pto entry is examined; other groups never cause a rejection.
		for (Map.Entry<String, String> entry : groups.entrySet()) {
			String k = entry.getKey();
			
			if (!"pto".equals(k)) {
				continue;
			
			} else {
				String v = entry.getValue();
				if (v != null && portNamePattern.matcher(v).find()) {
					return false;
				}
				
			}
			
		}
		
		return true;
	}

	@Override
	public void prepare() {
		// Must run before a new scan, since acceptScanner accepts everything while activeScope is
		// set.
		nestingLevel = 0;
		parenDepth = 0;
		activeScope = null;
	}
	
}
