package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Declarations of several names with an initial value give it to each name: the variables of f5 start
 * at 0, so f5(4) is 10, and A = 5, so both generates are elaborated (no UNRESOLVED_PARAMETER_VALUE).
 */
class VhdlConstantsSeveralNamesTest
{
	@Test
	void eachNameTakesTheInitialValue(@TempDir Path dir) throws Exception
	{
		assertEquals(List.of("13 UNRESOLVED_COMPONENT: Component 'sub' of instance 'u1' is not bound",
				"14 UNRESOLVED_COMPONENT: Component 'sub' of instance 'u2' is not bound",
				"9 SIGNAL_NEVER_READ: Signal 'B' is never read"),
				VhdlBuild.problems(dir, "entity top is port (d : in bit; q : out bit); end entity;\n"
				+ "architecture rtl of top is\n"
				+ "  function f5(n : natural) return natural is\n"
				+ "    variable i, s : natural := 0;\n"
				+ "  begin\n"
				+ "    for k in 1 to n loop s := s + k; end loop; return s;\n"
				+ "  end function;\n"
				+ "  constant C5 : natural := f5(4);\n"
				+ "  constant A, B : natural := 5;\n"
				+ "  component sub is port (x : in bit); end component;\n"
				+ "begin\n"
				+ "  q <= d;\n"
				+ "  g1 : if A = 5 generate u1 : sub port map (x => '0'); end generate;\n"
				+ "  g2 : if C5 = 10 generate u2 : sub port map (x => '1'); end generate;\n"
				+ "end architecture;\n"));
	}
}
