/*
 * Wires a lexer, a lexer stack and a parser to one util that holds a file instance, then parses a
 * one-field actor with the statements rule. The root must be STATEMENTS, and the actor name car
 * must be the first child of its first child.
 */
package ro.evvono.msdldt.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import antlr.collections.AST;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * The M-SDL lexer and parser as the batch compiler runs them on a file, without a project (the
 * project model and its problem reports cannot be loaded yet), reading back the tree.
 */
class MSDLParserTest
{
	@Test
	void parsesAnActorIntoTheStatementsTree() throws Exception
	{
		MSDLUtil util = new MSDLUtil();
		util.setCurrentInstance(new MSDLFileInstance(null, new ParserPath("/tmp/car.msdl"), 0, 0, null));
		MSDLLexer lexer = new MSDLLexer(new StringReader("actor car:\n    speed: int\n"));
		// The lexer and the parser share the same util, assigned after construction and before
		// parsing starts.
		lexer.util = util;
		MSDLParser parser = new MSDLParser(new MSDLLexerStack(lexer, util));
		parser.setFilename("/tmp/car.msdl");
		// Tree nodes are created as EAST, named by its class name.
		parser.setASTNodeClass(EAST.class.getName());
		parser.util = util;
		parser.statements();
		AST tree = parser.getAST();
		assertEquals(MSDLParserTokenTypes.STATEMENTS, tree.getType());
		assertEquals("car", tree.getFirstChild().getFirstChild().getText());
	}
}
