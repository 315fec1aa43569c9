/*
 * Maps AST token types to block kinds. valueOf scans the constants in order and gives null for a
 * null AST or an unmatched type. toString gives the lower-case name, e.g. "repeat_while".
 */
package ro.evvono.pssdt.model.reflection;

import antlr.collections.AST;

public enum BlockInfo {
	// ids are the parser's AST token types
	SEQUENCE(84), PARALLEL(65), SCHEDULE(82), REPEAT(147), REPEAT_WHILE(146), WHILE(145), FOREACH(40), SELECT(83),
	IF_ELSE(44), MATCH(58), REPLICATE(148), SUPER(93), SYMBOL(94), DO(29);

	private int id;

	private BlockInfo(int id) {
		this.id = id;
	}

	public static BlockInfo valueOf(AST ast) {
		if (ast == null) {
			return null;
		}
		for (BlockInfo value : values()) {
			if (value.id == ast.getType()) {
				return value;
			}
		}
		return null;
	}

	public String toString() {
		return name().toLowerCase();
	}
}
