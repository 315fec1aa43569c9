/*
 * Converts a VCD text dump into the binary FST-style file this class writes, and can later append
 * to that file as the VCD grows. convert() runs in a fixed order: it writes a header with
 * placeholder fields, then the scope/variable hierarchy, then a block of variable widths, then
 * value blocks, and finally patches the header counters. Parsing state is shared through fields:
 * symbolIndex maps VCD identifiers to variable slots, valueStreams and timeStream gather one
 * block's changes, and currentValues holds the values at the start of that block. refresh() reads
 * the stored header and the last block back, then resumes the VCD at the saved character offset.
 * run() is the Eclipse Job entry point and releases every buffer when it finishes.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;

/**
 * Class used for converting VCD file to FST.
 */
public class VCD2FST extends Job {
	// Data structures
	private Map<String, Integer> indexByName = new HashMap<String, Integer>();
	private List<Integer> widths = new ArrayList<Integer>();
	private Map<String, Byte> typeByName = new HashMap<String, Byte>();
	/**
	 * Maps a VCD identifier code to the index of the first $var that declared it; every value
	 * change is routed through this index.
	 */
	private Map<String, Integer> symbolIndex = new HashMap<String, Integer>();
	/**
	 * Keyed by the first index of an identifier, it lists that index followed by each later alias
	 * index that shares the same identifier code.
	 */
	private Map<Integer, List<Integer>> aliasesByIndex = new HashMap<Integer, List<Integer>>();
	private List<String> references = new ArrayList<String>();
	/**
	 * One stream per variable index for the current block, holding (timestamp index, value) pairs;
	 * startBlock() resets them after each flush.
	 */
	private Map<Integer, ByteArrayOutputStream> valueStreams = new HashMap<Integer, ByteArrayOutputStream>();
	/**
	 * Holds varint time deltas for the current block; the first entry is always 0, written by
	 * beginTime() or startBlock().
	 */
	private ByteArrayOutputStream timeStream = new ByteArrayOutputStream();
	/**
	 * Values in force at the start of the current block; writeValueBlock() writes them as the
	 * block's initial value table.
	 */
	private String[] currentValues;

	// Timescale
	private String timescaleUnit;
	private int timescaleValue;

	// Counters & control
	private int blockCount;
	/**
	 * Last timestamp accepted; a timestamp smaller than this ends reading so that time deltas
	 * never go negative.
	 */
	private long lastTime;
	private long timeDelta;

	// Block state
	private long firstTime; // first snapshot time
	/**
	 * Timestamp of the latest '#' line, which becomes the end time of the block being built.
	 */
	private long endTime;
	/**
	 * Sum of the uncompressed byte counts returned by writeValueBlock(), stored in the header;
	 * readHeader() treats 0 as "no blocks yet".
	 */
	private long totalBlockBytes;

	/**
	 * Start time of the current block; in refresh() it first holds the end time stored in the
	 * header.
	 */
	private long startTime;
	/**
	 * Value changes in the current block; reaching 1000000 forces a flush, and applyValueChange()
	 * returns -1 when a line cannot be mapped.
	 */
	private int changeCount;
	// File paths & completion
	private String vcdPath;
	private String fstPath;
	private CountDownLatch finished = new CountDownLatch(1);
	private Runnable onComplete;

	/**
	 * Characters read from the VCD, each line counted with its separator length; saved in the
	 * header so refresh() can seek past what is already converted.
	 */
	private long inputOffset;

	// Input reader
	private FileChannel inputChannel;

	/**
	 * Read-only mapping of the whole FST file; after readHeader() it sits just past the hierarchy
	 * end marker 0xFB.
	 */
	private ByteBuffer mappedInput;

	/**
	 * Position of the stored end-time field; the three longs from here are overwritten by
	 * writeFooterAt().
	 */
	private int footerPos;

	/**
	 * Offset of the timescale code byte inside the header, recorded by writeFstHeader() and used
	 * by writeTimescale().
	 */
	private long timescalePos;

	/**
	 * Constructor of the class.
	 * 
	 * @param message
	 *            - represents the displayed message associated with this job.
	 */
	public VCD2FST(final String message, final String vcdLocation, final String fstLocation, final Runnable onComplete) {
		// The constructor only stores paths and the callback; no file is touched until run() or
		// refresh().
		super(message);
		this.onComplete = onComplete;
		this.fstPath = fstLocation;
		this.vcdPath = vcdLocation;
	}

	/** Writes or overwrites the 5-byte time-scale block in FST */
	private void writeTimescale(FileChannel out) throws IOException {
		// Jumps back into the header to fill the timescale placeholder (one exponent byte, then a
		// 4-byte big-endian int). The cursor is saved and restored so later hierarchy writes
		// continue at the end of the file.
		long original = out.position();
		out.position(timescalePos);

		// Only 5 of the 8 allocated bytes are used, because flip() limits the write to what was
		// put.
		ByteBuffer b = ByteBuffer.allocate(8);
		b.put(DVTVCDUtils.getTimeScaleExponent(timescaleUnit));
		b.putInt(timescaleValue); // big-endian
		b.flip();
		out.write(b);
		b.clear();

		out.position(original); // restore cursor for subsequent writes
	}

	/**
	 * Parses VCD header and writes it into the output channel with buffered
	 * writing.
	 */
	private void parseVcdHeader(String vcdPath, FileChannel out, final IProgressMonitor monitor) throws IOException {
		// Hierarchy bytes are staged in a 32 MiB direct buffer and written to the channel when
		// fewer than 100 bytes remain. Markers: 0xFE opens a scope, 0xFF closes one, 0xFC..0xFD
		// wraps a variable, and 0xFB ends the hierarchy.
		ByteBuffer buffer = ByteBuffer.allocateDirect(0x2000000);
		String line;
		StringBuilder timescaleBuilder = null;
		try (BufferedReader reader = new BufferedReader(new FileReader(vcdPath), 0x2000000)) {
			while ((line = reader.readLine()) != null) {
				line = line.trim();

				if (buffer.remaining() < 100) {
					buffer.flip();
					out.write(buffer);
					buffer.clear();
				}

				if (line.startsWith("$timescale")) {
					timescaleBuilder = new StringBuilder(line);
					// A $timescale declaration may span several lines, e.g. "$timescale" / "1 ns"
					// / "$end"; the lines are joined with spaces until "$end" appears, so the
					// pattern sees "$timescale 1 ns $end".
					while (!line.contains("$end")) {
						line = reader.readLine();
						if (line == null)
							break;
						timescaleBuilder.append(" ").append(line);
					}
					Matcher m = DVTVCDUtils.TIMESCALE_PATTERN.matcher(timescaleBuilder.toString());
					if (m.find()) {
						this.timescaleValue = Integer.parseInt(m.group(1));
						this.timescaleUnit = m.group(2);
						// Writes straight into the channel at the header position; the hierarchy
						// still held in the buffer is unaffected because writeTimescale() restores
						// the channel position.
						writeTimescale(out);
					}
				} else if (line.startsWith("$var")) {
					writeVar(buffer, DVTVCDUtils.WHITESPACE_PATTERN.split(line));
				} else if (line.startsWith("$scope")) {
					if (monitor.isCanceled())
						return;
					writeScope(buffer, line);
				} else if (line.startsWith("$upscope")) {
					buffer.put((byte) 0xFF);
				} else if (line.equals("$enddefinitions $end")) {
					// Reading stops at the end of the definitions; convert() reopens the VCD and
					// skips to this same line.
					break;
				}
			}
			// The end marker lets readHeader() know where the hierarchy stops.
			buffer.put((byte) 0xFB);
			buffer.flip();
			out.write(buffer);
			buffer.clear();
		}
	}

	/**
	 * Writes a scope to DST.
	 */
	private void writeScope(ByteBuffer out, String line) {
		// Expects "$scope <type> <name> $end"; parts[1] and parts[2] are written as
		// zero-terminated strings after the 0xFE marker.
		String[] parts = DVTVCDUtils.WHITESPACE_PATTERN.split(line);
		String type = parts[1];
		String name = parts[2];

		out.put((byte) 0xFE);
		putString(out, type);
		putString(out, name);
	}

	/**
	 * Writes a variable to DST.
	 */
	private void writeVar(final ByteBuffer out, String[] parts) {
		// A well-formed declaration has at least six tokens: "$var wire 8 # data $end". Shorter
		// lines are dropped and never get an index.
		if (parts.length < 6)
			return;

		String vcdType = parts[1];
		int width = Integer.parseInt(parts[2]);
		String id = parts[3];
		String name = parts[4];

		// With seven or more tokens the fifth is a bit range and is glued onto the name: "data"
		// and "[7:0]" become "data[7:0]".
		if (parts.length > 6)
			name += parts[5];

		byte typeCode = DVTVCDUtils.getVarTypeCode(vcdType);
		Integer existing = symbolIndex.get(id);
		int symbolIndexNew = references.size();

		// A repeated identifier code creates an alias: it gets a new index and width entry, but
		// symbolIndex keeps pointing at the first declaration, so its changes are recorded only
		// there.
		if (existing != null) {
			aliasesByIndex.get(existing).add(symbolIndexNew); // add alias
			indexByName.put(id, width); // overwrite info
			typeByName.put(id, typeCode);
		} else {
			symbolIndex.put(id, symbolIndexNew);
			List<Integer> aliases = new LinkedList<>();
			aliases.add(symbolIndexNew);
			aliasesByIndex.put(symbolIndexNew, aliases);
		}

		widths.add(width);
		references.add(name);

		// ---- transition header (block 0xFC) ----
		out.put((byte) 0xFC); // block type
		out.put(typeCode);
		putString(out, id);
		// Record layout: type code, identifier string, own index, width, name, then the
		// zigzag-encoded index of the aliased variable or -1. readHeader() parses the fields in
		// exactly this order.
		putVarLong(out, symbolIndexNew);
		putVarLong(out, width);
		putString(out, name);
		putVarInt(out, (existing != null) ? existing : -1);
		out.put((byte) 0xFD); // end marker
	}

	/**
	 * Loads the $dumpvars initial values of the variables from the inputReader
	 * into currentValues.
	 */
	private void loadInitialValues(BufferedReader inputReader, final IProgressMonitor monitor) throws IOException {
		// Reads the $dumpvars body up to its "$end" line. Vector lines such as "b1010 !" store
		// "1010" and scalar lines such as "1!" store "1" in currentValues; identifiers that are
		// not known are ignored.
		String buff;

		while ((buff = inputReader.readLine()) != null) {
			// Counted before the "$end" check, so the terminating line is included in the offset.
			inputOffset += buff.length() + DVTVCDUtils.LINE_SEPARATOR_LENGTH;
			if (buff.isEmpty()) {
				continue;
			}

			if (buff.equals("$end")) {
				break;
			}

			char firstChar = Character.toLowerCase(buff.charAt(0));

			if (monitor.isCanceled())
				return;

			if (firstChar == 'b' || firstChar == 'r') {
				String[] parts = buff.split(" ");
				String value = parts[0].substring(1);
				String symbol = parts[1];
				Integer index = symbolIndex.get(symbol);

				if (index != null) {
					currentValues[index] = value;
				}

			} else {
				String value = firstChar + "";
				String symbol = buff.substring(1);
				Integer index = symbolIndex.get(symbol);

				if (index != null) {
					currentValues[index] = value;
				}
			}

		}
	}

	/**
	 * Initializes the variable values with defaults, if there is no
	 * initialization section in the VCD.
	 */
	private String[] initialValues() {
		// Every variable, aliases included, starts as unknown: width 4 gives "xxxx" and width 1
		// gives "x".
		int numVars = widths.size();
		String[] values = new String[numVars];

		for (int i = 0; i < numVars; i++) {
			Integer w = widths.get(i);
			if (w > 1) {
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < w; j++) {
					sb.append("x");
				}
				values[i] = sb.toString();
			} else {
				values[i] = "x";
			}
		}
		return values;
	}

	/**
	 * Method used for reading the header when performing a refresh.
	 */
	public void readHeader() {

		// Parses the header written by convert(). The stored end time is loaded into startTime,
		// the offset of that field is kept in footerPos, and the VCD offset is restored. Then the
		// hierarchy is walked to rebuild references and the non-alias symbolIndex entries. Errors
		// are only logged, so mappedInput can stay null.
		try {
			this.inputChannel = FileChannel.open(Paths.get(this.fstPath), StandardOpenOption.READ);

			long limit = inputChannel.size();
			ByteBuffer buffer = inputChannel.map(FileChannel.MapMode.READ_ONLY, 0, limit);

			byte[] magic = new byte[4];
			buffer.get(magic);
			// The first four bytes must equal the magic written by writeFstHeader().
			if (!new String(magic).equals("FST\0"))
				throw new IOException("Not a valid FST file");

			buffer.get(); // version
			buffer.get(); // compression flag
			buffer.get(); // timescale code
			buffer.getInt(); // timescale value
			DVTVCDUtils.readVarint(buffer); // number of variables
			buffer.getLong(); // first time
			// The header stores first time, end time, total block bytes and VCD offset in that
			// order; this position points at the end-time field, the first one writeFooterAt()
			// overwrites.
			footerPos = buffer.position();
			this.startTime = buffer.getLong();
			this.totalBlockBytes = buffer.getLong();
			// With no blocks or a zero time the method returns before setting mappedInput.
			if (this.totalBlockBytes == 0) {
				return;
			}
			if (this.startTime == 0) {
				return;
			}
			this.inputOffset = buffer.getLong();
			byte ch;
			do {
				ch = buffer.get();
				switch (ch) {
				case (byte) 0xFE:
					DVTVCDUtils.readCString(buffer); // scope type
					DVTVCDUtils.readCString(buffer); // scope name
					break;
				case (byte) 0xFC: {
					buffer.get(); // type code
					String symbol = DVTVCDUtils.readCString(buffer);
					int varId = DVTVCDUtils.readVarint(buffer);
					DVTVCDUtils.readVarint(buffer); // width
					String name = DVTVCDUtils.readCString(buffer);
					references.add(name);
					int aliasOf = DVTVCDUtils.readSignedVarint(buffer);
					// Only the first declaration of an identifier is mapped, matching writeVar(),
					// so aliases never receive changes.
					if (aliasOf == -1) {
						symbolIndex.put(symbol, varId);
					}
					buffer.get(); // 0xFD
					break;
				}
				default:
					break;
				}
			} while (ch != (byte) 0xFB);
			this.mappedInput = buffer;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return;

	}

	/**
	 * Method used for finding the last block from an FST file.
	 */
	private long findLastBlock() {
		// Scans the remaining blocks and returns the position just after the 0x01 ID of the last
		// value block, which is where its length field starts. A 0x03 block is skipped by its
		// compressed length; a 0x01 block is skipped by its length, e.g. a length field at 200
		// holding 500 gives the next block at 200 + 8 + 500 = 708.
		long lastBlockPos = 0;
		while (mappedInput.hasRemaining()) {
			byte type = mappedInput.get();
			if (type == 0x03) {
				mappedInput.getInt(); // varIdCount
				mappedInput.getLong(); // uncompressed length
				long compressedLength = mappedInput.getLong(); // compressed length
				int nextBlockPos = mappedInput.position() + (int) compressedLength;
				mappedInput.position(nextBlockPos);

			} else if (type == 0x01) {
				// remember the position of the last value block
				lastBlockPos = mappedInput.position();
				long length = mappedInput.getLong();
				mappedInput.position((int) (lastBlockPos + length + 8));

			}
		}
		return lastBlockPos;
	}

	/**
	 * Decodes value changes.
	 */
	private void decodeChanges(byte[] compressedValueData, byte[] compressedChanges, String[] values)
			throws IOException {
		// Reads back the tokens writeChangeIndex() produces, one variable per step. An even token
		// 2n skips n variables that have no changes. An odd positive token adds a delta to the
		// running offset. A negative odd token names an earlier variable whose offset is reused,
		// and 1 repeats the last such variable.
		ByteArrayInputStream valStream = new ByteArrayInputStream(compressedChanges);
		Map<Integer, Integer> prevValues = new HashMap<>();

		int sig = -1;
		int runlen;
		int lastValOfs = 0;
		int curValOfs = 0;
		int prevIdx = 0;
		int idx;
		while (valStream.available() > 0) {
			sig++;
			int vli = DVTVCDUtils.readSignedVarintFromStream(valStream);
			if ((vli & 1) == 0) {
				runlen = vli >> 1;
				// sig was already advanced once, so only runlen - 1 more are added: token 4 (run
				// of 2) moves sig from 1 to 2.
				sig += runlen - 1;
			} else if (vli < 0) {
				// Inverts -index - 1 from collectValueData(): token -1 gives -1 >> 1 = -1, so idx
				// = 0, and the offset recorded for variable 0 is reused.
				idx = -(vli >> 1) - 1;
				lastValOfs = prevValues.get(idx);
				prevIdx = idx;
				values[sig] = readStringAt(lastValOfs, compressedValueData);
			} else if (vli == 1) {
				values[sig] = readStringAt(prevValues.get(prevIdx), compressedValueData);
			} else { // vli > 1
				// Offsets accumulate: tokens 11 then 7 give deltas 5 and 3, so offsets 5 and 8.
				curValOfs += vli >> 1;
				prevValues.put(sig, curValOfs);
				values[sig] = readStringAt(curValOfs, compressedValueData);
			}
		}
	}

	/** Read compressed string at given offset */
	private String readStringAt(int offset, byte[] compressedValueData) throws IOException {
		ByteArrayInputStream zis = new ByteArrayInputStream(compressedValueData);
		// Offsets are 1-based (collectValueData() uses size + 1), so offset 5 starts at byte 4.
		if (zis.skip((long) offset - 1) < 0)
			return null;

		int len = DVTVCDUtils.readVarintFromStream(zis);
		byte[] buf = new byte[len];
		if (zis.read(buf) < 0)
			return null;

		// Decode based on protocol: varint (index) + C-string
		ByteBuffer bb = ByteBuffer.wrap(buf);
		String result = null;
		// A value stream holds (timestamp index, value) pairs; the loop walks them all and keeps
		// the last value, which is the variable's value at the end of the block.
		while (bb.hasRemaining()) {
			DVTVCDUtils.readVarint(bb);
			result = DVTVCDUtils.readCString(bb);
		}
		return result;
	}

	/**
	 * Method to read the values of the last block.
	 */
	private String[] readBlockValues(int blockPos) throws IOException {
		// Follows the layout of writeValueBlock(): four longs, then three varints (raw length,
		// stored length, variable count), then the value table. The table is inflated only when
		// its stored length differs from its raw length, which is the case exactly when compress()
		// kept a shorter result.
		mappedInput.position(blockPos);

		// Block header
		mappedInput.getLong(); // block length
		mappedInput.getLong(); // start time
		mappedInput.getLong(); // end time
		mappedInput.getLong(); // uncompressed length
		int intLen = DVTVCDUtils.readVarint(mappedInput);
		int compLen = DVTVCDUtils.readVarint(mappedInput);
		int varIdCount = DVTVCDUtils.readVarint(mappedInput);

		byte[] compressedValueData = new byte[compLen];
		mappedInput.get(compressedValueData);
		byte[] tempBytes = compressedValueData;
		if (compLen != intLen) {
			tempBytes = DVTVCDUtils.inflateBytes(compressedValueData, intLen);
		}

		String[] valuesInner = DVTVCDUtils.readStrings(varIdCount, tempBytes);

		byte[] tmpData = DVTVCDUtils.readCompressedBlock(mappedInput);

		// The change index is stored as a long length followed by that many bytes.
		byte[] tmpLength = new byte[(int) mappedInput.getLong()];
		mappedInput.get(tmpLength);
		decodeChanges(tmpData, tmpLength, valuesInner);

		return valuesInner;
	}

	/**
	 * Method used for performing a refresh on an exisiting FST file.
	 */
	public void refresh() throws IOException {

		// Order matters: readHeader() positions mappedInput after the hierarchy, findLastBlock()
		// scans from there, and the last block's end values become the table for the first
		// appended block.
		readHeader();
		this.currentValues = readBlockValues((int) findLastBlock());
		// Opened without TRUNCATE, so new blocks are appended after the existing ones, and only
		// the footer fields in the header are rewritten.
		try (FileChannel outChannel = FileChannel.open(Paths.get(this.fstPath), StandardOpenOption.WRITE)) {
			outChannel.position(outChannel.size());
			ByteBuffer buffer = ByteBuffer.allocateDirect(0x2000000); // direct
			int varsCount = references.size();
			String[] values = currentValues.clone();
			int count = 1;

			for (int i = 0; i < varsCount; i++) {
				valueStreams.put(i, new ByteArrayOutputStream());
			}

			RandomAccessFile rafLocal = null;
			BufferedReader is2 = null;
			this.lastTime = startTime;
			boolean started = true;

			try {

				File inputFile = new File(vcdPath);
				// The VCD is reopened and seeked to the saved character offset, so only lines
				// added since the last run are read.
				rafLocal = new RandomAccessFile(inputFile, "r");
				rafLocal.seek(inputOffset);
				FileInputStream fin = new FileInputStream(rafLocal.getFD());
				BufferedInputStream is = new BufferedInputStream(fin);
				is2 = new BufferedReader(new InputStreamReader(is));
				String line;
				while ((line = is2.readLine()) != null) {
					int length = line.length();
					inputOffset += length + DVTVCDUtils.LINE_SEPARATOR_LENGTH;
					line = line.trim();
					if (line.isEmpty())
						continue;

					if (line.startsWith("#")) {

						long time = Long.parseLong(line.substring(1));
						// A timestamp earlier than the last one stops reading and rolls back
						// inputOffset, so the next refresh sees that line again.
						if (time >= lastTime) {
							// The first new timestamp restarts the block timing at that time, so
							// its delta is 0.
							if (started) {
								firstTime = time;
								startTime = time;
								lastTime = time;
								started = false;
							}

							timeDelta = time - lastTime;
							writeVarLong(timeStream, timeDelta);
							lastTime = time;
							blockCount++;
							endTime = time;
						} else {
							inputOffset -= length + DVTVCDUtils.LINE_SEPARATOR_LENGTH;
							break;
						}
						// A block is cut after 100000 timestamps or 1000000 changes. The boundary
						// time is both the end of the flushed block and the start of the next one,
						// whose values are snapshotted into currentValues first.
						if (blockCount >= 100000 || changeCount >= 1000000) {

							flushBlock(outChannel, buffer);
							DVTLogger.INSTANCE.logDebug("[VCD REFRESH] Wrote block " + (count++) + " ||  Start Time: "
									+ startTime + " End Time: " + endTime);
							currentValues = values.clone(); // snapshot for
															// carry-over
							startBlock(varsCount, time); // reset streams for
															// the next block
						}

					} else {
						// A value line before any new timestamp opens the block with a zero delta
						// and blockCount 1.
						if (started) {
							started = false;
							blockCount = 1;
							timeDelta = 0;
							endTime = firstTime;
							writeVarLong(timeStream, timeDelta);
						}
						changeCount = applyValueChange(values, blockCount, line, changeCount);
						if (changeCount == -1) { // not a known var (maybe new
													// symbol)
							inputOffset -= length + DVTVCDUtils.LINE_SEPARATOR_LENGTH;
							break;
						}
					}

				}

				// write final
				if (blockCount != 0 && !started) {
					flushBlock(outChannel, buffer); // flush last block
					DVTLogger.INSTANCE
							.logDebug("[VCD CONVERSION] Wrote FINAL block " + (count++) + " ||  Start Time: " + startTime
									+ " End Time: " + endTime);
				}

				// The footer is patched only when at least one new line started a block; otherwise
				// the file is left unchanged.
				if (!started)
					writeFooterAt(outChannel, this.footerPos); // patch header
																// counters

			} finally {
				try {
					if (is2 != null) {
						is2.close();
					}
				} finally {
					if (rafLocal != null) {
						rafLocal.close();
					}
				}
			}
		}

	}

	/**
	 * Main conversion method.
	 */
	public void convert(final IProgressMonitor monitor) throws IOException {

		// CREATE and TRUNCATE_EXISTING make each conversion start from an empty file.
		try (FileChannel outChannel = FileChannel.open(Paths.get(this.fstPath), StandardOpenOption.CREATE,
				StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
			// The header must come first: it records timescalePos, which parseVcdHeader() needs,
			// and returns the offset of the counters patched at the end.
			long headerPos = writeFstHeader(outChannel);
			parseVcdHeader(vcdPath, outChannel, monitor);
			writeLengths(outChannel);
			ByteBuffer buffer = ByteBuffer.allocateDirect(0x2000000); // direct
																		// buffer
																		// for
																		// fast
																		// I/O
			int varsCount = references.size();
			currentValues = initialValues();
			String[] values = currentValues.clone();
			int count = 1;

			for (int i = 0; i < varsCount; i++) {
				valueStreams.put(i, new ByteArrayOutputStream());
			}

			// The VCD is read a second time from the start; all definition lines, including
			// "$enddefinitions $end", are skipped and counted into inputOffset.
			try (BufferedReader is = new BufferedReader(new FileReader(vcdPath), 0x2000000)) {
				String line;
				while ((line = is.readLine()) != null && !line.trim().equals("$enddefinitions $end")) {
					inputOffset += line.length() + DVTVCDUtils.LINE_SEPARATOR_LENGTH;
				}

				if (line != null) {
					inputOffset += line.length() + DVTVCDUtils.LINE_SEPARATOR_LENGTH;
				}
				// readChanges() sets the first block's start time and initial values before the
				// main loop handles the rest of the dump.
				values = readChanges(values, is, monitor);

				// write remaining
				while ((line = is.readLine()) != null) {
					int length = line.length();
					inputOffset += length + DVTVCDUtils.LINE_SEPARATOR_LENGTH;
					line = line.trim();
					if (line.isEmpty())
						continue;

					if (line.startsWith("#")) {

						long time = Long.parseLong(line.substring(1));
						if (time >= lastTime) {
							timeDelta = time - lastTime;
							writeVarLong(timeStream, timeDelta);
							lastTime = time;
							blockCount++;
							endTime = time;
						} else {
							inputOffset -= length + DVTVCDUtils.LINE_SEPARATOR_LENGTH;
							break;
						}

						if (monitor.isCanceled())
							return;

						if (blockCount >= 100000 || changeCount >= 1000000) {

							flushBlock(outChannel, buffer);
							DVTLogger.INSTANCE.logDebug("[VCD CONVERSION] Wrote block " + (count++)
									+ " ||  Start Time: " + startTime + " End Time: " + endTime);
							currentValues = values.clone(); // snapshot for
															// carry-over
							startBlock(varsCount, time); // reset streams for
															// the next block
						}

					} else {
						changeCount = applyValueChange(values, blockCount, line, changeCount);
						if (changeCount == -1) { // not a known var (maybe new
													// symbol)

							inputOffset -= length + DVTVCDUtils.LINE_SEPARATOR_LENGTH;
							break;
						}
					}

				}

				// write final
				if (blockCount != 0) {
					// The last, partly filled block is flushed regardless of the thresholds,
					// provided a timestamp or change was seen.
					flushBlock(outChannel, buffer); // flush last block
					DVTLogger.INSTANCE.logDebug("[VCD CONVERSION] Wrote FINAL block " + (count++) + " ||  Start Time: "
							+ startTime + " End Time: " + endTime);
				}

				writeHeaderAt(outChannel, headerPos); // patch header counters

			}
		}

	}

	/**
	 * Method to read the VCD changes.
	 */
	private String[] readChanges(String[] values, BufferedReader is, final IProgressMonitor monitor) throws IOException {
		// Sets up the first block. If the first line that is not empty is $dumpvars, its values
		// are loaded and time 0 is the block start; if it is a '#' line, that time is the start.
		// Other lines are consumed without effect.
		boolean dumpVarsRead = false;
		boolean timeRead = false;
		String line;
		// the first non-empty line decides how the dump starts
		while ((line = is.readLine()) != null) {
			inputOffset += line.length() + DVTVCDUtils.LINE_SEPARATOR_LENGTH;
			if (line.isEmpty())
				continue;

			line = line.trim();
			if (line.startsWith("$dumpvars")) {
				loadInitialValues(is, monitor);
				values = currentValues.clone();
				beginTime("#0");
				dumpVarsRead = true;
			} else if (line.startsWith("#")) {
				beginTime(line);
				timeRead = true;
			}
			break;
		}

		// skip to the first timestamp
		while (!timeRead && (line = is.readLine()) != null) {
			inputOffset += line.length() + DVTVCDUtils.LINE_SEPARATOR_LENGTH;
			if (line.isEmpty()) {
				continue;
			}

			line = line.trim();
			if (line.startsWith("#")) {
				values = advanceTime(line);
				break;
			}
		}

		// Without $dumpvars, exactly one more line that is not empty is processed here, and the
		// main loop in convert() continues after it.
		while (!dumpVarsRead && (line = is.readLine()) != null) {
			inputOffset += line.length() + DVTVCDUtils.LINE_SEPARATOR_LENGTH;
			if (line.isEmpty()) {
				continue;
			}

			line = line.trim();
			if (line.startsWith("$dumpvars")) {
				loadInitialValues(is, monitor);
				values = currentValues.clone();
			} else if (line.startsWith("#")) {
				values = advanceTime(line);
			} else {
				changeCount = applyValueChange(values, blockCount, line, changeCount);
			}
			break;
		}
		return values;
	}

	/**
	 * Records a new timestamp and returns a snapshot of the current values.
	 */
	private String[] advanceTime(String line) throws IOException {
		// Snapshots currentValues so later value changes do not alter the block's initial table.
		String[] snapshot = currentValues.clone();
		long currentTime = Long.parseLong(line.substring(1));
		timeDelta = currentTime - lastTime;
		writeVarLong(timeStream, timeDelta);
		lastTime = currentTime;
		blockCount++;
		endTime = currentTime;
		return snapshot;
	}

	/**
	 * Begin new block.
	 */
	private void beginTime(String timeStr) throws IOException {
		// Sets the block and file start time and writes the first time delta, 0; blockCount 1
		// means the first timestamp of the block.
		startTime = Long.parseLong(timeStr.substring(1));
		lastTime = startTime;
		timeDelta = 0;
		writeVarLong(timeStream, timeDelta);
		blockCount = 1;
		firstTime = startTime;

	}

	/**
	 * Patches the header placeholders with the first time, the end time, the
	 * total block size and the position reached in the VCD.
	 */
	private void writeHeaderAt(FileChannel ch, long headerPos) throws IOException {
		// Fills the four 8-byte placeholders at the offset returned by writeFstHeader(), in the
		// order readHeader() reads them back.
		ByteBuffer hdr = ByteBuffer.allocateDirect(32);
		hdr.putLong(firstTime);
		hdr.putLong(endTime);
		hdr.putLong(totalBlockBytes);
		hdr.putLong(this.inputOffset);
		hdr.flip();
		ch.position(headerPos);
		ch.write(hdr);
	}

	/**
	 * Overwrites the end time, the total block size and the VCD position. Only
	 * used in the case of refresh().
	 */
	private void writeFooterAt(FileChannel ch, long headerPos) throws IOException {
		// Writes three longs starting at the end-time field; the first-time field before them is
		// left as stored.
		ByteBuffer hdr = ByteBuffer.allocateDirect(24);
		hdr.putLong(endTime);
		hdr.putLong(totalBlockBytes);
		hdr.putLong(this.inputOffset);
		hdr.flip();
		ch.position(headerPos);
		ch.write(hdr);
	}

	/**
	 * Flushes a block into the file.
	 */
	private void flushBlock(FileChannel outChannel, ByteBuffer buffer) throws IOException {
		// The buffer is reused for every block, so it is cleared before use; the returned
		// uncompressed size is added to the header total.
		buffer.clear();
		long blockSize = writeValueBlock(buffer, startTime, endTime, blockCount, currentValues);
		totalBlockBytes += blockSize;
		buffer.flip();
		outChannel.write(buffer);
	}

	/**
	 * Begins new block.
	 */
	private void startBlock(int varsCount, long time) throws IOException {
		// The boundary timestamp opens the new block with delta 0, so blockCount restarts at 1 and
		// change indexes in the new block count from there.
		this.startTime = time;
		changeCount = 0;
		for (int i = 0; i < varsCount; i++) {
			valueStreams.get(i).reset();
		}
		timeStream.reset();
		timeDelta = 0;
		writeVarLong(timeStream, timeDelta);
		blockCount = 1;
	}

	/**
	 * Logs value changes to the value streams
	 */
	private int applyValueChange(String[] values, int blockCount2, String line, int changeCount2) {
		// Records one VCD value line. The value is set in values and a (blockCount, value) pair is
		// appended to that variable's stream, e.g. "1!" at the second timestamp of a block writes
		// varint 2, then "1\0". Directives such as $dumpon or $end pass through with the count
		// unchanged. An unknown symbol, or any exception such as a vector line with no space,
		// returns -1.
		try {
			char firstChar = Character.toLowerCase(line.charAt(0));

			if (firstChar == 'b' || firstChar == 'r') {
				String[] parts = line.split(" ");
				String value = parts[0].substring(1);
				String symbol = parts[1];
				Integer index = symbolIndex.get(symbol);
				if (index != null) {
					values[index] = value;
					OutputStream vstr = valueStreams.get(index);
					writeVarLong(vstr, blockCount2);
					writeString(vstr, value);
					changeCount2++;
				} else if (!"$dumpoff".equals(line) && !"$dumpon".equals(line) && !"$end".equals(line)
						&& !line.startsWith("$dumpall")) {
					DVTLogger.INSTANCE.logError("[VCD CONVERSION] : UNKNOWN SYMBOL FOUND: " + symbol);
					throw new Exception("Symbol not found!");

				}
			} else {
				String value = firstChar + "";
				String symbol = line.substring(1);
				Integer index = symbolIndex.get(symbol);
				if (index != null) {
					values[index] = value;
					OutputStream vstr = valueStreams.get(index);
					writeVarLong(vstr, blockCount2);
					writeString(vstr, value);
					changeCount2++;
				} else if (!"$dumpoff".equals(line) && !"$dumpon".equals(line) && !"$end".equals(line)
						&& !line.startsWith("$dumpall")) {
					DVTLogger.INSTANCE.logError("[VCD CONVERSION] : UNKNOWN SYMBOL FOUND: " + symbol);
					throw new Exception("Symbol not found!");
				}
			}
			return changeCount2;
		} catch (Exception e) {
			return -1;
		}

	}

	/**
	 * Writes FST file header
	 */
	private long writeFstHeader(FileChannel outChannel) throws IOException {
		// Writes the magic, version, compression flag, a timescale placeholder, the variable
		// count, and four zeroed longs for start time, end time, total block bytes and VCD offset.
		// Returns the offset of the first of those longs.
		ByteBuffer out = ByteBuffer.allocateDirect(1024); // direct buffer for
															// initial writes

		out.put("FST\0".getBytes()); // Magic
		out.put((byte) 0x00); // Version
		out.put((byte) 0x00); // Compression flag
		timescalePos = out.position();
		out.put((byte) 0x00); // Timescale code (e.g. ns, us...)
		out.putInt(0);
		// Called before the hierarchy is parsed, so references is still empty at this point.
		putVarLong(out, references.size()); // Number of variables

		long counterPos = out.position();
		// Placeholders for writing the following at the end:
		out.putLong(0); // #1: start time
		out.putLong(0); // #2: end time
		out.putLong(0); // #3: total block size data
		out.putLong(0); // VCD last position

		out.flip();
		outChannel.write(out); // write header in one shot
		return counterPos;
	}

	/**
	 * Writes the length block at start.
	 */
	private long writeLengths(FileChannel outChannel) {
		// Block 0x03 holds a variable count, then each width as a 4-byte int, stored raw or
		// compressed with both lengths written as longs first. The method always returns 0, and
		// I/O errors are only logged.
		ByteBuffer out = ByteBuffer.allocateDirect(0x2000000); // direct
																// internal
																// buffer
		int count = references.size();

		out.put((byte) 0x03); // block ID
		out.putInt(count); // number of variables

		ByteArrayOutputStream lengthsBlock = new ByteArrayOutputStream(count);
		try {
			for (int i = 0; i < count; i++) {
				byte[] vlen = ByteBuffer.allocate(4).putInt(widths.get(i)).array();
				lengthsBlock.write(vlen);
			}

			byte[] lensRaw = lengthsBlock.toByteArray();
			byte[] lensCompressed = compress(lensRaw);

			out.putLong(lensRaw.length);
			out.putLong(lensCompressed.length);
			out.put(lensCompressed);

			out.flip();
			outChannel.write(out); // single write
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return 0;
	}

	/**
	 * Writes the value block.
	 */
	private long writeValueBlock(ByteBuffer buffer, long startTime2, long endTime2, int blockCount2, String[] values)
			throws IOException {
		// Layout: ID 0x01, block length, start, end, and a long of total uncompressed bytes. Then
		// the value table with varint raw/stored lengths and count, then the change data: unique
		// streams, change index, and time deltas with their timestamp count. The two length longs
		// are back-patched once the size is known.
		if (blockCount2 == 0)
			return 0;

		buffer.put((byte) 0x01); // block ID
		int blockLengthPos = buffer.position(); // Pos[0]
		buffer.putLong(0); // placeholder for block length
		buffer.putLong(startTime2); // start time
		buffer.putLong(endTime2); // end time

		int intLenPos = buffer.position(); // Pos[1]
		buffer.putLong(0); // placeholder for int_length
		// 1. Value table
		int count = references.size();
		ByteArrayOutputStream tempStream = new ByteArrayOutputStream(count);
		for (int i = 0; i < count; i++) {
			writeString(tempStream, values[i]);
		}
		byte[] rawStrings = tempStream.toByteArray();
		byte[] compressedStrings = compress(rawStrings);

		// ---- Begin block ----
		putVarLong(buffer, rawStrings.length);
		putVarLong(buffer, compressedStrings.length);
		putVarLong(buffer, count);

		buffer.put(compressedStrings);

		// 2. Value Change Buffers (per variable)
		ByteArrayOutputStream valZ = new ByteArrayOutputStream();
		ByteArrayOutputStream frozenValZ = new ByteArrayOutputStream();

		Map<String, Integer> existingVals = new HashMap<>();
		int[] vcChain = new int[count];

		collectValueData(count, valZ, existingVals, vcChain);
		writeChangeIndex(vcChain, frozenValZ);

		byte[] zips = valZ.toByteArray();
		byte[] vcChainData = frozenValZ.toByteArray();
		byte[] times = timeStream.toByteArray();

		byte[] timeZip = compress(times);
		byte[] zipsZip = compress(zips);

		putVarLong(buffer, existingVals.size());
		buffer.put((byte) 0);
		// ---- Begin blob ----

		buffer.putLong(zips.length); // uncompressed size
		buffer.putLong(zipsZip.length); // compressed size
		buffer.put(zipsZip);

		// ---- Begin mem_for_vc ----
		buffer.putLong(vcChainData.length);
		buffer.put(vcChainData);
		// ---- End mem_for_vc ----
		buffer.putLong(times.length); // uncompressed time size
		buffer.putLong(timeZip.length); // compressed time size

		buffer.putLong(blockCount2);

		buffer.put(timeZip); // Timestamps

		// The returned size is uncompressed bytes (value table, value streams, change index and
		// times), not the bytes written to the file.
		long wroteBytes = (long) rawStrings.length + zips.length + vcChainData.length + times.length;
		// fill in length fields
		long intLength = wroteBytes;
		long currentPosition = buffer.position();
		// Measured from the length field itself, minus its own 8 bytes, so findLastBlock() can
		// skip to lengthPos + 8 + length.
		long blockLength = (currentPosition - blockLengthPos) - 8;

		currentPosition = buffer.position();
		buffer.position(blockLengthPos);
		buffer.putLong(blockLength);

		buffer.position(intLenPos);
		buffer.putLong(intLength);

		buffer.position((int) currentPosition);

		return wroteBytes;
	}

	/**
	 * Changes ChangeIndex
	 */
	private void writeChangeIndex(int[] vcChain, OutputStream frozenStream) throws IOException {
		// Turns vcChain into tokens that are then zigzag-encoded: runs of zeros become n << 1, new
		// offsets become the delta from the previous one shifted left with bit 0 set, and
		// references to earlier variables become (ref << 1) | 1, or the token 1 when the reference
		// repeats. Example: [5, 0, 0, -1] gives tokens 11, 4, -1.
		int zeroCount = 0;
		int prevWtf = 0;
		int prevWko = 0;
		for (int i = 0; i < vcChain.length; i++) {
			int wko = vcChain[i];
			if (wko == 0) {
				// Handle zero (no changes) - accumulate run
				zeroCount++;
				if (i == vcChain.length - 1 || vcChain[i + 1] != 0) {
					writeVarInt(frozenStream, zeroCount << 1); // run << 1, bit0 = 0
					zeroCount = 0;
				}
			} else if (wko > 0) {
				// Handle direct 1-based offset (new value)
				int deviy = wko - prevWtf; // Compute delta from previous offset
				writeVarInt(frozenStream, (deviy << 1) | 1);
				prevWtf = wko; // Update previous for next delta
			} else {
				// Negative value: reference to a prior variable index
				if (wko == prevWko) {
					// Shortcut for repeat-last
					writeVarInt(frozenStream, 1); // 01 signal
				} else {
					int signed = (wko << 1) | 1; // negative reference << 1 | 1
					writeVarInt(frozenStream, signed);
					prevWko = wko; // Update for repeat-last shortcut
				}
			}
		}
	}

	/**
	 * Writes the value streams into valZ, reusing identical ones.
	 */
	private void collectValueData(int count, ByteArrayOutputStream valZ, Map<String, Integer> existingVals,
			int[] vcChain) throws IOException {
		// Byte-identical streams are stored once. Mapping bytes through ISO-8859-1 is one-to-one,
		// so equal data gives equal keys. The first copy records its 1-based offset in valZ, so 0
		// can mean "no changes", and later copies record -firstIndex - 1.
		for (int i = 0; i < count; i++) {
			ByteArrayOutputStream vstr = valueStreams.get(i);
			byte[] varData = vstr.toByteArray();
			if (varData.length <= 0) {
				vcChain[i] = 0;
			} else {
				String hash = new String(varData, StandardCharsets.ISO_8859_1);

				if (!existingVals.containsKey(hash)) {
					int valLocalPos = valZ.size() + 1;
					existingVals.put(hash, i);
					vcChain[i] = valLocalPos;
					writeVarLong(valZ, varData.length); // length of the value stream
					valZ.write(varData); // value stream data
				} else {
					// Duplicate handling
					int dupOffset = existingVals.get(hash);
					vcChain[i] = -dupOffset - 1; // Negative index reference
				}
			}
		}
	}

	/**
	 * Writes variable lenght.
	 */
	private void writeVarInt(OutputStream out, int value) throws IOException {
		// Zigzag maps signed to unsigned (-1 becomes 1, 4 becomes 8), then writes 7 bits per byte,
		// lowest group first, with the high bit marking that more bytes follow.
		int v = (value << 1) ^ (value >> 31);
		// Zigzag followed by varint encoding (little-endian groups of 7 bits)
		while (v >= 0x80) {
			out.write((byte) ((v & 0x7F) | 0x80));
			v >>>= 7;
		}
		out.write((byte) v);
	}

	/** Varint operations */

	private void putVarInt(ByteBuffer buf, int value) {
		// Same zigzag varint as writeVarInt(), but into a ByteBuffer; writeVar() uses it so the
		// alias field can hold -1.
		int v = (value << 1) ^ (value >> 31);
		while (v >= 0x80) {
			buf.put((byte) ((v & 0x7F) | 0x80));
			v >>>= 7;
		}
		buf.put((byte) v);
	}

	/**
	 * Writes 64 bits into the ByteBuffer as a varint
	 */
	private void putVarLong(ByteBuffer buf, long value) {
		// Plain varint without zigzag: 300 is written as 0xAC, 0x02, and any value below 0x80
		// takes one byte.
		while (value >= 0x80) {
			buf.put((byte) ((value & 0x7F) | 0x80));
			value >>= 7;
		}
		buf.put((byte) value);
	}

	/**
	 * Writes 64 bits into the OutputStream as a varint
	 */
	private void writeVarLong(OutputStream os, long value) throws IOException {
		// Same encoding as putVarLong(); the final write(int) keeps only the low 8 bits.
		while (value >= 0x80) {
			os.write((byte) ((value & 0x7F) | 0x80));
			value >>= 7;
		}
		os.write((int) value);
	}

	/**
	 * Stream operations
	 */
	private void putString(ByteBuffer buf, String str) {
		// Encoded with the platform default charset and zero-terminated, as readHeader() expects
		// when it reads the names back.
		buf.put(str.getBytes()); // ASCII
		buf.put((byte) 0); // C-string
	}

	/**
	 * Writes a string into the Output Stream
	 */
	private void writeString(OutputStream os, String str) throws IOException {
		os.write(str.getBytes()); // ASCII
		os.write('\0'); // C-string terminator
	}

	/** Compression */

	private byte[] compress(byte[] input) throws IOException {
		// Inputs under 100 bytes, and results that are not smaller, are returned unchanged.
		// Readers therefore know the data is compressed only when the stored length differs from
		// the raw length.
		if (input.length < 100)
			return input; // skip for very small data
		ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length);
		try (DeflaterOutputStream dos = new DeflaterOutputStream(baos,
				new Deflater(Deflater.BEST_SPEED, true))) { // raw deflate
			dos.write(input);
		}
		byte[] compressed = baos.toByteArray();
		return compressed.length < input.length ? compressed : input;
	}

	/**
	 * Releases used buffers.
	 */
	public void releaseBuffers() {
		// Nulls the collections, so the instance cannot run convert() or refresh() again after
		// this; run() calls it in its finally block.
		this.timeStream = null;
		this.valueStreams.clear();
		this.valueStreams = null;
		this.references.clear();
		this.references = null;
		this.aliasesByIndex.clear();
		this.aliasesByIndex = null;
		this.currentValues = null;
		this.symbolIndex.clear();
		this.symbolIndex = null;
		this.typeByName.clear();
		this.typeByName = null;
		this.widths.clear();
		this.widths = null;
		this.indexByName.clear();
		this.indexByName = null;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// On success onComplete runs in the job thread, and a cancel found after convert() skips
		// it.
		try {
			convert(monitor);
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			onComplete.run();
			return Status.OK_STATUS;
		} catch (Exception e) {
			if (e instanceof AccessDeniedException) {
				// Opening a dialog must happen on the SWT UI thread, so it is posted with
				// asyncExec instead of being opened from the job thread.
				Display.getDefault().asyncExec(() -> {
					MessageDialog.openError(Utils.getActiveShell(), "No writing permissions",
							"Cannot create .dst file in current directory.");
				});
				return Status.CANCEL_STATUS;
			}
			DVTLogger.INSTANCE.logError(e);
			return Status.CANCEL_STATUS;
		} finally {
			// Counted down on every exit path, before the buffers are released.
			finished.countDown();
			releaseBuffers();
		}
	}
}
