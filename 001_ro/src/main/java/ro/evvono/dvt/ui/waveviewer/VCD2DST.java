package ro.evvono.dvt.ui.waveviewer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.EnumMap;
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
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon.DSTMetadataItem;

/**
 * This class provides methods for converting VCD (Value Change Dump) data into a custom DST format.
 * It utilizes various data structures to efficiently store and process the VCD data.
 */
public class VCD2DST extends Job {
	private Map<String, Integer> signalWidths = new HashMap<String, Integer>();
	private List<Integer> symbolWidths = new ArrayList<>();
	private Map<String, Byte> symbolTypes = new HashMap<>();
	private Map<String, Integer> symbolIndex = new HashMap<>();
	private Map<Integer, List<Integer>> aliasGroups = new HashMap<>(); // Holds alias lists keyed by the first symbol index
	private List<String> symbolIds = new ArrayList<>();
	private Map<Integer, ByteArrayOutputStream> valueStreams = new HashMap<>();
	private ByteArrayOutputStream timeDeltaStream = new ByteArrayOutputStream();

	private String[] currentValues;
	//Dump block variables
	private String timescaleUnit;
	private int timescaleMagnitude;
	private int blockTimeCount;
	private long lastTimestamp;
	private long timeDelta;
	private long firstTimestamp;
	private long endTime;
	private long totalBytes;
	private long startTime;
	private int changeCount;

	private String vcdFilePath;
	private InputStream vcdInputStream;
	private String dstFilePath;
	private CountDownLatch finishedLatch = new CountDownLatch(1);
	private Runnable completionCallback; //callback run after a successful conversion
	private Runnable hierarchyCallback; //callback for 'vcd hierarchy ready'
	private Runnable periodicCallback; //callback run periodically during conversion

	//VCD and DST progress variables
	private long vcdFileOffset;
	private FileChannel dstChannel;
	private ByteBuffer dstBuffer;
	private int metadataOffset;
	private long headerOffset;
	private long checkpointTime;

	private String dateString = "";
	private Map<DSTMetadataItem, Object> metadata = new EnumMap<>(DSTMetadataItem.class);
	private boolean hierarchyIncomplete = true;

	public VCD2DST(String jobName, String vcdFilePath, String dstFilePath, Runnable completionCallback) {
		super(jobName);
		this.completionCallback = completionCallback;
		this.dstFilePath = dstFilePath;
		this.vcdFilePath = vcdFilePath;
	}

	public VCD2DST(String jobName, String vcdFilePath, String dstFilePath, Runnable completionCallback,
			Runnable hierarchyCallback) {
		super(jobName);
		this.completionCallback = completionCallback;
		this.hierarchyCallback = hierarchyCallback;

		this.dstFilePath = dstFilePath;
		this.vcdFilePath = vcdFilePath;
	}

	public VCD2DST(String jobName, InputStream vcdInputStream, String dstFilePath, Runnable completionCallback,
			Runnable periodicCallback, Runnable hierarchyCallback) {
		super(jobName);
		this.completionCallback = completionCallback;
		this.hierarchyCallback = hierarchyCallback;
		this.periodicCallback = periodicCallback;

		this.dstFilePath = dstFilePath;
		this.vcdInputStream = vcdInputStream;
	}

	/**
	 * Writes the header information to the DST file.
	 *
	 * @param dstChannel The FileChannel of the DST file.
	 * @throws IOException if an I/O error occurs.
	 */
	private void writeHeader(FileChannel dstChannel) throws IOException {
		long currentPos = dstChannel.position(); // Save current position
		dstChannel.position(headerOffset);
		ByteBuffer headerBuffer = ByteBuffer.allocate(108);

		headerBuffer.put(DVTVCDUtilsCommon.getTimeScaleExponent(timescaleUnit));
		headerBuffer.putInt(timescaleMagnitude);

		putString(headerBuffer, dateString);

		headerBuffer.flip(); // Prepare headerBuffer for writing
		dstChannel.write(headerBuffer);
		headerBuffer.clear(); // Clear headerBuffer for reuse

		dstChannel.position(currentPos); // Restore the position
	}

	/**
	 * Reads the date string from a VCD file.
	 *
	 * @param vcdFilePath The path of the VCD file.
	 * @return The date string read from the VCD file.
	 */
	public static String readDate(String vcdFilePath) {
		String dateString = "";
		try (BufferedReader reader = new BufferedReader(new FileReader(vcdFilePath), 33554432)) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.contains("$scope")) { // Stop at the first scope
					break;
				}
				if (line.startsWith("$date")) {
					dateString = readDateBlock(reader, line);
				}
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return dateString;
	}

	/**
	 * Reads a block of lines as a single string from the given BufferedReader, starting from the provided starting line.
	 * Removes all whitespaces after reading to reduce the result length.
	 *
	 * @param reader            The BufferedReader used for reading the input.
	 * @param startingLine      The first line of the block.
	 * @return                  A single string containing the concatenation
	 *                          of all lines from the starting line to the line
	 *                          containing "$end", or until the end of the input.
	 *                          It removes all whitespaces to reduce result length
	 * @throws IOException      If an I/O error occurs during reading.
	 */
	private static String readDateBlock(BufferedReader reader, String startingLine) throws IOException {
		StringBuilder stringBuilder = new StringBuilder("");
		String line = startingLine;

		do {
			stringBuilder.append(line);
		}
		while (!line.contains("$end") && (line = reader.readLine()) != null);

		// Remove spaces from date sequence to compress string length
		String block = stringBuilder.toString();
		return DVTVCDUtilsCommon.WHITESPACE_PATTERN.matcher(block).replaceAll("");
	}

	/**
	 * Reads a block of text as a single string from the given BufferedReader, starting from the provided starting line.
	 * Removes all whitespaces after reading to reduce the result length.
	 *
	 * @param reader            The BufferedReader used for reading the input.
	 * @param startingLine      The first line of the block.
	 * @return                  A single string containing the concatenation
	 *                          of all lines from the starting line to the line
	 *                          containing "$end", or until the end of the input.
	 *                          It removes all whitespaces to reduce result length
	 * @throws IOException      If an I/O error occurs during reading.
	 */
	private String readBlockText(BufferedReader reader, String startingLine) throws IOException {
		StringBuilder stringBuilder = new StringBuilder("");
		String line = startingLine;

		// The first line was already counted by the caller, so it is subtracted here and added
		// back inside the loop to avoid counting it twice.
		vcdFileOffset -= line.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;
		do {
			vcdFileOffset += line.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;
			stringBuilder.append(line);
		}
		while (!line.contains("$end") && (line = reader.readLine()) != null);

		// Remove spaces from date sequence to compress string length
		String block = stringBuilder.toString();
		return DVTVCDUtilsCommon.WHITESPACE_PATTERN.matcher(block).replaceAll("");
	}

	/**
	 * Writes the hierarchy information to the output FileChannel.
	 *
	 * @param reader      The BufferedReader used for reading the input.
	 * @param fileChannel The FileChannel used for writing the hierarchy information.
	 * @param monitor     IProgressMonitor object to track job progress and handle cancellation
	 * @throws IOException If an I/O error occurs.
	 */
	private void writeHierarchy(BufferedReader reader, FileChannel fileChannel, IProgressMonitor monitor)
			throws IOException {
		String line;
		String trimmedLine;
		ByteBuffer writeBuffer = ByteBuffer.allocateDirect(33554432);

		metadata.put(DSTMetadataItem.IncompleteHierarchy, Byte.valueOf((byte) 1)); // Write to metadata
		metadata.put(DSTMetadataItem.VCDFilePath, vcdFilePath); // Write to metadata

		while ((line = reader.readLine()) != null) {
			vcdFileOffset += line.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH; // Keep track of offset based on the Byte content
			trimmedLine = line.trim();

			// The buffer is flushed once fewer than 100 bytes remain. A single scope or var record
			// longer than the space left would still overflow.
			if (writeBuffer.remaining() < 100) {
				writeBuffer.flip();
				fileChannel.write(writeBuffer);
				writeBuffer.clear();
			}

			if (trimmedLine.startsWith("$date")) {
				dateString = readBlockText(reader, trimmedLine);
			} else if (trimmedLine.startsWith("$timescale")) {
				StringBuilder timescaleBuilder = new StringBuilder(trimmedLine);
				// Read from buffer until $end is found ( timescale block can be on multiple lines )
				while (!trimmedLine.contains("$end") && ((trimmedLine = reader.readLine()) != null)) {
					vcdFileOffset += (trimmedLine.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH);
					timescaleBuilder.append(" ").append(trimmedLine);
				}

				String timescaleBlock = timescaleBuilder.toString();
				Matcher matcher = DVTVCDUtilsCommon.TIMESCALE_PATTERN.matcher(timescaleBlock); // Match $timescale Exp$

				if (matcher.find()) {
					timescaleMagnitude = Integer.parseInt(matcher.group(1));
					timescaleUnit = matcher.group(2);
					writeHeader(fileChannel); // Update header values
				}
			} else if (trimmedLine.startsWith("$var")) {
				writeVar(writeBuffer, DVTVCDUtilsCommon.WHITESPACE_PATTERN.split(trimmedLine));
			} else if (trimmedLine.startsWith("$scope")) {
				if (monitor.isCanceled()) { //End call if cancel was pressed before end definitions
					return;
				}
				writeScope(writeBuffer, trimmedLine);
			} else if (trimmedLine.startsWith("$upscope")) {
				// Byte tags in the hierarchy: -2 scope, -4 var (closed by -3), -1 upscope, -5 end
				// of hierarchy.
				writeBuffer.put((byte) -1);
			} else if (trimmedLine.equals("$enddefinitions $end")) {
				metadata.put(DSTMetadataItem.IncompleteHierarchy, Byte.valueOf((byte) 0));
				hierarchyIncomplete = false;
				break;
			}
		}
		writeBuffer.put((byte) -5); // Mark end of Hierarchy
		writeBuffer.flip();
		fileChannel.write(writeBuffer);
		writeBuffer.clear();
	}

	/**
	 * Writes the VCD scope information to the output ByteBuffer.
	 *
	 * @param stringBuilder The ByteBuffer where the scope information will be written.
	 * @param line The line containing the scope information.
	 */
	private void writeScope(ByteBuffer stringBuilder, String line) {
		String[] parts = DVTVCDUtilsCommon.WHITESPACE_PATTERN.split(line);

		String scopeType = parts[1];
		String scopeName = parts[2];

		stringBuilder.put((byte) -2);
		putString(stringBuilder, scopeType);
		putString(stringBuilder, scopeName);
	}

	/**
	 * Writes the VCD var information to the output ByteBuffer.
	 *
	 * @param buffer The ByteBuffer where the var information will be written.
	 * @param parts The whitespace-separated parts of the var line.
	 */
	private void writeVar(ByteBuffer buffer, String[] parts) {
		// Lines shorter than 6 tokens (type, width, name, id, "$end") are skipped. A seventh token
		// means the fifth one is the bit range.
		if (parts.length < 6) {
			return;
		}

		String vcdType = parts[1];
		int signalWidth = Integer.parseInt(parts[2]);
		String signalName = parts[3];
		String signalId = parts[4];

		String bitRange = "";
		if (parts.length > 6) {
			bitRange = parts[5];
		}

		byte type = DVTVCDUtilsCommon.getVarTypeCode(vcdType);
		// Aliases are grouped by the fourth token, and all of them share the first index, so a
		// value change to the group updates every alias.
		Integer groupIndex = symbolIndex.get(signalName);
		int currentIndex = symbolIds.size();
		//If the name is not found add new index associated with current index
		if (groupIndex != null) {
			aliasGroups.get(groupIndex).add(currentIndex);
			signalWidths.put(signalName, signalWidth);
			symbolTypes.put(signalName, type);
		} else {
			symbolIndex.put(signalName, currentIndex);
			List<Integer> aliasList = new LinkedList<>();
			aliasList.add(currentIndex);
			aliasGroups.put(currentIndex, aliasList);
		}

		symbolWidths.add(signalWidth);
		symbolIds.add(signalId);

		buffer.put((byte) -4);
		buffer.put(type);
		putString(buffer, signalName);
		putVarLong(buffer, currentIndex);
		putVarLong(buffer, signalWidth);
		putString(buffer, signalId);
		putString(buffer, bitRange);
		// -1 marks the first symbol of a group. Otherwise this is the index of that first symbol.
		putVarint(buffer, groupIndex != null ? groupIndex : -1);
		buffer.put((byte) -3);
	}

	/**
	 * Reads value changes from the VCD file and updates the current values array.
	 *
	 * @param reader The BufferedReader for reading the VCD file.
	 * @param monitor IProgressMonitor object to track job progress and handle cancellation
	 * @return true if value changes have been read and applied successfully, false otherwise.
	 * @throws IOException if an I/O error occurs.
	 */
	private boolean readValueChanges(BufferedReader reader, IProgressMonitor monitor) throws IOException {
		String valueLine;
		while ((valueLine = reader.readLine()) != null) {
			vcdFileOffset += valueLine.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH; // Keep track of offset based on the Byte content

			if (valueLine.isEmpty()) {
				continue;
			}

			if (valueLine.equals("$end")) {
				break;
			}

			char firstChar = Character.toLowerCase(valueLine.charAt(0));
			if (monitor.isCanceled()) {
				return false;
			}

			String value;
			String signalId;

			// Same format as processValueChange, but only currentValues are set; nothing is
			// written to the value streams.
			if (firstChar == 'b' || firstChar == 'r') {
				String[] splitLine = valueLine.split(" ");
				value = splitLine[0].substring(1);
				signalId = splitLine[1];

				Integer groupIndex = symbolIndex.get(signalId); //Get the group index of the symbol(alias)
				if (groupIndex != null) {
					currentValues[groupIndex] = value;
				}
				continue;
			}

			value = Character.toString(firstChar);
			signalId = valueLine.substring(1);
			Integer groupIndex = symbolIndex.get(signalId); //Get the group index of the symbol(alias)
			if (groupIndex != null) {
				currentValues[groupIndex] = value;
			}
		}

		return true;
	}

	/**
	 * Create and return new 'x' String[] based on current symbolWidths List.
	 *
	 * @return New 'x' String[]
	 */
	private String[] createInitialValues() {
		int valuesSize = symbolWidths.size();
		String[] xValues = new String[valuesSize];

		for (int i = 0; i < valuesSize; i++) {
			Integer symbolWidth = symbolWidths.get(i);
			if (symbolWidth > 1) {
				StringBuilder emptyValue = new StringBuilder();

				for (int j = 0; j < symbolWidth; j++) {
					emptyValue.append("x");
				}
				xValues[i] = emptyValue.toString();
			} else {
				xValues[i] = "x";
			}
		}

		return xValues;
	}

	/**
	 * Reads the header information of a DST file.
	 *
	 * @return False if the hierarchy is incomplete, true otherwise.
	 */
	public boolean readHeader() {
		synchronized (DVTVCDUtilsCommon.jobCache.computeIfAbsent(dstFilePath, k -> new Object())) {
			// Locks on a per-file object shared through jobCache, the same lock writeBuffer takes,
			// so a header read and a concurrent write to the same DST file do not interleave.
			try {
				// Open the DST file in read-only mode
				dstChannel = FileChannel.open(Paths.get(dstFilePath), StandardOpenOption.READ);
				long dstSize = dstChannel.size();

				// Map the DST file into a ByteBuffer
				ByteBuffer buffer = dstChannel.map(FileChannel.MapMode.READ_ONLY, 0, dstSize);

				// Read and check the file signature
				byte[] sig = new byte[4];
				buffer.get(sig);
				String dstSig = new String(sig);
				if (!dstSig.equals("DST\0")) {
					throw new IOException("Not a valid DST file");
				}

				// Skip specific bytes in the buffer
				buffer.get();
				buffer.get();
				buffer.get();
				buffer.getInt();
				buffer.position(buffer.position() + 100);

				// Load DST metadata
				metadata = DVTVCDUtilsCommon.readDstMetadata(buffer);
				// Check if the hierarchy is incomplete
				hierarchyIncomplete = ((Byte) metadata.getOrDefault(DSTMetadataItem.IncompleteHierarchy,
						Byte.valueOf((byte) 0))).byteValue() == 1;
				// Get the path of the corresponding VCD file
				vcdFilePath = (String) metadata.getOrDefault(DSTMetadataItem.VCDFilePath, "");

				// With an incomplete hierarchy the caller starts a full reconversion, so nothing
				// past the metadata is read.
				if (hierarchyIncomplete) { // If hierarchy is incomplete, exit the function with false
					return false;
				}

				// Read time values, start time, total bytes and limit times
				buffer.getLong();
				buffer.getLong();
				metadataOffset = buffer.position();
				startTime = buffer.getLong();
				totalBytes = buffer.getLong();

				// A file with no blocks, or a start time of 0, returns before vcdFileOffset and
				// the symbol tables are loaded.
				if (totalBytes == 0) {
					return true;
				}
				if (startTime == 0) {
					return true;
				}

				vcdFileOffset = buffer.getLong();

				// Load tree structure and signal details from the DST file
				byte section;
				do {
					section = buffer.get();
					switch (section) {
						case -4:
							buffer.get(); // skip type

							// Fields are read in the order readCString, varint, varint,
							// readCString, readCString, but writeVar emits name, index, width, id,
							// range. The value kept as signalName is therefore what writeVar wrote
							// first.
							String signalId = DVTVCDUtilsCommon.readCString(buffer);
							int signalIndex = DVTVCDUtilsCommon.readVarint(buffer);
							int signalWidth = DVTVCDUtilsCommon.readVarint(buffer); // unused

							String signalName = DVTVCDUtilsCommon.readCString(buffer);
							symbolIds.add(signalName);

							String bitRange = DVTVCDUtilsCommon.readCString(buffer); // unused
							int groupIndex = DVTVCDUtilsCommon.readSignedVarint(buffer);

							// Only the first symbol of an alias group is mapped
							if (groupIndex == -1) {
								symbolIndex.put(signalId, signalIndex);
							}

							buffer.get(); // skip varEnd
							break;
						case -2:
							String scopeType = DVTVCDUtilsCommon.readCString(buffer);
							String scopeName = DVTVCDUtilsCommon.readCString(buffer);
							break;
						default:
							break;
					}
				}
				while (section != -5);
				dstBuffer = buffer;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}

			// Also returns true after a logged exception, in which case dstBuffer may still be
			// null.
			return true;
		}
	}

	/**
	 * Finds the offset of the last block in the DST file.
	 *
	 * @return The offset of the last block in the DST file.
	 */
	private long findLastBlockOffset() {
		long lastBlockOffset = 0L;
		long remaining;

		// Iterate through all the blocks in the DST file
		while (dstBuffer.hasRemaining()) {
			byte section = dstBuffer.get();
			// A width section holds an int count, a long raw size, and a long compressed size,
			// followed by that many bytes.
			if (section == 3) { // Symbol width section, skip it
				dstBuffer.getInt();
				dstBuffer.getLong();
				remaining = dstBuffer.getLong();
				int currentPosition = dstBuffer.position();
				int newPosition = currentPosition + (int) remaining;
				dstBuffer.position(newPosition);
			} else if (section == 1) { // Data block, remember its offset and skip it
				lastBlockOffset = dstBuffer.position();
				remaining = dstBuffer.getLong();
				// Jumps past the 8-byte length field and the body, matching the length computed in
				// writeBlockData. The cast to int limits this to files under 2 GB.
				int newPosition = (int) (lastBlockOffset + remaining + 8);
				dstBuffer.position(newPosition);
			}
		}

		return lastBlockOffset;
	}

	/**
	 * Decodes changes and updates the values based on the given data.
	 *
	 * @param strings The data block containing the strings.
	 * @param block The data block to decode.
	 * @param valueIndices The array to store decoded strings.
	 * @throws IOException If an I/O error occurs.
	 */
	private void decodeChanges(byte[] strings, byte[] block, String[] valueIndices) throws IOException {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(block);
		Map<Integer, Integer> indexMapping = new HashMap<>();

		int symbolIndex = -1;
		int positionIndex = 0;
		int stringOffset = 0;

		while (inputStream.available() > 0) {
			symbolIndex++;
			int varint = DVTVCDUtilsCommon.readSignedVarintFromStream(inputStream);

			// Even values encode a run of unchanged symbols
			if ((varint & 1) == 0) {
				symbolIndex += (varint >> 1) - 1;
				continue;
			}

			// A negative code names an earlier symbol; -(v >> 1) - 1 recovers that symbol's index,
			// which is then looked up in indexMapping for its string offset.
			if (varint < 0) {
				positionIndex = -(varint >> 1) - 1;
				valueIndices[symbolIndex] = lookupString(indexMapping.get(positionIndex), strings);
				continue;
			}

			if (varint == 1) { // Assign value from position
				valueIndices[symbolIndex] = lookupString(indexMapping.get(positionIndex), strings);
				continue;
			}

			// Positive offsets are deltas, so the running stringOffset must be summed in the same
			// order the writer emitted them.
			stringOffset += (varint >> 1);
			indexMapping.put(symbolIndex, stringOffset);
			valueIndices[symbolIndex] = lookupString(stringOffset, strings);
		}
	}

	/**
	 * Looks up a string value in a given data block by a string index.
	 *
	 * @param index     The index of the string to look up.
	 * @param strings   The data block containing the string.
	 * @return          The string value at the specified index, or null if not found.
	 * @throws IOException
	 */
	private String lookupString(int index, byte[] strings) throws IOException {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(strings);
		String value = null;
		// The offsets written by dedupeValues are 1-based, so one is subtracted before skipping.
		if (inputStream.skip(index - 1L) < 0) {
			return value;
		}

		int length = DVTVCDUtilsCommon.readVarintFromStream(inputStream);
		byte[] stringData = new byte[length];
		if (inputStream.read(stringData) < 0) {
			return value;
		}

		ByteBuffer buffer = ByteBuffer.wrap(stringData);

		while (buffer.hasRemaining()) {
			DVTVCDUtilsCommon.readVarint(buffer); //skip the integer variable
			value = DVTVCDUtilsCommon.readCString(buffer);
		}
		return value;
	}

	/**
	 * Reads a data block from the DST file and decompresses the content if necessary.
	 *
	 * @param blockPosition The position of the data block in the DST file.
	 * @return The signal values decoded from the data block.
	 * @throws IOException If an I/O error occurs.
	 */
	private String[] readBlock(int blockPosition) throws IOException {
		dstBuffer.position(blockPosition);

		dstBuffer.getLong(); // blockLength
		dstBuffer.getLong(); //startTime
		dstBuffer.getLong(); //endTime
		dstBuffer.getLong(); //total bytes

		// Read sizes and values from the buffer
		int stringSize = DVTVCDUtilsCommon.readVarint(dstBuffer); // inflatedStringSize
		int deflatedSize = DVTVCDUtilsCommon.readVarint(dstBuffer); // deflatedStringSize
		int valueCount = DVTVCDUtilsCommon.readVarint(dstBuffer); // valueCount

		byte[] strings = new byte[deflatedSize];
		dstBuffer.get(strings);

		if (deflatedSize != stringSize) {
			strings = DVTVCDUtilsCommon.inflateBytes(strings, stringSize);
		}

		String[] values = DVTVCDUtilsCommon.readStrings(valueCount, strings);
		byte[] changeIndexes;
		byte[] compressedChangeIndexes;

		changeIndexes = DVTVCDUtilsCommon.readCompressedBlock(dstBuffer);

		compressedChangeIndexes = new byte[(int) dstBuffer.getLong()];
		dstBuffer.get(compressedChangeIndexes);
		decodeChanges(changeIndexes, compressedChangeIndexes, values);
		return values;
	}

	/**
	 * Appends the VCD data that follows the last converted position to an existing DST file.
	 * Converts the whole VCD file if the DST hierarchy is incomplete.
	 *
	 * @param completionStatus The IProgressMonitor object to track the completion status of the conversion process.
	 * @throws IOException If an I/O error occurs.
	 */
	public void convertDst(IProgressMonitor completionStatus) throws IOException {
		if (!readHeader() || dstBuffer == null) {
			convertVcd(completionStatus);
			return;
		}

		// The appended data continues from the values saved in the last block, not from an all-'x'
		// state.
		currentValues = readBlock((int) findLastBlockOffset());
		boolean dataPresent = false;
		try (FileChannel blocksChannel = FileChannel.open(Paths.get(dstFilePath), StandardOpenOption.WRITE)) {
			int blockCount = 1;
			blocksChannel.position(blocksChannel.size());

			ByteBuffer writeBuffer = ByteBuffer.allocateDirect(33554432);
			int valuesSize = symbolIds.size();
			String[] initialValues = currentValues.clone();

			for (int i = 0; i < valuesSize; i++) {
				valueStreams.put(i, new ByteArrayOutputStream());
			}

			RandomAccessFile raf = null;
			BufferedReader reader = null;
			lastTimestamp = startTime;
			boolean firstValueRead = true;
			//Open RandomAccessFile in read-only mode
			try {
				File vcdFile = new File(vcdFilePath);
				raf = new RandomAccessFile(vcdFile, "r");
				// Resumes the VCD read at the byte offset saved in the footer. The offset counts
				// characters plus LINE_SEPARATOR_LENGTH, so it only matches byte positions for
				// single-byte text with that separator length.
				raf.seek(vcdFileOffset);
				FileDescriptor reference = raf.getFD();
				//Open the new Bufferedreader at the current position
				reader = new BufferedReader(
						new InputStreamReader(new BufferedInputStream(new FileInputStream(reference))));

				String line;
				String trimmedLine = "";
				int lineLength = 0;

				// Process each line in the VCD file
				while ((line = reader.readLine()) != null) {
					lineLength = line.length();
					vcdFileOffset += line.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;
					trimmedLine = line.trim();

					if (trimmedLine.isEmpty()) {
						continue;
					}

					if (trimmedLine.startsWith("#")) {
						long rawTime = Long.parseLong(trimmedLine.length() > 1 ? trimmedLine.substring(1) : "-1");

						// A timestamp lower than the last one ends the append. The first timestamp
						// seen replaces startTime, so the new block starts there with delta 0.
						if (rawTime >= lastTimestamp) {
							if (firstValueRead) {
								firstTimestamp = rawTime;
								startTime = rawTime;
								lastTimestamp = rawTime;
								firstValueRead = false;
							}

							timeDelta = rawTime - lastTimestamp;
							writeVarLong(timeDeltaStream, timeDelta);
							lastTimestamp = rawTime;

							blockTimeCount++;
							endTime = rawTime;

							if (blockTimeCount >= 100000 || changeCount >= 1000000) {
								flushBlock(blocksChannel, writeBuffer);
								DVTLogger.INSTANCE.logDebug("[VCD REFRESH] Wrote block "
										+ blockCount++
										+ " ||  Start Time: "
										+ startTime
										+ " End Time: "
										+ endTime);
								currentValues = initialValues.clone();
								startNewBlock(valuesSize, rawTime);
							}
							continue;
						}
						break;
					} else {
						if (trimmedLine.startsWith("$comment")) {
							if (!trimmedLine.contains("$end")) {
								skipComment(reader);
							}
							continue;
						}
						// Value changes before any new timestamp are attributed to the saved start
						// time as time point 1.
						if (firstValueRead) {
							firstValueRead = false;
							timeDelta = 0;

							blockTimeCount = 1;
							endTime = startTime;
							writeVarLong(timeDeltaStream, timeDelta);
						}

						changeCount = processValueChange(initialValues, blockTimeCount, trimmedLine, changeCount);

						if (dataPresent == false && changeCount > 0) {
							dataPresent = true;
						}
						if (changeCount == -1) {
							break;
						}
					}
				}

				// Rewinds over the last line read, which either stopped the loop or was counted at
				// end of input, so the next append re-reads it.
				vcdFileOffset -= lineLength + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;

				// A final block is written only if at least one value actually changed, so an
				// append with only new timestamps adds no block.
				if (blockTimeCount != 0 && !firstValueRead && dataPresent) {
					flushBlock(blocksChannel, writeBuffer);
					String messageFormat = "[VCD CONVERSION] Wrote FINAL block %d ||  Start Time: %d End Time: %d";
					DVTLogger.INSTANCE.logDebug(String.format(messageFormat, blockCount++, startTime, endTime));
				}

				if (!firstValueRead) {
					// Updates endTime, totalBytes and vcdFileOffset in place at metadataOffset.
					// This leaves the channel positioned there.
					writeBlockFooter(blocksChannel, metadataOffset);
				}

			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} finally {
					if (raf != null) {
						raf.close();
					}
				}
			}
		}
	}

	/**
	 * Converts the VCD input into a new DST file. Supports cancellation.
	 *
	 * @param monitor The IProgressMonitor object used to report progress and handle cancellation.
	 * @throws IOException If an I/O error occurs during the conversion process.
	 */
	public void convertVcd(IProgressMonitor monitor) throws IOException {
		monitor.beginTask("Conversion", IProgressMonitor.UNKNOWN);
		// TRUNCATE_EXISTING discards any earlier DST file, so a full conversion always starts from
		// an empty file.
		try (FileChannel fileChannel = FileChannel.open(Paths.get(dstFilePath), StandardOpenOption.CREATE,
				StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {

			long headerOffset = writeDstHeader(fileChannel); // Save the offset where we can update the metadata later on

			// Start the file reader
			// Reads from the provided input stream if one was given
			try (BufferedReader reader = new BufferedReader(vcdInputStream != null ? new InputStreamReader(vcdInputStream) : new FileReader(vcdFilePath), 33554432)) {
				// Step 1: Extract hierarchy writes first block id signals to file ==========
				monitor.setTaskName("Analyzing the hierarchy...");
				writeHierarchy(reader, fileChannel, monitor);

				//Stop job if incomplete hierarchy or if canceled
				if (hierarchyIncomplete || monitor.isCanceled()) {
					writeMetadata(fileChannel, headerOffset, false);
					return;
				}
				// Execute hierarchy ready callback
				if (hierarchyCallback != null) {
					hierarchyCallback.run();
				}
				// Step 2 : Initialize ==========
				ByteBuffer writeBuffer = ByteBuffer.allocateDirect(33554432);
				int valuesSize = symbolIds.size();
				currentValues = createInitialValues();
				// initialValues is a separate copy. processValueChange updates it, and each new
				// block restarts currentValues from it, so every block stores the values in effect
				// at its start.
				String[] initialValues = currentValues.clone();
				String line;
				int blockCount = 1;

				for (int i = 0; i < valuesSize; i++) {
					valueStreams.put(i, new ByteArrayOutputStream());
				}

				// Step 3 : Extract values loop ==========
				monitor.setTaskName("Analyzing initial values...");
				initialValues = readInitialValues(initialValues, reader, monitor);

				if (monitor.isCanceled()) {
					return;
				}
				// The symbol width section must come before any data block; findLastBlockOffset
				// skips it by its tag 3.
				writeTimeIndex(fileChannel);
				String trimmedLine = "";
				int checkpointCount = 0;
				int recordCount = 0;
				int lineLength = 0;

				// Process each line in the VCD file
				while ((line = reader.readLine()) != null) {
					lineLength = line.length();
					vcdFileOffset += line.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;
					trimmedLine = line.trim();

					if (trimmedLine.isEmpty()) {
						continue;
					}

					if (trimmedLine.startsWith("#")) {
						long rawTime = Long.parseLong(trimmedLine.length() > 1 ? trimmedLine.substring(1) : "-1");
						monitor.setTaskName("Analyzing timestamp: " + (rawTime * timescaleMagnitude) + " " + timescaleUnit + "...");

						if (rawTime >= lastTimestamp) {
							recordCount++;
							// Remember the timestamp reached after 100 time steps
							if (recordCount == 100) {
								checkpointTime = lastTimestamp;
							}

							timeDelta = rawTime - lastTimestamp;
							writeVarLong(timeDeltaStream, timeDelta);
							lastTimestamp = rawTime;

							blockTimeCount++;
							endTime = rawTime;

							//If user decided to stop the job
							if (monitor.isCanceled()) {
								return;
							}

							// A block is closed after 100000 time points or 1000000 value changes,
							// whichever comes first. This bounds the per-block streams and the 32
							// MB write buffer.
							if (blockTimeCount >= 100000 || changeCount >= 1000000) {
								flushBlock(fileChannel, writeBuffer);
								DVTLogger.INSTANCE.logDebug("[VCD CONVERSION] Wrote block " + blockCount++ + " ||  Start Time: " + startTime
										+ " End Time: " + endTime);
								currentValues = initialValues.clone();
								startNewBlock(valuesSize, rawTime);

								// Write metadata at certain intervals
								if (periodicCallback != null) {
									if (checkpointCount < 20) { // Skip until enough blocks were written
										checkpointCount++;
										continue;
									}
									writeMetadata(fileChannel, headerOffset, true);
									periodicCallback.run();
									checkpointCount = 0;
								}
							}
						} else {
							// A decreasing timestamp ends the conversion; everything after it is
							// ignored.
							break;
						}
					} else {
						if (trimmedLine.startsWith("$comment")) {
							if (!trimmedLine.contains("$end")) {
								skipComment(reader);
							}
							continue;
						}
						changeCount = processValueChange(initialValues, blockTimeCount, trimmedLine, changeCount);
						if (changeCount == -1) {
							break;
						}
					}
				}

				// Like in convertDst, the saved offset points at the last line read, so a later
				// append re-reads it.
				vcdFileOffset -= lineLength + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;

				// If the checkpoint was not reached
				if (checkpointTime == 0) {
					checkpointTime = lastTimestamp;
				}
				if (blockTimeCount != 0) {
					flushBlock(fileChannel, writeBuffer);
					DVTLogger.INSTANCE.logDebug("[VCD CONVERSION] Wrote FINAL block " + blockCount++ + " ||  Start Time: " + startTime + " End Time: "
							+ endTime);
				}
				writeMetadata(fileChannel, headerOffset, false);
			} catch (IOException e) {
				DVTLogger.INSTANCE.logError(e);
				throw e;
			}
		}
	}

	/**
	 * Skips the content of a VCD comment.
	 *
	 * @param reader The BufferedReader containing the VCD file content.
	 * @throws IOException If an I/O error occurs.
	 */
	private void skipComment(BufferedReader reader) throws IOException {
		// Used for skipping over the contents of a VCD comment field.
		String line;
		while ((line = reader.readLine()) != null) {
			vcdFileOffset += line.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;
			if (line.contains("$end")) {
				break;
			}
		}
	}

	/**
	 * Reads the initial values from a VCD file using the provided BufferedReader and IProgressMonitor.
	 *
	 * @param initialValues The current values of the waveform.
	 * @param reader        The BufferedReader for reading the VCD file.
	 * @param monitor       The IProgressMonitor for monitoring the progress.
	 * @return initialValues - The initial values of the waveform.
	 * @throws IOException If an I/O error occurs.
	 */
	private String[] readInitialValues(String[] initialValues, BufferedReader reader, IProgressMonitor monitor)
			throws IOException {
		String valueLine;
		boolean hasDumpVars = false;
		boolean foundStartTime = false; // without dumpvars

		// Skip any initial lines
		while ((valueLine = reader.readLine()) != null) {
			vcdFileOffset += valueLine.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;

			if (valueLine.isEmpty()) {
				continue;
			}

			valueLine = valueLine.trim();
			if (valueLine.startsWith("$comment") && !valueLine.contains("$end")) {
				skipComment(reader);
				continue;
			}

			// If we find a time value, set the start time and mark that we've found it
			if (valueLine.startsWith("#")) {
				setStartTime(valueLine);
				foundStartTime = true;
				break;
			}
			else if (valueLine.startsWith("$dumpvars")) {
				// A cancelled $dumpvars read returns the all-'x' values unchanged.
				if (!readValueChanges(reader, monitor)) {
					return initialValues;
				}
				initialValues = currentValues.clone();
				// When $dumpvars comes before any timestamp, the start time is taken to be 0.
				setStartTime("#0");
				hasDumpVars = true;
				break;
			}
		}

		// If we haven't found a start time yet, continue with other checks
		if (!foundStartTime) {
			while ((valueLine = reader.readLine()) != null) {
				vcdFileOffset += valueLine.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;

				if (valueLine.isEmpty()) {
					continue;
				}

				valueLine = valueLine.trim();
				if (valueLine.startsWith("$comment") && !valueLine.contains("$end")) {
					skipComment(reader);
					continue;
				}

				// If we find a time value, process it and break
				if (valueLine.startsWith("#")) {
					initialValues = processTimestamp(valueLine);
					break;
				}
			}
		}

		// If we haven't found DUMPVARS yet, continue with that check
		if (!hasDumpVars) {
			while ((valueLine = reader.readLine()) != null) {
				vcdFileOffset += valueLine.length() + DVTVCDUtilsCommon.LINE_SEPARATOR_LENGTH;

				if (valueLine.isEmpty()) {
					continue;
				}

				valueLine = valueLine.trim();
				if (valueLine.startsWith("$comment") && !valueLine.contains("$end")) {
					skipComment(reader);
					continue;
				}
				else if (valueLine.startsWith("$dumpvars")) {
					readValueChanges(reader, monitor);
					initialValues = currentValues.clone();
					break;
				}

				// Only one line after the first timestamp is handled here; the loop always breaks
				// after it, and the main loop reads the rest.
				if (valueLine.startsWith("#")) {
					initialValues = processTimestamp(valueLine);
				} else {
					changeCount = processValueChange(initialValues, blockTimeCount, valueLine, changeCount);
				}
				break;
			}
		}

		return initialValues;
	}

	/**
	 * Records a new timestamp and returns a copy of the current values.
	 *
	 * @param timestamp The timestamp line, starting with '#'.
	 * @return initialValues
	 * @throws IOException
	 */
	private String[] processTimestamp(String timestamp) throws IOException {
		String[] initialValues = currentValues.clone();
		long rawTime = Long.parseLong(timestamp.substring(1));
		timeDelta = rawTime - lastTimestamp;
		writeVarLong(timeDeltaStream, timeDelta);
		lastTimestamp = rawTime;
		blockTimeCount++;
		endTime = rawTime;
		return initialValues;
	}

	/**
	 * Sets the first timestamp of the conversion and starts the time delta stream.
	 *
	 * @param timestamp The timestamp line, starting with '#'.
	 * @throws IOException If an I/O error occurs.
	 */
	private void setStartTime(String timestamp) throws IOException {
		startTime = Long.parseLong(timestamp.substring(1));
		lastTimestamp = startTime;
		timeDelta = 0;
		writeVarLong(timeDeltaStream, timeDelta);
		blockTimeCount = 1;
		firstTimestamp = startTime;
	}

	/**
	 * Writes metadata to a FileChannel based on the provided checkpoint and change flag.
	 *
	 * @param fileChannel The FileChannel where the metadata will be written.
	 * @param headerOffset   The position where the metadata will be written.
	 * @param resetPosition      If true, restores the channel position saved before writing
	 *
	 * @throws IOException If an I/O error occurs.
	 */
	private void writeMetadata(FileChannel fileChannel, long headerOffset, boolean resetPosition) throws IOException {
		// 40 extra bytes hold the five longs written after the metadata items.
		ByteBuffer metadataBuffer = ByteBuffer.allocateDirect(DSTMetadataItem.getAllMetadataSize() + 40);
		writeMetadataItems(metadataBuffer);

		// Write the first timestamp, checkpoint, end time, total bytes, and VCD file offset
		metadataBuffer.putLong(firstTimestamp);
		metadataBuffer.putLong(checkpointTime);
		metadataBuffer.putLong(endTime);
		metadataBuffer.putLong(totalBytes);
		metadataBuffer.putLong(vcdFileOffset);

		// Prepare the buffer for writing and save the current position
		metadataBuffer.flip();
		long currentPosition = fileChannel.position();

		// Set the channel position to the given position and write the metadata
		fileChannel.position(headerOffset);
		writeBuffer(fileChannel, metadataBuffer);

		// If reset position flag is set, restore the position
		if (resetPosition) {
			fileChannel.position(currentPosition);
		}
	}

	private void writeBlockFooter(FileChannel fileChannel, long headerOffset) throws IOException {
		// Writes the same three trailing longs as writeMetadata, skipping firstTimestamp and
		// checkpointTime; headerOffset here must point at endTime.
		ByteBuffer buffer = ByteBuffer.allocateDirect(24);

		buffer.putLong(endTime);
		buffer.putLong(totalBytes);
		buffer.putLong(vcdFileOffset);

		buffer.flip();
		fileChannel.position(headerOffset);
		writeBuffer(fileChannel, buffer);
	}

	private void writeBuffer(FileChannel fileChannel, ByteBuffer writeBuffer) throws IOException {
		// All writes to one DST file synchronize on the shared per-path lock taken in readHeader.
		synchronized (DVTVCDUtilsCommon.jobCache.computeIfAbsent(dstFilePath, k -> new Object())) {
			fileChannel.write(writeBuffer);
		}
	}

	/**
	 * Flushes the block data to a FileChannel using a provided ByteBuffer.
	 *
	 * @param fileChannel The FileChannel to write the block data.
	 * @param writeBuffer The ByteBuffer containing the block data.
	 * @throws IOException If an I/O error occurs.
	 */
	private void flushBlock(FileChannel fileChannel, ByteBuffer writeBuffer) throws IOException {
		writeBuffer.clear();

		// Snapshots the current block state; the caller must run startNewBlock afterwards, or the
		// next block repeats this block's streams.
		long startTime = this.startTime;
		long endTime = this.endTime;
		int blockTimeCount = this.blockTimeCount;
		String[] initialValues = currentValues;
		long bytesWritten = writeBlockData(writeBuffer, startTime, endTime, blockTimeCount, initialValues);

		totalBytes += bytesWritten;

		writeBuffer.flip();
		writeBuffer(fileChannel, writeBuffer);
	}

	/**
	 * Starts a new block of time with the given values.
	 *
	 * @param blockSymbolCount The number of value streams to reset.
	 * @param startTime  The start time of the new block.
	 * @throws IOException If an I/O error occurs.
	 */
	private void startNewBlock(int blockSymbolCount, long startTime) throws IOException {
		this.startTime = startTime;
		changeCount = 0;

		for (int i = 0; i < blockSymbolCount; i++) {
			valueStreams.get(i).reset();
		}

		timeDeltaStream.reset();
		this.timeDelta = 0;
		// Every block's delta stream starts with a 0 for its first time point, matching
		// blockTimeCount = 1.
		writeVarLong(timeDeltaStream, timeDelta);
		blockTimeCount = 1;
	}

	/**
	 * Processes a value change line, updates the corresponding value in the given array,
	 * and writes the value change to the appropriate `valueStreams` entry.
	 *
	 * @param initialValues   An array of current values for each signal ID.
	 * @param blockPoint      The block point for the current time delta.
	 * @param valueLine       The line containing the value change.
	 * @param changeCount     Change count per block
	 * @return The updated change count, or -1 if the line could not be processed.
	 */
	private int processValueChange(String[] initialValues, int blockPoint, String valueLine, int changeCount) {
		// Any failure, such as a missing id after a 'b' or 'r' value or an empty line, returns -1,
		// which the callers treat as the end of input.
		try {
			char firstChar = Character.toLowerCase(valueLine.charAt(0));
			String value;
			String signalId;
			Integer groupIndex;
			OutputStream outputStream;

			// Vector and real changes take the form "<b|r><value> <id>"; everything else is a
			// one-character scalar followed by the id.
			if (firstChar == 'b' || firstChar == 'r') { //For vectors and reals
				String[] splitLine = valueLine.split(" ");
				value = splitLine[0].substring(1);
				signalId = splitLine[1];
				groupIndex = symbolIndex.get(signalId);

				if (groupIndex != null) {
					initialValues[groupIndex] = value;
					outputStream = valueStreams.get(groupIndex);
					// Each change is stored as the block-local time point, which is 1-based,
					// followed by the value as a null-terminated string.
					writeVarLong(outputStream, (long) blockPoint);
					writeString(outputStream, value);
					changeCount++;
					return changeCount;
				}
			} else { // Scalar values
				value = Character.toString(firstChar);
				signalId = valueLine.substring(1);
				groupIndex = symbolIndex.get(signalId);

				if (groupIndex != null) {
					initialValues[groupIndex] = value;
					outputStream = valueStreams.get(groupIndex);
					writeVarLong(outputStream, (long) blockPoint);
					writeString(outputStream, value);
					changeCount++;
					return changeCount;
				}
			}

			// Group is null
			if ("$dumpoff".equals(valueLine) || "$dumpon".equals(valueLine) || "$dumpvars".equals(valueLine) || "$end".equals(valueLine)
					|| valueLine.startsWith("$dumpall")) {
				// Ignore these lines as they don't contain changes
				return changeCount;
			} else {
				DVTLogger.INSTANCE.logError("[VCD CONVERSION] : UNKNOWN SYMBOL FOUND: " + signalId + "\n");
				throw new Exception("Symbol not found!");
			}

		}  catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Writes all metadata items to the provided ByteBuffer.
	 *
	 * @param bufferToWrite The ByteBuffer to write metadata items to.
	 */
	private void writeMetadataItems(ByteBuffer bufferToWrite) {
		for (DSTMetadataItem item : DSTMetadataItem.values()) {
			Object value = metadata.getOrDefault(item, null);

			switch (item.dimension) {
				// For byte dimension, if value is a Byte, put it into the buffer; otherwise, put 0
				case 1:
					byte byteValue;
					if (value instanceof Byte && (byteValue = ((Byte) value).byteValue()) == ((Byte) value).byteValue()) {
						bufferToWrite.put(byteValue);
					} else {
						bufferToWrite.put((byte) 0);
					}
					break;

					// For int dimension, if value is an Integer, put it into the buffer; otherwise, put 0
				case 4:
					int intValue;
					if (value instanceof Integer && (intValue = ((Integer) value).intValue()) == ((Integer) value).intValue()) {
						bufferToWrite.putInt(intValue);
					} else {
						bufferToWrite.putInt(0);
					}
					break;

					// For long dimension, if value is a Long, put it into the buffer; otherwise, put 0
				case 8:
					long longValue;
					if (value instanceof Long && (longValue = ((Long) value).longValue()) == ((Long) value).longValue()) {
						bufferToWrite.putLong(longValue);
					} else {
						bufferToWrite.putLong(0);
					}
					break;

					// For large string dimension, if value is a String, put it into the buffer; otherwise, fill with 0
				case 4096:
					String stringValue;
					if (value instanceof String && (stringValue = ((String) value)).equals((String) value)) {
						// Strings are written in the platform charset and are not truncated. A
						// string over 4096 bytes overruns the fixed slot and shifts every
						// following field.
						byte[] stringBytes = stringValue.getBytes();
						bufferToWrite.put(stringBytes);

						if (stringBytes.length < 4096) {
							bufferToWrite.put(new byte[4096 - stringBytes.length]);
						}
					} else {
						bufferToWrite.put(new byte[4096]);
					}
					break;
			}
		}
	}

	/**
	 * Writes the DST header and extra info to the provided FileChannel.
	 *
	 * @param fileChannel The FileChannel to write the header and extra info.
	 * @return The (corresponding) extra info offset
	 * @throws IOException If an I/O error occurs.
	 */
	private long writeDstHeader(FileChannel fileChannel) throws IOException {
		// 5120 bytes must hold the 9-byte prefix, the 100-byte date field, the metadata and five
		// longs. This assumes getAllMetadataSize stays under about 4970 bytes.
		ByteBuffer buffer = ByteBuffer.allocateDirect(5120);

		// Write the signature
		buffer.put("DST\0".getBytes());

		// Write two zero bytes
		buffer.put((byte) 0);
		buffer.put((byte) 0);

		// Remember the time scale exponent and magnitude position (updated as soon hierarchy is ready)
		headerOffset = buffer.position();
		buffer.put((byte) 0);
		buffer.putInt(0);

		// Write some empty space for the date
		buffer.put(new byte[100]);

		// Write the metadata size after initialization
		int metadataSize = DSTMetadataItem.getAllMetadataSize();
		buffer.putInt(metadataSize);

		// Allocate space for metadata (0)
		long offsetToWrite = buffer.position();
		buffer.put(new byte[metadataSize]);

		// Allocate space for other properties (0)
		buffer.putLong(0);
		buffer.putLong(0);
		buffer.putLong(0);
		buffer.putLong(0);
		buffer.putLong(0);

		// Flip the buffer and write it to the file channel
		buffer.flip();
		writeBuffer(fileChannel, buffer);

		// Return the (corresponding) extra info offset
		return offsetToWrite;
	}

	/**
	 * Writes the section holding the widths of all symbols to the provided FileChannel.
	 *
	 * @param fileChannel The FileChannel to write the section to.
	 * @return Always 0.
	 */
	private long writeTimeIndex(FileChannel fileChannel) {
		ByteBuffer writeBuffer = ByteBuffer.allocateDirect(33554432);
		int listSize = symbolIds.size();

		writeBuffer.put((byte) 3);
		writeBuffer.putInt(listSize);

		ByteArrayOutputStream widthByteArrayOutputStream = new ByteArrayOutputStream(listSize);

		try {
			for (int i = 0; i < listSize; i++) {
				widthByteArrayOutputStream.write(ByteBuffer.allocate(4).putInt(symbolWidths.get(i).intValue()).array());
			}

			byte[] symbolWidthsArray = widthByteArrayOutputStream.toByteArray();
			byte[] compressedSymbolWidths = compress(symbolWidthsArray);

			writeBuffer.putLong(symbolWidthsArray.length);
			writeBuffer.putLong(compressedSymbolWidths.length);
			writeBuffer.put(compressedSymbolWidths);

			writeBuffer.flip();
			writeBuffer(fileChannel, writeBuffer);

			return 0;

		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return 0;
	}

	/**
	 * Writes the block data to the provided ByteBuffer.
	 *
	 * @param writeBuffer            The ByteBuffer to write the block data.
	 * @param startTime              The start time of the block.
	 * @param endTime                The end time of the block.
	 * @param blockPoint             The block point index (number of timestamp cycles).
	 * @param previousValues         The signal values stored with the block.
	 * @return The total uncompressed size of the block content.
	 */
	private long writeBlockData(ByteBuffer writeBuffer, long startTime, long endTime, int blockPoint,
			String[] previousValues) throws IOException {
		// A block with no timestamps writes nothing and adds 0 to totalBytes.
		if (blockPoint == 0) {
			return 0;
		}

		int size;
		writeBuffer.put((byte) 1);
		// The length and total-byte fields are reserved as zeros and filled in after the body is
		// built, because both depend on the compressed sizes.
		int blockLengthPos = writeBuffer.position();
		writeBuffer.putLong(0); //Placeholder for block length
		writeBuffer.putLong(startTime);
		writeBuffer.putLong(endTime); 
		int totalBytesPos = writeBuffer.position();
		writeBuffer.putLong(0); //Placeholder for block total bytes

		int valuesSize = symbolIds.size();

		ByteArrayOutputStream stringByteArrayOutputStream = new ByteArrayOutputStream(valuesSize);

		for (int i = 0; i < valuesSize; i++) {
			writeString(stringByteArrayOutputStream, previousValues[i]);
		}

		byte[] stringByteArray = stringByteArrayOutputStream.toByteArray();
		byte[] zippedStringByteArray = compress(stringByteArray);

		//STRING TAG SIZES
		putVarLong(writeBuffer, stringByteArray.length);
		putVarLong(writeBuffer, zippedStringByteArray.length);
		putVarLong(writeBuffer, valuesSize);
		writeBuffer.put(zippedStringByteArray);

		ByteArrayOutputStream changeIndexesByteStream = new ByteArrayOutputStream();
		ByteArrayOutputStream compressedChangeIndexes = new ByteArrayOutputStream();

		Map<String, Integer> uniqueValues = new HashMap<>();
		int[] indexMapping = new int[valuesSize];

		dedupeValues(valuesSize, changeIndexesByteStream, uniqueValues, indexMapping);
		writeChangeIndex(indexMapping, compressedChangeIndexes);

		byte[] changeIndexesByteArray = changeIndexesByteStream.toByteArray();
		byte[] compressedChangeIndexesByteArray = compressedChangeIndexes.toByteArray();
		byte[] timeDeltaByteArray = timeDeltaStream.toByteArray();
		byte[] zippedTimeDeltaByteArray = compress(timeDeltaByteArray);
		byte[] zippedChangeIndexesByteArray = compress(changeIndexesByteArray);

		//CHANGE TAG SIZES
		putVarLong(writeBuffer, uniqueValues.size());
		writeBuffer.put((byte) 0);

		writeBuffer.putLong(changeIndexesByteArray.length);
		writeBuffer.putLong(zippedChangeIndexesByteArray.length);
		writeBuffer.put(zippedChangeIndexesByteArray);

		writeBuffer.putLong(compressedChangeIndexesByteArray.length);
		writeBuffer.put(compressedChangeIndexesByteArray);

		//TIME TAG SIZES
		writeBuffer.putLong(timeDeltaByteArray.length);
		writeBuffer.putLong(zippedTimeDeltaByteArray.length);
		writeBuffer.putLong(blockPoint);
		writeBuffer.put(zippedTimeDeltaByteArray);

		//Calculate total block size
		long totalBytes = (long) stringByteArray.length
				+ changeIndexesByteArray.length
				+ compressedChangeIndexesByteArray.length
				+ timeDeltaByteArray.length;

		// Save current position to update totalBytes later
		size = writeBuffer.position();

		// The length counts everything after the 8-byte length field itself. findLastBlockOffset
		// skips a block as its position plus length plus 8, which relies on this.
		long blockLength = size - blockLengthPos - 8;

		// Overwrite the reserved space for block length
		writeBuffer.position(blockLengthPos);
		writeBuffer.putLong(blockLength);

		// Overwrite the reserved space for total bytes
		writeBuffer.position(totalBytesPos);
		writeBuffer.putLong(totalBytes);

		// restore position for next write
		writeBuffer.position(size);
		return totalBytes;
	}

	/**
	 * Writes a changed indexes to the provided OutputStream.
	 *
	 * @param changeIndexes The array of the changed indexes mapping.
	 * @param outputStream The OutputStream to write the changed indexes.
	 * @throws IOException If an I/O error occurs.
	 */
	private void writeChangeIndex(int[] changeIndexes, OutputStream outputStream) throws IOException {
		// Each entry becomes one zig-zag varint. An even code (n << 1) stands for a run of n
		// unchanged symbols, emitted once at the end of the run. An odd positive code carries the
		// offset of a new unique stream relative to the previous new one. A negative index repeats
		// an earlier stream, and a bare 1 means "same as the last repeat".
		int staticChanges = 0;
		int previousPosValue = 0;
		int previousNegValue = 0;

		for (int i = 0; i < changeIndexes.length; i++) {
			int currentPosition = changeIndexes[i];

			// Zeros are only counted until the next entry is non-zero or the array ends, so a run
			// like 0,0,0 is emitted as the single code 6.
			if (currentPosition == 0) {
				staticChanges++;
				if (i != changeIndexes.length - 1 && changeIndexes[i + 1] == 0) {
					continue;
				}
				writeVarint(outputStream, (staticChanges << 1));
				staticChanges = 0;

			} else if (currentPosition > 0) {

				// Positive positions are stored as the distance from the previous positive one.
				// decodeChanges rebuilds them by accumulating stringOffset, so the order of
				// entries must not change.
				int offset = currentPosition - previousPosValue;
				previousPosValue = currentPosition;
				int offsetToWrite = (offset << 1) | 1;
				writeVarint(outputStream, offsetToWrite);

			} else {
				int offsetToWrite = 1;

				// Only a new negative index is written in full. Consecutive references to the same
				// earlier stream collapse to the code 1, which the reader turns back into the
				// remembered position.
				if (currentPosition != previousNegValue) {
					previousNegValue = currentPosition;
					offsetToWrite = (currentPosition << 1) | 1;
				}

				writeVarint(outputStream, offsetToWrite);
			}
		}
	}

	/**
	 * Assigns unique identifiers to deduplicated value streams and writes them to the provided ByteArrayOutputStream.
	 *
	 * @param arraySize          The number of value streams to process.
	 * @param outputStream       The ByteArrayOutputStream to which unique values will be written.
	 * @param uniqueValuesMap    A map to store unique values and their corresponding indexes.
	 * @param changeIndexMapping An array to store the mapping of original indexes to unique identifiers.
	 * @throws IOException       If an I/O error occurs.
	 */
	private void dedupeValues(int arraySize, ByteArrayOutputStream outputStream, Map<String, Integer> uniqueValuesMap,
			int[] changeIndexMapping) throws IOException {
		// A stream with no bytes maps to 0, meaning no change in this block. A first-seen stream
		// maps to its 1-based byte offset in outputStream. A repeated stream maps to -(index of
		// its first symbol) - 1, so both the first symbol and the offset can be recovered.
		for (int i = 0; i < arraySize; i++) {
			byte[] byteArray = valueStreams.get(i).toByteArray();
			String hashValue;
			int uniqueId;

			if (byteArray.length <= 0) {
				uniqueId = 0;
				changeIndexMapping[i] = uniqueId;
				continue;
			}

			// Streams are grouped by their full content, so only identical streams share an entry.
			hashValue = new String(byteArray, StandardCharsets.ISO_8859_1);

			if (uniqueValuesMap.containsKey(hashValue)) {
				uniqueId = -uniqueValuesMap.get(hashValue) - 1;
				changeIndexMapping[i] = uniqueId;
			} else {
				// The offset is taken before this entry's length prefix is written, plus one, so
				// it can never be 0. With an empty output the first stream gets 1.
				uniqueId = outputStream.size() + 1;
				uniqueValuesMap.put(hashValue, i);
				changeIndexMapping[i] = uniqueId;

				writeVarLong(outputStream, (long) byteArray.length);
				outputStream.write(byteArray);
			}
		}
	}

	/**
	 * Writes an integer in a variable-length encoding format to the provided OutputStream.
	 *
	 * @param byteBuffer The OutputStream to write the encoded value.
	 * @param value      The integer value to encode.
	 */
	private void writeVarint(OutputStream byteBuffer, int value) throws IOException {
		// Zig-zag encodes the value before writing, so the group index -1 written by writeVar
		// becomes 1 and small negatives stay one byte; readers must use the signed decoder for
		// these fields.
		value = (value << 1) ^ (value >> 31);

		while (value >= 0x80) {
			byteBuffer.write((byte) ((value & 0x7F) | 0x80));
			value >>>= 7;
		}

		byteBuffer.write((byte) value);
	}
	/**
	 * Writes an integer in a variable-length encoding format to the provided ByteBuffer.
	 *
	 * @param byteBuffer The ByteBuffer to write the encoded value.
	 * @param value      The integer value to encode.
	 */
	private void putVarint(ByteBuffer byteBuffer, int value) {
		// Same zig-zag scheme as writeVarint: (v << 1) ^ (v >> 31) maps 0, -1, 1, -2 to 0, 1, 2, 3
		// before the 7-bit groups are emitted.
		value = (value << 1) ^ (value >> 31);

		while (value >= 0x80) {
			byteBuffer.put((byte) ((value & 0x7F) | 0x80));
			value >>>= 7;
		}

		byteBuffer.put((byte) value);
	}

	/**
	 * Puts a long value into the given ByteBuffer as a variable-length encoded sequence of bytes.
	 *
	 * @param buffer The ByteBuffer to put the variable-length long into.
	 * @param value  The long value to be encoded and put into the buffer.
	 */
	private void putVarLong(ByteBuffer buffer, long value) {
		// Unsigned 7-bit groups, low bits first, with the high bit set on every byte except the
		// last. For example, 300 is written as 0xAC 0x02. A negative value skips the loop and
		// writes only its lowest byte.
		while (value >= 0x80) {
			buffer.put((byte) ((value & 0x7F) | 0x80));
			value >>= 7;
		}
		buffer.put((byte) value);
	}

	/**
	 * Writes a variable-length long to the OutputStream using ULEB128 encoding.
	 *
	 * @param stream The OutputStream to write the variable-length long to.
	 * @param value  The long value to be written.
	 */
	private void writeVarLong(OutputStream stream, long value) throws IOException {
		// Same layout as putVarLong but written to a stream. Time deltas and block points passed
		// here are expected to be non-negative.
		while (value >= 0x80) {
			stream.write((byte) ((value & 0x7F) | 0x80));
			value >>= 7;
		}
		stream.write((int) value);
	}

	/**
	 * Put a null-terminated string into the given ByteBuffer.
	 *
	 * @param buffer The ByteBuffer to put the string into.
	 * @param string The string to be put into the buffer.
	 */
	private void putString(ByteBuffer buffer, String string) {
		byte[] bytes = string.getBytes();
		buffer.put(bytes);
		buffer.put((byte) 0);
	}

	/**
	 * Writes a null-terminated string to the given OutputStream.
	 *
	 * @param stream The OutputStream to write the string to.
	 * @param string The string to be written.
	 * @throws IOException If an I/O error occurs while writing the string.
	 */
	private void writeString(OutputStream stream, String string) throws IOException {
		byte[] bytes = string.getBytes();
		stream.write(bytes);
		stream.write(0);
	}

	/**
	 * Compresses a byte array using the Deflater algorithm.
	 *
	 * @param data The input byte array to compress.
	 * @return The compressed byte array or the original input if the compressed array is larger.
	 * @throws IOException If an I/O error occurs during compression.
	 */
	private byte[] compress(byte[] data) throws IOException {
		// Inputs under 100 bytes are stored raw. A result that is not smaller is also discarded,
		// so readers tell the two cases apart by comparing the stored raw and stored sizes.
		if (data.length < 100) {
			return data;
		}

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
		// Uses raw deflate (nowrap = true), with no zlib header or checksum; the inflate side has
		// to match that.
		Deflater deflater = new Deflater(Deflater.BEST_SPEED, true);

		try (DeflaterOutputStream compressedOutputStream = new DeflaterOutputStream(outputStream, deflater)) {
			compressedOutputStream.write(data);
		}

		byte[] compressedData = outputStream.toByteArray();
		return compressedData.length < data.length ? compressedData : data;
	}

	public void releaseResources() {
		timeDeltaStream = null;
		currentValues = null;

		if (valueStreams != null) {
			valueStreams.clear();
			valueStreams = null;
		}

		if (symbolIds != null) {
			symbolIds.clear();
			symbolIds = null;
		}

		if (aliasGroups != null) {
			aliasGroups.clear();
			aliasGroups = null;
		}

		if (symbolIndex != null) {
			symbolIndex.clear();
			symbolIndex = null;
		}

		if (symbolTypes != null) {
			symbolTypes.clear();
			symbolTypes = null;
		}

		if (symbolWidths != null) {
			symbolWidths.clear();
			symbolWidths = null;
		}

		if (signalWidths != null) {
			signalWidths.clear();
			signalWidths = null;
		}
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			convertVcd(monitor);

			if (monitor.isCanceled()) {
				Files.delete(Paths.get(dstFilePath));
				return Status.CANCEL_STATUS;
			}

			// completionCallback must not be null: for a null callback the NullPointerException is
			// caught below and the finished DST file is deleted.
			completionCallback.run();
			return Status.OK_STATUS;
		} catch (Exception e) {
			try {
				Files.delete(Paths.get(dstFilePath));
			} catch (IOException e1) {
				DVTLogger.INSTANCE.logError(e1);
			}

			if (e instanceof AccessDeniedException) {
				Display.getDefault().asyncExec(
						() -> MessageDialog.openError(Utils.getActiveShell(), "No writing permissions", "Cannot create .dst file in current directory."));

				return Status.CANCEL_STATUS;
			}

			DVTLogger.INSTANCE.logError(e);
			return Status.CANCEL_STATUS;
		} finally {
			finishedLatch.countDown();
			// Runs after the latch is released, so code waiting on finishedLatch may still see the
			// symbol tables.
			releaseResources();
		}
	}

}
