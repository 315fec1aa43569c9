package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Functions called in constants whose loops leave or skip iterations with exit when, a plain exit in
 * an if, next when and a plain next in an if: the evaluation acts on them, so msb(40) is 5 and the
 * number of '1' bits of 40 is 2 (no UNRESOLVED_CONSTANT_VALUE, no wrong generate).
 */
class VhdlConstantsExitNextTest
{
	@Test
	void exitAndNextEndOrSkipLoopIterations(@TempDir Path dir) throws Exception
	{
		assertEquals(List.of("34 UNRESOLVED_COMPONENT: Component 'chk' of instance 'u2' is not bound"),
				VhdlBuild.problems(dir, "package p is\n"
				+ "  function msb(n : natural) return natural;\n"
				+ "  function msb2(n : natural) return natural;\n"
				+ "  function ones(n : natural) return natural;\n"
				+ "  function ones2(n : natural) return natural;\n"
				+ "end package;\n"
				+ "package body p is\n"
				+ "  function msb(n : natural) return natural is variable r : natural := 0;\n"
				+ "  begin\n"
				+ "    for i in 15 downto 0 loop r := i; exit when (n / 2**i) mod 2 = 1; end loop; return r;\n"
				+ "  end function;\n"
				+ "  function msb2(n : natural) return natural is variable r : natural := 0;\n"
				+ "  begin\n"
				+ "    for i in 15 downto 0 loop r := i; if (n / 2**i) mod 2 = 1 then exit; end if; end loop; return r;\n"
				+ "  end function;\n"
				+ "  function ones(n : natural) return natural is variable c : natural := 0;\n"
				+ "  begin\n"
				+ "    for i in 0 to 15 loop next when (n / 2**i) mod 2 = 0; c := c + 1; end loop; return c;\n"
				+ "  end function;\n"
				+ "  function ones2(n : natural) return natural is variable c : natural := 0;\n"
				+ "  begin\n"
				+ "    for i in 0 to 15 loop if (n / 2**i) mod 2 = 0 then next; end if; c := c + 1; end loop; return c;\n"
				+ "  end function;\n"
				+ "end package body;\n"
				+ "use work.p.all;\n"
				+ "entity top is port (a : in bit; y : out bit); end entity;\n"
				+ "architecture rtl of top is\n"
				+ "  constant C2 : natural := msb(40); constant C3 : natural := msb2(40);\n"
				+ "  constant C4 : natural := ones(40); constant C5 : natural := ones2(40);\n"
				+ "  component chk is port (x : in bit); end component;\n"
				+ "begin\n"
				+ "  y <= a;\n"
				+ "  g1 : if C2 /= 5 or C3 /= 5 or C4 /= 2 or C5 /= 2 generate u1 : chk port map (x => '0'); end generate;\n"
				+ "  g2 : if C2 = 5 and C3 = 5 and C4 = 2 and C5 = 2 generate u2 : chk port map (x => '1'); end generate;\n"
				+ "end architecture;\n"));
	}
}
