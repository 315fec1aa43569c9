package ro.evvono.vhdldt.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import antlr.Token;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * The VHDL lexer and parser on their own, without a project or file instance (the lexer stack and
 * the problem reports need a file instance, which needs the project model), checking the syntax of
 * a small design file.
 */
class VhdlParserTest
{
	/**
	 * The file is never read. The path is only the key the parser files its errors under, and
	 * errors() looks them up by the same path.
	 */
	private static final String FILE = "/tmp/counter.vhd";

	/**
	 * The entity is declared as Counter and ended and used as counter; names compare without case,
	 * so this is no error.
	 */
	private static final String DESIGN = String.join("\n",
			"library ieee;",
			"use ieee.std_logic_1164.all;",
			"-- an up counter",
			"entity Counter is",
			"  generic (WIDTH : natural := 8);",
			"  port (clk, rst : in std_logic;",
			"        q : out std_logic_vector(WIDTH - 1 downto 0));",
			"end entity counter;",
			"",
			"architecture rtl of counter is",
			"  signal cnt : std_logic_vector(WIDTH - 1 downto 0) := (others => '0');",
			"  function inc(v : std_logic_vector) return std_logic_vector is",
			"  begin",
			"    return v;",
			"  end function;",
			"begin",
			"  tick : process (clk, rst)",
			"  begin",
			"    if rst = '1' then",
			"      cnt <= (others => '0');",
			"    elsif clk'event and clk = '1' then",
			"      case cnt(0) is",
			"        when '0' => cnt <= inc(cnt);",
			"        when others => null;",
			"      end case;",
			"    end if;",
			"  end process tick;",
			"  gen : for i in 0 to 1 generate",
			"    q(i) <= cnt(i) when rst = '0' else 'Z';",
			"  end generate gen;",
			"  q(q'high downto 2) <= cnt(q'high downto 2);",
			"end architecture;",
			"");

	private VhdlUtil util;

	private VhdlParser parse(String text) throws Exception
	{
		// A new VhdlUtil for each parse, kept in util, so errors() sees only the last parse's
		// reports.
		util = new VhdlUtil();
		util.setLanguageSyntax(IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2008);
		VhdlLexer lexer = new VhdlLexer(new StringReader(text));
		VhdlParser parser = new VhdlParser(lexer);
		parser.setFilename(FILE);
		// The parser takes its library name and util from fields, set here before the parse.
		parser.libraryName = "work";
		parser.util = util;
		parser.parseDesignFile();
		return parser;
	}

	private List<VhdlProblem> errors()
	{
		return new ArrayList<VhdlProblem>(util.getErrors(new ParserPath(FILE)));
	}

	@Test
	void parsesEntityAndArchitecture() throws Exception
	{
		parse(DESIGN);

		assertTrue(errors().isEmpty(), () -> errors().toString());
	}

	@Test
	void parsesComponentsSubprogramsAndInstances() throws Exception
	{
		// Only syntax is checked: entity top, entity work.leaf and u3's missing y connection are
		// not reported, as there is no project to resolve them in.
		parse(String.join("\n",
				"package util is",
				"  function inc(constant v : in integer; d : integer := 1) return integer;",
				"  procedure clear(signal s : out bit);",
				"end package;",
				"architecture rtl of top is",
				"  component leaf is",
				"    generic (N : natural := 2);",
				"    port (a : in bit; y : out bit);",
				"  end component leaf;",
				"  signal s : bit;",
				"begin",
				"  u1 : leaf generic map (N => 3) port map (a => s, y => open);",
				"  u2 : entity work.leaf(rtl) port map (s, s);",
				"  u3 : component leaf port map (a => s);",
				"  clear(s);",
				"end architecture;", ""));

		assertTrue(errors().isEmpty(), () -> errors().toString());
	}

	@Test
	void lexerSplitsLiteralsTicksAndComments() throws Exception
	{
		VhdlLexer lexer = new VhdlLexer(new StringReader("s <= X\"0F\" & '1'; -- note\nq'high 16#FF# 1.5e3"));
		List<String> texts = new ArrayList<>();
		for (Token t = lexer.nextToken(); t.getType() != VhdlParserTokenTypes.EOF; t = lexer.nextToken()) {
			texts.add(t.getType() + ":" + t.getText());
		}

		// The numbers are the parser's token types, so a change in its token set changes this
		// string.
		assertEquals("[26:s, 137:<=, 28:X\"0F\", 8:&, 41:'1', 197:;, 26:q, 132:', 26:high, 4:16#FF#, 4:1.5e3]",
				texts.toString());
		assertEquals(2, lexer.getLine());
	}

	@Test
	void lexerReadsQuoteAfterReservedWordAsLiteral() throws Exception
	{
		// After the reserved word else, 'Z' is one literal. After all, the ' is a tick and length
		// is a name.
		VhdlLexer lexer = new VhdlLexer(new StringReader("else 'Z' when p.all'length"));
		List<String> texts = new ArrayList<>();
		for (Token t = lexer.nextToken(); t.getType() != VhdlParserTokenTypes.EOF; t = lexer.nextToken()) {
			texts.add(t.getType() + ":" + t.getText());
		}

		assertEquals("[26:else, 41:'Z', 26:when, 26:p, 72:., 26:all, 132:', 26:length]", texts.toString());
	}

	@Test
	void lexerKeepsTheCaseOfNamesNotOfReservedWords() throws Exception
	{
		// the model's scopes ignore case, but the names of its own types in std.standard are compared as written
		VhdlLexer lexer = new VhdlLexer(new StringReader("TYPE Any_Type Is"));
		List<String> texts = new ArrayList<>();
		for (Token t = lexer.nextToken(); t.getType() != VhdlParserTokenTypes.EOF; t = lexer.nextToken()) {
			texts.add(t.getText());
		}

		// Reserved words come out lower-case; the name Any_Type keeps its case.
		assertEquals("[type, Any_Type, is]", texts.toString());
	}
}
