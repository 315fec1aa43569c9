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

import org.apache.commons.lang3.StringUtils;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorUIDelegate;
import ro.evvono.dvt.ui.reportissue.ThreadDumpCollectorConstants;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;

/**
 * Class used for parser profiling.
 * Collects thread dumps while files are parsed and holds the filters that decide which files are profiled.
 *
 */
public class ParserProfileManager {
  public static final String PARSER_FILE_PREFIX = "parser_";
  public static final int DEFAULT_MAX_LINES = 500;
  public static final int NO_LIMIT = Integer.MAX_VALUE;
  private static final String TIMESTAMP_PATTERN = "u-MM-dd_HH-mm-ss.SSS";

  /**
   * Lazily created without synchronization, so concurrent first calls may build separate
   * instances.
   */
  private static ParserProfileManager instance;
  private String tempDir;
  private String tempRelativeDir;
  private String dumpZipPath;
  private Map<String, String> threadIdsByPath;
  private int maxBytes;
  private int maxLines;
  private AtomicBoolean running;
  private Set<String> profiledFiles;
  private List<StringMatcher> includeMatchers;
  private List<StringMatcher> excludeMatchers;

  private ParserProfileManager() {
    maxLines = DEFAULT_MAX_LINES;
    maxBytes = NO_LIMIT;
    running = new AtomicBoolean();
  }

  public static ParserProfileManager getInstance() {
    if (instance != null) {
      return instance;
    }
    instance = new ParserProfileManager();
    return instance;
  }

  /**
   * Start profiling
   * <p>Depending on user settings we might or might not do a parser profiling for the given file.</p>
   * <p>The output paths are only initialized on the first call (until {@link #reset()}), so all thread dumps
   * end up in a single zip file.</p>
   *
   * @param fileName - used to determine if we should do the profiling or not (e.g. filter it out) and to key its dump id
   */
  public void start(String fileName) {
    // if at least one file should be profiling, we will need to start the thread dump collector
    if (!shouldProfile(fileName)) {
      return;
    }
    // first call must initialize the paths
    if (tempDir == null) {
      // One timestamp names both the temp folder and the zip, so a run's files share a suffix.
      final String now = timestamp();
      final String parserDir = ThreadDumpCollectorConstants.getProfilingDir() + File.separator + "full_build";
      tempDir = parserDir + File.separator + "temp_" + now;
      tempRelativeDir = "full_build" + File.separator + "temp_" + now;
      StringBuilder sb = new StringBuilder(parserDir + File.separator);
      // During a running build the language server id prefixes the zip name; collectDumpFiles
      // strips the matching prefix from dump names.
      if (DVTStartupConstants.buildRunning.get()) sb.append(ThreadDumpCollectorConstants.getLanguageServerId()).append('.');
      sb.append(PARSER_FILE_PREFIX)
        .append(now)
        .append(".thread_dump.zip");
      dumpZipPath = sb.toString();
      threadIdsByPath = new HashMap<>();
    }

    // A repeated file keeps its first id, so all its dumps merge into one log entry.
    if (!threadIdsByPath.containsKey(fileName)) {
      threadIdsByPath.put(fileName, UUID.randomUUID().toString());
    }

    // start collector
    running.set(
        DVTThreadDumpCollector.with()
          .maxLines(maxLines)
          .setDelayMs(0L)
          .setMaxIterations(maxBytes)
          .setSubDirectory(tempRelativeDir)
          .setPrefix(threadIdsByPath.get(fileName))
          .start2()
    );
    // Shown even when the collector failed to start.
    DVTThreadDumpCollectorUIDelegate.INSTANCE.updateStatusBar("DVT Parser profiler started!", false, false);
  }

  /**
   * Stop collector
   */
  public void stopProfiling() {
    // The flag guards against stopping a collector this class never started.
    if (running.get()) {
      DVTThreadDumpCollector.stop();
      running.set(false);
    }
  }

  /**
   * Save all files generated during profiling
   * <p>Zips the collected thread dumps and deletes the temporary folder.</p>
   */
  public void saveDumpZip() {
    stopProfiling();
    // Nothing was profiled since the last reset, so there is no zip or temp folder.
    if (dumpZipPath == null) {
      return;
    }
    final HashMap<String, ArrayList<String>> collectedDumps = collectDumpFiles();
    try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dumpZipPath)))) {
      for (Map.Entry<String, String> entry : threadIdsByPath.entrySet()) {
        final ArrayList<String> dumpFiles = collectedDumps.get(entry.getValue());
        if (dumpFiles != null && !dumpFiles.isEmpty()) {
          // A timestamp and the dump id are added because different paths can share a base file name.
          final String name = Paths.get(entry.getKey()).getFileName().toString() + "." + timestamp() + "." + entry.getValue() + ".log";
          zos.putNextEntry(new ZipEntry(name));
          zos.write(String.format("This thread dump was generated while parsing %s\n\n", entry.getKey()).getBytes());
          for (String dumpFile : dumpFiles) {
            try (ZipFile zipFile = new ZipFile(dumpFile)) {
              // Only the first entry of each dump zip is copied.
              if (zipFile.entries().hasMoreElements()) {
                final ZipEntry zipEntry = zipFile.entries().nextElement();
                try (Scanner sc = new Scanner(zipFile.getInputStream(zipEntry))) {
                  while (sc.hasNextLine()) {
                    zos.write(sc.nextLine().getBytes());
                    zos.write("\n".getBytes());
                  }
                }
              }
            } catch (IOException e) {
              DVTLogger.INSTANCE.logError(e);
            }
          }
          zos.closeEntry();
        }
      }
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    } finally {
      try {
        // The temp folder is deleted even if writing the zip failed, so dumps from a failed save
        // are lost.
        DVTFileUtils.getInstance().deleteTree(Paths.get(tempDir));
      } catch (IOException e) {
        DVTLogger.INSTANCE.logError(e);
      }
    }
  }

  public void setFilter(Set<String> profiledFiles, int maxLines, int maxBytes, String[] includePatterns) {
    this.profiledFiles = profiledFiles;
    this.maxLines = maxLines;
    this.maxBytes = maxBytes;
    // Exclude matchers are left as they were; setExcludePatterns sets them separately.
    includeMatchers = buildMatchers(includePatterns);
  }

  public void reset() {
    profiledFiles = null;
    maxLines = DEFAULT_MAX_LINES;
    maxBytes = NO_LIMIT;
    includeMatchers = null;
    excludeMatchers = null;
    // Clearing the paths makes the next start open a new temp folder and zip.
    tempDir = null;
    tempRelativeDir = null;
    dumpZipPath = null;
    threadIdsByPath = null;
  }

  public void setExcludePatterns(String[] excludePatterns) {
    excludeMatchers = buildMatchers(excludePatterns);
  }

  public int getMaxBytes() {
    return maxBytes;
  }

  public List<StringMatcher> getIncludeMatchers() {
    return includeMatchers;
  }

  public Set<String> getProfiledFiles() {
    return profiledFiles;
  }

  public int getMaxLines() {
    return maxLines;
  }

  /**
   *
   * @param fileName - absolute path of the file for which we want to know if we should profile
   * @return true if we should profile, false otherwise
   */
  private boolean shouldProfile(String fileName) {
    // Paths containing "__vlog__" are never profiled, whatever the filters say.
    if (fileName.indexOf("__vlog__") != -1) {
      return false;
    }
    /**
     *  -- Decide if we should do the profile or not --
     *  Rules:
     *    1. Files manually included by user (the profiled set) are profiled
     *    2. Files matching one of the include patterns are profiled
     *    3. Files matching one of the patterns given to setExcludePatterns are profiled as well
     *  Anything else is not profiled.
     */
    // first check if file was added to *profiled* set (rule 1)
    if (profiledFiles != null && profiledFiles.contains(fileName)) {
      return true;
    }
    // now check for *includePattern* matches (rule 2)
    if (includeMatchers != null) {
      for (StringMatcher m : includeMatchers) {
        if (m.match(fileName)) return true;
      }
    }
    // now check for *excludePattern* match (rule 3)
    if (excludeMatchers != null) {
      for (StringMatcher m : excludeMatchers) {
        // Matching an exclude pattern still returns true, as rule 3 states.
        if (m.match(fileName)) return true;
      }
      return false;
    }
    // no pattern matched, so we will not do profiling
    return false;
  }

  /**
   * Loop through every given pattern and build a list of {@link StringMatcher} for each one.
   * @param patterns a list of raw patterns
   * @return a list of built matchers, null if patterns are null
   */
  private List<StringMatcher> buildMatchers(String[] patterns) {
    List<StringMatcher> matchers = new ArrayList<>();
    // Null input gives null, which shouldProfile treats as no filter; blank entries are dropped,
    // so all-blank input gives an empty list.
    if (patterns == null) return null;
    for (String ptrn : patterns) {
      ptrn = StringUtils.trimToNull(ptrn);
      if (ptrn == null) continue;
      // normalize the pattern before building its matcher
      ptrn = Utils.normalizePath(ptrn);
      // Each trimmed, normalized pattern becomes a matcher.
      matchers.add(new StringMatcher(ptrn, false, false, true));
    }
    return matchers;
  }

  /**
   *
   * @return the current date/time formatted to easily insert in file names
   */
  private String timestamp() {
    // The pattern avoids ':' so the result fits in file names, e.g. 2024-03-05_14-07-09.123 ('u'
    // is the year).
    return Instant.now().atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern(TIMESTAMP_PATTERN));

  }

  private HashMap<String, ArrayList<String>> collectDumpFiles() {
    final HashMap<String, ArrayList<String>> filenames = new HashMap<>();
    // Every known id starts with an empty list, so ids without dumps still have an entry.
    for (String tId : threadIdsByPath.values()) {
      filenames.put(tId, new ArrayList<>());
    }
    final boolean isProcess = DVTStartupConstants.buildRunning.get();
    final String processName = ThreadDumpCollectorConstants.getLanguageServerId();
    try (Stream<Path> fileStream = Files.walk(Paths.get(tempDir))) {
      fileStream.forEach(p -> {
        File f = new File(p.toUri());
        if (f.isDirectory()) return;
        String fn = p.getFileName().toString();
        // file name starts with an optional [worker_id], followed by the [thread_id] up to the next dot
        if (isProcess) {// strip the [worker_id] prefix
          // Removes the language-server id and the dot after it, matching the prefix the collector
          // writes in build mode.
          fn = fn.substring(processName.length()+1);
        }
        // Missing zips, zips without entries, and zips whose first entry is empty are skipped.
        if (!isValidDump(p.toString())) return; // ignore thread dumps that have invalid (empty) zip files

        // The id is the text before the first dot; an id not in threadIdsByPath makes get return
        // null and throw.
        filenames.get(fn.substring(0, fn.indexOf('.'))).add(p.toString());
      });
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return filenames;
  }

  private boolean isValidDump(String zip) {
    if (!new File(zip).exists()) return false;
    try (ZipFile zipped = new ZipFile(zip)) {
      final Enumeration<? extends ZipEntry> en = zipped.entries();
      // A first entry reporting size 0 marks the dump as empty.
      if (en.hasMoreElements() && en.nextElement().getSize() != 0L) return true;
      return false;
    } catch (IOException e) {
      return false;
    }
  }


	private static ParserProfileManager INSTANCE;
	public static final int DEFAULT_STACK_DEPTH = 500;
	public static final int UNLIMITED_COUNT = Integer.MAX_VALUE;
	
	public static final String FILE_PREFIX = "parser_";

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
			if(DVTStartupConstants.buildRunning.get()) {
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
				.maxLines(stackDepth)
				.setDelayMs(0L)
				.setMaxIterations(maxCount)
				.setSubDirectory(relativeTempPath)
				.setPrefix(sessionForFile.get(path)).start2();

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

					ZipEntry zipEntry = new ZipEntry(fileName + "." + buildTimestamp() + "." + entry.getValue() + ".log");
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
				DVTFileUtils.getInstance().deleteTree(Paths.get(tempDirPath));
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

		boolean isForcedBuild = DVTStartupConstants.buildRunning.get();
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
