package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;

public abstract class AbstractSingleStatementCheck extends AbstractSVTBSimpleIssues {
	
	protected AbstractSingleStatementCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * The <class name="ContentReader"> is the class used for loading the
	 * content of files. This contains a Map with the parser path as key, and
	 * the lines of the file as values. In this way, a file is read only
	 * once, allowing multiple reporting inside the same source file.
	 * 
	 */
	class ContentReader {
		/** Map with parser path as key, and the lines of the file as values */
		private Map<ParserPath, List<String>> fileLines = new HashMap<ParserPath, List<String>>();

		/**
		 * Default constructor
		 */
		protected ContentReader() {
			super();
		}

		/**
		 * Searches the map of contents for a key based on the parser path. When a
		 * file is used for the first time, it is added in memory. Subsequent
		 * actions use the values in memory in order to conserve resources.
		 * 
		 * @param parserPath
		 *            the parser path that is searched in contents
		 * @param fileLineNr
		 *            line number of the file
		 * @return the content of the line indicated, null if file line number is
		 *         incorrect
		 */
		String getLine(ParserPath parserPath, Integer fileLineNr) {
			// Each file is read from disk once. Later lookups come from memory until clear() is
			// called.
			if (!fileLines.containsKey(parserPath)) {
				loadFile(parserPath);
			}

			List<String> lines = fileLines.get(parserPath);
			// fileLineNr is 1-based. A line past the end of the file, or a file that could not be
			// read, gives null.
			if (lines == null || lines.size() <= fileLineNr - 1) {
				return null;
			}

			return lines.get(fileLineNr - 1);
		}

		/**
		 * Read all lines from a source file and put them into memory.
		 * 
		 */
		protected void loadFile(ParserPath parserPath) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(parserPath.path));
				String line;

				// The list is put in the map before reading. If an IOException occurs partway, the
				// lines read so far stay cached, and the file is not read again.
				if (!fileLines.containsKey(parserPath)) {
					fileLines.put(parserPath, new ArrayList<String>());
				}

				while ((line = reader.readLine()) != null) {
					fileLines.get(parserPath).add(line);
				}
			} catch (IOException ioex) {
				AbstractSingleStatementCheck.this.project.notifyCheckException(AbstractSingleStatementCheck.this, ioex);
				DVTLogger.INSTANCE.logError(ioex);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ioex) {
						AbstractSingleStatementCheck.this.project.notifyCheckException(AbstractSingleStatementCheck.this, ioex);
						DVTLogger.INSTANCE.logError(ioex);
					}
				}
			}
		}

		/**
		 * Clear the map that used for loading the content.
		 * 
		 */
		protected void clear() {
			fileLines.clear();
		}
	}

	/** The field <code>contentReader</code> is the object
	 * used for reading the contents of a source file.
	 */
	protected ContentReader contentReader = new ContentReader();
	
	@CheckParameter(name="checkNextLineEmpty", type = CheckParameterType.BOOLEAN, description = "When <allowSameLine> is true, it will check that the next line is also empty.", defaultValue="false", required=CheckParameterRequired.OPTIONAL)
	protected boolean checkNextLineEmpty;
	
	@CheckParameter(name="allowedKeywords", type = CheckParameterType.CSL_STRING, description = "Comma separated list of keywords that can " +
			"be on the same line when <allowSameLine> is true. Possible values: if, for, foreach, forever, while, repeat, do, fork, assert, else, wait.", defaultValue="", required=CheckParameterRequired.OPTIONAL)
	protected Set<String> allowedKeywords;

	public static final String NEXT_LINE_NOT_EMPTY_MESSAGE = "Next line should be empty or contain only whitespaces!";
	
	/**
	 * Returns true if the given line does not exist or contains only whitespaces.
	 */
	protected boolean isLineBlank(ParserPath path, int lineNumber) {
		// A missing line, such as one past end of file, counts as blank.
		String line = contentReader.getLine(path, lineNumber);
		if (line == null) {
			return true;
		}
		
		return line.trim().isEmpty();
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// The cached file contents are dropped together with the other check caches.
		contentReader.clear();
	}
}
