package ro.evvono.dvt.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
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
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.DVTProblemManager;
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
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;

public class BaseUtils {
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

	public static String toCanonicalPath(IPath _path) {
		File f = _path.toFile();
		try {
			if (f.exists())
				return f.getCanonicalPath();
			else
				return f.getAbsolutePath();
		} catch (Exception e) {
			return f.getAbsolutePath();
		}
	}

	public static String toCanonicalPath(File _file) {
		try {
			if (_file.exists())
				return _file.getCanonicalPath();
			else
				return _file.getAbsolutePath();
		} catch (Exception e) {
			return _file.getAbsolutePath();
		}
	}

	public static String resolveWithoutExtension(String _file) {
		if (_file==null) {
			return null;
		}
		return stripExtension(DVTFileUtils.getDefault().resolvePath(_file));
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

	public static String getFileName(File _file) {
		return _file.getName();
	}

	public static String getFileName(String _file) {
		return getFileName (new File(_file));
	}

	public static String getParentPath(String _file) {
		return Path.fromOSString(_file).removeLastSegments(1).toOSString();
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

	/**
	 * Deletes the files under the specified directory and all directories under
	 * it
	 * 
	 * @param _file
	 *            directory to delete
	 */
	public static void deleteRecursively(File _file) {
		// do nothing when the absolute path differs from the canonical path
		// but starts with it
		try {
			String osCanonical = _file.getCanonicalPath();
			String osAbsolute = _file.getAbsolutePath();
			// A path whose absolute form extends its canonical form is a link into an ancestor;
			// deleting through it would recurse into the target, so it is left alone. If the
			// canonical path cannot be computed the delete still proceeds.
			if (!osCanonical.equals(osAbsolute) && osAbsolute.startsWith(osCanonical)) {
				return;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// do the recursive delete
		if (_file.isDirectory()) {
			File[] files = _file.listFiles();
			// listFiles returns null on an I/O error or missing permission, and then the directory
			// itself is not deleted either.
			if (files == null)
				return;
			for (File f : files) {
				if (f.isDirectory()) {
					// Children are emptied first because File.delete fails on a non-empty
					// directory; failures are not reported.
					deleteRecursively(f);
				}
				f.delete();
			}
		}
		_file.delete();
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
		IFile documentFile = DVTFileUtils.getDefault().findFile(project, fileName);
		if (documentFile == null) {
			return null;
		}
		// find document
		IDocument doc = DVTFileUtils.getDefault().getDocument(documentFile);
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
								add(EProblemCategories.E_SYNTACTIC);					
								add(EProblemCategories.E_SEMANTIC);
								add(EProblemCategories.E_BUILD);
								add(EProblemCategories.E_CHECKS);
							}
						});
				put(LanguageKind.VLOG, 
						new ArrayList<DVTProblemCategory>(6) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemCategories.GENERAL);
								add(VlogProblemCategories.SYNTACTIC);					
								add(VlogProblemCategories.SEMANTIC);
								add(VlogProblemCategories.BUILD);
							}
						});
				put(LanguageKind.VHDL, 
						new ArrayList<DVTProblemCategory>(6) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemCategories.GENERAL);
								add(VhdlProblemCategories.SYNTACTIC);					
								add(VhdlProblemCategories.SEMANTIC);
								add(VhdlProblemCategories.BUILD);
								add(VhdlProblemCategories.CHECKS);
							}
						});
				put(LanguageKind.SLN, 
						new ArrayList<DVTProblemCategory>(6) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemCategories.GENERAL);
								add(EProblemCategories.SLN_SYNTACTIC);					
								add(EProblemCategories.SLN_SEMANTIC);
								add(EProblemCategories.SLN_BUILD);
								add(EProblemCategories.SLN_CHECKS);
							}
						});
				put(LanguageKind.PSS, 
						new ArrayList<DVTProblemCategory>(6) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemCategories.GENERAL);
								add(PSSProblemCategories.SYNTACTIC);					
								add(PSSProblemCategories.SEMANTIC);
								add(PSSProblemCategories.BUILD);
							}
						});
				put(LanguageKind.MSDL, 
						new ArrayList<DVTProblemCategory>(6) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemCategories.GENERAL);
								add(MSDLProblemCategories.SYNTACTIC);					
								add(MSDLProblemCategories.SEMANTIC);
								add(MSDLProblemCategories.BUILD);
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
								add(EProblemKinds.E_SYNTAX_ERROR);
								add(EProblemKinds.E_SEMANTIC_ERROR);
							}
						});
				put(LanguageKind.VLOG, 
						new HashSet<DVTProblemKind>(4) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemKinds.ERROR);
								add(VlogProblemKinds.SYNTAX_ERROR);
								add(VlogProblemKinds.SEMANTIC_ERROR);
							}
						});
				put(LanguageKind.VHDL, 
						new HashSet<DVTProblemKind>(4) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemKinds.ERROR);
								add(VhdlProblemKinds.SEMANTIC_ERROR);
								add(VhdlProblemKinds.SYNTAX_ERROR);
							}
						});
				put(LanguageKind.SLN, 
						new HashSet<DVTProblemKind>(4) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemKinds.ERROR);
								add(EProblemKinds.SLN_SYNTAX_ERROR);
								add(EProblemKinds.SLN_SEMANTIC_ERROR);
							}
						});
				put(LanguageKind.PSS, 
						new HashSet<DVTProblemKind>(4) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemKinds.ERROR);
								add(PSSProblemKinds.SYNTAX_ERROR);
								add(PSSProblemKinds.SEMANTIC_ERROR);
							}
						});
				put(LanguageKind.MSDL, 
						new HashSet<DVTProblemKind>(4) {
							private static final long serialVersionUID = 1L;
							{
								add(DVTProblemKinds.ERROR);
								add(MSDLProblemKinds.SYNTAX_ERROR);
								add(MSDLProblemKinds.SEMANTIC_ERROR);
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

	/**
	 * Gets the offset into the document of the operator at the given index.
	 * 
	 * @param operators
	 *            the operators list
	 * @param index
	 *            the operator index
	 * @return the operator offset, or -1 if the index is out of bounds or the
	 *         operator is null
	 */
	public static int getOperatorOffset(List<IHidOperator> operators, int index) {
		// A null operators list is not handled and throws.
		if (index < 0 || index >= operators.size()) {
			return -1;
		}
		IHidOperator operator = operators.get(index);
		if (operator == null) {
			return -1;
		}
		return operator.getOccurrence().getOffset();
	}

	/**
	 * Find end position of identifier
	 * 
	 * @param document
	 *            the document to scan
	 * @param start
	 *            the offset to start scanning from
	 * @param ignoreWhitespaces
	 *            passed to the character scanner
	 * @return end position, or -1 if the end of the document is reached
	 */
	public static int findIdentifierEnd(IDocument document, int start, boolean ignoreWhitespaces) {
		// A negative start is clamped to 0. The returned offset is read after the non-identifier
		// character was consumed, so it depends on how the scanner advances past that character.
		DVTCharacterScanner scanner = new DVTCharacterScanner(100, document, Math.max(0, start), ignoreWhitespaces);
		int c = scanner.read();
		while (c != ICharacterScanner.EOF) {
			// word end reached
			if (!Character.isJavaIdentifierPart(((char) c))) {
				return scanner.getOffset();
			}
			// check next character
			c = scanner.read();
		}

		// An identifier that runs to the end of the document also gives -1, not the document
		// length.
		return -1;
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
	
	public static Template[] loadTemplates(IProject project, String generalTemplatesPath) {
		// Templates are read from the project's ".dvt" folder; an empty file is skipped before
		// parsing.
		File templatesFile = project.getLocation().append(".dvt").append(generalTemplatesPath).toFile();
		if (templatesFile != null && templatesFile.exists()) {
			if (!DVTFileUtils.getDefault().readFile(templatesFile).isEmpty()) {
				TemplateReaderWriter reader = new TemplateReaderWriter();
				TemplatePersistenceData[] templatesData = null;
				try (Reader templateFileReader = new BufferedReader(new FileReader(templatesFile))) {
					templatesData = reader.read(templateFileReader);
				} catch (Exception ex) {
					DVTLogger.INSTANCE.logError(ex);
					return new Template[0];
				}
				if (templatesData == null) {
					return new Template[0];
				}
				ArrayList<Template> templates = new ArrayList<Template>();
				for (TemplatePersistenceData template: templatesData) {
					// Disabled or deleted entries are dropped, so the result may be shorter than
					// what the file holds.
					if (template.isEnabled() && !template.isDeleted()) {
						templates.add(template.getTemplate());
					}
				}

				if (templates.isEmpty()) {
					return new Template[0];
				} else {
					return templates.toArray(new Template[templates.size()]);
				}
			} else {
				return new Template[0];
			}
		}
		return new Template[0];
	}
	
	public static void saveTemplates(IProject project, String relativeTemplatesPath, Template[] templates) {
		BufferedWriter out = null;
		try {
			File dvtDirectory = new File(project.getLocation().toFile(), ".dvt");
			// Saving never creates the ".dvt" folder; without it the templates are silently not
			// written. An existing file is overwritten.
			if (!dvtDirectory.exists()) {
				return;
			}
			File file = new File(dvtDirectory, relativeTemplatesPath);
			TemplateReaderWriter w = new TemplateReaderWriter();
			out = new BufferedWriter(new FileWriter(file));
			List<TemplatePersistenceData> dataList = new LinkedList<TemplatePersistenceData>();
			for (Template template : templates) {
				// Every saved template is written as enabled, so a disabled state is not kept on
				// save.
				dataList.add(new TemplatePersistenceData(template,true));
			}
			w.save(dataList.toArray(new TemplatePersistenceData[0]), out);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(out);
		}
	}
}
