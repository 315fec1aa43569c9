/*
 * Shared file, path and text-document helpers for platform-specific subclasses, which supply the
 * abstract hooks: work directory, file resolution, document lookup, buffer info and change
 * application. Most document helpers follow one pattern. They first ask getFileDocument for a
 * cached document; otherwise they connect a text file buffer through the Eclipse file buffer
 * manager, read from it, and disconnect only if they made the connection. Comment insertion
 * combines that buffer access with the line scanners indexOfLineComment and
 * indexOfPreprocessorDirective to choose the insertion column. Failures are mostly logged through
 * DVTLogger and turned into null, -1, false or empty results.
 */
package ro.evvono.dvt.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.buildconfig.AutoLinkRoot;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;

public abstract class DVTFileUtilsCommon extends DVTFileUtilsBatchBase {
	/**
	 * Read once at class load. getFileName, getBaseName and getParentDirectory split paths only on
	 * this string, so a path written with the other platform's separator is treated as a single
	 * segment.
	 */
	public static final String SEPARATOR = System.getProperty("file.separator");
	public static final String TEMP_DIR = System.getProperty("java.io.tmpdir");

	/**
	 * Used as a char count by readFileChars: its read buffer holds 1,048,576 chars and its initial
	 * accumulation array four times that.
	 */
	public static final int BUFFER_SIZE = 1024 * 1024;

	public static final String WILDCARD = "*";
	private static final String QUESTION_MARK = "?";
	/**
	 * Marker texts swapped in and out by escapeWildcards and unescapeWildcards. The round trip is
	 * exact only if the source does not already contain a marker text, because unescaping turns
	 * any literal marker into a wildcard.
	 */
	public static final String STAR_REPLACEMENT = "STAR_CHARACTER_REPLACEMENT";
	public static final String QUESTION_MARK_REPLACEMENT =
			"QUESTION_MARK_CHARACTER_REPLACEMENT";

	/**
	 * The pieces below are written out inline, in the same order, in PATH_PATTERN; a change to one
	 * piece must also be made there.
	 */
	private static final String WORD_PATTERN = "[a-zA-Z0-9&:_\\-\\.]+";
	private static final String DIRECTORY_PATTERN_SPACED =
			"(?:\\.?[a-zA-Z0-9&$:_\\-][ a-zA-Z0-9&$:_\\-\\.]*[\\\\/.]+)*";
	private static final String DIRECTORY_PATTERN =
			"(?:\\.?[a-zA-Z0-9&$:_\\-][a-zA-Z0-9&$:_\\-\\.]*[\\\\/.]+)*";
	private static final String DRIVE_PREFIX_PATTERN = "[a-zA-Z][a-zA-Z_0-9]*:[\\\\/]";
	private static final String ROOT_PREFIX_PATTERN = "[\\.]*[\\\\/]+(?:[\\.]+[\\\\/]+)*";

	/**
	 * Optional prefix, then a final name of letters, digits and &:_-. characters. A rooted or
	 * drive-prefixed path may have spaces in its directory names; a relative one may not. So "/my
	 * dir/a.v" matches as a whole, while in "my dir/a.v" only "dir/a.v" can match. Directory names
	 * may contain '$' but the final name may not.
	 */
	public static final String PATH_PATTERN = "(?:(?:[\\.]*[\\\\/]+(?:[\\.]+[\\\\/]+)*|[a-zA-Z][a-zA-Z_0-9]*:[\\\\/])(?:\\.?[a-zA-Z0-9&$:_\\-][ a-zA-Z0-9&$:_\\-\\.]*[\\\\/.]+)*|(?:\\.?[a-zA-Z0-9&$:_\\-][a-zA-Z0-9&$:_\\-\\.]*[\\\\/.]+)*)?[a-zA-Z0-9&:_\\-\\.]+";

	protected String basePath;

	/**
	 * Returns null for a null set. Null entries are skipped, and entries that map to equal
	 * ParserPaths collapse into one element, so the result can be smaller than the input.
	 */
	public Set<ParserPath> toParserPaths(Set<FileCompileInfo> compileFiles) {
		if (compileFiles == null) {
			return null;
		}
		Set<ParserPath> set = new HashSet<ParserPath>(compileFiles.size());
		for (FileCompileInfo fileCompileInfo : compileFiles) {
			if (fileCompileInfo != null) {
				set.add(toParserPath(fileCompileInfo.getFile()));
			}
		}
		return set;
	}

	/**
	 * Returns the platform specific work directory path.
	 */
	protected abstract File getWorkDir();

	/**
	 * Opens the file at the specified row and column
	 * 
	 * @param file the file to be opened
	 */
	public abstract void openAt(File file, int row, int column, boolean select,
			String editorId);

	/**
	 * Returns an IFile object from the specified absolute file path.
	 */
	public abstract IFile resolveAbsoluteFile(IProject contextProject,
			String absFilePath);

	/**
	 * Returns an IFile object from the specified relative file path
	 */
	public abstract IFile resolveRelativeFile(IProject contextProject,
			String relFilePath);

	public abstract String getPathString(IProject project, ParserPath _path);

	/**
	 * Converts a resource to a {@link ParserPath}
	 */
	public abstract ParserPath toParserPath(IResource rsrc);

	public abstract String[] expandPattern(String _pathPattern,
			boolean absolutePattern);

	/**
	 * Resource validator for modify operations.
	 */
	public abstract boolean validateResource(IResource rsrc,
			IProgressMonitor theMonitor) throws CoreException;

	/**
	 * Writes the content to the specified file
	 * 
	 * @param toFile the file to modify
	 * @param content the new file content
	 * @param append set to true if you want to append data to the file or to
	 *            false if you want to rewrite it
	 * @return true on success, false otherwise
	 */
	public boolean writeToFile(File toFile, String content, boolean append) {
		// FileWriter encodes with the platform default charset. Closing the writer flushes it, so
		// a failure while flushing on close is also caught, logged and reported as false.
		try (Writer writer = new BufferedWriter(
				new FileWriter(toFile, append))) {
			writer.write(content);
		}
		catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return false;
		}

		return true;
	}

	/**
	 * Returns a map with the documents the platform has loaded so far
	 */
	public abstract Map<ParserPath, IDocument> getDocuments();

	public abstract IDocument getDocument2(ITextEditor editor);

	public abstract String getEditorContent(DVTEditor editor);

	/**
	 * Returns the platform current opened editor.
	 */
	public abstract IEditorPart getActiveEditor();

	/**
	 * Returns a text preference for the given editor
	 * 
	 * @param preferenceStore the store containing various global text
	 *            preferences
	 * @param editor the current working editor
	 */
	public abstract String getPreferenceText(IPreferenceStore preferenceStore,
			DVTEditor editor);

	/**
	 * The buffer-based helpers call this first; a null result makes them connect a text file
	 * buffer of their own.
	 */
	public abstract IDocument getFileDocument(IFile resource);

	public abstract Map<IFile, IDocument> getDocumentsByFile(
			IFile contextFile);

	public abstract String getFileContent(IFile file);

	/**
	 * Returns an object containing various information about the text buffer
	 * connected to the specified file.
	 * 
	 * @param file the file to be connected
	 * @return a {@link TextFileBufferInfo} object containing text document
	 *         information
	 */
	public abstract TextFileBufferInfo getBufferInfo(IFile file);

	/**
	 * Returns an object containing various information about the text buffer
	 * connected to the specified path.
	 * 
	 * @param path the {@link ParserPath} to be connected
	 * @param contextProject the context project that the parser path belongs to
	 * @return a {@link TextFileBufferInfo} object containing text document
	 *         information
	 */
	public abstract TextFileBufferInfo getBufferInfo(ParserPath path,
			IProject contextProject);

	/**
	 * Applies the given text file change to the document
	 */
	public abstract void applyChange(IDocument document, String text,
			DVTTextFileChange fileChange, String path);

	/**
	 * Convenience method to create a directory at the specified path
	 * 
	 * @return the {@link Path} object of the created directory
	 */
	public Path createDirectory(String pathToStore, String folderName) {
		// Files.createDirectories also creates missing parent directories and does not fail when
		// the directory already exists; only IOException is turned into a logged null.
		try {
			Path path = Paths.get(pathToStore, folderName);
			Files.createDirectories(path);

			return path;
		}
		catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Checks if the source {@link String} ends with a dot followed by any of
	 * the extensions specified in the extension list
	 * 
	 * @param extensionList the extension you want to match the source against
	 * @param source the {@link String} that is used to descover if the
	 *            extensions matches in the end
	 * @return true if the source string matches any of the extensions from the
	 *         extension list, false otherwise
	 */
	public boolean endsWithAnyExtension(String[] extensionList, String source) {
		if (extensionList == null) {
			return false;
		}

		// extensionIndex is where the dot must sit. For "a.sv" and "sv" it is 4 - 2 - 1 = 1, which
		// holds '.', so the result is true. An index of 0 or less is skipped, so ".sv" alone never
		// matches.
		for (String extension : extensionList) {
			int extensionIndex = source.length() - extension.length() - 1;

			if (extensionIndex <= 0) {
				continue;
			}

			if ((source.charAt(extensionIndex) == '.') &&
					(source.endsWith(extension))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Stops at the first newline, dropping it and the rest. For text longer than maxLen it cuts to
	 * maxLen - 1 chars, trims and appends "...": "abcdefgh" with maxLen 5 gives "abcd...". The
	 * length check runs before the newline check, so a newline at index maxLen still yields the
	 * ellipsis.
	 */
	public String truncateLine(String inputStr, int maxLen) {
		for (int i = 0; i < inputStr.length(); i++) {
			char ch = inputStr.charAt(i);
			if (i >= maxLen) {
				inputStr = inputStr.substring(0, maxLen - 1).trim();
				inputStr += "...";
				return inputStr;
			}
			if (ch == '\n') {
				inputStr = inputStr.substring(0, i);
				return inputStr;
			}
		}
		return inputStr;
	}

	public String removeKeyword(boolean useCorrectCase, boolean isUpForced,
			String input, String keyword) {
		// When useCorrectCase is false only the input is upper-cased, so the keyword must be
		// passed in upper case to be found. The keyword must occur in the input.
		int keywordIndex = useCorrectCase ? input.indexOf(keyword)
				: input.toUpperCase().indexOf(keyword);
		int indexOfNextLetter = keywordIndex + keyword.length();

		StringBuilder sb = new StringBuilder();

		if (isUpForced) {
			// skip the whitespace and ':' characters following the keyword
			while (indexOfNextLetter < input.length()) {
				char nextChar = input.charAt(indexOfNextLetter);

				if (Character.isWhitespace(nextChar) || (nextChar == ':')) {
					indexOfNextLetter++;
				}
				else {
					break;
				}
			}
		}
		else {
			sb.append(input.substring(keywordIndex, indexOfNextLetter).toUpperCase());
		}

		sb.append(input.substring(indexOfNextLetter));

		return sb.toString();
	}

	/**
	 * Returns the offset right after the region matched by the editor's
	 * character pair matcher, or -1 if there is no match
	 */
	public int findMatchEnd(int offset, DVTEditor editor, IDocument document) {
		IRegion selectedRegion =
				editor.getCharacterPairMatcher().match(document, offset);

		if (selectedRegion == null) {
			return -1;
		}

		// Region end is exclusive: offset 10 with length 5 gives 15.
		int selectedTo = selectedRegion.getOffset() + selectedRegion.getLength();

		return selectedTo;
	}

	/**
	 * Only the indent length is used. That many leading chars are cut from text without checking
	 * that they match the indent: an indent "\t\t" turns "\t\tfoo" into "foo". Text shorter than
	 * the indent gives "".
	 */
	public String getTextAfterLinePrefix(IDocument document, String text,
			int lineNumber) {
		if (document == null || text == null) {
			return "";
		}

		String prefix = DVTFileUtilsBatchBase.getLineIndent(document, lineNumber);
		if (prefix == null) {
			return "";
		}

		if (prefix.length() > text.length()) {
			return "";
		}

		return text.substring(prefix.length());
	}

	protected abstract IPath getFileLocation(IFile file);

	protected abstract LocationKind getLocationKind(IFile file);

	public int getLineNumber(IFile file, int offset) {
		try {
			IDocument document = getFileDocument(file);
			boolean needToDisconnect = false;
			ITextFileBufferManager textFileBufferManager = null;
			IPath path = getFileLocation(file);
			LocationKind locationKind = getLocationKind(file);

			// A buffer is connected only when none exists yet, and only then disconnected, so a
			// buffer held by another client is left connected.
			if (document == null) {
				textFileBufferManager = FileBuffers.getTextFileBufferManager();
				if (textFileBufferManager.getTextFileBuffer(path,
						locationKind) == null) {
					needToDisconnect = true;

					textFileBufferManager.connect(path, locationKind, null);
				}

				document = textFileBufferManager.getTextFileBuffer(path,
						locationKind).getDocument();
			}

			int lineNumber = document.getLineOfOffset(offset);

			if ((textFileBufferManager != null) && needToDisconnect) {
				textFileBufferManager.disconnect(path, locationKind, null);
			}
			// Converts the document's 0-based line to 1-based: an offset on the third line gives 2
			// from the document and 3 here; -1 means failure.
			return lineNumber + 1;
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return -1;
	}

	/**
	 * Matches ".." only as a whole segment with the platform separator: on Unix "a/../b" and
	 * "../x" match, "..foo/x" and "a..b" do not.
	 */
	protected final boolean containsParentReference(String path) {
		if (path.startsWith(".." + File.separator) ||
				path.endsWith(File.separator + "..") ||
				path.contains(File.separator + ".." + File.separator)) {
			return true;
		}

		return false;
	}

	/**
	 * Converts the file to an {@link IPath}, using the canonical path when the
	 * path contains parent references and does not exist as given
	 */
	public final IPath toIPath(File file) {
		String path = file.getPath();
		IPath ipath = org.eclipse.core.runtime.Path.fromOSString(path);

		try {
			// Canonicalization is needed only when ".." appears and the literal path does not
			// exist. For example, a missing "lib/../src/x.v" becomes the absolute canonical path;
			// an I/O error keeps the literal path.
			if (!containsParentReference(path)) {
				return ipath;
			}
			if (ipath.toFile().exists()) {
				return ipath;
			}

			return org.eclipse.core.runtime.Path.fromOSString(file.getCanonicalPath());
		}
		catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);

			return ipath;
		}
	}

	/**
	 * Same rules as the File overload; a relative string is resolved against the process working
	 * directory by getCanonicalPath.
	 */
	public final IPath toIPath(String path) {
		IPath ipath = org.eclipse.core.runtime.Path.fromOSString(path);

		try {
			if (!containsParentReference(path)) {
				return ipath;
			}
			if (ipath.toFile().exists()) {
				return ipath;
			}

			return org.eclipse.core.runtime.Path.fromOSString(
					new File(path).getCanonicalPath());
		}
		catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);

			return ipath;
		}
	}

	public String getLineText(IFile contextFile, int lineNumber) {
		if ((contextFile == null) ||
				!contextFile.exists() || !contextFile.isAccessible()) {
			return "";
		}

		String lineText = "";
		IDocument document = null;

		try {
			document = getFileDocument(contextFile);

			boolean needToDisconnect = false;
			ITextFileBufferManager textFileBufferManager = null;
			IPath path = getFileLocation(contextFile);
			LocationKind locationKind = getLocationKind(contextFile);

			if (document == null) {
				textFileBufferManager = FileBuffers.getTextFileBufferManager();
				if (textFileBufferManager.getTextFileBuffer(path,
						locationKind) == null) {
					needToDisconnect = true;

					textFileBufferManager.connect(path, locationKind, null);
				}

				document = textFileBufferManager.getTextFileBuffer(path,
						locationKind).getDocument();
			}

			// Lines are 1-based here, and 0 or negative values select the first line; the returned
			// text excludes the line delimiter. Any failure returns "" without logging.
			IRegion lineInformation = document
					.getLineInformation(lineNumber < 1 ? 0 : (lineNumber - 1));
			lineText = document.get(lineInformation.getOffset(),
					lineInformation.getLength());

			if ((textFileBufferManager != null) && needToDisconnect) {
				textFileBufferManager.disconnect(path, locationKind, null);
			}
		}
		catch (Exception ex) {
			return lineText;
		}

		return lineText;
	}

	/**
	 * Length of the 0-based line, delimiter included, in the file's document; -1 when the file has
	 * no document or the line is out of range.
	 */
	public int getLineLength(IFile contextFile, int lineNumber) {
		try {
			IDocument document = getFileDocument(contextFile);
			return document == null ? -1 : document.getLineLength(lineNumber);
		}
		catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return -1;
		}
	}

	/**
	 * Unlike getLineText, lineNumber is 0-based and passed straight to the document; the buffer
	 * location comes from getBufferInfo rather than getFileLocation. findCodeEndOffset relies on
	 * this 0-based form.
	 */
	public int getLineOffset(IFile contextFile, int lineNumber) {
		try {
			IDocument document = getFileDocument(contextFile);
			boolean needToDisconnect = false;
			ITextFileBufferManager textFileBufferManager = null;
			TextFileBufferInfo bufferInfo = DVTFileUtils.getInstance()
					.getBufferInfo(contextFile);
			IPath path = bufferInfo.getPath();
			LocationKind locationKind = bufferInfo.getLocationKind();

			if (document == null) {
				textFileBufferManager = FileBuffers.getTextFileBufferManager();
				if (textFileBufferManager.getTextFileBuffer(path,
						locationKind) == null) {
					needToDisconnect = true;
					textFileBufferManager.connect(path, locationKind, null);
				}

				document = textFileBufferManager.getTextFileBuffer(path,
						locationKind).getDocument();
			}

			int lineOffset = document.getLineOffset(lineNumber);
			if ((textFileBufferManager != null) && needToDisconnect) {
				textFileBufferManager.disconnect(path, locationKind, null);
			}
			return lineOffset;
		}
		catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return -1;
		}
	}

	/**
	 * Returns false when the offset lies in the default partition of the
	 * Verilog partitioning, true otherwise or on error false
	 */
	public boolean isInCode(IDocument document, int offset) {
		// The partition is looked up at the scanner's offset rather than at the given offset. A
		// document that does not implement IDocumentExtension3 fails the cast, which is caught and
		// reported as false.
		DVTCharacterScanner characterScanner =
				new DVTCharacterScanner(2, document, offset, true);

		try {
			String currentContentType =
					((IDocumentExtension3) document).getContentType("__vlog_partitioning",
							characterScanner.getOffset(), false);
			if ("__dftl_partition_content_type".equals(currentContentType)) {
				return false;
			}

			return true;
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);

			return false;
		}
	}

	public int findCodeEndOffset(IFile contextFile, IDocument document,
			int lineNumber) {

		try {
			if (document == null) {
				return -1;
			}

			// lineNumber is 0-based. lineEndOffset becomes the last char of the line, the final
			// delimiter char when the next line exists, or document length - 1 on the last line.
			int lineStartOffset = getLineOffset(contextFile, lineNumber);
			int lineEndOffset;

			if (document.getNumberOfLines() == (lineNumber + 1)) {
				lineEndOffset = document.getLength();
			}
			else {
				lineEndOffset = getLineOffset(contextFile, lineNumber + 1);
			}
			lineEndOffset--;

			int maxValue = 100;

			DVTCharacterScanner characterScanner =
					new DVTCharacterScanner(maxValue, document, lineStartOffset,
					true);

			String currentContentType;
			int readChar;

			// Each pass reads the content type at the position about to be read, then reads it.
			// The scan stops at the first non-whitespace char lying in the
			// "__dftl_partition_content_type" partition, or once the scanner passes lineEndOffset.
			do {
				currentContentType = ((IDocumentExtension3) document).
						getContentType("__vlog_partitioning",
								characterScanner.getOffset(), false);
				readChar = characterScanner.read();

				if (characterScanner.getOffset() > lineEndOffset) {
					break;
				}
			}
			while ((!"__dftl_partition_content_type"
					.equals(currentContentType)) ||
					("__dftl_partition_content_type"
							.equals(currentContentType) &&
					Character.isWhitespace((char) readChar)));

			// Steps back so the offset points at the char that ended the scan; only a position
			// strictly before lineEndOffset is returned, else -1.
			characterScanner.unread();
			int codeEndOffset = characterScanner.getOffset();

			if (codeEndOffset < lineEndOffset) {
				return codeEndOffset;
			}
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return -1;
	}

	public void selectWordOnLine(int lineNo, String word, IEditorPart editor)
			throws BadLocationException {
		if (!(editor instanceof DVTEditor)) {
			return;
		}

		IDocument doc = ((DVTEditor) editor).getDocument();
		// lineNo is 1-based and clamped to the first line. Without a word or a match, the whole
		// line is selected.
		IRegion lineInfo = doc.getLineInformation(lineNo < 1 ? 0 : (lineNo - 1));
		int startOffset = lineInfo.getOffset();
		int wordLen = lineInfo.getLength();
		String lineStr = doc.get(startOffset, wordLen);

		if (word != null) {
			// word is placed into the regex as is, so regex metacharacters in it keep their
			// meaning. The selection length is word.length(), not the match length.
			Pattern pattern = Pattern.compile("\\b(" + word + ")\\b");
			Matcher matcher = pattern.matcher(lineStr);

			if (matcher.find()) {
				startOffset += matcher.start(0);
				wordLen = word.length();
			}
		}

		// select the match
		((DVTEditor) editor).selectAndReveal(startOffset, wordLen);
	}

	public File extractZip(ZipFile zipFile) {
		IPath jarPath = new org.eclipse.core.runtime.Path(zipFile.getName());

		// The output file is named after the archive's last path segment and placed in the
		// platform work directory; an entry that fails to copy is logged and the loop goes on.
		// deleteOnExit removes the file when the JVM exits.
		File outFile = new File(getWorkDir(), jarPath.lastSegment());

		Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();

		while (zipEntries.hasMoreElements()) {
			ZipEntry zipEntry = zipEntries.nextElement();

			try (InputStream stream =
					new BufferedInputStream(zipFile.getInputStream(zipEntry))) {

				FileUtils.copyInputStreamToFile(stream, outFile);
			}
			catch (Exception ex) {
				DVTLogger.INSTANCE.logError(ex);
			}
		}

		outFile.deleteOnExit();
		return outFile;
	}

	/**
	 * Reads with the platform default charset; unlike most helpers here, IOException propagates to
	 * the caller.
	 */
	public char[] readFileChars(String filePath) throws IOException {
		char[] bufferChars = new char[BUFFER_SIZE * 4];
		char[] readBuffer = new char[BUFFER_SIZE];

		try (BufferedReader bufferedReader = new BufferedReader(new FileReader(filePath))) {
			int lastOffset = 0;
			int charsRead;

			while ((charsRead = bufferedReader.read(readBuffer)) != -1) {
				// Grows before the copy whenever the next chunk would reach the end, by min(32M, 2
				// x length) chars. The initial 4,194,304 becomes 12,582,912, then 37,748,736, then
				// adds 33,554,432 each time. The result is trimmed to the exact length, so an
				// empty file gives an empty array.
				if (bufferChars.length <= (lastOffset + charsRead)) {
					int bufferCharsGrowth =
							Math.min(BUFFER_SIZE * 32, (bufferChars.length * 2));
					char[] biggerCharArray =
							new char[bufferChars.length + bufferCharsGrowth];
					System.arraycopy(bufferChars, 0, biggerCharArray, 0, lastOffset);
					bufferChars = biggerCharArray;
				}

				System.arraycopy(readBuffer, 0, bufferChars, lastOffset, charsRead);
				lastOffset += charsRead;
			}

			char[] truncatedOutBuffer = new char[lastOffset];
			System.arraycopy(bufferChars, 0, truncatedOutBuffer, 0, lastOffset);
			return truncatedOutBuffer;
		}
	}

	public void copyFile(File source, File dest) {
		try (InputStream is = new BufferedInputStream(new FileInputStream(source))) {
			try (OutputStream os = new BufferedOutputStream(new FileOutputStream(dest))) {
				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
			}
		}
		catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		// Runs after both streams are closed. Only the executable flag and the read-only state are
		// mirrored; a writable source does not make dest writable.
		try {
			if (source.canExecute()) {
				dest.setExecutable(true);
			}

			if (!source.canWrite()) {
				dest.setReadOnly();
			}
		}
		catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	public abstract <T> T withFileDocument(IFile file, IWithDocument<T> toDo);

	public String getFileName(String path) {
		// lastIndexOf gives -1 when there is no separator, so the whole string is returned;
		// "/a/b/c.v" gives "c.v".
		return path.substring(path.lastIndexOf(SEPARATOR) + 1);
	}

	/**
	 * The dot search covers the whole path; a dot in a directory name with none in the file
	 * name is ignored and the whole file name is returned.
	 */
	public String getBaseName(String path) {
		int lastDirSepIdx = path.lastIndexOf(SEPARATOR);
		int lastDotIdx = path.lastIndexOf(".");

		// Only the last dot is removed: "/a/b/c.tar.gz" gives "c.tar".
		if (lastDotIdx == -1 || lastDotIdx < lastDirSepIdx) {
			return path.substring(lastDirSepIdx + 1);
		}

		return path.substring(lastDirSepIdx + 1, lastDotIdx);
	}

	/**
	 * Hashes the file in 8192-byte chunks and returns the digest as hex via DVTStringUtil.toHex; a
	 * missing file or any other failure is logged and gives null.
	 */
	public String computeMd5(String filePath) {
		try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
			byte[] buffer = new byte[8192];
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			int bytesRead;
			while ((bytesRead = fileInputStream.read(buffer)) > 0) {
				md5.update(buffer, 0, bytesRead);
			}

			byte[] md5Buf = md5.digest();
			return DVTStringUtil.toHex(md5Buf);
		}
		catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);

			return null;
		}
	}

	public static String escapeReplacement(String source) {
		// Backslashes are doubled before '$' is escaped, because the reverse order would double
		// the backslashes just added for '$'. "a\$b" becomes "a\\\$b", safe as a regex replacement
		// string where both chars are special.
		return source.replace("\\", "\\\\").replace("$", "\\$");
	}

	public IFile getFile(IProject contextProject, String filePath) {
		try {
			if (contextProject == null) {
				return null;
			}

			IFile file = null;
			IPath path = org.eclipse.core.runtime.Path.fromOSString(filePath);

			// IPath.isAbsolute decides which abstract resolver handles the string; a null project
			// short-circuits to null before either is used.
			if (path.isAbsolute()) {
				file = resolveAbsoluteFile(contextProject, filePath);
			}
			else {
				file = resolveRelativeFile(contextProject, filePath);
			}

			if (file == null) {
				return null;
			}

			return file;
		}
		catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		}
	}

	public boolean isBinaryFile(File file) {
		try (InputStream in =
				new BufferedInputStream(new FileInputStream(file))) {

			// Samples a tenth of the available() estimate, capped at 50,000 bytes: 1,000,000 bytes
			// give 50,000, and 200 bytes give 20. A file of fewer than 10 bytes samples nothing
			// and counts as text.
			int availableChunk =
					((in.available() / 10) > 50_000) ? 50_000 : (in.available() / 10);

			byte[] chunk = new byte[availableChunk];
			in.read(chunk);

			// The sample is decoded with the platform default charset. Any char outside ISO-8859-1
			// marks the file binary, and any exception, such as an unreadable file, also answers
			// true.
			String chunkStr = new String(chunk);

			return !StandardCharsets.ISO_8859_1.newEncoder().canEncode(chunkStr);
		}
		catch (Exception ex) {
			return true;
		}
	}

	public static String getParentDirectory(String path) {
		int i = path.length() - 1;

		// One trailing separator is skipped first, so "/a/b/" and "/a/b" both give "/a". The
		// result never ends with the separator, so "/a" gives "" and a path without separators
		// also gives "".
		if (String.valueOf(path.charAt(i)).equals(SEPARATOR)) {
			i--;
		}

		while (i >= 0 && !String.valueOf(path.charAt(i)).equals(SEPARATOR)) {
			i--;
		}

		if (i < 0) {
			return "";
		}

		return path.substring(0, i);
	}

	public boolean deleteFile(File file) {
		// A missing file reports false, and Files.delete fails on a non-empty directory, which is
		// logged and also reports false.
		if (!file.exists()) {
			return false;
		}

		try {
			Files.delete(file.toPath());
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		return true;
	}

	/**
	 * Children are deleted first because a non-empty directory cannot be deleted; a failed child
	 * is ignored and then shows up as failure to delete the parent. A symbolic link to a directory
	 * is deleted as a link and never followed.
	 */
	public boolean deleteRecursively(File file) {
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
			File[] children = file.listFiles();

			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}

		if (!deleteFile(file)) {
			return false;
		}

		return true;
	}

	public Path copyDirectory(Path destFolder, Path folderToCopy, Path source) {
		// Files.walk visits a directory before its contents, so target directories are created
		// before the files inside them. The first visited path is source itself, mapping onto
		// dest, which already exists. Copies that fail, for example because the target exists, are
		// skipped silently and nothing is overwritten. dest is returned even when some entries
		// failed. An error starting the walk, such as a missing source, is logged and gives null.
		try (Stream<Path> stream = Files.walk(source)) {
			Path dest = destFolder.resolve(folderToCopy);

			File destFile = dest.toFile();

			if (!destFile.exists()) {
				destFile.mkdirs();
			}

			stream.forEach(currentSrc -> {
				try {
					Files.copy(currentSrc,
							dest.resolve(source.relativize(currentSrc)));
				}
				catch (IOException e) {
				}
			});

			return dest;
		}
		catch (IOException e) {
			DVTLogger.INSTANCE.logError(DVTStringUtil
					.concat("Unable to create destination folder ",
							destFolder.resolve(folderToCopy).toString(),
							System.lineSeparator()));
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Returns the location of a resource, resolving paths under the DVT
	 * auto-linked folder and the project's auto-link roots
	 */
	public IPath getRealLocation(IResource resource) {
		// A ParserPath mapping takes priority; the auto-link handling below runs only when none
		// exists.
		ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(resource);
		if (parserPath != null) {
			return org.eclipse.core.runtime.Path.fromOSString(parserPath.path);
		}

		IPath fullPath = removeAutoLinkedSegment(resource.getFullPath());
		IPath linkedPath = org.eclipse.core.runtime.Path.fromOSString(
				DVTAutoLinkManager.getInstance().fixWindowsDrive(fullPath.toOSString()));

		if (linkedPath.toFile().exists()) {
			return linkedPath;
		}

		// Auto-link roots are keyed by the first segment. For example, with root "r" expanded to
		// "/proj/x", "/r/src/a.v" becomes "/proj/x/src/a.v". This mapping is used only when the
		// plain linked path does not exist.
		AutoLinkRoot root = BuildConfigManager
				.getAutoLinkRoots(resource.getProject()).get(linkedPath.segment(0));
		if ((root != null) && (root.getExpandedPath() != null)) {
			return root.getExpandedPath().append(linkedPath.removeFirstSegments(1));
		}

		return linkedPath;
	}

	/**
	 * Removes every segment up to and including the first "DVT Auto-Linked" segment, keeping the
	 * device and a leading separator: "/P/DVT Auto-Linked/home/u/a.v" gives "/P..." on the first
	 * pass, "/DVT Auto-Linked/home/u/a.v" on the next, and finally "/home/u/a.v".
	 */
	private IPath removeAutoLinkedSegment(IPath path) {
		if (!path.toOSString().contains("DVT Auto-Linked")) {
			return path;
		}

		if (path.segment(0).equals("DVT Auto-Linked")) {
			if (path.getDevice() == null) {
				return org.eclipse.core.runtime.Path.fromOSString(File.separator +
						path.removeFirstSegments(1).toOSString());
			}

			return org.eclipse.core.runtime.Path.fromOSString(path.getDevice() +
					File.separator + path.removeFirstSegments(1).toOSString());
		}

		// drop leading segments until the auto-linked folder comes first
		if (path.getDevice() == null) {
			return removeAutoLinkedSegment(org.eclipse.core.runtime.Path.fromOSString(
					File.separator + path.removeFirstSegments(1).toOSString()));
		}

		return removeAutoLinkedSegment(org.eclipse.core.runtime.Path.fromOSString(
				path.getDevice() + File.separator +
						path.removeFirstSegments(1).toOSString()));
	}

	public Path relativePath(Path destinationFolder, Path toBeRelativized) {
		try {
			// "/a/b" relativized against "/a/c/d" gives "../c/d". Paths with different roots, or
			// one absolute and one relative, make relativize throw, and then the input is returned
			// unchanged.
			return destinationFolder.relativize(toBeRelativized);
		}
		catch (Exception ex) {
			return toBeRelativized;
		}
	}

	public String escapeWildcards(String source) {
		return source.replace(WILDCARD, STAR_REPLACEMENT)
				.replace(QUESTION_MARK, QUESTION_MARK_REPLACEMENT);
	}

	public String unescapeWildcards(String escapedSource) {
		return escapedSource.replace(STAR_REPLACEMENT, WILDCARD)
				.replace(QUESTION_MARK_REPLACEMENT, QUESTION_MARK);
	}

	public boolean hasWindowsDrive(String path) {
		if (path.length() < 2) {
			return false;
		}

		// Only the first two chars are checked, so "C:" alone qualifies. Character.isLetter also
		// accepts non-ASCII letters, while "1:" is rejected.
		if (Character.isLetter(path.charAt(0)) && (path.charAt(1) == ':')) {
			return true;
		}

		return false;
	}

	/**
	 * Edits the document in place with no change name.
	 */
	public void insertComment(IProject contextProject, String contextPath,
			int lineNumber, String text, boolean multiline,
			boolean ignoreCommentedOutCode) {
		insertComment(contextProject, contextPath, lineNumber, text,
				multiline, ignoreCommentedOutCode, false, null);
	}

	public void insertComment(IProject contextProject, String contextPath,
			int lineNumber, String text, boolean multiline,
			boolean ignoreCommentedOutCode, boolean insertAsTextFileChange,
			String changeName) {
		try {
			IFile contextFile = resolveAbsoluteFile(contextProject, contextPath);
			if (contextFile == null) {
				return;
			}

			IFile[] filesToBeChanged = new IFile[] { contextFile };
			// If validation for modification fails, the method returns without logging and nothing
			// is inserted.
			try {
				DVTFileModificationValidator.validateFiles(new NullProgressMonitor(),
						filesToBeChanged);
			}
			catch (CoreException e) {
				return;
			}

			TextFileBufferInfo bufferInfo =
					DVTFileUtils.getInstance().getBufferInfo(contextFile);

			IPath path = bufferInfo.getPath();
			LocationKind locationKind = bufferInfo.getLocationKind();
			IDocument document = getFileDocument(contextFile);
			boolean needToDisconnect = false;
			ITextFileBufferManager textFileBufferManager = null;
			ITextFileBuffer textFileBuffer = null;

			if (document == null) {
				// not in cache, get the on-disk version
				textFileBufferManager = FileBuffers.getTextFileBufferManager();
				if (textFileBufferManager.getTextFileBuffer(path,
						locationKind) == null) {
					// we'll have to disconnect
					needToDisconnect = true;
					textFileBufferManager.connect(path, locationKind, null);
				}

				textFileBuffer = textFileBufferManager.getTextFileBuffer(path,
						locationKind);
				document = textFileBuffer.getDocument();
			}

			// lineNumber is 1-based and clamped to the first line; text must be non-empty, since
			// its first char is inspected.
			IRegion lineInformation = document.getLineInformation(
					lineNumber < 1 ? 0 : (lineNumber - 1));

			String lineText = document.get(lineInformation.getOffset(),
					lineInformation.getLength());

			int commentStartIndex = 0;
			int commentStartCharPos = 0;
			int commentInsertIndex = 0;

			if (ignoreCommentedOutCode) {
				commentInsertIndex = indexOfLineComment(lineText);
			}
			else {
				commentInsertIndex = indexOfPreprocessorDirective(lineText);
			}

			// commentStartCharPos is the char before the insertion point and decides whether a
			// leading space is needed. For insertion at column 0 it is clamped to 0, so the line's
			// first char is inspected instead.
			commentStartCharPos = commentInsertIndex - 1;

			if (commentInsertIndex < 0) {
				commentInsertIndex = 0;
			}
			if (commentStartCharPos < 0) {
				commentStartCharPos = 0;
			}

			String commentText = "";

			if (multiline) {
				commentText += (lineText.isEmpty() ||
						Character.isWhitespace(lineText.charAt(commentStartCharPos))) ?
								"/*" :
								" /*";

				commentText += Character.isWhitespace(text.charAt(0)) ?
						text :
						" " + text;

				commentText += Character
						.isWhitespace(commentText.charAt(commentText.length() - 1)) ?
								"*/ " :
								" */ ";
			}
			else {
				commentText += (lineText.isEmpty() ||
						Character.isWhitespace(lineText.charAt(commentStartCharPos))) ?
								"//" :
								" //";

				commentText += Character.isWhitespace(text.charAt(0)) ?
						text :
						" " + text;

				commentText += Character
						.isWhitespace(commentText.charAt(commentText.length() - 1)) ?
								" " :
								"  ";
			}

			// As a text file change, the insert is wrapped in a MultiTextEdit and applied through
			// applyChange, with changeName passed as its text argument. Otherwise a zero-length
			// replace inserts directly into the document.
			if (insertAsTextFileChange) {
				DVTTextFileChange dtfc = new DVTTextFileChange(changeName, contextFile);
				dtfc.setEdit(new MultiTextEdit());
				dtfc.addEditRegion(
						new InsertEdit(lineInformation.getOffset() + commentInsertIndex,
								commentText),
						new Region(lineInformation.getOffset() + commentInsertIndex, 0));
				applyChange(document, changeName, dtfc, contextPath);
			}
			else {
				document.replace(lineInformation.getOffset() + commentInsertIndex, 0,
						commentText);
			}

			// textFileBuffer is set only when this method fetched the buffer, so only then are the
			// changes committed to disk with overwrite; a cached document is edited but not saved
			// here.
			if (textFileBuffer != null) {
				textFileBuffer.commit(null, true);
			}

			if ((textFileBufferManager != null) && needToDisconnect) {
				textFileBufferManager.disconnect(path, locationKind, null);
			}
		}

		catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Returns the column of the backtick that starts a define, ifdef or ifndef outside string
	 * literals, or the line length when there is none. Example: "  `define FOO 1" gives 2. For
	 * "`defined", the extra 'd' breaks the prefix match. For "`include", "in" is no directive
	 * prefix, so both are rejected.
	 */
	public int indexOfPreprocessorDirective(String lineText) {
		// preprocessor directives to look for after a backtick
		Set<String> preprocessorDirectiveList =
				new HashSet<String>(Arrays.asList(new String[] { "define",
																 "ifdef",
																 "ifndef" }));

		boolean isCodeBlock = true;
		boolean lastCharIsAndSign = false;
		boolean canBeDirective = false;
		int currentAndCharPos = 0;

		StringBuilder keyWordBuilder = new StringBuilder();

		for (int i = 0; i < lineText.length(); i++) {
			char currentChar = lineText.charAt(i);

			if (isCodeBlock && canBeDirective) {
				// collecting a potential directive name after a backtick

				if (Character.isWhitespace(currentChar)) {
					// reached the end of a word
					if (!keyWordBuilder.toString().isEmpty()) {
						if (preprocessorDirectiveList
								.contains(keyWordBuilder.toString())) {
							// we found it
							return currentAndCharPos;
						}
						else {
							// not a directive
							canBeDirective = false;
							keyWordBuilder = new StringBuilder();
						}
					}
					continue;
				}
				else {
					keyWordBuilder.append(currentChar);
					boolean isKeywordCandidate = false;

					// Keeps collecting only while the text so far is a prefix of some directive;
					// the first non-prefix char resets the candidate.
					for (String keyword : preprocessorDirectiveList) {
						if (keyword.startsWith(keyWordBuilder.toString())) {
							isKeywordCandidate = true;
						}
					}

					if (!isKeywordCandidate) {
						// not a directive
						canBeDirective = false;
						keyWordBuilder = new StringBuilder();
						continue;
					}
				}
			}

			if (isCodeBlock) {
				if (currentChar == '`') {
					canBeDirective = true;
					currentAndCharPos = i;
				}
				if (currentChar == '"' && !lastCharIsAndSign) {
					isCodeBlock = false;
				}
			}
			else {
				// we're inside a string
				if (currentChar == '"' && !lastCharIsAndSign) {
					isCodeBlock = true;
				}
			}

			// Toggling means a run of backslashes escapes the next quote only when the run is odd:
			// after "\\" a quote still opens or closes a string.
			if (currentChar == '\\') {
				lastCharIsAndSign = !lastCharIsAndSign;
			}
			else {
				lastCharIsAndSign = false;
			}
		}

		// Handles a directive name that runs to the end of the line with no trailing whitespace,
		// as in "`ifdef".
		if (isCodeBlock && canBeDirective &&
				!keyWordBuilder.toString().isEmpty() &&
				preprocessorDirectiveList.contains(keyWordBuilder.toString())) {
			return currentAndCharPos;
		}

		return lineText.length();
	}

	public int indexOfLineComment(String lineText) {
		char previousChar = ' ';
		char currentChar = ' ';

		boolean isCodeBlock = true;
		boolean lastCharIsAndSign = false;

		for (int i = 0; i < lineText.length(); i++) {
			previousChar = currentChar;
			currentChar = lineText.charAt(i);

			if (isCodeBlock) {
				if ((previousChar == '/') &&
						((currentChar == '/') || (currentChar == '*'))) {
					return i - 1;
				}

				if ((currentChar == '"') && !lastCharIsAndSign) {
					isCodeBlock = false;
				}
			}
			else {
				// we're inside a string
				if ((currentChar == '"') && !lastCharIsAndSign) {
					isCodeBlock = true;
				}
			}

			if (currentChar == '\\') {
				lastCharIsAndSign = !lastCharIsAndSign;
			}
			else {
				lastCharIsAndSign = false;
			}
		}

		return lineText.length();
	}

	/**
	 * The resolved file only gates the check; the lines are read from the caller's document,
	 * lineNumber is 1-based, and a line counts when the directive scanner finds a match before the
	 * line end.
	 */
	public boolean isPreprocessorLine(IProject contextProject,
			IDocument document, String contextPath, int lineNumber) {
		try {
			IFile contextFile = resolveAbsoluteFile(contextProject, contextPath);
			if (contextFile == null) {
				return false;
			}

			IRegion lineInformation = document.getLineInformation(
					lineNumber < 1 ? 0 : (lineNumber - 1));
			String lineText = document.get(lineInformation.getOffset(),
					lineInformation.getLength());

			if (indexOfPreprocessorDirective(lineText) != lineText.length()) {
				return true;
			}
		}

		catch (Exception pex) {
			DVTLogger.INSTANCE.logError(pex);
		}

		return false;
	}

	/**
	 * Returns the comment column on the 1-based line, the line length when there is no comment, or
	 * -1 when the file does not resolve or an error occurs.
	 */
	public int getLineCommentStart(IProject contextProject,
			IDocument document, String contextPath, int lineNumber) {
		try {
			IFile contextFile = resolveAbsoluteFile(contextProject, contextPath);
			if (contextFile == null) {
				return -1;
			}

			IRegion lineInformation = document.getLineInformation(
					lineNumber < 1 ? 0 : (lineNumber - 1));
			String lineText = document.get(lineInformation.getOffset(),
					lineInformation.getLength());

			return indexOfLineComment(lineText);
		}

		catch (Exception pex) {
			DVTLogger.INSTANCE.logError(pex);
		}

		return -1;
	}

	/**
	 * The callback runs while the buffer is connected; the finally block disconnects a buffer
	 * connected here even when the callback throws. The document should not be kept after return.
	 * A null from the callback cannot be told apart from a failure.
	 */
	public <T> T withDocument(String absFilePath, IWithDocument<T> toDo) {
		if (absFilePath == null) {
			return null;
		}

		IPath path = org.eclipse.core.runtime.Path.fromOSString(absFilePath);
		boolean needToDisconnect = false;
		ITextFileBufferManager textFileBufferManager = null;

		try {
			textFileBufferManager = FileBuffers.getTextFileBufferManager();

			if (textFileBufferManager == null) {
				return null;
			}

			ITextFileBuffer textFileBuffer = textFileBufferManager
					.getTextFileBuffer(path, LocationKind.NORMALIZE);
			if (textFileBuffer == null) {
				textFileBufferManager.connect(path, LocationKind.NORMALIZE, null);
				textFileBuffer = textFileBufferManager.getTextFileBuffer(path,
						LocationKind.NORMALIZE);

				// we'll have to disconnect
				needToDisconnect = true;
			}

			if (textFileBuffer == null) {
				return null;
			}

			IDocument document = textFileBuffer.getDocument();

			if (document == null) {
				return null;
			}

			return toDo.doStuffWithDocument(document);
		}

		catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		finally {
			try {
				if (needToDisconnect && (textFileBufferManager != null)) {
					textFileBufferManager.disconnect(path, LocationKind.NORMALIZE,
							null);
				}
			}

			catch (CoreException ce) {
				DVTLogger.INSTANCE.logError(ce);
			}
		}

		return null;
	}

	public String getLinesText(final IFile contextFile, int startLine,
			int endLine, DocumentManager providedDocumentManager) {
		if ((contextFile == null) ||
				!contextFile.exists() || !contextFile.isAccessible()) {
			return "";
		}

		if (startLine > endLine) {
			return "";
		}

		IFileInfo fileInfo = DVTAutoLinkManager.getInstance()
				.fetchFileInfo(contextFile.getLocation());

		if ((fileInfo != null) && (fileInfo.getLength() > DVTInspectViewUtils
				.getInstance().getMaxFileSize())) {
			return "";
		}

		StringBuilder linesText = new StringBuilder();

		// A manager created here is deactivated in finally; a provided one stays active and
		// belongs to the caller.
		boolean isLocalDocumentManager = providedDocumentManager == null;

		if (providedDocumentManager == null) {
			providedDocumentManager = new DocumentManager(true);
		}

		ParserPath parserPath = toParserPath(contextFile);

		try {
			// Refreshing first lets changes made on disk outside the workspace be read.
			contextFile.refreshLocal(IResource.DEPTH_INFINITE, null);
			IDocument document =
					providedDocumentManager.getDocument(parserPath,
							contextFile.getProject());

			if (document == null) {
				return "";
			}

			try {
				// Reading stops at the first line past the document end, keeping the lines already
				// collected.
				for (int currentLine = startLine; currentLine <= endLine; currentLine++) {
					IRegion lineInformation = document
							.getLineInformation(
									currentLine < 1 ? 0 : (currentLine - 1));
					int lineStartIndex = lineInformation.getOffset();
					linesText.append(document
							.get(lineStartIndex, lineInformation.getLength()) +
							"\n");
				}
			}

			catch (BadLocationException ex) {
				// return the lines read so far
			}
		}

		catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		finally {
			if (isLocalDocumentManager) {
				providedDocumentManager.deactivate();
			}
		}

		return linesText.toString();
	}
}
