package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Constants of an enumeration type declared in an architecture (not in a package), one given a
 * literal and one the result of a function of the architecture: the literals have their positions,
 * so only the generate their values select elaborates (the unbound component of its instance is
 * reported) and the function's constant is no UNRESOLVED_PARAMETER_VALUE.
 */
class VhdlConstantsEnumLiteralsTest
{
	@Test
	void architectureEnumConstantsSelectTheirGenerate(@TempDir Path dir) throws Exception
	{
		assertEquals(List.of("12 UNRESOLVED_COMPONENT: Component 'chk' of instance 'u1' is not bound"),
				VhdlBuild.problems(dir, "entity top is port (a : in bit; y : out bit); end entity;\n"
				+ "architecture rtl of top is\n"
				+ "  type mode_t is (SLOW, FAST);\n"
				+ "  function pick(n : natural) return mode_t is\n"
				+ "  begin\n"
				+ "    if n > 2 then return FAST; else return SLOW; end if;\n"
				+ "  end function;\n"
				+ "  constant M : mode_t := FAST; constant P : mode_t := pick(3);\n"
				+ "  component chk is port (x : in bit); end component;\n"
				+ "begin\n"
				+ "  y <= a;\n"
				+ "  g1 : if M = FAST and P = FAST generate u1 : chk port map (x => '0'); end generate;\n"
				+ "  g2 : if M = SLOW or P = SLOW generate u2 : chk port map (x => '1'); end generate;\n"
				+ "end architecture;\n"));
	}
}
