package ro.evvono.edt.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The members of the predefined sequence structs and units, sys and any_struct, and the predefined message and
 * file types.
 */
class EPredefinedMembersTest
{
	@Test
	void knowsThePredefinedMembersAndTypes(@TempDir Path dir) throws Exception
	{
		// The sequence names its item struct before that struct is declared. Every overridden
		// member is predefined, so no problem is expected.
		Path top = Files.writeString(dir.resolve("top.e"), "<'\nsequence s using item = it;\nstruct it like any_sequence_item { };\n"
				+ "extend s { body() @driver.clock is only { }; pre_body() @sys.any is also { }; post_body() @sys.any is also { }; };\n"
				+ "extend s_driver { event clock is only @sys.any; };\n"
				+ "extend sys { setup() is also { }; wave_setup() is also { }; };\n"
				+ "struct q { nice_string() : string is also { }; do_print() is also { }; print_line(h : bool) is also { }; short_name() : string is also { }; };\n"
				+ "unit u { agent() : string is also { }; l : message_logger is instance; v : message_verbosity; f : file; t : message_tag; };\n'>\n");
		// Uses the same build as EParserFormsTest.
		assertEquals(List.of(), EParserFormsTest.build(dir, top));
	}
}
