package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Functions called in constants with an argument for an unconstrained array parameter: the parameter
 * takes the argument's length (not the -1 to -1 bounds of its type), so loops over v'range or 0 to
 * v'length - 1 count the '1's of "1011" (3, no OUT_OF_BOUNDS_SELECT), and a bit of to_unsigned(5, 4)
 * is selected in its bounds; to_integer(unsigned(C)) of a 4- and an 8-bit constant is 6 and 10 (its
 * alias of the argument has the argument's value, std_logic_1164's to_01 is found, and its
 * RESULT(I) := '1' sets one bit): only the generates of the right values elaborate.
 */
class VhdlConstantsUnconstrainedArgumentsTest
{
	/**
	 * A parameter that kept its type's bounds would show as OUT_OF_BOUNDS_SELECT or as a wrong
	 * constant, and either one changes the list below.
	 */
	@Test
	void unconstrainedParametersTakeTheirArgumentsLength(@TempDir Path dir) throws Exception
	{
		assertEquals(List.of("35 UNRESOLVED_COMPONENT: Component 'chk' of instance 'u2' is not bound",
				"36 UNRESOLVED_COMPONENT: Component 'chk' of instance 'u3' is not bound",
				"38 UNRESOLVED_COMPONENT: Component 'chk' of instance 'u5' is not bound"),
				VhdlBuild.problems(dir, "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "package p is\n"
				+ "  function ones(v : std_logic_vector) return natural;\n"
				+ "  function ones2(v : std_logic_vector) return natural;\n"
				+ "  constant C1 : natural := ones(\"1011\"); constant C2 : natural := ones2(\"1011\");\n"
				+ "end package;\n"
				+ "package body p is\n"
				+ "  function ones(v : std_logic_vector) return natural is\n"
				+ "    variable n : natural := 0;\n"
				+ "  begin\n"
				+ "    for i in v'range loop if v(i) = '1' then n := n + 1; end if; end loop;\n"
				+ "    return n;\n"
				+ "  end function;\n"
				+ "  function ones2(v : std_logic_vector) return natural is\n"
				+ "    variable n : natural := 0;\n"
				+ "  begin\n"
				+ "    for i in 0 to v'length - 1 loop if v(i) = '1' then n := n + 1; end if; end loop;\n"
				+ "    return n;\n"
				+ "  end function;\n"
				+ "end package body;\n"
				+ "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "use ieee.numeric_std.all;\n"
				+ "use work.p.all;\n"
				+ "entity top is port (a : in std_logic; y : out std_logic); end entity;\n"
				+ "architecture rtl of top is\n"
				+ "  constant U5 : unsigned(3 downto 0) := to_unsigned(5, 4);\n"
				+ "  constant C4 : std_logic_vector(3 downto 0) := \"0110\"; constant C8 : std_logic_vector(7 downto 0) := \"00001010\";\n"
				+ "  constant K4 : natural := to_integer(unsigned(C4)); constant K8 : natural := to_integer(unsigned(C8));\n"
				+ "  component chk is port (x : in std_logic); end component;\n"
				+ "begin\n"
				+ "  y <= a;\n"
				+ "  g1 : if C1 /= 3 or C2 /= 3 generate u1 : chk port map (x => '0'); end generate;\n"
				+ "  g2 : if C1 = 3 and C2 = 3 generate u2 : chk port map (x => '1'); end generate;\n"
				+ "  g3 : if U5(2) = '1' generate u3 : chk port map (x => '1'); end generate;\n"
				+ "  g4 : if K4 /= 6 or K8 /= 10 generate u4 : chk port map (x => '0'); end generate;\n"
				+ "  g5 : if K4 = 6 and K8 = 10 generate u5 : chk port map (x => '1'); end generate;\n"
				+ "end architecture;\n"));
	}
}
