package ro.evvono.pssdt.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import antlr.Token;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The PSS lexer on a small action: keywords, names, based numbers, operators and strings come as
 * their token types, comments and preprocessor lines are not handed to the parser as code.
 */
class PSSLexerTest
{
	@Test
	void splitsAnActionIntoTokens() throws Exception
	{
		// In PSS the string is "a \" b", with the escaped quote inside it; the file is six lines,
		// each ending in '\n'.
		String source = "#define W 8\n"
				+ "action A { // the action\n"
				+ "  rand bit[4] x; /* width */\n"
				+ "  constraint { x <= 4'hF; x != 0x3; }\n"
				+ "  exec body { s = \"a \\\" b\"; }\n"
				+ "}\n";
		PSSLexer lexer = new PSSLexer(new StringReader(source));
		List<Integer> types = new ArrayList<>();
		List<String> texts = new ArrayList<>();
		Token t;
		while ((t = lexer.nextTokenCustom()).getType() != PSSLexerTokenTypes.EOF) {
			types.add(t.getType());
			texts.add(t.getText());
		}
		// There are 31 tokens, indexed from 0: 4'hF is index 15 and the string is index 27. The
		// hex literal 0x3 comes as NUMBER_FORMAT, just like the based number.
		int[] expected = { PSSLexerTokenTypes.PREPROCESSOR, PSSLexerTokenTypes.LITERAL_action, PSSLexerTokenTypes.ID,
				PSSLexerTokenTypes.LCURLY, PSSLexerTokenTypes.LITERAL_rand, PSSLexerTokenTypes.LITERAL_bit,
				PSSLexerTokenTypes.LBRACK, PSSLexerTokenTypes.UNSIGNED_NUMBER, PSSLexerTokenTypes.RBRACK,
				PSSLexerTokenTypes.ID, PSSLexerTokenTypes.SEMI, PSSLexerTokenTypes.LITERAL_constraint,
				PSSLexerTokenTypes.LCURLY, PSSLexerTokenTypes.ID, PSSLexerTokenTypes.LE, PSSLexerTokenTypes.NUMBER_FORMAT,
				PSSLexerTokenTypes.SEMI, PSSLexerTokenTypes.ID, PSSLexerTokenTypes.NOT_EQUAL,
				PSSLexerTokenTypes.NUMBER_FORMAT, PSSLexerTokenTypes.SEMI, PSSLexerTokenTypes.RCURLY,
				PSSLexerTokenTypes.LITERAL_exec, PSSLexerTokenTypes.LITERAL_body, PSSLexerTokenTypes.LCURLY,
				PSSLexerTokenTypes.ID, PSSLexerTokenTypes.EQUAL, PSSLexerTokenTypes.DOUBLE_QUOTED_STRING,
				PSSLexerTokenTypes.SEMI, PSSLexerTokenTypes.RCURLY, PSSLexerTokenTypes.RCURLY };
		assertArrayEquals(expected, types.stream().mapToInt(Integer::intValue).toArray());
		// The preprocessor token's text ends before its newline.
		assertEquals("#define W 8", texts.get(0));
		assertEquals("4'hF", texts.get(15));
		assertEquals("\"a \\\" b\"", texts.get(27));
		assertEquals(7, lexer.getLine());
	}
}
