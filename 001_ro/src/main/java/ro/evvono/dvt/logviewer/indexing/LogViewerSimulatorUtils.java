/*
 * Detects which simulator produced a log file by scanning its text, line by line, against each
 * simulator type's detection pattern. It also builds the structure categories the log viewer
 * shows. detectCategory opens the file, or an entry inside a zip, through detectSimulatorFromPath
 * and reads it in detectSimulatorFromChannel. It then maps the first matching simulator to its
 * category, and a progress monitor with a timeout can cut the scan short. The other public methods
 * copy structure sets, switch structures between AUTO and enabled states, and add the results to
 * sets owned and mutated by the caller.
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
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.logsimulator.CancellableCharSequence;
import ro.evvono.dvt.buildconfig.logsimulator.SimulatorType;
import ro.evvono.dvt.logviewer.LogFile;
import ro.evvono.dvt.logviewer.LogViewerConsole;
import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.ThrottledTimeoutProgressMonitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;

public class LogViewerSimulatorUtils {
	/**
	 * Holds only static helpers, and the private constructor blocks instantiation.
	 */
	private LogViewerSimulatorUtils() {
	}

	/**
	 * Returns null when no file is given, when auto-detection is turned off in the preferences, or
	 * when the scan is cancelled; otherwise it returns the category mapped to the detected
	 * simulator. Console messages are written only for files whose index is not in a project.
	 */
	public static LogViewerEntryStructureCategory detectCategory(LogFile logFile) {
		if(logFile == null) {
			return null;
		}
		
		if(!PrefConst.isLogViewerAutoDetectSimulator()) {
			return null;
		}
		
		// The timeout from the preferences is applied through this monitor, which the scan polls
		// before each line and inside each regex match.
		ThrottledTimeoutProgressMonitor timeout = new ThrottledTimeoutProgressMonitor(logFile,
				PrefConst.getLogViewerAutoDetectSimulatorTimeout());
		SimulatorType detectedSimulator;

		try {
			boolean isArchive = logFile.isArchive();
			String zipEntryName = logFile.getZipEntryName();
			// An archive with no entry name is read as a plain file starting at byte 512; every
			// other case starts at 0, and the offset is ignored whenever an entry name is present.
			detectedSimulator = detectSimulatorFromPath(logFile.getFilePath(), zipEntryName,
					isArchive && zipEntryName == null ? 512 : 0, timeout);
		} catch(CancellableCharSequence.CharSequenceCancelledException e) {
			if(timeout.isTimedOut() && !logFile.isIndexInProject()) {
				LogViewerConsole.INSTANCE.logInfo("Auto-detect simulator reached timeout.");
			}
			return null;
		}

		if(!logFile.isIndexInProject()) {
			if(detectedSimulator != null) {
				LogViewerConsole.INSTANCE.logInfo(String.format("Auto-detected simulator: %s.",
						detectedSimulator.name())); //$NON-NLS-1$
			} else {
				LogViewerConsole.INSTANCE.logInfo("No simulator was detected.");
			}
		}

		return LogViewerConst.simulatorCategories.get(detectedSimulator);
	}

	/**
	 * Opens the zip entry through a zip file system when an entry name is given, otherwise the
	 * file itself positioned at skipBytes. An I/O failure is logged and yields null, the same
	 * result as no match.
	 */
	private static SimulatorType detectSimulatorFromPath(String filePath, String zipEntry, long skipBytes,
			IProgressMonitor progressMonitor) {
		try {
			Path path = Paths.get(filePath);
			if(zipEntry != null) {
				try(FileSystem fs = FileSystems.newFileSystem(path)) {
					Path fileInsideZip = fs.getPath(zipEntry);
					try(SeekableByteChannel sbc = Files.newByteChannel(fileInsideZip)) {
						return detectSimulatorFromChannel(sbc, progressMonitor);
					}
				}
			} else {
				try(SeekableByteChannel sbc = FileChannel.open(path, StandardOpenOption.READ)) {
					sbc.position(skipBytes);
					return detectSimulatorFromChannel(sbc, progressMonitor);
				}
			}
		} catch(IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	private static SimulatorType detectSimulatorFromChannel(SeekableByteChannel sbc,
			IProgressMonitor progressMonitor) {
		// InputStreamReader without a charset argument decodes with the platform default charset.
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(Channels.newInputStream(sbc)))) {
			String line;
			while((line = reader.readLine()) != null) {
				// Cancellation is checked once per line, and breaking here returns null as if
				// nothing matched.
				if(progressMonitor.isCanceled()) {
					break;
				}

				for(SimulatorType it : SimulatorType.values()) {
					// Wrapping the line lets the monitor abort a long match by throwing, which
					// propagates up to detectCategory.
					if(it.getDetectionPattern().matcher(new CancellableCharSequence(line, progressMonitor)).find()) {
						return it;
					}
				}
			}
		} catch(IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Copies origCategory's structures in order, skipping nulls and replacing each AUTO one with a
	 * copy in the TRUE state. Those copies and every already-enabled structure go into
	 * enabledStructures. Example: [A auto, B enabled, C disabled] adds A' and B to
	 * enabledStructures and a new category [A', B, C]. With no AUTO entry, the original category
	 * object is added unchanged.
	 */
	public static void enableStructures(LogViewerEntryStructureCategory origCategory,
			Set<LogViewerEntryStructure> enabledStructures, Set<LogViewerEntryStructureCategory> categoriesToShow) {
		Set<LogViewerEntryStructure> structures = new LinkedHashSet<>(origCategory.getStructures().size());

		boolean changed = false;
		for(LogViewerEntryStructure it : origCategory.getStructures()) {

			if(it == null) {
				continue;
			}

			if(it.isAuto()) {
				changed = true;
				LogViewerEntryStructure enabled = LogViewerEntryStructure.create(it.getName(), it.getStructure(),
						LogViewerEntryStructureEnabledState.TRUE);
				enabledStructures.add(enabled);
				structures.add(enabled);
				continue;
			}

			structures.add(it);

			if(it.isEnabled()) {
				enabledStructures.add(it);
			}
		}

		if(changed) {
			categoriesToShow.add(new LogViewerEntryStructureCategory(origCategory.getName(), structures));
		} else {
			categoriesToShow.add(origCategory);
		}
	}

	/**
	 * Merges the detected category's structures with the user's enabled ones. A detected structure
	 * not in enabledStructures is kept as it is. One that is in that set pulls the user's
	 * structures into the result through applyStructure, up to and including the match. Any user
	 * structures left over are appended in AUTO state. Nothing is added when the detected category
	 * has no structure set.
	 */
	public static void mergeAutoStructures(LogViewerEntryStructureCategory detectedCategory,
			Set<LogViewerEntryStructure> enabledStructures, Set<LogViewerEntryStructure> detectedStructureSet,
			Set<LogViewerEntryStructureCategory> categories) {
		Set<LogViewerEntryStructure> detectedStructures = detectedCategory.getStructures();
		if(detectedStructures == null) {
			return;
		}

		// Working copy that applyStructure drains, so enabledStructures itself is not modified.
		Set<LogViewerEntryStructure> userStructures = new LinkedHashSet<>(enabledStructures);

		LinkedHashSet<LogViewerEntryStructure> mergedStructures = new LinkedHashSet<>(detectedStructures.size());

		boolean changed = false;
		for(LogViewerEntryStructure it : detectedStructures) {
			if(it == null) {
				continue;
			}
			if(!enabledStructures.contains(it)) {
				mergedStructures.add(it);

				if(it.isEnabled()) {
					detectedStructureSet.add(it);
				}

				continue;
			}

			boolean applied = applyStructure(it, detectedStructureSet, userStructures, mergedStructures);
			changed = changed || applied;
		}

		// Leftovers are user structures that no detected structure reached, and they always force
		// a new category.
		if(!userStructures.isEmpty()) {
			changed = true;

			Set<LogViewerEntryStructure> autoUserStructures = toAutoStates(userStructures);

			detectedStructureSet.addAll(autoUserStructures);
			mergedStructures.addAll(autoUserStructures);
		}

		if(changed) {
			categories.add(new LogViewerEntryStructureCategory(detectedCategory.getName(), mergedStructures));
		} else {
			categories.add(detectedCategory);
		}
	}

	/**
	 * Moves structures from the front of userStructures, in iteration order, into both output sets
	 * and removes them, stopping after the one equal to toAdd. Each moved structure becomes an
	 * AUTO copy, except that an AUTO toAdd is used itself for its match. Example: for user [A, B]
	 * and an AUTO toAdd equal to B, an AUTO copy of A moves, then toAdd, returning true. If toAdd
	 * equals A instead, only toAdd moves, false is returned, and B stays.
	 */
	private static boolean applyStructure(LogViewerEntryStructure toAdd,
			Set<LogViewerEntryStructure> detectedStructureSet, Set<LogViewerEntryStructure> userStructures,
			LinkedHashSet<LogViewerEntryStructure> mergedStructures) {
		boolean changed = false;

		boolean targetIsAuto = toAdd.isAuto();

		Iterator<LogViewerEntryStructure> itUserStructs = userStructures.iterator();

		while(itUserStructs.hasNext()) {
			LogViewerEntryStructure userStruct = itUserStructs.next();

			boolean thisIsTarget = userStruct.equals(toAdd);

			// A change is reported for each entry passed before the target, and when the target
			// itself was not AUTO and had to be recreated.
			changed = changed || (thisIsTarget && !targetIsAuto) || !thisIsTarget;

			LogViewerEntryStructure toApply = thisIsTarget && targetIsAuto ? toAdd
					: LogViewerEntryStructure.create(userStruct.getName(), userStruct.getStructure(),
							LogViewerEntryStructureEnabledState.AUTO);

			detectedStructureSet.add(toApply);
			mergedStructures.add(toApply);

			itUserStructs.remove();

			if(thisIsTarget) {
				break;
			}
		}

		return changed;
	}

	/**
	 * Adds the category in all-AUTO form and marks all its structures enabled; a category with no
	 * structure set adds nothing.
	 */
	public static void addCategoryStructures(Set<LogViewerEntryStructure> enabledStructures,
			LogViewerEntryStructureCategory category, Set<LogViewerEntryStructureCategory> categories) {
		Set<LogViewerEntryStructure> autoStructures = toAutoStates(category.getStructures());
		if(autoStructures == null) {
			return;
		}

		categories.add(new LogViewerEntryStructureCategory(category.getName(), autoStructures));
		enabledStructures.addAll(autoStructures);
	}

	/**
	 * Keeps structures already in AUTO state as they are and recreates the others in AUTO state,
	 * preserving order; a null set gives null.
	 */
	private static Set<LogViewerEntryStructure> toAutoStates(Set<LogViewerEntryStructure> structures) {
		if(structures == null) {
			return null;
		}

		LinkedHashSet<LogViewerEntryStructure> autoUserStructs = new LinkedHashSet<>(structures.size());

		LogViewerEntryStructureEnabledState targetState = LogViewerEntryStructureEnabledState.AUTO;
		LogViewerEntryStructure toApply;
		for(LogViewerEntryStructure userStruct : structures) {

			if(userStruct.isAuto()) {
				autoUserStructs.add(userStruct);
				continue;
			}

			toApply = LogViewerEntryStructure.create(userStruct.getName(), userStruct.getStructure(), targetState);

			autoUserStructs.add(toApply);
		}

		return autoUserStructs;
	}

	/**
	 * The preference is checked first, so DISABLED is returned whatever autoCategory is. Otherwise
	 * TRUE or FALSE depends only on whether a category was detected.
	 */
	public static LogViewerAutoDetectedState getAutoDetectedState(LogViewerEntryStructureCategory autoCategory) {
		if(!PrefConst.isLogViewerAutoDetectSimulator()) {
			return LogViewerAutoDetectedState.DISABLED;
		}

		if(autoCategory != null) {
			return LogViewerAutoDetectedState.TRUE;
		}

		return LogViewerAutoDetectedState.FALSE;
	}
}
