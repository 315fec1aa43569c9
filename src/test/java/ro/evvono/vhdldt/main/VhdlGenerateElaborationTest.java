package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The elaboration of a clean design: a for generate over an architecture constant, an
 * if/elsif/else generate over a generic's default and instances with and without a generic map
 * elaborate with no report (their range, conditions and values reach the elaboration).
 */
class VhdlGenerateElaborationTest
{
	@Test
	void generatesOverConstantsAndGenericDefaultsElaborate(@TempDir Path dir) throws Exception
	{
		assertEquals(List.of(), VhdlBuild.problems(dir, "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "entity leaf is generic (W : natural := 2);\n"
				+ "  port (a : in std_logic_vector(W-1 downto 0); y : out std_logic_vector(W-1 downto 0)); end entity;\n"
				+ "architecture rtl of leaf is begin y <= a; end architecture;\n"
				+ "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "entity top is generic (MODE : natural := 2);\n"
				+ "  port (a : in std_logic_vector(9 downto 0); y : out std_logic_vector(9 downto 0); z : out std_logic); end entity;\n"
				+ "architecture rtl of top is\n"
				+ "  constant N : natural := 4;\n"
				+ "begin\n"
				+ "  g: for i in 0 to N-1 generate\n"
				+ "    u: entity work.leaf port map (a => a(2*i+1 downto 2*i), y => y(2*i+1 downto 2*i));\n"
				+ "  end generate;\n"
				+ "  u4: entity work.leaf generic map (W => 2) port map (a => a(9 downto 8), y => y(9 downto 8));\n"
				+ "  c: if MODE = 1 generate z <= a(0); elsif MODE = 2 generate z <= a(1); else generate z <= '0'; end generate;\n"
				+ "end architecture;\n"));
	}
}
