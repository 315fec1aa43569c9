package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Named port maps are checked as positional ones are (the formal's port is found by name), a whole
 * port connected twice is reported, and slice formals keep the map.
 */
class VhdlNamedPortMapsTest
{
	@Test
	void namedAndSliceFormalsAreChecked(@TempDir Path dir) throws Exception
	{
		List<String> problems = VhdlBuild.problems(dir, "entity leafi is\n"
				+ "  port (a : in integer; b : out bit; d : in bit; v : out bit);\n"
				+ "end entity;\n"
				+ "architecture rtl of leafi is\n"
				+ "begin\n"
				+ "  b <= '1' when a > 0 else '0';\n"
				+ "  v <= d;\n"
				+ "end architecture;\n"
				+ "entity leaf8 is\n"
				+ "  port (a : in bit_vector(7 downto 0); y : out bit_vector(7 downto 0));\n"
				+ "end entity;\n"
				+ "architecture rtl of leaf8 is\n"
				+ "begin\n"
				+ "  y <= a;\n"
				+ "end architecture;\n"
				+ "entity top is\n"
				+ "  port (bb, c : in bit; s : in bit_vector(7 downto 0); t, x, w : out bit; q : out bit_vector(7 downto 0));\n"
				+ "end entity;\n"
				+ "architecture rtl of top is\n"
				+ "begin\n"
				+ "  u0: entity work.leafi port map (a => bb, b => t, d => open, v => '1');\n"
				+ "  u1: entity work.leafi port map (a => 1, b => x, d => c, d => c, v => w);\n"
				+ "  u2: entity work.leaf8 port map (a(3 downto 0) => s(7 downto 4), a(7 downto 4) => s(3 downto 0), y => q);\n"
				+ "end architecture;\n");
		assertEquals(List.of("21 PORT_CONNECTION: Output port 'v' connected to a non-signal expression",
				"21 TYPE_MISMATCH: Type error resolving expression 'bb' to type 'standard.integer'",
				"21 UNDRIVEN_INPUT_PORT: Input port 'd' is not driven",
				"22 MULTIPLE_PORT_CONNECTIONS: Multiple connections to port 'd'"), problems);
	}
}
