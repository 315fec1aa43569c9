package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The synopsys packages of the ieee library are declared in the default (2008) mode too: their use
 * gets the deprecation warning only, and their operators and functions resolve.
 */
class VhdlSynopsysPackagesTest
{
	@Test
	void synopsysPackagesIn2008(@TempDir Path dir) throws Exception
	{
		assertEquals(List.of(
				"3 DEPRECATED_PACKAGE: Package 'ieee.std_logic_arith' is deprecated, use 'IEEE.NUMERIC_STD' standard package",
				"4 DEPRECATED_PACKAGE: Package 'ieee.std_logic_unsigned' is deprecated, use 'IEEE.NUMERIC_STD' standard package"),
				VhdlBuild.problems(dir, "library ieee;\n"
						+ "use ieee.std_logic_1164.all;\n"
						+ "use ieee.std_logic_arith.all;\n"
						+ "use ieee.std_logic_unsigned.all;\n"
						+ "entity cnt is\n"
						+ "  port (clk : in std_logic; q : out std_logic_vector(3 downto 0); n : out integer);\n"
						+ "end entity;\n"
						+ "architecture rtl of cnt is\n"
						+ "  signal c : std_logic_vector(3 downto 0) := \"0000\";\n"
						+ "begin\n"
						+ "  c <= c + 1 when rising_edge(clk);\n"
						+ "  q <= c;\n"
						+ "  n <= conv_integer(c);\n"
						+ "end architecture;\n"));
	}
}
