/*
 * Parses a VCD waveform text file into a DVTVCDModel a piece at a time, keeping only the value
 * changes near the current view window and rereading the file when the window moves. load runs
 * parseHeader to build scopes, signals, the timescale and initial values, then findEndTime to read
 * the last timestamp from the file's tail, then scanChanges to read forward. As it reads, it
 * records one TimeChangeWrapper per timestamp in timeChanges with that block's byte offset.
 * setView classifies each window move into pendingAction, and applyAction then trims stored
 * changes and calls scanBackward or scanChanges to reload. The shared cursor filePosition is
 * advanced by hand, and each seek is followed by openStreams so that reading restarts at the new
 * offset.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon.TimeNumbers;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon.TimeScales;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon.UserActions;

public class DVTVCDParser {

	private IProject project;
	protected String filePath;
	private String wcfgPath;
	private RandomAccessFile vcdFile;
	private BufferedInputStream inputStream;
	private BufferedReader reader;
	private DVTVCDModel model;
	/**
	 * Set by setView and read by applyAction and collectSignalsToUpdate to choose between
	 * trimming, a backward scan and a forward scan.
	 */
	private UserActions pendingAction;
	protected WViewport viewport;

	/**
	 * Byte offset of the next unread line. It assumes one byte per character and a separator of
	 * DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH bytes, so multibyte characters or mixed line endings would
	 * skew every later seek.
	 */
	private long filePosition;

	protected TimeScaleInfo timeScale;
	/**
	 * Maps each timestamp to its block in the order scanChanges met them, which is ascending file
	 * order; scanBackward's binary search depends on that order. Each wrapper's getLimit is used
	 * as the offset to seek to for that block.
	 */
	private LinkedHashMap<Long, TimeChangeWrapper> timeChanges;
	/**
	 * Maps a VCD identifier code to the internal id (the signalCount string) of the first $var
	 * that used it; later vars sharing the code are attached to that signal through setParent.
	 */
	private Map<String, String> signalIds = new HashMap<>();
	/**
	 * Counts $var declarations; its decimal string is the signal's key in the model's signal map.
	 */
	private int signalCount;
	/**
	 * Time of the block the forward scan reached last; Long.MAX_VALUE until one is read, and
	 * trimFutureChanges lowers it so the next forward scan restarts early enough.
	 */
	private long currentTime;
	/**
	 * Time from which scanBackward starts walking back through blocks; -1 until a change sets it.
	 */
	private long lowTime;
	/**
	 * Last timestamp in the file: -1 before findEndTime, and 0 if that search finds none.
	 */
	private long endTime;
	private long firstTime;
	/**
	 * The view window in file time units; it starts at 0..100 and parseHeader shifts it to begin
	 * at the first timestamp.
	 */
	private long viewStart;
	protected long viewEnd;
	protected Set<WaveViewerGenerationError> errors;

	/**
	 * Only sets initial state; nothing is read until load is called.
	 */
	public DVTVCDParser(IProject project, String path, String wcfgPath, DVTVCDModel model) {
		this.project = project;
		this.filePath = path;
		this.model = model;
		this.setWcfgPath(wcfgPath);
		timeChanges = new LinkedHashMap<>();
		lowTime = -1;
		endTime = -1;
		currentTime = Long.MAX_VALUE;
		viewStart = 0;
		viewEnd = 100;
		firstTime = 0;
		errors = new HashSet<>();
	}

	public void setViewport(WViewport viewport) {
		this.viewport = viewport;
	}

	public WViewport getViewport() {
		return viewport;
	}

	/**
	 * The order matters: parseHeader leaves filePosition at the first value block, which
	 * findEndTime uses as its lower bound and scanChanges as its start.
	 */
	public void load() {
		try {
			vcdFile = new RandomAccessFile(new File(filePath), "r");
			openStreams();
			parseHeader();
			// A file without $var declarations is reported as an error, and no value changes are
			// read.
			if (getSignalCount() == 0) {
				errors.add(WaveViewerGenerationError.NO_SIGNALS_FOUND_IN_VCD_FILE);
				return;
			}
			findEndTime();
			scanChanges(true);
			// After the first scan, which stops after 100 blocks, the view end is set to the last
			// block read, so the initial window shows exactly what was loaded.
			viewEnd = currentTime;
			model.sortScopes();
		} catch (IOException e) {
			// A permission failure is told apart from a missing file only by the text of the
			// exception message. Other IOExceptions are logged but add no error entry.
			if (e instanceof FileNotFoundException && e.getMessage().endsWith("(Permission denied)")) {
				errors.add(WaveViewerGenerationError.VCD_FILE_MISSING_READ_PERMISSION);
			} else if (e instanceof FileNotFoundException) {
				errors.add(WaveViewerGenerationError.VCD_FILE_NOT_FOUND);
			}
			DVTLogger.INSTANCE.logError(e);
		} catch (Exception e) {
			errors.add(WaveViewerGenerationError.VCD_FILE_PARSING_ERROR);
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * Finds the last timestamp by reading the file's tail in windows of 7 bytes per signal,
	 * stepping backward until a '#' line is found or the header end is reached. Example: 10
	 * signals and a 1001-byte file give fileSize 1000 and windows 930..1000, then 860..930, and so
	 * on. The last '#' line read in a window wins.
	 */
	private void findEndTime() {
		try {
			long bytesToTraverse = 7L * getSignalCount();
			long fileSize = vcdFile.length() - 1;
			long offset = fileSize - bytesToTraverse;
			long prevOffset = fileSize;
			if (offset < filePosition) {
				offset = filePosition;
			}

			// The first line read after a seek may begin mid-line; any timestamp met later in the
			// same window replaces it.
			for (long i = offset; i >= filePosition; i = offset) {
				vcdFile.seek(i);
				openStreams();
				String line;
				while ((line = reader.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(line);
					if (!st.hasMoreElements()) {
						continue;
					}

					String s = st.nextToken();
					if (!st.hasMoreElements() && s.charAt(0) == '#' && s.length() > 1) {
						String id = s.substring(1);
						this.endTime = (new BigInteger(id)).longValue();
					}
					// i tracks the byte offset of the next line, so passing prevOffset means the
					// reading has entered the window that was already searched.
					i += (line.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH);
					if (i > prevOffset) {
						break; // stop at the part already scanned
					}

				}

				if (endTime != -1)
					break;

				// Set next interval
				prevOffset = offset;
				offset -= bytesToTraverse;
				// The window is clamped to filePosition only once, when it first crosses it. The
				// following step leaves offset below filePosition, which ends the loop.
				if (prevOffset > filePosition && offset < filePosition) {
					offset = filePosition;
				}
			}
			if (endTime == -1) {
				endTime = 0;
			}
		} catch (IOException ioe) {
			DVTLogger.INSTANCE.logError(ioe);
		}
	}

	/**
	 * The FileInputStream shares the RandomAccessFile's descriptor and position, so the new reader
	 * starts at the last seek. Reusing an old BufferedReader would return stale buffered lines.
	 */
	private void openStreams() throws IOException {
		inputStream = new BufferedInputStream(new FileInputStream(vcdFile.getFD()));
		reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
	}

	/**
	 * Splits one value line into value and identifier: vector lines such as "b1010 !" give value
	 * "1010" and id "!", and scalar lines such as "0#" give value "0" and id "#". With a null
	 * signalsToProcess it appends forward-scan changes; otherwise it fills in earlier changes for
	 * the pending signals. It returns false for a vector line missing its id, for a time-0 value
	 * and for a transition taken by recordSingleBitTransition; scanChanges counts only the true
	 * results.
	 */
	public boolean processValueChange(String previousLine, StringTokenizer st, TimeChangeWrapper timeChangeWrapper,
			Set<String> signalsToProcess) {

		String varId;
		String modName;

		char firstCharVar = Character.toLowerCase(previousLine.charAt(0));
		if (firstCharVar == 'b' || firstCharVar == 'r') {
			if (st.hasMoreTokens()) {
				modName = previousLine.substring(1);
				varId = st.nextToken();
			} else {
				return false;
			}
		} else {
			modName = previousLine.charAt(0) + "";
			varId = previousLine.substring(1);
		}

		LinkedHashMap<String, DVTVCDSignalWrapper> signals = model.getSignals();
		String signalName = signalIds.get(varId);
		DVTVCDSignalWrapper signal = signals.get(signalName);
		// An unknown identifier gives a null name and no signal, so the line is skipped but still
		// reported as processed.
		if (signal == null) {
			return true;
		}

		// alias for time 0
		if (timeChangeWrapper.getTime() == 0) {
			signal.setAlias(modName);
			model.updateSignal(new TimeChangeWrapper(firstTime, filePosition), signalName, modName, false);
			return false;
		}

		if (DVTVCDUtilsCommon.recordSingleBitTransition(signal, timeChangeWrapper.getTime(), modName))
			return false;

		ConcurrentLinkedDeque<DVTVCDVarModificationByTime> modifications = signal.getModifications();
		// Forward mode accepts a change only if it is not earlier than the last one stored. Before
		// viewStart the stored last entry is removed first, so changes ahead of the window do not
		// pile up, and lowTime is raised when the deque empties.
		if (signalsToProcess == null) {
			if (modifications.isEmpty()
					|| modifications.getLast().getTime() <= timeChangeWrapper
							.getTime()) {

				if (timeChangeWrapper.getTime() < viewStart && !modifications.isEmpty()) {
					modifications.pollLast();
					if (modifications.isEmpty() && timeChangeWrapper.getTime() > lowTime) {
						lowTime = timeChangeWrapper.getTime();
					}
				}
				model.updateSignal(timeChangeWrapper, signalName, modName,false);
			}
			return true;
		} else {
			// Backward mode accepts only changes no later than the earliest stored one, and the
			// true flag tells updateSignal that this is a backward insert.
			if (signalsToProcess.contains(signalName)) {
				if (modifications.isEmpty() || modifications.getFirst().getTime() >= timeChangeWrapper.getTime()) {
					if (timeChangeWrapper.getTime() <= viewEnd) {
						model.updateSignal(timeChangeWrapper, signalName, modName, true);
					}
					// Once a change at or before viewStart is applied, the signal leaves the
					// pending set; scanBackward stops when that set is empty.
					if (timeChangeWrapper.getTime() <= viewStart) {
						signalsToProcess.remove(signalName);
					}
					return true;
				}
				return true;
			}
			return true;
		}

	}

	/**
	 * Reads forward from filePosition, recording a block for each new timestamp and passing value
	 * lines to processValueChange. The first scan stops once 100 blocks exist. Later scans stop at
	 * the first timestamp past viewEnd, and filePosition is left on that timestamp line so the
	 * next scan can resume there.
	 */
	private void scanChanges(boolean firstScan) throws IOException {

		TimeChangeWrapper timeChangeWrapper = null;

		boolean signalsLoaded = true;

		Set<Long> timeLine = timeChanges.keySet();
		// A snapshot taken before scanning, so on a rescan keys.get(0) is still the earliest block
		// known before this call.
		List<Long> keys = timeLine.stream().collect(Collectors.toList());

		vcdFile.seek(filePosition);
		openStreams();
		String previousLine;
		while ((previousLine = reader.readLine()) != null) {
			StringTokenizer st = new StringTokenizer(previousLine);
			// empty line
			if (!st.hasMoreElements()) {
				filePosition += previousLine.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;
				continue;
			}

			String s = st.nextToken();
			if (!st.hasMoreElements() && s.charAt(0) == '#' && s.length() > 1) {
				// time
				String id = s.substring(1);
				long time = (new BigInteger(id)).longValue();
				// A rescan seeks to the block at currentTime, so its first line repeats that
				// timestamp. It is skipped, and the existing wrapper is reused.
				if (time == currentTime) {
					if (timeChangeWrapper == null) {
						timeChangeWrapper = timeChanges.get(time);
					}

					filePosition += previousLine.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;
					continue;
				}

				if (time == firstTime) {
					if(firstScan) {
						timeChangeWrapper = new TimeChangeWrapper(time, filePosition);
					} else {
						// On a rescan that meets the first timestamp, reading jumps to the
						// earliest recorded block and consumes its timestamp line, so known blocks
						// are not recorded again.
						if (!keys.isEmpty()) {
							time = (keys.get(0));
							timeChangeWrapper = timeChanges.get(time);
							filePosition = timeChangeWrapper.getLimit();
							vcdFile.seek(filePosition);
							openStreams();
							previousLine = reader.readLine();
						}
					}
					currentTime = time;
					if ((!firstScan && time > viewEnd) || (firstScan && timeLine.size() >= 100)) {
						break;
					}
					if (time >= viewStart && timeChangeWrapper != null) {
						timeChangeWrapper.setPaused(true);
					}
					// Time 0 gets no block, because its values were already stored as aliases by
					// parseDumpvars.
					if(time != 0 && !timeChanges.containsKey(time)) {
						timeChanges.put(time, new TimeChangeWrapper(time, filePosition));
					}
				} else {
					if ((!firstScan && time > viewEnd) || (firstScan && timeLine.size() >= 100)) {
						break;
					}

					if (!timeChanges.containsKey(time)) {
						timeChanges.put(time, new TimeChangeWrapper(time, filePosition));
					}
					timeChangeWrapper = timeChanges.get(time);
					currentTime = time;
					// Value lines under a block whose wrapper is not available are skipped until
					// the next timestamp.
					signalsLoaded = timeChangeWrapper.isAvailable();
				}
			} else if (signalsLoaded) {

				// A value line before any timestamp means the body does not follow the expected
				// layout, so the scan is abandoned.
				if (timeChangeWrapper == null) {
					DVTLogger.INSTANCE.logError("Unrecognized file format! - " + filePath);
					return;
				}
				timeChangeWrapper.setPaused(true);
				if (processValueChange(s, st, timeChangeWrapper, null)) {
					timeChanges.get(currentTime).increment();
				}
			}
			filePosition += previousLine.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;
		}
	}

	/**
	 * Used for pan left and zoom out: it walks stored blocks backward from lowTime and rereads
	 * each available one, so every pending signal gets its value in effect at viewStart. It stops
	 * when the set empties, at the first recorded block, or at an empty line.
	 */
	private void scanBackward(Set<String> signalsToProcess) throws IOException {
		List<Long> keys = timeChanges.keySet().stream().collect(Collectors.toList());
		if(keys.isEmpty()) {
			return;
		}
		// Example: keys [10, 20, 30] and lowTime 25 give -3, so position 2. next() yields 30, the
		// first previous() yields 30 again because a ListIterator's previous follows the element
		// just returned, and the second yields 20.
		int searchPosition = Collections.binarySearch(keys, lowTime);
		if(searchPosition < 0) {
			searchPosition = -searchPosition - 1;
		}
		if(searchPosition == keys.size()) {
			searchPosition --;
		}
		ListIterator<Long> iter = keys.listIterator(searchPosition);
		TimeChangeWrapper timeChangeWrapper;
		long limit = iter.next();
		long firstTab = keys.get(0);

		while (limit > lowTime) {
			// No block lies at or below lowTime, so there is nothing earlier to read and every
			// signal is dropped.
			if(! iter.hasPrevious()) {
				signalsToProcess.clear();
				return;
			}
			limit = iter.previous();
		}
		timeChangeWrapper = timeChanges.get(limit);

		while (!signalsToProcess.isEmpty()) {

			filePosition = timeChangeWrapper.getLimit();
			if (currentTime < timeChangeWrapper.getTime()) {
				currentTime = timeChangeWrapper.getTime();
			}
			// lowTime follows the block being read while it is above viewStart, or when the block
			// lies between lowTime and viewStart.
			if (lowTime > viewStart || (lowTime < limit && limit <= viewStart))
				lowTime = limit;

			if (timeChangeWrapper.isAvailable()) {

				vcdFile.seek(filePosition);
				openStreams();
				// The first line at the stored offset is the block's own timestamp, so it is
				// skipped.
				reader.readLine();// advance the reader one line

				String line;
				while ((line = reader.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(line);
					// an empty line ends the scan
					if (!st.hasMoreElements()) {
						return;
					}

					String s = st.nextToken();
					if (!st.hasMoreElements() && s.charAt(0) == '#' && s.length() > 1) {
						// time
						String id = s.substring(1);
						long time = (new BigInteger(id)).longValue();
						// A different timestamp means the block has ended; move on to the previous
						// stored block.
						if (limit != time) {
							// reached the next time block
							break;
						}
					} else {
						processValueChange(s, st, timeChangeWrapper, signalsToProcess);
					}

				}
			}
			if(limit == firstTab) {
				break;
			}
			limit = iter.previous();
			timeChangeWrapper = timeChanges.get(limit);
			// Blocks that are not available are skipped. If the walk reaches the first block, that
			// block is used even when it is not available, and its lines are not read.
			while (!timeChangeWrapper.isAvailable() && iter.hasPrevious()) {
				limit = iter.previous();
				timeChangeWrapper = timeChanges.get(limit);
			}
		}
	}

	/**
	 * Carries out the move recorded by setView. Zoom in only trims. Pan left trims, then scans
	 * backward. Pan right prunes, then scans forward from the block at currentTime. Zoom out scans
	 * both ways for every signal.
	 */
	public void applyAction() {
		// With firstScan false, scanChanges stops at viewEnd instead of after 100 blocks.
		boolean firstScan = false;
		try {
			if(model == null) {
				return;
			}
			Set<String> signalsToProcess = null;
			if(pendingAction != UserActions.ZOOM_OUT) {
				signalsToProcess = collectSignalsToUpdate();
			} else {
				signalsToProcess = new HashSet<>(model.getSignals().keySet());
			}

			if(pendingAction == UserActions.ZOOM_IN) {
				return;
			}

			// A NullPointerException, for example when no block is stored for currentTime, is
			// caught below and logged, which ends the action.
			if((pendingAction == UserActions.PAN_LEFT || pendingAction == UserActions.ZOOM_OUT)
					&& signalsToProcess != null && !signalsToProcess.isEmpty()) {
				try {
					scanBackward(signalsToProcess);
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}

			if ((pendingAction == UserActions.PAN_RIGHT || pendingAction == UserActions.ZOOM_OUT)
					&& currentTime <= this.viewEnd) {
				try {
					filePosition = timeChanges.get(currentTime).getLimit();
					scanChanges(firstScan);
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		} catch(NullPointerException npe) {
			DVTLogger.INSTANCE.logError(npe);
		}
	}

	/**
	 * Returns the keys of signals that still need an earlier value. It starts with every signal
	 * and lets pruneSignal remove those already covered at viewStart; for pan left no signal is
	 * removed. The local signalIds hides the field of the same name.
	 */
	private Set<String> collectSignalsToUpdate() {
		Map<String, DVTVCDSignalWrapper> signals = model.getSignals();
		Set<String> signalIds = new HashSet<>(signals.keySet());
		for (Map.Entry<String, DVTVCDSignalWrapper> entry : signals.entrySet()) {

			DVTVCDSignalWrapper signalWrapper = entry.getValue();
			if (signalWrapper == null) {
				continue;
			}

			ConcurrentLinkedDeque<DVTVCDVarModificationByTime> modifications = signalWrapper.getModifications();
			switch (pendingAction) {
			case ZOOM_IN:
				trimFutureChanges(modifications);
				pruneSignal(signalIds, entry, modifications);
				break;
			case PAN_LEFT:
				trimFutureChanges(modifications);
				break;
			case PAN_RIGHT:
				pruneSignal(signalIds, entry, modifications);
				break;
			case ZOOM_OUT:
			default:
			}
		}
		return signalIds;
	}

	/**
	 * Drops changes after viewEnd from the tail and moves currentTime back to the earliest one
	 * dropped. Example: viewEnd 50, tail times 60 and 70, currentTime 80: both are removed and
	 * currentTime becomes 60.
	 */
	private void trimFutureChanges(ConcurrentLinkedDeque<DVTVCDVarModificationByTime> modifications) {
		while (!modifications.isEmpty() && modifications.getLast().getTime() > viewEnd) {
			DVTVCDVarModificationByTime modification = modifications.pollLast();
			if (modification.getTime() < currentTime) {
				currentTime = modification.getTime();
			}
		}
	}

	/**
	 * Drops the changes at or before viewStart except the latest one, which is kept unless a clock
	 * is active at viewStart. It raises lowTime to the first remaining change, and removes the
	 * signal from the pending set when a change or clock remains. Example: times 5, 10, 20,
	 * viewStart 12, no clock: 5 and 10 are polled, 10 is put back, lowTime becomes at least 10,
	 * and the signal is removed.
	 */
	protected void pruneSignal(Set<String> signalIds, Map.Entry<String, DVTVCDSignalWrapper> entry,
			ConcurrentLinkedDeque<DVTVCDVarModificationByTime> modifications) {

		DVTVCDVarClockInfo clock = DVTVCDUtilsCommon.findActiveClockInfoAt(entry.getValue(), viewStart);
		if(modifications.isEmpty() && clock == null) {
			return;
		}

		DVTVCDVarModificationByTime modification = null;
		while (!modifications.isEmpty() && modifications.getFirst().getTime() <= viewStart) {
			modification = modifications.pollFirst();
		}
		if (modification != null && clock == null) {
			modifications.addFirst(modification);
		}

		if (!modifications.isEmpty()) {
			modification = modifications.getFirst();
			if (modification.getTime() > lowTime) {
				lowTime = modification.getTime();
			}
		}

		if (modification != null || clock != null) {
			signalIds.remove(entry.getKey());
		}
	}

	/**
	 * The caller counts the starting line, so this counts only the lines it reads. A $comment that
	 * closes on the same line returns at once.
	 */
	private void skipUntilEnd(String line) throws IOException {
		while (!line.contains("$end")) {
			line = reader.readLine();
			if (line == null) {
				return;
			}
			filePosition += line.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;
		}
	}

	/**
	 * Walks the declarations while keeping the current scope path, then, after $enddefinitions,
	 * records the first numeric timestamp. It stops at $dumpvars after parsing it, or at a second
	 * timestamp, in which case filePosition is rewound to the first timestamp line. It advances
	 * only filePosition, not the reader, so later code reopens the stream at that offset.
	 */
	private void parseHeader() throws IOException {
		ElementPath path = ElementPath.EMPTY_PATH;
		boolean defsEnded = false;
		String line;
		String scopeName = "";

		long start = 0;
		while ((line = reader.readLine()) != null) {
			StringTokenizer st = new StringTokenizer(line);
			if (!st.hasMoreTokens()) {
				filePosition += line.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;
				continue;
			}

			String s = st.nextToken();
			// skip comments
			if ("$comment".equals(s)) {
				skipUntilEnd(line);
			}

			// read scale
			if ("$timescale".equals(s)) {
				timeScale = parseTimescale(st);
			}

			// parse the scopes
			if ("$scope".equals(s)) {
				String type = "";
				if (st.hasMoreTokens()) {
					type = st.nextToken();
				}
				if (st.hasMoreTokens()) {
					scopeName = st.nextToken();
				}

				// If the model already knows an equivalent path, that path is reused, so a scope
				// declared twice merges into one.
				path = ElementPath.join(path, scopeName);

				ElementPath commonPath = model.findScopePath(path);
				if (commonPath != null) {
					path = commonPath;
				} else {
					model.addScope(path, type);
				}
			}

			if ("$var".equals(s)) {
				parseVar(st, path);
			}

			if ("$upscope".equals(s)) {
				path = ElementPath.upperPathOf(path);
			}

			if ("$enddefinitions".equals(s)) {
				defsEnded = true;
			}

			if (defsEnded && s != null && s.length() > 1) {
				// check if time
				if (s.charAt(0) == '#') {
					String id = s.substring(1);
					if (start != 0) {
						filePosition = start;
						break;
					}
					start = filePosition;

					if (!StringUtils.isNumeric(id)) {
						filePosition += line.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;
						continue;
					}

					firstTime = (new BigInteger(id)).longValue();
					// The window keeps its width but starts at the first timestamp: 0..100 with
					// firstTime 40 becomes 40..140.
					if (viewStart < firstTime) {
						long offset = firstTime - viewStart;
						viewStart = firstTime;
						viewEnd += offset;
					}
				}
			}

			// The $dumpvars line is counted before its body is read, and the header scan ends
			// after it.
			if ("$dumpvars".equals(s)) {
				filePosition += line.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;
				parseDumpvars();
				break;
			}

			filePosition += line.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;
		}
	}

	/**
	 * Accepts the number and unit either joined or as separate tokens, possibly on later lines.
	 * The text matched by DIGITS_PATTERN becomes the number and whatever follows it the unit; if
	 * nothing follows, the next token is the unit. It returns null when the file ends, or when the
	 * first token has no match.
	 */
	private TimeScaleInfo parseTimescale(StringTokenizer st) throws IOException {

		String scale = null;
		String unit = null;
		String number = null;
		while (unit == null || unit.isEmpty()) {
			if (!st.hasMoreTokens()) {
				String line = reader.readLine();
				if (line == null) {
					return null;
				}
				filePosition += line.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;
				st = new StringTokenizer(line);
			}
			String token = st.nextToken();

			// A $end before any unit leaves the unit null or empty, which is then passed to
			// getTimeUnit as it is.
			if (token.equals("$end")) {
				break;
			}
			if (scale == null) {
				scale = token;
				Matcher m = DVTVCDUtilsCommon.DIGITS_PATTERN.matcher(scale);
				if (!m.find()) {
					return null;
				}
				number = m.group();
				unit = scale.substring(m.end());
			} else {
				unit = token;
			}
		}
		DVTVCDUtilsCommon.TimeScales timeScale = null;
		DVTVCDUtilsCommon.TimeNumbers timeNumber = null;
		if (unit != null) {
			timeScale = DVTVCDUtilsCommon.TimeScales.getTimeUnit(unit);
		}

		if (number != null) {
			timeNumber = DVTVCDUtilsCommon.TimeNumbers.getTimeNumber(Integer.parseInt(number));
		}
		return new TimeScaleInfo(timeScale, timeNumber);
	}

	/**
	 * Each line up to $end is an initial value, passed with a time-0 wrapper so processValueChange
	 * stores it as an alias.
	 */
	private void parseDumpvars() throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			filePosition += line.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;

			StringTokenizer st = new StringTokenizer(line);
			if (!st.hasMoreTokens()) {
				continue;
			}

			String s = st.nextToken();
			if ("$end".equals(s)) {
				break;
			}

			processValueChange(s, st, new TimeChangeWrapper(0, 0), null);
		}
	}

	/**
	 * Reads tokens in the order "$var wire 8 ! data [7:0] $end": type, width, id, name, then an
	 * index or $end. A declaration with fewer than five tokens makes nextToken throw.
	 */
	private void parseVar(StringTokenizer st, ElementPath path) {
		String type = st.nextToken();
		String width = st.nextToken();
		String id = st.nextToken();
		String name = st.nextToken();

		String index = st.nextToken();
		boolean hidden = DVTVCDUtilsCommon.isAscendingNumberPair(index);

		if (index.equals("$end")) {
			index = "";
		}

		WSignalElementPath signalPath = new WSignalElementPath(name, index, path);
		// sigId counts only $var entries, while the model index also counts net array wrappers, so
		// the two can differ.
		String sigId = Integer.toString(signalCount);
		DVTVCDSignalWrapper signal = new DVTVCDSignalWrapper(sigId, model.getSignalCount() + 1, type, width, signalPath);
		signal.setSelected(hidden);
		LinkedHashMap<String, DVTVCDSignalWrapper> signals = model.getSignals();
		// Check for any aliased variable
		String aliasedSignal = signalIds.get(id);
		if (aliasedSignal == null) {
			signalIds.put(id, sigId);
		} else {
			signal.setParent(signals.get(aliasedSignal));
		}

		DVTWaveHierarchicalScopeInfo scopeInfo = model.getScopeInfo(path);

		// A single index (not a range) marks an element of a net array
		if (!(index.isEmpty()) && !(index.contains(":"))) {
			// Strip the name of the index part of the net's name
			String netArrayName = path.toString() + "." + name;
			// The array is keyed by its scope path plus the bare name, while elements are keyed by
			// sigId.
			DVTVCDSignalWrapper netArray = signals.get(netArrayName);
			if (netArray == null) {
				netArray = new DVTVCDNetArrayWrapper(netArrayName, model.getSignalCount() + 1, "0", signalPath);
				model.addSignal(netArrayName, netArray);
				// Add the net array only once into the scope signal list
				scopeInfo.addSignal(name, netArray);
			}
			netArray.setSelected(hidden);
			((DVTVCDNetArrayWrapper) netArray).addElement(signal, DVTVCDUtilsCommon.parseFirstNumber(index));
			// Array elements stay in the model but are hidden, and are reached through their net
			// array.
			signal.setHidden(true);
		}

		model.addSignal(sigId, signal);
		// In the scope list the key joins the name and index, for example "data[3]".
		scopeInfo.addSignal(name + index, signal);
		signalCount++;
	}

	public IProject getProject() {
		return project;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Falls back to picoseconds when no timescale was parsed or its unit was not recognised.
	 */
	public DVTVCDUtilsCommon.TimeScales getTimeScales() {
		if (timeScale == null) {
			return TimeScales.PICO_SECOND;
		}
		DVTVCDUtilsCommon.TimeScales scales = timeScale.getScales();
		if (scales == null) {
			return TimeScales.PICO_SECOND;
		}
		return scales;
	}

	/**
	 * Falls back to a multiplier of one when the timescale or its number is missing.
	 */
	public DVTVCDUtilsCommon.TimeNumbers getTimeNumbers() {
		if (timeScale == null) {
			return TimeNumbers.ONE;
		}
		DVTVCDUtilsCommon.TimeNumbers timeNumbers = timeScale.getNumbers();
		if(timeNumbers == null) {
			return TimeNumbers.ONE;
		}
		return timeNumbers;
	}

	public DVTVCDModel getModel() {
		return model;
	}

	public long getViewStart() {
		return viewStart;
	}

	/**
	 * Exactly one of the four conditions matches. With a current window of 10..50: 20..40 gives
	 * ZOOM_IN, 0..60 gives ZOOM_OUT, 20..60 gives PAN_RIGHT and 0..40 gives PAN_LEFT. An unchanged
	 * window counts as ZOOM_IN.
	 */
	public void setView(long viewStart, long viewEnd) {
		if (viewStart >= this.viewStart && viewEnd <= this.viewEnd) {
			pendingAction = UserActions.ZOOM_IN;
		}
		if (viewStart < this.viewStart && viewEnd > this.viewEnd) {
			pendingAction = UserActions.ZOOM_OUT;
		}
		if (viewStart >= this.viewStart && viewEnd > this.viewEnd) {
			pendingAction = UserActions.PAN_RIGHT;
		}
		if (viewStart < this.viewStart && viewEnd <= this.viewEnd) {
			pendingAction = UserActions.PAN_LEFT;
		}
		this.viewStart = viewStart;
		this.viewEnd = viewEnd;
	}

	public long getViewEnd() {
		return viewEnd;
	}

	public int getSignalCount() {
		return model.getSignalCount();
	}

	public int getElementCount() {
		return model.getScopeCount();
	}

	/**
	 * Rereads at filePosition. It returns true only when no line remains there and viewEnd is
	 * still past currentTime.
	 */
	public boolean hasMoreChanges() {
		try {
			vcdFile.seek(filePosition);
			openStreams();
			if (reader.readLine() != null || viewEnd <= currentTime) {
				return false;
			} else {
				return true;
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * Afterwards model, errors and timeChanges are null, so the parser cannot be loaded or queried
	 * again.
	 */
	public void close() {
		try {
			if (model != null) {
				model.dispose();
				model = null;
			}
			if (reader != null) {
				reader.close();
			}
			project = null;
			filePath = null;
			vcdFile = null;
			inputStream = null;
			reader = null;

			if (errors != null) {
				errors.clear();
			}
			errors = null;
			clearTimeChanges();
			timeChanges = null;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public String getVcdPath() {
		return filePath;
	}

	/**
	 * Checks in order: an exact entry in changes, then a clock active at that time inside the
	 * given window, then the file. Inside the window, a time with neither an entry nor a clock
	 * gives null.
	 */
	public String valueAt(DVTVCDSignalWrapper signalWrapper, Map<Long, String> changes, long time, long viewStart2,
			long viewEnd2, RandomAccessFile vcdFile2) {

		String signalName = signalWrapper.getName();
		String val = changes.get(time);
		if (val != null) {
			return val;
		}

		if (time >= viewStart2 && time <= viewEnd2) {
			DVTVCDVarClockInfo clockInfo = DVTVCDUtilsCommon.findActiveClockInfoAt(signalWrapper, time);
			if (clockInfo != null) {
				return String.valueOf(clockInfo.valueAt(time));
			} else {
				return null;
			}
		}

		return readValueFromFile(signalName, time, vcdFile2);

	}

	/**
	 * Reads only the block stored for exactly this time, skipping its timestamp line and searching
	 * value lines until the next '#'. It compares signalName with the identifier part of each
	 * line. It replaces the reader field; scanning methods reopen their own reader after seeking.
	 */
	public String readValueFromFile(String signalName, long time, RandomAccessFile vcdFile) {
		if (vcdFile == null) {
			return null;
		}

		TimeChangeWrapper wrapper = timeChanges.get(time);
		if (wrapper == null) {
			return null;
		}
		Long filePos = wrapper.getLimit();

		try {
			vcdFile.seek(filePos);
			BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(vcdFile.getFD()));
			reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
			String line = reader.readLine();
			line = reader.readLine();
			while (line != null && !line.startsWith("#")) {
				StringTokenizer stk = new StringTokenizer(line);
				if (!stk.hasMoreTokens()) {
					line = reader.readLine();
					continue;
				}

				String previousLine = stk.nextToken();
				char firstCharVar = Character.toLowerCase(previousLine.charAt(0));
				if (firstCharVar == 'b' || firstCharVar == 'r') {
					if (!stk.hasMoreTokens()) {
						line = reader.readLine();
						continue;
					}

					if (signalName.equals(stk.nextToken())) {
						return previousLine.substring(1);
					}
				} else {
					if (signalName.equals(previousLine.substring(1))) {
						// The returned value is lower-cased, so the line "X!" gives "x".
						return firstCharVar + "";
					}
				}
				line = reader.readLine();
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * Clears the parse state so load can run again. The view window and firstTime are kept.
	 */
	public void reset() {
		try {
			if(model != null) {
				model.clear();
			}
			if (reader != null) {
				reader.close();
			}
			vcdFile = null;
			inputStream = null;
			reader = null;
			filePosition = 0;
			if (errors != null) {
				errors.clear();
			}
			currentTime = Long.MAX_VALUE;
			signalCount = 0;
			signalIds.clear();
			lowTime = -1;
			endTime = -1;
			if(timeChanges == null) {
				return;
			}
			clearTimeChanges();

		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

    /**
     * Calls pulse on each stored wrapper before emptying the map.
     */
    public void clearTimeChanges() {
        if (timeChanges == null) {
            return;
        }
        for (Map.Entry<Long, TimeChangeWrapper> entry : timeChanges.entrySet()) {
			if (entry == null) {
				continue;
			}
			TimeChangeWrapper wrapper = entry.getValue();
			if (wrapper == null) {
				continue;
			}
			wrapper.pulse();
		}
		timeChanges.clear();
	}

	public long getFirstTime() {
		return firstTime;
	}

	public Set<WaveViewerGenerationError> getErrors() {
		return errors;
	}

	public void addErrors(Set<WaveViewerGenerationError> subSet) {
		errors.addAll(subSet);
	}

	/**
	 * An unset or empty path falls back to one beside the file: "waves/run.vcd" gives
	 * "waves/run_default.wcfg".
	 */
	public String getWcfgPath() {
		return wcfgPath == null || wcfgPath.isEmpty() ? getDefaultWcfgPath() : wcfgPath;
	}
	
	protected String getDefaultWcfgPath() {
		return FilenameUtils.removeExtension(filePath) + "_default" + "." + "wcfg";
	}

	/**
	 * Does nothing in this class; subclasses may override it.
	 */
	public void onStatus(String description) {
		return;
	}

	public void onSignalsChanged(Set<String> changedSignals) {
		return;
	}

	public void setWcfgPath(String wcfgPath) {
		this.wcfgPath = wcfgPath;
	}
	
	/**
	 * Retrieves signal modifications during the given interval
	 */
	public TreeMap<Long, String> getChangesInRange(DVTVCDSignalWrapper variable, long from, long to) {

		TreeMap<Long, Object> changes = new TreeMap<>();
		String alias = variable.getAlias();
		if (alias != null && !alias.isEmpty()) {
			changes.put(0L, alias);
		}

		TreeMap<Long, String> result = new TreeMap<>();
		Iterator<?> iter;
		// FST readers read from a queue positioned at `from`; VCD parsing iterates the whole
		// modification deque from its start.
		if (this instanceof FSTReader) {
			DVTVarModifQueue queue = variable.getQueue();
			if (queue == null) {
				return result;
			}
			queue.setCursor(from);
			iter = queue.iterator();
		} else{
			iter = variable.getModifications().iterator();
		}
		while (iter.hasNext()) {
			DVTVCDVarModificationByTime modif = (DVTVCDVarModificationByTime) iter.next();
			long curTime = modif.getTime();
			if (curTime > to) {
				break;
			}
			String value = modif.getValue();
			changes.put(curTime, value);
		}
		changes.putAll(variable.getClockInfos());
		Set<Long> keys = changes.keySet();
		Iterator<Long> keyIt = keys.iterator();
		if (!keyIt.hasNext()) {
			return result;
		}

		Long prevKey = keyIt.next();
		Object prevValue = changes.get(prevKey);
		// Each pass removes the entry just returned, then moves on. Keys 0, 5, 12, 20 with from 10
		// remove 0 and 5 and stop at 12. The line after the loop puts 5 back as the value in
		// effect.
		while (keyIt.hasNext()) {
			keyIt.remove();
			Long curKey = keyIt.next();
			if (curKey >= from) {
				break;
			}
			prevKey = curKey;
			prevValue = changes.get(curKey);
		}
		
		if(prevKey != null && prevValue != null) {
			changes.put(prevKey, prevValue);
		}
		
		
		for(Map.Entry<Long, Object> curChange : changes.entrySet()) {
			Long key = curChange.getKey();
			Object value = curChange.getValue();
			if(key > to) {
				break;
			}
			if(value instanceof DVTVCDVarClockInfo) {
				DVTVCDVarClockInfo clock = (DVTVCDVarClockInfo) value;
				long start = clock.getStartTime();
				long end = clock.getEndTime();
				// Clock start is clipped to `from`. If the clock ended before `from`, only its
				// final value is emitted at `from`.
				start = start < from? from : start; 
				if(start > end) {
					long endVal = clock.valueAt(end);
					result.put(start, String.valueOf(endVal));
					continue;
				}
				long startVal = clock.valueAt(start);
				result.put(start, String.valueOf(startVal));
				
				long period = clock.getPeriod();
				// Distance to the next tick after start. Example: clock start 3, period 4, from
				// 10: (10-3)%4 is 3, so nextMod is 1 and ticks fall at 11, 15, 19.
				long nextMod = period - (start - clock.getStartTime())%period;
				for(long i = start + nextMod; i <= to && i <= end ; i= i + period) {
					long moduluVal = clock.valueAt(i);
					result.put(i, String.valueOf(moduluVal));
				}
			} else {
				result.put(key, (String) value);
			}
		}

		if(result.isEmpty()) {
			return result;
		}

		Long firstKey = result.firstKey();
		if(firstKey < from) {
			String value = result.remove(firstKey);
			if(!result.containsKey(from)){
				result.put(from, value);
			}
		}
		return result;
	}

	/**
	 * Retrieves signal changes from a specified start point to the given end time
	 */
	public TreeMap<Long, String> getChangesFromTime(DVTVCDSignalWrapper variable, long from, long to) {

		TreeMap<Long, String> changes = new TreeMap<>();
		Iterator<?> iter;
		if (this instanceof FSTReader) {
			DVTVarModifQueue queue = variable.getQueue();
			if (queue == null) {
				return changes;
			}
			queue.setCursor(from);
			iter = queue.iterator();
		} else {
			iter = variable.getModifications().iterator();
		}
		while (iter.hasNext()) {
			DVTVCDVarModificationByTime modif = (DVTVCDVarModificationByTime) iter.next();
			long curTime = modif.getTime();
			if (curTime > to) {
				break;
			}
			String value = modif.getValue();
			if(curTime <= from) {
				changes.put(from, value);
			} else {
				changes.put(curTime, value);
			}
		}
		String alias = variable.getAlias();
		if((changes.isEmpty() || changes.firstKey() > from) && alias != null) {
			changes.put(from, alias);
		}
		return changes;
	}

	/**
	 * Like getChangesFromTime, but each value is reduced by bitValueAt to the bit chosen by mask,
	 * and changes that leave that bit equal to the last kept value are skipped.
	 */
	public TreeMap<Long, String> getFormattedChanges(DVTVCDSignalWrapper variable, long from, long to, int mask) {

		TreeMap<Long, String> changes = new TreeMap<>();
		Iterator<?> iter;
		if (this instanceof FSTReader) {
			DVTVarModifQueue queue = variable.getQueue();
			if (queue == null) {
				return changes;
			}
			queue.setCursor(from);
			iter = queue.iterator();
		} else {
			iter = variable.getModifications().iterator();
		}
		boolean isHexBased = variable.isSelected();
		int width = Integer.parseInt(variable.getWidth());
		String prevValue = null;
		while (iter.hasNext()) {
			DVTVCDVarModificationByTime modif = (DVTVCDVarModificationByTime) iter.next();
			long curTime = modif.getTime();
			if (curTime > to) {
				break;
			}
			String value = modif.getValue();

			if (prevValue != null && (DVTVCDUtilsCommon.bitValueAt(mask, prevValue, width, isHexBased)
					.equals(DVTVCDUtilsCommon.bitValueAt(mask, value, width, isHexBased)))) {
				continue;
			}

			prevValue = value;
			if (curTime <= from) {
				changes.put(from, DVTVCDUtilsCommon.bitValueAt(mask, value, width, isHexBased));
			} else {
				changes.put(curTime, DVTVCDUtilsCommon.bitValueAt(mask, value, width, isHexBased));
			}
		}
		String alias = variable.getAlias();
		if ((changes.isEmpty() || changes.firstKey() > from) && alias != null) {
			changes.put(from, DVTVCDUtilsCommon.bitValueAt(mask, alias, width, isHexBased));
		}
		return changes;
	}

	/**
	 * Like getChangesFromTime, but each value is cut to bits begin..end by bitRangeValue, and
	 * repeats are not removed.
	 */
	public TreeMap<Long, String> getFormattedChangesWithWidth(DVTVCDSignalWrapper variable, long from, long to, int begin, int end) {

		TreeMap<Long, String> changes = new TreeMap<>();
		Iterator<?> iter;
		if (this instanceof FSTReader) {
			DVTVarModifQueue queue = variable.getQueue();
			if (queue == null) {
				return changes;
			}
			queue.setCursor(from);
			iter = queue.iterator();
		} else {
			iter = variable.getModifications().iterator();
		}
		int width = Integer.parseInt(variable.getWidth());
		while (iter.hasNext()) {
			DVTVCDVarModificationByTime modif = (DVTVCDVarModificationByTime) iter.next();
			long curTime = modif.getTime();
			if (curTime > to) {
				break;
			}
			String value = modif.getValue();
			if (curTime <= from) {
				changes.put(from, DVTVCDUtilsCommon.bitRangeValue(begin, end, value, width));
			} else {
				changes.put(curTime, DVTVCDUtilsCommon.bitRangeValue(begin, end, value, width));
			}
		}
		String alias = variable.getAlias();
		if ((changes.isEmpty() || changes.firstKey() > from) && alias != null) {
			changes.put(from, DVTVCDUtilsCommon.bitRangeValue(begin, end, alias, width));
		}
		return changes;
	}

	/**
	 * Returns null once close has released the model.
	 */
	public HashMap<ElementPath, DVTWaveHierarchicalScopeInfo> getScopeInfo() {
		if(model == null) {
			return null;
		}
		return model.getScopeInfos();
	}

	public TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> getSortedScopeInfo() {
		if(model == null) {
			return null;
		}
		return model.getSortedScopeInfos();
	}
}
