/*
 * Indexes a two-line log with a structure whose timestamp attribute has type long, then counts
 * exact LongPoint hits per value. The check is that "120L" is indexed as the number 120, next to a
 * plain 130.
 */
package ro.evvono.dvt.logviewer.indexing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogViewerIndexingWorkerLongTest {

	@TempDir
	Path dir;

	/** A long attribute written with the l/L suffix its regex accepts is indexed as its number. */
	@Test
	void longValueWithSuffixIsIndexed() throws Exception {
		// The first line carries the L suffix and the second has none, so both forms of a long
		// must index as numbers.
		Path log = Files.writeString(dir.resolve("sim.log"), "UVM_INFO @ 120L: first\nUVM_INFO @ 130: second\n");
		LogViewerEntryStructure structure = LogViewerEntryStructure.create("Timed",
				"<severity:uvm_severity> @ <timestamp:long>: <message:text>", LogViewerEntryStructureEnabledState.TRUE);

		try (ByteBuffersDirectory directory = new ByteBuffersDirectory();
				IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(new StandardAnalyzer()))) {
			// The calls run in a fixed order: initialize hands the writer over, requestFinish is
			// called before run, and commit comes before the reader opens so that the documents
			// are searchable.
			LogViewerIndexingWorker worker = new LogViewerIndexingWorker(1, log, null, 1, Integer.MAX_VALUE, 0,
					new UvmTestWrapper(log.toString()), List.of(structure), new CountDownLatch(1), true);
			worker.initialize(writer);
			worker.requestFinish();
			worker.run();
			writer.commit();

			try (DirectoryReader reader = DirectoryReader.open(directory)) {
				IndexSearcher searcher = new IndexSearcher(reader);
				// An exact point query matches only numeric points. A count of 1 therefore shows
				// that the suffixed value was parsed to 120, not skipped.
				assertEquals(1, searcher.count(LongPoint.newExactQuery("timestamp", 120L)));
				assertEquals(1, searcher.count(LongPoint.newExactQuery("timestamp", 130L)));
			}
		}
	}
}
