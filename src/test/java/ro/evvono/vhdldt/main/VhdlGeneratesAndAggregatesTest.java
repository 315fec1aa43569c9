package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * For and if generates, generics and constants in port and signal widths, a record aggregate, an
 * aggregate compared with a signal and an instance: the generate parameter and alternatives, the
 * widths, the aggregates and the record elements are resolved (no false never-written, never-used or multiple-driver report), and the instance's
 * undeclared formals and architecture are reported.
 */
class VhdlGeneratesAndAggregatesTest
{
	@Test
	void generatesAggregatesAndInstancesReachTheModel(@TempDir Path dir) throws Exception
	{
		assertEquals(List.of("10 SIGNAL_NEVER_USED: Signal 'o2' is never used",
				"20 NOT_IN_LIST_OF_PORTS: 'bogus' not in the list of 'leaf' ports",
				"21 NON_EXISTING_PARAMETER: Non existing parameter 'WW' of type 'leaf'",
				"22 UNDECLARED_ARCHITECTURE: Architecture 'nope' is not declared"), VhdlBuild.problems(dir, "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "entity leaf is generic (W : natural := 1); port (a : in std_logic; y : out std_logic); end entity;\n"
				+ "architecture rtl of leaf is begin y <= a when W > 0 else '0'; end architecture;\n"
				+ "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "entity gen is\n"
				+ "  generic (N : natural := 4; P : boolean := true);\n"
				+ "  port (clk : in std_logic; a : in std_logic_vector(N-1 downto 0); y : out std_logic_vector(3 downto 0);\n"
				+ "        z, o1, o2, o3, o4 : out std_logic);\n"
				+ "end entity;\n"
				+ "architecture rtl of gen is\n"
				+ "  type rec_t is record valid : std_logic; data : std_logic_vector(3 downto 0); end record;\n"
				+ "  constant NB : natural := 4;\n"
				+ "  signal c : std_logic_vector(NB-1 downto 0);\n"
				+ "  signal r : rec_t;\n"
				+ "begin\n"
				+ "  g1: for i in 0 to 3 generate c(i) <= a(i); end generate;\n"
				+ "  g2: if P generate z <= r.valid; else generate z <= '0'; end generate;\n"
				+ "  u1: entity work.leaf port map (a => a(0), y => o1, bogus => o2);\n"
				+ "  u2: entity work.leaf generic map (WW => 2) port map (a => a(1), y => o3);\n"
				+ "  u3: entity work.leaf(nope) port map (a => a(2), y => o4);\n"
				+ "  process (clk) begin\n"
				+ "    if rising_edge(clk) then r <= (valid => '1', data => c); end if;\n"
				+ "  end process;\n"
				+ "  y <= r.data when c = (c'range => '1') else (others => '0');\n"
				+ "end architecture;\n"));
	}
}
