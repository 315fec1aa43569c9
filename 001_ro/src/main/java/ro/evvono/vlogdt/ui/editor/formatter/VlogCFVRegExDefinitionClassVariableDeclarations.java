/*
 * Supplies the regex patterns and the filters that let the vertical scanner align variable
 * declarations in a class, or in a struct whose parent scope is a class. Each pattern is an
 * ordered map from a fragment name to a regex piece. keys lists the named capture groups in their
 * left-to-right order, and separator pieces such as OWS and SEMI are left out of it. The full set
 * gives packed and unpacked dimensions their own groups, while the basic set folds dimensions into
 * ids1. acceptScanner filters by scope, and acceptMatch then drops class, extern and typedef
 * lines.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExPattern;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.NamedMatcher;

/**
 * Aligns variable declarations inside classes and inside structs declared in classes.
 */
public class VlogCFVRegExDefinitionClassVariableDeclarations extends CFVRegExBaseDefinition {

	/**
	 * Picks the id and the display name from splitDimensions and passes the same flag to the base
	 * class.
	 */
	public VlogCFVRegExDefinitionClassVariableDeclarations(boolean splitDimensions) {
		super(splitDimensions ? "VlogClassVariableDeclarations" : "VlogClassVariableDeclarationsGroupDimensions",
				splitDimensions ? "Class Variable Declarations (split dimensions)" : "Class Variable Declarations",
				splitDimensions);
	}

	/**
	 * Lets a subclass supply its own id and name while reusing these patterns and match rules, as
	 * the function-variable definition does.
	 */
	public VlogCFVRegExDefinitionClassVariableDeclarations(String _id, String _name, boolean splitDimensions) {
		super(_id, _name, splitDimensions);
	}
	
	@Override
	protected void loadFullPatterns() {
		// Every full pattern below keeps this order and only leaves some of these groups out, so
		// these keys fit all four patterns.
		keys = new ArrayList<String>();
		
		keys.add("ids1");
		keys.add("packed_dimension");
		keys.add("names");
		keys.add("unpacked_dimension");
		keys.add("eq");
		keys.add("comment");
		
		patterns = new ArrayList<CFVRegExPattern>();

		LinkedHashMap<String, String> map;
		
		// The most general pattern, with both dimension groups; the other three are narrower
		// variants.
		map = new LinkedHashMap<String, String>(); 
		// id1 is a word with optional ::-scoped parts, which acceptMatch tests. It may be followed
		// by one more word, then either a further token of the listed characters or a
		// parenthesised list.
		map.put("ids1", "(?<ids1>(?<id1>\\w+(?:::\\w+)*)(?:[ ]+\\w+)?(?:[ ]+[a-zA-Z_0-9.:#\\(\\)><\\+\\*|\\&\\!\\?'\"]+|[# ,`[a-zA-Z_0-9.:#\\(\\)><\\+\\*|\\&\\!\\?'\"]+]*\\))?)");
		map.put("OWS41", "[ ]+");
		// The lone-space branch lets this pattern match with no packed dimension, because OWS41
		// has already needed at least one space.
		map.put("packed_dimension", "(?:(?<packed_dimension>"+dimensionsPattern+")| )");
		map.put("OWS42", "[ ]*");
		map.put("names", "(?<names>\\w+(?:[ ]*[,][ ]*\\w+)*)");
		map.put("OWS43", "[ ]*");
		map.put("unpacked_dimension", "(?<unpacked_dimension>"+dimensionsPattern+")?");
		map.put("OWS44", "[ ]*");
		// eq takes '=' and every following character up to, but not including, the first '//', so
		// a trailing line comment lands in the comment group instead.
		map.put("eq", "(?<eq>=(?:(?!//).)*)?");
		// A semicolon is required, so a line without ';' fails this pattern.
		map.put("SEMI", "(?:[;][ ]*)");
		map.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(map, ""));

		// Requires a packed dimension, takes names from identListPattern, and has no unpacked
		// group.
		map = new LinkedHashMap<String, String>(); 
		map.put("ids1", "(?<ids1>(?<id1>\\w+(?:::\\w+)*)(?:[ ]+\\w+)?(?:[ ]+[a-zA-Z_0-9.:#\\(\\)><\\+\\*|\\&\\!\\?'\"]+|[# ,`[a-zA-Z_0-9.:#\\(\\)><\\+\\*|\\&\\!\\?'\"]+]*\\))?)");
		map.put("OWS21", "[ ]+");
		map.put("packed_dimension", "(?<packed_dimension>"+dimensionsPattern+")");
		map.put("OWS22", "[ ]*");
		map.put("names", "(?<names>"+identListPattern+")");
		map.put("OWS23", "[ ]*");
		
		map.put("eq", "(?<eq>=(?:(?!//).)*)?");
		map.put("SEMI", "(?:[;][ ]*)");
		map.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(map, ""));

		// No packed group; the unpacked dimension after the names is optional.
		map = new LinkedHashMap<String, String>(); 
		map.put("ids1", "(?<ids1>(?<id1>\\w+(?:::\\w+)*)(?:[ ]+\\w+)?(?:[ ]+[a-zA-Z_0-9.:#\\(\\)><\\+\\*|\\&\\!\\?'\"]+|[# ,`[a-zA-Z_0-9.:#\\(\\)><\\+\\*|\\&\\!\\?'\"]+]*\\))?)");
		map.put("OWS21", "[ ]+");
		map.put("names", "(?<names>\\w+(?:[ ]*[,][ ]*\\w+)*)");
		map.put("OWS23", "[ ]*");
		map.put("unpacked_dimension", "(?<unpacked_dimension>"+dimensionsPattern+")?");
		
		map.put("eq", "(?<eq>=(?:(?!//).)*)?");
		map.put("SEMI", "(?:[;][ ]*)");
		map.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(map, ""));

		// Neither dimension group, and names come from identListPattern.
		map = new LinkedHashMap<String, String>(); 
		map.put("ids1", "(?<ids1>(?<id1>\\w+(?:::\\w+)*)(?:[ ]+\\w+)?(?:[ ]+[a-zA-Z_0-9.:#\\(\\)><\\+\\*|\\&\\!\\?'\"]+|[# ,`[a-zA-Z_0-9.:#\\(\\)><\\+\\*|\\&\\!\\?'\"]+]*\\))?)");
		map.put("OWS11", "[ ]+");
		map.put("names", "(?<names>"+identListPattern+")");
		map.put("OWS12", "[ ]*");
		map.put("eq", "(?<eq>=(?:(?!//).)*)?");
		map.put("SEMI", "(?:[;][ ]*)");
		map.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(map, ""));
		
	}

	@Override
	protected void loadBasicPatterns() {
		// Basic mode keeps no dimension columns; the ids1 below ends with any number of
		// dimensionsPattern repeats, so packed dimensions stay in the type column.
		keys = new ArrayList<String>();
		
		keys.add("ids1");
		keys.add("names");
		keys.add("eq");
		keys.add("comment");
		
		patterns = new ArrayList<CFVRegExPattern>();

		LinkedHashMap<String, String> map;
		
		map = new LinkedHashMap<String, String>(); 
		map.put("ids1", "(?<ids1>(?<id1>\\w+(?:::\\w+)*)(?:[ ]+\\w+)?(?:[ ]+[a-zA-Z_0-9.:#\\(\\)><\\+\\*|\\&\\!\\?'\"]+|[# ,`[a-zA-Z_0-9.:#\\(\\)><\\+\\*|\\&\\!\\?'\"]+]*\\))?(?:[ ]*"+dimensionsPattern+")*)");
		map.put("OWS11", "[ ]+");
		map.put("names", "(?<names>"+identListPattern+")");
		map.put("OWS12", "[ ]*");
		map.put("eq", "(?<eq>=(?:(?!//).)*)?");
		map.put("SEMI", "(?:[;][ ]*)");
		map.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(map, ""));
	}

	@Override
	public boolean acceptScanner(CFVRegExScanner scanner) {
		// No scanner or no current scope means there is nothing to check, so the line is rejected.
		if (scanner == null)
			return false;
		CFScope scope = scanner.currentScope();
		if (scope == null)
			return false;
		
		//scope is class
		if ("class".equals(scope.getName()))
			return true;
		
		//scope is struct in a class
		boolean scopeIsStruct = scanner.isStructScope(scope.getToken()); 
		
		scope = scanner.peekSecondScope();
		if (scope == null)
			return false;
		if (scopeIsStruct && "class".equals(scope.getName()))
			return true;
		
		return false;
	}
	
	@Override
	public boolean acceptMatch(NamedMatcher matcher) {
		if (matcher == null)
			return false;
		// A line whose leading identifier is class or extern is rejected even when the regex
		// matched.
		if ("class".equals(matcher.group("id1")))
			return false;
		if ("extern".equals(matcher.group("id1")))
			return false;
		
		// group(0) is the whole matched text; it is trimmed so that leading spaces do not hide a
		// typedef.
		String tail = matcher.group(0);
		if (tail != null) {
			tail = tail.trim();
			if (tail.startsWith("typedef")) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * No per-run state to reset.
	 */
	@Override
	public void prepare() {
	}

}
