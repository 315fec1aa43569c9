/*
 * Indexes a one-line log into an in-memory Lucene index with LogViewerIndexingWorker. It then
 * rebuilds the entry from the stored fields with LogViewerEntry and checks that the optional
 * literal "$ " of the structure's pattern comes back in the displayed text.
 */
package ro.evvono.dvt.logviewer.indexing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.logviewer.query.LogViewerEntry;

class LogViewerEntryOptionalLiteralTest {

	@TempDir
	Path dir;

	/** An indexed line whose optional literal holds a dollar sign is shown with that literal. */
	@Test
	void entryWithDollarLiteralIsShown() throws Exception {
		Path log = Files.writeString(dir.resolve("sim.log"), "$ UVM_INFO: build done\n");
		List<LogViewerEntryStructure> structures = List.of(LogViewerEntryStructure.create("Prompt",
				"?($ )<severity:uvm_severity>: <message:text>", LogViewerEntryStructureEnabledState.TRUE));

		try (ByteBuffersDirectory directory = new ByteBuffersDirectory();
				IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(new WhitespaceAnalyzer()))) {
			// initialize gives the worker the writer before run indexes the file on this thread.
			// The commit must come before DirectoryReader.open, or the reader sees no documents.
			LogViewerIndexingWorker worker = new LogViewerIndexingWorker(1, log, null, 1, Integer.MAX_VALUE, 0,
					new UvmTestWrapper(log.toString()), structures, new CountDownLatch(1), true);
			worker.initialize(writer);
			worker.requestFinish();
			worker.run();
			writer.commit();

			try (DirectoryReader reader = DirectoryReader.open(directory)) {
				// Document 0 is the log's only line. The same structures list is passed so that
				// the entry is rendered with the Prompt pattern.
				LogViewerEntry entry = new LogViewerEntry(reader.storedFields().document(0), structures, null);
				assertEquals("$ UVM_INFO: build done", entry.toString());
			}
		}
	}
}
