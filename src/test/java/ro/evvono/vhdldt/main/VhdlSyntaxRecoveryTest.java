package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A ';' missing before an end is reported at the end, and a trailing ',' in a port map at its ')';
 * the statements and associations are kept (no false never-written or missing-connection report)
 * and the next design unit is read.
 */
class VhdlSyntaxRecoveryTest
{
	@Test
	void missingSemicolonAndTrailingCommaAreReportedWhereTheyAre(@TempDir Path dir) throws Exception
	{
		assertEquals(List.of("13 VHDL_1076_2008: ';' expected, found 'end'", "16 VHDL_1076_2008: ';' expected, found 'end'",
				"24 VHDL_1076_2008: Association expected, found ')'"), VhdlBuild.problems(dir, "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "entity sub is\n"
				+ "  port (clk : in std_logic; q : out std_logic);\n"
				+ "end entity;\n"
				+ "architecture rtl of sub is\n"
				+ "  signal r : std_logic := '0';\n"
				+ "begin\n"
				+ "  process (clk)\n"
				+ "  begin\n"
				+ "    if clk'event and clk = '1' then\n"
				+ "      r <= not r\n"
				+ "    end if;\n"
				+ "  end process;\n"
				+ "  q <= r\n"
				+ "end architecture rtl;\n"
				+ "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "entity top is\n"
				+ "  port (clk : in std_logic; q : out std_logic);\n"
				+ "end entity;\n"
				+ "architecture rtl of top is\n"
				+ "begin\n"
				+ "  u : entity work.sub port map (clk => clk, q => q,);\n"
				+ "end architecture;\n"));
	}
}
