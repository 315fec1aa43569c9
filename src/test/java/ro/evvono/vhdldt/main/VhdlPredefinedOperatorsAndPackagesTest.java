package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The matching ordering operators of std_ulogic and bit (VHDL-2008) are defined, and math_real's
 * functions are evaluated in constants (directly and through a package function): only the
 * generate that AW = 4 selects elaborates (its unbound component is reported), with no report on
 * the constants or in the predefined files.
 */
class VhdlPredefinedOperatorsAndPackagesTest
{
	@Test
	void orderingOperatorsAndMathRealConstants(@TempDir Path dir) throws Exception
	{
		assertEquals(List.of("30 UNRESOLVED_COMPONENT: Component 'chk' of instance 'u4' is not bound"),
				VhdlBuild.problems(dir, "library ieee;\n"
				+ "use ieee.math_real.all;\n"
				+ "package util is\n"
				+ "  function clog2(n : natural) return natural;\n"
				+ "end package;\n"
				+ "package body util is\n"
				+ "  function clog2(n : natural) return natural is\n"
				+ "  begin\n"
				+ "    return integer(ceil(log2(real(n))));\n"
				+ "  end function;\n"
				+ "end package body;\n"
				+ "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "use ieee.numeric_std.all;\n"
				+ "use ieee.math_real.all;\n"
				+ "use work.util.all;\n"
				+ "entity top is\n"
				+ "  generic (DEPTH : natural := 16);\n"
				+ "  port (a, b : in std_logic; c, d : in bit; lt, le, gt, ge : out std_logic; blt, bge : out bit;\n"
				+ "        q : out std_logic_vector(clog2(DEPTH) - 1 downto 0));\n"
				+ "end entity;\n"
				+ "architecture rtl of top is\n"
				+ "  component chk is port (x : in std_logic); end component;\n"
				+ "  constant AW : natural := integer(ceil(log2(real(DEPTH))));\n"
				+ "begin\n"
				+ "  lt <= a ?< b;\n"
				+ "  le <= a ?<= b;\n"
				+ "  gt <= a ?> b;\n"
				+ "  ge <= a ?>= b;\n"
				+ "  g4 : if AW = 4 generate u4 : chk port map (x => '1'); end generate;\n"
				+ "  gn : if AW /= 4 generate un : chk port map (x => '0'); end generate;\n"
				+ "  blt <= c ?< d;\n"
				+ "  bge <= c ?>= d;\n"
				+ "  q <= (others => '0');\n"
				+ "end architecture;\n"));
	}
}
