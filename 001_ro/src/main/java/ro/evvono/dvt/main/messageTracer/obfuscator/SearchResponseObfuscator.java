package ro.evvono.dvt.main.messageTracer.obfuscator;

import java.util.List;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.extendedDataTypes.search.IncrementalSearchResponse;
import ro.evvono.dvt.ls.extendedDataTypes.search.ObfuscatedIncrementalSearchResponse;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchResponseEntry;
import ro.evvono.dvt.ls.logger.LSLogger;

/** {@link Obfuscator} that replaces the entries of an incremental search response with a summary:
 * the file of the first entry, the number of entries and the number of hits. */
public class SearchResponseObfuscator implements Obfuscator {

	/**
	 * The flag is ignored. The response becomes a summary: first entry's file, entry count and hit
	 * count, e.g. 4 entries with 3 hits gives (file, 4, 3).
	 */
	@Override
	public String transform(String method, String json, boolean obfuscationEnabled) {
		final IncrementalSearchResponse result =
				JSONConverter.INSTANCE.toModel(json, IncrementalSearchResponse.class);
		final List<SearchResponseEntry> entries = result.getEntries();
		// An empty entry list throws here, so at least one entry is required.
		final String firstFileName = entries.get(0).getFilePath();
		final int totalCount = entries.size();
		int actualCount = 0;
		for (SearchResponseEntry entry : entries) {
			// Entries from other files are counted in the summary too, but only the first file is
			// reported.
			if (!entry.getFilePath().equals(firstFileName)) {
				LSLogger.INSTANCE.logWarn("Encountered incremental search response "
						+ "with hits from multiple files.");
			}
			if (entry.isHit()) {
				actualCount++;
			}
		}
		return MessageJsonHandler
				.toString(new ObfuscatedIncrementalSearchResponse(firstFileName, totalCount,
						actualCount));
	}

}
