/*
 * Reads a DST waveform file through a read-only memory mapping and feeds signal value changes into
 * per-signal queues of the wave model. load() checks the header, reads time scale and metadata,
 * and builds the model's scope and signal tree from the hierarchy records, remembering where the
 * value-change data begins. Selection callbacks collect signal keys in selectedSignals, and
 * load(boolean) then creates a queue per handle and calls readBlocks, which walks the data blocks
 * and hands each signal's run to readSimpleChanges or readValueChanges. The channel and buffer are
 * opened, remapped, read and closed only while holding a per-path lock object from
 * DVTVCDUtilsCommon.jobCache. After close() the collections are null, so only the null-guarded
 * methods remain usable.
 */
package ro.evvono.dvt.ui.waveviewer;

import com.google.common.collect.EvictingQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.AccessDeniedException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class FSTReader extends DVTVCDParser {
	/**
	 * Queues already attached to signals, keyed by integer handle; load(boolean) skips handles
	 * present here and scanBackward removes deselected ones.
	 */
	Map<Integer, DVTVarModifQueue<DVTVCDVarModificationByTime>> queueMap = new HashMap<>();
	long lastTime = -1L;
	/**
	 * Path of the DST file, also used as the key of the lock object in jobCache; the inherited
	 * filePath may be replaced by the VCD path from metadata.
	 */
	private String filePath2;

	private long startTime;
	private long endTime2;

	/**
	 * Both lists grow in declaration order of variable records; decodeBlock indexes signalWidths
	 * by the running signal index of each block, so a width above 1 selects readSimpleChanges.
	 */
	private List<String> signalNames;
	private List<Integer> signalWidths;

	private FileChannel channel;
	private ByteBuffer buffer;

	/**
	 * Buffer position just after the hierarchy terminator, where the first data block begins.
	 */
	private int dataStart;

	private DVTVCDModel model2;
	private boolean disposed;
	private boolean active;
	private boolean incompleteHierarchy;
	private Map<DVTVCDUtilsCommon.DSTMetadataItem, Object> metadata;

	private String headerInfo = "";

	/**
	 * Position where an incremental readBlocks pass ran out of data; the next incremental pass
	 * resumes there.
	 */
	private int incrementalPos;

	/**
	 * Keys to load: decimal handles and net array names; scanBackward replaces the whole set.
	 */
	Set<String> selectedSignals = new HashSet<>();
	private boolean dirty;

	/**
	 * End time of the previous value-change block within one readBlocks pass, used only to log
	 * overlapping blocks; reset to 0 when the pass ends.
	 */
	private long lastBlockEnd;

	/**
	 * Header position of the end-time long, kept so collectSignalsToUpdate can reread it after
	 * remapping.
	 */
	private int dataOffset;

	public FSTReader(IProject project, String filePath, String vcdPath, String wcfgPath, DVTVCDModel model) {
		super(project, vcdPath, wcfgPath, model);
		this.filePath2 = filePath;
		signalNames = new ArrayList<>();
		signalWidths = new ArrayList<>();
		this.model2 = model;

	}

	/**
	 * Adds the item to the selection and reloads; reload() builds fresh queues and reads from the
	 * first block.
	 */
	@Override
	public void onStatus(String filePath) {
		skipUntilEnd(filePath);
		reload();
	}

	@Override
	public void onSignalsChanged(Set<String> signalToLoad) {
		for (String items : signalToLoad)
			skipUntilEnd(items);
		reload();
	}

	/**
	 * Adds a key once; for a net array it also adds each element name so the elements get queues
	 * too. Null and already-selected keys change nothing.
	 */
	private void skipUntilEnd(String selectedTableItem) {
		if (selectedTableItem == null) {
			return;
		}
		if (!selectedSignals.contains(selectedTableItem)) {
			selectedSignals.add(selectedTableItem);
			DVTVCDSignalWrapper rootSignal = model2.getSignals().get(selectedTableItem);
			if (rootSignal instanceof DVTVCDNetArrayWrapper) {
				selectedSignals.addAll(((DVTVCDNetArrayWrapper) rootSignal).getElementNames());
			}
		}
	}

	/**
	 * Returns early on a second call; after it errors is null, which load() uses to detect a
	 * closed reader.
	 */
	@Override
	public void close() {
		if (disposed) {
			return;
		}
		queueMap.clear();
		queueMap = null;
		selectedSignals.clear();
		selectedSignals = null;
		signalNames.clear();
		signalNames = null;
		signalWidths.clear();
		signalWidths = null;
		model2.dispose();
		model2 = null;
		if (errors != null)
			errors.clear();
		errors = null;
		// Same per-path lock as load and readBlocks, so the channel is not closed while another
		// thread reads from it.
		Object lock = DVTVCDUtilsCommon.jobCache.computeIfAbsent(filePath2, p -> new Object());
		synchronized (lock) {
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
				channel = null;
			}
		}
		disposed = true;
	}

	public String findEndTime() {
		return filePath2;
	}

	public boolean openStreams() {
		return active;
	}

	public void scanChanges(boolean active) {
		this.active = active;
	}

	/**
	 * Reopens and remaps the whole file so bytes appended since the last mapping become visible,
	 * then rereads the end time at dataOffset. Does nothing when load() never opened a channel or
	 * close() already ran.
	 */
	public void collectSignalsToUpdate() {
		Object lock = DVTVCDUtilsCommon.jobCache.computeIfAbsent(filePath2, p -> new Object());
		try {
			synchronized (lock) {
				if (channel == null) {
					return;
				}
				channel.close();
				channel = FileChannel.open(Paths.get(filePath2), StandardOpenOption.READ);
				long size = channel.size();
				ByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
				buffer.position(dataOffset);
				endTime2 = buffer.getLong();
				this.buffer = buffer;
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Reads the header and hierarchy; any failure is turned into one entry in errors instead of
	 * being thrown.
	 */
	@Override
	public void load() {
		// 1. Read header
		try {

			Object lock = DVTVCDUtilsCommon.jobCache.computeIfAbsent(filePath2, p -> new Object());
			synchronized (lock) {
				channel = FileChannel.open(Paths.get(filePath2), StandardOpenOption.READ);
				long size = channel.size();
				ByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, size);

				byte[] be = new byte[4];
				buffer.get(be);
				// The first four bytes must match the expected signature exactly, or the channel
				// is closed and the file is reported as corrupted.
				if (!new String(be).equals("DST\0")) {
					channel.close();
					throw new IOException("Not a valid DST file");
				}
				buffer.get();
				buffer.get();
				byte timeScaleValue = buffer.get();
				int timeNumberValue = buffer.getInt();
				// The header text sits in a fixed 100-byte field: magic (4) + two skipped bytes +
				// scale byte + int (4) puts it at byte 11, so metadata always starts at byte 111
				// whatever the text length.
				int bookmarkPos = buffer.position() + 100;
				headerInfo = DVTVCDUtilsCommon.readCString(buffer);
				buffer.position(bookmarkPos);

				DVTVCDUtilsCommon.TimeScales timeScale2 = DVTVCDUtilsCommon.TimeScales
						.getTimeUnit(toTimeUnit(timeScaleValue));
				DVTVCDUtilsCommon.TimeNumbers timeNumber = DVTVCDUtilsCommon.TimeNumbers
						.getTimeNumber(timeNumberValue);

				timeScale = new TimeScaleInfo(timeScale2, timeNumber);
				metadata = DVTVCDUtilsCommon.readDstMetadata(buffer);

				// A missing flag defaults to 0, so only a stored value of 1 marks the hierarchy as
				// incomplete.
				incompleteHierarchy = (byte) metadata.getOrDefault(DVTVCDUtilsCommon.DSTMetadataItem.IncompleteHierarchy,
						(byte) 0) == 1;

				// Returns before any signal is read, leaving the buffer field and dataStart unset;
				// the finally block adds nothing because errors already holds an entry.
				if (incompleteHierarchy) {
					errors.add(WaveViewerGenerationError.VCD_INCOMPLETE_HIERARCHY);
					return;
				}

				filePath = (String) metadata.getOrDefault(DVTVCDUtilsCommon.DSTMetadataItem.VCDFilePath, filePath);
				startTime = buffer.getLong();
				viewEnd = buffer.getLong();
				// dataOffset is taken before reading the end time so collectSignalsToUpdate can
				// read that same long again later.
				dataOffset = buffer.position();
				endTime2 = buffer.getLong();
				// Two more header longs are read past without being used.
				buffer.getLong();
				buffer.getLong();
				ElementPath currentScope = ElementPath.EMPTY_PATH;
				String varTypeStr = "";
				String varRangeStr = "";

				// hierarchy records, terminated by -5
				while (true) {
					// Record bytes other than the four handled values are consumed and ignored;
					// the loop continues with the next byte.
					byte rec = buffer.get();
					switch (rec) {
						// Opens a scope, reusing the model's existing path when the same scope was
						// seen before, so repeated scope records merge.
						case -2:
							String scopeName = DVTVCDUtilsCommon.readCString(buffer);
							String scopeComp = DVTVCDUtilsCommon.readCString(buffer);

							ElementPath tempScope = ELUtils.joinPathWith(currentScope, scopeComp);
							ElementPath existingScope = model2.findScopePath(tempScope);
							if (existingScope != null) {
								currentScope = existingScope;
							} else {
								model2.addScope(tempScope, scopeName);
								currentScope = tempScope;
							}
							break;
						// Closes the current scope by moving up one level.
						case -1:
							currentScope = ELUtils.upperPath(currentScope);
							break;
						// Declares a variable; the bytes are read in file order, including a
						// string that is skipped.
						case -4:
							byte varType = buffer.get();
							DVTVCDUtilsCommon.readCString(buffer);

							// The handle, as a decimal string, becomes the model key; decodeBlock
							// looks wrappers up with the same Integer.toString form.
							int varHandle = DVTVCDUtilsCommon.readVarint(buffer);
							int varWidth = DVTVCDUtilsCommon.readVarint(buffer);

							String varName = DVTVCDUtilsCommon.readCString(buffer);
							String varSuffix = DVTVCDUtilsCommon.readCString(buffer);
							// -1 means no alias; otherwise the parent is whatever wrapper is
							// already registered under the alias handle, which may be null if it
							// is declared later.
							int aliasHandle = DVTVCDUtilsCommon.readSignedVarint(buffer);

							WSignalElementPath signalElementPath = new WSignalElementPath(varName, varSuffix,
									currentScope);

							signalNames.add(varName);
							signalWidths.add(varWidth);

							String varId = Integer.toString(varHandle);

							// Index is the current signal count plus one, so the first signal gets
							// 1.
							DVTVCDSignalWrapper wrapper = new DVTVCDSignalWrapper(varId, model2.getSignalCount() + 1,
									DVTVCDUtilsCommon.getVarTypeName(varType), Integer.toString(varWidth),
									signalElementPath);
							boolean isArray = DVTVCDUtilsCommon.isAscendingNumberPair(varSuffix);
							wrapper.setSelected(isArray);
							LinkedHashMap<String, DVTVCDSignalWrapper> signals1 = model2.getSignals();

							if (aliasHandle != -1) {
								String alias = Integer.toString(aliasHandle);
								DVTVCDSignalWrapper parent = signals1.get(alias);

								wrapper.setParent(parent);
							}

							DVTWaveHierarchicalScopeInfo currentNode = model2.getScopeInfo(currentScope);

							// A suffix without a colon, such as "[3]", marks one element of a net
							// array: a single array wrapper per scope-qualified name collects the
							// elements and the element row is hidden. A range suffix such as
							// "[7:0]" stays a standalone signal.
							if (!varSuffix.isEmpty() && !varSuffix.contains(":")) {
								String arrayName = currentScope.toString() + "." + varName;
								DVTVCDSignalWrapper netArrayWrapper = signals1.get(arrayName);
								if (netArrayWrapper == null) {
									netArrayWrapper = new DVTVCDNetArrayWrapper(arrayName, model2.getSignalCount() + 1,
											"0", signalElementPath);
									model2.addSignal(arrayName, netArrayWrapper);
									currentNode.addSignal(varName, netArrayWrapper);
								}
								netArrayWrapper.setSelected(isArray);
								((DVTVCDNetArrayWrapper) netArrayWrapper).addElement(wrapper,
										DVTVCDUtilsCommon.parseFirstNumber(varSuffix));

								wrapper.setHidden(true);
							}
							model2.addSignal(varId, wrapper);
							currentNode.addSignal(varName + varSuffix, wrapper);

							// Each variable record ends with one byte that is skipped.
							buffer.get();

							break;
					}
					// The terminator value falls through the switch and ends the loop here.
					if (rec == -5) {
						break;
					}
				}
				// From here the buffer, dataStart and incrementalPos are valid, which readBlocks
				// needs.
				model2.sortScopes();
				this.buffer = buffer;
				dataStart = buffer.position();
				incrementalPos = dataStart;

			}
		} catch (Exception e) {
			// errors is null only after close(), so a load racing with close ends quietly.
			if (errors == null) {
				return;
			}
			if (e instanceof AccessDeniedException) {
				errors.add(WaveViewerGenerationError.DST_FILE_MISSING_READ_PERMISSION);
			} else if (e instanceof NoSuchFileException) {
				errors.add(WaveViewerGenerationError.DST_FILE_NOT_FOUND);
			} else {
				errors.add(WaveViewerGenerationError.CORRUPTED_DST_FILE);
			}
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Reports an empty model only when no other error was recorded, so a missing file is
			// not also reported as having no signals.
			if (model2 != null && model2.getSignalCount() == 0 && errors != null && errors.isEmpty()) {
				errors.add(WaveViewerGenerationError.NO_SIGNALS_FOUND_IN_DST_FILE);
			}
		}

	}

	@Override
	protected void pruneSignal(Set<String> signalsToLoad, Map.Entry<String, DVTVCDSignalWrapper> entry,
			ConcurrentLinkedDeque<DVTVCDVarModificationByTime> stack) {
	}

	@Override
	public long getFirstTime() {
		return startTime;
	}

	@Override
	public long getEndTime() {
		return endTime2;
	}

	/**
	 * For example "/w/run.dst" gives "/w/run_default.wcfg".
	 */
	@Override
	protected String getDefaultWcfgPath() {
		return FilenameUtils.removeExtension(filePath2) + "_default" + "." + "wcfg";
	}

	@Override
	public void applyAction() {
	}

	/**
	 * Reads one 1-bit signal's entries: the 1-based offset points to a varint length, then entries
	 * of a 1-based time index plus a value string. Runs of more than 5 alternating 0/1 values at a
	 * constant interval become one clock info instead of queue entries.
	 */
	public void readValueChanges(int offset, byte[] vc, List<Long> timeTable,
			DVTVarModifQueue<DVTVCDVarModificationByTime> queue, DVTVCDSignalWrapper wrapper) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(vc);
		// offset is 1-based, so offset - 1 bytes are skipped.
		if (in.skip(offset - 1L) < 0) {
			return;
		}
		int size = DVTVCDUtilsCommon.readVarintFromStream(in);
		byte[] block = new byte[checkLength(size, in.available())];
		if (in.read(block) < 0) {
			return;
		}
		ByteBuffer bb = ByteBuffer.wrap(block);

		String prevVal = null;
		long prevDiff = -1;
		long prevTime = 0L;
		LinkedList<DVTVCDVarModificationByTime> temp = new LinkedList<>();
		while (bb.hasRemaining()) {
			// Time indexes are 1-based in the file; timeAt rejects anything outside the block's
			// table.
			int timeIdx = DVTVCDUtilsCommon.readVarint(bb) - 1;
			String value = DVTVCDUtilsCommon.readCString(bb);
			boolean toFlush = false;

			long tempTime = timeAt(timeTable, timeIdx);
			long newDiff = tempTime - prevTime;
			DVTVCDVarModificationByTime modif = new DVTVCDVarModificationByTime(
					new TimeChangeWrapper(tempTime, 0), value);
			// Any value other than 0 or 1 ends the current run and is queued directly.
			if (!value.equals("1") && !value.equals("0")) {
				prevVal = null;
				toFlush = true;
			}
			// A run ends when the interval changes or the value repeats. For changes at 10, 20,
			// ..., 80 with alternating values, the first entry starts the run (prevDiff -1
			// differs) and the next seven share interval 10, giving 8 entries.
			if (newDiff != prevDiff || value.equals(prevVal)) {
				toFlush = true;
			}
			if (toFlush) {
				// Runs of up to 5 entries are queued unchanged.
				if (temp.size() <= 5) {
					for (DVTVCDVarModificationByTime m : temp) {
						queue.add(m);
					}
				} else {
					DVTVCDVarModificationByTime first = temp.getFirst();
					DVTVCDVarModificationByTime last = temp.getLast();

					// all same timestamp
					if (first.getTime() == last.getTime()) {
						queue.peekTail().setValue(last.getValue());
					} else {
						DVTVCDVarClockInfo clockInfo = new DVTVCDVarClockInfo(prevDiff, first.getTime(),
								Integer.parseInt(first.getValue()));
						clockInfo.setEndTime(last.getTime());
						wrapper.putClockInfo(clockInfo);

					}
				}
				temp.clear();
				// The entry that broke the run starts the next run if it is 0 or 1.
				if (value.equals("1") || value.equals("0")) {
					temp.addLast(modif);
					prevVal = value;
				} else {
					queue.add(modif);
				}
			} else {
				temp.addLast(modif);
				prevVal = value;
			}
			prevDiff = newDiff;
			prevTime = tempTime;
		}
		// Flushes the final run the same way; in the 10..80 example the 8 entries become one clock
		// info with period 10 from 10 to 80.
		if (temp.size() <= 5) {
			for (DVTVCDVarModificationByTime m : temp) {
				queue.add(m);
			}
			return;
		}
		DVTVCDVarModificationByTime first = temp.getFirst();
		DVTVCDVarModificationByTime last = temp.getLast();

		// all same timestamp
		if (first.getTime() == last.getTime()) {
			queue.peekTail().setValue(last.getValue());
		} else {
			DVTVCDVarClockInfo clockInfo = new DVTVCDVarClockInfo(prevDiff, first.getTime(),
					Integer.parseInt(first.getValue()));
			clockInfo.setEndTime(last.getTime());
			wrapper.putClockInfo(clockInfo);

		}

	}

	/**
	 * Same layout as readValueChanges, used for signals wider than one bit; each entry is queued
	 * unchanged.
	 */
	private void readSimpleChanges(int offset, byte[] vc, List<Long> timeTable,
			DVTVarModifQueue<DVTVCDVarModificationByTime> queue) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(vc);
		if (in.skip(offset - 1L) < 0) {
			return;
		}
		int size = DVTVCDUtilsCommon.readVarintFromStream(in);
		byte[] block = new byte[checkLength(size, in.available())];
		if (in.read(block) < 0) {
			return;
		}

		ByteBuffer bb = ByteBuffer.wrap(block);
		while (bb.hasRemaining()) {
			int timeIdx = DVTVCDUtilsCommon.readVarint(bb) - 1;
			String value = DVTVCDUtilsCommon.readCString(bb);

			DVTVCDVarModificationByTime modif = new DVTVCDVarModificationByTime(
					new TimeChangeWrapper(timeAt(timeTable, timeIdx), 0), value);
			queue.add(modif);

		}

	}

	/**
	 * Reads every block from the start, or with skipFirstBlock from where the last incremental
	 * pass stopped, filling queue for each id in signalId. Every id in the set needs a queue in
	 * the map.
	 */
	public Map<Integer, DVTVarModifQueue<DVTVCDVarModificationByTime>> readBlocks(Set<Integer> signalId,
			Map<Integer, DVTVarModifQueue<DVTVCDVarModificationByTime>> queue, boolean skipFirstBlock)
			throws IOException {

		Object lock = DVTVCDUtilsCommon.jobCache.computeIfAbsent(filePath2, p -> new Object());
		synchronized (lock) {
			// Both positions come from load(), so that method has to have succeeded before this is
			// called.
			buffer.position(skipFirstBlock ? incrementalPos : dataStart);
			// Initial values are seeded from a block's value table only on a full read or on an
			// incremental pass that has not yet moved past dataStart.
			boolean isFirstBlock = !(skipFirstBlock && incrementalPos != dataStart);
			// The largest requested id lets decodeBlock stop once the stream skips past it.
			int maxIdx = -1;

			for (Integer s : signalId) {
				if (s > maxIdx) {
					maxIdx = s;
				}
			}

			while (true) {
				if (!buffer.hasRemaining()) {
					if (skipFirstBlock) {
						incrementalPos = buffer.position();
					}
					break;
				}
				byte type = buffer.get();

				// A type byte other than 1 or 3 consumes nothing further; the next byte is read as
				// a type.
				if (type == 3) { // Skip
					buffer.getInt();
					buffer.getLong();
					long skipLen = buffer.getLong();
					int newPos = buffer.position() + checkLength(skipLen, buffer.remaining());
					buffer.position(newPos);
					continue;
				} else if (type == 1) { // Value Change
					buffer.getLong();
					long curStart = buffer.getLong();
					// Overlap is only logged; the block is still decoded.
					if (curStart < lastBlockEnd) {
						DVTLogger.INSTANCE.logError("[DST PROBLEM] OVERLAPPING BLOCKS!\n");
					}
					lastBlockEnd = buffer.getLong();
					buffer.getLong();
					int realSize = DVTVCDUtilsCommon.readVarint(buffer);
					int size = DVTVCDUtilsCommon.readVarint(buffer);
					int nrVals = DVTVCDUtilsCommon.readVarint(buffer);

					byte[] bytes = new byte[checkLength(size, buffer.remaining())];
					buffer.get(bytes);
					byte[] distinctValuesBytes = null;
					// Differing stored and real sizes mean the value table is compressed and is
					// inflated to realSize.
					if (size != realSize) {
						distinctValuesBytes = DVTVCDUtilsCommon.inflateBytes(bytes, realSize);
					} else {
						distinctValuesBytes = bytes;
					}
					String[] distinctValues = DVTVCDUtilsCommon.readStrings(nrVals, distinctValuesBytes);
					// Entry i of this table is the value of signal i at the block's start time.
					if (isFirstBlock) {
						isFirstBlock = false;
						for (int i = 0; i < distinctValues.length; i++) {
							if (signalId.contains(i)) {
								queue.get(i).add(new DVTVCDVarModificationByTime(
										new TimeChangeWrapper(curStart, 0), distinctValues[i]));

							}
						}
					}
					// Order matters: the index table, then a long length with the change stream,
					// then the timestamp table read by readTimestamps.
					byte[] anotherBlock = DVTVCDUtilsCommon.readCompressedBlock(buffer);
					int size3 = checkLength(buffer.getLong(), buffer.remaining());
					byte[] vc = new byte[size3];
					buffer.get(vc);

					List<Long> timeTable = readTimestamps(curStart);
					decodeBlock(signalId, maxIdx, queue, anotherBlock, timeTable, vc);
					continue;
				}
			}
			lastBlockEnd = 0;
			return queue;
		}

	}

	/**
	 * Walks one signed varint per signal position. Even values skip positions, negative odd values
	 * reuse the offset of an earlier signal, 1 repeats the last reused one, and other odd values
	 * grow a running offset for a new signal.
	 */
	private void decodeBlock(Set<Integer> idSet, int maxIdx,
			Map<Integer, DVTVarModifQueue<DVTVCDVarModificationByTime>> queue, byte[] indexTable,
			List<Long> timeTable, byte[] vcBlock) throws IOException {
		ByteArrayInputStream vcStream = new ByteArrayInputStream(vcBlock);
		int signalOffset = 0;

		int lastVarSize = 0;

		Map<Integer, Integer> fixed = new HashMap<>();

		int signalId = -1;
		while (vcStream.available() > 0) {
			signalId++;
			int data = DVTVCDUtilsCommon.readSignedVarintFromStream(vcStream);

			// Skips data >> 1 positions in total: from id 4, data 6 moves to 7 here and the next
			// loop reads id 8.
			if ((data & 1) == 0) {
				signalId += (data >> 1) - 1;

				if (maxIdx < signalId) {
					break;
				}

			} else {
				// For data -5, data >> 1 is -3, so the offset of signal 2 is reused; offsetOf
				// throws if signal 2 never got one.
				if (data < 0) {
					// back-reference to data stored for an earlier signal
					int size = -(data >> 1) - 1;

					if ((idSet.contains(signalId))) {
						int pos = offsetOf(fixed, size);

						if (signalWidths.get(signalId) > 1) {
							readSimpleChanges(pos, indexTable, timeTable, queue.get(signalId));
						} else {
							readValueChanges(pos, indexTable, timeTable, queue.get(signalId), DVTVCDSignalWrapper.class
									.cast(this.model2.getSignals().get(Integer.toString(signalId))));
						}
					}
					lastVarSize = size;
				} else if (data == 1) {
					// case repeat, reuse lastVarSize
					int size = lastVarSize;

					if ((idSet.contains(signalId))) {
						int pos = offsetOf(fixed, size);

						if (signalWidths.get(signalId) > 1) {
							readSimpleChanges(pos, indexTable, timeTable, queue.get(signalId));
						} else {
							readValueChanges(pos, indexTable, timeTable, queue.get(signalId), DVTVCDSignalWrapper.class
									.cast(this.model2.getSignals().get(Integer.toString(signalId))));
						}
					}

				} else {
					// case grow, new var with new idx
					int locSize = data >> 1;
					// Offsets are running sums: from 0, data 21 stores 10 and a later 9 stores 14.
					int size = signalOffset + locSize;
					fixed.put(signalId, size);
					signalOffset = size;
					// signalWidths is null only after close().
					if (signalWidths == null) {
						return;
					}
					if ((idSet.contains(signalId))) {
						if (signalWidths.get(signalId) > 1) {
							readSimpleChanges(signalOffset, indexTable, timeTable, queue.get(signalId));
						} else {
							readValueChanges(signalOffset, indexTable, timeTable, queue.get(signalId), DVTVCDSignalWrapper.class
									.cast(this.model2.getSignals().get(Integer.toString(signalId))));

						}
					}
				}
			}
		}
	}

	/**
	 * Reads uncompressed size, stored size and entry count, inflates when the two sizes differ,
	 * then rebuilds absolute times as running sums of varint deltas: start 100 with deltas 0, 5, 5
	 * gives 100, 105, 110.
	 */
	private List<Long> readTimestamps(long startTime2) throws IOException {
		long timeTableSizeUnc = buffer.getLong();
		long timeTableSize = buffer.getLong();
		long timeTableLength = buffer.getLong();
		byte[] timeTableBytes = new byte[checkLength(timeTableSize, buffer.remaining())];
		buffer.get(timeTableBytes);
		byte[] vcTable = null;
		if (timeTableSize != timeTableSizeUnc) {
			vcTable = DVTVCDUtilsCommon.inflateBytes(timeTableBytes, (int) timeTableSizeUnc);
		} else {
			vcTable = timeTableBytes;
		}
		// Each varint takes at least one byte, so a count larger than the byte length is rejected.
		checkLength(timeTableLength, vcTable.length);
		List<Long> arr = new ArrayList<>();
		ByteArrayInputStream in = new ByteArrayInputStream(vcTable);
		long ticks = startTime2;
		for (int i = 0; i < timeTableLength; i++) {
			ticks += DVTVCDUtilsCommon.readVarintFromStream(in);
			arr.add(ticks);
		}
		return arr;
	}

	/**
	 * Turns a negative or too-large length from the file into an IOException before any array is
	 * allocated or bytes are copied.
	 */
	private static int checkLength(long length, int available) throws IOException {
		if (length < 0 || length > available) {
			throw new IOException("Invalid length in DST file: " + length);
		}
		return (int) length;
	}

	/**
	 * Guards list access so a bad index from the file surfaces as an IOException.
	 */
	private static long timeAt(List<Long> timeTable, int timeIdx) throws IOException {
		if (timeIdx < 0 || timeIdx >= timeTable.size()) {
			throw new IOException("Invalid time index in DST file: " + timeIdx);
		}
		return timeTable.get(timeIdx);
	}

	/**
	 * Rejects a back-reference to a signal that has no stored offset in the current block.
	 */
	private static int offsetOf(Map<Integer, Integer> fixed, int key) throws IOException {
		Integer pos = fixed.get(key);
		if (pos == null) {
			throw new IOException("Invalid signal reference in DST file: " + key);
		}
		return pos;
	}

	public List<String> parseHeader() {
		return signalNames;
	}

	/**
	 * Accepted values step by three from 0 to 15; anything else gives "unknown".
	 */
	public String toTimeUnit(byte i) {
		switch (i) {
			case 0:
				return "s";
			case (byte) 3:
				return "ms";
			case (byte) 6:
				return "us";
			case (byte) 9:
				return "ns";
			case (byte) 12:
				return "ps";
			case (byte) 15:
				return "fs";
			default:
				return "unknown";
		}
	}

	public long parseDumpvars() {
		return startTime;
	}

	public long getFinishTime() {
		return endTime2;
	}

	/**
	 * Returns an empty list after close(), null for rows that are not signals, and otherwise the
	 * row's type as model key plus, for a net array, each element name before it.
	 */
	private List<String> getSignalPaths(TreePath element) {
		if (model2 == null) {
			return Collections.<String>emptyList();
		}
		List<String> val = new LinkedList<>();
		Object lastElement = element.getElement();

		if (!(lastElement instanceof WSignalsTableSignal)) {
			return null;
		}
		WSignalsTableSignal signal = WSignalsTableSignal.class.cast(lastElement);
		String type = signal.getType();
		DVTVCDSignalWrapper wrapper = model2.getSignals().get(type);
		if (wrapper instanceof DVTVCDNetArrayWrapper) {
			List<String> elementNames = ((DVTVCDNetArrayWrapper) wrapper).getElementNames();
			val.addAll(elementNames);
			val.add(type);
		} else {
			val.add(type);
		}
		return val;
	}

	/**
	 * Builds the load set around a selection: the selected and parent items, the nearest 10000
	 * names listed before the selected item, all names between it and the parent, and up to 10000
	 * rows after the parent. Deselected signals are then pruned and everything reloaded.
	 */
	public void loadSignals(String selectedTableItem, String parentItem, List<TreePath> selection) {
		if (selectedTableItem == null || parentItem == null) {
			return;
		}
		// Caps the evicting queue of earlier names, which drops the oldest once full, and then
		// counts rows, not names, after the parent.
		int granularity = (int) 1e4;
		Queue<String> queue = EvictingQueue.create(granularity);
		Set<String> set = new HashSet<>();
		set.add(selectedTableItem);
		set.add(parentItem);

		Iterator<TreePath> iterator2 = selection.iterator();
		// signals listed before the selected item; only the last 10000 of them are kept
		while (iterator2.hasNext()) {
			TreePath element = iterator2.next();
			List<String> temp = getSignalPaths(element);

			if (temp == null || temp.isEmpty()) {
				continue;
			}
			// Only a row resolving to exactly the selected key ends this scan; if none does, the
			// iterator is exhausted and the later loops add nothing.
			if (temp.size() == 1 && temp.contains(selectedTableItem)) {
				break;
			}
			queue.addAll(temp);
		}

		// signals listed between the selected item and the parent item
		while (iterator2.hasNext()) {
			TreePath element = iterator2.next();
			List<String> temp = getSignalPaths(element);

			if (temp == null || temp.isEmpty()) {
				continue;
			}
			if (temp.size() == 1 && temp.contains(parentItem)) {
				break;
			}
			set.addAll(temp);
		}

		// Earlier names are merged only now, after the rows between the two items.
		set.addAll(queue);
		while (iterator2.hasNext() && granularity > 0) {
			TreePath element = iterator2.next();
			List<String> temp = getSignalPaths(element);
			if (temp == null || temp.isEmpty()) {
				continue;
			}
			set.addAll(temp);
			granularity -= 1;
		}

		scanBackward(set);
		reload();
	}

	public void clearQueueMap() {
		if (queueMap == null) {
			return;
		}
		queueMap.clear();
	}

	/**
	 * Drops queues of previously selected keys missing from toBeLoaded, along with their parent's
	 * queue, then keeps the given set object itself as the new selection.
	 */
	public void scanBackward(Set<String> toBeLoaded) {
		LinkedHashMap<String, DVTVCDSignalWrapper> signals = model2.getSignals();
		if (selectedSignals != null) {
			for (String e : selectedSignals) {
				if (toBeLoaded.contains(e)) {
					continue;
				}
				DVTVCDSignalWrapper vcdSignalWrapper = signals.get(e);
				vcdSignalWrapper.disposeQueue();
				// Non-numeric keys such as net array names have no queueMap entry, so only their
				// wrapper queue is dropped.
				Integer parseInt = null;
				try {
					parseInt = Integer.parseInt(e);
				} catch (NumberFormatException e1) {
					continue;
				}
				queueMap.remove(parseInt);
				String parentName2 = vcdSignalWrapper.getParentName();
				if (parentName2 != null) {
					queueMap.remove(Integer.parseInt(parentName2));
					signals.get(parentName2).disposeQueue();
				}
			}
		}
		selectedSignals = toBeLoaded;
	}

	/**
	 * Clears decoded changes and clock infos on every wrapper; queueMap is left as is.
	 */
	public void resetWrappers() {
		for (DVTVCDSignalWrapper wrapper : model2.getSignals().values()) {
			wrapper.modifications = null;
			wrapper.clearClockInfos();
		}
	}

	public void reload() {
		load(false);
	}

	/**
	 * Gives each selected handle a queue and reads all of them in one readBlocks pass. Signals
	 * with a parent share the parent's queue under the parent handle, so an aliased group is read
	 * once.
	 */
	public void load(boolean scanBackward) {
		try {
			LinkedHashMap<String, DVTVCDSignalWrapper> signals = model2.getSignals();
			Map<Integer, DVTVarModifQueue<DVTVCDVarModificationByTime>> queueToLoad = new HashMap<>();
			List<DVTVCDSignalWrapper> toHighlight = new LinkedList<>();
			for (String e : selectedSignals) {
				DVTVCDSignalWrapper wrapper = signals.get(e);
				String parentName = wrapper.getParentName();

				Integer parsedPar = null;
				Integer parseInt = null;
				// Net array names are not numeric and are skipped; their elements were added to
				// the selection separately.
				try {
					parseInt = Integer.parseInt(e);
				} catch (NumberFormatException e1) {
					continue;
				}

				// With scanBackward the wrapper's existing queue is kept and the read resumes
				// incrementally; otherwise a fresh queue is read from the first block.
				if ((parentName == null) && parseInt != null && !queueMap.containsKey(parseInt)) {
					DVTVarModifQueue<DVTVCDVarModificationByTime> queueToAdd = wrapper.getQueue();
					if (queueToAdd == null || !scanBackward) {
						queueToAdd = new DVTVarModifQueue<>();
					}
					wrapper.setQueue(queueToAdd);
					queueMap.put(parseInt, queueToAdd);
					queueToLoad.put(parseInt, queueToAdd);
					toHighlight.add(wrapper);
					continue;
				} else if (parentName == null) {
					// its a signal without parent
					parentName = e;
				} else {
					// An aliased signal is served through its parent wrapper.
					wrapper = signals.get(parentName);
				}

				toHighlight.add(wrapper);
				// Parent names are handle strings from load(), so they parse as integers.
				parsedPar = Integer.parseInt(parentName);
				if (queueMap.containsKey(parsedPar)) {
					continue;
					// already loaded
				}
				DVTVarModifQueue<DVTVCDVarModificationByTime> queueToAdd = wrapper.getQueue();
				if (queueToAdd == null || !scanBackward) {
					queueToAdd = new DVTVarModifQueue<>();
				}

				wrapper.setQueue(queueToAdd);
				queueMap.put(parsedPar, queueToAdd);
				queueToLoad.put(parsedPar, queueToAdd);
			}
			if (queueToLoad.isEmpty()) {
				return;
			}

			// scanBackward is passed as skipFirstBlock.
			readBlocks(queueToLoad.keySet(), queueToLoad, scanBackward);
			for (DVTVCDSignalWrapper v : toHighlight) {
				v.setHighlighted(true);

				// Wrappers without an alias take the first queued value as alias; an empty queue
				// leaves it unset.
				if (v.getAlias() != null && !v.getAlias().isEmpty()) {
					continue;
				}
				DVTVarModifQueue<DVTVCDVarModificationByTime> queue = v.getQueue();
				if (queue != null) {
					DVTVCDVarModificationByTime modification = queue.peekHead();
					if (modification == null) {
						continue;
					}
					v.setAlias(modification.getValue());
				}
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public String getHeaderInfo() {
		return headerInfo;
	}

	public boolean isIncompleteHierarchy() {
		return incompleteHierarchy;
	}

	/**
	 * Same as clearQueueMap; both are null-safe after close().
	 */
	public void resetQueues() {
		if (queueMap == null) {
			return;
		}
		queueMap.clear();
	}

	public Set<String> getSelectedSignals() {
		return selectedSignals;
	}

	public void setDirty(boolean b) {
		this.dirty = b;
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean isDisposed() {
		return disposed;
	}
}
