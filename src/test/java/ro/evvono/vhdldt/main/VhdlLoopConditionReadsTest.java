package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The conditions of next when, exit when and while read their signals as an if condition does:
 * a process sensitive to a signal read only there has no false SENSITIVITY_UNUSED.
 */
class VhdlLoopConditionReadsTest
{
	@Test
	void loopConditionsReadTheirSignals(@TempDir Path dir) throws Exception
	{
		// Apart from the range attributes, din is read only in the next, exit and while
		// conditions. i < 7 is tested first and ends the while loop at 7, so din(i) is read only
		// for 0 to 6.
		assertEquals(List.of(), VhdlBuild.problems(dir, "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "entity loops is\n"
				+ "  port (din : in std_logic_vector(7 downto 0); n, m, w : out natural);\n"
				+ "end entity;\n"
				+ "architecture rtl of loops is\n"
				+ "begin\n"
				+ "  process (din)\n"
				+ "    variable c : natural;\n"
				+ "  begin\n"
				+ "    c := 0;\n"
				+ "    for i in din'range loop\n"
				+ "      next when din(i) = '0';\n"
				+ "      c := c + 1;\n"
				+ "    end loop;\n"
				+ "    n <= c;\n"
				+ "  end process;\n"
				+ "  process (din)\n"
				+ "    variable c : natural;\n"
				+ "  begin\n"
				+ "    c := 0;\n"
				+ "    for i in din'reverse_range loop\n"
				+ "      exit when din(i) = '1';\n"
				+ "      c := c + 1;\n"
				+ "    end loop;\n"
				+ "    m <= c;\n"
				+ "  end process;\n"
				+ "  process (din)\n"
				+ "    variable i : natural;\n"
				+ "  begin\n"
				+ "    i := 0;\n"
				+ "    while i < 7 and din(i) = '0' loop\n"
				+ "      i := i + 1;\n"
				+ "    end loop;\n"
				+ "    w <= i;\n"
				+ "  end process;\n"
				+ "end architecture;\n"));
	}
}
