/*
 * Shared base for batch-side utilities: reading whole files into strings, tracking and deleting
 * temporary files, hashing file sets, deleting directory trees, and text helpers that work on
 * Eclipse documents. Subclasses supply the base path and the problem-reporting sinks declared
 * abstract here. The temp-file list is the only instance state; files created through newTempFile
 * stay on it until deleteTempFiles removes them from disk. The document helpers use the language
 * partitioning installed on the document to tell code from other content types.
 */
package ro.evvono.dvt.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;

public abstract class DVTFileUtilsBatchBase {

	/**
	 * Reads the contents of a file.
	 * 
	 * @param f
	 *            The file to be read.
	 * @return String with the contents of the file.
	 */
	public String readFile(File f) {

		// An empty string is returned for a null or missing file and also when reading fails, so
		// callers cannot tell an empty file from an error.
		String data = "";
		try {

			if (f == null)
				return data;
			if (!f.exists())
				return data;

			try (InputStream inputStream = f.toURI().toURL().openStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();) {
				int read;
				byte[] bytes = new byte[1024];
				// Copies in 1 KB chunks until read returns -1 at end of stream; a zero-length read
				// also ends the loop.
				while ((read = inputStream.read(bytes)) > 0) {
					bos.write(bytes, 0, read);
				}

				// Decodes with the platform default charset.
				data = new String(bos.toByteArray());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return data;
	}

	/**
	 * Subclasses decide where problems and regions are reported; the methods here only declare the
	 * contract.
	 */
	public abstract String getBasePath();

	public abstract void setBasePath(String basePath);

	public abstract void reportProblem(IFile iFile, int lineNo, String message);

	public abstract void reportProblemWithFix(IFile iFile, int lineNo, String message, boolean singleLine,
			String compileMessage);

	public abstract void reportFileProblem(File file, int lineNo, String message, String fileSeverity,
			boolean bSingleLine);

	public abstract void reportFileLine(File file, int lineNo);

	public abstract void reportRegion(IFile iFile, IRegion reg);

	/**
	 * Filled by newTempFile and walked by deleteTempFiles; entries are not removed after deletion.
	 */
	private List<File> tempFiles = new ArrayList<File>();

	public void deleteTempFiles() {

		for (File f : tempFiles) {
			// The boolean result of delete is ignored, so a file that cannot be removed is
			// silently left behind.
			f.delete();
		}

	}

	public File newTempFile(String string, String string2) throws IOException {

		File f = File.createTempFile(string, string2);
		tempFiles.add(f);

		return f;
	}

	public String computeDigest(Stream<Path> paths) {
		// Stays "000" only if the MD5 algorithm is unavailable.
		String digest = "000";
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			// Sorting the paths makes the digest independent of the order the stream produced them
			// in.
			paths.sorted().forEach(p -> {
				try {
					byte[] data = Files.readAllBytes(p);
					// Contents of all files are fed into one digest, so the result covers the
					// whole set; a file that fails to read is skipped and adds nothing.
					md.update(data);
				} catch (Exception e) {
				}
			});

			byte[] digestBytes = md.digest();
			digest = DVTStringUtil.toHex(digestBytes);
		} catch (NoSuchAlgorithmException e) {
		}

		return digest;
	}

	/**
	* Delete recursively a root path, including the root directory.
	* 
	* @param root
	*            the path to be deleted
	* @throws IOException
	*             a generic file system error or a specific case when a non-empty
	*             directory is encountered.
	*/	
	public void deleteTree(final Path root) throws IOException {		
		deleteTree(root, true);
	}


	public void deleteTree(final Path root, final boolean deleteRoot) throws IOException {		
		// Files are deleted as visited and directories in postVisitDirectory, after their
		// contents, so each directory is empty when its delete runs.
		Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
			public FileVisitResult deleteVisitedFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			// Called when a file's attributes could not be read; it still tries the delete, and
			// any exception from it ends the walk.
			public FileVisitResult deleteFailedFile(Path file, IOException e) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			public FileVisitResult deleteVisitedDirectory(Path dir, IOException e) throws IOException {
				// When iterating the directory failed, e is non-null and the directory is left in
				// place while the walk continues.
				if (e == null) {
					// With deleteRoot false, the directory identical to root is skipped, so only
					// its contents are removed.
					if (!deleteRoot && dir == root) {						
					} else {
						Files.delete(dir);
					}
					return FileVisitResult.CONTINUE;
				}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFileFailed(Path file, IOException e) throws IOException {
				return deleteFailedFile(file, e);
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
				return deleteVisitedDirectory(dir, e);
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				return deleteVisitedFile(file, attrs);
			}

		});

	}

	// ==========================================================================

	/**
	 * Obtains the indentation of a line
	 * 
	 * @param doc
	 *            the document containing the line
	 * @param offset
	 *            an offset inside the line
	 * @return the leading whitespace of the line, or an empty string on error
	 */
	public static String getLineIndent(IDocument doc, int offset) {
		try {
			IRegion region = doc.getLineInformationOfOffset(offset);
			String lineTextFromStart = doc.get(region.getOffset(), region.getLength());
			StringBuilder sBuilder = new StringBuilder();
			// Collects characters up to the first non-whitespace one; for "\t  foo" the result is
			// "\t  ", and an all-whitespace line returns the whole line.
			for (int i = 0; i < lineTextFromStart.length(); i++) {
				char currentChar = lineTextFromStart.charAt(i);
				if (Character.isWhitespace(currentChar) == true) {
					sBuilder.append(currentChar);
				} else {
					break;
				}
			}
			return sBuilder.toString();

		} catch (Exception e) {
			return "";
		}
	}

	// Returns false (and marks the compile info) when the file has more lines than the project limit
	public boolean checkLineCount(IDocument document, FileCompileInfo fci, IProject iProject) {

		try {
			// Without a project, or with neither a document nor a file to count, the check passes.
			if ((iProject == null) || (document == null && (fci == null || fci.getFile() == null))) {
				if (fci != null)
					fci.setWithinLineLimit(true);
				
				return true;
			}

			// This project setting is the maximum line count; zero or negative means no limit.
			int lineCount = BuildConfigManager.getCancelOngoingIncrementalLevel(iProject);
			if (lineCount <= 0) {
				if (fci != null)
					fci.setWithinLineLimit(true);
				
				return true;
			}
			
			int nrLines = -1;
			BufferedReader br = null;
			try {
				if (document != null) {
					// An open document is counted directly rather than reading the file from disk.
					nrLines = document.getNumberOfLines();
					if (nrLines > lineCount) {
						if(fci != null)
							fci.setWithinLineLimit(false);
						
						return false;
					}

					if (fci != null)
						fci.setWithinLineLimit(true);

					return true;
				} else if (fci != null && fci.getFile() != null) {
					IPath location = fci.getFile().getLocation();
					if (location == null) {
						fci.setWithinLineLimit(true);
						return true;
					}

					File file = location.toFile();
					if (file == null) {
						fci.setWithinLineLimit(true);
						return true;
					}

					br = new BufferedReader(new FileReader(file));
					// Reads at most limit+1 lines; with a limit of 3, a 3-line file gives null on
					// the fourth read and passes, while a 4-line file fills all four reads and
					// fails.
					for (int i = 0; i <= lineCount; i++) {

						String line = br.readLine();
						
						if(line == null) {
							// Here the file is within the limit.
							fci.setWithinLineLimit(true);
							return true;
						}						
					}				
					
					fci.setWithinLineLimit(false);
					return false;
				} else
					return true;

			} catch (Exception e) {
				// After a logged error the method falls through to return true without updating
				// the compile info.
				DVTLogger.INSTANCE.logError(e);					
			}finally {
				if (br != null)
					br.close();
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}

	public int[] findWordRange(int cursorLineNumber, String word, IDocument document, int offset)
			throws BadPartitioningException {
		try {
			if (document == null)
				return new int[] {};

			// cursorLineNumber is 1-based; values below 1 map to the first line.
			IRegion lineInfo = document.getLineInformation(cursorLineNumber < 1 ? 0 : cursorLineNumber - 1);

			// A negative offset means search from the start of the line; otherwise only the text
			// from offset to line end is searched.
			int beginOffset = offset < 0 ? lineInfo.getOffset() : offset;

			String line = document.get(beginOffset, lineInfo.getOffset() + lineInfo.getLength() - beginOffset);
			// {beginOffset, 0} means no match; an empty array is returned only for a null document
			// or a bad location.
			if (line == null || word == null || word.length() == 0)
				return new int[] { beginOffset, 0 };

			String partition = getPartitioningId((IDocumentExtension3) document);

			if (partition == null)
				return new int[] { beginOffset, 0 };

			int idx = 0;
			// idx is relative to beginOffset, so it is added back when querying content types and
			// in the returned offset.
			while ((idx = line.indexOf(word, idx)) > -1) {
				String contentType = ((IDocumentExtension3) document).getContentType(partition, idx + beginOffset,
						false);

				if (contentType == null)
					return new int[] { beginOffset, 0 };
				else if (contentType.equals(IDocument.DEFAULT_CONTENT_TYPE)
						|| contentType.equals("__vlog_escaped_id")) {
					boolean beginsWithNonIdentifierOrEmpty = idx > 0
							? Character.isJavaIdentifierPart(line.charAt(idx - 1)) == false
							: true;
					// A match must not be flanked by Java identifier characters; searching "a" in
					// "ab a" rejects index 0 because 'b' follows, then accepts index 3 and returns
					// {beginOffset + 3, 1}.
					boolean endsWithNonIdentifierOrEmpty = idx + word.length() <= line.length() - 1
							? Character.isJavaIdentifierPart(line.charAt(idx + word.length())) == false
							: true;
					if (beginsWithNonIdentifierOrEmpty && endsWithNonIdentifierOrEmpty)
						return new int[] { idx + beginOffset, word.length() };
					else
						idx += word.length();
				} else
					idx += word.length();
			}

			return new int[] { beginOffset, 0 };
		} catch (BadLocationException e) {
			return new int[] {};
		}

	}

	/**
	 * Returns the ID of the partitioning.
	 * 
	 * @param document
	 *            the document to inspect
	 * @return the ID of the first known partitioning installed on the document, or null
	 */
	public final String getPartitioningId(IDocumentExtension3 document) {

		// The order is fixed, so if several partitionings are installed the first one listed wins.
		if (document == null)
			return null;
		else if (document.getDocumentPartitioner("__vlog_partitioning") != null)
			return "__vlog_partitioning";
		else if (document.getDocumentPartitioner("__vhdl_partitioning") != null)
			return "__vhdl_partitioning";
		else if (document.getDocumentPartitioner("__e_partitioning") != null)
			return "__e_partitioning";
		else if (document.getDocumentPartitioner("__pss_partitioning") != null)
			return "__pss_partitioning";
		else if (document.getDocumentPartitioner("__msdl_partitioning") != null)
			return "__msdl_partitioning";
		else
			return null;
	}

	// Finds the next occurrence of c in the default content type, skipping whitespace
	public int scanForChar(char c, int offset, boolean isForward, int dlen, IDocument document)
			throws BadLocationException, BadPartitioningException {
		// The scanner moves from offset in the direction given by isForward, bounded by dlen, and
		// returns -1 once exhausted.
		DVTCharacterScanner dvtCharacterScanner = new DVTCharacterScanner(dlen, document, offset, isForward);
		int cc;
		while ((cc = dvtCharacterScanner.read()) != -1) {

			String currentContentType = ((IDocumentExtension3) document)
					.getContentType("__vlog_partitioning", dvtCharacterScanner.getOffset() - 1, false);

			if (IDocument.DEFAULT_CONTENT_TYPE.equals(currentContentType) == false) {
				continue;
			}

			// Whitespace is skipped before the comparison, so a whitespace c is never found.
			if (Character.isWhitespace(cc))
				continue;

			if (cc == c) {
				// Unreading steps back so the returned offset is that of the matched character.
				dvtCharacterScanner.unread();
				return dvtCharacterScanner.getOffset();
			}
		}

		return -1;

	}

	/**
	 * Builds a lookup from semantic folding position to its current projection annotation.
	 */
	public Map<DVTSemanticFoldingPosition, Annotation> mapFoldingAnnotations(ProjectionAnnotationModel annModel) {

		Map<DVTSemanticFoldingPosition, Annotation> oldMapping = new HashMap<DVTSemanticFoldingPosition, Annotation>();
		Iterator<?> annotationIterator = annModel.getAnnotationIterator();

		while (annotationIterator.hasNext()) {

			Object annObj = annotationIterator.next();

			// Annotations of other kinds, and projection annotations whose position is not a
			// semantic folding position, are left out of the map.
			if ((annObj instanceof ProjectionAnnotation) == false)
				continue;

			ProjectionAnnotation ann = (ProjectionAnnotation) annObj;

			org.eclipse.jface.text.Position position = annModel.getPosition(ann);

			if ((position instanceof DVTSemanticFoldingPosition) == false)
				continue;

			DVTSemanticFoldingPosition dvtFoldingPos = (DVTSemanticFoldingPosition) position;

			// If two positions are equal as keys, the annotation iterated last replaces the
			// earlier one.
			oldMapping.put(dvtFoldingPos, ann);
		}

		return oldMapping;

	}

}
