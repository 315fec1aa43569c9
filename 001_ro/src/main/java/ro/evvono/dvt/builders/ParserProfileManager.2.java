package ro.evvono.dvt.builders;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorUIDelegate;
import ro.evvono.dvt.ui.reportissue.ThreadDumpCollectorConstants;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Profiles parsing of selected files: each matching path gets its own session id, thread dumps
 * land in a timestamped temp folder, and flushDumps merges them into one zip per run, one log
 * entry per parsed file.
 */
public class ParserProfileManager {

	private static ParserProfileManager INSTANCE;
	public static final int DEFAULT_STACK_DEPTH = 500;
	public static final int UNLIMITED_COUNT = Integer.MAX_VALUE;
	
	public static final String FILE_PREFIX = "parser_";
	private static final String TIMESTAMP_PATTERN = "u-MM-dd_HH-mm-ss.SSS";

	private int stackDepth = DEFAULT_STACK_DEPTH;
	private int maxCount = Integer.MAX_VALUE;

	private List<StringMatcher> primaryMatches;
	private List<StringMatcher> secondaryMatches;
	private String tempDirPath;
	private String relativeTempPath;
	private AtomicBoolean profilingActivated = new AtomicBoolean();
	private Set<String> explicitParseList;
	private String zipPath;

	//associate sessionIds with a file that was parsed while a specific sessionId was active
	private Map<String, String> sessionForFile;

	private ParserProfileManager() {
	}

	/**
	 * Lazy creation is unsynchronized, so two threads calling this at once can each build an
	 * instance.
	 */
	public static ParserProfileManager getInstance() {

		if(INSTANCE != null) {
			return INSTANCE;
		}

		INSTANCE = new ParserProfileManager();
		return INSTANCE;
	}

	public void activateProfiling(String path) {
		if(!analyseProfilePosibility(path)) {
			return;
		}

		// Temp and zip paths are fixed on the first activation after construction or reset(), so
		// every file profiled until flushDumps shares one zip.
		if(tempDirPath == null) {

			String timestamp = buildTimestamp();
			String threadDumpTempDir = ThreadDumpCollectorConstants.getDumpDirectory() + File.separator + "full_build";
			tempDirPath = threadDumpTempDir + File.separator + "temp_" + timestamp;

			relativeTempPath = "full_build" + File.separator + "temp_" + timestamp;

			StringBuilder zpath = new StringBuilder(threadDumpTempDir + File.separator);

			// On forced builds the dump files carry an "lsId." prefix too; collectDumpsByName
			// strips it by that length plus one.
			if(DVTStartupConstants.forcedBuild.get()) {
				zpath.append(ThreadDumpCollectorConstants.getLsId()).append('.');
			}

			zpath.append(FILE_PREFIX).append(timestamp).append(".thread_dump.zip");
			zipPath = zpath.toString();

			sessionForFile = new HashMap<>();
		}

		// A path parsed again keeps its first session id, so all its dumps end up in one log
		// entry.
		if(!sessionForFile.containsKey(path)) {
			sessionForFile.put(path, UUID.randomUUID().toString());
		}

		boolean started = DVTThreadDumpCollector.with()
				.withStackDepth(stackDepth)
				.withDelay(0L)
				.withMaxDumps(maxCount)
				.withOutputDirectory(relativeTempPath)
				.withSessionId(sessionForFile.get(path)).start();

		// The status bar message is shown even when start() returned false.
		profilingActivated.set(started);
		DVTThreadDumpCollectorUIDelegate.INSTANCE.updateStatusBar("DVT Parser profiler started!", false, false);
	}

	public void deactivateProfiling() {
		if(profilingActivated.get()) {
			DVTThreadDumpCollector.stop();
			profilingActivated.set(false);
		}
	}

	public void flushDumps() {

		deactivateProfiling();

		// Nothing was ever activated since the last reset, so there is no zip to write and no temp
		// folder to delete.
		if(zipPath == null) {
			return;
		}

		HashMap<String, ArrayList<String>> dumps = collectDumpsByName();

		try {
			try(ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)))) {

				for(Map.Entry<String, String> entry : sessionForFile.entrySet()) {

					String unparsedFile = entry.getKey();
					ArrayList<String> filesToInclude = dumps.get(entry.getValue());

					// Files whose session produced no non-empty dump get no entry in the zip.
					if(filesToInclude == null || filesToInclude.isEmpty()) {
						continue;
					}

					String fileName = Paths.get(unparsedFile).getFileName().toString();

					ZipEntry zipEntry = new ZipEntry(fileName + "." + buildTimestamp() + ".log");
					zip.putNextEntry(zipEntry);
					zip.write(String.format("This thread dump was generated while parsing %s\n\n", unparsedFile).getBytes());

					for(String fileToExtract : filesToInclude) {
						try(ZipFile dumpZipFile = new ZipFile(fileToExtract)) {

							Enumeration<? extends ZipEntry> dumpFileEntries = dumpZipFile.entries();

							// Only the first entry of each dump zip is copied; further entries are
							// ignored.
							if(!dumpFileEntries.hasMoreElements()) {//this zip should contain a file
								continue;
							}

							ZipEntry dumpFileEntry = dumpFileEntries.nextElement();

							try(Scanner sc = new Scanner(dumpZipFile.getInputStream(dumpFileEntry))) {
								while(sc.hasNextLine()) {
									zip.write(sc.nextLine().getBytes());
									zip.write("\n".getBytes());
								}
							}
						} catch(IOException e) {
							DVTLogger.INSTANCE.logError(e);
						}
					}
					zip.closeEntry();
				}
			}
		} catch(IOException e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			try {
				// The temp folder is removed even when writing the zip failed, so partial dumps
				// are not kept.
				DVTFileUtils.getInstance().deleteDirectory(Paths.get(tempDirPath));
			} catch(IOException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

	}

	/**
	 * Secondary matchers are left as they are; reset() clears them.
	 */
	public void configure(Set<String> parseList, int depth, int maxCount, String[] primaryProfileFiles) {
		this.explicitParseList = parseList;
		this.stackDepth = depth;
		this.maxCount = maxCount;

		this.primaryMatches = buildMatchers(primaryProfileFiles);
	}

	public void reset() {
		explicitParseList = null;
		this.stackDepth = DEFAULT_STACK_DEPTH;
		this.maxCount = Integer.MAX_VALUE;
		this.primaryMatches = null;
		this.secondaryMatches = null;

		this.tempDirPath = null;
		this.relativeTempPath = null;

		zipPath = null;
		sessionForFile = null;
	}

	public void setSecondaryMatchers(String[] secondaryProfileFiles) {
		this.secondaryMatches = buildMatchers(secondaryProfileFiles);
	}

	public int getMaxCount() {
		return maxCount;
	}

	public List<StringMatcher> getPrimaryMatchers() {
		return this.primaryMatches;
	}

	public Set<String> getExplicitFiles() {
		return explicitParseList;
	}

	public int getStackDepth() {
		return stackDepth;
	}

	private boolean analyseProfilePosibility(String path) {
		// Paths containing "__vlog__" are never profiled, even if listed explicitly.
		if(path.indexOf("__vlog__") != -1) return false;

		if(explicitParseList != null && explicitParseList.contains(path)) {
			return true;
		}

		if(primaryMatches != null) {
			for(StringMatcher sm : primaryMatches) {
				if(sm.match(path)) {
					return true;
				}
			}
		}

		if(secondaryMatches != null) {
			for(StringMatcher sm : secondaryMatches) {
				if(sm.match(path)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns null, not an empty list, for a null array; blank patterns are skipped, so an
	 * all-blank array yields an empty list that matches nothing.
	 */
	private List<StringMatcher> buildMatchers(String[] filesPatterns) {

		List<StringMatcher> matchers = new ArrayList<>();
		if(filesPatterns == null) {
			return null;
		}

		for(String pattern : filesPatterns) {
			String pt = DVTStringUtil.trimToNull(pattern);

			if(pt == null) {
				continue;
			}

			String expressionPattern = BaseUtils.resolveWithoutExtension(pt);
			matchers.add(new StringMatcher(expressionPattern, false, false, true));
		}

		return matchers;
	}

	private String buildTimestamp() {
		return Instant.now()
				.atZone(ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern(TIMESTAMP_PATTERN));
	}

	private HashMap<String, ArrayList<String>> collectDumpsByName() {

		HashMap<String, ArrayList<String>> sessions = new HashMap<>();
		for(String sessionId : sessionForFile.values()) {
			sessions.put(sessionId, new ArrayList<String>());
		}

		boolean isForcedBuild = DVTStartupConstants.forcedBuild.get();
		String lsId = ThreadDumpCollectorConstants.getLsId();
		try(Stream<Path> paths = Files.walk(Paths.get(tempDirPath))) {
			paths.forEach(filePath -> {

				if(new File(filePath.toUri()).isDirectory()) {
					return;
				}

				String fileName = filePath.getFileName().toString();
				if(isForcedBuild) {
					// Drops the "lsId." prefix, e.g. for lsId "ab" the name "ab.xyz.zip" becomes
					// "xyz.zip".
					fileName = fileName.substring(lsId.length() + 1);
				}

				if(!isNonEmptyZip(filePath.toString())) {
					return;
				}
				// The text before the first dot is taken as the session id; a name with no dot or
				// an id not in sessionForFile throws inside forEach.
				sessions.get(fileName.substring(0, fileName.indexOf('.'))).add(filePath.toString());
			});
		} catch(IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return sessions;
	}

	private boolean isNonEmptyZip(String filePath) {

		if(!new File(filePath).exists()) {
			return false;
		}

		try(ZipFile zipFile = new ZipFile(filePath)) {
			Enumeration<? extends ZipEntry> e = zipFile.entries();

			if(!e.hasMoreElements()) {
				return false;
			}

			// A zip whose first entry has size 0 or unknown size (-1 counts as non-empty) is still
			// read; only 0 is rejected.
			return e.nextElement().getSize() != 0;

		} catch(IOException e) {
			return false;
		}
	}
}
