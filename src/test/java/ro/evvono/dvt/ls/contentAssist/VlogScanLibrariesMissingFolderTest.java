/*
 * Passes VlogContentAssistManager.scanLibraries one library entry that names a folder inside the
 * temporary directory that is never created, and checks that the scan returns without throwing.
 */
package ro.evvono.dvt.ls.contentAssist;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The language server's "scan libraries" request for auto-instance completion, as its command
 * handler passes the client's library entries to VlogContentAssistManager.
 */
class VlogScanLibrariesMissingFolderTest {

	@Test
	void aLibraryFolderThatDoesNotExistIsScannedAsEmpty(@TempDir Path dir) {
		JsonObject library = new JsonObject();
		library.addProperty("value", dir.resolve("no_such_lib").toString());
		// The kind is sent as a number, as in the client's JSON. The first argument of
		// scanLibraries is a cancel check that never cancels.
		library.addProperty("kind", 0);
		JsonArray libraries = new JsonArray();
		libraries.add(library);

		assertDoesNotThrow(() -> VlogContentAssistManager.INSTANCE.scanLibraries(() -> false, libraries));
	}
}
