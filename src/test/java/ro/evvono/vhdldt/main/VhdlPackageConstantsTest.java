package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A package's constants computed by functions of its body that call one another (f calls g) or
 * themselves (log2c) are evaluated: no UNRESOLVED_CONSTANT_VALUE, and only the generates their
 * right values select elaborate (the unbound component of the one that does is reported).
 */
class VhdlPackageConstantsTest
{
	@Test
	void constantsFromBodyFunctionsCallingOneAnother(@TempDir Path dir) throws Exception
	{
		assertEquals(List.of("37 UNRESOLVED_COMPONENT: Component 'chk' of instance 'u2' is not bound"),
				VhdlBuild.problems(dir, "package p is\n"
				+ "  function g(n : natural) return natural;\n"
				+ "  function f(n : natural) return natural;\n"
				+ "  function log2c(n : natural) return natural;\n"
				+ "  constant C : natural := f(3);\n"
				+ "  constant L : natural := log2c(16);\n"
				+ "end package;\n"
				+ "package body p is\n"
				+ "  function g(n : natural) return natural is\n"
				+ "  begin\n"
				+ "    return n;\n"
				+ "  end function;\n"
				+ "  function f(n : natural) return natural is\n"
				+ "  begin\n"
				+ "    return 1 + g(n);\n"
				+ "  end function;\n"
				+ "  function log2c(n : natural) return natural is\n"
				+ "  begin\n"
				+ "    if n <= 1 then\n"
				+ "      return 0;\n"
				+ "    else\n"
				+ "      return 1 + log2c((n + 1) / 2);\n"
				+ "    end if;\n"
				+ "  end function;\n"
				+ "end package body;\n"
				+ "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "use work.p.all;\n"
				+ "entity top is\n"
				+ "  port (a : in std_logic_vector(C - 1 downto 0); y : out std_logic_vector(L - 1 downto 0));\n"
				+ "end entity;\n"
				+ "architecture rtl of top is\n"
				+ "  component chk is port (x : in std_logic); end component;\n"
				+ "begin\n"
				+ "  y <= a;\n"
				+ "  g1 : if C /= 4 or L /= 4 generate u1 : chk port map (x => '0'); end generate;\n"
				+ "  g2 : if C = 4 and L = 4 generate u2 : chk port map (x => '1'); end generate;\n"
				+ "end architecture;\n"));
	}
}
