package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Named arguments of subprogram calls are read (the targets written, the formals resolved against
 * the subprogram), and an alias of an element has the element's type.
 */
class VhdlNamedArgumentsAndAliasesTest
{
	@Test
	void namedArgumentsAndElementAliases(@TempDir Path dir) throws Exception
	{
		List<String> problems = VhdlBuild.problems(dir, "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "use ieee.numeric_std.all;\n"
				+ "entity na is\n"
				+ "  port (s : in std_logic_vector(15 downto 0); a : in integer; r : out unsigned(31 downto 0);\n"
				+ "        p : out integer; b1, b2 : out std_logic);\n"
				+ "end entity;\n"
				+ "architecture rtl of na is\n"
				+ "  alias sign_bit : std_logic is s(15);\n"
				+ "  alias s0 is s(0);\n"
				+ "  procedure par(v : in integer; o : out integer) is\n"
				+ "  begin\n"
				+ "    o := v + 1;\n"
				+ "  end procedure;\n"
				+ "begin\n"
				+ "  r <= resize(arg => unsigned(s), new_size => (16 + 16));\n"
				+ "  b1 <= sign_bit;\n"
				+ "  b2 <= s0 and sign_bit;\n"
				+ "  process (a)\n"
				+ "    variable t : integer;\n"
				+ "  begin\n"
				+ "    par(v => a, o => t);\n"
				+ "    par(x => a, o => t);\n"
				+ "    p <= t;\n"
				+ "  end process;\n"
				+ "end architecture;\n");
		assertEquals(List.of("23 UNDECLARED_IDENTIFIER: Identifier 'x' is not declared"), problems);
	}
}
