package ro.evvono.dvt.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;

import com.google.common.collect.Sets;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import java.io.Reader;
import java.util.HashSet;
import org.eclipse.jface.text.rules.ICharacterScanner;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.model.problems.EProblemKinds;
import ro.evvono.dvt.model.problems.MSDLProblemCategories;
import ro.evvono.dvt.model.problems.MSDLProblemKinds;
import ro.evvono.dvt.model.problems.PSSProblemCategories;
import ro.evvono.dvt.model.problems.PSSProblemKinds;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.model.problems.VhdlProblemKinds;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.model.problems.VlogProblemKinds;

/**
 * Provides basic utilities for files, paths, comment text, problems and templates.
 */
public class BaseUtils {
	
	/**
	 * Gets the file extension for a file.
	 * @param file the file to get the extension from
	 * @return Extension of the file, or null if it has none
	 */
	public static String getFileExtension(File file) {
		return getFileExtension(file.getName());
	}
	
	/**
	 * Gets the file extension for a file name.
	 * @param fname the file name to get the extension from
	 * @return Extension of the file, or null if it has none
	 */
	public static String getFileExtension(String fname) {
		// A dot at index 0 is not treated as an extension separator, so a hidden name like
		// ".project" has no extension and yields null; a trailing dot ("a.") yields the empty
		// string.
		int lastIndexOfDot = fname.lastIndexOf('.');
		if (lastIndexOfDot > 0) {
			return fname.substring(lastIndexOfDot + 1);
		}
		else {
			return null;
		}
	}
	
	public static String getFileNameWithoutExtension(File file) {
		return stripFileExtension(file.getName());
	}
	
	public static String stripFileExtension(String fname) {
		// Same rule as getFileExtension: a leading dot does not count, so ".project" is returned
		// unchanged and "a.b.c" becomes "a.b".
		int lastIndexOfDot = fname.lastIndexOf('.');
		if (lastIndexOfDot > 0) {
			return fname.substring(0, lastIndexOfDot);
		}
		else {
			return fname;
		}
	}
	
	/**
	 * Convert a path to its canonical form.
	 * 
	 * @param path
	 *            - Path to convert
	 * @param toExisting
	 *            - If path does not exist, should it be converted?
	 */
	public static String toCanonicalPathIfExists(String path, boolean toExisting) {
		try {
			File f = new File(path);
			// With toExisting set, the path is canonicalized even when nothing exists at it;
			// otherwise a missing path is returned as given.
			if (toExisting || f.exists()) {
				return f.getCanonicalPath();
			}

			// Otherwise return the path unchanged
			return path;
		}
		catch (Exception e) {
			// Any failure while canonicalizing falls back to the input string, so callers never
			// see an exception from here.
			return path;
		}
	}
	
	/**
	 * Converts the given path to canonical if it points to something existing, otherwise to absolute
	 * @param pth the path to convert
	 * @return the string representing the canonical or absolute path to the file, as appropriate
	 * @see BaseUtils#toCanonicalAbsolutePath(File)
	 */
	public static String toCanonicalPath(IPath pth) {
		File file = pth.toFile();
		
		try {
			if (file.exists())
				return file.getCanonicalPath();
			else
				//the file does not exist, fall back to the absolute path
				return file.getAbsolutePath();
		} catch (Exception e) {
			// Canonicalization can fail on I/O errors even for an existing file; the absolute path
			// is the fallback in that case too.
			return file.getAbsolutePath();
		}
	}
	
	/**
	 * Converts the given path to canonical if it points to something existing, otherwise to absolute
	 * @param file the file to convert
	 * @return the string representing the canonical or absolute path to the file, as appropriate
	 * @see BaseUtils#toCanonicalAbsolutePath(File)
	 */
	public static String toCanonicalPath(File file) {
		try {
			if (file.exists())
				return file.getCanonicalPath();
			else
				//the file does not exist, fall back to the absolute path
				return file.getAbsolutePath();
		} catch (Exception e) {
			return file.getAbsolutePath();
		}
	}
	
	/**
	 * Resolves the path through {@link DVTFileUtils} and returns the result without its extension.
	 * 
	 * @param path the path to resolve
	 * @return the resolved path without extension, or null if path is null
	 */
	public static String resolvePathWithoutExtension(String path) {
		if (path == null) {
			return null;
		}
		// The resolved path, not the input, is what loses its extension, so the extension check
		// runs on whatever resolvePath returns.
		path = DVTFileUtils.getInstance().resolvePath(path);
		return stripFileExtension(path);
	}
	
	/**
	 * A path wildcard pattern in the normalized form of {@link #toNormalizedOSString(IPath)}, so it
	 * matches paths written that way.
	 */
	public static String normalizePathPattern(String pattern) {
		return pattern == null ? null : toNormalizedOSString(Path.fromOSString(pattern));
	}

	/**
	 * Converts the given path to a normalized string representation of the path
	 * using the {@link IPath#toOSString()} method. The only difference between
	 * this method and {@link IPath#toOSString()} is that the device id, if it
	 * exists (i.e. window device), is turned to uppercase.
	 * 
	 * @param path
	 *            - the path to convert
	 * @return the normalized string representation of the path
	 */
	public static String toNormalizedOSString(IPath path) {
		if (path == null) {
			return null;
		}		
		String device = path.getDevice(); 
		// Only a non-empty device is uppercased, so two spellings of the same drive ("c:" and
		// "C:") map to one string.
		if ((device != null) && (!device.isEmpty())){
			path = path.setDevice(device.toUpperCase());
		}
		
		return path.toOSString();
	}
	
	/**
	 * Resolves the given <b>File</b>'s absolute path through {@link #resolvePathWithoutExtension(String)}
	 * @param file the file to convert
	 * @return the resolved absolute path, without extension
	 */
	public static String toCanonicalAbsolutePath(File file) {
		// Despite the name, this does not canonicalize: it resolves the absolute path and strips
		// its extension.
		return BaseUtils.resolvePathWithoutExtension(file.getAbsolutePath());
	}
	
	/**
	 * Gets the file name (with the extension) for a file.
	 * @param file The file to get the name of
	 * @return Name of the file
	 */
	public static String getFileName(File file) {
		return file.getName();
	}
	
	/**
	 * Gets the file name (with the extension) for a file.
	 * @param path The path of the file to get the name of
	 * @return Name of the file
	 */
	public static String getFileName(String path) {
		return getFileName(new File(path));
	}

	/**
	 * Get the parent directory for a path that points to a file or directory
	 * 
	 * @param path The path to the item
	 * @return The parent of the path
	 */
	public static String getParentPath(String path) {
		// Removing one segment from a single-segment relative path yields an empty path.
		return Path.fromOSString(path).removeLastSegments(1).toOSString();
	}
	
	/**
	 * Get the grandparent directory for a path that points to a file or a directory
	 * @param path The path to the item
	 * @return The grandparent of the path
	 */
	public static String getGrandparentPath(String path) {
		return Path.fromOSString(path).removeLastSegments(2).toOSString();
	}
	
	/**
	 * Preparse a comment text (as if obtained from Javadoc or similar) to mark on separate lines
	 * any new line, and also remove the leading and trailing decorations (composed of '-', '/' or '*').
	 * @param text the comment to process, including Javadoc-style tags
	 * @return a comment text, processed as needed
	 */
	public static String cleanCommentText(String text) {
		if ((text == null) || (text.isEmpty())) return "";
		
		StringBuilder sb = new StringBuilder();
		// First, split the text on its wrapped lines
		String[] lines = (text.contains("\n")||text.contains("\r"))?text.split("\r\n|\r|\n"):new String[]{text};
		for (int i =0;i<lines.length;i++) {
			// Trim the lines and handle things like "-----------", "*******", "/////////", "*\*****" and so on.
			lines[i]=trailingDecorationPattern.matcher(lines[i].trim()).replaceAll("").trim();
			sb.append(lines[i]);
			if (i<lines.length-1) {
				sb.append("\n");
			}
		}
		return sb.toString().trim();
	}
	
	/**
	 * Pattern for recognizing additional trailing decorations in comments: "-----", "******", "//////".<br>
	 * To be used with {@link #cleanCommentText(String)}.
	 */
	protected static final Pattern trailingDecorationPattern=
			Pattern.compile("^[-]+|[-]+$|^/+[-]*|[-]*/+$|^[*]+\\\\*|\\\\*[*]+$");

	/**
	 * Pattern for finding line breaks.<br>
	 * To be used with {@link #readLines(String, IProject, int, int)}.
	 */
	protected static final Pattern lineBreakPattern = Pattern.compile("(?:\\r\\n)|(?:[\\r\\n])");
	
	/**
	 * Delete a file or a directory recursively.<br>
	 * <b>Important:</b> Make sure you send a canonical path!
	 * @param fileOrDir <code>File</code> or directory to delete.
	 */
	public static void deleteRecursively(File fileOrDir) {
		
		try {
			// Resolve canonical paths (links and such)
			String canonicalPath = fileOrDir.getCanonicalPath();
			String absolutePath = fileOrDir.getAbsolutePath();
			
			// Check if they differ and if an exception for this case should be added
			boolean exceptionAdded = !(canonicalPath.equals(absolutePath));
			
			if (exceptionAdded) {
				
				// A symbolic link is removed as a link only and never followed; this check must
				// stay before any recursion.
				if (Files.isSymbolicLink(fileOrDir.toPath())) {
					// Make sure we don't clean system files
					fileOrDir.delete();
					return;
				}
			}
		}
		catch (Exception e) {
			// If the canonical path cannot be resolved, the error is logged and deletion still
			// proceeds without the check above.
			DVTLogger.INSTANCE.logError(e);
		}
		
		if (fileOrDir.isDirectory()) {
			File[] entries = fileOrDir.listFiles();
			// listFiles returns null on an I/O error or when the directory cannot be read; the
			// directory itself is then left in place.
			if (entries == null) {
				return;
			}
			for (File child : entries) {
				if (child.isDirectory()) {
					// Subdirectories are emptied first because File.delete cannot remove a
					// non-empty directory; delete results are ignored, so partial deletion is
					// silent.
					deleteRecursively(child);
				}
				
				// Delete children
				child.delete();

			}
		}

		// Finally - delete the actual object
		fileOrDir.delete();
	}

	
	/**
	 * Combines two descriptions into one: part2 comes first and part1 is appended
	 * to it, separated by a space if part2 ends with a dot, or by a semicolon otherwise.
	 * If only one part is non-null and non-empty, only that part is used.
	 * @param part1 the first part, possibly empty or null
	 * @param part2 the second part, possibly null or empty
	 * @return the two parts combined, as described in the method description
	 */
	public static String combineDescriptions(String part1, String part2) {
		String result = "";
		if (part2 != null && !part2.isEmpty()) {
			result = Utils.formatDescription(part2);
			if (part1 != null && !part1.isEmpty()) {
				// Example: part2 "Done." and part1 "more" give "Done. more" (after formatting);
				// part2 "Done" gives "Done; more". The dot check uses the formatted part2.
				result = DVTStringUtil.concat(result, (result.endsWith("."))?" ":"; " ,Utils.formatDescription(part1));
			}
		}
		else if ((part1 != null) && (!part1.isEmpty())){
			result = Utils.formatDescription(part1);
		}
		return result;
	} 
	
	/**
	 * Read a range of lines from a file.<br>
	 * WARNING: This method will load the entire file in memory before attempting to extract the desired lines.
	 * 
	 * @param filePath - The canonical path of the file to extract lines from
	 * @param project The project to which the filePath argument is relative to
	 * @param firstLine - Zero-based, inclusive
	 * @param lastLine - Zero-based, inclusive
	 */
	public static String readLines(String filePath, IProject project, int firstLine, int lastLine) {
		
		// If the file has a document in the project, read from it
		String contents = readLinesFromDocument(filePath, project, firstLine, lastLine);
		// An open document in the project wins over the disk contents, so unsaved editor text is
		// what gets returned.
		if (contents != null) {
			return contents;
		}
		
		byte[] encoded;
		
		// Load the file in memory
		try {
			// The whole file is read into memory; an I/O error is logged and the empty string is
			// returned.
			encoded = Files.readAllBytes(Paths.get(filePath));
			
			// Decode the file as ASCII
			String fileAsString = new String(encoded, StandardCharsets.US_ASCII);
			
			// Lines are split on any of "\r\n", "\r" or "\n"; trailing empty lines are dropped by
			// String.split, so lines.length may be smaller than the file's line count.
			String[] lines = lineBreakPattern.split(fileAsString);
     	   
			// Extract lines
			firstLine = Math.max(firstLine, 0);
			// Both bounds are clamped; a range past the end, or with firstLine above lastLine,
			// yields the empty string rather than an exception.
			lastLine = Math.min(lastLine, lines.length - 1);
			
			StringBuilder sb = new StringBuilder();
			for (int i = firstLine; i <= lastLine; i++) {
				sb.append(lines[i]);
				if (i != lastLine) {
					// Lines are rejoined with the platform separator, not the file's own, and no
					// separator follows the last line.
					sb.append(System.lineSeparator());
				}
			}

			return sb.toString();
		}
		catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}
	
	/**
	 * Returns null whenever the document path cannot produce lines, which makes readLines fall
	 * back to reading the file from disk.
	 */
	private static String readLinesFromDocument(String filePath, IProject project, int firstLine, int lastLine) {
		if (project == null) {
			return null;
		}
		
		// Get the file and it's document
		IFile selectedFile = DVTFileUtils.getInstance().getFile(project, filePath);
		if (selectedFile == null) {
			return null;
		}
		IDocument document = DVTFileUtils.getInstance().getFileDocument(selectedFile);
		if (document == null) {
			return null;
		}
		
		// Get the lines
		firstLine = Math.max(firstLine, 0);
		lastLine = Math.min(lastLine, document.getNumberOfLines() - 1);
		
		// Empty range: return null.
		if (firstLine > lastLine) {
			// Returning null here (not "") sends an empty range on to the disk read in readLines,
			// which then returns "".
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = firstLine; i <= lastLine; i++) {
				if (i != lastLine) {
					// getLineLength includes the line's delimiter, so inner lines keep their own
					// original line breaks.
					sb.append(document.get(document.getLineOffset(i), document.getLineLength(i)));
				} else {
					String line = document.get(document.getLineOffset(i), document.getLineLength(i));
					String delim = document.getLineDelimiter(i);
					
					// Only the last line has its delimiter removed, matching the disk path where
					// no separator follows the last line.
					if (delim != null && line.endsWith(delim))
					{
					   line = line.substring(0, line.length() - delim.length());
					}
					sb.append(line);
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		return sb.toString();
	}
	

	
	public static List<DVTProblemCategory> getProblemCategories(LanguageKind languageOfInterest)
	{
		return getCategories(languageOfInterest);
	}
	
	private static Set<DVTProblemKind> getProblemKinds(LanguageKind languageOfInterest)
	{
		return getKinds(languageOfInterest);
	}
	
	/** 
	 * Checks whether the given file has unwaived problems of the kinds checked for the given language
	 * @param project the project of the file
	 * @param fileNameOrPath the file to check
	 * @param languageOfInterest the language whose problem categories and kinds are checked
	 * @return true if at least one such problem is found
	 */
	public static boolean hasUnwaivedProblems(IProject project, String fileNameOrPath, LanguageKind languageOfInterest) {
		
	    if ((project == null) || (fileNameOrPath == null) || (languageOfInterest == null))
	        return false;
	    
	    List<DVTProblemCategory> problemCategories = getProblemCategories(languageOfInterest);
	    Set<DVTProblemKind> problemKinds = getProblemKinds(languageOfInterest);
	    // A language missing from either map yields false instead of a NullPointerException.
	    if ((problemCategories != null) && (problemKinds != null)) { 
	    	for ( DVTProblemCategory category : problemCategories )
	    	{
				Collection<DVTProblem> categoryProblems = 
					DVTProblemManager.getInstance().getProblems(project, category, fileNameOrPath);
				if (categoryProblems != null && !categoryProblems.isEmpty())
				{
					for (DVTProblem problem : categoryProblems)
					{
						// The first unwaived problem of a listed kind ends the search; waived
						// problems never count.
						if ((!problem.isWaived()) &&
							(problemKinds.contains(problem.getKind()) ))
						{
							return true;
						}
					}
				}
	    	}
	    }
	    
	    return false;
	}	
	
	/**
	 * Returns the position where a certain operator with a given
	 * index is present.
	 * @param ops The operator list
	 * @param index The index of the operator to find the position for
	 * @return The location of the operator, or -1 if there is none
	 */
	public static int getOperatorOffset(List<IHidOperator> ops, int index) {
		
		// An out-of-range index or a null entry yields -1 instead of an exception; a null list
		// still throws.
		if ((index < 0) || (index >= ops.size()))
			return -1;
		
		IHidOperator op = ops.get(index);
		if (op == null)
			return -1;
		return op.getOccurrence().getOffset();
	}
	
	/**
	 * Tries to find the end of a "whole word" string from the given document
	 * starting from a given offset. If the behavior is uncertain, such as an
	 * empty or non-decidable input, the method returns -1.
	 * @param doc The document to get text from
	 * @param startOff The offset where to start reading
	 * @param forwards Search in which direction?
	 * @return -1 if the value cannot be determined. start of the end of the identifier if successfully determined.
	 */
	public static int findIdentifierEnd(IDocument doc, int startOff, final boolean forwards) {
		@SuppressWarnings("restriction")
		DVTCharacterScanner c = new DVTCharacterScanner(100,doc,Math.max(0,startOff),forwards);
		
		int ch = c.read();
		while (ch != -1) {
			// Check if the character is a valid identifier character, or not
			if (!Character.isJavaIdentifierPart((char)ch))
				return c.getOffset();
			ch = c.read();
		}
		
		// EOF or some other failure
		return -1;
	}

    /**
     * Checks whether any of the registered Nature contributors applies to the given project.
     * 
     * @param project
     *            - A reference to an IProject
     * @return - true if a Nature contributor applies to the project, false otherwise
     *         or on any error
     */
    public static boolean hasNatureContributor(IProject project) {
    	// Any exception from a contributor is swallowed and reported as false.
    	try {
	    	
	    	if (project == null)
	    	    return false;
	    	
	    	for (INatureContributor contributor : NatureContributors.getContributors()) {
				if (contributor.hasNature(project)) {
					return true;
				}
	    	}
	    	
	    	return false;
    	}
    	catch (Exception ex) {
    		return false;
    	}
    }
	
	@SuppressWarnings("restriction")
	public static Template[] loadTemplates(IProject project, String templatesFileName) {
		// Templates are read from the project's ".dvt" folder; a missing or empty file gives an
		// empty array, never null.
		File file  = project.getLocation().append(".dvt").append(templatesFileName).toFile();
		
		if (file == null || !file.exists())
			return new Template[0];
		
		String contents = DVTFileUtils.getInstance().readFile(file);
		// The contents are read once only to detect an empty file; parsing rereads the file
		// through the reader below.
		if (contents.isEmpty()) {
			return new Template[0];
		}

		// Pull the templates from the locally stored template file
		TemplateReaderWriter reader = new TemplateReaderWriter();
		TemplatePersistenceData[] templateData = null;
		try (BufferedReader r = new BufferedReader(new FileReader(file)))
		{
			templateData = reader.read(r); 
		} catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
			return new Template[0];
		}

		if (templateData == null)
			return new Template[0];
			
		// Collect the enabled, non-deleted templates
		ArrayList<Template> templates = new ArrayList<Template>();
		for (TemplatePersistenceData data : templateData)
		{
			// Only enabled and non-deleted templates are returned.
			if (data.isEnabled() && !data.isDeleted()) {
				templates.add(data.getTemplate());
			}
		}

		// No templates... Return!
		if (templates.isEmpty())
			return new Template[0];
		return templates.toArray(new Template[templates.size()]);
	}
	
	@SuppressWarnings("restriction")
	public static void saveTemplates(IProject project, String templatesFileName, Template[] templateSet) {
		BufferedWriter r=null;
		try {
			// Nothing to do if the .dvt folder is missing
			File dvt = new File(project.getLocation().toFile(), ".dvt");
			// The ".dvt" folder is never created here; without it nothing is saved.
			if (!dvt.exists())
				return;
			File file = new File(dvt, templatesFileName);
		
			TemplateReaderWriter reader = new TemplateReaderWriter();
			// FileWriter truncates the existing file before the templates are written, so a
			// failure while saving can leave it empty or partial.
			r = new BufferedWriter(new FileWriter(file));
			List<TemplatePersistenceData> data = new LinkedList<TemplatePersistenceData>();
			for ( Template t : templateSet )
			{
				// Every saved template is stored as enabled.
				TemplatePersistenceData datum = new TemplatePersistenceData(t,true); 
				data.add(datum);
			}
			
			reader.save(data.toArray(new TemplatePersistenceData[0]),r);
		}
		catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		} finally
		{
			// Closing happens in finally so the writer is released even when saving fails; r may
			// still be null here.
			DVTUtilsCommon.INSTANCE.closeClosable(r);
		}
	}

	/**
	 * Strips comment decoration at a line's ends: runs of dashes, leading or trailing slashes with
	 * optional dashes, and runs of asterisks next to a backslash.
	 */
	protected final static Pattern DECORATION_PATTERN = Pattern.compile("^[-]+|[-]+$|^/+[-]*|[-]*/+$|^[*]+\\\\*|\\\\*[*]+$");
	protected final static Pattern LINE_BREAK_PATTERN = Pattern.compile("(?:\\r\\n)|(?:[\\r\\n])");

	public static String getExtension(File file) {
		return getExtension(file.getName());
	}

	public static String getExtension(String fileName) {
		int pointIndx = fileName.lastIndexOf('.');
		// A dot at index 0 marks a hidden file, not an extension, so ".project" has no extension
		// and is not stripped.
		if(pointIndx > 0)
			return fileName.substring(pointIndx + 1);
		else
			return null;
	}

	public static String stripExtension(File _file) {
		return stripExtension(_file.getName());
	}

	public static String stripExtension(String _file) {
		int pointIndx = _file.lastIndexOf('.');
		if(pointIndx > 0)
			return _file.substring(0, pointIndx);
		else
			return _file;
	}

	public static String toCanonicalPath(String _file, boolean _fileCollect) {
		try {
			File f = new File(_file);
			// When collecting files the canonical form is forced even for paths that do not exist
			// yet; otherwise a missing path is returned unchanged.
			if (_fileCollect==true || f.exists())
				return f.getCanonicalPath();
			else
				return _file;
		} catch (Exception e) {
			return _file;
		}
	}

	public static String resolveWithoutExtension(String _file) {
		if (_file==null) {
			return null;
		}
		return stripExtension(DVTFileUtils.getInstance().resolvePath(_file));
	}

	@SuppressWarnings("restriction")
	public static String toOsStringUpperDevice(IPath _path) {
		if (_path==null) {
			return null;
		}
		String ds = _path.getDevice();
		if (ds!=null && ds.isEmpty()==false) {
			// Only the device letter is upper-cased, so "c:" and "C:" paths compare equal as
			// strings.
			_path = _path.setDevice(ds.toUpperCase());
		}
		return _path.toOSString();
	}

	public static String toNormalizedAbsolutePath(File _file) {
		return resolveWithoutExtension(_file.getAbsolutePath());
	}

	public static String getGrandParentPath(String _file) {
		return Path.fromOSString(_file).removeLastSegments(2).toOSString();
	}

	public static String stripDecorations (String str) {
		if (str==null || str.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		String[] lines = null;
		if (str.contains("\n") || str.contains("\r")) {
			// Splits on CRLF before lone CR or LF so a Windows line break yields one line, not an
			// empty extra one.
			lines = str.split("\r\n|\r|\n");
		} else {
			lines = new String[] {str};
		}
		for (int i = 0; i < lines.length; i++) {
			lines[i] = lines[i].trim();
			lines[i] = DECORATION_PATTERN.matcher(lines[i]).replaceAll("").trim();
			sb.append(lines[i]);
			if (i < lines.length-1) {
				sb.append("\n");
			}
		}
		// Stripped lines are rejoined with "\n" regardless of the original terminators; empty
		// lines in the middle are kept.
		return sb.toString().trim();
	}

	public static String joinDescriptions(String prefix, String sufix) {
		String finalDesc = "";
		String finalSufix = null;
		// choose the sufix to avoid the concatenations like abc.def; ghi
		if (sufix != null && sufix.isEmpty() == false) {
			finalSufix = Utils.formatDescription(sufix);
		} else if (prefix != null && prefix.isEmpty() == false) {
			return Utils.formatDescription(prefix);
		} else {
			return finalDesc; // both are empty
		}
		// now process the first prefix
		if (prefix != null && prefix.isEmpty() == false) {
			String finalPrefix = Utils.formatDescription(prefix);
			String separator = finalSufix.endsWith(".") ? " " : "; ";
			finalDesc = DVTStringUtil.concat(finalSufix, separator, finalPrefix);
		} else {
			finalDesc = finalSufix;
		}
		return finalDesc;
	}

	public static String readLineRange(String fileName, IProject project, int start, int end) {
		String result = readLineRangeFromDocument(fileName, project, start, end);
		if (result != null) {
			return result;
		}
		try {
			// Get the byte array of the file
			java.nio.file.Path path = Paths.get(fileName);
			byte[] fileArray = Files.readAllBytes(path);
			// Convert the bytes to a String
			result = new String(fileArray, StandardCharsets.US_ASCII);
			// lines array
			String[] lines = LINE_BREAK_PATTERN.split(result);
			// start and end line
			int startLine = Math.max(start, 0);
			// Clamping lets callers pass an end beyond the file; if start exceeds the last line
			// the loop runs zero times and an empty string is returned. The file is decoded as
			// US-ASCII, so non-ASCII bytes become replacement characters.
			int endLine = Math.min(end, lines.length - 1);
			// extract line interval
			StringBuilder sb = new StringBuilder();
			for (int i = startLine; i <= endLine; i++) {
				sb.append(lines[i]);
				if (i != endLine) {
					sb.append(System.lineSeparator());
				}
			}
			return sb.toString();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	private static String readLineRangeFromDocument(String fileName, IProject project, int start, int end) {
		if (project == null) {
			return null;
		}
		IFile documentFile = DVTFileUtils.getInstance().getFile(project, fileName);
		if (documentFile == null) {
			return null;
		}
		// find document
		IDocument doc = DVTFileUtils.getInstance().getFileDocument(documentFile);
		if (doc == null) {
			return null;
		}
		// find the lines
		int startLine = Math.max(start, 0);
		// Document lines are zero-based; a range outside the document yields null so the caller
		// falls back to reading the file.
		int endLine = Math.min(end, doc.getNumberOfLines() - 1);
		if (startLine > endLine) {
			return null;
		}
		// extract line interval
		StringBuilder sb = new StringBuilder();
		String delimiter = null;
		String line = null;
		try {
			for (int i = startLine; i <= endLine; i++) {
				if (i != endLine) {
					line = doc.get(doc.getLineOffset(i), doc.getLineLength(i));
					sb.append(line);
				} else {
					// remove the last line terminator if that's the case
					line = doc.get(doc.getLineOffset(i), doc.getLineLength(i));
					// Only the last line loses its terminator; inner lines keep their own
					// delimiters, so mixed line endings are preserved, unlike the file fallback
					// which joins with the system separator.
					delimiter = doc.getLineDelimiter(i);
					if (delimiter != null && line.endsWith(delimiter)) {
						line = line.substring(0, line.length() - delimiter.length());
					}
					sb.append(line);
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		return sb.toString();
	}

	private static final Map<LanguageKind, List<DVTProblemCategory>> CATEGORIES_BY_LANGUAGE;
	private static final Map<LanguageKind, Set<DVTProblemKind>> KINDS_BY_LANGUAGE;
	static {
		// Each language lists GENERAL first, followed by its own categories; a language without an
		// entry gives null from getCategories and hasProblems then reports false.
		CATEGORIES_BY_LANGUAGE = new EnumMap<LanguageKind, List<DVTProblemCategory>>(LanguageKind.class) {
			private static final long serialVersionUID = 1L;
			{
				put(LanguageKind.E, 
						new ArrayList<DVTProblemCategory>(6) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemCategories.GENERAL);
								add(EProblemCategories.eSyntaxCategory);					
								add(EProblemCategories.eSemanticCategory);
								add(DVTProblemCategories.BUILD_CONFIG);
								add(EProblemCategories.eNameCheckingCategory);
							}
						});
				put(LanguageKind.VLOG, 
						new ArrayList<DVTProblemCategory>(6) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemCategories.GENERAL);
								add(VlogProblemCategories.syntaxCategory);					
								add(VlogProblemCategories.semanticCategory);
								add(DVTProblemCategories.BUILD_CONFIG);
							}
						});
				put(LanguageKind.VHDL, 
						new ArrayList<DVTProblemCategory>(6) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemCategories.GENERAL);
								add(VhdlProblemCategories.vhdlSyntaxCategory);					
								add(VhdlProblemCategories.vhdlSemanticCategory);
								add(DVTProblemCategories.BUILD_CONFIG);
								add(VhdlProblemCategories.vhdlNameCheckingCategory);
							}
						});
				put(LanguageKind.SLN, 
						new ArrayList<DVTProblemCategory>(6) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemCategories.GENERAL);
								add(EProblemCategories.slnSyntaxCategory);					
								add(EProblemCategories.slnSemanticCategory);
								add(DVTProblemCategories.BUILD_CONFIG);
								add(EProblemCategories.slnNameCheckingCategory);
							}
						});
				put(LanguageKind.PSS, 
						new ArrayList<DVTProblemCategory>(6) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemCategories.GENERAL);
								add(PSSProblemCategories.pssSyntaxCategory);					
								add(PSSProblemCategories.pssSemanticCategory);
								add(DVTProblemCategories.BUILD_CONFIG);
							}
						});
				put(LanguageKind.MSDL, 
						new ArrayList<DVTProblemCategory>(6) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemCategories.GENERAL);
								add(MSDLProblemCategories.msdlSyntaxCategory);					
								add(MSDLProblemCategories.msdlSemanticCategory);
								add(DVTProblemCategories.BUILD_CONFIG);
							}
						});
			}
		};
		// Only error kinds are listed, so warnings and infos never count as problems in
		// hasProblems.
		KINDS_BY_LANGUAGE = new EnumMap<LanguageKind, Set<DVTProblemKind>>(LanguageKind.class) {
			private static final long serialVersionUID = 1L;
			{
				put(LanguageKind.E, 
						new HashSet<DVTProblemKind>(4) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemKinds.ERROR);
								add(EProblemKinds.eSyntaxError);
								add(EProblemKinds.eSemanticError);
							}
						});
				put(LanguageKind.VLOG, 
						new HashSet<DVTProblemKind>(4) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemKinds.ERROR);
								add(VlogProblemKinds.syntaxErrorKind);
								add(VlogProblemKinds.semanticErrorKind);
							}
						});
				put(LanguageKind.VHDL, 
						new HashSet<DVTProblemKind>(4) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemKinds.ERROR);
								add(VhdlProblemKinds.vhdlSemanticError);
								add(VhdlProblemKinds.vhdlSyntaxError);
							}
						});
				put(LanguageKind.SLN, 
						new HashSet<DVTProblemKind>(4) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemKinds.ERROR);
								add(EProblemKinds.slnSyntaxError);
								add(EProblemKinds.slnSemanticError);
							}
						});
				put(LanguageKind.PSS, 
						new HashSet<DVTProblemKind>(4) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemKinds.ERROR);
								add(PSSProblemKinds.pssSyntaxError);
								add(PSSProblemKinds.pssSemanticError);
							}
						});
				put(LanguageKind.MSDL, 
						new HashSet<DVTProblemKind>(4) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemKinds.ERROR);
								add(MSDLProblemKinds.msdlSyntaxError);
								add(MSDLProblemKinds.msdlSemanticError);
							}
						});
			}
		};
	}

	public static List<DVTProblemCategory> getCategories(LanguageKind language) {
		return CATEGORIES_BY_LANGUAGE.get(language);
	}
	private static Set<DVTProblemKind> getKinds(LanguageKind language) {
		return KINDS_BY_LANGUAGE.get(language);
	}

	public static boolean hasProblems(IProject _project, String file, LanguageKind language) {
		if (_project == null || file == null || language == null) {
			return false;
		}
		List<DVTProblemCategory> categories = getCategories(language);
		Set<DVTProblemKind> kinds = getKinds(language);
		if (categories == null || kinds == null) {
			return false;
		}
		// check if there are problems on the file
		for (DVTProblemCategory category: categories) {
			Collection<DVTProblem> problems = DVTProblemManager.getDefault().getProblems(_project, category, file);
			if (problems != null && problems.isEmpty() == false) {
				for (DVTProblem problem: problems) {
					// Waived problems are ignored; the first unwaived problem of a listed kind
					// ends the search.
					if (!problem.isWaived() && kinds.contains(problem.getKind())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isNatureSupported(IProject project) {
		try {
			if (project == null) {
				return false;
			}
			for (INatureContributor contributor : NatureContributors.getContributors()) {
				if (contributor.hasNature(project)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
}
