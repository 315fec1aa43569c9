/*
 * Aligns function and task headers and their argument lines. onToken runs a small state machine
 * over tokens: function or task starts a header, parentheses are counted, and a ';' at depth zero
 * ends the header. The scope reported at the first '(' is kept in pendingScope and copied to
 * headerScope at the start of each line, so every argument line reuses that one scope through
 * processScope. acceptScanner accepts only while headerScope is set. prepare clears this state, so
 * it must run before each scan. The patterns match either a header prefix followed by one
 * argument, or an argument line alone.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExPattern;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;

public class VlogCFVRegExDefinitionFunctionDeclaration extends CFVRegExBaseDefinition {

	/**
	 * The flag picks the id and name and is passed on to the base class.
	 */
	public VlogCFVRegExDefinitionFunctionDeclaration(boolean splitDimensions) {
		super(splitDimensions ? "VlogFunctionDeclarations" : "VlogFunctionDeclarationsGroupDimensions",
				splitDimensions ? "Function Declarations (split dimensions)" : "Function Declarations",
				splitDimensions);
	}

	@Override
	protected void loadBasicPatterns() {
		keys = new ArrayList<String>();
		
		keys.add("dir");
		keys.add("type");
		keys.add("name");
		keys.add("eq");
		keys.add("comment");

		// start_group is kept in extraKeys, apart from the column keys, and captures a leading ','
		// or '('.
		extraKeys = new ArrayList<String>();
		extraKeys.add("start_group");

		patterns = new ArrayList<CFVRegExPattern>();

		LinkedHashMap<String, String> map;
		
		map = new LinkedHashMap<String, String>(); 
		// In basic mode the function prefix is wrapped in '*', so zero or more prefixes match; the
		// full-mode version below needs exactly one.
		map.put("FUNCTION", "(?:"+storagePrefixPattern+storagePrefixPattern+storagePrefixPattern+
				"function[ ]+(?:(?:static|automatic)[ ]+)?"+qualifiedNamePattern+"(?:[ ]*"+dimensionsPattern+")?"+
				"(?:[ ]+"+qualifiedNamePattern+")?"+")*");
		addRepeatedFields(map);
		patterns.add(new CFVRegExPattern(map));

		map = new LinkedHashMap<String, String>(); 
		map.put("TASK", "(?:"+storagePrefixPattern+storagePrefixPattern+storagePrefixPattern+
				"task[ ]+(?:(?:static|automatic)[ ]+)?"+qualifiedNamePattern+")");
		addRepeatedFields(map);
		patterns.add(new CFVRegExPattern(map));

		// A map with only the argument fields matches continuation lines that carry no function or
		// task keyword.
		map = new LinkedHashMap<String, String>(); 
		addRepeatedFields(map);
		patterns.add(new CFVRegExPattern(map));
		
	}

	@Override
	protected void loadFullPatterns() {
		keys = new ArrayList<String>();
		
		keys.add("dir");
		keys.add("type");
		keys.add("packed_dimension");
		keys.add("name");
		keys.add("unpacked_dimension");
		keys.add("eq");
		keys.add("comment");

		extraKeys = new ArrayList<String>();
		extraKeys.add("start_group");

		patterns = new ArrayList<CFVRegExPattern>();

		LinkedHashMap<String, String> map;
		
		map = new LinkedHashMap<String, String>(); 
		map.put("FUNCTION", "(?:"+storagePrefixPattern+storagePrefixPattern+storagePrefixPattern+
				"function[ ]+(?:(?:static|automatic)[ ]+)?"+qualifiedNamePattern+"(?:[ ]*"+dimensionsPattern+")?"+
				"(?:[ ]+"+qualifiedNamePattern+")?"+")");
		addFields(map);
		patterns.add(new CFVRegExPattern(map));

		map = new LinkedHashMap<String, String>(); 
		map.put("TASK", "(?:"+storagePrefixPattern+storagePrefixPattern+storagePrefixPattern+
				"task[ ]+(?:(?:static|automatic)[ ]+)?"+qualifiedNamePattern+")");
		addFields(map);
		patterns.add(new CFVRegExPattern(map));

		map = new LinkedHashMap<String, String>(); 
		addFields(map);
		patterns.add(new CFVRegExPattern(map));
		
	}
	
	/**
	 * Full-mode argument fields: packed and unpacked dimensions get their own groups around the
	 * name.
	 */
	private void addFields(LinkedHashMap<String, String> map) {
		map.put("start_group", "(?<start_group>[,(])?");
		map.put("dir", "(?<dir>"+directionWords+" )?");
		map.put("type", "(?<type>(?:var[ ]+)?(?:event|(?:virtual[ ]+)?(?:interface[ ]+)?"+qualifiedNamePattern+")"+
				"(?:[ ]+(?:signed|unsigned))?"+
				"(?:[ ]+\\w+)?"+
				"(?:[ ]+\\w+|[ ]*#\\([ |,|\\w+]*\\))?"+")?");
		map.put("packed_dimension", "(?:(?<packed_dimension>"+dimensionsPattern+")| )");
		map.put("name", "(?<name>\\w+)");
		map.put("unpacked_dimension", "(?<unpacked_dimension>"+dimensionsPattern+")?");
		map.put("eq", "(?<eq>[=](?:(?!//).)*)?");
		// Takes an optional ',' or ')' and an optional ';', so both "a," and "b);" end an
		// argument.
		map.put("COMMA__CLOSE_PAREN", "[,)]?[;]?");
		map.put("SEMI", "[;]?");
		map.put("comment", "(?<comment>"+lineCommentPattern+")?");
	}

	/**
	 * Basic-mode argument fields: dimensions are folded into the type and name groups, so no
	 * dimension columns appear.
	 */
	private void addRepeatedFields(LinkedHashMap<String, String> map) {
		map.put("start_group", "(?<start_group>[,(])?");
		map.put("dir", "(?<dir>"+directionWords+" )?");
		map.put("type", "(?<type>(?:var[ ]+)?(?:event|(?:virtual[ ]+)?(?:interface[ ]+)?"+qualifiedNamePattern+")"+
				"(?:[ ]+(?:signed|unsigned))?"+
				"(?:[ ]+\\w+)?"+
				"(?:[ ]+\\w+|[ ]*#\\([ |,|\\w+]*\\))?"+
				"[ ]*(?: |"+dimensionsPattern+")"+")?");

		map.put("name", "(?<name>\\w+[ ]*(?:"+dimensionsPattern+")?)");
		map.put("eq", "(?<eq>[=](?:(?!//).)*)?");
		map.put("COMMA__CLOSE_PAREN", "[,)]?[;]?");
		map.put("SEMI", "[;]?");												
		map.put("comment", "(?<comment>"+lineCommentPattern+")?");
	}
	
	@Override
	public boolean acceptScanner(CFVRegExScanner scanner) {
		// Only lines inside a tracked header argument list are handled.
		if (headerScope != null)
			return true;
		return false;
	}

	/**
	 * inHeader is true from a function or task keyword until its terminating ';'; parenDepth
	 * counts the open '(' within that header.
	 */
	private boolean inHeader;
	private int parenDepth;
	/**
	 * pendingScope is the scope taken at the header's first '('; headerScope is what the current
	 * line uses.
	 */
	private CFVScope pendingScope;
	private CFVScope headerScope;

	// tracks function/task headers so that their argument lines share the scope opened by the first '('
	@Override
	public void onToken(CFToken token, CFVRegExScanner scanner) {
		if (token == null)
			return;
		
		// headerScope only changes at line starts, so a line stays in one scope even when a '('
		// appears partway through it. The '(' branch below sets headerScope at once for the line
		// that opens the list.
		if (token.isFirstOnLine())
			headerScope = pendingScope;
		
		String tok = token.getText();

		if (inHeader) {
			// Only the first '(' records a scope, so nested parentheses in argument types do not
			// change it.
			if ("(".equals(tok)) {
				parenDepth++;
				if (parenDepth == 1) {
					pendingScope = scanner.currentScope();
					headerScope = pendingScope;
				}
			} else if (inHeader && ")".equals(tok)) {
				parenDepth--;
			} else {
				// A ';' counts only at depth zero. For "function int f(" then "input a);", the ')'
				// brings depth back to 0 and the ';' ends the header, so the next line's first
				// token sets headerScope to null.
				if (parenDepth == 0 && ";".equals(tok)) {
					inHeader = false;
					parenDepth = 0;
					pendingScope = null;
				}
			}
		} else {
			// A new header resets the depth and drops any old pending scope.
			if ("function".equals(tok) || "task".equals(tok)) {
				inHeader = true;
				parenDepth = 0;
				pendingScope = null;
			}
		}
	}
	
	@Override
	public CFVScope processScope(CFVScope scope, CFVRegExScanner scanner) {
		// A tracked header forces its recorded scope, so all argument lines are grouped under that
		// single scope.
		if (headerScope != null)
			return headerScope;
		return super.processScope(scope, scanner);
	}
	
	@Override
	public void prepare() {
		// Resets the header tracking so that nothing carries over from an earlier scan.
		inHeader = false;
		parenDepth = 0;
		pendingScope = null;
		headerScope = null;
	}

}
