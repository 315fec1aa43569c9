package ro.evvono.dvt.ui.problems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.LanguageKind;
import com.google.gson.Gson;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.extendedDataTypes.AddNewWaiverParams;
import ro.evvono.dvt.model.problems.DVTProblemWaiver;
import ro.evvono.dvt.model.problems.DVTProblemWaiversXMLParser;

/**
 * The language server's dvt/waivers/addWaiver on a project that has no waivers file yet: the
 * handler starts the file from its template and adds the waiver, which the waivers parser reads.
 */
class CreateWaiverFromProblemHandlerTest {

	@Test
	void theFirstWaiverWritesTheWaiversFile(@TempDir Path dir) throws Exception {
		// The manager is initialised on the temp folder before the waiver is added, because the
		// parse below reads its project.
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
		// The file does not exist yet; the waiver's location names where it is to be written.
		Path waivers = dir.resolve("waivers.xml");
		// decoded as the server decodes the notification's parameters
		AddNewWaiverParams params = new Gson().fromJson(new Gson().toJson(Map.of("waiverData", Map.of("location",
				waivers.toString(), "name", "UNDECLARED_MODULE", "severity", "DISABLED", "usePath", true, "path",
				dir.resolve("top.sv").toString(), "useMessage", false))), AddNewWaiverParams.class);

		DiagnosticsManager.INSTANCE.addNewWaiver(params);

		List<DVTProblemWaiver> read = DVTProblemWaiversXMLParser.parse(LSManager.INSTANCE.getIProject(), waivers.toFile(), false)
				.getWaivers();
		// The file contents serve as the failure message, so a mismatch shows what was written.
		assertEquals(1, read.size(), Files.readString(waivers));
		assertEquals("UNDECLARED_MODULE", read.get(0).getName());
		// The XML declaration at the start shows the file was begun from the template.
		assertTrue(Files.readString(waivers).startsWith("<?xml"));
	}
}
