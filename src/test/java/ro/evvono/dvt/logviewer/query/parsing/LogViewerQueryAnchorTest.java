/*
 * Indexes two messages with a whitespace analyzer, then counts the hits for filters parsed by
 * LogViewerQueryParserUtils, with message declared as a text attribute. The check is that '^' and
 * '$' tie a value to the start or end of a word.
 */
package ro.evvono.dvt.logviewer.query.parsing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.logviewer.indexing.LogViewerAttributeType;

class LogViewerQueryAnchorTest {

	/**
	 * Parses query against a schema with a single text attribute, message, and counts the
	 * documents matched by the resulting Lucene query.
	 */
	private static int count(IndexSearcher searcher, String query) throws Exception {
		return searcher.count(LogViewerQueryParserUtils.parse(query, Map.of("message", LogViewerAttributeType.TEXT),
				List.of(), true, true, new StringBuilder()).getQuery());
	}

	/** A filter value anchored with '^' or '$' matches the words that start or end with it. */
	@Test
	void anchoredValuesMatchWords() throws Exception {
		try (ByteBuffersDirectory directory = new ByteBuffersDirectory()) {
			// Closing the writer commits the two documents before the reader opens.
			try (IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(new WhitespaceAnalyzer()))) {
				for (String message : List.of("rebuild started", "build done")) {
					Document doc = new Document();
					doc.add(new TextField("message", message, Field.Store.YES));
					writer.addDocument(doc);
				}
			}
			try (DirectoryReader reader = DirectoryReader.open(directory)) {
				IndexSearcher searcher = new IndexSearcher(reader);
				// The whitespace analyzer keeps "rebuild" as one token. Plain "build" matching
				// both documents means an unanchored value matches inside a word. "^build" matches
				// only "build done", because "rebuild" does not start with it, and "done$" matches
				// only that same message.
				assertEquals(2, count(searcher, "message = \"build\""));
				assertEquals(1, count(searcher, "message = \"^build\""));
				assertEquals(1, count(searcher, "message = \"done$\""));
			}
		}
	}
}
