package ro.evvono.dvt.cdt.builders;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A parser for readelf output. It will try to extract the original set of
 * source files from that output.
 */
public abstract class ReadelfParser {
	private static final String THE_FILE_NAME_TABLE = "The File Name Table";
	private static final String THE_DIRECTORY_TABLE = "The Directory Table";

	private static final String DW_AT_COMP_DIR = "DW_AT_comp_dir";
	private static final Pattern DW_AT_COMP_DIR_PATTERN = Pattern
			.compile("\\s*<[0-9a-fA-F]+>\\s+DW_AT_comp_dir.*?:\\s+([^:]+)");

	private static final String DW_AT_NAME = "DW_AT_name";
	private static final Pattern DW_AT_NAME_PATTERN = Pattern
			.compile("\\s*<[0-9a-fA-F]+>\\s+DW_AT_name.*?:\\s+([^:]+)");

	private static final String DW_TAG_COMPILE_UNIT = "DW_TAG_compile_unit";
	private static final Pattern DW_TAG_COMPILE_UNIT_PATTERN = Pattern
			.compile("\\s*<[0-9a-fA-F]+><[0-9a-fA-F]+>:\\s+Abbrev Number:\\s+[0-9]+\\s+\\(DW_TAG_compile_unit\\)");

	private static final String DW_TAG = "DW_TAG";
	private static final Pattern DW_TAG_PATTERN = Pattern
			.compile("\\s*<[0-9a-fA-F]+><[0-9a-fA-F]+>:\\s+Abbrev Number:\\s+[0-9]+\\s+\\(DW_TAG(_*[a-z]+_*)+\\)");
	
	private String fReadelfOutput;
	private List<String> fDwAtCompdirs = new ArrayList<String>();
	private List<String> fDwAtNames = new ArrayList<String>();
	private List<Map<String, String>> fDirtabs = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> fFiletabs = new ArrayList<Map<String, String>>();
	private Set<String> fSourceFiles = new LinkedHashSet<String>();
	private IProgressMonitor fMonitor;

	/**
	 * @param monitor
	 *            Progress monitor (if null a 'NullProgressMonitor' is used)
	 * @param readelfOutput
	 *            The text to scan in search for source file paths.
	 */
	public ReadelfParser(IProgressMonitor monitor, final String readelfOutput) {
		fMonitor = monitor == null ? new NullProgressMonitor() : monitor;
		fReadelfOutput = readelfOutput;
	}

	/**
	 * Scan 'fReadelfOutput' and try to extract the source file paths. Both
	 * relative and absolute source file paths are considered properly.
	 * <p>
	 * The extracted paths are available through a call to
	 * 'getSourceFiles()'
	 * </p>
	 */
	public void parse() {
		// Compile units are found in one pass; each directory table is followed by its file table,
		// and the tables are paired with the units by position.
		CountingLinesStringScanner scanner = new CountingLinesStringScanner(
				fReadelfOutput);

		// Collect 'dirtabs', 'filestabs', 'comp_dirs', 'names' on a per
		// 'compilation_unit' basis
		while (scanner.hasNextLine() && !fMonitor.isCanceled()) {
			String line = scanner.nextLine();

			if (line.contains(THE_DIRECTORY_TABLE)) {
				parseDirFileTab(line, scanner);
			} else {
				boolean foundCompUnit = parseUsingPattern(line,
						DW_TAG_COMPILE_UNIT, DW_TAG_COMPILE_UNIT_PATTERN, null);
				if (foundCompUnit) {
					// Try to find names and comp_dirs
					boolean foundDwAtComp = false;
					boolean foundDwAtName = false;
					boolean foundDwTag = false;
					// The inner loop stops once both name and comp_dir are found, or at the next
					// tag line, so attributes of nested entries are never taken.
					while (scanner.hasNextLine()
							&& (!foundDwAtComp || !foundDwAtName)) {
						line = scanner.nextLine();
						if (fMonitor.isCanceled()) {
							break;
						}

						// A new compile unit line ends this unit's attribute search. That line is
						// consumed here and is not recognised again by the outer loop.
						foundCompUnit = parseUsingPattern(line,
								DW_TAG_COMPILE_UNIT, DW_TAG_COMPILE_UNIT_PATTERN,
								null);
						if (foundCompUnit) {
							break;
						}
						
						foundDwTag = parseUsingPattern(line, DW_TAG,
								DW_TAG_PATTERN, null);
						if (foundDwTag) {
							break;
						}

						if (!foundDwAtName) {
							foundDwAtName = parseUsingPattern(line,
									DW_AT_NAME, DW_AT_NAME_PATTERN,
									fDwAtNames);
						}

						if (!foundDwAtComp) {
							foundDwAtComp = parseUsingPattern(line,
									DW_AT_COMP_DIR, DW_AT_COMP_DIR_PATTERN,
									fDwAtCompdirs);
						}

					}
				}
			}
		}

		scanner.close();

		// After a cancel the lists may be incomplete, so the source set is left empty.
		if (!fMonitor.isCanceled()) {
			computeSourceFiles();
		}
	}

	private void computeSourceFiles() {
		int nofSections = fDwAtNames.size();
		// The four lists are matched only by index, so any difference in their counts would pair
		// wrong data and the whole result is dropped.
		if (nofSections != fDwAtCompdirs.size()
				|| nofSections != fDirtabs.size()
				|| nofSections != fFiletabs.size()) {
			StringBuilder message = new StringBuilder(
					"Found different number of:\n");
			message.append(DW_AT_NAME).append(": ")
					.append(fDwAtNames.size()).append("\n");
			message.append(DW_AT_COMP_DIR).append(": ")
					.append(fDwAtCompdirs.size()).append("\n");
			message.append(THE_DIRECTORY_TABLE).append(": ")
					.append(fDirtabs.size()).append("\n");
			message.append(THE_FILE_NAME_TABLE).append(": ")
					.append(fFiletabs.size()).append("\n");

			reportError(message.toString());
			return;
		}

		for (int i = 0; i < nofSections; i++) {
			String compdir = fDwAtCompdirs.get(i);
			Map<String, String> filetab = fFiletabs.get(i);
			Map<String, String> dirtab = fDirtabs.get(i);
			Set<String> keySet = filetab.keySet();

			for (String fileRelativePath : keySet) {
				if (fMonitor.isCanceled()) {
					return;
				}

				// The file table maps a file name to a directory index, and the directory table
				// maps that index to a directory; a missing entry falls back to "".
				String dirName = dirtab.get(filetab.get(fileRelativePath));
				if (dirName == null) {
					dirName = "";
				}
				File dirFile = new File(dirName);
				File file = new File(fileRelativePath);
				// An absolute file path is used as it is, as is an absolute directory. A relative
				// one is resolved under the unit's comp_dir and canonicalised, so ".." segments collapse.
				if (file.isAbsolute()) {
					fSourceFiles.add(file.getAbsolutePath());
				} else if (dirFile.isAbsolute()) {
					fSourceFiles.add(new File(dirFile, fileRelativePath)
							.getAbsolutePath());
				} else if (compdir == null) {
					reportWarning("Skipping " + fileRelativePath
							+ " (no dirtab entry and no comp root)");
				} else {
					try {
						fSourceFiles.add(new File(new File(compdir, dirName),
								fileRelativePath).getCanonicalPath());
					} catch (IOException e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
			}
		}
	}

	/**
	 * Collects entries from the next 'The Directory Table' and 'The File Name
	 * Table' it finds in the scanner 'scanner'.
	 * 
	 * @param line
	 *            A line from the 'scanner'
	 * @param scanner
	 *            The scanner to lookup into.
	 */
	private void parseDirFileTab(String line,
			CountingLinesStringScanner scanner) {
		// The line is already known to contain the header; this also requires the header to start
		// the line after trimming.
		if (!line.trim().startsWith(THE_DIRECTORY_TABLE)) {
			return;
		}

		Map<String, String> dirtab = new LinkedHashMap<String, String>();
		while (scanner.hasNextLine()) {
			if (fMonitor.isCanceled()) {
				return;
			}

			String dirLine = scanner.nextLine().trim();

			if (dirLine.isEmpty()) {
				break;
			}

			String[] split = dirLine.split("\\s+");

			String key = null;
			String value = null;
			if (split.length == 2) {
				key = split[0];
				value = split[1];
			} else if (split.length == 1) {
				// Lines with one column get a 1-based index, so the first unnumbered entry gets
				// key "1".
				key = Integer.toString(dirtab.size() + 1);
				value = split[0];
			}

			if (key != null && value != null) {
				dirtab.put(key, value);
			}
		}

		// The directory table is added before the file table is checked, so a later format warning
		// leaves fDirtabs one longer than fFiletabs, and computeSourceFiles then reports an error.
		fDirtabs.add(dirtab);

		while (scanner.hasNextLine()) {
			if (fMonitor.isCanceled()) {
				return;
			}

			line = scanner.nextLine().trim();
			if (line.isEmpty()) {
				continue;
			}

			if (!line.startsWith(THE_FILE_NAME_TABLE)) {
				reportWarning(
						"Bad format (expecting " + THE_FILE_NAME_TABLE + " immediately after " + THE_DIRECTORY_TABLE + ")");
				return;
			} else {
				break;
			}
		}

		// This skips the column header line that follows the file table title.
		scanner.nextLine();
		Map<String, String> filetab = new LinkedHashMap<String, String>();
		while (scanner.hasNextLine()) {
			if (fMonitor.isCanceled()) {
				return;
			}

			String dirLine = scanner.nextLine().trim();
			if (dirLine.isEmpty()) {
				break;
			}

			String[] split = dirLine.split("\\s+");
			// Only rows with five columns are kept. Column 4 is the file name and column 1 is the
			// directory index.
			if (split.length != 5) {
				continue;
			}

			try {
				filetab.put(split[4], split[1]);
			} catch (NumberFormatException e) {
				// Not a valid line perhaps.
				reportWarning("Bad format (expecting " + THE_FILE_NAME_TABLE + " immediately after " + THE_DIRECTORY_TABLE + ")");
			}
		}
		fFiletabs.add(filetab);
	}

	/**
	 * Check if 'dwAtName' appears in 'line' and if 'pattern' matches the
	 * whole 'line'.
	 * 
	 * @param line
	 *            The input line.
	 * @param dwAtName
	 *            A name to look for in the line. Not a regexp, just a
	 *            string literal.
	 * @param pattern
	 *            A regexp pattern which must match the whole line.
	 * @param list
	 *            The first group of 'pattern' is appended here (if 'list' is
	 *            not null):- only if both 'dwAtName' and 'pattern' were
	 *            found.
	 * @return True only if 'dwAtName' was found in 'line' and 'pattern'
	 *         matched the line.
	 */
	private boolean parseUsingPattern(String line, String dwAtName,
			final Pattern pattern, List<String> list) {
		// The cheap substring test comes before the regex so most lines are rejected without
		// matching.
		if (!line.contains(dwAtName)) {
			return false;
		}

		Matcher matcher = pattern.matcher(line);
		if (!matcher.matches()) {
			return false;
		}

		if (list != null) {
			// group(1) stops at the first ':', so a value that contains a colon is cut short.
			list.add(matcher.group(1).trim());
		}

		return true;
	}

	/**
	 * 
	 * @return A set of the paths which have been found by the readelf parser.
	 */
	public Set<String> getSourceFiles() {
		return fSourceFiles;
	}

	/**
	 * Handle a readelf parser warning.
	 * 
	 * @param warning
	 *            The text describing the warning.
	 */
	abstract void reportWarning(final String warning);

	/**
	 * Handle a readelf parser error.
	 * 
	 * @param error
	 *            The text describing the error.
	 */
	abstract void reportError(final String error);

	/**
	 * A callback to qualify some strings.
	 */
	interface IQualifier {

		/**
		 * Tells if 'str' qualifies or not.
		 * 
		 * @param str
		 *            The string to qualify.
		 * @return True if qualifies.
		 */
		boolean qualifies(final String str);
	}
}
