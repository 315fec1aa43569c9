package ro.evvono.vhdldt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The VHDL-AMS reserved words are names in VHDL-2008: ports so named are read in the statements
 * (only the warning that the names are reserved by the standard is reported).
 */
class VhdlReservedWordsTest
{
	@Test
	void amsWordsAreNamesInVhdl2008(@TempDir Path dir) throws Exception
	{
		String warning = "5 IEEE1076-2008 KEYWORD: The '%s' port input name is reserved by the standard as keyword.";
		// All the reports share one line, so they come in the order of their names, not that of
		// the port list. cnt is no reserved word and gets none.
		assertEquals(List.of("break", "limit", "nature", "noise", "reference", "terminal").stream().map(warning::formatted).toList(),
				VhdlBuild.problems(dir,
				"library ieee;\n"
						+ "use ieee.std_logic_1164.all;\n"
						+ "use ieee.numeric_std.all;\n"
						+ "entity cmp is\n"
						+ "  port (cnt, limit : in unsigned(7 downto 0); reference, break, terminal, noise, nature : in std_logic; hit, any : out std_logic);\n"
						+ "end entity;\n"
						+ "architecture rtl of cmp is\n"
						+ "begin\n"
						+ "  hit <= '1' when cnt = limit else '0';\n"
						+ "  any <= reference or break or terminal or noise or nature;\n"
						+ "end architecture;\n"));
	}
}
