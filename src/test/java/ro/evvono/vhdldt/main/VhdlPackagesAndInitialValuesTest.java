package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A package and package body no design elaborates are checked as architectures are, and the
 * initial values of signals, constants and variables are checked against their types.
 */
class VhdlPackagesAndInitialValuesTest
{
	@Test
	void packagesAndInitialValuesAreChecked(@TempDir Path dir) throws Exception
	{
		assertEquals(List.of("13 UNDECLARED_IDENTIFIER: Identifier 'undeclared_x' is not declared",
				"22 TYPE_MISMATCH: Type error resolving expression '0' to type 'std_logic_1164.STD_LOGIC'",
				"23 UNDECLARED_IDENTIFIER: Identifier 'nope' is not declared",
				"26 TYPE_MISMATCH: Type error resolving expression '5' to type 'std_logic_1164.STD_LOGIC'",
				"4 TYPE_MISMATCH: Type error resolving expression '3' to type 'std_logic_1164.STD_LOGIC'"),
				VhdlBuild.problems(dir, "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "package p is\n"
				+ "  constant K : std_logic := 3;\n"
				+ "  function f (a : std_logic_vector) return std_logic;\n"
				+ "end package;\n"
				+ "package body p is\n"
				+ "  function f (a : std_logic_vector) return std_logic is\n"
				+ "    variable r : std_logic := '0';\n"
				+ "  begin\n"
				+ "    for i in a'range loop\n"
				+ "      r := r xor a(i);\n"
				+ "      r := r xor undeclared_x;\n"
				+ "    end loop;\n"
				+ "    return r;\n"
				+ "  end function;\n"
				+ "end package body;\n"
				+ "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "entity iv is port (y : out std_logic); end entity;\n"
				+ "architecture rtl of iv is\n"
				+ "  signal s : std_logic := 0;\n"
				+ "  constant C : std_logic := nope;\n"
				+ "begin\n"
				+ "  process\n"
				+ "    variable x : std_logic := 5;\n"
				+ "  begin\n"
				+ "    s <= '1';\n"
				+ "    y <= s and C and x;\n"
				+ "    wait;\n"
				+ "  end process;\n"
				+ "end architecture;\n"));
	}
}
