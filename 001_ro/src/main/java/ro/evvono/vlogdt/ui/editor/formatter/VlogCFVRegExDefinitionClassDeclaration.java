/*
 * Recognises the lines of a class header's parenthesised list, such as the entries after 'class c
 * #('. In onToken, a 'class' token starts a declaration, the first '(' or '#(' captures the
 * scanner's current scope, and a ';' at depth zero ends it. matchScope is refreshed from the
 * captured scope at each line's first token. acceptScanner accepts only while matchScope is set,
 * and processScope returns it, so lines of one list report the same scope. Patterns come in a
 * grouped and a split-dimension layout, each with and without the class keyword prefix.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExPattern;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;

public class VlogCFVRegExDefinitionClassDeclaration extends CFVRegExBaseDefinition {

	/**
	 * Set by a 'class' token and cleared by the ';' that ends the declaration at parenthesis depth
	 * zero.
	 */
	private boolean inClassDeclaration;
	private int parenDepth;
	private CFVScope startScope;
	/**
	 * Copy of startScope taken at each line's first token, so it stays set for the rest of the
	 * line on which the declaration ends.
	 */
	private CFVScope matchScope;

	public VlogCFVRegExDefinitionClassDeclaration(boolean splitDimensions) {
		// splitDimensions also goes to the base as the enabled flag, so only the split-dimension
		// variant starts enabled.
		super(splitDimensions ? "VlogClassDeclarations" : "VlogClassDeclarationsGroupDimensions",
			  splitDimensions ? "Class Declarations (split dimensions)" : "Class Declarations", splitDimensions);
	}

	@Override
	protected void loadFullPatterns() {
		
		// Full mode adds separate packed (pdim) and unpacked (updim) dimension groups to the basic
		// set.
		keys = new ArrayList<>();
		keys.add("type");
		keys.add("pdim");
		keys.add("name");
		keys.add("updim");
		keys.add("eq");
		keys.add("comment");
		
		patterns = new ArrayList<>();

		LinkedHashMap<String, String> mappings = new LinkedHashMap<>();
		// The four alternatives are keyword plus grouped fields, keyword plus split dimensions,
		// then each field layout alone for lines after the header.
		putClassKeyword(mappings);
		putGroupedFields(mappings);
		patterns.add(new CFVRegExPattern(mappings, ""));
				
		mappings = new LinkedHashMap<>();
		putClassKeyword(mappings);
		putSplitDimensionFields(mappings);
		patterns.add(new CFVRegExPattern(mappings));
		
		mappings = new LinkedHashMap<>();
		putGroupedFields(mappings);
		patterns.add(new CFVRegExPattern(mappings, ""));
		
		mappings = new LinkedHashMap<>();
		putSplitDimensionFields(mappings);
		patterns.add(new CFVRegExPattern(mappings, ""));
		
	}

	@Override
	protected void loadBasicPatterns() {
		
		keys = new ArrayList<>();
		keys.add("type");
		keys.add("name");
		keys.add("eq");
		keys.add("comment");
		
		patterns = new ArrayList<>();

		LinkedHashMap<String, String> mappings = new LinkedHashMap<>();
		putClassKeyword(mappings);
		putPlainFields(mappings);
		patterns.add(new CFVRegExPattern(mappings, ""));
		
		mappings = new LinkedHashMap<>();
		putClassKeyword(mappings);
		// This layout keeps bracketed dimensions inside type and allows several comma-separated
		// names.
		putNamedListFields(mappings);
		patterns.add(new CFVRegExPattern(mappings));
		
		mappings = new LinkedHashMap<>();
		putPlainFields(mappings);
		patterns.add(new CFVRegExPattern(mappings, ""));
		
		mappings = new LinkedHashMap<>();
		putNamedListFields(mappings);
		patterns.add(new CFVRegExPattern(mappings, ""));
		
	}
	
	private void putClassKeyword(LinkedHashMap<String, String> mappings) {
		
		// Matches a header prefix such as 'virtual class c ' or 'extends base ', with an optional
		// static or automatic word before the name.
		mappings.put("CLASS", "(?:(?:virtual[ ]+)?(?:class|extends)[ ]+(?:(?:static|automatic)[ ]+)?\\w+[ ]*)");
		
	}

	private void putSplitDimensionFields(LinkedHashMap<String, String> mappings) {
		
		// Each layout opens with an optional '#' and then an optional ',' or '(', so both the rest
		// of a 'class c #(' line and continuation lines with a leading comma fit.
		mappings.put("SHARP", "(?:[#][ ]*)?");
		mappings.put("COMMA__OPEN_PAREN", "(?:[,(][ ]*)?");
		
		// type needs no trailing space here because a packed dimension group may follow it
		// directly.
		mappings.put("type",
				"(?:(?<type>" + qualifiedNamePattern + "(?:[ ]+(?:signed|unsigned))?"
				+ ")[ ]*)?");
		
		mappings.put("pdim",
				"(?:(?<pdim>" + dimensionsPattern + ")[ ]*)?");
		
		mappings.put("name", "(?<name>\\w+)");

		mappings.put("OWS", "[ ]*");
		
		mappings.put("updim",
				"(?:(?<updim>" + dimensionsPattern + ")[ ]*)?");
		
		// eq runs to the first '//', so for 'W = 8);' it captures '= 8);' and the trailing comma,
		// parenthesis and semicolon fragments only match when there is no '='.
		mappings.put("eq", "(?<eq>=(?:(?!//).)*)?");
		
		mappings.put("COMMA__CLOSE_PAREN", "(?:[,)][ ]*)?");
		
		mappings.put("SEMI", "(?:[;][ ]*)?");
		
		mappings.put("comment", "(?<comment>" + lineCommentPattern + ")?");
		
	}
	
	private void putGroupedFields(LinkedHashMap<String, String> mappings) {

		mappings.put("SHARP", "(?:[#][ ]*)?");
		mappings.put("COMMA__OPEN_PAREN", "(?:[,(][ ]*)?");
		
		// Unlike the split layout, type must be followed by at least one space and there is no
		// pdim group.
		mappings.put("type",
				"(?:(?<type>" + qualifiedNamePattern + "(?:[ ]+(?:signed|unsigned))?"
				+ ")[ ]+)?");
		
		mappings.put("name", "(?<name>\\w+)");

		mappings.put("OWS", "[ ]*");
		
		mappings.put("updim",
				"(?:(?<updim>" + dimensionsPattern + ")[ ]*)?");
		
		mappings.put("eq", "(?<eq>=(?:(?!//).)*)?");
		
		mappings.put("COMMA__CLOSE_PAREN", "(?:[,)][ ]*)?");
		
		mappings.put("SEMI", "(?:[;][ ]*)?");
		
		mappings.put("comment", "(?<comment>" + lineCommentPattern + ")?");
		
	}
	
	private void putNamedListFields(LinkedHashMap<String, String> mappings) {

		mappings.put("SHARP", "(?:[#][ ]*)?");
		mappings.put("COMMA__OPEN_PAREN", "(?:[,(][ ]*)?");

		mappings.put("type",
				"(?:(?<type>" + qualifiedNamePattern + "(?:[ ]+(?:signed|unsigned))?"
				+ "(?:[ ]*" + bracketPattern + ")*"
				+ ")[ ]*)?");
		mappings.put("name",
				"(?<name>" + identListPattern + ")");

		mappings.put("OWS", "[ ]*");

		mappings.put("eq", "(?<eq>=(?:(?!//).)*)?");

		mappings.put("COMMA__CLOSE_PAREN", "(?:[,)][ ]*)?");

		mappings.put("SEMI", "(?:[;][ ]*)?");

		mappings.put("comment", "(?<comment>" + lineCommentPattern + ")?");
		
	}
	
	private void putPlainFields(LinkedHashMap<String, String> mappings) {
		
		mappings.put("SHARP", "(?:[#][ ]*)?");
		mappings.put("COMMA__OPEN_PAREN", "(?:[,(][ ]*)?");
		
		mappings.put("type",
				"(?:(?<type>" + qualifiedNamePattern + "(?:[ ]+(?:signed|unsigned))?"
				+ ")[ ]+)?");
		
		mappings.put("name", "(?<name>" + identListPattern + ")");

		mappings.put("OWS", "[ ]*");
		
		mappings.put("eq", "(?<eq>=(?:(?!//).)*)?");
		
		mappings.put("COMMA__CLOSE_PAREN", "(?:[,)][ ]*)?");
		
		mappings.put("SEMI", "(?:[;][ ]*)?");
		
		mappings.put("comment", "(?<comment>" + lineCommentPattern + ")?");
		
	}
	
	@Override
	public boolean acceptScanner(CFVRegExScanner scanner) {
		if (matchScope != null)
			return true;
		else {
			return false;
		}
	}
	
	@Override
	public void onToken(CFToken token, CFVRegExScanner scanner) {
		
		if (token == null)
			return;
		
		// Runs before the token is classified, so each line's first token picks up the scope
		// captured so far, and after a declaration ends the next line's first token clears
		// matchScope.
		if (token.isFirstOnLine()) {
			matchScope = startScope;
		}

		String tokenText = token.getText();

		if (inClassDeclaration) {
			
			if ("(".equals(tokenText) || "#(".equals(tokenText)) {
				parenDepth++;
				// Only the outermost parenthesis captures the scope; matchScope is set at once so
				// the rest of this line already uses it.
				if (parenDepth == 1) {
					startScope = scanner.currentScope();
					matchScope = startScope;
				}

			} else if (inClassDeclaration && ")".equals(tokenText)) {
				parenDepth--;

			} else if (parenDepth == 0 && ";".equals(tokenText)) {
				// The closing ';' drops startScope but not matchScope, which is cleared at the
				// next line's first token.
				inClassDeclaration = false;
				parenDepth = 0;
				startScope = null;

			}

		} else {
			// Entering a declaration resets the depth and scope so leftovers from an earlier one
			// cannot carry over.
			if ("class".equals(tokenText)) {
				inClassDeclaration = true;
				parenDepth = 0;
				startScope = null;
			}
		}

	}

	@Override
	public CFVScope processScope(CFVScope scope, CFVRegExScanner scanner) {
		if (matchScope != null) {
			return matchScope;
		} else {
			return super.processScope(scope, scanner);
		}
	}
	
	@Override
	public void prepare() {
		// Clears all tracking so a new scan starts outside any class declaration.
		inClassDeclaration = false;
		parenDepth = 0;
		startScope = null;
		matchScope = null;
	}
	
}
