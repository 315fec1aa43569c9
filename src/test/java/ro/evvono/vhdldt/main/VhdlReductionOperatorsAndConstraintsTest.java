package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * VHDL-2008 unary reduction and matching ordering operators are read, and composite constraints
 * (an element constraint after an index constraint, a record constraint) and 'subtype and 'element
 * type marks declare their objects.
 */
class VhdlReductionOperatorsAndConstraintsTest
{
	@Test
	void operatorsAndConstraintsAreRead(@TempDir Path dir) throws Exception
	{
		// The last line, lt <= v, is there to fail: it drives lt a second time and assigns a
		// vector to a std_logic. Every other line must pass, so r, r2, rb and el all get 8-bit
		// std_logic_vector types from their constraints and type marks.
		List<String> problems = VhdlBuild.problems(dir, "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "use ieee.numeric_std.all;\n"
				+ "package cp is\n"
				+ "  type slv_array_t is array (natural range <>) of std_logic_vector;\n"
				+ "  type stream_t is record\n"
				+ "    valid : std_logic;\n"
				+ "    data : std_logic_vector;\n"
				+ "  end record;\n"
				+ "  subtype b_t is stream_t(data(7 downto 0));\n"
				+ "  type arr_t is array (0 to 3) of std_logic_vector(7 downto 0);\n"
				+ "end package;\n"
				+ "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "use ieee.numeric_std.all;\n"
				+ "use work.cp.all;\n"
				+ "entity ops is\n"
				+ "  port (v : in std_logic_vector(7 downto 0); a, b : in unsigned(3 downto 0);\n"
				+ "        o1, o2, lt, ge : out std_logic; o : out std_logic_vector(7 downto 0));\n"
				+ "end entity;\n"
				+ "architecture rtl of ops is\n"
				+ "  signal r : slv_array_t(0 to 3)(7 downto 0);\n"
				+ "  signal r2 : v'subtype;\n"
				+ "  signal rb : b_t;\n"
				+ "  signal el : arr_t'element;\n"
				+ "begin\n"
				+ "  o1 <= xor v;\n"
				+ "  o2 <= nand v;\n"
				+ "  lt <= a ?< b;\n"
				+ "  ge <= a ?>= b;\n"
				+ "  r(0) <= v;\n"
				+ "  r2 <= r(0);\n"
				+ "  rb.data <= r2;\n"
				+ "  rb.valid <= '1';\n"
				+ "  el <= rb.data;\n"
				+ "  o <= el when rb.valid = '1' else \"00000000\";\n"
				+ "  lt <= v;\n"
				+ "end architecture;\n");
		assertEquals(List.of("19 SIGNAL_MULTIPLE_DRIVERS: Signal 'lt' has multiple drivers",
				"37 TYPE_MISMATCH: Type error resolving expression 'v' to type 'std_logic_1164.STD_LOGIC'"), problems);
	}
}
