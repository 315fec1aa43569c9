package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A package's constants computed by functions of its body that call one another (f calls g) or
 * themselves (log2c) are evaluated: no UNRESOLVED_CONSTANT_VALUE, and only the generates their
 * right values select elaborate (the unbound component of the one that does is reported). So are
 * constants computed by functions that fill a local array variable (declared without an initial value)
 * element by element, then return it (make_lut) or read its elements back (sum_lut), and a boolean
 * constant (an enum literal's value is its position).
 */
class VhdlPackageConstantsTest
{
	/**
	 * f(3) is 1 + g(3) = 4; log2c(16) recurses through 16, 8, 4, 2 and 1 (each (n + 1) / 2) and
	 * returns 4; sum_lut(4) adds 0 + 1 + 4 + 9 = 14; make_lut(4) gives LUT(3) = 3 * 3 = 9.
	 */
	@Test
	void constantsFromBodyFunctionsCallingOneAnother(@TempDir Path dir) throws Exception
	{
		assertEquals(List.of("56 UNRESOLVED_COMPONENT: Component 'chk' of instance 'u2' is not bound"),
				VhdlBuild.problems(dir, "package p is\n"
				+ "  function g(n : natural) return natural;\n"
				+ "  function f(n : natural) return natural;\n"
				+ "  function log2c(n : natural) return natural;\n"
				+ "  constant C : natural := f(3);\n"
				+ "  constant L : natural := log2c(16);\n"
				+ "  type int_vector is array (natural range <>) of integer;\n"
				+ "  function make_lut(n : natural) return int_vector;\n"
				+ "  function sum_lut(n : natural) return natural;\n"
				+ "  constant S : natural := sum_lut(4);\n"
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
				+ "  function make_lut(n : natural) return int_vector is\n"
				+ "    variable v : int_vector(0 to n - 1);\n"
				+ "  begin\n"
				+ "    for i in 0 to n - 1 loop v(i) := i * i; end loop;\n"
				+ "    return v;\n"
				+ "  end function;\n"
				+ "  function sum_lut(n : natural) return natural is\n"
				+ "    variable v : int_vector(0 to n - 1);\n"
				+ "    variable s : natural := 0;\n"
				+ "  begin\n"
				+ "    for i in 0 to n - 1 loop v(i) := i * i; end loop;\n"
				+ "    for i in 0 to n - 1 loop s := s + v(i); end loop;\n"
				+ "    return s;\n"
				+ "  end function;\n"
				+ "end package body;\n"
				+ "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "use work.p.all;\n"
				+ "entity top is\n"
				+ "  port (a : in std_logic_vector(C - 1 downto 0); y : out std_logic_vector(L - 1 downto 0));\n"
				+ "end entity;\n"
				+ "architecture rtl of top is\n"
				+ "  constant LUT : int_vector(0 to 3) := make_lut(4); constant K : boolean := true;\n"
				+ "  component chk is port (x : in std_logic); end component;\n"
				+ "begin\n"
				+ "  y <= a;\n"
				+ "  g1 : if C /= 4 or L /= 4 or S /= 14 or LUT(3) /= 9 or not K generate u1 : chk port map (x => '0'); end generate;\n"
				+ "  g2 : if C = 4 and L = 4 and S = 14 and LUT(3) = 9 and K generate u2 : chk port map (x => '1'); end generate;\n"
				+ "end architecture;\n"));
	}
}
