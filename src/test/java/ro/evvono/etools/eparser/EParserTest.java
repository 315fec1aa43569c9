package ro.evvono.etools.eparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EParserTest
{
	@TempDir
	Path dir;

	/**
	 * With JUnit's default per-method lifecycle, each test gets a new instance, so this list
	 * starts empty.
	 */
	private final List<ModuleLoadedParsingInfo> loaded = new ArrayList<>();

	private EParser parser()
	{
		EParser parser = new EParser("test", null);
		parser.addParsingListener(info -> {
			if (info instanceof ModuleLoadedParsingInfo)
			{
				loaded.add((ModuleLoadedParsingInfo) info);
			}
		});
		return parser;
	}

	@Test
	void loadsASmallEProject() throws Exception
	{
		Path types = write("types.e", "Types of the test.\n<'\n"
				+ "define MAX_LEN 16;\n"
				+ "struct packet {\n"
				+ "    len : uint;   -- payload length\n"
				+ "    data : list of byte;\n"
				+ "    keep len < MAX_LEN;\n"
				+ "    sum() : uint is {\n"
				+ "        for each in data { result += it; };\n"
				+ "    };\n"
				+ "};\n"
				+ "'>\n");
		Path top = write("top.e", "<'\n"
				+ "import types;\n"
				+ "unit env {\n"
				+ "    p : packet;\n"
				+ "};\n"
				+ "extend packet {\n"
				+ "    kind : [A, B];\n"
				+ "};\n"
				+ "'>\n");
		EParser parser = parser();
		parser.setModules(types.toString());
		parser.setTopFile(top.toString());
		// types.e is set as a module and top.e as the top file; the events show the modules loaded
		// before the top file.
		parser.endLoad();

		assertEquals(2, loaded.size());
		assertEquals(types.toString(), loaded.get(0).getFileName());
		assertEquals(top.toString(), loaded.get(1).getFileName());
		assertTrue(loaded.get(0).getModuleErrors().isEmpty());
		assertTrue(loaded.get(1).getModuleErrors().isEmpty());
		assertEquals(" payload length", loaded.get(0).getModuleComments().get(5).comment);
		assertTrue(parser.getErrors(null, 0, false).isEmpty());
	}

	@Test
	void reportsAnUnclosedBlockWithFileAndLine() throws Exception
	{
		Path file = write("bad.e", "<'\n"
				+ "struct packet {\n"
				+ "    len : uint;\n"
				+ "    check() is {\n"
				+ "        print len;\n"
				+ "};\n"
				+ "'>\n");
		EParser parser = parser();
		parser.loadModule(file.toString());

		List<Object> errors = parser.getErrors(null, 0, false);
		assertEquals(1, errors.size());
		EToolsException error = (EToolsException) errors.get(0);
		assertEquals(file.toString(), error.getFilename());
		assertEquals(2, error.getLine());
		// The same single error is also attached to the module's load event.
		assertEquals(errors, loaded.get(0).getModuleErrors());
	}

	private Path write(String name, String text) throws IOException
	{
		return Files.writeString(dir.resolve(name), text);
	}
}
