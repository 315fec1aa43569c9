package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The elaboration of a clean design: a for generate over an architecture constant, a downto
 * generate, an if/elsif/else generate over generics' defaults (a string among them), a constant
 * from a function call and instances with and without a generic map elaborate with no report
 * (their range, conditions and values reach the elaboration).
 */
class VhdlGenerateElaborationTest
{
	@Test
	void generatesOverConstantsAndGenericDefaultsElaborate(@TempDir Path dir) throws Exception
	{
		// N = 4, so g runs i = 0 to 3 over a(7 downto 0) two bits at a time (i = 3 takes 7 downto
		// 6). u4 takes 9 downto 8, so every bit of y is driven once. H = half(4) = 2 > 0. MODE = 2
		// with NAME = "abc" picks the elsif branch. A range or value that did not reach
		// elaboration shows up as a report here.
		assertEquals(List.of(), VhdlBuild.problems(dir, "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "entity leaf is generic (W : natural := 2);\n"
				+ "  port (a : in std_logic_vector(W-1 downto 0); y : out std_logic_vector(W-1 downto 0)); end entity;\n"
				+ "architecture rtl of leaf is begin y <= a; end architecture;\n"
				+ "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "entity top is generic (MODE : natural := 2; NAME : string := \"abc\");\n"
				+ "  port (a : in std_logic_vector(9 downto 0); y : out std_logic_vector(9 downto 0); z : out std_logic;\n"
				+ "    v : out std_logic_vector(1 downto 0)); end entity;\n"
				+ "architecture rtl of top is\n"
				+ "  function half(n : natural) return natural is begin return n / 2; end function;\n"
				+ "  constant N : natural := 4;\n"
				+ "  constant H : natural := half(N);\n"
				+ "begin\n"
				+ "  d: for j in 1 downto 0 generate v(j) <= a(j) when H > 0 else '0'; end generate;\n"
				+ "  g: for i in 0 to N-1 generate\n"
				+ "    u: entity work.leaf port map (a => a(2*i+1 downto 2*i), y => y(2*i+1 downto 2*i));\n"
				+ "  end generate;\n"
				+ "  u4: entity work.leaf generic map (W => 2) port map (a => a(9 downto 8), y => y(9 downto 8));\n"
				+ "  c: if MODE = 1 generate z <= a(0); elsif MODE = 2 and NAME = \"abc\" generate z <= a(1); else generate z <= '0'; end generate;\n"
				+ "end architecture;\n"));
	}
}
