/*
 * Indexes one slice of a log file into a Lucene IndexWriter, starting at a byte offset and
 * stopping at lastLine or end of stream, from either a plain file or an entry inside an archive. A
 * controller calls initialize, runs the worker on its own thread, and then drives it with
 * requestLines, requestFinish or cancel. Each of these grants semaphore permits, and run() calls
 * indexLines once per permit. indexLines gathers lines into multi-line entries recognised by the
 * entry-structure patterns, turns each into a Document, and returns after a time or document
 * budget so the controller can pace the work. finishedLatch is counted down whenever run() exits.
 */
package ro.evvono.dvt.logviewer.indexing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;

import ro.evvono.dvt.logviewer.LogViewerConsole;
import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.LogViewerUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

public class LogViewerIndexingWorker implements Runnable {

	private final int workerIndex;
	private final Path logPath;
	private final String entryPath;
	private final int firstLine;
	private final int lastLine;
	private final long startOffset;
	/**
	 * Denominator for progressPercent: a quarter of the file size, computed once at construction.
	 */
	private final long progressBase;

	private SeekableByteChannel channel;
	private BufferedReader reader;
	private FileSystem archiveFileSystem;
	private IndexWriter indexWriter;
	private final List<LogViewerEntryStructure> entryStructures;
	private final CountDownLatch finishedLatch;
	private final StringBuilder entryBuffer = new StringBuilder();

	private int entryCount;
	private int documentCount;
	private long elapsedMillis;
	private long bytesProcessed;
	/**
	 * Number of the last line read; it starts one before firstLine, so the first consumed line
	 * brings it to firstLine.
	 */
	private int lineNumber;
	/**
	 * Number of the next line still to be indexed; indexEntry and indexRawLine advance it by the
	 * lines they consume, and buildDocument stores it as log_line.
	 */
	private int logLine;
	private int batchSize;
	private long batchStartTime;

	/**
	 * These describe the longest buffered prefix that fully matched a structure: its length in
	 * characters, its line count and the structure's list index, or 0, 0 and -1 when none has
	 * matched.
	 */
	private int pendingLength;
	private int pendingLines;
	private int pendingStructureIndex = -1;

	/**
	 * Volatile because cancel, requestFinish and the getters run on threads other than the one
	 * running run().
	 */
	private volatile boolean cancelled;
	private volatile boolean finished;
	private volatile boolean endRequested;

	/**
	 * Starts empty; each permit lets run() call indexLines once, and cancel or requestFinish add
	 * one so a blocked acquire wakes.
	 */
	private final Semaphore permits = new Semaphore(0);
	private final Object lock = new Object();
	/**
	 * Latch from the latest requestLines call; run() counts it down when the granted permits are
	 * used up, and again when the thread exits.
	 */
	private CountDownLatch waitLatch;
	private UvmTestWrapper wrapper;
	private final boolean quiet;

	protected LogViewerIndexingWorker(int index, Path path, String entryPath, int firstLine, int lastLine,
			long startOffset, UvmTestWrapper wrapper, List<LogViewerEntryStructure> structures,
			CountDownLatch finishedLatch, boolean quiet) {
		this.workerIndex = index;
		this.logPath = path;
		this.entryPath = entryPath;
		this.firstLine = firstLine;
		this.lastLine = lastLine;
		this.startOffset = startOffset;
		this.wrapper = wrapper;
		this.progressBase = LogViewerUtils.fileSize(path) / 4;
		this.logLine = firstLine;
		this.lineNumber = firstLine - 1;
		this.entryStructures = structures;
		this.finishedLatch = finishedLatch;
		this.quiet = quiet;
	}

	/**
	 * Must be called before the thread starts; if opening fails, cancelled is set and run()
	 * returns at once because reader is null.
	 */
	protected void initialize(IndexWriter writer) {
		indexWriter = writer;
		openChannel();
	}

	private void openChannel() {
		try {
			if (entryPath != null) {
				// entryPath names a file inside the archive at logPath
				archiveFileSystem = FileSystems.newFileSystem(logPath);
				channel = Files.newByteChannel(archiveFileSystem.getPath(entryPath));
			} else {
				channel = FileChannel.open(logPath, StandardOpenOption.READ);
			}
			// Positioning at startOffset lets each worker begin reading at its own byte offset.
			channel.position(startOffset);
			reader = new BufferedReader(new InputStreamReader(Channels.newInputStream(channel)));
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			cancelled = true;
		}
	}

	@Override
	public void run() {
		try {
			if (indexWriter == null || reader == null) {
				return;
			}
			if (!quiet) {
				LogViewerConsole.INSTANCE.logInfo(LogViewerConst.workerCreatedMessage(workerIndex, logPath));
			}
			while (!finished && !cancelled) {
				// Blocks until a permit is granted; each permit buys one bounded pass of
				// indexLines.
				permits.acquire();
				indexLines();
				synchronized (lock) {
					// Only the pass that uses the last granted permit releases the caller waiting
					// on the latch.
					if (waitLatch != null && permits.availablePermits() == 0) {
						waitLatch.countDown();
					}
				}

				if (finished || cancelled) {
					break;
				}
			}
		} catch (Exception exception) {
			DVTLogger.INSTANCE.logError(exception);
			if (!quiet) {
				LogViewerConsole.INSTANCE.logError(LogViewerConst.workerAbortedMessage(workerIndex));
			}
		} finally {
			if (finished && !quiet) {
				LogViewerConsole.INSTANCE.logInfo(LogViewerConst.workerFinishedMessage(workerIndex, logPath));
			}
			// Reached on every exit path, including the early return and failures, so a caller
			// waiting for all workers is not left blocked.
			finishedLatch.countDown();
			closeReaders();
			synchronized (lock) {
				if (waitLatch != null && permits.availablePermits() >= 0) {
					waitLatch.countDown();
				}
			}
		}
	}

	protected void cancel() {
		if (finished) {
			return;
		}
		cancelled = true;
		permits.release(1);
	}

	/**
	 * Example: requestLines(3, latch) first waits for the previous latch, then grants three
	 * permits, so up to three passes run before latch reaches zero. A finished, cancelled or
	 * ending worker counts the latch down at once, so the caller never waits on it.
	 */
	protected synchronized void requestLines(int lineCount, CountDownLatch latch) {
		if (finished || cancelled) {
			latch.countDown();
			return;
		}
		if (endRequested) {
			latch.countDown();
			return;
		}
		awaitPending();
		synchronized (lock) {
			waitLatch = latch;
			permits.release(lineCount);
		}
	}

	private void awaitPending() {
		try {
			if (waitLatch == null) {
				return;
			}
			// Drops surplus permits from the earlier request and leaves at most one; e.g. 4
			// available become 1. The previous latch is then reached after one more pass instead
			// of several.
			int acquired = permits.availablePermits();
			if (acquired > 1) {
				permits.tryAcquire(acquired - 1);
			}
			waitLatch.await();
		} catch (InterruptedException exception) {
			DVTLogger.INSTANCE.logError(exception);
		}
	}

	/**
	 * Lets the outstanding request complete, then sets endRequested, which stops shouldYield from
	 * pausing. The single permit then carries the next pass through to lastLine or end of stream.
	 */
	protected void requestFinish() {
		try {
			if (finished || cancelled || endRequested) {
				return;
			}
			if (waitLatch != null && waitLatch.getCount() > 0) {
				waitLatch.await();
			}
			endRequested = true;
			permits.release(1);
		} catch (InterruptedException exception) {
			Thread.currentThread().interrupt();
			DVTLogger.INSTANCE.logError(exception);
		}
	}

	protected void indexLines() throws IOException {
		if (finished || cancelled) {
			return;
		}
		batchStartTime = System.currentTimeMillis();
		batchSize = 0;
		String line;
		// Each line does one of three things: it closes the buffered entry and starts a new one,
		// it is handled alone as a line outside any entry, or it extends the buffered entry.
		while ((line = reader.readLine()) != null) {
			captureTestName(line);
			// A forced flush at 100 buffered lines bounds the entry size even when no new entry
			// start appears.
			if (matchesEntryStart(line) || isBatchFull()) {
				flushEntry();
			} else if (entryBuffer.isEmpty()) {
				indexRawLine(line);
				if (shouldYield()) {
					addElapsed();
					return;
				}
				continue;
			}
			if (!entryBuffer.isEmpty()) {
				entryBuffer.append(DVTStringUtil.lineSeparator);
			}
			entryBuffer.append(line);
			lineNumber++;
			// Rechecks the growing buffer so that pendingLength keeps covering the longest prefix
			// that fully matches some structure.
			detectEntryStructure();
			if (shouldYield()) {
				addElapsed();
				return;
			}
		}
		// At end of stream whatever is buffered is indexed, and the worker counts as finished even
		// if lastLine was not reached.
		flushEntry();
		addElapsed();
		finished = true;
	}

	private boolean matchesEntryStart(String line) {
		if (line == null || line.isEmpty()) {
			return false;
		}
		for (LogViewerEntryStructure structure : entryStructures) {
			Matcher matcher = structure.getPattern().matcher(line);
			// hitEnd also accepts a line that ran out before the pattern could decide, so a line
			// that may begin a multi-line entry counts as a start.
			if (matcher.lookingAt() || matcher.hitEnd()) {
				return true;
			}
		}
		return false;
	}

	private boolean isBatchFull() {
		// Counts lines read but not yet indexed; e.g. logLine 10 and lineNumber 109 give 100,
		// which forces a flush.
		long indexedLines = lineNumber - logLine + 1;
		if (indexedLines >= 100L) {
			return true;
		}
		return false;
	}

	private void flushEntry() throws IOException {
		// Indexes the matched prefix as one document and then the unmatched remainder line by
		// line, so logLine advances past every buffered line. With nothing pending, lineCount is 0
		// and only the split lines are indexed.
		indexEntry(entryBuffer.substring(0, pendingLength), pendingLines, pendingStructureIndex);
		flushSplitLines();
		resetPending();
		if (lineNumber >= lastLine) {
			indexWriter.commit();
			finished = true;
		}
	}

	private void flushSplitLines() throws IOException {
		if (entryBuffer.length() <= pendingLength) {
			return;
		}
		int start = 0;
		// Skips the separator that joined the matched prefix to the next line; with no prefix, the
		// whole buffer is split.
		if (pendingLength > 0) {
			start = pendingLength + DVTStringUtil.lineSeparator.length();
		}
		// Limit -1 keeps trailing empty parts, so each remaining line, blank ones included,
		// becomes its own one-line document under the default structure.
		for (String part : LogViewerConst.dvtStringPattern.split(entryBuffer.substring(start), -1)) {
			indexEntry(part, 1, -1);
		}
	}

	private void indexEntry(String content, int lineCount, int structureIndex) throws IOException {
		if (lineCount == 0) {
			return;
		}
		if (content == null || content.isEmpty()) {
			// An empty entry is replaced by a single space before matching, so the line can still
			// get a document.
			content = " ";
		}
		Document document = buildDocument(content, structureIndex);
		// Unmatched content is reported, but logLine still advances so that later log_line values
		// stay aligned with the file.
		if (document == null) {
			if (!quiet) {
				LogViewerConsole.INSTANCE.logError(LogViewerConst.entryIndexFailedMessage(workerIndex, logLine,
						lineCount));
			}
			logLine += lineCount;
			return;
		}
		indexWriter.addDocument(document);
		logLine += lineCount;
		batchSize++;
		documentCount++;
		entryCount += lineCount;
		// Counts characters plus one separator, not encoded bytes, so the progress figure is an
		// approximation.
		bytesProcessed += content.length() + DVTStringUtil.lineSeparator.length();
		// Commits every 20000 documents; e.g. the 40000th document triggers the second commit and
		// a progress message.
		if (documentCount % 20000 == 0) {
			indexWriter.commit();
			if (!quiet) {
				long percentage = progressPercent();
				LogViewerConsole.INSTANCE.logInfo(LogViewerConst.workerProgressMessage(workerIndex, documentCount,
						percentage));
			}
		}
	}

	private Document buildDocument(String content, int structureIndex) {
		LogViewerEntryStructure structure = structureAt(structureIndex);
		Map<String, LogViewerAttributeType> attributes = structure.getAttributes();
		Matcher matcher = structure.getPattern().matcher(content);
		if (!matcher.find()) {
			return null;
		}
		Document document = new Document();
		// logLine has not yet been advanced for this entry, so log_line holds the entry's first
		// line number.
		LogViewerAttributeType.LONG.addDocFields(document, "log_line", Long.toString(logLine));
		LogViewerAttributeType.WORD.addDocFields(document, "entry_structure",
				Integer.toString(structureIndex));
		// Capturing groups are assigned to attributes in the map's iteration order, group 1 to the
		// first attribute. That order must follow the pattern's groups, and the pattern needs at
		// least as many groups as there are attributes.
		int groupIndex = 1;
		for (Map.Entry<String, LogViewerAttributeType> entry : attributes.entrySet()) {
			String fieldName = entry.getKey();
			LogViewerAttributeType type = entry.getValue();
			String value = matcher.group(groupIndex++);
			type.addDocFields(document, fieldName, value);
		}
		return document;
	}

	private LogViewerEntryStructure structureAt(int index) {
		// Index -1, used for raw and split lines, selects the default structure.
		if (index < 0 || index >= entryStructures.size()) {
			return LogViewerConst.defaultEntryStructure;
		}
		return entryStructures.get(index);
	}

	private void detectEntryStructure() {
		if (entryBuffer.isEmpty()) {
			return;
		}
		String content = entryBuffer.toString();
		for (LogViewerEntryStructure structure : entryStructures) {
			// matches() requires the whole buffer, not just a prefix, to fit; the first fitting
			// structure in list order wins.
			if (structure.getPattern().matcher(content).matches()) {
				pendingLength = entryBuffer.length();
				pendingLines = lineNumber - logLine + 1;
				pendingStructureIndex = entryStructures.indexOf(structure);
				return;
			}
		}
	}

	private void indexRawLine(String line) throws IOException {
		// Only worker 1 indexes lines outside any entry. Other workers skip them but still advance
		// both counters and check lastLine.
		if (workerIndex == 1) {
			indexEntry(line, 1, -1);
			lineNumber++;
			return;
		}
		lineNumber++;
		logLine++;
		if (lineNumber >= lastLine) {
			indexWriter.commit();
			finished = true;
		}
	}

	private void captureTestName(String line) {
		Matcher matcher = LogViewerConst.uvmTestNamePattern.matcher(line);
		if (!matcher.find()) {
			return;
		}
		// A match with fewer than two groups is ignored, and group 1 sets the final test name only
		// until the wrapper reports it resolved.
		if (matcher.groupCount() < 2) {
			return;
		}
		if (wrapper.isResolved()) {
			return;
		}
		wrapper.setFinalTestName(matcher.group(1));
	}

	private boolean shouldYield() {
		if (cancelled || finished) {
			return true;
		}
		// After requestFinish a pass never pauses, so one permit drains the rest of the slice.
		if (endRequested) {
			return false;
		}
		// Otherwise a pass yields after 300 ms or 100 documents, whichever comes first; batchSize
		// counts documents, not lines.
		long elapsed = System.currentTimeMillis() - batchStartTime;
		if (elapsed >= 300L) {
			return true;
		}
		if (batchSize >= 100) {
			return true;
		}
		return false;
	}

	private void addElapsed() {
		elapsedMillis += System.currentTimeMillis() - batchStartTime;
	}

	private long progressPercent() {
		// Capped at 99 until finished; e.g. a base of 1,000,000 with 500,000 processed gives 50.
		int upperBound = finished ? 100 : 99;
		long raw = 100L * bytesProcessed / progressBase;
		return Math.min(raw, upperBound);
	}

	public int getWorkerIndex() {
		return workerIndex;
	}

	public int getEntryCount() {
		return entryCount;
	}

	public int getDocumentCount() {
		return documentCount;
	}

	public long getElapsedMillis() {
		return elapsedMillis;
	}

	public int getFirstLine() {
		return firstLine;
	}

	public boolean isFinished() {
		return finished;
	}

	private void resetPending() {
		pendingLength = 0;
		pendingLines = 0;
		pendingStructureIndex = -1;
		entryBuffer.setLength(0);
	}

	protected void closeReaders() {
		try {
			if (reader != null) {
				reader.close();
			}
			// The fields are nulled so that a second call finds nothing left to close.
			reader = null;
			if (channel != null) {
				channel.close();
			}
			channel = null;
			if (archiveFileSystem != null) {
				archiveFileSystem.close();
			}
			archiveFileSystem = null;
		} catch (IOException exception) {
			DVTLogger.INSTANCE.logError(exception);
		}
	}
}
