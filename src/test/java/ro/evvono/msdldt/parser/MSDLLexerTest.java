package ro.evvono.msdldt.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import antlr.Token;

class MSDLLexerTest
{
	@Test
	void countsTheLineBreakEscapedInAString() throws Exception
	{
		MSDLLexer lexer = new MSDLLexer(new StringReader("x: \"ab\\\ncd\"\ny: int\n"));
		Token token = lexer.readToken();
		while (!"y".equals(token.getText()))
		{
			token = lexer.readToken();
		}
		assertEquals(3, token.getLine());
	}
}
