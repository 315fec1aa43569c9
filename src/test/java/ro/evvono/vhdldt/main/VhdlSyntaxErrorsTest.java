package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Assignments whose value is not an expression and an end that closes the wrong construct are
 * syntax errors at their line; the statements after them are read on.
 */
class VhdlSyntaxErrorsTest
{
	@Test
	void brokenExpressionsAndUnmatchedEndsAreReported(@TempDir Path dir) throws Exception
	{
		List<String> found = VhdlBuild.problems(dir, "entity syn is\n"
				+ "  port (a : in bit; w, x, y, z, q : out bit);\n"
				+ "end entity;\n"
				+ "architecture rtl of syn is\n"
				+ "begin\n"
				+ "  w <= a and;\n"
				+ "  x <= ;\n"
				+ "  y <= a +;\n"
				+ "  z <= a a;\n"
				+ "  process (a) begin\n"
				+ "    if a = '1' then q <= a;\n"
				+ "  end process;\n"
				+ "end architecture;\n");
		assertEquals(List.of("12 'if' expected, found 'process'", "6 Expression expected, found ';'",
				"7 Expression expected, found ';'", "8 Expression expected, found ';'", "9 Operator expected, found 'a'"),
				found.stream().filter(p -> p.contains("expected")).map(p -> p.replace("VHDL_1076_2008: ", "")).toList());
	}
}
