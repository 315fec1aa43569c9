/*
 * Parses an e file whose interface declares one method directly and a second inside an #ifdef
 * branch on a defined name, and expects no parse errors.
 */
package ro.evvono.etools.eparser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EModuleParserTest
{
	@Test
	void parsesMethodDeclarationsInAnIfdefBranchOfAnInterface(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("ifc.e"), "<'\n"
				+ "define USE_A;\n"
				+ "interface ifc {\n"
				+ "    im() : uint;\n"
				+ "    #ifdef USE_A then { im2(x : uint) : bool; };\n"
				+ "};\n"
				+ "'>\n");
		EParser parser = new EParser("test", null);
		parser.loadModule(file.toString());

		// Comparing against an empty list prints any errors found when the test fails.
		assertEquals(List.of(), parser.getErrors(null, 0, false));
	}
}
