package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Named port maps are checked as positional ones are (the formal's port is found by name), a whole
 * port connected twice is reported, and slice and record element formals keep the map (a wrong
 * port name before an element is reported).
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
				+ "package p is\n"
				+ "  type req_t is record valid : bit; data : bit_vector(3 downto 0); end record;\n"
				+ "end package;\n"
				+ "use work.p.all;\n"
				+ "entity leafr is\n"
				+ "  port (req : in req_t; ack : out bit);\n"
				+ "end entity;\n"
				+ "architecture rtl of leafr is\n"
				+ "begin\n"
				+ "  ack <= req.valid;\n"
				+ "end architecture;\n"
				+ "use work.p.all;\n"
				+ "entity top is\n"
				+ "  port (bb, c, e : in bit; s : in bit_vector(7 downto 0); t, x, w, k, k2 : out bit; q : out bit_vector(7 downto 0));\n"
				+ "end entity;\n"
				+ "architecture rtl of top is\n"
				+ "begin\n"
				+ "  u0: entity work.leafi port map (a => bb, b => t, d => open, v => '1');\n"
				+ "  u1: entity work.leafi port map (a => 1, b => x, d => c, d => c, v => w);\n"
				+ "  u2: entity work.leaf8 port map (a(3 downto 0) => s(7 downto 4), a(7 downto 4) => s(3 downto 0), y => q);\n"
				+ "  u3: entity work.leafr port map (req.valid => e, req.data => s(3 downto 0), ack => k);\n"
				+ "  u4: entity work.leafr port map (reqq.valid => c, req.data => s(3 downto 0), ack => k2);\n"
				+ "end architecture;\n");
		// u0 gives three problems: v is an output mapped to '1', bb is a bit for the integer a,
		// and d is left open. u1's a => 1 is an integer and passes, and only the repeated d is
		// reported. u2's two slices cover a(7 downto 0) once each with no report, and u3's record
		// elements pass. u4 reports only the misspelled reqq.
		assertEquals(List.of("33 PORT_CONNECTION: Output port 'v' connected to a non-signal expression",
				"33 TYPE_MISMATCH: Type error resolving expression 'bb' to type 'standard.integer'",
				"33 UNDRIVEN_INPUT_PORT: Input port 'd' is not driven",
				"34 MULTIPLE_PORT_CONNECTIONS: Multiple connections to port 'd'",
				"37 NOT_IN_LIST_OF_PORTS: 'reqq' not in the list of 'leafr' ports"), problems);
	}
}
