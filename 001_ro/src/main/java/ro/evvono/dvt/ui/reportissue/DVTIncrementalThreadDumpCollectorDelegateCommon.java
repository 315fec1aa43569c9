package ro.evvono.dvt.ui.reportissue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ro.evvono.dvt.model.reflection.DeltaFileWrapper;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Keeps per-dump statistics in a single ZIP in the dump directory and writes one delta-info ZIP
 * per dump.
 */
public abstract class DVTIncrementalThreadDumpCollectorDelegateCommon {

	/** Prefix of the incremental dump files */
	protected static final String INCREMENTAL_PREFIX = "incremental"; //$NON-NLS-1$
	/** Entry name in the ZIP statistics file */
	protected static final String STATS_ENTRY_NAME = INCREMENTAL_PREFIX + "_dvt_stats"; //$NON-NLS-1$
	/** Entry name in the ZIP delta info file */
	protected static final String DELTA_INFO_NAME = "delta_info"; //$NON-NLS-1$

	/** Date and time of the thread dump */
	private LocalDateTime dumpTime;

	/** Directory holding the thread dump files */
	private String directory;

	private File statsFile;
	
	private ZipOutputStream zipOut;
	
	/**
	 * Set when the object is built, so the recorded duration runs from construction to
	 * collectDump.
	 */
	private long startTime = System.currentTimeMillis();
	
	/**
	 * Instantiates a new base thread dump collector.
	 */
	protected DVTIncrementalThreadDumpCollectorDelegateCommon(LocalDateTime dumpTime, String directory) {
		super();
		this.dumpTime = dumpTime;
		this.directory = directory;
		statsFile = new File(directory, STATS_ENTRY_NAME + ".zip"); //$NON-NLS-1$
	}
	
	/**
	 * Collect the dump.
	 * Check if the last delta is part of the existing statistics; in this case the dump files for that
	 * particular date are deleted. The directory size is limited, then the statistics and the delta info are written.
	 * 
	 * @param lastDelta - the last delta
	 * @param deltaInfo - the delta info JSON
	 * @param reconstructProjectPath - the re-construct project path in case we have a delta difference
	 * 
	 * @throws IOException - Signals that an I/O exception has occurred.
	 */
	protected void collectDump(Set<DeltaFileWrapper> lastDelta, String deltaInfo, String reconstructProjectPath) throws IOException {
		// Measured before any file work so that cleanup time is not included in the duration.
		long duration = System.currentTimeMillis() - startTime;
		
		// check if this is a unique delta set
		DVTIncrementalThreadDumpDropUtil.INSTANCE.uniqueDelta(readStats(), lastDelta, reconstructProjectPath);
		
		// limit the directory size
		DVTIncrementalThreadDumpDropUtil dropUtil = DVTIncrementalThreadDumpDropUtil.INSTANCE;
		// The deletion count kept here is what cleanIncrementalStats uses inside writeStats, so
		// this call must come first.
		dropUtil.limitDirectorySize(reconstructProjectPath, calculateSize(reconstructProjectPath));
		
		writeStats(lastDelta, duration);
		writeDeltaInfo(deltaInfo);
		
		if (DVTIncrementalThreadDumpDropUtil.INSTANCE.isUniqueDeltaDump()) {
			// this is a unique delta dump that we just collected
			onDumpCollected();
		}
	}
	
	/**
	 * Execute this method when we have a unique dump.
	 */
	protected abstract void onDumpCollected();
	
	/**
	 * Write stats to file.
	 *
	 * @param lastDelta the last delta
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void writeStats(final Set<DeltaFileWrapper> lastDelta, long duration) throws IOException {
		if (lastDelta == null) {
			return;
		}
		// Read before the output stream opens, because opening it truncates the same file.
		Set<DVTIncrementalStatsModel> stats = readStats();
		// clean the stats file
		DVTIncrementalThreadDumpDropUtil.INSTANCE.cleanIncrementalStats(stats);
		
		if (zipOut == null) {
			zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(statsFile)));
			// the stats entry
			ZipEntry zipFileEntry = new ZipEntry(STATS_ENTRY_NAME);
			zipOut.putNextEntry(zipFileEntry);
		}
		
		DVTIncrementalStatsModel model = new DVTIncrementalStatsModel(dumpTime, lastDelta, duration);
		// remove the old correspondence
		stats.remove(model);
		// add the new correspondence
		stats.add(model);

		String jsonString = DVTIncrementalStatsJsonHelper.INSTANCE.toJson(stats);
		if (jsonString == null) {
			// closeStream also nulls statsFile, so later reads or writes on this instance operate
			// on a null file.
			closeStream();
			return;
		}
		try (InputStream in = new ByteArrayInputStream(jsonString.getBytes(StandardCharsets.UTF_8))) {
			byte[] bytes = new byte[1024];
			int length;
			while ((length = in.read(bytes)) > 0) {
				zipOut.write(bytes, 0, length);
			}
			zipOut.flush();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		closeStream();
	}
	
	/**
	 * Read stats.
	 *
	 * @return the sets the
	 */
	private Set<DVTIncrementalStatsModel> readStats() {
		// A missing or unreadable file yields an empty set, so the first dump always starts fresh.
		try (ZipFile zipFile = new ZipFile(statsFile)) {
			for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
				ZipEntry ze = e.nextElement();
				if (ze.isDirectory()) {
					continue;
				}
				try (InputStream is = zipFile.getInputStream(ze)) {
					ByteArrayOutputStream jsonData = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int read;
					while ((read = is.read(buffer)) != -1) {
						jsonData.write(buffer, 0, read);
					}
					// Only the first non-directory entry is read.
					return DVTIncrementalStatsJsonHelper.INSTANCE.toStatsSet(jsonData.toString());
				}
			}
		} catch (IOException ex) {
			// can ignore
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return new LinkedHashSet<>();
	}

	/**
	 * Write the stored delta info for the current thread dump.
	 * With this we can rebuild a set of files defined in the current dump.
	 *
	 * @param deltaInfo the delta info
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void writeDeltaInfo(String deltaInfo) throws IOException {
		if (deltaInfo == null || deltaInfo.isEmpty()) {
			return;
		}
		File dumpMap = new File(directory, INCREMENTAL_PREFIX + "." //$NON-NLS-1$
				+ dumpTime.format(IncrementalBuildThreadDumpHandler.DATE_TIME_FORMATTER) + "." //$NON-NLS-1$
				+ DELTA_INFO_NAME + ".zip"); //$NON-NLS-1$
		try (ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dumpMap)))) {

			// the delta info entry
			ZipEntry zipFileEntry = new ZipEntry(DELTA_INFO_NAME);
			zipOut.putNextEntry(zipFileEntry);
			try (InputStream in = new ByteArrayInputStream(deltaInfo.getBytes(StandardCharsets.UTF_8))) {
				byte[] bytes = new byte[1024];
				int length;
				while ((length = in.read(bytes)) > 0) {
					zipOut.write(bytes, 0, length);
				}
				zipOut.flush();
			} catch (Exception ex) {
				DVTLogger.INSTANCE.logError(ex);
			}
		}
	}
	
	/**
	 * Forget the statistics file and close the ZIP output stream, if open.
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void closeStream() throws IOException {
		// Cleared on every close, even when no stream was open.
		statsFile = null;

		if (zipOut == null) {
			return;
		}

		zipOut.closeEntry();
		zipOut.close();
		zipOut = null;
	}
	
	/**
	 * Calculate the directory size (in MB).
	 * 
	 * @param reconstructProjectPath - the re-construct project path in case we have a delta difference
	 * 
	 * @return the file size in MB
	 */
	protected abstract float calculateSize(String reconstructProjectPath);
}
