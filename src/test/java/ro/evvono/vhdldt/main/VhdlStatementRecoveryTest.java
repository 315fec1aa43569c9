package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A ';' missing before the next statement, alternative or declaration, and an end process missing
 * before the next process, are reported there once; the statements on both sides are kept (no false
 * never-used or never-written report). One build (the batch project is built once a JVM) of a design
 * of one entity a test; each test reads the problems on the lines of its entity, numbered from its
 * first line.
 */
class VhdlStatementRecoveryTest
{
	private static final String CONTEXT = "library ieee;\nuse ieee.std_logic_1164.all;\n";

	private static final String ASSIGNMENTS = CONTEXT + "entity r1 is\n"
			+ "  port (a, b : in std_logic; y, z, w, v : out std_logic);\n"
			+ "end entity;\n"
			+ "architecture rtl of r1 is\n"
			+ "begin\n"
			+ "  y <= a\n"
			+ "  z <= b;\n"
			+ "  process (a, b)\n"
			+ "  begin\n"
			+ "    w <= a\n"
			+ "    v <= b;\n"
			+ "  end process;\n"
			+ "end architecture;\n";

	private static final String DECLARATIONS = CONTEXT + "entity r2 is\n"
			+ "  port (a : in std_logic; y : out std_logic);\n"
			+ "end entity;\n"
			+ "architecture rtl of r2 is\n"
			+ "  signal r : std_logic := '0'\n"
			+ "  signal s : std_logic\n"
			+ "begin\n"
			+ "  r <= a;\n"
			+ "  s <= r;\n"
			+ "  y <= s;\n"
			+ "end architecture;\n";

	private static final String SEQUENTIAL = CONTEXT + "entity r3 is\n"
			+ "  port (clk, a, b : in std_logic; sel : in std_logic_vector(1 downto 0); rst, q, x, z, y, w : out std_logic);\n"
			+ "end entity;\n"
			+ "architecture rtl of r3 is\n"
			+ "begin\n"
			+ "  process\n"
			+ "  begin\n"
			+ "    wait for 20 ns\n"
			+ "    rst <= '0';\n"
			+ "    wait until rising_edge(clk)\n"
			+ "    q <= a;\n"
			+ "    assert a = '1' report \"low\" severity error\n"
			+ "    x <= b;\n"
			+ "    with sel select z <= a when \"00\", b when others\n"
			+ "    x <= a;\n"
			+ "    case sel is\n"
			+ "      when \"00\" => y <= a\n"
			+ "      when others => y <= b;\n"
			+ "    end case;\n"
			+ "    if a = '1' then\n"
			+ "      w <= a\n"
			+ "    else\n"
			+ "      w <= b;\n"
			+ "    end if;\n"
			+ "  end process;\n"
			+ "end architecture;\n";

	private static final String PROCESSES = CONTEXT + "entity r4 is\n"
			+ "  port (clk, d, a, b : in std_logic; q, y : out std_logic);\n"
			+ "end entity;\n"
			+ "architecture rtl of r4 is\n"
			+ "begin\n"
			+ "  process (clk) begin if rising_edge(clk) then q <= d; end if;\n"
			+ "  process (a, b) begin y <= a and b; end process;\n"
			+ "end architecture;\n";

	/**
	 * DECLARATIONS is declared second but comes last in DESIGN. problemsOf finds each part by its
	 * text, so the order only changes which global lines each part takes.
	 */
	private static final String DESIGN = ASSIGNMENTS + SEQUENTIAL + PROCESSES + DECLARATIONS;

	private static List<String> problems;

	@BeforeAll
	static void build(@TempDir Path dir) throws Exception
	{
		// All four tests read this one list, built once.
		problems = VhdlBuild.problems(dir, DESIGN);
	}

	private static List<String> problemsOf(String entity)
	{
		int first = (int) DESIGN.substring(0, DESIGN.indexOf(entity)).lines().count();
		int last = first + (int) entity.lines().count();
		// Keeps lines first + 1 to last only and renumbers them; each problem must start with its
		// line and a space. The strings are sorted, so "13" comes before "9".
		return problems.stream().map(p -> p.split(" ", 2)).filter(p -> Integer.parseInt(p[0]) > first && Integer.parseInt(p[0]) <= last)
				.map(p -> (Integer.parseInt(p[0]) - first) + " " + p[1]).sorted().toList();
	}

	@Test
	void missingSemicolonBeforeAnAssignment()
	{
		assertEquals(List.of("13 VHDL_1076_2008: ';' expected, found 'v'", "9 VHDL_1076_2008: ';' expected, found 'z'"),
				problemsOf(ASSIGNMENTS));
	}

	@Test
	void missingSemicolonAfterADeclaration()
	{
		assertEquals(List.of("8 VHDL_1076_2008: ';' expected, found 'signal'", "9 VHDL_1076_2008: ';' expected, found 'begin'"),
				problemsOf(DECLARATIONS));
	}

	@Test
	void missingSemicolonAfterWaitAssertSelectAndBeforeWhenOrElse()
	{
		// Reported after wait for (11), wait until (13), assert (15) and the select (17), then at
		// when after y <= a (20) and at else after w <= a (24).
		assertEquals(List.of("11 VHDL_1076_2008: ';' expected, found 'rst'", "13 VHDL_1076_2008: ';' expected, found 'q'",
				"15 VHDL_1076_2008: ';' expected, found 'x'", "17 VHDL_1076_2008: ';' expected, found 'x'",
				"20 VHDL_1076_2008: ';' expected, found 'when'", "24 VHDL_1076_2008: ';' expected, found 'else'"),
				problemsOf(SEQUENTIAL));
	}

	@Test
	void missingEndProcessBeforeTheNextProcess()
	{
		assertEquals(List.of("9 VHDL_1076_2008: 'end' expected, found 'process'"), problemsOf(PROCESSES));
	}
}
