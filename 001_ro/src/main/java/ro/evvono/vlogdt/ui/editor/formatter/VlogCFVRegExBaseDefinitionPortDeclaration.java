/*
 * Builds the regex fragments that recognise a declaration line listing names, with optional
 * dimensions, an initializer and comments. It does so in two flavours. loadFullPatterns captures
 * up to three qualified names, a signedness word and packed and unpacked dimensions as separate
 * groups. loadBasicPatterns captures a direction word and one combined type group. Each flavour
 * fills keys and adds alternative patterns to patterns, and the later alternatives drop the
 * leading fragments so lines that begin with the names still match.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExPattern;

public class VlogCFVRegExBaseDefinitionPortDeclaration extends CFVRegExBaseDefinition {

	/**
	 * Passes the identifier, display name and enabled flag to the base definition; no other state
	 * is kept.
	 */
	public VlogCFVRegExBaseDefinitionPortDeclaration(String id, String name, boolean enabled) {
		super(id, name, enabled);
	}

	@Override
	protected void loadFullPatterns() {
		
		// keys names the capture groups the full patterns define, in the order their fragments
		// appear.
		keys = new ArrayList<>();
		keys.add("id1");
		keys.add("id2");
		keys.add("id3");
		keys.add("signed");
		keys.add("packed_dimension");
		keys.add("names");
		keys.add("unpacked_dimension");
		keys.add("eq");
		keys.add("ml_comment");
		keys.add("comment");
		
		patterns = new ArrayList<>();
		
		// A LinkedHashMap keeps the fragments in insertion order; COMMA1 lets a line begin with a
		// leading comma.
		LinkedHashMap<String, String> mappings = new LinkedHashMap<>();

		mappings.put("COMMA1", "[,]?");

		mappings.put("id1",
				"(?<id1>" + qualifiedNamePattern + ")");

		mappings.put("id2",
				"(?: (?<id2>" + qualifiedNamePattern + "))?");

		mappings.put("id3",
				"(?: (?<id3>" + qualifiedNamePattern + "))?");

		// Unlike id2 and id3 this group is not optional, so the first pattern needs a signedness
		// word and the second pattern covers lines without one.
		mappings.put("signed",
				"(?: (?<signed>" + signedWords + "))");

		// Either a dimension or a single space must separate the type part from the names.
		mappings.put("packed_dimension",
				"(?:(?<packed_dimension>" + dimensionsPattern + ")| )");

		mappings.put("names", "(?<names>\\w+(?:[ ]*[,][ ]*\\w+)*)");

		mappings.put("unpacked_dimension",
				"(?<unpacked_dimension>" + dimensionsPattern + ")?");

		// eq takes the '=' and every following character up to a '//', so a trailing line comment
		// is left for the comment group.
		mappings.put("eq", "(?<eq>=(?:(?!//).)*)?");
		
		mappings.put("ml_comment", "(?<ml_comment>" + blockCommentPattern + ")?");
		
		// start with <id1><id2><id3> followed by <signed>
		mappings = new LinkedHashMap<>(mappings);
		// The tail keys are appended after ml_comment, giving COMMA1, id1, id2, id3, signed,
		// packed_dimension, names, unpacked_dimension, eq, ml_comment, COMMA2, CLOSE_PAREN, SEMI,
		// comment.
		mappings.put("COMMA2", "[,]?");
		mappings.put("CLOSE_PAREN", "[)]?");
		mappings.put("SEMI", "[;]?");
		mappings.put("comment", "(?<comment>" + lineCommentPattern + ")?");
		patterns.add(new CFVRegExPattern(mappings));
		
		// start with <id1><id2><id3>, without <signed>
		mappings = new LinkedHashMap<>(mappings);
		// LinkedHashMap keeps an existing key's position on overwrite, so re-putting the tail keys
		// leaves them at the end.
		mappings.remove("signed");
		mappings.put("COMMA2", "[,]?");
		mappings.put("CLOSE_PAREN", "[)]?");
		mappings.put("SEMI", "[;]?");
		mappings.put("comment", "(?<comment>" + lineCommentPattern + ")?");
		patterns.add(new CFVRegExPattern(mappings));
		
		// start with <names>
		mappings = new LinkedHashMap<>(mappings);
		// signed is already gone from the copied map, so this alternative reduces to COMMA1,
		// names, unpacked_dimension, eq, COMMA2, CLOSE_PAREN, SEMI, comment, which fits a line
		// such as 'b, c;'.
		mappings.remove("id1");
		mappings.remove("id2");
		mappings.remove("id3");
		mappings.remove("packed_dimension");
		mappings.remove("ml_comment");
		mappings.put("COMMA2", "[,]?");
		mappings.put("CLOSE_PAREN", "[)]?");
		mappings.put("SEMI", "[;]?");
		mappings.put("comment", "(?<comment>" + lineCommentPattern + ")?");
		patterns.add(new CFVRegExPattern(mappings));
		
	}

	@Override
	protected void loadBasicPatterns() {
		
		keys = new ArrayList<>();
		keys.add("dir");
		keys.add("ids");
		keys.add("names");
		keys.add("eq");
		keys.add("ml_comment");
		keys.add("comment");
		
		patterns = new ArrayList<>();
		
		LinkedHashMap<String, String> mappings = new LinkedHashMap<>();
		
		mappings.put("COMMA1", "[,]?");
		
		mappings.put("dir",
				"(?<dir>" + directionWords + " )?");
		
		// ids allows up to two qualified names and must end in a space or a dimension; the whole
		// group is optional, so direction plus names still matches.
		mappings.put("ids",
				"[ ]*" + 
				"(?<ids>" + 
				"(?:" + qualifiedNamePattern + ")?" +
				"[ ]*" +
				"(?:" + qualifiedNamePattern + ")?" + 
				"[ ]*" +
				"(?: |" + dimensionsPattern + ")" +
				")?");
		
		mappings.put("names",
				"(?<names>" + identListPattern + ")");
		
		mappings.put("eq", "(?<eq>=(?:(?!//).)*)?");
		
		mappings.put("ml_comment", "(?<ml_comment>" + blockCommentPattern + ")?");
		
		// start with <dir><ids>
		mappings = new LinkedHashMap<>(mappings);
		mappings.put("COMMA2", "[,]?");
		mappings.put("CLOSE_PAREN", "[)]?");
		mappings.put("SEMI", "[;]?");
		mappings.put("comment", "(?<comment>" + lineCommentPattern + ")?");
		patterns.add(new CFVRegExPattern(mappings));
		
		// start with <names>
		mappings = new LinkedHashMap<>(mappings);
		// Dropping dir and ids leaves a pattern for lines that start directly with the names.
		mappings.remove("dir");
		mappings.remove("ids");
		mappings.put("COMMA2", "[,]?");
		mappings.put("CLOSE_PAREN", "[)]?");
		mappings.put("SEMI", "[;]?");
		mappings.put("comment", "(?<comment>" + lineCommentPattern + ")?");
		patterns.add(new CFVRegExPattern(mappings));
		
	}
	
	/**
	 * No per-scan state is kept, so there is nothing to reset.
	 */
	@Override
	public void prepare() {
	}
	
}
