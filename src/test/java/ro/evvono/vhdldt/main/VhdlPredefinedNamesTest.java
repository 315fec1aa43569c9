package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The names VHDL predefines with no package source, declared in the predefined std file: the file
 * operations of a file type, to_string, maximum, the matching operators and the matching case
 * statement, which build with no report.
 */
class VhdlPredefinedNamesTest
{
	@Test
	void predefinedNamesAreDeclared(@TempDir Path dir) throws Exception
	{
		// Every name here (?=, maximum, to_string, case?, file_open, endfile, read, file_close,
		// read_mode, file_open_status) must resolve with no use clause but std_logic_1164. Any one
		// left undeclared would make the list non-empty.
		assertEquals(List.of(), VhdlBuild.problems(dir, "library ieee;\n"
				+ "use ieee.std_logic_1164.all;\n"
				+ "entity pre is\n"
				+ "  port (a : in std_logic_vector(3 downto 0); n : in integer; m, y : out std_logic; k : out integer);\n"
				+ "end entity;\n"
				+ "architecture sim of pre is\n"
				+ "  type int_file is file of integer;\n"
				+ "begin\n"
				+ "  m <= a ?= \"1-0-\";\n"
				+ "  k <= maximum(1, n);\n"
				+ "  process (a)\n"
				+ "  begin\n"
				+ "    report to_string(a);\n"
				+ "    case? a is\n"
				+ "      when \"1---\" => y <= '1';\n"
				+ "      when others => y <= '0';\n"
				+ "    end case?;\n"
				+ "  end process;\n"
				+ "  process\n"
				+ "    file f : int_file;\n"
				+ "    variable st : file_open_status;\n"
				+ "    variable v : integer;\n"
				+ "  begin\n"
				+ "    file_open(st, f, \"in.bin\", read_mode);\n"
				+ "    while not endfile(f) loop\n"
				+ "      read(f, v);\n"
				+ "    end loop;\n"
				+ "    file_close(f);\n"
				+ "    wait;\n"
				+ "  end process;\n"
				+ "end architecture;\n"));
	}
}
