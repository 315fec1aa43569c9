package ro.evvono.dvt.logviewer.indexing;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.lucene.document.LongPoint;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.MatchAllDocsQuery;

import ro.evvono.dvt.logviewer.BaseLogViewerJob;
import ro.evvono.dvt.logviewer.LogFile;
import ro.evvono.dvt.logviewer.LogFileManager;
import ro.evvono.dvt.logviewer.LogViewerConsole;
import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.LogViewerFullIndexState;
import ro.evvono.dvt.logviewer.LogViewerShutdownException;
import ro.evvono.dvt.logviewer.LogViewerUtils;
import ro.evvono.dvt.logviewer.query.LogViewerEntry;
import ro.evvono.dvt.logviewer.query.LogViewerFinder;
import ro.evvono.dvt.logviewer.webview.LogViewerRequestsManager;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateFullIndexParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateIndexingProgressParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateResultsNumberParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Represents job for intelligent indexing of a file.
 */
public class LogViewerIndexingJob extends BaseLogViewerJob {

	private final LogFile logFile;
	
	private final Set<LogViewerIndexingWorker> workers;
	private final CountDownLatch workersLatch;
	private final CountDownLatch initLatch;
	private IndexWriter indexWriter;
	private volatile boolean fullIndexRequested;
	private volatile boolean finished;
	private volatile boolean cancelled;
	private volatile boolean started;
	private String digest;
	private long fileSize;
	private String expectedDigest;
	private Long expectedSize;

	private final CompletableFuture<Boolean> syncResult;

	/**
	 * Constructor.
	 * 
	 * @param file
	 *            Log file representation.
	 */
	public LogViewerIndexingJob(LogFile file)
	{
		super(LogViewerConst.indexingJobName(file.getFilePath()));
		onStateChanged(true);
		logFile = file;
		workers = new LinkedHashSet<>(4);
		// The latch starts at four, one count per worker; every path must bring it to zero (worker
		// finish, onStop or countDownRange) or awaitWorkersAndCommit blocks forever.
		workersLatch = new CountDownLatch(4);
		// Released once the first worker starts, or in the finally blocks, so awaitStart never
		// waits past initialization even on error.
		initLatch = new CountDownLatch(1);
		syncResult = new CompletableFuture<>();
	}

	/**
	 * The path of the indexed file.
	 * 
	 * @return The path of the indexed file.
	 */
	public String getFilePath()
	{
		return logFile.getFilePath();
	}

	/**
	 * The path of the indexed file.
	 * 
	 * @return The path of the indexed file.
	 */
	private Path getFileNioPath()
	{
		return logFile.getIndexLocation();
	}

	/**
	 * Retrieves a snapshot of the indexing workers.
	 * 
	 * @return The indexing workers.
	 */
	public Set<LogViewerIndexingWorker> getWorkers()
	{
		synchronized (workers) {
			return new LinkedHashSet<>(workers);
		}
	}

	@Override
	protected void execute() {
		try {
			long startTime = System.currentTimeMillis();
			
			prepareIndexing();
			awaitWorkersAndCommit();
			finishIndexing();
			
			long duration = System.currentTimeMillis() - startTime;
			
			logSummary(duration);
		} catch (LogViewerShutdownException e) {
			//ignore this exception, as it is not an error if it is thrown (it is actually to be expected in this case)
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			if (!logFile.isIndexInProject()) {
				LogViewerConsole.INSTANCE.logError("Error while initializing the Log Viewer!");
			}
		} finally {
			//make sure queries can proceed even if an error occurs
			initLatch.countDown();
			
			if (isStopRequested()) {
				releaseFile();
				LogViewerUtils.cleanIndexing(logFile, getFileNioPath());
			}
		}
	}

	@Override
	protected Objection createObjection() {
		return Objection.LOG_VIEWER_INDEXING;
	}

	/**
	 * Executed at the end of the initialization.
	 */
	private void finishIndexing() {
		if (workers == null || isStopRequested()) {
			return;
		}

		finished = true;
		
		logFile.refreshFinder(true);

		releaseFile();

		String filePath = getFilePath();
		if (!logFile.isIndexInProject()) {
			//inform GUI that the full operations phase is finished
			LogViewerRequestsManager.INSTANCE.updateFullIndexOpState(new LogViewerUpdateFullIndexParams(filePath, LogViewerFullIndexState.FULL_INDEXING_FINISHED));

			//inform that the indexing is done
			LogViewerRequestsManager.INSTANCE.updateIndexingProgress(new LogViewerUpdateIndexingProgressParams(filePath, fileSize, fileSize));

			//inform the GUI about the number of lines from the file
			int lineCount = logFile.getLineCount();
			LogViewerRequestsManager.INSTANCE.updateResultsNumber(new LogViewerUpdateResultsNumberParams(filePath, lineCount));
		}
		
		LogViewerUtils.saveMetadata(new LogViewerIndexingMetadataWrapper(fileSize, getLastModifiedMillis(), digest, logFile.getEntryStructures()), logFile);
	}

	/**
	 * Opens the IndexWriter to prepare for indexing.
	 * 
	 * @throws IOException
	 *             If the index writer would not open
	 * @throws LogViewerShutdownException 
	 */
	private void openIndexWriter() throws IOException, LogViewerShutdownException {
		indexWriter = logFile.getIndexWriter();
		
		if (indexWriter != null) {
			return;
		}
		
		LogFileManager.INSTANCE.awaitPrevShutdownJobs(logFile);
		
		logFile.openIndex();
		indexWriter = logFile.getIndexWriter();
	}

	/**
	 * Used to stop the indexing job.
	 */
	@Override
	protected void onStop() {
		if (isFinished()) {
			//don't do anything
			return;
		}

		//first complete any request for the sync result with false
		syncResult.complete(false);
		
		if (workers == null) {
			return; //indexing did not even start yet, so there is no need to do anything
		}
		
		synchronized (workers) {
			cancelled = true;
			
			//in this case the workers might not be initialized yet, so we retrieve them later when we go to clean
			int initialWorkerCount = 4;
			// Workers already in the set count down the latch themselves when cancelled; only the
			// slots never filled are counted down here.
			if (started) {
				initialWorkerCount -= workers.size();
				for (LogViewerIndexingWorker w : workers) {
					w.cancel();
				}
			}
			
			//it is important to keep this inside the synchronization
			for (int i = 0; i < initialWorkerCount; i++) {
				workersLatch.countDown();
			}
		}
		
		//we need to stay here until all the workers are actually cancelled
		awaitWorkersAndCommit();

		if (!logFile.isIndexInProject()) {
			//log the message to inform the user that the indexing will not be performed
			LogViewerConsole.INSTANCE.logInfo(LogViewerConst.canceledMessage(getName()));
		}
	}

	/**
	 * Intermediate indexing preparation phase.
	 * 
	 * @throws IOException
	 *             If any error occurs during the index initialization.
	 * @throws LogViewerShutdownException 
	 */
	private void prepareIndexing() throws IOException, LogViewerShutdownException {
		//only prepare indexing if it wasn't already started
		if (!workers.isEmpty()) {
			return;
		}
		
		int numWorkers = 4;
		String filePath = getFilePath();
		Path path = Paths.get(filePath);
		fileSize = LogViewerUtils.fileSize(path);
		// Target bytes per worker; e.g. a 1000-byte file gives 250-byte segments, and segments
		// stretch to the next newline.
		long segmentSize = fileSize / numWorkers;

		LogViewerIndexingMetadataWrapper metadata = LogViewerUtils.loadMetadata(logFile);
		// A stale or missing index is wiped before the writer opens, so indexing starts from an
		// empty index.
		if (isMetadataStale(metadata)) {
			syncResult.complete(false);
			
			LogViewerUtils.cleanIndexing(logFile, getFileNioPath());
			if (!logFile.isIndexInProject()) {
				LogViewerConsole.INSTANCE.logInfo("No serialized indexing metadata was found or it was not in sync.");
			}
		} else {
			//only set the fields if the metadata will be used, otherwise we will access the same fields we modify later
			this.expectedDigest = metadata.getMd5();
			this.expectedSize = metadata.getSize();
			
			// A null size would make pointer == expectedSize never match in indexChannel; zero
			// keeps the comparison usable.
			if (expectedSize == null) {
				//if the file was empty, this should make the algorithm work
				this.expectedSize = 0L;
			}
		}
		
		//we cannot open the index writer after we start workers, because it might be used while uninitialized
		//and cause trouble
		openIndexWriter();
		
		logFile.saveConfiguration();

		//inform the GUI that the full operation phase is about to begin
		if (!logFile.isIndexInProject()) {
			LogViewerUpdateIndexingProgressParams params = new LogViewerUpdateIndexingProgressParams(filePath, 0L, fileSize);
			LogViewerRequestsManager.INSTANCE.updateIndexingProgress(params);
		}

		ExecutorService executor = Executors.newFixedThreadPool(numWorkers);
		
		try {
			if (logFile.isArchive() && logFile.getZipEntryName() != null) {
				indexArchiveEntry(numWorkers, path, logFile.getZipEntryName(), segmentSize, executor);
			} else {
				indexPlainFile(numWorkers, path, segmentSize, logFile.isArchive(), executor);
			}
		} finally {
			//submitted workers still run to completion, the threads end afterwards
			executor.shutdown();
		}
	}

	private boolean isMetadataStale(LogViewerIndexingMetadataWrapper metadata) {
		try {
			if (metadata == null) {
				return true;
			}
			
			//check if the serialized metadata refers to the same file size that we currently have on disk
			Long expectedSize = metadata.getSize();
			// A file smaller than the indexed size cannot be an append of the indexed data, so the
			// old index is unusable.
			if (expectedSize == null || expectedSize > this.fileSize) {
				return true;
			}
			
			Path indexingDir = LogViewerUtils.indexingDirectory(getFileNioPath());
			if (!Files.exists(indexingDir) || !Files.isDirectory(indexingDir)) {
				return true;
			}
			
			Long lastModified = getLastModifiedMillis();
			// The index directory's modification time must match what was saved, otherwise
			// something changed the index since.
			if (!Objects.equals(lastModified, metadata.getLastIndexingChangeTimestamp())) {
				return true;
			}
			
			//make sure we have found all the test structures:
			List<LogViewerEntryStructure> expectedStructures = logFile.getEntryStructures();
			List<LogViewerEntryStructure> actualStructures = metadata.getEntryStructures();
			return !Objects.equals(expectedStructures, actualStructures);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return true;
		}
	}
	
	private Long getLastModifiedMillis() {
		try {
			Path indexingDir = LogViewerUtils.indexingDirectory(getFileNioPath());
			if (!Files.exists(indexingDir) || !Files.isDirectory(indexingDir)) {
				return null;
			}
			
			FileTime lastModifiedTime = Files.getLastModifiedTime(indexingDir);
			return lastModifiedTime == null ? null : lastModifiedTime.toMillis();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Indexes a single file from an archive.
	 */
	private void indexArchiveEntry(int numWorkers, Path path, String entryName, long segmentSize,
			ExecutorService executor) {

		try (FileSystem fs = FileSystems.newFileSystem(path);
				SeekableByteChannel channel = Files.newByteChannel(fs.getPath(entryName))) {
			indexChannel(channel, path, entryName, true, numWorkers, segmentSize, executor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			syncResult.complete(false);
			if (!(e instanceof LogViewerShutdownException)) {
				throw new IllegalStateException(e);
			}
		} finally {
			//just in case
			initLatch.countDown();
			// Worker slots never filled (e.g. a short file yields only two workers) are counted
			// down here so the latch can reach zero.
			countDownRange(workers.size() + 1, numWorkers);
		}
	}

	/**
	 * Indexes a plain file (not in an archive).
	 */
	private void indexPlainFile(int numWorkers, Path path, long segmentSize, boolean skipHeader,
			ExecutorService executor) {
		try (RandomAccessFile logRandomAccessFile = new RandomAccessFile(path.toFile(), "r");
				SeekableByteChannel channel = logRandomAccessFile.getChannel()) {
			indexChannel(channel, path, null, skipHeader, numWorkers, segmentSize, executor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			syncResult.complete(false);
			if (!(e instanceof LogViewerShutdownException)) {
				throw new IllegalStateException(e);
			}
		} finally {
			//just in case
			initLatch.countDown();
			countDownRange(workers.size() + 1, numWorkers);
		}
	}

	/**
	 * Indexes a channel regardless of whether it refers to an archive entry or
	 * a plain file.
	 */
	private void indexChannel(SeekableByteChannel channel, Path path, String entryName, boolean skipBom, int numWorkers,
			long targetSegmentSize, ExecutorService executor)
					throws IOException, NoSuchAlgorithmException, CloneNotSupportedException, LogViewerShutdownException {
		long dataLength;
		long pointer = 0;
		int lineNumber = 1;
		int segmentNumber = 1;
		int firstLine = 1;
		long firstLineStart = 0;

		long segmentEnd = targetSegmentSize;

		// an archive read without an entry name starts with a 512-byte header that is skipped
		if (skipBom && entryName == null) {
			channel.position(512);
			pointer += 512;
			firstLineStart += 512;
		}

		// Chunks are at most 256 MiB so the int cast in readChunk never overflows.
		dataLength = Math.min(268435456L, fileSize - pointer);

		ByteBuffer buffer = readChunk(channel, pointer, dataLength);
		int bufferIndex = 0;

		MessageDigest digestComputer = MessageDigest.getInstance("MD5");

		while (pointer < fileSize) {
			// Checking for stop only every 512 MiB keeps the per-byte loop cheap.
			if (pointer % 536870912L == 0 && isStopRequested()) {
				return;
			}

			byte read = buffer.get(bufferIndex);

			pointer++;
			bufferIndex++;

			// When the read position reaches the previously indexed size, the digest of everything
			// read so far decides whether the old index is a valid prefix of the current file.
			if (this.expectedDigest != null && pointer == expectedSize) {
				String currentDigest = computeDigest(digestComputer, buffer, bufferIndex);

				if (!Objects.equals(currentDigest, this.expectedDigest)) {
					syncResult.complete(false);
					
					releaseFile();
					LogViewerUtils.cleanIndexing(logFile, getFileNioPath());
					if (!logFile.isIndexInProject()) {
						LogViewerConsole.INSTANCE.logInfo("No serialized indexing metadata was found or it was not in sync.");
					}
					
					// The mismatch path wiped the index, so a new writer is opened before the
					// held-back workers start.
					openIndexWriter();

					// Workers created while the digest was pending were never started; they are
					// started now against the fresh index.
					for (LogViewerIndexingWorker w : workers) {
						w.requestFinish();
					}
					
					//it is important for this to be in the synchronized block
					//because it avoids race conditions
					synchronized (workers) {
						if (cancelled) {
							return;
						}
						
						for (LogViewerIndexingWorker w : workers) {
							startWorker(w, executor);
						}
					}
				} else {
					syncResult.complete(true);
					
					//we can use the serialized index
					if (!logFile.isIndexInProject()) {
						LogViewerConsole.INSTANCE.logInfo("The serialized indexing information will be reused.");
					}
					
					if (pointer == fileSize) {
						//the file ends exactly at the serialized indexing information so we just close the readers and stop reading
						for (LogViewerIndexingWorker w : workers) {
							w.closeReaders();
						}
						
						synchronized (workers) {
							workers.clear();
						}
						logFile.detectUvmTestName();
						break;
					}
					
					//we must create a new 'layer' of workers, to index the part that comes after the serialized indexing data
					synchronized (workers) {
						workers.clear();
					}
					//reset indexing properties:
					targetSegmentSize = (fileSize - pointer) / numWorkers;
					segmentNumber = 1;
					firstLineStart = pointer;
					segmentEnd = firstLineStart + targetSegmentSize;
					firstLine = lineNumber;
					if (read == '\n') {
						firstLine++;
					}
					
					//find the last entry that was indexed:
					LogViewerFinder finder = logFile.getFinder();
					// The last indexed entry may have been cut off at the old end of file, so it
					// is deleted and re-indexed from its start.
					LogViewerEntry entry = finder.findLastEntry(new MatchAllDocsQuery(), LogViewerConst.logLineSort);
					if (entry != null) {
						firstLine = entry.getLogLine();
						String entryText = entry.toString();
						if (entryText != null) {
							// Moves the start back by the entry's byte length so the new workers
							// re-read that entry in full.
							firstLineStart -= entryText.getBytes().length;
						}
						if (read == '\n') {
							firstLineStart--;
						}
						
						finder.releaseIfStale();
						
						//delete the last indexed entry
						indexWriter.deleteDocuments(LongPoint.newExactQuery("log_line", firstLine));
						indexWriter.commit();
					}
				}
				
				//release the expected information, since it is no longer relevant
				this.expectedDigest = null;
			}
			
			// The finished chunk goes into the running digest before it is replaced; computeDigest
			// only covers the partial current chunk.
			if (bufferIndex >= dataLength && pointer < fileSize) {
				buffer.rewind();
				digestComputer.update(buffer);
				
				dataLength = Math.min(268435456L, fileSize - pointer);
				buffer = readChunk(channel, pointer, dataLength);
				bufferIndex = 0;
			}

			if (read == '\n')
			{
				//increase the line number at each newline
				lineNumber++;
				
				// After the last worker is created the rest of the file belongs to it; only lines
				// are counted, for getLineCount.
				if (segmentNumber > numWorkers) {
					//all workers have been created, only the lines are counted
					continue;
				}
				
				//end the current segment if the target segment size is reached or if we are at the end of file
				boolean endSegment = pointer >= segmentEnd || pointer >= fileSize;
				
				//the last worker covers the rest of the file
				if (!endSegment && segmentNumber == numWorkers && firstLineStart < fileSize) {
					synchronized (workers) {
						if (!cancelled) {
							LogViewerIndexingWorker worker = new LogViewerIndexingWorker(segmentNumber, path, entryName,
									firstLine, Integer.MAX_VALUE, firstLineStart, logFile.getUvmTestWrapper(),
									logFile.getEntryStructures(), workersLatch, logFile.isIndexInProject());
							workers.add(worker);
							// While an expected digest is pending, workers are only collected;
							// starting them would write into an index that may still be discarded.
							if (this.expectedDigest == null) {
								startWorker(worker, executor);
							}
							segmentNumber++;
						} else {
							return;
						}
					}
					
					continue;
				}
				
				if (endSegment) {
					//the segment ends with the line that was just completed
					int lastLine = lineNumber - 1;

					//and finally we create and initialize the indexers
					synchronized (workers) {
						if (!cancelled) {
							LogViewerIndexingWorker worker = new LogViewerIndexingWorker(segmentNumber, path, entryName,
									firstLine, lastLine, firstLineStart, logFile.getUvmTestWrapper(),
									logFile.getEntryStructures(), workersLatch, logFile.isIndexInProject());
							workers.add(worker);
							if (this.expectedDigest == null) {
								startWorker(worker, executor);
							}
							segmentNumber++;
							firstLineStart = pointer;
							firstLine = lastLine + 1;
							segmentEnd += targetSegmentSize;
						} else {
							return;
						}
					}

					// this will actually continue execute the loop unless this
					// condition is met
					if (segmentNumber == numWorkers && firstLineStart < fileSize) {

						// the last worker covers the rest of the file
						synchronized (workers) {
							if (!cancelled) {
								LogViewerIndexingWorker worker = new LogViewerIndexingWorker(segmentNumber, path,
										entryName, firstLine, Integer.MAX_VALUE, firstLineStart,
										logFile.getUvmTestWrapper(), logFile.getEntryStructures(), workersLatch,
										logFile.isIndexInProject());
								workers.add(worker);
								if (this.expectedDigest == null) {
									startWorker(worker, executor);
								}
								segmentNumber++;
							} else {
								return;
							}
						}
					}
				}
			}
		}
		
		if (isStopRequested()) {
			return;
		}
		
		// Adds the last chunk; the saved digest then covers the whole file read after any skipped
		// header.
		digestComputer.update(buffer);
		digest = Base64.getEncoder().encodeToString(digestComputer.digest());
		
		// Trailing data after the last newline that ended a segment gets its own worker, unless
		// the file matches the reused index.
		if (segmentNumber <= numWorkers && firstLineStart < fileSize && !Objects.equals(this.expectedDigest, digest)) {
			//the data after the last handled newline gets its own worker
			synchronized (workers) {
				if (!cancelled) {
					LogViewerIndexingWorker worker = new LogViewerIndexingWorker(segmentNumber, path, entryName,
							firstLine, Integer.MAX_VALUE, firstLineStart, logFile.getUvmTestWrapper(),
							logFile.getEntryStructures(), workersLatch, logFile.isIndexInProject());
					workers.add(worker);
					startWorker(worker, executor);
				}
			}
		}
	}

	private String computeDigest(MessageDigest digestComputer, ByteBuffer buffer, int index)
			throws CloneNotSupportedException {
		// The digest is cloned so the check does not consume the running state, which must
		// continue across chunks.
		MessageDigest digestCopy = (MessageDigest) digestComputer.clone();
		ByteBuffer bufferCopy = buffer.duplicate();
		bufferCopy.rewind();
		bufferCopy.limit(index);
		digestCopy.update(bufferCopy);
		return Base64.getEncoder().encodeToString(digestCopy.digest());
	}

	/**
	 * Reads a contiguous chunk of the {@link SeekableByteChannel} and returns
	 * it as a ByteBuffer.
	 */
	private ByteBuffer readChunk(SeekableByteChannel channel, long pointer, long dataLength) throws IOException {
		channel.position(pointer);

		ByteBuffer buffer = ByteBuffer.allocateDirect((int) dataLength);
		while (buffer.hasRemaining()) {
			int bytes = channel.read(buffer);
			if (bytes < 0) {
				throw new IOException("Premature EOF");
			}
		}
		buffer.flip();
		return buffer;
	}

	private void startWorker(LogViewerIndexingWorker worker, ExecutorService executor) {
		started = true;
		worker.initialize(indexWriter);
		if (fullIndexRequested) {
			worker.requestFinish();
		}
		executor.submit(worker);
		
		if (worker.getWorkerIndex() == 1) {
			initLatch.countDown();
			
			//the full indexing might have been requested by this point, so we need to update the state
			if (!fullIndexRequested && !logFile.isIndexInProject()) {
				LogViewerRequestsManager.INSTANCE.updateFullIndexOpState(new LogViewerUpdateFullIndexParams(getFilePath(), LogViewerFullIndexState.INDEXING_IN_PROGRESS));
			}
		}
	}

	/**
	 * Counts down the workers latch once for each value from start to end.
	 * 
	 * @param start
	 *            First value.
	 * @param end
	 *            Last value.
	 */
	private void countDownRange(int start, int end) {
		for (int i = start; i <= end; i++) {
			workersLatch.countDown();
		}
	}

	private void awaitWorkersAndCommit() {
		try {
			workersLatch.await();
			// No commit after cancellation, since the workers may have left partial data.
			if (indexWriter != null && indexWriter.isOpen() && !cancelled) {
				indexWriter.commit();
			}
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Tells whether this job has finished.
	 * 
	 * @return Whether this job has finished.
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Requests that at least maxLine lines are indexed by the indexing workers.
	 * 
	 * @param maxLine
	 *            Max indexed line.
	 */
	public void awaitWorkers(int maxLine) {
		try {
			// no reason to wait if the job has already finished or if there are no lines to wait for
			if (maxLine <= 0 || workers == null || workers.isEmpty() || isFinished()) {
				return;
			}
			
			synchronized (workers) {
				//this must be inside the synchronized block, to make sure there are no issues if a worker
				//with a higher index number is executed first
				CountDownLatch latch = new CountDownLatch(workers.size());
				
				for (LogViewerIndexingWorker worker : workers) {
					worker.requestLines(maxLine, latch);
				}
				
				latch.await();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Enables full indexing.
	 */
	public void startFullIndexing() {
		if (isFinished() || fullIndexRequested) {
			return;
		}
		
		String filePath = getFilePath();
		
		if (!logFile.isIndexInProject()) {
			LogViewerConsole.INSTANCE.logInfo(LogViewerConst.fullIndexingMessage(filePath));
		}

		fullIndexRequested = true;
		
		//update the full indexing state to reflect that we are using a full index
		if (!logFile.isIndexInProject()) {
			LogViewerRequestsManager.INSTANCE.updateFullIndexOpState(new LogViewerUpdateFullIndexParams(filePath, LogViewerFullIndexState.FULL_INDEXING_IN_PROGRESS));
		}

		//we need to make sure we won't request to finish while the workers are not initialized yet
		if (workers != null && !workers.isEmpty()) {
			for (LogViewerIndexingWorker worker : workers) {
				worker.requestFinish();
			}
		}
	}

	/**
	 * Waits for the initialization logic of the indexing job to start indexing to gather enough data to correctly initialize a new query.
	 */
	public void awaitStart() {
		try {
			initLatch.await();
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Logs a summary of this job.
	 * 
	 * @param duration
	 *            Parsing duration.
	 */
	private void logSummary(long duration) {
		if (workers == null || workers.isEmpty()) {
			return;
		}

		String filePath = getFilePath();
		
		StringBuilder builder = new StringBuilder();
		
		if (isStopRequested()) {
			builder.append(LogViewerConst.indexingCanceledMessage(filePath) + DVTStringUtil.lineSeparator);
		} else {
			builder.append(LogViewerConst.indexingFinishedMessage(filePath) + DVTStringUtil.lineSeparator);
		}
		
		int documentCount = 0;
		int entryCount = 0;
		
		for (LogViewerIndexingWorker worker : workers) {
			documentCount += worker.getDocumentCount();
			entryCount += worker.getEntryCount();
			
			builder.append(LogViewerConst.workerStatsMessage(worker) + DVTStringUtil.lineSeparator);
		}
		
		builder.append(LogViewerConst.totalStatsMessage(documentCount, entryCount, duration));
		
		if (!logFile.isIndexInProject()) {
			LogViewerConsole.INSTANCE.logInfo(builder.toString());
		}
	}

	/**
	 * Releases the indexed file.
	 */
	private void releaseFile() {
		logFile.closeIndexWriter();
	}

	/**
	 * Tells whether full indexing is enabled.
	 * 
	 * @return Whether full indexing is enabled.
	 */
	public boolean isFullIndexing() {
		return fullIndexRequested;
	}

	protected Boolean getSyncResult() {
		try {
			return syncResult.get();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	
}
