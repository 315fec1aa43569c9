package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * String literals with upper-case letters, character literals that differ only by case, a
 * qualified expression, a case over every literal of an enumeration with no others, and exit and
 * next conditions build with no false report.
 */
class VhdlLiteralsAndExpressionsTest
{
	@Test
	void literalsAndExpressionsBuildClean(@TempDir Path dir) throws Exception
	{
		// 'A' and 'a' are different literals of t_t, so tt <= 'A' and tt = 'A' must resolve to 'A'
		// with no ambiguity. "XYZ" fills the three characters of sg. S0 and S1 are all of st_t, so
		// the case needs no others and none is reported.
		assertEquals(List.of(), VhdlBuild.problems(dir, "library ieee;\n"
				+ "use ieee.std_logic_1164.all, ieee.numeric_std.all;\n"
				+ "entity lit is\n"
				+ "  port (clk : in std_logic; a : in unsigned(3 downto 0); done, skip : in boolean;\n"
				+ "        y : out unsigned(3 downto 0); z : out std_logic);\n"
				+ "end entity;\n"
				+ "architecture rtl of lit is\n"
				+ "  type t_t is ('A', 'a', 'c');\n"
				+ "  type st_t is (S0, S1);\n"
				+ "  signal tt : t_t;\n"
				+ "  signal st : st_t;\n"
				+ "  signal r : unsigned(3 downto 0);\n"
				+ "  signal sg : string(1 to 3);\n"
				+ "begin\n"
				+ "  process (clk)\n"
				+ "  begin\n"
				+ "    if rising_edge(clk) then\n"
				+ "      sg <= \"XYZ\";\n"
				+ "      tt <= 'A';\n"
				+ "      r <= unsigned'(\"0101\") + a;\n"
				+ "      case st is\n"
				+ "        when S0 => st <= S1;\n"
				+ "        when S1 => st <= S0;\n"
				+ "      end case;\n"
				+ "      for i in 0 to 3 loop\n"
				+ "        next when skip;\n"
				+ "        exit when done;\n"
				+ "      end loop;\n"
				+ "      if tt = 'A' then z <= '1'; else z <= '0'; end if;\n"
				+ "      report \"Start \" & sg;\n"
				+ "    end if;\n"
				+ "  end process;\n"
				+ "  y <= r;\n"
				+ "end architecture;\n"));
	}
}
