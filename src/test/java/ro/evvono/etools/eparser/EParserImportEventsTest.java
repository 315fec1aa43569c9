package ro.evvono.etools.eparser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A module load as the e builder drives it (PePe.loadFile): the listeners first hear how many modules
 * the load reads (kind 1), then see each module start (kind 2) before its load (kind 3), and the
 * module the loaded one imports is loaded before it.
 */
class EParserImportEventsTest
{
	@Test
	void loadingAModuleLoadsTheModuleItImportsFirst(@TempDir Path dir) throws Exception
	{
		Files.writeString(dir.resolve("a.e"), "<'\nstruct packet {\n    len : uint;\n};\n'>\n");
		Path b = Files.writeString(dir.resolve("b.e"), "<'\nimport a;\nunit env {\n    p : packet;\n};\n'>\n");
		List<String> events = new ArrayList<>();
		EParser parser = new EParser("test", null);
		parser.addParsingListener(info -> {
			// Only the three info kinds used here are expected; any other would fail the last
			// cast.
			String name = info instanceof PreLoadParsingInfo ? ((PreLoadParsingInfo) info).getFileName()
					: info instanceof ModuleStartedParsingInfo ? ((ModuleStartedParsingInfo) info).getModuleFullName()
					: ((ModuleLoadedParsingInfo) info).getFileName();
			events.add(info.getKind() + " " + Path.of(name).getFileName()
					+ (info instanceof PreLoadParsingInfo ? " of " + ((PreLoadParsingInfo) info).getNofModules() : ""));
		});

		// Only b.e is loaded; a.e is reached through its import.
		parser.loadModule(b.toString());

		// Kind 1 comes once, for b.e, counting both modules. a.e starts and finishes loading
		// between b.e's start and b.e's load.
		assertEquals(List.of("1 b.e of 2", "2 b.e", "2 a.e", "3 a.e", "3 b.e"), events);
	}
}
