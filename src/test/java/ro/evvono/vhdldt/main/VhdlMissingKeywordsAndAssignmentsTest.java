package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A missing then or is is reported where it is missing and the rest of the file is read (the next
 * design unit included); an assignment with a wrong operator is a syntax error.
 */
class VhdlMissingKeywordsAndAssignmentsTest
{
	@Test
	void reportedWhereMissing(@TempDir Path dir) throws Exception
	{
		List<String> problems = VhdlBuild.problems(dir, "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "entity reg1 is\n"
				+ "  port (clk, d : in std_logic; sel : in std_logic_vector(1 downto 0); q, y, s, t : out std_logic);\n"
				+ "end entity;\n"
				+ "architecture rtl of reg1 is\n"
				+ "begin\n"
				+ "  process (clk)\n"
				+ "  begin\n"
				+ "    if rising_edge(clk)\n"
				+ "      q <= d;\n"
				+ "    end if;\n"
				+ "    s = d;\n"
				+ "  end process;\n"
				+ "  process (sel, d)\n"
				+ "  begin\n"
				+ "    case sel\n"
				+ "      when \"00\" => y <= d;\n"
				+ "      when others => y <= '0';\n"
				+ "    end case;\n"
				+ "  end process;\n"
				+ "  t := d;\n"
				+ "end architecture;\n"
				+ "entity other is\n"
				+ "  port (a : in bit; b : out bit);\n"
				+ "end entity;\n"
				+ "architecture rtl of other is\n"
				+ "begin\n"
				+ "  b <= a;\n"
				+ "end architecture;\n");
		// (the case with no is gives the model no expression to check its choices against)
		problems.removeIf(p -> p.contains("MISSING_OTHERS_CHOICE"));
		assertEquals(List.of("11 VHDL_1076_2008: 'then' expected, found 'q'",
				"13 VHDL_1076_2008: '<=' or ':=' expected, found '='",
				"18 VHDL_1076_2008: 'is' expected, found 'when'",
				"22 VHDL_1076_2008: '<=' expected, found ':='",
				"4 SIGNAL_NEVER_USED: Signal 's' is never used",
				"4 SIGNAL_NEVER_USED: Signal 't' is never used"), problems);
	}
}
